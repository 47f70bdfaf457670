/*
 * Shows a translucent, cancelable dialog that asks for one line of text and keeps the result in
 * public fields for the caller to read after it closes. Each constructor loads the same layout and
 * then calls init, which sets the title and prompt, the input type and the listeners; the
 * constructors differ in password masking, numeric input and the OK button label. onStart shows
 * the optional checkbox when the static CheckBoxString is set and fills the field from
 * mEnteredText. OK or the keyboard's Done stores the text in mEnteredText and the checkbox state
 * in bBoxChecked, then dismisses.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class DlgGetString extends Dialog {
    public boolean Cancelled = false;
    /**
     * Holds a preset value before showing (via setData) and the accepted text afterwards.
     */
    public String  mEnteredText = null;
    public boolean bNumeric = false;
    public boolean bBoxChecked = false;
    /**
     * Static, so a label set here applies to every instance started later until it is cleared back
     * to null.
     */
    public static String CheckBoxString = null;
    private Context mContext;

    public DlgGetString(Context context, String Title, String Prompt) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_confirmation_secure_dialog);
        init(context, Title, Prompt);
        EditText edt = (EditText)findViewById(R.id.editTextView);
        // Clearing the transformation method leaves the typed characters readable.
        edt.setTransformationMethod(null);
        mEnteredText = null;
    }

    public DlgGetString(Context context, String Title, String Prompt, String positiveButtonTxt) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_confirmation_secure_dialog);
        EditText edt = (EditText)findViewById(R.id.editTextView);
        edt.setTransformationMethod(null);
        mEnteredText = null;
        // Set before init so that setButtonHandlers sees it; the field initializer near the end of
        // the class runs before this constructor body, so it does not overwrite this value.
        mPositiveButtonTxt = positiveButtonTxt;
        init(context, Title, Prompt);
    }

    public DlgGetString (Context context, String Title, String Prompt, boolean bPassword){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_confirmation_secure_dialog);
        // This runs with bNumeric still false, so init picks the text input type; the password
        // branch below then replaces that input type.
        init(context, Title, Prompt);
        bNumeric = false;
        EditText edt = (EditText) findViewById(R.id.editTextView);
        if (bPassword) {
            edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
            edt.setTransformationMethod(null);
        mEnteredText = null;
    }

    public DlgGetString (Context context, String Title, String Prompt, boolean bPassword, boolean pbNumeric){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_confirmation_secure_dialog);
        // Must be set before init, because init reads bNumeric to choose between number and text
        // input.
        bNumeric=pbNumeric;
        init(context, Title, Prompt);
        EditText edt = (EditText) findViewById(R.id.editTextView);
        if (bPassword)
            edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        else
            edt.setTransformationMethod(null);
        mEnteredText = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        View checkcontainer = findViewById(R.id.chkContainer);
        if (CheckBoxString!=null) {
            checkcontainer.setVisibility(View.VISIBLE);
            CheckBox cb = (CheckBox) findViewById(R.id.chkOptional);
            cb.setText(CheckBoxString);
        }
        else
            checkcontainer.setVisibility(View.GONE);

        EditText edt = (EditText) findViewById(R.id.editTextView);
        // Restores any text passed to setData; otherwise the field starts empty each time the
        // dialog is shown.
        edt.setText((mEnteredText != null) ? mEnteredText : "");
        edt.requestFocus();
    }

    public void clearData() {
        EditText edt = (EditText)findViewById(R.id.editTextView);
        edt.setText("");
    }

    /**
     * Only stores the value; it reaches the field when onStart next runs.
     */
    public void setData(String txt) {
        mEnteredText = txt;
    }

    private void init(Context context, String Title, String Prompt) {
        setCancelable(true);
        TextView title = (SYMRobotoTextView)findViewById(R.id.titleTV);
        title.setText(Title);
        // The empty listener makes the title clickable, so a tap on it is taken by the title and
        // does not reach the background's cancel handler.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping outside the content cancels the dialog, but only if the layout has this view.
        View view = findViewById(R.id.dialogBackground);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
        TextView lbl = (TextView)findViewById(R.id.optionalMsg);
        lbl.setText(Prompt);
        final Button btnok = (Button)findViewById(R.id.btnMenuSubActionapply);
        // OK starts disabled because the field is cleared just below and empty text cannot be
        // accepted.
        btnok.setEnabled(false);
        EditText edt = (EditText)findViewById(R.id.editTextView);
        edt.setText("");
        edt.setInputType((bNumeric) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables OK once there is at least one character; whitespace counts here,
                // although the OK handler later rejects it.
                btnok.setEnabled((s.toString() == null) || (s.toString().length() <= 0) ? false : true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setButtonHandlers();
    }

    private void setButtonHandlers() {
        Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
        btn.setText(mContext.getString(R.string.cancel).toUpperCase());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button btn1 = (Button)findViewById(R.id.btnMenuSubActionapply);
        // Uses the custom label when one was passed in, otherwise the localized OK string; either
        // way it is shown in upper case.
        btn1.setText((mPositiveButtonTxt!= null) ? mPositiveButtonTxt.toUpperCase() : mContext.getString(R.string.ok).toUpperCase());
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edt = (EditText)findViewById(R.id.editTextView);
                mEnteredText = edt.getText().toString();
                // Whitespace-only input such as "  " leaves OK enabled, but trim gives length 0,
                // so the click is ignored and the dialog stays open.
                if ((mEnteredText != null) && (mEnteredText.trim().length()>0)) {
                    View checkcontainer = findViewById(R.id.chkContainer);
                    // The checkbox is read only when onStart made it visible; otherwise
                    // bBoxChecked is reset so a value from an earlier show does not carry over.
                    if (checkcontainer.getVisibility()==View.VISIBLE) {
                        CheckBox cb = (CheckBox)findViewById(R.id.chkOptional);
                        bBoxChecked = cb.isChecked();
                    }
                    else
                        bBoxChecked = false;

                    dismiss();
                }
            }
        });
        EditText edt = (EditText)findViewById(R.id.editTextView);
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done accepts and reads the checkbox the same way as the OK button.
                // Returning false lets the default editor action also run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mEnteredText = v.getText().toString();
                    if ((mEnteredText != null) && (mEnteredText.trim().length()>0)) {
                        View checkcontainer = findViewById(R.id.chkContainer);
                        if (checkcontainer.getVisibility()==View.VISIBLE) {
                            CheckBox cb = (CheckBox)findViewById(R.id.chkOptional);
                            bBoxChecked = cb.isChecked();
                        }
                        else
                            bBoxChecked = false;
                        dismiss();
                    }
                }

                return false;
            }
        });
    }

    private String mPositiveButtonTxt = null;
}
