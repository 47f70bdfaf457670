/*
 * Navigation link: its ID names the target screen, Label is the button text, and the flags mark
 * done or cancel.
 */
package com.fennolix.nitroid.acquisync.forms;

public class ctrlNavLink extends WidgetBase {

	public boolean isDone=false;
	public boolean isCancel=false;

	
}
