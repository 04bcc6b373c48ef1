// Stand-in for Google Play services' client API (not available here): a result's status code (0: success).
package com.google.android.gms.common.api;

public final class Status
{
    private final int a;

    public Status(int code)
    {
        a = code;
    }

    public boolean a()
    {
        return a == 0;
    }
}
