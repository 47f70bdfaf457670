/*
 * Runs reputation sub-tasks on a four-thread pool that is created on the first submit. Each
 * sub-task is tracked under a string cookie built from its task's input cookie and the sub-task
 * id, in two concurrent maps: one holds the FutureTask and the other the owning task. finishTask
 * drops a sub-task's entries when it ends, and cancelTasks and cancelAll pull queued futures so
 * they never start. Once the pool is shut down, submit, cancelAll, cancelTasks and finishTask
 * throw a StaplerException through checkNotShutdown.
 */
package com.lanretro.starmobile.stapler.tasks;

import android.util.Log;

import com.lanretro.starmobile.stapler.FileReputationTask;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.impl.FileReputationInputImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * It runs asynchronous tasks on a fixed pool of four threads.
 * 
 */
public final class AsyncTaskManager {
    /**
     * Stays null until the first submit, so checkNotShutdown passes before any thread exists.
     */
    private ThreadPoolExecutor executor;
    /**
     * Holds a FutureTask for each cookie, keyed like tasks; both are ConcurrentHashMaps, so
     * cancelAll can remove entries while it iterates the key set.
     */
    private Map futures;
    // Map<String, FileReputationTask>: key == cookie, value == task
    private Map tasks;

    public AsyncTaskManager() {
        executor = null;
        futures = new ConcurrentHashMap();
        tasks = new ConcurrentHashMap();
    }
	
	/**
	 * The same input cookie and subTaskId always give the same cookie, so a repeat overwrites the
	 * map entries tracked for the earlier future.
	 */
	public final synchronized void submit(Callable callable, FileReputationTask task, int subTaskId) throws StaplerException {
		if (executor == null) {
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
		}
		checkNotShutdown();    	
    	String newCookie = makeCookie(getInputId(task), subTaskId);
    	
    	FutureTask future = new FutureTask(callable);
    	String info = "Add new task with cookie: " + newCookie;
    	futures.put(newCookie, future);
    	tasks.put(newCookie, task);
    	executor.execute(future);   
    }
	
    public final void shutdown() throws StaplerException {    
        // cancelAll runs first and throws if the pool is already shut down, so a second call to
        // shutdown fails.
        cancelAll();
    	if (executor != null) {
            executor.shutdown();
    	}
    }
    
    public final synchronized void cancelAll() throws StaplerException {
    	checkNotShutdown();
        
		Set keys = futures.keySet();
		for (Object one : keys) {
			String cookie = (String)one;
			String info = "remove all tasks, current cookie: " + cookie;
			FileReputationTask task = (FileReputationTask) tasks.get(cookie);
			if (task != null) {
			    task.cancel();    				
			}
    		// remove succeeds only for a future still waiting in the queue; a running one keeps
    		// going, but its map entries are dropped either way.
    		executor.remove((Runnable) futures.get(cookie));
        	futures.remove(cookie);
        	tasks.remove(cookie);    			
    	}
    }
	
	public final void cancelTasks(FileReputationTask task) throws StaplerException {
		checkNotShutdown();
		
		int inputId = getInputId(task);
		FileReputationInputImpl input = (FileReputationInputImpl) task.getFileReputationInput(); 
	    List list = input.getSubTaskResults(); 
	               
		for (Object one : list) {                                   
			// Each sub-task result entry is treated as a sub-task id; input cookie 7 with id 2
			// gives the cookie "7-2".
			int taskId = (Integer)one;
			String cookie = makeCookie(inputId, taskId);
		
			String info = "Cancel task with cookie " + cookie;
	        
	        FutureTask future = (FutureTask) futures.get(cookie);
		    if (future != null){
			    // If the task is removed, it'll never be executed.
			    if (executor.remove((Runnable) futures.get(cookie))) {
			    	futures.remove(cookie);
			    	tasks.remove(cookie);
			    } else {
		    		// A running future keeps its map entries here; input.cancel below is applied
		    		// whether or not the removal worked.
		    		info = "Task to be cancelled is still running, Stapler will shortcut it and disable callback, cookie " + cookie;
			    }
			}
		}

		input.cancel();    		
	}
	
	public final void finishTask(FileReputationTask task, int taskId) throws StaplerException {
		checkNotShutdown();
		
		String cookie = makeCookie(getInputId(task), taskId);
	    
		String info = "Done task with cookie " + cookie;
    	futures.remove(cookie);
    	tasks.remove(cookie);
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see later additions and removals.
     */
    public final Map getTaskMap() {
    	return tasks;
    }
	
	private static String makeCookie(int inputId, int taskId) {
		// The dash keeps pairs apart, so inputs 1 and 23 give "1-23" while 12 and 3 give "12-3".
		return inputId + "-" + taskId;
	}
	
    private static int getInputId(FileReputationTask task) {
        return ((FileReputationInputImpl) task.getFileReputationInput()).getCookie();
    }
    
    private void checkNotShutdown() throws StaplerException {
    	if (executor != null && executor.isShutdown()) {
            Log.e("STAPLER-AsyncTaskManager", "Stapler is shutdown. No more operations are accepted.");
            throw new StaplerException("Stapler is shutdown. No more operations are accepted.", 
                    1);
    	} 
    }
}
