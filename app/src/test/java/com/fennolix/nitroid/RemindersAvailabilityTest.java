package com.fennolix.nitroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.daemon.ExchangeListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.daemon.TaskReminderSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.calendar.FreeBusyView;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.nitroid.sym.calendar.SYMCalendarAddEditFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarAvailabilityFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarViewActivity;
import com.fennolix.nitroid.sym.email.SYMEmailDetailFragment;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Event and task reminders as the alarm the app sets raises them, and the event editor's
 * availability view, with an account synced from the stand-in Exchange server.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersAvailabilityTest
{
    Mailbox mb;
    ActiveSyncServer srv;
    Context ctx;
    AccountParameters ap;
    BaseServiceProvider bsp;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception
    {
        mb = new Mailbox("user", "secret", "user@example.com", "Example User");
        // The account below points at srv.port(), whichever port the server ends up on.
        srv = new ActiveSyncServer(mb).start(0);
        ctx = RuntimeEnvironment.getApplication();
        DBProfile.setDBPath();
        BaseServiceProvider.cleanupDatabases();
        ap = new AccountParameters();
        ap.init();
        ap.UserID = "user";
        ap.Domain = "";
        ap.ServerName = "127.0.0.1:" + srv.port();
        ap.ASServerName = ap.ServerName;
        ap.EmailAddress = "user@example.com";
        ap.StrPassword = "secret";
        ap.IsSSL = false;
        SecurityConfig sc = new SecurityConfig();
        sc.init();
        sc._id = 0;
        sc.UserID = "user";
        sc.ServerName = ap.ServerName;
        sc.DeviceID = ActiveSyncRequestBase.initDeviceID(ctx);
        db = BaseServiceProvider.getDatabase(ctx, false);
        ap.save(db, "");
        ActiveSyncServiceProvider probe = new ActiveSyncServiceProvider();
        probe.setContext(ctx);
        probe.mAccountParams = ap;
        StringBuilder sb = new StringBuilder();
        // sb collects the failure text, so a failed check reports it as the assertion message.
        assertTrue(sb.toString(), probe.checkProtocol(ap, sc, true, sb));
        // The account is saved again after the wipe and before the provider for it is looked up.
        DBHelpers.wipeData(db);
        ap.save(db, "");
        bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
        assertTrue(sb.toString(), bsp.initForProtocol(ap, sc, sb));
        ap.save(db, "");
        bsp.selectDefaultFolders(ap);
    }

    /** The app's database, opened again: the services close it when they finish. */
    SQLiteDatabase db()
    {
        // Assigns the field as well, so sync() and later steps use the reopened handle.
        return db = BaseServiceProvider.getDatabase(ctx, false);
    }

    @After
    public void tearDown()
    {
        srv.stop();
    }

    void sync()
    {
        // Every folder is enabled first, so calendar, tasks and inbox all take part in the sync.
        for (Folder f : Folder.getFolderArray(db))
        {
            f.IsEnabled = true;
            f.save(db, "");
        }
        IntWrapper nNew = new IntWrapper(0);
        BoolWrapper bMore = new BoolWrapper();
        StringBuilder sb = new StringBuilder();
        // Repeats while the provider reports more to fetch. A negative result ends the loop and
        // fails the assertion with the text in sb.
        int n;
        do
            n = bsp.synchronizeAll(null, Folder.getEnabledFolders(db, true), null, null, null, ap, bMore, nNew, sb);
        while (n >= 0 && bMore.Value);
        assertTrue(sb.toString(), n >= 0);
    }

    Mailbox.Item event(String subject, long start, String reminderMins)
    {
        Mailbox.Item ev = new Mailbox.Item();
        ev.cls = "Calendar";
        ev.set(4, "Subject", subject);
        ev.set(4, "StartTime", Mailbox.compactDate(start));
        // Every event lasts 30 minutes: 1800000 ms.
        ev.set(4, "EndTime", Mailbox.compactDate(start + 1800000L));
        ev.set(4, "BusyStatus", "2");
        // A null reminderMins leaves the event without a reminder.
        if (reminderMins != null)
            ev.set(4, "Reminder", reminderMins);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_CALENDAR).id, ev);
        return ev;
    }

    /** Starts the service the pending alarm names, as the alarm would, and waits for its worker. */
    Notification fire(Intent svc, Class<? extends android.app.Service> cls, int notificationId) throws InterruptedException
    {
        assertEquals(cls.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(cls, svc).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        // Polls up to 250 times, 20 ms apart (about 5 s), since the notification comes from the
        // service's worker rather than from startCommand.
        for (int i = 0; i < 250 && n == null; i++)
        {
            ShadowLooper.idleMainLooper();
            n = shadowOf(nm).getNotification(notificationId);
            if (n == null)
                Thread.sleep(20);
        }
        assertNotNull("no notification " + notificationId, n);
        return n;
    }

    /**
     * A synced event whose reminder is due raises the reminder notification when the app's alarm
     * starts AppointmentReminderSvc; the notification opens ShowReminders listing it, where a snooze
     * re-arms the alarm and a dismiss clears it. A synced task's due reminder notifies likewise.
     */
    @Test
    public void dueRemindersNotifyAndAreSnoozedAndDismissed() throws Exception
    {
        long now = System.currentTimeMillis();
        // Starts in 10 minutes with a 15-minute reminder, so its reminder was due 5 minutes ago.
        Mailbox.Item due = event("Standup", now + 600000L, "15");
        // Starts in 2 hours, so its reminder falls 105 minutes from now and is still to come.
        event("Review", now + 7200000L, "15");
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "File taxes");
        tk.set(9, "Complete", "0");
        tk.set(9, "ReminderSet", "1");
        // A minute in the past, so the task's reminder is already due.
        tk.set(9, "ReminderTime", Mailbox.compactDate(now - 60000L));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        sync();

        // the sync armed the alarm for the later event's reminder, the earliest one still to come
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        // 7200000 - 15 × 60000 = 6300000 ms after now, with a minute's tolerance.
        assertTrue(Math.abs(next.getTriggerAtMs() - (now + 6300000L)) < 60000L);
        Intent svc = shadowOf(next.operation).getSavedIntent();

        Notification n = fire(svc, AppointmentReminderSvc.class, 3000);
        assertTrue(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)),
                String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Standup"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("windroid.SHOW_REMINDERS", open.getAction());
        assertEquals(ShowReminders.class.getName(), ctx.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        ShowReminders sr = Robolectric.buildActivity(ShowReminders.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ListView lst = (ListView) sr.findViewById(R.id.lstReminders);
        // Only Standup is due; Review's reminder is still to come.
        assertEquals(1, lst.getAdapter().getCount());
        View row = lst.getAdapter().getView(0, null, lst);
        assertEquals("Standup", ((TextView) row.findViewById(R.id.txtReminderTitle)).getText().toString());

        // snooze: the dialog's default five minutes, and the alarm now waits for that
        row.findViewById(R.id.BtnSnooze).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof DlgSnooze);
        dlg.findViewById(R.id.btnSet).performClick();
        ShadowLooper.idleMainLooper();
        Event snoozed = Event.getEventForID(db(), due.id);
        assertEquals(Event.REMINDER_SNOOZED, snoozed.ReminderStatus);
        long at = snoozed.ReminderAt.getTime() - System.currentTimeMillis();
        // 240000 to 300000 ms is 4 to 5 minutes. The lower bound allows for time passing between
        // the snooze and this check.
        assertTrue(at > 240000L && at <= 300000L);
        // The alarm is within 2 s of the stored ReminderAt.
        assertEquals(snoozed.ReminderAt.getTime(), alarms.getNextScheduledAlarm().getTriggerAtMs(), 2000L);

        // dismiss: the reminder is cleared and, with nothing left, the list closes
        lst = (ListView) sr.findViewById(R.id.lstReminders);
        row = lst.getAdapter().getView(0, null, lst);
        row.findViewById(R.id.BtnDismiss).performClick();
        ShadowLooper.idleMainLooper();
        Event dismissed = Event.getEventForID(db(), due.id);
        assertEquals(Event.REMINDER_DISMISSED, dismissed.ReminderStatus);
        // No reminders remain, and that is why the list activity is finishing.
        assertEquals(0, Event.getReminders(db()).size());
        assertTrue(sr.isFinishing());

        // the task's reminder
        Task t = Task.getTaskForTaskID(db(), tk.id);
        // The task's notification is looked up under its local row id plus 4000.
        n = fire(new Intent(ctx, TaskReminderSvc.class), TaskReminderSvc.class, t._id + 4000);
        assertEquals("windroid.SHOW_TASK", shadowOf(n.contentIntent).getSavedIntent().getAction());
        assertEquals("File taxes", String.valueOf(n.extras.get(Notification.EXTRA_TEXT)));
        assertEquals(2, Task.getTaskForTaskID(db(), tk.id).ReminderStatus);
    }

    /** A synced task with a reminder to come: the sync arms the task reminder's alarm for then. */
    @Test
    public void aSyncedTasksReminderArmsItsAlarm() throws Exception
    {
        long at = System.currentTimeMillis() + 3600000L;
        Mailbox.Item tk = new Mailbox.Item();
        tk.cls = "Tasks";
        tk.set(9, "Subject", "Call the bank");
        tk.set(9, "Complete", "0");
        tk.set(9, "ReminderSet", "1");
        tk.set(9, "ReminderTime", Mailbox.compactDate(at));
        mb.addItem(mb.folderOfType(Mailbox.TYPE_TASKS).id, tk);
        sync();

        ShadowAlarmManager.ScheduledAlarm armed = null;
        // Several alarms can be scheduled; the last one naming TaskReminderSvc is kept.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (TaskReminderSvc.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                armed = a;
        assertNotNull(armed);
        // Within 2 s of the reminder time the server sent.
        assertEquals(at, armed.getTriggerAtMs(), 2000L);
    }

    /**
     * The event editor's availability item opens the free/busy view for the account and the
     * attendees typed in, which shows the busy time the server reports for each.
     */
    @Test
    public void theEditorsAvailabilityViewShowsTheServersBusyTimes() throws Exception
    {
        // busy tomorrow 10:00-10:30 (local); the view starts at the morning of the event's day
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Tomorrow at 10:00:00.000 local time.
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        c.set(java.util.Calendar.HOUR_OF_DAY, 10);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        event("Busy", c.getTimeInMillis(), null);
        // Erin, in the address book, is busy from 14:00 to 15:00
        Mailbox.GalEntry erin = new Mailbox.GalEntry();
        erin.displayName = "Erin Stone";
        erin.email = "erin@example.com";
        mb.gal.add(erin);
        java.util.List<long[]> eb = new ArrayList<long[]>();
        // 4 and 5 hours after 10:00, that is 14:00 to 15:00.
        eb.add(new long[] { c.getTimeInMillis() + 4 * 3600000L, c.getTimeInMillis() + 5 * 3600000L });
        mb.busyTimes.put("erin@example.com", eb);

        Intent i = new Intent("windroid.EDIT_EVENT");
        assertEquals(SYMCalendarViewActivity.class.getName(), ctx.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        SYMCalendarViewActivity edit = Robolectric.buildActivity(SYMCalendarViewActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        SYMCalendarAddEditFragment ed = (SYMCalendarAddEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.mainPane);
        ((TextView) edit.findViewById(R.id.requiredAttendeesTV)).setText("erin@example.com, ");
        // the editor's own Availability item (its action sheet does not list it)
        ed.onOptionsItemSelected(new RoboMenuItem(R.id.mnuAvailability));
        ShadowLooper.idleMainLooper();
        Fragment f = edit.getSupportFragmentManager().findFragmentById(R.id.mainPane);
        assertEquals(SYMCalendarAvailabilityFragment.class, f.getClass());

        // the grid gets the server's answer for both people
        java.lang.reflect.Field fd = FreeBusyView.class.getDeclaredField("mFBData");
        fd.setAccessible(true);
        ArrayList<FreeBusyData> shown = null;
        // Polls about 5 s (250 × 20 ms) for the server's answer to reach the view.
        for (int k = 0; k < 250; k++)
        {
            ShadowLooper.idleMainLooper();
            FreeBusyView v = findFreeBusyView(f.getView());
            @SuppressWarnings("unchecked")
            ArrayList<FreeBusyData> d = v == null ? null : (ArrayList<FreeBusyData>) fd.get(v);
            // The answer counts as arrived only with two rows and a '2' in the first one. Before
            // that the rows may be missing or hold no '2'.
            if (d != null && d.size() == 2 && d.get(0).mFBString != null && d.get(0).mFBString.indexOf('2') >= 0)
            {
                shown = d;
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull(shown);
        assertEquals("user@example.com", shown.get(0).mSMTP);
        assertEquals("erin@example.com", shown.get(1).mSMTP);
        // half-hour slots from a midnight: 10:00 is slot 20 of its day, 14:00 slot 28
        String fb = shown.get(0).mFBString;
        // 10:00 is 20 half-hours after midnight, so slot % 48 = 20 whichever day the string starts
        // on.
        int slot = fb.indexOf('2');
        assertEquals(20, slot % 48);
        // The 30-minute event fills exactly one slot.
        assertEquals(-1, fb.indexOf('2', slot + 1));
        fb = shown.get(1).mFBString;
        // 14:00 is 4 hours, or 8 slots, after 10:00. The 14:00 and 14:30 slots are busy; 15:00 is
        // the end and stays free.
        assertEquals(slot + 8, fb.indexOf('2'));
        assertEquals(slot + 9, fb.lastIndexOf('2'));
    }

    /**
     * A meeting request in the inbox, accepted from the SYM mail screen: the answer queued there
     * reaches the server (MeetingResponse), which books the meeting.
     */
    @Test
    public void aMeetingRequestAcceptedFromTheMailReachesTheServer() throws Exception
    {
        // A day ahead: 86400000 ms.
        long start = System.currentTimeMillis() + 86400000L;
        Mailbox.Item req = mb.newMail("bob@example.com", "user@example.com", null, "Planning", "Let us plan", false,
                System.currentTimeMillis());
        req.set(2, "MessageClass", "IPM.Schedule.Meeting.Request");
        com.fennolix.stubs.exchange.WbxmlNode mr = new com.fennolix.stubs.exchange.WbxmlNode(2, "MeetingRequest");
        mr.put("StartTime", Mailbox.isoDate(start));
        mr.put("EndTime", Mailbox.isoDate(start + 3600000L));
        mr.put("Location", "Room 2");
        // This comes back below as the booked meeting's UID.
        mr.put("GlobalObjId", "uid-planning");
        req.props.add(mr);
        mb.addItem(mb.folderOfType(Mailbox.TYPE_INBOX).id, req);
        sync();
        StartupReceiver.setContext(ctx);

        SYMEmailViewActivity mail = Robolectric.buildActivity(SYMEmailViewActivity.class, new Intent("windroid.VIEW_EMAILLIST"))
                .setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) mail.findViewById(R.id.lstChatter);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        Fragment det = mail.getSupportFragmentManager().findFragmentById(R.id.mainPane);
        assertEquals(SYMEmailDetailFragment.class, det.getClass());
        View accept = det.getView().findViewById(R.id.BtnAccepted);
        assertTrue(accept.isShown());
        accept.performClick();
        ShadowLooper.idleMainLooper();
        // the confirmation, sending the answer to the organizer
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.btnMenuSubActionapply).performClick();
        ShadowLooper.idleMainLooper();
        // the answer is queued and the refresh service started, as Android would start it
        Intent svc;
        // Other services the app started are skipped until ExchangeListenerSvc turns up. Null
        // means it was never started.
        do
            svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (svc != null && !ExchangeListenerSvc.class.getName().equals(svc.getComponent().getClassName()));
        assertNotNull(svc);
        Robolectric.buildService(ExchangeListenerSvc.class, svc).create().startCommand(0, 1);
        // Waits up to 500 × 20 ms (about 10 s) until the receiver's thread is done and the meeting
        // is in the calendar.
        for (int i = 0; i < 500 && (StartupReceiver.isThreadRunning() || calendarItem("Planning") == null); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Mailbox.Item booked = calendarItem("Planning");
        assertNotNull(booked);
        assertEquals("3", booked.prop("ResponseType"));
        // The UID is the request's GlobalObjId.
        assertEquals("uid-planning", booked.prop("UID"));
        // Answering removes the request from the server's inbox.
        assertEquals(null, mb.item(req.id));
    }

    /**
     * The first calendar item with that subject, or null.
     */
    Mailbox.Item calendarItem(String subject)
    {
        for (Mailbox.Item i : mb.itemsIn(mb.folderOfType(Mailbox.TYPE_CALENDAR).id))
            if (subject.equals(i.prop("Subject")))
                return i;
        return null;
    }

    /**
     * Searches depth-first and returns the first FreeBusyView, or null.
     */
    static FreeBusyView findFreeBusyView(View v)
    {
        if (v instanceof FreeBusyView)
            return (FreeBusyView) v;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++)
            {
                FreeBusyView f = findFreeBusyView(((android.view.ViewGroup) v).getChildAt(k));
                if (f != null)
                    return f;
            }
        return null;
    }
}
