package com.fennolix.nitroid;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.sym.utiity.SYMUtils;

import java.util.ArrayList;

/**
 * Rows of a conversation, oldest first: each message's summary under its sender and time. Sent
 * messages line up on the right, received ones on the left; unread ones are bold.
 */
public class ConversationResponseAdapter extends SimpleCursorAdapter
{
	public ConversationResponseAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// The mapped columns are bound first; the summary view is then filled in again below.
		super.bindView(view, context, cursor);
		TextView tv = (TextView) view.findViewById(R.id.txtConvSummary);
		// Each column read here must be in the cursor, since getColumnIndex gives -1 for a missing
		// one.
		boolean bSent = cursor.getInt(cursor.getColumnIndex("IsSentItem")) == 1;
		boolean bSeen = cursor.getInt(cursor.getColumnIndex("IsSeen")) == 1;
		String from = cursor.getString(cursor.getColumnIndex("StrFrom"));
		ArrayList<Addressee> senders = Addressee.ParseAddresses(from);
		// This uses the first sender's name, or its address when there is no name, and is empty
		// when From parses to nothing.
		String who = senders.isEmpty() ? "" : (senders.get(0).Name != null ? senders.get(0).Name : senders.get(0).Email);
		String when = SYMUtils.getEmailDateString(cursor.getLong(cursor.getColumnIndex("ReceivedOn")));
		String summary = cursor.getString(cursor.getColumnIndex("Summary"));
		tv.setText(who + "  " + when + "\n" + (summary != null ? summary : ""));
		// Gravity and weight are set on every bind because row views are reused for other
		// messages.
		tv.setGravity(bSent ? Gravity.RIGHT : Gravity.LEFT);
		tv.setTypeface(null, bSeen ? Typeface.NORMAL : Typeface.BOLD);
	}
}
