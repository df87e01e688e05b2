/*
 * Runs one payment attempt on the pay thread: refreshes propsId through the prepare listener, then
 * picks the LanreVan pay call from the lowercased publisher name. Wallet, offline and SMS channels
 * are paid at once from PaymentInfo; card channels first check their inputs and, on an empty one,
 * post a tip runnable to the UI thread instead of paying. Each pay call gets the activity's
 * callback, so outcomes are reported there rather than returned. A name matching no branch does
 * nothing.
 */
package com.lanrevan.ui;

import android.text.TextUtils;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;

class PayWorker implements Runnable {

	final PayThread thread;

	PayWorker(PayThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		String prop = thread.activity.publisher
				.toLowerCase();
		// onPrepared runs before any branch, even one that later stops on an empty input, so each
		// submit asks for a fresh propsId.
		if (thread.activity.prepareListener != null) {
			thread.activity.propsId = thread.activity
					.prepareListener.onPrepared();
		}
		if ("SMS".equalsIgnoreCase(prop)) {
			thread.activity.lanreVan.payBySMS(thread.activity,
					thread.activity.propsId,
					thread.activity.paymentInfo.getCurrency(),
					thread.activity.paymentInfo.getPrice(),
					thread.activity.paymentInfo.getSmsId(),
					thread.activity.paymentInfo.getPropsName(), true,
					thread.activity.callback);
		} else if ("line".equalsIgnoreCase(prop)) {
			// payByWallet takes customId then propsId, while payByOffline takes them the other way
			// round; keep each order when editing these calls.
			thread.activity.lanreVan.payByWallet(thread.activity,
					thread.activity.paymentInfo.customId,
					thread.activity.propsId,
					thread.activity.paymentInfo.currency,
					thread.activity.paymentInfo.price,
					thread.activity.paymentInfo.propsName, prop,
					thread.activity.paymentInfo.scheme, true,
					thread.activity.callback);
		} else if ("vnbank".equalsIgnoreCase(prop)) {
			// Unlike "line", which passes the scheme extra, both bank channels pass the same fixed
			// return scheme.
			thread.activity.lanreVan.payByWallet(thread.activity,
					thread.activity.paymentInfo.customId,
					thread.activity.propsId,
					thread.activity.paymentInfo.currency,
					thread.activity.paymentInfo.price,
					thread.activity.paymentInfo.propsName, prop,
					"walletapp://return.example", true,
					thread.activity.callback);
		} else if ("idbank".equalsIgnoreCase(prop)) {
			thread.activity.lanreVan.payByWallet(thread.activity,
					thread.activity.paymentInfo.customId,
					thread.activity.propsId,
					thread.activity.paymentInfo.currency,
					thread.activity.paymentInfo.price,
					thread.activity.paymentInfo.propsName, prop,
					"walletapp://return.example", true,
					thread.activity.callback);
		} else if ("atm".equalsIgnoreCase(prop)) {
			// atm and otc make identical calls apart from prop, which carries the channel name
			// through.
			thread.activity.lanreVan.payByOffline(thread.activity,
					thread.activity.propsId,
					thread.activity.paymentInfo.customId,
					thread.activity.paymentInfo.currency,
					thread.activity.paymentInfo.price,
					thread.activity.paymentInfo.propsName, prop, "123456", true,
					thread.activity.callback);
		} else if ("otc".equalsIgnoreCase(prop)) {
			thread.activity.lanreVan.payByOffline(thread.activity,
					thread.activity.propsId,
					thread.activity.paymentInfo.customId,
					thread.activity.paymentInfo.currency,
					thread.activity.paymentInfo.price,
					thread.activity.paymentInfo.propsName, prop, "123456", true,
					thread.activity.callback);
		} else if (("bluecoins".equalsIgnoreCase(prop))
				|| ("12call".equalsIgnoreCase(prop))
				|| ("truemoney".equalsIgnoreCase(prop))
				|| ("indomog".equalsIgnoreCase(prop))
				|| ("lytocard".equalsIgnoreCase(prop))) {
			// These five channels use only pinInput and send an empty string as the serial
			// argument.
			String pin = thread.activity.pinInput.getText().toString();
			if (TextUtils.isEmpty(pin)) {
				thread.activity.runOnUiThread(new EmptyPinTips(this));
			} else {
				thread.activity.lanreVan.payByCashcard(thread.activity,
						thread.activity.paymentInfo.getCustomId(),
						thread.activity.propsId,
						thread.activity.paymentInfo.getPropsName(), prop, pin, "",
						thread.activity.callback);
			}
		} else if (("mobifone".equalsIgnoreCase(prop))
				|| ("vinaphone".equalsIgnoreCase(prop))
				|| ("viettel".equalsIgnoreCase(prop))
				|| ("vtc".equalsIgnoreCase(prop))) {
			// The PIN is checked before the serial, so with both empty only the PIN tip appears
			// and a second submit is needed to see the serial tip.
			String pin = thread.activity.cardPinInput.getText().toString();
			if (TextUtils.isEmpty(pin)) {
				thread.activity.runOnUiThread(new EmptyCardPinTips(this));
			} else {
				String serial = thread.activity.cardSerialInput.getText().toString();
				if (TextUtils.isEmpty(serial)) {
					thread.activity.runOnUiThread(new EmptyCardSerialTips(this));
				} else {
					thread.activity.lanreVan.payByCashcard(thread.activity,
							thread.activity.paymentInfo.getCustomId(),
							thread.activity.propsId,
							thread.activity.paymentInfo.getPropsName(), prop, pin,
							serial, thread.activity.callback);
				}
			}
		} else if ("dtac".equalsIgnoreCase(prop)) {
			// Same check order as the card branch, but a full pair is sent as one PIN: "1234" and
			// "5678" become "12345678", with an empty serial argument.
			String pin = thread.activity.dtacPinInput.getText().toString();
			if (TextUtils.isEmpty(pin)) {
				thread.activity.runOnUiThread(new EmptyDtacPinTips(this));
			} else {
				String serial = thread.activity.dtacSerialInput
						.getText().toString();
				if (TextUtils.isEmpty(serial)) {
					// Marks the empty second field as invalid
					thread.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Same steps as EmptyCardSerialTips, anchored to dtacSerialInput and
							// run on the UI thread.
							thread.activity.errorTips = new ErrorTips(thread.activity);
							thread.activity.errorTips.showTips(thread.activity.dtacSerialInput,
									StringTable.getString((byte) 84));
							thread.activity.dtacSerialInput
									.setBackgroundResource(Utils.getResourceId(thread.activity,
											"drawable", "bluep_ui_input_error_bg"));
						}
					});
				} else {
					// Both dtac fields are sent joined as one value
					thread.activity.lanreVan.payByCashcard(thread.activity,
							thread.activity.paymentInfo.getCustomId(),
							thread.activity.propsId,
							thread.activity.paymentInfo.getPropsName(), prop,
							pin.concat(serial), "", thread.activity.callback);
				}
			}
		}
	}
}
