package com.jallatia.edt.common.email;

import com.jallatia.edt.digitalcourier.DigitalCourierInfo;
import com.jallatia.edt.internal.common.EDTRuntimeException;

import java.util.Vector;

/**
 * EmailInfo holds the sender and the initial to/cc/bcc recipients of an email, and splits the recipients into those
 * that have digital IDs and those that do not (digital courier recipients).
 * 
 * <ul>
 * <li><b>getInitialToRecipients()</b> to retrieve the initial list of 'to' recipients</li>
 * <li><b>getInitialCcRecipients()</b> to retrieve the initial list of 'cc' recipients</li>
 * <li><b>getInitialBccRecipients()</b> to retrieve the initial list of 'bcc' recipients</li>
 * <li><b>getDigitalCourierToRecipients()</b> to retrieve the nodes from the 'to' list that have no public
 * certificate</li>
 * <li><b>getDigitalCourierCcRecipients()</b> to retrieve the nodes from the 'cc' list that have no public
 * certificate</li>
 * <li><b>getDigitalCourierBccRecipients()</b> to retrieve the nodes from the 'bcc' list that have no public
 * certificate</li>
 * <li><b>getToRecipientsWithSecureIDs()</b> to retrieve all the recipients from the initial 'to' list that have secure
 * IDs.</li>
 * <li><b>getCcRecipientsWithSecureIDs()</b> to retrieve all the recipients from the initial 'cc' list that have secure
 * IDs.</li>
 * <li><b>getBccRecipientsWithSecureIDs()</b> to retrieve all the recipients from the initial 'bcc' list that have secure
 * IDs. If digital courier info is set, a digital courier node is inserted in this list.</li>
 * </ul>
 * 
 * <b>NOTE:</b> requiresDigitalCourier() throws an exception unless updateFromTrustLookup() has been called.
 * 
 * @see SecureEmailRecipient
 * 
 */
public class EmailInfo
{
	private boolean fHasPerformedTrustLookup;
	private EmailAddress fSender;
	private Vector fToRecipients;
	private Vector fCcRecipients;
	private Vector fBccRecipients;
	private DigitalCourierInfo fDCInfo;

	/**
	 * Creates an email information object with the CC and BCC recipient lists left empty.
	 * 
	 * @param sender
	 *            the email recipient object that holds the sender information.
	 * @param toRecipients
	 *            the list of 'To' email recipients
	 */
	public EmailInfo(EmailAddress sender, Vector toRecipients)
	{
		fSender = sender;
		fToRecipients = toRecipients;
	}

	/**
	 * Creates an email information object with To, CC and BCC recipient lists.
	 * 
	 * @param sender
	 *            the email recipient object that holds the sender information.
	 * @param toRecipients
	 *            the list of 'To' email recipients
	 * @param ccRecipients
	 *            the list of 'Cc' email recipients
	 * @param bccRecipients
	 *            the list of 'Bcc' email recipients
	 */
	public EmailInfo(EmailAddress sender, Vector toRecipients, Vector ccRecipients, Vector bccRecipients)
	{
		fSender = sender;
		fToRecipients = toRecipients;
		fCcRecipients = ccRecipients;
		fBccRecipients = bccRecipients;
	}

	/**
	 * Keeps a recipient when its credential state differs from noCredentials: true selects
	 * recipients without a certificate, false those with one. A null list gives an empty Vector.
	 */
	private Vector parseRecipients(Vector recipients, boolean noCredentials)
	{
		Vector parsedRecipients = new Vector();
		if (recipients != null)
		{
			// Every element must be a SecureEmailRecipient, or the cast throws ClassCastException.
			for (int i = 0; i < recipients.size(); i++)
				if (noCredentials != ((SecureEmailRecipient) recipients.elementAt(i)).hasCredentials())
					parsedRecipients.add(recipients.elementAt(i));
		}
		return parsedRecipients;
	}

	/**
	 * Convenience method that returns to, cc, and bcc digital courier recipient lists merged into one.
	 */
	public Vector getAllDigitalCourierRecipients()
	{
		// The three lists are appended in to, cc, bcc order, so duplicates across lists are kept.
		Vector recipients = new Vector();
		recipients.addAll(getDigitalCourierToRecipients());
		recipients.addAll(getDigitalCourierCcRecipients());
		recipients.addAll(getDigitalCourierBccRecipients());
		return recipients;
	}

	/**
	 * Convenience method that returns initial to, cc, and bcc recipient lists merged into one.
	 */
	public Vector getAllRecipients()
	{
		Vector recipients = new Vector();
		// The 'to' list is not null-checked here, unlike cc and bcc, so a null 'to' list throws.
		recipients.addAll(getInitialToRecipients());
		if (getInitialCcRecipients() != null)
			recipients.addAll(getInitialCcRecipients());
		if (getInitialBccRecipients() != null)
			recipients.addAll(getInitialBccRecipients());
		return recipients;
	}

