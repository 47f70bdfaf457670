/*
 * Asks for a whole number between MinValue and MaxValue, both inclusive. The dialog shows a title
 * and two prompts and pre-fills the minimum. A text watcher enables OK only while the text parses
 * to an int in range. OK stores the parsed value in mEnteredNumber and dismisses; Cancel leaves
 * mEnteredNumber at -1.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

public class DlgGetNumber extends Dialog
{
	public boolean Cancelled = false;
    /**
     * Stays -1 unless OK succeeds, so -1 cannot tell "cancelled" apart from an entered -1 when the
     * range allows it.
     */
    public int mEnteredNumber=-1;

    protected int mMin=1;
    protected int mMax=10;


	/**
	 * Constructor - initialize fields etc.
	 */
	public DlgGetNumber(Context context,String Title, String Prompt,String Prompt2, int MinValue, int MaxValue)
	{
		super(context);
        // The bounds are set before anything else in the constructor, because isValidNumber reads
        // them.
        mMax=MaxValue;
        mMin=MinValue;
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_getnumber);
		setCancelable(true);
		setTitle(Title);
		TextView lblPrompt=(TextView)findViewById(R.id.lbl_prompt);
        lblPrompt.setText(Prompt);

        TextView lblPrompt2=(TextView)findViewById(R.id.lbl_prompt2);
        lblPrompt2.setText(Prompt2);

        final Button btnok=(Button)findViewById(R.id.btnOK);
        final EditText edt=(EditText)findViewById(R.id.txtvalue);
        // The minimum is set before the watcher is attached, so this text does not run the range
        // check.
        edt.setText(""+mMin);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, with min 1 and max 10, "11" is out of range and disables OK, while
                // "" or "abc" fails to parse and also disables it.
                boolean  bEnable=isValidNumber(s.toString());
                btnok.setEnabled(bEnable);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

        setButtonHandlers();

	}
    protected boolean isValidNumber(String s)
    {
        try
        {
            // parseInt throws for anything that is not a valid int, including values past the int
            // range such as "99999999999", so those return false.
            int ival=Integer.parseInt(s);
            if(ival<mMin || ival>mMax)
                return false;
            else
                return true;
        }
        catch(Exception ex)
        {

        }
        return false;
    }
    private void setButtonHandlers()
    {
        /*************************************************************************************
         * Cancel button handler
         *************************************************************************************/
        Button btnCancel=(Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DlgGetNumber.this.cancel();
            }
        });
         /*************************************************************************************
         * OK button handler
         *************************************************************************************/
        Button btnOK=(Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText edt = (EditText) DlgGetNumber.this.findViewById(R.id.txtvalue);
                String s = edt.getText().toString();
                try
                {
                    // The range is not checked again here; only the watcher's enabling of this
                    // button enforces it. A parse failure leaves the dialog open.
                    int ival = Integer.parseInt(s);
                    DlgGetNumber.this.mEnteredNumber = ival;
                    DlgGetNumber.this.dismiss();
                } catch (Exception ex)
                {

                }
            }
        });

    }
}
