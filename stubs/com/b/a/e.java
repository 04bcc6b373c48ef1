// Stand-in for the crash-reporting library (obfuscated name, not served by any registry): logs
// the throwable.
package com.b.a;

import android.util.Log;

public class e {
    public static void a(Throwable throwable) {
        Log.e("Crash", "Reported", throwable);
    }
}
