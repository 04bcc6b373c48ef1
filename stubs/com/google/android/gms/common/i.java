// Stand-in for Google Play services' availability check (Play services can't be had): the GCM
// stand-in ships inside the app; it is usable (0) when the app asks for the GCM RECEIVE permission,
// else 9 (not recoverable by the user); 1-3 (missing, outdated, disabled) are recoverable.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

public final class i
{
    public static int a(Context context)
    {
        try
        {
            String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return asked != null && Arrays.asList(asked).contains("com.google.android.c2dm.permission.RECEIVE") ? 0 : 9;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 1;
        }
    }

    public static boolean c(int code)
    {
        return code >= 1 && code <= 3;
    }
}
