/*
 * Launch activity that records the network, tablet and orientation flags in Variables and then
 * runs a background AsyncTask. The task fills Variables and the local database from the server, or
 * fills Variables from the database when offline or when any server step throws. When the task
 * completes, ActivityMain is started and the splash finishes, both on the main thread. ONLINE is
 * read only once here, so a connection change during the splash goes unnoticed.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obrovia.api.Issue;
import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;

/**
 * The launcher: loads the store's issues, news and settings, from the server when online, else
 * from the cache, then opens ActivityMain.
 */
public class SplashScreen extends Activity {

    private static final String TAG = "Splash";

    /**
     * Package-visible so same-package code such as AppStartTest can block on the task's get()
     * until the sync has finished.
     */
    AsyncTask<Void, Void, Void> sync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration config = getResources().getConfiguration();
        Variables.ONLINE = ObroViaApi.isNetworkAvailable();
        // Masking the size bits and comparing against LARGE counts both large and xlarge screens
        // as tablets.
        Variables.IS_TABLET = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Variables.IS_LANDSCAPE = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        sync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Offline skips the server entirely. Online, the cache is read only when
                // syncOnline returns false.
                if (!Variables.ONLINE || !syncOnline()) {
                    loadCache();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs after doInBackground, so ActivityMain never starts before
                // Variables is filled. finish() keeps the splash out of the back stack.
                startActivity(new Intent(SplashScreen.this, ActivityMain.class));
                finish();
            }
        }.execute();
    }

    /**
     * Takes everything from the server and caches it; false when the server can't be had.
     */
    static boolean syncOnline() {
        // Steps run in order, and an exception stops the rest. Fields set before the failing step
        // keep their server values. loadCache then replaces issues, news and store, but not the
        // clock offset, user name or subscription fields.
        try {
            // Server time minus local time. A server one hour ahead gives 3600000. This comes
            // first because the calls that follow are signed with it.
            Variables.timeDiff = JSON.getTime(ObroViaApi.getTime()) - System.currentTimeMillis();
            Variables.userName = JSON.getUserName(ObroViaApi.createUser(Variables.DEVICE_ID));
            Variables.store = JSON.getStore(ObroViaApi.getStore());
            Variables.db.addReplaceStore(Variables.store);
            Variables.setIssues(JSON.getIssues(ObroViaApi.getStoreIssues()));
            // Storing getIssues(true) back makes the current list carry the download state kept in
            // dbIssues, as StorageTest shows.
            Variables.setIssues(Variables.getIssues(true));
            Variables.db.addReplaceIssue(Variables.getIssues(false));
            Variables.setNews(JSON.getNews(ObroViaApi.getPanel()));
            Variables.db.addReplaceNews(Variables.getNews());
            Variables.subscriptions = JSON.getSubscriptions(ObroViaApi.getSubscriptions());
            // True when the server offers at least one subscription.
            Variables.sub_available = Variables.subscriptions.length > 0;
            Variables.hasSubscription = JSON.hasSubscription(ObroViaApi.getCustomerSubscriptions());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Sync failed, using the cache.", e);
            return false;
        }
    }

    static void loadCache() {
        Issue[] issues = Variables.db.getIssues();
        // Cached issues get pos equal to their index, so the cache order decides positions.
        for (int i = 0; i < issues.length; i++) {
            issues[i].pos = i;
        }
        Variables.setIssues(issues);
        Variables.setIssues(Variables.getIssues(true));
        Variables.setNews(Variables.db.getNews());
        Variables.store = Variables.db.getStore();
    }
}
