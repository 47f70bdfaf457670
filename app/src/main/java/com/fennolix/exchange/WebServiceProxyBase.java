/*
 * Sends SOAP requests over one shared HTTP client and turns the XML replies into objects by
 * reflection. The web service URL must be set before initializeWebServiceConnection, which takes
 * the host from it, and the connection must exist before invokeWS, which otherwise throws.
 * invokeWS builds the envelope in formWSRequest, posts it in sendRequest and parses the reply
 * through parseResponse, processDocument, processSOAPEnvelope and processSOAPBody. There, each
 * body element becomes an instance of a nested class of the runtime proxy class, found by simple
 * name. The reflective helpers map element names to get/set methods, to property and attribute
 * lists, and to backing fields named with a lowercase first letter plus "field".
 */
package com.fennolix.exchange;

import android.net.Uri;

import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;


/// \cond INTERNAL
/// <summary>
/// // Base implementation for exchange web services.
/// </summary>
public class WebServiceProxyBase {
	
	public static String WS_PROXY_TAG = "WND-WS";
    /**
     * These are local names. The namespace-aware parser reports names without their prefix, so
     * they match "soap:Envelope" or any other prefix the reply uses.
     */
    private static final String      SOAP_TAG_ENVELOPE = "Envelope";
    private static final String      SOAP_TAG_HEADER = "Header";
    private static final String      SOAP_TAG_BODY = "Body";
    private static final String      SOAP_TAG_FAULT = "Fault";

	/**
	 * When passed to setServerVersion, these strings go verbatim into the Version attribute of the
	 * RequestServerVersion header.
	 */
	public static String VERSION_EXCHANGE2007 = "Exchange2007";
	public static String VERSION_EXCHANGE2007_SP1 = "Exchange2007_SP1";
    /// <summary>
    /// Holds Server Version for the proxy.
    /// </summary>
    protected String mServerVersion   = null;
    /// <summary>
    /// Holds WebService Url for the proxy.
    /// </summary>
    protected String mWebServiceURL = null;
    /// <summary>
    /// Http client associated with the Proxy.
    /// </summary>
    private DefaultHttpClient mWebServiceConnection = null;
    /**
     * formWSRequest builds its only header from mServerVersion and does not read these header
     * objects.
     */
    protected HDRExchangeImpersonation ExchangeImpersonation        = null;
    protected HDRSerializedSecurityContext SerializedSecurityContext    = null;
    protected HDRMailboxCulture MailboxCulture                    = null;
    protected HDRRequestServerVersionValue RequestServerVersionValue  = null;
    protected HDRProxyRequestTypeHeader ProxyRequestTypeHeader      = null;



    /// <summary>
    /// Sets the ServerVersion Header Property of the Proxy for future requests using
    /// the WebService Connection.
    /// </summary>
    /// <param name="ServerVersion">Name of the Exchange Server Version</param>
	public void setServerVersion(String ServerVersion)        
    {
        // Takes effect from the next formWSRequest; passing null has the same effect as
        // clearServerVersion.
        mServerVersion = ServerVersion;
    }
	public void clearServerVersion()
    {
        // With no version set, formWSRequest writes no soap:Header element at all.
        mServerVersion = null;
    }
    /// <summary>
    /// Sets the WebService Url for future communications with the WebService.
    /// </summary>
    /// <param name="ServerWSUrl">Server WebService URL</param>
	public void SetWebServiceURL(String ServerWSUrl)
    {
        // The URL is both the POST target in sendRequest and the source of the host name passed to
        // connection setup, so it must be set before initializeWebServiceConnection.
        mWebServiceURL = ServerWSUrl;
    }
	protected String GetWebServiceURL()
	{
		return mWebServiceURL;
	}
	protected String GetServerName()
	{
		// The host comes from the URL's authority, so a URL without scheme and host gives no
		// usable server name.
		Uri u = Uri.parse(mWebServiceURL);
		return u.getHost();
	}

