// Stand-in for the Facebook SDK's AppEventsLogger (app events): logs under the tag "Facebook" and keeps the
// purchases it was handed in PURCHASES, so a test can read them.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final String TAG = "Facebook";
    /** Each logged purchase, e.g. "9.99 USD". */
    public static final List<String> PURCHASES = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        String purchase = purchaseAmount.toPlainString() + " " + currency.getCurrencyCode();
        PURCHASES.add(purchase);
        Log.i(TAG, "logPurchase " + purchase);
    }
}
