package com.fennolix.nitroid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.data.appobjects.RMTemplate;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * Per-message options dialog; callers read the public fields after it closes, since OK copies the
 * checkbox states into them and Cancel leaves them as set by setOptions().
 */
public class DlgEmailOptions extends Dialog {

	public boolean Cancelled = false;
	public boolean bDeliveryConfirmation = false;
	public boolean bReadReceipt = false;
	public boolean bCanRemoveProtection = false;
	public String CurrentTemplateID = null;
	public String SelectedTemplateID = null;
	public boolean bSign = false;
	public boolean bEncrypt = false;
	
	public DlgEmailOptions(Context context) {
		super(context);
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_emailoptions);
		
		setCancelable(true);
		setTitle(R.string.options);
		setButtonHandlers();
	}
	private void setButtonHandlers() {
		Button btn = (Button)findViewById(R.id.btnCancel);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancel();
			}
		});
		Button btn1 = (Button)findViewById(R.id.btnOK);
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					CheckBox cb = (CheckBox)findViewById(R.id.chkReadReceipt);
					bReadReceipt = cb.isChecked();
					CheckBox cb1 = (CheckBox)findViewById(R.id.chkDeliveryConfirmation);
					bDeliveryConfirmation = cb1.isChecked();
					CheckBox cb2 = (CheckBox)findViewById(R.id.chkSignEmail);
					bSign = cb2.isChecked();
					CheckBox cb3 =  (CheckBox)findViewById(R.id.chkEncryptEmail);
					bEncrypt = cb3.isChecked();
					
					dismiss();
				} catch (Exception ex) {
					
				}
			}
		});
	}
	/**
	 * Must be called before showing: it stores the values and fills the checkboxes and protection
	 * section from them.
	 */
	public void setOptions(boolean mbDeliveryConf, boolean mbReadReceipt, boolean sign, boolean enc,
			String IRMID, boolean removeProt) {
		bCanRemoveProtection = removeProt;
		bDeliveryConfirmation = mbDeliveryConf;
		bReadReceipt = mbReadReceipt;
		bSign = sign;
		bEncrypt = enc;
		CurrentTemplateID = IRMID;
		CheckBox cb = (CheckBox)findViewById(R.id.chkReadReceipt);
		cb.setChecked(bReadReceipt);
		CheckBox cb1 = (CheckBox)findViewById(R.id.chkDeliveryConfirmation);
		cb1.setChecked(mbDeliveryConf);
		CheckBox cb2 = (CheckBox)findViewById(R.id.chkSignEmail);
		boolean bCanSign = StoopidHelpers.canSign();
		cb2.setEnabled(bCanSign);
		// Signing is forced off and hidden when canSign() is false, whatever value was passed in.
		cb2.setChecked(bCanSign ? bSign : false);
		cb2.setVisibility(bCanSign ? View.VISIBLE : View.GONE);
		CheckBox cb3 =  (CheckBox)findViewById(R.id.chkEncryptEmail);
		boolean bCanEnc = StoopidHelpers.canEncrypt();
		cb3.setEnabled(bCanEnc);
		// Encryption shows checked only if it was requested and encryption is possible.
		cb3.setChecked(bEncrypt ? (bCanEnc ? true : false) : false);
		cb3.setVisibility(bCanEnc ? View.VISIBLE : View.GONE);
		
		// Runs after CurrentTemplateID and bCanRemoveProtection are set, because the spinner's
		// initial choice and enabled state depend on them.
		showIRMOptions();
	}
	private void showIRMOptions() {
		BaseServiceProvider bsp = 
			BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
		
		// If the current service provider does not support permission template
		// based protection, remove the layout associated with this block of
		// functionality.
		if((bsp == null) || !bsp.supportsIRM()) {
			// The whole protection block is hidden when no "Exchange Mail" provider exists or it
			// lacks IRM support.
			findViewById(R.id.layProtection).setVisibility(View.GONE);
			return;
		}
		
		// Initialize the spinner and the textview the descriptions will be
		// shown in.
		initSpinner();
		
		Button btn = (Button) this.findViewById(R.id.btnRefresh);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					RefreshTemplates();
				} catch (Exception e) {
					
				}
			}});
	}
	private void initSpinner() {
		int offs = 0;
		
		BaseServiceProvider bsp = 
			BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
		
		StringBuilder sbErr = new StringBuilder();
		
		// false reads the stored list; RefreshTemplates passes true to fetch again.
		ArrayList<RMTemplate> templates = 
			bsp.getIRMTemplates(false, sbErr);
		
		// If we don't have any templates.
		if(templates == null)
			templates = new ArrayList<RMTemplate>();
		
		// Add the first null template for the spinner.
		templates.add(0, RMTemplate.getNullTemplate());
		
		for(int i = 0; i < templates.size(); i++) {
			RMTemplate temp = templates.get(i);
			// CurrentTemplateID is the equals() argument, so a null current ID matches no template
			// and offs stays 0.
			if(temp.IRMTemplateID.equals(this.CurrentTemplateID)) {
				offs = i;
				break;
			}
		}
		
		Spinner spn = (Spinner)this.findViewById(R.id.spn_Rights);
		
		ArrayAdapter<RMTemplate> spinnerArrayAdapter = 
			new ArrayAdapter<RMTemplate>(getContext(), android.R.layout.simple_spinner_item, templates);
		
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(spinnerArrayAdapter);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Is there an item at this position?
				TextView tv = (TextView)DlgEmailOptions.this.findViewById(R.id.txtProtectionDesc);
				try {
					// Any failure reading the item clears the description but keeps the previous
					// SelectedTemplateID.
					RMTemplate temp = (RMTemplate)arg0.getItemAtPosition(pos);
						
					SelectedTemplateID = temp.IRMTemplateID;
					tv.setText(temp.IRMTemplateDescription);
				} catch (Exception e) {
					tv.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				SelectedTemplateID = null;
				((TextView)DlgEmailOptions.this.findViewById(R.id.txtProtectionDesc)).setText("");
			}
		});
		
		// Set the currently selected item.
		spn.setSelection(offs);
		// Enable handling only if removing protection is allowed.
		spn.setEnabled(bCanRemoveProtection);
	}
	
	/**
	 * Refresh the IRM Templates for this Mailbox.
	 */
	protected void RefreshTemplates() {
		// Indeterminate progress dialog; it is dismissed from the worker thread once the fetch
		// ends, failed or not.
		final ProgressDialog refreshProgress = ProgressDialog.show(getContext(),
																	 getContext().getString(R.string.please_wait),
																	 getContext().getString(R.string.refreshing_permission_templates),
																	 true);
		
		// Capture the UI Thread so that the template options can be
		// refreshed on it afterwards.
		final Handler uiThreadCallback = new Handler();
	
		// The refresh template code needs to run on the UI thread.
		final Runnable runInUIThread = new Runnable() {
			@Override
			public void run() {
				// Rebuilds the spinner from the stored list, which now includes the templates just
				// fetched.
				showIRMOptions();							
			}
		};
		
		// This task that would run the actual refresh action on a separate
		// worker thread so as to not tie up the UI Thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					BaseServiceProvider bsp = 
						BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
					
					StringBuilder sbError = new StringBuilder();
					
					// The result is discarded; the fetched templates are read back from storage by
					// showIRMOptions().
					bsp.getIRMTemplates(true, sbError);
					
				} catch (Exception e) {
				}

				
				// Close the progress dialog.
				if( (refreshProgress != null) ) {
					refreshProgress.dismiss();
				}
				
				// Post the action for execution on the UI thread.
				uiThreadCallback.post(runInUIThread);
				
				// Runs on the worker after posting, so it may run before or after the UI thread
				// rereads the templates.
				BaseServiceProvider.cleanupDatabases();
			}
		};
		
		// Start the request. This is a worker thread that would perform the
		// necessary actions and on completion would cause the dialog to be 
		// dismissed and the action to be posted to the UI Thread for execution.
		t.start();

	}
}
