/*
 * Wraps a contacts cursor in a list adapter and supplies fast-scroll sections built by a separate
 * query. updateCountsForQuery runs a title query with the list's selection, collapses runs of
 * equal titles into counts and turns those counts into starting row positions, filling mTitles and
 * mPositions. The SectionIndexer methods only read those two arrays. It must be called with the
 * list's own query and sort to keep the sections aligned with cursor rows, and until it succeeds
 * both arrays are null and lookups return -1.
 */
package com.fennolix.nitroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.HashMap;
import java.util.Locale;

public class ContactsListAdapter	extends SimpleCursorAdapter 
									implements SectionIndexer 
{
	/**
	 * Section labels, with mPositions holding each section's first row; both arrays have the same
	 * length and are replaced together by updateCountsForQuery.
	 */
	public String[]	mTitles = null;
	public int[]	mPositions = null;

	public ContactsListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) 
	{
		super(context, layout, c, from, to);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View	v = super.getView(position, convertView, parent);
		return v;
	}

	@Override
	public int getPositionForSection(int section) 
	{
	        // A missing index or an out-of-range section yields -1 instead of throwing.
	        if (mTitles == null || section < 0 || section >= mTitles.length) 
	        {
	            return -1;
	        }
	        return mPositions[section];
	}

	@Override
	public int getSectionForPosition(int pos) 
	{
		if (mPositions != null) 
		{
			// Finds the first section that starts after pos and returns the one before it. For
			// example, with mPositions {0,2,3}, pos 1 stops at i=1 and returns 0, while pos 5
			// passes them all and returns the last section, 2.
			for (int i = 0; i < mPositions.length; i++) 
			{
				if (pos < mPositions[i]) 
				{
					return i - 1;
				}
			}
			return mPositions.length - 1;
		}
		return -1;
	}

	@Override
	public Object[] getSections() 
	{
		return mTitles;
	}

	public boolean updateCountsForQuery(	String sQuery,
											String[] sQueryParams,
											String sSort, String sLimit) 
	{
		boolean bToReturn = false;
		String sSortKey = "FullName";
		// Clearing first means any early exit or exception leaves no stale sections.
		mTitles = null;
		mPositions = null;

		try
		{
			// Sections are only built for a single sort column
			if(sSort != null && !sSort.contains(","))
			{
				// If over encryption, only sort by fullname is allowed. So if a different sort is encountered, then return.
				if(PolicyManager.polDeviceEncryptionRequired() == false || sSort.startsWith(sSortKey))
				{
	
					// A sort such as "LastName DESC" gives bDesc true and the key LastName; with
					// no space, the whole string is the key.
					boolean bDesc = sSort.toLowerCase().contains(" desc");
					int idx = sSort.indexOf(' ');
					if(idx != -1)
						sSortKey = sSort.substring(0, idx);
					else
						sSortKey = sSort;
					String locale = Locale.getDefault().toString();		        	
					// The title is the key's first character; a Japanese default locale maps it
					// through GET_PHONEBOOK_INDEX, and FullName sorts use the FilterKey column
					// instead.
					String functionName = "SUBSTR("+sSortKey+",1,1) AS TITLE";
					{
						if (locale.toLowerCase().startsWith(Locale.JAPAN.toString()))
						{
				        	functionName = "GET_PHONEBOOK_INDEX(SUBSTR("+sSortKey+",1,1),'"+locale+"') AS TITLE";				
						}
					}		        	
					if(sSort.startsWith("FullName"))
					{
						functionName = "FilterKey AS TITLE";
					}
					HashMap<String,String> projectionMap = new HashMap<String,String>();
		        	
		        	// The projection map lets the query select TITLE while SQLite evaluates the
		        	// expression chosen above.
		        	projectionMap.put("TITLE", functionName);
		        	SQLiteQueryBuilder countQb = new SQLiteQueryBuilder();
		        	countQb.setProjectionMap(projectionMap);
		        	
		        	Contact ct = new Contact();	        	
		        	countQb.setTables(ct.getTableName());
		        	Cursor indexCursor = null;
	
		    		
						// Uses the list's selection and orders by TITLE in the list's direction,
						// so equal titles arrive next to each other and can be grouped by
						// comparing each one with the previous row.
						indexCursor = countQb.query(BaseServiceProvider.getAppDatabase(), new String[] {"TITLE"}, sQuery, 
		    			sQueryParams, null, null, "TITLE" +(bDesc?" DESC":""));
		    		
		    		
		        	final int gcount = indexCursor.getCount();
		
		        	String	titles[] = new String[gcount];
		        	int		counts[] = new int[gcount];
		        	int		idxc = 0;
		        	String	currentTitle = null;
		        	for(int i = 0; i < gcount; i++)
		        	{
		        		indexCursor.moveToNext();
		        		int 	count = 1;
		        		// Null titles become a single space and the rest are trimmed before
		        		// comparison.
		        		String	title = indexCursor.getString(0);
		        		if(title == null)
		        			title = " ";
		        		else
		        			title = title.trim();
		        		// If the first time or if the title changes
		        		if(idxc == 0 || !(TextUtils.equals(title, currentTitle)))
		        		{
		            		// For example, rows A,A,B,C,C,C yield titles [A,B,C] and counts
		            		// [2,1,3].
		            		currentTitle = title;
		            		titles[idxc] = title;
		            		counts[idxc] = count;
		            		idxc++;
		        		}
		        		// Else increment record count
		        		else
		        		{
		        			counts[idxc - 1] += count;
		        		}
		        	}
		        	indexCursor.close();
		            // Trim the arrays if any duplicates were found in the data.
		            if (idxc < gcount) 
		            {
		                // Only the first idxc entries were filled, so both arrays are cut to that
		                // length.
		                int newCounts[] = new int[idxc];
		                System.arraycopy(counts, 0, newCounts, 0, idxc);
		                counts = newCounts;
		                String newTitles[] = new String[idxc];
		                System.arraycopy(titles, 0, newTitles, 0, idxc);
		                titles = newTitles;
		            }
	
		            mTitles = titles;
		            mPositions = new int[counts.length];
		            int position = 0;
		            for (int i = 0; i < counts.length; i++) 
		            {
		                // Positions are running sums of the counts, so counts [2,1,3] give
		                // [0,2,3].
		                mPositions[i] = position;
		                position += counts[i];
		            }
		            // The result is true only when at least one section was built.
		            bToReturn = counts.length > 0;
				}
			}
		}
		catch(Exception ex)
		{
		}
		return bToReturn;
	}
}
