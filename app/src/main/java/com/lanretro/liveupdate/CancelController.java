/*
 * Cancel flag shared by LiveUpdateManager and its worker: stop() sets it, the worker polls
 * isCancelled(), and onFinished returns the manager to IDLE.
 */
package com.lanretro.liveupdate;

import java.util.concurrent.atomic.AtomicBoolean;

class CancelController implements LiveUpdateCallback {
	final LiveUpdateManager owner;
	/**
	 * Atomic so that a set from the caller's thread is seen by the worker's poll on the
	 * HandlerThread.
	 */
	private AtomicBoolean cancelled;

	CancelController(LiveUpdateManager manager) {
		this.owner = manager;
		this.cancelled = new AtomicBoolean();
	}

	final void requestCancel() {
		cancelled.set(true);
	}

	final void clearCancel() {
		cancelled.set(false);
	}

	@Override
	public boolean isCancelled() {
		return cancelled.get();
	}

	@Override
	public void onFinished() {
		owner.onWorkFinished();
	}

}
