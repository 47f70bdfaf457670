/*
 * Shows the licence text from the shared processor. On acceptance it routes to registration, or
 * straight to certificate download if no registration is needed. The processor must be set through
 * setProcessor before the activity starts; declining just closes the screen.
 */
package com.fennolix.crypto.ew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

public class EWEula extends Activity {

	/**
	 * Passed on unchanged to EWRegister or EWDraw before either of them is started.
	 */
	static EWProcessor mProcessor = null;

	public static void setProcessor(EWProcessor result) {
		mProcessor = result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ew_showeula);

		TextView tvEula = (TextView)findViewById(R.id.txtEULA);
		String eula = mProcessor.getEULA();
		// With no licence text the accept button is disabled further down, so only Decline can
		// leave the screen.
		if (eula == null) {
			tvEula.setText("EULA not available, please check with your administrator.");
		}
		else {
			tvEula.setText(eula);
		}

		Button btn = (Button) findViewById(R.id.btnAcceptEULA);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eulaAccepted();
			}
		});
		
		if (eula == null) {
			btn.setEnabled(false);
		}

		btn = (Button) findViewById(R.id.btnDeclineEULA);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	protected void eulaAccepted() {
		if (mProcessor.needsToRegister()) {
			// Resets EWRegister's static started flag before each launch from here.
			EWRegister.bRegisterStarted = false;

			Intent data = new Intent("windroid.EW_REGISTER");

			// The processor is handed over through a static setter before startActivity, because
			// the intent carries no extras.
			EWRegister.setProcessor(mProcessor);
			startActivity(data);
			
			// Finishing here removes this screen, so Back from the next screen does not return to
			// the licence.
			finish();
		}
		else {
			Intent data = new Intent("windroid.EW_DRAW");

			EWDraw.setProcessor(mProcessor);

			startActivity(data);

			finish();
		}

	}
}
