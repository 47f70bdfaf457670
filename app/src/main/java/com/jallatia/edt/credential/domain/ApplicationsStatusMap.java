package com.jallatia.edt.credential.domain;

import com.jallatia.edt.internal.common.ValidationUtils;

import java.util.Enumeration;
import java.util.Hashtable;

//***********************************************************************************************************************************
public class ApplicationsStatusMap {

	/**
	 * Keys are application names and values ApplicationStatus; setApplicationStatus never stores a
	 * null status or an empty name.
	 */
	private Hashtable applicationStatusTable = new Hashtable();

	/**
	* This method is to return the ApplicationStatus for the given application name.
   * 
	* @param applicationName                String object.
	* @return ApplicationStatus
	*/
	public ApplicationStatus getApplicationStatus(String applicationName) {
		// Null or empty names, and names never set, all yield UNKNOWN rather than null.
		return (!hasApplicationStatus(applicationName) ? ApplicationStatus.UNKNOWN : (ApplicationStatus) applicationStatusTable.get(applicationName));
	}

	/**
	* This method is to get the applications in this map.
   * 
	* @return java.lang.String[].
	*/
	String[] getApplications() {

		String[] applications = new String[applicationStatusTable.size()];
		Enumeration keyEnum = applicationStatusTable.keys();
		// Size is read again on each pass, so the table must not change while this runs or the key
		// enumeration and array length disagree.
		for (int i = 0; i < applicationStatusTable.size(); i++) {
			applications[i] = (String) keyEnum.nextElement();
		}

		return applications;
	}

	/**
	* This method is to check if an ApplicationStatus for an application name exists.
   * 
	* @param applicationName                String object.
	* @return boolean.
	*/
	boolean hasApplicationStatus(String applicationName) {
		return ValidationUtils.isEmptyString(applicationName) ? false : applicationStatusTable.containsKey(applicationName);
	}

	/**
	* This method is to add ApplicationStatus, application names to the application table.
   * 
	* @param applicationName                String object.
	* @param applicationStatus              ApplicationStatus object.
	*/
	public void setApplicationStatus(String applicationName, ApplicationStatus applicationStatus) {
		// Invalid input is ignored without notice; a repeated name replaces the earlier status.
		if (applicationStatus != null && !ValidationUtils.isEmptyString(applicationName)) {
			applicationStatusTable.put(applicationName, applicationStatus);
		}
	}

}
