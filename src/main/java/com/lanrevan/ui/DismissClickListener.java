/*
 * Closes the AlertDialog given at construction whenever the view this listener is attached to is
 * clicked.
 */
package com.lanrevan.ui;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	final PayUIActivity activity;

	DismissClickListener(PayUIActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
