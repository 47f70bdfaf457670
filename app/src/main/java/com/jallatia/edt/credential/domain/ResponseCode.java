package com.jallatia.edt.credential.domain;

//***********************************************************************************************************************************
public class ResponseCode {

	/**
	* The UNKNOWN response code.
	*/
	public static final ResponseCode UNKNOWN = new ResponseCode(1, "UNKNOWN");

	/**
	* The REJECTED response code.
	*/
	public static final ResponseCode REJECTED = new ResponseCode(2, "REJECTED");

	/**
	* The DENIED response code.
	*/
	public static final ResponseCode DENIED = new ResponseCode(3, "DENIED");

	/**
	* The READONLY response code.
	*/
	public static final ResponseCode READONLY = new ResponseCode(4, "READONLY");

	/**
	* The SUCCESS response code.
	*/
	public static final ResponseCode SUCCESS = new ResponseCode(5, "SUCCESS");

	/**
	 * The constructor is private, so the static constants are the only instances and can be
	 * compared by reference.
	 */
	private final String name;

	private final int code;

	//---------------------------------------------------------------------------------------------------------------------------------
	//    constructor - private.

	private ResponseCode(int code, String name) {
		this.name = name;
		this.code = code;
	}

	//---------------------------------------------------------------------------------------------------------------------------------
	//   public methods

	/**
	* This method is for getting the response code.
   *
	* @return	int
	*/
	public int getCode() {
		// Codes 1 to 5 are distinct here, so the code alone identifies the response.
		return this.code;
	}

	//---------------------------------------------------------------------------------------------------------------------------------
	//   inherited methods

	/**
	* This method is for returning a String representation of ResponseCode.
	*
	* @return	java.lang.String
	*/
	public String toString() {
		return this.name;
	}
}
