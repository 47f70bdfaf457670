/*
 * An empty subclass of BaseActivity; it adds no members and inherits all behavior unchanged.
 */
package com.fennolix.tablet;

import com.fennolix.nitroid.BaseActivity;

public class TabletBaseActivity extends BaseActivity
{

}
