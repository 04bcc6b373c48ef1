// Stand-in for the support library's big-text notification style (obfuscated name, not served by
// any registry): hands on to android.app.Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;

public class bk {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** Big text. */
    public bk c(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
