// Stand-in for Google Play services' client API (not available here): the Api, made with its client builder.
package com.google.android.gms.common.api;

public final class a
{
    private final c a;

    public a(c builder)
    {
        a = builder;
    }

    public c a()
    {
        return a;
    }
}
