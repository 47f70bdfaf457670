/*
 * Creates a LocalizedTimePicker preset to the hour, minute and 12- or 24-hour mode given to
 * setData, and passes the stored OnTimeSetListener through to it. On API level 21 and above, the
 * constructor that takes the extra integer 5 is used. Older versions use the constructor without
 * it.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;

import com.fennolix.nitroid.LocalizedTimePicker;

public class SYMLocalizedTimePickerDialogFragment extends DialogFragment  {
    private TimePickerDialog.OnTimeSetListener  mCallBack = null;
    private int mHour;
    private int mMinute;
    private boolean m24Hour;

    /**
     * Must run before the dialog is created. Otherwise the picker receives hour 0, minute 0,
     * 12-hour mode and a null listener.
     */
    public void setData(TimePickerDialog.OnTimeSetListener callBack,int hour,int minute,boolean use24hour)
    {
    	mCallBack = callBack;
    	mHour = hour;
    	mMinute = minute;
    	m24Hour = use24hour;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    TimePickerDialog timeDlg = null;
	    if (android.os.Build.VERSION.SDK_INT >= 21) {
	        // explicit dialog theme on API 21+
	         timeDlg =  new LocalizedTimePicker(getActivity(),5,mCallBack,mHour,mMinute,m24Hour);

	    }
	    else {
			timeDlg =  new LocalizedTimePicker(getActivity(),mCallBack,mHour,mMinute,m24Hour);

	    }
    	
        return timeDlg;
    }	 
}
