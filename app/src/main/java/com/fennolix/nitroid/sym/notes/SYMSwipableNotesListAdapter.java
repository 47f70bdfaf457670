/*
 * Turns a cursor of notes into rows for a swipeable list, and also serves as the ViewAdapter that
 * the swipe-menu code uses to query and drive the ListView given to the constructor. newView
 * inflates a row and caches its child views in a ViewHolder stored as the view's tag. bindView
 * then fills that holder from the current cursor row: the due date from column 3, the body looked
 * up in the database by the id in column 5 (falling back to decrypted column 1), the first two
 * non-blank body lines, the categories from column 4, and a selected background when the id
 * matches the host activity's selected note. Zoom state is a factor plus a scale matrix rebuilt on
 * every zoom step.
 */
package com.fennolix.nitroid.sym.notes;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.SecurityConfig;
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

public class SYMSwipableNotesListAdapter extends SimpleCursorAdapter implements ViewAdapter {
    /**
     * Raised in 0.1 steps by zoomIn and capped at 5.0; mImageScaleMatrix is rebuilt from it on
     * each call.
     */
    float mCurrentZoomFactor = 1.0f;
    float mBaseSubjectLineSP = 14.0f;
    float mBaseFromWhoSP = 18.0f;
    float mBaseTimestampSP = 13.0f;
    Matrix mImageScaleMatrix = null;
    /**
     * Written by selectID; starts at -1.
     */
    protected long iSelectedID = -1;
    SQLiteDatabase mDataBase = null;
    private ListView mListView = null;
    Activity parentActivity = null;
    SYMBaseFragment parentFragment = null;
    // The selected resource for this list.
    private int selResource = -1;
    private SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Passed to the superclass; newView inflates R.layout.noterow rather than this value.
     */
    int layout = 0;

    /**
     * The database opened here is reused for every Note lookup in bindNotesFields. The list view's
     * context must be a SYMNotesViewActivity, because bindNotesFields casts getContext() to that
     * type.
     */
    public SYMSwipableNotesListAdapter(Activity parentAct, SYMBaseFragment parentFragment, int layout,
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
     * Looks up the four child views once, so rebinding a recycled row skips findViewById. mTag
     * keeps the id passed in when the holder was built.
     */
    private ViewHolder initializeViewHolder(View view, String id){
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mSubject = (SYMRobotoTextView) view.findViewById(R.id.Subject);
        viewHolder.mSubSubject = (SYMRobotoTextView) view.findViewById(R.id.SubSubject);
        viewHolder.mDueDate = (SYMRobotoTextView) view.findViewById(R.id.DueDate);
        viewHolder.mCategoryView = (LinearLayout) view.findViewById(R.id.categoryView);
        viewHolder.mTag = id;

        return viewHolder;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){

        View contentView = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.noterow, parent, false);

        // Column 5 holds the note id as a string; bindNotesFields reads the same column.
        String id = cursor.getString(5);

        ViewHolder viewHolder = initializeViewHolder(contentView, id);

        contentView.setTag(viewHolder);

        return contentView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor){

        bindNotesFields(parentActivity, parentFragment, view, cursor);
    }

