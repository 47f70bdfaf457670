package com.jallatia.edt.impl.configuration;

import com.jallatia.edt.common.APIKeyException;
import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.configuration.ConfigurationFactory;
import com.jallatia.edt.configuration.ConfigurationService;
import com.jallatia.edt.internal.common.ValidationUtils;

/**
 * The implementation of the configuration factory.
 */
public class ConfigurationFactoryImpl implements ConfigurationFactory {

    /**
     * The instance of the factory.
     */
    protected static ConfigurationFactory fInstance = null;

    /**
     * Hides the constructor for the factory.
     */
    private ConfigurationFactoryImpl() {

    }

    /**
     * @return an instance to the {@link ConfigurationFactory} interface.
     */
    public static ConfigurationFactory getInstance() {
        // Lazy creation has no synchronization, so two threads calling at once can each build an
        // instance; the factory holds no state, so either works.
        if (fInstance == null) {
            fInstance = new ConfigurationFactoryImpl();
        }
        return fInstance;
    }

    /**
     * Constructs a configuration service with the given secure ID and API key.
     * 
     * @param secureID
     *            the string user's secure id.
     * @param apiKey
     *            a valid API key.
     * @return a an instance of the {@link ConfigurationService} class.
     * @throws APIKeyException
     *             when the API key is invalid.
     * @throws InvalidSecureIDException
     *             when the string provided is invalid.
     */
    public ConfigurationService createConfigurationService(String secureID, String apiKey) throws APIKeyException,
        InvalidSecureIDException {
        // validate the inputs
        ValidationUtils.checkSecureID(secureID);
        // Both checks run before construction, so an invalid secure id is reported ahead of an
        // invalid key.
        ValidationUtils.checkAPIKey(apiKey);
        return new ConfigurationServiceImpl(secureID, apiKey);
    }

    /**
     * {@inheritDoc}
     */
    public ConfigurationService createConfigurationServiceWithGlobalServiceUrl(String globalServiceUrl, String secureID,
                                                                               String apiKey) throws APIKeyException,
        InvalidSecureIDException,
        ESSServerCommunicationException {

        // validate the inputs
        ValidationUtils.checkSecureID(secureID);
        ValidationUtils.checkAPIKey(apiKey);
        ConfigurationServiceImpl ecs = new ConfigurationServiceImpl(secureID, apiKey);
        // The lookup must follow construction because it fills in the provisioning URL on the new
        // instance; a network failure here surfaces as ESSServerCommunicationException and no
        // service is returned.
        ecs.lookupProvisionServiceURL(globalServiceUrl);
        return ecs;
    }

    /**
     * {@inheritDoc}
     */
    public ConfigurationService createConfigurationServiceWithProvisioningServiceUrl(String provisioningServiceUrl,
                                                                                     String secureID, String apiKey)
        throws APIKeyException, InvalidSecureIDException {
        // validate the inputs
        ValidationUtils.checkSecureID(secureID);
        ValidationUtils.checkAPIKey(apiKey);
        // An invalid provisioning URL is not rejected here; the constructor drops it and later
        // calls return empty or null results instead of failing.
        ConfigurationServiceImpl ecs = new ConfigurationServiceImpl(provisioningServiceUrl, secureID, apiKey);
        return ecs;
    }

}
