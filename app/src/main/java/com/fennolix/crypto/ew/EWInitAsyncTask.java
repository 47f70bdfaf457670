/*
 * Background task that builds a processor for the entered identifier, provisions it, downloads its
 * configuration and checks that the account is known, reporting each stage on a progress panel. A
 * failing step sets an error message and returns null; only a processor that passed all three
 * checks is returned. Worker-thread code updates the prg* fields and calls publishProgress, and
 * onProgressUpdate copies them to the views on the UI thread. The result goes to
 * EWMain.onConfigComplete, and service databases are cleaned up whatever the outcome.
 */
package com.fennolix.crypto.ew;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.servicemanager.BaseServiceProvider;

public class EWInitAsyncTask extends AsyncTask<String, String, EWProcessor> {




	/**
	 * Shared by the worker and UI threads; prgStatus moves through 0, 10 and 100 against prgMax
	 * 100 as the stages pass.
	 */
	protected LinearLayout layProgress = null;
	protected TextView txtProgress = null;
	protected TextView txtError = null;
	protected ProgressBar pbProgress = null;
	protected boolean bShowProgress = false;
	protected int prgStatus = 0;
	protected int prgMax = 100;
	protected String prgStatusText = "";
	protected String prgErrorText = "";


	EWMain mActivity = null;

	/**
	 * layProg must already contain the inflated progress fragment, or the lookups in
	 * ExtractProgressFields find no views.
	 */
	public EWInitAsyncTask(EWMain mainAct, LinearLayout layProg) {
		this.layProgress = layProg;
		ExtractProgressFields(layProg);
		mActivity = mainAct;

	}

	public void ExtractProgressFields(LinearLayout layProg) {

		txtProgress = (TextView) layProg.findViewById(R.id.EWProgressLabel);
		pbProgress = (ProgressBar) layProg.findViewById(R.id.EWProgress);
		txtError= (TextView) layProg.findViewById(R.id.EWProgressError);
	}

	@Override
	protected EWProcessor doInBackground(String... arg0) {
		try {
			bShowProgress = true;
			prgStatus = 0;
			prgStatusText = "Initializing...";
			publishProgress();
			// arg0[0] is the identifier text taken from the email field of EWMain.
			EWProcessor ewp = new EWProcessor(arg0[0]);
			// The steps run in order: configuration is fetched only after provisioning succeeds,
			// and isKnown is checked last.
			if (false == ewp.doProvision()) {
				prgErrorText = "Error Initializing, your credentials may not be valid";
				publishProgress();
				return null;
			}

			prgStatus = 10;
			prgStatusText = "Downloading configuration...";
			publishProgress();

			if (false == ewp.doGetConfiguration()) {
				prgErrorText = "Error getting configuration";
				publishProgress();
				return null;
			}

			// Even with a configuration downloaded, an account for which isKnown is not true ends
			// here with null, so EWMain stays open.
			if (ewp.isKnown() != true) {
				prgErrorText = "This account is not provisioned, please retry after provisioning.";
				publishProgress();
				return null;
			}

			prgStatus = 100;
			prgStatusText = "Configuration found.";
			publishProgress();


			return ewp;
		}
		catch (Exception e) {
			// The exception message is appended for display; a message "timeout" would show as
			// "Exception processing request :timeout".
			prgErrorText = "Exception processing request :" + e.getMessage();
			publishProgress();
			return null;
		}
		finally {
			// Runs after every return, including the early null returns and the catch.
			BaseServiceProvider.cleanupDatabases();

		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// publishProgress passes no values, so the views are driven entirely by the fields; the
		// first update makes the hidden panel visible.
		layProgress.setVisibility(bShowProgress ? View.VISIBLE : View.GONE);
		txtProgress.setText(prgStatusText);
		txtError.setText(prgErrorText);
		pbProgress.setMax(prgMax);
		pbProgress.setProgress(prgStatus);

		// A non-empty prgErrorText hides the label and bar and shows only the error text.
		txtProgress.setVisibility((prgErrorText != null) && prgErrorText.length()!=0 ? View.GONE : View.VISIBLE);
		pbProgress.setVisibility((prgErrorText != null) && prgErrorText.length()!=0 ? View.GONE : View.VISIBLE);
		txtError.setVisibility((prgErrorText != null) && prgErrorText.length()!=0 ? View.VISIBLE : View.GONE);

		super.onProgressUpdate(values);
	}


    @Override
    protected void onPostExecute(EWProcessor result) {
    	// Runs on the UI thread; a non-null processor moves EWMain on to the licence screen, while
    	// null leaves it showing the error.
    	mActivity.onConfigComplete(result);
    	super.onPostExecute(result);
    }
}
