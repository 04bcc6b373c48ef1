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

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.presspadapp.AppTestRunner.class)
public class PurchasesTest {

    private ActivityMain main;

    private static final Purchase PAID_102 = new Purchase("issue_102", "{\"productId\":\"issue_102\"}", "c2lnbmVk");

    @Before
    public void start() throws Exception {
        main = AppStartTest.start();
    }

    private static Issue issue(String id) {
        for (Issue issue : Variables.getIssues(false)) {
            if (issue.id.equals(id)) return issue;
        }
        throw new AssertionError(id);
    }

    @Test
    public void buyingAnswersUnpaidAndOnlyATestsPaidPurchaseMarksTheIssueBoughtAndPostsIt() throws Exception {
        HolderCoverView holder = (HolderCoverView) main.coverAdapter.getView(2, null, main.coverList).getTag();
        assertEquals("102", holder.issue.id);
        holder.btnBuy.performClick();
        assertFalse(holder.issue.has_bought);
        assertEquals(View.VISIBLE, holder.btnBuy.getVisibility());
        assertTrue(Variables.purchases.isEmpty());

        Variables.mHelper.addPaidPurchaseForTest(PAID_102);
        boolean[] updated = {false};
        ObroViaApi.callback = () -> updated[0] = true;
        holder.btnBuy.performClick();
        assertEquals(View.VISIBLE, holder.btnRead.getVisibility());
        assertEquals(View.GONE, holder.btnBuy.getVisibility());
        assertTrue(Variables.preferences.getString("purchases", "").contains("\"sku\":\"issue_102\""));
        boolean stored = false;
        for (Issue issue : Variables.db.getIssues()) stored |= issue.id.equals("102") && issue.has_bought;
        assertTrue(stored);

        AppStartTest.idleUntil(() -> updated[0]);
        // The server can't verify Play receipts: it refuses the post and the refreshed list says so.
        assertTrue(ShadowLog.getLogsForTag("API").stream().anyMatch(l -> l.msg.startsWith("102: ") && l.msg.contains("nothing granted")));
        assertFalse(issue("102").has_bought);
    }

    @Test
    public void subscriptionDialogShowsBothOffersAndItsBuyAnswersUnpaid() {
        main.findViewById(R.id.btnSubscribe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button month = (Button) dialog.findViewById(R.id.btnBuy1Month);
        Button year = (Button) dialog.findViewById(R.id.btnBuy1Year);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sub1Month).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sub1Year).getVisibility());
        assertEquals(main.getString(R.string.btn_Buy) + " 3.49 EUR", month.getText().toString());
        assertEquals(main.getString(R.string.btn_Buy) + " 34.99 EUR", year.getText().toString());

        year.performClick();
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
        assertTrue(Variables.purchases.isEmpty());
    }

    @Test
    public void promoButtonRedeemsTheCodeTypedInTheDialog() throws Exception {
        main.findViewById(R.id.btnPromo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promoText)).setText("READ103");
        dialog.findViewById(R.id.promoBtn).performClick();
        assertFalse(dialog.isShowing());

        AppStartTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Issue: Winter 2023 accepted.", ShadowToast.getTextOfLatestToast());
        assertTrue(issue("103").has_bought);
    }

    @Test
    public void restoreWithoutPurchasesSaysSoAndWithOneAsksTheServer() {
        View restore = main.findViewById(R.id.btnRestore);
        restore.performClick();
        assertEquals("No purchases found.", ShadowToast.getTextOfLatestToast());

        Variables.purchases = new ArrayList<Purchase>(Collections.singletonList(PAID_102));
        restore.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.purchases_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(issue("102").has_bought);
    }
}
