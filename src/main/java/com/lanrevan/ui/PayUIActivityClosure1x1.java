package com.lanrevan.ui;

import android.content.Context;
import android.text.TextUtils;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;

class PayUIActivityClosure1x1 implements java.lang.Runnable {

	final PayUIActivity$1 parent;

	PayUIActivityClosure1x1(PayUIActivity$1 parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void run() {
		String prop = parent.activity.publisher
				.toLowerCase();
		if (parent.activity.prepareListener != null) {
			parent.activity.propsId = parent.activity
					.prepareListener.onPrepared();
		}
		if ("SMS".equalsIgnoreCase(prop)) {
			parent.activity.lanreVan.payBySMS(parent.activity,
					parent.activity.propsId,
					parent.activity.paymentInfo.getCurrency(),
					parent.activity.paymentInfo.getPrice(),
					parent.activity.paymentInfo.getSmsId(),
					parent.activity.paymentInfo.getPropsName(), true,
					parent.activity.callback);
		} else if ("line".equalsIgnoreCase(prop)) {
			parent.activity.lanreVan.payByWallet(parent.activity,
					parent.activity.paymentInfo.customId,
					parent.activity.propsId,
					parent.activity.paymentInfo.currency,
					parent.activity.paymentInfo.price,
					parent.activity.paymentInfo.propsName, prop,
					parent.activity.paymentInfo.scheme, true,
					parent.activity.callback);
		} else if ("vnbank".equalsIgnoreCase(prop)) {
			parent.activity.lanreVan.payByWallet(parent.activity,
					parent.activity.paymentInfo.customId,
					parent.activity.propsId,
					parent.activity.paymentInfo.currency,
					parent.activity.paymentInfo.price,
					parent.activity.paymentInfo.propsName, prop,
					"walletapp://return.example", true,
					parent.activity.callback);
		} else if ("idbank".equalsIgnoreCase(prop)) {
			parent.activity.lanreVan.payByWallet(parent.activity,
					parent.activity.paymentInfo.customId,
					parent.activity.propsId,
					parent.activity.paymentInfo.currency,
					parent.activity.paymentInfo.price,
					parent.activity.paymentInfo.propsName, prop,
					"walletapp://return.example", true,
					parent.activity.callback);
		} else if ("atm".equalsIgnoreCase(prop)) {
			parent.activity.lanreVan.payByOffline(parent.activity,
					parent.activity.propsId,
					parent.activity.paymentInfo.customId,
					parent.activity.paymentInfo.currency,
					parent.activity.paymentInfo.price,
					parent.activity.paymentInfo.propsName, prop, "123456", true,
					parent.activity.callback);
		} else if ("otc".equalsIgnoreCase(prop)) {
			parent.activity.lanreVan.payByOffline(parent.activity,
					parent.activity.propsId,
					parent.activity.paymentInfo.customId,
					parent.activity.paymentInfo.currency,
					parent.activity.paymentInfo.price,
					parent.activity.paymentInfo.propsName, prop, "123456", true,
					parent.activity.callback);
		} else if (("bluecoins".equalsIgnoreCase(prop))
				|| ("12call".equalsIgnoreCase(prop))
				|| ("truemoney".equalsIgnoreCase(prop))
				|| ("indomog".equalsIgnoreCase(prop))
				|| ("lytocard".equalsIgnoreCase(prop))) {
			String pin = parent.activity.pinInput.getText().toString();
			if (TextUtils.isEmpty(pin)) {
				parent.activity.runOnUiThread(new PayUIActivityClosure1x1x1(this));
			} else {
				parent.activity.lanreVan.payByCashcard(parent.activity,
						parent.activity.paymentInfo.getCustomId(),
						parent.activity.propsId,
						parent.activity.paymentInfo.getPropsName(), prop, pin, "",
						parent.activity.callback);
			}
		} else if (("mobifone".equalsIgnoreCase(prop))
				|| ("vinaphone".equalsIgnoreCase(prop))
				|| ("viettel".equalsIgnoreCase(prop))
				|| ("vtc".equalsIgnoreCase(prop))) {
			String pin = parent.activity.cardPinInput.getText().toString();
			if (TextUtils.isEmpty(pin)) {
				parent.activity.runOnUiThread(new PayUIActivityClosure1x1x2(this));
			} else {
				String serial = parent.activity.cardSerialInput.getText().toString();
				if (TextUtils.isEmpty(serial)) {
					parent.activity.runOnUiThread(new PayUIActivityClosure1x1x3(this));
				} else {
					parent.activity.lanreVan.payByCashcard(parent.activity,
							parent.activity.paymentInfo.getCustomId(),
							parent.activity.propsId,
							parent.activity.paymentInfo.getPropsName(), prop, pin,
							serial, parent.activity.callback);
				}
			}
		} else if ("dtac".equalsIgnoreCase(prop)) {
			String pin = parent.activity.dtacPinInput.getText().toString();
			if (TextUtils.isEmpty(pin)) {
				parent.activity.runOnUiThread(new PayUIActivityClosure1x1x4(this));
			} else {
				String serial = parent.activity.dtacSerialInput
						.getText().toString();
				if (TextUtils.isEmpty(serial)) {
					// Marks the empty second field as invalid
					parent.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.activity.errorTips = new ErrorTips(parent.activity);
							parent.activity.errorTips.showTips(parent.activity.dtacSerialInput,
									StringTable.getString((byte) 84));
							parent.activity.dtacSerialInput
									.setBackgroundResource(Utils.getResourceId((Context) parent.activity,
											"drawable", "bluep_ui_input_error_bg"));
						}
					});
				} else {
					// Both dtac fields are sent joined as one value
					parent.activity.lanreVan.payByCashcard(parent.activity,
							parent.activity.paymentInfo.getCustomId(),
							parent.activity.propsId,
							parent.activity.paymentInfo.getPropsName(), prop,
							pin.concat(serial), "", parent.activity.callback);
				}
			}
		}
	}
}
