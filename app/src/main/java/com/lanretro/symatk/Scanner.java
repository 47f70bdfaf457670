/*
 * Scanner gives clients static setup and teardown plus one scan per constructed instance, all run
 * through one static TaskExecutor. initialize must come first: it creates the executor on first
 * use, queues an InitializeStaplerTask and counts the call. The constructor checks that the
 * wrapper reports itself initialized and that the entries and callback are valid, then queues a
 * BatchScanTask carrying this scanner and its callback. uninitialize undoes one initialize call
 * and only tears the wrapper down when the count is at most one.
 */
package com.lanretro.symatk;

import com.lanretro.symatk.exception.InvalidArgumentException;
import com.lanretro.symatk.exception.NotInitializedException;
import com.lanretro.util.Logger;

import java.util.Collection;

/**
 * Starts scans of files and installed packages. Every entry must be prefixed with
 * "fs:", "fsr:", "apk:" or "apkr:". Scanner.initialize() has to be called before
 * a Scanner is created.
 */
public class Scanner {
	private static TaskExecutor executor = null;
	/**
	 * Counts initialize calls so that nested initialize/uninitialize pairs share one wrapper.
	 */
	private static int initCount = 0;
	private ScannerCallback callback;

	public Scanner(Collection<String> entries, ScannerCallback callback) {
		SymATK.checkMainThread();
		SymATK.getContext();
		if (SymATK.getWrapper() == null ||
				!SymATK.getWrapper().isInitialized()){
			throw new NotInitializedException();
		}
		if (entries == null || entries.size() <= 0 || callback == null){
			throw new InvalidArgumentException();
		}
		if (!isValidEntries(entries)){
			throw new InvalidArgumentException();
		}
		this.callback = callback;
		BatchScanTask task = new BatchScanTask(SymATK.getContext(), 
				SymATK.getWrapper(), this, this.callback, entries);
		// executor is only assigned in initialize, so without a prior initialize the task is built
		// but never queued and the callback hears nothing.
		if (executor != null){
			executor.execute(task);
		}
	}
	
	private boolean isValidEntries(Collection<String> entries){
		for (String entry : entries){
			// matches() must cover the whole string and is case-sensitive, so "apk:com.x" passes
			// while "FS:/sdcard" or "file:/a" fail; a null element throws NullPointerException
			// here.
			if (!entry.matches("(fs|fsr|apk|apkr):.*")){
				return false;
			}
		}
		return true;
	}
	
	public static void cancelInitialize(ScannerInitializeCallback callback){
		SymATK.checkMainThread();
		SymATK.getContext();
	}
	
	public static void initialize(ScannerInitializeCallback callback) {
		SymATK.checkMainThread();
		SymATK.getContext();
		if (callback == null){
			throw new InvalidArgumentException();
		}
		if (executor == null){
			executor = new TaskExecutor();
		}
		InitializeStaplerTask task = new InitializeStaplerTask(SymATK.getContext(), 
				SymATK.getWrapper(), callback);
		executor.execute(task);
		initCount++;
		Logger.debug("symatk", "Initialize stapler task launched");
	}

	/**
	 * @param callback required, non-null
	 */
	public static void registerMonitor(ScannerMonitorCallback callback) {
		SymATK.checkMainThread();
		SymATK.getContext();
		if (callback == null){
			throw new InvalidArgumentException();
		}
	}

	public static void uninitialize() {
		SymATK.checkMainThread();
		// Example: two initialize calls give initCount 2; the first uninitialize only drops it to
		// 1, and the second calls unInitialize and drops it to 0.
		if (initCount > 1){
			initCount--;
		}
		else if (SymATK.getWrapper() == null ||
				!SymATK.getWrapper().isInitialized()){
			throw new NotInitializedException();
		}
		else{
			SymATK.getWrapper().unInitialize();
			initCount--;
		}
	}

	public static void unregisterMonitor(ScannerMonitorCallback callback) {
		SymATK.checkMainThread();
		SymATK.getContext();
	}

	public void cancel(){
		SymATK.checkMainThread();
		SymATK.getContext();
	}
	
	/**
	 * Keys of the Bundle passed to onScannerMalwareFound, filled by SingleScanTask; the private
	 * constructor prevents instances.
	 */
	public static class MalwareDetailsKeys {
		public static final String FILE = "file";
		public static final String NAME = "name";
		public static final String PACKAGE = "package";
		public static final String TYPE = "type";
		public static final String VID = "vid";
		private MalwareDetailsKeys(){
			
		}
	}
}
