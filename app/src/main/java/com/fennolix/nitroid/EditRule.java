/*
 * Edits one mail rule. On first resume it loads the rule whose id came in the intent, or builds a
 * new one with one empty condition and one empty action. It then fills the form and attaches
 * listeners. Only the first condition and the first action are edited. The numbered dialogs write
 * their results into the activity's fields, and saveRule copies the form and those fields back
 * into the rule and stores it. The save button starts disabled, and any edit, changed spinner or
 * accepted dialog enables it.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.RuleAction;
import com.fennolix.data.appobjects.RuleCondition;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.settings.DlgLightColor;
import com.fennolix.nitroid.settings.DlgNotifications;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;

public class EditRule extends BaseActivity {

	/**
	 * Stays non-null after the first onResume; onResume checks this to skip reloading, so edits
	 * survive leaving and returning to the screen.
	 */
	Rule mRule = null;
	/**
	 * Folder chosen for a folder condition (type 1). It is set from the database in updateData or
	 * from the folder dialog, and saveRule stores its FolderID as the condition operand, or null
	 * when it is null.
	 */
	Folder mFolder = null;
	int CurrentRuleOffs = 0;
	int CurrentImportanceOffs = 2;
	/**
	 * Working copies of the first action's parameters. onResume loads them, dialogs change them,
	 * and they reach the rule only when saveRule copies them back.
	 */
	int mNotificationOpts = 0; 
	int mNotificationLights = 0;
	String mNotificationPath = null;
	int mEmailColor = 0;

	@Override
	protected void doOnCreate() {
	}

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		StoopidHelpers.setContentViewWithCatch(this, R.layout.editrule);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning early here also stops the listeners below from being attached a second time.
		if (mRule != null) return;
		Intent intent = getIntent();
		if (intent != null) {
			// A value of -1 means no id was passed, so a new rule is built below.
			final int iitem = intent.getIntExtra("windroid.extra.ITEM_ID", -1);
			if (iitem != -1) {
		        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
				mRule = Rule.getRule(db, iitem);
			}
		}
		Button btn = (Button) findViewById(R.id.btnCreate);
		if (mRule == null) {
			mRule = new Rule();
			// The cast keeps only the low 32 bits of the millisecond time, so the id can be
			// negative; for example, 0x100000005 ms gives 5.
			mRule.RuleID = (int)Calendar.getInstance().getTimeInMillis();
			mRule.mActions.add(new RuleAction());
			mRule.mConditions.add(new RuleCondition());
		} else {
			btn.setText(R.string.update);
		}
		// A loaded rule with empty lists gets defaults, so every get(0) in this class has an
		// element.
		if (mRule.mActions.size() == 0) mRule.mActions.add(new RuleAction());
		if (mRule.mConditions.size() == 0) mRule.mConditions.add(new RuleCondition());
		mNotificationOpts = mRule.mActions.get(0).ActionParamInt1;
		mNotificationLights = mRule.mActions.get(0).ActionParamInt2;
		mEmailColor = mRule.mActions.get(0).ActionParamInt3;
		mNotificationPath = mRule.mActions.get(0).ActionParamString1;
		Button btn1;
		btn1 = (Button) findViewById(R.id.btnCreate);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (saveRule()) {
					finish();
				}
			}
			
		});
		// Only enableSaving(true) turns this on again, and no shown call ever passes false, so
		// once enabled it stays enabled.
		btn1.setEnabled(false);
		btn1 = (Button) findViewById(R.id.btnNotificationProps);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog builds each id once through onCreateDialog, then calls
				// onPrepareDialog before every display.
				showDialog(26);
			}
			
		});
		btn1 = (Button) findViewById(R.id.btnCancel);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAfterConfirm();
			}
			
		});
		
		View.OnClickListener folderListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(25);
			}
			
		};
		btn1 = (Button) findViewById(R.id.btnChooseFolder);
		btn1.setOnClickListener(folderListener);
		View.OnClickListener colorListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(27);
			}
			
		};
		btn1 = (Button) findViewById(R.id.btnNotificationColor);
		btn1.setOnClickListener(colorListener);
		// Runs before the text and checkbox listeners are attached, so filling the fields from the
		// rule does not enable saving.
		updateData();
		EditText et = (EditText) findViewById(R.id.edtSearchString);
		TextWatcher tv = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				enableSaving(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		};
		et.addTextChangedListener(tv);
		et = (EditText) findViewById(R.id.edtRuleName);
		et.addTextChangedListener(tv);
		CompoundButton.OnCheckedChangeListener ocl = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				enableSaving(true);
			}
		};
		((CheckBox)findViewById(R.id.chkSearchFrom)).setOnCheckedChangeListener(ocl);
		((CheckBox)findViewById(R.id.chkSearchTo)).setOnCheckedChangeListener(ocl);
		((CheckBox)findViewById(R.id.chkSearchCC)).setOnCheckedChangeListener(ocl);
		((CheckBox)findViewById(R.id.chkSearchSubject)).setOnCheckedChangeListener(ocl);
		((CheckBox)findViewById(R.id.chkSearchBody)).setOnCheckedChangeListener(ocl);
		// Each spinner handler compares against the stored value, so a selection callback for the
		// initial position does not enable saving.
		handleConditionSpinner();
		handleImportanceSpinner();
		handleActionSpinner();
	}

	/**
	 * Puts the rule name and the controls for the first condition's type into the form. With a
	 * folder condition and an empty operand, the folder label is left as the layout has it. A null
	 * search string becomes "" before being shown.
	 */
	private void updateData() {
        SQLiteDatabase sdb = BaseServiceProvider.getDatabase(this,false);
        EditText etname = (EditText) findViewById(R.id.edtRuleName);
        if (!StoopidHelpers.isNullOrEmpty(mRule.RuleName))
        	etname.setText(mRule.RuleName);
        RuleCondition cond = mRule.mConditions.get(0);
		switch (cond.getConditionTypeCode()) {
		case 1:
			if (!StoopidHelpers.isNullOrEmpty(cond.OperandRHS) ) {
				
				mFolder = Folder.getFolderForFolderID(sdb, cond.OperandRHS);
				TextView tv = (TextView) findViewById(R.id.txt_FolderName);
				if (mFolder != null) {
					tv.setText(mFolder.Name);
				} else {
					tv.setText(R.string._not_set_);
				}
			}
			break;
		case 2:
			EditText et = (EditText) findViewById(R.id.edtSearchString);
			if (cond.OperandRHS == null) cond.OperandRHS = "";
			((CheckBox)findViewById(R.id.chkSearchFrom)).setChecked(cond.searchFrom());
			((CheckBox)findViewById(R.id.chkSearchTo)).setChecked(cond.searchTo());
			((CheckBox)findViewById(R.id.chkSearchCC)).setChecked(cond.searchCC());
			((CheckBox)findViewById(R.id.chkSearchSubject)).setChecked(cond.searchSubject());
			((CheckBox)findViewById(R.id.chkSearchBody)).setChecked(cond.searchBody());
			et.setText(cond.OperandRHS);
			break;
		case 3:
			Spinner spn = (Spinner) findViewById(R.id.spn_ConditionImportance);
			// handleImportanceSpinner sets the same index again after it attaches the adapter.
			spn.setSelection(mRule.mConditions.get(0).OperandRHSInt);
			break;
		}
	}

	private void handleConditionSpinner() {
		Spinner spn = (Spinner) findViewById(R.id.spn_RuleCondition);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.rule_types, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spn.setAdapter(adapter);
		// Condition codes start at 1 and positions at 0, so code 2 (search) selects position 1.
		spn.setSelection(mRule.mConditions.get(0).getConditionTypeCode()-1);
		updateLayouts(mRule.mConditions.get(0).getConditionTypeCode());
		// A different type only swaps the visible panel; the condition itself changes in saveRule.
		spn.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				boolean bChanged = false;
				// The comparison is with the stored type, not the previous position, so switching
				// back to the stored type does not clear the enabled state.
				int oldVal = mRule.mConditions.get(0).getConditionTypeCode();
				int newVal = pos+1;
				updateLayouts(newVal);
				bChanged = oldVal != newVal;
				if (bChanged) 
					enableSaving(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				enableSaving(true);
			}
			
		});
	}

	private void handleImportanceSpinner() {
		Spinner spn = (Spinner) findViewById(R.id.spn_ConditionImportance);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.rule_importance, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spn.setAdapter(adapter);
		// The importance condition keeps the list index itself in OperandRHSInt.
		spn.setSelection(mRule.mConditions.get(0).OperandRHSInt);
		spn.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				boolean bChanged = false;
				int oldVal = mRule.mConditions.get(0).OperandRHSInt;
				int newVal = pos;
				bChanged = oldVal != newVal;
				if (bChanged) 
					enableSaving(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				enableSaving(true);
			}
			
		});
	}

	private void handleActionSpinner() {
		Spinner spn = (Spinner) findViewById(R.id.spn_RuleAction);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.rule_actions, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spn.setAdapter(adapter);
		// The stored action as a position: 0 for notify, 1 for set colour, 2 for both.
		int nOffset = mRule.getActionOffset();
		spn.setSelection(nOffset);
		findViewById(R.id.lay_ActionNotification).setVisibility(View.GONE);
		findViewById(R.id.lay_ActionColor).setVisibility(View.GONE);
		// action offsets: 0 = notify, 1 = set color, 2 = both
		if (nOffset == 2 || nOffset == 0) {
			findViewById(R.id.lay_ActionNotification).setVisibility(View.VISIBLE);
		}
		if (nOffset == 2 || nOffset == 1) {
			findViewById(R.id.lay_ActionColor).setVisibility(View.VISIBLE);
		}
		spn.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Both panels are hidden first so that only the ones for the new position stay
				// visible. Choosing an action other than the stored one enables saving.
				findViewById(R.id.lay_ActionNotification).setVisibility(View.GONE);
				findViewById(R.id.lay_ActionColor).setVisibility(View.GONE);
				if (pos != mRule.getActionOffset())
					enableSaving(true);
				if (pos == 0 || pos == 2) {
					findViewById(R.id.lay_ActionNotification).setVisibility(View.VISIBLE);
				}
				if (pos == 1 || pos == 2) {
					findViewById(R.id.lay_ActionColor).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				enableSaving(true);
			}
			
		});
	}

	/**
	 * Shows the one panel for condition codes 1 to 3; any other code leaves visibility unchanged.
	 */
	private void updateLayouts(int conditionTypeCode) {
		switch (conditionTypeCode) {
		case 1:
			findViewById(R.id.lay_FolderSel).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
			findViewById(R.id.lay_SearchString).setVisibility(View.GONE);
			break;
		case 2:
			findViewById(R.id.lay_FolderSel).setVisibility(View.GONE);
			findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
			findViewById(R.id.lay_SearchString).setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.lay_FolderSel).setVisibility(View.GONE);
			findViewById(R.id.lay_ImportanceSel).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_SearchString).setVisibility(View.GONE);
			break;
		}
	}

	
	protected void enableSaving(boolean b) {
		Button btn = (Button) findViewById(R.id.btnCreate);
		btn.setEnabled(b);
	}

	/**
	 * Copies the form into mRule and stores it. Returns Rule.saveRule's result, and the save
	 * button finishes the activity only when that is true.
	 */
	protected boolean saveRule() {
		Spinner spn = (Spinner) findViewById(R.id.spn_RuleCondition);
		EditText etname = (EditText) findViewById(R.id.edtRuleName);
		String s = etname.getText().toString();
		// An empty name field keeps whatever name the rule already had.
		if (s.length() > 0) {
			mRule.RuleName = s;
		}
		int condtype = spn.getSelectedItemPosition()+1;
		mRule.mConditions.get(0).setConditionTypeCode(condtype);
		RuleCondition cond = mRule.mConditions.get(0);
		// Only the fields for the chosen type are written. For example, choosing importance leaves
		// the old OperandRHS in place.
		switch (condtype) {
			case 1:
				if (mFolder != null)
					cond.OperandRHS = mFolder.FolderID;
				else
					cond.OperandRHS = null;
				break;
			case 3:
				Spinner spnImp = (Spinner) findViewById(R.id.spn_ConditionImportance);
				cond.OperandRHSInt = spnImp.getSelectedItemPosition();
				break;
			case 2:
				// Cleared before the five checkbox setters run.
				cond.Flags = 0;
				cond.searchFrom(((CheckBox)findViewById(R.id.chkSearchFrom)).isChecked());
				cond.searchTo(((CheckBox)findViewById(R.id.chkSearchTo)).isChecked());
				cond.searchCC(((CheckBox)findViewById(R.id.chkSearchCC)).isChecked());
				cond.searchSubject(((CheckBox)findViewById(R.id.chkSearchSubject)).isChecked());
				cond.searchBody(((CheckBox)findViewById(R.id.chkSearchBody)).isChecked());
				EditText et = (EditText) findViewById(R.id.edtSearchString);
				cond.OperandRHS = et.getText().toString();
				break;
		}
		// Values changed in the dialogs are written back with the same parameter mapping onResume
		// read them with.
		mRule.mActions.get(0).ActionParamInt1 = mNotificationOpts;
		mRule.mActions.get(0).ActionParamInt2 = mNotificationLights;
		mRule.mActions.get(0).ActionParamInt3 = mEmailColor;
		mRule.mActions.get(0).ActionParamString1 = mNotificationPath;
		Spinner spn1 = (Spinner) findViewById(R.id.spn_RuleAction);
		int action = spn1.getSelectedItemPosition();
		// A position outside 0 to 2 leaves the existing ActionType unchanged.
		switch (action) {
		case 0:
			mRule.mActions.get(0).ActionType = "NOTIFY";
			break;
		case 1:
			mRule.mActions.get(0).ActionType = "SETCOLOR";
			break;
		case 2:
			mRule.mActions.get(0).ActionType = "BOTH";
			break;
		}
        SQLiteDatabase sdb = BaseServiceProvider.getDatabase(this,false);
		return Rule.saveRule(sdb, mRule); 
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	/**
	 * Asks before leaving; "no" only closes the prompt and keeps the edits.
	 */
	private void cancelAfterConfirm() {
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setTitle(R.string.discard_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_abandon_your_changes_);
		bldr.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
			
		});
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();
	}

	/**
	 * Creates each dialog once per id. Per-display setup is in onPrepareDialog because the same
	 * instance is shown again.
	 */
	@Override
	public Dialog onCreateDialog(int dlgid) {
		Dialog dlg;
		switch (dlgid) {
		case 27:
			DlgLightColor ecol = new DlgLightColor(this);
			dlg = ecol;
			break;
		case 26:
			DlgNotifications emn = new DlgNotifications(this,this);
			dlg = emn;
			break;
		case 20:
			dlg = new DlgLightColor(this);
			break;
		case 25:
			DlgChooseFolder fld = new DlgChooseFolder(this, DlgChooseFolder.DISPLAY_STYLE.display_folder, null, true, mAccountParams.alwaysExpandFolders());
			dlg = fld;
			break;
		default:
			dlg =  super.onCreateDialog(dlgid);
			break;
		}
		return dlg;
	}

	/**
	 * Before each display this resets the Cancelled flag and attaches listeners. Cancelling a
	 * dialog also dismisses it, so the dismiss listener takes the result only when the cancel
	 * listener has not set the flag.
	 */
	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg) {
		switch (dlgid) {
		case 27:
			DlgLightColor ecol = (DlgLightColor) dlg;
			ecol.setColor(mEmailColor);
			// The instance is reused, so a cancel from an earlier display must not block this one.
			ecol.Cancelled = false;
			ecol.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgLightColor) dlg).Cancelled = true;
				}
				
			});
			ecol.setOnDismissListener( new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dlg) {
					if (!((DlgLightColor) dlg).Cancelled) {
						mEmailColor = ((DlgLightColor) dlg).mColor;
						enableSaving(true);
					}
				}
				
			});
			dlg.setTitle(R.string.email_color);
			break;
		case 26:
			DlgNotifications dlgnot2 = (DlgNotifications) dlg;
			// The dialog starts from the current working values; the dismiss listener takes them
			// back only when it is closed without cancelling.
			dlgnot2.CurrentOptions = mNotificationOpts;
			dlgnot2.CurrentURL = mNotificationPath;
			dlgnot2.Cancelled = false;
			dlgnot2.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgNotifications) dlg).Cancelled = true;
				}
				
			});
			dlgnot2.setOnDismissListener( new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dlg) {
					if (!((DlgNotifications) dlg).Cancelled) {
						mNotificationOpts = ((DlgNotifications) dlg).CurrentOptions;
						mNotificationPath = ((DlgNotifications) dlg).CurrentURL;
						enableSaving(true);
					}
				}
				
			});
			dlg.setTitle(R.string.custom_notification);
			break;
		case 20:
			DlgLightColor lcol = (DlgLightColor) dlg;
			lcol.setColor(mNotificationLights);
			lcol.Cancelled = false;
			lcol.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgLightColor) dlg).Cancelled = true;
				}
				
			});
			lcol.setOnDismissListener( new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dlg) {
					if (!((DlgLightColor) dlg).Cancelled) {
						mNotificationLights = ((DlgLightColor) dlg).mColor;
						enableSaving(true);
					}
				}
				
			});
			dlg.setTitle(R.string.set_light_color);
			break;
		case 25:
			DlgChooseFolder fld = (DlgChooseFolder) dlg;
			fld.Cancelled = false;
			fld.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dlg) {
					((DlgChooseFolder) dlg).Cancelled = true;
				}
				
			});
			fld.setOnDismissListener( new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dlg) {
					DlgChooseFolder chooser = (DlgChooseFolder) dlg;
					if (!chooser.Cancelled) {
						// An accepted chooser can give a null folder. It is shown as not set, and
						// saveRule then stores a null operand.
						mFolder = chooser.mSelectedFolder;
						enableSaving(true);
						TextView tv = (TextView) findViewById(R.id.txt_FolderName);
						if (mFolder != null) {
							tv.setText(mFolder.Name);
						} else {
							tv.setText(R.string._not_set_);
						}
					}
				}
				
			});
			break;
		default:
			super.onPrepareDialog(dlgid, dlg);
		}
	}
}
