/*
 * Drives PayUIActivity under Robolectric and checks which channels and inputs it shows, how it
 * rejects missing input and what it passes back to payByCashcard. The screen is reached two ways:
 * through the SDK card flow, with a session logged in against VendorServer, or by calling
 * LanreVan.payByCashcard directly for a country. LanreVan.PAY_CALLS is shared static state that
 * records each payByCashcard call as a map of its arguments. Both paths end in started, which
 * waits until the screen has a channel adapter or shows a dialog.
 */
package com.lanrevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.lanrevan.pay.LanreVan;
import com.renvotro.sdk.R;
import com.renvotro.sdk.WelrizoLanreVanActivity;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.LP_URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import vendor.VendorServer;
import vendor.Wait;

/** The LanreVan payment screen, opened by LanreVan.payByCashcard for an SDK card payment. */
@RunWith(RobolectricTestRunner.class)
public class PayUIActivityTest {
    @Before
    public void clear() {
        // Calls left over from earlier tests would shift the size and index checks below, so the
        // list starts empty for each test.
        LanreVan.PAY_CALLS.clear();
    }

    /**
     * Posts the form to the login address and parses the whole reply as JSON; the "\\A" delimiter
     * makes Scanner return the entire stream as one token, and next() throws on an empty reply.
     */
    private static JSONObject login(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LP_URL.welrizo_login).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** WelrizoLanreVanActivity's SDK card path for a logged-in player: first item, OK, the stand-in's order. */
    private static PayUIActivity fromSdkCard(String channelname) throws Exception {
        // The server is started and reset before either login request is sent.
        VendorServer.start();
        VendorServer.reset();
        RenvoTroMSG.siteCode = "LZZWANDROID";
        RenvoTroMSG.gameCode = "LZZW";
        RenvoTroMSG.serverCode = "s1";
        // The two logins must run in this order: the first returns the sessionID, and the second
        // sends it as SessionID_LP to get the passport.
        WelrizoUserMSG.sessionid = login("method=js_login&username=tester&password=tester123").getString("sessionID");
        WelrizoUserMSG.passport = login("method=mobile_auth&SessionID_LP=" + WelrizoUserMSG.sessionid).getString("passport");
        WelrizoUserMSG.roleid = "role1";
        WelrizoUserMSG.channelname = channelname;
        // Both permissions are granted on the shadow application before the caller activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS);
        // Sets up a connected WiFi network as the active one; newInstance takes no type name, so
        // the next line sets it by reflection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the order's net_type
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

        WelrizoLanreVanActivity caller = Robolectric.buildActivity(WelrizoLanreVanActivity.class).setup().get();
        ListView items = caller.findViewById(R.id.mylistview);
        // The list's adapter appears only later, so the code waits for it before asking for
        // position 0.
        Wait.until(() -> items.getAdapter() != null);
        // getView builds a detached row for position 0; clicking its pay button runs the same
        // listener as a row shown in the list.
        items.getAdapter().getView(0, null, items).findViewById(R.id.btn_pay).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent. getNextStartedActivity consumes
        // each intent it returns, so the first non-null one has to be kept.
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(caller).getNextStartedActivity()) != null);
        return started(next[0]);
    }

    /** The screen opened as payByCashcard opens it, for a caller of this test in a country. */
    private static PayUIActivity open(String country, String publisher) {
        // The country decides which channels the screen offers; "xx" in the last test yields none.
        Client.setRefInfo(country, "YOUR_LANREVAN_KEY", 877, "1000");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LanreVan.getInstance().payByCashcard(caller, "passport1", "order1", "LPoint", publisher, "", null,
                new IPayCallback() {
                    @Override
                    public void onFinished(BlueMessage msg) {
                    }
                });
        return started(shadowOf(caller).getNextStartedActivity());
    }

    private static PayUIActivity started(Intent intent) {
        // The wait ends either way: with an adapter when channels exist, or with a dialog when the
        // country has none.
        PayUIActivity activity = Robolectric.buildActivity(PayUIActivity.class, intent).setup().get();
        Wait.until(() -> activity.channelAdapter != null || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    private static int background(View view) {
        // Returns the resource id the background was inflated from, so tests can compare it with
        // Utils.getResourceId.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The chosen channel and the inputs shown. */
    private static String shown(PayUIActivity a) {
        // The result is the chosen channel's label followed by the entry name of each visible
        // input, in a fixed order, e.g. "dtac bluep_dtac_pin_input bluep_dtac_serial_input".
        StringBuilder inputs = new StringBuilder(a.channelSelectView.getText());
        for (EditText input : new EditText[] { a.pinInput, a.cardPinInput, a.cardSerialInput, a.dtacPinInput,
                a.dtacSerialInput }) {
            inputs.append(input.getVisibility() == View.VISIBLE ? " " + a.getResources().getResourceEntryName(
                    input.getId()) : "");
        }
        return inputs.toString();
    }

    private static String callerAnswer() {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = popup.findViewById(R.id.title_xml);
        // Returns null unless the latest alert is showing and has a title_xml view, so a dismissed
        // answer popup does not satisfy a later wait.
        return title == null || !popup.isShowing() ? null : title.getText().toString();
    }

    @Test
    public void opensFromTheSdkCardWithThaiChannelsAndItsInputs_otherChannelShowsItsInputs() throws Exception {
        // With this channel name the screen opens on dtac, as the second assertion shows.
        PayUIActivity a = fromSdkCard("LanreVan_sdkCard_datc");
        assertEquals(Arrays.asList("12call", "truemoney", "dtac", "bluecoins", "line", "sms"), a.channels);
        assertEquals("dtac bluep_dtac_pin_input bluep_dtac_serial_input", shown(a));
        assertEquals(List.of(a.dtacPinInput, a.dtacSerialInput), List.of(a.primaryInput, a.secondaryInput));
        // Position 3 in the asserted order is bluecoins, which shows only the single PIN input.
        a.channelList.performItemClick(null, 3, 3);
        assertEquals("bluecoins bluep_pin_input", shown(a));

        // Tapping the channel label opens a popup list; picking position 4, "line", closes the
        // popup and leaves no input visible.
        a.channelSelectView.performClick();
        assertTrue(a.selectChannelPop.isShowing());
        ((ListView) a.selectChannelPop.getContentView()).performItemClick(null, 4, 4);
        assertFalse(a.selectChannelPop.isShowing());
        assertEquals("line", shown(a));
    }

    @Test
    public void emptyPinShowsTipAndPaysNothing_touchRestoresBackground() {
        PayUIActivity a = open("th", "bluecoins");
        // Submits with the PIN empty.
        a.submitButton.performClick();
        Wait.until(() -> a.errorTips != null);
        // Still 1: the submit added no call.
        assertEquals(1, LanreVan.PAY_CALLS.size()); // the call that opened the screen
        assertTrue(a.errorTips.isShowing());
        assertEquals(StringTable.getString((byte) 83), ((TextView) a.errorTips.getContentView()).getText());
        assertEquals(Utils.getResourceId(a, "drawable", "bluep_ui_input_error_bg"), background(a.pinInput));
        // The arguments are downTime, eventTime, action, x, y and metaState; an ACTION_DOWN touch
        // puts back the normal background.
        a.pinInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Utils.getResourceId(a, "drawable", "bluep_ui_input_bg"), background(a.pinInput));

        // dtac: a PIN without its serial
        a.errorTips = null;
        // Clearing errorTips first means the wait below sees the new popup, not the one from the
        // first submit. Position 2 is dtac.
        a.channelList.performItemClick(null, 2, 2);
        a.dtacPinInput.setText("1234");
        a.submitButton.performClick();
        Wait.until(() -> a.errorTips != null);
        assertEquals(StringTable.getString((byte) 84), ((TextView) a.errorTips.getContentView()).getText());
        // The error background is on the serial input, the one left empty.
        assertEquals(Utils.getResourceId(a, "drawable", "bluep_ui_input_error_bg"), background(a.dtacSerialInput));
        assertEquals(1, LanreVan.PAY_CALLS.size());
    }

    @Test
    public void pinAndSerialReachPayByCashcard_callerGetsUnpaidAnswer() throws Exception {
        PayUIActivity a = fromSdkCard("LanreVan_sdkCard_datc");
        // Drops the calls made while opening, so index 0 is this submit.
        LanreVan.PAY_CALLS.clear();
        a.dtacPinInput.setText("1234");
        a.dtacSerialInput.setText("5678");
        a.submitButton.performClick();
        // Waits for the caller's answer popup to read "Fail".
        Wait.until(() -> "Fail".equals(callerAnswer()));
        Map<String, String> call = LanreVan.PAY_CALLS.get(0);
        // cardNo is the PIN followed by the serial, "1234" + "5678" giving "12345678"; customerId
        // is the passport from the login.
        assertEquals("payByCashcard dtac 12345678 " + WelrizoUserMSG.passport + " LPoint", String.join(" ",
                call.get("method"), call.get("publisher"), call.get("cardNo"), call.get("customerId"),
                call.get("propsName")));

        // Dismissing the popup makes callerAnswer return null until the next answer, so the old
        // "Fail" cannot end the next wait early.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        a.channelList.performItemClick(null, 0, 0);
        a.pinInput.setText("9999");
        a.submitButton.performClick();
        Wait.until(() -> "Fail".equals(callerAnswer()));
        call = LanreVan.PAY_CALLS.get(1);
        // 12call sends no serial; serialNo is empty, which gives the trailing space in the
        // expected string.
        assertEquals("12call 9999 ", call.get("publisher") + " " + call.get("cardNo") + " " + call.get("serialNo"));
    }

    @Test
    public void noChannelForTheCountryShowsDialog_buttonClosesIt() {
        // "xx" has no channels, so started returns once the dialog shows.
        PayUIActivity a = open("xx", "dtac");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(Utils.getResourceId(a, "id", "bluep_no_channel_ok")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.channels.isEmpty());
    }
}
