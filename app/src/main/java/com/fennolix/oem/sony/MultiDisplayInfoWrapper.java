/*
 * Declares an empty public class that has no members of its own.
 */
package com.fennolix.oem.sony;

public class MultiDisplayInfoWrapper {
}
