package com.jallatia.edt.configuration;

import com.jallatia.edt.common.APIKeyException;
import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.impl.configuration.ConfigurationFactoryImpl;

/**
 * <p>
 * The public facing factory responsible for retrieving an instance of 
 * {@link ConfigurationService} that is useful for retrieving the client 
 * configuration. Configurations are generally needed when 
 * interfacing with a 
 * {@link com.jallatia.edt.credential.CredentialService}.
 * </p>
 */
public interface ConfigurationFactory {

	/**
	 * Shared factory obtained once from ConfigurationFactoryImpl when this interface is first
	 * initialized. Callers should use this constant rather than constructing an implementation, so
	 * every caller gets the same factory.
	 */
	public static final ConfigurationFactory INSTANCE = ConfigurationFactoryImpl.getInstance();
	
	/**
	 * <p>
	 * Retrieve an instance of the {@link ConfigurationService} that uses 
	 * a specific URL to reach the Global Configuration service.
	 * </p>
	 * @param secureID The Secure ID for the client.
	 * @param apiKey The API Key for the client.
	 * @param globalServiceUrl The Global Configuration URL.
	 * @return An instance of the {@link ConfigurationService} as specified. 
	 * @throws APIKeyException Thrown if the provided API Key is not valid.
	 * @throws ESSServerCommunicationException Thrown if the server cannot be reached. 
	 * @throws InvalidSecureIDException Thrown if the provided secure ID is not 
	 * valid.
	 */
	public ConfigurationService createConfigurationServiceWithGlobalServiceUrl(final String secureID, final String apiKey, final String globalServiceUrl) throws APIKeyException, ESSServerCommunicationException, InvalidSecureIDException;

	/**
	 * <p>
	 * Retrieve an instance of the {@link ConfigurationService} that uses 
	 * a specific URL to reach the Provisioning Configuration service.
	 * </p>
	 * @param secureID The Secure ID for the client.
	 * @param apiKey The API Key for the client.
	 * @param provisioningServiceUrl The Provisioning Configuration URL.
	 * @return An instance of the {@link ConfigurationService} as specified. 
	 * @throws APIKeyException Thrown if the provided API Key is not valid.
	 * @throws InvalidSecureIDException Thrown if the provided secure ID is not 
	 * valid.
	 */
	public ConfigurationService createConfigurationServiceWithProvisioningServiceUrl(final String secureID, final String apiKey, final String provisioningServiceUrl) throws APIKeyException, InvalidSecureIDException;
}
