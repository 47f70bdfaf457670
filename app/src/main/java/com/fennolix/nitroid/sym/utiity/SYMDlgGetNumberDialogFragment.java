/*
 * Hosts a DlgGetNumber dialog built from a title, two prompts and a min/max pair, and reports the
 * outcome to a listener through separate cancel and dismiss calls. onCancel marks the dialog
 * Cancelled and tells the listener. The dismissal that follows then skips the listener's
 * onDismiss, so each close reaches the listener once: onCancel for a cancel, onDismiss otherwise.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.DlgGetNumber;

public class SYMDlgGetNumberDialogFragment extends DialogFragment{
    private SYMDlgGetNumberDialogListener mCallBack = null;
    private String mTitle = null;
    private String mPrompt = null;
    private String mPrompt2 = null;
    private int minValue, maxValue;
    public SYMDlgGetNumberDialogFragment() 
    {
        
    }
    
    /**
     * min and max are stored as given and passed on unchecked to the dialog. setData must run
     * before onCreateDialog.
     */
    public void setData(String title, String prompt, String prompt2, int min , int max , 
                            SYMDlgGetNumberDialogFragment.SYMDlgGetNumberDialogListener callBack) 
    {
       this.mTitle = title;
       this.mPrompt = prompt;
       this.mPrompt2 =  prompt2;
       this.mCallBack = callBack;
       this.minValue = min;
       this.maxValue = max;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
       DlgGetNumber rem = new DlgGetNumber(getActivity(), this.mTitle, this.mPrompt, this.mPrompt2, this.minValue , this.maxValue);
        rem.setTitle(R.string.fetch_all);
        rem.Cancelled = false;
       return rem;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
       DlgGetNumber chooser = (DlgGetNumber) dialog;
        // A cancelled dialog skips the listener's onDismiss; super.onDismiss runs either way.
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
        DlgGetNumber chooser = (DlgGetNumber) dialog;
        // Set before the listener call and the base call, so the later onDismiss sees it.
        chooser.Cancelled = true;
        if(mCallBack != null)
            mCallBack.onCancel(dialog);
        super.onCancel(dialog);
    }

    
    public interface SYMDlgGetNumberDialogListener
    {
        public void onDismiss(DialogInterface dialog);
        public void onCancel(DialogInterface dialog);
    }
}
