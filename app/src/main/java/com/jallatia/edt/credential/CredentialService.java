package com.jallatia.edt.credential;

import com.jallatia.edt.common.ESSServerCommunicationException;
import com.jallatia.edt.common.email.EmailInfo;
import com.jallatia.edt.configuration.domain.ESSCommunicationConfiguration;
import com.jallatia.edt.credential.domain.AccountCheckStatus;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.RegistrationInfo;
import com.jallatia.edt.credential.domain.ResponseCode;
import com.jallatia.edt.credential.domain.UserCredentials;

/**
 * The public facing service that allows for the linkages between the client's
 * domain and the EDT Server instance. This service is used in managing either 
 * the signing or trusted keys, registered to a client side cache, bound 
 * to a unique EDT Server domain. 
 */
public interface CredentialService {

	/**
	 * <p>
	 * Check whether or not this client account can enroll credentials with 
	 * the EDT Server. By looking into the cache for existing credentials
	 * an account can be determined to be enrolling or re-enrolling.
	 * </p>
	 * @param secureID The secureID associated with the account.
	 * @return True if there are no credentials, false otherwise.
	 */
    public boolean canEnrollCredentials(String secureID) 
		throws ESSServerCommunicationException;

    /**
	 * <p>
	 * Change the password associated with a bound CredentialService.  This is
	 * only effective when a public and private key have been enrolled on behalf 
	 * of this secure ID. The call is synchronous and it is up to the caller
	 * to manage the password changes in the event of a rejection.
	 * </p>
	 * <p>
	 * Password change could be rejected for a variety of reasons including but
	 * not limited to the following:
	 * <ul>
	 * <li>Invalid old password</li>
	 * <li>New password is the same as old password</li>
	 * <li>Minimum length of password has not been satisfied</li>
	 * <li>Maximum length of password has been exceeded</li>
	 * <li>Password contains three characters in succession (BS, 123, etc.)
	 * </ul>
	 * 
	 * When a password change is rejected, similar to enrollment, the server will
	 * return a current status of the password attempted to be changed. This  
	 * password is stored in the ChangePasswordException fPassword member variable. <br />
	 * 
	 * Client code can then be modified to handle this exception as needed.
	 * </p>
	 * 
	 * @param oldPassword old password
	 * @param newPassword new password
	 * @return The user credentials after the password change.
	 */
	public UserCredentials changePassword(Password oldPassword, Password newPassword) throws RetrieveCredentialException, ChangePasswordException, ESSServerCommunicationException;

	/**
	 * <p>
	 * Checks the account to see of this user can be determined one of three
	 * states in the EDT Server.
	 * </p>
	 * CHECK_ACCOUNT_OK: <br />
	 *     This email can be used when registering credentials. <br />
	 *     Note: Email address will be validated against a list of valid a 
	 *     domain names. <br/>  
	 * CHECK_ACCOUNT_EXISTS: <br />
	 *     This email address is already registered in the EDT Server. <br />
	 *     Note: Client can check against ESS anytime. <br />
	 * CHECK_ACCOUNT_INVALID_DOMAIN: <br />
	 *     The email address's domain is not valid. <br />
	 *     Note: Validation will be done through a list of allowed domain names 
	 *     sent by ESS. <br />
	 *     If domain name is not approved the account will be rejected at the
	 *     time of certificate request.
	 * @param emailAddr The email address to check
	 * 
	 * @return The status of the account check.
	 * 
	 * There are three possible outcomes of the check based on
	 * - The email address
	 * - The domain name associated with the email
	 * 
	 * @throws ESSServerCommunicationException Thrown if there is a communication
	 * error or processing failure on this server.
	 */
	public AccountCheckStatus checkAccount(String emailAddr) throws ESSServerCommunicationException;
	
	/**
	 * Gets the ESS configuration for the credential service.
	 * 
	 * @return The ESS configuration for the credential service.
	 */
	public ESSCommunicationConfiguration getCommunicationConfiguration();
	
	/**
	 * Get the secure ID associated with this Credential service.
	 * 
	 * @return The associated secure id.
	 */
	public String getSecureID();
	
	/**
	 * <p>Method will lookup a user's credentials using 
	 * email address(es).</p>
	 * <p>
	 * When a user loses their credentials and attempts to enrol again 
	 * the user must be searched for. The email address is the user identifier
	 * and is used for this search.</p>  
	 * <p>
	 * The returned status code is used for client side to display the 
	 * message accordingly. 
	 * Use {@link com.jallatia.edt.common.ErrorCodes#getErrorString(int)}
	 * to get the error string to show to the user.</p>
	 * <p>
	 * Email address must be in the format <code>String</code>[@]
	 * <code>String</code>.<code>String</code></p>
	 * 
	 * @param information       Personal information submitted for the server
	 * 							look-up.
	 * @return                  The response code of the look-up.
	 * @throws                  ESSServerCommunicationException Thrown if there 
	 * 							is a communication error or processing failure 
	 * 							on this server.
	 */
	ResponseCode lookupCredentials(EmailInfo information) throws ESSServerCommunicationException;
	