    /// <summary>
    /// Initializes the WebService connection for the user's settings.
    /// Releases the Connection if already initialized.
    /// </summary>
    /// <param name="UserName">Mailbox User Name</param>
    /// <param name="Password">Password for the Mailbox user</param>
    /// <param name="ClientName">OEM Client Name</param>
    /// <param name="Domain">NT domain name</param>
	public DefaultHttpClient initializeWebServiceConnection(String UserName, String Password, String ClientName, String Domain)  {
        // An earlier client's connection manager is released first, so a second initialization
        // does not leave the old client's connections open.
        releaseConnection();
    // The host from the current URL is passed along with the credentials and client name.
    DefaultHttpClient con = ConnectionUtils.initializeWebServiceConnection(UserName, Password, ClientName, Domain, GetServerName());    	
    	mWebServiceConnection = con;
    	return mWebServiceConnection;
    }
	/**
	 * Calling this twice is harmless, because the field is null after the first call; invokeWS
	 * then throws until the connection is initialized again.
	 */
	public void releaseConnection()
	{
		if (mWebServiceConnection != null)
		{
			ConnectionUtils.releaseConnections(mWebServiceConnection.getConnectionManager());
			mWebServiceConnection = null;
		}
	}

	/**
	 * Returns the objects parsed from the reply body in document order. Every failure, including
	 * an empty reply and a SOAP fault, is rethrown as a WebServiceException whose cause is the
	 * original exception.
	 */
	protected Object[] invokeWS(String opName, String soapAction, Object[] requestObjects, Object[] reqHeaders) throws WebServiceException 
    {
        if (mWebServiceConnection == null)
        {
            WebServiceException wx = new WebServiceException("Connection is not initialized.");
            throw wx; 
        }

		try
		{
			String req = opName;
			// Only these two operation names, matched without regard to case, get "Request"
			// appended to the body element name, e.g. "GetUserOofSettings" becomes
			// "m:GetUserOofSettingsRequest".
			if (opName.equalsIgnoreCase("getuseroofsettings") || opName.equalsIgnoreCase("setuseroofsettings"))
				req = opName+"Request";
			String sRequest = formWSRequest(req, soapAction, requestObjects, reqHeaders);
			
			CallLogger.Log("Requesting :" + opName);
			CallLogger.Log("Request :" + sRequest);

			String sa = null;
			// The same two operations are the only ones sent with a SoapAction header; for all
			// others sa stays null and sendRequest leaves the header out.
			if (opName.equalsIgnoreCase("getuseroofsettings") || opName.equalsIgnoreCase("setuseroofsettings"))
				sa = soapAction;
			
			String sResponse = sendRequest(sRequest, sa);

			// An empty body counts as a failure even on a 2xx status. It is thrown inside the try,
			// so the catch below appends the operation name a second time.
			if (sResponse == null || sResponse.length() <= 0)
			{
				String err = "No response for the request from web server for request: " + opName;
				CallLogger.Log(err);
				throw new WebServiceException(err);
			}
			
			String sLog = sResponse;
			// Only the logged copy is cut to its first 20000 characters; parseResponse still gets
			// the full text.
			if (sResponse.length() > 20000)
				sLog = sResponse.substring(0, 20000);
			CallLogger.Log(sLog);
			return parseResponse(sResponse);
		}
		catch (Exception ex)
		{
			// The message becomes the original message plus " for operation: <opName>". Keeping
			// the cause lets callers reach the underlying IO, parser or fault error.
			String err = ex.getMessage() + " for operation: " + opName;
			CallLogger.Log(err);
			WebServiceException wx = new WebServiceException(err);
			wx.initCause(ex);
			throw wx; 
		}	
    }

    /// <summary>
    /// Forms the WebService Request
    /// </summary>
    /// <param name="opName">Exchange Web Method Name</param>
    /// <param name="requestObjects">Parameters for the WebMethod</param>
    protected String formWSRequest(String opName,      
            String soapAction, Object[] requestObjects, Object[] reqHeaders)
					throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchFieldException
    {
        // The envelope declares the soap, xsi, m and xsd prefixes and a default namespace, so
        // serialized parameters can use "m:" and the unprefixed type names.
        String sRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

        sRequest += "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
        // Only the server version header is emitted, and only when a version is set.
        if (mServerVersion != null)
        	sRequest += "<soap:Header>" + "<RequestServerVersion Version=\"" + mServerVersion + "\"/>" + "</soap:Header>";
        sRequest += "<soap:Body>";

		// Every parameter is serialized under the same "m:"-prefixed element name, so the
		// serialize implementation decides how that name is used.
		String ElementName = "m:" + opName;
        if (requestObjects != null && requestObjects.length > 0)
        	for(int i=0; i<requestObjects.length; i++)
	        {
	            Object Param = requestObjects[i];
	                String xmlparam = null;
	
	                // Only IWSSerializable parameters contribute XML. Any other object, a
	                // serialize call that returns false, or empty output adds nothing to the body.
	                if (IWSSerializable.class.isAssignableFrom(Param.getClass()))
	                {
	                    StringBuilder sbParamXML = new StringBuilder();
	                    IWSSerializable untypedParam = (IWSSerializable)Param;
	                    if (untypedParam.serialize(sbParamXML, ElementName, false))
	                    {
	                        xmlparam = sbParamXML.toString();
	                    }
	                }

                    if (xmlparam != null && xmlparam.length() > 0)
                    	sRequest += xmlparam;
	        }

        sRequest += "</soap:Body></soap:Envelope>";
        
        return sRequest;
    }

