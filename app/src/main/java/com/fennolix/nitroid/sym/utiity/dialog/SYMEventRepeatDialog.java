/*
 * Runs a full-screen dialog in which the user chooses whether and how a calendar Event repeats,
 * and when the repetition ends. setData stores the event, title and listener. onCreateDialog then
 * builds the inner SYMSRepeatDialog, so setData must come first. The repeat spinner picks a mode
 * and shows the weekly, monthly or yearly panel, and the end spinner picks never, after N, or by
 * date. Some edits go straight into the event (interval, IsRecurrence, RecUntil). Type, weekday
 * mask, month and week stay in working fields until updateRecurrenceInfo copies them into a target
 * event and moves its start and end onto the first matching date.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedDatePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.IntWrapper;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class SYMEventRepeatDialog extends
        SYMCustomDialogFragment {
    /**
     * Event being edited. Handlers write its RecInterval, IsRecurrence, StartDateTime and RecUntil
     * while the dialog is open, before Apply or Cancel, so Cancel does not undo those writes.
     */
    private Event mEvent = null;
    /**
     * Set in onCreateDialog. Until then it is null, and the outer updateRecurrenceInfo does
     * nothing.
     */
    private SYMSRepeatDialog mSYMRepeatDialog = null;

    /**
     * Sets the same inherited listener field as setData, so whichever of the two runs last decides
     * who gets onConfirmed and onCancelled.
     */
    public void setActionListener(SYMOnActionListener callBack) {
        mOnActionListener = callBack;
    }

    /**
     * Fills in a start of now when none is set and raises the interval to at least 1. The spinner
     * setup reads both.
     */
    public void setData(String title, Event event, boolean cancelable,
                        SYMOnActionListener callBack) {
        // The event must not be null: the checks just below read its fields without a guard.
        mOnActionListener = callBack;
        mTitle = title;
        mEvent = event;
        if (mEvent.StartDateTime == null) {
            mEvent.StartDateTime = new Date();
        }
        // Zero or negative intervals would fail the Apply check, so they start at 1.
        if (mEvent.RecInterval <= 0) {
            mEvent.RecInterval = 1;
        }
        // Read twice later: by Dialog.setCancelable in onCreateDialog, and by the background tap
        // handler that dismisses the dialog.
        isCancelable = cancelable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The constructor reads mEvent's recurrence fields at once, so setData must have run
        // before the framework calls this method.
        mSYMRepeatDialog = new SYMSRepeatDialog(getActivity(), mEvent);
        mSYMRepeatDialog.setCancelable(isCancelable);
        return mSYMRepeatDialog;
    }

    /**
     * Writes the dialog's current choices into evt through the inner dialog. The null check makes
     * it a no-op when no dialog has been created yet.
     */
    public void updateRecurrenceInfo(Event evt) {
        if (mSYMRepeatDialog != null)
            mSYMRepeatDialog.updateRecurrenceInfo(evt);
    }

    /**
     * Non-static inner dialog, so it can read the enclosing fragment's title, cancelable flag,
     * button texts and listener, and call getActivity().
     */
    class SYMSRepeatDialog extends Dialog {
        private RelativeLayout mTitleBar = null;
        private SYMRobotoTextView mTitleTextView = null;
        /**
         * Same object as the fragment's mEvent, handed over by the constructor.
         */
        Event mEvent = null;
        /**
         * Interval field. It is assigned only inside the first handleRepeatSpinner call, so the
         * option methods and Apply depend on onStart having run once.
         */
        private SYMRobotoEditTextView mETRepeat;


        /**
         * Returns false so the spinner still handles the touch and opens after the keyboard is
         * hidden.
         */
        View.OnTouchListener mSpinnerTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        };

        /**
         * The stored masks are copied before initView, because initYearView ends with
         * updateYearOptions, which reads them.
         */
        public SYMSRepeatDialog(Context context, Event event) {
            // The translucent, title-less theme lets the layout's own background view cover the
            // screen and serve as the area outside the content.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);

            mEvent = event;
            mRecDayOfWeek = mEvent.RecDayOfWeek;
            mRecMonthOfYear = mEvent.RecMonthOfYear;
            mRecWeekOfMonth = mEvent.RecWeekOfMonth;
            initView();
        }

        private void initView() {
            // Every findViewById call below depends on this layout being in place.
            StoopidHelpers.setContentViewWithCatch(SYMSRepeatDialog.this,
                    R.layout.sym_event_repeat_dlg);
            // Only this view is null-checked. Tap-to-dismiss is wired up only when the layout
            // contains it.
            View view = findViewById(R.id.dialogBackground);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap outside the content closes the dialog only when it is cancelable.
                        if (isCancelable) {
                            dismiss();
                        }
                    }
                });
            }
            // Kept as a field because fillUpViews hides the whole bar when there is no title.
            mTitleBar = (RelativeLayout) findViewById(R.id.titleLayout);
            mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
            // Swallow clicks on the title so they don't reach the background
            mTitleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            // The yearly, monthly and weekly panels are built here in the constructor. The repeat
            // spinner is built later in onStart, so its callback can already call optionYearly and
            // optionMonthly, which use the spinners made here.
            initYearView();
            initMonthView();
            // Only registers a size listener. The weekday circles are built once the container
            // reports its measured size.
            initWeeksView();
        }

        /**
         * Fills views and attaches button handlers each time the dialog starts. The spinners are
         * only built the first time, because of their null checks.
         */
        @Override
        protected void onStart() {
            super.onStart();
            fillUpViews();
            // Button labels are read from the fragment again on each start, so changed texts show
            // the next time the dialog appears.
            setButtonHandlers();
        }

        private void fillUpViews() {
            // The title text is set only when it is not null. A null title collapses the whole
            // title bar instead.
            if (mTitle != null) {
                mTitleTextView.setText(mTitle);
            }
            if (mTitleBar != null)
                mTitleBar.setVisibility(mTitle != null ? View.VISIBLE : View.GONE);

            handleRepeatSpinner();
            // Besides building the end spinner, this fills a default end date through
            // updateEndDate.
            handleEndRepeatSpinner();
        }

        /**
         * Labels for the five repeat positions, in the same order as mRepeatValues.
         */
        private String mRepeatArray[] = null;
        /**
         * Maps spinner position to the case number in the repeat callback's switch. As written,
         * each position maps to itself.
         */
        private int mRepeatValues[] = {0, 1, 2, 3, 4};
        /**
         * Overwritten on every repeat selection. The starting 1 is replaced before it is read.
         */
        private int repeatType = 1;
        private Spinner mRepeatSpinner = null;
        /**
         * End date that updateRecurrenceInfo hands out for the by-date option. updateEndDate keeps
         * it pointing at mEvent.RecUntil.
         */
        private Date mRecurrenceUntil = null;

        private void handleRepeatSpinner() {
            // Loaded once. The null check stops later onStart calls from reading the resource
            // again.
            if (mRepeatArray == null)
                mRepeatArray = getResources().getStringArray(R.array.Cal_Edit_recurrenceNames);

            // The spinner and its listeners are created once. A later onStart only reaches the
            // title update above.
            if (mRepeatSpinner == null) {
                mRepeatSpinner = (Spinner) findViewById(R.id.spn_repeat);

                // Each ArrayAdapter in this class is built the same way: a one-line item view for
                // the closed spinner and a one-line dropdown row.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, mRepeatArray);
                spinnerArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                mRepeatSpinner.setAdapter(spinnerArrayAdapter);
                // The position comes from the stored RecType through getCurrentRecTypeSelection.
                // The listener attached further down in this block sets up the panels when the
                // spinner reports that position.
                mRepeatSpinner.setSelection(getCurrentRecTypeSelection());

                mETRepeat = (SYMRobotoEditTextView)findViewById(R.id.edtRepeat);
                mETRepeat.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // Input that is not a number leaves RecInterval unchanged.
                    @Override
                    public void afterTextChanged(Editable s) {
                        try
                        {
                            // Every keystroke that parses is written straight into the event,
                            // including 0 or negative values. The clamps in the repeat callback
                            // and the option methods apply only when a mode is selected, and Apply
                            // refuses values of 0 or below.
                            mEvent.RecInterval = Integer.parseInt(s.toString());
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });


                // Panel views are captured as finals so the selection callback can show and hide
                // them without looking them up again.
                final View middleViewContainer = findViewById(R.id.middleViewContainer);
                final View repeatWeekContainer = findViewById(R.id.repeatWeekContainer);
                final View repeatMonthContainer = findViewById(R.id.repeatMonthContainer);
                final View repeatYearContainer = findViewById(R.id.repeatYearContainer);
                final View endrepeatMainLayout = findViewById(R.id.endrepeatMainLayout);
                final View repeatMainLayoutDivider = findViewById(R.id.repeatMainLayoutDivider);
                final View recursEveryTV = findViewById(R.id.recursEveryTV);
                final View edtRepeat = findViewById(R.id.edtRepeat);

                // Working copies are taken from the event; the spinner callbacks change these
                // rather than the event.
                mRecType = mEvent.RecType;
                // The weekday spinner callbacks replace mRecDayOfWeek with a single-bit mask. This
                // re-read starts again from the event's full stored mask.
                mRecDayOfWeek = mEvent.RecDayOfWeek;

                // The shared touch listener hides the keyboard before the dropdown opens, so the
                // list is not covered.
                mRepeatSpinner.setOnTouchListener(mSpinnerTouchListener);
                mRepeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {

                        // Child 0 is the view showing the selected item. It is restyled on each
                        // selection, and it can be null before the spinner has been laid out.
                        if (((TextView) parent.getChildAt(0)) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(getActivity()
                                    .getResources().getColor(R.color.sym_cyan_blue));
                            ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    16.0F);

                        }

                        // Spinner positions 0..4 map to internal modes. Position 0 gives mRecType
                        // -1 (none), 1 gives 0 (daily), 2 gives 1 (weekly), 3 gives 2 or 3
                        // (monthly), and 4 gives 5 or 6 (yearly).
                        repeatType = mRepeatValues[position];

                        // The end-repeat spinner is created after this one in fillUpViews, and is
                        // in place by the time the selection callback runs.
                        mEndRepeatSpinner.setVisibility(View.GONE);
                        switch (repeatType) {
                            case 0:
                                // No-repeat mode hides every recurrence control. Setting
                                // IsRecurrence to false on the event also makes
                                // updateRecurrenceInfo return without changing anything.
                                endrepeatMainLayout.setVisibility(View.GONE);
                                mEndRepeatSpinner.setVisibility(View.GONE);
                                repeatMainLayoutDivider.setVisibility(View.GONE);
                                recursEveryTV.setVisibility(View.GONE);
                                edtRepeat.setVisibility(View.GONE);
                                mRecType = -1;
                                middleViewContainer.setVisibility(View.GONE);
                                mEvent.IsRecurrence = false;
                                break;
                            case 1:
                                // Daily mode shows the interval field and the end controls, but no
                                // middle panel, because daily has no extra options.
                                recursEveryTV.setVisibility(View.VISIBLE);
                                edtRepeat.setVisibility(View.VISIBLE);

                                endrepeatMainLayout.setVisibility(View.VISIBLE);
                                mEndRepeatSpinner.setVisibility(View.VISIBLE);
                                repeatMainLayoutDivider.setVisibility(View.VISIBLE);
                                middleViewContainer.setVisibility(View.GONE);
                                mEvent.IsRecurrence = true;
                                mRecType = 0;
                                // The daily interval is capped at 999 and the weekly and monthly
                                // ones at 99. The yearly interval is only raised to at least 1.
                                mEvent.RecInterval = Math.min(999,
                                        mEvent.RecInterval);

                                // The displayed text is clamped to 1..999 even if RecInterval
                                // stayed below 1. For example, RecInterval 0 shows "1", and the
                                // text watcher then parses "1" back into RecInterval.
                                String Interval = "" + Math.min(Math.max(mEvent.RecInterval, 1), 999);
                                mETRepeat.setText(Interval);
                                // Puts the cursor after the last digit so typing continues at the
                                // end.
                                mETRepeat.setSelection(Interval.length());

                                break;
                            case 2:
                                recursEveryTV.setVisibility(View.VISIBLE);
                                edtRepeat.setVisibility(View.VISIBLE);

                                endrepeatMainLayout.setVisibility(View.VISIBLE);
                                mEndRepeatSpinner.setVisibility(View.VISIBLE);
                                repeatMainLayoutDivider.setVisibility(View.VISIBLE);
                                middleViewContainer.setVisibility(View.VISIBLE);
                                repeatWeekContainer.setVisibility(View.VISIBLE);
                                repeatMonthContainer.setVisibility(View.GONE);
                                repeatYearContainer.setVisibility(View.GONE);
                                mEvent.IsRecurrence = true;
                                mRecType = 1;
                                mEvent.RecInterval = Math.min(99,
                                        mEvent.RecInterval);

                                // With no weekday ticked, the weekday of the start date is used.
                                // Calendar DAY_OF_WEEK runs 1..7, so Wednesday (4) becomes index 3
                                // and mask 8.
                                if (setDayOfWeekSelection(bselections) == 0)
                                {
                                    // Starts at the current date and is moved to the event's start
                                    // only when the helper accepts StartDateTime.
                                    Calendar cal = Calendar.getInstance();

                                    if (!StoopidHelpers.isNullOrEmpty(mEvent.StartDateTime)) {
                                        cal.setTime(mEvent.StartDateTime);
                                    }
                                    mRecDayOfWeek = setWeekDay(cal.get(Calendar.DAY_OF_WEEK) - 1);
                                    // Also ticks that day in bselections, the array Apply folds
                                    // into the weekly mask, so the fallback day is saved too.
                                    bselections[cal.get(Calendar.DAY_OF_WEEK) - 1] = true;
                                }
                                // Only refreshes the interval text. The day circles come from
                                // bselections when UpdateWeeksTask builds them.
                                optionWeekly();
                                break;
                            case 3:
                                recursEveryTV.setVisibility(View.VISIBLE);
                                edtRepeat.setVisibility(View.VISIBLE);

                                endrepeatMainLayout.setVisibility(View.VISIBLE);
                                mEndRepeatSpinner.setVisibility(View.VISIBLE);
                                repeatMainLayoutDivider.setVisibility(View.VISIBLE);
                                middleViewContainer.setVisibility(View.VISIBLE);
                                repeatWeekContainer.setVisibility(View.GONE);
                                repeatMonthContainer.setVisibility(View.VISIBLE);
                                repeatYearContainer.setVisibility(View.GONE);
                                // Monthly mode shows only the month container inside the middle
                                // panel. Its two rows are then set up by optionMonthly.
                                mEvent.IsRecurrence = true;
                                // Keeps the current monthly variant when switching back to
                                // monthly; otherwise it defaults to day-of-month (2).
                                if(!(mRecType == 2 || mRecType == 3))
                                {
                                    mRecType = 2;
                                }
                                mEvent.RecInterval = Math.min(99,
                                        mEvent.RecInterval);
                                // Picks the checked monthly row from mRecType and positions its
                                // spinners.
                                optionMonthly();
                                break;
                            case 4:
                                recursEveryTV.setVisibility(View.VISIBLE);
                                edtRepeat.setVisibility(View.VISIBLE);

                                endrepeatMainLayout.setVisibility(View.VISIBLE);
                                mEndRepeatSpinner.setVisibility(View.VISIBLE);
                                repeatMainLayoutDivider.setVisibility(View.VISIBLE);
                                middleViewContainer.setVisibility(View.VISIBLE);
                                repeatWeekContainer.setVisibility(View.GONE);
                                repeatMonthContainer.setVisibility(View.GONE);
                                repeatYearContainer.setVisibility(View.VISIBLE);
                                // Yearly mode shows only the year container. optionYearly decides
                                // which of the two yearly rows is checked.
                                mEvent.IsRecurrence = true;
                                // Keeps the current yearly variant; otherwise it defaults to
                                // day-of-month-of-year (5).
                                if(!(mRecType == 5 || mRecType == 6))
                                    mRecType = 5;

                                mEvent.RecInterval = Math.max(1, mEvent.RecInterval);
                                // Also sets the interval text, which the text watcher parses back
                                // into the event.
                                optionYearly();
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
            }
        }

        /**
         * Turns a 0-based day index into a single-bit mask: 1 shifted left "on" times. For
         * example, 3 gives 8. An index of 0 or less gives 1.
         */
        protected int setWeekDay(int on) {
            int val = 1;
            // Shifts left once per step. For example, on = 6 gives 64, the seventh weekday bit.
            for (int i = 0; i < on; i++){
                val = val << 1;
            }
            return val;
        }

        /**
         * Inverse of setWeekDay: returns the index of the lowest set bit among the seven day bits.
         * For example, a mask of 20 (binary 10100) gives 2. A mask with none of those bits set
         * gives 0, so the first weekday entry is selected.
         */
        private int getWeekDay(int DOW) {
            int val = 1;
            for (int i = 0; i < 7; i++) {
                // Tests one bit at a time, from bit 0 upward, so the first match is the lowest
                // weekday.
                if ((DOW & val) == val) {
                    return i;
                }
                val = val << 1;
            }
            return 0;
        }

        /**
         * Resets both yearly radio rows to unchecked, then checks the one matching mRecType (6 or
         * otherwise 5) and shows its options.
         */
        protected void optionYearly() {
            // The interval text is raised to at least 1 but has no upper cap, unlike the daily,
            // weekly and monthly modes.
            String Interval = "" + Math.max(mEvent.RecInterval, 1);
            mETRepeat.setText(Interval);
            mETRepeat.setSelection(Interval.length());


            // Both rows are put into a known unchecked state first, so what ends up visible
            // depends only on the branch below.
            View radioBtnSpecificDayweekmonthOfYearOptions = findViewById(R.id.specificdayweekmonthOfYearRowOptions);
            TextView radioBtnSpecificDayweekmonthOfYearTitle = (TextView) findViewById(R.id.radioBtnSpecificDayweekmonthOfYearTitle);
            ImageView radioBtnSpecificDayweekmonthOfYear = (ImageView) findViewById(R.id.radioBtnSpecificDayweekmonthOfYear);
            radioBtnSpecificDayweekmonthOfYear.setTag(Boolean.valueOf(false));
            radioBtnSpecificDayweekmonthOfYearTitle
                    .setTextColor(UIHelpers
                            .getThemedColor(
                                    getContext(),
                                    R.attr.SymLabelBlack,
                                    getResources().getColor(R.color.black)));
            radioBtnSpecificDayweekmonthOfYearOptions
                    .setVisibility(View.GONE);
            radioBtnSpecificDayweekmonthOfYear
                    .setImageResource(R.drawable.but_radio_default);

            View options = findViewById(R.id.specificdayOfYearRowOptions);
            TextView radioBtnSpecificDayOfYearTitle = (TextView) findViewById(R.id.radioBtnSpecificDayOfYearTitle);
            ImageView radioBtnSpecificYear = (ImageView) findViewById(R.id.radioBtnSpecificDayOfYear);
            radioBtnSpecificYear.setTag(Boolean.valueOf(false));
            options.setVisibility(View.GONE);
            radioBtnSpecificDayOfYearTitle.setTextColor(UIHelpers
                    .getThemedColor(
                            getContext(),
                            R.attr.SymLabelBlack,
                            getResources().getColor(R.color.black)));
            radioBtnSpecificYear
                    .setImageResource(R.drawable.but_radio_default);

            boolean isChecked;
            // Variant 6 checks the weekday-of-month row. The same expressions, with isChecked
            // flipped, then draw the day-of-month row unchecked.
            if (mRecType == 6) {
                isChecked = true;
                radioBtnSpecificDayweekmonthOfYear
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnSpecificDayweekmonthOfYear.setTag(Boolean.valueOf(isChecked));
                radioBtnSpecificDayweekmonthOfYearTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                radioBtnSpecificDayweekmonthOfYearOptions
                        .setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // Flipping the boolean lets the same ternaries draw the other row in the opposite
                // state.
                isChecked = !isChecked;
                radioBtnSpecificYear
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                radioBtnSpecificDayOfYearTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                options.setVisibility(isChecked ? View.VISIBLE
                        : View.GONE);

            } else {
                // Any variant other than 6, including 5 or a leftover value, checks the
                // day-of-month row.
                isChecked = true;

                radioBtnSpecificYear
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                radioBtnSpecificDayOfYearTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                options.setVisibility(isChecked ? View.VISIBLE
                        : View.GONE);

                isChecked = !isChecked;
                radioBtnSpecificDayweekmonthOfYear
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnSpecificDayweekmonthOfYear.setTag(Boolean.valueOf(isChecked));
                radioBtnSpecificDayweekmonthOfYearTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                radioBtnSpecificDayweekmonthOfYearOptions
                        .setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            // Moves the visible row's spinners to match the working month, week and day values.
            updateYearOptions();
        }

        /**
         * Sets the yearly spinners from the working fields. Each spinner's listener then writes
         * its position back into the matching working field, so the two stay in step.
         */
        private void updateYearOptions() {
            // Type 6 means the Nth weekday of a month; otherwise the day of month of a month is
            // used. The month is clamped to 1..12 and the week to 1..5 before being turned into
            // 0-based positions.
            if (mRecType == 6) {
                // On the [Weekcount] [WeekDay] of [MonthName] = [RecDayOfWeek
                // Combo][RecWeekOfMonth][RecMonthOfYear]
                int monthval = Math.max(Math.min(mRecMonthOfYear, 12), 1);
                // Example: mRecMonthOfYear 0 becomes 1 and selects position 0, and 14 becomes 12
                // and selects position 11.
                mYearOption2MonthSpinner.setSelection(monthval - 1);
                // The lowest set bit picks the weekday. A mask of 10 (bits 1 and 3) selects
                // position 1.
                mYearOption2WeekDaySpinner.setSelection(getWeekDay(mRecDayOfWeek));
                // Example: week 0 becomes 1 (position 0), and 7 becomes 5 (position 4).
                int wkCount = Math.min(Math.max(mRecWeekOfMonth, 1), 5);
                mYearOption2WeekSpinner.setSelection(wkCount - 1);
            } else {
                // On the [DayOfMonth] of [MonthName][RecDayOfMonth][RecMonthOfYear]
                int val;
                // Both branches take the day from the start date, so the spinner shows the start
                // date's day of the month.
                if (mEvent.RecDayOfMonth <= 0) {
                    // Date.getDate returns the day of the month, 1..31, in the default time zone.
                    val = mEvent.StartDateTime.getDate();
                } else {
                    val = mEvent.StartDateTime.getDate();
                    int maxDays = val;
                    if (val > maxDays)
                        val = maxDays;
                }
                // For a start on the 15th this selects position 14. A start on the 31st needs at
                // least 31 entries in the days array.
                mYearOption1DaysSpinner.setSelection(val - 1);

                // Month clamp as in the weekday branch. For example, month 3 selects position 2.
                val = Math.max(Math.min(mRecMonthOfYear, 12), 1);
                mYearOption1MonthSpinner.setSelection(val - 1);
            }
        }

        /**
         * Same pattern as optionYearly for the monthly rows, where 3 selects the weekday row and
         * anything else selects the day row. The interval is clamped to 1..99.
         */
        protected void optionMonthly() {
            // Example: RecInterval 0 shows "1" and 150 shows "99". The watcher then writes the
            // shown value back into the event.
            String Interval = "" + Math.min(Math.max(mEvent.RecInterval, 1), 99);
            mETRepeat.setText(Interval);
            mETRepeat.setSelection(Interval.length());

            // Local names here reuse the yearly names, but the view ids are the monthly rows.
            View radioBtnspecificdayweekOfMonthRowOptions = findViewById(R.id.radioBtnspecificdayweekOfMonthRowOptions);
            TextView radioBtnspecificdayweekOfMonthRowTitle = (TextView) findViewById(R.id.radioBtnspecificdayweekOfMonthRowTitle);
            ImageView radioBtnspecificdayweekOfMonthRow = (ImageView) findViewById(R.id.radioBtnspecificdayweekOfMonthRow);
            radioBtnspecificdayweekOfMonthRow.setTag(Boolean.valueOf(false));
            radioBtnspecificdayweekOfMonthRowTitle
                    .setTextColor(UIHelpers
                            .getThemedColor(
                                    getContext(),
                                    R.attr.SymLabelBlack,
                                    getResources().getColor(R.color.black)));
            radioBtnspecificdayweekOfMonthRowOptions
                    .setVisibility(View.GONE);
            radioBtnspecificdayweekOfMonthRow
                    .setImageResource(R.drawable.but_radio_default);

            View options = findViewById(R.id.specificdayOfMonthRowOptions);
            TextView radioBtnSpecificDayOfYearTitle = (TextView) findViewById(R.id.radioBtnSpecificDayOfMonthTitle);
            ImageView radioBtnSpecificYear = (ImageView) findViewById(R.id.radioBtnSpecificDayOfMonth);
            radioBtnSpecificYear.setTag(Boolean.valueOf(false));
            options.setVisibility(View.GONE);
            radioBtnSpecificDayOfYearTitle.setTextColor(UIHelpers
                    .getThemedColor(
                            getContext(),
                            R.attr.SymLabelBlack,
                            getResources().getColor(R.color.black)));
            radioBtnSpecificYear
                    .setImageResource(R.drawable.but_radio_default);

            boolean isChecked;
            // Variant 3 checks the weekday row. Any other value, including 2 or a leftover yearly
            // type, checks the day row.
            if (mRecType == 3) {
                isChecked = true;
                radioBtnspecificdayweekOfMonthRow
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnspecificdayweekOfMonthRow.setTag(Boolean.valueOf(isChecked));
                radioBtnspecificdayweekOfMonthRowTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                radioBtnspecificdayweekOfMonthRowOptions
                        .setVisibility(isChecked ? View.VISIBLE : View.GONE);

                isChecked = !isChecked;
                radioBtnSpecificYear
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                radioBtnSpecificDayOfYearTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                options.setVisibility(isChecked ? View.VISIBLE
                        : View.GONE);

            } else {
                isChecked = true;

                radioBtnSpecificYear
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                radioBtnSpecificDayOfYearTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                options.setVisibility(isChecked ? View.VISIBLE
                        : View.GONE);

                isChecked = !isChecked;
                radioBtnspecificdayweekOfMonthRow
                        .setImageResource(isChecked ? R.drawable.but_radio_select
                                : R.drawable.but_radio_default);
                radioBtnspecificdayweekOfMonthRow.setTag(Boolean.valueOf(isChecked));
                radioBtnspecificdayweekOfMonthRowTitle
                        .setTextColor(isChecked ? getResources().getColor(
                                R.color.sym_cyan_blue) : UIHelpers
                                .getThemedColor(getContext(),
                                        R.attr.SymLabelBlack,
                                        getResources()
                                                .getColor(R.color.black)));
                radioBtnspecificdayweekOfMonthRowOptions
                        .setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            // Positions the monthly spinners for the checked row.
            updateMonthOptions();
        }

        /**
         * Monthly version of updateYearOptions. It has no month spinner, because the month comes
         * from the interval.
         */
        protected void updateMonthOptions() {

            // Type 3 means the Nth weekday each month, with the week clamped to 1..5. Otherwise
            // the start date's day of the month is shown.
            if (mRecType == 3) {

                // On the [Weekcount] [WeekDay] of every [mEvent.RecInterval]
                // month = [RecDayOfWeek Combo][RecWeekOfMonth]
                int wkCount = Math.min(Math.max(mRecWeekOfMonth, 1), 5);
                // Example: mRecWeekOfMonth 0 selects position 0, and 9 selects position 4.
                mMonthOption2WeekSpinner.setSelection(wkCount - 1);
                // Uses the working mask, not the event's. A mask of 4 selects position 2.
                mMonthOption2DaySpinner.setSelection(getWeekDay(mRecDayOfWeek));

            } else {

                // On day [] of every [] month = [RecDayOfMonth] Day.
                int val;
                if (mEvent.RecDayOfMonth <= 0) {
                    val = mEvent.StartDateTime.getDate();
                } else {
                    val = mEvent.StartDateTime.getDate();
                    int maxDays = val;
                    if (val > maxDays)
                        val = maxDays;
                }
                // The day spinner's listener stores this position in mSelectedOnDayOptionForMonth,
                // and updateRecurrenceInfo adds 1. A start on the 15th gives position 14 and then
                // RecDayOfMonth 15.
                mMonthOption1DaysSpinner.setSelection(val - 1);
            }
        }

        /**
         * Only the interval field changes for weekly; the day circles are built by
         * UpdateWeeksTask.
         */
        protected void optionWeekly() {
            // Example: RecInterval 120 shows "99" and 0 shows "1". The watcher then stores that
            // value in the event.
            String Interval = "" + Math.min(Math.max(mEvent.RecInterval, 1), 99);
            mETRepeat.setText(Interval);
            mETRepeat.setSelection(Interval.length());

        }

        /**
         * The Option1 spinners serve the day-of-month yearly variant (5). The Option2 spinners
         * serve the Nth-weekday yearly variant (6), as updateYearOptions shows.
         */
        private Spinner mYearOption1DaysSpinner = null;
        private Spinner mYearOption1MonthSpinner = null;
        private Spinner mYearOption2MonthSpinner = null;
        private Spinner mYearOption2WeekSpinner = null;
        private Spinner mYearOption2WeekDaySpinner = null;

        /**
         * Last 0-based position of the yearly day spinner. updateRecurrenceInfo turns it into
         * RecDayOfMonth for type 5 by adding 1.
         */
        private int mSelectedOnDayOptionForYear = 0;

        /**
         * Builds the five yearly spinners and links each to a working field. It also turns the two
         * image rows into a radio pair whose checked state is the Boolean tag on each ImageView.
         */
        private void initYearView() {
            // The same days array backs the monthly day spinner, and its positions are read as day
            // minus 1.
            String[] days = getResources().getStringArray(R.array.cal_days);

            mYearOption1DaysSpinner = (Spinner) findViewById(R.id.spn_specificdayOfYearRowDay);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, days);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mYearOption1DaysSpinner.setAdapter(spinnerArrayAdapter);
            mYearOption1DaysSpinner.setOnTouchListener(mSpinnerTouchListener);
            mYearOption1DaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);

                    }

                    // Only the position is stored here. It becomes a day of the month only when
                    // updateRecurrenceInfo adds 1.
                    mSelectedOnDayOptionForYear = position;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            String[] months = getResources().getStringArray(R.array.Cal_months);
            // Month names. Position 0 is stored as month 1 by the listener below.
            mYearOption1MonthSpinner = (Spinner) findViewById(R.id.spn_specificdayOfYearRowMonth);
            ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, months);
            spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mYearOption1MonthSpinner.setAdapter(spinnerArrayAdapter1);
            mYearOption1MonthSpinner.setOnTouchListener(mSpinnerTouchListener);
            mYearOption1MonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // Month positions are 0-based, so 0 is stored as month 1.
                    mRecMonthOfYear = position + 1;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Declared empty and filled later for the week and weekday adapters.
            ArrayAdapter<String> spinnerArrayAdapter2 = null;
            mYearOption2MonthSpinner = (Spinner) findViewById(R.id.spn_specificdayweekmonthOfYearRowMonth);
            // Both yearly month spinners share one adapter of month names.
            mYearOption2MonthSpinner.setAdapter(spinnerArrayAdapter1);
            mYearOption2MonthSpinner.setOnTouchListener(mSpinnerTouchListener);
            mYearOption2MonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // Both yearly month spinners write the same field, so the one changed last
                    // decides RecMonthOfYear for types 5 and 6.
                    mRecMonthOfYear = position + 1;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            String[] weeks = getResources().getStringArray(R.array.recurrence_weekoffsets);
            mYearOption2WeekSpinner = (Spinner) findViewById(R.id.spn_specificdayweekmonthOfYearRowWeek);
            spinnerArrayAdapter2 = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, weeks);
            spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mYearOption2WeekSpinner.setAdapter(spinnerArrayAdapter2);
            mYearOption2WeekSpinner.setOnTouchListener(mSpinnerTouchListener);
            mYearOption2WeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // Positions 0..4 become weeks 1..5, matching the clamp in updateYearOptions.
                    mRecWeekOfMonth = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            String[] weekDays = getResources().getStringArray(R.array.Cal_WeekNames);
            mYearOption2WeekDaySpinner = (Spinner) findViewById(R.id.spn_specificdayweekmonthOfYearRowDay);
            spinnerArrayAdapter2 = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, weekDays);
            spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mYearOption2WeekDaySpinner.setAdapter(spinnerArrayAdapter2);
            mYearOption2WeekDaySpinner.setOnTouchListener(mSpinnerTouchListener);
            mYearOption2WeekDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // The selected weekday is stored as a single-bit mask, so only one day is kept
                    // for the weekday variants.
                    mRecDayOfWeek = setWeekDay(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Both radio rows start unchecked with their panels hidden. optionYearly picks the
            // checked row once a yearly mode is chosen.
            final View radioBtnSpecificDayweekmonthOfYearOptions = findViewById(R.id.specificdayweekmonthOfYearRowOptions);
            final TextView radioBtnSpecificDayweekmonthOfYearTitle = (TextView) findViewById(R.id.radioBtnSpecificDayweekmonthOfYearTitle);
            final ImageView radioBtnSpecificDayweekmonthOfYear = (ImageView) findViewById(R.id.radioBtnSpecificDayweekmonthOfYear);
            radioBtnSpecificDayweekmonthOfYear.setTag(Boolean.valueOf(false));
            radioBtnSpecificDayweekmonthOfYearTitle
                    .setTextColor(UIHelpers
                            .getThemedColor(
                                    getContext(),
                                    R.attr.SymLabelBlack,
                                    getResources().getColor(R.color.black)));
            radioBtnSpecificDayweekmonthOfYearOptions
                    .setVisibility(View.GONE);
            radioBtnSpecificDayweekmonthOfYear
                    .setImageResource(R.drawable.but_radio_default);

            final View options = findViewById(R.id.specificdayOfYearRowOptions);
            final TextView radioBtnSpecificDayOfYearTitle = (TextView) findViewById(R.id.radioBtnSpecificDayOfYearTitle);
            final ImageView radioBtnSpecificYear = (ImageView) findViewById(R.id.radioBtnSpecificDayOfYear);
            radioBtnSpecificYear.setTag(Boolean.valueOf(false));
            options.setVisibility(View.GONE);
            radioBtnSpecificDayOfYearTitle
                    .setTextColor(UIHelpers
                            .getThemedColor(
                                    getContext(),
                                    R.attr.SymLabelBlack,
                                    getResources().getColor(R.color.black)));
            radioBtnSpecificYear
                    .setImageResource(R.drawable.but_radio_default);

            radioBtnSpecificYear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The radio state is kept as a Boolean tag. Clicking the row that is already
                    // checked does nothing.
                    boolean isChecked = (Boolean) v.getTag();
                    if (isChecked)
                        return;
                    isChecked = true;

                    // Checking this row switches the yearly variant to day-of-month (5).
                    mRecType = 5;

                    radioBtnSpecificYear
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                    radioBtnSpecificDayOfYearTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    options.setVisibility(isChecked ? View.VISIBLE
                            : View.GONE);

                    // After the flip, the same expressions draw the weekday row unchecked and hide
                    // its panel.
                    isChecked = !isChecked;
                    radioBtnSpecificDayweekmonthOfYear
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnSpecificDayweekmonthOfYear.setTag(Boolean.valueOf(isChecked));
                    radioBtnSpecificDayweekmonthOfYearTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    radioBtnSpecificDayweekmonthOfYearOptions
                            .setVisibility(isChecked ? View.VISIBLE
                                    : View.GONE);

                    // Moves the spinners to match the newly shown variant.
                    updateYearOptions();
                }
            });
            radioBtnSpecificDayweekmonthOfYear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChecked = (Boolean) v.getTag();
                    if (isChecked)
                        return;

                    // The tag was false here, so the other row is shown unchecked and this one
                    // checked after the flip below.
                    mRecType = 6;

                    // isChecked is still false here, so this block draws the day-of-month row
                    // unchecked.
                    radioBtnSpecificYear
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                    radioBtnSpecificDayOfYearTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    options.setVisibility(isChecked ? View.VISIBLE
                            : View.GONE);

                    // Now true, so the weekday row is drawn checked and its panel shown.
                    isChecked = !isChecked;
                    radioBtnSpecificDayweekmonthOfYear
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnSpecificDayweekmonthOfYear.setTag(Boolean.valueOf(isChecked));
                    radioBtnSpecificDayweekmonthOfYearTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    radioBtnSpecificDayweekmonthOfYearOptions
                            .setVisibility(isChecked ? View.VISIBLE
                                    : View.GONE);

                    updateYearOptions();
                }
            });
            // Spinner positions are set while both panels are still hidden. optionYearly sets them
            // again when a yearly mode is selected.
            updateYearOptions();
        }

        /**
         * Monthly spinners. Option1 is the day of the month (type 2), and Option2 is the week and
         * weekday (type 3).
         */
        private Spinner mMonthOption1DaysSpinner = null;
        private Spinner mMonthOption2WeekSpinner = null;
        private Spinner mMonthOption2DaySpinner = null;
        /**
         * 0-based position of the monthly day spinner. updateRecurrenceInfo adds 1 to get
         * RecDayOfMonth for type 2.
         */
        private int mSelectedOnDayOptionForMonth = 0;

        /**
         * Builds the monthly spinners and radio pair in the same way as initYearView, without a
         * month spinner. It sets the Nth-weekday spinners from the event directly.
         */
        private void initMonthView() {
            String[] days = getResources().getStringArray(R.array.cal_days);

            mMonthOption1DaysSpinner = (Spinner) findViewById(R.id.spn_specificdayOfMonthRowDay);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, days);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mMonthOption1DaysSpinner.setAdapter(spinnerArrayAdapter);
            mMonthOption1DaysSpinner.setOnTouchListener(mSpinnerTouchListener);
            mMonthOption1DaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // Only the position is kept. It becomes a day of the month in
                    // updateRecurrenceInfo.
                    mSelectedOnDayOptionForMonth = position;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ArrayAdapter<String> spinnerArrayAdapter2 = null;
            String[] weeks = getResources().getStringArray(R.array.recurrence_weekoffsets);
            mMonthOption2WeekSpinner = (Spinner) findViewById(R.id.spn_radioBtnspecificdayweekOfMonthRowWeek);
            spinnerArrayAdapter2 = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, weeks);
            spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mMonthOption2WeekSpinner.setAdapter(spinnerArrayAdapter2);
            mMonthOption2WeekSpinner.setOnTouchListener(mSpinnerTouchListener);
            mMonthOption2WeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // Shares mRecWeekOfMonth with the yearly week spinner, so the last one changed
                    // wins.
                    mRecWeekOfMonth = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            String[] weekDays = getResources().getStringArray(R.array.Cal_WeekNames);
            mMonthOption2DaySpinner = (Spinner) findViewById(R.id.spn_radioBtnspecificdayweekOfMonthRowDay);
            spinnerArrayAdapter2 = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, weekDays);
            spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mMonthOption2DaySpinner.setAdapter(spinnerArrayAdapter2);
            mMonthOption2DaySpinner.setOnTouchListener(mSpinnerTouchListener);
            mMonthOption2DaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                .getColor(R.color.sym_cyan_blue));
                        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                16.0F);
                    }
                    // Shares mRecDayOfWeek with the yearly weekday spinner, and reduces it to one
                    // bit.
                    mRecDayOfWeek = setWeekDay(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Initial positions come from the event's stored values, clamped and converted to
            // 0-based.
            mMonthOption2WeekSpinner.setSelection(Math.min(Math.max(mEvent.RecWeekOfMonth, 1), 5) - 1);
            // Reads the event's stored mask rather than the working copy. A stored mask of 4
            // selects position 2.
            mMonthOption2DaySpinner.setSelection(getWeekDay(mEvent.RecDayOfWeek));

            final View radioBtnspecificdayweekOfMonthRowOptions = findViewById(R.id.radioBtnspecificdayweekOfMonthRowOptions);
            final TextView radioBtnspecificdayweekOfMonthRowTitle = (TextView) findViewById(R.id.radioBtnspecificdayweekOfMonthRowTitle);
            final ImageView radioBtnspecificdayweekOfMonthRow = (ImageView) findViewById(R.id.radioBtnspecificdayweekOfMonthRow);
            radioBtnspecificdayweekOfMonthRow.setTag(Boolean.valueOf(false));
            radioBtnspecificdayweekOfMonthRowTitle
                    .setTextColor(UIHelpers
                            .getThemedColor(
                                    getContext(),
                                    R.attr.SymLabelBlack,
                                    getResources().getColor(R.color.black)));
            radioBtnspecificdayweekOfMonthRowOptions
                    .setVisibility(View.GONE);
            radioBtnspecificdayweekOfMonthRow
                    .setImageResource(R.drawable.but_radio_default);

            // The local names say Year, but the ids are the day-of-month row of the monthly panel.
            final View options = findViewById(R.id.specificdayOfMonthRowOptions);
            final TextView radioBtnSpecificDayOfYearTitle = (TextView) findViewById(R.id.radioBtnSpecificDayOfMonthTitle);
            final ImageView radioBtnSpecificYear = (ImageView) findViewById(R.id.radioBtnSpecificDayOfMonth);
            radioBtnSpecificYear.setTag(Boolean.valueOf(false));
            options.setVisibility(View.GONE);
            radioBtnSpecificDayOfYearTitle.setTextColor(UIHelpers
                    .getThemedColor(
                            getContext(),
                            R.attr.SymLabelBlack,
                            getResources().getColor(R.color.black)));
            radioBtnSpecificYear
                    .setImageResource(R.drawable.but_radio_default);

            radioBtnSpecificYear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChecked = (Boolean) v.getTag();
                    if (isChecked)
                        return;
                    // Checking this row switches the monthly variant to day-of-month (2) and
                    // unchecks the weekday row.
                    mRecType = 2;
                    // isChecked is false here, so these lines draw the weekday row unchecked and
                    // hide its panel.
                    radioBtnspecificdayweekOfMonthRow
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnspecificdayweekOfMonthRow.setTag(Boolean.valueOf(isChecked));
                    radioBtnspecificdayweekOfMonthRowTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    radioBtnspecificdayweekOfMonthRowOptions
                            .setVisibility(isChecked ? View.VISIBLE
                                    : View.GONE);

                    // After the flip, the day row is drawn checked and its day spinner shown.
                    isChecked = !isChecked;
                    radioBtnSpecificYear
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                    radioBtnSpecificDayOfYearTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    options.setVisibility(isChecked ? View.VISIBLE
                            : View.GONE);

                    // Moves the visible spinner to the start date's day.
                    updateMonthOptions();
                }
            });
            radioBtnspecificdayweekOfMonthRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChecked = (Boolean) v.getTag();
                    if (isChecked)
                        return;
                    // Checking this row switches the monthly variant to Nth weekday (3).
                    mRecType = 3;
                    // isChecked is false, so this block unchecks the day row.
                    radioBtnSpecificYear
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnSpecificYear.setTag(Boolean.valueOf(isChecked));
                    radioBtnSpecificDayOfYearTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    options.setVisibility(isChecked ? View.VISIBLE
                            : View.GONE);

                    isChecked = !isChecked;
                    radioBtnspecificdayweekOfMonthRow
                            .setImageResource(isChecked ? R.drawable.but_radio_select
                                    : R.drawable.but_radio_default);
                    radioBtnspecificdayweekOfMonthRow.setTag(Boolean.valueOf(isChecked));
                    radioBtnspecificdayweekOfMonthRowTitle
                            .setTextColor(isChecked ? getResources().getColor(
                                    R.color.sym_cyan_blue) : UIHelpers
                                    .getThemedColor(getContext(),
                                            R.attr.SymLabelBlack,
                                            getResources()
                                                    .getColor(R.color.black)));
                    radioBtnspecificdayweekOfMonthRowOptions
                            .setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    // Positions the week and weekday spinners from the working values.
                    updateMonthOptions();
                }
            });
        }

        /**
         * Seven weekday flags. Index 0 is Sunday and 6 is Saturday, matching Calendar.DAY_OF_WEEK
         * minus 1 and bit i of the weekly mask.
         */
        protected boolean[] bselections = new boolean[7];

        private void initWeeksView() {
            // Replaces the empty array with flags built by the event from its stored mask.
            bselections = mEvent.getRecDaySelections(mEvent.RecDayOfWeek);
            // A custom layout that reports size changes and exposes its measured width.
            final SYMCustomLinearLayout weekDaysContainer = (SYMCustomLinearLayout) findViewById(R.id.weekDaysContainer);
            weekDaysContainer.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {

                @Override
                public void onSizeChanged() {
                    // Rows are rebuilt from scratch on every size change so wrapping follows the
                    // new width.
                    weekDaysContainer.removeAllViews();

                    // A new task runs for each size change, because an AsyncTask instance can be
                    // executed only once.
                    new UpdateWeeksTask().execute(weekDaysContainer);

                }
            });

        }

        /**
         * Lays out the seven weekday circles in rows that fit the measured container width. Rows
         * are built off the UI thread and handed over through publishProgress, then added in
         * onProgressUpdate.
         */
        class UpdateWeeksTask extends AsyncTask<SYMCustomLinearLayout, LinearLayout, Void> {

            /**
             * The container passed to execute. It is kept so onProgressUpdate can add rows to it.
             */
            SYMCustomLinearLayout layout = null;
            ProgressDialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                // Shown on the UI thread before the background work starts. onPostExecute
                // dismisses it.
                progressDialog = ProgressDialog.show(getActivity(),
                        getActivity().getString(R.string.please_wait), null, true);
            }

            @Override
            protected Void doInBackground(SYMCustomLinearLayout... params) {

                layout = params[0];

                // With a width of 0 (not yet measured), nothing is built and only the progress
                // dialog is shown and dismissed.
                int layoutWidth = layout.width;

                if (layoutWidth > 0) {
                    try {
                        // The first row. Days are added left to right until the next one would
                        // exceed the width.
                        LinearLayout hv = new LinearLayout(getActivity());
                        hv.setOrientation(LinearLayout.HORIZONTAL);

                        // Running width of the current row in pixels, including the gaps after
                        // each day.
                        int availSpaceToDraw = 0;

                        // Short localized weekday names. Index 0 of this array is not a weekday.
                        String[] namesOfDays = DateFormatSymbols.getInstance().getShortWeekdays();

                        for (int i = 0; i < 7; i++) {
                            final SYMRobotoTextView tv = new SYMRobotoTextView(getActivity(),
                                    R.style.label);
                            // 48dp in pixels for the current density. It is computed again each
                            // pass, because size is reused for the gap widths below.
                            int size = (int) SYMUtils.getPixelsforDP(48.0F, (getActivity()));

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                            tv.setLayoutParams(lp);

                            tv.setTextColor(UIHelpers
                                    .getThemedColor(
                                            getContext(),
                                            R.attr.SymRepeatDialogWeekDayDefaultTextColor,
                                            getResources().getColor(R.color.sym_medium_grey)));
                            tv.setGravity(Gravity.CENTER);

                            // The short weekday array from DateFormatSymbols is indexed by
                            // Calendar constants, which start at 1.
                            String txtDay = namesOfDays[i +1]; //1 based indexing
                            // The circle starts in the state stored in bselections.
                            boolean isChecked = bselections[i];

                            // The tag holds the day index and its current checked state, which the
                            // click handler flips.
                            tv.setTag(new Object[]
                                    {
                                            Integer.valueOf(i), Boolean.valueOf(isChecked)
                                    });

                            tv.setBackgroundResource(isChecked ? R.drawable.sym_bg_blue_circle
                                    : R.drawable.sym_bg_ring_cyan_blue);
                            tv.setText(txtDay);

                            tv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Reads the mutable tag array, so repeated taps keep toggling
                                    // from the last state.
                                    final Object[] tag = (Object[]) v.getTag();
                                    int pos = ((Integer) tag[0]).intValue();
                                    boolean isChecked = (Boolean) tag[1];
                                    isChecked = !isChecked;
                                    tag[1] = Boolean.valueOf(isChecked);
                                    tv.setBackgroundResource(isChecked ? R.drawable.sym_bg_blue_circle
                                            : R.drawable.sym_bg_ring_cyan_blue);
                                    tv.setTag(tag);
                                    // The shared selection array is what Apply reads; the tag only
                                    // drives the drawable.
                                    bselections[pos] = isChecked;
                                }
                            });

                            // Each day takes 48dp plus a 20dp gap. For example, with a width of
                            // 200dp: 48, then 68+48=116, then 136+48=184 fit, but the fourth day
                            // reaches 252 and starts a new row.
                            availSpaceToDraw += size;
                            if (availSpaceToDraw <= layoutWidth) {
                                hv.addView(tv);
                                size = (int) SYMUtils.getPixelsforDP(20.0F,
                                        (getActivity()));
                                View dummyPaddingView = new View(getActivity());
                                dummyPaddingView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                                hv.addView(dummyPaddingView);
                                availSpaceToDraw += size;
                            } else {

                                // A day wider than the whole row is still placed alone so the loop
                                // moves on. Otherwise the same day is retried on the next row by
                                // stepping i back.
                                if (hv.getChildCount() <= 0) {
                                    hv.addView(tv);
                                } else {
                                    i = i - 1;
                                }
                                // The full row goes to the UI thread, followed by a 16dp spacer
                                // row for the vertical gap.
                                publishProgress(hv);

                                hv = new LinearLayout(getActivity());
                                LinearLayout spacerRow = new LinearLayout(getActivity());
                                spacerRow.setOrientation(LinearLayout.HORIZONTAL);
                                size = (int) SYMUtils.getPixelsforDP(16.0F,
                                        (getActivity()));
                                View dummyPaddingView = new View(getActivity());
                                dummyPaddingView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                                spacerRow.addView(dummyPaddingView);

                                publishProgress(spacerRow);
                                hv.setOrientation(LinearLayout.HORIZONTAL);
                                // The next row starts empty. A stepped-back day is added on the
                                // next pass of the loop.
                                availSpaceToDraw = 0;
                            }
                        }
                        // Publishes the last row, even if no day was added to it.
                        publishProgress(hv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(LinearLayout... values) {

                // Runs on the UI thread and adds rows and spacers to the container in the order
                // they were published.
                if (values[0] != null)
                    layout.addView(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {

                // Runs even when the width was 0 and no rows were built.
                if (progressDialog != null)
                    progressDialog.dismiss();

            }

        }

        /**
         * Working recurrence values. The constructor and handleRepeatSpinner seed them from the
         * event, the panels change them, and updateRecurrenceInfo copies them out.
         */
        private int mRecType = 0, mRecDayOfWeek = 0, mRecMonthOfYear = 0, mRecWeekOfMonth = 0;

        /**
         * Gives the end date a default of three months from now when none is set. A year of 1970
         * or earlier is treated as unset too. The chosen date is shown on the picker button.
         */
        private void updateEndDate() {
            if (mEvent != null) {
                if (mEvent.RecUntil == null) {
                    Calendar cal = Calendar.getInstance();
                    // Example: a dialog opened on 10 May gets an end date of 10 August at the
                    // current time.
                    cal.add(Calendar.MONTH, 3);
                    mEvent.RecUntil = cal.getTime();
                    mRecurrenceUntil = mEvent.RecUntil;
                } else {
                    Date recDate = mEvent.RecUntil;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(recDate);
                    // A RecUntil of time 0 falls in 1969 or 1970 depending on the time zone, and
                    // either year is replaced.
                    if (cal.get(Calendar.YEAR) <= 1970) {
                        cal = Calendar.getInstance();
                        cal.add(Calendar.MONTH, 3);
                        mEvent.RecUntil = cal.getTime();
                    }
                    // mRecurrenceUntil points at the same Date object as the event, so later
                    // in-place edits affect both.
                    mRecurrenceUntil = mEvent.RecUntil;
                }
                // Shows the abbreviated weekday and month with the day and year, formatted for the
                // device locale.
                mEndByDatePickerButton.setText(DateUtils.formatDateTime(getContext(),
                        mEvent.RecUntil.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
            }
        }

        private String mEndRepeatArray[] = null;
        private Spinner mEndRepeatSpinner = null;
        /**
         * End-rule position. It is seeded from the event and then updated by the end spinner's
         * callback.
         */
        private int mSelectedEndRepeatOption = 0;
        /**
         * Occurrence-count field. updateRecurrenceInfo parses it only when the after-N option is
         * chosen.
         */
        private SYMRobotoEditTextView mEndAfterOccurrance;
        private SYMRobotoTextView mEndByDatePickerButton;

        private void handleEndRepeatSpinner() {
            // Loaded once. It supplies the three end options, in the order that the switch below
            // expects.
            if (mEndRepeatArray == null)
                mEndRepeatArray = getResources().getStringArray(R.array.Cal_Edit_endrecurrenceNames);

            if (mEndRepeatSpinner == null) {
                mEndRepeatSpinner = (Spinner) findViewById(R.id.spn_endrepeat);

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, mEndRepeatArray);
                spinnerArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                mEndRepeatSpinner.setAdapter(spinnerArrayAdapter);

                mSelectedEndRepeatOption = 0;
                // Chooses the initial end option from the stored event: no count and no date means
                // never (0), a date without a count means by date (2), and any count means after N
                // (1).
                if (mEvent.RecOccurrences == 0 && StoopidHelpers.isNullOrEmpty(mEvent.RecUntil)) {
                    mSelectedEndRepeatOption = 0;
                } else if (mEvent.RecOccurrences == 0) {
                    mSelectedEndRepeatOption = 2;
                } else {
                    mSelectedEndRepeatOption = 1;
                }
                // Position 1 needs a non-zero RecOccurrences, and position 2 needs a zero count
                // with some RecUntil.
                mEndRepeatSpinner.setSelection(mSelectedEndRepeatOption);

                mEndAfterOccurrance = (SYMRobotoEditTextView) findViewById(R.id.edtEndAfter);
                // A non-positive stored count shows 10 as the starting value.
                mEndAfterOccurrance.setText("" + (mEvent.RecOccurrences <= 0 ? 10 : mEvent.RecOccurrences));

                final View endRepeatContainer = findViewById(R.id.endbyComponentContainer);
                final View endafterViewContainer = findViewById(R.id.endafterViewContainer);
                mEndByDatePickerButton = (SYMRobotoTextView) findViewById(R.id.endByDatePickerButton);

                // Afterwards RecUntil and mRecurrenceUntil are set and the button shows the date,
                // even if by-date is not the chosen option.
                updateEndDate();

                // Both end-detail views start hidden; the end spinner's selection callback reveals
                // the matching one.
                endafterViewContainer.setVisibility(View.INVISIBLE);
                mEndByDatePickerButton.setVisibility(View.INVISIBLE);

                mEndByDatePickerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Re-reads the event's date, so the picker opens on the current end date.
                        mRecurrenceUntil = mEvent.RecUntil;
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mRecurrenceUntil);
                        SYMLocalizedDatePickerDialogFragment dialog = new SYMLocalizedDatePickerDialogFragment();
                        dialog.setData(mRecurUntilDateSetListener,
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));

                        // The picker is shown through the activity's fragment manager with an
                        // empty tag. Its result comes back through mRecurUntilDateSetListener.
                        dialog.show(getActivity().getFragmentManager(), "");
                    }
                });

                mEndRepeatSpinner.setOnTouchListener(mSpinnerTouchListener);
                mEndRepeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {

                        if (((TextView) parent.getChildAt(0)) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources()
                                    .getColor(R.color.sym_cyan_blue));
                            ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    16.0F);

                        }

                        // Stored before the views change, so Apply always sees the latest choice.
                        mSelectedEndRepeatOption = position;
                        switch (position) {
                            case 0:
                                // Never hides the whole end-details container. INVISIBLE keeps its
                                // space, so the layout does not jump.
                                endRepeatContainer.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                endRepeatContainer.setVisibility(View.VISIBLE);
                                endafterViewContainer.setVisibility(View.VISIBLE);
                                mEndByDatePickerButton.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                endRepeatContainer.setVisibility(View.VISIBLE);
                                endafterViewContainer.setVisibility(View.INVISIBLE);
                                mEndByDatePickerButton.setVisibility(View.VISIBLE);
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
            }
        }

        private DatePickerDialog.OnDateSetListener mRecurUntilDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker month is 0-based like Date.setMonth. Date.setYear takes years since
                // 1900, hence the subtraction.
                mEvent.RecUntil.setDate(1);
                mEvent.RecUntil.setMonth(monthOfYear);
                mEvent.RecUntil.setYear(year - 1900);
                // Setting day 1 before the month and year keeps an old 31st from pushing a shorter
                // month forward. For example, 31 January moved to February would otherwise land in
                // March.
                mEvent.RecUntil.setDate(dayOfMonth);
                // Refreshes the button label. mRecurrenceUntil already points at the Date changed
                // in place.
                updateEndDate();
            }
        };

        /**
         * Each label is the fragment's custom text in upper case when one is given, otherwise the
         * cancel or apply string.
         */
        private void setButtonHandlers() {
            Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
            btn.setText(mNegativeBtnTxt != null ? mNegativeBtnTxt
                    .toUpperCase() : getContext().getResources()
                    .getString(R.string.cancel).toUpperCase());
            btn.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener gets the inner dialog here, not the fragment as it does for
                    // onConfirmed.
                    if (mOnActionListener != null)
                        mOnActionListener.onCancelled(SYMSRepeatDialog.this);

                    // Dismisses after notifying, so the listener can still read the dialog's
                    // views.
                    SYMSRepeatDialog.this.dismiss();
                }
            });
            Button btn1 = (Button) findViewById(R.id.btnMenuSubActionapply);
            btn1.setText(mPositiveBtnTxt != null ? mPositiveBtnTxt
                    .toUpperCase() : getContext().getResources()
                    .getString(R.string.apply).toUpperCase());
            btn1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Apply is refused while the interval field is empty, not a number, or zero or
                    // below. The check is skipped when nothing repeats (mRecType -1).
                    if (mRecType >= 0) {
                        // Reads the field text, not mEvent.RecInterval. For example, "" or "0"
                        // blocks Apply and "3" lets it through.
                        String text = mETRepeat.getText().toString();
                        int val = 0;
                        try {
                            val = Integer.parseInt(text);
                        }
                        catch (Exception e)
                        {

                        }
                        if (val <= 0) {
                            return;
                        }
                    }
                    // Weekly day toggles are kept only in bselections until Apply, which folds
                    // them into the mask here.
                    if (mRecType == 1) {
                        mRecDayOfWeek = setDayOfWeekSelection(bselections);
                    }
                    // Passes the outer fragment, not this dialog, so the listener can call
                    // updateRecurrenceInfo on it.
                    if (mOnActionListener != null)
                        mOnActionListener.onConfirmed(SYMEventRepeatDialog.this);

                    // Dismissed only after onConfirmed returns, so updateRecurrenceInfo called
                    // from the listener still sees the dialog's views.
                    SYMSRepeatDialog.this.dismiss();
                }
            });
        }

        /**
         * Packs seven day flags into a bit mask, where index i sets bit i. For example, flags set
         * at 1 and 3 give 2 | 8 = 10. The mask is stored in RecDayOfWeek when the weekly type is
         * applied.
         */
        protected int setDayOfWeekSelection(boolean[] bdays) {
            int val = 0;
            int temp = 1;
            for (int i = 0; i < 7; i++) {
                // Example: flags at 0 and 6 (Sunday and Saturday) give 1 | 64 = 65.
                if (bdays[i]) {
                    val |= temp;
                }
                temp = temp << 1;
            }
            return val;
        }

        /**
         * Copies the dialog's choices into evt. Every recurrence field is reset first, so fields
         * not used by the chosen type are left at 0 or null. Nothing changes unless the edited
         * event is recurring.
         */
        public void updateRecurrenceInfo(Event evt) {
            if (mEvent.IsRecurrence) {
                // Snapshot of the working values. The reset below writes to evt, which may be the
                // same object as mEvent.
                int recType = mRecType;
                int RecDayOfWeek = mRecDayOfWeek;
                int RecMonthOfYear = mRecMonthOfYear;
                int RecWeekOfMonth = mRecWeekOfMonth;

                evt.IsRecurrence = false;
                evt.RecDayOfMonth = 0;
                evt.RecDayOfWeek = 0;
                evt.RecInterval = 1;
                evt.RecMonthOfYear = 0;
                evt.RecOccurrences = 0;
                evt.RecType = 0;
                evt.RecUntil = null;
                evt.RecWeekOfMonth = 0;

                // The interval comes from the field text, not mEvent.RecInterval. Each type then
                // applies its own clamp.
                String text = mETRepeat.getText().toString();
                int RecInterval;

                // Text that is not a number falls back to an interval of 1.
                try
                {
                    RecInterval = Integer.parseInt(text);
                }
                catch(Exception e)
                {
                    RecInterval = 1;
                }


                // The end option index matches the end-repeat spinner: 0 never, 1 after N
                // occurrences, 2 by date.
                switch (mSelectedEndRepeatOption) {
                    case 0:
                        // End Never selected.
                        evt.RecOccurrences = 0;
                        evt.RecUntil = null;
                        break;
                    case 1:
                        // End After x
                        // occurrences
                        String temp = mEndAfterOccurrance.getText().toString();
                        try
                        {
                            // An occurrence count that is not a number is stored as 0, which reads
                            // back as "never ends".
                            evt.RecOccurrences = Integer.parseInt(temp);
                        }
                        catch(Exception e)
                        {
                            // With no number given, the stored rule has no count and no end date.
                            evt.RecOccurrences = 0;
                        }
                        evt.RecUntil = null;
                        break;
                    case 2:
                        evt.RecOccurrences = 0;
                        // mRecurrenceUntil may be the same Date object as the event's RecUntil.
                        // Clearing evt.RecUntil above did not clear this reference.
                        evt.RecUntil = mRecurrenceUntil;
                        break;
                }
                // Unit used to step back one interval before searching for the first occurrence.
                // It stays days for the daily and weekly types.
                int diffcode = Calendar.DAY_OF_MONTH;
                evt.IsRecurrence = true;
                switch (recType) {
                    case 0:
                        evt.RecType = recType;
                        // Example: text "1500" becomes 999. The lower bound comes from Apply's
                        // check, which refuses values of 0 or below.
                        evt.RecInterval = Math.min(999, RecInterval);
                        break;
                    case 1:
                        evt.RecType = recType;
                        evt.RecDayOfWeek = RecDayOfWeek;
                        // The weekly mask is the one Apply just rebuilt from bselections.
                        evt.RecInterval = Math.min(99, RecInterval);
                        break;
                    case 2:
                        evt.RecType = recType;
                        // Spinner positions are 0-based and days of the month are 1-based, so
                        // position 0 becomes day 1.
                        evt.RecDayOfMonth = mSelectedOnDayOptionForMonth + 1;
                        evt.RecInterval = Math.min(99, RecInterval);
                        // The monthly types step back by months when realigning the start below.
                        diffcode = Calendar.MONTH;
                        break;
                    case 3:
                        evt.RecType = recType;
                        evt.RecDayOfWeek = RecDayOfWeek;
                        evt.RecWeekOfMonth = RecWeekOfMonth;
                        evt.RecInterval = Math.min(99, RecInterval);
                        diffcode = Calendar.MONTH;
                        break;
                    case 5:
                        evt.RecType = recType;
                        // Example: the yearly day spinner at position 0 gives day 1.
                        evt.RecDayOfMonth = mSelectedOnDayOptionForYear + 1;
                        evt.RecMonthOfYear = RecMonthOfYear;
                        // Yearly has no upper cap. Text of 0 or below becomes 1.
                        evt.RecInterval = Math.max(1, RecInterval);
                        diffcode = Calendar.YEAR;
                        break;
                    case 6:
                        evt.RecType = recType;
                        evt.RecMonthOfYear = RecMonthOfYear;
                        evt.RecWeekOfMonth = RecWeekOfMonth;
                        evt.RecDayOfWeek = RecDayOfWeek;
                        evt.RecInterval = Math.max(1, RecInterval);
                        diffcode = Calendar.YEAR;
                        break;
                    // Any other type, including -1 for "does not repeat", clears IsRecurrence.
                    default:
                        evt.IsRecurrence = false;
                        evt.RecType = recType;
                        break;
                }
                // Moves start back by one interval, then asks the event for the next occurrence
                // from there. This snaps the start onto the first date matching the new rule. The
                // original duration is then added back to get the end. For example, a monthly rule
                // with interval 2 and a start on 10 March searches from 10 January.
                if (evt.StartDateTime != null && evt.EndDateTime != null) {
                    // Event length in milliseconds. For example, one hour is 3,600,000.
                    long diff = evt.EndDateTime.getTime() - evt.StartDateTime.getTime();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(evt.StartDateTime);
                    // Uses the clamped interval just written to evt. A yearly rule with interval 1
                    // and a start of 5 June 2024 searches from 5 June 2023.
                    cal.add(diffcode, -evt.RecInterval);
                    // Count holder passed to the event's search. Its value is not read here.
                    IntWrapper numInstances = new IntWrapper(0);
                    // The stepped-back calendar is passed for both calendar parameters.
                    Calendar nextOccurrence = evt.getNextOcurrence(cal, cal, numInstances);
                    evt.StartDateTime = nextOccurrence.getTime();

                    // Adds the original duration back, so the event keeps its length on the new
                    // start date.
                    nextOccurrence.add(Calendar.MILLISECOND, (int) diff);
                    evt.EndDateTime = nextOccurrence.getTime();
                }
            }
        }

        /**
         * Maps the stored RecType to a repeat spinner position: daily 0→1, weekly 1→2, monthly
         * 2/3→3, yearly 5/6→4. Any other value selects 0, "does not repeat".
         */
        private int getCurrentRecTypeSelection() {
            int sel = 0;
            switch (mEvent.RecType) {
                case 0:
                    sel = 1;
                    break;
                case 1:
                    sel = 2;
                    break;
                case 2:
                case 3:
                    sel = 3;
                    break;
                case 5:
                case 6:
                    sel = 4;
                    break;
            }

            return sel;
        }

        /**
         * Hides the soft keyboard for whichever numeric field has focus, so it does not cover an
         * opening spinner.
         */
        private void hideKeyBoard() {

            // Only the field with focus is handled. When neither has focus, nothing is hidden.
            if (mETRepeat != null && mETRepeat.hasFocus()) {
                SYMUtils.hideInputMethod(getActivity(),
                        mETRepeat);
            } else if (mEndAfterOccurrance != null && mEndAfterOccurrance.hasFocus()) {
                SYMUtils.hideInputMethod(getActivity(),
                        mEndAfterOccurrance);
            }
        }

    }

}
