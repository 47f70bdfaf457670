/*
 * Shows a translucent dialog with two toggle rows, one for delivery receipts and one for read
 * receipts, and reports the user's choice to a listener. The caller fills the fragment's fields
 * through setData before showing it. The inner SYMDialog inflates the layout in its constructor,
 * and on each onStart it copies the fields into the views and wires the buttons. Taps on a row
 * flip the matching public boolean directly, and Apply hands the fragment itself to onConfirmed,
 * so the listener reads bDeliveryConfirmation and bReadReceipt from it.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class SYMDeliveryConfirmationDialog extends SYMCustomDialogFragment
{		
	/**
	 * Initial state of the delivery row. Taps on its checkbox overwrite it, and the listener reads
	 * it after Apply.
	 */
	public boolean bDeliveryConfirmation = false;
	public boolean bReadReceipt = false;
	
	/**
	 * Must run before the dialog starts, since onStart reads these fields. The callback may be
	 * null, in which case both buttons only dismiss.
	 */
	public void setData(String title,boolean bDelivery,boolean bRead,SYMOnActionListener callBack)
	{
		mOnActionListener = callBack;
		mTitle = title;
		bDeliveryConfirmation = bDelivery;
		bReadReceipt = bRead;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		SYMDialog dialog = new SYMDialog(getActivity());
		// Forces the dialog cancelable whatever the field held before, so Back and a tap on the
		// background both dismiss it.
		isCancelable = true;
		dialog.setCancelable(isCancelable);
		return dialog;
	}
	
	class SYMDialog extends Dialog
	{
		private SYMRobotoTextView mTitleTextView				= null;

		private LinearLayout mDeliveryReceiptLayout				= null;
		private LinearLayout mReadReceiptLayout				= null;


		public SYMDialog(Context context) {
			super(context,android.R.style.Theme_Translucent_NoTitleBar);
			initSubMenuView();
		}
		
		private void initSubMenuView()
		{
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_deliveryconfirmation_action_sheet);
			
			// The background view may be absent from the layout, so its dismiss-on-tap handler is
			// attached only when it is found.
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

			mDeliveryReceiptLayout = (LinearLayout)findViewById(R.id.deliveryreceiptLayout);
			mReadReceiptLayout = (LinearLayout)findViewById(R.id.readreceiptLayout);
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			// Runs on every start, so the views are refilled from the fields and the listeners
			// re-attached each time the dialog is shown.
			fillUpViews();
			setButtonHandlers();
		}
		private void fillUpViews() {
			mTitleTextView.setText(mTitle);
			
			ImageView ivDeliveryReceipt = (ImageView)mDeliveryReceiptLayout.findViewById(R.id.menuCheckBox);
			// The view tag holds the row's current state as a Boolean, and the click handler reads
			// it back to decide which way to toggle.
			ivDeliveryReceipt.setTag(bDeliveryConfirmation);
			if(bDeliveryConfirmation)
				ivDeliveryReceipt.setBackgroundResource(R.drawable.checkbox_select);
			else
				ivDeliveryReceipt.setBackgroundResource(UIHelpers.getThemedResource(getContext(),R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));
			ivDeliveryReceipt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked = (Boolean) v.getTag();
					// Inverts the tag. A tag of true sets the flag false and shows the themed
					// default icon. A tag of false sets it true and shows checkbox_select.
					bDeliveryConfirmation = isChecked ? false : true;
					v.setTag(bDeliveryConfirmation);
					if(bDeliveryConfirmation)
						v.setBackgroundResource(R.drawable.checkbox_select);
					else
						v.setBackgroundResource(UIHelpers.getThemedResource(SYMDialog.this.getContext(),R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));
				}
			});
			// Both rows use the same child ids, so lookups go through each row layout rather than
			// the whole dialog.
			SYMRobotoTextView tv = (SYMRobotoTextView)mDeliveryReceiptLayout.findViewById(R.id.submenuTitle);
			tv.setText(getString(R.string.delivery_receipt));
			
			// The same local is reused for the read-receipt row's checkbox, which toggles
			// bReadReceipt in the same way.
			ivDeliveryReceipt = (ImageView)mReadReceiptLayout.findViewById(R.id.menuCheckBox);
			ivDeliveryReceipt.setTag(bReadReceipt);
			if(bReadReceipt)
				ivDeliveryReceipt.setBackgroundResource(R.drawable.checkbox_select);
			else
				ivDeliveryReceipt.setBackgroundResource(UIHelpers.getThemedResource(getContext(),R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));
			ivDeliveryReceipt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked = (Boolean) v.getTag();
					bReadReceipt = isChecked ? false : true;
					v.setTag(bReadReceipt);
					if(bReadReceipt)
						v.setBackgroundResource(R.drawable.checkbox_select);
					else
						v.setBackgroundResource(UIHelpers.getThemedResource(SYMDialog.this.getContext(),R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));
				}
			});
			tv = (SYMRobotoTextView)mReadReceiptLayout.findViewById(R.id.submenuTitle);
			tv.setText(getString(R.string.read_receipt));
		}

		private void setButtonHandlers()
		{
			Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
			btn.setText(getContext().getResources().getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnActionListener!=null)
					{
						// Passes null rather than a dialog. Any toggles already made remain in the
						// public flags.
						mOnActionListener.onCancelled(null);
					}

					dismiss();
				}
			});

			btn = (Button)findViewById(R.id.btnMenuSubActionapply);
			btn.setText(getContext().getResources().getString(R.string.apply).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnActionListener!=null)
					{
						// The listener is called before dismiss and receives the fragment, whose
						// public flags hold the final choices.
						mOnActionListener.onConfirmed(SYMDeliveryConfirmationDialog.this);
					}
					dismiss();
				}
			});
		}
		}
	
}
