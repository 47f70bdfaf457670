/*
 * Returns the first package from the inherited getPackages list whose lowercased name starts with
 * one fixed prefix, and isMDMInstalledRIM is true exactly when such a name exists. Saving and
 * command handling defer to MDMBase, and saveMDMData reports true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMRIM extends MDMBase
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
	
	public static final boolean isMDMInstalledRIM()
	{			
		String packagename = getRIMPackageName();
		return packagename != null;
	}

	public static String getRIMPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// List order decides which match is returned when several packages qualify.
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
		return pack.startsWith("com.rim.mobilefusion.client");
	}
}
