package com.jallatia.edt.configuration;

import com.jallatia.edt.common.EDTFileInfo;
import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.configuration.domain.ESSConfiguration;

/**
 * <p>
 * The public facing service that allows for retrieving the domain-wide 
 * client configuration data for the corresponding domain against which
 * it is configured.
 * </p>
 */
public interface ConfigurationService {

	/**
	 * <p>
	 * Method used for retrieving the EDT client configuration.
	 * </p>
	 * <p>
	 * Throws:
	 * <ul>
	 * <li><code>ESSServerCommunicationException</code> if the request to the
	 * server was not successful.</li>
	 * <li><code>ConfigurationResponseInvalidException</code> if the server
	 * response did not contain the required information.</li>
	 * </ul>
	 * </p>
	 * @return The domain-wide ESSConfiguration data needed to encrypt-decrypt 
	 * EDT messages.
	 * @throws ESSServerCommunicationException Thrown if an issue occurred 
	 * communicating with the server.
	 * @throws ConfigurationResponseInvalidException Thrown if an issued occurred
	 * on the server in regards to the configuration information.
	 */
	public ESSConfiguration getConfiguration() throws ConfigurationResponseInvalidException, ESSServerCommunicationException;

	/**
	 * <p>
	 * Method used for retrieving SDK branding archive file. The file
	 * is internal to the SDK and named 'sdk.branding.zip' which the standard SDK
	 * uses for the produced EDT messages.
	 * </p>
	 * <p>
	 * Throws:
	 * <ul>
	 * <li><code>ESSServerCommunicationException</code> if the request to the
	 * server was not successful.</li>
	 * <li><code>ConfigurationResponseInvalidException</code> if the server
	 * response did not contain the required information.</li>
	 * </ul>
	 * </p>
	 * @return the SDK branding archive.
	 * @throws ESSServerCommunicationException Thrown if an issue occurred 
	 * communicating with the server.
	 * @throws ConfigurationResponseInvalidException Thrown if an issued occurred
	 * on the server in regards to the configuration information.
	 */
	public EDTFileInfo getBrandingArchive() throws ConfigurationResponseInvalidException, ESSServerCommunicationException;
	
	/**
	 * <p>
	 * Method used for retrieving specific branding archives. The file
	 * names specified maps to the source file that was used in creating 
	 * the branding assets for a given domain.
	 * </p>
	 * <p>
	 * Throws:
	 * <ul>
	 * <li><code>ESSServerCommunicationException</code> if the request to the
	 * server was not successful.</li>
	 * <li><code>ConfigurationResponseInvalidException</code> if the server
	 * response did not contain the required information.</li>
	 * </ul>
	 * </p>
	 * @param brandingFiles the names of the branding archives to retrieve.
	 * @return the requested branding archives.
	 * @throws ESSServerCommunicationException Thrown if an issue occurred 
	 * communicating with the server.
	 * @throws ConfigurationResponseInvalidException Thrown if an issued occurred
	 * on the server in regards to the configuration information.
	 */
	public EDTFileInfo[] getBrandingArchives(String[] brandingFiles) throws ConfigurationResponseInvalidException, ESSServerCommunicationException;
	
	/**
	 * <p>
	 * Method used for retrieving all intermediate CA certificates associated 
	 * with a given EDT Server domain.
	 * </p>
	 * <p>
	 * Throws:
	 * <ul>
	 * <li><code>ESSServerCommunicationException</code> if the request to the
	 * server was not successful.</li>
	 * <li><code>ConfigurationResponseInvalidException</code> if the server
	 * response did not contain the required information.</li>
	 * </ul>
	 * </p>
	 * @return Array of <code>com.jallatia.edt.common.pki.EDTCertificate</code> objects
	 * @throws ESSServerCommunicationException Thrown if an issue occurred 
	 * communicating with the server.
	 * @throws ConfigurationResponseInvalidException Thrown if an issued occurred
	 * on the server in regards to the configuration information.
	 */
	public EDTCertificate[] getAllIntermediateCertificates() throws ConfigurationResponseInvalidException, ESSServerCommunicationException;

	/**
	 * @return The secure ID associated with this configuration service.
	 */
	String getSecureID();

	/**
	 * @return The API Key associated with this configuration service.
	 */
	String getAPIKey();
}
