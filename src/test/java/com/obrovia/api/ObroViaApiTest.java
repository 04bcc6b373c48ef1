/*
 * Runs ObroViaApi calls against the server, whose data the assertions pin down: four store issues
 * and three promo codes. signIn repeats the start's order, setting the clock offset before
 * creating the customer, so that later calls carry a customer token. redeem runs the
 * RedeemPromocode AsyncTask, blocks on its result, idles the main looper so its toast appears, and
 * returns that toast's text.
 */
package com.obrovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.presspadapp.AppTestRunner.class)
public class ObroViaApiTest {

    /** As the start does: the server's clock, then the customer whose token later calls sign with. */
    private static void signIn(String deviceId) throws Exception {
        Variables.DEVICE_ID = deviceId;
        Variables.timeDiff = JSON.getTime(ObroViaApi.getTime()) - System.currentTimeMillis();
        // The two tests use distinct device ids, so they sign in as separate customers. The
        // subscription granted in one therefore never reaches the other's hasSubscription check.
        Variables.userName = JSON.getUserName(ObroViaApi.createUser(deviceId));
    }

    @Test
    public void customerTokenCallsAnswerTheStoresIssues() throws Exception {
        signIn("api-token-device");
        // The store must allow promo codes for the redeem test to make sense.
        assertTrue(JSON.getStore(ObroViaApi.getStore()).promo_codes_enabled);

        Issue[] issues = JSON.getIssues(ObroViaApi.getStoreIssues());

        assertEquals(4, issues.length);
        assertEquals("104", issues[0].id);
        assertTrue(issues[0].is_hot);
        // pos follows the server's order, so the fourth issue has pos 3.
        assertEquals(3, issues[3].pos);
        assertTrue(issues[3].is_free);
        assertFalse(JSON.hasSubscription(ObroViaApi.getCustomerSubscriptions()));
    }

    @Test
    public void promoCodesGrantAnIssueOrASubscriptionAndUnknownOnesAreRefused() throws Exception {
        signIn("api-promo-device");
        // Issues must be in Variables before redeeming, or the granted issue cannot be marked as
        // bought.
        Variables.setIssues(JSON.getIssues(ObroViaApi.getStoreIssues()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("Issue: Winter 2023 accepted.", redeem(activity, "READ103"));
        // READ103 grants the second issue, Winter 2023.
        assertTrue(Variables.getIssues(false)[1].has_bought);

        assertTrue(redeem(activity, "MONTHFREE").startsWith("Subscription valid till: "));
        assertTrue(JSON.hasSubscription(ObroViaApi.getCustomerSubscriptions()));

        assertEquals("Promocode is invalid.", redeem(activity, "NO-SUCH-CODE"));
    }

    private static String redeem(Activity activity, String code) throws Exception {
        ObroViaApi.RedeemPromocode task = new ObroViaApi.RedeemPromocode(activity);
        task.execute(code);
        // Waits at most 20 s for the background work.
        task.get(20, TimeUnit.SECONDS);
        // Runs the posted completion that shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
