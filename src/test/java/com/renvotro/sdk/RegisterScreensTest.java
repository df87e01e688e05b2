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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vendor.VendorServer;

/** Register (WelrizoRegisterActivity) and its rules screen, the vendor stand-in answering over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {
    @Before
    public void start() throws Exception {
        AccountScreens.resetSdk();
        VendorServer.start();
        VendorServer.reset();
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    private static WelrizoRegisterActivity open() {
        return Robolectric.buildActivity(WelrizoRegisterActivity.class).setup().get();
    }

    private static void fillForm(WelrizoRegisterActivity activity, String name, String password, String repeat,
            boolean rulesTicked) {
        fill(activity, "edt_reg_account", name);
        fill(activity, "edt_reg_password", password);
        fill(activity, "edt_reg_reppassword", repeat);
        fill(activity, "edt_reg_email", name + "@mail.example");
        // The box is set directly, so the rules screen is never opened here.
        CheckBox rules = activity.findViewById(R.id.checkBox1);
        rules.setChecked(rulesTicked);
    }

    private static String string(WelrizoRegisterActivity activity, String name) {
        return WelrizoGetView.findStringByName(activity, name);
    }

    @Test
    public void filledFormRegistersAndReturnsThePassport() throws Exception {
        WelrizoRegisterActivity activity = open();
        Sent sent = Sent.by(activity);
        String name = newName("reg");
        fillForm(activity, name, "secret1", "secret1", true);
        click(activity, "btn_reg_register");
        // Registering ends only after two calls, js_register and then mobile_auth, so the wait is
        // for the finish.
        waitUntil("the register answer", activity::isFinishing);

        assertEquals(List.of("js_register", "mobile_auth"), sent.methods());
        sent.assertHttps();
        assertEquals(name, sent.get(0).param("username"));
        assertEquals(WelrizoUserMSG.sessionid, sent.get(1).param("SessionID_LP"));
        // The answer is result code 112, with extra "code" = "1024" and extra "resoult" (spelled
        // that way) holding the mobile_auth JSON.
        assertEquals(112, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1024", result.getStringExtra("code"));
        JSONObject answer = new JSONObject(result.getStringExtra("resoult"));
        assertEquals("1406", answer.getString("code"));
        assertEquals(name, answer.getString("username"));
        String passport = answer.getString("passport");
        assertFalse(passport.isEmpty());
        assertEquals(passport, WelrizoUserMSG.passport);
        assertEquals("Register_base", WelrizoUserMSG.type_sdk);
        // After a successful register, the name and the password as typed are stored under these
        // preference keys.
        assertEquals(name, SharedPreferencesUtil.get(activity, "lunplayusername"));
        assertEquals("secret1", SharedPreferencesUtil.get(activity, "lunplaypassword"));

        // the new account signs in with what it registered
        JSONObject login = new JSONObject(AccountScreens.post(AccountScreens.LOGIN_GAMEPORTAL,
                "method", "js_login", "username", name, "password", "secret1"));
        assertEquals("1400", login.getString("code"));
    }

    @Test
    public void takenNameShowsTheStandInsRefusal() throws Exception {
        // The first register must succeed (112) so that the second one, under the same name, is
        // refused.
        String name = newName("dup");
        WelrizoRegisterActivity first = open();
        fillForm(first, name, "secret1", "secret1", true);
        click(first, "btn_reg_register");
        waitUntil("the first register answer", first::isFinishing);
        assertEquals(112, shadowOf(first).getResultCode());

        WelrizoRegisterActivity second = open();
        Sent sent = Sent.by(second);
        fillForm(second, name, "other22", "other22", true);
        // Clearing the toasts leaves the refusal as the only toast the wait can see.
        ShadowToast.reset();
        click(second, "btn_reg_register");
        waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 0);

        assertEquals(List.of("js_register"), sent.methods());
        // what the stand-in answers to that name now
        JSONObject refusal = new JSONObject(AccountScreens.post(AccountScreens.LOGIN_GAMEPORTAL,
                "method", "js_register", "username", name, "password", "other22", "repassword", "other22"));
        assertNotEquals("1100", refusal.getString("code"));
        // The screen shows the server's msg unchanged and stays open.
        assertEquals(refusal.getString("msg"), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void untickedRulesBoxStopsBeforeAnyRequest() {
        WelrizoRegisterActivity activity = open();
        Sent sent = Sent.by(activity);
        // Each of these tests breaks exactly one rule, so the toast identifies which check stopped
        // it.
        fillForm(activity, newName("nor"), "secret1", "secret1", false);
        click(activity, "btn_reg_register");
        assertEquals(string(activity, "register_code_agreerule"), ShadowToast.getTextOfLatestToast());
        assertNothingSent(activity, sent);
    }

    @Test
    public void shortPasswordStopsBeforeAnyRequest() {
        WelrizoRegisterActivity activity = open();
        Sent sent = Sent.by(activity);
        // "abc" (3 characters) is refused, while "secret1" (7) passes elsewhere in this class.
        fillForm(activity, newName("sho"), "abc", "abc", true);
        click(activity, "btn_reg_register");
        assertEquals(string(activity, "format_password"), ShadowToast.getTextOfLatestToast());
        assertNothingSent(activity, sent);
    }

    @Test
    public void differentPasswordsStopBeforeAnyRequest() {
        WelrizoRegisterActivity activity = open();
        Sent sent = Sent.by(activity);
        fillForm(activity, newName("dif"), "secret1", "secret2", true);
        click(activity, "btn_reg_register");
        assertEquals(string(activity, "format_reppassword"), ShadowToast.getTextOfLatestToast());
        assertNothingSent(activity, sent);
    }

    private static void assertNothingSent(WelrizoRegisterActivity activity, Sent sent) {
        // settle lets any pending work run first, so an empty list means nothing was queued, not
        // that it was still on its way.
        AccountScreens.settle();
        assertEquals(List.of(), sent.methods());
        assertFalse(activity.isFinishing());
        // A null sessionid shows that no mobile_auth answer was stored.
        assertNull(WelrizoUserMSG.sessionid);
    }

    @Test
    public void rulesLinkOpensTheRulesAndTheyClose() {
        WelrizoRegisterActivity activity = open();
        click(activity, "tv_reg_rule");
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(110, opened.requestCode);
        Intent started = opened.intent;
        assertEquals(WelrizoRegisterUsermanageRuleActivity.class.getName(), started.getComponent().getClassName());

        WelrizoRegisterUsermanageRuleActivity rules =
                Robolectric.buildActivity(WelrizoRegisterUsermanageRuleActivity.class, started).setup().get();
        TextView content = rules.findViewById(R.id.tv_rule_content);
        assertNotNull(content.getMovementMethod());
        assertEquals(WelrizoGetView.findStringByName(rules, "rule_content"), content.getText().toString());
        // Checking for known text ensures the resource holds the real rules and is not only equal
        // to itself.
        assertTrue(content.getText().toString().contains("Fair play"));
        click(rules, "btn_ok");
        assertTrue(rules.isFinishing());

        // The same intent starts a second instance, so both btn_ok and btn_cancel are shown to
        // close the screen.
        WelrizoRegisterUsermanageRuleActivity again =
                Robolectric.buildActivity(WelrizoRegisterUsermanageRuleActivity.class, started).setup().get();
        click(again, "btn_cancel");
        assertTrue(again.isFinishing());
    }
}
