/*
 * Shows a cancelable single-choice list and tracks the chosen item by its tag, not its position.
 * setData stores the title, list, selected tag and either an item-selected listener or an action
 * listener with button texts; onCreateDialog builds the inner SYMDialog, whose onStart binds those
 * fields into a ListView through SYMListAdapter, so setData must run before the dialog starts.
 * Tapping a row copies its tag into both the adapter and the fragment's mCurrentSelectedItem,
 * redraws the list and notifies the item listener. In item mode the tap also closes the dialog; in
 * action mode Cancel/OK buttons are shown and report the result instead.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

public class SYMSinglechoiceDialog extends SYMCustomDialogFragment {

    /**
     * Read only when a row view is first inflated, so it must be set before the list is shown to
     * affect every row.
     */
    private boolean hideRadioBtn = false;

    /**
     * Build the dialog
     * @param pTitle Title text
     * @param pMenuList Menu list of SYMSubMenu
     * @param pCurrentSelectedItem Current selected item
     * @param callBack Callback interface to call when an item is selected
     */
    public void setData(String pTitle, ArrayList<SYMSubMenu> pMenuList, byte pCurrentSelectedItem, SYMCustomDialogFragment.SYMOnItemSelectedListener callBack) {

        // Sets only the item listener; a row tap then reports the item and, if no action listener
        // is set, closes the dialog at once.
        this.mOnItemSelectedListener = callBack;
        mTitle = pTitle;
        mMenuList = pMenuList;
        mCurrentSelectedItem = pCurrentSelectedItem;
    }

    /**
     * Build the dialog
     * @param title Title text
     * @param menuList Menu list of SYMSubMenu
     * @param currentSelectedItem Current selected item
     * @param negativeBtnTxt Negative Button text. Pass null to use the default text.
     * @param positiveBtnTxt Positive Button text. Pass null to use the default text.
     * @param callBack Callback interface to call respective callback methods when the action button is pressed
     */
    public void setData(String title, ArrayList<SYMSubMenu> menuList, byte currentSelectedItem,
                        String negativeBtnTxt, String positiveBtnTxt, SYMCustomDialogFragment.SYMOnActionListener callBack) {

        // In this mode rows only change the selection and the result comes from onConfirmed or
        // onCancelled. mOnItemSelectedListener is not cleared here, and if it is also set the
        // buttons stay hidden.
        this.mOnActionListener = callBack;
        mTitle = title;
        mMenuList = menuList;
        mCurrentSelectedItem = currentSelectedItem;
        mNegativeBtnTxt = negativeBtnTxt;
        mPositiveBtnTxt = positiveBtnTxt;
    }

    public void setHideRadioBtn(boolean hideRadioBtn) {
        this.hideRadioBtn = hideRadioBtn;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SYMDialog dialog = new SYMDialog(getActivity());
        // Overwrites any earlier value, so this dialog can always be closed by the back key or a
        // tap on the background.
        isCancelable = true;
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    /**
     * This method can be used to set custom selected item
     * @param selectedItem Tag of the item to select
     */
    public void setSelectedItem(byte selectedItem) {
        // Row taps also call this, so selectedItem() returns the last tapped tag. Calling it while
        // the list is shown does not redraw it, because the adapter keeps its own copy of the tag.
        mCurrentSelectedItem = selectedItem;
    }

    public byte selectedItem() {
        return mCurrentSelectedItem;
    }


	/**
	 * Full-screen dialog with a translucent, title-less theme. Views are looked up once in the
	 * constructor, and data is bound again on every onStart.
	 */
	class SYMDialog extends Dialog  {

    	private SYMRobotoTextView mTitleTextView = null;	
    	private LinearLayout mTitleBar = null;
    	private ListView mMenuListView = null;
    	private SYMListAdapter mSingleChoiceAdapter = null;

        public SYMDialog (Context context)	{
        	super(context,android.R.style.Theme_Translucent_NoTitleBar);
        	initSubMenuView();
        }

        private void initSubMenuView() {
        	
        	StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_single_choice_action_sheet);

            // A tap on the dimmed background closes the dialog only while the fragment is
            // cancelable; the null check allows a layout without this view.
            View parentView = findViewById(R.id.dialogBackground);
            if (parentView != null) {
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SYMSinglechoiceDialog.this.isCancelable) {
                            SYMDialog.this.dismiss();
                        }
                    }
                });
            }

        	mTitleBar = (LinearLayout) this.findViewById(R.id.titleBGLayout);
        	mTitleTextView = (SYMRobotoTextView) this.findViewById(R.id.titleTV);
            // The empty listener makes the title clickable, so taps on it are consumed there and
            // do not reach the background listener that dismisses the dialog.
            mTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mMenuListView = (ListView) this.findViewById(R.id.menuListView);
        }

        @Override
        protected void onStart() {
            super.onStart();
        	fillUpViews();
            // Buttons appear only in action mode, with an action listener and no item listener;
            // otherwise they keep the visibility given in the layout.
            if(mOnActionListener != null && mOnItemSelectedListener == null) {
                this.findViewById(R.id.bottomDivider1).setVisibility(View.VISIBLE);
                this.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                setButtonHandlers();
            }
        }

        /**
         * Fill up the view with single choice submenu values
         */
        private void fillUpViews()    {

            mTitleTextView.setText(mTitle);
            if (mTitleBar != null) {
                // A null title hides the whole title bar, not just the text.
                mTitleBar.setVisibility(mTitle != null ? View.VISIBLE : View.GONE);
            }
            mMenuListView.setVisibility(View.VISIBLE);
            // The adapter gets the list reference and a copy of the selected tag as they are at
            // this start.
            mSingleChoiceAdapter = new SYMListAdapter(this.getContext(),
                    mMenuList, mCurrentSelectedItem);
            mMenuListView.setAdapter(mSingleChoiceAdapter);
        }

        private void setButtonHandlers() {

            Button cancelButton = ((Button)this.findViewById(R.id.btnMenuSubActionCancel));
            // A custom text is upper-cased, and null falls back to the cancel string resource,
            // also upper-cased.
            cancelButton.setText(mNegativeBtnTxt != null ? mNegativeBtnTxt.toUpperCase() :
                    this.getContext().getResources().getString(R.string.cancel).toUpperCase());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mOnActionListener != null) {
                        mOnActionListener.onCancelled(SYMSinglechoiceDialog.this);
                    }
                    // The listener runs before dismissal, so it can still read selectedItem() from
                    // the fragment it is given.
                    SYMDialog.this.dismiss();
                }
            });

            Button applyButton = ((Button)this.findViewById(R.id.btnMenuSubActionapply));
            applyButton.setText(mPositiveBtnTxt != null ? mPositiveBtnTxt.toUpperCase() :
                    this.getContext().getResources().getString(R.string.ok).toUpperCase());
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mOnActionListener != null) {
                        mOnActionListener.onConfirmed(SYMSinglechoiceDialog.this);
                    }
                    SYMDialog.this.dismiss();
                }
            });
        }

        /**
         * Built without a backing array; getCount and getItem are overridden to read mMenuList
         * instead.
         */
        class SYMListAdapter extends ArrayAdapter<SYMSubMenu>	{

            private ArrayList<SYMSubMenu> mMenuList = null;
            /**
             * Tag of the highlighted row, compared with each item's getTAG() in getView.
             */
            private byte mSelectedItemTAG = -1;
       
            public SYMListAdapter(Context context, ArrayList<SYMSubMenu> menuList, byte selectedItemTAG)	{
                super(context, R.layout.sym_submenu_singlechoice_item);
                mMenuList = menuList;
                mSelectedItemTAG = selectedItemTAG;
            }

        	/**
        	 * Method to return the number of items in the list
        	 */
            @Override
            public int getCount() {
                // A null list shows as empty rather than failing.
                return mMenuList == null ? 0 : mMenuList.size();
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                SingleChoiceViewHolder viewHolder;
                // New views get a holder stored as their tag and a click listener; recycled views
                // reuse both. The listener reads the holder through v.getTag(), so it follows
                // whatever item the view is bound to now.
                if (convertView == null) {
                    convertView = StoopidHelpers.inflateWithCatch(this.getContext(), R.layout.sym_submenu_singlechoice_item, parent, false);
                    viewHolder = new SingleChoiceViewHolder();
                    viewHolder.mTextView = (SYMRobotoTextView) convertView.findViewById(R.id.submenuTitle);
                    viewHolder.mRadioBtn = (ImageView) convertView.findViewById(R.id.menuRadioBtn);
                    viewHolder.mRadioBtn.setVisibility(hideRadioBtn ? View.GONE : View.VISIBLE);
                    viewHolder.mSeparator = convertView.findViewById(R.id.separator);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleChoiceViewHolder selectedMenu = (SingleChoiceViewHolder) v.getTag();

                            if(selectedMenu != null) {
                                // Example: tapping the row whose item has tag 3 sets both the
                                // adapter tag and the fragment's selection to 3, and the redraw
                                // then highlights only the rows whose tag is 3.
                                mSelectedItemTAG = selectedMenu.mTag.getTAG();
                                setSelectedItem(mSelectedItemTAG);
                                SYMListAdapter.this.notifyDataSetChanged();

                                if(mOnItemSelectedListener != null) {
                                    mOnItemSelectedListener.onItemSelected(selectedMenu.mTag);
                                }
                            }
                            // In action mode the dialog stays open, so the user can change the
                            // choice before confirming.
                            if(mOnActionListener == null) {
                                SYMDialog.this.dismiss();
                            }
                        }
                    });
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SingleChoiceViewHolder) convertView.getTag();
                }

                // Bind the item at "position" and highlight it if selected
                SYMSubMenu currentItem = mMenuList.get(position);
                if (currentItem != null) {
                    viewHolder.mTextView.setText(currentItem.getSubMenuTitle());
                    viewHolder.mRadioBtn.setTag(currentItem);
                    viewHolder.mTag = currentItem;
                    // Matching is by tag, so every item that shares the selected tag is
                    // highlighted.
                    if (mSelectedItemTAG == currentItem.getTAG()) {
                        viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_select);
                        viewHolder.mTextView.setTextColor(this.getContext().getResources().getColor(R.color.sym_cyan_blue));
                        viewHolder.mTextView.setTypeface(null, Typeface.BOLD);
                    } else {
                        viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_default);
                        // Uses the theme's label colour, falling back to the grey resource when
                        // the attribute is missing.
                        viewHolder.mTextView.setTextColor(
                                UIHelpers.getThemedColor(this.getContext(),
                                        R.attr.SYMPopupLabel2Color,
                                        this.getContext().getResources().getColor(R.color.sym_medium_grey)));
                        viewHolder.mTextView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                
                // Both branches set visibility because a recycled view may carry the previous
                // row's state. INVISIBLE keeps the separator's space on the last row.
                if (position == mMenuList.size() - 1) {
                    viewHolder.mSeparator.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.mSeparator.setVisibility(View.VISIBLE);
                }

                return convertView;
            }

            @Override
            public SYMSubMenu getItem(int position) {
                return mMenuList == null ? null :  mMenuList.get(position);
            }

            /**
             * Replaces the list and redraws it; the selected tag is kept.
             */
            public void updateList(ArrayList<SYMSubMenu> menuList) {
                mMenuList = null;
                mMenuList = menuList;
                notifyDataSetChanged();
            }

            /**
             * Select the given item and refresh the list
             */
            public void updateSelectedItem(byte selectedItem) {
                // Changes only the adapter's highlight, not the fragment's stored selection.
                mSelectedItemTAG = selectedItem;
                notifyDataSetChanged();
            }

            /*
              Holder for the view
             */
            class SingleChoiceViewHolder {

                public ImageView mRadioBtn = null;
                public SYMRobotoTextView mTextView = null;
                /**
                 * Item bound to this row, updated on every bind and read by the row's click
                 * listener.
                 */
                public SYMSubMenu mTag = null;
                public View mSeparator = null;
            }
        }
	}
}
