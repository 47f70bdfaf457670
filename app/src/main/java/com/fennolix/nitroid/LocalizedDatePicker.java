package com.fennolix.nitroid;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker the app's screens show (classic screens directly, the SYM screens through
 * SYMLocalizedDatePickerDialogFragment).
 */
public class LocalizedDatePicker extends DatePickerDialog
{
	/**
	 * monthOfYear is zero-based, as DatePickerDialog expects: January is 0.
	 */
	public LocalizedDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
	{
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
