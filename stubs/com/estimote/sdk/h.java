// Stand-in for the Estimote beacon SDK (a beacon device can't be had): the ranging listener.
package com.estimote.sdk;

import java.util.List;

public interface h
{
    void onBeaconsDiscovered(Region region, List list);
}
