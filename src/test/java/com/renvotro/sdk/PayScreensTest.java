/*
 * Robolectric tests for payment. WelrizoPayForToGameActivity takes a game's request and starts
 * WelrizoPayActivity. That screen pays from the player's points, or, when the points fall short,
 * opens the channel grid, whose entries open the MyCard, MOL TH and LanreVan screens. login()
 * makes a real session on VendorServer and copies it into the static WelrizoUserMSG and
 * RenvoTroMSG fields that every screen reads. It also grants phone and SMS permissions and reports
 * a connected Wi-Fi network. LanreVan SDK calls are read from the static LanreVan.PAY_CALLS list,
 * and order pages are fetched from the server through http(). Wait polls for work that finishes
 * after a server reply.
 */
package com.renvotro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrevan.pay.LanreVan;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.LP_URL;
import com.welrizo.view.WelrizoGetView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.com.mycard.paymentsdk.MyCardSDK;
import vendor.VendorServer;
import vendor.Wait;

/** Pay for the game, the channel grid and the MyCard, MOL TH and LanreVan screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    /** A player logged in on the stand-in (tester, 1000 L-points), the game codes AppMainUI puts, a device that may pay by LanreVan. */
    @Before
    public void login() throws Exception {
        VendorServer.start(); // once Robolectric has put Conscrypt first, whose TLS the stand-in uses
        VendorServer.reset();
        // PAY_CALLS is static, so it is cleared here; otherwise payCall could return a call from
        // an earlier test.
        LanreVan.PAY_CALLS.clear();
        // Set directly because several tests open channel screens without the game screen that
        // would otherwise fill these fields.
        RenvoTroMSG.siteCode = "LZZWANDROID";
        RenvoTroMSG.gameCode = "LZZW";
        RenvoTroMSG.serverCode = "s1";
        // js_login gives a session ID. mobile_auth then trades it for the passport, t, ck and
        // sitecode that the pay screens send.
        WelrizoUserMSG.sessionid = post("method", "js_login", "username", "tester", "password", "tester123").getString("sessionID");
        JSONObject auth = post("method", "mobile_auth", "SessionID_LP", WelrizoUserMSG.sessionid);
        WelrizoUserMSG.passport = auth.getString("passport");
        WelrizoUserMSG.t = auth.getString("t");
        WelrizoUserMSG.ck = auth.getString("ck");
        WelrizoUserMSG.sitecode = auth.getString("sitecode");
        WelrizoUserMSG.roleid = "role1";
        // The LanreVan screens need READ_PHONE_STATE, and one test denies it again to check the
        // permission request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // The pay screens read the active network, so a connected Wi-Fi one is installed.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // Robolectric's networks have no type name for net_type
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    private static JSONObject post(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs become a form body, and only the values are URL-encoded. For example,
        // ("method","js_login","username","tester") gives method=js_login&username=tester. An odd
        // count of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        return new JSONObject(http(LP_URL.welrizo_login, body.toString()));
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(10_000);
        // A null form sends a GET. Writing a body makes HttpURLConnection send a POST.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes("UTF-8"));
            }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole body as one token. An empty body makes next() throw
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The stand-in's page of a LanreVan order: the transaction id is an order the stand-in made for that channel. */
    private static void assertOrder(String id, String channel) throws Exception {
        String page = http("http://pay3.sdkvendor.example/bluepayth/webPay?lpOrderID=" + id, null);
        // The page text is the failure message, so a mismatch shows what the server returned.
        assertTrue(page, page.contains(" by " + channel + "<"));
    }

    private static Intent payRequest(String itemCode) {
        Bundle bundle = new Bundle();
        // Mirrors a game's request. The first test checks that the game screen copies glevel and
        // param into RenvoTroMSG.
        bundle.putInt("state", 0);
        bundle.putString("gameid", WelrizoUserMSG.passport);
        bundle.putString("itemCode", itemCode);
        bundle.putString("siteCode", "LZZWANDROID");
        bundle.putString("gameCode", "LZZW");
        bundle.putString("serverCode", "s1");
        bundle.putString("ssionid", "sign");
        bundle.putString("packageName", RuntimeEnvironment.getApplication().getPackageName());
        bundle.putString("glevel", "12");
        bundle.putString("param", "ext1");
        return new Intent(RuntimeEnvironment.getApplication(), WelrizoPayForToGameActivity.class).putExtras(bundle);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, String name) {
        return (T) a.findViewById(WelrizoGetView.getViewId(a, name));
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    private static <A extends Activity> A open(Class<A> screen, String channel) {
        // Channel screens take their channel from the static channelname, so it is set before the
        // screen is built and stays set for later screens.
        WelrizoUserMSG.channelname = channel;
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static ListView items(Activity a) {
        ListView list = view(a, "mylistview");
        // The adapter is set only when the server's item list arrives.
        Wait.until(() -> list.getAdapter() != null);
        return list;
    }

    private static void pay(ListView list, int position) {
        // Inflates a fresh row for the position through the adapter and clicks that row's pay
        // button; the row shown on screen is not used.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn_pay).performClick();
    }

    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // one-element array instead of reading it twice.
        Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void toast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses OK on the item's confirmation popup (channel_qb_pop). */
    private static void ok() {
        // The popup appears after a server reply, so the latest dialog is polled for.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fails if a log line holds the secret. */
    private static void assertNotLogged(String secret) {
        // Scans every captured log line and reports the offending line on failure.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains(secret));
    }

    /** Volley's dispatcher threads alive in this JVM. */
    private static long volleyThreads() {
        // Counts live threads whose class is in Volley's package, as a measure of how many request
        // queues are running.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    private static Map<String, String> payCall() {
        Wait.until(() -> !LanreVan.PAY_CALLS.isEmpty());
        // Removes the oldest call, so successive calls return the SDK calls in the order they were
        // made.
        return LanreVan.PAY_CALLS.remove(0);
    }

    @Test
    public void payForTheGameWithEnoughPointsAnswersTheGameOnlyOncePaid() throws Exception {
        // create() alone is enough for the game screen to start the pay screen for a result.
        WelrizoPayForToGameActivity game = Robolectric.buildActivity(WelrizoPayForToGameActivity.class, payRequest("gem60")).create().get();
        assertEquals("12", RenvoTroMSG.glevel);
        assertEquals("ext1", RenvoTroMSG.param);
        Intent payIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        WelrizoPayActivity pay = Robolectric.buildActivity(WelrizoPayActivity.class, payIntent).setup().get();
        // The order content appears only after the server answers, so the labels below are read
        // after it.
        Wait.until(() -> !text(pay, "tv_pay_ordercontent").isEmpty());
        assertEquals("tester", text(pay, "tv_pay_account"));
        assertEquals("1000", text(pay, "tv_pay_lpoint"));
        assertEquals("LZZW(Server 1)Payment", text(pay, "tv_payactivity_title"));
        assertEquals("60 Gems", text(pay, "tv_order_title"));

        // The server has not marked the order paid, so the first tap toasts and neither screen
        // closes.
        view(pay, "btn_pay").performClick();
        toast("payment not completed");
        assertFalse(pay.isFinishing());
        assertFalse(game.isFinishing());

        VendorServer.setPaid(true);
        view(pay, "btn_pay").performClick();
        Wait.until(pay::isFinishing);
        Intent answer = shadowOf(pay).getResultIntent();
        assertEquals("1024", answer.getStringExtra("code"));
        // The pay screen's result is handed to the game screen, which answers 1024 with the pay
        // screen's resoult extra as info.
        shadowOf(game).receiveResult(payIntent, shadowOf(pay).getResultCode(), answer);
        assertEquals(1024, shadowOf(game).getResultCode());
        String info = shadowOf(game).getResultIntent().getStringExtra("info");
        assertEquals(answer.getStringExtra("resoult"), info);
        assertEquals("3000", new JSONObject(info).getString("code"));

        // the game's next request names an item the store does not know: Pay charges nothing, the game gets "fail"
        WelrizoPayForToGameActivity unknown = Robolectric.buildActivity(WelrizoPayForToGameActivity.class, payRequest("gem999")).create().get();
        Intent noItemIntent = shadowOf(unknown).getNextStartedActivityForResult().intent;
        WelrizoPayActivity noItem = Robolectric.buildActivity(WelrizoPayActivity.class, noItemIntent).setup().get();
        // The unknown-item toast is shown just from opening the screen.
        toast("unknown item");
        Sent sent = Sent.by(noItem);
        view(noItem, "btn_pay").performClick();
        assertEquals(List.of(), sent.methods());
        // Asking the server directly shows a usepoint of 60 after both screens, so the unknown
        // item added no charge.
        assertEquals(60, post("method", "js_getUser", "SessionID_LP", WelrizoUserMSG.sessionid).getJSONObject("user").getInt("usepoint"));
        view(noItem, "tv_pay_return").performClick();
        shadowOf(unknown).receiveResult(noItemIntent, shadowOf(noItem).getResultCode(), shadowOf(noItem).getResultIntent());
        // Pressing return on the unknown item leaves the game with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
    }

    @Test
    public void payScreenWithoutLoginShowsNoSpinner_resumedAgainItKeepsOneQueue() {
        // The game screen is created first so the pay screen finds the request fields it reads.
        Robolectric.buildActivity(WelrizoPayForToGameActivity.class, payRequest("gem60")).create();
        ActivityController<WelrizoPayActivity> screen = Robolectric.buildActivity(WelrizoPayActivity.class).setup();
        Wait.until(() -> !text(screen.get(), "tv_pay_ordercontent").isEmpty());
        long threads = volleyThreads();
        // Three pause, stop, restart, start and resume cycles. Afterwards the count of Volley
        // threads must fall back to at most its starting value.
        for (int i = 0; i < 3; i++) screen.pause().stop().restart().start().resume(); // back from the channel grid
        Wait.until(() -> volleyThreads() <= threads);

        // With ck null, the focus change below must not make a request or show a spinner.
        WelrizoUserMSG.ck = null; // not logged in: no request, no spinner
        Robolectric.buildActivity(WelrizoPayActivity.class).setup().windowFocusChanged(true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertFalse(spinner != null && spinner.isShowing());
    }

    @Test
    public void gameIsToldFailWhenThePayScreenClosesUnpaid() {
        WelrizoPayForToGameActivity game = Robolectric.buildActivity(WelrizoPayForToGameActivity.class, payRequest("gem60")).create().get();
        // The pay screen closes with no data, so the game finishes cancelled, and its result
        // intent carries no info.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
        assertNull(shadowOf(game).getResultIntent().getStringExtra("info"));
    }

    @Test
    public void pointsShortOpensTheChannelGridWhoseChannelsOpenTheirScreens() {
        // gem6000 costs more than the player's points, so tapping pay opens the channel grid.
        Robolectric.buildActivity(WelrizoPayForToGameActivity.class, payRequest("gem6000")).create();
        WelrizoPayActivity pay = Robolectric.buildActivity(WelrizoPayActivity.class).setup().get();
        Wait.until(() -> !text(pay, "tv_pay_ordercontent").isEmpty());
        view(pay, "btn_pay").performClick();
        Intent grid = shadowOf(pay).getNextStartedActivity();
        assertEquals(WelrizoChannelPayActivity.class.getName(), grid.getComponent().getClassName());

        WelrizoChannelPayActivity channels = Robolectric.buildActivity(WelrizoChannelPayActivity.class, grid).setup().get();
        GridView gv = view(channels, "gv_channel");
        Wait.until(() -> gv.getAdapter() != null);
        // Maps a channel name to the screen it must open. Names outside the map are clicked but
        // not checked, and seen must equal the map's size, so each mapped name has to be in the
        // grid.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("MycardIngame_mobile_DJ", WelrizoMycardActivity.class);
        screens.put("MycardPHONE_mobile_DJ", WelrizoMycardNavActivity.class);
        screens.put("12call", WelrizoMolTHActivity.class);
        screens.put("dtachappy", WelrizoMolTHActivity.class);
        screens.put("linepay", WelrizoMolTHActivity.class);
        screens.put("LanreVan_sdksms", WelrizoLanrevanNavActivity.class);
        screens.put("LanreVan_linePay", WelrizoLanreVanActivity.class);
        screens.put("LanreVan_webCard", WelrizoLanreVanActivity.class);
        int seen = 0;
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            View cell = gv.getAdapter().getView(i, null, gv);
            String name = ((TextView) cell.findViewById(R.id.tv_item)).getText().toString();
            gv.performItemClick(cell, i, i);
            Intent next = shadowOf(channels).getNextStartedActivity();
            // Clicking a cell sets channelname to the text of that cell.
            assertEquals(name, WelrizoUserMSG.channelname);
            if (screens.containsKey(name)) {
                assertEquals(name, screens.get(name).getName(), next.getComponent().getClassName());
                seen++;
            }
        }
        assertEquals(screens.size(), seen);

        view(channels, "tv_channel_tel").performClick();
        assertEquals("com.renvotro.sdk.WelrizoTelServerActivity", shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
        view(channels, "tv_channel_return").performClick();
        assertTrue(channels.isFinishing());
    }

    @Test
    public void myCardListsItemsAndPaysThroughTheMyCardStandIn() {
        WelrizoMycardActivity mycard = open(WelrizoMycardActivity.class, "MycardIngame_mobile_DJ");
        ListView list = items(mycard);
        // The server offers two items for this channel.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("150TWD=150LPoint", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item)).getText().toString());

        pay(list, 0);
        // With no payment set by setNextPaid, the MyCard SDK reports a cancel. The second attempt
        // then succeeds.
        toast(mycard.getString(R.string.mycard_code_paycancel));
        MyCardSDK.setNextPaid(true);
        pay(list, 0);
        toast("top-up success");
    }

    @Test
    public void myCardPhonePayTypesReloadTheirItems() {
        WelrizoMycardNavActivity phone = open(WelrizoMycardNavActivity.class, "MycardPHONE_mobile_DJ");
        ListView list = items(phone);
        RadioGroup types = view(phone, "an1_RadioGroup_web");
        assertEquals(2, types.getChildCount());
        Object first = list.getAdapter();
        types.getChildAt(1).performClick();
        // The second pay type loads a new adapter, so the test waits for the adapter object to
        // change.
        Wait.until(() -> list.getAdapter() != first);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("100TWD=100LPoint", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item)).getText().toString());
    }

    @Test
    public void molThCardChannelOpensTheMolWebPageAndWalletSendsTheAmount() {
        WelrizoMolTHActivity mol = open(WelrizoMolTHActivity.class, "12call");
        pay(items(mol), 0);
        Intent web = started(mol);
        assertEquals(WelrizoMolTHWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(WelrizoUserMSG.passport, web.getStringExtra("passport"));
        WelrizoMolTHWebActivity page = Robolectric.buildActivity(WelrizoMolTHWebActivity.class, web).setup().get();
        String url = shadowOf((WebView) view(page, "mywebview")).getLastLoadedUrl();
        // Parameter order matters because the check is a prefix match: passport, siteCode,
        // gameCode, serverCode, t, ck and then channel.
        assertTrue(url, url.startsWith(LP_URL.welrizo_getmolth_web + "&passport=" + WelrizoUserMSG.passport + "&siteCode="
                + web.getStringExtra("siteCode") + "&gameCode=LZZW&serverCode=s1&t=" + web.getStringExtra("t") + "&ck=" + web.getStringExtra("ck")
                + "&channel=12call&"));
        assertTrue(url, url.contains("&amount=" + web.getStringExtra("amount") + "&"));
        // The ck sent in the URL must not appear in any log line.
        assertNotLogged(web.getStringExtra("ck"));
        view(page, "tel_return").performClick();
        assertTrue(page.isFinishing());

        WelrizoMolTHActivity wallet = open(WelrizoMolTHActivity.class, "linepay");
        pay(items(wallet), 0);
        // The wallet channel skips the web page check and only the amount extra is read; its first
        // item has amount 100.
        assertEquals("100", started(wallet).getStringExtra("amount"));
    }

    @Test
    public void lanreVanSdkCardsPayOnTheirCardWithTheOrderId() throws Exception {
        // Each pair holds a channel name and the publisher value the SDK call must carry for it.
        String[][] cards = {{"LanreVan_sdkCard_datc", "dtac"}, {"LanreVan_sdkCard_blueCoin", "bluecoins"},
                {"LanreVan_sdkCard_trueMoney", "truemoney"}, {"LanreVan_sdkCard_12call", "12call"}};
        for (int i = 0; i < cards.length; i++) {
            WelrizoLanreVanActivity screen = open(WelrizoLanreVanActivity.class, cards[i][0]);
            Sent sent = Sent.by(screen);
            pay(items(screen), 0);
            // The card channels ask for confirmation before calling the SDK.
            ok();
            Map<String, String> call = payCall();
            sent.assertHttps();
            assertEquals("payByCashcard", call.get("method"));
            assertEquals(cards[i][1], call.get("publisher"));
            assertEquals(WelrizoUserMSG.passport, call.get("customerId"));
            // transactionId must be an order the server created for this channel.
            assertOrder(call.get("transactionId"), cards[i][0]);
        }
    }

    @Test
    public void lanreVanLinePayPaysTheAmountTimesHundredAndShowsTheUnpaidAnswer() throws Exception {
        pay(items(open(WelrizoLanreVanActivity.class, "LanreVan_linePay")), 0);
        Map<String, String> call = payCall();
        assertEquals("payByWallet", call.get("method"));
        // Per the test name, price is the amount times a hundred, which gives 10000 for this item.
        assertEquals("10000", call.get("price"));
        assertOrder(call.get("transactionId"), "LanreVan_linePay");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The unpaid answer is shown in a popup titled Fail.
        assertEquals("Fail", ((TextView) popup.findViewById(R.id.title_xml)).getText().toString());
    }

    @Test
    public void lanreVanWebCardAndWebSmsLoadTheStandInsPage() {
        WebView web = null;
        for (String channel : new String[] {"LanreVan_webCard", "LanreVan_websms"}) {
            WelrizoLanreVanActivity lanreVan = open(WelrizoLanreVanActivity.class, channel);
            pay(items(lanreVan), 0);
            // Only webCard asks for confirmation before opening its page.
            if (channel.equals("LanreVan_webCard")) ok();
            WelrizoLanreVanWebActivity page = Robolectric.buildActivity(WelrizoLanreVanWebActivity.class, started(lanreVan)).setup().get();
            Sent sent = Sent.by(page);
            WebView shown = web = view(page, "mywebview");
            Wait.until(() -> shadowOf(shown).getLastLoadedUrl() != null);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://pay3.sdkvendor.example/bluepayth/webPay?lpOrderID=LV"));
            sent.assertHttps();
        }

        // a page whose certificate fails stays unloaded, even when the player taps "continue"
        boolean[] proceeded = {false};
        // Simulates a certificate error on the last web view, with a handler that only records
        // whether proceed() ran. The error object is null.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's queued work, so a late proceed() would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
    }

    @Test
    public void lanreVanSmsPaysBySms() throws Exception {
        WelrizoLanrevanNavActivity screen = open(WelrizoLanrevanNavActivity.class, "LanreVan_sdksms");
        Sent sent = Sent.by(screen);
        pay(items(screen), 0);
        ok();
        Map<String, String> call = payCall();
        sent.assertHttps();
        assertNotLogged(WelrizoUserMSG.passport);
        assertEquals("payBySMS", call.get("method"));
        assertEquals("3000", call.get("price"));
        assertOrder(call.get("transactionId"), "LanreVan_sdksms");
    }

    @Test
    public void lanreVanScreensStartTheSdkOnceThePhonePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        WelrizoLanreVanActivity card = open(WelrizoLanreVanActivity.class, "LanreVan_sdkCard_12call");
        // With the permission denied, gaining focus makes the screen ask for it.
        card.onWindowFocusChanged(true);
        // an order before the grant asks for it again and takes the spinner down
        pay(items(card), 0);
        ok();
        // loadingDialog is a private field, read by reflection. The order must take it down even
        // though the SDK never ran.
        Dialog spinner = ReflectionHelpers.getField(card, "loadingDialog");
        Wait.until(() -> !spinner.isShowing());
        // No SDK call was made without the permission.
        assertTrue(LanreVan.PAY_CALLS.isEmpty());

        WelrizoLanrevanNavActivity sms = open(WelrizoLanrevanNavActivity.class, "LanreVan_sdksms");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (Activity screen : new Activity[] {card, sms}) {
            ShadowLog.clear();
            // Delivers a granted result for request code 100026. Lines logged under LanreVan.TAG
            // show that the SDK started.
            screen.onRequestPermissionsResult(100026, new String[] {Manifest.permission.READ_PHONE_STATE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            assertFalse(screen.toString(), ShadowLog.getLogsForTag(LanreVan.TAG).isEmpty()); // Client.init
        }
        // Opening the SMS screen changed the static channelname, so it is set back before paying
        // on the card screen.
        WelrizoUserMSG.channelname = "LanreVan_sdkCard_12call";
        pay(items(card), 0);
        ok();
        assertEquals("payByCashcard", payCall().get("method"));
    }
}
