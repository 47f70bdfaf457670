package com.fennolix.nitroid.sym.email;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

/**
 * The views of one mail list row, looked up once and kept in the row's tag. mTag is the row's
 * message id.
 */
public class SymEmailViewHolder
{
	/**
	 * Search results are selected through this id, read back from the row's tag on a long tap.
	 */
	public int mTag;

	/**
	 * Every view field starts null until the row's views are looked up.
	 */
	public SYMRobotoTextView mSubject = null;
	public SYMRobotoTextView mFromWho = null;
	public SYMRobotoTextView mTimeStamp = null;
	public SYMRobotoTextView mSummary = null;
	public SYMRobotoTextView mConversationCount = null;
	public SYMRobotoTextView mContactInitialsLeft = null;
	public SYMRobotoTextView mContactInitialsRight = null;

	public LinearLayout mIconsLayout = null;
	public ImageView mAttachment = null;
	public ImageView mFlag = null;
	public ImageView mPriority = null;
	public ImageView mCalendar = null;
	public ImageView mEncrypted = null;
	public ImageView mForward = null;
	public ImageView mReplied = null;
	public ImageView mSignature = null;
	public ImageView mTask = null;
	public ImageView mConversationIcon = null;

	public LinearLayout mCategoryViewLeft = null;
	public LinearLayout mCategoryViewRight = null;
	public LinearLayout mCategoryLayout = null;

	public ImageView mPhotoLeft = null;
	public ImageView mPhotoRight = null;
	public RelativeLayout mCheckImgLeft = null;
	public RelativeLayout mCheckImgRight = null;
	public ImageView mCheckBoxSelectorLeft = null;
	public ImageView mCheckBoxSelectorRight = null;

	public RelativeLayout mPhotoCatLayoutLeft = null;
	public RelativeLayout mPhotoCatLayoutRight = null;
	public RelativeLayout mPhotoLayoutLeft = null;
	public RelativeLayout mPhotoLayoutRight = null;
	public RelativeLayout mPhotoCheckBoxLayoutLeft = null;
	public RelativeLayout mPhotoCheckBoxLayoutRight = null;
}
