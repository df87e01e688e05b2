package com.renvotro.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.view.WelrizoGetView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the account-screen tests share: the SDK's state, forms, waiting for the stand-in's answers. */
final class AccountScreens {
    /** The address the register and forced-bind screens send to. */
    static final String LOGIN_GAMEPORTAL = "http://login.gameportal.example/login.do";
    static final String GAME_CODE = "lp";
    /** The stand-in's site code (stubs/server/vendor-data.json). */
    static final String SITE_CODE = "LP";

    private AccountScreens() {
    }

    /** The SDK's static state as initSDK leaves it, with no one signed in. */
    static void resetSdk() {
        // These statics live on between tests in the same JVM, so every field a test reads is set
        // again here.
        RenvoTroMSG.gameCode = GAME_CODE;
        RenvoTroMSG.siteCode = SITE_CODE;
        RenvoTroMSG.fb_appid = "fbapp";
        WelrizoUserMSG.sessionid = null;
        WelrizoUserMSG.type = null;
        WelrizoUserMSG.type_sdk = null;
        WelrizoUserMSG.passport = null;
        WelrizoUserMSG.t = null;
        WelrizoUserMSG.ck = null;
        WelrizoUserMSG.sitecode = null;
        WelrizoUserMSG.code_note = null;
        WelrizoUserMSG.code_note_content = null;
        WelrizoUserMSG.code_bang = null;
        WelrizoUserMSG.code_bang_content = null;
        WelrizoUserMSG.CP_JSON = null;
    }

    /** A name no earlier test took: 4 to 20 letters, digits or underscores. */
    static String newName(String prefix) {
        // The remainder stays below 10^11, which is at most 8 base-36 characters (36^8 is about
        // 2.8 * 10^12), so a three-letter prefix such as "gst" gives at most 11 characters.
        return prefix + Long.toString(System.nanoTime() % 100_000_000_000L, 36);
    }

    static void fill(Activity activity, String viewName, String text) {
        EditText edit = activity.findViewById(WelrizoGetView.getViewId(activity, viewName));
        edit.setText(text);
    }

    static void click(Activity activity, String viewName) {
        activity.findViewById(WelrizoGetView.getViewId(activity, viewName)).performClick();
        // Runs what the click posted to the main looper, so the caller can assert on its effects
        // right away.
        idle();
    }

    /** Gives a request that should not exist the time to go out and come back, then runs the main looper. */
    static void settle() {
        try {
            // A fixed grace period. A request that should not have gone out would have answered by
            // now, and the idle below delivers that answer before the caller checks that nothing
            // was sent.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley answers on it once the stand-in replied. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // There is a 15-second cap, and fail throws, so the loop cannot spin forever.
        long end = System.currentTimeMillis() + 15_000;
        // Idling once first lets work that is already queued satisfy the condition without any
        // sleep.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep gives the server and Volley's network thread time to answer. Only the
                // idle after it delivers that answer on the main thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A form POST to the stand-in, as the SDK sends it: the answer's text. */
    static String post(String url, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments must alternate key and value. An odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an error status, so an error answer fails the test
        // instead of being returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        } finally {
            // Disconnects even when reading fails.
            connection.disconnect();
        }
    }
}
