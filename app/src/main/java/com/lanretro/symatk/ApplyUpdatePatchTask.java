package com.lanretro.symatk;

import android.content.Context;

import com.lanretro.starmobile.stapler.LiveUpdatePackage;
import com.lanretro.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * {@link ApplyUpdatePatchTask} applies the pending live update packages found at the given path to Stapler.
 */

class ApplyUpdatePatchTask extends  RunnableTask{
    private String tag = ApplyUpdatePatchTask.class.getSimpleName();
    private String path = null;
    private StaplerWrapper mStapler = null;
    private StaplerPatcher.ApplyPatchSuccessCallback mCallback = null;
 
    /**
     * The Constructor for {@link ApplyUpdatePatchTask}.
     * @param context
     * @param stapler {@link StaplerWrapper} instance
     * @param path path to be worked on
     * @param callback {@link StaplerPatcher.ApplyPatchSuccessCallback} callback
     */
    public ApplyUpdatePatchTask(Context context, StaplerWrapper stapler, String path, 
    								StaplerPatcher.ApplyPatchSuccessCallback callback) {
        super(RunnableTask.TaskCategory.BatchTask);
        // Runs at priority 16, while a batch scan runs at 8.
        setPriority(16);
        mStapler = stapler;
        mCallback = callback;
        this.path = path;
    }
    /**
     * Finds the installed component with the same product as the given package.
     * @param lup
     * @return the matching component, or null if there is none
     */
    private LiveUpdatePackage findLiveUpdatePackage(LiveUpdatePackage lup) {
		Iterator<LiveUpdatePackage> updatePackages = mStapler.getLiveupdateComponents().iterator();
		
		while (updatePackages.hasNext()) {
			LiveUpdatePackage updatePackage = updatePackages.next();
			if (updatePackage.getProduct().equals(lup.getProduct()))
				return updatePackage;
		}
		return null;
	}
	/**
	 * The helper method for deleting everything including the root.
	 * @param path root path
	 */
    private void deleteRecursively(String path) {
    	File file = new File(path);
    	// Returns nothing early: for a file, list() then yields null and the method returns below.
    	if(file.isFile()) file.delete(); // file case
    	
    	String[] fileNames = file.list(); 
    		
		if (fileNames == null) return; // not a directory or not readable

    	for (int i = 0; i < fileNames.length; i++) {
    		File file2 = new File(path + File.separator + fileNames[i]);
    		if(file2.isFile())			
    			file2.delete();
    		else 
    			deleteRecursively(path + File.separator + fileNames[i]);
    	}
    	file.delete();
    }
	
	@Override
	protected void doTask(){
		synchronized(mStapler){
			// A missing path reports status 1 with no lists; the packages queued in StaplerPatcher
			// are left untouched in that case.
			if(!(new File(path)).exists()){
				if (mCallback!=null)
			        mCallback.onApplyPatchCallBack(1, null, null);
				return;
			}
	
			// The callback gets status 0 only when every package applied, otherwise 2 along with
			// both lists.
			ArrayList<LiveUpdatePackage> successList = new ArrayList<LiveUpdatePackage>();
			ArrayList<LiveUpdatePackage> failureList = new ArrayList<LiveUpdatePackage>();
			
		    boolean success = true;
		    
		    Iterator<LiveUpdatePackage> mIterator = StaplerPatcher.getInstance().
		    		getPackages().iterator();
			while (mIterator.hasNext()) {
			
				LiveUpdatePackage mPackage = mIterator.next();
				try{
					mStapler.onLiveUpadte(mPackage, path); // invoke the onLiveUpdate() method in stapler
					// May add null to the success list when no installed component has the same
					// product.
					LiveUpdatePackage updatePackage = findLiveUpdatePackage(mPackage);
					successList.add(updatePackage);
				}catch(Exception e){
					failureList.add(mPackage);
					Logger.log(tag, e.getMessage(), e);
					success = false;
					// Checked exceptions only mark that package as failed and the loop goes on; a
					// runtime exception aborts the whole task, so the queue is not cleared and the
					// path is not deleted.
					if(e instanceof RuntimeException){
						e.printStackTrace();
						throw new RuntimeException("Stapler has runtime error!");
					}
				}	
		    } 
			// Clearing happens after every package was tried, whether it succeeded or failed, so
			// failed packages are not retried on the next run.
			StaplerPatcher.getInstance().getPackages().clear();
			// remove the update files once they have been applied
			deleteRecursively(path);
		    
			if (mCallback!=null)
		        mCallback.onApplyPatchCallBack(success?0:2,
	    	        successList, failureList);
		}
	}
	
	@Override
	protected void onStart(){
		// Stapler must be initialized before doTask calls onLiveUpadte on it.
		if (!mStapler.isInitialized()){
			mStapler.initializeStapler();
		}
	}

}
