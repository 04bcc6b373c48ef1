/*
 * Checks the customer token string built from Variables: a scheme, then Username, PasswordDigest,
 * Nonce and Created. The digest is Base64 of the SHA-1 hex of nonce, created time and a password
 * derived from the device id. Created is the local clock shifted by timeDiff. timeDiff is static,
 * so resetClock clears it after each test to keep one test's offset from leaking into the next.
 */
package com.obrovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.presspadapp.AppTestRunner;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TokenTest {

    /**
     * The groups are scheme, user name, digest, nonce and created time.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "(\\w+) Username=\"(.*)\", PasswordDigest=\"(.*)\", Nonce=\"(.*)\", Created=\"(.*)\"");

    @After
    public void resetClock() {
        Variables.timeDiff = null;
    }

    private static String sha1Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            // %02x prints a byte's unsigned value as two lowercase digits: -1 becomes ff, and 10
            // becomes 0a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void customerTokenSignsWithTheDeviceSecretAtTheServersTime() throws Exception {
        // One hour ahead, so Created should lie about 3600000 ms past now.
        Variables.timeDiff = 3600 * 1000L;
        Variables.DEVICE_ID = "device-1";
        Variables.userName = "reader";

        Matcher m = TOKEN.matcher(Variables.getCustomerToken());
        assertTrue(m.matches());
        assertEquals("CustomerToken", m.group(1));
        assertEquals("reader", m.group(2));
        String password = sha1Hex("device-1SALT_PLACEHOLDER");
        // The Base64 is taken over the hex text's bytes, not over the raw digest.
        String digest = Base64.getEncoder().encodeToString(
                sha1Hex(m.group(4) + m.group(5) + password).getBytes("UTF-8"));
        assertEquals(digest, m.group(3));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long created = format.parse(m.group(5)).getTime();
        // A 5 s tolerance covers the time between building the token and this check.
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, created, 5000);
    }

    @Test
    public void noTokenBeforeTheServersTimeIsKnown() {
        // timeDiff is null here, and the expected token is an empty string.
        assertEquals("", ObroViaApi.generateToken("StoreToken", "YOUR_STORE_ID", ""));
    }
}
