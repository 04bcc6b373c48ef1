/*
 * Application subclass whose onCreate fills the static fields of Variables and FileHandling before
 * any activity runs. These are the package name, private preferences, both database helpers, the
 * device id and the issues directory. It also keeps the application context for static access
 * through getAppContext.
 */
package com.presspadapp;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.obrovia.api.Variables;
import com.obrovia.data.FileHandling;
import com.obrovia.database.DatabaseStorageHelper;
import com.obrovia.database.IssuesStorageHelper;

/**
 * The application: sets up Variables when the app starts.
 */
public class ObroViaApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive.
        context = getApplicationContext();
        Variables.PACKAGE_NAME = getPackageName();
        Variables.preferences = getSharedPreferences("user_preferences", MODE_PRIVATE);
        Variables.db = DatabaseStorageHelper.getInstance(this);
        Variables.dbIssues = IssuesStorageHelper.getInstance(this);
        // ANDROID_ID becomes the device id used to create the customer.
        Variables.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The trailing slash lets callers append issue file paths directly.
        FileHandling.absolutePath = getFilesDir().getAbsolutePath() + "/issues/";
    }

    public static Context getAppContext() {
        return context;
    }
}
