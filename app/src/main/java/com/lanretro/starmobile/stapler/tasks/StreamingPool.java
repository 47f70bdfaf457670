/*
 * Runs submitted callables on a four-thread pool created on the first submit, without returning or
 * keeping their futures, so work can only be controlled as a whole. clearQueue drops every task
 * still waiting, and stop halts the pool. All methods synchronize on the instance.
 */
package com.lanretro.starmobile.stapler.tasks;

import com.lanretro.starmobile.stapler.StaplerException;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class StreamingPool {
    private ThreadPoolExecutor executor;
    
    public StreamingPool() {
        executor = null;
    }
    
    public final synchronized void stop() {
        if (executor != null) {
            // shutdownNow also interrupts running tasks, and the executor field stays non-null, so
            // later submits throw instead of creating a new pool.
            executor.shutdownNow();      
        }
    }
    
    public final synchronized void submit(Callable callable) throws StaplerException {    
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
        }
        
        // Only true after stop, because a freshly created executor is never shut down.
        if (executor != null && executor.isShutdown()) {
            // Stapler is shutdown. No more operations are accepted.
            throw new StaplerException("Stapler streaming pool is shutdown. No more operations are accepted.", 
                    1);
        } 

        FutureTask future = new FutureTask(callable);
        executor.execute(future);   
    }

    public final synchronized void clearQueue() {
	    if (executor != null) {
		    // Only queued, not yet started tasks are removed; tasks already running continue.
		    Iterator iterator = executor.getQueue().iterator();
            while (iterator.hasNext()) {
	                Runnable future = (Runnable) iterator.next();
                    executor.remove(future);
            }
        }
    }
}
