package com.lanretro.liveupdate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanretro.util.Logger;

/**
 * this handler should be running on the UI's thread while all the callback to {@link #observer} will expect to run on UI's thread for easy of use when update UI.
 */
class LiveUpdateHandler extends Handler {
	private LiveUpdateObserver observer;
	/**
	 * Bound to the main looper, so observer callbacks always run on the main thread whatever
	 * thread sends the message.
	 */
	LiveUpdateHandler(){
		super(Looper.getMainLooper());
	}
	void setObserver(LiveUpdateObserver observer) {
		this.observer = observer;
	}


	@Override
	public void handleMessage(Message msg) {
		if(observer == null){
			Logger.warn("LiveupdateManager", "have not set reporter or the observer not exist any more please check");
			return;
		}
		switch (msg.what) {
		case 1: {
			// state report
			LiveUpdateObserver.LUStatus status = LiveUpdateObserver.LUStatus.values()[msg.arg1];
			Bundle bundle = msg.getData();
			observer.reportState(status, bundle);
			break;
		}
		case 2: {
			// progress report
			int percent = msg.arg1;
			observer.reportProgress(percent);
			break;
		}
		default:
			// Only what values 1 (state) and 2 (progress) are expected.
			throw new IllegalArgumentException("can not goto here, what: " + msg.what);
		}
	}
}
