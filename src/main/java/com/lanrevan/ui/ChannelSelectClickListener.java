/*
 * Each click builds a new SelectChannelPop, anchored to the channel selector view and seeded with
 * the current publisher and channel list. Picking an entry stores that publisher on the activity
 * and shows its inputs.
 */
package com.lanrevan.ui;

import android.view.View;

class ChannelSelectClickListener implements View.OnClickListener {

	final PayUIActivity activity;

	ChannelSelectClickListener(PayUIActivity activity) {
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
						PayUIActivity.showChannelInputs(activity, publisher);
					}
				});
	}
}
