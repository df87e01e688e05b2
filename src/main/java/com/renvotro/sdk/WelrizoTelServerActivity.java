/*
 * Shows the customer-service web page with JavaScript enabled and a title taken from resources. It
 * closes on any click on the return control, logging an AppsFlyer event for that tap first. The
 * page URL carries the player's passport, the game code, and the language and os strings from
 * resources as query parameters.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.LP_URL;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.WelrizoGetView;

/**
 * 客服页面 (the vendor's customer-service page for the player)
 */
public class WelrizoTelServerActivity extends Activity implements View.OnClickListener {
	private TextView tel_return, service_title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		initView();
	}

	private void initView() {
		tel_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tel_return"));
		service_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		service_title.setText(WelrizoGetView.findStringByName(this, "welrizo_customer_service"));
		tel_return.setOnClickListener(this);

		// Built from static state, so WelrizoUserMSG.passport and RenvoTroMSG.gameCode must
		// already hold the current player's values when this screen opens.
		String loadURL = LP_URL.CUSTOMER_SERVICE + "?passport=" + WelrizoUserMSG.passport
				+ "&gameCode=" + RenvoTroMSG.gameCode
				+ "&language=" + WelrizoGetView.findStringByName(this, "language")
				+ "&os=" + WelrizoGetView.findStringByName(this, "os");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(loadURL);
	}

	@Override
	public void onClick(View v) {
		// Only the return control is logged, but any click finishes the activity.
		if (v.getId() == R.id.tel_return) {
			try {
				// If analytics fails, the error is printed and the screen still closes.
				paySentToAppsflyer.sendAppfly_Button(this, "TelServer", "TelServer_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
