/*
 * Renders the rows of the email list from a cursor and keeps row selection visuals in step with
 * the owning fragment. newView inflates a row and builds a SymEmailViewHolder whose selector views
 * get shared click and long-click listeners. bindView hands every row to bindEmailFields, which
 * reads fixed cursor column indexes to fill in text, status icons, categories, avatar and
 * backgrounds. Selection lives in the static mSelectionIDs table of SYMEmailListFragment or
 * SYMEmailConversationListFragment; setSelections reads it and updateSelection repaints one row
 * with a flip animation without a rebind. The ViewAdapter methods forward geometry and touch calls
 * to the ListView given to the constructor.
 */
package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.ContactColumns;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMFlipAnimation;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuListView;
import com.fennolix.nitroid.sym.utiity.swipemenu.ViewAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCategoryView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The ViewAdapter methods at the end of the class let swipe-menu code query and drive the wrapped
 * ListView through this adapter.
 */
public class SYMEmailListAdapter extends SimpleCursorAdapter implements ViewAdapter {
	/**
	 * Scale factor changed only by zoomIn and zoomOut, which keep it near the range 0.5 to 5.0 and
	 * rebuild mImageScaleMatrix from it after each call.
	 */
	float mCurrentZoomFactor = 1.0f;

	float mBaseSubjectLineSP = 14.0f;
	float mBaseFromWhoSP     = 18.0f;
	float mBaseTimestampSP   = 13.0f;
	Matrix mImageScaleMatrix = null;

	/**
	 * Id of the currently opened message. An unread row with this id is left out of the
	 * unread-highlight colours. A value of -1 matches no row.
	 */
	protected long iSelectedID = -1;
	private ListView mListView = null;
	
	/**
	 * Used only when bShowSummary is set. The constructor clamps it to 1 or 2.
	 */
	int showSummayMaxLine = 1;
	boolean bShowSummary = false;
	
	boolean bHighlightUnread = false;
	boolean bSelectorsEnabled = false;
	boolean bCheckBoxOnRightSide = false;
	boolean bHighlightSender = false;
	boolean bShowAsConversation = false;
	
	/**
	 * When true, bindEmailFields skips the conversation count badge. The shown code never assigns
	 * it.
	 */
	boolean isConversationsScreen = false;
	Activity parentActivity = null;
	SYMBaseFragment parentFragment = null;
	boolean bShowSelectorAsCircle = true;
	
	
	/**
	 * Copies the display options into fields that bindView reads for every row. The selector shape
	 * comes from a stored setting rather than a parameter.
	 */
	public SYMEmailListAdapter(Activity parentAct, SYMBaseFragment parentFragment, int layout, Cursor c, String[] from, int[] to,
			boolean bSummary, boolean bSelectors, boolean bRightSideCheckBox, 
			boolean highsender, boolean bhighunread, boolean showAsConversation, ListView listView)
	{
		super(parentAct, layout, c, from, to);
		parentActivity = parentAct;
		this.parentFragment = parentFragment;
		bSelectorsEnabled = bSelectors;
		bShowSelectorAsCircle = SYMUtils.isEmailSelectorAsCircle(parentAct);
		bHighlightSender = highsender;
		bHighlightUnread = bhighunread;
		bShowSummary = bSummary;
		if(bShowSummary)
		{
			// Values outside 1..2 are clamped. For example, a stored 0 or a negative value becomes
			// 1, and 3 becomes 2.
			showSummayMaxLine = SYMUtils.fetchShowEmailSummaryMaxLines(parentAct);
			if (showSummayMaxLine <= 0) {
                showSummayMaxLine = 1;
            }
            else if (showSummayMaxLine > 2) {
                showSummayMaxLine = 2;
            }
		}
		bCheckBoxOnRightSide = bRightSideCheckBox;
		
		// Resets the lazily cached theme resource ids so the getters resolve them on first use.
		selResource = -1;
		readResource = -1;
		unreadResource = -1;
		bShowAsConversation = showAsConversation;
		mListView = listView;
	}
	
	/**
	 * Only stores the id. Rows show the change the next time they are bound, so the caller has to
	 * trigger a refresh.
	 */
	public void selectID(long id)
	{
		iSelectedID = id;
	}
	
