package com.jallatia.edt.credential.domain;

/**
* This object is to aid the access and manipulation of a user's
* account status as well as any application specific status, information.
*/
public class AccountCheckStatus {

	/**
	 * Stays null until setApplicationStatusMap is called; every reader below treats null as "no
	 * applications known" rather than failing.
	 */
	private ApplicationsStatusMap applicationStatusMap;

	private AccountStatus accountStatus;

	/**
	* A default constructor for the AccountCheckStatus object.
   * 
   * @param status The account status.
	*/
	public AccountCheckStatus(AccountStatus status) {
		this.accountStatus = status;
	}

	/**
	* This will return the account status.
   *
	* @return AccountStatus.
	*/
	public AccountStatus getAccountStatus() {
		return accountStatus;
	}

	/**
	* This will return the ApplicationStatus for a given application name.
   * 
   * @param applicationName                   String object.
	* @return ApplicationStatus
	*/
	public ApplicationStatus getApplicationStatus(String applicationName) {
		// With no map set, every application reports UNKNOWN, the same answer the map gives for a
		// name it does not hold.
		return applicationStatusMap == null ? ApplicationStatus.UNKNOWN : applicationStatusMap.getApplicationStatus(applicationName);
	}

	/**
	* This will return an array of applications with an ApplicationStatus.
   *
	* @return String[]
	*/
	public String[] getAvailableApplicationsWithStatus() {
		// Returns a fresh empty array rather than null, so callers can iterate without a null
		// check.
		return applicationStatusMap == null ? new String[0] : applicationStatusMap.getApplications();
	}

	/**
	* This method checks if an application with the given name has a status.
   * 
   * @param applicationName                   String object.
	* @return boolean.
	*/
	public boolean hasApplicationStatus(String applicationName) {
		return applicationStatusMap == null ? false : applicationStatusMap.hasApplicationStatus(applicationName);
	}

	/**
	* This method sets the applicationStatusMap object.
   * 
   * @param applicationStatusMap              ApplicationsStatusMap object.
	*/
	public void setApplicationStatusMap(ApplicationsStatusMap applicationStatusMap) {
		this.applicationStatusMap = applicationStatusMap;
	}

}
