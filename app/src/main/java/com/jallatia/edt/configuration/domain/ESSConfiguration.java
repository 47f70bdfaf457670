package com.jallatia.edt.configuration.domain;

import com.jallatia.edt.common.EDTFileInfo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Pairs the communication settings with a table of configuration files keyed by file name.
 */
public class ESSConfiguration {

	private Hashtable essConfigFileInfoList = new Hashtable();

	/**
	 * Constructor of the object
	 * @param essCommunicationConfiguration the communication configuration
	 * @param essConfigFileInfoList file infos keyed by file name
	 */
	public ESSConfiguration(
	        ESSCommunicationConfiguration essCommunicationConfiguration,
	        Hashtable essConfigFileInfoList) {
		this.essCommunicationConfiguration = essCommunicationConfiguration;
		// The table passed in replaces the default empty one and is kept by reference, not copied.
		// Passing null is allowed, and the lookup methods check for it.
		this.essConfigFileInfoList = essConfigFileInfoList;
	}

	/**
	 * Returns keys in the table's enumeration order, which is not sorted or guaranteed stable.
	 * This would fail on a null table.
	 */
	private String[] getAllFileNames() {
		Enumeration e = this.essConfigFileInfoList.keys();

		int i = 0;
		String[] fileNames = new String[this.essConfigFileInfoList.size()];
		while (e.hasMoreElements()) {
			fileNames[i] = (String) e.nextElement();
			i += 1;
		}
		return fileNames;
	}

	/**
	 * Values come out in the same unspecified enumeration order as the keys. Like getAllFileNames,
	 * this assumes the table is not null.
	 */
	private EDTFileInfo[] getConfigurationFileInfo() {
		EDTFileInfo[] configInfo = new EDTFileInfo[this.essConfigFileInfoList
				.size()];

		Enumeration e = this.essConfigFileInfoList.keys();

		int i = 0;
		while (e.hasMoreElements()) {
			configInfo[i] = (EDTFileInfo) this.essConfigFileInfoList.get(e
					.nextElement());

			i += 1;
		}

		return configInfo;
	}

	/**
	 * Method gets the file Content from the hashtable using key = filename
	 * @param fileName
	 * @return the file content, or null if the file is not present
	 */
	private String getFileContent(String fileName) {
		String returnline = null;

		// A null name or null table gives null, the same result as an unknown name.
		if (fileName != null && this.essConfigFileInfoList != null) {
			
			EDTFileInfo fn = (EDTFileInfo)this.essConfigFileInfoList.get(fileName);
			
			if(fn != null){
				returnline = fn.getFileContent();
			}
			else{
				returnline = null;
			}
		}

		return returnline;
	}

	/**
	 * Method gets the file Hash from the hashtable using key = filename
	 * 
	 * @param fileName
	 * @return the file hash, or null if the file is not present
	 */
	private String getFileHash(String fileName) {
		String returnline = null;

		if (fileName != null && this.essConfigFileInfoList != null) {
			
			EDTFileInfo fn = (EDTFileInfo)this.essConfigFileInfoList.get(fileName);
			if(fn != null){
				returnline = fn.getFileHash();
			}
			else{
				returnline = null;
			}
		}

		return returnline;
	}

	/**
	 * Get the ESSCommunicationConfiguration
	 * @return the communication configuration
	 */
	public ESSCommunicationConfiguration getCommunicationConfiguration() {
		return essCommunicationConfiguration;
	}

	/**
	 * get a special file from the cache
	 * @param fileName
	 * @return the file info, or null if the file is not present
	 */
	public EDTFileInfo getFile(String fileName) {
		EDTFileInfo fi = null;

		// Null is returned for a null name, a null table, or a name that is not present.
		if (fileName != null && this.essConfigFileInfoList != null) {

			if (this.essConfigFileInfoList.containsKey(fileName)) {
				fi = (EDTFileInfo) this.essConfigFileInfoList.get(fileName);
			}
		}

		return fi;
	}


	protected ESSCommunicationConfiguration essCommunicationConfiguration;
}
