package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennolix.choosers.ChoiceItemBase;
import com.fennolix.choosers.file.FileChoiceItem;
import com.fennolix.droid20.nitroid.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the file picker: folders and files of one folder. Files can be ticked; selectedItems
 * holds the ticked files' paths, keyed by path.
 */
public class FileList extends ArrayAdapter<ChoiceItemBase>
{
	/**
	 * Key and value are both the path; the key being present is what ticks the box.
	 */
	public HashMap<String, String> selectedItems = new HashMap<String, String>();

	class ViewHolder
	{
		TextView mName;
		CheckBox mSelected;
	}

	public FileList(Context context, int ParentViewID, int textViewResourceId, List<ChoiceItemBase> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FileChoiceItem fci = (FileChoiceItem) this.getItem(position);
		View row = convertView;
		ViewHolder holder;
		if (row == null)
		{
			// Rows are reused, and the holder saves the findViewById lookups on reuse.
			row = StoopidHelpers.inflateWithCatch(getContext(), R.layout.sym_file_picker_item_row, null);
			holder = new ViewHolder();
			holder.mName = (TextView) row.findViewById(R.id.AttachmentName);
			holder.mSelected = (CheckBox) row.findViewById(R.id.chkFileSelected);
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}
		holder.mName.setText(fci.isFolder ? fci.mName + "/" : fci.mName);
		// Folders are opened, not ticked.
		holder.mSelected.setOnCheckedChangeListener(null);
		holder.mSelected.setVisibility(fci.isFolder ? View.GONE : View.VISIBLE);
		holder.mSelected.setChecked(selectedItems.containsKey(fci.mPath));
		holder.mSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// fci is captured per binding, so a tick goes to the item shown now, not one the
				// row held earlier.
				if (isChecked)
					selectedItems.put(fci.mPath, fci.mPath);
				else
					selectedItems.remove(fci.mPath);
			}
		});
		return row;
	}
}
