/*
 * Carries the options for one live-update run, starting from fixed defaults; setBatteryThreshold
 * and setServerUrl throw IllegalArgumentException on bad input and then keep the previous value.
 */
package com.lanretro.liveupdate;

import android.text.TextUtils;

import java.net.URI;
import java.net.URL;

public class LiveUpdateSettings {
	
	/**
	 * A fraction, not a percent: 0.20 means 20%, matching the 0..1 range setBatteryThreshold
	 * checks.
	 */
	static final Float DEFAULT_BATTERY_THRESHOLD = 0.20f;
	
	private boolean batteryCheck = false;
	private boolean wifiOnly = false;
	private boolean roamingAllowed = true;
	private String serverUrl = "http://update-server.example/";
	private boolean networkCheck = true;
    private float batteryThreshold = DEFAULT_BATTERY_THRESHOLD;
    /**
     * forceUpdate, networkCheck and both 30000 timeouts have no setter here, so they keep these
     * initial values.
     */
    private boolean forceUpdate = false;
	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	
	public void setBatteryThreshold(float batteryThreshold) {
        if (batteryThreshold > 1 || batteryThreshold < 0) {
            throw new IllegalArgumentException("The battery threshold should be between 0 and 1, " +
                                                       "please check!");
        }
        this.batteryThreshold = batteryThreshold;
    }

	public void setServerUrl(String serverUrl) {
		// TextUtils.isEmpty is true for null as well as "", so both end in the empty-address
		// error.
		if (!TextUtils.isEmpty(serverUrl)) {
			String lowerCaseUrl = serverUrl.toLowerCase();
			if ((lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")) &&
						!lowerCaseUrl.startsWith("http:///") &&
						!lowerCaseUrl.startsWith("https:///")) {
				// Parsed only for validation: new URL rejects unknown protocols and toURI rejects
				// text that is not a valid URI, such as one containing a space.
				try {
					@SuppressWarnings("unused")
					URI validateUri = new URL(serverUrl).toURI();
				} catch (Exception e) {
					throw new IllegalArgumentException("Server address is in a bad format!", e);
				}
				this.serverUrl = serverUrl;
			} else {
				throw new IllegalArgumentException("Server address should begin with \"http://\" or \"https://\"!");
			}
		} else {
			throw new IllegalArgumentException("Server address cannot be null or empty!");
		}
	}
	
	public void setRoamingAllowed(boolean enable) {
		this.roamingAllowed = enable;
	}

	public boolean isNetworkCheck() {
		return networkCheck;
	}

	public String getServerUrl() {
		return serverUrl;
	}

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setBatteryCheck(boolean batteryCheck) {
    	this.batteryCheck = batteryCheck;
    }
    
	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public boolean isRoamingAllowed() {
		return roamingAllowed;
	}

	public float getBatteryThreshold() {
		return batteryThreshold;
	}

	public boolean isBatteryCheck() {
		return batteryCheck;
	}
	
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public int getConnectTimeout() {
		return this.connectTimeout;
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}
}
