/*
 * Asks the key server for the status of one account, identified by secure id and credential
 * thumbprint, and turns the XML reply into an AccountCheckStatus. invoke builds a KS_ACCTCHECK
 * request, posts it to the inherited fUrl and checks that the reply echoes the command name. It
 * then maps the Status text to an AccountStatus and collects per-application modes into an
 * ApplicationsStatusMap. Transport failures and empty or rejected replies become communication
 * exceptions built by the superclass helpers, with the request text attached.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.credential.domain.AccountCheckStatus;
import com.jallatia.edt.credential.domain.AccountStatus;
import com.jallatia.edt.credential.domain.ApplicationStatus;
import com.jallatia.edt.credential.domain.ApplicationsStatusMap;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.XMLConnection;
import com.jallatia.edt.internal.common.communication.XMLSchema;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks the status of an account and its applications with the server.
 */
public class AccountStatusModel extends AbstractServiceModel {

	protected static CryptographyFacade CRYPTO_HELPER = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
	
	/** The Logger instance. */
	protected LoggingFacade logger = ((LoggingFacade) HandlerRegistry
			.getHandler(HandlerType.LOG_FACADE)).getLogger(AccountStatusModel.class);

	private String fSecureId;
	private String fCredentialThumbprint;

	/**
	 * 
	 * @param serverURL
	 * @param secureId
	 * @param credentialThumbprint
	 */
	public AccountStatusModel(final String serverURL, final String secureId, final String credentialThumbprint) {
		super(serverURL);

		this.fSecureId = secureId;
		this.fCredentialThumbprint = credentialThumbprint;
	}

	/**
	 * Refreshes the account status
	 *  
	 * @throws ESSServerCommunicationException
	 */
	public AccountCheckStatus invoke()
			throws ESSServerCommunicationException {

		String polReq = XMLSchema.KS_ACCTCHECK(fSecureId,
				fCredentialThumbprint, "3");

		try {
			Document responseDoc;
			try {
				// Any exception from the post, including network errors, is rethrown as a
				// communication exception carrying the request text.
				responseDoc = XMLConnection.postXML(fUrl, polReq);
			} catch (Exception e) {
				throw getCommunicationException(polReq,
						"Could not perform account status check.", e);
			}

			if (responseDoc == null) {
				throw getCommunicationResponseException(polReq,
						"Account status response was empty.");
			}

			NodeList responses = responseDoc.getElementsByTagName("Response");

			// The first child of the first Response element must read KS_ACCTCHECK; any other text
			// is logged and treated as a rejection.
			if (!responses.item(0).getFirstChild().getNodeValue().equals(
					"KS_ACCTCHECK")) {
				logger.warn("Server rejected request: "
						+ responses.item(0).getFirstChild().getNodeValue());

				throw getCommunicationResponseException(polReq,
						"Server did not provide a valid response.");
			}

			NodeList statuses = responseDoc.getElementsByTagName("Status");
			// Defaults to UNKNOWN, so a reply without a Status element, or with a status string
			// not listed below, still yields UNKNOWN.
			AccountStatus accountStatus = AccountStatus.UNKNOWN;
			if (statuses.item(0) != null) {
				String statusString = statuses.item(0).getFirstChild()
						.getNodeValue();
				logger.info("Response have status: " + statusString);

				// Server strings map one to one onto AccountStatus, but three use different names:
				// SYNC is CREDENTIALS_OUT_OF_SYNC, REVOKED is CERTIFICATES_REVOKED and ROLLOVER is
				// CERTIFICATES_TO_ROLLOVER.
				if ("UNKNOWN".equals(statusString)) {
					accountStatus = AccountStatus.UNKNOWN;
				} else if ("INVALID".equals(statusString)) {
					accountStatus = AccountStatus.INVALID;
				} else if ("VALID".equals(statusString)) {
					accountStatus = AccountStatus.VALID;
				} else if ("SYNC".equals(statusString)) {
					accountStatus = AccountStatus.CREDENTIALS_OUT_OF_SYNC;
				} else if ("REVOKED".equals(statusString)) {
					accountStatus = AccountStatus.CERTIFICATES_REVOKED;
				} else if ("ROLLOVER".equals(statusString)) {
					accountStatus = AccountStatus.CERTIFICATES_TO_ROLLOVER;
				}

				if (accountStatus == null) {
					logger.warn("Received invalid status: " + statusString);
					throw getCommunicationResponseException(polReq,
							"Account status could not be parsed from response."
									+ "  Value: " + statusString);
				}
			}

			// retrieve application status specific bits
			AccountCheckStatus status = new AccountCheckStatus(
					accountStatus);
			// The map is attached before parsing and stays empty when the reply lists no
			// applications.
			ApplicationsStatusMap appStatusMap = new ApplicationsStatusMap();
			status.setApplicationStatusMap(appStatusMap);

			NodeList applicationNodes = responseDoc
					.getElementsByTagName("Applications");

			if ((applicationNodes != null) && (applicationNodes.getLength() > 0)) {
				// Only the first Applications element is read; each of its children is one
				// application whose own children hold AppName and AppStatus.
				for (int i = 0; i < applicationNodes.item(0).getChildNodes()
						.getLength(); i++) {

					if (applicationNodes.item(0).getChildNodes()
							.item(i) != null) {
						NodeList appNodeSet = applicationNodes.item(0)
								.getChildNodes().item(i).getChildNodes();

						// Whitespace text nodes between elements have no children, so this test
						// skips them.
						if ((appNodeSet != null) && (appNodeSet.getLength() != 0)) {
							String appStatus = null;
							String appName = null;

							for (int j = 0; j < appNodeSet.getLength(); j++) {
								String value = null;
								Node appNode = appNodeSet.item(j);

								// An element with no text leaves value null, so an empty AppName
								// element counts as absent.
								if (appNode.hasChildNodes()) {
									value = appNode.getFirstChild()
											.getNodeValue();
								}

								if ("AppName".equals(appNode.getNodeName())) {
									// If a tag repeats within one application, the last occurrence
									// wins.
									appName = value;
								} else if ("AppStatus".equals(appNode
										.getNodeName())) {
									appStatus = value;
								}
							}// for j

							// Applications without a name, or with a status other than READONLY or
							// STANDARD, are left out of the map. Example: AppName X with AppStatus
							// READONLY records X as READONLY, while any other status value records
							// nothing for X.
							if (appName != null) {
								if ("READONLY".equals(appStatus)) {
									appStatusMap.setApplicationStatus(appName,
											ApplicationStatus.READONLY);
								} else if ("STANDARD".equals(appStatus)) {
									appStatusMap.setApplicationStatus(appName,
											ApplicationStatus.STANDARD);
								}
							}
						}// if appNodeSet.
					}
				}// for i
			}// if applicationNodes.

			return status;
		} catch (Throwable t) {
			throw t;
		}
	}
}
