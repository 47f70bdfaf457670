/*
 * Mutable int holder that lets callees return an int through a parameter.
 */
package com.fennolix.servicemanager;

public class IntWrapper
{
    public int Value = 0;
    
    public IntWrapper (int v)
    {
        Value = v;
    }
    
}
