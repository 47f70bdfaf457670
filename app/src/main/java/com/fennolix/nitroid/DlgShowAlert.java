/*
 * Shows a translucent alert with a message, an optional title bar, an OK button and, unless built
 * as single-button, a Cancel button. The constructor loads the layout and then `init`, which fills
 * the title and message, makes a tap on the background cancel, and finally calls
 * `setButtonHandlers`. OK passes the dialog itself to the listener's `onPositiveButtonClicked`, if
 * a listener is set, and then dismisses. Cancel only dismisses, so `onNegativeButtonClicked` is
 * not called from here.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

/**
 * Dialog class to display an alert message with OK and optional Cancel buttons.
 *         
 */
public class DlgShowAlert extends Dialog{
	
	
	public  boolean		Cancelled = false;
	public 	String 		mEnteredText = null;
	private Context		mContext;
	/**
	 * Optional; while it is null, OK just closes the dialog.
	 */
	private IDlgShowAlertActionListener mActionListener = null;
	
	boolean isSingleButton;
	public DlgShowAlert(Context context,String Title,String Prompt, boolean isSingleButton) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.mContext = context;
		StoopidHelpers.setContentViewWithCatch(this,R.layout.sym_alertmessage_dialog);
		// Must be assigned before `init`, because `setButtonHandlers` reads it to decide whether
		// Cancel is shown.
		this.isSingleButton = isSingleButton;
		this.init(context, Title, Prompt);		
	}
	
	/**
	 * Can be called after construction, because the OK handler reads `mActionListener` at click
	 * time rather than when the handler is attached.
	 */
	public void setActionListener(IDlgShowAlertActionListener listener){
		mActionListener = listener;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	private void init(Context context,String Title,String Prompt){
		setCancelable(true);

		View bottomDivider = findViewById(R.id.bottomDivider1);

		LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.titleLayout);
		TextView title = (SYMRobotoTextView) findViewById(R.id.titleTV);
		// A null title hides the whole title bar and shows the divider instead; a title shows the
		// bar and makes the divider invisible, which still keeps its space.
		if ( Title != null ){
			title.setText( Title );
			mTitleBar.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.INVISIBLE);
		}
		else{
			mTitleBar.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.VISIBLE);
		}

		// Swallow clicks on the title so they don't reach the background
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		View view = findViewById(R.id.dialogBackground);
		// Layouts without a background view get no tap-outside cancel.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
		}

		TextView lbl = ((TextView) findViewById(R.id.messageTV));
		lbl.setText(Prompt);
		setButtonHandlers();
	}

	private void setButtonHandlers() {

		Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
		if (isSingleButton)
			btn.setVisibility(View.GONE);
		else {
			btn.setVisibility(View.VISIBLE);
			// Button labels come from string resources, upper-cased.
			btn.setText(mContext.getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		btn = (Button) findViewById(R.id.btnMenuSubActionapply);
		btn.setText(mContext.getString(R.string.ok).toUpperCase());
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The listener runs while the dialog is still showing, and only after it returns
				// does `dismiss` close the dialog.
				if ( mActionListener != null )
					mActionListener.onPositiveButtonClicked(DlgShowAlert.this);
				dismiss();
			}
		});
	}
	
	public interface IDlgShowAlertActionListener {
		/**
		 * The argument is the `DlgShowAlert` instance that was clicked.
		 */
		void onPositiveButtonClicked(Object obj);
		void onNegativeButtonClicked(Object obj);
	}
	
	
}
