/*
 * Creates a LocalizedDatePicker preset to the year, month and day given to setData, and passes the
 * stored OnDateSetListener through to it. Calling setmDisableFutureDate(true) before the dialog is
 * created stops dates after the current moment from being picked.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.fennolix.nitroid.LocalizedDatePicker;

public class SYMLocalizedDatePickerDialogFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener mCallBackListener = null;
    private int mYear,mMonth,mDay;
    private boolean mDisableFutureDate = false;
    public void setData(DatePickerDialog.OnDateSetListener CallBackListener,int year,int month,int day)
    {
    	mCallBackListener = CallBackListener;
    	mYear = year;
    	mMonth = month;
    	mDay = day;
    }
    public void setmDisableFutureDate(boolean DisableFutureDate) { this.mDisableFutureDate = DisableFutureDate;}
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	LocalizedDatePicker mDatePicker = new LocalizedDatePicker(getActivity(),mCallBackListener,mYear,mMonth,mDay);
        if(mDisableFutureDate) {
        	// The limit is taken when the dialog is created. A dialog left open past midnight
        	// therefore still rejects the new day until it is recreated.
        	mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        
        return mDatePicker;
    }
}
