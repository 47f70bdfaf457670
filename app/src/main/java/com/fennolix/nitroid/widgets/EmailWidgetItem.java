package com.fennolix.nitroid.widgets;

import java.util.Date;

/**
 * Object class to hold the information needed for one item
 * in the email list widget
 */

public class EmailWidgetItem extends WidgetItemBase {

    /**
     * Fields start non-null and Importance starts at 1, so an item that is never filled in still
     * renders.
     */
    public String Subject = "";
    public String BodyFragment = "";
    public Date Received = new Date();
    public String From = "";
    public int Importance = 1;
    public boolean isRead = false;

}
