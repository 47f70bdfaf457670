/*
 * Synchronizes an account with an Exchange 2007 SP1 server through its SOAP web service proxy, and
 * carries out the account's outgoing changes there. Incoming sync uses a pull subscription:
 * repeated GetEvents calls collect changed and deleted item IDs, then GetItem fetches the changed
 * items in batches, and the extracted mail, contacts, tasks and events are saved locally. Outgoing
 * operations (send, move, delete, meeting responses, out-of-office settings, creating and updating
 * contacts, tasks and events) each build a request from inner classes of the shared mProxy, send
 * it, and mostly judge the result by the first response message. Contact and task updates are sent
 * as lists of set and delete field changes, built by comparing the local record with the stored
 * original. The subscription ID, last watermark and expiry travel in AccountParameters and are
 * persisted after each sync, so the next sync resumes from the last watermark.
 */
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
import android.util.Log;
import com.fennolix.data.appobjects.Event;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import java.util.Calendar;
import com.fennolix.exchange.ExchangeServiceBinding.AttachmentType;
import com.fennolix.exchange.ExchangeServiceBinding.BaseFolderIdType;
import com.fennolix.exchange.ExchangeServiceBinding.BodyTypeType;
import com.fennolix.exchange.ExchangeServiceBinding.ContactItemType;
import com.fennolix.exchange.ExchangeServiceBinding.DistinguishedFolderIdNameType;
import com.fennolix.exchange.ExchangeServiceBinding.DistinguishedFolderIdType;
import com.fennolix.exchange.ExchangeServiceBinding.EmailAddressDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.EmailAddressKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.EmailAddressType;
import com.fennolix.exchange.ExchangeServiceBinding.FolderIdType;
import com.fennolix.exchange.ExchangeServiceBinding.ImAddressDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.ImAddressKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.ImportanceChoicesType;
import com.fennolix.exchange.ExchangeServiceBinding.MessageType;
import com.fennolix.exchange.ExchangeServiceBinding.NotificationEventTypeType;
import com.fennolix.exchange.ExchangeServiceBinding.PhoneNumberDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.PhoneNumberKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.PhysicalAddressDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.PhysicalAddressKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.PullSubscriptionRequestType;
import com.fennolix.exchange.ExchangeServiceBinding.SubscribeResponseMessageType;
import com.fennolix.exchange.ExchangeServiceBinding.SubscribeResponseType;
import com.fennolix.exchange.ExchangeServiceBinding.SubscribeType;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;
import com.fennolix.libraries.data.DBBase;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsEmailAddress;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhoneNumber;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressCity;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressCountryOrRegion;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressPostalCode;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressState;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressStreet;
import com.fennolix.exchange.ExchangeServiceBinding.CalendarItemType;
import com.fennolix.exchange.ExchangeServiceBinding.CreateItemResponseType;
import com.fennolix.exchange.ExchangeServiceBinding.CreateItemType;
import com.fennolix.exchange.ExchangeServiceBinding.DeleteItemFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType;
import com.fennolix.exchange.ExchangeServiceBinding.ItemChangeDescriptionType;
import com.fennolix.exchange.ExchangeServiceBinding.ItemInfoResponseMessageType;
import com.fennolix.exchange.ExchangeServiceBinding.ItemType;
import com.fennolix.exchange.ExchangeServiceBinding.PathToIndexedFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.PathToUnindexedFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.ResponseCodeType;
import com.fennolix.exchange.ExchangeServiceBinding.SetItemFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.TaskType;
import com.fennolix.exchange.ExchangeServiceBinding.UnindexedFieldURIType;
import java.util.TimeZone;
import com.fennolix.attachments.AttachmentManager;
import java.io.FileOutputStream;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.servicemanager.PreferenceChecker;
import com.fennolix.exchange.ExchangeServiceBinding.*;

/**
 * Service provider that talks to an Exchange 2007 SP1 server through the Exchange web service proxy.
 */
