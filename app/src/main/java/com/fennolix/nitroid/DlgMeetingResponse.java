package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

/**
 * Meeting reply picker. mResponse is 9 for accept, 10 for decline, 11 for tentative, and 0 if Send
 * is pressed with nothing chosen. The optional message is cached in statics so it survives closing
 * and reopening the dialog.
 */
public class DlgMeetingResponse extends Dialog {
    public boolean Cancelled = false;
    /**
     * Set by clear(). The next instance to start wipes its fields once and then resets the flag.
     */
    public static boolean ClearRequested = false;
    public int  mResponse = -1;
    public String ResponseString = null;
    public boolean bSendResponse = true;

    protected static int mCachedResponse = -1;
    public static String CachedResponseString = null;
    public static boolean bCachedSendResponse = true;

    public static void clear() {
        ClearRequested = true;
        // The cache is reset now, but the visible fields are only cleared in onStart.
        resetCachedValues();
    }

    public DlgMeetingResponse(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_meetresponse);
        // Must run before setStringHandlers. Setting the text after the watcher is attached would
        // rewrite the cache through afterTextChanged.
        populateCachedValue();
        setCancelable(true);
        setButtonHandlers();
        setStringHandlers();
        setResponseCheckHandler();
    }

    private void populateCachedValue() {
        EditText et = (EditText) findViewById(R.id.txtResponse);
        et.setText((CachedResponseString != null) ? CachedResponseString : "");
    }

    private void setResponseCheckHandler() {
        CheckBox cb = (CheckBox) findViewById(R.id.chkSendResponse);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                findViewById(R.id.lay_responseBox).setVisibility(checked ? View.VISIBLE : View.GONE);
                // Only the field changes. bCachedSendResponse is never written from here.
                bSendResponse = checked;
            }
        });

    }

    private void setStringHandlers() {
        final EditText et = (EditText)findViewById(R.id.txtResponse);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ResponseString = et.getText().toString();
                // Every edit goes to the cache, so text typed before a back-key dismissal shows
                // again in the next dialog.
                CachedResponseString = ResponseString;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
    private void setButtonHandlers() {
        Button btn = (Button)findViewById(R.id.btnSend);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rbAccept = (RadioButton) findViewById(R.id.radAccept);
                RadioButton rbDecline = (RadioButton) findViewById(R.id.radDecline);
                RadioButton rbTentative = (RadioButton) findViewById(R.id.radTentative);
                if (rbAccept.isChecked())
                    mResponse = 9;
                else if (rbDecline.isChecked())
                    mResponse = 10;
                else if (rbTentative.isChecked())
                    mResponse = 11;
                else {
                    // Normally unreachable, because Send is enabled only after a radio is checked.
                    // Clearing the radios in clearAll also fires the enable listener, though, so
                    // this path can still be reached.
                    mResponse = 0;
                    Cancelled = true;
                    cancel();
                }
                // Also runs after cancel() in the branch above. Calling dismiss on a dialog that
                // is already closed has no effect.
                dismiss();
                // Cleared after the reply is read; ResponseString on this instance still holds the
                // text.
                resetCachedValues();
            }
        });
        Button cancelbtn = (Button)findViewById(R.id.btnCancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancelled = true;
                cancel();
                resetCachedValues();
            }
        });

        RadioButton rbAccept = (RadioButton) findViewById(R.id.radAccept);
        RadioButton rbDecline = (RadioButton) findViewById(R.id.radDecline);
        RadioButton rbTentative = (RadioButton) findViewById(R.id.radTentative);
        CompoundButton.OnCheckedChangeListener chk = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Button btn = (Button)findViewById(R.id.btnSend);
                // Called on both check and uncheck, so clearAll's setChecked(false) calls
                // re-enable Send. clearAll then turns it off again at its end.
                btn.setEnabled(true);
            }
        };
        rbAccept.setOnCheckedChangeListener(chk);
        rbDecline.setOnCheckedChangeListener(chk);
        rbTentative.setOnCheckedChangeListener(chk);
        // Disabled after the listeners are attached and before any radio is checked.
        btn.setEnabled(false);
    }

    protected static void resetCachedValues() {
        mCachedResponse = -1;
        CachedResponseString = null;
        bCachedSendResponse = true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (ClearRequested) {
           clearAll();
           ClearRequested = false;
        }
    }

    public void clearAll() {
        EditText edt = (EditText)findViewById(R.id.txtResponse);
        // This fires the text watcher, which sets the cache to "" rather than null.
        edt.setText("");
        RadioButton rbAccept = (RadioButton) findViewById(R.id.radAccept);
        RadioButton rbDecline = (RadioButton) findViewById(R.id.radDecline);
        RadioButton rbTentative = (RadioButton) findViewById(R.id.radTentative);
        rbAccept.setChecked(false);
        rbDecline.setChecked(false);
        rbTentative.setChecked(false);
        Button btn = (Button)findViewById(R.id.btnSend);
        btn.setEnabled(false);
        CheckBox cb = (CheckBox)findViewById(R.id.chkSendResponse);
        cb.setChecked(true);
    }

}
