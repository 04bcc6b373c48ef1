// Stand-in for Google Play services' client API (not available here): the Api, made with its client builder.
package com.google.android.gms.common.api;

public final class a
{
    private final c builder;

    public a(c builder)
    {
        this.builder = builder;
    }

    public c a()
    {
        return builder;
    }
}
