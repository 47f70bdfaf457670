/*
 * Shows the filters currently applied to a list as rows, each holding either a CategoryInfo or a
 * Byte filter id. A CategoryInfo row shows the category name and a SYMCategoryView. A Byte row
 * shows a localized name, chosen by the filter type set through setFilterType. On detail screens
 * the remove button is hidden. On list screens, tapping it hands the row's item to the parent
 * fragment's clearAppliedFilter, which decides what to remove and is expected to call
 * updateFilters with the new list.
 */
package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarDetailFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarFlipViewFragment;
import com.fennolix.nitroid.sym.contact.SYMContactDetailFragment;
import com.fennolix.nitroid.sym.contact.SYMContactsListFragment;
import com.fennolix.nitroid.sym.notes.SYMNoteDetailFragment;
import com.fennolix.nitroid.sym.notes.SYMNotesListFragment;
import com.fennolix.nitroid.sym.task.SYMTaskDetailFragment;
import com.fennolix.nitroid.sym.task.SYMTasksListFragment;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCategoryView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

public class SYMAppliedFiltersAdapter extends ArrayAdapter<Object> {

	/**
	 * Values for setFilterType; they choose which table turns a Byte filter id into its display
	 * name.
	 */
	public static interface FILTER_TYPE{
		public static final byte EMAIL 		= 0;
		public static final byte TASK  		= 1;
		public static final byte NOTES 		= 2;
		public static final byte EVENT  	= 3;
		public static final byte CONTACT 	= 4;
		
	}
	
	/**
	 * Starts at 0, which is EMAIL, so email names are used until setFilterType is called.
	 */
	private byte mFilterType;
	private ArrayList<Object> mAppliedFilters						= null;
	private Activity mActivity 										= null;
	private SYMBaseFragment mParentFragment;

	public SYMAppliedFiltersAdapter(Activity context, SYMBaseFragment parentFragment, ArrayList<Object> filterList) {
		// ArrayAdapter's own item storage stays empty, because getCount and getItem read
		// mAppliedFilters instead, and getView inflates the layout itself.
		super(context, R.layout.sym_applied_filters_items);
		mActivity = context;
		mAppliedFilters = filterList;
		mParentFragment = parentFragment;

	}

	
	public void setFilterType(byte type){
		mFilterType = type;
	}
	
	/**
	 * Copies the given list into a new one, so later changes to the caller's list do not reach the
	 * adapter. It clears the old list first, which also empties a list the caller passed to the
	 * constructor, unless that is the list given here. A null filterList throws.
	 */
	public void updateFilters(ArrayList<Object> filterList){

		if(mAppliedFilters != null && mAppliedFilters != filterList){
			mAppliedFilters.clear();
			mAppliedFilters = null;
		}
		
		mAppliedFilters = new ArrayList<Object>();
		mAppliedFilters.addAll(filterList);
		notifyDataSetChanged();
	}
	
	/**
	 * The count comes from the adapter's own list, so rows appear only for items passed to the
	 * constructor or to updateFilters.
	 */
	@Override
	public int getCount() {
		return mAppliedFilters != null ? mAppliedFilters.size() : 0;
	}
	
	@Override
	public Object getItem(int pos) {
		return mAppliedFilters != null ? mAppliedFilters.get(pos) : null;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		// Only a new view gets a click listener, and that listener reads the button's tag when
		// clicked. Binding below re-tags the button for each position, so a recycled view still
		// removes its current item.
		if (convertView == null) 
		{
			LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.sym_applied_filters_items, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mName = (SYMRobotoTextView) convertView.findViewById(R.id.filterName);
			viewHolder.mCategoryContainer = (LinearLayout) convertView.findViewById(R.id.category_color_container);
			viewHolder.mCrossBtn = (ImageView) convertView.findViewById(R.id.btnCrossAction);
			// Detail screens only display the filters, so they cannot be removed there
			if(mParentFragment instanceof SYMEmailDetailFragment ||
					mParentFragment instanceof SYMTaskDetailFragment ||
					mParentFragment instanceof SYMNoteDetailFragment ||
					mParentFragment instanceof SYMContactDetailFragment ||
					mParentFragment instanceof SYMCalendarDetailFragment){
				viewHolder.mCrossBtn.setVisibility(View.GONE);
			}
			else{
				viewHolder.mCrossBtn.setVisibility(View.VISIBLE);
				viewHolder.mCrossBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {

						Object t = view.getTag();
						
						// Category filters are cleared by their id as a string, so a category with
						// _id 12 is passed on as "12"; Byte ids are passed on unchanged.
						if(t instanceof CategoryInfo){
							CategoryInfo ci = (CategoryInfo)t;
							t = Integer.toString(ci._id);
						}
						
						// The checks are independent, but a parent is normally one of these list
						// fragments, so at most one of them matches; any other parent type makes
						// the tap do nothing.
						if(mParentFragment instanceof SYMEmailListFragment){
							((SYMEmailListFragment)mParentFragment).clearAppliedFilter(t);
						}

						if(mParentFragment instanceof SYMTasksListFragment){
							((SYMTasksListFragment)mParentFragment).clearAppliedFilter(t);
						}
						if(mParentFragment instanceof SYMNotesListFragment){
							((SYMNotesListFragment)mParentFragment).clearAppliedFilter(t);
						}
						if(mParentFragment instanceof SYMContactsListFragment){
							((SYMContactsListFragment)mParentFragment).clearAppliedFilter(t);
						}
						if(mParentFragment instanceof SYMCalendarFlipViewFragment){
							((SYMCalendarFlipViewFragment)mParentFragment).clearAppliedFilter(t);
						}

					}
					
				});
			}
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Object currentItem = getItem(position);
		
