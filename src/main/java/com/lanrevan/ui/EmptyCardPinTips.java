/*
 * Posted to the UI thread by PayWorker when the card PIN is empty: shows a fresh tip (string 83)
 * under cardPinInput and gives it the error background.
 */
package com.lanrevan.ui;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;

class EmptyCardPinTips implements Runnable {

	final PayWorker worker;

	EmptyCardPinTips(PayWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		PayUIActivity activity = worker.thread.activity;
		activity.errorTips = new ErrorTips(activity);
		activity.errorTips.showTips(activity.cardPinInput, StringTable.getString((byte) 83));
		activity.cardPinInput.setBackgroundResource(Utils.getResourceId(activity,
				"drawable", "bluep_ui_input_error_bg"));
	}
}
