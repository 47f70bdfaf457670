/*
 * Callback pair a FormRuntime invokes when its form is finished or cancelled.
 */
package com.fennolix.nitroid.acquisync.forms;

public interface ICompletionHandler {
	 void onComplete(FormRuntime runtime);
	 void onCancel(FormRuntime runtime);
}
