/*
 * Wraps a DlgSnoozeSettings dialog in a DialogFragment. The four-argument constructor stores the
 * title, snooze minutes, reminder flag and listener, and onCreateDialog copies them onto a fresh
 * dialog. When the dialog closes without being cancelled, the listener receives the dialog. The
 * dialog's Cancelled flag is the shared state: onCreateDialog clears it, onCancel sets it and
 * onDismiss reads it, which relies on a cancel being followed by a dismiss.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennolix.nitroid.settings.DlgSnoozeSettings;

public class SYMDlgSnoozeSettingsDialogFragment extends DialogFragment {
    /**
     * Set only through the four-argument constructor, so a fragment built with the no-argument
     * constructor has it null.
     */
    private SYMDlgSnoozeSettingsDismissListener mDismissListener = null;
    private String mTitle = null;
    /**
     * Copied into the dialog's SnoozeMinutes as given; no range is checked here.
     */
    private int mSnoozeMinutes;
    private boolean isReminderSettings = false;

    /**
     * Required by Android to recreate the fragment after rotation or process restore.
     */
    public SYMDlgSnoozeSettingsDialogFragment() {
    }

    public SYMDlgSnoozeSettingsDialogFragment(String title, int snoozeMinutes, boolean isReminderSettings, SYMDlgSnoozeSettingsDismissListener dismissListener) {
        mDismissListener = dismissListener;
        mTitle = title;
        mSnoozeMinutes = snoozeMinutes;
        this.isReminderSettings = isReminderSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android, the fragment has no listener to report to, so it closes at once.
        if (mDismissListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DlgSnoozeSettings dialog = new DlgSnoozeSettings(getActivity());
        dialog.setTitle(mTitle);
        dialog.SnoozeMinutes = mSnoozeMinutes;
        dialog.ReminderSetting = isReminderSettings;
        // Reset so that the dialog counts as cancelled only after onCancel has run for it.
        dialog.Cancelled = false;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DlgSnoozeSettings dlg = ((DlgSnoozeSettings) dialog);
        // The cast assumes the dialog came from onCreateDialog. The listener gets the dialog
        // itself, so it can read the values chosen there.
        if (!dlg.Cancelled && (mDismissListener != null)) this.mDismissListener.onDismiss(dlg);
    }

    /**
     * Flags the dialog before the base handling runs, so the dismiss that follows a cancel sees
     * Cancelled as true and skips the listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((DlgSnoozeSettings) dialog).Cancelled = true;
        super.onCancel(dialog);
    }

    public interface SYMDlgSnoozeSettingsDismissListener {
        public void onDismiss(DlgSnoozeSettings dialog);
    }

}
