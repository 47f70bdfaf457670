/*
 * Declares a public class whose body holds no fields or methods.
 */
package com.fennolix.exchange;

public class HDRRequestServerVersionValue {
}
