package com.obrovia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The download notification's delete intent: dismissing the notification stops the download
 * service.
 */
public class DownloadService$stopDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, DownloadService.class));
    }
}
