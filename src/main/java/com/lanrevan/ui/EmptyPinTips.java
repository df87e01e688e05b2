/*
 * Posted to the UI thread by PayWorker when the single PIN is empty: shows a fresh tip (string 83)
 * under pinInput and gives it the error background.
 */
package com.lanrevan.ui;

import com.lanrevan.core.util.Utils;
import com.lanrevan.data.StringTable;

class EmptyPinTips implements Runnable {

	final PayWorker worker;

	EmptyPinTips(PayWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		PayUIActivity activity = worker.thread.activity;
		activity.errorTips = new ErrorTips(activity);
		activity.errorTips.showTips(activity.pinInput, StringTable.getString((byte) 83));
		activity.pinInput.setBackgroundResource(Utils.getResourceId(activity,
				"drawable", "bluep_ui_input_error_bg"));
	}
}
