/*
 * Shows one calendar event in detail and lets the user act on it: respond to an invitation, edit,
 * delete, duplicate, forward, reply, move, categorize, set free/busy, privacy and reminder, and
 * dial conference numbers found in the notes. onResume loads the event into mEvent from the
 * fragment arguments, then refreshView fills the header, category chips, attendee lists and HTML
 * body from mEvent. Attendee rows are laid out by two AsyncTask classes that each field layout
 * starts when its size changes, reading the lists fillAddressee stores in fields. Phone links
 * tapped in the body collect in SelectedPhoneNumberArr, which the dial-in panel turns into one
 * tel: URL. Reminder changes, deletes and moves are written to the database and followed by a sync
 * refresh.
 */
package com.fennolix.nitroid.sym.calendar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.activesync.ASResponseSync;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.email.SYMDialInNumbersAdapter;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMOnSwipeTouchListner;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomReminderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fennolix.nitroid.helpers.StoopidHelpers.isKindle;
import static com.fennolix.nitroid.helpers.StoopidHelpers.isNullOrEmpty;
import static com.fennolix.nitroid.helpers.StoopidHelpers.isYes;
import static com.fennolix.nitroid.helpers.StoopidHelpers.linkifyString;

/**
 * Implements URLClickHandler; getWebClient hands this fragment to CustomWebView.GetWebViewClient,
 * and shouldOverrideUrlLoading holds the handling for tdphone: links.
 */
public class SYMCalendarDetailFragment extends SYMBaseFragment implements URLClickHandler {

	private LinearLayout mAttendeesLayout;
	private View mAttendeesSeparator;
	private LinearLayout mOrganizerLayout;
	private LinearLayout mRequiredLayout;
	private LinearLayout mOptionalLayout;
	private SYMCustomLinearLayout mOptionalFieldLayout;
	private LinearLayout mResourcesLayout;
	private RelativeLayout mDialInButton;
	private RelativeLayout mDialInView;
	SimpleCursorAdapter mAdapter = null;
	private Event mEvent = null;
	private ArrayList<SYMSubMenu> mPrivacy = null;
	private View mMainView = null;
	private boolean bShowRes = false;
	private LinearLayout mAppliedCategoriesLayout = null;
	private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;
	private GridView mAppliedCategoriesGridView = null;
	private Spinner mReminderSpinner;
	private SYMMoveToFolderDialog moveToFolderDialog = null;
	private ImageView mExpandeCollapseAttendeesIV;
	private LinearLayout mMainAttendeesLayoutForAll;
	private SYMCustomLinearLayout mMainAttendeesFieldLayout;
	private SYMRobotoTextView mBtnEditCustomReminder = null;

	private SYMCustomLinearLayout mOrganizerFieldLayout;
	private SYMCustomLinearLayout mRequiredFieldLayout;
	private SYMCustomLinearLayout mResourcesFieldLayout;

	/**
	 * Shared by the decline, accept and tentative buttons; each button's Byte tag (0, 1, 2, set at
	 * the end of onCreateView) picks the dialog title and the response code passed to
	 * respondAppointment.
	 */
	private OnClickListener mMeetingRespondeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag must be a Byte; the cast and unboxing fail on any other or missing tag.
			byte respondeType = (Byte) v.getTag();
			String title = null;
			final int response;

