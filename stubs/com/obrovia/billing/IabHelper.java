// Stand-in for Google Play in-app billing (not available here): the billing helper. No purchase
// is ever paid: launchPurchaseFlow answers unpaid, or "item already owned" for an item it holds.
// It holds only purchases that a test adds through addPaidPurchaseForTest; the app never calls that.
package com.obrovia.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished (IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished (IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished (IabResult result, Purchase info);
    }

    private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase> ();

    private boolean setupDone = false;

    public IabHelper (Context ctx, String base64PublicKey)
    {
    }

    public void startSetup (OnIabSetupFinishedListener listener)
    {
        setupDone = true;
        listener.onIabSetupFinished (new IabResult (BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync (QueryInventoryFinishedListener listener)
    {
        checkSetupDone ();
        listener.onQueryInventoryFinished (new IabResult (BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory (new ArrayList<Purchase> (owned.values ())));
    }

    public void launchPurchaseFlow (Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
    {
        checkSetupDone ();
        Purchase p = owned.get (sku);
        if (p != null)
        {
            listener.onIabPurchaseFinished (new IabResult (BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), p);
        }
        else
        {
            listener.onIabPurchaseFinished (new IabResult (BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: no billing service."), null);
        }
    }

    /** Tests only: adds a paid purchase to what this helper holds. */
    public void addPaidPurchaseForTest (Purchase purchase)
    {
        owned.put (purchase.getSku (), purchase);
    }

    private void checkSetupDone ()
    {
        if (!setupDone)
        {
            throw new IllegalStateException ("IAB helper is not set up.");
        }
    }
}
