package com.lanretro.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lanretro.collector.control.CollectorHolder;
import com.lanretro.collector.control.NcwSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmrsManager {

	/**
	 * Matches a trimmed ps line. Group 1 is the first numeric column, taken as the pid, group 2 is
	 * the next numeric column, and group 3 is the last whitespace-free token, taken as the command
	 * path.
	 */
	private static final Pattern PS_LINE_PATTERN = Pattern
			.compile("\\S+\\s+([0-9]+)\\s+([0-9]+)\\s+(?:\\S+\\s+)*(\\S+)$");

	private static String getBinaryName() {
		// API 21 and later get a position-independent build of the daemon. The same name is used
		// for the resource, the copy and the argv[0] given to exec.
		return android.os.Build.VERSION.SDK_INT < 21 ? "smrsd" : "smrsd.pie";
	}

	public static String transformName(String packageName) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < packageName.length(); i++) {
			char ch = packageName.charAt(i);
			if (ch != '.') {
				// Each non-dot char is mirrored around 219/2, so lowercase letters swap ends of
				// the alphabet: 'a' (97) becomes 'z' (122), 'c' (99) becomes 'x' (120). Applying
				// the transform twice gives back the input. Dots are kept, so "ab.c" becomes
				// "zy.x".
				ch = (char) (219 - ch);
			}
			buf.append(ch);
		}
		return buf.toString();
	}

	public static void broadcastMaxVersion(Context context) {
		// Sends the largest version this code uses, so it exceeds any real sequence value parsed
		// from the update flag.
		broadcastVersion(context, 99999999L);
	}

	public static void broadcastVersion(Context context, long version) {
		Intent intent = new Intent("com.lanretro.ncw.smrsd.control");
		intent.putExtra("package", transformName(context.getPackageName()));
		intent.putExtra("version", version);
		context.sendBroadcast(intent);
	}

	public static void handleIntent(final Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action == null || action.equals("android.intent.action.SMRS_LOGMONITOR")) {
			return;
		}
		boolean me;
		
		me = CollectorHolder.isRealState(context);
		
		boolean now = CollectorHolder.isEnabled(context);
		// This reduces to "collector disabled but one is active". In that case the daemon only
		// gets the max version broadcast, and only when this package is the one running.
		if (!now && (now || me)) {
			if (NcwSettings.isRunningAs(context.getPackageName(), context)) {
				broadcastMaxVersion(context);
			}
		} else if (NcwSettings.checkSmrsdRunning(context)) {
			String val = CollectorLoader.getUpdateFlag(context);
			// Stays 0 when the update flag is not a valid number, so a bad flag broadcasts version
			// 0 rather than aborting.
			long version = 0L;
			try {
				version = Long.parseLong(val);
			} catch (NumberFormatException e) {
				Log.w("Smrs", "Get parselong exception when getUpdateSeq " + e);
			}
			if (now) {
				broadcastVersion(context, version);
			}
			// Waits one second after the broadcast before the enabled state is read again. The
			// state may have changed in response to it.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
			boolean isEnabled = CollectorHolder.isEnabled(context);
			// The daemon is started or refreshed only if the collector is now enabled, or if no
			// collector was enabled or active at the start.
			if (isEnabled || (!now && !me)) {
				if (!isDaemonRunning(context)) {
					installBinary(context);
					startDaemon(context);
				} else {
					NcwSettings.setRunning(context,
							Long.toString(NcwSettings.getLastTime(context)));
				}
			}
		}
	}

	private static void closeProcessStreams(Process process) {
		InputStream stdIn = process.getInputStream();
		OutputStream stdOut = process.getOutputStream();
		if (stdIn != null) {
			try {
				stdIn.close();
			} catch (IOException ex1) {
			}
		}
		if (stdOut != null) {
			try {
				stdOut.close();
			} catch (IOException ex2) {
			}
		}
	}

	public static void installBinary(Context context) {
		String daemonName = getBinaryName();
		String daemonFile = CollectorLoader.getFilePath(context, daemonName);
		File f = new File(daemonFile);
		if (!f.exists()) {
			InputStream daemonIn = null;
			try {
				daemonIn = CollectorLoader.class.getResourceAsStream("/com/lanretro/ncwproxy/smrs/"
						+ daemonName);
				CollectorLoader.saveStreamToFile(context, daemonIn, daemonFile);
			} finally {
				try {
					daemonIn.close();
				} catch (Exception e6) {
				}
			}
		}

	}

	public static void startDaemon(Context context) {
		Process process = null;
		long lastTime = NcwSettings.getLastTime(context);
		try {
			// The daemon is copied into the smrs_bin dir, where it is made executable and run with
			// that dir as its working directory. That is why argv[0] is "./" plus the name.
			String daemonFile = getBinaryPath(context);
			String ruleFile = getRulesFilePath(context);

			String daemonName = getBinaryName();
			String daemonFilePath = CollectorLoader.getFilePath(context, daemonName);
			InputStream daemonIn = null;
			try {
				File f = new File(daemonFilePath);
				// A copy already saved by installBinary is preferred over the bundled resource.
				if (f.exists()) {
					daemonIn = new FileInputStream(daemonFilePath);
				} else {
					daemonIn = CollectorLoader.class
							.getResourceAsStream("/com/lanretro/ncwproxy/smrs/" + daemonName);
				}
				CollectorLoader.saveStreamToFile(context, daemonIn, daemonFile);
			} finally {
				if (daemonIn != null) {
					daemonIn.close();
				}
			}

			process = Runtime.getRuntime().exec("chmod 711 " + daemonFile);
			process.waitFor();

			InputStream ruleIn = null;
			CollectorLoader.getFilePath(context, "smrs_rules.dat");
			File f = new File(ruleFile);
			// The rules file is only seeded once and is never overwritten here.
			if (!f.exists()) {
				try {
					ruleIn = CollectorLoader.class
							.getResourceAsStream("/com/lanretro/ncwproxy/smrs/" + "smrs_rules.dat");
					CollectorLoader.saveStreamToFile(context, ruleIn, ruleFile);
				} finally {
					if (ruleIn != null) {
						ruleIn.close();
					}
				}
			}

			String lockFile = getLockFilePath(context);
			File dir = getLogDir(context);

			// The argument order is positional for the daemon: lock file, rules file, SDK level,
			// log dir, package, last time, broadcast flag "1" or "0", and battery units.
			String[] cmdarray = {
					"./" + getBinaryName(),
					lockFile,
					ruleFile,
					Integer.toString(android.os.Build.VERSION.SDK_INT),
					dir.getPath(),
					context.getPackageName(),
					Long.toString(lastTime),
					(NcwSettings.isRecvBroadcastEnabled(context) ? "1" : "0"),
					Long.toString(NcwSettings.getBatteryDownUnits(context)) };
			// release the chmod process before starting the daemon
			if (process != null) {
				try {
					closeProcessStreams(process);
				} catch (Exception ignored) {
				}
			}
			process = Runtime.getRuntime().exec(cmdarray, null, getBinDir(context));

			BufferedReader errIn = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 8192);
			// Only the first stdout line is read and logged. The daemon is not waited for.
			String errMsg = errIn.readLine();
			if (errMsg != null) {
				Log.w("Smrs", "run Smrsd:" + errMsg);
			}

		} catch (Throwable t) {
			Log.w("Smrs", "run Smrsd fail", t);
			return;
		} finally {
			if (process != null) {
				try {
					closeProcessStreams(process);
				} catch (Exception ignored) {
				}
			}
		}
		// Reached only when no Throwable was thrown. A failure returns early, so the running state
		// stays unchanged.
		NcwSettings.setRunning(context, Long.toString(lastTime));
	}

	public static void killDaemon(Context context) {
		Log.d("Smrs", "try to kill smrsd ");
		Process pProcessStates = null;
		try {
			String lockFile = getLockFilePath(context);
			File f = new File(lockFile);
			pProcessStates = Runtime.getRuntime().exec("ps");
			pProcessStates.waitFor();
			if (pProcessStates.exitValue() == 0) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						pProcessStates.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					Matcher m = PS_LINE_PATTERN.matcher(line);
					if (m.matches()) {
						int pID = Integer.parseInt(m.group(1));
						String cmdPath = m.group(3);
						// Every process whose command contains "smrsd" or is the system logcat is
						// killed, not only the one tied to the lock file.
						if (cmdPath.contains("smrsd") || cmdPath.contains("/system/bin/logcat")) {
							android.os.Process.killProcess(pID);
						}
					}
				}
				reader.close();
			}
			// The lock file is removed once ps exits with code 0, or when it exits non-zero. It is
			// not removed when ps throws.
			f.delete();
		} catch (IOException e) {
			Log.w("Smrs", "get exception:" + e);
		} catch (InterruptedException e2) {
			Log.w("Smrs", "get exception:" + e2);
		} finally {
			if (pProcessStates != null) {
				try {
					closeProcessStreams(pProcessStates);
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static String findPackageProcess(Context context) {
		Process pProcessStates = null;

		String id = "";
		try {
			String lockFile = getLockFilePath(context);
			File f = new File(lockFile);
			pProcessStates = Runtime.getRuntime().exec("ps");
			pProcessStates.waitFor();
			if (pProcessStates.exitValue() == 0) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						pProcessStates.getInputStream(), Charset.forName("UTF-8")));
				String line = null;

				while ((line = reader.readLine()) != null) {
					line = line.trim();
					String prvd[] = line.split("\\s+");
					// The first column of each line is remembered as the id. That id is returned
					// if any column equals this package name.
					for (int i = 0; i < prvd.length; i++) {
						if (i == 0) {
							id = prvd[i];
						}
						if (prvd[i].equals(context.getPackageName())) {
							return id;
						}
					}

				}
				reader.close();
			}
			f.delete();
		} catch (IOException e) {
			Log.w("Smrs", "get IOException:" + e);
		} catch (InterruptedException e2) {
			Log.w("Smrs", "get InterruptedException:" + e2);
		} finally {

			if (pProcessStates != null) {
				try {
					closeProcessStreams(pProcessStates);
				} catch (Exception ignored) {
				}
			}
		}
		// Returns null if no line names this package or if ps fails.
		return null;
	}

	public static boolean isDaemonRunning(Context context) {
		boolean result = false;

		Process pProcessStates = null;
		// When a pid is found, a line only counts if it also contains that pid as text.
		String searchedPID = findPackageProcess(context);
		try {
			String cmd = "ps " + getBinaryName();
			pProcessStates = Runtime.getRuntime().exec(cmd);
			pProcessStates.waitFor();
			if (pProcessStates.exitValue() == 0) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						pProcessStates.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.contains("smrsd")) {
						if (searchedPID != null) {
							if (line.contains(searchedPID)) {
								return true;
							}
						} else {
							return true;
						}
					}
				}
				reader.close();
			}

		} catch (IOException e) {
			Log.w("Smrs", "get IOException:" + e);
		} catch (InterruptedException e2) {
			Log.w("Smrs", "get InterruptedException:" + e2);
		} finally {
			if (pProcessStates != null) {
				try {
					closeProcessStreams(pProcessStates);
				} catch (Exception ignored) {
				}
			}
		}
		return result;
	}

	public static String getRulesFilePath(Context context) {
		File binDir = getBinDir(context);
		return new File(binDir, "smrs_rules.dat").getPath();
	}

	public static String getLockFilePath(Context context) {
		File binDir = getBinDir(context);
		return new File(binDir, "smrsd.lock").getPath();
	}

	public static String getBinaryPath(Context context) {
		File binDir = getBinDir(context);
		return new File(binDir, getBinaryName()).getPath();
	}

	public static File getLogDir(Context context) {
		return context.getDir("log_item", Context.MODE_PRIVATE);
	}

	private static File getBinDir(Context context) {
		return context.getDir("smrs_bin", Context.MODE_PRIVATE);
	}
}
