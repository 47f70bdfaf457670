/*
 * Draws a section header in a form: a full-width row carrying the theme's header background, with
 * the label in the theme's title color. It collects no data. Each fallback resource applies when
 * the theme lacks the attribute.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.UIHelpers;

public class ctrlSection extends WidgetBase {

	@Override
	public void place(LinearLayout main,LinearLayout nav) {
		super.place(main,nav);
		LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                ); 
		ll.setLayoutParams(llp);
		
		ll.setBackgroundResource(UIHelpers.getThemedResource(FormRuntime.getContext(), R.attr.ShowActivityHeader, R.drawable.aagrad_titlebar_unread));
		
		TextView tv = new TextView(FormRuntime.getContext());
		tv.setText(Label);
		tv.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ShowActivityTitle, MainApp.Instance.getResources().getColor(R.color.text_gray)));
		
		ll.addView(tv);
		
		main.addView(ll);
	}
}
