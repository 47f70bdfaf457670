/*
 * Shows the app's diagnostics text and lets the user copy it, send it, or switch logging on and
 * off. Sending runs in SendLogsTask, which writes the text to a private file off the UI thread and
 * then picks a route by size: small logs go through the system share chooser as message text,
 * large ones or failed shares through the app's own compose screen by file name. onStart applies
 * account policies each time the screen starts, closing it or hiding the copy and send buttons.
 */
package com.fennolix.nitroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;

import java.io.File;
import java.io.FileOutputStream;

public class Diagnostics extends BaseActivity {

	/**
	 * Overridden empty, replacing BaseActivity's doOnCreate for this screen.
	 */
	@Override
	protected void doOnCreate() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StoopidHelpers.setContentViewWithCatch(this, R.layout.diagnostics);
		
		// Keeps the keyboard hidden even though the log sits in an EditText; the cursor is hidden
		// below as well.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		try {	
			EditText edtLog = (EditText)this.findViewById(R.id.edtLogBody);
			String sAcc = StoopidHelpers.getDiagnosticsString();
			edtLog.setText(sAcc);
			edtLog.setCursorVisible(false);
			
		}catch (Exception e1) {	}
		
		Button btn = (Button)findViewById(R.id.btnCopy);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) 
			{
				
				EditText text = (EditText)Diagnostics.this.findViewById(R.id.edtLogBody);
				
				//Save into clipboardManager
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies a freshly built diagnostics string, not the text shown in the field.
				clipboard.setText(StoopidHelpers.getDiagnosticsString());
				
			}
		});
		
		Button btn1 = (Button)findViewById(R.id.btnSend);
		btn1.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) 
			{
				new SendLogsTask().execute();
			}
		});
		
		CheckBox cbLogNext = (CheckBox) this.findViewById(R.id.chkLogNext);
		// The box starts from the logger's current state; either toggle clears both log files, so
		// enabling starts them empty and disabling discards what was captured.
		cbLogNext.setChecked(CallLogger.isEnabled());
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bEnabled) {
				if (bEnabled) {
					//Enable the logger.
					//Reset the two files ocr.ap and sync.log
					
					CallLogger.EnableLogging();
					CallLogger.ResetLog("/data/data/com.fennolix.droid20.nitroid/ocr.ap");
					CallLogger.ResetLog("/data/data/com.fennolix.droid20.nitroid/sync.log");
				} else {
					//Disable the logger
					CallLogger.DisableLogging();
					CallLogger.ResetLog("/data/data/com.fennolix.droid20.nitroid/ocr.ap");
					CallLogger.ResetLog("/data/data/com.fennolix.droid20.nitroid/sync.log");
				}
			}
		};		
		
		cbLogNext.setOnCheckedChangeListener(listener);
		
	}
	
	private class SendLogsTask extends AsyncTask<Void,Void,Void>{

		final private String fileName = "temp_diagnosticlogs";

		/**
		 * Size threshold in kilobytes: 200, lowered to 100 on API level 19 and below in
		 * onPreExecute.
		 */
		int MAX_LIMIT = 200;
		/**
		 * Stays 0 if writing or measuring the file throws, which sends the log through the share
		 * chooser.
		 */
		int file_size = 0;
		ProgressDialog pd = null;
		String diagnosticData  ="";
		
		@Override
		protected void onPreExecute() {
			if (Build.VERSION.SDK_INT <= 19) {
				MAX_LIMIT = 100;
			}
			// Indeterminate progress dialog; onPostExecute dismisses it on both routes.
			pd = ProgressDialog.show(Diagnostics.this, null, Diagnostics.this.getString(R.string.please_wait),true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			this.diagnosticData = StoopidHelpers.getDiagnosticsString();

			try{
				File file = new File(Diagnostics.this.getFilesDir(),fileName);
				// Any existing file is deleted first so the log is written from scratch;
				// openFileOutput then writes to the same file in the files directory.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();

				//write the data into file
				try {
					FileOutputStream outputStream = Diagnostics.this.openFileOutput(fileName, Context.MODE_PRIVATE);
					outputStream.write(this.diagnosticData.getBytes());
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Whole kilobytes by integer division: a 150,000-byte log gives 146, above the 100
				// KB limit on older devices but below 200 elsewhere.
				file_size = Integer.parseInt(String.valueOf(file.length()/1024));
			}catch(Exception ex){

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result){

			//Check if file size (in kb) is bigger than the limit then launch SYMEmailViewActivity
			if(file_size > MAX_LIMIT) {

				// Only a size strictly above MAX_LIMIT takes this route; a log of exactly
				// MAX_LIMIT KB still goes through the chooser.
				launchTDComposeWithFileName(fileName);
			} else {
				try{
					Intent i = new Intent(android.content.Intent.ACTION_SEND);;
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic log");
					i.putExtra(Intent.EXTRA_TEXT, this.diagnosticData);

					// If starting the chooser throws, the log goes out through the app's compose
					// screen instead.
					Diagnostics.this.startActivity(Intent.createChooser(i, Diagnostics.this.getString(R.string.send_log_using_)));
				}catch(Exception ex){
					//Send using our own compose with the log file.
					launchTDComposeWithFileName(fileName);
				}
			}

			if(pd != null)
				pd.dismiss();
		}
	}

	private void launchTDComposeWithFileName(String fileName){
		try{
			Intent i = new Intent(this, SYMEmailViewActivity.class);
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic log");
			// The compose screen receives the file name under this extra key rather than the log
			// text.
			i.putExtra("Diagnostic_fileName",fileName);

			startActivity(i);
		} catch (Exception e) {
			CallLogger.Log(true, "********************** E1 Crashing while sending diagnostic logs:: "+e.getMessage());
			Toast.makeText(this, "Unable to capture logs", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// Checked on every start, after onCreate has wired the buttons: suppression under 500
		// closes the screen, while 501 and 502 hide the copy and send buttons.
		if (PolicyManager.isSuppressed(this.mAccountParams, 500)) {
			finish();
		} else {
			Button btn = (Button)findViewById(R.id.btnCopy);
			if (PolicyManager.isSuppressed(this.mAccountParams, 501))
				btn.setVisibility(View.GONE);
				
			Button btn1 = (Button)findViewById(R.id.btnSend);
			if (PolicyManager.isSuppressed(this.mAccountParams, 502))
				btn1.setVisibility(View.GONE);
		}
		
	}
}
