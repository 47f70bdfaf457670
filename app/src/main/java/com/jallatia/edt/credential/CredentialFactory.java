package com.jallatia.edt.credential;

import com.jallatia.edt.common.APIKeyException;
import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.impl.credential.CredentialFactoryImpl;

/**
 * <p>
 * The public facing factory responsible for retrieving an instance of 
 * {@link CredentialService} that is useful for registering, retrieving,
 * renewing, or recovering EDT credentials.
 * </p>
 */
public interface CredentialFactory {

	/**
	 * Shared factory obtained once from CredentialFactoryImpl when this interface is first
	 * initialized. Use this constant instead of creating an implementation directly.
	 */
	public static final CredentialFactory INSTANCE = CredentialFactoryImpl.getInstance();
	
	/**
	 * <p>
	 * Retrieve an instance of the {@link CredentialService} bound to the 
	 * given client configuration.
	 * </p>
	 * @param config The client configuration.
	 * @param apiKey The API Key for the client.
	 * @return An instance of the {@link CredentialService} as specified. 
	 * @throws APIKeyException Thrown if the provided API Key is not valid.
	 * @throws InvalidSecureIDException Thrown if the provided secure ID is not 
	 * valid.
	 */
	public CredentialService createCredentialService(ESSCommunicationConfiguration config,final String apiKey) throws APIKeyException, InvalidSecureIDException;

}
