/*
 * Runs the app's screens, settings pages and dialogs under Robolectric against one account that
 * setUp builds and fills by syncing from a local ActiveSyncServer, which serves a Mailbox the test
 * writes to and reads from. Before any test runs, setUp has checked the protocol, enabled every
 * folder and synced until the provider reports nothing more, so screens that read mail, tasks,
 * notes or events find rows in the database. open is the common entry point: it resolves an intent
 * through the package manager, checks which activity it lands on, then builds and starts that
 * activity. Tests that wait on background work use waitFor, which idles the main looper until a
 * condition holds or ten seconds pass.
 */
package com.fennolix.nitroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.QuickResponse;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.settings.Categories;
import com.fennolix.nitroid.settings.EditHomePage;
import com.fennolix.nitroid.settings.Oof;
import com.fennolix.nitroid.settings.PeakTimes;
import com.fennolix.nitroid.settings.ViewHomePages;
import com.fennolix.nitroid.sym.utiity.SYMAlertSingleChoiceDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgChooseFolderDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgFilterDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgGetNumberDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgGetStringDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgMeetingResponseDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgQueueMessageDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgSnoozeSettingsDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgSpeakMessageDialogFragment;
import com.fennolix.preferences.NitroPreferences;
import com.fennolix.preferences.SettingsActivityBase;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;
import com.fennolix.stubs.updates.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The classic screens and settings screens, opened by their windroid.* actions as Android would
 * resolve them, with an account synced from the stand-in Exchange server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicScreensTest
{
    /**
     * The mailbox the server serves; setUp adds items to it and the out-of-office test reads the
     * fields the server writes back.
     */
    Mailbox mb;
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    ActiveSyncServer srv;
    Context ctx;
    /**
     * Account settings pointed at srv; saved to the database several times during setUp as the
     * setup steps proceed.
     */
    AccountParameters ap;
    /**
     * Provider for "Exchange Mail" that setUp initialises for ap and uses for the sync loop.
     */
    BaseServiceProvider bsp;

    @Before
    public void setUp() throws Exception
    {
        // The server is started with port 0 and its listening port is read back through srv.port()
        // when building ServerName below.
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        DBProfile.setDBPath(); // each test has a new app data folder
        // Clears the databases after the data path is set, so the following getDatabase calls work
        // on this test's folder.
        BaseServiceProvider.cleanupDatabases();
        ap = new AccountParameters();
        ap.init();
        ap.UserID = "user";
        ap.Domain = "";
        // Host and port of the local server; IsSSL false below keeps the connection plain,
        // matching the server the test started.
        ap.ServerName = "127.0.0.1:" + srv.port();
        ap.ASServerName = ap.ServerName;
        ap.EmailAddress = "user@example.com";
        ap.StrPassword = "secret";
        ap.IsSSL = false;
        // A fresh SecurityConfig with _id 0 and the same user and server as ap; it is passed to
        // both checkProtocol and initForProtocol.
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        sc._id = 0;
        sc.UserID = "user";
        sc.ServerName = ap.ServerName;
        // The device ID comes from ActiveSyncRequestBase so it is the one the app itself would
        // send.
        sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // ap must be saved before the probe, which reads the account through its own
        // mAccountParams and context.
        ap.save(db, "");
        ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
        probe.setContext(ctx);
        probe.mAccountParams = ap;
        StringBuilder sb = new StringBuilder();
        // checkProtocol writes its messages into sb, which doubles as the failure message for this
        // and the later asserts.
        assertTrue(sb.toString(), probe.checkProtocol(ap, sc, true, sb));
        // After the probe the data is wiped and the account written back, so the provider set up
        // next starts from the saved account row.
        DBHelpers.wipeData(db);
        ap.save(db, "");
        bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        // initForProtocol also reports into sb; the account is saved once more afterwards and then
        // default folders are selected for it.
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        bsp.selectDefaultFolders(ap);
        // Every folder is enabled so that getEnabledFolders in the sync loop returns all of them
        // and each kind of item is fetched.
        for (Folder f : Folder.getFolderArray(db))
        {
            f.IsEnabled = true;
            f.save(db, "");
        }
        // Subject "Lunch?" is what the ANY_SEARCH screen is later searched for with the term
        // "Lunch".
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com", "user@example.com", null,
                "Lunch?", "Noon at the usual place", false, System.currentTimeMillis()));
        // Items of other classes are built by hand: cls names the class and each set call takes
        // the number shown, a field name and a value.
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "File taxes");
        tk.set(9, "Complete", "0");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        // The note's subject "Ideas" is checked later on the SHOW_NOTE screen.
        Mailbox.Item nt = new Mailbox.Item();
        nt.cls = "Notes";
        nt.set(23, "Subject", "Ideas");
        nt.body = "Build a boat";
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", "Review");
        ev.set(4, "Location", "Room 1");
        // Start is 3600000 ms (one hour) after now and end 7200000 ms (two hours) after now, so
        // the event lies in the future when the screens open.
        ev.set(4, "StartTime", Mailbox.compactDate(System.currentTimeMillis() + 3600000L));
        ev.set(4, "EndTime", Mailbox.compactDate(System.currentTimeMillis() + 7200000L));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_NOTES).id, nt);
        // nNew and bMore are out parameters of synchronizeAll; bMore tells whether another pass is
        // needed.
        IntWrapper nNew = new IntWrapper(0);
        BoolWrapper bMore = new BoolWrapper();
        int n;
        // The do-while runs at least one pass and repeats while the result is non-negative and
        // bMore is set; a negative result ends the loop and fails the assert below with sb as
        // message.
        do
            n = bsp.synchronizeAll(null, Folder.getEnabledFolders(db, true), null, null, null, ap, bMore, nNew, sb);
        while (n >= 0 && bMore.Value);
        assertTrue(sb.toString(), n >= 0);
    }

    @After
    public void tearDown()
    {
        // Stops the server started in setUp so the next test can start its own.
        srv.stop();
    }

    /**
     * Returns the _id of the first row the query yields, with no ORDER BY, so only tables where
     * any row will do should be passed.
     */
    long firstId(String table)
    {
        Cursor c = BaseServiceProvider.getDatabase(ctx, false).rawQuery("SELECT _id FROM " + table, null);
        try
        {
            // An empty table fails with the table name as message instead of reading a missing
            // row.
            assertTrue(table, c.moveToFirst());
            return c.getLong(0);
        }
        finally
        {
            // The cursor is closed in finally, so it is released even when the assert above
            // throws.
            c.close();
        }
    }

    /** Resolves the intent as Android would, checks the screen it reaches and starts that screen. */
    Activity open(Intent i, Class<? extends Activity> expected)
    {
        // Flags 0 resolve against the manifest's intent filters; null means no activity matches
        // and the assert prints the intent.
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(i, 0);
        assertNotNull(i.toString(), ri);
        assertEquals(expected.getName(), ri.activityInfo.name);
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // whatever those steps posted.
        Activity act = Robolectric.buildActivity(expected, i).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    @Test
    public void everyClassicScreenOpensWithTheAccountsData() throws Exception
    {
        // Failures are collected instead of asserted one by one, so a single run lists every
        // screen that does not open.
        List<String> failed = new ArrayList<String>();
        // Each row pairs the action used to start a screen with the activity class it must resolve
        // to.
        Object[][] screens = {
                { "windroid.NEW_PREFERENCES", NitroPreferences.class },
                { "windroid.ABOUT", ShowAbout.class },
                { "windroid.DIAGNOSTICS", Diagnostics.class },
                { "windroid.GET_UPDATES", GetUpdates.class },
                { "windroid.ACTIVATE", ActivateLicense.class },
                { "windroid.PIN", PINEntry.class },
                { "windroid.MANAGE_PROFILES", ProfileManager.class },
                { "windroid.ANY_SEARCH", SearchAny.class },
                { "ServerSearch", ServerSearch.class },
                { "windroid.SHOW_REMINDERS", ShowReminders.class },
                { "windroid.SHOW_NOTE", ShowNote.class },
                { "windroid.EDIT_NOTE", EditNote.class },
                { "windroid.PICK_FILE", FilePicker.class },
                { "windroid.CROP_PHOTO", CropPhoto.class },
                { "windroid.FORM_CONFIRM", com.fennolix.nitroid.acquisync.FormMailConfirmation.class },
                { "windroid.OOF", Oof.class },
                { "windroid.SMIME_SETTINGS", com.fennolix.nitroid.settings.SMIMESettings.class },
                { "windroid.PEAKTIMES", PeakTimes.class },
                { "windroid.VIEW_RULES", ViewRules.class },
                { "windroid.EDIT_RULE", EditRule.class },
                { "windroid.SECURITY_POLICIES", com.fennolix.nitroid.settings.SecurityOptions.class },
                { "windroid.EDIT_REPLIES", ViewQuickReplies.class },
                { "windroid.CATEGORIES", Categories.class },
                { "windroid.EDIT_FORMS", ViewForms.class },
                { "windroid.EDIT_HOME", EditHomePage.class },
                { "windroid.MANAGE_HOMES", ViewHomePages.class },
        };
        // The first note row is the one added in setUp, since the note is the only Notes item the
        // test puts in the mailbox.
        long noteId = firstId("ND_NoteData");
        // the event's reminder is due, as the reminder service marks it
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The event is read and saved back before the loop so that ShowReminders finds it when it
        // opens.
        Event evt = Event.getEventForID(db, firstId("ND_Event"));
        evt.ReminderStatus = Event.REMINDER_SHOWN;
        evt.save(db, "");
        for (Object[] s : screens)
        {
            // The intent carries only an action, so open has to find the activity through its
            // manifest filter.
            Intent i = new Intent((String) s[0]);
            // the classic server search has no action of its own: it is started by its class
            if (s[1] == ServerSearch.class)
                i = new Intent(ctx, ServerSearch.class);
            // Both note screens are given the ID of the synced note.
            if (s[0].equals("windroid.SHOW_NOTE") || s[0].equals("windroid.EDIT_NOTE"))
                i.putExtra("windroid.extra.ITEM_ID", noteId);
            if (s[0].equals("windroid.ANY_SEARCH"))
                i.putExtra("windroid.extra.SEARCH_TERM", "Lunch");
            try
            {
                // The table holds Object, so the class is cast back; the cast is unchecked but
                // every row holds an Activity subclass.
                @SuppressWarnings("unchecked")
                Activity a = open(i, (Class<? extends Activity>) s[1]);
                // the form confirmation only follows a form filled in FormView, which hands it the form
                if (a.isFinishing() && !s[0].equals("windroid.FORM_CONFIRM"))
                    failed.add(s[0] + ": closed at once");
                // An assert failure here is caught below and recorded like any other failure to
                // open.
                if (s[0].equals("windroid.SHOW_NOTE"))
                    assertEquals("Ideas", ((TextView) a.findViewById(R.id.txtSubjectNote)).getText().toString());
            }
            catch (Throwable t)
            {
                // Only the first 14 lines of each stack trace are kept, enough to show where a
                // screen failed without flooding the message.
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                String[] lines = sw.toString().split("\n");
                StringBuilder b = new StringBuilder();
                for (int k = 0; k < Math.min(lines.length, 14); k++)
                    b.append(lines[k]).append('\n');
                failed.add(s[0] + ": " + b);
            }
        }
        // The collected failures, one per line, become the assertion message.
        assertTrue("screens that do not open:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /**
     * EditTask (reached by a shared text) and ShowEvent bind the edittask and showevent layouts,
     * which the SYM task and event fragments inflate too.
     */
    @Test
    public void theTaskAndEventScreensBindTheLayoutsTheSymFragmentsShare() throws Exception
    {
        // A shared plain-text intent carrying a subject and body; EditTask is built by its class
        // here, so resolution is not checked as in open.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Buy milk")
                .putExtra(Intent.EXTRA_TEXT, "two litres");
        // The test expects the shared subject to appear in the edit field.
        EditTask et = Robolectric.buildActivity(EditTask.class, send).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Buy milk", ((EditText) et.findViewById(R.id.edtSubject)).getText().toString());
        // ShowEvent is given the first event row, which holds the "Review" event from setUp.
        Intent ev = new Intent(ctx, ShowEvent.class).putExtra("windroid.extra.ITEM_ID", firstId("ND_Event"));
        ShowEvent se = Robolectric.buildActivity(ShowEvent.class, ev).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) se.findViewById(R.id.txtSubjectAppointment)).getText().toString().contains("Review"));
    }

    /** Runs the main looper until the condition holds (background work posts back), at most 10 s. */
    interface Cond
    {
        /**
         * Returns true once the state being waited for has been reached.
         */
        boolean ok();
    }

    /**
     * Idles the main looper, tests the condition and sleeps 20 ms between rounds until it holds or
     * the deadline passes.
     */
    void waitFor(Cond c) throws InterruptedException
    {
        // Deadline is 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            ShadowLooper.idleMainLooper();
            if (c.ok() || System.currentTimeMillis() > end)
                break;
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails the test rather
        // than returning quietly.
        assertTrue(c.ok());
    }

    /** Starts the screen a click asked for, as Android resolves its intent. */
    Activity follow(Activity from, Class<? extends Activity> expected)
    {
        // Takes the next intent the activity asked to start; a click that started nothing leaves
        // null and the assert fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        return open(i, expected);
    }

    @Test
    public void aRuleSavedInEditRuleIsListedInViewRules() throws Exception
    {
        // The controller is kept so the list screen can be paused and resumed after the rule is
        // saved.
        ActivityController<ViewRules> ctl = Robolectric.buildActivity(ViewRules.class, new Intent("windroid.VIEW_RULES")).setup();
        ViewRules rules = ctl.get();
        rules.findViewById(R.id.btnRuleAdd).performClick();
        EditRule edit = (EditRule) follow(rules, EditRule.class);
        ((EditText) edit.findViewById(R.id.edtRuleName)).setText("Boss mail");
        ((Spinner) edit.findViewById(R.id.spn_RuleCondition)).setSelection(1);
        // The looper is idled after choosing the spinner entry so whatever the selection posts
        // runs before the condition fields are filled.
        ShadowLooper.idleMainLooper();
        ((CheckBox) edit.findViewById(R.id.chkSearchFrom)).setChecked(true);
        ((EditText) edit.findViewById(R.id.edtSearchString)).setText("boss@example.com");
        edit.findViewById(R.id.btnCreate).performClick();
        // Saving finishes EditRule, which the test checks before going back to the list.
        assertTrue(edit.isFinishing());

        // Pausing and resuming ViewRules is what the test relies on to show the saved rule;
        // exactly one entry is expected.
        ctl.pause().resume();
        ListView lst = (ListView) rules.findViewById(R.id.lstRules);
        assertEquals(1, lst.getAdapter().getCount());
        Rule r = (Rule) lst.getAdapter().getItem(0);
        assertEquals("Boss mail", r.RuleName);
        // The search string typed into the form must land in the first condition's right-hand
        // operand.
        assertEquals("boss@example.com", r.mConditions.get(0).OperandRHS);
    }

    @Test
    public void aQuickReplySavedIsListed() throws Exception
    {
        ViewQuickReplies qr = (ViewQuickReplies) open(new Intent("windroid.EDIT_REPLIES"), ViewQuickReplies.class);
        ListView lst = (ListView) qr.findViewById(R.id.lstReplies);
        // The count before adding is kept because the list may already hold replies.
        int before = lst.getAdapter().getCount();
        qr.findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The add button must show a DlgGetString, whose text field and apply button are used
        // next.
        assertTrue(dlg instanceof DlgGetString);
        ((EditText) dlg.findViewById(R.id.editTextView)).setText("On my way");
        dlg.findViewById(R.id.btnMenuSubActionapply).performClick();
        ShadowLooper.idleMainLooper();
        // The list view is looked up again after the dialog closes before its adapter is read.
        lst = (ListView) qr.findViewById(R.id.lstReplies);
        assertEquals(before + 1, lst.getAdapter().getCount());
        // The new reply is expected at index before, the end of the previous list.
        assertEquals("On my way", ((QuickResponse) lst.getAdapter().getItem(before)).Response);
    }

    @Test
    public void outOfOfficeSetOnTheScreenReachesTheServer() throws Exception
    {
        // Waits until no dialog has been shown or the latest one is no longer showing, so the form
        // is filled only once the screen is idle.
        final Oof oof = (Oof) open(new Intent("windroid.OOF"), Oof.class);
        waitFor(new Cond() { public boolean ok() { return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(); } });
        ((RadioButton) oof.findViewById(R.id.rbtnEnableOOF)).setChecked(true);
        ((CheckBox) oof.findViewById(R.id.chkOOFInternal)).setChecked(true);
        ((EditText) oof.findViewById(R.id.txtOOFTextInternal)).setText("Back Monday");
        oof.findViewById(R.id.btnOK).performClick();
        // The server records the internal reply in mb; waiting for it covers the background
        // request sent on OK.
        waitFor(new Cond() { public boolean ok() { return "Back Monday".equals(mb.oofInternal); } });
        // The state the server recorded is also checked after the text arrives.
        assertEquals(1, mb.oofState);
    }

    @Test
    public void getUpdatesOffersNothingWhileUnlicensed() throws Exception
    {
        // A local update server; the try/finally stops it even when an assert fails.
        UpdateServer us = new UpdateServer(Integer.MAX_VALUE, "99.0b", new byte[] { 1, 2, 3 });
        try
        {
            // commit writes the URLs at once, so GetUpdates reads the local server's addresses
            // when it opens.
            ctx.getSharedPreferences("windroid", Context.MODE_PRIVATE).edit().putString("UpdateCheckURL", us.checkUrl())
                    .putString("UpdateDownloadsURL", us.downloadsUrl()).commit();
            final GetUpdates gu = (GetUpdates) open(new Intent("windroid.GET_UPDATES"), GetUpdates.class);
            gu.findViewById(R.id.btnCheckUpdate).performClick();
            final String none = ctx.getString(R.string.no_updates_available);
            // Waits until the status text equals the "no updates" string, since the check runs in
            // the background and posts back.
            waitFor(new Cond() { public boolean ok() { return none.equals(((TextView) gu.findViewById(R.id.txtUpdateStatus)).getText().toString()); } });
            // With no update offered the download button is hidden.
            assertEquals(View.GONE, gu.findViewById(R.id.btnDownloadUpdate).getVisibility());
            // the trial is not a licence: the update host is not asked
            assertTrue(us.requests().isEmpty());
        }
        finally
        {
            us.stop();
        }
    }

    @Test
    public void activateLicenseKeepsTheTrial() throws Exception
    {
        // Choosing a serial key and typing one is expected to leave Go disabled.
        ActivateLicense al = (ActivateLicense) open(new Intent("windroid.ACTIVATE"), ActivateLicense.class);
        ((RadioButton) al.findViewById(R.id.rbnSerial)).setChecked(true);
        ((EditText) al.findViewById(R.id.txtLicenseKey)).setText("ABCD-EFGH-IJKL-MNOP");
        assertTrue(!al.findViewById(R.id.btnGo).isEnabled());
        // A view intent for a link with a code parameter must also resolve to ActivateLicense.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.vendor.example/activatelicense.aspx?code=XYZ123"));
        open(link, ActivateLicense.class);
        // Opening it shows the invalid corporate key toast, and the run mode stays trial
        // afterwards.
        assertEquals(ctx.getString(R.string.the_corporate_license_key_provided_is_invalid_please_contact_your_administrator),
                ShadowToast.getTextOfLatestToast());
        assertEquals(LicenseHelpers.RUNMODE_TRIAL, LicenseHelpers.getRunMode());
    }

    @Test
    public void activateLicenseShowsTheKeyFieldOnlyForAKey() throws Exception
    {
        // The key field is hidden at first, shown only while the serial option is chosen, and Go
        // stays usable on the other option.
        ActivateLicense al = (ActivateLicense) open(new Intent("windroid.ACTIVATE"), ActivateLicense.class);
        View key = al.findViewById(R.id.txtLicenseKey);
        assertTrue(!key.isShown());
        ((RadioButton) al.findViewById(R.id.rbnSerial)).setChecked(true);
        assertTrue(key.isShown());
        ((RadioButton) al.findViewById(R.id.rbnGetIt)).setChecked(true);
        assertTrue(!key.isShown());
        assertTrue(al.findViewById(R.id.btnGo).isShown() && al.findViewById(R.id.btnGo).isEnabled());
    }

    @Test
    public void peakTimesSavedForADay() throws Exception
    {
        // Monday is set to all day and saved; OK finishes the screen.
        PeakTimes pt = (PeakTimes) open(new Intent("windroid.PEAKTIMES"), PeakTimes.class);
        ((RadioButton) pt.findViewById(R.id.rbtnMonday)).setChecked(true);
        ((RadioButton) pt.findViewById(R.id.chkAllDay)).setChecked(true);
        pt.findViewById(R.id.btnOK).performClick();
        assertTrue(pt.isFinishing());
        // The peak settings are loaded again from the database so the check reads what was saved,
        // not what the screen held.
        PeakSettings.loadPeakInfo(BaseServiceProvider.getDatabase(ctx, false));
        // getDaySettings(1) is the day read back after choosing Monday, and it must hold the
        // all-day type.
        assertEquals(PeakSettings.TYPE_ALLDAY, PeakSettings.getDaySettings(1).PeakType);
    }

    @Test
    public void aHomePageSavedInEditHomePageIsListed() throws Exception
    {
        // The controller is kept for the pause and resume that refreshes the list after saving.
        ActivityController<ViewHomePages> ctl = Robolectric.buildActivity(ViewHomePages.class, new Intent("windroid.MANAGE_HOMES")).setup();
        ViewHomePages homes = ctl.get();
        int before = ((ListView) homes.findViewById(R.id.lstHomes)).getAdapter().getCount();
        homes.findViewById(R.id.btnHomeAdd).performClick();
        // The add button must start EditHomePage, which follow resolves and opens.
        EditHomePage edit = (EditHomePage) follow(homes, EditHomePage.class);
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("Project X");
        edit.findViewById(R.id.btnCreate).performClick();
        assertTrue(edit.isFinishing());
        ctl.pause().resume();
        ListView lst = (ListView) homes.findViewById(R.id.lstHomes);
        assertEquals(before + 1, lst.getAdapter().getCount());
        // The new page is expected at index before, appended after the existing ones.
        assertEquals("Project X", ((HomePage) lst.getAdapter().getItem(before)).Title);
    }

    @Test
    public void aProfileCreatedInProfileManagerIsListed() throws Exception
    {
        // ProfileManager is opened through its action; a profile is added through the string
        // dialog its add button shows.
        ProfileManager pm = (ProfileManager) open(new Intent("windroid.MANAGE_PROFILES"), ProfileManager.class);
        ListView lst = (ListView) pm.findViewById(R.id.lstProfiles);
        int before = lst.getAdapter().getCount();
        pm.findViewById(R.id.btnProfileAdd).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editTextView)).setText("Travel");
        dlg.findViewById(R.id.btnMenuSubActionapply).performClick();
        ShadowLooper.idleMainLooper();
        lst = (ListView) pm.findViewById(R.id.lstProfiles);
        assertEquals(before + 1, lst.getAdapter().getCount());
        // The whole list is scanned because the test does not assume where the new profile is
        // placed.
        boolean found = false;
        for (int i = 0; i < lst.getAdapter().getCount(); i++)
            found |= "Travel".equals(((DBProfile) lst.getAdapter().getItem(i)).mProfileName);
        assertTrue(found);
    }

    @Test
    public void aProfileAddedAfterADeletedOneGetsANewId() throws Exception
    {
        // addProfile returns the new profile's ID, and deleteProfile reports through sb, which
        // also serves as the failure message.
        StringBuilder sb = new StringBuilder();
        String work = DBProfile.addProfile("Work", sb);
        assertTrue(sb.toString(), DBProfile.deleteProfile(RuntimeEnvironment.getApplication(), work, sb));
        DBProfile.listProfiles(false, true); // as the profile list reads it
        // A profile added after the deletion must not reuse the deleted ID.
        assertTrue(!work.equals(DBProfile.addProfile("Home", sb)));
    }

    /** The classic dialogs the SYM UI wraps, made as their wrappers make them, each shown on a screen of the app. */
    @Test
    public void theDialogsTheSymUiWrapsOpen() throws Exception
    {
        // ShowAbout only serves as a live activity to host the dialogs.
        final Activity act = open(new Intent("windroid.ABOUT"), ShowAbout.class);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        Event evt = Event.getEventForID(db, firstId("ND_Event"));
        assertNotNull(evt);
        List<Dialog> dialogs = new ArrayList<Dialog>();
        // One folder chooser is made for each DISPLAY_STYLE value, so every style is shown once.
        for (DlgChooseFolder.DISPLAY_STYLE st : DlgChooseFolder.DISPLAY_STYLE.values())
            dialogs.add(new DlgChooseFolder(act, st, "Folders", true, false));
        DlgAddressees addr = new DlgAddressees(act);
        addr.populateAttendees("bob@example.com", "user@example.com", "Ann <ann@example.com>", null);
        dialogs.add(addr);
        dialogs.add(new LocalizedDatePicker(act, null, 2026, 11, 13));
        dialogs.add(new LocalizedTimePicker(act, null, 9, 30, true));
        dialogs.add(new LocalizedTimePicker(act, 5, null, 9, 30, false));
        dialogs.add(new DlgFilters(act, 1));
        dialogs.add(new DlgMeetingResponse(act));
        dialogs.add(new com.fennolix.nitroid.settings.DlgSnoozeSettings(act));
        DlgSorting sort = new DlgSorting(act);
        // The sort dialog is given its field names before it is shown.
        sort.setSortFieldMap(new ArrayList<String>(java.util.Arrays.asList("None", "Date", "Subject")), 201);
        dialogs.add(sort);
        dialogs.add(new DlgQueueManager(act, false));
        // The recurrence dialog is given the synced event, which is checked for null above.
        dialogs.add(new DlgRecurrences(act, evt));
        dialogs.add(new DlgGAL(act));
        dialogs.add(new DlgGetNumber(act, "Minutes", "How many?", "minutes", 1, 60));
        dialogs.add(new DlgGetString(act, "Name", "Your name", false));
        dialogs.add(new DlgSpeakMessage(act, false));
        dialogs.add(new DlgCallLog(act, "Calls"));
        dialogs.add(new DlgShowAlert(act, "Note", "Saved", true));
        dialogs.add(new DlgEditProfile(act, "Edit profile", DBProfile.getCurrProfile(), null));
        List<String> failed = new ArrayList<String>();
        // Each dialog is shown, checked to be showing and dismissed, with the looper idled after
        // each step so posted work runs.
        for (Dialog d : dialogs)
        {
            try
            {
                d.show();
                ShadowLooper.idleMainLooper();
                assertTrue(d.isShowing());
                d.dismiss();
                ShadowLooper.idleMainLooper();
            }
            catch (Throwable t)
            {
                // Only the first 8 lines of each stack trace are kept, with the dialog's class
                // name in front.
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                String[] lines = sw.toString().split("\n");
                StringBuilder b = new StringBuilder();
                for (int k = 0; k < Math.min(lines.length, 8); k++)
                    b.append(lines[k]).append('\n');
                failed.add(d.getClass().getSimpleName() + ": " + b);
            }
        }
        // All dialog failures are reported together, one per line.
        assertTrue("dialogs that do not open:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /** A wrapped dialog the user cancels leaves its screen's fragments, so it does not come back with the screen. */
    @Test
    public void aCancelledWrappedDialogLeavesItsScreen() throws Exception
    {
        // ShowAbout hosts the fragments; some of them are given their data first with setData.
        Activity act = open(new Intent("windroid.ABOUT"), ShowAbout.class);
        SYMDlgFilterDialogFragment filter = new SYMDlgFilterDialogFragment();
        filter.setData("Filter", 1, null);
        SYMDlgChooseFolderDialogFragment folder = new SYMDlgChooseFolderDialogFragment();
        folder.setData(DlgChooseFolder.DISPLAY_STYLE.values()[0], "Folders", true, false, null);
        SYMDlgGetNumberDialogFragment number = new SYMDlgGetNumberDialogFragment();
        number.setData("Minutes", "How many?", "minutes", 1, 60, null);
        // Every fragment uses the same tag, which works because each one must be gone before the
        // next is shown.
        for (android.app.DialogFragment f : new android.app.DialogFragment[] {new SYMDlgMeetingResponseDialogFragment(),
                new SYMDlgQueueMessageDialogFragment(), new SYMDlgSpeakMessageDialogFragment(), filter, folder, number,
                new SYMDlgGetStringDialogFragment()})
        {
            f.show(act.getFragmentManager(), "wrapped");
            ShadowLooper.idleMainLooper();
            // Cancelling the dialog must remove its fragment, so the lookup by tag returns null;
            // the class name is the failure message.
            f.getDialog().cancel();
            ShadowLooper.idleMainLooper();
            assertNull(f.getClass().getSimpleName(), act.getFragmentManager().findFragmentByTag("wrapped"));
        }
    }

    /** A screen recreated while a single-choice or snooze dialog is up comes back, without the dialog. */
    @Test
    public void aScreenRecreatedUnderAWrappedDialogComesBackWithoutIt() throws Exception
    {
        // A controller is used so the activity can be recreated with both dialogs up.
        ActivityController<ShowAbout> ctl = Robolectric.buildActivity(ShowAbout.class, new Intent("windroid.ABOUT")).setup();
        new SYMAlertSingleChoiceDialogFragment("Pick", null, new CharSequence[] {"One", "Two"}, null)
                .show(ctl.get().getFragmentManager(), "pick");
        // The snooze dialog gets a listener that does nothing; only its return after recreation
        // matters.
        new SYMDlgSnoozeSettingsDialogFragment("Snooze", 5, false, d -> { }).show(ctl.get().getFragmentManager(), "snooze");
        ShadowLooper.idleMainLooper();
        // After recreate, ctl.get() is the new activity, whose fragment manager must hold neither
        // tag.
        ctl.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(ctl.get().getFragmentManager().findFragmentByTag("pick"));
        assertNull(ctl.get().getFragmentManager().findFragmentByTag("snooze"));
    }

    /** An event that does not repeat opens the repeat dialog on "none" and, with OK, stays one that does not repeat. */
    @Test
    public void aSingleEventStaysSingleThroughTheRecurrenceDialog() throws Exception
    {
        // ShowAbout hosts the dialog; the event is built in memory and never saved.
        Activity act = open(new Intent("windroid.ABOUT"), ShowAbout.class);
        Event evt = new Event();
        evt.Subject = "Dentist";
        // The end is 3600000 ms (one hour) after the start.
        evt.StartDateTime = new java.util.Date(1797246000000L);
        evt.EndDateTime = new java.util.Date(1797249600000L);
        DlgRecurrences dlg = new DlgRecurrences(act, evt);
        dlg.show();
        ShadowLooper.idleMainLooper();
        // The repeat type spinner is expected at position 0 when the dialog opens.
        assertEquals(0, ((Spinner) dlg.findViewById(R.id.spn_RecurrenceType)).getSelectedItemPosition());
        dlg.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's choice is written back into the event after OK, and the event must stay
        // single with its start unchanged.
        dlg.updateRecurrenceInfo(evt);
        assertEquals(false, evt.IsRecurrence);
        assertEquals(1797246000000L, evt.StartDateTime.getTime());
    }

    @Test
    public void aboutShowsTheTrialAndDiagnosticsShowsTheLog() throws Exception
    {
        // The licence text shown must equal what LicenseHelpers returns and must not be empty.
        ShowAbout about = (ShowAbout) open(new Intent("windroid.ABOUT"), ShowAbout.class);
        assertEquals(LicenseHelpers.getLicensingMessage(), ((TextView) about.findViewById(R.id.txtLicenseInfo)).getText().toString());
        assertTrue(LicenseHelpers.getLicensingMessage().length() > 0);
        // LayoutsTest.unlabelledControls lists controls without a label; the empty list prints as
        // "[]".
        assertEquals("[]", LayoutsTest.unlabelledControls(about.getWindow().getDecorView()).toString());

        // The log shown on Diagnostics must contain the log marker, and Send must be enabled.
        Diagnostics diag = (Diagnostics) open(new Intent("windroid.DIAGNOSTICS"), Diagnostics.class);
        String log = ((EditText) diag.findViewById(R.id.edtLogBody)).getText().toString();
        assertTrue(log, log.contains("############# LOG:"));
        assertTrue(diag.findViewById(R.id.btnSend).isEnabled());
    }

    /** Opens NitroPreferences on a settings page, as its header does, and clicks each screen entry there. */
    NitroPreferences openSettingsPage(String page)
    {
        // The extras ask the preference activity to show SettingsActivityBase with the page ID in
        // its arguments, as the page's header would.
        Intent i = new Intent("windroid.NEW_PREFERENCES");
        i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivityBase.class.getName());
        Bundle args = new Bundle();
        args.putString("FragmentID", page);
        i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        return (NitroPreferences) open(i, NitroPreferences.class);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theSettingsPagesOpenTheirScreens() throws Exception
    {
        // Each row gives the page, the preference key on that page and the screen its click must
        // start.
        Object[][] entries = {
                { "frag_advanced", "Pref_OOF", Oof.class },
                { "frag_advanced", "Pref_SMIME", com.fennolix.nitroid.settings.SMIMESettings.class },
                { "frag_advanced", "Pref_Peak", PeakTimes.class },
                { "frag_advanced", "Pref_Rules", ViewRules.class },
                { "frag_advanced", "Pref_Policies", com.fennolix.nitroid.settings.SecurityOptions.class },
                { "frag_advanced", "Pref_QuickReplies", ViewQuickReplies.class },
                { "frag_advanced", "Pref_Categories", Categories.class },
                { "frag_advanced", "Pref_HomeScreens", EditHomePage.class },
                { "frag_advanced", "Pref_Forms", ViewForms.class },
                { "frag_advanced", "Pref_Diagnostics", Diagnostics.class },
                { "frag_account", "Pref_License", ActivateLicense.class },
        };
        List<String> failed = new ArrayList<String>();
        for (Object[] e : entries)
        {
            NitroPreferences np = openSettingsPage((String) e[0]);
            PreferenceFragment page = null;
            // The page is found by scanning the activity's fragments for SettingsActivityBase; if
            // several match, the last one wins.
            for (android.app.Fragment f : np.getFragmentManager().getFragments())
                if (f instanceof SettingsActivityBase)
                    page = (PreferenceFragment) f;
            assertNotNull(page);
            Preference pref = page.findPreference((String) e[1]);
            // A missing entry, or one with no click listener, is recorded and the rest of the
            // entries are still tried.
            if (pref == null || pref.getOnPreferenceClickListener() == null)
            {
                failed.add(e[1] + ": no entry");
                continue;
            }
            // The click listener is called directly, and the intent it started is then opened and
            // checked against the expected screen.
            pref.getOnPreferenceClickListener().onPreferenceClick(pref);
            Intent started = shadowOf(np).getNextStartedActivity();
            try
            {
                @SuppressWarnings("unchecked")
                Activity a = open(started, (Class<? extends Activity>) e[2]);
                assertTrue(!a.isFinishing());
            }
            catch (Throwable t)
            {
                // Only the throwable's text is kept here, not its stack trace.
                failed.add(e[1] + ": " + t);
            }
        }
        assertTrue("settings entries that do not open their screen:\n" + String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void smimeSettingsShowsOneTabAtATime() throws Exception
    {
        // The S/MIME screen is expected to have two tabs, the second titled "Certificates".
        Activity a = open(new Intent("windroid.SMIME_SETTINGS"), com.fennolix.nitroid.settings.SMIMESettings.class);
        android.widget.TabWidget tabs = (android.widget.TabWidget) a.findViewById(android.R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Certificates", ((TextView) tabs.getChildTabViewAt(1).findViewById(android.R.id.title)).getText().toString());
        // On the first tab only its OK button shows; clicking the second tab swaps which button is
        // visible.
        assertTrue(a.findViewById(R.id.btnOKTab1).isShown() && !a.findViewById(R.id.btnAddCert).isShown());
        tabs.getChildTabViewAt(1).performClick();
        assertTrue(!a.findViewById(R.id.btnOKTab1).isShown() && a.findViewById(R.id.btnAddCert).isShown());
    }

    @Test
    public void aFormFileThatCannotBeReadIsReported() throws Exception
    {
        // A file URI that names no file, typed as XML, must resolve to FormView.
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse("file:///no/such/form.xml"), "text/xml");
        open(i, com.fennolix.nitroid.acquisync.FormView.class);
        // String.valueOf turns a missing toast into "null", so the assert fails with that text
        // instead of a null pointer error.
        String t = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(t, t.startsWith(ctx.getString(R.string.error_)));
    }

    @Test
    public void aCategoryColourChosenIsSaved() throws Exception
    {
        // Categories are loaded before adding one; a null result from addCategory fails the
        // assert.
        CategoryManager.loadCategories();
        Integer work = CategoryManager.addCategory("Work");
        assertNotNull(work);
        Categories cats = (Categories) open(new Intent("windroid.CATEGORIES"), Categories.class);
        ListView lst = (ListView) cats.findViewById(R.id.lstCategories);
        int pos = -1;
        // The position of "Work" is searched for because it need not be last in the list.
        for (int i = 0; i < lst.getAdapter().getCount(); i++)
            if ("Work".equals(((CategoryInfo) lst.getAdapter().getItem(i)).CatName))
                pos = i;
        assertTrue(pos >= 0);
        // Clicking the entry must show DlgLightColor, whose colour bars are then set.
        lst.performItemClick(null, pos, pos);
        ShadowLooper.idleMainLooper();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof com.fennolix.nitroid.settings.DlgLightColor);
        ((android.widget.SeekBar) dlg.findViewById(R.id.seek_Red)).setProgress(255);
        ((android.widget.SeekBar) dlg.findViewById(R.id.seek_Green)).setProgress(0);
        ((android.widget.SeekBar) dlg.findViewById(R.id.seek_Blue)).setProgress(0);
        // With red 255, green 0 and blue 0, the saved colour is expected to equal Color.RED once
        // the dialog's OK is clicked.
        dlg.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        // Categories are loaded again so the check reads the saved colour rather than the one held
        // before the dialog.
        CategoryManager.loadCategories();
        assertEquals(android.graphics.Color.RED, CategoryManager.getCategory(work).CatColor);
    }
}
