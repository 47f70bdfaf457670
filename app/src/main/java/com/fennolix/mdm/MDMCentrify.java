/*
 * Detects an installed agent by matching package names against three prefixes, and otherwise
 * defers to MDMBase for saving and commands. getCentrifyPackageName scans MDMBase.getPackages() in
 * list order and returns the first accepted name. isMDMInstalledCentrify only tests that result
 * for null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMCentrify  extends MDMBase {
    protected boolean saveMDMData()
    {
        // Whatever the base save returns, this method returns true.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }

    //centrify
    public static final boolean isMDMInstalledCentrify()
    {
        return getCentrifyPackageName() != null;
    }

    public static String getCentrifyPackageName() {


        // An exception anywhere in the scan is swallowed and the method falls through to null.
        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {

                    if (isPackageValid(p.packageName)) {
                        return p.packageName;
                    }
                }
            }
        } catch (Exception ex) {
        }


        return null;
    }

    public static boolean isPackageValid(String packageName) {
        // The name is lowercased once before the checks, so matching ignores letter case; a null
        // name throws here rather than returning false.
        String sp = packageName.toLowerCase();
        return sp.startsWith("com.centrify.directcontrol") || sp.startsWith("com.centrify.mdm.samsung")
                || sp.startsWith("com.samsung.knoxemm.mdm");
    }

}
