package com.lanretro.liveupdate;

import android.os.Bundle;

/**
 * The observer for getting any callback from LiveupdateManager 
 */
public interface LiveUpdateObserver {
	
	/**
	 * Reports the liveupdate state. refer to {@link LUStatus} for more details 
	 * @param status the current state of LiveupdateManager.
	 * @param result the data attached to the state.
	 */
	void reportState(LUStatus status,Bundle result);
	
	/**
	 * Reports the progress of the work. 
	 * @param percent the percent of the current work process. 
	 */
	void reportProgress(int percent);

	/**
	 * LiveUpdateHandler looks up values by ordinal (msg.arg1). Reordering or inserting entries
	 * changes which status a sent ordinal maps to, so new entries belong at the end.
	 */
	enum LUStatus {
		// first parameter of callback func reportState

		/* ---------------- total liveupdate -------------------- */
		/**
		 * all the update finished 
		 */
		LIVEUPDATE_COMPLETE, 
		
		/**
		 * error ,the network is not available 
		 */
		ERROR_NETWORK_NOT_AVAILABLE, 
		/**
		 * battery level is too low
		 */
		ERROR_BATTERY_IS_TOO_LOW,
		/**
		 * Reported when roaming is not allowed and the device is roaming.
		 */
		ERROR_NETWORK_ROAMING,
		/**
		 *  network just only allow to update with WIFI
		 */
		ERROR_WIFI_OFF,
		/**
		 * can't create working folder to download 
		 */
		ERROR_CREATE_FOLDER,
		
		/**
		 * connection to the server failed
		 */
		ERROR_CONNECT_SERVER_FAILED,
		
		
		/**
		 * The process-wide statuses end here; entries from here to the end are per component.
		 */
		LIVEUPDATE_EXCEPTION,

		LIVEUPDATE_CANCELED,

		/* ----------------- only single update----------------- */

		/**
		 * component prepares to download an update
		 */
		COMPONENT_START_DOWNLOAD,
		/**
		 * Callback for there don't need to update
		 */
		COMPONENT_ALREADY_LATEST,
		/**
		 * Callback for single downloader has update 
		 */
		COMPONENT_HAS_UPDATE,
		
		/**
		 * Per-component failure statuses; each one concerns a single component, not the whole run.
		 */
		COMPONENT_UPDATE_EXCEPTION,
		COMPONENT_ERROR_WHILE_UPDATE,

		COMPONENT_DOWNLOADING_CATALOG_FILE, 
		COMPONENT_PREPARE_UPDATES_LIST,
		COMPONENT_DOWNLOADING_UPDATE_FILE,

		COMPONENT_APPLY_SUCCESS,
		
		COMPONENT_APPLY_FAILED, 

		// Server is not available or can't connect server caused by other reason
		COMPONENT_CONNECT_SERVER_FAIL,
		// Callback for downloader don't need to update
		COMPONENT_NO_NEED_UPGRADE,

		COMPONENT_CANCELED,

		COMPONENT_DOWNLOAD_EXCEPTION 

	}
}
