/*
 * Shows a translucent dialog that reads one mail message aloud with Android's TextToSpeech. When
 * the inner dialog starts, it loads the message whose ID is in mCurrentMessageID from the
 * database, shows it as a single list row and at once asks its audio listener to play it. The
 * row's play, stop and replay buttons and the close button all go through that same listener,
 * which onCreateDialog installs. The engine and its ready flag are static and shared by every
 * instance. The first play creates the engine and speaks when its init callback fires, later plays
 * speak directly, and any stop, close or dismissal shuts the engine down so that the next play
 * creates it again.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SYMAudioDialog extends SYMCustomDialogFragment {
	
	/**
	 * Static, so every instance shares one engine; null until the first play and set back to null
	 * by stopSpeaking.
	 */
	protected static TextToSpeech mTTS = null;
	/**
	 * Set to true by the init callback whatever status it reports; startSpeaking speaks nothing
	 * until this is true.
	 */
	protected static boolean mTTSInitialized = false;
	/**
	 * Must be set before the dialog starts, because fillUpViews reads it in onStart to load the
	 * message.
	 */
	public long mCurrentMessageID = -1;
	

	
	/**
	 * Implemented in onCreateDialog; each callback gets the MailMessage bound to the row, or null
	 * when it comes from the close button.
	 */
	public interface SYMAudioActionListener {

		/**
		 * Called when button to start playing
		 */
		public void onPlay(Object data);

		public void onPause(Object data);		
		
		/**
		 * Called when Stop button is clicked
		 */
		public void onStop(Object data);		
		
		/**
		 * Called when Play Again button is clicked
		 */
		public void onReplay(Object data);
		
	}	

	/**
	 * Stores the title and listener in the base class fields; fillUpViews reads mTitle when the
	 * dialog starts, so this must be called before showing.
	 */
	public void setData(String Title, SYMOnActionListener callBack ) 
	{
		mOnActionListener = callBack;
		mTitle = Title;
	}	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	
    	SYMDialog dialog = new SYMDialog(getActivity());
    	// isCancelable is also read by the background click handler, so a tap outside the sheet
    	// closes the dialog.
    	isCancelable = true;
    	dialog.setCancelable(isCancelable);
    	
    	
    

        // Assigned after the SYMDialog constructor returns but before onStart, which calls onPlay
        // as soon as the dialog appears.
        dialog.mAudioActionListener = new  SYMAudioActionListener() {
        	
        	
			@Override
			public void onPlay(Object msg) {
				// The null guard matters because onStart passes getItem(0), which can be null.
				if(msg != null)	speakMessage(((MailMessage)msg));
			}

			@Override
			public void onPause(Object msg) {
			}

			@Override
			public void onStop(Object msg) {
				// The message is ignored; the whole shared engine is shut down, so the next play
				// goes through initSpeech again.
				stopSpeaking();
			}

			@Override
			public void onReplay(Object msg) {
				if(msg != null)		speakMessage(((MailMessage)msg));
				
			}};    	
    	
		return dialog;
    }
    
    /**
     * Speaks right away if the engine is ready; otherwise it creates the engine and lets the init
     * callback speak. Exceptions are swallowed so that a speech failure does not escape the click
     * handler.
     */
    private void speakMessage(final MailMessage msg)
    {
    	try
    	{
        	if(msg != null)
        	{
        		if(mTTSInitialized)
        			startSpeaking (msg.getSpeakString());
        		else
        			initSpeech(msg.getSpeakString());
        	}	  
        
    	}
    	catch(Exception ignore)
    	{
    		
    	}
    }
    
	/**
	 * Creates the shared engine if there is none, without queuing any text; mTTSInitialized turns
	 * true only when the engine reports init.
	 */
	protected void initSpeech()
	{
		
		if ( mTTS == null)
		{
			mTTS =  new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {
					mTTSInitialized = true;
					
				}}
			);

		}
	}	
    
	/**
	 * If mTTS already exists but its init callback has not run yet, this call queues nothing and
	 * the text is not spoken.
	 */
	protected void initSpeech( final String text )
	{
		
		if ( mTTS == null)
		{
			mTTS =  new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {
					mTTSInitialized = true;
					// Does not restart speech that is already playing when init completes.
					if(!mTTS.isSpeaking())
					{
						startSpeaking (text);
					}

					
				}}
			);

		}
	}	
    
    
    private void startSpeaking(String msg)
    {
    	// QUEUE_FLUSH drops anything playing or queued and speaks this text in its place.
    	if(msg != null && mTTS != null && mTTSInitialized)
    		 mTTS.speak(msg, TextToSpeech.QUEUE_FLUSH, null);    	
    }
    
    /**
     * Static, so it acts on the shared engine whichever instance calls it.
     */
    public static void stopSpeaking()
    {
		
 	 	if(mTTS != null)
    	 {
 	 		try
 	 		{
    	 		if (mTTS.isSpeaking()) {
    	 			mTTS.stop();
    	 		}
    	 		// shutdown releases the engine; it cannot be reused afterwards, which is why the
    	 		// reference is cleared below.
    	 		mTTS.shutdown();    	
 	 		}
 	 		catch(Exception ignore)
 	 		{
 	 			
 	 		}
 	 		finally
 	 		{
 	 			// Runs even if stop or shutdown throws, so the next play always builds a fresh
 	 			// engine instead of using a released one.
 	 			mTTS=null;
 	 			mTTSInitialized = false;
 	 		}
 	 		 
    	 }    	  	
    }    
    
    /**
     * Dialog Class which needs to be displayed
     */
    
    class SYMDialog extends Dialog {

    	private SYMRobotoTextView mTitleTextView  =null;
    	private ListView mMenuListView  =null;
    	private SYMListAdapter mAdapter = null;
    	/**
    	 * Set by onCreateDialog and used by onStart, the close button and the row buttons.
    	 */
    	protected SYMAudioActionListener mAudioActionListener  = null;
    	private RelativeLayout mSubmenuButtonLayout = null ;

		public SYMDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			initSubMenuView();//Init sub menu view
		}
		
		/**
		 * Only the background's click listener dismisses. The empty listeners on the title and the
		 * button layout make those views consume taps, so the taps do not reach the background and
		 * close the dialog.
		 */
		private void initSubMenuView() {
			
			// Load the view
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_speak_action_sheet);
			
			// Set the submenu display areas
			View view = findViewById(R.id.dialogBackground);
			if(view != null)
			{
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isCancelable)
						{
							dismiss();
						}
						
					}});
			}
			
			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
				}});
			
			mSubmenuButtonLayout = (RelativeLayout) findViewById(R.id.submenuButtonLayout);
			if(mSubmenuButtonLayout != null)
			{
				mSubmenuButtonLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {					
					}});
			}			
			
			mMenuListView = (ListView) findViewById(R.id.menuListView);
		}			
   			
		
		/**
		 * Order matters: fillUpViews must build mAdapter before getItem(0) is called for the
		 * automatic first play.
		 */
		protected void onStart () {
			super.onStart();
			fillUpViews();
			setButtonHandlers();
			
			if(mAudioActionListener != null)
			{
				//we need to start by playing it
				mAudioActionListener.onPlay(mAdapter.getItem(0));
			}
			
		}
		
		
		private void fillUpViews() {
			
			mTitleTextView.setText(mTitle);
			mMenuListView.setVisibility(View.VISIBLE);

	        SQLiteDatabase sqlDatabase = BaseServiceProvider.getDatabase(getContext(), true);
			// The list always holds exactly one entry, which may be null; getView then leaves the
			// row's text unbound.
			MailMessage mailMessage = MailMessage.getMessageForID(sqlDatabase, mCurrentMessageID);
			ArrayList<MailMessage> mailList = new ArrayList<MailMessage>();
			mailList.add(mailMessage);			
			mAdapter = new SYMListAdapter (getContext(), mailList);
			mMenuListView.setAdapter(mAdapter);		
			
		}
		
        private void setButtonHandlers() {
        	
	        Button button = (Button )findViewById(R.id.btnMenuSubActionClose);
	        
	        button.setText((getContext().getResources().getString(R.string.close)).toUpperCase());
	           
	        button.setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v){
	                if (   mAudioActionListener != null) {
	                	// Passes null because stopSpeaking does not look at its argument.
	                	mAudioActionListener.onStop(null);
		            	}
	                // Dismissing also reaches the fragment's onDismiss, which calls stopSpeaking
	                // again; the null check on mTTS makes that second call do nothing.
	                dismiss();
	                }
	            });    
	
	
		}		
        
        
        /**
         * Adapter class for List control which holds the messages to speak
         */
        
        class SYMListAdapter extends ArrayAdapter<MailMessage> {

			private ArrayList<MailMessage>mMenuList = null;
			private int mSelectedPosition = -1;
			
			public SYMListAdapter(Context context, ArrayList<MailMessage> menuList ) {
				super(context, R.layout.sym_speak_item);
				mMenuList = menuList;
							
			}			
			
			@Override
			public MailMessage getItem(int position) {
				
				// Returns null for an empty or null list; otherwise position must be within range.
				return (mMenuList != null && mMenuList.size() > 0 ) ? mMenuList.get(position): null;
			}
			
			@Override
			public int getCount() {
				
				return mMenuList == null ? 0 : mMenuList.size();
				
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// View-holder pattern: the buttons are wired only when a row is first inflated.
				// Each button's tag holds the holder, so a click reads the message currently bound
				// through holder.mMailMessage, even on a recycled row.
				AudioViewHolder viewHolder;     
			    if (convertView == null)
			    {
			    	convertView =  StoopidHelpers.inflateWithCatch(getContext(), R.layout.sym_speak_item, parent, false);
			    	viewHolder = new AudioViewHolder();
			    	viewHolder.mTextView = (SYMRobotoTextView)convertView.findViewById(R.id.SpeakTitle);
			    	viewHolder.mSubTextView = (SYMRobotoTextView)convertView.findViewById(R.id.SpeakSubTitle);
			    	viewHolder.mBodyTextView = (SYMRobotoTextView)convertView.findViewById(R.id.SpeakBody);
			        viewHolder.mSpeakIcon = (ImageView)convertView.findViewById(R.id.displayIcon);
			                
			        ImageButton button = (ImageButton)convertView.findViewById(R.id.btnPlay);
			        button.setTag(viewHolder);
			        button.setOnClickListener (new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						    AudioViewHolder actionHandler = (AudioViewHolder)v.getTag();
						    if(mAudioActionListener != null)
						    {				    	
						    	mAudioActionListener.onPlay(actionHandler.mMailMessage);
						    }
						}});

					 button = (ImageButton)convertView.findViewById(R.id.btnStop);
			        button.setTag(viewHolder);
			        button.setOnClickListener (new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						    AudioViewHolder actionHandler = (AudioViewHolder)v.getTag();
						    if(mAudioActionListener != null)
						    {				    	
						    	mAudioActionListener.onStop(actionHandler.mMailMessage);
						    }
						}});					        
			        
			        
					 button = (ImageButton)convertView.findViewById(R.id.btnReplay);
			        button.setTag(viewHolder);
			        button.setOnClickListener (new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						    AudioViewHolder actionHandler = (AudioViewHolder)v.getTag();
						    if(mAudioActionListener != null)
						    {				    	
						    	mAudioActionListener.onReplay(actionHandler.mMailMessage);
						    }
						}});
			        
					 convertView.setTag(viewHolder); 
			    }
			    else
			    {
			    	viewHolder = (AudioViewHolder)convertView.getTag();
			    }            
			    


			    // Reads mMenuList directly; getCount reports 0 when the list is null, so this is
			    // not reached in that case.
			    MailMessage menuItem = mMenuList.get(position);
			    
			    if(menuItem != null)
			    {
			    	viewHolder.mMailMessage = menuItem;
			    	viewHolder.mTextView.setText(menuItem.StrFrom);
			    	
			    	// Shows a placeholder label when the subject is null.
			    	viewHolder.mSubTextView.setText(menuItem.Subject == null ? "[No Subject]" : menuItem.Subject);
			    	viewHolder.mBodyTextView.setText(menuItem.getSpeakBody());
			      
			        
			    }
				
				return convertView ;
			}
			
	        /**
	         * Swaps in a new list and asks the ListView to rebind its rows.
	         */
	        public void updateList(ArrayList<MailMessage> menuList)     
	        {
	        	// clear the list
	        	mMenuList = null;
	        	
	        	mMenuList = menuList;
	        	notifyDataSetChanged();
	        }        
	        
		    class AudioViewHolder {
		        public ImageView mSpeakIcon = null;
		        public SYMRobotoTextView mTextView  =null;
		        public SYMRobotoTextView mSubTextView  =null;
		        public SYMRobotoTextView mBodyTextView  =null;
		        public MailMessage mMailMessage = null;
		        public boolean isPlaying  = false;
		        
		    }	        
	             
        }//List view  class; 
        
    }//Dialog box class 

	/**
	 * Covers every way the dialog closes (close button, background tap, back key), so speech never
	 * continues once the dialog is gone.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		stopSpeaking();
	}    

}
