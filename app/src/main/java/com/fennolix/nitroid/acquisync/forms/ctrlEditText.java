/*
 * Builds a labelled text-entry widget for a form screen and reports its value under the widget's
 * ID. place() adds a vertical row holding a themed label and an EditText to the screen's main
 * area, picks the keyboard from Format, and fills the field from the last typed text or from
 * Default. A TextWatcher copies every edit into strText, so getData reads the value from that
 * field rather than from the view, and placing the widget again shows the same text.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Hashtable;

public class ctrlEditText extends WidgetBase {
	
	/**
	 * Names accepted in Format; setInputType turns them into InputType bits.
	 */
	protected static final String FMT_DATE = "date";
	protected static final String FMT_DATETIME = "datetime";
	protected static final String FMT_NUM = "number";
	protected static final String FMT_NUM_DEC = "decimal";
	protected static final String FMT_NUM_SIGNED = "signed";
	protected static final String FMT_PHONE = "phone";
	protected static final String FMT_TEXT = "text";
	protected static final String FMT_TIME = "time";
	protected static final String FMT_TXT_CAP = "caps";
	protected static final String FMT_TXT_CAPSENTENCE = "capsentence";
	protected static final String FMT_TXT_CAPWORD = "capwords";
	protected static final String FMT_TXT_COMPLETE = "autocomplete";
	protected static final String FMT_TXT_CORRECT = "autocorrect";
	protected static final String FMT_TXT_EMAIL = "email";
	protected static final String FMT_TXT_URI = "uri";
	
	
	/**
	 * Holds what the user typed, or the Default once it is shown in the field; if neither,
	 * getData stores "".
	 */
	String strText = null;
	
	public String Format =null;
	public int NumLines = 1;
	public boolean IsMultiLine = false;
	public String Hint = null;
	public String Default = null;

	@Override
	public void getData(Hashtable<String,String> dataMap, ArrayList<String> otherAttachments)
	{
		// The key is written on every call, so the data map always gets an entry for this widget
		// even when nothing was typed.
		if (strText != null)
			dataMap.put(ID, strText);
		else
			dataMap.put(ID, "");
	}

	@Override
	public void place(LinearLayout main, LinearLayout nav)
	{
		super.place(main,nav);
		
        // getContext returns the static Activity from the most recent FormRuntime constructor, so
        // a runtime must have been built before widgets are placed.
        LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.VERTICAL);
		
    	TextView tv = new TextView(FormRuntime.getContext());
    	tv.setText(Label);
    	tv.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ListLine1Color, MainApp.Instance.getResources().getColor(R.color.text_gray)));
        ll.addView(tv);
        
    	EditText ed = new EditText(FormRuntime.getContext());
    	
    	LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	ed.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ListLine1Color, MainApp.Instance.getResources().getColor(R.color.text_gray)));
        ll.setLayoutParams(llp1);
        
    	setInputType(ed);
    	// NumLines is used only for multi-line fields.
    	if (IsMultiLine)
    		ed.setMinLines(NumLines);
    	// Multi-line fields turn single-line mode off so Enter can add lines, and the minimum set
    	// above is kept.
    	ed.setSingleLine(IsMultiLine ? false : true);
    	    	   	
    	// Default is copied into strText on the first placement, so an untouched field still
    	// reports it; after that strText is non-null, even if cleared to "", and Default is not
    	// used again.
    	if (strText != null)
    		ed.setText(strText);
    	else if (Default != null)
    		ed.setText(strText = Default);
    	
        if (Hint  != null)
        	ed.setHint(Hint);
        ll.addView(ed);
        
        // The listener is added after setText, so seeding the field does not pass through it,
        // which is why the Default branch assigns strText directly.
        ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change replaces strText with the whole current text, so it holds the latest
				// value when getData runs.
				strText = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

        // Only the main area gets a view; nav is passed on to super.place and not used here.
        main.addView(ll);
        
	}


	/**
	 * Format is a "|"-separated list of names from the FMT_ constants, matched without case, and
	 * their flags are ORed. E.g. "text|capwords" gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS.
	 * A flag given without its class such as "text" or "number" gives an input type with no class.
	 */
	private void setInputType(EditText ed) {
		if (Format != null)
		{
			// split takes a regular expression, so the bar is escaped; "text||caps" yields an
			// empty name that matches no constant and is skipped.
			String[] formats = Format.split("\\|");
			int fmtCode = 0;
			if (formats != null)
			{
				for (String fmt : formats)
				{
					// Order and repeats don't change the result, but mixing classes merges their
					// bits: "text|number" gives 1 | 2 = 3, which is TYPE_CLASS_PHONE.
					if (fmt.equalsIgnoreCase(FMT_TEXT)) { fmtCode |= InputType.TYPE_CLASS_TEXT; }
					else if (fmt.equalsIgnoreCase(FMT_TXT_CAP)) { fmtCode |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS; }
					else if (fmt.equalsIgnoreCase(FMT_TXT_CAPWORD)) { fmtCode |= InputType.TYPE_TEXT_FLAG_CAP_WORDS; } 
					else if (fmt.equalsIgnoreCase(FMT_TXT_CAPSENTENCE)) {fmtCode |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;  }
					else if (fmt.equalsIgnoreCase(FMT_TXT_CORRECT)) { fmtCode |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;}
					else if (fmt.equalsIgnoreCase(FMT_TXT_COMPLETE)) {fmtCode |= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;  }
					else if (fmt.equalsIgnoreCase(FMT_TXT_URI)) { fmtCode |= InputType.TYPE_TEXT_VARIATION_URI;}
					else if (fmt.equalsIgnoreCase(FMT_TXT_EMAIL)) {fmtCode |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;  }
					else if (fmt.equalsIgnoreCase(FMT_NUM)) {fmtCode |= InputType.TYPE_CLASS_NUMBER;  }
					else if (fmt.equalsIgnoreCase(FMT_NUM_SIGNED)) { fmtCode |= InputType.TYPE_NUMBER_FLAG_SIGNED;}
					else if (fmt.equalsIgnoreCase(FMT_NUM_DEC)) { fmtCode |= InputType.TYPE_NUMBER_FLAG_DECIMAL;}
					else if (fmt.equalsIgnoreCase(FMT_PHONE)) { fmtCode |= InputType.TYPE_CLASS_PHONE;} 
					else if (fmt.equalsIgnoreCase(FMT_DATETIME)) { fmtCode |= InputType.TYPE_CLASS_DATETIME; } 
					else if (fmt.equalsIgnoreCase(FMT_DATE)) { fmtCode |= InputType.TYPE_DATETIME_VARIATION_DATE; } 
					else if (fmt.equalsIgnoreCase(FMT_TIME)) { fmtCode |= InputType.TYPE_DATETIME_VARIATION_TIME; }

				}
			}
			// Unknown names or an empty Format leave the default input type.
			if (fmtCode != 0)
				ed.setInputType(fmtCode);
		}
	}
}
