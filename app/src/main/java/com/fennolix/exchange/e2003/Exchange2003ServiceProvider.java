/*
 * Connects an account to a WebDAV mail server and drives its sync, send and edit operations
 * through the connection held in mWDav. synchronizeAll runs in two phases. First, a replication
 * search per enabled folder collects the URLs of changed items and deletions. Then each item is
 * fetched and saved by kind, and the folders are saved only if no fetch got a null response. Most
 * single-item operations build a request object, point its URLOverride at the target URL and send
 * it with simpleSendOperation. Outgoing mail and meeting responses are built in the Drafts folder
 * and then moved to the cached mSubmissionURL. Nearly every method needs mWDav to have been set by
 * a successful initializeConnection, and many call initializeForCall first.
 */
package com.fennolix.exchange.e2003;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider25;
import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Category;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.helpers.language.LanguageHelpers;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.PreferenceChecker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Exchange2003ServiceProvider extends ActiveSyncServiceProvider25
{
	/**
	 * Live connection for all server requests. It is null before initializeConnection succeeds and
	 * after releaseConnection, so methods that use it without initializeForCall depend on an
	 * earlier setup.
	 */
	protected WebDAV mWDav = null;
	
	/**
	 * Persists the folder list that came with the notification, then starts the background refresh
	 * only when no refresh thread is already running; any exception is swallowed so the
	 * notification path never throws.
	 */
	@Override
	public void startSyncOnNotification(ArrayList<Folder> flds) 
	{
		try
		{
			saveFolderList(flds);
			
			if (!StartupReceiver.isThreadRunning())
				StartupReceiver.startRefreshing(mContext, null, true, false, false);
			
		}
		catch (Exception r)
		{
		}
	}
	
	/**
	 * Sync keys are not computed here; the work is passed to clearupSyncKeys with the same folders
	 * and security config.
	 */
	@Override
	protected boolean updateSyncKeys(ArrayList<Folder> flds,SecurityConfig sc)
	{
		return clearupSyncKeys(flds,sc);
	}
	
	/**
	 * Returns true only when initializeWebServiceConnection yields a non-null object; a null
	 * result is logged, an exception is logged, and both give false.
	 */
	@Override
	public boolean initializeConnection(AccountParameters ap)
	{
		try
		{
			// Releasing first means a repeated call replaces the previous connection rather than
			// keeping two.
			releaseConnection();
			// The connection is built from three URIs of the account: the WebDAV root, the
			// authentication URI and the user's WebDAV URI.
			mWDav = new WebDAV(ap.getURIWebDAVRoot(),ap.getURIWebAuth(),ap.getURIWebDAVUser());
			
	    	Object obret = mWDav.initializeWebServiceConnection(ap);
	    	
	    	if (obret != null)
	    		return true;
	    		
	    	CallLogger.Log("webdav initialize connection returned null");
	    	
		}
		catch (Exception r)
		{
			CallLogger.Log("initializeConnection",r);
		}
		return false;
	}
	
	//Release connection, should undo everything in initialize connection
	@Override
	public void releaseConnection()
	{
		if (mWDav != null)
			mWDav.releaseConnection();
		// The field is nulled after release, so a later request must run initializeConnection
		// again before using mWDav.
		mWDav = null;
		super.releaseConnection();
	}
	
	/**
	 * Returns -1 on a fatal failure, otherwise the count of added or changed mails, contacts and
	 * events plus deleted IDs; tasks and notes are fetched but not counted. Example: 3 mails, 1
	 * contact, 0 events and 2 deletions return 6. DeletedMailIDs is an output list appended across
	 * all folders, and nNewMails is reset here and then raised by saveMailItems.
	 */
	@Override
	public int synchronizeAll(StatusBarUpdater uiUpdater, ArrayList<Folder> foldersToCheck, ArrayList<MailMessage> AddedChangedMail, ArrayList<Contact> addedChangedContacts, ArrayList<String> DeletedMailIDs, AccountParameters AccountParams, BoolWrapper bMoreChanges, IntWrapper nNewMails, StringBuilder sbError)
	{
		nNewMails.Value = 0;
		UIHelpers.UpdateUI(uiUpdater,null,"Starting synchronization...");
		CallLogger.Log("Starting synchronization");
		SQLiteDatabase db = this.getDatabase(mContext,true,true);
		// Reloading from the database makes the run use the stored UserID and HTML-mail setting
		// rather than a stale copy.
		AccountParams.reload(db);
		ArrayList<Folder> enabledFolders = null;
		
		try
		{
			// If this lookup throws, enabledFolders stays null, the size() call in the next try
			// throws, and the run returns -1 with a "Fetch:" error.
			enabledFolders = Folder.getEnabledFolders(db);
			CallLogger.Log("Got enabled folders, there are :" + enabledFolders.size());
		}
		catch (Exception r)
		{
		}
		
		// Maps each changed mail URL to the FolderID of the folder it was found in. saveMailItems
		// receives the map, and the placeholder path uses it to file a skipped mail.
		Hashtable<String,String> FolderPathMap = new Hashtable<String,String>();
		ArrayList<String> AddedChangedMailIDs = new ArrayList<String>();
		ArrayList<String> AddedChangedContactIDs = new ArrayList<String>();
		ArrayList<String> AddedChangedTaskIDs = new ArrayList<String>();
		ArrayList<String> AddedChangedNoteIDs = new ArrayList<String>();
		ArrayList<String> AddedChangedCalendarIDs = new ArrayList<String>();
		// Shared by all folders: the replication parser adds item URLs here, and each mail fetch
		// passes a contains() check on this list to both GetMailItem and saveMailItems.
		ArrayList<String> tOverSizedItems = new ArrayList<String>();
		int i = 0;
		
		try
		{
			for (i=0;i<enabledFolders.size();i++)
			{
				Folder fld = enabledFolders.get(i);
				// A folder with a null or empty FolderChangeKey has never been synced, so it only
				// gets an initial key and none of its items are downloaded.
				boolean bFirstTime = (fld.FolderChangeKey == null || fld.FolderChangeKey.length() == 0);
				
				UIHelpers.UpdateUI(uiUpdater,null,String.format("%s %d of %d (%s)",bFirstTime ? "Initializing" : "Inspecting",i + 1,enabledFolders.size(),enabledFolders.get(i).Name));
				CallLogger.Log("updating folder :" + fld.Name);
				CallLogger.Log("First time :" + bFirstTime);
				
				// A -1 from initialization ends the whole run before any item is fetched, and
				// later folders are not examined.
				if (bFirstTime)
				{
					//first sync of this folder only fetches the sync state
					if (InitializeSubscriptionForFolder(fld,sbError) == -1)
						return -1;
				}
				else
				{
			    	// Only identifying properties are requested for each changed item; full
			    	// content is fetched later, one request per item URL.
			    	ArrayList<String> fieldNames = new ArrayList<String>();
			    	fieldNames.add("DAV:contentclass");
			    	fieldNames.add("http://schemas.microsoft.com/repl/repl-uid");
			    	fieldNames.add("DAV:parentname");
					fieldNames.add("DAV:href");
					fieldNames.add("DAV:getcontentlength");
					
			    	ArrayList<String> fldrList = new ArrayList<String>();
			    	fldrList.add(enabledFolders.get(i).Path);
			    	
					// Limits results to visible items that are not folders.
					String where = "\"DAV:ishidden\" = false AND \"DAV:isfolder\" = false";
					
					// The folder's stored change key goes with the search, so the server reports
					// changes since that state. The Folder object itself is handed to the parser
					// and is saved only at the end of the run, after the items are stored.
					SearchRequest sreq = new SearchRequest(fldrList,fieldNames,where,true,enabledFolders.get(i).FolderChangeKey,AccountParams.UserID );
					sreq.Depth = "0";
					CallLogger.Log("sending request");
			    	WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
			    	CallLogger.Log("response received");
					// A missing or empty body aborts the entire sync with -1. None of the folders
					// examined in this loop are saved, because saving happens only at the end.
					if (sresp == null || sresp.mBody == null || sresp.mBody.length() == 0 )
					{
						CallLogger.Log("response was invlid, exiting..");
						return -1;
					}
					CallLogger.Log("response is valid");
					
					// An HTML page instead of XML is fatal; its extracted error text goes into
					// sbError for the caller.
					if (sresp.IsNonXMLPage())
					{
						sbError.append(sresp.GetHTMLError());
						CallLogger.Log("Response is non xml page.. exiting with :" + sbError.toString());
						return -1;
					}
					
					ReplicationSearchResponse rsr = new ReplicationSearchResponse();
					ArrayList<String> tAddedChangedMailIDs = new ArrayList<String>();
					ArrayList<String> tAddedChangedContactIDs = new ArrayList<String>();
					ArrayList<String> tAddedChangedCalendarIDs = new ArrayList<String>();
					ArrayList<String> tAddedChangedTaskIDs = new ArrayList<String>();
					ArrayList<String> tAddedChangedNoteIDs = new ArrayList<String>();
					ArrayList<String> tDeletedMailIDs= new ArrayList<String>();
					
					CallLogger.Log("parsing replication response ");
					// Results go into per-folder temporary lists and are merged into the run-wide
					// lists only when parsing succeeds, so a failed folder contributes no items.
					// The final false differs from the true passed by getEmailHistory.
					boolean bret = rsr.parseReplicationResponse(sresp.mBody,
							tOverSizedItems,
							tAddedChangedMailIDs,
							tAddedChangedTaskIDs,
							tAddedChangedNoteIDs,
							tAddedChangedContactIDs,
							tAddedChangedCalendarIDs, 
							tDeletedMailIDs,
							AccountParams,
							enabledFolders.get(i),
							false);
					
					if (bret)
					{
						CallLogger.Log("Success parsing replication response,wont save folder till items are saved..");
						// Each mail from this folder is tagged with the folder's FolderID so the
						// saver and the placeholder know where it belongs.
						if (tAddedChangedMailIDs.size() > 0)
						{
							for (int f=0;f<tAddedChangedMailIDs.size();f++)
								FolderPathMap.put(tAddedChangedMailIDs.get(f),fld.FolderID);
						}
						
						AddedChangedMailIDs.addAll(tAddedChangedMailIDs);
						AddedChangedContactIDs.addAll(tAddedChangedContactIDs);
						AddedChangedCalendarIDs.addAll(tAddedChangedCalendarIDs);
						AddedChangedTaskIDs.addAll(tAddedChangedTaskIDs);
						AddedChangedNoteIDs.addAll(tAddedChangedNoteIDs);
						DeletedMailIDs.addAll(tDeletedMailIDs);
						
						CallLogger.Log(String.format("Statistics: mail=%d, contacts=%d, Calendar=%d deleted=%d",tAddedChangedMailIDs.size(),tAddedChangedContactIDs.size(),tAddedChangedCalendarIDs.size(),tDeletedMailIDs.size()));
					}
					else
					{
						// A parse failure only warns and moves on to the next folder. That folder
						// is still saved at the end if no fetch fails.
						UIHelpers.UpdateUI(uiUpdater,"Warning",String.format("%s Failed",enabledFolders.get(i).Name));
						
						CallLogger.Log("Failed parsing replication response.");
					}
				}
			}
		}
		catch (Exception r)
		{
			sbError.append("Fetch:" + r.toString());
			CallLogger.Log(sbError.toString(),r);
			return -1;
		}
		
		// Set when a fetch gets a null response. It skips every later fetch phase and blocks the
		// final folder save, so the same changes are requested again on the next run.
		boolean bFailureRetrieving = false;
		if (AddedChangedMailIDs.size() > 0)
		{
			try
			{
				CallLogger.Log("Saving the new/changed mails.");
				
				int nItems = AddedChangedMailIDs.size();
				for (i=0;i<nItems;i++)
				{
					CallLogger.Log("Getting mail :" + AddedChangedMailIDs.get(i));
					try
					{
						// The third argument tells the request whether this URL was listed as
						// oversized, and the same flag is passed to saveMailItems.
						GetMailItem gmi = new GetMailItem(AccountParams.UserID,AccountParams.isHTMLEmailEnabled(),tOverSizedItems.contains(AddedChangedMailIDs.get(i)));
						gmi.URLOverride = AddedChangedMailIDs.get(i);
						WebDavResponse sresp = mWDav.sendDAVRequest(gmi,sbError);
						// A null response ends the mail loop at once; the mails already saved stay
						// saved.
						if (sresp == null)
						{
							bFailureRetrieving = true;
							break;
						}
						
						GetMailResponse gmr = new GetMailResponse();
						gmr.saveMailItems(sresp.mBody, nNewMails, this, FolderPathMap,tOverSizedItems.contains(AddedChangedMailIDs.get(i)));
					}
					catch (Throwable ex)
					{
						//a message that could not be stored is replaced by a placeholder
						createBlankEmail("Message Skipped, Too big.",
								"This message was not stored by TouchDown because the size of the message exceeded the maximum allowed limit.\nAttempting to save this messace could have resulted in TouchDown running out of memory.",
								AddedChangedMailIDs.get(i),
								FolderPathMap.get(AddedChangedMailIDs.get(i)));
						// Catching Throwable also covers errors such as running out of memory
						// while storing one mail, so only that item is replaced by the placeholder
						// and the loop continues.
						CallLogger.Log("Exception Getting email: " + ex.getMessage());
					}
				}
				
				CallLogger.Log("Done saving new/changed mails.");
			}
			catch (Exception r)
			{
				sbError.append("Mails:" + r.toString());
				CallLogger.Log(sbError.toString(),r);
				return -1;
			}
		}
		
		// Tasks, contacts and events are processed in that order, each phase only when every
		// earlier fetch got a response.
		if (!bFailureRetrieving && AddedChangedTaskIDs.size() > 0)
		{
			try
			{
				CallLogger.Log("Saving the new/changed tasks.");
				
				int nItems = AddedChangedTaskIDs.size();
				for (i=0;i<nItems;i++)
				{
					UIHelpers.UpdateUI(uiUpdater,null,String.format("Task update %d of %d",i + 1,nItems));
					CallLogger.Log("Getting task :" + AddedChangedTaskIDs.get(i));
					try
					{
						GetTaskItem gmi = new GetTaskItem(AccountParams.UserID);
						gmi.URLOverride = AddedChangedTaskIDs.get(i);
						WebDavResponse sresp = mWDav.sendDAVRequest(gmi,sbError);
						if (sresp == null)
						{
							bFailureRetrieving = true;
							break;
						}
						
						GetTaskResponse gmr = new GetTaskResponse();
						// Passes false where fetchAllTasks passes true for its first batch.
						gmr.saveTaskItems(sresp.mBody, this, false);
					}
					catch (Exception ex)
					{
						CallLogger.Log("Getting contact",ex);
					}
				}
				
				CallLogger.Log("Done saving new/changed tasks.");
			}
			catch (Exception r)
			{
				sbError.append("Tasks:" + r.toString());
				CallLogger.Log(sbError.toString(),r);
				return -1;
			}
		}
		
		if (!bFailureRetrieving && AddedChangedContactIDs.size() > 0)
		{
			try
			{
				CallLogger.Log("Saving the new/changed contacts.");
				
				int nItems = AddedChangedContactIDs.size();
				for (i=0;i<nItems;i++)
				{
					UIHelpers.UpdateUI(uiUpdater,null,String.format("Contact update %d of %d",i + 1,nItems));
					CallLogger.Log("Getting contact :" + AddedChangedContactIDs.get(i));
					try
					{
						GetContactItem gmi = new GetContactItem(AccountParams.UserID,AccountParams.isHTMLEmailEnabled());
						gmi.URLOverride = AddedChangedContactIDs.get(i);
						WebDavResponse sresp = mWDav.sendDAVRequest(gmi,sbError);
						if (sresp == null)
						{
							bFailureRetrieving = true;
							break;
						}
						
						GetContactResponse gmr = new GetContactResponse();
						// Called with false and a running count of 0, unlike fetchAllContacts,
						// which passes its first-batch flag and its total so far.
						gmr.saveContactItems(uiUpdater,sresp.mBody, this, false, 0);
					}
					catch (Exception ex)
					{
						CallLogger.Log("Getting contact",ex);
					}
				}
				
				CallLogger.Log("Done saving new/changed contacts.");
			}
			catch (Exception r)
			{
				sbError.append("Contacts:" + r.toString());
				CallLogger.Log("Exception saving contacts",r);
				return -1;
			}
		}
		
		if (!bFailureRetrieving && AddedChangedCalendarIDs.size() > 0)
		{
			try
			{
				CallLogger.Log("Saving the new/changed events.");
				
				int nItems = AddedChangedCalendarIDs.size();
				for (i=0;i<nItems;i++)
				{
					UIHelpers.UpdateUI(uiUpdater,null,String.format("Calendar update %d of %d",i + 1,nItems));
					CallLogger.Log("Getting event :" + AddedChangedCalendarIDs.get(i));
					try
					{
						GetCalendarItem gmi = new GetCalendarItem(AccountParams.UserID,AccountParams.isHTMLEmailEnabled());
						gmi.URLOverride = AddedChangedCalendarIDs.get(i);
						WebDavResponse sresp = mWDav.sendDAVRequest(gmi,sbError);
						if (sresp == null)
						{
							bFailureRetrieving = true;
							break;
						}
						
						GetCalendarResponse gmr = new GetCalendarResponse();
						// Passes a null day and 1 instead of the date range that refreshCalendar
						// supplies.
						gmr.saveCalendarItems(uiUpdater,sresp.mBody, this, false, null, 1);
					}
					catch (Exception ex)
					{
						CallLogger.Log("Getting event",ex);
					}
				}
				
				CallLogger.Log("Done saving new/changed events.");
			}
			catch (Exception r)
			{
				sbError.append("events:" + r.toString());
				CallLogger.Log(sbError.toString(),r);
				return -1;
			}
		}
		
		//the new sync keys are saved only when all items were retrieved
		if (!bFailureRetrieving)
		{
			// Every enabled folder is saved here, including folders whose parse failed and
			// first-time folders that InitializeSubscriptionForFolder has already saved.
			for (i=0;i<enabledFolders.size();i++)
			{
				Folder fld = enabledFolders.get(i);
				saveFolder(fld);
			}
		}
		
		// Example: 4 mail IDs, 0 contacts, 2 events and 1 deletion give 7.
		int nChanges = AddedChangedMailIDs.size() + AddedChangedContactIDs.size() + AddedChangedCalendarIDs.size() + DeletedMailIDs.size();
		return nChanges;
	}
	
	/**
	 * Builds a read, plain-text mail whose sender and recipient are both the account's own
	 * address, stamped with the current time. It is stored through saveMessage in this class, so
	 * it lands in FolderID beside the real messages.
	 */
	private void createBlankEmail(String Title,String body,String ID,String FolderID)
	{
		MailMessage mms = new MailMessage();
		mms.AccountID = mAccountParams.AccountID;
		mms.setBody(body);
		// The suffix keeps the placeholder's MessageID different from the server URL of the item
		// it replaces.
		mms.MessageID = ID + "_BOGUS";
		mms.FolderID = FolderID;
		mms.BodyFormat = "Text";
		mms.Direction = 1;
		mms.IsReplied = false;
		mms.IsSeen = true;
		mms.MessageChangeKey = null;
		mms.ReceivedOn = Calendar.getInstance().getTime();
		mms.Status = 1;
		mms.StrBCC = null;
		mms.StrCC = null;
		mms.StrTo = Addressee.canonicalizeAddressList(mAccountParams.EmailAddress);
		mms.StrFrom = Addressee.canonicalizeAddressList(mAccountParams.EmailAddress);
		mms.MessageType = 0;
		mms.Subject = Title;
		saveMessage(mms, mAccountParams.AccountID);
	}
	
	/**
	 * Repeats the replication search, each time carrying the newest collblob as FolderChangeKey,
	 * until a response holds no href element; then it saves the folder. The effect is that items
	 * already on the server are passed over, not downloaded. There is no iteration limit: the loop
	 * ends only on a response without hrefs, which returns 0, or on an error, which returns -1.
	 */
	private int InitializeSubscriptionForFolder(Folder fld,StringBuilder sbError)
	{
    	ArrayList<String> fieldNames = new ArrayList<String>();
    	fieldNames.add("DAV:href");
    	
    	ArrayList<String> fldrList = new ArrayList<String>();
    	fldrList.add(fld.Path);
		
		String where = "\"DAV:ishidden\" = false AND \"DAV:isfolder\" = false";
		WebDavResponse sresp = null;
		do 
		{
			SearchRequest sreq = new SearchRequest(fldrList,fieldNames,where,true,fld.FolderChangeKey,mAccountParams.UserID);
			sreq.Depth = "0";
			CallLogger.Log("sending request");
	    	sresp = mWDav.sendDAVRequest(sreq,sbError);
	    	CallLogger.Log("response received");
			if (sresp == null || sresp.mBody == null || sresp.mBody.length() == 0 )
			{
				CallLogger.Log("response was invlid, exiting..");
				return -1;
			}
			CallLogger.Log("response is valid");
			
			if (sresp.IsNonXMLPage())
			{
				sbError.append(sresp.GetHTMLError());
				CallLogger.Log("Response is non xml page.. exiting with :" + sbError.toString());
				return -1;
			}
			String scollblob = extractCollBlob(sresp.mBody);
			// A response without a usable collblob leaves the previous key in place for the next
			// round.
			if (scollblob != null)
				fld.FolderChangeKey = scollblob;
			// The raw text is searched for ":href>", which matches a prefixed opening or closing
			// tag such as "a:href>". An unprefixed "<href>" would not match and would end the
			// loop.
			if (sresp.mBody.contains(":href>"))
				continue;
			else
				break;
		}
		while(true);
		
		CallLogger.Log("No More responses.. saving folder and exiting..");
		saveFolder(fld);
		
		return 0;
	}

	/**
	 * Plain text scan rather than XML parsing. For a body containing
	 * "<a:collblob>XYZ</a:collblob>" it returns "XYZ". It returns null when the tag is missing,
	 * when no "<" follows it, or when the text between is empty.
	 */
	private String extractCollBlob(String body) 
	{
		int i = body.indexOf(":collblob>");
		if (i == -1)
			return null;
		
		i += ":collblob>".length();
		int j = body.indexOf("<", i);
		if (j == -1)
			return null;
		
		String cb = body.substring(i,j);
		if (cb.length() == 0)
			cb = null;
		
		return cb;
	}

	/**
	 * Uses the writable database and logs any exception without rethrowing, so callers cannot tell
	 * whether the save succeeded.
	 */
	private void saveFolder(Folder folder)
	{
		SQLiteDatabase db = this.getDatabase(mContext,true,true);
		String error = "";
		 try
		 {
			 folder.save(db, error);
		 }
		 catch (Exception r)
		 {
			 CallLogger.Log("Exception saving folder",r);
		 }		
	}
	
	
	/**
	 * Runs the base refresh first, then refreshes the ActiveSync folders only when the account has
	 * a SecurityConfig that reports itself as provisioned. A failed lookup leaves sc null and
	 * skips that step.
	 */
	@Override
	public void refreshInboxFolders()
	{
		super.refreshInboxFolders();
		
		SQLiteDatabase db = this.getDatabase(mContext,false,true);
		SecurityConfig sc  = null;
		try
		{
			sc = SecurityConfig.getConfig(db, mAccountParams.AccountID);
		}
		catch (Exception r)
		{
		}
		 
		
		if (sc != null && sc.isProvisioned())
		{
			refreshActiveSyncFolders(false);
		}
	}
	
    /**
     * The database overload only re-reads the folder tree through updateInBoxID.
     */
    @Override
    public void refreshInboxFolders(SQLiteDatabase db)
    {
		updateInBoxID(db);	
    }
    

    
	/**
	 * Searches from the user's WebDAV root for every visible folder and hands the whole response
	 * body to FolderListResponse, which stores the folders for the account. All failures return
	 * silently.
	 */
	@Override
	public void updateInBoxID(SQLiteDatabase db)
	{
		try
		{
			StringBuilder sbError = new StringBuilder();
			if (!initializeForCall(sbError))
			{
				return;
			}
			
	    	ArrayList<String> folderNames = new ArrayList<String>();
	    	folderNames.add(mAccountParams.getURIWebDAVUser());
	    	
	    	ArrayList<String> fieldNames = new ArrayList<String>();
	    	fieldNames.add("DAV:contentclass");
	    	fieldNames.add("DAV:parentname");
	    	fieldNames.add("DAV:displayname");
	    	fieldNames.add("http://schemas.microsoft.com/repl/repl-uid");
	    	fieldNames.add("DAV:href");
	    	
			String where = "\"DAV:ishidden\" = false AND \"DAV:isfolder\" = true";
	    	
			SearchRequest sreq = new SearchRequest(folderNames,fieldNames,where,false,null,mAccountParams.UserID );
			// Infinite depth with deep traversal makes nested subfolders appear in a single
			// response.
			sreq.Depth = "infinity";
			sreq.TraversalMode = "DEEP";
	    	WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
			if (sresp == null || sresp.mBody == null)
				return;
			
			//send the entire thing to the process for folders
			FolderListResponse flr = new FolderListResponse();
			flr.saveFolders(sresp.mBody,db,mAccountParams.AccountID);
		}
		catch (Exception r)
		{
		}
	}
	
	//double single quotes so that an id can be used inside a SQL string literal
	private static String quoteSqlValue(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example
		// O'Brien becomes O''Brien. A null input returns null, and concatenating that between
		// quotes yields the text 'null'.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * The same ID list is matched against MessageChangeKey for mail, ContactChangeKey for contacts
	 * and EventChangeKey for events, so one deletion list removes matching rows of all three
	 * kinds. A null or empty list returns 0 without opening the database; -1 is returned only when
	 * the database is unavailable.
	 */
	@Override
	public int saveDeleteChanges(StatusBarUpdater uiupdater,ArrayList<String> DeletedMailIDs,AccountParameters AccountParams,String AccountID)
	{
		if (DeletedMailIDs != null && DeletedMailIDs.size() > 0)
		{
			SQLiteDatabase db = this.getDatabase(mContext,false,true);
			if (db == null)
			{
				Log.e("WND-DBG", "Database is not initialized");
				return -1;
			}
			
			MailMessage mms = new MailMessage();
			String err = "";
			//delete the attachments and categories of the removed items
			Category cat = new Category();
			int i = 0;
			for (i=0;i<DeletedMailIDs.size();i++)
			{
				// Attachment files are removed through the locally stored message, so IDs with no
				// local mail skip this step. Categories are still deleted by ObjectID.
				MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, DeletedMailIDs.get(i));
				if (msg != null)
				{
					AttachmentCleanupThread.deleteAttachmentForMail(msg._id);
				}
				cat.deleteWhere(db, "ObjectID='" + quoteSqlValue(DeletedMailIDs.get(i)) + "'", err);
			}
			// Builds one IN list for all IDs. Example: IDs a and b give MessageChangeKey in
			// ('a','b'). bnotfirst puts a comma before every entry except the first.
			String qry = "MessageChangeKey in (";
			boolean bnotfirst = false;
			for (i=0;i<DeletedMailIDs.size();i++)
			{
				if (bnotfirst)
					qry += ",";
				else
					bnotfirst = true;
				qry += "'" + quoteSqlValue(DeletedMailIDs.get(i)) + "'";
			}
			qry += ")";
			mms.deleteWhere(db, qry, err);
			
			
			Contact cnt = new Contact();
			qry = "delete from " + cnt.getTableName() + " where ContactChangeKey in (";
			bnotfirst = false;
			for (i=0;i<DeletedMailIDs.size();i++)
			{
				if (bnotfirst)
					qry += ",";
				else
					bnotfirst = true;
				qry += "'" + quoteSqlValue(DeletedMailIDs.get(i)) + "'";
			}
			qry += ")";
			cnt.doQuery(db,qry,err);

			
			
			Event evt = new Event();
			qry = "delete from " + evt.getTableName() + " where EventChangeKey in (";
			bnotfirst = false;
			for (i=0;i<DeletedMailIDs.size();i++)
			{
				if (bnotfirst)
					qry += ",";
				else
					bnotfirst = true;
				qry += "'" + quoteSqlValue(DeletedMailIDs.get(i)) + "'";
			}
			qry += ")";
			evt.doQuery(db,qry,err);
		}
		return 0;
	}
	
	//change the read state of the email
	@Override
	public boolean MarkItemRead(StatusBarUpdater uiUpdater, AccountParameters accountParams, String originalMessageID,String originalMessageChangeKey,StringBuilder sbError,boolean bRead)
	{
		// A message with no local row is treated as already handled and returns true without
		// contacting the server. Otherwise true is returned once the request has been sent,
		// whatever the response; false is returned only when the database is unavailable or an
		// exception occurs.
		try
		{
			SQLiteDatabase db = this.getDatabase(mContext,false,true);
			if (db == null)
			{
				Log.e("WND-DBG", "Database is not initialized");
				return false;
			}
			MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, originalMessageID);
			if (msg == null)
			{
				//message may have been deleted.
				return true;
			}
			
			MarkMailReadRequest mmr = new MarkMailReadRequest(bRead,originalMessageID);
			
			mWDav.sendDAVRequest(mmr, sbError);
			return true;
		}
		catch (Exception r)
		{
			return false;
		}
	}
	
	//fetch all contacts from the server and save them
	@Override
	public int fetchAllContacts(StatusBarUpdater uiupdater,AccountParameters accountParms,StringBuilder sbError)
	{
		// Downloads the Contacts folder in pages of 20 using a Range of rows. The first request
		// asks for rows=0-19 and the next for rows=20-39. The loop stops at the first page that
		// saves zero items and returns the total saved, or -1 on any exception.
		try
		{
			int nContacts = 0;
			UIHelpers.UpdateUI(uiupdater,null,"Authenticating...");
			if (!initializeForCall(sbError))
				return -1;
			
	    	ArrayList<String> folderNames = new ArrayList<String>();
	    	folderNames.add(mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getContactsName());
	    	
	    	ArrayList<String> fieldNames = new ArrayList<String>();
	    	
	    	//query for field names
	    	fieldNames.add("DAV:parentname");
	    	fieldNames.add("http://schemas.microsoft.com/repl/repl-uid");

	    	fieldNames.add("DAV:href");
	    	fieldNames.add("urn:schemas:httpmail:textdescription");
	    	fieldNames.add("urn:schemas:contacts:fileas");
	    	
	    	fieldNames.add("urn:schemas:contacts:givenName");
	    	fieldNames.add("urn:schemas:contacts:middlename");
	    	fieldNames.add("urn:schemas:contacts:sn");
	    	
	    	fieldNames.add("urn:schemas:contacts:title");
	    	fieldNames.add("urn:schemas:contacts:o");
	    	fieldNames.add("urn:schemas:contacts:bday");
	    	fieldNames.add("urn:schemas:contacts:weddinganniversary");
	    	fieldNames.add("urn:schemas:contacts:spousecn");
	    	
	    	fieldNames.add("urn:schemas:contacts:workaddress");
	    	fieldNames.add("urn:schemas:contacts:homepostaladdress");
	    	fieldNames.add("urn:schemas:contacts:otherpostaladdress");
	    	
	    	fieldNames.add("urn:schemas:contacts:email1");
	    	fieldNames.add("urn:schemas:contacts:email2");
	    	fieldNames.add("urn:schemas:contacts:email3");
	    	fieldNames.add("urn:schemas:contacts:homePhone");
	    	fieldNames.add("urn:schemas:contacts:telephoneNumber");
	    	fieldNames.add("urn:schemas:contacts:mobile");
	    	fieldNames.add("urn:schemas:contacts:homefax");
	    	fieldNames.add("urn:schemas:contacts:facsimiletelephonenumber");	    	
	    	fieldNames.add("urn:schemas:contacts:otherfax");
	    	
	    	//get only the contacts
			String where = "\"DAV:ishidden\" = false AND \"DAV:contentclass\" = 'urn:content-classes:person'"; 
				
			//download the contacts in batches
			int currStart = 0;
			int nLoopCount = 0;
			int iBatch = 20;
			boolean bFirstLoop = true;
			while (true)
			{
				CallLogger.Log("Download loop run :" + nLoopCount);
				nLoopCount++;
				UIHelpers.UpdateUI(uiupdater,null,"Downloading next 20 contacts...");

				SearchRequest sreq = new SearchRequest(folderNames,fieldNames,where,false,null,mAccountParams.UserID );
				sreq.Depth = "infinity";
				sreq.Range = "rows=" + currStart + "-" + (currStart + iBatch -1);
				sreq.URLOverride = folderNames.get(0);
				sreq.TraversalMode = "DEEP";
				
				// nLoopCount is incremented before this check, so the session is reinitialized
				// before the 10th, 20th and later requests.
				if (nLoopCount%10 ==0)
				{
					CallLogger.Log("going to reinit session");
					if (!initializeForCall(sbError))
					{
						CallLogger.Log("Exception reinitializing connection :" + sbError);
						return -1;
					}
				}
				
				WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
				UIHelpers.UpdateUI(uiupdater,null,"Processing responses...");
				GetContactResponse gcr = new GetContactResponse();
				// bFirstLoop is true only for the first page, and nContacts passes the count saved
				// so far.
				int igot = gcr.saveContactItems(uiupdater,sresp.mBody, this,bFirstLoop,nContacts);
				CallLogger.Log("Return from save contact items, got=" + igot);
				bFirstLoop = false;
				if (igot == 0)
				{
					CallLogger.Log("breaking, got zero items");
					break;
				}
				
				nContacts += igot;
				currStart += iBatch;
				
				uiupdater.onRefresh();
			}
			UIHelpers.UpdateUI(uiupdater,null,"Done, " + nContacts + " contacts.");
			
			return nContacts;
	    	
		}
		
		catch (Exception r)
		{
			CallLogger.Log("Exception in contact fetch",r);
			sbError.append(r.getMessage());
			return -1;
		}
		
	}
	
	
	//fetch all tasks from the server and store them
	@Override
	public boolean fetchAllTasks(StringBuilder sbError)
	{
		// Clears the account's local tasks, then pages through the Tasks folder 20 rows at a time,
		// as fetchAllContacts does but without reinitializing the session. On the first empty page
		// it queues a refresh of the task and main views and returns true.
		try
		{
			if (!initializeForCall(sbError))
				return false;
			
	    	ArrayList<String> folderNames = new ArrayList<String>();
	    	folderNames.add(mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getTasksName());
	    	
	    	ArrayList<String> fieldNames = new ArrayList<String>();
	    	
	    	//query for field names
	    	fieldNames.add("DAV:parentname");
	    	fieldNames.add("http://schemas.microsoft.com/repl/repl-uid");

	    	fieldNames.add("DAV:href");
	    	fieldNames.add("DAV:contentclass");
	    	fieldNames.add("urn:schemas:httpmail:textdescription");
	    	fieldNames.add("urn:schemas:httpmail:subject");
	    	fieldNames.add("urn:schemas:httpmail:importance");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8104");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8101");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8105");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x811c");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8502");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8503");
	    	fieldNames.add("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x810f");
	    	
	    	//get only the tasks
			String where = "\"DAV:ishidden\" = false AND \"DAV:contentclass\" = 'urn:content-classes:task'"; 
				
			//download the tasks in batches
			int currStart = 0;
			int iBatch = 20;
			int nTasks = 0;
			boolean bFirstLoop = true;
			// Local tasks are removed before the first request, so if an error occurs partway,
			// only the pages saved so far remain.
			clearAllTasks(mAccountParams.AccountID);
			while (true)
			{
				UIHelpers.UpdateUI(null,null,"Downloading next 20 tasks...");

				SearchRequest sreq = new SearchRequest(folderNames,fieldNames,where,false,null,mAccountParams.UserID );
				sreq.Depth = "infinity";
				sreq.Range = "rows=" + currStart + "-" + (currStart + iBatch -1);
				sreq.URLOverride = folderNames.get(0);
				sreq.TraversalMode = "DEEP";
								
				WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
				UIHelpers.UpdateUI(null,null,"Processing responses...");
				GetTaskResponse gcr = new GetTaskResponse();
				int igot = gcr.saveTaskItems(sresp.mBody, this,bFirstLoop);
				bFirstLoop = false;
				if (igot == 0)
				{
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
					RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
					RefreshManager.performRefresh();
					UIHelpers.UpdateUI(null,null,"Done fetching tasks.");
					return true;
				}
				
				nTasks += igot;
				currStart += iBatch;
			}
		}			
		
		catch (Exception r)
		{
			sbError.append(r.getMessage());
			return false;
		}
	}
	
	//update the completion status of a task, reflect that on the server
	@Override
	public boolean markTask(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Task tsk, boolean bComplete,StringBuilder sbError)
	{
	// The task's OriginalTaskID is its server URL. Without it, false is returned before anything
	// is sent, even though the request object has already been built.
	try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Updating task...");
			
			MarkTaskRequest scr = new MarkTaskRequest(tsk,bComplete,accountParams.UserID);
			if (tsk.OriginalTaskID == null)
				return false;
	
			
			scr.URLOverride = tsk.OriginalTaskID;
			boolean bdone = mWDav.simpleSendOperation(scr, sbError);
			if (!bdone)
			{
				return false;
			}
			return true;
		}
		catch (Exception r)
		{
			Log.e("WND-DBG","Exception sending message:" + r.getMessage());
			return false;
		}
	
	}
	
	@Override
	public int refreshCalendar(StatusBarUpdater uiupdater,Date day, int nDays,StringBuilder sbError)
	{
		// Queries appointments whose dtstart lies from the morning of day up to, but not
		// including, the morning nDays later, with both times passed through toGMT. Example: any
		// time on the 5th with nDays 2 gives the 5th morning through the 7th morning. The finally
		// block refreshes appointment alarms on both success and failure.
		try
		{
			int nChanges = 0;
			UIHelpers.UpdateUI(uiupdater,null,"Authenticating...");
			if (!initializeForCall(sbError))
				return -1;
			
			UIHelpers.UpdateUI(uiupdater,null,"Querying...");
			
	    	ArrayList<String> folderNames = new ArrayList<String>();
	    	folderNames.add(mAccountParams.getURIWebDAVUser() +"/" +LanguageHelpers.getCalendarName());
	    	
	    	ArrayList<String> fieldNames = new ArrayList<String>();
	    	
	    	//query for field names
	    	fieldNames.add("DAV:parentname");
	    	fieldNames.add("http://schemas.microsoft.com/repl/repl-uid");

	    	fieldNames.add("DAV:href");
	    	fieldNames.add("urn:schemas:httpmail:subject");
	    	fieldNames.add("urn:schemas:httpmail:textdescription");
	    	fieldNames.add("http://schemas.microsoft.com/exchange/sensitivity");
	    	
	    	fieldNames.add("urn:schemas:calendar:alldayevent");
	    	fieldNames.add("urn:schemas:calendar:attendeerole");
	    	fieldNames.add("urn:schemas:calendar:attendeestatus");
	    	fieldNames.add("urn:schemas:calendar:busystatus");
	    	fieldNames.add("urn:schemas:calendar:contacturl");
	    	fieldNames.add("urn:schemas:calendar:created");
	    	fieldNames.add("urn:schemas:calendar:descriptionurl");
	    	fieldNames.add("urn:schemas:calendar:dtend");
	    	fieldNames.add("urn:schemas:calendar:dtstart");
	    	fieldNames.add("urn:schemas:calendar:exdate");
	    	fieldNames.add("urn:schemas:calendar:duration");
	    	fieldNames.add("urn:schemas:calendar:exrule");
	    	fieldNames.add("urn:schemas:calendar:fburl");
	    	fieldNames.add("urn:schemas:calendar:geolatitude");
	    	fieldNames.add("urn:schemas:calendar:geolongitude");
	    	fieldNames.add("urn:schemas:calendar:instancetype");
	    	fieldNames.add("urn:schemas:calendar:isorganizer");
	    	fieldNames.add("urn:schemas:calendar:lastmodified");
	    	fieldNames.add("urn:schemas:calendar:lastmodifiedtime");
	    	fieldNames.add("urn:schemas:calendar:location");
	    	fieldNames.add("urn:schemas:calendar:lastmodifiedtime");
	    	fieldNames.add("urn:schemas:calendar:locationurl");
	    	fieldNames.add("urn:schemas:calendar:meetingstatus");
	    	fieldNames.add("urn:schemas:calendar:method");
	    	fieldNames.add("urn:schemas:calendar:organizer");
	    	fieldNames.add("urn:schemas:calendar:prodid");
	    	fieldNames.add("urn:schemas:calendar:rdate");
	    	fieldNames.add("urn:schemas:calendar:recurrenceid");
	    	fieldNames.add("urn:schemas:calendar:recurrenceidrange");
	    	fieldNames.add("urn:schemas:calendar:remindernexttime");
	    	fieldNames.add("urn:schemas:calendar:reminderoffset");
	    	fieldNames.add("urn:schemas:calendar:replytime");
	    	fieldNames.add("urn:schemas:calendar:resources");
	    	fieldNames.add("urn:schemas:calendar:responserequested");
	    	fieldNames.add("urn:schemas:calendar:rrule");
	    	fieldNames.add("urn:schemas:calendar:rsvp");
	    	fieldNames.add("urn:schemas:calendar:sequence");
	    	fieldNames.add("urn:schemas:calendar:timezone");
	    	fieldNames.add("urn:schemas:calendar:timezoneid");
	    	fieldNames.add("urn:schemas:calendar:transparent");
	    	fieldNames.add("urn:schemas:calendar:uid");
	    	fieldNames.add("urn:schemas:calendar:version");
	    	
	    	fieldNames.add("urn:schemas:httpmail:hasattachment");
			
			//query the range from the morning of the given day for nDays days
			Date daystart = new Date(StoopidHelpers.toGMT(StoopidHelpers.getMorningTime(day.getTime())));
			
			Calendar caldayend = Calendar.getInstance();
			caldayend.setTime(day);
			// A zero or negative nDays becomes 1, so the range always spans at least one day.
			if (nDays < 1)
				nDays = 1;
			caldayend.add(Calendar.DATE,nDays); 
			Date dayend =  new Date(StoopidHelpers.toGMT(StoopidHelpers.getMorningTime(caldayend.getTimeInMillis())));
			
			// The comparison operators are written as &gt; and &lt; because the clause is placed
			// inside an XML request body.
			String where = " NOT \"urn:schemas:calendar:instancetype\" = 1 AND \"DAV:contentclass\" = 'urn:content-classes:appointment' AND "
					+ "\"urn:schemas:calendar:dtstart\" &gt;= CAST(\"" +ExchangeDateFormats.convertToExchangeDate(daystart) + "\" AS 'dateTime.tz') AND "
					+ "\"urn:schemas:calendar:dtstart\" &lt; CAST(\"" +ExchangeDateFormats.convertToExchangeDate(dayend) + "\" AS 'dateTime.tz')";
			
			
			SearchRequest sreq = new SearchRequest(folderNames,fieldNames,where,false,null,mAccountParams.UserID );
			WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
			UIHelpers.UpdateUI(uiupdater,null,"Processing responses...");
			GetCalendarResponse gcr = new GetCalendarResponse();
			nChanges = gcr.saveCalendarItems(uiupdater,sresp.mBody, this,true,day,nDays);
			
			UIHelpers.UpdateUI(uiupdater,null,"Done, " + nChanges + " items.");
			
			return nChanges;
	    	
		}
		
		catch (Exception r)
		{
			sbError.append(r.getMessage());
			return -1;
		}
		finally
		{
			RefreshAppointmentAlarms();
			
		}
	}
	
	//sends an email
	@Override
	public boolean SendMessage(StatusBarUpdater uiUpdater,AccountParameters accountParams, MailMessage msg,BoolWrapper bwQuotaExceeded,StringBuilder sbError)
	{
		// The message is written into Drafts under a unique name. If there are attachments, its
		// content class is patched and each attachment is uploaded beneath the message URL.
		// Finally the draft is moved to the submission URL, which submits it. Local attachment
		// files are cleaned up only after that move succeeds.
		try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Getting submission URL...");
			if (!GetSubmissionURL(sbError))
				return false;
			
			UIHelpers.UpdateUI(uiUpdater,null,"Sending message...");
			String sBody = "";
			SQLiteDatabase db = getDatabase();
			if (db != null)
			{			
				try
				{
					// a WebDAV server adds no original to a reply or forward: the body quotes it
					sBody = msg.getMessageFinalBody(db, accountParams, true);
				}
				catch (Exception r)
				{
					
				}
			}
			SendMailRequest smr = new SendMailRequest(msg,sBody,accountParams);
			// The current milliseconds make each draft URL distinct, so sending the same MessageID
			// twice does not overwrite an earlier draft.
			String UniqueKey = "" + Calendar.getInstance().getTimeInMillis();
			smr.URLOverride = mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getDraftsName() +"/" + msg.MessageID + "_"  + UniqueKey + ".eml";

			boolean bdone = mWDav.simpleSendOperation(smr, sbError);
			if (!bdone)
			{
				CallLogger.Log("Send Email failed:" + sbError.toString());
				return false;
			}
			
			if (msg.AttachmentList != null && msg.AttachmentList.length() > 0)
			{
				// Sets the content class to message; a failed patch is only logged, and the send
				// continues.
				String ppRequest = "<?xml version='1.0'?><d:propertyupdate xmlns:d='DAV:'><d:set><d:prop><d:contentclass>urn:content-classes:message</d:contentclass></d:prop></d:set></d:propertyupdate>";
				
				DoPropPatch dpp = new DoPropPatch(ppRequest);
				dpp.URLOverride = smr.URLOverride;
		    	if (!mWDav.simpleSendOperation(dpp, sbError))
		    	{
		    		CallLogger.Log("Prop Patch failed:" + sbError.toString());
		    	}
				
		    	
				// AttachmentList holds one entry per line, and empty lines are skipped.
				String atts[] = msg.AttachmentList.split("\n");
				if (atts != null && atts.length != 0 )
				{
					//upload attachments first
					int att = 0;
					for (att=0;att<atts.length;att++)
					{
						if (atts[att].length() == 0)
							continue;
						
						try
						{
							// a forward's attachment still on the server ("<URL>\t<name>") is fetched first
							String sFile = atts[att].contains("\t") ? saveAttachment(msg, atts[att].split("\t")[0], sbError) : atts[att];
							// A server-side attachment that cannot be downloaded aborts the send,
							// leaving the draft in Drafts.
							if (sFile == null)
								return false;
							File fl = new File(sFile);
							// A listed file that no longer exists is skipped silently. Each upload
							// URL is the message URL plus the cleaned file name.
							if (fl.exists())
							{
								String uniqueName = smr.URLOverride + "/" + StoopidHelpers.cleanupURL(fl.getName());
								if (attachFile(sFile,uniqueName,sbError) == false)
								{
									return false;
								}
							}
						}
						catch (Exception r)
						{
							
						}
					 
					}
				}
			}
			
			// Moving the finished draft to the submission URL is what submits the mail.
			MoveMailRequest mmr = new MoveMailRequest(mSubmissionURL);
			mmr.URLOverride = smr.URLOverride;
			
			bdone = mWDav.simpleSendOperation(mmr, sbError);
			if (!bdone)
			{
				CallLogger.Log("Send Email failed:" + sbError.toString());
				return false;
			}
			BaseServiceProvider.cleanupAttachment(mContext, msg.AttachmentList);
			return true;
		}
		catch (Exception r)
		{
			sbError.append(r.getMessage());
			CallLogger.Log("Send Email",r);
			return false;
		}
	}
	
	/**
	 * Uploads the local file to the given URL through the connection's putFile and returns its
	 * result.
	 */
	private boolean attachFile(String sFile,String URL,StringBuilder sbError)
	{
		return mWDav.putFile(sFile,URL,sbError);
	}

	/**
	 * Cached after the first successful lookup. A failed lookup leaves it null, so the next call
	 * to GetSubmissionURL queries the server again.
	 */
	protected String mSubmissionURL = null;
	
	/**
	 * Returns true when a submission URL is cached or was just obtained. A null response or an
	 * unparsable body leaves the cache empty and returns false.
	 */
	private boolean GetSubmissionURL(StringBuilder sbError)
	{
		if (mSubmissionURL == null)
		{
			GetSubmissionURLRequest gsur = new GetSubmissionURLRequest();
			WebDavResponse sresp = mWDav.sendDAVRequest(gsur, sbError);
			if (sresp != null)
			{
				GetSubURIResponse gsure = new GetSubURIResponse();
				mSubmissionURL = gsure.getURI(sresp.mBody);
			}
			
		}
		return (mSubmissionURL != null);
	}

	

	/**
	 * Deleting means moving the item into the user's deleted-items folder, named by its change
	 * key. A null ID or change key returns true without any request.
	 */
	@Override
	public boolean DeleteItem(StatusBarUpdater uiUpdater,AccountParameters accountParams, String ItemID,String ItemChangeKey,StringBuilder sbError)
	{
		try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Deleting item...");
			
			if (ItemID == null || ItemChangeKey == null)
				return true;
			
	    	String DestName = accountParams.getURIWebDAVUserDeletedItems() + "/" + ItemChangeKey;
	    	
	    	MoveMailRequest mmr = new MoveMailRequest(DestName);
	    	
	    	mmr.URLOverride = ItemID;
	    	boolean bdone = mWDav.simpleSendOperation(mmr, sbError);
	    	if (!bdone)
	    	{
	    		return false;
	    	}
	    	
	    	return true;
		}
		catch (Exception r)
		{
			sbError.append(r.getMessage() + "->Deleting item");
			Log.e("WND-DBG","Exception deleting item:" + r.getMessage());
			return false;
		}
	}
	
	//creates/updates a contact to the server
	@Override
	public boolean CreateUpdateContact(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters accountParams, Contact cnt,StringBuilder sbError)
	{
	// An existing contact is written back to its own server URL. A new one is created in the
	// Contacts folder as ContactID plus ".eml".
	try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Updating contact...");
			
			SaveContactRequest scr = new SaveContactRequest(cnt,accountParams.UserID );
			if (cnt.OriginalContactID != null)
			{
				//edit
				scr.URLOverride = cnt.OriginalContactID;
			}
			else
			{
				//create new one
				scr.URLOverride = accountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getContactsName() +"/" + cnt.ContactID + ".eml";
			}
			boolean bdone = mWDav.simpleSendOperation(scr, sbError);
			if (!bdone)
			{
				return false;
			}
			return true;
		}
		catch (Exception r)
		{
			Log.e("WND-DBG","Exception sending message:" + r.getMessage());
			return false;
		}
	
	}
	
	
	//move to a specified folder
	@Override
	public boolean MoveItem(StatusBarUpdater uiUpdater, AccountParameters accountParams, String originalMessageID,String originalMessageChangeKey,String originalFolder,  String folderID,StringBuilder sbError)
	{
		//generate a new name for the destination file
    	String DestName = folderID;
    	// The target name is MOVED_ plus the current milliseconds plus .EML in the destination
    	// folder, with a slash added when missing. Example: ".../Archive" becomes
    	// ".../Archive/MOVED_1234.EML".
    	if (!DestName.endsWith("/"))
    	{
    		DestName += "/";
    	}
    	DestName += "MOVED_" + Calendar.getInstance().getTimeInMillis() + ".EML";
    	
    	MoveMailRequest mmr = new MoveMailRequest(DestName);
    	mmr.URLOverride = originalMessageID;
    	boolean bdone = mWDav.simpleSendOperation(mmr, sbError);
    	return bdone;
	}	
	
	/**
	 * When a message reports attachments but has no list, it reuses the list from the stored copy
	 * with the same MessageID. If there is no stored copy, it asks the server. The base class then
	 * saves the message either way.
	 */
	@Override
	public boolean saveMessage(MailMessage mms,String AccountID)
	{
		if (mms.AttachmentCount > 0 && mms.AttachmentList == null)
		{
			//query to see if we have such a message already or not
			SQLiteDatabase db = getDatabase(mContext,false,true);
			MailMessage org = null;
			try
			{
				org = MailMessage.getMessageForMessageIDCompact(db, mms.MessageID);
			}
			catch (Exception r)
			{
				
			}
			
			if (org == null)
				getAndStuffMessageAttachmentList(mms);
			else
				mms.AttachmentList = org.AttachmentList;
		}
		
		return super.saveMessage(mms, AccountID);
	}
	
	/**
	 * Enumerates the attachments at the message URL. If the request or parse fails, or returns
	 * nothing, AttachmentList stays as it was.
	 */
	private void getAndStuffMessageAttachmentList(MailMessage mms)
	{
		try
		{
			AttachmentEnumRequest sreq = new AttachmentEnumRequest();
			sreq.URLOverride = mWDav.ensureProtocol(mms.MessageID);
			StringBuilder sbError = new StringBuilder();
	    	WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
			if (sresp == null || sresp.mBody == null )
				return ;
			
			AttachmentEnumResponse flr = new AttachmentEnumResponse();
			String attlist = flr.getAttachmentList(sresp.mBody);
			if (attlist != null)
				mms.AttachmentList = attlist;
		}
		catch (Exception r)
		{
		}
	}

	//download the attachment to the given file
	@Override
	public String downloadAttachmentToFile(MailMessage mms,String attachmentID,String spath,StringBuilder sbError)
	{
		// attachmentID is used directly as the download URL after the protocol is added and the
		// URL is escaped. Returns spath when getFile succeeds, otherwise null.
		try
		{
			CallLogger.Log("Getting attachment :" + attachmentID);
			CallLogger.Log("Starting attachment download to file :" + spath);
			if (!initializeForCall(sbError))
				return null;
			
			String satt = attachmentID;
			
			String s = StoopidHelpers.httpEscape( mWDav.ensureProtocol(attachmentID));
			HttpGet gt = new HttpGet(s);
			if (mWDav.getFile(gt, spath, satt,sbError))
			{
				CallLogger.Log("Done downloading file:" + spath);
				return spath;
			}
			else
			{
				CallLogger.Log("Error downloading file :" + sbError.toString());
			}
		}
		catch (Exception r)
		{
			CallLogger.Log("Exception downloading file :" + r.getMessage());
		}
		return null;
	}
	
	/**
	 * respond to a meeting message
	 */
	@Override
	public boolean respondCalendarMessage(StatusBarUpdater uiUpdater, AccountParameters accountParams, MailMessage msg,StringBuilder sbError)
	{
	// The original meeting message is moved out of its folder into Drafts, where the response is
	// written onto it and then submitted. When SendAction is 9 or 11, the message is first copied
	// into the Calendar folder and that copy is updated from msg. Any failed step returns false
	// and leaves the earlier steps in place.
	try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Getting submission URL...");
			if (!GetSubmissionURL(sbError))
				return false;
			
			UIHelpers.UpdateUI(uiUpdater,null,"Responding...");
	

			String UniqueKey = "" + Calendar.getInstance().getTimeInMillis();
			boolean bRequestReCopy = false;
			String CalendarLink = null;
			if (msg.SendAction == 9 || msg.SendAction == 11)
			{
				bRequestReCopy = true;
			}
			
			
			//copy the meeting into the calendar and update the copied entry
			if (bRequestReCopy )
			{
		    	CalendarLink = mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getCalendarName() + "/" + UniqueKey + ".eml";
		    	
		    	CopyMailRequest cmr = new CopyMailRequest(CalendarLink);
		    	cmr.URLOverride = msg.OriginalMessageID;
		    	boolean bdone = mWDav.simpleSendOperation(cmr, sbError);
		    	if (!bdone)
		    	{
		    		CallLogger.Log("Send Email failed:" + sbError.toString());
		    		return false;
		    	}
		    	
		    	//now fixup the entry for this newly copied entry
		    	UpdateCalendarEntry uce = new UpdateCalendarEntry(msg);
		    	uce.URLOverride = CalendarLink;
		    	if (!mWDav.simpleSendOperation(uce, sbError))
		    	{
		    		return false;
		    	}
			}
			
			
			// The draft name combines MessageID and the same millisecond key used for the calendar
			// copy.
			String DraftMail = mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getDraftsName() + "/" + msg.MessageID + "_"  + UniqueKey + ".eml";
	    	MoveMailRequest mmr = new MoveMailRequest(DraftMail);
	    	mmr.URLOverride = msg.OriginalMessageID;
	    	boolean bdone = mWDav.simpleSendOperation(mmr, sbError);
	    	if (!bdone)
	    	{
	    		CallLogger.Log("Send Email failed:" + sbError.toString());
	    		return false;
	    	}
	    		    	
	    	RespondMeetingRequest rmr = new RespondMeetingRequest(msg,mAccountParams.EmailAddress);
	    	rmr.URLOverride = DraftMail;
	    	if (!mWDav.simpleSendOperation(rmr, sbError))
	    	{
	    		return false;
	    	}
	    	
	    	MoveMailRequest mmr1 = new MoveMailRequest(mSubmissionURL);
	    	mmr1.URLOverride = DraftMail;
	    	bdone = mWDav.simpleSendOperation(mmr1, sbError);
	    	if (!bdone)
	    	{
	    		CallLogger.Log("Send Email failed:" + sbError.toString());
	    		return false;
	    	}
	    	return true;
			
		}
		catch (Exception r)
		{
			sbError.append(r.getMessage() + "->responding to item");
			Log.e("WND-DBG","Exception deleting item:" + r.getMessage());
			return false;
		}
	}

	//search addresses
	//return a list of contacts
	@Override
	public ArrayList<Contact> SearchAddresses(String SearchField,String term,StringBuilder sbError)
	{
		// Appends the field and the URL-encoded term to the account's GAL command URL and parses
		// the XML reply into contacts. It returns null when initialization fails or the request
		// throws. A parse error instead yields the contacts read before the error.
		ArrayList<Contact> cnts = new ArrayList<Contact>();
		try
		{
			if (!initializeForCall(sbError))
			{
				return null;
			}

			String cmdurl = mWDav.ensureProtocol(mAccountParams.getURIGalCmd());
				cmdurl += "&" + SearchField + "=" + URLEncoder.encode(term);
				
				HttpGet gt = new HttpGet(mWDav.ensureProtocol(cmdurl));
				gt.setHeader("User-Agent","Mozilla/4.0(compatible;MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; InfoPath.1)");
				gt.setHeader("MobileClient","TouchDown");
				String strResponse = mWDav.getAsString(gt,sbError);
				
				parseGALResponse(strResponse,cnts);
		}
		catch (Exception r)
		{
			String sErr = "Exception searching GAL:" + r.getMessage();
			sbError.append(sErr);
			CallLogger.Log(sErr);
			cnts = null;
		}
		
		return cnts;
	}
	
