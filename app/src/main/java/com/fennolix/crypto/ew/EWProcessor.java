/*
 * Drives an email account through a remote secure-email service: it fetches the service
 * configuration for an email address, checks the account's status, registers it or retrieves its
 * existing credentials, and stores the encryption and signing certificates locally. Instance
 * methods share the fields below, so doGetConfiguration must run first: it sets config and
 * commConfig, which checkCredentials, doDrawKeys, doRegister and getEULA read. isKnown and
 * needsToRegister read the status that checkCredentials stores. The static getCertificates and
 * lookupDC fetch their own configuration for a sender on each call and fill caller-supplied
 * collections with recipients' public certificates; lookupDC also sets up a digital courier.
 */
package com.fennolix.crypto.ew;

import com.jallatia.edt.common.EDTFileInfo;
import com.jallatia.edt.common.email.EmailAddress;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.common.email.SecureEmailRecipient;
import com.jallatia.edt.common.pki.PKCS12Container;
import com.jallatia.edt.common.registry.FileStorageException;
import com.jallatia.edt.common.registry.FileStorageFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.configuration.ConfigurationFactory;
import com.jallatia.edt.configuration.ConfigurationResponseInvalidException;
import com.jallatia.edt.configuration.ConfigurationService;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.configuration.domain.ESSConfiguration;
import com.jallatia.edt.credential.CredentialFactory;
import com.jallatia.edt.credential.CredentialService;
import com.jallatia.edt.credential.domain.AccountCheckStatus;
import com.jallatia.edt.credential.domain.AccountStatus;
import com.jallatia.edt.credential.domain.EULAStatus;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.RecoveryQuestionsAnswers;
import com.jallatia.edt.credential.domain.RegistrationInfo;
import com.jallatia.edt.credential.domain.ResponseCode;
import com.jallatia.edt.credential.domain.UserCredentials;
import com.jallatia.edt.digitalcourier.DigitalCourierFactory;
import com.jallatia.edt.digitalcourier.DigitalCourierInfo;
import com.jallatia.edt.digitalcourier.DigitalCourierService;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.crypto.ew.impl.BouncyCastleCryptographyFacade;
import com.fennolix.crypto.ew.impl.BouncyCastlePKIFacade;
import com.fennolix.crypto.ew.impl.EDTICUFacade;
import com.fennolix.crypto.ew.impl.EDTURLConnection;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class EWProcessor 
{
	
	/**
	 * Email address used as the secure ID in every service call made by this instance; set only by
	 * the constructor.
	 */
	String SID=null;
	/**
	 * Password sent to retrieveCredentials and used as the pin that opens both credential
	 * containers in saveCredentials; set by setPassword or by a successful registration.
	 */
	String mPassword=null;
	String ProvisioningURL=null;

	/**
	 * Stays null until doGetConfiguration finds a communication configuration; the credential
	 * service built from it needs this value.
	 */
	ESSCommunicationConfiguration commConfig=null;

	ESSConfiguration config=null;

	/**
	 * Stays null until checkCredentials runs, which is how isKnown tells whether the account has
	 * been checked.
	 */
	AccountCheckStatus mAccountStatus=null;

	/**
	 * Global preference holding the URL of the global services; when unset, the published one is used.
	 */
	public static final String PREF_GLOBAL_SERVICES_URL = "EW_GLOBAL_SERVICES_URL";

	public EWProcessor(String email) 
	{
		SID=email;
	}
	
	static String getGlobalServicesURL()
	{
		String url = GlobalPreferenceManager.getStringPreference(PREF_GLOBAL_SERVICES_URL);
		// A stored preference wins; only a missing (null) preference falls back to the published
		// URL.
		return (url == null) ? "https://gs.ips.emailprivacy.net/ws/gs" : url;
	}
	
	public void setPassword(String pwd)
	{
		mPassword=pwd;
	}
	
	
	/**
	 * Succeeds only if the factory returns a non-null service without throwing; the service is
	 * then dropped, so no instance state changes apart from the registry handlers.
	 */
	public boolean doProvision()
	{
		boolean rval=false;
		CallLogger.Log("Starting EW Provisioning"); 
		// Registers the library handlers before the configuration service is created.
		initHandlers();
		String secureId = SID;
		String apiKey = "YOUR_API_KEY";
		String gsURL = getGlobalServicesURL();

		try
		{
			ConfigurationService configService =  ConfigurationFactory.INSTANCE.createConfigurationServiceWithGlobalServiceUrl(gsURL, secureId, apiKey);
			if ( configService != null)
				rval=true;
		}
		catch(Exception cnre)
		{
		}
		return rval;
	}
	
	/**
	 * Returns true only when a communication configuration was obtained, and in that case has also
	 * run checkCredentials, so mAccountStatus is set. Unlike doProvision it does not call
	 * initHandlers itself, and only ConfigurationResponseInvalidException is caught; other
	 * exceptions reach the caller.
	 */
	public boolean doGetConfiguration()
	{
		String secureId = SID;
		String apiKey = "YOUR_API_KEY";
		String gsURL = getGlobalServicesURL();
		ConfigurationService configService =  ConfigurationFactory.INSTANCE.createConfigurationServiceWithGlobalServiceUrl(gsURL, secureId, apiKey);
		
		try
		{
			config = configService.getConfiguration();
			CallLogger.Log("Configuration received ");

		} 
		catch (ConfigurationResponseInvalidException cnre)
		{
			CallLogger.Log("Exception receiving config " + cnre.getMessage());
		}

		if(config != null)
		{
			CallLogger.Log("Configuration has been successfully retrieved for secure ID: " + secureId);

			commConfig= config.getCommunicationConfiguration();

			
			if(commConfig == null)
			{
				CallLogger.Log("Communication configuration is NULL!");
			}
			else
			{
				checkCredentials();
			}
		}
		return(commConfig!=null);
	}
	/**
	 * Builds a new credential service from commConfig on every call, so commConfig must already be
	 * set by doGetConfiguration.
	 */
	public AccountCheckStatus checkCredentials()
	{
		CredentialService credentialService = CredentialFactory.INSTANCE.createCredentialService(commConfig, SID);
		
		mAccountStatus=credentialService.checkAccount(SID);
		return mAccountStatus;
		
	}

	/**
	 * Needs commConfig from doGetConfiguration and mPassword from setPassword. Any exception is
	 * logged and yields false.
	 */
	public boolean doDrawKeys()
	{
		CallLogger.Log("Starting DrawKeys");  
		CredentialService credentialService = CredentialFactory.INSTANCE.createCredentialService(commConfig, SID);
        UserCredentials credentials;
		try 
		{
			Password obfuscatedPassword  =  new  Password(mPassword);
			CallLogger.Log("Calling retrieve credentials");
			credentials = credentialService.retrieveCredentials(obfuscatedPassword);
			CallLogger.Log("credentials are "+((credentials==null)?"NULL!":"Not null"));
			// A null credentials value makes saveCredentials throw at its first call; the catch
			// below turns that into false.
			return saveCredentials(credentials);
		}
		catch (Exception rce) 
		{
			CallLogger.Log("Exception drawing "+ rce.getMessage());
		}
		return false;
	}
	
	/**
	 * Saves the encryption certificate first and the signing certificate second, with the same pin
	 * and thumbprint, and stops at the first failure. If the signing save fails, the encryption
	 * certificate stays saved and the method returns false.
	 */
	private boolean saveCredentials(UserCredentials credentials)
	{
		String thumb=credentials.getCredentialThumbPrint();
		CallLogger.Log("Got thumbprint, saving crypt credentials");
		// Clears the existing certificates first, so afterwards the store holds only the pair
		// saved here.
		SMIMECerts.clearCerts();
		PKCS12Container contcipher=credentials.getCipherCredential();
		byte[] cryptbuff=contcipher.getEncoded();
		if (!doSaveCert("JallaTia Encryption Certificate", cryptbuff,mPassword,new StringBuilder("Email Encryption"),thumb))
		{
			CallLogger.Log("FAILED saving crypt credentials");
			return false;
		}
		else
		{
			CallLogger.Log("Got crypt, saving signing credentials");
			PKCS12Container cont=credentials.getSigningCredential();
			byte[] signbuff=cont.getEncoded();
			if (!doSaveCert("JallaTia Signing Certificate", signbuff,mPassword,new StringBuilder("Email Signing"),thumb))
			{
				CallLogger.Log("FAILED saving signing credentials");
				return false;
			}
			CallLogger.Log("SUCCESS");
			return true;
		}
	}
	
	/**
	 * Returns the configuration file's text, or null when the file is absent or anything throws.
	 * This includes calling it before doGetConfiguration, when config is still null.
	 */
	public String getEULA()
	{
		String EULA=null;
		try
		{
			EDTFileInfo file = config.getFile("EULA_UTF8.txt");
			if (file == null)
			{
				CallLogger.Log("EULA is NULL");
			}
			else
			{
				EULA=file.getFileContent();
			}
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception getting EULA");
		}
		
		return EULA;
	}
	
	/**
	 * Looks up the "Exchange Mail" account to pick the certificate store type. The pin opens the
	 * container, and SMIMEUtils.getPIN() is passed as a second pin. Only saveCert's boolean is
	 * returned; any text placed in sberr is not passed back.
	 */
	private boolean doSaveCert(String Name,byte[]buff,String pin,StringBuilder sbPurpose,String thumbPrint)
	{
    	StringBuilder sberr=new StringBuilder();
    	AccountParameters ap=BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		return  SMIMECerts.saveCert(null, Name, buff, pin, SMIMEUtils.getPIN(), sbPurpose,ap.CertStoreType,sberr,true,thumbPrint);
	}
	
	
	 /**
	  * Installs fresh handler instances on every call. The callers doProvision, getCertificates
	  * and lookupDC each call it before creating a service.
	  */
	 protected static void  initHandlers()
	 {
		  HandlerRegistry.setHandler(new EDTURLConnection());
		  HandlerRegistry.setHandler(new FileHandler());
		  HandlerRegistry.setHandler(new BouncyCastleCryptographyFacade());
		  HandlerRegistry.setHandler(new BouncyCastlePKIFacade());
		  HandlerRegistry.setHandler(new EDTICUFacade());
	 }

	 /**
	  * For each address in badcer that the service reports as having credentials and a
	  * certificate, puts address→certificate into mcerts; badcer itself is not changed. For
	  * example, with badcer [a, b] where only a has credentials, mcerts gains only a. On a config
	  * failure or an unsuccessful lookup, mcerts is left untouched.
	  */
	 public static void getCertificates(String SenderEmail,ArrayList<String> badcer,Hashtable<String,byte[]> mcerts)
	 {
		  initHandlers();
		  String secureId = SenderEmail;
	      String apiKey = "YOUR_API_KEY";
		  String gsURL = getGlobalServicesURL();
	      
	      ESSCommunicationConfiguration commConfig=null;

	      ESSConfiguration config=null;
    	  ConfigurationService configService =  ConfigurationFactory.INSTANCE.createConfigurationServiceWithGlobalServiceUrl(gsURL, secureId, apiKey);
    		
    		try
    		{
    			config = configService.getConfiguration();
    			CallLogger.Log("Configuration received ");

    		} 
    		catch (ConfigurationResponseInvalidException cnre)
    		{
    			CallLogger.Log("Exception receiving config " + cnre.getMessage());
    		}

    		//check if configuration has been successfully retrieved
    		if(config != null)
    		{
    			CallLogger.Log("Configuration has been successfully retrieved for secure ID: " + secureId);

    			commConfig= config.getCommunicationConfiguration();
    		}
    
			if (commConfig==null)
			{
				CallLogger.Log("Communication configuration is NULL!");
			}
			else
			{
				CredentialService credentialService=CredentialFactory.INSTANCE.createCredentialService(commConfig, SenderEmail);

    			if (credentialService != null) 
				{

					Vector<SecureEmailRecipient> toRecipients = new Vector<SecureEmailRecipient>();

					for(String s:badcer)
					{
						toRecipients.add(new SecureEmailRecipient(s));	
					}

					EmailInfo eInfo = new EmailInfo(new EmailAddress(SenderEmail), toRecipients);

					ResponseCode result = credentialService.lookupCredentials(eInfo);
					// An unsuccessful lookup ends the method before any certificate is collected.
					if (!ResponseCode.SUCCESS.equals(result)) 
					{
						CallLogger.Log("Could not lookup credentials.  Response code: " + result.toString());
						return;
					}

					for(SecureEmailRecipient recipient : (Vector<SecureEmailRecipient>) eInfo.getToRecipientsWithSecureIDs())
					{
						if(recipient.hasCredentials()) 
						{
							byte[] cert = recipient.getPublicCertificate();
							if (cert!=null)
							{
								mcerts.put(recipient.getAddress(), cert);
							}
						}
					}					
				} 
				else 
				{
					CallLogger.Log("Credential Service is NULL!");
				}
			}    
	}
	 /**
	  * Like getCertificates, but the lookup may require a digital courier. In that case courier
	  * recipients are moved from badcer to EmailsToRemove, certificates of secure-ID and Bcc
	  * recipients go into mcerts, Bcc addresses go to EmailsToAddToBCC, and the courier's message
	  * ID text is appended to sbAppendText. When no courier is required, nothing is collected into
	  * mcerts.
	  */
	 public static void lookupDC(String SenderEmail,ArrayList<String> badcer,ArrayList<String> EmailsToRemove,ArrayList<String> EmailsToAddToBCC,Hashtable<String,byte[]> mcerts,StringBuilder sbAppendText)
	 {
		  initHandlers();
		  String secureId = SenderEmail;
	      String apiKey = "YOUR_API_KEY";
		  String gsURL = getGlobalServicesURL();
	      
	      ESSCommunicationConfiguration commConfig=null;

	      ESSConfiguration config=null;
    	  ConfigurationService configService =  ConfigurationFactory.INSTANCE.createConfigurationServiceWithGlobalServiceUrl(gsURL, secureId, apiKey);
    		
    		try
    		{
    			config = configService.getConfiguration();
    			CallLogger.Log("Configuration received ");

    		} 
    		catch (ConfigurationResponseInvalidException cnre)
    		{
    			CallLogger.Log("Exception receiving config " + cnre.getMessage());
    		}

    		//check if configuration has been successfully retrieved
    		if(config != null)
    		{
    			CallLogger.Log("Configuration has been successfully retrieved for secure ID: " + SenderEmail);

    			commConfig= config.getCommunicationConfiguration();
    		}
    
			if (commConfig==null)
			{
				CallLogger.Log("Communication configuration is NULL!");
			}
			else
			{
				CredentialService credentialService=CredentialFactory.INSTANCE.createCredentialService(commConfig, SenderEmail);

    			if (credentialService != null) 
				{
	    			// The header and each address are appended before the lookup result is known,
	    			// so the text is there even if the lookup fails.
	    			sbAppendText.append("\n\nThis message is being sent to the following additional recipients:\n");
					Vector<SecureEmailRecipient> toRecipients = new Vector<SecureEmailRecipient>();

					for(String s:badcer)
					{
						sbAppendText.append(" -"+s+"\n");
						toRecipients.add(new SecureEmailRecipient(s));	
					}
					
					EmailInfo eInfo = new EmailInfo(new EmailAddress(SenderEmail), toRecipients);
					
					ResponseCode result = credentialService.lookupCredentials(eInfo);
					if (!ResponseCode.SUCCESS.equals(result)) 
					{
						
						CallLogger.Log("Could not lookup credentials.  Response code: " + result.toString());
						return;
					}

					if(eInfo.requiresDigitalCourier()) 
					{
						for(SecureEmailRecipient ser : (Vector<SecureEmailRecipient>) eInfo.getAllDigitalCourierRecipients()) 
						{
							// Moving each courier address out of badcer leaves badcer holding only
							// addresses that were not routed through the courier.
							badcer.remove(ser.getAddress());
							EmailsToRemove.add(ser.getAddress());
						}

				
						//now get the certificates for the recipients with secure IDs
						for(SecureEmailRecipient ser : (Vector<SecureEmailRecipient>) eInfo.getAllRecipientsWithSecureIDs())
						{
							byte[] cert = ser.getPublicCertificate();
							if (cert!=null)
							{
								mcerts.put(ser.getAddress(), cert);
							}
						}
						
						DigitalCourierFactory dcFactory = DigitalCourierFactory.INSTANCE;
						DigitalCourierService dcService = dcFactory.createDigitalCourierService(config.getCommunicationConfiguration(), SenderEmail);

						DigitalCourierInfo dcInfo = dcService.setupDigitalCourier(eInfo, dcFactory.getDefaultSetupOptions());
						CallLogger.Log("The digital courier has been setup.  The message id text is: " + dcInfo.getMessageIdText());
						sbAppendText.append("\n\nMessage ID:"+dcInfo.getMessageIdText()+"\n");
						
						 // Collect the Bcc recipients after the digital courier setup
						for(SecureEmailRecipient email : (Vector<SecureEmailRecipient>) eInfo.getBccRecipientsWithSecureIDs())
						{
							// Every Bcc address is added, but its certificate is stored only when
							// one is present.
							EmailsToAddToBCC.add(email.getAddress());
							byte[] cert = email.getPublicCertificate();
							if (cert!=null)
							{
								mcerts.put(email.getAddress(), cert);
							}
						}
					}               					
				} 
				else 
				{
					CallLogger.Log("Credential Service is NULL!");
				}
			}    
	}
     /**
      * Only logs each recipient; it changes nothing.
      */
     protected static void updateBccRecipients( Vector<SecureEmailRecipient> newBccRecipients) 
     {
        CallLogger.Log("The new Bcc recipients are: ");
        for(SecureEmailRecipient email : newBccRecipients) 
        {
           CallLogger.Log(email.toString());
        }
     }
     
 	public boolean isKnown()
 	{
 		return mAccountStatus!=null;
 	}
	
 	/**
 	 * mAccountStatus must already be non-null, i.e. isKnown returns true; answers true only for
 	 * the UNKNOWN status.
 	 */
 	public boolean needsToRegister()
 	{
 		return mAccountStatus.getAccountStatus() == AccountStatus.UNKNOWN;
 	}

 	/**
 	 * Builds the registration with both recovery answers, the password and an accepted EULA,
 	 * checks that the code can enroll, registers, and saves the returned credentials. On success
 	 * mPassword becomes pwd, because the saved containers are opened with it. Error text is
 	 * appended to sbError and the result is false; a true result comes only from saveCredentials.
 	 */
 	public boolean doRegister(String regcode,String ans1,String ans2,String pwd,String securityQuestion1,String securityQuestion2,StringBuilder sbError)
 	{
 		boolean rval=false;
 		try
 		{
 			RecoveryQuestionsAnswers questionAndAnswers  =  new  RecoveryQuestionsAnswers();
 			questionAndAnswers.setAnswerForQuestion(securityQuestion1,ans1);
 			questionAndAnswers.setAnswerForQuestion(securityQuestion2,ans2);


 			Password obfuscatedPassword  =  new  Password(pwd);
 			RegistrationInfo  info  =  new  RegistrationInfo(regcode,obfuscatedPassword,questionAndAnswers);
			info.setEULAStatus(EULAStatus.EULA_ACCEPTED);

	        try 
	        {
				CredentialService credentialService = CredentialFactory.INSTANCE.createCredentialService(commConfig, SID);
		        if(!credentialService.canEnrollCredentials(regcode)) 
		        {
		        	sbError.append("Invalid registration code, or registration not ready");
		           return false;
		        }
		        //register credentials
				UserCredentials  myCredentials  =  credentialService.registerCredentials(info);
				// the containers are protected by the registration password
				mPassword=pwd;
				return saveCredentials(myCredentials);
	        
	        } 
	        catch (Exception rce)
	        {
	        	sbError.append("Exception registering :"+rce.getMessage());
				CallLogger.Log(sbError.toString());
			} 
		} 
		catch (Exception e) 
		{
			sbError.append("Exception preparing to register :"+e.getMessage());
			CallLogger.Log(sbError.toString());
		}
		return rval;
 	}
 	
 	
	/** File handler which does nothing. */
	
	private static class FileHandler implements FileStorageFacade 
	{
	    @Override
	    public EDTFileInfo retrieveFile(String secureId, String filename) throws FileStorageException 
	    {
	        return null;
	    }

	    @Override
	    public HandlerType getType() {
	        return TYPE;
	    }

	    @Override
	    public void storeFile(String arg0, EDTFileInfo arg1) throws FileStorageException 
	    {
	    }

	    @Override
	    public void notifyHandlersChanged() 
	    {

	    }


	}

}
