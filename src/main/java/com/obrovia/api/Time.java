package com.obrovia.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's clock as the app sees it.
 */
public class Time {

    /**
     * Now shifted by diff milliseconds, as the WSSE Created text; a null diff throws
     * NullPointerException.
     */
    public static String getAdjustedTime(Long diff) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + diff));
    }
}
