// Stand-in for Google Play services' client API (not available here): a request, run on a client and kept as its own pending result.
package com.google.android.gms.common.api;

public abstract class r implements j
{
    private m result;

    protected r(c key)
    {
    }

    protected abstract void a(b client);

    public abstract m b(Status status);

    public final void c(Status status)
    {
        result = b(status);
    }

    @Override
    public m a()
    {
        return result;
    }
}
