/*
 * Downloads one magazine issue per queued intent on the IntentService worker thread. It asks the
 * API for the issue's or sample's download_url and file_size, streams that URL into the file at
 * the given path, unzips it into the file's directory and broadcasts the first PDF found. Progress
 * goes to a notification keyed by the numeric issue id and out as PROGRESS_INTENT percentages; the
 * outcome goes out through publishResults as COMPLETED_INTENT with a result code. Per-issue state
 * lives in instance fields that each run sets again, since queued intents are handled one after
 * another on the same instance.
 */
package com.obrovia.api;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.bl;
import android.util.Log;
import android.widget.Toast;

import com.b.a.e;
import com.obrovia.data.Decompress;
import com.obrovia.data.FileHandling;
import com.presspadapp.ObroViaApp;
import com.presspadapp.enduromagazine.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class DownloadService extends IntentService {

    /**
     * Extra keys: INTENT_PROGRESS carries a 0 to 100 int, INTENT_ISSUE_ID the issue id string,
     * INTENT_SAMPLE the sample flag, and INTENT_NOTIFICATION the notification id on the dismiss
     * intent.
     */
    public static final String INTENT_PROGRESS = "com.obrovia.api.DownloadService.progress";
    public static final String INTENT_NOTIFICATION = "com.obrovia.api.DownloadService.NOTIFICATION";
    public static final String INTENT_ISSUE_ID = "com.obrovia.api.DownloadService.issueID";
    public static final String INTENT_SAMPLE = "com.obrovia.api.DownloadService.sample";

    /**
     * Broadcast actions: PROGRESS_INTENT is sent repeatedly during a transfer, COMPLETED_INTENT
     * carries a run's final outcome.
     */
    public static final String COMPLETED_INTENT = "com.obrovia.api.DownloadService.COMPLETED_INTENT";
    public static final String PROGRESS_INTENT = "com.obrovia.api.DownloadService.PROGRESS_INTENT";

    public static final int WIFI_FILESIZE = 15728640; //15MB
    public static final int UPDATE_MILIS = 500;    //update the progress bar every 500 millis

    private final String TAG = "Download";

    /**
     * Keys read from the starting intent's extras; FILEPATH and RESULT are also put on the
     * COMPLETED_INTENT broadcast.
     */
    public static final String ID = "id";
    public static final String NAME = "issue_name";
    public static final String FILEPATH = "path";
    public static final String SAMPLE = "sample";
    public static final String RESULT = "result";

    /**
     * Outcome of the current run; any failed step sets RESULT_CANCELED, and the disk-space check
     * and the final steps read it to skip or report the transfer.
     */
    private int mResult = Activity.RESULT_OK;

    private String mJSONResponse = "";
    private String mIssueId = "";
    private String mIssueName = "";
    private String mPath = "";
    private boolean mSample = false;

    private Context mContext;
    private bl mBuilder;
    private NotificationManager mNotifyManager;

    /**
     * True only when the transfer loop ended without an error; it chooses between unpacking and
     * the failure branch.
     */
    private boolean downloaded = false;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            checkConnectionStatus();
            // Strings, toasts and broadcasts use this context; publishResults needs it, so it is
            // set before its first possible call.
            mContext = ObroViaApp.getAppContext();
            // Each download starts without an earlier failure
            mResult = Activity.RESULT_OK;
            // Gets data from the incoming Intent
            Bundle arguments = intent.getExtras();
            // An intent with no extras makes arguments null and throws NullPointerException here;
            // a missing ID or FILEPATH gives null and triggers the abort below, a missing name
            // becomes empty.
            mIssueId = arguments.getString(ID, null);
            mIssueName = arguments.getString(NAME, "");
            mPath = arguments.getString(FILEPATH, null);
            mSample = arguments.getBoolean(SAMPLE, false);

            Log.e(TAG, "Downloading started: " + mIssueId + ", " + mIssueName);
            String dwnUrl = "";
            long filesize = 0;

            // Aborts before any notification exists; the COMPLETED_INTENT then carries the path as
            // given, possibly null.
            if (mIssueId == null || mPath == null) {
                Log.e(TAG, "ID = null. Aborting.");
                mResult = Activity.RESULT_CANCELED;
                publishResults(mPath, mResult);
                return;
            }

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new bl(this);
            // The issue id is parsed as an int here and below, as notification id and as the
            // dismiss PendingIntent's request code, so a non-numeric id throws
            // NumberFormatException, which the outer catch does not handle.
            mBuilder.a(mContext.getString(R.string.dwn_text, mIssueName))
                    .b(mContext.getString(R.string.dwn_downloading))
                    .a(android.R.drawable.stat_sys_download)
                    .a(bm)
                    .b(createOnDismissedIntent(mContext, Integer.valueOf(mIssueId)));

            mBuilder.b(mContext.getString(R.string.dwn_connecting)).a(0, 0, true);

            // Later notify calls with the same id replace this notification rather than adding new
            // ones.
            mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.b());

            // Create a new HttpClient and GET request
            HttpClient httpclient = createHttpClient();
            HttpGet httpget;
            // For id 42 a sample requests /app/1.0/issues/42/demo/download and a full issue
            // /app/1.0/issues/42/download, each made absolute by ObroViaApi.absoluteUrl.
            if(mSample){
            	httpget = new HttpGet(ObroViaApi.absoluteUrl("/app/1.0/issues/" + mIssueId + "/demo/download"));
            } else{
            	httpget = new HttpGet(ObroViaApi.absoluteUrl("/app/1.0/issues/" + mIssueId + "/download"));
            }
            // The request authenticates with a WSSE header whose X-WSSE value comes from
            // Variables.getCustomerToken(), and asks for JSON.
            httpget.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
            httpget.setHeader("X-WSSE", Variables.getCustomerToken());
            httpget.setHeader("Accept","application/json");
            HttpResponse response = null;
            // Transport errors are only logged; response stays null and the failure surfaces below
            // as a missing download_url.
            try {
                response = httpclient.execute(httpget);
            } catch (ClientProtocolException cpe) {
                Log.e(TAG, "ClientProtocolException");
                cpe.printStackTrace();
            } catch (IOException ioe) {
                Log.e(TAG, "IOException");
                ioe.printStackTrace();
            }

            // A request that failed leaves no response, and so no entity.
            HttpEntity entity = (response == null) ? null : response.getEntity();

            try {
                if (entity != null) {
                    // file_size is parsed as a byte count, e.g. "15728640" gives 15 MB.
                    mJSONResponse = EntityUtils.toString(entity);
                    dwnUrl = JSON.getElement(mJSONResponse, "download_url");
                    String file_size = JSON.getElement(mJSONResponse, "file_size");
                    filesize = Long.valueOf(file_size);
                } else {
                    mJSONResponse = "";
                }
            } catch (ParseException e) {
                // A read or parse failure only marks the run cancelled; the steps below still run,
                // but the mResult check skips the transfer.
                mResult = Activity.RESULT_CANCELED;
                e.printStackTrace();
            } catch (IOException e) {
                mResult = Activity.RESULT_CANCELED;
                e.printStackTrace();
            } catch (JSONException e) {
                mResult = Activity.RESULT_CANCELED;
                e.printStackTrace();
            }

            // downloadUrl is left null only when mResult is cancelled, which keeps the transfer
            // branch from ever opening a null URL.
            URL downloadUrl = null;
            try {
                downloadUrl = new URL(dwnUrl);
            } catch (MalformedURLException e1) {
                // No usable download_url (for example no body at all): the run is cancelled.
                mResult = Activity.RESULT_CANCELED;
                e1.printStackTrace();
            }
            // Creates the parent directories and an empty file first, logging failures only; a
            // path with no parent makes getParent() null, and new File(null) throws
            // NullPointerException into the outer catch.
            File newPath = new File(mPath);
            final File newDir = new File(newPath.getParent());

            try {
                newDir.mkdirs();
                newPath.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "File NOT created.");
                e.printStackTrace();
            }

            // The transfer runs only if FileHandling.checkDiskSpace accepts the reported size and
            // nothing above cancelled; the else branch handles a full disk and an earlier failure
            // alike.
            if(FileHandling.checkDiskSpace(filesize) && (mResult != Activity.RESULT_CANCELED)){
                // Reset because the field keeps its value from an earlier run on the same
                // instance.
                downloaded = false;
                // Size is shown in MB with one decimal in the default locale: 15728640 / 1024 /
                // 1024 gives 15.0.
                Toast.makeText(mContext.getApplicationContext(),
                        "Download started. " + mIssueName + " "
                        + String.format("%.1f", filesize / 1024f / 1024f) + "MB", Toast.LENGTH_LONG).show();

                try {
                    // Reads through an 8192-byte buffered stream into a 1024-byte array and writes
                    // straight to mPath, overwriting the empty file made above.
                    InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                    OutputStream output = new FileOutputStream(mPath);
                    byte[] data = new byte[1024];
                    long total = 0;

                    mBuilder.b(mContext.getString(R.string.dwn_downloading) + " "
                            + String.format("%.1f", filesize / 1024f / 1024f) + "MB");

                    // One progress intent is reused for every update, with only INTENT_PROGRESS
                    // overwritten, starting at 0; INTENT_SAMPLE is put only for samples, so its
                    // absence means a full issue.
                    Intent progressIntent = new Intent();
                    progressIntent.setAction(PROGRESS_INTENT);
                    progressIntent.putExtra(INTENT_ISSUE_ID, mIssueId);
                    if(mSample){
                        progressIntent.putExtra(INTENT_SAMPLE, true);
                    }
                    progressIntent.putExtra(INTENT_PROGRESS, 0);
                    mContext.sendBroadcast(progressIntent);

                    long lastUpdate = SystemClock.uptimeMillis();

                    try {
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Progress (in KB) is published at most every UPDATE_MILIS
                            if (SystemClock.uptimeMillis() - lastUpdate >= UPDATE_MILIS) {
                                // mBuilder.a gets the sizes in KB and the broadcast a percentage;
                                // 100 * total is computed in long before dividing, so filesize
                                // 2000000 and total 500000 give 25, not 0.
                                mBuilder.a((int) (filesize / 1024), (int) (total / 1024), false);
                                mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.b());
                                progressIntent.putExtra(INTENT_PROGRESS, (int) (100 * total / filesize));
                                mContext.sendBroadcast(progressIntent);
                                lastUpdate = SystemClock.uptimeMillis();
                            }
                            output.write(data, 0, count);
                        }
                    } catch (IOException e) {
                        // A read or write error mid-transfer cancels the run but falls through, so
                        // the streams below are still closed.
                        Log.e(TAG, "Error downloading. Connection closed?");
                        Toast.makeText(mContext, "Error downloading. Connection closed or host not responding.",
                                Toast.LENGTH_LONG).show();
                        mResult = Activity.RESULT_CANCELED;
                    }

                    output.flush();
                    output.close();
                    input.close();

                    // The complete text and a progress of 100 go out even after a mid-transfer
                    // error; only downloaded tells success from failure.
                    mBuilder.b(mContext.getString(R.string.dwn_complete)).a(0, 0, false);
                    mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.b());
                    progressIntent.putExtra(INTENT_PROGRESS, 100);
                    mContext.sendBroadcast(progressIntent);

                    if (mResult != Activity.RESULT_CANCELED) {
                        downloaded = true;
                    }
                } catch (IOException e) {
                    // An error opening either stream lands here with downloaded still false, so
                    // the failure branch below reports it.
                    e.printStackTrace();
                }

                if(downloaded){
                    if(mBuilder != null && mNotifyManager != null){
                        mBuilder.b(mContext.getString(R.string.dwn_unpacking)).a(0, 0, true);
                        mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.b());
                    }
                    // The zip is unpacked into its own directory. It is then deleted whether
                    // unzipping succeeded or not; if it failed, the run is cancelled.
                    File zipFile = new File(mPath);
                    File outFile = zipFile.getParentFile();
                    List<String> unpackedFiles = new ArrayList<String>();

                    try {
                        // unzip returns the extracted paths; if it throws, the list stays empty,
                        // so no PDF is found and "" is published as cancelled.
                        unpackedFiles = Decompress.unzip(mPath, outFile.getAbsolutePath());
                    } catch (IOException e) {
                        Log.e(TAG, "IOException, file cannot be unzipped.");
                        mResult = Activity.RESULT_CANCELED;
                        e.printStackTrace();
                    }

                    // Deleted in every case, so a failed unzip cannot be retried from this file.
                    zipFile.delete();

                    String decompressedFilePath = "";

                    // Takes the first unpacked entry ending in "pdf" or "PDF". If none matches, ""
                    // is published, with RESULT_OK unless unzipping failed.
                    for(String path : unpackedFiles){
                        // Only the suffix is checked: "issue.PDF" matches, "issue.Pdf" does not.
                        if(path.endsWith("pdf") || path.endsWith("PDF")){
                            decompressedFilePath = path;
                            Log.e(TAG, "Downloaded: " + decompressedFilePath);
                            break;
                        }
                    }
                    // Success publishes the extracted PDF's path, not mPath, whose zip has just
                    // been deleted.
                    publishResults(decompressedFilePath, mResult);
                    if(mBuilder != null && mNotifyManager != null){
                        // The final update is cancelled at once, so the notification disappears
                        // after the result is sent.
                        mBuilder.b("OK.").a(0, 0, false);
                        mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.b());
                        mNotifyManager.cancel(Integer.valueOf(mIssueId));
                    }
                } else{
                    // On a failed transfer the notification is removed and the failure told.
                    if(mBuilder != null && mNotifyManager != null)
                        mNotifyManager.cancel(Integer.valueOf(mIssueId));
                    // The file at mPath is not removed here, so it may hold a partial transfer.
                    publishResults(mPath, Activity.RESULT_CANCELED);
                }
            } else{
                Toast.makeText(mContext, "Not enough disk space", Toast.LENGTH_LONG).show();
                mResult = Activity.RESULT_CANCELED;
                // mNotifyManager is set by now, since this branch is only reached after the first
                // notification was posted.
                mNotifyManager.cancel(Integer.valueOf(mIssueId));
                publishResults(mPath, mResult);
            }
        } catch (NullPointerException npe){
            // Any NullPointerException in the run ends here; it goes to e.a and the log, and no
            // COMPLETED_INTENT is broadcast on this path.
            e.a(npe);
            Log.e("DownloadService", "NULLPOINTER in DownloadService.");
        }

    }

    /**
     * Builds a new client per call: HTTP/1.1, the default content charset, Expect: 100-continue,
     * and a thread-safe connection manager with plain HTTP on port 80 and HTTPS on port 443
     * through the default SSL socket factory.
     */
    private static HttpClient createHttpClient(){

        HttpParams params = new BasicHttpParams();
        org.apache.http.params.HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        org.apache.http.params.HttpProtocolParams.setContentCharset(params, org.apache.http.protocol.HTTP.DEFAULT_CONTENT_CHARSET);
        org.apache.http.params.HttpProtocolParams.setUseExpectContinue(params, true);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * Receivers get FILEPATH, the issue id, the sample flag and RESULT. The abort, unpack,
     * failed-transfer and cancelled branches call this.
     */
    private void publishResults(String outputPath, int result) {
        Intent intent = new Intent();
        intent.setAction(COMPLETED_INTENT);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(INTENT_ISSUE_ID, mIssueId);
        intent.putExtra(INTENT_SAMPLE, mSample);
        intent.putExtra(RESULT, result);
        // Sent as an implicit broadcast, so any receiver registered for COMPLETED_INTENT gets it.
        mContext.sendBroadcast(intent);
    }

    @SuppressWarnings("deprecation")
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        // Explicit intent to stopDownloadReceiver; the request code is the issue id, so each issue
        // gets its own PendingIntent, and flag 0 returns an existing matching one unchanged.
        Intent intent = new Intent(context, stopDownloadReceiver.class);
        intent.putExtra(INTENT_NOTIFICATION, notificationId);
        Log.e(TAG, "CREATING INTENT");

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, 0);
        return pendingIntent;
    }

    /**
     * Prefers Wi-Fi: returns TYPE_WIFI if Wi-Fi is available, else TYPE_MOBILE if mobile is, else
     * -1; isAvailable reports that connecting is possible, not that a connection is up.
     */
    int checkConnectionStatus(){
        int connStatus;
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        android.net.NetworkInfo wifi = connec.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo mobile = connec.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);

        if(wifi != null && wifi.isAvailable()){
            connStatus = android.net.ConnectivityManager.TYPE_WIFI;
            Log.i(TAG, "Wifi available.");
        }else if(mobile != null && mobile.isAvailable()){
            connStatus = android.net.ConnectivityManager.TYPE_MOBILE;
            Log.i(TAG, "Mobile 3G available.");
        }else{
            connStatus = -1;
            Log.i(TAG, "No Network ");
        }
        return connStatus;
    }

    /**
     * The download notification's delete intent: dismissing the notification stops the download
     * service.
     */
    public static class stopDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The INTENT_NOTIFICATION extra is not read; any dismissal stops the service as a
            // whole.
            context.stopService(new Intent(context, DownloadService.class));
        }
    }
}
