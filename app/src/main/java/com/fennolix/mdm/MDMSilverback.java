/*
 * Returns the first package from the inherited getPackages list whose name, lowercased, starts
 * with one fixed prefix, and isMDMInstalledSilverback turns that result into a boolean. The other
 * two members forward to MDMBase, and saving always succeeds.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMSilverback extends MDMBase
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
	
	public static final boolean isMDMInstalledSilverback()
	{	
		String packagename = getSilverbackPackageName();
		return packagename != null;
	}

	public static String getSilverbackPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// The name is returned in its original case, and when several packages qualify,
				// list order picks the winner.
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
		return pack.startsWith("com.silverbackmdm.epic");
	}	
}
