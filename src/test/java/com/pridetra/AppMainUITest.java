/*
 * Starts AppMainUI before each test and drives it the way the game engine would, through
 * NativeHelper.invoke codes and NativeHelper's static calls. Tests check the activities and
 * services it starts, the SDK's static state, and the scripts it sends to the engine, read back
 * from the "cocos2d-x" log tag. A SecurityManager set for the whole class turns System.exit into a
 * recorded status plus a SecurityException, so exit paths can be asserted while the JVM keeps
 * running. Tests that need a player go through logIn after starting and resetting VendorServer.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.jalneza.service.FxService;
import com.renvotro.sdk.WelrizoLoginActivity;
import com.renvotro.sdk.WelrizoPayActivity;
import com.renvotro.sdk.WelrizoPayForToGameActivity;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.view.WelrizoGetView;
import com.pridetra.ext.NativeHelper;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import vendor.VendorServer;
import vendor.Wait;

/** The game's calls on AppMainUI as the app starts it: NativeHelper's static calls and NativeHelper.invoke. */
@RunWith(RobolectricTestRunner.class)
public class AppMainUITest {
    /** Exit status of the last System.exit the app tried; the JVM is kept alive. */
    static Integer exitStatus;
    /**
     * A new instance is built for each test by start.
     */
    private AppMainUI activity;

