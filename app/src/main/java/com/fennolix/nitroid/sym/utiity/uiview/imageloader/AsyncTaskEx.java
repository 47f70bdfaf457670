package com.fennolix.nitroid.sym.utiity.uiview.imageloader;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task run on a given executor (an AsyncTaskThreadPool): doInBackground on a pool
 * thread, then onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class AsyncTaskEx<Params, Progress, Result>
{
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final AtomicBoolean mCancelled = new AtomicBoolean(false);

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result)
	{
	}

	public void onCancelled()
	{
	}

	public final boolean isCancelled()
	{
		return mCancelled.get();
	}

	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return !mCancelled.getAndSet(true);
	}

	public final AsyncTaskEx<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params)
	{
		exec.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (isCancelled())
					return;
				final Result result = doInBackground(params);
				sMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (isCancelled())
							onCancelled();
						else
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
