package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.EDTFileInfo;
import com.jallatia.edt.common.registry.FileStorageException;
import com.jallatia.edt.common.registry.FileStorageFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.configuration.ConfigurationResponseInvalidException;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.configuration.domain.ESSConfiguration;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.configuration.fileparsers.ConfigFileParser;
import com.jallatia.edt.internal.util.Base64;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gets the user's ESSConfiguration data and files.
 * 
 */
public class GetConfigurationModel extends AbstractServiceModel {
	/**
	 * Resolved when the class loads, so the log handler must be registered before this class is
	 * first used.
	 */
	private static LoggingFacade logger = 
		((LoggingFacade)HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
		.getLogger(GetConfigurationModel.class);
	
	protected ESSConfiguration fConfig;
	protected String fSecureId;

	/**
	 * Constructor, creates a new Configuration Model.
	 * 
	 * @param fGlobalServicesUrlIn
	 * 		URL of global services to get 
	 *      provisioning URL.
	 * @param fSecureIdIn
	 * 		The secureID that the URL will be retrieved for.
	 */
	public GetConfigurationModel(String fGlobalServicesUrlIn, String fSecureIdIn) {
		super(fGlobalServicesUrlIn);
		fSecureId = fSecureIdIn;
	}

	/**
	 * @return The ESSConfiguration object
	 */
	public ESSConfiguration getConfig() {
		return fConfig;
	}
	
	/**
	 * Provides a String list of the files to be retrieved from the provisioning 
	 * server. This list should contain the entire path with extension for the files. 
	 * 
	 * @return A String list of the files to be retrieved by GetConfiguration
	 * 
	 */
	protected String[] getFilesToRetrieve() {
		// Subclasses override this to request other files; parseReponse must expect the same
		// names.
		return new String[] { ConfigurationConstants.FILE_DEFAULT_PEM, 
				ConfigurationConstants.FILE_DEFAULT_EULA_FILENAME, 
				ConfigurationConstants.FILE_DEFAULT_POLICY_FILENAME, 
				ConfigurationConstants.FILE_DEFAULT_CONFIG_FILENAME };
	}
	
	/** {@inheritDoc} */
	public void invoke() throws ConfigurationResponseInvalidException {
		final FileStorageFacade fs;
		// Without a storage handler no local copies are used, every hash is sent as "0", and
		// nothing is stored afterwards.
		if (HandlerRegistry.hasHandler(HandlerType.FILE_STORAGE_FACADE)) {
			fs = (FileStorageFacade)HandlerRegistry.getHandler(HandlerType.FILE_STORAGE_FACADE);
		}
		else {
			fs = null;
		}
		final String[] filesToRetrieve = getFilesToRetrieve();
		final String[] hashes = new String[filesToRetrieve.length];
		final Hashtable files = new Hashtable();

		// hashes[i] pairs with filesToRetrieve[i]; both arrays go to the request in the same
		// order.
		for (int i = 0; i < filesToRetrieve.length; i++) {
			// "0" is sent when no local copy of the file is known
			hashes[i] = "0";
			if (fs != null) {
				final EDTFileInfo file = fs.retrieveFile(fSecureId, filesToRetrieve[i]);
				if (file != null) {
					logger.debug("Found existing file from handler: "
							+ file.getFileName() + " with hash: " + file.getFileHash());
					// The handler has retuned a file in its local storage so
					// first we put the original file information in the list
					// incase we do not have a replacement
					files.put(file.getFileName(), file);

					// The server's file information
					if (file.getFileHash() != null) {
						hashes[i] = file.getFileHash();
					}
				}
			}
		}

		// The request is built only after every hash is known, so the server can skip files whose
		// hash it recognises.
		final String xmlRequest = XMLSchema.ESM_CONFIG(
				filesToRetrieve, hashes, fSecureId);
		final Document doc;
		try {
			doc = XMLConnection.postXML(fUrl, xmlRequest);
		} catch (Exception e) {
		    throw getCommunicationException(xmlRequest, 
		        "Could not post XML", e);
		}

		if (doc == null) {
		    throw getCommunicationResponseException(xmlRequest,
                "Enroll account response was empty.");
		}

		// A rejected request is thrown before any file is stored, so local copies stay as they
		// were.
		if (!XMLConnection.checkXMLResponse(doc, "ESM_CONFIG", "OK")) {
		    throw new ConfigurationResponseInvalidException(
                "Server Rejected Request for ESM_CONFIG", fUrl);
		}

		NodeList fileList = doc.getElementsByTagName("File");
		if (fileList != null) {
			for (int i = 0; i < fileList.getLength(); i++) {
				final Node curFileNode = fileList.item(i);
				String name = null;
				String hash = null;
				String encoding = null;
				if (curFileNode != null) {
					final NamedNodeMap curProps = curFileNode.getAttributes();
					if (curProps != null) {
						if (curProps.getNamedItem("name") != null)
							name = curProps.getNamedItem("name").getNodeValue();
						if (curProps.getNamedItem("hash") != null)
							hash = curProps.getNamedItem("hash").getNodeValue();
						if (curProps.getNamedItem("encoding") != null)
							encoding = curProps.getNamedItem("encoding").getNodeValue();

						if (name != null) {
							// Content is read only when the name is new or the hash differs from
							// the local copy; a matching hash keeps the stored file.
							if (!(files.containsKey(name) && hash != null &&
								hash.equals(((EDTFileInfo) files.get(name))
								.getFileHash())) ) {
								// We want to add the file if:
								//        The file was originally not on the handler
								//    or  the file has a different hash in the handler
								
								String fileContent = null;
								byte[] rawContent = null;
								// Only "base64", in any letter case, is decoded to bytes; any
								// other or absent encoding keeps the text as a string.
								if (encoding != null && 
										encoding.equalsIgnoreCase("base64") &&
										curFileNode.getFirstChild() != null) {
									final String base64content = curFileNode
											.getFirstChild().getNodeValue();
									if (base64content != null) {
										rawContent = Base64.decode(base64content.getBytes());
									}
								}
								else if (curFileNode.getFirstChild() != null) {
									fileContent = curFileNode.getFirstChild().getNodeValue();
								}

								if (fileContent != null || rawContent != null) {
									files.put(name, (fileContent != null ? 
											new EDTFileInfo(name, hash, fileContent) :
												new EDTFileInfo(name, hash, rawContent) )
									);
									logger.debug("Added a new file: " + name + " with hash: "
											+ hash);
								}
								else {
									// A file listed for update with no content fails the whole
									// call, before anything is stored.
									throw new EmptyFileException(name, 5006);
								}
							} else {
								logger.debug("The file has not been updated: " + 
										name);
							}
						}
					}
				}
			}
		}
		
		// Also fails when the server returns nothing and no local copies exist.
		if (files.size() == 0) {
			throw new FileStorageException(5006);
		}
		
		// Now we update the file handler
		if (fs != null) {
			// Every file is written back, including unchanged local copies, and all of this
			// happens before parsing, so a parse failure still leaves the new files stored.
			final Enumeration fileKeys = files.keys();
			while (fileKeys.hasMoreElements()) {
				final EDTFileInfo file = (EDTFileInfo) 
				files.get(fileKeys.nextElement());
				fs.storeFile(fSecureId, file);
			}
		}
		
		// Making the call to parse the files from the client
		parseReponse(files);
	}

	/**
	 * A utility for parsing the reponse messages from the server. This is a 
	 * utility class and the configuration parser is called with default values
	 * on the file names.
	 * 
	 * @param files
	 * 		The hashtable to be parsed.
	 */
	protected void parseReponse(Hashtable files) {
		//Parsing ess_ks.pem file into ESSCommunicationConfiguration
		final ESSCommunicationConfiguration clientConfiguration;
		
		// The PEM must be text content; a base64-sent PEM has only raw bytes.
		if (files.containsKey(ConfigurationConstants.FILE_DEFAULT_PEM)) {
			clientConfiguration = new ESSCommunicationConfiguration(
					((EDTFileInfo) files.get(ConfigurationConstants.FILE_DEFAULT_PEM)).getFileContent().getBytes());
		} else {
			// Throw an exception since the communication configuration will
			// be incomplete
			throw new MissingPEMFileException("PEM file was not found.");
		}
		//Parsing config.ini file
		if (files.containsKey(ConfigurationConstants.FILE_DEFAULT_CONFIG_FILENAME)) {
			// Both the PEM and config.ini must be present; neither is optional.
			ConfigFileParser parser = new ConfigFileParser(((EDTFileInfo)files.get(
					ConfigurationConstants.FILE_DEFAULT_CONFIG_FILENAME)).getFileContent());
			clientConfiguration.setKeyServiceUrl(parser.getKsURL());
			clientConfiguration.setTrustServiceUrl(parser.getTsURL());
			clientConfiguration.setDigitalCourierUrl(parser.getDcURL());
			clientConfiguration.setHelpUrl(parser.getHelpURL());
		}
		else {
			// Throw an exception since the communication configuration will
			// be incomplete
			throw new MissingConfigFileException("Config file was not found.");
		}
		
		// The whole file table goes into the configuration, including files this method did not
		// parse.
		fConfig = new ESSConfiguration(clientConfiguration, files);
	}
}
