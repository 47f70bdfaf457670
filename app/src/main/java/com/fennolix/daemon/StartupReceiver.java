package com.fennolix.daemon;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;

import com.fennolix.activesync.ActiveSyncServiceProvider25;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.NotificationMails;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.Task;
import com.fennolix.exchange.Exchange2007SP1ServiceProvider;
import com.fennolix.exchange.e2003.Exchange2003ServiceProvider;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.widgets.CalendarWidgetProvider;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.TaskWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Starts the daemon at boot, and runs the sync thread: the outbox and queued mail operations go
 * up, local item changes go up, then the enabled folders synchronize, then the calendar window
 * and contacts when asked. Also schedules polling and posts the notifications the daemon services
 * show (new mail, reminders, password failures, new versions).
 */
public class StartupReceiver extends BroadcastReceiver
{
	public enum NOTIFICATION_TYPES
	{
		NewMail, CalendarEvent, TaskEvent, General
	}

	static final int NOTIFY_NEWMAIL = 1000;
	static final int NOTIFY_PASSWORD = 2000;
	static final int NOTIFY_NEWVERSION = 2500;

	// notification buttons, carried out by NotificationActionService
	static final int ACTION_DELETE_EMAILS = 1024;
	static final int ACTION_READ_EMAILS = 1025;
	static final int ACTION_DISMISS_APPTS = 1028;
	static final int ACTION_SNOOZE_APPTS = 1029;
	static final int ACTION_COMPLETE_TASKS = 1030;

