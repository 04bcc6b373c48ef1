// Stand-in for the Estimote beacon SDK (a beacon device can't be had): the region to range.
package com.estimote.sdk;

public class Region
{
    private final String id;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String id, String proximityUUID, Integer major, Integer minor)
    {
        this.id = id;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString()
    {
        return id + " " + proximityUUID + " " + major + " " + minor;
    }
}
