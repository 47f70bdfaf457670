package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.helpers.language.LanguageHelpers;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.UIHelpers;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Exchange Web Services provider that replaces the ActiveSync folder, inbox and calendar refresh
 * with FindFolder, GetFolder, FindItem and GetItem calls through mProxy. mProxy must be set before
 * any of these methods is called.
 */
public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121
{
	ExchangeServiceBinding mProxy = null;

	@Override
	public void refreshInboxFolders(SQLiteDatabase db) 
	{
		boolean bNeedsClear = true, bInboxSeen = false;
		ArrayList<Folder> enabledFolders = Folder.getEnabledFolders(db);
		try
		{
			ExchangeServiceBinding.FindFolderType fft = mProxy.new FindFolderType();
	        fft.FolderShape = mProxy.new FolderResponseShapeType();
	        fft.FolderShape.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
	        fft.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
	        ExchangeServiceBinding.DistinguishedFolderIdType dfit = mProxy.new DistinguishedFolderIdType();
	        dfit.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.msgfolderroot;
	        fft.ParentFolderIds[0] = dfit;
	        fft.Traversal = ExchangeServiceBinding.FolderQueryTraversalType.Deep;

	        ExchangeServiceBinding.FindFolderResponseType ffrt = mProxy.FindFolder(fft);
	        if (ffrt==null || ffrt.ResponseMessages==null || ffrt.ResponseMessages.Items==null || ffrt.ResponseMessages.Items.length<=0)
	        {
	        	return;
	        }
	        for (int i = 0; i < ffrt.ResponseMessages.Items.length; i++)
	        {
	        	// This is an exact class match, so a subclass of the response message type is
	        	// skipped rather than cast.
	        	if(ffrt.ResponseMessages.Items[i].getClass().equals(ExchangeServiceBinding.FindFolderResponseMessageType.class))
	        	{
		            ExchangeServiceBinding.FindFolderResponseMessageType firmt = (ExchangeServiceBinding.FindFolderResponseMessageType)ffrt.ResponseMessages.Items[i];
		            for(int j=0;firmt.RootFolder!=null&&firmt.RootFolder.Folders!=null&&j<firmt.RootFolder.Folders.length;j++)
		            {
		            	ExchangeServiceBinding.BaseFolderType bft = firmt.RootFolder.Folders[j];
		            	// Only these four element tags are kept. Search folders and any other
		            	// folder kinds returned by the deep traversal are skipped.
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
	            			// The enabled flags are read before the table is wiped. That lets the
	            			// user's enabled choices carry over to the re-created rows.
	            			fld.IsEnabled = isFolderInList(fld.FolderID, enabledFolders);
		            		fld.Name = bft.DisplayName;
		            		// Only the first folder whose display name matches the localized inbox
		            		// name is marked distinguished. A later folder with the same name is
		            		// stored as an ordinary folder.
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
			            			// The first folder that passes the filter wipes every stored
			            			// folder row ("1=1") before it is saved. Later folders are
			            			// only added, so the table is replaced rather than merged. If
			            			// FindFolder returns nothing, or no folder passes the filter,
			            			// the existing rows stay as they are.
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
	 * Returns false for a null list. IDs are compared with exact, case-sensitive equality, and a
	 * null ID on either side never matches.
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
        Folder.clearFoldersOtherThanInbox(db);
	}

	@Override
	public void updateInBoxID(SQLiteDatabase db) {
		try
		{
			ExchangeServiceBinding.GetFolderType fft = mProxy.new GetFolderType();
	        fft.FolderShape = mProxy.new FolderResponseShapeType();
	        fft.FolderShape.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
	        fft.FolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
	        ExchangeServiceBinding.DistinguishedFolderIdType dfit = mProxy.new DistinguishedFolderIdType();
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
			            	// Every folder in the response writes to the same inbox record, so if
			            	// more than one is returned, the last one wins.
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
		            				// Before the new record is saved, any stored row whose
		            				// distinguished name matches the inbox name, ignoring case, is
		            				// removed. This avoids a duplicate inbox. Single quotes are
		            				// doubled so the name stays a valid SQL string literal.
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
	    	// Goes back the configured history plus one extra day. For example, with a history of
	    	// 7 days, events older than 8 days before now are cleared.
	    	now.add(Calendar.DAY_OF_MONTH, -1 * mAccountParams.getCalendarHistoryInDays() - 1);
	    	long timeWatermark = now.getTime().getTime();
	    	clearEventsBeforeTime(this.mAccountParams.AccountID, new Date(timeWatermark));
        }
        
        UIHelpers.UpdateUI(uiupdater, null, "Refreshing Calendar...");
        ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
        fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
        ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
        dfid.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.calendar;
        fit.ParentFolderIds[0] = dfid;

        fit.Traversal = ExchangeServiceBinding.ItemQueryTraversalType.Shallow;
        
        ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
        // FindItem asks only for IDs. The full properties are fetched in one GetItem batch below.
        irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
        irst.IncludeMimeContent = false;
        irst.IncludeMimeContentSpecified = true;
        
        fit.ItemShape = irst;

        ExchangeServiceBinding.CalendarViewType ipv = mProxy.new CalendarViewType();
        fit.Item = ipv;
        Calendar cal = Calendar.getInstance();
        cal.setTime(startFromDate);
        // Sets hour, minute and second to zero so the window starts at local midnight of the start
        // day.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        TimeZone tz = cal.getTimeZone();
        // local midnight shifted by the zone offset for the server query
        ipv.StartDate = cal.getTime();
        ipv.StartDate = new Date(ipv.StartDate.getTime() - tz.getOffset(ipv.StartDate.getTime()));
        
        // The window always covers at least one day. For example, a start of the 5th with nDays of
        // 3 ends at midnight on the 8th.
        if(nDays<1)
        	nDays = 1;
        cal.add(Calendar.DATE, nDays);
        ipv.EndDate = cal.getTime();
        // The offset is taken at the end instant. If a daylight-saving change falls inside the
        // window, the two bounds can use different offsets.
        ipv.EndDate = new Date(ipv.EndDate.getTime() - tz.getOffset(ipv.EndDate.getTime()));
        
        // The server returns at most 1000 occurrences in this view. Anything beyond that is not
        // fetched in this call.
        ipv.MaxEntriesReturned = 1000;
        ipv.MaxEntriesReturnedSpecified = true;

        ArrayList<String> arrIDs = new ArrayList<String>();
        boolean bNeedsClearing = true;
        ExchangeServiceBinding.FindItemResponseType firt = mProxy.FindItem(fit);
        if (firt==null||firt.ResponseMessages==null||firt.ResponseMessages.Items==null||firt.ResponseMessages.Items.length<=0)
        {
        	UIHelpers.UpdateUI(uiupdater, "Error", "Error getting calendar entries.");
        	return -1;
        }

    	for(int i=0;i<firt.ResponseMessages.Items.length;i++)
    	{
    		// This cast assumes every message in a FindItem response is a
    		// FindItemResponseMessageType.
    		ExchangeServiceBinding.FindItemResponseMessageType firmt = (ExchangeServiceBinding.FindItemResponseMessageType)firt.ResponseMessages.Items[i];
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
    			// The first failing response message stops collection. IDs gathered before it are
    			// still downloaded.
    			break;
    		}
    	}
    	
    	// An empty result still clears the local window, so events removed on the server disappear
    	// here, and the call reports 0 changes.
    	if(arrIDs.size()<1)
    	{
    		clearEventsForDay(this.mAccountParams.AccountID, startFromDate, nDays);
    		return 0;
    	}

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
        git.ItemShape.AdditionalProperties = ExchangePropertyHelpers.getCalendarAdditionalProps(mProxy);
        
        UIHelpers.UpdateUI(uiupdater, null, "Downloading events (" + git.ItemIds.length + ")...");
        ExchangeServiceBinding.GetItemResponseType fir = mProxy.GetItem(git);
        
        int nItemsGot = 0, nTotalItems = git.ItemIds.length;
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
                	    			// Clearing is deferred until the first calendar item actually
                	    			// arrives. A GetItem call that yields no items leaves the
                	    			// stored events for the window untouched.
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
                    UIHelpers.UpdateUI(uiupdater, "Error refreshing calendar", iirt.MessageText);
                	// On a failed item response, processing stops and -1 is returned. Otherwise
                	// nChanges stays 0.
                	nChanges = -1;
                	break;
            	}
            }
        }
		
		UIHelpers.UpdateUI(uiupdater, null, "Done refreshing calendar.");
	    // Alarms are rebuilt after the saves so they reflect the events just stored.
	    RefreshAppointmentAlarms();
	    return nChanges;
    }
    catch(Exception ex)
    {
        // Any exception reports -1 and adds its message to sbError for the caller.
        String err = ex.getMessage() + "-> Error synchronizing";
        sbError.append(err);
        Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
		UIHelpers.UpdateUI(uiupdater, null, err);
		return -1;
    }
	}

	private Event extractEvent(ExchangeServiceBinding.CalendarItemType cal) 
	{
		Event evt = new Event();
		evt.AccountID = this.mAccountParams.AccountID;
		evt.Subject = cal.Subject;
		evt.Location = cal.Location;
		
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
		evt.Attendees = extractAttendees(cal.RequiredAttendees);
		evt.Optionals = extractAttendees(cal.OptionalAttendees);
		evt.Resources = extractAttendees(cal.Resources);
		evt.Organizers = extractRecipient(cal.Organizer);
		
		// Start and end times from the server are stored as UTC.
		evt.IsUTC = true;
		
		evt.Direction = 1;
		evt.Status = 1;
		evt.RetryCount = 0;
		evt.UID = cal.UID;

		try
		{
			// If the organizer, its mailbox or its address is missing, the exception is swallowed
			// and IsOrganizer keeps its default.
			evt.IsOrganizer = cal.Organizer.Item.EmailAddress.equalsIgnoreCase(this.mAccountParams.EmailAddress);
		}
		catch(Exception ex)
		{}

		evt.EventChangeKey = cal.ItemId.ChangeKey;
		evt.EventID = cal.ItemId.Id;
		evt.IsAllDay = cal.IsAllDayEvent;
		evt.IsRecurrence = cal.IsRecurring;
		// 1 means a reminder is set, 2 means none. ReminderStatus uses the same mapping.
		evt.ReminderType = cal.ReminderIsSet?1:2;
		evt.ReminderStatus = cal.ReminderIsSet?1:2;
		evt.StartDateTime = cal.Start;
		evt.EndDateTime = cal.End;
		// Whole minutes, truncated toward zero. For example, 9:00 to 10:30 gives 90. This throws
		// if Start or End is null.
		evt.DurationMins = (int)((evt.EndDateTime.getTime()-evt.StartDateTime.getTime())/(60*1000));
		evt.ReminderAt = null;

		// Any sensitivity not listed falls through to Normal, which maps to privacy 0.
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
		
		// Any free/busy status not listed is treated as Busy, which maps to 2.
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
		// An explicit due time takes precedence. Otherwise the minutes before start are used. For
		// example, "15" with a 10:00 start gives 9:45. Non-numeric text is ignored and ReminderAt
		// stays null.
		if(cal.ReminderDueBySpecified)
			evt.ReminderAt = cal.ReminderDueBy;
		else if(cal.ReminderMinutesBeforeStart!=null&&cal.ReminderMinutesBeforeStart.length()>0)
		{
			try
			{
				long minsbefore = Long.parseLong(cal.ReminderMinutesBeforeStart);
				evt.ReminderAt = new Date(evt.StartDateTime.getTime() - 60 * minsbefore * 1000);
			}
			catch(Exception ex)
			{}
		}
		
		UIHelpers.UpdateUI(null, null, "Event: " + evt.Subject);
		return evt;
	}
	
	private String extractRecipient(ExchangeServiceBinding.SingleRecipientType rec)
	{
		// The result has the form "Name<address>". If the recipient or its mailbox is missing, it
		// is an empty string.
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
	
	private String extractAttendees(ExchangeServiceBinding.AttendeeType[] attendees)
	{
        StringBuilder attd = new StringBuilder(); 
        if (attendees != null && attendees.length>0)
        {
            for (int i = 0; i < attendees.length; i++)
            {
            	// Attendees without a mailbox are skipped entirely and add no separator.
            	if (attendees[i].Mailbox==null)
            		continue;
            	
            	if(attendees[i].Mailbox.Name!=null)
            		attd.append(attendees[i].Mailbox.Name.replace('<', '[').replace('>',']'));
            	if(attendees[i].Mailbox.EmailAddress!=null)
            		attd.append("<").append(attendees[i].Mailbox.EmailAddress).append(">");
            	// Every included attendee ends with ";", including the last one. An attendee with
            	// neither a name nor an address still adds a bare ";".
            	attd.append(";");
            }
        }
        return attd.toString();
		
	}
}
