package com.obrovia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.estimote.sdk.Region;
import com.estimote.sdk.b_2;
import com.estimote.sdk.c.c;
import com.estimote.sdk.h;
import com.estimote.sdk.i;
import com.obrovia.api.DownloadService;
import com.obrovia.api.Issue;
import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Subscription;
import com.obrovia.api.Variables;
import com.obrovia.billing.IabHelper;
import com.obrovia.billing.IabResult;
import com.obrovia.billing.Inventory;
import com.obrovia.billing.Purchase;
import com.obrovia.data.FileHandling;
import com.obrovia.database.IssuesStorageHelper;
import com.presspadapp.enduromagazine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Click listeners used by the cover views and dialogs.
 */
public class OnClickListeners
{

/**
 * BuyOnClickListener buys the clicked issue or subscription
 * 
 */
public static class BuyOnClickListener implements OnClickListener
{
    /**
     * Activity where this OnClickListener was called.
     */
    private final Activity act;
    /**
     * HolderCoverView with the issue buy info
     */
    private final HolderCoverView holder;
    /**
     * Subscription with the useful subscription info
     */
    private final Subscription sub;

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Default constructor
     * 
     * @param act
     *            where this OnClickListener was called
     * @param sub
     *            with the subscription info
     */
    public BuyOnClickListener (Activity act, Subscription sub)
    {
        this.act = act;
        this.sub = sub;
        this.holder = null;

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener ()
        {
            @Override
            public void onIabPurchaseFinished (IabResult result, Purchase purchase)
            {
                Log.d ("IabHelper", "Purchase finished: " + result + ", purchase: " + purchase);
                if (result.isFailure ())
                {
                    Log.d ("IabHelper", "Error purchasing: " + result);
                    return;
                }
                else if (purchase.getSku ().equals (sub.product_id)) // WE BOUGHT A PRODUCT
                {
                    // refetch purchases after the purchase (maybe successful)
                    try
                    {
                        Variables.mHelper.queryInventoryAsync (new IabHelper.QueryInventoryFinishedListener ()
                        {
                            @Override
                            public void onQueryInventoryFinished (IabResult result, Inventory inv)
                            {
                                ArrayList<Purchase> purchases = (ArrayList<Purchase>) inv
                                        .getAllPurchases ();
                                if (purchases.size () > Variables.purchases.size ()) // A purchase was successfully done
                                {
                                    Variables.purchases = purchases;
                                    Variables.setPurchases (purchases); // save purchases in storage

                                    new ObroViaApi.postPurchases ().execute (act, sub.download_id);
                                }

                            }
                        });
                    }
                    catch (IllegalStateException ex)
                    {
                        Toast.makeText (act.getApplicationContext (),
                                "There was an error while downloading the issue.\nPlease try again later.",
                                Toast.LENGTH_LONG).show ();
                    }

                }
            }
        };

    }

