/*
 * Detects an installed agent by one package-name prefix, and otherwise leaves saving and command
 * handling to MDMBase. Unlike the other detectors, the prefix test sits inline in
 * getFromDistancePackageName, with no separate validator. isMDMInstalledFromDistance checks that
 * method's result for null.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMFromDistance  extends MDMBase {
    protected boolean saveMDMData()
    {
        // This always returns true, whatever the base save reports.
        super.saveMDMData();

        return true;
    }

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }



    //From Distance

    public static final boolean isMDMInstalledFromDistance()
    {
        return getFromDistancePackageName() != null;
    }

    public static String getFromDistancePackageName() {


        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {
                    // The name is lowercased first, so the prefix match ignores letter case; the
                    // first match in list order wins.
                    if (p.packageName.toLowerCase().startsWith("com.numarasoftware.android.mdm.client")) {
                        return p.packageName;
                    }
                }
            }
        } catch (Exception ex) {
        }


        return null;
    }

}
