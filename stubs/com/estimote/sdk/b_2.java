// Stand-in for the Estimote beacon SDK (a beacon device can't be had): the beacon manager. Ranging
// reports the beacons in range (filled by a run, empty otherwise) once each scan period.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.estimote.sdk.c.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b_2
{
    public static final long SCAN_PERIOD_MS = 1000;
    public static final List<Object> BEACONS_IN_RANGE = new ArrayList<Object>();

    private final Handler a = new Handler(Looper.getMainLooper());
    private final Map<Region, Runnable> b = new HashMap<Region, Runnable>();
    private h e;
    private boolean d;

    public b_2(Context context)
    {
    }

    public void a(h listener)
    {
        e = listener;
    }

    public void a(final i listener)
    {
        a.post(new Runnable()
        {
            public void run()
            {
                d = true;
                c.a("connected");
                listener.onServiceReady();
            }
        });
    }

    public void a(final Region region) throws RemoteException
    {
        if (!d)
        {
            throw new RemoteException("not connected");
        }
        b(region);
        Runnable scan = new Runnable()
        {
            public void run()
            {
                List<Object> found;
                synchronized (BEACONS_IN_RANGE)
                {
                    found = new ArrayList<Object>(BEACONS_IN_RANGE);
                }
                c.a("ranged " + region + ": " + found);
                a.postDelayed(this, SCAN_PERIOD_MS);
                if (e != null)
                {
                    e.onBeaconsDiscovered(region, found);
                }
            }
        };
        b.put(region, scan);
        a.postDelayed(scan, SCAN_PERIOD_MS);
    }

    public void b(Region region) throws RemoteException
    {
        Runnable scan = b.remove(region);
        if (scan != null)
        {
            a.removeCallbacks(scan);
        }
    }
}
