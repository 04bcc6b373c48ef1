// Stand-in for the support library's notification builder (obfuscated name, not served by any
// registry): hands each call on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class bl {
    private final Notification.Builder builder;

    public bl(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Title. */
    public bl a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public bl b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public bl a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Large icon. */
    public bl a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** Style. */
    public bl a(bk style) {
        builder.setStyle(style.style);
        return this;
    }

    /** Sound. */
    public bl a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Cancelled when tapped. */
    public bl d(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Tap intent. */
    public bl a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Dismiss intent. */
    public bl b(PendingIntent intent) {
        builder.setDeleteIntent(intent);
        return this;
    }

    /** Progress. */
    public bl a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** Builds the notification. */
    public Notification b() {
        return builder.build();
    }
}
