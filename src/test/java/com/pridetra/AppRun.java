/*
 * Asserts nothing. It starts VendorServer, prints the log to stdout and builds the launcher
 * activity the package manager names. It then prints the system info and the view tree and goes
 * through the login screen with the tester account before stopping the server.
 */
package com.pridetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import com.pridetra.ext.NativeHelper;
import com.renvotro.sdk.WelrizoLoginActivity;
import com.welrizo.view.WelrizoGetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import vendor.VendorServer;
import vendor.Wait;

/**
 * Starts the app under Robolectric as a launcher would, with the vendor stand-in up, and prints what it shows
 * and logs (the README's start command: mvn -B -q test -Dtest=AppRun). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws Exception {
        VendorServer.start();
        // Log lines print as they are written, beside the lines printed here.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("== launcher: " + launch.getComponent().getClassName());
        // The launcher's class is loaded by name; asSubclass throws if it does not extend
        // CommonActivity.
        CommonActivity game = (CommonActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(CommonActivity.class), launch).setup().get();
        System.out.println("== system info: " + NativeHelper.getSystemInfo());
        System.out.println("== shows: " + describe(game.getWindow().getDecorView(), ""));
        System.out.println("== the game asks for the login (3002)");
        NativeHelper.invoke(3002);
        // Runs the posted work so the login request has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("== opened: " + asked.intent + "; the player logs in with the stand-in's seed account");
        WelrizoLoginActivity login = Robolectric.buildActivity(WelrizoLoginActivity.class, asked.intent).setup().get();
        ((TextView) login.findViewById(WelrizoGetView.getViewId(login, "edt_login_account"))).setText("tester");
        ((TextView) login.findViewById(WelrizoGetView.getViewId(login, "edt_login_password"))).setText("tester123");
        login.findViewById(WelrizoGetView.getViewId(login, "btn_login")).performClick();
        Wait.until(login::isFinishing);
        // Hands the login result back to the game, which lets it run its login handling before the
        // server stops.
        shadowOf(game).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        VendorServer.stop();
    }

    private static String describe(View view, String indent) {
        // Prints one line per view, each child level indented two more spaces, e.g. "\nDecorView\n
        // LinearLayout".
        StringBuilder out = new StringBuilder("\n" + indent + view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
