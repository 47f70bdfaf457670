/*
 * Runs a delayed address directory search in the background and merges its results with other
 * contact cursors for the compose screen's contact adapter. Each new task overwrites the static
 * LatestCriteria. Both the background step and the UI-thread run compare their own criteria to it
 * by reference, so only the newest search delivers. After de-duplicating every row by lowercase
 * email, the task posts itself to the UI handler, where run hands both cursors to the adapter.
 */
package com.fennolix.nitroid;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class GALSearchTask extends AsyncTask<ComposeMessage.ContactListAdapter, String, Void> implements Runnable {
	static String LatestCriteria = null;
	MatrixCursor galCursor = null;
	MatrixCursor mergedCursor = null;
	ArrayList<Cursor> mFinalCursor = null;
	String mCriteria = null;
	ComposeMessage.ContactListAdapter mAdapter = null;
	public GALSearchTask(ArrayList<Cursor> cursors, String criteria) 
	{
		mFinalCursor = cursors;
		mCriteria = criteria;
		LatestCriteria = criteria;
	}
	@Override
	protected Void doInBackground(ComposeMessage.ContactListAdapter... adapters) 
	{
		try {
			// The one-second wait lets a newer task replace LatestCriteria; this task then returns
			// without searching.
			Thread.sleep(1000);
			// a newer search has started in the meantime
			if (mCriteria != LatestCriteria)
				return null;
			
			mAdapter = adapters[0];
			
			galCursor = new MatrixCursor(ComposeMessage.CONTACT_PROJECTION);
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
			StringBuilder sbErr = new StringBuilder();
			ArrayList<Contact> cts = null;
			// Field codes are tried in order, and the first that returns any contact wins. For
			// example, if the first finds none and the second finds three, only those three are
			// used.
			String[] mgalFieldIDs = new String[] { "AN", "DN", "FN", "LN" };
			for (String galItem : mgalFieldIDs) {
				cts = bsp.SearchAddresses(galItem,
						mCriteria, sbErr);
				if (cts != null && cts.size() > 0)
					break; // if we find a match then return only that list.
			}
			if (cts != null) {
				for (Contact ct : Contact.sortContactList(cts)) {
					Object[] vals = new Object[] { new Long(0),
							ct.FullName,
							ct.Email1, ct.Email1, "", ct.Photo };
					galCursor.addRow(vals);
				}
			}
			// The directory cursor is appended last, so rows from the caller's cursors keep a
			// shared email and later directory rows are dropped.
			mFinalCursor.add(galCursor);
			mergedCursor = new MatrixCursor(ComposeMessage.CONTACT_PROJECTION);
			Hashtable<String, String> seen = new Hashtable<String, String>();
			for (Cursor curs : mFinalCursor) {
				if (curs != null
						&& curs.moveToFirst()) {
					do {
						String Name = curs.getString(1);
						String Email = curs.getString(2);
						// Rows without an email are skipped. Rows whose name is the searching
						// placeholder still mark their email as seen but are not added. Missing
						// columns 3 and 4 default to the email and an empty string.
						if (Email != null && (Email == null || !seen
								.containsKey(Email.toLowerCase()))) {
							Object[] vals = new Object[] {
									curs.getInt(0),
									Name,
									Email,
									curs.getColumnCount() > 3 ? curs
											.getString(3) : Email,
									curs.getColumnCount() > 4 ? curs
											.getString(4) : "",
									curs.getBlob(5) };
							seen.put(Email.toLowerCase(),
									Email.toLowerCase());
							if (Name != null && !Name.equals(MainApp.getResString(R.string.searching_on_server_))) {
								mergedCursor.addRow(vals);
							}
						}
		
					} while (curs.moveToNext());
				}
			}
			MainApp.getUIHandler().post(this);
			return null;
		} catch (Exception e) {
			CallLogger.Log("Exception processing GAL results", e);
		} finally {
			BaseServiceProvider.cleanupDatabases();
		}
		return null;
	}
	
	public void run()
	{
		if (mCriteria == LatestCriteria)
			mAdapter.setGALCursor(galCursor, mergedCursor, mCriteria);
	}


}
