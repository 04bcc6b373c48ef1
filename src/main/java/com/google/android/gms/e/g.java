/*
 * Base of c and d: passes a.a, the shared b, to r, and answers a Status with an h built from
 * itself and that status.
 */
package com.google.android.gms.e;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.r;

abstract class g extends r
{
    public g() {
		super(com.google.android.gms.e.a.a);
	}

    public e a(Status status)
    {
        return new h(this, status);
    }

    @Override
    public m b(Status status)
    {
        return a(status);
    }
}
