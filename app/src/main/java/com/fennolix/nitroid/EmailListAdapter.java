package com.fennolix.nitroid;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.sym.utiity.SYMUtils;

import java.util.ArrayList;

/**
 * Fills a classic e-mail row (emailrow) from a message cursor with the columns of
 * OldItemArrayAdapter.emailprojection: subject, sender (or recipients of a sent item), time,
 * summary, and the attachment, importance and flag marks. Unread mail is bold. (The SYM lists
 * use SYMEmailListAdapter.)
 */
public class EmailListAdapter
{
	/**
	 * Missing cursor columns read as null or 0, and row views other than the subject may be
	 * absent. Every field is set on each call, so a reused row keeps nothing from its last
	 * message.
	 */
	public static void bindEmailFields(Activity act, View row, Cursor crs, boolean bShowSummary, boolean bSelectors,
			boolean bCheckBoxOnRightSide, boolean bHighlightSender, boolean bHighlightUnread, boolean bConversation)
	{
		boolean bSeen = getInt(crs, "IsSeen") == 1;
		boolean bSent = getInt(crs, "IsSentItem") == 1;

		TextView tvSubject = (TextView) row.findViewById(R.id.subject);
		tvSubject.setText(getString(crs, "Subject"));
		tvSubject.setTypeface(null, (bHighlightUnread && !bSeen) ? Typeface.BOLD : Typeface.NORMAL);

		// A sent item shows its recipients. Only the first address is shown, by its name or, if it
		// has none, by its e-mail.
		String who = bSent ? getString(crs, "StrTo") : getString(crs, "StrFrom");
		ArrayList<Addressee> ads = Addressee.ParseAddresses(who);
		String name = ads.isEmpty() ? "" : (ads.get(0).Name != null ? ads.get(0).Name : ads.get(0).Email);
		TextView tvFrom = setText(row, R.id.EmailFromWho, name);
		if (tvFrom != null)
			tvFrom.setTypeface(null, (bHighlightSender && !bSeen) ? Typeface.BOLD : Typeface.NORMAL);

		// Without a ReceivedOn column the time stamp is left empty.
		int col = crs.getColumnIndex("ReceivedOn");
		setText(row, R.id.EmailTimeStamp, col >= 0 ? SYMUtils.getEmailDateString(crs.getLong(col)) : "");

		// With summaries off the text is cleared as well as hidden.
		TextView tvSummary = setText(row, R.id.bodySummary, bShowSummary ? getString(crs, "Summary") : "");
		if (tvSummary != null)
			tvSummary.setVisibility(bShowSummary ? View.VISIBLE : View.GONE);

		setVisible(row, R.id.imgEmailPaperClip, getInt(crs, "AttachmentCount") > 0);
		// Importance 2 is high importance; flag status 2 is flagged.
		setVisible(row, R.id.imgEmailImportance, getInt(crs, "Importance") == 2);
		setVisible(row, R.id.imgEmailFlag, getInt(crs, "FlagStatus") == 2);
	}

	private static String getString(Cursor crs, String column)
	{
		int col = crs.getColumnIndex(column);
		return (col >= 0) ? crs.getString(col) : null;
	}

	private static int getInt(Cursor crs, String column)
	{
		int col = crs.getColumnIndex(column);
		return (col >= 0) ? crs.getInt(col) : 0;
	}

	private static TextView setText(View row, int id, String text)
	{
		TextView tv = (TextView) row.findViewById(id);
		if (tv != null)
			tv.setText(text != null ? text : "");
		return tv;
	}

	private static void setVisible(View row, int id, boolean bVisible)
	{
		View v = row.findViewById(id);
		if (v != null)
			v.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}
}
