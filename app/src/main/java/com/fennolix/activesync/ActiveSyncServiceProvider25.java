package com.fennolix.activesync;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.core.MIMEWriterFile;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

/**
 * ActiveSync 2.5: the operations of the account over EAS commands. Local changes (events,
 * contacts, tasks, notes, read and flag states) go up inside Sync; mail goes out with SendMail /
 * SmartReply / SmartForward. The later protocols swap in their request forms through the
 * get...Request factories.
 */
public class ActiveSyncServiceProvider25 extends ActiveSyncServiceProvider
{
	public ActiveSyncServiceProvider25()
	{
		// Subclass constructors run after this one and overwrite this static value, so the last
		// provider constructed decides the version of all requests.
		ActiveSyncRequestBase.mProtocolVersion = 25;
	}

	// ------------------------------------------------------------------ request forms

	protected ASRequestSync getSyncRequest(String activeSyncURI, ArrayList<Folder> flds,
			ArrayList<DBBase> changeQueue, String userID, String domain)
	{
		return new ASRequestSync(activeSyncURI, flds, this, changeQueue, userID, domain,
				!mAccountParams.isHTMLEmailEnabled());
	}

	protected ActiveSyncRequestBase getFetchRequest(MailMessage msg, boolean bTextMode, Folder fld)
	{
		return new ASRequestFetchMessage(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
				mAccountParams.Domain, msg.MessageID, fld, bTextMode, this);
	}

	protected ASRequestSearch getSearchRequest(String term, String folder, int historyCode, boolean bRecursive)
	{
		return new ASRequestSearch(mAccountParams.getActiveSyncURI(), term, folder, bRecursive, historyCode,
				mAccountParams.UserID, mAccountParams.Domain);
	}

	protected ActiveSyncRequestBase getFetchByLongIDRequest(MailMessage msg, boolean bTextMode)
	{
		return new ASRequestItemFetch(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
				mAccountParams.Domain, msg, bTextMode, this);
	}

	/**
	 * Whether a reply or forward of a search result may name the original by its long ID.
	 */
	protected boolean canSmartRespondToSearch()
	{
		return false;
	}

	// ------------------------------------------------------------------ sending

	/**
	 * Sends a request; when the server asks for provisioning (449) the device provisions and the
	 * request goes once more.
	 */
	protected ActiveSyncResponseBase sendRequest(ActiveSyncRequestBase req, Object additionalData,
			IntWrapper httpResult, StringBuilder sbError)
	{
		// accounts of the EWS provider (a subclass) have no ActiveSync connection
		if (mAS == null)
		{
			sbError.append("No ActiveSync connection.\n");
			return null;
		}
		BoolWrapper bRepolicy = new BoolWrapper();
		BoolWrapper timedOut = new BoolWrapper();
		ActiveSyncResponseBase resp = mAS.sendASRequest(null, req, sbError, bRepolicy, timedOut, httpResult,
				additionalData);
		// Provisioning happens at most once per call: if the retry asks for it again, that
		// response is returned as is. The security config is saved even when provisioning reports
		// 4, and then the request is not repeated.
		if (bRepolicy.Value)
		{
			SecurityConfig sc = SecurityConfig.getConfig(getDatabase(), mAccountParams.AccountID);
			int polstatus = provisionActiveSync(sc);
			saveSecurityConfig(sc);
			if (polstatus == 4)
				return null;
			resp = mAS.sendASRequest(null, req, sbError, bRepolicy, timedOut, httpResult, additionalData);
		}
		// Checked after any retry, so httpResult holds the status of the last attempt.
		if (httpResult.Value == 401)
			StartupReceiver.notifyPasswordFailure(mAccountParams);
		return resp;
	}

	/**
	 * The response classes keep the provider statically. Calls that parse sync, search, fetch or
	 * attachment answers register this one first, so the parsed items reach it.
	 */
	protected void setServiceProviders()
	{
		ASResponseSync.setServiceProvider(this);
		ASResponseSearch.setServiceProvider(this);
		ASResponseItemFetch.setServiceProvider(this);
		ASResponseAttachmentFetch.setServiceProvider(this);
	}

	// ------------------------------------------------------------------ synchronizing

