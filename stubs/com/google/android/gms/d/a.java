// Stand-in for Google Cloud Messaging in Google Play services (can't be had): registers by
// making an id from the app and sender ids, and reads a message's type.
package com.google.android.gms.d;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class a
{
    private static a b;
    private final Context c;

    private a(Context context)
    {
        c = context;
    }

    public static synchronized a a(Context context)
    {
        if (b == null)
        {
            b = new a(context.getApplicationContext());
        }
        return b;
    }

    public String a(String... senderIds) throws IOException
    {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
        {
            throw new IOException("no sender id");
        }
        return c.getPackageName() + ":" + String.join(",", senderIds);
    }

    public String a(Intent intent)
    {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
