/*
 * Checks for one exact package by requesting its PackageInfo with signatures from the platform
 * PackageManager through MainApp.Instance. The save and command methods forward to MDMBase, and
 * saveMDMData always returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;

public class MDMTestClient  extends MDMBase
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

	public static boolean isMDMInstalledMDMTest()
	{
		boolean val = false;
		
		try
		{
			PackageInfo info = MainApp.Instance.getPackageManager().getPackageInfo("com.fennolix.MDMTDClient", PackageManager.GET_SIGNATURES);
			
			if ( info != null )
			{
				val = true;
			}
		}
		catch(Exception ex)
		{
			// getPackageInfo throws NameNotFoundException when the package is absent, so the catch
			// logs through CallLogger and the method returns false.
			CallLogger.Log("Exception validating package : " + ex.getMessage());			
		}
		
		return val;
	}

}
