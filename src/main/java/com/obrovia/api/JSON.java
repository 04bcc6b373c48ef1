/*
 * Converts the API server's JSON bodies into Issue, News, Store and Subscription models or single
 * values, and builds the receipt JSON for purchases. Most fields use org.json's opt getters, so a
 * missing key gives "", false or 0 instead of failing. The get getters are used where a key is
 * required, and they throw JSONException when it is absent. A body that is not valid JSON of the
 * expected kind, array or object, also throws JSONException.
 */
package com.obrovia.api;

import com.obrovia.billing.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API server's answers into the models, and writes the receipts it is sent.
 */
public class JSON {

    /**
     * Expects a top-level array; each element becomes an Issue whose pos is its index, so
     * issues[i].pos equals i.
     */
    public static Issue[] getIssues(String json) throws JSONException {
        JSONArray a = new JSONArray(json);
        Issue[] issues = new Issue[a.length()];
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Issue is = new Issue();
            is.pos = i;
            // id is the only required issue field, so one element without it aborts the whole
            // parse.
            is.id = o.getString("id");
            is.title = o.optString("title");
            is.product_id = o.optString("product_id");
            is.price = o.optString("price");
            is.published_at = o.optString("published_at");
            is.large_cover_url = o.optString("large_cover_url");
            is.medium_cover_url = o.optString("medium_cover_url");
            // optBoolean gives false for a missing flag, so an issue without is_free counts as not
            // free.
            is.is_free = o.optBoolean("is_free");
            is.has_demo = o.optBoolean("has_demo");
            is.has_bought = o.optBoolean("has_bought");
            is.is_hot = o.optBoolean("is_hot");
            issues[i] = is;
        }
        return issues;
    }

    public static News[] getNews(String json) throws JSONException {
        JSONArray a = new JSONArray(json);
        News[] news = new News[a.length()];
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            News n = new News();
            n.type = o.optString("type");
            n.id = o.optString("id");
            n.date = o.optString("date");
            n.text = o.optString("text");
            n.url = o.optString("url");
            news[i] = n;
        }
        return news;
    }

    /**
     * Expects a single object rather than an array.
     */
    public static Store getStore(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Store s = new Store();
        s.name = o.optString("name");
        s.is_active = o.optBoolean("is_active");
        s.ads_enabled = o.optBoolean("ads_enabled");
        s.facebook_id = o.optString("facebook_id");
        s.twitter_id = o.optString("twitter_id");
        s.facebook_likes = o.optString("facebook_likes");
        s.twitter_followers = o.optString("twitter_followers");
        s.promo_codes_enabled = o.optBoolean("promo_codes_enabled");
        s.reading_zone_active = o.optBoolean("reading_zone_active");
        s.rich_content_enabled = o.optBoolean("rich_content_enabled");
        return s;
    }

    public static Subscription[] getSubscriptions(String json) throws JSONException {
        JSONArray a = new JSONArray(json);
        Subscription[] subs = new Subscription[a.length()];
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Subscription s = new Subscription();
            s.product_id = o.optString("product_id");
            s.download_id = o.optString("download_id");
            s.price = o.optString("price");
            // optInt gives 0 when period is missing or cannot be read as a number.
            s.period = o.optInt("period");
            subs[i] = s;
        }
        return subs;
    }

    /**
     * The customer's subscriptions body lists only its active ones.
     */
    public static boolean hasSubscription(String json) throws JSONException {
        // An empty array [] gives false, and an array with any element gives true, whatever that
        // element holds.
        return new JSONArray(json).length() > 0;
    }

    public static String getUserName(String json) throws JSONException {
        // Unlike the list parsers, this throws JSONException when username is missing.
        return new JSONObject(json).getString("username");
    }

    /**
     * The server's clock in milliseconds.
     */
    public static long getTime(String json) throws JSONException {
        // Throws JSONException when time is missing.
        return new JSONObject(json).getLong("time");
    }

    /**
     * {type, value}: "issue" and the issue id, or "subscription" and its end date.
     */
    public static String[] getPromoCode(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Both keys are required; if either is missing, JSONException is thrown.
        return new String[] { o.getString("type"), o.getString("value") };
    }

    /**
     * The purchases as a JSON array of sku, original_json and signature; "" when there are none.
     */
    public static String createReceipt(List purchases) throws JSONException {
        // A null or empty list gives "" rather than "[]".
        if (purchases == null || purchases.isEmpty()) return "";
        JSONArray a = new JSONArray();
        for (Object p : purchases) {
            // Every element must be a Purchase, or the cast throws ClassCastException.
            Purchase pu = (Purchase) p;
            // Each purchase becomes one object with the keys sku, original_json and signature, in
            // list order.
            a.put(new JSONObject().put("sku", pu.getSku()).put("original_json", pu.getOriginalJson())
                    .put("signature", pu.getSignature()));
        }
        return a.toString();
    }

    public static String getElement(String json, String key) throws JSONException {
        // Returns the value's text form, so a nested object comes back as its JSON text and a
        // number as its digits; a missing key throws JSONException.
        return new JSONObject(json).get(key).toString();
    }
}
