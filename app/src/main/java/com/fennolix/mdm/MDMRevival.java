/*
 * Checks for one exact package by asking the platform PackageManager, reached through
 * MainApp.Instance, for its PackageInfo with signatures. The save and command methods just forward
 * to MDMBase, and saveMDMData always returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;

public class MDMRevival extends MDMBase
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
	
	public static final boolean isMDMInstalledRevival()
	{
		boolean val = false;
		
		try
		{
			PackageInfo info = MainApp.Instance.getPackageManager().getPackageInfo("se.theinstitution.revival", PackageManager.GET_SIGNATURES);
			
			if ( info != null )
			{
				val = true;
			}
		}
		catch(Exception ex)
		{
			// An absent package makes getPackageInfo throw NameNotFoundException, so a missing
			// package ends up here, is logged through CallLogger, and yields false.
			CallLogger.Log("Exception validating package : " + ex.getMessage());			
		}
		
		return val;
	}
}
