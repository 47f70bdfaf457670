/*
 * Mutable boolean holder that lets callees hand a flag back to callers.
 */
package com.fennolix.servicemanager;

public class BoolWrapper
{
    public boolean Value = false;
}
