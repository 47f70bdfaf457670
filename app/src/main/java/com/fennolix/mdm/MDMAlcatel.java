/*
 * Returns the first package from getPackages() that passes isValidPackage, or null on no match or
 * an exception. The overrides only delegate to MDMBase, with saveMDMData always returning true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMAlcatel extends MDMBase {

	public MDMAlcatel() {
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

	public static final boolean isMDMInstalledAlcatel() {
		return getAlcatelPackageName() != null;
	}

	public static String getAlcatelPackageName() {
		try {
			List<PackageInfo> pkgs = getPackages();
			if (pkgs != null) {
				for (PackageInfo p : pkgs) {
					if (isValidPackage(p.packageName))
						return p.packageName;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static boolean isValidPackage(String sp) {
		// The prefix ends with a dot, so only names beneath it match; the bare name
		// "com.alu.alm.android.agent" itself is rejected.
		return sp.toLowerCase().startsWith("com.alu.alm.android.agent.");
	}

}
