/*
 * Reads mail messages aloud with TextToSpeech and lets the user step to the previous or next
 * message, stop, or replay. The caller sets `mCurrentMessageID` before showing; `onStart` starts
 * creating the engine and loads that message from the database. `speakMessage` makes a message
 * current, fills the labels, and speaks at once if the engine is ready; otherwise the engine's
 * `onInit` callback speaks the current message. The engine, its ready flag and the current message
 * are static, so all instances share them along with `stopSpeaking` and `isSpeaking`. A call-state
 * listener registered in the constructor stops speech when a call rings or is answered, and
 * `onStop` unregisters it.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

/**
 * Dialog class that reads mail messages aloud.
 *         
 */
public class DlgSpeakMessage extends Dialog{
	
	
	public  boolean		Cancelled = false;
	/**
	 * Read in `onStart`; it must be set before the dialog is shown.
	 */
	public long mCurrentMessageID = -1;
	/**
	 * Created as a field so it exists before the constructor registers it with the telephony
	 * service.
	 */
	CallStateListener phoneListener = new CallStateListener(this);
	
	
	/**
	 * Static, so it is shared across instances and is what prev, next and Speak work from.
	 */
	static protected  MailMessage mMessage = null;
	
	static protected TextToSpeech mTTS = null;
	/**
	 * Becomes true only in the engine's `onInit` callback and is cleared by `stopSpeaking`.
	 */
	static protected  boolean mTTSInitialized = false;
	/**
	 * Passed to `getNextMessage` and `getPrevMessage`, which select which sequence of messages to
	 * step through.
	 */
	boolean bSearchMode = false;
	
	public DlgSpeakMessage(Context context,boolean bSearch) {
		super(context);
		StoopidHelpers.setContentViewWithCatch(this,R.layout.pop_speech);
		setCancelable(true);
		setButtonHandlers();
		bSearchMode = bSearch;
   	 
	    final TelephonyManager telephonyManager = (TelephonyManager)  getContext().getSystemService( Context.TELEPHONY_SERVICE );
   	 // Listening starts at construction, not when the dialog is shown.
   	 telephonyManager.listen( phoneListener, PhoneStateListener.LISTEN_CALL_STATE );
   	 
	}