	/**
	 * Looks up every child view of a row once and attaches the selector listeners. The Integer
	 * tags set here are replaced with Object[] {id, row} tags in bindEmailFields, and the
	 * listeners cast to Object[], so a row must be bound before it can be clicked.
	 */
	private SymEmailViewHolder initializeViewHolder(View view, int id) {
		SymEmailViewHolder viewHolder = new SymEmailViewHolder();
		viewHolder.mPhotoCatLayoutLeft = (RelativeLayout) view.findViewById(R.id.photoCatLayoutLeft);
		viewHolder.mPhotoCatLayoutRight = (RelativeLayout) view.findViewById(R.id.photoCatLayoutRight);		
		viewHolder.mSubject = (SYMRobotoTextView)view.findViewById(R.id.subject);
		viewHolder.mFromWho = (SYMRobotoTextView)view.findViewById(R.id.EmailFromWho);
		viewHolder.mTimeStamp = (SYMRobotoTextView)view.findViewById(R.id.EmailTimeStamp);
		viewHolder.mSummary = (SYMRobotoTextView)view.findViewById(R.id.EmailBodySummary);
		
		if(bShowSummary)
		{
			viewHolder.mSummary.setSingleLine(false);
			viewHolder.mSummary.setMaxLines(showSummayMaxLine);
		}
		
		viewHolder.mIconsLayout = (LinearLayout)view.findViewById(R.id.flagsLayout);
		viewHolder.mAttachment = (ImageView)view.findViewById(R.id.attachment);
		viewHolder.mFlag = (ImageView)view.findViewById(R.id.flag);
		viewHolder.mPriority = (ImageView)view.findViewById(R.id.priority);
		viewHolder.mCalendar = (ImageView)view.findViewById(R.id.calendar);
		viewHolder.mEncrypted = (ImageView)view.findViewById(R.id.encryption);
		viewHolder.mForward = (ImageView)view.findViewById(R.id.forward);
		viewHolder.mReplied = (ImageView)view.findViewById(R.id.replied);
		viewHolder.mSignature = (ImageView)view.findViewById(R.id.signature);
		viewHolder.mTask = (ImageView)view.findViewById(R.id.task);
		viewHolder.mConversationCount = (SYMRobotoTextView)view.findViewById(R.id.conversationsCountView);
		viewHolder.mConversationIcon = (ImageView)view.findViewById(R.id.hasConversationView);
		viewHolder.mCategoryViewLeft = (LinearLayout) view.findViewById(R.id.categoryViewLeft);
		viewHolder.mCategoryViewRight = (LinearLayout) view.findViewById(R.id.categoryViewRight);
		viewHolder.mCategoryLayout = (LinearLayout) view.findViewById(R.id.categoryView);
		
		viewHolder.mPhotoLeft = (ImageView)view.findViewById(R.id.photoImgBtnLeft);
		viewHolder.mPhotoRight = (ImageView)view.findViewById(R.id.photoImgBtnRight);
		
		viewHolder.mCheckImgLeft = (RelativeLayout)view.findViewById(R.id.checkImgBtnLeft);
		viewHolder.mCheckImgRight = (RelativeLayout)view.findViewById(R.id.checkImgBtnRight);
		
		viewHolder.mContactInitialsLeft = (SYMRobotoTextView)view.findViewById(R.id.contactInitialsViewLeft);
		viewHolder.mContactInitialsRight = (SYMRobotoTextView)view.findViewById(R.id.contactInitialsViewRight);
		
		viewHolder.mCheckBoxSelectorLeft = (ImageView)view.findViewById(R.id.chkBoxLeft);
		viewHolder.mCheckBoxSelectorLeft.setTag(Integer.valueOf(id));
		viewHolder.mCheckBoxSelectorRight = (ImageView)view.findViewById(R.id.chkBoxRight);
		viewHolder.mCheckBoxSelectorRight.setTag(Integer.valueOf(id));
		
		viewHolder.mCheckImgLeft.setTag(Integer.valueOf(id));
		viewHolder.mCheckImgRight.setTag(Integer.valueOf(id));
		
		// Records the cursor id at creation time. Recycled rows keep this value across rebinds,
		// and bindEmailFields compares it with the fragment's selected mail.
		viewHolder.mTag = id;
		viewHolder.mPhotoLayoutLeft = (RelativeLayout)view.findViewById(R.id.photoLayoutLeft);
		viewHolder.mPhotoLayoutRight = (RelativeLayout)view.findViewById(R.id.photoLayoutRight);				
		viewHolder.mPhotoCheckBoxLayoutLeft = (RelativeLayout)view.findViewById(R.id.photoCheckBoxLayoutLeft);
		viewHolder.mPhotoCheckBoxLayoutRight = (RelativeLayout)view.findViewById(R.id.photoCheckBoxLayoutRight);		
		
		// One listener serves all four selector views. It toggles the id in the owning fragment.
		// Only if the toggle reports success does it repaint the row in place via updateSelection.
		// It then always asks the fragment to enter multi-select mode.
		View.OnClickListener photoCheckBoxClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object[] photoTag = (Object[]) v.getTag();
				Integer id =  (Integer)photoTag[0]; 
				// Stays true for any other fragment type, so the row is still repainted.
				boolean status = true;
				if (parentFragment instanceof SYMEmailListFragment) {
					status = ((SYMEmailListFragment) parentFragment).toggleSelectedID(id);
				} else if (parentFragment instanceof SYMEmailConversationListFragment) {
					status = ((SYMEmailConversationListFragment) parentFragment).toggleSelectedID(id);
				}
				if(status)
				{
					updateSelection((View)photoTag[1], id);
				}
				if (parentFragment instanceof SYMEmailListFragment) {
					((SYMEmailListFragment) parentFragment).startEmailMultiselect();
				} else if (parentFragment instanceof SYMEmailConversationListFragment) {
					((SYMEmailConversationListFragment) parentFragment).startEmailMultiselect();
				}
			}
		};
		viewHolder.mPhotoCheckBoxLayoutLeft.setOnClickListener(photoCheckBoxClickListener);
		viewHolder.mPhotoCheckBoxLayoutRight.setOnClickListener(photoCheckBoxClickListener);
		viewHolder.mCheckBoxSelectorLeft.setOnClickListener(photoCheckBoxClickListener);
		viewHolder.mCheckBoxSelectorRight.setOnClickListener(photoCheckBoxClickListener);
		
		// A long press on any selector flags the fragment as long-clicked and calls selectAll.
		// Returning true consumes the event, so no click is delivered afterwards.
		View.OnLongClickListener photoCheckboxOnLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Object[] photoTag = (Object[]) v.getTag();
				// The returned membership flag is discarded here.
				setSelections((Integer)photoTag[0]);
				if (parentFragment instanceof SYMEmailListFragment) {
					((SYMEmailListFragment) parentFragment).bAdapterViewLongclicked = true;
					((SYMEmailListFragment) parentFragment).selectAll();
				} else if (parentFragment instanceof SYMEmailConversationListFragment) {
					((SYMEmailConversationListFragment) parentFragment).bAdapterViewLongclicked = true;
					((SYMEmailConversationListFragment) parentFragment).selectAll();
				}
				return true;
			}
		};
		viewHolder.mPhotoCheckBoxLayoutLeft.setOnLongClickListener(photoCheckboxOnLongClickListener);
		viewHolder.mPhotoCheckBoxLayoutRight.setOnLongClickListener(photoCheckboxOnLongClickListener);
		viewHolder.mCheckBoxSelectorLeft.setOnLongClickListener(photoCheckboxOnLongClickListener);
		viewHolder.mCheckBoxSelectorRight.setOnLongClickListener(photoCheckboxOnLongClickListener);
		
		return viewHolder;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		// Column 0 of the cursor is the row id, which the holder's selector tags start out with.
		View contentView = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.sym_email_list_row, parent, false);
		int id = cursor.getInt(0);
		SymEmailViewHolder viewHolder = initializeViewHolder(contentView, id);
		contentView.setTag(viewHolder);		
		return contentView;
	}
	
	/**
	 * All binding goes through bindEmailFields with the adapter's own flags, so changing a flag
	 * after construction does not affect existing rows.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor)  
	{		
		bindEmailFields(parentActivity, parentFragment, view, cursor, bShowSummary, bSelectorsEnabled, bCheckBoxOnRightSide, bHighlightSender, bHighlightUnread);
	}

	/**
	 * Reads cursor columns by position: 0 id, 1 subject, 2 sender, 3 date, 4 read state, 5
	 * attachments, 6 message type, 7 importance, 8 sent-item marker, 9 recipients, 11 flag, 12
	 * replied, 13 forwarded, 14 message flags, 15 colour, 16 IRM flags, 17 category ids, and 19/20
	 * depending on bShowSummary. Every view is reset before it is set, because rows are recycled.
	 */
	void bindEmailFields(Activity parentAct, SYMBaseFragment parentFragment, View view, Cursor cursor, boolean bShowSummary, boolean bSelector, boolean bCheckBoxOnRightSide, 
			boolean bHighlightSender, boolean bHighlightUnread)
	{
		SymEmailViewHolder viewHolder = (SymEmailViewHolder)view.getTag();
		// Covers views that were not created by newView and so carry no holder yet.
		if(viewHolder == null)
		{
			viewHolder = initializeViewHolder(view, cursor.getInt(0));
			view.setTag(viewHolder);
		}
		
		// Only one side's photo/selector column is shown. Within it, either the circular photo
		// selector or the plain checkbox is visible, depending on the stored selector-shape
		// setting.
		if (bSelector) 
		{
			if(bCheckBoxOnRightSide)
			{
				viewHolder.mPhotoCatLayoutLeft.setVisibility(View.GONE);
				viewHolder.mPhotoCatLayoutRight.setVisibility(View.VISIBLE);
				
				if (bShowSelectorAsCircle) {
					viewHolder.mPhotoCheckBoxLayoutRight.setVisibility(View.VISIBLE);
					viewHolder.mCheckBoxSelectorRight.setVisibility(View.GONE);
				} else {
					viewHolder.mPhotoCheckBoxLayoutRight.setVisibility(View.GONE);
					viewHolder.mCheckBoxSelectorRight.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				viewHolder.mPhotoCatLayoutLeft.setVisibility(View.VISIBLE);
				viewHolder.mPhotoCatLayoutRight.setVisibility(View.GONE);
				if (bShowSelectorAsCircle) {
					viewHolder.mPhotoCheckBoxLayoutLeft.setVisibility(View.VISIBLE);
					viewHolder.mCheckBoxSelectorLeft.setVisibility(View.GONE);
				} else {
					viewHolder.mPhotoCheckBoxLayoutLeft.setVisibility(View.GONE);
					viewHolder.mCheckBoxSelectorLeft.setVisibility(View.VISIBLE);
					
				}
			}
		}
		else 
		{
			viewHolder.mPhotoCatLayoutLeft.setVisibility(View.GONE);
			viewHolder.mPhotoCatLayoutRight.setVisibility(View.GONE);
		}
		
		// Each bind refreshes the tag with the current cursor id and row view, so the shared
		// listeners act on the message now shown rather than the one the row was created for.
		viewHolder.mCheckBoxSelectorRight.setClickable(isClickable);
		viewHolder.mCheckBoxSelectorRight.setTag(new Object[]{ cursor.getInt(0), view });
		
		viewHolder.mCheckBoxSelectorLeft.setClickable(isClickable);
		viewHolder.mCheckBoxSelectorLeft.setTag(new Object[]{ cursor.getInt(0), view });
		
		viewHolder.mPhotoCheckBoxLayoutLeft.setClickable(isClickable);
		viewHolder.mPhotoCheckBoxLayoutLeft.setTag(new Object[]{ cursor.getInt(0), view });
		
		viewHolder.mPhotoCheckBoxLayoutRight.setClickable(isClickable);
		viewHolder.mPhotoCheckBoxLayoutRight.setTag(new Object[]{ cursor.getInt(0), view });
		
		int messageFlags = cursor.getInt(14);
		long IRMFlags = 0;
		try
		{
			// Column 16 may be NULL. Any exception is swallowed and IRMFlags stays 0, so the row
			// is treated as not IRM-protected.
			IRMFlags = cursor.getLong(16);
		}
		catch(Exception ex){} //It might be null and here without a problem...
		
		SYMRobotoTextView tv = viewHolder.mSubject;

		String sSub = cursor.getString(1);
		// With bHighlightSender the subject text goes into the mFromWho view. Further down, the
		// sender goes into the mSubject view, so the two lines swap.
		if(bHighlightSender)
		{
			tv = viewHolder.mFromWho;
		}

		if(sSub != null)
			tv.setText(SecurityConfig.decrypt(sSub));
		else
			tv.setText("");
		int  iSeen =  cursor.getInt(4);
		// From here tv is the mSubject view regardless of bHighlightSender, so read/unread styling
		// and the column 15 colour apply to whatever text that view holds.
		tv = viewHolder.mSubject;
		long iid = cursor.getLong(0);

		// This flag sets the swipe-menu title: read rows offer Unmark, unread rows offer Mark.
		boolean isMarked = iSeen == 0 ? false : true;
		TextView btnRightMenuTitle = (TextView)view.findViewById(R.id.btnRightMenuTitle);
		if(btnRightMenuTitle!= null){
			btnRightMenuTitle.setText(isMarked ? parentActivity.getResources().getString(R.string.Unmark) : parentActivity.getResources().getString(R.string.Mark));
		}
		// A value of 0 in column 4 means unread. The row gets a bold timestamp and first line plus
		// the unread theme colours.
		if(iSeen == 0)
		{
			viewHolder.mTimeStamp.setTypeface(viewHolder.mTimeStamp.mTypeFace, Typeface.BOLD);
			tv.setTypeface(tv.mTypeFace, Typeface.BOLD);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, tv, R.attr.SYMEmailLine1Color_default, Color.BLACK);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mConversationCount, R.attr.SYMEmailLine1Color_default, Color.BLACK);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mSummary, R.attr.EmailDescColor_UnRead, Color.BLACK);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mTimeStamp, R.attr.EmailTimeColor_UnRead, parentAct.getResources().getColor(R.color.email_time));
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mFromWho, R.attr.EmailFromColor_UnRead, Color.BLACK);
			
			// Optional stronger highlight for unread rows other than the opened one. It overrides
			// the theme colours just set with fixed grays.
			if(iid != iSelectedID && bHighlightUnread)
			{
				UIHelpers.setThemedSYMRobotoTextColor(parentAct, tv, R.attr.SYMEmailHighlightUnread, Color.BLACK);
				viewHolder.mSummary.setTextColor(Color.GRAY);
				viewHolder.mFromWho.setTextColor(Color.GRAY);
				viewHolder.mTimeStamp.setTextColor(parentAct.getResources().getColor(R.color.email_time));
			}
		}
		else
		{
			viewHolder.mTimeStamp.setTypeface(viewHolder.mTimeStamp.mTypeFace, Typeface.NORMAL);
			tv.setTypeface(tv.mTypeFace, Typeface.NORMAL);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, tv, R.attr.SYMEmailLine1Color_read, Color.BLACK);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mConversationCount, R.attr.SYMEmailLine1Color_read, Color.BLACK);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mSummary, R.attr.EmailDescColor_Read, Color.BLACK);
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mTimeStamp, R.attr.EmailTimeColor_Read, parentAct.getResources().getColor(R.color.text_gray));
			UIHelpers.setThemedSYMRobotoTextColor(parentAct, viewHolder.mFromWho, R.attr.EmailFromColor_Read, Color.BLACK);
		}
		int iColor = cursor.getInt(15);
		// A non-zero colour from column 15 overrides the read/unread colour on the mSubject view.
		// A value of 0 keeps the theme colour.
		if(iColor != 0)
			tv.setTextColor(iColor);
		
		viewHolder.mIconsLayout.setVisibility(View.GONE);
		// Set by any status icon below. The icon strip becomes visible only if at least one icon
		// is.
		boolean isIconPresent = false;
		
		viewHolder.mAttachment.setVisibility(View.GONE);
		int atts = cursor.getInt(5); 
		if(atts > 0)
		{
			isIconPresent = true;
			viewHolder.mAttachment.setVisibility(View.VISIBLE);
		}
		
		viewHolder.mFlag.setVisibility(View.GONE); 
		int flag = cursor.getInt(11);
		// A value of 2 shows the plain flag icon. Any other value of 1 or more shows the themed
		// "complete" flag icon.
		if(flag >= 1)
		{
			isIconPresent = true;
			viewHolder.mFlag.setVisibility(View.VISIBLE);
			viewHolder.mFlag.setBackgroundResource((flag == 2) ? R.drawable.notification_flag : UIHelpers.getThemedResource(parentAct, R.attr.SymFlagCompleteIcon, R.drawable.notification_flag_complete));
		}
		
		viewHolder.mPriority.setVisibility(View.GONE);
		int imp = cursor.getInt(7);
		if(imp == 2)
		{
			isIconPresent = true;
			viewHolder.mPriority.setVisibility(View.VISIBLE);
		}
		
		viewHolder.mCalendar.setVisibility(View.GONE);
		viewHolder.mEncrypted.setVisibility(View.GONE);
		viewHolder.mReplied.setVisibility(View.GONE);
		viewHolder.mForward.setVisibility(View.GONE);
		viewHolder.mTask.setVisibility(View.GONE);
		viewHolder.mSignature.setVisibility(View.GONE);
		viewHolder.mConversationCount.setVisibility(View.GONE);
		viewHolder.mConversationIcon.setVisibility(View.GONE);
		
		viewHolder.mCategoryViewLeft.removeAllViews();
		viewHolder.mCategoryViewLeft.setVisibility(View.GONE);
		viewHolder.mCategoryViewRight.removeAllViews();
		viewHolder.mCategoryViewRight.setVisibility(View.GONE);
		viewHolder.mCategoryLayout.removeAllViews();
		viewHolder.mCategoryLayout.setVisibility(View.GONE);
		
		// The badge is shown when the account opens as conversations or the adapter was built for
		// it, but never on the conversation screen itself. Its column shifts to 20 when the
		// summary occupies 19. A count of 1 or less shows nothing.
		if (!isConversationsScreen && (((BaseActivity)parentActivity).mAccountParams.openAsConversation() || bShowAsConversation)) {
			int convCount = 0;
			if (bShowSummary) {
				convCount = cursor.getInt(20); //ConvCount, if bShowSummary =1
			}
			else {
				convCount = cursor.getInt(19);
			}
			if (convCount > 1) {
				viewHolder.mConversationCount.setVisibility(View.VISIBLE);			
				viewHolder.mConversationCount.setText(Integer.toString(convCount));
				viewHolder.mConversationIcon.setVisibility(View.VISIBLE);
			}
		} 
		
		String CatIDs = cursor.getString(17);
		// Only the first three categories, as returned by CategoryManager, are drawn, into one
		// freshly created SYMCategoryView per bind.
		if(CatIDs != null && CatIDs.length() > 0)
		{
			ArrayList<CategoryInfo> categories = CategoryManager.getTop3Categories(CatIDs, null);
			if (categories != null && categories.size() > 0) {
				viewHolder.mCategoryLayout.setVisibility(View.VISIBLE);
				
				SYMCategoryView categoryView2 = new SYMCategoryView(parentActivity, categories);
				categoryView2.setStyle((byte) 1);
				viewHolder.mCategoryLayout.addView(categoryView2);
			}
		}
		
		int msgType = cursor.getInt(6);
		// Meeting requests and cancellations show the calendar icon unless the type is also a
		// decline. In that case the reply, forward, encryption and signature icons are not
		// evaluated.
		if(!MailMessage.IsMeetingDecline(msgType) && (MailMessage.IsMeetingCancel(msgType) || MailMessage.IsMeetingRequest(msgType)))
		{
			isIconPresent = true;
			viewHolder.mCalendar.setVisibility(View.VISIBLE);
		}
		else
		{
			int iSentItem = cursor.getInt(8);
			int isForwarded = cursor.getInt(13); 
			int isReplied = cursor.getInt(12);
			if(iSentItem == 0) //Only provide forwarded/replied if it is in the inbox.
			{
				// Replied takes precedence: a message that is both replied and forwarded shows
				// only the replied icon.
				if(isReplied != 0)
				{
					isIconPresent = true;
					viewHolder.mReplied.setVisibility(View.VISIBLE);
				}
				else if(isForwarded != 0)
				{
					isIconPresent = true;
					viewHolder.mForward.setVisibility(View.VISIBLE);
				}
			}
			if(MailMessage.isSMIMEEncrypted(messageFlags) || MailMessage.isIRMProtected(IRMFlags))
			{
				isIconPresent = true;
				viewHolder.mEncrypted.setVisibility(View.VISIBLE);
			}
			if(MailMessage.isSMIMESigned(messageFlags))
			{
				isIconPresent = true;
				viewHolder.mSignature.setVisibility(View.VISIBLE);
			}
		}

		if(MailMessage.isSMIMESigned(messageFlags) || MailMessage.isSMIMEEncrypted(messageFlags) || MailMessage.isIRMProtected(IRMFlags))
		{
		}
		if (isIconPresent) {
			viewHolder.mIconsLayout.setVisibility(View.VISIBLE);
		}
		
		viewHolder.mCheckImgLeft.setVisibility(View.GONE);
		viewHolder.mPhotoLayoutLeft.setVisibility(View.GONE);
		viewHolder.mContactInitialsLeft.setVisibility(View.GONE);
		viewHolder.mPhotoLeft.setVisibility(View.GONE);
		
		viewHolder.mCheckImgRight.setVisibility(View.GONE);
		viewHolder.mPhotoLayoutRight.setVisibility(View.GONE);
		viewHolder.mContactInitialsRight.setVisibility(View.GONE);
		viewHolder.mPhotoRight.setVisibility(View.GONE);

		// Reads back the id stored in the tag a few lines earlier, so it is the current cursor id.
		Integer id = (Integer)((Object[])viewHolder.mPhotoCheckBoxLayoutLeft.getTag())[0];
		// setSelections only tests membership in the fragment's selection table; it changes
		// nothing.
		boolean isChecked = setSelections(id);
		// Checked rows show the check overlay on both sides. Unchecked rows show the photo layouts
		// instead.
		if(isChecked)
		{
			viewHolder.mCheckBoxSelectorLeft.setImageResource(
					UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
			viewHolder.mCheckBoxSelectorRight.setImageResource(
					UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
			
			viewHolder.mCheckImgLeft.setVisibility(View.VISIBLE);
			viewHolder.mCheckImgRight.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.mCheckBoxSelectorLeft.setImageResource(
					UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
			viewHolder.mCheckBoxSelectorRight.setImageResource(
					UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
			
			viewHolder.mPhotoLayoutLeft.setVisibility(View.VISIBLE);
			viewHolder.mPhotoLayoutRight.setVisibility(View.VISIBLE);
		}
		
		tv = viewHolder.mTimeStamp;
		tv.setText(SYMUtils.getEmailDateString(cursor.getLong(3)));
		
		tv = viewHolder.mFromWho;
		if(bHighlightSender)
			tv = viewHolder.mSubject;
		
		String stringId = null;
		
		CharSequence fromId = null;
		// For received mail (column 8 equal to 0) the row names the sender from column 2.
		// Otherwise it names the recipients from column 9. The raw value is kept in stringId for
		// the avatar lookup below.
		if(cursor.getInt(8) == 0)
		{
			String sFrom = cursor.getString(2);
			stringId = sFrom;
			fromId = SYMUtils.emailFormatFromWho(SecurityConfig.decrypt(sFrom));
			tv.setText(fromId);
		}
		else
		{
			String sTo = cursor.getString(9);
			stringId = sTo;
			fromId = SYMUtils.emailFormatToWho(SecurityConfig.decrypt(sTo));
			tv.setText(fromId);
		}
		
		// Any exception in the avatar block is swallowed, leaving the views as set so far. This
		// includes an address list that does not parse or a sender with no characters.
		try
		{
			// Only the first parsed address drives the initials and photo.
			ArrayList<Addressee> ads = Addressee.ParseAddresses(SecurityConfig.decrypt(stringId));

			Addressee fromAddress = null;
			if(ads != null && ads.size() > 0)
			{
				fromAddress = ads.get(0);
			}

			String initials = "";
			if (fromAddress != null)
			{
				initials = SYMShowContactImageTask.getInitialsFromCache(fromAddress.Email);
				
				// On a cache miss, the initial comes from the first character of the formatted
				// name, or failing that the upper-cased first character of the email. For example,
				// a formatted name of "ann Lee" gives "a", which becomes "A" just below.
				if (initials == null) 
				{					
					if (fromId != null && fromId.toString().length() > 0)
					{
						initials = Character.toString(fromId.charAt(0));
					} else {
						initials = Character.toString(fromAddress.Email.charAt(0)).toUpperCase();
					}
					SYMShowContactImageTask.populateInitalsForContactinCache(fromId.toString(), initials);
				}
				
				if (initials != null) {
					initials = initials.toUpperCase();
				}
			}
			
			viewHolder.mContactInitialsLeft.setText(initials);
			viewHolder.mContactInitialsRight.setText(initials);
			
						
			Bitmap img = null;
			if (fromAddress != null){
				img = SYMShowContactImageTask.getImage(fromAddress.Email);
			}
			// A cached bitmap is shown directly on both sides, and the photo tags are cleared.
			if(img != null)
			{
				viewHolder.mPhotoLeft.setImageBitmap(img);
				viewHolder.mPhotoRight.setImageBitmap(img);
				viewHolder.mPhotoLeft.setTag(null);
				viewHolder.mPhotoRight.setTag(null);
				
			}
			else
			{
				viewHolder.mPhotoLeft.setImageBitmap(null);
				viewHolder.mPhotoRight.setImageBitmap(null);
				
				// Without a cached bitmap, both photo views are tagged with the address. Initials
				// are shown if any exist, otherwise a placeholder contact icon.
				viewHolder.mPhotoLeft.setTag(fromAddress != null ? fromAddress.Email : null);
				viewHolder.mPhotoRight.setTag(fromAddress != null ? fromAddress.Email : null);
				if (initials != null && initials.trim().length() > 0) {
					viewHolder.mContactInitialsLeft.setText(initials.trim());
					viewHolder.mContactInitialsLeft.setVisibility(View.VISIBLE);
					viewHolder.mPhotoLeft.setVisibility(View.GONE);
					
					viewHolder.mContactInitialsRight.setText(initials.trim());
					viewHolder.mContactInitialsRight.setVisibility(View.VISIBLE);
					viewHolder.mPhotoRight.setVisibility(View.GONE);
				}
				else {
					viewHolder.mContactInitialsLeft.setVisibility(View.GONE);
					viewHolder.mContactInitialsLeft.setText("");
					viewHolder.mPhotoLeft.setVisibility(View.VISIBLE);
					viewHolder.mPhotoLeft.setBackground(parentAct.getResources().getDrawable(R.drawable.icon_contact_select));
					
					viewHolder.mContactInitialsRight.setVisibility(View.GONE);
					viewHolder.mContactInitialsRight.setText("");
					viewHolder.mPhotoRight.setVisibility(View.VISIBLE);
					viewHolder.mPhotoRight.setBackground(parentAct.getResources().getDrawable(R.drawable.icon_contact_select));
				}
				// Starts an SYMShowContactImageTask to load the photo for the address. It gets one
				// side's initials and photo views, chosen by bCheckBoxOnRightSide, and the
				// initials computed above.
				new SYMShowContactImageTask(parentActivity, bCheckBoxOnRightSide ? viewHolder.mContactInitialsLeft: viewHolder.mContactInitialsRight, bCheckBoxOnRightSide ? viewHolder.mPhotoLeft: viewHolder.mPhotoRight, fromAddress != null ? fromAddress.Email : "", initials).execute(bCheckBoxOnRightSide ? viewHolder.mPhotoLeft: viewHolder.mPhotoRight);
			}

			if(isChecked)
			{
				viewHolder.mCheckImgLeft.setVisibility(View.VISIBLE);
				viewHolder.mCheckImgRight.setVisibility(View.VISIBLE);
			}
			else 
			{
				// Unchecked rows with a cached photo hide the initials again, because the photo
				// has priority over the text avatar.
				if(img != null)
				{
					viewHolder.mContactInitialsLeft.setVisibility(View.GONE);
					viewHolder.mContactInitialsLeft.setText("");
					viewHolder.mPhotoLeft.setVisibility(View.VISIBLE);
					
					viewHolder.mContactInitialsRight.setVisibility(View.GONE);
					viewHolder.mContactInitialsRight.setText("");
					viewHolder.mPhotoRight.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(Exception ex){}
		
		String sSummary = null;		

		if(bShowSummary)
		{
			 // The summary sits in column 19 only when the cursor was built with bShowSummary. A
			 // failed read leaves sSummary null, which hides the summary view.
			 try{ sSummary = cursor.getString(19);} catch(Exception ex){}
		}
		

		tv = viewHolder.mSummary;
		// The summary is hidden when empty or switched off. It is also hidden for S/MIME signed or
		// encrypted messages unless the message flags mark them as updated.
		if(StoopidHelpers.isNullOrEmpty(sSummary) || !bShowSummary || ( (MailMessage.isSMIMESigned(messageFlags) || MailMessage.isSMIMEEncrypted(messageFlags))
        		                                                     && !MailMessage.isSMIMEUpdated(messageFlags))) 
		{
			tv.setVisibility(View.GONE);
		} 
		else 
		{
			tv.setVisibility(View.VISIBLE);
			
			// IRM-protected messages show a fixed placeholder string instead of their stored
			// summary.
			if (MailMessage.isIRMProtected(IRMFlags))
				tv.setText(R.string._protected_message_);
			else	
				tv.setText(SecurityConfig.decrypt(sSummary));
		}
		
		View baseContentView = view.findViewById(R.id.sym_mail_list_item);
		// A Boolean tag that is true for read rows. updateSelection reads it to pick the read or
		// unread background when a row is unchecked.
		baseContentView.setTag(iSeen == 0 ? false : true);
		
		View swipeView = (RelativeLayout) view.findViewById(R.id.swipeMenuLayout);
		
		if(swipeView != null){
			swipeView.setBackgroundColor(
					isChecked ? UIHelpers.getThemedColor(parentAct, R.attr.TaskRowResource, -1) : parentActivity.getResources().getColor(R.color.sym_cyan_orange));
		}

		if(isChecked){
			UIHelpers.setThemedViewBackground(parentActivity, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
		}else{
			UIHelpers.setThemedViewBackground(parentActivity, baseContentView, 
					iSeen == 0 ? R.attr.SYMEmailListUnReadBackgroundColor : R.attr.SYMEmailListReadBackgroundColor, -1);
		}

		// When nothing is multi-selected, the row whose holder id the list fragment reports as its
		// selected mail gets the selected background. A checked row already has that background.
		if(parentFragment instanceof SYMEmailListFragment) 
		{
			if (((SYMEmailListFragment) parentFragment).isSelectedMail(viewHolder.mTag) && !isChecked) 
			{
				if( SYMEmailListFragment.mSelectionIDs.size() == 0)
					UIHelpers.setThemedViewBackground(parentActivity, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
			}
		}
		else if (parentFragment instanceof SYMEmailConversationListFragment) 
		{
			
			
		}	
		
	}
	
	/**
	 * Returns true only if the owning fragment type's static selection table contains the id. Any
	 * other fragment type, or an empty table, gives false.
	 */
	private boolean setSelections(int id)
	{
		Hashtable<Integer, Integer> selectionIDs = null;
		if (parentFragment instanceof SYMEmailListFragment) {
			selectionIDs = SYMEmailListFragment.mSelectionIDs;
		} else if (parentFragment instanceof SYMEmailConversationListFragment) {
			selectionIDs = SYMEmailConversationListFragment.mSelectionIDs;
		}
		if (selectionIDs != null && selectionIDs.size() > 0) {
			if(selectionIDs.containsKey(id))
			{
				return true;				
			}
		}
		return false;
	}

	private int selResource = -1;
	private int readResource = -1;
	private int unreadResource = -1;

	/**
	 * These getters resolve a themed resource id once and cache it, using -1 as "not yet
	 * resolved".
	 */
	protected int getSelResource(Activity act)
	{
		if (selResource == -1) {
			selResource = UIHelpers.getThemedResource(act, R.attr.SelectedRowResource, R.drawable.aagrad_selrow);
		}
		return selResource;
	}
	protected int getReadResource(Activity act)
	{
		if (readResource == -1) {
			readResource = UIHelpers.getThemedResource(act, R.attr.EmailList_BG_Read, R.color.translucentwhite);
		}
		return readResource;
	}
	protected int getUnreadResource(Activity act)
	{
		if (unreadResource == -1) {
			unreadResource = UIHelpers.getThemedResource(act, R.attr.EmailList_BG, R.color.translucentwhite);
		}
		return unreadResource;
	}
	
	/**
	 * The check runs before the increment, so the factor can end slightly above 5.0. For example,
	 * 4.95 passes and becomes 5.05, and the next call clamps it to 5.0 and returns false. The
	 * finally block rebuilds the matrix on every call, including refused ones.
	 */
	public boolean zoomIn()
	{
		try
		{
			if(mCurrentZoomFactor >= 5.0f)
			{
				mCurrentZoomFactor = 5.0f;
				return false;
			}
			mCurrentZoomFactor += 0.1f;
			return true;
		}
		finally
		{
			mImageScaleMatrix = new Matrix();
			mImageScaleMatrix.setScale(mCurrentZoomFactor, mCurrentZoomFactor);
		}
	}
	
	/**
	 * Mirror of zoomIn with a 0.5 floor. For example, 0.55 becomes 0.45, and the next call clamps
	 * it to 0.5 and returns false.
	 */
	public boolean zoomOut()
	{
		try
		{
			if(mCurrentZoomFactor <= 0.5f)
			{
				mCurrentZoomFactor = 0.5f;
				return false;
			}
			mCurrentZoomFactor -= 0.1f;
			return true;
		}
		finally
		{
			mImageScaleMatrix = new Matrix();
			mImageScaleMatrix.setScale(mCurrentZoomFactor, mCurrentZoomFactor);
		}
	}
	
	
	/**
	 * Requires from to parse to at least one address, because the first one is read without a
	 * check. The address is encrypted the same way as the stored Email1 column before matching.
	 * Returns the first match's _id, or -1 when nothing matches.
	 */
	private long getContactId(Activity activity, String from) 
	{
        long id = -1;
        String[] projection = new String[] { "_id", "Photo", };
        String sQuery = "Email1 LIKE ? ";

        ArrayList<Addressee> ads = Addressee.ParseAddresses(SecurityConfig.decrypt(from));
        Addressee fromAddress = ads.get(0);
        
        String[] sQueryParams = new String[]{ SecurityConfig.encrypt(fromAddress.Email) };

        Cursor contactCursor = StoopidHelpers.doPlatformQuery(activity, ContactColumns.CONTENT_URI, projection, sQuery, sQueryParams, null);

        if (contactCursor != null && contactCursor.moveToFirst()) 
        {
        	id = contactCursor.getInt(0);        	
        }
        return id;
    }
	
	/**
	 * Fills a Contact from the first matching row, reading the fields in the same order as the
	 * projection. Returns null when the id is not found.
	 */
	private Contact getContactFromId(Activity activity, long id)
	{
		Contact contact = null;
		String[] projection = new String[] { "FullName", "FirstName", "LastName",
											"Email1", "Email2", "Email3", "Organization",};

        String sQuery = "_id LIKE ? ";
        
        String[] sQueryParams = new String[] { Long.toString(id) } ;
        
        Cursor contactCursor = StoopidHelpers.doPlatformQuery(activity, ContactColumns.CONTENT_URI, projection, sQuery, sQueryParams, null);

        if (contactCursor != null && contactCursor.moveToFirst()) 
        {
        	contact = new Contact();
        	contact._id = (int)id;
        	contact.FullName = contactCursor.getString(0);
        	contact.FirstName = contactCursor.getString(1);
        	contact.LastName = contactCursor.getString(2);
        	contact.Email1 = contactCursor.getString(3);
        	contact.Email2 = contactCursor.getString(4);
        	contact.Email3 = contactCursor.getString(5);
        	contact.Organization = contactCursor.getString(6);
        }
		return contact;
	}

	/**
	 * Repaints one already-bound row after a toggle, without waiting for a rebind. It sets the
	 * checkbox images, swipe background and row background, then flips the photo/check overlay on
	 * both sides.
	 */
	public void updateSelection(View parentView, int id) 
	{
		boolean isChecked = setSelections(id);
		
		View baseView = parentView;		
		View swipeView = null;
		boolean isSeen = true;
		
		// The row root is expected to be a FrameLayout wrapping the list item and swipe menu. Any
		// other view is used directly as the item, and isSeen defaults to true, so it gets the
		// read background when unchecked.
		if (parentView instanceof android.widget.FrameLayout) {
			baseView = (RelativeLayout)parentView.findViewById(R.id.sym_mail_list_item);
			if (baseView.getTag() instanceof Boolean) {
				isSeen = ((Boolean)baseView.getTag());
			}
			swipeView = (RelativeLayout) parentView.findViewById(R.id.swipeMenuLayout);
		} 
		
		if(swipeView != null){
			swipeView.setBackgroundColor(
					isChecked ? UIHelpers.getThemedColor(parentActivity, R.attr.TaskRowResource, -1) : parentActivity.getResources().getColor(R.color.sym_cyan_orange));
		}
		
		ImageView chkBoxLeft = (ImageView)baseView.findViewById(R.id.chkBoxLeft);
		ImageView chkBoxRight = (ImageView)baseView.findViewById(R.id.chkBoxRight);
		if(isChecked)
		{
			chkBoxLeft.setImageResource(UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
			chkBoxRight.setImageResource(UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
			
			UIHelpers.setThemedViewBackground(parentActivity, baseView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
		}
		else
		{
			chkBoxLeft.setImageResource(UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
			chkBoxRight.setImageResource(UIHelpers.getThemedResource(parentActivity, R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
			
			UIHelpers.setThemedViewBackground(parentActivity, baseView, 
					isSeen ? R.attr.SYMEmailListReadBackgroundColor : R.attr.SYMEmailListUnReadBackgroundColor, -1);
		}
		
		View iconViewLeft = baseView.findViewById(R.id.photoCheckBoxLayoutLeft);
		View photoMainLayoutLeft = iconViewLeft.findViewById(R.id.photoLayoutLeft);
		// Before flipping back to the photo side, the initials and photo views are made visible
		// again because bindEmailFields may have hidden one of them.
		if(!isChecked)
		{
			photoMainLayoutLeft.findViewById(R.id.contactInitialsViewLeft).setVisibility(View.VISIBLE);
			photoMainLayoutLeft.findViewById(R.id.photoImgBtnLeft).setVisibility(View.VISIBLE);
		}
		updateChecks(iconViewLeft, photoMainLayoutLeft, iconViewLeft.findViewById(R.id.checkImgBtnLeft), isChecked);
		
		View iconViewRight = baseView.findViewById(R.id.photoCheckBoxLayoutRight);
		View photoMainLayoutRight = iconViewRight.findViewById(R.id.photoLayoutRight);
		if(!isChecked)
		{
			photoMainLayoutRight.findViewById(R.id.contactInitialsViewRight).setVisibility(View.VISIBLE);
			photoMainLayoutRight.findViewById(R.id.photoImgBtnRight).setVisibility(View.VISIBLE);			
		}
		updateChecks(iconViewRight, photoMainLayoutRight, iconViewRight.findViewById(R.id.checkImgBtnRight), isChecked);
		
	}
	
	/**
	 * SYMFlipAnimation flips from firstView to secondView. It is reversed when unchecking so the
	 * check overlay flips back to the photo, and it runs on the enclosing layout.
	 */
	private void updateChecks(View parentView, View firstView, View secondView, boolean isChecked)
	{
		SYMFlipAnimation flipAnimation = new SYMFlipAnimation(firstView, secondView);
	    if (!isChecked){
	    	flipAnimation.reverse();
	    }        
	    parentView.startAnimation(flipAnimation);
	}

	private boolean isClickable = true;
	/**
	 * Turning off clicks calls notifyDataSetChanged, which rebinds visible rows so bindEmailFields
	 * applies the new clickable state to their selectors.
	 */
	public void disableClick() {
		isClickable = false;
		notifyDataSetChanged();
	}

	public void enableClick(){	
		isClickable = true;
		notifyDataSetChanged();
	}

	public void setOnMenuItemClickListner(
			SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	private SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener;

	@Override
	public Context getContext() {
		return mListView.getContext();
	}

	@Override
	public int getWidth() {
		return mListView.getWidth();
	}

	@Override
	public int getChildCount() {
		return mListView.getChildCount();
	}

	@Override
	public void getLocationOnScreen(int[] location) {
		mListView.getLocationOnScreen(location);
	}

	@Override
	public View getChildAt(int index) {
		return mListView.getChildAt(index);
	}

	@Override
	public int getChildPosition(View view) {
		return mListView.getPositionForView(view);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		mListView.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public void onTouchEvent(MotionEvent e) {
		mListView.onTouchEvent(e);
	}

	/**
	 * Returns the given listener unchanged, so no extra scroll handling is added.
	 */
	@Override
	public AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener onScrollListener) {
		return onScrollListener;
	}
	
	/**
	 * A direction of -1 shows the left swipe menu. Any other value shows the right one.
	 */
	public void updateSwipableView(View view, int direction){
		if(direction == -1){
			view.findViewById(R.id.rightSwipeMenu).setVisibility(View.GONE);
			view.findViewById(R.id.leftSwipeMenu).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.rightSwipeMenu).setVisibility(View.VISIBLE);
			view.findViewById(R.id.leftSwipeMenu).setVisibility(View.GONE);
		}
	}
}
