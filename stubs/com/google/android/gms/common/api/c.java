// Stand-in for Google Play services' client API (not available here): the client builder of an Api.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.ee;

public interface c
{
    int a();

    b b(Context context, Looper looper, ee settings, f options, h callbacks, i listener);
}
