/*
 * Binds DBProfile entries to navigation rows that show the profile name and an edit button.
 * getView reuses rows through a ViewHolder. The edit listener is attached once, when a row is
 * inflated, and reads its profile from the button's tag, which every bind rewrites. Recycled rows
 * therefore always edit the profile they currently show. Edit requests go through only when the
 * adapter's context is a SYMBaseHostActivity; otherwise a tap does nothing.
 */
package com.fennolix.nitroid.sym;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

public class SYMNavBarProfileListAdapter extends ArrayAdapter<DBProfile>
{
	Context mContext = null;
	Typeface mFolderNameTypeFace = null;
	
	public SYMNavBarProfileListAdapter(Context par, ArrayList <DBProfile> fldrs)
	{
		super(par, R.layout.sym_navbar_profile_row, fldrs);
		mContext = par;
		mFolderNameTypeFace = null;
	}
	
	/**
	 * Replaces every entry and notifies, so visible rows rebind to the new list.
	 */
	public void updateProfiles(ArrayList<DBProfile> profiles)
	{
		super.clear();
		super.addAll(profiles);
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Object obj = getItem(position);

		View row = convertView;
		if (null == row) 
		{
			row = StoopidHelpers.inflateWithCatch(
					getContext(), R.layout.sym_navbar_profile_row, parent,false); 
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mProfileName = (SYMRobotoTextView) row.findViewById(R.id.txtProfileName);
			viewHolder.mProfileAccount = (SYMRobotoTextView) row.findViewById(R.id.txtProfileAccount);
			viewHolder.mEditProfileBtn = (ImageView) row.findViewById(R.id.editProfileBtn); 	
			// One listener per inflated row rather than per bind; it depends on the tag set later
			// in getView.
			viewHolder.mEditProfileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBProfile profile = (DBProfile) v.getTag();
					if (mContext instanceof SYMBaseHostActivity)
						((SYMBaseHostActivity)mContext).editProfile(profile);
				}
			});
			row.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder)row.getTag();
		try
		{
			final DBProfile fld = (DBProfile)obj;
			// The profile whose ID is "1" is shown in cyan; all others use the themed name colour
			// with medium grey as the fallback. mProfileID must be non-null here.
			if (fld.mProfileID.equals("1")) {
				holder.mProfileName.setTextColor(mContext.getResources().getColor(R.color.sym_cyan_blue));
			}
			else {
				holder.mProfileName.setTextColor(UIHelpers.getThemedColor(mContext, R.attr.SymNavBarProfileNameTextColor, mContext.getResources().getColor(R.color.sym_medium_grey)));
			}
			holder.mProfileName.setText(fld.mProfileName);
			// Rewritten on every bind so the shared listener edits this row's profile.
			holder.mEditProfileBtn.setTag(fld);
			return row;
		}
		catch(Throwable ex)
		{
			throw ex;
		}
	}
	
	class ViewHolder
	{
		public SYMRobotoTextView mProfileName = null;
		public SYMRobotoTextView mProfileAccount = null;
		public ImageView mEditProfileBtn = null;
	}
}