	/**
	 * Ping reported changes: the sync thread takes them in.
	 */
	@Override
	public void startSyncOnNotification(ArrayList<Folder> flds)
	{
		// Starts a refresh only when none is running, so notifications never stack up threads.
		if (!StartupReceiver.isThreadRunning())
			StartupReceiver.startRefreshing(mContext, null, true, false, false);
	}

	/**
	 * Local changes waiting to go up for these folders: events, contacts, tasks and notes written
	 * here (direction out, queued).
	 */
	protected ArrayList<DBBase> getChangeQueue(SQLiteDatabase db, ArrayList<Folder> flds)
	{
		ArrayList<DBBase> queue = new ArrayList<DBBase>();
		String error = "";
		DBBase[] kinds = { new Event(), new Contact(), new Task(), new Note() };
		for (DBBase kind : kinds)
		{
			if (kind instanceof Note && !supportsNotes())
				continue;
			// Direction 2 with Status 2 is how the Create/Update methods below mark an item
			// waiting to go up; commitChangeQueue sets it back to 1 and 1.
			ArrayList<DBBase> rows = kind.loadWhere(db, false, kind.getColumnNames(), "Direction=? AND Status=?",
					new String[] { "2", "2" }, null, null, null, null, error);
			if (rows == null)
				continue;
			for (DBBase row : rows)
			{
				String fid = ASRequestSync.folderOf(row);
				// An item is added once for every folder it matches, by local or server folder ID;
				// items with no folder are never queued.
				for (Folder f : flds)
					if (fid != null && (fid.equals(f.FolderID) || fid.equals(f.ASFolderID)))
						queue.add(row);
			}
		}
		return queue;
	}

	/**
	 * After the server took the changes: removals and moves are done, changed items are plain
	 * copies of the server's again. Added items get their server IDs from the response.
	 */
	protected void commitChangeQueue(SQLiteDatabase db, ArrayList<DBBase> queue)
	{
		String error = "";
		for (DBBase item : queue)
		{
			int op = ASRequestSync.operationOf(item);
			// Mail changes and added items (operation 1) are not touched here.
			if (item instanceof MailMessage || op == 1)
				continue;
			if (op == 3)
			{
				// Operation 3 is a removal the server has taken, so the local row goes.
				item.deleteWhere(db, "_id=?", new String[] { "" + idOf(item) }, error);
				continue;
			}
			if (item instanceof Event)
			{
				Event e = (Event) item;
				// Back to a plain copy of the server's item: 1/1 with no pending operation, so
				// getChangeQueue no longer picks it up.
				e.Direction = 1;
				e.Status = 1;
				e.Operation = 0;
				// While edited, the row kept its server ID in OriginalEventID. Other rows with
				// that ID are removed so only this one remains, and it takes the ID back.
				if (e.OriginalEventID != null)
				{
					e.deleteWhere(db, "EventID=? AND _id<>?", new String[] { e.OriginalEventID, "" + e._id }, error);
					e.EventID = e.OriginalEventID;
					e.OriginalEventID = null;
				}
			}
			else if (item instanceof Contact)
			{
				Contact c = (Contact) item;
				c.Direction = 1;
				c.Status = 1;
				c.Operation = 0;
				if (c.OriginalContactID != null)
				{
					c.deleteWhere(db, "ContactID=? AND _id<>?", new String[] { c.OriginalContactID, "" + c._id }, error);
					c.ContactID = c.OriginalContactID;
					c.OriginalContactID = null;
				}
			}
			else if (item instanceof Task)
			{
				Task t = (Task) item;
				t.Direction = 1;
				t.Status = 1;
				t.Operation = 0;
				if (t.OriginalTaskID != null)
				{
					t.deleteWhere(db, "TaskID=? AND _id<>?", new String[] { t.OriginalTaskID, "" + t._id }, error);
					t.TaskID = t.OriginalTaskID;
					t.OriginalTaskID = null;
				}
			}
			else
				continue;
			item.save(db, error);
		}
	}

	static long idOf(DBBase item)
	{
		if (item instanceof Event)
			return ((Event) item)._id;
		if (item instanceof Contact)
			return ((Contact) item)._id;
		if (item instanceof Task)
			return ((Task) item)._id;
		if (item instanceof Note)
			return ((Note) item)._id;
		// Any type other than these five fails the cast and throws.
		return ((MailMessage) item)._id;
	}

