/*
 * Keeps a list of account profiles in the private file profiles.lst and works out where the active
 * profile's main and blob databases live. listProfiles reads the file, takes the active ID from
 * its first line and caches the non-deleted entries. The add, delete, rename and relocate methods
 * each read every entry, change one, and write the whole list back through saveProfiles, which
 * clears the cache and rebuilds the path. The static fields mCurrentProfileID, mCurrentProfile and
 * mCurrentDBPath are shared by all of them. The static initializer already reads the file, so
 * MainApp.Instance must be set before this class is first touched.
 */
package com.fennolix.libraries.data;

import android.content.Context;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DBProfile 
{
	public String mProfileID = null;
	public String mProfileName = null;
	/**
	 * Deleted profiles stay in the file with this flag set, and listProfiles skips them unless
	 * asked for them.
	 */
	public boolean mbIsDeleted = false;
	/**
	 * When set, setDBPath puts this profile's database under the fixed sdcard folder instead of
	 * the app database folder.
	 */
	public boolean mbIsOnSD = false;
	
	/**
	 * Active profile ID. listProfiles overwrites it with the file's first line and falls back to
	 * "1" when no kept entry has that ID.
	 */
	protected static String mCurrentProfileID = "1";
	/**
	 * Absolute path of the active main database, built by setDBPath; null means getDBPath must
	 * rebuild it.
	 */
	protected static String mCurrentDBPath = null;
	/**
	 * Non-deleted entries from the last uncached read; null sends the next read to the file.
	 */
	public static ArrayList<DBProfile>mCachedProfiles = null;
	protected static DBProfile mCurrentProfile = null;
	
	public static final String DEFAULT_PROFILE_ID = "1";
	
	static
	{
		setDBPath();
	}
	
	public static enum DB_PATH_MODE
	{
		local,
		sdcard,
		backup
	}
	
	@Override
	public String toString()
	{
		return mProfileName;
	}
	
	public static String getCurrentProfileID()
	{
		return mCurrentProfileID;
	}

	/**
	 * listProfiles always returns at least the default entry, so this is true only when two or
	 * more non-deleted profiles exist.
	 */
	public static boolean hasProfiles()
	{
		ArrayList<DBProfile> profs = listProfiles(false, false);
		return (profs.size() > 1);
	}
	
	/**
	 * setDBPath may reread the file through getCurrProfile, and that read can set the ID again
	 * from the file's first line.
	 */
	public static void resetProfiles()
	{
		mCachedProfiles = null;
		mCurrentProfileID = "1";	
		setDBPath();	
	}
	
	/**
	 * Example: active ID "3", stored on device, gives the app's path for a database named WINDROID
	 * with that name replaced by 3/windroid.db. ID "1" or empty gives windroid.db with no
	 * subfolder.
	 */
	public static String setDBPath()
	{
		if (mCurrentProfile == null || !mCurrentProfile.mProfileID.equals(mCurrentProfileID))
		{
			// getCurrProfile can call listProfiles, which may change mCurrentProfileID, so the ID
			// is read only after this step.
			mCurrentProfile = DBProfile.getCurrProfile();
		}
		
		if(StoopidHelpers.isNullOrEmpty(mCurrentProfileID) || mCurrentProfileID.equals(DBProfile.DEFAULT_PROFILE_ID))
		{
			mCurrentDBPath = "windroid.db";	
		}
		else
		{
			mCurrentDBPath = mCurrentProfileID +  "/windroid.db";
		}
		
		
		if (mCurrentProfile != null && mCurrentProfile.mbIsOnSD)
		{
			mCurrentDBPath = "/sdcard/fennolix/droid20/touchdown/database/" + mCurrentDBPath;
		}
		else
		{
	        // getDatabasePath gives the full path of a database called WINDROID; swapping that
	        // name for the relative path puts the profile file in the same directory.
	        File f = MainApp.Instance.getDatabasePath("WINDROID");
	        mCurrentDBPath = f.getAbsolutePath().replace("WINDROID", mCurrentDBPath);
		}
		
		
		return mCurrentDBPath;
	}
	
	public static String getDBPath()
	{
		if (mCurrentDBPath != null)
			return mCurrentDBPath;
		else
		{
			setDBPath();
			return mCurrentDBPath;
		}
	}
	
	public static String getDBPathBLOB()
	{
		return getDBPathBLOB(getDBPath());
	}
	
	/**
	 * Derives the companion blob database in the same folder, e.g. .../3/windroid.db becomes
	 * .../3/blobs.db; null gives null.
	 */
	public static String getDBPathBLOB(String sp)
	{
		if (sp == null) return null;
		return sp.replace("windroid.db", "blobs.db");
		
	}
	
	public static String getAttachmentsPath()
	{
		return "/sdcard/fennolix/droid20/touchdown/attachments/" + mCurrentProfileID;
	}

	/**
	 * Same folder layout as getAttachmentsPath, but uses this instance's ID instead of the active
	 * one.
	 */
	public String getMyAttachmentsPath()
	{
		return "/sdcard/fennolix/droid20/touchdown/attachments/" + mProfileID;
	}
	
	
	/**
	 * Unlike setDBPath, the location comes from mode rather than the profile's mbIsOnSD flag, and
	 * the result is not stored.
	 */
	public static String getDBPath(DB_PATH_MODE mode)
	{

		if (mCurrentProfile == null || !mCurrentProfile.mProfileID.equals(mCurrentProfileID))
			mCurrentProfile = DBProfile.getCurrProfile();

		String sdb = null;
		if (StoopidHelpers.isNullOrEmpty(mCurrentProfileID) || mCurrentProfileID.equals(DBProfile.DEFAULT_PROFILE_ID))
		{
			sdb = "windroid.db";
		}
		else
		{
			sdb = mCurrentProfileID +  "/windroid.db";
		}
		
		if (mode == DB_PATH_MODE.local)
		{
	        File f = MainApp.Instance.getDatabasePath("WINDROID");
	        sdb = f.getAbsolutePath().replace("WINDROID", sdb);
		}
		else if (mode == DB_PATH_MODE.backup)
		{
			sdb = "/sdcard/fennolix/droid20/touchdown/backups/" + sdb;
		}
		else
			sdb = "/sdcard/fennolix/droid20/touchdown/database/" + sdb;
		
		return sdb;
	}


	/**
	 * Same layout as getDBPath(mode), applied to this instance's ID rather than the active one;
	 * mProfileID must be non-null.
	 */
	public String getInstanceDBPath(DB_PATH_MODE mode)
	{
		String pth = null;
		if (mProfileID.equals(DBProfile.DEFAULT_PROFILE_ID))
		{
			pth = "windroid.db";
		}
		else
		{
			pth = mProfileID +  "/windroid.db";
		}
		
		if (mode == DB_PATH_MODE.local)
		{
	        File f = MainApp.Instance.getDatabasePath("WINDROID");
	        pth = f.getAbsolutePath().replace("WINDROID", pth);
		}
		else if (mode == DB_PATH_MODE.backup)
		{
			pth = "/sdcard/fennolix/droid20/touchdown/backups/" + pth;
		}
		else
			pth = "/sdcard/fennolix/droid20/touchdown/database/" + pth;
		
		return pth;
		
	}
	
	
	
	public DBProfile(String pid, String pname, boolean bDeleted, boolean bIsOnSD)
	{
		mProfileID = pid;
		mProfileName = pname;
		mbIsDeleted = bDeleted;
		mbIsOnSD = bIsOnSD;
	}
	
	/**
	 * Linear search of the non-deleted list for the active ID. The list read may itself reset that
	 * ID first. Returns null when no kept entry matches.
	 */
	public static DBProfile getCurrProfile()
	{
		ArrayList<DBProfile> profs = DBProfile.listProfiles(false, false);
		for (int i = 0 ; i < profs.size(); i++)
		{
			DBProfile prof = profs.get(i);
			if (prof.mProfileID.equals(mCurrentProfileID))
				return prof;
		}
		return null;
	}
	
	/**
	 * All entries, deleted ones included, are read before the ID changes, because saveProfiles
	 * writes exactly the list it is given and the new ID becomes the file's first line.
	 */
	public static void setCurrentProfileID(String sProfileID)
	{
		StringBuilder sbErr = new StringBuilder();
		ArrayList<DBProfile> profs = listProfiles(true, true);
		mCurrentProfileID = sProfileID;
		setDBPath();
		saveProfiles(profs, sbErr);
		
	}
	
	// profiles.lst: first line is the current profile id, then one line per profile: id\tname\tdeleted\tonSD
	public static ArrayList<DBProfile> listProfiles(boolean bIncludeDeleteds, boolean bForce)
	{
		// The cache holds only non-deleted entries, so callers that need deleted entries always
		// read the file.
		if (mCachedProfiles != null && !bForce && !bIncludeDeleteds)
		{
			return mCachedProfiles;
		}
		
		ArrayList<DBProfile> profs = new ArrayList<DBProfile>();
		// Kept so the path is rebuilt only when this read changes the active ID.
		String oldProfile = mCurrentProfileID;
		
		FileInputStream fis;
		try
		{
			fis = MainApp.Instance.openFileInput("profiles.lst");
		}
		catch (FileNotFoundException e1)
		{
			fis = null;
		}
		
		if (fis != null)
		{
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			try
			{
				String sline = br.readLine();
				// An empty file makes readLine return null, and trim throws; the catch below then
				// leaves the list empty.
				mCurrentProfileID = sline.trim();
				
				boolean bFound = false;
				// Reading stops at end of file or at the first empty line.
				while(!StoopidHelpers.isNullOrEmpty((sline = br.readLine())))
				{
					String[] strs = sline.split("\t");
					if (strs != null && strs.length == 4)
					{
						// A flag that isn't an integer throws and jumps to the catch. Entries read
						// so far are kept, and the bFound fallback is skipped.
						int iDel = Integer.parseInt(strs[2]);
						if (iDel == 1 && !bIncludeDeleteds)
							continue;
						
						int iSD = Integer.parseInt(strs[3]);
						
						DBProfile dbp = new DBProfile(strs[0], strs[1], iDel == 1, iSD == 1);
						profs.add(dbp);
						if (dbp.mProfileID.equals(mCurrentProfileID))
						{
							bFound = true;
						}
					}
					else //bogus reading, stop
					{
						break;
					}

				}
				
				// This covers a stored ID that names a deleted entry skipped here.
				if (!bFound)
					mCurrentProfileID = DBProfile.DEFAULT_PROFILE_ID;
				
				br.close();
				isr.close();
				fis.close();
			}
			catch (Exception e) 
			{
				
			}
		}
		
		// A missing or unreadable file yields one default entry named from resources. It is not
		// written to disk.
		if (profs.size() == 0)
		{
			mCurrentProfileID = DBProfile.DEFAULT_PROFILE_ID;
			profs.add(new DBProfile(DBProfile.DEFAULT_PROFILE_ID, MainApp.Instance.getString(R.string.default_account), false, false));
		}
		
		if (!bIncludeDeleteds)
			mCachedProfiles = profs;
		
		// A changed active ID means the cached path is stale.
		if (!oldProfile.equals(mCurrentProfileID))
		{
			setDBPath();
		}
		
		return profs;
	}

	
	/**
	 * Rewrites the whole file: the active ID line, then one line per entry in list order, with
	 * booleans as 1 or 0. On failure it appends a message to sbErr and returns false.
	 */
	public static boolean saveProfiles(ArrayList<DBProfile> profs, StringBuilder sbErr)
	{
		// Cleared before writing, so even a failed write forces the next read back to the file.
		mCachedProfiles = null;
		
		FileOutputStream fos = null;
		
		try
		{
			fos = MainApp.Instance.openFileOutput("profiles.lst", Context.MODE_PRIVATE);
		} 
		catch (FileNotFoundException e1) 
		{
			sbErr.append(MainApp.Instance.getString(R.string.exception_opening_profile_list_) + e1.getMessage());
			return false;
		}
		

		if (fos == null)
		{
			sbErr.append(MainApp.Instance.getString(R.string.error_opening_profile_list_));
			return false;
		}
		
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		BufferedWriter bw = new BufferedWriter(osw);
		try
		{
			if (StoopidHelpers.isNullOrEmpty(mCurrentProfileID))
				mCurrentProfileID = DBProfile.DEFAULT_PROFILE_ID;
			bw.write(mCurrentProfileID);
			bw.newLine();
			
			CallLogger.Log("---Saving profiles");
			for (int i = 0 ; i < profs.size(); i++)
			{
				CallLogger.Log(profs.get(i).mProfileID + "\t" +  profs.get(i).mProfileName + "\t" + (profs.get(i).mbIsDeleted ? "1" : "0") + "\t"  + (profs.get(i).mbIsOnSD ? "1" : "0"));
				bw.write(profs.get(i).mProfileID + "\t" +  profs.get(i).mProfileName + "\t" + (profs.get(i).mbIsDeleted ? "1" : "0") + "\t"  + (profs.get(i).mbIsOnSD ? "1" : "0"));
				bw.newLine();
			}
			CallLogger.Log("---DONE Saving profiles");
			
			bw.close();
			osw.close();
			fos.close();
		}
		catch(IOException e)
		{
			sbErr.append("2131231579" + e.getMessage());
			return false;
		}
		
		// On success, the cache, the cached profile and path are cleared, so setDBPath rebuilds
		// them from the new data.
		mCachedProfiles = null;
		mCurrentProfile = null;
		mCurrentDBPath = null;
		setDBPath();
		
		return true;
}	
	
	/**
	 * Returns the new ID or null. The name check ignores case and skips deleted entries. The ID is
	 * one more than the last entry's numeric ID, deleted entries included: entries 1, 2, 5 give 6.
	 * A non-numeric last ID leaves pid at 1 and gives "2". The active profile is not changed.
	 */
	public static String addProfile(String profileName, StringBuilder sbErr)
	{
		ArrayList<DBProfile> profs = listProfiles(true, false);
		if (profs == null || profs.size() < 1)
		{
			sbErr.append(MainApp.Instance.getString(R.string.unable_to_get_profile_list));
			return null;
		}
		
		for (int i = 0 ; i < profs.size(); i++)
		{
			if (!profs.get(i).mbIsDeleted && profs.get(i).mProfileName.equalsIgnoreCase(profileName))
			{
				sbErr.append(MainApp.Instance.getString(R.string.a_profile_with_the_same_name_already_exists));
				return null;
			}
		}
		
		DBProfile prof = profs.get(profs.size() - 1);
		
		int pid = 1;
		try
		{
			pid = Integer.parseInt(prof.mProfileID);
		}catch(Exception e){}
		
		String npid = "" + (pid +1);
		profs.add(new DBProfile(npid, profileName, false, false));
		if (!saveProfiles(profs, sbErr))
			npid = null;
		return npid;
	}

	/**
	 * Only marks the entry as deleted. Its ID still counts when addProfile picks the next ID. If
	 * it was the active profile, the next read falls back to "1".
	 */
	public static boolean deleteProfile(Context ctx, String profileID, StringBuilder sbErr)
	{
		ArrayList<DBProfile> profs = listProfiles(true, false);
		if (profs == null || profs.size() < 1)
		{
			return false;
		}
		
		int i;
		boolean bdel = false;
		for (i = 0 ; i < profs.size(); i++)
		{
			DBProfile prof = profs.get(i);
			if (prof.mProfileID.equals(profileID))
			{
				prof.mbIsDeleted = true;
				bdel = true;
				break;
			}
		}
		
		if (!bdel)
		{
			sbErr.append(ctx.getResources().getString(R.string.profile_not_found_in_list));
			return false;
		}
		else
		{
			return saveProfiles(profs, sbErr);
		}
		
	}


	/**
	 * The name clash check runs over every entry, deleted ones and the target itself included.
	 * Renaming a profile to its own name with only case changed is therefore rejected.
	 */
	public static boolean updateProfile(String profileID, String ProfileName, StringBuilder sbErr )
	{
		ArrayList<DBProfile> profs = listProfiles(true, false);
		if (profs == null || profs.size() < 1)
		{
			return false;
		}
		
		int i;
		boolean bdel = false;
		for (i = 0 ; i < profs.size(); i++)
		{
			if (profs.get(i).mProfileName.equalsIgnoreCase(ProfileName))
			{
				sbErr.append(MainApp.Instance.getString(R.string.a_profile_with_the_same_name_already_exists));
				return false;
			}
		}

		for (i = 0 ; i < profs.size(); i++)
		{
			DBProfile prof = profs.get(i);
			if (prof.mProfileID.equals(profileID))
			{
				prof.mProfileName = ProfileName;
				bdel = true;
				break;
			}
		}
		
		if (!bdel)
		{
			sbErr.append(MainApp.Instance.getString(R.string.profile_not_found_in_list));
			return false;
		}
		else
		{
			return saveProfiles(profs, sbErr);
		}		
		
	}

	/**
	 * Removes the list file and returns to the default ID; with no file, an uncached read yields
	 * only the default entry.
	 */
	public static boolean nuke()
	{
		try
		{
			MainApp.Instance.deleteFile("profiles.lst");
			mCurrentProfileID = DBProfile.DEFAULT_PROFILE_ID;
			setDBPath();
			return true;
		}catch (Exception e){}
		return false;
	}

	public String getStatusString()
	{
		if (!mbIsOnSD)
		{
			return MainApp.Instance.getString(R.string.database_is_on_device);
		}
		else
		{
			return MainApp.Instance.getString(R.string.database_is_on_sd_card);
		}
	}

	/**
	 * Only flips the flag and saves; saveProfiles then rebuilds the active path. This code moves
	 * no database file.
	 */
	public static boolean setProfileDBLocation(boolean bSD, String Profid,StringBuilder sbErr)
	{
		ArrayList<DBProfile> profs = listProfiles(true, false);
		if (profs == null || profs.size() < 1)
		{
			return false;
		}
		
		int i;
		boolean bdel = false;
		for (i = 0 ; i < profs.size(); i++)
		{
			DBProfile prof = profs.get(i);
			if (prof.mProfileID.equals(Profid))
			{
				prof.mbIsOnSD = bSD;
				bdel = true;
				break;
			}
		}
		
		if (!bdel)
		{
			sbErr.append(MainApp.Instance.getString(R.string.profile_not_found_in_list));
			return false;
		}
		else
		{
			return saveProfiles(profs, sbErr);
		}		
		
	}
}
