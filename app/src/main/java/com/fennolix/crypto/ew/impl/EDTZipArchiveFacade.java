/*
 * Unpacks a zip archive held in a byte array into a Hashtable that maps each non-directory entry
 * name to its uncompressed bytes. The constructor registers the instance with HandlerRegistry. The
 * logger is taken from the registry's log facade when the class loads, and it is fetched again
 * whenever notifyHandlersChanged runs. Read errors are logged instead of thrown, so the caller
 * gets back whatever entries were read before the failure.
 */
package com.fennolix.crypto.ew.impl;

import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.common.registry.ZipArchiveFacade;
import com.jallatia.edt.internal.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Default implementation for the standard Zip Archive Facade.
 */
public class EDTZipArchiveFacade implements ZipArchiveFacade {

  /**
   * The logger is static and shared by every instance, and notifyHandlersChanged replaces it.
   */
  private static LoggingFacade logger =
    ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(EDTZipArchiveFacade.class);

  public EDTZipArchiveFacade() {
    HandlerRegistry.setHandler(this);
  }

  public HandlerType getType() {
    return TYPE;
  }
  
  public void notifyHandlersChanged() {
    logger = 
      ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(EDTZipArchiveFacade.class);
  }

  public Hashtable<String, byte[]> getZipContent(byte[] zipFileInBytes) {
    Hashtable<String, byte[]> uncompressedFiles = new Hashtable<String, byte[]>();
    // Null or empty input opens no streams and returns an empty table.
    if (zipFileInBytes != null && zipFileInBytes.length != 0) {
      ByteArrayInputStream bin = new ByteArrayInputStream(zipFileInBytes);
      ZipInputStream myZip = new ZipInputStream(bin);
      ZipEntry entry = null;
      try {
        // After getNextEntry, reads from myZip return only the current entry's data until that
        // entry ends.
        while ((entry = myZip.getNextEntry()) != null) {
          // Ignore directories
          if (!entry.isDirectory()) {
            byte[] fileContent = ByteUtils.convertStreamToByteArray(myZip);
            // Hashtable.put replaces the value for an existing key, so if two entries share a
            // name, the later entry's bytes win.
            uncompressedFiles.put(entry.getName(), fileContent);
            myZip.closeEntry();
          }
        }
      } 
      catch (IOException ioe) {
        // An IOException ends the loop, but the entries already stored stay in the result.
        logger.error("Could not read zip entry.", ioe);
      }
      
      // Each stream is closed in its own try, so a failure closing one still lets the other close.
      try {
        myZip.close();
      } catch (IOException ioe) {
        logger.warn("Could not close zip input stream.", ioe);
      }
      
      try {
        bin.close();
      } catch (IOException ioe) {
        logger.warn("Could not close binary data input stream.", ioe);
      }
      
    }

    return uncompressedFiles;
  }
}
