/*
 * Hosts a DlgFilters dialog for the mode and title given to setData, and calls a listener with no
 * arguments when the dialog closes without a cancel. onCancel marks the dialog Cancelled and
 * onDismiss reads that mark, so a cancel brings no listener call at all.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgFilters;

public class SYMDlgFilterDialogFragment extends DialogFragment{
    private int mMode;
    private String mTitle = null;
    private SYMDlgFilterDissmissListener mDismissListener = null;
    public SYMDlgFilterDialogFragment() 
    {
    }
    public void setData(String title, int mode, SYMDlgFilterDissmissListener dismissListener)
    {
        this.mTitle = title;
        this.mMode = mode;
        this.mDismissListener = dismissListener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        DlgFilters filterDialog = new DlgFilters(getActivity(), mMode);
        filterDialog.setTitle(mTitle);
        // Cleared for each newly built dialog, so a plain dismissal reaches the listener.
        filterDialog.Cancelled = false;
       return filterDialog;
    }    
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
       DlgFilters dlg =(DlgFilters)dialog;
       // After a cancel, only the listener is skipped; the base dismissal runs either way.
       if (!dlg.Cancelled)
       {
           if(this.mDismissListener != null)
               this.mDismissListener.onDismiss();
       }
       super.onDismiss(dialog);
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        DlgFilters dlg = (DlgFilters)dialog;
        // Marked before the base call, so the dismissal that follows the cancel finds the flag
        // set.
        dlg.Cancelled = true;
       super.onCancel(dialog);
      
    }
    
    public interface SYMDlgFilterDissmissListener
    {
        public void onDismiss();
    }
}
