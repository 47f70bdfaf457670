/*
 * Returns the first package from the inherited getPackages list whose lowercased name starts with
 * one fixed prefix, and isMDMInstalledWaveLink is true only if one is found. Saving and commands
 * pass through to MDMBase.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMWaveLink extends MDMBase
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

	public static final boolean isMDMInstalledWaveLink()
	{
		String packagename = getWaveLinkPackageName();
		return packagename != null;
	}

	public static String getWaveLinkPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// The prefix test is written inline here, with no separate isPackageValid, and
				// only a lowercased copy of the name is compared.
				if ( p.packageName.toLowerCase().startsWith("com.wavelink.android") )
					return p.packageName;
			}
		}
		catch(Exception ex)
		{		
		}
		return null;
	}	
}
