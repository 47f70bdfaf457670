/*
 * Displays one mail message and lets the user act on it. refreshSafe loads the message by row id
 * from the arguments, by the last path segment of the intent data, or by message id.
 * updateMessageSafe then fills the header, flag icons, address rows, calendar block, signature
 * panel and body, sending HTML to a CustomWebView and other text to a TextView. Navigation,
 * marking, flagging, moving and deleting either write to the database or queue a server operation,
 * then render again or leave the view. S/MIME parts are decrypted on a background task, and the
 * result is kept in static fields shared by every instance until resetEncryptedMessage clears
 * them.
 */
package com.fennolix.nitroid.sym.email;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditSecureConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMOnSwipeTouchListner;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMInteractiveScrollView;
import com.fennolix.servicemanager.BaseServiceProvider;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import com.fennolix.activesync.ASResponseSync;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.nitroid.DlgSpeakMessage;
import com.fennolix.nitroid.MainApp;
import java.lang.reflect.Method;
import java.util.UUID;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.webkit.WebSettings;
import com.fennolix.attachments.AttachmentManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.PINEntry;
import com.fennolix.nitroid.helpers.EmailCache;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BoolWrapper;
import java.io.File;
import com.fennolix.activesync.core.MIMEReader;
import com.fennolix.nitroid.calendar.CalendarView;
import java.security.cert.X509Certificate;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.PrinterHelpers;
import android.app.Dialog;
import android.hardware.SensorManager;
import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.nitroid.DlgAddressees;
import com.fennolix.nitroid.DlgChooseFolder;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.DlgMeetingResponse;
import java.util.List;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAudioDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import android.content.res.Configuration;
import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.data.appobjects.QuickResponse;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMQuickReplyDialog;
import com.fennolix.nitroid.widgets.CountWidgetProvider;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides showing the message, the fragment is the gesture listener, tilt handler and URL click
 * handler for its own web view. The gesture callbacks further down all return false or do nothing,
 * so dispatchTouchEvent feeds them events without any gesture ever consuming one.
 */
public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {

	/**
	 * Same value as the literal 3000 ms gap that showToastAfterTimeout uses between toasts.
	 */
	private static final long SHORT_TOAST_DURATION = 3000;
	/**
	 * Tilt-scroll helper. initJerker creates it only when the account enables tilt-to-scroll, and
	 * both onPause and onDestroy unregister it and set it back to null.
	 */
	Jerker mJerker=null;

	/**
	 * Read from the activity intent in refreshSafe and passed to getNextMessage and
	 * getPrevMessage, so previous/next navigation stays inside the search results when the viewer
	 * was opened from a search.
	 */
	boolean bIsSearchMode=false;
	protected boolean bRemovedRights=false;
	// PIN for S/MIME
	protected boolean bPopupPIN = false;
	/**
	 * -1 means no message has been downloaded yet.
	 */
	//ID of the Last Message for whose body we downloaded download more
	protected long lLastDownloadedMessage=-1;

	/**
	 * Built in onCreateView with this fragment as the listener. dispatchTouchEvent hands it every
	 * event after the activity has seen the event.
	 */
	GestureDetector mGestureDetector = null;
	/**
	 * Flag to disable Server Delete
	 */
	static boolean bNoServerDelete=false;
	/**
	 * Flag to disable Server Read
	 */
	static boolean bNoServerRead=false;
	/**
	 * These static flags are overwritten from the account parameters on every render in
	 * updateMessageSafe. All instances therefore see the values of whichever message was rendered
	 * last.
	 */
	static boolean bShowBar = true;
	/**
	 * Gates the automatic download of inline images that the HTML body references through cid:
	 * links. When false, the references are still rewritten to local file paths, but no download
	 * starts.
	 */
	static boolean bDownloadImages = false;
	/**
	 * Flag To open next message in list on delete
	 */
	static boolean bNextOnDelete = false;
	/**
	 * Flag To open prev. message in list on delete
	 */
	static boolean bPrevOnDelete = false;
	/**
	 * Passed unchanged to the folder chooser built in onCreateDialog case 4.
	 */
	static boolean bAlwaysExpandFolders = false;
	/**
	 * Copied from the account on each render. Its negation is passed to DlgChooseFolder, so the
	 * chooser is restricted when moving to any folder is not allowed.
	 */
	boolean bMoveToAny=false;

	/**
	 * Current Mail Message
	 */
	MailMessage mCurrentMessage=null;

	/**
	 * Holds -1 until the plain-text TextView is first shown, then keeps that view's own text size.
	 * Each zoom setting is applied to this base rather than to a size that was already scaled, so
	 * switching messages never compounds the zoom.
	 */
	float mOriginalTextSize = -1;

	/**
	 * These encrypted-message fields and the session PIN flag are static, so their state is shared
	 * by all instances and outlives any single fragment.
	 */
	//decrypted message body type
	protected static String mEncryptedMessageBodyType = null;
	//decrypted message body
	protected static String mEncryptedMessageBody = null;
	//decrypted message id
	protected static String mEncryptedMessageID = null;
	/**
	 * The message whose decrypted body is cached. When that message is encrypted,
	 * resetEncryptedMessage deletes its non-S/MIME attachments before dropping this reference.
	 */
	protected static MailMessage mEncryptedMessageObject = null;
	/**
	 * Set by validatePIN when the entered PIN is accepted and cleared when it is rejected.
	 */
	protected static boolean bPINOKForThisSession = false;
	public boolean isFirstTimeLoad() {
		return firstTimeLoad;
	}


	public void setFirstTimeLoad(boolean firstTimeLoad) {
		this.firstTimeLoad = firstTimeLoad;
	}

	Hashtable<Integer,Folder> mFolderOffsetMap = null;

	/**
	 * Phone numbers collected from tel: links tapped in the body. The first number opens the
	 * dial-in panel, later taps append to it, and the dial button joins the whole list into one
	 * tel: URI. A swipe or a completed call drops the list.
	 */
	private ArrayList<String> SelectedPhoneNumberArr;
	/**
	 * True when the arguments carry a folder id. Navigation then passes false for the same-folder
	 * restriction. It also passes false when the fragment was opened from a conversation view or
	 * filter.
	 */
	boolean bShowingAllFolders;
	/**
	 * Set from the arguments in refreshSafe. In dual pane, onConfigurationChanged keeps the Up
	 * arrow only when this is true.
	 */
	private boolean loadedFromOutside;

	private RelativeLayout mCCLayout;
	private RelativeLayout mBCCLayout;
	private RelativeLayout mToLayout;
	/**
	 * Set back to -1 when the legacy speak dialog or the move dialog is cancelled.
	 */
	protected int tempiitem = -1;
	/**
	 * Stops a second batch download while one is running. It is set before
	 * AttachmentManager.StartDownLoad and cleared by the embedded-image completion runnable or
	 * when showAnotherMessage switches messages. The S/MIME download path sets it and does not
	 * clear it.
	 */
	protected boolean bImageDownloadStarted = false;
	/**
	 * Created when the fragment is built. Background paths such as startFetchRest and
	 * updateMessageSafe(StringBuilder) post their UI work through it.
	 */
	protected Handler uiThreadCallBack = new Handler();

	/**
	 * Created by createHTMLView and destroyed in onPause. Every render path checks for null and
	 * recreates the view before writing to it.
	 */
	protected CustomWebView mCustomWebView = null;

	/**
	 * Counts wrong certificate PINs. validatePIN closes the view when the count reaches 5. Nothing
	 * here resets it after a correct PIN.
	 */
	private int nSMIMEPINAttempts=0;
	private View emailDetailViewLayoutParent = null;
	/**
	 * Static expand state of the To/CC/BCC panel. It is loaded from the account's show-parties
	 * setting on each render, and the toggle writes it back to the account.
	 */
	static protected boolean mbShowParties = false;
	private SYMRobotoTextView mRemoveEvent = null;

	private ImageView mEncryptionFlag;
	private ImageView mIRMFlag;
	private ImageView mPriorityFlag;
	private ImageView mFlagFlag;
	private ImageView mRepliedFlag;
	private ImageView mForwardFlag;
	private ImageView mSignatureFlag;
	private ImageView mCalenderFlag;
	private GridView mAppliedCategoriesGridView = null;
	private ImageView mConflictIcon;

	private SYMRobotoTextView mTimeStampTV;
	private SYMRobotoTextView mSubjectTV;
	private SYMRobotoTextView mFromTV;

	private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;
	private LinearLayout mAppliedCategoriesLayout = null;
	private LinearLayout mCalendarViewLayout = null;

	private RelativeLayout mDialInView;
	private RelativeLayout mDialInButton;

	// to field
	private SYMCustomLinearLayout mToFieldLayout = null;
	// cc field 
	private SYMCustomLinearLayout mCCFieldLayout = null;

	/* BCC field */
	private SYMCustomLinearLayout mBCCFieldLayout = null;

	private ImageView mExpandeCollapseAttendeesIV;

	/**
	 * Same value as the 300 ms duration the header slide animations pass as literals.
	 */
	private final long SCROLLVIEW_ANIM_DURATION = 300;

	/**
	 * Read from the FROM_CONV_VIEW argument in onResume. When true, next/previous navigation
	 * passes false for the folder restriction and true for the conversation argument.
	 */
	private boolean launchedWhenConvSettingOrFilterOn = false;

	/**
	 * Kept so that onActivityResult can dismiss the picker once the folder search activity returns
	 * a chosen folder.
	 */
	private SYMMoveToFolderDialog moveToFolderDialog;

	// signature validation views
	private SYMCertValidation mCertValidationController;
	private TextView mBtnValidateSignature;
	private View mIRMViewSeparator;
	private RelativeLayout mValidateSignStatusIcon;
	private View mValidateSignatureMainView;
	private TextView mValidateSignatureStatus;
	private View mValidateSignatureViewSeparator;
		
	/**
	 * Set on the bottom bar and the header. Giving a view a click listener makes it clickable, so
	 * taps on these areas stop there instead of reaching the views beneath.
	 */
	private View.OnClickListener mDoNothingClickListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// do nothing	
		}
	};

	/**
	 * Accelerometer flag driven by the listener sl, with hysteresis. It is public and static, so
	 * it is shared across instances and readable from other classes.
	 */
	public static boolean flip = false;
	/**
	 * True when a cancellation refers to one occurrence that is stored as a child event. The
	 * remove-from-calendar button then deletes only that occurrence instead of the whole event.
	 */
	private boolean isChildEvent = false;

	private SYMViewAttachments mAttachmentsLayout;

	/**
	 * Looked up every time the action sheet is built. The junk item appears only when a folder is
	 * found, and junkMessage moves the message to it.
	 */
	private Folder junkFolder = null;

	/**
	 * Shared by the decline, accept and tentative buttons, which carry the byte tags 0, 1 and 2.
	 * The tag picks the dialog title and the response code handed to respondAppointment once the
	 * user confirms.
	 */
	private View.OnClickListener mMeetingRespondeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the Byte set in onCreateView. Unboxing it to a byte lets the switch
			// compare against plain literal cases.
			byte respondeType = (Byte)v.getTag();
			String title = null;
			int response = 0;
			// Tag 0 maps to code 10, tag 1 to code 9 and tag 2 to code 11. Any other tag leaves
			// the title null and the code 0.
			switch (respondeType) {
			case 0:
				title = getString(R.string.Meeting_Declined);
				response = 10;
				break;
			case 1:
				title = getString(R.string.Meeting_Accepted);
				response = 9;
				break;
			case 2:
				title = getString(R.string.Meeting_Tentative);
				response = 11;
				break;
			default:
				break;
			}
			// Copied into a final local so the anonymous listener below can capture the chosen
			// code.
			final int responseToSend = response;
			SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
				
				@Override
				public void onConfirmed(Object action) {
					// defaults: no optional message, response not sent to the server
					String optionalMessage = ""; boolean sendResponse = false;
					// The confirmation dialog returns an Object[] holding {Boolean sendResponse,
					// String message}. Any other result keeps the defaults, so the response is
					// recorded locally but not sent.
					if(action instanceof Object[])
					{
						Object[] response = (Object[])action;
						sendResponse = (Boolean) response[0];
						optionalMessage = (String) response[1];
					}
					// respondAppointment queues the operation, starts a sync and then closes the
					// viewer.
					respondAppointment(responseToSend, optionalMessage, sendResponse);
				}
				
				@Override
				public void onCancelled(Object action) {
					
				}
			};
			
			// ask for confirmation
			SYMEditConfirmationDialog dialog = new SYMEditConfirmationDialog();
			dialog.setData(title, getString(R.string.optional_message), true, actionListener);
			dialog.showCheckBox(true);
			// Shown through the activity's framework fragment manager, unlike the compose
			// fragments, which use the support manager.
			dialog.show(getActivity().getFragmentManager(), "meeting response");
		}
	};

	private boolean firstTimeLoad = false;
	
	int mLastHeight = -10000;

	/**
	 * Attached to the scroll view of the plain-text body. On finger-up it hides the header once
	 * the text has scrolled past a third of the display height and shows it again above that
	 * threshold.
	 */
	View.OnTouchListener TextViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        	// Looked up again on every touch rather than cached in a field.
        	ScrollView sv1 =(ScrollView)emailDetailViewLayoutParent.findViewById(R.id.textScroller);

        	// Only ACTION_UP is acted on. Returning false at the end lets the scroll view process
        	// every event, including this one, as usual.
        	if (event.getAction() == MotionEvent.ACTION_UP)
        	{
        		int visibility = sv1.getVisibility();
        		
        		try
        		{
        			if (visibility == View.VISIBLE)
        			{
        				View title =emailDetailViewLayoutParent. findViewById(R.id.layHeader);
            			
            			int scrollx = sv1.getScrollX();
            	        int scroll = sv1.getScrollY();

            	        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            	        // Display.getHeight is the full display height in pixels. For a 1920 px
            	        // display the header hides once scrollY exceeds 640.
            	        int height = display.getHeight();
            	        
            	        if (scroll > height / 3)
            	        	title.setVisibility(View.GONE);
            	        else
            	        	title.setVisibility(View.VISIBLE);

            	        // Re-applies the scroll position that was read before the header's
            	        // visibility changed.
            	        sv1.scrollTo(scrollx, scroll);
        			}
        		}
        		catch(Exception e)
        		{
        			;//nothing
        		} 
        	}
        	return false;
        }
	};
	
	/**
	 * Calendar event matched to the message's MeetingID by updateCalendarView. The
	 * remove-from-calendar button deletes it.
	 */
	private Event mEvent = null;
	
	/**
	 * Parsed To, CC and BCC lists. Each is parsed lazily and only while null. clearAddressessField
	 * nulls all three on navigation, so the next message is parsed fresh.
	 */
	ArrayList<Addressee> tos = null;
	ArrayList<Addressee> ccs = null;
	ArrayList<Addressee> bccs = null;
	/**
	 * Time of the last navigation toast. showToastAfterTimeout reads it to rate-limit toasts.
	 */
	protected Date mLastToast = null;

	/**
	 * Guards populateActionSheetItems so the items are built once per display. cleanupActionSheet
	 * clears it on resume, on navigation and when the backing view hides.
	 */
	private boolean isActionSheetAttached = false;
	/**
	 * The PIN prompt currently open, if any. onResume and showDialog(6) dismiss it before anything
	 * else replaces it, so two prompts never stack.
	 */
	SYMEditSecureConfirmationDialog mSmimePinDialog = null;

	public SYMEmailDetailFragment() 
	{
	}

	
	/**
	 * Passes true to the helper only when a message is shown and its rights forbid extraction.
	 */
	protected void endScreenCapture() 
	{
		StoopidHelpers.endScreencapListener(this.mCurrentMessage!= null && !this.mCurrentMessage.IRMCanExtract());
	}
	
	// toggles the flip state from the sensor's x axis value
	SensorEventListener sl = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			try
			{
				// Hysteresis: flip turns on when |x| exceeds 4 and turns off only when |x| falls
				// below 0.2, so readings in between keep the current state. For x = 2.5 nothing
				// changes, x = -4.5 sets it, and x = 0.1 clears it.
				if (flip==true)
				{
					if (Math.abs(event.values[0]) < 0.2)
						flip=false;
				}
				else
				{
					if (Math.abs(event.values[0])>4)
						flip=true;
				}
			}
			catch(Exception ex)
			{
		}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};

    /**
     * Builds the viewer once per view creation. It inflates the layout, installs the toolbar,
     * caches the header and signature views, wires every listener and creates the web view. The
     * message content is filled later, when onResume posts a refresh.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        emailDetailViewLayoutParent = inflater.inflate(R.layout.viewmessage, container, false);

        mToolbar = (Toolbar) emailDetailViewLayoutParent.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // The Up arrow is enabled only in single pane. In dual pane the list stays beside the
        // detail, so the arrow is set but disabled.
        if (!((SYMEmailViewActivity) getActivity()).isDualPane) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }


        // These drawable ids double as the view tags of the toolbar buttons. onHeaderButtonsClick
        // switches on them, and showHideActionButtonsOnMsgType finds the buttons with
        // findViewWithTag.
        ArrayList<Integer> buttonIds = new ArrayList<Integer>();
        buttonIds.add(R.drawable.appb_delete);
        buttonIds.add(R.drawable.appb_speak);
        buttonIds.add(R.drawable.icon_action);
        buttonIds.add(R.drawable.appb_edit);
        setupToolBarActions(buttonIds);
        // Edit starts hidden. showHideActionButtonsOnMsgType reveals it only when the message is a
        // draft.
        emailDetailViewLayoutParent.findViewWithTag(R.drawable.appb_edit).setVisibility(View.GONE);

        //<editor-fold desc="Signature Validation controls">

        mValidateSignatureViewSeparator = emailDetailViewLayoutParent.findViewById(R.id.signatureDevider);
        mValidateSignatureMainView = emailDetailViewLayoutParent.findViewById(R.id.signatureValidationView);
        mValidateSignatureStatus = (TextView) mValidateSignatureMainView.findViewById(R.id.validationStatusTV);
        mValidateSignStatusIcon = (RelativeLayout) mValidateSignatureMainView.findViewById(R.id.signatureIconLayout);
        mBtnValidateSignature = (TextView) mValidateSignatureMainView.findViewById(R.id.btnValidate);

        //</editor-fold>
        //<editor-fold desc="Dial In / Phone Selection Controls">

        mDialInView = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.dialInMainView);
        ListView lstView = (ListView) emailDetailViewLayoutParent.findViewById(R.id.lstDialInNumbers);
        // A swipe in either direction on the dial-in list, or on the panel itself, hides the panel
        // and drops the collected numbers.
        lstView.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity()) {
            @Override
            public void onSwipeRight() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }

            @Override
            public void onSwipeLeft() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }
        });

        mDialInView.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity()) {
            @Override
            public void onSwipeRight() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }

            @Override
            public void onSwipeLeft() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }
        });
        mDialInButton = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.btnDialInCall);
        mDialInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Numbers are joined for sequential dialing. The first is followed by ",;", middle
                // ones by "#;" and the last by "#". For ["5551234", "998877", "42"] the result is
                // "5551234,;998877#;42#". A single number gives just "5551234,;".
                if (SelectedPhoneNumberArr != null && SelectedPhoneNumberArr.size() > 0) {
                    String numberToDial = "";
                    int ctr = 0;
                    for (String s : SelectedPhoneNumberArr) {
                        if (ctr == 0) {
                            numberToDial = (s) + ",;";
                        } else if (ctr == SelectedPhoneNumberArr.size() - 1) {
                            numberToDial = numberToDial + (s) + "#";
                        } else {
                            numberToDial = numberToDial + (s) + "#;";
                        }
                        ctr++;
                    }
                    String sURL = "tel:" + (numberToDial);
                    // Each # is escaped to %23 so that Uri.parse keeps it in the number instead of
                    // treating it as a fragment marker. Encoded commas are turned back into commas
                    // and encoded spaces are removed.
                    sURL = sURL.replace("#", "%23");
                    sURL = sURL.replace("%2C", ",");
                    sURL = sURL.replace("%20", ""); // Replace spaces if they are there
                    CallLogger.Log("Dialing URL : " + sURL);
                    // ACTION_CALL places the call directly rather than opening the dialer first.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(sURL));

                    startActivity(i);

                    // After dialing, the panel is hidden and the list is cleared and redrawn empty
                    // before the field is nulled. The next tel: link therefore starts a fresh
                    // list.
                    showHideDialInView(true);
                    SelectedPhoneNumberArr.clear();
                    updateSelectedPhone();
                    SelectedPhoneNumberArr = null;
                }
            }
        });
        //</editor-fold>
        mBtnValidateSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation needs a controller, and one exists only for signed messages. The
                // status reads validating until the controller's listener reports a result.
                if (mCertValidationController != null) {
                    mCertValidationController.startCertificateValidation();
                    updateSignatureValidationStatus((byte) 1);
                }
            }
        });

        mSubjectTV = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.subjectTV);
        mFromTV = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.fromTV);
        // Long press on the sender opens the matching contact, or a new-contact editor prefilled
        // with the address when no contact matches. The tag is the Addressee set in
        // updateMessageSafe; it is null when no display name was parsed, and then nothing happens.
        mFromTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Addressee addr = (Addressee) v.getTag();
                if (addr != null) {
                    Contact cnt = Contact.getContactForEmail(BaseServiceProvider.getAppDatabase(), addr.Email);
                    if (cnt != null) {
                        try {
                            Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
                            intent.setAction("windroid.SHOW_CONTACT");
                            intent.putExtra("windroid.extra.ITEM_ID", (long) cnt._id);
                            getActivity().startActivity(intent);

                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
                            intent.setAction("windroid.EDIT_CONTACT");
                            intent.putExtra("windroid.extra.CONTACT_EMAIL", addr.Email);
                            intent.putExtra("windroid.extra.CONTACT_NAME", addr.Name);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }
                return true;
            }
        });
        // A short tap shows the sender's email address in a message dialog.
        mFromTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Addressee addr = (Addressee) v.getTag();
                if (addr != null) {
                    SYMAlertConfirmationDialog.showMessage((SYMBaseHostActivity) getActivity(), null, addr.Email);
                }
            }
        });
        mTimeStampTV = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.receivedOnTV);
        mPriorityFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.priority);
        mFlagFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.flag);
        mCalenderFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.calendar);
        mEncryptionFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.encryption);
        mIRMFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.irmImageView);
        mSignatureFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.signature);
        mRepliedFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.replied);
        mForwardFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.forward);
        mConflictIcon = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.isConflictMettingIcon);
        mRemoveEvent = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.removeEventButton);
        mRemoveEvent.setText(R.string.remove_from_calender);
        // Acts only on meeting cancellations. It removes the calendar event first (the whole
        // event, or one occurrence) and then deletes the message, which may move the viewer to
        // another message or close it.
        mRemoveEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.print("Delete event");

                if (mCurrentMessage != null && MailMessage.IsMeetingCancel(mCurrentMessage.MessageType)) {
                    if (mEvent != null) {
                        // A plain event, one with no parent and not recurring, is deleted whole,
                        // and so is any event that was not found as a child occurrence. A child
                        // occurrence found by updateCalendarView sets isChildEvent, so only that
                        // instance is removed through SliderViewBase.
                        if ((mEvent.RecurrenceParent == null && !mEvent.IsRecurrence) || !isChildEvent) {
                            SYMEmailDetailFragment.deleteEvent(mEvent);
                        } else {
                            SliderViewBase.deleteEventOcurrence(mEvent);
                        }
                    }
                    deleteMessage(mCurrentMessage, getActivity());
                }


            }
        });

        mConflictIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMessage != null) {
                    showCalendarForEvent(mCurrentMessage);
                }
            }
        });


        emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setOnClickListener(mDoNothingClickListener);
        emailDetailViewLayoutParent.findViewById(R.id.mainLayoutHeader).setOnClickListener(mDoNothingClickListener);

        // The expand/collapse button's tag holds a Boolean. updateMessageSafe passes it as the
        // signature panel's visibility, and onConfigurationChanged collapses the panel when it is
        // true.
        mExpandeCollapseAttendeesIV = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.expandcollapseToFields);
        mExpandeCollapseAttendeesIV.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
        mExpandeCollapseAttendeesIV.setImageResource(mbShowParties ? UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableCollapseBtn, R.drawable.icon_collapse) : UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
        mExpandeCollapseAttendeesIV.setTag(mbShowParties);

        // The To/CC panel starts hidden whatever mbShowParties says. updateAttendeesView sets its
        // real state later.
        emailDetailViewLayoutParent.findViewById(R.id.toccLayout).setVisibility(View.GONE);

        if (mExpandeCollapseAttendeesIV != null) {
            mExpandeCollapseAttendeesIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleShowPartiesButtonStatus();
                    updateAttendeesView();
                }
            });
        }
        // Tags 0, 1 and 2 are the keys that mMeetingRespondeListener maps to decline, accept and
        // tentative.
        ImageView btn = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.BtnDecline);
        btn.setTag((byte) 0);
        btn.setOnClickListener(mMeetingRespondeListener);

        ImageView btn1 = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.BtnAccepted);
        btn1.setTag((byte) 1);
        btn1.setOnClickListener(mMeetingRespondeListener);

        ImageView btn2 = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.BtnTentative);
        btn2.setTag((byte) 2);
        btn2.setOnClickListener(mMeetingRespondeListener);

        mAppliedCategoriesGridView = (GridView) emailDetailViewLayoutParent.findViewById(R.id.categoriesGridview);
        mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(), this, null);
        mAppliedCategoriesGridView.setAdapter(mAppliedFiltersAdapter);
        mAppliedCategoriesLayout = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.appliedCategoriesLayout);

        mToFieldLayout = (SYMCustomLinearLayout) emailDetailViewLayoutParent.findViewById(R.id.toFieldsLayout);
        // When the To container's size changes, its rows are rebuilt, because UpdateAddresseeTask
        // wraps names to the container's width.
        mToFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {
            @Override
            public void onSizeChanged() {
                mToFieldLayout.removeAllViews();
                new UpdateAddresseeTask(tos).execute(mToFieldLayout);
            }
        });
        mToLayout = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.toLayout);

        mCCFieldLayout = (SYMCustomLinearLayout) emailDetailViewLayoutParent.findViewById(R.id.ccFieldsLayout);
        mCCFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {
            @Override
            public void onSizeChanged() {
                mCCFieldLayout.removeAllViews();
                new UpdateAddresseeTask(ccs).execute(mCCFieldLayout);
            }
        });

        mCCLayout = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.ccLayout);

        mBCCFieldLayout = (SYMCustomLinearLayout) emailDetailViewLayoutParent.findViewById(R.id.bccFieldsLayout);
        mBCCFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {
            @Override
            public void onSizeChanged() {
                mBCCFieldLayout.removeAllViews();
                new UpdateAddresseeTask(bccs).execute(mBCCFieldLayout);
            }
        });
        mBCCLayout = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.bccLayout);

        // When the header scroller reaches its bottom, the header slides up and hides if it is
        // taller than half the display; otherwise a hidden header slides back into view.
        SYMInteractiveScrollView mainHeaderScroller = (SYMInteractiveScrollView) emailDetailViewLayoutParent.findViewById(R.id.mainLayoutHeaderScroller);
        if (mainHeaderScroller != null) {
            mainHeaderScroller.setOnBottomReachedListener(new SYMInteractiveScrollView.OnBottomReachedListener() {

                @Override
                public void onBottomReached() {
                    if (mCustomWebView != null) {
                        try {
                            final View title = emailDetailViewLayoutParent.findViewById(R.id.layHeader);
                            int scrollHeight = title.getHeight();
                            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            int height = display.getHeight();
                            // For example, a 1100 px header on a 1920 px display exceeds 960. It
                            // animates from its scroll offset to minus its own height and is set
                            // GONE when the animation ends.
                            if (scrollHeight > height / 2) {
                                TranslateAnimation anim = new TranslateAnimation(0, 0, title.getScrollY(), -title.getHeight());
                                anim.setAnimationListener(new Animation.AnimationListener() {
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
                                anim.setDuration(300L);
                                // setFillAfter keeps the final offset once the animation ends, so
                                // the header does not jump back into place before it is hidden.
                                anim.setFillAfter(true);
                                title.startAnimation(anim);
                            } else {
                                // The show animation runs only when the header is not already
                                // visible, so repeated bottom events do not replay it.
                                if (title.getVisibility() != View.VISIBLE) {
                                    title.setVisibility(View.VISIBLE);
                                    TranslateAnimation anim = new TranslateAnimation(0, 0, title.getScrollY() - title.getHeight(), title.getScrollY());
                                    anim.setDuration(300L);
                                    anim.setFillAfter(true);
                                    title.startAnimation(anim);
                                }
                            }
                        } catch (Exception ee) {

                        }
                    }
                }
            });
        }


        mCalendarViewLayout = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.calendarViewLayout);
        mCalendarViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMessage != null) {
                    showCalendarForEvent(mCurrentMessage);
                }
            }
        });

        // Uses this fragment as the OnGestureListener. Its callbacks never consume an event.
        mGestureDetector = new GestureDetector(this);
        // The web view must exist before setListeners runs and before any render, because
        // updateMessageSafe writes into it.
        createHTMLView();
        setListeners();


        return emailDetailViewLayoutParent;
    }

    /**
     * Flips the static expand flag, reloads the account parameters, sets the show-parties value
     * and saves it, so the choice persists for later messages. Database errors are ignored, and
     * the panel is redrawn either way.
     */
    protected void toggleShowPartiesButtonStatus() {
        mbShowParties = !mbShowParties;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            ((BaseActivity) getActivity()).mAccountParams.reload(db);
            ((BaseActivity) getActivity()).mAccountParams.setShowPartiesEmail(mbShowParties);
            String error = "";
            ((BaseActivity) getActivity()).mAccountParams.save(db, error);
        } catch (Exception e) {

        }
        updateAttendeesView();
    }

	/**
	 * When mbShowParties is true, the address panel and the signature panel are hidden and the
	 * expand icon is shown. When it is false, the panel is shown with the collapse icon, missing
	 * lists are parsed and each row appears only for a non-empty list. Both branches leave the
	 * button tag false.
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
				if (tos == null) {
					String tostr = mCurrentMessage.StrTo;
					if (!mCurrentMessage.IsSentItem) {
					}
					tos = Addressee.ParseAddresses(tostr);
				}
				// A row is shown only for a non-empty list. A null result from ParseAddresses
				// hides the row as well.
				mToLayout.setVisibility((tos != null && tos.size() > 0) ? View.VISIBLE : View.GONE);

				if (ccs == null) {
					ccs = Addressee.ParseAddresses(mCurrentMessage.StrCC);
				}
				mCCLayout.setVisibility((ccs != null && ccs.size() > 0) ? View.VISIBLE : View.GONE);

				if (bccs == null) {
					bccs = Addressee.ParseAddresses(mCurrentMessage.StrBCC);
				}
				mBCCLayout.setVisibility((bccs != null && bccs.size() > 0) ? View.VISIBLE : View.GONE);
				// The signature panel appears together with the address panel only when a
				// certificate controller exists for this message.
				enableSignatureValidateView(mCertValidationController == null ? false : true);
			}
		}
	}
	/**
	 * Deletes a calendar event locally and records the deletion for sync. It builds a new Event
	 * row with Operation 3, a fresh EventID, and the original's server id, change key, times and
	 * attendees. It then enqueues a request, saves the row, removes the original with its
	 * duplicates and stored occurrences, and starts a refresh.
	 */
	public static void deleteEvent(Event mEvent) {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		try {
			try {
				Event evt = new Event();
				evt.Operation = 3;
				evt._id = -1;
				// The delete row takes the server ID and change key, and gets a fresh ID of its own.
				evt.OriginalEventID = mEvent.EventID;
				evt.FolderID = mEvent.FolderID;
				evt.OriginalEventChangeKey= mEvent.EventChangeKey;
				// A random UUID with its dashes removed gives the delete row its own 32-character
				// EventID, distinct from the event being removed.
				evt.EventID = UUID.randomUUID().toString().replace("-","");
				evt.Direction = 2;
				evt.Status = 2;
				evt.Subject = mEvent.Subject;
				evt.StartDateTime = mEvent.StartDateTime;
				evt.EndDateTime = mEvent.EndDateTime;
				evt.Attendees = mEvent.Attendees;
				evt.Optionals = mEvent.Optionals;
				evt.Resources = mEvent.Resources;
				evt.IsOrganizer = mEvent.IsOrganizer;
				// For an occurrence of a series, the recorded original id becomes the series
				// parent's id instead of the occurrence's own.
				if (mEvent.RecurrenceParent!=null) {
					evt.OriginalEventID = mEvent.RecurrenceParent;
				}
				// The request is built from the original event. When a message comes back it is
				// saved, so the change goes out with the next sync.
				MailMessage msg = ASResponseSync.enqueueRequest(mEvent, true, 0, null, db);
				if (msg != null) {
					msg.save(db, null);
				}
				String error = "";
				evt.save(db, error);
				// Three deletes: the row itself, any row sharing its EventID, and every row whose
				// RecurrenceParent is this EventID. A series is therefore removed together with
				// all its stored occurrences.
				mEvent.deleteWhere(db, "_id="+mEvent._id, error);
				mEvent.deleteWhere(db, "EventID='"+mEvent.EventID+"'", error);
				mEvent.deleteWhere(db, "RecurrenceParent='"+mEvent.EventID+"'", error);
			}
			catch(Exception e) {
				// Errors are only logged. The refresh after the try still runs.
				Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
			}
		}
		finally {
		}
		// Outside the try, so a sync pass starts even when the delete failed part-way.
		StartupReceiver.startRefreshing(MainApp.Instance,null,true, false, false);
	}