    /**
     * Default constructor
     * 
     * @param act
     *            where this OnClickListener was called
     * @param holder
     *            with the issue buy info
     */
    public BuyOnClickListener (Activity act, HolderCoverView holder)
    {
        this.act = act;
        this.holder = holder;
        this.sub = null;

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener ()
        {
            @Override
            public void onIabPurchaseFinished (IabResult result, Purchase purchase)
            {
                Log.d ("IabHelper", "Purchase finished: " + result + ", purchase: " + purchase);
                if (purchase != null // We found a purchase
                        && (result.isFailure () == false || result.getResponse () == 7))
                {
                    if (purchase.getSku ().equals (holder.issue.product_id)) // WE BOUGHT A PRODUCT
                    {
                        // refetch purchases after the purchase (maybe successful)
                        try
                        {
                            Variables.mHelper.queryInventoryAsync (new IabHelper.QueryInventoryFinishedListener ()
                            {
                                @Override
                                public void onQueryInventoryFinished (IabResult result, Inventory inv)
                                {
                                    ArrayList<Purchase> purchases = (ArrayList<Purchase>) inv
                                            .getAllPurchases ();
                                    if (purchases.size () > Variables.purchases.size ()) // A purchase was successfully done
                                    {
                                        Variables.purchases = purchases; // Refresh persisted list of purchases
                                        Variables.setPurchases (purchases); // save purchases in storage

                                        // Fetch issues
                                        Issue[] issues = Variables.getIssues (false);

                                        for (Issue d : issues)
                                        {
                                            if (holder.issue != null && d.product_id.equals (holder.issue.product_id))
                                            {
                                                // Persist changes
                                                Variables.addBoughtProductID (d.product_id);
                                                holder.setButtons ();
                                            }
                                        }
                                        new ObroViaApi.postPurchases ().execute (act, holder.issue.id);
                                    }
                                }
                            });
                        }
                        catch (IllegalStateException ex)
                        {
                            Toast.makeText (act.getApplicationContext (),
                                    "There was an error while downloading the issue.\nPlease try again later.",
                                    Toast.LENGTH_LONG).show ();
                        }

                    }
                }
                else if (result.isFailure () == true)
                {
                    Log.d ("IabHelper", "Error purchasing: " + result);
                    return;
                }
            }
        };
    }

    @Override
    public void onClick (View v)
    {
        if (Variables.ONLINE)
        {
            /* IF we have in-app Billing available */
            if (Variables.IN_APP_BILLING)
            {
                try
                {
                    // BUY ISSUE
                    if (holder != null)
                    {
                        Variables.mHelper.launchPurchaseFlow (act, holder.issue.product_id, 10001,
                                mPurchaseFinishedListener);
                    }
                    // BUY subscription
                    if (sub != null)
                    {
                        Variables.mHelper.launchPurchaseFlow (act, sub.product_id, 10001, mPurchaseFinishedListener);
                    }

                }
                catch (IllegalStateException ex)
                {
                    Toast.makeText (act.getApplicationContext (),
                            "In-App billing not initialized yet.\nPlease try again in a moment.", Toast.LENGTH_LONG)
                            .show ();

                }
            }
            else
            {
                Toast.makeText (act.getApplicationContext (),
                        "In-App billing not initialized yet.\nPlease try again in a moment.", Toast.LENGTH_LONG)
                        .show ();
            }
        }
        else
        {
            Toast.makeText (act.getApplicationContext (), act.getString (R.string.enable_internet),
                    Toast.LENGTH_LONG).show ();
        }
    }

}

public static class DeleteOnClickListener implements OnLongClickListener
{
    private final HolderCoverView holder;

    final Activity act;

    public DeleteOnClickListener (Activity act, HolderCoverView holder)
    {
        this.holder = holder;
        this.act = act;
    }

    @Override
    public boolean onLongClick (View v)
    {

        if (holder.issue.is_downloaded || holder.issue.sample_is_downloaded)
        {
            final Dialog dialog = new Dialog (act, android.R.style.Theme_Translucent_NoTitleBar);

            dialog.getWindow ().getAttributes ().windowAnimations = R.style.dialogAnimation; // Dialog animation

            dialog.setContentView (R.layout.dialog_delete);

            // set the custom dialog components - text, image and button
            RelativeLayout subDialog = (RelativeLayout) dialog.findViewById (R.id.subDialog);
            LinearLayout dialogSubMain = (LinearLayout) dialog.findViewById (R.id.dialogSubMain);

            // Close the dialog when clicking outside of it
            subDialog.setOnClickListener (new OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    dialog.dismiss ();
                }
            });

            // Prevent the subdialog to close when ontouchlistener is clicked
            dialogSubMain.setOnClickListener (new OnClickListener ()
            {
                @Override
                public void onClick (View v)
                { // Do nothing
                }
            });

            File pdfPath = new File (holder.issue.pdf_path != null ? holder.issue.pdf_path : "");
            float pdf_file_size = 0f;

