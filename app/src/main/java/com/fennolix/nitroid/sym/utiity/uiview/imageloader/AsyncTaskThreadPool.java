package com.fennolix.nitroid.sym.utiity.uiview.imageloader;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small thread pool for the list rows' photo loads; cancelAllTasks drops every task not yet
 * done (when the list is left or rebuilt).
 */
public class AsyncTaskThreadPool
{
	private final ThreadPoolExecutor mExecutor;
	// the tasks given to the pool; a finished task drops out once nothing else holds it
	private final Set<AsyncTaskEx<?, ?, ?>> mTasks = Collections.newSetFromMap(new WeakHashMap<AsyncTaskEx<?, ?, ?>, Boolean>());

	public AsyncTaskThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveSeconds)
	{
		mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public <P> void executeAsyncTask(AsyncTaskEx<P, ?, ?> task, P... params)
	{
		synchronized (mTasks)
		{
			mTasks.add(task);
		}
		task.executeOnExecutor(mExecutor, params);
	}

	public void cancelAllTasks(boolean mayInterruptIfRunning)
	{
		synchronized (mTasks)
		{
			for (AsyncTaskEx<?, ?, ?> task : mTasks)
			{
				task.cancel(mayInterruptIfRunning);
			}
			mTasks.clear();
		}
		mExecutor.getQueue().clear();
	}
}
