// Stand-in for Google Play services' client API (not available here): the pending result of a request.
package com.google.android.gms.common.api;

public interface j
{
    m a();
}
