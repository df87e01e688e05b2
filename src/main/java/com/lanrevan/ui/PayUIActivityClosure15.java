package com.lanrevan.ui;

import android.view.View;
import android.widget.AdapterView;

class PayUIActivityClosure15 implements
		AdapterView.OnItemClickListener {

	final PayUIActivity activity;

	PayUIActivityClosure15(PayUIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		activity.channelAdapter.setSelectItem(position);
		activity.channelAdapter.notifyDataSetInvalidated();
		String str = (String) activity.channelAdapter.getItem(position);
		activity.publisher = str;
		PayUIActivity.access$5600(activity, str);
	}
}
