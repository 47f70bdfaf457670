/*
 * A dialog for picking a task filter mode from a spinner and any number of categories from a
 * checkable list. Each time it starts, both choices are reloaded from RuntimeSettings into
 * mFilterMode and mCategories. The spinner and item listeners edit only those two fields. Apply
 * copies them back into the settings, saves to the database and dismisses. Clear empties the
 * category selection and rebuilds the list, and Cancel closes without writing anything.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CategoryList;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class DlgTaskFilter extends Dialog {
	
	/**
	 * These are stored mode values, not spinner positions; for example TASK_ACTIVE is 6 but is
	 * shown second, so the code converts through TaskFilterModes.
	 */
	final public static int TASK_ALL = 0;
	final public static int TASK_ACTIVE = 6;
	final public static int TASK_COMPLETE = 1;
	final public static int TASK_PENDING = 2;
	final public static int TASK_OVERDUE = 3;
	final public static int TASK_TODAY = 4;
	final public static int TASK_SEVEN_DAYS = 5;
	final public static int TASK_NO_DUE = 7;
	final public static int TASK_WITH_DUE = 8;
	
	public boolean Cancelled = false;
	public int mFilterMode = TASK_ALL;
	/**
	 * Chosen category ids, each wrapped in its own commas, such as ",3,,7," for ids 3 and 7; null
	 * or empty means none chosen.
	 */
	public String mCategories = null;
	
	/**
	 * Parallel to TaskFilterModes: the label at index i belongs to the mode at index i, so both
	 * arrays must keep the same order. The labels are read from MainApp.Instance when the dialog
	 * is built.
	 */
	final String [] modes =
		new String [] {MainApp.Instance.getString(R.string.all),
			MainApp.Instance.getString(R.string.active),
			 MainApp.Instance.getString(R.string.completed),
			 MainApp.Instance.getString(R.string.pending),
			 MainApp.Instance.getString(R.string.overdue),
			MainApp.Instance.getString(R.string.due_today),
			MainApp.Instance.getString(R.string.next_seven_days),
			MainApp.Instance.getString(R.string.no_duedate),
			MainApp.Instance.getString(R.string.with_duedate)
			 };
	
	final int[] TaskFilterModes = new int[] { TASK_ALL, TASK_ACTIVE,
			TASK_COMPLETE, TASK_PENDING, TASK_OVERDUE, TASK_TODAY,
			TASK_SEVEN_DAYS, TASK_NO_DUE, TASK_WITH_DUE};
	
	public DlgTaskFilter(Context context) {
		super(context);
		// Must come before the content view is set, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		StoopidHelpers.setContentViewWithCatch(this, (R.layout.pop_filtertask));
		this.setCancelable(true);
		
	// Buttons are wired once here, while the spinner and list are rebuilt in onStart on each
	// showing.
	setButtonHandlers();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start overwrites edits left over from an earlier showing that was
		// cancelled.
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this.getContext());
		mCategories = rts.TaskFilterCategories;
		mFilterMode = rts.TaskFilterMode;
		
		setupSpinner(); 
		setupCategoryList();
		
	}
	
	private void setupCategoryList()
	{
		ListView lst = (ListView) this.findViewById(R.id.lstCategories);
		lst.setClickable(true);
		lst.setFocusable(true);
		lst.setEnabled(true);

		new ArrayList<CategoryInfo>();
		ArrayList<CategoryInfo> CatItems = CategoryManager.loadCategories();
		
		// Wrapping each id in commas stops partial matches; id 1 does not match ",11,". A null
		// selection skips the loop and leaves every item unmarked.
		for (int i=0; mCategories != null && i<CatItems.size(); i++)
		{
			CategoryInfo ci = CatItems.get(i);
			if (mCategories.contains("," + ci._id + ",")) {
				ci.bChosen = true;
			}
		}
		
		CategoryList mCatList = new CategoryList(this.getContext(), R.id.lstCategories,
				R.id.txtCatName, CatItems, true);
		lst.setAdapter(mCatList);

		AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) {
				// Get the data model based on position
				CategoryInfo itm = (CategoryInfo) parent
						.getItemAtPosition(pos);
				if (itm != null) {
					// change checked into unchecked and vice versa
					itm.bChosen = !itm.bChosen;
					
					// Toggle the containment
					if (itm.bChosen == false)
					{
						if (!StoopidHelpers.isNullOrEmpty(mCategories))
							mCategories = mCategories.replace("," + itm._id + ",", "");
					}
					else
					{
						// Any existing token is removed before appending, so the same id never
						// appears twice; for example ",3," checked on 7 becomes ",3,,7,".
						if (!StoopidHelpers.isNullOrEmpty(mCategories))
							mCategories = mCategories.replace("," + itm._id + ",", "");
						else
							mCategories = "";
						mCategories += "," + itm._id + ",";
					}
					// Update the check mark image
                    try {
                    	// A failure to update the image is ignored, because the flag and the
                    	// selection string are already updated.
                    	ImageView chkSel = (ImageView) view.findViewById(R.id.imgcatChecked);
                    	chkSel.setImageResource((itm.bChosen) ? R.drawable.btn_ok : R.drawable.btn_ok_blur);
                    }
                    catch(Exception e)
                    {}
				}
			}
		};

		lst.setOnItemClickListener(clicklistener);
	}
	
	private void setupSpinner()
	{
		Spinner spn = (Spinner) findViewById(R.id.spn_TaskFilter);
		ArrayAdapter<String> spinnerArrayAdapter = new  ArrayAdapter<String>(this.getContext(),
		        android.R.layout.simple_spinner_item, modes);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(spinnerArrayAdapter);
		// Stays 0 (All) when the stored mode is not in the table; a stored 6 (Active) gives
		// position 1.
		int offs = 0;
		
		for (int i=0; i<TaskFilterModes.length; i++)
		{
			if (TaskFilterModes[i] == mFilterMode)
			{
				offs = i;
				break;
			}
		}
		
		spn.setSelection(offs);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
			public void onItemSelected(AdapterView<?> arg0,	View arg1, int pos,	long arg3) {
				// Converts the spinner position back to the stored mode value through the parallel
				// array.
				mFilterMode = TaskFilterModes[pos];
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				mFilterMode = TASK_ALL;
			}});
	}
	
	private void setButtonHandlers() {
		Button btn = (Button) this.findViewById(R.id.btnCancel);
		btn.setOnClickListener(new android.view.View.OnClickListener()  {
			public void onClick(View v) {
				DlgTaskFilter.this.cancel();}});
		
		btn = (Button) this.findViewById(R.id.btnClear);
		btn.setOnClickListener(new android.view.View.OnClickListener()  {
			public void onClick(View v) {
				DlgTaskFilter.this.clear();}});
		
		btn = (Button) this.findViewById(R.id.btnApply);
		btn.setOnClickListener(new android.view.View.OnClickListener()  {
			public void onClick(View v) {
				DlgTaskFilter.this.apply();}});
	}


	protected void apply() {
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this.getContext());
		rts.TaskFilterCategories = mCategories;
		rts.TaskFilterMode = mFilterMode;
		
		String error ="";
		
		// Any exception from opening the database or saving is caught, and the dialog is dismissed
		// either way.
		try {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance,false);
		rts.save(db,error);
		}
		catch (Exception e)
		{}
		
		dismiss();
		
	}

	protected void clear() {
		// An empty string, unlike null, still lets later toggles append to it. The filter mode is
		// left alone, and nothing is saved until Apply.
		this.mCategories = "";
		setupCategoryList();
	}

}
