/*
 * Runs registration on a background thread and mirrors its progress into a layout supplied by the
 * caller. doInBackground sets the prg* fields and then calls publishProgress with no values, so
 * onProgressUpdate on the UI thread reads those fields rather than its arguments. The result,
 * "DONE" on success or null on any failure, goes to EWRegister.onRegisterComplete through
 * onPostExecute.
 */
package com.fennolix.crypto.ew;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.servicemanager.BaseServiceProvider;

public class EWRegisterAsyncTask extends AsyncTask<String, String, String> {
	protected LinearLayout layProgress = null;
	protected TextView txtProgress = null;
	protected TextView txtError = null;
	protected ProgressBar pbProgress = null;
	/**
	 * Controls the visibility of the whole progress layout; it is set to true before the first
	 * update is published.
	 */
	protected boolean bShowProgress = false;
	protected int prgStatus = 0;
	protected int prgMax = 100;
	/**
	 * A non-empty error text makes onProgressUpdate hide the label and bar and show txtError
	 * instead.
	 */
	protected String prgStatusText = "";
	protected String prgErrorText = "";
	
	EWRegister mDrawActivity=null;
	EWProcessor mProcessor = null;
	/**
	 * 
	 * @param drw
	 * @param layProg
	 * @param ewp
	 */
	public EWRegisterAsyncTask(EWRegister drw, LinearLayout layProg, EWProcessor ewp)
	{
		layProgress = layProg;
		// The three views are looked up once here; if an id is absent from the layout, that field
		// stays null and onProgressUpdate fails on it.
		ExtractProgressFields(layProg);
		mProcessor = ewp;
		mDrawActivity = drw;
	}
	
	/**
	 * Assumes that layProg is not null
	 * @param layProg
	 */
	public void ExtractProgressFields(LinearLayout layProg)
	{
		txtProgress = (TextView)layProg.findViewById(R.id.EWProgressLabel);
		pbProgress = (ProgressBar)layProg.findViewById(R.id.EWProgress);    		
		txtError = (TextView)layProg.findViewById(R.id.EWProgressError);
	}
	
	@Override
	protected String doInBackground(String... params) {
		String regcode = null;
		String ans1 = null;
		String ans2 = null;
		String msg = null;
		boolean bres=false;
		String pwd = null;
		String SecurityQuestion1 = null, SecurityQuestion2 = null;
		try
		{
			// The params order is: code, answer 1, answer 2, password, question 1, question 2.
			// Fewer than six entries throws, and the catch below turns that into null.
			regcode = params[0];
			ans1 = params[1];
			ans2 = params[2];
			pwd = params[3];
			SecurityQuestion1 = params[4];
			SecurityQuestion2 = params[5];
			
			bShowProgress = true;
			prgStatus = 0;
			prgStatusText = "Performing registration...";
			publishProgress();
			
			StringBuilder sbError = new StringBuilder();
			bres = mProcessor.doRegister(regcode, ans1, ans2, pwd, SecurityQuestion1, SecurityQuestion2, sbError);
			// A false return leaves the reason in sbError; returning null here still runs the
			// finally block.
			if (!bres)
			{
				prgErrorText = "Registration error : " + 
						sbError.toString();
				publishProgress();
				return null;
			}
			
			prgStatus = 100;
			prgStatusText = "Certificates obtained";
			publishProgress();
			msg = "DONE";
		}catch (Exception exp) {
			prgErrorText = "Registration error : " + exp.getMessage();
			publishProgress();
			msg = null;
		}
		finally
		{
			// Runs on success, on a false return from doRegister and on any exception alike.
			BaseServiceProvider.cleanupDatabases();
		}

		return msg;
	}
	
	@Override
	protected void onPostExecute(String result) {
		mDrawActivity.onRegisterComplete(result);
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		layProgress.setVisibility(bShowProgress?View.VISIBLE:View.GONE);
		txtProgress.setText(prgStatusText);
		txtError.setText(prgErrorText);
		
		pbProgress.setMax(prgMax);
		pbProgress.setProgress(prgStatus);		
		
		// Error and progress are shown exclusively: after a failed doRegister, prgErrorText starts
		// with "Registration error : ", so the label and bar are hidden while the bar keeps its
		// last status of 0.
		if (prgErrorText == null || prgErrorText.length() == 0)
		{
			txtProgress.setVisibility(View.VISIBLE);
			pbProgress.setVisibility(View.VISIBLE);
			txtError.setVisibility(View.GONE);
		}else
		{
			txtProgress.setVisibility(View.GONE);
			pbProgress.setVisibility(View.GONE);
			txtError.setVisibility(View.VISIBLE);
			
		}
		
		super.onProgressUpdate(values);
	}

}
