/*
 * Detects an installed agent whose package name starts with either of two prefixes, and otherwise
 * defers to MDMBase. getKasperskyPackageName returns the first name from MDMBase.getPackages()
 * that isPackageValid accepts. isMDMInstalledKaspersky only checks that result for null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMKaspersky  extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base result is not returned; success is always reported.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }

    //Kaspersky

    public static final boolean isMDMInstalledKaspersky()
    {
        return getKasperskyPackageName() != null;
    }

    public static String getKasperskyPackageName() {


        // An exception during the scan is swallowed, and the lookup then returns null.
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
        // Lowercasing once makes both prefix tests ignore case; a null name throws here.
        String sp = packageName.toLowerCase();
        return sp.startsWith("com.kaspersky.kes") ||
                sp.startsWith("com.kms");
    }

}
