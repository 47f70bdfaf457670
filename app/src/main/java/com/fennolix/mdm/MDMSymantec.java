/*
 * Looks in the inherited getPackages list for the first package whose lowercased name starts with
 * either of two fixed prefixes, and isMDMInstalledSymantec checks that lookup for null.
 * saveMDMData and processCommand pass through to MDMBase, and saving always reports true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMSymantec extends MDMBase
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

	public static final boolean isMDMInstalledSymantec()
	{			
		String packagename = getSymantecPackageName();
		return packagename != null;
	}

	public static String getSymantecPackageName()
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
		return null;
	}

	/**
	 * The two prefixes are alternatives, so a name matching the first one skips the second test,
	 * and case is ignored because the name is lowercased first.
	 */
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("com.lanretro.mobile.mdm") || pack.startsWith("com.odysseysoftware.android.athena");
	}
	
}