	/**
	 * One Sync exchange for the folders, repeated while the server has more. Returns the number of
	 * changes taken in, -1 on failure.
	 */
	protected int syncFolders(ArrayList<Folder> flds, ArrayList<DBBase> queue, ArrayList<MailMessage> addedMail,
			ArrayList<String> deletedIDs, BoolWrapper bMoreChanges, StringBuilder sbError)
	{
		SQLiteDatabase db = getDatabase();
		int nChanges = 0;
		boolean bMore;
		int rounds = 0;
		setServiceProviders();
		ASResponseSync.setSaveResponseMode(false);
		do
		{
			bMore = false;
			// folders without a key get one first; their items come in the next round
			boolean bFirst = false;
			for (Folder f : flds)
				if (f.ASSyncKey == null || f.ASSyncKey.equals("0"))
					bFirst = true;
			IntWrapper httpResult = new IntWrapper(0);
			ActiveSyncRequestBase req = getSyncRequest(mAccountParams.getActiveSyncURI(), flds, queue,
					mAccountParams.UserID, mAccountParams.Domain);
			ActiveSyncResponseBase resp = sendRequest(req, flds, httpResult, sbError);
			if (resp == null)
			{
				// an empty answer means nothing changed
				if (httpResult.Value != 200)
					return -1;
			}
			else if (resp instanceof ASResponseSync)
			{
				ASResponseSync rs = (ASResponseSync) resp;
				nChanges += rs.mChangeCount;
				// addedMail and deletedIDs may be null when the caller does not want them.
				if (addedMail != null)
					addedMail.addAll(rs.mAddedMail);
				if (deletedIDs != null)
					deletedIDs.addAll(rs.mDeletedIDs);
				bMore = rs.mMoreElements;
			}
			// The queue goes up only in the first exchange. Clearing it keeps later rounds from
			// sending the same changes again. A failed exchange returns before this, so the items
			// stay queued.
			if (queue != null && !queue.isEmpty())
			{
				commitChangeQueue(db, queue);
				queue = null;
			}
			// A folder that started without a key only got one in round one, so a second round is
			// forced to bring its items.
			if (bFirst && resp != null && rounds == 0)
				bMore = true;
			// At most 50 rounds; bMoreChanges ends true only when that cap stopped a server that
			// still had more.
			rounds++;
		}
		while (bMore && rounds < 50);
		if (bMoreChanges != null)
			bMoreChanges.Value = bMore;
		return nChanges;
	}

	@Override
	public int synchronizeAll(StatusBarUpdater uiUpdater, ArrayList<Folder> foldersToCheck,
			ArrayList<MailMessage> AddedChangedMail, ArrayList<Contact> addedChangedContacts,
			ArrayList<String> DeletedMailIDs, AccountParameters AccountParams, BoolWrapper bMoreChanges,
			IntWrapper nNewMails, StringBuilder sbError)
	{
		// Reset first, so an empty folder list still reports no new mail.
		nNewMails.Value = 0;
		if (foldersToCheck == null || foldersToCheck.isEmpty())
			return 0;
		try
		{
			mLockSync.lock();
			isUpdating = true;
			// Non-null account parameters replace the provider's for this and later calls.
			if (AccountParams != null)
				mAccountParams = AccountParams;
			if (!initializeForCall(sbError))
				return -1;
			UIHelpers.UpdateUI(uiUpdater, null, "Synchronizing...");
			SQLiteDatabase db = getDatabase();
			ArrayList<DBBase> queue = getChangeQueue(db, foldersToCheck);
			ArrayList<MailMessage> added = new ArrayList<MailMessage>();
			int n = syncFolders(foldersToCheck, queue, added, DeletedMailIDs, bMoreChanges, sbError);
			// Alarms are refreshed whatever the outcome, including a failed sync.
			RefreshAppointmentAlarms();
			for (MailMessage m : added)
			{
				if (!m.IsSeen)
					nNewMails.Value++;
				if (AddedChangedMail != null)
					AddedChangedMail.add(m);
			}
			return n;
		}
		catch (Exception ex)
		{
			CallLogger.Log("Synchronization failed", ex);
			sbError.append("" + ex.getMessage() + "\n");
			return -1;
		}
		finally
		{
			isUpdating = false;
			// A failure in unlock is swallowed so it cannot replace the result returned above.
			try
			{
				mLockSync.unlock();
			}
			catch (Throwable e)
			{
			}
		}
	}

