/*
 * Stores named, typed parameter rows keyed by an MDM id and keeps a static cache of all rows that
 * every instance shares. Each saveParameter overload overwrites this object's fields, clearing the
 * value fields it does not use, saves the row and drops the cache so the next getMasterInfo
 * reloads from the database. clear() drops the cache too.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_MDMMaster;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class MDMMaster extends ND_MDMMaster {

	public static final int MDM_PARAM_STRING = 1;
	public static final int MDM_PARAM_BOOL = 2;
	public static final int MDM_PARAM_INT = 3;
	public static final int MDM_PARAM_DATE = 4;

	/**
	 * Null means the next getMasterInfo reads all rows again.
	 */
	protected static ArrayList<MDMMaster> mMasterInfo = null;

	@Override
	public com.fennolix.libraries.data.DBBase newInstance() {
		return new MDMMaster();
	}

	public HashMap<String, String> getColumnNamesExt() {
		HashMap<String, String> map = getProjectionMap();
		return map;
	}

	public void saveParameter(SQLiteDatabase db, String mMDMID,
			String sParam, String sValue) {

		MDMID = mMDMID;
		BoolValue = false;
		DateValue = null;
		IntValue = 0;
		Parameter = sParam;
		ParamType = MDM_PARAM_STRING;
		StrValue = sValue;

		this.save(db, null);

		mMasterInfo = null;
	}

	public void saveParameter(SQLiteDatabase db, String mMDMID,
			String sParam, boolean bValue) {

		MDMID = mMDMID;
		BoolValue = bValue;
		DateValue = null;
		IntValue = 0;
		Parameter = sParam;
		ParamType = MDM_PARAM_STRING;
		StrValue = null;

		this.save(db, null);

		mMasterInfo = null;
	}

	public void saveParameter(SQLiteDatabase db, String mMDMID,
			String sParam, int iValue) {

		MDMID = mMDMID;
		BoolValue = false;
		DateValue = null;
		IntValue = iValue;
		Parameter = sParam;
		ParamType = MDM_PARAM_STRING;
		StrValue = null;

		this.save(db, null);

		mMasterInfo = null;
	}

	public ArrayList<MDMMaster> getMasterInfo() {

		if (mMasterInfo != null)
			return mMasterInfo;

		SQLiteDatabase sdb = BaseServiceProvider.getAppDatabase();

		// When the load returns null the cache stays null and null is returned, so the next call
		// tries again.
		ArrayList<DBBase> dbs = loadWhere(sdb, false, this.getColumnNames(),
				"1=1", null, null, null, null, null, null);

		if (dbs == null)
			return mMasterInfo;

		mMasterInfo = new ArrayList<MDMMaster>();

		for (DBBase d : dbs) {
			MDMMaster mm = (MDMMaster) d;
			mMasterInfo.add(mm);
		}

		return mMasterInfo;
	}

	public static void clear() {
		mMasterInfo = null;

	}

	public void saveMasterInfo(ArrayList<MDMMaster> dbs, SQLiteDatabase db) {

		// Saves each row without dropping the cache, so getMasterInfo keeps returning the earlier
		// list until clear() or a saveParameter call.
		for (MDMMaster master : dbs)
			master.save(db, null);
	}
}
