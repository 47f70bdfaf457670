/*
 * Integer labels that Classifier writes into AppInfo.label: -1 unknown, 0 safe, 100 malicious and
 * 200 risk. Risk labels use the hundreds digit for severity, 3 for medium and 4 for high, and the
 * rest of the number for the kind.
 */
package com.lanretro.symatk;

/** Labels assigned by the {@link Classifier}. */
public final class Classifier$Label {
    public static final int UNKNOWN = -1;
    public static final int SAFE    = 0;
    public static final int MALICIOUS = 100;
    public static final int RISK    = 200;

    /** Risky behavior levels: 3xx for medium and 4xx for high severity */
    public static final int RISK_MEDIUM_BEHAVIOR = 300;
    public static final int RISK_HIGH_BEHAVIOR   = 400;

    public static final int RISK_MEDIUM_ANNOYANCE = 301;
    public static final int RISK_HIGH_ANNOYANCE   = 401;

    /**
     * Each high label is its medium label plus 100, e.g. money 303 becomes 403. The low digits
     * identify the kind, not the declaration order.
     */
    public static final int RISK_MEDIUM_MONEY = 303;
    public static final int RISK_HIGH_MONEY   = 403;

    public static final int RISK_MEDIUM_MISC  = 302;
    public static final int RISK_HIGH_MISC    = 402;

    public static final int RISK_MEDIUM_PRIVACY   = 304;
    public static final int RISK_HIGH_PRIVACY     = 404;

    /** Battery levels */
    public static final int RISK_MEDIUM_BATTERY = 350;
    public static final int RISK_HIGH_BATTERY   = 450;

    /** Network levels */
    public static final int RISK_MEDIUM_NETWORK = 360;
    public static final int RISK_HIGH_NETWORK   = 460;
}
