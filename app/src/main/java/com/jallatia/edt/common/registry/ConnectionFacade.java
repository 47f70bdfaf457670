/*
 * Handler contract for HTTP calls, registered under URL_CONNECTION_FACADE. It sends GET or POST
 * requests, and a POST can reuse a session. It also parses XML reply text into a DOM Document.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.ESSServerCommunicationException;

import org.w3c.dom.Document;

public interface ConnectionFacade extends Handler
{
	public  	HandlerType TYPE = HandlerType.URL_CONNECTION_FACADE;
	
	/**
	 * Pairs the response text with a session string. A caller can pass that string to
	 * sendPOSTRequestWithinSession for a later request in the same session.
	 */
	class ConnectionResponse{
		protected String fResponse = null;
		protected String fSession = null;
		public ConnectionResponse(String response, String session){
			fResponse = response;
			fSession = session;
		}
		
		public String getResponse(){
			return fResponse;
		}
		
		public String getSession(){
			return fSession;
		}
	}

	Document parseXML(String responseText) throws Exception;
	ConnectionResponse sendGETRequest(String url) throws ESSServerCommunicationException;
	ConnectionResponse sendPOSTRequest(String url, String body) throws ESSServerCommunicationException;
	ConnectionResponse sendPOSTRequestWithinSession(String url,	String body, String session) throws ESSServerCommunicationException;
}
