// Stand-in for the MyCard payment SDK (billing), not served as a plain jar: instead of its pay screen, the calling
// activity's onActivityResult(9999, ...) gets an unpaid answer (RESULT_CANCELED, as the back key gives), posted on
// the main looper; only after a test's own setNextPaid(true) (used once) is it paid (RESULT_OK, returnCode 1,
// payResult 3 under Config.PaySDK_Result). Each call is logged under the tag "MyCard".
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
    public static final int REQUEST_CODE = 9999;
    private static boolean nextPaid;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next payment answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
        boolean paid = nextPaid;
        nextPaid = false;
        Log.i("MyCard", "StartPayActivityForResult sandBoxMode=" + sandBoxMode + " authCode=" + authCode
                + (paid ? " -> paid" : " -> cancelled"));
        JSONObject result = new JSONObject();
        try {
            result.put("returnCode", paid ? "1" : "0");
            result.put("returnMsg", paid ? "success" : "cancelled");
            result.put("payResult", paid ? "3" : "0");
            result.put("authCode", authCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent().putExtra(Config.PaySDK_Result, result.toString());
        int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> deliver(resultCode, data));
    }

    private void deliver(int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, REQUEST_CODE, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
