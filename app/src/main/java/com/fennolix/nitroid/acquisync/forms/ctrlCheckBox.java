/*
 * Checkbox widget that keeps its state in bChecked through a change listener and reports it as
 * "true" or "false" under its ID.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Hashtable;

public class ctrlCheckBox extends WidgetBase {
	
	/**
	 * Survives re-layout, because place starts the new checkbox in this state.
	 */
	boolean bChecked = false;

	@Override
	public void getData(Hashtable<String,String> dataMap, ArrayList<String> otherAttachments)
	{
		dataMap.put(ID, bChecked ? "true" : "false");
	}
	@Override
	public void place(LinearLayout main, LinearLayout nav) {
		super.place(main,nav);

        LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        CheckBox cb = new CheckBox(FormRuntime.getContext());
        cb.setText(Label);
        cb.setChecked(bChecked);
        // Uses the themed ListLine1Color, or text_gray if the theme has none.
        cb.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ListLine1Color, MainApp.Instance.getResources().getColor(R.color.text_gray)));
       
        ll.addView(cb);
        
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bChecked = isChecked;
			}
		});
        main.addView(ll);
		
	}
}
