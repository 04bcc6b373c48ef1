package com.obrovia.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.d.a;

import java.io.IOException;

public class GCM$registerInBackground extends AsyncTask {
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
    protected void onPostExecute(Object result) {
        // The raw AsyncTask delivers an Object; this bridges it to the String overload.
        onPostExecute((String)result);
    }

    protected void onPostExecute(String result) {
        Log.i("GCM", (String)result);
    }
}
