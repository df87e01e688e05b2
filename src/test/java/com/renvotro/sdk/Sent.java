package com.renvotro.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a screen sent: every request its own Volley queue (the activity's {@code mQueue}) handled, in order,
 * with its form parameters; requests still on their way count too.
 */
public final class Sent {
    /** One request: the path it went to and its form parameters. */
    public static final class Call {
        final String url;
        final Map<String, String> params;

        Call(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        String path() {
            return URI.create(url).getPath();
        }

        /** The form's {@code method}, or the path for a request without one. */
        String method() {
            String method = params.get("method");
            return method != null ? method : path();
        }

        public String param(String key) {
            return params.get(key);
        }

        @Override
        public String toString() {
            return url + " " + params;
        }
    }

    /**
     * finished is guarded by its own monitor, because the finish listener may run on a thread
     * other than the test's.
     */
    private final RequestQueue queue;
    private final List<Call> finished = new ArrayList<>();

    private Sent(RequestQueue queue) {
        this.queue = queue;
        // Requests that finished before by() are not recorded. Ones still queued at that time
        // appear through calls().
        queue.addRequestFinishedListener(request -> {
            synchronized (finished) {
                finished.add(call(request));
            }
        });
    }

    /** Starts recording what the activity's queue sends from now on. */
    public static Sent by(Activity activity) {
        try {
            // The field must be declared on the activity's own class, not a superclass. Otherwise
            // the test fails with an AssertionError.
            Field field = activity.getClass().getDeclaredField("mQueue");
            field.setAccessible(true);
            return new Sent((RequestQueue) field.get(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The requests finished so far, then those still on their way. */
    public List<Call> calls() {
        List<Call> all;
        synchronized (finished) {
            all = new ArrayList<>(finished);
        }
        // a filter that cancels nothing lists the queue's current requests
        queue.cancelAll((RequestQueue.RequestFilter) request -> {
            all.add(call(request));
            return false;
        });
        return all;
    }

    List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (Call call : calls()) methods.add(call.method());
        return methods;
    }

    Call get(int index) {
        return calls().get(index);
    }

    /** Fails unless every request went over https. */
    void assertHttps() {
        for (Call call : calls()) {
            assertTrue(call.toString(), call.url.startsWith("https://"));
        }
    }

    /**
     * Example: the body "a=1&&b" gives {a=1, b=""}. Empty pairs are skipped, and a repeated key
     * keeps its last value. A null body gives no params, so method() falls back to the path.
     */
    private static Call call(Request<?> request) {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            byte[] body = request.getBody();
            if (body != null) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            throw new AssertionError("cannot read the request to " + request.getUrl(), e);
        }
        return new Call(request.getUrl(), params);
    }
}
