/*
 * Detects packages whose lowercased names start with any of three fixed prefixes, returning the
 * first one found in the inherited getPackages list, and isMDMInstalledTangoe tests that result
 * for null. saveMDMData and processCommand defer to MDMBase, and saving always reports true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMTangoe extends MDMBase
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

	public static final boolean isMDMInstalledTangoe()
	{
		String packagename = getTangoePackageName();
		return packagename != null;		
	}	
	
	public static String getTangoePackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// Repeats, inline, the same three prefixes that isPackageValid tests, so changing
				// the accepted set means editing both places to keep the two in step.
				if ( p.packageName.toLowerCase().startsWith("tangoe.android.") || p.packageName.toLowerCase().startsWith("dell.mdm.android.ui")||p.packageName.toLowerCase().startsWith("com.rogers.mobile.mdm") )
				{
					return p.packageName;
				}
			}
		}
		catch(Exception ex)
		{		
		}
		return null;
	}
		

	/**
	 * The first prefix ends in a dot, so only names under it match, not the bare stem. The later
	 * toLowerCase calls act on a string that is already lowercase.
	 */
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("tangoe.android.")||pack.toLowerCase().startsWith("com.rogers.mobile.mdm") || pack.toLowerCase().startsWith("dell.mdm.android.ui");
	}
}
