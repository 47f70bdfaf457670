/*
 * Stores canned replies ordered by ResponseID. loadAll reads them in ascending ID order, moveReply
 * reorders by swapping IDs between neighbours, newResponse appends after a given maximum ID, and
 * deleteReply removes one row.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_QuickResponses;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickResponse extends ND_QuickResponses
{
	@Override
	public DBBase newInstance() {
		return new QuickResponse();
	}
	
	public HashMap<String,String> getColumnNamesExt()
	{
		HashMap<String,String> map = this.getProjectionMap();
		return map;
	}

	public ArrayList<QuickResponse> loadAll(SQLiteDatabase db)
	{
		try
		{
			ArrayList<QuickResponse> impl = null;
			try{
				ArrayList<DBBase> al = loadWhere(db, false, getColumnNames(), "1=1 ORDER BY ResponseID ASC", null, null, null, null, null, null);
				// Returns null, not an empty list, when there are no rows or loading fails.
				if(al != null && al.size() != 0)
				{
					impl = new ArrayList<QuickResponse>();
					for(int i = 0; i< al.size(); i++)
					{
						impl.add(((QuickResponse)al.get(i)));
					}
				}
			}
			catch(Exception e)
			{
			}
			return impl;
		}
		finally
		{
		}
	}
	
	public static boolean moveReply(SQLiteDatabase db, QuickResponse rl, boolean bUp) 
	{
		if(rl == null)
			return false;
		
		ArrayList<QuickResponse> all = rl.loadAll(db);
		if(all == null)
			return false;
		
		QuickResponse qrthis = null;
		QuickResponse qrprev = null;
		
		// Moving up finds the last entry with a smaller ID. Moving down swaps roles, so rl becomes
		// the next larger entry and qrprev the original. With IDs 1, 3, 5, moving 5 up swaps its
		// ID with 3. With no neighbour, nothing is saved and false is returned.
		for(int i = 0; i< all.size(); i++)
		{
			qrthis = all.get(i);
			if(bUp)
			{
				if(qrthis.ResponseID >= rl.ResponseID)
					break;
				
				qrprev = qrthis;
			}
			else
			{
				if(qrthis.ResponseID > rl.ResponseID )
				{
					qrprev = rl;
					rl = qrthis;
					break;
				}
			}
		}
		
		if(qrprev != null)
		{
			int tid = rl.ResponseID;
			
			rl.ResponseID 		= qrprev.ResponseID;
			qrprev.ResponseID 	= tid;
			
			qrprev.save(db, null);
			rl.save(db, null);
			
			return true;
		}
			
		return false;
	}

	public static void deleteReply(SQLiteDatabase db, QuickResponse rl) 
	{
		// Deletes through the app database from BaseServiceProvider, not the db argument, and
		// cleanupDatabases runs even when the delete fails.
		SQLiteDatabase sdb = BaseServiceProvider.getAppDatabase();
		try{			
			
			rl.deleteWhere(sdb, "_id=" + rl._id, null);
		}
		catch(Exception e)	
		{
		}
		finally{
			BaseServiceProvider.cleanupDatabases();
		}
	}

	public static void newResponse(SQLiteDatabase db, String response, int MaxID) 
	{
		QuickResponse qr = new QuickResponse();
		qr.Response = response;
		qr.ResponseID 	= MaxID + 1;
		qr.save(db, null);
	}


}
