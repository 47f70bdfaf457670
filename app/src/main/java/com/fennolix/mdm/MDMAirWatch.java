/*
 * Finds the first package from getPackages() whose lowercased name starts with any of three agent
 * prefixes, returning it or null when none matches or the scan throws. The overrides only delegate
 * to MDMBase, and saveMDMData returns true regardless.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDMAirWatch extends MDMBase {

	public MDMAirWatch() {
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

	public static final boolean isMDMInstalledAirWatch() {
		return getAirWatchPackageName() != null;
	}

	public static String getAirWatchPackageName() {
		try {
			List<PackageInfo> pkgs = getPackages();
			if (pkgs != null) {
				for (PackageInfo p : pkgs) {
					// None of the prefixes ends with a dot, so a longer name such as
					// "com.airwatch.androidagent2" also matches.
					if (p.packageName.toLowerCase().startsWith(
							"com.airwatch.androidagent")
							|| p.packageName.toLowerCase().startsWith(
									"com.airwatchvf.androidagent")
							|| p.packageName.toLowerCase().startsWith(
									"com.vodafone.androidagent"))
						return p.packageName;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

}
