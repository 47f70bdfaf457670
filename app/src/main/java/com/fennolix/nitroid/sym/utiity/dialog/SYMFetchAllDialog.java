/*
 * Asks the user for a whole number within an inclusive range and reports it through the action
 * listener. setData must run before onCreateDialog, because the inner dialog formats its warning
 * from the bounds when it is built, and it reads the prompt and lower bound each time it starts.
 * On apply, a parsable in-range entry goes to onConfirmed as an int and the dialog closes. Any
 * other entry turns the optional message red and shows that warning. Cancel calls onCancelled with
 * the dialog before dismissing.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class SYMFetchAllDialog extends SYMCustomDialogFragment {

	protected String mPrompt;
	protected int mMin = 1;
	protected int mMax = 10;

	/**
	 * Stores the prompt, the inclusive bounds and the listener, and makes the dialog cancelable;
	 * values set after the dialog is built still change the prefill and prompt on the next start,
	 * but not the already formatted warning.
	 */
	public void setData(String Prompt, int MinValue, int MaxValue,SYMOnActionListener callBack) {
		
		mOnActionListener = callBack;
		isCancelable = true;
		mPrompt = Prompt;
		mMin = MinValue;
		mMax = MaxValue;
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The inner dialog reads the fragment's fields directly, so whatever setData stored is
		// what it uses.
		SYMDialog dialog = new SYMDialog(getActivity());
		dialog.setCancelable(isCancelable);
		return dialog;
	}


	class SYMDialog extends Dialog {

	private SYMRobotoTextView mTitleTextView = null;
    private SYMRobotoEditTextView mMessageTextView = null;
    private SYMRobotoTextView mOptionalMessageTV;
    private String mWarningPrompt;
    

		public SYMDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			initView();
		}

		private void initView() {

			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_fetchall_dialog);

			// Tapping the dimmed background outside the container closes the dialog only while
			// isCancelable is true.
			View view = findViewById(R.id.dialogBackground);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isCancelable) {
							dismiss();
						}
					}
				});
			}

			// The empty handler makes the container clickable, so taps inside it are consumed and
			// do not reach the background's dismiss listener.
			view = findViewById(R.id.dlgContainerView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// intentionally left event unhandled
					}
				});
			}
			
			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// intentionally left event unhandled
				}
			});
			
			mMessageTextView = (SYMRobotoEditTextView) findViewById(R.id.messageTV);
			mMessageTextView.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
			
			mOptionalMessageTV = (SYMRobotoTextView) findViewById(R.id.optionalMsg);
			
			// Formatted once, at construction: with bounds 1 and 10 the resource text receives 1
			// and 10, and later changes to mMin or mMax do not update it.
			mWarningPrompt = String.format(getContext().getResources().getString(R.string.fetchall_warning_invalidentry), mMin, mMax);

		}

		@Override
		protected void onStart() {

			super.onStart();
			// Runs on every start, so showing the dialog again resets the entry to the lower bound
			// and the message to mPrompt.
			fillUpViews();
			setButtonHandlers();

		}

		private void fillUpViews() {
			
			mTitleTextView.setText(getContext().getResources().getString(
							R.string.fetch_all));
			mOptionalMessageTV.setText(mPrompt);
			// Prefills the lower bound, e.g. "1" for a range of 1 to 10.
			mMessageTextView.setText(""+mMin);
	

		}

		private void setButtonHandlers() {
			
			Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
			btn.setText(mNegativeBtnTxt != null ? mNegativeBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mOnActionListener != null) {
						mOnActionListener.onCancelled(SYMDialog.this);
					}
					SYMDialog.this.dismiss();
				}
			});

			btn = (Button) findViewById(R.id.btnMenuSubActionapply);
			btn.setText(mPositiveBtnTxt != null ? mPositiveBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.ok).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog stays open on invalid input, so the user can correct the entry
					// without reopening it.
					String s = mMessageTextView.getText().toString();
					if(isValidNumber(s)){
						if (mOnActionListener != null) {
							mOnActionListener.onConfirmed(Integer.parseInt(s));
						}
						SYMDialog.this.dismiss();
					}else{
						mOptionalMessageTV.setTextColor(Color.RED);
						mOptionalMessageTV.setText(mWarningPrompt);
					}
				}
			});
		}
		
		
		/**
		 * True only when s parses as an int with mMin <= x <= mMax; for 1 to 10, "10" gives true,
		 * while "11", "" and "abc" give false, the last two because parseInt throws and the catch
		 * returns false.
		 */
		protected boolean isValidNumber(String s) {
       boolean bRet = false;
       try
       {
			int x = Integer.parseInt(s);
			if(x >= mMin && x <= mMax){bRet = true;}
		}
		catch(Exception e){bRet = false;}
		
		return bRet;
		}
	}
}
