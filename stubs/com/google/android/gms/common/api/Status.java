// Stand-in for Google Play services' client API (not available here): a result's status code (0: success).
package com.google.android.gms.common.api;

public final class Status
{
    private final int code;

    public Status(int code)
    {
        this.code = code;
    }

    public boolean a()
    {
        return code == 0;
    }
}
