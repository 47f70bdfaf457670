package com.fennolix.activesync;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// checks every host name against the session using the platform's default verifier
public class AllHostNameVerifier implements HostnameVerifier {

	/**
	 * Resolved once when the class loads, so a default verifier installed later is not picked up
	 * by this class.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public AllHostNameVerifier() {
	}

	@Override
	public boolean verify(String host, SSLSession session) {
		// The result is whatever the platform verifier decides for this host and session.
		return PLATFORM_VERIFIER.verify(host, session);
	}
}
