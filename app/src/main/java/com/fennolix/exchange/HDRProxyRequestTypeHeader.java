/*
 * Declares a public class with no members beyond its default constructor.
 */
package com.fennolix.exchange;

public class HDRProxyRequestTypeHeader 
{
}
