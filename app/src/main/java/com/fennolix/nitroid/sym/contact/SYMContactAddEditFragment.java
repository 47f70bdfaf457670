/*
 * A fragment screen that creates a new contact or edits a stored one. onCreateView inflates the
 * form and wires its listeners. onResume loads the contact from the fragment arguments, or
 * prefills from passed extras, fills the widgets, and then reapplies any snapshot that onPause
 * took through saveState. Emails, addresses, phones and categories are rows added at runtime to
 * container layouts: each row's tag holds its type byte, and per-kind Hashtables record which
 * types are in use so no type is offered twice. saveContact copies every widget back into the
 * Contact, writes it through Contact.save and refreshes the image caches, and back or home asks to
 * save or discard when the form holds changes.
 */
package com.fennolix.nitroid.sym.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMDatePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedDatePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.ImageCache;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Fields such as oldState, mToolbar and INTENT_FILTER_REFRESHVIEW are not declared in this class
 * and come from SYMBaseFragment. Several methods cast the host activity to SYMContactsViewActivity
 * and SYMBaseHostActivity, so the fragment must be hosted by an activity of both kinds.
 */
public class SYMContactAddEditFragment extends SYMBaseFragment  {

	/**
	 * Folder for a new contact. saveContact fills it from the runtime settings, or from the
	 * default contacts folder when that setting is empty, and the folder spinner in
	 * handleFolderSpinner overwrites it when the user picks a folder.
	 */
	private String FolderID=null;
	
	/**
	 * Set after a successful card-scan result. While it is true, onResume skips its whole reload,
	 * so the scanned values are not overwritten by stored or default data when the fragment
	 * resumes after the scan.
	 */
	private boolean bCapturedCard = false;
	SimpleCursorAdapter mAdapter = null;
	/**
	 * Null while adding a new contact. onResume sets it when the arguments identify a stored
	 * contact, and saveContact creates it on the first save of a new one.
	 */
	private Contact mContact =null;
	private StringBuilder mCurrentCats = new StringBuilder();
	private View.OnClickListener mAddFieldsLisner;

	private EditText mETIM3;

	private EditText mETIM2;

	private EditText mETIM1;

	/**
	 * An ImageView that acts as a checkbox. Its Boolean tag holds the checked state, which
	 * updateBirthdayView reads to draw the icon and which isEverythingEmpty and saveContact cast
	 * directly, so the tag must always be a Boolean.
	 */
	private ImageView mCBBirthdayCheck;

	private TextView mBtnBirthday;

	private LinearLayout mAdditionalInfoLayout;

	private ImageView mIVExpandAdditionalInfo;

	// Date pickers
	private Date mBirthDay = null;
	/**
	 * The chosen dates are kept even while their checkbox is unchecked. saveContact sets them to
	 * null only at save time when the box is off, and showDialog sets a missing date to the
	 * current date before it opens a picker.
	 */
	private Date mAnniversary = null;

	// View ref
	private View mMainView = null;

	// Edit fields
	private String mFullName = null;
	private EditText mETFirstName = null; 
	private EditText mETLastName = null;
	private EditText mETMiddleName = null;
	private EditText mETCompany = null;
	private EditText mETTitle = null;
	private EditText mETWebSite = null;
	private EditText mETDepartment = null;
	private EditText mETOfficeLocation = null;
	private EditText mETManagerName = null;
	private EditText mETAssistantName = null;
	private EditText mETSpouseName = null;
	private EditText mETNote = null;

	// Contact photo
	private ImageView mIVContactPhoto = null;

	private ImageView mCBAnniversayCheck;

	private TextView mBtnAnniversary;

	private LinearLayout mAppliedCategoriesLayout = null;

	/**
	 * Comma-separated category ids for the contact being edited. The category dialog, the row
	 * remove buttons and saveState read or change it, and saveContact copies it into CatIDs.
	 * isEverythingEmpty trims it, so that check needs it non-null.
	 */
	private String mNewCats=new String();

	/**
	 * True once a stored contact has been loaded. restoreSavedState will not apply a snapshot in
	 * edit mode unless its ContactID matches, and finishCurrentView returns to the detail view in
	 * edit mode and to the list otherwise.
	 */
	private boolean isEditMode = false;

	/**
	 * Ids that showDialog switches on. onCreateView passes the literals 3 and 1, which equal
	 * BIRTHDAY_DIALOG_ID and ANNIVERSARY_DIALOG_ID.
	 */
	private interface DIALOG_IDS {
		public final static byte ANNIVERSARY_DIALOG_ID = 1;
		public final static byte SAVE_CHANGES_CONFIRMATION = 2;
		public final static byte BIRTHDAY_DIALOG_ID = 3;
		public final static byte DLG_CANNOT_SAVE_WITHOUT_NAME_OR_COMPANY = 4;
		public final static byte DLG_DISCARD_CHANGES = 5;

	}

