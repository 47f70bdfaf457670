/*
 * Background task that passes the entered password to the shared processor, asks it to fetch
 * certificates, and reports each stage on a progress panel. Worker-thread code only writes the
 * prg* fields and calls publishProgress, and onProgressUpdate then copies those fields into the
 * views on the UI thread. The result is "DONE" on success or null on any failure, and
 * onPostExecute forwards it to the owning EWDraw. Service databases are cleaned up whatever the
 * outcome.
 */
package com.fennolix.crypto.ew;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.servicemanager.BaseServiceProvider;

public class EWDrawAsyncTask extends AsyncTask<String, String, String> {




	/**
	 * Progress state written by doInBackground and read by onProgressUpdate; a non-empty
	 * prgErrorText switches the panel to error display.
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


	EWDraw mDrawActivity = null;
	EWProcessor mProcessor = null;
	
	/**
	 * The progress fragment must already be inflated into layProg, otherwise the view lookups in
	 * ExtractProgressFields return null.
	 */
	public EWDrawAsyncTask(EWDraw drw, LinearLayout layProg, EWProcessor ewp) {
		this.layProgress = layProg;
		ExtractProgressFields(layProg);

		mProcessor = ewp;
		mDrawActivity = drw;
	}

	public void ExtractProgressFields(LinearLayout layProg) {

		txtProgress = (TextView) layProg.findViewById(R.id.EWProgressLabel);
		pbProgress = (ProgressBar) layProg.findViewById(R.id.EWProgress);
		txtError= (TextView) layProg.findViewById(R.id.EWProgressError);
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			bShowProgress = true;
			prgStatus = 0;
			prgStatusText = "Downloading certificates...";
			publishProgress();

			// Index 1 is the password; index 0, the identifier, is not read here.
			mProcessor.setPassword(arg0[1]);
			

			// A false return is a reported failure rather than an exception: the error text is
			// shown, and null keeps EWDraw open.
			if (false == mProcessor.doDrawKeys()) {
				prgErrorText = "Error downloading certificates";
				publishProgress();
				return null;
			}

			prgStatus = 100;
			prgStatusText = "Certificates obtained";
			publishProgress();



			return "DONE";
		}
		catch (Exception e) {
			prgErrorText = "Error downloading certificates";
			publishProgress();
		}
		finally {
			// Runs after either return path and after the catch, so database cleanup happens on
			// success and failure alike.
			BaseServiceProvider.cleanupDatabases();

		}
		// Reached only after an exception; null keeps the activity open with the error shown.
		return null;
	}

    @Override
    protected void onPostExecute(String result) {
    	// Runs on the UI thread after doInBackground; EWDraw closes itself only for a non-null
    	// result.
    	mDrawActivity.onConfigComplete(result);
    	super.onPostExecute(result);
    }

	@Override
	protected void onProgressUpdate(String... values) {
		// publishProgress passes no values, so everything shown comes from the fields; with
		// bShowProgress set, the first update reveals the hidden panel.
		layProgress.setVisibility(bShowProgress ? View.VISIBLE : View.GONE);
		txtProgress.setText(prgStatusText);
		txtError.setText(prgErrorText);
		pbProgress.setMax(prgMax);
		pbProgress.setProgress(prgStatus);

		// Once prgErrorText is non-empty, for example "Error downloading certificates", the label
		// and bar hide and only the error text shows.
		txtProgress.setVisibility((prgErrorText != null) && prgErrorText.length()!=0 ? View.GONE : View.VISIBLE);
		pbProgress.setVisibility((prgErrorText != null) && prgErrorText.length()!=0 ? View.GONE : View.VISIBLE);
		txtError.setVisibility((prgErrorText != null) && prgErrorText.length()!=0 ? View.VISIBLE : View.GONE);

		super.onProgressUpdate(values);
	}

}
