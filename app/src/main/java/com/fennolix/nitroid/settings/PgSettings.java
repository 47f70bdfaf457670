package com.fennolix.nitroid.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.FilePicker;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

/**
 * What the settings screens share: the client certificate entry, the e-mail history choice and
 * the clean-up after the synced folders changed.
 */
public class PgSettings
{
	// Days of each "Sync_EmailHistory" choice; any other count is the custom choice.
	private static final int[] HISTORY_DAYS = new int[] { 1, 3, 7, 14, 30, 1000 };
	/**
	 * The custom choice is the index right after the six fixed ones, equal to HISTORY_DAYS.length.
	 */
	private static final int HISTORY_CUSTOM = 6;

	/** The "Sync_EmailHistory" choice that gives the account's e-mail history (MaxDays). */
	public static int getOriginalHistorySelection(AccountParameters ap)
	{
		// MaxDays 14 gives choice 3; a count not in the table, such as 60, gives HISTORY_CUSTOM.
		for (int i = 0; i < HISTORY_DAYS.length; i++)
		{
			if (HISTORY_DAYS[i] == ap.MaxDays)
				return i;
		}
		return HISTORY_CUSTOM;
	}

	/**
	 * Removes the received mail of the folders that are no longer synced.
	 */
	public static void cleanupOrphanEmails(Activity act)
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(act, false);
		// Only received mail (Direction 1) is removed. The disabled folders are read from
		// ND_Folder at call time, so the folder flags must already be saved.
		new MailMessage().deleteWhere(db, "Direction=? AND FolderID IN (SELECT FolderID FROM ND_Folder WHERE IsEnabled=0)",
				new String[] { "1" }, "");
	}

	/**
	 * Loads the client certificate used to sign in to the server from a .pfx (with its password)
	 * or .cer file, or removes the one loaded.
	 */
	public static void clientCertClicked(final Activity act)
	{
		LinearLayout ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText edPath = new EditText(act);
		edPath.setHint(R.string.client_certificate_file);
		// The path field starts at the file picker's current path.
		edPath.setText(FilePicker.getCurrentPath());
		ll.addView(edPath);
		final EditText edPassword = new EditText(act);
		edPassword.setHint(R.string.enter_certificate_password_if_any_);
		edPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ll.addView(edPassword);

		AlertDialog.Builder bldr = new AlertDialog.Builder(act);
		bldr.setTitle(R.string.client_certificate);
		bldr.setView(ll);
		bldr.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String path = edPath.getText().toString().trim();
				// A blank path closes the dialog without loading anything.
				if (StoopidHelpers.isNullOrEmpty(path))
					return;
				String pwd = edPassword.getText().toString();
				// An empty password is passed as null. The returned text is shown to the user as
				// it is.
				String res = MyTrustManagerFactory.loadClientCert(path, pwd.length() > 0 ? pwd : null);
				UIHelpers.showMessage(act.getString(R.string.client_certificate), res, act);
			}
		});
		// Remove is offered only while a client certificate is loaded.
		if (MyTrustManagerFactory.hasClientCerts())
		{
			bldr.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The certificates are cleared before the trusts are reset.
					MyTrustManagerFactory.clearCerts();
					MyTrustManagerFactory.resetTrusts();
				}
			});
		}
		bldr.setNegativeButton(R.string.cancel, null);
		bldr.show();
	}
}
