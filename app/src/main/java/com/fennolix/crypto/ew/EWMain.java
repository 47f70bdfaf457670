/*
 * Entry screen of the sign-in flow. It shows the identifier passed in the launching intent and, on
 * Sign In, runs EWInitAsyncTask to provision and fetch configuration. A successful processor is
 * stored in EWEula and EWDraw through their static setters before the licence screen starts, so
 * both screens work on the same instance. After a failed initialization no processor is handed on.
 */
package com.fennolix.crypto.ew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

public class EWMain extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ew_getconfig);

		String sSID = null;
		Intent data = getIntent();
		if (data != null) {
			// Without the extra, or without an intent, sSID stays null and the field shows no
			// text.
			sSID = data.getStringExtra("windroid.extra.EMAIL");
		}

		TextView tv = (TextView) findViewById(R.id.txtEmail);
		tv.setText(sSID);


		LinearLayout layProg =(LinearLayout) findViewById(R.id.layProgress);
		// The shared progress fragment is inflated here so EWInitAsyncTask can look up its views;
		// the panel stays hidden until the task publishes progress.
		getLayoutInflater().inflate(R.layout.ew_progressfragment, layProg);
		layProg.setVisibility(View.GONE);


		Button btn = (Button) findViewById(R.id.btnSignIn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSignin();

			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	protected void startSignin() {
		TextView tv = (TextView) findViewById(R.id.txtEmail);
		LinearLayout layProg =(LinearLayout) findViewById(R.id.layProgress);

		// The identifier is read back from the text view, not taken from sSID.
		new EWInitAsyncTask(this,layProg).execute(tv.getText().toString());
	}

	/**
	 * Called by EWInitAsyncTask.onPostExecute on the UI thread.
	 */
	public void onConfigComplete(EWProcessor result) {

		if (result != null) {
			Intent data = new Intent("windroid.EW_EULA");
						
			// Each screen reads its static processor in onCreate, so the processor must be set
			// before startActivity.
			EWEula.setProcessor(result);
			EWDraw.setProcessor(result);

			startActivity(data);

			// Finishing after success keeps Back from returning here; on null the screen stays
			// open, and Sign In can be pressed again.
			finish();
		}

	}
}
