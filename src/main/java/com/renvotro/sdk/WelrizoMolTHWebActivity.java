/*
 * Opens a top-up web page inside the app. onCreate inflates the layout by resource name, titles
 * the screen with RenvoTroMSG.gameserver and hands five intent extras to loadWebview, which joins
 * them with game, channel and device values into one address and loads it in the WebView. The
 * return text view records a button event and closes the screen.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LP_URL;
import com.welrizo.tool.PhoneMSG;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.WelrizoGetView;

/**
 * MOL TH网页充值
 */
public class WelrizoMolTHWebActivity extends Activity implements View.OnClickListener {
	/**
	 * All three views are found by name in onCreate, and only the return view gets a click
	 * listener.
	 */
	private TextView tv_mycard_return, tv_mycard_title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		// The extras are read once, at creation, so an absent one leaves the WebView blank for the
		// life of the screen.
		loadWebview(getIntent().getStringExtra("amount"), getIntent().getStringExtra("siteCode"),
				getIntent().getStringExtra("passport"), getIntent().getStringExtra("t"), getIntent().getStringExtra("ck"));
	}

	@Override
	public void onClick(View v) {
		try {
			// The event call is wrapped so that a failure inside it still lets finish run.
			paySentToAppsflyer.sendAppfly_Button(this, "MolTHWeb", "MolTHWeb_Return");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * 通过网页充值
	 */
	private void loadWebview(String amount, String siteCode, String passport, String t, String ck) {
		// All five values must be non-empty, or nothing is loaded and only the return control does
		// anything.
		if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(t) || JSONUtils.isEmpty(ck)) {
			return;
		}
		// os is looked up once because it fills both the os and the device_os parameters.
		String os = WelrizoGetView.findStringByName(this, "os");
		// payType and payGameLpoint are fixed, while the other parameters come from the arguments,
		// the shared static session state and device lookups made at this moment.
		String loadURL = LP_URL.welrizo_getmolth_web + "&passport=" + passport + "&siteCode=" + siteCode + "&gameCode=" + RenvoTroMSG.gameCode
				+ "&serverCode=" + RenvoTroMSG.serverCode + "&t=" + t + "&ck=" + ck + "&channel=" + WelrizoUserMSG.channelname
				+ "&payType=paytogame&payGameLpoint=0&packageName=" + getPackageName()
				+ "&language=" + WelrizoGetView.findStringByName(this, "language") + "&os=" + os + "&amount=" + amount
				+ "&device_id=" + PhoneMSG.getimei(this) + "&device_os=" + os + "&device_type=" + PhoneMSG.getProductModel()
				+ "&net_type=" + PhoneMSG.getNetWordType(this) + "&op_version=" + PhoneMSG.getOperaVesion()
				+ "&app_version=" + PhoneMSG.getVersionCode(getApplicationContext())
				+ "&app_version_name=" + PhoneMSG.getVersionName(getApplicationContext());
		Log.d("001", LP_URL.welrizo_getmolth_web); // the address only: its query carries the passport and tokens
		// JavaScript is switched on for the page, and a plain WebViewClient keeps link navigation
		// inside this WebView instead of passing it to a browser.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		// trim only removes whitespace at the two ends of the whole address.
		webview.loadUrl(loadURL.trim());
	}
}
