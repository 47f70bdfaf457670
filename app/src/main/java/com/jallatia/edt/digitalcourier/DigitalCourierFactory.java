package com.jallatia.edt.digitalcourier;

import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.impl.digitalcourier.DigitalCourierFactoryImpl;

import java.util.Hashtable;

/**
 * Creates services used to communicate with the Digital Courier web service that performs tasks such as obtaining a Digital Courier
 * certificate and sending a secure message to inform a sender that their email has been read.
 */
public interface DigitalCourierFactory {

    /**
     * A singleton instance of the Digital Courier factory.
     */
    DigitalCourierFactory INSTANCE = DigitalCourierFactoryImpl.getInstance();

    /**
     * Constructs a {@link DigitalCourierService} object.
     * 
     * @param config
     *            a configuration object used to determine how to communicate with the JALLATIA server.
     * @param secureID
     *            a {@link String} object that represents the user's secure id.
     * @return a {@link DigitalCourierService} instance.
     */
    DigitalCourierService createDigitalCourierService(ESSCommunicationConfiguration config, String secureID);

    /**
     * Gets a Hashtable containing the default setup options.
     * 
     * @return A Hashtable.
     */
    Hashtable getDefaultSetupOptions();
}
