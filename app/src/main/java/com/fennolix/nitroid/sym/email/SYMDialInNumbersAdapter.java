package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

/**
 * Rows for a list of dial-in numbers. The cross button removes an entry from the list given to the
 * constructor, which is held, not copied.
 */
public class SYMDialInNumbersAdapter extends ArrayAdapter<String>
{
	// The internal ArrayList used to hold the dial-in numbers
    private ArrayList<String> mAppliedFilters = null ;
    
    private Activity mActivity = null ;
	
	/**
	* Creates a new adapter from the provided arraylist.
	* @param context The context used to create the adapter.
	*/
	public SYMDialInNumbersAdapter(Activity context,ArrayList<String> aFilterarray )
	{
		super(context, R.layout.sym_applied_filters_items);
		mActivity = context ;
		mAppliedFilters  = aFilterarray;
	}
	
	
	@Override
	public int getCount() {
		// A null list is shown as empty.
		return null != mAppliedFilters ? mAppliedFilters.size() : 0 	;
	}
	
	@Override
	public String getItem(int position) {
		return null != mAppliedFilters ? mAppliedFilters.get(position) : null ;
	}
	
	/**
	* Holder for the row's child views.
	*/
	class ViewHolder 
	{
		public Object mTag ;
		public SYMRobotoTextView mName;
		public ImageView  mCrossBtn ;
		public LinearLayout mDialInNumberView ;
	}
	
	/**
	* Creates the view for the given row
	*/
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		// When convertView is not null, recycle it!
		if (convertView == null) 
		{
			// Inflate a new view
			LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sym_dial_in_number_list_item, parent, false);
			holder = new ViewHolder();
			holder.mName = (SYMRobotoTextView) convertView.findViewById(R.id.dialInNumber);
			holder.mDialInNumberView = (LinearLayout) convertView.findViewById(R.id.dialInItem) ; 
			holder.mCrossBtn = (ImageView) convertView.findViewById(R.id.btnCrossAction) ;
			// The click listener is attached only once per inflated view. It reads the row
			// position from the tag on every click, so a recycled row removes its current entry.
			holder.mCrossBtn.setVisibility(View.VISIBLE);
			holder.mCrossBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Object tag = view.getTag();
					int pos = Integer.parseInt(tag.toString());
					if(pos >= 0) {						
						mAppliedFilters.remove(pos) ;
					}
					notifyDataSetChanged();
					
				}
			});
			convertView.setTag(holder);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mName.setText(getItem(position));
		holder.mTag = position;
		// The tag must be reset on every bind, because the click handler parses it back into the
		// position.
		holder.mCrossBtn.setTag(position);
		return convertView;
	}
}