            if (pdfPath.exists ())
            {
                pdf_file_size = pdfPath.length () / 1024.0f / 1024.0f;
            }

            File samplePdfPath = new File (holder.issue.sample_pdf_path != null ? holder.issue.sample_pdf_path : "");
            float sample_pdf_file_size = 0f;

            if (samplePdfPath.exists ())
            {
                sample_pdf_file_size = samplePdfPath.length () / 1024.0f / 1024.0f;
            }

            TextView title = (TextView) dialog.findViewById (R.id.dialogTitle);
            title.setText (R.string.delete_txt); // Title

            // TEXT
            TextView dialogText = (TextView) dialog.findViewById (R.id.dialogText);

            String sizeString = "";
            if (pdf_file_size > 0)
            {
                sizeString += String.format ("%.1f", pdf_file_size) + "MB";
            }

            if (sample_pdf_file_size > 0)
            {
                sizeString += " + " + String.format ("%.1f", sample_pdf_file_size) + "MB";
            }

            dialogText.setText (act.getString (R.string.delete_sure, sizeString));

            // BUTTONS
            Button btnCancel = (Button) dialog.findViewById (R.id.btnDeleteDelete);
            btnCancel.setText (R.string.delete_txt);
            btnCancel.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    if (pdfPath.exists () || samplePdfPath.exists ())
                    {
                        // Fetch the parent directory of the PDF
                        File dir = pdfPath.getParentFile ();

                        if (dir == null)
                        {
                            dir = samplePdfPath.getParentFile ();
                        }

                        if (dir != null)
                        {
                            // Delete all files (not subdirectories) of the directory
                            for (File file : dir.listFiles ())
                            {
                                if (!file.isDirectory ())
                                {
                                    file.delete ();
                                }
                            }

                            Toast.makeText (act.getApplicationContext (), act.getString (R.string.delete_success),
                                    Toast.LENGTH_LONG).show ();
                        }

                        deleteFileInfo ();
                    }
                    else
                    {
                        Toast.makeText (act.getApplicationContext (), act.getString (R.string.delete_not_exists),
                                Toast.LENGTH_LONG).show ();

                        deleteFileInfo ();
                    }

                    dialog.dismiss ();

                }
            });

            Button btnCancel2 = (Button) dialog.findViewById (R.id.btnDeleteCancel);
            btnCancel2.setText (R.string.cancel_txt);
            btnCancel2.setOnClickListener (new View.OnClickListener ()
            {

                /**
                 * Close the dialog.
                 */
                @Override
                public void onClick (View v)
                {
                    dialog.dismiss ();
                }

            });
            dialog.show ();
        }

        return true;
    }

    /**
     * Reset all the file information (delete from the storage too)
     */
    void deleteFileInfo ()
    {
        holder.issue.is_downloaded = false;
        holder.issue.sample_is_downloaded = false;
        holder.issue.pdf_path = "";
        holder.issue.sample_pdf_path = "";
        holder.setButtons ();

        IssuesStorageHelper.getInstance (act.getApplicationContext ()).removeDownload (holder.issue);

        // Fetch issues
        Issue[] issues = Variables.getIssues (true);

        issues[holder.issue.pos].is_downloaded = false;
        issues[holder.issue.pos].sample_is_downloaded = false;

        // Persist changes
        Variables.setIssues (issues);
    }
}

/**
 * PromoOnClickListener used to display promo text on Promo button click.
 * 
 */
public static class PromoOnClickListener implements OnClickListener
{
    /** Context where this PromoOnClickListener was called */
    private final Activity context;

    /**
     * Constructor for the OnClickListener.
     * 
     * @param context
     *            where this onClick was called.
     */
    public PromoOnClickListener (Activity context)
    {
        this.context = context;
    }

