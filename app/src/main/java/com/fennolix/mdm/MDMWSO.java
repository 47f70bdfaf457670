/*
 * Scans the inherited getPackages list for a name that starts with one fixed prefix after
 * lowercasing, returns the first match in its original case, and isMDMInstalled checks that for
 * null. The save and command members forward to MDMBase, and saveMDMData always returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMWSO extends MDMBase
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
	
	public static final boolean isMDMInstalled()
	{
		String packagename = getPackageName();
		return packagename != null;
	}
	
	public static String getPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// List order decides which package is returned when more than one qualifies.
				if ( isPackageValid(p.packageName) )
					return p.packageName;
			}
		}
		catch(Exception ex)
		{		
		}
		return null;
	}
	
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();
		
		return 	pack.startsWith("com.wso2.mobile.mdm");
	}
}
