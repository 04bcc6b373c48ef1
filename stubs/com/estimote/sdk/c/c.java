// Stand-in for the Estimote beacon SDK (a beacon device can't be had): debug logging switch.
package com.estimote.sdk.c;

import android.util.Log;

public final class c
{
    private static boolean a;

    public static void a(boolean enabled)
    {
        a = enabled;
    }

    public static void a(String msg)
    {
        if (a)
        {
            Log.d("EstimoteSDK", msg);
        }
    }
}
