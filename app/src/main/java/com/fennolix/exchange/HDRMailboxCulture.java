/*
 * Declares a public class that has no fields or methods.
 */
package com.fennolix.exchange;

public class HDRMailboxCulture 
{
}
