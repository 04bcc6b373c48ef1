/*
 * Keeps the Status passed to its constructor and returns it from a().
 */
package com.google.android.gms.e;

import com.google.android.gms.common.api.Status;

final class h implements e
{
    private final Status a;

    h(g request, Status status)
    {
        a = status;
    }

    @Override
    public Status a()
    {
        return a;
    }
}
