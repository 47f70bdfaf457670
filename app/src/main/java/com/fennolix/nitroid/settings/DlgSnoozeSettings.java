/*
 * Edits a signed minute value in SnoozeMinutes. A value of 0 means no repeat; otherwise the
 * magnitude comes from the minutes field, and the value is negative when the before-start box is
 * checked. The owner sets SnoozeMinutes and ReminderSetting before showing the dialog, and onStart
 * loads them into the controls each time it is shown. OK writes the controls back through
 * saveSettings and dismisses, while Cancel leaves SnoozeMinutes untouched.
 */
package com.fennolix.nitroid.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

public class DlgSnoozeSettings extends Dialog 
{
	/**
	 * Example: -15 means repeat, before start, 15 minutes.
	 */
	public int     SnoozeMinutes=0;
	public boolean Cancelled=false;
	public boolean ReminderSetting=false;
	
	public DlgSnoozeSettings(Context context) 
	{
		super(context);
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_snoozesettings);
				
		setCancelable(true);
		
		setRbtnHandlers();
		setCheckHandler();
		setButtonHandlers();
		((EditText)findViewById(R.id.txtrepeatmins)).setText("5");

	}

	private void setButtonHandlers()
	{
		Button btn=(Button)findViewById(R.id.btnOK);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				saveSettings();
				dismiss();	
			}
			
		});
		
		Button btn1=(Button)findViewById(R.id.btnCancel);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				cancel();
			}
			
		});	

		
    	
	}
	
	protected void saveSettings() 
	{
		// Worked example: repeat selected, box checked and field 15 gives -15; with no repeat
		// selected the field is ignored and 0 is saved.
		int t=0;
		
		RadioButton rb=(RadioButton)findViewById(R.id.radNoRepeat);
		if (rb.isChecked())
			t=0;
		else
		{
			CheckBox cb=(CheckBox)findViewById(R.id.chkBeforeStart);
			if (cb.isChecked())
				t =-getMins();
			else
				t =getMins();
		}
				
		SnoozeMinutes=t;
	}
	
	/**
	 * Empty or non-numeric text yields 0, so choosing repeat with a blank field saves 0, which the
	 * next onStart shows as no repeat.
	 */
	private int getMins() 
	{
		int min=0;
		try
		{
			EditText edt=(EditText)findViewById(R.id.txtrepeatmins);
			min=Integer.parseInt(edt.getText().toString());
		}
		catch (Exception ex)
		{
		}
			
		return min;
	}

	public void EnableSave(boolean benable) 
	{
		findViewById(R.id.btnOK).setEnabled(benable);		
	}

	private void setCheckHandler() 
	{
		final CompoundButton.OnCheckedChangeListener chksave=new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				EnableSave(true);			
			}
		};
		
		CheckBox cb=(CheckBox)findViewById(R.id.chkBeforeStart);
		cb.setOnCheckedChangeListener(chksave);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		if (SnoozeMinutes==0)
		{
			RadioButton rbtn=(RadioButton)findViewById(R.id.radNoRepeat);
			rbtn.setChecked(true);			
		}
		else
		{
			// Checking this fires its listener, which shows the custom group and writes 5 into the
			// field; that is why the field is set after this step.
			RadioButton rbtn=(RadioButton)findViewById(R.id.radRepeat);
			rbtn.setChecked(true);
		}

		CheckBox cb=(CheckBox)findViewById(R.id.chkBeforeStart);
		cb.setChecked((SnoozeMinutes<0));
		
		EditText txt=(EditText)findViewById(R.id.txtrepeatmins);
		// Written last so the stored magnitude replaces the 5 the radio listener just wrote; e.g.
		// -15 shows 15 with the box checked.
		txt.setText(""+Math.abs(SnoozeMinutes));
		
		// Only relabels the controls for reminder use; the stored value and its sign rule stay the
		// same.
		if (ReminderSetting)
		{
			((TextView)findViewById(R.id.lbl_repeat)).setText(R.string.remind_me_in_mins_);
			
			((RadioButton)findViewById(R.id.radNoRepeat)).setText(R.string.no_reminder);
			((RadioButton)findViewById(R.id.radRepeat)).setText(R.string.set_reminder);
		}
		
	}		
	
	private void setRbtnHandlers() 
	{
		
		CompoundButton.OnCheckedChangeListener ocl1=new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
		    	// Only the newly checked button acts; the callback for the button being unchecked
		    	// just enables OK.
		    	if (isChecked)
		    		enableCustomGroup(false);
		    	EnableSave(true);
			}};
		RadioButton rbtn=(RadioButton)findViewById(R.id.radNoRepeat);
		rbtn.setOnCheckedChangeListener(ocl1);
		
		CompoundButton.OnCheckedChangeListener ocl2=new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
		    	if (isChecked)
		    	{
		    		enableCustomGroup(true);
        	    	((EditText)findViewById(R.id.txtrepeatmins)).setText("5");
		    	}
		    	EnableSave(true);
			}};
		rbtn=(RadioButton)findViewById(R.id.radRepeat);
		rbtn.setOnCheckedChangeListener(ocl2);
		
		
	}
	
    protected void enableCustomGroup(boolean b) 
    {
    	LinearLayout lay=(LinearLayout)findViewById(R.id.llayCustom);
		// GONE removes the group from the layout, so the dialog shrinks when no repeat is chosen.
		lay.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	
	
}
