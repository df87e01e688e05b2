/*
 * Builds the payment screen from the launching intent's extras, loads the channel list on a
 * background thread, then on the UI thread selects a channel and shows only the inputs that
 * channel needs. The package-private fields are shared state: PayWorker reads inputs, payment data
 * and callbacks from them on the pay thread, and the tip runnables write errorTips and input
 * backgrounds back on the UI thread. Submitting goes through startPayment.
 */
package com.lanrevan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevan.core.util.Utils;
import com.lanrevan.pay.IPayCallback;
import com.lanrevan.pay.LanreVan;

import java.util.ArrayList;
import java.util.List;

/**
 * LanreVan payment screen: the channels of the country, the inputs of the chosen channel, and submit.
 * Opened with the payment as intent extras (customerId, transactionId, propsName, publisher, ...).
 */
public class PayUIActivity extends Activity {

	// the first and the last input of the card form shown (see showChannelInputs)
	EditText primaryInput;
	EditText secondaryInput;
	EditText pinInput;
	EditText cardPinInput;
	EditText cardSerialInput;
	EditText dtacPinInput;
	EditText dtacSerialInput;
	Button submitButton;
	TextView channelSelectView;
	ListView channelList;
	ChannelAdapter channelAdapter;
	/**
	 * Starts empty and is read by showChannels on the UI thread; matching publisher against it
	 * there is case-sensitive, unlike showChannelInputs.
	 */
	List<String> channels = new ArrayList<String>();
	/**
	 * Comes from the "publisher" extra and is replaced by the first loaded channel when the list
	 * lacks it; PayWorker lowercases it to pick the pay call, so it must be non-null by submit
	 * time.
	 */
	String publisher;
	SelectChannelPop selectChannelPop;
	Bundle params;
	PaymentInfo paymentInfo;
	/**
	 * Starts as the "transactionId" extra; PayWorker overwrites it with
	 * prepareListener.onPrepared() before every payment attempt.
	 */
	String propsId;
	/**
	 * Both callbacks are set from the same LanreVan.SCREEN_CALLBACK in onCreate, so the prepare
	 * step and the payment result go to one listener.
	 */
	IPayCallback prepareListener;
	LanreVan lanreVan;
	IPayCallback callback;
	/**
	 * Each tip runnable replaces this with a new popup, so it holds only the most recently created
	 * tip.
	 */
	ErrorTips errorTips;

	interface DataCallback {
		void complete();
	}

	static class PaymentInfo {
		String customId;
		String propsName;
		String price;
		String currency;
		String scheme;
		int smsId;

		PaymentInfo(Intent intent) {
			customId = intent.getStringExtra("customerId");
			propsName = intent.getStringExtra("propsName");
			price = intent.getStringExtra("price");
			currency = intent.getStringExtra("currency");
			scheme = intent.getStringExtra("scheme");
			smsId = intent.getIntExtra("smsId", 0);
		}

		String getCustomId() {
			return customId;
		}

		String getPropsName() {
			return propsName;
		}

		String getPrice() {
			return price;
		}

		String getCurrency() {
			return currency;
		}

		String getScheme() {
			return scheme;
		}

		int getSmsId() {
			return smsId;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourceId(this, "layout", "bluep_ui_pay"));
		params = getIntent().getExtras();
		paymentInfo = new PaymentInfo(getIntent());
		propsId = getIntent().getStringExtra("transactionId");
		publisher = getIntent().getStringExtra("publisher");
		lanreVan = LanreVan.getInstance();
		callback = LanreVan.SCREEN_CALLBACK;
		prepareListener = callback;

		pinInput = (EditText) findView("bluep_pin_input");
		cardPinInput = (EditText) findView("bluep_card_pin_input");
		cardSerialInput = (EditText) findView("bluep_card_serial_input");
		dtacPinInput = (EditText) findView("bluep_dtac_pin_input");
		dtacSerialInput = (EditText) findView("bluep_dtac_serial_input");
		submitButton = (Button) findView("bluep_submit");
		channelSelectView = (TextView) findView("bluep_channel_select");
		channelList = (ListView) findView("bluep_channel_list");

