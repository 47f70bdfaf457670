/*
 * Searches the inherited getPackages list for the first name that starts with a single fixed
 * prefix after lowercasing, returns it unchanged, and isMDMInstalledRover checks that result for
 * null. Saving and command processing are passed through to MDMBase, and saveMDMData always
 * reports success.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMRover extends MDMBase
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

	public static final boolean isMDMInstalledRover()
	{
		String packagename = getRoverPackageName();
		return packagename != null;
	}
	
	public static String getRoverPackageName()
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
		// Covers a null list, a list with no match, and any exception swallowed by the empty
		// catch.
		return null;		
	}
	
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("com.kaseya.byodsuite.browser");
	}
}
