// Stand-in for Google Play services' client API (not available here): a request's result.
package com.google.android.gms.common.api;

public interface m
{
    Status a();
}
