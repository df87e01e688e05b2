/*
 * Handles a tap on a channel list row. It marks the row as selected and redraws the list, then
 * stores that row's publisher string on the activity and shows the matching inputs.
 */
package com.lanrevan.ui;

import android.view.View;
import android.widget.AdapterView;

class ChannelItemClickListener implements
		AdapterView.OnItemClickListener {

	final PayUIActivity activity;

	ChannelItemClickListener(PayUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		activity.channelAdapter.setSelectItem(position);
		activity.channelAdapter.notifyDataSetInvalidated();
		String publisher = (String) activity.channelAdapter.getItem(position);
		activity.publisher = publisher;
		PayUIActivity.showChannelInputs(activity, publisher);
	}
}
