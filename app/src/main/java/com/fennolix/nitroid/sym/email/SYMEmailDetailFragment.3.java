package com.fennolix.nitroid.sym.email;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennolix.activesync.ASResponseSync;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.DlgSpeakMessage;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditSecureConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener , Jerker.JerkHandler, URLClickHandler {
	
	protected static String mEncryptedMessageID = null;
	Jerker mJerker = null;
	boolean bIsSearchMode=false;
	protected static boolean mbShowParties = false;
	MailMessage mCurrentMessage = null;
	protected boolean bImageDownloadStarted = false;
	protected CustomWebView mCustomWebView = null;
	private View emailDetailViewLayoutParent = null;
	private SYMViewAttachments mAttachmentsLayout;
	private SYMCustomLinearLayout mToFieldLayout = null;
	private SYMCustomLinearLayout mCCFieldLayout = null;
	private SYMCustomLinearLayout mBCCFieldLayout = null;
	private boolean launchedWhenConvSettingOrFilterOn = false;
	private boolean loadedFromOutside;
	SYMEditSecureConfirmationDialog mSmimePinDialog;

	private ImageView mExpandeCollapseAttendeesIV;
	private RelativeLayout mToLayout;
	private RelativeLayout mCCLayout;
	private RelativeLayout mBCCLayout;
	private SYMCertValidation mCertValidationController;
	boolean bShowingAllFolders;

	/**
	 * Toggles the recipient block. The icon's tag is set to the opposite of the current state, so
	 * it shows what the next tap will do. mbShowParties is static, so the expanded or collapsed
	 * choice carries over to every instance of this fragment.
	 */
	private void updateAttendeesView() {
		if (mbShowParties) {
			mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
			mExpandeCollapseAttendeesIV.setTag(!mbShowParties);
			emailDetailViewLayoutParent.findViewById(R.id.toccLayout).setVisibility(View.GONE);
			enableSignatureValidateView(false);
		} else {
			mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableCollapseBtn, R.drawable.icon_collapse));
			mExpandeCollapseAttendeesIV.setTag(mbShowParties);
			emailDetailViewLayoutParent.findViewById(R.id.toccLayout).setVisibility(View.VISIBLE);
			if (mCurrentMessage != null) {
				// tos, ccs and bccs are parsed once and cached; null means "not parsed yet". An
				// empty list stays cached and keeps its row hidden.
				if (tos == null) {
					String tostr = mCurrentMessage.StrTo;
					if (!mCurrentMessage.IsSentItem) {
					}
					tos = Addressee.ParseAddresses(tostr);
				}
				mToLayout.setVisibility((tos != null && tos.size() > 0) ? View.VISIBLE : View.GONE);

				if (ccs == null) {
					ccs = Addressee.ParseAddresses(mCurrentMessage.StrCC);
				}
				mCCLayout.setVisibility((ccs != null && ccs.size() > 0) ? View.VISIBLE : View.GONE);

				if (bccs == null) {
					bccs = Addressee.ParseAddresses(mCurrentMessage.StrBCC);
				}
				mBCCLayout.setVisibility((bccs != null && bccs.size() > 0) ? View.VISIBLE : View.GONE);
				// The signature-validation view is shown only when a certificate controller exists
				// and the recipients are expanded.
				enableSignatureValidateView(mCertValidationController == null ? false : true);
			}
		}
	}
	/**
	 * Records a delete as a new Event row (Operation 3, Direction 2, Status 2, _id -1 so it saves
	 * as a new row), queues a sync request, then removes the local rows.
	 */
	public static void deleteEvent(Event mEvent) {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		try {
			try {
				Event evt = new Event();
				evt.Operation = 3;
				evt._id = -1;
				// Copy the server ID and change key before EventID is overwritten on the next
				// lines; this order must be kept.
				evt.OriginalEventID = mEvent.EventID;
				evt.FolderID = mEvent.FolderID;
				evt.OriginalEventChangeKey= mEvent.EventChangeKey;
				mEvent.EventID = UUID.randomUUID().toString().replace("-","");
				evt.Direction = 2;
				evt.Status = 2;
				evt.Subject = mEvent.Subject;
				evt.StartDateTime = mEvent.StartDateTime;
				evt.EndDateTime = mEvent.EndDateTime;
				evt.Attendees = mEvent.Attendees;
				evt.Optionals = mEvent.Optionals;
				evt.Resources = mEvent.Resources;
				evt.IsOrganizer = mEvent.IsOrganizer;
				// For an occurrence of a recurring event, the recurrence parent's ID replaces the
				// event's own ID as the target.
				if (mEvent.RecurrenceParent!=null) {
					evt.OriginalEventID = mEvent.RecurrenceParent;
				}
				MailMessage msg = ASResponseSync.enqueueRequest(mEvent, true, 0, null, db);
				if (msg != null) {
					msg.save(db, null);
				}
				String error = "";
				evt.save(db, error);
				mEvent.deleteWhere(db, "_id="+mEvent._id, error);
				mEvent.deleteWhere(db, "EventID='"+mEvent.EventID+"'", error);
				mEvent.deleteWhere(db, "RecurrenceParent='"+mEvent.EventID+"'", error);
			}
			catch(Exception e) {
				Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
			}
		}
		finally {
		}
		// Runs whether or not the block above threw, so a refresh is always requested.
		StartupReceiver.startRefreshing(MainApp.Instance,null,true, false, false);
	}

