/*
 * Scans the inherited getPackages list for the first package name that starts with one fixed
 * prefix, ignoring case, and isMDMInstalledMySync is true exactly when that scan finds a name.
 * saveMDMData and processCommand defer to MDMBase, and saveMDMData reports true whatever the base
 * returns.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMMySync extends MDMBase
{
	protected boolean saveMDMData()
	{
		super.saveMDMData();
		return true;
	}
	
	public boolean processCommand(String XmlCommand, StringBuilder status)
	{
		return super.processCommand(XmlCommand, status);	
	}
	
	public static final boolean isMDMInstalledMySync()
	{
		String packagename = getMySyncPackageName();
		return packagename != null;
	}

	public static String getMySyncPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				if ( isPackageValid(p.packageName) )
					return p.packageName;
			}
		}
		catch(Exception ex)
		{		
		}
		// Reached on a null list, when nothing matches, or after any exception thrown during the
		// scan.
		return null;
	}

	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("eu.mysync.android.dm");
	}
}
