/*
 * Accepts a package whose lowercased name starts with any one of three fixed prefixes and returns
 * the first such name from the inherited getPackages list. isMDMInstalledSOTI only tests that
 * result for null. saveMDMData and processCommand defer to MDMBase, and saving always returns
 * true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMSOTI extends MDMBase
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

	public static final boolean isMDMInstalledSOTI()
	{
		String packagename = getSOTIPackageName();
		return packagename != null;
	}
	
	public static String getSOTIPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				if ( isValidPackageName(p.packageName) )
					return p.packageName;
			}
		}
		catch(Exception ex)
		{		
		}
		return null;
	}
	
	/**
	 * The prefixes are alternatives, so a match on any one of them is enough, and the checks stop
	 * at the first prefix that fits.
	 */
	public static boolean isValidPackageName(String packageName)
	{
		String pack = packageName.toLowerCase();
		
		return 	pack.startsWith("net.soti.mobicontrol") 
		|| pack.startsWith("com.honeywellaidc.remotemastermind")
		|| pack.startsWith("com.psion.mcc");
	}
}
