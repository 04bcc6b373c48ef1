// Stand-in for Google Play in-app billing (not available here): the billing helper. A purchase is
// paid only when a test has added it through addPaidPurchaseForTest (the app never calls that): its
// purchase flow then answers OK and the item is owned from then on, so a later flow answers "item
// already owned". Every other purchase flow answers unpaid.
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

    private final Map<String, Purchase> paid = new LinkedHashMap<String, Purchase> ();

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
        else if ((p = paid.remove (sku)) != null)
        {
            owned.put (sku, p);
            listener.onIabPurchaseFinished (new IabResult (BILLING_RESPONSE_RESULT_OK, "Success"), p);
        }
        else
        {
            listener.onIabPurchaseFinished (new IabResult (BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: no billing service."), null);
        }
    }

    /** Tests only: the next purchase flow for this purchase's sku is paid with it. */
    public void addPaidPurchaseForTest (Purchase purchase)
    {
        paid.put (purchase.getSku (), purchase);
    }

    private void checkSetupDone ()
    {
        if (!setupDone)
        {
            throw new IllegalStateException ("IAB helper is not set up.");
        }
    }
}