public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121
{
	/**
	 * 1440 minutes is one day.
	 */
	private final static int MAX_TIMEOUT = 1440*1; //minutes
	/**
	 * One day in minutes, the same value RenewSubscription writes as 24 * 60 for the subscription
	 * timeout and for the stored expiry.
	 */
	private final static int SUBSCRIPTION_TIMEOUT = 1440*1;//minutes
	private final static String ERR_INVALID_WATERMARK = "ErrorInvalidWatermark";
	/**
	 * Number of item IDs getAndSaveEmails puts into each GetItem request. With 1, every changed
	 * item gets its own fetch and save round, so 5 changed IDs mean 5 GetItem calls.
	 */
	private final static int FETCH_BATCH_SIZE = 1;
	
	/**
	 * synchronizeAll compares these with the ParentTag of each notification event to choose how
	 * the event's item ID is recorded: added, deleted, or both, in the case of a move.
	 */
	private final static String MOD_TAG_CreatedEvent = "CreatedEvent";      	
	private final static String MOD_TAG_NewMailEvent = "NewMailEvent";
	private final static String MOD_TAG_DeletedEvent = "DeletedEvent";
	private final static String MOD_TAG_ModifiedEvent = "ModifiedEvent";
	private final static String MOD_TAG_CopiedEvent = "CopiedEvent";
	private final static String MOD_TAG_MovedEvent = "MovedEvent";
	
	private final static String TAG_FileAttachment = "FileAttachment";
	/**
	 * synchronizeAll compares a changed object's ParentTag with this value, so it acts only on
	 * events about items and skips events about folders.
	 */
	private final static String ID_TAG_ItemId = "ItemId";	
	private final static String ID_TAG_FolderId = "FolderId";
	
	
	//--- the Exchange Web Services service proxy
	ExchangeServiceBinding mProxy = null;

	/**
	 * Sync keys for the given folders are handled by the inherited clearupSyncKeys, and its result
	 * is returned unchanged.
	 */
	@Override
	protected boolean updateSyncKeys(ArrayList<Folder> flds, SecurityConfig sc)
	{
		return clearupSyncKeys(flds, sc);
	}
	/**
	 * Runs when the server reports changes. The folder list is saved first, and a background
	 * refresh starts only when no refresh thread is already running, so repeated notifications do
	 * not stack refreshes. Any exception is swallowed, so the caller never sees a failure here.
	 */
	@Override
	public void startSyncOnNotification(ArrayList<Folder> flds)
	{
		try {
			saveFolderList(flds);
			if(!StartupReceiver.isThreadRunning())
				StartupReceiver.startRefreshing(mContext, null, true, false, false);
		}catch(Exception e){}
	}
	/**
	 * Builds a new proxy for the account's URI and credentials. mProxy is replaced only when the
	 * HTTP client could be created. The method returns true in that case and false when the client
	 * is null or setup throws.
	 */
	@Override
	public boolean initializeConnection(AccountParameters ap)
	{		
		try{
			// Releasing first closes any earlier proxy and leaves mProxy null, so a failure below
			// never leaves a stale proxy in place.
			releaseConnection();
			ExchangeServiceBinding prox = new ExchangeServiceBinding();
			prox.SetWebServiceURL(ap.getURI());
			// A null client is the failure signal here. The user ID, password and domain come from
			// the account parameters.
			DefaultHttpClient wsClient = prox.initializeWebServiceConnection(ap.UserID, ap.StrPassword, "Windroid", ap.Domain);
			if(wsClient != null)
			{
				// The proxy is published to the rest of the class only after the client exists, so
				// other methods never see a half-built proxy.
				mProxy = prox;
				// For accounts using ISA cookie authentication, form authentication runs on the
				// new client before success is reported.
				if(ap.useISACookieAuth())
					ConnectionUtils.FormAuthenticate(wsClient, ap);
				return true;
			}
		} catch (Exception e) {
        }
		return false;
	}
	/**
	 * Closes the proxy if one exists, clears the field so later calls must reconnect, and then
	 * lets the superclass release its own resources.
	 */
	@Override
	public void releaseConnection()
	{
		if(mProxy != null)
			mProxy.releaseConnection();
		mProxy = null;
		super.releaseConnection();
	}
	/**
	 * Pull-subscription sync. It makes sure a valid subscription exists, drains GetEvents until
	 * the server reports no more events, fetches and saves the changed items, updates new-mail
	 * notifications and persists the watermark. It returns -1 on subscription or GetEvents
	 * failure, 0 when the subscription had to be dropped, and otherwise the number of saved mail
	 * and contacts plus deleted IDs. nNewMails is set on every exit.
	 */
	@Override
	public int synchronizeAll(StatusBarUpdater uiUpdater, ArrayList<Folder> foldersToCheck,
			ArrayList<MailMessage> AddedChangedMail,
			ArrayList<Contact> addedChangedContacts,
			ArrayList<String> DeletedMailIDs, AccountParameters AccountParams, BoolWrapper bMoreChanges, IntWrapper nNewMails, StringBuilder sbError) {

		// Starts at -1, so an exception before any notification items arrive reports failure. The
		// first notification that carries items turns it into 0.
		int nChanges = -1;
		nNewMails.Value = 0;

		// IDs reported by NewMailEvent. They drive new-mail notification registration, and in the
		// finally block they give the nNewMails count.
		ArrayList<String> brandNewMails = new ArrayList<String>();

		try
		{
			UIHelpers.UpdateUI(uiUpdater, null,"Starting synchronization...");
			CallLogger.Log("2007 Synch starting");

			// The subscription has to be renewed when the ID, the watermark or the expiry is
			// missing, or when the expiry time has passed on the device clock.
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
				// Reached when renewal reported success but left a value null or expired. The sync
				// gives up with -1 without a second attempt.
				CallLogger.Log("Subscription information not correctly set even after renewal.");
				return -1;
			}

			//Get events repeatedly while the server reports more events.
			ArrayList<String> AddedChangedMailIDs = new ArrayList<String>();
			// Cleared before the loop. Inside the loop it takes the server's MoreEvents flag, so
			// the do-while repeats GetEvents until the server says the queue is drained.
			bMoreChanges.Value = false;
			
			// The inbox ID is looked up once, so moved and copied events can be matched against it
			// as well as against the watched folders.
			SQLiteDatabase database = getDatabase(mContext, true, true);
			String inBoxID = "";
			// If the inbox lookup throws, inBoxID stays empty and only the watched-folder test
			// selects move and copy events.
			try
			{
				Folder inBox = Folder.getInboxFolder(database);
				inBoxID = inBox.FolderID;
			}
			catch (Exception e){
			}
			do
			{
				// Each pass sends the subscription ID and the newest watermark, so a later pass
				// asks only for events after the ones already handled.
				ExchangeServiceBinding.GetEventsType get = mProxy.new GetEventsType();
				get.SubscriptionId = AccountParams.SubscriptionID;
				get.Watermark = AccountParams.LastWaterMark;
				CallLogger.Log("USE SUB:" + get.SubscriptionId);
				CallLogger.Log("USE WMK:" + get.Watermark);
				UIHelpers.UpdateUI(uiUpdater, null, "Getting change list...");
				CallLogger.Log("Get Events");
				ExchangeServiceBinding.GetEventsResponseType gert = mProxy.GetEvents(get);
				// A null response ends the sync with -1. The watermark advanced in earlier passes
				// is not persisted on this path.
				if(gert == null)
				{
					CallLogger.Log("Get Events returned null.");
					UIHelpers.UpdateUI(uiUpdater, null, "Error getting change list.");
					return -1;
				}
				UIHelpers.UpdateUI(uiUpdater, null, "Inspecting change list ...");
				if(gert != null && gert.ResponseMessages != null && gert.ResponseMessages.Items != null && gert.ResponseMessages.Items.length > 0)
				{
					// Only the first response message of a GetEvents reply is inspected.
					ExchangeServiceBinding.GetEventsResponseMessageType germ = (ExchangeServiceBinding.GetEventsResponseMessageType)gert.ResponseMessages.Items[0];
					// An invalid watermark makes the subscription unusable. Clearing the ID and
					// persisting it forces a renewal on the next call. bMoreChanges = true tells
					// the caller to call again, and 0 reports that nothing was synced.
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
						// Same recovery as for an invalid watermark: forget the subscription,
						// persist, ask for another sync and return 0.
						AccountParams.SubscriptionID = null;
						bMoreChanges.Value = true;
						CallLogger.Log("ERROR :" + germ.MessageText);
						updateSyncParameters(AccountParams, AccountParams.AccountID);
						UIHelpers.UpdateUI(uiUpdater, null, "Subscription not found.");
						return 0;
					}
					else if(germ.ResponseCode != ExchangeServiceBinding.ResponseCodeType.NoError)
					{
						// Any other error code also forgets the subscription so the next sync
						// renews it. Unlike the two cases above, bMoreChanges is left as it was
						// and -1 is returned.
						AccountParams.SubscriptionID = null;
						CallLogger.Log("ERROR :" + germ.MessageText);
						updateSyncParameters(AccountParams, AccountParams.AccountID);
						return -1;
					}
					
					ExchangeServiceBinding.NotificationType ntype = germ.Notification;
					// MoreEvents controls whether the do-while sends another GetEvents.
					bMoreChanges.Value = ntype.MoreEvents;
					if(ntype != null && ntype.Items != null)
					{
						// The first notification that carries items marks the sync as having
						// processed events, moving the result from -1 to 0.
						if(nChanges == -1)
							nChanges = 0;
						for(int i = 0; i < ntype.Items.length; i++){
							ExchangeServiceBinding.BaseNotificationEventType bnt = ntype.Items[i];
							// The watermark moves with every event, so after the loop it points at
							// the last event handled. It is saved by updateSyncParameters at the
							// end.
							AccountParams.LastWaterMark = bnt.Watermark;
							CallLogger.Log("Watermark: " + bnt.Watermark);
							// Copy and move events carry the new location in Item and
							// ParentFolderId. Move events also carry the old location in Item1 and
							// OldParentFolderId.
							if(bnt.ParentTag.equals(MOD_TAG_CopiedEvent) ||bnt.ParentTag.equals(MOD_TAG_MovedEvent))
							{
								ExchangeServiceBinding.MovedCopiedEventType chg = (ExchangeServiceBinding.MovedCopiedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId )
								{
									// A move out of a watched folder or the inbox queues the old
									// item ID for local deletion, because the local copy under
									// that ID no longer matches a watched location.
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
									// The item at its new location is queued for download only
									// when it lands in a watched folder or the inbox. It is
									// skipped if already queued or already marked deleted in this
									// cycle.
									if(Folder.isWatchedFolder(mContext, chg.ParentFolderId) || inBoxID.equals(chg.ParentFolderId.Id))
									{
										ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
										CallLogger.Log("Item copied/moved to a watched folder:" + iid.Id);
										if(!AddedChangedMailIDs.contains(iid.Id) && !DeletedMailIDs.contains(iid.Id))
											AddedChangedMailIDs.add(iid.Id);
									}
								}
							}
							else if(bnt.ParentTag.equals(MOD_TAG_CreatedEvent) || bnt.ParentTag.equals(MOD_TAG_NewMailEvent))
							{
								// Created and NewMail events queue the item for download. Only
								// NewMail events also add it to brandNewMails, which later decides
								// notification registration.
								ExchangeServiceBinding.BaseObjectChangedEventType chg = (ExchangeServiceBinding.BaseObjectChangedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId)
								{
									ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
									CallLogger.Log("Item created/New Mail:" + iid.Id);
									if(bnt.ParentTag.equals(MOD_TAG_NewMailEvent) && !brandNewMails.contains(iid.Id)){
										brandNewMails.add(iid.Id);
									}
									if(!AddedChangedMailIDs.contains(iid.Id) && !DeletedMailIDs.contains(iid.Id))
										AddedChangedMailIDs.add(iid.Id);
								}
							}
							else if(bnt.ParentTag.equals(MOD_TAG_DeletedEvent))
							{
								// Deletion wins over earlier events in the same cycle. The ID is
								// added to the deletions and removed from both pending lists. For
								// example, Created(A) then Deleted(A) leaves nothing to download
								// and A in DeletedMailIDs.
								ExchangeServiceBinding.BaseObjectChangedEventType chg = (ExchangeServiceBinding.BaseObjectChangedEventType)bnt;
								if(((ExchangeServiceBinding.WSTypeBase)chg.Item).ParentTag == ID_TAG_ItemId)
								{
									ExchangeServiceBinding.ItemIdType iid = (ExchangeServiceBinding.ItemIdType)chg.Item;
									CallLogger.Log("Item deleted:" + iid.Id);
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
								// A modification queues the item for download like a creation,
								// unless it was already deleted in this cycle.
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
			// The result counts saved mail and contacts plus deletions. For example, 3 saved
			// messages and 2 deleted IDs give 5; tasks are saved but not counted. AddedChangedMail
			// and addedChangedContacts come back empty because getAndSaveEmails clears them after
			// each batch.
			nChanges = getAndSaveEmails(uiUpdater, brandNewMails, AddedChangedMailIDs, AddedChangedMail, addedChangedContacts) + DeletedMailIDs.size();			
			// Runs after the save, so the messages it looks up by ID are already in the database.
			updateNewMailRegistration(brandNewMails, AddedChangedMailIDs, DeletedMailIDs);
			UIHelpers.UpdateUI(uiUpdater, null, "Done fetching changes.");
			
			//Update the tracking info in the database.
			updateSyncParameters(AccountParams, AccountParams.AccountID);
			CallLogger.Log("Done synchronization");

		}catch(Exception ex)
		{
			// On an exception, the method returns whatever nChanges held at that moment, and the
			// message goes to sbError, the log and the status bar.
			String err = ex.getMessage() + "-> Error synchronizing";
			sbError.append(err);
			CallLogger.Log(err);
			UIHelpers.UpdateUI(uiUpdater, "Error", err);
			return nChanges;
		}
		finally
		{
			// Runs on every exit, including the early returns, so nNewMails always reflects the
			// brand-new IDs still in the list.
			nNewMails.Value = brandNewMails.size();
		}
		//Successfully returning from here
		return nChanges;
	}
	/**
	 * Adjusts new-mail notifications after a sync. Each brand-new message is registered if it is
	 * unread and not in the Deleted Items or Drafts folder. Otherwise it is unregistered, and
	 * messages in those two folders are also flagged deleted and saved. Changed messages lose
	 * their notification once read, and are likewise flagged deleted when they now sit in one of
	 * those folders.
	 */
	private void updateNewMailRegistration(ArrayList<String> brandNewMails, ArrayList<String> addedChangedMailIDs, ArrayList<String> deletedMailIDs) {
		
		SQLiteDatabase db = getDatabase();
		String error = "";
		for(int i = 0; brandNewMails != null && i < brandNewMails.size(); i++){
			// IDs with no saved message, for example items that were contacts, tasks or events
			// rather than mail, return null and are skipped.
			MailMessage msg = MailMessage.getMessageForMessageID(db, brandNewMails.get(i));
			if(msg != null){
				boolean bNoNotify = false;
				CallLogger.Log("Checking status of : " + msg.Subject);
				// The subject is passed to killIfCommanded before any folder checks.
				killIfCommanded(msg.Subject);
				
				Folder fld = Folder.getFolderForFolderID(db, msg.FolderID);
				// Folders are matched by display name, case-insensitively, against the localized
				// names of the Deleted Items and Drafts folders, not by a folder ID.
				if(fld != null && (fld.Name.equalsIgnoreCase(LanguageHelpers.getDeletedsNameReal()) || fld.Name.equalsIgnoreCase(LanguageHelpers.getDraftsNameReal())) ) {
					bNoNotify = true;
					msg.IsDeleted = true;
					CallLogger.Log("Deleted!");
					msg.save(db, error);
				}
				
				// Only unread messages outside those two folders get a notification. All others
				// are unregistered, so a message read elsewhere before it was fetched does not
				// notify.
				if( msg != null && !msg.IsSeen && !bNoNotify)
					registerNewMail(msg.MessageID, msg.FolderID);
				else
					unRegisterNewMail(msg.MessageID);
			}
		}
		//If there were any modified items, their notifications should go
		for(int i = 0; addedChangedMailIDs != null && i < addedChangedMailIDs.size(); i++){
			// A modified message that is now read loses its notification, for example one opened
			// on another client.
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
	private int getAndSaveEmails(StatusBarUpdater uiUpdater, ArrayList<String> brandNewMails, ArrayList<String> addedChangedMailIDs,ArrayList<MailMessage> addedChangedMail,	ArrayList<Contact> addedChangedContacts) {
		// nCount adds up the mail and contacts saved across all batches. ipos is the next
		// unprocessed index in addedChangedMailIDs.
		int nCount = 0;
		int ipos = 0; 
		// A null or empty list returns 0 without any server call.
		if(addedChangedMailIDs == null || addedChangedMailIDs.size() == 0 )
			return 0;
		while(ipos < addedChangedMailIDs.size())
		{
			// Each batch takes the next FETCH_BATCH_SIZE IDs. The ipos check lets the last batch
			// be shorter.
			ArrayList<String> tBatchedIDs = new ArrayList<String>();
			for(int i = 0; i < FETCH_BATCH_SIZE; i++)
				if(ipos < addedChangedMailIDs.size())
					tBatchedIDs.add(addedChangedMailIDs.get(ipos++));
			
			// Tasks are collected per batch and handed to the save together with mail and
			// contacts. They are not added to nCount.
			ArrayList<Task> addedChangedTasks = new ArrayList<Task>();
			// Adds the batch's items to the caller's mail and contact lists and to the local task
			// list. The save below then writes them for the account in mAccountParams.
			getChangedEmailsBatch(uiUpdater, brandNewMails, tBatchedIDs, addedChangedMail, addedChangedContacts, addedChangedTasks);						
			//Save this batch, then clear the lists for the next one
			saveCreateUpdateChanges(uiUpdater,addedChangedMail, addedChangedContacts, addedChangedTasks,mAccountParams, mAccountParams.AccountID);
			// The count is taken before the lists are cleared, since clearing is what keeps the
			// next batch from saving the same items again.
			nCount += addedChangedContacts.size() + addedChangedMail.size();
			// The caller's lists are emptied after every batch, so they are empty on return
			// however many items were saved.
			addedChangedContacts.clear();
			addedChangedMail.clear();
		}
		return nCount;
	}

	/**
	 * Fetches full properties for a set of item IDs with one GetItem call and sorts the results by
	 * exact class: meeting requests, meeting responses and messages into mail, contacts into
	 * contacts, tasks into tasks. Calendar items are saved directly, or trigger a refresh of
	 * today's calendar. Any Throwable is logged and swallowed, so whatever was added to the lists
	 * before the failure stays there.
	 */
	private void getChangedEmailsBatch(StatusBarUpdater uiUpdater, ArrayList<String> brandNewMails, ArrayList<String> addedChangedMailIDs,
			ArrayList<MailMessage> addedChangedMail, ArrayList<Contact> addedChangedContacts, ArrayList<Task> addedChangedTasks) {

		try {
			boolean bNeedCalendarRefresh = false;

			if (addedChangedMailIDs != null && addedChangedMailIDs.size() != 0) {
				ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
				ExchangeServiceBinding.GetItemType git = mProxy.new GetItemType();
				// The request carries one ItemIdType per ID, in list order, without change keys.
				git.ItemIds = new ExchangeServiceBinding.BaseItemIdType[addedChangedMailIDs.size()];
				ExchangeServiceBinding.ItemIdType biid;
				int i;
				for (i = 0; i < addedChangedMailIDs.size(); i++) {
					biid = mProxy.new ItemIdType();
					biid.Id = addedChangedMailIDs.get(i);
					git.ItemIds[i] = biid;
				}

				ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
				git.ItemShape = irst;
				// AllProperties is requested, because the ID-only listings in fetchAllTasks,
				// fetchAllContacts and getEmailHistory reach this method to get full items.
				irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
				// The body comes back as HTML or plain text according to the account's HTML email
				// setting.
				if(mAccountParams.isHTMLEmailEnabled())
					irst.BodyType = ExchangeServiceBinding.BodyTypeResponseType.HTML;
				else
					irst.BodyType = ExchangeServiceBinding.BodyTypeResponseType.Text;

				// The Specified flags mark the preceding values as set on the request; MIME
				// content is explicitly excluded to keep responses smaller.
				irst.BodyTypeSpecified = true;
				irst.IncludeMimeContent = false;
				irst.IncludeMimeContentSpecified = true;

				CallLogger.Log("Downloading updates (" + git.ItemIds.length + ")...");
				ExchangeServiceBinding.GetItemResponseType fir = mProxy.GetItem(git);

				if (fir != null) {

					if (fir.ResponseMessages.Items.length > 0) {
						// One response message is expected per requested ID. Each can hold an
						// array of items of mixed kinds.
						for (i = 0; i < fir.ResponseMessages.Items.length; i++) {
							ExchangeServiceBinding.ItemInfoResponseMessageType iirt =
								(ExchangeServiceBinding.ItemInfoResponseMessageType) fir.ResponseMessages.Items[i];

							if (iirt.Items != null && iirt.Items.Items != null && iirt.Items.Items.length > 0) {
								ExchangeServiceBinding.ArrayOfRealItemsType aort = iirt.Items;
								for (int imsg = 0; imsg < aort.Items.length; imsg++) {
									// getClass().equals matches only the exact class, so each item
									// falls into at most one branch and a subclass never matches a
									// parent's branch.
									if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.MeetingRequestMessageType.class)) {
										MailMessage mms =
											extractMeetingRequestMessage(
													(ExchangeServiceBinding.MeetingRequestMessageType) aort.Items[imsg]);

										// A message already read on the server is removed from
										// brandNewMails, so it neither counts as new nor gets a
										// notification.
										if (mms.IsSeen)
											removeMessageWithID(brandNewMails, mms.MessageID);

										if (mms != null) {
											CallLogger.Log("Found meeting request message ");
											addedChangedMail.add(mms);
										}
									} else
										if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.MeetingResponseMessageType.class)) {
											MailMessage mms =
												extractMeetingResponseMessage(
														(ExchangeServiceBinding.MeetingResponseMessageType) aort.Items[imsg]);

											if (mms.IsSeen)
												removeMessageWithID(brandNewMails, mms.MessageID);

											if (mms != null) {
												CallLogger.Log("Found meeting message ");
												addedChangedMail.add(mms);
											}
										} else
											if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.MessageType.class)) {
												MailMessage mms =
													extractMailMessage(
															(ExchangeServiceBinding.MessageType) aort.Items[imsg]);

												if (mms.IsSeen)
													removeMessageWithID(brandNewMails, mms.MessageID);

												if (mms != null) {
													CallLogger.Log("Found message ");
													addedChangedMail.add(mms);
												}
											} else
												if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.ContactItemType.class)) {
													// Contacts are converted by extractContact and only
													// collected here. fetchAllContacts or the batch save
													// writes them.
													ExchangeServiceBinding.ContactItemType citype = (ExchangeServiceBinding.ContactItemType) aort.Items[imsg];
													Contact cnt = extractContact(citype);
													if (cnt != null) {
														CallLogger.Log("Found contact ");
														addedChangedContacts.add(cnt);
													}
												} else
													if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.TaskType.class)) {
														// Tasks are converted by extractTask and collected.
														// fetchAllTasks or the batch save writes them.
														ExchangeServiceBinding.TaskType citype = (ExchangeServiceBinding.TaskType) aort.Items[imsg];
														Task tsk = extractTask(citype);
														if (tsk != null) {
															CallLogger.Log("Found task ");
															addedChangedTasks.add(tsk);
														}
													} else
														if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.CalendarItemType.class)) {
															ExchangeServiceBinding.CalendarItemType citype = (ExchangeServiceBinding.CalendarItemType) aort.Items[imsg];
															// Calendar items with no start time are ignored.
															if (citype.Start != null) {
																CallLogger.Log("Found calendar event ");

																//Check if this is today, if so, flag that we need an update.
																Calendar calToday = Calendar.getInstance();
																// Both calendars use the device's default time zone,
																// so "today" is the local date.
																Calendar calEvent = Calendar.getInstance();
																calEvent.setTime(citype.Start);

																// Recurring masters are skipped. Single items and
																// occurrences starting today only set the refresh
																// flag. Items on other days are converted and saved
																// one by one.
																if (citype.CalendarItemType1 != ExchangeServiceBinding.CalendarItemTypeType.RecurringMaster) {

																	// Same-day test by year, month and day. For example,
																	// an event starting at 23:00 today matches, and one
																	// at 00:30 tomorrow does not.
																	if (calEvent.get(Calendar.YEAR) == calToday.get(Calendar.YEAR) &&
																			calEvent.get(Calendar.MONTH) == calToday.get(Calendar.MONTH) &&
																			calEvent.get(Calendar.DAY_OF_MONTH) == calToday.get(Calendar.DAY_OF_MONTH)) {
																		bNeedCalendarRefresh = true;
																	}
																	else {

																		Event evt = extractEvent(citype);
																		SaveEvent(mAccountParams.AccountID, evt, true, false, null);
																	}
																}
															}
														} else {
															CallLogger.Log("Unknown event type:" + aort.Items[imsg].getClass());
														}
								}
							}
						}
					}

					// If any fetched event falls on today, today's calendar range is reloaded once
					// after all items are processed, rather than once per event.
					if (bNeedCalendarRefresh) {
						String smsg = "Downloading calendar updates ...";
						CallLogger.Log(smsg);
						UIHelpers.UpdateUI(uiUpdater, null, smsg);

						StringBuilder sbError = new StringBuilder();
						// Refreshes one day starting at today's date. The error text from that
						// refresh is collected in a local builder and not passed on.
						refreshCalendar(uiUpdater, StoopidHelpers.getTodayDateOnly(), 1, sbError);
					}
				}
			}
		} catch (Throwable e) {
			CallLogger.Log("Exception getting changed item bodies :" + e.getMessage());
		}

	}

	/**
	 * Converts a server task to a local Task. IDs, subject, plain-text body, dates and categories
	 * are copied, and the reminder, importance and sensitivity enums become small integer codes.
	 */
	private Task extractTask(ExchangeServiceBinding.TaskType citype) {
		Task tsk = new Task();
		tsk.TaskChangeKey = citype.ItemId.ChangeKey;
		tsk.TaskID = citype.ItemId.Id;
		tsk.Subject = citype.Subject;
		// The body is stored with markup stripped.
		tsk.Body = MailMessage.StripXML(citype.Body.Value);
		tsk.CompletedDate = citype.CompleteDate;
		tsk.StartDate = citype.StartDate;

		if (citype.Categories != null && citype.Categories.length > 0) {
			for (int i = 0; i < citype.Categories.length; i++) {
				tsk.addCategory(citype.Categories[i]);
			}
		}

		tsk.DueDate = citype.DueDate;

		tsk.ReminderAt = citype.ReminderDueBy;

		// Reminder codes: 2 when no reminder time, 12 when the reminder time is already past, 1
		// when it is still ahead. For example, a reminder one hour ago gives 12.
		if (StoopidHelpers.isNullOrEmpty(tsk.ReminderAt)) {
			tsk.ReminderStatus = 2;
		} else {
			if (tsk.ReminderAt.getTime() < Calendar.getInstance().getTimeInMillis()) {
				// This reminder has gone off.
				tsk.ReminderStatus = 12;
			} else {
				tsk.ReminderStatus = 1;
			}
		}

		// Importance codes: Low 0, High 2, anything else 1.
		if (citype.Importance == ExchangeServiceBinding.ImportanceChoicesType.Low)
			tsk.Importance = 0;
		else if (citype.Importance == ExchangeServiceBinding.ImportanceChoicesType.High)
			tsk.Importance = 2;
		else
			tsk.Importance = 1;

		// Sensitivity codes: Personal 1, Private 2, Confidential 3, anything else 0. These match
		// the codes createTaskItem and getChanges map back.
		if (citype.Sensitivity == ExchangeServiceBinding.SensitivityChoicesType.Personal)
			tsk.Sensitivity = 1;
		else if (citype.Sensitivity == ExchangeServiceBinding.SensitivityChoicesType.Private)
			tsk.Sensitivity = 2;
		else if (citype.Sensitivity == ExchangeServiceBinding.SensitivityChoicesType.Confidential)
			tsk.Sensitivity = 3;
		else
			tsk.Sensitivity = 0;

		tsk.IsComplete = citype.IsComplete;

		return tsk;
	}

	/**
	 * Reloads every task from the server's tasks folder. It pages through item IDs ten at a time
	 * and fetches each page's tasks in full with getChangedEmailsBatch. Local tasks are wiped
	 * once, just before the first task ID is taken. It returns false when initialization fails or
	 * an exception is thrown, and true otherwise, including when a listing comes back empty.
	 */
	@Override
	public boolean fetchAllTasks(StringBuilder sbError) {
		try {
			// Makes sure a connection is ready before any request is built on mProxy.
			if (!initializeForCall(sbError)) {
				return false;
			}
			else {

				// FindItem on the distinguished tasks folder, shallow, so subfolders are not
				// listed.
				ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
				fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
				ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
				dfid.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.tasks;
				fit.ParentFolderIds[0] = dfid;
				fit.Traversal = ExchangeServiceBinding.ItemQueryTraversalType.Shallow;

				ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
				// Only IDs are listed. Full task data comes from the GetItem done by
				// getChangedEmailsBatch.
				irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
				irst.IncludeMimeContent = false;
				irst.IncludeMimeContentSpecified = true;
				fit.ItemShape = irst;

				ExchangeServiceBinding.IndexedPageViewType ipv = mProxy.new IndexedPageViewType();
				fit.Item = ipv;
				ipv.BasePoint = ExchangeServiceBinding.IndexBasePointType.Beginning;
				ipv.Offset = 0;
				// Page size of ten. The same size is set again for each following page.
				ipv.MaxEntriesReturned = 10;
				ipv.MaxEntriesReturnedSpecified = true;

				boolean bEndLoop = false;
				// Local tasks are cleared only once the server has returned at least one task, so
				// a failed or empty listing leaves the local tasks in place.
				boolean bNeedsClearing = true;
				int nTasksSeen = 0;
				int nTotalTasks = 0;
				// Each pass requests one page. The loop ends on the last page or on an empty
				// response.
				while (!bEndLoop) {

					ArrayList<String> taskIDs = new ArrayList<String>();

					ExchangeServiceBinding.FindItemResponseType firt = mProxy.FindItem(fit);
					if (firt != null && firt.ResponseMessages != null && firt.ResponseMessages.Items != null &&
							firt.ResponseMessages.Items.length > 0) {

						for (int i = 0; i < firt.ResponseMessages.Items.length; i++) {
							ExchangeServiceBinding.FindItemResponseMessageType firmt = (ExchangeServiceBinding.FindItemResponseMessageType) firt.ResponseMessages.Items[i];

							if (firmt.RootFolder != null &&
									firmt.RootFolder.Item != null) {

								// The total in view is used only for the progress text.
								nTotalTasks = firmt.RootFolder.TotalItemsInView;

								ExchangeServiceBinding.ArrayOfRealItemsType aort = (ExchangeServiceBinding.ArrayOfRealItemsType) firmt.RootFolder.Item;
								ExchangeServiceBinding.ItemType[] Items = aort.Items;
								if (Items != null) {

									for (int itm = 0; itm < Items.length; itm++) {
										ExchangeServiceBinding.ItemType realitm = Items[itm];

										if (realitm.getClass().equals(ExchangeServiceBinding.TaskType.class)) {
											// The clear happens just before the first task ID is
											// kept, and the views are asked to redraw so the
											// emptied list shows at once.
											if (bNeedsClearing) {
												clearAllTasks(mAccountParams.AccountID);
												bNeedsClearing = false;

												//Refresh both current view, any Tasks view that might be open, and main screen.
												RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
												RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
												RefreshManager.performRefresh();
											}
											taskIDs.add(realitm.ItemId.Id);
										}
									}
								}
							}

							// Each page's IDs are fetched and saved before the next page is
							// requested.
							if (taskIDs.size() > 0) {
								ArrayList<String> brandNewMails = new ArrayList<String>();
								ArrayList<MailMessage> addedChangedMail = new ArrayList<MailMessage>();
								ArrayList<Contact> addedChangedContacts = new ArrayList<Contact>();
								ArrayList<Task> addedChangedTasks = new ArrayList<Task>();

								// Throwaway lists receive any non-task items. Only the tasks are
								// saved.
								getChangedEmailsBatch(null, brandNewMails, taskIDs, addedChangedMail,
										addedChangedContacts, addedChangedTasks);
								// nTasksSeen counts tasks actually converted, which can be lower
								// than the IDs listed.
								nTasksSeen += addedChangedTasks.size();

								for (int ic = 0; ic < addedChangedTasks.size(); ic++) {
									SaveTask(addedChangedTasks.get(ic));
								}

								UIHelpers.UpdateUI(null, null, String.format(
										"Got %d tasks of %d", nTasksSeen, nTotalTasks));
							}

							// Stop when the server says this page includes the last item, or gives
							// no positive next offset. For example, with 25 tasks the offsets go
							// 0, 10, 20 and the third page ends the loop.
							if (firmt.RootFolder.IncludesLastItemInRange || firmt.RootFolder.IndexedPagingOffset < 1) {
								bEndLoop = true;
								break;
							}

							// A fresh page view starts at the offset the server reported for the
							// next page.
							ipv = mProxy.new IndexedPageViewType();
							fit.Item = ipv;
							ipv.BasePoint = ExchangeServiceBinding.IndexBasePointType.Beginning;
							ipv.Offset = firmt.RootFolder.IndexedPagingOffset;
							UIHelpers.UpdateUI(null, null, String.format(
									"Downloaded %d of %d", firmt.RootFolder.IndexedPagingOffset, firmt.RootFolder.TotalItemsInView));

							ipv.MaxEntriesReturned = 10;
							ipv.MaxEntriesReturnedSpecified = true;
						}
					} else {
						// An empty response ends the loop. Pages already saved stay saved, and the
						// method still returns true.
						UIHelpers.UpdateUI(null, "Error", "Failed fetching tasks.");
						bEndLoop = true;
					}
				}

				// Views are refreshed again once every page is saved.
				RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
				RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
				RefreshManager.performRefresh();

				UIHelpers.UpdateUI(null, null, "Done fetching tasks.");

				return true;
			}
		} catch (Exception ex) {
			// Exceptions are reported through sbError, the log and the status bar, and the method
			// returns false.
			String err = ex.getMessage() + "-> Error synchronizing";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			UIHelpers.UpdateUI(null, "Error", err);
			return false;
		}
	}

	/**
	 * Removes only the first matching ID. A null list is accepted and left alone.
	 */
	private void removeMessageWithID(ArrayList<String> brandNewMails, String messageID) {
		for (int i = 0; brandNewMails != null && i < brandNewMails.size(); i++) {
			if (brandNewMails.get(i).equals(messageID)) {
				brandNewMails.remove(i);
				break;
			}
		}
	}

	/**
	 * Builds a MailMessage from a generic item. The sender is a fixed text, the message is always
	 * marked unread, and the To and Cc text come from the server's display strings rather than
	 * from recipient lists.
	 */
	private MailMessage extractGenericMessage(ExchangeServiceBinding.ItemType msg) {
		MailMessage mms = new MailMessage();
		mms.MessageID = msg.ItemId.Id;
		mms.MessageChangeKey = msg.ItemId.ChangeKey;
		// Without a body, both the body and its format are left unset.
		if (msg.Body != null) {
			mms.setBody(msg.Body.Value);
			mms.BodyFormat = msg.Body.BodyType1.toString();
		}
		mms.IsSeen = false;
		mms.Subject = msg.Subject;
		mms.ReceivedOn = msg.DateTimeReceived;
		mms.FolderID = msg.ParentFolderId.Id;
		mms.StrFrom = "Exchange Server";

		// Only file attachments that carry neither a content ID nor a content location are listed,
		// so inline parts are left out. Each one adds a line of ID, tab and name, and raises the
		// count.
		if (msg.Attachments != null && msg.Attachments.length > 0) {
			mms.AttachmentList = "";
			for (int iatt = 0; iatt < msg.Attachments.length; iatt++) {
				ExchangeServiceBinding.AttachmentType att = msg.Attachments[iatt];
				if (att.ContentId == null && att.ContentLocation == null &&
						att.ParentTag.equalsIgnoreCase("FileAttachment")) {

					try {
						// For example, ID A1 and name report.pdf add "A1", a tab, "report.pdf" and
						// a newline.
						mms.AttachmentList += String.format("%s\t%s\n", att.AttachmentId.Id, att.Name);
						mms.AttachmentCount++;
					} catch (Exception ex) {
					}
				}
			}
		}

		try {
			mms.StrTo = msg.DisplayTo;
		} catch (Exception ex) {
		}

		try {
			mms.StrCC = msg.DisplayCc;
		} catch (Exception ex) {
		}

		UIHelpers.UpdateUI(null, null, "Message: " + mms.Subject);
		return mms;
	}

	/**
	 * Turns a meeting response into a mail message of type 1 with status CONFIRMED and the meeting
	 * UID. The response type becomes AttendeeStatus: Accept 0, Decline 1, Tentative 2,
	 * NoResponseReceived 3, Organizer 4. Any other value leaves AttendeeStatus as
	 * extractMailMessage left it.
	 */
	private MailMessage extractMeetingResponseMessage(ExchangeServiceBinding.MeetingResponseMessageType meetingMessageType) {
		MailMessage msg = extractMailMessage(meetingMessageType);
		msg.MessageType = 1;
		msg.MeetingStatus = "CONFIRMED";
		msg.MeetingID = meetingMessageType.UID;

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Accept) {
			msg.AttendeeStatus = 0;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Decline) {
			msg.AttendeeStatus = 1;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Tentative) {
			msg.AttendeeStatus = 2;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.NoResponseReceived) {
			msg.AttendeeStatus = 3;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Organizer) {
			msg.AttendeeStatus = 4;
		}

		return msg;
	}

	/**
	 * Turns a meeting request into a mail message of type 3, or 17 when the meeting is cancelled.
	 * The server's AppointmentState is copied into AttendeeStatus unchanged.
	 */
	private MailMessage extractMeetingRequestMessage(ExchangeServiceBinding.MeetingRequestMessageType meetingRequestMessageType) {
		MailMessage msg = extractMailMessage(meetingRequestMessageType);
		msg.MessageType = 3;
		msg.MeetingStatus = "CONFIRMED";
		if (meetingRequestMessageType.IsCancelled) {
			msg.MessageType = 17;
		}

		msg.AttendeeStatus = meetingRequestMessageType.AppointmentState;
		msg.MeetingID = meetingRequestMessageType.UID;

		return msg;
	}

	/**
	 * Convert an Exchange Contact from EWS SOAP to an App Object
	 * @param citype The contact to copy
	 * @return the App Object Copy
	 */
	private Contact extractContact(ContactItemType citype) {
		
		// The new contact starts empty. Only fields present on the server item are filled below.
		Contact cnt= new Contact();
		
		//--- take care of some identifiers
		if(citype.ItemId != null){
			// ID and change key are copied only when the item has an ItemId. Otherwise both stay
			// null.
			cnt.ContactChangeKey=citype.ItemId.ChangeKey;
			cnt.ContactID=citype.ItemId.Id;
		}

		//--- set the sync direction
		cnt.Direction=1;

		//--- bring the email addresses
		if(citype.EmailAddresses != null){
			// Dictionary entries go into fixed slots by key. If a key appears twice, the later
			// entry wins.
			for(int i=0; i<citype.EmailAddresses.length; i++){
				EmailAddressDictionaryEntryType em= citype.EmailAddresses[i];
				if(em.Key == EmailAddressKeyType.EmailAddress1)
					cnt.Email1=em.Value;
				if(em.Key == EmailAddressKeyType.EmailAddress2)
					cnt.Email2=em.Value;
				if(em.Key == EmailAddressKeyType.EmailAddress3)
					cnt.Email3=em.Value;
			}
		}
		
		//--- bring the phones
		if(citype.PhoneNumbers != null){
			// Eight phone keys are mapped. An entry with any other key is dropped.
			for(int i=0; i<citype.PhoneNumbers.length; i++){
				PhoneNumberDictionaryEntryType ph= citype.PhoneNumbers[i];
				if(ph.Key == PhoneNumberKeyType.HomePhone)
					cnt.HPhone=ph.Value;
				if(ph.Key == PhoneNumberKeyType.BusinessPhone)
					cnt.WPhone=ph.Value;
				if(ph.Key == PhoneNumberKeyType.MobilePhone)
					cnt.MPhone=ph.Value;
				if(ph.Key == PhoneNumberKeyType.HomeFax)
					cnt.HFax=ph.Value;
				if(ph.Key == PhoneNumberKeyType.BusinessFax)
					cnt.WFax=ph.Value;
				if(ph.Key == PhoneNumberKeyType.OtherFax)
					cnt.OFax=ph.Value;
				if(ph.Key == PhoneNumberKeyType.AssistantPhone)
					cnt.AssistPhone=ph.Value;
				if(ph.Key == PhoneNumberKeyType.PrimaryPhone)
					cnt.PrimaryPhone=ph.Value;
			}
		}
		
		//--- bring the IMs
		if(citype.ImAddresses != null){
			// The three IM slots are filled by key in the same way as the email slots.
			for(int i=0; i<citype.ImAddresses.length; i++){
				ImAddressDictionaryEntryType im= citype.ImAddresses[i];
				if(im.Key == ImAddressKeyType.ImAddress1)
					cnt.IM1=im.Value;
				if(im.Key == ImAddressKeyType.ImAddress2)
					cnt.IM2=im.Value;
				if(im.Key == ImAddressKeyType.ImAddress3)
					cnt.IM3=im.Value;
			}
		}
		
		//--- bring the physical addresses
		if(citype.PhysicalAddresses != null){
			for(int i=0; i<citype.PhysicalAddresses.length; i++){
				PhysicalAddressDictionaryEntryType pa= citype.PhysicalAddresses[i];
				// Each address is flattened to one newline-separated string by stringizeAddress.
				if(pa.Key == PhysicalAddressKeyType.Home)
					cnt.HAddress=stringizeAddress(pa);
				if(pa.Key == PhysicalAddressKeyType.Business)
					cnt.WAddress=stringizeAddress(pa);
				if(pa.Key == PhysicalAddressKeyType.Other)
					cnt.OAddress=stringizeAddress(pa);
			}
		}
		
		//--- bring the categories
		if(citype.Categories!=null && citype.Categories.length > 0){
			// Each server category is added to the contact one at a time.
			for(int i=0; i<citype.Categories.length; i++){
				cnt.addCategory(citype.Categories[i]);
			}			
		}

		//--- bring over the others
		cnt.AssistantName=citype.AssistantName;
		// Dates and the remaining text fields are copied as they are. Null values stay null.
		cnt.Birthday=citype.Birthday;
		cnt.Organization=citype.CompanyName;
		cnt.Title=citype.JobTitle;
		cnt.WeddingAnniversary=citype.WeddingAnniversary;
		cnt.SpouseName=citype.SpouseName;
		cnt.ManagerName=citype.Manager;
		cnt.OfficeLocation=citype.OfficeLocation;
		cnt.WebPage=citype.BusinessHomePage;
		
		//--- now for the name, prefer a complete name if it is present
		if(citype.CompleteName != null){
			// A complete name on the item takes priority. Otherwise the given, surname and middle
			// names are used, and the full name comes from FileAs or, failing that, DisplayName.
			cnt.FirstName=citype.CompleteName.FirstName;
			cnt.LastName=citype.CompleteName.LastName;
			cnt.MI=citype.CompleteName.MiddleName;
			cnt.FullName=citype.CompleteName.FullName;
		}
		else{
			cnt.FirstName=citype.GivenName;
			cnt.LastName=citype.Surname;
			cnt.MI=citype.MiddleName;
			if(citype.FileAs != null)
				cnt.FullName=citype.FileAs;
			else
				cnt.FullName=citype.DisplayName;

		}
		// HTML notes are stored with markup stripped. Text notes are stored unchanged.
		if(citype.Body != null && citype.Body.Value != null){
			if(citype.Body.BodyType1==BodyTypeType.HTML)
				cnt.Note=MailMessage.StripXML(citype.Body.Value);
			else
				cnt.Note=citype.Body.Value;
		}		
		//--- message..
		UIHelpers.UpdateUI(null, null, "Contact: "+cnt.FullName);
		
		return cnt;
	}

	/**
	 * Build a stringized represenation of an Exchange address
	 * @param pa The address to convert
	 * @return the stringized version of the address
	 */
	protected String stringizeAddress(PhysicalAddressDictionaryEntryType pa) {
		// Joins the address parts in the order street, city, state, postal code, country, each
		// followed by a newline. Null parts are skipped, so later parts move up. For example,
		// street "1 Main", city "Town" and country "X" give "1 Main\nTown\nX\n".
		StringBuilder sb= new StringBuilder();
		
		if(pa.Street != null)
			sb.append(pa.Street).append("\n");
		if(pa.City != null)
			sb.append(pa.City).append("\n");
		if(pa.State != null)
			sb.append(pa.State).append("\n");
		if(pa.PostalCode != null)
			sb.append(pa.PostalCode).append("\n");
		if(pa.CountryOrRegion != null)
			sb.append(pa.CountryOrRegion).append("\n");
		
		return sb.toString();
	}

	/**
	 * Split a stringized address into an Exchange address entry
	 * @param pa The stringized address
	 * @return An Exchange Adress Entry
	 */
	protected PhysicalAddressDictionaryEntryType splitAddress(String pa) {
		
		PhysicalAddressDictionaryEntryType pad= mProxy.new PhysicalAddressDictionaryEntryType();

		if(pa!=null){

			// String.split drops trailing empty strings, so a final newline does not create an
			// extra line. For example, "A\nB\n" gives a street of A and a city of B.
			String[] lines =pa.split("\n");
			if(lines.length >= 1)
				pad.Street=lines[0];
			if(lines.length >= 2)
				pad.City=lines[1];
			if(lines.length >= 3)
				pad.State=lines[2];
			if(lines.length >= 4)
				pad.CountryOrRegion=lines[3];
			if(lines.length >= 5)
				pad.PostalCode=lines[4];
		}
		
		return pad;
	}

	/**
	 * Exctract a message from a Soap response and convert it to a Message object
	 * @param msg The SOAP message
	 * @return a MailMessage that can be queued to the DB. 
	 */
	private MailMessage extractMailMessage(MessageType msg) {
		
		// Builds a MailMessage from a server message: IDs, body and format, read flag, subject,
		// received time, folder and sender. Importance becomes a code: High 2, Low 0, else 1. File
		// attachments are listed as ID, tab, name lines, and the To and Cc lists become
		// semicolon-separated name and address text.
		MailMessage mms= new MailMessage();
		
		mms.MessageID=msg.ItemId.Id;
		mms.MessageChangeKey=msg.ItemId.ChangeKey;
		if(msg.Body!= null){
			mms.setBody(msg.Body.Value);
			mms.BodyFormat=msg.Body.BodyType1.toString();
		}
		// The read flag comes from the server, so getChangedEmailsBatch can drop already-read
		// messages from the new-mail list.
		mms.IsSeen=msg.IsRead;
		mms.Subject=msg.Subject;
		mms.ReceivedOn=msg.DateTimeReceived;
		mms.FolderID=msg.ParentFolderId.Id;
		// The sender is written as the name followed by the address in angle brackets.
		mms.StrFrom=extractRecipient(msg.From);
		
		if(msg.Importance == ImportanceChoicesType.High)
			mms.Importance=2;
		else if(msg.Importance == ImportanceChoicesType.Low)
			mms.Importance=0;
		else
			mms.Importance=1;
			
		if(msg.Attachments != null && msg.Attachments.length >0){
			mms.AttachmentList="";
			for(int iatt=0; iatt<msg.Attachments.length; iatt++){
				AttachmentType att= msg.Attachments[iatt];
				// Same attachment filter as extractGenericMessage: only file attachments with no
				// content ID and no content location are listed.
				if(att.ContentId == null && att.ContentLocation==null && att.ParentTag.equalsIgnoreCase("FileAttachment")){
					try{
						mms.AttachmentList=mms.AttachmentList+String.format("%s\t%s\n", att.AttachmentId.Id, att.Name);
						mms.AttachmentCount++;
					} catch (Exception e) {
						
					}
				}
			}
		}
		
		try{
			// Recipients are joined with semicolons. Angle brackets in a name become square
			// brackets, so the address in angle brackets after it stays the only bracketed part. A
			// recipient with a name but no address contributes just the name.
			if(msg.ToRecipients != null && msg.ToRecipients.length >0){
				mms.StrTo="";
				for(int ito=0; ito<msg.ToRecipients.length; ito++){
					EmailAddressType eat= msg.ToRecipients[ito];
					if(mms.StrTo.length()>0)
						mms.StrTo=mms.StrTo+";";
					if(eat.Name != null)
						mms.StrTo=mms.StrTo+eat.Name.replace('<','[').replace('>', ']');
					if(eat.EmailAddress != null)
						mms.StrTo=mms.StrTo+"<"+eat.EmailAddress+">";
				}
			}
		}
		catch(Exception e){
		}
		
		try{
			// Cc recipients use the same format as the To list. Any exception leaves StrCC as far
			// as it was built.
			if(msg.CcRecipients != null && msg.CcRecipients.length >0){
				mms.StrCC="";
				for(int ito=0; ito<msg.CcRecipients.length; ito++){
					EmailAddressType eat= msg.CcRecipients[ito];
					if(mms.StrCC.length()>0)
						mms.StrCC=mms.StrCC+";";
					if(eat.Name != null)
						mms.StrCC=mms.StrCC+eat.Name.replace('<','[').replace('>',']');
					if(eat.EmailAddress != null)
						mms.StrCC=mms.StrCC+"<"+eat.EmailAddress+">";
				}
			}
		}
		catch(Exception e){
		}

		//--- message..
		UIHelpers.UpdateUI(null, null, "Message: "+mms.Subject);
		return mms;
	}

	//--- Renew a subscription
	
	private boolean RenewSubscription(StatusBarUpdater uiUpdater, AccountParameters AccountParams, StringBuilder sbError){

		// Creates a new pull subscription and stores it in AccountParams. The subscription covers
		// the enabled folders, or contacts, calendar and inbox when none are enabled. It asks for
		// six event types with a 1440-minute timeout. On a reply with response messages it saves
		// the new ID, watermark and a one-day expiry and returns true. It returns false with a
		// message in sbError when no reply arrives or something throws.
		boolean bRet=false;
		
		SQLiteDatabase db= getDatabase(mContext, true, true);
		try{
			UIHelpers.UpdateUI(uiUpdater, null, "Renewing subscription...");
			// The distinguished folder ID created here is not used further in this method.
			DistinguishedFolderIdType dfid= mProxy.new DistinguishedFolderIdType();

			SubscribeType st= mProxy.new SubscribeType();
			PullSubscriptionRequestType psrt= mProxy.new PullSubscriptionRequestType();
			// The pull subscription request is the payload of the Subscribe call.
			st.Item=psrt;
			
			//--- start by setting the parameters
			AccountParams.reload(db);
			// AccountParams is reloaded from the database first, so the stored watermark, not a
			// stale in-memory one, goes into the request.
			psrt.Watermark = AccountParams.LastWaterMark;
			
			ArrayList<Folder> enabledFolders=null;
			// If loading the enabled folders throws, the list stays null and the three standard
			// folders are used.
			try{							
				enabledFolders= Folder.getEnabledFolders(db);
			}
			catch(Exception ex){
				//--- ignored, the standard folders are used instead
			}
			// nStandardFolders is where the enabled folders start in FolderIds. It stays 0 when
			// enabled folders exist, so they fill the array from index 0. For example, 2 enabled
			// folders give an array of 2 at indices 0 and 1.
			int nStandardFolders=0, nFolders=0;
			if(enabledFolders != null && enabledFolders.size() >0)
				nFolders += enabledFolders.size();

			// With no enabled folders, the subscription falls back to contacts, calendar and inbox
			// in slots 0 to 2.
			if(nFolders == 0){
				nStandardFolders=3;
				nFolders=nStandardFolders;
				psrt.FolderIds = new BaseFolderIdType[nFolders];
				
				DistinguishedFolderIdType dfid1= mProxy.new DistinguishedFolderIdType();
				dfid1.Id=DistinguishedFolderIdNameType.contacts;
				psrt.FolderIds[0]=dfid1;
				
				DistinguishedFolderIdType dfid2= mProxy.new DistinguishedFolderIdType();
				dfid2.Id=DistinguishedFolderIdNameType.calendar;
				psrt.FolderIds[1]=dfid2;
				
				DistinguishedFolderIdType dfid3= mProxy.new DistinguishedFolderIdType();
				dfid3.Id=DistinguishedFolderIdNameType.inbox;
				psrt.FolderIds[2]=dfid3;
				
			}
			else{
				psrt.FolderIds = new BaseFolderIdType[nFolders];
			}
			
			if(enabledFolders != null && enabledFolders.size() >0){
				
				// Each enabled folder fills one slot, in list order.
				for(int i=0; i< enabledFolders.size(); i++){
					Folder fld= enabledFolders.get(i);
					
					//--- regular folders by id, distinguished ones as the inbox
					if(!fld.IsDistingiushed){
						// Ordinary folders are subscribed by their stored folder ID.
						FolderIdType fitype= mProxy.new FolderIdType();
						fitype.Id = fld.FolderID;
						psrt.FolderIds[i+nStandardFolders]=fitype;						
					}
					else{
						// A folder flagged distinguished is always subscribed as the distinguished
						// inbox.
						DistinguishedFolderIdType dfid4= mProxy.new DistinguishedFolderIdType();
						dfid4.Id=DistinguishedFolderIdNameType.inbox;
						psrt.FolderIds[i+nStandardFolders]=dfid4;
					}
				}
			}
			//--- request specifics events
			psrt.EventTypes = new NotificationEventTypeType[6];
			// Each of the six events is one that synchronizeAll handles by its ParentTag.
			psrt.EventTypes[0]=NotificationEventTypeType.CopiedEvent;
			psrt.EventTypes[1]=NotificationEventTypeType.CreatedEvent;
			psrt.EventTypes[2]=NotificationEventTypeType.DeletedEvent;
			psrt.EventTypes[3]=NotificationEventTypeType.ModifiedEvent;
			psrt.EventTypes[4]=NotificationEventTypeType.MovedEvent;
			psrt.EventTypes[5]=NotificationEventTypeType.NewMailEvent;
	
			// 24 * 60 = 1440 minutes, one day.
			psrt.Timeout = 24 * 60;

			//--- send the subscribe request
			SubscribeResponseType srt = mProxy.Subscribe(st);

			//--- take the first response message
			if(srt != null && srt.ResponseMessages != null && srt.ResponseMessages.Items != null && srt.ResponseMessages.Items.length >0){
				// Only the first response message is read. Its values are stored even if they are
				// null, which is why synchronizeAll checks them again after renewal.
				SubscribeResponseMessageType srmt= (SubscribeResponseMessageType)srt.ResponseMessages.Items[0];
				
				//--- store the new subscription
				AccountParams.SubscriptionID = srmt.SubscriptionId;
				// The watermark returned by the server is where the next GetEvents starts.
				AccountParams.LastWaterMark = srmt.Watermark;
				
				// The expiry is set to one day from now on the device clock, matching the timeout
				// requested above.
				Calendar cal= Calendar.getInstance();
				cal.add(Calendar.MINUTE, 24 * 60);
				AccountParams.SubscriptionExpiration=cal.getTime();
				
				String error="";
				db= getDatabase(mContext, true, true);
				// The new subscription values are saved at once, so they survive even if the sync
				// that follows fails.
				AccountParams.saveRuntime(db, error);
				bRet=true;
				
			}
			else{
				// A reply without response messages is treated as a failure, with advice to
				// refresh the folder list.
				sbError.append("Error renewing subscription: Refresh folder list and try again.");

				return false;
			}
		}
		catch(Exception ex){
			// Any exception is reported through sbError and the log, and the method returns false.
			String err=ex.getMessage()+"-> Error renewing a subscription";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			bRet=false;
		}
		
		return bRet;
	}



    /**
     * Sends mail through CreateItem with SendAndSaveCopy. The body is built with the signature
     * appended, and the item kind comes from SendAction: 2 reply, 3 reply-all, 4 forward, any
     * other value a new message. When attachments are listed, the item is saved to Drafts instead,
     * then the files are attached and it is sent. It returns false with a message in sbError on
     * any failure.
     */
    @Override
    public boolean SendMessage(StatusBarUpdater uiUpdater,AccountParameters accountParams, MailMessage msg,
                               BoolWrapper bwQuotaExceeded, StringBuilder sbError) {
        try {
            UIHelpers.UpdateUI(uiUpdater, null, "Sending message...");
            // requireNonNull makes a missing proxy throw at once, which the catch below turns into
            // a false return.
            ExchangeServiceBinding.CreateItemType cit = Objects.requireNonNull(mProxy).new CreateItemType();
            // SendAndSaveCopy sends and keeps a copy in Sent Items. It is replaced by SaveOnly
            // further down when there are attachments.
            cit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SendAndSaveCopy;
            cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
            cit.Items.Items = new ExchangeServiceBinding.ItemType[1];

            ExchangeServiceBinding.BodyType bt = mProxy.new BodyType();
            // BodyFormat must be exactly the name of a body type constant. valueOf throws on any
            // other name or null, and the catch turns that into a false return.
            bt.BodyType1 = ExchangeServiceBinding.BodyTypeType.valueOf(msg.BodyFormat);
            // A null body is treated as empty, so the signature and wrapping steps below always
            // have a string.
            String sBody = msg.Body;
            if (sBody == null) sBody = "";

            String sign = accountParams.getSignature(msg.BodyFormat);
            if (accountParams != null && sign != null) {
                // An HTML signature goes into an HTML body after two br tags, with its newlines
                // removed. Every other mix of formats appends two newlines and the signature as
                // plain text.
                if (accountParams.isSignatureHTML() &&
                    msg.BodyFormat != null &&
                    msg.BodyFormat.equals("HTML"))
                {
                    sBody += "<br><br>" + sign.replace("\n","");
                }
                else {
                    sBody+="\n\n" + sign;
                }

            }

            if (msg.BodyFormat != null &&
                msg.BodyFormat.equals("HTML")) {
                // HTML bodies are wrapped with the account's body style, newlines become br tags,
                // and the result is XML-encoded so it can sit inside the SOAP request.
                bt.Value = StoopidHelpers.EncodeXML(StoopidHelpers.HTMLWrap(msg.BodyFormat,sBody,accountParams.BodyStyle).replace("\n","<br>"));//replace newlines so they are maintained
            }
            else {
                // Plain-text bodies are only XML-encoded.
                bt.Value = StoopidHelpers.EncodeXML(sBody);
            }

            switch (msg.SendAction) {
                // Reply: with QuoteOriginal the text goes into NewBodyContent, otherwise into
                // Body. To, Cc and Bcc are rebuilt from the message's address strings.
                case 2: {
                    ExchangeServiceBinding.ReplyToItemType rtit = Objects.requireNonNull(mProxy).new ReplyToItemType();
                    cit.Items.Items[0] = rtit;

                    if (msg.QuoteOriginal) {
                        rtit.NewBodyContent = bt;
                    } else {
                        rtit.Body = bt;
                    }

                    rtit.ToRecipients = MakeRecipientArray(mProxy, msg.StrTo);
                    rtit.CcRecipients = MakeRecipientArray(mProxy, msg.StrCC);
                    rtit.BccRecipients = MakeRecipientArray(mProxy, msg.StrBCC);

                    // The original message is referenced by ID and change key.
                    ExchangeServiceBinding.ItemIdType iit = Objects.requireNonNull(mProxy).new ItemIdType();
                    iit.Id = msg.OriginalMessageID;
                    iit.ChangeKey = msg.OriginalMessageChangeKey;
                    rtit.ReferenceItemId = iit;
                    break;
                }
                // Reply-all: same body and recipient handling as a reply, referencing the original
                // message.
                case 3: {
                    ExchangeServiceBinding.ReplyAllToItemType rait = Objects.requireNonNull(mProxy).new ReplyAllToItemType();
                    cit.Items.Items[0] = rait;
                    if (msg.QuoteOriginal) {
                        rait.NewBodyContent = bt;
                    } else {
                        rait.Body = bt;
                    }

                    rait.ToRecipients=MakeRecipientArray(mProxy, msg.StrTo);
                    rait.CcRecipients = MakeRecipientArray(mProxy,msg.StrCC);
                    rait.BccRecipients = MakeRecipientArray(mProxy,msg.StrBCC);


                    ExchangeServiceBinding.ItemIdType iit = Objects.requireNonNull(mProxy).new ItemIdType();
                    iit.Id = msg.OriginalMessageID;
                    iit.ChangeKey = msg.OriginalMessageChangeKey;
                    rait.ReferenceItemId = iit;
                    break;
                }
                // Forward: same body and recipient handling, referencing the original message.
                case 4: {
                    ExchangeServiceBinding.ForwardItemType fwit = Objects.requireNonNull(mProxy).new ForwardItemType();
                    cit.Items.Items[0] = fwit;
                    if (msg.QuoteOriginal) {
                        fwit.NewBodyContent = bt;
                    } else {
                        fwit.Body = bt;
                    }

                    fwit.ToRecipients = MakeRecipientArray(mProxy, msg.StrTo);
                    fwit.CcRecipients = MakeRecipientArray(mProxy, msg.StrCC);
                    fwit.BccRecipients = MakeRecipientArray(mProxy, msg.StrBCC);

                    ExchangeServiceBinding.ItemIdType iit = Objects.requireNonNull(mProxy).new ItemIdType();
                    iit.Id = msg.OriginalMessageID;
                    iit.ChangeKey = msg.OriginalMessageChangeKey;
                    fwit.ReferenceItemId = iit;
                    break;
                }

                // Any other SendAction sends a new message with the body and the three recipient
                // lists.
                default: {
                    ExchangeServiceBinding.MessageType mit = Objects.requireNonNull(mProxy).new MessageType();
                    cit.Items.Items[0] = mit;
                    mit.Body = bt;

                    mit.ToRecipients = MakeRecipientArray(mProxy, msg.StrTo);
                    mit.CcRecipients = MakeRecipientArray(mProxy, msg.StrCC);
                    mit.BccRecipients = MakeRecipientArray(mProxy, msg.StrBCC);
                    break;
                }
            }

            // with attachments, the message is saved to drafts first, then attached and sent
            if (msg.AttachmentList != null && msg.AttachmentList.length() > 0) {
                // With attachments, the item is only saved, into Drafts, so files can be attached
                // to it before it is sent.
                cit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SaveOnly;
                cit.MessageDispositionSpecified = true;

                ExchangeServiceBinding.DistinguishedFolderIdType dfDraftsFolder = Objects.requireNonNull(mProxy).new DistinguishedFolderIdType();
                dfDraftsFolder.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.drafts;

                cit.SavedItemFolderId = mProxy.new TargetFolderIdType();
                cit.SavedItemFolderId.Item = dfDraftsFolder;
            }


            // The subject is set on whichever item kind was chosen above.
            cit.Items.Items[0].Subject = msg.Subject;

            ExchangeServiceBinding.CreateItemResponseType cirt;



                cirt = mProxy.CreateItem(cit);



            // A missing or empty reply fails the send, with the reason in sbError and the log.
            if (cirt == null || cirt.ResponseMessages == null || cirt.ResponseMessages.Items == null ||
                    cirt.ResponseMessages.Items.length <= 0) {
                String sErr = "Error sending message, CreateItemResponse returned NULL";
                sbError.append(sErr);
                CallLogger.Log(sErr);
                return false;
            }

            ExchangeServiceBinding.ItemInfoResponseMessageType iirm =
                    (ExchangeServiceBinding.ItemInfoResponseMessageType)cirt.ResponseMessages.Items[0];
            // Only the first response message decides the outcome.
            if (iirm.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError) {

                if (msg.AttachmentList != null && msg.AttachmentList.length() > 0) {

                    ExchangeServiceBinding.ItemIdType iiItemid = Objects.requireNonNull(mProxy).new ItemIdType();
                    // The saved draft's ID and change key identify the item the attachments are
                    // added to.
                    iiItemid.Id = iirm.Items.Items[0].ItemId.Id;
                    iiItemid.ChangeKey =  iirm.Items.Items[0].ItemId.ChangeKey;

                    // The result of attaching and sending becomes the result of the whole send.
                    return createAndSendWithAttachments(iiItemid,msg.AttachmentList);

                }
                else {
                    return true;

                }
            }
            else {
                // An error code is reported and falls through to the false return.
                String sErr = "Error sending message :" + iirm.MessageText;
                sbError.append(sErr);
                CallLogger.Log(sErr);
            }
        } catch (Exception ex) {
            // Exceptions, including the valueOf and null-proxy cases above, end in a false return.
            String sErr = "Exception sending message:" + ex.getMessage();
            sbError.append(sErr);
            CallLogger.Log("Sending Message",ex);

        }

        return false;

    }




    /**
     * Attaches each listed file to the saved draft, then sends the draft from Drafts and cleans up
     * the attachment files. It returns true once SendItem completes without throwing a
     * WebServiceException. A file that fails to attach is skipped silently.
     */
    private boolean createAndSendWithAttachments(ExchangeServiceBinding.ItemIdType iiItemid, String attachmentList){
        // The list holds one path per line. Empty lines are skipped below.
        String[] atts=attachmentList.split("\n");

        boolean rtn = false;

        // itemID starts as the draft's ID and is replaced by the ID each successful attachment
        // returns. The last one is the ID that gets sent.
        ExchangeServiceBinding.ItemIdType itemID = iiItemid;
        if (atts != null && atts.length != 0) {
            for (int att = 0; att < atts.length; att++) {
                if (atts[att].length() != 0) {
                    try {
                        File fl = new File(atts[att]);

                        // Paths that no longer exist are skipped without an error.
                        if (fl.exists()) {
                            // Each file is attached using the draft ID first returned by
                            // CreateItem.
                            ExchangeServiceBinding.ItemIdType iit = addAttachmentToItem(atts[att], iiItemid);
                            if (iit != null)
                                itemID = iit;
                        }

                    } catch (Exception ex) {

                    }
                }
            }
        }
        try {
            // Cleanup runs only after SendItem returns. If it throws, the files stay and false is
            // returned.
            sendMessageFromDrafts(itemID);
            BaseServiceProvider.cleanupAttachment(mContext,attachmentList);
            rtn=true;

        }
        catch (WebServiceException ex){
            rtn=false;
            CallLogger.Log("Exception Sending Message",ex);

        }



        return rtn;


    }

    /**
     * Sends a saved item and keeps a copy in Sent Items. An error class in the reply is only
     * logged, so callers see success unless the call itself throws.
     */
    private void sendMessageFromDrafts(ExchangeServiceBinding.ItemIdType iiCreateItemid) throws WebServiceException {
        ExchangeServiceBinding.SendItemType siSendItem = mProxy.new SendItemType();
        siSendItem.ItemIds = new ExchangeServiceBinding.BaseItemIdType[1];

        siSendItem.SavedItemFolderId = mProxy.new TargetFolderIdType();
        ExchangeServiceBinding.DistinguishedFolderIdType siSentItemsFolder = mProxy.new DistinguishedFolderIdType();
        siSentItemsFolder.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.sentitems;
        siSendItem.SavedItemFolderId.Item = siSentItemsFolder;
        // Saving a copy is switched on explicitly, together with the Sent Items target set above.
        siSendItem.SaveItemToFolder = true;

        siSendItem.ItemIds[0] = iiCreateItemid;


        ExchangeServiceBinding.SendItemResponseType srSendItemReponseMessage = mProxy.SendItem(siSendItem);


        // Only the first response message is checked.
        if (srSendItemReponseMessage.ResponseMessages.Items[0].ResponseClass == ExchangeServiceBinding.ResponseClassType.Error) {
            CallLogger.Log("Error sending message : " + srSendItemReponseMessage.ResponseMessages.Items[0].MessageText);
        }
    }


    /**
     * Uploads one file as an attachment of the given item. It returns the parent item's ID and new
     * change key taken from the reply, or null when the server reports an error class.
     */
    private ExchangeServiceBinding.ItemIdType addAttachmentToItem(String att, ExchangeServiceBinding.ItemIdType iiItemid) throws WebServiceException, IOException {
        ExchangeServiceBinding.ItemIdType iiAttachmentItemid = mProxy.new ItemIdType();
        File fl = new File(att);
        FileInputStream fis = new FileInputStream(att);
        // The whole file is read into memory as one byte array sized from the file length.
        byte[] buff = new byte[(int) fl.length()];
        fis.read(buff);
        fis.close();

        // The attachment's name is the file name without its directory.
        ExchangeServiceBinding.FileAttachmentType faFileAttach = mProxy.new FileAttachmentType();
        faFileAttach.Content = buff;
        faFileAttach.Name = fl.getName();

        ExchangeServiceBinding.CreateAttachmentType amAttachmentMessage = mProxy.new CreateAttachmentType();
        amAttachmentMessage.Attachments = new ExchangeServiceBinding.AttachmentType[1];
        amAttachmentMessage.Attachments[0] = faFileAttach;
        amAttachmentMessage.ParentItemId = iiItemid;
        ExchangeServiceBinding.CreateAttachmentResponseType caCreateAttachmentResponse = mProxy.CreateAttachment(amAttachmentMessage);


        if (caCreateAttachmentResponse.ResponseMessages.Items[0].ResponseClass == ExchangeServiceBinding.ResponseClassType.Error) {
            CallLogger.Log("Error attaching file : " + caCreateAttachmentResponse.ResponseMessages.Items[0].MessageText);
            iiAttachmentItemid = null;
        } else {
            ExchangeServiceBinding.AttachmentInfoResponseMessageType amAttachmentResponseMessage = (ExchangeServiceBinding.AttachmentInfoResponseMessageType) caCreateAttachmentResponse.ResponseMessages.Items[0];

            CallLogger.Log("Attachment was created");

            // The reply's root item ID and change key point at the parent message after the
            // attachment was added.
            iiAttachmentItemid.Id = amAttachmentResponseMessage.Attachments[0].AttachmentId.RootItemId;
            iiAttachmentItemid.ChangeKey = amAttachmentResponseMessage.Attachments[0].AttachmentId.RootItemChangeKey;
        }
        return iiAttachmentItemid;


    }

    /**
     * Sets or clears the read flag of one message with UpdateItem, saving only. It returns true
     * whenever a response message arrives, even one carrying an error code, which is only logged.
     * It returns false for an empty reply or an exception.
     */
    @Override
    public boolean MarkItemRead(StatusBarUpdater uiUpdater,
                                AccountParameters accountParams,
                                String originalMessageID,
                                String originalMessageChangeKey,
                                StringBuilder sbError, boolean bRead) {
        try {
            ExchangeServiceBinding.UpdateItemType uit = mProxy.new UpdateItemType();
            // SaveOnly keeps the update from triggering any sending.
            uit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SaveOnly;
            uit.MessageDispositionSpecified = true;

            ExchangeServiceBinding.ItemIdType iit = mProxy.new ItemIdType();
            iit.Id = originalMessageID;
            iit.ChangeKey =originalMessageChangeKey;

            // One item change with one update.
            uit.ItemChanges = new ExchangeServiceBinding.ItemChangeType[1];
            ExchangeServiceBinding.ItemChangeType ict=mProxy.new ItemChangeType();
            ict.Item = iit;
            ict.Updates=new ExchangeServiceBinding.ItemChangeDescriptionType[1];
            uit.ItemChanges[0] = ict;

            // The update path names message:IsRead, and the value travels in a MessageType with
            // only IsRead set and flagged as specified.
            ExchangeServiceBinding.PathToUnindexedFieldType pift = mProxy.new PathToUnindexedFieldType();
            pift.FieldURI = ExchangeServiceBinding.UnindexedFieldURIType.messageIsRead;
            ExchangeServiceBinding.MessageType msgit = mProxy.new MessageType();
            msgit.IsRead=bRead;
            msgit.IsReadSpecified=true;

            ExchangeServiceBinding.SetItemFieldType sift=mProxy.new SetItemFieldType();
            sift.Item=pift;
            sift.Item1=msgit;
            ict.Updates[0]=sift;
            // AutoResolve lets the server settle a conflict when the change key is out of date.
            uit.ConflictResolution=ExchangeServiceBinding.ConflictResolutionType.AutoResolve;
            ExchangeServiceBinding.UpdateItemResponseType uirt=mProxy.UpdateItem(uit);

            if (uirt == null || uirt.ResponseMessages == null || uirt.ResponseMessages.Items == null ||
                    uirt.ResponseMessages.Items.length <= 0) {
                Log.e("WND-DBG", "Error updating message");
                return false;
            }

          // Only the first response message is looked at.
          ExchangeServiceBinding.UpdateItemResponseMessageType  iirm = (ExchangeServiceBinding.UpdateItemResponseMessageType)uirt.ResponseMessages.Items[0];
            if (iirm.ResponseCode != ExchangeServiceBinding.ResponseCodeType.NoError) {
                Log.e("WND-DBG", "Error updating message :"+iirm.MessageText);
            }
            return true;
            }catch (Exception ex){

            }
            return false;
    }

    /**
     * Turns an address string into EWS recipients. It returns null for a null or empty string or
     * when parsing finds no addresses, so the request leaves that recipient list out. Entries
     * without a valid email address are resolved against the server first.
     */
    private ExchangeServiceBinding.EmailAddressType[] MakeRecipientArray(ExchangeServiceBinding proxy,String strTo) {
        ExchangeServiceBinding.EmailAddressType[] addarray = null;
        if (strTo != null && strTo.length() != 0) {

            ArrayList<Addressee> adds = Addressee.ParseAddresses(strTo);
            if (adds != null && adds.size() >= 1) {
                addarray = new ExchangeServiceBinding.EmailAddressType[adds.size()];
                for (int i = 0; i < adds.size(); i++) {
                    Addressee ad = adds.get(i);
                    // A bare name is replaced by the address ResolveNames finds. If nothing is
                    // found, the original text is kept.
                    if (!Addressee.IsValidEmail(ad.Email)) {
                        //need to resolve name
                        ad.Email=resolveName(ad.Email);

                    }
                    ExchangeServiceBinding.EmailAddressType eat = proxy.new EmailAddressType();
                    eat.EmailAddress = ad.Email;
                    eat.Name = ad.Name;
                    addarray[i] = eat;
                }
            }
        }
        return addarray;
    }

    /**
     * Asks the server to resolve a name and returns the first resolution's mailbox address. Any
     * failure or empty result returns the input unchanged.
     */
    private String resolveName(String email) {
        try {

            ExchangeServiceBinding.ResolveNamesType rnt=mProxy.new ResolveNamesType();
            rnt.ReturnFullContactData=true;
            rnt.UnresolvedEntry=email;
            ExchangeServiceBinding.ResolveNamesResponseType rnrt=mProxy.ResolveNames(rnt);
            if (rnrt != null && rnrt.ResponseMessages != null && rnrt.ResponseMessages.Items != null &&
                    rnrt.ResponseMessages.Items.length > 0){
                // Only the first response message and its first resolution are used.
                ExchangeServiceBinding.ResolveNamesResponseMessageType rnrmt=(ExchangeServiceBinding.ResolveNamesResponseMessageType)rnrt.ResponseMessages.Items[0];
                if (rnrmt.ResolutionSet!=null && rnrmt.ResolutionSet.Resolution!=null && rnrmt.ResolutionSet.Resolution.length> 0){
                    ExchangeServiceBinding.ResolutionType rt=rnrmt.ResolutionSet.Resolution[0];
                    if (rt.Mailbox!=null && rt.Mailbox.EmailAddress!=null && rt.Mailbox.EmailAddress.length()>0){
                        return rt.Mailbox.EmailAddress;

                    }

                }


            }

        }
        catch (Exception ex){
            Log.e("WND-DBG","Exception resolving address:"+ex.getMessage());

        }

        return email;
    }
	
	/**
	 * Result of comparing a local value with the stored original: DELETE clears the server field,
	 * CHANGE sets it, NOCHANGE sends nothing.
	 */
	enum FieldOperation {DELETE,CHANGE,NOCHANGE};
	

    /**
     * Downloads all contacts page by page and saves them locally
     */
    @Override
	public int fetchAllContacts(StatusBarUpdater uiupdater,AccountParameters accountParms, StringBuilder sbError) {
        // Reloads every contact in the server's contacts folder, ten IDs per page, fetching each
        // page in full and saving its contacts. Local contacts are cleared once, just before the
        // first contact ID is kept. It returns 0 on success, since nothing increases the count,
        // and -1 on failure.
        int nChanges = 0;
		try {
        	
	        	// Returns -1 without any request when the connection cannot be prepared.
	        	if(!initializeForCall(sbError))
	        		return -1;
	        
                UIHelpers.UpdateUI(uiupdater, null, "Starting download...");

                ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
                fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
                ExchangeServiceBinding.DistinguishedFolderIdType dfid=mProxy.new DistinguishedFolderIdType();
                dfid.Id=ExchangeServiceBinding.DistinguishedFolderIdNameType.contacts;
                fit.ParentFolderIds[0]=dfid;
                fit.Traversal=ExchangeServiceBinding.ItemQueryTraversalType.Shallow;
                ExchangeServiceBinding.ItemResponseShapeType irst=mProxy.new ItemResponseShapeType();
                // The listing asks only for IDs. getChangedEmailsBatch fetches the full contacts.
                irst.BaseShape=ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
                irst.IncludeMimeContent=false;
                irst.IncludeMimeContentSpecified=true;
                fit.ItemShape=irst;
              
                ExchangeServiceBinding.IndexedPageViewType ipv=mProxy.new IndexedPageViewType();
                fit.Item=ipv;
                ipv.BasePoint=ExchangeServiceBinding.IndexBasePointType.Beginning;
                ipv.Offset=0;
                ipv.MaxEntriesReturned=10;
                ipv.MaxEntriesReturnedSpecified=true;
               
                boolean bEndLoop=false;
                // Clearing waits for the first contact actually returned, so a failing first
                // request leaves local contacts in place.
                boolean bNeedsClearing=true;
                int nContactsSeen=0;
                int nTotalContacts=0;
                while(!bEndLoop)
                {
                	ArrayList<String> contactIDs= new ArrayList<String>();
	                ExchangeServiceBinding.FindItemResponseType firt=mProxy.FindItem(fit);
	                // An empty reply on any page ends with -1. Contacts from earlier pages are
	                // already saved and stay.
	                if(firt==null || firt.ResponseMessages==null|| firt.ResponseMessages.Items==null || firt.ResponseMessages.Items.length<=0)
	                {
	                    UIHelpers.UpdateUI(uiupdater, "Error", "Failed fetching contacts.");
	                    nChanges= -1;
	                    bEndLoop=true;
	                    break;
	                }
	                
	                for(int i=0;i<firt.ResponseMessages.Items.length;i++)
	                {
	                	ExchangeServiceBinding.FindItemResponseMessageType firmt=(ExchangeServiceBinding.FindItemResponseMessageType)firt.ResponseMessages.Items[i];
	                    
	                	if(firmt.RootFolder!=null && firmt.RootFolder.Item!=null )
	                    {
	                        // The total in view feeds the progress text.
	                        nTotalContacts=firmt.RootFolder.TotalItemsInView;
	                        ExchangeServiceBinding.ItemType[] Items=((ExchangeServiceBinding.ArrayOfRealItemsType) firmt.RootFolder.Item).Items;
	                    	if(Items!=null)
	                    	{
	                    		 for(int itm=0;itm<Items.length;itm++)
	                             {
	                                 ExchangeServiceBinding.ItemType realitm=Items[itm];
	                                 if(realitm.getClass().equals(ExchangeServiceBinding.ContactItemType.class))
	                                 {
	                                     // Existing contacts for the account are removed once,
	                                     // just before the first new ID is kept.
	                                     if(bNeedsClearing )
	                                     {
	                                         clearAllContacts(accountParms.AccountID);
	                                         bNeedsClearing=false;
	                                     }
	                                     contactIDs.add(realitm.ItemId.Id);
	                                 }
	                             }
	                    	}
	                   }
	
	                	if(contactIDs.size()>0)
	                	{
		                    ArrayList<String> brandNewMails = new ArrayList<String>();
		                    ArrayList<MailMessage> addedChangedMail=new ArrayList<MailMessage>();
		                    ArrayList<Contact> addedChangedContacts=new ArrayList<Contact>();
		                    ArrayList<Task> addedChangedTasks=new ArrayList<Task>();
		                    // The page's contacts are fetched in full. Any other item kinds land
		                    // in throwaway lists.
		                    getChangedEmailsBatch(uiupdater, brandNewMails, contactIDs, addedChangedMail, addedChangedContacts, addedChangedTasks);
		                    
		                    nContactsSeen+=addedChangedContacts.size();
		                    for(int ic=0;ic<addedChangedContacts.size();ic++)
		                    {
		                            SaveContact(accountParms.AccountID, addedChangedContacts.get(ic));
		                    }
		                    UIHelpers.UpdateUI(uiupdater, null, String.format("Got %d contacts of %d",nContactsSeen,nTotalContacts));
		                }
	                	// Paging ends on the last page, or when the server gives no positive next
	                	// offset.
	                	if(firmt.RootFolder.IncludesLastItemInRange || firmt.RootFolder.IndexedPagingOffset<1)
	                    {
	                        bEndLoop=true;
	                        break;
	                    }
	
	                	// A new page view starts at the offset the server reported.
	                	ipv=mProxy.new IndexedPageViewType();
	                	fit.Item=ipv;
	                	ipv.BasePoint=ExchangeServiceBinding.IndexBasePointType.Beginning;
	                    ipv.Offset=firmt.RootFolder.IndexedPagingOffset;
	                    UIHelpers.UpdateUI(uiupdater, null, String.format("Downloaded %d of %d",firmt.RootFolder.IndexedPagingOffset,firmt.RootFolder.TotalItemsInView));
	                     
	                    ipv.MaxEntriesReturned=10;
	                    ipv.MaxEntriesReturnedSpecified=true;
	                }
                }
                UIHelpers.UpdateUI(uiupdater, null, "Done fetching contacts.");
            }
            catch(Exception ex)
            {
                String err=ex.getMessage() + "-> Error synchronizing";
                sbError.append(err);
                Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
                UIHelpers.UpdateUI(uiupdater, "Error", err);
                nChanges=-1;
            }
		return nChanges;
	}
    
	/**
	 * Moves one item to Deleted Items, covering all task occurrences and sending meeting
	 * cancellations to all attendees. It returns true without any request when the item has no ID
	 * or change key. It returns true whenever a response message arrives, even with an error code,
	 * and false otherwise.
	 */
	@Override
	public boolean DeleteItem(StatusBarUpdater uiUpdater,AccountParameters accountParams, String ItemID,String ItemChangeKey, StringBuilder sbError) {
        try
        {
            UIHelpers.UpdateUI(uiUpdater, null, "Deleting item...");
          
          	if(ItemID==null || ItemChangeKey==null)
          		return true;//No item was created on server to delete
          	
          	ExchangeServiceBinding.DeleteItemType dit=mProxy.new DeleteItemType();
            // MoveToDeletedItems keeps the item recoverable in Deleted Items instead of removing
            // it.
            dit.DeleteType=ExchangeServiceBinding.DisposalType.MoveToDeletedItems;
            dit.AffectedTaskOccurrences=ExchangeServiceBinding.AffectedTaskOccurrencesType.AllOccurrences;
            dit.AffectedTaskOccurrencesSpecified=true;
            // Cancellation settings apply only when the item is a meeting.
            dit.SendMeetingCancellations=ExchangeServiceBinding.CalendarItemCreateOrDeleteOperationType.SendToAllAndSaveCopy;
            dit.SendMeetingCancellationsSpecified=true;
            dit.ItemIds=new ExchangeServiceBinding.BaseItemIdType[1];
            ExchangeServiceBinding.ItemIdType biid=mProxy.new ItemIdType();
            biid.Id=ItemID;
            biid.ChangeKey=ItemChangeKey;
            dit.ItemIds[0]=biid;

            ExchangeServiceBinding.DeleteItemResponseType dirt=mProxy.DeleteItem(dit);
            if(dirt!=null && dirt.ResponseMessages!=null && dirt.ResponseMessages.Items!=null && dirt.ResponseMessages.Items.length>0)
            {
                ExchangeServiceBinding.ResponseMessageType iirm=dirt.ResponseMessages.Items[0];
                // An error code is only logged. The call still reports success below.
                if(iirm.ResponseCode!=ExchangeServiceBinding.ResponseCodeType.NoError)
                    Log.e("WND-DBG","Error deleting item :"+ iirm.MessageText);
                
                return true;
            }
            else
                Log.e("WND-DBG","Error deleting item");
        }
        catch(Exception e)
        {
            Log.e("WND-DBG","Exception deleting item:"+ e.getMessage());
        }
		return false;
    }

	/**
	 * A contact with no original server ID is created. Otherwise its changes against the stored
	 * original are sent. Exceptions are logged and give false.
	 */
	@Override
	public boolean CreateUpdateContact(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters accountParams, Contact cnt,
			StringBuilder sbError) {
		boolean result=false;
        try
        {
            UIHelpers.UpdateUI(uiUpdater, null, "Updating contact...");
            
            if(cnt.OriginalContactID==null)//New contact
            	result=createContactItem(cnt);
            else
            	result=updateContactItem(db, cnt);
        }
        catch(Exception e)
        {
            Log.e("WND-DBG","Exception sending message:"+ e.getMessage());
        }
		return result;
	}

	/**
	 * Sends a contact's edits as field-level changes. The stored original row is loaded by
	 * OriginalContactID, and getChanges diffs the edited contact against it. It returns true
	 * without contacting the server when the original is missing or nothing differs. It also
	 * returns true for any response message, and false for an empty reply or an exception.
	 */
	private boolean updateContactItem(SQLiteDatabase db, Contact cnt) {
		try
        {
            ExchangeServiceBinding.UpdateItemType uit=mProxy.new UpdateItemType();
            ExchangeServiceBinding.ItemIdType iit=mProxy.new ItemIdType();
            iit.Id=cnt.OriginalContactID;
            iit.ChangeKey=cnt.OriginalContactChangeKey;

            Contact org = null;
            
           {
        	 //Fetch original contact
	   		Contact nt=new Contact();
			String error="";
			// Loads the stored contact whose ContactID equals the edited contact's original ID,
			// using a bound query parameter.
			ArrayList<DBBase> al = nt.loadWhere(db,false, cnt.getColumnNames(), "ContactID=?",new String[]{cnt.OriginalContactID}, null, null, null, null, error );
			// Without a stored original there is nothing to diff against, so the edit is not sent
			// and success is reported.
			if(al==null || al.size()==0)
				return true;
			org = (Contact) al.get(0);
			if(org==null)
				return true;
           }
           // The diff against the stored copy is why needsOriginalInfoForEdits returns true: the
           // original row must survive until this runs.
           ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = getChanges(cnt, org);
            if(clchanges==null || clchanges.size()==0)
            	return true;//no changes to apply

            uit.ItemChanges=new ExchangeServiceBinding.ItemChangeType[1];
            ExchangeServiceBinding.ItemChangeType ict=mProxy.new ItemChangeType();
            ict.Item=iit;
            // All field changes go into one ItemChange on the single item.
            ict.Updates=new ExchangeServiceBinding.ItemChangeDescriptionType[clchanges.size()];
            uit.ItemChanges[0]=ict;
            
            for(int i=0;i<clchanges.size();i++)
            {
            	ExchangeServiceBinding.ItemChangeDescriptionType icdt = clchanges.get(i);
            	ict.Updates[i]=icdt;
            }

            // AutoResolve lets the server settle conflicts from a stale change key.
            uit.ConflictResolution=ExchangeServiceBinding.ConflictResolutionType.AutoResolve;
            ExchangeServiceBinding.UpdateItemResponseType uirt=mProxy.UpdateItem(uit);
            if(uirt!=null && uirt.ResponseMessages!=null && uirt.ResponseMessages.Items!=null && uirt.ResponseMessages.Items.length>0)
            {
                ExchangeServiceBinding.UpdateItemResponseMessageType iirm=(ExchangeServiceBinding.UpdateItemResponseMessageType)uirt.ResponseMessages.Items[0];
                if(iirm.ResponseCode!=ExchangeServiceBinding.ResponseCodeType.NoError)
                    Log.e("WND-DBG","Error updating Contact :"+ iirm.MessageText);
                    
                // Any response message counts as success. Error codes are only logged.
                return true;
            }
            else
                Log.e("WND-DBG","Error updating contact");
        }
        catch(Exception e)
        {
        }
        return false;
	}

	/**
	 * Builds the field changes for a contact by comparing each edited field with the stored
	 * original through getOperationForField. A cleared field becomes a delete, and a new or
	 * different value becomes a set. Phones, emails and addresses go through the indexed helpers
	 * by dictionary key.
	 */
	private ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> getChanges(Contact cnt, Contact org) {
		 ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = new ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType>();
		
		// The note maps to the item body.
		FieldOperation fo=getOperationForField(cnt.Note, org.Note);
       	if(fo==FieldOperation.DELETE)
       		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemBody,clchanges);
       	else if (fo==FieldOperation.CHANGE)
       	{
            // Each set change carries a fresh ContactItemType holding only the field being set.
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.Body=mProxy.new BodyType();
            // Notes are always sent as plain text.
            cit.Body.BodyType1=ExchangeServiceBinding.BodyTypeType.Text;
            cit.Body.Value=cnt.Note;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemBody,cit,clchanges);
       	}
       	
       	fo=getOperationForField(cnt.AssistantName, org.AssistantName);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsAssistantName,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.AssistantName=cnt.AssistantName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsAssistantName,cit,clchanges);
        }

       	fo=getOperationForField(cnt.ManagerName, org.ManagerName);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsManager,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.Manager=cnt.ManagerName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsManager,cit,clchanges);
        }

       	fo=getOperationForField(cnt.Department, org.Department);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsDepartment,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.Department=cnt.Department;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsDepartment,cit,clchanges);
        }

       	fo=getOperationForField(cnt.OfficeLocation, org.OfficeLocation);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsOfficeLocation,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.OfficeLocation=cnt.OfficeLocation;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsOfficeLocation,cit,clchanges);
        }

       	fo=getOperationForField(cnt.WebPage, org.WebPage);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsBusinessHomePage,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.BusinessHomePage=cnt.WebPage;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsBusinessHomePage,cit,clchanges);
        }

       	fo=getOperationForField(cnt.FirstName, org.FirstName);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsGivenName,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.GivenName=cnt.FirstName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsGivenName,cit,clchanges);
        }

       	// The full name maps to two server fields, FileAs and DisplayName, which are deleted or
       	// set together.
       	fo=getOperationForField(cnt.FullName, org.FullName);
    	if(fo==FieldOperation.DELETE)
    	{
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsFileAs,clchanges);
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsDisplayName,clchanges);
    	}
    	else if (fo==FieldOperation.CHANGE)
        {
    		ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.FileAs=cnt.FullName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsFileAs,cit,clchanges);
            cit=mProxy.new ContactItemType();
            cit.DisplayName=cnt.FullName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsDisplayName,cit,clchanges);
        }

       	fo=getOperationForField(cnt.MI, org.MI);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsMiddleName,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.MiddleName=cnt.MI;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsMiddleName,cit,clchanges);
        }

       	fo=getOperationForField(cnt.LastName, org.LastName);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsSurname,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.Surname=cnt.LastName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsSurname,cit,clchanges);
        }

       	fo=getOperationForField(cnt.SpouseName, org.SpouseName);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsSpouseName,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.SpouseName=cnt.SpouseName;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsSpouseName,cit,clchanges);
        }

       	fo=getOperationForField(cnt.Title, org.Title);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsJobTitle,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.JobTitle=cnt.Title;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsJobTitle,cit,clchanges);
        }

       	// Dates use the Date overload, where null and time 0 both count as empty.
       	fo=getOperationForField(cnt.Birthday, org.Birthday);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsBirthday,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.Birthday=cnt.Birthday;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsBirthday,cit,clchanges);
        }

       	fo=getOperationForField(cnt.WeddingAnniversary, org.WeddingAnniversary);
    	if(fo==FieldOperation.DELETE)
    		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsWeddingAnniversary,clchanges);
    	else if (fo==FieldOperation.CHANGE)
        {
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.WeddingAnniversary=cnt.WeddingAnniversary;
            addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.contactsWeddingAnniversary,cit,clchanges);
        }

       	//Numbers
       	handlePhoneType(cnt.WPhone, org.WPhone, ExchangeServiceBinding.PhoneNumberKeyType.BusinessPhone,clchanges);
       	// Six phone keys are compared, each as its own indexed field.
       	handlePhoneType(cnt.HPhone, org.HPhone, ExchangeServiceBinding.PhoneNumberKeyType.HomePhone,clchanges);
       	handlePhoneType(cnt.MPhone, org.MPhone, ExchangeServiceBinding.PhoneNumberKeyType.MobilePhone,clchanges);
       	
       	handlePhoneType(cnt.WFax, org.WFax, ExchangeServiceBinding.PhoneNumberKeyType.BusinessFax,clchanges);
       	handlePhoneType(cnt.HFax, org.HFax, ExchangeServiceBinding.PhoneNumberKeyType.HomeFax,clchanges);
       	handlePhoneType(cnt.OFax, org.OFax, ExchangeServiceBinding.PhoneNumberKeyType.OtherFax,clchanges);
       	
       	//Emails
       	handleEmailType(cnt.Email1, org.Email1, ExchangeServiceBinding.EmailAddressKeyType.EmailAddress1,clchanges);
       	// The three email slots are compared by key.
       	handleEmailType(cnt.Email2, org.Email2, ExchangeServiceBinding.EmailAddressKeyType.EmailAddress2, clchanges);
       	handleEmailType(cnt.Email3, org.Email3, ExchangeServiceBinding.EmailAddressKeyType.EmailAddress3, clchanges);
       	
       	//Addresses
       	handleAddressType(cnt.WAddress, org.WAddress, ExchangeServiceBinding.PhysicalAddressKeyType.Business,clchanges);
       	// Addresses are compared part by part through handleAddressType.
       	handleAddressType(cnt.HAddress, org.HAddress, ExchangeServiceBinding.PhysicalAddressKeyType.Home,clchanges);
       	handleAddressType(cnt.OAddress, org.OAddress, ExchangeServiceBinding.PhysicalAddressKeyType.Other,clchanges);
       	
		return clchanges;
	}
	/***
	 * handles saving incremental changes to address type
	 * @param valnew the value that the field contains on the phone now
	 * @param valorg the value that the field contains on the server now
	 * @param key the index where the changed value is
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void handleAddressType(String valnew, String valorg, PhysicalAddressKeyType key, ArrayList<ItemChangeDescriptionType> clchanges) {
		// Splits both address strings and compares street, city, state, country and postal code
		// separately. Each part that differs gets its own indexed change under the given key. For
		// example, old "A\nB" and new "A\nC" give one set change for city.
		PhysicalAddressDictionaryEntryType newadd=splitAddress(valnew);
		PhysicalAddressDictionaryEntryType orgadd=splitAddress(valorg);
		
		FieldOperation fo=getOperationForField(newadd.Street, orgadd.Street);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhysicalAddressStreet, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			// Each set change carries a contact with one address entry holding only the changed
			// part, under the same key.
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[1];
			PhysicalAddressDictionaryEntryType pdet=mProxy.new PhysicalAddressDictionaryEntryType();
			pdet.Key=key;
			pdet.Street=newadd.Street;
			newcontact.PhysicalAddresses[0]=pdet;
			addSetItemTypeIndexed(contactsPhysicalAddressStreet, key.toString(), newcontact, clchanges);
		}
		fo=getOperationForField(newadd.City, orgadd.City);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhysicalAddressCity, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[1];
			PhysicalAddressDictionaryEntryType pdet=mProxy.new PhysicalAddressDictionaryEntryType();
			pdet.Key=key;
			pdet.City=newadd.City;
			newcontact.PhysicalAddresses[0]=pdet;
			addSetItemTypeIndexed(contactsPhysicalAddressCity, key.toString(), newcontact, clchanges);
		}			
		fo=getOperationForField(newadd.State, orgadd.State);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhysicalAddressState, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[1];
			PhysicalAddressDictionaryEntryType pdet=mProxy.new PhysicalAddressDictionaryEntryType();
			pdet.Key=key;
			pdet.State=newadd.State;
			newcontact.PhysicalAddresses[0]=pdet;
			addSetItemTypeIndexed(contactsPhysicalAddressState, key.toString(), newcontact, clchanges);
		}			
		fo=getOperationForField(newadd.CountryOrRegion, orgadd.CountryOrRegion);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhysicalAddressCountryOrRegion, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[1];
			PhysicalAddressDictionaryEntryType pdet=mProxy.new PhysicalAddressDictionaryEntryType();
			pdet.Key=key;
			pdet.CountryOrRegion=newadd.CountryOrRegion;
			newcontact.PhysicalAddresses[0]=pdet;
			addSetItemTypeIndexed(contactsPhysicalAddressCountryOrRegion, key.toString(), newcontact, clchanges);
		}			
		fo=getOperationForField(newadd.PostalCode, orgadd.PostalCode);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhysicalAddressPostalCode, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[1];
			PhysicalAddressDictionaryEntryType pdet=mProxy.new PhysicalAddressDictionaryEntryType();
			pdet.Key=key;
			pdet.PostalCode=newadd.PostalCode;
			newcontact.PhysicalAddresses[0]=pdet;
			addSetItemTypeIndexed(contactsPhysicalAddressPostalCode, key.toString(), newcontact, clchanges);
		}						
	}
	
	/***
	 * handles saving incremental changes to phone type
	 * @param valnew the value that the field contains on the phone now
	 * @param valorg the value that the field contains on the server now
	 * @param key the index where the changed value is
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void handlePhoneType(String valnew, String valorg, PhoneNumberKeyType key, ArrayList<ItemChangeDescriptionType> clchanges) {
		// Compares one phone value with its original. A delete or set change is queued for the
		// given phone key, and nothing when they match.
		FieldOperation fo=getOperationForField(valnew, valorg);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhoneNumber, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.PhoneNumbers=new PhoneNumberDictionaryEntryType[1];
			PhoneNumberDictionaryEntryType pdet=mProxy.new PhoneNumberDictionaryEntryType();
			pdet.Key=key;
			pdet.Value=valnew;
			newcontact.PhoneNumbers[0]=pdet;
			addSetItemTypeIndexed(contactsPhoneNumber, key.toString(), newcontact, clchanges);
		}		
	}
	/***
	 * handles saving incremental changes to e-mail type
	 * @param valnew the value that the field contains on the phone now
	 * @param valorg the value that the field contains on the server now
	 * @param key the index where the changed value is
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void handleEmailType(String valnew, String valorg, EmailAddressKeyType key, ArrayList<ItemChangeDescriptionType> clchanges) {
		// Compares one email slot with its original. A delete or set change is queued for that
		// key, and nothing when they match.
		FieldOperation fo=getOperationForField(valnew, valorg);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsEmailAddress, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			ContactItemType newcontact=mProxy.new ContactItemType();
			newcontact.EmailAddresses=new EmailAddressDictionaryEntryType[1];
			EmailAddressDictionaryEntryType pdet=mProxy.new EmailAddressDictionaryEntryType();
			pdet.Key=key;
			pdet.Value=valnew;
			newcontact.EmailAddresses[0]=pdet;
			addSetItemTypeIndexed(contactsEmailAddress, key.toString(), newcontact, clchanges);
		}		
	}
	
	/***
	 * adds an update request to the updates collection passed in. This method deals with indexed fields
	 * @param fldtype one of the values of DictionaryURIType, which specifies the field in which the item is
	 * @param index dictionary index of the item that we are updating
	 * @param cit a filled in contact info item which contains the data for the update
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void addSetItemTypeIndexed(DictionaryURIType fldtype, String index, ContactItemType cit, ArrayList<ItemChangeDescriptionType> clchanges){
		// Indexed paths name the dictionary field plus the key's name as the index. For example,
		// the phone field with index "BusinessPhone" targets only the business phone entry.
		PathToIndexedFieldType pift=mProxy.new PathToIndexedFieldType();
		pift.FieldIndex=index;
		pift.FieldURI=fldtype;
		SetItemFieldType sift=mProxy.new SetItemFieldType();
		sift.Item=pift;
		sift.Item1=cit;
		clchanges.add(sift);		
	}
	
	/**
	 * adds a request to delete an indexed field to the changes collection passed in
	 * @param fldType one of the values of DictionaryURIType, which specifies the field in which the item is
	 * @param index dictionary index of the item that we are updating
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void addDeleteItemTypeIndexed(DictionaryURIType fldType, String index, ArrayList<ItemChangeDescriptionType> clchanges){
		// Deletes one dictionary entry, named by field and index, without touching the others.
		PathToIndexedFieldType pift=mProxy.new PathToIndexedFieldType();
		pift.FieldIndex=index;
		pift.FieldURI=fldType;
		DeleteItemFieldType dift=mProxy.new DeleteItemFieldType();
		dift.Item=pift;
		clchanges.add(dift);
	}
	
	/**
	 * returns an operation on a field based on the old and new values of the field
	 * @param newfld value currently on phone
	 * @param oldfld valeu that the server has now
	 * @return a type of update operation that needs to happen to the field for it to be correct
	 */
	private FieldOperation getOperationForField(Date newfld, Date oldfld) {
		// Dates: null and time 0 both count as empty. Both empty gives NOCHANGE, a new empty with
		// a positive old gives DELETE, and a positive new with an empty old gives CHANGE.
		// Otherwise equal times give NOCHANGE and different times give CHANGE.
		if ((newfld==null || newfld.getTime()==0) && (oldfld==null || oldfld.getTime()==0)){
			return FieldOperation.NOCHANGE; //nothing to do. They match
		}else if ((newfld==null || newfld.getTime()==0) && ((oldfld!=null) && (oldfld.getTime()>0))){
			// For example, a birthday cleared on the phone while the server still has one means
			// DELETE.
			return FieldOperation.DELETE;
		} else if ((newfld!=null) && (newfld.getTime()>0) && ((oldfld==null) || (oldfld.getTime()==0))){
			return FieldOperation.CHANGE;
		} else if (newfld.equals(oldfld)){
			return FieldOperation.NOCHANGE;
		} else {
			return FieldOperation.CHANGE;
		}
	}
	/**
	 * returns an operation on a field based on the old and new values of the field
	 * @param newfld value currently on phone
	 * @param oldfld valeu that the server has now
	 * @return a type of update operation that needs to happen to the field for it to be correct
	 */
	private FieldOperation getOperationForField(String newfld, String oldfld) {
		// Strings: null and empty count alike, as judged by isNullOrEmpty. For example, "" and
		// null give NOCHANGE, "x" and "" give CHANGE, "" and "x" give DELETE. Non-empty values are
		// compared case-sensitively, so "x" and "X" give CHANGE.
		if (StoopidHelpers.isNullOrEmpty(newfld) && StoopidHelpers.isNullOrEmpty(oldfld)){
			return FieldOperation.NOCHANGE; //nothing to do. They match
		} else if (!StoopidHelpers.isNullOrEmpty(newfld) && StoopidHelpers.isNullOrEmpty(oldfld)) {
			return FieldOperation.CHANGE;
		} else if (StoopidHelpers.isNullOrEmpty(newfld) && !StoopidHelpers.isNullOrEmpty(oldfld)) {
			return FieldOperation.DELETE;
		} else if (newfld.equals(oldfld)){
			return FieldOperation.NOCHANGE;
		} else {
			return FieldOperation.CHANGE;
		}
	}

	/**
	 * adds a request to set the value of a specific unindexed field to the list of requests that we will later fire off to exchange
	 * @param fldtype one of the values of UnindexedFieldURIType, which specifies the field in which the item is
	 * @param cit a filled in contact info item which contains the data for the update
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void addSetItemTypeUnindexed(UnindexedFieldURIType fldtype,ContactItemType cit,ArrayList<ItemChangeDescriptionType> clchanges) {
		// The set change pairs the field path with a contact item that carries the new value.
		PathToUnindexedFieldType pift=mProxy.new PathToUnindexedFieldType();
		pift.FieldURI=fldtype;
		SetItemFieldType sift=mProxy.new SetItemFieldType();
		sift.Item=pift;
		sift.Item1=cit;
		clchanges.add(sift);		
	}
	/**
	 * adds a request to set the value of a specific unindexed field to the list of requests that we will later fire off to exchange
	 * @param fldtype one of the values of UnindexedFieldURIType, which specifies the field in which the item is
	 * @param cit a filled in task info item which contains the data for the update
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void addSetItemTypeUnindexed(UnindexedFieldURIType fldtype,TaskType cit,ArrayList<ItemChangeDescriptionType> clchanges) {
		// Same as the contact version, but the value travels in a task item.
		PathToUnindexedFieldType pift=mProxy.new PathToUnindexedFieldType();
		pift.FieldURI=fldtype;
		SetItemFieldType sift=mProxy.new SetItemFieldType();
		sift.Item=pift;
		sift.Item1=cit;
		clchanges.add(sift);		
	}	
	/**
	 * adds a request to set the value of a specific unindexed field to the list of requests that we will later fire off to exchange
	 * @param fldtype one of the values of UnindexedFieldURIType, which specifies the field in which the item is
	 * @param cit a filled in calendar info item which contains the data for the update
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void addSetItemTypeUnindexed(UnindexedFieldURIType fldtype,CalendarItemType cit,ArrayList<ItemChangeDescriptionType> clchanges) {
		// Same again, with the value carried by a calendar item.
		PathToUnindexedFieldType pift=mProxy.new PathToUnindexedFieldType();
		pift.FieldURI=fldtype;
		SetItemFieldType sift=mProxy.new SetItemFieldType();
		sift.Item=pift;
		sift.Item1=cit;
		clchanges.add(sift);		
	}
	
	/**
	 * adds a request to delete a specific unindexed field to the list of requests that we will later fire off to exchange
	 * @param fldtype one of the values of UnindexedFieldURIType, which specifies the field in which the item is
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void addDeleteItemTypeUnindexed(UnindexedFieldURIType fldtype,ArrayList<ItemChangeDescriptionType> clchanges) {
		// A delete change needs only the field path. No item is attached.
		DeleteItemFieldType dift=mProxy.new DeleteItemFieldType();
		PathToUnindexedFieldType pift=mProxy.new PathToUnindexedFieldType();
		pift.FieldURI=fldtype;
		dift.Item=pift;
		clchanges.add(dift);
	}
	
	
	/**
	 * createContactItem creates a contact item on the server.
	 * @param cnt contact whose values are sent to the server
	 * @return true if the server reported no error
	 */
	private boolean createContactItem(Contact cnt) {
		// Creates a new contact on the server from the local one. The full name fills FileAs,
		// Subject and DisplayName. Business, home and mobile phones, the three emails, the three
		// addresses and the note are sent when non-null. It returns true only when the first
		// response message carries NoError.
		try {
	    	ContactItemType cnit=mProxy.new ContactItemType();
	    	CreateItemType cit=mProxy.new CreateItemType();
	    	cit.Items=mProxy.new NonEmptyArrayOfAllItemsType();
	    	cit.Items.Items=new ItemType[1];
	    	cit.Items.Items[0]=cnit;
			cnit.GivenName=cnt.FirstName;
			cnit.Surname=cnt.LastName;
    		cnit.MiddleName=cnt.MI;
    		cnit.FileAs=cnt.FullName;
    		cnit.Subject=cnt.FullName;
    		cnit.DisplayName=cnt.FullName;
    		cnit.CompanyName=cnt.Organization;
    		cnit.JobTitle=cnt.Title;
    		ArrayList<PhoneNumberDictionaryEntryType> hphones=new ArrayList<PhoneNumberDictionaryEntryType>();
    		// Null values are left out of the item. Empty strings are still sent.
    		if (cnt.WPhone!=null){
    			PhoneNumberDictionaryEntryType pdt=mProxy.new PhoneNumberDictionaryEntryType();
    			pdt.Key=PhoneNumberKeyType.BusinessPhone;
    			pdt.Value=cnt.WPhone;
    			hphones.add(pdt);
    		}
    		if (cnt.HPhone!=null){
    			PhoneNumberDictionaryEntryType pdt=mProxy.new PhoneNumberDictionaryEntryType();
    			pdt.Key=PhoneNumberKeyType.HomePhone;
    			pdt.Value=cnt.HPhone;
    			hphones.add(pdt);
    		}
    		if (cnt.MPhone!=null){
    			PhoneNumberDictionaryEntryType pdt=mProxy.new PhoneNumberDictionaryEntryType();
    			pdt.Key=PhoneNumberKeyType.MobilePhone;
    			pdt.Value=cnt.MPhone;
    			hphones.add(pdt);
    		}
    		// Dictionaries are attached only when they have at least one entry, so an empty array
    		// is never sent.
    		if (hphones.size()>0){
    			cnit.PhoneNumbers=new PhoneNumberDictionaryEntryType[hphones.size()];
    			for(int i=0; i< hphones.size(); i++){
    				cnit.PhoneNumbers[i]=hphones.get(i);
    			}
    		}
    		ArrayList<EmailAddressDictionaryEntryType> hemails=new ArrayList<EmailAddressDictionaryEntryType>();
    		if (cnt.Email1!=null){
    			EmailAddressDictionaryEntryType pdt=mProxy.new EmailAddressDictionaryEntryType();
    			pdt.Key=EmailAddressKeyType.EmailAddress1;
    			pdt.Value=cnt.Email1;
    			hemails.add(pdt);
    		}
    		if (cnt.Email2!=null){
    			EmailAddressDictionaryEntryType pdt=mProxy.new EmailAddressDictionaryEntryType();
    			pdt.Key=EmailAddressKeyType.EmailAddress2;
    			pdt.Value=cnt.Email2;
    			hemails.add(pdt);
    		}
    		if (cnt.Email3!=null){
    			EmailAddressDictionaryEntryType pdt=mProxy.new EmailAddressDictionaryEntryType();
    			pdt.Key=EmailAddressKeyType.EmailAddress3;
    			pdt.Value=cnt.Email3;
    			hemails.add(pdt);
    		}
    		if (hemails.size()>0){
    			cnit.EmailAddresses=new EmailAddressDictionaryEntryType[hemails.size()];
    			for(int i=0; i< hemails.size(); i++){
    				cnit.EmailAddresses[i]=hemails.get(i);
    			}
    		}
    		ArrayList<PhysicalAddressDictionaryEntryType> hpas=new ArrayList<PhysicalAddressDictionaryEntryType>();
    		if (cnt.WAddress!=null){
    			// Address text is split back into parts by splitAddress, and the key is set
    			// afterwards.
    			PhysicalAddressDictionaryEntryType pdt=splitAddress(cnt.WAddress);
    			pdt.Key=PhysicalAddressKeyType.Business;
    			hpas.add(pdt);
    		}
    		if (cnt.HAddress!=null){
    			PhysicalAddressDictionaryEntryType pdt=splitAddress(cnt.HAddress);
    			pdt.Key=PhysicalAddressKeyType.Home;
    			hpas.add(pdt);
    		}
    		if (cnt.OAddress!=null){
    			PhysicalAddressDictionaryEntryType pdt=splitAddress(cnt.OAddress);
    			pdt.Key=PhysicalAddressKeyType.Other;
    			hpas.add(pdt);
    		}
    		if (hpas.size()>0){
    			cnit.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[hpas.size()];
    			for(int i=0; i< hpas.size(); i++){
    				cnit.PhysicalAddresses[i]=hpas.get(i);
    			}
    		}
    		// The note goes into the body as plain text.
    		if (cnt.Note!=null){
    			cnit.Body=mProxy.new BodyType();
    			cnit.Body.BodyType1=BodyTypeType.Text;
    			cnit.Body.Value=cnt.Note;
    		}
    		CreateItemResponseType cirt=mProxy.CreateItem(cit);
    		if ((cirt!=null && cirt.ResponseMessages!=null && cirt.ResponseMessages.Items!=null && 
    				cirt.ResponseMessages.Items.length>0)){
    			ItemInfoResponseMessageType iirm=(ItemInfoResponseMessageType)cirt.ResponseMessages.Items[0];
    			// Only NoError on the first response message counts as success. Error text is
    			// logged.
    			if (iirm.ResponseCode==ResponseCodeType.NoError){
    				return true;
    			} else {
    				Log.e("WND-DBG","Error saving contact:" + iirm.MessageText);
    			}
    		} else {
    			Log.e("WND-DBG","Error saving contact");
    		}
			
		} catch (Exception ex){
		}
		return false;
	}

	//refresh the folder list from the server
	@Override
	public void refreshInboxFolders(){
		// a provider fresh from getServiceProviderForAccount (setup, restore) has no proxy yet
		initializeForCall(new StringBuilder());
		// The superclass folder refresh runs first. The ActiveSync folder refresh below runs only
		// when the account's security config loads and reports provisioned. If the lookup throws,
		// sc stays null and that step is skipped.
		super.refreshInboxFolders();
		SQLiteDatabase db=getDatabase(this.mContext,false, true);
		SecurityConfig sc=null;
		//before syncing folders, make sure that we are provisioned on the Exchange 2007 SP1 servers.
		try {
			sc=SecurityConfig.getConfig(db, this.mAccountParams.AccountID);
		} catch (Exception ex){}
		if((sc!=null)&&(sc.isProvisioned())){
			this.refreshActiveSyncFolders(false);
		}
	}



	@Override
	public void refreshInboxFolders(SQLiteDatabase db) 
	{
		// bNeedsClear makes the folder table be wiped once, just before the first folder is saved.
		// bInboxSeen marks only the first folder named like the inbox as distinguished.
		boolean bNeedsClear = true, bInboxSeen = false;
		// The enabled folders are read before the table is wiped, so each folder's enabled state
		// carries over to the rebuilt rows.
		ArrayList<Folder> enabledFolders = Folder.getEnabledFolders(db);
		try
		{
			// Lists every folder under the message folder root, at any depth, with all properties.
			ExchangeServiceBinding.FindFolderType fft = mProxy.new FindFolderType();
	        fft.FolderShape = mProxy.new FolderResponseShapeType();
	        fft.FolderShape.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
	        fft.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
	        ExchangeServiceBinding.DistinguishedFolderIdType dfit = mProxy.new DistinguishedFolderIdType();
	        dfit.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.msgfolderroot;
	        fft.ParentFolderIds[0] = dfit;
	        fft.Traversal = ExchangeServiceBinding.FolderQueryTraversalType.Deep;

	        ExchangeServiceBinding.FindFolderResponseType ffrt = mProxy.FindFolder(fft);
	        // An empty reply leaves the folder table untouched.
	        if (ffrt==null || ffrt.ResponseMessages==null || ffrt.ResponseMessages.Items==null || ffrt.ResponseMessages.Items.length<=0)
	        {
	        	return;
	        }
	        for (int i = 0; i < ffrt.ResponseMessages.Items.length; i++)
	        {
	        	// Response messages of other classes are skipped.
	        	if(ffrt.ResponseMessages.Items[i].getClass().equals(ExchangeServiceBinding.FindFolderResponseMessageType.class))
	        	{
		            ExchangeServiceBinding.FindFolderResponseMessageType firmt = (ExchangeServiceBinding.FindFolderResponseMessageType)ffrt.ResponseMessages.Items[i];
		            for(int j=0;firmt.RootFolder!=null&&firmt.RootFolder.Folders!=null&&j<firmt.RootFolder.Folders.length;j++)
		            {
		            	ExchangeServiceBinding.BaseFolderType bft = firmt.RootFolder.Folders[j];
		            	// Mail, calendar, contacts and tasks folders are kept, matched
		            	// case-insensitively on the element name. Other folder kinds are ignored.
		            	if(bft.ParentTag!=null&&(bft.ParentTag.equalsIgnoreCase("folder")||bft.ParentTag.equalsIgnoreCase("calendarfolder")||bft.ParentTag.equalsIgnoreCase("contactsfolder")||bft.ParentTag.equalsIgnoreCase("tasksfolder")))
		            	{
		            		Folder fld = new Folder();
		            		fld.AccountID = mAccountParams.AccountID;
		            		fld.FolderChangeKey = bft.FolderId.ChangeKey;
		            		fld.FolderType = bft.FolderClass;
		            		fld.FolderID = bft.FolderId.Id;
		            		fld.IsDistingiushed = false;
	            			if(bft.ParentFolderId!=null)
	            				fld.ParentFolderID = bft.ParentFolderId.Id;
	            			// A folder stays enabled if its ID was in the enabled list read before
	            			// the rebuild.
	            			fld.IsEnabled = isFolderInList(fld.FolderID, enabledFolders);
		            		fld.Name = bft.DisplayName;
		            		// The first folder whose display name equals the localized inbox name,
		            		// ignoring case, becomes the distinguished inbox. Later folders with
		            		// the same name stay ordinary.
		            		if(!bInboxSeen && fld.Name.equalsIgnoreCase(LanguageHelpers.getInboxNameReal()))
                            {
		            			fld.DistingiushedName = fld.Name;
		            			fld.IsDistingiushed = true;
		            			bInboxSeen = true;
                            }
		            		String error = "";
		            		try
		            		{
			            		if(bNeedsClear)
			            		{
			            			// The condition 1=1 matches every row, so all old folder rows
			            			// go, but only once the server has returned at least one
			            			// folder to save.
			            			fld.deleteWhere(db, "1=1",  error);
			            			bNeedsClear = false;
			            		}
		            			fld.save(db, error); 
		            		}
		            		catch(Exception e)
		            		{

		            		}
		            	}
		            }
	        	}
	        }
		}
		catch(Exception ex)
		{
			
		}
	}

	/**
	 * True when the ID equals the FolderID of any folder in the list. Null IDs never match, and a
	 * null list gives false.
	 */
	private boolean isFolderInList(String folderID, ArrayList<Folder> enabledFolders) 
	{
		if(enabledFolders!=null)
			for(int i=0;i<enabledFolders.size();i++)
			{
				String fldid = enabledFolders.get(i).FolderID;
				if(folderID!=null && fldid!=null && folderID.equals(fldid))
					return true;
			}
		else
			return false;
		return false;
	}

	private void clearFoldersOtherThanInbox(SQLiteDatabase db) 
	{
        // Delegates to the Folder class.
        Folder.clearFoldersOtherThanInbox(db);
	}

	/**
	 * Fetches the server's distinguished inbox and stores its real folder ID and parent ID
	 * locally. The existing inbox row is updated, or, when none exists, a new distinguished,
	 * enabled inbox row is created. Errors are logged and swallowed.
	 */
	@Override
	public void updateInBoxID(SQLiteDatabase db) {
		try
		{
			ExchangeServiceBinding.GetFolderType fft = mProxy.new GetFolderType();
	        fft.FolderShape = mProxy.new FolderResponseShapeType();
	        fft.FolderShape.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
	        fft.FolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
	        ExchangeServiceBinding.DistinguishedFolderIdType dfit = mProxy.new DistinguishedFolderIdType();
	        // The distinguished inbox name lets the server resolve the inbox without knowing its
	        // ID.
	        dfit.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.inbox;
	        fft.FolderIds[0] = dfit;

	        CallLogger.Log("Calling GetFolder");
	        ExchangeServiceBinding.GetFolderResponseType ffrt = mProxy.GetFolder(fft);
	        CallLogger.Log("GetFolder returned");
	        if (ffrt!=null && ffrt.ResponseMessages!=null && ffrt.ResponseMessages.Items!=null && ffrt.ResponseMessages.Items.length>0)
	        {
	        	CallLogger.Log("Found response messages : " + ffrt.ResponseMessages.Items.length);
	 	        for (int i = 0; i < ffrt.ResponseMessages.Items.length; i++)
	 	        {
		        	CallLogger.Log("Processing response message : " + i);
		        	CallLogger.Log("Response message class : " + ffrt.ResponseMessages.Items[i].getClass());
		        	// Only folder-info response messages are processed. A null folder list is
		        	// logged and skipped.
		        	if(ffrt.ResponseMessages.Items[i].getClass().equals(ExchangeServiceBinding.FolderInfoResponseMessageType.class))
		        	{
		 	            ExchangeServiceBinding.FolderInfoResponseMessageType firmt = (ExchangeServiceBinding.FolderInfoResponseMessageType)ffrt.ResponseMessages.Items[i];
		 	           CallLogger.Log("FolderInfo Response message : " + firmt.MessageText);
		 	           if(firmt.Folders == null)
		 	           {
		 	        	   CallLogger.Log("FolderInfo Response message folders list is NULL, skipping");
		 	           }
		 	           else
		 	           {
			            for(int j=0;j<firmt.Folders.length;j++)
			            {
			            	ExchangeServiceBinding.BaseFolderType bft = firmt.Folders[j];
			            	// The local inbox row is looked up again for each returned folder.
			            	Folder fld = Folder.getInboxFolder(db);
	            			if(fld!=null)
	            			{
			                	CallLogger.Log("Updating inbox folder");
			            		fld.FolderID = bft.FolderId.Id;
			            		fld.ParentFolderID = bft.ParentFolderId.Id;
			                	CallLogger.Log("Name " + bft.DisplayName);
			                	CallLogger.Log("Parent " + fld.ParentFolderID);
			                	CallLogger.Log("FolderID " + fld.FolderID);
				            	String error = "";
				            	try
				            	{
		                			fld.save(db, error); 
				                	CallLogger.Log("Saved!");
				            	}
				            	catch(Exception e)
				            	{
	
				            	}
	            			}
	            			else
	            			{
	            				//the inbox folder record is not found
			                	CallLogger.Log("Creating a new inbox folder record");
			            		// With no inbox row, a new one is built from the server's display
			            		// name and IDs.
			            		Folder fld1 = new Folder();
			            		fld1.AccountID = mAccountParams.AccountID;
			            		fld1.IsDistingiushed = true;
			            		fld1.IsEnabled = true;
			            		fld1.Name = bft.DisplayName;
			            		fld1.DistingiushedName = bft.DisplayName;
		            			if(bft.ParentFolderId!=null)
		            				fld1.ParentFolderID = bft.ParentFolderId.Id;
		            			if(bft.FolderId!=null)
		            				fld1.FolderID = bft.FolderId.Id;
			                	CallLogger.Log("Name " + bft.DisplayName);
			                	CallLogger.Log("Parent " + fld1.ParentFolderID);
			                	CallLogger.Log("FolderID " + fld1.FolderID);
			            		
				            	String error = "";
				            	try
				            	{
		            				// Rows whose distinguished name matches the localized inbox
		            				// name, lowercased, are removed before saving, so only one
		            				// inbox row remains. Single quotes are doubled for the SQL
		            				// literal; for example, O'X becomes 'o''x'.
		            				fld1.deleteWhere(db, "lower(DistingiushedName)='" + LanguageHelpers.getInboxNameReal().toLowerCase().replace("'", "''") + "'", error);
				            		fld1.save(db, error);
				                	CallLogger.Log("Saved!");
				            	}
				            	catch(Exception e)
				            	{

				            	}
	            			}
 	 		            }
		           }
		       }
	       }
        }
		}
		catch(Exception ex)
		{
			CallLogger.Log("Exception calling GetFolder", ex);
		}
	}

	/**
	 * Reloads the calendar for nDays starting at the local midnight of startFromDate. It first
	 * removes events older than the history window, then lists calendar items in that range (up to
	 * 1000, no paging), fetches them in full, replaces the local events for the range and
	 * refreshes alarms. It returns 0 on success and -1 on failure.
	 */
	@Override
	public int refreshCalendar(StatusBarUpdater uiupdater, Date startFromDate, int nDays, StringBuilder sbError) {
    try
    {
        int nChanges = 0;
        if(!initializeForCall(sbError))
        	return -1;
        
        UIHelpers.UpdateUI(uiupdater, null, "Cleaning up Calendar...");
        {
	        Calendar now = Calendar.getInstance();
	    	// The cutoff is now minus the history days minus one more day. For example, 14 history
	    	// days remove events before 15 days ago.
	    	now.add(Calendar.DAY_OF_MONTH, -1 * mAccountParams.getCalendarHistoryInDays() - 1);
	    	long timeWatermark = now.getTime().getTime();
	    	clearEventsBeforeTime(this.mAccountParams.AccountID, new Date(timeWatermark));
        }
        
        UIHelpers.UpdateUI(uiupdater, null, "Refreshing Calendar...");
        // FindItem on the distinguished calendar folder, listing IDs only.
        ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
        fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
        ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
        dfid.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.calendar;
        fit.ParentFolderIds[0] = dfid;

        fit.Traversal = ExchangeServiceBinding.ItemQueryTraversalType.Shallow;
        
        ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
        irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
        irst.IncludeMimeContent = false;
        irst.IncludeMimeContentSpecified = true;
        
        fit.ItemShape = irst;

        // A calendar view returns individual occurrences in the date range, not only the stored
        // items.
        ExchangeServiceBinding.CalendarViewType ipv = mProxy.new CalendarViewType();
        fit.Item = ipv;
        Calendar cal = Calendar.getInstance();
        cal.setTime(startFromDate);
        // Year, month and day are kept, and the hour, minute and second are set to zero.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        TimeZone tz = cal.getTimeZone();
        // local midnight shifted by the zone offset for the server query
        ipv.StartDate = cal.getTime();
        // The local midnight is shifted back by the zone offset at that instant. For example, with
        // an offset of +2 hours the query starts two hours earlier in absolute time.
        ipv.StartDate = new Date(ipv.StartDate.getTime() - tz.getOffset(ipv.StartDate.getTime()));
        
        // At least one day is always queried.
        if(nDays<1)
        	nDays = 1;
        // The end is nDays after the start. It gets its own offset shift, taken at the end
        // instant.
        cal.add(Calendar.DATE, nDays);
        ipv.EndDate = cal.getTime();
        ipv.EndDate = new Date(ipv.EndDate.getTime() - tz.getOffset(ipv.EndDate.getTime()));
        
        // Up to 1000 entries are requested in one call. The list is not paged.
        ipv.MaxEntriesReturned = 1000;
        ipv.MaxEntriesReturnedSpecified = true;

        ArrayList<String> arrIDs = new ArrayList<String>();
        // The local range is cleared only once the first calendar item comes back in the GetItem
        // reply.
        boolean bNeedsClearing = true;
        ExchangeServiceBinding.FindItemResponseType firt = mProxy.FindItem(fit);
        if (firt==null||firt.ResponseMessages==null||firt.ResponseMessages.Items==null||firt.ResponseMessages.Items.length<=0)
        {
        	UIHelpers.UpdateUI(uiupdater, "Error", "Error getting calendar entries.");
        	return -1;
        }

    	for(int i=0;i<firt.ResponseMessages.Items.length;i++)
    	{
    		ExchangeServiceBinding.FindItemResponseMessageType firmt = (ExchangeServiceBinding.FindItemResponseMessageType)firt.ResponseMessages.Items[i];
    		// An error message stops the scan of further messages, but IDs collected so far are
    		// still fetched.
    		if (firmt.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError)
    		{
    			ExchangeServiceBinding.ItemType[] Items = ((ExchangeServiceBinding.ArrayOfRealItemsType)firmt.RootFolder.Item).Items;
    			if (Items != null)
    			{
    				for (int itm = 0; itm < Items.length; itm++ ){
    					ExchangeServiceBinding.ItemType realitm = Items[itm];
    					if(realitm.getClass().equals(ExchangeServiceBinding.CalendarItemType.class))
    						arrIDs.add(realitm.ItemId.Id);
    				}
    			}
    		}
    		else
    		{
    			UIHelpers.UpdateUI(uiupdater, "Error refreshing calendar", firmt.MessageText);
    			break;
    		}
    	}
    	
    	// With no events on the server, the local range is cleared and 0 returned without a
    	// GetItem call.
    	if(arrIDs.size()<1)
    	{
    		clearEventsForDay(this.mAccountParams.AccountID, startFromDate, nDays);
    		return 0;
    	}

    	// All collected IDs are fetched in a single GetItem request.
    	ExchangeServiceBinding.GetItemType git = mProxy.new GetItemType();
        git.ItemIds = new ExchangeServiceBinding.BaseItemIdType[arrIDs.size()];
        for (int i =0;i<arrIDs.size();i++)
        {
            ExchangeServiceBinding.ItemIdType biid = mProxy.new ItemIdType();
            biid.Id = arrIDs.get(i);
            git.ItemIds[i] = biid;
        }

        git.ItemShape = mProxy.new ItemResponseShapeType();
        git.ItemShape.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
        git.ItemShape.BodyType = ExchangeServiceBinding.BodyTypeResponseType.Text;
        git.ItemShape.BodyTypeSpecified = true;
        git.ItemShape.IncludeMimeContent = false;
        git.ItemShape.IncludeMimeContentSpecified = true;
        // Extra calendar properties from ExchangePropertyHelpers are requested on top of
        // AllProperties.
        git.ItemShape.AdditionalProperties = ExchangePropertyHelpers.getCalendarAdditionalProps(mProxy);
        
        UIHelpers.UpdateUI(uiupdater, null, "Downloading events (" + git.ItemIds.length + ")...");
        ExchangeServiceBinding.GetItemResponseType fir = mProxy.GetItem(git);
        
        int nItemsGot = 0, nTotalItems = git.ItemIds.length;
        // An empty reply skips saving. The method still reports 0 and refreshes alarms.
        if (fir != null && fir.ResponseMessages.Items.length > 0)
        {
            for (int i = 0; i < fir.ResponseMessages.Items.length; i++)
            {
                ExchangeServiceBinding.ItemInfoResponseMessageType iirt = (ExchangeServiceBinding.ItemInfoResponseMessageType)fir.ResponseMessages.Items[i];
                if (iirt.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError)
                {
                	if(iirt.Items!=null)
                	{
                	    ExchangeServiceBinding.ItemType[] Items = iirt.Items.Items;
                	    if (Items != null)
                	    {
                	    	for (int itm = 0; itm < Items.length; itm++)
                	    	{
                	    		ExchangeServiceBinding.ItemType realitm = Items[itm];
                	    		if(realitm.getClass().equals(ExchangeServiceBinding.CalendarItemType.class))
                	    		{
                	    			// The range is cleared just before the first event is saved,
                	    			// so a reply with no events leaves old ones in place.
                	    			if(bNeedsClearing)
                	    			{
                		    	    	clearEventsForDay(this.mAccountParams.AccountID, startFromDate, nDays);
                	    				bNeedsClearing = false;
                	    			}

                	    			realitm = (ExchangeServiceBinding.CalendarItemType)realitm;
                	    	    	Event evt = extractEvent((ExchangeServiceBinding.CalendarItemType)realitm);
                		    	    SaveEvent(this.mAccountParams.AccountID, evt, true, false, null);
                	    			
                	    			nItemsGot++;
	                				UIHelpers.UpdateUI(uiupdater, null, String.format("Downloaded %d items of %d", nItemsGot, nTotalItems));
                	    		}
                	    	}
                	    }
                	}
                }
                else
                {
                    // An error on any response message gives -1 and stops. Events already saved
                    // stay.
                    UIHelpers.UpdateUI(uiupdater, "Error refreshing calendar", iirt.MessageText);
                	nChanges = -1;
                	break;
            	}
            }
        }
		
		UIHelpers.UpdateUI(uiupdater, null, "Done refreshing calendar.");
	    // Alarms are recomputed after all events are saved, so new reminder times take effect.
	    RefreshAppointmentAlarms();
	    return nChanges;
    }
    catch(Exception ex)
    {
        String err = ex.getMessage() + "-> Error synchronizing";
        sbError.append(err);
        Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
		UIHelpers.UpdateUI(uiupdater, null, err);
		return -1;
    }
	}

	/**
	 * Converts a server calendar item to a local Event. It copies the text, attendees, organizer
	 * and IDs, and marks the times as UTC with Direction 1, Status 1 and no retries. Reminder
	 * type, privacy and free/busy become small codes, and the reminder time comes from the due-by
	 * time or from the minutes before start.
	 */
	private Event extractEvent(ExchangeServiceBinding.CalendarItemType cal) 
	{
		Event evt = new Event();
		evt.AccountID = this.mAccountParams.AccountID;
		evt.Subject = cal.Subject;
		evt.Location = cal.Location;
		
		// The body is trimmed, and stripped of markup when it is HTML.
		if(cal.Body!=null&&cal.Body.Value!=null)
		{
			evt.Body = cal.Body.Value.trim();
			if(cal.Body.BodyType1 == ExchangeServiceBinding.BodyTypeType.HTML) {
				evt.Body = MailMessage.StripXML(evt.Body);
			}
		}
		
		if(cal.Categories!=null && cal.Categories.length>0)
		{
			for(int i=0;i<cal.Categories.length;i++)
				evt.addCategory(cal.Categories[i]);
		}
		// Required, optional and resource attendees each become a semicolon-terminated list of
		// names and addresses.
		evt.Attendees = extractAttendees(cal.RequiredAttendees);
		evt.Optionals = extractAttendees(cal.OptionalAttendees);
		evt.Resources = extractAttendees(cal.Resources);
		evt.Organizers = extractRecipient(cal.Organizer);
		
		evt.IsUTC = true;
		
		evt.Direction = 1;
		evt.Status = 1;
		evt.RetryCount = 0;
		evt.UID = cal.UID;

		try
		{
			// The account is organizer when the organizer's address equals the account address,
			// ignoring case. A missing organizer throws inside the try and leaves the default.
			evt.IsOrganizer = cal.Organizer.Item.EmailAddress.equalsIgnoreCase(this.mAccountParams.EmailAddress);
		}
		catch(Exception ex)
		{}

		evt.EventChangeKey = cal.ItemId.ChangeKey;
		evt.EventID = cal.ItemId.Id;
		evt.IsAllDay = cal.IsAllDayEvent;
		evt.IsRecurrence = cal.IsRecurring;
		// Reminder type is 1 when a reminder is set and 2 when not. The status code follows the
		// same flag.
		evt.ReminderType = cal.ReminderIsSet?1:2;
		evt.ReminderStatus = cal.ReminderIsSet?Event.REMINDER_PENDING:Event.REMINDER_NONE;
		evt.StartDateTime = cal.Start;
		evt.EndDateTime = cal.End;
		// Duration in whole minutes. For example, 10:00 to 11:30 gives 90.
		evt.DurationMins = (int)((evt.EndDateTime.getTime()-evt.StartDateTime.getTime())/(60*1000));
		evt.ReminderAt = null;

		// Privacy codes: Personal 1, Private 2, Confidential 3. Normal and anything else give 0.
		switch(cal.Sensitivity)
		{
		case Personal:
			evt.Privacy = 1;
			break;
		case Private:
			evt.Privacy = 2;
			break;
		case Confidential:
			evt.Privacy = 3;
			break;
		default:
		case Normal:
			evt.Privacy = 0;
			break;
		}
		
		// Free/busy codes: Free 0, Tentative 1, OOF 3. Busy and any other status give 2.
		switch(cal.LegacyFreeBusyStatus)
		{
		case Free:
			evt.FBStatus = 0;
			break;
		case Tentative:
			evt.FBStatus = 1;
			break;
		case OOF:
			evt.FBStatus = 3;
			break;
		default:
		case Busy:
			evt.FBStatus = 2;
			break;
		}
		// An explicit due-by time wins. Otherwise the reminder is computed from the
		// minutes-before-start text.
		if(cal.ReminderDueBySpecified)
			evt.ReminderAt = cal.ReminderDueBy;
		else if(cal.ReminderMinutesBeforeStart!=null&&cal.ReminderMinutesBeforeStart.length()>0)
		{
			try
			{
				// For example, "15" puts the reminder 900000 ms before the start. Text that does
				// not parse leaves ReminderAt null.
				long minsbefore = Long.parseLong(cal.ReminderMinutesBeforeStart);
				evt.ReminderAt = new Date(evt.StartDateTime.getTime() - 60 * minsbefore * 1000);
			}
			catch(Exception ex)
			{}
		}
		
		UIHelpers.UpdateUI(null, null, "Event: " + evt.Subject);
		return evt;
	}
	
	/**
	 * Formats one recipient as the name, with angle brackets turned into square ones, followed by
	 * the address in angle brackets. A null recipient or mailbox throws inside the try, and
	 * whatever was built so far is returned, which is the empty string if nothing was built.
	 */
	private String extractRecipient(ExchangeServiceBinding.SingleRecipientType rec)
	{
		String str = "";
		try
		{
			if(rec.Item.Name!=null)
				str = rec.Item.Name.replace('<', '[').replace('>',']');
			
			if(rec.Item.EmailAddress!=null)
				str += "<" + rec.Item.EmailAddress + ">";
		}
		catch(Exception ex)
		{}
		return str;
	}
	
	/**
	 * Joins attendees as a name and an address in angle brackets, each ending with a semicolon.
	 * For example, two attendees give "A", address, ";", "B", address, ";". Attendees without a
	 * mailbox are skipped, and null or empty input gives "".
	 */
	private String extractAttendees(ExchangeServiceBinding.AttendeeType[] attendees)
	{
        StringBuilder attd = new StringBuilder(); 
        if (attendees != null && attendees.length>0)
        {
            for (int i = 0; i < attendees.length; i++)
            {
            	if (attendees[i].Mailbox==null)
            		continue;
            	
            	if(attendees[i].Mailbox.Name!=null)
            		attd.append(attendees[i].Mailbox.Name.replace('<', '[').replace('>',']'));
            	if(attendees[i].Mailbox.EmailAddress!=null)
            		attd.append("<").append(attendees[i].Mailbox.EmailAddress).append(">");
            	attd.append(";");
            }
        }
        return attd.toString();
		
	}

    /**
     * Moves one message to a folder given by ID. Only the item ID is sent, without a change key.
     * The first response message decides the result: true on NoError, false with its text in
     * sbError otherwise.
     */
    @Override
    public boolean MoveItem(StatusBarUpdater uiUpdater, AccountParameters accountParams, String originalMessageID, String originalMessageChangeKey,
            String originalFolder, String folderID,
            StringBuilder sbError)
    {
        try
        {
            if (!initializeForCall(sbError))
                return false;
            UIHelpers.UpdateUI(uiUpdater, null, "Moving item");

            ExchangeServiceBinding.MoveItemType mit = mProxy.new MoveItemType();
            mit.ToFolderId = mProxy.new TargetFolderIdType();
            ExchangeServiceBinding.FolderIdType fit = mProxy.new FolderIdType();
            fit.Id = folderID;
            mit.ToFolderId.Item = fit;
            // A one-element item ID array; a single item is moved per call.
            ExchangeServiceBinding.ItemIdType[] itms = new ExchangeServiceBinding.ItemIdType[1];
            itms[0] = mProxy.new ItemIdType();
            itms[0].Id = originalMessageID;
            mit.ItemIds = itms;
            ExchangeServiceBinding.MoveItemResponseType mirt = mProxy.MoveItem(mit);
            if (mirt != null && mirt.ResponseMessages != null && mirt.ResponseMessages.Items != null && mirt.ResponseMessages.Items.length > 0)
            {
                for (int i = 0; i < mirt.ResponseMessages.Items.length; i++)
                {
                    ExchangeServiceBinding.ResponseMessageType rmt = mirt.ResponseMessages.Items[i];
                    if (rmt.ResponseCode != ExchangeServiceBinding.ResponseCodeType.NoError)
                    {
                        sbError.append(rmt.MessageText);
                        return false;
                    }
                    // Returns from inside the loop, so messages after the first are never looked
                    // at.
                    return true;
                }
            }
            sbError.append("Error moving item");
        }
        catch (Exception e)
        {
            sbError.append(e.getMessage()+":moving item");
        }
        return false;
    }

    /**
     * Downloads one attachment with GetAttachment and writes its content to spath, creating parent
     * folders. It returns spath on success and null otherwise, and the AttachmentManager progress
     * entry is marked complete on every exit.
     */
    @Override
    public String downloadAttachmentToFile(MailMessage mms, String attachmentID, String spath, StringBuilder sbError)
    {
        try
        {
            if (!initializeForCall(sbError))
                return null;
            ExchangeServiceBinding.GetAttachmentType gat = mProxy.new GetAttachmentType();
            gat.AttachmentIds = new ExchangeServiceBinding.RequestAttachmentIdType[1];
            gat.AttachmentIds[0] = mProxy.new RequestAttachmentIdType();
            gat.AttachmentIds[0].Id = attachmentID;
            // Progress counters start at zero before the request, so a progress display shows
            // nothing until the file is written.
            AttachmentManager.setTotalSize(attachmentID, 0);
            AttachmentManager.setDownloadedSize(attachmentID, 0);
            CallLogger.Log("Going to getAttachment call");
            ExchangeServiceBinding.GetAttachmentResponseType gart = mProxy.GetAttachment(gat);
            CallLogger.Log("Completed getAttachment call");

            if (gart != null && gart.ResponseMessages != null && gart.ResponseMessages.Items != null && gart.ResponseMessages.Items.length > 0)
            {
                for (int i = 0; i < gart.ResponseMessages.Items.length; i++)
                {
                    // Only the first response message is used. An error code or a null attachment
                    // list returns null.
                    ExchangeServiceBinding.AttachmentInfoResponseMessageType rmt = (ExchangeServiceBinding.AttachmentInfoResponseMessageType) gart.ResponseMessages.Items[i];
                    if (rmt.ResponseCode != ExchangeServiceBinding.ResponseCodeType.NoError)
                    {
                        sbError.append(rmt.MessageText);
                        return null;
                    }
                    if (rmt.Attachments == null)
                        return null;
                    for (int att = 0; att < rmt.Attachments.length; att++)
                    {
                        ExchangeServiceBinding.AttachmentType atch = rmt.Attachments[att];
                        // Among the returned attachments, only the one whose ID matches the
                        // request is written.
                        if (atch.AttachmentId.Id.equals(attachmentID)) {
                            try {
                                // The cast assumes a file attachment. An item attachment throws,
                                // and the error lands in sbError.
                                ExchangeServiceBinding.FileAttachmentType fat = (ExchangeServiceBinding.FileAttachmentType) atch;
                                if (fat.Content == null)
                                    return null;
                                File fl = new File(spath);
                                // Missing parent folders are created before the file is opened.
                                fl.getParentFile().mkdirs();
                                FileOutputStream fos = new FileOutputStream(fl);
                                fos.write(fat.Content);
                                // The downloaded size is recorded as the full content length once
                                // the bytes are written.
                                AttachmentManager.setDownloadedSize(attachmentID, fat.Content.length);
                                fos.close();
                                return spath;
                            } catch (Exception e) {
                                sbError.append(e.getMessage()+":saving attachment");
                            }
                        }
                    }
                    return null;
                }
            }
            else
                sbError.append("Error downloading attachment:" + "GetAttachmentResponseType was null");
        }
        catch (Exception e)
        {
            sbError.append(e.getMessage()+":downloading attachment item");
        }
        finally
        {
            // Runs on every return and exception, so the progress entry never stays open.
            AttachmentManager.setComplete(attachmentID);
        }
        return null;
    }
    /**
     * Answers a meeting request with CreateItem and SendOnly: SendAction 9 accepts, 10 declines,
     * and any other value tentatively accepts, each referencing the original by ID and change key.
     * It returns true only when the first response message carries NoError.
     */
    @Override
    public boolean respondCalendarMessage(StatusBarUpdater uiUpdater, AccountParameters accountParams, MailMessage msg, StringBuilder sbError)
    {
        try
        {
            UIHelpers.UpdateUI(uiUpdater, null, "Responding...");
            boolean bdone = false;
            if (!initializeForCall(sbError))
                return false;

            ExchangeServiceBinding.CreateItemType cit = mProxy.new CreateItemType();
            // SendOnly sends the response without saving a copy.
            cit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SendOnly;
            cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
            cit.Items.Items = new ExchangeServiceBinding.ItemType[1];
            switch (msg.SendAction)
            {
                case 9:
                {
                    ExchangeServiceBinding.AcceptItemType ait = mProxy.new AcceptItemType();
                    cit.Items.Items[0] = ait;
                    ExchangeServiceBinding.ItemIdType iit = mProxy.new ItemIdType();
                    iit.Id = msg.OriginalMessageID;
                    iit.ChangeKey = msg.OriginalMessageChangeKey;
                    ait.ReferenceItemId = iit;
                }break;
                case 10:
                {
                    ExchangeServiceBinding.DeclineItemType dit = mProxy.new DeclineItemType();
                    cit.Items.Items[0] = dit;
                    ExchangeServiceBinding.ItemIdType diit = mProxy.new ItemIdType();
                    diit.Id = msg.OriginalMessageID;
                    diit.ChangeKey = msg.OriginalMessageChangeKey;
                    dit.ReferenceItemId = diit;
                }break;
                //tentative
                default:
                {
                    ExchangeServiceBinding.TentativelyAcceptItemType tit = mProxy.new TentativelyAcceptItemType();
                    cit.Items.Items[0] = tit;
                    ExchangeServiceBinding.ItemIdType tiit = mProxy.new ItemIdType();
                    tiit.Id = msg.OriginalMessageID;
                    tiit.ChangeKey = msg.OriginalMessageChangeKey;
                    tit.ReferenceItemId = tiit;
                }break;
            }
            ExchangeServiceBinding.CreateItemResponseType cirt = mProxy.CreateItem(cit);
            if (cirt != null && cirt.ResponseMessages != null && cirt.ResponseMessages.Items != null && cirt.ResponseMessages.Items.length>0)
            {
                ExchangeServiceBinding.ItemInfoResponseMessageType iirm = (ExchangeServiceBinding.ItemInfoResponseMessageType) cirt.ResponseMessages.Items[0];
                if (iirm.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError)
                    bdone = true;
                else {
                    String sErr = "Error responding to meeting:" + iirm.MessageText;
                    sbError.append(sErr);
                    CallLogger.Log(sErr);
                }
            }else {
                String sErr = "Error responding to meeting, CreateItemResponse returned NULL";
                sbError.append(sErr);
                CallLogger.Log(sErr);
            }
            return bdone;
        }
        catch (Exception e)
        {
            // On an exception the message goes to sbError and the log, and false is returned on
            // the loop's first pass.
            while (true)
            {
                sbError.append(e.getMessage()+ "->responding to item");
                Log.e("WND-DBG","Exception deleting item:" + e.getMessage());
                try {
                    return false;
                }
                catch (Exception e1){e=e1;}
            }
        }
    }

    @Override
    public boolean searchesFields()
    {
    	return false;
    }
    /**
     * Looks up entries with ResolveNames and returns those that carry contact data, converted by
     * extractContact with the first email set to the resolution's mailbox address. It returns null
     * when the connection cannot be prepared or an exception occurs, and an empty list when
     * nothing resolves.
     */
    @Override
    public ArrayList<Contact> SearchAddresses(String SearchField, String term, StringBuilder sbError)
    {
    	 ArrayList<Contact> cnts = new ArrayList<Contact>();
         try
         {
             if (!initializeForCall(sbError))
                 return null;

             // The proxy's server version is set to the SP1 constant for this call. The finally
             // block clears it, so later calls on the shared proxy do not keep it.
             mProxy.setServerVersion(WebServiceProxyBase.VERSION_EXCHANGE2007_SP1);
             ExchangeServiceBinding.ResolveNamesType rnt = mProxy.new ResolveNamesType();
             rnt.ReturnFullContactData = true;
             // The search term goes to the server as an unresolved entry, with full contact data
             // requested.
             rnt.UnresolvedEntry = term;
             ExchangeServiceBinding.ResolveNamesResponseType rnrt = mProxy.ResolveNames(rnt);
             if (rnrt != null && rnrt.ResponseMessages != null && rnrt.ResponseMessages.Items != null)
             {
                 ExchangeServiceBinding.ResponseMessageType[] itms = rnrt.ResponseMessages.Items;
                 for (int i = 0; i < itms.length; i++)
                 {
                     ExchangeServiceBinding.ResponseMessageType rmt = itms[i];
                     if (rmt.getClass().equals(ExchangeServiceBinding.ResolveNamesResponseMessageType.class))
                     {
                         ExchangeServiceBinding.ResolveNamesResponseMessageType rnrmt = (ExchangeServiceBinding.ResolveNamesResponseMessageType) rmt;
                         if (rnrmt.ResolutionSet != null && rnrmt.ResolutionSet.Resolution != null)
                         {
                             for (int j = 0; j < rnrmt.ResolutionSet.Resolution.length; j++)
                             {
                                 ExchangeServiceBinding.ResolutionType rt = rnrmt.ResolutionSet.Resolution[j];
                                 // Resolutions without contact data are skipped.
                                 if (rt.Contact != null)
                                 {
                                     Contact cnt = extractContact(rt.Contact);
                                     // The mailbox address overrides whatever first email the
                                     // contact data had.
                                     cnt.Email1 = rt.Mailbox.EmailAddress;
                                     cnts.add(cnt);
                                 }
                             }
                         }
                     }
                 }
             }
         }
         catch (Exception e)
         {
             String sErr = "Exception searching GAL:" + e.getMessage();
             sbError.append(sErr);
             CallLogger.Log(sErr);
             return null;
         }
         finally {
             mProxy.clearServerVersion();
         }
    	 return cnts;
    }

    /**
     * Creates a calendar item from a local event: subject, plain-text body, location, free/busy,
     * sensitivity, reminder, all-day flag, attendees and times. Invitations are sent only when
     * there are attendees. It returns true only when the first response message carries NoError.
     */
    @Override
    public boolean CreateEvent(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt, StringBuilder sbError)
    {
        try
        {
            Calendar cal = Calendar.getInstance();
            
            TimeZone tz = cal.getTimeZone();
            // One offset, taken at the start instant, is applied to both start and end. For
            // example, at +1 hour both go one hour earlier.
            long nOffset = tz.getOffset(evt.StartDateTime.getTime());

            ExchangeServiceBinding.CalendarItemType calit = mProxy.new CalendarItemType();
            ExchangeServiceBinding.CreateItemType cit = mProxy.new CreateItemType();

            cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
            cit.Items.Items = new ExchangeServiceBinding.ItemType[1];
            cit.Items.Items[0] = calit;
            calit.Subject = evt.Subject;
            if (evt.Body != null)
            {
                calit.Body = mProxy.new BodyType();
                calit.Body.BodyType1 = ExchangeServiceBinding.BodyTypeType.Text;
                calit.Body.Value = evt.Body;
            }
            calit.Location = evt.Location;
            // Free/busy and sensitivity codes are mapped back to server enums by the helpers
            // below.
            calit.LegacyFreeBusyStatus = getFBStatus(evt);
            calit.LegacyFreeBusyStatusSpecified = true;
            //0:free/1:tentative/2:busy/3:out of office
            calit.Sensitivity = getSensitivity(evt);
            calit.SensitivitySpecified = true;
            //normal/personal/private/confidential
            if (evt.ReminderType == 1)
            {
                // Reminder type 1 turns the reminder on, with the minutes between start and
                // reminder time as text. Any other type turns it off explicitly.
                calit.ReminderIsSet = true;
                calit.ReminderIsSetSpecified = true;
                //when reminder is at
                calit.ReminderMinutesBeforeStart = "" + StoopidHelpers.getDateDiffMinutes(evt.StartDateTime, evt.ReminderAt);
            }
            else
            {
                calit.ReminderIsSet = false;
                calit.ReminderIsSetSpecified = true;
                calit.ReminderDueBySpecified = false;
            }
            	
            	// The all-day flag is sent only when it is true. Otherwise the server default
            	// applies.
            	if (evt.IsAllDay)
                {
            		calit.IsAllDayEvent = true;
                    calit.IsAllDayEventSpecified = true;
                }

                // Attendee strings become attendee arrays. Empty strings give null, which leaves
                // that list out.
                calit.RequiredAttendees = MakeAttendeeArray(mProxy, evt.Attendees);
                calit.OptionalAttendees = MakeAttendeeArray(mProxy, evt.Optionals);
                // Without any attendees no invitations go out. Otherwise invitations are sent to
                // all, keeping a copy.
                if (calit.RequiredAttendees == null && calit.OptionalAttendees == null)
                    cit.SendMeetingInvitations = ExchangeServiceBinding.CalendarItemCreateOrDeleteOperationType.SendToNone;
                else
                    cit.SendMeetingInvitations = ExchangeServiceBinding.CalendarItemCreateOrDeleteOperationType.SendToAllAndSaveCopy;
                // Start and end are shifted back by the zone offset before sending, the reverse of
                // how events come back marked as UTC.
                Calendar c = Calendar.getInstance();
                c.setTime(evt.StartDateTime);
                c.add(Calendar.MILLISECOND, (int)-nOffset);
                calit.Start = c.getTime();
                calit.StartSpecified = true;
                Calendar c2 = Calendar.getInstance();
                c2.setTime(evt.EndDateTime);
                c2.add(Calendar.MILLISECOND, (int)-nOffset);
                calit.End = c2.getTime();
                calit.EndSpecified = true;
            ExchangeServiceBinding.CreateItemResponseType cirt = mProxy.CreateItem(cit);

            if (cirt != null && cirt.ResponseMessages != null && cirt.ResponseMessages.Items != null && cirt.ResponseMessages.Items.length > 0)
            {
                ExchangeServiceBinding.ItemInfoResponseMessageType iirm = (ExchangeServiceBinding.ItemInfoResponseMessageType) cirt.ResponseMessages.Items[0];
                if (iirm.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError)
                	return true;
                else
                {
                    Log.e("WND-DBG", "Error saving event:" + iirm.MessageText);
                    return false;
                }
            }
            else
            {
                Log.e("WND-DBG", "Error saving event");
            }
        }
        catch (Exception e)
        {

        }
        return false;
    }

    /**
     * Maps privacy codes to sensitivity: 1 Personal, 2 Private, 3 Confidential, and anything else
     * Normal.
     */
    private ExchangeServiceBinding.SensitivityChoicesType getSensitivity(Event evt) {
        ExchangeServiceBinding.SensitivityChoicesType type = ExchangeServiceBinding.SensitivityChoicesType.Normal;
        switch (evt.Privacy)
        {
            case 1:
                type = ExchangeServiceBinding.SensitivityChoicesType.Personal;
                break;
            case 2:
                type = ExchangeServiceBinding.SensitivityChoicesType.Private;
                break;
            case 3:
                type = ExchangeServiceBinding.SensitivityChoicesType.Confidential;
                break;
        }
        return type;
    }

    /**
     * Maps free/busy codes: 0 Free, 1 Tentative, 3 OOF, and anything else, including 2, Busy.
     */
    private ExchangeServiceBinding.LegacyFreeBusyType getFBStatus(Event evt) {
        ExchangeServiceBinding.LegacyFreeBusyType type = ExchangeServiceBinding.LegacyFreeBusyType.Busy;

        switch (evt.FBStatus)
        {
            case 0:
                type = ExchangeServiceBinding.LegacyFreeBusyType.Free;
                    break;
            case 1:
                type = ExchangeServiceBinding.LegacyFreeBusyType.Tentative;
                    break;
            case 3:
                type = ExchangeServiceBinding.LegacyFreeBusyType.OOF;
                    break;
        }
        return type;
    }

    /**
     * Turns an address string into attendees, the same way MakeRecipientArray builds recipients.
     * It returns null for empty input, and resolves entries without a valid email through
     * ResolveNames.
     */
    private ExchangeServiceBinding.AttendeeType[] MakeAttendeeArray(ExchangeServiceBinding proxy, String strTo)
    {
        ExchangeServiceBinding.AttendeeType[] addarray = null;
        if (strTo != null && strTo.length() != 0)
        {
            ArrayList<Addressee> adds = Addressee.ParseAddresses(strTo);
            if (adds != null && adds.size() >= 1)
            {
                addarray = new ExchangeServiceBinding.AttendeeType[adds.size()];
                for (int i = 0; i < adds.size(); i++)
                {
                    Addressee ad = adds.get(i);
                    if (!Addressee.IsValidEmail(ad.Email))
                        ad.Email = resolveName(ad.Email);
                    ExchangeServiceBinding.AttendeeType eat = proxy.new AttendeeType();
                    eat.Mailbox = proxy.new EmailAddressType();
                    eat.Mailbox.EmailAddress = ad.Email;
                    eat.Mailbox.Name = ad.Name;
                    addarray[i] = eat;
                }
            }
        }
        return addarray;
    }
    /**
     * Updates a calendar item with every field getEventChanges builds, not only the changed ones,
     * and sends updates to all attendees, saving a copy. It returns true when there are no changes
     * or any response message arrives, even with an error code. It returns false for an empty
     * reply or an exception.
     */
    @Override
    public boolean UpdateEvent(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt, StringBuilder sbError)
    {
        try
        {
            // The calendar item created here is not kept.
            mProxy.new CalendarItemType();
            ExchangeServiceBinding.UpdateItemType uit = mProxy.new UpdateItemType();
            uit.ItemChanges = new ExchangeServiceBinding.ItemChangeType[1];
            uit.ItemChanges[0] = mProxy.new ItemChangeType();
            ExchangeServiceBinding.ItemIdType id = mProxy.new ItemIdType();
            id.Id = evt.OriginalEventID;
            id.ChangeKey = evt.OriginalEventChangeKey;
            uit.ItemChanges[0].Item = id;
            // This conflict setting is replaced by AutoResolve before the request is sent.
            uit.ConflictResolution = ExchangeServiceBinding.ConflictResolutionType.AlwaysOverwrite;

            uit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SendAndSaveCopy;
            uit.MessageDispositionSpecified = true;
            // Meeting updates or cancellations go to all attendees, and a copy is saved.
            uit.SendMeetingInvitationsOrCancellations = ExchangeServiceBinding.CalendarItemUpdateOperationType.SendToAllAndSaveCopy;
            uit.SendMeetingInvitationsOrCancellationsSpecified = true;
            //now assign all I need
            ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = getEventChanges(evt);
            // An empty change list skips the call and reports success.
            if (clchanges != null && clchanges.size() != 0)
            {
                uit.ItemChanges[0].Updates = new ExchangeServiceBinding.ItemChangeDescriptionType[clchanges.size()];
                for (int i = 0; i < clchanges.size(); i++)
                {
                    ExchangeServiceBinding.ItemChangeDescriptionType icdt = clchanges.get(i);
                    uit.ItemChanges[0].Updates[i] = icdt;
                }
                uit.ConflictResolution = ExchangeServiceBinding.ConflictResolutionType.AutoResolve;
                ExchangeServiceBinding.UpdateItemResponseType uirt = mProxy.UpdateItem(uit);

                if (uirt != null && uirt.ResponseMessages != null && uirt.ResponseMessages.Items != null && uirt.ResponseMessages.Items.length > 0)
                {
                    ExchangeServiceBinding.UpdateItemResponseMessageType iirm = (ExchangeServiceBinding.UpdateItemResponseMessageType) uirt.ResponseMessages.Items[0];
                    // Any response message returns true. An error code is only logged.
                    if (iirm.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError)
                        return true;
                    else
                    {
                        Log.e("WND-DBG", "Error updating Contact :" + iirm.MessageText);
                        return true;
                    }
                }
                else
                {
                    Log.e("WND-DBG", "Error updating contact");
                }
            }
            else
                return true;
        }
        catch (Exception e)
        {

        }
        return false;
    }
	
	/**
	 * Builds the full list of event field changes from the local event alone. Each text field is
	 * set, or deleted when empty or null. Start, end, free/busy, sensitivity and all-day are
	 * always set. A reminder is set only when one is on, and the body is set as plain text or
	 * deleted when null.
	 */
	private ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> getEventChanges(Event evt)
	{
		ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = new ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType>();
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// One zone offset, taken at the start instant, shifts both start and end, as in
		// CreateEvent.
		long nOffset = tz.getOffset(evt.StartDateTime.getTime());
		Exchange2007SP1ServiceProvider.FieldOperation fo;
		
		// An empty or null attendee string deletes the required attendees. Otherwise the list is
		// replaced with the parsed attendees.
		if(evt.Attendees != null && evt.Attendees.length() != 0)
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		}
		else
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.DELETE;
		}
		
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.DELETE)
		{
			addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarRequiredAttendees, clchanges);
		}
		else
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.CHANGE)
		{
			ExchangeServiceBinding.CalendarItemType cit = mProxy.new CalendarItemType();
			cit.RequiredAttendees = MakeAttendeeArray(mProxy, evt.Attendees);
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarRequiredAttendees, cit, clchanges);
		}

		if(evt.Optionals != null && evt.Optionals.length() != 0)
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		}
		else
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.DELETE;
		}
		
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.DELETE)
		{
			addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarOptionalAttendees, clchanges);
		}
		else
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.CHANGE)
		{
			ExchangeServiceBinding.CalendarItemType cit = mProxy.new CalendarItemType();
			cit.OptionalAttendees = MakeAttendeeArray(mProxy, evt.Optionals);
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarOptionalAttendees, cit, clchanges);
		}

		// Subject and location are deleted only when null. An empty string is sent as a value.
		if(evt.Subject == null)
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.DELETE;
		}
		else
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		}
		
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.DELETE)
		{
			addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemSubject, clchanges);
		}
		else
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.CHANGE)
		{
			ExchangeServiceBinding.CalendarItemType cit = mProxy.new CalendarItemType();
			cit.Subject = evt.Subject;
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemSubject, cit, clchanges);
		}

		if(evt.Location == null)
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.DELETE;
		}
		else
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		}
		
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.DELETE)
		{
			addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarLocation, clchanges);
		}
		else
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.CHANGE)
		{
			ExchangeServiceBinding.CalendarItemType cit = mProxy.new CalendarItemType();
			cit.Location = evt.Location;
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarLocation, cit, clchanges);
		}

		// The start is always sent, shifted back by the zone offset.
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		ExchangeServiceBinding.CalendarItemType cit = mProxy.new CalendarItemType();
		Calendar c = Calendar.getInstance();
		c.setTime(evt.StartDateTime);
		c.add(Calendar.MILLISECOND, (int)-nOffset);
		cit.Start = c.getTime();
		cit.StartSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarStart, cit, clchanges);

		// Free/busy is always sent, mapped by getFBStatus.
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		cit = mProxy.new CalendarItemType();
		cit.LegacyFreeBusyStatus = getFBStatus(evt);
		cit.LegacyFreeBusyStatusSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarLegacyFreeBusyStatus, cit, clchanges);
		
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		cit = mProxy.new CalendarItemType();
		cit.Sensitivity = getSensitivity(evt);
		cit.SensitivitySpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemSensitivity, cit, clchanges);

		// The end is always sent, shifted by the same offset as the start.
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		cit = mProxy.new CalendarItemType();
		c = Calendar.getInstance();
		c.setTime(evt.EndDateTime);
		c.add(Calendar.MILLISECOND, (int)-nOffset);
		cit.End = c.getTime();
		cit.EndSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarEnd, cit, clchanges);
		
		// The all-day flag is always sent, true or false.
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		cit = mProxy.new CalendarItemType();
		cit.IsAllDayEvent = evt.IsAllDay;
		cit.IsAllDayEventSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarIsAllDayEvent, cit, clchanges);
		
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		// Only a reminder that is on and has a time is sent, as two changes: the flag, and the
		// minutes before start. With no reminder, neither field is touched.
		if(evt.ReminderType == 1 && evt.ReminderAt != null)
		{
			cit = mProxy.new CalendarItemType();
			cit.ReminderIsSet = true;
			cit.ReminderIsSetSpecified = true;
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemReminderIsSet, cit, clchanges);
			// For example, a start at 10:00 and a reminder at 09:45 differ by 900000 ms, giving
			// "15".
			long diff = evt.StartDateTime.getTime() - evt.ReminderAt.getTime();
			cit = mProxy.new CalendarItemType();
			cit.ReminderMinutesBeforeStart = "" + (diff/60000L);
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemReminderMinutesBeforeStart, cit, clchanges);
		}

		
		// A null body deletes the server body. Otherwise it is set as plain text.
		if(evt.Body == null)
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.DELETE;
		}
		else
		{
			fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		}
		
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.DELETE)
		{
			addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemBody, clchanges);
		}
		else
		if(fo == Exchange2007SP1ServiceProvider.FieldOperation.CHANGE)
		{
			ExchangeServiceBinding.CalendarItemType citbody = mProxy.new CalendarItemType();
			citbody.Body = mProxy.new BodyType();
			citbody.Body.BodyType1 = ExchangeServiceBinding.BodyTypeType.Text;
			citbody.Body.Value = evt.Body;
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemBody, citbody, clchanges);
		}
		return clchanges;
	}
	
	@Override
	public boolean supportsInvites()
	{
		return true;
	}
	
	/**
	 * Downloads mail received in the last nDays from the enabled folders, or from the inbox when
	 * none are enabled, ten IDs per page. Local mail after the cutoff is deleted once, when the
	 * first page with messages arrives, and each page's messages are fetched and saved through
	 * getAndSaveEmails. It returns true on completion and false on failure.
	 */
	@Override
	public boolean getEmailHistory(StatusBarUpdater uiupdater, int nDays, StringBuilder sbError)
	{
		try
		{
			// Nothing is requested when the connection cannot be prepared.
			if(!initializeForCall(sbError))
			{
				return false;
			}
			UIHelpers.UpdateUI(uiupdater, "Fetching Email", "Starting Email download...");
			SQLiteDatabase db = getDatabase(mContext, true, true);
			ArrayList<Folder> enabledFolders = null;
			try
			{
				enabledFolders = Folder.getEnabledFolders(db);
			}
			catch (Exception e)
			{
			}
			// nStandardFolders offsets the enabled folders in ParentFolderIds. It is 1 only in the
			// inbox-only case, where the enabled loop below adds nothing.
			int nFolders = 0;
			int nStandardFolders = 0;
			if(enabledFolders != null && enabledFolders.size() > 0)
			{
				nFolders+=enabledFolders.size();
			}
			ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
			// With no enabled folders, only the distinguished inbox is searched.
			if(nFolders == 0)
			{
				nFolders = 1;
				nStandardFolders = 1;
				fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[nFolders];
				ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
				dfid.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.inbox;
				fit.ParentFolderIds[0] = dfid;
			}
			else
			{
				fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[nFolders];
			}
			//create restrict on date
			fit.Restriction = mProxy.new RestrictionType();
			//set the DateTimeRecd
			ExchangeServiceBinding.IsGreaterThanOrEqualToType gtedate = mProxy.new IsGreaterThanOrEqualToType();
			// The restriction keeps items whose received time is on or after the cutoff.
			ExchangeServiceBinding.PathToUnindexedFieldType pit = mProxy.new PathToUnindexedFieldType();
			pit.FieldURI = ExchangeServiceBinding.UnindexedFieldURIType.itemDateTimeReceived;
			gtedate.Item = pit;
			ExchangeServiceBinding.FieldURIOrConstantType constdate = mProxy.new FieldURIOrConstantType();
			ExchangeServiceBinding.ConstantValueType cvt = mProxy.new ConstantValueType();
			//set the search date for the filter
			Calendar cal = Calendar.getInstance();
			// The cutoff is now minus nDays on the device clock. For example, nDays 7 keeps mail
			// from the last seven days.
			cal.add(Calendar.DAY_OF_MONTH, -nDays);
			// The cutoff is sent as text in the format ExchangeDateFormats produces.
			cvt.Value= ExchangeDateFormats.convertToExchangeDate(cal.getTime());
			constdate.Item=cvt;
			gtedate.FieldURIOrConstant = constdate;
			fit.Restriction.Item = gtedate;
			// Folders fill slots by list position. Distinguished ones are searched as the inbox,
			// the rest by folder ID.
			if(enabledFolders != null && enabledFolders.size() > 0)
			{
				for(int i = 0; i < enabledFolders.size(); i++)
				{
					Folder fld = enabledFolders.get(i);
					if(!fld.IsDistingiushed)
					{
						ExchangeServiceBinding.FolderIdType fidt = mProxy.new FolderIdType();
						fidt.Id = fld.FolderID;
						fit.ParentFolderIds[i + nStandardFolders] = fidt;
					}
					else
					{
						ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
						dfid.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.inbox;
						fit.ParentFolderIds[i + nStandardFolders] = dfid;
					}
				}
			}
			// Shallow: only the listed folders themselves are searched, not their subfolders.
			fit.Traversal = ExchangeServiceBinding.ItemQueryTraversalType.Shallow;
			
			ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
			// IDs only. getAndSaveEmails fetches the full messages.
			irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
			if(mAccountParams.isHTMLEmailEnabled())
			{
				irst.BodyType = ExchangeServiceBinding.BodyTypeResponseType.HTML;
			}
			else
			{
				irst.BodyType = ExchangeServiceBinding.BodyTypeResponseType.Text;
			}
			irst.BodyTypeSpecified = true;
			irst.IncludeMimeContent = false;
			irst.IncludeMimeContentSpecified = true;
			fit.ItemShape = irst;
			
			ExchangeServiceBinding.IndexedPageViewType ipv  = mProxy.new IndexedPageViewType();
			fit.Item = ipv;
			
			ipv.BasePoint = ExchangeServiceBinding.IndexBasePointType.Beginning;
			ipv.Offset = 0;
			// Page size of ten. The same size is set again for every following page.
			ipv.MaxEntriesReturned = 10;
			ipv.MaxEntriesReturnedSpecified = true;
			
			boolean bEndLoop = false;
			// Local mail after the cutoff is deleted only once, and only once some server message
			// IDs have arrived.
			boolean bNeedsDelete = true;
			while(!bEndLoop)
			{
				// A new brandNewMails list is made for each response message.
				ArrayList<String> brandNewMails = null;
				UIHelpers.UpdateUI(uiupdater, "Fetching Email", "Getting email list...");
				ExchangeServiceBinding.FindItemResponseType firt = mProxy.FindItem(fit);
				if(firt != null && firt.ResponseMessages != null && firt.ResponseMessages.Items != null && firt.ResponseMessages.Items.length > 0)
				{
					// stays false when every folder has returned its last page
					boolean bMorePages = false;
					for(int i = 0; i < firt.ResponseMessages.Items.length; i++)
					{
						// Fresh lists per folder response, so one folder's IDs never leak into
						// another's batch.
						brandNewMails = new ArrayList<String>();
						
						ArrayList<String> addedChangedMailIDs = new ArrayList<String>();
						ArrayList<MailMessage> addedChangedMail = new ArrayList<MailMessage>();
						ArrayList<Contact> addedChangedContacts = new ArrayList<Contact>();
						ExchangeServiceBinding.FindItemResponseMessageType firmt = (ExchangeServiceBinding.FindItemResponseMessageType)firt.ResponseMessages.Items[i];
						if(firmt.RootFolder != null && firmt.RootFolder.Item != null)
						{
							int i1 = firmt.RootFolder.TotalItemsInView; 
							ExchangeServiceBinding.ItemType[] Items = ((ExchangeServiceBinding.ArrayOfRealItemsType)firmt.RootFolder.Item).Items;
							if(Items != null)
							{
								for(int itm = 0; itm < Items.length; itm++)
								{
									ExchangeServiceBinding.ItemType realitm = Items[itm];
									// Only plain messages are collected. Meeting messages and
									// other kinds are skipped.
									if(realitm.getClass().equals(ExchangeServiceBinding.MessageType.class))
									{
										addedChangedMailIDs.add(realitm.ItemId.Id);
									}
								}
							}
						}
						// The first batch of message IDs triggers removal of local mail received
						// after the cutoff, so the download replaces it instead of duplicating it.
						// The view is refreshed to show the removal.
						if(addedChangedMailIDs.size() > 0 && bNeedsDelete)
						{
							deleteEmailsAfter(cal.getTimeInMillis());
							if(uiupdater != null)
							{
								uiupdater.onRefresh();
							}
							bNeedsDelete = false;
						}
						UIHelpers.UpdateUI(uiupdater, "Fetching Email","Getting messages...");
						// The page's messages are fetched and saved in batches of
						// FETCH_BATCH_SIZE.
						getAndSaveEmails(uiupdater, brandNewMails, addedChangedMailIDs, addedChangedMail, addedChangedContacts);
						// A folder with more items sets bMorePages and moves the shared page view
						// to the next offset the server reported.
						if(!firmt.RootFolder.IncludesLastItemInRange && firmt.RootFolder.IndexedPagingOffset >= 1)
						{
							bMorePages = true;
							ipv = mProxy.new IndexedPageViewType();
							fit.Item = ipv;
							
							ipv.BasePoint = ExchangeServiceBinding.IndexBasePointType.Beginning;
							ipv.Offset = firmt.RootFolder.IndexedPagingOffset;
							UIHelpers.UpdateUI(uiupdater,null, String.format("Downloaded %d of %d", firmt.RootFolder.IndexedPagingOffset, firmt.RootFolder.TotalItemsInView));
							CallLogger.Log(String.format("Downloaded %d of %d", firmt.RootFolder.IndexedPagingOffset, firmt.RootFolder.TotalItemsInView));
							ipv.MaxEntriesReturned = 10;
							ipv.MaxEntriesReturnedSpecified = true;
							if(uiupdater != null)
							{
								uiupdater.onRefresh();
							}
						}
					}
					// The loop ends when no folder response reported another page.
					if(!bMorePages)
					{
						bEndLoop = true;
					}
				}
				else
				{
					// An empty reply ends the loop. The method still returns true.
					UIHelpers.UpdateUI(uiupdater, "Done", "Completed fetching messages.");
					bEndLoop = true;
				}
			}
			UIHelpers.UpdateUI(uiupdater, null, "Done fetching messages.");
			return true;
		}
		catch (Exception ex)
		{
			String err = ex.getMessage() + "-> Error synchronizing";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			UIHelpers.UpdateUI(uiupdater, "Error", err);
			return false;
		}
	}
	
	@Override
	public boolean requiresLicense()
	{
		return false;
	}
	
	@Override
	public boolean requiresCalendarRefresh()
	{
		return true;
	}
	
	/**
	 * Reconfigures the account for this provider: server class and type, a 15-minute poll and
	 * polling on, saved with errors ignored. It then connects and checks the preference file. A
	 * true result from PreferenceChecker blocks the protocol and returns false. Otherwise the
	 * method returns whether a subscription could be created.
	 */
	@Override
	public boolean checkProtocol(AccountParameters newParams, SecurityConfig newsc, boolean CockpitEnabled, StringBuilder sb)
	{
		// mAccountParams is replaced by the new parameters before anything is saved.
		mAccountParams = newParams;
		// The stored server class is this class's fully qualified name.
		mAccountParams.ServerClass = "com.fennolix.exchange.Exchange2007SP1ServiceProvider";
		mAccountParams.ServerType = "Exchange 2007 SP1";
		mAccountParams.PollInterval = 15;
		mAccountParams.IsPollingEnabled = true;
		// Saving the account is best effort; any Throwable is ignored.
		SQLiteDatabase db = getDatabase();
		try
		{
			String error = "";
			mAccountParams.save(db, error);
		}
		catch (Throwable e)
		{
		}
		// The connection result is not checked. A failed connection shows up in RenewSubscription
		// below.
		initializeConnection(newParams);
		// A true result blocks this protocol, with the reason appended to sb.
		if(PreferenceChecker.getAndLoadPreferences(newParams, CockpitEnabled))
		{
			sb.append("Server doesnt allow Exchange 2007 protocol. Check with administrator for activesync settings");
			CallLogger.Log("Found TDPreferences.xml file, cannot enable Exchange 2007 protocol");
			return false;
		}
		// A subscription is created at once, so the first sync already has one.
		if(!RenewSubscription(null, newParams, sb))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public boolean initForProtocol(AccountParameters newParams, SecurityConfig sc, StringBuilder sb)
	{
		// Refreshes the folder lists and always reports success.
		refreshInboxFolders();
		return true;
	}
	
	/**
	 * Reads the mailbox's out-of-office settings into currentOOF. Reply texts are copied only when
	 * non-empty, together with their Specified flags. The duration dates and the state are copied
	 * as well. It returns true even when the server returns nothing, with a note in sbError, and
	 * false only on an exception.
	 */
	@Override
	public boolean getOOF(OofSettings currentOOF, StringBuilder sbError)
	{
		try
		{
			if(!initializeForCall(sbError))
			{
				return false;
			}
			// The mailbox is identified by the account's email address.
			ExchangeServiceBinding.GetUserOofSettingsRequest goof = mProxy.new GetUserOofSettingsRequest();
			goof.Mailbox = mProxy.new EmailAddress();
			goof.Mailbox.Address = mAccountParams.EmailAddress;
			ExchangeServiceBinding.GetUserOofSettingsResponse goofr = mProxy.GetUserOofSettings(goof);
			if(goofr != null && goofr.OofSettings != null)
			{
				// External and internal reply texts are copied only when present and non-empty.
				if(goofr.OofSettings.ExternalReply != null && goofr.OofSettings.ExternalReply.Message != null && goofr.OofSettings.ExternalReply.Message.length() > 0)
				{
					currentOOF.ExternalOOF = goofr.OofSettings.ExternalReply.Message;
					currentOOF.bExternalOOFSpecified = true;
				}
				if(goofr.OofSettings.InternalReply != null && goofr.OofSettings.InternalReply.Message != null && goofr.OofSettings.InternalReply.Message.length() > 0)
				{
					currentOOF.InternalOOF = goofr.OofSettings.InternalReply.Message;
					currentOOF.bInternalOOFSpecified = true;
				}
				
				ExchangeServiceBinding.Duration dur = goofr.OofSettings.Duration;
				currentOOF.OOFStart = dur.StartTime;
				currentOOF.OOFEnd = dur.EndTime;
				
				// Each known server state maps to the matching local state. Any other value leaves
				// mState as it was.
				if(goofr.OofSettings.OofState == ExchangeServiceBinding.OofState.Enabled)
				{
					currentOOF.mState = OofSettings.OOFSTATE.ENABLED;
				}
				if(goofr.OofSettings.OofState == ExchangeServiceBinding.OofState.Disabled)
				{
					currentOOF.mState = OofSettings.OOFSTATE.DISABLED;
				}
				if(goofr.OofSettings.OofState == ExchangeServiceBinding.OofState.Scheduled)
				{
					currentOOF.mState = OofSettings.OOFSTATE.SCHEDULED;
				}
				
			}
			else
			{
				sbError.append("OOF settings returned NULL");
			}
			return true;
		}
		catch (Exception ex)
		{
			String err = ex.getMessage() + "-> Getting OOF Settings";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			return false;
		}
	}



	/**
	 * Writes out-of-office settings. Audience, reply texts and state come from currentOOF, and the
	 * duration is sent only when both dates are set, each shifted by the zone offset at its own
	 * instant. It returns true unless an exception occurs. A missing or non-success reply only
	 * adds a note to sbError.
	 */
	@Override
	public boolean setOOF(OofSettings currentOOF, StringBuilder sbError)  {
		try {
			if(!initializeForCall(sbError))
				return false;
			
			ExchangeServiceBinding.SetUserOofSettingsRequest goof = mProxy.new SetUserOofSettingsRequest();
			
			goof.Mailbox = mProxy.new EmailAddress();
			goof.Mailbox.Address = mAccountParams.EmailAddress;
			
			goof.UserOofSettings = mProxy.new UserOofSettings();
			// Duration starts null and is filled only when both dates are present.
			goof.UserOofSettings.Duration = null;
			
			// External replies go to all senders when the external text is flagged as specified,
			// and to none otherwise.
			goof.UserOofSettings.ExternalAudience = currentOOF.bExternalOOFSpecified ? ExternalAudience.All: ExternalAudience.None;
			
			goof.UserOofSettings.ExternalReply = mProxy.new ReplyBody();
			// Reply texts are converted by xmlize, so plain newlines become line breaks and the
			// text is encoded for XML.
			goof.UserOofSettings.ExternalReply.Message = xmlize(currentOOF.ExternalOOF);
			
			goof.UserOofSettings.InternalReply = mProxy.new ReplyBody();
			goof.UserOofSettings.InternalReply.Message = xmlize(currentOOF.InternalOOF);
			
			// DISABLED and ENABLED map directly. Any other local state becomes Scheduled.
			goof.UserOofSettings.OofState = currentOOF.mState == OofSettings.OOFSTATE.DISABLED ? OofState.Disabled : 
				(currentOOF.mState == OofSettings.OOFSTATE.ENABLED ? OofState.Enabled : OofState.Scheduled);
			
			if(null != currentOOF.OOFStart && null != currentOOF.OOFEnd) {
				goof.UserOofSettings.Duration = mProxy.new Duration();			

				// shift local times to GMT
				Calendar  cal = Calendar.getInstance();
				// Start and end each use the offset at their own instant, so a range crossing a
				// daylight-saving change shifts the two ends differently.
				TimeZone tz = cal.getTimeZone();
				long nOffset = tz.getOffset(currentOOF.OOFStart.getTime());

				Calendar c = Calendar.getInstance();
				c.setTime(currentOOF.OOFStart);
				c.add(Calendar.MILLISECOND,(int) -nOffset);
				goof.UserOofSettings.Duration.StartTime = c.getTime();

				nOffset = tz.getOffset(currentOOF.OOFEnd.getTime());
				c = Calendar.getInstance();
				c.setTime(currentOOF.OOFEnd);
				c.add(Calendar.MILLISECOND,(int) -nOffset);
				goof.UserOofSettings.Duration.EndTime = c.getTime();
			}
			
			// The response is checked only for a Success class. A failure adds text to sbError but
			// does not change the return value.
			SetUserOofSettingsResponse goofr = mProxy.SetUserOofSettings(goof);
			if(null == goofr || null == goofr.ResponseMessage || goofr.ResponseMessage.ResponseClass != ResponseClassType.Success) {
				sbError.append("OOF settings returned NULL");
			}
				
			return true;
		} catch (Exception e) {
			String err = e.getMessage() + "-> Setting OOF Settings";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			return false;
		}
	}
	
	/**
	 * Prepares out-of-office text for XML. Null stays null. Text containing "/>" is encoded as it
	 * is. Other text has its newlines turned into br tags first; for example, "a\nb" becomes "a",
	 * a br tag and "b", then encoded.
	 */
	private String xmlize(String oof) {
		if(null == oof)
			return null;
		
		if(oof.contains("/>")) {
			// already contains markup, encode it unchanged
			return StoopidHelpers.EncodeXML(oof);
		}
		oof = oof.replace("\n", "<br>");
		return StoopidHelpers.EncodeXML(oof);
	}
	
	@Override
	public boolean supportsOOF() {
		return true;
	}
	
	@Override
	public boolean supportsContactPhotos() {
		return false;
	}

	// a contact's update sends what differs from the stored copy, which an edit must leave in place
	@Override
	public boolean needsOriginalInfoForEdits() {
		// updateContactItem and updateTaskItem both load this stored original by ID, and return
		// without any server call when it is missing.
		return true;
	}
		
	/**
	 * A task with no original server ID is created. Otherwise it is updated from its diff against
	 * the stored original. Exceptions are logged and give false.
	 */
	@Override
	public boolean CreateUpdateTask(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams,Task tsk, StringBuilder sbError)  {
		boolean bupdated = false;
		try {
			UIHelpers.UpdateUI(uiUpdater, null,"Updating task...");
			if(null == tsk.OriginalTaskID) {
				bupdated = createTaskItem(tsk);
			} else {
				bupdated = updateTaskItem(db, tsk);
			}
		} catch(Exception e) {			
			Log.e("WND-DBG", "Exception updating task:" + e.getMessage());
		}
		return bupdated;
	}
	
	/**
	 * Sends a task's edits as one UpdateItem. The stored original is loaded by OriginalTaskID, and
	 * getChanges builds the updates. It returns true without a server call when the original is
	 * missing, true for any response message (error codes only logged), and false for an empty
	 * reply or an exception.
	 */
	private boolean updateTaskItem(SQLiteDatabase db, Task tsk)  {
		try {
			UpdateItemType uit = mProxy.new UpdateItemType();
			ItemIdType iit = mProxy.new ItemIdType();
			iit.Id = tsk.OriginalTaskID;
			iit.ChangeKey = tsk.OriginalTaskChangeKey;
			
		    Task org;
		    ArrayList<DBBase> al; 
			org = new Task();
		    String error = "";
		    // Loads the stored task whose TaskID equals the original ID, using a bound query
		    // parameter.
		    al = org.loadWhere(db, false, org.getColumnNames(), "TaskID=?", new String[] { tsk.OriginalTaskID }, null, null, null, null, error);
		    // Without a stored original the edit is not sent, and success is reported.
		    if( null == al || al.size() == 0) {
		    	return true;
		    }
		    org = (Task)al.get(0);
		    if(null == org)
		    	return true;
		    
			// The change list is never empty, since status, sensitivity and importance are always
			// included.
			ArrayList<ItemChangeDescriptionType> clchanges = getChanges(tsk, org);

			if(null == clchanges || clchanges.size() == 0)
				return true;
			
			uit.ItemChanges = new ItemChangeType[1];
			ItemChangeType ict = mProxy.new ItemChangeType();
			ict.Item = iit;

			ict.Updates = new ItemChangeDescriptionType[clchanges.size()];
			
			uit.ItemChanges[0] = ict;
			
			for(int i = 0; i < clchanges.size(); i++ ) {
				ItemChangeDescriptionType icdt = clchanges.get(i);
				ict.Updates[i] = icdt;
			}
			
			// AutoResolve lets the server settle conflicts from a stale change key.
			uit.ConflictResolution = ConflictResolutionType.AutoResolve;					
			UpdateItemResponseType uirt = mProxy.UpdateItem(uit);
			if(null == uirt || null == uirt.ResponseMessages || null == uirt.ResponseMessages.Items || uirt.ResponseMessages.Items.length <= 0) {
				Log.e("WND-DBG", "Error updating task");
				return false;
			}
			
			UpdateItemResponseMessageType iirm = (UpdateItemResponseMessageType) uirt.ResponseMessages.Items[0];
			// An error code is logged, but the update still counts as done.
			if(iirm.ResponseCode != ResponseCodeType.NoError) { 
				Log.e("WND-DBG", "Error updating task :" + iirm.MessageText);
				return true;
			}
			
			return true;
		} catch(Exception e) {			
		}
		return false;
	};
	
	/**
	 * Builds task field changes. Body, subject, start, due date and reminder are deleted when
	 * emptied locally, and set from the local task in every other case, including unchanged.
	 * Status, completion date, sensitivity and importance are always sent.
	 */
	private ArrayList<ItemChangeDescriptionType> getChanges(Task tsk, Task org)  {
		ArrayList<ItemChangeDescriptionType> clchanges = new ArrayList<ItemChangeDescriptionType>();
		
		// Bodies use the string comparison, where null and empty count alike.
		FieldOperation fo = getOperationForField(tsk.Body, org.Body);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.itemBody,clchanges);
		} else { 
			// The body is set as plain text even when unchanged.
			TaskType cit = mProxy.new TaskType();
			cit.Body = mProxy.new BodyType(); 
			cit.Body.BodyType1 = BodyTypeType.Text;
			cit.Body.Value = tsk.Body;
			
		
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemBody,cit,clchanges);
		}
		
        
        fo = getOperationForField(tsk.Subject, org.Subject);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.itemSubject,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.Subject = tsk.Subject;			
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemSubject,cit,clchanges);
		}
        
        
        // Start and due dates use the Date comparison, where null and time 0 both count as empty.
        fo = getOperationForField(tsk.StartDate, org.StartDate);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskStartDate,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			// Dates are passed through toGMT before sending.
			cit.StartDate = StoopidHelpers.toGMT(tsk.StartDate);
			cit.StartDateSpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.taskStartDate,cit,clchanges);
		}
        
        fo = getOperationForField(tsk.DueDate, org.DueDate);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskDueDate,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.DueDateSpecified = true;
			cit.DueDate = StoopidHelpers.toGMT(tsk.DueDate);
			addSetItemTypeUnindexed(UnindexedFieldURIType.taskDueDate,cit,clchanges);
		}
        
        // Clearing a reminder sends two changes: the due-by field is deleted and the reminder flag
        // is set false.
        fo = getOperationForField(tsk.ReminderAt, org.ReminderAt);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.itemReminderDueBy,clchanges);
			TaskType cit = mProxy.new TaskType();
			cit.ReminderIsSet = false;
			cit.ReminderIsSetSpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemReminderIsSet,cit,clchanges);
		} else { 
			// Otherwise the reminder time, passed through toGMT, and a true reminder flag are
			// sent.
			TaskType cit = mProxy.new TaskType();
			cit.ReminderDueBy = StoopidHelpers.toGMT(tsk.ReminderAt);
			cit.ReminderDueBySpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemReminderDueBy,cit,clchanges);
			TaskType cit2 = mProxy.new TaskType();
			cit2.ReminderIsSet = true;
			cit2.ReminderIsSetSpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemReminderIsSet,cit2,clchanges);
		}
        
        
        TaskType cit = mProxy.new TaskType();
	    
	    // Status is Completed or InProgress from the local flag.
	    cit.Status = tsk.IsComplete ? TaskStatusType.Completed : TaskStatusType.InProgress;
	    cit.StatusSpecified = true;
	    
	    addSetItemTypeUnindexed(UnindexedFieldURIType.taskStatus,cit,clchanges);
	    
	    if(tsk.IsComplete) {	    
	    	TaskType cit3 = mProxy.new TaskType();
	    	// A completed task is stamped with the current time as its completion date. An open
	    	// task has that field deleted.
	    	cit3.CompleteDate = new Date();
	    	cit3.CompleteDateSpecified = true;
	    	addSetItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,cit3,clchanges);
	    } else {
	    	addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,clchanges);	    	
	    }
        
	    TaskType tit = mProxy.new TaskType();
	    tit.SensitivitySpecified = true;
	    // Sensitivity codes 0 to 3 map to Normal, Personal, Private and Confidential.
	    switch(tsk.Sensitivity) {
	    case 0: tit.Sensitivity = SensitivityChoicesType.Normal; break;
	    case 1: tit.Sensitivity = SensitivityChoicesType.Personal; break;
	    case 2: tit.Sensitivity = SensitivityChoicesType.Private; break;
	    case 3: tit.Sensitivity = SensitivityChoicesType.Confidential; break;	
	    }	    
	    addSetItemTypeUnindexed(UnindexedFieldURIType.itemSensitivity,tit,clchanges);
	    
	    TaskType tit2 = mProxy.new TaskType();
	    
	    tit2.ImportanceSpecified = true;
	    // Importance codes 0 to 2 map to Low, Normal and High.
	    switch(tsk.Importance) {
	    case 0: tit2.Importance = ImportanceChoicesType.Low; break;
	    case 1: tit2.Importance = ImportanceChoicesType.Normal; break;
	    case 2: tit2.Importance = ImportanceChoicesType.High; break;
	    }
	    addSetItemTypeUnindexed(UnindexedFieldURIType.itemImportance,tit2,clchanges);
	    
		return clchanges;
	}
	

	/**
	 * Builds the two changes needed to mark a task done or open: the status, and either the
	 * completion date as the current time through toGMT, or its removal.
	 */
	private ArrayList<ItemChangeDescriptionType> getChangesMark(Task tsk, boolean bComplete)  {
		ArrayList<ItemChangeDescriptionType> clchanges = new ArrayList<ItemChangeDescriptionType>();
		
        TaskType cit = mProxy.new TaskType();
	    
	    cit.Status = bComplete ? TaskStatusType.Completed : TaskStatusType.InProgress;
	    cit.StatusSpecified = true;
	    
	    addSetItemTypeUnindexed(UnindexedFieldURIType.taskStatus,cit,clchanges);
	    
	    if(bComplete) {	    
	    	TaskType cit3 = mProxy.new TaskType();
	    	cit3.CompleteDate = StoopidHelpers.toGMT(new Date());
	    	cit3.CompleteDateSpecified = true;
	    	addSetItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,cit3,clchanges);
	    } else {
	    	addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,clchanges);	    	
	    }
        		    
		return clchanges;
	}
	
	
	/**
	 * Creates a new task on the server: subject, importance, sensitivity, and start, due and
	 * reminder times only when set and positive, plus a plain-text body. It returns true only when
	 * the first response message carries NoError.
	 */
	private boolean createTaskItem(Task tsk)  {
		try {
			TaskType tit = mProxy.new TaskType();
  			CreateItemType cit = mProxy.new CreateItemType();
  			
  			cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
  			
  			cit.Items.Items = new ItemType[1];
  			cit.Items.Items[0] =  tit;

  			tit.Subject = tsk.Subject;
  			
  			
  			// Importance codes 0 to 2 map to Low, Normal and High.
  			switch(tsk.Importance) {
  		    case 0: tit.Importance = ImportanceChoicesType.Low; break;
  		    case 1: tit.Importance = ImportanceChoicesType.Normal; break;
  		    case 2: tit.Importance = ImportanceChoicesType.High; break;
  		    }
  		    tit.ImportanceSpecified = true;
  			
  			// Sensitivity codes 0 to 3 map to Normal, Personal, Private and Confidential.
  			switch(tsk.Sensitivity) {
  		    case 0: tit.Sensitivity = SensitivityChoicesType.Normal; break;
  		    case 1: tit.Sensitivity = SensitivityChoicesType.Personal; break;
  		    case 2: tit.Sensitivity = SensitivityChoicesType.Private; break;
  		    case 3: tit.Sensitivity = SensitivityChoicesType.Confidential; break;
  		    }
  			tit.SensitivitySpecified = true;
  			
  			// Dates that are null or at time 0 are left out by clearing their Specified flag.
  			if(null != tsk.DueDate && tsk.DueDate.getTime() > 0) {
  			  tit.DueDate = StoopidHelpers.toGMT(tsk.DueDate);
  		      tit.DueDateSpecified = true;
  		    } else {
  		      tit.DueDateSpecified= false;
  		    }
  			
  			if(null != tsk.StartDate && tsk.StartDate.getTime() > 0) {
  		      tit.StartDate = StoopidHelpers.toGMT(tsk.StartDate);
  		      tit.StartDateSpecified = true;
  		    } else {
  		      tit.StartDateSpecified = false;
  		    }
  			
  			// A positive reminder time sets both the due-by time and the reminder flag. Otherwise
  			// the reminder is explicitly turned off.
  			if(null != tsk.ReminderAt && tsk.ReminderAt.getTime() > 0) {
  				tit.ReminderDueBy = new Date(StoopidHelpers.toGMT(tsk.ReminderAt.getTime()));
  		      tit.ReminderDueBySpecified = true;
  		      tit.ReminderIsSet = true;
  		      tit.ReminderIsSetSpecified = true;
  		    } else {
  		      tit.ReminderDueBySpecified= false;
  		      tit.ReminderIsSet = false;
  		      tit.ReminderIsSetSpecified = true;
  		    }

  			// A body is sent as plain text only when present.
  			if(null != tsk.Body) {
  				tit.Body = mProxy.new BodyType();
  				tit.Body.BodyType1 = BodyTypeType.Text;
  				tit.Body.Value = tsk.Body;
  			}
  			
  			CreateItemResponseType cirt = mProxy.CreateItem(cit);
  			if(null == cirt || null == cirt.ResponseMessages || null == cirt.ResponseMessages.Items || cirt.ResponseMessages.Items.length <= 0) {
  				Log.e("WND-DBG", "Error saving task");
  				return false;
  			}
  			
  			ItemInfoResponseMessageType iirm = (ItemInfoResponseMessageType) cirt.ResponseMessages.Items[0];
  			// Only NoError on the first response message counts as created.
  			if(iirm.ResponseCode != ResponseCodeType.NoError) { 
  				Log.e("WND-DBG", "Error saving task:" + iirm.MessageText);
  				return false;
  			}
  			
  			return true;
		} catch(Exception e) {			
		}
		return false;
	}



	/**
	 * Marks a task done or open on the server, sending only its status and completion date. It
	 * needs the stored original row to exist, or it returns true without a server call. Any
	 * response message counts as success, and an empty reply or an exception gives false.
	 */
	@Override
	public boolean markTask(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Task tsk, boolean bComplete, StringBuilder sbError)  {
		try {
			UpdateItemType uit = mProxy.new UpdateItemType();
			ItemIdType iit = mProxy.new ItemIdType();
			iit.Id = tsk.OriginalTaskID;
			iit.ChangeKey = tsk.OriginalTaskChangeKey;
		
			Task org;
		    ArrayList<DBBase> al; 
			org = new Task();
		    String error = "";
		    // The stored original is loaded only as an existence check. The changes come from the
		    // flag alone.
		    al = org.loadWhere(db, false, org.getColumnNames(), "TaskID=?", new String[] { tsk.OriginalTaskID }, null, null, null, null, error);
		    if( null == al || al.size() == 0) {
		    	return true;
		    }
		    org = (Task)al.get(0);
		    if(null == org)
		    	return true;
		    
			// getChangesMark always returns two changes, so the empty-list check below never stops
			// the update.
			ArrayList<ItemChangeDescriptionType> clchanges = getChangesMark(tsk, bComplete);

			if(null == clchanges || clchanges.size() == 0)
				return true;
			
			uit.ItemChanges = new ItemChangeType[1];
			ItemChangeType ict = mProxy.new ItemChangeType();
			ict.Item = iit;

			ict.Updates = new ItemChangeDescriptionType[clchanges.size()];
			
			uit.ItemChanges[0] = ict;
			
			for(int i = 0; i < clchanges.size(); i++ ) {
				ItemChangeDescriptionType icdt = clchanges.get(i);
				ict.Updates[i] = icdt;
			}
			
			uit.ConflictResolution = ConflictResolutionType.AutoResolve;					
			UpdateItemResponseType uirt = mProxy.UpdateItem(uit);
			if(null == uirt || null == uirt.ResponseMessages || null == uirt.ResponseMessages.Items || uirt.ResponseMessages.Items.length <= 0) {
				Log.e("WND-DBG", "Error updating task");
				return false;
			}
			
			UpdateItemResponseMessageType iirm = (UpdateItemResponseMessageType) uirt.ResponseMessages.Items[0];
			if(iirm.ResponseCode != ResponseCodeType.NoError) { 
				Log.e("WND-DBG", "Error updating task :" + iirm.MessageText);
				return true;
			}
			
			return true;
		} catch(Exception e) {			
		}
		return false;				
	}

	/**
	 * Capability flags: categories, MIME over ActiveSync, search, recurrence and delivery
	 * confirmation are all reported as unsupported.
	 */
	@Override
	public boolean supportsCategories() {
		return false;
	}

	@Override
	public boolean activeSyncMIME() {
		return false;
	}

	@Override
	public boolean supportsSearch() {
		return false;
	}

	@Override
	public boolean supportsRecurrence() {
		return false;
	}

	@Override
	public boolean supportsDeliveryConfirmation() {
		return false;
	}}
