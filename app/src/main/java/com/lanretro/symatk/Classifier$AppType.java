package com.lanretro.symatk;

/**
 * Type of an app as decided by the {@link Classifier}.
 */
public enum Classifier$AppType {
  /**
   * Unknown stays only if classify is never called.
   */
  Unknown, Safe, Malicious, Risky
}
