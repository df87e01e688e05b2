package com.lanrevan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip shown under an input (what is missing in it); a touch outside closes it.
 */
class ErrorTips extends PopupWindow {

	private final TextView tipView;

	ErrorTips(Context context) {
		super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tipView = (TextView) getContentView();
		setOutsideTouchable(true);
	}

	void showTips(View view, String tips) {
		tipView.setText(tips);
		showAsDropDown(view);
	}
}
