/*
 * Base for form widgets: place and getData do nothing here, and subclasses override them to build
 * their views and report values.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Hashtable;

public class WidgetBase {

	public String ID = null;
	public String Label=null;
	/**
	 * Set through setParentScreen; subclasses reach the runtime through it.
	 */
	protected FormDataScreen mScreen = null;
	
	public void place(LinearLayout main, LinearLayout nav) {
		
	}
	public void setParentScreen(FormDataScreen formDataScreen) {
		mScreen = formDataScreen;
	}
	public void getData(Hashtable<String,String> dataMap, ArrayList<String> otherAttachments)
	{
		
	}	
}
