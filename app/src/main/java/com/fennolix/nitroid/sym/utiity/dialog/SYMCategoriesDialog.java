/*
 * Shows a translucent dialog that lists all categories with a checkbox per row and returns the
 * chosen category IDs as a comma-separated string. setData supplies the title, the starting
 * selection string and the listener. Each onStart reloads the categories and builds an adapter
 * that parses that string into a map of selected IDs. Tapping a row toggles its ID in the
 * adapter's map, and checking a category makes it the primary one in the outer field. Apply
 * rebuilds the string with the primary first and passes it to onConfirmed; Cancel calls
 * onCancelled(null).
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SYMCategoriesDialog extends SYMCustomDialogFragment {
	
	/**
	 * Comma-separated category IDs, such as ",7,3,9,"; read by the adapter when it is built and
	 * replaced by Apply's output.
	 */
	private String mSelectedCategoryIDs = null;
	/**
	 * Reloaded in every onStart, so the list reflects the current categories each time the dialog
	 * appears.
	 */
	private ArrayList<CategoryInfo>mCategories = null; 
	
/**
 * Written by the adapter whenever a row is checked, so it holds the last category checked; -1
 * means none was checked in this dialog.
 */
public int mPrimaryCategory = -1;//Some of the selected categories may be considered as main

	
	
	/**
	 * Must be called before showing, because onStart passes mSelectedCategoryIDs and mTitle to the
	 * adapter and the title view.
	 */
	public void setData(String Title, String categoryIDs, SYMOnActionListener callBack ) 
	{
		
		mOnActionListener = callBack;
		mTitle = Title;
		mSelectedCategoryIDs = categoryIDs;
		
	}	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	
    	SYMDialog dialog = new SYMDialog(getActivity());
    	// isCancelable is read by the background click handler, so a tap outside the sheet closes
    	// the dialog.
    	isCancelable = true;
    	dialog.setCancelable(isCancelable);
    	
    	
		return dialog;
    }


    /**
     * Dialog Class which needs to be displayed
     */
    class SYMDialog extends Dialog {

    	private SYMRobotoTextView mTitleTextView  =null;
    	private ListView mMenuListView  =null;
    	private SYMListAdapter mAdapter = null;

		public SYMDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			
			initSubMenuView();//Init sub menu view
		}
		
		private void initSubMenuView() {
			
			// Load the view
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_categories_action_sheet);
			
			// Set the submenu display areas
			View view = findViewById(R.id.dialogBackground);
			if(view != null)
			{
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isCancelable)
						{
							dismiss();
						}
						
					}});
			}
			
			mTitleTextView = (SYMRobotoTextView) findViewById(R.id.titleTV);
			// The empty listener makes the title consume taps, so they do not reach the background
			// and dismiss the dialog.
			mTitleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
				}});
			
			mMenuListView = (ListView) findViewById(R.id.menuListView);
		}			
   			
		
		protected void onStart () {
			super.onStart();			
	        // The categories must be loaded before fillUpViews, because the adapter keeps a
	        // reference to this list.
	        mCategories = CategoryManager.loadCategories();	        
			fillUpViews();
			setButtonHandlers();
			
		}
		
		
		private void fillUpViews() {
			
			mTitleTextView.setText(mTitle);
			mMenuListView.setVisibility(View.VISIBLE);

			// A new adapter parses the selection string afresh on each start, so unapplied toggles
			// from an earlier showing are not carried over.
			mAdapter = new SYMListAdapter (getContext(), mCategories, mSelectedCategoryIDs);
				mMenuListView.setAdapter(mAdapter);		
			
		}
		
        private void setButtonHandlers() {
        	
	        Button button = (Button )findViewById(R.id.btnMenuSubActionCancel);
	        
	        button.setText((getContext().getResources().getString(R.string.cancel)).toUpperCase());
	           
	        button.setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v){
	                if (mOnActionListener != null) {
	            		// Passes null and leaves mSelectedCategoryIDs unchanged.
	            		mOnActionListener.onCancelled( null);
		            	}
	                dismiss();
	                }
	            });    
	
	        button = (Button )findViewById(R.id.btnMenuSubActionapply);
	        
	        button.setText((getContext().getResources().getString(R.string.apply)).toUpperCase());
	           
	        button.setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v){
	                if (mOnActionListener != null) {
	                	
	                	if(mAdapter != null )
	                	{
	                		// The map is null only when setData gave a null string and no row was
	                		// tapped; in that case the original string is sent unchanged.
	                		if(mAdapter.mSelectedCatIds != null)	
		                	{
		                		// Primary category first, then the other selected ones
		                		StringBuffer categories = new StringBuffer();
			                	// Example: the map holds 3, 7 and 9 and the primary is 7, so this
			                	// writes ",7," and the loop adds 3 and 9 in the map's iteration
			                	// order, giving ",7,3,9,". Without a selected primary the result
			                	// has no leading comma, for example "3,7,9,".
			                	if(mAdapter.mSelectedCatIds.size() > 0 && mPrimaryCategory >= 0 && mAdapter.mSelectedCatIds.containsKey(mPrimaryCategory))
								categories.append("," + mPrimaryCategory + ",");
			                	
			                	Set<Integer> keys = mAdapter.mSelectedCatIds.keySet();
			                    Iterator<Integer> iterator = keys.iterator();
			                    while (iterator.hasNext()) {
			                    	int selectedCatID = iterator.next();
			                    	// This skips the primary so it does not appear twice. If the
			                    	// primary was later unchecked it is not written at all.
			                    	if(selectedCatID != mPrimaryCategory)
			                    		categories.append(selectedCatID + ",");
			                    }  	            		
			                	
		                    	// An empty map produces an empty string, not null.
		                    	mSelectedCategoryIDs = categories.toString();		                    	
		                	}	                	
	                	}
	                	
	                	
	            		mOnActionListener.onConfirmed(mSelectedCategoryIDs);
		            	}
	                dismiss();
	                }
	            });
	        
		}		
        
        
        /**
         * Adapter class for List control which holds the categories
         */
        
        class SYMListAdapter extends ArrayAdapter<CategoryInfo> {

			private ArrayList<CategoryInfo>mMenuList = null;
			public HashMap<Integer, Integer> mSelectedCatIds = null;
			
			/**
			 * Example: ",3,,7," splits into "", "3", "", "7"; the empty pieces are skipped and 3
			 * and 7 are stored. A piece that does not parse, such as " 3" with a space, is
			 * silently dropped.
			 */
			public SYMListAdapter(Context context, ArrayList<CategoryInfo> menuList, String selectedItemTAG) {
				super(context, R.layout.sym_submenu_category_list_item);
				mMenuList = menuList;
				if(selectedItemTAG != null)
				{
					String[] cats = selectedItemTAG.split(",");
					if(cats != null)
					{
						mSelectedCatIds = new HashMap<Integer, Integer>();
						for(String id : cats)
						{
							if(id != null && id.trim().length() > 0)
							{
								try
								{
									// Key and value are the same ID; only the keys are ever read.
									mSelectedCatIds.put(Integer.parseInt(id), Integer.parseInt(id) );
								}
								catch(Exception ignore)
								{
									
								}
							}
							
						}
					}
				}
							
			}			
			
			
			@Override
			public int getCount() {
				
				return mMenuList == null ? 0 : mMenuList.size();
				
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CategoryViewHolder viewHolder;     
			    if (convertView == null)
			    {
			    	convertView =  StoopidHelpers.inflateWithCatch( getContext(), R.layout.sym_submenu_category_list_item, parent, false);
			    	viewHolder = new CategoryViewHolder();
			    	
			    	viewHolder.mCategoryName = (SYMRobotoTextView) convertView.findViewById(R.id.submenuTitle);
			    	viewHolder.mCategoryColor = convertView.findViewById(R.id.categoryColorView);
			        viewHolder.mCheckBox = (ImageView)convertView.findViewById(R.id.menuCheckBox);
			        

			        // The listener is attached only when the row is first inflated. It reads the
			        // category from the checkbox tag, which is rebound on every getView call, so a
			        // recycled row toggles the category it currently shows.
			        convertView.setOnClickListener (new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						    CategoryViewHolder actionHandler = (CategoryViewHolder)v.getTag();
						    
						    if(actionHandler != null)
						    {
							    CategoryInfo menuItemTag = (CategoryInfo)actionHandler.mCheckBox.getTag();
							    
							    if(menuItemTag != null)
							    {
							    	// Toggle the selection of the clicked category
							    	boolean isChecked =  isSelected(menuItemTag._id);
							    	// Rebinds every visible row so that the checkbox images match
							    	// the updated map.
							    	updateCategorySelectionList(menuItemTag, !isChecked);
							    	notifyDataSetChanged();							    	
							    }
						    }    
					    	// Without a listener, close after a single selection
						    if (mOnActionListener == null) {
						    	dismiss();
						    }						    
							
						}}
			        );					        
			        
					 convertView.setTag(viewHolder); 
			    }
			    else
			    {
			    	viewHolder = (CategoryViewHolder)convertView.getTag();
			    }            
			    


			    // Safe only because getCount returns 0 for a null list, so this is never called in
			    // that case.
			    CategoryInfo menuItem = mMenuList.get(position);
			    
			    if(menuItem != null)
			    {
			    	viewHolder.mTag = menuItem;
			    	viewHolder.mCategoryName.setText(menuItem.CatName);
			    	viewHolder.mCategoryColor.setBackground(SYMUtils.getCircleDrawable(menuItem.CatColor));
			    	viewHolder.mCheckBox.setTag(menuItem);
			    	boolean isSelected = this.isSelected(menuItem._id);
			    	// A checked box uses a fixed drawable; an unchecked box uses the theme's
			    	// attribute, falling back to the default drawable.
			    	viewHolder.mCheckBox.setBackgroundResource(	isSelected ? 
			    												R.drawable.checkbox_select : 
			    												UIHelpers.getThemedResource(getContext(), R.attr.SymCheckBoxDefaultIcon, R.drawable.checkbox_default));

			    }
				
				return convertView ;
			}
			
		    /**
		     * Checking a category makes it the primary one; unchecking does not reset
		     * mPrimaryCategory, so Apply's containsKey test decides whether the primary is
		     * written.
		     */
		    private void updateCategorySelectionList(CategoryInfo catInfo, boolean checked)
		    {
			    if(mSelectedCatIds == null)
			    	mSelectedCatIds = new HashMap<Integer, Integer>();			    	
		    	
		    	if(checked)
		    	{
		    		mPrimaryCategory = catInfo._id;
		    		mSelectedCatIds.put(catInfo._id, catInfo._id) ;
		    	}
		    	else
		    		mSelectedCatIds.remove(catInfo._id) ;
		    	
		    }		        
		    
			/**
			 * Returns false when the map is null, so before any selection exists every box shows
			 * as unchecked.
			 */
			private boolean isSelected(int catID)
			{
				boolean status = false;
				//find the catID in mSelectedCatIds
				if(mSelectedCatIds != null)
				{					
					status = mSelectedCatIds.containsKey(catID);
				}
				
				return status;
			}
			
			@Override
			public CategoryInfo getItem(int position) {
				
				
				// Returns null for a null list; otherwise position must be within range.
				return mMenuList == null ? null : mMenuList.get(position);
			}			
	        
	        /**
	         * Swaps in a new category list and asks the ListView to rebind its rows; the selection
	         * map is left as it is.
	         */
	        public void updateList(ArrayList<CategoryInfo> menuList)     
	        {
	        	// clear the list
	        	mMenuList = null;
	        	mMenuList = menuList;
	        	notifyDataSetChanged();
	        }        
	        
		    class CategoryViewHolder {
		        public ImageView mCheckBox = null;
		        public SYMRobotoTextView mCategoryName  =null;
		        public View mCategoryColor = null;
		        /**
		         * Holds the bound category, though the click handler reads the same object from
		         * the checkbox tag instead.
		         */
		        public CategoryInfo mTag = null;
		    }	        
	             
        }//List view  class; 
        
    }//Dialog box class 

}
