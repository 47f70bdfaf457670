package com.fennolix.servicemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.daemon.TaskReminderSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.NotificationMails;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.RMTemplate;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * The base of every account provider (ActiveSync, EWS, WebDAV, Outlook USB). It holds the
 * account and the context the provider works for, keeps one connection to the main database per
 * thread, and creates the provider an account is configured for. Operations a protocol does not
 * offer answer "not supported" here.
 */
public class BaseServiceProvider implements IServiceProvider
{
	// seconds to wait for a connection to the server
	public static final int CONNECT_TIMEOUT = 30;

	// the account last saved or loaded; getAccountInfo answers from it
	public static AccountParameters mLastSavedAccountInfo = null;
	// set before a send, so the next sync run only uploads the outbox
	public static boolean mUploadOnlyMode = false;

	/**
	 * Each thread has its own helper and its own connection. threadDBMap holds every thread's open
	 * connection, labelled with its thread, so clearDatabaseSettings can close them all from one
	 * thread and listDBs can list them.
	 */
	protected static ThreadLocal<DBHelpers> dbHelper = new ThreadLocal<DBHelpers>();
	protected static ThreadLocal<SQLiteDatabase> threadDB = new ThreadLocal<SQLiteDatabase>();
	protected static Hashtable<SQLiteDatabase, String> threadDBMap = new Hashtable<SQLiteDatabase, String>();
	/**
	 * The message of the last failure to open the database, read by getLastDBException and reset
	 * by clearExceptions.
	 */
	protected static String mLastDBException = null;

	public AccountParameters mAccountParams = null;
	protected Context mContext = null;
	// push heartbeat in seconds, raised while the network allows it, up to mMaxTimeout
	protected int mCurrentTimeoutDelay = 480;
	/**
	 * Upper limit of the push heartbeat, in seconds: 1680 s is 28 minutes.
	 */
	protected int mMaxTimeout = 1680;

	public BaseServiceProvider()
	{
	}

	// ---------------- databases ----------------

	/**
	 * The calling thread's connection to the main database, opened (and created with all its
	 * tables on a fresh install) when the thread has none.
	 */
	public static SQLiteDatabase getDatabase(Context ctx, boolean bWritable)
	{
		return getDatabase(ctx, bWritable, false);
	}

