/*
 * Looks for an installed MDM agent by scanning installed packages for a fixed package-name prefix.
 * Saving and command handling are passed straight to MDMBase.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 
 * Zenprise specific MDM object
 *
 */
public class MDMZenprise extends MDMBase {
	
	@Override
	protected boolean saveMDMData()
	{
		super.saveMDMData();
		return true;
	}	
	
	@Override
	public boolean processCommand(String XmlCommand,StringBuilder sbErrorMsg)
	{
		boolean bRetVal=super.processCommand(XmlCommand,sbErrorMsg);
		
		return bRetVal;
	}
	
	
	public final static boolean isMDMInstalledZenprise()
	{
		String pkg=getZenprisePackageName();
		return pkg!=null;
	}

	/**
	 * Returns the first package from MDMBase.getPackages whose name passes isPackageValid, in list
	 * order. It returns null when the list is null, nothing matches, or any exception is thrown
	 * during the scan.
	 */
	public static String getZenprisePackageName() {
		
		try {
			List<PackageInfo> packages=MDMBase.getPackages();
			if (packages!=null)
			{
				for (PackageInfo p : packages)
				{
					if (isPackageValid(p.packageName))
					{
						return p.packageName;
					}
				}
			}
		}catch (Exception ex)
		{
		}
		return null;
	}

	public static boolean isPackageValid(String packagename) {
		
		// This matches the bare prefix exactly, or any subpackage that follows it with a dot,
		// ignoring case. A name sharing the letters but lacking the dot does not match, and a null
		// name throws.
		return packagename.equalsIgnoreCase("com.zenprise") || packagename.toLowerCase().startsWith("com.zenprise.");
	}
}
