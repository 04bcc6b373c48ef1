// Stand-in for Google Play services' client API (not available here): the client settings.
package com.google.android.gms.internal;

public class ee
{
}
