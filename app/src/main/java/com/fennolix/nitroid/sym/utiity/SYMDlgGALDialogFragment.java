/*
 * Hosts a DlgGAL dialog with a title and optional starting text, and hands the dialog to a
 * listener when it closes without a cancel. onCancel marks the dialog Cancelled. onDismiss runs
 * the base dismissal first and then calls the listener, but only for a dialog that was not
 * cancelled.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgGAL;

public class SYMDlgGALDialogFragment extends DialogFragment{
    private SYMDlgGALDismissListener mDismissListener = null;
    private String mTitle = null;
    private String mInitialText;
    public SYMDlgGALDialogFragment() 
    {
    }
    /**
     * Leaves mInitialText as it was, so text from an earlier three-argument call still applies.
     */
    public void setData(String title, SYMDlgGALDismissListener dismissListener)
    {
        this.mDismissListener = dismissListener;
        this.mTitle = title;
    }
    public void setData(String title, String initialText , SYMDlgGALDismissListener dismissListener)
    {
        this.mDismissListener = dismissListener;
        this.mTitle = title;
        this.mInitialText = initialText;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        DlgGAL dialog = new DlgGAL(getActivity());
        dialog.setTitle(mTitle);
        // A null starting text skips setInitialText entirely.
        if(this.mInitialText != null)
            dialog.setInitialText(this.mInitialText);
        dialog.Cancelled = false;
       return dialog;
    }    
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        
        DlgGAL dlg =(DlgGAL)dialog;
       if (!dlg.Cancelled)
       {
           if(this.mDismissListener != null)
               this.mDismissListener.onDismiss(dlg);
           
       }
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        DlgGAL dlg =(DlgGAL)dialog;
        // Set before the base call so the following onDismiss sees it and skips the listener.
        dlg.Cancelled = true;
       super.onCancel(dialog);
      
    }
    
    public interface SYMDlgGALDismissListener
    {
        public void onDismiss(DlgGAL dialog);
    }
}
