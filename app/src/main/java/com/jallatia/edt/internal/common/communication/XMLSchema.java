/*
 * Builds outgoing request messages as XML text by string concatenation and returns them for
 * posting. Most builders emit an Info document holding a Request name, an ApplicationName, a
 * SubjectList of Subject elements and a Version. The builders that call wrap get version 3.0,
 * while the hand-built ESM_CONFIG, TS_CERTLOOKUP and TS_CERTVERIFY declare 2.0, and KS_ACCTCHECK
 * takes its major version from the caller. Free-text values pass through escapeXml, while password
 * and challenge-answer hashes, key and certificate data, KSSBLOB contents, KeyAuthorityList and
 * permits are inserted verbatim. GS_LOOKUP emits a SOAP envelope instead, and PERMIT returns a
 * Base64-encoded permit document rather than a request.
 */
package com.jallatia.edt.internal.common.communication;

import com.jallatia.edt.internal.util.Base64;

/**
 * A helper class that all XML schemas
 * that need to be sent with HTTP Post
 * should use to build XML messages.
 */
public final class XMLSchema implements ESSXMLConstants
{
    // ESM_CONFIG Message
    public static String ESM_CONFIG(String[] files, String brand)
    {
        // Builds the same envelope as the three-argument overload, except that every File element
        // gets the fixed hash "0" instead of a caller-supplied hash.
        StringBuffer buf = new StringBuffer();

        buf.append("<?xml version=\"1.0\"?>\n");
        buf.append("<Info>");
        buf.append("<Request>");
        buf.append("ESM_CONFIG");
        buf.append("</Request>");
        buf.append("<ApplicationName>SECUREMAIL</ApplicationName>");
        buf.append("<SubjectList>");
        buf.append("<Subject>");
        buf.append("<BrandId>" + escapeXml(brand) + "</BrandId>");
        buf.append("<Files>");

        // Each entry of files becomes one self-closing File element, so {"a.xml"} yields <File
        // name="a.xml" hash="0"/>; an empty array yields an empty Files element.
        for (int i = 0; i < files.length; i++)
        {
            buf.append("<File name=\"" + escapeXml(files[i]) + "\" ");
            buf.append("hash=\"0\"");
            buf.append("/>");
        }
        buf.append("</Files>");
        buf.append("</Subject>");
        buf.append("</SubjectList>");
        buf.append("<Version>");
        buf.append("<Major>2</Major>");
        buf.append("<Minor>0</Minor>");
        buf.append("</Version>");
        buf.append("</Info>\n\n");
        // The two trailing newlines after the closing tag match the other Info builders.
        return new String(buf);

    }

    // ESM_CONFIG Message
    public static String ESM_CONFIG(String[] files, String[] hashes, String brand)
    {
        StringBuffer buf = new StringBuffer();

        buf.append("<?xml version=\"1.0\"?>\n");
        buf.append("<Info>");
        buf.append("<Request>");
        buf.append("ESM_CONFIG");
        buf.append("</Request>");
        buf.append("<ApplicationName>SECUREMAIL</ApplicationName>");
        buf.append("<SubjectList>");
        buf.append("<Subject>");
        buf.append("<BrandId>" + escapeXml(brand) + "</BrandId>");
        buf.append("<Files>");

        // hashes is read at the same index as files, so it needs at least files.length entries or
        // the loop throws ArrayIndexOutOfBoundsException; any extra hashes are ignored.
        for (int i = 0; i < files.length; i++)
        {
            buf.append("<File name=\"" + escapeXml(files[i]) + "\" ");
            // Unlike most hash values in this class, this one is escaped: files {"x"} with hashes
            // {"ab&c"} gives <File name="x" hash="ab&amp;c"/>.
            buf.append("hash=\"" + escapeXml(hashes[i]) + "\"");
            buf.append("/>");
        }
        buf.append("</Files>");
        buf.append("</Subject>");
        buf.append("</SubjectList>");
        buf.append("<Version>");
        buf.append("<Major>2</Major>");
        buf.append("<Minor>0</Minor>");
        buf.append("</Version>");
        buf.append("</Info>\n\n");
        return new String(buf);

    }

    /*
    *  GateWay Server Lookup Message
    */

