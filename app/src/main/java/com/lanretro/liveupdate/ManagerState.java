package com.lanretro.liveupdate;

/**
 * Represent the state of one {@link LiveUpdateManager}
 * 		 IDLE  	the state come from->  	 1. at the very beginning when not start a update process
 *									 		 2. when the manager finished an update process 
 * 
 * 		 RUNNING the state come from ->	when {@link LiveUpdateManager#start(LiveUpdateSettings, LiveUpdateObserver)}  
 *
 */
enum ManagerState {
	/**
	 * represent the LiveupdateManager has finished one lifecycle or was just created
	 */
	IDLE, 
	/**
	 * this represent the LiveupdateManager started one life cycle but not stop by finished or had error 
	 */
	RUNNING
}