private void createHTMLView() {

		LinearLayout llay = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.llay_BodyParent);
		mCustomWebView = new CustomWebView(getActivity(), this);

		mCustomWebView.setWebViewClient(CustomWebView.GetWebViewClient(getActivity(), this));

		try {
			// getMethod throws NoSuchMethodException rather than returning null when the method is
			// absent. That exception is the real availability test, and the catch leaves hardware
			// rendering in place.
			final Method method = CustomWebView.class.getMethod("setLayerType", int.class, Paint.class);
			if (method != null) { // use software rendering where setLayerType is available
				mCustomWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (NoSuchMethodException e) {
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mCustomWebView.setLayoutParams(params);
		// The initial zoom scales the WebView by the system font scale. For example, fontScale 1.3
		// and getScale 1.0 give setInitialScale(130).
		float actScale = getResources().getConfiguration().fontScale;
		float scale = mCustomWebView.getScale();
		mCustomWebView.setInitialScale((int) (100f * actScale * scale));
		llay.addView(mCustomWebView, 0);
		// Loads an empty page so the view has a document before any message body arrives.
		mCustomWebView.loadDataWithBaseURL("http://", "<html/>", "text/html", "utf-8", null);
	}

	/**
	 * Always drops any previous listener first, so a second call cannot leave two registrations. A
	 * new one is created only when the account enables tilt-to-scroll.
	 */
	private void initJerker() {
		if (mJerker != null) {
			mJerker.unRegister();
		}
		mJerker = null;
		if (((BaseActivity)getActivity()).mAccountParams != null && ((BaseActivity)getActivity()).mAccountParams.tiltToScroll()) {
			mJerker = new Jerker();
			mJerker.register(this);
		}
	}
	private void closeJerker() {
		if (mJerker != null) {
			mJerker.unRegister();
		}
		mJerker = null;
	}

	/**
	 * Hides the header once the page scrolls past one third of the display height and shows it
	 * again above that point. On a 1920-pixel display the threshold is 640. Any exception leaves
	 * the header as it is.
	 */
	public void onWebViewScrolled(CustomWebView view, int currY, int oldY, int currHeight) {
		int visibility = view.getVisibility();
		try {

			if (visibility == View.VISIBLE) {
				final View title = emailDetailViewLayoutParent.findViewById(R.id.layHeader);
				WindowManager w = (WindowManager) getActivity().getSystemService(BaseActivity.WINDOW_SERVICE);
				Display d = w.getDefaultDisplay();
				int height = d.getHeight();
				if (currY > height / 3) {
					if (title.getVisibility() == View.VISIBLE) {
						// setFillAfter keeps the header in its slid-away position until
						// onAnimationEnd marks it GONE. The visibility check above stops the slide
						// from restarting on every scroll event.
						TranslateAnimation a = new TranslateAnimation(0, 0, title.getScrollY(), -title.getHeight());
						a.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								title.setVisibility(View.GONE);
							}
						});
						a.setDuration(300);
						a.setFillAfter(true);
						title.startAnimation(a);
					}
				} else {
					if (title.getVisibility() != View.VISIBLE) {
						// The header must be made VISIBLE before the slide-in starts, or the
						// animation would not be drawn.
						title.setVisibility(View.VISIBLE);
						TranslateAnimation a = new TranslateAnimation(0, 0, title.getScrollY() - title.getHeight(), title.getScrollY());
						a.setDuration(300);
						a.setFillAfter(true);
						title.startAnimation(a);
					}
				}
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Same hide and show rule as onWebViewScrolled, but it uses the touched view's own scroll
	 * offset.
	 */
	public void onWebViewTouched(View view) {
		int visibility = view.getVisibility();
		try {
			if (visibility == View.VISIBLE) {
				final View title = emailDetailViewLayoutParent.findViewById(R.id.layHeader);
				WindowManager w = (WindowManager) getActivity().getSystemService( BaseActivity.WINDOW_SERVICE );
				Display d = w.getDefaultDisplay();
				int height = d.getHeight();
				int scrollY = view.getScrollY();
				if (scrollY > height / 3) {
					if (title.getVisibility() == View.VISIBLE) {
						TranslateAnimation a = new TranslateAnimation(0, 0, title.getScrollY(), -title.getHeight());
						a.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								title.setVisibility(View.GONE);
							}
						});
						a.setDuration(300);
						a.setFillAfter(true);
						title.startAnimation(a);
					}
				} else {
					if (title.getVisibility() != View.VISIBLE) {
						title.setVisibility(View.VISIBLE);
						TranslateAnimation a = new TranslateAnimation(0, 0, title.getScrollY() - title.getHeight(), title.getScrollY());
						a.setDuration(300);
						a.setFillAfter(true);
						title.startAnimation(a);
					}
				}
			}
		}
		catch(Exception e) {
		}

	}
	View.OnTouchListener TextViewTouch;
	private void setListeners() {
		TextView tv = ((TextView)emailDetailViewLayoutParent.findViewById(R.id.EmailBody));
		tv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ScrollView sv1 = (ScrollView) emailDetailViewLayoutParent.findViewById(R.id.textScroller);
		sv1.setOnTouchListener(TextViewTouch);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

    @Override
	public void onResume() {
		super.onResume();
    	cleanupActionSheet();
		((SYMBaseHostActivity)getActivity()).lockMainNavBarOnScreens();
		// measure(0, 0) passes UNSPECIFIED specs, so each recipient layout takes its natural size
		// before it is filled.
		mToFieldLayout.measure(0, 0);
		mCCFieldLayout.measure(0, 0);
		mBCCFieldLayout.measure(0, 0);
		initJerker();
		final Bundle bundle = getArguments();
		if (bundle != null) {
			launchedWhenConvSettingOrFilterOn = bundle.getBoolean("windroid.extra.FROM_CONV_VIEW");
		}
		// onPause destroys the WebView and sets it to null, so it is rebuilt here on every resume.
		if (mCustomWebView == null) {
			createHTMLView();
			setListeners();
		}

        // A PIN dialog left over from before the pause is dropped, so a fresh prompt can be raised
        // if needed.
        if(mSmimePinDialog != null)
        {
            mSmimePinDialog.dismiss();
            mSmimePinDialog  = null;
        }
		updateMessageSafe(new StringBuilder());

		if (mAttachmentsLayout != null) {

			// Attachment setup runs only when the container was already visible. The early returns
			// below also skip making mainDetailView visible.
			if (mAttachmentsLayout.getVisibility() == View.GONE) {
				mAttachmentsLayout = null;
			} else{
				mAttachmentsLayout = (SYMViewAttachments)emailDetailViewLayoutParent.findViewById(R.id.attachmentsContainer);
				if (mAttachmentsLayout == null) {
					return;
				}
				mAttachmentsLayout.setPreviewImage(((BaseActivity)getActivity()).mAccountParams.previewImageAttachments());
				mAttachmentsLayout.setLayoutInflator((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				mAttachmentsLayout.setVisibility(View.VISIBLE);
				mAttachmentsLayout.setmAccountParams(((BaseActivity)getActivity()).mAccountParams);
				mAttachmentsLayout.setmParentFragment(this);

				if (mCurrentMessage == null) {
					return;
				}
				long iitem = mCurrentMessage._id;
				// An _id of -1 means the message has no stored row, so no attachments are looked
				// up.
				if (iitem == -1) {
					return;
				}
				mAttachmentsLayout.showAttachmentsForEmailItem(iitem);
			}
		}

    	emailDetailViewLayoutParent.findViewById(R.id.mainDetailView).setVisibility(View.VISIBLE);
	}

	/**
	 * Volume up moves to the next message, volume down to the previous one, and the camera key
	 * toggles read state. These keys are used only while a message is loaded; all other keys go to
	 * the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg){
			if(mCurrentMessage != null) {
				switch(keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						this.nextMessage();
						return true;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						this.prevMessage();
						return true;
					case KeyEvent.KEYCODE_CAMERA:
						if (mCurrentMessage.IsSeen)
						{
							this.markUnread();
						} else {
							this.markAsRead(true);
						}
						return true;
				}
			}
			return getActivity().onKeyDown(keyCode, msg);
	}
	private void refresh() {		
		try {	
			refreshSafe();
		}
		catch (Throwable t) {
		}

	}
	ArrayList<Addressee> tos;
	ArrayList<Addressee> ccs;
	ArrayList<Addressee> bccs;
	
	private void refreshSafe() {
		final Intent intent = getActivity().getIntent();
		if (getArguments() != null) {
			emailDetailViewLayoutParent.setVisibility(View.VISIBLE);
			// The item ID comes from the arguments first, then from the last path segment of the
			// intent data. If neither is usable it stays -1 and the lookup falls back to the
			// OBJECT_ID extra.
			long iitem = getArguments().getLong("windroid.extra.ITEM_ID", -1);
			bShowingAllFolders= getArguments().getString("windroid.extra.FOLDER_ID") != null;
			loadedFromOutside = getArguments().getBoolean("windroid.extra.PARAM_EXTRA_FROM_HOME_OR_OUTSIDE", false);
			if(loadedFromOutside){
				((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
				((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			if (iitem == -1)
			{
				try {
					iitem = Long.parseLong(intent.getData().getLastPathSegment());
				}
				catch(Exception e) {		
				}
			}
			String objectID = intent.getStringExtra("windroid.extra.OBJECT_ID");
			bIsSearchMode = intent.getBooleanExtra("windroid.extra.IS_SEARCH_MODE",false);

			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
			MailMessage msg = null;
			try {			
				if (iitem != -1)
				{
					msg = MailMessage.getMessageForID(db, iitem);			
				}
				else
				{
					if (!StoopidHelpers.isNullOrEmpty(objectID)) {
						msg = MailMessage.getMessageForMessageID(db, objectID);
					}
				}
			}
			catch(Exception e) {		
			}
			finally {
			}
			mCurrentMessage = msg;
			// With no message found, the toolbars and the body are made INVISIBLE, not GONE, so
			// the layout keeps its size.
			if (msg == null)
			{
				emailDetailViewLayoutParent.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);	 
				emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setVisibility(View.INVISIBLE);
				emailDetailViewLayoutParent.findViewById(R.id.mainDetailView).setVisibility(View.INVISIBLE);
			}
			else {
				showHideActionButtonsOnMsgType(msg);
				updateMessage(msg);
				if (((BaseActivity)getActivity()).mAccountParams.isToggleToolbar()) {
					registerSensor();
				}
				if (intent.getBooleanExtra("windroid.extra.START_SPEECH", false))
				{
					if (DlgSpeakMessage.isSpeaking()) {
						DlgSpeakMessage.stopSpeaking();
						// The extra is removed only when speech is stopped, so a later refresh
						// does not stop it again.
						intent.removeExtra("windroid.extra.START_SPEECH");
					}else {
						showDialog(10);
					}
				}
				populateActionSheetItems();
			}
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		closeJerker();
		try {

			// Teardown order is detach, clear and then destroy. Failures are ignored, and the
			// field is always set to null afterwards.
			LinearLayout llay = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.llay_BodyParent);
			llay.removeView(mCustomWebView);
			mCustomWebView.clearView();
			mCustomWebView.clearCache(true);
			mCustomWebView.clearHistory();
			mCustomWebView.destroy();

		}
		catch(Exception e) {
		}
		mCustomWebView = null;

		unregisterSensor();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeJerker();
		onEmailChanged();
	}

	private void onEmailChanged() {
		// && binds tighter than ||. The reset happens when no encrypted message is tracked, or
		// when a timeout is configured and the PIN has expired.
		if (mEncryptedMessageID == null || RuntimeSettings.hasSMIMETimeout() && SMIMEUtils.hasSMIMEPINExpired()) {
			resetEncryptedMessage();
		}
	}
	public void showAnotherMessage(MailMessage msg) {
		try {
			// Re-rendering happens only for a different MessageID. A null msg throws, and the
			// exception is caught and logged.
			if (mCurrentMessage == null || !mCurrentMessage.MessageID.equals(msg.MessageID)) {
				onEmailChanged();
				bImageDownloadStarted = false;
				updateMessageSafe(msg);
			}
		}
		catch(Throwable t) {
			CallLogger.Log("Exception averted : " + t.getMessage());
		}
	}
	
	void updateMessage(MailMessage msg) {
		try {		
			updateMessageSafe(msg);
		}
		catch(Throwable t) {
			CallLogger.Log("Exception averted : " + t.getMessage());
		}
	}	
}
