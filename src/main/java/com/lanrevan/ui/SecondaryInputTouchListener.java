/*
 * On any touch, resets the activity's secondaryInput background to the drawable named
 * bluep_ui_input_bg. Returning false leaves the event unconsumed for the view's own handling.
 */
package com.lanrevan.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lanrevan.core.util.Utils;

class SecondaryInputTouchListener implements View.OnTouchListener {

	final PayUIActivity activity;

	SecondaryInputTouchListener(PayUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.secondaryInput.setBackgroundResource(Utils.getResourceId(
				activity, "drawable",
				"bluep_ui_input_bg"));
		return false;
	}
}
