/*
 * Finds an installed agent whose package name starts with one prefix, and otherwise leaves saving
 * and command processing to MDMBase. getDellWysePackageName returns the first name from
 * MDMBase.getPackages() that isPackageValid accepts, and isMDMInstalledDellWyse tests that name
 * for null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMDellWyse  extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base save result is not passed on; this always returns true.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }


    //Dell/Wyse
    public static final boolean isMDMInstalledDellWyse()
    {
        return getDellWysePackageName() != null;
    }

    public static String getDellWysePackageName() {


        // An exception anywhere in the scan is swallowed and the method returns null, so a failure
        // looks like no agent.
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
        return packageName.toLowerCase().startsWith("com.wyse.ccm.android");
    }

}