	/**
	 * bQuiet stops open failures from being logged. On failure this returns null, and the message
	 * stays in mLastDBException.
	 */
	public static SQLiteDatabase getDatabase(Context ctx, boolean bWritable, boolean bQuiet)
	{
		// Everything runs under DBBase.mLock, so opening here cannot interleave with
		// clearDatabaseSettings closing every thread's connection.
		synchronized (DBBase.mLock)
		{
			SQLiteDatabase db = threadDB.get();
			if (db != null)
			{
				// A connection closed from elsewhere, for example by clearDatabaseSettings, is
				// dropped and a new one opened.
				if (db.isOpen())
					return db;
				threadDB.remove();
				threadDBMap.remove(db);
			}
			try
			{
				// Any previous helper is closed before it is replaced, so it does not outlive its
				// connection.
				DBHelpers dbh = dbHelper.get();
				if (dbh != null)
					dbh.close();
				if (ctx == null)
					ctx = MainApp.Instance;
				// The application context is preferred over ctx when there is one.
				dbh = new DBHelpers(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx, DBHelpers.getDBPath(), null, MainApp.getVersionCode(), true);
				dbHelper.set(dbh);
				// The connection is always opened writable, whatever bWritable says, so one
				// connection serves both kinds of callers.
				db = dbh.getWritableDatabase();
				threadDB.set(db);
				// The label, such as "main:1", is what listDBs prints.
				threadDBMap.put(db, Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			}
			catch (Exception e)
			{
				mLastDBException = e.getMessage();
				if (!bQuiet)
					CallLogger.Log("Exception opening database :" + e.getMessage(), e);
				db = null;
			}
			return db;
		}
	}

	/**
	 * Uses the calling thread's connection, opening it against MainApp.Instance when there is
	 * none.
	 */
	public static SQLiteDatabase getAppDatabase()
	{
		return getDatabase(MainApp.Instance, false);
	}

	// the sync code uses the same main database
	public static SQLiteDatabase getActiveSyncDatabase(Context ctx, boolean bWritable)
	{
		return getDatabase(ctx, bWritable);
	}

	public SQLiteDatabase getDatabase()
	{
		return getDatabase(mContext, false);
	}

	/**
	 * Closes the calling thread's database connections.
	 */
	public static void cleanupDatabases()
	{
		// Only the calling thread's connections close; other threads keep theirs.
		synchronized (DBBase.mLock)
		{
			SQLiteDatabase db = threadDB.get();
			if (db != null)
			{
				threadDBMap.remove(db);
				try
				{
					db.close();
				}
				catch (Exception e)
				{
					CallLogger.Log("Exception closing database :" + e.getMessage());
				}
				// Removed even when close threw, so the next getDatabase on this thread opens a
				// fresh connection.
				threadDB.remove();
			}
			if (dbHelper.get() != null)
			{
				dbHelper.get().close();
				dbHelper.remove();
			}
		}
		// The blob database is cleaned up too, outside the lock.
		BlobDBHelper.cleanupDatabases();
	}

	/**
	 * Closes every thread's connections (profile switch, wipe, the push service going idle).
	 */
	public static void clearDatabaseSettings()
	{
		synchronized (DBBase.mLock)
		{
			// This closes other threads' connections as well. Their ThreadLocals still hold the
			// closed objects; on their next getDatabase, isOpen is false and a new connection is
			// opened.
			Enumeration<SQLiteDatabase> dbs = threadDBMap.keys();
			while (dbs.hasMoreElements())
			{
				SQLiteDatabase db = dbs.nextElement();
				try
				{
					// A failure closing one connection is ignored, so the remaining ones are still
					// closed.
					if (db.isOpen())
						db.close();
				}
				catch (Exception e)
				{
				}
			}
			threadDBMap.clear();
			threadDB.remove();
			dbHelper.remove();
		}
		BlobDBHelper.clearDatabaseSettings();
	}

	/**
	 * Whether any thread other than the caller holds an open connection; the caller's own is
	 * skipped.
	 */
	public static boolean hasOtherDBThreads()
	{
		synchronized (DBBase.mLock)
		{
			SQLiteDatabase mine = threadDB.get();
			for (Enumeration<SQLiteDatabase> dbs = threadDBMap.keys(); dbs.hasMoreElements();)
			{
				SQLiteDatabase db = dbs.nextElement();
				if (db != mine && db.isOpen())
					return true;
			}
			return false;
		}
	}

	public static String listDBs()
	{
		StringBuilder sb = new StringBuilder("Open databases:\n");
		synchronized (DBBase.mLock)
		{
			for (Enumeration<String> thrds = threadDBMap.elements(); thrds.hasMoreElements();)
				sb.append(thrds.nextElement()).append("\n");
		}
		return sb.toString();
	}

	public static String getLastDBException()
	{
		return mLastDBException;
	}

	public static void clearExceptions()
	{
		mLastDBException = null;
	}

	// ---------------- accounts and providers ----------------

	/**
	 * The stored settings of an account; null when the account is not configured.
	 */
	public static AccountParameters getAccountInfo(Context ctx, String accountID)
	{
		// The class lock guards mLastSavedAccountInfo, which caches a single account.
		synchronized (BaseServiceProvider.class)
		{
			AccountParameters ap = mLastSavedAccountInfo;
			// The cache answers only for its own account ID. Once an account is cached, accountID
			// must not be null, because equals is called on it.
			if (ap != null && accountID.equals(ap.AccountID))
				return ap;
			ap = new AccountParameters();
			ap.AccountID = accountID;
			// If the account cannot be loaded, the answer is null and the cache stays as it was.
			if (!ap.reload(getDatabase(ctx, false)))
				return null;
			// The loaded account replaces the cached one, so asking for two IDs in turn reloads
			// each one every time.
			mLastSavedAccountInfo = ap;
			return ap;
		}
	}

	/**
	 * Forgets the loaded settings, so they are read again (after the keys or the profile changed).
	 */
	public static void clearAccountSettings()
	{
		synchronized (BaseServiceProvider.class)
		{
			mLastSavedAccountInfo = null;
		}
		// Runtime settings are cleared too, outside the lock.
		RuntimeSettings.clearSettings();
	}

	/**
	 * Creates the provider the account is configured for (AccountParameters.ServerClass); a base
	 * provider with the default (empty) settings while no account is configured.
	 */
	public static BaseServiceProvider getServiceProviderForAccount(Context ctx, String accountID)
	{
		AccountParameters ap = getAccountInfo(ctx, accountID);
		if (ap == null)
		{
			ap = new AccountParameters();
			ap.AccountID = accountID;
		}
		BaseServiceProvider bsp = null;
		if (ap != null && !StoopidHelpers.isNullOrEmpty(ap.ServerClass))
		{
			try
			{
				// ServerClass must name a BaseServiceProvider subclass with a public no-argument
				// constructor. Any failure, including a wrong type, is logged and falls back to
				// the base provider.
				bsp = (BaseServiceProvider) Class.forName(ap.ServerClass).newInstance();
			}
			catch (Exception e)
			{
				CallLogger.Log("Exception creating provider " + ap.ServerClass + " :" + e.getMessage(), e);
			}
		}
		if (bsp == null)
			bsp = new BaseServiceProvider();
		// Context and account are set after construction, because the class is created through its
		// no-argument constructor.
		bsp.setContext(ctx);
		bsp.mAccountParams = ap;
		return bsp;
	}

	public void setContext(Context ctx)
	{
		mContext = ctx;
	}

	public Context getContext()
	{
		return mContext;
	}

	public static void setUploadOnlyMode()
	{
		mUploadOnlyMode = true;
	}

	// ---------------- network ----------------

	public static boolean isConnected(Context ctx)
	{
		// Throwaway holders for callers who only want the yes or no.
		return isConnected(ctx, new BoolWrapper(), new StringBuilder());
	}

	/**
	 * Whether a data network is up; bgData gets the system's background data setting and netName
	 * the network's name.
	 */
	public static boolean isConnected(Context ctx, BoolWrapper bgData, StringBuilder netName)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The background data setting is filled before the network check, so bgData is set
			// even when no network is active.
			bgData.Value = cm.getBackgroundDataSetting();
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active network the answer is false and netName stays empty.
			if (ni == null)
				return false;
			netName.append(ni.getTypeName());
			return ni.isConnected();
		}
		catch (Exception e)
		{
			// Any exception counts as not connected.
			return false;
		}
	}

	public static boolean checkBackgroundData()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) MainApp.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getBackgroundDataSetting();
		}
		catch (Exception e)
		{
			// If the setting cannot be read, background data counts as allowed, so an error here
			// does not stop syncing.
			return true;
		}
	}

	public boolean isRoaming(Context ctx)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isRoaming();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// ---------------- data kept for every provider ----------------

	public void saveSecurityConfig(SecurityConfig sc)
	{
		// A null config is ignored.
		if (sc == null)
			return;
		sc.save(getAppDatabase(), null);
		// The in-memory copy becomes this config after save is called.
		SecurityConfig.mLastGood = sc;
	}

	/**
	 * The folders each kind of item goes to by default, and the folders synchronised at first:
	 * the inbox, calendar, contacts, tasks and notes.
	 */
	public void selectDefaultFolders(AccountParameters ap)
	{
		SQLiteDatabase db = getAppDatabase();
		// Order matters: flds[0] is the inbox, which becomes the current folder below. Folders the
		// database lacks come back null and are skipped.
		Folder[] flds = new Folder[] { Folder.getInboxFolder(db), Folder.getCalendarFolder(db), Folder.getContactsFolder(db), Folder.getTasksFolder(db), Folder.getNotesFolder(db) };
		for (int i = 0; i < flds.length; i++)
		{
			// Only folders not yet enabled are saved.
			if (flds[i] != null && !flds[i].IsEnabled)
			{
				flds[i].IsEnabled = true;
				flds[i].save(db, null);
			}
		}
		// Without an inbox, CurrentOpenFolder keeps its value.
		if (flds[0] != null)
			ap.CurrentOpenFolder = flds[0].FolderID;
	}

	// servers that report their language name the default folders differently; the providers
	// that can ask override this
	public void discoverLanguage(AccountParameters ap)
	{
	}

	public void saveFolderList(ArrayList<Folder> flds)
	{
		SQLiteDatabase db = getAppDatabase();
		// A null list saves nothing.
		for (int i = 0; flds != null && i < flds.size(); i++)
			flds.get(i).save(db, null);
	}

	public void refreshInboxFolders()
	{
		refreshInboxFolders(getAppDatabase());
	}

	// new mail waiting to be announced, with its folder: the notification's list, which its
	// actions clear
	public void registerNewMail(String messageID, String folderID)
	{
		if (messageID == null)
			return;
		// The message is removed first, so registering it twice still leaves a single entry.
		unRegisterNewMail(messageID);
		new NotificationMails(messageID, folderID).save(getAppDatabase(), null);
	}

	public void unRegisterNewMail(String messageID)
	{
		if (messageID != null)
			new NotificationMails().deleteWhere(getAppDatabase(), "MessageID=?", new String[] { messageID }, null);
	}

	/**
	 * Stores a task from the server; a task the server sends again (changed) replaces the stored
	 * copy with the same TaskID.
	 */
	public boolean SaveTask(Task tsk)
	{
		SQLiteDatabase db = getAppDatabase();
		// Only a task without a row (_id <= 0) is matched by TaskID; it takes the stored row's
		// _id, so the save goes to that row.
		if (tsk._id <= 0 && tsk.TaskID != null)
		{
			Task old = Task.getTaskForTaskID(db, tsk.TaskID);
			if (old != null)
				tsk._id = old._id;
		}
		return tsk.save(db, null);
	}

	public boolean SaveNote(Note nt)
	{
		return nt.save(getAppDatabase(), null);
	}

	public boolean clearAllTasks(String accountID)
	{
		// "1=1" matches every row, so every task is deleted whatever accountID is.
		return new Task().deleteWhere(getAppDatabase(), "1=1", null);
	}

	public boolean clearAllNotes(String accountID)
	{
		return new Note().deleteWhere(getAppDatabase(), "1=1", null);
	}

	public boolean clearEventsBeforeTime(String accountID, Date dt)
	{
		// Events whose end lies before dt, compared in milliseconds.
		return new Event().deleteWhere(getAppDatabase(), Event.FLD_ENDDATETIME + "<?", new String[] { "" + dt.getTime() }, null);
	}

	// removes mail received after the time, which the next sync fetches again
	public boolean deleteEmailsAfter(long time)
	{
		return new MailMessage().deleteWhere(getAppDatabase(), MailMessage.FLD_RECEIVEDON + ">?", new String[] { "" + time }, null);
	}

	public int getOptimalEmailWindowSize()
	{
		// Mail fetched per window unless a provider overrides this.
		return 25;
	}

	// a change made on the device goes up at once, unless the account sends changes with the next sync
	public boolean instantRefresh()
	{
		// mAccountParams must be set; getServiceProviderForAccount always sets it.
		return !mAccountParams.deferUpdates();
	}

	public boolean supportsFlags()
	{
		return false;
	}

	public boolean isOutlookSync()
	{
		return false;
	}

	public boolean setupActiveSync(StringBuilder version, StringBuilder err)
	{
		return false;
	}

	public void setCurrentPushTimeoutDelay(int secs)
	{
		mCurrentTimeoutDelay = secs;
	}

	public void remoteWipeData(String reason, boolean bWipeSD, boolean bSilent, boolean bNoWipeSD)
	{
		CallLogger.Log(true, "Wiping all data: " + reason);
		// The account is held here because clearAccountSettings below forgets the cached settings,
		// while the SD-card choice and the confirmation SMS number are still read from it
		// afterwards.
		AccountParameters ap = mAccountParams;
		SQLiteDatabase db = getAppDatabase();
		DBHelpers.wipeData(db);
		clearSystemPolicies();
		// bNoWipeSD wins over both bWipeSD and the account's wipe-SD setting.
		if (!bNoWipeSD && (bWipeSD || (ap != null && ap.getWipeSDCard())))
			StoopidHelpers.deleteDirectory(new File(DBProfile.getAttachmentsPath()));
		PINManager.clearAllPINS();
		PINManager.resetEncryptionKeys();
		clearAccountSettings();
		if (!bSilent && ap != null && !StoopidHelpers.isNullOrEmpty(ap.WipeConfirmationSMS))
		{
			try
			{
				// A failure to send the SMS is ignored; the data is already wiped by then.
				SmsManager.getDefault().sendTextMessage(ap.WipeConfirmationSMS, null, "Data wiped: " + reason, null, null);
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void cleanupAttachment(Context ctx, String attachmentList)
	{
		if (attachmentList == null)
			return;
		// Each line is a path, optionally followed by a tab and more fields. "/a/b.pdf\t42"
		// deletes /a/b.pdf. Only plain files are deleted; directories are left.
		for (String line : attachmentList.split("\n"))
		{
			String path = line.contains("\t") ? line.substring(0, line.indexOf('\t')) : line;
			File fl = new File(path.trim());
			if (fl.isFile())
				fl.delete();
		}
	}

	// ---------------- IServiceProvider: not supported unless a provider overrides ----------------

	@Override
	public boolean initForProtocol( AccountParameters account, SecurityConfig config, StringBuilder errors )
	{
		return false;
	}

	@Override
	public boolean initializeConnection(AccountParameters account)
	{
		return false;
	}

	@Override
	public void releaseConnection()
	{
	}

	@Override
	public boolean initializeForCall(StringBuilder error)
	{
		// Providers call this before any operation; without an account it fails with a message.
		if (mAccountParams == null)
		{
			error.append("No account is set up.\n");
			return false;
		}
		return true;
	}

	@Override
	public boolean canSyncSMS()
	{
		return false;
	}

	@Override
	public boolean requiresLicense()
	{
		return false;
	}

	@Override
	public boolean canRecoverPassword()
	{
		return false;
	}

	@Override
	public boolean supportsOOF()
	{
		return false;
	}

	@Override
	public int getTrucationSizeCode()
	{
		return 0;
	}

	@Override
	public boolean requiresCalendarRefresh()
	{
		return false;
	}

	@Override
	public Hashtable<String, String> getUserCerts(ArrayList<String> users)
	{
		return null;
	}

	@Override
	public ArrayList<Contact> SearchAddresses(String name, String query, StringBuilder error)
	{
		return null;
	}

	@Override
	public boolean enableDisableSMSSync(boolean bEnable, StringBuilder error)
	{
		return false;
	}

	@Override
	public boolean getOOF(OofSettings oof, StringBuilder errors)
	{
		return false;
	}

	@Override
	public boolean setOOF(OofSettings oof, StringBuilder errors)
	{
		return false;
	}

	@Override
	public boolean downloadFullMessage(MailMessage message, boolean truncationRequired, StringBuilder errors)
	{
		return false;
	}

	/** The mail as the server carries it (its MIME), where the protocol fetches it; null otherwise. */
	public String fetchMessageMIME(MailMessage message, StringBuilder errors)
	{
		return null;
	}

	@Override
	public int fetchChanges(StatusBarUpdater statusBar, IntWrapper totalCount, StringBuilder errors)
	{
		return 0;
	}

	@Override
	public void updateInBoxID(SQLiteDatabase db)
	{
	}

	@Override
	public void refreshInboxFolders(SQLiteDatabase db)
	{
	}

	@Override
	public String downloadAttachmentToFile(MailMessage message, String attachmentId, String attachmentPath, StringBuilder error)
	{
		return null;
	}

	@Override
	public String saveAttachment(MailMessage message, String attachmentId, StringBuilder error)
	{
		// The file goes where makeAttachmentPath says, which is where the mail view looks for it.
		return downloadAttachmentToFile(message, attachmentId, makeAttachmentPath(message, attachmentId), error);
	}

	@Override
	public String makeAttachmentPath(MailMessage message, String attachmentName)
	{
		// <attachments>/<the mail's row id>/<the attachment's unique name>, where the mail view,
		// MIMEPart and AttachmentCleanupThread look for it
		String name = attachmentName;
		// The attachment's unique name is used when its ID matches, otherwise attachmentName
		// itself. getName keeps only the last path segment, so "dir/report.pdf" becomes
		// "report.pdf".
		for (AttachmentInfo ai : MailMessage.getAttachments(message.AttachmentList))
			if (attachmentName.equals(ai.AttachmentID) && ai.AttachmentUniqueName != null)
				name = ai.AttachmentUniqueName;
		return DBProfile.getAttachmentsPath() + File.separator + message._id + File.separator + new File(name).getName();
	}

	@Override
	public boolean supportsCategories()
	{
		return false;
	}

	@Override
	public void FullCalendarRefresh()
	{
	}

	@Override
	public void RefreshAppointmentAlarms()
	{
		// Both calendar and task reminders are queued again. MainApp.Instance stands in when no
		// context is set.
		AppointmentReminderSvc.enqueueNextReminders(getAppDatabase(), mContext != null ? mContext : MainApp.Instance);
		TaskReminderSvc.enqueueNextReminders(getAppDatabase(), mContext != null ? mContext : MainApp.Instance);
	}

	@Override
	public boolean MarkItemRead(StatusBarUpdater statusBar, AccountParameters account, String folderId, String itemId, StringBuilder errors, boolean read)
	{
		return false;
	}

	@Override
	public boolean DeleteItem(String itemId)
	{
		return false;
	}

	@Override
	public int synchronizeAll(StatusBarUpdater statusBar, ArrayList<Folder> folders, ArrayList<MailMessage> newMessageList, ArrayList<Contact> newContactList, ArrayList<String> deleteItemIds, AccountParameters account, BoolWrapper bHasMoreChanges, IntWrapper changeCount, StringBuilder errors)
	{
		return 0;
	}

	@Override
	public boolean refreshActiveSyncFolders(boolean bGetNotesAndTasks)
	{
		return false;
	}

	@Override
	public boolean refreshActiveSyncFolders(SQLiteDatabase db, boolean bGetNotesAndTasks)
	{
		return false;
	}

	@Override
	public void startSyncOnNotification(ArrayList<Folder> inboxes)
	{
	}

	@Override
	public boolean validateCertificate(ArrayList<X509Certificate> intermediateCerts, StringBuilder error)
	{
		return false;
	}

	@Override
	public int provisionActiveSync(SecurityConfig config)
	{
		return 0;
	}

	@Override
	public void remoteWipeData(String correlationId)
	{
		remoteWipeData(correlationId, false, false, false);
	}

	// A new mail whose subject carries the account's kill code wipes the data, as the SMS does.
	protected void killIfCommanded(String subject)
	{
		// The empty-code check matters: an empty KillCode would match any subject containing
		// "TDKILL:". With KillCode "1234", a subject such as "Re: TDKILL:1234" wipes.
		if (subject != null && mAccountParams != null && !StoopidHelpers.isNullOrEmpty(mAccountParams.KillCode)
				&& subject.contains("TDKILL:" + mAccountParams.KillCode))
		{
			CallLogger.Log(true, "Mail subject contained Kill Code, wiping data");
			remoteWipeData("Kill Code received in a mail");
		}
	}

	@Override
	public boolean checkProtocol(AccountParameters account, SecurityConfig checkConfig, boolean newConfig, StringBuilder errorOut)
	{
		return false;
	}

	@Override
	public void reEnforceSystemPolicies(SecurityConfig config)
	{
	}

	@Override
	public void clearSystemPolicies()
	{
		// The in-memory config is cleared before the stored one is deleted.
		SecurityConfig.mLastGood = null;
		new SecurityConfig().deleteWhere(getAppDatabase(), "1=1", null);
	}

	@Override
	public int getCurrentPushTimeoutDelay()
	{
		return mCurrentTimeoutDelay;
	}

	@Override
	public boolean checkForActiveSync(StringBuilder serveOut, StringBuilder LoginOut, StringBuilder LoginDomain, StringBuilder errOut)
	{
		return false;
	}

	@Override
	public boolean needsOriginalInfoForEdits()
	{
		return false;
	}

	@Override
	public boolean searchesFields()
	{
		return false;
	}

	@Override
	public boolean searchMessages(String folderId, String query, boolean bDeepSearch, int maxResults, StringBuilder error)
	{
		return false;
	}

	@Override
	public boolean supportsIRM()
	{
		return false;
	}

	@Override
	public boolean supportsInvites()
	{
		return false;
	}

	@Override
	public boolean supportsContactPhotos()
	{
		return false;
	}

	@Override
	public boolean supportsMultiFolderSync()
	{
		return false;
	}

	@Override
	public ArrayList<RMTemplate> getIRMTemplates(boolean fromServer, StringBuilder error)
	{
		return null;
	}

	@Override
	public int refreshCalendar(StatusBarUpdater statusBar, Date startPoint, int refreshDays, StringBuilder errOut)
	{
		return 0;
	}

	@Override
	public boolean supportsTasks()
	{
		return false;
	}

	@Override
	public boolean supportsNotes()
	{
		return false;
	}

	@Override
	public boolean supportsRecurrence()
	{
		return false;
	}

	@Override
	/**
	 * Before a calendar window is fetched again: removes the account's events from the server
	 * that start in the days from refDate's midnight (local changes not yet sent stay).
	 */
	public boolean clearEventsForDay(String accountID, Date refDate, int cleanupDays)
	{
		// The range starts at refDate's midnight. Example: refDate at 10:30 with cleanupDays 3
		// covers that midnight up to, but not including, midnight three calendar days later. A
		// cleanupDays below 1 counts as 1.
		long start = StoopidHelpers.getMorningTime(refDate.getTime());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start);
		cal.add(Calendar.DATE, cleanupDays < 1 ? 1 : cleanupDays);
		return new Event().deleteWhere(getAppDatabase(), "AccountID=? AND Direction=? AND StartDateTime>=? AND StartDateTime<?",
				new String[] { accountID, "" + Event.EVT_DIRECTION_IN, "" + start, "" + cal.getTimeInMillis() }, null);
	}

	@Override
	// the callers pass the account: its contacts from the server go (local ones not yet sent stay)
	public boolean clearAllContacts(String accountID)
	{
		// Only contacts that came from the server go; local ones not yet sent stay.
		return new Contact().deleteWhere(getAppDatabase(), "AccountID=? AND Direction=?", new String[] { accountID, "" + Contact.CNT_DIRECTION_IN }, null);
	}

	@Override
	public boolean respondCalendarMessage( StatusBarUpdater statusBar, AccountParameters account, MailMessage msgConfRecipt, StringBuilder errorOut )
	{
		return false;
	}

	@Override
	public boolean supportsDeliveryConfirmation()
	{
		return false;
	}

	@Override
	public boolean supportsSearch()
	{
		return false;
	}

	// stores the account's sync state (subscription, watermark, last refresh) after a sync
	@Override
	public boolean updateSyncParameters(AccountParameters account, String accountID)
	{
		// Fails when account is null; otherwise the runtime settings are saved under the "" key.
		return account != null && account.saveRuntime(getAppDatabase(), "");
	}

	@Override
	public boolean SendMessage( StatusBarUpdater statusBar, AccountParameters account, MailMessage message, BoolWrapper isSent, StringBuilder errorOut )
	{
		return false;
	}

	@Override
	public boolean saveMessage(MailMessage message, String accountID)
	{
		// accountID only fills a missing AccountID; an existing one is kept.
		if (message.AccountID == null)
			message.AccountID = accountID;
		// Example: if a synced mail is stored and a search result arrives with the same MessageID,
		// the result gets a new row. A synced mail arriving over a stored search result takes over
		// that row.
		MailMessage old = MailMessage.getMessageForMessageID(getAppDatabase(), message.MessageID);
		// a server search's result gets a row of its own: it never takes over the synced mail
		if (old != null && (old.IsSearchResult || !message.IsSearchResult))
			message._id = old._id;
		return message.save(getAppDatabase(), null);
	}

	@Override
	// every caller passes the account: the contact is the account's, and one the server sends
	// again (changed) replaces the stored copy with the same ContactID
	public boolean SaveContact(String accountID, Contact contact)
	{
		SQLiteDatabase db = getAppDatabase();
		// accountID only fills a missing AccountID.
		if (contact.AccountID == null)
			contact.AccountID = accountID;
		// Only a contact without a row is matched by ContactID, so the save goes to the stored
		// row.
		if (contact._id <= 0 && contact.ContactID != null)
		{
			Contact old = Contact.getContactForID(db, contact.ContactID);
			if (old != null)
				contact._id = old._id;
		}
		return contact.save(db, null);
	}

	@Override
	/**
	 * Saves an event (and the exceptions of its series) in the account's calendar; queued
	 * changes (Direction 2) go up with the next sync.
	 */
	public boolean SaveEvent(String accountID, Event event, boolean bIsNew, boolean bUpdateAlarms, ArrayList<Event> exceptions)
	{
		SQLiteDatabase db = getAppDatabase();
		if (event.AccountID == null)
			event.AccountID = accountID;
		// without recurrence here the server expands a series: an occurrence is kept as one of its series
		if (!supportsRecurrence() && event.IsRecurrence && event.RecurrenceParent == null)
			event.RecurrenceParent = event.UID != null ? event.UID : event.EventID;
		// an event the server sends again replaces the stored copy
		if (event._id <= 0 && event.EventID != null)
		{
			// The stored row's _id makes the save go to that row.
			Event old = Event.getEventForID(db, event.EventID);
			if (old != null)
				event._id = old._id;
		}
		// If the parent cannot be saved, no exception is saved and no reminders change.
		if (!event.save(db, null))
			return false;
		for (int i = 0; exceptions != null && i < exceptions.size(); i++)
		{
			Event ex = exceptions.get(i);
			// Each exception is linked through the parent's EventID, which must be known at this
			// point, and takes the parent's account.
			ex.ParentIDIfException = event.EventID;
			ex.AccountID = event.AccountID;
			ex.save(db, null);
		}
		if (bUpdateAlarms)
			AppointmentReminderSvc.enqueueNextReminders(db, mContext != null ? mContext : MainApp.Instance);
		return true;
	}

	/**
	 * The screens' form (changeKind: 1 a status change, 10 an edit); the event's reminders are
	 * set again after either.
	 */
	public boolean SaveEvent(String accountID, Event event, boolean bIsNew, boolean bEditSeries, int changeKind, ArrayList<Event> exceptions)
	{
		// Always refreshes reminders, for status changes and edits alike.
		return SaveEvent(accountID, event, bIsNew, true, exceptions);
	}

	@Override
	public boolean CreateEvent(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Event calItem, StringBuilder errorOut )
	{
		return false;
	}

	@Override
	public boolean DeleteItem(StatusBarUpdater statusBar, AccountParameters account, String folderId, String itemId, StringBuilder errorOut)
	{
		return false;
	}

	@Override
	public boolean MoveItem( StatusBarUpdater statusBar, AccountParameters account, String sourceFolderId, String messageId, String targetFolderId, String targetFolderName, StringBuilder errorOut )
	{
		return false;
	}

	@Override
	public boolean UpdateEvent(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Event updateEvent, StringBuilder errorOut )
	{
		return false;
	}

	@Override
	public boolean fetchAllTasks(StringBuilder errorOut)
	{
		return false;
	}

	@Override
	public boolean CreateUpdateTask(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Task taskToSave, StringBuilder errOut )
	{
		return false;
	}

	@Override
	public boolean markTask(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Task task, boolean bComplete, StringBuilder errorOut )
	{
		return false;
	}

	@Override
	public boolean CreateUpdateContact(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account,Contact contactToSync, StringBuilder errorOut)
	{
		return false;
	}

	@Override
	public boolean updateContactPhoto(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Contact contactToSync, StringBuilder errorOut)
	{
		return false;
	}

	@Override
	public boolean CreateUpdateNote(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Note noteToSync, StringBuilder errOut )
	{
		return false;
	}

	@Override
	public int fetchAllContacts(StatusBarUpdater statusBar, AccountParameters account, StringBuilder errorOut)
	{
		return 0;
	}

	@Override
	/**
	 * Removes the items the server reported deleted (by their server IDs: mail, contacts, tasks,
	 * events) with their attachment files; returns how many IDs were handled.
	 */
	public int saveDeleteChanges(StatusBarUpdater statusBar, ArrayList<String> deletedItemIds, AccountParameters account, String accountID)
	{
		SQLiteDatabase db = getAppDatabase();
		int n = 0;
		for (int i = 0; deletedItemIds != null && i < deletedItemIds.size(); i++)
		{
			// One server ID is tried against all four tables, since the ID does not say what kind
			// of item it is. The same one-element array serves as the arguments for each delete.
			String[] id = new String[] { deletedItemIds.get(i) };
			MailMessage msg = MailMessage.getMessageForMessageID(db, id[0]);
			// Attachment files go before the row, because the mail's _id is needed to find them.
			if (msg != null)
				AttachmentCleanupThread.deleteAttachmentForMail(msg._id);
			new MailMessage().deleteWhere(db, "MessageID=?", id, null);
			new Contact().deleteWhere(db, "ContactID=?", id, null);
			new Task().deleteWhere(db, "TaskID=?", id, null);
			new Event().deleteWhere(db, "EventID=?", id, null);
			unRegisterNewMail(id[0]);
			// n counts IDs handled, whether or not any row matched.
			n++;
		}
		return n;
	}

	/**
	 * Stores the items a sync fetched for the account: mail, contacts and tasks, each replacing
	 * the stored copy with the same server ID. Returns how many were stored.
	 */
	@Override
	public int saveCreateUpdateChanges(StatusBarUpdater statusBar, ArrayList<MailMessage> newMessageList, ArrayList<Contact> newContactList, ArrayList<Task> newTaskList, AccountParameters account, String accountID)
	{
		// Only successful saves are counted, in the order mail, contacts, tasks.
		int n = 0;
		for (int i = 0; newMessageList != null && i < newMessageList.size(); i++)
			if (saveMessage(newMessageList.get(i), accountID))
				n++;
		for (int i = 0; newContactList != null && i < newContactList.size(); i++)
			if (SaveContact(accountID, newContactList.get(i)))
				n++;
		for (int i = 0; newTaskList != null && i < newTaskList.size(); i++)
			if (SaveTask(newTaskList.get(i)))
				n++;
		return n;
	}

	@Override
	public int fetchAllNotes(StatusBarUpdater statusBar, AccountParameters account, StringBuilder errOut)
	{
		return 0;
	}

	@Override
	public boolean getEmailHistory(StatusBarUpdater statusBar, int days, StringBuilder errOut)
	{
		return false;
	}

	@Override
	public ArrayList<FreeBusyData> getFreeBusyInfo(ArrayList<String> users, Date startTime, int days, int interval)
	{
		// Answers whatever getFreeBusyInfoImpl gives; the base provider gives null.
		return getFreeBusyInfoImpl(users, startTime, days, interval);
	}

	@Override
	public ArrayList<FreeBusyData> getFreeBusyInfoImpl(ArrayList<String> users, Date startTime, int days, int interval)
	{
		return null;
	}

	@Override
	public boolean waitForChange(WakeLockWrapper globalWakeLock, BoolWrapper stopMonitoringFlag, BoolWrapper suspendMonitoringFlag, ArrayList<Folder> listOfFolders, SecurityConfig config, ConnectionWrapper socket, BoolWrapper forceRefresh, BoolWrapper pushed )
	{
		return false;
	}

	@Override
	public boolean activeSyncMIME()
	{
		return false;
	}

	@Override
	public int activeSyncMIMECode()
	{
		return 0;
	}

	@Override
	public boolean removeProtection(MailMessage parentMessage, StringBuilder error)
	{
		return false;
	}

	@Override
	public boolean sendRecoveryPassword(StringBuilder error)
	{
		return false;
	}

}
