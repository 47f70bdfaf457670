package com.fennolix.nitroid.sym.utiity.swipeablemenu;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * The buttons shown on one side of a list row when the row is swiped open.
 */
public class SYMSwipeableMenu
{
	private Context mContext;
	private List<SYMSwipableMenuItem> mItems = new ArrayList<SYMSwipableMenuItem>();
	/**
	 * A menu docks on the right unless set otherwise.
	 */
	private SYMMenuDirections mDockingStyle = SYMMenuDirections.RIGHT;

	public SYMSwipeableMenu(Context context)
	{
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void addMenuBarItem(SYMSwipableMenuItem item)
	{
		mItems.add(item);
	}

	public List<SYMSwipableMenuItem> getMenuItems()
	{
		// Returns the live list, so changes made through it alter the menu.
		return mItems;
	}

	public void setDockingStyle(SYMMenuDirections dockingStyle)
	{
		mDockingStyle = dockingStyle;
	}

	public SYMMenuDirections getDockingStyle()
	{
		return mDockingStyle;
	}
}
