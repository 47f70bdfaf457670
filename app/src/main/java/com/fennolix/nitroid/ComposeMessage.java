package com.fennolix.nitroid;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.ArrayList;

/**
 * What the compose screens share: the address completion over the app's contacts. (The compose
 * screen itself is SYMEmailAddEditFragment.)
 */
public class ComposeMessage
{
	/**
	 * Columns of the completion rows: id, name, e-mail addresses and photo. GAL results are
	 * added as rows of the same shape (GALSearchTask).
	 */
	public static final String[] CONTACT_PROJECTION = new String[] { "_id", "FullName", "Email1", "Email2", "Email3", "Photo" };

	/**
	 * Completes recipient fields: each contact with an address is offered as "name <address>";
	 * what is typed matches names and addresses anywhere.
	 */
	public static class ContactListAdapter extends CursorAdapter implements Filterable
	{
		public ContactListAdapter(Context context, Cursor c)
		{
			// With auto-requery on, the cursor is queried again when the content it came from
			// changes.
			super(context, c, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
			((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(2));
		}

		@Override
		public String convertToString(Cursor cursor)
		{
			// Columns 1 and 2 are FullName and Email1 in CONTACT_PROJECTION order; bindView relies
			// on the same order, so reordering the projection breaks both.
			return new Addressee(cursor.getString(2), cursor.getString(1)).getFormattedAddress();
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint)
		{
			if (getFilterQueryProvider() != null)
				return getFilterQueryProvider().runQuery(constraint);
			// Only Email1 decides whether a contact is offered; one with only Email2 or Email3
			// never appears.
			String where = "Email1 IS NOT NULL AND Email1<>''";
			String[] args = null;
			if (constraint != null && constraint.length() > 0)
			{
				// Typed text is trimmed and wrapped for a match anywhere: "  ann " becomes
				// "%ann%".
				String like = "%" + constraint.toString().trim() + "%";
				where += " AND (FullName LIKE ? OR Email1 LIKE ? OR Email2 LIKE ? OR Email3 LIKE ?)";
				args = new String[] { like, like, like, like };
			}
			Cursor c = StoopidHelpers.doPlatformQuery(mContext, ContactColumns.CONTENT_URI, CONTACT_PROJECTION, where, args, "FullName ASC");
			if (constraint != null && constraint.length() > 0)
			{
				// the directory (GAL) is asked too: its matches come back merged through setGALCursor
				ArrayList<Cursor> cursors = new ArrayList<Cursor>();
				cursors.add(c);
				// The filter calls this on a worker thread, so the task is started from the UI
				// thread.
				final GALSearchTask task = new GALSearchTask(cursors, constraint.toString().trim());
				MainApp.getUIHandler().post(new Runnable()
				{
					public void run()
					{
						task.execute(ContactListAdapter.this);
					}
				});
			}
			// Local matches show at once; the directory's matches replace this cursor later.
			return c;
		}

		/** Shows the local matches merged with the server's (GAL) matches for criteria. */
		public void setGALCursor(MatrixCursor galCursor, MatrixCursor mergedCursor, String criteria)
		{
			// Only the merged cursor is shown; changeCursor closes the one it replaces.
			changeCursor(mergedCursor);
		}
	}

	/** Asked by CustomWebView whether the message shown may not be copied; no message is held here. */
	public boolean noCopyPaste()
	{
		// Always false, so copying is never blocked from here.
		return false;
	}
}
