/*
 * Runs a batch scan: doTask expands each path into ScannerEntry items, turns installed packages
 * and APK/JAR files into FileInfo requests and feeds them to a streaming reputation task opened in
 * onStart. Stapler answers through onSuccess and onFailure, which classify the result, post
 * messages to the main-looper handler and update the shared counters. When takeFile refuses a
 * request, the producer blocks on a lock condition until a callback signals. doTask then waits on
 * a one-shot latch until every accepted request is answered, and then posts completion. If onStart
 * has not run, reputationTask stays null and only completion is posted.
 */
package com.lanretro.symatk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanretro.starmobile.stapler.FileInfo;
import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.StreamingFileReputationCallback;
import com.lanretro.starmobile.stapler.StreamingFileReputationTask;
import com.lanretro.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * {@link BatchScanTask} handles comprehensive background scanning process:
 * <li>
 * Iterate target locations and run files and apps through stapler.
 * </li>
 * <li>
 * Provide callback if malware are found.
 * </li>
 * <li>
 * Callback at the end of the scanning.
 * </li>
 */
class BatchScanTask extends RunnableTask
			implements StreamingFileReputationCallback {
			
	static final String TAG = BatchScanTask.class.getSimpleName();
	/**
	 * Package-private so the callback handler can pass it back in every callback.
	 */
	Scanner scanner;
	private StaplerWrapper stapler;
	private Context context;
	private Lock lock;
	private Condition condition;
	/**
	 * Number of requests submitted; used as the divisor for progress.
	 */
	private AtomicInteger totalCount;
	private AtomicInteger scannedCount;
	/**
	 * Requests accepted but not yet answered: raised after takeFile accepts and lowered in each
	 * callback.
	 */
	private AtomicInteger takenCount;
	/**
	 * Highest percentage reached so far; it is only ever raised.
	 */
	private AtomicInteger maxProgress;
	/**
	 * Becomes true only after all entries are submitted and flushed, so the latch cannot open
	 * while the producer is still adding requests.
	 */
	private AtomicBoolean entriesQueued;
	private CountDownLatch finishLatch;
	private StreamingFileReputationTask reputationTask;
	private Collection paths;
	ScannerCallback callback;
	BatchScanTask$CallbackHandler handler;

	/**
	 * Constructor of BatchScanTask.
	 * 
	 * @param context
	 *            Context used to look up installed packages
	 * @param stapler
	 *            Stapler wrapper used for the reputation requests
	 * @param natureScanner
	 *            Nature Scanner
	 * @param callback
	 *            Callback notified of the scan results
	 * @param paths
	 *            Paths to be scanned.
	 */
	public BatchScanTask(Context context,
                         StaplerWrapper stapler,
                         Scanner natureScanner,
                         ScannerCallback callback,
                         Collection paths) {
		super(RunnableTask.TaskCategory.BatchTask);
		setPriority(8);
		this.context = context;
		this.scanner = natureScanner;
		this.stapler = stapler;
		this.callback = callback;
		this.lock = new ReentrantLock();
		this.condition = lock.newCondition();
		this.totalCount = new AtomicInteger(0);
		this.scannedCount = new AtomicInteger(0);
		this.takenCount = new AtomicInteger(0);
		this.maxProgress = new AtomicInteger(0);
		this.entriesQueued = new AtomicBoolean(false);
		finishLatch = new CountDownLatch(1);
		this.paths = paths;
		// Bound to the main looper, so callbacks run on the UI thread whichever thread posts the
		// message.
		handler = new BatchScanTask$CallbackHandler(this, Looper.getMainLooper());
	}

	/**
	 * Update progress percentage.
	 */
	private synchronized void updateProgress(int progress) {
		Logger.d(TAG, "mTotalScannedCount: " + scannedCount
				+ " -> mTotalTakenCount: " + takenCount + " -> mTotalCount: "
				+ (totalCount));
		Log.d(TAG, "mTotalScannedCount: " + scannedCount
				+ " -> mTotalTakenCount: " + takenCount + " -> mTotalCount: "
				+ (totalCount));
		// Integer percentage, e.g. 3 answered of 4 submitted gives 300 / 4 = 75.
		int iProgress = scannedCount.get() * 100 / totalCount.get();
		if (callback != null) {
			if (iProgress > maxProgress.get()) {
				maxProgress.set(iProgress);
			}

			// all entries are queued and no file is pending any more
			if (entriesQueued.get() == true) {
				// No outstanding requests after queuing ends means every answer is in, so counting
				// down releases doTask from finishLatch.await.
				if (takenCount.get() == 0) {
					finishLatch.countDown();
				}
			}
		}

	}

	/**
	 * Scan the package.
	 * 
	 * @param object
	 *            ScannerEntry that represents a package or a file
	 *            @see ScannerEntry
	 */
	private void scanPackage(ScannerEntry object) {
		// Starts as non-system and switches to system when the package carries FLAG_SYSTEM.
		ThreatInfo.ThreatType packageType = ThreatInfo.ThreatType.InstalledNonSystemApp;
		PackageInfo info = null;
		FileInfo fileInfo = null;
		Log.d(TAG, "Scanning APK: " + object.getPackageOrPath());

		if (object.getEntryType() == 1) {
			// Set padding as package flags
			try {
				info = context.getPackageManager()
						.getPackageInfo(object.getPackageOrPath(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// A package that can't be found is skipped and never counted.
			if (info == null)
				return;
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				packageType = ThreatInfo.ThreatType.InstalledSystemApp;

			fileInfo = stapler.createFileInfo();
			// Slot 1 holds the APK path; slot 6 joins package name, threat type and version name
			// with colons, e.g. "com.example:InstalledNonSystemApp:1.2".
			fileInfo.set(1,
					info.applicationInfo.publicSourceDir);
			fileInfo.set(6, info.packageName + ":"
					+ packageType.toString() + ":" + info.versionName);

			try {
				// Counted before submission, so the progress divisor already includes this request
				// when its answer arrives.
				totalCount.incrementAndGet();
				// A false result means the request was refused; wait for a callback's signal and
				// retry.
				while (!reputationTask.takeFile(fileInfo)) {
					awaitSignal();
				}
				takenCount.incrementAndGet();
			} catch (StaplerException e) {
				Logger.d(TAG, e.getMessage());
				// Turned into an unchecked exception, which ends the scan loop.
				throw new RuntimeException("Stapler has error!");
			}
		}
	}

	/**
	 * Determine whether the file if an APK or JAR.
	 * 
	 * @param fileName
	 *            File Name
	 *            @return True if file is APK or JAR.
	 */
	private boolean isApkOrJar(String fileName) {
		// The text after the last dot is compared, and the comparison is case-sensitive, so
		// "app.APK" is rejected. A name with no dot is compared whole.
		String extension = fileName.substring(fileName.lastIndexOf(".")+1);
		if (extension.equals("jar") || extension.equals("apk")) {
			return true;
		}
		return false;
	}

	/**
	 * Scan the file.
	 * 
	 * @param object
	 *            ScannerEntry that represents a package or a file
	 */
	private void scanFile(ScannerEntry object) {
		FileInfo fileInfo = null;
		Log.d(TAG, "Scanning File: " + object.getPackageOrPath());

		if (object.getEntryType() == 0) {
			File file = new File(object.getPackageOrPath());

			if (file.isDirectory())
				return;

			if (isApkOrJar(file.getPath())) {
				fileInfo = stapler.createFileInfo();
				fileInfo.set(1, file.getPath());
				// Uses the same colon format as packages, with the path, NonInstalledFile and the
				// literal "padding" in the version slot.
				fileInfo.set(6, file.getPath() + ":"
						+ ThreatInfo.ThreatType.NonInstalledFile.toString() + ":"
						+ "padding");
			} else {
				return;
			}
			try {
				totalCount.incrementAndGet();
				while (!reputationTask.takeFile(fileInfo)) {
					awaitSignal();
				}
				takenCount.incrementAndGet();
			} catch (StaplerException e) {
				Logger.d(TAG, e.getMessage());
				throw new RuntimeException("Stapler has error!");
			}
		}
	}

	/**
	 * Notify waiters.
	 */
	private void notifyWaiter() {
		lock.lock();
		// Wakes one waiter; only the producer in scanPackage or scanFile waits here.
		condition.signal();
		lock.unlock();
	}

	/**
	 * Wait for the condition to occur.
	 */
	private void awaitSignal() {
		try {
			lock.lock();
			// An interrupt just ends the wait; the caller's loop then retries takeFile.
			condition.await();
		} catch (InterruptedException e) {
			Logger.d(TAG, e.getMessage());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void doTask() {
		ArrayList<ScannerEntry> scanList = new ArrayList<ScannerEntry>();
		for (String path : (Collection<String>) paths) {
			scanList.addAll(ScannerIterator.getEntries(path, context));
		}
		// With nothing to scan, completion is posted at once.
		if(scanList == null || scanList.size() == 0){
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
			return;
		}
			
		

		entriesQueued.set(false);
		if (reputationTask != null)  {
			for (ScannerEntry object : scanList) {
				if (object.getEntryType() == 1) {
					scanPackage(object);

				} else if (object.getEntryType() == 0) {
					scanFile(object);

				}
			}
			// Flushes the remaining requests, then marks queuing done so callbacks may release the
			// latch.
			reputationTask.flush();
			entriesQueued.set(true);
			// When nothing is outstanding, no later callback would count the latch down, so the
			// wait is skipped.
			if (takenCount.get() != 0) {
				try {
					finishLatch.await();
				} catch (InterruptedException e) {
					Logger.d(TAG, e.getMessage());
				} finally {
					Logger.d(TAG, "batch scan task finish!");
					Log.d(TAG, "batch scan task finish!");
				}
			}
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
		} else {
			Logger.d(TAG, "failed to create stapler task");
			Log.d(TAG, "failed to create stapler task");
			entriesQueued.set(true);
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
		}
	}

	/*
	 * (non-Javadoc) Callback from stapler when a file reputation request
	 * fails.
	 */
	@Override
	public void onFailure(StreamingFileReputationTask task, FileInfo fileInfo,
			StaplerException except) {
		// Answers belonging to another streaming task are ignored.
		if (task.equals(reputationTask)) {
			// Code 2 carries the path from slot 1 for onScannerItemNotFound.
			Message message = handler.obtainMessage(2,
					(fileInfo.get(1)).toString());
			handler.sendMessage(message);
			Log.d(TAG,
					"On failure: "
							+ fileInfo
									.get(1));
			// Counts the request as answered, wakes the producer and may release the finish latch.
			scannedCount.incrementAndGet();
			takenCount.decrementAndGet();
			notifyWaiter();
			updateProgress(0);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onStart() {
		// Opened here with this task as listener; doTask relies on it.
		reputationTask = stapler.startStreamingFileReputationTask(this);
		super.onStart();
	}

	/*
	 * (non-Javadoc) Callback from stapler with the reputation of a file.
	 * Determine the threat info of the file.
	 */
	@Override
	public void onSuccess(StreamingFileReputationTask task, FileInfo fileInfo,
			FileReputation object) {
		if (task.equals(reputationTask)) {
			ThreatInfo threatInfo = stapler.parseFileReputation(object);
			String logMsg = "";
			ScannerEntry entry = null;
			Classifier classifier = new Classifier(threatInfo);
			Classifier$AppInfo fileType = classifier.classify();
			// Installed categories map to entry type 1 and NonInstalledFile maps to type 0.
			if ((fileType.category == ThreatInfo.ThreatType.InstalledNonSystemApp)
					|| (fileType.category == ThreatInfo.ThreatType.InstalledSystemApp)) {
				entry = new ScannerEntry(1,
						fileType.packageOrPath);
			} else if (fileType.category == ThreatInfo.ThreatType.NonInstalledFile) {
				entry = new ScannerEntry(0,
						fileType.packageOrPath);
			}

			// The first threat in the list supplies the reported name, type and id.
			if (threatInfo != null) {
				if (threatInfo.mMalwareInfo != null) {
					List<ThreatInfo.MalwareThreat> threats = threatInfo.mMalwareInfo.threats;
					if (threats != null && threats.size() > 0) {
						ThreatInfo.MalwareThreat threat = threats.get(0);
						if (threat != null) {
							entry.setName(threat.name);
							entry.setType(threat.type);
							entry.setVid(threat.id);
						}
					}
				}
			}

			// Only Malicious results are posted to the callback; Risky and Safe are only logged.
			switch (fileType.type) {
			case Malicious:
				logMsg = " malware is installed";
				Message message = handler.obtainMessage(1);
				message.obj = entry;
				handler.sendMessage(message);
				break;

			case Risky:
				logMsg = " risk app is installed";
				break;

			default:
				logMsg = " installed app is safe";
				break;
			}

			Logger.d(TAG, logMsg);
			Log.d(TAG,
					(fileType.packageOrPath + logMsg).toString());

			scannedCount.incrementAndGet();
			takenCount.decrementAndGet();
			notifyWaiter();
			updateProgress(0);
		}
	}
	
	/**
	 * Replaces the streaming task; answers from any earlier task are then ignored.
	 */
	public void setStreamingTaskForTest(StreamingFileReputationTask task) {
		reputationTask = task;
	}

	
}
