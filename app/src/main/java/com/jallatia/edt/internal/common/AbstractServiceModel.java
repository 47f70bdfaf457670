package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.ErrorCodes;

/**
 * Base class for all Service Models for all services. It deals with
 * communication.
 * 
 */
public abstract class AbstractServiceModel {
	/**
	 * The URL of the ESS service
	 */
	protected String fUrl;

	/**
	 * The URL is stored as given and is used both in the 1001 error message and on every exception
	 * built here.
	 */
	public AbstractServiceModel(String url) {
		fUrl = url;
	}

	/**
	 * Construct an ESSServerCommunicationException
	 * 
	 * @param xmlMessage
	 *            the XML message attached to the exception
	 * @param argnames
	 *            the fields required to complete the argument substitutions
	 *            within the error message.
	 * @return an appropriate ESSServerCommunicationException
	 */
	protected ESSServerCommunicationException getCommunicationException(
			String xmlMessage, String argnames) {
		// A null cause makes a fresh exception with no root cause.
		return getCommunicationException(xmlMessage, argnames, null);
	}

	/**
	 * Construct an ESSServerCommunicationException
	 * 
	 * @param xmlMessage
	 *            the XML message attached to the exception
	 * @param argnames
	 *            the fields required to complete the argument substitutions
	 *            within the error message.
	 * @param cause
	 *            the root cause, returned as is if it already is an
	 *            ESSServerCommunicationException
	 * @return an appropriate ESSServerCommunicationException
	 */
	protected ESSServerCommunicationException getCommunicationException(
			String xmlMessage, String argnames, Throwable cause) {
		ESSServerCommunicationException ese;
		// An existing ESSServerCommunicationException is passed through unchanged, keeping its own
		// code, URL and XML message and ignoring xmlMessage and argnames, so a nested failure is
		// never wrapped twice.
		if (cause instanceof ESSServerCommunicationException) {
			ese = (ESSServerCommunicationException) cause;
		} else {
			// Code 1001 puts the URL into the message along with argnames, unlike the 1002 variant
			// below.
			String msg = ErrorCodes.getErrorStringWithExtendedInfo(
					1001, fUrl, argnames);
			if (cause != null) {
				ese = new ESSServerCommunicationException(msg, cause);
			} else {
				ese = new ESSServerCommunicationException(msg);
			}
			// This code must match the one used to build msg above.
			ese
					.setErrorCode(1001);
			ese.setURL(fUrl);
			ese.setXMLMessage(xmlMessage);
		}
		return ese;
	}

	/**
	 * Construct an ESSServerCommunicationException
	 * 
	 * @param xmlMessage
	 *            the XML message attached to the exception
	 * @param argnames
	 *            the fields required to complete the argument substitutions
	 *            within the error message.
	 * @return an appropriate ESSServerCommunicationException
	 */
	protected ESSServerCommunicationException getCommunicationResponseException(
			String xmlMessage, String argnames) {
		return getCommunicationResponseException(xmlMessage, argnames, null);
	}

	/**
	 * Construct an ESSServerCommunicationException
	 * 
	 * @param xmlMessage
	 *            the XML message attached to the exception
	 * @param argnames
	 *            the fields required to complete the argument substitutions
	 *            within the error message.
	 * @param cause
	 *            the root cause, returned as is if it already is an
	 *            ESSServerCommunicationException
	 * @return an appropriate ESSServerCommunicationException
	 */
	protected ESSServerCommunicationException getCommunicationResponseException(
			String xmlMessage, String argnames, Throwable cause) {
		ESSServerCommunicationException ese;
		// Same pass-through rule as getCommunicationException: a cause that is already an
		// ESSServerCommunicationException is returned as is.
		if (cause instanceof ESSServerCommunicationException) {
			ese = (ESSServerCommunicationException) cause;
		} else {
			// Code 1002 leaves the URL out of the message, but the URL is still set on the
			// exception below.
			String msg = ErrorCodes.getErrorStringWithExtendedInfo(
					1002, argnames);
			if (cause != null) {
				ese = new ESSServerCommunicationException(msg, cause);
			} else {
				ese = new ESSServerCommunicationException(msg);
			}
			ese
					.setErrorCode(1002);
			ese.setURL(fUrl);
			ese.setXMLMessage(xmlMessage);
		}
		return ese;
	}
}
