/*
 * Hosts a DlgCallLog dialog in a fragment and tells a listener when it closes without being
 * cancelled. onCancel marks the dialog's Cancelled flag. onDismiss, which runs after a cancel,
 * reads that flag to decide whether to call the listener, and it hands the listener the dialog
 * itself.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgCallLog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;

public class SYMDlgCallLogDialogFragment extends SYMCustomDialogFragment{
    private SYMDlgCallLogDismissListener mDismissListener = null;
    private String mTitle = null;
    public SYMDlgCallLogDialogFragment() 
    {
    }
    public void setData(String title, SYMDlgCallLogDismissListener dismissListener)
    {
        this.mDismissListener = dismissListener;
        this.mTitle = title;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        DlgCallLog dialog = new DlgCallLog(getActivity(), mTitle);
        // Cleared here so that a fresh dialog reports its dismissal unless onCancel later sets the
        // flag.
        dialog.Cancelled = false;
       return dialog;
    }    
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The base dismissal runs first, so teardown happens even after a cancel.
        super.onDismiss(dialog);
        
        DlgCallLog dlg =(DlgCallLog)dialog;
       if (!dlg.Cancelled)
       {
           if(this.mDismissListener != null)
               this.mDismissListener.onDismiss(dlg);
           
       }
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        DlgCallLog dlg =(DlgCallLog)dialog;
        // Set before the base call so the flag is already in place when the dismissal that follows
        // a cancel reaches onDismiss.
        dlg.Cancelled = true;
       super.onCancel(dialog);
      
    }
    
    public interface SYMDlgCallLogDismissListener
    {
        public void onDismiss(DlgCallLog dialog);
    }
}
