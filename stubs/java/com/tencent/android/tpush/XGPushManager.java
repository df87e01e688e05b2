// Stand-in for Tencent XGPush (a push service, not served as a plain jar): registration makes
// the device token once, keeps it on the device and answers it; unregistering forgets it.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString(XGPushConfig.TOKEN, token).apply();
        }
        XGPushConfig.prefs(context).edit().putString("account", account).apply();
        if (callback != null) callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove(XGPushConfig.TOKEN).remove("account").apply();
    }

    public static void onActivityStarted(Activity activity) {
        Log.d("XGPush", "started " + activity.getLocalClassName());
    }

    public static void onActivityStoped(Activity activity) {
        Log.d("XGPush", "stopped " + activity.getLocalClassName());
    }
}
