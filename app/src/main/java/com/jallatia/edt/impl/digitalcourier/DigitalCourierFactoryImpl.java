package com.jallatia.edt.impl.digitalcourier;

import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.digitalcourier.DigitalCourierFactory;
import com.jallatia.edt.digitalcourier.DigitalCourierService;
import com.jallatia.edt.internal.common.ValidationUtils;

import java.util.Hashtable;

/**
 * Factory for the Digital Courier Service.
 */
public class DigitalCourierFactoryImpl implements DigitalCourierFactory {

    /**
     * Singleton instance of this factory.
     */
    protected static DigitalCourierFactory fInstance = null;

    /**
     * Default constructor, not to be used by external callers
     */
    private DigitalCourierFactoryImpl() {
    }

    /**
     * Get the instance of this factory. Use this instead of directly
     * instantiating this class
     * 
     * @return a reference to this factory
     */
    public static DigitalCourierFactory getInstance() {
        // The factory is created on the first call and reused after that, so every caller shares
        // one instance.
        if (fInstance == null)
            fInstance = new DigitalCourierFactoryImpl();
        return fInstance;
    }

    /**
     * Create an instance of the Digital Courier Service
     * 
     * @param commConfig
     *            The communication configuration to use when communicating with
     *            the ESS
     * @param secureID
     *            the secure ID to use
     * @return a newly created instance of the Digital Courier Service
     */
    public DigitalCourierService createDigitalCourierService(
            ESSCommunicationConfiguration commConfig, String secureID) {
        // Both arguments are checked before the service is built, so a bad secure ID or
        // configuration is reported here rather than on first use.
        ValidationUtils.checkSecureID(secureID);
        ValidationUtils.checkCommunicationConfigurationObject(commConfig);
        return new DigitalCourierServiceImpl(commConfig, secureID);
    }

    /**
     * @return a table of default options to use when setting up the digital
     *         courier service
     */
    public Hashtable getDefaultSetupOptions() {
        // A new table is built on every call, so a caller may change the returned options without
        // affecting later calls.
        Hashtable options = new Hashtable();

        // By default, no sender notifications for when the recipient reads their
        // message
        options.put("DC_NOTIFY_SENDER_MAIL_HAS_BEEN_READ", Boolean.valueOf(false));

        return options;
    }
}
