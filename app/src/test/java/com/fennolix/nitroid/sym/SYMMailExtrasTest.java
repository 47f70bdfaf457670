/*
 * Runs the mail screens under Robolectric against a stub ActiveSync server: each test seeds the
 * stub Mailbox, runs a full refresh with sync(), then builds the home, mail, compose or
 * folder-search activities from the intents the app itself starts. It then asserts on views,
 * dialogs and toasts, on the local SQLite tables, and on the stub's items or its request log.
 * setUp registers one Exchange account per test in a fixed order: save the account, probe the
 * protocol, wipe, save again, set up the service provider and pick default folders. The sync and
 * await helpers poll background work while idling the main looper, since results cross from worker
 * threads to the UI.
 */
package com.fennolix.nitroid.sym;

import static com.fennolix.nitroid.sym.SYMMailCalendarTest.awaitMainPane;
import static com.fennolix.nitroid.sym.SYMMailCalendarTest.nextStarted;
import static com.fennolix.nitroid.sym.SYMMailCalendarTest.shownBody;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.daemon.ExchangeListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.ConversationView;
import com.fennolix.nitroid.sym.email.AttachmentRow;
import com.fennolix.nitroid.sym.email.SYMEmailAddEditFragment;
import com.fennolix.nitroid.sym.email.SYMEmailConversationListFragment;
import com.fennolix.nitroid.sym.email.SYMEmailDetailFragment;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.io.File;
import java.nio.file.Files;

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

