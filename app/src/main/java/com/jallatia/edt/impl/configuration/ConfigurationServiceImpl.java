package com.jallatia.edt.impl.configuration;

import com.jallatia.edt.common.APIKeyException;
import com.jallatia.edt.common.EDTFileInfo;
import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.configuration.ConfigurationResponseInvalidException;
import com.jallatia.edt.configuration.ConfigurationService;
import com.jallatia.edt.configuration.domain.ESSConfiguration;
import com.jallatia.edt.internal.common.EDTRuntimeException;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.common.communication.ConnectionConstants;
import com.jallatia.edt.internal.common.communication.URLNotValidException;
import com.jallatia.edt.internal.configuration.GetBrandingModel;
import com.jallatia.edt.internal.configuration.GetConfigurationModel;
import com.jallatia.edt.internal.configuration.GetIntermediateCertificatesModel;
import com.jallatia.edt.internal.configuration.GetProvisioningURLModel;

/**
 * Obtains account configuration data that is required to provide additional services.
 */
public class ConfigurationServiceImpl implements ConfigurationService, ConnectionConstants {

  /** The logger. */
  private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
      .getLogger(ConfigurationServiceImpl.class);

  /** The user's ID needed for server communication. */
  protected String fSecureID;

  /** The API key needed to communicate with server. */
  protected String fApiKey;

  /** The URL to the provision service to send a request to. */
  protected String fProvisioningServiceUrl;

  /**
   * Constructor.
   * 
   * @param secureID
   *          the user's secure ID, for server communication.
   * @param apikey
   *          the API Key.
   */
  ConfigurationServiceImpl(String secureID, String apikey) {
    fSecureID = secureID;
    fApiKey = apikey;
  }

