/*
 * Declares an empty class with no fields or methods.
 */
package com.fennolix.activesync;

public class ASRequestParameters
{
}
