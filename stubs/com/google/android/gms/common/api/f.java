// Stand-in for Google Play services' client API (not available here): the options of an Api.
package com.google.android.gms.common.api;

public interface f
{
}
