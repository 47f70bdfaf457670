package com.lanretro.liveupdate;

/**
 * A struct-like class that holds sequence file data for convenience.
 */
class SequenceEntry
{
    public String fileName;
    public String sequenceNumber;
    public String sequenceType;
}
