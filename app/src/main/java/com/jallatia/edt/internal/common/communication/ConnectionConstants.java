/*
 * Collects the fixed strings for HTTP header names and values, XML element names in server
 * responses, provider file elements, key info parameter names and CSR parameter names. Every
 * member is a compile-time String constant, so a class that implements the interface, as
 * ESSSecureChannel does, can use the names without qualifying them. The values, not the Java
 * names, carry meaning: changing a value changes the text that code built on it sends or expects.
 */
package com.jallatia.edt.internal.common.communication;

public interface ConnectionConstants {
    
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_CONNECTION = "Connection";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_COOKIE = "Cookie";
    public static final String HEADER_SET_COOKIE = "Set-Cookie";
    /**
     * A single semicolon, the separator that the HTTP cookie format uses between name=value pairs
     * inside one Cookie header.
     */
    public static final String HEADER_COOKIE_DELIMITER = ";";
    public static final String HEADER_USER_AGENT = "User-Agent";
    
    public static final String HEADER_VALUE_ACCEPT_ALL = "*/*";
    public static final String HEADER_VALUE_AGENT_JALLATIA_DEVELOPMENT_TOOLKIT = "Jallatia Development Toolkit (JDT)";
    /**
     * Holds the protocol-version text on its own, apart from the agent name above; nothing in this
     * interface joins the two.
     */
    public static final String HEADER_VALUE_AGENT_HTTP = "HTTP/1.0";
    public static final String HEADER_VALUE_CONNECTION_KEEPALIVE = "Keep-Alive";
    /**
     * MIME type text/xml for the Content-Type header; the key services requests built in
     * ESSSecureChannel are XML strings.
     */
    public static final String HEADER_VALUE_CONTENT_TYPE_XML = "text/xml";
    public static final String HEADER_VALUE_NO_CACHE = "no-cache";
    
    /**
     * Element names of the generic response structure; DOM lookups such as getElementsByTagName
     * match XML names exactly, so the case of each value matters.
     */
    public static final String XML_ELEMENT_CAUSE_CODE = "CauseCode";
    public static final String XML_ELEMENT_EXCEPTION_CONDITION = "ExceptionCondition";
    public static final String XML_ELEMENT_LOG_REFERENCE = "LogRef";
    public static final String XML_ELEMENT_RESPONSE = "Response";
    public static final String XML_ELEMENT_STATUS_CODE = "StatusCode";
    public static final String XML_ELEMENT_STATUS = "Status";
    
    /**
     * Names for a provider file entry and the provider URL; apart from File they are lower case,
     * and that case is part of each name.
     */
    public static final String XML_PROVIDER_FILE_ELEMENT = "File";
    public static final String XML_PROVIDER_FILE_NAME_ELEMENT = "name";
    public static final String XML_PROVIDER_FILE_HASH_ELEMENT = "hash";
    public static final String XML_PROVIDER_FILE_ENCODING_ELEMENT = "encoding";
    /**
     * The only encoding value defined here; it names Base64, the same text encoding
     * KeyServiceEnvelope applies to its encrypted blobs.
     */
    public static final String XML_PROVIDER_FILE_ENCODING_VALUE_BASE64 = "base64";
    public static final String XML_PROVIDER_URL_ELEMENT = "providerUrl";
    
    // Key Info Parameters
    public static final String KEY_INFO_PARAMETER_CERTIFICATE = "cert";
    /**
     * Parameter keys here are short and mixed in style (recId, tmpKey, HA); the Java names can
     * change freely, but the string values are the keys themselves.
     */
    public static final String KEY_INFO_PARAMETER_CERTIFICATE_CHAIN = "certChain";
    public static final String KEY_INFO_PARAMETER_CIPHER_KEY = "cipherKey";
    public static final String KEY_INFO_PARAMETER_CIPHER_CERTIFICATE = "cipherCert";
    public static final String KEY_INFO_PARAMETER_CIPHER_KEYSTORE_PASSWORD = "cipherKeyStorePass";
    public static final String KEY_INFO_PARAMETER_CIPHER_PFX = "cipherPfx";
    public static final String KEY_INFO_PARAMETER_RECIPIENT_ID = "recId";
    public static final String KEY_INFO_PARAMETER_CIPHER_RECIPIENT_ID = "cipherRecId";
    public static final String KEY_INFO_PARAMETER_KEY = "key";
    public static final String KEY_INFO_PARAMETER_KEY_CERTIFICATES = "keyCerts";
    public static final String KEY_INFO_PARAMETER_ANSWER_HASH = "HA";
    public static final String KEY_INFO_PARAMETER_SIGNING_CERTIFICATE = "signCert";
    public static final String KEY_INFO_PARAMETER_SIGNING_KEY = "signKey";
    public static final String KEY_INFO_PARAMETER_SIGNING_PFX = "signPfx";
    public static final String KEY_INFO_PARAMETER_SIGNING_RECIPIENT_ID = "signRecId";
    public static final String KEY_INFO_PARAMETER_TEMPORARY_KEY = "tmpKey";
    public static final String KEY_INFO_PARAMETER_TEMPORARY_RECIPIENT_ID = "tmpRecId";
    
    /* CSR Parameter Names */
    public static final String CSR_PARAMETER_PRIVATE_KEY_CIPHER = "PrivateKeyCipher";
    public static final String CSR_PARAMETER_PUBLIC_KEY_CIPHER = "PublicKeyCipher";
    public static final String CSR_PARAMETER_TEMPORARY_CERTIFICATE = "certTemp";
    public static final String CSR_PARAMETER_PRIVATE_KEY = "PrivateKey";
    public static final String CSR_PARAMETER_PUBLIC_KEY = "PublicKey";
    /**
     * Unlike the other CSR names, this key starts with an underscore, and the underscore is part
     * of the name.
     */
    public static final String CSR_PARAMETER_PASSWORD = "_passwd";
}
