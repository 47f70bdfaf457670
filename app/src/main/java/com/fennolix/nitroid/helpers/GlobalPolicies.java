package com.fennolix.nitroid.helpers;

/**
 * Policies that hold for the whole app, whatever the account: links in items are not opened when
 * DisableLinks is set, and a positive EmailHistoryLimit caps the mail history in days.
 */
public class GlobalPolicies
{
	public static boolean DisableLinks = false;
	/**
	 * Zero, the default, leaves the history uncapped.
	 */
	public static int EmailHistoryLimit = 0;
}