	private void setButtonHandlers() {
		ImageButton btn = (ImageButton) findViewById(R.id.btnClose);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Set only by this button; the back key or a tap outside cancels without setting
				// it.
				Cancelled = true;
				cancel();
			}
		});

		btn = (ImageButton) findViewById(R.id.btnPrev);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				prevMessage();
			}
		});

		btn = (ImageButton) findViewById(R.id.btnNext);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				nextMessage();
			}
		});
		
		btn = (ImageButton) findViewById(R.id.btnNext);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				nextMessage();
			}
		});

		btn = (ImageButton) findViewById(R.id.btnStop);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// `stopSpeaking` shuts the engine down, so the next Speak goes back through
				// `initSpeech`; the buttons are swapped so that is possible.
				stopSpeaking();
	        	findViewById(R.id.btnSpeak).setEnabled(true);
	        	findViewById(R.id.btnStop).setEnabled(false);
			}
		});
		
		btn = (ImageButton) findViewById(R.id.btnSpeak);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Replays whichever message is current in the shared static.
				speakMessage(mMessage);
			}
		});

		
		
		
	}
	
	protected void nextMessage(){
		try{
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(),true);
			// Steps relative to the current message; a null result keeps the current one. Any
			// exception, including a null `mMessage`, is swallowed.
			MailMessage msg = mMessage.getNextMessage(db,bSearchMode);
			if (msg!=null) speakMessage(msg);
		}
		catch (Exception ex){
		}
	}
	
	protected void prevMessage(){
		try{
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(),true);
			MailMessage msg = mMessage.getPrevMessage(db,bSearchMode);
			if (msg!=null) speakMessage(msg);
		}
		catch (Exception ex){
		}
	}
	
	private void speakMessage(MailMessage msg){
		if (msg!=null)
			try{
				// Assigned before `initSpeech` so that a pending `onInit` speaks this message
				// rather than the previous one.
				mMessage = msg;
				if (mTTSInitialized) speakout(mMessage);
				else initSpeech();
				// A message without a subject is titled "[No Subject]".
				this.setTitle(mMessage.Subject==null?"[No Subject]":mMessage.Subject);
				TextView tv = (TextView) findViewById(R.id.lbl_From);
				tv.setText(mMessage.StrFrom);
				TextView et = (TextView) findViewById(R.id.lbl_body);
				et.setText(mMessage.getSpeakBody());
			}
			catch (Exception ex){
			}		
	}
	
	protected void initSpeech(){
		// Only creates an engine when none exists; if one is still initializing, nothing happens
		// and its `onInit` speaks whatever `mMessage` is by then.
		if (mTTS==null)
		mTTS = new TextToSpeech(this.getContext(), new TextToSpeech.OnInitListener() {
	        @Override
	        public void onInit(int status) {
	        	
	            mTTSInitialized = true;
	            // Skips speaking when speech is already under way, so it is not restarted from the
	            // beginning.
	            if (!mTTS.isSpeaking())
	            speakout(mMessage);
	        }
	     });				
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Engine creation starts first; if it is not ready when `loadAndSpeak` sets the message,
		// `onInit` speaks it later.
		initSpeech();
		loadAndSpeak(mCurrentMessageID);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Speech stops and the shared engine is released whenever the dialog stops; failures while
		// unregistering are ignored.
		stopSpeaking();
		try{
		    final TelephonyManager telephonyManager = (TelephonyManager)  getContext().getSystemService( Context.TELEPHONY_SERVICE );
		    telephonyManager.listen( phoneListener, PhoneStateListener.LISTEN_NONE );
		}
		catch (Exception ex){}
	}
	
	/**
	 * Static, so it can be called without a dialog instance, as `CallStateListener` does. The
	 * `finally` block clears the engine and flag even if `stop` or `shutdown` throws.
	 */
	public static void stopSpeaking(){
	  if (mTTS!=null) try{
		  mTTS.stop();
		  mTTS.shutdown();
		  } catch (Exception ex){} finally {mTTS=null;mTTSInitialized=false;}
	  
	}

	private void loadAndSpeak(long msgid){
		try{
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(),true);
			MailMessage msg = MailMessage.getMessageForID(db,msgid);
			// An unknown ID that yields null is ignored by `speakMessage`.
			speakMessage(msg);
		}
		catch (Exception ex){
		}
	}
	
	
	public static boolean isSpeaking(){
		// Returns false when no engine exists, for example after `stopSpeaking`.
		if (mTTS!=null)
			return mTTS.isSpeaking();
		else return false;
	}
	
	
	
	
	private void speakout(MailMessage msg)
    {
 	
       // Speaks only when there is a message, an engine and the ready flag. `QUEUE_FLUSH` drops
       // anything still queued, so switching messages cuts off the previous one.
       if (msg!=null)
        if (mTTS!=null)
        if (mTTSInitialized){
        	findViewById(R.id.btnSpeak).setEnabled(false);
        	findViewById(R.id.btnStop).setEnabled(true);

            mTTS.speak(msg.getSpeakString(), TextToSpeech.QUEUE_FLUSH, null);
        }
    }
	

	
	// Stops speech when a call comes in or is in progress
	public class CallStateListener extends PhoneStateListener {
		DlgSpeakMessage mDialog = null;
		public CallStateListener(DlgSpeakMessage dlg){
			mDialog = dlg;
		}

		@Override
		  public void onCallStateChanged( int state, String incomingNumber ) {
		    switch ( state ) {
		      // Ringing or an answered call stops speech and shuts the shared engine down;
		      // returning to idle does not resume it.
		      case TelephonyManager.CALL_STATE_OFFHOOK:
		      case TelephonyManager.CALL_STATE_RINGING:
		    	DlgSpeakMessage.stopSpeaking();
		        break;
		      case TelephonyManager.CALL_STATE_IDLE:
		        break;
		    }
		  }
		};
		
	
}
