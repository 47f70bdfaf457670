/*
 * Declares a public class with no fields or methods of its own.
 */
package com.fennolix.exchange;

public class HDRExchangeImpersonation 
{
}
