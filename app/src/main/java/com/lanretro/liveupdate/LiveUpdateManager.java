package com.lanretro.liveupdate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanretro.liveupdate.component.BaseComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveUpdateManage is the manager class that manage the general life cycle of on liveupdate process.
 * More easy of use while not thinking about to much implement details while using from outside.
 * 
 * Currently, any LiveUpdater component process will be running on background thread, while all the callback from the LiveUpdateObserver will be running on the Main thread.
 *
 */
public class LiveUpdateManager{
	/**
	 * The thread is created on the first start and reused for later runs; it is never quit.
	 */
	private HandlerThread workerThread;
	private Handler handler;
	private ManagerState state = ManagerState.IDLE;
	private Context appContext;
	private List<BaseComponent> components;
	private CancelController cancelController;

	/**
	 * LiveUpdateManager Constructor
	 * @param context application's context to be used when performing on LiveUpdate
	 * @param components a list of {@link BaseComponent}, the life cycle and execution of these components will be manged by this manager.
	 */
	public LiveUpdateManager(Context context, List<BaseComponent> components) {
		
		// Null checks come first so that a null list throws NullPointerException, not
		// IllegalArgumentException.
		if (context == null || components == null)
			throw new NullPointerException("context and components must not be null");
		if (components.isEmpty())
			throw new IllegalArgumentException("components is null or empty");
		for (BaseComponent component : components) {
			if (component == null)
				throw new IllegalArgumentException("Components list has null component, It is invalid");
		}
		this.appContext = context.getApplicationContext();
		// A private copy, so later changes to the caller's list do not affect runs.
		this.components = new ArrayList<BaseComponent>(components);

		this.cancelController = new CancelController(this);
	}

	private synchronized boolean isRunning() {
		return state == ManagerState.RUNNING;
	}

	/**
	 * Start an Liveupdate operation
	 * @param settings
	 * @param observer
	 * 
	 * @return StartResult: SUCCESS means that the process was started; ALREADY_RUN means that there already a liveupdate process running.
	 * 
	 * @NOTE: We can only support single liveupdate running process, which means that we can not support paralleled LiveUpdate process.
	 * 
	 */
	public StartResult start(LiveUpdateSettings settings, LiveUpdateObserver observer) {
		if (settings == null || observer == null) {
			throw new NullPointerException("observer or settings equal to null");
		}
		// The check and the state change take the lock separately. Two threads calling start at
		// once can both see IDLE and both start a run.
		if (isRunning()) {
			return StartResult.ALREADY_RUN;
		} else {
			synchronized (this) {
				state = ManagerState.RUNNING;
			}
			LiveUpdateHandler handler = new LiveUpdateHandler();
			handler.setObserver(observer);

			if (workerThread == null) {
				workerThread = new HandlerThread(getClass().getName() + "_working_thread");
				workerThread.start();
				this.handler = new Handler(workerThread.getLooper());
			}

			// Each run gets its own snapshot of the component list.
			ArrayList<BaseComponent> componentList = new ArrayList<BaseComponent>(components);
			
			this.handler.post(new LiveUpdateWorker(appContext, componentList, handler, cancelController, settings));

			return StartResult.SUCCESS;
		}
	}

	/**
	 * Stop a running LiveUpdate process.
	 */
	public void stop() {
		// Only sets a flag; the worker has to poll isCancelled to stop.
		if (isRunning()) {
			cancelController.requestCancel();
		}
	}

	//when worker finished
	void onWorkFinished() {
		synchronized (this) {
			state = ManagerState.IDLE;
		}
		// The flag is cleared after the state becomes IDLE, so a cancel request from the finished
		// run does not carry over into the next one.
		if (cancelController.isCancelled()) {
			cancelController.clearCancel();
		}
	}
}
