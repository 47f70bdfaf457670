package com.fennolix.exchange;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Sends mail and marks items read through the EWS binding in mProxy rather than the ActiveSync
 * path of the base class.
 */
public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121 {

    /**
     * Must be assigned before any public method runs; SendMessage and MarkItemRead then fail with
     * an exception that their own catch turns into a false return.
     */
    ExchangeServiceBinding mProxy = null;

    @Override
    public boolean SendMessage(StatusBarUpdater uiUpdater,AccountParameters accountParams, MailMessage msg,
                               BoolWrapper bwQuotaExceeded, StringBuilder sbError) {
        try {
            UIHelpers.UpdateUI(uiUpdater, null, "Sending message...");
            ExchangeServiceBinding.CreateItemType cit = Objects.requireNonNull(mProxy).new CreateItemType();
            cit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SendAndSaveCopy;
            cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
            cit.Items.Items = new ExchangeServiceBinding.ItemType[1];

            ExchangeServiceBinding.BodyType bt = mProxy.new BodyType();
            // valueOf throws if BodyFormat is null or names no constant; the catch below reports
            // it through sbError.
            bt.BodyType1 = ExchangeServiceBinding.BodyTypeType.valueOf(msg.BodyFormat);
            String sBody = msg.Body;
            if (sBody == null) sBody = "";

            String sign = accountParams.getSignature(msg.BodyFormat);
            if (accountParams != null && sign != null) {
                if (accountParams.isSignatureHTML() &&
                    msg.BodyFormat != null &&
                    msg.BodyFormat.equals("HTML"))
                {
                    // Newlines are removed from an HTML signature because every remaining newline
                    // later turns into <br>.
                    sBody += "<br><br>" + sign.replace("\n","");
                }
                else {
                    sBody+="\n\n" + sign;
                }

            }

            if (msg.BodyFormat != null &&
                msg.BodyFormat.equals("HTML")) {
                // The body is wrapped as HTML, newlines become <br>, and then it is XML-escaped
                // because it travels inside the request XML.
                bt.Value = StoopidHelpers.EncodeXML(StoopidHelpers.HTMLWrap(msg.BodyFormat,sBody,accountParams.BodyStyle).replace("\n","<br>"));//replace newlines so they are maintained
            }
            else {
                bt.Value = StoopidHelpers.EncodeXML(sBody);
            }

            // 2 builds a reply, 3 a reply-all, 4 a forward; any other value builds a new message.
            switch (msg.SendAction) {
                case 2: {
                    ExchangeServiceBinding.ReplyToItemType rtit = Objects.requireNonNull(mProxy).new ReplyToItemType();
                    cit.Items.Items[0] = rtit;

                    // With quoting, the text goes into NewBodyContent and the server combines it
                    // with the original; otherwise Body holds the whole text.
                    if (msg.QuoteOriginal) {
                        rtit.NewBodyContent = bt;
                    } else {
                        rtit.Body = bt;
                    }

                    rtit.ToRecipients = MakeRecipientArray(mProxy, msg.StrTo);
                    rtit.CcRecipients = MakeRecipientArray(mProxy, msg.StrCC);
                    rtit.BccRecipients = MakeRecipientArray(mProxy, msg.StrBCC);

                    // The id and change key of the original tell the server which item is replied
                    // to or forwarded.
                    ExchangeServiceBinding.ItemIdType iit = Objects.requireNonNull(mProxy).new ItemIdType();
                    iit.Id = msg.OriginalMessageID;
                    iit.ChangeKey = msg.OriginalMessageChangeKey;
                    rtit.ReferenceItemId = iit;
                    break;
                }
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
                // With attachments the message is first only saved, to Drafts, so files can be
                // attached to it before SendItem sends it.
                cit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SaveOnly;
                cit.MessageDispositionSpecified = true;

                ExchangeServiceBinding.DistinguishedFolderIdType dfDraftsFolder = Objects.requireNonNull(mProxy).new DistinguishedFolderIdType();
                dfDraftsFolder.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.drafts;

                cit.SavedItemFolderId = mProxy.new TargetFolderIdType();
                cit.SavedItemFolderId.Item = dfDraftsFolder;
            }


            // Set after the switch because Items[0] exists only once a case has filled it.
            cit.Items.Items[0].Subject = StoopidHelpers.EncodeXML(msg.Subject);

            ExchangeServiceBinding.CreateItemResponseType cirt;



                cirt = mProxy.CreateItem(cit);



            // An empty or missing response counts as a failure and is reported through sbError.
            if (cirt == null || cirt.ResponseMessages == null || cirt.ResponseMessages.Items == null ||
                    cirt.ResponseMessages.Items.length <= 0) {
                String sErr = "Error sending message, CreateItemResponse returned NULL";
                sbError.append(sErr);
                CallLogger.Log(sErr);
                return false;
            }

            // Assumes the first response is an ItemInfoResponseMessageType; a ClassCastException
            // ends in the catch and returns false.
            ExchangeServiceBinding.ItemInfoResponseMessageType iirm =
                    (ExchangeServiceBinding.ItemInfoResponseMessageType)cirt.ResponseMessages.Items[0];
            if (iirm.ResponseCode == ExchangeServiceBinding.ResponseCodeType.NoError) {

                if (msg.AttachmentList != null && msg.AttachmentList.length() > 0) {

                    ExchangeServiceBinding.ItemIdType iiItemid = Objects.requireNonNull(mProxy).new ItemIdType();
                    // The id of the new draft becomes the parent for every attachment.
                    iiItemid.Id = iirm.Items.Items[0].ItemId.Id;
                    iiItemid.ChangeKey =  iirm.Items.Items[0].ItemId.ChangeKey;

                    return createAndSendWithAttachments(iiItemid,msg.AttachmentList);

                }
                else {
                    return true;

                }
            }
            else {
                // A server error here falls through to the final false return.
                String sErr = "Error sending message :" + iirm.MessageText;
                sbError.append(sErr);
                CallLogger.Log(sErr);
            }
        } catch (Exception ex) {
            String sErr = "Exception sending message:" + ex.getMessage();
            sbError.append(sErr);
            CallLogger.Log("Sending Message",ex);

        }

        return false;

    }




    private boolean createAndSendWithAttachments(ExchangeServiceBinding.ItemIdType iiItemid, String attachmentList){
        // The list holds one file path per line; empty lines and paths that do not exist are
        // skipped.
        String[] atts=attachmentList.split("\n");

        boolean rtn = false;

        ExchangeServiceBinding.ItemIdType itemID = iiItemid;
        if (atts != null && atts.length != 0) {
            for (int att = 0; att < atts.length; att++) {
                if (atts[att].length() != 0) {
                    try {
                        File fl = new File(atts[att]);

                        if (fl.exists()) {
                            // The parent id passed is always the draft's original id, but itemID
                            // follows the root id and change key returned by each attachment, so
                            // the send uses the key from the last attachment that succeeded.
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
            // Attachment files are cleaned up only after SendItem returns without throwing; an
            // error response from it is only logged and still gives true.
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
     * Sends an existing saved item by id; an error response is logged, not thrown.
     */
    private void sendMessageFromDrafts(ExchangeServiceBinding.ItemIdType iiCreateItemid) throws WebServiceException {
        ExchangeServiceBinding.SendItemType siSendItem = mProxy.new SendItemType();
        siSendItem.ItemIds = new ExchangeServiceBinding.BaseItemIdType[1];

        siSendItem.SavedItemFolderId = mProxy.new TargetFolderIdType();
        ExchangeServiceBinding.DistinguishedFolderIdType siSentItemsFolder = mProxy.new DistinguishedFolderIdType();
        siSentItemsFolder.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.sentitems;
        siSendItem.SavedItemFolderId.Item = siSentItemsFolder;
        // A copy of the sent message is saved to Sent Items.
        siSendItem.SaveItemToFolder = true;

        siSendItem.ItemIds[0] = iiCreateItemid;


        ExchangeServiceBinding.SendItemResponseType srSendItemReponseMessage = mProxy.SendItem(siSendItem);


        if (srSendItemReponseMessage.ResponseMessages.Items[0].ResponseClass == ExchangeServiceBinding.ResponseClassType.Error) {
            CallLogger.Log("Error sending message : " + srSendItemReponseMessage.ResponseMessages.Items[0].MessageText);
        }
    }


    /**
     * Uploads one file as an attachment of the given item and returns the parent's new id and
     * change key, or null if the server reports an error.
     */
    private ExchangeServiceBinding.ItemIdType addAttachmentToItem(String att, ExchangeServiceBinding.ItemIdType iiItemid) throws WebServiceException, IOException {
        ExchangeServiceBinding.ItemIdType iiAttachmentItemid = mProxy.new ItemIdType();
        File fl = new File(att);
        FileInputStream fis = new FileInputStream(att);
        // The buffer is sized from the file length cast to int and filled with one read call.
        byte[] buff = new byte[(int) fl.length()];
        fis.read(buff);
        fis.close();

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
            // Null tells the caller to keep the item id it already has.
            iiAttachmentItemid = null;
        } else {
            ExchangeServiceBinding.AttachmentInfoResponseMessageType amAttachmentResponseMessage = (ExchangeServiceBinding.AttachmentInfoResponseMessageType) caCreateAttachmentResponse.ResponseMessages.Items[0];

            CallLogger.Log("Attachment was created");

            // The root item id and change key name the parent message after the attachment was
            // added; its change key differs from the one used before.
            iiAttachmentItemid.Id = amAttachmentResponseMessage.Attachments[0].AttachmentId.RootItemId;
            iiAttachmentItemid.ChangeKey = amAttachmentResponseMessage.Attachments[0].AttachmentId.RootItemChangeKey;
        }
        return iiAttachmentItemid;


    }

    /**
     * Returns false for an empty response or an exception, and true otherwise, even when the
     * response code is an error, which is only logged.
     */
    @Override
    public boolean MarkItemRead(StatusBarUpdater uiUpdater,
                                AccountParameters accountParams,
                                String originalMessageID,
                                String originalMessageChangeKey,
                                StringBuilder sbError, boolean bRead) {
        try {
            ExchangeServiceBinding.UpdateItemType uit = mProxy.new UpdateItemType();
            uit.MessageDisposition = ExchangeServiceBinding.MessageDispositionType.SaveOnly;
            uit.MessageDispositionSpecified = true;

            ExchangeServiceBinding.ItemIdType iit = mProxy.new ItemIdType();
            iit.Id = originalMessageID;
            iit.ChangeKey =originalMessageChangeKey;

            uit.ItemChanges = new ExchangeServiceBinding.ItemChangeType[1];
            ExchangeServiceBinding.ItemChangeType ict=mProxy.new ItemChangeType();
            ict.Item = iit;
            ict.Updates=new ExchangeServiceBinding.ItemChangeDescriptionType[1];
            uit.ItemChanges[0] = ict;

            ExchangeServiceBinding.PathToUnindexedFieldType pift = mProxy.new PathToUnindexedFieldType();
            // The field path names the property to update and msgit carries its value.
            pift.FieldURI = ExchangeServiceBinding.UnindexedFieldURIType.messageIsRead;
            ExchangeServiceBinding.MessageType msgit = mProxy.new MessageType();
            msgit.IsRead=bRead;
            // Without the Specified flag the IsRead value would not be written into the request.
            msgit.IsReadSpecified=true;

            ExchangeServiceBinding.SetItemFieldType sift=mProxy.new SetItemFieldType();
            sift.Item=pift;
            sift.Item1=msgit;
            ict.Updates[0]=sift;
            // Lets the server resolve a change-key conflict instead of failing the update.
            uit.ConflictResolution=ExchangeServiceBinding.ConflictResolutionType.AutoResolve;
            ExchangeServiceBinding.UpdateItemResponseType uirt=mProxy.UpdateItem(uit);

            if (uirt == null || uirt.ResponseMessages == null || uirt.ResponseMessages.Items == null ||
                    uirt.ResponseMessages.Items.length <= 0) {
                Log.e("WND-DBG", "Error updating message");
                return false;
            }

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
     * Returns null for a null or empty string or when no address parses, so the recipient field is
     * left unset.
     */
    private ExchangeServiceBinding.EmailAddressType[] MakeRecipientArray(ExchangeServiceBinding proxy,String strTo) {
        ExchangeServiceBinding.EmailAddressType[] addarray = null;
        if (strTo != null && strTo.length() != 0) {

            ArrayList<Addressee> adds = Addressee.ParseAddresses(strTo);
            if (adds != null && adds.size() >= 1) {
                addarray = new ExchangeServiceBinding.EmailAddressType[adds.size()];
                for (int i = 0; i < adds.size(); i++) {
                    Addressee ad = adds.get(i);
                    // Entries that are not valid addresses are sent to the server for name
                    // resolution before use.
                    if (!Addressee.IsValidEmail(ad.Email)) {
                        //need to resolve name
                        ad.Email=resolveName(ad.Email);

                    }
                    ExchangeServiceBinding.EmailAddressType eat = proxy.new EmailAddressType();
                    eat.EmailAddress = ad.Email;
                    // Display names are XML-escaped; addresses are placed as they are.
                    eat.Name = StoopidHelpers.EncodeXML(ad.Name);
                    addarray[i] = eat;
                }
            }
        }
        return addarray;
    }

    /**
     * Returns the address of the first resolution's mailbox, or the input unchanged when nothing
     * resolves or the call throws.
     */
    private String resolveName(String email) {
        try {

            ExchangeServiceBinding.ResolveNamesType rnt=mProxy.new ResolveNamesType();
            // Asks the server for full contact data along with the mailbox.
            rnt.ReturnFullContactData=true;
            rnt.UnresolvedEntry=email;
            ExchangeServiceBinding.ResolveNamesResponseType rnrt=mProxy.ResolveNames(rnt);
            if (rnrt != null && rnrt.ResponseMessages != null && rnrt.ResponseMessages.Items != null &&
                    rnrt.ResponseMessages.Items.length > 0){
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
    

}