    @BeforeClass
    public static void keepTheJvm() {
        // The empty checkPermission lets every other operation through, so only exit is
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded and then the exception stops System.exit from ending the
                // JVM; it travels up out of the calling handler, which is why
                // logoutConfirmationExits catches it.
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void restoreExit() {
        // Removes the manager so later test classes run without it.
        System.setSecurityManager(null);
    }

    @Before
    public void start() {
        exitStatus = null;
        activity = Robolectric.buildActivity(AppMainUI.class).setup().get();
        // Clears the logs written during start, so index 0 of told() is the first script of this
        // test.
        ShadowLog.clear();
    }

    private static void idle() {
        // Each invoke is followed by this, so work posted to the main looper has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts the game was told through the engine's bridge. */
    private static List<String> told() {
        return ShadowLog.getLogsForTag("cocos2d-x").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Answers the login screen the game opened (3002) as the player would, with the stand-in's seed account. */
    private IntentForResult logIn(String user, String password) {
        // After 3002 and idle, the activity has asked for the login screen for a result.
        NativeHelper.invoke(3002);
        idle();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        WelrizoLoginActivity login = Robolectric.buildActivity(WelrizoLoginActivity.class, asked.intent).setup().get();
        ((TextView) login.findViewById(WelrizoGetView.getViewId(login, "edt_login_account"))).setText(user);
        ((TextView) login.findViewById(WelrizoGetView.getViewId(login, "edt_login_password"))).setText(password);
        login.findViewById(WelrizoGetView.getViewId(login, "btn_login")).performClick();
        // Waits for the login screen to finish, then returns its result code and intent to
        // AppMainUI as the answer to the original request.
        Wait.until(login::isFinishing);
        shadowOf(activity).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return asked;
    }

    @Test
    public void loginAnswerReachesTheGameAndNoAnswerAsksAgain() throws Exception {
        VendorServer.start();
        VendorServer.reset();
        IntentForResult asked = logIn("tester", "tester123");
        assertEquals(WelrizoLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("LZZWANDROID", RenvoTroMSG.siteCode);
        assertEquals("evalString: JoyE.SDKManager.WelriZo.onCallback(\"userlogin\", \"" + WelrizoUserMSG.passport
                + "\", \"tester\");", told().get(0));

        // A canceled login leads the activity to start the login screen again within 500 ms of
        // looper time.
        shadowOf(activity).receiveResult(asked.intent, AppMainUI.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(WelrizoLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void roleLoginAndFloatingButtonNeedALogin() throws Exception {
        // Before any login these calls leave roleName empty and start no service.
        NativeHelper.invoke(9, "gp-7", "s1");
        NativeHelper.invoke(3001, "r", "12", "hero", "s2");
        NativeHelper.invoke(3000);
        idle();
        assertEquals("", WelrizoUserMSG.roleName);
        assertEquals(null, shadowOf(activity).getNextStartedService());

        VendorServer.start();
        VendorServer.reset();
        logIn("tester", "tester123");
        NativeHelper.invoke(3001, "r", "12", "hero", "s2");
        NativeHelper.invoke(3000);
        idle();
        // roleid is the "gp-7" given to code 9 before the login, so it survived the login.
        assertEquals("gp-7", WelrizoUserMSG.roleid);
        assertEquals("hero", WelrizoUserMSG.roleName);
        assertEquals("12", RenvoTroMSG.glevel);
        assertEquals("s2", RenvoTroMSG.serverCode);
        assertEquals(FxService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // 3003 stops the FxService that 3001 and 3000 started.
        NativeHelper.invoke(3003);
        idle();
        assertEquals(FxService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void payAnswerReachesTheGameOrFails() throws Exception {
        VendorServer.start();
        VendorServer.reset();
        // Sets VendorServer's paid flag before the payment is made.
        VendorServer.setPaid(true);
        logIn("tester", "tester123");
        NativeHelper.invoke(3004, "{\"signCode\":\"sign\",\"userlevel\":12,\"serverid\":\"s1\",\"itemid\":\"gem60\",\"ext\":\"e1\"}");
        idle();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Only create is run; during it WelrizoPayForToGameActivity starts WelrizoPayActivity for
        // a result, which the next line picks up.
        WelrizoPayForToGameActivity forGame = Robolectric.buildActivity(WelrizoPayForToGameActivity.class, asked.intent).create().get();
        Intent payIntent = shadowOf(forGame).getNextStartedActivityForResult().intent;
        WelrizoPayActivity pay = Robolectric.buildActivity(WelrizoPayActivity.class, payIntent).setup().get();
        // The pay button is clicked only after the order text has loaded.
        Wait.until(() -> ((TextView) pay.findViewById(WelrizoGetView.getViewId(pay, "tv_pay_ordercontent"))).length() > 0);
        pay.findViewById(WelrizoGetView.getViewId(pay, "btn_pay")).performClick();
        Wait.until(pay::isFinishing);
        // Results pass back in the order they were asked for: pay to forGame, then forGame to
        // AppMainUI.
        shadowOf(forGame).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(activity).receiveResult(asked.intent, shadowOf(forGame).getResultCode(), shadowOf(forGame).getResultIntent());
        String answer = shadowOf(pay).getResultIntent().getStringExtra("resoult");
        // The game gets the "resoult" extra encoded as Base64; DEFAULT encoding adds line breaks,
        // which appear as \n escapes inside the script string.
        assertTrue(told().get(1).endsWith("(\"userpay\", \"" + WelrizoUserMSG.passport + "\", \""
                + Base64.encodeToString(answer.getBytes(), Base64.DEFAULT).replace("\n", "\\n") + "\");"));

        // A canceled answer reaches the game as "fail" instead of encoded data.
        shadowOf(activity).receiveResult(asked.intent, AppMainUI.RESULT_CANCELED, new Intent());
        assertTrue(told().get(2).endsWith("\"userpay\", \"" + WelrizoUserMSG.passport + "\", \"fail\");"));
    }

    @Test
    public void startGivesTheSystemInfo() throws Exception {
        JSONObject info = new JSONObject(NativeHelper.getSystemInfo());
        assertEquals("com.xiaorenzhixnas.lp", info.getString("PackageName"));
        assertEquals("1.0", info.getString("VersionName"));
        assertEquals("google", info.getString("ChannelName"));
        assertEquals(NativeHelper.getLanguage(), info.getString("Language"));
        assertNotNull(info.getString("DeviceName"));
    }

    @Test
    public void purchaseIsLogged() {
        AppEventsLogger.PURCHASES.clear();
        // Code 18 logs the price and currency as one purchase, "4.99 USD".
        NativeHelper.invoke(18, "item", "4.99", "USD");
        idle();
        assertEquals(List.of("4.99 USD"), AppEventsLogger.PURCHASES);
    }

    @Test
    public void logoutConfirmationExits() {
        // Code 3 shows a confirmation dialog whose message is logout_confirm_title.
        NativeHelper.invoke(3);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(com.xiaorenzhixnas.lp.R.string.logout_confirm_title), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog without any exit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(null, exitStatus);
        NativeHelper.invoke(3);
        idle();
        // The positive button leads to System.exit(0); the SecurityException thrown by checkExit
        // escapes the click or the idle and is caught here.
        try {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException expected) {
        }
        assertEquals(Integer.valueOf(0), exitStatus);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartOpensTheLauncherInANewTask() {
        // Code 1 starts AppMainUI again with FLAG_ACTIVITY_CLEAR_TASK set.
        NativeHelper.invoke(1);
        idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppMainUI.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void exitFinishesAndEnds() {
        // Code 2 finishes the activity and exits with status 0 without asking.
        NativeHelper.invoke(2);
        idle();
        assertEquals(Integer.valueOf(0), exitStatus);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headImageGoesFromAlbumOrCameraThroughCropToTheEngine() {
        // With mode "2" the head image comes from the album via ACTION_PICK.
        NativeHelper.invoke(8, "session", "2", "http://head.example/up", "auth1");
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI becomes the data of the crop request.
        shadowOf(activity).receiveResult(pick, AppMainUI.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/7", crop.getDataString());
        // The cropped bitmap comes back in the "data" extra and reaches the engine as
        // submitUserHead with the url and auth given to code 8.
        shadowOf(activity).receiveResult(crop, AppMainUI.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(told().get(0).startsWith("submitUserHead: url=http://head.example/up auth=auth1 image=/9j/"));

        // With a camera present, mode "1" asks for ACTION_IMAGE_CAPTURE.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        NativeHelper.invoke(8, "session", "1", "http://head.example/up", "auth1");
        idle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's result carries no data; the crop then reads a file whose path ends in
        // tmpCamera.jpg.
        shadowOf(activity).receiveResult(camera, AppMainUI.RESULT_OK, null);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getDataString().endsWith("tmpCamera.jpg"));
    }

    @Test
    public void networkChangeReachesTheGame() {
        // With Robolectric's default connected network the broadcast reports true and
        // networkReachable returns 1; once the active network is null the report becomes false and
        // the result 0.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(told().get(0).contains("onNetWorkChanged(true)"));
        assertEquals(1, NativeHelper.networkReachable());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(told().get(1).contains("onNetWorkChanged(false)"));
        assertEquals(0, NativeHelper.networkReachable());
    }

    @Test
    public void installReferrerIsKeptAndReported() throws Exception {
        // The referrer from the broadcast still appears in getSystemInfo after a second AppMainUI
        // is built.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        idle();
        Robolectric.buildActivity(AppMainUI.class).setup();
        assertEquals("utm_source=ads", new JSONObject(NativeHelper.getSystemInfo()).getString("referrer"));
    }

    @Test
    public void pushRegistersAndUnregisters() {
        // A repeated registration returns the same token; "*" unregisters, returning "", clearing
        // the token and resetting isXGPushRegisted.
        String token = NativeHelper.registerPush("player1");
        assertEquals(token, XGPushConfig.getToken(activity));
        assertEquals(token, NativeHelper.registerPush("player1"));
        assertEquals("", NativeHelper.registerPush("*"));
        assertEquals(null, XGPushConfig.getToken(activity));
        assertFalse(activity.isXGPushRegisted);
    }

    @Test
    public void utilityCalls() {
        // openUrl starts an ACTION_VIEW intent for the address.
        NativeHelper.openUrl("http://news.example/");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/", view.getDataString());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeHelper.md5("abc"));
        // saveBitmap returns the path of the file it wrote, which must not be empty.
        String saved = NativeHelper.saveBitmap("shot.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 100, "shots");
        assertTrue(new File(saved).length() > 0);
        assertTrue(new File(NativeHelper.getImageCachePath()).isDirectory());
        // A value stored with setValue reads back under the same key.
        NativeHelper.setValue("ww3.saved.machinecode", "m-1");
        assertEquals("m-1", NativeHelper.getValue("ww3.saved.machinecode"));
    }
}