/**
 * Creates the message web view with this fragment as its scroll and URL handler, inserts it as the
 * first child of the body container and loads an empty document. The initial scale is the system
 * font scale times the view's current scale as a percentage: 1.3 and 1.0 give 130.
 */
private void createHTMLView() {

		LinearLayout llay = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.llay_BodyParent);
		mCustomWebView = new CustomWebView(getActivity(), this);

		mCustomWebView.setWebViewClient(CustomWebView.GetWebViewClient(getActivity(), this));

		try {
			// getMethod throws NoSuchMethodException when setLayerType is missing. Software
			// rendering is therefore set only on platforms that provide the method, and the
			// exception is ignored elsewhere.
			final Method method = CustomWebView.class.getMethod("setLayerType", int.class, Paint.class);
			if (method != null) { // use software rendering where setLayerType is available
				mCustomWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (NoSuchMethodException e) {
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mCustomWebView.setLayoutParams(params);
		float actScale = getResources().getConfiguration().fontScale;
		float scale = mCustomWebView.getScale();
		mCustomWebView.setInitialScale((int) (100f * actScale * scale));
		llay.addView(mCustomWebView, 0);
		mCustomWebView.loadDataWithBaseURL("http://", "<html/>", "text/html", "utf-8", null);
	}

	/**
	 * Always unregisters and drops any previous handler first, so calling this on every resume
	 * never leaves two registered. A new handler is registered only when the account enables
	 * tilt-to-scroll.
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
	 * Called by CustomWebView as the body scrolls. It hides the header with a 300 ms upward slide
	 * once the body is past a third of the display height, and slides a hidden header back down
	 * above that. Any exception during this is swallowed.
	 */
	public void onWebViewScrolled(CustomWebView view, int currY, int oldY, int currHeight) {
		int visibility = view.getVisibility();
		try {

			if (visibility == View.VISIBLE) {
				final View title = emailDetailViewLayoutParent.findViewById(R.id.layHeader);
				WindowManager w = (WindowManager) getActivity().getSystemService(BaseActivity.WINDOW_SERVICE);
				Display d = w.getDefaultDisplay();
				int height = d.getHeight();
				// On a 1920 px display the threshold is 640. currY 700 hides a visible header,
				// while currY 300 restores a hidden one.
				if (currY > height / 3) {
					// The visibility checks make each direction animate once per crossing, not on
					// every scroll event.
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

	/**
	 * Same hide/show rule as onWebViewScrolled, but the offset is read from the touched view
	 * itself. onJerkUp also calls this after paging the body.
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
	/**
	 * Overlays the plain-text body's scrollbar and installs TextViewTouch on its scroll view.
	 * Called from onCreateView and again from onResume when the web view had to be rebuilt.
	 */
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

    /**
     * Resets the action sheet flag, locks the navigation bar, measures the address containers and
     * restarts tilt scrolling. It then reads the conversation flag, rebuilds the web view
     * destroyed in onPause, drops any stale PIN dialog and posts a refresh. If the attachments
     * panel was open, it is rebound and reloaded.
     */
    @Override
	public void onResume() {
		super.onResume();
    	cleanupActionSheet();
		((SYMBaseHostActivity)getActivity()).lockMainNavBarOnScreens();
		// measure(0, 0) asks each address container for an unspecified-size measurement before any
		// rows are built.
		mToFieldLayout.measure(0, 0);
		mCCFieldLayout.measure(0, 0);
		mBCCFieldLayout.measure(0, 0);
		initJerker();
		final Bundle bundle = getArguments();
		if (bundle != null) {
			launchedWhenConvSettingOrFilterOn = bundle.getBoolean("windroid.extra.FROM_CONV_VIEW");
		}
		// onPause destroys and nulls the web view, so it is rebuilt here when the fragment comes
		// back.
		if (mCustomWebView == null) {
			createHTMLView();
			setListeners();
		}

        if(mSmimePinDialog != null)
        {
            mSmimePinDialog.dismiss();
            mSmimePinDialog  = null;
        }
		// updateMessageSafe(StringBuilder) only posts refresh to the UI handler; an empty builder
		// means no toast. The message is therefore reloaded after onResume returns.
		updateMessageSafe(new StringBuilder());

		if (mAttachmentsLayout != null) {

			// A hidden panel is dropped, so the next attachment tap binds it again. A visible one
			// is looked up again and reloaded for the current message. The method returns early
			// when the panel is missing, there is no message, or the id is -1.
			if (mAttachmentsLayout.getVisibility() == View.GONE) {
				mAttachmentsLayout = null;
			} else{
				mAttachmentsLayout = (SYMViewAttachments)emailDetailViewLayoutParent.findViewById(R.id.attachmentsContainer);
				if (mAttachmentsLayout == null) {
					// The early returns in this block also skip making the main detail view
					// visible at the end of the method.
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
				if (iitem == -1) {
					return;
				}
				mAttachmentsLayout.showAttachmentsForEmailItem(iitem);
			}
		}

    	emailDetailViewLayoutParent.findViewById(R.id.mainDetailView).setVisibility(View.VISIBLE);
	}

	/**
	 * While a message is shown, volume up moves to the next message, volume down to the previous
	 * one, and the camera key toggles read state. Every other key, or any key with no message
	 * shown, goes to the activity.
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
	/**
	 * Wraps refreshSafe so that any Throwable raised during a reload is swallowed.
	 */
	private void refresh() {		
		try {	
			refreshSafe();
		}
		catch (Throwable t) {
		}

	}
	
	/**
	 * Reloads the current message and does nothing without arguments. The id comes from the
	 * ITEM_ID argument, or else from the last path segment of the intent data. When there is still
	 * no id, the message is looked up by the intent's OBJECT_ID.
	 */
	private void refreshSafe() {
		final Intent intent = getActivity().getIntent();
		if (getArguments() != null) {
			emailDetailViewLayoutParent.setVisibility(View.VISIBLE);
			// -1 means the arguments carry no id. A data URI whose last segment is 1234 then
			// yields item 1234, and a segment that is not a number leaves -1.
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
			// With no message found, the toolbar, bottom bar and detail view become INVISIBLE, so
			// an empty viewer is shown instead of stale content.
			if (msg == null)
			{
				emailDetailViewLayoutParent.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);	 
				emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setVisibility(View.INVISIBLE);
				emailDetailViewLayoutParent.findViewById(R.id.mainDetailView).setVisibility(View.INVISIBLE);
			}
			else {
				showHideActionButtonsOnMsgType(msg);
				updateMessage(msg);
				// The accelerometer listener is registered only when the account enables toolbar
				// toggling. onPause unregisters it.
				if (((BaseActivity)getActivity()).mAccountParams.isToggleToolbar()) {
					registerSensor();
				}
				// With START_SPEECH set, speech already running is stopped and the extra removed,
				// so a later refresh does not start it again. Otherwise 10 is passed to
				// showDialog.
				if (intent.getBooleanExtra("windroid.extra.START_SPEECH", false))
				{
					if (DlgSpeakMessage.isSpeaking()) {
						DlgSpeakMessage.stopSpeaking();
						intent.removeExtra("windroid.extra.START_SPEECH");
					}else {
						showDialog(10);
					}
				}
				populateActionSheetItems();
			}
		}
		
	}
	/**
	 * Removes, clears and destroys the web view and drops the reference, so onResume must rebuild
	 * it. Tilt scrolling and the accelerometer listener are released as well.
	 */
	@Override
	public void onPause() {
		super.onPause();
		closeJerker();
		try {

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

	/**
	 * Clears the shared decrypted body when nothing is cached, or when an S/MIME timeout is
	 * configured and the PIN has expired. && binds tighter than ||, so the timeout test applies
	 * only to a cached body. Otherwise the cache survives for the next render.
	 */
	private void onEmailChanged() {
		if (mEncryptedMessageID == null || RuntimeSettings.hasSMIMETimeout() && SMIMEUtils.hasSMIMEPINExpired()) {
			resetEncryptedMessage();
		}
	}
	/**
	 * Switches only when msg differs by MessageID from the shown message. Image download state is
	 * reset so the new message can start its own downloads.
	 */
	public void showAnotherMessage(MailMessage msg) {
		try {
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

    /**
     * Renders msg into every part of the view, and the order matters. The shared decrypted body is
     * first checked against msg, then header data and account flags are set. The body is then
     * picked from decrypted text, placeholders or the stored text, converted and loaded, and only
     * then come S/MIME handling, auto mark-read and the truncation button.
     */
    private void updateMessageSafe(MailMessage msg) {
        if(mCustomWebView == null)
            createHTMLView();
        // Returns without rendering if the web view still does not exist after the rebuild
        // attempt.
        if(mCustomWebView == null)
            return;
        mCurrentMessage = msg;

        if(msg == null) {
            CallLogger.Log("Current message is NULL, returning");
            return;
        }

        //check to see if we need to reset entcrypted message body
        if(mEncryptedMessageID == null || !msg.MessageID.equals(mEncryptedMessageID))
            resetEncryptedMessage();
        else {//otherwise check if the message-pin expired
            // For the same message, a configured S/MIME timeout with an expired PIN also drops the
            // decrypted text, so the PIN has to be entered again.
            if(RuntimeSettings.hasSMIMETimeout() && SMIMEUtils.hasSMIMEPINExpired())
                resetEncryptedMessage();
        }

        // A rights template id shows the read-only banner with its name and description.
        if(mCurrentMessage.IRMTemplateID!=null)
            showIRMView();
        
        StartupReceiver.clearSingleNewMessage(getActivity(), ((BaseActivity)getActivity()).mAccountParams.isNotifyOnNewEmail(), msg.MessageID);
        // Screenshots of the window are blocked when the message's rights forbid extraction.
        if(!mCurrentMessage.IRMCanExtract())
            StoopidHelpers.PreventScreenShots(getActivity().getWindow());

        setupListeners();
        mCurrentMessage.UpdateAttachmentInfoList();
        // The service provider is looked up by the fixed account name used throughout this class.
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
        mCurrentMessage.refreshAttachmentStatus(bsp);
        // May update and save the message from a downloaded .ics attachment, so the calendar block
        // drawn below can use the new meeting data.
        checkIfCalendarRequest();
        // The web view is cleared and hidden first. The body code below shows it again only for
        // HTML content.
        mCustomWebView.clearView();
        mCustomWebView.setVisibility(View.GONE);

        //hide all views
        updateHeaderColor();
        emailDetailViewLayoutParent.findViewById(R.id.textScroller).setVisibility(View.GONE);

        try {
            // try to update the intent.
            Intent intent = getActivity().getIntent();
            if(intent!=null)
                intent.putExtra("windroid.extra.ITEM_ID",(long)msg._id);

            // Account options are copied into the static flags here, on every render. Later
            // delete, read and navigation calls therefore follow this account's settings.
            AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
            bMoveToAny = ap.isMoveToAnyFolder();
            bNoServerDelete = ap.isServerDeleteSuppressed();
            bNoServerRead = ap.isServerReadSuppressed();
            bShowBar = ap.showCommandBar();
            mbShowParties = ap.showPartiesEmail();
            bDownloadImages = ap.autoDownloadEmbeddedImages();
            bNextOnDelete = ap.openNextEmailOnDelete();
            bPrevOnDelete = ap.openPrevEmailOnDelete();
            bAlwaysExpandFolders = ap.alwaysExpandFolders();

            updateContactPhoto();
            updateFlags();
            updateAppliedCategories();
            updateCalendarView();
            fillAddressee();

            //subject
            if (!StoopidHelpers.isNullOrEmpty(msg.Subject))
                mSubjectTV.setText(msg.Subject);
            else
                mSubjectTV.setText("");

            //no auto links when the policy disables links
            if(GlobalPolicies.DisableLinks)
                mSubjectTV.setAutoLinkMask(0);

            //time stamp
            if (!StoopidHelpers.isNullOrEmpty(msg.ReceivedOn))
                mTimeStampTV.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), msg.ReceivedOn));
            else
                mTimeStampTV.setText("");

            // The From text is parsed into addressees. Their names are listed when parsing
            // succeeds, and the raw text is used when it yields nothing.
            String fromStr = msg.StrFrom;
            if (msg.IsSentItem) {}

            EmailCache.extractAndAdd(msg.StrTo);
            EmailCache.extractAndAdd(msg.StrFrom);
            EmailCache.extractAndAdd(msg.StrCC);

            ArrayList<Addressee> tos;
            StringBuilder sb = new StringBuilder();
            tos = Addressee.ParseAddresses(fromStr);

            // A From that parses to no addressees but is not empty is shown verbatim. One that
            // parses to Ann and Bob first reads "Ann; Bob".
            if ((tos == null || tos.size() <= 0) && (fromStr != null && fromStr.length() > 0)) {
                sb.append(fromStr);
            } else if (tos != null && tos.size() > 0) {
                appendNames(tos,sb);
            }

            mFromTV.setText(sb.toString());
            // An Addressee built directly from the From text then takes over. With a name, the
            // name is shown and the Addressee tagged for the click handlers. Without one, the tag
            // is cleared and the raw From string is shown.
            final Addressee from = new Addressee(fromStr, null);
            if(from.Name != null && from.Name.length() > 0) {
                mFromTV.setText(from.Name);
                mFromTV.setTag(from);
            }
            else
            {
                mFromTV.setTag(null);
                if (!StoopidHelpers.isNullOrEmpty(msg.StrFrom))
                    mFromTV.setText(msg.StrFrom);
                else
                    mFromTV.setText("");

            }
            final ImageView btn = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow);
            // The attachments button appears only when there are attachments besides the S/MIME
            // parts. Otherwise the panel is closed and the button's rotation animation cleared.
            if(msg.AttachmentCount>0 && msg.AttachmentList != null && msg.hasNonSMIMEAttachments())
            {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        onAttachmentsContainerAction(btn);
                        refreshAttachmentsForSelectedItem();
                    }
                });
            }
            else {
                closeAttachmentsContainer();
                btn.clearAnimation();
                btn.setVisibility(View.GONE);
            }

            //handle sign validation
            if((msg.MessageFlags & 0x200) == 0x200 || msg.isSMIMESigned()) {

                if(mCertValidationController == null) {
                    mCertValidationController = new SYMCertValidation();
                    mCertValidationController.setmParentFragment(this);
                }

                ArrayList<String> certificateDetails = mCertValidationController.fetchCertificateDetailsForMessage(msg);
                if(certificateDetails != null) {

                    int validationStatus = mCertValidationController.getCertValidationStatus();
                    byte status = signatureValidationStatusForCertStatus(validationStatus);

                    boolean tag = (boolean)mExpandeCollapseAttendeesIV.getTag();
                    // Details are read as name, email and issuer from indexes 0 to 2. The panel's
                    // visibility follows the expand button's Boolean tag.
                    setValidateSignatureView(certificateDetails.get(0), certificateDetails.get(1), certificateDetails.get(2),status, tag);//always update

                    //add validation listner
                    SYMCertValidation.OnCertValidationUpdateListner listner = new SYMCertValidation.OnCertValidationUpdateListner() {
                        @Override
                        public void onCertValidationStateChanged(int certValidationStatus) {

                            byte status = signatureValidationStatusForCertStatus(certValidationStatus);
                            updateSignatureValidationStatus(status);
                        }
                    };
                    // Later validation states are mapped through
                    // signatureValidationStatusForCertStatus, and the status row is refreshed with
                    // the result.
                    mCertValidationController.setOnCertValidationUpdateListner(listner);

                } else {
                    mCertValidationController.setmParentFragment(null);
                    mCertValidationController = null;
                }
            }
            else {
                mCertValidationController = null;
                enableSignatureValidateView(false);
            }

            //update WebView
            String Body = msg.Body;
            String BodyFormat = msg.BodyFormat;
            // A cached decrypted body takes precedence over the stored body and format.
            if(mEncryptedMessageBody != null) {
                Body = mEncryptedMessageBody;
                BodyFormat = mEncryptedMessageBodyType;
            }

            if(msg.isSMIME()) {
                // Before S/MIME processing has run, a null body, or one equal to this fixed server
                // notice, is replaced by a please-wait message in HTML.
                if(!msg.isSMIMEUpdated() && mEncryptedMessageBody == null) {
                    if (Body == null || Body.equals("<html><body><font color=\"red\">The content of this encrypted message cannot be displayed " +
                            "because this version of Microsoft Exchange does not support encrypted S/MIME " +
                            "messages on mobile devices. To view this message, you must open it on a computer " +
                            "using Microsoft Office Outlook.</font></body></html>")) {

                        Body = MainApp.getResString(R.string.this_email_appears_to_contain_signed_or_encrypted_content_s_mime_please_wait_while_we_attempt_to_download_and_process_this_message_);
                        BodyFormat = "HTML";
                    }
                }
            }
            //ok, parse the Body to change the format if it's text
            try {
                // Plain text is shown in the web view when the account asks for it. The body goes
                // through the StoopidHelpers cleanup, linkify and phone-highlight helpers, each
                // newline gets a <br/>, and the text is wrapped in an html body using the
                // account's BodyStyle unless it already contains "<html".
                if(BodyFormat != null && !BodyFormat.equalsIgnoreCase("HTML") && ap.showPlainTextEmailsInWeb()) {

                    String LinkifiedBody = StoopidHelpers.linkifyString(StoopidHelpers.removeTelAndHTTPTagsReplaceCID(Body));
                    LinkifiedBody = StoopidHelpers.fixupPhoneHighlights(LinkifiedBody,ap.getNormalizePhoneNumbers());
                    // For "a\nb" the replacement gives "a<br/>\nb": the HTML break is added and
                    // the newline kept.
                    LinkifiedBody =LinkifiedBody.replace("\n","<br/>\n"); //restore line breaks
                    if(!LinkifiedBody.contains("<html"))
                        LinkifiedBody = "<html><body style=\""+ap.BodyStyle+"\">\n" + LinkifiedBody + "</body></html>\n";
                    Body = LinkifiedBody;
                    BodyFormat = "HTML";

                } else if(BodyFormat != null && BodyFormat.equalsIgnoreCase("HTML")){
                    // only for calendar messages:
                    // search for &#43; and replace with +
                    if (mCurrentMessage.IsCalendarMessage()) {
                        // Calendar HTML has &#43; turned into + before dial-in numbers are wrapped
                        // in tel: links. A leading + is then part of the matched number.
                        String tempBody = Body.replace("&#43;", "+");
                        String LinkifiedBody = processForConfDialing(tempBody, false);
                        Body = LinkifiedBody;
                    }
                }
            }
            catch (Exception ex) {}

            // Expired rights replace whatever body was chosen with an expiry notice in HTML.
            if(msg.isIRMExpired()) {
                Body = MainApp.getResString(R.string._b_the_permission_to_view_this_message_has_expired_b_br_you_might_try_to_re_download_this_message_using_the_refetch_menu_option_);
                BodyFormat = "HTML";
            }

            boolean bShowTextView = true;
            try {
                if (Body != null) {
                    // HTML is detected by the format, or by a closing html tag in either case, so
                    // an HTML body whose format field is different still goes to the web view.
                    if (BodyFormat != null && BodyFormat.toLowerCase().equals("HTML".toLowerCase()) || Body.contains("</html") || Body.contains("</HTML")) {

                        WebView wv = mCustomWebView;
                        //enable webview
                        wv.setVisibility(View.VISIBLE);
                        bShowTextView = false;

                        WebSettings ws = wv.getSettings();
                        // The web view runs without cache or JavaScript, supports pinch zoom
                        // without on-screen controls, and blocks network loads unless embedded
                        // images are downloaded automatically.
                        ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
                        ws.setJavaScriptEnabled(false);
                        ws.setBuiltInZoomControls(true);
                        ws.setDisplayZoomControls(false);
                        ws.setSupportZoom(true);
                        ws.setNeedInitialFocus(false);
                        mCustomWebView.blockNetwork(!((BaseActivity)getActivity()).mAccountParams.autoDownloadEmbeddedImages());

                        try {
                            // TextSize holds the name of a WebSettings.TextSize constant. An
                            // unknown name throws, and the exception is ignored.
                            if(!StoopidHelpers.isNullOrEmpty(ap.TextSize))
                                ws.setTextSize(WebSettings.TextSize.valueOf(ap.TextSize));
                        } catch (Exception ex) {}

                        // When storage encryption is required, attachment paths point to the
                        // staged copies, and referenced attachments are queued even if already
                        // downloaded.
                        boolean bEncrypt = PolicyManager.polRequireStorageCardEncryption(null);
                        String newbody = Body;
                        ArrayList<String> downloadList = new ArrayList<String>();
                        for (int i = 0; msg.Attachments != null && i < msg.Attachments.size(); i++) {
                            AttachmentInfo ai = msg.Attachments.get(i);
                            String spath = AccountParameters.getAttachmentCacheFolder() + File.separator;
                            spath += msg._id + File.separator + ai.AttachmentUniqueName;
                            if(bEncrypt)
                                spath = SecurityConfig.getStagedAttachmentPath(ai.AttachmentUniqueName);
                            spath = "file://" + spath;
                            // An .ics file that is not downloaded, on a message that is not a
                            // meeting request, is queued with a toast. Its cid: references are
                            // left unchanged.
                            if (!MailMessage.IsMeetingRequest(msg.MessageType) && ai.AttachmentName.endsWith(".ics") && !ai.isDownloaded) {
                                downloadList.add(ai.AttachmentID);
                                UIHelpers.showToast(getActivity(), getString(R.string.downloading_calendar_attachment_please_wait_));
                            } else {
                                if (ai.ContentID != null && ai.ContentID.length() > 0) {
                                    // References of the form cid:<ContentID> are replaced with the
                                    // file path, so the image appears once the file exists.
                                    newbody = newbody.replace("cid:" + ai.ContentID, spath);
                                    if (bEncrypt || !ai.isDownloaded && !AttachmentManager.isDownloading(ai.AttachmentID)) {
                                        CallLogger.Log("Added to downloadList" + spath);
                                        downloadList.add(ai.AttachmentID);
                                    }
                                } else {
                                    // Without a ContentID, references of the form
                                    // cid:<AttachmentName> are rewritten up to the next quote. The
                                    // loop stops when a match sits at index 0 or no quote follows
                                    // it.
                                    String attprefix = "cid:" + ai.AttachmentName;
                                    while(newbody.contains(attprefix)) {
                                        int lnkstart = newbody.indexOf(attprefix);
                                        if(lnkstart <= 0)
                                            break;
                                        int lnkend1 = newbody.indexOf("\"", lnkstart);
                                        int lnkend2 = newbody.indexOf("'", lnkstart);
                                        if (lnkend1 <= 0 && lnkend2 <= 0)
                                            break;
                                        // The nearer of the two quote characters ends the
                                        // reference. In src="cid:a.png" the double quote after
                                        // a.png ends it, so cid:a.png is replaced by the file
                                        // path.
                                        if (lnkend2 >= 0 && (lnkend1 < 0 || lnkend2 < lnkend1))//whichever is smaller
                                            lnkend1 = lnkend2;
                                        String subrep = newbody.substring(lnkstart, lnkend1);
                                        newbody = newbody.replace(subrep, spath);
                                        //if we have already added this particular attachment, dont download it again and again
                                        if (bEncrypt || !ai.isDownloaded && !AttachmentManager.isDownloading(ai.AttachmentID) && !downloadList.contains(ai.AttachmentID)) {
                                            downloadList.add(ai.AttachmentID);
                                        }
                                    }
                                }
                            }
                        }
                        // Downloads start only when auto-download is on, something is pending and
                        // no batch is running. The completion runnable renders the message again
                        // and reloads an open attachments panel.
                        if(bDownloadImages && downloadList.size() > 0 && !bImageDownloadStarted) {
                            bImageDownloadStarted = true;

                            //kick off refetch
                            Runnable runInUIThread = new Runnable() {
                                @Override
                                public void run() {
                                    CallLogger.Log("refreshing on image download..");
                                    updateMessage(mCurrentMessage);
                                    bImageDownloadStarted = false;
                                    if (mCurrentMessage != null && mAttachmentsLayout != null && mAttachmentsLayout.getVisibility() == View.VISIBLE) {
                                        {//refresh attachemnts as well
                                            long iitem = mCurrentMessage._id;
                                            if(iitem != -1)
                                                mAttachmentsLayout.showAttachmentsForEmailItem(iitem);
                                        }
                                    }
                                }
                            };
                            CallLogger.Log("Starting attachment download for embedded images");
                            StringBuilder DownloadError = new StringBuilder();
                            // Downloading is first checked against the account policy. A refusal
                            // is only logged.
                            if (((BaseActivity) getActivity()).mAccountParams.canDownloadAttachments(DownloadError))
                                AttachmentManager.StartDownLoad(getActivity(),runInUIThread, downloadList, mCurrentMessage, bEncrypt);
                             else
                                CallLogger.Log(DownloadError.toString());
                        }
                        wv.loadDataWithBaseURL("http://", newbody.trim(), "text/html", "utf-8", null);
                    }
                } else {
                    CallLogger.Log("Message Body is NULL " );
                }
            } catch (Throwable t) {
                CallLogger.Log("Opening Email Crashed browser :" );
                CallLogger.Log(Body != null ? Body : getString(R.string._none_));
            }

            // A body that did not go to the web view is shown in the TextView with carriage
            // returns removed.
            if (bShowTextView && Body != null) {
                //display in case of native text display option or in case of servery error
                TextView tv = (TextView) emailDetailViewLayoutParent.findViewById(R.id.EmailBody);
                tv.setText(Body.replace("\r", ""));
                //restore text zoom on original value
                if(mOriginalTextSize < 0)
                    mOriginalTextSize = tv.getTextSize();
                try {
                    // The zoom scales the original size by the account's TextSize. An unknown or
                    // null name throws, and the size is left as it is.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYMUtils.updateTextSize(mOriginalTextSize, WebSettings.TextSize.valueOf(ap.TextSize)));
                } catch (Exception ex) {}

                emailDetailViewLayoutParent.findViewById(R.id.textScroller).setVisibility(View.VISIBLE);
            }

            // A null body hides the web view and shows an empty text view.
            if(Body==null) {
                mCustomWebView.setVisibility(View.GONE);
                TextView tv = (TextView) emailDetailViewLayoutParent.findViewById(R.id.EmailBody);
                tv.setText("");
                emailDetailViewLayoutParent.findViewById(R.id.textScroller).setVisibility(View.VISIBLE);
            }

            // When the body is the placeholder saying the HTML view failed, a text-mode full
            // download starts, unless Direction is 3.
            if(Body!=null && Body.equals(MainApp.Instance.getString(R.string._error_getting_html_view_please_wait_while_a_text_version_is_fetched_)) && msg.Direction!=3) {
                startFetchRest(mCurrentMessage, true);
            }

            /*
            check if message is Signed/Encrypted
             */
            if((msg.isSMIME())
                    && !msg.isSMIMEUpdated()
                    && mEncryptedMessageBody == null) {
                // When checkUnsignMessage returns false, the attachments button and signature
                // panel are hidden. When it has started a background decrypt, the render stops
                // here and DecryptInBG renders again afterwards.
                BoolWrapper waitForDecryption = new BoolWrapper();
                if(!checkUnsignMessage(msg, waitForDecryption)) {
                    btn.setVisibility(View.GONE);
                    mCertValidationController = null;
                    enableSignatureValidateView(false);
                }
                if(waitForDecryption.Value)
                    return;
            }

            // Auto mark-read is skipped for messages canOperateOn rejects, while the PIN screen is
            // showing, or when the account disables it.
            if (canOperateOn() && !PINEntry.isShowingPIN() && !ap.disableAutoMarkRead())
                markAsRead(false);

            // A truncated message that is not S/MIME gets a download-entire-message button. It
            // disables itself, shows a fetching text and downloads the full message with text mode
            // off.
            if(mCurrentMessage.TruncatedBodySize != 0 && !mCurrentMessage.isSMIME()) {
                final SYMRobotoTextView btnfetch = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.downloadFullMailTV);
                btnfetch.setVisibility(View.VISIBLE);
                btnfetch.setEnabled(true);
                btnfetch.setText(R.string.download_entire_message);
                btnfetch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnfetch.setEnabled(false);
                        btnfetch.setText(R.string.fetching_please_wait_);
                        startFetchRest(mCurrentMessage, false);
                    }
                });
            } else
                emailDetailViewLayoutParent.findViewById(R.id.downloadFullMailTV).setVisibility(View.GONE);

            // Runs last, so the address panel reflects the lists parsed during this render.
            updateAttendeesView();
        }
        catch (Exception e) {
            CallLogger.Log("Exception opening email view :" );
            // Only the first stack frame is logged together with the exception message.
            StackTraceElement[] stes = e.getStackTrace();
            String smessage = "";
            if(stes != null)
                smessage = stes[0].toString();
            CallLogger.Log("Exception opening email view :"+e.getMessage()+" at "+smessage);
        }
    }

    /**
     * Sets the header icons from the message: priority for Importance 2, the flag for FlagStatus
     * 2, and the completed flag for 1. Other flag values leave the flag hidden. The encryption,
     * signature, replied, forwarded and rights icons follow their own tests.
     */
    private void updateFlags()
    {
        //priority flag
        mPriorityFlag.setVisibility((mCurrentMessage.Importance == 2 ? View.VISIBLE : View.GONE));

        //email flag status
        mFlagFlag.setVisibility(View.GONE);
        switch (mCurrentMessage.FlagStatus) {
            case 2:
                mFlagFlag.setVisibility(View.VISIBLE);
                mFlagFlag.setBackgroundResource(R.drawable.notification_flag);
                break;
            case 1:
                mFlagFlag.setVisibility(View.VISIBLE);
                mFlagFlag.setBackgroundResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymFlagCompleteIcon, R.drawable.notification_flag_complete));
                break;
        }

        //security flags
        mEncryptionFlag.setVisibility((MailMessage.isSMIMEEncrypted(mCurrentMessage.MessageFlags) ? View.VISIBLE : View.GONE));
        mSignatureFlag.setVisibility((MailMessage.isSMIMESigned(mCurrentMessage.MessageFlags) ? View.VISIBLE : View.GONE));

        mRepliedFlag.setVisibility(mCurrentMessage.IsReplied ? View.VISIBLE:View.GONE);
        mForwardFlag.setVisibility(mCurrentMessage.IsForwarded ? View.VISIBLE:View.GONE);
        if(mCurrentMessage!=null && mCurrentMessage.IRMTemplateID!=null)
            mIRMFlag.setVisibility(View.VISIBLE);
        else
            mIRMFlag.setVisibility(View.GONE);

    }


    /**
     * Shows the rights banner with the template's name and description. The clear-restrictions
     * button is dimmed and does nothing unless the rights allow export, in which case it asks for
     * confirmation before removing protection.
     */
    private void showIRMView() {

        mIRMViewSeparator = emailDetailViewLayoutParent.findViewById(R.id.readOnlyViewDevider);
        mIRMViewSeparator.setVisibility(View.VISIBLE);

        RelativeLayout mIRMMessageContainerView = (RelativeLayout)emailDetailViewLayoutParent.findViewById(R.id.readOnlyMainView);
        mIRMMessageContainerView.setVisibility(View.VISIBLE);

        TextView mIRMMessageTextView = (TextView) emailDetailViewLayoutParent.findViewById(R.id.readOnlyDescTV);
        mIRMMessageTextView.setText(mCurrentMessage.IRMTemplateDesc);

        TextView mIRMTitle = (TextView) emailDetailViewLayoutParent.findViewById(R.id.readOnlyTV);
        mIRMTitle.setText(mCurrentMessage.IRMTemplateName);
        TextView clearBtn = (TextView) emailDetailViewLayoutParent.findViewById(R.id.btnClearRestrictions);
        clearBtn.setVisibility(View.VISIBLE);

        if(!mCurrentMessage.IRMCanExport())
        {
            clearBtn.setAlpha(0.5f);
            clearBtn.setEnabled(false);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.invalidate();
                }
            });
        }else  {
            clearBtn.setEnabled(true);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.print("Clear restrictions!");
                    showErrorDialog();
                }
            });
        }
    }

    /**
     * Resets bRemovedRights and runs AsyncTaskRunner, which asks the provider to remove protection
     * off the UI thread.
     */
    protected void doRemoveProtection() {
        bRemovedRights = false;
        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute();
    }

    private void showErrorDialog() {

        SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onCancelled(Object dialog) {

            }

            @Override
            public void onConfirmed(Object dialog) {
                doRemoveProtection();
            }
        };

        SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
        confirmationDialog.setData(getString(R.string.remove_protection), getString(R.string.this_operation_will_attempt_to_remove_protection_applied_to_the_message_are_you_sure_you_wish_to_continue_)
                , getString(R.string.no)
                , getString(R.string.yes)
                , true, callBack);
        confirmationDialog.show(getActivity().getFragmentManager(), "cancel confirmation dilaog");

    }

    private void finish() {

    }

    /**
     * Builds a geo: URI that searches for the address, with each whitespace character replaced by
     * +. "10 Main St" gives geo:0,0?q=10+Main+St. Other characters, such as & or #, are copied
     * unescaped.
     */
    private Uri getGeoURI(String address) {
        String s = "geo:0,0?q=";
        for (int i = 0; i < address.length(); i++) {
            char cur = address.charAt(i);
            if (Character.isWhitespace(cur)) {
                s += "+";
            } else {
                s += cur;
            }
        }
        return Uri.parse(s);
    }

    /**
     * Fills the calendar block for meeting requests that are not declines, and for cancellations,
     * using the stored event and the message's meeting times. Every other message hides the block.
     * The remove-from-calendar button appears only for cancellations.
     */
    private void updateCalendarView() {
        mEvent = null;
        mConflictIcon.setVisibility(View.GONE);

        if (mCurrentMessage.IsMeetingRequest() && !mCurrentMessage.IsMeetingDecline()) {
            mCalendarViewLayout.setVisibility(View.VISIBLE);
            mCalenderFlag.setVisibility(View.VISIBLE);
            mCalenderFlag.setImageResource(UIHelpers.getThemedResource(getActivity(),
                    R.attr.SymCalendarIcon, R.drawable.notification_calendar));
            mRemoveEvent.setVisibility(View.GONE);
            emailDetailViewLayoutParent.findViewById(R.id.removeEventButtonDivider).setVisibility(View.GONE);

            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
            // The event is matched by the message's MeetingID. When none is stored, only the dates
            // taken from the message are shown.
            mEvent = Event.getEventForGUID(db, mCurrentMessage.MeetingID);
            if (mEvent != null) {
                long st = mEvent.StartDateTime.getTime();
                long et = mEvent.EndDateTime.getTime();
                // The conflict check covers the event's start and end in milliseconds and excludes
                // the event's own row.
                boolean status = SYMUtils.isConflictEvent(db,st,et,mEvent._id);
                if (status) mConflictIcon.setVisibility(View.VISIBLE);
                else mConflictIcon.setVisibility(View.GONE);

                String location = mEvent.Location;
                SYMRobotoTextView locationtv = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.meetingLocation);
                // The view shows the location passed through SecurityConfig.decrypt, while the tag
                // keeps the stored value, which the tap handler turns into a map search.
                locationtv.setText(SecurityConfig.decrypt(location));
                locationtv.setTag(location);
                locationtv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String Address = (String) v.getTag();
                        if (Address != null)
                        {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
                                startActivity(i);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
                mCalendarViewLayout.findViewById(R.id.isRecurringMeetingIcon).setVisibility(
                        (mEvent.IsRecurrence)? View.VISIBLE : View.GONE);
            }


            Date meetingEndDate = mCurrentMessage.MeetingEnd;
            Date meetingStartDate = mCurrentMessage.MeetingStart;

            SYMRobotoTextView dateTV = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.startDate);
            dateTV.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingStartDate));

            SYMRobotoTextView dateTV1 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.endDate);
            dateTV1.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingEndDate));

            SYMRobotoTextView dateTV2 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.monthOnCalender);
            // The upper-cased month abbreviation and the day of the month fill the small calendar
            // tile.
            String month = DateFormat.format("MMM", meetingStartDate).toString();
            month = month.toUpperCase();
            dateTV2.setText(month);

            SYMRobotoTextView dateTV3 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.dateOnCalender);
            dateTV3.setText(DateFormat.format("dd", meetingStartDate));


        } else if (mCurrentMessage != null && MailMessage.IsMeetingCancel(mCurrentMessage.MessageType)) {
            mCalendarViewLayout.setVisibility(View.VISIBLE);
            mCalenderFlag.setVisibility(View.VISIBLE);
            mCalenderFlag.setImageResource(UIHelpers.getThemedResource(getActivity(),
                    R.attr.SymCalendarIcon, R.drawable.notification_calendar));
            mRemoveEvent.setVisibility(View.VISIBLE);
            emailDetailViewLayoutParent.findViewById(R.id.removeEventButtonDivider).setVisibility(View.VISIBLE);


            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
            mEvent = Event.getEventForGUID(db, mCurrentMessage.MeetingID);
            // Reset for every cancellation before the child lookup below.
            isChildEvent = false;
            // a cancelled single occurrence of a series is stored as a child event of the series
            if (mEvent != null && mCurrentMessage.MeetingRecurrenceID.getTime() == mCurrentMessage.MeetingStart.getTime() &&
                    mEvent.RecurrenceParent == null) {

                DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), mCurrentMessage.MeetingStart).toString();
                // When the cancellation's recurrence id equals its start time and the stored event
                // is a series root, the child occurrence starting at that time replaces it and
                // isChildEvent is set.
                Event newEvt = Event.getChildEventForParentID(db, mEvent.EventID, mCurrentMessage.MeetingStart.getTime());
                if (newEvt != null) {
                    mEvent = newEvt;
                    isChildEvent = true;
                }
            }
            if (mEvent != null) {
                long st = mEvent.StartDateTime.getTime();
                long et = mEvent.EndDateTime.getTime();
                boolean status = SYMUtils.isConflictEvent(db,st,et,mEvent._id);
                if (status) mConflictIcon.setVisibility(View.VISIBLE);
                else mConflictIcon.setVisibility(View.GONE);
                String location = mEvent.Location;
                SYMRobotoTextView locationtv = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.meetingLocation);
                locationtv.setText(SecurityConfig.decrypt(location));
                locationtv.setTag(location);
                locationtv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String Address = (String) v.getTag();
                        if (Address != null)
                        {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
                                startActivity(i);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
                mCalendarViewLayout.findViewById(R.id.isRecurringMeetingIcon).setVisibility(
                        (mEvent.IsRecurrence)? View.VISIBLE : View.GONE);

            }

            Date meetingEndDate = mCurrentMessage.MeetingEnd;
            Date meetingStartDate = mCurrentMessage.MeetingStart;

            SYMRobotoTextView dateTV = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.startDate);
            dateTV.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingStartDate));

            SYMRobotoTextView dateTV1 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.endDate);
            dateTV1.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingEndDate));

            SYMRobotoTextView dateTV2 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.monthOnCalender);
            String month = DateFormat.format("MMM", meetingStartDate).toString();
            month = month.toUpperCase();
            dateTV2.setText(month);

            SYMRobotoTextView dateTV3 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.dateOnCalender);
            dateTV3.setText(DateFormat.format("dd", meetingStartDate));


        } else {
            mCalendarViewLayout.setVisibility(View.GONE);
            mCalenderFlag.setVisibility(View.GONE);

        }
    }

    /**
     * For messages that are not meeting requests, reads each downloaded .ics attachment. When
     * MIMEReader finds meeting data in one, the updated message is saved. Every error is ignored.
     */
    private void checkIfCalendarRequest() {
        try {
            if (mCurrentMessage.Attachments != null && mCurrentMessage.Attachments.size() >= 1
                    && MailMessage.IsMeetingRequest(mCurrentMessage.MessageType) == false) {
                for (AttachmentInfo ai : mCurrentMessage.Attachments) {
                    if (ai.AttachmentName.toLowerCase().endsWith(".ics")) {
                        try {
                            if (ai.isDownloaded && ai.cachedPath != null) {
                                try {
                                    File fl = new File(ai.cachedPath);
                                    if (fl.exists()) {
                                        StringBuilder finalName = new StringBuilder();
                                        String sBlock = SYMViewAttachments.getFileContentAsString(mCurrentMessage, ai.cachedPath, finalName);
                                        if (MIMEReader.updateMeetingRequestIfOne(mCurrentMessage, sBlock)) {
                                            mCurrentMessage.save(BaseServiceProvider.getAppDatabase(), null);
                                            CallLogger.Log("Updated message with calendar information");
                                        }
                                    }
                                }catch (Exception ex2) {
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }catch(Exception ex){

        }
    }

    /**
     * Handles S/MIME attachments of a message: starts decryption, marks it as signed,
     * or starts downloading the secure content.
     */
    private boolean checkUnsignMessage(final MailMessage msg, BoolWrapper waitForDecryption) {
        // Returns false when an S/MIME part is not yet available, starting its download unless one
        // is already running. Returns true otherwise, including on any exception.
        // waitForDecryption is set when a background decrypt was started, and the scan then
        // continues with the next attachment.
        try {
            if (msg.Attachments != null && msg.Attachments.size() >= 1) {
                for (AttachmentInfo ai : msg.Attachments) {
                    String name = ai.AttachmentName.toLowerCase();
                    boolean bEncrypt = PolicyManager.polRequireStorageCardEncryption(name);
                    if (StoopidHelpers.isSMIMEFile(name)) {

                        CallLogger.Log("Checking Encrypted or Signed Message "  + " with attachment name " + name
                            + " isDownLoaded = " + ai.isDownloaded + "; CachedPath " + ai.cachedPath + "; isEncryptedFile " +
                                StoopidHelpers.isSMIMEEncryptedFile(name) + "; isSignedFile = " + StoopidHelpers.isSMIMESignatureFile(name));

                        // A downloaded encrypted part, or a signature to check, starts a background
                        // decrypt and moves on with continue, so later attachments are still examined.
                        if (ai.isDownloaded && ai.cachedPath != null && (StoopidHelpers.isSMIMEEncryptedFile(name) || StoopidHelpers.isSMIMESignatureFile(name))) {
                            try {
                                File fl = new File(ai.cachedPath);
                                if (fl.exists()) {
                                    DecryptInBG bg = new DecryptInBG();
                                    bg.parentActivity = (BaseActivity)getActivity();
                                    bg.msg = msg;
                                    bg.ai = ai;
                                    CallLogger.Log("going to exec decrypt in bg");
                                    bg.execute();
                                    CallLogger.Log("started decrypt in bg");
                                    // The caller returns right after seeing this flag, leaving the
                                    // rest of the render to DecryptInBG's completion.
                                    waitForDecryption.Value = true;

                                    continue;
                                }
                            }catch (Exception ex) {
                            }
                        }
                        if (ai.isDownloaded && ai.cachedPath != null && StoopidHelpers.isSMIMESignatureFile(name)) {
                            try {
                                File fl = new File(ai.cachedPath);
                                if (fl.exists()) {
                                    msg.setSigned(true);
                                    msg.save(BaseServiceProvider.getAppDatabase(), null);
                                    return true;
                                }
                            }catch (Exception ex) {
                            }
                        }
                        // Only one secure-content download runs at a time. When it completes, the
                        // attachment list is set to null and the message rendered again.
                        if (!bImageDownloadStarted) {
                            bImageDownloadStarted = true;
                            Runnable runInUIThread = new Runnable() {
                                @Override
                                public void run() {
                                    CallLogger.Log("refreshing on smime download..");
                                    mCurrentMessage.Attachments = null;
                                    updateMessage(mCurrentMessage);
                                }
                            };
                            CallLogger.Log("Starting attachment download for signed document");
                            ArrayList<String> downloadList = new ArrayList<String>();
                            downloadList.add(ai.AttachmentID);
                            UIHelpers.showToast(getActivity(), getString(R.string.trying_to_download_secure_message_content_please_wait));
                            AttachmentManager.StartDownLoad(getActivity(), runInUIThread, downloadList, mCurrentMessage, bEncrypt);
                        }
                        // Returning false at the first S/MIME part that is not available ends the
                        // scan.
                        return false;
                    }
                }
                CallLogger.Log("SMIME Decrypting not done");
            }
            return true;
        }catch (Exception ex) {
            return true;
        }
    }

    /*
     * Decrypting S/MIME files comes here
     */
    private synchronized boolean decryptFile(MailMessage msg, AttachmentInfo ai, StringBuilder sbErr) {
        // Runs on DecryptInBG's worker thread and is synchronized on this instance. It returns
        // true only when the PIN must be asked for. sbErr receives a note to show, and it stays
        // empty after a successful decrypt. If the same message is already decrypted, only the
        // object reference is refreshed.
        if (mEncryptedMessageBody != null && mEncryptedMessageID.equals(msg.MessageID)) {
            CallLogger.Log("Email already decrypted, breaking..");
            mEncryptedMessageObject = msg;
            return false;
        }
        // Any other cached decryption is discarded before this one starts.
        resetEncryptedMessage();
        // The attachment is staged to a working path before P7M processing.
        String attpath = SecurityConfig.stageData(ai.cachedPath,false);
        CallLogger.Log("Decrypting attachment from " + attpath);
        StringBuilder sbmime = new StringBuilder();
        int orgAttachments = msg.AttachmentCount;

        BoolWrapper bIsEncrypted = new BoolWrapper();

        new ArrayList<String>();
        ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();

        StringBuilder sbError = new StringBuilder();
        CallLogger.Log("Starting to process the encrypted message:: processP7M");
        String result = SMIMEUtils.processP7M(attpath, sbmime, certs, bIsEncrypted, msg,sbError);
        CallLogger.Log("Completion to process the encrypted message:: processP7M with result");

        // An encrypted part with no result and an expired PIN returns true, so the caller prompts
        // for the PIN.
        if (bIsEncrypted.Value && result == null && SMIMEUtils.hasSMIMEPINExpired()) {
            return true;
        }
        // With no result, the stored PIN is cleared. If certificates were read, the message is
        // saved with bits 0x200 and 0x80 set and reported as a retrieved signed message. Otherwise
        // the stored body plus an error line becomes the cached body, so the error shows in place
        // of the content.
        if (result == null )
        {
            SMIMEUtils.setValidPIN(null);
            CallLogger.Log("Decrypted value is null" );
            if (certs.size() > 0) {
                // means that this is a savable signed message and it need not get re-processed

                msg.MessageFlags |= 0x200;
                msg.MessageFlags |= 0x80;
                msg.save(BaseServiceProvider.getAppDatabase(), null);

                sbErr.append(MainApp.getResString(R.string.retrieved_signed_message));
                return false;
            }

            sbErr.append(MainApp.getResString(R.string.error_extracting_s_mime_message_body));

            // The error text follows a CRLF, and HTML bodies also get two <br/> tags before it.
            mEncryptedMessageBody = msg.Body + "\r\n";
            if (msg.BodyFormat.equals("HTML"))
                mEncryptedMessageBody += "<br/><br/>\r\n";

            mEncryptedMessageBody += MainApp.getResString(R.string.error_extracting_s_mime_message_body) + ": " + sbError.toString();
            mEncryptedMessageBodyType = msg.BodyFormat;
            mEncryptedMessageID = msg.MessageID;
            mEncryptedMessageObject = msg;


            return false;
        }
        CallLogger.Log("Decrypted result is of length " + result.length());

        // Not encrypted means the content was only wrapped. The unwrapped text replaces the stored
        // body, the format follows the returned MIME type and the message is saved, so later
        // renders need no processing.
        if (bIsEncrypted.Value == false) {
            // then just copy into body
            CallLogger.Log("Decrypted value :Sbmime " + sbmime.length() + " result length" + result.length());

            msg.Summary = null;
            msg.setBody(result);
            // Only a type equal to text/html, ignoring case, gives HTML. Every other type is
            // treated as Text.
            if (sbmime.toString().toLowerCase().equals("text/html")) {
                msg.BodyFormat = "HTML";
            } else {
                msg.BodyFormat = "Text";
            }

            msg.MessageFlags |= 0x200;
            msg.save(BaseServiceProvider.getAppDatabase(), null);
            sbErr.append(MainApp.getResString(R.string.retrieved_signed_message));

        } else {
            CallLogger.Log("ELSE Decrypted value :Sbmime " + sbmime.length() + " result length" + result.length());
            // Decrypted content is kept only in the static cache and is not written to the message
            // body.
            mEncryptedMessageBody = result;

            if (sbmime.toString().toLowerCase().equals("text/html")) {
                mEncryptedMessageBodyType = "HTML";
            } else {
                mEncryptedMessageBodyType = "Text";
            }
            // Each mismatch between the stored format or flags and what processing found is
            // corrected. The message is saved once if anything changed, including an attachment
            // count that grew during processing.
            boolean bChanged = false;
            if (mEncryptedMessageBodyType != null && ((msg.BodyFormat == null) || msg.BodyFormat.equals(mEncryptedMessageBodyType) == false)) {
                CallLogger.Log("Setting proper body format");
                msg.BodyFormat = mEncryptedMessageBodyType;
                bChanged = true;
            }
            if (bIsEncrypted.Value && (MailMessage.isSMIMEEncrypted(msg.MessageFlags) == false)) {
                CallLogger.Log("Setting message to encrypted");
                msg.setEncrypted(true);
                bChanged = true;
            }
            // The signed flag follows the certificates: none found clears it, some found sets it,
            // and a message that already holds a certificate has it set.
            if (certs.size() == 0 && MailMessage.isSMIMESigned(msg.MessageFlags) == true) {
                CallLogger.Log("Setting signed to false as certs are not present");
                msg.setSigned(false);
                bChanged = true;
            }
            if (certs.size() > 0 && MailMessage.isSMIMESigned(msg.MessageFlags) == false) {
                CallLogger.Log("Setting signed to true as certs are present");
                msg.setSigned(true);
                bChanged = true;
            }
            if (msg.hasSMIMECert() && MailMessage.isSMIMESigned(msg.MessageFlags) == false) {
                CallLogger.Log("Setting signed to true message has certs");
                msg.setSigned(true);
                bChanged = true;
            }
            if (orgAttachments < msg.AttachmentCount) {
                bChanged = true;

            }

            if (bChanged) {
                CallLogger.Log("Saving message to db with changes");
                msg.save(BaseServiceProvider.getAppDatabase(), null);
            }

            mEncryptedMessageID = msg.MessageID;
            mEncryptedMessageObject = msg;

            // A PIN that expired during processing still leaves the cached body in place, but
            // returns true so the PIN is asked for.
            if (SMIMEUtils.hasSMIMEPINExpired()) {
                CallLogger.Log("SMIME PIN has expired");

                return true;
            }
            sbErr.append("");
            // Emptied, so DecryptInBG takes its success path.
            sbErr.replace(0, sbErr.length(), "");
        }
        return false;
    }
    /**
     * Goes through the private showDialog, whose case 6 replaces any open prompt with a new secure
     * PIN entry dialog.
     */
    private void popupPINForSMIME()
    {
        showDialog(6);
    }
    /**
     * For meeting requests, opens the calendar day view on the meeting's start date. Other
     * messages are ignored.
     */
    protected void showCalendarForEvent(MailMessage msg) {
        if (msg.IsMeetingRequest()) {

            Intent data = new Intent();
            data.setAction("windroid.VIEW_CALENDAR_DAY");
            data.putExtra("windroid.extra.CALENDAR_MODE", CalendarView.VIEW_MODE.Day.ordinal());
            data.putExtra("windroid.extra.SHOW_DATE", msg.MeetingStart.getTime());
            startActivity(data);
        }
    }
	/**
	 * Moves the message to the junk folder found while building the action sheet. The true flag
	 * selects the junk confirmation setting instead of the move one.
	 */
	protected void junkMessage()
	{
		moveItemToFolderConfirm(junkFolder,true);
	}
	/**
	 * Mark, move and delete need a shown message whose Direction is not 3 and that is not a search
	 * result.
	 */
	protected boolean canOperateOn()
	{
		if (mCurrentMessage==null)
			return false;
		int direction = mCurrentMessage.Direction;
		if (  direction==  3
				||mCurrentMessage.IsSearchResult	 ) 
			return false;

		return true;
	}

	
	/**
	 * Unless the rights forbid forwarding, replaces the main pane with a compose fragment that
	 * carries the forward id and any cached decrypted body and type. On tablets both panes are
	 * hidden during the swap and shown again after the commit.
	 */
	protected void forwardMessage() {
		if (mCurrentMessage  != null) {
			if(!mCurrentMessage.IRMCanForward())
			{
				UIHelpers.showToast(getActivity(), getString(R.string.cannot_perform_this_operation_protected_message));
			}
			else
			{
				if(((SYMEmailViewActivity)getActivity()).isTablet)
				{
					getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
					getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
				}
				((SYMEmailViewActivity)getActivity()).showEmailDetailView() ;
				long iitem = mCurrentMessage._id;
				//Show add/ edit fragment
				SYMEmailAddEditFragment editFragment= new SYMEmailAddEditFragment();
				Bundle argument =new Bundle();
				argument.putLong("windroid.extra.FWD_ITEM_ID", iitem);
				// Passing the decrypted body gives the compose screen content that exists only in
				// the static cache.
				if(mEncryptedMessageBody!=null)
				{
					argument.putString("windroid.extra.DECRYPTED_BODY", mEncryptedMessageBody);
				}
				if(mEncryptedMessageBodyType!=null)
				{
					argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", mEncryptedMessageBodyType);
				}
				editFragment.setArguments(argument);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The fragment is recorded both in the activity's own back stack and in the
				// fragment manager's back stack.
				transaction.replace(R.id.mainPane	, editFragment);
				((SYMEmailViewActivity)getActivity()).addToBackStack(editFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Compose");
				if(((SYMEmailViewActivity)getActivity()).isTablet)
				{
					getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
				}
			}
		}
	}

		/**
		 * Same flow as forwardMessage, gated by the reply right and keyed by REPLY_ITEM_ID.
		 */
		protected void replyMessage() {
			if (mCurrentMessage  != null) {
				if(!mCurrentMessage.IRMCanReply())
				{
					UIHelpers.showToast(getActivity(), getString(R.string.cannot_perform_this_operation_protected_message));
				}
				else
				{
					if(((SYMEmailViewActivity)getActivity()).isTablet)
					{
						getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
						getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
					}
					((SYMEmailViewActivity)getActivity()).showEmailDetailView() ;
					long iitem = mCurrentMessage._id;
					//Show add/ edit fragment
					SYMEmailAddEditFragment editFragment= new SYMEmailAddEditFragment();
					Bundle argument =new Bundle();
					argument.putLong("windroid.extra.REPLY_ITEM_ID", iitem);
					if(mEncryptedMessageBody!=null)
					{
						argument.putString("windroid.extra.DECRYPTED_BODY", mEncryptedMessageBody);
					}
					if(mEncryptedMessageBodyType!=null)
					{
						argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", mEncryptedMessageBodyType);
					}
					editFragment.setArguments(argument);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.mainPane	, editFragment);
					((SYMEmailViewActivity)getActivity()).addToBackStack(editFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Compose");
					if(((SYMEmailViewActivity)getActivity()).isTablet)
					{
						getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
					}
				}
			}
		}

			/**
			 * Same flow as forwardMessage, gated by the reply-all right and keyed by
			 * REPLYALL_ITEM_ID.
			 */
			protected void replyAllMessage() {
				if (mCurrentMessage  != null) {
					if(!mCurrentMessage.IRMCanReplyAll())
					{
						UIHelpers.showToast(getActivity(), getString(R.string.cannot_perform_this_operation_protected_message));
					}
					else
					{
						if(((SYMEmailViewActivity)getActivity()).isTablet)
						{
							getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
							getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
						}
						((SYMEmailViewActivity)getActivity()).showEmailDetailView() ;
						long iitem = mCurrentMessage._id;
						//Show add/ edit fragment
						SYMEmailAddEditFragment editFragment= new SYMEmailAddEditFragment();
						Bundle argument =new Bundle();
						argument.putLong("windroid.extra.REPLYALL_ITEM_ID", iitem);
						if(mEncryptedMessageBody!=null)
						{
							argument.putString("windroid.extra.DECRYPTED_BODY", mEncryptedMessageBody);
						}
						if(mEncryptedMessageBodyType!=null)
						{
							argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", mEncryptedMessageBodyType);
						}
						editFragment.setArguments(argument);
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.mainPane	, editFragment);
						((SYMEmailViewActivity)getActivity()).addToBackStack(editFragment);
						transaction.addToBackStack(null);
						transaction.commit();
						((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Compose");
						if(((SYMEmailViewActivity)getActivity()).isTablet)
						{
							getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
							getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
						}
					}
				}
			}

				/**
				 * The menu is inflated only in single pane. Items are then removed for messages
				 * canOperateOn rejects, when copy/paste is disabled or the rights forbid
				 * extraction, and when categories are unsupported. Print is also removed when
				 * rights, policy or S/MIME encryption forbid it.
				 */
				@Override
				public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
					super.onCreateOptionsMenu(menu, inflater);
					if(!((SYMBaseHostActivity)getActivity()).isDualPane)
					{
						inflater.inflate(R.menu.viewmessage, menu);
						if(!canOperateOn()){
							menu.removeItem(R.id.mnuMsgUnread);
							menu.removeItem(R.id.mnuMsgDelete);
							menu.removeItem(R.id.mnuMsgMove);
						}
						//Check if Copy/Paste is allowed
						if (PolicyManager.polDisableCopyPaste())
						{
							menu.removeItem(R.id.mnuMsgPrint);
							menu.removeItem(R.id.mnuEmailNewEvent);
							menu.removeItem(R.id.mnuEmailNewTask);
						}
						else if(mCurrentMessage!=null && !mCurrentMessage.IRMCanExtract())
						{
							menu.removeItem(R.id.mnuMsgPrint);
							menu.removeItem(R.id.mnuEmailNewEvent);
							menu.removeItem(R.id.mnuEmailNewTask);
						}

						BaseServiceProvider bsp =BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");

						if(!bsp.supportsCategories())
							menu.removeItem(R.id.mnuMsgCategorize);

						//Remove print if the message rights, the admin policy or S/MIME encryption do not allow it
						if(mCurrentMessage!=null && (!mCurrentMessage.IRMCanPrint() || PolicyManager.polDisablePrinting()  || MailMessage.isSMIMEEncrypted(mCurrentMessage.MessageFlags))){
							menu.removeItem(R.id.mnuMsgPrint);
						}


					}

				}
				/**
				 * Items are handled only when the base class did not handle them, and the method
				 * returns true in every case.
				 */
				@Override
				public boolean onOptionsItemSelected(MenuItem item) {
					if(!super.onOptionsItemSelected(item))
					{
						// Handle item selection
						if (item.getItemId() == R.id.mnuMsgCategorize) {

							categorize();

						}else if (item.getItemId() == R.id.mnuMsgUnread) {
							markUnread();
						} else if (item.getItemId() == R.id.mnuMsgPrint) {
							printMessage();
						}else if (item.getItemId() == R.id.mnuMsgCompose) {
							composeMessage(getActivity());
						}else if (item.getItemId() == R.id.mnuMsgDelete) {
							deleteMessage();
						}else if (item.getItemId() == R.id.mnuMsgForward) {
							forwardMessage();
						}else if (item.getItemId() == R.id.mnuMsgReply) {
							replyMessage();
						}else if (item.getItemId() == R.id.mnuMsgReplyAll) {
							replyAllMessage();
						}else if (item.getItemId() == R.id.mnuMsgMove) {
							moveMessage();
						}else if (item.getItemId() == R.id.mnuEmailRefetch) {
							// Resetting lLastDownloadedMessage lets startFetchRest download the
							// same message again.
							lLastDownloadedMessage = -1;
							startFetchRest(mCurrentMessage,true);
						}else if (item.getItemId() == R.id.mnuEmailOptions) {
							SYMEmailListFragment.showEmailOptions(getActivity());
						}else if(item.getItemId()==R.id.mnuEmailNewTask){
							SYMEmailViewActivity.makeTask(getActivity(), mCurrentMessage.Subject,mCurrentMessage.Body,mCurrentMessage.CatIDs);

						}else if(item.getItemId()==R.id.mnuEmailNewEvent){
							SYMEmailViewActivity.makeEvent(getActivity(), mCurrentMessage.Subject,mCurrentMessage.Body,mCurrentMessage.CatIDs);
						}
					}
					return true;
				}
				/**
				 * The selection table maps the message id to itself, giving Categorizer a
				 * selection of just this message.
				 */
				private void categorize()
				{
					Categorizer catz = new Categorizer();
					Hashtable<Integer,Integer> mSelectionIDs = new  Hashtable<Integer,Integer>();
					mSelectionIDs.put(mCurrentMessage._id, mCurrentMessage._id);
					catz.setCategories(mSelectionIDs, null, (BaseActivity)getActivity());
				}
				/**
				 * Shows a refusal when the rights, the print policy, required storage encryption
				 * or S/MIME encryption forbid printing. Otherwise it prints the message's
				 * printable HTML under its subject.
				 */
				public void printMessage() {

					if(mCurrentMessage!=null) {

						if(!mCurrentMessage.IRMCanPrint() || PolicyManager.polDisablePrinting() ||
								PolicyManager.polRequireStorageCardEncryption(null) ||
								MailMessage.isSMIMEEncrypted(mCurrentMessage.MessageFlags)){
							showConfirmationMessage(getString(R.string.unable_to_print_due_to_security_settings));
							return;
						}

						PrinterHelpers.print(getActivity(), mCurrentMessage.Subject, 
								mCurrentMessage.getPrintableHTML(((BaseActivity)getActivity()).mAccountParams));
					}
				}

				void composeMessage(Activity ctx) {
					Intent data = new Intent();
					data.setAction("windroid.SEND_MAIL");
					ctx.startActivity(data);
				}

				/**
				 * With true, a refresh starts only when the provider supports instant refresh.
				 * With false, a refresh always starts.
				 */
				protected void invokeRefreshThread(boolean instantRefresh) {
					BaseServiceProvider bsp =BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
					if((instantRefresh&& bsp.instantRefresh()) || !instantRefresh)
					{
						StartupReceiver.startRefreshing(getActivity(), null, true, false,false);
					}
				}
				/**
				 * Drafts hide the reply-all, forward, calendar, attachments and signature
				 * controls. Other messages show them, wire previous, next, reply, reply-all and
				 * forward, and then hide any reply or forward button that the rights forbid.
				 */
				private void setupListeners() {

					ImageView btnReply = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.BtnReply);
					// In the draft branch the reply button's own visibility is not changed.
					if(mCurrentMessage!=null && mCurrentMessage.isDraftMessage()){

						emailDetailViewLayoutParent.findViewById(R.id.BtnReplyAll).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.BtnForward).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.calendar).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.signature).setVisibility(View.GONE);

					}else{
						// Visibility is reset to VISIBLE first, so a control hidden for a draft or
						// a restricted message appears again for the next message.
						btnReply.setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.BtnReplyAll).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.BtnForward).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.calendar).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.signature).setVisibility(View.VISIBLE);

						ImageButton btnPrev = (ImageButton)emailDetailViewLayoutParent.findViewById(R.id.BtnPrevious);
						btnPrev.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								prevMessage();
							}
						});
						ImageButton btnNext = (ImageButton)emailDetailViewLayoutParent.findViewById(R.id.BtnNext);
						btnNext.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								nextMessage();
							}
						});

						ImageView btnReplyAll = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.BtnReplyAll);
						btnReplyAll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								replyAllMessage();
							}
						});

						RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());


						ImageView btnForward = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.BtnForward);
						btnForward.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								forwardMessage();
							}
						});

						getActivity().getWindowManager();
						btnReply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								replyMessage();
							}
						});

						if(mCurrentMessage!=null && !mCurrentMessage.IRMCanReplyAll()) {
							btnReplyAll.setVisibility(View.GONE);
						}
						if(mCurrentMessage!=null && !mCurrentMessage.IRMCanReply()) {
							btnReply.setVisibility(View.GONE);
						}
						if(mCurrentMessage!=null && !mCurrentMessage.IRMCanForward()) {
							btnForward.setVisibility(View.GONE);
						}
					}
				}
				/**
				 * Single-choice dialog with item 0 preselected. Picking an item runs its action
				 * and closes the dialog.
				 */
				protected void popupRespondOptions() {
					AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());
					bldr.setTitle(R.string.respond);

					CharSequence[] cs =new CharSequence[]{
							getString(R.string.reply),
							getString( R.string.reply_all),
							getString( R.string.forward)};

					bldr.setSingleChoiceItems(cs, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which)
							{
							case 0:
								replyMessage();
								break;
							case 1:
								replyAllMessage();
								break;
							case 2:
								forwardMessage();
								break;
							}
							dialog.dismiss();
						}
					});

					bldr.setNegativeButton(R.string.cancel, null);
					bldr.show();
				}

				private void updateHeaderColor() {
					if(mCurrentMessage!=null)
					{

					}
				}

						/**
						 * Category ids are trimmed and turned into filter objects for the grid.
						 * The row is hidden when there are none.
						 */
						private void updateAppliedCategories() {
							if(mCurrentMessage==null)
							{
								mAppliedCategoriesLayout.setVisibility(View.GONE);
								return;
							}

							ArrayList<Object> mAppliedFilters = new ArrayList<Object>();
							if(mCurrentMessage!=null && mCurrentMessage.CatIDs!=null && mCurrentMessage.CatIDs.trim().length()>0)
							{
								mAppliedFilters = SYMUtils.getCategoryListFromIDs(mCurrentMessage.CatIDs.trim());
							}

							mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
							mAppliedCategoriesLayout.setVisibility(mAppliedFilters.size()>0?View.VISIBLE:View.GONE);
						}
						/**
						 * Parses only the lists that are still null. The expand button is shown
						 * when any list is non-empty, and is made INVISIBLE otherwise, which keeps
						 * its space in the layout.
						 */
						private void fillAddressee() {
							if(mCurrentMessage!=null){
								if(tos==null) {
									String toText = mCurrentMessage.StrTo;
									if(mCurrentMessage.IsSentItem){
									}
									tos = Addressee.ParseAddresses(toText);
								}

								if(ccs == null) {
									ccs= Addressee.ParseAddresses(mCurrentMessage.StrCC);
								}

								if(bccs==null) {
									bccs= Addressee.ParseAddresses(mCurrentMessage.StrBCC);
								}
								
								if((tos != null && tos.size() > 0 ) || (ccs != null && ccs.size() > 0) || (bccs != null && bccs.size() > 0)){
									mExpandeCollapseAttendeesIV.setVisibility(View.VISIBLE);
								}else{
									mExpandeCollapseAttendeesIV.setVisibility(View.INVISIBLE);										
								}
							}
						}

						/**
						 * Appends the names of the given addressees, separated by "; ".
						 * @param addrs addressees whose names are appended
						 * @param toDetails builder the names are appended to
						 */
						private void appendNames(
								ArrayList<Addressee> addrs, StringBuilder toDetails) {
							// Ann and Bob give "Ann; Bob". A null name is appended as the text
							// "null".
							if(addrs!=null){
								for(int i = 0;i < addrs.size();i++) {
									toDetails.append(addrs.get(i).Name);
									if(i < addrs.size()-1) {
										toDetails.append("; ");
									}
								}
							}
						}


						private String getInitials(Contact contact) {
							String initials = SYMUtils.getContactInitials(contact);
							// When the contact gives no initials, the first character of the From
							// name is used. For a From of "\"bob\" <b@x>" this gives "B".
							if((initials == null || initials.trim().length() <= 0) && mCurrentMessage!=null &&
									(mCurrentMessage.StrFrom!=null) && (mCurrentMessage.StrFrom.toString().length() > 0)){
								initials= Character.toString(Addressee.tryExtractName(mCurrentMessage.StrFrom).charAt(0));
							}
							if(initials!=null)
								initials = initials.toUpperCase();
							return initials;
						}
						/**
						 * For a single parsed sender, shows the contact's circular photo, or its
						 * initials when there is no photo, and makes the shown view open the
						 * contact. An unknown sender gets initials and a tap that opens a
						 * new-contact editor. With no sender or several, both views stay hidden
						 * and the photo's click handler is removed.
						 */
						private void updateContactPhoto() {
							if(mCurrentMessage!=null){
								String fromText = mCurrentMessage.StrFrom;
								if(mCurrentMessage.IsSentItem){
								}
								ImageView iv =(ImageView)emailDetailViewLayoutParent.findViewById(R.id.contactPhotoIcon);
								SYMRobotoTextView initialsView = (SYMRobotoTextView)emailDetailViewLayoutParent.findViewById(R.id.contactInitialsView);

								iv.setVisibility(View.GONE);
								initialsView.setVisibility(View.GONE);

								boolean bHandlerSet = false;

								getActivity().getApplicationContext();
								try {
									ArrayList<Addressee> tos = Addressee.ParseAddresses(fromText);
									if(tos!=null && tos.size() == 1){
										final String eml = tos.get(0).Email;
										final String name = tos.get(0).Name;
										SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
										final Contact ct = Contact.getContactForEmail(db, eml);
										if(ct!=null){
											View v =initialsView;
											if(ct.Photo!=null){
												try{
													iv.setVisibility(View.VISIBLE);
													// The photo bytes are decoded, resized and cropped
													// to a circle. The resized bitmap is kept if
													// cropping returns null.
													Bitmap bm = BitmapFactory.decodeByteArray(ct.Photo,0,ct.Photo.length);
													bm = ContactPhotoHelper.resizePhoto(bm);
													Bitmap circbm = StoopidHelpers.getCircularBitmap(bm);
													if(circbm!=null)
														bm = circbm;							        
													iv.setImageBitmap(bm); // load the contact photo in imageView
													v=iv;
												}catch(Exception e){
												}
											}else{

												initialsView.setVisibility(View.VISIBLE);
												initialsView.setText(getInitials(ct));	
											}
											// v is the photo view when a photo loaded, and the
											// initials view otherwise.
											v.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														Addressee tag = (Addressee)v.getTag();
														Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
														intent.setAction("windroid.SHOW_CONTACT");
														intent.putExtra("windroid.extra.ITEM_ID", (long)ct._id);
														getActivity().startActivity(intent);
													}catch(Exception e){
														//Kuch karne ka fayda nahi hai
													}

												}
											});
											bHandlerSet = true;
										}else{
											// ct is null here, so getInitials falls back to the
											// first letter of the name in the From text.
											initialsView.setVisibility(View.VISIBLE);
											initialsView.setText(getInitials(ct));	
											initialsView.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
														intent.setAction("windroid.EDIT_CONTACT");
														intent.putExtra("windroid.extra.CONTACT_EMAIL", eml);
														intent.putExtra("windroid.extra.CONTACT_NAME", name);
														getActivity().startActivity(intent);
													}catch(Exception e){
														//Kuch karne ka fayda nahi hai
													}

												}
											});
											bHandlerSet = true;
										}
									}
								}catch(Exception e){

								}finally{
									if(!bHandlerSet){
										iv.setOnClickListener(null);
									}
								}

							}
						}

    /**
     * Cycles the flag state 2 → 1 → 0 → 2 and redraws the icons. Any other value is left
     * unchanged.
     */
    protected void setFlag() {
        if (mCurrentMessage.FlagStatus == 2) {
            updateFlag(1);
            updateFlags();
        }
        else
            if (mCurrentMessage.FlagStatus == 1) {
                updateFlag(0);
                updateFlags();
            }
            else
                if (mCurrentMessage.FlagStatus == 0) {
                    updateFlag(2);
                    updateFlags();
                }
    }
	

	/**
	 * Clears the previous meeting response and asks the activity to show dialog 5.
	 */
	public static void respondAppointment(Activity acti){
		DlgMeetingResponse.clear();
		acti.showDialog(5);
	}
	
	/**
	 * Deletes any row for this message whose Direction is 2, queues the meeting response with the
	 * optional text (the last argument is 0 when it is to be sent, 2 otherwise) and starts a sync.
	 * The view then closes on the UI thread even if queuing failed.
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
			// Posted from the finally block, so the view closes after the current UI work, on
			// failure as well.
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
	 * The bitwise OR evaluates both operands, so the gesture detector sees every event even when
	 * the activity has already consumed it.
	 */
	public boolean dispatchTouchEvent(MotionEvent evt) {
		boolean bret = this.getActivity().dispatchTouchEvent(evt);
		return bret |mGestureDetector.onTouchEvent(evt);
	}

	/**
	 * Like the other gesture callbacks, this returns false, so the detector never consumes an
	 * event.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	

	/**
	 * Loads the next message in the same scope as the list. On success it resets the addresses,
	 * action sheet and attachments panel, renders, redraws the address rows, selects the id in the
	 * activity and refreshes a tablet's list pane. With no next message it returns false after a
	 * rate-limited toast and a short vibration.
	 */
	private boolean nextMessage() {
		boolean handled = false;
		if(mCurrentMessage != null){
			onEmailChanged();
			
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
			
			MailMessage msg =null;
			try {
				// Scope arguments: search mode, restriction to the current folder (off when all
				// folders are shown or when opened from a conversation or filter), and the
				// conversation flag.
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
				Bundle argument = getArguments();
				// The argument bundle is updated so that a later refreshSafe reloads this message
				// rather than the first one opened.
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

	// Shows at most one toast every 3 seconds
	private void showToastAfterTimeout(String msg) {
		// Toasts at 0 s and 2.5 s show only the first; one at 3.1 s shows again. The gap must be
		// strictly over 3000 ms.
		Date now = new Date();
		if(mLastToast == null || (now.getTime() - mLastToast.getTime() > 3000)){
			UIHelpers.showToast(this.getActivity(), msg);
			mLastToast = now;
		}
	}

	/**
	 * Reloads the open panel's list for the current message. A hidden or unbound panel, or an id
	 * of -1, is skipped.
	 */
	void refreshAttachmentsForSelectedItem(){
		if(mCurrentMessage!= null && mAttachmentsLayout != null && mAttachmentsLayout.getVisibility()!= View.GONE ){
			long itemId = mCurrentMessage._id;
			if(itemId!= -1){
				mAttachmentsLayout.showAttachmentsForEmailItem(itemId);
			}
		}
	}


	
	/**
	 * Three states: with no panel yet, the panel is bound and opened; a hidden panel opens; a
	 * visible one closes. The button rotates from 0 to 90 degrees on open and from 90 to 0 on
	 * close, over 200 ms.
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
	 * Only a visible panel is closed. It is detached from the fragment and the reference nulled,
	 * so the next open binds it again.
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

	
	/**
	 * Clears and nulls all three lists, so fillAddressee and updateAttendeesView parse the next
	 * message's addresses fresh.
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
	 * Each container is emptied and refilled by its own background task, which measures names
	 * against the container's width.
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
	 * Mirror of nextMessage, using getPrevMessage and the previous-message toast.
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
	 * Creates the legacy dialogs by id: 3 for addressees (none when no message is shown), 5 for
	 * the meeting response, 4 for the folder chooser, 6 for PIN entry and 10 for speech. An
	 * unknown id returns null.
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
	 * Resets each dialog's Cancelled flag and installs cancel and dismiss listeners. A dismiss
	 * acts only when the dialog was not cancelled first.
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
				// Without a message, the addressees dialog is closed at once.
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
						// A chosen folder goes through the same confirmation as other moves and is
						// stored as the last used folder.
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
				
				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgGetString)dlg).Cancelled = true;
					//Cleanup the message to start with.					
					resetEncryptedMessage();
					// Cancelling the PIN drops the decrypted cache and leaves the view.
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
			// The speech dialog is bound to the current message's row id.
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
	 * Clears the static decrypted body, type and id. If the cached message is encrypted, its
	 * non-S/MIME attachments are deleted before the reference is dropped.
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
	 * A correct PIN records the prompt time, initialises the hardware providers, marks the session
	 * and posts a refresh. A wrong one clears the cache, shows a toast, and either asks again or
	 * closes the view on the fifth failure.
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
			// The refresh is only posted, so it runs after setValidPIN below has stored the PIN.
			updateMessageSafe(new StringBuilder());
			SMIMEUtils.setValidPIN(sPassword);
		}else{
			bPINOKForThisSession = false;
			SMIMEUtils.setValidPIN(null);
			resetEncryptedMessage();
			UIHelpers.showToast(MainApp.Instance, this.getString(R.string.invalid_certificate_pin_entered));
			nSMIMEPINAttempts++;
			// Failures 1 to 4 reopen the prompt, and the fifth closes the view.
			if(nSMIMEPINAttempts >= 5){
				finishCurrentView();
			}else{
				popupPINForSMIME();
			}
			
		}
		
	}



	/**
	 * Registers sl on the first accelerometer at UI rate. A device without one only logs the fact.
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
	 * Downloads the full message on a low-priority thread, then posts a refresh that shows any
	 * error text as a toast. A request for the same id as the last one is ignored until
	 * lLastDownloadedMessage is reset.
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
		// Recorded before the thread starts, so a quick second request is already suppressed.
		lLastDownloadedMessage = msg._id;
		Thread FetcherThread = new Thread(){
			@Override
			public void run(){
				try{
					BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx,"Exchange Mail");
					StringBuilder err = new StringBuilder();
					bsp.downloadFullMessage(mmsg, bText, err);
					updateMessage(err);
				}catch(Exception e){
					
				}
				finally{
					// Database handles are cleaned up whether or not the download succeeded.
					BaseServiceProvider.cleanupDatabases();
				}
			}
		};
		FetcherThread.setPriority(Thread.MIN_PRIORITY);
		FetcherThread.start();
	}
	
	protected void updateMessage(StringBuilder err) {
		try{
			updateMessageSafe(err);
		}catch(Throwable e){
			
		}
		
	}

	/**
	 * Can be called from any thread. The error text is captured now, and the toast and reload
	 * happen later on the UI handler.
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

	public void makeTask(){
		// Only when the rights allow extraction is a task created from the subject, body and
		// categories.
		if (mCurrentMessage.IRMCanExtract()) {
		SYMEmailViewActivity.makeTask(getActivity(),mCurrentMessage.Subject, mCurrentMessage.Body, mCurrentMessage.CatIDs);
		}
	}
	
	public void makeEvent(){
		if (mCurrentMessage.IRMCanExtract()) {
		SYMEmailViewActivity.makeEvent(getActivity(),mCurrentMessage.Subject, mCurrentMessage.Body, mCurrentMessage.CatIDs);
		}
	}

	/**
	 * Overrides Fragment.getContext to return the host activity's application context.
	 */
	@Override
	public Context getContext() {
		return this.getActivity().getApplicationContext();
	}

	/**
	 * A tilt with |dX| over 10 pages the web view down for positive values and up for negative
	 * ones, then applies the header hide/show rule. Smaller values are ignored.
	 */
	@Override public void onJerkUp(int dX) {
		try{ 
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
	
	
	/**
	 * Back first closes an open action sheet. Otherwise it unlocks the drawer and sends a refresh
	 * broadcast on tablets. With no stacked fragment it lets the activity handle back; with one it
	 * pops back to the list view.
	 */
	@Override
	public boolean onBackPressed() {

		if (getActivity() == null)
		{
			return false;
		}
		if (isActionSheetVisible()) {
			dismissActionSheet();
			return true;
		}
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		if(((SYMBaseHostActivity)getActivity()).isTablet) {
			getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
		}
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
		return (mCurrentMessage!=null && !mCurrentMessage.IRMCanExtract());
	}
	public void dismissActionSheet() {
		hideActionSheet();
	}


	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}

	/**
	 * Leaves the detail view and does nothing without an activity. Tablets get a refresh
	 * broadcast, and single-pane layouts unlock the drawer and return to the list; in dual pane
	 * the view stays in place.
	 */
	private void finishCurrentView() {
		if(getActivity() != null) {
			if (((SYMBaseHostActivity) getActivity()).isTablet) {
				getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
			}
			if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
				((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
				((SYMEmailViewActivity) getActivity()).popTop();
				((SYMEmailViewActivity) getActivity()).showEmailListView();
				((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView("List");
			}
		}
	}





	

	/**
	 * Toolbar buttons are identified by the drawable-id tags set in onCreateView. The action
	 * button toggles the action sheet and hides the dial-in panel before showing it.
	 */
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



	/**
	 * Opens the draft in the compose fragment through the same pane-swap steps as forwardMessage,
	 * keyed by DRAFT_ITEMID.
	 */
	private void composeDraftMessage() {
		if(((SYMBaseHostActivity)getActivity()).isTablet) {
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
		}
		((SYMEmailViewActivity) getActivity()).showEmailDetailView();
		SYMEmailAddEditFragment editFragment = new SYMEmailAddEditFragment();
		Bundle argument = new Bundle();
		argument.putLong("windroid.extra.DRAFT_ITEMID", mCurrentMessage._id);
		editFragment.setArguments(argument);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainPane, editFragment);
		((SYMEmailViewActivity) getActivity()).addToBackStack(editFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView(
				"Compose");
		if(((SYMBaseHostActivity)getActivity()).isTablet) {
			getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
		}
	}



		/**
		 * The speak dialog receives the message's row id. Its confirm and cancel callbacks do
		 * nothing.
		 */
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
			dialog.mCurrentMessageID = mCurrentMessage._id;
			dialog.show(getActivity().getFragmentManager(), "SpeakMailDialog");

		}





	/**
	 * Re-derives each attachment's downloaded state from disk. It checks the current path name and
	 * then the older naming, each with a fallback path when the file is missing, and marks the
	 * attachment downloaded only for a non-empty file.
	 */
	private void refreshAttachmentsDownloadedStatus(ArrayList<AttachmentInfo> al) {
		if (al != null && mCurrentMessage!=null){
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
			for (int ii=0;ii<al.size();ii++){
				AttachmentInfo ai = al.get(ii);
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
						// Zero-length files count as not downloaded. When both exist, the
						// current-format path wins.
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



	/**
	 * Acts only when the attachments button is shown. It opens the panel if needed, reloads it and
	 * starts downloading whatever is pending.
	 */
	private void downloadAllAttachments () {
		ImageView btn = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow);
		if (btn.getVisibility()==View.VISIBLE) {
			if (mAttachmentsLayout==null || mAttachmentsLayout.getVisibility() == View.GONE) {
				onAttachmentsContainerAction(btn);
			}
			if (mAttachmentsLayout!=null){
				refreshAttachmentsForSelectedItem();
				mAttachmentsLayout.startDownloadingPendingAttachments();
			}
		}
	}
	/**
	 * With a bound panel, the answer is whether the panel's list is not fully downloaded.
	 * Otherwise each non-S/MIME attachment is checked on disk as in
	 * refreshAttachmentsDownloadedStatus; the first one that is neither on disk nor downloading
	 * gives true, and none gives false.
	 */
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
		return (!SYMViewAttachments.allAttachmentsDownloaded(al));
	}




	private void cleanupActionSheet () {

		isActionSheetAttached = false;
	}


	/**
	 * Builds the action sheet once per display. It holds the reply items for meeting requests,
	 * then mark, move, download-all when allowed and pending, quick replies, flag and category
	 * when supported, refresh, task and event unless extraction is barred, print, and junk when a
	 * junk folder exists. It also switches the bottom bar between mail and meeting buttons.
	 */
	private void populateActionSheetItems() {


		if(!isActionSheetAttached){

			ArrayList<SYMActionSheetItem> actionSheetTitles = new ArrayList<>();
			View mailsBtnLayout = emailDetailViewLayoutParent.findViewById(R.id.btnsForMailMessage);
			View calenderBtnLayout = emailDetailViewLayoutParent.findViewById(R.id.btnsForCalenderInvite);

			// Meeting requests show the calendar button bar and put reply, reply all and forward
			// into the sheet. Cancellations hide both bars, and every other message shows the mail
			// bar.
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

				// The mark item reads Unmark for a seen message and Mark otherwise. Its handler
				// toggles the read state to match.
				SYMActionSheetItem markItem = new SYMActionSheetItem(R.drawable.actionb_mark, mCurrentMessage.IsSeen ? getString(R.string.Unmark) : getString(R.string.Mark));
				actionSheetTitles.add(markItem);

			}

			SYMActionSheetItem moveItem = new SYMActionSheetItem(R.drawable.actionb_move, getString(R.string.Move));
			actionSheetTitles.add(moveItem);

			boolean attachAllowed = ((BaseActivity)getActivity()).mAccountParams.canDownloadAttachments(null);
			boolean ttdAttachments = attachmentsPendingDownload();
			if (attachAllowed && ttdAttachments) {

				SYMActionSheetItem  downloadAllItem = new SYMActionSheetItem(R.drawable.actionb_download, getString(R.string.cmenu_attachment_download_all));
				actionSheetTitles.add(downloadAllItem);

			}

			SYMActionSheetItem item = new SYMActionSheetItem(R.drawable.actionb_quickreply, getString(R.string.quick_replies));
			actionSheetTitles.add(item);

			// Enable Flag and Category option only if the ServiceProvider supports it  

			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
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

				boolean bDisabled = PolicyManager.polDisableCopyPaste() || (mCurrentMessage!=null && !mCurrentMessage.IRMCanExtract());
				
				if(!bDisabled) {

					SYMActionSheetItem taskItem = new SYMActionSheetItem(R.drawable.actionb_maketask, getString(R.string.make_task));
					actionSheetTitles.add(taskItem);

					SYMActionSheetItem eventItem  = new SYMActionSheetItem(R.drawable.actionb_makeevent, getString(R.string.make_event));
					actionSheetTitles.add(eventItem);

				}
			
			    SYMActionSheetItem printItem = new SYMActionSheetItem(R.drawable.actionb_print, getString(R.string.print));
				actionSheetTitles.add(printItem);

				// Set before the junk lookup, so later calls skip the rebuild until
				// cleanupActionSheet runs.
				this.isActionSheetAttached = true;
			// adding junk folder entry to action menu
			boolean bEnabledOnly = false;
			if (bsp != null){
				// The junk lookup is limited to enabled folders unless moving to any folder is
				// allowed.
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

	/**
	 * Dispatches on the item's drawable tag and always hides the sheet afterwards.
	 */
	@Override
	public void onActionItemClick(SYMActionSheetItem item) {

		switch (item.getTag()) {

					case R.drawable.action_refresh:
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
						if (mCurrentMessage.IsSeen){
							markUnread ();
						}else {
							markAsRead (true);
						}

						// After marking, a broadcast asks the list views to refresh.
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

/**
 * Single-choice dialog preselecting Read (tag 0) for a seen message and unread (tag 1) otherwise.
 * Picking Read marks the message without a toast.
 */
public void markDialog() {
	ArrayList<SYMSubMenu> mMarkDialogItemList = new ArrayList<SYMSubMenu>();
	mMarkDialogItemList.add(new SYMSubMenu((byte) 0, getResources().getString(R.string.Read)));
	mMarkDialogItemList.add(new SYMSubMenu((byte) 1, getResources().getString(R.string.unread)));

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

	
	/**
	 * Acts only on an unseen message. It re-reads the message, queues a server read (operation 6)
	 * unless the run mode is 3 or server reads are suppressed, sets IsSeen=1 locally, and removes
	 * it from the selection under list filter 1 or 7. Widgets, list and sync are refreshed only
	 * when a server operation was queued.
	 */
	void markAsRead (boolean bToast) {
	 try {
		    String qry="", error="";
			if (mCurrentMessage!=null && !mCurrentMessage.IsSeen) {
				final long iitem= mCurrentMessage._id;
				MailMessage msg = null;
				boolean bMarked = false;
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),false);
				try{
					msg = MailMessage.getMessageForIDCompact(db, iitem);
					if (msg!=null && !msg.IsSeen){
						if (LicenseHelpers.getRunMode()!=3 && !bNoServerRead){
							MailMessage.queueOperation(db, iitem, 6, false, false, null);
							bMarked=true;
						}
					}
					error="";
					// For item 42 the query reads "Update <table> set IsSeen=1 where _id=42".
					qry = String.format("Update %s set %s=1 where %s=%d",msg.getTableName(),"IsSeen","_id",iitem);
					if (!msg.doQuery(db,qry,error))Log.e("WND-DBG",error);
					mCurrentMessage.IsSeen = true;
					if (SYMEmailListFragment.mCurrentFilter == 1 || SYMEmailListFragment.mCurrentFilter == 7) {
						removeEmailIDfromSelectionList(mCurrentMessage._id);
					}
				}
				catch (Exception merr){} finally{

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

    /**
     * Mirror of markAsRead using operation 7 and IsSeen=0. It requires canOperateOn, always shows
     * its confirmation and does not check whether the message is already unread.
     */
    void markUnread() {
        try {
            if (mCurrentMessage != null) {
                if (canOperateOn() == false) {
                    return;
                }

                long iitem = mCurrentMessage._id;
                boolean bMarked = false;
                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                MailMessage msg;
                try {
                    msg = MailMessage.getMessageForIDCompact(db, iitem);
                    if (LicenseHelpers.getRunMode() != 3 && bNoServerRead == false) {
                        MailMessage.queueOperation(db, iitem, 7, false, false, null);
                        bMarked = true;
                    }
                    String error = "";
                    String qry = String.format("Update %s set %s=0 where %s=%d", msg.getTableName(), "IsSeen", "_id", iitem);
                    if (msg.doQuery(db, qry, error) == false)
                        Log.e("WND-DBG", error);
                    mCurrentMessage.IsSeen = false;
                    updateHeaderColor();
                } catch (Exception ex) {

                } finally {
                    if (bMarked) {
                        MailWidgetProvider.forceUpdate(MainApp.Instance);
                        MultiWidgetProvider.forceUpdate(MainApp.Instance);
                        this.invokeRefreshThread(true);
                    }
                    showConfirmationMessage(getString(R.string.email_unmarked_successfully));
                }
            }
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        }
    }

    /**
     * Menu tags 3 (set), 4 (complete) and 2 (clear) map to flag states 2, 1 and 0. The current
     * state preselects its tag through the reverse mapping.
     */
    public void flagDialog(){
        ArrayList<SYMSubMenu> flag=new ArrayList<SYMSubMenu>();
        flag.add(new SYMSubMenu((byte)3,getResources().getString(R.string.txtSet)));
        flag.add(new SYMSubMenu((byte)4,getResources().getString(R.string.complete)));
        flag.add(new SYMSubMenu((byte)2,getResources().getString(R.string.clear)));

        SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener=new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
            @Override
            public void onItemSelected(SYMSubMenu subMenu) {
                int flag=0;
                switch (subMenu.getTAG()){
                    case (byte)2:flag=0;
                        break;
                    case (byte)3:flag=2;
                        break;
                    case (byte)4:flag=1;
                        break;
                }
                updateFlag(flag);
                getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
            }
        };

        byte selectedValue=-1;
        if(mCurrentMessage!=null) {
            switch (mCurrentMessage.FlagStatus) {
                case (byte) 0:
                    selectedValue = 2;
                    break;
                case (byte) 1:
                    selectedValue = 4;
                    break;
                case (byte) 2:
                    selectedValue = 3;
                    break;
            }
        }
        SYMSinglechoiceDialog dialog=new SYMSinglechoiceDialog();
        dialog.setData(getString(R.string.Flag), flag, selectedValue,onItemSelectedListener);
        dialog.show(getActivity().getFragmentManager(), "flag_dialog");
    }

    /**
     * Sets the flag in memory, queues the server change and writes FlagStatus locally. The message
     * leaves the selection when it no longer fits the list filter: cleared under filter 2 or 7, or
     * set under filter 6. The icons and sync are refreshed even after an error.
     */
    private void updateFlag(int flag) {
        mCurrentMessage.FlagStatus = flag;
        long iitem = mCurrentMessage._id;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            String error = "";
            MailMessage msg = new MailMessage();
            MailMessage.queueFlagOperation(db, iitem, flag);
            String qry = String.format("Update %s set %s=" + flag + " where %s=%d", msg.getTableName(), "FlagStatus", "_id", iitem);
            if (msg.doQuery(db, qry, error) == false)
                Log.e("WND-DBG", error);

            if( (SYMEmailListFragment.mCurrentFilter == 2 ||
                    SYMEmailListFragment.mCurrentFilter == 7) && flag == 0)   {
                removeEmailIDfromSelectionList(mCurrentMessage._id);
            }
            if(SYMEmailListFragment.mCurrentFilter == 6 && flag != 0){
                removeEmailIDfromSelectionList(mCurrentMessage._id);
            }
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        }finally {
            updateFlags();
            invokeRefreshThread(true);
        }
    }

    /**
     * The dialog returns the chosen ids as a comma-separated string. The message and the grid are
     * updated, and the message leaves the selection when a category filter is active and some
     * chosen id does not occur in the filter text.
     */
    private void categoryDialog(){
        SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {
                if (dialog instanceof String) {
                    String selectedCategories = (String) dialog;
                    if (mCurrentMessage != null) {
                        Categorizer.updateMailMessage(mCurrentMessage, selectedCategories);
                        mCurrentMessage.CatIDs = selectedCategories;
                    }
                    updateAppliedCategories();

                    if (SYMEmailListFragment.mAppliedCategoriesFilters != null && SYMEmailListFragment.mAppliedCategoriesFilters.length() > 0) {
                        boolean found = false;
                        String[] lstCats = selectedCategories.split(",");
                        if (lstCats.length > 0 && SYMEmailListFragment.mAppliedCategoriesFilters.length() > 0) {
                            for (int i = 0; i < lstCats.length; i++) {
                                // With filter "1,2" and choice "2,5", "5" does not occur in the
                                // filter, so the message is removed from the selection.
                                if (SYMEmailListFragment.mAppliedCategoriesFilters.indexOf(lstCats[i]) < 0) {
                                    found = true;
                                    break;
                                }
                            }
                        } else if (SYMEmailListFragment.mAppliedCategoriesFilters.length() > 0 && selectedCategories == "") {
                            found = true;
                        }

                        if (found)
                            removeEmailIDfromSelectionList(mCurrentMessage._id);
                    }
                    getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
                    invokeRefreshThread(true);
                }
            }

            @Override
            public void onCancelled(Object dialog) {

            }
        };

        String appliedCategories=mCurrentMessage.CatIDs;
        final SYMCategoriesDialog dialog=new SYMCategoriesDialog();
        dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
        dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
    }

    private void quickReplyDialog(){
        // Quick reply is refused with a message when the rights forbid either reply or reply-all.
        if((mCurrentMessage != null && !mCurrentMessage.IRMCanReplyAll()) ||!mCurrentMessage.IRMCanReply()){
            showConfirmationMessage(getString(R.string.unable_to_quick_reply_due_to_security_settings));
        }  else {
            doQuickReply(getActivity(), mCurrentMessage._id);
        }
    }


    protected void sendResponse(Context ctx, QuickResponse quickResponse, long itemID) {

        // A toast confirms only when sendMessageWithBody reports success.
        if (MailMessage.sendMessageWithBody(((BaseActivity) getActivity()).mAccountParams,quickResponse.Response, itemID,false,true,false)) {
            UIHelpers.showToast(getActivity(),getString(R.string.sending_message));
        }
    }


    /**
     * Offers quick replies only when the message can be answered without viewing it. The chosen
     * QuickResponse is sent through sendResponse.
     */
    public void doQuickReply(Context ctx, final long itemID) {
        boolean status = MailMessage.checkCanReplyWithoutViewing(getActivity(), itemID);
        if (status) {
            SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {
                    if(dialog!=null) {
                        sendResponse(ctx, (QuickResponse) dialog, itemID);
                    }
                }

                @Override
                public void onCancelled(Object dialog) {

                }
            };

            final SYMQuickReplyDialog dialog=new SYMQuickReplyDialog();
            dialog.setData(getString(R.string.quick_replies), onActionListener);
            dialog.show(getActivity().getFragmentManager(), "QuickReplyDialog");

        }
    }


    /**
     * Mark message deleted
     */

    protected void deleteMessage() {
        // Deletes at once when delete confirmations are off. Otherwise it asks first, with wording
        // that says device only when server deletes are suppressed.
        if(((BaseActivity) getActivity()).mAccountParams.noDeleteConfirmation()){
            deleteMessage(mCurrentMessage, getActivity());
        } else {
            final Activity ctx=getActivity();

            SYMCustomDialogFragment.SYMOnActionListener actionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {
                    deleteMessage(mCurrentMessage, ctx);
                }

                @Override
                public void onCancelled(Object dialog) {

                }
            };

            String s1;
            if (bNoServerDelete) {
                s1 = getString(R.string.are_you_sure_you_want_to_delete_this_message_from_device_);
            }
            else {
                s1 = getString(R.string.are_you_sure_you_want_to_delete_this_message_);
            }

            SYMAlertConfirmationDialog dialog=new SYMAlertConfirmationDialog();
            dialog.setData(getString(R.string.conf_delete), s1, null, getString(R.string.Delete), true, actionListener);
            dialog.show(getActivity().getFragmentManager(), "delete confirmation");
        }
    }

    /**
     * Marks the message for deletion with code 30 when it is also to be removed on the server,
     * which needs server deletes allowed and bit 1 set in Direction, and with 40 otherwise. Only
     * the server case switches to upload-only mode and syncs. Attachments and selection entries
     * are then removed, and afterDelete runs even if marking failed.
     */
    protected void deleteMessage(MailMessage msg, Context ctx) {
        {
            SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
            if (msg != null) {
                try {
                    long iitem = msg._id;
                    MailMessage.markForDeletion(db, "_id=" + iitem,
                            (!bNoServerDelete && ((msg.Direction & 1) == 1)) ? 30 : 40);
                    if (!bNoServerDelete && ((msg.Direction & 1) == 1)) {
                        BaseServiceProvider.setUploadOnlyMode();
                        invokeRefreshThread(true);
                    }
                    AttachmentCleanupThread.deleteAttachmentForMail(iitem);
                    removeEmailIDfromSelectionList(iitem);

                } catch (Exception e) {
                    Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
                }
                afterDelete();
            }
        }
    }

    /**
     * Refreshes the widgets, then opens the previous message when that option is set, or else the
     * next one when that is set. The view closes if neither option is set or no message remains.
     * Previous wins when both are set.
     */
    private void afterDelete() {
        MailWidgetProvider.forceUpdate(MainApp.Instance);
        CountWidgetProvider.forceUpdate(MainApp.Instance);
        MultiWidgetProvider.forceUpdate(MainApp.Instance);
        boolean status = false;
        if (!(bNextOnDelete || bPrevOnDelete))
            status = true;
        else{
            if(bPrevOnDelete){
                if(!prevMessage()){
                    // last message
                    status = true;
                }
            } else {
                if(!nextMessage()){
                    // last message
                    status = true;
                }
            }
        }
        ((SYMEmailViewActivity) getActivity()).setSelectedEmailId(-1);
        ((SYMEmailViewActivity) getActivity()).startMultiSelectOnListinDualPane();
        if (status)
            finishCurrentView();
    }

    void moveMessage() {
        if (mCurrentMessage != null) {
            showDialog(4);
        }
    }

    /**
     * Case 4 opens the folder picker, whose search button starts the folder search expecting
     * result 1033. Case 6 replaces any open PIN dialog with a new secure entry dialog. Other ids
     * do nothing.
     */
    private void showDialog(int dlgid) {
        switch (dlgid) {
            case 4:{

                SYMMoveToFolderDialog.SYMOnSearchFolderButtonListener onSearchFolderButtonListener=new SYMMoveToFolderDialog.SYMOnSearchFolderButtonListener() {
                    @Override
                    public void onClick() {
                        // open the folder search activity
                        Intent data = new Intent();
                        data.setAction("windroid.MAIL_SEARCH_FOLDER");
                        data.putExtra("fromMoveFolderDialog", 1);
                        startActivityForResult(data, 1033);
                    }
                };

                SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        if (dialog instanceof Folder) {
                            Folder fldr = (Folder) dialog;
                            if (fldr != null) {
                                moveItemToFolderConfirm(fldr, false);
                                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                                Folder.setLastFolder(db, fldr.FolderID);
                            }
                        }
                        moveToFolderDialog = null;
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        tempiitem = -1;
                        moveToFolderDialog = null;
                    }
                };

                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                Folder currentFolder=Folder.getFolderForFolderID(db, mCurrentMessage.FolderID);

                moveToFolderDialog=new SYMMoveToFolderDialog();
                moveToFolderDialog.setData( onSearchFolderButtonListener,getString(R.string.Move), currentFolder,onActionListener,"IPF.Note");
                moveToFolderDialog.show(getActivity().getFragmentManager(), "emaillist dialog" + dlgid);
            }break;
            case 6:{
                SYMCustomDialogFragment.SYMOnActionListener actionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        if(dialog instanceof SYMEditSecureConfirmationDialog) {
                            String sPassword = ((SYMEditSecureConfirmationDialog)dialog).getEnteredText();
                            validatePIN(sPassword);
                        }
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        resetEncryptedMessage();
                        finishCurrentView();
                    }
                };

                if(mSmimePinDialog!=null){
                    mSmimePinDialog.dismiss();
                    mSmimePinDialog=null;
                }
                mSmimePinDialog=new SYMEditSecureConfirmationDialog();
                mSmimePinDialog.setData(getString(R.string.enter_pin),
                        getString(R.string.enter_your_certificate_pin),
                        null,
                        null,
                        null,
                        null,
                        actionListener);

                mSmimePinDialog.show(getActivity().getFragmentManager(), "emaillist dialog" + dlgid);
            }break;
        }
    }

    /**
     * Refuses a move into the folder the message is already in. Otherwise it moves directly, or
     * confirms first, depending on the confirmation setting for that kind of move.
     */
    protected void moveItemToFolderConfirm(final Folder fldr, boolean bJunk) {
        if (fldr != null  ) {
            if (mCurrentMessage.FolderID.equals(fldr.FolderID)) {
                SYMCustomDialogFragment.showMessage((SYMBaseHostActivity) getActivity(), getString(R.string.error), getString(R.string.the_message_is_already_in_the_selected_folder_));
                return;
            }

            String sMsg = null;
            // Moves without asking when the matching setting is off: confirmJunkMessage for junk
            // moves and confirmMoveMessage for others.
            if (!(bJunk && ((BaseActivity) getActivity()).mAccountParams.confirmJunkMessage()) && !(!bJunk && ((BaseActivity) getActivity()).mAccountParams.confirmMoveMessage())) {
                moveToFolder(mCurrentMessage, fldr);
            }else {

                if (bJunk)
                    sMsg = getString(R.string.move_selected_message_s_to_junk_);
                else
                    sMsg = String.format(getString(R.string.move_item_s_to_folder_s_), fldr.Name);
                SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        moveToFolder(mCurrentMessage, fldr);
                    }

                    @Override
                    public void onCancelled(Object dialog) {

                    }
                };
                SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();
                dialog.setData(getString(R.string.confirm), sMsg, null, getString(R.string.Move), true, actionListener);
                dialog.show(getActivity().getFragmentManager(), getString(R.string.confirm));
            }
        }

    }

    /**
     * Queues the move, drops the id from the selection and then continues as after a delete, even
     * if queuing threw.
     */
    protected void moveToFolder(MailMessage currentMessage, Folder fldr) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            MailMessage.queueMoveOperation(db, currentMessage._id, fldr.FolderID);
        } catch (Exception e) {

        }
        removeEmailIDfromSelectionList(currentMessage._id);
        afterDelete();

    }

    /**
     * Shows the backing view behind the sheet and consumes every touch on it. Finger-up hides a
     * visible sheet unless mAnimationType is 2.
     */
    @Override
    public void showActionSheetBackingView() {
        View backingView = emailDetailViewLayoutParent.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
            backingView.setVisibility(View.VISIBLE);
            View.OnTouchListener touchListner = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // a touch on the backing view dismisses the action sheet
                    if (isActionSheetVisible() && mAnimationType != 2 && action == MotionEvent.ACTION_UP) {
                        hideActionSheet();
                    }
                    return true;
                }
            };
            backingView.setOnTouchListener(touchListner);
        }
    }

    @Override
    public void hideActionSheetBackingView() {
        View backingView = emailDetailViewLayoutParent.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
            // Hiding the backing view also clears the attached flag, so the sheet is rebuilt next
            // time it opens.
            cleanupActionSheet();
            backingView.setVisibility(View.GONE);
            backingView.setOnTouchListener(null);
        }
    }

    @Override
    public void onActionSheetSwipeToDismiss() {
        hideActionSheet();
    }

    /**
     * In dual pane without an outside launch the Up arrow is disabled; all other cases enable it.
     * When the expand button's tag is true, the address panel is hidden and the tag reset to
     * false.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (((SYMEmailViewActivity) getActivity()).isDualPane && !loadedFromOutside ) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else   {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }

        boolean tag = (boolean) mExpandeCollapseAttendeesIV.getTag();
        if(tag) {
            mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
            mExpandeCollapseAttendeesIV.setTag(false);
            emailDetailViewLayoutParent.findViewById(R.id.toccLayout).setVisibility(View.GONE);
        }

        super.onConfigurationChanged(newConfig);
    }

    private void enableSignatureValidateView(boolean enable) {
        if (enable) {
            mValidateSignatureViewSeparator.setVisibility(View.VISIBLE);
            mValidateSignatureMainView.setVisibility(View.VISIBLE);
        } else {
            mValidateSignatureViewSeparator.setVisibility(View.GONE);
            mValidateSignatureMainView.setVisibility(View.GONE);
        }
    }

    // maps a certificate validation state to the signature status shown in the view
    private byte signatureValidationStatusForCertStatus(int certValidationStatus) {
        // CERT_ISVALID gives 2 (validated), CERT_ISVALIDATING gives 1, and any other state gives 0
        // (not validated).
        byte status = 0;
        if (certValidationStatus == SYMCertValidation.CERT_ISVALID) {
            status = 0x02;
        } else if (certValidationStatus == SYMCertValidation.CERT_ISVALIDATING) {
            status = 0x01;
        }
        return status;
    }

	public interface onActionBarApprearedInDetailsViewListner {
		public void onActionBarAppearedInDetailsView();
	}
	/**
	 * Byte values shared by updateSignatureValidationStatus and
	 * signatureValidationStatusForCertStatus.
	 */
	private interface SIGNATURE_VALIDATE_STATUS {
		public static final byte NOT_VALIDATED = 0;
		public static final byte VALIDATING = 1;
		public static final byte VALIDATED = 2;
	}

	
	/**
	 * Intercepts links tapped in the body. Activation links on the fixed host start activation,
	 * tel: links feed the dial-in panel, mailto: opens compose, and anything else goes to a
	 * browsable VIEW intent. The result is true except for a tel: URL without a colon after its
	 * first character.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean exitMethod = false;
		Uri uriToLaunch = Uri.parse(url);

		if (url.toLowerCase().contains("/activatelicense.aspx")
				&& url.toLowerCase().contains("vendor.example")) {
			CallLogger.Log("Launching activation URL");
			Intent intent = new Intent("windroid.ACTIVATE");
			intent.setData(Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
		}
		// Tel intent of dialing number
		else if (uriToLaunch.getScheme() != null
				&& uriToLaunch.getScheme().equalsIgnoreCase("tel")) {

			// The number is everything after the first colon with spaces and %20 removed:
			// tel:555%201234 gives 5551234.
			int ndxColon = url.indexOf(':');
			if (ndxColon <= 0)
				return exitMethod;
			String phoneNum = url.substring(ndxColon + 1)
					.replace(" ", "")
					.replace("%20", "");
			
			if(SelectedPhoneNumberArr == null)
				SelectedPhoneNumberArr = new ArrayList<String>();
			
			// The first number opens the dial-in panel. Later ones are taken from the decoded
			// scheme-specific part with spaces removed and appended to the list.
			if (SelectedPhoneNumberArr != null && SelectedPhoneNumberArr.size() == 0) {
				SelectedPhoneNumberArr.add(phoneNum);
				showHideDialInView(false);
			} else {
				String anotherNumber = uriToLaunch.getSchemeSpecificPart().trim()
						.replace(" ", "");
				SelectedPhoneNumberArr.add(anotherNumber);
			}
			
			updateSelectedPhone();
		} else if (url.startsWith("mailto:")){
			composeMessage(url);
		}  else {
			CallLogger.Log("Going to start activity for url:" + url);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
		}
		return true;
	}
	
	/**
	 * Opens compose in the main pane with the mailto: URL as an argument, using the same pane-swap
	 * steps as forwardMessage.
	 */
	private void composeMessage(String mailToUrl) {
		if(((SYMEmailViewActivity) getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
		}
		((SYMEmailViewActivity) getActivity()).showEmailDetailView();
		
		SYMEmailAddEditFragment editFragment = new SYMEmailAddEditFragment();
		
		Bundle argument = new Bundle();
		
		if(mailToUrl != null)
			argument.putString("windroid.extra.MAIL_TO_URL", mailToUrl);
		
		editFragment.setArguments(argument);
		
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainPane, editFragment);
		((SYMEmailViewActivity) getActivity()).addToBackStack(editFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		
		((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView("Compose");
		
		if(((SYMEmailViewActivity) getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A new adapter over the current number list is set on every change, so the panel always shows
	 * the whole list.
	 */
	private void updateSelectedPhone() {
		SYMDialInNumbersAdapter dialInAdapter = new SYMDialInNumbersAdapter(getActivity(), SelectedPhoneNumberArr);
		ListView lstDialInNumbers = (ListView) emailDetailViewLayoutParent.findViewById(R.id.lstDialInNumbers);
		lstDialInNumbers.setAdapter(dialInAdapter);
	}

	// Decorating dial-in conference numbers with tel: links.
	// Kindly be careful in editing the regex!
	private String processForConfDialing(String sBody, boolean bPINS) {
		// URLs are first swapped for letter-only placeholders so their digits are not wrapped as
		// phone numbers. Every match of the number pattern then becomes an <a href='tel:…'> link,
		// and the URLs are put back.
		HashMap<String, String> mangledLinks = new HashMap<String, String>();

		String mangledBody = MangleLinks(sBody, mangledLinks);

		// Standard conference pattern
		String regex = "[\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+";

		// PINs
		if (bPINS)
			regex = "([\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+)|([0-9\\- \\.]{4,}+)";

		// "+1 555 123 4567" matches: a run of (, ), + or digits, at least six digits or
		// separators, and a final digit, #, *, comma or semicolon.
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(mangledBody);
		// $0 is the whole match, used both as the href number and as the link text.
		String dialed = matcher.replaceAll("<a href='tel:$0'>$0</a>");

		// Placeholders are restored after linking. Their letters and underscores cannot match the
		// number pattern.
		for (String key : mangledLinks.keySet()) {
			dialed = dialed.replace(key, mangledLinks.get(key));
		}

		return dialed;
	}

	// Putting in mangled UIDs that have only lowercase letters to avoid
	// conference dialing dialogs also catching these.
	private String MangleLinks(String sBody, HashMap<String, String> mangled) {
		// Matches http, https, ftp and file URLs after a word boundary. Each match is replaced in
		// turn by a fresh placeholder recorded in mangled, and the matcher is rebuilt on the
		// changed text.
		Pattern pattern = Pattern.compile(
				"\\b(https?|ftp|file):/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sBody);
		String mangledUid = makeMangledUID();
		while (matcher.find()) {
			String uidFound = matcher.group();
			// Links mangled within the same millisecond need distinct UIDs
			while (mangled.containsKey(mangledUid))
				mangledUid = "__x" + mangledUid.substring(2);
			// replaceFirst replaces the first match in the text, which is the one just found,
			// because earlier URLs are already placeholders.
			sBody = matcher.replaceFirst(mangledUid);
			mangled.put(mangledUid, uidFound);
			matcher = pattern.matcher(sBody);
			mangledUid = makeMangledUID();
		}
		return sBody;
	}

	/**
	 * Encodes the current time in milliseconds as letters, least significant digit first, with
	 * digit d becoming 'a'+d, and wraps the result in double underscores. 1234 gives "__edcb__".
	 */
	private String makeMangledUID() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		String uid = "";

		while (currentTime > 0) {
			int thisDigit = 0;
			thisDigit = (int) (currentTime % 10);
			currentTime /= 10;
			thisDigit += 'a';
			uid += (char) thisDigit;
		}

		return "__" + uid + "__";
	}

	private void showHideDialInView(boolean hideView) {
		RelativeLayout mDialInView = (RelativeLayout) emailDetailViewLayoutParent
				.findViewById(R.id.dialInMainView);
		if (!hideView) {
			mDialInView.setVisibility(View.VISIBLE);
		} else {
			mDialInView.setVisibility(View.GONE);
		}
	}
	
	// This method would set the details of signature.
	private void setValidateSignatureView(String Name, String Email,
			String Issuer, byte validateStatus, boolean enable) {
		// Each text row is shown only when its value is not blank, and the status row is set last.
		enableSignatureValidateView(enable);
		TextView nameTV = (TextView) mValidateSignatureMainView
				.findViewById(R.id.signatureFileNameTV);
		TextView mailTV = (TextView) mValidateSignatureMainView
				.findViewById(R.id.signatureMailTV);
		TextView issuerTV = (TextView) mValidateSignatureMainView
				.findViewById(R.id.signatureIssuerTV);

		if (Name != null && Name.trim().length() > 0) {
			nameTV.setVisibility(View.VISIBLE);
			nameTV.setText(Name);
		} else {
			nameTV.setVisibility(View.GONE);
		}

		if (Email != null && Email.trim().length() > 0) {
			mailTV.setVisibility(View.VISIBLE);
			mailTV.setText(Email);
		} else {
			mailTV.setVisibility(View.GONE);
		}

		if (Issuer != null && Issuer.trim().length() > 0) {
			issuerTV.setVisibility(View.VISIBLE);
			issuerTV.setText(Issuer);
		} else {
			issuerTV.setVisibility(View.GONE);
		}

		updateSignatureValidationStatus(validateStatus);
	}

	// This method would set the signature validation status for the signature.
	private void updateSignatureValidationStatus(byte validateStatus) {
		// Returns while detached, because getString needs an attached activity.
		if (getActivity() == null)
			return;
		// default sits above NOT_VALIDATED and falls into it, so any unknown value shows not
		// validated with the button enabled.
		switch (validateStatus) {
		default:
		case SIGNATURE_VALIDATE_STATUS.NOT_VALIDATED:
			mValidateSignatureStatus.setText(getString(R.string.signature_not_validated));
			mValidateSignStatusIcon.setBackgroundResource(R.drawable.sym_bg_grey_circle);
			mBtnValidateSignature.setEnabled(true);
			mBtnValidateSignature.setAlpha(1.0f);
			break;
		case SIGNATURE_VALIDATE_STATUS.VALIDATING:
			mValidateSignatureStatus.setText(getString(R.string.signature_validating));
			mValidateSignStatusIcon.setBackgroundResource(R.drawable.sym_bg_blue_circle);
			mBtnValidateSignature.setEnabled(false);
			mBtnValidateSignature.setAlpha(0.2f);
			break;
		case SIGNATURE_VALIDATE_STATUS.VALIDATED:
			mValidateSignatureStatus.setText(getString(R.string.signature_validated));
			mValidateSignStatusIcon.setBackgroundResource(R.drawable.sym_bg_green_circle);
			mBtnValidateSignature.setEnabled(false);
			mBtnValidateSignature.setAlpha(0.2f);
			break;
		}
	}

	/**
	 * Removes the id, cast to int, from both list fragments' static selections. Whenever one of
	 * those selections is left empty, the activity's onActionBarAppearedInDetailsView is called.
	 */
	private void removeEmailIDfromSelectionList(long messageID) {
		if (SYMEmailListFragment.mSelectionIDs != null && SYMEmailListFragment.mSelectionIDs.size() > 0)
		{
			if(SYMEmailListFragment.isIdSelected((int) messageID))
				SYMEmailListFragment.mSelectionIDs.remove(Integer.valueOf((int) messageID));
			
			if(SYMEmailListFragment.mSelectionIDs.size() == 0){
				((SYMEmailViewActivity)getActivity()).onActionBarAppearedInDetailsView();
			}
		}
		
		if (SYMEmailConversationListFragment.mSelectionIDs != null && SYMEmailConversationListFragment.mSelectionIDs.size() > 0)
		{
			if(SYMEmailConversationListFragment.mSelectionIDs.contains((int) messageID))
				SYMEmailConversationListFragment.mSelectionIDs.remove(Integer.valueOf((int) messageID));
			
			if(SYMEmailConversationListFragment.mSelectionIDs.size() == 0){
				((SYMEmailViewActivity)getActivity()).onActionBarAppearedInDetailsView();
			}
		}
	}
	
	/**
	 * Drafts show only the edit button and hide the bottom bar. Other messages show speak and
	 * action and hide edit.
	 */
	private void showHideActionButtonsOnMsgType(MailMessage msg) {
		LinearLayout actionButtonsLayout = (LinearLayout) mToolbar
				.findViewById(R.id.actionButtonsLayout);
		if (actionButtonsLayout != null) {
			if (msg.isDraftMessage()) {
				actionButtonsLayout.findViewWithTag(R.drawable.appb_edit).setVisibility(View.VISIBLE);
				actionButtonsLayout.findViewWithTag(R.drawable.appb_speak).setVisibility(View.GONE);
				actionButtonsLayout.findViewWithTag(R.drawable.icon_action).setVisibility(View.GONE);
				
				emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setVisibility(View.GONE);
			} else {
				actionButtonsLayout.findViewWithTag(R.drawable.appb_edit).setVisibility(View.GONE);
				actionButtonsLayout.findViewWithTag(R.drawable.appb_speak).setVisibility(View.VISIBLE);
				actionButtonsLayout.findViewWithTag(R.drawable.icon_action).setVisibility(View.VISIBLE);
				
				emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only the folder search result 1033 is handled, and only while the move dialog is open. The
	 * dialog is closed, and the chosen folder goes through moveItemToFolderConfirm and becomes the
	 * last used folder.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1033:
			if (resultCode == Activity.RESULT_OK && moveToFolderDialog != null ) {
				moveToFolderDialog.dismiss();
				moveToFolderDialog = null;
				String selectedFolderId = data.getStringExtra("OutgoingSelectedFolderID");
				if(selectedFolderId != null && selectedFolderId.length() > 0)
				{
					SQLiteDatabase db = BaseServiceProvider.getDatabase(
							getActivity(), false);
					Folder fldr = Folder.getFolderForFolderID(db, selectedFolderId);
					if (fldr != null) {
						moveItemToFolderConfirm(fldr, false);
						Folder.setLastFolder(db, fldr.FolderID);
					}
				}
			}
			break;
		}
	}

	/**
	 * Runs decryptFile off the UI thread behind a progress dialog. Afterwards it asks for the PIN
	 * when decryptFile returned true. Otherwise it shows the note and refreshes when sbErr has
	 * text, or reports success and posts a refresh.
	 */
	class DecryptInBG extends AsyncTask<String, Integer, Integer> {

		ProgressDialog fetchProgress = null;
		public BaseActivity parentActivity = null;
		public MailMessage msg = null;
		public AttachmentInfo ai = null;
		protected StringBuilder sbErr = null;

		public DecryptInBG() {
			super();
			sbErr = new StringBuilder();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			fetchProgress = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
					getString(R.string.decrypting_message_), true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// bPopupPIN is a fragment field, written on the worker thread and read in
			// onPostExecute.
			bPopupPIN = decryptFile(msg, ai, sbErr);
			CallLogger.Log("Decryption method is done with error "
					+ sbErr.toString());
			BaseServiceProvider.cleanupDatabases();
			return null;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			fetchProgress.dismiss();
			if (bPopupPIN)
				popupPINForSMIME();
			else {
				CallLogger.Log("Decryption BG task ends");
				if (sbErr.length() > 0) {
					CallLogger.Log("Decryption task gives sbErr as "
							+ sbErr.toString() + " and body ");
					showConfirmationMessage(sbErr.toString());
					// the note (signed message retrieved, or why it was refused) comes with the message it is about
					refresh();
				} else {
					try {
						showConfirmationMessage(getString(R.string.message_decrypted_successfully));
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateMessage(sbErr);
				}
			}
		}
	}
	
	/**
	 * Lays out one addressee list as rows of tappable names separated by "; ", wrapping at the
	 * container's width. Each finished row goes to onProgressUpdate, which adds it to the
	 * container on the UI thread.
	 */
	class UpdateAddresseeTask extends AsyncTask<SYMCustomLinearLayout, LinearLayout, Void> {

		SYMCustomLinearLayout layout = null;
		ArrayList<Addressee> mList = null;
		ProgressDialog progressDialog = null;
		
		public UpdateAddresseeTask(ArrayList<Addressee> ab) {
			super();
			
			mList = ab;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), null, true);
		}
		
		@Override
		protected Void doInBackground(SYMCustomLinearLayout... params) {
			layout = params[0];
			
			// With a width of 0 or less nothing is added. The size-changed listeners in
			// onCreateView run the task again, so a later pass can fill the rows.
			int layoutWidth = layout.width;
			
			if (layoutWidth > 0) {
				try {
					
					LinearLayout rowLayout = new LinearLayout(getActivity());
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);

					int width = 0;
					
					for (int i = 0 ; i < mList.size(); i++) {
						final Addressee addr = mList.get(i);

						// A blank name falls back to the email address.
						String dispName = addr.Name;
						SYMRobotoTextView semiLabel = new SYMRobotoTextView(getActivity(), R.style.caption);
						semiLabel.setTextColor(getResources().getColor(R.color.sym_cyan_blue));
						if (dispName != null && dispName.trim().length() > 0)
							semiLabel.setText(dispName);
						else
							semiLabel.setText(addr.Email);
						
						semiLabel.measure(0, 0);
						
						semiLabel.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Contact cnt = Contact
										.getContactForEmail(BaseServiceProvider
												.getAppDatabase(), addr.Email);

								if (cnt != null) {
									try {
										Intent intent = new Intent(getActivity(),
												SYMContactsViewActivity.class);

										intent.setAction("windroid.SHOW_CONTACT");
										intent.putExtra(
												"windroid.extra.ITEM_ID",
												(long) cnt._id);

										getActivity().startActivity(intent);
									} catch (Exception e) {
									}
								} else {
									try {
										Intent intent = new Intent(getActivity(),
												SYMContactsViewActivity.class);
										intent.setAction("windroid.EDIT_CONTACT");

										intent.putExtra(
												"windroid.extra.CONTACT_EMAIL",
												addr.Email);
										intent.putExtra(
												"windroid.extra.CONTACT_NAME",
												addr.Name);

										getActivity().startActivity(intent);
									} catch (Exception e) {
									}
								}
								return true;
							}
						});
						
						semiLabel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								SYMAlertConfirmationDialog.showMessage((SYMBaseHostActivity) getActivity(), null, addr.Email);
								
							}
						});
						
						// With a 300 px width, 120 px names and 10 px separators: name, separator,
						// name, separator reach 260. The third name makes 380, which exceeds 300,
						// so the first row is published and that name retried alone on a new row.
						width += semiLabel.getMeasuredWidth();
						if(width > layoutWidth){
							// A name wider than the whole container is placed alone on its own row
							// instead of being retried without end.
							if(rowLayout.getChildCount() > 0){
								// retry this addressee on the next row
								i -- ;
							}
							else {
								rowLayout.addView(semiLabel);
							}
							publishProgress(rowLayout);
							rowLayout = new LinearLayout(getActivity());
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
							width = 0;
							continue;
						}

						rowLayout.addView(semiLabel);

						if (i < mList.size() - 1) {
													
							SYMRobotoTextView separatorTV = new SYMRobotoTextView(getActivity(), R.style.caption);
							separatorTV.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymAttendeesSeparatorColor, getResources().getColor(R.color.sym_darl_grey)));
							separatorTV.setText("; ");
							
							separatorTV.measure(0, 0);
							width += separatorTV.getMeasuredWidth();
							// A separator that does not fit is dropped and ends the row.
							if(width <= layoutWidth)
							{
								rowLayout.addView(separatorTV);
							}
							else
							{
								publishProgress(rowLayout);
								rowLayout = new LinearLayout(getActivity());
								rowLayout.setOrientation(LinearLayout.HORIZONTAL);
								width = 0;
							}
						}
					}

					// The last, possibly partial, row is published after the loop.
					publishProgress(rowLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(LinearLayout... values) {
			if(values[0] != null)
				layout.addView(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * Removes rights protection through the provider in the background. Success hides the rights
	 * icon and banner and broadcasts a list refresh; failure shows a message.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, Boolean> {

		private String resp;
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			System.out.println("Progres started..");
			dialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
					getString(R.string.trying_to_remove_protection), true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean status = false;
			try {
				BaseServiceProvider bsp = BaseServiceProvider
						.getServiceProviderForAccount(getActivity(),
								"Exchange Mail");
				StringBuilder sbError = new StringBuilder();
				status = bsp.removeProtection(mCurrentMessage, sbError);
				System.out.print("********** Error "
						+ ((sbError != null) ? sbError.toString() : "no error"));
			} catch (Exception e) {
				e.printStackTrace();
				resp = e.getMessage();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Unboxes the result. doInBackground returns false when the call threw, never null.
			boolean state = (boolean) result;
			if (state) {

				mIRMFlag.setVisibility(View.GONE);
				mIRMViewSeparator.setVisibility(View.GONE);
				RelativeLayout mIRMMessageContainerView = (RelativeLayout) emailDetailViewLayoutParent
						.findViewById(R.id.readOnlyMainView);
				mIRMMessageContainerView.setVisibility(View.GONE);				
				
				showConfirmationMessage(getString(R.string.successfully_removed_protection_from_message));
				getActivity().sendBroadcast(
						new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW));

			} else
				showConfirmationMessage(getString(R.string.failed_to_remove_protection_from_message));
			BaseServiceProvider.cleanupDatabases();
		}
	}}
