/*
 * Keeps per-device security policy overrides in the database and serves them from a static cache.
 * enforcePolicy writes one override and empties the cache. getMasterInfo reloads all rows on first
 * use into a list and a lookup keyed by ParamCode, and getOverrideInfo reads that lookup.
 * saveMasterInfo and clear also empty the cache, so the next read goes back to the database.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_SecurityOverride;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SecurityOverride extends ND_SecurityOverride {
    /**
     * Shared cache filled by getMasterInfo; null means not yet loaded, and clear sets both back to
     * null.
     */
    protected static ArrayList<SecurityOverride> mSecurityOverrides=null;
    protected static Hashtable<Integer, SecurityOverride> mSecurityLookup=null;
    protected static String mMDMDeviceID=null;
    protected static String mMDMDeviceType=null;

    public SecurityOverride() {

    }

    @Override
    public DBBase newInstance() {

        return new SecurityOverride();
    }

    public HashMap<String, String> getColumnNamesExt() {
        HashMap<String, String> map = getProjectionMap();

        return map;
    }

    /**
     * Empties the cache first so later reads see the change. The reset code deletes every override
     * for every MDMID. Any other code replaces the row for that code and MDMID with a new one
     * holding val converted by PolicyType. A failed conversion or save, such as Integer.parseInt
     * on "abc" for type 3, adds the message to sberr and returns false after the old row has
     * already been deleted.
     */
    public static boolean enforcePolicy(String MDMID,PolicySpec spec, String val, StringBuilder sberr)
    {

        CallLogger.Log("MDM:Enforcing policy :" + spec.PolicyName+ "=" + val  + " Policy code :: " + spec.PolicyCode + " MDMID : " + MDMID);
        clear();
        boolean bretval=true;
        SecurityOverride so = new SecurityOverride();
        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
        // policy code 10000 wipes all overrides
        if (spec.PolicyCode == PolicySpec.POL_CODE_ResetPolicies)
        {
            so.deleteWhere(db, "1=1", null);
            CallLogger.Log("enforcePolicy::Clearing the overridden database");
        }
        else
        {


            try {
                so.deleteWhere(db, "ParamCode=? and MDMID=?", new String[]{spec.PolicyCode + "", MDMID}, null);
            so.ParamCode = spec.PolicyCode;
            so.ParamType = spec.PolicyType;
            so.MDMID=MDMID;
            so.SecurityParam = spec.PolicyName;
            switch (spec.PolicyType) {
                case 2: // boolean
                    // Only "1" or "true" in any letter case gives true; "yes" or "0" gives false.
                    so.BoolValue = val.equals("1") || val.equalsIgnoreCase("true");
                    break;
                case 3: // integer
                    so.IntValue = Integer.parseInt(val);
                    break;
                case 1: // string
                    so.StrValue = val;
                    break;
            }
            so.save(db, null);
            } catch (Exception ex) {
                sberr.append("Exception:" + ex.getMessage());
                System.out.println("Exception in enforcePolicy::" + ex.getMessage());
                ex.printStackTrace();
                CallLogger.Log("Exception in enforcePolicy::" + ex.getMessage());
                bretval = false;
            }


        }
        return bretval;
    }



    /**
     * Returns the cached list when present. Otherwise it resets the phone copy fields to null and
     * loads every row into the list and the lookup, passing the StrValue of a phone book copy
     * fields row to PolicyManager. When the query returns null, the empty list is still cached
     * until clear runs. Rows sharing a ParamCode under different MDMIDs all stay in the list, but
     * the lookup keeps only the last one loaded.
     */
    public static ArrayList<SecurityOverride> getMasterInfo()
    {

        if (mSecurityOverrides != null)
        {
            return mSecurityOverrides;
        }
        PolicyManager.setPhoneCopyFields(null);
        SQLiteDatabase sdb = BaseServiceProvider.getAppDatabase();
        SecurityOverride so = new SecurityOverride();
        mSecurityOverrides = new ArrayList<SecurityOverride>();
        mSecurityLookup = new Hashtable<Integer, SecurityOverride>();


        ArrayList<DBBase> dbs =so.loadWhere(sdb, false, so.getColumnNames(), "1=1", null, null, null, null, null, null);
        if (dbs == null)
            return mSecurityOverrides;
        for (DBBase d : dbs)
        {
             SecurityOverride mm = (SecurityOverride) d;
             mSecurityOverrides.add(mm);
             mSecurityLookup.put(mm.ParamCode, mm);

             // 102: phone copy fields policy
             if (mm.ParamCode == PolicySpec.POL_CODE_PhoneBookCopyFields)
             {
                 PolicyManager.setPhoneCopyFields(mm.StrValue);
             }
        }

        return mSecurityOverrides;

    }


    /**
     * Loads the cache when needed and returns the override with ParamCode id, or null when no row
     * has it.
     */
    public static SecurityOverride getOverrideInfo(int id)
    {
        if (mSecurityLookup != null)
        {
            return mSecurityLookup.get(id);
        }
        getMasterInfo();

        if (mSecurityLookup != null)
            return mSecurityLookup.get(id);
        else
        return null;
    }

    public static void clear()
    {
        mSecurityOverrides = null;
        mSecurityLookup =null;

    }

    /**
     * Saves each override in the given list, then empties the cache so the next read reflects
     * them.
     */
    public static void saveMasterInfo(ArrayList<SecurityOverride> dbs, SQLiteDatabase db)
    {
        for (SecurityOverride override: dbs)
        {
            override.save(db, null);
        }

        clear();
    }

    /**
     * For a boolean override named Camera holding true this gives <Policy name='Camera'
     * value='1'/>; a null name or string value prints as null.
     */
    public String getPolicyXMLNode()
    {
        String sNode = String.format("<Policy name='%s' value='%s'/>", getName(), getValue());

        return sNode;
    }


    public String getName()
    {
        return this.SecurityParam;
    }

    /**
     * Formats the value by ParamType: 2 gives "1" or "0", 3 the decimal integer, 1 the string as
     * stored, and any other type an empty string.
     */
    public String getValue()
    {
        String s="";
        switch (ParamType)
        {
            case 2: // boolean
                s=this.BoolValue?"1":"0";
                break;
            case 3: // integer
                s= this.IntValue + "";
                break;
            case 1: // string
                s= this.StrValue;
                break;
        }

        return s;
    }




}
