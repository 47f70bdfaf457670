package com.fennolix.nitroid.sym.email;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fennolix.activesync.core.MIMEReader;
import com.fennolix.attachments.AttachmentManager;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.ViewAttachments;
import com.fennolix.nitroid.calendar.CalendarView;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler
{
    private ImageView mCalenderFlag;
    private ImageView mConflictIcon;

    private View mIRMViewSeparator;

    protected boolean bRemovedRights = false;

    MailMessage mCurrentMessage=null;

    protected boolean bImageDownloadStarted = false;

    protected static String mEncryptedMessageBodyType = null;
    protected static String mEncryptedMessageBody = null;
    protected static String mEncryptedMessageID = null;

    protected static MailMessage mEncryptedMessageObject = null;

    private View emailDetailViewLayoutParent = null;
    private SYMRobotoTextView mRemoveEvent = null;
    private LinearLayout mCalendarViewLayout = null;

    private boolean isChildEvent = false;
    private Event mEvent;


    private void showIRMView() {

        mIRMViewSeparator = emailDetailViewLayoutParent.findViewById(R.id.readOnlyViewDevider);
        mIRMViewSeparator.setVisibility(View.VISIBLE);

        RelativeLayout mIRMMessageContainerView = (RelativeLayout)emailDetailViewLayoutParent.findViewById(R.id.readOnlyMainView);
        mIRMMessageContainerView.setVisibility(View.VISIBLE);

        TextView mIRMMessageTextView = (TextView) emailDetailViewLayoutParent.findViewById(R.id.readOnlyDescTV);
        mIRMMessageTextView.setText(mCurrentMessage.IRMTemplateDesc);

        TextView mIRMTitle = (TextView) emailDetailViewLayoutParent.findViewById(R.id.readOnlyTV);
        mIRMTitle.setText(mCurrentMessage.IRMTemplateName);
        TextView clearBtn = (TextView) emailDetailViewLayoutParent.findViewById(R.id.btnClearRestrictions);
        clearBtn.setVisibility(View.VISIBLE);

        // When export is not allowed, the clear button is shown dimmed and disabled, and its click
        // handler does nothing.
        if(!mCurrentMessage.IRMCanExport())
        {
            clearBtn.setAlpha(0.5f);
            clearBtn.setEnabled(false);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.invalidate();
                }
            });
        }else  {
            clearBtn.setEnabled(true);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.print("Clear restrictions!");
                    showErrorDialog();
                }
            });
        }
    }

    protected void doRemoveProtection() {
        // The flag is reset before the background task starts, so the outcome reflects only this
        // attempt.
        bRemovedRights = false;
        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute();
    }

    private void showErrorDialog() {

        SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onCancelled(Object dialog) {

            }

            @Override
            public void onConfirmed(Object dialog) {
                doRemoveProtection();
            }
        };

        SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
        confirmationDialog.setData(getString(R.string.remove_protection), getString(R.string.this_operation_will_attempt_to_remove_protection_applied_to_the_message_are_you_sure_you_wish_to_continue_)
                , getString(R.string.no)
                , getString(R.string.yes)
                , true, callBack);
        confirmationDialog.show(getActivity().getFragmentManager(), "cancel confirmation dilaog");

    }

    private void finish() {

    }

    /**
     * Builds a geo query by replacing each whitespace character with '+'. For example, "1 Main St"
     * becomes "geo:0,0?q=1+Main+St". Other characters are not escaped.
     */
    private Uri getGeoURI(String address) {
        String s = "geo:0,0?q=";
        for (int i = 0; i < address.length(); i++) {
            char cur = address.charAt(i);
            if (Character.isWhitespace(cur)) {
                s += "+";
            } else {
                s += cur;
            }
        }
        return Uri.parse(s);
    }

    private void updateCalendarView() {
        mEvent = null;
        mConflictIcon.setVisibility(View.GONE);

        // Declined meeting requests fall through to the non-calendar branch. The Remove Event
        // button is shown only for cancellations.
        if (mCurrentMessage.IsMeetingRequest() && !mCurrentMessage.IsMeetingDecline()) {
            mCalendarViewLayout.setVisibility(View.VISIBLE);
            mCalenderFlag.setVisibility(View.VISIBLE);
            mCalenderFlag.setImageResource(UIHelpers.getThemedResource(getActivity(),
                    R.attr.SymCalendarIcon, R.drawable.notification_calendar));
            mRemoveEvent.setVisibility(View.GONE);
            emailDetailViewLayoutParent.findViewById(R.id.removeEventButtonDivider).setVisibility(View.GONE);

            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
            mEvent = Event.getEventForGUID(db, mCurrentMessage.MeetingID);
            if (mEvent != null) {
                long st = mEvent.StartDateTime.getTime();
                long et = mEvent.EndDateTime.getTime();
                // The event's own row ID is passed in so the event is not counted as conflicting
                // with itself.
                boolean status = SYMUtils.isConflictEvent(db,st,et,mEvent._id);
                if (status) mConflictIcon.setVisibility(View.VISIBLE);
                else mConflictIcon.setVisibility(View.GONE);

                String location = mEvent.Location;
                SYMRobotoTextView locationtv = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.meetingLocation);
                locationtv.setText(SecurityConfig.decrypt(location));
                // The tag holds the location as stored, while the text shows the decrypted value.
                // The click handler builds the map query from the tag.
                locationtv.setTag(location);
                locationtv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String Address = (String) v.getTag();
                        if (Address != null)
                        {
                            // If no app can handle the geo intent, the exception is swallowed so
                            // the click does nothing instead of crashing.
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
                                startActivity(i);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
                mCalendarViewLayout.findViewById(R.id.isRecurringMeetingIcon).setVisibility(
                        (mEvent.IsRecurrence)? View.VISIBLE : View.GONE);
            }


            Date meetingEndDate = mCurrentMessage.MeetingEnd;
            Date meetingStartDate = mCurrentMessage.MeetingStart;

            SYMRobotoTextView dateTV = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.startDate);
            dateTV.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingStartDate));

            SYMRobotoTextView dateTV1 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.endDate);
            dateTV1.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingEndDate));

            SYMRobotoTextView dateTV2 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.monthOnCalender);
            String month = DateFormat.format("MMM", meetingStartDate).toString();
            month = month.toUpperCase();
            dateTV2.setText(month);

            SYMRobotoTextView dateTV3 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.dateOnCalender);
            dateTV3.setText(DateFormat.format("dd", meetingStartDate));


        } else if (mCurrentMessage != null && MailMessage.IsMeetingCancel(mCurrentMessage.MessageType)) {
            mCalendarViewLayout.setVisibility(View.VISIBLE);
            mCalenderFlag.setVisibility(View.VISIBLE);
            mCalenderFlag.setImageResource(UIHelpers.getThemedResource(getActivity(),
                    R.attr.SymCalendarIcon, R.drawable.notification_calendar));
            mRemoveEvent.setVisibility(View.VISIBLE);
            emailDetailViewLayoutParent.findViewById(R.id.removeEventButtonDivider).setVisibility(View.VISIBLE);


            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
            mEvent = Event.getEventForGUID(db, mCurrentMessage.MeetingID);
            isChildEvent = false;
            // a cancelled single occurrence of a series is stored as a child event of the series
            if (mEvent != null && mCurrentMessage.MeetingRecurrenceID.getTime() == mCurrentMessage.MeetingStart.getTime() &&
                    mEvent.RecurrenceParent == null) {

                DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), mCurrentMessage.MeetingStart).toString();
                Event newEvt = Event.getChildEventForParentID(db, mEvent.EventID, mCurrentMessage.MeetingStart.getTime());
                if (newEvt != null) {
                    mEvent = newEvt;
                    isChildEvent = true;
                }
            }
            if (mEvent != null) {
                long st = mEvent.StartDateTime.getTime();
                long et = mEvent.EndDateTime.getTime();
                boolean status = SYMUtils.isConflictEvent(db,st,et,mEvent._id);
                if (status) mConflictIcon.setVisibility(View.VISIBLE);
                else mConflictIcon.setVisibility(View.GONE);
                String location = mEvent.Location;
                SYMRobotoTextView locationtv = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.meetingLocation);
                locationtv.setText(SecurityConfig.decrypt(location));
                locationtv.setTag(location);
                locationtv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String Address = (String) v.getTag();
                        if (Address != null)
                        {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
                                startActivity(i);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
                mCalendarViewLayout.findViewById(R.id.isRecurringMeetingIcon).setVisibility(
                        (mEvent.IsRecurrence)? View.VISIBLE : View.GONE);

            }

            Date meetingEndDate = mCurrentMessage.MeetingEnd;
            Date meetingStartDate = mCurrentMessage.MeetingStart;

            SYMRobotoTextView dateTV = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.startDate);
            dateTV.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingStartDate));

            SYMRobotoTextView dateTV1 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.endDate);
            dateTV1.setText(DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), meetingEndDate));

            SYMRobotoTextView dateTV2 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.monthOnCalender);
            String month = DateFormat.format("MMM", meetingStartDate).toString();
            month = month.toUpperCase();
            dateTV2.setText(month);

            SYMRobotoTextView dateTV3 = (SYMRobotoTextView) mCalendarViewLayout.findViewById(R.id.dateOnCalender);
            dateTV3.setText(DateFormat.format("dd", meetingStartDate));


        } else {
            mCalendarViewLayout.setVisibility(View.GONE);
            mCalenderFlag.setVisibility(View.GONE);

        }
    }

    /**
     * Only for messages that are not already meeting requests: a downloaded .ics attachment that
     * exists on disk is parsed into meeting fields, and the message is saved if those fields
     * changed. All failures are swallowed so display carries on.
     */
    private void checkIfCalendarRequest() {
        try {
            if (mCurrentMessage.Attachments != null && mCurrentMessage.Attachments.size() >= 1
                    && MailMessage.IsMeetingRequest(mCurrentMessage.MessageType) == false) {
                for (AttachmentInfo ai : mCurrentMessage.Attachments) {
                    if (ai.AttachmentName.toLowerCase().endsWith(".ics")) {
                        try {
                            if (ai.isDownloaded && ai.cachedPath != null) {
                                try {
                                    File fl = new File(ai.cachedPath);
                                    if (fl.exists()) {
                                        StringBuilder finalName = new StringBuilder();
                                        String sBlock = ViewAttachments.getFileContentAsString(mCurrentMessage, ai.cachedPath, finalName);
                                        if (MIMEReader.updateMeetingRequestIfOne(mCurrentMessage, sBlock)) {
                                            mCurrentMessage.save(BaseServiceProvider.getAppDatabase(), null);
                                            CallLogger.Log("Updated message with calendar information");
                                        }
                                    }
                                }catch (Exception ex2) {
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }catch(Exception ex){

        }
    }

    /**
     * Handles S/MIME attachments of a message: starts decryption, marks it as signed,
     * or starts downloading the secure content.
     */
    private boolean checkUnsignMessage(final MailMessage msg, BoolWrapper waitForDecryption) {
        // Return contract: false means secure content is still being fetched and the caller should
        // wait. true means the message can be shown now. Any exception also yields true, so the
        // message is still displayed. Encryption started in the background is reported through
        // waitForDecryption instead.
        try {
            if (msg.Attachments != null && msg.Attachments.size() >= 1) {
                for (AttachmentInfo ai : msg.Attachments) {
                    String name = ai.AttachmentName.toLowerCase();
                    boolean bEncrypt = PolicyManager.polRequireStorageCardEncryption(name);
                    if (StoopidHelpers.isSMIMEFile(name)) {

                        CallLogger.Log("Checking Encrypted or Signed Message "  + " with attachment name " + name
                            + " isDownLoaded = " + ai.isDownloaded + "; CachedPath " + ai.cachedPath + "; isEncryptedFile " +
                                StoopidHelpers.isSMIMEEncryptedFile(name) + "; isSignedFile = " + StoopidHelpers.isSMIMESignatureFile(name));

                        // A downloaded encrypted part starts a background decrypt and moves on
                        // with continue, so later attachments are still examined.
                        if (ai.isDownloaded && ai.cachedPath != null && StoopidHelpers.isSMIMEEncryptedFile(name)) {
                            try {
                                File fl = new File(ai.cachedPath);
                                if (fl.exists()) {
                                    DecryptInBG bg = new DecryptInBG();
                                    bg.parentActivity = (BaseActivity)getActivity();
                                    bg.msg = msg;
                                    bg.ai = ai;
                                    CallLogger.Log("going to exec decrypt in bg");
                                    bg.execute();
                                    CallLogger.Log("started decrypt in bg");
                                    waitForDecryption.Value = true;

                                    continue;
                                }
                            }catch (Exception ex) {
                            }
                        }
                        // A downloaded signature file marks the message as signed, saves it, and
                        // stops the scan.
                        if (ai.isDownloaded && ai.cachedPath != null && StoopidHelpers.isSMIMESignatureFile(name)) {
                            try {
                                File fl = new File(ai.cachedPath);
                                if (fl.exists()) {
                                    msg.setSigned(true);
                                    msg.save(BaseServiceProvider.getAppDatabase(), null);
                                    return true;
                                }
                            }catch (Exception ex) {
                            }
                        }
                        // The download is started at most once per fragment because of this guard.
                        // When it finishes, Attachments is nulled so updateMessage reloads them,
                        // and this check runs again against the downloaded files.
                        if (!bImageDownloadStarted) {
                            bImageDownloadStarted = true;
                            Runnable runInUIThread = new Runnable() {
                                @Override
                                public void run() {
                                    CallLogger.Log("refreshing on smime download..");
                                    mCurrentMessage.Attachments = null;
                                    updateMessage(mCurrentMessage);
                                }
                            };
                            CallLogger.Log("Starting attachment download for signed document");
                            ArrayList<String> downloadList = new ArrayList<String>();
                            downloadList.add(ai.AttachmentID);
                            UIHelpers.showToast(getActivity(), getString(R.string.trying_to_download_secure_message_content_please_wait));
                            AttachmentManager.StartDownLoad(getActivity(), runInUIThread, downloadList, mCurrentMessage, bEncrypt);
                        }
                        // An S/MIME part that is not ready yet ends the scan with false, so the
                        // caller waits for the download.
                        return false;
                    }
                }
                CallLogger.Log("SMIME Decrypting not done");
            }
            return true;
        }catch (Exception ex) {
            return true;
        }
    }

    /*
     * Decrypting S/MIME files comes here
     */
    private synchronized boolean decryptFile(MailMessage msg, AttachmentInfo ai, StringBuilder sbErr) {
        // Returns early when the static cache already holds a body for this message ID, so a
        // message decrypts once per process. The cache is static and survives fragment instances.
        // It is only consulted when mEncryptedMessageBody is non-null, which keeps
        // mEncryptedMessageID from being dereferenced while null.
        if (mEncryptedMessageBody != null && mEncryptedMessageID.equals(msg.MessageID)) {
            CallLogger.Log("Email already decrypted, breaking..");
            mEncryptedMessageObject = msg;
            return false;
        }
        // The cache is cleared before processing, so a failed or PIN-blocked attempt never leaves
        // another message's body behind under the current ID.
        resetEncryptedMessage();
        // processP7M reads the staged path returned here, not ai.cachedPath directly.
        String attpath = SecurityConfig.stageData(ai.cachedPath,false);
        CallLogger.Log("Decrypting attachment from " + attpath);
        StringBuilder sbmime = new StringBuilder();
        // The attachment count is captured before processing so it can be compared afterwards.
        // Decoding may add attachments to msg, and any increase forces a save further down.
        int orgAttachments = msg.AttachmentCount;

        BoolWrapper bIsEncrypted = new BoolWrapper();

        new ArrayList<String>();
        ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();

        StringBuilder sbError = new StringBuilder();
        CallLogger.Log("Starting to process the encrypted message:: processP7M");
        String result = SMIMEUtils.processP7M(attpath, sbmime, certs, bIsEncrypted, msg,sbError);
        CallLogger.Log("Completion to process the encrypted message:: processP7M with result");

        // An encrypted message whose PIN has expired yields no result. Returning true here tells
        // the caller to ask for the PIN again instead of treating the message as an error.
        if (bIsEncrypted.Value && result == null && SMIMEUtils.hasSMIMEPINExpired()) {
            return true;
        }
        if (result == null )
        {
            // The stored PIN is cleared on any null result, so a PIN that failed to decrypt is not
            // reused on the next attempt.
            SMIMEUtils.setValidPIN(null);
            CallLogger.Log("Decrypted value is null" );
            // A null result with certificates present is a signed-only message that was already
            // handled. The flags saved here keep it from being processed again.
            if (certs.size() > 0) {
                // means that this is a savable signed message and it need not get re-processed

                msg.MessageFlags |= 0x200;
                msg.MessageFlags |= 0x80;
                msg.save(BaseServiceProvider.getAppDatabase(), null);

                sbErr.append(MainApp.getResString(R.string.retrieved_signed_message));
                return false;
            }

            sbErr.append(MainApp.getResString(R.string.error_extracting_s_mime_message_body));

            // On failure the cached body is the original body followed by the error text. An HTML
            // body gets line breaks so the error shows on its own line when rendered.
            mEncryptedMessageBody = msg.Body + "\r\n";
            if (msg.BodyFormat.equals("HTML"))
                mEncryptedMessageBody += "<br/><br/>\r\n";

            mEncryptedMessageBody += MainApp.getResString(R.string.error_extracting_s_mime_message_body) + ": " + sbError.toString();
            mEncryptedMessageBodyType = msg.BodyFormat;
            mEncryptedMessageID = msg.MessageID;
            mEncryptedMessageObject = msg;


            return false;
        }
        CallLogger.Log("Decrypted result is of length " + result.length());

        // A signed but not encrypted payload is written into the stored message itself. Summary is
        // cleared so it gets rebuilt from the new body.
        if (bIsEncrypted.Value == false) {
            // then just copy into body
            CallLogger.Log("Decrypted value :Sbmime " + sbmime.length() + " result length" + result.length());

            msg.Summary = null;
            msg.setBody(result);
            // The MIME type reported by processP7M picks the body format. Only an exact
            // "text/html", ignoring case, counts as HTML; anything else, including an empty type,
            // becomes Text.
            if (sbmime.toString().toLowerCase().equals("text/html")) {
                msg.BodyFormat = "HTML";
            } else {
                msg.BodyFormat = "Text";
            }

            msg.MessageFlags |= 0x200;
            msg.save(BaseServiceProvider.getAppDatabase(), null);
            sbErr.append(MainApp.getResString(R.string.retrieved_signed_message));

        } else {
            CallLogger.Log("ELSE Decrypted value :Sbmime " + sbmime.length() + " result length" + result.length());
            // An encrypted body is kept only in the static in-memory cache and is never written
            // into msg. Only the format and flags below are persisted.
            mEncryptedMessageBody = result;

            if (sbmime.toString().toLowerCase().equals("text/html")) {
                mEncryptedMessageBodyType = "HTML";
            } else {
                mEncryptedMessageBodyType = "Text";
            }
            boolean bChanged = false;
            // The signed and encrypted flags are brought into line with what decoding found. The
            // message is saved once, and only if something actually changed.
            if (mEncryptedMessageBodyType != null && ((msg.BodyFormat == null) || msg.BodyFormat.equals(mEncryptedMessageBodyType) == false)) {
                CallLogger.Log("Setting proper body format");
                msg.BodyFormat = mEncryptedMessageBodyType;
                bChanged = true;
            }
            if (bIsEncrypted.Value && (MailMessage.isSMIMEEncrypted(msg.MessageFlags) == false)) {
                CallLogger.Log("Setting message to encrypted");
                msg.setEncrypted(true);
                bChanged = true;
            }
            if (certs.size() == 0 && MailMessage.isSMIMESigned(msg.MessageFlags) == true) {
                CallLogger.Log("Setting signed to false as certs are not present");
                msg.setSigned(false);
                bChanged = true;
            }
            if (certs.size() > 0 && MailMessage.isSMIMESigned(msg.MessageFlags) == false) {
                CallLogger.Log("Setting signed to true as certs are present");
                msg.setSigned(true);
                bChanged = true;
            }
            if (msg.hasSMIMECert() && MailMessage.isSMIMESigned(msg.MessageFlags) == false) {
                CallLogger.Log("Setting signed to true message has certs");
                msg.setSigned(true);
                bChanged = true;
            }
            if (orgAttachments < msg.AttachmentCount) {
                bChanged = true;

            }

            if (bChanged) {
                CallLogger.Log("Saving message to db with changes");
                msg.save(BaseServiceProvider.getAppDatabase(), null);
            }

            mEncryptedMessageID = msg.MessageID;
            mEncryptedMessageObject = msg;

            // Even after a successful decrypt, an expired PIN makes this return true so the caller
            // prompts for it again.
            if (SMIMEUtils.hasSMIMEPINExpired()) {
                CallLogger.Log("SMIME PIN has expired");

                return true;
            }
            sbErr.append("");
            // sbErr is emptied so that a successful decrypt reports no error text to the caller.
            sbErr.replace(0, sbErr.length(), "");
        }
        return false;
    }
    private void popupPINForSMIME()
    {
        // Dialog id 6 is the S/MIME PIN prompt.
        showDialog(6);
    }
    protected void showCalendarForEvent(MailMessage msg) {
        // Only meeting requests open the calendar, which shows the day of the meeting start.
        if (msg.IsMeetingRequest()) {

            Intent data = new Intent();
            data.setAction("windroid.VIEW_CALENDAR_DAY");
            data.putExtra("windroid.extra.CALENDAR_MODE", CalendarView.VIEW_MODE.Day.ordinal());
            data.putExtra("windroid.extra.SHOW_DATE", msg.MeetingStart.getTime());
            startActivity(data);
        }
    }



}
