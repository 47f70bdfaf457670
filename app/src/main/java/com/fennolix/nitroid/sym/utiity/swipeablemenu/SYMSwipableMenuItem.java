package com.fennolix.nitroid.sym.utiity.swipeablemenu;

/**
 * One button of a row's swipe menu: an icon, a title and the tag handed to the click listener.
 */
public class SYMSwipableMenuItem
{
	/**
	 * Any field left unset stays 0.
	 */
	private int mDrawableId = 0;
	private int mTitleStringId = 0;
	private int mTag = 0;

	public SYMSwipableMenuItem()
	{
	}

	public void setDrawableId(int drawableId)
	{
		mDrawableId = drawableId;
	}

	public int getDrawableId()
	{
		return mDrawableId;
	}

	public void setTitleStringId(int titleStringId)
	{
		mTitleStringId = titleStringId;
	}

	public int getTitleStringId()
	{
		return mTitleStringId;
	}

	public void setTag(int tag)
	{
		mTag = tag;
	}

	public int getTag()
	{
		return mTag;
	}
}
