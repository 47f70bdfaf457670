/*
 * Collects a kill code and a confirmation SMS text, and gates them behind the password of an
 * account looked up through BaseServiceProvider.getAccountInfo. OK compares the typed password
 * with that account's stored password and closes the dialog either way; callers then read
 * PasswordOK, KillCode and ConfirmationSMS, which are nulled on a mismatch. setKillCode and setSMS
 * pre-fill the fields and reset PasswordOK.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class DlgRemoteKill extends Dialog {
    public boolean Cancelled = false;
    public String KillCode = null;
    public String ConfirmationSMS = null;
    public boolean PasswordOK = false;
    
    public DlgRemoteKill(Context context) {
        super(context);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_remotekill);
        setCancelable(true);
        setButtonHandlers();
    }
    
    private void setButtonHandlers() {
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText passwordEdit = (EditText) findViewById(R.id.txtPasswordConf);
                String pwd=passwordEdit.getText().toString();
                
                
                EditText killCodeEdit = (EditText) findViewById(R.id.txtKillCode);
                // Both values are stored before the password check, and they are kept only if the
                // password matches.
                DlgRemoteKill.this.KillCode=killCodeEdit.getText().toString();
                
                EditText smsEdit = (EditText) findViewById(R.id.txtKillSMS);
                DlgRemoteKill.this.ConfirmationSMS=smsEdit.getText().toString();
                
                
                try {
                    AccountParameters ap = BaseServiceProvider.getAccountInfo(DlgRemoteKill.this.getContext(),
                            "Exchange Mail");
                    
                    // A missing account counts as a wrong password. The dialog is dismissed in
                    // both cases, so callers must check PasswordOK rather than how the dialog
                    // closed.
                    if (ap == null || !ap.StrPassword.equals(pwd)) {
                        DlgRemoteKill.this.PasswordOK = false;
                        DlgRemoteKill.this.KillCode=null;
                        DlgRemoteKill.this.ConfirmationSMS=null;
                        DlgRemoteKill.this.dismiss();       
                        
                    } else {
                        DlgRemoteKill.this.PasswordOK = true;
                        DlgRemoteKill.this.dismiss();
                    }
                }
                catch (Exception ex) {
                    
                }
                
            }
        });
    }

    public void setKillCode(String kc){
        EditText killCodeEdit = (EditText) findViewById(R.id.txtKillCode);
        // A null code shows as an empty field but is stored as null.
        killCodeEdit.setText(kc!=null?kc:"");
        KillCode=kc;
        PasswordOK=false;
    }
    
    public void setSMS(String wipeConfirmationSMS) {

        EditText smsEdit = (EditText) findViewById(R.id.txtKillSMS);
        smsEdit.setText(wipeConfirmationSMS!=null?wipeConfirmationSMS:"");
        ConfirmationSMS=wipeConfirmationSMS;
        
        // Password
        EditText passwordEdit = (EditText) findViewById(R.id.txtPasswordConf);
        // Setting the SMS also clears the typed password, so a reused dialog needs the password
        // entered again.
        passwordEdit.setText("");
        PasswordOK=false;
    }

}
