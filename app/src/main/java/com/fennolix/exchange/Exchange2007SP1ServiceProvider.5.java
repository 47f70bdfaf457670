package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.UIHelpers;
import java.util.ArrayList;

public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121 {
    ExchangeServiceBinding mProxy = null;
    enum FieldOperation{DELETE, CHANGE, NOCHANGE};
	

    /**
     * Downloads all contacts page by page and saves them locally
     */
    @Override
	public int fetchAllContacts(StatusBarUpdater uiupdater,AccountParameters accountParms, StringBuilder sbError) {
        int nChanges = 0;
		try {
        	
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
                // Only item IDs are requested here to keep each page small.
                irst.BaseShape=ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
                irst.IncludeMimeContent=false;
                irst.IncludeMimeContentSpecified=true;
                fit.ItemShape=irst;
              
                ExchangeServiceBinding.IndexedPageViewType ipv=mProxy.new IndexedPageViewType();
                fit.Item=ipv;
                ipv.BasePoint=ExchangeServiceBinding.IndexBasePointType.Beginning;
                // Paging starts at offset 0 from the beginning of the folder, 10 contacts per
                // request.
                ipv.Offset=0;
                ipv.MaxEntriesReturned=10;
                ipv.MaxEntriesReturnedSpecified=true;
               
                boolean bEndLoop=false;
                boolean bNeedsClearing=true;
                int nContactsSeen=0;
                int nTotalContacts=0;
                while(!bEndLoop)
                {
                	ArrayList<String> contactIDs= new ArrayList<String>();
	                ExchangeServiceBinding.FindItemResponseType firt=mProxy.FindItem(fit);
	                // A missing or empty response ends the whole download with -1, even if earlier
	                // pages were already saved locally.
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
	                        // The total is the server's count for the view and is used only for
	                        // progress text.
	                        nTotalContacts=firmt.RootFolder.TotalItemsInView;
	                        ExchangeServiceBinding.ItemType[] Items=((ExchangeServiceBinding.ArrayOfRealItemsType) firmt.RootFolder.Item).Items;
	                    	if(Items!=null)
	                    	{
	                    		 for(int itm=0;itm<Items.length;itm++)
	                             {
	                                 ExchangeServiceBinding.ItemType realitm=(ExchangeServiceBinding.ItemType)Items[itm];
	                                 // The class is matched exactly, so subclasses of
	                                 // ContactItemType and non-contact items in the folder are
	                                 // skipped.
	                                 if(realitm.getClass().equals(ExchangeServiceBinding.ContactItemType.class))
	                                 {
	                                     // The local contacts are cleared only once, and only
	                                     // after the server has returned at least one contact, so
	                                     // a failed or empty first page leaves the existing local
	                                     // copy in place.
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
		                    // FindItem was asked for IdOnly, so the full contact data comes from
		                    // this batch fetch by ID; only the contacts list is used here, and the
		                    // mail and task lists are filled but discarded.
		                    getChangedEmailsBatch(uiupdater, brandNewMails, contactIDs, addedChangedMail, addedChangedContacts, addedChangedTasks);
		                    
		                    // The progress count is the number of contacts actually returned by
		                    // the batch fetch, which can be less than the number of IDs sent.
		                    nContactsSeen+=addedChangedContacts.size();
		                    for(int ic=0;ic<addedChangedContacts.size();ic++)
		                    {
		                            SaveContact(accountParms.AccountID, addedChangedContacts.get(ic));
		                    }
		                    UIHelpers.UpdateUI(uiupdater, null, String.format("Got %d contacts of %d",nContactsSeen,nTotalContacts));
		                }
	                	// The loop ends when the server reports the last item is in this page, or
	                	// returns a next offset below 1, which would otherwise restart paging from
	                	// the beginning and never finish.
	                	if(firmt.RootFolder.IncludesLastItemInRange || firmt.RootFolder.IndexedPagingOffset<1)
	                    {
	                        bEndLoop=true;
	                        break;
	                    }
	
	                	// A fresh page view is built for each request, starting at the offset the
	                	// server handed back; for example, after the first page of 10, an offset
	                	// of 10 asks for items 10 to 19.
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
    
	@Override
	public boolean DeleteItem(StatusBarUpdater uiUpdater,AccountParameters accountParams, String ItemID,String ItemChangeKey, StringBuilder sbError) {
        try
        {
            UIHelpers.UpdateUI(uiUpdater, null, "Deleting item...");
          
          	// An item with no ID or change key was never created on the server, so there is
          	// nothing to delete and this counts as success.
          	if(ItemID==null || ItemChangeKey==null)
          		return true;//No item was created on server to delete
          	
          	ExchangeServiceBinding.DeleteItemType dit=mProxy.new DeleteItemType();
            // The item is moved to Deleted Items rather than removed permanently; the task and
            // meeting settings are sent so the request is valid for any item type.
            dit.DeleteType=ExchangeServiceBinding.DisposalType.MoveToDeletedItems;
            dit.AffectedTaskOccurrences=ExchangeServiceBinding.AffectedTaskOccurrencesType.AllOccurrences;
            dit.AffectedTaskOccurrencesSpecified=true;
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
                ExchangeServiceBinding.ResponseMessageType iirm=(ExchangeServiceBinding.ResponseMessageType)dirt.ResponseMessages.Items[0];
                if(iirm.ResponseCode!=ExchangeServiceBinding.ResponseCodeType.NoError)
                    Log.e("WND-DBG","Error deleting item :"+ iirm.MessageText);
                
                // Any response with at least one message is reported as success, even when its
                // code is an error; the error is only logged.
                return true;
            }
            else
                Log.e("WND-DBG","Error deleting item");
        }
        catch(Exception e)
        {
            Log.e("WND-DBG","Exception deleting item:"+ e.getMessage());
        }
		// False is returned only when no response came back or an exception was thrown.
		return false;
    }

	@Override
	public boolean CreateUpdateContact(SQLiteDatabase db, StatusBarUpdater uiUpdater, AccountParameters accountParams, Contact cnt,
			StringBuilder sbError) {
		boolean result=false;
        try
        {
            UIHelpers.UpdateUI(uiUpdater, null, "Updating contact...");
            
            // A contact with no server ID has never been sent to the server, so it is created
            // instead of updated.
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
			// The stored copy with the same ContactID is loaded as the baseline, so only fields
			// that differ from it are sent.
			ArrayList<DBBase> al = nt.loadWhere(db,false, cnt.getColumnNames(), "ContactID=?",new String[]{cnt.OriginalContactID}, null, null, null, null, error );
			// If no stored baseline exists, nothing is sent and the update is reported as
			// successful.
			if(al==null || al.size()==0)
				return true;
			org = (Contact) al.get(0);
			if(org==null)
				return true;
           }
           ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = getChanges(cnt, org);
            // When nothing differs from the stored copy, no request is sent and the update counts
            // as successful.
            if(clchanges==null || clchanges.size()==0)
            	return true;//no changes to apply

            // All field changes go into one ItemChange for this single contact, in the order
            // getChanges produced them.
            uit.ItemChanges=new ExchangeServiceBinding.ItemChangeType[1];
            ExchangeServiceBinding.ItemChangeType ict=mProxy.new ItemChangeType();
            ict.Item=iit;
            ict.Updates=new ExchangeServiceBinding.ItemChangeDescriptionType[clchanges.size()];
            uit.ItemChanges[0]=ict;
            
            for(int i=0;i<clchanges.size();i++)
            {
            	ExchangeServiceBinding.ItemChangeDescriptionType icdt = (ExchangeServiceBinding.ItemChangeDescriptionType)clchanges.get(i);
            	ict.Updates[i]=icdt;
            }

            // AutoResolve lets the server apply the update even when the change key is out of
            // date.
            uit.ConflictResolution=ExchangeServiceBinding.ConflictResolutionType.AutoResolve;
            ExchangeServiceBinding.UpdateItemResponseType uirt=mProxy.UpdateItem(uit);
            if(uirt!=null && uirt.ResponseMessages!=null && uirt.ResponseMessages.Items!=null && uirt.ResponseMessages.Items.length>0)
            {
                ExchangeServiceBinding.UpdateItemResponseMessageType iirm=(ExchangeServiceBinding.UpdateItemResponseMessageType)uirt.ResponseMessages.Items[0];
                if(iirm.ResponseCode!=ExchangeServiceBinding.ResponseCodeType.NoError)
                    Log.e("WND-DBG","Error updating Contact :"+ iirm.MessageText);
                    
                // As with delete, an error code in the response is only logged and still returns
                // true; false means no response or an exception.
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
	 * Builds one set or delete entry per field that differs between the edited contact and the
	 * stored copy; fields marked NOCHANGE add nothing, so an empty list means no update is needed.
	 */
	private ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> getChanges(Contact cnt, Contact org) {
		 ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = new ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType>();
		
		FieldOperation fo=getOperationForField(cnt.Note, org.Note);
       	if(fo==FieldOperation.DELETE)
       		addDeleteItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemBody,clchanges);
       	else if (fo==FieldOperation.CHANGE)
       	{
            // Each set entry gets its own ContactItemType carrying just the one field it changes.
            ExchangeServiceBinding.ContactItemType cit=mProxy.new ContactItemType();
            cit.Body=mProxy.new BodyType();
            // The note is always sent as plain text.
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

       	// The full name drives both FileAs and DisplayName, so both are set or deleted together.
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
            // A second item object is used so the DisplayName entry does not also carry the FileAs
            // value.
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
       	handlePhoneType(cnt.HPhone, org.HPhone, ExchangeServiceBinding.PhoneNumberKeyType.HomePhone,clchanges);
       	handlePhoneType(cnt.MPhone, org.MPhone, ExchangeServiceBinding.PhoneNumberKeyType.MobilePhone,clchanges);
       	
       	handlePhoneType(cnt.WFax, org.WFax, ExchangeServiceBinding.PhoneNumberKeyType.BusinessFax,clchanges);
       	handlePhoneType(cnt.HFax, org.HFax, ExchangeServiceBinding.PhoneNumberKeyType.HomeFax,clchanges);
       	handlePhoneType(cnt.OFax, org.OFax, ExchangeServiceBinding.PhoneNumberKeyType.OtherFax,clchanges);
       	
       	//Emails
       	handleEmailType(cnt.Email1, org.Email1, ExchangeServiceBinding.EmailAddressKeyType.EmailAddress1,clchanges);
       	handleEmailType(cnt.Email2, org.Email2, ExchangeServiceBinding.EmailAddressKeyType.EmailAddress2, clchanges);
       	handleEmailType(cnt.Email3, org.Email3, ExchangeServiceBinding.EmailAddressKeyType.EmailAddress3, clchanges);
       	
       	//Addresses
       	handleAddressType(cnt.WAddress, org.WAddress, ExchangeServiceBinding.PhysicalAddressKeyType.Business,clchanges);
       	handleAddressType(cnt.HAddress, org.HAddress, ExchangeServiceBinding.PhysicalAddressKeyType.Home,clchanges);
       	handleAddressType(cnt.OAddress, org.OAddress, ExchangeServiceBinding.PhysicalAddressKeyType.Other,clchanges);
       	
		return clchanges;
	}

}
