/*
 * Spinner widget whose choices can depend on another dropdown. Selecting an item in a parent
 * filters each dependent's items by ParentValue and rebuilds its spinner, so the choices cascade
 * down the chain. getData reports the selected item's Value, or an empty string when nothing is
 * selected.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Hashtable;

public class ctrlDropDown extends WidgetBase {

	public String DependsOn = null;
	ctrlDropDown DependsOnCombo = null;
	public ArrayList<ctrlDropDown> dependencies = new ArrayList<ctrlDropDown>();
	public ArrayList<ComboItem> items = new ArrayList<ComboItem>();
	public ArrayList<ComboItem> filteredItems = new ArrayList<ComboItem>();
	@Override
	public void getData(Hashtable<String,String> dataMap, ArrayList<String> otherAttachments)
	{
		// With nothing selected the ID is still written, as an empty string, so the key always
		// exists in the map.
		if (mSelectedItem != null)
			dataMap.put(ID, mSelectedItem.Value);
		else
			dataMap.put(ID, "");
	}
	protected ComboItem mSelectedItem = null;
	protected Spinner mSpinnerControl = null;
	
	@Override
	public void place(LinearLayout main, LinearLayout nav)
	{
		super.place(main,nav);

        LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.VERTICAL);
		
    	TextView tv = new TextView(FormRuntime.getContext());
    	tv.setText(Label);
    	tv.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ListLine1Color, MainApp.Instance.getResources().getColor(R.color.text_gray)));
        ll.addView(tv);
        
    	Spinner ed = new Spinner(FormRuntime.getContext());
    	mSpinnerControl = ed;
    	
    	LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llp1);
        ll.addView(ed);

        refreshSpinner();
        main.addView(ll);
        
	}
	/**
	 * Called on every selection and pushes the chosen Value into each registered child dropdown.
	 */
	protected void updateDependents(ComboItem sel) {
		
		if (dependencies.size() > 0)
		{
			for (ctrlDropDown dep : dependencies)
			{
				dep.FilterForDependecy(sel.Value);
			}
		}
		
	}
	/**
	 * Items with a null ParentValue are always kept. Others are kept only when their ParentValue
	 * matches, ignoring case. Example: choosing "CA" in the parent keeps items whose ParentValue
	 * is "ca" or null and drops those with "NY".
	 */
	private void FilterForDependecy(String value) {
		filteredItems.clear();
		for (ComboItem itm : items)
		{
			if (itm.ParentValue != null && !itm.ParentValue.equalsIgnoreCase(value))
				continue;
			filteredItems.add(itm);
		}
		refreshSpinner();
	}
	/**
	 * An independent dropdown shows all its items. A dependent one shows only its filtered items
	 * and gets a null adapter while the filter is empty, which is its state before the parent has
	 * chosen anything.
	 */
	private void refreshSpinner() 
	{
		try {
			Spinner ed = mSpinnerControl;
			ArrayList<ComboItem> shown =null;
			if (DependsOnCombo == null)
				shown = items;
			else {
				if (filteredItems.size() > 0)
						shown = filteredItems;
			}
			
			if (shown != null && shown.size() > 0)
			{
		        	
		    	ComboItem[] objs = new ComboItem[shown.size()];
		    	// Stays 0 unless the current selection is still in the shown list, so the first
		    	// item is picked otherwise.
		    	int pos = 0;
		    	for (int i=0;i<shown.size();i++)
		    	{
		    		objs[i] = shown.get(i);
		    		if (objs[i] == mSelectedItem)
		    			pos = i;
		    	}
		    	final ArrayAdapter<ComboItem> aa = new ArrayAdapter<ComboItem>(FormRuntime.getContext(), android.R.layout.simple_spinner_item, objs);
		    	aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        ed.setAdapter(aa);
		    	if (mSelectedItem != null)
		    		ed.setSelection(pos);
			    
			    ed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
						
						ComboItem itm = aa.getItem(pos);
						mSelectedItem = itm;
						updateDependents(mSelectedItem);
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						mSelectedItem = null;
					}
			    });
		    	
			}
			else
	    		ed.setAdapter(null);
		}
		catch (Exception ex)
		{
			
		}
	}
	/**
	 * Links both ways: the child remembers its parent and the parent registers the child for
	 * updates. It must run before place, so the first refresh already treats this dropdown as
	 * dependent.
	 */
	public void addDependencyParent(ctrlDropDown parent) {
		DependsOn = parent.ID;
		DependsOnCombo = parent;
		parent.dependencies.add(this);
		
	}
	public void addItem(ComboItem lnk) {
		items.add(lnk);
		
	}

}
