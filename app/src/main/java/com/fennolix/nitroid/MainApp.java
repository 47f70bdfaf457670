package com.fennolix.nitroid;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

/**
 * The application object. Instance is the app-wide Context; it is set first in onCreate, before
 * anything else can ask for it.
 */
public class MainApp extends Application
{
	public static MainApp Instance = null;

	// When true, ConnectionUtils uses its own socket factory for every SSL host.
	public static boolean bWeakLollipopCiphers = false;
	// Screens ask for a hardware-accelerated window (not on Sony devices).
	public static boolean bEnableHardwareAcceleration = true;

	// Set while a critical operation (wipe, restore, profile switch) runs: screens close and push stops.
	private static boolean mAppLocked = false;

	// The 24-hour setting is read once and cached until reset24HourFormatFlag.
	private static Boolean m24HourFormat = null;

	// Photo handed to CropPhoto, and the crop it hands back.
	private static Bitmap mImageInToCrop = null;
	private static Bitmap mCroppedImage = null;

	private static Handler mUIHandler = null;

	@Override
	public void onCreate()
	{
		// getResString, getVersionCode and isBetaVersion use Instance unchecked, so they must not
		// be called before this runs.
		Instance = this;
		super.onCreate();
	}

	public static String getResString(int id)
	{
		return Instance.getString(id);
	}

	/**
	 * The cache is static, so a change to the system setting is seen only after
	 * reset24HourFormatFlag.
	 */
	public boolean is24HourFormat()
	{
		if (m24HourFormat == null)
			m24HourFormat = DateFormat.is24HourFormat(this);
		return m24HourFormat;
	}

	public static void reset24HourFormatFlag()
	{
		m24HourFormat = null;
	}

	public static boolean isAppLocked()
	{
		return mAppLocked;
	}

	public static void setAppLocked(boolean bLocked)
	{
		mAppLocked = bLocked;
	}

	// The data key is made before managed settings are read and stored; a PIN, when set,
	// guards its own key.
	public void checkAndInitKeys()
	{
		if (!com.fennolix.crypto.PINManager.hasPINSet() && com.fennolix.crypto.AES2.getCurrentKeyData() == null)
			new com.fennolix.crypto.AES2("");
	}

	public static int getVersionCode()
	{
		try
		{
			PackageInfo pi = Instance.getPackageManager().getPackageInfo(Instance.getPackageName(), 0);
			return pi.versionCode;
		}
		catch (Exception ex)
		{
			// Falls back to 1 when the package info cannot be read.
			return 1;
		}
	}

	public static boolean isBetaVersion()
	{
		try
		{
			PackageInfo pi = Instance.getPackageManager().getPackageInfo(Instance.getPackageName(), 0);
			// Matches "beta" anywhere in the version name, in any case; "2.1 Beta 3" counts.
			return pi.versionName != null && pi.versionName.toLowerCase().contains("beta");
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Both bitmaps stay referenced by these statics until replaced, null included.
	 */
	public static void setImageInToCrop(Bitmap bmp)
	{
		mImageInToCrop = bmp;
	}

	public static Bitmap getImageInToCrop()
	{
		return mImageInToCrop;
	}

	public static void setCroppedImage(Bitmap bmp)
	{
		mCroppedImage = bmp;
	}

	public static Bitmap getCroppedImage()
	{
		return mCroppedImage;
	}

	/**
	 * Synchronized so that threads racing here share one handler; it posts to the main thread.
	 */
	public static synchronized Handler getUIHandler()
	{
		if (mUIHandler == null)
			mUIHandler = new Handler(Looper.getMainLooper());
		return mUIHandler;
	}
}
