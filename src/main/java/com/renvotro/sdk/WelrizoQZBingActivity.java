/*
 * Upgrades the current session's account into a bound account with username, password and email,
 * using two chained POSTs to the same login endpoint. A click on the bind button first runs
 * isLogin, which logs in again and, on code 1000, stores the returned sessionID in WelrizoUserMSG.
 * Only after that does accountBang validate the form and send upgradeUserAccount with that
 * session. On code 1108 the activity either finishes with result 1024 or first opens the note
 * screen, depending on WelrizoUserMSG.code_note. Shared state lives in static WelrizoUserMSG and
 * RenvoTroMSG fields, and the one Volley queue is cancelled in onStop and stopped in onDestroy.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class WelrizoQZBingActivity extends Activity implements
		OnClickListener {
	private Button btn_accountbing;
	private EditText edt_accountb_account, edt_accountb_password,
			edt_accountb_reppassword, edt_accountb_email;

	private LoadingDialog loadingDialog;
	private RequestQueue mQueue;
	private TextView tv_accountbing_return, tv_title;
	String isFirst = null;

	String playId = "";
	String siteCode = "";
	String t = "";
	String ps = "";
	/**
	 * Mirrors the window focus reported to onWindowFocusChanged; isLogin shows the loading dialog
	 * only while this is true.
	 */
	private Boolean hasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"welrizo_activity_accountbing"));

		innitView();

	}

	/**
	 * Looks views up by resource name through WelrizoGetView, creates the queue and dialog that
	 * every later network call uses, and hides the return link. It must run before any click so
	 * that mQueue and loadingDialog are non-null.
	 */
	private void innitView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

		btn_accountbing = (Button) findViewById(WelrizoGetView.getViewId(this,
				"btn_accountbing"));
		tv_accountbing_return = (TextView) findViewById(WelrizoGetView
				.getViewId(this, "tv_accountbing_return"));
		tv_title = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_title"));
		tv_accountbing_return.setVisibility(View.INVISIBLE);

		edt_accountb_account = (EditText) findViewById(WelrizoGetView
				.getViewId(this, "edt_accountb_account"));
		edt_accountb_password = (EditText) findViewById(WelrizoGetView
				.getViewId(this, "edt_accountb_password"));
		edt_accountb_reppassword = (EditText) findViewById(WelrizoGetView
				.getViewId(this, "edt_accountb_reppassword"));
		edt_accountb_email = (EditText) findViewById(WelrizoGetView.getViewId(
				this, "edt_accountb_email"));

		btn_accountbing.setOnClickListener(this);
		tv_accountbing_return.setOnClickListener(this);
		

		// The title depends on how the user entered. A type_sdk of "Login_new" picks the
		// qbbang_code_play string, and any other value, null included, picks qbbang_code_fb.
		if ("Login_new".equals(WelrizoUserMSG.type_sdk)) {
			tv_title.setText(WelrizoGetView.findStringByName(
					WelrizoQZBingActivity.this, "qbbang_code_play"));
		} else {
			tv_title.setText(WelrizoGetView.findStringByName(
					WelrizoQZBingActivity.this, "qbbang_code_fb"));
		}

	}

	/**
	 * Only the bind button starts network work; the return link and any other clicked view close
	 * the screen without setting a result.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_accountbing) {
			isLogin();
		} else if (vid == R.id.tv_accountbing_return) {
			WelrizoQZBingActivity.this.finish();
		} else {
			WelrizoQZBingActivity.this.finish();
		}
	}

	/**
	 * Sends the account upgrade and is called only from isLogin once a fresh sessionID is stored.
	 * The trimmed fields are final because the anonymous request reads them later in getParams.
	 */
	private void accountBang() {
		final String username = edt_accountb_account.getText().toString()
				.trim();
		final String password = edt_accountb_password.getText().toString()
				.trim();
		final String reppassword = edt_accountb_reppassword.getText()
				.toString().trim();
		final String email = edt_accountb_email.getText().toString().trim();
		// FormatAcccount decides validity, and when it returns false no request is sent here.
		boolean isRight = FormatAcccount.checkBandAccountMSG(this, username,
				password, reppassword, email);

		if (isRight) {
			if (WelrizoUserMSG.sessionid != null
					&& !"".equals(WelrizoUserMSG.sessionid)) {
				loadingDialog.show();
				StringRequest stringRequest = new StringRequest(Method.POST,
						"https://login.gameportal.example/login.do?", new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String code = null;
								String msg = null;

								try {
									code = JSONUtils.getString(response, "code");
									msg = JSONUtils.getString(response, "msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A code that is absent or the literal text "null" is treated as
								// failure, and the server msg, possibly null, is shown.
								if (code != null && !code.equals("null")) {
									// 1108 is the upgrade success code. With code_note "1" the
									// note screen starts with request code 110 and the result is
									// sent later from onActivityResult; otherwise result 1024 is
									// returned at once.
									if (code.equals("1108")) {
										loadingDialog.dismiss();

										ShowUI.Toast(WelrizoQZBingActivity.this, msg);

										if ("1".equals(WelrizoUserMSG.code_note)) {
											Intent intent_note = new Intent(
													WelrizoQZBingActivity.this,
													WelrizoNoteActivity.class);
											startActivityForResult(intent_note, 110);
										} else {
											Intent intent = new Intent();
											WelrizoQZBingActivity.this
													.setResult(1024, intent);
											WelrizoQZBingActivity.this.finish();
										}
									} else {
										loadingDialog.dismiss();
										ShowUI.Toast(
												WelrizoQZBingActivity.this, msg);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoQZBingActivity.this, msg);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// The helper gets the error text to report network or server
								// trouble, and the dialog is hidden either way.
								VolleyErrorHelper
										.isNetworkConnectedandservice(
												WelrizoQZBingActivity.this,
												error.toString());
								loadingDialog.dismiss();
							}
						}) {
					// Volley calls getParams when it builds the form body, so the static session,
					// game code and localized os and language strings are read at send time.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("method", "upgradeUserAccount");
						map.put("username", username);
						map.put("password", password);
						map.put("repassword", reppassword);
						map.put("email", email);
						map.put("SessionID_LP", WelrizoUserMSG.sessionid);

						map.put("gameCode", RenvoTroMSG.gameCode);
						map.put("packageName",
								WelrizoQZBingActivity.this.getPackageName());
						map.put("os", WelrizoGetView.findStringByName(
								WelrizoQZBingActivity.this, "os"));
						map.put("language", WelrizoGetView.findStringByName(
								WelrizoQZBingActivity.this, "language"));
						return map;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}

	// Logs in again with the stored passport to get a fresh session before binding the account
	private void isLogin() {
		// All four stored credentials must be non-empty. If any is missing, the dialog is hidden
		// and no request or message follows, so the bind click shows nothing.
		if (JSONUtils.isEmpty(WelrizoUserMSG.ck)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(WelrizoUserMSG.t)
				|| JSONUtils.isEmpty(WelrizoUserMSG.sitecode)) {
			loadingDialog.dismiss();
		} else {
			if (hasFocus) {
				loadingDialog.show();
			}

			StringRequest stringRequest = new StringRequest(Method.POST,
					"https://login.gameportal.example/login.do?", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null;
							String msg = null;

							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Only code 1000 counts as a successful login, and the new sessionID
							// overwrites the shared one before accountBang reads it. An empty
							// sessionID is reported with the server msg instead of continuing.
							if (code != null && code.equals("1000")) {
								try {
									WelrizoUserMSG.sessionid = JSONUtils
											.getString(response, "sessionID");

									if (WelrizoUserMSG.sessionid == null
											|| "".equals(WelrizoUserMSG.sessionid)) {
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoQZBingActivity.this,
												msg);
									} else {
										accountBang();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								try {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoQZBingActivity.this, msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoQZBingActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();

					// passport, t and ck come from WelrizoUserMSG, while sitecode is taken from
					// RenvoTroMSG.siteCode.
					map.put("method", "mobile_passport_login");

					map.put("passport", WelrizoUserMSG.passport);
					map.put("sitecode", RenvoTroMSG.siteCode);
					map.put("t", WelrizoUserMSG.t);
					map.put("ck", WelrizoUserMSG.ck);

					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName",
							WelrizoQZBingActivity.this.getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoQZBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoQZBingActivity.this, "language"));

					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancelAll(this) cancels queued requests tagged with this activity, and the dialog is
		// hidden so it does not outlive the visible screen.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		// Stopping the queue halts its dispatcher threads; this relies on innitView having set
		// mQueue.
		mQueue.stop();
	}

	/**
	 * Request 110 is the note screen. When it returns and CP_JSON is non-empty, this activity
	 * finishes with result 1024 like the direct success path; otherwise it stays open, and any
	 * exception is swallowed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 110
					&& !JSONUtils.isEmpty(WelrizoUserMSG.CP_JSON)) {
				Intent intent = new Intent();
				setResult(1024, intent);
				finish();
			}
		} catch (Exception e) {
		}
	}
}
