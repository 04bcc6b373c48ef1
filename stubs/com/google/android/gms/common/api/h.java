// Stand-in for Google Play services' client API (not available here): the connection callbacks.
package com.google.android.gms.common.api;

public interface h
{
}
