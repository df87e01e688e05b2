/*
 * Posted to the UI thread by PayWorker when the card PIN is filled but the serial is empty: shows
 * a fresh tip (string 84) under cardSerialInput with the error background.
 */
package com.lanrevan.ui;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;

class EmptyCardSerialTips implements Runnable {

	final PayWorker worker;

	EmptyCardSerialTips(PayWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		PayUIActivity activity = worker.thread.activity;
		activity.errorTips = new ErrorTips(activity);
		activity.errorTips.showTips(activity.cardSerialInput, StringTable.getString((byte) 84));
		activity.cardSerialInput.setBackgroundResource(Utils.getResourceId(activity,
				"drawable", "bluep_ui_input_error_bg"));
	}
}
