/*
 * Shows a DlgSorting dialog built from the field list and order given to setData. When the dialog
 * closes without being cancelled, the dialog is handed to the listener. setData has to run before
 * the fragment creates its dialog, because onCreateDialog reads the stored values only at that
 * point. onCancel sets the dialog's Cancelled flag, so the onDismiss that follows skips the
 * listener.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgSorting;

import java.util.ArrayList;

public class SYMDlgSortingDialogFragment extends DialogFragment {
    private ArrayList<String> mList = null;
    private int mOrder;
    private SYMDlgSortingDismissListener mDismissListener = null;

    /**
     * Stores references only, so changes the caller makes to the list before the dialog is built
     * are seen by setSortFieldMap.
     */
    public void setData(ArrayList<String> list, int order, SYMDlgSortingDismissListener dismissListener) {
        mList = list;
        mOrder = order;
        mDismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DlgSorting sortDialog = new DlgSorting(getActivity());
        sortDialog.setSortFieldMap(mList, mOrder);
        sortDialog.Cancelled = false;
        return sortDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DlgSorting dlg = ((DlgSorting) dialog);
        // Runs after the base dismiss handling, and a null listener is skipped.
        if (!dlg.Cancelled && (mDismissListener != null)) this.mDismissListener.onDismiss(dlg);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((DlgSorting) dialog).Cancelled = true;
        super.onCancel(dialog);
    }

    public interface SYMDlgSortingDismissListener {
        public void onDismiss(DlgSorting dialog);
    }

}
