package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.QuickResponse;

import java.util.List;

/**
 * Rows of the quick replies list: one reply text each.
 */
public class QuickReplyList extends ArrayAdapter<QuickResponse>
{
	private int mTextViewID;

	public QuickReplyList(Context context, int ParentViewID, int textViewResourceId, List<QuickResponse> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
		mTextViewID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The row comes from ArrayAdapter, which may reuse convertView. The text it set from
		// toString() is overwritten with the reply text.
		View row = super.getView(position, convertView, parent);
		TextView tv = (TextView) row.findViewById(mTextViewID);
		tv.setText(getItem(position).Response);
		return row;
	}
}
