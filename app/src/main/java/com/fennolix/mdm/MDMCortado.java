/*
 * Checks whether an agent package is installed by prefix match, and otherwise defers saving and
 * command handling to MDMBase. getCortadoPackageName walks MDMBase.getPackages() in list order and
 * returns the first name that isPackageValid accepts. isMDMInstalledCortado is just a non-null
 * test on that result.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMCortado extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base result is discarded, so this override always returns true.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }

    //cortado

    public static final boolean isMDMInstalledCortado()
    {
        return getCortadoPackageName() != null;
    }

    public static String getCortadoPackageName()
    {


        // Any exception in the scan is caught and ignored, leaving the null return.
        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {

                    if (isPackageValid(p.packageName)) {
                        return p.packageName;
                    }

                }


            }
        }
        catch(Exception ex){}


        return null;
    }


    public static boolean isPackageValid(String packageName) {
        // The prefix ends with a dot, so the match is on a whole leading name segment, ignoring
        // case.
        return packageName.toLowerCase().startsWith("com.cortado.");
    }

}
