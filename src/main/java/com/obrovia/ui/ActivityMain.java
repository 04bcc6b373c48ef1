/*
 * Main screen: builds the cover, large-cover and news lists and the store buttons, and sets up
 * in-app billing and GCM registration. A receiver follows DownloadService broadcasts to move
 * progress bars and record finished downloads. It is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity. All refreshes go through updateUI, which
 * replaces Variables' issues and redraws every list. Which store buttons appear depends on
 * Variables and the store settings at creation time.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovia.api.DownloadService;
import com.obrovia.api.Issue;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.TaskListener;
import com.obrovia.api.Variables;
import com.obrovia.billing.IabHelper;
import com.obrovia.billing.IabResult;
import com.obrovia.billing.Inventory;
import com.obrovia.gcm.GCM;
import com.obrovia.gcm.GcmIntentService;
import com.obrovia.ui.OnClickListeners.PromoOnClickListener;
import com.obrovia.ui.OnClickListeners.ReadingZoneOnClickListener;
import com.obrovia.ui.OnClickListeners.RestorePurchases;
import com.obrovia.ui.OnClickListeners.SubOnClickListener;
import com.presspadapp.enduromagazine.R;

/**
 * The main screen: the covers, the news and the store's buttons.
 */
public class ActivityMain extends Activity implements TaskListener {

    AdapterHorizontalCover coverAdapter;
    AdapterLargeCover largeAdapter;
    AdapterNews newsAdapter;
    /**
     * Kept as a field because downloadReceiver scans its visible rows for progress updates.
     */
    ListView coverList;

    /**
     * Follows DownloadService: sets the cover's progress bar, and at the end keeps the download.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra(DownloadService.INTENT_ISSUE_ID);
            // sample chooses the sample's fields and progress bar over the full issue's for this
            // broadcast.
            boolean sample = intent.getBooleanExtra(DownloadService.INTENT_SAMPLE, false);
            if (DownloadService.PROGRESS_INTENT.equals(intent.getAction())) {
                int progress = intent.getIntExtra(DownloadService.INTENT_PROGRESS, 0);
                // Only rows currently on screen are updated, found through the HolderCoverView tag
                // each row carries.
                for (int i = 0; i < coverList.getChildCount(); i++) {
                    Object tag = coverList.getChildAt(i).getTag();
                    if (tag instanceof HolderCoverView && ((HolderCoverView) tag).issue.id.equals(id)) {
                        HolderCoverView holder = (HolderCoverView) tag;
                        (sample ? holder.sampleProgressBar : holder.downloadProgressBar).setProgress(progress);
                    }
                }
                return;
            }
            // Anything but RESULT_OK, including a missing extra, counts as failure: the
            // downloading flag is cleared, but no download is recorded.
            boolean ok = intent.getIntExtra(DownloadService.RESULT, RESULT_CANCELED) == RESULT_OK;
            String path = intent.getStringExtra(DownloadService.FILEPATH);
            for (Issue issue : Variables.getIssues(false)) {
                if (!issue.id.equals(id)) continue;
                if (sample) {
                    issue.sample_is_downloading = false;
                } else {
                    issue.is_downloading = false;
                }
                if (ok) {
                    if (sample) {
                        issue.sample_is_downloaded = true;
                        issue.sample_pdf_path = path;
                    } else {
                        issue.is_downloaded = true;
                        issue.pdf_path = path;
                    }
                    // Only successful downloads are written to the database.
                    Variables.dbIssues.addDownload(issue);
                }
            }
            // The redraw runs after failures too, so the cleared downloading flag shows.
            updateUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new ObroViaApi(this);

        coverList = (ListView) findViewById(R.id.coverList);
        coverAdapter = new AdapterHorizontalCover(this, this);
        coverList.setAdapter(coverAdapter);
        // The large-cover list exists only on tablets; elsewhere largeAdapter stays null, which
        // updateUI checks.
        if (Variables.IS_TABLET) {
            ListView largeCover = (ListView) findViewById(R.id.largeCover);
            largeAdapter = new AdapterLargeCover(this, this);
            largeCover.setAdapter(largeAdapter);
            largeCover.setVisibility(View.VISIBLE);
        }
        newsAdapter = new AdapterNews(this);
        ((ListView) findViewById(R.id.newsList)).setAdapter(newsAdapter);

        // A button's index becomes the show mode: 0 for btnShowAll, 1 for btnShowBought, 2 for
        // btnShowRest.
        int[] showModes = {R.id.btnShowAll, R.id.btnShowBought, R.id.btnShowRest};
        for (int i = 0; i < showModes.length; i++) {
            // mode is a final copy of i, so each listener keeps its own index.
            final int mode = i;
            findViewById(showModes[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Variables.showMode = mode;
                    updateUI();
                }
            });
        }
        // Feature buttons appear only when their feature is on; a null store hides promo and
        // reading zone, while restore always appears.
        if (Variables.sub_available) {
            show(R.id.btnSubscribe, new SubOnClickListener(this));
        }
        if (Variables.store != null && Variables.store.promo_codes_enabled) {
            show(R.id.btnPromo, new PromoOnClickListener(this));
        }
        show(R.id.btnRestore, new RestorePurchases(this, this));
        if (Variables.store != null && Variables.store.reading_zone_active) {
            show(R.id.btnReadingZone, new ReadingZoneOnClickListener(this));
        }

        // One receiver handles both progress and completion, and tells them apart by action.
        IntentFilter filter = new IntentFilter(DownloadService.PROGRESS_INTENT);
        filter.addAction(DownloadService.COMPLETED_INTENT);
        registerReceiver(downloadReceiver, filter);

        // The billing key is the pieces from getStorePublicKey joined with no separator.
        Variables.mHelper = new IabHelper(this, TextUtils.join("", Variables.getStorePublicKey()));
        Variables.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // IN_APP_BILLING records whether setup succeeded, and the inventory is queried
                // only after success.
                Variables.IN_APP_BILLING = result.isSuccess();
                if (result.isSuccess()) {
                    Variables.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // inventory and purchases are filled asynchronously, so they stay
                            // unset until this callback runs.
                            Variables.inventory = inv;
                            Variables.purchases = inv.getAllPurchases();
                        }
                    });
                }
            }
        });

        // Registration runs only when Play services are usable and getRegistrationId gives an
        // empty text.
        if (GCM.checkPlayServices(this) && GCM.getRegistrationId(this).isEmpty()) {
            new GCM.registerInBackground().execute(
                    com.google.android.gms.d.a.a(getApplicationContext()), getApplicationContext());
        }
    }

    private void show(int id, View.OnClickListener listener) {
        View button = findViewById(id);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a push saved while the screen was away shows on return.
        String push = Variables.preferences.getString(GcmIntentService.PUSH_NOTIFICATION_KEY, null);
        if (push != null) {
            TextView pushText = (TextView) findViewById(R.id.pushText);
            pushText.setText(push);
            pushText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no broadcast reaches a destroyed activity's
        // views.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Shows the issues, with their kept downloads, and the news anew.
     */
    @Override
    public void updateUI() {
        // Variables' issues are replaced before any adapter is notified, so each list reads the
        // new array.
        Variables.setIssues(Variables.getIssues(true));
        coverAdapter.notifyDataSetChanged();
        // Null on phones, where no large-cover list was set up.
        if (largeAdapter != null) {
            largeAdapter.notifyDataSetChanged();
        }
        newsAdapter.notifyDataSetChanged();
    }
}
