/*
 * Activity where the user enters a registration code, two security answers and a password. The
 * Register button is enabled only when validate finds no problem, and registration then runs in an
 * EWRegisterAsyncTask using the EWProcessor given through setProcessor. The static
 * bRegisterStarted outlives this activity instance, so a recreated screen shows progress again.
 * onRegisterComplete clears the flag and, on success, passes the processor to EWDraw and opens it;
 * otherwise it shows the form again.
 */
package com.fennolix.crypto.ew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

import java.util.ArrayList;

public class EWRegister extends Activity
{
	
	/**
	 * Revalidates after every edit in any of the five input fields, so the button state follows
	 * the current text.
	 */
	TextWatcher watcher=new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			validate();
		}};
	
	/**
	 * Must be called before this activity starts. startRegister passes the processor to the task,
	 * and onRegisterComplete passes it on to EWDraw.
	 */
	public static void setProcessor(com.fennolix.crypto.ew.EWProcessor result)
	{
		mProcessor=result;
	}

	static EWProcessor mProcessor=null;
	/**
	 * Static so that it survives activity recreation while the task is still running.
	 */
	public static boolean bRegisterStarted=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ew_register);
		LinearLayout layProg = (LinearLayout) findViewById(R.id.layProgress);
		layProg.setVisibility(View.GONE);

		getLayoutInflater().inflate(R.layout.ew_progressfragment, layProg);
		Button btn=(Button) findViewById(R.id.btnRegister);
		// The button stays disabled until validate first clears the error, which happens after a
		// text edit.
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener()
		{

		@Override
		public void onClick(View v)
		{
			startRegister();
		}});

		((EditText)findViewById(R.id.edtRegCode)).addTextChangedListener(watcher);

		((EditText)findViewById(R.id.edtSecAns1)).addTextChangedListener(watcher);

		((EditText)findViewById(R.id.edtSecAns2)).addTextChangedListener(watcher);
		
		((EditText)findViewById(R.id.edtPassword)).addTextChangedListener(watcher);

		((EditText)findViewById(R.id.edtPasswordConf)).addTextChangedListener(watcher);

		Button btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

		@Override
		public void onClick(View v)
		{
			finish();
		}});
		
		
		populateSpinners();
		
		// A registration is already running, so the screen shows progress instead of the form.
		if (bRegisterStarted)
		{
			LinearLayout l2 = (LinearLayout) findViewById(R.id.layProgress);
		    l2.setVisibility(View.VISIBLE);

			((LinearLayout)findViewById(R.id.layEntry)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnRegister)).setEnabled(false);
		}
	}

	/**
	 * Runs the checks in order and reports only the first one that fails. For example, code "A1"
	 * with a first answer "abc" reports the first-question message. Each answer needs at least 6
	 * characters, but the password fields are checked only for being non-empty and equal.
	 */
	protected void validate()
	{
		
		String regcode=	((EditText)findViewById(R.id.edtRegCode)).getText().toString();

		String ans1=	((EditText)findViewById(R.id.edtSecAns1)).getText().toString();

		String ans2=	((EditText)findViewById(R.id.edtSecAns2)).getText().toString();

		String pwd=		((EditText)findViewById(R.id.edtPassword)).getText().toString();

		String pwd2=		((EditText)findViewById(R.id.edtPasswordConf)).getText().toString();
		
		if (regcode.length()==0)
		{
			updateError("Enter a valid registration code");
		}
		else if (ans1.length()<6)
		{
			updateError("Enter answer for first question, must be 6 characters or more.");
		}
		else if (ans2.length()<6)
		{
			updateError("Enter answer for second question, must be 6 characters or more.");
		}
		else if (pwd.length()==0)
		{
			updateError("Enter password, must be 6 characters or more.");
		}
		else if (pwd2.length()==0)
		{
			updateError("Enter password confirmation, must be 6 characters or more.");
		}
		
		else if (!pwd.equals(pwd2))
		{
			updateError("Password must match confirmation.");
		}
		else
		{
			// Null here means nothing is selected, or reading the spinner threw.
			String SecurityQuestion1=getSpinnerSelection(R.id.spnSecQ1);
			String SecurityQuestion2=getSpinnerSelection(R.id.spnSecQ2);
			if (SecurityQuestion1==null)
			{
			 updateError("Select first security question.");
			}
			else if (SecurityQuestion2==null)
			{
			 updateError("Select second security question.");
			}
			else
			{
				updateError(null);
			}
		}
	}

	/**
	 * A null error enables Register and hides the message; any other text disables Register and
	 * shows that text.
	 */
	private void updateError(String err)
	{
		TextView tv = (TextView)findViewById(R.id.txtError);
		if (err==null)
		{
			findViewById(R.id.btnRegister).setEnabled(true);
			tv.setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.btnRegister).setEnabled(false);
			tv.setText(err);
			tv.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Hides the form, shows progress and disables Register, then hands the task the code, both
	 * answers, the password and both questions in that order. The confirmation is not sent because
	 * validate already required it to match.
	 */
	protected void startRegister()
	{
		LinearLayout l2 = (LinearLayout) findViewById(R.id.layProgress);
	    l2.setVisibility(View.VISIBLE);

		((LinearLayout)findViewById(R.id.layEntry)).setVisibility(View.GONE);
		
		findViewById(R.id.btnRegister).setEnabled(false);
		String regcode=	((EditText)findViewById(R.id.edtRegCode)).getText().toString();

		String ans1=	((EditText)findViewById(R.id.edtSecAns1)).getText().toString();

		String ans2=	((EditText)findViewById(R.id.edtSecAns2)).getText().toString();

		String pwd=		((EditText)findViewById(R.id.edtPassword)).getText().toString();
		

		String SecurityQuestion1=getSpinnerSelection(R.id.spnSecQ1);
		String SecurityQuestion2=getSpinnerSelection(R.id.spnSecQ2);
		
		// Set before the task starts, so that a recreated activity restores the progress view.
		bRegisterStarted=true;
		
		new EWRegisterAsyncTask(this,l2,mProcessor).execute(regcode,ans1,ans2,pwd,SecurityQuestion1,SecurityQuestion2);
	}

	public void onRegisterComplete(String result)
	{
		bRegisterStarted=false;
		// A non-null result means success. The next screen is opened with
		// FLAG_ACTIVITY_NO_HISTORY, and this activity finishes.
		if (result!=null)
		{
			Intent data = new Intent("windroid.EW_DRAW");
			data.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			EWDraw.setProcessor(mProcessor);
			startActivity(data);
			finish();
		}
		else
		{
			findViewById(R.id.layEntry).setVisibility(View.VISIBLE);
			// The fields still hold their values, so revalidating re-enables Register for a retry.
			validate();
		}
	}

	/**
	 * The selected question text itself is what is passed on with each answer.
	 */
	protected void populateSpinners()
	{
		
		ArrayList<String> q1=new ArrayList<String>();
		q1.add("Most memorable restaurant ?");
		q1.add("Least favorite vacation spot ?");
		q1.add("Met significant other here");

		populateSpinner(R.id.spnSecQ1,q1,1);
		

		ArrayList<String> q2=new ArrayList<String>();
		q2.add("Most memorable movie ?");
		q2.add("Most memorable fictional character ?");
		q2.add("Most memorable restaurant menu item ?");
		q2.add("Most memorable website ?");
		q2.add("Favorite teacher ?");
		q2.add("Childhood friend ?");

		populateSpinner(R.id.spnSecQ2,q2,2);
	}
	
	/**
	 * Returns null when the spinner has no selection or the lookup throws.
	 */
	protected String getSpinnerSelection(int id)
	{
		String s=null;
		try
		{
			Spinner spn = (Spinner)findViewById(id);
			s= (String) spn.getSelectedItem();
		}
		catch(Exception e)
		{
			
		}
		return s;
	}

	/**
	 * Preselects the first item, so a question is normally selected before the user changes
	 * anything; losing the selection triggers revalidation.
	 */
	protected void populateSpinner(int id,ArrayList<String> questions,int qnum)
	{
		Spinner spn = (Spinner)findViewById(id);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
        (this, android.R.layout.simple_spinner_item, questions); 
		
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(spinnerArrayAdapter);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
		{
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			validate();
		}});
		spn.setSelection(0);
	}
}
