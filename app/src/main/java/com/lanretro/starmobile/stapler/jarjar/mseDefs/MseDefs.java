package com.lanretro.starmobile.stapler.jarjar.mseDefs;

/**
 * Holds the name of the definitions data file.
 *
 */
public class MseDefs {
	
	/** the name of the definitions data file */
	public static String dataName = "MseDefsData";
	
}
