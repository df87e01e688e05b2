// Stand-in for the LanreVan payment SDK (billing), not served as a plain jar: every pay call is kept in PAY_CALLS
// (method name and its arguments by name), logged under the tag "LanreVan", and answered unpaid: code 402
// "payment failed", posted on the main looper to its IPayCallback. payByCashcard with an empty card number opens the
// SDK's payment screen (com.lanrevan.ui.PayUIActivity) for that channel instead, with the call as intent extras,
// and keeps the IPayCallback in SCREEN_CALLBACK for the screen to hand on.
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanrevan.ui.PayUIActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanreVan {
    public static final String TAG = "LanreVan";
    public static final int UNPAID = 402;
    /** Each pay call: "method" and the call's arguments by name. */
    public static final List<Map<String, String>> PAY_CALLS = new ArrayList<>();
    /** The IPayCallback of the call that opened the payment screen. */
    public static IPayCallback SCREEN_CALLBACK;
    private static final LanreVan INSTANCE = new LanreVan();

    public static LanreVan getInstance() {
        return INSTANCE;
    }

    public void payByCashcard(Activity activity, String customerId, String transactionId, String propsName,
            String publisher, String cardNo, String serialNo, IPayCallback callback) {
        Map<String, String> call = record("payByCashcard", "customerId", customerId, "transactionId", transactionId,
                "propsName", propsName, "publisher", publisher, "cardNo", cardNo, "serialNo", serialNo);
        if (TextUtils.isEmpty(cardNo)) {
            SCREEN_CALLBACK = callback;
            Intent intent = new Intent(activity, PayUIActivity.class);
            for (Map.Entry<String, String> entry : call.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            activity.startActivity(intent);
            return;
        }
        answer(call, null, callback);
    }

    public void payByWallet(Activity activity, String customerId, String transactionId, String currency,
            String price, String propsName, String publisher, String scheme, boolean showLoading,
            IPayCallback callback) {
        Map<String, String> call = record("payByWallet", "customerId", customerId, "transactionId", transactionId,
                "currency", currency, "price", price, "propsName", propsName, "publisher", publisher,
                "scheme", scheme, "showLoading", String.valueOf(showLoading));
        answer(call, price, callback);
    }

    public void payByOffline(Activity activity, String transactionId, String customerId, String currency,
            String price, String propsName, String publisher, String phone, boolean showLoading,
            IPayCallback callback) {
        Map<String, String> call = record("payByOffline", "transactionId", transactionId, "customerId", customerId,
                "currency", currency, "price", price, "propsName", propsName, "publisher", publisher,
                "phone", phone, "showLoading", String.valueOf(showLoading));
        answer(call, price, callback);
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
            String propsName, boolean isShowDialog, IPayCallback callback) {
        Map<String, String> call = record("payBySMS", "transactionId", transactionId, "currency", currency,
                "price", price, "smsId", String.valueOf(smsId), "propsName", propsName,
                "isShowDialog", String.valueOf(isShowDialog));
        answer(call, price, callback);
    }

    private static Map<String, String> record(String method, String... namesAndValues) {
        Map<String, String> call = new LinkedHashMap<>();
        call.put("method", method);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            call.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        PAY_CALLS.add(call);
        Log.i(TAG, method + " " + call);
        return call;
    }

    private static void answer(Map<String, String> call, String price, IPayCallback callback) {
        String publisher = call.containsKey("publisher") ? call.get("publisher") : "sms";
        BlueMessage msg = new BlueMessage(UNPAID, "payment failed", call.get("transactionId"), price, publisher);
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(msg));
    }
}
