package com.fennolix.nitroid;

/**
 * App-wide constants: date formats that follow the device's 12/24-hour setting, the MDM service
 * registration action, the build flags and the path of the preferences file on the Exchange host.
 */
public class Constants
{
	public static final String MDM_SERVICE_ACTION_REGISTER = "windroid.MDM_SERVICE_REGISTER";

	// Orange used for the checked state of toggle buttons.
	public static final int COLOR_ORANGE = 0xFFFF8C00;

	// A build for automated UI exercising: mail is never actually sent.
	public static final boolean MONKEY_BUILD = false;

	// Builds wrapped by an MDM vendor's app-wrapping tool. This build is not wrapped.
	private static final boolean MOBILEIRON_WRAPPED = false;
	private static final boolean AIRWATCH_WRAPPED = false;

	// Where the administrator puts the preferences XML on the Exchange web server.
	private static final String TD_PREFERENCE_PATH = "/TDPreferences/TDPreferences.xml";

	/**
	 * These flags are compile-time constants, so the checks always answer the same for one build.
	 */
	public static boolean isMobileIronWrapped()
	{
		return MOBILEIRON_WRAPPED;
	}

	public static boolean isAirwatchWrapped()
	{
		return AIRWATCH_WRAPPED;
	}

	public static String getTDPreferencePath()
	{
		return TD_PREFERENCE_PATH;
	}

	public static String getDFMT_TIME()
	{
		// This is read on every call, so a change to the device's clock setting applies to the
		// next format: 14:05 shows as "14:05" or "2:05 PM".
		return MainApp.Instance.is24HourFormat() ? "kk:mm" : "h:mm aa";
	}

	public static String getDFMT_DATETIME_YEAR()
	{
		return "E, MMM dd yyyy " + getDFMT_TIME();
	}

	public static String getDFMT_DATETIME_LONG()
	{
		return "EEEE, dd MMM yyyy " + getDFMT_TIME();
	}

	public static String getDFMT_DATETIME_NOYEAR()
	{
		return "E, MMM dd " + getDFMT_TIME();
	}

	public static String getDFMT_DATE_NOYEAR()
	{
		return "MMM dd";
	}

	public static String getDFMT_LONGDATE_NOYEAR()
	{
		return "EEEE, MMM dd";
	}
}
