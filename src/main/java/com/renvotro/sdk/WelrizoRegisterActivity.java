/*
 * Registers a new account, then obtains a passport for it and returns the result to the calling
 * activity. register validates the form, requires the agreement checkbox and posts js_register. On
 * code 1100 with a sessionID, it stores the session, the login type and the entered username and
 * password, then calls getPassport. getPassport posts mobile_auth with that session and, on code
 * 1406, reports two login events and finishes with result 112 carrying the raw response. The back
 * key instead finishes with result 111 and code "1023", and the rule link opens the agreement
 * screen with request code 110.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class WelrizoRegisterActivity extends Activity implements OnClickListener {
	private EditText edt_reg_account, edt_reg_password, edt_reg_reppassword, edt_reg_email;
	private Button btn_reg_register;
	private TextView tv_register_return, tv_reg_rule;

	private LoadingDialog loadingDialog;

	private RequestQueue mQueue;

	/**
	 * The agreement checkbox; registration is refused while it is unchecked.
	 */
	private CheckBox checkBox1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_register"));

		innitView();
	}

	/**
	 * Views are resolved by resource name. The queue and dialog created here serve both requests
	 * and are released in onStop and onDestroy.
	 */
	private void innitView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

		btn_reg_register = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_reg_register"));

		edt_reg_account = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_reg_account"));
		edt_reg_password = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_reg_password"));
		edt_reg_reppassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_reg_reppassword"));
		edt_reg_email = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_reg_email"));
		tv_register_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_register_return"));
		tv_reg_rule = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_reg_rule"));

		checkBox1 = (CheckBox) findViewById(WelrizoGetView.getViewId(this, "checkBox1"));

		btn_reg_register.setOnClickListener(this);
		tv_reg_rule.setOnClickListener(this);
		tv_register_return.setOnClickListener(this);
	}

	/**
	 * Each handled click first records a button event under "Register" plus an action name. A
	 * failure there is only printed, so the action itself still runs.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_reg_register) {
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterActivity.this, "Register", "Register_Register");
			} catch (Exception e) {
				e.printStackTrace();
			}
			register();
		} else if (vid == R.id.tv_reg_rule) {
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterActivity.this, "Register", "Register_Rule");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent_rule = new Intent(WelrizoRegisterActivity.this, WelrizoRegisterUsermanageRuleActivity.class);
			startActivityForResult(intent_rule, 110);
		} else if (vid == R.id.tv_register_return) {
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterActivity.this, "Register", "Register_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * The fields are trimmed and kept final because getParams reads them later, when Volley builds
	 * the request body.
	 */
	private void register() {
		final String username = edt_reg_account.getText().toString().trim();
		final String password = edt_reg_password.getText().toString().trim();
		final String reppassword = edt_reg_reppassword.getText().toString().trim();
		final String email = edt_reg_email.getText().toString().trim();
		boolean isRight = FormatAcccount.checkRegisterAccountMSG(this, username, password, reppassword, email);

		if (isRight) {

			// Validation runs before the checkbox test, so format errors are reported first. An
			// unchecked box shows the register_code_agreerule message and sends nothing.
			if (!checkBox1.isChecked()) {
				ShowUI.Toast(WelrizoRegisterActivity.this,
						WelrizoGetView.findStringByName(this, "register_code_agreerule"));
			} else {
				loadingDialog.show();

				StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gameportal.example/login.do?",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String code = null, msg = null, sessionID = null;
								try {
									code = JSONUtils.getString(response, "code");
									msg = JSONUtils.getString(response, "msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A code that is missing or the text "null" means failure. Only
								// 1100 with a usable sessionID continues; every other case hides
								// the dialog and shows msg.
								if (code != null && !code.equals("null")) {
									if (code.equals("1100")) {

										try {
											sessionID = JSONUtils.getString(response, "sessionID");
										} catch (Exception e) {
											e.printStackTrace();
										}

										// The sessionID goes into shared user state. type_sdk
										// becomes "Register_base" so the later login event is
										// labelled with it; if reading type throws, type_sdk is
										// left unchanged too.
										if (sessionID != null && !sessionID.equals("null")) {
											WelrizoUserMSG.sessionid = sessionID;

											try {
												WelrizoUserMSG.type = JSONUtils.getString(response, "type");
												WelrizoUserMSG.type_sdk = "Register_base";
											} catch (Exception e) {
												e.printStackTrace();
											}

											// The entered credentials are saved in preferences
											// under these keys before the passport step, so they
											// stay saved even if getPassport fails.
											SharedPreferencesUtil.put(WelrizoRegisterActivity.this, "lunplayusername", username);
											SharedPreferencesUtil.put(WelrizoRegisterActivity.this, "lunplaypassword", password);

											// The loading dialog stays up, and getPassport's
											// response hides it.
											getPassport();
										} else {
											loadingDialog.dismiss();
											ShowUI.Toast(WelrizoRegisterActivity.this, msg);
										}

									} else {
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoRegisterActivity.this, msg);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoRegisterActivity.this, msg);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyErrorHelper.isNetworkConnectedandservice(WelrizoRegisterActivity.this, error.toString());
								loadingDialog.dismiss();
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();

						// ref and os both carry the localized "os" string.
						map.put("method", "js_register");

						map.put("username", username);
						map.put("password", password);
						map.put("repassword", reppassword);
						map.put("email", email);
						map.put("ref", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
						map.put("gameCode", RenvoTroMSG.gameCode);

						map.put("packageName", WelrizoRegisterActivity.this.getPackageName());
						map.put("os", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
						map.put("language", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "language"));

						return map;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}

	// Exchanges the new session for a passport and returns the result to the caller
	private void getPassport() {
		// Runs only with a non-empty session, which register has just stored. Every response and
		// error hides the dialog that register showed.
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)) {
			StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gameportal.example/login.do?",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null;
							String msg = null;
							loadingDialog.dismiss();
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
								// passport is assigned before the code is checked, so a non-1406
								// reply whose reads succeed still overwrites the stored passport.
								WelrizoUserMSG.passport = JSONUtils.getString(response, "passport");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 1406 is success. One login event is sent under "Login_All" and one
							// under the current type_sdk, then the caller gets result 112 with
							// code "1024" and the full JSON under the "resoult" key.
							if (code != null && code.equals("1406")) {

								loadingDialog.dismiss();

								paySentToAppsflyer.sendAppfly_Login(WelrizoRegisterActivity.this, "Login_All",
										WelrizoUserMSG.passport);
								paySentToAppsflyer.sendAppfly_Login(WelrizoRegisterActivity.this,
										WelrizoUserMSG.type_sdk, WelrizoUserMSG.passport);

								Intent mIntent = new Intent();
								mIntent.putExtra("code", "1024");
								mIntent.putExtra("resoult", response);
								setResult(112, mIntent);
								finish();

							} else {
								try {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoRegisterActivity.this, msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoRegisterActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();

					map.put("method", "mobile_auth");

					map.put("sitecode", RenvoTroMSG.siteCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					// type comes from the register reply, and mos and os both carry the localized
					// os string.
					map.put("type", WelrizoUserMSG.type);
					map.put("mos", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));

					map.put("SessionID_LP", WelrizoUserMSG.sessionid);

					// This repeats the gameCode key with the same value, so the HashMap keeps a
					// single entry.
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", WelrizoRegisterActivity.this.getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "language"));

					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		mQueue.stop();
	}

	/**
	 * Back finishes with result 111, code "1023" and "resoult" set to "error", so the caller can
	 * tell a cancel from success. Every key, back included, is reported as not handled by
	 * returning false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putExtra("code", "1023");
			mIntent.putExtra("resoult", "error");
			setResult(111, mIntent);
			WelrizoRegisterActivity.this.finish();
		}
		return false;
	}

}
