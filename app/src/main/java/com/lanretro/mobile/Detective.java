/*
 * Loads a native protection library and reports the result of its device checks as a bit-coded
 * int. init validates the customer ID, copies the matching 32- or 64-bit library from the
 * classpath into app-private files and loads it, then decides between debug and release mode. It
 * then enables collection and alarms, runs the native check and adds the stored malware list to
 * the result. debugKey must be set through setDebug before init, and isRelease, which init may
 * clear, is read elsewhere to decide whether to enforce anything. shouldTakeAction passes a code
 * from init on to the policy layer.
 */
package com.lanretro.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lanretro.collector.control.CollectorHolder;
import com.lanretro.mobile.collector.FixAlarmReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

public final class Detective {
	/**
	 * Each security code is a distinct single bit (1 to 32, and 0x80), so codes can be combined;
	 * init ORs CODE_SECURITY_MALWARE_FOUND into the bit-reversed native status, so in the returned
	 * int it shows up as 1 << 26, not as 32.
	 */
	public static final int CODE_SECURITY_ROOT = 4;
	public static final int CODE_SECURITY_DEBUG = 2;
	public static final int CODE_SECURITY_EMULATOR = 1;
	public static final int CODE_SECURITY_HIDE_ROOT = 16;
	public static final int CODE_SECURITY_MALWARE_FOUND = 32;
	public static final int CODE_SECURITY_DEBUG_ALLOWED = 8;
	public static final int CODE_SECURITY_DEFAULT = 0x80;
	
	public static final int UNSAFE_ACTION_SHUTDOWN = 1;
	public static final int UNSAFE_ACTION_DIALOG = 2;
	public static final int UNSAFE_ACTION_IGNORE = 4;
	
	/**
	 * Set only through setDebug; checkDebugMode honours it only when it matches the CRC check of
	 * the customer ID and the app has no recorded installer.
	 */
	private static String debugKey = null;
	/**
	 * Starts true and is cleared only by checkDebugMode; Utility.reportDeviceStatus shuts down,
	 * uploads and applies policy only while it stays true, and runSecurityCheck adds an extra
	 * native flag when it is false.
	 */
	public static boolean isRelease = true;
	
	/**
	 * Package-level pass-through to the native layer's attach-callback registration.
	 */
	static int RegisterAttachCallback(Object element, int flag) {
		return AppProtection.registerAttachCallback(element, flag);
	}
	
	private Detective() {
	}
	
	/**
	 * Sets the native flags first so the check runs with them, passes the bit-reversed status to
	 * CallbackRunnable, and returns the unreversed status to init.
	 */
	private static int runSecurityCheck(Context context) {
		int _status = CODE_SECURITY_DEFAULT;
		if (!isRelease) {
			// extra native flag used in debug mode
			_status |= 0x1000;
		}
		setFlags(_status);
		
		int status = Utility.runNativeCheck(context);
		
		int code = Integer.reverse(status);
		
		Thread thread = new Thread(new CallbackRunnable(context, code));
		// Calling run instead of start executes the callback on the caller's thread, so it
		// finishes before the status is returned.
		thread.run();
		return status;
	}
	
	/**
	 * Copies a classpath resource into app-private storage under name; an existing copy is kept
	 * when its length equals the stream's available() count, and otherwise it is deleted and
	 * rewritten.
	 */
	private static void extractLibrary(Context context, String filePath, String name) {
		OutputStream os = null;
		InputStream is = null;
		File libAppProtection = new File(context.getFilesDir(), name);
		if (libAppProtection.exists()) {
			try {
				is = Detective.class.getResourceAsStream(filePath);
				if (libAppProtection.length() == is.available()) {
					return;
				}
				Log.d("App-Protection", "Removing library");
				libAppProtection.delete();
			} catch (Exception e) {
			} finally {
				Utility.closeQuietly(is);
				is = null;
			}
		}

		try {
			// MODE_PRIVATE overwrites any leftover file; the copy streams in 1 KB chunks until
			// read returns -1, and an I/O error leaves whatever was already written.
			os = context.openFileOutput(name, Context.MODE_PRIVATE);
			is = Detective.class.getResourceAsStream(filePath);
			Utility.logDebug("assets = " + is.available());

			byte [] buffer = new byte[1024];

			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utility.closeQuietly(os, is);
		}
	}

	private static void checkDebugMode(Context context) {
		// Debug mode needs all three conditions: a key from setDebug, a match against the CRC of
		// the customer ID set earlier in init, and no installer package. A store install therefore
		// always runs as release.
		if (debugKey != null && Utility.isDebugKeyValid(debugKey) && !isInstalledFromStore(context)) {
			Log.d("App-Protection", "Running as debug mode");
			isRelease = false;
		} else {
			Log.d("App-Protection", "Running as release mode");
		}
	}

