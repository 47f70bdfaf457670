/*
 * Returns the first package from getPackages() whose name passes isPackageValid, or null when none
 * does or the scan throws. isMDMInstalled is a null check on that result, and the overrides only
 * delegate to MDMBase, with saveMDMData returning true regardless.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMCapaSystems extends MDMBase {

    public MDMCapaSystems() {
        super();
    }

    @Override
    protected boolean saveMDMData() {
        super.saveMDMData();
        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sb) {
        return super.processCommand(XmlCommand, sb);
    }

    public static final boolean isMDMInstalled() {
        return getPackageName() != null;
    }

    public static String getPackageName() {
        try {
            List<PackageInfo> pkgs = getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {
                    if (isPackageValid(p.packageName))
                        return p.packageName;
                }
            }
        } catch(Exception e){}

        return null;
    }

    public static boolean isPackageValid(String packageName) {
        // Case-insensitive prefix test with no trailing dot, so "com.capasystems.ciagent2" also
        // matches.
        return packageName.toLowerCase().startsWith("com.capasystems.ciagent");
    }
}
