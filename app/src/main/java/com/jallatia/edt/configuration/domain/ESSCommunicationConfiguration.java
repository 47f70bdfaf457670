package com.jallatia.edt.configuration.domain;

import com.jallatia.edt.common.EDTFileInfo;
import com.jallatia.edt.common.registry.FileStorageException;
import com.jallatia.edt.common.registry.FileStorageFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.util.ByteUtils;

/**
 * <p>
 * Class representing the data element for ESS communication configuration 
 * settings. This is a domain-wide client set of configuration data which 
 * is required in communicating with an EDT Server.
 * </p>
 */
public class ESSCommunicationConfiguration {
	
	/**
	 * This class does not implement Serializable, so this field has no effect on its own.
	 * Persistence goes through serialize and load instead.
	 */
	private static final long serialVersionUID = -684155640864948234L;

	/**
	 * @param ksPemFileContent the PEM certificate blob to set
	 */
	public ESSCommunicationConfiguration(final byte[] ksPemFileContent) {
		// The PEM content is stored by reference, not copied, so later changes to the caller's
		// array show through here.
		this.ksPemFileContent = ksPemFileContent;
	}

	/**
	 * @return the apiKey
	 */
	public String getApiKey() {
		return apiKey;
	}

	public String getDigitalCourierUrl() {
		return digitalCourierUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	/**
	 * @return the keyServiceUrl
	 */
	public String getKeyServiceUrl() {
		return keyServiceUrl;
	}

	/**
	 * @return the ksPemFileContent
	 */
	public byte[] getPEMFileContent() {
		return ksPemFileContent;
	}

	/**
	 * @return the trustServiceUrl
	 */
	public String getTrustServiceUrl() {
		return trustServiceUrl;
	}

	/**
	 * @param apiKey the apiKey to set
	 */
	public void setApiKey(final String apiKey) {
		this.apiKey = apiKey;
	}

	public void setDigitalCourierUrl(final String digitalCourierUrl) {
		this.digitalCourierUrl = digitalCourierUrl;
	}

	public void setHelpUrl(final String helpUrl) {
		this.helpUrl = helpUrl;
	}

	/**
	 * @param keyServiceUrl the keyServiceUrl to set
	 */
	public void setKeyServiceUrl(final String keyServiceUrl) {
		this.keyServiceUrl = keyServiceUrl;
	}

	/**
	 * @param ksPemFileContent the ksPemFileContent to set
	 */
	@SuppressWarnings("unused")
	protected void setKsPemFileContent(final byte[] ksPemFileContent) {
		this.ksPemFileContent = ksPemFileContent;
	}

	/**
	 * @param trustServiceUrl the trustServiceUrl to set
	 */
	public void setTrustServiceUrl(final String trustServiceUrl) {
		this.trustServiceUrl = trustServiceUrl;
	}

	/**
     * Serializes this object to persistence using {@link FileStorageFacade}
     * if it is available.
     * 
     * @param secureId The secure ID for this configuration.
     * @param fileName the file name where the data should be persisted to the
     * retrieval key of {@link FileStorageFacade} 
     * @return True if the operation was successful, false otherwise.  
     */
    public boolean serialize(String secureId, String fileName) {
        boolean success = false;
        if(HandlerRegistry.hasHandler(HandlerType.FILE_STORAGE_FACADE)) {
            // The secure ID is checked first because it is the storage key, and PEM content is
            // required before any file is written. Both failures only log and return false.
            if(!ValidationUtils.checkSecureID(secureId)) {
                LOGGER.warn(
                    "Attempted to serialize configuration with invalid secure ID: " 
                    + secureId);
            } else if (ksPemFileContent == null) {
                LOGGER.warn(
                    "Attempted to serialize configuration with incomplete content for: " 
                    + secureId);
            } else {
                // The file holds exactly six fields, one per line, in the order that load reads
                // them back. A null URL or API key is written as the text "null", and load would
                // then read that string rather than null.
                StringBuffer sb = new StringBuffer();
                sb.append(getApiKey() + LINE_BREAK);
                sb.append(getKeyServiceUrl() + LINE_BREAK);
                sb.append(getTrustServiceUrl() + LINE_BREAK);
                // The PEM bytes are turned into text with the platform default charset, and load
                // uses the same default to turn them back into bytes. If the PEM text itself
                // contains line breaks, the file will have more than six lines and load joins
                // the middle lines back into the PEM text.
                sb.append(new String(getPEMFileContent()) + LINE_BREAK);
                sb.append(getHelpUrl() + LINE_BREAK);
                sb.append(getDigitalCourierUrl() + LINE_BREAK);
                // We are storing not retrieving but the info is the same
                // so we just use it here.
                EDTFileInfo fileInfo = new EDTFileInfo(fileName, sb.toString());
                try {
                    FileStorageFacade fsf = 
                        (FileStorageFacade)HandlerRegistry.getHandler(HandlerType.FILE_STORAGE_FACADE);
                    fsf.storeFile(secureId, fileInfo);
                    success = true;
                } catch(FileStorageException fse) {
                    LOGGER.error(
                        "Could not store file with "
                        + "ESSCommunicationConfiguration under "
                        + fileName + " for " + secureId, fse);
                    // Every failure, including a missing storage handler, leads to a false return.
                    // No exception reaches the caller.
                    success = false;
                }
            }
        }
        return success;
    }
    
    /**
     * Retrieves from persistence the requested {@link ESSCommunicationConfiguration}
     * object.  There can be at most one {@link ESSCommunicationConfiguration} per secure ID.
     * The {@link FileStorageFacade} retrieved from {@link HandlerRegistry} is 
     * used to retrieve the data.
     * 
     * @param secureId The secure ID for this configuration.
     * @param filename The file name where this configuration is stored.
     * @return  The {@link ESSCommunicationConfiguration} retrieved or null if
     * an object was not found for this secure ID under the file name provided.
     */
    public static ESSCommunicationConfiguration load(String secureId, String filename) {
        ESSCommunicationConfiguration communicationConfiguration = null;
        if(HandlerRegistry.hasHandler(HandlerType.FILE_STORAGE_FACADE)) {
            if(!ValidationUtils.checkSecureID(secureId)) {
                LOGGER.warn(
                    "Attempted to serialize configuration with invalid secure ID: " 
                    + secureId);
            } else {
                try {
                    FileStorageFacade fsf = 
                        (FileStorageFacade)HandlerRegistry.getHandler(HandlerType.FILE_STORAGE_FACADE);
                    EDTFileInfo fileInfo = fsf.retrieveFile(secureId, filename);
                    if(fileInfo == null) {
                        LOGGER.error(
                            "Could not retrieve file named "
                            + filename + " for " + secureId);
                    } else {
                        String fileContent = fileInfo.getFileContent();
                        // The file is split on the platform line separator, so a file written on a
                        // platform with a different separator will not split into six lines.
                        // Java's split also drops trailing empty strings, so a file whose last
                        // field is empty yields fewer than six lines and is rejected.
                        String [] lines = fileContent.split(LINE_BREAK);
                        // Fewer than six lines is treated as corrupt, and load returns null
                        // instead of a partly filled object.
                        if(lines.length < 6) {
                            LOGGER.error(
                                "Incorrect number of lines found in file.");
                        } else {
                            // 0 - API key
                            // 1 - keyservice url
                            // 2 - trustservice url
                            // 3 .. n-3 - ksPemFileContent (may span several lines)
                            // n-2 - helpurl
                            // n-1 - digital courier url
                            StringBuffer pem = new StringBuffer(lines[3]);
                            for(int i = 4; i < lines.length - 2; i++) {
                                pem.append(LINE_BREAK).append(lines[i]);
                            }
                            communicationConfiguration = new ESSCommunicationConfiguration(pem.toString().trim().getBytes());
                            communicationConfiguration.setApiKey(lines[0].trim());
                            communicationConfiguration.setKeyServiceUrl(lines[1].trim());
                            communicationConfiguration.setTrustServiceUrl(lines[2].trim());
                            communicationConfiguration.setHelpUrl(lines[lines.length - 2].trim());
                            communicationConfiguration.setDigitalCourierUrl(lines[lines.length - 1].trim());
                        }
                    }
                } catch(FileStorageException fse) {
                    LOGGER.error(
                        "Could not retrieve file named "
                            + filename + " for " + secureId, fse);
                    // Storage errors, like a missing file or a failed check, end with a null
                    // return. Callers need to handle null and should not expect an exception.
                    communicationConfiguration = null;
                }
            }
        }
        return communicationConfiguration;
    }
    
    /**
     * equals is overridden without hashCode, so equal instances may hash differently in hash-based
     * collections. The PEM bytes are compared by content, not by reference.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o instanceof ESSCommunicationConfiguration) {
            ESSCommunicationConfiguration impl = (ESSCommunicationConfiguration)o;
            isEqual = 
                ValidationUtils.areStringsEqual(getApiKey(), impl.getApiKey()) &&
                ValidationUtils.areStringsEqual(getKeyServiceUrl(), impl.getKeyServiceUrl()) &&
                ValidationUtils.areStringsEqual(getTrustServiceUrl(), impl.getTrustServiceUrl()) &&
                ValidationUtils.areStringsEqual(getHelpUrl(), impl.getHelpUrl()) &&
                ValidationUtils.areStringsEqual(getDigitalCourierUrl(), impl.getDigitalCourierUrl()) &&
                ByteUtils.isEqual(getPEMFileContent(), impl.getPEMFileContent());
        }
        return isEqual;
    }
    
	/**
	 * This lookup runs during class initialization, so the log facade handler must be registered
	 * before this class is first used.
	 */
	private static LoggingFacade LOGGER = 
		((LoggingFacade)HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(
		        ESSCommunicationConfiguration.class);
	
	/**
	 * The separator depends on the platform, which ties files written by serialize to the platform
	 * that reads them.
	 */
	private static final String LINE_BREAK = System.getProperty("line.separator");

	private String apiKey;
	
	private String keyServiceUrl;

	private String trustServiceUrl;
	private String helpUrl;
	private String digitalCourierUrl;
	
	private byte[] ksPemFileContent;
}
