package com.lanretro.starmobile.stapler.jarjar.cache.zip;

import java.util.zip.ZipException;

/** Thrown to indicate that a zip entry cannot be read.
 *
 */
public final class ZipFormatException extends ZipException {
    
    /** Constructs a default {@code ZipFormatException} with no 
     * detail message.
     */
    public ZipFormatException() {
    }

    /** Constructs a {@code ZipFormatException} with the specified 
     * detail message.
     * @param message Detail message for the exception.
     */
    public ZipFormatException(String message) {
        // As a ZipException subclass, this is also caught by handlers for ZipException or
        // IOException.
        super(message);
    }
}
