package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogItem;
import com.fennolix.nitroid.helpers.CallLogList;
import com.fennolix.nitroid.helpers.CallLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Lists the phone's recent calls and received text messages, newest first. Picking one sets
 * SelectedNumber and SelectedName (the caller's name, if the phone knows it) and closes the dialog.
 */
public class DlgCallLog extends Dialog
{
	/**
	 * The cap applies per source: up to 50 calls plus up to 50 texts, so at most 100 rows.
	 */
	private static final int MAX_ITEMS = 50;

	public boolean Cancelled = false;
	public String SelectedNumber = null;
	public String SelectedName = null;

	public DlgCallLog(Context context, String title)
	{
		super(context);
		if (title != null)
			setTitle(title);
		setCancelable(true);

		ListView lst = new ListView(context);
		setContentView(lst);
		// The click handler indexes this same list, so the adapter must not reorder or filter it.
		final ArrayList<CallLogItem> items = loadItems(context);
		lst.setAdapter(new CallLogList(context, R.layout.call_log_row, R.id.CallerName, items));
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				CallLogItem cli = items.get(pos);
				SelectedNumber = cli.Number;
				SelectedName = cli.DisplayName;
				dismiss();
			}
		});
	}

	private static ArrayList<CallLogItem> loadItems(Context ctx)
	{
		ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();
		Cursor c = null;
		try
		{
			c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE },
					null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			while (c != null && c.moveToNext() && items.size() < MAX_ITEMS)
				items.add(new CallLogItem(c.getString(0), c.getString(1), new Date(c.getLong(2)), c.getInt(3)));
		}
		catch (Exception e)
		{
			// A failure here, such as a missing permission, keeps the calls read so far and still
			// goes on to the texts.
			CallLogger.Log("Exception reading call log", e);
		}
		finally
		{
			if (c != null)
				c.close();
		}

		// The text cap counts only texts, so calls do not use up its share.
		int nCalls = items.size();
		c = null;
		try
		{
			c = ctx.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "address", "date" }, null, null, "date DESC");
			// Texts carry no name, so picking one leaves SelectedName null.
			while (c != null && c.moveToNext() && items.size() < nCalls + MAX_ITEMS)
				items.add(new CallLogItem(null, c.getString(0), new Date(c.getLong(1)), CallLogItem.TYPE_SMS));
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception reading SMS log", e);
		}
		finally
		{
			if (c != null)
				c.close();
		}

		// Calls and texts are merged newest first: calls at 10:00 and 9:00 and a text at 9:30 end
		// up as 10:00, 9:30, 9:00.
		Collections.sort(items, new Comparator<CallLogItem>() {
			@Override
			public int compare(CallLogItem a, CallLogItem b) {
				return b.CallDate.compareTo(a.CallDate);
			}
		});
		return items;
	}
}
