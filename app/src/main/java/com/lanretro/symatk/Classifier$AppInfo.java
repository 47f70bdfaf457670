package com.lanretro.symatk;

/**
 * Class {@link Classifier$AppInfo} holds the result of a classification.
 */
public final class Classifier$AppInfo {
  public Classifier$AppType type = Classifier$AppType.Unknown;
  public int label = Classifier$Label.UNKNOWN;
  public ThreatInfo.ThreatType category = ThreatInfo.ThreatType.InstalledNonSystemApp;
  public String packageOrPath = "";
  /**
   * These two are never set by Classifier.
   */
  public boolean isReplace = false;
  public boolean isTrusted = false;
  public String pingData = "";
}
