/*
 * Fetches the account's intermediate certificates by reusing the inherited invoke flow with a
 * one-entry file list: invoke sends any locally stored hash, posts the request, stores new or
 * changed files, then calls parseReponse. parseReponse unzips the archive and turns each entry
 * into a certificate. The PKI and zip helpers are looked up in the constructor, so both handlers
 * must be registered before a model is created.
 */
package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.EDTFileInfo;
import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.PKIFacade;
import com.jallatia.edt.common.registry.ZipArchiveFacade;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gets the intermediate certificates for the account.
 * 
 * 
 */
public class GetIntermediateCertificatesModel
		extends GetConfigurationModel {
	private static LoggingFacade logger = 
		((LoggingFacade)HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
		.getLogger(GetIntermediateCertificatesModel.class);
	
	protected EDTCertificate[] fIntermediateCertificates;
	protected String fSecureId;
	protected PKIFacade fPKIHelper;
    protected ZipArchiveFacade fZipHelper;
    
	/**
	 * Constructor, creates a new Intermediate Certificates Model.
	 * 
	 * @param fGlobalServicesUrlIn
	 * 		URL of global services to get 
	 *      provisioning URL.
	 * @param fSecureIdIn
	 * 		The secureID that the URL will be retrieved for.
	 */
	public GetIntermediateCertificatesModel(String fGlobalServicesUrlIn, String fSecureIdIn) {
		super(fGlobalServicesUrlIn, fSecureIdIn);
		fPKIHelper = (PKIFacade)HandlerRegistry.getHandler(
				HandlerType.PKI_FACADE);
		fZipHelper = (ZipArchiveFacade)HandlerRegistry.getHandler(
				HandlerType.ZIP_FACADE);
	}

	/** {@inheritDoc} */
	protected String[] getFilesToRetrieve() {
		// Only the archive is requested, so the file table passed to parseReponse holds at most
		// this one entry.
		return new String[] {ConfigurationConstants.FILE_DEFAULT_INTERMEDIATE_CERTIFICATES};
	}
	

	/**
	 * Null until invoke has finished parsing successfully.
	 */
	public EDTCertificate[] getIntermediateCertificates() {
		return fIntermediateCertificates;
	}

	/** {@inheritDoc} */
	protected void parseReponse(Hashtable files) {
		//Parsing intermediate certificate zip file
		if (files.containsKey(ConfigurationConstants.FILE_DEFAULT_INTERMEDIATE_CERTIFICATES)) {
			EDTFileInfo intermediateCertificates = (EDTFileInfo)files.get(
					ConfigurationConstants.FILE_DEFAULT_INTERMEDIATE_CERTIFICATES);
			
			// Uses the raw bytes, which invoke fills only when the server sends the file with
			// base64 encoding.
			final Hashtable fileContents = 
				fZipHelper.getZipContent(intermediateCertificates.getRawContent());
			final Enumeration keys = fileContents.keys();
			final Vector certs = new Vector();
			// Certificates follow the Hashtable's enumeration order, not the order of entries in
			// the archive.
			while (keys.hasMoreElements()) {
				final byte[] curCertBytes = (byte[])fileContents.get(keys.nextElement());
				certs.add(fPKIHelper.loadASN1EncodedCertificate(curCertBytes));
			}
			// An archive with no entries yields a zero-length array, not null.
			fIntermediateCertificates = 
				(EDTCertificate[])certs.toArray(new EDTCertificate[0]);
		}
		else {
			// MissingFileException carries error code 5006, the same code invoke uses for empty
			// responses.
			throw new MissingFileException("Zip file containing intermediate certificates was not found.");
		}
	
	}

}
