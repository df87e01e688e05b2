/*
 * Fills a list of gifts, one row each, with a title, a description, a get button and an optional
 * action button, and forwards button taps to the OnButtonClickListener given at construction. Rows
 * are reused through convertView, and their child views are cached by BaseViewHolder. Because of
 * that reuse, every call resets the texts, the action button's visibility and both click
 * listeners. The first three letters of the gift type choose the action: "sha" for share, "inv"
 * for invite, "eva" for evaluate. Any other type hides the action button.
 */
package com.jalneza.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welrizo.adapter.BaseViewHolder;
import com.welrizo.view.WelrizoGetView;

import java.util.List;

/**
 * 礼包列表 (a gift per row: title, description, "get" and the action its type asks: share, invite, evaluate)
 */
public class GiftAdapter extends BaseAdapter {

	public interface OnButtonClickListener {
		void get(Gift gift);

		void share(Gift gift);

		void invite(Gift gift);

		void evaluate(Gift gift);
	}

	private Context context;
	/**
	 * Read directly on each call, so the ListView only sees changes to this list after
	 * notifyDataSetChanged.
	 */
	private List<Gift> giftList;
	private OnButtonClickListener listener;

	public GiftAdapter(Context context, List<Gift> giftList, OnButtonClickListener listener) {
		this.context = context;
		this.giftList = giftList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(WelrizoGetView.getLayoutId(context, "gift_item"),
					parent, false);
		}
		final Gift gift = giftList.get(position);
		TextView tv_gift_title = BaseViewHolder.get(convertView, WelrizoGetView.getViewId(context, "tv_gift_title"));
		TextView tv_gift_desc = BaseViewHolder.get(convertView, WelrizoGetView.getViewId(context, "tv_gift_desc"));
		Button btn_gift_action = BaseViewHolder.get(convertView, WelrizoGetView.getViewId(context, "btn_gift_action"));
		Button btn_gift_get = BaseViewHolder.get(convertView, WelrizoGetView.getViewId(context, "btn_gift_get"));
		tv_gift_title.setText(gift.getTitle());
		tv_gift_desc.setText(gift.getDescription());

		// getGiftType must not return null here, because startsWith would throw.
		final String type = gift.getGiftType();
		String action = null;
		if (type.startsWith("sha")) {
			action = "gift_btn_share";
		} else if (type.startsWith("inv")) {
			action = "gift_btn_invite";
		} else if (type.startsWith("eva")) {
			action = "gift_btn_evaluate";
		}
		if (action == null) {
			btn_gift_action.setVisibility(View.GONE);
		} else {
			btn_gift_action.setVisibility(View.VISIBLE);
			btn_gift_action.setText(WelrizoGetView.findStringByName(context, action));
		}
		// Set even when the button is hidden, but a GONE button receives no taps. The else branch
		// calls evaluate for every type that does not start with "sha" or "inv".
		btn_gift_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.startsWith("sha")) {
					listener.share(gift);
				} else if (type.startsWith("inv")) {
					listener.invite(gift);
				} else {
					listener.evaluate(gift);
				}
			}
		});
		btn_gift_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.get(gift);
			}
		});
		return convertView;
	}
}
