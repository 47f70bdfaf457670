/*
 * Lets the user switch to an existing profile or create a new one and switch to it. Each time the
 * dialog starts, onStart reloads the profile list and populateSpinner fills the spinner and
 * preselects the current profile. Picking a different entry calls ProfileManager.switchProfile and
 * closes the dialog. Typing a name enables Create, which adds the profile through createProfile,
 * switches to it and closes the dialog only on success.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;

public class DlgProfileSwitch extends Dialog {
    public boolean Cancelled = false;

    public DlgProfileSwitch(Context context) {
        super(context);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_changeprofile);
        setCancelable(true);
        setTitle(R.string.profiles);
        setButtonHandlers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on each start, so profiles added or removed since the last showing appear.
        mProfiles = DBProfile.listProfiles(false, true);
        populateSpinner();
    }

    private void populateSpinner() {
        Spinner spn = (Spinner)findViewById(R.id.spn_Profiles);
        ArrayAdapter<DBProfile> spinnerArrayAdapter = new ArrayAdapter<DBProfile>(getContext(), android.R.layout.simple_spinner_item, mProfiles);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(spinnerArrayAdapter);
        String prfid = DBProfile.getCurrentProfileID();
        // Stays -1 when the current ID is not in the list; then no selection is set and the
        // spinner keeps its default position.
        int offs = -1;
        for (int i=0;i<mProfiles.size();i++) {
            DBProfile prf = mProfiles.get(i);
            if (prf.mProfileID.equals(prfid)) {
                offs = i;
                break;
            }
        }

        // The listener is cleared while the initial selection is set and attached only afterwards.
        spn.setOnItemSelectedListener(null);
        if (offs>=0)
            spn.setSelection(offs);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,android.view.View view, int pos,long id) {
                DBProfile selProfile = mProfiles.get(pos);
                // Choosing the profile that is already current does nothing, so a callback for the
                // preselected entry does not switch or close the dialog.
                if (!selProfile.mProfileID.equals(DBProfile.getCurrentProfileID())) {
                    ProfileManager.switchProfile(selProfile, DlgProfileSwitch.this.getContext());
                    DlgProfileSwitch.this.dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void setButtonHandlers() {
        Button btn = (Button)findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        EditText edt = (EditText)findViewById(R.id.edtProfileName);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Button createbtn = (Button)findViewById(R.id.btnCreate);
                String txt = s.toString().trim();
                // Create is enabled only when the trimmed name is non-empty; the untrimmed text is
                // still what createProfile receives.
                createbtn.setEnabled((txt.length() > 0));
            }
        });
        Button btn1 = (Button)findViewById(R.id.btnCreate);
        btn1.setEnabled(false);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edt = (EditText)findViewById(R.id.edtProfileName);
                if (createProfile(edt.getText().toString()))
                    dismiss();
            }
        });
    }

    /**
     * A non-null result from addProfile means success; on failure the message collected in sbErr
     * is shown and false is returned. On success the list is reloaded and the first profile whose
     * name equals pname exactly is switched to. If no profile matches, false is returned and the
     * dialog stays open.
     */
    protected boolean createProfile(String pname) {
        boolean result = false;
        StringBuilder sbErr = new StringBuilder();
        if (DBProfile.addProfile(pname,sbErr) != null) {
            ArrayList<DBProfile> Profiles = DBProfile.listProfiles(false, true);
            for (DBProfile dbProfile : Profiles) {
                if (dbProfile.mProfileName.equals(pname)) {
                    ProfileManager.switchProfile(dbProfile, getContext());
                    result = true;
                    break;
                }
            }
        }
        else
            UIHelpers.showMessage(getContext().getString(R.string.error), sbErr.toString(), getContext());
        return result;
    }
    protected ArrayList<DBProfile> mProfiles = null;
}
