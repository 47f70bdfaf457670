package com.fennolix.mdm.rover;

import android.content.Context;
import android.content.Intent;

import com.fennolix.nitroid.helpers.CallLogger;

/**
 * 
 * Helper class for Rover integration
 *
 */
public class RoverHelpers {

	/**
	 * Launch the Rover mail configuration screen
	 * @param mainContext
	 *  the context used to start the activity
	 */

	public static void LaunchRover(Context mainContext)
	{
		try {
			Intent iLaunch=new Intent();
			// Implicit intent with an action only; if no activity handles it, startActivity throws
			// and the exception is logged rather than passed on.
			iLaunch.setAction("rover.launch.mailconfigscreen");
			
			
			mainContext.startActivity(iLaunch);
			
		}catch (Exception ex)
		{
			CallLogger.Log("Exception launching configuration",ex);
		}
	}
}
