package com.lanrevan.ui;

import android.view.View;

class PayUIActivityClosure16 implements View.OnClickListener {

	final PayUIActivity activity;

	PayUIActivityClosure16(PayUIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.selectChannelPop = new SelectChannelPop(activity,
				activity.publisher, activity.channels);
		activity.selectChannelPop.showPopupWindow(activity.channelSelectView);
		activity.selectChannelPop
				.setOnSelectItemListener(new SelectChannelPop.OnSelectItemListener() {
					@Override
					public void onSelectItem(String publisher) {
						activity.publisher = publisher;
						PayUIActivity.access$5600(activity, publisher);
					}
				});
	}
}
