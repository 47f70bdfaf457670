/*
 * Offers three attachment sources: cloud, gallery and file system. Tapping any of their layouts
 * reaches the fragment's onClick, which passes the tapped view's resource ID to onConfirmed and
 * dismisses the fragment. Cancel calls onCancelled with null, and tapping the background dismisses
 * while cancelable.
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

public class SYMPickAttachmentFromDialog extends SYMCustomDialogFragment  implements View.OnClickListener{

	/**
	 * The only setup call; the dialog takes no other data from the caller.
	 */
	public void setOnActionListener(SYMOnActionListener callBack) {
		
		mOnActionListener = callBack;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		SYMDialog dialog = new SYMDialog(getActivity());
		isCancelable = true;
		dialog.setCancelable(isCancelable);
		return dialog;
	}
	
	/**
	 * The chosen source is reported only as the layout's view ID, so the listener must compare it
	 * against R.id.cloudLayout, galleryLayout or filesystemLayout.
	 */
	@Override
	public void onClick(View view) {
		
		if (mOnActionListener != null) {
			mOnActionListener.onConfirmed(view.getId());
		}
		SYMPickAttachmentFromDialog.this.dismiss();
		
		
	}


	class SYMDialog extends Dialog {

		private SYMRobotoTextView mTitleTextView = null;

		public SYMDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			initSubMenuView();

		}

		private void initSubMenuView() {
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_pick_attachment_action_sheet);
			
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

			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// intentionally left event unhandled
				}
			});
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.cloudLayout);
			// The fragment itself is the listener for all three layouts, so every source tap goes
			// through its single onClick.
			ll.setOnClickListener(SYMPickAttachmentFromDialog.this);
			ll = (LinearLayout) findViewById(R.id.galleryLayout);
			ll.setOnClickListener(SYMPickAttachmentFromDialog.this);
			ll = (LinearLayout) findViewById(R.id.filesystemLayout);
			ll.setOnClickListener(SYMPickAttachmentFromDialog.this);

		}

		@Override
		protected void onStart() {

			super.onStart();
			fillUpViews();
			setButtonHandlers();

		}

		private void fillUpViews() {
			
		// getString is the enclosing fragment's method, reached from this inner dialog class.
		mTitleTextView.setText(getString(R.string.attach_from));
			
		}

		private void setButtonHandlers() {
			
			Button btn = (Button) findViewById(R.id.btnMenuSubActionCancel);
			btn.setText(getContext().getResources().getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mOnActionListener != null) {
						// Passes null rather than the dialog, so the listener cannot rely on the
						// argument when cancelling.
						mOnActionListener.onCancelled(null);
					}
					SYMDialog.this.dismiss();
				}
			});

		}
	}
}
