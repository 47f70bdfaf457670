package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.EDTFileInfo;

import java.util.Hashtable;

/**
 * Gets Branding Files.
 * 
 * 
 */
public class GetBrandingModel extends GetConfigurationModel {

	/**
	 * Never null after construction; a null argument becomes an empty array, so nothing is
	 * requested.
	 */
	protected String[] fBrandingFilesToRetrieve;
	protected EDTFileInfo[] fArchives;

	/**
	 * Constructor, creates a new Branding Model.
	 * 
	 * @param fGlobalServicesUrlIn
	 * 		URL of global services to get 
	 *      provisioning URL.
	 * @param fSecureIdIn
	 * 		The secureID that the URL will be retrieved for.
	 * @param brandingFilesToRetrieveIn
	 * 		The names of the branding files to get, null or zero length  
     *      causes no files to be retrieved.
	 */
	public GetBrandingModel(String fGlobalServicesUrlIn, String fSecureIdIn,
			String[] brandingFilesToRetrieveIn) {
		super(fGlobalServicesUrlIn, fSecureIdIn);
		fBrandingFilesToRetrieve = brandingFilesToRetrieveIn;
		if(fBrandingFilesToRetrieve == null) {
			fBrandingFilesToRetrieve = new String[0];
		}
	}

	/**
	 * Null until invoke() has parsed a response.
	 */
	public EDTFileInfo[] getArchives() {
		return fArchives;
	}

	/** {@inheritDoc} */
	protected String[] getFilesToRetrieve() {
		return fBrandingFilesToRetrieve;
	}
	
	/** {@inheritDoc} */
	protected void parseReponse(Hashtable files) {
		// Entries keep the order of the requested names, so fArchives[i] holds the file for
		// fBrandingFilesToRetrieve[i].
		fArchives = new EDTFileInfo[fBrandingFilesToRetrieve.length];
		for (int i = 0; i < fBrandingFilesToRetrieve.length; i++) {
			if (files.containsKey(fBrandingFilesToRetrieve[i])) {
				fArchives[i] = (EDTFileInfo) files.get(fBrandingFilesToRetrieve[i]);
			} else {
				// Any requested name absent from the response aborts parsing, leaving fArchives
				// partly filled.
				throw new MissingBrandingFileException("Branding file was not found: " + 
						fBrandingFilesToRetrieve[i]);
			}
		}
	}
}
