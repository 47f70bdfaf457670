/*
 * Builds and drives a left-side navigation drawer with three parts: a row of module buttons, a
 * folder list for the active module, and a panel for the current and other profiles. The host
 * calls populateDrawerContent first, which binds the child views, stores the two host callbacks
 * and the module number, and wires every listener. Later calls to refreshDrawerLayout re-sync the
 * drawer with the account, the provider's features and the stored folder choice. Folder and
 * profile taps go back to the host through ISYMNavBarHolder and ISYMNavBarProfileHolder, while
 * module buttons start activities by intent action. A calendar view mode picked in the drawer is
 * held in mSelectedMode until setChoosenCalView hands it on.
 */
package com.fennolix.nitroid.sym;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.calendar.CalendarView;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as the ISYMFolderHost for its own folder adapter, so a tap on an expand control in a folder
 * row comes back here through expandFolder.
 */
public class SYMNavBarLayout extends DrawerLayout implements View.OnClickListener,
        SYMNavBarFolderListAdapter.ISYMFolderHost {
    /**
     * Receives folder selections and drawer focus changes. It may be null, and every use checks
     * for that first.
     */
    ISYMNavBarHolder mBarHost = null;
    /**
     * Receives profile actions such as select, edit, configure and add. The two-argument
     * populateDrawerContent sets it to null, so those actions are then dropped.
     */
    ISYMNavBarProfileHolder mBarProfileHolder = null;

    // Module shown: 1 mail, 2 calendar, 3 contacts, 4 tasks, 5 notes; 7 and 0 show no folders
    int mCurrentView = 0;

    /**
     * Changes only through setDrawerOpened, so it reflects what the host reports, not the
     * DrawerLayout's own state.
     */
    private boolean isOpened = false;
    /**
     * Holds the folders for the module with their levels, reloaded by updateFolders. It is null
     * when the database query returns null.
     */
    ArrayList<Folder> mFolders = null;
    /**
     * updateFolders replaces this with a new, empty table on every reload.
     */
    Hashtable<String,Folder> mExpandedFolders = null;

    ListView mFolderList=null;
    ListView mProfileList = null;

    /**
     * Created by updateProfiles. Whether it exists decides if later refreshes update the list in
     * place or build a new adapter.
     */
    SYMNavBarProfileListAdapter mNavBarProfileListAdapter = null;
    /**
     * Created by showFolders and reused by updateList, so showFolders must have run before
     * updateList or expandFolder.
     */
    SYMNavBarFolderListAdapter mFolderListAdapter = null;
    /**
     * The view's tag holds a Boolean expanded flag. True means the profile panel is shown and the
     * folder panel is gone.
     */
    ImageView mExpandCollapseProfileView;
    View mMainFolderListView,mMainMultiprofileListView;
    SYMRobotoTextView mDefaultAccountTV;

    /**
     * The four calendar mode labels. populateDrawerContent binds them, and
     * highlightSelectedCalendarViewMode reads them.
     */
    SYMRobotoTextView mCalDayViewMode,mCalWeekViewMode,mCalMonthViewMode,mCalAgendaViewMode;

    private ISYMCalViewSelectedListener mCalViewSelectedListener;

    /**
     * Holds the calendar mode picked in the drawer but not yet delivered. None means no pick has
     * been made.
     */
    private CalendarView.VIEW_MODE mSelectedMode = CalendarView.VIEW_MODE.None;

    public SYMNavBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SYMNavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SYMNavBarLayout(Context context) {
        super(context);
    }

    public void setCalViewSelectedListener(ISYMCalViewSelectedListener listener) {
        mCalViewSelectedListener = listener;
    }

    /**
     * Called after a profile changes. It re-reads the current profile, rewrites the name label and
     * puts the fresh profile object on the configure and edit buttons. Their click handlers read
     * the profile from the tag when clicked, so they then pass the updated one. It does nothing
     * when there is no current profile.
     */
    protected void profileEdited()
    {
        DBProfile currentProfile = DBProfile.getCurrProfile();
        if (currentProfile != null) {
            TextView currentProfileName = (TextView) findViewById(R.id.currentProfileTV);
            currentProfileName.setText(currentProfile.mProfileName + " - " + getResources().getString(R.string.current_profile));
            Button btnConfigureProfile = (Button) findViewById(R.id.btnConfigureProfile);
            btnConfigureProfile.setTag(currentProfile);
            ImageView editCurrentProfileBtn = (ImageView)findViewById(R.id.editCurrentProfileBtn);
            editCurrentProfileBtn.setTag(currentProfile);
            // Updates the existing profile adapter in place. If no adapter exists yet, it builds
            // one along with the item click listener.
            if (mNavBarProfileListAdapter != null)
            {
                mNavBarProfileListAdapter.updateProfiles(getAvailableProfiles());
            }
            else
            {
                updateProfiles();
            }
        }
    }

    /**
     * Refreshes the list of other profiles, using the same choice between an in-place update and a
     * new adapter as profileEdited.
     */
    protected void refreshProfileList() {
        if (mNavBarProfileListAdapter != null)
        {
            mNavBarProfileListAdapter.updateProfiles(getAvailableProfiles());
        }
        else
        {
            updateProfiles();
        }
    }


    /**
     * Fills the current-profile header from the profile store and the given account details. Both
     * click handlers look up the profile from the view's tag at click time instead of capturing
     * it, so later tag updates take effect without new listeners.
     */
    private void updateCurrentProfileView(AccountParameters ap)
    {
        DBProfile currentProfile = DBProfile.getCurrProfile();
        if (currentProfile != null) {
            TextView currentProfileName = (TextView) findViewById(R.id.currentProfileTV);
            currentProfileName.setText(currentProfile.mProfileName + " - " + getResources().getString(R.string.current_profile));

            TextView currentProfileEmailTV = (TextView) findViewById(R.id.currentProfileEmailTV);
            Button btnConfigureProfile = (Button) findViewById(R.id.btnConfigureProfile);
            btnConfigureProfile.setTag(currentProfile);
            ImageView editCurrentProfileBtn = (ImageView)findViewById(R.id.editCurrentProfileBtn);
            editCurrentProfileBtn.setTag(currentProfile);
            editCurrentProfileBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBProfile profile = (DBProfile)v.getTag();
                    if (mBarProfileHolder != null)
                        mBarProfileHolder.onCurrentProfileEditClicked(profile);
                }
            });
            // With no account details or no email address, the header shows the not-configured
            // text and shows the configure button. Otherwise it shows the address and removes the
            // button from the layout.
            if (ap == null || ap.EmailAddress == null)
            {
                currentProfileEmailTV.setText(getResources().getString(R.string.not_configured));
                btnConfigureProfile.setVisibility(View.VISIBLE);
                btnConfigureProfile.setTag(currentProfile);
                btnConfigureProfile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DBProfile profile = (DBProfile)v.getTag();
                        if (mBarProfileHolder != null)
                            mBarProfileHolder.onConfigureProfileClicked(profile);
                    }
                });
            } else {
                currentProfileEmailTV.setText(ap.EmailAddress);
                btnConfigureProfile.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Re-syncs the drawer with the account, the provider and the stored folder. If
     * mDefaultAccountTV is still null, populateDrawerContent has never bound the views. The method
     * then runs it with the stored module and callbacks and does nothing else, because all the
     * remaining steps sit in the else branch.
     */
    protected void refreshDrawerLayout() {
            AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
            if(mDefaultAccountTV == null) {
                populateDrawerContent(mCurrentView,mBarHost,mBarProfileHolder);
            } else {
                // Mirrors the account check in populateDrawerContent. An address shows the toggle
                // icon; no address hides the icon but keeps its space, since it is INVISIBLE and
                // not GONE.
                if (ap != null && ap.EmailAddress != null) {
                    mDefaultAccountTV.setText(ap.EmailAddress);
                    mExpandCollapseProfileView.setVisibility(View.VISIBLE);
                } else {
                    mDefaultAccountTV.setText("");
                    mExpandCollapseProfileView.setVisibility(View.INVISIBLE);
                    // The cast depends on the Boolean tag that populateDrawerContent always sets
                    // before this branch can run.
                    boolean isExpanded = (Boolean) mExpandCollapseProfileView.getTag();
                    // Forces the profile panel open so a profile can be configured or chosen. For
                    // example, a tag of false passes the test, flips to true, shows the collapse
                    // icon and swaps the profile panel in for the folder panel.
                    if (!isExpanded || (mMainMultiprofileListView.getVisibility() !=
                                    View.VISIBLE)) {
                        mMainFolderListView.setVisibility(View.GONE);
                        mMainMultiprofileListView.setVisibility(View.VISIBLE);
                        mExpandCollapseProfileView.setTag(isExpanded = !isExpanded);
                        mExpandCollapseProfileView.setImageResource(isExpanded?R.drawable.icon_collapse:R.drawable.icon_expand);
                    }
                }
        updateCurrentProfileView(ap);

            ImageButton   btnTask = (ImageButton) findViewById(R.id.navButtonTask);
            ImageButton   btnNote = (ImageButton) findViewById(R.id.navButtonNote);

            // Asks the provider for the mail account key which optional modules it supports. The
            // notes and tasks buttons are hidden, not disabled, when a feature is missing.
            BaseServiceProvider bsp = BaseServiceProvider
                    .getServiceProviderForAccount(getContext(), "Exchange Mail");

            btnNote.setVisibility(bsp.supportsNotes() ? View.VISIBLE : View.GONE);
            btnTask.setVisibility(bsp.supportsTasks() ? View.VISIBLE : View.GONE);

            // If the module on screen is notes (5) or tasks (4) and the provider no longer
            // supports it, the drawer falls back to mail (1).
            boolean shouldUpdateMainView = false;
            if (!bsp.supportsNotes() && mCurrentView == 5) {
                mCurrentView = 1;
                shouldUpdateMainView = true;
            }
            if (!bsp.supportsTasks() && mCurrentView == 4) {
                mCurrentView = 1;
                shouldUpdateMainView = true;
            }
            // The email list is started from the application object and not from an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed. The finish broadcast then asks the screen that is
            // now unsupported to close.
            if (shouldUpdateMainView) {
                Intent data = new Intent();
                data.setAction("windroid.VIEW_EMAILLIST");
                data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApp.Instance.startActivity(data);
                MainApp.Instance.sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
            }

            // Reloads folders for the module, which may just have changed to mail, then updates or
            // builds the profile list.
            updateFolders();
            if (mNavBarProfileListAdapter != null) {
                mNavBarProfileListAdapter.updateProfiles(getAvailableProfiles());
            } else {
                updateProfiles();
            }

            // Looks up the stored folder id for the module. Modules with no case, such as 0 and 7,
            // keep "-1", and so does mail when there are no account details. The folder looked up
            // from that id is then always passed to the host, so every refresh also re-selects a
            // folder.
            String currentFolderID = "-1";
            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
            switch (mCurrentView) {
                case 3:
                    currentFolderID = rts.CurrentContactFolder;
                    break;
                case 2:
                    currentFolderID = rts.CurrentEventFolder;
                    break;
                case 5:
                    currentFolderID = rts.CurrentNotesFolder;
                    break;
                case 4:
                    currentFolderID = rts.CurrentTaskFolder;
                    break;
                case 1:
                    if (ap != null) {
                        currentFolderID = ap.CurrentOpenFolder;
                    } else {
                        currentFolderID = "-1";
                    }
                    break;
                default:
                    break;
            }
            if (mBarHost != null) {
                Folder currentFolderAfterSwitch = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), currentFolderID);
                mBarHost.onFolderSelected(currentFolderAfterSwitch);
            }
        }
    }

    /**
     * Short form for callers without a profile holder. It clears any profile holder stored before.
     */
    protected void populateDrawerContent(int currentView, ISYMNavBarHolder barHolder) {
        populateDrawerContent(currentView,barHolder,null);
    }

    /**
     * Binds all drawer views, resets the profile panel to collapsed, wires the listeners and marks
     * the module given by currentView as active. It must run before any method that uses
     * mProfileList, mFolderList, mDefaultAccountTV or the calendar labels. It can safely run
     * again, because every listener and visibility is set afresh.
     */
    protected void populateDrawerContent(int currentView, ISYMNavBarHolder barHolder, ISYMNavBarProfileHolder profileHolder)
    {
        mCurrentView = currentView;
        mBarHost = barHolder;
        mBarProfileHolder = profileHolder;

        mProfileList = (ListView)findViewById(R.id.lstProfiles);
        mFolderList = (ListView)findViewById(R.id.lstFolders);
        mDefaultAccountTV = (SYMRobotoTextView)findViewById(R.id.defaultProfileTV);
        mMainFolderListView = findViewById(R.id.folderView);
        mMainMultiprofileListView = findViewById(R.id.profileView);
        mExpandCollapseProfileView = (ImageView)findViewById(R.id.expandCollpaseProfileView);
        // A tag of FALSE means the folder panel is visible and the profile panel is hidden. The
        // lines below make the views match that state.
        mExpandCollapseProfileView.setTag(Boolean.FALSE);;
        mMainFolderListView.setVisibility(View.VISIBLE);
        mMainMultiprofileListView.setVisibility(View.GONE);
        mExpandCollapseProfileView.setImageResource(R.drawable.icon_expand);
        // Toggles between the two panels. The old flag is read from the tag and inverted, so false
        // switches to the profile panel with the collapse icon, and true switches back.
        mExpandCollapseProfileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExpanded = (Boolean)v.getTag();
                mExpandCollapseProfileView.setTag(!isExpanded);
                mExpandCollapseProfileView.setImageResource
                        (!isExpanded?R.drawable.icon_collapse:R.drawable.icon_expand);
                mMainFolderListView.setVisibility(!isExpanded?View.GONE:View.VISIBLE);
                mMainMultiprofileListView.setVisibility(!isExpanded?View.VISIBLE:View.GONE);
            }
        });
        AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
        if (ap != null && ap.EmailAddress != null) {
            mDefaultAccountTV.setText(ap.EmailAddress);
            mExpandCollapseProfileView.setVisibility(View.VISIBLE);
        } else {
            // With no email address, the tag was just set to FALSE, so the test passes. The tag
            // becomes true and the profile panel opens with the collapse icon.
            mDefaultAccountTV.setText("");
            mExpandCollapseProfileView.setVisibility(View.INVISIBLE);
            boolean isExpanded = (Boolean)mExpandCollapseProfileView.getTag();
            if (!isExpanded || (mMainMultiprofileListView.getVisibility() !=
                    View.VISIBLE)) {
                mMainFolderListView.setVisibility(View.GONE);
                mMainMultiprofileListView.setVisibility(View.VISIBLE);
                mExpandCollapseProfileView.setTag(isExpanded = !isExpanded);
                mExpandCollapseProfileView.setImageResource(isExpanded?R.drawable.icon_collapse:R.drawable.icon_expand);
            }
        }
        updateCurrentProfileView(ap);
        // Both the bottom strip and the plus button go to this class's onClick, which handles them
        // the same way.
        View addProfileBottomLayout = findViewById(R.id.addProfileBottomLayout);
        View addProfileButton = findViewById(R.id.addProfileButton);
        addProfileBottomLayout.setOnClickListener(this);
        addProfileButton.setOnClickListener(this);
        ImageButton btnEmail = (ImageButton) findViewById(R.id.navButtonEmail);
        ImageButton btnContact = (ImageButton) findViewById(R.id.navButtonContact);
        ImageButton btnCalendar = (ImageButton) findViewById(R.id.navButtonCalendar);
        ImageButton btnTask = (ImageButton) findViewById(R.id.navButtonTask);
        ImageButton btnNote = (ImageButton) findViewById(R.id.navButtonNote);
        // Clears the selected state and background of all five module buttons. The switch below
        // then marks only the active one.
        btnEmail.setSelected(false);
        btnContact.setSelected(false);
        btnCalendar.setSelected(false);
        btnTask.setSelected(false);
        btnNote.setSelected(false);

        LinearLayout mailBtnBg = (LinearLayout) findViewById(R.id.icon_navmail_bg);
        LinearLayout contactBtnBg = (LinearLayout)findViewById(R.id.icon_navcontact_bg);
        LinearLayout calendarBtnBg = (LinearLayout)findViewById(R.id.icon_navcalendar_bg);
        LinearLayout taskBtnBg = (LinearLayout)findViewById(R.id.icon_navtask_bg);
        LinearLayout noteBtnBg = (LinearLayout)findViewById(R.id.icon_navnote_bg);

        mailBtnBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        contactBtnBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        calendarBtnBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        taskBtnBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        noteBtnBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Hidden by default. setFolderHeader shows the header and the rule line again for modules
        // 1 to 5, and only mail shows the search button.
        findViewById(R.id.headerLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.ruleline).setVisibility(View.INVISIBLE);
        findViewById(R.id.folderSearchBtn).setVisibility(View.INVISIBLE);

        btnEmail.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnCalendar.setOnClickListener(this);
        btnTask.setOnClickListener(this);
        btnNote.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.navButtonSettings)).setOnClickListener(this);

        BaseServiceProvider bsp = BaseServiceProvider
                .getServiceProviderForAccount(getContext(), "Exchange Mail");

        btnNote.setVisibility(bsp.supportsNotes() ? View.VISIBLE : View.GONE);
        btnTask.setVisibility(bsp.supportsTasks() ? View.VISIBLE : View.GONE);

        final LinearLayout calViewLayout = (LinearLayout) findViewById(R.id.calendarViewsLayout);
        calViewLayout.setVisibility(View.GONE);
        // Maps the tapped label's id to a mode. txtDay and any other id give Day. The drawer then
        // closes, but the mode is only applied when the host calls setChoosenCalView.
        View.OnClickListener calViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedMode = CalendarView.VIEW_MODE.Day;

                switch (v.getId()) {
                    case R.id.txtweek:
                        mSelectedMode = CalendarView.VIEW_MODE.Week;
                        break;
                    case R.id.txtMonth:
                        mSelectedMode = CalendarView.VIEW_MODE.Month;
                        break;
                    case R.id.txtList:
                        mSelectedMode = CalendarView.VIEW_MODE.Agenda;
                        break;
                    default:
                        mSelectedMode = CalendarView.VIEW_MODE.Day;
                        break;
                }
                closeDrawers();
            }
        };

        mCalDayViewMode = (SYMRobotoTextView) calViewLayout.findViewById(R.id.txtDay);
        mCalWeekViewMode = (SYMRobotoTextView) calViewLayout.findViewById(R.id.txtweek);
        mCalMonthViewMode = (SYMRobotoTextView) calViewLayout.findViewById(R.id.txtMonth);
        mCalAgendaViewMode = (SYMRobotoTextView) calViewLayout.findViewById(R.id.txtList);

        // The active module's button loses its click listener, so tapping it does nothing and does
        // not restart the same screen.
        switch (currentView) {
            case 1:
                btnEmail.setSelected(true);
                mailBtnBg.setBackgroundColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarSelectedModuleBGDrawable, getResources().getColor(android.R.color.white)));
                setFolderHeader(R.string.Mail);
                findViewById(R.id.folderSearchBtn).setVisibility(View.VISIBLE);
                ((ImageButton) findViewById(R.id.folderSearchBtn)).setOnClickListener(this);
                btnEmail.setOnClickListener(null);
                break;
            case 3:
                btnContact.setSelected(true);
                contactBtnBg.setBackgroundColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarSelectedModuleBGDrawable, getResources().getColor(android.R.color.white)));
                setFolderHeader(R.string.contacts);
                btnContact.setOnClickListener(null);
                break;
            case 2:
                btnCalendar.setSelected(true);
                calendarBtnBg.setBackgroundColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarSelectedModuleBGDrawable, getResources().getColor(android.R.color.white)));
                setFolderHeader(R.string.calendar);
                btnCalendar.setOnClickListener(null);
                // Only the calendar module shows the mode row. The highlight is based on the
                // account's last-open mode, not on mSelectedMode.
                calViewLayout.setVisibility(View.VISIBLE);

                highlightSelectedCalendarViewMode();

                mCalDayViewMode.setOnClickListener(calViewClickListener);
                mCalWeekViewMode.setOnClickListener(calViewClickListener);
                mCalMonthViewMode.setOnClickListener(calViewClickListener);
                mCalAgendaViewMode.setOnClickListener(calViewClickListener);

                break;
            case 4:
                btnTask.setSelected(true);
                taskBtnBg.setBackgroundColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarSelectedModuleBGDrawable, getResources().getColor(android.R.color.white)));
                setFolderHeader(R.string.Task);
                btnTask.setOnClickListener(null);
                break;
            case 5:
                btnNote.setSelected(true);
                noteBtnBg.setBackgroundColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarSelectedModuleBGDrawable, getResources().getColor(android.R.color.white)));
                setFolderHeader(R.string.notes);
                btnNote.setOnClickListener(null);
                break;
            default:
                break;
        }

        // Modules 7 and 0 have no folders to load. Profiles are rebuilt for every module.
        if (currentView != 7 && currentView != 0) {
            updateFolders();
        }
        // Always builds a new profile adapter, replacing any from an earlier call.
        updateProfiles();
    }

    /**
     * Returns every profile except the current one, comparing by mProfileID. If the list is empty,
     * the other-profiles section is hidden. If listProfiles returns null, an empty list is
     * returned and the section's visibility is left as it was.
     */
    private ArrayList<DBProfile> getAvailableProfiles()
    {
        String currentProfileID = DBProfile.getCurrentProfileID();
        ArrayList<DBProfile> profs = DBProfile.listProfiles(false, true);
        ArrayList<DBProfile> availableProfiles = new ArrayList<DBProfile>();
        if (profs != null)
        {
            for (DBProfile profile : profs)
            {
                // A null current id matches no profile, so all listed profiles are kept.
                if (currentProfileID == null || !currentProfileID.equals(profile.mProfileID))
                    availableProfiles.add(profile);
            }
            View availableProfilesLayout = findViewById(R.id.availableProfilesLayout);
            if (availableProfiles.size() <= 0) {
                availableProfilesLayout.setVisibility(View.GONE);
            } else {
                availableProfilesLayout.setVisibility(View.VISIBLE);
            }
        }
        return availableProfiles;
    }

    /**
     * Puts a new adapter on the profile list. A tap looks up the profile by its position in that
     * adapter and passes it to the profile holder, if one is set.
     */
    private void updateProfiles()
    {
        ArrayList<DBProfile> profs = getAvailableProfiles();

        mNavBarProfileListAdapter = new SYMNavBarProfileListAdapter(getContext(),  profs);
        mProfileList.setAdapter(mNavBarProfileListAdapter);
        mProfileList.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        DBProfile selectedProfile = mNavBarProfileListAdapter.getItem(position);
                        if (mBarProfileHolder != null)
                            mBarProfileHolder.onProfileSelected(selectedProfile);
                    }
                });
    }

    /**
     * Passes the buffered calendar mode to the listener, if both exist and a mode was picked.
     * mSelectedMode is not reset afterwards, so a second call delivers the same mode again.
     */
    public void setChoosenCalView() {
        if (mCalViewSelectedListener != null && mSelectedMode != CalendarView.VIEW_MODE.None) {
            mCalViewSelectedListener.setChoosenCalendarMode(mSelectedMode);
        }
    }

    /**
     * Does nothing outside the calendar module (2). It reads the stored LastOpenCalendarView
     * ordinal, using Day when there are no account details or the value is -1. The value must be a
     * valid VIEW_MODE ordinal, because values()[iMode] throws otherwise.
     */
    public void highlightSelectedCalendarViewMode() {

        if (mCurrentView == 2) {
            AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
            int iMode = -1;
            if(ap != null) {
                iMode = ap.LastOpenCalendarView;
            }
            if (iMode == -1)
                iMode = CalendarView.VIEW_MODE.Day.ordinal();
            CalendarView.VIEW_MODE currentCalViewMode = CalendarView.VIEW_MODE.values()[iMode];
            // The matching label gets the selected theme colour and a bold face, and the other
            // three get the default colour and a normal face. Any mode without a case, such as
            // None, leaves all four at the default.
            switch (currentCalViewMode) {
                case Day:
                    mCalDayViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewSelectedTextColor, getResources().getColor(R.color.sym_darl_grey)));
                    mCalDayViewMode.setTypeface(mCalDayViewMode.mTypeFace, Typeface.BOLD);
                    mCalWeekViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalWeekViewMode.setTypeface(mCalWeekViewMode.mTypeFace, Typeface.NORMAL);
                    mCalMonthViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalMonthViewMode.setTypeface(mCalMonthViewMode.mTypeFace, Typeface.NORMAL);
                    mCalAgendaViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalAgendaViewMode.setTypeface(mCalAgendaViewMode.mTypeFace, Typeface.NORMAL);
                    break;
                case Week:
                    mCalDayViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalDayViewMode.setTypeface(mCalDayViewMode.mTypeFace, Typeface.NORMAL);
                    mCalWeekViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewSelectedTextColor, getResources().getColor(R.color.sym_darl_grey)));
                    mCalWeekViewMode.setTypeface(mCalWeekViewMode.mTypeFace, Typeface.BOLD);
                    mCalMonthViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalMonthViewMode.setTypeface(mCalMonthViewMode.mTypeFace, Typeface.NORMAL);
                    mCalAgendaViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalAgendaViewMode.setTypeface(mCalAgendaViewMode.mTypeFace, Typeface.NORMAL);
                    break;
                case Month:
                    mCalDayViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalDayViewMode.setTypeface(mCalDayViewMode.mTypeFace, Typeface.NORMAL);
                    mCalWeekViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalWeekViewMode.setTypeface(mCalWeekViewMode.mTypeFace, Typeface.NORMAL);
                    mCalMonthViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewSelectedTextColor, getResources().getColor(R.color.sym_darl_grey)));
                    mCalMonthViewMode.setTypeface(mCalMonthViewMode.mTypeFace, Typeface.BOLD);
                    mCalAgendaViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalAgendaViewMode.setTypeface(mCalAgendaViewMode.mTypeFace, Typeface.NORMAL);
                    break;
                case Agenda:
                    mCalDayViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalDayViewMode.setTypeface(mCalDayViewMode.mTypeFace, Typeface.NORMAL);
                    mCalWeekViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalWeekViewMode.setTypeface(mCalWeekViewMode.mTypeFace, Typeface.NORMAL);
                    mCalMonthViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalMonthViewMode.setTypeface(mCalMonthViewMode.mTypeFace, Typeface.NORMAL);
                    mCalAgendaViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewSelectedTextColor, getResources().getColor(R.color.sym_darl_grey)));
                    mCalAgendaViewMode.setTypeface(mCalAgendaViewMode.mTypeFace, Typeface.BOLD);
                    break;
                default:
                    mCalDayViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalDayViewMode.setTypeface(mCalDayViewMode.mTypeFace, Typeface.NORMAL);
                    mCalWeekViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalWeekViewMode.setTypeface(mCalWeekViewMode.mTypeFace, Typeface.NORMAL);
                    mCalMonthViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalMonthViewMode.setTypeface(mCalMonthViewMode.mTypeFace, Typeface.NORMAL);
                    mCalAgendaViewMode.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymNavBarCalViewDefaultTextColor, getResources().getColor(R.color.sym_medium_grey)));
                    mCalAgendaViewMode.setTypeface(mCalAgendaViewMode.mTypeFace, Typeface.NORMAL);
                    break;
            }
        }
    }

    /**
     * Shows the folder header and rule line that populateDrawerContent hid, and sets the header
     * text from the string resource id.
     */
    private void setFolderHeader(int id) {
        findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.ruleline).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.headerList)).setText(getResources().getString(id));
    }


    /**
     * Handles the profile-add controls, the module buttons, settings and folder search. Module
     * buttons start their screen by action and then broadcast a finish request so the current
     * screen closes. Settings and search only close the drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addProfileBottomLayout:
            case R.id.addProfileButton:
                if (mBarProfileHolder != null)
                    mBarProfileHolder.onAddProfileClicked();
                break;
            case R.id.navButtonEmail:
                Intent data = new Intent();
                data.setAction("windroid.VIEW_EMAILLIST");
                v.getContext().startActivity(data);
                v.getContext().sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
                break;
            case R.id.navButtonContact:
                data = new Intent();
                data.setAction("windroid.VIEW_CONTACTS");
                v.getContext().startActivity(data);
                v.getContext().sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
                break;
            case R.id.navButtonCalendar:
                data = new Intent();
                // Calendar always opens in day view with the show-today extra, whatever mode was
                // used last.
                data.setAction("windroid.VIEW_CALENDAR_DAY");
                data.putExtra("windroid.extra.SHOW_TODAY", true);
                v.getContext().startActivity(data);
                v.getContext().sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
                break;
            case R.id.navButtonTask:
                data = new Intent();
                data.setAction("windroid.VIEW_TASKS");
                v.getContext().startActivity(data);
                v.getContext().sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
                break;
            case R.id.navButtonNote:
                data = new Intent();
                data.setAction("windroid.VIEW_NOTES");
                v.getContext().startActivity(data);
                v.getContext().sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
                break;
            case R.id.navButtonSettings:
                data = new Intent();
                data.setAction("windroid.NEW_PREFERENCES");
                v.getContext().startActivity(data);
                closeDrawers();
                break;
            case R.id.folderSearchBtn:
                data = new Intent();
                data.setAction("windroid.MAIL_SEARCH_FOLDER");
                v.getContext().startActivity(data);
                closeDrawers();
                break;
        }
        // When no module with folders is shown (7 or 0), every click that reaches this method also
        // broadcasts a request to close the drawer. This includes the add-profile controls.
        if (mCurrentView == 7 || mCurrentView == 0) {
            v.getContext().sendBroadcast(new Intent(
                    "INTENT_FILTER_CLOSE_NAV_DRAWER"));
        }
    }

    /**
     * Reloads folders for the module from the database. A null result hides the list. Any other
     * result, even an empty one, goes to showFolders, which also hides an empty list.
     */
    protected void updateFolders() {
        mExpandedFolders = new Hashtable<String,Folder>();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
        mFolders = Folder.getFolderArrayWithLevels(db, getFolderTypeForView(), false);
        if(mFolders == null) {
            if(mFolderList != null) {
                mFolderList.setVisibility(View.GONE);
            }
        } else {
                showFolders();
        }
    }

    /**
     * Maps the module number to the folder-type string used in the folder query. Mail, 0, 7 and
     * any other value fall to the default "IPF.Note".
     */
    protected String getFolderTypeForView() {
        String s="";
        switch(mCurrentView)
        {
            case 2:s="IPF.Appointment";break;
            case 3:s="IPF.Contact";break;
            case 5:s="IPF.StickyNote";break;
            case 4:s="IPF.Task";break;
            default:s="IPF.Note";break;
        }
        return s;
    }

    /**
     * Closes the left drawer before passing on the selection. The synthetic "All" row, with _id
     * -1, is passed to the host as null, meaning no single folder. A null item does nothing, and
     * any exception thrown here, including a failed cast, is caught and dropped.
     */
    AdapterView.OnItemClickListener listClickListener= new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
            Object itm=adapter.getItemAtPosition(pos);
            closeDrawer(Gravity.LEFT);
            try {

                if (itm != null) {
                    Folder fld = (Folder) itm;
                    if (mBarHost != null)
                    {
                        if(fld != null && fld._id == -1)
                            mBarHost.onFolderSelected(null);
                        else
                            mBarHost.onFolderSelected(fld);
                    }
                }
            }
            catch(Exception e)
            {
            }
        }
    };

    /**
     * Builds the displayed folder list and a new adapter with this class as its host. The list
     * starts with a synthetic "All" entry, then every top-level folder, then each child folder
     * whose IsFolderVisible(false) is true. For example, a root Inbox and a hidden child Sub give
     * [All, Inbox].
     */
    public void showFolders()
        {
            if (mFolderList != null)
            {
                if (mCurrentView == 7)
                    mFolderList.setVisibility(View.GONE);
                else
                    if (mFolders == null || mFolders.size() <= 0)
                        mFolderList.setVisibility(View.GONE);
                    else {
                        mFolderList.setVisibility(View.VISIBLE);
                        ArrayList<Folder> flds = new ArrayList<Folder>();

                        // Name and DistingiushedName both get the localised "All" text. The _id of
                        // -1 is what listClickListener uses to recognise this row.
                        Folder allFolder = new Folder();
                        allFolder.Name = allFolder.DistingiushedName = getResources().getString(R.string.All);
                        allFolder._id = -1;
                        flds.add(allFolder);

                        for(int i = 0; i < mFolders.size(); i++) {
                            Folder fld = mFolders.get(i);
                            if(fld.mParent == null)
                                flds.add(fld);
                            else
                            if(fld.IsFolderVisible(false))
                                flds.add(fld);

                        }

                        mFolderListAdapter = new SYMNavBarFolderListAdapter(getContext(),
                                R.layout.sym_navbar_folder_row, R.id.txtFolderName, flds, false,true,false, this,false);

                        mFolderListAdapter.setShowThemeColor(true);
                        mFolderList.setAdapter(mFolderListAdapter);
                        mFolderList.setOnItemClickListener(listClickListener);
                    }
             }
        }

    /**
     * Rebuilds the same filtered list as showFolders but passes it to the existing adapter with
     * the selected folder, so the adapter and scroll state are kept. It needs mFolderListAdapter
     * from an earlier showFolders.
     */
    public void updateList() {
        if (mFolderList != null)
        {
            if (mCurrentView == 7)
                mFolderList.setVisibility(View.GONE);
            else
            if (mFolders == null || mFolders.size() <= 0)
                mFolderList.setVisibility(View.GONE);
            else {
                mFolderList.setVisibility(View.VISIBLE);
                ArrayList<Folder> flds = new ArrayList<Folder>();

                Folder allFolder = new Folder();
                allFolder.Name = allFolder.DistingiushedName = getResources().getString(R.string.All);
                allFolder._id = -1;
                flds.add(allFolder);

                for(int i = 0; i < mFolders.size(); i++) {
                    Folder fld = mFolders.get(i);
                    if(fld.mParent == null)
                        flds.add(fld);
                    else
                    if(fld.IsFolderVisible(false))
                        flds.add(fld);

                }

                // The adapter receives the currently selected folder, resolved from stored
                // settings, along with the list. currentSelectedFolder may return null.
                mFolderListAdapter.updateFolders(flds, currentSelectedFolder());
                mFolderList.invalidate();
            }
        }
    }

    /**
     * Implemented by the host that applies the calendar mode picked in the drawer, called from
     * setChoosenCalView.
     */
    public interface ISYMCalViewSelectedListener {
        public void setChoosenCalendarMode(CalendarView.VIEW_MODE mode);
    }

    /**
     * Called back by the folder adapter. It saves the first visible position and the pixel top of
     * the first child, toggles the folder's bExpanded flag, rebuilds the list and restores the
     * scroll. For example, position 4 with top -12 is restored by setSelectionFromTop(4, -12), so
     * the same row stays partly scrolled off. An empty list gives an offset of 0.
     */
    @Override
    public void expandFolder(Folder fldr) {
        int scroll=mFolderList.getFirstVisiblePosition();
        View v=mFolderList.getChildAt(0);
        int i=v==null ? 0:v.getTop();

        fldr.bExpanded=!fldr.bExpanded;
        updateList();
        mFolderList.setSelectionFromTop(scroll,i);
    }

    /**
     * Records the open state reported by the host and echoes it back through gotFocus, if a host
     * is set.
     */
    public void setDrawerOpened(boolean opened) {
        isOpened = opened;
        if(mBarHost != null)
            mBarHost.gotFocus(isOpened);
    }

    public boolean isDrawerOpened() {
        return isOpened;
    }

    /**
     * Finds the stored folder for the module: calendar, contacts, notes and tasks come from the
     * runtime settings, and mail comes from the provider's account details. Modules 0, 7 and
     * others, and a missing id, give null. Any exception is printed, and the method returns null.
     */
    private Folder currentSelectedFolder() {
        Folder selectedFolder = null;
        try {
            String currentFolder = null;
            switch (mCurrentView) {
                case 2:
                    RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(
                            getContext());
                    if (rts.CurrentEventFolder != null)
                        currentFolder = rts.CurrentEventFolder;
                    break;
                case 3:
                     rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(
                            getContext());
                    if (rts.CurrentContactFolder != null)
                        currentFolder = rts.CurrentContactFolder;
                    break;
                case 5:
                    rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(
                            getContext());
                    if (rts.CurrentNotesFolder != null)
                        currentFolder = rts.CurrentNotesFolder;
                    break;
                case 4:
                    rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(
                            getContext());
                    if (rts.CurrentTaskFolder != null)
                        currentFolder = rts.CurrentTaskFolder;
                    break;
                case 1:
                    BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(
                            getContext(),
                            "Exchange Mail"
                    );
                    if (bsp.mAccountParams.CurrentOpenFolder != null)
                        currentFolder = bsp.mAccountParams.CurrentOpenFolder;
                    break;
                default:
                    break;
            }
            if(currentFolder != null) {
                selectedFolder = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), currentFolder);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return selectedFolder;
    }
}