	/**
	 * <p>
	 * Method will send the recovery answers to the server and if the answers
	 * are validated correctly then the Server will return a new password
	 * to the caller.  
	 * </p>
	 * <p>
	 * The password is either to be automatically used for the next user 
	 * communication with the server or the client prompts the user for input 
	 * of the recovered password.
	 * </p><p>
	 * 
	 * The number and content of recovery questions and answers is determined 
	 * by the Domain administrator and may vary according to policy. 
	 * The recovery questions/answers are stored with the client credentials on 
	 * the Server. The client should make sure to store the answers and the 
	 * recovered password securely. 
	 * </p>
	 * @param answers	 The answers to the questions retrieved 
	 * 						from server.
	 * @return                Password that user must use to open next container back		            		
	 * @throws ESSServerCommunicationException Thrown when there is a 
	 * communication 
	 * 							error with the server .
	 */ 
	
	Password recoverPassword(String[] answers) throws ESSServerCommunicationException;
	
	/**
	 * <p>
	 * Method will perform the enrollment request of credentials for Encrypt 
	 * SDK understandable profile. Credentials in this case are referenced as a
	 * certificate. 
	 * </p>
	 * <p>
	 * Required parameters for the request are determined by server 
	 * configuration for domain. i.e. email address, profile fields.
	 * </p><p>
	 * The profile of the user consists of fields like first name, last name and
	 * date of birth. These fields are taken from
	 * the <code>EmailInfo</code> object found in the RegistrationInfo.
	 * </p>
	 * @param  reg       This object is used by client to send initial profile  
	 * and supports only one email object inside.	          		
	 * @return       		   Certificate that user can accept or reject 
	 *                         (in the case of the server using a
	 * 							 sponsored registration system) 
	 * @throws ESSServerCommunicationException Thrown when there is a 
	 * communication error with either CS or ESS during the encrypt 
	 * certificate registration process.
	 */
	
	UserCredentials registerCredentials(RegistrationInfo reg) throws RegisterCredentialException, ESSServerCommunicationException ;
	
	/**
	 * <p>
	 * Method will retrieve specified (if more than one stored) credential 
	 * certificate from local cache location on client. Certificate using state 
	 * of credentials must be active. If credentials are suspended or
	 * password has expired the call will fail.
	 * </p>
	 * <p>
	 * Scenarios:
	 * </p>
	 * <ul>
	 * <li> if suspended then server returns status suspended and alc status 
	 * changes accordingly according to cookie. Cs will not allow a renewal 
	 * until after enrollment.</li>
	 * 	<li>if expired then server returns user must roll over (need to wait 
	 * until expiry date, and information about when to wait in a timestamp). 
	 * Note: Useful to display information to the user to know when to
	 *       roll over their credentials.
	 *</li>
   * <li>in both cases the server returns the ALC from its database. In case 
   *  the user is suspended the server is updating this cookie accordingly and returns
   *  the new value to the client on the status code exception 
	 *</li> 
	 *</ul>
	 * <p>
	 * In case of expired or suspended credentials, the user may try again to register 
	 * credentials after certain time. Recommendations by the Server are used to inform
	 * user when is appropriate to do this.
	 * </p>   
	 * @param password the init password associated with credentials to be 
	 * retrieved
	 * @return the user credentials
	 * @throws ESSServerCommunicationException Thrown when there is a 
	 * communication error with either CS or ESS.
	 */
	UserCredentials retrieveCredentials(Password password) throws RetrieveCredentialException, ESSServerCommunicationException;

	/**
	 * <p>
	 * Retrieve the recovery questions
	 * </p>
	 * <p>
	 * Server retrieves a list of string questions from global configuration
	 * file to the client. Response is an Array of <code>String</code> questions.
	 * </p>
	 * 
	 * @return Client will present questions to the user for answers. The answers
	 * to these questions must be recalled by the user when they wish to retrieve
	 * their password.
	 * 
	 * @throws ESSServerCommunicationException Thrown if there is a 
	 * communication error or processing failure on this server.
	 */
	String[] retrieveRecoveryQuestions() throws ESSServerCommunicationException;

	/**
	 * <p>
	 * Method will renew the credential certificate associated with the default
	 * local cache locaton. Roll over behaviour depends on the server.
	 * </p>
	 * <p>
	 * The lifetime of credentials is determined by the Server. 
	 * </p>
	 * 
	 * @param password	the new password
	 * @return the renewed user credentials
	 * @throws RolloverCredentialException Thrown if either there is a 
	 * communication error with either CS or ESS or we have failed to roll 
	 * credentials over.
	 */
	UserCredentials rolloverCredentials(Password password) throws RolloverCredentialException, ESSServerCommunicationException;
}
