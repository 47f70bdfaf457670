package com.lanretro.symatk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;


import com.lanretro.symatk.ThreatInfo.MalwareInfo;
import com.lanretro.symatk.ThreatInfo.MalwareThreat;
import com.lanretro.symatk.ThreatInfo.ThreatType;
import com.lanretro.util.Logger;

import java.util.List;

/**
 * Scans one ScannerEntry and reports the outcome through ScannerCallback. While holding the
 * stapler's lock it scans by package name or file path, reports a null result as not found, and
 * hands the result to Classifier. From the classification it builds a details Bundle with the
 * location key and the first threat's name, type and id, calls onScannerMalwareFound only for the
 * Malicious case, and then signals completion.
 */
class SingleScanTask extends RunnableTask {
	private static final String logTag = SingleScanTask.class.getName();
	private ScannerEntry entry = null;
	private ScannerCallback callback = null;
	private Scanner scanner = null;
	private StaplerWrapper stapler = null;
	
	public SingleScanTask(Context context, StaplerWrapper stapler, Scanner scanner,
			ScannerEntry entry, ScannerCallback callback){
		super(TaskCategory.SingleTask);
		this.stapler = stapler;
		this.entry = entry;
		this.callback = callback;
		this.scanner = scanner;
	}

	@Override
	protected void doTask(){
		Logger.debug(logTag, String.format("scanning single file/apk") + entry.getPackageOrPath());
		Log.d(logTag, String.format("scanning single file/apk") + entry.getPackageOrPath());
		// Locking the wrapper serializes this scan with any other code that synchronizes on the
		// same wrapper instance.
		synchronized (stapler) {
			ThreatInfo ti = null;
			if (entry.getEntryType() == ScannerEntry.SCANNER_ENTRY_APK) {
				ti = stapler.scanByPackageName(entry.getPackageOrPath());
			} else {
				ti = stapler.scanByFilePath(entry.getPackageOrPath());
			}
			// A not-found report does not end the task; classification and the completion callback
			// still follow with a null result.
			if (ti == null) {
				callback.onScannerItemNotFound(scanner, entry.getPackageOrPath());
			}
			Logger.debug(logTag,
					String.format("single scan finish"));
			Log.d(logTag, String.format("single scan finish"));
			Classifier cr = new Classifier(ti);
			Classifier$AppInfo info = cr.classify();
			ThreatType art = info.category;
			Bundle bundle = new Bundle();
			// Installed apps, system or not, are keyed as PACKAGE and NonInstalledFile as FILE;
			// any other category gets neither key.
			if ((art == ThreatType.InstalledNonSystemApp)
					|| (art == ThreatType.InstalledSystemApp)) {
				bundle.putString(Scanner.MalwareDetailsKeys.PACKAGE,
						info.packageOrPath);
			} else if (art == ThreatType.NonInstalledFile) {
				bundle.putString(Scanner.MalwareDetailsKeys.FILE,
						info.packageOrPath);
			}
			if (ti != null) {
				MalwareInfo mi = ti.mMalwareInfo;
				if (mi != null) {
					List l = mi.threats;
					// Only the first listed threat is reported; its id is stored as an int under
					// VID.
					if (l != null && l.size() > 0) {
						MalwareThreat mt = (MalwareThreat) l.get(0);
						if (mt != null) {
							bundle.putString(Scanner.MalwareDetailsKeys.NAME,
									mt.name);
							bundle.putString(Scanner.MalwareDetailsKeys.TYPE,
									mt.type);
							bundle.putInt(Scanner.MalwareDetailsKeys.VID,
									mt.id);
						}
					}
				}
			}
			String message = "";
			// Safe, Risky and unmatched values only pick a log message; Malicious alone invokes
			// onScannerMalwareFound with the Bundle built above.
			switch (info.type) {
			case Safe:
				message = " installed app is safe";
				break;
			case Risky:
				message = " risk app is installed";
				break;
			case Malicious:
				message = " malware is installed";
				callback.onScannerMalwareFound(scanner, info.packageOrPath,
						bundle);
				break;
			default:
				message = " installed app is safe";
				break;
			}
			Logger.debug(logTag, entry.getPackageOrPath() + " -> " + message);
			Log.d(logTag, entry.getPackageOrPath() + " -> " + message);
			// Completion is reported after each scan, including one whose item was not found.
			if (callback != null){
				callback.onScannerCompleted(scanner);
			}
		}//end of synchronized
	}//end of doTask()
}
