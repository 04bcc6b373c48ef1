// Stand-in for the newsstand API server (https://api.newsstand.example), which can't be had here.
package newsstand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the calls the app makes, from stubs/newsstand/newsstand.properties (or the file named
 * by newsstand.data), keeping customers, grants and push tokens in memory. It stands in for Google
 * Play's receipt check too: a purchase is confirmed only once a test calls confirmForTest for it.
 */
public class NewsstandServer {

    private static HttpsServer server;
    private static String base;
    private static final Properties data = new Properties();
    private static final Map<String, Customer> byIdentity = new HashMap<>(), byName = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>(), zips = new HashMap<>();
    private static final Set<String> confirmed = new HashSet<>(), dropped = new HashSet<>(), damaged = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Pattern WSSE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern PAIR = Pattern.compile("\\{|\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern DOWNLOAD = Pattern.compile("/app/1\\.0/issues/(\\d+)(/demo)?/download");

    private static class Customer {
        String name, password, pushToken;
        Set<String> issues = new HashSet<>(), receipts = new HashSet<>();
        Map<String, Long> subs = new HashMap<>();
    }

    @SuppressWarnings("serial")
    private static class Fail extends Exception {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static synchronized void start() {
        if (server != null) return;
        try (InputStream in = new FileInputStream(System.getProperty("newsstand.data", "stubs/newsstand/newsstand.properties"))) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            int port = Integer.getInteger("newsstand.port", 443);
            base = "https://api.newsstand.example" + (port == 443 ? "" : ":" + port);
            for (String id : list("issues")) {
                int rgb = Integer.parseInt(get("issue." + id + ".color"), 16);
                files.put("/covers/" + id + "_large.png", png(600, 800, rgb));
                files.put("/covers/" + id + "_medium.png", png(300, 400, rgb));
                String title = get("issue." + id + ".title");
                zips.put(id, zip(id + ".pdf", pdf(title)));
                if (bool(id, "has_demo")) zips.put(id + "_demo", zip(id + "_demo.pdf", pdf(title + " (sample)")));
            }
            char[] pass = System.getProperty("newsstand.keystore.password").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream k = new FileInputStream(System.getProperty("newsstand.keystore"))) { keys.load(k, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "newsstand"); t.setDaemon(true); return t; }));
            s.createContext("/", NewsstandServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("newsstand server did not start", e);
        }
    }

    /** Tests only: Google Play confirms the purchase of that data and signature. */
    public static synchronized void confirmForTest(String originalJson, String signature) {
        confirmed.add(originalJson + "\n" + signature);
    }

    /** Tests only: while on, requests for that path get no answer, as when the network fails. */
    public static synchronized void dropForTest(String path, boolean on) {
        if (on) dropped.add(path); else dropped.remove(path);
    }

    /** Tests only: while on, the archive served for that issue's download is cut in half. */
    public static synchronized void damageForTest(String id, boolean on) {
        if (on) damaged.add(id); else damaged.remove(id);
    }

    /** The push token kept for the customer of that user name, or null. */
    public static synchronized String pushToken(String userName) {
        Customer c = byName.get(userName);
        return c == null ? null : c.pushToken;
    }

    private static void handle(HttpExchange x) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = x.getRequestURI().getPath();
            synchronized (NewsstandServer.class) {
                if (dropped.contains(path)) { x.close(); return; }
            }
            if (path.startsWith("/covers/") || path.startsWith("/files/")) {
                synchronized (NewsstandServer.class) { body = files.get(path); }
                if (body == null) throw new Fail(404, "not found");
                type = path.endsWith(".png") ? "image/png" : "application/zip";
            } else {
                Map<String, String> form = form(x);
                int[] status = {200};
                body = route(x, path, form, status).getBytes(StandardCharsets.UTF_8);
                code = status[0];
            }
        } catch (Fail f) {
            code = f.code;
            body = obj("error", f.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = obj("error", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = x.getResponseBody()) {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (Exception e) {
            // the client went away
        }
    }

    private static synchronized String route(HttpExchange x, String p, Map<String, String> form, int[] status) throws Exception {
        String m = x.getRequestMethod();
        if (m.equals("GET") && p.equals("/time")) return "{\"time\":" + System.currentTimeMillis() + "}";
        if (m.equals("POST") && p.equals("/app/1.0/customer")) {
            auth(x, true);
            String identity = form.get("identity");
            if (identity == null || identity.isEmpty()) throw new Fail(400, "identity missing");
            Customer c = byIdentity.get(identity);
            if (c == null) {
                c = new Customer();
                c.name = "customer" + (byIdentity.size() + 1);
                c.password = sha1(identity + "SALT_PLACEHOLDER");
                byIdentity.put(identity, c);
                byName.put(c.name, c);
                status[0] = 201;
            }
            return obj("username", c.name);
        }
        if (m.equals("GET") && p.equals("/app/1.0/store")) {
            auth(x, true);
            return fields("store.", "\"name\":" + q(get("store.name")), "is_active", "ads_enabled", "facebook_id", "twitter_id", "facebook_likes",
                    "twitter_followers", "promo_codes_enabled", "reading_zone_active", "rich_content_enabled");
        }
        if (m.equals("GET") && p.equals("/app/1.0/panel")) {
            auth(x, true);
            List<String> out = new ArrayList<>();
            for (String id : list("news")) out.add(fields("news." + id + ".", "\"id\":" + q(id), "type", "date", "text", "url"));
            return "[" + String.join(",", out) + "]";
        }
        Customer c = auth(x, false);
        long now = System.currentTimeMillis();
        if (m.equals("GET") && p.equals("/app/1.0/subscriptions")) {
            List<String> out = new ArrayList<>();
            for (String id : list("subscriptions")) out.add(fields("subscription." + id + ".", "\"product_id\":" + q(id), "download_id", "price", "period"));
            return "[" + String.join(",", out) + "]";
        }
        if (m.equals("GET") && p.equals("/app/1.0/issues")) {
            List<String> out = new ArrayList<>();
            for (String id : list("issues")) {
                out.add(fields("issue." + id + ".", "\"id\":" + q(id) + ",\"has_bought\":" + c.issues.contains(id)
                        + ",\"large_cover_url\":" + q(base + "/covers/" + id + "_large.png")
                        + ",\"medium_cover_url\":" + q(base + "/covers/" + id + "_medium.png"),
                        "title", "product_id", "price", "published_at", "is_free", "has_demo", "is_hot"));
            }
            return "[" + String.join(",", out) + "]";
        }
        if (m.equals("GET") && p.equals("/app/1.0/customer/subscriptions")) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Long> s : c.subs.entrySet()) {
                if (s.getValue() > now) out.add(obj("product_id", s.getKey(), "valid_till", date(s.getValue())));
            }
            return "[" + String.join(",", out) + "]";
        }
        if (m.equals("POST") && p.equals("/app/1.0/customer/promocode")) {
            String grant = data.getProperty("promo." + form.get("code"));
            if (grant == null) throw new Fail(404, "unknown promo code");
            String[] g = grant.split(":");
            status[0] = 201;
            return grant(c, g[0], g[1], true, now);
        }
        if (m.equals("POST") && p.equals("/app/1.0/customer/push")) {
            String token = form.get("token");
            if (token == null || token.isEmpty()) throw new Fail(400, "token missing");
            c.pushToken = token;
            return obj("token", token);
        }
        if (m.equals("POST") && Arrays.asList("/app/1.0/customer/issues", "/app/1.0/customer/subscriptions",
                "/app/1.0/customer/inapps").contains(p)) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> item : items(form.get(p.endsWith("inapps") ? "receipts" : "receipt"))) {
                // A receipt counts here only when its exact JSON and signature were registered
                // through confirmForTest. Google Play instead lets a receipt be checked by
                // verifying its signature over the JSON with the app's public key, so a genuinely
                // signed but unregistered receipt is skipped here. If no item survives, the call
                // answers 422.
                String sku = item.get("sku"), json = item.get("original_json"), receipt = json + "\n" + item.get("signature");
                // confirmed, and bought what it claims
                if (sku == null || !confirmed.contains(receipt)
                        || !Pattern.compile("\"productId\"\\s*:\\s*\"" + Pattern.quote(sku) + "\"").matcher(json).find()) continue;
                boolean firstTime = c.receipts.add(receipt);
                for (String id : list("issues")) if (sku.equals(get("issue." + id + ".product_id"))) out.add(grant(c, "issue", id, firstTime, now));
                if (list("subscriptions").contains(sku)) out.add(grant(c, "subscription", sku, firstTime, now));
            }
            if (out.isEmpty()) throw new Fail(422, "no receipt confirmed by Google Play; nothing granted");
            return "[" + String.join(",", out) + "]";
        }
        Matcher d = DOWNLOAD.matcher(p);
        if (m.equals("GET") && d.matches()) {
            String id = d.group(1);
            boolean demo = d.group(2) != null;
            byte[] zip = zips.get(demo ? id + "_demo" : id);
            if (zip == null) throw new Fail(404, "no such download");
            if (damaged.contains(id)) zip = Arrays.copyOf(zip, zip.length / 2);
            boolean subscribed = false;
            for (long end : c.subs.values()) subscribed |= end > now;
            if (!demo && !bool(id, "is_free") && !c.issues.contains(id) && !subscribed) throw new Fail(403, "issue not bought");
            String file = "/files/" + Long.toHexString(random.nextLong()) + "/" + (demo ? id + "_demo" : id) + ".zip";
            files.put(file, zip);
            return "{\"download_url\":" + q(base + file) + ",\"file_size\":" + zip.length + "}";
        }
        throw new Fail(404, "no such call");
    }

    /** Grants the issue, or the subscription's months (only when extend); answers what the customer holds. */
    private static String grant(Customer c, String type, String id, boolean extend, long now) {
        if (type.equals("issue")) {
            c.issues.add(id);
            return obj("type", type, "value", id);
        }
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.setTimeInMillis(Math.max(now, c.subs.containsKey(id) ? c.subs.get(id) : 0L));
        if (extend) end.add(Calendar.MONTH, Integer.parseInt(get("subscription." + id + ".months")));
        c.subs.put(id, end.getTimeInMillis());
        return obj("type", type, "value", date(end.getTimeInMillis()));
    }

    /** The items of a receipt as the app writes it: an array of objects whose values are strings. */
    private static List<Map<String, String>> items(String json) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Matcher t = PAIR.matcher(json == null ? "" : json); t.find(); ) {
            if (t.group(1) == null) items.add(new HashMap<>());
            else if (!items.isEmpty()) items.get(items.size() - 1).put(unescape(t.group(1)), unescape(t.group(2)));
        }
        return items;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\') {
                ch = s.charAt(++i);
                if (ch == 'u') {
                    ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(ch) >= 0) {
                    ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private static Customer auth(HttpExchange x, boolean store) throws Fail {
        String h = x.getRequestHeaders().getFirst("X-WSSE");
        Map<String, String> w = new HashMap<>();
        if (h != null) for (Matcher t = WSSE.matcher(h); t.find(); ) w.put(t.group(1), t.group(2));
        String user = w.get("Username");
        Customer c = store ? null : byName.get(user);
        String pass = store ? ("YOUR_STORE_ID".equals(user) ? data.getProperty("store.secret", "") : null) : c == null ? null : c.password;
        String digest = pass == null ? "" : Base64.getEncoder().encodeToString(
                sha1(w.get("Nonce") + w.get("Created") + pass).getBytes(StandardCharsets.UTF_8));
        if (h == null || !h.startsWith(store ? "StoreToken " : "CustomerToken ") || pass == null
                || !fresh(w.get("Created")) || !digest.equals(w.get("PasswordDigest"))) {
            throw new Fail(401, "WSSE token refused");
        }
        return c;
    }

    /** Created within five minutes of the server's clock. */
    private static boolean fresh(String created) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return Math.abs(System.currentTimeMillis() - f.parse(created).getTime()) <= 300000;
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange x) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : b.toString("ISO-8859-1").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "ISO-8859-1"), URLDecoder.decode(pair.substring(i + 1), "ISO-8859-1"));
        }
        return form;
    }

    private static String get(String key) {
        return data.getProperty(key, "");
    }

    private static List<String> list(String key) {
        return Arrays.asList(get(key).split("\\s*,\\s*"));
    }

    private static boolean bool(String issue, String field) {
        return Boolean.parseBoolean(get("issue." + issue + "." + field));
    }

    /** A JSON object of those data fields, then tail; true/false and period go out unquoted. */
    private static String fields(String prefix, String tail, String... names) {
        StringBuilder sb = new StringBuilder("{");
        for (String n : names) {
            String v = get(prefix + n);
            sb.append(q(n)).append(':').append(v.matches("true|false") || n.equals("period") ? v : q(v)).append(',');
        }
        return sb.append(tail).append('}').toString();
    }

    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) sb.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(q(kv[i + 1]));
        return sb.append('}').toString();
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the title. */
    private static byte[] pdf(String title) {
        String text = "BT /F1 24 Tf 40 700 Td (" + title.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objs = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