/**
 * Walks the pull-parser events and passes each start tag named item to processContactNode. Errors
 * are logged, and the list keeps what was already added.
 */
private void parseGALResponse(String strResponse,ArrayList<Contact> cnts)
{
	try
	{
		XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
		parserFact.setNamespaceAware(true);
		XmlPullParser xpp = parserFact.newPullParser();

		// Set the input for the parser
		xpp.setInput(new StringReader(strResponse));

		// begin parsing
		int currEvent = xpp.getEventType();
		String sEvent = xpp.getName();
		// loop as long as the end of document is not reached (catching any
		// exceptions)
		while ((currEvent != XmlPullParser.END_DOCUMENT))
		{

			if (currEvent == XmlPullParser.START_TAG)
			{
				sEvent = xpp.getName();
			}
			if (currEvent == XmlPullParser.START_TAG && sEvent.equals("item"))
			{
				processContactNode(xpp,cnts);
			}

			// move to next event
			currEvent = xpp.next();
		}
	}
	catch (Exception r)
	{
		String sErr = "Exception Parsing GAL Response :" + r.getMessage();
		CallLogger.Log(sErr);
	}

}

/**
 * Consumes events up to the matching end tag of item and fills one Contact from the child
 * elements. DN maps to FullName, FN to FirstName, LN to LastName, TL to Title and PH to WPhone,
 * and EM goes through getEmailFromX400 into Email1. A contact is added even when none of these
 * tags appear.
 */