	private static boolean isInstalledFromStore(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		
		if (packageName != null && packageName.length() > 0) {
			// Any non-empty installer name counts, not one particular store; a sideloaded app with
			// no recorded installer returns false.
			String installer = packageManager.getInstallerPackageName(packageName);
			if (installer != null && installer.length() > 0) {
				Log.d("App-Protection", "install from " + installer);
				return true;
			}
		}
		return false;
	}
	
	private static boolean loadNativeLibrary(Context context) {
		String arch = Build.CPU_ABI;
		Log.d("App-Protection", "ABIS = " + arch);
		// Build.CPU_ABI must contain arm, so an x86 device returns false and init shows a load
		// failure.
		if (!arch.contains("arm")) {
			Log.e("App-Protection", "Failed to load the library. The arch is not supported yet : " + arch);
			return false;
		}

		boolean status = false;
		
		File libAppProtection = null;
		/* Load 64-bit library if it's in the System. */
		if (arch.contains("64")) {
			extractLibrary(context, "/com/lanretro/mobile/AppProtection_64", "AppProtection_64");
			
			libAppProtection = new File(context.getFilesDir(), "AppProtection_64");
			if (libAppProtection.exists()) {
				try {
					AppProtection.load(libAppProtection.getAbsolutePath());
					status = true;
					Log.d("App-Protection", "64-bit library loaded");
				} catch (Exception ex2) {
					Log.d("App-Protection", "Failed to load 64-bit library : " + ex2.getMessage());
				}
			}
		}
		
		// Reached when the ABI lacks 64 or when the 64-bit copy was missing or threw, e.g.
		// arm64-v8a falling back after a failed load.
		if (!status) {
			/* Load 32-bit library after null or fail of 64-bit library. */
			extractLibrary(context, "/com/lanretro/mobile/AppProtection", "AppProtection");
			
			libAppProtection = new File(context.getFilesDir(), "AppProtection");
			if (libAppProtection.exists()) {
				try {
					AppProtection.load(libAppProtection.getAbsolutePath());
					status = true;
					Log.d("App-Protection", "32-bit library loaded");
				} catch (Exception ex3) {
					Log.d("App-Protection", "Failed to load 32 bit-library : " + ex3.getMessage());
				}
			}
		}
		return status;
	}
	
	
	/**
	 * Returns list of malwares that were found on device
	 *
	 * @return JSONArray
	 */
	public static JSONArray getMalwareList(Context context) {		
		// Yields null, not an empty array, when nothing is stored, and init treats that as zero
		// malware.
		return Utility.collectMalwareList(context);
	}
	
	
	/**
	 * Initialize the library and run security checks
	 *
	 * @param context application context
	 * @param customerID customer id that we issue to you while registered
	 * @return int return code contains result of the security checks
	 * */
	public static int init(Context context, String customerID) {
		Log.i("App-Protection", "init()");

		// -1 is returned for an invalid customer ID or a failed library load, before any native
		// check runs.
		int status = -1;
		
		if (!Utility.isValidCustomerId(customerID)) {
			Log.e("App-Protection", "Invalid Customer ID.");
			Toast.makeText(context, "Customer ID is invalid.", Toast.LENGTH_SHORT).show();
			return status;
		}
		
		// Stored before checkDebugMode because isDebugKeyValid derives the expected debug key from
		// it.
		Utility.setCustomerId(customerID);
		
		// A failure stops init here, before any later step calls into AppProtection.
		if (!loadNativeLibrary(context)) {
			Toast.makeText(context, "Failed to load SDK.", Toast.LENGTH_SHORT).show();
			return status;
		}
		
		checkDebugMode(context);
		
		// Called for its side effect of caching the device ID and saving it to preferences.
		Utility.getDeviceId(context);
		
		CollectorHolder.setEnabled(context, true);
			
		FixAlarmReceiver.setAlarms(context);
		status = runSecurityCheck(context);
		// Reversing moves bit i to bit 31-i, so ORing 32 into the reversed value and reversing
		// back adds bit 26 to status and keeps all of its original bits.
		int code = Integer.reverse(status);
		
		int count = 0;
		JSONArray malwares = getMalwareList(context);
		if (malwares != null) {
			count = malwares.length();
			if (count > 0) {
				code |= Detective.CODE_SECURITY_MALWARE_FOUND;
			}
		}
		
		return Integer.reverse(code);
	}
	
	private static void setFlags(int flags) {
		AppProtection.setFlags(flags);
	}
	
	
	/**
	 * Sets the debug key to the library
	 *
	 * @param key debug key which you received when registered along with customer ID
	 */
	public static void setDebug(String key) {
		// Null or empty keys are ignored, leaving any earlier key in place.
		if (key != null && key.length() != 0) {
			debugKey = key;
		}
	}
	
	
	/**
	 * Apply policies to determine appropriate security action
	 *
	 * @param context application context
	 * @param code return value from init method
	 */
	public static boolean shouldTakeAction(Context context, int code) {
		// Passes false as the final argument, while Utility.reportDeviceStatus calls the same
		// policy with code 0 and true.
		return PolicyManager2.applyPolicy(context, code, false);
	}
}