	public static StatusBarUpdater mUIUpdater = null;
	static Context mContext = null;
	static Thread mThread = null;
	static final Object mRefreshLock = new Object();
	static Date mCalendarRefreshDate = null;
	// a refresh asked for while the thread runs, which it starts when it ends
	static boolean mPending = false, mPendingCalendar = false, mPendingContacts = false;
	static Thread mEnding = null;
	static int mCalendarRefreshDays = 0;
	static long mLastPasswordFail = 0;
	static final ArrayList<String> mNewMessages = new ArrayList<String>();
	static TextToSpeech mSpeech = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the boot broadcast starts the daemon.
		if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			return;
		// Without the app's database there is no account to sync, so nothing starts.
		if (!DBHelpers.checkDBExists())
			return;
		CallLogger.Log("Boot completed, starting the daemon");
		// The application context lives as long as the process, so it can sit in the static
		// mContext.
		setContext(context.getApplicationContext());
		// A poll, with no calendar or contacts refresh.
		startRefreshing(context, null, true, false, false);
	}

	public static void setContext(Context ctx)
	{
		mContext = ctx;
	}

	static Context context()
	{
		return (mContext != null) ? mContext : MainApp.Instance;
	}

	public static void setUIUpdater(StatusBarUpdater sb)
	{
		mUIUpdater = sb;
	}

	public static Object getRefreshLock()
	{
		return mRefreshLock;
	}

	/**
	 * The calendar window refresh uses. Until this is set, refresh uses today and 30 days.
	 */
	public static void setCalendarRefreshDate(Date start, int days)
	{
		mCalendarRefreshDate = start;
		mCalendarRefreshDays = days;
	}

	public static Date getCalendarRefreshDate()
	{
		return mCalendarRefreshDate;
	}

	public static int getCalendarRefreshDays()
	{
		return mCalendarRefreshDays;
	}

	/**
	 * Asks the polling service for a refresh; it runs the sync thread.
	 */
	public static void startRefreshing(Context c, StatusBarUpdater sb, boolean bPoll, boolean bRefreshContacts,
			boolean bRefreshCalendar)
	{
		ExchangeListenerSvc.startRefreshing(c, sb, bPoll, bRefreshContacts, bRefreshCalendar);
	}

	public static boolean isThreadRunning()
	{
		synchronized (mRefreshLock)
		{
			return mThread != null && mThread.isAlive();
		}
	}

	public static void killThread()
	{
		synchronized (mRefreshLock)
		{
			if (mThread != null)
				mThread.interrupt();
			// interrupt only asks. The thread stops at its next isInterrupted check, but mThread
			// is cleared at once, so a new refresh may start while the old one is still finishing.
			mThread = null;
		}
	}

	/**
	 * Runs one refresh in the background; one asked for while a refresh runs follows it.
	 */
	public static void startRefreshingThread(Context ctx, StatusBarUpdater sb, final boolean bPoll,
			final boolean bCalendar, final boolean bContacts)
	{
		synchronized (mRefreshLock)
		{
			// mEnding is a thread already past its work, in its final locked block. A call from
			// that thread (the chained restart), or one made after it, starts a new thread instead
			// of marking a refresh pending.
			if (mThread != null && mThread.isAlive() && mThread != mEnding)
			{
				mPending = true;
				// The flags accumulate: asking for the calendar, then for contacts, gives one
				// follow-up doing both. Later bPoll values are dropped, because the follow-up
				// reuses the finished run's.
				mPendingCalendar |= bCalendar;
				mPendingContacts |= bContacts;
				return;
			}
			mPending = mPendingCalendar = mPendingContacts = false;
			if (ctx != null)
				mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			if (sb != null)
				mUIUpdater = sb;
			mThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						refresh(bPoll, bCalendar, bContacts);
					}
					catch (Throwable t)
					{
						CallLogger.Log("Sync thread failed", t);
					}
					finally
					{
						// Runs even when refresh throws.
						BaseServiceProvider.cleanupDatabases();
					}
					synchronized (mRefreshLock)
					{
						mEnding = Thread.currentThread();
						// When killThread has run or a newer thread has started, mThread is no
						// longer this one and no follow-up starts. The lock is re-entrant, so the
						// chained call can take it again.
						if (mPending && mThread == mEnding)
							startRefreshingThread(null, null, bPoll, mPendingCalendar, mPendingContacts);
					}
				}
			}, "SyncThread");
			mThread.start();
		}
	}

	/**
	 * One refresh: the work of the sync thread.
	 */
	static void refresh(boolean bPoll, boolean bCalendar, boolean bContacts)
	{
		Context ctx = context();
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
		if (bsp == null || bsp.mAccountParams == null)
			return;
		StringBuilder sbError = new StringBuilder();
		if (!bsp.initializeForCall(sbError))
		{
			UIHelpers.UpdateUI(mUIUpdater, ctx.getString(R.string.synchronization_error), sbError.toString());
			return;
		}
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false, true);
		AccountParameters ap = bsp.mAccountParams;

		processMailQueue(bsp, db, ap, sbError);
		if (!isActiveSync(bsp))
			processItemQueue(bsp, db, ap, sbError);

		// EWS and WebDAV sync only what changes: their first sync brings the mail already there, as ActiveSync's does
		if (!isActiveSync(bsp) && ap.LastRefreshTime == null && !bsp.getEmailHistory(mUIUpdater, ap.MaxDays, sbError))
		{
			UIHelpers.UpdateUI(mUIUpdater, ctx.getString(R.string.synchronization_error), sbError.toString());
			return;
		}

		ArrayList<Folder> flds = Folder.getEnabledFolders(db, true);
		ArrayList<MailMessage> added = new ArrayList<MailMessage>();
		ArrayList<String> deleted = new ArrayList<String>();
		BoolWrapper bMore = new BoolWrapper();
		IntWrapper nNew = new IntWrapper(0);
		int total = 0;
		int rounds = 0;
		// synchronizeAll runs at most 20 times while the server reports more. A failed round ends
		// the loop but not the refresh: calendar, contacts and LastRefreshTime still run below.
		do
		{
			int n = bsp.synchronizeAll(mUIUpdater, flds, added, new ArrayList<Contact>(), deleted, ap, bMore, nNew, sbError);
			if (n < 0)
			{
				UIHelpers.UpdateUI(mUIUpdater, ctx.getString(R.string.synchronization_error), sbError.toString());
				break;
			}
			// the providers that only report deletions (EWS) have them carried out here
			bsp.saveDeleteChanges(mUIUpdater, deleted, ap, ap.AccountID);
			// Cleared each round so that a deletion is passed on only once.
			deleted.clear();
			total += n;
		}
		while (bMore.Value && ++rounds < 20 && !Thread.currentThread().isInterrupted());

		// no calendar screen has set the window yet: from today, the 30 days the agenda's refresh asks for
		if (bCalendar)
			bsp.refreshCalendar(mUIUpdater, mCalendarRefreshDate != null ? mCalendarRefreshDate : new Date(),
					mCalendarRefreshDate != null ? mCalendarRefreshDays : 30, sbError);
		if (bContacts)
			bsp.fetchAllContacts(mUIUpdater, ap, sbError);

		// Once this is set, EWS and WebDAV skip getEmailHistory on later refreshes.
		ap.LastRefreshTime = new Date();
		bsp.updateSyncParameters(ap, ap.AccountID);

		// EWS and WebDAV store the mail themselves: what arrived waits in NotificationMails
		if (!isActiveSync(bsp))
		{
			// A mail stays fresh until makeMailsStale below, so each is announced by one refresh
			// only. An early return keeps them fresh for the next refresh.
			for (NotificationMails nm : NotificationMails.getFreshMails(db))
			{
				MailMessage m = MailMessage.getMessageForMessageID(db, nm.MessageID);
				if (m != null)
					added.add(m);
			}
		}
		// the rules colour the new mail, and the first that fires for it sets how it is announced
		for (MailMessage m : added)
		{
			int color = m.EmailColor;
			Rule.ApplyNotificationColorRules(ctx, m);
			// Written back only when a rule changed the colour.
			if (m.EmailColor != color)
				db.execSQL("UPDATE ND_MailMessage SET EmailColor=? WHERE _id=?", new Object[] { m.EmailColor, m._id });
		}
		synchronized (mNewMessages)
		{
			// mNewMessages keeps IDs until the user clears them, so the notification's count also
			// covers earlier refreshes. Mail already seen, or already listed, is not added again.
			for (MailMessage m : added)
				if (!m.IsSeen && !mNewMessages.contains(m.MessageID))
					mNewMessages.add(m.MessageID);
		}
		if (!added.isEmpty())
			handleNewMail(ctx, ap.isNotifyOnNewEmail(), added);
		NotificationMails.makeMailsStale(db);

		RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
		RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
		RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Calendar);
		RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.ContactsList);
		RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
		RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Notes);
		RefreshManager.performRefresh();
		MailWidgetProvider.forceUpdate(ctx);
		CalendarWidgetProvider.forceUpdate(ctx);
		TaskWidgetProvider.forceUpdate(ctx);
		UIHelpers.UpdateUI(mUIUpdater, null, null);
		CallLogger.Log("Refresh done, " + total + " changes");
	}

	/**
	 * The outbox: mail to send, meeting answers, moves, read states, flags, deletions.
	 */
	static void processMailQueue(BaseServiceProvider bsp, SQLiteDatabase db, AccountParameters ap,
			StringBuilder sbError)
	{
		ArrayList<MailMessage> queue = MailMessage.getMessageQueue(db);
		String error = "";
		if (queue != null)
		{
			for (MailMessage op : queue)
			{
				// An interrupt leaves the remaining operations queued and skips the deletion pass
				// below.
				if (Thread.currentThread().isInterrupted())
					return;
				// Rows in the error status are never retried here.
				if (op.Status != MailMessage.MSG_STATUS_QUEUED)
					continue;
				boolean bDone;
				StringBuilder sb = new StringBuilder();
				switch (op.SendAction)
				{
					case MailMessage.OP_MOVE:
						// ActiveSync gets the destination (StrTo) first and names the item by
						// message ID and folder. EWS and WebDAV name it by ID and change key, then
						// give the destination.
						bDone = isActiveSync(bsp) ? bsp.MoveItem(mUIUpdater, ap, op.StrTo, op.OriginalMessageID, op.FolderID, null, sb)
								: bsp.MoveItem(mUIUpdater, ap, op.OriginalMessageID, op.OriginalMessageChangeKey, op.StrTo, op.FolderID, sb);
						break;
					case MailMessage.OP_READ:
					case MailMessage.OP_UNREAD:
						bDone = bsp.MarkItemRead(mUIUpdater, ap, isActiveSync(bsp) ? op.FolderID : op.OriginalMessageID,
								isActiveSync(bsp) ? op.OriginalMessageID : op.OriginalMessageChangeKey, sb,
								op.SendAction == MailMessage.OP_READ);
						break;
					case MailMessage.OP_FLAG:
						bDone = flagMessage(bsp, db, op, sb);
						break;
					case 9:
					case 10:
					case 11:
						bDone = bsp.respondCalendarMessage(mUIUpdater, ap, op, sb);
						break;
					default:
					{
						BoolWrapper bSent = new BoolWrapper();
						bDone = bsp.SendMessage(mUIUpdater, ap, op, bSent, sb);
						break;
					}
				}
				// On success the row is deleted. On failure RetryCount goes 1, then 2, with the
				// row still queued; the third failure sets MSG_STATUS_ERROR and later passes skip
				// it.
				if (bDone)
					op.deleteWhere(db, "_id=?", new String[] { "" + op._id }, error);
				else
				{
					op.RetryCount++;
					op.Status = (op.RetryCount >= 3) ? MailMessage.MSG_STATUS_ERROR : MailMessage.MSG_STATUS_QUEUED;
					op.ErrorMessage = sb.toString();
					op.save(db, error);
					sbError.append(sb);
				}
			}
		}
		// mail deleted here: 30 removes it on the server too, 40 only here (the list hides what it
		// deletes with Direction 3 first; mail still to send was never on the server)
		MailMessage proto = new MailMessage();
		ArrayList<DBBase> deleted = proto.loadWhere(db, false, proto.getColumnNames(), "IsDeleted=1", null, null,
				null, null, null, error);
		if (deleted != null)
		{
			for (DBBase d : deleted)
			{
				MailMessage m = (MailMessage) d;
				boolean bDone = true;
				// Outgoing mail, and mail not marked OP_DELETE_SERVER, is removed here only. A
				// failed server deletion keeps the row for the next refresh.
				if (m.SendAction == MailMessage.OP_DELETE_SERVER && m.Direction != MailMessage.MSG_DIRECTION_OUT)
					bDone = bsp.DeleteItem(mUIUpdater, ap, isActiveSync(bsp) ? m.FolderID : m.MessageID,
							isActiveSync(bsp) ? m.MessageID : m.MessageChangeKey, sbError);
				if (bDone)
					m.deleteWhere(db, "_id=?", new String[] { "" + m._id }, error);
			}
		}
	}

	/**
	 * The ActiveSync providers name an item by folder and ID; the EWS and WebDAV ones extend them
	 * but name it by ID and change key (as the others do), send changed items one by one and
	 * have no flag call.
	 */
	static boolean isActiveSync(BaseServiceProvider bsp)
	{
		return bsp instanceof ActiveSyncServiceProvider25 && !(bsp instanceof Exchange2007SP1ServiceProvider)
				&& !(bsp instanceof Exchange2003ServiceProvider);
	}

	/**
	 * Sends a queued flag change. Returning true lets the caller drop the operation.
	 */
	static boolean flagMessage(BaseServiceProvider bsp, SQLiteDatabase db, MailMessage op, StringBuilder sb)
	{
		// Without ActiveSync the operation is dropped as done, with no call to the server.
		if (!isActiveSync(bsp))
			return true;
		MailMessage msg = MailMessage.getMessageForMessageID(db, op.OriginalMessageID);
		// When the original mail is gone locally, the operation is dropped.
		if (msg == null)
			return true;
		msg.FlagStatus = op.FlagStatus;
		// The local FlagStatus is saved only after the server accepts it. On failure the operation
		// is retried.
		if (!((ActiveSyncServiceProvider25) bsp).syncMailChange(db, msg, op.FolderID, sb))
			return false;
		msg.save(db, "");
		return true;
	}

	/**
	 * Items changed here, for providers that send them one by one.
	 */
	static void processItemQueue(BaseServiceProvider bsp, SQLiteDatabase db, AccountParameters ap,
			StringBuilder sbError)
	{
		String error = "";
		String[] args = { "2", "2" };
		// EWS and WebDAV: a sent item's row goes, the server's copy comes back with the sync
		boolean bDrop = bsp instanceof ActiveSyncServiceProvider25;
		Event ep = new Event();
		ArrayList<DBBase> rows = ep.loadWhere(db, false, ep.getColumnNames(), "Direction=? AND Status=?", args, null,
				null, null, null, error);
		if (rows != null)
			for (DBBase r : rows)
			{
				Event e = (Event) r;
				boolean bSent;
				// An item never sent (no OriginalEventID) is created whatever its Operation,
				// unless it is a deletion.
				if (e.Operation == 3)
					bSent = bsp.DeleteItem(mUIUpdater, ap, e.OriginalEventID, e.OriginalEventChangeKey, sbError);
				else if (e.Operation == 1 || e.OriginalEventID == null)
					bSent = bsp.CreateEvent(db, mUIUpdater, ap, e, sbError);
				else
					bSent = bsp.UpdateEvent(db, mUIUpdater, ap, e, sbError);
				// A row that failed to send stays and is sent again on the next refresh.
				if (bSent && bDrop)
					r.deleteWhere(db, "_id=?", new String[] { "" + e._id }, error);
			}
		Task tp = new Task();
		rows = tp.loadWhere(db, false, tp.getColumnNames(), "Direction=? AND Status=?", args, null, null, null, null,
				error);
		if (rows != null)
			for (DBBase r : rows)
				if (bsp.CreateUpdateTask(db, mUIUpdater, ap, (Task) r, sbError) && bDrop)
					r.deleteWhere(db, "_id=?", new String[] { "" + ((Task) r)._id }, error);
		Contact cp = new Contact();
		rows = cp.loadWhere(db, false, cp.getColumnNames(), "Direction=? AND Status=?", args, null, null, null, null,
				error);
		if (rows != null)
			for (DBBase r : rows)
				if (bsp.CreateUpdateContact(db, mUIUpdater, ap, (Contact) r, sbError) && bDrop)
					r.deleteWhere(db, "_id=?", new String[] { "" + ((Contact) r)._id }, error);
		if (bsp.supportsNotes())
		{
			Note np = new Note();
			rows = np.loadWhere(db, false, np.getColumnNames(), "Direction=? AND Status=?", args, null, null, null,
					null, error);
			if (rows != null)
				for (DBBase r : rows)
					bsp.CreateUpdateNote(db, mUIUpdater, ap, (Note) r, sbError);
		}
	}

	/**
	 * The next timed refresh, after the account's poll interval (its non-peak one outside peak
	 * times).
	 */
	public static void enqueueNextPolling()
	{
		Context ctx = context();
		AccountParameters ap = BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail");
		if (ap == null)
			return;
		AlarmManager alm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ctx, ExchangeListenerSvc.class);
		i.putExtra("windroid.extra.TIMED_LAUNCH", true);
		// Request code 1 with no extras compared gives the same PendingIntent each time. set
		// therefore replaces the earlier alarm, and cancel finds it.
		PendingIntent pi = PendingIntent.getService(ctx, 1, i, 0);
		PeakSettings.loadPeakInfoIfNotLoaded(ctx);
		int interval = PeakSettings.isPeakTimeNow() ? ap.PollInterval : ap.NonPeakPollInterval;
		// When polling is off or the interval is not positive, any pending alarm is cancelled.
		if (!ap.IsPollingEnabled || interval <= 0)
		{
			alm.cancel(pi);
			return;
		}
		// The interval is in minutes: 15 gives 900000 ms. The alarm fires once and wakes the
		// device, so the next poll has to be enqueued again.
		alm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 60000L, pi);
	}

	// ------------------------------------------------------------------ notifications

	/**
	 * Posts a notification. action is the Intent action it opens, with params as extras; the
	 * items become buttons' object IDs (mail: delete, read; appointments: dismiss, snooze; tasks:
	 * complete). speech is spoken when set.
	 */
	public static void notifyUser(Context ctx, String title, String ticker, String speech, int icon, int id,
			String action, Hashtable<String, Object> params, NOTIFICATION_TYPES type, boolean bAlert, int count,
			ArrayList<DBBase> items)
	{
		// Options 0 means every alert uses the system defaults.
		notifyUser(ctx, title, ticker, speech, icon, id, action, params, type, bAlert, count, items, 0, 0, null, null);
	}

	/**
	 * options are the notification option bits (4 vibrate in the pattern vibration, 0x10 the
	 * sound at the path sound, 0x20 lights of colour lights); the rest is the defaults'.
	 */
	static void notifyUser(Context ctx, String title, String ticker, String speech, int icon, int id,
			String action, Hashtable<String, Object> params, NOTIFICATION_TYPES type, boolean bAlert, int count,
			ArrayList<DBBase> items, int options, int lights, String sound, String vibration)
	{
		try
		{
			NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent open = new Intent(action);
			// Keeps the intent inside this app.
			open.setPackage(ctx.getPackageName());
			if (params != null)
				for (String k : params.keySet())
				{
					Object v = params.get(k);
					// Only Long, Integer and Boolean keep their type. Other values go in as
					// toString(), and null values are dropped.
					if (v instanceof Long)
						open.putExtra(k, (Long) v);
					else if (v instanceof Integer)
						open.putExtra(k, (Integer) v);
					else if (v instanceof Boolean)
						open.putExtra(k, (Boolean) v);
					else if (v != null)
						open.putExtra(k, v.toString());
				}
			// One PendingIntent per notification id. A new post replaces its extras.
			PendingIntent pi = PendingIntent.getActivity(ctx, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder nb = new Notification.Builder(ctx).setSmallIcon(icon).setContentTitle(title)
					.setContentText(ticker).setTicker(ticker).setContentIntent(pi).setAutoCancel(true);
			if (count > 1)
				nb.setNumber(count);
			// Without bAlert no defaults are set, so the post comes with no sound, vibration or
			// lights.
			if (bAlert)
			{
				// Each custom option clears its default bit: options 0x14 with a vibration and a
				// sound leave only DEFAULT_LIGHTS.
				int defaults = Notification.DEFAULT_ALL;
				if ((options & 0x4) != 0 && vibration != null)
				{
					nb.setVibrate(StoopidHelpers.getVibrationArray(vibration));
					defaults &= ~Notification.DEFAULT_VIBRATE;
				}
				if ((options & 0x10) != 0 && sound != null)
				{
					nb.setSound(android.net.Uri.parse(sound));
					defaults &= ~Notification.DEFAULT_SOUND;
				}
				if ((options & 0x20) != 0)
				{
					// 500 ms on, 2000 ms off.
					nb.setLights(lights, 500, 2000);
					defaults &= ~Notification.DEFAULT_LIGHTS;
				}
				nb.setDefaults(defaults);
			}
			ArrayList<String> ids = objectIDs(items);
			// Buttons are added only when the items yield IDs.
			if (!ids.isEmpty())
			{
				if (type == NOTIFICATION_TYPES.NewMail)
				{
					nb.addAction(android.R.drawable.ic_menu_delete, ctx.getString(R.string.delete),
							actionIntent(ctx, id, ACTION_DELETE_EMAILS, ids));
					nb.addAction(android.R.drawable.ic_menu_view, ctx.getString(R.string.mark_as_read),
							actionIntent(ctx, id, ACTION_READ_EMAILS, ids));
				}
				else if (type == NOTIFICATION_TYPES.CalendarEvent)
				{
					nb.addAction(android.R.drawable.ic_menu_close_clear_cancel, ctx.getString(R.string.dismiss),
							actionIntent(ctx, id, ACTION_DISMISS_APPTS, ids));
					nb.addAction(R.drawable.snooze, ctx.getString(R.string.snooze),
							actionIntent(ctx, id, ACTION_SNOOZE_APPTS, ids));
				}
				else if (type == NOTIFICATION_TYPES.TaskEvent)
					nb.addAction(android.R.drawable.checkbox_on_background, ctx.getString(R.string.complete),
							actionIntent(ctx, id, ACTION_COMPLETE_TASKS, ids));
			}
			// Posting the same id again replaces the earlier notification.
			mgr.notify(id, nb.build());
			if (speech != null)
				speak(ctx, speech);
		}
		catch (Exception ex)
		{
			CallLogger.Log("Unable to notify", ex);
		}
	}

	/**
	 * Object IDs of mail, events and tasks. Other types are skipped.
	 */
	static ArrayList<String> objectIDs(ArrayList<? extends DBBase> items)
	{
		ArrayList<String> ids = new ArrayList<String>();
		if (items != null)
			for (DBBase d : items)
			{
				if (d instanceof MailMessage)
					ids.add(((MailMessage) d).MessageID);
				else if (d instanceof Event)
					ids.add(((Event) d).EventID);
				else if (d instanceof Task)
					ids.add(((Task) d).TaskID);
			}
		return ids;
	}

	static PendingIntent actionIntent(Context ctx, int notificationID, int action, ArrayList<String> ids)
	{
		Intent i = new Intent(ctx, NotificationActionService.class);
		i.putExtra("windroid.extra.NOTIFICATION_ACTION", action);
		i.putExtra("windroid.extra.NOTIFICATION_NOTIFICATIONID", notificationID);
		i.putStringArrayListExtra("windroid.extra.NOTIFICATION_OBJECTIDS", ids);
		// The request code is unique per button: for NOTIFY_NEWMAIL, delete (1024 & 15 = 0) gives
		// 16000 and read gives 16001. A new action needs low four bits unlike the others, or
		// FLAG_UPDATE_CURRENT would overwrite another button's extras.
		return PendingIntent.getService(ctx, notificationID * 16 + (action & 15), i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static void speak(Context ctx, final String text)
	{
		if (mSpeech == null)
		{
			// The engine is made once and kept. The first text is spoken from onInit once the
			// engine is up, and later texts queue behind it (QUEUE_ADD).
			mSpeech = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener()
			{
				@Override
				public void onInit(int status)
				{
					if (status == TextToSpeech.SUCCESS)
						mSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
				}
			});
		}
		else
			mSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	public static void clearNotification(Context ctx, int id)
	{
		NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr != null)
			mgr.cancel(id);
	}

	public static void clearAllNotifications()
	{
		Context ctx = context();
		NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the password notification is cancelled. New mail is cleared through
		// clearTotalNewMessages.
		if (mgr != null)
			mgr.cancel(NOTIFY_PASSWORD);
	}

	/**
	 * Shows (or clears) the new-mail notification for the mail that arrived since the user last
	 * looked.
	 */
	public static void handleNewMail(Context ctx, boolean bNotify, ArrayList<MailMessage> arrived)
	{
		ArrayList<DBBase> items = new ArrayList<DBBase>();
		int count;
		synchronized (mNewMessages)
		{
			// count is every unseen ID collected so far, while items are only those arriving now
			// that are still listed.
			count = mNewMessages.size();
			if (arrived != null)
				for (MailMessage m : arrived)
					if (mNewMessages.contains(m.MessageID))
						items.add(m);
		}
		if (!bNotify || count == 0)
		{
			clearNotification(ctx, NOTIFY_NEWMAIL);
			return;
		}
		String title = ctx.getString(R.string.new_email);
		// With one item the subject shows even when count is higher; setNumber still shows count.
		String text = (items.size() == 1) ? ((MailMessage) items.get(0)).Subject
				: ctx.getString(R.string.d_new_messages, count);
		IntWrapper options = new IntWrapper(0), lights = new IntWrapper(0);
		StringWrapper sound = new StringWrapper(null), speech = new StringWrapper(null), vibration = new StringWrapper(null);
		// arrived is null when one mail was cleared. No rules run then and there is no alert, only
		// the new count.
		if (arrived != null)
			Rule.ApplyNotificationRules(ctx, options, lights, sound, speech, vibration);
		notifyUser(ctx, title, text, speech.Value, R.drawable.home_eml_25, NOTIFY_NEWMAIL, "windroid.VIEW_EMAILLIST", null,
				NOTIFICATION_TYPES.NewMail, arrived != null && !items.isEmpty(), count, items, options.Value,
				lights.Value, sound.Value, vibration.Value);
	}

	public static void clearSingleNewMessage(Context ctx, boolean bNotify, String messageID)
	{
		synchronized (mNewMessages)
		{
			// An unknown ID leaves the notification untouched.
			if (!mNewMessages.remove(messageID))
				return;
		}
		handleNewMail(ctx, bNotify, null);
	}

	public static void removeNewMessage(Context ctx, String messageID)
	{
		AccountParameters ap = BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail");
		clearSingleNewMessage(ctx, ap != null && ap.isNotifyOnNewEmail(), messageID);
	}

	public static void clearTotalNewMessages(Context ctx)
	{
		synchronized (mNewMessages)
		{
			mNewMessages.clear();
		}
		clearNotification(ctx, NOTIFY_NEWMAIL);
	}

	/**
	 * The server refused the password: the user is told once, and push backs off for a while
	 * (timeSinceLastPasswordFail).
	 */
	public static void notifyPasswordFailure(AccountParameters ap)
	{
		// Only the first failure since clearLastPasswordFail notifies. Later failures just move
		// the time, so timeSinceLastPasswordFail counts from the latest one.
		boolean bFirst = (mLastPasswordFail == 0);
		mLastPasswordFail = System.currentTimeMillis();
		if (!bFirst)
			return;
		Context ctx = context();
		notifyUser(ctx, ctx.getString(R.string.authentication),
				ctx.getString(R.string.your_password_was_not_accepted_by_the_server), null, R.drawable.home_eml_25,
				NOTIFY_PASSWORD, "windroid.SETTINGS", null, NOTIFICATION_TYPES.General, true, 1, null);
	}

	public static void clearLastPasswordFail()
	{
		if (mLastPasswordFail != 0)
			clearNotification(context(), NOTIFY_PASSWORD);
		mLastPasswordFail = 0;
	}

	/**
	 * Milliseconds since the last password failure, 0 when there was none.
	 */
	public static long timeSinceLastPasswordFail()
	{
		return (mLastPasswordFail == 0) ? 0 : System.currentTimeMillis() - mLastPasswordFail;
	}

	public static void notifyNewVersion(AccountParameters ap)
	{
		if (ap == null || StoopidHelpers.isNullOrEmpty(ap.LatestVersionString))
			return;
		Context ctx = context();
		// Posted without alert, so it makes no sound.
		notifyUser(ctx, ctx.getString(R.string.new_version_available), ap.LatestVersionString, null,
				R.drawable.home_eml_25, NOTIFY_NEWVERSION, "windroid.ABOUT", null, NOTIFICATION_TYPES.General, false,
				1, null);
	}
}
