package com.jallatia.edt.common.email;

/**
 *  This class holds information related to an email address for an end user known to have 
 *  a Digital ID stored with the server.
 *  
 *  @see EmailInfo
 */     
public class SecureEmailRecipient extends EmailAddress
{
	private byte[] fPublicCertificate = null;
	protected String fChallenge = null;
	protected String fAnswer = null;

    public SecureEmailRecipient(String address)
    {
    	super(address);
    }
    
    public SecureEmailRecipient(String displayName, String address)
    {
    	super(displayName, address);
    }
    
	public String getAnswer()
	{
		return fAnswer;
	}

	public String getChallenge()
	{
		return fChallenge;
	}
	
	public byte[] getPublicCertificate()
	{
		return fPublicCertificate;
	}

	/**
	 * A recipient counts as credentialed exactly when a public certificate has been set; the
	 * challenge and answer play no part.
	 */
	public boolean hasCredentials()
	{
		return fPublicCertificate != null;
	}

	public void setAnswer(String answer)
	{
		fAnswer = answer;
	}
	public void setChallenge(String challenge)
	{
		fChallenge = challenge;
	}
	public void setPublicCertificate(byte[] publicCertificate)
	{
		fPublicCertificate = publicCertificate;
	}
}
