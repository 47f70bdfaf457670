package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.FormDefinitionInfo;

import java.util.List;

/**
 * Rows of the forms list: one form title each.
 */
public class FormList extends ArrayAdapter<FormDefinitionInfo>
{
	private int mTextViewID;

	public FormList(Context context, int ParentViewID, int textViewResourceId, List<FormDefinitionInfo> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
		mTextViewID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base adapter reuses the row and fills it with toString(); that text is replaced with
		// FormTitle.
		View row = super.getView(position, convertView, parent);
		TextView tv = (TextView) row.findViewById(mTextViewID);
		tv.setText(getItem(position).FormTitle);
		return row;
	}
}
