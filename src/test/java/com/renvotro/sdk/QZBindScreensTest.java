/*
 * Tests the forced account-binding screen and the notice screen under Robolectric, against a local
 * server started before each test. signInGuest stores a guest session's passport, t, ck and
 * sitecode in WelrizoUserMSG static fields. bind fills and submits the form, then uses Sent to
 * check that the screen sent mobile_passport_login and then upgradeUserAccount over https with
 * those values. Each test then checks how a screen ends. It either finishes with result 1024, or
 * opens the other screen with request code 110 and finishes once that screen's result is fed back.
 * The screens share state only through WelrizoUserMSG, so resetSdk runs before every test.
 */
package com.renvotro.sdk;

import static com.renvotro.sdk.AccountScreens.click;
import static com.renvotro.sdk.AccountScreens.fill;
import static com.renvotro.sdk.AccountScreens.newName;
import static com.renvotro.sdk.AccountScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.view.WelrizoGetView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import vendor.VendorServer;

/** Forced binding after login (WelrizoQZBingActivity) and the notice (WelrizoNoteActivity). */
@RunWith(RobolectricTestRunner.class)
public class QZBindScreensTest {
    /**
     * Clears the SDK's static state first so fields set by an earlier test, such as code_note or
     * code_bang, cannot change which path a screen takes.
     */
    @Before
    public void start() throws Exception {
        AccountScreens.resetSdk();
        VendorServer.start();
        VendorServer.reset();
    }

    /**
     * The server is stopped once, after every test in the class has run.
     */
    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    /** A guest signed in as the login screen leaves it: passport, t, ck and sitecode from mobile_auth. */
    private void signInGuest() throws Exception {
        // isFirst "yes" with empty id, siteCode, t and ps asks for a fresh guest; the sessionID
        // and type it returns feed the mobile_auth call below.
        JSONObject guest = new JSONObject(AccountScreens.post(AccountScreens.LOGIN_GAMEPORTAL,
                "method", "mobile_fast_login", "isFirst", "yes", "id", "", "siteCode", "", "t", "", "ps", "",
                "gameCode", AccountScreens.GAME_CODE));
        // Each login step must return its expected code, or the values copied below would be
        // missing.
        assertEquals("1400", guest.getString("code"));
        JSONObject auth = new JSONObject(AccountScreens.post(AccountScreens.LOGIN_GAMEPORTAL, "method", "mobile_auth",
                "SessionID_LP", guest.getString("sessionID"), "type", guest.getString("type"),
                "sitecode", AccountScreens.SITE_CODE, "gameCode", AccountScreens.GAME_CODE));
        assertEquals("1406", auth.getString("code"));
        // These statics are what the bind screen sends; bind compares the captured requests
        // against them.
        WelrizoUserMSG.passport = auth.getString("passport");
        WelrizoUserMSG.t = auth.getString("t");
        WelrizoUserMSG.ck = auth.getString("ck");
        WelrizoUserMSG.sitecode = auth.getString("sitecode");
        WelrizoUserMSG.type_sdk = "Login_new";
    }

    /**
     * setup() runs create, start and resume, so the views exist before the test reads or fills
     * them.
     */
    private static WelrizoQZBingActivity open() {
        return Robolectric.buildActivity(WelrizoQZBingActivity.class).setup().get();
    }

    private static void fillForm(WelrizoQZBingActivity activity, String name) {
        fill(activity, "edt_accountb_account", name);
        fill(activity, "edt_accountb_password", "forcepw1");
        fill(activity, "edt_accountb_reppassword", "forcepw1");
        fill(activity, "edt_accountb_email", name + "@mail.example");
    }