	/**
	 * Convenience method that returns to, cc, and bcc recipients (along with Digital Courier recipients if applicable)
	 * lists merged into one.
	 */
	public Vector getAllRecipientsWithSecureIDs()
	{
		// Includes the digital courier node, when it is set, at the end through the bcc list.
		Vector recipients = new Vector();
		recipients.addAll(getToRecipientsWithSecureIDs());
		recipients.addAll(getCcRecipientsWithSecureIDs());
		recipients.addAll(getBccRecipientsWithSecureIDs());
		return recipients;
	}

	/**
	 * Retrieves the list of 'bcc' email recipients (along with the 'digital courier' recipient if applicable)
	 */
	public Vector getBccRecipientsWithSecureIDs()
	{
		// add the blind carbon nodes with digital IDs (if applicable)
		Vector parsedRecipients = parseRecipients(fBccRecipients, false);
		// add the digital courier node (if applicable)
		if (fDCInfo != null)
		{
			// The courier node is built fresh on each call from the courier info, so repeated
			// calls return distinct objects.
			SecureEmailRecipient recipient = new SecureEmailRecipient(fDCInfo.getDigitalCourierEmailAddress());
			recipient.setPublicCertificate(fDCInfo.getPublicCertificate());
			parsedRecipients.add(recipient);
		}
		return parsedRecipients;
	}

	/**
	 * Retrieves the list of 'cc' email recipient that have Digital IDs.
	 */
	public Vector getCcRecipientsWithSecureIDs()
	{
		return parseRecipients(fCcRecipients, false);
	}

	/**
	 * Retrieves the list of 'bcc' email recipient that do not have Digital IDs.
	 */
	public Vector getDigitalCourierBccRecipients()
	{
		return parseRecipients(fBccRecipients, true);
	}

	/**
	 * Retrieves the list of 'cc' email recipient that do not have Digital IDs.
	 */
	public Vector getDigitalCourierCcRecipients()
	{
		return parseRecipients(fCcRecipients, true);
	}

	/**
	 * Retrieves information that needs to be given to Digital Courier to generate the encrypted envelope.
	 */
	public DigitalCourierInfo getDigitalCourierInfo()
	{
		return fDCInfo;
	}

	/**
	 * Retrieves the list of 'to' email recipient that do not have Digital IDs.
	 */
	public Vector getDigitalCourierToRecipients()
	{
		return parseRecipients(fToRecipients, true);
	}

	/**
	 * Retrieves the initial list of 'bcc' email recipients specified by the client.
	 */
	public Vector getInitialBccRecipients()
	{
		return fBccRecipients;
	}

	/**
	 * Retrieves the initial list of 'Cc' email recipients specified by the client.
	 */
	public Vector getInitialCcRecipients()
	{
		return fCcRecipients;
	}

	/**
	 * Retrieves the initial list of 'To' email recipients specified by the client.
	 */
	public Vector getInitialToRecipients()
	{
		return fToRecipients;
	}

	/**
	 * Retrieves the sender information object.
	 */
	public EmailAddress getSender()
	{
		return fSender;
	}

	/**
	 * Retrieves the list of 'To' email recipients that have Digital IDs.
	 */
	public Vector getToRecipientsWithSecureIDs()
	{
		return parseRecipients(fToRecipients, false);
	}

	/**
	 * Returns true if any recipient has no Digital ID, so the digital courier node is needed.
	 */
	public boolean requiresDigitalCourier()
	{
		// Guarded by error 7001 until updateFromTrustLookup() has run, so credential state is read
		// only after the lookup.
		if (!fHasPerformedTrustLookup)
			throw new EDTRuntimeException(7001);

		// The 'to' list is assumed non-null here; cc and bcc may be null.
		for (int i = 0; i < fToRecipients.size(); i++)
			if (!(((SecureEmailRecipient) fToRecipients.elementAt(i)).hasCredentials()))
			{
				return true;
			}

		if (fCcRecipients != null)
			for (int i = 0; i < fCcRecipients.size(); i++)
				if (!(((SecureEmailRecipient) fCcRecipients.elementAt(i)).hasCredentials()))
					return true;

		if (fBccRecipients != null)
			for (int i = 0; i < fBccRecipients.size(); i++)
				if (!(((SecureEmailRecipient) fBccRecipients.elementAt(i)).hasCredentials()))
					return true;

		// all recipients have credentials
		return false;
	}

	public void setBccRecipients(Vector bccRecipients)
	{
		fBccRecipients = bccRecipients;
	}

	public void setCcRecipients(Vector ccRecipients)
	{
		fCcRecipients = ccRecipients;
	}

	public void setDigitalCourierInfo(DigitalCourierInfo info)
	{
		fDCInfo = info;
	}

	/**
	 * Only sets the flag; it changes no recipient's credentials.
	 */
	public void updateFromTrustLookup()
	{
		fHasPerformedTrustLookup = true;
	}
}
