/*
 * Finds an installed agent by one package-name prefix, and otherwise leaves saving and command
 * handling to MDMBase. getIBMPackageName walks MDMBase.getPackages() in order and returns the
 * first name isPackageValid accepts. isMDMInstalledIBM is a non-null test on that name.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMIBM   extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base save result is ignored, so this always returns true.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }


    // IBM BigFix

    public static final boolean isMDMInstalledIBM()
    {
        return getIBMPackageName() != null;
    }

    public static String getIBMPackageName() {


        // Any exception in the loop is caught and dropped, and the method returns null.
        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {
                    if (isPackageValid(p.packageName))  {
                         return p.packageName;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }


    public static boolean isPackageValid(String packageName) {
        // The comparison is on the lowercased name, so letter case does not matter.
        return packageName.toLowerCase().startsWith("com.bigfix.engine");
    }

}
