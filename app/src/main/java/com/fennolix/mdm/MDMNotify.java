/*
 * Looks for a package whose name equals one of two fixed values, ignoring case, in the inherited
 * getPackages list, and isMDMInstalledNotify reports whether one was found. saveMDMData and
 * processCommand delegate to MDMBase, with saveMDMData always returning true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMNotify extends MDMBase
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

	/**
	 * Matching is exact rather than by prefix, so a name that only begins with either value is
	 * rejected.
	 */
	public static boolean isValidPackageName(String val)
	{
		return 	val.equalsIgnoreCase("net.notify.notifymdm") 
				|| val.equalsIgnoreCase("net.notify.zenworks");
	}
	
	public static final boolean isMDMInstalledNotify()
	{
		String packagename = getNotifyPackageName();
		
		return packagename != null;
	}
	
	public static String getNotifyPackageName()
	{
		try
		{
			List<PackageInfo> packages = getPackages();
			if ( packages == null) return null;
			
			for (PackageInfo p : packages )
			{
				// A null packageName would throw here, and the catch then ends the whole scan with
				// null instead of skipping that entry.
				if ( isValidPackageName(p.packageName.toLowerCase()) )
					return p.packageName;
			}
		}
		catch(Exception ex)
		{		
		}
		return null;
	}

}
