/*
 * Turns a cursor of tasks into rows for a swipeable list, and also serves as the ViewAdapter that
 * forwards the swipe-menu code's queries and touch events to the ListView given to the
 * constructor. newView inflates a task row and caches its child views in a ViewHolder tag.
 * bindTaskFields then reads the cursor by column: 0 id, 1 encrypted subject, 2 importance, 3 due
 * time, 4 completion flag, 5 encrypted summary, 6 categories, 7 reminder status, 8 reminder time.
 * From these it sets text, colours, icons, the swipe menu label and the selected background.
 * Clicks can be switched off for every row through disableClick and enableClick, which work
 * through isEnabled.
 */
package com.fennolix.nitroid.sym.task;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Matrix;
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
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuListView;
import com.fennolix.nitroid.sym.utiity.swipemenu.ViewAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCategoryView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SYMSwipableTaskListAdapter extends SimpleCursorAdapter implements ViewAdapter {
    /**
     * Kept between 0.5 and 5.0 by zoomIn and zoomOut in 0.1 steps; mImageScaleMatrix follows it.
     */
    float mCurrentZoomFactor = 1.0f;
    float mBaseSubjectLineSP = 14.0f;
    float mBaseFromWhoSP = 18.0f;
    float mBaseTimestampSP = 13.0f;
    Matrix mImageScaleMatrix = null;
    protected long iSelectedID = -1;
    SQLiteDatabase mDataBase = null;
    private ListView mListView = null;
    Activity parentActivity = null;
    SYMBaseFragment parentFragment = null;
    // The selected resource for this list.
    private int selResource = -1;
    /**
     * Read by isEnabled; set false by disableClick and back to true by enableClick.
     */
    private boolean isClickable = true;
    private SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener;
    int layout = 0;

    /**
     * The list view's context must be a SYMTasksViewActivity, because bindTaskFields casts
     * getContext() to that type for the selection check.
     */
    public SYMSwipableTaskListAdapter(Activity parentAct, SYMBaseFragment parentFragment, int layout,
                                      Cursor c, String[] from, int[] to, ListView listView)
    {
        super(parentAct, layout, c, from, to);
        this.layout = layout;
        parentActivity = parentAct;
        this.parentFragment = parentFragment;
        selResource = -1;
        mDataBase = BaseServiceProvider.getDatabase(parentActivity, true);
        mListView = listView;
    }

    public void selectID(long id) {
        iSelectedID = id;
    }

    /**
     * Caches the seven child views a task row needs; mTag holds the id from column 0 that the
     * holder was built with.
     */
    class ViewHolder {
        public SYMRobotoTextView mSubject = null;
        public SYMRobotoTextView mSummary = null;
        public SYMRobotoTextView mDueDate = null;
        public ImageView mReminder = null;
        public ImageView mTaskIcon = null;
        public LinearLayout mCategoryView = null;
        public RelativeLayout mTaskIconBg = null;
        public long mTag = -1;
    }

    private ViewHolder initializeViewHolder(View view, long id){
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mSubject = (SYMRobotoTextView)view.findViewById(R.id.Subject);
        viewHolder.mDueDate = (SYMRobotoTextView)view.findViewById(R.id.DueDate);
        viewHolder.mSummary = (SYMRobotoTextView) view.findViewById(R.id.bodySummary);
        viewHolder.mReminder = (ImageView) view.findViewById(R.id.imgTaskReminder);
        viewHolder.mCategoryView = (LinearLayout) view.findViewById(R.id.categoryView);
        viewHolder.mTaskIconBg = (RelativeLayout) view.findViewById(R.id.mainIconBgLayout);
        viewHolder.mTaskIcon = (ImageView) view.findViewById(R.id.taskIcon);
        viewHolder.mTag = id;

        return viewHolder;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){

        View contentView = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.sym_taskrow, parent, false);

        // Column 0 is read as a long here, while bindTaskFields reads the same column as an int.
        long id = cursor.getLong(0);

        ViewHolder viewHolder = initializeViewHolder(contentView, id);

        contentView.setTag(viewHolder);

        return contentView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor){

        bindTaskFields(parentActivity, parentFragment, view, cursor);
    }

    void bindTaskFields(Activity parentAct, SYMBaseFragment parentFragment, View view, Cursor cursor)
    {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // The int id is the value compared with getSelectedTaskId() at the end of this method.
        int id = cursor.getInt(0);

        if(null == viewHolder)
        {
            viewHolder = initializeViewHolder(view, id);
            view.setTag(viewHolder);
        }
        long due = cursor.getLong(3);
        int importance = cursor.getInt(2);
        // The overdue flag is computed for every task, but it changes colours only when the task
        // is incomplete.
        boolean bOverdue = Task.isOverDue(due);
        int isComplete = cursor.getInt(4);
        String sCats = cursor.getString(6);
        boolean isReminderSet = false;
        int reminderStatus = cursor.getInt(7);
        // A reminder is shown only when its status is set and it has a time.
        if(reminderStatus>0){
            long reminder = cursor.getLong(8);
            isReminderSet = reminder>0;
        }
        // Visibility is set on every bind, so a recycled row never keeps another task's reminder
        // icon.
        viewHolder.mReminder.setVisibility(isReminderSet ? View.VISIBLE : View.GONE);

        String str = "";
        if (due > 0)
        {
            str = SYMUtils.getDateString(due);
        }
        viewHolder.mDueDate.setText(str);

        // Column 1 holds the encrypted subject; null becomes "" before decrypting.
        str = cursor.getString(1);
        if (null == str)
            str = "";
        SYMRobotoTextView tv = viewHolder.mSubject;
        str = SecurityConfig.decrypt(str);
        tv.setText(str);
        // The date turns red only when the task is overdue and isComplete is below 1. Otherwise it
        // uses the themed default colour, with sym_grey as the fallback; for example, an overdue
        // task with isComplete 1 gets the default colour.
        viewHolder.mDueDate.setTextColor(
                (bOverdue && isComplete<1) ?
                        parentAct.getResources().getColor(R.color.red) :
                        UIHelpers.getThemedColor(parentAct, R.attr.SymTaskListDateColor_Default,
                                parentAct.getResources().getColor(R.color.sym_grey)));
        // A completed task gets the default subject colour, the complete icon and no ring
        // background, so importance and overdue state are ignored.
        if (isComplete > 0)
        {
            tv.setTextColor(UIHelpers.getThemedColor(parentAct, R.attr.SYMTaskListItemSubjectDefaultColor, Color.BLACK));
            viewHolder.mTaskIcon.setImageResource(UIHelpers.getThemedResource(parentAct, R.attr.SymTaskCompleteIcon, R.drawable.icon_task_complete));
            viewHolder.mTaskIconBg.setBackground(null);
        } else {

            viewHolder.mTaskIcon.setImageResource(UIHelpers.getThemedResource(parentAct, R.attr.SymTaskStatusIcon, R.drawable.icon_task_status));

            // Importance 0 gets a translucent grey ring and 2 gets a red ring; any other value, 1
            // included, gets the plain grey ring.
            switch (importance) {
                case 0: {
                    viewHolder.mTaskIconBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey_alpha);
                    tv.setTextColor(UIHelpers.getThemedColor(parentAct, R.attr.SYMTaskListItemSubjectLowImpColor, Color.BLACK));
                    break;
                }
                case 2: {
                    viewHolder.mTaskIconBg.setBackgroundResource(R.drawable.sym_bg_ring_red);
                    tv.setTextColor(UIHelpers.getThemedColor(parentAct, R.attr.SYMTaskListItemSubjectHighImpColor, Color.BLACK));
                    break;
                }
                default: {
                    viewHolder.mTaskIconBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey);
                    tv.setTextColor(UIHelpers.getThemedColor(parentAct, R.attr.SYMTaskListItemSubjectDefaultColor, Color.BLACK));
                    break;
                }
            }
            // Overdue replaces the importance-based subject colour but leaves the ring as chosen
            // above.
            if (bOverdue)
                tv.setTextColor(UIHelpers.getThemedColor(parentAct, R.attr.SYMTaskListItemSubjectOverDueColor, Color.BLACK));
        }
        LinearLayout categoryViewLayout = viewHolder.mCategoryView;
        // INVISIBLE rather than GONE, so the container keeps its space in the row even when there
        // are no categories.
        categoryViewLayout.setVisibility(View.INVISIBLE);
        categoryViewLayout.removeAllViews();
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        if(null!=sCats && sCats.trim().length()>0)
            categories = CategoryManager.getTop3Categories(sCats, categories);
        if (null != categories && categories.size() > 0) {

            SYMCategoryView categoryView = new SYMCategoryView(parentAct, categories);
            categoryViewLayout.addView(categoryView);
            categoryViewLayout.setVisibility(View.VISIBLE);
        }
        // BodySummary
        str = cursor.getString(5);
        if (null == str)
            str = "";

        tv = viewHolder.mSummary;
        str = SecurityConfig.decrypt(str);
        // Shorten long summaries.
        try {
            // Only strings over 102 characters are cut, and they are cut to 100: a 150-character
            // summary shows 100, while a 102-character one stays whole.
            if ( str.length() > 102 )
                str = str.substring( 0, 100 );
        }
        catch(Exception e)
        {}
        // A trailing space is appended, and an empty summary still sets a single space, replacing
        // any recycled text.
        if (null != str && str.length() > 0) {
            tv.setText(str.trim() + " ");
        } else {
            tv.setText(" ");
        }
        cursor.getLong(0);
        // Incomplete change menu.
        TextView btnRightMenuTitle = (TextView)view.findViewById(R.id.btnRightMenuTitle);
        if(btnRightMenuTitle!=null) {
            // Any nonzero completion flag offers the Incomplete action with its icon; zero offers
            // complete. Both views are null-checked, so rows without a right menu are skipped.
            boolean isMarked = isComplete != 0;
            btnRightMenuTitle.setText(isMarked ? parentActivity.getResources().getString(R.string.Incomplete) :parentActivity.getResources().getString(R.string.complete));
            ImageView iconView = (ImageView)view.findViewById(R.id.btnRightMenuIcon);
            if(iconView!=null)
                iconView.setImageResource(isMarked ? R.drawable.icon_task_incomplete_action : R.drawable.icon_task_complete_action);
        }

        // Changing BG selection.
        View baseContentView = view.findViewById(R.id.sym_task_list_item);

        // The cast requires the list's context to be a SYMTasksViewActivity; ids are compared with
        // ==, after the int id is widened if the other side is long.
        if(((SYMTasksViewActivity)getContext()).getSelectedTaskId() == id){
            UIHelpers.setThemedViewBackground(parentAct, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
        } else {
            UIHelpers.setThemedViewBackground(parentAct, baseContentView, R.attr.TaskRowResource, -1);
        }
    }

    /**
     * Resolves the themed resource on the first call and caches it, with -1 meaning not yet
     * resolved.
     */
    protected int getSelResource( Activity act )
    {
        if ( selResource == -1 )
            selResource = UIHelpers.getThemedResource(act, R.attr.SelectedRowResource, R.drawable.aagrad_selrow);
        return selResource;
    }

    /**
     * The cap is checked before adding, so the factor can pass 5.0 by under 0.1 before the next
     * call clamps it; finally rebuilds the matrix on both paths.
     */
    public boolean zoomIn()
    {
        try
        {
            if (mCurrentZoomFactor >= 5.0f)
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
     * Mirrors zoomIn: it lowers the factor by 0.1 until the value is at or below 0.5, then clamps
     * to 0.5 and returns false, and rebuilds the matrix every time.
     */
    public boolean zoomOut()
    {
        try
        {
            if (mCurrentZoomFactor <= 0.5f)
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

    // ViewAdapter
    public Context getContext() {
        // Each method from here to makeScrollListener forwards to the list view given to the
        // constructor.
        return mListView.getContext();
    }

    public int getWidth() {
        return mListView.getWidth();
    }

    public int getChildCount() {
        return mListView.getChildCount();
    }

    public void getLocationOnScreen(int[] locations) {
        mListView.getLocationOnScreen(locations);
    }

    public View getChildAt(int index) {
        return mListView.getChildAt(index);
    }

    public int getChildPosition(View child) {
        // Returns the adapter position of the row, not its child index.
        return mListView.getPositionForView(child);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mListView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void onTouchEvent(MotionEvent e) {
        mListView.onTouchEvent(e);
    }

    @Override
    public AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener defaultOnScrollListener) {
        // Returns the listener unchanged, adding no scroll handling.
        return defaultOnScrollListener;
    }

    // A direction of -1 shows the left menu, anything else the right menu.
    public void updateSwipableView(View view, int direction) {

        // Both menu views are used without null checks here, so every row passed in must contain
        // rightSwipeMenu and leftSwipeMenu.
        if(direction == -1) {
            view.findViewById(R.id.rightSwipeMenu).setVisibility(View.GONE);
            view.findViewById(R.id.leftSwipeMenu).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.rightSwipeMenu).setVisibility(View.VISIBLE);
            view.findViewById(R.id.leftSwipeMenu).setVisibility(View.GONE);
        }
    }

    /**
     * After this call isEnabled returns false for every position until enableClick runs;
     * notifyDataSetChanged makes the list ask again.
     */
    public void disableClick() {
        isClickable = false;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled only when clicks are on and the superclass also reports it enabled.
        return isClickable && super.isEnabled(position);
    }

    public void enableClick() {
        isClickable = true;
        notifyDataSetChanged();
    }

    public void setOnMenuItemClickListner(SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }
}
