/*
 * Feeds a list of channel names to a ListView, one TextView row per name. The row at selectItem is
 * painted light gray and all other rows transparent.
 */
package com.lanrevan.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevan.core.util.Utils;

import java.util.List;

/**
 * The channel list of the payment screen: one row per channel name, the chosen one marked.
 */
class ChannelAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> channels;
	/**
	 * -1 marks no row, which is also what indexOf returns for a name that is not in the list.
	 */
	private int selectItem = -1;

	ChannelAdapter(Context context, List<String> channels) {
		this.context = context;
		this.channels = channels;
	}

	void setSelectItem(int position) {
		selectItem = position;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					Utils.getResourceId(context, "layout", "bluep_ui_channel_item"), parent, false);
		}
		// The row layout's root must itself be a TextView, because the row is cast to one
		// directly.
		TextView name = (TextView) convertView;
		name.setText(channels.get(position));
		// The background is set on every call, so a reused row never keeps an old highlight.
		name.setBackgroundColor(position == selectItem ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