	/**
	 * Dispatches on the value's kind. Arrays go to XMLSerializeArrayObject, objects whose class is
	 * in the same package as the runtime proxy class go to proxy serialization, and everything
	 * else goes to XMLSerializeNativeObject.
	 */
	private String XMLSerializeObject(Object obj, String FieldName, Object parentObject, boolean bMessageLevel) 
			throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchFieldException
    {
		String s;
        if (obj.getClass().isArray())
            s = XMLSerializeArrayObject(obj, FieldName, parentObject);
        else
        {
	        { 
	    		String sProxyPackage = getClass().getPackage().getName();
	    		if (obj.getClass().getPackage().getName().equals(sProxyPackage))
	    			s = XMLSerializeProxyObject(obj, bMessageLevel);
	    		else
	    			s = XMLSerializeNativeObject(obj);
	        }
		}	
		return s;
	}
	private String XMLSerializeNativeObject(Object obj) 
	{
		return null;
	}
	/**
	 * Enums are written by their toString. Other objects write one element per name from
	 * getPropertyNames, read through a public no-argument "get"+name method; a null value or any
	 * reflective failure leaves that property out.
	 */
	private String XMLSerializeProxyObject(Object obj, boolean bMessageLevel) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchFieldException 
	{
		String sXML = "";
		@SuppressWarnings("unchecked")
		Class<? extends Object> obc = (Class<? extends Object>)obj.getClass();
		if (obc.isEnum())
		{
			sXML = obj.toString();
		}
		else 
		{
			String[] FieldNames = getObjectFieldList(obj, obc);

			if (FieldNames != null)
			{
				for(int i=0; i<FieldNames.length; i++)
				{
					String FieldRealName = FieldNames[i];
			
					String GetMethodName = "get" + FieldRealName;
					try
					{
						Method get = obc.getMethod(GetMethodName, (Class<?>[])null);
				
						Object valueObj = get.invoke(obj, (Object[])null);
						if (valueObj != null)
						{
							String EltName = FieldRealName;
							// Only the top level may be unprefixed, because every recursive call
							// passes false, e.g. property "Subject" nested anywhere becomes
							// "<t:Subject>…</t:Subject>".
							if (!bMessageLevel)
								EltName = "t:" + EltName;
	
							// The attributes written here are read from the owning object obj, not
							// from the property value.
							sXML += "<" + EltName + serializeAttributes(obj, obc) + ">";
							sXML += XMLSerializeObject(valueObj, EltName, obj, false);
							sXML += "</" + EltName + ">";
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return sXML;
	}
	/**
	 * Returns null when the class has no public getPropertyNames or the call fails, and the caller
	 * treats that as having no properties.
	 */
	private String[] getObjectFieldList(Object obj, Class<? extends Object> obc)
	{
		String[] FieldNames = null;
		try
		{
			Method getprop = obc.getMethod("getPropertyNames", (Class<?>[])null);
			Object res = getprop.invoke(obj, (Object[])null);
			res = (String[])res;
			FieldNames = (String[])res;
			
		}
		catch (Exception e)
		{
			
		}
		return FieldNames;
	}
	/**
	 * Each array member becomes a "t:" element whose name the parent object supplies through
	 * getElementNameForArrayType(fieldName, memberSimpleClassName). If the parent lacks that
	 * method or it throws, the whole array serializes to null.
	 */
	private String XMLSerializeArrayObject(Object obj, String FieldName, Object parentObject) 
			throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchFieldException 
	{
		String sXML = "";
        for (int i = 0; i < Array.getLength(obj); i++)
        {
            Object memberObj = Array.get(obj, i);
            Class<? extends Object> memcls = (Class<? extends Object>)memberObj.getClass();

            String simpleName = memcls.getSimpleName();
            
            // The element name comes from the parent object, so this path needs a non-null
            // parentObject.
            Class<? extends Object> obc = (Class<? extends Object>)parentObject.getClass();
            String ArrayEltName;
            try
            {
                Method eltName = obc.getMethod("getElementNameForArrayType", new Class[]{String.class, String.class});
                Object res = eltName.invoke(parentObject, new Object[]{FieldName, simpleName});
                ArrayEltName = (String)res;
            }
            catch (Exception e)
            {
                return null;
            }

            sXML += "<t:" + ArrayEltName + serializeAttributes(memberObj, memcls) + ">";
            // Members are serialized with no field name or parent, so an array nested directly
            // inside a member cannot look up its element names.
            sXML += XMLSerializeObject(memberObj, null, null, false);
            sXML += "</t:"+ArrayEltName+">";
        }
		return sXML;
	}
	/**
	 * Builds a run of ` Name="value"` pairs, each with a leading space so the result can follow an
	 * element name directly. The names come from getAttributeList, and a null value or failed
	 * getter skips that attribute.
	 */
	private String serializeAttributes(Object memberObj, Class<? extends Object> memcls) 
	{
		String sXML = "";

        String[] AttNames = getObjectAttributeList(memberObj);
        if (AttNames != null)
        {
            for(int i=0; i<AttNames.length; i++)
            {
            	String AttributeRealName = AttNames[i];
                String GetMethodName = "get" + AttributeRealName;
                try
                {
	                Method get = memcls.getMethod(GetMethodName, (Class<?>[])null);
	                
	                Object valueObj = get.invoke(memberObj, (Object[])null);
	                if (valueObj != null)
	                {
	                    sXML += " " + AttributeRealName + "=\"";
	                    sXML += XMLSerializeObject(valueObj, null, null, false);
	                    sXML += "\"";
	                }
            	}
            	catch (Exception e)
            	{
            		
            	}
            }
        }
        return sXML;
	}
	/**
	 * Mirrors getObjectFieldList but uses the public no-argument getAttributeList. Both
	 * serialization and parsing use it to decide which XML attributes map to properties.
	 */
	private String[] getObjectAttributeList(Object memberObj)
	{
        String[] AttNames = null;
        try 
        {
	        Method getprop = memberObj.getClass().getMethod("getAttributeList", (Class<?>[])null);
	        Object res = getprop.invoke(memberObj, (Object[])null);
	        res = (String[])res;
	        AttNames = (String[])res;
        }
        catch (Exception e)
        {
    		
        }
        return AttNames;        
	}
	private String sendRequest(String request, String soapAction) throws ClientProtocolException, IOException, WebServiceException
	{
		// The reply is read through the client set up by initializeWebServiceConnection, so its
		// credentials apply to this POST.
		HttpPost ping = new HttpPost(GetWebServiceURL());
		ping.setHeader("ContentType", "text/xml;UTF-8");
		if (soapAction != null)
			ping.setHeader("SoapAction", soapAction);
		ping.setHeader("WWW-Authenticate", "NTLM");
		// The body is encoded as UTF-8, and the entity's content type matches that encoding.
		StringEntity se = new StringEntity(request, "UTF-8");
		se.setContentType("text/xml; charset=utf-8");
		ping.setEntity(se);
		ping.setHeader("User-Agent", "MSRPC");
		ping.setHeader("MobileClient", "TouchDown");
		HttpResponse response = mWebServiceConnection.execute(ping);
		HttpEntity entity = response.getEntity();
		response.getAllHeaders();
		// A 500 response passes this check so its SOAP fault body reaches processFault. Other
		// non-2xx responses have their entity consumed before the throw, which lets the client
		// reuse the connection.
		int status = response.getStatusLine().getStatusCode();
		// SOAP faults are carried on 500 responses and are parsed below; other non-2xx statuses are errors.
		if ((status < 200 || status >= 300) && status != HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			if (entity != null)
				entity.consumeContent();
			String err = "Server returned " + response.getStatusLine();
			CallLogger.Log(err);
			throw new WebServiceException(err);
		}
		try 
		{
			// The body is decoded as UTF-8. A conversion failure is reported together with the
			// declared content length.
			String sResult = EntityUtils.toString(entity, "UTF-8"); 
		return sResult;
		} catch (Exception e)
		{
			String err = "Exception converting (" + entity.getContentLength() + ") result into string : "+ e.getMessage();
			CallLogger.Log(err);
			throw new WebServiceException(err);
		}
	}


	private Object[] parseResponse(String response) throws XmlPullParserException, IOException
	{
		ArrayList<Object> resultObjects = new ArrayList<Object>();
		// Namespace awareness makes getName return local names, which is what the SOAP_TAG
		// constants and the element-to-class lookups compare against.
		XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
		parserFact.setNamespaceAware(true);
		XmlPullParser xpp = parserFact.newPullParser();

		xpp.setInput(new StringReader(response));
		int eventType = xpp.getEventType();
		// A parser that has just been given input reports START_DOCUMENT, so this wait ends at
		// once and processDocument runs.
		while (eventType != XmlPullParser.START_DOCUMENT) 
		{
			eventType = xpp.getEventType();
		}		
		if (eventType == XmlPullParser.START_DOCUMENT)
			processDocument(xpp, resultObjects);	

		// The array is empty when the root is not an Envelope or the body holds no elements.
		return resultObjects.toArray();		
	}
	private void processDocument(XmlPullParser xpp, ArrayList<Object> resultObjects) throws XmlPullParserException, IOException
	{
        // Hash table to maintain the prefix/namespace mapping
        Hashtable<String,String> namespaceMap = new Hashtable<String,String>();

		//Check if the first element is 'SOAP:Envelope'
		while (xpp.next() != XmlPullParser.START_TAG);  
		if (xpp.getName().equals(SOAP_TAG_ENVELOPE))
		{
		    // Only an Envelope root is processed; any other root yields no results and no error.
		    processSOAPEnvelope(xpp, resultObjects, namespaceMap);
		}
		    
	}
    // This method processes SOAP:Envelope tag
	private void processSOAPEnvelope(XmlPullParser xpp, ArrayList<Object> resultObjects, Hashtable<String,String> namespaceMap) throws XmlPullParserException, IOException
	{
		//Keep looping through the tag list until we find the SOAP:header or SOAP:Body start_tag.
        while ((!(xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(SOAP_TAG_ENVELOPE))))
        {
	        // Header and Body are told apart by local name. Any other element directly inside the
	        // envelope is passed over one event at a time.
	        if (xpp.getEventType()== XmlPullParser.START_TAG)
	        {
	            // Process Header
	            if (xpp.getName().equals(SOAP_TAG_HEADER))
	            {
	                processSOAPHeaders(xpp, resultObjects, namespaceMap);
	            }
	
	            // Process Body
	            if (xpp.getName().equals(SOAP_TAG_BODY))
	            {
	                processSOAPBody(xpp, resultObjects, namespaceMap);
	            }
	        }
        }
	}
	private void processSOAPBody(XmlPullParser xpp, ArrayList<Object> resultObjects, Hashtable<String,String> namespaceMap) throws XmlPullParserException, IOException
	{
		// The parser must be on the Body start tag, which holds because processSOAPEnvelope calls
		// this only right after reading that tag.
		int nextTag = xpp.next();  // Assume that we are on Body tag here.
		// Every start tag reached directly by this loop becomes one result object, in document
		// order. A Fault element ends the parse with an exception carrying its faultstring.
		while (!(nextTag == XmlPullParser.END_DOCUMENT || (nextTag == XmlPullParser.END_TAG && xpp.getName().equals(SOAP_TAG_BODY))))
		{
	        if (xpp.getEventType() == XmlPullParser.START_TAG)
	        {
	            // if the body is a fault document or not
	            if (xpp.getName().equals(SOAP_TAG_FAULT))
	                processFault(xpp, resultObjects, namespaceMap);
	            else
	            {
	                processMessageObject(xpp, resultObjects, namespaceMap); //Process Object and its parameter properties.
	            }
	        }
	        // A handler may leave the parser on the Body end tag. Stopping here keeps the next()
	        // call below from stepping past it into the rest of the envelope.
	        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(SOAP_TAG_BODY))
	        	break;
	        nextTag = xpp.next();
		}
	}

	/**
	 * The element's local name is mapped by getMessageElementType to the simple name of a nested
	 * class, which is instantiated and, if IWSSerializable, fills itself from the parser while
	 * still positioned on its start tag.
	 */
	private void processMessageObject(XmlPullParser xpp, ArrayList<Object> resultObjects, Hashtable<String, String> namespaceMap) throws XmlPullParserException, IOException
	{
        String ObjName = xpp.getName();
        ObjName = getMessageElementType(ObjName);
    	Class objClass = getChildClassFor(ObjName);
    	
    	Object newObj = instantiateType(objClass);
         try 
         {
 	        // An object that is not IWSSerializable is still added, holding only what its
 	        // constructor set.
 	        if (IWSSerializable.class.isAssignableFrom(objClass))
	        {
	        	IWSSerializable wss = (IWSSerializable)newObj;
	        	wss.deserialize(xpp, xpp.getName());
	        }
         }
         catch (Exception e)
         {
 		    // Any deserialize failure is rethrown as a parser exception naming the mapped type,
 		    // which invokeWS then wraps.
 		    XmlPullParserException ppe = new XmlPullParserException("Failed to instantiate object named " + ObjName + " : " + e.getLocalizedMessage());
 		    throw ppe;
         }

         if (newObj != null)
        	 resultObjects.add(newObj);
	}


	/**
	 * The nested classes are inner classes, so their constructor takes the enclosing instance as
	 * its parameter. The lookup uses the runtime proxy class, which must be the exact declared
	 * enclosing type.
	 */
	private Object instantiateType(Class objClass) throws XmlPullParserException 
    {
    	Object newObj = null;
        
    	String err = "";
    	try 
        {
    		Constructor cons = objClass.getDeclaredConstructor(this.getClass());
	        // Allows constructors that are not public to be called.
	        cons.setAccessible(true);
	        newObj = cons.newInstance(this);
        }
	    catch (Exception e)
        {
	     	err = e.getLocalizedMessage();
        }
        
         // Every failure, whether no such constructor or an exception from it, ends as a parser
         // exception naming the class.
         if (newObj == null)
         {
        	 XmlPullParserException ppe = new XmlPullParserException("Failed to instantiate object named " + objClass.getName() + " : " + err);
		     throw ppe;
         }
         return newObj;
    }


    /**
    * Called when we are in the Node XmltreeNode.
    * @param namespaceMap Hashtable containing prefix/namespace mappings
    */
    private Object getObjectForNode(XmlPullParser xpp, Object ParentObj, Object ArrayParentObj, String ArrayFieldName, Hashtable<String, String> namespaceMap) 
    	throws XmlPullParserException, SecurityException, NoSuchFieldException, IOException, IllegalAccessException, InstantiationException
    {
    	// Resolves the current start tag into an object and leaves the parser on that element's
    	// end tag. The type comes either from an array parent's getElementTypeForArrayName or from
    	// the parent's backing field.
    	String ObjName = xpp.getName();
    	Class objClass;
    	Object newObj;
        if (ArrayParentObj != null)
        {
            @SuppressWarnings("unchecked")
			Class<? extends Object> obc = (Class<? extends Object>)ArrayParentObj.getClass();
            try 
            {
            	// The array owner maps (array field name, member element name) to the simple name
            	// of a nested class; if it cannot, this member yields null.
            	Method eltName = obc.getMethod("getElementTypeForArrayName", new Class[]{String.class, String.class});
	            Object res = eltName.invoke(ArrayParentObj, new Object[]{ArrayFieldName, ObjName});
	            String ArrayType = (String)res;
                objClass = getChildClassFor(ArrayType);
                newObj = null;
            }
            catch (Exception e)
            {
                newObj = null;
                return newObj;
            }
        }
        else
        {
            objClass = getFieldElementType(ParentObj, ObjName);
        }
        newObj = null;
        if (objClass.isArray())
        {
            ArrayList arrmembers = new ArrayList();
            // Each child start tag of an array element is resolved with the array's owner as
            // ArrayParentObj and the array element name as ArrayFieldName, so the owner picks each
            // member's type.
            while (!(xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ObjName)))
            {
                int evt = xpp.getEventType();
            	if (evt == XmlPullParser.START_TAG)
                {
                    Object chobj = getObjectForNode(xpp, null, ParentObj, ObjName, namespaceMap);
                    arrmembers.add(chobj);
                }
            }
            @SuppressWarnings("unchecked")
			Array arr = (Array)Array.newInstance(objClass.getComponentType(), arrmembers.size());
            for(int i=0; i<arrmembers.size(); i++)
            {
            	Array.set(arr, i, arrmembers.get(i));
            }
            newObj = arr;
            return newObj;
        }
        else if (objClass.isPrimitive())
        {
        	// Primitive and enum values take the element's text content, converted by
        	// convertObject.
        	String text = xpp.nextText();
        	newObj = convertObject(text, objClass);
        }
        else if (objClass.isEnum())
        {
        	String text = xpp.nextText();
        	newObj = convertObject(text, objClass);
        }
        else if (!objClass.getPackage().equals(this.getClass().getPackage()))
        {
        	// Classes from other packages are handled by ParseIntoObject, which produces only
        	// String and Date values.
        	newObj = ParseIntoObject(objClass, xpp.getText());
        }
        else
        { 
        	try
        	{
				Constructor cons = objClass.getDeclaredConstructor(this.getClass());
	            cons.setAccessible(true);
	            newObj = cons.newInstance(this);
	            
	            // The new object is attached to its parent through the parent's setter before its
	            // own children are read.
	            if (ParentObj != null)
	            	setFieldValue(ParentObj, newObj, ObjName);
	       
                // Only attributes named by getAttributeList are read from the XML. Their string
                // values are converted to the setter's parameter type.
                String[] AttNames = getObjectAttributeList(newObj);
                if (AttNames != null)
                {
                    for(int i=0; i<AttNames.length; i++)
                    {
                    	String AttName = AttNames[i];
                    	String satt = xpp.getAttributeValue(null, AttName);
	                    if (satt != null)
	                    	setFieldValue(newObj,satt, AttName); 
                	}
	            }
	            	
	            String[] FieldNames = getObjectFieldList(newObj, objClass);
				if (FieldNames != null)
				{
					try 
					{
						// An empty element, or one already at its end tag, has no children to
						// read, so the object is returned with just its attributes set.
						if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ObjName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ObjName)))
							return newObj;
		           
						boolean done = false;
						while (!done)
						{
							if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ObjName))
								break;
	                        int evt = xpp.getEventType();
	                    	if (evt == XmlPullParser.START_TAG)
		                    {
								String chObjName = xpp.getName();
				                // Children are resolved recursively with newObj as their parent
				                // and then set through their own "set"+name method.
				                Object chObj = getObjectForNode(xpp, newObj, null, null, namespaceMap);
				                if (chObj != null) 
				                	setFieldValue(newObj, chObj, chObjName);
	                   		}
		            	}
					}
					catch (Exception e)
					{
						throw new XmlPullParserException("Failed to instantiate object named " + ObjName + " : " + e.getLocalizedMessage());
					}
				}
		       }
		        catch (Exception e)
		        {
		        	e.getLocalizedMessage();
		        	//instantiate failed.
		        }
	        }
	        // Reads forward to the element's own end tag, so the caller's loop continues with the
	        // next sibling and not inside this element.
	        if (!((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ObjName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ObjName))))
	        {
	        	boolean done = false;
	        	while (!done)
	        	{
	        		if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ObjName))
	        			break;
	        	}
	        }
	        return newObj;
	    }
	    	


    /**
     * Only String and Date targets are supported; String passes through, Date is parsed by
     * ExchangeDateFormats, and every other type gives null.
     */
    private Object ParseIntoObject(Class objClass, String s) 
    {
    	Object o = s;
        if (objClass.equals(String.class))
        {
        	// Strings are returned unchanged.
        }
        else if (objClass.equals(Date.class))
        {
        	o = ExchangeDateFormats.parseDate(s);
        }
        else
        {
        	s = null;
        	o = null;
        }
        
        return o;
    }
   
    /**
     * The setter is found by exact parameter type, taken from the backing field, so the value must
     * already match or be converted. Example: name "Size" with field "sizefield" of type int and
     * value "42" is converted to Integer 42, and invoke unboxes it for setSize(int).
     */
    private void setFieldValue(Object parentObj, Object objChild, String objName) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
        Class pclass = parentObj.getClass();
        Class fldType = getFieldElementType(parentObj, objName);
           
        Method setMeth = pclass.getMethod("set" + objName, fldType);
        Object valTyped;
      	if (!fldType.equals(objChild.getClass()))
      		valTyped = convertObject(objChild, fldType);
      	else
      		valTyped = objChild;
        setMeth.invoke(parentObj, valTyped);

	}

	/**
	 * The branch order matters: byte arrays are Base64-decoded from a String, enums are matched by
	 * constant name, String targets use toString, and only then is a String source parsed into
	 * int, double, Date, float, boolean or short. Any other case returns the value unchanged.
	 */
	public static Object convertObject(Object objChild, Class<?> type)
	{
      	if (type.isArray() && type.getComponentType().equals(byte.class))
      	{
      		objChild = Base64.decode((String)objChild);
      	}
      	else if (type.isEnum())
      	{
      		objChild = parseEnumeration(type, objChild.toString());
      	}
      	else if (type.equals(String.class))
      	{
      		objChild = objChild.toString();
      	}
	    else if (objChild.getClass().equals(String.class))
        {
	      	// The parse methods throw NumberFormatException on bad text, while
	      	// Boolean.parseBoolean gives false for anything but "true" in any case.
	      	if (type.equals(int.class))
	      		objChild = Integer.parseInt(objChild.toString());
	      	else if (type.equals(double.class))
	      		objChild = Double.parseDouble(objChild.toString());
	      	else if (type.equals(Date.class))
	      		objChild = ExchangeDateFormats.parseDate(objChild.toString());
	      	else if (type.equals(byte[].class))
	      		objChild = Base64.decode(objChild.toString());
	      	else if (type.equals(float.class))
	      		objChild = Float.parseFloat(objChild.toString());
	      	else if (type.equals(boolean.class))
	      		objChild = Boolean.parseBoolean(objChild.toString());
	      	else if (type.equals(short.class))
	      		objChild = Short.parseShort(objChild.toString());
        }
      	return objChild;
	}
	@SuppressWarnings("unchecked")
	public static Object parseEnumeration(Class type, String string) 
	{
		// The text must equal a constant's name exactly, or Enum.valueOf throws
		// IllegalArgumentException.
		return Enum.valueOf(type, string);
	}
	private Class getFieldElementType(Object parentObj, String objName) throws SecurityException, NoSuchFieldException 
	{
        Class pclass = parentObj.getClass();
		
        // The field name is the element name with a lowercase first letter plus "field", e.g.
        // "ItemId" becomes "itemIdfield".
        String fldName = objName.substring(0, 1).toLowerCase() + objName.substring(1) + "field";
        Field fld = null;
        // Private fields count because getDeclaredField is used, and the search climbs the
        // superclass chain until the field is found or the chain ends.
        do
        {
        	try
        	{
        		fld = pclass.getDeclaredField(fldName);
        	} catch (Exception e) {}
	        pclass = pclass.getSuperclass();
        } while (fld == null && pclass != null );
        // Returns null when no class in the chain declares the field.
        return fld == null ? null : fld.getType();
	}
	
	protected Class getChildClassFor(String objName)
    {
    	try
    	{
    		// Only nested classes declared directly on the runtime proxy class are searched, not
    		// those of its superclasses. The result is null when none has the given simple name.
    		Class[] clss = this.getClass().getDeclaredClasses();
    		for(int i=0; i<clss.length; i++)
    		{
    			if (clss[i].getSimpleName().equals(objName))
    				return clss[i];
    		}
    	}
    	catch (Exception e)
    	{
    		
    	}
    	return null;
    }


	/**
	 * The fault content is read up to the Fault END_TAG and its faultstring is thrown, so that
	 * invokeWS reports it as a WebServiceException.
	 */
	private void processFault(XmlPullParser xpp, ArrayList<Object> resultObjects, Hashtable namespaceMap) throws XmlPullParserException, IOException
	{
        // Only the faultstring text is kept. If there are several, the last one wins; if there is
        // none, the message reads "SOAP fault: null".
        String faultString = null;
        while (!(xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(SOAP_TAG_FAULT)))
            if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("faultstring"))
                faultString = xpp.nextText();
        throw new XmlPullParserException("SOAP fault: " + faultString);
	}

	/**
	 * Header content is skipped up to the Header end tag, so nothing from the headers reaches the
	 * results.
	 */
	private void processSOAPHeaders(XmlPullParser xpp, ArrayList<Object> resultObjects, Hashtable namespaceMap) throws XmlPullParserException, IOException
	{
        while (!(xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(SOAP_TAG_HEADER)));
	}
	
	/**
	 * In this class every element name maps to null, so processMessageObject can only find a class
	 * through an implementation that returns a nested class name.
	 */
	public String getMessageElementType(String elementName)
	{
		return null;
	}

}
/// \endcond
