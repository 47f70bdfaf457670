package com.jallatia.edt.credential.domain;

//***********************************************************************************************************************************
public class AccountStatus {
	/**
	* The VALID account status code.
	*/
	public static final AccountStatus VALID = new AccountStatus(1, "VALID");

	/**
	* The INVALID account status code.
	*/
	public static final AccountStatus INVALID = new AccountStatus(2, "INVALID");

	/**
	* The UNKNOWN account status code.
	*/
	public static final AccountStatus UNKNOWN = new AccountStatus(3, "UNKNOWN");

	/**
	* The CERTIFICATES_TO_ROLLOVER status code.
	*/
	public static final AccountStatus CERTIFICATES_TO_ROLLOVER = new AccountStatus(3, "ROLLOVER");

	/**
	* The CERTIFICATES_REVOKED status code.
	*/
	public static final AccountStatus CERTIFICATES_REVOKED = new AccountStatus(3, "REVOKED");

	/**
	* The CREDENTIALS_OUT_OF_SYNC status code.
	*/
	public static final AccountStatus CREDENTIALS_OUT_OF_SYNC = new AccountStatus(3, "SYNC");

	/**
	 * Several constants share code 3, so getCode alone cannot tell UNKNOWN, ROLLOVER, REVOKED and
	 * SYNC apart; only the name or the instance itself does.
	 */
	private final String name;

	private final int code;

	//-------------------------------------------------------------------------------------------------------------------------------
	// constructor - private
	private AccountStatus(int code, String name) {
		// The constructor is private, so the static constants are the only instances and comparing
		// them by reference is enough.
		this.name = name;
		this.code = code;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// public methods

	/**
	* This method gets the account status code.
   * 
	* @return int.
	*/
	public int getCode() {
		return this.code;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// inherited methods

	/**
	* This method returns a string representation of AccountStatus.
   * 
	* @return java.lang.String.
	*/
	public String toString() {
		return this.name;
	}
}
