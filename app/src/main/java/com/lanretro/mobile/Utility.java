/*
 * Static helpers shared by the protection code. They cover a private preferences store named
 * symcdata that holds longs, strings and JSON under fixed keys, a policy blob in sym_policy.dat,
 * CRC32 checks for customer and debug keys, and a score built from connectivity and battery.
 * reportDeviceStatus ties these together: it assembles metadata and stored malware entries and
 * records a telemetry snapshot. In release mode it then chooses between uploading, shutting down
 * or doing nothing, based on that score. customerId and deviceId are process-wide caches, and
 * setCustomerId must run before isDebugKeyValid can succeed.
 */
package com.lanretro.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.collector.control.CollectorHolder;
import com.lanretro.mobile.rootdetective.TelemetryManager;
import com.lanretro.mobile.rootdetective.UploadTask;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	/**
	 * Held without dashes, so a valid ID is 40 characters here.
	 */
	private static String customerId = null;
	/**
	 * Filled lazily by getDeviceId; an empty value triggers a fresh fetch.
	 */
	private static String deviceId = null;
	
	/**
	 * Streams the entity body into out in 512-byte chunks and returns the bytes written: 0 when
	 * there is no entity, or the count so far after a read or write error. out is left open for
	 * the caller, while the content stream is closed and the entity consumed.
	 */
	public static int copyResponseContent(HttpResponse httpResponse, OutputStream out) {
		int length = 0;
		
		byte[] b;
		
		InputStream is = null;
		HttpEntity entity;
		
		b = new byte[1024/2];
		
		try {
			entity = httpResponse.getEntity();
			if (entity == null)
				return length;
		} catch (Exception ex) {
			return length;
		}
		
		try {
			is = entity.getContent();
			while (true) {
				int read = is.read(b);
				if (read == -1) {
					break;
				}
				length += read;
				out.write(b, 0, read);
			}
		} catch (Exception ex) {
		} finally {
			closeQuietly(is);
			try {
				entity.consumeContent();
			} catch (Exception ex2) {
			}
		}
		return length;
	}


	/**
	 * Collects mount points of vold-managed devices from /proc/mounts; returns an empty set when
	 * the file is unreadable or a read fails before any match.
	 */
	public static Set getMountedVolumes() {
		Set volumes = new HashSet();

		File file = new File("/proc/mounts");
		if (file.canRead()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = null;
				while((line = reader.readLine()) != null) {
					String[] tokens = line.split("\\s+");
					// device column must mention vold, mount point must not be an asec container
					if (tokens.length >= 2 && tokens[0].contains("vold") && !tokens[1].contains("asec")) {
						// For a line whose first field contains vold and whose second field is
						// /mnt/sdcard, /mnt/sdcard is added; a repeated mount point is stored once
						// because this is a set.
						volumes.add(tokens[1]);
					}
				}
			} catch (IOException ex) {
				Log.e("App-Protection", String.format("IOException while reading file %s", "/proc/mounts"), ex);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e2) {
					}
				}
			}
		
		} else {
			Log.d("App-Protection", String.format("No %s on this device.", "/proc/mounts"));
		}
		return volumes;
	}
	
	/**
	 * Returns null when the key is absent or its stored string is not a JSON object.
	 */
	public static JSONObject readJsonObject(Context context, String key) {
		 SharedPreferences sp = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		 String json = sp.getString(key, null);
		 JSONObject jo = null;
		
		 if (json != null) {
			 try {
				jo = new JSONObject(json);
			} catch (Exception e) {
				// malformed data is treated as missing
			}
		 }
		 
		 return jo;
	}
	
	/**
	 * Merges stored metadata, malware entries and threat details into one telemetry object and
	 * saves a snapshot when the telemetry check reports a change; in release mode it then decides
	 * on upload or shutdown.
	 */
	public static void reportDeviceStatus(Context context, long timestamp, JSONObject threatInfo) {
		JSONObject metaObject = readJsonObject(context, "MetaData");
		// Falls back to freshly built metadata when none is stored or the stored copy cannot be
		// parsed.
		if (metaObject == null) {
			metaObject = TelemetryManager.buildMetaData(context, Utility.getCustomerId());
		}
		
		boolean appsFound = false;
		JSONArray maliciousApps = new JSONArray();
		JSONArray apksFile = readJsonArray(context, "MalwareApks");
		JSONArray malwareFiles = readJsonArray(context, "MalwareFiles");
		try {
			if (metaObject != null) {
				// getJSONObject throws when DeviceStatus is missing; the JSONException is printed
				// and reporting still continues with the partly filled object.
				JSONObject deviceObject = metaObject.getJSONObject("DeviceStatus");
				deviceObject.put("TimeStamp", timestamp);
				if (apksFile != null && apksFile.length() > 0) {
					for (int i = 0, n = apksFile.length(); i < n; i++) {
						JSONObject appObject = apksFile.getJSONObject(i);
						// Each entry is freshly parsed from preferences, so removing the package
						// and file fields only shapes the report and leaves the stored lists
						// unchanged.
						appObject.remove("package");
						maliciousApps.put(appObject);
					}
				}
				if (malwareFiles != null && malwareFiles.length() > 0) {
					for (int i = 0, n = malwareFiles.length(); i < n; i++) {
						JSONObject appObject = malwareFiles.getJSONObject(i);
						appObject.remove("file");
						maliciousApps.put(appObject);
					}
				}
				if (maliciousApps != null && maliciousApps.length() > 0) {
					deviceObject.put("Malwares", maliciousApps);
				}
				
				if (threatInfo != null && threatInfo.length() > 0) {
					metaObject.put("Threat", threatInfo);
					// Only a non-empty threatInfo sets appsFound; stored malware on its own never
					// triggers a shutdown here.
					appsFound = true;
				}
			} else {
				Log.d("App-Protection", "Failed to generate the data.");
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int code = TelemetryManager.checkTelemetry(context, timestamp, metaObject);
		// Code 2 saves the snapshot with true and code 1 with false; any other code saves nothing.
		if (code == 2) {
			TelemetryManager.saveSnapshot(context, timestamp, metaObject, true);
		} else if (code == 1) {
			TelemetryManager.saveSnapshot(context, timestamp, metaObject, false);
		}

		int count = TelemetryManager.countChanged(context);
		// The change count can raise the code. For example, checkTelemetry 0 with countChanged 3
		// gives 3, which uploads at network score 2 but not at score 1, where exactly 2 is
		// required.
		code = Math.max(code, count);

		if (Detective.isRelease) {
			boolean send = false;
			// At score 0 nothing is uploaded and a threat causes a shutdown. At score 1 only code
			// 2 uploads, and otherwise a threat causes a shutdown. At score 2 any positive code
			// uploads and nothing shuts down here.
			switch (Utility.getNetworkStatus(context)) {
			case 0:
				if (appsFound) {
					Utility.shutdown("Security concern was found. Shutdown the app");
				}
				break;
			case 1:
				if (code == 2) {
					send = true;
				} else if (appsFound) {
					Utility.shutdown("Security concern was found. Shutdown the app");
				}
				break;
			case 2:
				if (code > 0) {
					send = true;
				}
				break;
			}
			if (send) {
				new UploadTask(context, appsFound).execute();
			}
			
			// Runs on every release-mode report, whether or not anything was sent.
			PolicyManager2.applyPolicy(context, 0, true);
		}
	}
	
	/**
	 * commit writes synchronously; all of these writers, the readJson methods and getLongPref
	 * share the symcdata file.
	 */
	public static void saveLong(Context context, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static void saveString(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * A null array removes the key, so a later readJsonArray returns null.
	 */
	public static void saveJsonArray(Context context, String key, JSONArray ja) {
		SharedPreferences pref = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		if (null == ja) {
			editor.remove(key);
		} else {
			editor.putString(key, ja.toString());
		}
		
		editor.commit();
	}
	
	public static void saveJsonObject(Context context, String key, JSONObject jo) {
		SharedPreferences pref = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		if (null == jo) {
			editor.remove(key);
		} else {
			editor.putString(key, jo.toString());
		}
		
		editor.commit();
	}
	
	/**
	 * Overwrites the whole file; a null policy leaves the existing file in place, and I/O errors
	 * are only printed.
	 */
	public static void writePolicy(Context context, byte[] policy) {
		if (policy != null) {
			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput ("sym_policy.dat", Context.MODE_PRIVATE);
				fos.write(policy);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}
		}
	}

	/**
	 * Has an empty body, so messages built at call sites are discarded.
	 */
	public static void logDebug(Object o) {
	}

	/**
	 * Each non-null stream is closed separately, so one failing close does not skip the rest.
	 */
	public static void closeQuietly(Closeable... cs) {
		for (int i = 0, n = cs.length; i < n; i++) {
			if (cs[i] != null) {
				try {
					cs[i].close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isValidCustomerId(String id) {
		boolean isValid = false;
		
			String _id;
			String _df;
			String df;
		
		// After dashes are dropped the ID must be 40 characters: 32 payload characters followed by
		// 8 checksum characters.
		if (id != null && id.replace("-", "").length() == 40) {
			_id = id.replace("-", "");
			_df = _id.substring(0, 32);
			df = _id.substring(32, _id.length());
			
			Checksum checksum = new CRC32 ();
			checksum.update(_df.getBytes(), 0, _df.getBytes().length);
			
			// %08X gives zero-padded uppercase hex, e.g. a CRC of 0x1A2B3 becomes 0001A2B3; equals
			// is case-sensitive, so a lowercase checksum part fails.
			isValid = df.equals(String.format("%08X", checksum.getValue()));
		}
		
		return isValid;
	}
	
	/**
	 * Returns null when sym_policy.dat is absent; otherwise the buffer is sized from the file
	 * length and filled by one read call.
	 */
	public static byte[] readPolicy(Context context) {
		FileInputStream fis = null;
		
		byte[] content = null;
		
			File file;
			int size;
		

		try {
			file = new File(context.getFilesDir(), "sym_policy.dat");
			if (file.exists()) {
				size = (int)file.length();
				content = new byte[size];
				fis = context.openFileInput("sym_policy.dat");
				fis.read(content);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
		}

		return content;
	}
	
	/**
	 * Scores usable connectivity: 0 when no network is connected, otherwise the lower of a link
	 * score (mobile types 1, Wi-Fi-class types 2, others 0) and the battery score.
	 */
	public static int getNetworkStatus(Context context) {
		int result = 0;
		
			int status = 0;
			
		
		
			int battery;
		
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		if (info != null && info.isConnected() && info.isAvailable()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				status = 1;
				break;
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
			case ConnectivityManager.TYPE_BLUETOOTH:
			case ConnectivityManager.TYPE_ETHERNET:
			case ConnectivityManager.TYPE_VPN:
				status = 2;
				break;
			default:
				status = 0;
				break;
			}

			Utility.logDebug("conn status : " + status);

			battery = getBatteryStatus(context);
			
			Utility.logDebug("battery status : " + battery);
			
			// For example, Wi-Fi (2) with the battery at 10% and not charging (1) yields 1, which
			// reportDeviceStatus treats like mobile data.
			result = Math.min(status, battery);
		}
		
		return result;
	}
	
	public static String getCustomerId() {
		return customerId;
	}
	
	public static JSONArray readJsonArray(Context context, String key) {
		 SharedPreferences sp = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		 String json = sp.getString(key, null);
		 JSONArray ja = null;
		
		 if (json != null) {
			 try {
				ja = new JSONArray(json);
			} catch (Exception e) {
				// malformed data is treated as missing
			}
		 }
		 
		 return ja;
	}
	
	/**
	 * An unset key reads as -1, which makes the check true for any realistic interval; with a
	 * saved time t and interval 3600000 it turns true once the clock passes t + 3600000.
	 */
	public static boolean isIntervalElapsed(Context context, String key, long interval) {
		long time = getLongPref(context, key);

		logDebug(key + " = " + time + " : interval = " + interval);

		return (time + interval < System.currentTimeMillis());
	}
	
	public static boolean isDebugKeyValid(String key) {
		boolean isValid = false;
		
		// customerId is stored without dashes, so this needs setCustomerId with a valid
		// 40-character ID first; the expected key is the CRC32 of the ID followed by DEBUG, as 8
		// hex digits compared without regard to case.
		if (customerId != null && customerId.length() == 40) {
			String source = customerId + "DEBUG";

			Checksum checksum = new CRC32 ();
			checksum.update(source.getBytes(), 0, source.getBytes().length);
			
			isValid = String.format("%08X", checksum.getValue()).equalsIgnoreCase(key);
		}
		
		return isValid;
	}
	
	public static long getLongPref(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("symcdata", Context.MODE_PRIVATE);
		return pref.getLong(key, -1L);
	}

	/**
	 * The first call fetches the ID from CollectorHolder and saves it under DeviceID; later calls
	 * return the cached value unless it was empty.
	 */
	public static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = CollectorHolder.getDeviceId(context);
			saveString(context, "DeviceID", deviceId);
		}

		return deviceId;
	}
	
	public static void setCustomerId(String value) {
		customerId = value != null ? value.replace("-", "") : value;
	}
	
	/**
	 * Same merge as in reportDeviceStatus: APK entries lose package and file entries lose file. An
	 * entry that fails to parse is skipped on its own, and an empty result returns null.
	 */
	public static JSONArray collectMalwareList(Context context) {
	JSONArray jsonMaliciousApps = new JSONArray();
	JSONArray apksFile = readJsonArray(context, "MalwareApks");
	JSONArray malwareFiles = readJsonArray(context, "MalwareFiles");
	
		if (apksFile != null && apksFile.length() > 0) {
			
			for (int i = 0, n = apksFile.length(); i < n; i ++) {
				try {
					JSONObject jObj = apksFile.getJSONObject(i);
					jObj.remove("package");
					jsonMaliciousApps.put(jObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (malwareFiles != null && malwareFiles.length() > 0) {
			for (int i = 0, n = malwareFiles.length(); i < n; i ++) {
				try {
					JSONObject jObj = malwareFiles.getJSONObject(i);
					
					jObj.remove("file");
					
					jsonMaliciousApps.put(jObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return (jsonMaliciousApps != null && jsonMaliciousApps.length() > 0) ? jsonMaliciousApps : null;
	}

	/**
	 * init reaches this only after loadNativeLibrary has succeeded.
	 */
	public static int runNativeCheck(Context context) {
		return exec(context);
	}

	private static int exec(Context context) {
		return AppProtection.exec(context);
	}

	/**
	 * Reads the sticky battery broadcast without registering a receiver; level is a percentage,
	 * e.g. raw 30 on scale 200 gives 15.
	 */
	private static int getBatteryStatus(Context context) {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = battery.getIntExtra("level", -1);
		int scale = battery.getIntExtra("scale", -1);
		
		int level = (rawlevel * 100) / scale;
		
		Utility.logDebug("btry level : " + level);
		
		int result = 0;
		// At 15% or below the score is 1, or 2 while charging; above 15% it is 2.
		if (level <= 15) {
			int rawStatus = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = rawStatus == BatteryManager.BATTERY_STATUS_CHARGING;
			result = isCharging ? 2 : 1;
		} else {
			result = 2;
		}
		
		return result;
	}
	
	/**
	 * Delegates to the native layer with the message; reportDeviceStatus calls it when a threat is
	 * found on a weak or missing connection.
	 */
	public static void shutdown(String message) {
		AppProtection.shutdown(message);
	}
}
