package com.jallatia.edt.configuration;

import com.jallatia.edt.common.EDTCheckedException;

/**
 * <p>
 * Exception thrown when the response from the server containing the 
 * domain-wide client configuration data is malformed. In this 
 * case there is something wrong on the server and the request for 
 * configuration should be retried later.
 * </p>
 */
public class ConfigurationResponseInvalidException extends EDTCheckedException {

	/**
	 * Keep this value fixed so that serialized forms of the exception stay compatible.
	 */
	private static final long serialVersionUID = -8604240156765058267L;

	/**
	 * Constructor for this exception class allowing for setting the message
	 * and the provisioning service URL.
	 * @param s Any message text that may desired.
	 * @param psURL The URL of the provisioning service.
	 */
	public ConfigurationResponseInvalidException(String s, String psURL) {
		// The message goes to the superclass; the provisioning service URL is kept separately so a
		// caller can tell which environment to retry against.
		super(s);
		fPsURL = psURL;
	}
	
	/**
	 * @return The URL of the provisioning service for the environment against
	 * which this exception was thrown.
	 */
	public String getProvisioningServiceURL() {
		return fPsURL;
	}
	
	private String fPsURL;
	
}
