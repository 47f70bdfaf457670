package com.fennolix.nitroid.sym.utiity.actionsheet;

/**
 * One entry of an action sheet: an icon and a title. The icon's drawable id is also the item's
 * tag, which the fragments switch on in onActionItemClick.
 */
public class SYMActionSheetItem
{
	private int mImageId;
	private String mTitle;

	public SYMActionSheetItem(int drawableId, String title)
	{
		mImageId = drawableId;
		mTitle = title;
	}

	/**
	 * The tag equals the image id, so two items with the same icon cannot be told apart.
	 */
	public int getTag()
	{
		return mImageId;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public int getImageId()
	{
		return mImageId;
	}
}