private void processContactNode(XmlPullParser xpp,ArrayList<Contact> cnts) throws XmlPullParserException, IOException
{
	Contact cnt = new Contact();
	int currEvent = xpp.getEventType();
	String sEvent = xpp.getName();
	while (currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("item"))
	{
		if (currEvent == XmlPullParser.START_TAG)
		{
			sEvent = xpp.getName();
		}
		 
		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("DN"))
		{
			// nextText moves the parser to the field's end tag, so the following next() continues
			// with the next sibling.
			cnt.FullName = xpp.nextText();
		}
		
		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("FN"))
		{
			cnt.FirstName = xpp.nextText();
		}
		
		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("LN"))
		{
			cnt.LastName = xpp.nextText();
		}
		
		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("TL"))
		{
			cnt.Title = xpp.nextText();
		}
		
		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("PH"))
		{
			cnt.WPhone = xpp.nextText();
		}
		
		if (currEvent == XmlPullParser.START_TAG && sEvent.equals("EM"))
		{
			cnt.Email1 = Addressee.getEmailFromX400(xpp.nextText());
		}
		
		currEvent = xpp.next();
	}
	cnts.add(cnt);
}
	
	@Override
	public boolean searchesFields()
	{
		return true;
	}
	
	//Create an event on the server
	@Override
	public boolean CreateEvent(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt,StringBuilder sbError)
	{
		// Creates the event in the Calendar folder at a URL built from the current milliseconds.
		// It fails with false when no submission URL can be obtained, when the write fails or when
		// an exception is thrown.
		try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Getting submission URL...");
			if (!GetSubmissionURL(sbError))
				return false;
			
			UIHelpers.UpdateUI(uiUpdater, null, "Adding event...");
	    	
			String UniqueKey = "" + Calendar.getInstance().getTimeInMillis();
			String apptURL = mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getCalendarName() + "/"+ UniqueKey + ".eml";
			CreateEventRequest smr = new CreateEventRequest(evt);
			smr.URLOverride = apptURL;
			
			boolean bdone = mWDav.simpleSendOperation(smr, sbError);
			if (!bdone)
			{
				CallLogger.Log("Add Event failed:" + sbError.toString());
				return false;
			}
			
			return true;
		}
		catch (Exception r)
		{
			return false;
			
		}
	}
	
	
	//edit/update an event on the server
	@Override
	public boolean UpdateEvent(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt,StringBuilder sbError)
	{
		// Sends the same request type as CreateEvent. It targets the event's OriginalEventID when
		// present; otherwise a new URL is used, so an event without a server ID is created.
		try
		{
			UIHelpers.UpdateUI(uiUpdater,null,"Getting submission URL...");
			if (!GetSubmissionURL(sbError))
				return false;
			
			UIHelpers.UpdateUI(uiUpdater, null, "Adding event...");
	    	
			String UniqueKey = "" + Calendar.getInstance().getTimeInMillis();
			String apptURL = mAccountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getCalendarName() + "/"+ UniqueKey + ".eml";
			if (evt.OriginalEventID != null)
				apptURL = evt.OriginalEventID;
			
			CreateEventRequest smr = new CreateEventRequest(evt);
			smr.URLOverride = apptURL;
			
			boolean bdone = mWDav.simpleSendOperation(smr, sbError);
			if (!bdone)
			{
				CallLogger.Log("Add Event failed:" + sbError.toString());
				return false;
			}
			return true;
			
		}
		catch (Exception r)
		{
			return false;
			
		}
	}
	
	//download all emails of the enabled folders received within the last nDays days
	@Override
	public boolean getEmailHistory(StatusBarUpdater uiUpdater,int nDays,StringBuilder sbError)
	{
		// For each enabled folder, lists mails received within the last nDays days, then fetches
		// and saves each one. Existing local mail after the cutoff is deleted just before the
		// first successful fetch. A null fetch response stops the loop but still returns true, as
		// do per-item exceptions.
		UIHelpers.UpdateUI(uiUpdater,"Fetching Emails","Initializing...");
		CallLogger.Log("Starting email fetch");
		if (!initializeForCall(sbError))
			return false;
		
		SQLiteDatabase db = this.getDatabase(mContext,true,true);
		mAccountParams.reload(db);
		ArrayList<Folder> enabledFolders=null;
		
		try
		{
			enabledFolders = Folder.getEnabledFolders(db);
			CallLogger.Log("Got enabled folders, there are :" + enabledFolders.size());
		}
		catch (Exception r)
		{
		}
		
		Hashtable<String,String> FolderPathMap = new Hashtable<String,String>();
		ArrayList<String> AddedChangedMailIDs = new ArrayList<String>();
		ArrayList<String> tOverSizedItems = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		// The cutoff is the current time minus nDays days, used both in the query and for the
		// local delete.
		cal.add(Calendar.DATE, -nDays);
		
	    try
    	{
	    	int i=0;
	    	
			for (i=0;i<enabledFolders.size();i++)
			{
				Folder fld = enabledFolders.get(i);
				
				CallLogger.Log("updating folder :" + fld.Name);
								
		    	ArrayList<String> fieldNames = new ArrayList<String>();
		    	fieldNames.add("DAV:contentclass");
		    	fieldNames.add("http://schemas.microsoft.com/repl/repl-uid");
		    	fieldNames.add("DAV:parentname");
				fieldNames.add("DAV:href");
				fieldNames.add("DAV:getcontentlength");
				
		    	ArrayList<String> fldrList = new ArrayList<String>();
		    	fldrList.add(enabledFolders.get(i).Path);
		    	
				// Filters by received date and a fixed set of message content classes. No change
				// key is sent, so the full matching list is returned rather than only changes.
				String where = "\"urn:schemas:httpmail:datereceived\" &gt;= CAST(\"" + ExchangeDateFormats.convertToExchangeDate(cal.getTime()) + "\" AS 'dateTime.tz') AND " +
						"( \"DAV:contentclass\" = 'urn:content-classes:calendarmessage' OR \"DAV:contentclass\" = 'urn:content-classes:message' OR \"DAV:contentclass\" = 'urn:content-classes:voice' OR \"DAV:contentclass\" = 'urn:content-classes:mdn' OR \"DAV:contentclass\" = \'urn:content-classes:recallreport\'" +
						")" ;
				
				SearchRequest sreq = new SearchRequest(fldrList,fieldNames,where,false,null,mAccountParams.UserID );
				sreq.Depth = "0";
				CallLogger.Log("sending request");
		    	WebDavResponse sresp = mWDav.sendDAVRequest(sreq,sbError);
		    	CallLogger.Log("response received");
				if (sresp == null || sresp.mBody == null || sresp.mBody.length() == 0 )
				{
					CallLogger.Log("response was invlid, exiting..");
					return false;
				}				
				CallLogger.Log("response is valid");

				if (sresp.IsNonXMLPage())
				{
					sbError.append(sresp.GetHTMLError());
					CallLogger.Log("Response is non xml page.. exiting with :" + sbError.toString());
					return false;
				}
				
				ReplicationSearchResponse rsr = new ReplicationSearchResponse();
				ArrayList<String> tAddedChangedMailIDs = new ArrayList<String>();
				ArrayList<String> tAddedChangedContactIDs = new ArrayList<String>();
				ArrayList<String> tAddedChangedCalendarIDs = new ArrayList<String>();
				ArrayList<String> tAddedChangedTaskIDs = new ArrayList<String>();
				ArrayList<String> tAddedChangedNoteIDs = new ArrayList<String>();
				ArrayList<String> tDeletedMailIDs= new ArrayList<String>();
				
				CallLogger.Log("parsing replication response ");
				// The final true differs from synchronizeAll's false; FolderChangeKey values are
				// neither read nor saved in this method.
				boolean bret = rsr.parseReplicationResponse(sresp.mBody,
						tOverSizedItems,
						tAddedChangedMailIDs,
						tAddedChangedTaskIDs,
						tAddedChangedNoteIDs,
						tAddedChangedContactIDs,
						tAddedChangedCalendarIDs, 
						tDeletedMailIDs,
						mAccountParams,
						enabledFolders.get(i),
						true);
				
				if (bret)
				{
					CallLogger.Log("Success parsing replication response,wont save folder till items are saved..");
					//for enumeration
					if (tAddedChangedMailIDs.size() > 0)
					{
						for (int f=0;f<tAddedChangedMailIDs.size();f++)
							FolderPathMap.put(tAddedChangedMailIDs.get(f),fld.FolderID);
					}
					
					AddedChangedMailIDs.addAll(tAddedChangedMailIDs);
					
				}
				else
				{
					UIHelpers.UpdateUI(uiUpdater,"Warning",String.format("%s Failed",enabledFolders.get(i).Name));
					
					CallLogger.Log("Failed parsing replication response.");
				}					
			}
    	}
    	catch (Exception r)
    	{
    		sbError.append("Fetch:" + r.toString());
    		CallLogger.Log(sbError.toString(),r);
    		return false;
    	}
    	
    	IntWrapper nNewMails = new IntWrapper(0);
		// The delete is deferred until a fetch has returned a response, so local mail is not
		// cleared when the server cannot be reached.
		boolean bNeedsDelete = true;
    	if (AddedChangedMailIDs.size() > 0)
    	{
    		try
    		{
    			CallLogger.Log("Saving the new/changed mails.");
    			
    			int i=0;
    			int nItems = AddedChangedMailIDs.size();
    			for (i=0;i<nItems;i++)
    			{
    				UIHelpers.UpdateUI(uiUpdater,"Fetching Emails",String.format("Email update %d of %d",i +1 ,nItems));
    				CallLogger.Log("Getting mail :" + AddedChangedMailIDs.get(i));
    				try
    				{
    	    			GetMailItem gmi = new GetMailItem(mAccountParams.UserID,mAccountParams.isHTMLEmailEnabled(),tOverSizedItems.contains(AddedChangedMailIDs.get(i)));
    	    			gmi.URLOverride = AddedChangedMailIDs.get(i);
    	    			WebDavResponse sresp = mWDav.sendDAVRequest(gmi,sbError);
    	    			if (sresp == null)
    	    				break;
    	    			
    	    			GetMailResponse gmr = new GetMailResponse();
    	    			if (bNeedsDelete)
    	    			{
    	    				deleteEmailsAfter(cal.getTimeInMillis());
    	    				if (uiUpdater != null)
    	    					uiUpdater.onRefresh();
    	    				bNeedsDelete = false;
    	    			}
    	    			gmr.saveMailItems(sresp.mBody, nNewMails, this, FolderPathMap,tOverSizedItems.contains(AddedChangedMailIDs.get(i)));
    				}
    				catch (Exception ex)
    				{
    					CallLogger.Log("Getting email",ex);
    				}
    			}
    			
    			CallLogger.Log("Done saving new/changed mails.");
    		}
    		catch (Exception r)
    		{
    			sbError.append("Mails:" + r.toString());
    			CallLogger.Log(sbError.toString(),r);
    			return false;
    		}
    	}
		return true;
	}
	
	//no license required
	@Override
	public boolean requiresLicense()
	{
		return false;
	}

	//calendar needs to be refreshed
	@Override
	public boolean requiresCalendarRefresh()
	{
		return true;
	}

	
	
	
	//check if the protocol is usable
	@Override
	public boolean checkProtocol(AccountParameters newParams,SecurityConfig newsc,boolean CockpitEnabled, StringBuilder sb)
	{
		//initialize ourselves on this object
		mAccountParams = newParams;
		// Fills the account's server class, type and polling settings, then connects. Returns
		// false when the connection fails or when a server preferences file disables the protocol;
		// otherwise success requires finding a submission URL.
		mAccountParams.SMTPAddress = newParams.EmailAddress;
		mAccountParams.ServerClass = "com.fennolix.exchange.e2003.Exchange2003ServiceProvider";
		mAccountParams.ServerType = "Exchange 2003/2007";
		mAccountParams.PollInterval = 15;
		mAccountParams.IsPollingEnabled = true;
		
		if (initializeConnection(newParams))
		{
			//save the smtp alias
			if (mWDav.mSMTPAlias != null)
			{
				// The alias reported by the connection replaces the SMTP address set from the
				// email address above.
				mAccountParams.SMTPAddress = mWDav.mSMTPAlias;		
			}
			
			
			
			//save the account parameters
			SQLiteDatabase db = getDatabase();

			try
			{
				String error = "";
				// The parameters are saved before the preferences check, so they are stored even
				// when the protocol is then refused.
				mAccountParams.save(db,error);
			}
			catch (Throwable e)
			{
			}
		
			//a preferences file on the server disables this protocol
			if (PreferenceChecker.getAndLoadPreferences(newParams,CockpitEnabled))
			{
				sb.append("Server doesnt allow Exchange 2003 protocol. Check with administrator for activesync settings");
				CallLogger.Log("Found TDPreferences.xml file, cannot enable Exchange 2003 protocol");
				return false;
				
			}
			return (GetSubmissionURL(sb));
		}
		
		return false;
	}
	
	//initialize account and configuration items for the protocol when it has been successfully enabled
	@Override
	public boolean initForProtocol(AccountParameters newParams,SecurityConfig newsc,StringBuilder sb)
	{
		// Loads the folder tree and always reports success.
		this.refreshInboxFolders();
		return true;
	}
	
	//we dont support photos
	@Override
	public boolean supportsContactPhotos()
	{
		return false;
	}

	//we support server side tasks
	@Override
	public boolean supportsTasks()
	{
		return true;
	}
	
	
	//we dont support categories
	@Override
	public boolean supportsCategories()
	{
		return false;
	}
	
	@Override
	public boolean CreateUpdateTask(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters accountParams, Task tsk,StringBuilder sbError)
	{
		// A task without OriginalTaskID is created in the Tasks folder as TaskID plus ".eml";
		// otherwise it is written back to its existing server URL.
		try
			{
				UIHelpers.UpdateUI(uiUpdater,null,"Updating task...");
				
				SaveTaskRequest scr = new SaveTaskRequest(tsk,accountParams.UserID);
				if (tsk.OriginalTaskID == null)
				{
					//create new one
					scr.URLOverride = accountParams.getURIWebDAVUser() + "/" + LanguageHelpers.getTasksName() +"/" + tsk.TaskID + ".eml";
				}
				else
				{
					//edit
					scr.URLOverride = tsk.OriginalTaskID;
				}

				boolean bdone = mWDav.simpleSendOperation(scr, sbError);
				if (!bdone)
				{
					return false;
				}
				
				return true;
			}
			catch (Exception r)
			{
				Log.e("WND-DBG","Exception sending message:" + r.getMessage());
				return false;
			}
		
	}

	@Override
	public boolean activeSyncMIME()
	{
		return false;
	}
	
	@Override
	public boolean supportsSearch()
	{
		return false;
	}
	
	@Override
	public ArrayList<FreeBusyData> getFreeBusyInfoImpl(ArrayList<String> emailID, Date startDate, int nDays, int blocksSizeMins)
	{
		// Builds a free/busy query on the public WebDAV root with start, end, interval and one
		// u=SMTP: parameter per address, then parses the XML into blocks of blocksSizeMins
		// minutes. Returns null when initialization fails.
		StringBuilder sbError = new StringBuilder();
		if (!initializeForCall(sbError))
			return null;
		
		String FBUrl = mAccountParams.getURIWebDAVPublic();
		// 86400000 ms is one day, so nDays 2 puts endDate 172800000 ms after startDate; the long
		// literal keeps the product from overflowing int.
		Date endDate = new Date(startDate.getTime() + nDays * 86400000L);
		FBUrl += "/?Cmd=freebusy&start=" + StoopidHelpers.getISO8601Time(startDate) + "&end=" + StoopidHelpers.getISO8601Time(endDate) + "&interval=" + blocksSizeMins;
		for (int i=0;i<emailID.size();i++)
		{
			FBUrl += "&u=SMTP:" + emailID.get(i);
		}
		
		HttpGet get = new HttpGet(FBUrl);
		get.setHeader("Content-Type","text/xml");
		get.setHeader("Translate","t");
		get.setHeader("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
		get.setHeader("MobileClient","TouchDown");
		String res = mWDav.getAsString(get,sbError);
		CallLogger.Log("FreeBusy Response:");
		CallLogger.Log(res);
		return FreeBusyData.parseXMLFB(res, startDate, endDate, blocksSizeMins);
	}
	
	@Override
	public boolean supportsRecurrence()
	{
		return false;
	}
	
}