    public static String GS_LOOKUP(String email)
    {
        // Uses the SOAP 1.1 envelope namespace with a single getProviderUrl call in the body.
        // Unlike the Info builders, it declares UTF-8 in the prolog.
        StringBuffer xmlMessage = new StringBuffer();

        xmlMessage.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xmlMessage.append(
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        xmlMessage.append("<soap:Body>");
        xmlMessage.append(
                "<ns1:getProviderUrl xmlns:ns1=\"http://ws.service.gs.jallatia.com\">");
        xmlMessage.append("<email>" + escapeXml(email) + "</email>");
        xmlMessage.append("</ns1:getProviderUrl>");
        xmlMessage.append("</soap:Body>");
        xmlMessage.append("</soap:Envelope>");

        return new String(xmlMessage);
    }


    /*
    *  KSS_ACCTCHECK Message
    */

    public static String KSS_ACCTCHECK(String userRef)
    {
        // Produces one Subject holding only the escaped UserRef, inside the version 3 envelope
        // from wrap.
        return wrap("KSS_ACCTCHECK",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "</Subject>");
    }

    /*
    *  KSS_ACCTREGISTER Message
    */

    public static String KSS_ACCTREGISTER(String userRef,
                                          String passwordHash,
                                          String passwordCrypt,
                                          String passwordKeyCrypt,
                                          String[] challengeList,
                                          String challengeAnswerHashes)
    {
        // Each challenge becomes its own Challenge element, in array order: {"q1","q2"} gives
        // <Challenge>q1</Challenge><Challenge>q2</Challenge>, and an empty array gives an empty
        // ChallengeList.
        String strChallengeList = "";

        for (int i = 0; i < challengeList.length; i++)
        {
            strChallengeList = strChallengeList
                               + "<Challenge>"
                               + escapeXml(challengeList[i])
                               + "</Challenge>";
        }
        // challengeAnswerHashes is a single string placed in one ChallengeAnswerHash element,
        // unlike the per-item challenge list; only UserRef and the challenges are escaped here.
        return wrap("KSS_ACCTREGISTER",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"

                    + "<PasswordHash>" + passwordHash + "</PasswordHash>"
                    + "<PasswordCrypt>" + passwordCrypt + "</PasswordCrypt>"
                    + "<PasswordKeyCrypt>" + passwordKeyCrypt + "</PasswordKeyCrypt>"
                    + "<ChallengeList>" + strChallengeList + "</ChallengeList>"
                    + "<ChallengeAnswerHash>" + challengeAnswerHashes + "</ChallengeAnswerHash>"
                    + "</Subject>");
    }

    /*
    *  KSS_KEYCOMMIT Message
    */

    public static String KSS_KEYCOMMIT(String userRef,
                                       String PKCS12Sign,
                                       String PKCS12Cipher,
                                       String X509Sign,
                                       String X509Cipher,
                                       String keyPrincipal,
                                       String keyAuthorityList)
    {
        // The two PKCS12 and two X509 elements share tag names and differ only in the purpose
        // attribute, with sign written before cipher in each pair.
        return wrap("KSS_KEYCOMMIT",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<PKCS12 purpose=\"sign\">" + PKCS12Sign + "</PKCS12>"
                    + "<PKCS12 purpose=\"cipher\">" + PKCS12Cipher + "</PKCS12>"
                    + "<X509 purpose=\"sign\">" + X509Sign + "</X509>"
                    + "<X509 purpose=\"cipher\">" + X509Cipher + "</X509>"
                    + "<KeyPrincipal>" + escapeXml(keyPrincipal) + "</KeyPrincipal>"
                    + "<KeyAuthorityList>" + keyAuthorityList + "</KeyAuthorityList>"
                    + "</Subject>");
    }

    /*
    *  KSS_KEYCSR Message
    */

    public static String KSS_KEYCSR(String userRef,
                                    String PKCS10Sign,
                                    String PKCS10Cipher)
    {
        // Emits two PKCS10 elements told apart by their purpose attribute; the layout is identical
        // to KSS_KEYROLLOVERCSR except for the request name.
        return wrap("KSS_KEYCSR",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<PKCS10 purpose=\"sign\">" + PKCS10Sign + "</PKCS10>"
                    + "<PKCS10 purpose=\"cipher\">" + PKCS10Cipher + "</PKCS10>"
                    + "</Subject>");
    }

    /*
    *  KSS_KEYDRAW Message
    */

    public static String KSS_KEYDRAW(String userRef)
    {
        // Sends only the escaped UserRef, under the KSS_KEYDRAW request name.
        return wrap("KSS_KEYDRAW",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "</Subject>");
    }

    /*
    *  KSS_KEYROLLOVERCOMMIT Message
    */

    public static String KSS_KEYROLLOVERCOMMIT(String userRef,
                                                String passwordKeyCrypt,
                                                String PKCS12Sign,
                                                String PKCS12Cipher,
                                                String X509Sign,
                                                String X509Cipher,
                                                String keyPrincipal,
                                                String keyAuthorityList)
    {
        // Differs from KSS_KEYCOMMIT only in the request name and in the extra PasswordKeyCrypt
        // element written directly after UserRef.
        return wrap("KSS_KEYROLLOVERCOMMIT",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<PasswordKeyCrypt>" + passwordKeyCrypt + "</PasswordKeyCrypt>"
                    + "<PKCS12 purpose=\"sign\">" + PKCS12Sign + "</PKCS12>"
                    + "<PKCS12 purpose=\"cipher\">" + PKCS12Cipher + "</PKCS12>"
                    + "<X509 purpose=\"sign\">" + X509Sign + "</X509>"
                    + "<X509 purpose=\"cipher\">" + X509Cipher + "</X509>"
                    + "<KeyPrincipal>" + escapeXml(keyPrincipal) + "</KeyPrincipal>"
                    + "<KeyAuthorityList>" + keyAuthorityList + "</KeyAuthorityList>"
                    + "</Subject>");
    }

    /*
    *  KSS_KEYROLLOVERCSR Message
    */

    public static String KSS_KEYROLLOVERCSR(String userRef,
                                            String PKCS10Sign,
                                            String PKCS10Cipher)
    {
        return wrap("KSS_KEYROLLOVERCSR",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<PKCS10 purpose=\"sign\">" + PKCS10Sign + "</PKCS10>"
                    + "<PKCS10 purpose=\"cipher\">" + PKCS10Cipher + "</PKCS10>"
                    + "</Subject>");
    }

    /*
    *  KSS_PWDCOMMIT Message
    */

    public static String KSS_PWDCOMMIT(String userRef,
                                       String passwordHash,
                                       String passwordCrypt,
                                       String PKCS12Sign)
    {
        // Writes the sign PKCS12 element before PasswordHash and PasswordCrypt; of these values,
        // only UserRef is escaped.
        return wrap("KSS_PWDCOMMIT",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<PKCS12 purpose=\"sign\">" + PKCS12Sign + "</PKCS12>"
                    + "<PasswordHash>" + passwordHash + "</PasswordHash>"
                    + "<PasswordCrypt>" + passwordCrypt + "</PasswordCrypt>"
                    + "</Subject>");
    }

    /*
    *  KSS_PWDMETADRAW Message
    */

    public static String KSS_PWDMETADRAW(String userRef)
    {
        return wrap("KSS_PWDMETADRAW",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "</Subject>");
    }

    /*
    *  KS_ACCTCHECK Message
    */

    public static String KS_ACCTCHECK(String userRef,
                                      String credThumb,
                                      String version)
    {
        // Built by hand rather than through wrap, because the Major version comes from the caller
        // instead of being fixed.
        StringBuffer xmlMessage = new StringBuffer();

        xmlMessage.append("<?xml version=\"1.0\"?>\n");
        xmlMessage.append("<Info>");
        xmlMessage.append("<Request>");
        xmlMessage.append("KS_ACCTCHECK");
        xmlMessage.append("</Request>");
        xmlMessage.append("<ApplicationName>SECUREMAIL</ApplicationName>");
        xmlMessage.append("<SubjectList>");
        xmlMessage.append("<Subject>");
        xmlMessage.append("<UserRef>" + escapeXml(userRef) + "</UserRef>");
        xmlMessage.append("<CredentialThumb>" + escapeXml(credThumb) + "</CredentialThumb>");
        xmlMessage.append("</Subject>");
        xmlMessage.append("</SubjectList>");
        xmlMessage.append("<Version>");
        // The escaped version string becomes the Major text and Minor stays 0, so version "3"
        // gives <Major>3</Major><Minor>0</Minor>.
        xmlMessage.append("<Major>" + escapeXml(version) + "</Major>");
        xmlMessage.append("<Minor>0</Minor>");
        xmlMessage.append("</Version>");
        xmlMessage.append("</Info>\n\n");

        return new String(xmlMessage);
    }

    /*
    *  KS_ACCTENROLL Message
    */

    public static String KS_ACCTENROLL(String userRef,
                                       String regCode)
    {
        return wrap("KS_ACCTENROLL",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<RegCode>" + escapeXml(regCode) + "</RegCode>"
                    + "</Subject>");
    }

    /*
    *  KS_KSSENVELOPE Message
    */

    public static String KS_KSSENVELOPE(String kssBlob)
    {
        // kssBlob goes in unescaped, so any markup characters in it become part of the XML
        // structure.
        return wrap("KS_KSSENVELOPE",
                    "<Subject>"
                    + "<KSSBLOB>" + kssBlob + "</KSSBLOB>"
                    + "</Subject>");
    }

    /*
    *  KS_KSSINITIATE Message
    */

    public static String KS_KSSINITIATE()
    {
        // The empty subjects string makes wrap emit an empty SubjectList, so the message carries
        // only the request name, application name and version.
        return wrap("KS_KSSINITIATE", "");
    }

    /*
    *  KS_KSSNEGOTIATE Message
    */

    public static String KS_KSSNEGOTIATE(String kssBlob)
    {
        // Same shape as KS_KSSENVELOPE; only the request name differs.
        return wrap("KS_KSSNEGOTIATE",
                    "<Subject>"
                    + "<KSSBLOB>" + kssBlob + "</KSSBLOB>"
                    + "</Subject>");
    }

    /*
    *  KS_PWDRECOVER Message
    */

    public static String KS_PWDRECOVER(String userRef)
    {
        return wrap("KS_PWDRECOVER",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "</Subject>");
    }

    /*
    *  KS_PWDRECOVERAUTH Message
    */

    public static String KS_PWDRECOVERAUTH(String userRef,
                                           String challengeAnswerHash)
    {
        // UserRef is escaped here, but challengeAnswerHash is inserted as given.
        return wrap("KS_PWDRECOVERAUTH",
                    "<Subject>"
                    + "<UserRef>" + escapeXml(userRef) + "</UserRef>"
                    + "<ChallengeAnswerHash>" + challengeAnswerHash + "</ChallengeAnswerHash>"
                    + "</Subject>");
    }

    /*
    *  PERMIT Message
    */

    public static String PERMIT(String permittedUserID, String token)
    {
        // The permit is a separate document with its own Permit root, not wrapped in an Info
        // request.
        StringBuffer xmlMessage = new StringBuffer();

        xmlMessage.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlMessage.append("<Permit>");
        xmlMessage.append("<UserID>" + escapeXml(permittedUserID) + "</UserID>");
        // Milliseconds are divided down to whole seconds before the cast, so 3,500 ms becomes 3.
        xmlMessage.append("<IssueTimeStamp>" + ((int) (System.currentTimeMillis() / 1000)) + "</IssueTimeStamp>");
        // Multiplication binds tighter than string concatenation, so the element text is 36000
        // rather than the digits concatenated one by one.
        xmlMessage.append("<ValidityTime>" + 60*60*10 + "</ValidityTime>");       // 10 hours
        xmlMessage.append("<Token>" + escapeXml(token) + "</Token>");
        xmlMessage.append("<Version>");
        xmlMessage.append("<Major>2</Major>");
        xmlMessage.append("<Minor>0</Minor>");
        xmlMessage.append("</Version>");
        xmlMessage.append("</Permit>");

        // The text is converted to bytes with the platform default charset before encoding.
        byte[] xmlPermitBytes = xmlMessage.toString().getBytes();

        // The Base64 result contains no XML markup characters, so the TS_ builders can place it
        // unescaped inside their Permit element.
        String xmlPermit = Base64.encode(xmlPermitBytes);

        return xmlPermit;
    }

    /*
    *  TS_CERTLOOKUP Message
    */

    public static String TS_CERTLOOKUP(String recipientsEmail[], String xmlPermit, String appName)
    {

        // Unlike most builders, this one takes the ApplicationName from the caller and escapes it.
        StringBuffer xmlMessage = new StringBuffer();

        xmlMessage.append("<?xml version=\"1.0\"?>\n");
        xmlMessage.append("<Info>");
        xmlMessage.append("<Request>");
        xmlMessage.append("TS_CERTLOOKUP");
        xmlMessage.append("</Request>");
        xmlMessage.append("<ApplicationName>" + escapeXml(appName) + "</ApplicationName>");
        xmlMessage.append("<SubjectList>");
        for (int i = 0; i < recipientsEmail.length; i++)
        {
            // Null and empty addresses are skipped, so {"a@x", null, ""} yields one Subject, and
            // an array of only such entries yields an empty SubjectList.
            if (recipientsEmail[i] != null && recipientsEmail[i].length() > 0)
            {
                xmlMessage.append("<Subject>");
                xmlMessage.append("<Email>" + escapeXml(recipientsEmail[i]) + "</Email>");
                xmlMessage.append("</Subject>");
            }
        }
        xmlMessage.append("</SubjectList>");
        // The Permit element is omitted only for null; an empty string still produces an empty
        // Permit element.
        if (xmlPermit != null)
        {
            xmlMessage.append("<Permit>" + xmlPermit + "</Permit>");
        }
        xmlMessage.append("<Version>");
        xmlMessage.append("<Major>2</Major>");
        xmlMessage.append("<Minor>0</Minor>");
        xmlMessage.append("</Version>");
        xmlMessage.append("</Info>\n\n");

        return new String(xmlMessage);
    }

    /*
    *  TS_CERTVALIDATE Message
    */

    public static String TS_CERTVERIFY(String[] x509Certs, String xmlPermit)
    {
        // The Request text sent is TS_CERTVALIDATE and the ApplicationName is fixed, so callers
        // cannot choose either one.
        StringBuffer xmlMessage = new StringBuffer();

        xmlMessage.append("<?xml version=\"1.0\"?>\n");
        xmlMessage.append("<Info>");
        xmlMessage.append("<Request>");
        xmlMessage.append("TS_CERTVALIDATE");
        xmlMessage.append("</Request>");
        xmlMessage.append("<ApplicationName>EMX</ApplicationName>");
        xmlMessage.append("<SubjectList>");
        for (int i = 0; i < x509Certs.length; i++)
        {
            // Skips null and empty entries in the same way as TS_CERTLOOKUP, but the certificate
            // text is inserted unescaped.
            if (x509Certs[i] != null && x509Certs[i].length() > 0)
            {
                xmlMessage.append("<Subject>");
                xmlMessage.append("<X509>" + x509Certs[i] + "</X509>");
                xmlMessage.append("</Subject>");
            }
        }
        xmlMessage.append("</SubjectList>");
        if (xmlPermit != null)
        {
            xmlMessage.append("<Permit>" + xmlPermit + "</Permit>");
        }
        xmlMessage.append("<Version>");
        xmlMessage.append("<Major>2</Major>");
        xmlMessage.append("<Minor>0</Minor>");
        xmlMessage.append("</Version>");
        xmlMessage.append("</Info>\n\n");

        return new String(xmlMessage);
    }

    // Wraps the given subject elements in a version 3 request envelope
    public static String wrap(String strRequest, String strSubjects)
    {
        // Shared envelope for every KSS_ builder and for every KS_ builder except KS_ACCTCHECK;
        // strRequest is appended unescaped, so it must be plain request-name text.
        StringBuffer xmlMessage = new StringBuffer();

        xmlMessage.append("<?xml version=\"1.0\"?>\n");
        xmlMessage.append("<Info>");
        xmlMessage.append("<Request>");
        xmlMessage.append(strRequest);
        xmlMessage.append("</Request>");
        xmlMessage.append("<ApplicationName>SECUREMAIL</ApplicationName>");
        // Null and the empty string both produce an empty SubjectList; without this check, a null
        // would be appended as the text null.
        if (strSubjects == null || strSubjects.equals(""))
        {
            xmlMessage.append("<SubjectList>");
            xmlMessage.append("</SubjectList>");
        }
        else
        {
            xmlMessage.append("<SubjectList>");
            xmlMessage.append(strSubjects);
            xmlMessage.append("</SubjectList>");
        }
        xmlMessage.append("<Version>");
        // The fixed 3.0 version sets wrapped requests apart from the hand-built builders, which
        // send 2.0 or a caller-chosen major version.
        xmlMessage.append("<Major>3</Major>");
        xmlMessage.append("<Minor>0</Minor>");
        xmlMessage.append("</Version>");
        xmlMessage.append("</Info>\n\n");

        return new String(xmlMessage);
    }

    // Encodes a text value for use as XML element content or attribute value
    private static String escapeXml(String value)
    {
        // Null is returned unchanged, and a builder that concatenates it writes the text null into
        // the element.
        if (value == null)
            return null;

        // The input length is only a starting capacity, because entities grow the text. For
        // example, "a<b" becomes "a&lt;b", which takes it from 3 to 6 characters.
        StringBuffer buf = new StringBuffer(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each of the five XML special characters is replaced by its predefined entity and
            // every other character is copied as is, so Tom & "Jo" becomes Tom &amp;
            // &quot;Jo&quot;.
            switch (c)
            {
                // Escaping works per character, so existing entities are escaped again: "&lt;"
                // becomes "&amp;lt;". Callers therefore pass raw text, never text that is already
                // escaped.
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                // Escaping both quote kinds lets the result sit inside the double-quoted name and
                // hash attributes of ESM_CONFIG as well as in element content.
                case '"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                default:
                    buf.append(c);
            }
        }
        // The result is at least as long as the input and is longer by four or five characters for
        // each escaped character.
        return buf.toString();
    }

}
