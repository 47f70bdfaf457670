package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.utiity.SYMUtils;

import java.util.List;

/**
 * Rows of the outbox/drafts queue: subject, recipients, and the error of a failed send.
 */
public class QueuedMessagesList extends ArrayAdapter<MailMessage>
{
	public QueuedMessagesList(Context context, int ParentViewID, int textViewResourceId, List<MailMessage> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The row layout has contact fields, reused here for messages: fullName holds the subject,
		// Company the send error, PhoneNo the date. Empty strings clear what a recycled row showed
		// before.
		View row = super.getView(position, convertView, parent);
		MailMessage msg = getItem(position);
		((TextView) row.findViewById(R.id.fullName)).setText(msg.Subject);
		((TextView) row.findViewById(R.id.emailAddress)).setText(msg.StrTo);
		((TextView) row.findViewById(R.id.Company)).setText(msg.ErrorMessage != null ? msg.ErrorMessage : "");
		((TextView) row.findViewById(R.id.PhoneNo)).setText(msg.ReceivedOn != null ? SYMUtils.getEmailDateString(msg.ReceivedOn.getTime()) : "");
		return row;
	}
}
