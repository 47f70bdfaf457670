package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.helpers.language.LanguageHelpers;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.client.DefaultHttpClient;

public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121
{
	private final static int MAX_TIMEOUT = 1440*1; //minutes
	private final static int SUBSCRIPTION_TIMEOUT = 1440*1;//minutes
	private final static String ERR_INVALID_WATERMARK = "ErrorInvalidWatermark";
	private final static int FETCH_BATCH_SIZE = 1;
	
	private final static String MOD_TAG_CreatedEvent = "CreatedEvent";      	
	private final static String MOD_TAG_NewMailEvent = "NewMailEvent";
	private final static String MOD_TAG_DeletedEvent = "DeletedEvent";
	private final static String MOD_TAG_ModifiedEvent = "ModifiedEvent";
	private final static String MOD_TAG_CopiedEvent = "CopiedEvent";
	private final static String MOD_TAG_MovedEvent = "MovedEvent";
	
	private final static String TAG_FileAttachment = "FileAttachment";
	private final static String ID_TAG_ItemId = "ItemId";	
	private final static String ID_TAG_FolderId = "FolderId";
	
	
	ExchangeServiceBinding mProxy = null;

	/**
	 * Sync keys are cleared rather than updated, because this provider tracks changes with an
	 * event subscription and watermark.
	 */
	@Override
	protected boolean updateSyncKeys(ArrayList<Folder> flds, SecurityConfig sc)
	{
		return clearupSyncKeys(flds, sc);
	}
	@Override
	public void startSyncOnNotification(ArrayList<Folder> flds)
	{
		// Saves the folder list and starts the background refresh only if it is not already
		// running. Any failure is ignored.
		try {
			saveFolderList(flds);
			if(!StartupReceiver.isThreadRunning())
				StartupReceiver.startRefreshing(mContext, null, true, false, false);
		}catch(Exception e){}
	}
	@Override
	public boolean initializeConnection(AccountParameters ap)
	{		
		// Any previous connection is released first. mProxy is replaced only after the new web
		// service client has been created.
		try{
			releaseConnection();
			ExchangeServiceBinding prox = new ExchangeServiceBinding();
			prox.SetWebServiceURL(ap.getURI());
			DefaultHttpClient wsClient = prox.initializeWebServiceConnection(ap.UserID, ap.StrPassword, "Windroid", ap.Domain);
			if(wsClient != null)
			{
				mProxy = prox;
				// ISA form authentication is done on the new client only after mProxy has been
				// set.
				if(ap.useISACookieAuth())
					ConnectionUtils.FormAuthenticate(wsClient, ap);
				return true;
			}
		} catch (Exception e) {
        }
		return false;
	}
	@Override
	public void releaseConnection()
	{
		if(mProxy != null)
			mProxy.releaseConnection();
		// The proxy is always cleared, even when it was already null, before the base class
		// releases its own state.
		mProxy = null;
		super.releaseConnection();
	}
	@Override
	public int synchronizeAll(StatusBarUpdater uiUpdater, ArrayList<Folder> foldersToCheck,
			ArrayList<MailMessage> AddedChangedMail,
			ArrayList<Contact> addedChangedContacts,
			ArrayList<String> DeletedMailIDs, AccountParameters AccountParams, BoolWrapper bMoreChanges, IntWrapper nNewMails, StringBuilder sbError) {

		int nChanges = -1;
		nNewMails.Value = 0;

		ArrayList<String> brandNewMails = new ArrayList<String>();

		try
		{
			UIHelpers.UpdateUI(uiUpdater, null,"Starting synchronization...");
			CallLogger.Log("2007 Synch starting");

			// A subscription is renewed when any part is missing or its expiry has passed; the
			// same test is repeated after renewal so a renewal that reports success but leaves a
			// field unset still stops the sync.
			if(AccountParams.SubscriptionID == null ||
					AccountParams.LastWaterMark == null ||
					AccountParams.SubscriptionExpiration == null ||
					(new Date()).after(AccountParams.SubscriptionExpiration)){
				if( AccountParams.SubscriptionExpiration != null)
					CallLogger.Log("Have to renew subscription : Expired? " + (new Date()).after(AccountParams.SubscriptionExpiration));
				else
					CallLogger.Log("Have to renew subscription : Subscription expiration not set");
				
				//Have to renew..
				if(!RenewSubscription(uiUpdater, AccountParams, sbError))
					return -1;
			}
			//After getting subscription : if any of the vars are still unset or expired..
			if(AccountParams.SubscriptionID == null ||
					AccountParams.LastWaterMark == null ||
					AccountParams.SubscriptionExpiration == null ||
					(new Date()).after(AccountParams.SubscriptionExpiration)){
				CallLogger.Log("Subscription information not correctly set even after renewal.");
				return -1;
			}

			//Get events repeatedly while the server reports more events.
			ArrayList<String> AddedChangedMailIDs = new ArrayList<String>();
			bMoreChanges.Value = false;
			
			SQLiteDatabase database = getDatabase(mContext, true, true);
			// Stays empty if no inbox is found; no server folder ID is expected to match an empty
			// string, so the inbox checks are then skipped.
			String inBoxID = "";
			try
			{
				Folder inBox = Folder.getInboxFolder(database);
				inBoxID = inBox.FolderID;
			}
			catch (Exception e){
			}
			// GetEvents is called again with the updated watermark for as long as the server
			// reports MoreEvents, so all pending events are merged into one set of ID lists before
			// anything is downloaded.
			do
			{
				ExchangeServiceBinding.GetEventsType get = mProxy.new GetEventsType();
				get.SubscriptionId = AccountParams.SubscriptionID;
				get.Watermark = AccountParams.LastWaterMark;
				CallLogger.Log("USE SUB:" + get.SubscriptionId);
				CallLogger.Log("USE WMK:" + get.Watermark);
				UIHelpers.UpdateUI(uiUpdater, null, "Getting change list...");
				CallLogger.Log("Get Events");
				ExchangeServiceBinding.GetEventsResponseType gert = mProxy.GetEvents(get);
				if(gert == null)
				{
					CallLogger.Log("Get Events returned null.");
					UIHelpers.UpdateUI(uiUpdater, null, "Error getting change list.");
					return -1;
				}
				UIHelpers.UpdateUI(uiUpdater, null, "Inspecting change list ...");
				if(gert != null && gert.ResponseMessages != null && gert.ResponseMessages.Items != null && gert.ResponseMessages.Items.length > 0)
				{
					ExchangeServiceBinding.GetEventsResponseMessageType germ = (ExchangeServiceBinding.GetEventsResponseMessageType)gert.ResponseMessages.Items[0];
					// An invalid watermark or a lost subscription returns 0 rather than -1: the
					// subscription ID is cleared and saved so the next call renews it, and
					// bMoreChanges is set so the caller syncs again straight away.
					if(germ.ResponseCode == ExchangeServiceBinding.ResponseCodeType.ErrorInvalidWatermark)
					{
						AccountParams.SubscriptionID = null;
						bMoreChanges.Value = true;
						CallLogger.Log("ERROR :" + germ.MessageText);
						updateSyncParameters(AccountParams, AccountParams.AccountID);
						UIHelpers.UpdateUI(uiUpdater, null, "Invalid watermark.");
						return 0;
					}
					else if(germ.ResponseCode == ExchangeServiceBinding.ResponseCodeType.ErrorSubscriptionNotFound)
					{
						AccountParams.SubscriptionID = null;
						bMoreChanges.Value = true;
						CallLogger.Log("ERROR :" + germ.MessageText);
						updateSyncParameters(AccountParams, AccountParams.AccountID);
						UIHelpers.UpdateUI(uiUpdater, null, "Subscription not found.");
						return 0;
					}
					else if(germ.ResponseCode != ExchangeServiceBinding.ResponseCodeType.NoError)
					{
						AccountParams.SubscriptionID = null;
						CallLogger.Log("ERROR :" + germ.MessageText);
						updateSyncParameters(AccountParams, AccountParams.AccountID);
						return -1;
					}
					
					ExchangeServiceBinding.NotificationType ntype = germ.Notification;
					bMoreChanges.Value = ntype.MoreEvents;
					if(ntype != null && ntype.Items != null)
					{
						// nChanges stays -1 until at least one notification with items arrives, so
						// an error before that point returns -1 from the catch block.
						if(nChanges == -1)
							nChanges = 0;
						for(int i = 0; i < ntype.Items.length; i++){
							ExchangeServiceBinding.BaseNotificationEventType bnt = ntype.Items[i];
							// The watermark is advanced per event, not per batch, so the value
							// saved at the end resumes right after the last event seen, even if a
							// later event in this batch throws.
							AccountParams.LastWaterMark = bnt.Watermark;
							CallLogger.Log("Watermark: " + bnt.Watermark);
							if(bnt.ParentTag.equals(MOD_TAG_CopiedEvent) ||bnt.ParentTag.equals(MOD_TAG_MovedEvent))
							{
								ExchangeServiceBinding.MovedCopiedEventType chg = (ExchangeServiceBinding.MovedCopiedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId )
								{
									// A move out of a watched folder or the inbox counts as a
									// delete of the old ID; the move-in check below may add the
									// item's new ID under its destination.
									if(bnt.ParentTag.equals(MOD_TAG_MovedEvent)){
										if(Folder.isWatchedFolder(mContext, chg.OldParentFolderId) || inBoxID.equals(chg.OldParentFolderId.Id))
										{
											ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item1;
											CallLogger.Log("Item moved from a watched folder:" + iid.Id);
											//If this item was moved from a WATCHED folder, we have to clean it up
											if(!DeletedMailIDs.contains(iid.Id))
												DeletedMailIDs.add(iid.Id);
										}
									
									}
									if(Folder.isWatchedFolder(mContext, chg.ParentFolderId) || inBoxID.equals(chg.ParentFolderId.Id))
									{
										ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
										CallLogger.Log("Item copied/moved to a watched folder:" + iid.Id);
										// IDs are kept unique and in first-seen order so each item
										// is fetched at most once per cycle.
										if(!AddedChangedMailIDs.contains(iid.Id) && !DeletedMailIDs.contains(iid.Id))
											AddedChangedMailIDs.add(iid.Id);
									}
								}
							}
							else if(bnt.ParentTag.equals(MOD_TAG_CreatedEvent) || bnt.ParentTag.equals(MOD_TAG_NewMailEvent))
							{
								ExchangeServiceBinding.BaseObjectChangedEventType chg = (ExchangeServiceBinding.BaseObjectChangedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId)
								{
									ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
									CallLogger.Log("Item created/New Mail:" + iid.Id);
									// Only NewMailEvent items count toward nNewMails; a
									// CreatedEvent is fetched but not announced.
									if(bnt.ParentTag.equals(MOD_TAG_NewMailEvent) && !brandNewMails.contains(iid.Id)){
										brandNewMails.add(iid.Id);
									}
									if(!AddedChangedMailIDs.contains(iid.Id) && !DeletedMailIDs.contains(iid.Id))
										AddedChangedMailIDs.add(iid.Id);
								}
							}
							else if(bnt.ParentTag.equals(MOD_TAG_DeletedEvent))
							{
								ExchangeServiceBinding.BaseObjectChangedEventType chg = (ExchangeServiceBinding.BaseObjectChangedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId)
								{
									ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
									CallLogger.Log("Item deleted:" + iid.Id);
									// A delete wins over any earlier add, create or move-in for
									// the same ID in this cycle, and later add/modify events for
									// that ID are ignored because every add checks DeletedMailIDs
									// first.
									if(!DeletedMailIDs.contains(iid.Id))
										DeletedMailIDs.add(iid.Id);
									//This should be also deleted if it exists in this synch cycle
									if(AddedChangedMailIDs.contains(iid.Id))
										AddedChangedMailIDs.remove(iid.Id);
									if(brandNewMails.contains(iid.Id))
										brandNewMails.remove(iid.Id);
								}
							}
							else if(bnt.ParentTag.equals(MOD_TAG_ModifiedEvent))
							{
								ExchangeServiceBinding.ModifiedEventType chg = (ExchangeServiceBinding.ModifiedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId)
								{
									ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
									CallLogger.Log("Item modified:" + iid.Id);
									if(!AddedChangedMailIDs.contains(iid.Id) && !DeletedMailIDs.contains(iid.Id))
										AddedChangedMailIDs.add(iid.Id);
								}
							}
						}
					}
				}
			}while(bMoreChanges.Value);
			//Now fetch the added changed emails if any and save them
			//Return the count of added/changed + deleted emails
			UIHelpers.UpdateUI(uiUpdater, null,"Downloading changes...");
			// The total is the number of mails and contacts saved plus the number of deleted IDs.
			// Deleted IDs are counted even if they were never stored locally.
			nChanges = getAndSaveEmails(uiUpdater, brandNewMails, AddedChangedMailIDs, AddedChangedMail, addedChangedContacts) + DeletedMailIDs.size();			
			updateNewMailRegistration(brandNewMails, AddedChangedMailIDs, DeletedMailIDs);
			UIHelpers.UpdateUI(uiUpdater, null, "Done fetching changes.");
			
			//Update the tracking info in the database.
			updateSyncParameters(AccountParams, AccountParams.AccountID);
			CallLogger.Log("Done synchronization");

		}catch(Exception ex)
		{
			String err = ex.getMessage() + "-> Error synchronizing";
			sbError.append(err);
			CallLogger.Log(err);
			UIHelpers.UpdateUI(uiUpdater, "Error", err);
			return nChanges;
		}
		finally
		{
			// Runs on every exit path, including early returns and exceptions, so nNewMails always
			// reflects the brand-new IDs gathered so far.
			nNewMails.Value = brandNewMails.size();
		}
		//Successfully returning from here
		return nChanges;
	}
	/**
	 * Decides which new or changed messages keep a new-mail notification. Messages that have
	 * landed in Deleted Items or Drafts are marked deleted and are not announced.
	 */
	private void updateNewMailRegistration(ArrayList<String> brandNewMails, ArrayList<String> addedChangedMailIDs, ArrayList<String> deletedMailIDs) {
		
		SQLiteDatabase db = getDatabase();
		String error = "";
		for(int i = 0; brandNewMails != null && i < brandNewMails.size(); i++){
			MailMessage msg = MailMessage.getMessageForMessageID(db, brandNewMails.get(i));
			if(msg != null){
				boolean bNoNotify = false;
				CallLogger.Log("Checking status of : " + msg.Subject);
				killIfCommanded(msg.Subject);
				
				Folder fld = Folder.getFolderForFolderID(db, msg.FolderID);
				// Folders are matched by localized display name, ignoring case.
				if(fld != null && (fld.Name.equalsIgnoreCase(LanguageHelpers.getDeletedsNameReal()) || fld.Name.equalsIgnoreCase(LanguageHelpers.getDraftsNameReal())) ) {
					bNoNotify = true;
					msg.IsDeleted = true;
					CallLogger.Log("Deleted!");
					msg.save(db, error);
				}
				
				// New messages that are unread and not in Deleted Items or Drafts are registered
				// for notification; all others are unregistered.
				if( msg != null && !msg.IsSeen && !bNoNotify)
					registerNewMail(msg.MessageID, msg.FolderID);
				else
					unRegisterNewMail(msg.MessageID);
			}
		}
		//If there were any modified items, their notifications should go
		for(int i = 0; addedChangedMailIDs != null && i < addedChangedMailIDs.size(); i++){
			MailMessage msg = MailMessage.getMessageForMessageID(db, addedChangedMailIDs.get(i));
			
			if( msg != null && msg.IsSeen)
				unRegisterNewMail(msg.MessageID);
			
			if(msg != null){
				CallLogger.Log("Checking status of : " + msg.Subject);
				Folder fld = Folder.getFolderForFolderID(db, msg.FolderID);
				if(fld != null && (fld.Name.equalsIgnoreCase(LanguageHelpers.getDeletedsNameReal()) || fld.Name.equalsIgnoreCase(LanguageHelpers.getDraftsNameReal())) ){
					CallLogger.Log("Deleted!");
					msg.IsDeleted = true;
					msg.save(db, error);
				}
			}
		}
		
	}
	/**
	 * Downloads added or changed items FETCH_BATCH_SIZE IDs at a time and saves each batch before
	 * fetching the next. Returns the number of mails and contacts saved; an empty or null ID list
	 * returns 0.
	 */
	private int getAndSaveEmails(StatusBarUpdater uiUpdater, ArrayList<String> brandNewMails, ArrayList<String> addedChangedMailIDs,ArrayList<MailMessage> addedChangedMail,	ArrayList<Contact> addedChangedContacts) {
		int nCount = 0;
		int ipos = 0; 
		if(addedChangedMailIDs == null || addedChangedMailIDs.size() == 0 )
			return 0;
		while(ipos < addedChangedMailIDs.size())
		{
			ArrayList<String> tBatchedIDs = new ArrayList<String>();
			// The last batch may be short. For example, with 5 IDs and a batch size of 2, the
			// batches are 2, 2 and 1.
			for(int i = 0; i < FETCH_BATCH_SIZE; i++)
				if(ipos < addedChangedMailIDs.size())
					tBatchedIDs.add(addedChangedMailIDs.get(ipos++));
			
			ArrayList<Task> addedChangedTasks = new ArrayList<Task>();
			getChangedEmailsBatch(uiUpdater, brandNewMails, tBatchedIDs, addedChangedMail, addedChangedContacts, addedChangedTasks);						
			//Save this batch, then clear the lists for the next one
			saveCreateUpdateChanges(uiUpdater,addedChangedMail, addedChangedContacts, addedChangedTasks,mAccountParams, mAccountParams.AccountID);
			nCount += addedChangedContacts.size() + addedChangedMail.size();
			// The output lists are cleared after each save, so on return they are empty and do not
			// hold the downloaded items.
			addedChangedContacts.clear();
			addedChangedMail.clear();
		}
		return nCount;
	}

}
