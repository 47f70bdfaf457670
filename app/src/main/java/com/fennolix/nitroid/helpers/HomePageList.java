package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.HomePage;

import java.util.List;

/**
 * Rows of the home pages list: one page title each.
 */
public class HomePageList extends ArrayAdapter<HomePage>
{
	private int mTextViewID;

	public HomePageList(Context context, int ParentViewID, int textViewResourceId, List<HomePage> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
		mTextViewID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base adapter reuses the row and fills it with toString(); that text is replaced with
		// Title.
		View row = super.getView(position, convertView, parent);
		TextView tv = (TextView) row.findViewById(mTextViewID);
		tv.setText(getItem(position).Title);
		return row;
	}
}
