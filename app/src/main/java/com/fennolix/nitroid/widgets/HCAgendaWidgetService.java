package com.fennolix.nitroid.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Handles creating the RemoteViews to give to the widget
 */
public class HCAgendaWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bound widget intent gets a new agenda factory built on the application context.
        return new AgendaRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
