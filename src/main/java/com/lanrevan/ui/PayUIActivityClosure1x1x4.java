package com.lanrevan.ui;

import android.content.Context;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;

class PayUIActivityClosure1x1x4 implements java.lang.Runnable {

	final PayUIActivityClosure1x1 parent;

	PayUIActivityClosure1x1x4(PayUIActivityClosure1x1 parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void run() {
		PayUIActivity activity = parent.parent.activity;
		activity.errorTips = new ErrorTips(activity);
		activity.errorTips.showTips(activity.dtacPinInput, StringTable.getString((byte) 83));
		activity.dtacPinInput.setBackgroundResource(Utils.getResourceId((Context) activity,
				"drawable", "bluep_ui_input_error_bg"));
	}
}