    /**
     * The recorder must be attached before the click, because requests that finish earlier would
     * not be in its list.
     */
    private static void bind(WelrizoQZBingActivity activity) throws Exception {
        Sent sent = Sent.by(activity);
        String name = newName("qzb");
        fillForm(activity, name);
        click(activity, "btn_accountbing");
        // A successful bind ends one of two ways: the screen finishes, or it starts the notice for
        // a result. The wait accepts either.
        waitUntil("the forced bind", () -> activity.isFinishing()
                || shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Exactly two requests, in this order: the passport login first, then the upgrade.
        assertEquals(List.of("mobile_passport_login", "upgradeUserAccount"), sent.methods());
        sent.assertHttps();
        Sent.Call passportLogin = sent.get(0);
        assertEquals(WelrizoUserMSG.passport, passportLogin.param("passport"));
        assertEquals(WelrizoUserMSG.t, passportLogin.param("t"));
        assertEquals(WelrizoUserMSG.ck, passportLogin.param("ck"));
        // The upgrade carries the current sessionid and the name typed into the form.
        assertEquals(WelrizoUserMSG.sessionid, sent.get(1).param("SessionID_LP"));
        assertEquals(name, sent.get(1).param("username"));
        // the stand-in toasted "bound" (1108), and the bound account signs in with its new name
        JSONObject login = new JSONObject(AccountScreens.post(AccountScreens.LOGIN_GAMEPORTAL,
                "method", "js_login", "username", name, "password", "forcepw1"));
        assertEquals("1400", login.getString("code"));
    }

    @Test
    public void forcedBindReturns1024() throws Exception {
        signInGuest();
        WelrizoQZBingActivity activity = open();
        // The expected title is looked up by resource name, so the test does not depend on the
        // string's text.
        assertEquals(WelrizoGetView.findStringByName(activity, "qbbang_code_play"),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // On the forced-bind screen the return view stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_accountbing_return).getVisibility());
        bind(activity);
        assertTrue(activity.isFinishing());
        // With no notice pending, the screen itself ends with 1024.
        assertEquals(1024, shadowOf(activity).getResultCode());
    }

    @Test
    public void forcedBindOpensTheNoticeWhenThereIsOne() throws Exception {
        signInGuest();
        // code_note "1" makes a successful bind open the notice instead of finishing.
        WelrizoUserMSG.code_note = "1";
        // The literal "/n" is shown as a newline, and the text gets three tabs in front, as the
        // assertion below shows.
        WelrizoUserMSG.code_note_content = "Server upkeep tonight./nSee www.gameportal.example for news.";
        WelrizoQZBingActivity activity = open();
        bind(activity);
        // The bind screen stays open while it waits for the notice's result.
        assertFalse(activity.isFinishing());
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(110, opened.requestCode);
        assertEquals(WelrizoNoteActivity.class.getName(), opened.intent.getComponent().getClassName());

        // The notice is built from the captured intent, so it sees exactly what the bind screen
        // sent.
        WelrizoNoteActivity note = Robolectric.buildActivity(WelrizoNoteActivity.class, opened.intent).setup().get();
        String shown = ((TextView) note.findViewById(R.id.tv_bbs)).getText().toString();
        assertEquals("\t\t\tServer upkeep tonight.\nSee www.gameportal.example for news.", shown);
        click(note, "btn_gogame");
        assertTrue(note.isFinishing());
        assertEquals(1024, shadowOf(note).getResultCode());

        // the notice's answer reaches the bind screen, which hands 1024 on once the game was told of the login
        WelrizoUserMSG.CP_JSON = "{\"passport\":\"" + WelrizoUserMSG.passport + "\"}";
        // Delivers the notice's own result intent, with code 1024, under the request intent the
        // bind screen used.
        shadowOf(activity).receiveResult(opened.intent, 1024, shadowOf(note).getResultIntent());
        assertEquals(1024, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeReturns1024OnItsButton() {
        // The notice takes its text from the static field, so no intent is needed here.
        WelrizoUserMSG.code_note_content = "Welcome back!";
        WelrizoNoteActivity note = Robolectric.buildActivity(WelrizoNoteActivity.class).setup().get();
        assertEquals("\t\t\tWelcome back!", ((TextView) note.findViewById(R.id.tv_bbs)).getText().toString());
        click(note, "btn_gogame");
        assertTrue(note.isFinishing());
        assertEquals(1024, shadowOf(note).getResultCode());
    }

    @Test
    public void noticeOpensTheForcedBindWhenBindingIsDue() {
        WelrizoUserMSG.code_note_content = "Bind your account.";
        // code_bang "1" makes the notice's button open the forced bind instead of finishing.
        WelrizoUserMSG.code_bang = "1";
        WelrizoNoteActivity note = Robolectric.buildActivity(WelrizoNoteActivity.class).setup().get();
        click(note, "btn_gogame");
        ShadowActivity.IntentForResult opened = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(110, opened.requestCode);
        assertEquals(WelrizoQZBingActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The notice stays open until the bind screen's result arrives.
        assertFalse(note.isFinishing());

        // the bind screen's answer, once the game was told of the login, ends the notice with 1024
        WelrizoUserMSG.CP_JSON = "{\"passport\":\"p1\"}";
        // An empty Intent is enough as data, since only the code 1024 is checked afterwards.
        shadowOf(note).receiveResult(opened.intent, 1024, new Intent());
        assertTrue(note.isFinishing());
        assertEquals(1024, shadowOf(note).getResultCode());
    }
}
