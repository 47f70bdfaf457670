package com.fennolix.nitroid.acquisync.forms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.ArrayList;

/**
 * Renders its links as a horizontal row of buttons in the nav area and turns each click into
 * navigation, done or cancel on the owning screen's runtime.
 */
public class ctrlNavButtons extends WidgetBase {

	protected ArrayList<ctrlNavLink> mLinks = new ArrayList<ctrlNavLink>();
	public void addLink(ctrlNavLink lnk) {
		mLinks.add(lnk);
		
	}
	@Override
	public void place(LinearLayout main, LinearLayout nav) {
        LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        
        for (ctrlNavLink lnk : mLinks)
        {
        	Button btn = new Button(FormRuntime.getContext());
        	btn.setText(lnk.Label);
        	LinearLayout.LayoutParams llp1 = 
        			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        	llp1.setMargins(5, 0, 5, 0);
        	btn.setLayoutParams(llp1);
        	// The link is stored as the tag so the shared click handler knows which button was
        	// pressed.
        	btn.setTag(lnk);
        	btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNavClicked(v.getTag());
					
				}
			});
        	ll.addView(btn);
        }
        nav.addView(ll);
	}
	/**
	 * Only an exact ctrlNavLink tag is handled. A non-empty ID takes precedence and navigates to
	 * that screen; otherwise isDone is checked before isCancel. Needs mScreen and its runtime to
	 * be set, which happens when the screen is laid out.
	 */
	protected void onNavClicked(Object tag) {
		if (tag.getClass().equals(ctrlNavLink.class))
		{
			ctrlNavLink lnk = (ctrlNavLink)tag;
			if (!StoopidHelpers.isNullOrEmpty(lnk.ID))
			{
				mScreen.mRuntime.GoToScreen(lnk.ID);
			}
			else if (lnk.isDone)
			{
				mScreen.mRuntime.onDone();
			}
			else if (lnk.isCancel)
			{
				mScreen.mRuntime.onCancel();
			}
		}
		
	}

}
