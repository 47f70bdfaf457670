/*
 * Checked exception for LiveUpdate failures that carries either a message or a wrapped cause.
 */
package com.lanretro.liveupdate.error;

public class LiveUpdateException extends Exception {
  public LiveUpdateException(String paramString) {
    super(paramString);
  }

  public LiveUpdateException(Throwable paramThrowable) {
    super(paramThrowable);
  }
}
