package com.lanrevan.ui;

/**
 * The pay thread started by PayUIActivity.startPayment(): runs the pay worker off the UI thread.
 */
class PayUIActivity$1 extends Thread {

	final PayUIActivity activity;

	PayUIActivity$1(PayUIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		new PayUIActivityClosure1x1(this).run();
	}
}
