package com.lanretro.symatk;

import com.lanretro.util.Logger;

import java.util.ArrayList;

/**
 * {@link Classifier} analyzes threats infos based on fixed rules.
 * Finally, it returns an {@link Classifier$AppInfo} object.
 */
final class Classifier {

    public static final int CATEGORY_MISC = 0x1;
    public static final int CATEGORY_ANNOYNCE = 0x2;
    public static final int CATEGORY_MONEY = 0x4;
    public static final int CATEGORY_PRIVACY = 0x8;
    public static final int CATEGORY_PERFORMANCE = 0x10;

    private int securityRating = 0;
    /**
     * The starting value of 10 is also the floor: only behaviors rated above 10 change maxSeverity
     * and the category bits.
     */
    private int maxSeverity = 10;
    private int batteryBackground = -1;
    private int networkBackground = -1;

    private Classifier$AppInfo appInfo = new Classifier$AppInfo();
    private ThreatInfo threatInfo = null;

    public Classifier(ThreatInfo info) {
        threatInfo = info;
    }

    /**
     * Check background network and battery usage.
     *
     * @return True if either usage is at least medium. The label is raised
     * when the usage is high.
     */
    private boolean isRiskyBackground() {
        // Network is checked first. High battery drain can override the network label, but only
        // when network usage is medium and not high.
        if (isMediumNetworkUsage()) {
            if (!isHighNetworkUsage()) {
                isHighBatteryDrain();
            }
            return true;
        }

        if (isMediumBatteryDrain()) {
            isHighBatteryDrain();
            return true;
        }
        return false;
    }

    /**
     * Copy fields from the {@link ThreatInfo} to inner {@link Classifier$AppInfo}.
     */
    private void loadThreatInfo() {
        networkBackground = threatInfo.mNetworkBackgroundMobile;
        appInfo.category = threatInfo.mType;
        appInfo.packageOrPath = threatInfo.mPackageOrPath;
        appInfo.pingData = threatInfo.mPingData;

        if (threatInfo.mMalwareInfo != null) {
            securityRating = threatInfo.mMalwareInfo.mSecurityRating;
        }

        batteryBackground = threatInfo.mBatteryBackground;
        Logger.e(
                "Classifier", String.format(
                        "package: %s, security: %d, batt: %d, net b: %d",
                        appInfo.packageOrPath,
                        securityRating,
                        batteryBackground,
                        networkBackground)
        );
    }

    /**
     * Check if the file is malware.
     * 
     * @return True if the file is a malware.
     */
    private boolean isMalicious() {
        // A rating of -10 or lower is malicious, e.g. -12 is and -9 is not.
        if (securityRating <= -10) {
            appInfo.type = Classifier$AppType.Malicious;
            appInfo.label = Classifier$Label.MALICIOUS;
            return true;
        }
        return false;
    }

    /**
     * Check the max severity of behavior
     *
     * @return True if found a high severity
     */
    private boolean isHighSeverity() {
        if (maxSeverity >= 30) {
            appInfo.type = Classifier$AppType.Risky;
            return true;
        }

        return false;
    }

    /**
     * Check behaviors.
     * 
     * @return True if behaviors are suspicious.
     */
    private boolean hasBehaviors() {
        if (threatInfo.mBehaviors != null && threatInfo.mBehaviors.size() > 0) {
            appInfo.type = Classifier$AppType.Risky;
            appInfo.label = Classifier$Label.RISK_MEDIUM_BEHAVIOR;
            assignBehaviorLabel();
            return true;
        }
        return false;
    }

    /**
     * Assign the behavior label.
     */
    private void assignBehaviorLabel() {
        int highseverity = 0;
        int privacy = 0;

        if (threatInfo.mBehaviors != null) {
            for (ThreatInfo.GreywareBehavior behavior : threatInfo.mBehaviors) {
                // Privacy takes the categories of the single most severe behavior. The first one
                // wins when ratings are equal.
                if (behavior.mSeverityRating > maxSeverity) {
                    maxSeverity = behavior.mSeverityRating;
                    privacy = behavior.mCategories;
                }
            }
        }

        // The threshold of 30 matches isHighSeverity.
        if (maxSeverity >= 30) // High Severity
            highseverity = 1;

        // LabelPrivacy
        if ((privacy & CATEGORY_PRIVACY) != 0) {
            appInfo.label = highseverity != 0 ? Classifier$Label.RISK_HIGH_PRIVACY
                    : Classifier$Label.RISK_MEDIUM_PRIVACY;
        }
        // LabelMoney
        else if ((privacy & CATEGORY_MONEY) != 0) {
            appInfo.label = highseverity != 0 ? Classifier$Label.RISK_HIGH_MONEY
                    : Classifier$Label.RISK_MEDIUM_MONEY;
        }
        // LabelAnnoyance
        else if ((privacy & CATEGORY_ANNOYNCE) != 0) {
            appInfo.label = highseverity != 0 ? Classifier$Label.RISK_HIGH_ANNOYANCE
                    : Classifier$Label.RISK_MEDIUM_ANNOYANCE;
        }
        // LabelMisc
        else {
            appInfo.label = highseverity != 0 ? Classifier$Label.RISK_HIGH_MISC
                    : Classifier$Label.RISK_MEDIUM_MISC;
        }
    }

