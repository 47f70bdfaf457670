/*
 * Hosts a DlgRecurrences dialog for an Event passed to the constructor, and hands the dialog to a
 * listener when it closes without a cancel. The constructor is the only way in and nothing is
 * saved, so onCreate closes a fragment recreated with no event. onCancel marks the dialog
 * Cancelled. onDismiss runs the base dismissal first and then checks that mark before calling the
 * listener.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.data.appobjects.Event;
import com.fennolix.nitroid.DlgRecurrences;

public class SYMDlgRecurrencesDialogFragment extends DialogFragment{
    private SYMDlgRecurrencesDismissListener mDismissListener = null;
    private String mTitle = null;
    private Event mEvent = null;
    /**
     * Required by Android to recreate the fragment after rotation or process restore.
     */
    public SYMDlgRecurrencesDialogFragment()
    {
    }
    public SYMDlgRecurrencesDialogFragment(String title, Event event , SYMDlgRecurrencesDismissListener dismissListener ) 
    {
        this.mDismissListener = dismissListener;
        this.mTitle = title;
        this.mEvent = event;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by Android, the fragment has no event to show, so it closes at once.
        if (mEvent == null)
        {
            setShowsDialog(false);
            dismiss();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        DlgRecurrences dialog = new DlgRecurrences(getActivity(), mEvent);
        dialog.setTitle(this.mTitle);
        // Cleared for each new dialog, so a plain dismissal reaches the listener.
        dialog.Cancelled = false;
       return dialog;
    }    
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        DlgRecurrences dlg =(DlgRecurrences)dialog;
       if (!dlg.Cancelled)
       {
           if(this.mDismissListener != null)
               this.mDismissListener.onDismiss(dlg);
           
       }
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        DlgRecurrences dlg =(DlgRecurrences)dialog;
        // Marked before the base call, so the dismissal that follows the cancel finds it set and
        // the listener is skipped.
        dlg.Cancelled = true;
       super.onCancel(dialog);
      
    }
    
    public interface SYMDlgRecurrencesDismissListener
    {
        public void onDismiss(DlgRecurrences dialog);
    }
}
