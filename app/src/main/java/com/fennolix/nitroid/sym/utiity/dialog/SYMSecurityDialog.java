/*
 * Lets the user choose whether a message is signed or encrypted and which rights-management
 * template protects it, in a full-screen translucent dialog. setData seeds the public fields. The
 * inner dialog binds them in onStart to two checkboxes and a template spinner, whose handlers
 * write the user's choices back into those same fields. The apply button hands the fragment to the
 * listener, which reads bSign, bEncrypt and SelectedTemplateID from it, while cancel passes null.
 * The protection section appears only when the provider found for the "Exchange Mail" account
 * supports IRM, and its template list can be reloaded on a background thread.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.data.appobjects.RMTemplate;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SYMSecurityDialog extends SYMCustomDialogFragment {

	public boolean bCanRemoveProtection=false;
	/**
	 * The template to preselect. It is compared by ID against the loaded list; a null value or no
	 * match selects the "no template" entry at index 0.
	 */
	public String CurrentTemplateID=null;
	/**
	 * Written only by the spinner listener, so it stays null until the spinner reports a
	 * selection.
	 */
	public String SelectedTemplateID=null;

	/**
	 * Both flags hold the user's choice, reduced in fillUpViews to what the device can actually
	 * do.
	 */
	public boolean bSign=false;
	public boolean bEncrypt=false;

	public void setData(
			String title,
			boolean sign, 
			boolean encypt, 
			String IRMTempId,
			boolean canRemoveProtection,
			SYMOnActionListener callBack) {
		mOnActionListener = callBack;
		mTitle = title;
		bSign = sign;
		bEncrypt = encypt;
		CurrentTemplateID = IRMTempId;
		bCanRemoveProtection=canRemoveProtection;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		SYMDialog dialog =  new SYMDialog(getActivity());
		// Read by the background tap handler on each tap, so a tap outside the sheet closes the
		// dialog.
		isCancelable = true;		
		dialog.setCancelable(isCancelable);
		return dialog;
	}

	class SYMDialog extends Dialog {
		private SYMRobotoTextView mTitleTextView = null;
		private LinearLayout mSignEmailLayout = null;		
		private LinearLayout mEncryptEmailLayout = null;

		public SYMDialog(Context context) {			
			super(context, android.R.style.Theme_Translucent_NoTitleBar);		
			initSubMenuView();
		}

		private void initSubMenuView () {
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_security_dialog);

			View view = findViewById(R.id.dialogBackground);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isCancelable) dismiss();					}
				});
			}

			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	}
			});	

			mSignEmailLayout = (LinearLayout) findViewById(R.id.signEmailLayout);
			mEncryptEmailLayout = (LinearLayout) findViewById(R.id.encryptEmailLayout);	
		}

		@Override
		protected void onStart() {	
			super.onStart();

			fillUpViews();

			setButtonHandlers();
		}
		
		private void fillUpViews () {
			mTitleTextView.setText(mTitle);

			ImageView cb = ((ImageView) mSignEmailLayout.findViewById(R.id.menuCheckBox));
			// The box is checked only when signing is both requested and possible. Writing the
			// result back means a request that cannot be honored reaches the listener as false,
			// and a disabled view receives no clicks, so it cannot be turned on.
			boolean bCanSign = StoopidHelpers.canSign();
			cb.setEnabled (bCanSign);
			boolean bChkd = (bCanSign && bSign);
			bSign = bChkd;
			// The Boolean tag carries the box's current state, which the click handler reads and
			// flips.
			cb.setTag(bChkd);
			cb.setBackgroundResource(bChkd ? R.drawable.checkbox_select : UIHelpers.getThemedResource(getContext(), 
					R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));	
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: a tag of true becomes false, bSign becomes false and the default
					// themed icon is drawn.
					boolean bChecked = (boolean)v.getTag();
					bSign = !bChecked;
					
					v.setTag(bSign);
					v.setBackgroundResource(bSign ? R.drawable.checkbox_select : UIHelpers.getThemedResource(getContext(), 
							R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));	
				}
			});			
			SYMRobotoTextView chkbxLabel = ((SYMRobotoTextView) mSignEmailLayout.findViewById(R.id.submenuTitle));
			chkbxLabel.setText(getString(R.string.sign_message));

			cb = ((ImageView)mEncryptEmailLayout.findViewById(R.id.menuCheckBox));
			boolean bCanEnc = StoopidHelpers.canEncrypt();
			cb.setEnabled (bCanEnc);
			// Same rule as for signing. For example, bEncrypt true with encryption unavailable
			// yields an unchecked, disabled box and sets bEncrypt to false.
			bChkd = (bEncrypt && bCanEnc);
			bEncrypt = bChkd;
			cb.setTag(bChkd);
			cb.setBackgroundResource(
					bChkd ? R.drawable.checkbox_select : UIHelpers.getThemedResource(getContext(), 
							R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bChecked = (boolean)v.getTag();
					bEncrypt = !bChecked;
					
					v.setTag(bEncrypt);
					v.setBackgroundResource(bEncrypt ? R.drawable.checkbox_select : UIHelpers.getThemedResource(getContext(), 
							R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));
				}
			});	
			chkbxLabel = ((SYMRobotoTextView) mEncryptEmailLayout.findViewById(R.id.submenuTitle));
			chkbxLabel.setText(getString(R.string.encrypt_message));
			
			showIRMOptions();
		} 	
		
		private void showIRMOptions () {
			// The provider is looked up again here and in initSpinner. Running this method again
			// after a refresh rebuilds the spinner from the provider's current templates.
			final BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");

			//the protection section is only shown when the provider supports IRM.
			if (bsp == null || !bsp.supportsIRM()) {
				findViewById(R.id.layProtection).setVisibility(View.GONE);
			} else {
				initSpinner();
				
				ImageView btn = (ImageView)findViewById(R.id.btnRefresh);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						try {
							// Errors from starting the refresh are swallowed, so a failed click
							// leaves the dialog as it was.
							RefreshTemplates();
						} catch (Exception e) { }
					}
				});
			}
				
		}

		private void initSpinner () {
			
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
			ArrayList<RMTemplate> templates;

			StringBuilder sbErr = new StringBuilder();
			// Called with false here and with true by RefreshTemplates.
			templates = bsp.getIRMTemplates(false, sbErr);

			if (templates == null)
				templates = new ArrayList<RMTemplate>();

			// A null result becomes an empty list, so the "no template" entry from getNullTemplate
			// is always the first choice and index 0 is a valid fallback.
			templates.add(0, RMTemplate.getNullTemplate());

			//Find our default item.
			int offs = 0;
			// Example: loaded templates A and B, with CurrentTemplateID equal to B's ID, give the
			// list [none, A, B] and offs 2. An unmatched or null ID leaves offs at 0.
			for (int i = 0; i < templates.size(); i++) {
				RMTemplate temp = templates.get(i);
				if (temp.IRMTemplateID.equals(CurrentTemplateID)) {
					offs = i;
					break;
				}
			}

			//Create the spinner.
			Spinner spn = (Spinner)findViewById(R.id.spn_Rights);
			ArrayAdapter<RMTemplate> spinnerArrayAdapter = new ArrayAdapter<RMTemplate>(
					getContext(), android.R.layout.simple_spinner_item, templates);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spn.setAdapter(spinnerArrayAdapter);
			spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, 
						View view, int position, long id) {	

					// Child 0 is the view showing the current choice in the closed spinner; it is
					// recolored with the themed selected-text color, falling back to black.
					TextView tv = (TextView) parent.getChildAt(0);
					if(tv !=null)
						tv.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SymSecurityDlgSpinnerItemSelectedTextColor, SYMSecurityDialog.this.getActivity().getResources().getColor(R.color.black)));
					
					// The chosen template's ID is recorded for the listener; any exception leaves
					// the previous value in place.
					try { 
						RMTemplate temp = (RMTemplate)parent.getItemAtPosition(position);
						SelectedTemplateID = temp.IRMTemplateID;

					} catch (Exception e) { }
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Clears both the chosen template and the protection description text.
					SelectedTemplateID = null;

					TextView tv = (TextView) findViewById(R.id.txtProtectionDesc);
					tv.setText("");
				}
			});		

			// The listener is registered before this call, so the preselected template's ID
			// reaches SelectedTemplateID once the spinner reports the selection.
			spn.setSelection(offs);
			// Without permission to remove protection the spinner is disabled, so the preselected
			// template stays chosen.
			spn.setEnabled(bCanRemoveProtection);
		}

		/**
		 * Must run on the UI thread: the progress dialog is shown here, and the Handler binds to
		 * the calling thread's looper, which is where the rebuild of the options is posted.
		 */
		protected void RefreshTemplates() {
			//Show the waiting dialog.
			final ProgressDialog refreshProgress = ProgressDialog.show(getContext(), 
					getContext().getString(R.string.please_wait), 
					getContext().getString(R.string.refreshing_permission_templates), true);

			final Handler uiThreadCallback = new Handler();
			final Runnable runInUIThread = new Runnable() {
				@Override
				public void run() {
					showIRMOptions(); 
				}
			};

			new Thread() {
				@Override
				public void run() {					
					try {

						BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
						StringBuilder sbError = new StringBuilder();
						// The returned templates are not kept here; the reload takes effect when
						// showIRMOptions later fetches them again through initSpinner.
						bsp.getIRMTemplates(true, sbError);
					} catch (Exception e) { }

					// Reached even when the fetch throws, because that exception is caught above,
					// so the progress dialog always closes and the rebuild is always posted.
					if (refreshProgress != null)
						refreshProgress.dismiss();

					uiThreadCallback.post(runInUIThread);
					
					BaseServiceProvider.cleanupDatabases();					
				}
			}.start();
		}
		
		private void setButtonHandlers () {
			Button cancelButton = (Button) findViewById(R.id.btnMenuSubActionCancel);
			cancelButton.setText(getContext().getResources().getString(R.string.cancel).toUpperCase());
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel passes null rather than the fragment, so a listener cannot read the
					// choices from this argument.
					if (mOnActionListener != null) mOnActionListener.onCancelled(null);
					dismiss();
				}
			});

			Button applyButton = (Button) findViewById(R.id.btnMenuSubActionapply);
			applyButton.setText(getContext().getResources().getString(R.string.apply).toUpperCase());
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment is passed so the listener can read bSign, bEncrypt and
					// SelectedTemplateID from it.
					if (mOnActionListener != null) mOnActionListener.onConfirmed(SYMSecurityDialog.this);
					dismiss();
				}
			});	
		}
	}
}
