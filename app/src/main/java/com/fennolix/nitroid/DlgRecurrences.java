/*
 * Shows a dialog for editing an event's repeat rule: the kind of repeat (none, daily, weekly,
 * monthly or yearly), the interval, the details for that kind, and how the series ends. All edits
 * go to mEvent, the object returned by evt.clone(). Spinner, radio and text listeners write
 * straight into mEvent's fields, and each option/update method shows the matching layout group and
 * reloads its controls from those fields. Weekdays are kept as a bit mask with bit 0 for Sunday.
 * updateRecurrenceInfo copies the result into a given Event, clearing its old rule first and
 * moving its start and end times to the first occurrence.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.calendar.SYMCalendarAddEditFragment;
import com.fennolix.servicemanager.IntWrapper;

import java.util.Calendar;
import java.util.Date;

public class DlgRecurrences extends Dialog {

    public boolean Cancelled = false;
    /**
     * Working copy that every control reads and writes; a caller's Event only changes in
     * updateRecurrenceInfo.
     */
    protected Event mEvent = null;
    Activity mParent = null;
    /**
     * Mirror of mEvent.RecUntil, kept in step by updateEndDate; updateRecurrenceInfo reads it for
     * the "end by" rule.
     */
    public Date mRecurrenceUntil = null;

    /**
     * Public so another component can hand it to a date picker; it writes the picked day into
     * mEvent.RecUntil and refreshes the end-date button.
     */
    public DatePickerDialog.OnDateSetListener mRecurUntilDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Going to day 1 first stops the month change from rolling over: a date on the 31st
            // moved to a 30-day month would otherwise land in the month after.
            mEvent.RecUntil.setDate(1);
            mEvent.RecUntil.setMonth(monthOfYear);
            // java.util.Date counts years from 1900, so a picker year is stored minus 1900.
            mEvent.RecUntil.setYear(year - 1900);
            mEvent.RecUntil.setDate(dayOfMonth);

            updateEndDate();
        }
    };

    /**
     * Builds the dialog around a clone of evt. The order matters: the layout must be set before
     * any findViewById, and mEvent must be filled in before the spinner and end-rule code read it.
     */
    public DlgRecurrences(Activity act, Event evt) {
        super(act);
        this.mParent = act;
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_recurrence);
        setCancelable(true);
        mEvent = evt.clone();

        // A missing start is replaced with now, because updateMonthOptions and updateYearOptions
        // read its day of month and the weekly default reads its weekday.
        if (mEvent.StartDateTime == null)
            mEvent.StartDateTime = new Date();

        // Keeps the interval at 1 or more before any control shows it.
        if (mEvent.RecInterval <= 0)
            mEvent.RecInterval = 1;

     // Captured for the click listener below, where "this" would mean the listener and not the
     // dialog.
     final DlgRecurrences recurrences = this;

        setButtonHandlers();

        populateSpinners();

        populateData();

        // setup the ending radio handlers
        setEndRuleHandlers();

        // populate the end rules
        RadioButton radEndAfter = (RadioButton) findViewById(R.id.radEndAfter);
        RadioButton radNoEndDate = (RadioButton) findViewById(R.id.radNoEndDate);
        RadioButton radEndBy = (RadioButton) findViewById(R.id.radEndBy);

        // Picks the end rule from stored data: zero occurrences and no until date means no end,
        // zero occurrences with a date means end by that date, and any nonzero occurrence count
        // means end after that many.
        if (mEvent.RecOccurrences == 0 && StoopidHelpers.isNullOrEmpty(mEvent.RecUntil))
            radNoEndDate.setChecked(true);
        else if (mEvent.RecOccurrences == 0)
            radEndBy.setChecked(true);
        else
            radEndAfter.setChecked(true);

        // Sets the visibility for the end rule that was just checked, in case the checked-change
        // listeners did not run.
        populateEndRules();

        // Populate the occurrences
        TextView tv = (TextView) findViewById(R.id.txtEndAfter);
        // Zero or a negative count shows a default of 10.
        tv.setText((mEvent.RecOccurrences <= 0) ? "10"
                : ("" + mEvent.RecOccurrences));

        // Populate the interval
        tv = (TextView) findViewById(R.id.txtInterval);
        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or non-numeric text fails to parse and leaves the last good interval in
                // place; updateRecurrenceInfo parses the field again anyway.
                try {
                    mEvent.RecInterval = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }
            }
        });

        Button btn = (Button) findViewById(R.id.btnRecEndDate);
        // Fills a null RecUntil before the button can be used, so onDateSet and the click handler
        // below always have a date to work with.
        updateEndDate();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes this dialog through a static field of SYMCalendarAddEditFragment and
                // copies the current end date into mRecurrenceUntil before asking the parent
                // activity to show dialog 7.
                SYMCalendarAddEditFragment.mRecurenceDialog = recurrences;

                mRecurrenceUntil = mEvent.RecUntil;
                mParent.showDialog(7);
            }
        });

    }

    /**
     * Sets the end-date button label from mEvent.RecUntil. A null value becomes now plus three
     * months; Calendar.add clamps the day when the target month is shorter.
     */
    private void updateEndDate() {
        Button btn = (Button) findViewById(R.id.btnRecEndDate);

        if (mEvent.RecUntil == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, 3);

            mEvent.RecUntil = cal.getTime();
        }
        mRecurrenceUntil = mEvent.RecUntil;

        btn.setText(DateUtils.formatDateTime(
                getContext(),
                mEvent.RecUntil.getTime(),
                DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY));

    }

    /**
     * Each end-rule radio shows only its own input when it becomes checked: the count field for
     * "end after", the date button for "end by", neither for "no end". Unchecking does nothing,
     * because the newly checked radio sets the layout.
     */
    private void setEndRuleHandlers() {
        RadioButton radEndAfter = (RadioButton) findViewById(R.id.radEndAfter);
        RadioButton radNoEndDate = (RadioButton) findViewById(R.id.radNoEndDate);
        RadioButton radEndBy = (RadioButton) findViewById(R.id.radEndBy);

        radNoEndDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.layEndAfter).setVisibility(View.GONE);
                    findViewById(R.id.btnRecEndDate).setVisibility(View.GONE);
                }

            }
        });

        radEndAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.layEndAfter).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnRecEndDate).setVisibility(View.GONE);
                }

            }
        });

        radEndBy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.layEndAfter).setVisibility(View.GONE);
                    findViewById(R.id.btnRecEndDate).setVisibility(
                            View.VISIBLE);
                }

            }
        });

    }

    /**
     * Matches populateEndRules' visibility to whichever end radio is already checked; "end by" is
     * the fallback branch.
     */
    private void populateEndRules() {
        RadioButton radEndAfter = (RadioButton) findViewById(R.id.radEndAfter);
        RadioButton radNoEndDate = (RadioButton) findViewById(R.id.radNoEndDate);

        if (radNoEndDate.isChecked()) {
            findViewById(R.id.layEndAfter).setVisibility(View.GONE);
            findViewById(R.id.btnRecEndDate).setVisibility(View.GONE);
        } else if (radEndAfter.isChecked()) {
            findViewById(R.id.layEndAfter).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRecEndDate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layEndAfter).setVisibility(View.GONE);
            findViewById(R.id.btnRecEndDate).setVisibility(View.VISIBLE);
        }
    }

    private void populateData() {

    }

    private void populateSpinners() {
        populateRecTypeSpinner();
    }

    /**
     * Fills the repeat-type spinner. Positions map to RecType as 0 none, 1 daily (0), 2 weekly
     * (1), 3 monthly (2), 4 yearly (5); getCurrentRecTypeSelection gives the reverse mapping.
     */
    private void populateRecTypeSpinner() {
        Spinner spn = (Spinner) findViewById(R.id.spn_RecurrenceType);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this.getContext(),
                        R.array.recurrence_types,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);
        // The selection is set before the listener is attached, so this call does not run the
        // switch below.
        spn.setSelection(this.getCurrentRecTypeSelection());

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                Calendar cal;

                // Each case sets IsRecurrence and RecType, caps the interval, and then runs the
                // option method that lays out that kind's controls.
                switch (pos) {

                    case 0:
                        mEvent.IsRecurrence = false;
                        optionNone();
                        break;


                    case 1:
                        mEvent.IsRecurrence = true;

                        // Daily intervals are capped at 999, and weekly and monthly intervals at
                        // 99, the same caps used in updateRecurrenceInfo.
                        mEvent.RecType = 0; // daily
                        mEvent.RecInterval = Math.min(999, mEvent.RecInterval);
                        optionDaily();

                        break;

                    case 2:
                        mEvent.IsRecurrence = true;
                        mEvent.RecType = 1; // weekly
                        mEvent.RecInterval = Math.min(99, mEvent.RecInterval);

                        // With no weekday chosen yet, weekly defaults to the start date's weekday.
                        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, so a Wednesday gives 4, minus
                        // 1 is 3, and setWeekDay(3) is 0x8.
                        if (mEvent.RecDayOfWeek == 0) {

                            cal = Calendar.getInstance();

                            if (!StoopidHelpers.isNullOrEmpty(mEvent.StartDateTime))
                                cal.setTime(mEvent.StartDateTime);

                            mEvent.RecDayOfWeek = setWeekDay(cal
                                    .get(Calendar.DAY_OF_WEEK)-1);
                        }

                        optionWeekly();

                        break;

                    case 3:
                        mEvent.IsRecurrence = true;
                        mEvent.RecType = 2; // monthly on a day of the month
                        mEvent.RecInterval = Math.min(99, mEvent.RecInterval);

                        optionMonthly();
                        break;


                    case 4:

                        mEvent.IsRecurrence = true;
                        mEvent.RecType = 5; // yearly on a day of the month
                        mEvent.RecInterval = Math.min(1, mEvent.RecInterval);
                        optionYearly();

                        break;




                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Maps RecType to a spinner position, the inverse of the switch in populateRecTypeSpinner.
     * Both monthly variants (2, 3) share position 3 and both yearly variants (5, 6) share position
     * 4. Any other type, or an event that does not recur, shows position 0, which is no
     * recurrence.
     */
    private int getCurrentRecTypeSelection() {
        int i = 0;
        switch (mEvent.IsRecurrence ? mEvent.RecType : -1) {

            case 0:
                i = 1;
                break;
            case 1:
                i = 2;
                break;
            case 2:
            case 3:
                i = 3;
                break;
            case 5:
            case 6:
                i = 4;
                break;
        }

        return i;
    }

    protected void optionYearly() {
        findViewById(R.id.grpRecurrence).setVisibility(View.VISIBLE);
        findViewById(R.id.layRules).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.lbl_IntervalType))
                .setText(R.string.year_s_);

        findViewById(R.id.layWeekGroup).setVisibility(View.GONE);
        findViewById(R.id.layMonthGroup).setVisibility(View.GONE);
        findViewById(R.id.layYearGroup).setVisibility(View.VISIBLE);

        updateYearly();
    }

    /**
     * Shows the interval and the yearly sub-rule: RecType 6 checks the nth-weekday radio and 5
     * checks the day-of-year radio.
     */
    private void updateYearly() {

        EditText et = (EditText) findViewById(R.id.txtInterval);
        // The interval is clamped to between 1 and 1, so this field always shows 1 here.
        et.setText(""
                + Math.min(Math.max(mEvent.RecInterval, 1), 1));


        // 6: yearly on the nth weekday, 5: yearly on a day of the month
        if (mEvent.RecType == 6) {
            RadioButton radYearOnNthDay = (RadioButton) findViewById(R.id.radYearOnNthDay);
            // The listener is removed before the programmatic check so that setChecked cannot
            // rewrite RecType or call updateYearOptions a second time; it is attached again right
            // after.
            radYearOnNthDay.setOnCheckedChangeListener(null);
            radYearOnNthDay.setChecked(true);

            radYearOnNthDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Only one radio of the pair has a listener, so it handles both states:
                    // checked gives 6 and unchecked gives 5.
                    mEvent.RecType = isChecked ? 6
                            : 5;
                    updateYearOptions();

                }
            });
        } else {
            RadioButton radDayOfYear = (RadioButton) findViewById(R.id.radDayOfYear);
            radDayOfYear.setOnCheckedChangeListener(null);
            radDayOfYear.setChecked(true);

            radDayOfYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    mEvent.RecType = isChecked ? 5
                            : 6;
                    updateYearOptions();

                }
            });
        }

        this.updateYearOptions();

    }

    /**
     * Enables the controls for the current yearly sub-rule and disables the others, then rebuilds
     * the weekday, week and month spinners from mEvent.
     */
    private void updateYearOptions() {
        if (mEvent.RecType == 6) {
            TextView txtYearDayOfMonth = (TextView) findViewById(R.id.txtYearDayOfMonth);
            txtYearDayOfMonth.setEnabled(false);

            findViewById(R.id.spn_YearWeekOfMonth).setEnabled(true);
            findViewById(R.id.spn_YearWeekDayOfMonth).setEnabled(true);
            findViewById(R.id.spn_YearMonthOfYear).setEnabled(true);

        } else {
            TextView txtYearDayOfMonth = (TextView) findViewById(R.id.txtYearDayOfMonth);

            // A zero or negative RecDayOfMonth shows the start date's day of month (Date.getDate,
            // 1 to 31).
            if (mEvent.RecDayOfMonth <= 0)
                txtYearDayOfMonth.setText("" + mEvent.StartDateTime.getDate());
            else
                txtYearDayOfMonth.setText("" + mEvent.RecDayOfMonth);

            txtYearDayOfMonth.setEnabled(true);

            findViewById(R.id.spn_YearWeekOfMonth).setEnabled(false);
            findViewById(R.id.spn_YearWeekDayOfMonth).setEnabled(false);
            findViewById(R.id.spn_YearMonthOfYear).setEnabled(false);
        }
        populateWeekDaySpinner(R.id.spn_YearWeekDayOfMonth);
        populateMonthWeekSpinner(R.id.spn_YearWeekOfMonth);

        // Both month spinners are bound to the same field, RecMonthOfYear, so a choice in either
        // one changes the value for both.
        populateYearMonthSpinner(R.id.spn_MonthOfYear1);
        populateYearMonthSpinner(R.id.spn_YearMonthOfYear);

    }

    /**
     * Shows long month names. DateUtils.getMonthString takes Calendar's zero-based months, while
     * RecMonthOfYear is stored one-based.
     */
    private void populateYearMonthSpinner(int resid) {
        Spinner spn = (Spinner) findViewById(resid);

        String[] MonthNames = new String[12];

        for (int i = 0; i < 12; i++) {

            MonthNames[i] = DateUtils.getMonthString(i, DateUtils.LENGTH_LONG);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this.getContext(), android.R.layout.simple_spinner_item,
                MonthNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(spinnerArrayAdapter);
        // Clamps RecMonthOfYear to 1–12 and converts it to an index: 0 (unset) shows the first
        // month, and 12 shows index 11.
        spn.setSelection(Math.max(Math.min(mEvent.RecMonthOfYear, 12), 1) - 1);

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Stores the index plus one, keeping the field one-based.
                mEvent.RecMonthOfYear = pos + 1;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    protected void optionMonthly() {
        findViewById(R.id.grpRecurrence).setVisibility(View.VISIBLE);
        findViewById(R.id.layRules).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.lbl_IntervalType))
                .setText(R.string.month_s_);


        findViewById(R.id.layWeekGroup).setVisibility(View.GONE);
        findViewById(R.id.layMonthGroup).setVisibility(View.VISIBLE);
        findViewById(R.id.layYearGroup).setVisibility(View.GONE);


        this.updateMonthly();

    }

    /**
     * Monthly version of updateYearly: it shows the interval (1 to 99), checks the radio for
     * RecType 3 (nth weekday) or 2 (day of month), and refreshes the options.
     */
    private void updateMonthly() {
        EditText et = (EditText) findViewById(R.id.txtInterval);
        et.setText("" + Math.min(Math.max(mEvent.RecInterval, 1), 99));


        // 3: monthly on the nth weekday, 2: monthly on a day of the month
        if (mEvent.RecType == 3) {
            RadioButton radMonthOnNthDay = (RadioButton) findViewById(R.id.radMonthOnNthDay);
            // The listener is detached during setChecked for the same reason as in updateYearly.
            radMonthOnNthDay.setOnCheckedChangeListener(null);
            radMonthOnNthDay.setChecked(true);

            radMonthOnNthDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checked gives 3 and unchecked gives 2, because only this radio listens.
                    mEvent.RecType = isChecked ? 3
                            : 2;
                    updateMonthOptions();

                }
            });

        } else {
            RadioButton radDayOfMonth = (RadioButton) findViewById(R.id.radDayOfMonth);
            radDayOfMonth.setOnCheckedChangeListener(null);
            radDayOfMonth.setChecked(true);
            radDayOfMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    mEvent.RecType = isChecked ? 2
                            : 3;
                    updateMonthOptions();

                }
            });

        }

        this.updateMonthOptions();
    }

    /**
     * For RecType 3 it enables the week and weekday spinners; otherwise it enables the
     * day-of-month field, filled from RecDayOfMonth or from the start date's day when that is
     * unset. The spinners are rebuilt each time.
     */
    protected void updateMonthOptions() {
        if (mEvent.RecType == 3) {
            TextView txtDayOfMonth = (TextView) findViewById(R.id.txtDayOfMonth);
            txtDayOfMonth.setEnabled(false);

            findViewById(R.id.spn_WeekDayOfMonth).setEnabled(true);
            findViewById(R.id.spn_WeekOfMonth).setEnabled(true);

        } else {
            TextView txtDayOfMonth = (TextView) findViewById(R.id.txtDayOfMonth);

            if (mEvent.RecDayOfMonth <= 0)
                txtDayOfMonth.setText("" + mEvent.StartDateTime.getDate());
            else
                txtDayOfMonth.setText("" + mEvent.RecDayOfMonth);

            txtDayOfMonth.setEnabled(true);
            findViewById(R.id.spn_WeekDayOfMonth).setEnabled(false);
            findViewById(R.id.spn_WeekOfMonth).setEnabled(false);
        }

        populateMonthWeekSpinner(R.id.spn_WeekOfMonth);
        populateWeekDaySpinner(R.id.spn_WeekDayOfMonth);

    }

    /**
     * Binds a spinner of long weekday names to RecDayOfWeek. Index 0 is Sunday, matching bit 0 of
     * the mask.
     */
    private void populateWeekDaySpinner(int resID) {
        Spinner spn = (Spinner) findViewById(resID);

        String[] WeekDayNames = new String[7];

        for (int i = 0; i < 7; i++) {

            // DateUtils.getDayOfWeekString expects Calendar.SUNDAY (1) through SATURDAY (7), hence
            // i + 1.
            WeekDayNames[i] = DateUtils.getDayOfWeekString(i + 1,
                    DateUtils.LENGTH_LONG);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this.getContext(), android.R.layout.simple_spinner_item,
                WeekDayNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(spinnerArrayAdapter);
        // With several days in the mask, the spinner shows the lowest one; an empty mask shows
        // Sunday.
        spn.setSelection(this.getWeekDay(mEvent.RecDayOfWeek));

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Picking here replaces the whole mask with a single day, so 0x14 becomes 0x4 if
                // Tuesday is chosen.
                mEvent.RecDayOfWeek = setWeekDay(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Returns 1 shifted left by pos: 0 gives 1 (Sunday) and 6 gives 64 (Saturday). A pos of 0 or
     * less gives 1.
     */
    protected int setWeekDay(int pos) {
        int DOW = 0x1;

        for (int i = 0; i < pos; i++)
            DOW <<= 1;

        return DOW;
    }

    /**
     * Returns the index of the lowest set bit among the low seven, or 0 when none is set. For 0x14
     * it finds bit 2 and returns 2.
     */
    private int getWeekDay(int DOW) {
        int j = 1;

        for (int i = 0; i < 7; i++) {
            if ((DOW & j) == j) {
                return i;
            }
            j <<= 1;
        }

        return 0;
    }

    /**
     * Binds a spinner to RecWeekOfMonth. The stored value is one-based and clamped to 1–5 before
     * it becomes an index, so 0 shows the first entry.
     */
    private void populateMonthWeekSpinner(int resid) {
        Spinner spn = (Spinner) findViewById(resid);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this.getContext(),
                        R.array.recurrence_weekoffsets,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);
        spn.setSelection(Math.min(Math.max(mEvent.RecWeekOfMonth, 1), 5) - 1);

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                mEvent.RecWeekOfMonth = pos + 1;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    protected void optionWeekly() {
        findViewById(R.id.grpRecurrence).setVisibility(View.VISIBLE);
        findViewById(R.id.layRules).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.lbl_IntervalType))
                .setText(R.string.week_s_);

        findViewById(R.id.layWeekGroup).setVisibility(View.VISIBLE);
        findViewById(R.id.layMonthGroup).setVisibility(View.GONE);
        findViewById(R.id.layYearGroup).setVisibility(View.GONE);


        this.updateWeekly();


    }

    /**
     * Shows the interval (1 to 99) and labels the weekday button with the current mask, then wires
     * the button to open the chooser.
     */
    private void updateWeekly() {

        EditText et = (EditText) findViewById(R.id.txtInterval);
        et.setText("" + Math.min(Math.max(mEvent.RecInterval, 1), 99));

        Button btnWeek = (Button) findViewById(R.id.btnSelectWeekDays);
        btnWeek.setText(Event.getWeekDayList(mEvent.RecDayOfWeek));

        btnWeek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectWeekDays();

            }
        });

    }

    /**
     * Scratch array of checked weekdays, indexed Sunday = 0. selectWeekDays refills it each time
     * it opens the chooser.
     */
    protected boolean[] bselections = new boolean[7];

    /**
     * Opens a multi-choice list of short weekday names checked from the current mask. Only OK
     * writes the result back; Cancel leaves RecDayOfWeek as it was.
     */
    protected void selectWeekDays() {
        AlertDialog.Builder bldr = new AlertDialog.Builder(this.getContext());

        bldr.setTitle(R.string.choose_weekdays);

        String[] days = new String[7];
        int i;
        bselections = mEvent.getRecDaySelections(mEvent.RecDayOfWeek);

        for (i = 0; i < 7; i++)
            days[i] = DateUtils.getDayOfWeekString(i + 1,
                    DateUtils.LENGTH_SHORT);

        bldr.setMultiChoiceItems(days, bselections, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                    boolean isChecked) {

                    // Records each toggle in the array; nothing reaches mEvent until OK is
                    // pressed.
                    bselections[which] = isChecked;

            }
        });

        bldr.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Folds the array back into a mask and calls updateWeekly again so the button
                // label shows the new days.
                mEvent.RecDayOfWeek = setDayOfWeekSelection(bselections);
                updateWeekly();

            }
        });

        bldr.setNegativeButton(R.string.cancel, null);

        bldr.show();

    }

    /**
     * Inverse of getRecDaySelections-style arrays: it sets bit i for each true entry, so {true,
     * false, true, …false} gives 1 | 4 = 5. It reads indices 0 to 6, so the array needs at least
     * seven entries.
     */
    protected static int setDayOfWeekSelection(boolean[] bdays) {
        int val = 0;
        int j = 1;
        for (int i = 0; i < 7; i++) {
            if (bdays[i])
                val |= j;

            j <<= 1;
        }

        return val;

    }

    /**
     * Shows the shared rule area with the "days" label, hides all three detail groups, and shows
     * the interval clamped to 1–999.
     */
    protected void optionDaily() {
        findViewById(R.id.grpRecurrence).setVisibility(View.VISIBLE);
        findViewById(R.id.layRules).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.lbl_IntervalType)).setText(R.string.day_s_);

        findViewById(R.id.layWeekGroup).setVisibility(View.GONE);
        findViewById(R.id.layMonthGroup).setVisibility(View.GONE);
        findViewById(R.id.layYearGroup).setVisibility(View.GONE);


        this.updateDaily();

    }

    private void updateDaily() {

        EditText et = (EditText) findViewById(R.id.txtInterval);
        et.setText("" + Math.min(Math.max(mEvent.RecInterval, 1), 999));

    }

    /**
     * Hides the whole rule area, leaving only the end-rule and button controls.
     */
    protected void optionNone() {
        findViewById(R.id.grpRecurrence).setVisibility(View.GONE);
        findViewById(R.id.layRules).setVisibility(View.GONE);

    }

    /**
     * Cancel calls Dialog.cancel and OK calls dismiss. Neither one copies the edits anywhere; that
     * happens only through updateRecurrenceInfo.
     */
    private void setButtonHandlers() {
        Button btn = (Button) findViewById(R.id.btnCancel);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cancel();
            }
        });

        btn = (Button) findViewById(R.id.btnOK);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    /**
     * Writes the dialog's rule into evt. The rule fields are reset first, so any field the chosen
     * type does not use ends up at its default; when the rule says no repeat, evt is left cleared.
     */
    public void updateRecurrenceInfo(Event evt) {

        evt.IsRecurrence = false;
        evt.RecDayOfMonth = 0;
        evt.RecDayOfWeek = 0;
        evt.RecInterval = 1;
        evt.RecMonthOfYear = 0;
        evt.RecOccurrences = 0;
        evt.RecType = 0;
        evt.RecUntil = null;
        evt.RecWeekOfMonth = 0;

        if (mEvent.IsRecurrence) {

            // get the generics
            EditText et = (EditText) findViewById(R.id.txtInterval);
            String s = et.getText().toString();

            try {
                // Reads the interval text again, because the text watcher keeps the last good
                // value; text that fails to parse falls back to 1.
                mEvent.RecInterval = Integer.parseInt(s);
            } catch (Exception e) {
                mEvent.RecInterval = 1;
            }

            RadioButton radEndAfter = (RadioButton) findViewById(R.id.radEndAfter);
            RadioButton radEndBy = (RadioButton) findViewById(R.id.radEndBy);

            // The end rule follows the checked radio. An unparseable count gives 0 occurrences,
            // the same value "no end" uses.
            if (radEndAfter.isChecked()) {
                EditText et1 = (EditText) findViewById(R.id.txtEndAfter);
                String s1 = et1.getText().toString();
                try {
                    evt.RecOccurrences = Integer.parseInt(s1);
                } catch (Exception e) {
                    evt.RecOccurrences = 0;
                }

                evt.RecUntil = null;
            } else if (radEndBy.isChecked()) {
                evt.RecOccurrences = 0;
                // Uses mRecurrenceUntil, which updateEndDate last set from mEvent.RecUntil.
                evt.RecUntil = mRecurrenceUntil;
            } else {
                evt.RecOccurrences = 0;
                evt.RecUntil = null;
            }
            // get the specifics
            int diffcode = Calendar.DATE;

            evt.IsRecurrence = true;
            // Copies only the fields each type uses. A day of month that will not parse falls back
            // to today's day of month.
            switch (mEvent.RecType) {

                case 0: // daily
                    evt.RecType = mEvent.RecType;
                    evt.RecInterval = Math.min(999, mEvent.RecInterval);
                    break;
                case 1: // weekly
                    evt.RecType = mEvent.RecType;
                    evt.RecDayOfWeek = mEvent.RecDayOfWeek;
                    evt.RecInterval = Math.min(99, mEvent.RecInterval);
                    break;
                case 2: { // monthly on a day of the month
                    evt.RecType = mEvent.RecType;
                    EditText etdom = (EditText) findViewById(R.id.txtDayOfMonth);

                    String s1 = etdom.getText().toString();
                    try {
                        evt.RecDayOfMonth = Integer.parseInt(s1);
                    } catch (Exception e) {
                        evt.RecDayOfMonth = Calendar.getInstance().get(
                                Calendar.DAY_OF_MONTH);
                    }
                    evt.RecInterval = Math.min(99, mEvent.RecInterval);
                    diffcode = Calendar.MONTH;
                    break;
                }
                case 3: // monthly on the nth weekday
                    evt.RecType = mEvent.RecType;
                    evt.RecDayOfWeek = mEvent.RecDayOfWeek;
                    evt.RecWeekOfMonth = mEvent.RecWeekOfMonth;
                    evt.RecInterval = Math.min(99, mEvent.RecInterval);
                    diffcode = Calendar.MONTH;
                    break;
                case 5: { // yearly on a day of the month
                    evt.RecType = mEvent.RecType;
                    EditText ydom = (EditText) findViewById(R.id.txtYearDayOfMonth);

                    String s1 = ydom.getText().toString();
                    try {
                        evt.RecDayOfMonth = Integer.parseInt(s1);
                    } catch (Exception e) {
                        evt.RecDayOfMonth = Calendar.getInstance().get(
                                Calendar.DAY_OF_MONTH);
                    }

                    evt.RecMonthOfYear = mEvent.RecMonthOfYear;
                    evt.RecInterval = Math.min(1, mEvent.RecInterval);
                    diffcode = Calendar.YEAR;
                    break;
                }
                case 6: // yearly on the nth weekday
                    evt.RecType = mEvent.RecType;
                    evt.RecMonthOfYear = mEvent.RecMonthOfYear;
                    evt.RecWeekOfMonth = mEvent.RecWeekOfMonth;
                    evt.RecDayOfWeek = mEvent.RecDayOfWeek;
                    evt.RecInterval = Math.min(1, mEvent.RecInterval);
                    diffcode = Calendar.YEAR;
                    break;
            }

            // MUST set the start and end time
            if (evt.StartDateTime != null && evt.EndDateTime != null) {
                long diff = evt.EndDateTime.getTime()
                        - evt.StartDateTime.getTime();

                Calendar cal = Calendar.getInstance();

                cal.setTime(evt.StartDateTime);

                // Starts one interval before the current start, in diffcode units, and passes that
                // calendar to evt.getNextOcurrence.
                cal.add(diffcode, -evt.RecInterval);

                Calendar cal2 =  evt.getNextOcurrence(cal,cal,new IntWrapper(0));

                // The calendar returned by getNextOcurrence becomes the new start, and the same
                // object is then moved forward by the duration to give the end.
                evt.StartDateTime = cal2.getTime();

                cal2.add(Calendar.MILLISECOND, (int) diff);

                evt.EndDateTime = cal2.getTime();

            }

        }

    }
}
