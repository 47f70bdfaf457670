package com.fennolix.exchange;

import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsEmailAddress;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhoneNumber;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressCity;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressCountryOrRegion;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressPostalCode;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressState;
import static com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType.contactsPhysicalAddressStreet;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.exchange.ExchangeServiceBinding.BodyTypeType;
import com.fennolix.exchange.ExchangeServiceBinding.CalendarItemType;
import com.fennolix.exchange.ExchangeServiceBinding.ContactItemType;
import com.fennolix.exchange.ExchangeServiceBinding.CreateItemResponseType;
import com.fennolix.exchange.ExchangeServiceBinding.CreateItemType;
import com.fennolix.exchange.ExchangeServiceBinding.DeleteItemFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.DictionaryURIType;
import com.fennolix.exchange.ExchangeServiceBinding.EmailAddressDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.EmailAddressKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.ItemChangeDescriptionType;
import com.fennolix.exchange.ExchangeServiceBinding.ItemInfoResponseMessageType;
import com.fennolix.exchange.ExchangeServiceBinding.ItemType;
import com.fennolix.exchange.ExchangeServiceBinding.PathToIndexedFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.PathToUnindexedFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.PhoneNumberDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.PhoneNumberKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.PhysicalAddressDictionaryEntryType;
import com.fennolix.exchange.ExchangeServiceBinding.PhysicalAddressKeyType;
import com.fennolix.exchange.ExchangeServiceBinding.ResponseCodeType;
import com.fennolix.exchange.ExchangeServiceBinding.SetItemFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.TaskType;
import com.fennolix.exchange.ExchangeServiceBinding.UnindexedFieldURIType;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import java.util.ArrayList;
import java.util.Date;

public class Exchange2007SP1ServiceProvider  extends ActiveSyncServiceProvider121 {
	ExchangeServiceBinding mProxy=null;

