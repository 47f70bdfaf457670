/*
 * Hosts a DlgGetString dialog with a title, a message and a password flag, and reports how it
 * closed to a listener. onCancel marks the dialog Cancelled and calls the listener's onCancel.
 * onDismiss follows and calls the listener's onDismiss only when that mark is absent, so each
 * close brings one listener call.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgGetString;

public class SYMDlgGetStringDialogFragment extends DialogFragment{
    private SYMDlgGetStringDialogListener mCallBack = null;
    private String mTitle = null;
    private String mMessage = null;
    private boolean isPassword;
    public SYMDlgGetStringDialogFragment() 
    {
        
    }
    
    public void setData(String title, String message , boolean isPassword, SYMDlgGetStringDialogFragment.SYMDlgGetStringDialogListener callBack) 
    {
       this.mTitle = title;
       this.mMessage = message;
       this.isPassword = isPassword;
       this.mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
       DlgGetString pwd = new DlgGetString(getActivity(), mTitle, mMessage, isPassword);
        // Cleared for each newly built dialog, so only a cancel made on this instance changes it.
        pwd.Cancelled = false;
       return pwd;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
       DlgGetString chooser = (DlgGetString) dialog;
        // Only a close that was not cancelled reaches the listener's onDismiss; the base
        // dismissal runs either way.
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
        DlgGetString chooser = (DlgGetString) dialog;
        // Marked first so the flag is already set when the dismissal that follows the cancel
        // reaches onDismiss.
        chooser.Cancelled = true;
        if(mCallBack != null)
            mCallBack.onCancel(dialog);
        super.onCancel(dialog);
    }

    
    public interface SYMDlgGetStringDialogListener
    {
        public void onDismiss(DialogInterface dialog);
        public void onCancel(DialogInterface dialog);
    }
}
