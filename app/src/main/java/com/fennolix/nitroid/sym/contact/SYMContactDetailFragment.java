/*
 * Displays one contact in a detail fragment and runs the actions a user can take on it. On each
 * resume, updateView resolves mContact from the fragment arguments or from vCard intent data.
 * refreshContact then fills the header, photo, category strip and every optional row, hiding empty
 * rows and tagging icons with raw values that the call, SMS, email, map and website click handlers
 * read back. The mContact and bIsFromGal fields are shared by the display, toolbar, options menu
 * and action sheet: a contact taken from a serialized object or a vCard hides the edit button and
 * gets a save action, while any other gets delete, categorize and add-to-phone actions. Saves,
 * deletes and moves write rows to the local database, start StartupReceiver.startRefreshing where
 * the code calls it, and ask the host activity to reload its list. Photo changes pass through a
 * choice dialog, ContactPhotoHelper and the request codes handled in onActivityResult.
 */
package com.fennolix.nitroid.sym.contact;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolix.contacthelpers.ContactsBridge;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.BaseContentFile;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.vCardData;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.contact.helper.SYMCircularContactView;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.utiity.SYMDlgGetStringDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.ImageCache;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The host is cast to SYMContactsViewActivity, SYMBaseHostActivity, BaseActivity and
 * AppCompatActivity throughout, so it must be all of these or the casts throw ClassCastException.
 * onCreateView inflates the layout and binds every view field through initializeUI, onAttach keeps
 * the activity for later fallback use, and onResume reloads the contact. View fields are therefore
 * null until onCreateView has run, and mContact is null until updateView has resolved a contact.
 */
public  class SYMContactDetailFragment extends SYMBaseFragment {

    private TextView mFullName;
    private TextView mCompany;
    private TextView mTitle;
    /**
     * Circular photo view. With a photo it shows the decoded bitmap; without one it shows an
     * initial or a blank-person icon on grey. When the account reports photo support, tapping it
     * opens the photo dialog.
     */
    private SYMCircularContactView mContactPhotoView;
    /**
     * Root of the inflated layout. Every findViewById in this fragment searches under it,
     * including the lookups for the details view and the action-sheet backing view. It must be set
     * in onCreateView before initializeUI or updateView run.
     */
    private View mMainView;

    /**
     * Category chips for the contact. initializeUI creates the adapter without filters,
     * updateAppliedCategories refills it on each refresh, and the enclosing layout is hidden when
     * no category resolves.
     */
    private GridView mAppliedCategoriesGridView;
    private LinearLayout mAppliedCategoriesLayout;
    private SYMAppliedFiltersAdapter mAppliedFiltersAdapter;

    /**
     * Action icons for the phone, fax, email, address and website rows. refreshContact sets each
     * icon's tag to the raw field value, and the click handlers read that tag at click time rather
     * than mContact, so the value dialed, texted, mailed or mapped is the one last rendered in
     * that row.
     */
    private ImageView mWorkPhoneCallIcon;
    private ImageView mWorkPhoneSmsIcon;
    private ImageView mHomePhoneCallIcon;
    private ImageView mHomePhoneSmsIcon;
    private ImageView mMobilePhoneCallIcon;
    private ImageView mMobilePhoneSmsIcon;
    private ImageView mCarPhoneCallIcon;
    private ImageView mCarPhoneSmsIcon;
    private ImageView mWork2PhoneCallIcon;
    private ImageView mWork2PhoneSmsIcon;
    private ImageView mHome2PhoneCallIcon;
    private ImageView mHome2PhoneSmsIcon;
    private ImageView mRadioPhoneCallIcon;
    private ImageView mRadioPhoneSmsIcon;
    private ImageView mWorkFaxCallIcon;
    private ImageView mWorkFaxSmsIcon;
    private ImageView mHomeFaxCallIcon;
    private ImageView mHomeFaxSmsIcon;
    private ImageView mOtherFaxCallIcon;
    private ImageView mOtherFaxSmsIcon;
    private ImageView mAssistantPhoneCallIcon;
    private ImageView mAssistantPhoneSmsIcon;
    private ImageView mCompanyPhoneCallIcon;
    private ImageView mCompanyPhoneSmsIcon;
    private ImageView mPagerCallIcon;
    private ImageView mPagerSmsIcon;
    private ImageView mEmail1Icon;
    private ImageView mEmail2Icon;
    private ImageView mEmail3Icon;
    private ImageView mWorkAddressLocationIcon;
    private ImageView mHomeAddressLocationIcon;
    private ImageView mOtherAddressLocationIcon;
    private ImageView mWebsiteActionIcon;

    /**
     * Value text views, one per row. A view is written only when its row is shown, so a hidden row
     * can still hold text from an earlier contact until that field has a value again.
     */
    private TextView mWorkPhone;
    private TextView mHomePhone;
    private TextView mMobilePhone;
    private TextView mWorkPhone2;
    private TextView mHomePhone2;
    private TextView mCarPhone;
    private TextView mRadioPhone;
    private TextView mAssistantPhone;
    private TextView mCompanyPhone;
    private TextView mHomeFax;
    private TextView mOfficeFax;
    private TextView mOtherFax;
    private TextView mEmail1;
    private TextView mEmail2;
    private TextView mEmail3;
    private TextView mWAddress;
    private TextView mHAddress;
    private TextView mOAddress;
    private TextView mWebSite;
    private TextView mNote;
    private TextView mIM1;
    private TextView mIM2;
    private TextView mIM3;
    private TextView mPager;
    private TextView mManager;
    private TextView mSpouseName;
    private TextView mAssistantName;
    private TextView mDepartment;
    private TextView mBirthday;
    private TextView mAnniversary;
    private TextView mAccountName;
    private TextView mNickname;
    private TextView mGovtId;
    private TextView mCustomerId;
    private TextView mOfficeLocation;

    /**
     * Row containers. refreshContact and showAdditionalInfo set each one to VISIBLE or GONE on
     * every refresh, so a row's visibility depends only on the contact rendered last.
     */
    private RelativeLayout mWorkPhoneContainer;
    private RelativeLayout mHomePhoneContainer;
    private RelativeLayout mMobilePhoneContainer;
    private RelativeLayout mWork2PhoneContainer;
    private RelativeLayout mHome2PhoneContainer;
    private RelativeLayout mCarPhoneContainer;
    private RelativeLayout mRadioPhoneContainer;
    private RelativeLayout mAssistantPhoneContainer;
    private RelativeLayout mCompanyPhoneContainer;
    private RelativeLayout mHomeFaxContainer;
    private RelativeLayout mOficeFaxContainer;
    private RelativeLayout mOtherFaxContainer;
    private RelativeLayout mEmail1Container;
    private RelativeLayout mEmail2Container;
    private RelativeLayout mEmail3Container;
    private RelativeLayout mWorkAddressContainer;
    private RelativeLayout mHomeAddressContainer;
    private RelativeLayout mOtherAddressContainer;
    private RelativeLayout mWebsiteContainer;
    private RelativeLayout mNoteContainer;
    private RelativeLayout mIM1Container;
    private RelativeLayout mIM2Container;
    private RelativeLayout mIM3Container;
    private RelativeLayout mPagerContainer;
    private RelativeLayout mManagerContainer;
    private RelativeLayout mAssistantContainer;
    private RelativeLayout mSpouseContainer;
    private RelativeLayout mDepartmentContainer;
    private RelativeLayout mBirthdayContainer;
    private RelativeLayout mAnniversaryContainer;
    private RelativeLayout mOffLocationContainer;
    private RelativeLayout mNicknameContainer;
    private RelativeLayout mAccountNameContainer;
    private RelativeLayout mGovernmentIdContainer;
    private RelativeLayout mCustomerIdContainer;

    /**
     * Divider lines under each row, switched together with their container so that no stray
     * divider remains when a row is hidden. The note divider is the exception and is kept GONE.
     */
    private View mLayoutBarWorkPhoneSep;
    private View mLayoutBarHomePhoneSep;
    private View mLayoutBarMobilePhoneSep;
    private View mLayoutBarHomePhone2Sep;
    private View mLayoutBarWorkPhone2Sep;
    private View mLayoutBarCarPhoneSep;
    private View mLayoutBarRadioPhoneSep;
    private View mLayoutBarAssistantPhoneSep;
    private View mLayoutBarCompanyPhoneSep;
    private View mLayoutBarOfficeFaxSep;
    private View mLayoutBarHomeFaxSep;
    private View mLayoutBarOtherFaxSep;
    private View mLayoutBarEmail1Sep;
    private View mLayoutBarEmail2Sep;
    private View mLayoutBarEmail3Sep;
    private View mLayoutBarHAddressSep;
    private View mLayoutBarWAddressSep;
    private View mLayoutBarOAddressSep;
    private View mLayoutBarWebsiteSep;
    private View mLayoutBarNoteSep;
    private View mLayoutBarIM1Sep;
    private View mLayoutBarIM2Sep;
    private View mLayoutBarIM3Sep;
    private View mLayoutBarPagerSep;
    private View mLayoutBarManagerSep;
    private View mLayoutBarAssistantSep;
    private View mLayoutBarSpouseSep;
    private View mLayoutBarDepartmentSep;
    private View mLayoutBarOffLocationSep;
    private View mLayoutBarBirthdaySep;
    private View mLayoutBarAnniversarySep;
    private View mLayoutBarNicknameSep;
    private View mLayoutBarGovernmentIdSep;
    private View mLayoutBarCustomerIdSep;
    private View mLayoutBarAccountNameSep;

    private final int DLG_DELETE_CONFIRM = 3;

    /**
     * Toolbar edit button, found lazily and cached by getEditButton after the first successful
     * search. It stays null if the toolbar lacks that button, and in that case the search runs
     * again on every later call.
     */
    private ImageView editButton;

    protected SimpleCursorAdapter mAdapter = null;

    /**
     * Contact being shown; updateView replaces it on resume. onCreateOptionsMenu, categoryDialog,
     * shareContact, populateActionSheetItems and the photo and move paths all read it. Most of
     * these dereference it without a check, so they rely on a contact having been loaded.
     */
    protected Contact mContact = null;
    /**
     * Set to true when the contact came from a serialized object in the arguments or from vCard
     * intent data. refreshContact, onCreateOptionsMenu, populateActionSheetItems and
     * onActionItemClick all branch on it. When it is true they hide the edit button and offer the
     * save-to-local path in place of delete, categorize and add-to-phone.
     */
    protected boolean bIsFromGal = false;

    /**
     * Dialog ids matched by the switch in showDialog; the values must stay distinct from each
     * other.
     */
    protected final int DLG_GET_SMS = 1;
    private final int DLG_DUPLICATE_CONTACT = 2;

    /**
     * Host activity cast to the listener interface in onAttach. A host that does not implement the
     * interface leaves this null.
     */
    OnContactIdUpdatedListener mContactIdUpdatedListener;
    /**
     * Activity captured in onAttach. deletePhoto falls back to it when getActivity() returns null,
     * so its confirmation dialog and list reload can still reach the host after the fragment is
     * detached.
     */
    private Activity mActivity;

    /**
     * Number that the SMS dialog sends to. showDialog sets it to null when it opens that dialog,
     * and the dismiss callback sends a message only when the field is non-null at that moment.
     */
    protected String mSMSPhone = null;

    private Button mBtnFindEmails = null;
    private Button mBtnFindEvents = null;

    /**
     * Set to true by populateActionSheetItems once the sheet has been given its items.
     */
    private boolean isActionSheetAttached = false;


    /**
     * Searches the toolbar once for the button tagged with the edit drawable, then caches it. The
     * result stays null if the toolbar has no such button.
     */
    ImageView getEditButton() {
        ImageView btn;
        if (editButton != null) {
            btn = editButton;
        } else {
            LinearLayout actionButtons = (LinearLayout) mToolbar.findViewById(R.id.actionButtonsLayout);
            if (actionButtons != null) {
                for (int i = 0; i < actionButtons.getChildCount(); i++) {
                    View btnView = actionButtons.getChildAt(i);
                    // Every child of the actions layout must carry an Integer tag. Unboxing a null
                    // tag throws NullPointerException, and a tag of another type throws
                    // ClassCastException. The match is by drawable id, the same value onCreateView
                    // passes for the edit button.
                    int buttonId = (int) btnView.getTag();
                    if (R.drawable.appb_edit == buttonId) {
                        editButton = (ImageView) btnView;
                        break;
                    }
                }
            }
            btn = editButton;
        }

        return btn;
    }

