/*
 * Shows a translucent dialog with a title, a text input and up to two buttons, and delivers the
 * typed text to a listener. One of three setData overloads, plus optionally showCheckBox, sets
 * fields on the fragment. The inner SYMDialog reads mShowCheckBox while it is being built in
 * onCreateDialog, and reads the title, hint and button labels on each onStart. Confirm passes
 * either the text alone or the checkbox state together with the text, depending on mShowCheckBox.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class SYMEditConfirmationDialog extends SYMCustomDialogFragment 
{

	String mHintText = null;
	boolean mShowCheckBox = false;
	boolean isSingleButton;
	/**
	 * Each overload sets only its own fields, and fields it skips keep their earlier values. With
	 * no prior call, the null labels make the buttons fall back to the cancel and send strings.
	 */
	public void setData(String title,String hintText, boolean cancellable, SYMOnActionListener callBack)
 {
		mOnActionListener = callBack;
		mTitle = title;
		mHintText = hintText;
		isCancelable = cancellable;
	}
	
	
	/**
	 * Leaves isCancelable untouched. With singleButton true, the cancel button is hidden.
	 */
	public void setData(String title,String message,String positiveBtnTxt,boolean singleButton, SYMOnActionListener callBack)
	{
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = message;
		isSingleButton = singleButton;
		mPositiveBtnTxt	= positiveBtnTxt;
	}
	
	public void setData(String title,String message,String negativeBtnTxt,String positiveBtnTxt,boolean cancellable,SYMOnActionListener callBack)
	{
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = message;
		isCancelable = cancellable;
		mNegativeBtnTxt = negativeBtnTxt;
		mPositiveBtnTxt = positiveBtnTxt;

	}

	/**
	 * Must be called before the dialog is created, because initView reads the flag there to show
	 * or hide the checkbox. The confirm handler also reads it at click time.
	 */
	public void showCheckBox(boolean bBoolean) {
		mShowCheckBox = bBoolean;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		SYMDialog dialog = new SYMDialog(getActivity());
		dialog.setCancelable(isCancelable);
		return dialog;
	}
	
	class SYMDialog extends Dialog
	{
		private SYMRobotoTextView mTitleTextView				= null;
		private SYMRobotoEditTextView mMessageTextView				= null;
		private CheckBox mCheckBox							= null;

		public SYMDialog(Context context) {
			super(context,android.R.style.Theme_Translucent_NoTitleBar);
			initView();
		}
		
		private void initView()
		{
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_confirmation_dialog);
			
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
			View containerView = findViewById(R.id.dlgContainerView);
			if(containerView != null)
			{
				// Swallow clicks inside the dialog so they don't reach the background
				containerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
			mTitleTextView = (SYMRobotoTextView)findViewById(R.id.titleTV);
			
			// Swallows clicks on the title as well, so a tap on it does not reach the background
			// dismiss handler.
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			mMessageTextView = (SYMRobotoEditTextView)findViewById(R.id.messageTV);
			// The hint colour comes from the SymEditTextHintColor theme attribute, falling back to
			// the translucent grey colour resource.
			mMessageTextView.setHintTextColor( UIHelpers.getThemedColor(SYMEditConfirmationDialog.this.getActivity(),R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));

			mCheckBox = (CheckBox) findViewById(R.id.chkBoxSendResponse);
			mCheckBox.setVisibility(mShowCheckBox ? View.VISIBLE : View.GONE);
			if (mShowCheckBox) {
				// The checkbox starts checked, so the message field starts visible. Unchecking it
				// hides the field and clears its focus.
				mCheckBox.setChecked(true);
				mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								mMessageTextView.clearFocus();
								mMessageTextView
										.setVisibility(isChecked ? View.VISIBLE
												: View.GONE);
							}
						});

			}
		}
		@Override
		protected void onStart() {
			super.onStart();
			fillUpViews();
			setButtonHandlers();
		}
		private void fillUpViews() {
			mTitleTextView.setText(mTitle);
			// A null hint leaves whatever hint the layout defines.
			if(mHintText!= null) {
				mMessageTextView.setHint(mHintText);
			}
		}

		private void setButtonHandlers()
		{
			
			Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
			if(!isSingleButton) {
				// A null negative label falls back to the cancel string, and any label is
				// upper-cased, so "Discard" shows as DISCARD.
				btn.setText(mNegativeBtnTxt!=null ? mNegativeBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.cancel).toUpperCase());
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnActionListener != null) {
							mOnActionListener.onCancelled(SYMDialog.this);
						}
						dismiss();
					}
				});
			}else{
				btn.setVisibility(View.GONE);
			}

			btn = (Button)findViewById(R.id.btnMenuSubActionapply);
			btn.setText(mPositiveBtnTxt!=null ? mPositiveBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.send).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnActionListener!=null)
					{
						// With the checkbox shown, the listener gets Object[]{Boolean, String},
						// for example {false, "hi"} when the box is unchecked and the text is hi.
						// The text is sent even while its field is hidden. Without the checkbox,
						// the listener gets the String alone.
						if (mShowCheckBox) {
							mOnActionListener
									.onConfirmed(new Object[] {
											mCheckBox.isChecked(),
											mMessageTextView.getText()
													.toString() });
						} else {
							mOnActionListener.onConfirmed(mMessageTextView
									.getText().toString());
						}
					}
					// Dismisses whether or not a listener is set.
					dismiss();
				}
			});
		}
		}
	
}
