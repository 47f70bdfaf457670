/*
 * Draws a user's key material from the key service and turns it into user credentials. The
 * constructor opens an ESSSecureChannel from the configured PEM certificate. invoke sends the
 * key-draw request through that channel and wraps the returned key and PKCS12 packages in a
 * CredentialPackageDataModel. getCredentials reads that model, so invoke must succeed before
 * getCredentials is called.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTCertificate;
import com.jallatia.edt.common.pki.EDTX509Certificate;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.internal.common.AbstractServiceModel;
import com.jallatia.edt.internal.common.communication.ESSSecureChannel;
import com.jallatia.edt.internal.common.communication.XMLSchema;
import com.jallatia.edt.internal.util.Base64;
import com.jallatia.edt.internal.util.PKIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class KeyDrawModel extends AbstractServiceModel {

    protected String                      fSecureId;
    protected Password                    fPassword;
    protected ESSCommunicationConfiguration fConfig;
    protected byte[]                      fIV;
    protected ESSSecureChannel            fChannel;
    protected CredentialPackageDataModel  fData;

    /**
     * Instance field initializers run after the superclass constructor and before the constructor
     * body, so crypto_helper is ready when the body uses it.
     */
    protected LoggingFacade               logger        = ((LoggingFacade)HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(KeyDrawModel.class);
    protected CryptographyFacade     crypto_helper = (CryptographyFacade)HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);


    public KeyDrawModel(ESSCommunicationConfiguration configuration, String secureId, Password password)
    {
        super(configuration.getKeyServiceUrl());
        fSecureId = secureId;
        fPassword = password;
        fConfig = configuration;
        fIV = crypto_helper.decodeHex("f3646298c31bd2975f86ce5970dd2fe2".getBytes());
        EDTX509Certificate ess = PKIUtils.getInstance().parseConfigurationPEM(fConfig.getPEMFileContent());
        // The channel is bound to the inherited fUrl, the parsed service certificate and the
        // user's secure ID and password, and invoke sends its request through it.
        fChannel = new ESSSecureChannel(fUrl, ess, fSecureId, password);

    }

    public ESSSecureChannel getChannel()
    {
        return fChannel;
    }

    /**
     * fData stays null until invoke completes, so calling this earlier fails inside
     * getDataModel().
     */
    public UserCredentials getCredentials()
    {
        EDTCertificate cert = getDataModel().getSigningKeyContainer().getCertificateByCanonicalName("EWKeyService TemplateCertificate");
        //Remove the template certificate from the key container
        getDataModel().getSigningKeyContainer().removeCertificate(cert);

        return getDataModel().generateUserCredentials();
    }

    CredentialPackageDataModel getDataModel()
    {
        return fData;
    }

    public void invoke() {

        String request = XMLSchema.KSS_KEYDRAW(fSecureId);
        Document document = null;

        try {
            // Any failure while sending or reading the request is rethrown as a communication
            // exception that carries the request text.
            document = fChannel.processRequest(request);
        }
        catch(Exception e)
        {
            throw getCommunicationException(request, "Could not draw keys.", e);
        }

        if(document == null)
        {
            throw this.getCommunicationResponseException(request, "Key draw response was empty.");
        }

        document.getElementsByTagName("UserRef");

        // Only the first KeyPrincipal element is read, and its text is Base64-decoded into the raw
        // key; a reply without that element fails here on a null item.
        byte[] key = Base64.decode(document.getElementsByTagName("KeyPrincipal").item(0).getFirstChild().getNodeValue().getBytes());

        byte[] temp1 = null;

        byte[] temp2 = null;

        NodeList nodes2 = document.getElementsByTagName("PKCS12");

        // pick the cipher and signing PKCS12 packages by their purpose attribute
        for(int i = 0; i < nodes2.getLength(); i++)
        {
            // Each PKCS12 element must carry a purpose attribute. If two share a purpose the later
            // one wins, and a purpose that never appears leaves its slot null.
            String purpose = nodes2.item(i).getAttributes().getNamedItem("purpose").getNodeValue();
            String value = nodes2.item(i).getFirstChild().getNodeValue();

            if(purpose.equals("cipher"))
                temp1 = value.getBytes();
            if(purpose.equals("sign"))
                temp2 = value.getBytes();

        }


        // temp1 holds the cipher package and temp2 the signing package, both still the raw text
        // bytes of their elements.
        fData = new CredentialPackageDataModel(fSecureId, fPassword, new ProtectedCredentialsPackage(key, temp1, temp2));
    }
}
