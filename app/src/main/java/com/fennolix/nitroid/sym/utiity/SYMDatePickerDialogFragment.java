/*
 * Wraps a DatePickerDialog in a fragment that opens on the date given to setData and passes the
 * picked date to the stored listener.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class SYMDatePickerDialogFragment extends DialogFragment{
    
    private DatePickerDialog.OnDateSetListener  mCallBackListener = null;
    private int mYear, mMonth, mDay;
    
    
    /**
     * The month is zero-based, as DatePickerDialog expects, so 0 means January. setData must run
     * before the dialog is created.
     */
    public void setData(DatePickerDialog.OnDateSetListener callBack, int year, int month, int day)
    {
       this.mCallBackListener = callBack;
       this.mYear = year;
       this.mMonth = month;
       this.mDay = day;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
       return new  DatePickerDialog(getActivity(), mCallBackListener, mYear, mMonth, mDay);
    }

}
