/*
 * Supplies the action sheet's list rows from a list of items, one row view per item. getView
 * inflates a row layout only when there is no recycled view. It caches the title, image and icon
 * area in a holder stored as the row's tag. Each bind writes the item's title and image and tags
 * the icon area with the item, so a tap on the icon reports whichever item the row shows at that
 * moment. updateItems and addItemAtIndex change the data and refresh the list.
 */
package com.fennolix.nitroid.sym.utiity.actionsheet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

import java.util.ArrayList;

public class SYMActionSheetAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflator;
	ArrayList<SYMActionSheetItem> mActionSheetItems;

	public SYMActionSheetAdapter(Context context, LayoutInflater inflator) {
		this.mContext = context;
		this.mInflator = inflator;
		mActionSheetItems = new ArrayList<SYMActionSheetItem>();
	}

	/**
	 * Keeps the caller's list itself, so later changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public SYMActionSheetAdapter(Context context, LayoutInflater inflator,
			ArrayList<SYMActionSheetItem> items) {
		this.mContext = context;
		this.mInflator = inflator;
		mActionSheetItems = items;
	}
	
	/**
	 * Used only by taps on a row's icon area; taps on the row as a whole go through the list's own
	 * item-click listener.
	 */
	private SYMActionSheet.SYMActionSheetItemSelectListener mActionItemSelectListener = null;
	public void setOnActionSheetItemClickListner(
			SYMActionSheet.SYMActionSheetItemSelectListener actionSheetItemSelectListener) {
		mActionItemSelectListener = actionSheetItemSelectListener;
	}

	public void updateItems(ArrayList<SYMActionSheetItem> items) {
		this.mActionSheetItems = items;
		notifyDataSetChanged();
	}

	/**
	 * The index may run from 0 to the size. With 3 items, index 3 appends and index 4 is logged
	 * and leaves the list unchanged.
	 */
	public void addItemAtIndex(SYMActionSheetItem item, Integer index) {
		try {
			mActionSheetItems.add(index, item);
			notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			Log.e("Error adding action item", "The index" + index
					+ "out of bounds.");
		}
	}

	/**
	 * Only redraws the rows; the data is unchanged.
	 */
	public void showItems() {

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mActionSheetItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mActionSheetItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are inserted before them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SYMActionSheetItemHolder actionSheetItemHolder;
		// Inflation and view lookups happen only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.sym_action_sheet_item,
					null);
			actionSheetItemHolder = new SYMActionSheetItemHolder();
			actionSheetItemHolder.mTitle = (TextView) convertView
					.findViewById(R.id.action_sheet_textview);
			actionSheetItemHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.action_sheet_imageview);
			
			actionSheetItemHolder.mIconLayout = (RelativeLayout)convertView.findViewById(R.id.actionSheetIconLayout);
			if(actionSheetItemHolder.mIconLayout != null)
			{
				// Made once per inflated row. It reads the item from the view's tag at click time,
				// so recycled rows report their current item.
				actionSheetItemHolder.mIconLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mActionItemSelectListener != null)
						{
							mActionItemSelectListener.onActionItemClick((SYMActionSheetItem)v.getTag());
						}
					}
				});
			}
			
			
			convertView.setTag(actionSheetItemHolder);
		} else {
			actionSheetItemHolder = (SYMActionSheetItemHolder) convertView
					.getTag();
		}

		SYMActionSheetItem item = (SYMActionSheetItem) getItem(position);

		actionSheetItemHolder.mTitle.setText(item.getTitle());
		actionSheetItemHolder.mImageView.setImageResource(item.getImageId());
		// Has to be refreshed on every bind for the icon click to report the item shown.
		actionSheetItemHolder.mIconLayout.setTag(item);
		
		return convertView;
	}


	private class SYMActionSheetItemHolder {
		public TextView mTitle;
		public ImageView mImageView;
		public RelativeLayout mIconLayout;
	}
}
