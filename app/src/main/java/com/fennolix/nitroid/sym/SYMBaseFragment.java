/*
 * Base fragment that screens extend for shared plumbing. Broadcast receivers forward key events
 * and refresh requests to overridable hooks. Toolbar helpers build buttons and a title, and route
 * clicks to onHeaderButtonsClick and onHeaderTitleClicked. There are two action-sheet variants, a
 * vertical list and a horizontal email-list strip, whose state is tracked through
 * mActionSheetVisible and mAnimationType. An animated confirmation banner hides itself after a
 * delay. Most UI helpers look views up by id in getView() or mToolbar, so they need the view
 * created, and for toolbar methods they need a subclass to have set mToolbar first.
 */
package com.fennolix.nitroid.sym;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.email.SYMEmailConversationListFragment;
import com.fennolix.nitroid.sym.email.SYMEmailListFragment;
import com.fennolix.nitroid.sym.utiity.SYMOnSwipeTouchListner;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheet;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetAdapter;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

/**
 * Implements the action-sheet item select listener so that populateActionSheetData can hand this
 * fragment to its adapter.
 */
@SuppressWarnings("unused")
public class SYMBaseFragment extends Fragment implements
		SYMActionSheet.SYMActionSheetItemSelectListener {

	/**
	 * Set only through updateActionSheetStatusOnList: true after a show completes, false after a
	 * hide completes.
	 */
	protected boolean     mActionSheetVisible;
	/**
	 * Holds SHOW_ANIMATION or HIDE_ANIMATION while an action-sheet slide is running, and returns
	 * to 0 when updateActionSheetStatusOnList runs.
	 */
	protected byte        mAnimationType;
	protected final byte  SHOW_ANIMATION = 1;
	protected final byte  HIDE_ANIMATION = 2;

	/**
	 * Actions matched by the two inner receivers. The first two carry the key code in the int
	 * extra "KeyCode", and the third triggers refreshView.
	 */
	static public String  INTENT_FILTER_DISPATCH_KEY = "com.android.symc.DISPATCH_KEYEVENT";
	static public String  INTENT_FILTER_KEY_DOWN     = "com.android.symc.KEY_DOWN";
	static public String  INTENT_FILTER_REFRESHVIEW  = "com.android.symc.REFRESH_VIEW";

	protected Bundle      oldState                   = null;
	protected SYMKeyEventBroadcastReceiver 	   keyEventReceiver     = null;
	protected SYMRefreshViewBroadcastReceiver  refreshViewReceiver  = null;
	protected Uri         intentDataUri              = null;
	protected Intent      mIntent                    = null;
	protected String      intentSchema               = null;
	/**
	 * Kept apart from the Fragment's own arguments; only setBundleArguments writes it.
	 */
	protected Bundle      mArguments                 = null;
	/**
	 * Starts as null, and every toolbar helper below does nothing until a subclass assigns it.
	 */
	protected Toolbar     mToolbar                   = null;
	
	public static final int TAG_BACK = 100;
	public static final int TAG_MAIN_NAV = 200;
	
	public SYMBaseFragment() {}
	
	
	public void setBundleArguments ( Bundle bundle) {
		mArguments=bundle; 
	}

	public Bundle getBundleArguments () {
		return mArguments; 
	}
	
	
	/**
	 * When StoopidHelpers.isNullOrEmpty(controlText) is true, an empty string is stored in place
	 * of controlText.
	 */
	protected void bundleState(Bundle outState,String tag,String controlText ) {
		outState.putString(tag, StoopidHelpers.isNullOrEmpty(controlText)? "":controlText);
	};

	protected void bundleState(Bundle outState,String tag,long tagValue ) {
		outState.putLong(tag, tagValue);
	}

	/**
	 * Returns null when the key is absent, and requires a non-null state bundle.
	 */
	protected String unBundleStringState(Bundle state, String Key){
		return state.getString(Key);
	}

	protected void restoreSavedState() {
	}

	protected void saveState() {
	}

	/**
	 * Empty hook called by SYMKeyEventBroadcastReceiver for a DISPATCH_KEYEVENT broadcast;
	 * subclasses override it to act on the key code.
	 */
	public void dispatchKeyEvent(int keyCode){
	}

	/**
	 * Empty hook called by SYMKeyEventBroadcastReceiver for a KEY_DOWN broadcast.
	 */
	public void onKeyDown(int keyCode){
	}

	/**
	 * Unregisters first, so repeated calls do not leave the same receiver registered twice. The
	 * receiver object is created once and then reused.
	 */
	protected void registerKeyEventReceiver() {
		unregisterKeyEventReceiver();
		try {
			if ( null == keyEventReceiver)
				keyEventReceiver = new SYMKeyEventBroadcastReceiver();
			
			// One filter carries both key actions, so a single receiver handles both and tells
			// them apart by action in onReceive.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(INTENT_FILTER_DISPATCH_KEY);
			intentFilter.addAction(INTENT_FILTER_KEY_DOWN);
			// Throws when the fragment is detached and getActivity() is null; the catch turns that
			// into a silent no-op. From Android 13, which has the flag, only the app's own broadcasts
			// reach it.
			if (Build.VERSION.SDK_INT >= 33)
				getActivity().registerReceiver(keyEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			else
				getActivity().registerReceiver(keyEventReceiver, intentFilter);
		} catch ( Exception ex ) {
			// registration failed, ignore
		}
	};

	protected void unregisterKeyEventReceiver() {
		try {
			if (null != keyEventReceiver)
				getActivity().unregisterReceiver(keyEventReceiver);
		} catch ( Exception ex ) {
			// the receiver wasn't registered in the first place, nothing to unregister
		}
	}

	/**
	 * Follows the same unregister-then-register pattern as registerKeyEventReceiver, but registers
	 * without the not-exported flag on every API level.
	 */
	protected void registerRefreshViewReceiver() {
		unregisterRefreshViewReceiver();
		try {
			if ( null == refreshViewReceiver)  
				refreshViewReceiver = new SYMRefreshViewBroadcastReceiver();
			getActivity().registerReceiver(refreshViewReceiver, new IntentFilter(INTENT_FILTER_REFRESHVIEW));
		} catch ( Exception ex ) {
			// registration failed, ignore
		}

	}

	protected void unregisterRefreshViewReceiver() {
		try {
			if (null != refreshViewReceiver)
				getActivity().unregisterReceiver(refreshViewReceiver);
		} catch ( Exception ex ) {
			// the receiver wasn't registered in the first place, nothing to unregister
		}
	}

	/**
	 * Empty hook run when an INTENT_FILTER_REFRESHVIEW broadcast arrives while the refresh
	 * receiver is registered.
	 */
	protected void refreshView() {
	};

	/*
	 * Base method for closing the current folder view if it is opened.
	 */
	protected boolean closeFolderView() {
		// The base has no folder view, so it always reports that nothing was closed.
		boolean isClosed = false;
		return isClosed;
	}

	
	/**
	 * A non-static inner class, so onReceive can call the enclosing fragment's overridable hooks.
	 */
	public class SYMKeyEventBroadcastReceiver extends BroadcastReceiver {

		// See: dispatchKeyEvent
		public void onReceive(final Context context, Intent intent) {

			if (intent.getAction().equals(INTENT_FILTER_DISPATCH_KEY)) {
				// A broadcast with no KeyCode extra is delivered to the hook as key code 0.
				int keyCode = intent.getIntExtra("KeyCode", 0);
				dispatchKeyEvent(keyCode);
			} else if (intent.getAction().equals(INTENT_FILTER_KEY_DOWN)) {
				int keyCode = intent.getIntExtra("KeyCode", 0);
				onKeyDown(keyCode);
			}
		}
	}
	
	public class SYMRefreshViewBroadcastReceiver extends BroadcastReceiver {

		// See: refreshView
		public void onReceive(final Context context, Intent intent) {

			if (intent.getAction().equals(INTENT_FILTER_REFRESHVIEW)) {
				refreshView();
			}
		}
	}


	public void setIntent(Intent intent) {
		mIntent  = intent;
	}

	protected Intent getIntent() {
		return mIntent;
	}
	
	public void setIntentData(Uri data) {
		intentDataUri = data;
	}

	protected Uri getIntentData() {
		return intentDataUri;
	}

	protected void setIntentSchema(String schema) {
		intentSchema  = schema;
	}

	protected String getIntentSchema() {
		return intentSchema;
	}

	/**
	 * Always reports the touch as handled; subclasses can override this.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		return true;
	}
	
	/**
	 * Every toolbar and overlay button shares this listener. Each button's tag holds the drawable
	 * id it was built with, which lets onHeaderButtonsClick tell the buttons apart.
	 */
	private View.OnClickListener toolBarActionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onHeaderButtonsClick(v);
		}
	};
	
	public void onActionItemClick(SYMActionSheetItem selectedItem) {}

	public void openMainNavBar(){};

	/**
	 * Rebuilds the action row from scratch: existing views are removed, then one image button per
	 * drawable id is added in list order. A null list hides the row.
	 */
	public void setupToolBarActions( ArrayList<Integer> buttonDrawableIds) {
		
		if ( mToolbar != null ) {
			LinearLayout buttonsHeaderContainer = (LinearLayout) mToolbar.findViewById(R.id.actionButtonsLayout);
			
			if ( buttonsHeaderContainer != null) {
				buttonsHeaderContainer.setVisibility(View.VISIBLE);
				buttonsHeaderContainer.removeAllViews();
				
				if ( (buttonDrawableIds != null) && (buttonDrawableIds.size() >=0) ) {
					for(int buttonDrawableId : buttonDrawableIds) {
						
						ImageView buttonView = new ImageView(getActivity());
						buttonView.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
						buttonView.setImageResource(buttonDrawableId);
						buttonView.setTag(buttonDrawableId);
						buttonView.setOnClickListener(toolBarActionClickListener);
						buttonsHeaderContainer.addView(buttonView);
					}
				} else {
					buttonsHeaderContainer.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Like setupToolBarActions, but the first item is an image button with text centred on top of
	 * it, followed by the plain buttons. The row stays visible even when the list is null, showing
	 * only that first item.
	 */
	public void setupToolBarActionWithText( int textDrawableId, String text,
			                                                     ArrayList<Integer> buttonDrawableIds) {
		if (mToolbar != null) {
			LinearLayout buttonsHeaderContainer = (LinearLayout) mToolbar
					.findViewById(R.id.actionButtonsLayout);

			if (buttonsHeaderContainer != null) {
				buttonsHeaderContainer.setVisibility(View.VISIBLE);
				buttonsHeaderContainer.removeAllViews();

				// A RelativeLayout lets the text view overlap the image, centred through
				// CENTER_IN_PARENT.
				RelativeLayout timeDrawerContainer = new RelativeLayout(
						getActivity());

				ImageView timeButtonView = new ImageView(getActivity());
				timeButtonView
						.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
				timeButtonView.setImageResource(textDrawableId);
				timeButtonView.setTag(textDrawableId);
				timeButtonView.setOnClickListener(toolBarActionClickListener);
				timeDrawerContainer.addView(timeButtonView);

				SYMRobotoTextView textView = new SYMRobotoTextView(getActivity(),
						R.style.caption_small);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(
						R.color.sym_cyan_orange));
				textView.setText(text);

				timeDrawerContainer.addView(textView);

				buttonsHeaderContainer.addView(timeDrawerContainer);

				if ((buttonDrawableIds != null) && (buttonDrawableIds.size() >= 0)) {
					for (int buttonDrawableId : buttonDrawableIds) {

						ImageView buttonView = new ImageView(getActivity());
						buttonView.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
						buttonView.setImageResource(buttonDrawableId);
						buttonView.setTag(buttonDrawableId);
						buttonView.setOnClickListener(toolBarActionClickListener);
						
						buttonsHeaderContainer.addView(buttonView);
					}
				} 
			}  
		}
	}

	
	/**
	 * Replaces whatever is in the overlay container with a single button. Its clicks go through
	 * the shared listener, and its tag is overlayDrawableId.
	 */
	public void setupToolBarOverLayItems( int overlayDrawableId ) {
		
		if ( mToolbar != null ) {
			LinearLayout overlayMainContainer = (LinearLayout) mToolbar.findViewById(R.id.overlayButtonsLayout);
			if ( overlayMainContainer != null) {
				
				overlayMainContainer.setVisibility(View.VISIBLE);
				overlayMainContainer.removeAllViews();
				
				ImageView overlayButtonImageView = new ImageView(getActivity());
				overlayButtonImageView.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
				overlayButtonImageView.setImageResource(overlayDrawableId);
				overlayButtonImageView.setTag(overlayDrawableId);
				overlayButtonImageView.setOnClickListener(toolBarActionClickListener);
				
				overlayMainContainer.addView(overlayButtonImageView);
			}
		}
	}
	
	/**
	 * A null title leaves the current text unchanged.
	 */
	public void setHeaderTitle(String headerTitle) {
		// populate the header title to the tool bar
		if( headerTitle != null && mToolbar != null ) {
			SYMRobotoTextView headerTitleTV = (SYMRobotoTextView) mToolbar.findViewById(R.id.headerTitleTV);
			
			if (headerTitleTV != null)
				headerTitleTV.setText(headerTitle);
		}
	}
	
	/**
	 * Routes taps on the title view to onHeaderTitleClicked. Calling this again replaces the
	 * previous listener.
	 */
	public void setListenerOnHeaderTitle() {
		
		if ( mToolbar != null ) {
			
			SYMRobotoTextView headerTitleTV = (SYMRobotoTextView) mToolbar.findViewById(R.id.headerTitleTV);
			
			if (headerTitleTV != null)
				headerTitleTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onHeaderTitleClicked();
					}
				});
		}
	}
	
 
	public void onHeaderTitleClicked() { }
	public void onActionSheetSwipeToDismiss(){};
	/**
	 * The default ignores toolbar button clicks; an override reads v.getTag() to get the clicked
	 * drawable id.
	 */
	protected void onHeaderButtonsClick(View v) { }

	/**
	 * The method populates the element on the action sheet
	 */
	public void populateActionSheetDataForEmailList(ArrayList<SYMActionSheetItem> actionSheetItems) {

		// The container lookup sits outside the try, so this method needs a created view. Only the
		// steps after the lookup fall under the catch.
		RelativeLayout actionSheetContainer = (RelativeLayout) getView().findViewById(R.id.horizontalActionSheetContainer);
		try {
			
			LinearLayout actionsListView = (LinearLayout) actionSheetContainer
					.findViewById(R.id.horizontalActionsListView);
			
			if ( actionsListView == null) {
				CallLogger.Log(true, "The action menu list could not be instantiated");
			} else {
				// set the action list view's touch swipe handler to dismiss the drawers.
				LinearLayout actionDrawerLayout = (LinearLayout) actionSheetContainer.findViewById(R.id.horizontal_action_sheet_drawer_layout);

				// Swiping up or down on the drawer both count as a dismiss request, and
				// onActionSheetSwipeToDismiss decides what that means.
				if ( actionDrawerLayout != null ) {
					actionDrawerLayout.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity())
			    	 {
			    	    @Override
			    	    public void onSwipeBottom() { 
			    	    	onActionSheetSwipeToDismiss();	    	
			    	    }
			    	    @Override
			    	    public void onSwipeTop() {
			    	    	onActionSheetSwipeToDismiss();	    	
			    	    }
			    	 });
				}
				
				// Clears the earlier items so that a repeated call replaces the strip instead of
				// appending to it.
				actionsListView.removeAllViews();
				// 8 dp converted to pixels for the screen density, then applied on all four sides
				// of every item.
				int padding = (int) SYMUtils.getPixelsforDP(8.0f, getActivity());
				
				LayoutInflater mLayoutInflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				for (SYMActionSheetItem actionItem : actionSheetItems) {
					View viewLayout = mLayoutInflator.inflate(R.layout.sym_action_sheet_item, null);
					viewLayout.setPadding(padding, padding, padding, padding);
					TextView mTitle = (TextView) viewLayout.findViewById(R.id.action_sheet_textview);
					ImageView mImageView = (ImageView) viewLayout.findViewById(R.id.action_sheet_imageview);
					RelativeLayout mIconLayout = (RelativeLayout) viewLayout.findViewById(R.id.actionSheetIconLayout);
					if ( mIconLayout != null ) {
						// The listener reads the item back from the view's tag, which is set a few
						// lines below, so one listener shape serves every item.
						mIconLayout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								onActionItemClick((SYMActionSheetItem) v.getTag());
							}
						});
					}

					mTitle.setText(actionItem.getTitle());
					mImageView.setImageResource(actionItem.getImageId());
					mIconLayout.setTag(actionItem);
					actionsListView.addView(viewLayout);
				}
			}
		} catch (Exception e) {
			// no need to handle
		}
	}
	
	/**
	 * Vertical list variant. Items are shown through SYMActionSheetAdapter, which reports
	 * selections back to this fragment as its item-select listener.
	 */
	public void populateActionSheetData(ArrayList<SYMActionSheetItem> actionSheetItems) {
		RelativeLayout actionSheetContainer = (RelativeLayout) getView()
				.findViewById(R.id.actionSheetContainer);

		ListView actionSheetList = (ListView) actionSheetContainer
				.findViewById(R.id.actionsheetList);

		if (null != actionSheetList) {
			SYMActionSheetAdapter adapter = new SYMActionSheetAdapter(
					getActivity(),
					(LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE));
			adapter.setOnActionSheetItemClickListner(this);
			
			// Email list screens only raise the dismiss request, on either horizontal swipe. Other
			// screens run the slide-out hide themselves on a right swipe, then raise the request,
			// and ignore left swipes.
			if ( this instanceof SYMEmailListFragment 
					|| this instanceof SYMEmailConversationListFragment ) {
				actionSheetList.setOnTouchListener(new SYMOnSwipeTouchListner(
						getActivity()) {
					public void onSwipeRight() {
						onActionSheetSwipeToDismiss();
					}
					public void onSwipeLeft() {
						onActionSheetSwipeToDismiss();
					}
				});
			} else {
				actionSheetList.setOnTouchListener(new SYMOnSwipeTouchListner(
						getActivity()) {
					public void onSwipeRight() {
						hideActionSheet();
						onActionSheetSwipeToDismiss();
					}
					public void onSwipeLeft() {
					}
				});
			}
			// Items are loaded into the adapter before it is attached to the list.
			adapter.updateItems(actionSheetItems);
			actionSheetList.setAdapter(adapter);
		}
		
	}

	/**
	 * Reads visibility straight from the view rather than from mActionSheetVisible. Returns false
	 * when the view is not created or the container is missing.
	 */
	public boolean isActionSheetVisibleForEmailList() {
		boolean visible = false;
		if (getView() != null) {
			RelativeLayout actionSheetContainer = (RelativeLayout) getView()
					.findViewById(R.id.horizontalActionSheetContainer);
			if (actionSheetContainer != null) {
				if (actionSheetContainer.getVisibility() == View.VISIBLE) {
					visible = true;
				}
			}
		}
		return visible;
	}
	
	/**
	 * Shows the horizontal strip at once, without animation, and locks the host's main navigation
	 * drawer while it is shown. The host activity must be a SYMBaseHostActivity, or the cast
	 * throws.
	 */
	public void showActionSheetForEmailList() {
		 //lock the drawer.
		((SYMBaseHostActivity)getActivity()).lockMainNavDrawer();
		RelativeLayout actionSheetContainer = (RelativeLayout) getView()
				.findViewById(R.id.horizontalActionSheetContainer);
		actionSheetContainer.setVisibility(View.VISIBLE);
		updateActionSheetStatusOnList(true);
		showActionSheetBackingView();
	}
	
	
	/**
	 * Reverses showActionSheetForEmailList: it unlocks the drawer, hides the strip and clears the
	 * visible flag immediately.
	 */
	public void hideActionSheetForEmailList() {
		 //unlock the drawer.
		((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
		RelativeLayout actionSheetContainer = (RelativeLayout) getView()
				.findViewById(R.id.horizontalActionSheetContainer);
		actionSheetContainer.setVisibility(View.GONE);
		updateActionSheetStatusOnList(false);
		hideActionSheetBackingView();
	}
	

	/**
	 * The container is made visible before the slide-in starts so that the animation is drawn.
	 * mActionSheetVisible becomes true only when the animation ends.
	 */
	public void showActionSheet() {
		final RelativeLayout actionSheetContainer = (RelativeLayout) getView()
				.findViewById(R.id.actionSheetContainer);
		actionSheetContainer.setVisibility(View.VISIBLE);
		Animation animate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.sym_anim_slide_right_to_left);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationType = SHOW_ANIMATION;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateActionSheetStatusOnList(true);
			}
		});
		actionSheetContainer.startAnimation(animate);
		showActionSheetBackingView();
	}
	/**
	 * The single place that records the settled state: it sets the visible flag and resets
	 * mAnimationType to 0, meaning no slide is in progress.
	 */
	public void updateActionSheetStatusOnList(boolean status) {
		mActionSheetVisible = status;
		mAnimationType = 0;
	}

	/**
	 * The container stays VISIBLE during the slide-out and is set to GONE only in onAnimationEnd,
	 * so isActionSheetVisible still returns true while the hide is running.
	 */
	public void hideActionSheet() {
		final RelativeLayout actionSheetContainer = (RelativeLayout) getView()
				.findViewById(R.id.actionSheetContainer);
		Animation animate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.sym_anim_slide_left_to_right);
		actionSheetContainer.startAnimation(animate);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationType = HIDE_ANIMATION;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				actionSheetContainer.setVisibility(View.GONE);
				updateActionSheetStatusOnList(false);
				hideActionSheetBackingView();
			}
		});
	}
	
	/**
	 * Empty hook called by both show paths; subclasses override it to add behaviour tied to the
	 * sheet appearing.
	 */
	public void showActionSheetBackingView() {
		
	}
	
	/**
	 * Empty hook called by both hide paths once the sheet is gone.
	 */
	public void hideActionSheetBackingView() {
		
	}
	/**
	 * The same view-based check as isActionSheetVisibleForEmailList, applied to the vertical
	 * container.
	 */
	public boolean isActionSheetVisible() {
		boolean visible = false;
		if (getView() != null) {
			RelativeLayout actionSheetContainer = (RelativeLayout) getView()
					.findViewById(R.id.actionSheetContainer);
			if (actionSheetContainer != null) {
				if (actionSheetContainer.getVisibility() == View.VISIBLE) {
					visible = true;
				}
			}
		}
		return visible;
	}

	/**
	 * Slides the banner in from the top or bottom and holds it for 1500 ms after the entry
	 * animation ends. It then slides the banner out in the opposite direction through
	 * hideConfirmationMessage. Does nothing if the view or the banner layout is missing.
	 */
	public void showConfirmationMessage(String message, boolean isMultiline,
			final boolean fromTop) {

		if (getView() != null) {
			RelativeLayout confirmationMessageLayout = (RelativeLayout) getView()
					.findViewById(R.id.confirmationMessageLayout);
			if (confirmationMessageLayout != null) {
				// The no-op click listener makes the banner consume taps, so they do not reach the
				// views underneath it.
				confirmationMessageLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//Do nothing
					}

				});
				confirmationMessageLayout.setVisibility(View.VISIBLE);

				SYMRobotoTextView confirmationTV = (SYMRobotoTextView) confirmationMessageLayout
						.findViewById(R.id.confirmationMsgTV);
				// In single-line mode, text that is too long is cut with an ellipsis at the end.
				if (isMultiline) {
					confirmationTV.setSingleLine(false);
				} else {
					confirmationTV.setSingleLine(true);
					confirmationTV.setEllipsize(TextUtils.TruncateAt.END);
				}
				
				confirmationTV.setText(message);
				Animation animate;
				if (fromTop) {
					animate = AnimationUtils.loadAnimation(getActivity(),
							R.anim.sym_anim_slide_top_to_bottom);
				} else {
					animate = AnimationUtils.loadAnimation(getActivity(),
							R.anim.sym_anim_slide_bottom_to_top);
				}
				animate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						//Do nothing
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						//Do nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// After the animation is over, keep the message
						// visible for 1.5 seconds
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								hideConfirmationMessage(fromTop);
							}
						}, 1500);

					}
				});
				confirmationMessageLayout.startAnimation(animate);

			}
		}
	}

	
	/**
	 * fromTop defaults to false, so the banner enters from the bottom.
	 */
	public void showConfirmationMessage(String message, boolean isMultiLine) {
		showConfirmationMessage(message, isMultiLine, false);
	}
	
	/**
	 * Shows a single-line banner that enters from the bottom.
	 */
	public void showConfirmationMessage(String message) {
		showConfirmationMessage(message, false);
	}


	/**
	 * Re-checks getView() because it runs 1.5 s later, when the fragment may no longer have a
	 * view. The exit mirrors the entry: with fromTop the banner entered top-to-bottom, so it
	 * leaves bottom-to-top.
	 */
	private void hideConfirmationMessage(final boolean fromTop) {
		if (getView() != null) {
			final RelativeLayout confirmationMessageLayout = (RelativeLayout) getView()
					.findViewById(R.id.confirmationMessageLayout);

			if (confirmationMessageLayout != null) {
				
				Animation animate;
				if (fromTop) {
					animate = AnimationUtils.loadAnimation(getActivity(), R.anim.sym_anim_slide_bottom_to_top);
				}
				else {
					animate = AnimationUtils.loadAnimation(	getActivity(), R.anim.sym_anim_slide_top_to_bottom);
				}

				confirmationMessageLayout.startAnimation(animate);
				animate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						//Do Nothing
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						//Do Nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Hidden only after the slide-out finishes, so the banner is not removed
						// partway through the animation.
						confirmationMessageLayout
								.setVisibility(View.GONE);
					}
				});

			}
		}
	}
	
	/**
	 * Empty hooks for when the navigation bar opens or closes.
	 */
	public void onNavBarOpened(){}
	public void onNavBarClosed(){}

	/**
	 * Called when back key is pressed
	 */
	public boolean onBackPressed() {
		// The base does nothing with the back key and returns false; subclasses override it.
		return false;
	}
	
	/**
	 * Called when home button on toolbar is clicked
	 */
	public boolean onHomeButtonClicked() {
		// The base does nothing with the home button and returns true.
		return true;
	}

}
