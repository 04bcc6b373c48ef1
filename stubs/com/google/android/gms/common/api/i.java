// Stand-in for Google Play services' client API (not available here): the connection failure listener.
package com.google.android.gms.common.api;

public interface i
{
}
