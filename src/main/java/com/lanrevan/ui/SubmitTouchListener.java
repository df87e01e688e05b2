package com.lanrevan.ui;

import android.view.MotionEvent;
import android.view.View;

class SubmitTouchListener implements View.OnTouchListener {

	final PayUIActivity activity;

	SubmitTouchListener(PayUIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == 0) {
			activity.submitButton.setTextColor(-7829368);
		}
		if (event.getAction() == 1) {
			activity.submitButton.setTextColor(-1);
		}
		return false;
	}
}
