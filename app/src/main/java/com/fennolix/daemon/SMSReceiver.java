/*
 * Handles incoming SMS broadcasts. It turns each message part carried in the intent into a
 * SmsMessage. When the account allows SMS syncing, the text is saved as a mail message in the
 * inbox; otherwise the body is only scanned for a kill code that triggers a remote wipe. If any
 * message was saved, one refresh is started after the loop. A LockManager wake lock is held for
 * the whole run, and the finally block cleans up databases before releasing it.
 */
package com.fennolix.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsMessage;

import com.fennolix.activesync.ASRequestSettings;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LockManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    	PowerManager.WakeLock wl = null;
    	
    	try {
            // The lock is taken before the database check, so even the early returns pass through
            // the finally block that releases it.
            wl = LockManager.acquireWakeLock("SMSReceiver");

            if (!DBHelpers.checkDBExists()) 
            {
            	return;
            }	
        	
            CallLogger.Log("SMS Received");
            
            // Looked up once per broadcast; if it is null, every part takes the wipe-check branch.
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail"); 
            
            Bundle bundle = intent.getExtras();

            if (bundle == null) return;

            // The standard "pdus" extra holds one byte[] per message part. A long text arrives as
            // several parts, and the loop treats each part as its own message.
            Object[] pdus = (Object[]) bundle.get("pdus"); // => element is byte[]
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            
            boolean bstartSend = false;
            
            for (int i = 0; i < msgs.length; i++) 
            {
            	msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);            	 
            
            	// The sync condition is checked for each part, so a broadcast can mix saved parts
            	// and wipe checks.
            	if (bsp != null && bsp.canSyncSMS() && bsp.mAccountParams.getEnableSMSSync())
            	{
            	  if (createSMSEmail(msgs[i]))
            	  {
            		  bstartSend = true;
            	  }
            	}
            	else
            	{
            		CallLogger.Log("SMS Syncing not enabled, but checking for WIPE");
            		String smsBody = msgs[i].getMessageBody();

            		// Once a wipe has run, the remaining parts are not processed.
            		if (checkForRemoteWipe(smsBody)) break;
            	}
            }
            
            if (bstartSend)
            {
            	// The refresh starts once, after all parts have been handled, and only if at least
            	// one was saved.
            	StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);        	
            }
            
    	} catch (Exception ex) {
            CallLogger.Log("Exception processing SMS",ex);
    	} finally {
            try
            {
            	BaseServiceProvider.cleanupDatabases();
            	// Cleanup runs before the lock is released; the inner catch keeps a failure here
            	// from escaping onReceive.
            	LockManager.waitAndRelease(wl, 100L, true);
            }
            catch (Exception ex){
             	
            }
    	}
    }

    /**
     * Matches when the body contains "TDKILL:" followed by the configured kill code anywhere in
     * the text. With code 1234, "ok TDKILL:1234" matches. An empty or null code never matches, so
     * no wipe happens without a configured code.
     */
    private boolean checkForRemoteWipe(String smsBody) 
    {
    	BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
    	
    	if (smsBody != null && bsp != null && bsp.mAccountParams != null)
    	{
    		if (!StoopidHelpers.isNullOrEmpty(bsp.mAccountParams.KillCode) &&
    			smsBody.contains("TDKILL:" + bsp.mAccountParams.KillCode))
    		{
    			CallLogger.Log(true,"SMS message contained Kill Code, killing TouchDown");    			
    			bsp.remoteWipeData("Kill Code received in SMS message"); 
    			return true;
    		}
    	}
    	
    	return false;
	}

	/**
	 * Returns false without saving when there is no inbox or the inbox is disabled. Otherwise it
	 * saves the message and returns true; the save itself does not change the result.
	 */
	private boolean createSMSEmail(SmsMessage smsMessage)
    {    	    	    	
    	Folder fld = Folder.getInboxFolder(BaseServiceProvider.getAppDatabase());
    	
    	if (fld == null || !fld.IsEnabled) return false;
    	
    	MailMessage msg = new MailMessage();
    	
        msg.AccountID = "Exchange Mail";
    	// The ID is the current epoch time in milliseconds as a decimal string.
    	msg.MessageID = "" + Calendar.getInstance().getTime().getTime();    	    	
    	msg.Body = smsMessage.getMessageBody();
    	msg.BodyFormat = "Text";
    	
    	// The sender shows as the quoted contact name followed by [MOBILE:number], e.g. "\"Name\"
    	// [MOBILE:+15550100]". An unknown number appears in both places.
    	msg.StrFrom = "\"" + getContactName(smsMessage.getOriginatingAddress()) + "\" " +
    			"[MOBILE:" + smsMessage.getOriginatingAddress() + "]";
    	
    	msg.StrTo = "\"" + ASRequestSettings.getDevicePhoneNo() + "\" " + "[MOBILE:" + ASRequestSettings.getDevicePhoneNo() + "]";
    	// The subject holds the whole body, the same text as Body.
    	msg.Subject = (smsMessage.getMessageBody());
    	msg.Direction = 2;
    	msg.Status = 2;
    	msg.SendAction = 13;
    	msg.FolderID = fld.FolderID;
    	msg.MessageFlags = 64;
    	// This is when the message was processed here, not the SMS's own timestamp.
    	msg.ReceivedOn = new Date();
    	
    	CallLogger.Log("Saving SMS message from :" + msg.StrFrom);
    	msg.save(BaseServiceProvider.getAppDatabase(), null);

    	return true;
    }
    
    /**
     * Picks the provider URI and column by SDK level: from 5 on it uses the phone_lookup table and
     * display_name, earlier the legacy phones filter and name. The number is URI-encoded and
     * appended as the lookup path, and only the first row is read. An exception, no rows or an
     * empty name all fall back to the phone number itself.
     */
    public String getContactName(String phoneNumber) {
 	   String contactName = "";
 	   
 	   try
 	   {
 		   // ECLAIR (SDK 5+)
 		   Uri theUri;
 		   String[] projection;
 		   
 		   if ( Build.VERSION.SDK_INT >= 5)
 		   {
 			   theUri = Uri.parse("content://com.android.contacts/phone_lookup");
 			   projection  = new String[] { "display_name" };
 		   }
 		   else
 		   {
 			   theUri = Uri.parse("content://contacts/phones/filter");
 			   projection  = new String[] { "name" };
 		   }

 		   Uri contactUri = Uri.withAppendedPath(theUri, Uri.encode(phoneNumber));
 		   Cursor cursor = MainApp.Instance.getContentResolver().query(contactUri, projection, null, null, null);

 		   if (cursor.moveToFirst()) {
 		     contactName = cursor.getString(0);
 		   }
 		   cursor.close();
 	   }
 	   catch (Exception ex)
 	   {

 	   }
 	   
 	  if (StoopidHelpers.isNullOrEmpty(contactName))
 	  {
 		  contactName = phoneNumber;
 	  }
 	  
	  return contactName;
	}
}
