package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.QuickResponse;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditSecureConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMQuickReplyDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.widgets.CountWidgetProvider;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.util.ArrayList;

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {
    /**
     * Current Mail Message
     */
    MailMessage mCurrentMessage = null;
    protected int tempiitem=-1;

    private View emailDetailViewLayoutParent = null;

    /**
     * Flag to disable Server Delete
     */
    static boolean bNoServerDelete = false;
    /**
     * Flag to disable Server Read
     */
    static boolean bNoServerRead = false;
    /**
     * Flag To open next message in list on delete
     */
    static boolean bNextOnDelete = false;
    /**
     * Flag To open prev. message in list on delete
     */
    static boolean bPrevOnDelete = false;
    private boolean loadedFromOutside;

    private ImageView mExpandeCollapseAttendeesIV;

    private SYMMoveToFolderDialog moveToFolderDialog;

    void markUnread() {
        try {
            if (mCurrentMessage != null) {
                if (canOperateOn() == false) {
                    return;
                }

                long iitem = mCurrentMessage._id;
                boolean bMarked = false;
                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                MailMessage msg;
                try {
                    msg = MailMessage.getMessageForIDCompact(db, iitem);
                    if (LicenseHelpers.getRunMode() != 3 && bNoServerRead == false) {
                        MailMessage.queueOperation(db, iitem, 7, false, false, null);
                        bMarked = true;
                    }
                    String error = "";
                    String qry = String.format("Update %s set %s=0 where %s=%d", msg.getTableName(), "IsSeen", "_id", iitem);
                    if (msg.doQuery(db, qry, error) == false)
                        Log.e("WND-DBG", error);
                    mCurrentMessage.IsSeen = false;
                    updateHeaderColor();
                } catch (Exception ex) {

                } finally {
                    if (bMarked) {
                        MailWidgetProvider.forceUpdate(MainApp.Instance);
                        MultiWidgetProvider.forceUpdate(MainApp.Instance);
                        this.invokeRefreshThread(true);
                    }
                    showConfirmationMessage(getString(R.string.email_unmarked_successfully));
                }
            }
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        }
    }

    public void flagDialog(){
        ArrayList<SYMSubMenu> flag=new ArrayList<SYMSubMenu>();
        flag.add(new SYMSubMenu((byte)3,getResources().getString(R.string.txtSet)));
        flag.add(new SYMSubMenu((byte)4,getResources().getString(R.string.complete)));
        flag.add(new SYMSubMenu((byte)2,getResources().getString(R.string.clear)));

        SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener=new SYMCustomDialogFragment.SYMOnItemSelectedListener() {
            @Override
            public void onItemSelected(SYMSubMenu subMenu) {
                int flag=0;
                switch (subMenu.getTAG()){
                    case (byte)2:flag=0;
                        break;
                    case (byte)3:flag=2;
                        break;
                    case (byte)4:flag=1;
                        break;
                }
                updateFlag(flag);
                getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
            }
        };

        byte selectedValue=-1;
        if(mCurrentMessage!=null) {
            switch (mCurrentMessage.FlagStatus) {
                case (byte) 0:
                    selectedValue = 2;
                    break;
                case (byte) 1:
                    selectedValue = 4;
                    break;
                case (byte) 2:
                    selectedValue = 3;
                    break;
            }
        }
        SYMSinglechoiceDialog dialog=new SYMSinglechoiceDialog();
        dialog.setData(getString(R.string.Flag), flag, selectedValue,onItemSelectedListener);
        dialog.show(getActivity().getFragmentManager(), "flag_dialog");
    }

    private void updateFlag(int flag) {
        mCurrentMessage.FlagStatus = flag;
        long iitem = mCurrentMessage._id;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            String error = "";
            MailMessage msg = new MailMessage();
            MailMessage.queueFlagOperation(db, iitem, flag);
            String qry = String.format("Update %s set %s=" + flag + " where %s=%d", msg.getTableName(), "FlagStatus", "_id", iitem);
            if (msg.doQuery(db, qry, error) == false)
                Log.e("WND-DBG", error);

            if( (SYMEmailListFragment.mCurrentFilter == 2 ||
                    SYMEmailListFragment.mCurrentFilter == 7) && flag == 0)   {
                removeEmailIDfromSelectionList(mCurrentMessage._id);
            }
            if(SYMEmailListFragment.mCurrentFilter == 6 && flag != 0){
                removeEmailIDfromSelectionList(mCurrentMessage._id);
            }
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        }finally {
            updateFlags();
            invokeRefreshThread(true);
        }
    }

    private void categoryDialog(){
        SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
            @Override
            public void onConfirmed(Object dialog) {
                if (dialog instanceof String) {
                    String selectedCategories = (String) dialog;
                    if (mCurrentMessage != null) {
                        Categorizer.updateMailMessage(mCurrentMessage, selectedCategories);
                        mCurrentMessage.CatIDs = selectedCategories;
                    }
                    updateAppliedCategories();

                    if (SYMEmailListFragment.mAppliedCategoriesFilters != null && SYMEmailListFragment.mAppliedCategoriesFilters.length() > 0) {
                        boolean found = false;
                        String[] lstCats = selectedCategories.split(",");
                        if (lstCats.length > 0 && SYMEmailListFragment.mAppliedCategoriesFilters.length() > 0) {
                            for (int i = 0; i < lstCats.length; i++) {
                                if (SYMEmailListFragment.mAppliedCategoriesFilters.indexOf(lstCats[i]) < 0) {
                                    found = true;
                                    break;
                                }
                            }
                        } else if (SYMEmailListFragment.mAppliedCategoriesFilters.length() > 0 && selectedCategories == "") {
                            found = true;
                        }

                        if (found)
                            removeEmailIDfromSelectionList(mCurrentMessage._id);
                    }
                    getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
                    invokeRefreshThread(true);
                }
            }

            @Override
            public void onCancelled(Object dialog) {

            }
        };

        String appliedCategories=mCurrentMessage.CatIDs;
        final SYMCategoriesDialog dialog=new SYMCategoriesDialog();
        dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
        dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
    }

    private void quickReplyDialog(){
        if((mCurrentMessage != null && !mCurrentMessage.IRMCanReplyAll()) ||!mCurrentMessage.IRMCanReply()){
            showConfirmationMessage(getString(R.string.unable_to_quick_reply_due_to_security_settings));
        }  else {
            doQuickReply(getActivity(), mCurrentMessage._id);
        }
    }


    protected void sendResponse(Context ctx, QuickResponse quickResponse, long itemID) {

        if (MailMessage.sendMessageWithBody(((BaseActivity) getActivity()).mAccountParams,quickResponse.Response, itemID,false,true,false)) {
            UIHelpers.showToast(getActivity(),getString(R.string.sending_message));
        }
    }


    public void doQuickReply(Context ctx, final long itemID) {
        boolean status = MailMessage.checkCanReplyWithoutViewing(getActivity(), itemID);
        if (status) {
            SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {
                    if(dialog!=null) {
                        sendResponse(ctx, (QuickResponse) dialog, itemID);
                    }
                }

                @Override
                public void onCancelled(Object dialog) {

                }
            };

            final SYMQuickReplyDialog dialog=new SYMQuickReplyDialog();
            dialog.setData(getString(R.string.quick_replies), onActionListener);
            dialog.show(getActivity().getFragmentManager(), "QuickReplyDialog");

        }
    }


    /**
     * Mark message deleted
     */

    protected void deleteMessage() {
        if(((BaseActivity) getActivity()).mAccountParams.noDeleteConfirmation()){
            deleteMessage(mCurrentMessage, getActivity());
        } else {
            final Activity ctx=getActivity();

            SYMCustomDialogFragment.SYMOnActionListener actionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {
                    deleteMessage(mCurrentMessage, ctx);
                }

                @Override
                public void onCancelled(Object dialog) {

                }
            };

            String s1;
            if (bNoServerDelete) {
                s1 = getString(R.string.are_you_sure_you_want_to_delete_this_message_from_device_);
            }
            else {
                s1 = getString(R.string.are_you_sure_you_want_to_delete_this_message_);
            }

            SYMAlertConfirmationDialog dialog=new SYMAlertConfirmationDialog();
            dialog.setData(getString(R.string.conf_delete), s1, null, getString(R.string.Delete), true, actionListener);
            dialog.show(getActivity().getFragmentManager(), "delete confirmation");
        }
    }

    protected void deleteMessage(MailMessage msg, Context ctx) {
        {
            SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
            if (msg != null) {
                try {
                    long iitem = msg._id;
                    MailMessage.markForDeletion(db, "_id=" + iitem,
                            (!bNoServerDelete && ((msg.Direction & 1) == 1)) ? 30 : 40);
                    if (!bNoServerDelete && ((msg.Direction & 1) == 1)) {
                        BaseServiceProvider.setUploadOnlyMode();
                        invokeRefreshThread(true);
                    }
                    AttachmentCleanupThread.deleteAttachmentForMail(iitem);
                    removeEmailIDfromSelectionList(iitem);

                } catch (Exception e) {
                    Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
                }
                afterDelete();
            }
        }
    }

    private void afterDelete() {
        MailWidgetProvider.forceUpdate(MainApp.Instance);
        CountWidgetProvider.forceUpdate(MainApp.Instance);
        MultiWidgetProvider.forceUpdate(MainApp.Instance);
        boolean status = false;
        if (!(bNextOnDelete || bPrevOnDelete))
            status = true;
        else{
            if(bPrevOnDelete){
                if(!prevMessage()){
                    // last message
                    status = true;
                }
            } else {
                if(!nextMessage()){
                    // last message
                    status = true;
                }
            }
        }
        ((SYMEmailViewActivity) getActivity()).setSelectedEmailId(-1);
        ((SYMEmailViewActivity) getActivity()).startMultiSelectOnListinDualPane();
        if (status)
            finishCurrentView();
    }

    void moveMessage() {
        if (mCurrentMessage != null) {
            showDialog(4);
        }
    }

    private void showDialog(int dlgid) {
        switch (dlgid) {
            case 4:{

                SYMMoveToFolderDialog.SYMOnSearchFolderButtonListener onSearchFolderButtonListener=new SYMMoveToFolderDialog.SYMOnSearchFolderButtonListener() {
                    @Override
                    public void onClick() {
                        // open the folder search activity
                        Intent data = new Intent();
                        data.setAction("windroid.MAIL_SEARCH_FOLDER");
                        data.putExtra("fromMoveFolderDialog", 1);
                        startActivityForResult(data, 1033);
                    }
                };

                SYMCustomDialogFragment.SYMOnActionListener onActionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        if (dialog instanceof Folder) {
                            Folder fldr = (Folder) dialog;
                            if (fldr != null) {
                                moveItemToFolderConfirm(fldr, false);
                                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                                Folder.setLastFolder(db, fldr.FolderID);
                            }
                        }
                        moveToFolderDialog = null;
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        tempiitem = -1;
                        moveToFolderDialog = null;
                    }
                };

                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                Folder currentFolder=Folder.getFolderForFolderID(db, mCurrentMessage.FolderID);

                moveToFolderDialog=new SYMMoveToFolderDialog();
                moveToFolderDialog.setData( onSearchFolderButtonListener,getString(R.string.Move), currentFolder,onActionListener,"IPF.Note");
                moveToFolderDialog.show(getActivity().getFragmentManager(), "emaillist dialog" + dlgid);
            }break;
            case 6:{
                SYMCustomDialogFragment.SYMOnActionListener actionListener=new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        if(dialog instanceof SYMEditSecureConfirmationDialog) {
                            String sPassword = ((SYMEditSecureConfirmationDialog)dialog).getEnteredText();
                            validatePIN(sPassword);
                        }
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        resetEncryptedMessage();
                        finishCurrentView();
                    }
                };

                if(mSmimePinDialog!=null){
                    mSmimePinDialog.dismiss();
                    mSmimePinDialog=null;
                }
                mSmimePinDialog=new SYMEditSecureConfirmationDialog();
                mSmimePinDialog.setData(getString(R.string.enter_pin),
                        getString(R.string.enter_your_certificate_pin),
                        null,
                        null,
                        null,
                        null,
                        actionListener);

                mSmimePinDialog.show(getActivity().getFragmentManager(), "emaillist dialog" + dlgid);
            }break;
        }
    }

    protected void moveItemToFolderConfirm(final Folder fldr, boolean bJunk) {
        if (fldr != null  ) {
            if (mCurrentMessage.FolderID.equals(fldr.FolderID)) {
                SYMCustomDialogFragment.showMessage((SYMBaseHostActivity) getActivity(), getString(R.string.error), getString(R.string.the_message_is_already_in_the_selected_folder_));
                return;
            }

            String sMsg = null;
            if (!(bJunk && ((BaseActivity) getActivity()).mAccountParams.confirmJunkMessage()) && !(!bJunk && ((BaseActivity) getActivity()).mAccountParams.confirmMoveMessage())) {
                moveToFolder(mCurrentMessage, fldr);
            }else {

                if (bJunk)
                    sMsg = getString(R.string.move_selected_message_s_to_junk_);
                else
                    sMsg = String.format(getString(R.string.move_item_s_to_folder_s_), fldr.Name);
                SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onConfirmed(Object dialog) {
                        moveToFolder(mCurrentMessage, fldr);
                    }

                    @Override
                    public void onCancelled(Object dialog) {

                    }
                };
                SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();
                dialog.setData(getString(R.string.confirm), sMsg, null, getString(R.string.Move), true, actionListener);
                dialog.show(getActivity().getFragmentManager(), getString(R.string.confirm));
            }
        }

    }

    protected void moveToFolder(MailMessage currentMessage, Folder fldr) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            MailMessage.queueMoveOperation(db, currentMessage._id, fldr.FolderID);
        } catch (Exception e) {

        }
        removeEmailIDfromSelectionList(currentMessage._id);
        afterDelete();

    }

    @Override
    public void showActionSheetBackingView() {
        View backingView = emailDetailViewLayoutParent.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
            backingView.setVisibility(View.VISIBLE);
            View.OnTouchListener touchListner = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // a touch on the backing view dismisses the action sheet
                    if (isActionSheetVisible() && mAnimationType != 2 && action == MotionEvent.ACTION_UP) {
                        hideActionSheet();
                    }
                    return true;
                }
            };
            backingView.setOnTouchListener(touchListner);
        }
    }

    @Override
    public void hideActionSheetBackingView() {
        View backingView = emailDetailViewLayoutParent.findViewById(R.id.actionSheetBackground);
        if (backingView != null) {
            cleanupActionSheet();
            backingView.setVisibility(View.GONE);
            backingView.setOnTouchListener(null);
        }
    }

    @Override
    public void onActionSheetSwipeToDismiss() {
        hideActionSheet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (((SYMEmailViewActivity) getActivity()).isDualPane && !loadedFromOutside ) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else   {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }

        boolean tag = (boolean) mExpandeCollapseAttendeesIV.getTag();
        if(tag) {
            mExpandeCollapseAttendeesIV.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
            mExpandeCollapseAttendeesIV.setTag(false);
            emailDetailViewLayoutParent.findViewById(R.id.toccLayout).setVisibility(View.GONE);
        }

        super.onConfigurationChanged(newConfig);
    }


    SYMEditSecureConfirmationDialog mSmimePinDialog;

    private View mValidateSignatureViewSeparator;
    private View mValidateSignatureMainView;

    private void enableSignatureValidateView(boolean enable) {
        if (enable) {
            mValidateSignatureViewSeparator.setVisibility(View.VISIBLE);
            mValidateSignatureMainView.setVisibility(View.VISIBLE);
        } else {
            mValidateSignatureViewSeparator.setVisibility(View.GONE);
            mValidateSignatureMainView.setVisibility(View.GONE);
        }
    }

    // maps a certificate validation state to the signature status shown in the view
    private byte signatureValidationStatusForCertStatus(int certValidationStatus) {
        byte status = 0;
        if (certValidationStatus == SYMCertValidation.CERT_ISVALID) {
            status = 0x02;
        } else if (certValidationStatus == SYMCertValidation.CERT_ISVALIDATING) {
            status = 0x01;
        }
        return status;
    }

}