    /**
     * Inflates the layout, makes its toolbar the support action bar, adds the edit and
     * action-sheet toolbar buttons, and binds all fields. The contact itself is not loaded here;
     * onResume does that once the view exists. onConfigurationChanged repeats the same
     * up-indicator choice, reading isDualPane again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.contactdetail, container, false);
        mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        // Up navigation shows only in single-pane mode. The dual-pane detail sits beside the list
        // and has nowhere to go up to.
        if(!((SYMContactsViewActivity) getActivity()).isDualPane)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // These drawable ids serve as the buttons' tags. getEditButton searches for appb_edit and
        // onHeaderButtonsClick switches on both ids, so adding or renaming a button means updating
        // those checks as well.
        ArrayList<Integer> buttonIds = new ArrayList<Integer>();
        buttonIds.add(R.drawable.appb_edit);
        buttonIds.add(R.drawable.icon_action);

        setupToolBarActions(buttonIds);

        // Binding must finish before the view is returned. onResume calls updateView, whose
        // refreshContact writes to every bound field and would throw NullPointerException on any
        // field left null.
        initializeUI();

        return mMainView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * BaseActivity.mDontClearStagedFiles is set to true on every start, before the base onStart
     * runs. Nothing in this fragment sets it back to false.
     */
    @Override
    public void onStart() {

        ((BaseActivity) getActivity()).mDontClearStagedFiles = true;
        super.onStart();
    }

