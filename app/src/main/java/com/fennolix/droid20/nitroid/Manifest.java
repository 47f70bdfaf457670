/*
 * Holds one custom permission name as a string constant.
 */
package com.fennolix.droid20.nitroid;

public final class Manifest {
	public static final class permission {
		public static final String CONFIG_PERMISSION = "com.mobileiron.CONFIG_PERMISSION";
	}
}
