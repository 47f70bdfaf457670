/*
 * Declares no members of its own; it only extends BaseWidgetItemHolder.
 */
package com.fennolix.nitroid.widgets;

public class EmailWidgetItemHolder extends BaseWidgetItemHolder {
}