		cardPinInput.setOnTouchListener(new PrimaryInputTouchListener(this));
		pinInput.setOnTouchListener(new SecondaryInputTouchListener(this));
		cardSerialInput.setOnTouchListener(new SecondaryInputTouchListener(this));
		dtacPinInput.setOnTouchListener(new DtacPinTouchListener(this));
		dtacSerialInput.setOnTouchListener(new DtacSerialTouchListener(this));
		submitButton.setOnTouchListener(new SubmitTouchListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		channelList.setOnItemClickListener(new ChannelItemClickListener(this));
		channelSelectView.setOnClickListener(new ChannelSelectClickListener(this));

		// The loader thread gets a completion callback that posts showChannels back to the UI
		// thread, since it touches views; onCreate returns without waiting for channels.
		new Thread(new ChannelLoader(this, () -> runOnUiThread(this::showChannels))).start();
	}

	private View findView(String name) {
		return findViewById(Utils.getResourceId(this, "id", name));
	}

	// the loaded channels in the list, the payment's channel chosen (else the first)
	private void showChannels() {
		if (channels.isEmpty()) {
			return;
		}
		// Example: channels [12call, dtac] with publisher "vtc" (or null) gives publisher
		// "12call", index 0 selected and the 12call PIN input shown.
		if (!channels.contains(publisher)) {
			publisher = channels.get(0);
		}
		channelAdapter = new ChannelAdapter(this, channels);
		channelAdapter.setSelectItem(channels.indexOf(publisher));
		channelList.setAdapter(channelAdapter);
		showChannelInputs(this, publisher);
	}

	void handleNoChannels() {
		// Posts to the UI thread, so it may be called from the loader or any other thread; the
		// dialog's OK button gets a DismissClickListener holding this dialog.
		runOnUiThread(() -> {
			View view = LayoutInflater.from(this).inflate(Utils.getResourceId(this, "layout", "bluep_ui_no_channel"), null);
			AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
			view.findViewById(Utils.getResourceId(this, "id", "bluep_no_channel_ok"))
					.setOnClickListener(new DismissClickListener(this, dialog));
			dialog.show();
		});
	}

	void startPayment() {
		new PayThread(this).start();
	}

	// shows the inputs of the chosen channel: a PIN (Thai and Indonesian cards), PIN and serial (Vietnamese cards, dtac)
	static void showChannelInputs(PayUIActivity activity, String publisher) {
		// Matching is on the lowercased name, so "DTAC" and "dtac" show the same inputs; publisher
		// must be non-null or toLowerCase throws.
		String channel = publisher.toLowerCase();
		boolean pin = channel.equals("bluecoins") || channel.equals("12call") || channel.equals("truemoney")
				|| channel.equals("indomog") || channel.equals("lytocard");
		boolean card = channel.equals("mobifone") || channel.equals("vinaphone") || channel.equals("viettel")
				|| channel.equals("vtc");
		boolean dtac = channel.equals("dtac");
		activity.channelSelectView.setText(publisher);
		activity.pinInput.setVisibility(pin ? View.VISIBLE : View.GONE);
		activity.cardPinInput.setVisibility(card ? View.VISIBLE : View.GONE);
		activity.cardSerialInput.setVisibility(card ? View.VISIBLE : View.GONE);
		activity.dtacPinInput.setVisibility(dtac ? View.VISIBLE : View.GONE);
		activity.dtacSerialInput.setVisibility(dtac ? View.VISIBLE : View.GONE);
		// A channel outside all three groups (e.g. "line" or "sms") hides every input yet leaves
		// both references on pinInput, as any single-PIN channel does.
		activity.primaryInput = card ? activity.cardPinInput : dtac ? activity.dtacPinInput : activity.pinInput;
		activity.secondaryInput = card ? activity.cardSerialInput : dtac ? activity.dtacSerialInput : activity.pinInput;
	}
}
