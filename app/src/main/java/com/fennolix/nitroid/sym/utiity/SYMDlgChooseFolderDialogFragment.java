/*
 * Hosts a DlgChooseFolder dialog built from the style, title and two flags given to setData, and
 * reports its outcome to one listener. A cancel reaches the listener through onCancel, which also
 * marks the dialog Cancelled, and the dismissal that follows then skips the listener's onDismiss.
 * A close without a cancel reaches only onDismiss.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgChooseFolder;

public class SYMDlgChooseFolderDialogFragment extends DialogFragment{
    private boolean alwaysExpand;
    private boolean bEnabled;
    private SYMDlgChooseFolderDialogFragment.SYMDlgChooseFolderDialogListener mCallBack = null;
    private DlgChooseFolder.DISPLAY_STYLE mStyle;
    private String mTitle;
    public SYMDlgChooseFolderDialogFragment() 
    {
        
    }
    
    public void setData( DlgChooseFolder.DISPLAY_STYLE style , String title , boolean enabled , boolean alwaysExpanded, 
                            SYMDlgChooseFolderDialogFragment.SYMDlgChooseFolderDialogListener callBack )
    {
        mStyle = style;
        mTitle = title;
        bEnabled = enabled;
        alwaysExpand = alwaysExpanded;
        mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
       DlgChooseFolder mvf = new DlgChooseFolder(getActivity(), mStyle, mTitle, bEnabled, alwaysExpand);
       // Starts cleared for each newly built dialog, so only a later onCancel changes it.
       mvf.Cancelled = false;
        return mvf;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
       DlgChooseFolder chooser = (DlgChooseFolder) dialog;
        // On cancel, the listener's onDismiss is skipped (only onCancel reaches it); super.onDismiss
        // runs either way.
        if (!chooser.Cancelled)
        {
            if(mCallBack != null)
                mCallBack.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        DlgChooseFolder chooser = (DlgChooseFolder) dialog;
        // Set before the listener call and the base call, so the flag is already true when the
        // following onDismiss reads it. For example, a back press gives the listener exactly one
        // call, onCancel.
        chooser.Cancelled = true;
        if(mCallBack != null)
            mCallBack.onCancel(dialog);
        super.onCancel(dialog);
    }

    
    public interface SYMDlgChooseFolderDialogListener
    {
        public void onDismiss(DialogInterface dialog);
        public void onCancel(DialogInterface dialog);
    }
}
