package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgAddressees;
import com.fennolix.nitroid.DlgChooseFolder;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.DlgMeetingResponse;
import com.fennolix.nitroid.DlgSpeakMessage;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SYMEmailDetailFragment extends SYMBaseFragment implements
GestureDetector.OnGestureListener, Jerker.JerkHandler,
		URLClickHandler {

	static boolean bAlwaysExpandFolders = false;
	protected static String mEncryptedMessageBodyType = null;
	protected static String mEncryptedMessageBody = null;
	protected static String mEncryptedMessageID = null;
	protected static MailMessage mEncryptedMessageObject = null;
	protected static boolean bPINOKForThisSession = false;

	boolean bShowingAllFolders;
	private SYMViewAttachments mAttachmentsLayout;

	private RelativeLayout mToLayout;
	private RelativeLayout mCCLayout;
	private RelativeLayout mBCCLayout;
	
	boolean bIsSearchMode = false;

	protected long lLastDownloadedMessage = -1;

	GestureDetector mGestureDetector = null;
	boolean bMoveToAny = false;
	
	MailMessage mCurrentMessage = null;
	protected int tempiitem = -1;

	protected Handler uiThreadCallBack = new Handler();
	private int nSMIMEPINAttempts = 0;

	private View emailDetailViewLayoutParent = null;
	
	private SYMCustomLinearLayout mToFieldLayout = null;
	private SYMCustomLinearLayout mCCFieldLayout = null;
	private SYMCustomLinearLayout mBCCFieldLayout = null;
	
	private boolean launchedWhenConvSettingOrFilterOn = false;
	

	public static void respondAppointment(Activity acti){
		DlgMeetingResponse.clear();
		acti.showDialog(5);
	}
	
	/**
	 * Deletes the locally stored copy of the item where Direction=2, then queues the response. The
	 * last queue argument is 0 when a reply is sent and 2 when it is not. The view is always
	 * closed afterwards, even if an exception occurred.
	 */
	protected void respondAppointment(int response,String responseString, boolean bRespond) {
		
		long messageItemID = mCurrentMessage._id;
		
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);

		try {
			String error = "";
			MailMessage msg = new MailMessage();
			if(!msg.deleteWhere(db, "_id='" + messageItemID + "' AND Direction=2", error)){
				Log.e("WND-DBG", error);
			}
			
			MailMessage.queueOperation(db, messageItemID, response,true,false, responseString, bRespond ? 0 : 2);
			invokeRefreshThread(false);
		
		} catch (Exception e) {
			Log.e("WND-DBG","Exception responding appointment:" + e.getMessage());
		} finally{
			CallLogger.Log(true,"Going to close activity afters response");
			// Posted to the UI thread because this may run from a dialog callback. Clears the list
			// selection before finishing so the closed message is no longer highlighted.
			uiThreadCallBack.post(new Runnable() {
				@Override
				public void run() {
					 
					((SYMEmailViewActivity)getActivity()).setSelectedEmailId(-1);
					finishCurrentView();
				}
			});
			CallLogger.Log(true,"Called close activity after response");
		}
	}

	

	/**
	 * Passes the event to the activity first, then always to the gesture detector. The
	 * non-short-circuit | makes the detector see every event even when the activity handled it.
	 */
	public boolean dispatchTouchEvent(MotionEvent evt) {
		boolean bret = this.getActivity().dispatchTouchEvent(evt);
		return bret |mGestureDetector.onTouchEvent(evt);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	

	/**
	 * Moves to the next message in the current list. When launched with conversation settings or a
	 * filter on, the folder restriction flag is forced to false. A lookup exception is treated
	 * like reaching the end: toast plus vibration.
	 */
	private boolean nextMessage() {
		boolean handled = false;
		if(mCurrentMessage != null){
			onEmailChanged();
			
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
			
			MailMessage msg =null;
			try {
				msg = mCurrentMessage.getNextMessage(db, bIsSearchMode,  launchedWhenConvSettingOrFilterOn? false : !bShowingAllFolders, launchedWhenConvSettingOrFilterOn);				
			}
			catch (Exception e) {	
			}
			if(msg == null){
				showToastAfterTimeout(getString(R.string.no_more_messages_));
				StoopidHelpers.vibrateShort();
			}else{
				showToastAfterTimeout(getString(R.string.next_message));
				mCurrentMessage = msg;
				clearAddressessField();
				// Updates the fragment arguments so that re-creation shows the message navigated
				// to, not the one first opened.
				Bundle argument = getArguments();
				argument.putLong("windroid.extra.ITEM_ID", msg._id);
				cleanupActionSheet();
				// Resets the action sheet, the attachments panel and the addressee lists before
				// loading the new message, so nothing from the previous message is left on screen.
				populateActionSheetItems();
				closeAttachmentsContainer();
				updateMessage(msg);
				updateAddressessFields();
				
				((SYMEmailViewActivity)getActivity()).setSelectedEmailId(msg._id);
				
				// On tablets the side pane list is refreshed so its selection follows the
				// navigation.
				if(((SYMEmailViewActivity)getActivity()).isTablet){
					android.support.v4.app.Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.sidePane);
					if(frag != null && frag.getClass().equals(SYMEmailListFragment.class)){
						((SYMEmailListFragment) frag).updateList();
					}
				}
				
				handled = true;
			}
		}
		return handled;
	}
	
	

	protected Date mLastToast;

	// Shows at most one toast every 3 seconds
	private void showToastAfterTimeout(String msg) {
		Date now = new Date();
		if(mLastToast == null || (now.getTime() - mLastToast.getTime() > 3000)){
			UIHelpers.showToast(this.getActivity(), msg);
			mLastToast = now;
		}
	}

	void refreshAttachmentsForSelectedItem(){
		if(mCurrentMessage!= null && mAttachmentsLayout != null && mAttachmentsLayout.getVisibility()!= View.GONE ){
			long itemId = mCurrentMessage._id;
			if(itemId!= -1){
				mAttachmentsLayout.showAttachmentsForEmailItem(itemId);
			}
		}
	}


	
	/**
	 * The first press looks up and configures the attachments panel lazily. Later presses toggle
	 * its visibility, and the button is rotated to 90° when open and back to 0° when closed.
	 */
	void onAttachmentsContainerAction(ImageView btn) {
		
		
		if(mAttachmentsLayout== null){
			mAttachmentsLayout = (SYMViewAttachments) emailDetailViewLayoutParent.findViewById(R.id.attachmentsContainer);
			if(mAttachmentsLayout != null){
				
				mAttachmentsLayout.setPreviewImage(((BaseActivity) getActivity()).mAccountParams.previewImageAttachments());
				mAttachmentsLayout.setLayoutInflator( (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				mAttachmentsLayout.setVisibility(View.VISIBLE);
				mAttachmentsLayout.setmAccountParams(((BaseActivity) getActivity()).mAccountParams );
				mAttachmentsLayout.setmParentFragment(this);
				SYMUtils.rotateOnViewAxis(btn, 0, 90,200,0);
			}
					
		}else if(mAttachmentsLayout.getVisibility()== View.GONE){
			
			mAttachmentsLayout.setVisibility(View.VISIBLE);
			SYMUtils.rotateOnViewAxis(btn, 0, 90,200,0);
			
		}else if (mAttachmentsLayout.getVisibility()== View.VISIBLE){
			mAttachmentsLayout.setVisibility(View.GONE);
			SYMUtils.rotateOnViewAxis(btn, 90, 0,200,0);
		}
	}
	
	/**
	 * Detaches and nulls the panel, so the next open goes through full setup again with the
	 * current fragment.
	 */
	private void closeAttachmentsContainer(){
		
		
		if(mAttachmentsLayout != null && mAttachmentsLayout.getVisibility() == View.VISIBLE){
			
			mAttachmentsLayout.setmParentFragment(null);
			mAttachmentsLayout.setVisibility(View.GONE);
			SYMUtils.rotateOnViewAxis((ImageView) emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow), 
					90, 0, 200, 0);
			mAttachmentsLayout = null;
		}
		
	}

	ArrayList<Addressee> tos;

	ArrayList<Addressee> ccs;

	ArrayList<Addressee> bccs;

	
	/**
	 * The lists are cleared as well as nulled, in case another holder still has a reference to
	 * them.
	 */
	private void clearAddressessField(){
		
		if(tos != null){
			tos.clear();
		}
		tos = null;
		if(ccs != null){
			ccs.clear();
		}
		ccs = null;
		if(bccs != null){
			bccs.clear();
		}
		bccs = null;
		
	}
	
	
	/**
	 * A section is hidden when its list is null or empty. Each field is emptied before its async
	 * fill so that entries are not duplicated.
	 */
	private void updateAddressessFields(){
		mToLayout.setVisibility(tos != null && tos.size() > 0 ? View.VISIBLE : View.GONE);
		mCCLayout.setVisibility(ccs != null && ccs.size() > 0 ? View.VISIBLE : View.GONE);
		mBCCLayout.setVisibility(bccs != null && bccs.size() > 0 ? View.VISIBLE : View.GONE);
		
		
		
		mToFieldLayout.removeAllViews();
		new UpdateAddresseeTask(tos).execute(mToFieldLayout);
		mCCFieldLayout.removeAllViews();
		new UpdateAddresseeTask(ccs).execute(mCCFieldLayout);
		mBCCFieldLayout.removeAllViews();
		new UpdateAddresseeTask(bccs).execute(mBCCFieldLayout);
		
	}
	/**
	 * Mirror of nextMessage going backwards; keep the two in step when changing either.
	 */
	private boolean prevMessage() {
		boolean handled = false;
		if(mCurrentMessage != null){
			onEmailChanged();
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
			MailMessage msg =null;
			try {
				msg = mCurrentMessage.getPrevMessage(db,bIsSearchMode, launchedWhenConvSettingOrFilterOn? false : !bShowingAllFolders, launchedWhenConvSettingOrFilterOn);
			}
			catch (Exception e) {	
			}
			if(msg == null){
				showToastAfterTimeout(getString(R.string.no_more_messages_));
				StoopidHelpers.vibrateShort();
			}else{
				showToastAfterTimeout(getString(R.string.previous_message));
				mCurrentMessage = msg;
				clearAddressessField();
				Bundle argument = getArguments();
				argument.putLong("windroid.extra.ITEM_ID", msg._id);
				cleanupActionSheet();
				populateActionSheetItems();
				closeAttachmentsContainer();
				updateMessage(msg);
				updateAddressessFields();
				
				((SYMEmailViewActivity)getActivity()).setSelectedEmailId(msg._id);
				
				if(((SYMEmailViewActivity)getActivity()).isTablet){
					android.support.v4.app.Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.sidePane);
					if(frag != null && frag.getClass().equals(SYMEmailListFragment.class)){
						((SYMEmailListFragment) frag).updateList();
					}
				}
				
				handled = true;
			}
		}
		return handled;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Dialog ids: 3 addressees, 4 move to folder, 5 meeting response, 6 certificate PIN, 10 speak
	 * message. The same ids must be used in onPrepareDialog. Id 3 returns null when there is no
	 * current message.
	 */
	public Dialog onCreateDialog(int dlgid){
		
		Dialog dlg = null;
		switch(dlgid){
		case	3:{
			if(mCurrentMessage == null){
				break;
			}
			DlgAddressees emn = new DlgAddressees(this.getActivity());
			dlg = emn;
			break;
		}
		case 5:{
			DlgMeetingResponse mres = new DlgMeetingResponse(getActivity());
			dlg = mres;
			break;
		}
		case 4:{
						
			DlgChooseFolder mvf = new DlgChooseFolder(
					this.getActivity(),
					DlgChooseFolder.DISPLAY_STYLE.moveto_folder,
					getString(R.string.move_to), 
					!bMoveToAny,
					bAlwaysExpandFolders);
			dlg = mvf;
			break;
		}
		case 6:{
            DlgGetString pwd = new DlgGetString(this.getActivity(),this.getString(R.string.enter_pin),this.getString(R.string.enter_your_certificate_pin),true,true);
            dlg = pwd;            
            break;
		}
		case	10:{
			DlgSpeakMessage spk = new DlgSpeakMessage(this.getActivity(),false);
			dlg = spk;
			break;
		}
		}
		return dlg;
	}
	
	/**
	 * Each dialog's Cancelled flag is reset on prepare because dialogs are reused. The dismiss
	 * listeners act only when that flag is still false.
	 */
	public void onPrepareDialog(int dlgid, Dialog dlg) {
		switch(dlgid){
		case	3:{
			dlg.setTitle(R.string.addresses);
			DlgAddressees rem = (DlgAddressees)dlg;
			if(mCurrentMessage != null){
				rem.mStrToContacts = mCurrentMessage.StrTo;
				rem.mStrCCContacts = mCurrentMessage.StrCC;
				rem.mStrBCCContacts = mCurrentMessage.StrBCC;
				rem.mStrFromContacts = mCurrentMessage.StrFrom;
				
				
				rem.populateAttendees(mCurrentMessage.StrFrom,mCurrentMessage.StrTo,mCurrentMessage.StrCC,mCurrentMessage.StrBCC);
				
				rem.Cancelled = false;
				rem.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dlg) {
						((DlgAddressees)dlg).Cancelled = true;
						
					}
				});
				rem.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dlg) {
						DlgAddressees chooser = (DlgAddressees) dlg;
						if(chooser.Cancelled){
							return;
						}
						
						
					}
				});
				
			}
			else{
				dlg.dismiss();
			}
			break;
		}
		case 4:{
			DlgChooseFolder mvf = (DlgChooseFolder)dlg;
			
			mvf.Cancelled = false;
			mvf.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgChooseFolder)dlg).Cancelled = true;
					
				}
			});
			mvf.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dlg) {
					DlgChooseFolder chooser = (DlgChooseFolder) dlg;
					if(chooser.Cancelled){
						return;
					}
					Folder fldr = chooser.mSelectedFolder;
					if(fldr != null){
						// Remembers the chosen folder as the last one used, after the move is
						// confirmed.
						moveItemToFolderConfirm(fldr,false);
						SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
						Folder.setLastFolder(db,fldr.FolderID);
					}
					
				}
			});
			
			break;
		}
		case 5:{
			DlgMeetingResponse mres = (DlgMeetingResponse)dlg;
			mres.Cancelled = false;
			mres.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgMeetingResponse)dlg).Cancelled = true;
				}
			});
			mres.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dlg) {
					DlgMeetingResponse chooser = (DlgMeetingResponse) dlg;
					if(chooser.Cancelled){
						return;
					}
					respondAppointment(chooser.mResponse,chooser.ResponseString,chooser.bSendResponse);
				}
			});
			break;
		}
		case 6:
			DlgGetString pwd =  (DlgGetString)dlg;
			pwd.setData(null);
			pwd.Cancelled = false;
			pwd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				// Cancelling the PIN prompt discards the pending encrypted message and closes the
				// view, since the body cannot be shown without the PIN.
				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgGetString)dlg).Cancelled = true;
					//Cleanup the message to start with.					
					resetEncryptedMessage();
					finishCurrentView();
					
				}
			});
			pwd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dlg) {
					if(((DlgGetString)dlg).Cancelled){
						return;						
					}
					String sPassword = ((DlgGetString)dlg).mEnteredText;
					validatePIN(sPassword);
					
				}
			});
			break;
		case	10:{
			DlgSpeakMessage spk = (DlgSpeakMessage) dlg;
			spk.Cancelled = false;
			// Assumes mCurrentMessage is set; it is not checked for null here.
			spk.mCurrentMessageID = mCurrentMessage._id;
			spk.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgSpeakMessage)dlg).Cancelled = true;
					
					tempiitem = -1;
					
				}
			});
			spk.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dlg) {
					DlgSpeakMessage chooser = (DlgSpeakMessage) dlg;
					if(chooser.Cancelled){
						return;						
					}
					
				}
			});
			
			break;
		}
		}
	}
	
	/**
	 * Clears the static encrypted-message state shared by all instances. Non-S/MIME attachments
	 * are deleted only when the held message is flagged encrypted, before the reference is
	 * dropped.
	 */
	protected void resetEncryptedMessage() {
		SYMEmailDetailFragment.mEncryptedMessageBody = null;
		SYMEmailDetailFragment.mEncryptedMessageBodyType = null;;
		SYMEmailDetailFragment.mEncryptedMessageID = null;
		if(SYMEmailDetailFragment.mEncryptedMessageObject != null && SYMEmailDetailFragment.mEncryptedMessageObject.getEncrypted()){
			//Delete non-smime attachments now.
			SYMEmailDetailFragment.mEncryptedMessageObject.deleteNonSMIMEAttachments();
		}
		SYMEmailDetailFragment.mEncryptedMessageObject = null;
	}

	/**
	 * On a valid PIN, records the prompt time, starts hardware providers, marks the PIN good for
	 * the session and refreshes before caching the PIN. On a bad PIN, clears the cached PIN and
	 * the pending encrypted message, then re-prompts until the fifth failure closes the view.
	 */
	protected void validatePIN(String sPassword) {
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this.getActivity());
		SMIMECerts certToUse = SMIMECerts.getActiveEncryptionCert();
		if(BaseCertStorageProvider.validatePIN(certToUse, ((BaseActivity)getActivity()).mAccountParams, 
				sPassword,new StringBuilder())){
			rts.LastSMIMEPINPromptTime = new Date();
			RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
			SMIMEUtils.checkAndInitHardwareProviders(sPassword);
			bPINOKForThisSession = true;
			updateMessageSafe(new StringBuilder());
			SMIMEUtils.setValidPIN(sPassword);
		}else{
			bPINOKForThisSession = false;
			SMIMEUtils.setValidPIN(null);
			resetEncryptedMessage();
			UIHelpers.showToast(MainApp.Instance, this.getString(R.string.invalid_certificate_pin_entered));
			nSMIMEPINAttempts++;
			// The attempt counter belongs to this fragment instance, so five failures are counted
			// per view and not across the app.
			if(nSMIMEPINAttempts >= 5){
				finishCurrentView();
			}else{
				popupPINForSMIME();
			}
			
		}
		
	}



	/**
	 * Only the first accelerometer listed is used. With no accelerometer, just a log entry is
	 * written, and failures are logged rather than thrown.
	 */
	private void registerSensor() {
		CallLogger.Log("Registering sensor");
		try{
			SensorManager sm=(SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> senses = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if(senses.size() > 0){
				sm.registerListener(sl,senses.get(0),SensorManager.SENSOR_DELAY_UI);
			}else{
				CallLogger.Log("No accelerometer found");
			}

		}catch(Exception e){
			CallLogger.Log("Error Registering sensor",e);
		}
	}



	private void unregisterSensor() {
		CallLogger.Log("UNRegistering sensor");
		try{
			SensorManager sm=(SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			sm.unregisterListener(sl);
		}catch(Exception e){
			CallLogger.Log("Error UNRegistering sensor",e);
		}
	}


	/**
	 * Skips the download when this message id was the last one fetched, so reopening or
	 * re-refreshing the same message does not start a second background fetch. The id is recorded
	 * before the thread starts, so a failed download is not retried for that id.
	 */
	protected void startFetchRest(MailMessage msg, boolean bTextMode){
		if(lLastDownloadedMessage == msg._id)
		{
			CallLogger.Log("Suppressing redownload of message titled:" + msg.Subject);
			return;
		}
		final Context ctx = this.getActivity().getApplicationContext();
		final MailMessage mmsg = msg;
		final boolean bText = bTextMode;
		lLastDownloadedMessage = msg._id;
		// Runs the full-message download off the UI thread at minimum priority; any exception is
		// swallowed, and the databases are cleaned up whether or not the download succeeded.
		Thread FetcherThread = new Thread(){
			@Override
			public void run(){
				try{
					BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx,"Exchange Mail");
					StringBuilder err = new StringBuilder();
					bsp.downloadFullMessage(mmsg, bText, err);
					// Runs on the fetcher thread; updateMessage only posts the refresh to the UI
					// handler, so the view is never touched from this thread.
					updateMessage(err);
				}catch(Exception e){
					
				}
				finally{
					BaseServiceProvider.cleanupDatabases();
				}
			}
		};
		FetcherThread.setPriority(Thread.MIN_PRIORITY);
		FetcherThread.start();
	}
	
	/**
	 * Wraps updateMessageSafe so that a throw, such as getActivity() returning null after the
	 * fragment is detached, cannot escape into the fetcher thread.
	 */
	protected void updateMessage(StringBuilder err) {
		try{
			updateMessageSafe(err);
		}catch(Throwable e){
			
		}
		
	}

	/**
	 * Posts to the UI thread so it can be called from the fetcher thread. A non-empty error text
	 * is shown as a toast before the refresh; an empty builder refreshes silently.
	 */
	protected void updateMessageSafe(StringBuilder err) {
		final String errstr = err.toString();
		final Context ctx = getActivity().getApplicationContext();
		uiThreadCallBack.post(new Runnable(){

			public void run() {
				if(errstr.length() > 0)
					UIHelpers.showToast(ctx,errstr);
				CallLogger.Log("calling refresh");						
				refresh();
			}

		});
		
	}

	/**
	 * Only when the message's rights management allows extracting content.
	 */
	public void makeTask(){
		if (mCurrentMessage.IRMCanExtract()) {
		SYMEmailViewActivity.makeTask(getActivity(),mCurrentMessage.Subject, mCurrentMessage.Body, mCurrentMessage.CatIDs);
		}
	}
	
	public void makeEvent(){
		if (mCurrentMessage.IRMCanExtract()) {
		SYMEmailViewActivity.makeEvent(getActivity(),mCurrentMessage.Subject, mCurrentMessage.Body, mCurrentMessage.CatIDs);
		}
	}
	
	SensorEventListener sl;

	@Override
	public Context getContext() {
		return this.getActivity().getApplicationContext();
	}
	
	

	

}
