/*
 * Shows one row per attachment of a mail message (read mode) or of a caller-supplied list (compose
 * mode), keeps each row's icon, text and buttons in step with download state, and turns row taps
 * into download, open, save, certificate import or signature import. In read mode,
 * showAttachmentsForEmailItem drives loadAttachments, which reads the message and builds the rows,
 * then refreshAttachments, which checks the files on disk and repaints each row.
 * mAttachmentRowsList and mAttachmentInfoList are parallel lists that share one index. The
 * inflater, account parameters and parent fragment must be set before loading or showing any
 * dialog. Certificate import passes its state from one dialog to the next through mCertAttachment
 * and the tempSMIME fields.
 */
package com.fennolix.nitroid.sym.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolix.activesync.core.JamesParser;
import com.fennolix.activesync.core.MIMEReader;
import com.fennolix.attachments.AttachmentManager;
import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.FilePicker;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.FileType;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditSecureConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSmimePinDialog;
import com.fennolix.securelauncher.aidl.LauncherHelper;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SYMViewAttachments extends LinearLayout
{
    /**
     * Kept from the constructor for themed icon and colour lookups through UIHelpers.
     */
    private Context mContext = null;
    private LayoutInflater mLayoutInflator;
    /**
     * Row views in the same order as mAttachmentInfoList; refreshAttachments pairs them by
     * position.
     */
    private ArrayList<AttachmentRow> mAttachmentRowsList;
    private ArrayList<AttachmentInfo> mAttachmentInfoList;
    private AccountParameters mAccountParams;
    private SYMBaseFragment mParentFragment;
    /**
     * Id of the message whose attachments are shown; -1 means none, so the first real id passed to
     * showAttachmentsForEmailItem always takes the load branch.
     */
    private long mItemId;
    /**
     * Receives only the remove action (107) from rows built in compose mode.
     */
    private OnAttachmentActionListener onAttachmentActionListener = null;
    /**
     * When true, downloaded or compose rows show the attachment's own preview bitmap, if it has
     * one, instead of a type icon.
     */
    private boolean mPreviewImage = false;
    /**
     * Only loadAttachments assigns this; attachment paths, IRM flags, downloads and opening
     * attached emails all read it.
     */
    private MailMessage mMessage;
    /**
     * Set by showAttachmentsFromList; it makes refreshAttachments skip the disk status checks and
     * limits row actions to remove.
     */
    private boolean mComposeMode;

    /**
     * Each constructor sets mItemId to -1 so that no message counts as loaded yet.
     */
    public SYMViewAttachments(Context context)
    {
        super(context);
        mContext = context;
        mItemId = -1L;
    }

    public SYMViewAttachments(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mItemId = -1L;
    }

    public SYMViewAttachments(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mItemId = -1L;
    }

    public SYMViewAttachments(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mItemId = -1L;
    }

    public void setOnAttachmentActionListener(OnAttachmentActionListener onAttachmentActionListener)
    {
        this.onAttachmentActionListener = onAttachmentActionListener;
    }

    public void setmParentFragment(SYMBaseFragment SYMBaseFragment)
    {
        this.mParentFragment = SYMBaseFragment;
    }

    public void setmAccountParams(AccountParameters mAccountParams)
    {
        this.mAccountParams = mAccountParams;
    }

    public void setPreviewImage(boolean mPreviewImage)
    {
        this.mPreviewImage = mPreviewImage;
    }

    long getItemId()
    {
        return mItemId;
    }

    /**
     * Must be set before loadAttachments or loadAttachmetsFromList; without it they return without
     * building rows.
     */
    void setLayoutInflator(LayoutInflater layoutInflater)
    {
        this.mLayoutInflator = layoutInflater;
    }

    /**
     * Returns the live list, so callers see later status changes and pruning.
     */
    ArrayList<AttachmentInfo> attachmentInfoList()
    {
        return mAttachmentInfoList;
    }

    /**
     * Recomputes isDownloaded, cachedPath and statusString for each item. The checks run in a
     * fixed order: a download in progress, a null id, a non-empty file at the current path, a
     * non-empty file at the old-style path, the last download error, then the account policy. A
     * "tap to download" prompt is left only when none of these applies. An exception for one item
     * is swallowed, so that item stays marked as not downloaded with whatever status it had.
     */
    private void refreshAttachmentsStatus(ArrayList<AttachmentInfo> attachments)
    {
        if(attachments != null)
        {
            // One provider is used for the whole loop; makeAttachmentPath also needs mMessage, so
            // this only works after loadAttachments.
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
            for(int i = 0; i < attachments.size(); i++)
            {
                AttachmentInfo ai = attachments.get(i);
                // Reset first so that a file deleted since the last refresh no longer counts as
                // downloaded.
                ai.isDownloaded = false;
                String sz= "";
                // The size prefix is added only when the size is known (greater than 0); otherwise
                // the status text starts without it.
                if(ai.Size > 0)
                    sz = "("+ FileType.formatFileSize(ai.Size) + ") " ;
                // This check comes before the null-id check, so a row whose download is in
                // progress gets the waiting text and no disk lookup.
                if(AttachmentManager.isDownloading(ai.AttachmentID))
                {
                    ai.statusString = sz + getResources().getString(R.string.downloading_please_wait_);
                    continue;
                }
                if(ai.AttachmentID == null)
                {
                    continue;
                }
                String pth = bsp.makeAttachmentPath(mMessage, ai.AttachmentID);
                CallLogger.Log("ViewAttachments:: path " + pth);
                try
                {
                    // Two candidate names are tried, from the current and the older naming
                    // schemes; each falls back to the path from getVenusFallBackPath if missing.
                    String realPath = SecurityConfig.getRealAttachmentName(pth,MailMessage.isIRMProtected(mMessage.IRMFlags));
                    String realPathOld = SecurityConfig.getRealAttachmentNameOld(pth,MailMessage.isIRMProtected(mMessage.IRMFlags));
                    File fl = new File(realPath);
                    if(!fl.exists())
                    {
                        CallLogger.Log("ViewAttachments:: Path " + realPath + " does not exist");
                        realPath = StoopidHelpers.getVenusFallBackPath(realPath);
                        CallLogger.Log("ViewAttachments::Real Path does not exist, Falling back to " + realPath);
                        fl = new File(realPath);
                    }
                    File flold = new File(realPathOld);
                    if(!flold.exists())
                    {
                        CallLogger.Log("ViewAttachments:: Path " + realPathOld + " does not exist");
                        realPathOld = StoopidHelpers.getVenusFallBackPath(realPathOld);
                        CallLogger.Log("ViewAttachments::Old Path does not exist, Falling back to " + realPathOld);
                        flold = new File(realPathOld);
                    }
                    // A zero-length file counts as not downloaded. When both files exist, the
                    // current path wins because this branch continues first.
                    if(fl.exists() && fl.length() > 0)
                    {
                        CallLogger.Log("ViewAttachments:: realPath exists");
                        ai.statusString = getResources().getString(R.string.downloaded_) + FileType.formatFileSize(fl.length());
                        ai.cachedPath = realPath;
                        ai.isDownloaded = true;
                        continue;
                    }
                    if(flold.exists() && flold.length() > 0)
                    {
                        CallLogger.Log("ViewAttachments:: realPathOld exists");
                        ai.statusString = getResources().getString(R.string.downloaded_) + FileType.formatFileSize(flold.length());
                        ai.cachedPath = realPathOld;
                        ai.isDownloaded = true;
                        continue;
                    }
                    // The row shows the manager's error text. The numeric code set here is what
                    // updateAttachmentRowWithAttachmentInfo uses to choose red retry styling (2)
                    // or dimmed styling (0 or 1).
                    String err = AttachmentManager.getLastError(ai.AttachmentID);
                    if(err != null)
                    {
                        ai.statusString = err;
                        // 0 = blocked by policy, 1 = too big; anything else becomes a network error
                        if ((ai.AttachmentDownloadError == 0) || (ai.AttachmentDownloadError == 1))
                        {
                            continue;
                        }
                        ai.AttachmentDownloadError = 2;
                    }
                    else if(!bsp.mAccountParams.canDownloadAttachments(null))
                    {
                        ai.statusString = sz + getResources().getString(R.string.cannot_download_due_to_server_policies);
                    }
                    else
                    {
                        ai.statusString = sz + getResources().getString(R.string._click_once_to_download_);
                    }
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    /**
     * Returns true for a null or empty list. An item whose download is in progress counts as done,
     * so only an item that is neither downloaded nor downloading makes the result false. For
     * example, [downloaded, downloading] gives true, and [downloaded, idle] gives false.
     */
    public static boolean allAttachmentsDownloaded(ArrayList<AttachmentInfo> arr)
    {
        boolean allDownloaded = true;
        if((arr == null) || (arr.size() == 0))
        {
            return allDownloaded;
        }
        for(int i = 0; i < arr.size(); i++)
        {
            AttachmentInfo ai = arr.get(i);
            if((!ai.isDownloaded) || (ai.cachedPath == null))
            {
                if(AttachmentManager.isDownloading(ai.AttachmentID))
                    continue;
                return false;
            }
        }
        return allDownloaded;
    }

    /**
     * Returns null for a null or empty input; otherwise a new list, possibly empty, of items that
     * are neither downloaded nor downloading. Items over the size limit (code 1) are left out, but
     * policy-blocked items (code 0) are kept.
     */
    public static ArrayList<AttachmentInfo> attachmentsAvailableForDownloadInAttachmentsList(ArrayList<AttachmentInfo> arr)
    {
        ArrayList<AttachmentInfo> array = null;
        if((arr == null) || (arr.size() == 0))
        {
            return array;
        }
        array = new ArrayList<AttachmentInfo>();
        for(int i = 0; i < arr.size(); i++)
        {
            AttachmentInfo ai = arr.get(i);
            if((!ai.isDownloaded) || (ai.cachedPath == null))
            {
                if(AttachmentManager.isDownloading(ai.AttachmentID))
                    continue;
                if(ai.AttachmentDownloadError != 1)
                    array.add(ai);
            }
        }
        return array;
    }

    /**
     * Maps codes 0, 1 and 2 to localized messages; -1 or any other code gives null.
     */
    private String attachmentDownloadErrorForAttachmentInfo(AttachmentInfo ai)
    {
        String err = null;
        switch(ai.AttachmentDownloadError)
        {
            case 0:
            {
                err = getResources().getString(R.string.cannot_download_due_to_server_policies);
                break;
            }
            case 2:
            {
                err = getResources().getString(R.string.network_error);
                break;
            }
            case 1:
            {
                err = getResources().getString(R.string.size_exceeds_allowed);
                break;
            }
        }
        return err;
    }

    /**
     * Both buttons are hidden first, so any path that returns early or throws leaves only what was
     * switched on. If the storage card is allowed and does not need encryption, the main button
     * becomes save (103) and the type-specific action moves to the alternate button; otherwise
     * that action takes the main button. Signature import (105) is offered only in run mode 0 for
     * .txt/.htm/.html files, and certificate import (106) for .pfx/.p12 files. The first match
     * returns.
     */
    private void showActionsForAttachment(AttachmentRow attachmentRow, AttachmentInfo ai)
    {
        attachmentRow.mAttachmentIconAction.setVisibility(View.GONE);
        attachmentRow.mAttachmentIconAlternateAction.setVisibility(View.GONE);
        if(mComposeMode)
        {
            attachmentRow.mAttachmentIconAction.setVisibility(View.VISIBLE);
            return;
        }
        // Any exception from the policy or license calls is swallowed, leaving both buttons hidden
        // as set above.
        try
        {
            ImageView alternateActionButton = attachmentRow.mAttachmentIconAction;
            // When ai is null, the policy is asked with a null name.
            if (!PolicyManager.polRequireStorageCardEncryption((ai != null) ? ai.AttachmentName : null))
            {
                if (PolicyManager.polAllowStorageCard())
                {
                    attachmentRow.mAttachmentIconAction.setVisibility(View.VISIBLE);
                    // save to storage card
                    attachmentRow.mAttachmentIconAction.setTag(103);
                    attachmentRow.mAttachmentIconAction.setImageResource(R.drawable.but_save);
                    alternateActionButton = attachmentRow.mAttachmentIconAlternateAction;
                }
            }
            int iRunMode = LicenseHelpers.getRunMode();
            if (ai != null && ai.isDownloaded && ai.cachedPath != null)
            {
                // Lowercased so the extension tests ignore case; "Cert.PFX" matches ".pfx".
                String name = ai.AttachmentName.toLowerCase();
                if (iRunMode == 0)
                {
                    if (name.endsWith(".txt") || name.endsWith(".htm") || name.endsWith(".html"))
                    {
                        alternateActionButton.setVisibility(View.VISIBLE);
                        alternateActionButton.setImageResource(R.drawable.but_signature_blue);
                        // import as signature
                        alternateActionButton.setTag(105);
                        return;
                    }
                }
                if (!name.endsWith(".tdml"))
                {
                    if ((name.endsWith(".pfx") || name.endsWith(".p12")))
                    {
                        alternateActionButton.setVisibility(View.VISIBLE);
                        alternateActionButton.setImageResource(R.drawable.but_certificate);
                        // import as certificate
                        alternateActionButton.setTag(106);
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Codes 1 to 8 map to themed icons, each with a built-in fallback drawable; any other code
     * returns 0.
     */
    protected int getResourceIdForAttachmentType(int attachmentType)
    {
        switch(attachmentType)
        {
            case 1:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttDocumentIcon, R.drawable.icon_document);
            }
            case 2:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttImgIcon,R.drawable.icon_image);
            }
            case 3:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttPdfIcon,R.drawable.icon_pdf);
            }
            case 4:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttVdoIcon,R.drawable.icon_video);
            }
            case 5:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttAudioIcon,R.drawable.icon_sound);
            }
            case 6:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttZipIcon,R.drawable.icon_zip);
            }
            case 7:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttEmailIcon,R.drawable.icon_email);
            }
            case 8:
            {
                return UIHelpers.getThemedResource(mContext, R.attr.SymAttHtmlIcon,R.drawable.icon_html);
            }
        }
        return 0;
    }

    /**
     * Paints one row in one of three states: downloaded (normal colours, preview or type icon,
     * action buttons), downloading (rotating spinner, no buttons), or neither (download prompt or
     * error styling). Size text is written only when Size > 0, so a row with unknown size keeps
     * its previous text. Alpha is reset to 1 on every call because the error path dims the icon to
     * 0.3.
     */
    private void updateAttachmentRowWithAttachmentInfo(AttachmentRow attachmentRow, AttachmentInfo attachmentInfo)
    {
        if(attachmentInfo == null)
        {
            return;
        }
        String attachmentSizeString = FileType.formatFileSize(attachmentInfo.Size);
        if(attachmentInfo.Size > 0)
            attachmentRow.mAttachmentSize.setText(attachmentSizeString);
        attachmentRow.mAttachmentName.setText(attachmentInfo.AttachmentName);
        attachmentRow.mAttachmentIconDownload.setAlpha(1.0f);
        if(attachmentInfo.isDownloaded && attachmentInfo.cachedPath != null)
        {
            if(attachmentInfo != null)
            {
                CallLogger.Log("attachment cachePath from updateAttachmentRowWithAttachmentInfo :" + attachmentInfo.cachedPath);
            }
            attachmentRow.mAttachmentName.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentDefaultTextColor,getResources().getColor(R.color.black)));
            attachmentRow.mAttachmentSize.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentSizeDefaultTextColor,getResources().getColor(R.color.sym_medium_grey)));
            int attachmentType = attachmentInfo.getAttachmentType();
            boolean showPreview = false;
            if(mPreviewImage)
            {
                Bitmap previewImage = attachmentInfo.getAttachmentPreview();
                if(previewImage != null)
                {
                    showPreview = true;
                    attachmentRow.mAttachmentIconDownload.setImageBitmap(previewImage);
                }
            }
            if(!showPreview)
            {
                int resourceId = getResourceIdForAttachmentType(attachmentType);
                attachmentRow.mAttachmentIconDownload.setImageResource(resourceId);
            }
            // Stops any spinner rotation left over from an earlier downloading state.
            attachmentRow.mAttachmentIconDownload.clearAnimation();
            showActionsForAttachment(attachmentRow, attachmentInfo);
        }
        else if(AttachmentManager.isDownloading(attachmentInfo.AttachmentID))
        {
            attachmentRow.mAttachmentIconDownload.setImageResource(R.drawable.but_spinner);
            attachmentRow.mAttachmentIconDownload.setVisibility(VISIBLE);
            attachmentRow.mAttachmentSize.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentSizeDefaultTextColor,getResources().getColor(R.color.sym_medium_grey)));
            // Spins the icon from 0 to 360 degrees in 2000 ms and repeats with no end until
            // clearAnimation is called.
            SYMUtils.rotateOnViewAxis(attachmentRow.mAttachmentIconDownload, 0.f, 360f, 2000, Animation.INFINITE);
            attachmentRow.mAttachmentIconAction.setVisibility(View.GONE);
            attachmentRow.mAttachmentIconAlternateAction.setVisibility(View.GONE);
        }
        else
        {
            attachmentRow.mAttachmentIconAlternateAction.setVisibility(View.GONE);
            attachmentRow.mAttachmentName.setTextColor(getResources().getColor(R.color.sym_cyan_blue));
            // -1 means no download error. Compose rows show the type icon or preview, and show the
            // remove button only for items marked downloaded. Read rows show the download icon.
            if(attachmentInfo.AttachmentDownloadError == -1)
            {
                if(mComposeMode)
                {
                    int attachmentType = attachmentInfo.getAttachmentType();
                    boolean showPreview = false;
                    if(mPreviewImage)
                    {
                        Bitmap previewImage = attachmentInfo.getAttachmentPreview();
                        if(previewImage != null)
                        {
                            showPreview = true;
                            attachmentRow.mAttachmentIconDownload.setImageBitmap(previewImage);
                        }
                    }
                    if(!showPreview)
                    {
                        int resourceId = getResourceIdForAttachmentType(attachmentType);
                        attachmentRow.mAttachmentIconDownload.setImageResource(resourceId);
                    }
                    attachmentRow.mAttachmentName.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentDefaultTextColor,getResources().getColor(R.color.black)));
                    attachmentRow.mAttachmentSize.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentSizeDefaultTextColor,getResources().getColor(R.color.sym_medium_grey)));
                    attachmentRow.mAttachmentIconAction.setVisibility(attachmentInfo.isDownloaded ? VISIBLE : GONE);
                }
                else
                {
                    attachmentRow.mAttachmentSize.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentSizeDefaultTextColor,getResources().getColor(R.color.sym_medium_grey)));
                    attachmentRow.mAttachmentIconDownload.setImageResource(R.drawable.but_download);
                    attachmentRow.mAttachmentIconAction.setVisibility(View.GONE);
                }
            }
            else
            {
                attachmentDownloadErrorForAttachmentInfo(attachmentInfo);
                // A network error (2) is always shown in red with a retry icon and an error
                // button. Policy and size errors are dimmed and show their text only after the
                // user has tapped the row.
                if (attachmentInfo.AttachmentDownloadError == 2)
                {
                    attachmentRow.mAttachmentName.setText(attachmentInfo.AttachmentName + "(" + attachmentSizeString+ ")");
                    attachmentRow.mAttachmentSize.setTextColor(getResources().getColor(R.color.sym_red));
                    attachmentRow.mAttachmentSize.setText(attachmentDownloadErrorForAttachmentInfo(attachmentInfo));
                    attachmentRow.mAttachmentIconDownload.setImageResource(R.drawable.but_download);
                    attachmentRow.mAttachmentIconAction.setVisibility(View.VISIBLE);
                    attachmentRow.mAttachmentIconAction.setImageResource(R.drawable.but_error);
                }
                else
                {
                    attachmentRow.mAttachmentName.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentSizeDefaultTextColor,getResources().getColor(R.color.sym_medium_grey)));
                    attachmentRow.mAttachmentIconDownload.setAlpha(0.3f);
                    // The row listener sets mCanShowError on the first action of any kind, so a
                    // later repaint shows the reason.
                    if (attachmentRow.mCanShowError)
                    {
                        attachmentRow.mAttachmentName.setText(attachmentInfo.AttachmentName + "(" + attachmentSizeString + ")");
                        attachmentRow.mAttachmentSize.setTextColor(getResources().getColor(R.color.sym_red));
                        attachmentRow.mAttachmentSize.setText(attachmentDownloadErrorForAttachmentInfo(attachmentInfo));
                        attachmentRow.mAttachmentIconAction.setVisibility(View.VISIBLE);
                        attachmentRow.mAttachmentIconAction.setImageResource(R.drawable.but_error);
                    }
                    else
                    {
                        attachmentRow.mAttachmentSize.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymAttachmentSizeDefaultTextColor,getResources().getColor(R.color.sym_medium_grey)));
                        attachmentRow.mAttachmentIconAction.setVisibility(GONE);
                    }
                }
            }
            attachmentRow.mAttachmentIconDownload.clearAnimation();
        }
    }

    /**
     * Both lists must be non-null before this is called. A size mismatch only logs a stack trace
     * and paints nothing. In compose mode the items come from the caller, so the disk status pass
     * is skipped.
     */
    void refreshAttachments()
    {
        if(mAttachmentRowsList.size() != mAttachmentInfoList.size())
        {
            StoopidHelpers.logStack("Attachment rows and attachment count not equal");
            return;
        }
        if(!mComposeMode)
            refreshAttachmentsStatus(mAttachmentInfoList);
        for(int i = 0; i < mAttachmentInfoList.size(); i++)
        {
            AttachmentInfo attachmentInfo = mAttachmentInfoList.get(i);
            if (attachmentInfo != null)
            {
                CallLogger.Log("attachment cachePath :" + attachmentInfo.cachedPath);
            }
            AttachmentRow attachmentRow = mAttachmentRowsList.get(i);
            updateAttachmentRowWithAttachmentInfo(attachmentRow, attachmentInfo);
        }
    }

    /**
     * After this, both lists are null, so refreshAttachments cannot run until a load rebuilds
     * them.
     */
    void cleanupAttachments()
    {
        removeAllViews();
        mAttachmentRowsList = null;
        mAttachmentInfoList = null;
    }

    /**
     * Returns false when no inflater is set or the message id is not found. Policy error codes are
     * applied before the rows are built. If downloads are not allowed, every item gets 0.
     * Otherwise, with a positive maximum, larger items get 1: for example, a maximum of 1048576
     * and a Size of 2000000 give code 1, while a maximum of 0 applies no size limit.
     */
    boolean loadAttachments()
    {
        boolean loaded = false;
        if(mLayoutInflator == null)
        {
            return loaded;
        }
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false);
        Boolean canDownloadAttachments = mAccountParams.canDownloadAttachments(null);
        int maxatt = PolicyManager.polMaxAttachmentSize();
        try
        {
            mMessage = MailMessage.getMessageForIDCompact(db,mItemId);
            if(mMessage != null)
            {
                mMessage.UpdateAttachmentInfoList();
                if(mMessage.Attachments != null)
                    mAttachmentInfoList = mMessage.Attachments;
                else
                    mAttachmentInfoList = new ArrayList<>();
                if(mAttachmentInfoList != null)
                {
                    //Prune the SMIME files
                    ArrayList<AttachmentInfo> todel = new ArrayList<>();
                    for (int i = 0; i < mAttachmentInfoList.size(); i++)
                    {
                        AttachmentInfo ai = mAttachmentInfoList.get(i);
                        if(StoopidHelpers.isSMIMEFile(ai.AttachmentName))
                        {
                            todel.add(ai);
                        }
                    }
                    for(AttachmentInfo ai: todel)
                    {
                        mAttachmentInfoList.remove(ai);
                    }
                }
                // The row list is reused when present; cleanupAttachments normally sets it to null
                // just before this runs.
                if(mAttachmentRowsList == null)
                {
                    mAttachmentRowsList = new ArrayList<>();
                }
                else
                {
                    mAttachmentRowsList.clear();
                }
                // If the message has no attachments, mAttachmentInfoList is an empty list at
                // this point.
                for(int i = 0; i < mAttachmentInfoList.size(); i++)
                {
                    AttachmentInfo ai = mAttachmentInfoList.get(i);
                    if( ai != null )
                    {
                        CallLogger.Log("loadAttachments cachePath " + ai.cachedPath);
                    }
                    if(!canDownloadAttachments)
                    {
                        ai.setAttachmentDownloadError(0);
                    }
                    else
                    {
                        if((maxatt > 0 ) && (ai.Size > maxatt))
                        {
                            ai.setAttachmentDownloadError(1);
                        }
                    }
                    // The layout's root must be an AttachmentRow, or this cast throws. With a null
                    // parent, addView below supplies the layout params.
                    AttachmentRow row = (AttachmentRow) mLayoutInflator.inflate(R.layout.sym_attachment_row, null);
                    row.mCanShowError = false;
                    if(row != null)
                    {
                        addView(row);
                        mAttachmentRowsList.add(row);
                        // The index ties the row to its position in mAttachmentInfoList; the
                        // listener looks the item up by this index, so the list must not be
                        // reordered once the rows are built.
                        row.setIndex(i);
                        // Handles the actions of read-mode rows. Download (101) and preview (102)
                        // open the cached file when there is one and otherwise start a download.
                        // Save (103) shows the error detail first if the item has an error code.
                        // Certificate import (106) records the path and starts the password
                        // dialog; signature import (105) reads the file.
                        AttachmentRow.SYMAttachmentActionListner attachmentActionListner = new AttachmentRow.SYMAttachmentActionListner() {
                            @Override
                            public void onAttachmentAction(AttachmentRow attachmentRow, int attachmentAction) {
                                int index = attachmentRow.getIndex();
                                AttachmentInfo ai = null;
                                attachmentRow.mCanShowError = true;
                                // A stale index leaves ai null.
                                if(index >= 0 && index < mAttachmentInfoList.size())
                                {
                                    ai = mAttachmentInfoList.get(index);
                                }
                                if( ai != null )
                                {
                                    CallLogger.Log("listner - loadAttachments cachePath " + ai.cachedPath);
                                }
                                switch (attachmentAction)
                                {
                                    case 101: // download
                                    {
                                        if (ai != null && ai.isDownloaded && ai.cachedPath != null)
                                        {
                                            CallLogger.Log("ATTACHMENT_ACTION_DOWNLOAD cachePath :" + ai.cachedPath);
                                            openFileWithStaging(ai.cachedPath, index);
                                        } else
                                        {
                                            downloadAttachment(ai, getContext());
                                        }
                                        break;
                                    }
                                    case 103: // save to storage card
                                    {
                                        if(ai.AttachmentDownloadError != -1)
                                        {
                                            showErrorDetailForAttachmentInfo(ai);
                                        }
                                        else
                                        {
                                            save((long)index);
                                        }
                                        break;
                                    }
                                    case 102: // preview
                                    {
                                        if (ai != null && ai.isDownloaded && ai.cachedPath != null)
                                        {
                                            CallLogger.Log("ATTACHMENT_ACTION_PREVIEW cachePath :" + ai.cachedPath);
                                            openFileWithStaging(ai.cachedPath, index);
                                        }
                                        else
                                        {
                                            downloadAttachment(ai, getContext());
                                        }
                                        break;
                                    }
                                    case 106: // import certificate
                                    {
                                        // Saved in a field because the password dialog's confirm
                                        // callback reads it later through getFileContentAsBytes.
                                        mCertAttachment = ai.cachedPath;
                                        startCertificateImport(false, null);
                                        break;
                                    }
                                    case 105: // import signature
                                    {
                                        setSignature(ai);
                                        break;
                                    }
                                }
                            }
                        };
                        row.setmAttachmentActionListner(attachmentActionListner);
                    }
                }
                loaded = true;
            }
        }
        catch (Throwable e)
        {
            throw e;
        }
        return loaded;
    }

    /**
     * Three cases. -1 clears all rows but keeps the old mItemId. The same id only repaints, and
     * only if matching rows already exist. A new id is stored, the view is cleared and the message
     * is reloaded. For example, calling with 42 twice loads the first time and only refreshes
     * statuses the second time. Returns true only when rows were repainted.
     */
    boolean showAttachmentsForEmailItem(long itemId) {
        boolean shown = false;
        if(itemId == -1)
        {
            cleanupAttachments();
        }
        else if (itemId == mItemId)
        {
            if(mAttachmentRowsList != null && mAttachmentInfoList != null && mAttachmentRowsList.size() > 0 && mAttachmentRowsList.size() == mAttachmentInfoList.size())
            {
                refreshAttachments();
                shown = true;
            }
        }
        else
        {
            mItemId = itemId;
            cleanupAttachments();
            if(loadAttachments())
            {
                refreshAttachments();
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Copies the caller's list into a new list so the row indexes refer to this copy. The list
     * must be non-null because addAll is called on it.
     */
    public void showAttachmentsFromList(ArrayList<AttachmentInfo> list)
    {
        mComposeMode = true;
        cleanupAttachments();
        mAttachmentInfoList = null;
        mAttachmentInfoList = new ArrayList<>();
        mAttachmentInfoList.addAll(list);
        loadAttachmetsFromList();
        refreshAttachments();
    }

    /**
     * Builds compose rows, each showing a remove button. Only the remove action (107) is handled;
     * it is passed on with the row index, boxed as the Object argument.
     */
    private void loadAttachmetsFromList() {
        if(mLayoutInflator == null)
        {
            return;
        }
        try
         {
            if(mAttachmentRowsList == null)
            {
                mAttachmentRowsList = new ArrayList<>();
            }
            else
            {
                mAttachmentRowsList.clear();
            }
            for(int i = 0; i < mAttachmentInfoList.size(); i++)
            {
                AttachmentRow row = (AttachmentRow) mLayoutInflator.inflate(R.layout.sym_attachment_row, null);
                row.setRemoveAction();
                row.mCanShowError = false;
                if(row != null)
                {
                    addView(row);
                    mAttachmentRowsList.add(row);
                    row.setIndex(i);
                    AttachmentRow.SYMAttachmentActionListner attachmentActionListner = new AttachmentRow.SYMAttachmentActionListner() {
                        @Override
                        public void onAttachmentAction(AttachmentRow attachmentRow, int attachmentAction) {
                            int index = attachmentRow.getIndex();
                            switch (attachmentAction)
                            {
                                case 107: // remove
                                {
                                    if(SYMViewAttachments.this.onAttachmentActionListener != null)
                                    {
                                        SYMViewAttachments.this.onAttachmentActionListener.onAttachmentAction(attachmentAction,index);
                                    }
                                    break;
                                }
                            }
                        }
                    };
                    row.setmAttachmentActionListner(attachmentActionListner);
                }
            }
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Builds the message for the item's error code. For code 0, the account's own reason text is
     * preferred over the generic policy text. For code 1, the limit is formatted in short
     * file-size form into the message. For code 2, the manager's last error is used, or else a
     * fixed English text. Returns true whenever a message exists, even if no parent fragment is
     * there to show it; code -1 returns false.
     */
    private boolean showErrorDetailForAttachmentInfo(AttachmentInfo ai)
    {
        boolean hasError = true;
        String err = null;
        switch(ai.AttachmentDownloadError)
        {
            case 0:
            {
                StringBuilder sbErr = new StringBuilder();
                if(!mAccountParams.canDownloadAttachments(sbErr))
                {
                    err = sbErr.toString();
                    break;
                }
                err = getResources().getString(R.string.cannot_download_due_to_server_policies);
                break;
            }
            case 1:
            {
                int maxatt = PolicyManager.polMaxAttachmentSize();

                String shortForm = Formatter.formatShortFileSize(mContext, maxatt);
                err = String.format(MainApp.Instance.getString(R.string.security_policies_restrict_attachments_greater_than_d_bytes), shortForm);
                break;
            }
            case 2:
            {
                err = AttachmentManager.getLastError(ai.AttachmentID);
                if(err == null)
                    err = "Network error occurred in downloading the attachment.";
                break;
            }
        }
        if(err != null && mParentFragment != null)
        {
            mParentFragment.showConfirmationMessage(err, true);
        }
        return !(err == null);
    }

    /**
     * Does nothing while this attachment is already downloading. For a policy or size error, the
     * reason is shown, only that row is repainted, and no download starts. The item must be
     * non-null.
     */
    protected void downloadAttachment(AttachmentInfo att, Context ctx)
    {
        AttachmentInfo ai = att;
        if (!AttachmentManager.isDownloading(ai.AttachmentID))
        {
            if ((att.AttachmentDownloadError == 0) || (att.AttachmentDownloadError == 1))
            {
                if (showErrorDetailForAttachmentInfo(ai))
                {
                    int index = mAttachmentInfoList.indexOf(ai);
                    if (index >= 0 && index < mAttachmentRowsList.size())
                    {
                        AttachmentRow row = mAttachmentRowsList.get(index);
                        updateAttachmentRowWithAttachmentInfo(row, ai);
                    }
                    return;
                }
            }
            startDownload(ai);
        }
    }

    public interface OnAttachmentActionListener
    {
        void onAttachmentAction(int attachmentAction, Object object);
    }

    /**
     * Wraps one item so that single and batch downloads share one code path.
     */
    protected void startDownload(AttachmentInfo tag) {
        ArrayList<AttachmentInfo> tags = new ArrayList<>();
        tags.add(tag);
        startDownload(tags);
    }

    /**
     * Null means the info list was null or empty, so there is nothing to start.
     */
    protected void startDownloadingPendingAttachments()
    {
        ArrayList<AttachmentInfo> attachmentsToDownload = attachmentsAvailableForDownloadInAttachmentsList(mAttachmentInfoList);
        if(attachmentsToDownload == null)
        {
            return;
        }
        startDownload(attachmentsToDownload);
    }

    /**
     * Passes the ids and mMessage to AttachmentManager along with a runnable whose run repaints
     * every row. The repaint right after the call shows spinners for items that have begun
     * downloading.
     */
    protected void startDownload(ArrayList<AttachmentInfo> tags)
    {
        Runnable runInUIThread = new Runnable()
        {
            @Override
            public void run()
            {
                refreshAttachments();
            }
        };

        ArrayList<String> AttachmentIDs = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++)
        {
            AttachmentIDs.add(tags.get(i).AttachmentID);
        }
        AttachmentManager.StartDownLoad(getContext(), runInUIThread, AttachmentIDs, mMessage, false);
        refreshAttachments();
    }

    /**
     * When the policy requires storage-card encryption for this path, the file is first decrypted
     * to a staged copy off the UI thread; otherwise it opens directly.
     */
    protected void openFileWithStaging(String cachedPath, int attachmentpos)
    {
        CallLogger.Log("cachedPath with staging :" + cachedPath);
        if (!PolicyManager.polRequireStorageCardEncryption(cachedPath))
        {
            openFile(cachedPath, attachmentpos);
        }
        else
        {
            stageAndOpen(cachedPath, attachmentpos);
        }
    }

    /**
     * Indeterminate dialog shown while stageAndOpen decrypts; the background thread dismisses it.
     */
    ProgressDialog refreshProgress = null;
    /**
     * Staged path written by the stageAndOpen thread and read by the runnable it posts.
     */
    String File2Open = null;
    /**
     * Picks a handler by MIME type. message/rfc822 is turned into a stored message and shown in
     * the email view. Otherwise the file goes to the launcher when one is available, or to an
     * ACTION_VIEW intent, aimed at the policy's package if one is set, with a chooser as fallback.
     * In both external branches, the finally block asks cleanAStagedFileBG to clean the file even
     * if launching throws.
     */
    protected void openFile(String cachedPath, int attachmentpos) {
        try
        {
            FileType ft = FileType.getFileType(cachedPath);
            // Stays empty when the file type is unknown, so the intent carries an empty MIME type.
            String strType = "";
            if(ft != null)
            {
                strType = ft.Mime;
            }
            CallLogger.Log("cachedPath :" + cachedPath + " mimeType" + strType);
            if(strType.toLowerCase().equals("message/rfc822"))
            {
                loadAndLaunchAttachment(cachedPath, mMessage, attachmentpos);
            }
            else if(LauncherHelper.IsLauncherAvailable())
            {
                try
                {
                    LauncherHelper.sendFile(MainApp.Instance, cachedPath, strType);
                    UIHelpers.showToast(getContext(), getResources().getString(R.string.please_wait_launching_attachment));
                }
                finally
                {
                    SecurityConfig.cleanAStagedFileBG(10000, cachedPath);
                }
            }
            else
            {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String launchPackage = PolicyManager.GetLauncherPackageForFile(cachedPath);
                CallLogger.Log("launchPackage :" + launchPackage);
                if(!StoopidHelpers.isNullOrEmpty(launchPackage))
                    intent.setPackage(launchPackage);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(cachedPath)), strType);
                // The view's context must be a BaseActivity, or this cast throws and the outer
                // catch only logs it.
                BaseActivity baseActivity = (BaseActivity)getContext();
                try
                {
                    baseActivity.startActivity(intent);
                }
                catch (Exception e)
                {
                    baseActivity.startActivity(Intent.createChooser(intent, getResources().getString(R.string.open_with)));
                }
                finally
                {
                    SecurityConfig.cleanAStagedFileBG(10000, cachedPath);
                }
            }
        }
        catch (Exception e)
        {
            CallLogger.Log("Starting viewer ", e);
        }
    }

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because the Handler binds
     * to the calling thread. The worker stages the file, posts openFile back, cleans up databases
     * and dismisses the dialog. If staging throws, nothing opens but the dialog is still
     * dismissed. The path and position live in fields, so overlapping calls share them.
     */
    protected void stageAndOpen(String cachedPath, int attachmentpos)
    {
        Context ctx = getContext();
        refreshProgress = ProgressDialog.show(ctx,
                getResources().getString(R.string.please_wait),
                getResources().getString(R.string.decrypting_attachment_),
                true);
        Handler uiThreadCallback = new Handler();
        Runnable doneInUIThread = new Runnable()
        {
            @Override
            public void run()
            {
                openFile(File2Open, mAttachmentPos);
            }
        };
        final String pathCache  = cachedPath;
        mAttachmentPos = attachmentpos;
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File2Open = SecurityConfig.stageData(pathCache, true);
                    CallLogger.Log("File2Open "+ File2Open);
                    uiThreadCallback.post(doneInUIThread);
                }
                catch (Exception e)
                {
                }
                BaseServiceProvider.cleanupDatabases();
                if(refreshProgress != null)
                {
                    refreshProgress.dismiss();
                }
            };
        }.start();
    }

    /**
     * Attachment position used by the runnable posted from stageAndOpen.
     */
    int mAttachmentPos = -1;

    /**
     * The attached email is stored as its own message with id "<parent MessageID>_ATT_<position>",
     * for example "abc_ATT_2". It is parsed and saved only the first time, so later opens reuse
     * the stored copy. Any exception is swallowed, and then nothing opens.
     */
    private void loadAndLaunchAttachment(String cachedpath, MailMessage msgOriginal , int attachmentpos)
    {
        String attid = msgOriginal.MessageID + "_ATT_" + attachmentpos;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false);
        try
        {
            MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, attid);
            if(msg == null)
            {
                // The returned message is replaced by a fresh compact lookup, which is the form
                // the later code uses.
                msg = loadParseSaveEml(db,msgOriginal,cachedpath,attid);
                msg = MailMessage.getMessageForMessageIDCompact(db, attid);
            }
            if(msg != null)
            {
                SYMEmailViewActivity.startEmailView((BaseActivity) getContext(), msg._id);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads the whole file into a String with the platform default charset. Parsing uses
     * JamesParser, with MIMEReader as the fallback. extractEML returns the body and writes its
     * MIME type into sbMime. The new message copies the parent's IRM fields so the same protection
     * applies. After the first save, the message is read back by MessageID, its attachments are
     * saved and it is saved again. Returns null if reading, parsing or saving fails.
     */
    private MailMessage loadParseSaveEml(SQLiteDatabase db, MailMessage msgOriginal, String cachedpath, String attid)
    {
        String strData = null;
        try
        {
            File fl = new File(cachedpath);
            FileInputStream fis = new FileInputStream(fl);
            byte[] buffer = new byte[(int)fl.length()];
            int bytesRead = fis.read(buffer);
            // One read call must fill the whole buffer; a short read gives null rather than a
            // cut-off message.
            if(bytesRead != fl.length())
            {
                return null;
            }
            strData = new String(buffer);
        }
        catch (Exception e)
        {
            return null;
        }
        try
        {
            StringBuilder sbMime = new StringBuilder();
            MIMEReader mr = JamesParser.parse(strData);
            if(mr == null)
                mr = new MIMEReader(strData);
            String strBody = mr.extractEML(sbMime);
            if(strBody == null)
                return null;
            MailMessage msg = new MailMessage();
            msg.AccountID = "Exchange Mail";
            msg.Direction = 3;
            msg.Status = 1;
            msg.IsReplied = false;
            msg.IsSeen = true;
            msg.MessageID = attid;
            msg.QuoteOriginal = false;
            msg.RetryCount = 0;
            String sHdr = mr.getHeader("from");
            msg.StrFrom = sHdr;
            sHdr = mr.getHeader("to");
            msg.StrTo = sHdr;
            sHdr = mr.getHeader("cc");
            msg.StrCC = sHdr;
            sHdr = mr.getHeader("subject");
            msg.Subject = sHdr;
            try
            {
                // Matches the RFC 822 date form, for example "Tue, 03 Jan 2023 10:15:00 +0000". A
                // missing or unparseable header falls back to the current time.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
                sHdr = mr.getHeader("date");
                msg.ReceivedOn = sdf.parse(sHdr);
            }
            catch (Exception e)
            {
                msg.ReceivedOn = Calendar.getInstance().getTime();
            }
            // Only a body type of exactly text/html, ignoring case, is stored as HTML; any other
            // type becomes Text.
            if(sbMime.toString().equalsIgnoreCase("text/html"))
                msg.BodyFormat = "HTML";
            else
                msg.BodyFormat = "Text";
            msg.setBody(strBody);
            msg.BodyAbstract = null;
            msg.IRMContentExpires = msgOriginal.IRMContentExpires;
            msg.IRMFlags = msgOriginal.IRMFlags;
            msg.IRMOwner = msgOriginal.IRMOwner;
            msg.IRMTemplateDesc = msgOriginal.IRMTemplateDesc;
            msg.IRMTemplateID = msgOriginal.IRMTemplateID;
            msg.IRMTemplateName = msgOriginal.IRMTemplateName;
            String error = "";
            if(msg.save(db, error))
            {
                MailMessage messageForMessageID = MailMessage.getMessageForMessageID(db, msg.MessageID);
                if(messageForMessageID != null)
                {
                    mr.saveAttachments(messageForMessageID, true);
                    messageForMessageID.save(db, error);
                }
                return messageForMessageID;
            }
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * Path of the certificate attachment being imported; cancelling any dialog in the chain clears
     * it.
     */
    protected String mCertAttachment = null;
    /**
     * Starts the folder picker with the attachment index as the item id; the result comes back to
     * the parent activity with request code 1008. Nothing happens without a parent fragment. For
     * an email view activity, the current list is handed over first.
     */
    private void save(long id)
    {
        if (mParentFragment != null)
        {
            AttachmentInfo info = mAttachmentInfoList.get((int)id);
            Intent data = new Intent();
            data.addCategory(Intent.CATEGORY_DEFAULT);
            data.putExtra("windroid.extra.PICK_FOLDER",true);
            data.putExtra("windroid.extra.START_PATH", FilePicker.getCurrentPath());
            data.putExtra("windroid.extra.SAVE_ALL_FLAG",false);
            data.putExtra("windroid.extra.ITEM_ID",id);
            data.setAction("windroid.PICK_FILE");
            if (mParentFragment.getActivity().getClass().isAssignableFrom(SYMEmailViewActivity.class))
            {
                SYMEmailViewActivity parentActivity = (SYMEmailViewActivity) mParentFragment.getActivity();
                parentActivity.setCurrentAttachmentListBeingSaved(mAttachmentInfoList);
            }
            mParentFragment.getActivity().startActivityForResult(data, 1008);
        }
    }

    /**
     * Certificate bytes, password, file name and purpose kept between the password dialog and the
     * PIN dialogs; they are set only after the password is validated.
     */
    protected byte[] tempSMIMEBlob = null;
    protected String tempSMIMEKey = null;
    protected String tempSMIMEName = null;
    protected String tempSMIMEPurpose = null;
    /**
     * Shows the password dialog. On confirm, it reads the certificate file (staged if policy
     * requires) and checks the password. A wrong password shows the dialog again with an error and
     * the entered text filled in; this loop has no attempt limit. A valid one stores the temp
     * fields and goes to PIN setup if no S/MIME PIN is saved, or to the PIN prompt if one is.
     * mParentFragment must be set.
     */
    public void startCertificateImport(boolean repeated, String enteredPass) {
        SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {
                // Stays empty if the dialog is of another type, so a certificate without a
                // password is tested with "".
                String certPass = "";
                if(dialog instanceof SYMEditSecureConfirmationDialog)
                {
                   certPass = ((SYMEditSecureConfirmationDialog)dialog).getEnteredText();
                }
                StringBuilder sbPurpose = new StringBuilder();
                StringBuilder sbNewName = new StringBuilder();
                byte[] buff = getFileContentAsBytes(mCertAttachment, sbNewName);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                if(MyTrustManagerFactory.isCertPasswordValid(bais, certPass, sbPurpose))
                {
                    tempSMIMEName = sbNewName.toString();
                    tempSMIMEBlob = buff;
                    tempSMIMEKey = certPass;
                    tempSMIMEPurpose = sbPurpose.toString();
                    RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
                    if(StoopidHelpers.isNullOrEmpty(rts.SMIMEPin))
                    {
                        showSmimePinOptionsDialog();
                    }
                    else
                    {
                        showSmimePinDialog(false, null);
                    }
                }
                else
                {
                    startCertificateImport(true, certPass);
                }
            }

            @Override
            public void onCancelled(Object dialog) {
                mCertAttachment = null;
            }
        };
        SYMEditSecureConfirmationDialog dialog = new SYMEditSecureConfirmationDialog();
        dialog.setData(mParentFragment.getString(R.string.enter_password), mParentFragment.getString(R.string.enter_certificate_password_if_any_), enteredPass, repeated ? getResources().getString(R.string.invalid_password_entered) : null, null,null, actionListener);
        dialog.show(mParentFragment.getActivity().getFragmentManager(), "smime cert pin");
    }

    /**
     * Counts failed PIN entries; once it reaches 5, validatePIN stops showing the prompt again.
     */
    int nSMIMEPINAttempts = 0;
    /**
     * Asks for the S/MIME PIN. If the checkbox is ticked, the saved PIN marker and all
     * certificates are cleared and the options dialog starts the setup again. Otherwise the
     * entered PIN is checked by validatePIN.
     */
    private void showSmimePinDialog(boolean repeated, String enteredPin)
    {
        SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {
                SYMEditSecureConfirmationDialog pindlg = null;
                if(dialog instanceof SYMEditSecureConfirmationDialog)
                {
                    pindlg = (SYMEditSecureConfirmationDialog)dialog;
                }
                if(pindlg.bBoxChecked)
                {
                    RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
                    rts.SMIMEPin = null;
                    rts.save(BaseServiceProvider.getAppDatabase(), null);
                    SMIMECerts.clearCerts();
                    showSmimePinOptionsDialog();
                }
                else
                {
                    String sPassword = pindlg.getEnteredText();
                    validatePIN(sPassword);
                }
            }

            @Override
            public void onCancelled(Object dialog) {
                mCertAttachment = null;
            }
        };
        SYMEditSecureConfirmationDialog dialog = new SYMEditSecureConfirmationDialog();
        dialog.setData(mParentFragment.getString(R.string.enter_pin), mParentFragment.getString(R.string.enter_your_certificate_pin), enteredPin, repeated ? getResources().getString(R.string.invalid_certificate_pin_entered) : null, null,null, actionListener);
        dialog.setCheckboxTitle(mParentFragment.getString(R.string.clear_certs));
        dialog.show(mParentFragment.getActivity().getFragmentManager(), "smime cert pin");
    }

    /**
     * Saves the user's choices: PIN use and timeout, always sign, fetch full MIME, and revocation
     * check. It then imports the certificate from the temp fields. With a PIN, SMIMEPin gets a
     * fixed non-empty marker, so the check in startCertificateImport sees a PIN as configured next
     * time; the entered PIN itself goes to SMIMEUtils.setValidPIN.
     */
    private void showSmimePinOptionsDialog()
    {
        SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {
                SYMSmimePinDialog pin = (SYMSmimePinDialog)dialog;
                RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
                if(pin.bUsePIN)
                {
                    rts.SMIMEPin = "AAAA";
                    SMIMEUtils.setValidPIN(pin.mPIN);
                    rts.SMIMETimeoutMins = pin.mTimeout;
                }
                else
                {
                    SMIMEUtils.setValidPIN(null);
                    rts.SMIMEPin = null;
                    rts.SMIMETimeoutMins = 0;
                }
                rts.setAlwaysSign(pin.bAlwaysSign);
                rts.setFetchFullMIMEForSigned(pin.bFullMIME);
                rts.setRevocationCheck(pin.bCheckRevoke);
                RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), rts);
                doSaveCert(tempSMIMEName, tempSMIMEBlob, tempSMIMEKey, new StringBuilder().append(tempSMIMEPurpose));
            }
            @Override
            public void onCancelled(Object dialog) {
                mCertAttachment = null;
            }
        };
        SYMSmimePinDialog dialog = new SYMSmimePinDialog();
        dialog.setActionListener(actionListener);
        dialog.show(mParentFragment.getActivity().getFragmentManager(), "smime options");
    }

    /**
     * Passes the certificate bytes, its password, the current PIN from SMIMEUtils, the purpose and
     * the account's store type to SMIMECerts.saveCert. The result is reported through the parent
     * fragment, with the error text added on failure.
     */
    private void doSaveCert(String Name, byte[] buff, String pin, StringBuilder sbPurpose)
    {
        StringBuilder sberr = new StringBuilder();
        if(!SMIMECerts.saveCert(null, Name, buff, pin, SMIMEUtils.getPIN(), sbPurpose, mAccountParams.CertStoreType, sberr, true))
        {
            if(mParentFragment != null)
                mParentFragment.showConfirmationMessage(getResources().getString(R.string.failed_to_import_certificate_)+ sberr, true);
        }
        else
        {
            if(mParentFragment != null)
                mParentFragment.showConfirmationMessage(getResources().getString(R.string.certificate_has_been_imported), true);
        }
    }

    /**
     * On success, records the prompt time, saves the settings, marks the PIN valid and imports the
     * certificate. On failure, it clears the valid PIN and counts the attempt. For example, the
     * fifth failure takes the count to 5, so no prompt appears and the import ends without a
     * message.
     */
    protected void validatePIN(String sPassword)
    {
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
        if(BaseCertStorageProvider.validatePIN(null, mAccountParams, sPassword, new StringBuilder()))
        {
            rts.LastSMIMEPINPromptTime = new Date();
            RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(),rts);

            SMIMEUtils.setValidPIN(sPassword);
            doSaveCert(tempSMIMEName, tempSMIMEBlob, tempSMIMEKey, new StringBuilder().append(tempSMIMEPurpose));
        }
        else
        {
            SMIMEUtils.setValidPIN(null);
            nSMIMEPINAttempts++;
            if(nSMIMEPINAttempts < 5)
            {
                DlgGetString.CheckBoxString = "Clear Certificates";
                showSmimePinDialog(true, sPassword);
            }
        }
    }

    /**
     * Decrypts to a staged copy first when the policy requires it. Only the file's name, not its
     * full path, is added to NewFileName. The file is read with a single read call; any exception
     * gives null.
     */
    protected byte[] getFileContentAsBytes(String cachedPath, StringBuilder NewFileName)
    {
        byte[] bytes = null;
        String path = cachedPath;
        try
        {
            if (PolicyManager.polRequireStorageCardEncryption(cachedPath))
            {
                path = SecurityConfig.stageData(cachedPath, false);
            }
            File fl = new File(path);
            NewFileName.append(fl.getName());
            FileInputStream fis = new FileInputStream(fl);
            bytes = new byte[(int) fl.length()];
            fis.read(bytes);
        }
        catch (Exception e)
        {
            bytes = null;
        }
        return bytes;
    }

    /**
     * Also stages the file when the message is IRM-protected, so mMessage must be non-null. Unlike
     * the byte version, it adds the full path to NewFileName; setSignature tests that path's
     * extension. The text is decoded with the platform default charset, and any exception gives
     * null.
     */
    public static String getFileContentAsString(MailMessage mMessage, String cachedPath, StringBuilder NewFileName)
    {
        String path = cachedPath;
        String s = null;
        try
        {
            if (PolicyManager.polRequireStorageCardEncryption(cachedPath) || mMessage.isIRMProtected())
            {
                path = SecurityConfig.stageData(cachedPath, false);
            }
            NewFileName.append(path);
            File fl = new File(path);
            FileInputStream fis = new FileInputStream(fl);
            byte[] buffer = new byte[(int)fl.length()];
            fis.read(buffer);
            s = new String(buffer);
        }
        catch (Exception e)
        {
            CallLogger.Log("Exception reading attachment contents");
            s = null;
        }
        return s;
    }

    /**
     * Works only for downloaded items. When the final path ends in .html or .htm, the content is
     * saved directly as the HTML signature. Other non-empty content opens a dialog to choose HTML
     * or plain text. Empty or unreadable content does nothing.
     */
    private void setSignature(AttachmentInfo ai)
    {
        if (ai != null && ai.isDownloaded && ai.cachedPath != null)
        {
            StringBuilder finalname = new StringBuilder();
            String sSignature = getFileContentAsString(mMessage, ai.cachedPath, finalname);
            String pathName = finalname.toString();
            if ((!StoopidHelpers.isNullOrEmpty(sSignature)) && (pathName.toLowerCase().endsWith(".html") || pathName.toLowerCase().endsWith(".htm")))
            {
                mAccountParams.MessageSignature = sSignature;
                mAccountParams.save(BaseServiceProvider.getAppDatabase(), null);
                if(mParentFragment != null)
                    mParentFragment.showConfirmationMessage(getResources().getString(R.string.signature_has_been_imported), false);
            }
            else if ((!StoopidHelpers.isNullOrEmpty(sSignature)))
            {
                showSetSignatureDialog(sSignature);
            }
        }
    }

    /**
     * Lets the user store the text either as the HTML signature or as the plain-text one, then
     * saves the account parameters and confirms through the parent fragment. Cancelling changes
     * nothing.
     */
    private void showSetSignatureDialog(final String signature)
    {

        ArrayList<SYMSubMenu> menuItems = new ArrayList<>();
        // 5 = HTML signature, 6 = plain text signature
        menuItems.add(new SYMSubMenu((byte) 5, getResources().getString(R.string.txtHtmlFile)));
        menuItems.add(new SYMSubMenu((byte) 6, getResources().getString(R.string.txtTextFile)));
        SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener()
        {
            @Override
            public void onConfirmed(Object dialog)
            {
                SYMSinglechoiceDialog singlechoiceDialog = (SYMSinglechoiceDialog) dialog;
                byte tag = singlechoiceDialog.selectedItem();
                switch (tag)
                {
                    case 5:
                    {
                        mAccountParams.MessageSignature = signature;
                        mAccountParams.save(BaseServiceProvider.getAppDatabase(), null);
                        if(mParentFragment != null)
                            mParentFragment.showConfirmationMessage(getResources().getString(R.string.signature_has_been_imported), false);
                        break;
                    }
                    case 6:
                    {
                        mAccountParams.MessageSignaturePlainText = signature;
                        mAccountParams.save(BaseServiceProvider.getAppDatabase(), null);
                        if(mParentFragment != null)
                            mParentFragment.showConfirmationMessage(getResources().getString(R.string.signature_has_been_imported), false);
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(Object dialog) { }
        };
        // The HTML choice is selected when the dialog opens.
        byte selectedValue = 5;
        SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
        dialog.setData(getResources().getString(R.string.setsignature), menuItems, selectedValue, null, "SET", actionListener);
        dialog.show(mParentFragment.getActivity().getFragmentManager(), "flag_dialog");
    }
}
