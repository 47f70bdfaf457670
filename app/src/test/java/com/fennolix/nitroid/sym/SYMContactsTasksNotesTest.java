/*
 * End-to-end Robolectric tests of the contacts, tasks and notes screens against an in-process
 * ActiveSync server backed by a Mailbox. Setup configures and probes an account, enables every
 * folder, puts one contact, one task and one note on the server, and syncs them into the app
 * database. Each test opens a module from the home activity, waits for its list to load in the
 * background, and clicks rows and toolbar buttons found by their drawable tag. Changes are checked
 * by running the sync the app asked for and reading the Mailbox items. Started services are only
 * recorded, so runRequestedSync starts the sync service itself and waits for its thread.
 */
package com.fennolix.nitroid.sym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.daemon.ExchangeListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.LayoutsTest;
import com.fennolix.nitroid.sym.contact.SYMContactAddEditFragment;
import com.fennolix.nitroid.sym.contact.SYMContactDetailFragment;
import com.fennolix.nitroid.sym.contact.SYMContactsListAdapter;
import com.fennolix.nitroid.sym.contact.SYMContactsListFragment;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.notes.SYMNoteAddEditFragment;
import com.fennolix.nitroid.sym.notes.SYMNoteDetailFragment;
import com.fennolix.nitroid.sym.notes.SYMNotesListFragment;
import com.fennolix.nitroid.sym.notes.SYMNotesViewActivity;
import com.fennolix.nitroid.sym.task.SYMTaskAddEditFragment;
import com.fennolix.nitroid.sym.task.SYMSwipableTaskListAdapter;
import com.fennolix.nitroid.sym.task.SYMTaskDetailFragment;
import com.fennolix.nitroid.sym.task.SYMTasksListFragment;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Contacts, tasks and notes from the home screen, with an account synced from the stand-in
 * Exchange server: each module's host lists the account's items, opens one, and an item made or
 * changed in the app goes up with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SYMContactsTasksNotesTest
{
    /**
     * The server-side mailbox: tests add items to it before a sync and read it back after the app
     * uploads.
     */
    Mailbox mb;
    ActiveSyncServer srv;
    Context ctx;
    AccountParameters ap;
    BaseServiceProvider bsp;
    /**
     * Server ids of the three items setup adds, used to tell them from items the app creates.
     */
    String ctId, tkId, ntId;

    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        // Started on port 0, with the actual port read back through srv.port() for the account's
        // server name.
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        ap = new AccountParameters();
        ap.init();
        ap.UserID = "user";
        ap.Domain = "";
        ap.ServerName = "127.0.0.1:" + srv.port();
        // The ActiveSync server name is set to the same host and port as the main server name.
        ap.ASServerName = ap.ServerName;
        ap.EmailAddress = "user@example.com";
        ap.StrPassword = "secret";
        ap.IsSSL = false;
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        sc._id = 0;
        sc.UserID = "user";
        sc.ServerName = ap.ServerName;
        // The security config shares the account's user and server and gets the device id the
        // request base derives for this context.
        sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The account is stored before the protocol probe runs.
        ap.save(db, "");
        ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
        probe.setContext(ctx);
        probe.mAccountParams = ap;
        StringBuilder sb = new StringBuilder();
        // The probe must succeed, and its error text in sb becomes the failure message.
        assertTrue(sb.toString(), probe.checkProtocol(ap, sc, true, sb));
        // The wipe is followed by saving the account again, and the account is saved once more
        // after initForProtocol, so the stored row carries ap's fields after each step.
        DBHelpers.wipeData(db);
        ap.save(db, "");
        // The service provider is chosen by the account type string.
        bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        bsp.selectDefaultFolders(ap);
        // Every folder is enabled so sync() fetches all of them. notesPullToRefreshBringsANewNote
        // undoes this.
        for (Folder f : Folder.getFolderArray(db))
        {
            f.IsEnabled = true;
            f.save(db, "");
        }

        Mailbox.Item ct = new Mailbox.Item();
        ct.cls = "Contacts";
        ct.set(1, "FirstName", "Erin");
        ct.set(1, "LastName", "Stone");
        ct.set(1, "FileAs", "Stone, Erin");
        ct.set(1, "Email1Address", "erin@example.com");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CONTACTS).id, ct);
        // Each id is read after addItem, and later tests look the item up on the server by it.
        ctId = ct.id;
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "File taxes");
        tk.set(9, "Complete", "0");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        tkId = tk.id;
        Mailbox.Item nt = new Mailbox.Item();
        nt.cls = "Notes";
        nt.set(23, "Subject", "Ideas");
        nt.body = "Build a boat";
        mb.addItem(mb.folderOfType(Mailbox.TYPE_NOTES).id, nt);
        ntId = nt.id;
        // Brings the three server items into the app database before any screen opens.
        sync();
    }

    @After
    public void tearDown()
    {
        // Stops the server only. The app database is not cleared here.
        srv.stop();
    }

    /**
     * Calls synchronizeAll until it reports no more data or a negative result, rereading the
     * enabled folders each time. A negative result fails the assert with the text gathered in sb.
     */
    void sync()
    {
        IntWrapper nNew = new IntWrapper(0);
        BoolWrapper bMore = new BoolWrapper();
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        int n;
        do
            n = bsp.synchronizeAll(null, Folder.getEnabledFolders(db, true), null, null, null, ap, bMore, nNew, sb);
        while (n >= 0 && bMore.Value);
        assertTrue(sb.toString(), n >= 0);
    }

    /** Clicks a home button and starts, as Android would, the activity its intent resolves to. */
    <T extends Activity> T openFromHome(int buttonId, Class<T> host)
    {
        // A fresh home activity is built on each call, so a test can open several modules one
        // after another.
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View btn = home.findViewById(buttonId);
        assertTrue(btn.isShown());
        btn.performClick();
        // Robolectric records the started activity instead of starting it, so the intent is taken
        // from the shadow.
        Intent i = shadowOf(home).getNextStartedActivity();
        assertNotNull(i);
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(i, 0);
        // Checks that the package manager resolves the button's intent to the expected host, so
        // the manifest mapping is tested too.
        assertEquals(host.getName(), ri.activityInfo.name);
        T act = Robolectric.buildActivity(host, i).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    /** Runs the main looper until the list shows n rows (the lists load on a background task). */
    static android.widget.ListView waitForRows(Activity act, int listId, int n) throws InterruptedException
    {
        android.widget.ListView lv = null;
        // Up to 500 tries 20 ms apart, about ten seconds, idling first so a finished load is seen
        // before the check. At least n rows pass, so a longer list is accepted.
        for (int i = 0; i < 500; i++)
        {
            ShadowLooper.idleMainLooper();
            lv = (android.widget.ListView) act.findViewById(listId);
            if (lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() >= n)
                return lv;
            Thread.sleep(20);
        }
        // The error names the list id and row count that never appeared.
        throw new AssertionError("list " + listId + " has no " + n + " rows");
    }

    /** Clicks a row as the list would. */
    static View clickRow(android.widget.ListView lv, int pos)
    {
        // Builds a fresh row from the adapter rather than taking an attached child, so the
        // position need not be on screen. The returned row lets tests read its text.
        View row = lv.getAdapter().getView(pos, null, lv);
        lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
        return row;
    }

    static String text(View root, int id)
    {
        // Throws if the id is missing or the view is not a TextView, which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static SYMBaseFragment sidePane(android.support.v4.app.FragmentActivity act)
    {
        // The list or side fragment, which onATabletTheFirstItemOpensBesideTheList expects in
        // dual-pane layouts.
        return (SYMBaseFragment) act.getSupportFragmentManager().findFragmentById(R.id.sidePane);
    }

    static SYMBaseFragment mainPane(android.support.v4.app.FragmentActivity act)
    {
        // The fragment in the main container: the list on a phone, or whichever detail or edit
        // fragment replaced it.
        return (SYMBaseFragment) act.getSupportFragmentManager().findFragmentById(R.id.mainPane);
    }

    /** The toolbar button of a SYM fragment, found by the drawable id it is tagged with. */
    static View toolbarButton(SYMBaseFragment f, int drawableId)
    {
        // Buttons carry their drawable id as an Integer tag, compared with equals since tags are
        // objects.
        ViewGroup bar = (ViewGroup) f.getView().findViewById(R.id.actionButtonsLayout);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (Integer.valueOf(drawableId).equals(bar.getChildAt(i).getTag()))
                return bar.getChildAt(i);
        throw new AssertionError("no toolbar button " + drawableId);
    }

    /** The last refresh the app asked for since the last call (services started are recorded, not run). */
    static Intent requestedSync(Activity act)
    {
        Intent svc, found = null;
        // Drains every recorded service start and keeps the last one aimed at ExchangeListenerSvc,
        // so a later call sees only newer requests. Tests call it just to discard earlier ones.
        while ((svc = shadowOf(act).getNextStartedService()) != null)
            if (svc.getComponent() != null && ExchangeListenerSvc.class.getName().equals(svc.getComponent().getClassName()))
                found = svc;
        return found;
    }

    /** Runs the refresh the app asked for (the service it started) and waits for the sync thread. */
    void runRequestedSync(Activity act) throws InterruptedException
    {
        Intent svc = requestedSync(act);
        assertNotNull("no sync requested", svc);
        // create() runs the service's onCreate, which is what begins the sync here.
        Robolectric.buildService(ExchangeListenerSvc.class, svc).create();
        // Waits up to 1500 times 20 ms, about thirty seconds, for the sync thread to end, then
        // asserts that it did.
        for (int i = 0; i < 1500 && StartupReceiver.isThreadRunning(); i++)
            Thread.sleep(20);
        assertFalse(StartupReceiver.isThreadRunning());
    }

    @Test
    public void contactsListOpenAndEditGoesUp() throws Exception
    {
        SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        android.widget.ListView lv = waitForRows(act, R.id.lstContacts, 1);
        assertEquals("Stone, Erin", ((Contact) lv.getAdapter().getItem(0)).FullName);
        clickRow(lv, 0);
        SYMBaseFragment detail = mainPane(act);
        assertTrue(detail instanceof SYMContactDetailFragment);
        assertEquals("Stone, Erin", text(detail.getView(), R.id.fullName));
        // No control on the detail or the edit form may lack a label, so the expected list of
        // unlabelled controls is empty.
        assertEquals("[]", LayoutsTest.unlabelledControls(detail.getView()).toString());
        toolbarButton(detail, R.drawable.appb_edit).performClick();
        ShadowLooper.idleMainLooper();
        SYMBaseFragment edit = mainPane(act);
        assertTrue(edit instanceof SYMContactAddEditFragment);
        assertEquals("[]", LayoutsTest.unlabelledControls(edit.getView()).toString());
        ((EditText) edit.getView().findViewById(R.id.edtTitle)).setText("Engineer");
        toolbarButton(edit, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        // After saving, the main pane shows the detail again with the new title.
        assertEquals("Engineer", text(mainPane(act).getView(), R.id.Title));
        runRequestedSync(act);
        // The job title must reach the server item after the sync.
        assertEquals("Engineer", mb.item(ctId).prop("JobTitle"));
        // the contact has no birthday or anniversary: none goes up (not 1 January 1970)
        assertNull(mb.item(ctId).prop("Birthday"));
        assertNull(mb.item(ctId).prop("Anniversary"));
    }

    /** The card shows a Call and an SMS only beside a number the contact has. */
    @Test
    public void aMobileAloneShowsOneCallAndOneSmsInItsRow() throws Exception
    {
        Mailbox.Item ct = new Mailbox.Item();
        ct.cls = "Contacts";
        ct.set(1, "FileAs", "Lee, Ada");
        ct.set(1, "MobilePhoneNumber", "555 0101");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CONTACTS).id, ct);
        // The new server contact is synced before the screen opens, so the list has two rows.
        sync();
        SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        // Row 0 is expected to be the new contact, sorted before the one setup added.
        clickRow(waitForRows(act, R.id.lstContacts, 2), 0);
        View card = mainPane(act).getView();
        assertEquals("Lee, Ada", text(card, R.id.fullName));
        for (String word : new String[] { "Call", "SMS" })
        {
            java.util.ArrayList<View> shown = new java.util.ArrayList<View>();
            // Matches views whose content description contains the word, so each word must label
            // exactly one control.
            card.findViewsWithText(shown, word, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertEquals(word, 1, shown.size());
            // The one match must sit in the mobile number's row.
            assertSame(card.findViewById(R.id.mobilePhoneContainer), shown.get(0).getParent());
        }
    }

    /** A server contact's Work 2 and Home 2 numbers and IM address show on its card, and an edit of them goes up. */
    @Test
    public void secondNumbersAndAnIMAddressComeDownAndGoUp() throws Exception
    {
        Mailbox.Item ct = new Mailbox.Item();
        ct.cls = "Contacts";
        ct.set(1, "FirstName", "Ada");
        ct.set(1, "LastName", "Lee");
        ct.set(1, "FileAs", "Lee, Ada");
        ct.set(1, "Business2PhoneNumber", "555 0102");
        ct.set(1, "Home2PhoneNumber", "555 0103");
        ct.set(12, "IMAddress", "ada@im.example.com");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CONTACTS).id, ct);
        sync();
        SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        clickRow(waitForRows(act, R.id.lstContacts, 2), 0);
        View card = mainPane(act).getView();
        assertEquals("555 0102", text(card, R.id.txtWorkPhone2));
        assertEquals("555 0103", text(card, R.id.txtHomePhone2));
        assertEquals("ada@im.example.com", text(card, R.id.txtim1));
        toolbarButton(mainPane(act), R.drawable.appb_edit).performClick();
        ShadowLooper.idleMainLooper();
        View edit = mainPane(act).getView();
        ViewGroup rows = (ViewGroup) edit.findViewById(R.id.phoneFieldsContainer);
        // Each phone row's number gets 555 replaced by 556, so the server values show that both
        // numbers were edited.
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            EditText number = (EditText) rows.getChildAt(i).findViewById(R.id.edtField);
            number.setText(number.getText().toString().replace("555", "556"));
        }
        ((EditText) edit.findViewById(R.id.edtIM1)).setText("lee@im.example.com");
        toolbarButton(mainPane(act), R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        runRequestedSync(act);
        // All three edited fields must reach the server under their own property names.
        assertEquals("556 0102", mb.item(ct.id).prop("Business2PhoneNumber"));
        assertEquals("556 0103", mb.item(ct.id).prop("Home2PhoneNumber"));
        assertEquals("lee@im.example.com", mb.item(ct.id).prop("IMAddress"));
    }

    @Test
    public void tasksListOpenAndEditGoesUp() throws Exception
    {
        SYMTasksViewActivity act = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        android.widget.ListView lv = waitForRows(act, R.id.lstTasks, 1);
        // The returned row is the one built for the click, and its subject shows what the list
        // displays.
        View row = clickRow(lv, 0);
        assertEquals("File taxes", text(row, R.id.Subject));
        SYMBaseFragment detail = mainPane(act);
        assertTrue(detail instanceof SYMTaskDetailFragment);
        assertEquals("File taxes", text(detail.getView(), R.id.txtSubjectTask));
        toolbarButton(detail, R.drawable.appb_edit).performClick();
        ShadowLooper.idleMainLooper();
        SYMBaseFragment edit = mainPane(act);
        assertTrue(edit instanceof SYMTaskAddEditFragment);
        assertEquals("[]", LayoutsTest.unlabelledControls(edit.getView()).toString());
        ((EditText) edit.getView().findViewById(R.id.edtSubject)).setText("File taxes 2026");
        // The click toggles Completed from the synced value 0, which the server must then hold as
        // 1.
        edit.getView().findViewById(R.id.chkCompleted).performClick();
        toolbarButton(edit, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("File taxes 2026", text(mainPane(act).getView(), R.id.txtSubjectTask));
        runRequestedSync(act);
        assertEquals("File taxes 2026", mb.item(tkId).prop("Subject"));
        assertEquals("1", mb.item(tkId).prop("Complete"));
    }

    /**
     * The tasks list takes the key broadcast the app sends (it opens the search) on a receiver
     * registered for the app alone, not exported to other apps.
     */
    @Test
    public void theTasksListsKeyReceiverIsTheAppsOwn() throws Exception
    {
        SYMTasksViewActivity act = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        waitForRows(act, R.id.lstTasks, 1);
        org.robolectric.shadows.ShadowApplication.Wrapper key = null;
        // Keeps the last registered receiver whose filter has the dispatch-key action.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.intentFilter.hasAction(SYMBaseFragment.INTENT_FILTER_DISPATCH_KEY))
                key = w;
        assertNotNull(key);
        // The receiver's registration flags must include RECEIVER_NOT_EXPORTED.
        assertTrue("flags " + key.flags, (key.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        // The app's own key broadcast must reach the receiver and start the search activity.
        act.sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_DISPATCH_KEY).putExtra("KeyCode", 34));
        ShadowLooper.idleMainLooper();
        assertEquals("windroid.ANY_SEARCH", shadowOf(act).getNextStartedActivity().getAction());
    }

    /** A new task's form scrolls, so with Reminder ticked its Completed box below the screen can be reached. */
    @Test
    public void theNewTaskFormScrollsToItsCompletedBox() throws Exception
    {
        SYMTasksViewActivity act = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        waitForRows(act, R.id.lstTasks, 1);
        // The compose button opens an empty task form in the main pane.
        act.findViewById(R.id.floatCompose).performClick();
        ShadowLooper.idleMainLooper();
        SYMBaseFragment edit = mainPane(act);
        assertTrue(edit instanceof SYMTaskAddEditFragment);
        // Ticking Reminder adds fields above Completed, pushing it further down the form.
        edit.getView().findViewById(R.id.chkRemind).performClick();
        View v = edit.getView().findViewById(R.id.chkCompleted);
        // Walks up from the checkbox to the fragment's root, stopping at the first ScrollView
        // found.
        while (v != edit.getView() && !(v instanceof android.widget.ScrollView))
            v = (View) v.getParent();
        assertTrue(v instanceof android.widget.ScrollView);
    }

    /** The task shown is deleted elsewhere while the screen is away: back on it, its detail closes. */
    @Test
    public void aTaskDeletedWhileAwayClosesItsDetail() throws Exception
    {
        // Built straight from the tasks intent, so the same controller can pause, stop and resume
        // it.
        org.robolectric.android.controller.ActivityController<SYMTasksViewActivity> c =
                Robolectric.buildActivity(SYMTasksViewActivity.class, new Intent("windroid.VIEW_TASKS")).setup();
        android.widget.ListView lv = waitForRows(c.get(), R.id.lstTasks, 1);
        // The row's item id is the task's database _id, used for the delete below.
        long id = lv.getAdapter().getItemId(0);
        clickRow(lv, 0);
        assertTrue(mainPane(c.get()) instanceof SYMTaskDetailFragment);
        // The screen is stopped before the row is deleted, so the detail must notice the deletion
        // when it resumes.
        c.pause().stop();
        new com.fennolix.data.appobjects.Task().deleteWhere(BaseServiceProvider.getDatabase(ctx, false), "_id=?", new String[] { "" + id }, "");
        c.start().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(mainPane(c.get()) instanceof SYMTaskDetailFragment);
    }

    /** A task with a reminder shows the bell in the tasks list. */
    @Test
    public void aTaskWithAReminderShowsTheBellInTheList() throws Exception
    {
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "Call Ann");
        tk.set(9, "Complete", "0");
        tk.set(9, "ReminderSet", "1");
        // 86400000 ms is one day, so the reminder is a day ahead.
        tk.set(9, "ReminderTime", Mailbox.compactDate(System.currentTimeMillis() + 86400000L));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        sync();
        SYMTasksViewActivity act = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        android.widget.ListView lv = waitForRows(act, R.id.lstTasks, 2);
        View row = lv.getAdapter().getView(0, null, lv);
        // The two rows may come in either order, so the other row is taken if the first is not the
        // new task.
        if (!"Call Ann".equals(text(row, R.id.Subject)))
            row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Call Ann", text(row, R.id.Subject));
        assertTrue(SYMMailCalendarTest.shownIn(row, R.id.imgTaskReminder));
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.imgTaskReminder)).getDrawable());
    }

    /**
     * Outside swiping, search and filters the task and contact lists show their items alone: a row's
     * swipe menu ("Complete", "Send mail") shows once a swipe uncovers it, the tasks' search field and
     * search bar only in a search, the applied filters' grid only with filters applied.
     */
    @Test
    public void taskAndContactListsShowWhatAModeShowsOnlyInThatMode() throws Exception
    {
        SYMTasksViewActivity tasks = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        android.widget.ListView lv = waitForRows(tasks, R.id.lstTasks, 1);
        View screen = lv.getRootView();
        // None of the search, history or filter-grid views may show on a list that has just
        // opened.
        for (int id : new int[] { R.id.txtTaskSearch, R.id.sym_toolbar_search, R.id.searchHistoryList, R.id.searchResultsView,
                R.id.gridview })
            assertFalse(tasks.getResources().getResourceEntryName(id), SYMMailCalendarTest.shownIn(screen, id));
        View row = lv.getAdapter().getView(0, null, lv);
        assertFalse(SYMMailCalendarTest.shownIn(row, R.id.btnRightMenuTitle));
        assertFalse(SYMMailCalendarTest.shownIn(row, R.id.leftSwipeMenu));
        ((SYMSwipableTaskListAdapter) lv.getAdapter()).updateSwipableView(row, 1);
        assertTrue(SYMMailCalendarTest.shownIn(row, R.id.btnRightMenuTitle));
        assertEquals(tasks.getString(R.string.complete), text(row, R.id.btnRightMenuTitle));

        SYMContactsViewActivity contacts = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        lv = waitForRows(contacts, R.id.lstContacts, 1);
        row = lv.getAdapter().getView(0, null, lv);
        assertFalse(SYMMailCalendarTest.shownIn(row, R.id.btnRightMenuTitle));
        ((SYMContactsListAdapter) lv.getAdapter()).updateSwipableView(row, 1);
        assertTrue(SYMMailCalendarTest.shownIn(row, R.id.btnRightMenuTitle));
        assertEquals(contacts.getString(R.string.send_mail), text(row, R.id.btnRightMenuTitle));
    }

    /**
     * A list screen whose view is made again hands the applied filters' grid the list it keeps, then
     * fills that same list anew and gives it again: the grid shows the filters and the list keeps them.
     */
    @Test
    public void appliedFiltersGivenTheListTheGridWasMadeWithAreKept() throws Exception
    {
        SYMTasksViewActivity act = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        java.util.ArrayList<Object> filters = new java.util.ArrayList<Object>();
        filters.add(Byte.valueOf((byte) 1));
        // The adapter is built over this list, and the same object is cleared, refilled and passed
        // back, as a rebuilt list screen does.
        SYMAppliedFiltersAdapter adapter = new SYMAppliedFiltersAdapter(act, null, filters);
        filters.clear();
        filters.add(Byte.valueOf((byte) 2));
        adapter.updateFilters(filters);
        // Both the list and the adapter must end with the new value alone. If updateFilters
        // cleared its kept list before copying the argument, which is the same list, both would be
        // empty.
        assertEquals(1, filters.size());
        assertEquals(1, adapter.getCount());
        assertEquals(Byte.valueOf((byte) 2), adapter.getItem(0));
    }

    /** Clearing a category chip on the task, note or contact list drops that id alone, not part of a longer id. */
    @Test
    public void clearingACategoryFilterKeepsALongerIdThatContainsIt() throws Exception
    {
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(ctx);
        try
        {
            // All three settings hold ids 1 and 12.
            rts.TaskFilterCategories = rts.NotesFilterCategories = rts.ContactsFilterCategories = "1,12,";
            ((SYMTasksListFragment) mainPane(openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class))).clearAppliedFilter("1");
            ((SYMNotesListFragment) mainPane(openFromHome(R.id.BtnNotes, SYMNotesViewActivity.class))).clearAppliedFilter("1");
            ((SYMContactsListFragment) mainPane(openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class))).clearAppliedFilter("1");
            // Each of the three must end as ",12,": id 1 removed, 12 kept.
            assertEquals(",12, ,12, ,12,", rts.TaskFilterCategories + " " + rts.NotesFilterCategories + " " + rts.ContactsFilterCategories);
        }
        finally
        {
            RuntimeSettings.clearSettings(); // the settings are kept in a static
        }
    }

    @Test
    public void notesListOpenAndNewNoteGoesUp() throws Exception
    {
        SYMNotesViewActivity act = openFromHome(R.id.BtnNotes, SYMNotesViewActivity.class);
        android.widget.ListView lv = waitForRows(act, R.id.lstNotes, 1);
        View row = clickRow(lv, 0);
        assertEquals("Build a boat", text(row, R.id.Subject));
        SYMBaseFragment detail = mainPane(act);
        assertTrue(detail instanceof SYMNoteDetailFragment);
        assertEquals("Build a boat", text(detail.getView(), R.id.txtNoteBody));
        // Back returns from the detail to the list, which is waited for again before Compose is
        // used.
        act.onBackPressed();
        ShadowLooper.idleMainLooper();
        waitForRows(act, R.id.lstNotes, 1);
        View compose = act.findViewById(R.id.floatCompose);
        assertTrue(compose.isShown());
        compose.performClick();
        ShadowLooper.idleMainLooper();
        SYMBaseFragment edit = mainPane(act);
        assertTrue(edit instanceof SYMNoteAddEditFragment);
        ((EditText) edit.getView().findViewById(R.id.edtDescription)).setText("Groceries\nMilk");
        toolbarButton(edit, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mainPane(act) instanceof SYMNotesListFragment);
        // Saving returns to the list, which must show the new note beside the synced one.
        waitForRows(act, R.id.lstNotes, 2);
        runRequestedSync(act);
        Mailbox.Item up = null;
        // The uploaded note is the one whose id is not the note setup added.
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_NOTES).id))
            if (!i.id.equals(ntId))
                up = i;
        assertNotNull(up);
        assertEquals("Groceries", up.prop("Subject"));
        assertEquals("Groceries\nMilk", up.body);
    }

    /**
     * With the folders quick config chooses, the Notes tile's pull-to-refresh syncs the notes
     * folder: a note new on the server shows in the list.
     */
    @Test
    public void notesPullToRefreshBringsANewNote() throws Exception
    {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // Every folder is disabled, and the defaults chosen by selectDefaultFolders are then
        // enabled again.
        for (Folder f : Folder.getFolderArray(db))
        {
            f.IsEnabled = false;
            f.save(db, "");
        }
        bsp.selectDefaultFolders(ap);
        Mailbox.Item nt = new Mailbox.Item();
        nt.cls = "Notes";
        nt.set(23, "Subject", "Recipes");
        nt.body = "Soup";
        // The note is added after setup's sync, so only a new sync can bring it into the list.
        mb.addItem(mb.folderOfType(Mailbox.TYPE_NOTES).id, nt);
        SYMNotesViewActivity act = openFromHome(R.id.BtnNotes, SYMNotesViewActivity.class);
        waitForRows(act, R.id.lstNotes, 1);
        // Drops sync requests made while opening, so the next run uses the one the refresh asks
        // for.
        requestedSync(act);
        android.support.v4.widget.SwipeRefreshLayout pull = (android.support.v4.widget.SwipeRefreshLayout) act.findViewById(R.id.swipe_container);
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh as a pull would.
        java.lang.reflect.Field l = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) l.get(pull)).onRefresh();
        runRequestedSync(act);
        waitForRows(act, R.id.lstNotes, 2);
    }

    /** A note the server gave no date shows none in its detail, not the first day of 1970. */
    @Test
    public void aNoteWithoutDateShowsNoDate() throws Exception
    {
        SYMNotesViewActivity act = openFromHome(R.id.BtnNotes, SYMNotesViewActivity.class);
        clickRow(waitForRows(act, R.id.lstNotes, 1), 0);
        assertTrue(mainPane(act) instanceof SYMNoteDetailFragment);
        // The updated-on field of a note without a date must be an empty string.
        assertEquals("", text(mainPane(act).getView(), R.id.txtUpdatedOn));
    }

    /** The save button refuses a contact with no name or company; with a name it is created and goes up. */
    @Test
    public void aContactNeedsANameThenIsCreated() throws Exception
    {
        SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        waitForRows(act, R.id.lstContacts, 1);
        View compose = act.findViewById(R.id.floatCompose);
        assertTrue(compose.isShown());
        compose.performClick();
        ShadowLooper.idleMainLooper();
        SYMBaseFragment edit = mainPane(act);
        assertTrue(edit instanceof SYMContactAddEditFragment);
        // Drops earlier requests so the check below sees only one made by the refused save.
        requestedSync(act);
        toolbarButton(edit, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        // The refused save shows a confirmation dialog, found under an empty tag, and keeps the
        // form open.
        assertTrue(act.getFragmentManager().findFragmentByTag("") instanceof SYMAlertConfirmationDialog);
        assertSame(edit, mainPane(act));
        // No sync may be asked for, and the server still holds only setup's contact.
        assertNull(requestedSync(act));
        assertEquals(1, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CONTACTS).id).size());

        ((EditText) edit.getView().findViewById(R.id.edtFirstName)).setText("Gil");
        ((EditText) edit.getView().findViewById(R.id.edtLastName)).setText("Moss");
        toolbarButton(edit, R.drawable.appb_save).performClick();
        ShadowLooper.idleMainLooper();
        runRequestedSync(act);
        // The uploaded contact is the one whose id is not the contact setup added.
        Mailbox.Item up = null;
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CONTACTS).id))
            if (!i.id.equals(ctId))
                up = i;
        assertNotNull(up);
        assertEquals("Gil", up.prop("FirstName"));
        assertEquals("Moss", up.prop("LastName"));
    }

    /** An added number shows its type once, in words; the words open the type list and a pick changes them. */
    @Test
    public void anAddedNumberShowsItsTypeOnceInWords() throws Exception
    {
        SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        waitForRows(act, R.id.lstContacts, 1);
        act.findViewById(R.id.floatCompose).performClick();
        ShadowLooper.idleMainLooper();
        View edit = mainPane(act).getView();
        edit.findViewById(R.id.addPhoneBtn).performClick();
        ShadowLooper.idleMainLooper();
        TextView words = (TextView) edit.findViewById(R.id.spnFieldType);
        // A new phone row starts as Mobile, shown in words, with its popup field hidden.
        assertEquals("Mobile", words.getText().toString());
        assertFalse(edit.findViewById(R.id.spnFieldTypePopup).isShown());
        words.performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView types = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        assertTrue(types.isShown());
        assertEquals("Home", ((TextView) types.getAdapter().getView(2, null, types)).getText().toString());
        // Turns adapter position 2 into a child index by subtracting the first visible position,
        // then clicks it as the list would.
        types.performItemClick(types.getChildAt(2 - types.getFirstVisiblePosition()), 2, types.getAdapter().getItemId(2));
        ShadowLooper.idleMainLooper();
        assertEquals("Home", words.getText().toString());
    }

    /** After the type list refills, the type now at the position last picked takes too (a spinner selects as Android's does). */
    @Test
    public void aTypeAtThePositionLastPickedChangesTheRow() throws Exception
    {
        // The property turns on Robolectric's real spinner selection and is cleared in the finally
        // block, since system properties outlast the test.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try
        {
            SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
            waitForRows(act, R.id.lstContacts, 1);
            act.findViewById(R.id.floatCompose).performClick();
            ShadowLooper.idleMainLooper();
            View edit = mainPane(act).getView();
            edit.findViewById(R.id.addPhoneBtn).performClick();
            edit.findViewById(R.id.addPhoneBtn).performClick();
            ShadowLooper.idleMainLooper();
            ViewGroup rows = (ViewGroup) edit.findViewById(R.id.phoneFieldsContainer);
            TextView mobile = (TextView) rows.getChildAt(0).findViewById(R.id.spnFieldType);
            TextView work = (TextView) rows.getChildAt(1).findViewById(R.id.spnFieldType);
            pickType(work, 2);   // Work, Home, Work fax
            pickType(mobile, 5); // Mobile, Work, Home, Home fax, Other fax, Pager
            pickType(work, 2);   // Mobile, Work, Home
            // The last pick reuses the position picked before, but the list now holds a different
            // type there, and that type must take.
            assertEquals("Home", work.getText().toString());
        }
        finally
        {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Opens the row's type dialog and clicks adapter position n, turned into a child index of the
     * dialog's list.
     */
    void pickType(TextView words, int n)
    {
        words.performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView types = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getChildAt(n - types.getFirstVisiblePosition()), n, types.getAdapter().getItemId(n));
        ShadowLooper.idleMainLooper();
    }

    /** The list's search bar asks the server's address book; a directory entry opens in the detail pane. */
    @Test
    public void serverSearchFindsADirectoryContact() throws Exception
    {
        Mailbox.GalEntry g = new Mailbox.GalEntry();
        g.displayName = "Frank Hill";
        g.email = "frank@example.com";
        g.firstName = "Frank";
        g.lastName = "Hill";
        // The entry is put in the server's address book, not in the contacts folder, so only the
        // server search finds it.
        mb.gal.add(g);
        SYMContactsViewActivity act = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        waitForRows(act, R.id.lstContacts, 1);
        toolbarButton(mainPane(act), R.drawable.appb_search).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.widget.SearchView sv = (android.support.v7.widget.SearchView) act.findViewById(R.id.searchView);
        assertTrue(sv.isShown());
        // Sets the query without submitting it, which is enough for the server-search button to
        // show.
        sv.setQuery("frank", false);
        ShadowLooper.idleMainLooper();
        View server = act.findViewById(R.id.btnServerSrchView);
        assertTrue(server.isShown());
        server.performClick();
        android.widget.ListView lv = null;
        // The server search runs in the background, so the results list is polled for up to 1500
        // times 20 ms.
        for (int i = 0; i < 1500; i++)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            lv = (android.widget.ListView) act.findViewById(R.id.searchlstContacts);
            if (lv.getAdapter() != null && lv.getAdapter().getCount() > 0)
                break;
        }
        assertTrue(lv.isShown());
        // Exactly one directory entry matches the query.
        assertEquals(1, lv.getAdapter().getCount());
        // its swipe menu stays hidden until a swipe uncovers it
        assertFalse(SYMMailCalendarTest.shownIn(clickRow(lv, 0), R.id.btnRightMenuTitle));
        assertTrue(mainPane(act) instanceof SYMContactDetailFragment);
        // the detail names a contact last name first
        assertEquals("Hill Frank", text(mainPane(act).getView(), R.id.fullName));
    }

    /** On a landscape tablet each list sits in the side pane and its first item shows in the detail pane. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletTheFirstItemOpensBesideTheList() throws Exception
    {
        SYMContactsViewActivity c = openFromHome(R.id.BtnContacts, SYMContactsViewActivity.class);
        // The qualifiers give a wide landscape screen, on which the contacts host reports dual
        // pane.
        assertTrue(c.isDualPane);
        waitForRows(c, R.id.lstContacts, 1);
        // A further idle after the rows load lets the first item's detail open in the main pane.
        ShadowLooper.idleMainLooper();
        assertTrue(sidePane(c) instanceof SYMContactsListFragment);
        assertEquals("Stone, Erin", text(mainPane(c).getView(), R.id.fullName));
        SYMTasksViewActivity t = openFromHome(R.id.BtnTasks, SYMTasksViewActivity.class);
        waitForRows(t, R.id.lstTasks, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(sidePane(t) instanceof SYMTasksListFragment);
        assertEquals("File taxes", text(mainPane(t).getView(), R.id.txtSubjectTask));
        SYMNotesViewActivity n = openFromHome(R.id.BtnNotes, SYMNotesViewActivity.class);
        waitForRows(n, R.id.lstNotes, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(sidePane(n) instanceof SYMNotesListFragment);
        assertEquals("Build a boat", text(mainPane(n).getView(), R.id.txtNoteBody));
    }
}
