/*
 * Gives the submit button press feedback: its text turns gray on finger down and white on finger
 * up.
 */
package com.lanrevan.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class SubmitTouchListener implements View.OnTouchListener {

	final PayUIActivity activity;

	SubmitTouchListener(PayUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.submitButton.setTextColor(Color.GRAY);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.submitButton.setTextColor(Color.WHITE);
		}
		// Returning false leaves the event unconsumed, so the button's click listener still fires.
		return false;
	}
}
