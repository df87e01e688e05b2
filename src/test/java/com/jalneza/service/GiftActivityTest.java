/*
 * Checks the gift centre end to end against a local VendorServer. Before each test it registers
 * and authorises a player over HTTP with the same methods the login screen uses, copies the
 * session, passport, t and ck into WelrizoUserMSG, sets the site and game codes, logs in a role
 * and opens GiftActivity, then waits for its list to get an adapter. Dialogs, toasts, started
 * intents and the clipboard are read through Robolectric shadows. Facebook share and game-request
 * results are set ahead of each click, and Sent captures what the screen posts back.
 */
package com.jalneza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.renvotro.sdk.Sent;
import com.renvotro.sdk.R;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.LP_URL;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import vendor.VendorServer;
import vendor.Wait;

/** The gift centre of a logged-in player, against the vendor stand-in's gifts (share, invite, evaluate). */
@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {
    /**
     * Both fields are set again for each test in open().
     */
    private GiftActivity gift;
    private ListView list;

    /**
     * The server is started in every open() but stopped only here, once all tests have run.
     */
    @AfterClass
    public static void stopServer() {
        VendorServer.stop();
    }

    /**
     * setDoOutput makes the request a POST with the form as its UTF-8 body, and the whole answer
     * is parsed as one JSON object; an error status makes getInputStream throw, failing the setup.
     */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A player registered and authorised as the login screen does it, in a role, then the gift centre opened. */
    @Before
    public void open() throws Exception {
        VendorServer.start(); // in the test, once Robolectric has put Conscrypt first, whose TLS the stand-in uses
        VendorServer.reset();
        JSONObject reg = post(LP_URL.welrizo_login,
                "method=js_register&username=giftfan&password=secret1&repassword=secret1");
        // Authorisation uses the sessionID from the registration, and its answer supplies
        // passport, t and ck.
        JSONObject auth = post(LP_URL.welrizo_login, "method=mobile_auth&SessionID_LP=" + reg.getString("sessionID"));
        WelrizoUserMSG.sessionid = reg.getString("sessionID");
        WelrizoUserMSG.passport = auth.getString("passport");
        WelrizoUserMSG.t = auth.getString("t");
        WelrizoUserMSG.ck = auth.getString("ck");
        RenvoTroMSG.siteCode = "LZZWANDROID";
        RenvoTroMSG.gameCode = "LZZW";
        RenvoTroMSG.roleLogin("role-1", "hero", "10", "s1"); // the game's role login (3001)
        // setup runs create, start and resume, and the list is filled asynchronously, which is why
        // the next line waits for an adapter.
        gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
        list = gift.findViewById(R.id.lv_gift);
        Wait.until(() -> list.getAdapter() != null);
    }

    private View row(int i) {
        // Each row is built fresh with no recycled view, so the checks see exactly what getView
        // produces for that position.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Dialog nextDialog(Dialog before) {
        // The wait requires a dialog other than before to be showing, so a second click cannot be
        // satisfied by the dialog it replaced.
        Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheGiftsWithTheActionOfTheirType() {
        // The three gifts must come back in order, each action button labelled for its type.
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = {{"Share gift", "Share"}, {"Invite gift", "Invite"}, {"Review gift", "Rate"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(row(i).findViewById(R.id.tv_gift_title)));
            assertEquals(rows[i][1], text(row(i).findViewById(R.id.btn_gift_action)));
        }
    }

    @Test
    public void getShowsTheCodeToCopyOnceThenTheTakenMessage() {
        // On the first get, the dialog shows a code that starts with "SHAREFB-" followed by the
        // passport, and its positive button copies the code, toasts and closes the dialog.
        row(0).findViewById(R.id.btn_gift_get).performClick();
        Dialog dialog = nextDialog(ShadowDialog.getLatestDialog());
        assertEquals(gift.getString(R.string.gift_dialog_title), text(dialog.findViewById(R.id.tv_dialog_title)));
        String code = text(dialog.findViewById(R.id.tv_dialog_message));
        assertTrue(code, code.startsWith("SHAREFB-" + WelrizoUserMSG.passport));
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        ClipboardManager clipboard = (ClipboardManager) gift.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        assertEquals(gift.getString(R.string.gift_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A second get of the same gift opens a tip-titled dialog that repeats the code and hides
        // the negative button.
        row(0).findViewById(R.id.btn_gift_get).performClick();
        Dialog taken = nextDialog(dialog);
        assertEquals(gift.getString(R.string.gift_dialog_title_tip), text(taken.findViewById(R.id.tv_dialog_title)));
        assertTrue(text(taken.findViewById(R.id.tv_dialog_message)).contains(code));
        assertEquals(View.GONE, taken.findViewById(R.id.btn_dialog_negative).getVisibility());
    }

    @Test
    public void evaluateOpensTheEvaluationAddress() {
        row(2).findViewById(R.id.btn_gift_action).performClick();
        // The wait is needed because the activity starts only after an asynchronous step.
        Wait.until(() -> shadowOf(gift).peekNextStartedActivity() != null);
        Intent web = shadowOf(gift).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("EVALUATE", web.getStringExtra("type"));
        String url = "https://play.google.com/store/apps/details?id=com.xiaorenzhixnas.lp";
        assertEquals(url, web.getStringExtra("EVALUATE_URL"));
        // The intent is fed to a real WebViewActivity to check that it loads exactly that address.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.mywebview)).getLastLoadedUrl());
    }

    @Test
    public void shareAndInviteAnswerTheFacebookResult() {
        // With no result set ahead, the share and invite end as cancelled, and each toasts its own
        // cancel message.
        row(0).findViewById(R.id.btn_gift_action).performClick();
        assertEquals(gift.getString(R.string.gift_tip_share_cancel), ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.btn_gift_action).performClick();
        assertEquals(gift.getString(R.string.gift_tip_invite_cancel), ShadowToast.getTextOfLatestToast());

        // Once a post id is set, the share succeeds and the test waits for the thank-you toast.
        ShareDialog.setNextResult("post-1");
        row(0).findViewById(R.id.btn_gift_action).performClick();
        Wait.until(() -> "thank you, your share is recorded".equals(ShadowToast.getTextOfLatestToast()));

        // Sent is taken after the share, so its first recorded call is the invite.
        Sent sent = Sent.by(gift);
        GameRequestDialog.setNextResult("request-1", List.of("friend1", "friend2"));
        row(1).findViewById(R.id.btn_gift_action).performClick();
        Wait.until(() -> "thank you, your invitation is recorded".equals(ShadowToast.getTextOfLatestToast()));
        Sent.Call invite = sent.calls().get(0);
        // The request id is sent as fromID and the friend ids as sendID, joined by a comma:
        // "request-1" and "friend1,friend2".
        assertEquals("request-1 friend1,friend2", invite.param("fromID") + " " + invite.param("sendID"));
    }
}
