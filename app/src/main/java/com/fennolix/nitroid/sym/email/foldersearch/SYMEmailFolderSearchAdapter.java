package com.fennolix.nitroid.sym.email.foldersearch;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.Folder;

/**
 * Folder list of the move/choose folder dialogs' search: one row per folder, showing its name.
 */
public class SYMEmailFolderSearchAdapter extends ArrayAdapter<Folder>
{
	public SYMEmailFolderSearchAdapter(Context context, List<Folder> folders)
	{
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1, folders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base view keeps recycling and layout. The text is then replaced with the folder's
		// Name instead of the object's toString.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).Name);
		return row;
	}
}
