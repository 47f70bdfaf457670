/*
 * Detects one package family by lowercasing each name from the inherited getPackages list and
 * testing a fixed prefix. The first hit is returned by getPaloAltoPackageName, and
 * isMDMInstalledPaloAlto reduces that result to a boolean. The remaining members forward to
 * MDMBase, and saving always succeeds.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMPaloAlto extends MDMBase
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
	
	public static final boolean isMDMInstalledPaloAlto()
	{	
		String packagename = getPaloAltoPackageName();
		return packagename != null;
	}

	public static String getPaloAltoPackageName()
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
	 * Because startsWith is used, any longer name built on the prefix also counts, and a name that
	 * differs only in letter case matches too.
	 */
	public static boolean isPackageValid(String packageName)
	{
		String pack = packageName.toLowerCase();		
		return pack.startsWith("com.paloaltonetworks.globalprotect");
	}

}
