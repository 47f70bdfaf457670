package com.fennolix.nitroid.widgets;

/**
 * Base of the objects that hold one row of a list widget.
 */
public class BaseWidgetItemHolder {
}
