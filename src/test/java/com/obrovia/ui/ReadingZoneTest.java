/*
 * Checks the reading-zone button. tapYes boots the app through SplashScreen with Bluetooth LE
 * reported present or absent, uses a fresh DEVICE_ID so the server sees a new device, waits for
 * the splash sync, opens ActivityMain from the intent the splash started, and taps the
 * reading-zone button and Yes.
 */
package com.obrovia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.presspadapp.enduromagazine.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.presspadapp.AppTestRunner.class)
public class ReadingZoneTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app, taps the reading-zone button and Yes. */
    private void tapYes(boolean ble) throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        // The adapter is switched on in both cases, so only the BLE feature flag decides which
        // path is taken.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Variables.DEVICE_ID = "zone-" + System.nanoTime();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits up to 10 seconds for the splash's background sync before ActivityMain is started.
        splash.sync.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        main.findViewById(R.id.btnReadingZone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    @Test
    public void yesRedeemsBeaconCodeOnceThenStops() throws Exception {
        Variables.BEACONS_IN_RANGE = false;
        tapYes(true);
        // One second of looper time lets the first scan period run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls for at most 500 rounds of 20 ms, about 10 seconds, until the first toast appears.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 more seconds of looper time, exactly two toasts have been shown in total, and
        // the last one says that no beacons were found.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.ble_beacons_not_found), ShadowToast.getTextOfLatestToast());
        boolean bought = false;
        for (Issue issue : Variables.getIssues(false)) {
            // The flag is accumulated over every issue, so the test passes only if issue 104 is
            // among them and is bought.
            bought |= issue.id.equals("104") && issue.has_bought;
        }
        assertTrue(bought);
    }

    @Test
    public void yesWithoutBleShowsNotSupported() throws Exception {
        tapYes(false);
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
