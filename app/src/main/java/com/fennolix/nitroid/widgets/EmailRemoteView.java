/*
 * A RemoteViews subclass built from a package name and layout id, whose apply and reapply hand
 * straight through to RemoteViews unchanged.
 */
package com.fennolix.nitroid.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

public class EmailRemoteView extends RemoteViews {

	public EmailRemoteView(String packageName, int layoutId) {
		super(packageName, layoutId);
	}

	@Override
	public View apply(Context context, ViewGroup parent) {
		View vw = super.apply(context, parent);
		return vw;
	}

	@Override
	public void reapply(Context context, View v) {
		super.reapply(context, v);
	}

}
