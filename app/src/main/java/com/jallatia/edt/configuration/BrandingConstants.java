package com.jallatia.edt.configuration;

/**
 * <p>Interface that is the container of constants used in the branding.</p> 
 */
public interface BrandingConstants {

	/**
	 * The file name of the branding archive used for customer-specific branding.
	 */
	public static final String FILE_GENERIC_BRANDING = "BrandingCustom.zip";
	
	/**
	 * The default file name of the branding archive used in the EDT SDK.
	 */
	public static final String FILE_EDT_BRANDING = "sdk.branding.zip";
}
