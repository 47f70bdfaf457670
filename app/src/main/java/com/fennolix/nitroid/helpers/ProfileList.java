package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.libraries.data.DBProfile;

import java.util.List;

/**
 * Rows of the profile lists: one profile name each.
 */
public class ProfileList extends ArrayAdapter<DBProfile>
{
	private int mTextViewID;

	public ProfileList(Context context, int ParentViewID, int textViewResourceId, List<DBProfile> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
		mTextViewID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// ArrayAdapter.getView reuses convertView or inflates a row and fills mTextViewID with the
		// item's toString(). That text is then replaced by the profile name.
		View row = super.getView(position, convertView, parent);
		TextView tv = (TextView) row.findViewById(mTextViewID);
		tv.setText(getItem(position).mProfileName);
		return row;
	}
}
