/*
 * Apache HttpClient retry handler that turns retries off: getRetryCount reports 0 and retryRequest
 * always returns false. It still asks the default handler what it would have decided, so that
 * choice and the exception show up in the log.
 */
package com.fennolix.activesync;

import com.fennolix.nitroid.helpers.CallLogger;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class WaitModeRetryHandler  extends DefaultHttpRequestRetryHandler {
	
    @Override
  	public int getRetryCount() {
  		return 0;
  	}

	// Logs the default decision but never retries
	@Override  
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context)  
    {  
        
		// Called only for its result, which is written to the log below.
		boolean bRetry = super.retryRequest(exception, executionCount, context);
		try
		{
			CallLogger.Log("Exception detected : " + exception.getMessage());
			CallLogger.Log("Decision to retry : " + bRetry );
			bRetry=false;
			CallLogger.Log("Overriding : " + bRetry );
		}
		catch (Exception ex)
		{}
		
	    return bRetry;  
    }  
}
