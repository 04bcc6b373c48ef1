// Stand-in for Google Play services' client API (not available here): a connected client.
package com.google.android.gms.common.api;

public interface b
{
}