	@Override
	public int fetchChanges(StatusBarUpdater uiUpdater, IntWrapper totalCount, StringBuilder sbError)
	{
		ArrayList<Folder> flds = Folder.getEnabledFolders(getDatabase(), true);
		BoolWrapper bMore = new BoolWrapper();
		IntWrapper nNew = new IntWrapper(0);
		int n;
		// Repeats while syncFolders stopped at its round cap with more on the server; the total
		// counts only positive results.
		do
		{
			n = synchronizeAll(uiUpdater, flds, null, null, null, mAccountParams, bMore, nNew, sbError);
			if (totalCount != null && n > 0)
				totalCount.Value += n;
		}
		while (n >= 0 && bMore.Value);
		return n;
	}

	/**
	 * Synchronizes the folders of one ActiveSync type ("Calendar", "Contacts", ...).
	 */
	protected boolean syncFoldersOfType(String asType, StringBuilder sbError)
	{
		ArrayList<Folder> all = Folder.getEnabledFolders(getDatabase(), true);
		ArrayList<Folder> flds = new ArrayList<Folder>();
		if (all != null)
			for (Folder f : all)
				if (asType.equalsIgnoreCase(f.getASFolderTypeString()))
					flds.add(f);
		// No enabled folder of that type counts as success.
		if (flds.isEmpty())
			return true;
		BoolWrapper bMore = new BoolWrapper();
		IntWrapper nNew = new IntWrapper(0);
		int n;
		do
		{
			n = synchronizeAll(null, flds, null, null, null, mAccountParams, bMore, nNew, sbError);
		}
		while (n >= 0 && bMore.Value);
		return n >= 0;
	}

	@Override
	public boolean fetchAllTasks(StringBuilder sbError)
	{
		return syncFoldersOfType(Folder.AS_TYPE_TASKS, sbError);
	}

	@Override
	public int fetchAllContacts(StatusBarUpdater uiUpdater, AccountParameters ap, StringBuilder sbError)
	{
		return syncFoldersOfType(Folder.AS_TYPE_CONTACTS, sbError) ? 1 : -1;
	}

	@Override
	public int fetchAllNotes(StatusBarUpdater uiUpdater, AccountParameters ap, StringBuilder sbError)
	{
		return syncFoldersOfType(Folder.AS_TYPE_NOTES, sbError) ? 1 : -1;
	}

	@Override
	public int refreshCalendar(StatusBarUpdater uiUpdater, Date startFromDate, int nDays, StringBuilder sbError)
	{
		return syncFoldersOfType(Folder.AS_TYPE_CALENDAR, sbError) ? 1 : -1;
	}

	@Override
	public boolean getEmailHistory(StatusBarUpdater uiUpdater, int nDays, StringBuilder sbError)
	{
		return syncFoldersOfType(Folder.AS_TYPE_EMAIL, sbError);
	}

	/**
	 * Sends one queued item up at once: the sync of its folder carries it.
	 */
	protected boolean syncItemFolder(SQLiteDatabase db, DBBase item, StringBuilder sbError)
	{
		String error = "";
		// Saved first because getChangeQueue reads the queue from the database, so an unsaved item
		// would not go up. If the sync fails, the item stays saved as queued.
		item.save(db, error);
		String fid = ASRequestSync.folderOf(item);
		Folder f = (fid == null) ? null : Folder.getFolderForFolderID(db, fid);
		if (f == null)
		{
			sbError.append("No folder for the item\n");
			return false;
		}
		ArrayList<Folder> flds = new ArrayList<Folder>();
		flds.add(f);
		IntWrapper nNew = new IntWrapper(0);
		return synchronizeAll(null, flds, null, null, null, mAccountParams, new BoolWrapper(), nNew, sbError) >= 0;
	}