    /**
     * Picks the contact source in priority order. First a non-blank OBJECT_ID, then ITEM_ID, then
     * a serialized Contact in the arguments, then a vCard in the intent data. Only the last two
     * mark the contact as from GAL (read-only). With no usable source, the page is blanked and
     * nothing is populated.
     */
    private void updateView() {
        Bundle args = getArguments();
        String sObjectID = null;
        if (args != null)
            sObjectID = args.getString("windroid.extra.OBJECT_ID", null);

        // The database is opened before the branches run, even though only the two ID branches
        // query it.
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
        long nItemID = -1;
        if (args != null)
            nItemID = args.getLong("windroid.extra.ITEM_ID", -1);

        // An object ID that is only whitespace counts as absent. For example, an OBJECT_ID of "  "
        // with an ITEM_ID of 12 loads item 12. An ITEM_ID of -1 is the default and means no item
        // ID was given.
        if (sObjectID != null && sObjectID.trim().length() > 0) {
            mContact = Contact.getContactForID(db, sObjectID);
        } else if (nItemID != -1) {
            mContact = Contact.getContactForID(db, nItemID);
        } else {
            Serializable co = null;
            if (args != null)
                co = args.getSerializable("windroid.extra.CONTACT_OBJECT");

            // Exact class equality means a subclass of Contact is not accepted here. Such an
            // object falls through to the intent-data path.
            if (co != null && co.getClass() != null && co.getClass().equals(Contact.class)) {
                mContact = (Contact) co;
                mContact.FullName = SYMContactsViewActivity.getFullName(mContact.LastName, mContact.MI, mContact.FirstName, mContact.Organization);
                bIsFromGal = true;
            } else {
                // A data URI without a path blanks the page. A URI with a path is handed to the
                // vCard parser.
                if (getIntentData() != null && getIntentData().getPath() != null) {
                    // The new Intent carries only the URI, so parseContactData sees none of the
                    // extras of the fragment's own intent.
                    Intent intentX = new Intent();
                    intentX.setData(getIntentData());
                    mContact = BaseContentFile.parseContactData(intentX);
                    if (mContact != null) {
                        // A FullName that the parser produced is kept. Only a missing name is
                        // rebuilt from last name, middle initial, first name and organization
                        // through getFullName.
                        if (mContact.FullName == null) {
                            mContact.FullName = SYMContactsViewActivity.getFullName(mContact.LastName, mContact.MI, mContact.FirstName, mContact.Organization);
                        }
                        bIsFromGal = true;
                    }
                    else
                    {
                        showBlankContactPage();
                        return;
                    }
                }
                else
                {

                    showBlankContactPage();
                    return;
                }
            }
        }

        // Both database lookups may return null, for example for an ID whose row no longer exists.
        // That case blanks the page instead of rendering.
        if (mContact == null) {
            showBlankContactPage();
        } else {
            // Populating the fields must come before making the details view visible, so stale
            // values from a previous contact are not shown.
            refreshContact();
            mToolbar.setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.mainContactDetailsView).setVisibility(View.VISIBLE);
        }

    }

    /**
     * On every resume, the host's navigation bar is locked before super.onResume runs.
     */
    @Override
    public void onResume() {
        ((SYMBaseHostActivity)getActivity()).lockMainNavBarOnScreens();
        super.onResume();
        // This runs on every resume, so returning from edit, the photo picker or categorisation
        // reloads the contact from the database.
        updateView();
    }


    /**
     * The toolbar becomes INVISIBLE, so it keeps its space in the layout, while the details view
     * becomes GONE. updateView makes both visible again once a contact loads.
     */
    public void showBlankContactPage()
    {
        mToolbar.setVisibility(View.INVISIBLE);
        mMainView.findViewById(R.id.mainContactDetailsView).setVisibility(View.GONE);
    }

    /**
     * Each optional field follows the same rule. When the value is null or blank after trim, both
     * its row container and its separator are hidden. Otherwise both are shown, and the icons
     * carry the raw value as their tag for the click handlers. The website and note checks use
     * length without trim, so whitespace-only values are still shown.
     */
    private void refreshContact() {
        // The action sheet is rebuilt first because its items depend on bIsFromGal and on whether
        // the contact has an email address, and both can change between refreshes.
        populateActionSheetItems();
        // FullName is shown exactly as stored, whereas updateContactPhoto decrypts the name before
        // it takes the initial.
        mFullName.setText(mContact.FullName);

        // GAL contacts cannot be edited. Visibility is toggled only when it differs, so a button
        // hidden for another reason (INVISIBLE) is left alone.
        ImageView btn = getEditButton();
        if (btn != null) {
            if (bIsFromGal) {
                if (btn.getVisibility() == View.VISIBLE) {
                    btn.setVisibility(View.GONE);
                }
            } else {
                if (btn.getVisibility() == View.GONE) {
                    btn.setVisibility(View.VISIBLE);
                }
            }
        }

        // Organization and Title are checked by length without trim, so a value made only of
        // spaces shows as a visible but empty line.
        if (mContact.Organization != null && mContact.Organization.length() > 0) {
            mCompany.setVisibility(View.VISIBLE);
            mCompany.setText(mContact.Organization);
        } else {
            mCompany.setVisibility(View.GONE);
        }
        if (mContact.Title != null && mContact.Title.length() > 0) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mContact.Title);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        // The photo and the categories are drawn before the rows. updateContactPhoto also installs
        // a new tap listener on each refresh when photos are supported.
        updateContactPhoto(getActivity(), mContactPhotoView, mContact);
        updateAppliedCategories();
        // Phone and fax rows all follow this pattern. The icon fields are declared as ImageView,
        // so overload resolution picks setupPhoneCallListener(ImageView) and
        // setupSMSCallListener(ImageView). A missing SIM therefore hides the call icon and,
        // outside Lite, the SMS icon, while a Lite licence leaves the SMS icon without a handler.
        // Fax numbers get the same call and SMS icons as phones.
        if (mContact.WPhone != null && mContact.WPhone.trim().length() > 0) {
            mWorkPhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarWorkPhoneSep.setVisibility(View.VISIBLE);
            mWorkPhone.setText(mContact.WPhone);
            mWorkPhoneCallIcon.setTag(mContact.WPhone);
            setupPhoneCallListener(mWorkPhoneCallIcon);
            mWorkPhoneSmsIcon.setTag(mContact.WPhone);
            setupSMSCallListener(mWorkPhoneSmsIcon);
        } else {
            mWorkPhoneContainer.setVisibility(View.GONE);
            mLayoutBarWorkPhoneSep.setVisibility(View.GONE);
        }

        if (mContact.HPhone != null && mContact.HPhone.trim().length() > 0) {
            mHomePhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarHomePhoneSep.setVisibility(View.VISIBLE);
            mHomePhone.setText(mContact.HPhone);
            mHomePhoneCallIcon.setTag(mContact.HPhone);
            setupPhoneCallListener(mHomePhoneCallIcon);
            mHomePhoneSmsIcon.setTag(mContact.HPhone);
            setupSMSCallListener(mHomePhoneSmsIcon);
        } else {
            mHomePhoneContainer.setVisibility(View.GONE);
            mLayoutBarHomePhoneSep.setVisibility(View.GONE);
        }
        if (mContact.MPhone != null && mContact.MPhone.trim().length() > 0) {
            mMobilePhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarMobilePhoneSep.setVisibility(View.VISIBLE);
            mMobilePhone.setText(mContact.MPhone);
            mMobilePhoneCallIcon.setTag(mContact.MPhone);
            setupPhoneCallListener(mMobilePhoneCallIcon);
            mMobilePhoneSmsIcon.setTag(mContact.MPhone);
            setupSMSCallListener(mMobilePhoneSmsIcon);
        } else {
            mMobilePhoneContainer.setVisibility(View.GONE);
            mLayoutBarMobilePhoneSep.setVisibility(View.GONE);
        }
        if (mContact.WPhone2 != null && mContact.WPhone2.trim().length() > 0) {
            mWork2PhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarWorkPhone2Sep.setVisibility(View.VISIBLE);
            mWorkPhone2.setText(mContact.WPhone2);
            mWork2PhoneCallIcon.setTag(mContact.WPhone2);
            setupPhoneCallListener(mWork2PhoneCallIcon);
            mWork2PhoneSmsIcon.setTag(mContact.WPhone2);
            setupSMSCallListener(mWork2PhoneSmsIcon);
        } else {
            mWork2PhoneContainer.setVisibility(View.GONE);
            mLayoutBarWorkPhone2Sep.setVisibility(View.GONE);
        }

        if (mContact.HPhone2 != null && mContact.HPhone2.trim().length() > 0) {
            mHome2PhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarHomePhone2Sep.setVisibility(View.VISIBLE);
            mHomePhone2.setText(mContact.HPhone2);
            mHome2PhoneCallIcon.setTag(mContact.HPhone2);
            setupPhoneCallListener(mHome2PhoneCallIcon);
            mHome2PhoneSmsIcon.setTag(mContact.HPhone2);
            setupSMSCallListener(mHome2PhoneSmsIcon);
        } else {
            mHome2PhoneContainer.setVisibility(View.GONE);
            mLayoutBarHomePhone2Sep.setVisibility(View.GONE);
        }

        if (mContact.CarPhone != null && mContact.CarPhone.trim().length() > 0) {
            mCarPhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarCarPhoneSep.setVisibility(View.VISIBLE);
            mCarPhone.setText(mContact.CarPhone);
            mCarPhoneCallIcon.setTag(mContact.CarPhone);
            setupPhoneCallListener(mCarPhoneCallIcon);
            mCarPhoneSmsIcon.setTag(mContact.CarPhone);
            setupSMSCallListener(mCarPhoneSmsIcon);
        } else {
            mCarPhoneContainer.setVisibility(View.GONE);
            mLayoutBarCarPhoneSep.setVisibility(View.GONE);
        }

        if (mContact.RadioPhone != null && mContact.RadioPhone.trim().length() > 0) {
            mRadioPhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarRadioPhoneSep.setVisibility(View.VISIBLE);
            mRadioPhone.setText(mContact.RadioPhone);
            mRadioPhoneCallIcon.setTag(mContact.RadioPhone);
            setupPhoneCallListener(mRadioPhoneCallIcon);
            mRadioPhoneSmsIcon.setTag(mContact.RadioPhone);
            setupSMSCallListener(mRadioPhoneSmsIcon);
        } else {
            mRadioPhoneContainer.setVisibility(View.GONE);
            mLayoutBarRadioPhoneSep.setVisibility(View.GONE);
        }

        if (mContact.Pager != null && mContact.Pager.trim().length() > 0) {
            mPagerContainer.setVisibility(View.VISIBLE);
            mLayoutBarPagerSep.setVisibility(View.VISIBLE);
            mPager.setText(mContact.Pager);
            mPagerCallIcon.setTag(mContact.Pager);
            setupPhoneCallListener(mPagerCallIcon);
            mPagerSmsIcon.setTag(mContact.Pager);
            setupSMSCallListener(mPagerSmsIcon);
        } else {
            mPagerContainer.setVisibility(View.GONE);
            mLayoutBarPagerSep.setVisibility(View.GONE);
        }

        if (mContact.AssistPhone != null && mContact.AssistPhone.trim().length() > 0) {
            mAssistantPhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarAssistantPhoneSep.setVisibility(View.VISIBLE);
            mAssistantPhone.setText(mContact.AssistPhone);
            mAssistantPhoneCallIcon.setTag(mContact.AssistPhone);
            setupPhoneCallListener(mAssistantPhoneCallIcon);
            mAssistantPhoneSmsIcon.setTag(mContact.AssistPhone);
            setupSMSCallListener(mAssistantPhoneSmsIcon);
        } else {
            mAssistantPhoneContainer.setVisibility(View.GONE);
            mLayoutBarAssistantPhoneSep.setVisibility(View.GONE);
        }

        if (mContact.CompanyMainPhone != null && mContact.CompanyMainPhone.trim().length() > 0) {
            mCompanyPhoneContainer.setVisibility(View.VISIBLE);
            mLayoutBarCompanyPhoneSep.setVisibility(View.VISIBLE);
            mCompanyPhone.setText(mContact.CompanyMainPhone);
            mCompanyPhoneCallIcon.setTag(mContact.CompanyMainPhone);
            setupPhoneCallListener(mCompanyPhoneCallIcon);
            mCompanyPhoneSmsIcon.setTag(mContact.CompanyMainPhone);
            setupSMSCallListener(mCompanyPhoneSmsIcon);
        } else {
            mCompanyPhoneContainer.setVisibility(View.GONE);
            mLayoutBarCompanyPhoneSep.setVisibility(View.GONE);
        }

        if (mContact.HFax != null && mContact.HFax.trim().length() > 0) {
            mHomeFaxContainer.setVisibility(View.VISIBLE);
            mLayoutBarHomeFaxSep.setVisibility(View.VISIBLE);
            mHomeFax.setText(mContact.HFax);
            mHomeFaxCallIcon.setTag(mContact.HFax);
            setupPhoneCallListener(mHomeFaxCallIcon);
            mHomeFaxSmsIcon.setTag(mContact.HFax);
            setupSMSCallListener(mHomeFaxSmsIcon);
        } else {
            mHomeFaxContainer.setVisibility(View.GONE);
            mLayoutBarHomeFaxSep.setVisibility(View.GONE);
        }

        // WFax fills the office-fax row, whose icons are the fields named WorkFax.
        if (mContact.WFax != null && mContact.WFax.trim().length() > 0) {
            mOficeFaxContainer.setVisibility(View.VISIBLE);
            mLayoutBarOfficeFaxSep.setVisibility(View.VISIBLE);
            mOfficeFax.setText(mContact.WFax);
            mWorkFaxCallIcon.setTag(mContact.WFax);
            setupPhoneCallListener(mWorkFaxCallIcon);
            mWorkFaxSmsIcon.setTag(mContact.WFax);
            setupSMSCallListener(mWorkFaxSmsIcon);
        } else {
            mOficeFaxContainer.setVisibility(View.GONE);
            mLayoutBarOfficeFaxSep.setVisibility(View.GONE);
        }

        if (mContact.OFax != null && mContact.OFax.trim().length() > 0) {
            mOtherFaxContainer.setVisibility(View.VISIBLE);
            mLayoutBarOtherFaxSep.setVisibility(View.VISIBLE);
            mOtherFax.setText(mContact.OFax);
            mOtherFaxCallIcon.setTag(mContact.OFax);
            setupPhoneCallListener(mOtherFaxCallIcon);
            mOtherFaxSmsIcon.setTag(mContact.OFax);
            setupSMSCallListener(mOtherFaxSmsIcon);
        } else {
            mOtherFaxContainer.setVisibility(View.GONE);
            mLayoutBarOtherFaxSep.setVisibility(View.GONE);
        }

        // Email rows call setupEMailListener(ImageView), again chosen by the declared field type,
        // so in Lite the icon stays visible without a handler.
        if (mContact.Email1 != null && mContact.Email1.trim().length() > 0) {
            mEmail1Container.setVisibility(View.VISIBLE);
            mLayoutBarEmail1Sep.setVisibility(View.VISIBLE);
            // The display shows a cleaned-up address, but the icon tag keeps the raw value. The
            // compose screen therefore gets the original string.
            mEmail1.setText(SYMContactsViewActivity.cleanupEmail(mContact.Email1));
            mEmail1Icon.setTag(mContact.Email1);
            setupEMailListener(mEmail1Icon);
        } else {
            mEmail1Container.setVisibility(View.GONE);
            mLayoutBarEmail1Sep.setVisibility(View.GONE);
        }

        if (mContact.Email2 != null && mContact.Email2.trim().length() > 0) {
            mEmail2Container.setVisibility(View.VISIBLE);
            mLayoutBarEmail2Sep.setVisibility(View.VISIBLE);
            mEmail2.setText(SYMContactsViewActivity.cleanupEmail(mContact.Email2));
            mEmail2Icon.setTag(mContact.Email2);
            setupEMailListener(mEmail2Icon);
        } else {
            mEmail2Container.setVisibility(View.GONE);
            mLayoutBarEmail2Sep.setVisibility(View.GONE);
        }

        if (mContact.Email3 != null && mContact.Email3.trim().length() > 0) {
            mEmail3Container.setVisibility(View.VISIBLE);
            mLayoutBarEmail3Sep.setVisibility(View.VISIBLE);
            mEmail3.setText(SYMContactsViewActivity.cleanupEmail(mContact.Email3));
            mEmail3Icon.setTag(mContact.Email3);
            setupEMailListener(mEmail3Icon);
        } else {
            mEmail3Container.setVisibility(View.GONE);
            mLayoutBarEmail3Sep.setVisibility(View.GONE);
        }

        // Address rows attach the map handler. On a Kindle it hides the icon; elsewhere it opens a
        // geo query built from the raw address in the tag.
        if (mContact.WAddress != null && mContact.WAddress.trim().length() > 0) {
            mWorkAddressContainer.setVisibility(View.VISIBLE);
            mLayoutBarWAddressSep.setVisibility(View.VISIBLE);
            mWAddress.setText(mContact.WAddress);
            mWorkAddressLocationIcon.setTag(mContact.WAddress);
            setupMappingListener(mWorkAddressLocationIcon);
        } else {
            mWorkAddressContainer.setVisibility(View.GONE);
            mLayoutBarWAddressSep.setVisibility(View.GONE);
        }

        if (mContact.HAddress != null && mContact.HAddress.trim().length() > 0) {
            mHomeAddressContainer.setVisibility(View.VISIBLE);
            mLayoutBarHAddressSep.setVisibility(View.VISIBLE);
            mHAddress.setText(mContact.HAddress);
            mHomeAddressLocationIcon.setTag(mContact.HAddress);
            setupMappingListener(mHomeAddressLocationIcon);
        } else {
            mHomeAddressContainer.setVisibility(View.GONE);
            mLayoutBarHAddressSep.setVisibility(View.GONE);
        }

        if (mContact.OAddress != null && mContact.OAddress.trim().length() > 0) {
            mOtherAddressContainer.setVisibility(View.VISIBLE);
            mLayoutBarOAddressSep.setVisibility(View.VISIBLE);
            mOAddress.setText(mContact.OAddress);
            mOtherAddressLocationIcon.setTag(mContact.OAddress);
            setupMappingListener(mOtherAddressLocationIcon);
        } else {
            mOtherAddressContainer.setVisibility(View.GONE);
            mLayoutBarOAddressSep.setVisibility(View.GONE);
        }

        // Unlike the rows above, the website row uses length without trim. Its value is put in the
        // tag of both the text and the icon, because either one may carry the click handler.
        if (mContact.WebPage != null && mContact.WebPage.length() > 0) {
            mWebsiteContainer.setVisibility(View.VISIBLE);
            mLayoutBarWebsiteSep.setVisibility(View.VISIBLE);
            mWebSite.setText(mContact.WebPage);
            mWebSite.setTag(mContact.WebPage);
            mWebsiteActionIcon.setTag(mContact.WebPage);
            // ImageView is not an ImageButton, so both this call and the one for the text view
            // resolve to setupSiteListener(View).
            setupSiteListener(mWebsiteActionIcon);

            // With links disabled, the action icon is hidden. Because the text view's listener
            // depends on that icon being visible, the text also stays unclickable.
            if (GlobalPolicies.DisableLinks)
                mWebsiteActionIcon.setVisibility(View.GONE);

            if (mWebsiteActionIcon.getVisibility() == View.VISIBLE)
                setupSiteListener(mWebSite);
        } else {
            mWebsiteContainer.setVisibility(View.GONE);
            mLayoutBarWebsiteSep.setVisibility(View.GONE);
        }

        // The note never shows a separator, whether or not it has text.
        mLayoutBarNoteSep.setVisibility(View.GONE);
        if (mContact.Note != null && mContact.Note.length() > 0) {
            mNoteContainer.setVisibility(View.VISIBLE);
            mNote.setText(mContact.Note);
            // Clearing the auto-link mask set in initializeUI stops the note from turning URLs,
            // emails, phones or addresses into links.
            if (GlobalPolicies.DisableLinks)
                mNote.setAutoLinkMask(0);
        } else
            mNoteContainer.setVisibility(View.GONE);
        // The remaining fields, from IM names through the IDs, are rendered by showAdditionalInfo,
        // which reads the same mContact.
        showAdditionalInfo();

    }

    /**
     * Renders the secondary fields, applying the same show-or-hide rule to each row. IM names use
     * a trim check, and dates count as present only with a non-zero time. The names and IDs from
     * spouse onward rely on StoopidHelpers.isNullOrEmpty for their test. None of these rows gets
     * an action icon or a listener.
     */
    private void showAdditionalInfo() {
        if (mContact.IM1 != null && mContact.IM1.trim().length() > 0) {
            mIM1Container.setVisibility(View.VISIBLE);
            mLayoutBarIM1Sep.setVisibility(View.VISIBLE);
            mIM1.setText(mContact.IM1);
        } else {
            mIM1Container.setVisibility(View.GONE);
            mLayoutBarIM1Sep.setVisibility(View.GONE);
        }

        if (mContact.IM2 != null && mContact.IM2.trim().length() > 0) {
            mIM2Container.setVisibility(View.VISIBLE);
            mLayoutBarIM2Sep.setVisibility(View.VISIBLE);
            mIM2.setText(mContact.IM2);
        } else {
            mIM2Container.setVisibility(View.GONE);
            mLayoutBarIM2Sep.setVisibility(View.GONE);
        }
        if (mContact.IM3 != null && mContact.IM3.trim().length() > 0) {
            mIM3Container.setVisibility(View.VISIBLE);
            mLayoutBarIM3Sep.setVisibility(View.VISIBLE);
            mIM3.setText(mContact.IM3);
        } else {
            mIM3Container.setVisibility(View.GONE);
            mLayoutBarIM3Sep.setVisibility(View.GONE);
        }

        // A zero timestamp is treated the same as no date. The Date from getBirthday is then shown
        // in this form, for example "Monday, 05 Mar, 1990".
        if (mContact.Birthday != null && mContact.Birthday.getTime() != 0) {
            mBirthdayContainer.setVisibility(View.VISIBLE);
            mLayoutBarBirthdaySep.setVisibility(View.VISIBLE);
            Date bd = mContact.getBirthday();
            mBirthday.setText(DateFormat.format("EEEE, dd MMM, yyyy", bd));
        } else {
            mBirthdayContainer.setVisibility(View.GONE);
            mLayoutBarBirthdaySep.setVisibility(View.GONE);
        }

        // The anniversary row mirrors the birthday row: presence is decided by WeddingAnniversary,
        // while the displayed date comes from getAnniversary.
        if (mContact.WeddingAnniversary != null && mContact.WeddingAnniversary.getTime() != 0) {
            mAnniversaryContainer.setVisibility(View.VISIBLE);
            mLayoutBarAnniversarySep.setVisibility(View.VISIBLE);
            Date bd = mContact.getAnniversary();
            mAnniversary.setText(DateFormat.format("EEEE, dd MMM, yyyy", bd));
        } else {
            mAnniversaryContainer.setVisibility(View.GONE);
            mLayoutBarAnniversarySep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.SpouseName)) {
            mSpouseContainer.setVisibility(View.VISIBLE);
            mLayoutBarSpouseSep.setVisibility(View.VISIBLE);
            mSpouseName.setText(mContact.SpouseName);
        } else {
            mSpouseContainer.setVisibility(View.GONE);
            mLayoutBarSpouseSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.AssistantName)) {
            mAssistantContainer.setVisibility(View.VISIBLE);
            mLayoutBarAssistantSep.setVisibility(View.VISIBLE);
            mAssistantName.setText(mContact.AssistantName);
        } else {
            mAssistantContainer.setVisibility(View.GONE);
            mLayoutBarAssistantSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.ManagerName)) {
            mManagerContainer.setVisibility(View.VISIBLE);
            mLayoutBarManagerSep.setVisibility(View.VISIBLE);
            mManager.setText(mContact.ManagerName);
        } else {
            mManagerContainer.setVisibility(View.GONE);
            mLayoutBarManagerSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.Department)) {
            mDepartmentContainer.setVisibility(View.VISIBLE);
            mLayoutBarDepartmentSep.setVisibility(View.VISIBLE);
            mDepartment.setText(mContact.Department);
        } else {
            mDepartmentContainer.setVisibility(View.GONE);
            mLayoutBarDepartmentSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.OfficeLocation)) {
            mOffLocationContainer.setVisibility(View.VISIBLE);
            mLayoutBarOffLocationSep.setVisibility(View.VISIBLE);
            mOfficeLocation.setText(mContact.OfficeLocation);
        } else {
            mOffLocationContainer.setVisibility(View.GONE);
            mLayoutBarOffLocationSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.AccountName)) {
            mAccountNameContainer.setVisibility(View.VISIBLE);
            mLayoutBarAccountNameSep.setVisibility(View.VISIBLE);
            mAccountName.setText(mContact.AccountName);
        } else {
            mAccountNameContainer.setVisibility(View.GONE);
            mLayoutBarAccountNameSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.NickName)) {
            mNicknameContainer.setVisibility(View.VISIBLE);
            mLayoutBarNicknameSep.setVisibility(View.VISIBLE);
            mNickname.setText(mContact.NickName);
        } else {
            mNicknameContainer.setVisibility(View.GONE);
            mLayoutBarNicknameSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.GovtID)) {
            mGovernmentIdContainer.setVisibility(View.VISIBLE);
            mLayoutBarGovernmentIdSep.setVisibility(View.VISIBLE);
            mGovtId.setText(mContact.GovtID);
        } else {
            mGovernmentIdContainer.setVisibility(View.GONE);
            mLayoutBarGovernmentIdSep.setVisibility(View.GONE);
        }

        if (!StoopidHelpers.isNullOrEmpty(mContact.CustomerID)) {
            mCustomerIdContainer.setVisibility(View.VISIBLE);
            mLayoutBarCustomerIdSep.setVisibility(View.VISIBLE);
            mCustomerId.setText(mContact.CustomerID);
        } else {
            mCustomerIdContainer.setVisibility(View.GONE);
            mLayoutBarCustomerIdSep.setVisibility(View.GONE);
        }

    }

    /**
     * Appends birthday, anniversary and the named fields as "Label: value" lines, each ending in a
     * newline. A null contact leaves the builder untouched. Any exception stops appending quietly,
     * so the output may be partial.
     */
    public static void getAdditionalInfo(Contact ct, StringBuilder Additional) {
        if (ct == null)
            return;

        try {

            // Only birthday, anniversary, spouse, assistant, manager, location and department are
            // written. The IM names, nickname, account name and IDs that the screen shows are left
            // out of this text. Location also comes before department here, whereas the screen
            // shows it after.
            if (ct.Birthday != null && ct.Birthday.getTime() != 0) {
                Date bd = ct.getBirthday();
                Additional.append(MainApp.Instance.getString(R.string.birthday) + ": " + DateFormat.format("EEEE, dd MMM, yyyy", bd) + "\n");
            }

            if (ct.WeddingAnniversary != null && ct.WeddingAnniversary.getTime() != 0) {
                Date bd = ct.getAnniversary();
                Additional.append(MainApp.Instance.getString(R.string.anniversary) + ": " + DateFormat.format("EEEE, dd MMM, yyyy", bd) + "\n");
            }
            if (!StoopidHelpers.isNullOrEmpty(ct.SpouseName))
                Additional.append(MainApp.Instance.getString(R.string.spouse) + ": " + ct.SpouseName + "\n");

            if (!StoopidHelpers.isNullOrEmpty(ct.AssistantName))
                Additional.append(MainApp.Instance.getString(R.string.assistant) + ": " + ct.AssistantName + "\n");

            if (!StoopidHelpers.isNullOrEmpty(ct.ManagerName))
                Additional.append(MainApp.Instance.getString(R.string.manager) + ": " + ct.ManagerName + "\n");

            if (!StoopidHelpers.isNullOrEmpty(ct.OfficeLocation))
                Additional.append(MainApp.Instance.getString(R.string.location) + ": " + ct.OfficeLocation + "\n");

            // The labels come from MainApp.Instance resources, so this static method needs no
            // Activity or attached fragment. If the department label resolves to "Department" and
            // Department is "Finance", the appended line is "Department: Finance" followed by a
            // newline.
            if (!StoopidHelpers.isNullOrEmpty(ct.Department))
                Additional.append(MainApp.Instance.getString(R.string.department) + ": " + ct.Department + "\n");
        } catch (Exception e) {
            //Nothing to do
        }
    }


    /**
     * Categories come from the trimmed CatIDs. The strip is hidden when none resolve, including
     * when CatIDs is blank.
     */
    private void updateAppliedCategories() {
        if (mContact == null) {
            mAppliedCategoriesLayout.setVisibility(View.GONE);
        } else {
            // The list starts empty, so a contact with no CatIDs still clears the adapter and
            // hides the strip. Only the trimmed CatIDs string is passed to getCategoryListFromIDs.
            ArrayList<Object> mAppliedFilters = new ArrayList<Object>();
            if (mContact.CatIDs != null && mContact.CatIDs.trim().length() > 0) {
                mAppliedFilters = SYMUtils.getCategoryListFromIDs(mContact.CatIDs.trim());
            }
            mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
            mAppliedCategoriesLayout.setVisibility(mAppliedFilters.size() > 0 ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * If there is no photo, the view shows the first letter of the decrypted full name on grey. If
     * the name is empty or blank after decryption, it shows a blank-person icon instead. An undecodable
     * photo is ignored and the view keeps its previous image. Tapping the photo is wired only when
     * the account supports contact photos, and a tap first closes an open action sheet.
     */
    private void updateContactPhoto(Activity activity, final SYMCircularContactView photoView, Contact contact) {

        // A detached fragment has no activity. In that case nothing is drawn and no listener is
        // set.
        if(activity != null) {
            if (contact.Photo != null) {
                try {
                    Bitmap bm = BitmapFactory.decodeByteArray(contact.Photo, 0,
                            contact.Photo.length);
                    photoView.setImageBitmap(bm);
                } catch (Exception e) {
                    // Just in case the image turns out bogus.
                }
            } else {
                String displayName = contact.FullName;

                if (displayName != null) {
                    // The name is decrypted before use. Leading spaces are trimmed when the
                    // initial is taken, so a decrypted name of "  delta" shows "D", upper-cased in
                    // the default locale.
                    displayName = SecurityConfig.decrypt(displayName);
                }


                if (TextUtils.isEmpty(displayName) || displayName.trim().length() == 0) {
                    photoView.setImageResource(R.drawable.ic_action_blankperson, activity.getResources().getColor(R.color.sym_grey));

                } else {

                    String firstLetter;

                    if (TextUtils.isEmpty(displayName)) {
                        firstLetter = "";
                    }
                    else {
                        // Blank names are handled above, so the trimmed name has at least one
                        // character here.
                        firstLetter = displayName.trim().substring(0, 1).toUpperCase(
                                Locale.getDefault());

                    }
                    photoView.setTextAndBackgroundColor(firstLetter, activity.getResources().getColor(R.color.sym_grey));
                }
            }

            // The tap listener is installed only when the "Exchange Mail" service provider reports
            // photo support. The provider is looked up again on every refresh.
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(activity, "Exchange Mail");
            if (bsp.supportsContactPhotos() == true) {
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isActionSheetVisible()) {
                            dismissActionSheet();
                        } else {
                            setContactPhoto();
                        }
                    }
                });
            }
        }
    }

    /**
     * Plain ImageView variant. It resizes the decoded bitmap with ContactPhotoHelper, and with no
     * photo it shows a blank-person drawable without an initial or colour. Calls in this fragment
     * pass mContactPhotoView, declared as SYMCircularContactView, so they bind to the other
     * overload.
     */
    private void updateContactPhoto(Activity activity, final ImageView photoView, Contact contact) {

        if (contact.Photo != null) {
            try {
                Bitmap bm = BitmapFactory.decodeByteArray(contact.Photo, 0,
                        contact.Photo.length);
                bm = ContactPhotoHelper.resizePhoto(bm);
                photoView.setImageBitmap(bm);
            } catch (Exception e) {
                // Just in case the image turns out bogus.
            }
        } else {
            photoView.setImageResource(R.drawable.ic_action_blankperson);
        }

        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(activity, "Exchange Mail");
        if (bsp.supportsContactPhotos() == true) {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isActionSheetVisible()){
                        dismissActionSheet();
                    }else {
                        setContactPhoto();
                    }
                }
            });
        }
    }

    /**
     * Menu tags 7, 8 and 9 must match the switch below: 7 deletes, 8 takes a photo, 9 picks one.
     * Delete is offered only when a photo exists.
     */
    private void setContactPhoto() {
        if (mContact != null) {

            // Options are built in display order: delete (only with a photo), take, then choose.
            // Their byte tags are the values the switch below matches.
            ArrayList<SYMSubMenu> menuItems = new ArrayList<SYMSubMenu>();
            String title;
            if (mContact.Photo != null) {
                title = getString(R.string.edit_photo);
                menuItems.add(new SYMSubMenu((byte) 7, getResources().getString(R.string.delete_photo)));
            } else {
                title = getString(R.string.add_photo);
            }

            menuItems.add(new SYMSubMenu((byte) 8, getResources().getString(R.string.take_photo)));
            menuItems.add(new SYMSubMenu((byte) 9, getResources().getString(R.string.choose_photo)));

            SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
                @Override
                public void onItemSelected(SYMSubMenu subMenu) {
                    // The helper is given the host activity here, before any branch, so later
                    // photo callbacks can reach it.
                    ContactPhotoHelper.associatedActivity = (SYMBaseHostActivity) mActivity;
                    switch (subMenu.getTAG()) {
                        case 7:
                            deletePhoto();
                            break;
                        case 8:
                            ContactPhotoHelper.takeAndProcessPhotoFromUri(SYMContactDetailFragment.this, mContact);
                            break;
                        case 9:
                            ContactPhotoHelper.pickPhoto(SYMContactDetailFragment.this);
                            break;
                        default:
                            break;

                    }

                }
            };

            SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
            dialog.setData(title, menuItems, (byte) -1, onItemSelectedListener);
            // The dialog is shown on the framework FragmentManager, whereas doEdit uses the
            // support manager for the edit fragment.
            dialog.show(getActivity().getFragmentManager(), "photo_dialog");
        }
    }

    /**
     * Asks for confirmation before removing the photo. Without a contact, or without a photo,
     * nothing happens.
     */
    private void deletePhoto() {
        if (mContact != null && mContact.Photo != null) {

            SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {

                    // The cache entry is dropped before saving a null photo. A reload would
                    // otherwise show the old bitmap from the cache.
                    ImageCache.INSTANCE.removeBitmapFromCache(Integer.toString(mContact._id));
                    // The photo is saved as null, and the view is then redrawn from mContact.
                    ContactPhotoHelper.savePhoto(getActivity(), mContact, null);
                    updateContactPhoto(getActivity(), mContactPhotoView, mContact);

                    // getActivity() is null once the fragment is detached, for example while the
                    // dialog outlives it. The activity saved in onAttach is then used, and it also
                    // reloads the details pane.
                    if((SYMContactsViewActivity) getActivity() != null) {
                        ((SYMContactsViewActivity) getActivity()).refreshListView();
                    } else if(mActivity != null){
                        ((SYMContactsViewActivity) mActivity).refreshListView();
                        ((SYMContactsViewActivity) mActivity).loadContactInDetailsPane();
                    }
                }

                @Override
                public void onCancelled(Object dialog) {

                }
            };

            SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();

            // The same detached-fragment fallback is used to show the dialog, taking strings and
            // the fragment manager from the saved activity.
            if(getActivity() != null) {
                dialog.setData(getString(R.string.conf_delete), getString(R.string.are_you_sure_you_want_to_delete_contact_photo), null, getString(R.string.Delete), true, actionListener);
                dialog.show(getActivity().getFragmentManager(), "delete confirmation");
            } else{
                dialog.setData(mActivity.getString(R.string.conf_delete), mActivity.getString(R.string.are_you_sure_you_want_to_delete_contact_photo), null, mActivity.getString(R.string.Delete), true, actionListener);
                dialog.show(mActivity.getFragmentManager(), "delete confirmation");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Handles the three photo steps. 1012 is a pick from the gallery, 1013 a camera capture,
        // and 1014 the crop result. A pick or capture hands off to cropping, and only the crop
        // result is saved and cached. Every failure is swallowed, so a bad result leaves the photo
        // unchanged.
        try {
            Cursor curs = null;
            Bitmap bmp = null;

            // 1012: photo picked, 1013: photo taken, 1014: photo cropped
            if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
                // The picked URI is resolved to a file path through the MediaStore DATA column,
                // and the image is decoded from that path. A cursor with no row starts no crop and
                // leaves the photo unchanged.
                curs = getActivity().getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (curs != null) {
                    try {
                        if (curs.moveToFirst()) {
                            String filePath = curs.getString(0);
                            // The cursor is closed and nulled as soon as the path is read. The
                            // finally block and the later check then skip a second close.
                            curs.close();
                            curs = null;

                            // The full file is decoded here, and startCropPhoto receives this
                            // bitmap rather than the URI.
                            bmp = BitmapFactory.decodeFile(filePath);
                            ContactPhotoHelper.startCropPhoto(SYMContactDetailFragment.this, bmp);
                        }
                    } catch (Exception e) {
                        // NoOp
                    } finally {
                        if (curs != null) {
                            curs.close();
                            curs = null;
                        }
                    }
                }

                if (curs != null) {
                    curs.close();
                    curs = null;
                }
            } else if (requestCode == 1013 && resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // Some cameras return a thumbnail bitmap in the "data" extra. Others write to
                    // the URI prepared before launch and return no extras, so that URI is the
                    // fallback. It is cleared after use so a later capture cannot reuse it.
                    bmp = (Bitmap) data.getExtras().get("data");
                    ContactPhotoHelper.startCropPhoto(SYMContactDetailFragment.this, bmp);
                } else if (ContactPhotoHelper.mCurrentUriPic != null) {
                    Uri picUri = ContactPhotoHelper.mCurrentUriPic;
                    ContactPhotoHelper.startCropPhoto(SYMContactDetailFragment.this, picUri);
                    ContactPhotoHelper.mCurrentUriPic = null;
                }
            } else if (requestCode == 1014 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The crop output is fetched from MainApp rather than from the intent; the
                    // intent is only checked for null. resizeAndUsePhoto returns the bitmap that
                    // is then cached.
                    bmp = MainApp.getCroppedImage();
                    int index = mContact._id;
                    Bitmap newBitmap = ContactPhotoHelper.resizeAndUsePhoto(getActivity(), mContact, bmp);

                    // Under the contact's _id as a string key, the cache gets the new bitmap. A
                    // contact that has not been saved (-1) is never cached.
                    if (index != -1) {
                        ImageCache.INSTANCE.addBitmapToCache(Integer.toString(index), newBitmap);
                    }
                }
            }

        } catch (Exception e) {
            // NoOp
        }

    }

    /**
     * Calls require telephony. Without it the icon is hidden and gets no listener. When the
     * account asks for it, the number is normalized before dialing. A number made null by
     * normalization is not dialed.
     */
    private void setupPhoneCallListener(ImageButton btn) {
        if (!StoopidHelpers.hasPhone())
            btn.setVisibility(View.GONE);
        else {
            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {

                    String PhoneNo = (String) v.getTag();
                    // The normalization setting is read from the host's account parameters at
                    // click time, so a changed setting takes effect without a refresh. The host
                    // must be a BaseActivity.
                    if (((BaseActivity) getActivity()).mAccountParams.getNormalizePhoneNumbers())
                        PhoneNo = StoopidHelpers.normalizePhoneNumber(PhoneNo);

                    if (PhoneNo != null) {

                        // The number is lowercased and passed to Uri.fromParts, which encodes it
                        // as the scheme-specific part. ACTION_CALL dials straight away instead of
                        // opening the dialer, so the app needs the call-phone permission.
                        Uri telUri = Uri.fromParts("tel", PhoneNo.toLowerCase(), null);
                        Intent i = new Intent(Intent.ACTION_CALL, telUri);
                        startActivity(i);
                    }
                }
            };
            btn.setOnClickListener(ocl);
        }
    }

    /**
     * This variant checks for a SIM instead of phone hardware.
     */
    private void setupPhoneCallListener(ImageView btn) {
        if (!StoopidHelpers.hasSIM())
            btn.setVisibility(View.GONE);
        else {
            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {

                    // This is the variant refreshContact uses. The tag it reads is the raw number
                    // set on the icon during the latest refresh.
                    String PhoneNo = (String) v.getTag();
                    if (((BaseActivity) getActivity()).mAccountParams.getNormalizePhoneNumbers())
                        PhoneNo = StoopidHelpers.normalizePhoneNumber(PhoneNo);

                    if (PhoneNo != null) {

                        Uri telUri = Uri.fromParts("tel", PhoneNo.toLowerCase(), null);
                        Intent i = new Intent(Intent.ACTION_CALL, telUri);
                        startActivity(i);
                    }
                }
            };
            btn.setOnClickListener(ocl);
        }
    }

    /**
     * In the Lite licence, no listener is attached, so email icons stay visible but do nothing.
     */
    private void setupEMailListener(ImageButton btn) {
        if (LicenseHelpers.IsLite())
            return;

        View.OnClickListener ocl = new View.OnClickListener() {
            public void onClick(View v) {
                String Email = (String) v.getTag();
                if (Email != null) {
                    // Compose starts through the app's own SEND_MAIL action, with the raw address
                    // as its only extra.
                    Intent i = new Intent("windroid.SEND_MAIL");
                    i.putExtra("windroid.extra.TO_ADDRESS", Email);
                    startActivity(i);

                }
            }
        };
        btn.setOnClickListener(ocl);
    }

    /**
     * Overload used for the email icons, because they are declared as ImageView.
     */
    private void setupEMailListener(ImageView btn) {
        if (LicenseHelpers.IsLite())
            return;

        View.OnClickListener ocl = new View.OnClickListener() {
            public void onClick(View v) {
                String Email = (String) v.getTag();
                if (Email != null) {
                    Intent i = new Intent("windroid.SEND_MAIL");
                    i.putExtra("windroid.extra.TO_ADDRESS", Email);
                    startActivity(i);

                }
            }
        };
        btn.setOnClickListener(ocl);
    }

    /**
     * The Lite check comes first, so in Lite the icon keeps its visibility even on devices without
     * a phone.
     */
    private void setupSMSCallListener(ImageButton btn) {
        if (LicenseHelpers.IsLite())
            return;

        if (!StoopidHelpers.hasPhone())
            btn.setVisibility(View.GONE);
        else {
            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {
                    String phone = (String) v.getTag();

                    // Sending is handed to StoopidHelpers.smsNumber with the raw number taken from
                    // the tag.
                    StoopidHelpers.smsNumber(phone, getActivity());
                }
            };
            btn.setOnClickListener(ocl);
        }

    }

    /**
     * Overload used by refreshContact. Here a missing SIM, rather than missing phone hardware,
     * hides the SMS icon.
     */
    private void setupSMSCallListener(ImageView btn) {
        if (LicenseHelpers.IsLite())
            return;

        if (!StoopidHelpers.hasSIM())
            btn.setVisibility(View.GONE);
        else {
            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {
                    String phone = (String) v.getTag();

                    StoopidHelpers.smsNumber(phone, getActivity());
                }
            };
            btn.setOnClickListener(ocl);
        }

    }

    /**
     * Opens a dialog that needs no extra object, passing null to the two-argument form.
     */
    private void showDialog(int dlgid) {
        showDialog(dlgid, null);
    }

    /**
     * DLG_GET_SMS clears mSMSPhone, and the text is sent only if mSMSPhone is set by the time the
     * dialog closes. DLG_DUPLICATE_CONTACT shows its own dialog. Here Add saves a new copy,
     * Replace overwrites the duplicate passed in, and Cancel does nothing.
     */
    private void showDialog(int dlgid, final Object object) {
        DialogFragment dialog = null;

        switch (dlgid) {
            case DLG_GET_SMS:
                mSMSPhone = null;

                SYMDlgGetStringDialogFragment.SYMDlgGetStringDialogListener callBack = new SYMDlgGetStringDialogFragment.SYMDlgGetStringDialogListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // The dismissed dialog is cast to DlgGetString to read the typed text.
                        // mSMSPhone must be set before dismissal for any message to be sent.
                        if (mSMSPhone != null)
                            sendSMS(mSMSPhone, ((DlgGetString) dialog).mEnteredText);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                };
                dialog = new SYMDlgGetStringDialogFragment();
                ((SYMDlgGetStringDialogFragment) dialog).setData(getString(R.string.send_sms), getString(R.string.enter_your_message), false, callBack);

                break;
            case DLG_DUPLICATE_CONTACT:
                Contact dup = null;
                // A non-Contact object leaves dup as null. The message then names no contact, and
                // the Replace action passes null, which saves a new contact just as Add does.
                if (object instanceof Contact)
                    dup = (Contact) object;
                final Contact dupContact = dup;

                SYMAlertConfirmationDialog.SYMOnAlertActionListener actionListener = new SYMAlertConfirmationDialog.SYMOnAlertActionListener() {

                    @Override
                    public void onPositiveAction(Object dialog) {
                        saveGALAsContact(null);
                    }

                    @Override
                    public void onNutralAction(Object dialog) {
                        saveGALAsContact(dupContact);
                    }

                    @Override
                    public void onNegativeAction(Object dialog) {
                    }

                };

                SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
                confirmationDialog.setData(getString(R.string.contact_exists), String.format(getString(R.string.a_contact_0_already_exists_with_the_same_email_address_would_you_like_to_add_a_new_contact_or_replace_the_existing_one_), (dupContact != null ? dupContact.FullName : "")), getString(R.string.cancel), getString(R.string.add), getString(R.string.replace), true, actionListener);
                confirmationDialog.show(getActivity().getFragmentManager(), "discard confirmaiton dilaog");

                break;
        }

        // Only the SMS branch leaves dialog set; the duplicate branch has already shown its own
        // dialog.
        if (dialog != null)
            dialog.show(getActivity().getFragmentManager(), "contact detail dialog");

    }

    /**
     * Both PendingIntents use request code 0 and fixed actions, so every send shares them. Each
     * call registers two new receivers on the activity, and nothing here unregisters them.
     */
    private void sendSMS(String phone, String msg) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // With flags of 0, an existing matching PendingIntent is returned as it is rather than
        // updated.
        PendingIntent sentPI = PendingIntent.getBroadcast(getActivity().getApplication(), 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity().getApplication(), 0, new Intent(DELIVERED), 0);

        // ---when the SMS has been sent---
        getActivity().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Result codes other than the listed ones show no toast. The toast context is
                // taken from getActivity() when the broadcast arrives, not when the message is
                // sent.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getActivity().getBaseContext(), "SMS sent", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getActivity().getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getActivity().getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getActivity().getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getActivity().getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

        // ---when the SMS has been delivered---
        getActivity().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getActivity().getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getActivity().getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        SmsManager mgr = SmsManager.getDefault();
        // A null service-centre address makes SmsManager use the default one. The message is sent
        // as a single part.
        mgr.sendTextMessage(phone, null, msg, sentPI, deliveredPI);
    }

    /**
     * ImageButton variant. The address icons in refreshContact are ImageView, so they use the
     * overload further down.
     */
    private void setupMappingListener(ImageButton btn) {
        if (StoopidHelpers.isKindle())
            btn.setVisibility(View.GONE);
        else {
            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {

                    String Address = (String) v.getTag();

                    if (Address != null) {

                        Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
                        startActivity(i);
                    }
                }

                private Uri getGeoURI(String address) {

                    // Builds a geo query with whitespace turned into '+'. Other characters are not
                    // escaped. For example "1 Main St" becomes "geo:0,0?q=1+Main+St".
                    String s = "geo:0,0?q=";
                    for (int i = 0; i < address.length(); i++) {
                        char ch = address.charAt(i);
                        if (Character.isWhitespace(ch))
                            s = s + "+";
                        else
                            s = s + ch;
                    }

                    return Uri.parse(s);
                }
            };
            btn.setOnClickListener(ocl);
        }
    }

    /**
     * Overload used by the address rows. On a Kindle the icon is hidden and no listener is set.
     */
    private void setupMappingListener(ImageView btn) {
        if (StoopidHelpers.isKindle())
            btn.setVisibility(View.GONE);
        else {
            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {

                    String Address = (String) v.getTag();

                    if (Address != null) {

                        Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
                        startActivity(i);
                    }
                }

                private Uri getGeoURI(String address) {

                    // The rules match the ImageButton variant. Tabs and newlines count as
                    // whitespace, so a two-line value "A\nB" becomes "geo:0,0?q=A+B", and two
                    // spaces in a row give "++".
                    String s = "geo:0,0?q=";
                    for (int i = 0; i < address.length(); i++) {
                        char ch = address.charAt(i);
                        if (Character.isWhitespace(ch))
                            s = s + "+";
                        else
                            s = s + ch;
                    }

                    return Uri.parse(s);
                }
            };
            btn.setOnClickListener(ocl);
        }
    }

    /**
     * ImageButton variant of the website handler. The fields in this fragment resolve to the View
     * overload instead.
     */
    private void setupSiteListener(ImageButton btn) {
        View.OnClickListener ocl = new View.OnClickListener() {

            public void onClick(View v) {

                String Address = (String) v.getTag();

                if (Address != null) {
                    if (!Address.toLowerCase().startsWith("http://") && !Address.toLowerCase().startsWith("https://"))
                        Address = "http://" + Address;

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Address));
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }

            }
        };
        btn.setOnClickListener(ocl);
    }

    /**
     * Overload used for both the website icon and the website text. Each reads the tag set in
     * refreshContact.
     */
    private void setupSiteListener(View btn) {
        View.OnClickListener ocl = new View.OnClickListener() {

            public void onClick(View v) {

                String Address = (String) v.getTag();

                if (Address != null) {
                    if (!Address.toLowerCase().startsWith("http://") && !Address.toLowerCase().startsWith("https://"))
                        Address = "http://" + Address;

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Address));
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }

            }
        };
        btn.setOnClickListener(ocl);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * In Lite no menu is built. GAL contacts can only be saved, and local ones cannot be saved.
     * Categorize is also disabled when the account has no category support. Create-appointment
     * needs an email address.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (LicenseHelpers.IsLite())
            return;

        super.onCreateOptionsMenu(menu, inflater);
        // menu.clear removes whatever the host or the base class added before showcontact is
        // inflated, so only this menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.showcontact, menu);

        if (bIsFromGal) {

            menu.findItem(R.id.mnuEditContact).setEnabled(false);
            menu.findItem(R.id.mnuDeleteContact).setEnabled(false);
            menu.findItem(R.id.mnuCategorizeContact).setEnabled(false);
        } else
            menu.findItem(R.id.mnuSaveContact).setEnabled(false);

        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
        if (bsp.supportsCategories() == false)
            menu.findItem(R.id.mnuCategorizeContact).setEnabled(false);
        // mContact is read directly here, so this menu must not be built before a contact is
        // loaded.
        menu.findItem(R.id.mnuCreateAppt).setEnabled(mContact.hasEmailAddress());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If the base class handles the item, it is not processed again here. Every other item is
        // reported as consumed, even an unknown one.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.mnuSaveContact) {

            checkSaveGALAsContact();
        } else if (item.getItemId() == R.id.mnuCategorizeContact) {

            doCategorize();
        } else if (item.getItemId() == R.id.mnuEditContact) {

            doEdit();
        } else if (item.getItemId() == R.id.mnuDeleteContact) {

            delContactAfterConfirm();
        } else if (item.getItemId() == R.id.mnuShareContact) {

            shareContact();
        } else if (item.getItemId() == R.id.mnuCreateAppt) {

            doMakeAppt();
        }

        return true;
    }


    /**
     * Starts an event editor that lists this contact as the attendee, using the current activity
     * as context.
     */
    void doMakeAppt() {
        makeAppt(getActivity(), mContact);
    }

    /**
     * Edit is ignored while the action sheet is open. On tablets both panes are hidden during the
     * fragment swap and shown again afterwards. commitAllowingStateLoss lets this run after state
     * is saved, at the risk of losing the transaction.
     */
    void doEdit() {

        if(!isActionSheetVisible()) {
            if (mContact != null) {

                ((SYMContactsViewActivity) getActivity()).showContactDetailView();

                if (( (SYMContactsViewActivity) getActivity()).isTablet) {
                    getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
                }

                SYMContactAddEditFragment editFragment = new SYMContactAddEditFragment();
                Bundle argument = new Bundle();
                // The edit fragment gets the contact's ContactID under OBJECT_ID, the same key
                // that updateView checks first.
                argument.putString("windroid.extra.OBJECT_ID", mContact.ContactID);
                editFragment.setArguments(argument);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainPane, editFragment, "SYMCONTACTADDEDIT");
                ((SYMContactsViewActivity) getActivity()).addToBackStack(editFragment);
                // The transaction goes on the support back stack as well as the host's own stack.
                // onBackPressed checks the support stack count to choose its path.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

                ((SYMContactsViewActivity) getActivity()).setCurrentVisisbleView("Compose");

                if (( (SYMContactsViewActivity) getActivity()).isTablet) {
                    getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Menu path for categorizing, handed to Categorizer with the current CatIDs. The action sheet
     * uses categoryDialog instead.
     */
    void doCategorize() {
        Categorizer catz = new Categorizer();
        catz.setCategories(mContact, mContact.CatIDs, null, (BaseActivity) getActivity());
    }

    /**
     * Shows the categories dialog. On confirm, the selected string replaces CatIDs and is saved
     * through Categorizer.updateContact, and the strip and the list are refreshed without
     * reloading the contact.
     */
    private void categoryDialog(){
        SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {

                // The dialog reports its result as the confirmed object, and any value that is not
                // a String is ignored.
                if (dialog instanceof String) {
                    String selectedCategories = (String) dialog;

                    if (mContact != null) {
                        mContact.CatIDs = selectedCategories;
                        Categorizer.updateContact(getActivity(), mContact);
                    }

                    updateAppliedCategories();
                    ((SYMContactsViewActivity) getActivity()).refreshListView();
                }
            }

            @Override
            public void onCancelled(Object dialog) {

            }
        };
        // The current CatIDs preselect the dialog, so mContact must be loaded.
        String appliedCategories = mContact.CatIDs;
        SYMCategoriesDialog dialog = new SYMCategoriesDialog();
        dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
        dialog.show(getActivity().getFragmentManager(), "CategoryDialog");

    }

    /**
     * Attendee is given as "Name<email>", or just the email when the name is empty.
     */
    public static void makeAppt(Activity ctx, Contact ct) {
        Intent data = new Intent();
        String sAttName;

        // Without a FullName, the attendee is just the address returned by getEmailAddress.
        if (StoopidHelpers.isNullOrEmpty(ct.FullName))
            sAttName = ct.getEmailAddress();
        else
            sAttName = ct.FullName + "<" + ct.getEmailAddress() + ">";

        data.putExtra("windroid.extra.ATTENDEES", sAttName);
        data.setAction("windroid.EDIT_EVENT");
        ctx.startActivity(data);

    }

    /**
     * The attachment name falls back through FileAs, FullName, FirstName and LastName. If all are
     * null, the subject becomes "FW: null".
     */
    void shareContact() {
        // The vCard is serialized from mContact, and an empty result sends nothing.
        String vcf = vCardData.getSerializedCard(mContact);

        if (!StoopidHelpers.isNullOrEmpty(vcf)) {

            Intent data = new Intent();
            data.setAction("windroid.SEND_MAIL");

            String s = null;
            // The chosen name s serves as both the attachment name and the subject suffix, so the
            // subject is "FW: " followed by that name.
            if (mContact.FileAs != null)
                s = mContact.FileAs;
            else if (mContact.FullName != null)
                s = mContact.FullName;
            else if (mContact.FirstName != null) {
                s = mContact.FirstName;
            } else if (mContact.LastName != null) {
                s = mContact.LastName;
            }
            data.putExtra("windroid.extra.VCFATTACHMENT_NAME", s);
            data.putExtra("windroid.extra.VCFATTACHMENT", vcf);
            data.putExtra("windroid.extra.SUBJECT", "FW: " + s);

            startActivity(data);
        }
    }

    /**
     * Adds the contact to the phone's contacts. If ContactsBridge finds an existing match, the
     * user must confirm first. A null contact does nothing.
     */
    private void checkAddContactToPhone() {
        if(mContact != null) {

            if (ContactsBridge.ContactExists(getActivity(), mContact)) {

                SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        addContactToPhone(mContact);
                    }

                    @Override
                    public void onCancelled(Object dialog) {

                    }
                };

                String sMsg = getString(R.string.a_person_with_the_same_name_exists_in_the_contacts_list_do_you_still_want_to_add_the_contact_);
                SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();
                dialog.setData(getString(R.string.confirm_add_contact), sMsg, null, getString(R.string.add_contact), true, actionListener);
                dialog.show(getActivity().getFragmentManager(), "delete confirmation");


            } else
                addContactToPhone(mContact);
        }
    }

    private void addContactToPhone(Contact cnt)
    {
        // Insertion goes through ContactsBridge, using the current activity as context.
        ContactsBridge.insertContactToPhone(getActivity(), cnt, null, true);
    }

    /**
     * Looks for an existing local contact in order: emails 1 to 3, then work, home, mobile, work 2
     * and home 2 phones. The first match drives the duplicate dialog. Only Email1 or WPhone being
     * non-empty enables the check at all. Otherwise the contact is saved straight away.
     */
    private void checkSaveGALAsContact()
    {

        if (((mContact.Email1 != null && mContact.Email1.length() > 0) || (mContact.WPhone != null && mContact.WPhone.length() > 0))) {

            Contact dup = null;

            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
            // Each lookup runs only while no duplicate has been found, so once one matches the
            // later emails and phones are skipped. Email2, Email3 and the other phones are checked
            // only after Email1 or WPhone has passed the gate above.
            dup = Contact.getContactForEmail(db, mContact.Email1);

            if (dup == null)
                dup = Contact.getContactForEmail(db, mContact.Email2);

            if (dup == null)
                dup = Contact.getContactForEmail(db, mContact.Email3);

            if (dup == null)
                dup = Contact.getContactForPhone(db, mContact.WPhone);

            if (dup == null)
                dup = Contact.getContactForPhone(db, mContact.HPhone);

            if (dup == null)
                dup = Contact.getContactForPhone(db, mContact.MPhone);

            if (dup == null)
                dup = Contact.getContactForPhone(db, mContact.WPhone2);

            if (dup == null)
                dup = Contact.getContactForPhone(db, mContact.HPhone2);

            // A found duplicate opens the Add, Replace or Cancel dialog; when none is found the
            // contact is saved as new.
            if (dup != null) {
                showDialog(DLG_DUPLICATE_CONTACT, dup);
            }
            else
                saveGALAsContact(null);
        } else {
            saveGALAsContact(null);
        }
    }

    /**
     * Saves a directory (GAL) contact into the local store as a new outgoing create. With
     * toReplace set, it becomes an update of that existing row. The _id, FolderID and
     * OriginalContactID are taken from the replaced contact, so the save targets its row and
     * server item.
     */
    private void saveGALAsContact(Contact toReplace)
    {
        // An _id of -1 marks the contact as a new row. delContact uses the same marker for its
        // queued row, and onActivityResult checks for it before caching a photo.
        mContact._id = -1;

        AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
        // The ContactID is a temporary local key made from the current millis. Two saves in the
        // same millisecond would get the same ID.
        mContact.ContactID = "GAL_" + Calendar.getInstance().getTimeInMillis();
        // Status 2 and Direction 2 are the same pair that delContact sets on its queued row.
        // Operation 1 here, 2 for replace and 3 in delContact choose what the row asks for.
        mContact.Status = 2;
        mContact.Direction = 2;
        mContact.Operation = 1;
        String error = "";

        if (toReplace != null) {
            if (ap != null && ap.isConstantContactSync()) {
                ContactsBridge.deleteContactFromPhone(getActivity(), toReplace);
            }
            // Operation 2 replaces the create (1) set above. The replaced contact's phone-book
            // entry is removed first, only when constant contact sync is on.
            mContact.Operation = 2;
            mContact._id = toReplace._id;
            mContact.FolderID = toReplace.FolderID;
            mContact.OriginalContactID = toReplace.ContactID;
        }

        // This runs after the replace fields are copied, so it must not be moved above them.
        // Otherwise those fields would be taken from a blank Contact instead.
        mContact.copyInternalFields(new Contact());
        mContact.save(db, error);

        // With constant contact sync on, the saved contact's photo is also written to the phone
        // book.
        if (ap != null && ap.isConstantContactSync()) {

            ContactsBridge.insertContactPhotoToPhone(getActivity(), mContact);
        }

        showConfirmationMessage(getResources().getString(R.string.gal_contact_saved));
        // A refresh run is started after saving, and the host's list is then reloaded.
        StartupReceiver.startRefreshing(getActivity(), null, true, false, false);

        ((SYMContactsViewActivity) getActivity()).refreshListView();
    }

    /**
     * Confirmation step before delContact. Without a loaded contact, nothing happens.
     */
    void delContactAfterConfirm()
    {

        if (mContact != null) {

            SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {

                    delContact();
                }

                @Override
                public void onCancelled(Object dialog) {
                }
            };

            String sMsg = getString(R.string.are_you_sure_you_want_to_delete_this_contact_);
            SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();
            dialog.setData(getString(R.string.conf_delete), sMsg, null, getString(R.string.Delete), true, actionListener);
            dialog.show(getActivity().getFragmentManager(), "delete confirmation");

        }
    }

    /**
     * Deletion is two steps. First a new row with Operation 3 queues the server delete, keyed by
     * OriginalContactID and OriginalContactChangeKey. Then the local row is removed by _id.
     * Reversing the order would lose the IDs needed to build the queued row.
     */
    protected void delContact()

    {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        Contact cnt;
        try {
            // queue a delete operation for the server, then remove the local row
            cnt = new Contact();
            // The queued row is a fresh Contact that carries only the fields the delete needs, not
            // a copy of mContact's data.
            cnt.Operation = 3;
            cnt._id = -1;

            // The server-side identity comes from the contact's ContactID and ContactChangeKey,
            // copied into the Original fields.
            cnt.OriginalContactID = mContact.ContactID;

            cnt.FolderID = mContact.FolderID;
            cnt.PhoneBookID = mContact.PhoneBookID;
            cnt.OriginalContactChangeKey = mContact.ContactChangeKey;
            // Gives the queued delete row a unique ContactID from the current millis, e.g.
            // 1700000000000 becomes "1700000000000".
            cnt.ContactID = "" + Calendar.getInstance().getTime().getTime();

            cnt.Direction = 2;
            cnt.Status = 2;
            String error = "";
            cnt.save(db, error);

            // Any exception in these steps is only logged. The refresh and view teardown below
            // still run, so the list is updated even if the delete failed partway.
            mContact.deleteWhere(db, "_id=" + mContact._id, error);

            // With constant contact sync on, the phone-book copy is also removed, matched by name
            // through deleteContactPhone.
            AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
            if (ap != null && ap.isConstantContactSync())
            {
                deleteContactPhone(getActivity(), mContact.getPhoneBookName());
            }
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        }
        // These steps run even when the delete threw. A refresh is started, the view closes on
        // single-pane layouts, the selection is reset to "-1" and the list is reloaded.
        StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
        finishCurrentView();
        ((SYMContactsViewActivity) getActivity()).setSelectedContactId("-1");
        ((SYMContactsViewActivity) getActivity()).refreshListView();
    }

    /**
     * Redraws from the mContact already held, without reading the database again as updateView
     * does.
     */
    @Override
    protected void refreshView() {
        super.refreshView();
        refreshContact();
    }

    /**
     * Scans every phone contact and deletes the first one whose display name matches name,
     * ignoring case. It returns true on the first deletion and false if none match or any row
     * throws. Only one entry is removed even if several share the name.
     */
    public static boolean deleteContactPhone(Context ctx, String name) {
        ContentResolver cr = ctx.getContentResolver();
        // Queries all columns of every aggregated contact with no selection, so the name match is
        // done row by row in Java.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.moveToFirst()) {
            do {
                try {
                    String lookupKey = cur.getString(cur.getColumnIndex(Contacts.LOOKUP_KEY));

                    // The row is addressed by its lookup key, so the delete goes through
                    // CONTENT_LOOKUP_URI for that contact.
                    Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
                    // equalsIgnoreCase compares the whole name, so "Delta Team" matches "delta
                    // team" but not "Delta".
                    if (cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME)).equalsIgnoreCase(name)) {


                        cr.delete(uri, null, null);

                        return true;
                    }
                } catch (Exception e) {
                    System.out.println(e.getStackTrace());
                    return false;
                }
            } while (cur.moveToNext());

        }

        return false;
    }

    /**
     * Search mode 2 asks the app's search for events. The term is Email1 only, and the title is
     * the events_with string, a space, then FullName.
     */
    public static void findEvents(Context ctx, Contact cnt) {
        Intent data = new Intent();
        data.setAction("windroid.ANY_SEARCH");
        data.putExtra("windroid.extra.SEARCH_MODE", 2);
        data.putExtra("windroid.extra.SEARCH_TERM", cnt.Email1);
        data.putExtra("windroid.extra.SEARCH_TITLE", MainApp.getResString(R.string.events_with) + " " + cnt.FullName);
        ctx.startActivity(data);
    }

    /**
     * Works like findEvents but with search mode 1 and the emails_with title. Only Email1 is
     * searched, never Email2 or Email3.
     */
    public static void findEmails(Context ctx, Contact cnt) {
        Intent data = new Intent();
        data.setAction("windroid.ANY_SEARCH");
        data.putExtra("windroid.extra.SEARCH_MODE", 1);
        data.putExtra("windroid.extra.SEARCH_TERM", cnt.Email1);
        data.putExtra("windroid.extra.SEARCH_TITLE", MainApp.getResString(R.string.emails_with) + " " + cnt.FullName);
        ctx.startActivity(data);
    }

    /**
     * Up is handled exactly like back, including its return value.
     */
    @Override
    public boolean onHomeButtonClicked() {
       return this.onBackPressed();
    }

    /**
     * A back press first closes the action sheet. With an empty support back stack, it defers to
     * the activity's own back handling. Otherwise it returns to the list and clears the selection.
     * It returns false only when detached.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() == null) {
            return false;
        }

        if (isActionSheetVisible()) {
            dismissActionSheet();
        } else {
            ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
            // On tablets a refresh broadcast goes out before the detail is left.
            if (((SYMBaseHostActivity) getActivity()).isTablet)
                getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                ((SYMContactsViewActivity) getActivity()).popTopFragment();
                ((SYMContactsViewActivity) getActivity()).onBackPressed();

            } else {

                ((SYMContactsViewActivity) getActivity()).popTop();
                ((SYMContactsViewActivity) getActivity()).showContactListView();
                ((SYMContactsViewActivity) getActivity()).setSelectedContactId("-1");
                ((SYMContactsViewActivity) getActivity()).setSelectedGALContact(null);
                ((SYMContactsViewActivity) getActivity()).setCurrentVisisbleView("List");

            }
        }

        return true;
    }



    /**
     * Toolbar clicks arrive with the tapped button as v. Its Integer tag is the drawable id, and
     * views without an Integer tag are ignored.
     */
    @Override
    protected void onHeaderButtonsClick(View v) {

        if (v != null) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int tagId = ((Integer) tag).intValue();
                switch (tagId) {
                    case R.drawable.appb_delete:
                        delContactAfterConfirm();
                        break;
                    case R.drawable.appb_edit:
                        // An action sheet open in the list pane takes priority: the tap only
                        // closes it, and a second tap edits.
                        if (((SYMContactsViewActivity) getActivity()).isActionSheetVisibleInListPane() == true) {
                            ((SYMContactsViewActivity) getActivity()).dismissActionSheetInListView();
                        } else {
                            doEdit();
                        }
                        break;
                    case R.drawable.icon_action:
                        // This is a three-way toggle. It closes this fragment's sheet if open, or
                        // else closes the list pane's sheet if that is open, or else opens this
                        // one. This sheet is therefore never opened while the list pane's sheet is
                        // showing.
                        if (isActionSheetVisible()) {
                            hideActionSheet();
                        } else if (((SYMContactsViewActivity) getActivity()).isActionSheetVisibleInListPane() == true) {
                            ((SYMContactsViewActivity) getActivity()).dismissActionSheetInListView();
                        } else {
                            showActionSheet();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Item order sets the sheet order. actionb_download is added for both cases, so the click
     * handler uses bIsFromGal to choose between the GAL save and add-to-phone.
     */
    private void populateActionSheetItems() {
        ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();
        if (!bIsFromGal) {
            items.add(new SYMActionSheetItem(R.drawable.actionb_delete, getString(R.string.menu_delete_contact)));
            items.add(new SYMActionSheetItem(R.drawable.actionb_category, getString(R.string.category)));
            items.add(new SYMActionSheetItem(R.drawable.actionb_download, getString(R.string.cmenu_contact_add2phone)));
        }
        items.add(new SYMActionSheetItem(R.drawable.ab_share, getString(R.string.share)));
        // The invite item appears only when the contact has an email address, matching the menu's
        // create-appointment rule.
        if (mContact.hasEmailAddress())
            items.add(new SYMActionSheetItem(R.drawable.actionb_makeevent, getString(R.string.menu_invite_contact)));
        if(bIsFromGal)
            items.add(new SYMActionSheetItem(R.drawable.actionb_download, getString(R.string.save)));
        items.add(new SYMActionSheetItem(R.drawable.actionb_move, getString(R.string.Move)));
        // The sheet is marked as attached before the base class is given the items.
        isActionSheetAttached = true;
        populateActionSheetData(items);
    }

    /**
     * Public alias for hideActionSheet, used by the photo tap handlers and by back handling.
     */
    public void dismissActionSheet() {
        hideActionSheet();
    }


    /**
     * Item tags are the drawable ids set in populateActionSheetItems, so both places must list the
     * same ids.
     */
    @Override
    public void onActionItemClick(SYMActionSheetItem item) {
        switch (item.getTag()) {
            case R.drawable.ab_share:
                shareContact();
                break;
            case R.drawable.actionb_category:
                categoryDialog();
                break;
            case R.drawable.actionb_delete:
                delContactAfterConfirm();
                break;
            case R.drawable.actionb_download:
                // actionb_download appears under two labels. bIsFromGal decides whether it saves
                // the directory contact locally or adds the contact to the phone book.
                if(bIsFromGal) {
                    checkSaveGALAsContact();
                } else {
                    checkAddContactToPhone();
                }
                break;
            case R.drawable.actionb_makeevent:
                doMakeAppt();
                break;
            case R.drawable.actionb_move:
                moveContact();
                break;
            default:
                break;
        }
        Log.d("Action item clicked", "Tag = " + item.getTag());
        // After every click the sheet is hidden once the chosen action has started, including for
        // tags this switch does not handle.
        hideActionSheet();
    }

    /**
     * Single-pane layouts return to the list. On tablets a refresh broadcast is always sent first.
     */
    private void finishCurrentView() {
        // A detached fragment does nothing here.
        if (getActivity() != null) {
            if(((SYMBaseHostActivity) getActivity()).isTablet) {
                getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
            }
            if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
                ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
                ((SYMContactsViewActivity) getActivity()).popTop();
                ((SYMContactsViewActivity) getActivity()).showContactListView();
                ((SYMContactsViewActivity) getActivity()).setCurrentVisisbleView("List");

            }
        }
    }


    /**
     * Binds every view field from mMainView, once per inflation. The layout must contain each id;
     * a missing id leaves its field null, and refreshContact would then throw on it.
     */
    private void initializeUI() {
        mFullName = (TextView) mMainView.findViewById(R.id.fullName);
        mCompany = (TextView) mMainView.findViewById(R.id.Company);
        mTitle = (TextView) mMainView.findViewById(R.id.Title);
        mContactPhotoView = (SYMCircularContactView) mMainView.findViewById(R.id.photoLayout);
        mAppliedCategoriesGridView = (GridView) mMainView.findViewById(R.id.categoriesGridview);
        mAppliedCategoriesLayout = (LinearLayout) mMainView.findViewById(R.id.appliedCategoriesLayout);
        // The adapter starts without filters, and updateAppliedCategories supplies them.
        mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(), this, null);
        mAppliedCategoriesGridView.setAdapter(mAppliedFiltersAdapter);
        mWorkPhoneCallIcon = (ImageView) mMainView.findViewById(R.id.workPhoneCallIcon);
        mWorkPhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.workPhoneSmsIcon);
        mWork2PhoneCallIcon = (ImageView) mMainView.findViewById(R.id.workPhone2CallIcon);
        mWork2PhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.workPhone2SmsIcon);
        mHomePhoneCallIcon = (ImageView) mMainView.findViewById(R.id.homePhoneCallIcon);
        mHomePhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.homePhoneSmsIcon);
        mHome2PhoneCallIcon = (ImageView) mMainView.findViewById(R.id.homePhone2CallIcon);
        mHome2PhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.homePhone2SmsIcon);
        mMobilePhoneCallIcon = (ImageView) mMainView.findViewById(R.id.mobilePhoneCallIcon);
        mMobilePhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.mobilePhoneSmsIcon);
        mCarPhoneCallIcon = (ImageView) mMainView.findViewById(R.id.carPhoneCallIcon);
        mCarPhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.carPhoneSmsIcon);
        mAssistantPhoneCallIcon = (ImageView) mMainView.findViewById(R.id.assistantPhoneCallIcon);
        mAssistantPhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.assistantPhoneSmsIcon);
        mCompanyPhoneCallIcon = (ImageView) mMainView.findViewById(R.id.companyPhoneCallIcon);
        mCompanyPhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.companyPhoneSmsIcon);
        mRadioPhoneCallIcon = (ImageView) mMainView.findViewById(R.id.radioPhoneCallIcon);
        mRadioPhoneSmsIcon = (ImageView) mMainView.findViewById(R.id.radioPhoneSmsIcon);
        // The office-fax icons are stored in the fields named WorkFax, which refreshContact pairs
        // with WFax.
        mWorkFaxCallIcon = (ImageView) mMainView.findViewById(R.id.officeFaxCallIcon);
        mWorkFaxSmsIcon = (ImageView) mMainView.findViewById(R.id.officeFaxSmsIcon);
        mHomeFaxCallIcon = (ImageView) mMainView.findViewById(R.id.homeFaxCallIcon);
        mHomeFaxSmsIcon = (ImageView) mMainView.findViewById(R.id.homeFaxSmsIcon);
        mOtherFaxCallIcon = (ImageView) mMainView.findViewById(R.id.otherFaxCallIcon);
        mOtherFaxSmsIcon = (ImageView) mMainView.findViewById(R.id.otherFaxSmsIcon);
        mPagerCallIcon = (ImageView) mMainView.findViewById(R.id.pagerCallIcon);
        mPagerSmsIcon = (ImageView) mMainView.findViewById(R.id.pagerSmsIcon);
        mEmail1Icon = (ImageView) mMainView.findViewById(R.id.emailIcon);
        mEmail2Icon = (ImageView) mMainView.findViewById(R.id.email2Icon);
        mEmail3Icon = (ImageView) mMainView.findViewById(R.id.email3Icon);
        mWorkAddressLocationIcon = (ImageView) mMainView.findViewById(R.id.workLocationIcon);
        mHomeAddressLocationIcon = (ImageView) mMainView.findViewById(R.id.homeAddressLocationIcon);
        mOtherAddressLocationIcon = (ImageView) mMainView.findViewById(R.id.otherAddressLocationIcon);
        mWebsiteActionIcon = (ImageView) mMainView.findViewById(R.id.websiteActionIcon);
        mWorkPhone = (TextView) mMainView.findViewById(R.id.txtWorkPhone);
        mHomePhone = (TextView) mMainView.findViewById(R.id.txtHomePhone);
        mMobilePhone = (TextView) mMainView.findViewById(R.id.txtMobilePhone);
        mWorkPhone2 = (TextView) mMainView.findViewById(R.id.txtWorkPhone2);
        mCarPhone = (TextView) mMainView.findViewById(R.id.txtCarPhone);
        mHomePhone2 = (TextView) mMainView.findViewById(R.id.txtHomePhone2);
        mRadioPhone = (TextView) mMainView.findViewById(R.id.txtRadioPhone);
        mCompanyPhone = (TextView) mMainView.findViewById(R.id.txtCompanyPhone);
        mAssistantPhone = (TextView) mMainView.findViewById(R.id.txtAssistantPhone);
        mHomeFax = (TextView) mMainView.findViewById(R.id.txtHomeFax);
        mOfficeFax = (TextView) mMainView.findViewById(R.id.txtOfficeFax);
        mOtherFax = (TextView) mMainView.findViewById(R.id.txtOtherFax);
        mEmail1 = (TextView) mMainView.findViewById(R.id.txtEmail1);
        mEmail2 = (TextView) mMainView.findViewById(R.id.txtEmail2);
        mEmail3 = (TextView) mMainView.findViewById(R.id.txtEmail3);
        mWAddress = (TextView) mMainView.findViewById(R.id.txtWAddress);
        mHAddress = (TextView) mMainView.findViewById(R.id.txtHomeAddress);
        mOAddress = (TextView) mMainView.findViewById(R.id.txtOtherAddress);
        mWebSite = (TextView) mMainView.findViewById(R.id.txtWebSite);
        mNote = (TextView) mMainView.findViewById(R.id.txtNote);
        // Links are detected in the note by default. The mask is set only here, so once
        // refreshContact clears it under DisableLinks it stays cleared until the view is inflated
        // again.
        mNote.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        mNote.setLinksClickable(true);
        // LinkMovementMethod makes the detected links respond to taps inside the text.
        mNote.setMovementMethod(LinkMovementMethod.getInstance());
        mIM1 = (TextView) mMainView.findViewById(R.id.txtim1);
        mIM2 = (TextView) mMainView.findViewById(R.id.txtim2);
        mIM3 = (TextView) mMainView.findViewById(R.id.txtim3);
        mPager = (TextView) mMainView.findViewById(R.id.txtPager);
        mManager = (TextView) mMainView.findViewById(R.id.txtManager);
        mSpouseName = (TextView) mMainView.findViewById(R.id.txtSpouse);
        mAssistantName = (TextView) mMainView.findViewById(R.id.txtAssistant);
        mDepartment = (TextView) mMainView.findViewById(R.id.txtDepartment);
        mOfficeLocation = (TextView) mMainView.findViewById(R.id.txtOfficeLocation);
        mBirthday = (TextView) mMainView.findViewById(R.id.txtBirthday);
        mAnniversary = (TextView) mMainView.findViewById(R.id.txtWeddingAniversary);
        mAccountName = (TextView) mMainView.findViewById(R.id.txtAccountName);
        mNickname = (TextView) mMainView.findViewById(R.id.txtNickName);
        mGovtId = (TextView) mMainView.findViewById(R.id.txtGovtId);
        mCustomerId = (TextView) mMainView.findViewById(R.id.txtCustomerId);
        mWorkPhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.workPhoneContainer);
        mWork2PhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.workPhone2Container);
        mHomePhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.homePhoneContainer);
        mHome2PhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.homePhone2Container);
        mMobilePhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.mobilePhoneContainer);
        mCarPhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.carPhoneContainer);
        mRadioPhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.radioPhoneContainer);
        mAssistantPhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.assistantPhoneContainer);
        mCompanyPhoneContainer = (RelativeLayout) mMainView.findViewById(R.id.companyPhoneContainer);
        mOficeFaxContainer = (RelativeLayout) mMainView.findViewById(R.id.officeFaxContainer);
        mHomeFaxContainer = (RelativeLayout) mMainView.findViewById(R.id.homeFaxContainer);
        mOtherFaxContainer = (RelativeLayout) mMainView.findViewById(R.id.otherFaxContainer);
        mEmail1Container = (RelativeLayout) mMainView.findViewById(R.id.email1Container);
        mEmail2Container = (RelativeLayout) mMainView.findViewById(R.id.email2Container);
        mEmail3Container = (RelativeLayout) mMainView.findViewById(R.id.email3Container);
        mWorkAddressContainer = (RelativeLayout) mMainView.findViewById(R.id.workAddressContainer);
        mHomeAddressContainer = (RelativeLayout) mMainView.findViewById(R.id.homeAddressContainer);
        mOtherAddressContainer = (RelativeLayout) mMainView.findViewById(R.id.otherAddressContainer);
        mWebsiteContainer = (RelativeLayout) mMainView.findViewById(R.id.websiteContainer);
        mNoteContainer = (RelativeLayout) mMainView.findViewById(R.id.noteContainer);
        mIM1Container = (RelativeLayout) mMainView.findViewById(R.id.im1Container);
        mIM2Container = (RelativeLayout) mMainView.findViewById(R.id.im2Container);
        mIM3Container = (RelativeLayout) mMainView.findViewById(R.id.im3Container);
        mPagerContainer = (RelativeLayout) mMainView.findViewById(R.id.pagerContainer);
        mManagerContainer = (RelativeLayout) mMainView.findViewById(R.id.managerContainer);
        mAssistantContainer = (RelativeLayout) mMainView.findViewById(R.id.assistantContainer);
        mSpouseContainer = (RelativeLayout) mMainView.findViewById(R.id.spouseContainer);
        mDepartmentContainer = (RelativeLayout) mMainView.findViewById(R.id.departmentContainer);
        mOffLocationContainer = (RelativeLayout) mMainView.findViewById(R.id.officeLocationContainer);
        mBirthdayContainer = (RelativeLayout) mMainView.findViewById(R.id.birthdayContainer);
        mAnniversaryContainer = (RelativeLayout) mMainView.findViewById(R.id.weddingAniversaryContainer);
        mNicknameContainer = (RelativeLayout) mMainView.findViewById(R.id.nickNameContainer);
        mAccountNameContainer = (RelativeLayout) mMainView.findViewById(R.id.accountNameContainer);
        mGovernmentIdContainer = (RelativeLayout) mMainView.findViewById(R.id.govtIdContainer);
        mCustomerIdContainer = (RelativeLayout) mMainView.findViewById(R.id.custmerIdContainer);
        mLayoutBarWorkPhoneSep = mMainView.findViewById(R.id.workPhoneSep);
        mLayoutBarHomePhoneSep = mMainView.findViewById(R.id.homePhoneSep);
        mLayoutBarHomePhone2Sep = mMainView.findViewById(R.id.homePhone2Sep);
        mLayoutBarMobilePhoneSep = mMainView.findViewById(R.id.mobilePhoneSep);
        mLayoutBarWorkPhone2Sep = mMainView.findViewById(R.id.workPhone2Sep);
        mLayoutBarCarPhoneSep = mMainView.findViewById(R.id.carPhoneSep);
        mLayoutBarRadioPhoneSep = mMainView.findViewById(R.id.radioPhoneSep);
        mLayoutBarAssistantPhoneSep = mMainView.findViewById(R.id.assistantPhoneSep);
        mLayoutBarCompanyPhoneSep = mMainView.findViewById(R.id.companyPhoneSep);
        mLayoutBarHomeFaxSep = mMainView.findViewById(R.id.homeFaxSep);
        mLayoutBarOfficeFaxSep = mMainView.findViewById(R.id.officeFaxSep);
        mLayoutBarOtherFaxSep = mMainView.findViewById(R.id.otherFaxSep);
        mLayoutBarEmail1Sep = mMainView.findViewById(R.id.email1Sep);
        mLayoutBarEmail2Sep = mMainView.findViewById(R.id.email2Sep);
        mLayoutBarEmail3Sep = mMainView.findViewById(R.id.email3Sep);
        mLayoutBarHAddressSep = mMainView.findViewById(R.id.homeAddressSep);
        mLayoutBarWAddressSep = mMainView.findViewById(R.id.workAddressSep);
        mLayoutBarOAddressSep = mMainView.findViewById(R.id.otherAddressSep);
        mLayoutBarWebsiteSep = mMainView.findViewById(R.id.websiteSep);
        mLayoutBarNoteSep = mMainView.findViewById(R.id.noteSep);
        mLayoutBarIM1Sep = mMainView.findViewById(R.id.im1Sep);
        mLayoutBarIM2Sep = mMainView.findViewById(R.id.im2Sep);
        mLayoutBarIM3Sep = mMainView.findViewById(R.id.im3Sep);
        mLayoutBarPagerSep = mMainView.findViewById(R.id.pagerSep);
        mLayoutBarManagerSep = mMainView.findViewById(R.id.managerSep);
        mLayoutBarAssistantSep = mMainView.findViewById(R.id.assistantSep);
        mLayoutBarSpouseSep = mMainView.findViewById(R.id.spouseSep);
        mLayoutBarDepartmentSep = mMainView.findViewById(R.id.departmentSep);
        mLayoutBarOffLocationSep = mMainView.findViewById(R.id.officeLocationSep);
        mLayoutBarBirthdaySep = mMainView.findViewById(R.id.birthdaySep);
        mLayoutBarAnniversarySep = mMainView.findViewById(R.id.weddingAniversarySep);
        mLayoutBarNicknameSep = mMainView.findViewById(R.id.nickNameSep);
        mLayoutBarGovernmentIdSep = mMainView.findViewById(R.id.govtIdSep);
        mLayoutBarCustomerIdSep = mMainView.findViewById(R.id.custmerIdSep);
        mLayoutBarAccountNameSep = mMainView.findViewById(R.id.accountNameSep);
    }

    /**
     * Shows the backing view behind the action sheet. Its touch listener returns true for every
     * event, so touches never reach the content beneath while it is visible. A finger lift on it
     * closes the sheet unless the sheet is already animating out.
     */
    @Override
    public void showActionSheetBackingView() {
        View backingView = mMainView.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
            backingView.setVisibility(View.VISIBLE);
            View.OnTouchListener touchListner = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int action = motionEvent.getActionMasked();
                    if (isActionSheetVisible()) {
                        // 2: the sheet is already animating out
                        if (mAnimationType != 2) {
                            if (action == MotionEvent.ACTION_UP) {
                                hideActionSheet();
                            }
                        }
                    }
                    return true;
                }
            };
            backingView.setOnTouchListener(touchListner);
        }
    }

    /**
     * Hides the backing view and removes its touch listener, so touches on it no longer reach the
     * sheet logic.
     */
    @Override
    public void hideActionSheetBackingView() {
        View backingView = mMainView.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
            backingView.setVisibility(View.GONE);
            backingView.setOnTouchListener(null);
        }
    }

    /**
     * On a configuration change, repeats the up-indicator choice from onCreateView, reading
     * isDualPane again. This path also sets setHomeButtonEnabled to match.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if(!((SYMContactsViewActivity) getActivity()).isDualPane)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }
        else
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * This changes the argument bundle in place, so the next updateView call loads the new ID.
     */
    public void refreshCurrentObjectID(String itemID)
    {
        Bundle args = getArguments();
        if(args != null)
        {
            // Overwriting OBJECT_ID is enough even when ITEM_ID is also present, because
            // updateView prefers a non-blank OBJECT_ID. A blank or null itemID falls through to
            // ITEM_ID instead. The host's selected contact ID is set to the same value.
            args.putString("windroid.extra.OBJECT_ID", itemID);
            ((SYMContactsViewActivity)getActivity()).setSelectedContactId(itemID);
        }
    }

    /**
     * The host activity is cast to this interface in onAttach, and onUpdate receives an item ID
     * string.
     */
    public interface OnContactIdUpdatedListener{
        void onUpdate(String itemId);
    }

    //////////////////////////////On Activty attach////////////////////////////////////////
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the cast throws and mActivity stays
            // unset as well, since it is assigned after the cast.
            mContactIdUpdatedListener = (SYMContactDetailFragment.OnContactIdUpdatedListener) getActivity();
            mActivity = activity;
        }
        catch (Exception e)
        {

        }
    }

    /////////////////////////////////move Menu Item//////////////////////////////

    private void moveContact()
    {
        // Opens the move dialog, limited to "IPF.Contact" folders and given the contact's current
        // folder. Without a contact, nothing happens.
        if (mContact != null) {
            SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {
                    if (dialog instanceof Folder) {
                        Folder fldr = (Folder) dialog;
                        if (fldr != null) {
                            // Moving to the folder the contact is already in shows an error and
                            // queues nothing.
                            if (mContact!= null && mContact.FolderID != null && mContact.FolderID.equals(fldr.FolderID) == true) {
                                // Folders are compared by FolderID string equality, so only an
                                // identical ID counts as the same folder.
                                SYMCustomDialogFragment.showMessage((SYMBaseHostActivity) getActivity(), getString(R.string.error), getString(R.string.the_contact_is_already_in_the_selected_folder_));
                            } else {
                                moveToFolder(mContact, fldr);
                                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                                // The chosen folder is stored as the last folder used. The detail
                                // then closes and the list reloads.
                                Folder.setLastFolder(db, fldr.FolderID);
                                finishCurrentView();
                                ((SYMContactsViewActivity) getActivity()).refreshListView();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(Object dialog) {

                }
            };

            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
            Folder currentFolder = Folder.getFolderForFolderID(db, mContact.FolderID);
            SYMMoveToFolderDialog dialog = new SYMMoveToFolderDialog();
            dialog.setData(null, getString(R.string.Move), currentFolder, onActionListener, "IPF.Contact");
            dialog.show(getActivity().getFragmentManager(), "contactDetailMoveContact");
        }
    }


    /**
     * Only a move operation for sync is queued, followed by a refresh. Failures are ignored, but
     * the caller still closes the view.
     */
    protected void moveToFolder(Contact currentContact, Folder fldr) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {


            // Only the queue entry is written; mContact.FolderID and the local row are not changed
            // here.
            Contact.queueMoveOperation(db, currentContact.ContactID, fldr.FolderID);
            // MainApp.Instance serves as the context, so the refresh call does not depend on the
            // fragment being attached.
            StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);

        } catch (Exception e) {
        }
    }
}
