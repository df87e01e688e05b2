// Stand-in for the LanreVan payment SDK's Client (billing): keeps its reference data; init answers "200".
package com.lanrevan.pay;

import android.app.Activity;
import android.util.Log;

import com.lanrevan.interfaceClass.BlueInitCallback;

public class Client {
    public static String CONTRY_CODE = "th";
    private static int productId;

    public static void setRefInfo(String countryCode, String key, int product, String promotionId) {
        CONTRY_CODE = countryCode;
        productId = product;
    }

    public static int getProductId() {
        return productId;
    }

    public static void init(Activity activity, BlueInitCallback callback) {
        Log.d(LanreVan.TAG, "init");
        callback.initComplete("200", "success");
    }

    public static int getOperator() {
        return 0;
    }

    public static void exit() {
        Log.d(LanreVan.TAG, "exit");
    }
}