  /**
   * Constructor.
   * 
   * @param provisioningUrl
   *          the URL to the provision service; ignored when it is not a valid URL.
   * @param secureID
   *          the user's secure ID.
   * @param apiKey
   *          the API Key.
   */
  ConfigurationServiceImpl(String provisioningUrl, String secureID, String apiKey) {
    this(secureID, apiKey);
    // An invalid URL leaves the field null, which every fetch method treats as "not configured"
    // rather than an error.
    if (ValidationUtils.checkURL(provisioningUrl)) {
      fProvisioningServiceUrl = provisioningUrl;
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getAPIKey() {
    return fApiKey;
  }

  /**
   * {@inheritDoc}
   */
  public EDTCertificate[] getAllIntermediateCertificates() throws ConfigurationResponseInvalidException, ESSServerCommunicationException {

    EDTCertificate[] edtCertificates;
    // validate the state
    validateState();

    // check the url before configuration service is used
    if (!ValidationUtils.checkURL(fProvisioningServiceUrl)) {
      // return an empty array
      edtCertificates = new EDTCertificate[0];
    } else {

      // get all intermediate certificates
      logger.debug("Performing getAllIntermediateCertificates for " + fSecureID);
      GetIntermediateCertificatesModel model = new GetIntermediateCertificatesModel(fProvisioningServiceUrl, getSecureID());
      model.invoke();
      edtCertificates = model.getIntermediateCertificates();
    }

    // return the certificates
    return edtCertificates;
  }

  /**
   * Gets the branding zip archive from the JALLATIA web service.
   * 
   * @return An instance of the {@link EDTFileInfo} representing the branding zip.
   * @throws ConfigurationResponseInvalidException
   *           when the response from the service cannot be parsed back to the XML object.
   */
  public EDTFileInfo getBrandingArchive() throws ConfigurationResponseInvalidException {
    String[] requestedArchives = { "BrandingCustom.zip" };
    EDTFileInfo[] archives = getBrandingArchives(requestedArchives);
    // Returns the first archive only, or null when the service returned null or nothing.
    return (archives == null || archives.length == 0) ? null : archives[0];
  }

  /**
   * Gets the branding zip archive(s) from the JALLATIA web service.
   * 
   * @param brandingArchiveNames
   *          the names of the archive(s) that you want from the web service.
   * @return An array of {@link EDTFileInfo} representing the branding zip(s).
   * @throws ConfigurationResponseInvalidException
   *           when the response from the service cannot be parsed back to the XML object.
   */
  public EDTFileInfo[] getBrandingArchives(String[] brandingArchiveNames) throws ConfigurationResponseInvalidException {
    EDTFileInfo[] edtFileInfoArray;
    // validate the state
    validateState();

    // ensure that the provisioning URL is valid
    if (!ValidationUtils.checkURL(fProvisioningServiceUrl)) {
      // return an empty array
      edtFileInfoArray = new EDTFileInfo[0];
    } else if (brandingArchiveNames == null) {
      // there must be at least one filename
      throw new EDTRuntimeException("No branding file was requested");
    } else if (brandingArchiveNames.length == 0) {
      // there must be a positive number of filenames
      throw new EDTRuntimeException("No branding file was requested");
    } else {
      // get all archive files with specified names
      logger.debug("Performing getBrandingArchives for " + fSecureID);
      GetBrandingModel model = new GetBrandingModel(fProvisioningServiceUrl, getSecureID(), brandingArchiveNames);
      model.invoke();
      edtFileInfoArray = model.getArchives();
    }

    return edtFileInfoArray;
  }

  /**
   * Gets the account configuration for the user's ID, which is supplied in the constructor of the
   * {@link ConfigurationServiceImpl}.
   * 
   * @return a configuration object containing various configuration parameters.
   * @throws ESSServerCommunicationException
   *           thrown when there is an issue communicating with the server such as a network issue.
   * @throws ConfigurationResponseInvalidException
   *           thrown when the config response is invalid for some reason.
   */
  public ESSConfiguration getConfiguration() throws ESSServerCommunicationException, ConfigurationResponseInvalidException {

    ESSConfiguration oESSConfiguration;

    // validate the state
    validateState();

    // check the url before configuration service is used
    if (!ValidationUtils.checkURL(fProvisioningServiceUrl)) {
      // return a null value
      oESSConfiguration = null;
    } else {

      // get the configuration data for the account tied to the secure id
      logger.debug("Performing getConfiguration for " + fSecureID);
      GetConfigurationModel model = new GetConfigurationModel(fProvisioningServiceUrl, getSecureID());
      model.invoke();
      oESSConfiguration = model.getConfig();

      // only set the API Key for that particular configuration if it is not null.
      if (oESSConfiguration != null) {
        oESSConfiguration.getCommunicationConfiguration().setApiKey(getAPIKey());
      }
    }

    // return the configuration
    return oESSConfiguration;
  }

  /**
   * {@inheritDoc}
   */
  public String getSecureID() {
    return fSecureID;
  }

  /**
   * Retrieves the provision service url given a generic url.
   * 
   * This method needs to be called when a known provision url does not exist. ie. JallaTia global url.
   * 
   * @param globalServiceUrl
   *          the generic global JallaTia provision service url.
   * @throws ESSServerCommunicationException
   *           thrown when there is an issue communicating with the server such as a network issue.
   */
  public void lookupProvisionServiceURL(String globalServiceUrl) throws ESSServerCommunicationException {

    // validate state
    validateState();

    // only look up when a valid URL has been specified
    if (ValidationUtils.checkURL(globalServiceUrl)) {

      // strip surrounding white space from the URL
      String updatedUrl = globalServiceUrl.trim();

      // look up provision service URL via the global service
      logger.debug("Performing lookupProvisionServiceUrl for " + fSecureID);
      GetProvisioningURLModel model = new GetProvisioningURLModel(updatedUrl, getSecureID());
      model.invoke();
      // The field is overwritten before validation, so a failed check below leaves the invalid URL
      // stored on this instance.
      fProvisioningServiceUrl = model.getProvisioningURL();

      // ensure that the retrieved provisioning service URL is valid
      if (!ValidationUtils.checkURL(fProvisioningServiceUrl)) {
        // URLNotValidException propagates from here even though the method declares only
        // ESSServerCommunicationException.
        throw new URLNotValidException(fProvisioningServiceUrl, "The retrieved provisioning service URL is invalid.");
      }

      // trim white space on the retrieved URL
      fProvisioningServiceUrl = fProvisioningServiceUrl.trim();
    }
  }

  /**
   * Validates the state of this instance before performing the action.
   * 
   * @throws APIKeyException
   *           when the API Key is invalid.
   * @throws InvalidSecureIDException
   *           when the secure id is invalid.
   */
  protected void validateState() throws APIKeyException, InvalidSecureIDException {
    // validate the secure id
    ValidationUtils.checkSecureID(getSecureID());

    // validate the api key
    ValidationUtils.checkAPIKey(getAPIKey());
  }
}
