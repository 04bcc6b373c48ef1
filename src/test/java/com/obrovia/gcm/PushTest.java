/*
 * Tests push registration and handling end to end. startApp runs SplashScreen until it starts
 * ActivityMain, then builds ActivityMain from that intent. receive sends a GCM RECEIVE broadcast
 * and idles so the manifest's receiver starts its service. It then runs GcmIntentService's
 * onHandleIntent on the started intent and checks that the wake lock was released. Registration is
 * judged against the push token the server holds for the current user name.
 */
package com.obrovia.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrovia.api.Variables;
import com.obrovia.ui.ActivityMain;
import com.obrovia.ui.AppStartTest;
import com.obrovia.ui.SplashScreen;
import com.presspadapp.enduromagazine.R;

import newsstand.NewsstandServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(com.presspadapp.AppTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** SplashScreen syncs, then ActivityMain starts. */
    private ActivityMain startApp() throws Exception {
        // A fresh device id per start makes each start a new customer.
        Variables.DEVICE_ID = "push-" + System.nanoTime();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = null;
        // Polls up to 500 times at 20 ms, about 10 s, idling the looper each round so the sync's
        // completion can start ActivityMain.
        for (int i = 0; i < 500 && main == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(splash).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ActivityMain.class, main).setup().get();
    }

    /** A GCM message through the manifest's receiver and the service it starts. */
    private void receive(String type, String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on the test thread, so the service's work is done
        // before the assertions.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void registrationStoresIdAndSendsItToServer() throws Exception {
        startApp();
        // Registration runs asynchronously, so this waits up to about 10 s for a stored id.
        for (int i = 0; i < 500 && GCM.getRegistrationId(app).isEmpty(); i++) {
            Thread.sleep(20);
        }
        String id = GCM.getRegistrationId(app);
        assertFalse(id.isEmpty());
        assertEquals(id, NewsstandServer.pushToken(Variables.userName));
    }

    @Test
    public void idThatDidNotReachTheServerIsNotKeptSoTheNextStartSendsIt() throws Exception {
        // Requests to the push endpoint are dropped, so the id never reaches the server. The
        // finally block turns dropping off even if the start fails.
        NewsstandServer.dropForTest("/app/1.0/customer/push", true);
        try {
            startApp();
            // Waits for registration itself to have happened, so the empty stored id below cannot
            // simply mean it had not run yet.
            AppStartTest.idleUntil(() -> ShadowLog.getLogsForTag("GCM").stream().anyMatch(l -> l.msg.startsWith("Device registered")));
        } finally {
            NewsstandServer.dropForTest("/app/1.0/customer/push", false);
        }
        assertEquals("", GCM.getRegistrationId(app));
        // Rerunning the normal registration shows that the next start sends the id and stores it.
        registrationStoresIdAndSendsItToServer();
    }

    @Test
    public void type1PostsNotificationOpeningSplash() {
        // Type 1 posts a notification whose content intent opens SplashScreen.
        receive("1", "New issue out");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New issue out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashScreen.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void type2TextIsShownByActivityMain() throws Exception {
        // The message arrives before the app starts, and ActivityMain then shows it in pushText.
        receive("2", "Meet us at the fair");
        TextView text = (TextView) startApp().findViewById(R.id.pushText);
        assertEquals("Meet us at the fair", text.getText().toString());
    }
}
