/*
 * Returns the first package from getPackages() whose lowercased name starts with either of two
 * prefixes, or null on no match or an exception. The overrides only delegate to MDMBase, with
 * saveMDMData always returning true.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMAfaria extends MDMBase {

	public MDMAfaria() {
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

	public static final boolean isMDMInstalledAfaria() {
		return getAfariaPackageName() != null;
	}

	public static String getAfariaPackageName() {
		try {
			List<PackageInfo> pkgs = getPackages();
			if (pkgs != null) {
				for (PackageInfo p : pkgs) {
					// Only the first prefix ends with a dot, so "com.android.afariaX" matches
					// while "com.afariaX" does not.
					if (p.packageName.toLowerCase().startsWith("com.afaria.")
							|| p.packageName.toLowerCase().startsWith(
									"com.android.afaria"))
						return p.packageName;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

}