    /**
     * Check the background battery rating against the
     * {@link Classifier$PerformanceRating} levels.
     *
     * @return True if found "HIGH" or above.
     */
    private boolean isHighBatteryDrain() {
        if (batteryBackground >= Classifier$PerformanceRating.HIGH) {
            appInfo.type = Classifier$AppType.Risky;
            appInfo.label = Classifier$Label.RISK_HIGH_BATTERY;
            return true;
        }
        return false;
    }

    /**
     * Check the background battery rating against the
     * {@link Classifier$PerformanceRating} levels.
     *
     * @return True if found "MEDIUM" or above.
     */
    private boolean isMediumBatteryDrain() {
        if (batteryBackground >= Classifier$PerformanceRating.MEDIUM) {
            appInfo.type = Classifier$AppType.Risky;
            appInfo.label = Classifier$Label.RISK_MEDIUM_BATTERY;
            return true;
        }
        return false;
    }

    /**
     * Check the background network rating against the
     * {@link Classifier$PerformanceRating} levels.
     *
     * @return True if found "HIGH" or above.
     */
    private boolean isHighNetworkUsage() {
        if (networkBackground >= Classifier$PerformanceRating.HIGH) {
            appInfo.type = Classifier$AppType.Risky;
            appInfo.label = Classifier$Label.RISK_HIGH_NETWORK;
            return true;
        }
        return false;
    }

    /**
     * Check the background network rating against the
     * {@link Classifier$PerformanceRating} levels.
     *
     * @return True if found "MEDIUM" or above.
     */
    private boolean isMediumNetworkUsage() {
        if (networkBackground >= Classifier$PerformanceRating.MEDIUM) {
            appInfo.type = Classifier$AppType.Risky;
            appInfo.label = Classifier$Label.RISK_MEDIUM_NETWORK;
            return true;
        }
        return false;
    }

    /**
     * A non-installed file is considered as safe.
     *
     * @return True if it is a non-installed file.
     */
    private boolean isNonInstalledFile() {
        if (appInfo.category == ThreatInfo.ThreatType.NonInstalledFile) {
            appInfo.type = Classifier$AppType.Safe;
            appInfo.label = Classifier$Label.SAFE;
            return true;
        }
        return false;
    }

    /**
     * System App is considered to be safe.
     *
     * @return True if it is a System App.
     */
    private boolean isSystemApp() {
        if (appInfo.category == ThreatInfo.ThreatType.InstalledSystemApp) {
            appInfo.type = Classifier$AppType.Safe;
            appInfo.label = Classifier$Label.SAFE;
            return true;
        }
        return false;
    }

    /**
     * Analyze {@link ThreatInfo} and return an {@link Classifier$AppInfo}.
     *
     * @return An instance of AppInfo class.
     */
    public Classifier$AppInfo classify() {
        // A null ThreatInfo is not classified; it throws.
        if (threatInfo == null)
            throw new RuntimeException("");

        loadThreatInfo();

        // The order matters: a system app is safe even with a malicious rating, and malware is
        // checked before the non-installed-file rule.
        if (isSystemApp()) {
            return appInfo;
        }

        if (isMalicious()) {
            return appInfo;
        }

        if (isNonInstalledFile()) {
            return appInfo;
        }

        if (!hasBehaviors()) {
            if (!isRiskyBackground()) {
                appInfo.type = Classifier$AppType.Safe;
                appInfo.label = Classifier$Label.SAFE;
                return appInfo;
            }
        }
        else {
            // A behavior label is kept even when the type is set back to Safe. A risky background
            // can overwrite the label with a battery or network one.
            if (!isHighSeverity() && !isRiskyBackground()) {
                appInfo.type = Classifier$AppType.Safe;
            }
            return appInfo;
        }

        return appInfo;
    }

}
