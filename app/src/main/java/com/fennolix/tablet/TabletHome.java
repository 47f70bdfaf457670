/*
 * An empty subclass of TabletBaseActivity that adds no members, so it behaves exactly like its
 * parent.
 */
package com.fennolix.tablet;

public class TabletHome extends TabletBaseActivity
{
}
