/*
 * Keeps an in-memory, most-recent-first list of up to 100 email addressees and offers them as
 * autocomplete suggestions. mAddressesList holds the order and mAddresses indexes the same entries
 * by email, so cacheEmail updates both together. getCursor matches a typed prefix against names
 * and emails and leaves out addresses already present in other cursors.
 */
package com.fennolix.nitroid.helpers;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class keeps the cached list of emails
 */
public class EmailCache
{
	/**
	 * Once the list grows past this, entries are dropped from the end, where the least recently
	 * cached ones sit.
	 */
	private static final int MAX_ADDRESSES = 100;
	// keyed by email for fast lookups
	protected static Hashtable<String,Addressee> mAddresses = new Hashtable<String,Addressee>();
	protected static ArrayList<Addressee> mAddressesList = new ArrayList<Addressee>();
	
	private static final String[] CONTACT_PROJECTION = {
	        "_id", // 0 
	        "FullName", // 1
	        "Email1",
	        "Email2",
    };	
	
	/**
	 * Caching an email again moves it to the front; an entry with an empty email is ignored, so
	 * every cached entry has a non-empty Email.
	 */
	public static void cacheEmail(Addressee adr)
	{
		if(!StoopidHelpers.isNullOrEmpty(adr.Email))
		{
			
			try
			{
				// just replace if already exists..
				Addressee oldaAddressee = mAddresses.get(adr.Email);
				if (oldaAddressee != null) 
				{
					mAddresses.remove(adr.Email);
					mAddressesList.remove(oldaAddressee);
				}

				mAddresses.put(adr.Email, adr);
				mAddressesList.add(0, adr);

				while(mAddressesList.size() > MAX_ADDRESSES)
				{
					int last = mAddressesList.size() - 1;
					mAddresses.remove(mAddressesList.get(last).Email);
					mAddressesList.remove(last);
				}
			}catch(Exception ex)
			{
				
			}
		}
	}
	
	public static void extractAndAdd(String strTo)
	{
		try
		{
			ArrayList<Addressee> addrs = Addressee.ParseAddresses(strTo);
			for(int i=0;addrs!=null && i<addrs.size();i++)
			{
				Addressee ad = addrs.get(i);
				EmailCache.cacheEmail(ad);
			}
		}
		catch(Exception ex)
		{
			
		}
	}	
	
	/**
	 * Returns null for a null prefix. Column 2 of every row in each given cursor is collected in
	 * lower case, and cached entries whose email is among those values are skipped; each cursor is
	 * left past its last row. Matches keep the list order, most recent first, and all of them get
	 * _id 0.
	 */
	public static Cursor getCursor(String seq, ArrayList<Cursor> cursors) 
	{
		
        if (seq == null) 
        {
            return null;
        }
        else
        {
        	ArrayList<String> al = new ArrayList<String>();
        	try
        	{
        		for(Cursor curs : cursors)
        		{
		    		if (curs.moveToFirst()) 
		    		{
		  	  		  do
				      {
		  	  			  String s = curs.getString(2);
		  	  			  if (s != null && s.length() > 0) 
		  	  			  {
		  	  				  al.add(s.toLowerCase());
		  	  			  }
				      } 
		  	  		  while (curs.moveToNext());
		    		}
        		}
        	}catch(Exception ex)
        	{
        		
        	}
            String s = seq.toLowerCase();

	        MatrixCursor mc = new MatrixCursor(CONTACT_PROJECTION);
	        Object[] vals = new Object[4];
	        
        	for (int i = 0; i < mAddressesList.size(); i++)
        	{
        		Addressee ad = mAddressesList.get(i);
        	
        		if((ad.Email!=null && ad.Email.toLowerCase().startsWith(s))||(ad.Name!=null && ad.Name.toLowerCase().startsWith(s)))
	        	{
	        		// add this to the list.. 
	        		// first check that another value does not exist with same value
	        		if(!al.contains(ad.Email.toLowerCase()))
	        		{
		        		vals[0] = new Long(0);
		        		vals[1] = ad.Name;
		        		vals[2] = ad.Email;
		        		vals[3] = ad.Email;
		        		mc.addRow(vals);
	        		}
	        	}
	        }
        	return mc;
       }
    }  		
	
}
