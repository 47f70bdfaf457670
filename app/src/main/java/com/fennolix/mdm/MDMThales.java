/*
 * Returns the first package from the inherited getPackages list whose lowercased name starts with
 * one fixed prefix, and isMDMInstalled is true exactly when such a name exists. saveMDMData and
 * processCommand delegate to MDMBase, and saving reports success regardless.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMThales extends MDMBase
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
				if ( isPackageValid(p.packageName) )
					return p.packageName;
			}
		}
		catch(Exception ex)
		{		
		}
		// Used for a null list, for no match, and for any exception swallowed by the empty catch.
		return null;
	}
	
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();
		
		return 	pack.startsWith("com.thales.agentpackage");
	}
}