	// Dialog callbacks
	private DatePickerDialog.OnDateSetListener mAnniversarySetListener =
			new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			// The day is set to 1 before the month so the month cannot overflow. For example, if
			// today is the 31st and the user picks the 15th of a 30-day month, setting the month
			// first would roll over to the first day of the next month and give the 15th of the
			// wrong month. Date years count from 1900, so a chosen year 2001 is stored as 101. The
			// time of day is cleared to midnight.
			mAnniversary = new Date(); 
			mAnniversary.setDate( 1 );
			mAnniversary.setMonth( monthOfYear );
			mAnniversary.setYear( year - 1900);
			mAnniversary.setDate( dayOfMonth );
			mAnniversary.setHours(0);
			mAnniversary.setMinutes(0);
			mAnniversary.setSeconds(0);
			updateDateButtons();
		}
	}; 

	private DatePickerDialog.OnDateSetListener mBDaySetListener =
			new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			// Same steps as the anniversary listener: the day goes to 1 before the month to avoid
			// rollover, the year is offset by 1900, and the time is cleared to midnight.
			// updateDateButtons then shows the new date on the button.
			mBirthDay = new Date(); 
			mBirthDay.setDate( 1 );
			mBirthDay.setMonth( monthOfYear );
			mBirthDay.setYear( year - 1900);
			mBirthDay.setDate( dayOfMonth );
			mBirthDay.setHours(0);
			mBirthDay.setMinutes(0);
			mBirthDay.setSeconds(0);
			updateDateButtons();
		}
	}; 

	/**
	 * A photo held for display, and for a new contact the photo that saveContact stores.
	 * onActivityResult sets it after a crop from the value that resizeAndUsePhoto returns.
	 * deletePhoto clears it when there is no contact. saveContact compresses it to JPEG only when
	 * it creates a new contact.
	 */
	private Bitmap mDefaultImage = null;

	/**
	 * Marks that the user changed something. GenericTextWatcher sets it for edits made in a
	 * focused field, and the category dialog and category row removal set it too. onBackPressed
	 * reads it only for stored contacts.
	 */
	boolean isContactEdited = false;

	/**
	 * Each map holds one entry per row type in use: the key is the type byte and the value its
	 * display title. The maps are created lazily. getTypeArray and getRemainingTypesArray consult
	 * them so a type is never offered twice. addFieldsWithTag never writes category rows into
	 * mCategoryAddedKeys, because categories are tracked in mNewCats.
	 */
	private Hashtable<Byte, String> mEmailAddedKeys = null;
	private Hashtable<Byte, String> mAddressAddedKeys = null;
	private Hashtable<Byte, String> mPhoneAddedKeys = null;
	private Hashtable<Byte, String> mCategoryAddedKeys = null;

	private ImageView mAddAddressFieldsButton;
	private ImageView mAddEmailFieldsButton;
	private ImageView mAddPhoneFieldsButton;

	private LinearLayout mAddressFieldsContainer;
	private LinearLayout mEmailFieldsContainer;
	private LinearLayout mPhoneFieldsContainer;
	private ImageView mAddCategoryFieldsButton;
	private LinearLayout mAddCategoryFieldsContainer;

	/** A fragment must have a public no-arg constructor. */
	public SYMContactAddEditFragment() { }

	/**
	 * Builds the form. The toolbar becomes the support action bar, which needs an
	 * AppCompatActivity host, and one save action is registered. Every fixed text field gets a
	 * themed hint color and a GenericTextWatcher. The date and photo views get click listeners.
	 * Data is not loaded here; onResume does that.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.editcontact, container, false);
		mToolbar =(Toolbar)mMainView.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The drawable id of the save action is also its identity: onHeaderButtonsClick compares
		// the clicked view's Integer tag against R.drawable.appb_save.
		ArrayList<Integer> buttonIds=new ArrayList<>();
		buttonIds.add( R.drawable.appb_save);
		setupToolBarActions(buttonIds);
		// One listener serves all four add buttons. addFields(View) tells them apart by the
		// clicked view's id.
		mAddFieldsLisner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFields(v);
			}
		};
		mAddPhoneFieldsButton=(ImageView)mMainView.findViewById(R.id.addPhoneBtn);
		mAddPhoneFieldsButton.setOnClickListener(mAddFieldsLisner);
		mPhoneFieldsContainer=(LinearLayout)mMainView.findViewById(R.id.phoneFieldsContainer);
		mAddEmailFieldsButton=(ImageView)mMainView.findViewById(R.id.addEmailBtn);
		mAddEmailFieldsButton.setOnClickListener(mAddFieldsLisner);
		mEmailFieldsContainer=(LinearLayout)mMainView.findViewById(R.id.emailFieldsContainer);

		mAddAddressFieldsButton=(ImageView)mMainView.findViewById(R.id.addAddressBtn);
		mAddAddressFieldsButton.setOnClickListener(mAddFieldsLisner);
		mAddressFieldsContainer=(LinearLayout)mMainView.findViewById(R.id.addressFieldsContainer);
		mAddCategoryFieldsButton=(ImageView)mMainView.findViewById(R.id.addCategoryBtn);
		mAddCategoryFieldsButton.setOnClickListener(mAddFieldsLisner);
		mAddCategoryFieldsContainer=(LinearLayout)mMainView.findViewById(R.id.categoryFieldsContainer);
		mAppliedCategoriesLayout = (LinearLayout) mMainView.findViewById(R.id.appliedCategoriesLayout);
		mAdditionalInfoLayout = (LinearLayout) mMainView.findViewById(R.id.additionalInfoLayout);
		mAdditionalInfoLayout.setVisibility(View.GONE);
		mIVExpandAdditionalInfo=(ImageView)mMainView.findViewById(R.id.expandAdditionalInfo);
		// The Boolean tag holds the expanded state. The additional-info section starts hidden with
		// the expand icon, and each tap flips the tag, the section's visibility and the icon
		// together.
		mIVExpandAdditionalInfo.setTag(false);
		mIVExpandAdditionalInfo.setImageResource(R.drawable.icon_expand_blue);
		mIVExpandAdditionalInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isExpanded=(boolean)v.getTag();
				isExpanded=!isExpanded;
				mAdditionalInfoLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
				mIVExpandAdditionalInfo.setImageResource(isExpanded ? R.drawable.icon_collapse_blue : R.drawable.icon_expand_blue);
				v.setTag(isExpanded);
			}
		});

		// Init fields
		mETFirstName = (EditText) mMainView.findViewById(R.id.edtFirstName);
		// The hint color comes from a theme attribute, and the fixed color is the fallback when
		// the theme does not define it. The same pattern is repeated for each fixed field below.
		mETFirstName.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETFirstName.addTextChangedListener(new GenericTextWatcher(mETFirstName));
		mETLastName = (EditText) mMainView.findViewById(R.id.edtLastName);
		mETLastName.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETLastName.addTextChangedListener(new GenericTextWatcher(mETLastName));
		mETMiddleName = (EditText) mMainView.findViewById(R.id.edtMiddleName);
		mETMiddleName.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETMiddleName.addTextChangedListener(new GenericTextWatcher(mETMiddleName));
		mETCompany = (EditText) mMainView.findViewById(R.id.edtCompany);
		mETCompany.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETCompany.addTextChangedListener(new GenericTextWatcher(mETCompany));
		mETTitle = (EditText) mMainView.findViewById(R.id.edtTitle);
		mETTitle.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETTitle.addTextChangedListener(new GenericTextWatcher(mETTitle));
		mETWebSite = (EditText) mMainView.findViewById(R.id.edtWebSite);
		mETWebSite.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETWebSite.addTextChangedListener(new GenericTextWatcher(mETWebSite));

		// Note
		mETNote= (EditText)mMainView.findViewById(R.id.txtNote);
		mETNote.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		// The note and the name fields below are set to multi-line so long text wraps instead of
		// scrolling sideways.
		mETNote.setSingleLine(false);
		mETNote.addTextChangedListener(new GenericTextWatcher(mETNote));
		
		mETIM1= (EditText)mMainView.findViewById(R.id.edtIM1);
		mETIM2= (EditText)mMainView.findViewById(R.id.edtIM2);
		mETIM3= (EditText)mMainView.findViewById(R.id.edtIM3);
		mETIM1.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETIM2.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETIM3.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));

		mETIM1.addTextChangedListener(new GenericTextWatcher(mETIM1));
		mETIM2.addTextChangedListener(new GenericTextWatcher(mETIM2));
		mETIM3.addTextChangedListener(new GenericTextWatcher(mETIM3));

		mETSpouseName= (EditText)mMainView.findViewById(R.id.edtSpouseName);
		mETSpouseName.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETSpouseName.setSingleLine(false);
		mETSpouseName.addTextChangedListener(new GenericTextWatcher(mETSpouseName));
		mETAssistantName= (EditText)mMainView.findViewById(R.id.edtAssistantName);
		mETAssistantName.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETAssistantName.setSingleLine(false);
		mETAssistantName.addTextChangedListener(new GenericTextWatcher(mETAssistantName));
		mETManagerName= (EditText)mMainView.findViewById(R.id.edtMgrName);
		mETManagerName.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETManagerName.setSingleLine(false);
		mETManagerName.addTextChangedListener(new GenericTextWatcher(mETManagerName));
		mETOfficeLocation= (EditText)mMainView.findViewById(R.id.edtOfficeLocation);
		mETOfficeLocation.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETOfficeLocation.setSingleLine(false);
		mETOfficeLocation.addTextChangedListener(new GenericTextWatcher(mETOfficeLocation));
		mETDepartment= (EditText)mMainView.findViewById(R.id.edtDepartment);
		mETDepartment.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mETDepartment.setSingleLine(false);
		mETDepartment.addTextChangedListener(new GenericTextWatcher(mETDepartment));

		// Date buttons
		mBtnBirthday = (TextView) mMainView.findViewById(R.id.btnBirthdayDate);
		mBtnBirthday.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Literal 3 is DIALOG_IDS.BIRTHDAY_DIALOG_ID and opens the birthday picker.
				showDialog(3);
			}
		});
		mCBBirthdayCheck = (ImageView) mMainView.findViewById(R.id.chkBirthday);
		// Starts unchecked. onResume and restoreSavedState later set the tag from whether a
		// birthday is present.
		mCBBirthdayCheck.setTag(false);
		mCBBirthdayCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the tag defensively and treats anything that is not a Boolean as
				// unchecked, then stores the flipped value and redraws the icon and the date
				// button row.
				boolean isChecked=false;
				Object tag = v.getTag();
				if(tag instanceof Boolean){
					isChecked =(boolean)tag;
				}
				v.setTag(!isChecked);
				updateBirthdayView();


			}
		});
		mBtnAnniversary = (TextView) mMainView.findViewById(R.id.btnAnniversaryDate);
		mBtnAnniversary.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Literal 1 is DIALOG_IDS.ANNIVERSARY_DIALOG_ID and opens the anniversary picker.
				showDialog(1);
			}
		});
		mCBAnniversayCheck = (ImageView)mMainView.findViewById(R.id.chkAnniversary);
		mCBAnniversayCheck.setTag(false);
		mCBAnniversayCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked=false;
				Object tag=v.getTag();
				if(tag instanceof Boolean){
					isChecked=(boolean)tag;
				}
				v.setTag(!isChecked);
				updateAnniversaryView();

			}
		});
		// Photo stuff
		mIVContactPhoto = (ImageView) mMainView.findViewById(R.id.imgPhoto);
		// Tapping the photo opens the add, edit or delete menu. updateContactPhoto disables this
		// view when the account's provider does not support contact photos, and a disabled view
		// receives no clicks.
		mIVContactPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setContactPhoto();
			}
		});

		return mMainView;
	}


	/**
	 * Builds a single-choice photo menu. The bytes 7, 8 and 9 are local codes that onItemSelected
	 * switches on. Delete is offered only when a loaded contact has photo bytes, so the title
	 * reads edit in that case and add otherwise. Take and choose are always listed.
	 */
	private void setContactPhoto() {
		ArrayList<SYMSubMenu> subMenus=new ArrayList<>();
		String title;
		if(mContact!=null && mContact.Photo != null){
			title=getString(R.string.edit_photo);
			subMenus.add(new SYMSubMenu((byte)7, getResources().getString(R.string.delete_photo)));
		}
		else {
			title=getString(R.string.add_photo);
		}
		subMenus.add(new SYMSubMenu((byte)8, getResources().getString(R.string.take_photo)));
		subMenus.add(new SYMSubMenu((byte)9, getResources().getString(R.string.choose_photo)));

		SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener=new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
			@Override
			public void onItemSelected(SYMSubMenu subMenu) {
				switch (subMenu.getTAG()) {
					case 7:
					{
						deletePhoto();
						break;
					}
					case 8:
					{
						// Capturing and picking are handed to ContactPhotoHelper with this
						// fragment, so their results come back through this fragment's
						// onActivityResult.
						ContactPhotoHelper.takeAndProcessPhotoFromUri(SYMContactAddEditFragment.this, mContact);
						break;
					}
					case 9:
					{
						ContactPhotoHelper.pickPhoto(SYMContactAddEditFragment.this);
						break;
					}

				}
			}
		};
		SYMSinglechoiceDialog dialog=new SYMSinglechoiceDialog();
		dialog.setData(title, subMenus, (byte)-1, onItemSelectedListener);
		dialog.show(getActivity().getFragmentManager(), "photo_dialog");


	}

	/**
	 * Asks for confirmation before removing the photo. When confirmed for a stored contact, it
	 * evicts the cached bitmap and saves a null photo through the helper. Without a contact it
	 * only clears mDefaultImage. Either way updateContactPhoto then redraws the image view.
	 */
	private void deletePhoto(){
		if(mContact!=null || mContact.Photo!=null || mDefaultImage!=null){

			SYMCustomDialogFragment.SYMOnActionListener  actionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
				@Override
				public void onCancelled(Object dialog) {

				}

				@Override
				public void onConfirmed(Object dialog) {
					if(mContact!=null) {
						// The image cache key is the contact's row id as a decimal string, so row
						// 42 is evicted under the key "42".
						ImageCache.INSTANCE.removeBitmapFromCache(Integer.toString(mContact._id));
						ContactPhotoHelper.savePhoto(getActivity(), mContact, null);
					}
					else {
						mDefaultImage=null;
					}
					updateContactPhoto(mContact);
				}
			};

			SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();
			dialog.setData(getString(R.string.conf_delete), getString(R.string.are_you_sure_you_want_to_delete_contact_photo), null, getString(R.string.Delete), true, actionListener);
			dialog.show(getActivity().getFragmentManager(), "delete confirmation");
		}
	}


	@Override
	public void onCreate(Bundle SavedInstanceState){
		super.onCreate(SavedInstanceState);
	}

	/**
	 * Snapshots every widget into a fresh oldState bundle so restoreSavedState can repaint the
	 * form later. The ContactID stored with it lets the restore step reject a snapshot that
	 * belongs to another contact. Each dynamic row's Byte tag chooses its bundle key. The dates
	 * are stored as epoch milliseconds. The checkbox states are not stored; the restore step works
	 * them out from whether each date is present.
	 */
	@Override
	protected void saveState() {
		// We store a lot of info so that we can re-paint if the process gets killed.
		// But we do invalidate it if it is for the wrong contact.
		oldState = new Bundle();
		// "###" marks a snapshot of a contact that has no ContactID yet. restoreSavedState accepts
		// it only while the current contact is also unsaved.
		Bundle outState = oldState;
		if (mContact != null && !StoopidHelpers.isNullOrEmpty(mContact.ContactID))
			outState.putString("ContactID", mContact.ContactID);
		else
			outState.putString("ContactID", "###");

		bundleState(outState, "edtFirstName", mETFirstName.getText().toString());
		bundleState(outState, "edtLastName", mETLastName.getText().toString());
		bundleState(outState, "edtMiddleName", mETMiddleName.getText().toString());
		bundleState(outState, "edtCompany", mETCompany.getText().toString());
		bundleState(outState, "edtTitle", mETTitle.getText().toString());
		bundleState(outState, "edtWebSite", mETWebSite.getText().toString());

		// All three email keys are written as empty first. A type that has no row is then stored
		// blank, and the loop overwrites the keys of the types that do have rows.
		bundleState(outState, "txtEmail1", "");
		bundleState(outState, "txtEmail2", "");
		bundleState(outState, "txtEmail3", "");
		if(mEmailFieldsContainer!=null && mEmailFieldsContainer.getChildCount()>0) {
			for(int i = 0; i< mEmailFieldsContainer.getChildCount(); i++)
			{
				View view = mEmailFieldsContainer.getChildAt(i);
				if(view != null) {
					// Relies on each row carrying the Byte type code that addFieldsWithTag put on
					// it. The code picks the bundle key: for example, a row tagged EMAIL2 is
					// stored under "txtEmail2".
					byte tag = (byte)view.getTag();
					EditText edt = (EditText) view.findViewById(R.id.edtField);
					if(edt != null) {
						switch (tag) {
							case EMAIL_TYPE.EMAIL1: {
								bundleState(outState, "txtEmail1", edt.getText().toString());
								break;
							}
							case EMAIL_TYPE.EMAIL2: {
								bundleState(outState, "txtEmail2", edt.getText().toString());
								break;
							}
							case EMAIL_TYPE.EMAIL3: {
								bundleState(outState, "txtEmail3", edt.getText().toString());
								break;
							}
						}
					}
				}
			}
		}

		bundleState(outState, "txtWAddress", "");
		bundleState(outState, "txtHAddress", "");
		bundleState(outState, "txtOAddress", "");
		if(mAddressFieldsContainer!=null && mAddressFieldsContainer.getChildCount()>0) {
			for(int i = 0; i< mAddressFieldsContainer.getChildCount(); i++)
			{
				View view = mAddressFieldsContainer.getChildAt(i);
				if(view != null) {
					byte tag = (byte)view.getTag();
					EditText edt = (EditText) view.findViewById(R.id.edtField);
					if(edt != null) {
						switch (tag)
						{
							case ADDRESS_TYPE.WORK:
							{
								bundleState(outState, "txtWAddress", edt.getText().toString());
								break;
							}
							case ADDRESS_TYPE.HOME:
							{
								bundleState(outState, "txtHAddress", edt.getText().toString());
								break;
							}
							case ADDRESS_TYPE.OFFICE:
							{
								bundleState(outState, "txtOAddress", edt.getText().toString());
								break;
							}


						}
					}
				}
			}
		}

		// There are thirteen phone keys, one for each PHONE_TYPE code, and all are cleared before
		// the rows fill in their own. WORK_FAX is stored under "txtOfficeFax", and
		// restoreSavedState reads that key back into the work-fax slot.
		bundleState(outState, "txtWorkPhone", "");
		bundleState(outState, "txtHomePhone", "");
		bundleState(outState, "txtWorkPhone2", "");
		bundleState(outState, "txtHomePhone2", "");
		bundleState(outState, "txtMobilePhone", "");
		bundleState(outState, "txtCarPhone", "");
		bundleState(outState, "txtRadioPhone", "");
		bundleState(outState, "txtPager", "");
		bundleState(outState, "txtAsstPhone", "");
		bundleState(outState, "txtHomeFax", "");
		bundleState(outState, "txtOfficeFax", "");
		bundleState(outState, "txtOtherFax", "");
		bundleState(outState, "txtCompanyMainPhone", "");
		if(mPhoneFieldsContainer!=null && mPhoneFieldsContainer.getChildCount()>0) {
			for(int i = 0; i< mPhoneFieldsContainer.getChildCount(); i++)
			{
				View view = mPhoneFieldsContainer.getChildAt(i);
				if(view != null) {
					byte tag = (byte)view.getTag();
					EditText edt = (EditText) view.findViewById(R.id.edtField);
					if(edt != null) {
						switch (tag)
						{
							case PHONE_TYPE.WORK:
							{
								bundleState(outState, "txtWorkPhone", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.HOME:
							{
								bundleState(outState, "txtHomePhone", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.MOBILE:
							{
								bundleState(outState, "txtMobilePhone", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.WORK_2:
							{
								bundleState(outState, "txtWorkPhone2", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.HOME_2:
							{
								bundleState(outState, "txtHomePhone2", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.WORK_FAX:
							{
								bundleState(outState, "txtOfficeFax", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.HOME_FAX:
							{
								bundleState(outState, "txtHomeFax", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.OTHER_FAX:
							{
								bundleState(outState, "txtOtherFax", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.PAGER:
							{
								bundleState(outState, "txtPager", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.CAR:
							{
								bundleState(outState, "txtCarPhone", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.RADIO:
							{
								bundleState(outState, "txtRadioPhone", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.ASSISTANT:
							{
								bundleState(outState, "txtAsstPhone", edt.getText().toString());
								break;
							}
							case PHONE_TYPE.COMPANY:
							{
								bundleState(outState, "txtCompanyMainPhone", edt.getText().toString());
								break;
							}


						}
					}
				}
			}
		}
		
		bundleState(outState, "edtIM1", mETIM1.getText().toString());
		bundleState(outState, "edtIM2", mETIM2.getText().toString());
		bundleState(outState, "edtIM3", mETIM3.getText().toString());
		bundleState(outState, "edtSpouseName", mETSpouseName.getText().toString());
		bundleState(outState, "edtAssistantName", mETAssistantName.getText().toString());
		bundleState(outState, "edtMgrName", mETManagerName.getText().toString());
		bundleState(outState, "edtOfficeLocation", mETOfficeLocation.getText().toString());
		bundleState(outState, "edtDepartment", mETDepartment.getText().toString());
		bundleState(outState, "txtNote", mETNote.getText().toString());
		
		// Categories are stored only when non-null. A snapshot without "edtCategory" gives
		// unBundleStringState's result for a missing key back to mNewCats on restore.
		if (mNewCats != null)
			bundleState(outState, "edtCategory", mNewCats);

		// The dates are saved even when their checkbox is unchecked, and a missing date leaves no
		// key at all.
		if (mBirthDay != null)
			bundleState(outState, "Birthday", mBirthDay.getTime());

		if (mAnniversary != null)
			bundleState(outState, "Anniversary", mAnniversary.getTime());
	}


	/**
	 * Applies the snapshot taken by saveState only when it belongs to the same contact: an unsaved
	 * contact with the "###" marker, a stored contact with a matching ContactID, or no contact at
	 * all outside edit mode. onResume calls it last, so the user's unsaved text wins over freshly
	 * loaded values. Any exception during restore is swallowed. After a snapshot has a ContactID,
	 * oldState is cleared, so it is applied at most once.
	 */
	@Override
	protected void restoreSavedState() {
		if (oldState != null) {
			try {

				String cid = oldState.getString("ContactID");
				if (cid == null)
					return;

				// Example: editing contact "A1" after a snapshot taken for "A1" restores it. A
				// snapshot for "B2", or one marked "###", is ignored while "A1" is loaded.
				boolean brestore = false;
				if (mContact != null) {
					if (StoopidHelpers.isNullOrEmpty(mContact.ContactID) && cid.equals("###"))
						brestore = true;
					if (!StoopidHelpers.isNullOrEmpty(mContact.ContactID) && cid.equals(mContact.ContactID))
						brestore = true;
				}
				else if (mContact == null && !isEditMode) {
					brestore = true;
				}
				if (brestore) {
					mETFirstName.setText(unBundleStringState(oldState, "edtFirstName"));
					mETLastName.setText(unBundleStringState(oldState, "edtLastName"));
					mETMiddleName.setText(unBundleStringState(oldState, "edtMiddleName"));
					mETCompany.setText(unBundleStringState(oldState, "edtCompany"));
					mETTitle.setText(unBundleStringState(oldState, "edtTitle"));

					prefillEmailFieldsWithText(unBundleStringState(oldState, "txtEmail1"), unBundleStringState(oldState, "txtEmail2"), unBundleStringState(oldState, "txtEmail3"));

					prefillAddressFieldsWithText(unBundleStringState(oldState, "txtWAddress"), unBundleStringState(oldState, "txtHAddress"), unBundleStringState(oldState, "txtOAddress"));

					// Arguments are passed in the positional order of prefillPhoneFieldsWithText:
					// mobile, work, home, work fax, home fax, other fax, pager, car, radio, work
					// 2, home 2, assistant, company.
					prefillPhoneFieldsWithText(unBundleStringState(oldState, "txtMobilePhone"), unBundleStringState(oldState, "txtWorkPhone"), unBundleStringState(oldState, "txtHomePhone"), unBundleStringState(oldState, "txtOfficeFax"), unBundleStringState(oldState, "txtHomeFax"), unBundleStringState(oldState, "txtOtherFax"), unBundleStringState(oldState, "txtPager"), unBundleStringState(oldState, "txtCarPhone"), unBundleStringState(oldState, "txtRadioPhone"), unBundleStringState(oldState, "txtWorkPhone2"), unBundleStringState(oldState, "txtHomePhone2"), unBundleStringState(oldState, "txtAsstPhone"), unBundleStringState(oldState, "txtCompanyMainPhone"));
					mETWebSite.setText(unBundleStringState(oldState, "edtWebSite"));
					mNewCats = unBundleStringState(oldState, "edtCategory");
					// The category rows that onResume already added are cleared first so
					// rebuilding from the snapshot does not duplicate them.
					mAddCategoryFieldsContainer.removeAllViews();
					prefillCategoryFields(mNewCats);

					mETIM1.setText(unBundleStringState(oldState, "edtIM1"));
					mETIM2.setText(unBundleStringState(oldState, "edtIM2"));
					mETIM3.setText(unBundleStringState(oldState, "edtIM3"));
					mETSpouseName.setText(unBundleStringState(oldState, "edtSpouseName"));
					mETAssistantName.setText(unBundleStringState(oldState, "edtAssistantName"));
					mETManagerName.setText(unBundleStringState(oldState, "edtMgrName"));
					mETOfficeLocation.setText(unBundleStringState(oldState, "edtOfficeLocation"));
					mETDepartment.setText(unBundleStringState(oldState, "edtDepartment"));
					mETNote.setText(unBundleStringState(oldState, "txtNote"));

					// Reset dates
					long bday = oldState.getLong("Birthday", -1);
					long anniv = oldState.getLong("Anniversary", -1);

					// getLong's default of -1 marks a missing date. Only positive millisecond
					// values are restored, so a date at or before the epoch is left as it was
					// loaded.
					if (bday > 0) {

						mBirthDay = new Date(bday);
					}

					if (anniv > 0) {
						mAnniversary = new Date(anniv);
					}

					// The checkbox tags are derived from whether each date is now present, then
					// the checkbox icons, the visibility of the date rows and the button labels
					// are redrawn.
					mCBBirthdayCheck.setTag(!StoopidHelpers.isNullOrEmpty(mBirthDay));
					updateBirthdayView();
					mCBAnniversayCheck.setTag(!StoopidHelpers.isNullOrEmpty(mAnniversary));
					updateAnniversaryView();
					updateDateButtons();

				}
			} catch (Exception ex) {} 
			oldState = null;
		}		
	}

	/**
	 * The button text uses the weekday abbreviation, a two-digit day and the short month name,
	 * without the year, and falls back to the "not set" string when the helper reports no date.
	 */
	protected void updateDateButtons() {
		if (!StoopidHelpers.isNullOrEmpty(mBirthDay))
			mBtnBirthday.setText(DateFormat.format("EEE, dd MMM", mBirthDay)); 
		else
			mBtnBirthday.setText(R.string.not_set);

		if (!StoopidHelpers.isNullOrEmpty(mAnniversary))
			mBtnAnniversary.setText(DateFormat.format("EEE, dd MMM", mAnniversary)); 
		else
			mBtnAnniversary.setText(R.string.not_set);
	}

	/**
	 * When the arguments ask for it, launches the external card scanner as the screen starts.
	 * onActivityResult removes that flag for request 1009 so the scanner is not launched again on
	 * the next onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Check intent to make sure if we should 
		// launch the CardScanner
		Bundle arguments = getArguments();
		if(arguments != null) {
			boolean bStartBCR = arguments.getBoolean("windroid.extra.START_BCR", false);
			if (bStartBCR){
				startBCR();
			}

		}
	}

	/**
	 * Locks the main navigation bar, then, unless a card scan has just filled the form, rebuilds
	 * it. The contact is found by OBJECT_ID string first, then ITEM_ID row id, then the phone-book
	 * id in the intent data uri. Failing those, the name and detail extras seed the defaults.
	 * Values of a stored contact override the locals, and non-empty company, title, website,
	 * email, address and phone extras override the contact. restoreSavedState runs last so unsaved
	 * edits survive a pause.
	 */
	@Override
	public void onResume() {
		((SYMBaseHostActivity)getActivity()).lockMainNavBarOnScreens();
		super.onResume();

		if (!bCapturedCard) {
			// These may/will be overridden by contact 
			// details if we have it locally or a server one...
			String ContactFName = "";
			String ContactLName = "";
			String ContactMName = "";
			String ContactEmail = "";
			String ContactFullName = "";
			String ContactTitle = "";
			String ContactDepartment ="";
			String ContactCompany ="";
			String ContactCellPhone = "";
			String ContactFax = "";
			String ContactAddress = "";
			String ContactWebSite = "";
			String ContactPhone = "";


			// See if we have some default info...
			Bundle arguments = getArguments();
			if(arguments != null)
			{
				// -1 means no row id was passed. When OBJECT_ID resolves to a contact, iitem is
				// replaced with that contact's row id.
				long iitem = arguments.getLong("windroid.extra.ITEM_ID", -1);
				String contactId=arguments.getString("windroid.extra.OBJECT_ID", null);
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
				try {
					if (contactId!=null && contactId.trim().length() > 0) {
						mContact=	Contact.getContactForID(db, contactId);
						if (mContact != null) {
							iitem = mContact._id;
						}
					}
					else
					if (iitem != -1) {
						// We have an existing contact.

						mContact = Contact.getContactForID(db, iitem );
					} 
					else {

						// Last lookup route: the data uri of the host intent, treated as a
						// phone-book entry id.
						Uri uri = getIntentData();
						if (uri != null) {

							// parseId reads the last path segment as a number, so a uri ending in
							// segment 57 looks up phone-book id 57.
							long pid=ContentUris.parseId(uri);
							mContact=Contact.getContactForPhoneID(db, (int)pid);
							if (mContact==null){
								// The uri could not be found inthe contact list. Show a dialog to inform the user about this.
								SYMCustomDialogFragment.showMessage((SYMBaseHostActivity)getActivity(), getString(R.string.contact_not_found), getString(R.string.this_contact_was_not_found_in_the_touchdown_contact_list));
							}
							else {
								AccountParameters ap=BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
								// A missing account record skips the warning. The warning appears
								// only when the account exists and its constant contact sync is
								// off, and the contact still loads in that case.
								if (ap!=null && ap.isConstantContactSync()==false){
									SYMCustomDialogFragment.showMessage((SYMBaseHostActivity)getActivity(), getString(R.string.warning), getString(R.string.the_option_for_syncing_touchdown_contacts_to_the_phonebook_is_not_enabled_your_changes_may_not_be_reflected_in_the_phonebook_to_fix_this_please_turn_on_the_update_contact_changes_to_phone_option_in_touchdown_settings_));
								}
							}


						}
						else {
							String ContactName="";	
							//There is not a contact item in Touchdown for this contact so lets see if we can split out the name for some more fields to prefill the view with.

							ContactName = arguments.getString("windroid.extra.CONTACT_NAME");
							// Runs of spaces are collapsed first so that splitting on single
							// spaces yields no empty parts. For example, "A  B" becomes "A B".
							if(ContactName != null && ContactName.length() > 0)
							{
								//Some times there can be double spaces in the name we get added so remove them as it throws off what we get.
								while(ContactName.contains("  "))
									ContactName = ContactName.replace("  ", " ");

								//We have a name that was passed 
								if(ContactName.contains(","))
								{
									//Name has a comma in it so split it there
									String[] names = ContactName.split(",");
									// Comma form: "A, B" gives last A and first B, and "A, B, C"
									// gives last A, middle B and first C. With four or more parts,
									// only the first part as last name and the second as first
									// name are used.
									if(names.length > 0)
										ContactLName = names[0].trim();

									if(names.length == 3)
									{
										ContactMName = names[1].trim();
										ContactFName = names[2].trim();
									}
									else
									{
										if(names.length > 1)
											ContactFName = names[1].trim();
									}
								}
								else
								{
									//Name does not have a comma in it so split it at the spaces
									String[] names = ContactName.split(" ");
									// Space form: "A B" gives first A and last B, and "A B C"
									// gives first A, middle B and last C. With four or more words,
									// only the first two are used, as first and last name.
									if(names.length > 0)
										ContactFName = names[0].trim();

									if(names.length == 3)
									{
										ContactMName = names[1].trim();
										ContactLName = names[2].trim();
									}
									else
									{
										if(names.length > 1)
											ContactLName = names[1].trim();
									}
								}
							}

							// The full name is first composed from the split parts. The explicit
							// FULLNAME, FNAME and LNAME extras then override the composed or split
							// values when they are non-empty.
							ContactFullName = SYMContactsViewActivity.getFullName(ContactLName, ContactMName, ContactFName, null);

							// Load specific fields if we can right now...
							String s = arguments.getString("windroid.extra.CONTACT_FULLNAME");
							if(!StoopidHelpers.isNullOrEmpty(s))
							{
								ContactFullName = s;
							}

							s = arguments.getString("windroid.extra.CONTACT_FNAME");
							if(!StoopidHelpers.isNullOrEmpty(s))
							{
								ContactFName = s;
							}

							s = arguments.getString("windroid.extra.CONTACT_LNAME");
							if(!StoopidHelpers.isNullOrEmpty(s))
							{
								ContactLName = s;
							}

							// These extras may be absent and so null. Later code either checks
							// them with isNullOrEmpty or passes them to prefill methods that skip
							// null and blank values.
							ContactPhone = arguments.getString("windroid.extra.CONTACT_PHONE");
							ContactEmail = arguments.getString("windroid.extra.CONTACT_EMAIL");
							ContactTitle =  arguments.getString("windroid.extra.CONTACT_TITLE");
							ContactDepartment = arguments.getString("windroid.extra.CONTACT_DEPT");
							ContactCompany = arguments.getString("windroid.extra.CONTACT_COMPANY");
							ContactCellPhone = arguments.getString("windroid.extra.CONTACT_CELL");
							ContactFax = arguments.getString("windroid.extra.CONTACT_FAX");
							ContactAddress = arguments.getString("windroid.extra.CONTACT_ADDRESS");
							ContactWebSite= arguments.getString("windroid.extra.CONTACT_WEBSITE");
						}
					}
				}
				catch (Throwable ex) {
					throw ex;
				}
			}
			
			// Photo stuff
			updateContactPhoto(mContact);
			// For a stored contact, the name, email and full name come from the contact, the
			// category rows are rebuilt from CatIDs, the header shows the edit title and
			// isEditMode is set. The contact's categories replace mNewCats here.
			if(mContact!=null) {
				ContactEmail=mContact.Email1;
				ContactFName=mContact.FirstName;
				ContactLName=mContact.LastName;
				ContactMName=mContact.MI;
				ContactFullName=mContact.FullName;
				if(mContact.CatIDs!=null)
					mCurrentCats=new StringBuilder(mContact.CatIDs);
				setHeaderTitle(getString(R.string.edit_contact_title));
				mNewCats=mContact.CatIDs;
				mAddCategoryFieldsContainer.removeAllViews();
				prefillCategoryFields(mNewCats);
				isEditMode=true;

			}
			else {
				setHeaderTitle(getString(R.string.add_contact_title));
				isEditMode=false;
			}

			// The name values may be null when they come from the contact or the extras, so they
			// are turned into empty strings before they reach setText.
			if (ContactEmail == null)
				ContactEmail = "";
			if (ContactFName == null)
				ContactFName = "";
			if (ContactLName == null)
				ContactLName = "";
			if (ContactMName == null)
				ContactMName = "";
			if (ContactFullName == null)
				ContactFullName = "";

			mFullName = ContactFullName;
			mETFirstName.setText(ContactFName);
			mETLastName.setText(ContactLName);
			mETMiddleName.setText(ContactMName);
			
			if(mContact!=null) {
				mETMiddleName.setText(mContact.MI);
			}
			
			if(mContact!=null) {
				mETCompany.setText(mContact.Organization);
			}
			
			// A non-empty extra wins over the stored value. The same rule applies to title and
			// website below.
			if(!StoopidHelpers.isNullOrEmpty(ContactCompany)) {
				mETCompany.setText(ContactCompany);
			}
			
			if(mContact!=null) {
				mETTitle.setText(mContact.Title);
			}
			
			if(!StoopidHelpers.isNullOrEmpty(ContactTitle)) {
				mETTitle.setText(ContactTitle);
			}
			
			if(mContact!=null) {
				mETWebSite.setText(mContact.WebPage);
			}
			
			if(!StoopidHelpers.isNullOrEmpty(ContactWebSite)) {
				mETWebSite.setText(ContactWebSite);
			}
			// Rows come from the contact first, then a non-empty email extra goes into the EMAIL1
			// slot. If an EMAIL1 row already exists, its text is replaced; otherwise a new EMAIL1
			// row is added.
			prefillEmailFields();
			if(!StoopidHelpers.isNullOrEmpty(ContactEmail)) {
				prefillEmailFieldsWithText(ContactEmail, null,null);
			}
			
			prefillAddressFields();
			if(!StoopidHelpers.isNullOrEmpty(ContactAddress)) {
				prefillAddressFieldsWithText(ContactAddress, null, null);
			}
			
			prefillPhoneFields();
			// The cell extra maps to mobile, the phone extra to work, and the fax extra to the
			// sixth position, other fax. Null values are skipped by the prefill method.
			prefillPhoneFieldsWithText(ContactCellPhone, ContactPhone, null, null, null, ContactFax, null, null, null, null, null, null, null);

				if(mContact!=null && mContact.Note!=null && mContact.Note.length()>0)	
					mETNote.setText(mContact.Note);
				if(mContact!=null){
					mETIM1.setText(mContact.IM1);
					mETIM2.setText(mContact.IM2);
					mETIM3.setText(mContact.IM3);
					mETSpouseName.setText(mContact.SpouseName);
					mETAssistantName.setText(mContact.AssistantName);
					mETManagerName.setText(mContact.ManagerName);
					mETOfficeLocation.setText(mContact.OfficeLocation);
					mETDepartment.setText(mContact.Department);
					// Only a stored contact supplies dates. For a new contact the date fields keep
					// whatever they held, and the checkboxes below follow that.
					mBirthDay=mContact.getBirthday();
					mAnniversary=mContact.getAnniversary();
				}
				else {
					mETDepartment.setText(ContactDepartment);
				}
				mCBBirthdayCheck.setTag(!StoopidHelpers.isNullOrEmpty(mBirthDay));
				updateBirthdayView();
				mCBAnniversayCheck.setTag(!StoopidHelpers.isNullOrEmpty(mAnniversary));
				updateAnniversaryView();
				updateDateButtons();


			// Restore state - after reading from database
			// you may have useful state to update.
			restoreSavedState();
		}
	}

	/**
	 * Starts the external card-scanning activity by its action string with request code 1009. When
	 * no activity handles the action, startActivityForResult throws, and the exception is only
	 * logged.
	 */
	private void startBCR() {
		try
		{
			Intent i = new Intent("com.intsig.bcr.NEW_CONTACT");
			startActivityForResult(i, 1009);
		}catch(Exception ex)
		{
			CallLogger.Log("Exception opening BCR", ex);
		}
	}

	/**
	 * Reads mContact rather than its argument. The shown image is chosen in this order: the
	 * contact's decoded photo, resized and cropped to a circle when the circular version is
	 * available; then mDefaultImage; then the add-image placeholder. A decode failure is swallowed
	 * and leaves the previous image.
	 */
	private void updateContactPhoto(Contact contact) {
		if(mContact!=null && mContact.Photo != null) {

			try {
				// Fill in the ContactPhoto
				Bitmap bm = BitmapFactory.decodeByteArray(
						mContact.Photo, 0, mContact.Photo.length);

				// Resize it for display
				bm = ContactPhotoHelper.resizePhoto(bm);
				Bitmap circbm = StoopidHelpers.getCircularBitmap(bm);
				if (circbm != null)
					bm = circbm;
				mIVContactPhoto.setImageBitmap(bm);
			}
			catch (Exception e1) { } 
		}
		else if(mDefaultImage != null) {
			mIVContactPhoto.setImageBitmap(mDefaultImage);
		}
		else {
			mIVContactPhoto.setImageResource(R.drawable.icon_addimage);

		}
		// Enable\disable contact image
		BaseServiceProvider bsp = BaseServiceProvider
				.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		// The photo view is enabled only when the account's service provider supports contact
		// photos, so the photo menu cannot open otherwise.
		if(bsp.supportsContactPhotos()) {
			mIVContactPhoto.setEnabled(true);			
		}
		else {
			mIVContactPhoto.setEnabled(false);
		}

	}
	
	/**
	 * Handles four request codes. 1009 is the card scan: it fills the form and sets bCapturedCard
	 * so the next onResume keeps the scanned values. 1012 picks from the gallery by reading the
	 * file path from MediaStore. 1013 takes a camera capture. 1014 handles the cropped result.
	 * Every exception is swallowed, so a failing step leaves the form unchanged.
	 */
	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data)
	{
		try
		{
			Bundle argument = getArguments();
			// The scan flag is removed whatever the result code, so a cancelled scan is not
			// relaunched by the next onStart.
			if(requestCode == 1009 && argument != null)
			{
				boolean bStartBCR = argument.getBoolean("windroid.extra.START_BCR", false);
				if (bStartBCR)
					argument.remove("windroid.extra.START_BCR");
			}

			if(requestCode == 1009 && resultCode == Activity.RESULT_OK)
			{
				getBCRFields(data);
				bCapturedCard = true;
			}
			else if(requestCode == 1012 && resultCode == Activity.RESULT_OK)
			{
				Cursor cur = getActivity().getContentResolver().
						query(data.getData(), 
								new String[]{MediaStore.Images.Media.DATA}, null, null, null);                 
				try 
				{
					if(cur != null)
					{ 
						if (cur.moveToFirst())
						{ 
							String sfile = cur.getString(0);
							// The cursor is closed early and set to null so the finally block does
							// not close it a second time.
							cur.close();
							cur = null;
							Bitmap bmp = BitmapFactory.decodeFile(sfile); 
							ContactPhotoHelper.startCropPhoto(SYMContactAddEditFragment.this,bmp);

						}
					}
				}
				catch (Exception ex) {}
				finally {
					if(cur != null) {
						cur.close();
					}
				}
			}
			else if (requestCode == 1013 && resultCode == Activity.RESULT_OK) {
				// A capture either returns a bitmap in the "data" extra or, when it has no extras,
				// relies on the uri stored in ContactPhotoHelper.mCurrentUriPic. That uri is
				// cleared after use so a later capture cannot reuse it.
				if(data != null && data.getExtras()!=null) {
					Bitmap bmp = (Bitmap) data.getExtras().get("data"); 
					ContactPhotoHelper.startCropPhoto(SYMContactAddEditFragment.this,bmp);
				}
				else if(ContactPhotoHelper.mCurrentUriPic!=null) {
					Uri buri=ContactPhotoHelper.mCurrentUriPic;
					ContactPhotoHelper.startCropPhoto(SYMContactAddEditFragment.this,buri);
					ContactPhotoHelper.mCurrentUriPic=null;
				}
			} 
			else if(requestCode == 1014 && resultCode == Activity.RESULT_OK)
			{
				if (data != null) {
					// The cropped image is fetched from MainApp rather than from the intent. The
					// image view is redrawn by updateContactPhoto in the onResume that follows
					// this callback.
					Bitmap cropped = MainApp.getCroppedImage();
					mDefaultImage = ContactPhotoHelper.resizeAndUsePhoto(getActivity(),mContact,cropped);
				}
			}
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Copies scanner results, which arrive as string arrays per key, into the form, using only the
	 * first entry of single-valued keys. The first name entry is split on spaces: one word gives
	 * the first name, two words give first and last, and three or more give first, middle from the
	 * second word and last from the third.
	 */
	private void getBCRFields(Intent data)
	{
		String[] names = data.getStringArrayExtra("Name");
		if(names != null && names.length > 0)
		{
			String name = names[0];
			String[] snames = name.split(" ");
			if (names != null)
			{
				if (snames.length > 0)
					mETFirstName.setText(snames[0]);

				if (snames.length > 2)
				{
					mETLastName.setText(snames[2]);
					mETMiddleName.setText(snames[1]);
				}
				else if (snames.length == 2)
					mETLastName.setText(snames[1]);
			}
		}

		String[] webs = data.getStringArrayExtra("Web");
		if(webs != null && webs.length > 0)
			mETWebSite.setText(webs[0]);

		String[] jobs = data.getStringArrayExtra("JobTitle");
		if(jobs != null && jobs.length > 0)
			mETTitle.setText(jobs[0]);

		String[] companys = data.getStringArrayExtra("Company");
		if(companys != null && companys.length > 0)
			mETCompany.setText(companys[0]);

		String[] mobiles = data.getStringArrayExtra("Mobile");
		String mPhone = null;
		String wPhone=null;
		String wPhone2=null;
		String hPhone=null;
		String hPhone2=null;
		String wFax=null;
		String hFax=null;
		String oFax=null;
		
		if(mobiles != null && mobiles.length > 0)
			mPhone= mobiles[0];

		// A second work or home number goes into the WORK_2 or HOME_2 slot. Faxes fill work, home
		// and other fax in that order, so a two-entry fax array yields a work fax and a home fax.
		String[] workTel = data.getStringArrayExtra("WorkTel");
		if(workTel != null && workTel.length > 0) {
			wPhone= workTel[0];
			if(workTel.length>1)
				wPhone2=workTel[1];
		}

		String[] homeTel = data.getStringArrayExtra("HomeTel");
		if(homeTel != null && homeTel.length > 0) {
			hPhone= homeTel[0];
			if(homeTel.length>1)
				hPhone2=homeTel[1];
		}

		String[] faxs = data.getStringArrayExtra("Fax");
		if(faxs != null && faxs.length > 0) {
			wFax= faxs[0];
			if(faxs.length>1)
				hFax=faxs[1];
			if(faxs.length>2)
				oFax=faxs[2];
		}
		
		// Positional call: mobile, work, home, work fax, home fax, other fax, then null for pager,
		// car and radio, then work 2, home 2, and null for assistant and company.
		prefillPhoneFieldsWithText(mPhone, wPhone, hPhone, wFax, hFax, oFax, null, null, null, wPhone2, hPhone2, null, null);

		String[] emails = data.getStringArrayExtra("Email");
		if(emails != null && emails.length > 0) {
			String email1 = emails[0];
			String email2 = null;
			String email3 = null;

			if(emails.length>1)
				email2 = emails[1];

			if(emails.length>2)
				email3 = emails[2];
			
			prefillEmailFieldsWithText(email1, email2, email3);
		}

		// Addresses map by position: the first is work, the second home and the third office.
		// Emails above map to EMAIL1 through EMAIL3 the same way.
		String[] addrs = data.getStringArrayExtra("Address");
		if(addrs != null && addrs.length > 0) {
			String wAddress = addrs[0];
			String hAddress = null;
			String oAddress = null;

			if(addrs.length>1)
				hAddress = addrs[1];

			if(addrs.length>2)
				oAddress = addrs[2];
			
			prefillAddressFieldsWithText(wAddress, hAddress, oAddress);
		}

		String[] note = data.getStringArrayExtra("Note");
		if(note != null && note.length > 0)
			mETNote.setText(note[0]);

	}

	/**
	 * On focus loss, reformats a non-empty number with PhoneNumberUtils.formatNumber. The class
	 * check is exact, so views of an EditText subclass are left as typed.
	 */
	private void setupPhoneFormattingListener(EditText txt)
	{
		View.OnFocusChangeListener ofl = new View.OnFocusChangeListener() {

			public void onFocusChange(
					View v, boolean hasFocus) {

				// Format as phone number? 
				if (!hasFocus &&
						v != null &&
						v.getClass().equals(EditText.class)) 
				{
					EditText et = (EditText)v;
					String s = et.getText().toString();
					// Setting the formatted text fires the field's text watchers like any other
					// change.
					if (s != null && s.length() > 0) {

						s = PhoneNumberUtils.formatNumber(s);
						et.setText(s);
					}
				}

			}
		};

		txt.setOnFocusChangeListener(ofl);
	}
	/**
	 * The clear button's tag must be the EditText it empties, because the listener casts the tag.
	 */
	private void setupClearListener(ImageButton btn)
	{
		View.OnClickListener ocl = new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				((EditText)v.getTag()).setText("");
			}
		};
		
		btn.setOnClickListener(ocl);
	}

	/**
	 * Recomputes mFullName after every change to the given field.
	 */
	private void setupUpdateFullNameListener(EditText txt)
    {
		TextWatcher watcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				updateFullName();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

			}

		};

		txt.addTextChangedListener(watcher);
    }

	/**
	 * A snapshot is taken on every pause, so returning from the photo or scan activities can
	 * restore the form.
	 */
	@Override
	public void onPause()
	{
		super.onPause();	

		saveState();
	}

	/**
	 * Drops the snapshot so a later instance of this screen does not start with stale text.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// remove state
		oldState = null;
	}
	
	/**
	 * Returns true only when every fixed field trims to empty, every dynamic row is blank,
	 * mNewCats is blank and both date checkboxes are unchecked. Whitespace-only input counts as
	 * empty. Each check returns false at the first content found. Rows of a kind are examined only
	 * when that kind's keys map is non-empty.
	 */
	private boolean isEverythingEmpty() {
		boolean isEverythingEmpty = false;
		
		String txtFirstName;
		txtFirstName = mETFirstName.getText().toString();
		if (txtFirstName.trim().length() > 0) {
			return isEverythingEmpty;
		}
		else {
			String  txtLastName = mETLastName.getText().toString();
			if (txtLastName.trim().length() > 0) {
				return isEverythingEmpty;
			}
			else {
				String  txtCompany = mETCompany.getText().toString();
				if (txtCompany.trim().length() > 0) {
					return isEverythingEmpty;
				}
				else {
					String  txtMiddleName = mETMiddleName.getText().toString();
					if (txtMiddleName.trim().length() > 0) {
						return isEverythingEmpty; 
					}
					else {
						String  txtTitle = mETTitle.getText().toString();
						if (txtTitle.trim().length() > 0) {
							return isEverythingEmpty;
						}
						else {
							String txtWebPage = mETWebSite.getText().toString();
							if (txtWebPage.trim().length() > 0) {
								return isEverythingEmpty;
							}
							else {
								// Row text is read from the R.id.edtField child of each row, and a
								// row lacking that child is skipped.
								if(mEmailAddedKeys!=null && mEmailAddedKeys.size()>0 && mEmailFieldsContainer!=null && mEmailFieldsContainer.getChildCount()>0) {
									for(int i=0; i<mEmailFieldsContainer.getChildCount(); i++) {
										View view = mEmailFieldsContainer.getChildAt(i);
										if(view!=null) {
											EditText edt=(EditText)view.findViewById(R.id.edtField);
											if(edt!=null && edt.getText().toString().trim().length()>0) {
												return isEverythingEmpty;
											}
										}
									}
								}
								if(mAddressAddedKeys!=null && mAddressAddedKeys.size()>0 && mAddressFieldsContainer!=null && mAddressFieldsContainer.getChildCount()>0) {
									for(int i=0; i<mAddressFieldsContainer.getChildCount(); i++) {
										View view = mAddressFieldsContainer.getChildAt(i);
										if(view!=null) {
											EditText edt=(EditText)view.findViewById(R.id.edtField);
											if(edt!=null && edt.getText().toString().trim().length()>0) {
												return isEverythingEmpty;
											}
										}
									}
								}
								if(mPhoneAddedKeys!=null && mPhoneAddedKeys.size()>0 && mPhoneFieldsContainer!=null && mPhoneFieldsContainer.getChildCount()>0) {
									for(int i=0; i<mPhoneFieldsContainer.getChildCount(); i++) {
										View view = mPhoneFieldsContainer.getChildAt(i);
										if(view!=null) {
											EditText edt=(EditText)view.findViewById(R.id.edtField);
											if(edt!=null && edt.getText().toString().trim().length()>0) {
												return isEverythingEmpty;
											}
										}
									}
								}
								String txtIM1 = mETIM1.getText().toString();
								if (txtIM1.trim().length() > 0)
									return isEverythingEmpty;
								else {
									String txtIM2 = mETIM2.getText().toString();
									if (txtIM2.trim().length() > 0)
										return isEverythingEmpty;
									else {
										String txtIM3 = mETIM3.getText().toString();
										if (txtIM3.trim().length() > 0)
											return isEverythingEmpty;
										else {
											String txtSpouseName = mETSpouseName.getText().toString();
											if (txtSpouseName.trim().length() > 0)
												return isEverythingEmpty;
											else {
												String txtAssistantName = mETAssistantName.getText().toString();
												if (txtAssistantName.trim().length() > 0)
													return isEverythingEmpty;
												else {
													String txtManagerName = mETManagerName.getText().toString();
													if (txtManagerName.trim().length() > 0)
														return isEverythingEmpty;
													else {
														String txtOfficeLocation = mETOfficeLocation.getText().toString();
														if (txtOfficeLocation.trim().length() > 0)
															return isEverythingEmpty;
														else {
															String txtDepartment = mETDepartment.getText().toString();
															if (txtDepartment.trim().length() > 0)
																return isEverythingEmpty;
															else {
																String txtNote = mETNote.getText().toString();
																if (txtNote.trim().length() > 0)
																	return isEverythingEmpty;
																else {
																	// mNewCats must be non-null here, because trim is
																	// called on it directly.
																	String txtCat=mNewCats;
																	if (txtCat.trim().length() > 0)
																		return isEverythingEmpty;
																	else {
																		// The checkbox tags are cast to boolean without
																		// checks, relying on onCreateView and onResume
																		// having set Boolean tags.
																		boolean isChecked=(boolean)mCBBirthdayCheck.getTag();
																		if(isChecked)
																			return isEverythingEmpty;
																		else {
																			isChecked=(boolean)mCBAnniversayCheck.getTag();
																			if(!isChecked){
																				isEverythingEmpty = true;
																			}
																			else {
																				return isEverythingEmpty;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isEverythingEmpty;
	}

	/**
	 * Needs a non-blank first name, last name or company; otherwise it shows an error dialog and
	 * returns false. A new contact gets a folder and, when present, photo bytes. Every field is
	 * then copied from the widgets, with the dynamic slots cleared first so removed rows save as
	 * blank. The contact is saved, and after a successful save it refreshes the cached initials
	 * and images for each email, notifies the activity and starts a refresh.
	 */
	private boolean saveContact()
	{

		// Takes info from the GUI and saves it to the local database.
		boolean result = false;

		String txtFirstName = mETFirstName.getText().toString();
		String  txtLastName = mETLastName.getText().toString();
		String  txtCompany = mETCompany.getText().toString();

		// Example: first, last and company all blank or whitespace shows
		// DLG_CANNOT_SAVE_WITHOUT_NAME_OR_COMPANY and nothing is written.
		if((txtLastName != null && txtLastName.trim().length() > 0) || (txtFirstName != null && txtFirstName.trim().length() > 0) || (txtCompany != null && txtCompany.trim().length() > 0))
		{
			SQLiteDatabase db = BaseServiceProvider.getDatabase(
					getActivity(), false);

			// Operation 2 marks an edit of a stored contact, and Operation 1 a newly created one.
			int Operation = 2;
			if (mContact == null)
			{
				// This is a new contact...
				mContact = new Contact();
				Operation = 1;
				try
				{
					// An exception while loading the settings or the default folder is swallowed,
					// which leaves FolderID unset on the new contact.
					RuntimeSettings rts=RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
					FolderID=rts.CurrentContactFolder;
					if(StoopidHelpers.isNullOrEmpty(FolderID))
					{
						Folder fld=Folder.getContactsFolder(db);
						FolderID  = fld.FolderID;						
					}
					mContact.FolderID=FolderID;
				}catch (Exception ex)
				{}
				// Only a successful JPEG compression at quality 100 produces photo bytes; a failed
				// compression leaves Photo unset.
				if (mDefaultImage != null)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if(mDefaultImage.compress(
							Bitmap.CompressFormat.JPEG, 100, baos) == true)
					{
						try {
							baos.close();
						} 
						catch (IOException e) { }
						byte[] buff = baos.toByteArray();
						mContact.Photo = buff;
					}
				}  
			}

			// Init the contact...
			mContact.Operation = Operation;
			mContact._id = -1;
			// The original ContactID and change key must be copied before ContactID is replaced,
			// or the later delete and restore steps would lose them.
			mContact.OriginalContactID = mContact.ContactID;
			mContact.PhoneBookID = mContact.PhoneBookID;

			mContact.OriginalContactChangeKey = mContact.ContactChangeKey;
			// The new ContactID is the current time in milliseconds as text, for example
			// "1700000000000".
			mContact.ContactID = ""+Calendar.getInstance().getTime().getTime();
			mContact.Direction = 2;
			mContact.Status = 2;

			// Set custom fields
			if (Operation == 1)
				mContact.CatIDs = mNewCats;
			else
				mContact.CatIDs = mNewCats;

			mContact.FirstName = mETFirstName.getText().toString();
			mContact.LastName = mETLastName.getText().toString();
			mContact.MI = mETMiddleName.getText().toString();
			mContact.FullName = mFullName;
			mContact.Organization = mETCompany.getText().toString();
			mContact.Title = mETTitle.getText().toString();
			mContact.WebPage = mETWebSite.getText().toString();
			// The email, address and phone slots are cleared before the rows fill them, so a slot
			// whose row was removed is saved as empty.
			mContact.Email1 = "";
			mContact.Email2 = "";
			mContact.Email3 = "";
			if(mEmailFieldsContainer!=null && mEmailFieldsContainer.getChildCount()>0) {
				for(int i = 0; i< mEmailFieldsContainer.getChildCount(); i++)
				{
					View view = mEmailFieldsContainer.getChildAt(i);
					if(view != null) {
						byte tag = (byte)view.getTag();
						EditText edt = (EditText) view.findViewById(R.id.edtField);
						if(edt != null) {
							switch (tag) {
								case EMAIL_TYPE.EMAIL1: {
									mContact.Email1 = edt.getText().toString();
									break;
								}
								case EMAIL_TYPE.EMAIL2: {
									mContact.Email2 = edt.getText().toString();
									break;
								}
								case EMAIL_TYPE.EMAIL3: {
									mContact.Email3 = edt.getText().toString();
									break;
								}
							}
						}
					}
				}
			}
			mContact.WAddress = "";
			mContact.HAddress ="";
			mContact.OAddress = "";
			if(mAddressFieldsContainer!=null && mAddressFieldsContainer.getChildCount()>0) {
				for(int i = 0; i< mAddressFieldsContainer.getChildCount(); i++)
				{
					View view = mAddressFieldsContainer.getChildAt(i);
					if(view != null) {
						byte tag = (byte)view.getTag();
						EditText edt = (EditText) view.findViewById(R.id.edtField);
						if(edt != null) {
							switch (tag)
							{
								case ADDRESS_TYPE.WORK:
								{
									mContact.WAddress = edt.getText().toString();
									break;
								}
								case ADDRESS_TYPE.HOME:
								{
									mContact.HAddress = edt.getText().toString();
									break;
								}
								case ADDRESS_TYPE.OFFICE:
								{
									mContact.OAddress = edt.getText().toString();
									break;
								}


							}
						}
					}
				}
			}
			mContact.WPhone = "";
			mContact.HPhone = "";
			mContact.MPhone = "";
			mContact.WFax ="";
			mContact.HFax ="";
			mContact.OFax ="";
			mContact.Pager = "";
			mContact.CarPhone = "";
			mContact.RadioPhone = "";
			mContact.WPhone2 = "";
			mContact.HPhone2 = "";
			mContact.AssistPhone = "";
			mContact.CompanyMainPhone = "";
			if(mPhoneFieldsContainer!=null && mPhoneFieldsContainer.getChildCount()>0) {
				for(int i = 0; i< mPhoneFieldsContainer.getChildCount(); i++)
				{
					View view = mPhoneFieldsContainer.getChildAt(i);
					if(view != null) {
						byte tag = (byte)view.getTag();
						EditText edt = (EditText) view.findViewById(R.id.edtField);
						if(edt != null) {
							switch (tag)
							{
								case PHONE_TYPE.WORK:
								{
									mContact.WPhone = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.HOME:
								{
									mContact.HPhone = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.MOBILE:
								{
									mContact.MPhone = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.WORK_2:
								{
									mContact.WPhone2 = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.HOME_2:
								{
									mContact.HPhone2 = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.WORK_FAX:
								{
									mContact.WFax = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.HOME_FAX:
								{
									mContact.HFax = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.OTHER_FAX:
								{
									mContact.OFax = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.PAGER:
								{
									mContact.Pager = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.CAR:
								{
									mContact.CarPhone = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.RADIO:
								{
									mContact.RadioPhone = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.ASSISTANT:
								{
									mContact.AssistPhone = edt.getText().toString();
									break;
								}
								case PHONE_TYPE.COMPANY:
								{
									mContact.CompanyMainPhone = edt.getText().toString();
									break;
								}


							}
						}
					}
				}
			}
			
			mContact.IM1 = mETIM1.getText().toString();
			mContact.IM2 = mETIM2.getText().toString();
			mContact.IM3 = mETIM3.getText().toString();
			mContact.SpouseName = mETSpouseName.getText().toString();
			mContact.AssistantName = mETAssistantName.getText().toString();
			mContact.ManagerName = mETManagerName.getText().toString();
			mContact.OfficeLocation = mETOfficeLocation.getText().toString();
			mContact.Department = mETDepartment.getText().toString();
			mContact.Note = mETNote.getText().toString();

			// Set dates
			boolean isChecked=(boolean)mCBBirthdayCheck.getTag();

			// An unchecked box discards its date here, so the contact is saved without it even if
			// a date had been picked.
			if(!isChecked) 
				mBirthDay = null;

			isChecked=(boolean)mCBAnniversayCheck.getTag();
			if(!isChecked)
				mAnniversary = null;

			mContact.WeddingAnniversary = mAnniversary;
			mContact.Birthday =  mBirthDay; 

			try {
				String error = "";
				if(mContact.save(db, error) == true) {
					result = true;
					BaseServiceProvider bsp = BaseServiceProvider
							.getServiceProviderForAccount(getActivity(), "Exchange Mail");
					// When the provider does not need the original data for edits, the record
					// under the original ContactID is deleted and the contact is saved again as
					// Operation 1 with its original id, change key and Direction and Status of 1.
					// A null provider skips this branch.
					if (bsp != null && bsp.needsOriginalInfoForEdits() == false) {

						if (Operation != 1) {
							// sqlEscapeString wraps the id in single quotes and doubles any inner
							// quote, so the id ab'c becomes 'ab''c'.
							mContact.deleteWhere(db,"ContactID=" + DatabaseUtils.sqlEscapeString(String.valueOf(mContact.OriginalContactID)), error);
							mContact.Operation = 1;
							mContact._id = -1;
							mContact.ContactID = mContact.OriginalContactID;
							mContact.OriginalContactID = null;
							mContact.ContactChangeKey = mContact.OriginalContactChangeKey;
							mContact.OriginalContactChangeKey = null;
							mContact.Direction = 1;
							mContact.Status = 1;
							if(mContact.save(db, error) == false) {
								return false;
							}
						}
					}

					// The initials are recomputed from the saved contact and pushed only into
					// cache entries that already exist for one of its three emails.
					String contactInitials = SYMUtils.getContactInitials(mContact);

					// if contact image cache already has this contact in it, then update the contact in that cache with new initials
					if(mContact.Email1 != null && mContact.Email1.length() > 0 && SYMShowContactImageTask.isKeyInCache(mContact.Email1))
						SYMShowContactImageTask.populateInitalsForContactinCache(mContact.Email1, contactInitials);

					if(mContact.Email2 != null && mContact.Email2.length() > 0 && SYMShowContactImageTask.isKeyInCache(mContact.Email2))
						SYMShowContactImageTask.populateInitalsForContactinCache(mContact.Email2, contactInitials);

					if(mContact.Email3 != null && mContact.Email3.length() > 0 && SYMShowContactImageTask.isKeyInCache(mContact.Email3))
						SYMShowContactImageTask.populateInitalsForContactinCache(mContact.Email3, contactInitials);

					// Cached images are replaced in the background by PhotoUpdateTask only when
					// the contact has photo bytes.
					if(mContact.Photo != null && mContact.Photo.length > 0){
						new PhotoUpdateTask().execute(mContact);
					}

					((SYMContactsViewActivity)getActivity()).onUpdate(mContact.ContactID);
					// The host activity is told the new ContactID before a background refresh
					// starts.
					StartupReceiver.startRefreshing(
							getActivity(), null, true, false, false);
				} 
			}
			catch (Throwable ex) {
				throw ex;
			}

		}
		else
		{
			// Reached when all three identifying fields are blank; the caller sees false and stays
			// on the form.
			showDialog(DIALOG_IDS.DLG_CANNOT_SAVE_WITHOUT_NAME_OR_COMPANY);
			result = false;
		}
		return result;
	}

	/**
	 * Composes the full name from last, middle and first names and the company using the same
	 * helper onResume uses, and stores "" when the helper returns null or empty.
	 */
	protected void updateFullName() {
		String sFirstName = mETFirstName.getText().toString();
		String sLastName = mETLastName.getText().toString();
		String sMiddleName = mETMiddleName.getText().toString();
		String sComString = mETCompany.getText().toString();
		
		String s = SYMContactsViewActivity.getFullName(sLastName, sMiddleName, sFirstName, sComString);
		if(StoopidHelpers.isNullOrEmpty(s)) 
			mFullName = "";
		else
		mFullName = s;
	}

	/**
	 * Shows a dialog by DIALOG_IDS code. Discard asks first, then leaves through
	 * finishCurrentView. Birthday uses the localized picker with future dates disabled, and
	 * anniversary uses the plain picker. The save confirmation's positive action saves and leaves
	 * only on success, its neutral action leaves without saving, and its negative action does
	 * nothing. An unknown id shows nothing.
	 */
	private void showDialog(int id)
	{
		switch(id)
		{
		case DIALOG_IDS.DLG_DISCARD_CHANGES:
		{

			SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {
				@Override
				public void onCancelled(Object dialog) {

				}

				@Override
				public void onConfirmed(Object dialog) {
					finishCurrentView();

				}
			};
			SYMAlertConfirmationDialog confirmationDialog=new SYMAlertConfirmationDialog();
			confirmationDialog.setData(getString(R.string.discard_),getString(R.string.are_you_sure_you_want_to_abandon_your_changes_), getString(R.string.no), getString(R.string.yes), true,callBack);
			confirmationDialog.show(getActivity().getFragmentManager(), "cancel confirmaiton dilaog");
			break;
		}
		case DIALOG_IDS.BIRTHDAY_DIALOG_ID:
		{
			// A missing date is set to the current date before the picker opens, so the field
			// stays set even if the user cancels. The checkbox still decides whether saveContact
			// keeps it.
			Calendar cal = Calendar.getInstance();
			if (StoopidHelpers.isNullOrEmpty(mBirthDay))
				mBirthDay = new Date();
			cal.setTime(mBirthDay);
			SYMLocalizedDatePickerDialogFragment dDialog = new SYMLocalizedDatePickerDialogFragment();
			dDialog.setData(mBDaySetListener,
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH));
			dDialog.setmDisableFutureDate(true);
			dDialog.show(getActivity().getFragmentManager(), "date picker");

			break;
		}
		case DIALOG_IDS.ANNIVERSARY_DIALOG_ID:
		{
			Calendar cal = Calendar.getInstance();
			if (StoopidHelpers.isNullOrEmpty(mAnniversary))
				mAnniversary = new Date();

			cal.setTime(mAnniversary);
			SYMDatePickerDialogFragment dialog =new SYMDatePickerDialogFragment();
			dialog.setData(mAnniversarySetListener,
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show(getActivity().getFragmentManager(), "contact edit dialog");

			break;
		}
		case DIALOG_IDS.SAVE_CHANGES_CONFIRMATION:
		{

			// After a successful save, "-1" is passed as the selected contact id. Leaving without
			// saving selects the current contact's ContactID, or "-1" when there is none.
			SYMAlertConfirmationDialog.SYMOnAlertActionListener actionListener=new SYMAlertConfirmationDialog.SYMOnAlertActionListener() {
				@Override
				public void onPositiveAction(Object dialog) {
					if(saveContact() == true)
					{
						((SYMContactsViewActivity)getActivity()).setSelectedContactId("-1");
						finishCurrentView();

					}

				}

				@Override
				public void onNutralAction(Object dialog) {
					((SYMContactsViewActivity)getActivity()).setSelectedContactId(mContact==null ? "-1" : mContact.ContactID);
					finishCurrentView();

				}

				@Override
				public void onNegativeAction(Object dialog) {

				}
			};
			SYMAlertConfirmationDialog confirmationDialog=new SYMAlertConfirmationDialog();
			confirmationDialog.setData(null,getString(R.string.are_you_sure_you_want_to_cancel_and_abandon_all_the_changes_you_made_), getString(R.string.cancel), getString(R.string.save), getString(R.string.discard), true,actionListener);
			confirmationDialog.show(getActivity().getFragmentManager(), "discard confirmaiton dilaog");
			break;
		}
		
		case DIALOG_IDS.DLG_CANNOT_SAVE_WITHOUT_NAME_OR_COMPANY:
		{
			SYMCustomDialogFragment.showMessage((SYMBaseHostActivity) getActivity(), null, getString(R.string.cannot_save_contact_without_a_name_or_company_));
			break;
		}
		}

	}

	/**
	 * Hides the folder picker for a contact that already has a folder. Otherwise it lists the
	 * contact folders, preselects FolderID (falling back to the contact's folder) at index 0 when
	 * there is no match, and keeps FolderID in step with the selection, setting it to null when
	 * nothing is selected.
	 */
	private void handleFolderSpinner()
	{
		if(mContact!=null && !StoopidHelpers.isNullOrEmpty(mContact.FolderID)) {
			mMainView.findViewById(R.id.spn_Folders).setVisibility(View.GONE);
			mMainView.findViewById(R.id.txtFolders).setVisibility(View.GONE);
			
		}
		else {
			final Folder[] Folders = Folder.getContactFolders(true);
			if(Folders != null && Folders.length != 0)
			{
				Spinner spn = (Spinner)mMainView.findViewById(R.id.spn_Folders);
				ArrayAdapter<Folder> spinnerArrayAdapter=new ArrayAdapter<Folder>(getActivity(), android.R.layout.simple_spinner_item, Folders);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				spn.setAdapter(spinnerArrayAdapter);

				int offs=0;
				if(mContact!=null && StoopidHelpers.isNullOrEmpty(FolderID))
					FolderID=mContact.FolderID;
				for(int i=0; i< Folders.length && !StoopidHelpers.isNullOrEmpty(FolderID); i++)
				{
					try {
						if(Folders[i].FolderID.equals(FolderID))
						{
							offs=i;
							break;
						}
					}catch (Exception ex)
					{

					}
				}

				spn.setSelection(offs);
				// The listener reads from the same final Folders array that backs the adapter, so
				// a spinner position indexes it directly.
				spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(
							AdapterView<?> arg0, View arg1, int pos,
							long arg3) {
						try {
							Folder fld;
							fld=Folders[pos];
							FolderID=fld.FolderID;

						}
						catch (Exception ex)
						{

						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {

						FolderID = null;
					}
				});
			}

		}
	}

	/**
	 * Leaves the editor in this order: hide the keyboard, refresh the list, unlock the navigation
	 * drawer, then pop this fragment. On tablets both panes are hidden while the next view is
	 * chosen and shown again afterwards. Edit mode returns to the details view on single pane and
	 * to the list on dual pane, and add mode always returns to the list.
	 */
	private void finishCurrentView(){
		hideKeyBoard();
		((SYMContactsViewActivity)getActivity()).refreshListView();
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		((SYMContactsViewActivity)getActivity()).popTop();
		if (getActivity()!=null && ((SYMBaseHostActivity)getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
		}
		if(getActivity()!=null)
		{
			if(isEditMode) {
				((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("Details");
				if(!((SYMBaseHostActivity)getActivity()).isDualPane) {
					((SYMContactsViewActivity)getActivity()).showContactDetailView();
				}
				else {
					((SYMContactsViewActivity)getActivity()).showContactListView();
				}
			}
			else {
				((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("List");
				((SYMContactsViewActivity)getActivity()).showContactListView();
			}

			if(((SYMBaseHostActivity)getActivity()).isTablet) {
				getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Hides the soft keyboard for whichever field holds focus, searching the email, address and
	 * phone rows first and then the fixed fields. It stops at the first focused field, and does
	 * nothing when no listed field has focus.
	 */
	private void hideKeyBoard() {
		boolean isKeyboardClosed=false;
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if(mEmailFieldsContainer!=null && mEmailFieldsContainer.getChildCount()>0) {
			for(int i=0; i<mEmailFieldsContainer.getChildCount(); i++) {
				View view = mEmailFieldsContainer.getChildAt(i);
				if(view!=null) {
					EditText edt=(EditText)view.findViewById(R.id.edtField);
					if(edt!=null && edt.hasFocus()) {
						isKeyboardClosed=true;
						imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
						break;
					}
				}
			}
		}
		if(!isKeyboardClosed) {
			if(mAddressFieldsContainer!=null && mAddressFieldsContainer.getChildCount()>0) {
				for(int i=0; i<mAddressFieldsContainer.getChildCount(); i++) {
					View view = mAddressFieldsContainer.getChildAt(i);
					if(view!=null) {
						EditText edt=(EditText)view.findViewById(R.id.edtField);
						if(edt!=null && edt.hasFocus()) {
							isKeyboardClosed=true;
							imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
							break;
						}
					}
				}
			}
			if(!isKeyboardClosed) {
				if(mPhoneFieldsContainer!=null && mPhoneFieldsContainer.getChildCount()>0) {
					for(int i=0; i<mPhoneFieldsContainer.getChildCount(); i++) {
						View view = mPhoneFieldsContainer.getChildAt(i);
						if(view!=null) {
							EditText edt=(EditText)view.findViewById(R.id.edtField);
							if(edt!=null && edt.hasFocus()) {
								isKeyboardClosed=true;
								imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
								break;
							}
						}
					}
				}
				// Reached only when no dynamic row had focus.
				if(!isKeyboardClosed) {
					if(mETFirstName.hasFocus())
						imm.hideSoftInputFromWindow(mETFirstName.getWindowToken(), 0);
					else if(mETLastName.hasFocus())
						imm.hideSoftInputFromWindow(mETLastName.getWindowToken(), 0);
					else if(mETMiddleName.hasFocus())
						imm.hideSoftInputFromWindow(mETMiddleName.getWindowToken(), 0);
					else if(mETCompany.hasFocus())
						imm.hideSoftInputFromWindow(mETCompany.getWindowToken(), 0);
					else if(mETTitle.hasFocus())
						imm.hideSoftInputFromWindow(mETTitle.getWindowToken(), 0);
					else if(mETWebSite.hasFocus())
						imm.hideSoftInputFromWindow(mETWebSite.getWindowToken(), 0);
					else if(mETDepartment.hasFocus())
						imm.hideSoftInputFromWindow(mETDepartment.getWindowToken(), 0);
					else if(mETOfficeLocation.hasFocus())
						imm.hideSoftInputFromWindow(mETOfficeLocation.getWindowToken(), 0);
					else if(mETAssistantName.hasFocus())
						imm.hideSoftInputFromWindow(mETAssistantName.getWindowToken(), 0);
					else if(mETManagerName.hasFocus())
						imm.hideSoftInputFromWindow(mETManagerName.getWindowToken(), 0);
					else if(mETNote.hasFocus())
						imm.hideSoftInputFromWindow(mETNote.getWindowToken(), 0);
					else if(mETIM1.hasFocus())
						imm.hideSoftInputFromWindow(mETIM1.getWindowToken(), 0);
					else if(mETIM2.hasFocus())
						imm.hideSoftInputFromWindow(mETIM2.getWindowToken(), 0);
					else if(mETIM3.hasFocus())
						imm.hideSoftInputFromWindow(mETIM3.getWindowToken(), 0);
					else if(mETSpouseName.hasFocus())
						imm.hideSoftInputFromWindow(mETSpouseName.getWindowToken(), 0);
				}
			}
		}
	}
	/**
	 * The toolbar's home button behaves exactly like the back key.
	 */
	@Override
	public boolean onHomeButtonClicked(){
		return onBackPressed();
	}
	/**
	 * Returns true only when it showed the save confirmation. The form closes at once when it is
	 * empty, or when a stored contact has not been edited. A new contact with any content always
	 * prompts, even if that content came only from extras.
	 */
	@Override
	public boolean onBackPressed (){
		boolean status=false;
		hideKeyBoard();
		// Example: opening a stored contact and leaving at once closes without a prompt, while
		// typing a single character in a new contact makes back show the confirmation.
		if(isEverythingEmpty() == true || (mContact != null && !isContactEdited))  {
			getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
			((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
			if(((SYMBaseHostActivity)getActivity()).isDualPane)
			{
				View listContainer=getActivity().findViewById(R.id.sidePane).findViewById(R.id.lstContainer);
				if(listContainer!=null)
					listContainer.setBackgroundResource(R.drawable.sym_list_view_right_vertical_line);
			}
			if(((SYMBaseHostActivity)getActivity()).isTablet) {
				getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
				getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
			}
			((SYMContactsViewActivity)getActivity()).showContactListView();
			((SYMContactsViewActivity)getActivity()).setCurrentVisisbleView("List");
			if(((SYMBaseHostActivity)getActivity()).isTablet) {
				getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
			}
			
		}
		else {
			showDialog(DIALOG_IDS.SAVE_CHANGES_CONFIRMATION);
			status=true;
		}
		return status;
	}
	/**
	 * Toolbar actions carry their drawable id as an Integer tag. Save hides the keyboard and
	 * closes only when saveContact succeeds, and the action icon toggles the action sheet.
	 */
	@Override
	protected void onHeaderButtonsClick(View v){
		if(v!=null){
			Object tag=v.getTag();
			if(tag instanceof Integer){
				int tagId=(int)tag;
				switch (tagId){
					case R.drawable.appb_save:
						hideKeyBoard();
						if(saveContact())
							finishCurrentView();
						break;
					case R.drawable.icon_action:
						if(isActionSheetVisible())
							hideActionSheet();
						else
							showActionSheet();
						break;
				}
			}
		}

	}

	/**
	 * Shows the birthday date row only when the checkbox tag is true and swaps the checkbox icon,
	 * using a themed drawable with a fixed fallback. A missing row layout is skipped.
	 */
	private void updateBirthdayView(){
		Object tag=mCBBirthdayCheck.getTag();
		boolean isChecked=false;
		if(tag instanceof Boolean){
			isChecked=(boolean)tag;
		}
		View reminderBtnLayout = mMainView.findViewById(R.id.birthdayBtnLayout);
		if(reminderBtnLayout != null) {
			reminderBtnLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		mCBBirthdayCheck.setImageResource(isChecked ? UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked) : UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
	}

	private void updateAnniversaryView(){
		Object tag=mCBAnniversayCheck.getTag();
		boolean isChecked=false;
		if(tag instanceof Boolean){
			isChecked=(boolean)tag;
		}
		View reminderBtnLayout = mMainView.findViewById(R.id.anniversaryBtnLayout);
		if(reminderBtnLayout != null) {
			reminderBtnLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		mCBAnniversayCheck.setImageResource(isChecked ? UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked) : UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
	}
	/**
	 * Hidden for a new contact. For a stored one, the layout is shown only when at least one id
	 * from CatIDs resolves to a category through CategoryManager. Ids that fail to resolve are
	 * skipped.
	 */
	private void updateAppliedCategories() {
		// Show the applied category layout only if the contact has categories
		if (mContact==null){
			mAppliedCategoriesLayout.setVisibility(View.GONE);
		}
		else {
			ArrayList<Object> mAppliedFilters=new ArrayList<Object> ();
			if(mContact.CatIDs!=null && mContact.CatIDs.trim().length() > 0)
			{
				// CatIDs is turned into a string by CategoryManager before it is split on commas,
				// and each part is looked up after trimming.
				String[] scats=CategoryManager.getCategoryString(mContact.CatIDs.trim()).split(",");
				if(scats!=null && scats.length > 0){
					for(String id:scats){
						if(id!=null && id.trim().length() > 0){
							try {
								CategoryInfo cat=CategoryManager.getCategory(id.trim());
								if(cat!=null){
									mAppliedFilters.add(cat);
								}
							}
							catch (Exception ex){

							}
						}
					}
				}
			}
			mAppliedCategoriesLayout.setVisibility(mAppliedFilters.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * Opens the category chooser with the current mNewCats. On confirm with a String result, it
	 * stores the selection in mNewCats and in the contact, rebuilds the category rows from the
	 * ids, and refreshes the applied-categories layout.
	 */
	private void categoryDialog() {

		SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
			@Override
			public void onConfirmed(Object dialog) {
				if(dialog instanceof String){
					String selectedCategories=(String)dialog;
					if(mContact!=null) {
						mContact.CatIDs=selectedCategories;
					}
					// The != test compares string references, so any confirmed result that is a
					// different String object marks the contact edited.
					if(mNewCats!=selectedCategories) {
						if(!isContactEdited)
							isContactEdited=true;
					}
					mNewCats = selectedCategories;
					if(mAddCategoryFieldsContainer!=null) {
						if(mCategoryAddedKeys==null) {
							mCategoryAddedKeys=new Hashtable<Byte, String>();
						}
						View v = mAddCategoryFieldsButton;
						try {

							// The rows are rebuilt from scratch. Ids that are not integers, or
							// whose category lookup throws, are skipped without adding a row.
							mAddCategoryFieldsContainer.removeAllViews();
							String[] strcats=selectedCategories.split(",");
							if(strcats!=null) {
								for(int i=0; i<strcats.length; i++) {
									if(!StoopidHelpers.isNullOrEmpty(strcats[i])) {
										try {
											CategoryInfo ci = CategoryManager.getCategory(Integer.parseInt(strcats[i]));
											addFieldsWithTag(FIELDS.Category, mAddCategoryFieldsContainer, mCategoryAddedKeys, v, (byte)0, ci);
										}catch (Exception catex) {}
									}

								}
							}
						}catch (Exception ex){}
					}
					updateAppliedCategories();
				}
			}

			@Override
			public void onCancelled(Object dialog) {

			}
		};
		// A null mNewCats is replaced by an empty string before being handed to the dialog.
		String selCat=null;
		if(mNewCats == null)
			mNewCats=new String();
		selCat=mNewCats ;
		SYMCategoriesDialog dialog=new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), selCat, onActionListener);
		dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
	}

	/**
	 * For phone, email and address, creates the kind's keys map if needed and adds one row with
	 * the first free type. The category button opens the chooser instead of adding a row.
	 */
	private void addFields(View v){
		switch (v.getId()){
			case R.id.addPhoneBtn:
				if(mPhoneFieldsContainer!=null){
					if(mPhoneAddedKeys==null){
						mPhoneAddedKeys=new Hashtable<Byte, String>();
					}
					addFields(FIELDS.PHONE,mPhoneFieldsContainer,mPhoneAddedKeys,v);
				}
				break;
			case R.id.addEmailBtn:
				if(mEmailFieldsContainer!=null){
					if(mEmailAddedKeys==null){
						mEmailAddedKeys=new Hashtable<Byte, String>();
					}
					addFields(FIELDS.EMAIL,mEmailFieldsContainer,mEmailAddedKeys,v);
				}
				break;
			case R.id.addAddressBtn:
				if(mAddressFieldsContainer!=null){
					if(mAddressAddedKeys==null){
						mAddressAddedKeys=new Hashtable<Byte, String>();
					}
					addFields(FIELDS.ADDRESS,mAddressFieldsContainer,mAddressAddedKeys,v);
				}
				break;
			case R.id.addCategoryBtn:

				categoryDialog();
				break;
		}
	}
	/**
	 * Unknown codes return null, and the type-name getters below follow the same rule.
	 */
	private String getEmailTypeName(byte emailType){
		String name=null;
		switch (emailType){
			case EMAIL_TYPE.EMAIL1:
				name=getString(R.string.type_email1);
				break;
			case EMAIL_TYPE.EMAIL2:
				name=getString(R.string.type_email2);
				break;
			case EMAIL_TYPE.EMAIL3:
				name=getString(R.string.type_email3);
				break;
		}
		return name;
	}
	private String getAddressTypeName(byte addressType){
		String name=null;
		switch (addressType){
			case ADDRESS_TYPE.HOME:
				name=getString(R.string.type_home);
				break;
			case ADDRESS_TYPE.WORK:
				name=getString(R.string.type_work);
				break;
			case ADDRESS_TYPE.OFFICE:
				name=getString(R.string.type_office);
				break;
		}
		return name;
	}
	private String getPhoneTypeName(byte phoneType){
		String name=null;
		switch (phoneType){
			case PHONE_TYPE.ASSISTANT:
				name=getString(R.string.type_assistant);
				break;
			case PHONE_TYPE.CAR:
				name=getString(R.string.type_car);
				break;
			case PHONE_TYPE.COMPANY:
				name=getString(R.string.type_company);
				break;
			case PHONE_TYPE.HOME:
				name=getString(R.string.type_home);
				break;
			case PHONE_TYPE.HOME_2:
				name=getString(R.string.type_home2);
				break;
			case PHONE_TYPE.HOME_FAX:
				name=getString(R.string.type_homefax);
				break;
			case PHONE_TYPE.MOBILE:
				name=getString(R.string.type_mobile);
				break;
			case PHONE_TYPE.OTHER_FAX:
				name=getString(R.string.type_otherfax);
				break;
			case PHONE_TYPE.PAGER:
				name=getString(R.string.type_pager);
				break;

			case PHONE_TYPE.RADIO:
				name=getString(R.string.type_radio);
				break;
			case PHONE_TYPE.WORK:
				name=getString(R.string.type_work);
				break;
			case PHONE_TYPE.WORK_2:
				name=getString(R.string.type_work2);
				break;
			case PHONE_TYPE.WORK_FAX:
				name=getString(R.string.type_workfax);
				break;
			
		}
		return name;
	}
	/**
	 * Lists the types not yet used, in a fixed order; only the first entry is used by
	 * addFieldsWithTag. An empty map offers just the default: mobile, EMAIL1 or work address.
	 * Example: with MOBILE and WORK in use, the next phone row gets HOME. When every type is used
	 * the list is empty.
	 */
	private ArrayList<Byte> getTypeArray(byte fieldType,Hashtable<Byte, String> addedKeys){
		ArrayList<Byte> array=new ArrayList<Byte>();
		switch (fieldType){
			case FIELDS.PHONE:
				if(addedKeys.size()==0){
					array.add(PHONE_TYPE.MOBILE);
				}
				else {
					if(!addedKeys.containsKey(PHONE_TYPE.MOBILE)){
						array.add(PHONE_TYPE.MOBILE);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.WORK)){
						array.add(PHONE_TYPE.WORK);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.HOME)){
						array.add(PHONE_TYPE.HOME);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.WORK_FAX)){
						array.add(PHONE_TYPE.WORK_FAX);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.HOME_FAX)){
						array.add(PHONE_TYPE.HOME_FAX);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.OTHER_FAX)){
						array.add(PHONE_TYPE.OTHER_FAX);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.PAGER)){
						array.add(PHONE_TYPE.PAGER);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.CAR)){
						array.add(PHONE_TYPE.CAR);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.RADIO)){
						array.add(PHONE_TYPE.RADIO);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.WORK_2)){
						array.add(PHONE_TYPE.WORK_2);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.HOME_2)){
						array.add(PHONE_TYPE.HOME_2);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.ASSISTANT)){
						array.add(PHONE_TYPE.ASSISTANT);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.COMPANY)){
						array.add(PHONE_TYPE.COMPANY);
					}

				}
				break;
			case FIELDS.EMAIL:
				if(addedKeys.size()==0){
					array.add(EMAIL_TYPE.EMAIL1);
				}
				else 
				{
					if(!addedKeys.containsKey(EMAIL_TYPE.EMAIL1)){
						array.add(EMAIL_TYPE.EMAIL1);
					}
					if(!addedKeys.containsKey(EMAIL_TYPE.EMAIL2)){
						array.add(EMAIL_TYPE.EMAIL2);
					}
					if(!addedKeys.containsKey(EMAIL_TYPE.EMAIL3)){
						array.add(EMAIL_TYPE.EMAIL3);
					}
				}
				break;
			case FIELDS.ADDRESS:
				if(addedKeys.size()==0){
					array.add(ADDRESS_TYPE.WORK);
				}
				else 
				{
					if(!addedKeys.containsKey(ADDRESS_TYPE.WORK)){
						array.add(ADDRESS_TYPE.WORK);
					}
					if(!addedKeys.containsKey(ADDRESS_TYPE.HOME)){
						array.add(ADDRESS_TYPE.HOME);
					}
					if(!addedKeys.containsKey(ADDRESS_TYPE.OFFICE)){
						array.add(ADDRESS_TYPE.OFFICE);
					}
				}
				break;
		}
		return array;
	}
	/**
	 * Lists the unused types plus the row's own current type, in the same fixed order, for that
	 * row's type picker. Example: with phone rows MOBILE and WORK, the WORK row is offered WORK,
	 * HOME and then the other free types, but not MOBILE. A null map yields an empty list.
	 */
	private ArrayList<Byte> getRemainingTypesArray(byte fieldType,byte currentType,Hashtable<Byte, String> addedKeys){
		ArrayList<Byte> keys=new ArrayList<Byte>();
		if(addedKeys!=null){
			switch (fieldType){
				case FIELDS.PHONE:
					if(!addedKeys.containsKey(PHONE_TYPE.MOBILE) || currentType==PHONE_TYPE.MOBILE){
						keys.add(PHONE_TYPE.MOBILE);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.WORK) || currentType==PHONE_TYPE.WORK){
						keys.add(PHONE_TYPE.WORK);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.HOME) || currentType==PHONE_TYPE.HOME){
						keys.add(PHONE_TYPE.HOME);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.WORK_FAX) || currentType==PHONE_TYPE.WORK_FAX){
						keys.add(PHONE_TYPE.WORK_FAX);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.HOME_FAX) || currentType==PHONE_TYPE.HOME_FAX){
						keys.add(PHONE_TYPE.HOME_FAX);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.OTHER_FAX) || currentType==PHONE_TYPE.OTHER_FAX){
						keys.add(PHONE_TYPE.OTHER_FAX);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.PAGER) || currentType==PHONE_TYPE.PAGER){
						keys.add(PHONE_TYPE.PAGER);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.CAR) || currentType==PHONE_TYPE.CAR){
						keys.add(PHONE_TYPE.CAR);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.RADIO) || currentType==PHONE_TYPE.RADIO){
						keys.add(PHONE_TYPE.RADIO);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.WORK_2) || currentType==PHONE_TYPE.WORK_2){
						keys.add(PHONE_TYPE.WORK_2);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.HOME_2) || currentType==PHONE_TYPE.HOME_2){
						keys.add(PHONE_TYPE.HOME_2);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.ASSISTANT) || currentType==PHONE_TYPE.ASSISTANT){
						keys.add(PHONE_TYPE.ASSISTANT);
					}
					if(!addedKeys.containsKey(PHONE_TYPE.COMPANY) || currentType==PHONE_TYPE.COMPANY){
						keys.add(PHONE_TYPE.COMPANY);
					}


					break;
				case FIELDS.EMAIL:

					if(!addedKeys.containsKey(EMAIL_TYPE.EMAIL1) || currentType==EMAIL_TYPE.EMAIL1){
						keys.add(EMAIL_TYPE.EMAIL1);
					}
					if(!addedKeys.containsKey(EMAIL_TYPE.EMAIL2) || currentType==EMAIL_TYPE.EMAIL2){
						keys.add(EMAIL_TYPE.EMAIL2);
					}
					if(!addedKeys.containsKey(EMAIL_TYPE.EMAIL3) || currentType==EMAIL_TYPE.EMAIL3){
						keys.add(EMAIL_TYPE.EMAIL3);
					}
					break;
				case FIELDS.ADDRESS:
					if(!addedKeys.containsKey(ADDRESS_TYPE.WORK) || currentType==ADDRESS_TYPE.WORK){
						keys.add(ADDRESS_TYPE.WORK);
					}
					if(!addedKeys.containsKey(ADDRESS_TYPE.HOME) || currentType==ADDRESS_TYPE.HOME){
						keys.add(ADDRESS_TYPE.HOME);
					}
					if(!addedKeys.containsKey(ADDRESS_TYPE.OFFICE) || currentType==ADDRESS_TYPE.OFFICE){
						keys.add(ADDRESS_TYPE.OFFICE);
					}
					break;
			}
		}
		return keys;
	}
	/**
	 * Kinds without type names, such as Category, return "".
	 */
	private String getFieldTypeTitle(byte fieldType,byte type){
		String title="";
		switch (fieldType){
			case FIELDS.PHONE:
				title=getPhoneTypeName(type);
				break;
			case FIELDS.EMAIL:
				title=getEmailTypeName(type);
				break;
			case FIELDS.ADDRESS:
				title=getAddressTypeName(type);
				break;
		}
		return title;
	}
	/**
	 * The hint text depends on the kind, and Category gets "".
	 */
	private String getHintText(byte fieldType){
		String name="";
		switch (fieldType){
			case FIELDS.PHONE:
				name=getString(R.string.Number);
				break;
			case FIELDS.EMAIL:
				name=getString(R.string.email);
				break;
			case FIELDS.ADDRESS:
				name=getString(R.string.address);
				break;
		}
		return name;
	}
	/**
	 * Inflates one row and appends it to mainContainer. Category rows show a colored circle and
	 * the category name, and carry the category id as their tag. Other rows take the given text, a
	 * GenericTextWatcher and a type: the explicit tag when non-zero, otherwise the first free
	 * type. The type is recorded in addedKeys and set as the Byte tag on both the row and its type
	 * label. The add button hides once the row count reaches the kind's maximum.
	 */
	private void addFieldsWithTag(final byte fieldType,final LinearLayout mainContainer,final Hashtable<Byte, String> addedKeys,final View addBtnView,byte tag,final Object object){
		if(mainContainer!=null){

			final View viewToAdd = StoopidHelpers.inflateWithCatch(getActivity(), R.layout.sym_contact_field_to_add, null);
			if(viewToAdd != null) {
				EditText edtField=(EditText)viewToAdd.findViewById(R.id.edtField);
				edtField.setHintTextColor(UIHelpers.getThemedColor(getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
				edtField.setHint(getHintText(fieldType));
				final LinearLayout    layCat = (LinearLayout)viewToAdd.findViewById(R.id.layCatTab);
				final TextView typeSpinner=(TextView)viewToAdd.findViewById(R.id.spnFieldType);
				typeSpinner.setVisibility(View.GONE);
				final Spinner spn=(Spinner)viewToAdd.findViewById(R.id.spnFieldTypePopup);
				// Phone rows use the phone keypad, email rows text with the email variation, and
				// address rows multi-line text.
				if(fieldType==FIELDS.PHONE) {
					edtField.setInputType(InputType.TYPE_CLASS_PHONE);
				} else if(fieldType==FIELDS.EMAIL) {
					edtField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				} else if(fieldType==FIELDS.ADDRESS) {
					edtField.setSingleLine(false);
				}
				else if (fieldType==FIELDS.Category) {
					LinearLayout catRow=	(LinearLayout)viewToAdd.findViewById(R.id.categoryRow);
					View lineView =	viewToAdd.findViewById(R.id.lineID);
					catRow.setVisibility(View.VISIBLE);
					edtField.setVisibility(View.GONE);
					spn.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
					// The category row hides the text field, the type spinner and the divider
					// line.
					if(object instanceof CategoryInfo){
						CategoryInfo cat = (CategoryInfo) object;
						if(cat!=null){

							viewToAdd.setTag(cat._id);
							layCat.setBackground(SYMUtils.getCircleDrawable(cat.CatColor));
							TextView tv = (TextView)viewToAdd.findViewById(R.id.txtCatName);
							tv.setText(cat.CatName);

						}
					}
				}
				// Everything below applies only to phone, email and address rows.
				if(fieldType != FIELDS.Category ) {
					if(object instanceof String){
						String text=(String)object;
						if(text!=null && text.trim().length()>0)

							edtField.setText(text);
					}

					edtField.addTextChangedListener(new GenericTextWatcher(edtField));
					ArrayList<Byte> mEmailTypes=new ArrayList<Byte>();

					// A tag of 0 means no explicit type was requested, which is why the type codes
					// start at 1.
					if(tag!=0){
						byte defaultSelectedItem = tag;
						mEmailTypes.add(defaultSelectedItem);
						typeSpinner.setVisibility(View.VISIBLE);
						String title=getFieldTypeTitle(fieldType, defaultSelectedItem);
						typeSpinner.setText(title);
						addedKeys.put(defaultSelectedItem, title);
						typeSpinner.setTag(defaultSelectedItem);
						viewToAdd.setTag(defaultSelectedItem);
					}
					else {
						// When every type is already used, the row gets no type and no tag. The
						// add button is hidden before that point, because each kind's maximum
						// equals its number of types.
						mEmailTypes=getTypeArray(fieldType,addedKeys);
						if(mEmailTypes.size() > 0){
							byte defaultSelectedItem = mEmailTypes.get(0);
							typeSpinner.setVisibility(View.VISIBLE);
							String title=getFieldTypeTitle(fieldType, defaultSelectedItem);
							typeSpinner.setText(title);
							addedKeys.put(defaultSelectedItem, title);
							typeSpinner.setTag(defaultSelectedItem);
							viewToAdd.setTag(defaultSelectedItem);
						}
					}

					// An adapter of type codes whose dropdown shows localized type names in place
					// of the raw byte values.
					class SpinnerAdapter extends ArrayAdapter<Byte>{

						LayoutInflater inflater = null;
						byte fieldType;
						public SpinnerAdapter(Context context,
											  ArrayList<Byte> list, byte fieldType) {
							super(context, android.R.layout.simple_spinner_item, list);
							this.fieldType=fieldType;
							inflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						}

						/**
						 * Dropdown rows reuse convertView when given and fill its text1 with the
						 * name for this kind's type code.
						 */
						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {

							if (convertView == null) 
								convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

							TextView title = (TextView)convertView.findViewById(android.R.id.text1);
							if(title!=null)
							{
								Object obj = this.getItem(position); 

								if( obj instanceof Byte ){
									byte type = (Byte)obj; 
									switch (fieldType){
										case FIELDS.EMAIL:
											title.setText(getEmailTypeName(type));
											break;
										case FIELDS.ADDRESS:
											title.setText(getAddressTypeName(type));
											break;
										case FIELDS.PHONE:
											title.setText(getPhoneTypeName(type));
											break;

									}
								}
							}
							return convertView;
						}                        
					}
					final SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(getActivity(), mEmailTypes,fieldType);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
					spn.setAdapter(spinnerArrayAdapter);
					// Choosing a type frees the row's old type in addedKeys before recording the
					// new one, then updates the row tag, the label tag and the label text to
					// match.
					spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							Object selectedItem = parent.getItemAtPosition(position);
							if( selectedItem instanceof Byte){
								// The old type is removed first so it becomes free again for other
								// rows.
								byte oldSelectedType =(byte)viewToAdd.getTag();
								addedKeys.remove(oldSelectedType);
								byte selectedType=(byte)selectedItem;
								addedKeys.put(selectedType, getFieldTypeTitle(fieldType, selectedType));
								viewToAdd.setTag(selectedType);
								typeSpinner.setTag(selectedType);
								typeSpinner.setText(getFieldTypeTitle(fieldType, selectedType));
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					// Tapping the label refills the adapter with this row's allowed types, selects
					// the current type and opens the dropdown with performClick.
					typeSpinner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<Byte> keys=getRemainingTypesArray(fieldType,(byte)v.getTag(), addedKeys);
							spinnerArrayAdapter.clear();
							spinnerArrayAdapter.addAll(keys);
							spn.setSelection(keys.indexOf(v.getTag()));
							spn.performClick();
						}
					});
				}

				// The remove button's tag is its own row, so the listener knows which view to
				// drop.
				ImageView removeFieldButton = (ImageView) viewToAdd.findViewById(R.id.deleteFieldBtn);
				removeFieldButton.setTag(viewToAdd);
				removeFieldButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing a typed row frees its type in addedKeys. A row without a Byte
						// tag is handled as a category: its id is removed from mNewCats and the
						// contact is marked edited.
						if(v.getTag() instanceof View) {
							View view = (View) v.getTag();
							if (view.getTag() instanceof Byte) {
								byte type = (byte) view.getTag();
								if (addedKeys.containsKey(type))
									addedKeys.remove(type);
							} else {
								// Category rows are tagged with the category id
								String s = String.valueOf(view.getTag());
								mNewCats=mNewCats.replace(""+s , "");
								if (!isContactEdited) {
									isContactEdited = true;
								}

							}
							mainContainer.removeView(view);
						}
						// The add button reappears once the count drops below the maximum.
						if(mainContainer.getChildCount()<maxFieldsToBeAddedCount(fieldType)) {
							addBtnView.setVisibility(View.VISIBLE);
						}
					}
				});

				mainContainer.addView(viewToAdd);
			}
			// INVISIBLE keeps the button's space in the layout so the rows do not shift.
			if(mainContainer.getChildCount()==maxFieldsToBeAddedCount(fieldType)) {
				addBtnView.setVisibility(View.INVISIBLE);
			}

		}
	}
	/**
	 * Adds one row of the given kind with no preset type or text.
	 */
	private void addFields(byte fieldType,LinearLayout mainContainer,Hashtable<Byte, String> addedKeys,View addBtnView){
		addFieldsWithTag(fieldType,mainContainer,addedKeys,addBtnView,(byte)0,null);
	}
	/**
	 * Email and address allow three rows, phone thirteen (one per PHONE_TYPE), and categories as
	 * many as CategoryManager.loadCategories returns.
	 */
	private int maxFieldsToBeAddedCount(byte fieldType){
		int i=3;
		switch (fieldType){
			case FIELDS.PHONE:
				i=13;
				break;
			case FIELDS.Category:
				i= CategoryManager.loadCategories().size();
				break;
		}
		return i;
	}

	/**
	 * Adds one category row for each id in the comma-separated string. A null string adds nothing,
	 * and ids that are empty, not integers or fail lookup are skipped.
	 */
	private void prefillCategoryFields(String cats){
		if(cats!=null){
			View v = mAddCategoryFieldsButton;
			try {
				String[] strcats=cats.split(",");
				if(strcats!=null) {
					for(int i=0; i<strcats.length; i++) {
						if(!StoopidHelpers.isNullOrEmpty(strcats[i])) {
							try {
								CategoryInfo ci = CategoryManager.getCategory(Integer.parseInt(strcats[i]));
								addFieldsWithTag(FIELDS.Category, mAddCategoryFieldsContainer, mCategoryAddedKeys, v, (byte)0, ci);
							}catch (Exception catex) {}
						}

					}
				}
			}catch (Exception ex){}
		}
	}
	/**
	 * With no email rows recorded, adds one row for each non-blank value with its fixed type. When
	 * rows exist, it puts each value into the row of matching type and adds rows only for types
	 * that have a value but no row. Blank values never clear a row. Example: an existing EMAIL1
	 * row and the call (x, y, null) give EMAIL1 text x and a new EMAIL2 row y.
	 */
	private void prefillEmailFieldsWithText(String email1,String email2,String email3){
		if(mEmailAddedKeys==null){
			mEmailAddedKeys=new Hashtable<Byte, String>();
		}
		if(mEmailAddedKeys.size()==0){
			if(email1!=null && email1.trim().length() > 0){
				addFieldsWithTag(FIELDS.EMAIL, mEmailFieldsContainer, mEmailAddedKeys, mAddEmailFieldsButton, EMAIL_TYPE.EMAIL1, email1);
			}
			if(email2!=null && email2.trim().length() > 0){
				addFieldsWithTag(FIELDS.EMAIL,mEmailFieldsContainer, mEmailAddedKeys, mAddEmailFieldsButton, EMAIL_TYPE.EMAIL2, email2);
			}
			if(email3!=null && email3.trim().length() > 0){
				addFieldsWithTag(FIELDS.EMAIL, mEmailFieldsContainer, mEmailAddedKeys, mAddEmailFieldsButton, EMAIL_TYPE.EMAIL3, email3);
			}
		}
		else{
			// keys starts with the types that have values, and each row that receives its value
			// removes its type, so only unmatched types remain to be added.
			if(mEmailFieldsContainer!=null && mEmailFieldsContainer.getChildCount()>0){
				Hashtable<Byte, Byte> keys=new Hashtable<Byte, Byte>();
				if(email1!=null && email1.trim().length() > 0){
					keys.put(EMAIL_TYPE.EMAIL1, EMAIL_TYPE.EMAIL1);
				}
				if(email2!=null && email2.trim().length() > 0){
					keys.put(EMAIL_TYPE.EMAIL2, EMAIL_TYPE.EMAIL2);
				}
				if(email3!=null && email3.trim().length() > 0){
					keys.put(EMAIL_TYPE.EMAIL3, EMAIL_TYPE.EMAIL3);
				}
				for(int i=0; i<mEmailFieldsContainer.getChildCount();i++)
				{
					View view = mEmailFieldsContainer.getChildAt(i);
					if(view!=null){
						byte currentType=(byte)view.getTag();
						String text=null;
						if(currentType==EMAIL_TYPE.EMAIL1 && email1!=null && email1.trim().length() > 0){
							text=email1;
							keys.remove(EMAIL_TYPE.EMAIL1);
						}
						else if(currentType==EMAIL_TYPE.EMAIL2 && email2!=null && email2.trim().length() > 0){
							text=email2;
							keys.remove(EMAIL_TYPE.EMAIL2);
						}
						else if(currentType==EMAIL_TYPE.EMAIL3 && email3!=null && email3.trim().length() > 0){
							text=email3;
							keys.remove(EMAIL_TYPE.EMAIL3);
						}

						if(text!=null){
							EditText edtField=(EditText)view.findViewById(R.id.edtField);
							edtField.setText(text);
						}
					}
				}

				// Leftover types are added with their values, in type order.
				if(keys.size()>0){
					if(keys.containsKey(EMAIL_TYPE.EMAIL1)){
						addFieldsWithTag(FIELDS.EMAIL, mEmailFieldsContainer, mEmailAddedKeys, mAddEmailFieldsButton, EMAIL_TYPE.EMAIL1, email1);
					}
					if(keys.containsKey(EMAIL_TYPE.EMAIL2)){
						addFieldsWithTag(FIELDS.EMAIL,mEmailFieldsContainer, mEmailAddedKeys, mAddEmailFieldsButton, EMAIL_TYPE.EMAIL2, email2);
					}
					if(keys.containsKey(EMAIL_TYPE.EMAIL3)){
						addFieldsWithTag(FIELDS.EMAIL, mEmailFieldsContainer, mEmailAddedKeys, mAddEmailFieldsButton, EMAIL_TYPE.EMAIL3, email3);
					}
				}

			}
		}
	}
	/**
	 * Loads the stored contact's three emails, and does nothing in add mode.
	 */
	private void prefillEmailFields(){
		if(mContact!=null){
			prefillEmailFieldsWithText(mContact.Email1, mContact.Email2, mContact.Email3);
		}
	}
	/**
	 * Works the same way as the email version for the work, home and office addresses.
	 */
	private void prefillAddressFieldsWithText(String wAddress,String hAddress,String oAddress){
		if(mAddressAddedKeys==null){
			mAddressAddedKeys=new Hashtable<Byte, String>();
		}
		if(mAddressAddedKeys.size()==0){
			if(wAddress!=null && wAddress.trim().length() > 0){
				addFieldsWithTag(FIELDS.ADDRESS, mAddressFieldsContainer, mAddressAddedKeys, mAddAddressFieldsButton, ADDRESS_TYPE.WORK, wAddress);
			}
			if(hAddress!=null && hAddress.trim().length() > 0){
				addFieldsWithTag(FIELDS.ADDRESS,mAddressFieldsContainer, mAddressAddedKeys, mAddAddressFieldsButton, ADDRESS_TYPE.HOME, hAddress);
			}
			if(oAddress!=null && oAddress.trim().length() > 0){
				addFieldsWithTag(FIELDS.ADDRESS, mAddressFieldsContainer, mAddressAddedKeys, mAddAddressFieldsButton, ADDRESS_TYPE.OFFICE, oAddress);
			}
		}
		else{
			if(mAddressFieldsContainer!=null && mAddressFieldsContainer.getChildCount()>0){
				Hashtable<Byte, Byte> keys=new Hashtable<Byte, Byte>();
				if(wAddress!=null && wAddress.trim().length() > 0){
					keys.put(ADDRESS_TYPE.WORK, ADDRESS_TYPE.WORK);
				}
				if(hAddress!=null && hAddress.trim().length() > 0){
					keys.put(ADDRESS_TYPE.HOME, ADDRESS_TYPE.HOME);
				}
				if(oAddress!=null && oAddress.trim().length() > 0){
					keys.put(ADDRESS_TYPE.OFFICE, ADDRESS_TYPE.OFFICE);
				}
				for(int i=0; i<mAddressFieldsContainer.getChildCount();i++)
				{
					View view = mAddressFieldsContainer.getChildAt(i);
					if(view!=null){
						byte currentType=(byte)view.getTag();
						String text=null;
						if(currentType==ADDRESS_TYPE.WORK && wAddress!=null && wAddress.trim().length() > 0){
							text=wAddress;
							keys.remove(ADDRESS_TYPE.WORK);
						}
						else if(currentType==ADDRESS_TYPE.HOME && hAddress!=null && hAddress.trim().length() > 0){
							text=hAddress;
							keys.remove(ADDRESS_TYPE.HOME);
						}
						else if(currentType==ADDRESS_TYPE.OFFICE && oAddress!=null && oAddress.trim().length() > 0){
							text=oAddress;
							keys.remove(ADDRESS_TYPE.OFFICE);
						}

						if(text!=null){
							EditText edtField=(EditText)view.findViewById(R.id.edtField);
							edtField.setText(text);
						}
					}
				}

				if(keys.size()>0){
					if(keys.containsKey(ADDRESS_TYPE.WORK)){
						addFieldsWithTag(FIELDS.ADDRESS, mAddressFieldsContainer, mAddressAddedKeys, mAddAddressFieldsButton, ADDRESS_TYPE.WORK, wAddress);
					}
					if(keys.containsKey(ADDRESS_TYPE.HOME)){
						addFieldsWithTag(FIELDS.ADDRESS,mAddressFieldsContainer, mAddressAddedKeys, mAddAddressFieldsButton, ADDRESS_TYPE.HOME, hAddress);
					}
					if(keys.containsKey(ADDRESS_TYPE.OFFICE)){
						addFieldsWithTag(FIELDS.ADDRESS, mAddressFieldsContainer, mAddressAddedKeys, mAddAddressFieldsButton, ADDRESS_TYPE.OFFICE, oAddress);
					}
				}

			}
		}
	}
	private void prefillAddressFields(){
		if(mContact!=null){
			prefillAddressFieldsWithText(mContact.WAddress,mContact.HAddress, mContact.OAddress);
		}
	}

	/**
	 * Works the same way as the email version for the thirteen phone slots, one parameter per
	 * PHONE_TYPE code in declaration order. Example: a stored MOBILE row and a call with a mobile
	 * and a work value update the mobile row's text and add a WORK row.
	 */
	private void prefillPhoneFieldsWithText(String mPhone,String wPhone,String hPhone,String wFax,String hFax,String oFax,String pager,String car,String radio,String wPhone2,String hPhone2,String assistant,String company){
		if(mPhoneAddedKeys==null){
			mPhoneAddedKeys=new Hashtable<Byte, String>();
		}
		if(mPhoneAddedKeys.size()==0){
			if(mPhone!=null && mPhone.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.MOBILE, mPhone);
			}
			if(wPhone!=null && wPhone.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE,mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.WORK, wPhone);
			}
			if(hPhone!=null && hPhone.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.HOME, hPhone);
			}
			if(wFax!=null && wFax.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.WORK_FAX, wFax);
			}
			if(hFax!=null && hFax.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.HOME_FAX, hFax);
			}
			if(oFax!=null && oFax.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.OTHER_FAX, oFax);
			}
			if(pager!=null && pager.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.PAGER, pager);
			}
			if(car!=null && car.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.CAR, car);
			}
			if(radio!=null && radio.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.RADIO, radio);
			}
			if(wPhone2!=null && wPhone2.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.WORK_2, wPhone2);
			}
			if(hPhone2!=null && hPhone2.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.HOME_2, hPhone2);
			}
			if(assistant!=null && assistant.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.ASSISTANT, assistant);
			}
			if(company!=null && company.trim().length() > 0){
				addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.COMPANY, company);
			}

		}
		else{
			// The key table and the matching chain cover all thirteen types, so any type with a
			// value but no row is added by the block after the loop.
			if(mPhoneFieldsContainer!=null && mPhoneFieldsContainer.getChildCount()>0){
				Hashtable<Byte, Byte> keys=new Hashtable<Byte, Byte>();
				if(mPhone!=null && mPhone.trim().length() > 0){
					keys.put(PHONE_TYPE.MOBILE, PHONE_TYPE.MOBILE);
				}
				if(wPhone!=null && wPhone.trim().length() > 0){
					keys.put(PHONE_TYPE.WORK, PHONE_TYPE.WORK);
				}
				if(hPhone!=null && hPhone.trim().length() > 0){
					keys.put(PHONE_TYPE.HOME, PHONE_TYPE.HOME);
				}
				if(wFax!=null && wFax.trim().length() > 0){
					keys.put(PHONE_TYPE.WORK_FAX, PHONE_TYPE.WORK_FAX);
				}
				if(hFax!=null && hFax.trim().length() > 0){
					keys.put(PHONE_TYPE.HOME_FAX, PHONE_TYPE.HOME_FAX);
				}
				if(oFax!=null && oFax.trim().length() > 0){
					keys.put(PHONE_TYPE.OTHER_FAX, PHONE_TYPE.OTHER_FAX);
				}
				if(pager!=null && pager.trim().length() > 0){
					keys.put(PHONE_TYPE.PAGER, PHONE_TYPE.PAGER);
				}
				if(car!=null && car.trim().length() > 0){
					keys.put(PHONE_TYPE.CAR, PHONE_TYPE.CAR);
				}
				if(radio!=null && radio.trim().length() > 0){
					keys.put(PHONE_TYPE.RADIO, PHONE_TYPE.RADIO);
				}
				if(wPhone2!=null && wPhone2.trim().length() > 0){
					keys.put(PHONE_TYPE.WORK_2, PHONE_TYPE.WORK_2);
				}
				if(hPhone2!=null && hPhone2.trim().length() > 0){
					keys.put(PHONE_TYPE.HOME_2, PHONE_TYPE.HOME_2);
				}
				if(assistant!=null && assistant.trim().length() > 0){
					keys.put(PHONE_TYPE.ASSISTANT, PHONE_TYPE.ASSISTANT);
				}
				if(company!=null && company.trim().length() > 0){
					keys.put(PHONE_TYPE.COMPANY, PHONE_TYPE.COMPANY);
				}
				for(int i=0; i<mPhoneFieldsContainer.getChildCount();i++)
				{
					View view = mPhoneFieldsContainer.getChildAt(i);
					if(view!=null){
						byte currentType=(byte)view.getTag();
						String text=null;
						if(currentType==PHONE_TYPE.WORK && wPhone!=null && wPhone.trim().length() > 0){
							text=wPhone;
							keys.remove(PHONE_TYPE.WORK);
						}
						else if(currentType==PHONE_TYPE.HOME && hPhone!=null && hPhone.trim().length() > 0){
							text=hPhone;
							keys.remove(PHONE_TYPE.HOME);
						}
						else if(currentType==PHONE_TYPE.MOBILE && mPhone!=null && mPhone.trim().length() > 0){
							text=mPhone;
							keys.remove(PHONE_TYPE.MOBILE);
						}
						else if(currentType==PHONE_TYPE.WORK_FAX && wFax!=null && wFax.trim().length() > 0){
							text=wFax;
							keys.remove(PHONE_TYPE.WORK_FAX);
						}
						else if(currentType==PHONE_TYPE.HOME_FAX && hFax!=null && hFax.trim().length() > 0){
							text=hFax;
							keys.remove(PHONE_TYPE.HOME_FAX);
						}

						else if(currentType==PHONE_TYPE.OTHER_FAX && oFax!=null && oFax.trim().length() > 0){
							text=oFax;
							keys.remove(PHONE_TYPE.OTHER_FAX);
						}
						else if(currentType==PHONE_TYPE.PAGER && pager!=null && pager.trim().length() > 0){
							text=pager;
							keys.remove(PHONE_TYPE.PAGER);
						}
						else if(currentType==PHONE_TYPE.CAR && car!=null && car.trim().length() > 0){
							text=car;
							keys.remove(PHONE_TYPE.CAR);
						}
						else if(currentType==PHONE_TYPE.RADIO && radio!=null && radio.trim().length() > 0){
							text=radio;
							keys.remove(PHONE_TYPE.RADIO);
						}
						else if(currentType==PHONE_TYPE.WORK_2 && wPhone2!=null && wPhone2.trim().length() > 0){
							text=wPhone2;
							keys.remove(PHONE_TYPE.WORK_2);
						}
						else if(currentType==PHONE_TYPE.HOME_2 && hPhone2!=null && hPhone2.trim().length() > 0){
							text=hPhone2;
							keys.remove(PHONE_TYPE.HOME_2);
						}
						else if(currentType==PHONE_TYPE.ASSISTANT && assistant!=null && assistant.trim().length() > 0){
							text=assistant;
							keys.remove(PHONE_TYPE.ASSISTANT);
						}
						else if(currentType==PHONE_TYPE.COMPANY && company!=null && company.trim().length() > 0){
							text=company;
							keys.remove(PHONE_TYPE.COMPANY);
						}
						if(text!=null){
							EditText edtField=(EditText)view.findViewById(R.id.edtField);
							edtField.setText(text);
						}
					}
				}

				if(keys.size()>0){
					if(keys.containsKey(PHONE_TYPE.MOBILE)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.MOBILE, mPhone);
					}
					if(keys.containsKey(PHONE_TYPE.WORK)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.WORK, wPhone);
					}
					if(keys.containsKey(PHONE_TYPE.HOME)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.HOME, hPhone);
					}

					if(keys.containsKey(PHONE_TYPE.WORK_FAX)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.WORK_FAX, wFax);
					}
					if(keys.containsKey(PHONE_TYPE.HOME_FAX)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.HOME_FAX, hFax);
					}
					if(keys.containsKey(PHONE_TYPE.OTHER_FAX)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.OTHER_FAX, oFax);
					}
					if(keys.containsKey(PHONE_TYPE.PAGER)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.PAGER, pager);
					}
					if(keys.containsKey(PHONE_TYPE.CAR)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.CAR, car);
					}
					if(keys.containsKey(PHONE_TYPE.RADIO)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.RADIO, radio);
					}
					if(keys.containsKey(PHONE_TYPE.WORK_2)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.WORK_2, wPhone2);
					}
					if(keys.containsKey(PHONE_TYPE.HOME_2)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.HOME_2, hPhone2);
					}
					if(keys.containsKey(PHONE_TYPE.ASSISTANT)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.ASSISTANT, assistant);
					}
					if(keys.containsKey(PHONE_TYPE.COMPANY)){
						addFieldsWithTag(FIELDS.PHONE, mPhoneFieldsContainer, mPhoneAddedKeys, mAddPhoneFieldsButton, PHONE_TYPE.COMPANY, company);
					}
				}

			}
		}
	}
	/**
	 * Loads all thirteen phone values of the stored contact, and does nothing in add mode.
	 */
	private void prefillPhoneFields(){
		if(mContact!=null){
			prefillPhoneFieldsWithText(mContact.MPhone,mContact.WPhone, mContact.HPhone, mContact.WFax, mContact.HFax, mContact.OFax, mContact.Pager, mContact.CarPhone, mContact.RadioPhone, mContact.WPhone2, mContact.HPhone2, mContact.AssistPhone, mContact.CompanyMainPhone);
		}
	}


	/**
	 * Groups a text field with its clear and add buttons.
	 */
	protected class CtrlTrio {

		public EditText TextField = null;
		public ImageButton ClearButton = null;
		public ImageButton AddButton = null;

	}
	/**
	 * Decodes the saved contact photo off the main thread, crops it to a circle when possible, and
	 * on the main thread replaces the cached image under each of the contact's emails already in
	 * the cache.
	 */
	private class PhotoUpdateTask extends AsyncTask<Contact, Void, Bitmap>
	{
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible to the main-thread callback.
		 */
		private Contact context;

		/**
		 * A null result, from a failed or empty decode, leaves the caches untouched.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {
				if(context.Email1 != null && context.Email1.length() > 0 && SYMShowContactImageTask.isKeyInCache(context.Email1)) {
					SYMShowContactImageTask.populateImage(context.Email1, result);
				}

				if(context.Email2 != null && context.Email2.length() > 0 && SYMShowContactImageTask.isKeyInCache(context.Email2)) {
					SYMShowContactImageTask.populateImage(context.Email2, result);
				}

				if(context.Email3 != null && context.Email3.length() > 0 && SYMShowContactImageTask.isKeyInCache(context.Email3)) {
					SYMShowContactImageTask.populateImage(context.Email3, result);
				}
			}
		}

		/**
		 * Any exception during decoding is swallowed and produces a null result. The uncropped
		 * bitmap is used when the circular crop returns null.
		 */
		@Override
		protected synchronized Bitmap doInBackground(Contact... params) 
		{
			context = params[0];
			Bitmap image = null;

			try {
				// Decode the contact photo
				Bitmap bm = BitmapFactory.decodeByteArray(
						params[0].Photo, 0, params[0].Photo.length);

				if(bm != null) {
					Bitmap circbm = StoopidHelpers.getCircularBitmap(bm);
					if (circbm != null)
						bm = circbm;

					image = bm;
				}
			}
			catch (Exception e1) { } 

			return image;
		}

	}

	/**
	 * Phone type codes 1 to 13, used as row tags and map keys. 0 is reserved for "no explicit
	 * type", and the count of 13 matches the phone maximum in maxFieldsToBeAddedCount.
	 */
	private interface PHONE_TYPE {
		public static final byte MOBILE = 1;
		public static final byte WORK = 2;
		public static final byte HOME = 3;
		public static final byte WORK_FAX = 4;
		public static final byte HOME_FAX = 5;
		public static final byte OTHER_FAX = 6;
		public static final byte PAGER = 7;
		public static final byte CAR = 8;
		public static final byte RADIO =9;
		public static final byte WORK_2 = 10;
		public static final byte HOME_2 = 11;
		public static final byte ASSISTANT = 12;
		public static final byte COMPANY = 13;
	}

	/**
	 * Address type codes 1 to 3, which match the default maximum of three rows.
	 */
	private interface ADDRESS_TYPE{
		public static final byte WORK = 1;
		public static final byte HOME = 2;
		public static final byte OFFICE = 3;
	}
	/**
	 * Email slot codes 1 to 3, mapped to Email1 through Email3 on save.
	 */
	private interface EMAIL_TYPE {
		public static final byte EMAIL1 = 1;
		public static final byte EMAIL2 = 2;
		public static final byte EMAIL3 = 3;
	}
	/**
	 * Kind codes passed to addFieldsWithTag. Category rows skip the type handling that the other
	 * three kinds use.
	 */
	private interface FIELDS {
		public static final byte PHONE = 1;
		public static final byte EMAIL = 2;
		public static final byte ADDRESS = 3;
		public static final byte Category = 4;
	}
	/**
	 * Watches one field. Changes to the first, middle or last name, including changes made by
	 * code, recompute the full name. The contact is marked edited only when a focused field's text
	 * actually changes.
	 */
	class GenericTextWatcher implements TextWatcher{
		View view=null;
		/**
		 * The text before the current change, recorded in beforeTextChanged and compared in
		 * afterTextChanged.
		 */
		String beforeText="";
		public GenericTextWatcher(View view) {
			this.view=view;
		}

		/**
		 * Runs on every change, so setText during loading also recomputes mFullName.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if(view!=null) {
				switch (view.getId()) {
					case R.id.edtFirstName:
					case R.id.edtMiddleName:
					case R.id.edtLastName:
						updateFullName();
						break;
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			beforeText=s.toString();
		}

		/**
		 * Example: focusing a field and retyping the same text leaves the flag unchanged. Changing
		 * "A" to "AB" sets it. Text filled in by code into unfocused fields never sets it.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Only changes made while the field has focus (user edits) mark the contact as edited.
			if(view!=null && view.hasFocus()) {
				String str=s.toString();
				if(!str.equals(beforeText)) {
					isContactEdited=true;
				}
			}
		}

	}
}
