package com.lanrevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The LanreVan payment screen, opened as LanreVan.payByCashcard opens it for an SDK card payment. */
@RunWith(RobolectricTestRunner.class)
public class PayUIActivityTest {
    private BlueMessage answer;

    @Before
    public void clear() {
        LanreVan.PAY_CALLS.clear();
    }

    private PayUIActivity open(String country, String publisher) {
        Client.setRefInfo(country, "YOUR_LANREVAN_KEY", 877, "1000");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LanreVan.getInstance().payByCashcard(caller, "passport1", "order1", "LPoint", publisher, "", null,
                new IPayCallback() {
                    @Override
                    public void onFinished(BlueMessage msg) {
                        answer = msg;
                    }
                });
        PayUIActivity activity = Robolectric.buildActivity(PayUIActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.channelAdapter != null || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String shown(PayUIActivity a) {
        StringBuilder inputs = new StringBuilder(a.channelSelectView.getText());
        for (EditText input : new EditText[] { a.pinInput, a.cardPinInput, a.cardSerialInput, a.dtacPinInput,
                a.dtacSerialInput }) {
            inputs.append(input.getVisibility() == View.VISIBLE ? " " + a.getResources().getResourceEntryName(
                    input.getId()) : "");
        }
        return inputs.toString();
    }

    private void submit(PayUIActivity a, int payCalls) {
        a.submitButton.performClick();
        waitFor(() -> a.errorTips != null || LanreVan.PAY_CALLS.size() == payCalls && answer != null);
    }

    @Test
    public void opensWithThaiChannelsAndChosenInputs_otherChannelShowsItsInputs() {
        PayUIActivity a = open("th", "dtac");
        assertEquals(Arrays.asList("12call", "truemoney", "dtac", "bluecoins", "line", "sms"), a.channels);
        assertEquals("dtac bluep_dtac_pin_input bluep_dtac_serial_input", shown(a));
        a.channelList.performItemClick(null, 3, 3);
        assertEquals("bluecoins bluep_pin_input", shown(a));

        a.channelSelectView.performClick();
        assertTrue(a.selectChannelPop.isShowing());
        ((ListView) a.selectChannelPop.getContentView()).performItemClick(null, 4, 4);
        assertFalse(a.selectChannelPop.isShowing());
        assertEquals("line", shown(a));
    }

    @Test
    public void emptyPinShowsTipAndPaysNothing_touchRestoresBackground() {
        PayUIActivity a = open("th", "bluecoins");
        submit(a, 1);
        assertEquals(1, LanreVan.PAY_CALLS.size());
        assertTrue(a.errorTips.isShowing());
        assertEquals(StringTable.getString((byte) 83), ((TextView) a.errorTips.getContentView()).getText());
        assertEquals(Utils.getResourceId(a, "drawable", "bluep_ui_input_error_bg"), background(a.pinInput));
        a.pinInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Utils.getResourceId(a, "drawable", "bluep_ui_input_bg"), background(a.pinInput));

        // dtac: a PIN without its serial
        a.errorTips = null;
        a.channelList.performItemClick(null, 2, 2);
        a.dtacPinInput.setText("1234");
        submit(a, 1);
        assertEquals(StringTable.getString((byte) 84), ((TextView) a.errorTips.getContentView()).getText());
        assertEquals(Utils.getResourceId(a, "drawable", "bluep_ui_input_error_bg"), background(a.dtacSerialInput));
        assertEquals(1, LanreVan.PAY_CALLS.size());
    }

    @Test
    public void pinAndSerialReachPayByCashcard_callerGetsUnpaidAnswer() {
        PayUIActivity a = open("th", "dtac");
        a.dtacPinInput.setText("1234");
        a.dtacSerialInput.setText("5678");
        submit(a, 2);
        Map<String, String> call = LanreVan.PAY_CALLS.get(1);
        assertEquals("payByCashcard dtac 12345678 passport1 LPoint", String.join(" ", call.get("method"),
                call.get("publisher"), call.get("cardNo"), call.get("customerId"), call.get("propsName")));
        assertEquals(LanreVan.USER_CANCEL, answer.getCode());

        answer = null;
        a.channelList.performItemClick(null, 0, 0);
        a.pinInput.setText("9999");
        submit(a, 3);
        call = LanreVan.PAY_CALLS.get(2);
        assertEquals("12call 9999 ", call.get("publisher") + " " + call.get("cardNo") + " " + call.get("serialNo"));
        assertEquals(LanreVan.USER_CANCEL, answer.getCode());
        assertNull(a.errorTips);
    }

    @Test
    public void noChannelForTheCountryShowsDialog_buttonClosesIt() {
        PayUIActivity a = open("xx", "dtac");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(Utils.getResourceId(a, "id", "bluep_no_channel_ok")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.channels.isEmpty());
    }
}
