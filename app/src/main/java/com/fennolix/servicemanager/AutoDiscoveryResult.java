/*
 * Parses an autodiscover XML reply into one result that holds a server name, login, domain,
 * redirect and SSL flag. parseAutoDiscoveryResult finds a Response element and passes the shared
 * pull parser down a chain of node parsers. Each node parser starts on its own start tag and
 * advances to the matching end tag, so the caller's loop resumes after that element. A usable web
 * External OWAUrl in an email Account, or a MobileSync Server Url under Action Settings, supplies
 * the server name and success flag. An exception, or no Response that yields a result, gives null.
 */
package com.fennolix.servicemanager;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoDiscoveryResult {
    /**
     * Set only by parseOWAUrl, once a server name has been cut from a URL.
     */
    public boolean bSuccess = false;
    /**
     * Filled by parseErrorNode with Status and Error lines; stays null when no Error element is
     * parsed.
     */
    public String mResult = null;
    public String mRedirectAddress = null;
    public String mRedirectUrl = null;
    public String mServerName = null;
    public String mLoginName = null;
    public String mDomainName = null;
    /**
     * True when a web protocol's SSL value is "on" or an OWA URL starts with https, in any case.
     */
    public boolean bUsesSSL = false;

    public static AutoDiscoveryResult parseAutoDiscoveryResult(String sResult,
            String server, String email, String password)
    {
      
        AutoDiscoveryResult result = null;
        
        try
        {         
            // Namespace awareness makes getName return local names, so prefixed tags still match
            // "Response" and the other names.
            XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
            parserFact.setNamespaceAware(true);
            XmlPullParser xpp = parserFact.newPullParser();
            xpp.setInput(new StringReader(sResult));

            int currEvent = xpp.getEventType();
            String sEvent = xpp.getName();

            while(currEvent != XmlPullParser.END_DOCUMENT)
            {
                if (currEvent == XmlPullParser.START_TAG)
                    sEvent = xpp.getName();

                // sEvent changes only on start tags, and the START_TAG test comes first, so a null
                // name at document start is never compared.
                if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Response"))
                {
                    // A null return means this Response held a non-email Account. Scanning then
                    // continues for another Response element.
                    result = parseResponseNode(xpp);
                    
                    //found it lets really out.
                    if (result != null)
                        return result;
                    
                    result = null;
                    
                }
                currEvent = xpp.next();
            }
        }
        catch(Exception ex)
        {
        }
        //use what ever we have, because we really didnt get anything
        return result;
    }
    
    private static AutoDiscoveryResult parseResponseNode(XmlPullParser xpp) throws XmlPullParserException, IOException {
        AutoDiscoveryResult adr = new AutoDiscoveryResult();

        // The loop begins on the Response start tag and exits on its end tag. The Account, User
        // and Action branches each consume their own subtree.
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Response")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            // An email Account returns at once, so any later User or Action elements in this
            // Response are skipped.
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Account")) {
                adr = parseAccountNode(xpp);
                // this will fail if not email type as in direct url
                if (adr != null)
                    return adr;
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("User")) {
                parseUserNode(xpp,adr);
            }

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Action")) {
                parseActionNode(xpp,adr);
            }

            currEvent = xpp.next();
        }

        // Reached when no Account element appears; the result then carries only what the Action
        // data supplied.
        return adr;

    }
    
    private static void parseActionNode(XmlPullParser xpp, AutoDiscoveryResult adr) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Action")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Redirect")) {
                // nextText leaves the parser on the Redirect end tag. The redirect text becomes
                // both address and login only when a domain can be derived from it.
                String redir = xpp.nextText();
                adr.mRedirectUrl = StoopidHelpers.getDomainForEmail(redir);
                if (adr.mRedirectUrl != null) {
                    adr.mRedirectAddress = redir;
                    adr.mLoginName = redir;
                }
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Error")) {
                parseErrorNode(xpp,adr);
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Settings")) {
                parseSettingsNode(xpp,adr);
            }

            currEvent = xpp.next();
        }

    }

    private static void parseErrorNode(XmlPullParser xpp, AutoDiscoveryResult adr) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        // Resets mResult and appends each Status and Message. For example, Status 600 then Message
        // "Invalid Request" gives "\nStatus :600\nError :Invalid Request\n".
        adr.mResult = "";
        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Error")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Status")) {
                adr.mResult += "\nStatus :"  + xpp.nextText() + "\n";
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Message")) {
                adr.mResult += "Error :"  + xpp.nextText() + "\n";
            }

            currEvent = xpp.next();
        }

    }
    
    private static void parseSettingsNode(XmlPullParser xpp, AutoDiscoveryResult adr) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Settings")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Server")) {
                parseServerNode(xpp,adr);
            }

            currEvent = xpp.next();
        }

    }

    private static void parseServerNode(XmlPullParser xpp, AutoDiscoveryResult adr) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        // The flag is armed by a Type of MobileSync in any case and cleared after the next Url. So
        // only the first Url that follows that Type is used. parseOWAUrl writes into adr itself,
        // and its return value is ignored here.
        boolean bMobileSync = false;
        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Server")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Type")) {
                //check for mobile sync
                if (xpp.nextText().equalsIgnoreCase("MobileSync"))
                    bMobileSync = true;
            }
            if (bMobileSync && currEvent == XmlPullParser.START_TAG && sEvent.equals("Url")) {
                parseOWAUrl(adr, xpp.nextText());
                bMobileSync = false;
            }         

            currEvent = xpp.next();
        }

    }

    private static void parseUserNode(XmlPullParser xpp, AutoDiscoveryResult adr) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("User")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            // User values are only logged, never stored in the result.
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("EmailAddress")) {
                CallLogger.Log("Login ID : " + xpp.nextText());
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("DisplayName")) {
                CallLogger.Log("Display Name: " + xpp.nextText());
            }
            
            currEvent = xpp.next();
        }
    }

    private static AutoDiscoveryResult parseAccountNode(XmlPullParser xpp) throws XmlPullParserException, IOException {
        AutoDiscoveryResult adr = new AutoDiscoveryResult();

        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();
        // action holds the text of the latest Action child. Protocol elements are parsed only when
        // it equals settings, in any case.
        String action = "";
        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Account")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("AccountType")) {
                // Any AccountType other than email discards the result and stops, so the Response
                // scan continues.
                if (!xpp.nextText().equalsIgnoreCase("email")) {
                    adr = null;
                    break;
                }
            }

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Action")) {
                // save action of attribute
                action = xpp.nextText();
            }

            // redirecturl and redirectaddr match in any letter case, unlike the other tag names
            // here.
            if (currEvent == XmlPullParser.START_TAG && sEvent.toLowerCase().equals("redirecturl")) {
                adr.mRedirectUrl = xpp.nextText();
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.toLowerCase().equals("redirectaddr")) {
                adr.mRedirectAddress = xpp.nextText();
            }

            // A Protocol that yields a web External OWA result ends the Account walk. Otherwise
            // the partly filled result is kept and scanning goes on.
            if (currEvent == XmlPullParser.START_TAG && sEvent.toLowerCase().equals("protocol") && action.toLowerCase().equals("settings")) {
                AutoDiscoveryResult adr2  = parseProtocolNode(adr,xpp);
                if (adr2 != null) {
                    adr = adr2;
                    break;
                }
            }


            currEvent = xpp.next();
        }

        return adr;
    }

    private static AutoDiscoveryResult parseProtocolNode(AutoDiscoveryResult adr,XmlPullParser xpp) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();
        // tp remembers the Protocol's Type text. LoginName, DomainName, SSL and External are read
        // only when it is web, so Type must come before them.
        String tp = "";

        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("Protocol")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Type")) {
                tp = xpp.nextText();
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("LoginName") && tp.equalsIgnoreCase("web")) {
                adr.mLoginName = xpp.nextText();
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("DomainName") && tp.equalsIgnoreCase("web")) {
                adr.mDomainName = xpp.nextText();
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("SSL") && tp.equalsIgnoreCase("web")) {
                adr.bUsesSSL = xpp.nextText().equalsIgnoreCase("on");
            }
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("External") && tp.equalsIgnoreCase("web")) {
                // Returns from inside the Protocol, and the callers then return without reading
                // the rest of the document.
                return parseExternal(adr,xpp);
            }

            currEvent = xpp.next();
        }

        // null tells parseAccountNode that no web External block was found and that it should keep
        // scanning.
        return null;
    }

    private static AutoDiscoveryResult parseExternal(AutoDiscoveryResult adr, XmlPullParser xpp) throws XmlPullParserException, IOException {
        int currEvent = xpp.getEventType();
        String sEvent = xpp.getName();

        AutoDiscoveryResult adr2 = null;
        while(currEvent != XmlPullParser.END_TAG || !xpp.getName().equals("External")) {
            if (currEvent == XmlPullParser.START_TAG)
                sEvent = xpp.getName();

            // With several OWAUrl elements the last one decides the result; a failed one leaves
            // adr2 null.
            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("OWAUrl")) {
                String url = xpp.nextText();
                adr2 = parseOWAUrl(adr, url);
            }

            currEvent = xpp.next();
        }

        return adr2;
    }

    private static AutoDiscoveryResult parseOWAUrl(AutoDiscoveryResult adr, String url) {

        // A null URL yields null without touching adr.
        if (url == null) {
            adr = null;
        } else {
            try {
                //get the SSL stuff for this bit as well
                adr.bUsesSSL = (adr.bUsesSSL || url.toLowerCase().startsWith("https")) ? true : false;

                int i = url.indexOf("://");
                if (i > 0)
                    i = i + 3;
                else
                    i++;

                // With no slash after the host, iend is -1 and substring throws, so the catch
                // returns null. bUsesSSL may already have been updated by then.
                int iend = url.indexOf('/',i);
                adr.mServerName = url.substring(i, iend);
                adr.bSuccess = true;

            } catch (Exception ex) {
                adr = null;
            }
        }

        return adr;
    }
}
