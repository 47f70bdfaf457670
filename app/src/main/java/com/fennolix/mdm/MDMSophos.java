/*
 * Scans the inherited getPackages list for a package whose lowercased name begins with one fixed
 * prefix and returns the first such name, and isMDMInstalledSophos is true only when that name is
 * non-null. Saving and command handling defer to MDMBase, and saveMDMData returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMSophos extends MDMBase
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

	public static final boolean isMDMInstalledSophos()
	{	
		String packagename = getSophosPackageName();
		return packagename != null;
	}	
	
	public static String getSophosPackageName()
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
		// Returned for a null list, for no match, or when any exception interrupts the loop.
		return null;
	}
	
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("com.sophos.mobilecontrol.client.android");
	}
}
