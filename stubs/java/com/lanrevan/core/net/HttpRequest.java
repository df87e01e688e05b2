// Stand-in for the LanreVan payment SDK (billing): its server is not reached; a request is answered here.
// "fwflag=channel" answers {"channels":[...]}, the channels of the query's countryCode (none for other countries).
package com.lanrevan.core.net;

import android.content.Context;
import android.net.Uri;

import com.lanrevan.core.exception.RequestException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    private static final Map<String, List<String>> CHANNELS = new HashMap<>();

    static {
        CHANNELS.put("th", Arrays.asList("12call", "truemoney", "dtac", "bluecoins", "line", "sms"));
        CHANNELS.put("vn", Arrays.asList("mobifone", "vinaphone", "viettel", "vtc", "vnbank", "sms"));
        CHANNELS.put("id", Arrays.asList("indomog", "lytocard", "idbank", "atm", "otc", "sms"));
    }

    private final String body;

    private HttpRequest(String body) {
        this.body = body;
    }

    public static HttpRequest request(Context context, String sign, String query, String postData)
            throws RequestException {
        Uri uri = Uri.parse("?" + query);
        if (!"channel".equals(uri.getQueryParameter("fwflag"))) {
            throw new RequestException("unknown request: " + query);
        }
        List<String> channels = CHANNELS.get(uri.getQueryParameter("countryCode"));
        JSONObject answer = new JSONObject();
        try {
            answer.put("channels", new JSONArray(channels == null ? Collections.emptyList() : channels));
        } catch (org.json.JSONException e) {
            throw new RequestException(e.getMessage());
        }
        return new HttpRequest(answer.toString());
    }

    public String getBody() {
        return body;
    }
}
