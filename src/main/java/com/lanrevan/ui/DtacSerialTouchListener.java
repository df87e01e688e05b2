/*
 * On any touch, resets the activity's dtacSerialInput background to the drawable named
 * bluep_ui_input_bg. Returning false leaves the event for the view's own handling.
 */
package com.lanrevan.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lanrevan.core.util.Utils;

class DtacSerialTouchListener implements View.OnTouchListener {

	final PayUIActivity activity;

	DtacSerialTouchListener(PayUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.dtacSerialInput.setBackgroundResource(Utils.getResourceId(
				activity, "drawable",
				"bluep_ui_input_bg"));
		return false;
	}
}