    @Override
    public void onClick (View v)
    {
        final Dialog dialog = new Dialog (context, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.getWindow ().getAttributes ().windowAnimations = R.style.dialogAnimation; // Dialog animation

        dialog.setContentView (R.layout.dialog_promo);

        // set the custom dialog components - text, image and button
        RelativeLayout subDialog = (RelativeLayout) dialog.findViewById (R.id.subDialog);
        LinearLayout dialogSubMain = (LinearLayout) dialog.findViewById (R.id.dialogSubMain);

        // Close the dialog when clicking outside of it
        subDialog.setOnClickListener (new OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                dialog.dismiss ();
            }
        });

        // Prevent the subdialog to close when ontouchlistener is clicked
        dialogSubMain.setOnClickListener (new OnClickListener ()
        {

            @Override
            public void onClick (View v)
            { // Do nothing
            }
        });

        EditText promoText = (EditText) dialogSubMain.findViewById (R.id.promoText);

        promoText.setOnEditorActionListener (new OnEditorActionListener ()
        {

            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_NULL && event.getAction () == KeyEvent.ACTION_DOWN ||
                        actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Send the promo to the API for handling
                    new ObroViaApi.RedeemPromocode (context).execute (v.getText ().toString ());
                    dialog.dismiss ();
                }
                return false;
            }
        });
        Button promoButton = (Button) dialogSubMain.findViewById (R.id.promoBtn);

        promoButton.setOnClickListener (new OnClickListener ()
        {
            /**
             * Post onClick data to server
             */
            @Override
            public void onClick (View v)
            {
                postPromo (v);
                dialog.dismiss ();
            }
        });
        dialog.show ();
        dialog.getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Don't open keyboard
    }

    /**
     * Post the promo to the server. Show errors if problems arise.
     * 
     * @param v
     *            View from which this call was fired.
     */
    void postPromo (View v)
    {
        EditText textView = (EditText) ((View) v.getParent ()).findViewById (R.id.promoText);

        new ObroViaApi.RedeemPromocode (context).execute (textView.getText ().toString ());
    }

}

/**
 * ReadOnClickListener used to display the issue view page on read ObroVia button click
 * 
 */
public static class ReadOnClickListener implements OnClickListener
{
    /**
     * Context where this ReadOnClickListener was called
     */
    private final Context context;

    /**
     * HolderCoverView with all the important cover view data
     */
    private final HolderCoverView holder;

    /**
     * Default constructor
     * 
     * @param context
     *            where this onClick was called
     * @param holder
     *            with all the important cover view data
     * @param pos
     *            not used
     */
    public ReadOnClickListener (Context context, HolderCoverView holder, int pos)
    {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick (View arg0)
    {
        if (holder.issue.is_downloaded)
        {
            Uri uri = Uri.parse (holder.issue.pdf_path);
            Intent intent = new Intent (context, MuPDFActivity.class);
            intent.setAction (Intent.ACTION_VIEW);
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData (uri);
            context.startActivity (intent);
        }
        else
        {
            if (Variables.ONLINE)
            {
                if (!holder.issue.is_downloaded || holder.issue.is_downloading)
                {
                    holder.issue.is_downloading = true;
                    holder.downloadProgressBar.setProgress (0);
                    holder.setButtons ();

                    /**
                     * Start to download the issue
                     */
                    Intent intent = new Intent (context, DownloadService.class);
                    intent.putExtra ("path", FileHandling.absolutePath + holder.issue.id + "/"
                            + holder.issue.product_id);
                    intent.putExtra ("id", holder.issue.id);
                    intent.putExtra ("issue_name", holder.issue.title);
                    context.startService (intent);
                }
            }
            else
            {
                Toast.makeText (context, context.getString (R.string.enable_internet), Toast.LENGTH_SHORT).show ();
            }
        }
    }

}

public static class ReadingZoneOnClickListener implements OnClickListener {
    /**
     * The constant after which we give up scanning for beacons
     */
    private static final int BEACON_COUNTER_MAX = 10;
    /**
     * The current beacon counter value
     */
    static int beaconCounter;
    /**
     * Activity context from which this onclick was initiated
     */
    final Activity context;

