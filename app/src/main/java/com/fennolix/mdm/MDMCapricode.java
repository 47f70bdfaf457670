/*
 * Returns the first package from getPackages() accepted by isCapricodePackage, or null on no match
 * or an exception. The overrides only delegate to MDMBase, and saveMDMData always returns true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMCapricode extends MDMBase {

	public MDMCapricode() {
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

	public static final boolean isMDMInstalledCapricode() {
		return getCapricodePackageName() != null;
	}

	public static String getCapricodePackageName() {
		try {
			List<PackageInfo> pkgs = getPackages();
			if (pkgs != null) {
				for (PackageInfo p : pkgs) {
					if (isCapricodePackage(p.packageName))
						return p.packageName;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static boolean isCapricodePackage(String sp) {
		// Both prefix and suffix must hold after lowercasing; "com.capricode.syncshield" matches
		// because its single middle dot satisfies both checks.
		return sp.toLowerCase().startsWith("com.capricode.")
				&& sp.toLowerCase().endsWith(".syncshield");
	}

}
