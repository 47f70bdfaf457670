package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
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
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.UIHelpers;
import java.util.ArrayList;
import java.util.Calendar;

public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121 {
	
	//--- the Exchange Web Services service proxy
	ExchangeServiceBinding mProxy=null;

	/**
	 * Convert an Exchange Contact from EWS SOAP to an App Object
	 * @param citype The contact to copy
	 * @return the App Object Copy
	 */
	private Contact extractContact(ContactItemType citype) {
		
		Contact cnt= new Contact();
		
		//--- take care of some identifiers
		if(citype.ItemId != null){
			cnt.ContactChangeKey=citype.ItemId.ChangeKey;
			cnt.ContactID=citype.ItemId.Id;
		}

		//--- set the sync direction
		cnt.Direction=1;

		//--- bring the email addresses
		if(citype.EmailAddresses != null){
			for(int i=0; i<citype.EmailAddresses.length; i++){
				EmailAddressDictionaryEntryType em= citype.EmailAddresses[i];
				// Keys outside the three email slots are dropped; a repeated key keeps the last
				// value seen.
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
			for(int i=0; i<citype.Categories.length; i++){
				cnt.addCategory(citype.Categories[i]);
			}			
		}

		//--- bring over the others
		cnt.AssistantName=citype.AssistantName;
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
		if(citype.Body != null && citype.Body.Value != null){
			// HTML notes are stripped to text; any other body type is stored as is.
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
		StringBuilder sb= new StringBuilder();
		
		// Each present field ends with a newline and absent fields are skipped entirely, so the
		// result is empty when no field is set.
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
		
		// Needs mProxy set, since the entry is created as an inner instance of the proxy; a null
		// pa yields an entry with all fields null.
		PhysicalAddressDictionaryEntryType pad= mProxy.new PhysicalAddressDictionaryEntryType();

		if(pa!=null){

			// Line order here is street, city, state, country, postal code, while stringizeAddress
			// writes postal code before country, so a round trip swaps those two; missing fields
			// in stringizeAddress also shift every later line up.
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
		
		MailMessage mms= new MailMessage();
		
		// Assumes ItemId and ParentFolderId are present; a null either throws out of this method.
		mms.MessageID=msg.ItemId.Id;
		mms.MessageChangeKey=msg.ItemId.ChangeKey;
		if(msg.Body!= null){
			mms.setBody(msg.Body.Value);
			mms.BodyFormat=msg.Body.BodyType1.toString();
		}
		mms.IsSeen=msg.IsRead;
		mms.Subject=msg.Subject;
		mms.ReceivedOn=msg.DateTimeReceived;
		mms.FolderID=msg.ParentFolderId.Id;
		mms.StrFrom=extractRecipient(msg.From);
		
		// Importance maps to 2 for high, 0 for low and 1 for normal or unset.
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
				// Only file attachments with no content id or location are listed, which leaves
				// out inline ones; each line is "id<TAB>name" ended by a newline.
				if(att.ContentId == null && att.ContentLocation==null && att.ParentTag.equalsIgnoreCase("FileAttachment")){
					try{
						// A failure on one attachment skips it without stopping the rest.
						mms.AttachmentList=mms.AttachmentList+String.format("%s\t%s\n", att.AttachmentId.Id, att.Name);
						mms.AttachmentCount++;
					} catch (Exception e) {
						
					}
				}
			}
		}
		
		// An exception while building the To list leaves StrTo partly built rather than failing
		// the whole message.
		try{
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

		boolean bRet=false;
		
		SQLiteDatabase db= getDatabase(mContext, true, true);
		try{
			UIHelpers.UpdateUI(uiUpdater, null, "Renewing subscription...");
			DistinguishedFolderIdType dfid= mProxy.new DistinguishedFolderIdType();

			SubscribeType st= mProxy.new SubscribeType();
			PullSubscriptionRequestType psrt= mProxy.new PullSubscriptionRequestType();
			st.Item=psrt;
			
			//--- start by setting the parameters
			AccountParams.reload(db);
			// Reload first so the watermark sent is the last one saved, not a stale in-memory
			// copy; the server resumes events from this point.
			psrt.Watermark = AccountParams.LastWaterMark;
			
			ArrayList<Folder> enabledFolders=null;
			try{							
				enabledFolders= Folder.getEnabledFolders(db);
			}
			catch(Exception ex){
				//--- ignored, the standard folders are used instead
			}
			int nStandardFolders=0, nFolders=0;
			if(enabledFolders != null && enabledFolders.size() >0)
				nFolders += enabledFolders.size();

			// With no enabled folders, or when reading them failed, the subscription falls back to
			// contacts, calendar and inbox in slots 0..2; nStandardFolders stays 0 otherwise, so
			// enabled folders fill the array from slot 0.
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
				
				for(int i=0; i< enabledFolders.size(); i++){
					Folder fld= enabledFolders.get(i);
					
					//--- regular folders by id, distinguished ones as the inbox
					if(!fld.IsDistingiushed){
						FolderIdType fitype= mProxy.new FolderIdType();
						fitype.Id = fld.FolderID;
						// Slot i+nStandardFolders is always in range here: this branch only runs
						// when enabled folders exist, which makes nStandardFolders 0 and the array
						// exactly enabledFolders.size() long.
						psrt.FolderIds[i+nStandardFolders]=fitype;						
					}
					else{
						// Every folder marked as distinguished is subscribed as the inbox,
						// whatever distinguished folder it actually is.
						DistinguishedFolderIdType dfid4= mProxy.new DistinguishedFolderIdType();
						dfid4.Id=DistinguishedFolderIdNameType.inbox;
						psrt.FolderIds[i+nStandardFolders]=dfid4;
					}
				}
			}
			//--- request specifics events
			psrt.EventTypes = new NotificationEventTypeType[6];
			psrt.EventTypes[0]=NotificationEventTypeType.CopiedEvent;
			psrt.EventTypes[1]=NotificationEventTypeType.CreatedEvent;
			psrt.EventTypes[2]=NotificationEventTypeType.DeletedEvent;
			psrt.EventTypes[3]=NotificationEventTypeType.ModifiedEvent;
			psrt.EventTypes[4]=NotificationEventTypeType.MovedEvent;
			psrt.EventTypes[5]=NotificationEventTypeType.NewMailEvent;
	
			// Asks the server for a subscription timeout of 24 * 60 = 1440 minutes; the expiration
			// stored below adds the same 1440 minutes, so the two values must change together.
			psrt.Timeout = 24 * 60;

			//--- send the subscribe request
			SubscribeResponseType srt = mProxy.Subscribe(st);

			//--- take the first response message
			if(srt != null && srt.ResponseMessages != null && srt.ResponseMessages.Items != null && srt.ResponseMessages.Items.length >0){
				// Only the first response message is used; the cast fails if it is not a subscribe
				// response, which ends up in the catch and returns false.
				SubscribeResponseMessageType srmt= (SubscribeResponseMessageType)srt.ResponseMessages.Items[0];
				
				//--- store the new subscription
				AccountParams.SubscriptionID = srmt.SubscriptionId;
				AccountParams.LastWaterMark = srmt.Watermark;
				
				// Expiration is counted from the local clock after the response arrives, so it
				// lands slightly later than the server's own expiry.
				Calendar cal= Calendar.getInstance();
				cal.add(Calendar.MINUTE, 24 * 60);
				AccountParams.SubscriptionExpiration=cal.getTime();
				
				String error="";
				// A fresh database handle is fetched before saving the new subscription id and
				// watermark; the error string passed in is not read afterwards.
				db= getDatabase(mContext, true, true);
				AccountParams.saveRuntime(db, error);
				bRet=true;
				
			}
			else{
				// An empty or missing response is reported through sbError and returns false
				// without touching the stored subscription.
				sbError.append("Error renewing subscription: Refresh folder list and try again.");

				return false;
			}
		}
		catch(Exception ex){
			// Any failure, including a network error from Subscribe, is appended to sbError and
			// logged; the caller only sees false.
			String err=ex.getMessage()+"-> Error renewing a subscription";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			bRet=false;
		}
		
		return bRet;
	}

}
