/*
 * Binds a list of CallLogItem objects to list rows. Each row is inflated once and its child views
 * are cached in a holder kept as the row's tag, so later binds of a recycled row skip the view
 * lookups. A row shows a name and number, a date string and an icon chosen by call type.
 */
package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.utiity.SYMUtils;

import java.util.List;

public class CallLogList extends ArrayAdapter<CallLogItem>
{
	/**
	 * Caches the four child views of one row, so a recycled row can be rebound without calling
	 * findViewById again.
	 */
	class ViewHolder
	{
		TextView mDisplayName;
		TextView mDisplayNumber;
		TextView mDateTime;
		ImageView mCallLogType;
	}

	public CallLogList(Context context, int ParentViewID, int textViewResourceId,
			List<CallLogItem> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CallLogItem cli = this.getItem(position);
		View row = convertView;
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// holder is stored as the tag. Otherwise the tag set when that row was first inflated is
		// read back.
		if (row == null)
		{
			row = StoopidHelpers.inflateWithCatch(getContext(), R.layout.call_log_row, null);
			holder = new ViewHolder();
			holder.mDisplayName = (TextView) row.findViewById(R.id.CallerName);
			holder.mDisplayNumber = (TextView) row.findViewById(R.id.CallerNumber);
			holder.mDateTime = (TextView) row.findViewById(R.id.CallDate);
			holder.mCallLogType = (ImageView) row.findViewById(R.id.imgCallType);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}
		String displayNameText = cli.DisplayName;
		// A null or whitespace-only name moves the number into the name field and blanks the
		// number field. Both fields are always set, so a recycled row never shows the text of the
		// item it held before.
		if (displayNameText != null && displayNameText.trim().length() > 0)
		{
			holder.mDisplayNumber.setText(cli.Number);
			holder.mDisplayName.setText(cli.DisplayName);
		}
		else
		{
			holder.mDisplayName.setText(cli.Number);
			holder.mDisplayNumber.setText("");
		}
		holder.mDateTime.setText(cli.CallDate != null ? SYMUtils.getEmailDateString(cli.CallDate
				.getTime()) : "");
			
		ImageView img = holder.mCallLogType;
		// Only the four listed types set an image; other values leave the ImageView as it is.
		// TYPE_SMS must stay distinct from the platform call-type constants, because duplicate
		// case labels would not compile.
		switch (cli.CallType)
		{
		case CallLog.Calls.INCOMING_TYPE:
			img.setImageResource(R.drawable.call_incoming);
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			img.setImageResource(R.drawable.call_outgoing);
			break;
		case CallLog.Calls.MISSED_TYPE:
			img.setImageResource(R.drawable.call_missed);
			break;
		case CallLogItem.TYPE_SMS:
			img.setImageResource(R.drawable.speak);
			break;
		}
		return row;
	}

}
