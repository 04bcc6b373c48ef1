/*
 * Checks issue purchases, the subscription dialog, promo codes and restore against the
 * NewsstandServer replacement. A paid purchase is given to the billing helper with
 * addPaidPurchaseForTest. If it is marked confirmed, paid() also registers it with the server, and
 * the server grants only confirmed purchases. Calls whose answer comes back later are awaited by
 * hooking ObroViaApi.callback, which the runner clears after each test.
 */
package com.obrovia.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrovia.api.Issue;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;
import com.obrovia.billing.Purchase;
import com.presspadapp.enduromagazine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import newsstand.NewsstandServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.presspadapp.AppTestRunner.class)
public class PurchasesTest {

    private ActivityMain main;

    @Before
    public void start() throws Exception {
        main = AppStartTest.start();
    }

    /** A paid purchase of that sku, one of its own, that Google Play confirms to the server if confirmed. */
    private static Purchase paid(String sku, boolean confirmed) {
        // System.nanoTime gives each purchase its own orderId, so purchases made in one run differ
        // in their JSON.
        Purchase purchase = new Purchase(sku, "{\"orderId\":\"" + System.nanoTime() + "\",\"productId\":\"" + sku + "\"}", "c2lnbmVk");
        // Registers the exact JSON and signature, so only this purchase is confirmed on the
        // server.
        if (confirmed) NewsstandServer.confirmForTest(purchase.getOriginalJson(), purchase.getSignature());
        return purchase;
    }

    private static Issue issue(String id) {
        for (Issue issue : Variables.getIssues(false)) {
            if (issue.id.equals(id)) return issue;
        }
        throw new AssertionError(id);
    }

    private HolderCoverView row102() {
        // The row at position 2 is built straight from the adapter without scrolling. The id check
        // makes a reordered list fail here and not later.
        HolderCoverView holder = (HolderCoverView) main.coverAdapter.getView(2, null, main.coverList).getTag();
        assertEquals("102", holder.issue.id);
        return holder;
    }

    /** Clicks and waits until the app has the server's answer to the purchase it posts. */
    private static void clickAndAwaitServer(View button) throws InterruptedException {
        // A one-element array lets the lambda set a flag that the wait below can read.
        boolean[] updated = {false};
        // Replaces any earlier callback. The wait ends when the app calls this callback after it
        // gets the server's answer.
        ObroViaApi.callback = () -> updated[0] = true;
        button.performClick();
        AppStartTest.idleUntil(() -> updated[0]);
    }

    /** Buys issue 102 from its cover row and waits for the server's answer. */
    private HolderCoverView buy102() throws Exception {
        clickAndAwaitServer(row102().btnBuy);
        // Redraws the list so the returned holder shows the state after the server's answer.
        main.updateUI();
        shadowOf(getMainLooper()).idle();
        return row102();
    }

    @Test
    public void paidConfirmedIssueStaysBoughtAfterTheServersAnswerAndDownloads() throws Exception {
        Variables.mHelper.addPaidPurchaseForTest(paid("issue_102", true));
        HolderCoverView holder = buy102();
        // The purchase is stored on the device as JSON under "purchases", with its sku.
        assertTrue(Variables.preferences.getString("purchases", "").contains("\"sku\":\"issue_102\""));
        assertTrue(issue("102").has_bought);
        assertEquals(View.GONE, holder.btnBuy.getVisibility());

        DownloadTest.download(main, holder.btnRead, () -> issue("102").is_downloaded);
        assertTrue(new File(issue("102").pdf_path).length() > 0);
    }

    @Test
    public void unpaidOrUnconfirmedPurchasesAreGrantedNothing() throws Exception {
        HolderCoverView holder = row102();
        holder.btnBuy.performClick();
        assertFalse(holder.issue.has_bought);
        assertEquals(View.VISIBLE, holder.btnBuy.getVisibility());
        // With no paid purchase in the helper, clicking Buy stores nothing.
        assertTrue(Variables.purchases.isEmpty());

        // Paid, so bought on the device, but the server was not told of it by Google Play.
        Variables.mHelper.addPaidPurchaseForTest(paid("issue_102", false));
        buy102();
        assertTrue(Variables.preferences.getString("purchases", "").contains("\"sku\":\"issue_102\""));
        // The API log gets a line starting "102: " that says nothing was granted, and the issue
        // stays unbought.
        assertTrue(ShadowLog.getLogsForTag("API").stream().anyMatch(l -> l.msg.startsWith("102: ") && l.msg.contains("nothing granted")));
        assertFalse(issue("102").has_bought);
    }

    @Test
    public void subscriptionDialogShowsBothOffersAndAPaidConfirmedOneReachesTheServer() throws Exception {
        main.findViewById(R.id.btnSubscribe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button month = (Button) dialog.findViewById(R.id.btnBuy1Month);
        Button year = (Button) dialog.findViewById(R.id.btnBuy1Year);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sub1Month).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sub1Year).getVisibility());
        assertEquals(main.getString(R.string.btn_Buy) + " 3.49 EUR", month.getText().toString());
        assertEquals(main.getString(R.string.btn_Buy) + " 34.99 EUR", year.getText().toString());
        year.performClick();
        // Before any paid purchase is in the helper, the year button's purchase fails, and
        // IabHelper logs the failure.
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));

        Variables.mHelper.addPaidPurchaseForTest(paid("sub_1y", true));
        clickAndAwaitServer(year);
        // The confirmed subscription appears in the customer's subscriptions as the server reports
        // them.
        assertTrue(ObroViaApi.getCustomerSubscriptions().contains("\"product_id\":\"sub_1y\""));
    }

    @Test
    public void promoButtonRedeemsTheCodeTypedInTheDialog() throws Exception {
        main.findViewById(R.id.btnPromo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promoText)).setText("READ103");
        dialog.findViewById(R.id.promoBtn).performClick();
        // Pressing the promo button closes the dialog at once; the server's answer comes later as
        // a toast.
        assertFalse(dialog.isShowing());

        AppStartTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the issue that the code unlocked, and issue 103 becomes bought.
        assertEquals("Issue: Winter 2023 accepted.", ShadowToast.getTextOfLatestToast());
        assertTrue(issue("103").has_bought);
    }

    @Test
    public void restoreWithoutPurchasesSaysSoClaimsNoRefusedOneAndOnANewDeviceGrantsTheConfirmedOne() {
        View restore = main.findViewById(R.id.btnRestore);
        restore.performClick();
        assertEquals("No purchases found.", ShadowToast.getTextOfLatestToast());

        // The server refuses a purchase that Google Play did not confirm to it.
        Variables.purchases = new ArrayList<Purchase>(Collections.singletonList(paid("issue_102", false)));
        restore.performClick();
        shadowOf(getMainLooper()).idle();
        // The count stays at one, so the refused purchase brings no second toast claiming a
        // restore.
        assertEquals(1, ShadowToast.shownToastCount());

        // This device's customer is new; the Play account holds a purchase made elsewhere.
        Variables.purchases = new ArrayList<Purchase>(Collections.singletonList(paid("issue_102", true)));
        // The list on the device is from before the newest issue came out.
        Variables.setIssues(Arrays.copyOfRange(Variables.getIssues(false), 1, 4));
        restore.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.purchases_restored), ShadowToast.getTextOfLatestToast());
        assertTrue(issue("102").has_bought);
    }
}
