/*
 * A request that keeps its URI and, when run, casts the client to uq and calls its a with itself,
 * the URI and true.
 */
package com.google.android.gms.e;

import android.net.Uri;

import com.google.android.gms.internal.uq;

final class d extends g
{
    final Uri a;

    d(Uri uri)
    {
        a = uri;
    }

    protected void a(uq client)
    {
        client.a(this, a, true);
    }

    @Override
    protected void a(com.google.android.gms.common.api.b b)
    {
        a((uq)b);
    }
}
