/*
 * Starts the payment on click, but only when the activity's params are non-null and non-empty.
 * Otherwise the click does nothing.
 */
package com.lanrevan.ui;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

	final PayUIActivity activity;

	SubmitClickListener(PayUIActivity activity) {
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
