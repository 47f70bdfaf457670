/*
 * Detects an installed agent whose package name starts with any of the listed prefixes, and
 * otherwise leaves saving and command handling to MDMBase. getMAASPackageName returns the first
 * name from MDMBase.getPackages() that isValidPackage accepts. isMDMInstalledMaaS360 checks that
 * name for null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMMaaS360  extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base save result is dropped, so this always returns true.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }
    //MaaS 360

    public static final boolean isMDMInstalledMaaS360()
    {
        return getMAASPackageName() != null;
    }

    public static String getMAASPackageName() {


        // Any exception during the scan is swallowed, and the method returns null.
        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {

                    if (isValidPackage(p.packageName)) {
                        return p.packageName;
                    }
                }
            }
        } catch (Exception ex) {
        }


        return null;
    }

    public static boolean isValidPackage(String sp) {
        // Each prefix test lowercases the name separately, so matching ignores case; a null
        // argument throws.
        return sp.toLowerCase().startsWith("com.fiberlink.maas360.android.control") ||
                sp.toLowerCase().startsWith("com.cisco.mcmsagent") ||
            sp.toLowerCase().startsWith("com.cisco.mcmsagent.samsung");
    }

}
