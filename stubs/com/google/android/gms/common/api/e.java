// Stand-in for Google Play services' client API (not available here): the API client; runs requests on the client its Api builds.
package com.google.android.gms.common.api;

import android.content.Context;

public class e
{
    private final b client;

    public e(Context context, a api)
    {
        client = api.a().b(context, context.getMainLooper(), null, null, null, null);
    }

    public j a(r request)
    {
        request.a(client);
        return request;
    }
}
