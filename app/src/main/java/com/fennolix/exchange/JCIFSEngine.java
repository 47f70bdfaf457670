package com.fennolix.exchange;

import android.content.Context;

import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.HTTPHelper;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class JCIFSEngine implements NTLMEngine {
	
	// MD5 of the first 8192 bytes of the downloaded jar
	private static final String JCIFS_CODE ="ZAMAmcXWl+ahFpPnUyBzHg==" ;
	private static final String JCIFS_DOWNLOAD_PATH = "http://downloads.example/jcifs/jcifs.jar";
	static Class<?> Type1MessageClass = null;
	static Class<?> Type2MessageClass = null;
	static Class<?> Type3MessageClass = null;
	static Class<?> ConfigClass = null;
	
	public JCIFSEngine()
	{
		try
    	{
    		if (Type1MessageClass == null)
    		{
    			
    			// download necessary jar file
        		File jardir = MainApp.Instance.getDir("jars", Context.MODE_PRIVATE);
        		File jarfilepath = MainApp.Instance.getFileStreamPath("jcifs.jar");

        		if (!jarfilepath.exists())
        		{
        			CallLogger.Log("Downloading jar file at :" + jarfilepath);
        			HTTPHelper hh = new HTTPHelper(JCIFS_DOWNLOAD_PATH, jarfilepath.getAbsolutePath());
        			StringBuilder sbError = new StringBuilder();
        			if (!hh.startDownload(sbError, null))
        			{
        				CallLogger.Log("Failed downloading JCIFS jar file to :" + jarfilepath + " ->" + sbError);
						return;
        			}
        			
        			FileInputStream fis = MainApp.Instance.openFileInput("jcifs.jar");
        			byte[] chkbuff = new byte[8192];
        			fis.read(chkbuff);
        			fis.close();
        			if (!StoopidHelpers.getMD5(chkbuff).equals(JCIFS_CODE))
        			{
        				CallLogger.Log("JAR checksum failed ");
        				// discard the corrupt download
        				jarfilepath.delete();
        				return;
        			}
        			
        			
        			
        			CallLogger.Log("DONE downloading jar file at :" + jarfilepath);
        		}
        		
    			CallLogger.Log("Loading classes ");

    			{	
        			// load the classes on the fly from the downloaded jar
        			DexClassLoader classLoader = new DexClassLoader(jarfilepath.getAbsolutePath(), 
        					jardir.getAbsolutePath(), 
        					null, 
        					MainApp.Instance.getClass().getClassLoader());
        			Type1MessageClass = classLoader.loadClass("jcifs.ntlmssp.Type1Message");
        			Type2MessageClass = classLoader.loadClass("jcifs.ntlmssp.Type2Message");
        			Type3MessageClass = classLoader.loadClass("jcifs.ntlmssp.Type3Message");
        			ConfigClass = classLoader.loadClass("jcifs.Config");
					CallLogger.Log("DONE Loading classes ");
					CallLogger.Log("Type1 class is loaded :" + (Type1MessageClass != null));
    			}
    		}
    	}
    	catch (Exception ex)
    	{
    		CallLogger.Log("Exception loading jar:" + ex.getMessage());
    	}
	}
	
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
			Constructor<?> con = Type1MessageClass.getConstructor(int.class, String.class, String.class);
			Object type1 = con.newInstance(getType1Flags(), domain, workstation);
			
			Method meth = Type1MessageClass.getMethod("toByteArray");
			byte[] buff = (byte[])meth.invoke(type1);
			s = Base64.encode(buff);
		}
		catch (Exception ex) 
		{
		} 
		
		return s;
		
	}
	
	private Integer getType1Flags()
	{
		Integer i = -1;
		try 
		{
			
			Method meth = Type1MessageClass.getMethod("getDefaultFlags");
			i=(Integer)meth.invoke(null);
		}
		catch (Exception ex) 
		{
		} 
		return i;
	}
	
	private void setProperty(String key, String value)
	{
		try 
		{
			Method meth = ConfigClass.getMethod("setProperty", String.class, String.class);
			meth.invoke(null, key, value);
		}
		catch (Exception ex) 
		{
		} 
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
			Constructor<?> con = Type2MessageClass.getConstructor(chall.getClass());
			
			Object t2m = con.newInstance((Object)chall);
			
			Constructor<?> t3con = Type3MessageClass.getConstructor(Type2MessageClass, String.class, String.class, String.class, String.class, int.class);
			Object t3m = t3con.newInstance(t2m,password, domain, username, workstation, 0);
			Method meth = Type3MessageClass.getMethod("toByteArray");
			byte[] buff = (byte[])meth.invoke(t3m);
			return Base64.encode(buff);
		} 
		catch (Exception ex) 
		{
			throw new NTLMEngineException("Invalid Type3 message", ex);
		}
	}
}
