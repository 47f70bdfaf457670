/*
 * Recognises an installed agent by exact package name or by a prefix-plus-suffix pattern, and
 * adapts two parts of the base command handling. Wipe requests also read a PrivateOnly attribute
 * to choose a profile-only wipe. Policy nodes for two age-filter keys are emitted under other
 * names, with the email value passed through convertCodeToDays. Saving and processCommand defer to
 * MDMBase.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import com.fennolix.data.appobjects.SecurityOverride;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MDMMobileIron   extends MDMBase {
    protected boolean saveMDMData()
    {
        // The base save result is ignored, so this always returns true.
        super.saveMDMData();

        return true;
    }

    private static final String PACKAGE_MI_SUFFIX = ".MIClient";

    @Override
    public boolean processCommand(String XmlCommand, StringBuilder sbError)
    {
        return super.processCommand(XmlCommand, sbError);
    }


    @Override
    protected void processWipeRequests(MDMCommandWipe cmd, XmlPullParser xpp, StringBuilder sbError)
    {
        //mobile iron may specify if profile wipe
        try {
            super.processWipeRequests(cmd, xpp, sbError);

            // Runs after the base parsing so PrivateOnly decides bWipeProfileOnly, and only the
            // exact string "true" sets it. A missing attribute yields null and throws; the
            // exception is swallowed and the flag keeps its earlier value.
            cmd.bWipeProfileOnly = xpp.getAttributeValue(null, "PrivateOnly").equals("true");

        }
        catch(Exception ex)
        {

        }

    }



    //MI
    public static final boolean isMDMInstalledMI()
    {
        return getMIPackageName() != null;
    }

    public static String getMIPackageName() {


        try {
            List<PackageInfo> pkgs = MDMBase.getPackages();
            if (pkgs != null) {
                for (PackageInfo p : pkgs) {

                    // Accepts either of two exact names ignoring case, or a lowercased name with
                    // the required prefix and suffix; this is the same test as
                    // isValidMIPackageName, written inline.
                    if (p.packageName.equalsIgnoreCase("com.mobileiron") ||
                            p.packageName.equalsIgnoreCase("de.telekom.mdm")
                            ) {
                        return p.packageName;
                    }
                    else if(p.packageName.toLowerCase().startsWith("com.mobileiron.") &&
                            p.packageName.toLowerCase().endsWith(".miclient")
                            ) {
                        return p.packageName;
                    }

                }
            }
        } catch (Exception ex) {
        }


        return null;
    }

    /**
     * A name that differs from an accepted exact name only in letter case still passes; a null
     * argument throws.
     */
    public static boolean isValidMIPackageName(String s) {
        return s.equalsIgnoreCase("com.mobileiron") ||
        s.equalsIgnoreCase("de.telekom.mdm") ||
        (s.toLowerCase().startsWith("com.mobileiron.") && s.toLowerCase().endsWith(".miclient"));
    }

    protected String getPolicyNode(SecurityOverride s)
    {
        //MI uses an alternate form for some keys which we are setting
    String key_name = s.getName();
    String value = s.getValue();
    // The default node uses the key and value unchanged; the branches below rebuild it only for
    // the two age-filter keys, matched case-sensitively.
    String sNode = String.format("<Policy name='%s' value='%s'/>", key_name, value);

    if(s.getName().equals("MaxEmailAgeFilter")) //email history
    {
        try {
            // A value of "4" becomes "14", giving <Policy name='EmailHistory' value='14'/>; a
            // non-numeric value makes parseInt throw and is kept as it was.
            value = "" + convertCodeToDays(Integer.parseInt(value));
        }
        catch(Exception ex)
        {}

        //replace key name and node
        key_name = "EmailHistory";
        sNode = String.format("<Policy name='%s' value='%s'/>", key_name, value);
    }

    if(s.getName().equals("MaxCalendarAgeFilter")) //calendar history
    {
        //replace key name and node
        key_name = "CalendarHistory";
        // Only the name changes here; the calendar value is passed through without conversion.
        sNode = String.format("<Policy name='%s' value='%s'/>", key_name, value);
    }

    return sNode;
    }

    private int convertCodeToDays(int value) {

        // Maps 2, 3, 4 and 5 to 3, 7, 14 and 30; any other input, such as 0 or 1, is returned
        // unchanged.
        switch (value) {
            case 2:
                return 3;
            case 3:
                return 7;
            case 4:
                return 14;
            case 5:
                return 30;
            default:
                return value;
        }
    }

}