/**
 * The mail jobs of the SYM mail screen beyond list, read and send: an attachment fetched on
 * opening, the rest of a truncated mail, a draft saved from compose, and a thread's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class SYMMailExtrasTest
{
    /**
     * The mailbox the stub server serves; tests add items to it before syncing and read it
     * afterwards to see what a sync changed on the server side.
     */
    Mailbox mb;
    /**
     * Stub server over mb, created per test and stopped in tearDown; its log is searched for the
     * Search command by the search and addressing tests.
     */
    ActiveSyncServer srv;
    /**
     * The Robolectric application context, shared by the account setup, the database lookups and
     * every activity the tests build.
     */
    Context ctx;
    /**
     * The single account's settings; tests switch options on it and save it again so the screens
     * built afterwards read the new values from the database.
     */
    AccountParameters ap;
    /**
     * Service provider for the account, also used by the attachment test to compute where a
     * fetched attachment is written.
     */
    BaseServiceProvider bsp;

    /**
     * Builds a fresh server and account for every test, so no state carries from one test to the
     * next apart from what the database and statics keep.
     */
    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        // start(0) is given no fixed port; the port it ends up on is read back through srv.port()
        // and put into the account's server names.
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        ap = new AccountParameters();
        ap.init();
        ap.UserID = "user";
        ap.Domain = "";
        ap.ServerName = "127.0.0.1:" + srv.port();
        ap.ASServerName = ap.ServerName;
        ap.EmailAddress = "user@example.com";
        ap.StrPassword = "secret";
        // The account talks to the stub without TLS, matching the plain address and port set
        // above.
        ap.IsSSL = false;
        // Security settings keyed to the same user and server as the account; the device ID comes
        // from the app's own initDeviceID, so the probe and the provider use the ID the app
        // derives for this context.
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        sc._id = 0;
        sc.UserID = "user";
        sc.ServerName = ap.ServerName;
        sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The account is saved three times: before the probe, after wipeData and after
        // initForProtocol, so the stored account matches ap at each step that follows.
        ap.save(db, "");
        ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
        probe.setContext(ctx);
        probe.mAccountParams = ap;
        StringBuilder sb = new StringBuilder();
        // checkProtocol writes its reasons into sb, which is passed as the assertion message, so a
        // failed probe against the stub reports why.
        assertTrue(sb.toString(), probe.checkProtocol(ap, sc, true, sb));
        DBHelpers.wipeData(db);
        ap.save(db, "");
        // The provider is looked up by the account type name; initForProtocol reuses the same sb,
        // so a failure message may also hold text from the probe.
        bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        // Default folders are chosen once the provider is set up and before any test syncs or
        // opens a screen.
        bsp.selectDefaultFolders(ap);
        // StartupReceiver gets the application context before any test starts a refresh through
        // it.
        StartupReceiver.setContext(ctx);
    }

    @After
    public void tearDown()
    {
        // Stopping the server here lets the next setUp start a new one with an empty Mailbox.
        srv.stop();
    }

    /**
     * Starts one refresh on StartupReceiver's thread and waits for it: at most 600 rounds of
     * idling the main looper and sleeping 20 ms, about 12 seconds, then the test fails if the
     * thread still runs. Idling each round lets work the refresh posts to the main thread run
     * while it is going; the idle after the loop runs what was posted as it ended.
     */
    void sync() throws InterruptedException
    {
        StartupReceiver.startRefreshingThread(ctx, null, true, false, false);
        for (int i = 0; i < 600 && StartupReceiver.isThreadRunning(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(StartupReceiver.isThreadRunning());
        ShadowLooper.idleMainLooper();
    }

    /** The mail screen as the home's mail button starts it, its first row tapped open. */
    SYMEmailViewActivity openMailList()
    {
        // The home screen is started from the package's launch intent, as the launcher would start
        // it.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        SYMTodayHomeActivity home = Robolectric.buildActivity(SYMTodayHomeActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // After the click, nextStarted with the mail list action gives the intent the home
        // started; building the mail activity from that intent keeps whatever extras the home put
        // in it.
        home.findViewById(R.id.BtnEmail).performClick();
        Intent next = nextStarted(home, "windroid.VIEW_EMAILLIST");
        SYMEmailViewActivity mail = Robolectric.buildActivity(SYMEmailViewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return mail;
    }

    /**
     * Clicks row pos of the mail list, handing the click a freshly built row view and the
     * adapter's id for that position, then waits for the detail fragment in the main pane and
     * returns it; pos must be below the adapter's count.
     */
    static Fragment openRow(SYMEmailViewActivity mail, int pos) throws InterruptedException
    {
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        return awaitMainPane(mail, SYMEmailDetailFragment.class);
    }

    /** Lets background work and the main looper run until the check holds. */
    static boolean await(java.util.concurrent.Callable<Boolean> check) throws Exception
    {
        // At most 300 rounds of 20 ms, about 6 seconds; the check runs right after each idle, so
        // it sees what the looper has just run.
        for (int i = 0; i < 300; i++)
        {
            ShadowLooper.idleMainLooper();
            if (check.call())
                return true;
            Thread.sleep(20);
        }
        // One last check after the final sleep, so a condition met during it still counts as met.
        return check.call();
    }

    /** The attachment button lists the mail's attachment; a tap fetches it (ItemOperations) to the attachment store. */
    @Test
    public void openingAnAttachmentFetchesItIntoTheAttachmentStore() throws Exception
    {
        // A mail with one attachment whose content is 8 bytes of UTF-8 text, the length the
        // fetched file is compared with below.
        Mailbox.Item m = mb.newMail("bob@example.com", "user@example.com", null, "Doc", "see attached", false,
                System.currentTimeMillis());
        Mailbox.Attachment a = new Mailbox.Attachment();
        a.name = "plan.txt";
        a.contentType = "text/plain";
        a.data = "the plan".getBytes("UTF-8");
        m.attachments.add(a);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, m);
        // a.id is set after addItem, from the mail's id, and is the id makeAttachmentPath is asked
        // about below.
        a.id = m.id + ":0";
        sync();
        SYMEmailViewActivity mail = openMailList();
        Fragment det = openRow(mail, 0);
        // The attachment button must be visible before it is clicked; the click opens
        // attachmentsContainer, whose children are then searched for the AttachmentRow.
        View btn = det.getView().findViewById(R.id.btnAttachmentShow);
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        ShadowLooper.idleMainLooper();
        final android.view.ViewGroup box = (android.view.ViewGroup) det.getView().findViewById(R.id.attachmentsContainer);
        assertEquals(View.VISIBLE, box.getVisibility());
        // If the container held several AttachmentRow children, the last one would be kept.
        AttachmentRow row = null;
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i) instanceof AttachmentRow)
                row = (AttachmentRow) box.getChildAt(i);
        assertNotNull(row);
        assertTrue(row.mAttachmentName.getText().toString().contains("plan.txt"));
        // Tapping the download icon starts the fetch; the file is then polled rather than read at
        // once.
        row.mAttachmentIconDownload.performClick();
        final SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The mail's local row, looked up by the server's id; its _id names the folder the
        // attachment lands in.
        final MailMessage msg = MailMessage.getMessageForMessageID(db, m.id);
        // under the mail's row id, by its name: where the mail view's inline images look
        final File f = new File(AccountParameters.getAttachmentCacheFolder() + File.separator + msg._id + File.separator + "plan.txt");
        // Checks the provider's path rule against the layout built above: cache folder, then the
        // mail's local _id, then the attachment's name; a mail with _id 5 would give
        // <cache>/5/plan.txt.
        assertEquals(f.getPath(), bsp.makeAttachmentPath(msg, a.id));
        // Polling for the full 8-byte length instead of mere existence means the content is read
        // only once the whole file has been written.
        assertTrue(await(() -> f.length() == 8));
        assertEquals("the plan", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    /** A body longer than the account's download size arrives cut; the fetch button brings the rest. */
    @Test
    public void aTruncatedMailFetchesTheRest() throws Exception
    {
        StringBuilder body = new StringBuilder();
        while (body.length() < 8000)
            body.append("line ").append(body.length()).append('\n');
        body.append("THE END");
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com", "user@example.com", null,
                "Long", body.toString(), false, System.currentTimeMillis()));
        sync();
        SYMEmailViewActivity mail = openMailList();
        final Fragment det = openRow(mail, 0);
        // The first view must not show the tail, which shows the stored body was cut.
        assertFalse(shownBody(det.getView()).contains("THE END"));
        // The fetch control is a TextView that must be visible while the body is cut.
        TextView more = (TextView) det.getView().findViewById(R.id.downloadFullMailTV);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Polls until the rest is shown; after that the fetch control must be gone.
        assertTrue(await(() -> shownBody(det.getView()).contains("THE END")));
        assertEquals(View.GONE, det.getView().findViewById(R.id.downloadFullMailTV).getVisibility());
    }

    /**
     * Back from compose with text offers to save: the draft is kept in the Drafts folder (the code
     * sends no drafts up, so the server's Drafts stay empty) and opens again in the editor, as the
     * home's queue dialog opens it.
     */
    @Test
    public void aDraftSavedFromComposeIsInDraftsAndReopens() throws Exception
    {
        sync();
        // Compose is opened straight from its action; the controller is kept so the finished
        // activity can be taken through pause, stop and destroy.
        ActivityController<SYMEmailViewActivity> c = Robolectric.buildActivity(SYMEmailViewActivity.class,
                new Intent("windroid.SEND_MAIL")).setup();
        SYMEmailViewActivity mail = c.get();
        Fragment compose = awaitMainPane(mail, SYMEmailAddEditFragment.class);
        ((TextView) compose.getView().findViewById(R.id.toEditTV)).setText("bob@example.com");
        ((TextView) compose.getView().findViewById(R.id.edtEmailBody)).setText("Half a thought");
        // Back on a compose holding a recipient and text brings up the save question instead of
        // leaving at once.
        mail.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The question is read from the latest dialog's whole window text.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(shownBody(d.getWindow().getDecorView()).contains(mail.getString(R.string.do_you_wish_to_save_the_changes_you_made_)));
        TextView save = (TextView) d.findViewById(R.id.btnMenuSubActionapply);
        // The dialog's apply button carries the upper-cased Save label, which identifies it as the
        // save choice.
        assertEquals(mail.getString(R.string.save).toUpperCase(), save.getText().toString());
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mail.isFinishing());
        // The activity goes through pause, stop and destroy before the database is read.
        c.pause().stop().destroy();

        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        Folder drafts = Folder.getDraftFolder(db);
        // Counts messages in the local Drafts folder with Direction=2; exactly one must match, and
        // its row id is kept for reopening.
        android.database.Cursor cur = db.rawQuery("SELECT _id FROM ND_MailMessage WHERE FolderID=? AND Direction=2",
                new String[] { drafts.FolderID });
        assertEquals(1, cur.getCount());
        cur.moveToFirst();
        long draftId = cur.getLong(0);
        cur.close();
        MailMessage kept = MailMessage.getMessageForID(db, draftId);
        assertTrue(kept.Body, kept.Body.contains("Half a thought"));
        assertTrue(kept.StrTo, kept.StrTo.contains("bob@example.com"));
        // A full sync after saving must leave the server's Drafts and Sent folders both empty.
        sync();
        assertEquals(0, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_DRAFTS).id).size());
        assertEquals(0, mb.itemsIn(mb.folderOfType(Mailbox.TYPE_SENT).id).size());

        Intent open = new Intent("windroid.SEND_MAIL");
        // Reopening passes the local row id under the draft extra; the editor must show the saved
        // recipient and text.
        open.putExtra("windroid.extra.DRAFT_ITEMID", draftId);
        SYMEmailViewActivity again = Robolectric.buildActivity(SYMEmailViewActivity.class, open).setup().get();
        Fragment edit = awaitMainPane(again, SYMEmailAddEditFragment.class);
        String to = ((TextView) edit.getView().findViewById(R.id.toEditTV)).getText().toString();
        String text = ((TextView) edit.getView().findViewById(R.id.edtEmailBody)).getText().toString();
        assertTrue(to, to.contains("bob@example.com"));
        assertTrue(text, text.contains("Half a thought"));
    }

    /**
     * Compose started as Diagnostics starts it for a large log loads the log Diagnostics wrote into
     * the body, line by line, and deletes it; a share naming another of the app's files leaves that
     * file alone.
     */
    @Test
    public void composeLoadsOnlyTheDiagnosticsLogNamedInTheShare() throws Exception
    {
        // Two files in the app's files folder: the log the first share names, and a second file
        // the other share names, which must survive.
        Files.write(new File(ctx.getFilesDir(), "temp_diagnosticlogs").toPath(), "Account: user\n############# LOG:\nstarted".getBytes());
        Files.write(new File(ctx.getFilesDir(), "notes.txt").toPath(), "kept in the app".getBytes());

        // An explicit intent to the mail activity with the log's file name as an extra; the body
        // must equal the file's text exactly and the file must be gone afterwards.
        Intent diag = new Intent(ctx, SYMEmailViewActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, "Diagnostic log").putExtra("Diagnostic_fileName", "temp_diagnosticlogs");
        Fragment compose = awaitMainPane(Robolectric.buildActivity(SYMEmailViewActivity.class, diag).setup().get(), SYMEmailAddEditFragment.class);
        assertEquals("Account: user\n############# LOG:\nstarted", ((TextView) compose.getView().findViewById(R.id.edtEmailBody)).getText().toString());
        assertFalse(new File(ctx.getFilesDir(), "temp_diagnosticlogs").exists());

        // An implicit text/plain share naming notes.txt: the body stays empty and the file is left
        // in place.
        Intent other = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Notes").putExtra("Diagnostic_fileName", "notes.txt");
        compose = awaitMainPane(Robolectric.buildActivity(SYMEmailViewActivity.class, other).setup().get(), SYMEmailAddEditFragment.class);
        assertEquals("", ((TextView) compose.getView().findViewById(R.id.edtEmailBody)).getText().toString());
        assertTrue(new File(ctx.getFilesDir(), "notes.txt").exists());
    }

    /** The conversation view, started as ConversationView starts it, lists the mails of one thread only. */
    @Test
    public void theConversationViewGroupsTheMailsOfOneThread() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        long now = System.currentTimeMillis();
        // Three mails a minute apart going back from now: now is decremented before each use, so
        // they are 60, 120 and 180 seconds old; the first two share conversation c1 and the third
        // is c2.
        for (String[] s : new String[][] { { "Trip", "first", "c1" }, { "RE: Trip", "second", "c1" }, { "Other", "else", "c2" } })
        {
            Mailbox.Item m = mb.newMail("bob@example.com", "user@example.com", null, s[0], s[1], false, now -= 60000);
            // The conversation id is stored as a property of the stub item, and the sync must
            // bring it into the local ConversationID, as checked below.
            m.set(22, "ConversationId", s[2]);
            mb.addItem(inbox, m);
        }
        sync();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The first item the stub lists in the inbox is looked up locally and must belong to c1.
        MailMessage first = MailMessage.getMessageForMessageID(db, mb.itemsIn(inbox).get(0).id);
        assertEquals("c1", first.ConversationID);
        Activity from = Robolectric.buildActivity(SYMTodayHomeActivity.class).setup().get();
        // The conversation is started from a plain home activity; the intent it starts is resolved
        // to confirm the mail activity handles it before that activity is built from it.
        ConversationView.startConversationView(from, first, ap);
        Intent next = nextStarted(from, "windroid.VIEW_MESSAGE_CONVERSATION");
        assertEquals(SYMEmailViewActivity.class.getName(), ctx.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        SYMEmailViewActivity conv = Robolectric.buildActivity(SYMEmailViewActivity.class, next).setup().get();
        Fragment f = awaitMainPane(conv, SYMEmailConversationListFragment.class);
        final ListView lv = (ListView) f.getView().findViewById(R.id.lstChatter);
        // The conversation list loads asynchronously; it must reach two rows, and together they
        // name Trip but not Other.
        assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
        String shown = shownBody(lv.getAdapter().getView(0, null, lv)) + shownBody(lv.getAdapter().getView(1, null, lv));
        assertTrue(shown, shown.contains("Trip") && !shown.contains("Other"));
    }

    /** The list's action sheet: a long tap selects, Delete (confirmed) hides the mail and the sync it starts deletes it on the server. */
    @Test
    public void aDeleteFromTheInboxReachesTheServerWithNoRefreshAsked() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        String id = mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Spam", "buy now", false,
                System.currentTimeMillis())).id;
        sync();
        SYMEmailViewActivity mail = openMailList();
        // requestedSync is read once before the delete and its result dropped; after the delete it
        // is polled until it gives an intent.
        SYMContactsTasksNotesTest.requestedSync(mail);
        final ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        View row = list.getAdapter().getView(0, null, list);
        // The long tap goes through the list's own listener with a freshly built row, putting row
        // 0 into select mode.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        selectModeItem(mail, R.string.Delete).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the delete in the dialog the Delete item opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMenuSubActionapply).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 0));
        // marked for deletion in the background
        final SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // The local table is polled until exactly one row is flagged deleted.
        assertTrue(await(() -> android.database.DatabaseUtils.queryNumEntries(db, "ND_MailMessage", "IsDeleted=1") == 1));
        // the sync the delete asked for once the marking is done, run as the system runs a started service
        final Intent[] asked = new Intent[1];
        assertTrue("no sync asked for", await(() -> (asked[0] = SYMContactsTasksNotesTest.requestedSync(mail)) != null));
        // Creating ExchangeListenerSvc with the requested intent is how the sync the delete asked
        // for is run here.
        Robolectric.buildService(ExchangeListenerSvc.class, asked[0]).create();
        // Done once the stub no longer has the item and the refresh thread has stopped; the stub
        // then holds the mail in its deleted-items folder and the local row is gone.
        assertTrue(await(() -> mb.item(id) == null && !StartupReceiver.isThreadRunning()));
        assertEquals("Spam", mb.itemsIn(mb.folderOfType(Mailbox.TYPE_DELETED).id).get(0).prop("Subject"));
        assertEquals(null, MailMessage.getMessageForMessageID(BaseServiceProvider.getDatabase(ctx, false), id));
    }

    /** Select mode: Flag, tapped where the sheet shows it, and Set flag the selected mail. */
    @Test
    public void flagFromSelectModeSetsTheMailsFlag() throws Exception
    {
        String id = mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com", "user@example.com",
                null, "Budget", "numbers", false, System.currentTimeMillis())).id;
        sync();
        SYMEmailViewActivity mail = openMailList();
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        // The long tap here uses the list's first laid-out child rather than a freshly built row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        View flag = selectModeItem(mail, R.string.Flag);
        // Flag gets a real touch at the centre of its view in window coordinates (a view 100 px
        // wide at x 40 is touched at x 90), sent as down then up 10 ms apart through the window's
        // decor view, so it is routed as a tap on the screen would be.
        int[] at = new int[2];
        flag.getLocationInWindow(at);
        float x = at[0] + flag.getWidth() / 2f, y = at[1] + flag.getHeight() / 2f;
        View screen = mail.getWindow().getDecorView();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // Every row of the flag dialog whose text contains the Set label is clicked.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
        for (int i = 0; i < choices.getChildCount(); i++)
            if (shownBody(choices.getChildAt(i)).contains(mail.getString(R.string.txtSet)))
                choices.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
        // Value 2 is the FlagStatus the local mail must carry after Set.
        assertEquals(2, MailMessage.getMessageForMessageID(BaseServiceProvider.getDatabase(ctx, false), id).FlagStatus);
    }

    /** On a new account, select mode's Move opens on the folder tree, which lists the inbox. */
    @Test
    public void moveOnANewAccountOpensOnTheFolderTree() throws Exception
    {
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com", "user@example.com", null,
                "Trip", "plans", false, System.currentTimeMillis()));
        sync();
        SYMEmailViewActivity mail = openMailList();
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        selectModeItem(mail, R.string.Move).performClick();
        ShadowLooper.idleMainLooper();
        // Each adapter row's text is joined with a bar, so a failed check prints all the folders
        // offered.
        ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
        String shown = "";
        for (int i = 0; folders.getAdapter() != null && i < folders.getAdapter().getCount(); i++)
            shown += shownBody(folders.getAdapter().getView(i, null, folders)) + "|";
        // The folder list must be visible and name the inbox right away on this account.
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertTrue(shown, shown.contains(mb.folderOfType(Mailbox.TYPE_INBOX).name));
    }

    /** The folder search, started as the Move dialog's Search starts it, narrows to a typed name and returns the tapped folder. */
    @Test
    public void theMoveDialogsFolderSearchReturnsTheTappedFolder() throws Exception
    {
        sync();
        // Settings -> Email -> Move to any folder: the not synced folders are offered too
        ap.enableMoveToAnyFolder(true);
        ap.save(BaseServiceProvider.getDatabase(ctx, false), "");
        // The search activity is found by resolving the action; fromMoveFolderDialog set to 1 puts
        // it in the mode that returns a choice, as the asserts below check.
        Intent i = new Intent("windroid.MAIL_SEARCH_FOLDER").putExtra("fromMoveFolderDialog", 1);
        Class<?> screen = Class.forName(ctx.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        Activity search = Robolectric.buildActivity(screen.asSubclass(Activity.class), i).setup().get();
        ((TextView) search.findViewById(R.id.search_src_text)).setText("sent");
        ShadowLooper.idleMainLooper();
        ListView folders = (ListView) search.findViewById(R.id.lstFolders);
        assertEquals(1, folders.getAdapter().getCount());
        assertEquals("Sent Items", shownBody(folders.getAdapter().getView(0, null, folders)).trim());
        // The click passes no view; the screen must finish with RESULT_OK and the stub's Sent
        // folder id under OutgoingSelectedFolderID.
        folders.performItemClick(null, 0, folders.getAdapter().getItemId(0));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(mb.folderOfType(Mailbox.TYPE_SENT).id,
                shadowOf(search).getResultIntent().getStringExtra("OutgoingSelectedFolderID"));
    }

    /** The drawer's folder search opens the tapped folder's mail list. */
    @Test
    public void theDrawersFolderSearchOpensTheTappedFolder() throws Exception
    {
        sync();
        ActivityController<SYMEmailViewActivity> mc = Robolectric.buildActivity(SYMEmailViewActivity.class,
                new Intent("windroid.VIEW_EMAILLIST")).setup();
        ShadowLooper.idleMainLooper();
        SYMEmailViewActivity mail = mc.get();
        mail.findViewById(R.id.folderSearchBtn).performClick();
        Intent i = nextStarted(mail, "windroid.MAIL_SEARCH_FOLDER");
        Class<?> screen = Class.forName(ctx.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        // The mail activity is paused and stopped while the search is on top, and restarted and
        // resumed after the tap, as when the search finishes over it; its header must then read
        // Sent Items.
        mc.pause().stop();
        Activity search = Robolectric.buildActivity(screen.asSubclass(Activity.class), i).setup().get();
        ((TextView) search.findViewById(R.id.search_src_text)).setText("sent");
        ShadowLooper.idleMainLooper();
        ListView folders = (ListView) search.findViewById(R.id.lstFolders);
        folders.performItemClick(null, 0, folders.getAdapter().getItemId(0));
        assertTrue(search.isFinishing());
        mc.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Sent Items", ((TextView) mail.findViewById(R.id.headerTitleTV)).getText().toString());
    }

    /** The part of a select-mode sheet item that takes the tap; it shows the item's words. */
    private static View selectModeItem(SYMEmailViewActivity mail, int words)
    {
        // Scans the action sheet's children, matching by the text shown in each item's icon
        // layout; the first layout whose text contains the words is returned, and null when none
        // does.
        android.view.ViewGroup sheet = (android.view.ViewGroup) mail.findViewById(R.id.horizontalActionsListView);
        for (int i = 0; i < sheet.getChildCount(); i++)
            if (shownBody(sheet.getChildAt(i).findViewById(R.id.actionSheetIconLayout)).contains(mail.getString(words)))
                return sheet.getChildAt(i).findViewById(R.id.actionSheetIconLayout);
        return null;
    }

    /** With Open conversation on, the list counts each mail's conversation and a tap opens the conversation. */
    @Test
    public void withOpenConversationOnTheListCountsAndOpensConversations() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        long now = System.currentTimeMillis();
        // Three mails again, two in c1; the list keeps all three rows, the first must show a count
        // of 2 and the third, alone in c2, none.
        for (String[] s : new String[][] { { "Trip", "c1" }, { "RE: Trip", "c1" }, { "Other", "c2" } })
        {
            Mailbox.Item m = mb.newMail("bob@example.com", "user@example.com", null, s[0], "x", false, now -= 60000);
            m.set(22, "ConversationId", s[1]);
            mb.addItem(inbox, m);
        }
        sync();
        // Settings -> Email -> Open conversation
        ap.setOpenAsConversation(true);
        ap.save(BaseServiceProvider.getDatabase(ctx, false), "");
        SYMEmailViewActivity mail = openMailList();
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        // All three mails stay separate rows even with the option on.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        TextView count = (TextView) first.findViewById(R.id.conversationsCountView);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.conversationsCountView).getVisibility());
        // With the option on, tapping row 0 starts the conversation intent carrying c1 instead of
        // opening the mail itself.
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        Intent next = nextStarted(mail, "windroid.VIEW_MESSAGE_CONVERSATION");
        assertEquals("c1", next.getStringExtra("windroid.extra.CONVERSATION_ID"));
        SYMEmailViewActivity conv = Robolectric.buildActivity(SYMEmailViewActivity.class, next).setup().get();
        Fragment f = awaitMainPane(conv, SYMEmailConversationListFragment.class);
        final ListView lv = (ListView) f.getView().findViewById(R.id.lstChatter);
        assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
    }

    /**
     * Server search from the list's search bar: the server is asked for the words in the open folder,
     * its hits are listed with their sender, and Back returns to the folder's list.
     */
    @Test
    public void serverSearchListsTheServersHitsAndBackReturnsToTheList() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        mb.addItem(inbox, mb.newMail("carol@example.com", "user@example.com", null, "Lunch", "noon", false,
                System.currentTimeMillis()));
        sync();
        // on the server only
        mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Quarterly report", "numbers", false,
                System.currentTimeMillis() - 3600000));
        final SYMEmailViewActivity mail = openMailList();
        SYMMailCalendarTest.toolbarButton(mail, R.drawable.appb_search).performClick();
        ShadowLooper.idleMainLooper();
        // three letters: the server is asked, no local search runs alongside
        ((android.support.v7.widget.SearchView) mail.findViewById(R.id.searchView)).setQuery("Qua", false);
        // Pressing the server search button; the list is then polled until it holds just the
        // server's hit.
        mail.findViewById(R.id.btnServerSrchView).performClick();
        final ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && shownBody(list.getAdapter().getView(0, null, list)).contains("Quarterly report")));
        // the sender has no name: the row names it by its address, with its initial
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(shownBody(row), shownBody(row).contains("bob@example.com"));
        assertEquals("B", ((TextView) row.findViewById(R.id.contactInitialsViewLeft)).getText().toString());
        // Back leaves the search; the list must return to the inbox's synced mail, which is only
        // Lunch.
        mail.onBackPressed();
        assertTrue(await(() -> list.getAdapter().getCount() == 1
                && shownBody(list.getAdapter().getView(0, null, list)).contains("Lunch")));
    }

    /**
     * A server search that finds a synced mail lists it without taking it over: after a second
     * search and the next sync the Inbox still lists it.
     */
    @Test
    public void aServerSearchLeavesTheSyncedMailInTheInbox() throws Exception
    {
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        String id = mb.addItem(inbox, mb.newMail("carol@example.com", "user@example.com", null, "Lunch on Friday", "noon",
                false, System.currentTimeMillis())).id;
        sync();
        mb.addItem(inbox, mb.newMail("bob@example.com", "user@example.com", null, "Winter plans", "ski", false,
                System.currentTimeMillis() - 3600000));
        final SYMEmailViewActivity mail = openMailList();
        final ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        // Two rounds: the first search hits the synced Lunch mail, the second a mail only on the
        // server; after each, Back must show the inbox with Lunch first.
        for (final String[] search : new String[][] { { "Lun", "Lunch on Friday" }, { "Win", "Winter plans" } })
        {
            SYMMailCalendarTest.toolbarButton(mail, R.drawable.appb_search).performClick();
            ShadowLooper.idleMainLooper();
            ((android.support.v7.widget.SearchView) mail.findViewById(R.id.searchView)).setQuery(search[0], false);
            mail.findViewById(R.id.btnServerSrchView).performClick();
            assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                    && shownBody(list.getAdapter().getView(0, null, list)).contains(search[1])));
            mail.onBackPressed();
            assertTrue(search[0], await(() -> list.getAdapter().getCount() > 0
                    && shownBody(list.getAdapter().getView(0, null, list)).contains("Lunch on Friday")));
        }
        sync();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
        // After the next sync exactly one local row for the synced mail must not be marked as a
        // search result, and a freshly opened list shows both mails.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "ND_MailMessage", "MessageID=? AND IsSearchResult=0",
                new String[] { id }));
        ListView again = (ListView) openMailList().findViewById(R.id.lstChatter);
        assertEquals(2, again.getAdapter().getCount());
    }

    /** A mail opened from a local search: Back shows mail in the list, not an empty one. */
    @Test
    public void backFromALocalSearchHitShowsMail() throws Exception
    {
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("carol@example.com", "user@example.com", null,
                "Lunch on Friday", "noon", false, System.currentTimeMillis()));
        sync();
        final SYMEmailViewActivity mail = openMailList();
        SYMMailCalendarTest.toolbarButton(mail, R.drawable.appb_search).performClick();
        ShadowLooper.idleMainLooper();
        ((android.support.v7.widget.SearchView) mail.findViewById(R.id.searchView)).setQuery("Lunch", false);
        final ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        openRow(mail, 0);
        mail.onBackPressed();
        // The list view is found again on each poll rather than reused.
        assertTrue(await(() -> {
            ListView back = (ListView) mail.findViewById(R.id.lstChatter);
            return back != null && back.getAdapter() != null && back.getAdapter().getCount() > 0
                    && shownBody(back.getAdapter().getView(0, null, back)).contains("Lunch on Friday");
        }));
    }

    /**
     * Server search tapped while the local search of a longer query still runs: it waits for the
     * local search to end, then asks the server and lists its hit.
     */
    @Test
    public void aServerSearchWaitsForTheLocalSearchThenAsksTheServer() throws Exception
    {
        sync();
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, mb.newMail("bob@example.com", "user@example.com", null,
                "Friday report", "numbers", false, System.currentTimeMillis()));
        final SYMEmailViewActivity mail = openMailList();
        SYMMailCalendarTest.toolbarButton(mail, R.drawable.appb_search).performClick();
        ShadowLooper.idleMainLooper();
        // more than three letters: a local search starts; it ends on the main thread, held here a while
        ((android.support.v7.widget.SearchView) mail.findViewById(R.id.searchView)).setQuery("Friday", false);
        // Pressed while the local search of Friday is still going.
        mail.findViewById(R.id.btnServerSrchView).performClick();
        // After a second's wait the stub's log must show no Search command yet; it must show one
        // once the hit is listed.
        Thread.sleep(1000);
        assertFalse(srv.log.contains("Search"));
        final ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && shownBody(list.getAdapter().getView(0, null, list)).contains("Friday report")));
        assertTrue(srv.log.contains("Search"));
    }

    /** Typing in To completes from the server's directory (GAL) as well as from the contacts. */
    @Test
    public void addressingCompletesFromTheDirectory() throws Exception
    {
        // A directory entry known only to the stub, not stored as a contact.
        Mailbox.GalEntry g = new Mailbox.GalEntry();
        g.displayName = "Dana Scully";
        g.email = "dana@example.com";
        g.firstName = "Dana";
        g.lastName = "Scully";
        mb.gal.add(g);
        sync();
        SYMEmailViewActivity mail = Robolectric.buildActivity(SYMEmailViewActivity.class, new Intent("windroid.SEND_MAIL"))
                .setup().get();
        Fragment compose = awaitMainPane(mail, SYMEmailAddEditFragment.class);
        final android.widget.AutoCompleteTextView to = (android.widget.AutoCompleteTextView) compose.getView()
                .findViewById(R.id.toEditTV);
        // typed, as the keyboard enters it
        to.requestFocus();
        // Two letters go in through the view's input connection; the suggestions are polled until
        // a single row names the entry's address, and the stub must have received a Search.
        to.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("Da", 1);
        assertTrue(await(() -> to.getAdapter().getCount() == 1
                && shownBody(to.getAdapter().getView(0, null, null)).contains("dana@example.com")));
        assertTrue(srv.log.contains("Search"));
        assertTrue(shownBody(to.getAdapter().getView(0, null, null)).contains("Dana Scully"));
    }

    /**
     * A rights-protected mail (ActiveSync 14.1) opens with its template's name and description, offers
     * to remove the protection, and refuses what its licence does not grant (forward).
     */
    @Test
    public void aRightsProtectedMailOpensWithItsRestrictions() throws Exception
    {
        Mailbox.Item m = mb.newMail("boss@example.com", "user@example.com", null, "Salaries", "confidential", false,
                System.currentTimeMillis());
        // A licence node added to the stub mail, granting reply, reply all and export but not
        // edit, forward or print; its template name and description are what the detail view must
        // show.
        com.fennolix.stubs.exchange.WbxmlNode lic = new com.fennolix.stubs.exchange.WbxmlNode(24, "RightsManagementLicense");
        lic.put("EditAllowed", 0).put("ReplyAllowed", 1).put("ReplyAllAllowed", 1).put("ForwardAllowed", 0)
                .put("ModifyRecipientsAllowed", 0).put("ExtractAllowed", 0).put("PrintAllowed", 0).put("ExportAllowed", 1)
                .put("ProgrammaticAccessAllowed", 0).put("Owner", 0).put("ContentExpiryDate", "9999-12-30T23:59:59.999Z")
                .put("ContentOwner", "boss@example.com").put("TemplateID", "t1").put("TemplateName", "Do Not Forward")
                .put("TemplateDescription", "Recipients cannot forward");
        m.props.add(lic);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, m);
        sync();
        MailMessage local = MailMessage.getMessageForMessageID(BaseServiceProvider.getDatabase(ctx, false), m.id);
        // The sync must store the protection and the missing print right locally before the screen
        // is checked.
        assertTrue(local.isIRMProtected());
        assertFalse(local.IRMCanPrint());
        SYMEmailViewActivity mail = openMailList();
        Fragment det = openRow(mail, 0);
        View v = det.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.readOnlyMainView).getVisibility());
        assertEquals("Do Not Forward", ((TextView) v.findViewById(R.id.readOnlyTV)).getText().toString());
        assertEquals("Recipients cannot forward", ((TextView) v.findViewById(R.id.readOnlyDescTV)).getText().toString());
        // The clear-restrictions button must be both shown and enabled.
        assertTrue(v.findViewById(R.id.btnClearRestrictions).isShown() && v.findViewById(R.id.btnClearRestrictions).isEnabled());
        // Forward is refused with the protected-message toast.
        v.findViewById(R.id.BtnForward).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(mail.getString(R.string.cannot_perform_this_operation_protected_message),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The detail fragment must still fill the main pane, so no compose was opened.
        assertEquals(det, mail.getSupportFragmentManager().findFragmentById(R.id.mainPane));
    }
}
