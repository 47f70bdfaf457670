/*
 * Finds an installed agent whose package name starts with any of five prefixes, and otherwise
 * delegates saving and commands to MDMBase. getFancyFonPackageName scans MDMBase.getPackages() in
 * list order and returns the first accepted name. isMDMInstalledFancyFon is true when that name is
 * non-null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMFancyFon   extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base result is ignored, so success is always reported.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }

    //fancyfon

    public static final boolean isMDMInstalledFancyFon()
    {
        return getFancyFonPackageName() != null;
    }

    public static String getFancyFonPackageName() {


        // Exceptions during the scan, such as a null package name, are swallowed and give null.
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
        // Lowercasing once before the five prefix tests makes every comparison case-insensitive;
        // the first matching prefix decides.
        String sp = packageName.toLowerCase();
        return sp.startsWith("com.fancyfon.baseagent") ||
                sp.startsWith("com.famoc.baseagent") ||
                sp.startsWith("com.frontrange.baseagent") ||
                sp.startsWith("com.emdmcloud.orange.baseagent") ||
                sp.startsWith("com.datomo.baseagent");
    }

}
