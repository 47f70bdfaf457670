/*
 * Finds the first package in the inherited getPackages list whose lowercased name starts with a
 * single fixed prefix, and isMDMInstalledNQMDM only tests that lookup for null. The command and
 * save methods pass straight through to MDMBase, and saving always reports true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMNQMDM extends MDMBase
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

	public static final boolean isMDMInstalledNQMDM()
	{
		String packagename = getNQMDMPackageName();
		return packagename != null;
	}

	public static String getNQMDMPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// The name is returned as it appears in the list, in its original case, because
				// only the copy inside isPackageValid is lowercased.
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
		return pack.startsWith("com.nq.mdm");
	}
}
