// Stand-in for the Estimote beacon SDK (a beacon device can't be had): the service ready listener.
package com.estimote.sdk;

public interface i
{
    void onServiceReady();
}
