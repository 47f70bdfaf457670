/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennolix.nitroid.widgets;

public class WidgetItemBase {
}
