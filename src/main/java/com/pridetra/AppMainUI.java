/*
 * Connects the game's Cocos2d-x JavaScript layer to the Welrizo login and payment activities and
 * to Facebook app-event logging. Codes posted to the shared message handler arrive in
 * handleMessage, which opens login or payment, starts or stops a float button, reports a role
 * login, or logs a purchase. Results from the two activities come back through onActivityResult,
 * which parses them and sends them to the script through callJs. The passport saved after a
 * successful login gates the float button and the role report, and it is sent with every payment
 * callback.
 */
package com.pridetra;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.pridetra.ext.NativeHelper;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.tool.Welrizo_SDK;
import com.jalneza.service.FxService;
import com.renvotro.sdk.WelrizoLoginActivity;
import com.renvotro.sdk.WelrizoPayForToGameActivity;

import java.math.BigDecimal;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AppMainUI extends CommonActivity {
    /**
     * Passport from the last successful login result. It stays null until then, so messages 3000
     * and 3001 do nothing and payment callbacks carry a null id, which escapeJs turns into the
     * text "null".
     */
    private String strWelriZoId = null;
    /**
     * Session id received by initSDK, passed as the first argument of the role login report.
     */
    private String strGamePlayId = null;
    /**
     * Static so that handleMessage can log purchases for message 18. It is null until onCreate has
     * run, and message 18 checks for that.
     */
    public static AppEventsLogger logger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeHelper.log("new AppMainUI");
        Welrizo_SDK.initSDK(this,"YOUR_FACEBOOK_APP_ID"); //初始化自己游戏在Facebook申请到的APP_ID
        FacebookSdk.sdkInitialize(getApplicationContext());//初始化Facebook的Context
        logger = AppEventsLogger.newLogger(this);
    }

    @Override
    public void initSDK(String sessionId, String strServerId) {
        super.initSDK(sessionId, strServerId);
        strGamePlayId = sessionId;
    }

    public static AppMainUI getInstance() {
        // The cast only holds when the registered activity is an AppMainUI. The call returns null
        // before any onCreate and after onDestroy.
        return (AppMainUI) CommonActivity.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("debug", "----------------onResume-----------------");
        // This call is paired with deactivateApp in onPause, so session tracking follows the
        // activity's foreground time.
        AppEventsLogger.activateApp(this);  //激活Facebook数据统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("debug", "----------------onPause-----------------");
        AppEventsLogger.deactivateApp(this); //暂停Facebook统计
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "----------------onDestroy-----------------");
        // The float button is stopped before super.onDestroy because the base onDestroy ends the
        // whole process.
        Welrizo_SDK.stopFloat(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("debug", "onActivityResult, request:" + requestCode + ", result:" + resultCode);

        // This request code is the one used by the 3002 login launch in handleMessage.
        if (requestCode == 20161205)
        {
            Bundle bunde = null;
            try {
                if (data != null) bunde = data.getExtras();

                // A result code of 1024 counts as success, and "info" must hold JSON with the keys
                // "username" and "passport". A missing key throws JSONException, which falls
                // through to the retry below.
                if (bunde!=null && resultCode == 1024){
                    String str = bunde.getString("info");
                    if (str!=null) {
                        JSONObject obj = new JSONObject(str);
                        String userName = obj.getString("username");
                        strWelriZoId = obj.getString("passport");

                        // Only a non-empty passport returns early. An empty one is treated like a
                        // failed login.
                        if (TextUtils.isEmpty(strWelriZoId) == false){
                            callJs("userlogin", strWelriZoId, userName);
                            return;
                        }
                    }
                }
            }
            catch (Exception ex) { NativeHelper.log(ex);}

            // This is reached on every login that does not succeed: null data, another result
            // code, missing info, bad JSON or an empty passport. After 500 ms it posts 3002, the
            // code that opens login again, so the player is prompted until a login succeeds.
            theMsgHandler.postDelayed(new Runnable() {
                public void run() {
                    theMsgHandler.sendEmptyMessage(3002);
                }
            }, 500);
        }
        else if (requestCode == 20161206) {
            Bundle bunde = null;
            try {
                if (data != null) bunde = data.getExtras();

                if (bunde!=null && resultCode == 1024){
                    String str = bunde.getString("info");
                    // When the success result has no info, a fixed default payload is sent, so the
                    // script still gets a "userpay" success callback.
                    if (str == null) str = "e30K";

                    if (str!=null) {
                        // Base64 lets the raw result travel as one string argument. DEFAULT wraps
                        // lines with newline characters, and escapeJs turns these into \n escapes
                        // so the JS literal stays on one line.
                        String payData = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
                        callJs("userpay", strWelriZoId, payData);
                    }
                }
                else callJs("userpay", strWelriZoId, "fail");
            }
            catch (Exception ex) { NativeHelper.log(ex);}
        }
        else {
            // Other request codes go to CommonActivity, which handles the camera, gallery and crop
            // results.
            boolean isOK = false;
            if (isOK == false) {
                Log.d("debug",  "At last, call Activity.onActivityResult with " + requestCode);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void callJs(final String funName, final String value1, final String value2)
    {
        // evalString is run on the GL thread, where the Cocos2d-x script engine lives. For
        // example, callJs("userlogin", "p1", "Bob") evaluates
        // JoyE.SDKManager.WelriZo.onCallback("userlogin", "p1", "Bob");
        getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.WelriZo.onCallback(\"" + escapeJs(funName) + "\", \"" + escapeJs(value1) + "\", \"" + escapeJs(value2) + "\");");
                }
                catch (Exception ex) {
                    NativeHelper.log(ex);
                    // If evaluation fails, message 3002 is posted, which reopens login.
                    theMsgHandler.sendEmptyMessage(3002);
                }
            }
        });
    }

    // Escapes a value for use inside a double-quoted JS string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into "null". Backslashes are replaced first so that the
        // backslashes added for quotes and line breaks are not doubled again. For example, the
        // input a"b becomes a\"b.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void handleMessage(int what, Bundle data) {
        // Codes 10 to 17 are ignored here.
        if (what == 10 ||
                what == 11 ||
                what == 12 ||
                what == 13 ||
                what == 14 ||
                what == 15 ||
                what == 16 ||
                what == 17) return;
        try {
            if (what == 18) {
                // msg2 is a decimal price string and msg3 is an ISO 4217 currency code. A bad
                // price makes BigDecimal throw and an unknown code makes Currency throw; both are
                // caught and logged below.
                String price = data.getString("msg2");
                String theCurrency = data.getString("msg3");

                if (logger != null && price != null && theCurrency != null) {
                    logger.logPurchase(new BigDecimal(price), Currency.getInstance(theCurrency));
                }
            }
            else if (what == 3000) {
                if (TextUtils.isEmpty(strWelriZoId) == false){
                    // The float button is only shown after a login has stored a passport.
                    FxService.startFloatButton(this);
                }
            }
            else if (what == 3001) {
                if (TextUtils.isEmpty(strWelriZoId) == false){
                    String strLevel = data.getString("msg2");
                    String strUserName = data.getString("msg3");
                    String strServerCode = data.getString("msg4");

                    NativeHelper.log(strWelriZoId);
                    NativeHelper.log(strGamePlayId);
                    NativeHelper.log(strUserName);
                    NativeHelper.log(strServerCode);
                    NativeHelper.log(strLevel);
                    // The argument order is session id, user name, level, then server code, which
                    // differs from the order of the msg keys read above.
                    RenvoTroMSG.roleLogin(strGamePlayId, strUserName, strLevel, strServerCode);
                }
            }
            else if (what == 3002) {
                Bundle bundle = new Bundle();
                // This siteCode and gameCode pair is repeated in the 3004 payment bundle.
                bundle.putString("siteCode", "LZZWANDROID");    //SDK appcode
                bundle.putString("gameCode", "LZZW");    //SDK 渠道
                bundle.putString("optiontype", "login");    //登录
                bundle.putString("packagename",getPackageName());
                NativeHelper.log(bundle.toString());

                Intent intent = new Intent(this, WelrizoLoginActivity.class);
                intent.putExtras(bundle);
                // The result returns to onActivityResult under 20161205.
                this.startActivityForResult(intent, 20161205);
            }
            else if (what == 3003) {
                Welrizo_SDK.stopFloat(this);
            }
            else if (what == 3004) {
                // msg1 is a JSON order with signCode, userlevel, serverid, itemid and ext. Missing
                // keys default to "" or 0, and a null or malformed string throws, is caught below,
                // and no payment starts.
                String json = data.getString("msg1");

                JSONObject obj = new JSONObject(json);
                String payCode = null;
                int level = 0;
                String zoneName = null;
                String payName = null;
                String payExt = null;

                if (obj!=null) {
                    payCode = obj.optString("signCode", "");
                    level = obj.optInt("userlevel", 0);
                    zoneName = obj.optString("serverid", "");
                    payName = obj.optString("itemid", "");
                    payExt = obj.optString("ext", "");
                }

                Bundle bundle = new Bundle();
                bundle.putInt("state", 0);
                // This is null if no login has succeeded yet.
                bundle.putString("gameid", strWelriZoId);
                bundle.putString("itemCode", payName);    //充值项目
                bundle.putString("siteCode", "LZZWANDROID");    //玩家渠道id 和登录一致
                bundle.putString("gameCode", "LZZW");    //SDK gametag
                bundle.putString("serverCode", zoneName);    //目前游戏玩家所在区服代码
                bundle.putString("ssionid", payCode);    //玩家session验证码
                bundle.putString("packageName", getPackageName());    //游戏包名
                // The level is sent as text, so for example 12 becomes "12".
                bundle.putString("glevel", "" + level);    //用户等级
                bundle.putString("param", payExt);
                NativeHelper.log(strWelriZoId);
                NativeHelper.log(strGamePlayId);
                NativeHelper.log(bundle.toString());

                Intent intent = new Intent(this, WelrizoPayForToGameActivity.class);
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under 20161206, which always answers
                // the script with a "userpay" callback.
                this.startActivityForResult(intent, 20161206);
            }
        }
        catch (Exception ex) {
            NativeHelper.log(ex);
        }
    }
}
