package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;

import org.w3c.dom.Document;

/**
 * Posts KS_ACCTENROLL with XMLConnection.postXML directly to the URL given, not through a secure
 * channel.
 */
public class EnrollCredentialsModel extends AbstractServiceModel {
	private LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(
			HandlerType.LOG_FACADE)).getLogger(EnrollCredentialsModel.class);

	public EnrollCredentialsModel(String url) {
		super(url);
	}

	/**
	 * Submits an enrollment request to the specified account system through the
	 * account enrollment service. Returns true if the user was enrolled
	 * sucessfully.
	 * 
	 * @param accountId
	 *            The account ID.
	 * @param accountName
	 *            The account name.
	 * @return true if the user was enrolled sucessfully.
	 * @throws ESSServerCommunicationException
	 *             If there is a problem communicating with the server.
	 */
	public boolean invoke(String accountId, String accountName)
			throws ESSServerCommunicationException {
		// A null service URL or a null or blank account ID or name returns false without
		// contacting the server. Both values are trimmed before sending.
		boolean success = false;
		// First check to see if the parameters are valid.
		if (fUrl == null || accountId == null || accountId.trim().length() == 0
				|| accountName == null || accountName.trim().length() == 0) {
			return success;
		}
		String xml_request = XMLSchema.KS_ACCTENROLL(accountId.trim(), accountName
				.trim());
		Document response = null;
		try {
			response = XMLConnection.postXML(fUrl, xml_request);
		} catch (Exception e) {
			throw getCommunicationException(xml_request, "Could not enroll account.", e);
		}
		if (response == null) {
			throw getCommunicationResponseException(xml_request, "Enroll account response was empty.");
		}

		// A reply other than OK yields false with a warning. Only a transport failure or an empty
		// reply throws.
		if (XMLConnection.checkXMLResponse(response, "KS_ACCTENROLL", "OK") == false) {
			logger.warn("Account Enroll failed");
		} else {
			success = true;
		}
		return success;

	}

}