	@Override
	public boolean CreateEvent(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters ap, Event evt,
			StringBuilder sbError)
	{
		// 2/2 marks the item as queued to go up. commitChangeQueue reads operation 1 as an
		// addition and 3 as a removal, and anything else as a change.
		evt.Direction = 2;
		evt.Status = 2;
		evt.Operation = 1;
		return syncItemFolder(db, evt, sbError);
	}

	@Override
	public boolean UpdateEvent(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters ap, Event evt,
			StringBuilder sbError)
	{
		evt.Direction = 2;
		evt.Status = 2;
		evt.Operation = 2;
		// Set only on the first edit, so repeated edits before a sync keep the ID the server
		// knows.
		if (evt.OriginalEventID == null)
			evt.OriginalEventID = evt.EventID;
		return syncItemFolder(db, evt, sbError);
	}

	@Override
	public boolean CreateUpdateTask(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters ap, Task tsk,
			StringBuilder sbError)
	{
		tsk.Direction = 2;
		tsk.Status = 2;
		// A preset operation is kept; otherwise an item with no original ID is sent as new.
		if (tsk.Operation == 0)
			tsk.Operation = (tsk.OriginalTaskID == null) ? 1 : 2;
		return syncItemFolder(db, tsk, sbError);
	}

	@Override
	public boolean markTask(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters ap, Task tsk,
			boolean bComplete, StringBuilder sbError)
	{
		tsk.IsComplete = bComplete;
		tsk.CompletedDate = bComplete ? new Date() : null;
		// Operation 2 and the original ID are set here so CreateUpdateTask sends a change, not an
		// addition.
		tsk.Operation = 2;
		if (tsk.OriginalTaskID == null)
			tsk.OriginalTaskID = tsk.TaskID;
		return CreateUpdateTask(db, uiUpdater, ap, tsk, sbError);
	}

	@Override
	public boolean CreateUpdateContact(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters ap,
			Contact cnt, StringBuilder sbError)
	{
		cnt.Direction = 2;
		cnt.Status = 2;
		if (cnt.Operation == 0)
			cnt.Operation = (cnt.OriginalContactID == null) ? 1 : 2;
		return syncItemFolder(db, cnt, sbError);
	}

	@Override
	public boolean CreateUpdateNote(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters ap, Note nt,
			StringBuilder sbError)
	{
		// Returns false without queueing when notes are not supported.
		if (!supportsNotes())
			return false;
		nt.Direction = 2;
		nt.Status = 2;
		if (nt.Operation == 0)
			nt.Operation = (nt.OriginalNoteID == null) ? 1 : 2;
		return syncItemFolder(db, nt, sbError);
	}

	/**
	 * Read state (and flag) of one message, as a Change in the Sync of its folder.
	 */
	@Override
	public boolean MarkItemRead(StatusBarUpdater uiUpdater, AccountParameters ap, String folderId, String itemId,
			StringBuilder sbError, boolean read)
	{
		SQLiteDatabase db = getDatabase();
		MailMessage msg = MailMessage.getMessageForMessageID(db, itemId);
		if (msg == null)
			return false;
		msg.IsSeen = read;
		// The local row is saved only after the server took the change; on failure the database
		// keeps the old state.
		if (!syncMailChange(db, msg, folderId, sbError))
			return false;
		msg.save(db, "");
		return true;
	}

	public boolean syncMailChange(SQLiteDatabase db, MailMessage msg, String folderId, StringBuilder sbError)
	{
		Folder f = Folder.getFolderForFolderID(db, folderId != null ? folderId : msg.FolderID);
		if (f == null)
			return false;
		ArrayList<Folder> flds = new ArrayList<Folder>();
		flds.add(f);
		ArrayList<DBBase> queue = new ArrayList<DBBase>();
		// The message rides as a Change in its folder's Sync. commitChangeQueue leaves mail alone,
		// so the caller saves or deletes the row afterwards.
		queue.add(msg);
		try
		{
			mLockSync.lock();
			if (!initializeForCall(sbError))
				return false;
			return syncFolders(flds, queue, null, null, null, sbError) >= 0;
		}
		finally
		{
			mLockSync.unlock();
		}
	}

