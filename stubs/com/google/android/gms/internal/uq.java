// Stand-in for Google Play services' client API (not available here): the panorama client; answers a request by opening its Uri.
package com.google.android.gms.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.b;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.r;

import java.io.IOException;
import java.io.InputStream;

public class uq implements b
{
    private final Context context;

    public uq(Context context, Looper looper, h callbacks, i listener)
    {
        this.context = context;
    }

    public void a(r request, Uri uri, boolean flag)
    {
        int code;
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            code = in != null ? 0 : 1;
        }
        catch (IOException e)
        {
            code = 1;
        }
        request.c(new Status(code));
    }
}
