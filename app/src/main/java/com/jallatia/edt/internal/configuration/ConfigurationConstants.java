/*
 * File names that the configuration models request from the provisioning server and use as keys in
 * the returned file table.
 */
package com.jallatia.edt.internal.configuration;

/**
 * Various constants used in configuration-provisioning.
 * 
 */
public interface ConfigurationConstants {
	public static final String FILE_DEFAULT_PEM = "ess_ks.pem";
	public static final String FILE_DEFAULT_POLICY_FILENAME = "secureid.xml";
	public static final String FILE_DEFAULT_SECURE_MAIL_POLICY_FILENAME = "securemail.xml";
	public static final String FILE_DEFAULT_CONFIG_FILENAME = "config.ini";
	/**
	 * Requested alone by the intermediate-certificate model, which unzips it into certificates.
	 */
	public static final String FILE_DEFAULT_INTERMEDIATE_CERTIFICATES = "EwSubCACerts.zip";
	public static final String FILE_DEFAULT_EULA_FILENAME = "EULA_UTF8.txt";
}
