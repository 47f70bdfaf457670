/*
 * Screen that asks for a password and starts certificate download in the background for the
 * identifier held by a shared processor. The processor must be stored through setProcessor before
 * the activity is created, because onCreate reads its SID at once. The draw button stays disabled
 * until the password field has text. Pressing it locks the inputs and hands the shown identifier
 * and password to EWDrawAsyncTask, which reports back through onConfigComplete.
 */
package com.fennolix.crypto.ew;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

public class EWDraw extends Activity {

	/**
	 * Shared by all instances and set by EWMain or EWEula before this activity starts; it must be
	 * non-null when onCreate runs.
	 */
	static EWProcessor mProcessor = null;

	public static void setProcessor(EWProcessor result) {
		mProcessor = result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ew_drawkeys);

		TextView tv = (TextView) findViewById(R.id.txtEmail);
		tv.setText(mProcessor.SID);


		LinearLayout layProg =(LinearLayout) findViewById(R.id.layProgress);
		// The progress fragment is inflated into this container so EWDrawAsyncTask can find its
		// label, bar and error views; it stays hidden until the first progress update.
		getLayoutInflater().inflate(R.layout.ew_progressfragment, layProg);
		layProg.setVisibility(View.GONE);


		Button btn = (Button) findViewById(R.id.btnDrawKeys);
		btn.setEnabled(false);

		EditText etpw= (EditText) findViewById(R.id.edtPassword);
		etpw.addTextChangedListener(watcher);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDraw();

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

	/**
	 * Re-checks the password after each edit, so the draw button follows whether any text is
	 * present.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			validate();
		}

	};	
	protected void validate() {
		Button btn = (Button) findViewById(R.id.btnDrawKeys);
		EditText etpw= (EditText) findViewById(R.id.edtPassword);

		// An empty password, for example after the last character is deleted, disables the button
		// again.
		btn.setEnabled(etpw.getText().toString().length()>0);

	}

	protected void startDraw() {
		TextView tv = (TextView) findViewById(R.id.txtEmail);
		EditText etpw= (EditText) findViewById(R.id.edtPassword);
		LinearLayout layProg =(LinearLayout) findViewById(R.id.layProgress);

		// Disabling both controls stops a second task from starting while one runs; nothing in
		// this class re-enables them afterwards.
		etpw.setEnabled(false);
		findViewById(R.id.btnDrawKeys).setEnabled(false);

		// Parameters are the identifier at index 0 and the password at index 1; the task reads
		// only the password.
		new EWDrawAsyncTask(this,layProg,mProcessor).execute(tv.getText().toString(),etpw.getText().toString());
	}

	/**
	 * A non-null result means the certificates were obtained, so the screen closes; null leaves it
	 * open with the error shown.
	 */
	public void onConfigComplete(String result) {

		if (result != null) {
			finish();
		}
	}

}