    /**
     * Constructor with the Activity context
     * @param context activity from which this onclick is initiated
     */
    public ReadingZoneOnClickListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Make a new dialog and set its window animations to out of the screen
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        // Set the content to the dialog_yes_no view
        dialog.setContentView(R.layout.dialog_yes_no);
        // Fetch the subdialog into an object
        RelativeLayout subDialog = (RelativeLayout) dialog.findViewById(R.id.subDialog);
        LinearLayout dialogSubMain = (LinearLayout) dialog.findViewById(R.id.dialogSubMain);
        // Set the onclick method to the subdialog
        subDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Fetch the dialog title and description text views
        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        TextView descr = (TextView) dialog.findViewById(R.id.dialogText);
        // Set the onCancelLister for the dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Do nothing.
            }
        });
        // Set the text for the textviews
        title.setText(R.string.reading_zone_title);
        descr.setText(R.string.reading_zone_description);
        // Show the dialog
        dialog.show();
        // Get the yes and no buttons
        Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);
        Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
        // Handle no click
        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit from the dialog
                dialog.dismiss();
            }
        });
        // Handle onclick for yes button
        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetch the default bluetooth adapter for this device
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // If current sdk is at least 18, we can use BLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Variables.HAS_BLE = context
                            .getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                } else {
                    // BLE is not yet supported, so I'm pessimistic.
                    Variables.HAS_BLE = false;
                }
                // If we have no BLE, end here.
                if (!Variables.HAS_BLE) {
                    Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                            .show();
                    dialog.cancel();
                } else // Otherwise, continue to check if we're set up.
                    if (!btAdapter.isEnabled()) {
                        // We should enable discovering to continue
                        Toast.makeText(context,
                                R.string.ble_enable, Toast.LENGTH_SHORT)
                                .show();
                        // Create a new intent to communicate with the system to enable BLE
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Start enabling bluetooth low energy
                        context.startActivity(intent);
                    } else // Otherwise, let's begin listening for beacons.
                    {
                        // Start listening for updates from Estimote beacons
                        final Region region =
                                new Region("regionId", "B9407F30-F5F8-466E-AFF9-25556B57FE6D", null, null);

                        c.a(false);
                        // Create a new beacon manager
                        final b_2 estimoteBeaconsMgr = new b_2(context);
                        // Reset the beacon counter
                        beaconCounter = 0;
                            // Set a ranging listener for the beacon manager
                            estimoteBeaconsMgr.a(new h() {

                                @Override
                                public void onBeaconsDiscovered(Region rangedRegion, List list) {
                                    // Handles the discovered beacons by redeeming the promo code
                                    Log.d("BLE", "Ranged beacons: " + list.size() + " : " + list);
                                    if (!Variables.BEACONS_IN_RANGE) {
                                        new ObroViaApi.RedeemPromocode(context)
                                                .execute("BEACON_PROMO_CODE");
                                        // Set that we are in range of beacons
                                        Variables.BEACONS_IN_RANGE = true;
                                        // Reset the beacon counter
                                        beaconCounter = 0;
                                    } else {
                                        // Increase beacon counter
                                        beaconCounter++;
                                    }
                                    // Check if no beacons have been found
                                    if (beaconCounter > BEACON_COUNTER_MAX) {
                                        Log.i("BLE", "Could not find any beacons.");
                                        try {
                                            // Stop ranging for beacons, both clean up and battery friendly
                                            estimoteBeaconsMgr
                                                    .b(region);
                                        } catch (RemoteException e1) {
                                            Log.e("BLE", "Cannot stop but "
                                                    + "it does not matter now", e1);
                                        }
                                        Toast.makeText(
                                                context,
                                                context.getResources()
                                                        .getString(R.string.ble_beacons_not_found),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // Set a service ready listener for the beacon manager
                            estimoteBeaconsMgr.a(new i() {

                                @Override
                                public void onServiceReady() {
                                    try {
                                        // Start ranging for beacons
                                        estimoteBeaconsMgr
                                                .a(region);
                                    } catch (RemoteException e) {
                                        Log.e("BLE", "Cannot start ranging", e);
                                    }
                                }
                            });
                            dialog.dismiss();

                    }
            }
        });
    }
}

