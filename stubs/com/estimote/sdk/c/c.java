// Stand-in for the Estimote beacon SDK (a beacon device can't be had): debug logging switch.
package com.estimote.sdk.c;

import android.util.Log;

public final class c
{
    private static boolean debugLogging;

    public static void a(boolean enabled)
    {
        debugLogging = enabled;
    }

    public static void a(String msg)
    {
        if (debugLogging)
        {
            Log.d("EstimoteSDK", msg);
        }
    }
}
