/*
 * Detects an installed agent whose package name matches both a fixed prefix and a fixed suffix,
 * and otherwise defers to MDMBase. getIBELEMPackageName walks MDMBase.getPackages() and returns
 * the first name passing both tests. isMDMInstalledIBELEM tests that result for null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMIBELEM  extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base result is discarded; this reports success unconditionally.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }


    // IBELEM

    public static final boolean isMDMInstalledIBELEM()
    {
        return getIBELEMPackageName() != null;
    }

    public static String getIBELEMPackageName() {

        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {

                    // Both checks run on the lowercased name, so a name that starts with the
                    // prefix but lacks the suffix is rejected.
                    if (p.packageName.toLowerCase().startsWith("com.pushmanager.")
                        && p.packageName.toLowerCase().endsWith(".clientmdm")
                        ) {
                        return p.packageName;
                    }
                }
            }
        } catch (Exception ex) {
        }



        return null;
    }


}
