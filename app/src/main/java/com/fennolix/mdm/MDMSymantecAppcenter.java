/*
 * Returns the first package from the inherited getPackages list that passes isPackageValid, and
 * isMDMInstalledSymantecAppcenter reduces the result to a boolean. Saving and commands defer to
 * MDMBase, and saveMDMData always returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMSymantecAppcenter extends MDMBase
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
	
	public static final boolean isMDMInstalledSymantecAppcenter()
	{	
		String packagename = getSymantecAppcenterPackageName();
		return packagename != null;
	}	

	public static String getSymantecAppcenterPackageName()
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
	 * Mixes two kinds of test: a prefix ending in a dot, which matches any deeper name under it
	 * but not the bare stem, and one exact name, so that exact name with any suffix does not
	 * match.
	 */
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("com.appcenterhq.")
			|| pack.equals("com.nukona.installer");
	}
}
