package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.EDTUncheckedException;

/**
 * Error thrown when a Provisioning Services URL cannot be found
 * by the global services server for a user.
 * 
 * 
 */
public class ProvisioningServicesURLNotFoundException extends EDTUncheckedException {
    private static final long serialVersionUID = 8787001242237790265L;

    protected String fGSUrl;
    protected String fSecureId;

    /**
     * This form carries no message; callers set an error code instead.
     */
    public ProvisioningServicesURLNotFoundException(
    		String globalServicesUrlIn, String secureIdIn){
    	fGSUrl = globalServicesUrlIn;
    	fSecureId = secureIdIn;
    }
    
    public ProvisioningServicesURLNotFoundException(
    		String globalServicesUrlIn, String secureIdIn, String messageIn){
        super(messageIn);
    	fGSUrl = globalServicesUrlIn;
    	fSecureId = secureIdIn;
    }

    /**
     * @return the Global Services URL that was used to look up the provisioning
     * server/services.
     */
    public String getGlobalServicesURL() {
    	// Returns the global services URL passed at construction.
    	return fGSUrl;
    }
    
    /**
     * @return the secure ID which could not be looked up on the 
     * global services server.
     */
    public String getSecureId() {
    	return fSecureId;
    }
}
