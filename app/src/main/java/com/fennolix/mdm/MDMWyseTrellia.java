/*
 * Finds the first package in the inherited getPackages list whose name, lowercased, begins with a
 * single fixed prefix, and isMDMInstalledWyseTrellia turns that into a boolean. saveMDMData and
 * processCommand defer to MDMBase, and saving always reports true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMWyseTrellia extends MDMBase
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
	
	public static final boolean isMDMInstalledWyseTrellia()
	{
		String packagename = getWyseTrelliaPackageName();
		return packagename != null;
	}

	public static String getWyseTrelliaPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// A null packageName would throw inside isPackageValid, and the catch would then
				// end the scan with null instead of moving on to later packages.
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
		return pack.startsWith("com.trellianetworks.mdm");
	}

}
