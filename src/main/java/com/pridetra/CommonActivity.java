/*
 * Base Cocos2d-x activity that the game activity extends. onCreate stores a static weak self
 * reference and the application context, keeps the screen on, configures XGPush, and gathers
 * device and app details into a JSON string in NativeHelper.strSysInfo. It owns the static message
 * handler shared with subclasses and forwards resume and pause to push tracking. It also runs a
 * photo flow: a camera or gallery result is cropped to 144x144, encoded as Base64 JPEG and handed
 * to native submitUserHead. Destroying the activity ends the process.
 */
package com.pridetra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.pridetra.ext.InvokeHandler;
import com.pridetra.ext.NativeHelper;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class CommonActivity extends Cocos2dxActivity {

    /**
     * Static and final, so one handler outlives activity instances and is reachable from
     * subclasses and other code.
     */
    public static final InvokeHandler theMsgHandler = new InvokeHandler();
    /**
     * Held weakly so the static field does not keep a destroyed activity alive. It is cleared in
     * onDestroy.
     */
    private static WeakReference<CommonActivity> self = null;
    /**
     * The application context rather than the activity, so holding it statically keeps no activity
     * alive. It is null before the first onCreate.
     */
    private static Context context = null;
    /**
     * This stays empty unless XGPush already holds a non-empty token when onCreate runs.
     */
    public String tokenXGPush = "";
    public boolean isXGPushRegisted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NativeHelper.log("new CommonActivity");
        context = getApplicationContext();

        String thePackageName = getPackageName();
        NativeHelper.killOtherApp(this, thePackageName);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //保持屏幕高亮
        self = new WeakReference<CommonActivity>(this);

        //for XGPush
        XGPushConfig.enableDebug(this, false);
        // On API level 10 and below, the push service is started explicitly.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Context mContext = getApplicationContext();
            Intent service = new Intent(mContext, XGPushService.class);
            mContext.startService(service);
        }
        // The token is read before initCocos2dx so that it can be included in the system info
        // JSON.
        String token = XGPushConfig.getToken(this);
        if (TextUtils.isEmpty(token) == false) tokenXGPush = token;
        initCocos2dx();

        // The manifest meta-data XG_V2_ACCESS_ID must parse as a long. Otherwise parseLong throws
        // out of onCreate, since nothing here catches it.
        XGPushConfig.setAccessId(this, Long.parseLong(NativeHelper.getMetaData("XG_V2_ACCESS_ID")));
        XGPushConfig.setAccessKey(this, NativeHelper.getMetaData("XG_V2_ACCESS_KEY"));
    }

    public static Context getContext() {
       return context;
    }

    public void initSDK(String strSessionId, String strServerId)
    {
        NativeHelper.log("initSDK");

        // Reads and logs the saved machine code. The base version keeps nothing, and subclasses
        // override this to store their ids.
        String machinecode = NativeHelper.getValue("ww3.saved.machinecode");
        NativeHelper.log(machinecode);
    }

    /**
     * This shares the name of Activity.getString but takes a resource name. The id is looked up by
     * name, and "" is returned if the lookup or read throws.
     */
    public String getString(String strResCode) {
        String string = "";
        try {
            int nCode = NativeHelper.getResId(getPackageName(), "string", strResCode);
            string = getString(nCode);
            NativeHelper.log(strResCode + "=" + string);
        }
        catch (Exception e) {
            NativeHelper.log(e);
        }
        return string;
    }

    /**
     * Each group of fields has its own try block. A failing getter drops only the rest of its
     * group, while later groups still run and the JSON is still published.
     */
    private void initCocos2dx() {
        JSONObject obj = null;
        try {
            // Errors from checkSys are logged and building continues, so the sys fields below are
            // read in whatever state they were left.
            NativeHelper.checkSys();
        }
        catch (Exception ec) {
            NativeHelper.log(ec);
        }
        try {
            obj = new JSONObject();
            obj.put("FINGERPRINT", NativeHelper.sysFINGERPRINT);
            obj.put("MODEL", NativeHelper.sysMODEL);
            obj.put("PRODUCT", NativeHelper.sysPRODUCT);
            obj.put("PackageName", getPackageName());
            obj.put("VersionCode", NativeHelper.getVersionCode());
            obj.put("VersionName", NativeHelper.getVersionName());
            obj.put("BuildSerial", Build.SERIAL);
            obj.put("SDK", Build.VERSION.SDK_INT);
            obj.put("DeviceName", NativeHelper.getDeviceName());
            obj.put("DeviceVersion", NativeHelper.getDeviceVersion());
            obj.put("Country", NativeHelper.getCountry());
            obj.put("Language", NativeHelper.getLanguage());
            obj.put("ChannelName", NativeHelper.getMetaData("ChannelName"));
            obj.put("SDK_INT", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        if (obj != null) {
            try {
                obj.put("IMEI", NativeHelper.getIMEI());
                obj.put("AndroidId", NativeHelper.getAndroidId());
                obj.put("MacAddress", NativeHelper.getMacAddress());
                obj.put("Mail", NativeHelper.getMailAddress());
                obj.put("SimType", NativeHelper.getSimType());
                obj.put("WifiApn", NativeHelper.getWifiApnName());
                obj.put("Memory", getMemoryInfo());
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }
        if (obj != null) {
            try {
                obj.put("ImageCache", NativeHelper.getImageCachePath());
                if (TextUtils.isEmpty(tokenXGPush) == false) {
                    obj.put("tokenXGPush", tokenXGPush);
                }
                // "referrer" and "tokenXGPush" are added only when non-empty, so a reader must
                // treat both keys as optional.
                String refStr = NativeHelper.getValue("psreferrer");
                if (TextUtils.isEmpty(refStr) == false) {
                    obj.put("referrer", refStr);
                }
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }
        if (obj != null) {
            try {
                // Published in a static field for other code to read. It keeps its previous value
                // if this step fails.
                NativeHelper.strSysInfo = obj.toString();
                NativeHelper.log(NativeHelper.strSysInfo);
            }
            catch (Exception e) {
                NativeHelper.log(e);
            }
        }
    }

    private long getMemoryInfo(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Available system memory in bytes, as reported by ActivityManager.
        return mi.availMem;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * No-op hook that subclasses override to act on posted message codes.
     */
    public void handleMessage(int what, Bundle data) { }
    /**
     * Returns null when no instance was created or the activity has been collected.
     */
    public static CommonActivity getInstance() { return self == null ? null : self.get(); }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("debug", "----------------Base.onResume-----------------");
        // 推送服务
        XGPushManager.onActivityStarted(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("debug", "----------------Base.onPause-----------------");
        // 推送服务
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "----------------Base.onDestroy-----------------");
        super.onDestroy();
        // Clearing self first makes getInstance return null. killProcess then ends the app, so
        // nothing after super.onDestroy may rely on the process continuing.
        self = null;
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("debug", "----------------Base.onNewIntent-----------------");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    public void onPurchaseFinish(Object type) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("debug", "onActivityResult, request:" + requestCode + ", result:" + resultCode);

        boolean isOK = false;
        // The photo handler gets first refusal, and only unclaimed results reach the default
        // Activity handler.
        if (isOK == false) isOK = onPhotoSelect(requestCode, resultCode, data);
        if (isOK == false) {
            Log.d("debug",  "At last, call Activity.onActivityResult with " + requestCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        Log.d("debug", "----------------AppMainUI.onStart-----------------");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("debug", "----------------AppMainUI.onStop-----------------");
        super.onStop();
    }

    protected boolean onPhotoSelect(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Cancelled picks return false and go to the default handler.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NativeHelper.TAKE_PICTURE:
                    // The camera result is read from a fixed file, tmpCamera.jpg, in the external
                    // storage root and then sent to crop.
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmpCamera.jpg"));
                    doPhotoZoom(imageUri, NativeHelper.CLIP_PICTURE);
                    return true;
                case NativeHelper.CHOOSE_PICTURE://当选择的图片不为空的时候
                    if (data != null) {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            doPhotoZoom(originalUri, NativeHelper.CLIP_PICTURE);
                            return true;
                        }
                    }
                    // A gallery result is claimed even when it has no data or no URI, so it never
                    // reaches the default handler.
                    return true;
                case NativeHelper.CLIP_PICTURE://返回的result
                    if (data != null) {
                        doPhotoSave(data);
                    }
                    return true;
            }
        }
        return false;
    }

    public void doPhotoSave(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Because the crop request sets return-data, the cropped bitmap arrives inline in the
            // "data" extra.
            Bitmap bmp = data.getParcelableExtra("data");
            if (bmp != null) {
                ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
                // Compresses at quality 85, and the resulting bytes are Base64 encoded with line
                // wrapping.
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, imgStream);
                String strImage = Base64.encodeToString(imgStream.toByteArray(), Base64.DEFAULT);
                // The upload URL and auth are read from static InvokeHandler fields when this
                // runs.
                submitUserHead(InvokeHandler.upLoadHeadImageUrl, InvokeHandler.upLoadHeadImageAuth, strImage);
            }
        }
    }

    public void doPhotoZoom(Uri uri, int resValue) {
        try {
            // Asks for a square crop scaled to 144x144 and returned inline, with the result coming
            // back to onPhotoSelect under resValue. If no app handles the crop action, the
            // exception is logged and nothing happens.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 144);
            intent.putExtra("outputY", 144);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, resValue);
        } catch (Exception ec) {
            NativeHelper.log(ec);
        }
    }

    /**
     * Implemented in the native library and called with the Base64 JPEG from doPhotoSave.
     */
    public native void submitUserHead(String strUrl, String strAuth, String strImageData);
}
