/*
 * Unchecked exception for provisioning that ends with missing or partial configuration data.
 * Besides the message and optional cause, it can carry the communication settings and full
 * configuration that were built. These are attached through setters after construction, so each
 * getter returns null unless a caller set it.
 */
package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.EDTUncheckedException;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.configuration.domain.ESSConfiguration;

/**
 * This error is thrown when an error occurs during provisioning and the 
 * configuration data is either incomplete or not present.
 * 
 * 
 */
public class IncompleteConfigurationException extends EDTUncheckedException {
    private static final long serialVersionUID = -6022518430612818671L;

    /**
     * Holds whatever communication settings were produced before the failure.
     */
    protected ESSCommunicationConfiguration fCommConfig;
    protected ESSConfiguration fConfig;

    public IncompleteConfigurationException(String errorMessageIn){
        super(errorMessageIn);
    }

    public IncompleteConfigurationException(String errorMessageIn, Throwable causeIn){
        super(errorMessageIn, causeIn);
    }
    
    public ESSCommunicationConfiguration getCommunicationConfiguration() {
        return fCommConfig;
    }
    
    public ESSConfiguration getConfiguration() {
        return fConfig;
    }
    
    public void setCommunicationConfiguration(ESSCommunicationConfiguration commConfigIn) {
        fCommConfig = commConfigIn;
    }
    
    public void setConfiguration(ESSConfiguration configIn) {
        fConfig = configIn;
    }
}
