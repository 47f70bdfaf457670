/*
 * Hosts a DlgMeetingResponse dialog and tells a listener when it closes without a cancel. The
 * listener has no cancel method: onCancel only marks the dialog Cancelled, and onDismiss reads
 * that mark, so a cancel reaches no listener.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgMeetingResponse;

public class SYMDlgMeetingResponseDialogFragment extends DialogFragment{
    private SYMDlgMeetingResponseDialogListener mCallBack = null;
    public SYMDlgMeetingResponseDialogFragment() 
    {
        
    }
    
    public void setData( SYMDlgMeetingResponseDialogFragment.SYMDlgMeetingResponseDialogListener callBack) 
    {
        this.mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        DlgMeetingResponse spk = new DlgMeetingResponse(getActivity());
        // Cleared for each new dialog, so a plain dismissal is reported.
        spk.Cancelled = false;
       return spk;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
       DlgMeetingResponse chooser = (DlgMeetingResponse) dialog;
        // After a cancel, nothing is reported; the base dismissal runs either way.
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
        DlgMeetingResponse chooser = (DlgMeetingResponse) dialog;
        // Set before the base call so the dismissal that follows a cancel sees it.
        chooser.Cancelled = true;
        super.onCancel(dialog);
    }

    
    public interface SYMDlgMeetingResponseDialogListener
    {
        public void onDismiss(DialogInterface dialog);
    }
}
