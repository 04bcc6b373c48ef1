package com.obrovia.api;

import android.content.SharedPreferences;
import android.net.Uri;

import com.obrovia.billing.IabHelper;
import com.obrovia.billing.Inventory;
import com.obrovia.data.Crypto;
import com.obrovia.database.DatabaseStorageHelper;
import com.obrovia.database.IssuesStorageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Variables {

    /**
     * Display mode.
     */
    public static int showMode = 0;

    public static final String API_URL = "https://api.newsstand.example";
    public static final int FFF = 666;
    public static final int MAX_API_RETRIES = 10;

    /**
     * App's debuggable state.
     */
    public static boolean isDebuggable = false;

    /**
     * Application's package name.
     */
    public static String PACKAGE_NAME;

    /**
     * Store auth *secret*.
     */
    public static String STORE_SECRET = "";

    /**
     * Database object.
     * Holds issues, news and store data.
     */
    public static DatabaseStorageHelper db;

    /**
     * Database object.
     * Used for issue downloads.
     */
    public static IssuesStorageHelper dbIssues;

    /**
     * Shared preferences.
     */
    public static SharedPreferences preferences;

    /**
     * Device ID.
     */
    public static String DEVICE_ID;

    /**
     * Store subscriptions
     */
    public static Subscription[] subscriptions = null;

    /**
     * Purchased items.
     */
    public static List purchases;

    /**
     * Saves the purchases in storage as their receipt.
     */
    public static void setPurchases(List purchases) {
        try {
            preferences.edit().putString("purchases", JSON.createReceipt(purchases)).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the issues of the product bought and persists them.
     */
    public static void addBoughtProductID(String productId) {
        Issue[] all = getIssues(false);
        for (Issue issue : all) {
            if (productId.equals(issue.product_id)) {
                issue.has_bought = true;
            }
        }
        db.addReplaceIssue(all);
    }

    /**
     * Has subscription.
     */
    public static boolean hasSubscription = false;

    /**
     * Has subscription available.
     */
    public static boolean sub_available = false;

    /**
     * Billing inventory.
     */
    public static Inventory inventory;

    /**
     * True if device connected to internet.
     */
    public static boolean ONLINE = false;

    /**
     * True if device is capable of BT LE communication.
     */
    public static boolean HAS_BLE = false;

    /**
     * True if device is in range of some beacon.
     */
    public static boolean BEACONS_IN_RANGE = false;

    /**
     * True if device is tablet.
     */
    public static boolean IS_TABLET = false;

    /**
     * True if device has 'In App Billing' service.
     */
    public static boolean IN_APP_BILLING = false;

    /**
     * True if device is in landscape.
     */
    public static boolean IS_LANDSCAPE = false;

    /**
     * Customer token.
     */
    private static String customerToken = "";

    /**
     * Rebuilds the token on every call from the current DEVICE_ID and userName, so a change to
     * either shows up on the next call; the cached field is overwritten, never read here. If
     * DEVICE_ID is still null, string concatenation hashes the text "null" followed by the suffix.
     */
    public static String getCustomerToken() {
        String sha_secret = Crypto.SHA1(DEVICE_ID + "SALT_PLACEHOLDER");
        customerToken = ObroViaApi.generateToken("CustomerToken", userName, sha_secret);
        return customerToken;
    }

    /**
     * User name, used for customer token generation.
     */
    public static String userName  = "";

    /**
     * Store. Used to store store data.
     */
    public static Store store = null;

    /**
     * Issue download model. Contains current issue download info.
     */
    public static IssueDownload[] issueDownload = null;

    /**
     * Issues array. Used to store all issues
     */
    private static Issue[] issues = null;
    /**
     * With from_db true the in-memory array is passed through dbIssues, so dbIssues must be
     * assigned first or this throws NullPointerException. Returns null until setIssues has been
     * called.
     */
    public synchronized static Issue[] getIssues(boolean from_db) {
        return (from_db) ? dbIssues.getDownload(issues) : issues;
    }
    /**
     * Set issues.
     * @param _issues Array of issues
     */
    public static synchronized void setIssues(Issue[] _issues) { issues = _issues; }

    /**
     * News array. Used to store all news items.
     */
    private static News[] news = null;
    /**
     * Returns null until setNews has been called.
     */
    public synchronized static News[] getNews() {
        return news;
    }
    /**
     * Set news.
     * @param _news Array of news
     */
    public static synchronized void setNews(News[] _news) { news = _news; }

    /**
     * Boxed Long, so it is null, not zero, until assigned.
     */
    public static Long timeDiff;

    /**
     * Intent URI.
     */
    public static Uri intentUri = null;

    /**
     * Access Google Play billing.
     */
    public static IabHelper mHelper = null;

    /**
     * Encoded parts of the store's public key.
     */
    public static List getStorePublicKey() {
        List plain = new ArrayList();
        plain.add("\u02e8\u02ab\u02c0\u02ce\u02d7\u02ee\u02f9\u02d4\u02af\u02a9\u02f2\u02c0\u02fd\u02f2\u02a3\u02d8\u02a8\u02b1\u02e9\u02d9\u02ae\u02d8\u02fb\u02a3\u02f9\u02f2\u02cc\u02b5\u02ff\u02c3\u02ec\u02f0\u02b5\u02e0\u02e9\u02fc\u02d3\u02d8\u02e0\u02fe\u02dc\u02cd\u02cb\u02d3\u02de\u02db\u02cb\u02db\u02d8");
        plain.add("\u02a8\u02fc\u02fb\u02cc\u02fb\u02f1\u02b5\u02f6\u02f9\u02cf\u02d3\u02ff\u02c3\u02a9\u02a2\u02f9\u02f3\u02d1\u02a3\u02ae\u02f1\u02dd\u02de\u02f9\u02e9\u02ea\u02c0\u02a8\u02f4\u02d6\u02ea\u02c0\u02d8\u02c9\u02f5\u02f5\u02c0\u02dd\u02e8\u02f5\u02ee\u02ab\u02ca\u02c3\u02d9\u02eb\u02fe\u02af\u02ee");
        plain.add("\u02de\u02ce\u02d9\u02c8\u02df\u02f5\u02ca\u02fb\u02ae\u02d4\u02dc\u02f8\u02cf\u02e2\u02f0\u02d2\u02df\u02b5\u02ed\u02b5\u02d3\u02ee\u02dd\u02af\u02d7\u02d2\u02c9\u02ce\u02fc\u02f2\u02e0\u02d3\u02f6\u02c0\u02d1\u02fd\u02af\u02a3\u02a2\u02d6\u02cb\u02fd\u02d3\u02ce\u02e3\u02e2\u02aa\u02ed\u02ca");
        plain.add("\u02fc\u02b1\u02ca\u02e2\u02fe\u02cb\u02ce\u02d5\u02f2\u02ab\u02f6\u02dc\u02f1\u02fe\u02d3\u02c3\u02d8\u02e8\u02ed\u02f7\u02f6\u02f0\u02c9\u02aa\u02d9\u02ce\u02f1\u02fe\u02ff\u02fb\u02af\u02ab\u02ab\u02a2\u02e3\u02d0\u02c3\u02ae\u02de\u02fd\u02f9\u02c3\u02af\u02fc\u02cf\u02db\u02ff\u02f4\u02d8");
        plain.add("\u02e9\u02d7\u02db\u02f2\u02d9\u02fb\u02c0\u02b5\u02fc\u02d6\u02d0\u02f3\u02ad\u02c2\u02e3\u02eb\u02df\u02ef\u02ad\u02d4\u02ed\u02f4\u02ad\u02d4\u02cd\u02c9\u02d0\u02d0\u02cd\u02d5\u02a9\u02fb\u02cb\u02d2\u02d0\u02ad\u02d5\u02ec\u02ea\u02cb\u02aa\u02e3\u02f2\u02d8\u02a8\u02fc\u02e0\u02f5\u02c0");
        plain.add("\u02df\u02a2\u02dc\u02f0\u02d1\u02f7\u02af\u02f4\u02f2\u02dc\u02a8\u02eb\u02db\u02cb\u02fb\u02ab\u02d5\u02f4\u02aa\u02fd\u02a3\u02f8\u02ed\u02ae\u02a9\u02eb\u02d9\u02db\u02ee\u02c3\u02fc\u02e9\u02ae\u02f9\u02a3\u02a3\u02db\u02fc\u02cd\u02cc\u02c0\u02ac\u02f7\u02d9\u02ca\u02d8\u02d1\u02aa\u02a2");
        plain.add("\u02f0\u02f1\u02f6\u02de\u02f4\u02f3\u02eb\u02a9\u02ee\u02a9\u02f5\u02ed\u02e2\u02ff\u02d1\u02ce\u02d1\u02d0\u02cb\u02ee\u02a3\u02d5\u02ca\u02cc\u02d7\u02d9\u02e9\u02cd\u02db\u02a9\u02e0\u02d4\u02d1\u02fe\u02fc\u02cc\u02d5\u02d3\u02c8\u02d1\u02ef\u02ac\u02e3\u02e2\u02f6\u02a3\u02d5\u02f1\u02f8");
        plain.add("\u02d7\u02d3\u02d3\u02d8\u02d3\u02f0\u02db\u02d4\u02d8\u02fd\u02f1\u02eb\u02f2\u02f1\u02f3\u02dd\u02a3\u02ed\u02aa\u02d8\u02db\u02cb\u02df\u02dc\u02db\u02db\u02d5\u02d9\u02db\u02cb\u02a2\u02db\u02d7\u02d3\u02d3\u02d8\u02d9\u02fd\u02d1\u02d9\u02db\u02cb\u02df\u02db\u02e9\u02d6\u02ae\u02b1\u02af");

        return plain;
    }

    /**
     * Encoded parts of the store secret.
     */
    public static List getStoreSecret() {
        List plain = new ArrayList();
        plain.add("\u02e9\u02ee\u02f5\u02e8\u02ff\u02ab\u02a2\u02ad");
        plain.add("\u02ea\u02e8\u02ff\u02e9\u02e9\u02ea\u02fb\u02fe");


        return plain;
    }

    /**
     * Encoded parts of the PDF password.
     */
    public static List getPDFPass() {
        List plain = new ArrayList();
        plain.add("\u02fe\u02a3\u02a2\u02a8\u02f9\u02ae\u02ad\u02ac");
        plain.add("\u02f9\u02ab\u02f8\u02f9\u02a9\u02ab\u02a9\u02a2");
        plain.add("\u02aa\u02a8\u02aa\u02af\u02a2\u02aa\u02a8\u02ab");
        plain.add("\u02f9\u02f9\u02a8\u02a8\u02aa\u02aa\u02fe\u02fc");

        return plain;
    }
}
