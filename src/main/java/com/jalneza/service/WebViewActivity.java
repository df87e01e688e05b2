/*
 * Shows a web page, with JavaScript enabled, in the customer-service layout; the return control
 * finishes the activity. Only when the intent's type extra equals EVALUATE does it set the
 * evaluate title and load the EVALUATE_URL extra. Any other type leaves the page empty.
 */
package com.jalneza.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrizo.view.WelrizoGetView;

/**
 * 礼包中心的网页 (type EVALUATE: the game's rating page at EVALUATE_URL)
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		findViewById(WelrizoGetView.getViewId(this, "tel_return")).setOnClickListener(this);
		TextView service_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"));
		WebView mywebview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		mywebview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		mywebview.setWebViewClient(new WebViewClient());
		if ("EVALUATE".equals(getIntent().getStringExtra("type"))) {
			service_title.setText(WelrizoGetView.findStringByName(this, "gift_evaluate_title"));
			mywebview.loadUrl(getIntent().getStringExtra("EVALUATE_URL"));
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
