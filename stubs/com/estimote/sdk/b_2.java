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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Region, Runnable> scans = new HashMap<Region, Runnable>();
    private h rangingListener;
    private boolean connected;

    public b_2(Context context)
    {
    }

    public void a(h listener)
    {
        rangingListener = listener;
    }

    public void a(final i listener)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                connected = true;
                c.a("connected");
                listener.onServiceReady();
            }
        });
    }

    public void a(final Region region) throws RemoteException
    {
        if (!connected)
        {
            throw new RemoteException("not connected");
        }
        b(region);
        // Unlike the Estimote SDK, which finds beacons by Bluetooth scanning, each ranging pass in
        // this stub reports a copy of the static BEACONS_IN_RANGE list.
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
                handler.postDelayed(this, SCAN_PERIOD_MS);
                if (rangingListener != null)
                {
                    rangingListener.onBeaconsDiscovered(region, found);
                }
            }
        };
        scans.put(region, scan);
        handler.postDelayed(scan, SCAN_PERIOD_MS);
    }

    public void b(Region region) throws RemoteException
    {
        Runnable scan = scans.remove(region);
        if (scan != null)
        {
            handler.removeCallbacks(scan);
        }
    }
}
