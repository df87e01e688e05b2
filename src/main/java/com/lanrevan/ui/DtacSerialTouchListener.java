package com.lanrevan.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.lanrevan.core.util.Utils;

class DtacSerialTouchListener implements View.OnTouchListener {

	final PayUIActivity activity;

	DtacSerialTouchListener(PayUIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.dtacSerialInput.setBackgroundResource(Utils.getResourceId(
				(Context) activity, "drawable",
				"bluep_ui_input_bg"));
		return false;
	}
}
