/*
 * Shows a confirmation dialog with a title, a message and up to three buttons. Callers first store
 * texts, a cancelable flag and a callback through one of the setData overloads; some of these
 * fields are inherited from SYMCustomDialogFragment. onCreateDialog then builds an inner
 * SYMDialog, which reads those fields each time it starts. Two callback styles exist:
 * SYMOnActionListener (cancelled/confirmed) and SYMOnAlertActionListener
 * (negative/positive/neutral). A button calls whichever listener is set, then dismisses the
 * dialog. The neutral button appears only when neutral text was set.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class SYMAlertConfirmationDialog extends SYMCustomDialogFragment {

	public interface SYMOnAlertActionListener {
		void onNutralAction(Object dialog);

		void onPositiveAction(Object dialog);

		void onNegativeAction(Object dialog);
	}

	String mNutralBtnTxt;

	boolean isSingleButton;

	SYMOnAlertActionListener mSYMOnAlertActionListener = null;

	/**
	 * Leaves the button texts as they were, so null texts fall back to the cancel and apply
	 * strings.
	 */
	public void setData(String title, String message, boolean cancelable,
			SYMOnActionListener callBack) {
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = message;
		isCancelable = cancelable;
	}

	/**
	 * Does not touch isCancelable, which keeps its earlier value; singleButton hides the cancel
	 * button.
	 */
	public void setData(String title, String message, String positiveBtnTxt,
                        boolean singleButton, SYMOnActionListener callBack) {
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = message;
		isSingleButton = singleButton;
		mPositiveBtnTxt = positiveBtnTxt;
	}

	public void setData(String title, String message, String negativeBtnTxt,
			String positiveBtnTxt, boolean cancelable,
			SYMOnActionListener callBack) {
		mOnActionListener = callBack;
		mTitle = title;
		mMessage = message;
		isCancelable = cancelable;
		mNegativeBtnTxt = negativeBtnTxt;
		mPositiveBtnTxt = positiveBtnTxt;
	}

	/**
	 * The only overload that sets the neutral text and the three-way alert listener.
	 */
	public void setData(String title, String message, String negativeBtnTxt,
			String positiveBtnTxt, String nutralBtnTxt, boolean cancelable,
			SYMOnAlertActionListener callBack) {
		mSYMOnAlertActionListener = callBack;
		mTitle = title;
		mMessage = message;
		isCancelable = cancelable;
		mNegativeBtnTxt = negativeBtnTxt;
		mPositiveBtnTxt = positiveBtnTxt;
		mNutralBtnTxt = nutralBtnTxt;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cancelable flag is read here, so setData must come before the dialog is shown.
		SYMDialog _dialog = new SYMDialog(this.getActivity());
		_dialog.setCancelable(isCancelable);
		return _dialog;
	}

	class SYMDialog extends Dialog {

		private SYMRobotoTextView mTitleTextView = null;
		private SYMRobotoTextView mMessageTextView = null;
		private LinearLayout mTitleBar = null;

		public SYMDialog(Context context) {
			// The dialog covers the whole window, so taps outside the content land on the layout's
			// background view.
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			initView();
		}

		private void initView() {
			StoopidHelpers.setContentViewWithCatch(this,
					R.layout.sym_alertmessage_dialog);
			View view = findViewById(R.id.dialogBackground);
			// Background taps dismiss the dialog only when it is cancelable; the layout may lack
			// this view.
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isCancelable)
							dismiss();
					}
				});
			}
			mTitleBar = (LinearLayout) findViewById(R.id.titleLayout);
			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			mTitleTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			mMessageTextView = (SYMRobotoTextView) findViewById(R.id.messageTV);
		}

		/**
		 * Views and button handlers are set on every start, so they reflect the fields at that
		 * time.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			fillUpViews();
			setButtonHandlers();
		}

		private void fillUpViews() {
			if (mTitle != null) {
				mTitleTextView.setText(mTitle);
			}
			if (mTitleBar != null) {
				// The title bar is hidden when there is no title.
				mTitleBar.setVisibility(mTitle != null ? View.VISIBLE
						: View.GONE);
			}
			mMessageTextView.setText(mMessage);
		}

		private void setButtonHandlers() {

			Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
			// The cancel text falls back to R.string.cancel and is upper-cased, so "No" shows as
			// "NO".
			if (!isSingleButton) {
				btn.setText((mNegativeBtnTxt != null ? mNegativeBtnTxt
						: getContext().getResources().getString(R.string.cancel))
						.toUpperCase());
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If both listener styles are set, both are called, then the dialog
						// closes.
						if (mOnActionListener != null)
							mOnActionListener.onCancelled(SYMDialog.this);
						if (mSYMOnAlertActionListener != null)
							mSYMOnAlertActionListener
									.onNegativeAction(SYMDialog.this);
						SYMDialog.this.dismiss();
					}
				});
			}
			else {
				btn.setVisibility(View.GONE);
			}

			// The positive button is always shown; its text falls back to R.string.apply.
			btn = (Button) findViewById(R.id.btnMenuSubActionapply);
			btn.setText((mPositiveBtnTxt != null ? mPositiveBtnTxt : getContext().getResources().
					getString(R.string.apply)).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnActionListener != null)
						mOnActionListener.onConfirmed(SYMDialog.this);
					if (mSYMOnAlertActionListener != null)
						mSYMOnAlertActionListener
								.onPositiveAction(SYMDialog.this);
					SYMDialog.this.dismiss();
				}
			});

			btn = (Button) findViewById(R.id.btnMenuSubActionMiddle);
			// The middle button may be missing from the layout. It is shown only with neutral text
			// and tells only the alert listener.
			if (btn != null) {
				if (mNutralBtnTxt != null) {
					btn.setVisibility(View.VISIBLE);
					btn.setText(mNutralBtnTxt.toUpperCase());
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mSYMOnAlertActionListener != null)
								mSYMOnAlertActionListener
										.onNutralAction(SYMDialog.this);
							SYMDialog.this.dismiss();
						}
					});
				} else {
					btn.setVisibility(View.GONE);
				}
			}
		}
	}
}
