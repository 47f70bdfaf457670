/*
 * Gives the mail widget's list a new EmailRemoteViewsFactory built with the application context.
 */
package com.fennolix.nitroid.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class HCEmailsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EmailRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
