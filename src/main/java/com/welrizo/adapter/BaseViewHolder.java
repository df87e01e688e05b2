/*
 * Caches each row's child views by id in a SparseArray stored as the row's tag, so findViewById
 * runs only once per id per row; the tag must hold nothing else.
 */
package com.welrizo.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的 view 缓存 (keeps a row's looked-up views in its tag)
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
