/*
 * A cancelable dialog that shows the pop_setpattern layout. Its OK button runs saveSettings and
 * then dismisses the dialog, and its Cancel button cancels it.
 */
package com.fennolix.nitroid.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

public class DlgVibrationPattern extends Dialog {
	public boolean Cancelled = false;

	public DlgVibrationPattern(Context context) {
		super(context);

		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_setpattern);

		setCancelable(true);

		// This has to run after the content view is set, because findViewById looks the buttons up
		// in that layout.
		setButtonHandlers();

		EditText x = (EditText) findViewById(R.id.txtsequence);
	}

	private void setButtonHandlers(){
		((Button) findViewById(R.id.btnOK)).setOnClickListener(
				new android.view.View.OnClickListener() { 
				@Override
					public void onClick(View v) { 
						// saveSettings is protected, so a subclass override decides what OK
						// stores, and the dismissal only happens after it returns.
						DlgVibrationPattern.this.saveSettings();
						DlgVibrationPattern.this.dismiss();
					} });

		((Button) findViewById(R.id.btnCancel)).setOnClickListener(
				new android.view.View.OnClickListener() { 
				@Override
					public void onClick(View v) { 
						DlgVibrationPattern.this.cancel();
					}});
	}

	protected void saveSettings() {

	}

	/**
	 * While enabled is false, the OK button is disabled, so neither saveSettings nor the dismissal
	 * can run from it.
	 */
	public void EnableSave(boolean enabled) {
		((Button) findViewById(R.id.btnOK)).setEnabled(enabled);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
