package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.attachments.AttachmentManager;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Service provider that talks to an Exchange 2007 SP1 server through the Exchange web service proxy.
 */
public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121
{
	ExchangeServiceBinding mProxy = null;

    /**
     * Only the target folder and message id are sent; the change key and source folder arguments
     * are not used.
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
                    // Only the first response message is examined; the loop returns on its first
                    // pass, so a success on message 0 is reported even if later messages carry
                    // errors.
                    if (rmt.ResponseCode != ExchangeServiceBinding.ResponseCodeType.NoError)
                    {
                        sbError.append(rmt.MessageText);
                        return false;
                    }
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
            // Progress counters are reset before the call, so a retry does not show sizes left
            // over from an earlier attempt.
            AttachmentManager.setTotalSize(attachmentID, 0);
            AttachmentManager.setDownloadedSize(attachmentID, 0);
            CallLogger.Log("Going to getAttachment call");
            ExchangeServiceBinding.GetAttachmentResponseType gart = mProxy.GetAttachment(gat);
            CallLogger.Log("Completed getAttachment call");

            if (gart != null && gart.ResponseMessages != null && gart.ResponseMessages.Items != null && gart.ResponseMessages.Items.length > 0)
            {
                for (int i = 0; i < gart.ResponseMessages.Items.length; i++)
                {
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
                        // Only the attachment whose id matches the requested one is written;
                        // others in the response are skipped. A non-file attachment fails the cast
                        // and is reported through sbError as a save error.
                        if (atch.AttachmentId.Id.equals(attachmentID)) {
                            try {
                                ExchangeServiceBinding.FileAttachmentType fat = (ExchangeServiceBinding.FileAttachmentType) atch;
                                if (fat.Content == null)
                                    return null;
                                File fl = new File(spath);
                                // Creates missing parent folders so that opening the output stream
                                // does not fail. spath must have a parent component, otherwise
                                // getParentFile returns null.
                                fl.getParentFile().mkdirs();
                                FileOutputStream fos = new FileOutputStream(fl);
                                fos.write(fat.Content);
                                // The downloaded size is recorded before close, so progress shows
                                // the full length even if close then throws.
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
            // Runs on every exit, including the early returns above, so the attachment is never
            // left marked as in progress.
            AttachmentManager.setComplete(attachmentID);
        }
        return null;
    }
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
            // SendOnly sends the response without keeping a copy.
            cit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SendOnly;
            cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
            cit.Items.Items = new ExchangeServiceBinding.ItemType[1];
            // SendAction 9 accepts and 10 declines; every other value falls through to a tentative
            // accept.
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
                // Only the first response message decides the outcome.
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
            // The loop runs once: the return inside try always exits, so the catch and the
            // reassignment of e are never reached.
            while (true)
            {
                sbError.append(e.getMessage()+ "->responding to item");
                // The log text says "deleting" although this path responds to a meeting; go by the
                // sbError text when tracing.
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
    @Override
    public ArrayList<Contact> SearchAddresses(String SearchField, String term, StringBuilder sbError)
    {
    	 ArrayList<Contact> cnts = new ArrayList<Contact>();
         try
         {
             if (!initializeForCall(sbError))
                 return null;

             // The server version is pinned only for this call; the finally block always clears
             // it, even on the early return and on exceptions.
             mProxy.setServerVersion(WebServiceProxyBase.VERSION_EXCHANGE2007_SP1);
             ExchangeServiceBinding.ResolveNamesType rnt = mProxy.new ResolveNamesType();
             rnt.ReturnFullContactData = true;
             rnt.UnresolvedEntry = term;
             ExchangeServiceBinding.ResolveNamesResponseType rnrt = mProxy.ResolveNames(rnt);
             if (rnrt != null && rnrt.ResponseMessages != null && rnrt.ResponseMessages.Items != null)
             {
                 ExchangeServiceBinding.ResponseMessageType[] itms = rnrt.ResponseMessages.Items;
                 for (int i = 0; i < itms.length; i++)
                 {
                     ExchangeServiceBinding.ResponseMessageType rmt = itms[i];
                     // Exact class comparison: subclasses of the resolve-names response type are
                     // skipped, not just unrelated types.
                     if (rmt.getClass().equals(ExchangeServiceBinding.ResolveNamesResponseMessageType.class))
                     {
                         ExchangeServiceBinding.ResolveNamesResponseMessageType rnrmt = (ExchangeServiceBinding.ResolveNamesResponseMessageType) rmt;
                         if (rnrmt.ResolutionSet != null && rnrmt.ResolutionSet.Resolution != null)
                         {
                             for (int j = 0; j < rnrmt.ResolutionSet.Resolution.length; j++)
                             {
                                 ExchangeServiceBinding.ResolutionType rt = rnrmt.ResolutionSet.Resolution[j];
                                 // Resolutions without contact data are dropped. The email comes
                                 // from the mailbox, which is assumed non-null whenever a contact
                                 // is present.
                                 if (rt.Contact != null)
                                 {
                                     Contact cnt = extractContact(rt.Contact);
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
             // On failure null is returned, not a partial list, so callers must tell null apart
             // from an empty result.
             return null;
         }
         finally {
             mProxy.clearServerVersion();
         }
    	 return cnts;
    }

    @Override
    public boolean CreateEvent(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt, StringBuilder sbError)
    {
        try
        {
            Calendar cal = Calendar.getInstance();
            
            TimeZone tz = cal.getTimeZone();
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
            calit.LegacyFreeBusyStatus = getFBStatus(evt);
            calit.LegacyFreeBusyStatusSpecified = true;
            //0:free/1:tentative/2:busy/3:out of office
            calit.Sensitivity = getSensitivity(evt);
            calit.SensitivitySpecified = true;
            //normal/personal/private/confidential
            if (evt.ReminderType == 1)
            {
                calit.ReminderIsSet = true;
                calit.ReminderIsSetSpecified = true;
                //when reminder is at
                calit.ReminderMinutesBeforeStart = "" + StoopidHelpers.getDateDiffMinutes(evt.StartDateTime, evt.ReminderAt);
            }
            else
            {
                calit.ReminderIsSet = false;
                calit.ReminderIsSetSpecified = true;
                // Only the reminder-off branch marks the due-by time as not specified; the on
                // branch leaves it untouched.
                calit.ReminderDueBySpecified = false;
            }
            	
            	if (evt.IsAllDay)
                {
            		calit.IsAllDayEvent = true;
                    calit.IsAllDayEventSpecified = true;
                }

                calit.RequiredAttendees = MakeAttendeeArray(mProxy, evt.Attendees);
                calit.OptionalAttendees = MakeAttendeeArray(mProxy, evt.Optionals);
                // Invitations go out only when at least one attendee list is non-null;
                // MakeAttendeeArray returns null for empty input.
                if (calit.RequiredAttendees == null && calit.OptionalAttendees == null)
                    cit.SendMeetingInvitations = ExchangeServiceBinding.CalendarItemCreateOrDeleteOperationType.SendToNone;
                else
                    cit.SendMeetingInvitations = ExchangeServiceBinding.CalendarItemCreateOrDeleteOperationType.SendToAllAndSaveCopy;
                Calendar c = Calendar.getInstance();
                c.setTime(evt.StartDateTime);
                // Shifts the local wall-clock start back by the zone offset taken at the start
                // instant, so the value sent reads as UTC. Example: at UTC+2 an entry of 10:00
                // becomes 08:00. The int cast holds for any real offset, which is at most a few
                // hours in milliseconds.
                c.add(Calendar.MILLISECOND, (int)-nOffset);
                calit.Start = c.getTime();
                calit.StartSpecified = true;
                Calendar c2 = Calendar.getInstance();
                c2.setTime(evt.EndDateTime);
                // The end time reuses the offset computed for the start, so an event that crosses
                // a daylight-saving change has its end shifted by the start's offset, not its own.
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
     * Maps Privacy 1, 2 and 3 to Personal, Private and Confidential; any other value, 0 included,
     * stays Normal.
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
     * Maps FBStatus 0 to Free, 1 to Tentative and 3 to OOF; every other value, 2 included, falls
     * back to Busy.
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
     * Returns null, not an empty array, when the input is null, empty or yields no addresses.
     * Entries that are not valid emails are replaced by resolveName's result before they are sent.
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
    @Override
    public boolean UpdateEvent(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt, StringBuilder sbError)
    {
        try
        {
            // Builds a calendar item and discards it; nothing below uses it.
            mProxy.new CalendarItemType();
            ExchangeServiceBinding.UpdateItemType uit = mProxy.new UpdateItemType();
            uit.ItemChanges = new ExchangeServiceBinding.ItemChangeType[1];
            uit.ItemChanges[0] = mProxy.new ItemChangeType();
            ExchangeServiceBinding.ItemIdType id = mProxy.new ItemIdType();
            id.Id = evt.OriginalEventID;
            id.ChangeKey = evt.OriginalEventChangeKey;
            uit.ItemChanges[0].Item = id;
            uit.ConflictResolution = ExchangeServiceBinding.ConflictResolutionType.AlwaysOverwrite;

            uit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SendAndSaveCopy;
            uit.MessageDispositionSpecified = true;
            uit.SendMeetingInvitationsOrCancellations = ExchangeServiceBinding.CalendarItemUpdateOperationType.SendToAllAndSaveCopy;
            uit.SendMeetingInvitationsOrCancellationsSpecified = true;
            //now assign all I need
            ArrayList<ExchangeServiceBinding.ItemChangeDescriptionType> clchanges = getEventChanges(evt);
            if (clchanges != null && clchanges.size() != 0)
            {
                uit.ItemChanges[0].Updates = new ExchangeServiceBinding.ItemChangeDescriptionType[clchanges.size()];
                for (int i = 0; i < clchanges.size(); i++)
                {
                    ExchangeServiceBinding.ItemChangeDescriptionType icdt = clchanges.get(i);
                    uit.ItemChanges[0].Updates[i] = icdt;
                }
                // Overrides the AlwaysOverwrite set above, so the request is sent with AutoResolve
                // whenever there are changes to send.
                uit.ConflictResolution = ExchangeServiceBinding.ConflictResolutionType.AutoResolve;
                ExchangeServiceBinding.UpdateItemResponseType uirt = mProxy.UpdateItem(uit);

                if (uirt != null && uirt.ResponseMessages != null && uirt.ResponseMessages.Items != null && uirt.ResponseMessages.Items.length > 0)
                {
                    // The first response message decides the result.
                    ExchangeServiceBinding.UpdateItemResponseMessageType iirm = (ExchangeServiceBinding.UpdateItemResponseMessageType) uirt.ResponseMessages.Items[0];
                    if (iirm.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError)
                        return true;
                    else
                    {
                        Log.e("WND-DBG", "Error updating Contact :" + iirm.MessageText);
                        // A server error on update still returns true, so callers cannot tell it
                        // apart from success; only the log records the failure.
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

}
