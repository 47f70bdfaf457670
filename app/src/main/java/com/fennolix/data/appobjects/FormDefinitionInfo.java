/*
 * Stores and loads form definitions in the app database, building on the ND_FormDefinition record.
 * importForm parses the form text with FormFactory and looks for an existing row with the same
 * code and version through getForm. It then fills in the body, ID, title and numeric version, and
 * saves the row. The loaders query with loadWhere and cast each returned DBBase to
 * FormDefinitionInfo.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_FormDefinition;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.acquisync.forms.FormDefinition;
import com.fennolix.nitroid.acquisync.forms.FormFactory;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class FormDefinitionInfo extends ND_FormDefinition {

	/**
	 * The loaders in this class cast every DBBase that loadWhere returns to this type.
	 */
	@Override
	public DBBase newInstance () 
	{
		return new FormDefinitionInfo();
    }
	
	public HashMap<String,String> getColumnNamesExt()
	{
		HashMap<String,String> mProjectionMap = getProjectionMap();
		
		return mProjectionMap;
	}
	
	public ArrayList<FormDefinitionInfo> loadAll(SQLiteDatabase db)
	{
		try 
		{
			ArrayList<FormDefinitionInfo> apl ;
			
			ArrayList<DBBase> al = null;
			
			try
			{					
				// The ORDER BY is carried inside the selection string after the always-true 1=1,
				// so all rows come back sorted by FormTitle.
				al = loadWhere(db, false, getColumnNames(),"1=1 ORDER BY FormTitle ASC", null, null, null, null, null, null);
				
				// An empty result gives null, not an empty list, and so does an exception, so
				// callers must check for null.
				if (al != null && al.size() != 0)
				{
					apl = new ArrayList<FormDefinitionInfo>();
					
					for (int i = 0; i < al.size(); i++)
					{
						apl.add((FormDefinitionInfo) al.get(i));
					}
				}
				else
					apl = null;
	 			
			} catch (Exception e) {
				
				apl = null;
			}
	 			
			return apl;
		} finally {
		}
	}
	
	public static void deleteForm (SQLiteDatabase db, FormDefinitionInfo rl)
	{
		SQLiteDatabase sdb = BaseServiceProvider.getAppDatabase();
		
		try
		{
			rl.deleteWhere(sdb, "_id=" + rl._id, null);
		} catch (Exception e)
		{
			
		} finally {
			// Runs whether or not the delete succeeds; a failed delete is swallowed and the caller
			// gets no signal.
			BaseServiceProvider.cleanupDatabases();
		}
	}
	
	public static boolean importForm(String sForm, StringBuilder sbErr)
	{
		try 
		{
			FormDefinition fd = FormFactory.processStream(sForm);
			
			// A row that matches both code and version is reused for the save below; a new version
			// number gets a fresh record.
			FormDefinitionInfo fdi =getForm(fd.mCode,fd.mVersion);
			
			if (fdi == null)
				fdi = new FormDefinitionInfo();
			
			fdi.FormBody = sForm;
			fdi.FormID = fd.mCode;
			fdi.FormTitle = fd.mName;
			// A non-numeric version such as "2a" throws here; the catch then returns false with
			// the message in sbErr.
			fdi.FormVersion =Integer.parseInt(fd.mVersion);
			
			fdi.save(BaseServiceProvider.getAppDatabase(), null);
			
			return true;
		} catch (Exception e){
			sbErr.append("Exception:" + e.getMessage());
			return false;
		}
	}
	
	// All column names except the (large) form body
	public String[] getColumnNamesCompact ()
	{
		String[] orgcolnames = getColumnNames();
		
		// Exactly one slot shorter than the full list, for the dropped FormBody; for example, five
		// columns give four.
		String[] nc = new String[orgcolnames.length - 1];
		
		int curr = 0;
		
		for (int i = 0; i < orgcolnames.length; i++)
		{
			if (!orgcolnames[i].equals("FormBody"))
				nc[curr++] = orgcolnames[i];
		}
		
		return nc;
	}

	private static FormDefinitionInfo getForm (String code, String ver)
	{
		FormDefinitionInfo fd = new FormDefinitionInfo();
		
		ArrayList<DBBase> dd = fd.loadWhere(BaseServiceProvider.getAppDatabase(), false, fd.getColumnNames(), "FormID=? and FormVersion=?", new String[] {code,ver}, null, null, null, null, null);
		
		if (dd != null && dd.size() > 0)
		{
			return (FormDefinitionInfo)dd.get(0);
		}
		else
			return null;
	}
	
	public ArrayList<FormDefinitionInfo> getFormList ()
	{
		
		FormDefinitionInfo fd = new FormDefinitionInfo();
		// Never null: with no rows the list is empty. The rows have no FormBody, because only the
		// compact columns are read.
		ArrayList<DBBase> dd = fd.loadWhere(BaseServiceProvider.getAppDatabase(), false, fd.getColumnNamesCompact(), "1=1", null, null, null, null, null, null);
		ArrayList<FormDefinitionInfo> al = new ArrayList<FormDefinitionInfo>();
		if (dd != null && dd.size() > 0)
		{
			for (DBBase dbb : dd)
			{
				al.add((FormDefinitionInfo)dbb);
			}
		}
		return al;
	}
	
	public FormDefinitionInfo getFormForID (int formid)
	{
		FormDefinitionInfo fd = new FormDefinitionInfo();
		// Unlike getFormList, this reads every column, including the body.
		ArrayList<DBBase> dd = fd.loadWhere(BaseServiceProvider.getAppDatabase(), false, fd.getColumnNames(), "_id=" + formid, null, null, null, null, null, null);
		if (dd != null && dd.size() > 0)
		{
			return (FormDefinitionInfo)dd.get(0);
		}
		else
			return null;
	}
}
