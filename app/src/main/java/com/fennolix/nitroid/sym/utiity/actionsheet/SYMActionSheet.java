/*
 * Shows a sliding panel of selectable actions and reports which action was picked or that the
 * panel was swiped away. Items come in through populateActionSheetItems. That method looks up the
 * list in the parent fragment's view, wires clicks and swipes, then creates or refreshes the
 * adapter. showActionSheet and hideActionSheet slide the panel in and out and keep the displayed
 * flag in step. The parent fragment and inflater must be set, by the constructor or setters, and
 * the fragment's view must exist before items are populated.
 */
package com.fennolix.nitroid.sym.utiity.actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMOnSwipeTouchListner;

import java.util.ArrayList;

public class SYMActionSheet extends LinearLayout implements
		AdapterView.OnItemClickListener {

	public interface SYMActionSheetItemSelectListener {
		void onActionItemClick(SYMActionSheetItem actionItem);
	}

	public interface SYMActionSheetDismissListner {
		void onSwipeToDismiss();
	}

	/**
	 * Told about right swipes on the panel or its list; null means nobody is told.
	 */
	private SYMActionSheetDismissListner mActionDismissListener = null;

	private SYMActionSheetItemSelectListener mActionItemSelectListener = null;
	private SYMActionSheetAdapter mAdapter;
	private ListView mListView;
	private LayoutInflater mLayoutInflator;
	private SYMBaseFragment mParentFragment;

	/**
	 * Set by showActionSheet and cleared by hideActionSheet as soon as each animation starts, not
	 * when it ends.
	 */
	private Boolean displayed = false;
	
	public SYMActionSheetDismissListner getActionDismissListener() {
		return mActionDismissListener;
	}

	public void setActionDismissListener(
			SYMActionSheetDismissListner mActionDismissListener) {
		this.mActionDismissListener = mActionDismissListener;
	}

	public LayoutInflater getmLayoutInflator() {
		return mLayoutInflator;
	}

	public void setmLayoutInflator(LayoutInflater mLayoutInflator) {
		this.mLayoutInflator = mLayoutInflator;
	}

	public SYMBaseFragment getmParentFragment() {
		return mParentFragment;
	}

	public void setmParentFragment(SYMBaseFragment mParentFragment) {
		this.mParentFragment = mParentFragment;
	}

	public Boolean isDisplayed() {
		return displayed;
	}
	
	
	public void setDisplayed(Boolean displayed) {
		this.displayed = displayed;
	}	

	/**
	 * This constructor leaves the inflater and parent fragment null, so both setters must be
	 * called before populateActionSheetItems.
	 */
	public SYMActionSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListnerWithContext(context);
	}

	public SYMActionSheet(Context context, LayoutInflater layoutInflator,
			SYMBaseFragment parentFragment) {
		super(context);
		this.mLayoutInflator = layoutInflator;
		this.mParentFragment = parentFragment;
		setOnTouchListnerWithContext(context);
	}

	/**
	 * A swipe on the panel itself only notifies the listener and does not hide the panel; a swipe
	 * on the list does both.
	 */
	private void setOnTouchListnerWithContext(Context ctx) {
		this.setOnTouchListener(new SYMOnSwipeTouchListner(ctx) {
			public void onSwipeRight() {
				if (mActionDismissListener != null) {
					mActionDismissListener.onSwipeToDismiss();
				}
			}
		});
	}

	/**
	 * Any exception thrown here is swallowed, so a failed populate leaves the list as it was with
	 * no error raised.
	 */
	public void populateActionSheetItems(ArrayList<SYMActionSheetItem> items) {
		try {
			
			
			// The list is found in the parent fragment's view, not in this layout. It is looked up
			// once and cached for later calls.
			if (mListView == null) {
				// Instantiate the list items view
				mListView = (ListView) mParentFragment.getView().findViewById(
						R.id.actionsheetList);
				// mListView stays null here, so the next call tries the lookup again.
				if (mListView == null) {
					CallLogger.Log(true,
							"The action menu list could not be instantiated");
					return;
				}

				mListView.setOnItemClickListener(this);
				// swiping right on the list hides the sheet
				mListView.setOnTouchListener(new SYMOnSwipeTouchListner(
						getContext()) {
					public void onSwipeRight() {
						hideActionSheet();
						if (mActionDismissListener != null)
							mActionDismissListener.onSwipeToDismiss();
					}
				});
			}

			// The first call builds the adapter around the given list. Later calls swap the list
			// in through updateItems, which refreshes the rows.
			if (mAdapter == null) {
				// associate the adapter to the list and go from there
				mAdapter = new SYMActionSheetAdapter(getContext(),
						mLayoutInflator, items);
				mListView.setAdapter(mAdapter);
			} 
			else {
				mAdapter.updateItems(items);
			}
		} catch (Exception e) {

		}
	}

	public void showActionSheet() {
		// Made visible before the animation starts so the slide-in is drawn.
		this.setVisibility(View.VISIBLE);
		Animation animate = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.sym_anim_slide_right_to_left);
		this.startAnimation(animate);
		displayed = true;
	}

	public void hideActionSheet() {
		Animation animate = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.sym_anim_slide_left_to_right);
		// The panel stays visible during the slide-out and is set to GONE only when the animation
		// ends.
		this.startAnimation(animate);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});

		// The flag is cleared at once, even though the panel is still visible until the animation
		// finishes.
		displayed = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing happens unless both a listener and an adapter exist; position indexes straight
		// into the adapter's list.
		if (mActionItemSelectListener != null) {
			if (mAdapter != null) {
				SYMActionSheetItem selectedActionItem = (SYMActionSheetItem) mAdapter
						.getItem(position);
				mActionItemSelectListener
						.onActionItemClick(selectedActionItem);
			}
		}
	}

	public void setOnActionSheetItemClickListner(
			SYMActionSheetItemSelectListener actionSheetItemSelectListener) {
		mActionItemSelectListener = actionSheetItemSelectListener;
	}
}
