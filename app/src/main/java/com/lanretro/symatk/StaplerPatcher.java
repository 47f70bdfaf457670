package com.lanretro.symatk;

import android.content.Context;
import android.os.Looper;

import com.lanretro.starmobile.stapler.LiveUpdatePackage;
import com.lanretro.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single shared collector of downloaded stapler patches. init must run first, since it sets the
 * context, wrapper and executor every other method uses. applyPatch, called from a worker thread,
 * records one LiveUpdatePackage per product and sequence number and copies that patch's files into
 * the app's files/lutemp/ folder. finishAllPatchDownload then either reports that nothing was
 * recorded or queues an ApplyUpdatePatchTask over that folder, and getLiveUpdateComponents wraps
 * the wrapper's packages as StaplerComponent objects.
 */
class StaplerPatcher {
	/**
	 * Status codes handed to ApplyPatchSuccessCallback; this class itself only sends
	 * PATCH_STATUS_NO_PATCH_FILES.
	 */
	public static final int PATCH_STATUS_OK = 0;
	public static final int PATCH_STATUS_NO_PATCH_FILES = 1;
	public static final int PATCH_STATUS_STAPLER_EXCEPTION = 2;
	private static String logTag = "SYMATK";
	private static final StaplerPatcher instance = new StaplerPatcher();
	private StaplerWrapper wrapper = null;
	private Context context;
	private TaskExecutor executor;
	/**
	 * Created lazily in applyPatch and changed there only while the wrapper lock is held.
	 */
	private ArrayList packages = null;
	
	private boolean copyPatchFiles(String destinationPath, String srcPath) {
		// Nothing to copy counts as success: a null source, an empty destination, a missing or
		// unlistable source all return true.
		if (srcPath == null || destinationPath == null || destinationPath.equals("")) {
			return true;
		}
		File dFile = new File(destinationPath);
		if (!dFile.exists()) {
			dFile.mkdirs();
		}
		
		File sFile = new File(srcPath);
		if(!sFile.exists()){
			return true;
		}
		File[] sourceFiles = sFile.listFiles();
		if(sourceFiles == null)
			return true;
		
		// Only top-level regular files are copied; subfolders are skipped. The destination must
		// end with a separator because names are appended, e.g. ".../lutemp/" + "a.dat". The first
		// failed copy stops the loop, and files copied before it remain.
		for (File f : sourceFiles) {
			if (f.isDirectory()) {
				continue;
			}
			if (!copyFile(f.getAbsolutePath(), destinationPath + f.getName())) {
				return false;
			}
		}
		return true;
	}
	
	private boolean copyFile(String src, String dst) {
		try {
			File f = new File(src);
			// A source that no longer exists is treated as copied.
			if (f.exists()) {
				InputStream is = new FileInputStream(src);
				FileOutputStream fos = new FileOutputStream(dst);
				byte[] buffer = new byte[4096];
				int nread;
				while ((nread = is.read(buffer)) != -1) {
					fos.write(buffer, 0, nread);
				}
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			Logger.error(logTag, e.getMessage());
			return false;
		}
		return true;
	}

	private StaplerPatcher() {

	}
	
    public static StaplerPatcher getInstance(){
    	return instance;
    }
    
    ArrayList getPackages(){
    	return packages;
    }

	public boolean applyPatch(String product, String version, String language, long seqNumber, 
			String tempFolder) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("Can't be called in main thread!");
		}
		// Without a prior init the wrapper is null and this lock throws NullPointerException.
		synchronized (wrapper) {
			if (packages == null) {
				packages = new ArrayList();
			}
			boolean exist = false;
			// Example: if product "P" with sequence 5 is already recorded, a second call for it
			// returns true without copying again.
			for (Iterator it = packages.iterator(); it.hasNext();) {
				LiveUpdatePackage pkg = (LiveUpdatePackage) it.next();
				if (pkg.getProduct().equals(product)
						&& pkg.getSequenceNumber() == seqNumber) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				// The stapler is initialized before the wrapper is asked for a new package object.
				wrapper.initializeStapler();
				LiveUpdatePackage stapel_package = wrapper
						.createLiveUpdatePackage();
				stapel_package.setLanguage(language);
				stapel_package.setProduct(product);
				stapel_package.setSequenceNumber(seqNumber);
				stapel_package.setVersion(version);
				packages.add(stapel_package);
				// The package is listed before copying and removed if the copy fails, so the list
				// names only patches whose files were copied.
				if (!copyPatchFiles(context.getFilesDir().getAbsolutePath() + File.separator+"lutemp"+File.separator, tempFolder)) {
					packages.remove(stapel_package);
					return false;
				}
			}
		}
		return true;
	}

	public void finishAllPatchDownload(ApplyPatchSuccessCallback callback) {
		// callback must be non-null; with no recorded patch it receives
		// PATCH_STATUS_NO_PATCH_FILES and two null lists.
		if (packages == null || packages.size() == 0) {
			callback.onApplyPatchCallBack(PATCH_STATUS_NO_PATCH_FILES, null, null);
			return;
		}
		ApplyUpdatePatchTask task = new ApplyUpdatePatchTask(context, wrapper, context.getFilesDir().
				getAbsolutePath() + File.separator+"lutemp"+File.separator,callback);
        executor.execute(task);
		Logger.debug(logTag, "STARTED WITH APPLYING PATCHING");
	}
	
	public ArrayList getLiveUpdateComponents(Context ctx) {
		ArrayList components = new ArrayList();
		// Goes through getLiveupdateComponents, so this also throws on the main thread.
		List<LiveUpdatePackage> lupPkgList = this.getLiveupdateComponents();
		for (LiveUpdatePackage lup : lupPkgList) {
			StaplerComponent staplerComp = new StaplerComponent(ctx, lup);
			components.add(staplerComp);
		}
		return components;
	}

	public List getLiveupdateComponents() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("Can't be called in main thread!");
		}
		wrapper.initializeStapler();
		return wrapper.getLiveupdateComponents();
	}

	public void init(Context context, StaplerWrapper wrapper) {
		// A null context returns early, leaving wrapper and executor unset.
		if (context != null) {
			this.context = context.getApplicationContext();
		} else {
			return;
		}
		this.wrapper = wrapper;
		this.executor = new TaskExecutor();
	}

	public void onLiveUpdateCompleted(Context context, ApplyPatchSuccessCallback callback) {
		Logger.debug(logTag, "Started patching..");
		this.finishAllPatchDownload(callback);
	}
	
	public boolean onPatchDownloaded(LiveUpdatePackage pkg, long sequenceNo, String tempFolder){
		return this.applyPatch(pkg.getProduct(), pkg.getVersion(), pkg.getLanguage(), sequenceNo, tempFolder);
	}
	
	public void setStaplerWrapper(StaplerWrapper wrapper) {
		// Replacing the wrapper also changes the object applyPatch locks on.
		this.wrapper = wrapper;
	}
	
	public static interface ApplyPatchSuccessCallback {
		void onApplyPatchCallBack(final int statusCode, final ArrayList applied, final ArrayList failed);
	}
}
