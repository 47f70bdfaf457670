package com.fennolix.nitroid.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Handles creating the RemoteViews to give to the widget
 */
public class HCTaskWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bound widget intent gets a new task factory built on the application context.
        return new TaskRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
