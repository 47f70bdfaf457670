/*
 * Lets the user enter a reminder as a number times a unit picked in a spinner, and stores the
 * product in the public reminder field. setData supplies the title, the starting value,
 * cancelability and the listener. On each start, the inner dialog splits a positive starting value
 * into the largest unit that divides it evenly. Apply multiplies the typed number by the chosen
 * unit and passes the fragment itself to onConfirmed, so the caller reads reminder from it. Cancel
 * calls onCancelled and dismisses.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class SYMCustomReminderDialog extends SYMCustomDialogFragment{
   
	
    /**
     * Starts at -1. Any value of zero or less leaves the text field empty and the spinner on its
     * first entry. After Apply it holds the multiplier times the typed number, or 0 if the text
     * did not parse.
     */
    public long  reminder = -1;
    
 
	public void setActionListener(SYMOnActionListener callBack  )
	{
		mOnActionListener= callBack;
	}
	
	/**
	 * Everything stored here is read only when the dialog starts. mNegativeBtnTxt and
	 * mPositiveBtnTxt are left untouched, so the default button labels apply unless they are set
	 * elsewhere.
	 */
	public void setData(String  title  ,long rem, boolean cancelable , SYMOnActionListener callBack){
		 
		mOnActionListener= callBack;
		mTitle = title;
		reminder = rem;
		isCancelable=cancelable;
	}
	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            
    		SYMSReminderDialog dialog = new SYMSReminderDialog(getActivity());
                    // isCancelable controls both back-button cancelling and the backdrop tap in
                    // initView.
                    dialog.setCancelable(isCancelable);
            return dialog;
    }
    class SYMSReminderDialog extends Dialog {
            
             
            private SYMRobotoEditTextView mReminderEditTextView = null;
            private RelativeLayout mTitleBar = null;
            private SYMRobotoTextView mTitleTextView = null;
            private String[] mRemindersArray = null;
            /**
             * Unit multipliers matched by index to the spinner's string array. The spinner
             * position indexes this array directly, so the resource must list its names in this
             * order and have no more than four entries.
             */
            private int[] mReminderValues = {1,60, 24*60 , 24*7*60};
            /**
             * Multiplier used by Apply. It starts at 1, the first unit, and changes only through
             * the spinner's selection listener.
             */
            private long reminderType=1;
            
            public SYMSReminderDialog(Context context) {
                   
                    super(context, android.R.style.Theme_Translucent_NoTitleBar);
                    
                    // Views are found once here. Values and handlers are filled in later, in
                    // onStart.
                    initView();
                    
                    
            }


            private void initView() {
                StoopidHelpers.setContentViewWithCatch(this,R.layout.sym_custom_reminder_dlg);

                View view = findViewById(R.id.dialogBackground);
                if(view != null) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isCancelable) {
                                SYMSReminderDialog.this.dismiss();
                            }
                        }
                        
                    });
                }
                
                mTitleBar = (RelativeLayout) findViewById(R.id.titleLayout);
                mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
                
                mTitleTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                mReminderEditTextView = (SYMRobotoEditTextView) findViewById(R.id.edtReminder);
            }
            
            @Override
            protected void onStart() {
            	super.onStart();
            	// Both steps repeat on every start, creating a new spinner adapter and new button
            	// listeners each time.
            	fillUpViews();
            	setButtonHandlers();

            }
            
            private void fillUpViews() {
                if(mTitle != null) {
                    mTitleTextView.setText(mTitle);
                }
                if(mTitleBar != null) {
                    mTitleBar.setVisibility((mTitle != null) ? View.VISIBLE : View.GONE);
                }
                 
                handleReminderSpinner();                 
            }
        
            private void handleReminderSpinner(){
            	// The unit names are loaded from resources once and cached for later starts.
            	if(mRemindersArray == null)
                mRemindersArray = getResources().getStringArray(R.array.Cal_Detail_Edit_CustomReminderNames);
            	Spinner spn = (Spinner)findViewById(R.id.spn_customreminder);

            	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item , mRemindersArray);
            	spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            	spn.setAdapter(spinnerArrayAdapter);
                
            	// The loop runs from the largest multiplier down and stops at the first one that
            	// divides evenly. For 2880: 2880 % 10080 is not 0, but 2880 % 1440 is, so value is
            	// 2 and pos is 2. For 90, only the multiplier 1 divides, giving 90 at pos 0.
            	// Because 1 divides everything, the loop always finds a match.
            	if(reminder >0){
            		int pos =0;
            		int value=0;
            		//Find the largest unit that divides the reminder evenly
                    for (int i = mReminderValues.length - 1; i >= 0; i--) {
                        int mode = (int) (reminder % mReminderValues[i]);
                        if (mode == 0) {
                            value = (int) (reminder /mReminderValues[i] );
                            pos = i;
                            break;
                        }
                    }
                    // The cursor is placed after the prefilled digits so the user can keep typing.
                    String reminderValue = ""+ value;
                    mReminderEditTextView.setText(reminderValue);
                    mReminderEditTextView.setSelection(reminderValue.length());
            		spn.setSelection(pos);
            	}
                spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        
                        // Restyles the view of the collapsed spinner's current item each time the
                        // selection changes.
                        if ((TextView)parent.getChildAt(0) != null){
                            ((TextView)parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
                            ((TextView)parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        }
                        reminderType = mReminderValues[pos];

                    }
                    

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        
       
            private void setButtonHandlers() {                
                    
                    Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
                    // Without a custom label, the localized cancel string is used, upper-cased.
                    btn.setText(mNegativeBtnTxt != null ? mNegativeBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.cancel).toUpperCase());
                    btn.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                    
                                    if (mOnActionListener != null) {
                                    // Cancel passes the inner Dialog to onCancelled, whereas Apply
                                    // passes the fragment.
                                    mOnActionListener.onCancelled(SYMSReminderDialog.this);
                                    }
                                    SYMSReminderDialog.this.dismiss();
                            }
                    });
                    
                    btn = (Button) findViewById(R.id.btnMenuSubActionapply);
                    btn.setText(mPositiveBtnTxt != null ? mPositiveBtnTxt.toUpperCase() :  getContext().getResources().getString(R.string.apply).toUpperCase());
                    btn.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                            	// Unparsable or empty text is swallowed and counts as 0. For
                            	// example, "3" with the 24*7*60 entry selected stores 30240.
                            	String reminderTxt = mReminderEditTextView.getText().toString();
                            	long reminderValue = 0 ;
                            	try{
                            		reminderValue = Long.parseLong(reminderTxt);
                            	}catch(Exception ex){}
                                reminder =  (reminderType * reminderValue) ; 
                                if (mOnActionListener != null) {
                                    // Passing the fragment lets the listener read the updated
                                    // public reminder field.
                                    mOnActionListener.onConfirmed(SYMCustomReminderDialog.this);
                                }
                                SYMSReminderDialog.this.dismiss();
                                    }
                            });
            }
           
}
}
