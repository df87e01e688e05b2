/*
 * Shows a notice text taken from WelrizoUserMSG.code_note_content and offers one button. When
 * code_bang is "1", the button opens WelrizoQZBingActivity for request 110 first. Otherwise, or
 * after that screen returns with CP_JSON set, this screen returns result 1024 and closes.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;

public class WelrizoNoteActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_bbs;
	private TextView tv_mycard_title, tv_mycard_tel;
	private String loadURL;
	private WebView webview;
	private Button btn_gogame;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private Boolean hasFocus = false;
	private String amount = "", siteCode = "", passport = "", t = "", ck = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"welrizo_activity_note"));
		initView();
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_bbs = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_bbs"));
		btn_gogame = (Button) findViewById(WelrizoGetView.getViewId(this,
				"btn_gogame"));

		btn_gogame.setOnClickListener(this);
		String s = WelrizoUserMSG.code_note_content;
		// Literal "/n" sequences in the stored text become real line breaks, the text gets a
		// three-tab indent, and Linkify turns web and email addresses into links.
		s = s.replace("/n", "\n");
		tv_bbs.setText("\t\t\t" + s);
		Linkify.addLinks(tv_bbs, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_gogame) {
			// Only the exact text "1" routes through the binding screen; a null code_bang takes
			// the else branch.
			if ("1".equals(WelrizoUserMSG.code_bang)) {
				Intent intent_bind = new Intent(this, WelrizoQZBingActivity.class);
				startActivityForResult(intent_bind, 110);
			}else{
				Intent intent = new Intent();
				this.setResult(1024, intent);
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The note closes with 1024 only when CP_JSON has been filled; otherwise it stays
			// open. Any exception here is swallowed.
			if (requestCode == 110 && !JSONUtils.isEmpty(WelrizoUserMSG.CP_JSON)) {
				Intent intent = new Intent();
				this.setResult(1024, intent);
				finish();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in initView.
		mQueue.stop();
	}
}
