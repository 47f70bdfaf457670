/*
 * Shows a single-choice list of reply-to strings in a full-screen translucent dialog with a title,
 * a radio-style list and two buttons, and keeps the chosen entry on the fragment. setData must run
 * before the dialog starts, because the inner dialog's onStart reads the title, list, selection
 * and button texts from the fragment's fields. Tapping a row updates both the adapter's
 * highlighted item and the fragment's selection. The buttons then report cancel or confirm to the
 * listener, which can read the result through getSelectedItem.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

public class SYMReplyToDialog extends SYMCustomDialogFragment {
	private ArrayList<String > mReplyToList = null;
	/**
	 * Null means the first (default) entry is chosen; the adapter highlights row 0 whenever its
	 * own selection is null.
	 */
	private String mCurrentSelectedReplyToItem = null;

	public void setData (
			String title,
			ArrayList<String > items, 
			String selectedItem, 
			String negativeBtnTest, 
			String positiveBtnText, 
			SYMOnActionListener callBack) {
		// These fields, apart from the list and the selection, are inherited from
		// SYMCustomDialogFragment and are read by the inner dialog when it starts.
		mOnActionListener = callBack;
		mTitle = title;
		
		mReplyToList = items;
		mCurrentSelectedReplyToItem = selectedItem;
		mNegativeBtnTxt = negativeBtnTest;
		mPositiveBtnTxt = positiveBtnText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		SYMDialog dialog =  new SYMDialog(getActivity());
		
		// Set before the dialog is returned; the background tap handler checks this flag on every
		// tap, so a tap outside the sheet closes the dialog.
		isCancelable = true;		
		dialog.setCancelable(isCancelable);
		
		return dialog;
	}
	
	public void setSelectedItem (String selectedItem) {
		mCurrentSelectedReplyToItem = selectedItem;
	}
	
	public String getSelectedItem () {
		return mCurrentSelectedReplyToItem;
	}
	
	/**
	 * Built once per onCreateDialog. The layout is inflated in the constructor, while data is
	 * bound in onStart so each showing uses the fragment's current values.
	 */
	class SYMDialog extends Dialog {
		private SYMRobotoTextView mTitleTextView = null;
		private ListView mMenuListView = null;
		private SYMListAdapter mSingleChoiceAdapter = null;

		public SYMDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);			
			initSubMenuView();
		}

		private void initSubMenuView () {
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_single_choice_action_sheet);

			View view = findViewById(R.id.dialogBackground);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isCancelable) dismiss();					}
				});
			}

			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			// Registering a listener that does nothing makes the title view clickable, so taps on
			// it are handled there and do nothing.
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	}
			});
			
			mMenuListView = (ListView) findViewById(R.id.menuListView);
		}

		@Override
		protected void onStart() {
			super.onStart();

			fillUpViews();
			
			View divider = findViewById(R.id.bottomDivider1);
			divider.setVisibility(View.VISIBLE);			

			View buttonLayout = findViewById(R.id.buttonLayout);
			buttonLayout.setVisibility(View.VISIBLE);		
			
			setButtonHandlers();	
		}

		private void fillUpViews () {
			mTitleTextView.setText(mTitle);

			mMenuListView.setVisibility(View.VISIBLE);
			// A fresh adapter is made on every start, seeded with the fragment's selection, so a
			// value set through setSelectedItem while the dialog is hidden shows up the next time
			// it opens.
			mSingleChoiceAdapter = new SYMListAdapter(getContext(), mReplyToList, mCurrentSelectedReplyToItem);
			mMenuListView.setAdapter(mSingleChoiceAdapter);
			
		} 	
		
		private void setButtonHandlers () {
			Button cancelButton = (Button) findViewById(R.id.btnMenuSubActionCancel);
			// A null text falls back to the localized cancel string; either way the label is shown
			// upper-cased.
			cancelButton.setText(mNegativeBtnTxt != null ? mNegativeBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.cancel).toUpperCase());
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment itself is passed so the listener can call getSelectedItem on
					// it.
					if (mOnActionListener != null) mOnActionListener.onCancelled(SYMReplyToDialog.this);
					dismiss();
				}
			});

			Button applyButton = (Button) findViewById(R.id.btnMenuSubActionapply);
			applyButton.setText(mPositiveBtnTxt != null ? mPositiveBtnTxt.toUpperCase() : getContext().getResources().getString(R.string.ok).toUpperCase());
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnActionListener != null) mOnActionListener.onConfirmed(SYMReplyToDialog.this);
					dismiss();
				}
			});	
		}

		/**
		 * The base ArrayAdapter is given no list; getCount and getItem are overridden to read
		 * mMenuList instead.
		 */
		class SYMListAdapter extends ArrayAdapter<String> {
			private ArrayList<String> mMenuList = null;
			private String  mSelectedItem = null;
			public SYMListAdapter(Context context, ArrayList<String> menuList, String selectedItem) {
				super(context, R.layout.sym_submenu_singlechoice_item);

				mMenuList = menuList;
				mSelectedItem = selectedItem;
			}		

			@Override
			public int getCount() {
				// A null list yields zero rows, so getView is never asked to index into it.
				return mMenuList == null ? 0 : mMenuList.size();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				SingleChoiceViewHolder viewHolder = null;

				if (convertView == null) {
					convertView =   StoopidHelpers.inflateWithCatch(getContext(), R.layout.sym_submenu_singlechoice_item, parent, false);
					viewHolder = new SingleChoiceViewHolder();
					viewHolder.mTextView = (SYMRobotoTextView)convertView.findViewById(R.id.submenuTitle);
					viewHolder.mRadioBtn = (ImageView)convertView.findViewById(R.id.menuRadioBtn);
					viewHolder.mSeparator = convertView.findViewById(R.id.separator);
					// The listener is attached only when the row view is first inflated. It reads
					// the holder from the view's tag, so it sees the position and text of whatever
					// item the recycled row currently shows.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SingleChoiceViewHolder selectedMenu = (SingleChoiceViewHolder) v.getTag();
							if (selectedMenu != null) {
								// Example: with rows "Default", "a@x" and "b@x", tapping "b@x"
								// stores "b@x" here and on the fragment. Tapping "Default" stores
								// "Default" here, which still highlights row 0 by equality, but
								// sets the fragment's value to null.
								mSelectedItem = selectedMenu.mTag;
								
								//the first entry is the default one; selecting it clears the reply-to value.
								if (selectedMenu.mPosition == 0){
									setSelectedItem(null);
								}else{
									setSelectedItem(mSelectedItem);
								}
								
								// Redraws every row so the old radio button switches off and the
								// new one switches on.
								notifyDataSetChanged();
							}

							// Without a listener nothing reacts to the buttons, so a row tap
							// closes the dialog at once.
							if (mOnActionListener == null)
								dismiss();
						}
					});
					convertView.setTag(viewHolder);

				} else {
					viewHolder = (SingleChoiceViewHolder) convertView.getTag();
				}

				String item = mMenuList.get(position);

				if (item != null) {
					viewHolder.mTextView.setText(item);
					// Tag and position are refreshed on every bind because a recycled row still
					// carries the values of the item it showed before.
					viewHolder.mTag = item;
					viewHolder.mPosition = position;

					// Row 0 is also highlighted while nothing is selected, which matches the click
					// handler's rule that the first entry means no value.
					if ((mSelectedItem == null && position == 0)|| (mSelectedItem != null && mSelectedItem.equals(item))) { 
						viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_select);
						viewHolder.mTextView.setTextColor(getContext().getResources().getColor(R.color.sym_cyan_blue));
						viewHolder.mTextView.setTypeface(null, Typeface.BOLD);
					} else {
						viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_default);
						viewHolder.mTextView.setTextColor(UIHelpers.getThemedColor(getContext(),
								R.attr.SYMPopupLabel2Color, getContext().getResources().getColor(R.color.sym_medium_grey)));
						viewHolder.mTextView.setTypeface(null, Typeface.NORMAL);
					}
				}

				// The last row hides its separator (INVISIBLE keeps its space), so no line is
				// drawn after the final entry.
				if (position == mMenuList.size() - 1) {
					viewHolder.mSeparator.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.mSeparator.setVisibility(View.VISIBLE);
				}

				return convertView;
			}

			@Override
			public String getItem(int position) {
				return mMenuList == null ? null : mMenuList.get(position);
			}

			/**
			 * Swaps in a new list and redraws; the fragment's selection is left unchanged.
			 */
			public void updateList(ArrayList<String> menuList) {
				mMenuList = null;
				mMenuList = menuList;
				notifyDataSetChanged();
			}

			/**
			 * Changes only the adapter's highlight; the fragment's selected value is not touched.
			 */
			public void updateSelectedItem(String selectedItem) {
				mSelectedItem = selectedItem;
				notifyDataSetChanged();
			}

			class SingleChoiceViewHolder {
				public ImageView mRadioBtn = null;
				public SYMRobotoTextView mTextView = null;
				public String mTag = null;
				public int mPosition = 0;
				public View mSeparator = null;
			}
		}		
	}
}
