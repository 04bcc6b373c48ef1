package com.obrovia.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.i;
import com.google.android.gms.d.a;
import com.obrovia.api.ObroViaApi;
import com.obrovia.ui.ActivityMain;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class GCM {

	private static final String TAG = "GCM";
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Preference key under which the versionCode is stored next to the registration ID.
	 */
	private static final String PROPERTY_APP_VERSION = "666";

	static String SENDER_ID = "687067034102";

	/**
	 * Returns true only when i.a reports 0. Every non-zero code gives false, and only codes
	 * rejected by i.c are logged as unsupported.
	 */
	public static boolean checkPlayServices(Context context) {
//		Play tjänster
	    int resultCode = i.a(context);
	    boolean status;

	    if (resultCode != 0) {
	        if (i.c(resultCode)) {
	        	status = false;
	        }
	        else {
	            Log.e(TAG, "This device is not supported.");
	            status = false;
	        }
	    }
	    else {
	    	status = true;
	    }
	    return status;
	}

	/**
	 * Sends the registration ID to the server.
	 *
	 * @param regid The registration ID
	 * @return whether the server received the ID
	 */
	static boolean sendRegistrationIdToBackend(String regid) {
		// Client protocol and I/O errors are printed and answered with false.
		try {
			ObroViaApi.registerPush(regid);
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	static void storeRegistrationId(Context context, String regId) {
		// Both values go to the same preferences file that getRegistrationId reads, which is named
		// after ActivityMain.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    // commit() writes synchronously; in registerInBackground this runs on the AsyncTask worker
	    // thread.
	    editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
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
//	    Kolla att alla uppdateringar är gjorda
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    // After an app update the stored ID is reported as absent, so callers register again.
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}

	/**
	 * @return Application's SharedPreferences.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
	    return context.getSharedPreferences(ActivityMain.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The app's own package is expected to resolve; wrapping the error as RuntimeException
	        // spares callers a checked exception.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	/**
	 * Registrerar mobilen i bakgrunden
	 *
	 */
	public static class registerInBackground extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			String msg;
			try {
			    // params[0] must be an a and params[1] a Context, in that order. The ID is stored
			    // only once the server received it, so a failed call is tried again at the next start.
			    String regid = ((a) params[0]).a(GCM.SENDER_ID);
			    msg = "Device registered, registration ID=" + regid;

//			    skicka ID till server
//		           spara ID i SharedPreferences
			    if (GCM.sendRegistrationIdToBackend(regid)) {
			        GCM.storeRegistrationId((Context)params[1], regid);
			    }
			} catch (IOException ex) {
			    // Nothing is stored on failure, so getRegistrationId keeps returning an empty
			    // string.
			    msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
		    // Runs on the UI thread; the result is only logged.
		    Log.i("GCM", msg);
		}

	}

}
