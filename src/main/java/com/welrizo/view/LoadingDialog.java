package com.welrizo.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 加载中对话框 (the spinner shown while a request is on its way)
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Back can't close it, so every caller has to dismiss it on response, error and stop.
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}

	/**
	 * Shows the spinner only while a request of the queue is still on its way (a screen's first focus may come
	 * after its request was answered, or when it sent none).
	 */
	public void showWhilePending(RequestQueue queue) {
		// An array so the anonymous filter can set the flag; the filter is called once for each
		// request in the queue.
		final boolean[] pending = { false };
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				pending[0] = true;
				return false; // cancels nothing: only looks at the queue's requests
			}
		});
		if (pending[0]) {
			show();
		}
	}
}
