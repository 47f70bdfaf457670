package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.Folder;

import java.util.List;

/**
 * Rows of the folder popup: each folder's name with its counts, indented by its depth in the
 * folder tree when bIndent is set. Folders that are not synced are dimmed unless only synced
 * folders are listed.
 */
public class FolderList extends ArrayAdapter<Folder>
{
	private static final String INDENT = "    ";

	private int mTextViewID;
	private boolean bEnabledOnly;
	private boolean bIndent;
	private boolean bAlwaysExpand;

	public FolderList(Context context, int ParentViewID, int textViewResourceId, List<Folder> objects,
			boolean enabledOnly, boolean indent, boolean alwaysExpand, IFolderHost host)
	{
		super(context, ParentViewID, textViewResourceId, objects);
		mTextViewID = textViewResourceId;
		bEnabledOnly = enabledOnly;
		bIndent = indent;
		bAlwaysExpand = alwaysExpand;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base adapter inflates or reuses the row; its text is replaced below.
		View row = super.getView(position, convertView, parent);
		Folder fld = getItem(position);
		StringBuilder sb = new StringBuilder();
		if (bIndent)
		{
			// One INDENT per ancestor: a folder two levels below a root gets eight spaces, and a
			// root gets none.
			for (Folder p = fld.mParent; p != null; p = p.mParent)
				sb.append(INDENT);
		}
		// A collapsed parent shows that it has more below it.
		if (!bAlwaysExpand && fld.hasChildren())
			sb.append(fld.bExpanded ? "- " : "+ ");
		sb.append(fld.getNameWithCounts());
		TextView tv = (TextView) row.findViewById(mTextViewID);
		tv.setText(sb.toString());
		// With bEnabledOnly every row is shown enabled, because only synced folders are listed.
		tv.setEnabled(bEnabledOnly || fld.IsEnabled);
		return row;
	}
}
