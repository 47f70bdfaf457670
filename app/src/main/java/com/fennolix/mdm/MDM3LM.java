/*
 * Reports whether either of two exact agent package names appears in getPackages(), compared
 * case-insensitively, returning the first match or null; an exception during the scan also yields
 * null. The overrides only call MDMBase, and saveMDMData returns true whatever the base reports.
 */
package com.fennolix.mdm;

import android.content.pm.PackageInfo;

import java.util.List;

public class MDM3LM extends MDMBase {

	public MDM3LM() {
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

	public static final boolean isMDMInstalled3LM() {
		return get3LMPackageName() != null;
	}

	public static String get3LMPackageName() {
		try {
			List<PackageInfo> pkgs = getPackages();
			if (pkgs != null) {
				for (PackageInfo p : pkgs) {
					if (p.packageName.equalsIgnoreCase("com.threelm.dm")
							|| p.packageName
									.equalsIgnoreCase("com.threelm.dm.app.kddi"))
						return p.packageName;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

}
