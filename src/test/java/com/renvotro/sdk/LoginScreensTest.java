/*
 * Robolectric tests for the login screen and the screens around it: register, notice, forced bind,
 * account management, password change and customer service, all run against VendorServer. Screens
 * are built directly. Where one screen starts another for a result, started() takes the queued
 * intent, the test builds the next screen from it, and that screen's result goes back through
 * receiveResult, as the system would do. logIn drives a full account login and returns the info
 * JSON sent back with result 1024. Server switches set with setSwitch change which screen follows
 * a login, and the reset in start() clears them between tests.
 */
package com.renvotro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renvotro.sdk.AccountScreens.click;
import static com.renvotro.sdk.AccountScreens.fill;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.LP_URL;
import com.welrizo.view.WelrizoGetView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;
import vendor.Wait;

/** Login (account, register, guest, Facebook, switches), account management, password change, customer service. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Before
    public void start() throws Exception {
        VendorServer.start();
        VendorServer.reset();
        AccountScreens.resetSdk();
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    /** The login screen as AppMainUI's message 3002 starts it. */
    private static WelrizoLoginActivity loginScreen() {
        // The intent has no component; buildActivity fills it in from the class.
        Intent intent = new Intent().putExtra("siteCode", "LP").putExtra("gameCode", "lp")
                .putExtra("optiontype", "login").putExtra("packagename", "com.xiaorenzhixnas.lp");
        return Robolectric.buildActivity(WelrizoLoginActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static TextView view(Activity a, String id) {
        // IDs are resolved by name at run time through WelrizoGetView, as the screens themselves
        // do.
        return a.findViewById(WelrizoGetView.getViewId(a, id));
    }

    private static void waitToast(String text) {
        // Polls because this toast appears only after the server answers.
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen to finish and returns its result intent after checking the code. */
    private static Intent result(Activity a, int code) {
        // The result is read only after the screen is finishing; before that, no result code is
        // set.
        Wait.until(a::isFinishing);
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /** The login's answer to the game: 1024 with info. */
    private static JSONObject info(Activity login) throws Exception {
        return new JSONObject(result(login, 1024).getStringExtra("info"));
    }

    private static JSONObject logIn(String user, String password) throws Exception {
        WelrizoLoginActivity login = loginScreen();
        Sent sent = Sent.by(login);
        fill(login, "edt_login_account", user);
        fill(login, "edt_login_password", password);
        click(login, "btn_login");
        JSONObject info = info(login);
        // Checked after the answer, so the check covers every call the login made.
        sent.assertHttps();
        return info;
    }

    private static IntentForResult started(Activity a, Class<?> type, int requestCode) {
        // getNextStartedActivityForResult removes the intent from Robolectric's queue, so each
        // call sees the next screen started.
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    @Test
    public void accountLoginAnswersInfoAndIsRemembered() throws Exception {
        // Relies on the server knowing tester with password tester123.
        JSONObject info = logIn("tester", "tester123");
        assertEquals("tester", info.getString("username"));
        assertEquals(WelrizoUserMSG.passport, info.getString("passport"));
        // The info sent to the game is the same JSON kept in WelrizoUserMSG.CP_JSON.
        assertEquals(info.toString(), new JSONObject(WelrizoUserMSG.CP_JSON).toString());
        assertNotNull(WelrizoUserMSG.ck);

        WelrizoLoginActivity again = loginScreen();
        // A new login screen fills both fields from the credentials the previous login saved.
        assertEquals("tester", view(again, "edt_login_account").getText().toString());
        assertEquals("tester123", view(again, "edt_login_password").getText().toString());
    }

    @Test
    public void emptyFieldOrWrongPasswordAnswersNothing() {
        WelrizoLoginActivity login = loginScreen();
        Sent sent = Sent.by(login);
        fill(login, "edt_login_account", "tester");
        click(login, "btn_login");
        // With the password empty, the toast is shown synchronously and no request is made. settle
        // then lets any pending work run before the empty check.
        assertEquals(login.getString(R.string.login_code_empty), ShadowToast.getTextOfLatestToast());
        AccountScreens.settle();
        assertTrue(sent.calls().isEmpty());

        fill(login, "edt_login_password", "wrong-one");
        click(login, "btn_login");
        // A wrong password is answered by the server as a toast, and the screen stays open.
        waitToast("wrong password");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerFromLoginAnswersNewAccount() throws Exception {
        WelrizoLoginActivity login = loginScreen();
        click(login, "tv_login_register");
        IntentForResult toRegister = started(login, WelrizoRegisterActivity.class, 110);

        WelrizoRegisterActivity register = open(WelrizoRegisterActivity.class, toRegister.intent);
        fill(register, "edt_reg_account", "newbie");
        fill(register, "edt_reg_password", "newbie123");
        fill(register, "edt_reg_reppassword", "newbie123");
        fill(register, "edt_reg_email", "newbie@example.com");
        ((CheckBox) view(register, "checkBox1")).setChecked(true);
        click(register, "btn_reg_register");
        // The register screen's result 112 is handed back, and the login screen then finishes with
        // the new account's info.
        shadowOf(login).receiveResult(toRegister.intent, 112, result(register, 112));

        JSONObject info = info(login);
        assertEquals("newbie", info.getString("username"));
        assertEquals(WelrizoUserMSG.passport, info.getString("passport"));
    }

    @Test
    public void guestTwiceIsTheSameGuest() throws Exception {
        WelrizoLoginActivity first = loginScreen();
        click(first, "btn_login_play");
        String passport = info(first).getString("passport");
        // type_sdk records that the last login was a guest login.
        assertEquals("Login_new", WelrizoUserMSG.type_sdk);

        WelrizoLoginActivity second = loginScreen();
        click(second, "btn_login_play");
        // The second guest login reuses the remembered guest, so the passport matches.
        assertEquals(passport, info(second).getString("passport"));
    }

    @Test
    public void noticeSwitchOpensNoticeWhoseButtonEndsLogin() throws Exception {
        // Turning code_note on makes a successful login open the notice screen instead of
        // finishing.
        VendorServer.setSwitch("code_note", "1");
        WelrizoLoginActivity login = loginScreen();
        fill(login, "edt_login_account", "tester");
        fill(login, "edt_login_password", "tester123");
        click(login, "btn_login");
        // The notice is started only after the server answers, so the test waits for it.
        Wait.until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult toNote = started(login, WelrizoNoteActivity.class, 111);
        assertFalse(login.isFinishing());

        WelrizoNoteActivity note = open(WelrizoNoteActivity.class, toNote.intent);
        click(note, "btn_gogame");
        // Only once the notice's 1024 result comes back does the login screen finish with its
        // info.
        shadowOf(login).receiveResult(toNote.intent, 1024, result(note, 1024));
        assertEquals("tester", info(login).getString("username"));
    }

    @Test
    public void bindSwitchForcesBindingOnFacebookLoginNotOnAccountLogin() throws Exception {
        VendorServer.setSwitch("code_bang", "1");
        // Lets the Facebook login get a token, so with code_bang on, it goes on to the bind
        // screen.
        LoginManager.setNextToken("fb-token");
        WelrizoLoginActivity login = loginScreen();
        click(login, "btn_login_facebook");
        Wait.until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        started(login, WelrizoQZBingActivity.class, 111);
        assertEquals("Login_facebook", WelrizoUserMSG.type_sdk);
        // CP_JSON already holds the passport before any bind happens.
        assertTrue(WelrizoUserMSG.CP_JSON.contains(WelrizoUserMSG.passport));

        // The same switch does not hold back an account login, which answers the game directly.
        assertEquals("tester", logIn("tester", "tester123").getString("username"));
    }

    @Test
    public void updatePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        // Logs in first so that account management has a player and saved credentials.
        logIn("tester", "tester123");
        WelrizoAccountManage manage = open(WelrizoAccountManage.class, new Intent());
        click(manage, "btn_acountmanage_updatepassword");
        IntentForResult toUpdate = started(manage, WelrizoUpdatePasswordActivity.class, 111);

        WelrizoUpdatePasswordActivity update = open(WelrizoUpdatePasswordActivity.class, toUpdate.intent);
        fill(update, "edt_update_oldpassword", "tester123");
        fill(update, "edt_update_newpassword", "changed99");
        // A repeat that differs from the new password is refused with the format_reppassword
        // toast, and nothing is returned.
        fill(update, "edt_update_reppassword", "changed98");
        click(update, "btn_updatepassword");
        assertEquals(update.getString(R.string.format_reppassword), ShadowToast.getTextOfLatestToast());
        fill(update, "edt_update_reppassword", "changed99");
        click(update, "btn_updatepassword");
        Intent changed = result(update, 111);
        assertEquals("1000", changed.getStringExtra("code"));
        // The update's answer is passed up through account management, which returns the same
        // code.
        shadowOf(manage).receiveResult(toUpdate.intent, 111, changed);
        assertEquals("1000", result(manage, 111).getStringExtra("code"));

        WelrizoLoginActivity login = loginScreen();
        // The saved password has been replaced by the new one, as the prefilled field shows.
        assertEquals("changed99", view(login, "edt_login_password").getText().toString());
        fill(login, "edt_login_password", "tester123");
        click(login, "btn_login");
        // The old password is now refused by the server.
        waitToast("wrong password");
        assertEquals("tester", logIn("tester", "changed99").getString("username"));
    }

    @Test
    public void customerServiceFromAccountManagement() throws Exception {
        String passport = logIn("tester", "tester123").getString("passport");
        WelrizoAccountManage manage = open(WelrizoAccountManage.class, new Intent());
        click(manage, "tv_accountmanage_tel");
        Intent toService = shadowOf(manage).getNextStartedActivity();
        assertEquals(WelrizoTelServerActivity.class.getName(), toService.getComponent().getClassName());

        WelrizoTelServerActivity service = open(WelrizoTelServerActivity.class, toService);
        WebView web = service.findViewById(R.id.mywebview);
        // The page URL is CUSTOMER_SERVICE with the logged-in passport, gameCode, language and os
        // added as query parameters.
        assertEquals(LP_URL.CUSTOMER_SERVICE + "?passport=" + passport + "&gameCode=lp&language=zh_TW&os=android",
                shadowOf(web).getLastLoadedUrl());
        click(service, "tel_return");
        assertTrue(service.isFinishing());
        // Each return button finishes only its own screen.
        click(manage, "tv_accountmanage_return");
        assertTrue(manage.isFinishing());
    }
}
