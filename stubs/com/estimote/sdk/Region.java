// Stand-in for the Estimote beacon SDK (a beacon device can't be had): the region to range.
package com.estimote.sdk;

public class Region
{
    private final String a;
    private final String b;
    private final Integer c;
    private final Integer d;

    public Region(String id, String proximityUUID, Integer major, Integer minor)
    {
        a = id;
        b = proximityUUID;
        c = major;
        d = minor;
    }

    @Override
    public String toString()
    {
        return a + " " + b + " " + c + " " + d;
    }
}
