package com.fennolix.nitroid;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Handles windroid.EZ_CONFIG: shows the quick account setup (DlgEZConfig) and returns 101 to the
 * caller when an account was configured, so that the home screen starts a refresh; otherwise
 * RESULT_CANCELED.
 */
public class EZConfig extends BaseActivity
{
	public static final int RES_CONFIGURED = 101;

	private DlgEZConfig mDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDlg = new DlgEZConfig(this);
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				// Any dismissal, including back, ends the activity, and 101 is returned only when
				// the dialog reports success.
				setResult(mDlg.mbSuccess ? RES_CONFIGURED : RESULT_CANCELED);
				finish();
			}
		});
		mDlg.show();
	}

	@Override
	public void onDestroy()
	{
		if (mDlg != null && mDlg.isShowing())
		{
			// The listener is removed first, so a dismissal caused by destruction does not set a
			// result or call finish.
			mDlg.setOnDismissListener(null);
			mDlg.dismiss();
		}
		super.onDestroy();
	}
}