	@Override
	public boolean DeleteItem(StatusBarUpdater uiUpdater, AccountParameters ap, String folderId, String itemId,
			StringBuilder sbError)
	{
		SQLiteDatabase db = getDatabase();
		MailMessage msg = MailMessage.getMessageForMessageID(db, itemId);
		if (msg == null)
		{
			// A message not stored here still gets a stub with its ID and folder so the removal
			// can go up.
			msg = new MailMessage();
			msg.MessageID = itemId;
			msg.FolderID = folderId;
		}
		msg.IsDeleted = true;
		boolean b = syncMailChange(db, msg, folderId, sbError);
		if (b)
		{
			String error = "";
			// Removed locally only after the server took the deletion.
			msg.deleteWhere(db, "MessageID=?", new String[] { itemId }, error);
		}
		return b;
	}

	@Override
	public boolean MoveItem(StatusBarUpdater uiUpdater, AccountParameters ap, String sourceFolderId, String messageId,
			String targetFolderId, String targetFolderName, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		SQLiteDatabase db = getDatabase();
		Folder src = Folder.getFolderForFolderID(db, sourceFolderId);
		Folder dst = Folder.getFolderForFolderID(db, targetFolderId);
		if (src == null || dst == null)
			return false;
		ASRequestMoveItem req = new ASRequestMoveItem(mAccountParams.getActiveSyncURI(), messageId, src.ASFolderID,
				dst.ASFolderID, mAccountParams.UserID, mAccountParams.Domain);
		IntWrapper httpResult = new IntWrapper(0);
		sendRequest(req, null, httpResult, sbError);
		if (httpResult.Value != 200)
			return false;
		// the item has a new ID over there: the destination's next sync brings it
		String error = "";
		new MailMessage().deleteWhere(db, "MessageID=?", new String[] { messageId }, error);
		return true;
	}

	@Override
	public boolean SendMessage(StatusBarUpdater uiUpdater, AccountParameters ap, MailMessage msg, BoolWrapper bSent,
			StringBuilder sbError)
	{
		bSent.Value = false;
		try
		{
			if (ap != null)
				mAccountParams = ap;
			if (!initializeForCall(sbError))
				return false;
			SQLiteDatabase db = getDatabase();
			// Smart reply and forward are off when the account disables them, or when the original
			// is a search result and this level cannot name it by long ID.
			boolean disableSmarts = mAccountParams.disableSmartReply()
					|| (msg.OriginalMessageID != null && isSearchResultOriginal(db, msg) && !canSmartRespondToSearch());
			MIMEWriterFile mw = new MIMEWriterFile();
			StringBuilder headers = new StringBuilder();
			if (!mw.writeMIMEForSendMail(msg, db, mAccountParams, disableSmarts, headers))
			{
				sbError.append("Unable to write the message\n");
				return false;
			}
			String sFile = MainApp.Instance.getFileStreamPath("sendmail.txt").getAbsolutePath();
			if (msg.isSMIME())
			{
				// signStream reads and writes files of the app's files folder by name
				String sSigned = SMIMEUtils.signStream(msg, "sendmail.txt", headers);
				if (sSigned == null)
				{
					sbError.append("Unable to sign or encrypt the message\n");
					return false;
				}
				// signStream returns a file name; the request then reads the signed copy in place
				// of the plain one.
				sFile = MainApp.Instance.getFileStreamPath(sSigned).getAbsolutePath();
			}
			Folder parent = null;
			if (msg.OriginalMessageID != null)
			{
				// a search result is named by its long ID, without a folder
				MailMessage org = MailMessage.getMessageForMessageID(db, msg.OriginalMessageID);
				// parent stays null when the original is unknown, has no folder or is a search
				// result.
				if (org != null && org.FolderID != null && !org.IsSearchResult)
					parent = Folder.getFolderForFolderID(db, org.FolderID);
			}
			IntWrapper httpResult = new IntWrapper(0);
			BoolWrapper bRepolicy = new BoolWrapper();
			BoolWrapper timedOut = new BoolWrapper();
			ActiveSyncResponseBase resp = mAS.sendASRequest(null,
					getSendMailRequest(mAccountParams.getActiveSyncURI(), sFile, msg, parent, mAccountParams.UserID,
							mAccountParams.Domain, disableSmarts),
					sbError, bRepolicy, timedOut, httpResult, null);
			// Same single provisioning retry as sendRequest, with a newly built request; here a
			// status of 4 stops before the config is saved.
			if (bRepolicy.Value)
			{
				SecurityConfig sc = SecurityConfig.getConfig(db, mAccountParams.AccountID);
				if (provisionActiveSync(sc) == 4)
					return false;
				saveSecurityConfig(sc);
				resp = mAS.sendASRequest(null,
						getSendMailRequest(mAccountParams.getActiveSyncURI(), sFile, msg, parent,
								mAccountParams.UserID, mAccountParams.Domain, disableSmarts),
						sbError, bRepolicy, timedOut, httpResult, null);
			}
			if (httpResult.Value == 401)
				StartupReceiver.notifyPasswordFailure(mAccountParams);
			if (httpResult.Value != 200)
				return false;
			// A 200 with another response type counts as sent; only a SendMail status other than 1
			// fails it.
			if (resp instanceof ASResponseSendMail && ((ASResponseSendMail) resp).sendstatus != 1)
			{
				sbError.append("Send status " + ((ASResponseSendMail) resp).sendstatus + "\n");
				return false;
			}
			bSent.Value = true;
			return true;
		}
		catch (Exception ex)
		{
			CallLogger.Log("Send failed", ex);
			sbError.append("" + ex.getMessage() + "\n");
			return false;
		}
	}

