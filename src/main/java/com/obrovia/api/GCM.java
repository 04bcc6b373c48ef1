package com.obrovia.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.i;
import com.google.android.gms.d.a;
import com.obrovia.ui.ActivityMain;

import java.io.IOException;

public class GCM {
    static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * This is the preferences key name under which the versionCode is stored, not a version
     * itself.
     */
    private static final String PROPERTY_APP_VERSION = "666";

    /**
     * Tag used on log messages.
     */
    private static final String TAG = "GCM";

    private void sendRegistrationIdToBackend() {
    }

    /**
     * Returns true only when the result code is 0.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = i.a(context);
        // 0 means Play Services are available
        if (resultCode != 0) {
            if (!i.c(resultCode)) {
                Log.e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    static void storeRegistrationId(Context context, String regId) {
        // commit() writes synchronously on the calling thread. Its boolean result is not checked.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Only the versionCode is read from the package info.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A registration stored by another app version is treated as missing.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version reads as Integer.MIN_VALUE and counts as a mismatch. After an
        // app update the old ID is therefore reported as absent.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * The preferences file is named after ActivityMain's simple name and uses MODE_PRIVATE.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(ActivityMain.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    public static class registerInBackground extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            String msg = "";
            try {
                // params[0] must be an a instance and params[1] a Context; any other order throws
                // ClassCastException.
                String regid = ((a)params[0]).a(GCM.SENDER_ID);
                msg = "Device registered.";
                // Persist the regID - no need to register again.
                GCM.storeRegistrationId((Context)params[1], regid);

            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("GCM", result);
        }
    }
}
