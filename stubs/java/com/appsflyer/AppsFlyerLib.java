// Stand-in for the AppsFlyer SDK (tracking), not served as a plain jar: events are logged under the tag "AppsFlyer"
// and kept in EVENTS ("name " + values), so a test can read them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public static final List<String> EVENTS = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues;
        EVENTS.add(event);
        Log.i("AppsFlyer", "trackEvent " + event);
    }
}
