/*
 * Reports the first package from getPackages() whose lowercased name starts with a fixed prefix,
 * or null when none matches or the scan throws. The overrides only delegate to MDMBase, and
 * saveMDMData always returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMAbsolute extends MDMBase {

	public MDMAbsolute() {
		super();
	}

	@Override
	protected boolean saveMDMData() {
		super.saveMDMData();

		return true;
	}

	@Override
	public boolean processCommand(String XmlCommand, StringBuilder sb) {

		return super.processCommand(XmlCommand, sb);
	}

	public static final boolean isMDMInstalledAbsolute() {
		return getAbsolutePackageName() != null;
	}

	public static String getAbsolutePackageName() {
		try {
			List<PackageInfo> pkgs = getPackages();
			if (pkgs != null) {
				for (PackageInfo p : pkgs) {
					if (isAbsolutePackage(p.packageName))
						return p.packageName;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static boolean isAbsolutePackage(String sp) {
		// Lowercasing first makes the prefix test case-insensitive, so a mixed-case name such as
		// "Com.Absolute.AbsoluteApps.x" still matches.
		return sp.toLowerCase().startsWith("com.absolute.absoluteapps");
	}

}
