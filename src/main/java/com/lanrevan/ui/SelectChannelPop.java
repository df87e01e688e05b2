/*
 * Shows the channels as a ListView drop-down under an anchor, with the given publisher highlighted
 * through ChannelAdapter. Tapping a row first dismisses the popup, then reports that row's channel
 * name to the listener, if one is set.
 */
package com.lanrevan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup list of the channels under the channel chooser, the current one marked; choosing one closes it.
 */
class SelectChannelPop extends PopupWindow {

	interface OnSelectItemListener {
		void onSelectItem(String publisher);
	}

	private OnSelectItemListener onSelectItemListener;

	SelectChannelPop(Context context, String publisher, List<String> channels) {
		// The final true makes the popup focusable, so while it is open it takes touches and back
		// presses.
		super(new ListView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ChannelAdapter adapter = new ChannelAdapter(context, channels);
		adapter.setSelectItem(channels.indexOf(publisher));
		ListView list = (ListView) getContentView();
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			dismiss();
			if (onSelectItemListener != null) {
				onSelectItemListener.onSelectItem(channels.get(position));
			}
		});
	}

	void showPopupWindow(View anchor) {
		showAsDropDown(anchor);
	}

	void setOnSelectItemListener(OnSelectItemListener listener) {
		onSelectItemListener = listener;
	}
}
