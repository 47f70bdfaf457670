package com.fennolix.nitroid;

import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.sym.SYMTodayHomeFragment;

/**
 * The main screen that LaunchMainScreen brings back: the today home screen. Its statics
 * (checkUpdate, checkLicensingForOutlook) and context-menu handlers are the home screen's.
 */
public class NitroidMain extends SYMTodayHomeActivity
{
	/**
	 * Forwards to the home fragment, so callers need not know the SYM class.
	 */
	public static void forceRefresh()
	{
		SYMTodayHomeFragment.forceRefresh();
	}
}
