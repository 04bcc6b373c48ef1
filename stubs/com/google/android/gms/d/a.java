// Stand-in for Google Cloud Messaging in Google Play services (can't be had): registers by
// making an id from the app and sender ids, and reads a message's type.
package com.google.android.gms.d;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class a
{
    private static a instance;
    private final Context context;

    private a(Context context)
    {
        this.context = context;
    }

    public static synchronized a a(Context context)
    {
        if (instance == null)
        {
            instance = new a(context.getApplicationContext());
        }
        return instance;
    }

    public String a(String... senderIds) throws IOException
    {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
        {
            throw new IOException("no sender id");
        }
        return context.getPackageName() + ":" + String.join(",", senderIds);
    }

    public String a(Intent intent)
    {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
