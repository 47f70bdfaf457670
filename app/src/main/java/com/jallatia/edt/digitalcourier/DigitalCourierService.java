package com.jallatia.edt.digitalcourier;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.email.EmailInfo;

import java.util.Hashtable;

/**
 * Interface exposing the Digital Courier service.
 */
public interface DigitalCourierService {

    /**
     * Requests the server to create a Digital Courier certificate for a message.
     * <p>
     * This method sets up an email for digital courier.
     * 
     * @param emailInfo
     *            an {@link EmailInfo} instance holding addressee information, sender information, subject and Digital Courier
     *            information.
     * @param digitalCourierOptions
     *            {@link Hashtable} of options for Digital Courier, if used.
     * @return information pertaining to the Digital Courier setup, including a public certificate, contact information and
     *         optional message id for the email.
     * @throws ESSServerCommunicationException
     *             thrown when a network error occurs or the server cannot be reached for some reason.
     */
    DigitalCourierInfo setupDigitalCourier(EmailInfo emailInfo, Hashtable digitalCourierOptions) throws ESSServerCommunicationException;
}
