package com.lanrevan.ui;

import android.view.View;

class PayUIActivityClosure17 implements View.OnClickListener {

	final PayUIActivity activity;

	PayUIActivityClosure17(PayUIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.params != null
				&& !activity.params.isEmpty()) {
			activity.startPayment();
		}
	}
}
