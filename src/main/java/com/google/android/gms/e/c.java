/*
 * A request that keeps its URI and, when run, casts the client to uq and calls its a with itself,
 * the URI and false.
 */
package com.google.android.gms.e;

import android.net.Uri;

import com.google.android.gms.internal.uq;

final class c extends g
{
    final Uri a;

    c(Uri uri)
    {
        a = uri;
    }

    protected void a(uq client)
    {
        client.a(this, a, false);
    }

    @Override
    protected void a(com.google.android.gms.common.api.b b)
    {
        a((uq)b);
    }
}
