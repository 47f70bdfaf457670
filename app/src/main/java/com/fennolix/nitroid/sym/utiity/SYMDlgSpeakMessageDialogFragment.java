/*
 * Shows a DlgSpeakMessage dialog for the message id given to setData. The outcome goes to a
 * listener that has separate cancel and dismiss callbacks. On cancel, the dialog is flagged and
 * the listener's onCancel runs. The dismiss that follows then sees the flag and skips onDismiss,
 * so the listener hears only one of the two for each close. Here the listener is called before the
 * base class handling, in both paths.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.DlgSpeakMessage;

public class SYMDlgSpeakMessageDialogFragment extends DialogFragment {
    private SYMDlgSpeakMessageDialogListener mCallBack = null;
    private long mCurrentMessageId;

    public void setData(long mCurrentMessageId, SYMDlgSpeakMessageDialogListener mCallBack) {
        this.mCurrentMessageId = mCurrentMessageId;
        this.mCallBack = mCallBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DlgSpeakMessage spk = new DlgSpeakMessage(getActivity(), false);
        spk.Cancelled = false;
        spk.mCurrentMessageID = mCurrentMessageId;
        return spk;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DlgSpeakMessage chooser = ((DlgSpeakMessage) dialog);

        // A cancelled dialog skips the callback; the base dismiss handling runs either way.
        if (!chooser.Cancelled) {

            if (mCallBack != null) {
                mCallBack.onDismiss(dialog);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DlgSpeakMessage chooser = ((DlgSpeakMessage) dialog);

        // Set before the listener is called, so that both the listener and the later onDismiss see
        // the dialog as cancelled.
        chooser.Cancelled = true;
        if (mCallBack != null) mCallBack.onCancel(dialog);
        super.onCancel(dialog);
    }

    public interface SYMDlgSpeakMessageDialogListener {
        public void onDismiss(DialogInterface dialog);

        public void onCancel(DialogInterface dialog);
    }
}
