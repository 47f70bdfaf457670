package com.jallatia.edt.internal.configuration;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.ParseServerResponseException;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Retrieve the provisioning URL for the user. Note that the global services do not use
 * the privateAuth encrypted authentication block.
 * 
 * 
 */
public class GetProvisioningURLModel
		extends AbstractServiceModel {
	protected String fProvisioningURL;
	protected String fSecureID;

	/**
	 * Constructor, creates a new Provisioning URL Model.
	 * 
	 * @param fGlobalServicesURLIn
	 * 		URL of global services to get 
	 *      provisioning URL.
	 * @param fSecureIdIn
	 * 		The secureID that the URL will be retrieved for.
	 */
	public GetProvisioningURLModel(String fGlobalServicesURLIn, String fSecureIdIn) {
		super(fGlobalServicesURLIn);
		fSecureID = fSecureIdIn;
	}

	/**
	 * @return the Provisioning URL
	 */
	public String getProvisioningURL() {
		return fProvisioningURL;
	}

	/**
	 * Posts a lookup for the secure ID and keeps the first providerUrl element's text.
	 */
	public void invoke() {
		final Document doc;
		String xmlRequest = XMLSchema.GS_LOOKUP(fSecureID);

		try {
			doc = XMLConnection.postXML(fUrl, xmlRequest);
		} catch (Exception e) {
		    throw getCommunicationException(xmlRequest, 
		        "Could not post XML", e);
		}

		if (doc == null) {
		    throw getCommunicationResponseException(xmlRequest, 
		        "Provisioning URL response was empty.");
		}
		NodeList urlList = doc.getElementsByTagName("providerUrl");
		if (urlList == null || urlList.getLength() == 0) {
			final ProvisioningServicesURLNotFoundException urlNotFoundEtc =
			    new ProvisioningServicesURLNotFoundException(fUrl, fSecureID);
		    // 1002 is the error code used for both a missing and an unreadable provider URL.
		    urlNotFoundEtc.setErrorCode(1002);
		    throw urlNotFoundEtc;
		}
		
		// A providerUrl element with no child leaves fProvisioningURL null without an error.
		if (urlList.item(0) != null && urlList.item(0).getFirstChild() != null) {
		    try {
		    fProvisioningURL = urlList.item(0).getFirstChild().getNodeValue();
		    }
		    catch (Exception e) {
		        // The parse exception is built but not thrown
		        final ParseServerResponseException parseEx = 
		            new ParseServerResponseException(ErrorCodes.getErrorStringWithExtendedInfo(
		                1002, "Could not parse provider URL from response."), e);
		        // Since this exception is never thrown, a read failure also leaves
		        // fProvisioningURL null and invoke() returns normally.
		        parseEx.setErrorCode(1002);
		    }
		}
	}
}