	enum FieldOperation {DELETE,CHANGE,NOCHANGE}
	/***
	 * handles saving incremental changes to address type
	 * @param valnew the value that the field contains on the phone now
	 * @param valorg the value that the field contains on the server now
	 * @param key the index where the changed value is
	 * @param clchanges the changes collection that we have to add our item to
	 */
	private void handleAddressType(String valnew, String valorg, PhysicalAddressKeyType key, ArrayList<ItemChangeDescriptionType> clchanges) {
		// Both values are split into parts, so each part is compared on its own. Editing only the
		// city sends one change for the city and leaves street, state, country and postal code
		// alone on the server.
		PhysicalAddressDictionaryEntryType newadd=splitAddress(valnew);
		PhysicalAddressDictionaryEntryType orgadd=splitAddress(valorg);
		
		// The five part checks below share a pattern. Each adds at most one delete or one set,
		// keyed by the same address index, so at most five changes are appended per address.
		FieldOperation fo=getOperationForField(newadd.Street, orgadd.Street);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhysicalAddressStreet, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			// The set request carries a contact holding one address entry. Only the key and the
			// part being changed are filled in; the field path tells the server which part to
			// read.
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
		// A phone number is one indexed value. One comparison gives at most one delete or set
		// entry for this key.
		FieldOperation fo=getOperationForField(valnew, valorg);
		if (fo==FieldOperation.DELETE){
			addDeleteItemTypeIndexed(contactsPhoneNumber, key.toString(), clchanges);
		} else if (fo==FieldOperation.CHANGE) {
			// This is a one-element dictionary that carries only the changed number under its key.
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
		// This follows the phone case, with the email key as the dictionary index.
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
		// The field URI and the key string together name one dictionary slot on the server, for
		// example a phone number under the business phone key.
		PathToIndexedFieldType pift=mProxy.new PathToIndexedFieldType();
		pift.FieldIndex=index;
		pift.FieldURI=fldtype;
		SetItemFieldType sift=mProxy.new SetItemFieldType();
		sift.Item=pift;
		// Item holds the path and Item1 holds the carrier item with the new value. The entry is
		// appended, so the order of the list follows the order of the calls.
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
		// A delete needs only the path. No value item is attached.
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
		// A null date and a date at epoch zero both count as "no value", so clearing a field on
		// either side is treated the same whichever form it takes.
		if ((newfld==null || newfld.getTime()==0) && (oldfld==null || oldfld.getTime()==0)){
			return FieldOperation.NOCHANGE; //nothing to do. They match
		}else if ((newfld==null || newfld.getTime()==0) && ((oldfld!=null) && (oldfld.getTime()>0))){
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
		// Null and empty strings are treated alike. Sending an empty string never yields a CHANGE;
		// it yields a DELETE when the server side has a value.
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
		// For unindexed fields the path is just the field URI. The given contact must have that
		// field filled in.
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
		// This is the same request shape as the contact overload, with a task as the value
		// carrier.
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
		// This is the same request shape again, with a calendar item as the value carrier.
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
		// This removes the whole unindexed field from the server item. It adds one entry to the
		// list.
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
		try {
	    	ContactItemType cnit=mProxy.new ContactItemType();
	    	CreateItemType cit=mProxy.new CreateItemType();
	    	cit.Items=mProxy.new NonEmptyArrayOfAllItemsType();
	    	cit.Items.Items=new ItemType[1];
	    	cit.Items.Items[0]=cnit;
			// FullName is used for FileAs, Subject and DisplayName alike, so all three always
			// match.
			cnit.GivenName=cnt.FirstName;
			cnit.Surname=cnt.LastName;
    		cnit.MiddleName=cnt.MI;
    		cnit.FileAs=cnt.FullName;
    		cnit.Subject=cnt.FullName;
    		cnit.DisplayName=cnt.FullName;
    		cnit.CompanyName=cnt.Organization;
    		cnit.JobTitle=cnt.Title;
    		ArrayList<PhoneNumberDictionaryEntryType> hphones=new ArrayList<PhoneNumberDictionaryEntryType>();
    		// Only null is skipped here. An empty string is still sent as an entry, unlike the
    		// incremental path, which treats empty as absent.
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
    		// When no phone is present, PhoneNumbers stays null and the request carries no phone
    		// dictionary at all, rather than an empty array.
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
    			// splitAddress produces the street and locality parts, and the key is set
    			// afterwards. The address type is never taken from the text itself.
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
    		// When no address is present, PhysicalAddresses stays null, just as with phones and
    		// emails.
    		if (hpas.size()>0){
    			cnit.PhysicalAddresses=new PhysicalAddressDictionaryEntryType[hpas.size()];
    			for(int i=0; i< hpas.size(); i++){
    				cnit.PhysicalAddresses[i]=hpas.get(i);
    			}
    		}
    		if (cnt.Note!=null){
    			// A note is sent as a plain text body. Without a note the contact is created with
    			// no body.
    			cnit.Body=mProxy.new BodyType();
    			cnit.Body.BodyType1=BodyTypeType.Text;
    			cnit.Body.Value=cnt.Note;
    		}
    		CreateItemResponseType cirt=mProxy.CreateItem(cit);
    		if ((cirt!=null && cirt.ResponseMessages!=null && cirt.ResponseMessages.Items!=null && 
    				cirt.ResponseMessages.Items.length>0)){
    			// Only the first response message is read, which fits the single item placed in
    			// the request. The cast assumes the server answered a create with an item info
    			// message.
    			ItemInfoResponseMessageType iirm=(ItemInfoResponseMessageType)cirt.ResponseMessages.Items[0];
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
		super.refreshInboxFolders();
		// The security config is read from the local database before the folders are synced.
		SQLiteDatabase db=getDatabase(this.mContext,false, true);
		SecurityConfig sc=null;
		//before syncing folders, make sure that we are provisioned on the Exchange 2007 SP1 servers.
		try {
			// If the config cannot be loaded, sc stays null and the ActiveSync folder refresh is
			// skipped instead of failing.
			sc=SecurityConfig.getConfig(db, this.mAccountParams.AccountID);
		} catch (Exception ex){}
		// The ActiveSync folder list is refreshed only on an account already marked as
		// provisioned. The base refresh above always runs, whether or not this does.
		if((sc!=null)&&(sc.isProvisioned())){
			this.refreshActiveSyncFolders(false);
		}
	}	
}
