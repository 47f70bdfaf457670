/*
 * Holds fixed strings used by this package: a directory service URL, an API key setting, and the
 * display names for signing and encryption certificates.
 */
package com.fennolix.crypto.ew;

public class EWConstants {

	public static final String TESTING_GLOBAL_DIRECTORY_SERVICE_URL = "https://gsqa2.jallatia.net/ws/gs";
	public static final String TD_DEV_API_KEY = "YOUR_API_KEY";

	public static final String EW_SIGN_CERT_NAME = "JallaTia Signing Certificate";
	public static final String EW_ENC_CERT_NAME = "JallaTia Encryption Certificate";

}
