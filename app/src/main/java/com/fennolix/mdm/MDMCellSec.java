/*
 * Looks for an installed agent whose package name starts with one fixed prefix, and otherwise
 * leaves saving and command handling to MDMBase. getCellSecPackageName walks MDMBase.getPackages()
 * in list order and returns the first name that isPackageValid accepts. isMDMInstalledCellSec is
 * true exactly when that lookup returns a non-null name.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMCellSec  extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base result is ignored, so this override always reports success.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }


    //cell sec
    public static final boolean isMDMInstalledCellSec()
    {
        return getCellSecPackageName() != null;
    }

    public static String getCellSecPackageName() {


        // Any exception here, such as toLowerCase on a null name, is dropped and the lookup
        // returns null, which reads as not installed.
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

    public static boolean isPackageValid(String p) {
        return p.toLowerCase().startsWith("com.cellsec.sandbox");
    }

}
