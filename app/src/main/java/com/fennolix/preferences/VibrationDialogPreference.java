/*
 * Records and plays back vibration timing in a preference dialog. The touch listener on the record
 * button alternates between press and release. Each accepted event appends the milliseconds since
 * the previous one, and any gap over five seconds restarts the pattern. The text view is what is
 * shown, played and, on OK, persisted.
 */
package com.fennolix.preferences;

import android.content.Context;
import android.os.Vibrator;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.Calendar;

/**
 * Dialog preference that records a vibration pattern from presses of a button and persists it as a
 * comma-separated string of intervals in milliseconds.
 */
public class VibrationDialogPreference extends DialogPreference {


    /**
     * True between an accepted press and its release; it stops two presses or two releases in a
     * row from both being recorded.
     */
    boolean bVibrateDown = false;
    /**
     * Time of the last recorded press or release. Its starting value of 0 makes the first press
     * restart the pattern.
     */
    long lastTouchTime = 0;
    String vibrationPattern = "";

    public String CurrentURL = null;

    public VibrationDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.pop_setpattern);

    }

    TextView txtPattern = null;
    String savedvibrationPattern = "";

    /**
     * Wires up the play, clear and record buttons of the dialog.
     */
    @Override
    protected void onBindDialogView(View view) {

        // The shown pattern starts from the persisted value each time the dialog view is bound.
        // The recording fields are not reset here, so they carry over between openings.
        vibrationPattern = getPersistedString("");
        txtPattern = (TextView) view.findViewById(R.id.txtsequence);
        txtPattern.setText(vibrationPattern);

        Button btnPlay = (Button) view.findViewById(R.id.btnPlayPattern);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sPattern = txtPattern.getText().toString();
                // The text view is parsed rather than the field, so playback plays exactly what
                // would be saved. A repeat index of -1 plays the pattern once.
                long[] arr = StoopidHelpers.getVibrationArray(sPattern);
                if (arr != null && arr.length > 0) {
                    Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(arr, -1);
                }
            }
        });

        Button btnVibrate = (Button) view.findViewById(R.id.btnVibrate);
        Button btnClear = (Button) view.findViewById(R.id.btnClearPattern);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting lastTouchTime to 0 makes the next press start a new pattern.
                vibrationPattern = "";
                txtPattern.setText(vibrationPattern);
                lastTouchTime = 0;
                bVibrateDown = false;
            }
        });

        btnVibrate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Handle touch here
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Vibrates for up to 5000 ms while the button is held, matching the
                    // five-second limit used by processDown and processUp.
                    vib.vibrate(5000);
                    processDown();
                } else if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
                    vib.cancel();
                    processUp();
                }
                // Returning false leaves the event to the button's own handling.
                return false;
            }

            protected void processDown() {

                long time = Calendar.getInstance().getTimeInMillis();
                // Trace: a press at 10000 ms after a long gap clears the pattern; a release at
                // 10400 adds 400; a press at 10700 adds 300; a release at 11500 adds 800, giving
                // "400,300,800".
                if (time - lastTouchTime > 5000) bVibrateDown = false;

                if (!bVibrateDown) {
                    bVibrateDown = true;
                    if (time - lastTouchTime > 5000) vibrationPattern = "";
                    else {
                        if (!StoopidHelpers.isNullOrEmpty(vibrationPattern)) vibrationPattern += ",";
                        vibrationPattern += (time - lastTouchTime);
                    }
                    lastTouchTime = time;
                    txtPattern.setText(vibrationPattern);
                }
            }

            protected void processUp() {
                long time = Calendar.getInstance().getTimeInMillis();
                // A press held longer than five seconds is not recorded. The flag is cleared, the
                // release is ignored and lastTouchTime stays at the press, so the next press
                // restarts the pattern.
                if (time - lastTouchTime > 5000) bVibrateDown = false;

                if (bVibrateDown) {
                    bVibrateDown = false;
                    if (time - lastTouchTime > 5000) vibrationPattern = "";
                    else {
                        if (!StoopidHelpers.isNullOrEmpty(vibrationPattern)) vibrationPattern += ",";
                        vibrationPattern += (time - lastTouchTime);
                    }
                    lastTouchTime = time;
                    txtPattern.setText(vibrationPattern);
                }
            }
        });

        super.onBindDialogView(view);

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // The shown text, whether recorded or loaded, is persisted only on a positive close;
            // cancelling keeps the stored value.
            vibrationPattern = txtPattern.getText().toString();
            persistString(vibrationPattern);
        }
    }

    /**
     * Joins url and pattern with a pipe: ("a", "100,200") gives "a|100,200", an empty url gives
     * "|100,200", and an empty pattern gives the url alone or "".
     */
    public static String makeURL(String url, String pattern) {

        String res = "";
        if (StoopidHelpers.isNullOrEmpty(url)) {
            res += res;
        } else {
            res += url;
        }

        if (!StoopidHelpers.isNullOrEmpty(pattern)) {
            res += "|" + pattern;
        }

        return res;
    }
}
