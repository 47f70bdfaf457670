/*
 * Implements the HTTP client's NTLM engine by building NTLM handshake messages with the jcifs
 * library and Base64-encoding them. generateType1Msg produces the opening message, and
 * generateType3Msg decodes the server's Type 2 challenge and answers it with credentials. Both
 * calls first set the process-wide jcifs encoding.
 */
package com.fennolix.exchange;

import com.fennolix.nitroid.helpers.Base64;

import java.nio.charset.Charset;

import jcifs.Config;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class JCIFSEngine implements NTLMEngine {
	
	public String generateType1Msg(String domain, String workstation)
			throws NTLMEngineException {
		
		//true: cp850; false: cp1252
		if (Charset.isSupported("IBM850"))
			setProperty("jcifs.encoding", "Cp850");
		else
			setProperty("jcifs.encoding", "Cp1252");
		
		String s = null;
		try 
		{
			Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
			s = Base64.encode(type1.toByteArray());
		}
		catch (Exception ex) 
		{
		} 
		
		// Returns null when building or encoding the message throws, instead of raising
		// NTLMEngineException.
		return s;
		
	}
	
	private void setProperty(String key, String value)
	{
		// Writes the global jcifs Config, so the chosen encoding affects every jcifs user in the
		// process.
		Config.setProperty(key, value);
	}
	
	
	@Override
	public String generateType3Msg(String username, String password, String domain, String workstation, String challenge)
			throws NTLMEngineException {
		try {
			//true: cp850; false: cp1252
			if (Charset.isSupported("IBM850"))
				setProperty("jcifs.encoding", "Cp850");
			else
				setProperty("jcifs.encoding", "Cp1252");
			
			byte[] chall = Base64.decode(challenge);
			Type2Message t2m = new Type2Message(chall);
			Type3Message t3m = new Type3Message(t2m, password, domain, username, workstation, 0);
			return Base64.encode(t3m.toByteArray());
		} 
		catch (Exception ex) 
		{
			// Any failure, including a challenge that is not valid Base64 or not a valid Type 2
			// message, is wrapped with its cause kept.
			throw new NTLMEngineException("Invalid Type3 message", ex);
		}
	}
}
