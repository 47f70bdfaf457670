package com.jallatia.edt.credential.domain;

//***********************************************************************************************************************************
public class ApplicationStatus {
	/**
	* The status of an application the service reported nothing for.
	*/
	public static final ApplicationStatus UNKNOWN = new ApplicationStatus("UNKNOWN");

	/**
	* The READONLY application status.
	*/
	public static final ApplicationStatus READONLY = new ApplicationStatus("READONLY");

	/**
	* The STANDARD application status.
	*/
	public static final ApplicationStatus STANDARD = new ApplicationStatus("STANDARD");

	private final String name;

	//-------------------------------------------------------------------------------------------------------------------------------
	// constructor - private
	private ApplicationStatus(String name) {
		this.name = name;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// inherited methods

	/**
	* This method returns a string representation of ApplicationStatus.
   * 
	* @return java.lang.String.
	*/
	public String toString() {
		return this.name;
	}
}
