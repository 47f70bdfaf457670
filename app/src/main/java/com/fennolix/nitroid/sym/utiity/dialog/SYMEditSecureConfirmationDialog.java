/*
 * Shows a translucent dialog with a title and an editable field prefilled from mMessage, plus an
 * optional error line, an optional message line and an optional checkbox, and reports confirmation
 * to a listener. setData and setCheckboxTitle fill the fragment's fields before it is shown. The
 * inner SYMEditTextDialog inflates the layout in its constructor, and on each onStart it shows or
 * hides the optional parts according to whether their fields are null. On confirm it stores the
 * checkbox state in bBoxChecked and the typed text in mEnteredText, then hands the fragment to
 * onConfirmed so the listener can read both.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class SYMEditSecureConfirmationDialog extends SYMCustomDialogFragment
{

	private String mErrorMessage;
	protected String  mOptionalMessage;
	protected String mCheckboxTitle;
	/**
	 * Written only when confirm is tapped with a listener set. It is false when the checkbox row
	 * is hidden or was never looked up.
	 */
	public boolean bBoxChecked = false;
	/**
	 * Stays null until confirm is tapped with a listener present. getEnteredText returns this
	 * snapshot, not the live field.
	 */
	private String mEnteredText;

	/**
	 * Sets only the title and callback, and the other fields keep any earlier values. Null ones
	 * leave the optional views hidden and the buttons on their fallback labels.
	 */
	public void setData(String title, SYMOnActionListener callBack) {
		mOnActionListener = callBack;
		mTitle = title;
	}
	
	public void setData(String title, String editText ,String positiveBtnTxt, SYMOnActionListener callBack)
	{
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = editText;
		mPositiveBtnTxt = positiveBtnTxt;
	}
	
	/**
	 * editText prefills the input field. A null errorMessage or optionalMsg hides that line.
	 */
	public void setData(String title, String optionalMsg, String editText,String errorMessage, String negativeBtnTxt,String positiveBtnTxt, SYMOnActionListener callBack)
	{
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = editText;
		mErrorMessage = errorMessage;
		mNegativeBtnTxt = negativeBtnTxt;
		mPositiveBtnTxt = positiveBtnTxt;
		mOptionalMessage = optionalMsg;
	}
	
	/**
	 * A null title hides the checkbox row. A non-null title shows the row, unchecked again on each
	 * start.
	 */
	public void setCheckboxTitle(String chkTitle)
	{
		mCheckboxTitle = chkTitle;
	}
	
	public String getEnteredText()
	{
		return mEnteredText;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		SYMEditTextDialog dialog = new SYMEditTextDialog(getActivity());
		dialog.setCancelable(isCancelable);
		return dialog;
	}
	
	class SYMEditTextDialog extends Dialog
	{
		private SYMRobotoTextView mTitleTextView				= null;
		private SYMRobotoEditTextView mMessageTextView			= null;
		private SYMRobotoTextView mErrorMessageTextView				= null;
		private SYMRobotoTextView mOptionalMessageTextView		= null;
		private CheckBox mCheckbox								= null;

		public SYMEditTextDialog(Context context) {
			super(context,android.R.style.Theme_Translucent_NoTitleBar);
			initView();
		}

		/**
		 * Reads the live input text, unlike getEnteredText on the fragment, which returns the text
		 * saved at confirm.
		 */
		public String getMessageText() {
			return mMessageTextView.getText().toString();
		}
		
		private void initView()
		{
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_confirmation_secure_dialog);
			
			View view = this.findViewById(R.id.dialogBackground);
			
			if(view != null)
			{
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isCancelable)
							dismiss();
					}
				});
			}
			mTitleTextView = (SYMRobotoTextView)findViewById(R.id.titleTV);
			
			// Swallow clicks on the title so they don't reach the background
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			mMessageTextView = (SYMRobotoEditTextView)findViewById(R.id.editTextView);
			mErrorMessageTextView = (SYMRobotoTextView)findViewById(R.id.errorMessage);
			mOptionalMessageTextView = (SYMRobotoTextView)findViewById(R.id.optionalMsg);
		}
		@Override
		protected void onStart() {
			super.onStart();
			fillUpViews();
			setButtonHandlers();
		}
		private void fillUpViews() {
			mTitleTextView.setText(mTitle);
			if(mErrorMessage==null)
				mErrorMessageTextView.setVisibility(View.GONE);
			else{
				mErrorMessageTextView.setVisibility(View.VISIBLE);
				mErrorMessageTextView.setText(mErrorMessage);
			}
			// A null message clears the field instead of leaving any text from the layout.
			if(mMessage==null)
				mMessageTextView.setText("");
			else
				mMessageTextView.setText(mMessage);
			
			if(mOptionalMessage==null){
				mOptionalMessageTextView.setText("");
				mOptionalMessageTextView.setVisibility(View.GONE);
			}
			else{
				mOptionalMessageTextView.setText(mOptionalMessage);
				mOptionalMessageTextView.setVisibility(View.VISIBLE);
			}
			
			if(mCheckboxTitle==null)
			{
				findViewById(R.id.chkContainer).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.chkContainer).setVisibility(View.VISIBLE);
				// mCheckbox is looked up only here, so it stays null when no checkbox title was
				// set, and the confirm handler checks for that.
				mCheckbox = (CheckBox)findViewById(R.id.chkOptional);
				SYMRobotoTextView tvHeader = (SYMRobotoTextView)findViewById(R.id.chkTitle);
				tvHeader.setText(mCheckboxTitle);
				mCheckbox.setChecked(false);
			}
		}

		private void setButtonHandlers()
		{
			
			Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
			btn.setText(mNegativeBtnTxt!=null ? mNegativeBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnActionListener != null) {
						// Receives the inner dialog rather than the fragment. bBoxChecked and
						// mEnteredText are not updated on cancel.
						mOnActionListener.onCancelled(SYMEditTextDialog.this);
					}
					dismiss();
				}
			});
			btn = (Button)findViewById(R.id.btnMenuSubActionapply);
			// A null positive label falls back to the ok string, upper-cased.
			btn.setText(mPositiveBtnTxt!=null ? mPositiveBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.ok).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnActionListener!=null)
					{
						if(mCheckbox!=null && mCheckbox.getVisibility()==View.VISIBLE)
							bBoxChecked = mCheckbox.isChecked();
						else
							bBoxChecked = false;
						
						// Saved before onConfirmed runs, so the listener can read it through
						// getEnteredText while handling the call.
						mEnteredText = mMessageTextView
						.getText().toString();
						mOnActionListener
								.onConfirmed(SYMEditSecureConfirmationDialog.this);
					}
					dismiss();
				}
			});
		}
		}

}