/**
 * Restores previous purchases by sending a receipt of them to the server.
 * 
 */
public static class RestorePurchases implements OnClickListener
{

    /**
     * The Activity
     */
    private final Activity act;

    /**
     * The Context
     */
    private final Context context;

    /**
     * Constructor
     * 
     * @param act
     *            - The Activity
     * @param context
     *            - The Context
     */
    public RestorePurchases (Activity act, Context context)
    {
        this.context = context;
        this.act = act;
    }

    @Override
    public void onClick (View v)
    {
        if (Variables.ONLINE)
        {
            try
            {
                String receipt = JSON.createReceipt (Variables.purchases);
                if (!receipt.equals (""))
                {
                    new ObroViaApi.restorePurchases ().execute (receipt, context, act).get ();
                }
                else
                {
                    Toast.makeText (context, "No purchases found.", Toast.LENGTH_LONG).show ();
                }
            }
            catch (JSONException e)
            {
                Toast.makeText (context, "Error restoring purchases.\nPlease try again later.", Toast.LENGTH_LONG)
                        .show ();
                e.printStackTrace ();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace ();
            }
        }
        else
        {
            Toast.makeText (act.getApplicationContext (), act.getString (R.string.enable_internet), Toast.LENGTH_LONG)
                    .show ();
        }

    }

}

/**
 * SampleOnClickListener used to display the issue view page or download the sample of an issue
 * 
 */
public static class SampleOnClickListener implements OnClickListener
{
    /**
     * Context where this SampleOnClickListener was called
     */
    private final Context context;

    /**
     * HolderCoverView with all the important cover view data
     */
    private final HolderCoverView holder;

    /**
     * Default constructor
     * 
     * @param context
     *            where this onClick was called
     * @param holder
     *            with all the important cover view data
     * @param pos
     *            not used
     */
    public SampleOnClickListener (Context context, HolderCoverView holder, int pos)
    {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick (View arg0)
    {
        if (holder.issue.sample_is_downloaded)
        {
            Uri uri = Uri.parse (holder.issue.sample_pdf_path);
            Intent intent = new Intent (context, MuPDFActivity.class);
            intent.setAction (Intent.ACTION_VIEW);
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData (uri);
            context.startActivity (intent);
        }
        else
        {
            if (Variables.ONLINE)
            {
                if (!holder.issue.sample_is_downloaded)
                {
                    holder.issue.sample_is_downloading = true;
                    holder.sampleProgressBar.setProgress (0);
                    holder.setButtons ();

                    /**
                     * Start to download the sample
                     */
                    Intent intent = new Intent (context, DownloadService.class);
                    intent.putExtra ("path", FileHandling.absolutePath + holder.issue.id + "/"
                            + holder.issue.product_id);
                    intent.putExtra ("id", holder.issue.id);
                    intent.putExtra ("issue_name", holder.issue.title);
                    intent.putExtra ("sample", true);
                    context.startService (intent);
                }
            }
            else
            {
                Toast.makeText (context, context.getString (R.string.enable_internet), Toast.LENGTH_SHORT).show ();
            }
        }
    }
}

/**
 * SubOnClickListener displays the subscription dialog when the subscription button is clicked
 * 
 */
public static class SubOnClickListener implements OnClickListener
{
    /**
     * Context in which this OnClickListener is called
     */
    private final Activity context;

