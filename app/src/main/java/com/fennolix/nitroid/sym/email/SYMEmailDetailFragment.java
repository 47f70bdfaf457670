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

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {

	/**
	 * The value is in milliseconds, so 3000 is three seconds.
	 */
	private static final long SHORT_TOAST_DURATION = 3000;
	Jerker mJerker=null;

	boolean bIsSearchMode=false;
	protected boolean bRemovedRights=false;
	protected boolean bPopupPIN = false;
	/**
	 * -1 means no message has been downloaded yet.
	 */
	protected long lLastDownloadedMessage=-1;

	GestureDetector mGestureDetector = null;
	static boolean bNoServerDelete=false;
	static boolean bNoServerRead=false;
	static boolean bShowBar = true;
	static boolean bDownloadImages = false;
	static boolean bNextOnDelete = false;
	static boolean bPrevOnDelete = false;
	static boolean bAlwaysExpandFolders = false;
	boolean bMoveToAny=false;

	MailMessage mCurrentMessage=null;

	/**
	 * -1 marks that the original text size has not been captured yet.
	 */
	float mOriginalTextSize = -1;

	/**
	 * These encrypted-message fields and the session PIN flag are static, so their state is shared
	 * by all instances and outlives any single fragment.
	 */
	protected static String mEncryptedMessageBodyType = null;
	protected static String mEncryptedMessageBody = null;
	protected static String mEncryptedMessageID = null;
	protected static MailMessage mEncryptedMessageObject = null;
	/**
	 * Once set, the PIN is not asked again for other instances, because the flag is static.
	 */
	protected static boolean bPINOKForThisSession = false;
	public boolean isFirstTimeLoad() {
		return firstTimeLoad;
	}


	public void setFirstTimeLoad(boolean firstTimeLoad) {
		this.firstTimeLoad = firstTimeLoad;
	}

	Hashtable<Integer,Folder> mFolderOffsetMap = null;

	private ArrayList<String> SelectedPhoneNumberArr;
	boolean bShowingAllFolders;
	private boolean loadedFromOutside;

	private RelativeLayout mCCLayout;
	private RelativeLayout mBCCLayout;
	private RelativeLayout mToLayout;
	protected int tempiitem = -1;
	protected boolean bImageDownloadStarted = false;
	protected Handler uiThreadCallBack = new Handler();

	protected CustomWebView mCustomWebView = null;

	/**
	 * This counts PIN attempts for the S/MIME PIN dialog held in mSmimePinDialog.
	 */
	private int nSMIMEPINAttempts=0;
	private View emailDetailViewLayoutParent = null;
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

	private final long SCROLLVIEW_ANIM_DURATION = 300;

	private boolean launchedWhenConvSettingOrFilterOn = false;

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
	 * Attaching this listener makes a view take clicks without doing anything with them.
	 */
	private View.OnClickListener mDoNothingClickListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// do nothing	
		}
	};

	/**
	 * This is static, so every instance of this fragment shares one flip state, and it is written
	 * from the sensor callback.
	 */
	public static boolean flip = false;
	private boolean isChildEvent = false;

	private SYMViewAttachments mAttachmentsLayout;

	private Folder junkFolder = null;

	private View.OnClickListener mMeetingRespondeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The view tag must be a Byte, or the cast throws. Tag 0 is decline (code 10), 1 is
			// accept (9) and 2 is tentative (11). Any other tag leaves the title null and the
			// response 0.
			byte respondeType = (Byte)v.getTag();
			String title = null;
			int response = 0;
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
			final int responseToSend = response;
			SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
				
				@Override
				public void onConfirmed(Object action) {
					// defaults: no optional message, response not sent to the server
					String optionalMessage = ""; boolean sendResponse = false;
					// The dialog's action is read as [Boolean sendResponse, String message]. Any
					// other shape keeps the defaults: an empty message and no response sent.
					if(action instanceof Object[])
					{
						Object[] response = (Object[])action;
						sendResponse = (Boolean) response[0];
						optionalMessage = (String) response[1];
					}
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
			dialog.show(getActivity().getFragmentManager(), "meeting response");
		}
	};

	private boolean firstTimeLoad = false;
	
	/**
	 * -10000 is a starting value that no real height is expected to match, so the first height
	 * comparison counts as a change.
	 */
	int mLastHeight = -10000;

	View.OnTouchListener TextViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        	ScrollView sv1 =(ScrollView)emailDetailViewLayoutParent.findViewById(R.id.textScroller);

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
            	        int height = display.getHeight();
            	        
            	        // The header is hidden once the body is scrolled past a third of the
            	        // display height. For example, on a 1920-pixel-high display it hides
            	        // beyond a scroll of 640.
            	        if (scroll > height / 3)
            	        	title.setVisibility(View.GONE);
            	        else
            	        	title.setVisibility(View.VISIBLE);

            	        // The scroll view is scrolled to its current position again after the
            	        // header's visibility changes.
            	        sv1.scrollTo(scrollx, scroll);
        			}
        		}
        		catch(Exception e)
        		{
        			// Any failure while toggling the header is ignored, and the touch still passes
        			// through.
        			;//nothing
        		} 
        	}
        	// Returning false leaves the event unconsumed, so the scroll view still handles its
        	// own touch and scroll behaviour.
        	return false;
        }
	};
	
	private Event mEvent = null;
	
	ArrayList<Addressee> tos = null;
	ArrayList<Addressee> ccs = null;
	ArrayList<Addressee> bccs = null;
	protected Date mLastToast = null;

	private boolean isActionSheetAttached = false;
	SYMEditSecureConfirmationDialog mSmimePinDialog = null;

	public SYMEmailDetailFragment() 
	{
	}

	
	protected void endScreenCapture() 
	{
		// The flag passed here is true only when a message is loaded and its IRM rights forbid
		// extracting content.
		StoopidHelpers.endScreencapListener(this.mCurrentMessage!= null && !this.mCurrentMessage.IRMCanExtract());
	}
	
	// toggles the flip state from the sensor's x axis value
	SensorEventListener sl = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			try
			{
				// The flip flag uses hysteresis: it turns on only when the x-axis reading exceeds
				// 4 in magnitude and turns off only when it drops below 0.2. Readings in between
				// keep the current state, so small tilts near either threshold do not toggle it
				// back and forth.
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
	
	
}