	private boolean isSearchResultOriginal(SQLiteDatabase db, MailMessage msg)
	{
		MailMessage org = MailMessage.getMessageForMessageID(db, msg.OriginalMessageID);
		return org != null && org.IsSearchResult;
	}

	/**
	 * Answers a meeting request mail: the server books the meeting (MeetingResponse), and the
	 * organizer gets the answer by mail.
	 */
	@Override
	public boolean respondCalendarMessage(StatusBarUpdater uiUpdater, AccountParameters ap, MailMessage msg,
			StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		SQLiteDatabase db = getDatabase();
		MailMessage request = MailMessage.getMessageForMessageID(db, msg.OriginalMessageID);
		Folder f = (request != null) ? Folder.getFolderForFolderID(db, request.FolderID) : null;
		if (request == null || f == null)
		{
			sbError.append("The meeting request is no longer here\n");
			return false;
		}
		// send actions 9 accept, 10 decline, 11 tentative; the server wants 1 accept, 2 tentative, 3 decline
		int answer = (msg.SendAction == 10) ? 3 : (msg.SendAction == 11) ? 2 : 1;
		ASRequestRespondMeeting req = new ASRequestRespondMeeting(mAccountParams.getActiveSyncURI(), answer,
				request.MessageID, f.ASFolderID, mAccountParams.UserID, mAccountParams.Domain);
		IntWrapper httpResult = new IntWrapper(0);
		ActiveSyncResponseBase resp = sendRequest(req, null, httpResult, sbError);
		if (httpResult.Value != 200 || !(resp instanceof ASResponseMeetingRequest))
			return false;
		// the answer goes to the organizer by mail, unless the user chose not to send one (flag 2)
		if ((msg.MessageFlags & 2) == 0)
		{
			Event evt = new Event();
			evt.Subject = request.Subject;
			evt.StartDateTime = request.MeetingStart;
			evt.EndDateTime = request.MeetingEnd;
			evt.UID = request.MeetingID;
			evt.Organizers = request.StrFrom;
			evt.IsOrganizer = false;
			MailMessage answerMail = ASResponseSync.enqueueRequest(evt, false, answer, msg.Body, db);
			if (answerMail != null)
			{
				answerMail.SendAction = 1;
				BoolWrapper bSent = new BoolWrapper();
				// The outcome of this mail does not change the return value, since the server has
				// already recorded the answer.
				SendMessage(uiUpdater, mAccountParams, answerMail, bSent, sbError);
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ reading on demand

	@Override
	public boolean downloadFullMessage(MailMessage msg, boolean bTextMode, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		setServiceProviders();
		IntWrapper httpResult = new IntWrapper(0);
		ActiveSyncResponseBase resp;
		// Search results have no local folder, so they are fetched by long ID; other messages go
		// through their folder.
		if (msg.IsSearchResult)
			resp = sendRequest(getFetchByLongIDRequest(msg, bTextMode), msg, httpResult, sbError);
		else
		{
			Folder f = Folder.getFolderForFolderID(getDatabase(), msg.FolderID);
			if (f == null)
				return false;
			ArrayList<Folder> flds = new ArrayList<Folder>();
			flds.add(f);
			resp = sendRequest(getFetchRequest(msg, bTextMode, f), flds, httpResult, sbError);
			ASResponseSync.setSaveResponseMode(false);
		}
		return httpResult.Value == 200 && resp != null;
	}

	@Override
	public String downloadAttachmentToFile(MailMessage mms, String attachmentID, String spath, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return null;
		ASRequestGetAttachment req = new ASRequestGetAttachment(mAccountParams.getActiveSyncURI(), attachmentID,
				mAccountParams.UserID, mAccountParams.Domain);
		IntWrapper httpResult = new IntWrapper(0);
		sendRequest(req, attachmentID + "\n" + spath, httpResult, sbError);
		return (httpResult.Value == 200) ? spath : null;
	}

	@Override
	public ArrayList<Contact> SearchAddresses(String SearchField, String term, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return null;
		ASRequestGAL req = new ASRequestGAL(mAccountParams.getActiveSyncURI(), term, mAccountParams.UserID,
				mAccountParams.Domain);
		IntWrapper httpResult = new IntWrapper(0);
		ActiveSyncResponseBase resp = sendRequest(req, null, httpResult, sbError);
		if (resp instanceof ASResponseSearch)
		{
			ArrayList<Contact> found = ((ASResponseSearch) resp).mGalContacts;
			// Null means the call failed; a search response without contacts gives an empty list.
			return (found != null) ? found : new ArrayList<Contact>();
		}
		return null;
	}

	@Override
	public boolean searchMessages(String query, String folderId, boolean bDeepSearch, int maxResults,
			StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		setServiceProviders();
		SQLiteDatabase db = getDatabase();
		// Without a folderId the Inbox is searched; if no folder is found, the request names none.
		Folder f = (folderId != null) ? Folder.getFolderForFolderID(db, folderId) : Folder.getInboxFolder(db);
		IntWrapper httpResult = new IntWrapper(0);
		ActiveSyncResponseBase resp = sendRequest(
				getSearchRequest(query, (f != null) ? f.ASFolderID : null, ASRequestSync.EmailHistorySetting,
						bDeepSearch), null, httpResult, sbError);
		return httpResult.Value == 200 && resp instanceof ASResponseSearch;
	}

	@Override
	public boolean validateCertificate(ArrayList<X509Certificate> certs, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		ASRequestCertValidate req = new ASRequestCertValidate(mAccountParams.getActiveSyncURI(), certs,
				mAccountParams.UserID, mAccountParams.Domain, true);
		IntWrapper httpResult = new IntWrapper(0);
		ActiveSyncResponseBase resp = sendRequest(req, null, httpResult, sbError);
		// Both isValid and isValidCert must be "1"; a missing or other response gives false.
		return (resp instanceof ASResponseValidateCert) && "1".equals(((ASResponseValidateCert) resp).isValid)
				&& "1".equals(((ASResponseValidateCert) resp).isValidCert);
	}

	@Override
	public boolean supportsTasks()
	{
		return true;
	}

	@Override
	public boolean supportsRecurrence()
	{
		return true;
	}

	@Override
	public boolean supportsInvites()
	{
		return true;
	}

	/**
	 * The account's download size (KB) as a 2.5 truncation code: the smallest code that keeps that
	 * much, 8 (no truncation) beyond the largest.
	 */
	@Override
	public int getTrucationSizeCode()
	{
		int kb = (mAccountParams != null && mAccountParams.EmailDownloadSize > 0) ? mAccountParams.EmailDownloadSize : 5;
		int[] sizes = { 0, 4096, 5120, 7168, 10240, 20480, 51200, 102400 };
		// The sizes are bytes, and the code is the index of the first that holds kb*1024. The
		// default 5 KB = 5120 gives 2, 6 KB = 6144 gives 3, and 200 KB = 204800 exceeds 102400 and
		// gives 8.
		for (int i = 0; i < sizes.length; i++)
			if (sizes[i] >= kb * 1024)
				return i;
		return 8;
	}
}
