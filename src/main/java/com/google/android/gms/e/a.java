/*
 * Holds one shared b and an api built from it; both static methods pass the client's a method a
 * request for the URI, wrapped in c or in d, and return its result.
 */
package com.google.android.gms.e;

import android.net.Uri;

public final class a
{
    static final com.google.android.gms.common.api.c a = new b();
    public static final com.google.android.gms.common.api.a b = new com.google.android.gms.common.api.a(a);

    private a()
    {
    }

    public static com.google.android.gms.common.api.j a(com.google.android.gms.common.api.e client, Uri uri)
    {
        return client.a(new c(uri));
    }

    public static com.google.android.gms.common.api.j b(com.google.android.gms.common.api.e client, Uri uri)
    {
        return client.a(new d(uri));
    }
}
