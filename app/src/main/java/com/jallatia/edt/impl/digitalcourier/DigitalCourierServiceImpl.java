package com.jallatia.edt.impl.digitalcourier;

import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.digitalcourier.DigitalCourierFactory;
import com.jallatia.edt.digitalcourier.DigitalCourierInfo;
import com.jallatia.edt.digitalcourier.DigitalCourierService;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.dc.PostRecipientsMetadataModel;

import java.util.Hashtable;

/**
 * The Digital Courier Service sets up digital courier delivery for
 * messages with the ESS.
 */
public class DigitalCourierServiceImpl implements DigitalCourierService {

    /** The logger component from the handler registry */
    private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry
            .getHandler(HandlerType.LOG_FACADE))
            .getLogger(DigitalCourierServiceImpl.class);

    /** The secure ID for this connection */
    protected String fSecureID;

    /** The handled communication configurations for the ESS */
    protected ESSCommunicationConfiguration fESSCommunicationConfiguration;

    /**
     * Constructor
     * 
     * @param commConfig
     *            The communication configuration to use when communicating with
     *            ESS
     * @param secureID
     *            the secure ID to use
     */
    public DigitalCourierServiceImpl(
            ESSCommunicationConfiguration commConfig, String secureID) {
        // No checks here; the factory checks both values before construction, and
        // setupDigitalCourier checks them again on every call.
        fESSCommunicationConfiguration = commConfig;
        fSecureID = secureID;
    }

    // see DigitalCourierService.setupDigitalCourier(EmailInfo,Hashtable)
    public DigitalCourierInfo setupDigitalCourier(EmailInfo emailInfo,
            Hashtable messageOptions) {
        // All validation runs first, so a bad secure ID, configuration or email fails before
        // requiresDigitalCourier is asked and before any contact with the ESS.
        ValidationUtils.checkSecureID(fSecureID);
        ValidationUtils.checkCommunicationConfigurationObject(fESSCommunicationConfiguration);
        ValidationUtils.checkEmailInfo(emailInfo);

        // If there is no digital courier required for this messaging service,
        // return null
        if (!emailInfo.requiresDigitalCourier()) {
            // Null is a normal result meaning no digital courier setup was done, and callers must
            // handle it.
            return null;
        }

        // If no options specified then grab the defaults
        if (messageOptions == null) {
            // Only a null table falls back to the defaults from DigitalCourierFactory.INSTANCE; an
            // empty but non-null table is sent as is.
            messageOptions = DigitalCourierFactory.INSTANCE
                    .getDefaultSetupOptions();
        }

        // Send the ESS the options and email information for post DC
        logger.debug("Performing Digital Courier setup for " + fSecureID);
        PostRecipientsMetadataModel post = new PostRecipientsMetadataModel(
                fESSCommunicationConfiguration.getDigitalCourierUrl(),
                fSecureID, emailInfo, messageOptions);
        // The request is sent here, and getDCInfo is read only after invoke has returned.
        post.invoke();

        // return the DC info
        return post.getDCInfo();
    }
}
