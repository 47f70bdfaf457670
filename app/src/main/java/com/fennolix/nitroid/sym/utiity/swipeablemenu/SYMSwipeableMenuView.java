package com.fennolix.nitroid.sym.utiity.swipeablemenu;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of buttons of one swipe menu. A click reports the item's tag and the row's data (the id
 * given at construction) to the OnSwipeItemClickListener, then closes the open row of the list.
 */
public class SYMSwipeableMenuView extends LinearLayout implements View.OnClickListener
{
	public interface OnSwipeItemClickListener
	{
		void onItemClick(View view, int tag, Object data);
	}

	private SYMSwipeableMenu mMenu;
	private SYMSwipeableMenuListView mListView;
	private Object mData;
	private OnSwipeItemClickListener mOnSwipeItemClickListener;

	public SYMSwipeableMenuView(SYMSwipeableMenu menu, Object data)
	{
		this(menu, null, data);
	}

	public SYMSwipeableMenuView(SYMSwipeableMenu menu, SYMSwipeableMenuListView listView, Object data)
	{
		super(menu.getContext());
		mMenu = menu;
		mListView = listView;
		mData = data;
		setOrientation(LinearLayout.HORIZONTAL);
		for (SYMSwipableMenuItem item : menu.getMenuItems())
		{
			addItem(item);
		}
	}

	private void addItem(SYMSwipableMenuItem item)
	{
		LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setGravity(Gravity.CENTER);
		parent.setTag(item);
		parent.setOnClickListener(this);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		parent.setPadding(pad, 0, pad, 0);
		if (item.getDrawableId() != 0)
		{
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(item.getDrawableId());
			parent.addView(iv);
		}
		if (item.getTitleStringId() != 0)
		{
			TextView tv = new TextView(getContext());
			tv.setText(item.getTitleStringId());
			tv.setGravity(Gravity.CENTER);
			parent.addView(tv);
		}
		addView(parent, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public SYMSwipeableMenu getMenu()
	{
		return mMenu;
	}

	public Object getData()
	{
		return mData;
	}

	public void setData(Object data)
	{
		mData = data;
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener)
	{
		mOnSwipeItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v)
	{
		SYMSwipableMenuItem item = (SYMSwipableMenuItem) v.getTag();
		if (mOnSwipeItemClickListener != null)
		{
			mOnSwipeItemClickListener.onItemClick(v, item.getTag(), mData);
		}
		if (mListView != null)
		{
			mListView.closeOpenedMenu();
		}
	}
}
