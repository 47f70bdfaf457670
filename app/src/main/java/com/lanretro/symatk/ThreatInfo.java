package com.lanretro.symatk;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stapler found about one package or file.
 */
class ThreatInfo {
    enum ThreatType { InstalledNonSystemApp, InstalledSystemApp, NonInstalledFile }

    ThreatType mType = ThreatType.InstalledNonSystemApp;
    String mPackageOrPath = "";
    String mPingData = "";
    /**
     * mMalwareInfo and mBehaviors start null and the two background values start at -1, so readers
     * must check them before use.
     */
    MalwareInfo mMalwareInfo = null;
    ArrayList<GreywareBehavior> mBehaviors = null;
    int mBatteryBackground = -1;
    int mNetworkBackgroundMobile = -1;

    static class MalwareInfo {
        int mSecurityRating;
        List<MalwareThreat> threats = new ArrayList<MalwareThreat>();
    }

    static class MalwareThreat {
        String name;
        String type;
        int id;
    }

    static class GreywareBehavior {
        int mSeverityRating;
        int mCategories;
    }
}
