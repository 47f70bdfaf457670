package com.jallatia.edt.digitalcourier;

/**
 * Interface exposing attributes used during the read receipt processing.
 */
public interface DigitalCourierOptions {
    /**
     * Option key requesting that the sender be notified when the mail has been read.
     */
    public static final String REQUEST_READ_RECEIPT = "DC_NOTIFY_SENDER_MAIL_HAS_BEEN_READ";
}
