/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennolix.mailwear;

public class TDWatchRegistrationInformation {

}
