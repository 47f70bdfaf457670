/*
 * Offers a tweak check entry point whose body is empty, so calls have no effect.
 */
package com.fennolix.servicemanager;

public class TDTweakInfo {
	public static void checkForTweaks(){
	}
}