    void bindNotesFields(Activity parentAct, SYMBaseFragment parentFragment, View view, Cursor cursor)
    {
        // A view passed in without a holder gets one built and attached here, so the field
        // accesses below have targets.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String id = cursor.getString(5);

        if(null == viewHolder)
        {
            viewHolder = initializeViewHolder(view, id);
            view.setTag(viewHolder);
        }
        // Column 3 is the due time and column 4 the category string; a due value of 0 or less
        // leaves the date text empty, which also clears a recycled row's old date.
        long due = cursor.getLong(3);
        String sCats = cursor.getString(4);

        String str = "";
        if (due > 0)
        {
            str = SYMUtils.getDateString(due);
        }
        viewHolder.mDueDate.setText(str);
        // Get Note from DB.
        str = "";
        try
        {
            // The body is read from the database on every bind. Any exception leaves str empty, so
            // the cursor fallback below runs.
            Note note = Note.getNoteForNoteID(mDataBase, id);
            if (null != note && null != note.Body)
                str = note.Body;
        }
        catch(Exception e)
        {
            // dont do anything!
        }
        // If the note body is empty, fall back to the decrypted value from the cursor.
        if(null==str || str.trim().length() <= 0)
        {
            // Column 1 is stored encrypted; a null value becomes "" before SecurityConfig.decrypt
            // is applied.
            str = cursor.getString(1);
            if (null == str)
                str = "";
            str = SecurityConfig.decrypt(str);
        }

        // Both lines are reset because recycled rows carry earlier text. The sub-subject stays
        // hidden unless a second non-blank line is found.
        viewHolder.mSubject.setText("");
        viewHolder.mSubSubject.setText("");
        viewHolder.mSubSubject.setVisibility(View.GONE);

        if (null != str && str.trim().length() > 0) {

            // Example: "\n Groceries \n\nmilk\neggs" gives subject "Groceries" and sub-subject
            // "milk". Blank lines are skipped, and the loop stops after the second line, so "eggs"
            // is never shown.
            String [] tokens = str.split("\n");

            if(null!=tokens) {

                boolean isFirstLineSet = false;

                for (String token : tokens) {

                    if(null!=token && token.trim().length()  > 0){

                        if(isFirstLineSet) {
                            viewHolder.mSubSubject.setText(token.trim());
                            viewHolder.mSubSubject.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            viewHolder.mSubject.setText(token.trim());
                            isFirstLineSet = true;
                        }
                    }
                }
            }
        }

        // Categories.
        LinearLayout categoryViewLayout = viewHolder.mCategoryView;
        // The container is hidden and emptied first, then shown only if at least one category
        // comes back.
        categoryViewLayout.setVisibility(View.GONE);
        categoryViewLayout.removeAllViews();
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        if(null!=sCats && sCats.trim().length()>0) {
            // The empty list is handed to getTop3Categories, and its return value replaces
            // categories.
            categories = CategoryManager.getTop3Categories(sCats, categories);
        }
        if (null != categories && categories.size() > 0) {
            SYMCategoryView categoryView = new SYMCategoryView(parentAct, categories);
            categoryViewLayout.addView(categoryView);
            categoryViewLayout.setVisibility(View.VISIBLE);
        }

        // Changing BG selection.
        View baseContentView = view.findViewById(R.id.sym_mail_list_item);

        // Notes are matched by string id, so the selected row gets the themed selected background
        // and every other row gets TaskRowResource with -1 as its fallback.
        final SYMNotesViewActivity notesViewActivity = ((SYMNotesViewActivity) getContext());

        if(notesViewActivity.getSelectedNoteId().equals(id)){
            UIHelpers.setThemedViewBackground(parentAct, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
        } else {
            UIHelpers.setThemedViewBackground(parentAct, baseContentView, R.attr.TaskRowResource, -1);
        }
    }

    /**
     * Divides by the display's scaledDensity; for example, 42 px at scaledDensity 3.0 gives 14 sp.
     */
    public float pixelsToSp(Context context, float px) {

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        return px / scaledDensity;
    }

    /**
     * Resolves the themed resource on the first call and caches it in selResource, with -1 meaning
     * not yet resolved.
     */
    protected int getSelResource( Activity act )
    {
        if ( selResource == -1 )
            selResource = UIHelpers.getThemedResource(act, R.attr.SelectedRowResource, R.drawable.aagrad_selrow);
        return selResource;
    }

    /**
     * The cap is checked before adding, so one step can pass 5.0 by less than 0.1; the next call
     * then clamps to 5.0 and returns false. The finally block rebuilds the matrix on both paths,
     * so it always matches the factor.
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
    class ViewHolder {
        public SYMRobotoTextView mSubject = null;
        public SYMRobotoTextView mSubSubject = null;
        public SYMRobotoTextView mDueDate = null;
        public LinearLayout mCategoryView = null;
        public String mTag = "";
    }

    /**
     * Each ViewAdapter method from here down forwards to the list view given to the constructor.
     */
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
    public void getLocationOnScreen(int[] locations) {
        mListView.getLocationOnScreen(locations);
    }

    @Override
    public View getChildAt(int index) {
        return mListView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child) {
        // Returns the adapter position of the row, not its child index; a view outside the list
        // gives ListView.INVALID_POSITION.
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

    /**
     * Passes the given listener back unchanged, adding no scroll handling of its own.
     */
    @Override
    public AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener defaultOnScrollListener) {
        return defaultOnScrollListener;
    }

    // A direction of -1 shows the left menu, anything else the right menu.
    public void updateSwipableView(View view, int direction) {

        // Each menu is null-checked, so a row without one of the two menu views is still handled.
        if(direction == -1) {
            View rightMenu = view.findViewById(R.id.rightSwipeMenu);
            if(null!=rightMenu)
                rightMenu.setVisibility(View.GONE);

            View leftMenu = view.findViewById(R.id.leftSwipeMenu);
            if(null!=leftMenu)
                leftMenu.setVisibility(View.VISIBLE);

        } else {
            View rightMenu = view.findViewById(R.id.rightSwipeMenu);
            if(null!=rightMenu)
                rightMenu.setVisibility(View.VISIBLE);

            View leftMenu = view.findViewById(R.id.leftSwipeMenu);
            if(null!=leftMenu)
                leftMenu.setVisibility(View.GONE);
        }
    }
}
