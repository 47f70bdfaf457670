package com.lanretro.liveupdate;

/**
 * This represent the state on {@link LiveUpdateManager} liveupdate start process 
 *
 */
public enum StartResult {
	/**
	 * the result of {@link LiveUpdateManager#start(LiveUpdateSettings, LiveUpdateObserver)} return, anyone can use the result for check the status
	 * 
	 */
	SUCCESS,
	/**
	 * the result of {@link LiveUpdateManager#start(LiveUpdateSettings, LiveUpdateObserver)} return, anyone can use the result for check the status
	 */
	ALREADY_RUN
}
