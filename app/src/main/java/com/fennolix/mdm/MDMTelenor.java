/*
 * Finds the first package in the inherited getPackages list whose lowercased name starts with any
 * of three fixed prefixes, and isMDMInstalled reports whether one exists. These static methods
 * hide any same-named statics in MDMBase when called through this class. Saving and commands defer
 * to MDMBase.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMTelenor extends MDMBase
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
		return null;
	}
	
	/**
	 * Two of the prefixes end in a dot, so they match only names beneath them, and the third
	 * matches any name that begins with it.
	 */
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();
		
		return 	pack.startsWith("no.telenor.") 
		|| pack.startsWith("dk.telenor.")
		|| pack.startsWith("no.smartphones.");
	}
}
