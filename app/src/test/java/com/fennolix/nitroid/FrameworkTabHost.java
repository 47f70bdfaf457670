package com.fennolix.nitroid;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host runs TabHost's own code (robolectric.properties): Robolectric's stock shadow puts the tab
 * indicators in the TabHost instead of its TabWidget and never switches the tab contents.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup
{
    /**
     * Empty as well, so TabSpec's own framework code builds the indicators and contents.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec
    {
    }
}
