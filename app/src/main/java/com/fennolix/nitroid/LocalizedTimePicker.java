package com.fennolix.nitroid;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker the app's screens show (classic screens directly, the SYM screens through
 * SYMLocalizedTimePickerDialogFragment, which passes a dialog theme on API 21+).
 */
public class LocalizedTimePicker extends TimePickerDialog
{
	/**
	 * hourOfDay is 0 to 23 in both clock styles; is24HourView changes only the display.
	 */
	public LocalizedTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView)
	{
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * theme is a style resource applied to the dialog.
	 */
	public LocalizedTimePicker(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView)
	{
		super(context, theme, callBack, hourOfDay, minute, is24HourView);
	}
}
