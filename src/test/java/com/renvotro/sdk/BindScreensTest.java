/*
 * Robolectric tests for the bind screen WelrizoAccountBingActivity, run against the local
 * VendorServer. Each test opens the screen with a band_type extra, fills its four fields and taps
 * the bind button. It then checks the ordered server methods that Sent recorded, the saved
 * preferences and the result the screen returns. Every test starts with a reset SDK and a reset
 * server, and the server is stopped once after the class. The "play" case binds a fresh guest and
 * then tries again with the same remembered guest. The "facebook" cases cover a cancelled login
 * and a login with a token.
 */
package com.renvotro.sdk;

import static com.renvotro.sdk.AccountScreens.click;
import static com.renvotro.sdk.AccountScreens.fill;
import static com.renvotro.sdk.AccountScreens.newName;
import static com.renvotro.sdk.AccountScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.view.WelrizoGetView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vendor.VendorServer;

/** Binding a guest or a Facebook player to an account (WelrizoAccountBingActivity), the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class BindScreensTest {
    /** The address the bind screen sends to. */
    private static final String GAMESDK_LOGIN = "http://login.gamesdk.example/login.do";

    @Before
    public void start() throws Exception {
        // The guest test asserts that there is no remembered guest, and the cancel test asserts a
        // null session. So this reset must leave both empty.
        AccountScreens.resetSdk();
        VendorServer.start();
        // Reset before every test so that server state changed by one test does not leak into the
        // next.
        VendorServer.reset();
    }

    @AfterClass
    public static void stop() {
        // Runs once for the whole class, after the last test.
        VendorServer.stop();
    }

    /**
     * setup() takes the screen through create, start and resume. band_type picks the flow, and the
     * tests below check that "play" and "facebook" each show a different title.
     */
    private static WelrizoAccountBingActivity open(String bandType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelrizoAccountBingActivity.class);
        intent.putExtra("band_type", bandType);
        return Robolectric.buildActivity(WelrizoAccountBingActivity.class, intent).setup().get();
    }

    /**
     * The password and its repeat match so the form is accepted. The email is built from the name,
     * so each call fills a distinct account.
     */
    private static void fillForm(Activity activity, String name) {
        fill(activity, "edt_accountb_account", name);
        fill(activity, "edt_accountb_password", "bindpw1");
        fill(activity, "edt_accountb_reppassword", "bindpw1");
        fill(activity, "edt_accountb_email", name + "@mail.example");
    }

    private static String title(Activity activity) {
        // tv_title is read through R.id, while the expected text is looked up by name through
        // WelrizoGetView.
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void guestIsMadeRememberedAndBoundOnce() throws Exception {
        WelrizoAccountBingActivity activity = open("play");
        assertEquals(WelrizoGetView.findStringByName(activity, "account_bang_play"), title(activity));
        assertNull(SharedPreferencesUtil.getPlayLoginMSG(activity));
        Sent sent = Sent.by(activity);
        String name = newName("gst");
        fillForm(activity, name);
        click(activity, "btn_accountbing");
        // waitUntil polls until the screen is finishing, which this flow reaches only after its
        // last server call is answered.
        waitUntil("the bind", activity::isFinishing);

        // a new guest was made, remembered, found not upgraded, then bound
        assertEquals(List.of("mobile_fast_login", "js_getUser", "upgradeUserAccount"), sent.methods());
        // Covers every call recorded for this screen.
        sent.assertHttps();
        // With no remembered guest, the fast login sends isFirst=yes, while the second bind below
        // sends "no".
        assertEquals("yes", sent.get(0).param("isFirst"));
        String kept = SharedPreferencesUtil.getPlayLoginMSG(activity);
        assertNotNull(kept);
        // The remembered guest is kept as one comma-joined string of four parts. Further down,
        // these are sent back as id, siteCode, t and ps.
        String[] guest = kept.split(",");
        assertEquals(4, guest.length);
        // The user lookup and the upgrade both carry the session that the fast login left in
        // WelrizoUserMSG.sessionid.
        assertEquals(WelrizoUserMSG.sessionid, sent.get(1).param("SessionID_LP"));
        assertEquals(WelrizoUserMSG.sessionid, sent.get(2).param("SessionID_LP"));
        assertEquals(name, sent.get(2).param("username"));
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals("1000", shadowOf(activity).getResultIntent().getStringExtra("code"));
        // The bound name and password are saved under the lunplay keys.
        assertEquals(name, SharedPreferencesUtil.get(activity, "lunplayusername"));
        assertEquals("bindpw1", SharedPreferencesUtil.get(activity, "lunplaypassword"));
        // the bound account signs in with its new name
        JSONObject login = new JSONObject(AccountScreens.post(GAMESDK_LOGIN,
                "method", "js_login", "username", name, "password", "bindpw1"));
        // Logging in directly on the server with the new name proves the upgrade really happened
        // there.
        assertEquals("1400", login.getString("code"));

        // the remembered guest is upgraded now: a second bind stops at js_getUser
        ShadowToast.reset();
        // The new screen reads the guest string the first bind saved.
        WelrizoAccountBingActivity again = open("play");
        Sent sentAgain = Sent.by(again);
        fillForm(again, newName("gsu"));
        click(again, "btn_accountbing");
        // This bind does not finish the screen, so the test waits for its toast instead.
        waitUntil("the second bind's answer", () -> ShadowToast.shownToastCount() > 0);

        // js_getUser now reports the guest as upgraded, so upgradeUserAccount is not sent.
        assertEquals(List.of("mobile_fast_login", "js_getUser"), sentAgain.methods());
        Sent.Call fastLogin = sentAgain.get(0);
        assertEquals("no", fastLogin.param("isFirst"));
        // The four saved parts come back in their stored order as id, siteCode, t and ps.
        assertEquals(List.of(guest[0], guest[1], guest[2], guest[3]), List.of(fastLogin.param("id"),
                fastLogin.param("siteCode"), fastLogin.param("t"), fastLogin.param("ps")));
        assertEquals(WelrizoGetView.findStringByName(again, "accountbind_successbinged"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // The refused bind leaves the remembered guest string unchanged.
        assertEquals(kept, SharedPreferencesUtil.getPlayLoginMSG(again));
    }

    @Test
    public void facebookLoginCancelledByDefaultSendsNothing() throws Exception {
        WelrizoAccountBingActivity activity = open("facebook");
        assertEquals(WelrizoGetView.findStringByName(activity, "account_bang_facebook"), title(activity));
        Sent sent = Sent.by(activity);
        fillForm(activity, newName("fbc"));
        click(activity, "btn_accountbing");
        // No token was set with setNextToken, so the Facebook login reports a cancel, and its
        // toast is already shown when click returns.
        assertEquals("USER CANCEL", ShadowToast.getTextOfLatestToast());
        // settle lets pending work run, so the empty list below shows nothing was sent late
        // either.
        AccountScreens.settle();
        assertEquals(List.of(), sent.methods());
        assertNull(WelrizoUserMSG.sessionid);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookTokenRunsThePortSessionAndUserChain() throws Exception {
        WelrizoAccountBingActivity activity = open("facebook");
        Sent sent = Sent.by(activity);
        String name = newName("fbt");
        fillForm(activity, name);
        String token = "fb-token-" + name;
        // Set before the click so the Facebook login hands this token to the screen.
        LoginManager.setNextToken(token);
        click(activity, "btn_accountbing");
        waitUntil("the Facebook bind", activity::isFinishing);

        List<Sent.Call> calls = sent.calls();
        assertEquals(4, calls.size());
        Sent.Call port = calls.get(0);
        assertEquals("/partner/portOpenWebAccess.do", port.path());
        assertEquals("fbuserLoginGameForMobile", port.method());
        assertEquals(token, port.param("access_token"));
        // the second goes to the url portOpenWebAccess answered, which gives the session
        assertNotEquals("/partner/portOpenWebAccess.do", calls.get(1).path());
        // The session call carries no method parameter, unlike the three others.
        assertNull(calls.get(1).param("method"));
        assertEquals("js_getUser", calls.get(2).method());
        assertEquals(WelrizoUserMSG.sessionid, calls.get(2).param("SessionID_LP"));
        assertEquals("upgradeUserAccount", calls.get(3).method());
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals("1000", shadowOf(activity).getResultIntent().getStringExtra("code"));
        // The Facebook flow does not save a guest string.
        assertNull(SharedPreferencesUtil.getPlayLoginMSG(activity));
    }
}
