package com.fennolix.nitroid.sym.email;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.fennolix.attachments.AttachmentManager;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.PINEntry;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.EmailCache;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import java.io.File;
import java.util.ArrayList;

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {
    private SYMRobotoTextView mSubjectTV;
    private SYMRobotoTextView mFromTV;
    private SYMRobotoTextView mTimeStampTV;
    private ImageView mFlagFlag,mSignatureFlag,mPriorityFlag,mEncryptionFlag;
    private ImageView mRepliedFlag,mForwardFlag,mIRMFlag;
    private SYMCertValidation mCertValidationController;
    private SYMViewAttachments mAttachmentsLayout;
    static boolean bNoServerDelete = false;
    static boolean bNoServerRead = false;
    static boolean bShowBar = true;
    private ImageView mExpandeCollapseAttendeesIV;
    static boolean bDownloadImages = false;
    static boolean bNextOnDelete = false;
    static boolean bPrevOnDelete = false;
    static boolean bAlwaysExpandFolders = false;
    protected static String mEncryptedMessageBodyType = null;//decrypted message body type
    protected static String mEncryptedMessageBody = null;//decrypted message body
    protected static String mEncryptedMessageID = null;//decrypted message id
    protected static boolean mbShowParties = false;
    boolean bMoveToAny = false;
    MailMessage mCurrentMessage = null;
    float mOriginalTextSize = -1.0F;
    protected boolean bImageDownloadStarted = false;
    protected CustomWebView mCustomWebView = null;
    private View emailDetailViewLayoutParent = null;

    private void updateMessageSafe(MailMessage msg) {
        // The view is created lazily. If it still cannot be created, nothing is updated, not even
        // mCurrentMessage.
        if(mCustomWebView == null)
            createHTMLView();
        if(mCustomWebView == null)
            return;
        mCurrentMessage = msg;

        // mCurrentMessage is set to null before this early return, so the fragment then holds no
        // message.
        if(msg == null) {
            CallLogger.Log("Current message is NULL, returning");
            return;
        }

        //check to see if we need to reset entcrypted message body
        if(mEncryptedMessageID == null || !msg.MessageID.equals(mEncryptedMessageID))
            resetEncryptedMessage();
        else {//otherwise check if the message-pin expired
            if(RuntimeSettings.hasSMIMETimeout() && SMIMEUtils.hasSMIMEPINExpired())
                resetEncryptedMessage();
        }

        if(mCurrentMessage.IRMTemplateID!=null)
            showIRMView();
        
        // This clears any pending new-mail notification for this message, since it is now being
        // viewed.
        StartupReceiver.clearSingleNewMessage(getActivity(), ((BaseActivity)getActivity()).mAccountParams.isNotifyOnNewEmail(), msg.MessageID);
        // Screenshots are blocked when IRM forbids extraction. Nothing here turns the block back
        // off for later messages.
        if(!mCurrentMessage.IRMCanExtract())
            StoopidHelpers.PreventScreenShots(getActivity().getWindow());

        setupListeners();
        mCurrentMessage.UpdateAttachmentInfoList();
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
        mCurrentMessage.refreshAttachmentStatus(bsp);
        checkIfCalendarRequest();
        // The WebView is cleared and hidden, and the text scroller is hidden, before rendering.
        // Only the path that is chosen below is made visible again.
        mCustomWebView.clearView();
        mCustomWebView.setVisibility(View.GONE);

        //hide all views
        updateHeaderColor();
        emailDetailViewLayoutParent.findViewById(R.id.textScroller).setVisibility(View.GONE);

        try {
            // try to update the intent.
            Intent intent = getActivity().getIntent();
            // The item ID is put on the activity intent so it reflects the message now shown.
            if(intent!=null)
                intent.putExtra("windroid.extra.ITEM_ID",(long)msg._id);

            // The account settings are copied into static flags on each update, so they follow the
            // current account settings.
            AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
            bMoveToAny = ap.isMoveToAnyFolder();
            bNoServerDelete = ap.isServerDeleteSuppressed();
            bNoServerRead = ap.isServerReadSuppressed();
            bShowBar = ap.showCommandBar();
            mbShowParties = ap.showPartiesEmail();
            bDownloadImages = ap.autoDownloadEmbeddedImages();
            bNextOnDelete = ap.openNextEmailOnDelete();
            bPrevOnDelete = ap.openPrevEmailOnDelete();
            bAlwaysExpandFolders = ap.alwaysExpandFolders();

            updateContactPhoto();
            updateFlags();
            updateAppliedCategories();
            updateCalendarView();
            fillAddressee();

            //subject
            if (!StoopidHelpers.isNullOrEmpty(msg.Subject))
                mSubjectTV.setText(msg.Subject);
            else
                mSubjectTV.setText("");

            //no auto links when the policy disables links
            if(GlobalPolicies.DisableLinks)
                mSubjectTV.setAutoLinkMask(0);

            //time stamp
            if (!StoopidHelpers.isNullOrEmpty(msg.ReceivedOn))
                mTimeStampTV.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), msg.ReceivedOn));
            else
                mTimeStampTV.setText("");

            String fromStr = msg.StrFrom;
            if (msg.IsSentItem) {}

            EmailCache.extractAndAdd(msg.StrTo);
            EmailCache.extractAndAdd(msg.StrFrom);
            EmailCache.extractAndAdd(msg.StrCC);

            ArrayList<Addressee> tos;
            StringBuilder sb = new StringBuilder();
            tos = Addressee.ParseAddresses(fromStr);

            // When the sender string cannot be parsed into addresses it is shown as it is.
            if ((tos == null || tos.size() <= 0) && (fromStr != null && fromStr.length() > 0)) {
                sb.append(fromStr);
            } else if (tos != null && tos.size() > 0) {
                appendNames(tos,sb);
            }

            mFromTV.setText(sb.toString());
            final Addressee from = new Addressee(fromStr, null);
            // A parsed display name takes precedence over the joined names and is stored as the
            // tag. Without a name the tag is cleared and the raw sender string is shown.
            if(from.Name != null && from.Name.length() > 0) {
                mFromTV.setText(from.Name);
                mFromTV.setTag(from);
            }
            else
            {
                mFromTV.setTag(null);
                if (!StoopidHelpers.isNullOrEmpty(msg.StrFrom))
                    mFromTV.setText(msg.StrFrom);
                else
                    mFromTV.setText("");

            }
            final ImageView btn = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow);
            // The attachment button is shown only when there are attachments other than the S/MIME
            // parts.
            if(msg.AttachmentCount>0 && msg.AttachmentList != null && msg.hasNonSMIMEAttachments())
            {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        onAttachmentsContainerAction(btn);
                        refreshAttachmentsForSelectedItem();
                    }
                });
            }
            else {
                closeAttachmentsContainer();
                btn.clearAnimation();
                btn.setVisibility(View.GONE);
            }

            //handle sign validation
            if((msg.MessageFlags & 0x200) == 0x200 || msg.isSMIMESigned()) {

                if(mCertValidationController == null) {
                    mCertValidationController = new SYMCertValidation();
                    mCertValidationController.setmParentFragment(this);
                }

                ArrayList<String> certificateDetails = mCertValidationController.fetchCertificateDetailsForMessage(msg);
                if(certificateDetails != null) {

                    int validationStatus = mCertValidationController.getCertValidationStatus();
                    byte status = signatureValidationStatusForCertStatus(validationStatus);

                    // The expand/collapse icon's tag must already hold a Boolean, because unboxing
                    // a null tag throws.
                    boolean tag = (boolean)mExpandeCollapseAttendeesIV.getTag();
                    // The first three certificate details are the arguments passed, so the
                    // returned list needs at least three entries.
                    setValidateSignatureView(certificateDetails.get(0), certificateDetails.get(1), certificateDetails.get(2),status, tag);//always update

                    //add validation listner
                    SYMCertValidation.OnCertValidationUpdateListner listner = new SYMCertValidation.OnCertValidationUpdateListner() {
                        @Override
                        public void onCertValidationStateChanged(int certValidationStatus) {

                            byte status = signatureValidationStatusForCertStatus(certValidationStatus);
                            updateSignatureValidationStatus(status);
                        }
                    };
                    mCertValidationController.setOnCertValidationUpdateListner(listner);

                } else {
                    // Without certificate details the controller is detached from this fragment
                    // and dropped.
                    mCertValidationController.setmParentFragment(null);
                    mCertValidationController = null;
                }
            }
            else {
                mCertValidationController = null;
                enableSignatureValidateView(false);
            }

            //update WebView
            String Body = msg.Body;
            String BodyFormat = msg.BodyFormat;
            // A decrypted body, when present, replaces the stored body and format for everything
            // below.
            if(mEncryptedMessageBody != null) {
                Body = mEncryptedMessageBody;
                BodyFormat = mEncryptedMessageBodyType;
            }

            if(msg.isSMIME()) {
                // The stored body here is either missing or the fixed server notice about
                // encrypted messages. In that case a local "please wait" notice is shown until the
                // S/MIME content is fetched and processed.
                if(!msg.isSMIMEUpdated() && mEncryptedMessageBody == null) {
                    if (Body == null || Body.equals("<html><body><font color=\"red\">The content of this encrypted message cannot be displayed " +
                            "because this version of Microsoft Exchange does not support encrypted S/MIME " +
                            "messages on mobile devices. To view this message, you must open it on a computer " +
                            "using Microsoft Office Outlook.</font></body></html>")) {

                        Body = MainApp.getResString(R.string.this_email_appears_to_contain_signed_or_encrypted_content_s_mime_please_wait_while_we_attempt_to_download_and_process_this_message_);
                        BodyFormat = "HTML";
                    }
                }
            }
            //ok, parse the Body to change the format if it's text
            try {
                // Non-HTML bodies are turned into HTML only when the account shows plain text in
                // the WebView. Newlines become <br/>, and the text is wrapped in an html/body with
                // the account body style unless it already contains "<html".
                if(BodyFormat != null && !BodyFormat.equalsIgnoreCase("HTML") && ap.showPlainTextEmailsInWeb()) {

                    String LinkifiedBody = StoopidHelpers.linkifyString(StoopidHelpers.removeTelAndHTTPTagsReplaceCID(Body));
                    LinkifiedBody = StoopidHelpers.fixupPhoneHighlights(LinkifiedBody,ap.getNormalizePhoneNumbers());
                    LinkifiedBody =LinkifiedBody.replace("\n","<br/>\n"); //restore line breaks
                    if(!LinkifiedBody.contains("<html"))
                        LinkifiedBody = "<html><body style=\""+ap.BodyStyle+"\">\n" + LinkifiedBody + "</body></html>\n";
                    Body = LinkifiedBody;
                    BodyFormat = "HTML";

                } else if(BodyFormat != null && BodyFormat.equalsIgnoreCase("HTML")){
                    // only for calendar messages:
                    // search for &#43; and replace with +
                    if (mCurrentMessage.IsCalendarMessage()) {
                        String tempBody = Body.replace("&#43;", "+");
                        String LinkifiedBody = processForConfDialing(tempBody, false);
                        Body = LinkifiedBody;
                    }
                }
            }
            catch (Exception ex) {}

            // An expired IRM permission replaces whatever body was prepared with the expiry
            // notice.
            if(msg.isIRMExpired()) {
                Body = MainApp.getResString(R.string._b_the_permission_to_view_this_message_has_expired_b_br_you_might_try_to_re_download_this_message_using_the_refetch_menu_option_);
                BodyFormat = "HTML";
            }

            boolean bShowTextView = true;
            try {
                if (Body != null) {
                    // Besides an HTML format, any body with a closing html tag is treated as HTML
                    // whatever its declared format.
                    if (BodyFormat != null && BodyFormat.toLowerCase().equals("HTML".toLowerCase()) || Body.contains("</html") || Body.contains("</HTML")) {

                        WebView wv = mCustomWebView;
                        //enable webview
                        wv.setVisibility(View.VISIBLE);
                        bShowTextView = false;

                        WebSettings ws = wv.getSettings();
                        ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
                        // JavaScript stays off and nothing is cached, so mail markup is rendered
                        // only as static content.
                        ws.setJavaScriptEnabled(false);
                        ws.setBuiltInZoomControls(true);
                        ws.setDisplayZoomControls(false);
                        ws.setSupportZoom(true);
                        ws.setNeedInitialFocus(false);
                        mCustomWebView.blockNetwork(!((BaseActivity)getActivity()).mAccountParams.autoDownloadEmbeddedImages());

                        try {
                            if(!StoopidHelpers.isNullOrEmpty(ap.TextSize))
                                ws.setTextSize(WebSettings.TextSize.valueOf(ap.TextSize));
                        } catch (Exception ex) {}

                        boolean bEncrypt = PolicyManager.polRequireStorageCardEncryption(null);
                        String newbody = Body;
                        ArrayList<String> downloadList = new ArrayList<String>();
                        for (int i = 0; msg.Attachments != null && i < msg.Attachments.size(); i++) {
                            AttachmentInfo ai = msg.Attachments.get(i);
                            String spath = AccountParameters.getAttachmentCacheFolder() + File.separator;
                            spath += msg._id + File.separator + ai.AttachmentUniqueName;
                            if(bEncrypt)
                                spath = SecurityConfig.getStagedAttachmentPath(ai.AttachmentUniqueName);
                            spath = "file://" + spath;
                            // An .ics attachment on a message that is not a meeting request is
                            // queued for download instead of being inlined, and the user is shown
                            // a toast.
                            if (!MailMessage.IsMeetingRequest(msg.MessageType) && ai.AttachmentName.endsWith(".ics") && !ai.isDownloaded) {
                                downloadList.add(ai.AttachmentID);
                                UIHelpers.showToast(getActivity(), getString(R.string.downloading_calendar_attachment_please_wait_));
                            } else {
                                if (ai.ContentID != null && ai.ContentID.length() > 0) {
                                    newbody = newbody.replace("cid:" + ai.ContentID, spath);
                                    // With storage encryption on, the attachment is always queued,
                                    // even when it is already downloaded. Otherwise it is queued
                                    // only if it is not on disk and no download for it is running.
                                    if (bEncrypt || !ai.isDownloaded && !AttachmentManager.isDownloading(ai.AttachmentID)) {
                                        CallLogger.Log("Added to downloadList" + spath);
                                        downloadList.add(ai.AttachmentID);
                                    }
                                } else {
                                    String attprefix = "cid:" + ai.AttachmentName;
                                    // Every "cid:" reference that names the attachment by file
                                    // name is rewritten in turn. Each pass ends the link at
                                    // whichever quote, double or single, comes first after it, so
                                    // the quote itself stays in the markup and only the reference
                                    // is swapped for the local path.
                                    while(newbody.contains(attprefix)) {
                                        int lnkstart = newbody.indexOf(attprefix);
                                        // A match at index 0 or no closing quote stops the loop.
                                        // Without these breaks a reference that cannot be cut out
                                        // would make the while condition stay true forever.
                                        if(lnkstart <= 0)
                                            break;
                                        int lnkend1 = newbody.indexOf("\"", lnkstart);
                                        int lnkend2 = newbody.indexOf("'", lnkstart);
                                        if (lnkend1 <= 0 && lnkend2 <= 0)
                                            break;
                                        // With double quote at 40 and single quote at 25, the
                                        // single quote wins and the cut ends at 25. A negative
                                        // index means that quote was not found and is never
                                        // chosen.
                                        if (lnkend2 >= 0 && (lnkend1 < 0 || lnkend2 < lnkend1))//whichever is smaller
                                            lnkend1 = lnkend2;
                                        String subrep = newbody.substring(lnkstart, lnkend1);
                                        newbody = newbody.replace(subrep, spath);
                                        //if we have already added this particular attachment, dont download it again and again
                                        if (bEncrypt || !ai.isDownloaded && !AttachmentManager.isDownloading(ai.AttachmentID) && !downloadList.contains(ai.AttachmentID)) {
                                            downloadList.add(ai.AttachmentID);
                                        }
                                    }
                                }
                            }
                        }
                        // The flag allows only one embedded-image download at a time. The callback
                        // clears it after it re-renders, so that re-render can start a further
                        // download if images are still missing.
                        if(bDownloadImages && downloadList.size() > 0 && !bImageDownloadStarted) {
                            bImageDownloadStarted = true;

                            //kick off refetch
                            Runnable runInUIThread = new Runnable() {
                                @Override
                                public void run() {
                                    CallLogger.Log("refreshing on image download..");
                                    // The body is rebuilt through updateMessage so the newly
                                    // downloaded files replace the cid links. The flag is cleared
                                    // only afterwards, so this pass cannot start the same download
                                    // again.
                                    updateMessage(mCurrentMessage);
                                    bImageDownloadStarted = false;
                                    if (mCurrentMessage != null && mAttachmentsLayout != null && mAttachmentsLayout.getVisibility() == View.VISIBLE) {
                                        {//refresh attachemnts as well
                                            long iitem = mCurrentMessage._id;
                                            if(iitem != -1)
                                                mAttachmentsLayout.showAttachmentsForEmailItem(iitem);
                                        }
                                    }
                                }
                            };
                            CallLogger.Log("Starting attachment download for embedded images");
                            StringBuilder DownloadError = new StringBuilder();
                            // canDownloadAttachments fills DownloadError with the reason when it
                            // refuses, and that reason is only logged.
                            if (((BaseActivity) getActivity()).mAccountParams.canDownloadAttachments(DownloadError))
                                AttachmentManager.StartDownLoad(getActivity(),runInUIThread, downloadList, mCurrentMessage, bEncrypt);
                             else
                                CallLogger.Log(DownloadError.toString());
                        }
                        wv.loadDataWithBaseURL("http://", newbody.trim(), "text/html", "utf-8", null);
                    }
                } else {
                    CallLogger.Log("Message Body is NULL " );
                }
            } catch (Throwable t) {
                CallLogger.Log("Opening Email Crashed browser :" );
                CallLogger.Log(Body != null ? Body : getString(R.string._none_));
            }

            // The TextView path runs when the body was not sent to the WebView, or when the
            // WebView rendering threw before clearing bShowTextView.
            if (bShowTextView && Body != null) {
                //display in case of native text display option or in case of servery error
                TextView tv = (TextView) emailDetailViewLayoutParent.findViewById(R.id.EmailBody);
                tv.setText(Body.replace("\r", ""));
                //restore text zoom on original value
                if(mOriginalTextSize < 0)
                    mOriginalTextSize = tv.getTextSize();
                try {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYMUtils.updateTextSize(mOriginalTextSize, WebSettings.TextSize.valueOf(ap.TextSize)));
                } catch (Exception ex) {}

                emailDetailViewLayoutParent.findViewById(R.id.textScroller).setVisibility(View.VISIBLE);
            }

            // A missing body still shows the text area, empty, so the view never keeps the
            // previous message's content.
            if(Body==null) {
                mCustomWebView.setVisibility(View.GONE);
                TextView tv = (TextView) emailDetailViewLayoutParent.findViewById(R.id.EmailBody);
                tv.setText("");
                emailDetailViewLayoutParent.findViewById(R.id.textScroller).setVisibility(View.VISIBLE);
            }

            // The error placeholder body triggers a fetch of the rest of the message, except when
            // Direction is 3.
            if(Body!=null && Body.equals(MainApp.Instance.getString(R.string._error_getting_html_view_please_wait_while_a_text_version_is_fetched_)) && msg.Direction!=3) {
                startFetchRest(mCurrentMessage, true);
            }

            /*
            check if message is Signed/Encrypted
             */
            if((msg.isSMIME())
                    && !msg.isSMIMEUpdated()
                    && mEncryptedMessageBody == null) {
                BoolWrapper waitForDecryption = new BoolWrapper();
                if(!checkUnsignMessage(msg, waitForDecryption)) {
                    btn.setVisibility(View.GONE);
                    mCertValidationController = null;
                    enableSignatureValidateView(false);
                }
                if(waitForDecryption.Value)
                    return;
            }

            // A message is marked read automatically only when operations are allowed, no PIN
            // prompt is showing and the account does not disable auto mark-read.
            if (canOperateOn() && !PINEntry.isShowingPIN() && !ap.disableAutoMarkRead())
                markAsRead(false);

            // A truncated plain message gets a button to fetch the rest. The button disables
            // itself on click so the fetch starts only once.
            if(mCurrentMessage.TruncatedBodySize != 0 && !mCurrentMessage.isSMIME()) {
                final SYMRobotoTextView btnfetch = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.downloadFullMailTV);
                btnfetch.setVisibility(View.VISIBLE);
                btnfetch.setEnabled(true);
                btnfetch.setText(R.string.download_entire_message);
                btnfetch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnfetch.setEnabled(false);
                        btnfetch.setText(R.string.fetching_please_wait_);
                        startFetchRest(mCurrentMessage, false);
                    }
                });
            } else
                emailDetailViewLayoutParent.findViewById(R.id.downloadFullMailTV).setVisibility(View.GONE);

            updateAttendeesView();
        }
        catch (Exception e) {
            CallLogger.Log("Exception opening email view :" );
            // Only the top stack frame is logged with the message. An empty stack trace array
            // would make this indexing throw.
            StackTraceElement[] stes = e.getStackTrace();
            String smessage = "";
            if(stes != null)
                smessage = stes[0].toString();
            CallLogger.Log("Exception opening email view :"+e.getMessage()+" at "+smessage);
        }
    }

    ArrayList<Addressee> tos;

    private void updateFlags()
    {
        //priority flag
        mPriorityFlag.setVisibility((mCurrentMessage.Importance == 2 ? View.VISIBLE : View.GONE));

        //email flag status
        mFlagFlag.setVisibility(View.GONE);
        // FlagStatus 2 shows the flag icon and 1 shows the themed complete icon. Any other value
        // leaves the flag hidden.
        switch (mCurrentMessage.FlagStatus) {
            case 2:
                mFlagFlag.setVisibility(View.VISIBLE);
                mFlagFlag.setBackgroundResource(R.drawable.notification_flag);
                break;
            case 1:
                mFlagFlag.setVisibility(View.VISIBLE);
                mFlagFlag.setBackgroundResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymFlagCompleteIcon, R.drawable.notification_flag_complete));
                break;
        }

        //security flags
        mEncryptionFlag.setVisibility((MailMessage.isSMIMEEncrypted(mCurrentMessage.MessageFlags) ? View.VISIBLE : View.GONE));
        mSignatureFlag.setVisibility((MailMessage.isSMIMESigned(mCurrentMessage.MessageFlags) ? View.VISIBLE : View.GONE));

        mRepliedFlag.setVisibility(mCurrentMessage.IsReplied ? View.VISIBLE:View.GONE);
        mForwardFlag.setVisibility(mCurrentMessage.IsForwarded ? View.VISIBLE:View.GONE);
        if(mCurrentMessage!=null && mCurrentMessage.IRMTemplateID!=null)
            mIRMFlag.setVisibility(View.VISIBLE);
        else
            mIRMFlag.setVisibility(View.GONE);

    }
}
