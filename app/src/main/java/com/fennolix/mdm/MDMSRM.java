/*
 * Finds the first package in the inherited getPackages list whose lowercased name starts with
 * either of two fixed prefixes, and isMDMInstalledSRM reports whether one exists. The save and
 * command methods delegate to MDMBase, and saveMDMData reports true whatever the base returns.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMSRM extends MDMBase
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
	
	public static final boolean isMDMInstalledSRM()
	{		
		String packagename = getSRMPackageName();
		return packagename != null;
	}
	
	public static String getSRMPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// A null packageName would throw inside isPackageValid, and the empty catch would
				// then abandon the remaining entries.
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
		return pack.startsWith("mas.sdm.appcontroller") 
				|| pack.startsWith("mas.sdmbyod.agent");
	}
}
