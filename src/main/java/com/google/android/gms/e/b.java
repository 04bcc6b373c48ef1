/*
 * Supplies the api's client factory: a() returns Integer.MAX_VALUE, and b(...) forwards to the
 * typed a(...), which builds a uq from the context, looper, callbacks and listener and leaves
 * settings and options unused.
 */
package com.google.android.gms.e;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.ee;
import com.google.android.gms.internal.uq;

final class b
    implements com.google.android.gms.common.api.c
{
    @Override
    public int a()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public com.google.android.gms.common.api.b b(Context context, Looper looper, ee settings,
            com.google.android.gms.common.api.f options, com.google.android.gms.common.api.h callbacks,
            com.google.android.gms.common.api.i listener)
    {
        // The uq built here is the object that c and d later cast their client argument to.
        return a(context, looper, settings, options, callbacks, listener);
    }

    public uq a(Context context, Looper looper, ee settings,
            com.google.android.gms.common.api.f options, com.google.android.gms.common.api.h callbacks,
            com.google.android.gms.common.api.i listener)
    {
        return new uq(context, looper, callbacks, listener);
    }
}
