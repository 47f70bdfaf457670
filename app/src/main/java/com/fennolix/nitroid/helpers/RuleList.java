package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.Rule;

import java.util.List;

/**
 * Rows of the rules list: one rule name each.
 */
public class RuleList extends ArrayAdapter<Rule>
{
	private int mTextViewID;

	public RuleList(Context context, int ParentViewID, int textViewResourceId, List<Rule> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
		mTextViewID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		TextView tv = (TextView) row.findViewById(mTextViewID);
		tv.setText(getItem(position).RuleName);
		return row;
	}
}
