// Stand-in for the Facebook SDK (sign-in, sharing, app events), not served as a plain jar: set-up only logs
// under the tag "Facebook".
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d("Facebook", "sdkInitialize");
    }

    public static void setApplicationId(String applicationId) {
        Log.d("Facebook", "setApplicationId " + applicationId);
    }
}