			// Mapping: tag 0 gives code 10, tag 1 gives 9, tag 2 gives 11; any other tag leaves
			// the title null and sends 0.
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
				response = 0;
				break;
			}

			final int responseToSend = response;
			SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener(){

				@Override
				public void onConfirmed(Object dialog) {
					String optionalMessage = "";
					// The dialog reports the typed text as a String; any other result object sends
					// an empty message.
					if(dialog instanceof String){
						optionalMessage = (String) dialog;
					}

					respondAppointment(responseToSend,optionalMessage,true);
				}

				@Override
				public void onCancelled(Object dialog) {

				}
			};
			// The response is sent only after the user confirms this dialog; cancelling does
			// nothing.
			SYMEditConfirmationDialog dialog = new SYMEditConfirmationDialog();
			dialog.setData(title, getString(R.string.optional_message), true, actionListener);
			dialog.show(getActivity().getFragmentManager(), "meeting response");
		}
	};

	private String mRepeatsArray[] = null;
	/**
	 * Filled by fillAddressee and read later by the size-change listeners set in onCreateView, so
	 * they must be set before the layouts report a size.
	 */
	ArrayList<Addressee> organizers = null;
	ArrayList<Addressee> required = null;
	ArrayList<Addressee> optionals = null;
	ArrayList<Addressee> resources = null;
	/**
	 * Holds {first Addressee, number of remaining addresses, isResource flag}, built by
	 * fillAddressee for the collapsed one-line summary; null until a summary is needed.
	 */
	Object[] mainAttendeesItem = null;
	/**
	 * Raised just before a programmatic spinner selection so the resulting onItemSelected call
	 * neither saves a reminder nor opens the custom dialog; the listener lowers it after one call.
	 */
	boolean isSpinnerFirstCall = false;

	private String[] mRemindersArray=null;
	/**
	 * Indexed by spinner position in step with the Cal_Detail_Edit_ReminderNames entries: minutes
	 * before the start, with -1 meaning no reminder and -2 the custom choice that opens dialog 17.
	 * Example: position 4 gives 15 minutes.
	 */
	private int[] mReminderValues = new int[]{-1,0,5,10,15,30,60,-2};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.showevent, container, false);
		// The layout's toolbar becomes the activity's support action bar, with a back arrow as the
		// up indicator.
		mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Privacy choices for showPrivacyDialog; each tag is the value written to mEvent.Privacy
		// and used to preselect the current choice.
		mPrivacy = new ArrayList<SYMSubMenu>();
		mPrivacy.add(new SYMSubMenu((byte)0, getString(R.string.normal)));
		mPrivacy.add(new SYMSubMenu((byte)1, getString(R.string.personal)));
		mPrivacy.add(new SYMSubMenu((byte)2, getString(R.string.pvate)));
		mPrivacy.add(new SYMSubMenu((byte)3, getString(R.string.confidential)));

		// Find the custom reminder button and implement its listener
		mBtnEditCustomReminder = (SYMRobotoTextView) mMainView.findViewById(R.id.btnEditCustomReminder);
		mBtnEditCustomReminder.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// 17 is the custom reminder dialog id handled in showDialog.
				showDialog(17);

			}
		});

		// Initialize the reminder spinner
		mReminderSpinner = (Spinner) mMainView.findViewById(R.id.spn_reminder);

		mOrganizerLayout = (LinearLayout) mMainView.findViewById(R.id.organizerLayout);
		mRequiredLayout = (LinearLayout) mMainView.findViewById(R.id.requiredLayout);
		mOptionalLayout = (LinearLayout) mMainView.findViewById(R.id.optionalLayout);
		mResourcesLayout = (LinearLayout) mMainView.findViewById(R.id.resourcesLayout);
		mAttendeesSeparator = mMainView.findViewById(R.id.attendeesSeparator);

		mAppliedCategoriesGridView  = (GridView) mMainView.findViewById(R.id.categoriesGridview);
		mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(),SYMCalendarDetailFragment.this , null);
		mAppliedCategoriesGridView.setAdapter(mAppliedFiltersAdapter);
		mAppliedCategoriesLayout = (LinearLayout) mMainView.findViewById(R.id.appliedCategoriesLayout);

		mOrganizerFieldLayout = (SYMCustomLinearLayout) mMainView.findViewById(R.id.organizerFieldsLayout);
		// Each field layout re-lays its names whenever its size changes: old rows are cleared and
		// an UpdateAddresseeTask runs with the matching list, because the wrapping depends on the
		// measured width.
		mOrganizerFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {

			@Override
			public void onSizeChanged() {
				mOrganizerFieldLayout.removeAllViews();
				new UpdateAddresseeTask(organizers).execute(mOrganizerFieldLayout);
			}
		});

		mRequiredFieldLayout = (SYMCustomLinearLayout) mMainView.findViewById(R.id.requiredFieldsLayout);
		mRequiredFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {

			@Override
			public void onSizeChanged() {
				mRequiredFieldLayout.removeAllViews();
				new UpdateAddresseeTask(required).execute(mRequiredFieldLayout);
			}
		});

		mOptionalFieldLayout = (SYMCustomLinearLayout) mMainView.findViewById(R.id.optionalFieldsLayout);
		mOptionalFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {

			@Override
			public void onSizeChanged() {
				mOptionalFieldLayout.removeAllViews();
				new UpdateAddresseeTask(optionals).execute(mOptionalFieldLayout);
			}
		});
		mResourcesFieldLayout = (SYMCustomLinearLayout) mMainView.findViewById(R.id.resourcesFieldsLayout);
		mResourcesFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {

			@Override
			public void onSizeChanged() {
				mResourcesFieldLayout.removeAllViews();
				new UpdateAddresseeTask(resources).execute(mResourcesFieldLayout);

			}
		});
		mExpandeCollapseAttendeesIV = (ImageView) mMainView.findViewById(R.id.expandcollapseAttendeesFields);

		mExpandeCollapseAttendeesIV.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
		mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(),R.attr.SymDrawableExpandBtnForEventDetail,R.drawable.icon_expand_grey));
		// The Boolean tag records the expanded state; false means collapsed, with only the summary
		// row shown.
		mExpandeCollapseAttendeesIV.setTag(false);
		mMainAttendeesLayoutForAll = (LinearLayout) mMainView.findViewById(R.id.attendeesHeaderLayout);
		mMainAttendeesFieldLayout = (SYMCustomLinearLayout) mMainView.findViewById(R.id.attendeesFieldsLayout);
		mMainAttendeesFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {

			@Override
			public void onSizeChanged() {
				mMainAttendeesFieldLayout.removeAllViews();
				new UpdateMainAddresseeTask(mainAttendeesItem).execute(mMainAttendeesFieldLayout);

			}
		});

		mAttendeesLayout = (LinearLayout)mMainView.findViewById(R.id.attendeesLayout);
		// Starts collapsed: the full attendee sections are hidden and the one-line summary is
		// visible.
		mAttendeesLayout.setVisibility(View.GONE);
		mMainAttendeesLayoutForAll.setVisibility(View.VISIBLE);

		mExpandeCollapseAttendeesIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Toggles between the full sections and the summary, swapping the icon and
				// flipping the tag.
				boolean tag = (boolean) v.getTag();
				if(tag){
					mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(),R.attr.SymDrawableExpandBtnForEventDetail,R.drawable.icon_expand_grey));
					mExpandeCollapseAttendeesIV.setTag(false);
					mAttendeesLayout.setVisibility(View.GONE);
					mMainAttendeesLayoutForAll.setVisibility(View.VISIBLE);
				} else {
					mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(),R.attr.SymDrawableCollapseBtnForEventDetail,R.drawable.icon_collapse_grey));
					mExpandeCollapseAttendeesIV.setTag(true);
					mAttendeesLayout.setVisibility(View.VISIBLE);
					mMainAttendeesLayoutForAll.setVisibility(View.GONE);
				}
			}
		});
		mDialInView = (RelativeLayout)mMainView.findViewById(R.id.dialInMainView);

		ListView lstView = (ListView)mMainView.findViewById(R.id.lstDialInNumbers);
		// Swiping either way over the number list, or over the panel below, hides the dial-in
		// panel and discards the selected numbers.
		lstView.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity()){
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
		mDialInView.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity()){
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
		mDialInButton = (RelativeLayout)mMainView.findViewById(R.id.btnDialInCall);
		mDialInButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Builds one dial string from the selected numbers: the first gets ";", middle
				// ones "#;", the last "#". Example: 5551234, 1234, 99 gives 5551234;1234#;99#; two
				// numbers a, b give a;b#; a single number gives a;.
				if(SelectedPhoneNumberArr!=null && SelectedPhoneNumberArr.size()>0){
					String numberToDial = "";
					int ctr=0;
					for (String s : SelectedPhoneNumberArr) {
						if(ctr == 0)
							numberToDial = s+";";
						else if(ctr == SelectedPhoneNumberArr.size()-1)
							numberToDial +=s + "#";
						else
							numberToDial += s + "#;";
						ctr++;
					}
					// "#" is escaped as %23 so Uri.parse keeps it in the dialed string instead of
					// starting a fragment; the other replacements turn encoded commas back into
					// commas and drop encoded spaces. Example: tel:5551234;1234%23;99%23.
					String sURL = ("tel:" + numberToDial).replace("#", "%23").replace("%2C", ",").replace("%20", "");
					CallLogger.Log("Dialing URL : " + sURL);
					if (mEvent != null) {
						// The dialed URL is kept in ErrorMessage and saved, so updateRedialButton
						// can offer it again later.
						mEvent.ErrorMessage = sURL;
						mEvent.save(BaseServiceProvider.getAppDatabase(), null);
						updateRedialButton();
					}
					// ACTION_CALL places the call directly, which needs the CALL_PHONE permission.
					Intent i = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(sURL));
					startActivity(i);
					// After dialing, the panel closes and the list adapter is rebuilt before the
					// selection is dropped.
					showHideDialInView(true);
					SelectedPhoneNumberArr.clear();
					updateSelectedPhone();
					SelectedPhoneNumberArr = null;
				}
			}
		});
		// Tags 0, 1 and 2 choose the response code in mMeetingRespondeListener.
		ImageView btn = (ImageView) mMainView.findViewById(R.id.BtnDecline);
		btn.setTag((byte)0);
		btn.setOnClickListener(mMeetingRespondeListener);
		btn = (ImageView) mMainView.findViewById(R.id.BtnAccepted);
		btn.setTag((byte)1);
		btn.setOnClickListener(mMeetingRespondeListener);
		btn = (ImageView) mMainView.findViewById(R.id.BtnTentative);
		btn.setTag((byte)2);
		btn.setOnClickListener(mMeetingRespondeListener);

		return mMainView;
	}


	/**
	 * true hides the dial-in panel, false shows it.
	 */
	private void showHideDialInView(boolean flag) {
		mDialInView.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	/**
	 * Looks up the event from a new intent in the same order as onResume (object ID, then GUID,
	 * then item ID), but without converting the GUID and without refreshing the view; the
	 * CANCELEVENT extra is read and not used.
	 */
	public void onNewIntent(Intent intent) {
		SQLiteDatabase db = null;
		String uid = intent.getStringExtra("windroid.extra.OBJECT_ID");
		intent.getStringExtra("windroid.extra.CANCELEVENT");
		String evtGID = intent.getStringExtra("windroid.extra.EVENT_GUID");
		long iitem = intent.getLongExtra("windroid.extra.ITEM_ID", -1);
		// Look up the event by object ID, GUID or item ID
		if (!isNullOrEmpty(evtGID) || !isNullOrEmpty(uid) || (iitem != -1)) {
			db = BaseServiceProvider.getDatabase(getActivity(), true);
			try {
				if (!isNullOrEmpty(uid))
					mEvent = Event.getEventForID(db, uid);
				else if (!isNullOrEmpty(evtGID))
					mEvent = Event.getEventForGUID(db, evtGID);
				else
					mEvent = Event.getEventForID(db, iitem);
			} finally {
			}
		}
	}

	/**
	 * onHeaderButtonsClick switches on these same drawable ids to dispatch edit, delete and the
	 * action sheet.
	 */
	private void addHeaderActions(){
		// Header buttons: edit, delete, and the action sheet
		ArrayList<Integer> buttonIds = new ArrayList<>();
		buttonIds.add(R.drawable.appb_edit);
		buttonIds.add(R.drawable.appb_delete);
		buttonIds.add(R.drawable.icon_action);
		setupToolBarActions(buttonIds);
	}

	@Override
	public void onResume() {
		((SYMBaseHostActivity)getActivity()).lockMainNavDrawer();
		super.onResume();
		// Runs before mEvent is loaded below, so on the first resume the sheet gets the organizer
		// item set; the action button rebuilds it from the loaded event before showing.
		populateActionSheetItems();
		registerRefreshViewReceiver();
		Bundle arguments = getArguments();
		if(arguments!=null){

			String uid = arguments.getString("windroid.extra.OBJECT_ID");
			long iitem = arguments.getLong("windroid.extra.ITEM_ID", -1);
			String dodelete = arguments.getString("windroid.extra.CANCELEVENT");
			String evtGID = arguments.getString("windroid.extra.EVENT_GUID");
			// The GUID is converted before the emptiness check, so the check and the lookup see
			// the converted value.
			evtGID = Event.convertGuidToUID(evtGID);
			SQLiteDatabase db = null;
			// Look up the event by object ID, GUID or item ID
			if (!isNullOrEmpty(evtGID) || !isNullOrEmpty(uid) || (iitem != -1)) {
				db = BaseServiceProvider.getDatabase(getActivity(), true);
				try {
					if (!isNullOrEmpty(uid))
						mEvent = Event.getEventForID(db, uid);
					else if (!isNullOrEmpty(evtGID))
						mEvent = Event.getEventForGUID(db, evtGID);
					else
						mEvent = Event.getEventForID(db, iitem);
				} finally {
				}

				// An ID that matches no stored event closes this view at once.
				if(mEvent == null)
				{
					this.finish();
					return;
				}
				else{
					BaseServiceProvider bsp = null;
					bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
					// bShowRes must be set before refreshView, since fillAddressee and
					// updateAttendees include resources only when it is true.
					bShowRes = bsp.mAccountParams.getEnableResources();
				}

				addHeaderActions();

				// When isYes accepts the CANCELEVENT argument, the delete confirmation opens
				// straight after loading.
				if (isYes(dodelete))
					delEventAfterConfirm();

				refreshView();
			}

		}
	}


	private void updateEventHeader() {
		if (mEvent != null) {

			View buttonLayout = mMainView.findViewById(R.id.btnsForCalenderInvite);
			// The accept, tentative and decline buttons show only to an invitee of an event that
			// is not cancelled.
			buttonLayout.setVisibility((!mEvent.IsOrganizer && !mEvent.isCancelled())?View.VISIBLE:View.GONE);

			long st = mEvent.StartDateTime.getTime();
			long et = mEvent.EndDateTime.getTime();
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
			// Checks for other events overlapping this start and end, passing this event's _id;
			// the conflict icon shows only when one is found.
			boolean status = SYMUtils.isConflictEvent(db,st,et,mEvent._id);
			ImageView mConflictIcon = (ImageView)mMainView.findViewById(R.id.isConflictMettingIcon);
			mConflictIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				}
			});
			mConflictIcon.setVisibility(status?View.VISIBLE:View.GONE);

			TextView txt = (TextView) mMainView.findViewById(R.id.txtSubjectAppointment);
			txt.setText(mEvent.Subject);

			TextView txt1 = (SYMRobotoTextView)mMainView.findViewById(R.id.monthOnCalender);
			// The calendar badge shows the start month as an upper-cased short name and the day as
			// two digits.
			String month  = android.text.format.DateFormat.format("MMM", mEvent.StartDateTime).toString();
			month = month.toUpperCase();
			txt1.setText(month);

			txt1 = (SYMRobotoTextView)mMainView.findViewById(R.id.dateOnCalender);
			txt1.setText(android.text.format.DateFormat.format("dd",mEvent.StartDateTime));

			boolean isAllDay = mEvent.IsAllDay;

			View endDateLayout = mMainView.findViewById(R.id.endDateLayout);
			// All-day events hide the end date and both dividers and show a single "date | all
			// day" line instead of start and end.
			endDateLayout.setVisibility(isAllDay?View.GONE:View.VISIBLE);

			View endDateLayViewDevider = mMainView.findViewById(R.id.endDateDevider);
			endDateLayViewDevider.setVisibility(isAllDay?View.GONE:View.VISIBLE);

			View startDateDevider = mMainView.findViewById(R.id.startDateDevider);
			startDateDevider.setVisibility(isAllDay?View.GONE:View.VISIBLE);

			if(isAllDay) {
				txt1  = (SYMRobotoTextView)mMainView.findViewById(R.id.startDate);
				txt1.setText(android.text.format.DateFormat.format("EEE, MMM dd yyyy", mEvent.StartDateTime) +" | "+ getResources().getString(R.string.all_day));
			} else {
				txt1  = (SYMRobotoTextView)mMainView.findViewById(R.id.startDate);
				txt1.setText(android.text.format.DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), mEvent.StartDateTime));

				txt1  = (SYMRobotoTextView)mMainView.findViewById(R.id.endDate);
				txt1.setText(android.text.format.DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), mEvent.EndDateTime));
			}

			// Set location
			String location = mEvent.Location;

			// Opens a maps view for the location held in the clicked view's tag; does nothing on
			// Kindle or when links are disabled by policy, and any failure to launch is swallowed.
			View.OnClickListener mapClickListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(isKindle() || GlobalPolicies.DisableLinks )
					{}
					else {
						String Address = (String) v.getTag();
						try{
							if (Address != null) {
								Intent i = new Intent(android.content.Intent.ACTION_VIEW, getGeoURI(Address));
								startActivity(i);
							}
						} catch(Exception ignored) {}
					}
				}

			};
			SYMRobotoTextView locationtv = (SYMRobotoTextView)mMainView.findViewById(R.id.meetingLocation);
			boolean isLocationVisible = false;
			// The stored location is decrypted for display and for the tag; the map button appears
			// only for a non-blank location when not on Kindle and links are not disabled.
			if( location != null && !location.trim().isEmpty()) {
				isLocationVisible = true;
				locationtv.setText(SecurityConfig.decrypt(location));
				locationtv.setTag(SecurityConfig.decrypt(location));
				locationtv.setOnClickListener(mapClickListener);
				if(isKindle()) isLocationVisible = false;
				if(GlobalPolicies.DisableLinks) isLocationVisible = false;
			}
			ImageView locationBtn = (ImageView)mMainView.findViewById(R.id.btnMapLocation);
			// When the button is hidden it keeps the raw value as its tag; a GONE view receives no
			// clicks.
			locationBtn.setTag(isLocationVisible ? SecurityConfig.decrypt(location) : location);
			locationBtn.setVisibility(isLocationVisible?View.VISIBLE:View.GONE);
			locationBtn.setOnClickListener(mapClickListener);

			updateRedialButton();

			if(mRepeatsArray==null)
				mRepeatsArray = getResources().getStringArray(R.array.recurrence_types);

			LinearLayout recurringLayout = (LinearLayout)mMainView.findViewById(R.id.recurringLayout);
			boolean isRecVisible = false;
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
			// The recurrence row shows only when the account supports recurrence, the event is a
			// series or an occurrence with a parent, and RecType is 0 to 6.
			if(!bsp.supportsRecurrence())
				isRecVisible = false;
			else if ((mEvent != null) && (mEvent.IsRecurrence || !isNullOrEmpty(mEvent.RecurrenceParent))
					&& (mEvent.RecType >= 0) && (mEvent.RecType <= 6)) {
				isRecVisible = true;
				try{
					int RecType = mEvent.RecType;
					String repeats = "";
					// RecType picks a recurrence_types entry: 0 gives index 1, 1 gives 2, 2 and 3
					// give 3, 5 and 6 give 4; 4 matches no case, so the row reads "Repeats " with
					// nothing after.
					switch (RecType) {
					case 0:
						repeats = mRepeatsArray[1];
						break;
					case 1:
						repeats = mRepeatsArray[2];
						break;
					case 2:
					case 3:
						repeats = mRepeatsArray[3];
						break;
					case 5:
					case 6:
						repeats = mRepeatsArray[4];
						break;
					}
					TextView recView = (TextView) recurringLayout.findViewById(R.id.recurringTV);
					recView.setText(getResources().getString(R.string.repeats) + " " + repeats);
				} catch (Exception ignored) {}
			}
			recurringLayout.setVisibility(isRecVisible?View.VISIBLE:View.GONE);
			// Recomputed here, overriding the all-day setting above: the divider shows whenever
			// the location or recurrence row is visible.
			endDateLayViewDevider.setVisibility((isLocationVisible || isRecVisible)?View.VISIBLE:View.GONE);

			// Update the reminder
			handleReminderSpinner();

		}

	}

	/**
	 * Offers to redial the tel: URL that the dial-in button stored in ErrorMessage; hidden when
	 * nothing was stored. mEvent must not be null here.
	 */
	private void updateRedialButton() {
		ImageView redialBtn = (ImageView) mMainView.findViewById(R.id.btnRedial);
		if ((mEvent.ErrorMessage != null) && (mEvent.ErrorMessage.length() > 0)) {
			redialBtn.setVisibility(View.VISIBLE);
			redialBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent i = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(mEvent.ErrorMessage));
					startActivity(i);
				}
			});
		} else {
			redialBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters: fillAddressee fills the address lists and summary item before updateAttendees
	 * sets section visibility, and updateEventHeader also rebuilds the reminder spinner.
	 */
	protected void refreshView() {
		updateEventHeader();
		updateAppliedCategories();
		fillAddressee();
		updateAttendees();
		updateBody(true);
	}

	@SuppressWarnings("deprecation")
	private void updateBody(boolean bPINS) {
		// The notes bar is hidden only when body, location and subject are all empty.
		if ((isNullOrEmpty(mEvent.Body) &&
				isNullOrEmpty(mEvent.Location) && isNullOrEmpty(mEvent.Subject))) {
			LinearLayout l = (LinearLayout)mMainView.findViewById(R.id.barEventNotes);
			l.setVisibility(View.GONE);
		} else {
			WebView wv = (WebView)mMainView.findViewById(R.id.htmlEventBody);
			wv.setWebViewClient(getWebClient());
			wv.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			wv.getSettings().setMinimumFontSize(14);
			String mime = "text/html";

			String LinkifiedBody = linkifyString(mEvent.Body);
			String LinkifiedLocation = linkifyString(mEvent.Location);
			String LinkifiedSubject = linkifyString(mEvent.Subject);
			if (isNullOrEmpty(LinkifiedBody))
				LinkifiedBody = "";
			// Newlines become <br/> so plain-text notes keep their line breaks in HTML.
			String sFixedUp = LinkifiedBody.replace("\n", "<br/>\n");

			// A body that already contains "<html" is loaded as is, with no What/Where header and
			// no phone links; otherwise a page is built with a bold What line, an italic Where
			// line and the Notes.
			if (!sFixedUp.contains("<html")) {

				String sBody = "";
				if (!isNullOrEmpty(LinkifiedSubject))
					sBody = "<b>" + getString(R.string.what_) + "</b> " + LinkifiedSubject.replace("\n", "<br/>\n");
				if (!isNullOrEmpty(LinkifiedLocation)) {
					if (sBody.length() > 0)
						sBody += "<br/>\n";
					sBody += "<b>" + getString(R.string.where_) +"</b> <i>" + LinkifiedLocation.replace("\n", "<br/>\n") + "</i>\n";
				}
				if (sBody.length() > 0)
					sBody += "<br/>\n";

				sBody += "<b>" + getString(R.string.notes_) +"</b><br/>\n" + sFixedUp;

				String headMeta = "";

				// Phone and PIN links are added only to this generated page.
				sFixedUp = "<html>" + headMeta + "<body>\n" + processForConfDialing(sBody, bPINS) + "</body></html>\n";

			}
			// Loaded with a fixed base URL, as text/html in UTF-8.
			wv.loadDataWithBaseURL("http://www.vendor.example/fake", sFixedUp, mime, "utf-8", null);
		}
	}

	/**
	 * Wraps phone numbers (and optionally PINs) in tdphone: links, leaving URLs untouched.
	 */
	private String processForConfDialing(String sBody, boolean bPINS) {
		// Phone detection runs after URLs are swapped for placeholders, so digits inside links
		// never become tdphone: links; the placeholders are put back afterwards.
		HashMap<String, String> Mangled = new HashMap<String, String>();
		String s = MangleLinks(sBody, Mangled);
		// Matches a run of (, +, ) or digits, then at least six digits or separators, then a
		// digit, #, *, comma or semicolon; "+1 555-123-4567" becomes one link. With bPINS a second
		// alternative also links any run of four or more digits, dashes or dots, such as "8842".
		String r = "[\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+";
		if (bPINS)
			r = "" + "([\\(\\+[0-9]\\)]+" + "[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+)" + "|([0-9\\-\\.]{4,}+)";

		Pattern pattern = Pattern.compile(r,	Pattern.CASE_INSENSITIVE);
		// Each match is wrapped as a tdphone: anchor whose text and target are both the whole
		// match ($0).
		String s1 = pattern.matcher(s).replaceAll("<a href=\"tdphone:$0\">$0</a>");
		for (String key : Mangled.keySet()) {
			s1 = s1.replace(key, Mangled.get(key));
		}
		return s1;
	}

	/**
	 * Replaces each URL with a unique placeholder and records the original in Mangled.
	 */
	private String MangleLinks(String sBody, HashMap<String, String> Mangled) {
		// Each pass finds the first http, https, ftp or file link left, replaces it with a fresh
		// placeholder and records placeholder to link; the loop ends when no link remains.
		// Placeholders hold only underscores and letters, so neither this pattern nor the phone
		// pattern can match them.
		Pattern pattern = Pattern.compile("\\b(https?|ftp|file):/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
		for (;;) {
			Matcher matcher = pattern.matcher(sBody);
			// Placeholders come from the clock, so passes in the same millisecond get equal ones;
			// a taken key gets a "z" before its closing "__" until it is unique, e.g. "__acb__"
			// becomes "__acbz__".
			String uid = makeMangledUID();
			while (Mangled.containsKey(uid))
				uid = uid.substring(0, uid.length() - 2) + "z__";
			if (!matcher.find())
				break;
			String matched = matcher.group();
			sBody = matcher.replaceFirst(uid);
			Mangled.put(uid, matched);
		}
		return sBody;
	}

	/**
	 * Make mangled uid.
	 *
	 * @return the string
	 */
	private String makeMangledUID() {
		// Writes the millisecond time's decimal digits from last to first, each as a letter (0 as
		// a, up to 9 as j), between "__" marks. Example: a time of 120 gives digits 0, 2, 1 and so
		// "__acb__".
		long time = Calendar.getInstance().getTimeInMillis();
		String s = "";
		while (time > 0) {
			int i = (int) (time % 10);
			time /= 10;
			char ch = (char) ((char)i + 'a');
			s += ch;
		}
		return "__" + s + "__";
	}

	/**
	 * Gets the web client.
	 *
	 * @return the web client
	 */
	private WebViewClient getWebClient() {
		return CustomWebView.GetWebViewClient(getActivity(), this);
	}

	/**
	 * Load phone url.
	 *
	 * @param url
	 *            the url
	 */
	protected void loadPhoneURL(String url) {
		// Encoded spaces are removed before the number is called.
		Intent i = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(url.replace("%20", "")));
		startActivity(i);
	}

	/**
	 * Each section starts hidden and is shown only when its field has text; the organizer section
	 * is skipped when the user is the organizer, and resources also need bShowRes. The separator
	 * shows when any section does.
	 */
	private void updateAttendees(){
		mAttendeesSeparator.setVisibility(View.VISIBLE);
		mOrganizerLayout.setVisibility(View.GONE);
		mRequiredLayout.setVisibility(View.GONE);
		mOptionalLayout.setVisibility(View.GONE);
		mResourcesLayout.setVisibility(View.GONE);
		boolean showSeparator = false;
		if (mEvent != null) {
			if ((!mEvent.IsOrganizer) && ((mEvent.Organizers != null) && (mEvent.Organizers.length() > 0))) {
				mOrganizerLayout.setVisibility(View.VISIBLE);
				showSeparator = true;
			}
			if ((mEvent.Attendees != null) && (mEvent.Attendees.length() > 0)) {
				mRequiredLayout.setVisibility(View.VISIBLE);
				showSeparator = true;
			}
			if ((mEvent.Optionals != null) && (mEvent.Optionals.length() > 0)) {
				mOptionalLayout.setVisibility(View.VISIBLE);
				showSeparator = true;
			}
			if (bShowRes) {
				if ((mEvent.Resources != null) && (mEvent.Resources.length() > 0)) {
					mResourcesLayout.setVisibility(View.VISIBLE);
					showSeparator = true;
				}
			}
		}
		mAttendeesSeparator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
	}

	/**
	 * Parses the four address fields and picks between full sections and a one-line summary. count
	 * is how many of required, optional and resource lists are non-empty, attendeesMainCount their
	 * total size; the label names the single section, or reads Attendees when several are present.
	 * Example: 3 required and 2 optional give count 2, total 5 and the item {first required, 4,
	 * false}, shown as "Name + 4".
	 */
	private void fillAddressee(){
		if (mEvent != null) {
			required	= Addressee.ParseAddresses(mEvent.Attendees);
			optionals	= Addressee.ParseAddresses(mEvent.Optionals);
			resources	= Addressee.ParseAddresses(mEvent.Resources);
			organizers	= Addressee.ParseAddresses(mEvent.Organizers);
			int count = 0;
			int attendeesMainCount = 0;
			Addressee firstAddress = null;
			boolean isResourceType = false;
			String fieldName = getResources().getString(R.string.attendees);
			if(required !=null && required.size()>0) {
				count++;
				attendeesMainCount+=required.size();
				firstAddress = required.get(0);
				fieldName = getResources().getString(R.string.required);
			}
			if(optionals !=null && optionals.size()>0) {
				count++;
				attendeesMainCount+=optionals.size();
				if(firstAddress==null) {
					firstAddress = optionals.get(0);
					fieldName = getResources().getString(R.string.optional);
				}
			}
			if(bShowRes) {
				if(resources !=null && resources.size()>0) {
					count++;
					attendeesMainCount+=resources.size();
					if(firstAddress==null) {
						firstAddress = resources.get(0);
						isResourceType = true;
						fieldName = getResources().getString(R.string.resources);
					}
				}
			}
			if(count>1)
				fieldName = getResources().getString(R.string.attendees);
			boolean isExpandableButtonVisible = false;
			// No attendees: no toggle. One section holding one address: the full section is shown
			// with no toggle. Otherwise the toggle appears and the summary item is built.
			if(count==0)
				mExpandeCollapseAttendeesIV.setVisibility(View.GONE);
			else if(count<=1 && attendeesMainCount<=1) {
				mAttendeesLayout.setVisibility(View.VISIBLE);
				mExpandeCollapseAttendeesIV.setVisibility(View.GONE);
			} else {
				isExpandableButtonVisible = true;
				mExpandeCollapseAttendeesIV.setVisibility(View.VISIBLE);
			}
			TextView mainAttendeesView = (TextView)mMainView.findViewById(R.id.attendeesTV);
			mainAttendeesView.setText(fieldName);
			if (isExpandableButtonVisible) {
				mainAttendeesItem =null;
				mainAttendeesItem = new Object[]{firstAddress, attendeesMainCount-1, isResourceType};
			} else{
				// Without a toggle the summary row is hidden, so only the full sections can show.
				mMainAttendeesLayoutForAll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gets the geo uri.
	 *
	 * @param address
	 *            the address
	 * @return the geo uri
	 */
	private Uri getGeoURI(String address) {
		// Whitespace becomes "+" and other characters are copied as they are; e.g. "Room 4 B"
		// gives geo:0,0?q=Room+4+B, a search query with no fixed coordinates.
		String s = "geo:0,0?q=";
		for (int i = 0; i < address.length(); i++) {
			char ch = address.charAt(i);
			if (Character.isWhitespace(ch))
				s += "+";
			else
				s += ch;
		}
		return Uri.parse(s);
	}

	@Override
	public void onPause() {
		// Undoes the receiver registration from onResume and clears the WebView client set in
		// updateBody; refreshView sets it again on the next resume.
		unregisterRefreshViewReceiver();
		( (WebView)mMainView.findViewById(R.id.htmlEventBody)).setWebViewClient(null);
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only non-lite builds adjust the menu; categorize is disabled when the account has no
		// category support.
		if (!LicenseHelpers.IsLite()) {
			menu.clear();
			if (mEvent.IsOrganizer)
				menu.removeItem(R.id.mnuEvtPropose);
			if (mEvent.RecurrenceParent == null)
				menu.removeItem(R.id.mnuEvtForwardSeries);
			BaseServiceProvider bsp = null;
			bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
			if (!bsp.supportsCategories()) {
				MenuItem item = menu.findItem(R.id.mnuCategorize);
				if (item != null)
					item.setEnabled(false);
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item the base class does not consume is reported as handled, even when no branch
		// below matches it.
		if (super.onOptionsItemSelected(item))
			return true;
		if (item.getItemId() == R.id.mnuEvtReply) {
			replyEvent(false);
		} else if (item.getItemId() == R.id.mnuEvtReplyAll) {
			replyEvent(true);
		} else if (item.getItemId() == R.id.mnuEditEvent) {
			// A series or an occurrence asks first, through dialog 37, whether to edit it alone or
			// the whole series.
			if ((!mEvent.IsRecurrence) && (mEvent.RecurrenceParent == null))
				editEvent(false);
			else
				askEditSeries();
		} else if (item.getItemId() == R.id.mnuDeleteEvent) {
			delEventAfterConfirm();
		} else if (item.getItemId() == R.id.mnuEvtPropose) {
			proposeNewTime();
		} else if (item.getItemId() == R.id.mnuEvtForward) {
			forwardEvent(false);
		} else if (item.getItemId() == R.id.mnuEvtForwardSeries) {
			forwardEvent(true);
		} else if (item.getItemId() == R.id.mnuCategorize) {
			Categorizer catz = new Categorizer();
			catz.setCategories(mEvent, mEvent.CatIDs, null, (BaseActivity) getActivity());
		}
		return true;
	}

	/**
	 * Opens the add/edit fragment on this event's _id, with EDIT_SERIES when bSeries, replacing
	 * mainPane with a back-stack entry; the fragment is also passed to the host activity's
	 * addToBackStack.
	 */
	private void editEvent(boolean bSeries) {
		if (mEvent != null) {

			SYMCalendarAddEditFragment mEditFragment = new SYMCalendarAddEditFragment();
			Bundle arguments = new Bundle();
			arguments.putLong("windroid.extra.ITEM_ID", mEvent._id);
			if(bSeries)
				arguments.putBoolean("windroid.extra.EDIT_SERIES", true);
			mEditFragment.setArguments(arguments);

			// Finally create Transaction and launch the fragment.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			((SYMCalendarViewActivity)getActivity()).addToBackStack(mEditFragment);
			transaction.replace(R.id.mainPane, mEditFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private void askEditSeries() {
		if (mEvent != null)
			showDialog(37);
	}

	private void forwardEvent(boolean bseries) {
		// Forwarding the series needs a RecurrenceParent; the parent event is loaded and forwarded
		// instead, and nothing happens when it cannot be found.
		if ((mEvent != null) && ((!bseries) || (mEvent.RecurrenceParent != null))) {
			Event evt = mEvent;
			if (bseries) {
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
				Event evtparent = Event.getEventForID(db, mEvent.RecurrenceParent);
				if (bseries && evtparent == null)
					return;
				evt = evtparent;
			}
			// The event is turned into iCal with the PUBLISH method, using the account address and
			// the organizers, and handed to the mail composer through the windroid.SEND_MAIL
			// action with an "FW: " subject.
			String ical = evt.getiCal(((BaseActivity) getActivity()).mAccountParams.EmailAddress, evt.Organizers, "PUBLISH");
			Intent data = new Intent();
			data.setAction("windroid.SEND_MAIL");
			data.putExtra("windroid.extra.ICALATTACHMENT", ical);
			data.putExtra("windroid.extra.SUBJECT", "FW: " + evt.Subject);
			startActivity(data);
		}
	}

	private void duplicateEvent(){
		if (mEvent != null){
			Event evt = mEvent;
			// For an occurrence whose parent ID differs from its own, the parent series is the one
			// copied; the add/edit fragment gets COPY_ITEM.
			if (mEvent.IsRecurrence && mEvent.RecurrenceParent != null && !mEvent.RecurrenceParent.equals(mEvent.EventID)) {
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
				Event evtparent = Event.getEventForID(db, mEvent.RecurrenceParent);
				if (evtparent == null)
					return;
				evt = evtparent;
			}

			SYMCalendarAddEditFragment fragment = new SYMCalendarAddEditFragment();
			Bundle arguments = new Bundle();
			arguments.putLong("windroid.extra.ITEM_ID", evt._id);
			arguments.putBoolean("windroid.extra.COPY_ITEM", true);
			fragment.setArguments(arguments);

			// Finally create Transaction and launch the fragment.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			((SYMCalendarViewActivity)getActivity()).addToBackStack(fragment);
			transaction.replace(R.id.mainPane, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}


	private void proposeNewTime(){
		// Works on standalone events or occurrences with a parent; an occurrence is switched to
		// its parent before the add/edit fragment opens in PROPOSAL_MODE.
		if ((mEvent != null) && ((!mEvent.IsRecurrence) || (mEvent.RecurrenceParent != null))) {
			Event evt = mEvent;
			if (mEvent.IsRecurrence && !mEvent.RecurrenceParent.equals(mEvent.EventID)) {
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
				Event evtparent = Event.getEventForID(db, mEvent.RecurrenceParent);
				if (evtparent == null)
					return;
				evt = evtparent;
			}

			SYMCalendarAddEditFragment fragment = new SYMCalendarAddEditFragment();
			Bundle arguments = new Bundle();
			arguments.putLong("windroid.extra.ITEM_ID", evt._id);
			arguments.putBoolean("windroid.extra.PROPOSAL_MODE", true);
			fragment.setArguments(arguments);

			// Finally create Transaction and launch the fragment.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			((SYMCalendarViewActivity)getActivity()).addToBackStack(fragment);
			transaction.replace(R.id.mainPane, fragment);
			transaction.addToBackStack(null);
			transaction.commit();

		}
	}

	/**
	 * Opens a reply mail to the organizer, and to the other attendees when b is set.
	 */
	private void replyEvent(boolean b) {
		if (mEvent != null) {
			Intent data = new Intent();
			data.setAction("windroid.SEND_MAIL");
			// The organizers always go to the To field when present.
			if (!isNullOrEmpty(mEvent.Organizers))
				data.putExtra("windroid.extra.TO_ADDRESS", mEvent.Organizers);
			if (b) {
				String others = mEvent.Attendees;
				if (isNullOrEmpty(others))
					others = mEvent.Optionals;
				else if (!isNullOrEmpty(mEvent.Optionals))
					others += ";" + mEvent.Optionals;
				if (!isNullOrEmpty(others))
					data.putExtra("windroid.extra.CC_ADDRESS", others);
			}
			if (!isNullOrEmpty(mEvent.Subject))
				data.putExtra("windroid.extra.SUBJECT", "RE: " + mEvent.Subject);
			String sEventBody = mEvent.getEventBody();
			if (!isNullOrEmpty(sEventBody))
				data.putExtra("windroid.extra.BODY", sEventBody);
			startActivity(data);
		}

	}

	/**
	 * Del event after confirm.
	 */
	private void delEventAfterConfirm() {
		if (mEvent != null)
			showDialog(29);
	}

	/**
	 * Static, so dialogs can delete any event. Builds a new Event record that copies the target's
	 * identifying fields, points OriginalEventID at the event or at its recurrence parent when it
	 * has one, and gets a fresh 32-character EventID; it is saved together with any request that
	 * ASResponseSync.enqueueRequest returns.
	 */
	public static void deleteEvent(Event mEvent) {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		try
		{
			Event evt = new Event();
			evt.Operation = 3;
			evt._id = -1;
			evt.OriginalEventID = mEvent.EventID;
			evt.FolderID = mEvent.FolderID;
			evt.OriginalEventChangeKey = mEvent.EventChangeKey;
			evt.EventID = UUID.randomUUID().toString().replace("-", "");
			evt.Direction = 2;
			evt.Status = 2;
			evt.Subject = mEvent.Subject;
			evt.StartDateTime = mEvent.StartDateTime;
			evt.EndDateTime = mEvent.EndDateTime;
			evt.Attendees  = mEvent.Attendees;
			evt.Optionals = mEvent.Optionals;
			evt.Resources = mEvent.Resources;
			evt.IsOrganizer = mEvent.IsOrganizer;
			if (mEvent.RecurrenceParent != null)
				evt.OriginalEventID = mEvent.RecurrenceParent;
			MailMessage msg = ASResponseSync.enqueueRequest(mEvent, true, 0, null, db);
			if (msg != null)
				msg.save(db, null);
			String error = "";
			evt.save(db, error);
			// Three local deletes: by _id, by EventID, and occurrences whose RecurrenceParent is
			// this EventID, which removes the whole series when the event is a parent.
			mEvent.deleteWhere(db, "_id=" + mEvent._id, error);
			mEvent.deleteWhere(db, "EventID='" + mEvent.EventID + "'", error);

			mEvent.deleteWhere(db, "RecurrenceParent='" + mEvent.EventID + "'", error);
		}
		catch(Exception e)
		{
			// Any failure is logged and swallowed.
			Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
		}
		finally
		{
		}

		// The refresh starts even when the delete failed.
		StartupReceiver.startRefreshing( MainApp.Instance, null, true, false, false );
	}


	// Function to show the dialogs depends on supplied dialog id
	@SuppressLint("NewApi")
	public void showDialog(int dlgid) {

		// Dialog ids: 29 asks to confirm a delete, 37 asks whether to edit the occurrence or the
		// series, 17 is the custom reminder.
		switch (dlgid) {

		case 29:

			String tit = getString(R.string.delete_event);
			String msg = getString(R.string.are_you_sure_you_want_to_delete_this_event_);
			// Recurring events get a message offering this event or the whole series.
			if ((mEvent.RecurrenceParent != null) || mEvent.IsRecurrence) {
				tit = getString(R.string.delete_event);
				msg = getString(R.string.would_you_like_to_delete_just_this_event_or_the_series_);
			}

			SYMAlertConfirmationDialog.SYMOnAlertActionListener actionListener = new SYMAlertConfirmationDialog.SYMOnAlertActionListener() {

				@Override
				public void onPositiveAction(Object dialog) {

					// The positive action deletes through deleteEvent, which for a parent also
					// removes its occurrences, then closes the view.
					deleteEvent(mEvent);

					finish();

				}

				@Override
				public void onNutralAction(Object dialog) {

					// The neutral action removes just this occurrence, and only for recurring
					// events.
					if ((mEvent.RecurrenceParent != null) || mEvent.IsRecurrence) {
						SliderViewBase.deleteEventOcurrence(mEvent);
						finish();
					}

				}

				@Override
				public void onNegativeAction(Object dialog) {


				}
			};

			SYMAlertConfirmationDialog alertConfirmationDialog = new SYMAlertConfirmationDialog();
			// Labels passed: No, then Yes for a single event or Series for a recurring one, then
			// null for a single event or This event for a recurring one.
			alertConfirmationDialog.setData(tit, msg,getString(R.string.no),
					mEvent.RecurrenceParent == null && !mEvent.IsRecurrence ? getString(R.string.yes) : getString(R.string.series),
							mEvent.RecurrenceParent == null && !mEvent.IsRecurrence ? null : getString(R.string.this_event),
									true, actionListener);
			alertConfirmationDialog.show(getActivity().getFragmentManager(), "delete event");
			break;

		case 37:

			tit = getString(R.string.edit_event);
			msg = getString(R.string.would_you_like_to_edit_this_occurrence_or_the_series_);

			SYMAlertConfirmationDialog.SYMOnAlertActionListener actionListenerEdit = new SYMAlertConfirmationDialog.SYMOnAlertActionListener() {

				@Override
				public void onPositiveAction(Object dialog) {

					// Positive edits the series, neutral only this occurrence.
					editEvent(true);

				}

				@Override
				public void onNutralAction(Object dialog) {
					editEvent(false);
				}

				@Override
				public void onNegativeAction(Object dialog) {


				}
			};

			SYMAlertConfirmationDialog alertConfirmationDialog_edit = new SYMAlertConfirmationDialog();
			alertConfirmationDialog_edit.setData(tit, msg,getString(R.string.cancel),getString(R.string.series),
					getString(R.string.this_event),
					true, actionListenerEdit);

			alertConfirmationDialog_edit.show(getActivity().getFragmentManager(), "edit event");

			break;

			// Custom Reminder Dialog 
		case 17:

			SYMCustomDialogFragment.SYMOnActionListener customReminderActionListener = new SYMCustomDialogFragment.SYMOnActionListener(){

				@Override
				public void onConfirmed(Object dialog) {


					if(dialog instanceof SYMCustomReminderDialog){
						long remindervalue = ((SYMCustomReminderDialog) dialog).reminder;

						// Positions are compared before and after: when setSelection keeps the
						// same position, Spinner fires no onItemSelected, so the flag raised by
						// setReminderSpinnerSelection is lowered here, or the user's next pick
						// would be ignored.
						int before = mReminderSpinner.getSelectedItemPosition();
						setReminderTime(remindervalue);
						setReminderSpinnerSelection();
						if (mReminderSpinner.getSelectedItemPosition() == before)
							isSpinnerFirstCall = false;
					}
				}
				@Override
				public void onCancelled(Object dialog) {
					// Cancelling puts the spinner back on the event's stored reminder, with the
					// same flag handling.
					int before = mReminderSpinner.getSelectedItemPosition();
					setReminderSpinnerSelection();
					if (mReminderSpinner.getSelectedItemPosition() == before)
						isSpinnerFirstCall = false;
				}
			};

			SYMCustomReminderDialog customReminderDlg = new SYMCustomReminderDialog();
			long diff = 0;

			if (mEvent != null) {
				if ((mEvent.ReminderType == 1) && (mEvent.ReminderAt != null)) {
					// Starting value for the dialog: minutes from reminder to start for a type 1
					// reminder, otherwise 0. Example: a reminder at 9:30 for a 10:00 start gives
					// 30.
					diff = (mEvent.StartDateTime.getTime() - mEvent.ReminderAt.getTime()) / (1000 * 60);
				}

			}
			customReminderDlg.setData(getString(R.string.remind), diff, true, customReminderActionListener);
			customReminderDlg.show(getActivity().getFragmentManager(), "custom reminder");

			break;

		}

	}

	/**
	 * Sets the reminder time for the active event.
	 *
	 * @param snoozeMinutes
	 *            minutes before the start, or -1 for no reminder
	 */
	protected void setReminderTime(long snoozeMinutes) {
		// -1 clears the reminder (type 2, status none, 0 minutes) and leaves ReminderAt as it was;
		// any other value sets type 1, pending, and ReminderAt that many minutes before the start,
		// e.g. 15 gives start minus 900000 ms. The event is then saved and the account's alarms
		// rebuilt.
		mEvent.ReminderType =  (snoozeMinutes == -1) ? 2 : 1;
		mEvent.ReminderStatus = (snoozeMinutes == -1) ? Event.REMINDER_NONE : Event.REMINDER_PENDING ;
		if (snoozeMinutes != -1) {
			mEvent.ReminderAt = new Date(mEvent.StartDateTime.getTime() - (60L * snoozeMinutes * 1000L));
			mEvent.ReminderMinutes = (int) snoozeMinutes;
		} else {
			mEvent.ReminderMinutes = 0;
		}
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
		mEvent.save(db, "");
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		bsp.RefreshAppointmentAlarms();
	}

	/**
	 * Gets the reminder time for the active event.
	 *
	 * @return the event reminder time
	 */
	private int getEventReminderTime() {
		// Gives the whole minutes by which ReminderAt is later than StartDateTime when the status
		// is pending, snoozed or 13; a reminder at or before the start, or any other state,
		// returns 0.
		if ((mEvent != null) && (mEvent.ReminderAt != null)
				&& ((mEvent.ReminderStatus == Event.REMINDER_PENDING) || (mEvent.ReminderStatus == 13) || (mEvent.ReminderStatus == Event.REMINDER_SNOOZED))) {
			long remtime = mEvent.ReminderAt.getTime();
			long now = mEvent.StartDateTime.getTime();
			long nmins = (remtime - now ) /(60 * 1000);
			if (nmins > 0)
				return (int)nmins;
			return 0;
		}
		return 0;
	}

	/**
	 * Numbers tapped in the body, in tap order; null when nothing is selected. The dial-in button
	 * joins them into one call, and swipes or dialing discard them.
	 */
	private ArrayList<String> SelectedPhoneNumberArr;

	@SuppressLint("NewApi")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uriToLaunch = Uri.parse(url);
		// Phone dialing
		boolean b =	(uriToLaunch.getScheme() != null) && uriToLaunch.getScheme().equalsIgnoreCase("tdphone");
		if (b) {
			int ndxColon = url.indexOf(':');
			String phoneNum = "";
			if (ndxColon > 0) {
				phoneNum = (url.substring(ndxColon + 1)).replace(" ", "").replace("%20", "");
				//Ready to append the Phone Number
				if(SelectedPhoneNumberArr==null)
					SelectedPhoneNumberArr = new ArrayList<String>();

				if(SelectedPhoneNumberArr!=null && SelectedPhoneNumberArr.size() == 0){
					SelectedPhoneNumberArr.add(phoneNum);
					showHideDialInView(false);
				}else{
					String anotherNumber = uriToLaunch.getSchemeSpecificPart();
					anotherNumber = anotherNumber.trim().replace(" ", "");
					SelectedPhoneNumberArr.add(anotherNumber);
					showHideDialInView(false);
				}

				// The list shows every number selected so far.
				updateSelectedPhone();
			}
			return false;
		}

		return false;

	}


	private void updateSelectedPhone() {

		// A new adapter over the current list each time; after dialing it is rebuilt from the
		// emptied list.
		SYMDialInNumbersAdapter dialInAdapter = new SYMDialInNumbersAdapter(getActivity(), SelectedPhoneNumberArr);
		ListView lstDialInNumbers = (ListView)mMainView.findViewById(R.id.lstDialInNumbers);
		lstDialInNumbers.setAdapter(dialInAdapter);
	}


	private void finish() {

		// Pops this fragment when the back stack has an entry; otherwise closes the host activity.
		boolean popStatus = getActivity().getSupportFragmentManager().popBackStackImmediate();
		if(!popStatus){
			getActivity().finish();
		}
	}


	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}

	public void dismissActionSheet() {
		hideActionSheet();
	}

	@Override
	public boolean onBackPressed() {
		// An open action sheet consumes back by closing. Otherwise the drawer is unlocked, other
		// views are told to refresh, and false lets the host carry on with normal back handling.
		if(getActivity() == null)
			return false;
		else
			if(isActionSheetVisible()) {
				//Hide Action Sheet
				dismissActionSheet();
				return true;
			}
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
		return false;

	}

	@Override
	protected void onHeaderButtonsClick(View v) {
		// While the action sheet is open, any header tap only closes it.
		if (v != null)
			if (isActionSheetVisible()){
				//Hide Action Sheet
				hideActionSheet();
			} else if (v.getTag() instanceof Integer)
				switch ((Integer) v.getTag()){

				case R.drawable.appb_edit:
					// A null event goes to editEvent(false), which then does nothing.
					if ((mEvent == null) || ((!mEvent.IsRecurrence) && (mEvent.RecurrenceParent == null)))
						editEvent(false);
					else
						askEditSeries();
					break;
				case R.drawable.appb_delete:
					delEventAfterConfirm();
					break;
				case R.drawable.icon_action:
					// The dial-in panel is hidden and the sheet rebuilt from the current event
					// before it shows.
					showHideDialInView(true);
					//Show Action Sheet
					populateActionSheetItems();
					showActionSheet();
					break;

				default:
					break;
				}
	}

	private void populateActionSheetItems(){
		ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();
		items.add(new SYMActionSheetItem(R.drawable.actionb_move, getString(R.string.Move)));
		items.add(new SYMActionSheetItem(R.drawable.actionb_category, getString(R.string.category)));
		// Invitees (non-organizers) get propose-new-time and reply; organizers, or a null event,
		// get duplicate instead. Tags are the drawable ids that onActionItemClick switches on.
		if(mEvent!=null && !mEvent.IsOrganizer ) {
			items.add(new SYMActionSheetItem(R.drawable.action_propose_new_time, getString(R.string.propose_new_time)));
			items.add(new SYMActionSheetItem(R.drawable.actionb_reply, getString(R.string.reply)));
		} else {
			items.add(new SYMActionSheetItem(R.drawable.action_duplicate, getString(R.string.duplicate)));
		}
		items.add(new SYMActionSheetItem(R.drawable.actionb_replyall, getString(R.string.reply_all)));
		items.add(new SYMActionSheetItem(R.drawable.actionb_forward, getString(R.string.forward)));
		items.add(new SYMActionSheetItem(R.drawable.action_show_as, getString(R.string.show_as)));
		items.add(new SYMActionSheetItem(R.drawable.action_privacy, getString(R.string.privacy)));
		populateActionSheetData(items);
	}

	@Override
	public void onActionItemClick(SYMActionSheetItem item) {
		//perform user actions here
		switch (item.getTag()) {
		case R.drawable.action_duplicate:
			duplicateEvent();
			break;
		case R.drawable.action_privacy:
			showPrivacyDialog();
			break;
		case R.drawable.action_propose_new_time:
			proposeNewTime();
			break;
		case R.drawable.action_show_as:
			showasDialog();
			break;
		case R.drawable.actionb_category:
			categoryDialog();
			break;
		case R.drawable.actionb_forward:
			// A recurring occurrence with a parent forwards the series; otherwise only this event.
			if ((mEvent != null) && (mEvent.IsRecurrence) && (mEvent.RecurrenceParent != null))
				forwardEvent(true);
			else
				forwardEvent(false);
			break;
		case R.drawable.actionb_move:
			moveEvent();
			break;
		case R.drawable.actionb_reply:
			replyEvent(false);
			break;
		case R.drawable.actionb_replyall:
			replyEvent(true);
			break;

		default:
			break;
		}
		Log.d("Action item clicked", "Tag = "+item.getTag());

		// The sheet closes after any item, handled or not.
		hideActionSheet();
	}


	private void finishCurrentView(){
		// Tells other views to refresh and unlocks the drawer; only in single-pane mode is the top
		// fragment popped and the flip view refreshed.
		getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		if(!((SYMTasksViewActivity)getActivity()).isDualPane) {
			((SYMCalendarViewActivity)getActivity()).popTop();
			((SYMCalendarViewActivity)getActivity()).mFlipViewFragment.refreshView();
		}
	}

	private void showasDialog(){

		ArrayList<SYMSubMenu> status = new ArrayList<SYMSubMenu>();
		// Free/busy choices; the tag is written to FBStatus, and the dialog preselects the current
		// FBStatus.
		status.add(new SYMSubMenu((byte)2,getString(R.string.busy)));
		status.add(new SYMSubMenu((byte)0,getString(R.string.free)));
		status.add(new SYMSubMenu((byte)1,getString(R.string.tentative)));
		status.add(new SYMSubMenu((byte)3,getString(R.string.out_of_office)));

		SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener(){

			@Override
			public void onItemSelected(SYMSubMenu subMenu) {
				BaseServiceProvider.getDatabase(getActivity(), true);
				try {
					if (mEvent != null) {
						// The change is recorded by moving the current EventID and change key into
						// the Original fields and giving the event a new random EventID before
						// SaveEvent, with Operation, Direction and Status set to 2. A failed save
						// is only logged, and any exception is swallowed.
						mEvent.OriginalEventID = mEvent.EventID;
						mEvent.OriginalEventChangeKey = mEvent.EventChangeKey;
						mEvent.EventID = UUID.randomUUID().toString().replace("-", "");
						mEvent.Operation = 2;
						mEvent.Direction = 2;
						mEvent.Status = 2;
						mEvent.FBStatus = subMenu.getTAG();
						CallLogger.Log("Updating Event Busy Status ");
						BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
						if (!bsp.SaveEvent("Exchange Mail", mEvent, true, false, 1, null))
							CallLogger.Log("!!!!! Error in updating Event Busy Status ");
						StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
					}
				} catch (Exception e) {
				} finally {

				}
			}
		};
		SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
		dialog.setData(getString(R.string.show_as), status, (byte)mEvent.FBStatus,onItemSelectedListener);
		dialog.show(getActivity().getFragmentManager(), "Show As Dialog");
	}

	private void showPrivacyDialog(){

		SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener(){

			@Override
			public void onItemSelected(SYMSubMenu subMenu) {
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
				try {
					if (mEvent != null) {
						// Privacy is saved locally with Operation, Direction and Status set to 2
						// but keeping the EventID, unlike showasDialog; a sync refresh follows.
						mEvent.Privacy = subMenu.getTAG();
						mEvent.Direction = 2;
						mEvent.Status = 2;
						mEvent.Operation = 2;
						String error = "";
						if (!mEvent.save(db, error))
							System.out.println("!!!!! Error in updating event privacy " + error);
						StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
					}
				} catch (Exception e) {
				} finally {

				}
			}
		};
		SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
		RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		dialog.setData(getString(R.string.privacy), mPrivacy, (byte)mEvent.Privacy,onItemSelectedListener);
		dialog.show(getActivity().getFragmentManager(), "Privacy Dialog");
	}

	/**
	 * The folder picker is limited to "IPF.Appointment" folders and starts at the event's current
	 * folder.
	 */
	private void moveEvent(){
		if (mEvent != null) {
			SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					if (dialog instanceof Folder) {
						Folder fldr = (Folder) dialog;
						if (fldr != null) {
							// Choosing the folder the event is already in shows an error and
							// changes nothing.
							if ((mEvent != null) && (mEvent.FolderID != null) && mEvent.FolderID.equals(fldr.FolderID)) {
								SYMCustomDialogFragment.showMessage((SYMBaseHostActivity)getActivity(), getString(R.string.error),
										getString(R.string.the_event_is_already_in_the_selected_folder_));

								return;
							}
							// Queues the move, remembers the folder as last used, closes this view
							// and refreshes the flip view.
							moveToFolder(mEvent, fldr);
							SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),false);
							Folder.setLastFolder(db, fldr.FolderID);

							finish();
							((SYMCalendarViewActivity) getActivity()).mFlipViewFragment.refreshView();
						}
					}
					// The dialog reference is cleared whether the move happened or not.
					moveToFolderDialog = null;
				}

				@Override
				public void onCancelled(Object dialog) {
					moveToFolderDialog = null;
				}
			};

			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),false);
			Folder currentFolder = Folder.getFolderForFolderID(db, mEvent.FolderID);
			moveToFolderDialog = new SYMMoveToFolderDialog();
			moveToFolderDialog.setData(null, getString(R.string.Move), currentFolder, onActionListener, "IPF.Appointment");
			moveToFolderDialog.show(getActivity().getFragmentManager(), "eventDetailMoveTask");
		}
	}

	private void categoryDialog(){

		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

			@Override
			public void onConfirmed(Object dialog) {
				// The dialog returns the chosen categories as one string that replaces CatIDs; the
				// chips are refreshed, other views told to refresh, and a sync started when
				// instant refresh applies.
				if (dialog instanceof String) {
					String selectedCategories = (String) dialog;
					if (mEvent != null) {
						mEvent.CatIDs = selectedCategories;
						Categorizer.updateEvent(getActivity(), mEvent);
					}
					updateAppliedCategories();
					getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
					invokeRefreshThread(true);
				}
			}

			@Override
			public void onCancelled(Object dialog) {

			}
		};

		String appliedCategories = mEvent.CatIDs;
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories),appliedCategories, onActionListener);
		dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
	}

	protected void invokeRefreshThread(boolean instantRefresh) {
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		// With instantRefresh true the sync runs only if the account supports instant refresh;
		// with false it always runs.
		if( instantRefresh && ! bsp.instantRefresh())
			return;
		StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
	}

	protected void moveToFolder(Event currentEvent, Folder fldr) {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
		try {
			// Any failure is swallowed, so callers go on as if the move had been queued.
			Event.queueMoveOperation(db, currentEvent._id, fldr.FolderID);
			StartupReceiver.startRefreshing( MainApp.Instance, null, true, false, false );
		} catch (Exception e) {
		} finally {

		}
	}

	private void updateAppliedCategories(){
		if (mEvent == null) {
			mAppliedCategoriesLayout.setVisibility(View.GONE);
		} else {
			ArrayList<Object> mAppliedFilters = new ArrayList<Object>();
			// Null or blank CatIDs give an empty list, which hides the category row.
			if (mEvent.CatIDs != null && !mEvent.CatIDs.trim().isEmpty()) {
				mAppliedFilters = SYMUtils.getCategoryListFromIDs(mEvent.CatIDs.trim());
			}
			mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
			mAppliedCategoriesLayout.setVisibility((mAppliedFilters.size()>0)?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Rebuilt on each refresh: new adapter, flag lowered, listener attached, then the stored
	 * reminder selected with the flag raised so that first callback writes nothing.
	 */
	private void handleReminderSpinner() {
		// Initialize the reminder area
		if(mRemindersArray ==null)
			mRemindersArray = getResources().getStringArray(R.array.Cal_Detail_Edit_ReminderNames);


		mReminderSpinner = (Spinner)mMainView.findViewById(R.id.spn_reminder);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				mRemindersArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		mReminderSpinner.setAdapter(spinnerArrayAdapter);
		isSpinnerFirstCall = false;
		mReminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
									   long arg3) {

				// Styles the text shown in the closed spinner.
				TextView firstChild  = (TextView) arg0.getChildAt(0);
				if (firstChild != null) {
					firstChild.setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
					firstChild.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				}

				int selectedReminder = mReminderValues[pos];
				// The edit button shows only while the custom choice is selected.
				mBtnEditCustomReminder.setVisibility(selectedReminder == -2?View.VISIBLE:View.GONE);

				// A user pick of a preset is saved at once; picking custom opens dialog 17
				// instead.
				if(!isSpinnerFirstCall) {
					if( selectedReminder == -2)
						showDialog(17);
					else
						setReminderTime(selectedReminder);
				}
				isSpinnerFirstCall = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		setReminderSpinnerSelection();
	}


	private void setReminderSpinnerSelection(){

		boolean isSetSelection = false;
		// set Spinner selection
		if(mEvent!=null && mEvent.ReminderType==1 && mEvent.ReminderAt!=null) {
			// Maps the stored reminder to a spinner position by matching its minutes before the
			// start against mReminderValues; 15 gives position 4. With no match, 0 or less gives
			// position 0 and anything else the last (custom) position.
			long diff =  (mEvent.StartDateTime.getTime() - mEvent.ReminderAt.getTime()) / (1000 * 60);
			int pos =0;
			for(int i: mReminderValues) {
				if(diff == i){
					isSetSelection =true;
					isSpinnerFirstCall = true;
					mReminderSpinner.setSelection(pos,false);
					break;
				}
				pos++;
			}
			if(!isSetSelection) {
				isSpinnerFirstCall = true;
				mReminderSpinner.setSelection((diff <=0)?0:mReminderValues.length-1,false);
			}
		} else {
			// Events without a type 1 reminder show position 0, no reminder.
			isSpinnerFirstCall = true;
			mReminderSpinner.setSelection(0,false);
		}
	}

	private void respondAppointment(int mResponse, String responseString, boolean bSendResponse){
		if(mEvent!=null){
			// Sends the response code and optional message through
			// SliderViewBase.deleteOrRespondEvent, then closes the view.
			SliderViewBase.deleteOrRespondEvent(mEvent,mResponse,responseString);
			finish();
		}
	}

	/**
	 * Lays out one address list as wrapped rows of tappable names separated by "; ", fitted to the
	 * layout's width; each finished row goes through publishProgress to onProgressUpdate, which
	 * adds it on the UI thread. A progress dialog shows while it runs.
	 */
	class UpdateAddresseeTask extends AsyncTask<SYMCustomLinearLayout, LinearLayout, Void>{

		SYMCustomLinearLayout layout = null;
		ArrayList<Addressee> mList = null;
		ProgressDialog progressDialog = null;

		public UpdateAddresseeTask(ArrayList<Addressee> list) {
			mList = list;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), null, true);
		}

		@Override
		protected Void doInBackground(SYMCustomLinearLayout... params) {
			layout = params[0];
			int layoutWidth = layout.width;
			// A layout with no measured width yet gets no rows.
			if(layoutWidth>0){
				try{
					LinearLayout  hv = new LinearLayout(getActivity());
					hv.setOrientation(LinearLayout.HORIZONTAL);
					int width =0;
					for(int i=0; i<mList.size(); i++){
						Addressee addr = mList.get(i);
						String name = addr.Name;
						SYMRobotoTextView tv = new SYMRobotoTextView(getActivity(), R.style.body1);
						tv.setTextColor(getResources().getColor(R.color.sym_cyan_blue));
						if(name==null || name.trim().length()<=0){
							name = addr.Email;
						}
						tv.setText(name);
						tv.measure(0, 0);

						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping opens the matching contact, or a new-contact screen
								// prefilled with the email and name when none matches.
								Contact cnt = Contact.getContactForEmail(BaseServiceProvider.getAppDatabase(), addr.Email);
								if (cnt != null) {
									try {
										Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
										intent.setAction("windroid.SHOW_CONTACT");
										intent.putExtra("windroid.extra.ITEM_ID", (long) cnt._id);
										getActivity().startActivity(intent);
									} catch (Exception ignored) {}
								} else {
									try {
										Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
										intent.setAction("windroid.EDIT_CONTACT");
										intent.putExtra("windroid.extra.CONTACT_EMAIL", addr.Email);
										intent.putExtra("windroid.extra.CONTACT_NAME", addr.Name);
										getActivity().startActivity(intent);
									} catch (Exception ignored) {}
								}
							}
						});

						// Running width of the current row. Example with width 300, names 120, 150
						// and 90, and separators 10: 120 and "; " (130), then 150 and "; " (290)
						// fit; 90 would make 380, so the row is published, the index stepped back
						// and the third name starts a new row.
						width+=tv.getMeasuredWidth();
						if(width<=layoutWidth){
							hv.addView(tv);
							if(i<(mList.size()-1)) {
								SYMRobotoTextView tv1 = new SYMRobotoTextView(getActivity(), R.style.caption);
								tv1.setTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymAttendeesSeparatorColor,getResources().getColor(R.color.sym_darl_grey)));
								tv1.setText("; ");
								tv1.measure(0, 0);
								width+=tv1.getMeasuredWidth();
								// A separator that would overflow is left out and the row
								// published; the next name starts a fresh row.
								if(width<=layoutWidth)
									hv.addView(tv1);
								else {
									publishProgress(hv);
									hv = new LinearLayout(getActivity());
									hv.setOrientation(LinearLayout.HORIZONTAL);
									width=0;
								}
							}
						}else{
							// A name wider than an empty row is placed alone rather than retried
							// without end.
							if(hv.getChildCount()<=0)
								hv.addView(tv);
							else{
								i--;
							}
							publishProgress(hv);
							hv = new LinearLayout(getActivity());
							hv.setOrientation(LinearLayout.HORIZONTAL);
							width=0;
						}
					}
					// Publishes the last, partly filled row.
					publishProgress(hv);

				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(LinearLayout... values) {
			if(values[0]!=null)
				layout.addView(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the collapsed summary from mainAttendeesItem: the first addressee's name, tappable
	 * like the full rows, plus " + N" for the remaining addresses.
	 */
	class UpdateMainAddresseeTask extends AsyncTask<SYMCustomLinearLayout, LinearLayout, Void>{

		SYMCustomLinearLayout layout = null;
		Object[] mViewItem = null;
		ProgressDialog progressDialog = null;

		public UpdateMainAddresseeTask(Object[] viewItem) {
			mViewItem = viewItem;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), null, true);
		}

		@Override
		protected Void doInBackground(SYMCustomLinearLayout... params) {
			layout = params[0];
			int layoutWidth = layout.width;
			if(layoutWidth>0 && mViewItem!=null){
				try{
					LinearLayout  hv = new LinearLayout(getActivity());
					hv.setOrientation(LinearLayout.HORIZONTAL);
					int width =0;
					{
						Addressee addr = (Addressee) mViewItem[0];
						int count = (int) mViewItem[1];
						boolean isTypeResource = (boolean)mViewItem[2];
						String name = addr.Name;
						SYMRobotoTextView tv = new SYMRobotoTextView(getActivity(), R.style.body1);
						tv.setTextColor(getResources().getColor(R.color.sym_cyan_blue));
						if(name==null || name.trim().length()<=0){
							name = addr.Email;
						}
						tv.setText(name);
						tv.measure(0, 0);
						tv.setTag(isTypeResource);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Contact cnt = Contact.getContactForEmail(BaseServiceProvider.getAppDatabase(), addr.Email);
								if (cnt != null) {
									try {
										Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
										intent.setAction("windroid.SHOW_CONTACT");
										intent.putExtra("windroid.extra.ITEM_ID", (long) cnt._id);
										getActivity().startActivity(intent);
									} catch (Exception ignored) {}
								} else {
									try {
										Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
										intent.setAction("windroid.EDIT_CONTACT");
										intent.putExtra("windroid.extra.CONTACT_EMAIL", addr.Email);
										intent.putExtra("windroid.extra.CONTACT_NAME", addr.Name);
										getActivity().startActivity(intent);
									} catch (Exception ignored) {}
								}
							}
						});
						width+=tv.getMeasuredWidth();
						hv.addView(tv);

						// When the name alone exceeds the width, its row is published and the
						// count goes on a new row.
						if(width>layoutWidth){
							publishProgress(hv);
							hv = new LinearLayout(getActivity());
							hv.setOrientation(LinearLayout.HORIZONTAL);
						}

						// The count is above 0 whenever a summary item exists, since fillAddressee
						// builds one only for at least two addresses.
						if(count>0) {
							SYMRobotoTextView tv1 = new SYMRobotoTextView(getActivity(), R.style.caption);
							tv1.setTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymAttendeesSeparatorColor,getResources().getColor(R.color.sym_medium_grey)));
							tv1.setText(" + "+count);
							tv1.measure(0, 0);
							hv.addView(tv1);
							publishProgress(hv);
						}
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(LinearLayout... values) {
			if(values[0]!=null)
				layout.addView(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	}

}
