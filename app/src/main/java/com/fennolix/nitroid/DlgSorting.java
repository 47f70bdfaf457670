/*
 * Lets the user choose up to three sort fields and encodes the choice as one integer, using two
 * decimal digits per field. The caller must call `setSortFieldMap` before showing the dialog,
 * because `onStart` builds the three spinners from `mFields` and `mSortOrder`. Each spinner writes
 * its selected field index straight into its own slot of `mSortOrder`. `getSortOrder` packs those
 * slots back into a number. `apply` only dismisses, so the result is read through `getSortOrder`.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

/**
 * Dialog class to choose up to three sort fields.
 * 
 */
public class DlgSorting extends Dialog {

	public boolean Cancelled = false;
	public String mCurrentFields = null;
	protected ArrayList<String> mFieldList = null;
	/**
	 * One field index per spinner: slot 0 is the primary sort and slot 2 the third; 0 selects the
	 * first field in `mFields`.
	 */
	protected ArrayList<Integer> mSortOrder = null;
	/**
	 * Labels shown in every spinner; a label's position in this array is the value stored in
	 * `mSortOrder`.
	 */
	String[] mFields = null;
	
	private SYMRobotoTextView mTitleTextView = null;

	public DlgSorting(Context context) {
		super(context,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_sorting);

		mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
		mTitleTextView.setText(R.string.sort_order);
		// An empty handler, so taps on the title are consumed here.
		mTitleTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		setCancelable(true);
		setButtonHandlers();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setupSpinners();
	}
	
	// Packs the sort fields into one number, two decimal digits per field
	public int getSortOrder(){
		// The loop starts from the last slot, so slot 0 ends up in the lowest two digits. For
		// [3,7,0] it gives 0, then 0*100+7 = 7, then 7*100+3 = 703. Requires `setSortFieldMap` to
		// have run, or `mSortOrder` is null.
		int n=0;
		for (int i=mSortOrder.size()-1;i>=0;i--){
			 n*=100;
			 n += mSortOrder.get(i);
		}
		return n;
	}
	
	/**
	 * Copies the field names into `mFields` and decodes `order` in the same digit layout that
	 * `getSortOrder` produces.
	 */
	public void setSortFieldMap(ArrayList<String> fldList, int order){
		mFields = new String[fldList.size()];
		for (int i=0; i<mFields.length;i++)
			mFields[i] = fldList.get(i);
		mSortOrder = new ArrayList<Integer>(); 
		// For 703 this peels off 3 and then 7, and the padding below makes [3,7,0]. An order of 0
		// or less gives [0,0,0]. More than three digit pairs leave extra slots that no spinner
		// shows.
		while (order>0){
			int currorder = (order % 100);
			order /= 100;
			mSortOrder.add(new Integer(currorder));
		}
		while (mSortOrder.size()<3 ) 
			mSortOrder.add(0);
	}

	private void setupSpinners(){

 		// The second argument is the `mSortOrder` slot that the spinner both reads and writes.
 		setupSpinner(R.id.spn_Sort1,0);		
 		setupSpinner(R.id.spn_Sort2,1);		
 		setupSpinner(R.id.spn_Sort3,2);		
	}
	
	private void setupSpinner(int sid,int pos){
		Spinner spn = (Spinner)this.findViewById(sid);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, mFields);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(spinnerArrayAdapter);
		
		// A zero or missing slot selects the first entry.
		int offs = 0;
		if (mSortOrder.size()>pos) 
			if (mSortOrder.get(pos)>0)
				offs = mSortOrder.get(pos); 
		spn.setSelection(offs);

		// Copied into a final local because the listener's own `pos` parameter shadows it.
		final int iPos = pos;
		spn.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
		    @Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	// Restyles the item shown in the closed spinner, in cyan at 16sp, on every
		    	// selection.
		    	TextView firstChild = (TextView) parent.getChildAt(0);
		        if(null != firstChild){
		        	firstChild.setTextColor(getContext().getResources().getColor(R.color.sym_cyan_blue));
		            firstChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		        }
		    	try{
		    		// The slot is updated on every selection, so Cancel does not undo changes
		    		// already made in the spinners.
		    		mSortOrder.set(iPos,pos);
		    	} catch (Exception e){}
		    }

		    @Override
			public void onNothingSelected(AdapterView<?> parent) {
		    }
	    });
	}

	private void setButtonHandlers() {
		Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
		btn.setText(getContext().getResources().getString(R.string.cancel).toUpperCase());
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		Button btn1 = (Button) findViewById(R.id.btnMenuSubActionapply);
		btn1.setText(getContext().getResources().getString(R.string.apply).toUpperCase());
		btn1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				apply();
			}
		});
	}

	/**
	 * The selections are already in `mSortOrder` by this point.
	 */
	protected void apply() {
		dismiss();
	}

	protected void clear() {
	 }

}
