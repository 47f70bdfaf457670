package com.jallatia.edt.credential.domain;

//***********************************************************************************************************************************
public final class EULAStatus {

	private static final String EULA_ACCEPTED_LITERAL = "EULA accepted";

	private static final String EULA_NOT_ACCEPTED_LITERAL = "EULA not accepted";

	/**
	* The EULA_NOT_ACCEPTED EULA status code.
	*/
	public static final EULAStatus EULA_NOT_ACCEPTED = new EULAStatus(EULA_NOT_ACCEPTED_LITERAL);

	/**
	* The EULA_ACCEPTED EULA status code.
	*/
	public static final EULAStatus EULA_ACCEPTED = new EULAStatus(EULA_ACCEPTED_LITERAL);

	/**
	 * The constructor always overwrites this initial value.
	 */
	private String fStatus = EULA_NOT_ACCEPTED_LITERAL;

	//---------------------------------------------------------------------------------------------------------------------------------
	//   constructor - private
	private EULAStatus(String aStatus) {
		fStatus = aStatus;
	}

	//---------------------------------------------------------------------------------------------------------------------------------
	//   inherited methods

	/**
	* This method is to check if the given object is equals to this object.
   * 
   * @param		obj java.lang.Object
	* @return	boolean
	*/
	public boolean equals(Object obj) {
		if (obj instanceof EULAStatus) {
			// Equality rests on the status text, so two instances with the same literal compare
			// equal; hashCode is not overridden to match.
			return fStatus.equals(((EULAStatus) obj).fStatus);
		}
		return false;
	}

	/**
	* This method is to return a String object of EULAStatus.
   * 
	* @return	java.lang.String
	*/
	public String toString() {
		return fStatus;
	}
}
