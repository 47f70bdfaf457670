package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.PreferenceChecker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121
{
	enum FieldOperation
	{
		DELETE,
		CHANGE,
		NOCHANGE
	}

	ExchangeServiceBinding mProxy = null;
	
	/**
	 * Builds the field updates for an existing calendar item, one set or delete entry per field. A
	 * null subject, location or body, or a null or empty attendee string, produces a delete entry,
	 * so the server field is cleared rather than left alone.
	 */
	private ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> getEventChanges(Event evt)
	{
		ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = new ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType>();
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// The offset is taken once, at the event's start, and subtracted from both start and end.
		// This shifts local wall-clock times to UTC. For example, with an offset of +2h (7,200,000
		// ms), a 10:00 local start is sent as 08:00.
		long nOffset = tz.getOffset(evt.StartDateTime.getTime());
		Exchange2007SP1ServiceProvider.FieldOperation fo;
		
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

		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		ExchangeServiceBinding.CalendarItemType cit = mProxy.new CalendarItemType();
		Calendar c = Calendar.getInstance();
		c.setTime(evt.StartDateTime);
		// The int cast limits the shift to about ±24 days, which covers any time zone offset.
		c.add(Calendar.MILLISECOND, (int)-nOffset);
		cit.Start = c.getTime();
		cit.StartSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarStart, cit, clchanges);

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

		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		cit = mProxy.new CalendarItemType();
		c = Calendar.getInstance();
		c.setTime(evt.EndDateTime);
		c.add(Calendar.MILLISECOND, (int)-nOffset);
		cit.End = c.getTime();
		cit.EndSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarEnd, cit, clchanges);
		
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		cit = mProxy.new CalendarItemType();
		cit.IsAllDayEvent = evt.IsAllDay;
		cit.IsAllDayEventSpecified = true;
		addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.calendarIsAllDayEvent, cit, clchanges);
		
		fo = Exchange2007SP1ServiceProvider.FieldOperation.CHANGE;
		// A reminder is written only when ReminderType is 1 and ReminderAt is present. Otherwise
		// no reminder entry is added, and whatever the server already holds is not touched.
		if(evt.ReminderType == 1 && evt.ReminderAt != null)
		{
			cit = mProxy.new CalendarItemType();
			cit.ReminderIsSet = true;
			cit.ReminderIsSetSpecified = true;
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemReminderIsSet, cit, clchanges);
			// Minutes before start use integer division, so partial minutes are dropped. For
			// example, a start of 10:00 with a reminder at 09:45 gives 900,000 ms, which is sent
			// as "15". A reminder set after the start gives a negative count.
			long diff = evt.StartDateTime.getTime() - evt.ReminderAt.getTime();
			cit = mProxy.new CalendarItemType();
			cit.ReminderMinutesBeforeStart = "" + (diff/60000L);
			addSetItemTypeUnindexed(ExchangeServiceBinding.UnindexedFieldURIType.itemReminderMinutesBeforeStart, cit, clchanges);
		}

		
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
			// The body is always sent as plain text, whatever format it came from.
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
	 * Downloads mail received in the last nDays days from the enabled folders, or from the inbox
	 * when none are enabled. Local mail newer than the cutoff is deleted once, before the first
	 * saved batch. Returns false and fills sbError on any exception.
	 */
	@Override
	public boolean getEmailHistory(StatusBarUpdater uiupdater, int nDays, StringBuilder sbError)
	{
		try
		{
			if(!initializeForCall(sbError))
			{
				return false;
			}
			UIHelpers.UpdateUI(uiupdater, "Fetching Email", "Starting Email download...");
			SQLiteDatabase db = getDatabase(mContext, true, true);
			ArrayList<Folder> enabledFolders = null;
			// A failure to read enabled folders is treated like having none, so the inbox is used.
			try
			{
				enabledFolders = Folder.getEnabledFolders(db);
			}
			catch (Exception e)
			{
			}
			int nFolders = 0;
			int nStandardFolders = 0;
			if(enabledFolders != null && enabledFolders.size() > 0)
			{
				nFolders+=enabledFolders.size();
			}
			ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
			// With no enabled folders the inbox takes slot 0 and nStandardFolders becomes 1. The
			// folder loop below is then skipped, so slot 0 is the only id. With enabled folders,
			// nStandardFolders stays 0 and folder i fills slot i.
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
			ExchangeServiceBinding.PathToUnindexedFieldType pit = mProxy.new PathToUnindexedFieldType();
			pit.FieldURI = ExchangeServiceBinding.UnindexedFieldURIType.itemDateTimeReceived;
			gtedate.Item = pit;
			ExchangeServiceBinding.FieldURIOrConstantType constdate = mProxy.new FieldURIOrConstantType();
			ExchangeServiceBinding.ConstantValueType cvt = mProxy.new ConstantValueType();
			//set the search date for the filter
			Calendar cal = Calendar.getInstance();
			// The same cutoff is used for the server filter and for the local delete later, so
			// both agree on the boundary.
			cal.add(Calendar.DAY_OF_MONTH, -nDays);
			cvt.Value= ExchangeDateFormats.convertToExchangeDate(cal.getTime());
			constdate.Item=cvt;
			gtedate.FieldURIOrConstant = constdate;
			fit.Restriction.Item = gtedate;
			if(enabledFolders != null && enabledFolders.size() > 0)
			{
				for(int i = 0; i < enabledFolders.size(); i++)
				{
					Folder fld = (Folder)enabledFolders.get(i);
					// Any distinguished folder in the list is sent as the inbox, whichever
					// distinguished folder it was.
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
			fit.Traversal = ExchangeServiceBinding.ItemQueryTraversalType.Shallow;
			
			ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
			// Only ids are requested here; getAndSaveEmails fetches the messages themselves.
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
			// Pages hold 10 items each.
			ipv.MaxEntriesReturned = 10;
			ipv.MaxEntriesReturnedSpecified = true;
			
			boolean bEndLoop = false;
			// Local mail is cleared only once the server has returned at least one message id. An
			// empty result therefore leaves existing local mail in place.
			boolean bNeedsDelete = true;
			while(!bEndLoop)
			{
				ArrayList<String> brandNewMails = null;
				UIHelpers.UpdateUI(uiupdater, "Fetching Email", "Getting email list...");
				ExchangeServiceBinding.FindItemResponseType firt = mProxy.FindItem(fit);
				if(firt != null && firt.ResponseMessages != null && firt.ResponseMessages.Items != null && firt.ResponseMessages.Items.length > 0)
				{
					// stays false when every folder has returned its last page
					boolean bMorePages = false;
					for(int i = 0; i < firt.ResponseMessages.Items.length; i++)
					{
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
									ExchangeServiceBinding.ItemType realitm = (ExchangeServiceBinding.ItemType)Items[itm];
									// Exact class comparison, so subclasses of MessageType are not
									// collected.
									if(realitm.getClass().equals(ExchangeServiceBinding.MessageType.class))
									{
										addedChangedMailIDs.add(realitm.ItemId.Id);
									}
								}
							}
						}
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
						getAndSaveEmails(uiupdater, brandNewMails, addedChangedMailIDs, addedChangedMail, addedChangedContacts);
						// One page view is shared by all parent folders. Setting a new offset here
						// makes the next FindItem ask every folder for that offset. If several
						// folders have more pages, the last one processed sets the offset.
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
					// The loop ends when no folder reports further pages, or when a response
					// carries no messages.
					if(!bMorePages)
					{
						bEndLoop = true;
					}
				}
				else
				{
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
	 * Marks the account as this provider and saves it before connecting. A save failure is
	 * ignored. If the preference check succeeds, the protocol is refused. Otherwise, success
	 * depends on RenewSubscription.
	 */
	@Override
	public boolean checkProtocol(AccountParameters newParams, SecurityConfig newsc, boolean CockpitEnabled, StringBuilder sb)
	{
		mAccountParams = newParams;
		mAccountParams.ServerClass = "com.fennolix.exchange.Exchange2007SP1ServiceProvider";
		mAccountParams.ServerType = "Exchange 2007 SP1";
		mAccountParams.PollInterval = 15;
		mAccountParams.IsPollingEnabled = true;
		SQLiteDatabase db = getDatabase();
		try
		{
			String error = "";
			mAccountParams.save(db, error);
		}
		catch (Throwable e)
		{
		}
		// The connection is set up before the preference check and subscription, since both rely
		// on it.
		initializeConnection(newParams);
		if(PreferenceChecker.getAndLoadPreferences(newParams, CockpitEnabled))
		{
			sb.append("Server doesnt allow Exchange 2007 protocol. Check with administrator for activesync settings");
			CallLogger.Log("Found TDPreferences.xml file, cannot enable Exchange 2007 protocol");
			return false;
		}
		if(!RenewSubscription(null, newParams, sb))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public boolean initForProtocol(AccountParameters newParams, SecurityConfig sc, StringBuilder sb)
	{
		refreshInboxFolders();
		return true;
	}
	
	/**
	 * Fills currentOOF from the server's out-of-office settings. A reply message is copied only
	 * when it is non-empty. Its Specified flag is set only in that case, so empty replies leave
	 * the previous value and flag.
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
			ExchangeServiceBinding.GetUserOofSettingsRequest goof = mProxy.new GetUserOofSettingsRequest();
			goof.Mailbox = mProxy.new EmailAddress();
			goof.Mailbox.Address = mAccountParams.EmailAddress;
			ExchangeServiceBinding.GetUserOofSettingsResponse goofr = mProxy.GetUserOofSettings(goof);
			if(goofr != null && goofr.OofSettings != null)
			{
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
				
				// Duration is read without a null check. A missing duration raises an exception,
				// which is caught below and returns false.
				ExchangeServiceBinding.Duration dur = goofr.OofSettings.Duration;
				currentOOF.OOFStart = dur.StartTime;
				currentOOF.OOFEnd = dur.EndTime;
				
				// State values other than these three leave mState unchanged.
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
				// A null response still returns true. Callers must check sbError to tell it from
				// success.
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
	
}
