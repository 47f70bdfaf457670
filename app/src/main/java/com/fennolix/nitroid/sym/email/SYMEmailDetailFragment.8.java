package com.fennolix.nitroid.sym.email;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import com.fennolix.attachments.AttachmentManager;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAudioDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.util.ArrayList;

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {

	private SYMViewAttachments mAttachmentsLayout;
	private boolean isActionSheetAttached;
	private View  emailDetailViewLayoutParent = null;
	private Folder junkFolder = null;


	protected long lLastDownloadedMessage = -1;
	static boolean bNoServerRead = false;
	MailMessage mCurrentMessage = null;
	protected CustomWebView mCustomWebView = null;

	@Override public void onJerkUp(int dX) {
		try{ 
			// Jerks of 10 or less, or a missing web view, are ignored. A positive dX pages down
			// and a negative one pages up.
			if (Math.abs(dX)>10 && mCustomWebView!=null){
				if (dX>0) mCustomWebView.pageDown(false);
				else mCustomWebView.pageUp(false);
				onWebViewTouched(mCustomWebView);
			}
		}catch (Exception err){}
	}
	@Override
	public void onJerkRoll(int dataX) {
	}
	
	
	@Override
	public boolean onBackPressed() {

		if (getActivity() == null)
		{
			return false;
		}
		// An open action sheet is closed first and consumes the back press.
		if (isActionSheetVisible()) {
			dismissActionSheet();
			return true;
		}
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		if(((SYMBaseHostActivity)getActivity()).isTablet) {
			getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
		}
		// With an empty back stack the activity itself handles back. Otherwise the top fragment is
		// popped and the list view is shown again with no email selected.
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
			((SYMEmailViewActivity)getActivity()).popTopFragment();
			((SYMEmailViewActivity)getActivity()).onBackPressed();
		}
		else {
			((SYMEmailViewActivity)getActivity()).popTop();
			((SYMEmailViewActivity)getActivity()).showEmailListView();
			((SYMEmailViewActivity)getActivity()).setSelectedEmailId(-1);
			((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("List");
		}
		return true;
	}

	public  boolean noCopyPaste(){
		// Copy and paste are blocked only when a message is shown and IRM forbids extraction.
		return (mCurrentMessage!=null && !mCurrentMessage.IRMCanExtract());
	}
	public void dismissActionSheet() {
		hideActionSheet();
	}


	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}

	private void finishCurrentView() {
		if(getActivity() != null) {
			if (((SYMBaseHostActivity) getActivity()).isTablet) {
				getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
			}
			// In dual pane mode the detail view stays in place; only single pane returns to the
			// list.
			if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
				((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
				((SYMEmailViewActivity) getActivity()).popTop();
				((SYMEmailViewActivity) getActivity()).showEmailListView();
				((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView("List");
			}
		}
	}





	

	@Override
	protected void onHeaderButtonsClick(View view) {

		if (view == null) {
			return;
		}

		Object objectTag = view.getTag();
		if (objectTag instanceof Integer) {

			Integer valueTag = (Integer) objectTag;

			((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView(
					"Details");

			switch (valueTag.intValue()) {


				case R.drawable.appb_edit:
					((SYMEmailViewActivity) getActivity()).onActionBarAppearedInDetailsView();
					composeDraftMessage();
					break;
				case R.drawable.appb_delete:
					((SYMEmailViewActivity) getActivity()).onActionBarAppearedInDetailsView();
					deleteMessage();
					break;
				case R.drawable.icon_action:

					// A second tap on the action button closes the sheet instead of reopening it.
					if (isActionSheetVisible()) {
						hideActionSheet();
						break;
					}
					((SYMEmailViewActivity) getActivity()).onActionBarAppearedInDetailsView();
					populateActionSheetItems();
					showHideDialInView(true);
					showActionSheet();
					break;
				case R.drawable.appb_speak:
					((SYMEmailViewActivity) getActivity()).onActionBarAppearedInDetailsView();
					showSpeakDialog();
					break;

			}
		}
	}



	private void composeDraftMessage() {
		// On tablets both panes are hidden while the compose fragment replaces the main pane, then
		// shown again.
		if(((SYMBaseHostActivity)getActivity()).isTablet) {
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
		}
		((SYMEmailViewActivity) getActivity()).showEmailDetailView();
		SYMEmailAddEditFragment editFragment = new SYMEmailAddEditFragment();
		Bundle argument = new Bundle();
		// The compose screen gets the current message id as the draft to edit, so mCurrentMessage
		// must be set.
		argument.putLong("windroid.extra.DRAFT_ITEMID", mCurrentMessage._id);
		editFragment.setArguments(argument);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainPane, editFragment);
		((SYMEmailViewActivity) getActivity()).addToBackStack(editFragment);
		// Adding the transaction to the back stack lets back return from compose to this message.
		transaction.addToBackStack(null);
		transaction.commit();
		((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView(
				"Compose");
		if(((SYMBaseHostActivity)getActivity()).isTablet) {
			getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
		}
	}



		private void showSpeakDialog (){

			SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
				@Override
				public void onCancelled(Object dialog) {

				}

				@Override
				public void onConfirmed(Object dialog) {

				}
			};

			SYMAudioDialog dialog = new SYMAudioDialog();
			dialog.setData(getString(R.string.speak_mail), onActionListener);
			// The dialog is given the message id so it knows which mail to speak.
			dialog.mCurrentMessageID = mCurrentMessage._id;
			dialog.show(getActivity().getFragmentManager(), "SpeakMailDialog");

		}





	private void refreshAttachmentsDownloadedStatus(ArrayList<AttachmentInfo> al) {
		if (al != null && mCurrentMessage!=null){
			BaseServiceProvider bsp = (BaseServiceProvider) BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
			for (int ii=0;ii<al.size();ii++){
				AttachmentInfo ai = al.get(ii);
				// The flag is reset first so an attachment whose file has gone is reported as not
				// downloaded. A null AttachmentID always ends up false.
				ai.isDownloaded = false;
				if (ai.AttachmentID!=null) {
					String pth = bsp.makeAttachmentPath(mCurrentMessage, ai.AttachmentID);
					try {
						String realPath = SecurityConfig.getRealAttachmentName(pth, MailMessage.isIRMProtected(mCurrentMessage.IRMFlags));
						String realPathOld = SecurityConfig.getRealAttachmentNameOld(pth, MailMessage.isIRMProtected(mCurrentMessage.IRMFlags));
						File fl = new File(realPath);

						if (!fl.exists()) {
							CallLogger.Log("refreshAttachmentsDownloadedStatus:: Path "+realPath+" does not exist");
							realPath = StoopidHelpers.getVenusFallBackPath(realPath);
							CallLogger.Log("refreshAttachmentsDownloadedStatus::Real Path does not exist, Falling back to " + realPath);
							fl = new File(realPath);
						}

						File flold = new File(realPathOld);
						if (!flold.exists()) {
							CallLogger.Log("refreshAttachmentsDownloadedStatus:: Path "+realPathOld+" does not exist");
							realPathOld = StoopidHelpers.getVenusFallBackPath(realPathOld);
							CallLogger.Log("refreshAttachmentsDownloadedStatus::Old Path does not exist, Falling back to " + realPathOld);
							flold = new File(realPathOld);
						}
						// The new-style path wins over the old-style one. A file that exists with
						// length 0 is treated as not downloaded.
						if (fl.exists() && fl.length()>0) {
							CallLogger.Log("AttachmentPendingDownld::RealPath exists");
							ai.cachedPath = realPath;
							ai.isDownloaded = true;
						}else if (flold.exists() && flold.length()>0) {
							CallLogger.Log("AttachmentPendingDownld::OldRealPath exists");
							ai.cachedPath = realPathOld;
							ai.isDownloaded = true;
						}

					}catch (Exception loadErr){}
				}
			}
		}
	}



	private void downloadAllAttachments () {
		ImageView btn = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow);
		// Nothing happens unless the attachment button is visible.
		if (btn.getVisibility()==View.VISIBLE) {
			// The attachments container is opened first when it is hidden or not yet created,
			// since the download can only start from mAttachmentsLayout.
			if (mAttachmentsLayout==null || mAttachmentsLayout.getVisibility() == View.GONE) {
				onAttachmentsContainerAction(btn);
			}
			if (mAttachmentsLayout!=null){
				refreshAttachmentsForSelectedItem();
				mAttachmentsLayout.startDownloadingPendingAttachments();
			}
		}
	}
	private boolean attachmentsPendingDownload () {
		ArrayList<AttachmentInfo> al =null;
		if (mAttachmentsLayout!=null) {
			al = mAttachmentsLayout.attachmentInfoList();
		}else if(mCurrentMessage!=null){
			mCurrentMessage.UpdateAttachmentInfoList();
			if (mCurrentMessage.Attachments != null) al = mCurrentMessage.Attachments;
			if (al != null) {
				BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
				for (int ii = 0; ii < al.size(); ii++){
					AttachmentInfo ai = al.get(ii);
					// S/MIME files are skipped, so they never make the message count as having
					// pending downloads.
					if (!StoopidHelpers.isSMIMEFile(ai.AttachmentName)) {
						String pth = bsp.makeAttachmentPath(mCurrentMessage, ai.AttachmentID);
						try{
							String realPath = SecurityConfig.getRealAttachmentName(pth, MailMessage.isIRMProtected(mCurrentMessage.IRMFlags));
							String realPathOld = SecurityConfig.getRealAttachmentNameOld(pth, MailMessage.isIRMProtected(mCurrentMessage.IRMFlags));
							File fl = new File(realPath);
							/* fall back to the alternate attachment path when the file is missing */
							if (!fl.exists()){                                                              
								realPath = StoopidHelpers.getVenusFallBackPath(realPath);
								CallLogger.Log("AttachmentPendingDownld::Real Path does not exist, Falling back to "+realPath);
								fl = new File(realPath);
							}
							File flold = new File(realPathOld);
							if (!flold.exists()){                                                              
								realPathOld = StoopidHelpers.getVenusFallBackPath(realPathOld);
								CallLogger.Log("AttachmentPendingDownld::Old Path does not exist, Falling back to "+realPathOld);
								flold = new File(realPathOld);
							}


							if (fl.exists() && fl.length()>0) {
								CallLogger.Log("AttachmentPendingDownld::RealPath exists");
								ai.cachedPath = realPath;
								ai.isDownloaded = true;
							}else if (flold.exists() && flold.length()>0) {
								CallLogger.Log("AttachmentPendingDownld::OldRealPath exists");
								ai.cachedPath = realPathOld;
								ai.isDownloaded = true;
							}
							else {
								// An attachment missing from both paths counts as pending only
								// when it is not already downloading. The first such attachment
								// ends the scan with true.
								if (!AttachmentManager.isDownloading(ai.AttachmentID)) {
									return true;
								}
							}
						}catch (Exception emulate){}
					}
				}
			}
			return false;
		}
		// With a populated attachments view, its own list decides. Without one, the branch above
		// has already returned a result from the files on disk.
		return (!SYMViewAttachments.allAttachmentsDownloaded(al));
	}




	private void cleanupActionSheet () {

		isActionSheetAttached = false;
	}


	private void populateActionSheetItems() {


		// Items are built only once per attachment; cleanupActionSheet clears the flag so the next
		// call rebuilds them.
		if(!isActionSheetAttached){

			ArrayList<SYMActionSheetItem> actionSheetTitles = new ArrayList<>();
			View mailsBtnLayout = emailDetailViewLayoutParent.findViewById(R.id.btnsForMailMessage);
			View calenderBtnLayout = emailDetailViewLayoutParent.findViewById(R.id.btnsForCalenderInvite);

			// Meeting requests show the calendar buttons and get reply, reply all and forward in
			// the sheet. Meeting cancellations hide both button rows. All other messages show the
			// mail buttons.
			if (mCurrentMessage != null && MailMessage.IsMeetingRequest(mCurrentMessage.MessageType)){

				actionSheetTitles.add(new SYMActionSheetItem(R.drawable.actionb_reply, getString(R.string.reply)));
				actionSheetTitles.add(new SYMActionSheetItem(R.drawable.actionb_replyall, getString(R.string.reply_all)));
				actionSheetTitles.add(new SYMActionSheetItem(R.drawable.actionb_forward, getString(R.string.forward)));

				mailsBtnLayout.setVisibility(View.GONE);
				calenderBtnLayout.setVisibility(View.VISIBLE);


			}else if (mCurrentMessage !=null && MailMessage.IsMeetingCancel(mCurrentMessage.MessageType)) {

				calenderBtnLayout.setVisibility(View.GONE);
				mailsBtnLayout.setVisibility(View.GONE);

			}else {
				mailsBtnLayout.setVisibility(View.VISIBLE);
				calenderBtnLayout.setVisibility(View.GONE);

			}


			if(mCurrentMessage != null){

				SYMActionSheetItem markItem = new SYMActionSheetItem(R.drawable.actionb_mark, mCurrentMessage.IsSeen ? getString(R.string.Unmark) : getString(R.string.Mark));
				actionSheetTitles.add(markItem);

			}

			SYMActionSheetItem moveItem = new SYMActionSheetItem(R.drawable.actionb_move, getString(R.string.Move));
			actionSheetTitles.add(moveItem);

			boolean attachAllowed = ((BaseActivity)getActivity()).mAccountParams.canDownloadAttachments(null);
			boolean ttdAttachments = attachmentsPendingDownload();
			// Download all is offered only when the account allows attachment downloads and at
			// least one attachment is still pending.
			if (attachAllowed && ttdAttachments) {

				SYMActionSheetItem  downloadAllItem = new SYMActionSheetItem(R.drawable.actionb_download, getString(R.string.cmenu_attachment_download_all));
				actionSheetTitles.add(downloadAllItem);

			}

			SYMActionSheetItem item = new SYMActionSheetItem(R.drawable.actionb_quickreply, getString(R.string.quick_replies));
			actionSheetTitles.add(item);

			// Enable Flag and Category option only if the ServiceProvider supports it  

			BaseServiceProvider bsp = (BaseServiceProvider) BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
			if (bsp.supportsFlags()) {
				
				SYMActionSheetItem flagItem = new SYMActionSheetItem(R.drawable.actionb_flag, getString(R.string.Flag));
				actionSheetTitles.add(flagItem);

			}

			if (bsp.supportsCategories()) {

				SYMActionSheetItem categoryItem = new SYMActionSheetItem(R.drawable.actionb_category, getString(R.string.Category));
				actionSheetTitles.add(categoryItem);

			}


				SYMActionSheetItem refreshItem = new SYMActionSheetItem(R.drawable.action_refresh, getString(R.string.menu_email_refetch));
				actionSheetTitles.add(refreshItem);

				// Task and event creation copy the message body, so they are hidden when policy
				// disables copy and paste or IRM forbids extraction.
				boolean bDisabled = PolicyManager.polDisableCopyPaste() || (mCurrentMessage!=null && !mCurrentMessage.IRMCanExtract());
				
				if(!bDisabled) {

					SYMActionSheetItem taskItem = new SYMActionSheetItem(R.drawable.actionb_maketask, getString(R.string.make_task));
					actionSheetTitles.add(taskItem);

					SYMActionSheetItem eventItem  = new SYMActionSheetItem(R.drawable.actionb_makeevent, getString(R.string.make_event));
					actionSheetTitles.add(eventItem);

				}
			
			    SYMActionSheetItem printItem = new SYMActionSheetItem(R.drawable.actionb_print, getString(R.string.print));
				actionSheetTitles.add(printItem);

				this.isActionSheetAttached = true;
			// adding junk folder entry to action menu
			boolean bEnabledOnly = false;
			if (bsp != null){
				// If the account cannot move mail to any folder, only an enabled junk folder is
				// looked up. The junk item is added only when such a folder exists.
				if(!bsp.mAccountParams.isMoveToAnyFolder()){
					bEnabledOnly = true;
				} else {
					bEnabledOnly = false;
				}
			}

			junkFolder = Folder.getJunkFolder(BaseServiceProvider.getAppDatabase(), bEnabledOnly);
			if (junkFolder != null){

					SYMActionSheetItem junkItem = new SYMActionSheetItem(R.drawable.actionb_junk, getString(R.string.junk));
					actionSheetTitles.add(junkItem);

			}

			populateActionSheetData(actionSheetTitles);
	}
	}

	@Override
	public void onActionItemClick(SYMActionSheetItem item) {

		switch (item.getTag()) {

					case R.drawable.action_refresh:
						// Resetting the last downloaded id forces the full message body to be
						// fetched again.
						lLastDownloadedMessage = -1;
						startFetchRest(mCurrentMessage, true);
						break;
					case R.drawable.actionb_reply:
						replyMessage();
						break;
					case R.drawable.actionb_replyall:
						replyAllMessage();
						break;
					case R.drawable.actionb_forward:
						forwardMessage();
						break;
					case R.drawable.actionb_mark: {
						// Action items use their drawable id as the tag. Mark toggles the state
						// and shows a toast only when marking the message read.
						if (mCurrentMessage.IsSeen){
							markUnread ();
						}else {
							markAsRead (true);
						}

						// The list is refreshed after marking so it shows the new read state.
						getActivity().sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW));
						break;
					}
					case R.drawable.actionb_download:{
						downloadAllAttachments();
						break;
					}
					case R.drawable.actionb_makeevent:
						SYMEmailViewActivity.makeEvent(getActivity(), mCurrentMessage.Subject,
								mCurrentMessage.Body, mCurrentMessage.CatIDs);
						break;
					case R.drawable.actionb_maketask:
						SYMEmailViewActivity.makeTask(getActivity(), mCurrentMessage.Subject,
								mCurrentMessage.Body, mCurrentMessage.CatIDs);
						break;
					case R.drawable.actionb_junk:
						junkMessage();
						break;
					case R.drawable.actionb_category:
						categoryDialog ();
				         break;	
					case R.drawable.actionb_quickreply:
						quickReplyDialog();
						break;	
					case R.drawable.actionb_flag:
						flagDialog ();
				         break;
					case R.drawable.actionb_print:
							printMessage ();
							break;
				    case R.drawable.actionb_move:
				    	moveMessage  ();
						break;



				}
			Log.d("Action item clicked", "Tag = " + item.getTag());
				hideActionSheet();
	}

public void markDialog() {
	ArrayList<SYMSubMenu> mMarkDialogItemList = new ArrayList<SYMSubMenu>();
	mMarkDialogItemList.add(new SYMSubMenu((byte) 0, getResources().getString(R.string.Read)));
	mMarkDialogItemList.add(new SYMSubMenu((byte) 1, getResources().getString(R.string.unread)));

	// Stays -1, meaning no preselection, when there is no current message. Tag 0 means read and
	// tag 1 means unread.
	byte selectedValue = -1;

	if(mCurrentMessage != null){

		if (mCurrentMessage.IsSeen){

			selectedValue = 0;

		}else {

			selectedValue = 1;
		}
	}

	final SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
		@Override
		public void onItemSelected(SYMSubMenu obj) {

			if (obj.getTAG() == 0) {
				// The read state changed from this dialog is not confirmed with a toast.
				markAsRead(false);
			} else
			{
				markUnread();
			}
		}
	};

	SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
	dialog.setData(getString(R.string.Mark), mMarkDialogItemList, selectedValue, onItemSelectedListener);
	dialog.show(getActivity().getFragmentManager(), "mark_dialog");
}	

	
	void markAsRead (boolean bToast) {
	 try {
		    String qry="", error="";
			// Does nothing if there is no current message or it is already seen; the toast is
			// shown only when this branch is taken.
			if (mCurrentMessage!=null && !mCurrentMessage.IsSeen) {
				final long iitem= mCurrentMessage._id;
				MailMessage msg = null;
				boolean bMarked = false;
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),false);
				try{
					msg = MailMessage.getMessageForIDCompact(db, iitem);
					if (msg!=null && !msg.IsSeen){
						// The server-side read operation is queued only when the run mode is not 3
						// and bNoServerRead is off. Otherwise only the local row changes, bMarked
						// stays false, and widgets, the refresh broadcast and the refresh thread
						// are skipped.
						if (LicenseHelpers.getRunMode()!=3 && !bNoServerRead){
							MailMessage.queueOperation(db, iitem, 6, false, false, null);
							bMarked=true;
						}
					}
					error="";
					// This local update runs even when the message was already seen or no server
					// operation was queued. If msg came back null, the call throws here and the
					// inner catch swallows it, so mCurrentMessage.IsSeen is left unchanged.
					qry = String.format("Update %s set %s=1 where %s=%d",msg.getTableName(),"IsSeen","_id",iitem);
					if (!msg.doQuery(db,qry,error))Log.e("WND-DBG",error);
					mCurrentMessage.IsSeen = true;
					if (SYMEmailListFragment.mCurrentFilter == 1 || SYMEmailListFragment.mCurrentFilter == 7) {
						// When the list is filtered by current filter 1 or 7, the message is
						// dropped from the selection list once it is marked read, so the list
						// stays in step with that filter.
						removeEmailIDfromSelectionList(mCurrentMessage._id);
					}
				}
				catch (Exception merr){} finally{

					// The finally block runs whether or not the update succeeded. The toast is
					// shown whenever bToast is set, even if an exception was swallowed above.
					if (bMarked){
						MailWidgetProvider.forceUpdate(MainApp.Instance);
						MultiWidgetProvider.forceUpdate(MainApp.Instance);
						getActivity().sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW));
						invokeRefreshThread(true);
					}
					if(bToast) {
						showConfirmationMessage (getString(R.string.email_marked_successfully));
					}
				}
			}
		}catch(Exception err){

			Log.e("WND-DBG", "Exception deleting message:"+err.getMessage());
		}
	}




}