		viewHolder.mTag = currentItem;
		// The cross button's tag always points at the item now shown in this row, which is what
		// the shared click listener reads.
		viewHolder.mCrossBtn.setTag(viewHolder.mTag);

		// A recycled view may still hold the previous row's category view, so the container is
		// hidden and emptied before each bind.
		viewHolder.mCategoryContainer.setVisibility(View.GONE);
		viewHolder.mCategoryContainer.removeAllViews();
		
		
		if(currentItem instanceof CategoryInfo)
		{
			CategoryInfo categoryInfo = (CategoryInfo) currentItem;
			viewHolder.mName.setText(categoryInfo.CatName);
			viewHolder.mCategoryContainer.setVisibility(View.VISIBLE);
			SYMCategoryView categoryView = new SYMCategoryView(mActivity, categoryInfo);

			viewHolder.mCategoryContainer.addView(categoryView);
		}
		else if(currentItem instanceof Byte){
			// For example, with the filter type set to TASK, a Byte 4 shows the due_today string,
			// while with EMAIL the same 4 shows conversations.
			String filterName = getFilterNameFromId((byte)currentItem);
			viewHolder.mName.setText(filterName);
		}
		
		return convertView;
	}

	/**
	 * Returns null for NOTES and EVENT, and for any id the chosen table lacks. CONTACT (4) has no
	 * case of its own and falls to default, so it uses the email names.
	 */
	private String getFilterNameFromId(byte id){

		String ret = null;
		
		switch(mFilterType){
		
		case FILTER_TYPE.EMAIL:
		default:
			ret = getFilterNameForEmail(id);
			break;
		case FILTER_TYPE.TASK:
			ret = getFilterNameForTask(id);
			break;
		case FILTER_TYPE.NOTES:
			break;
		case FILTER_TYPE.EVENT:
			break;
		}
		
		return ret;
	}
	
	/**
	 * Maps task filter ids 0 to 9 to string resources, for example 9 to today_and_overdue; any
	 * other id gives null.
	 */
	private String getFilterNameForTask(byte id){

		String ret = null;
		
		switch(id){
		
		case 1:{
				ret = mActivity.getString(R.string.completed);
			}
			break;
		case 4:{
				ret = mActivity.getString(R.string.due_today);
			}
			break;
		case 5:{
				ret = mActivity.getString(R.string.next_seven_days);
			}
			break;
		case 7:{
				ret = mActivity.getString(R.string.no_duedate);
			}
			break;
		case 3:{
				ret = mActivity.getString(R.string.overdue);
			}
			break;
			
		case 2:{
				ret = mActivity.getString(R.string.pending);
			}
			break;
			
		case 8:{
				ret = mActivity.getString(R.string.with_duedate);
			}
			break;
			
		case 9:{
			ret = mActivity.getString(R.string.today_and_overdue);
		}
		break;
			
		case 0:{
				ret = mActivity.getString(R.string.all);
			}
			break;
			
		case 6:{
				ret = mActivity.getString(R.string.active);
			}
			break;
		
		}
		
		return ret;
	}

	/**
	 * Maps email filter ids 0 to 7 to string resources, for example 7 to flagged_or_unread; any
	 * other id gives null.
	 */
	private String getFilterNameForEmail(byte id){

		String ret = null;
		
		switch(id){
		
		case 0:{
				ret = mActivity.getString(R.string.all);
			}
			break;
		case 4:{
				ret = mActivity.getString(R.string.conversations);
			}
			break;
		case 2:{
				ret = mActivity.getString(R.string.flagged);
			}
			break;
		case 7:{
				ret = mActivity.getString(R.string.flagged_or_unread);
			}
			break;
		case 3:{
				ret = mActivity.getString(R.string.with_attachments);
			}
			break;
			
		case 5:{
				ret = mActivity.getString(R.string.high_importance);
			}
			break;
			
		case 6:{
				ret = mActivity.getString(R.string.unflagged);
			}
			break;
			
		case 1:{
				ret = mActivity.getString(R.string.unread);
			}
			break;
				
		}
		
		return ret;
	}
	
	/**
	 * Cached child views of one row, stored as the row view's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder{
		public Object mTag;
		public SYMRobotoTextView mName;
		public LinearLayout mCategoryContainer;
		public ImageView mCrossBtn;
	}

}