    /**
     * Constructor which pushes the context to the onClickListener
     * 
     * @param context
     *            The context in which the onClick method is called.
     */
    public SubOnClickListener (Activity context)
    {
        this.context = context;
    }

    /**
     * On click, display the subscription purchasing dialog to buy a magazine subscriptions.
     */
    @Override
    public void onClick (View v)
    {
        try
        {
            // create the dialog, its attributes and layout
            final Dialog dialog = new Dialog (context, android.R.style.Theme_Translucent_NoTitleBar);

            dialog.getWindow ().getAttributes ().windowAnimations = R.style.dialogAnimation;

            dialog.setContentView (R.layout.dialog_subscription);

            // set the custom dialog components - text, image and button
            RelativeLayout subDialog = (RelativeLayout) dialog.findViewById (R.id.subDialog);
            LinearLayout dialogSubMain = (LinearLayout) dialog.findViewById (R.id.dialogSubMain);

            // Close the dialog when clicking outside of it
            subDialog.setOnClickListener (new OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    dialog.dismiss ();
                }
            });

            // Prevent the subdialog to close when ontouchlistener is clicked
            dialogSubMain.setOnClickListener (new OnClickListener ()
            {
                @Override
                public void onClick (View v)
                { // Do nothing
                }
            });

            LinearLayout oneMonth = (LinearLayout) dialog.findViewById (R.id.sub1Month); // 1 month subscription
                                                                                         // layout
            oneMonth.setVisibility (View.GONE);

            LinearLayout oneYear = (LinearLayout) dialog.findViewById (R.id.sub1Year); // 1 year subscription layout
            oneYear.setVisibility (View.GONE);

            if (Variables.ONLINE)
            {
                for (Subscription sub : Variables.subscriptions)
                { // Create the onClick functionality for a 1 month subscription
                    if (sub.period == 2)
                    {
                        oneMonth.setVisibility (View.VISIBLE);

                        Button oneMonthBtn = (Button) dialog.findViewById (R.id.btnBuy1Month);
                        oneMonthBtn.setText (R.string.btn_Buy);
                        oneMonthBtn.setText (oneMonthBtn.getText () + " " + sub.price);
                        oneMonthBtn.setOnClickListener (new BuyOnClickListener (context, sub));
                    }
                }
                // Create the onClick functionality for a 1 year subscription
                for (Subscription sub : Variables.subscriptions)
                {
                    if (sub.period == 6)
                    {
                        oneYear.setVisibility (View.VISIBLE);

                        Button oneYearBtn = (Button) dialog.findViewById (R.id.btnBuy1Year);
                        oneYearBtn.setText (R.string.btn_Buy);
                        oneYearBtn.setText (oneYearBtn.getText () + " " + sub.price);
                        oneYearBtn.setOnClickListener (new BuyOnClickListener (context, sub));
                    }
                }

            }
            else
            {
                TextView dialogText = (TextView) dialog.findViewById (R.id.dialogText);
                dialogText.setText (R.string.enable_internet);
            }

            dialog.show ();
        }
        catch (NullPointerException e)
        {
            Log.e ("SubOnClick", "NullPointerException.");
        }
    }
}

/**
 * ShareOnClickListener shares the issue through a chooser
 * 
 */
public static class ShareOnClickListener implements OnClickListener
{
    private final Activity act;

    private final HolderCoverView holder;

    public ShareOnClickListener (Activity act, HolderCoverView holder)
    {
        this.act = act;
        this.holder = holder;
    }

    @Override
    public void onClick (View v)
    {
        Intent intent = new Intent (Intent.ACTION_SEND);
        intent.setType ("text/plain");
        intent.putExtra (Intent.EXTRA_SUBJECT, holder.issue.title);
        intent.putExtra (Intent.EXTRA_TEXT, holder.issue.title + " " + holder.issue.medium_cover_url);
        act.startActivity (Intent.createChooser (intent, holder.issue.title));
    }
}

}
