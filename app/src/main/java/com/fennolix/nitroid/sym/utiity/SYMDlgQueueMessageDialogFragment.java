/*
 * Hosts a DlgQueueManager dialog with the given title and reports each close to a listener once.
 * onCancel marks the dialog Cancelled and calls the listener's onCancel. The following onDismiss
 * then skips the listener's onDismiss, which is reached only when the dialog closes without a
 * cancel.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgQueueManager;

public class SYMDlgQueueMessageDialogFragment extends DialogFragment{
    private SYMDlgQueueMessageDialogListener mCallBack = null;
    private String mTitle;
    public SYMDlgQueueMessageDialogFragment() 
    {
        
    }
    
    
    public void setData( String title, SYMDlgQueueMessageDialogFragment.SYMDlgQueueMessageDialogListener callBack) 
    {
        this.mTitle = title;
        this.mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
       DlgQueueManager spk = new DlgQueueManager(getActivity(), false);
        // Cleared for each new dialog, so only a cancel on this instance holds back the dismiss
        // report.
        spk.Cancelled = false;
        spk.setTitle(mTitle);
       return spk;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
       DlgQueueManager chooser = (DlgQueueManager) dialog;
        // On cancel, the listener gets only onCancel; super.onDismiss runs either way.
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
        DlgQueueManager chooser = (DlgQueueManager) dialog;
        // Set before the listener call and the base call, so the flag is in place when onDismiss
        // runs.
        chooser.Cancelled = true;
        if(mCallBack != null)
            mCallBack.onCancel(dialog);
        super.onCancel(dialog);
    }

    
    public interface SYMDlgQueueMessageDialogListener
    {
        public void onDismiss(DialogInterface dialog);
        public void onCancel(DialogInterface dialog);
    }
}
