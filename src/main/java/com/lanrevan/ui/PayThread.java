package com.lanrevan.ui;

/**
 * The pay thread started by PayUIActivity.startPayment(): runs the pay worker off the UI thread.
 */
class PayThread extends Thread {

	final PayUIActivity activity;

	PayThread(PayUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The worker runs on this thread, not the UI thread. So every view change it makes has to
		// go through runOnUiThread.
		new PayWorker(this).run();
	}
}
