/*
 * Signs the player in by account, guest or Facebook token and turns the result into session state
 * kept in WelrizoUserMSG. Each path ends in onSession, which needs code 1400 with a sessionID and
 * then chains getPassport (mobile_auth), setUserMSG and getSwitch; only after the switch reply, or
 * a bind or notice screen returning 1024, does backToGame finish. The register screen joins the
 * chain at setUserMSG. One loading dialog spans the chain and is dismissed on any failure.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LP_URL;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.PhoneMSG;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.welrizo.view.WelrizoGetView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录 (account, register, guest and Facebook login; answers the game 1024 with "info")
 */
public class WelrizoLoginActivity extends Activity implements OnClickListener {
	private EditText edt_login_account, edt_login_password;
	private Button btn_login, btn_login_play, btn_login_facebook;
	private TextView tv_login_register;

	private LoadingDialog loadingDialog;
	private RequestQueue mQueue;

	/**
	 * Guest login state: isFirst is "yes" when no guest data is stored, and the other four fields
	 * hold the saved guest id, site code, t and ps, empty until read.
	 */
	String isFirst = null;
	String playId = "";
	String siteCode = "";
	String t = "";
	String ps = "";

	/**
	 * Receives the Facebook login result, which reaches it through onActivityResult for any
	 * request code other than 110 and 111.
	 */
	private CallbackManager callbackManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_login"));

		// Stored in static RenvoTroMSG fields before anything else, since every request built
		// later reads them from there.
		RenvoTroMSG.siteCode = getIntent().getStringExtra("siteCode");
		RenvoTroMSG.gameCode = getIntent().getStringExtra("gameCode");

		innitView();

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				String accessToken_st = accessToken.getToken();
				if (accessToken_st != null) {
					facebookLogin(accessToken_st);
				} else {
					ShowUI.Toast(WelrizoLoginActivity.this, "get accessToken Failure！");
				}
				// Logs out of the Facebook SDK right after reading the token, whether or not a
				// token was found.
				LoginManager.getInstance().logOut();
			}

			@Override
			public void onCancel() {
				Log.d("FB", "CANCEL");
				ShowUI.Toast(WelrizoLoginActivity.this, "USER CANCEL");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d("FB", exception.toString());
				ShowUI.Toast(WelrizoLoginActivity.this, "LOGIN ERROR");
			}
		});
	}

	private void innitView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

		edt_login_account = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_login_account"));
		edt_login_password = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_login_password"));
		btn_login = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_login"));
		btn_login_play = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_login_play"));
		btn_login_facebook = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_login_facebook"));
		tv_login_register = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_login_register"));

		// 记住的账号密码
		edt_login_account.setText(SharedPreferencesUtil.get(this, "lunplayusername"));
		// Prefills the fields with the credentials saved after the last successful account login.
		edt_login_password.setText(SharedPreferencesUtil.get(this, "lunplaypassword"));

		btn_login.setOnClickListener(this);
		btn_login_play.setOnClickListener(this);
		btn_login_facebook.setOnClickListener(this);
		tv_login_register.setOnClickListener(this);
	}

	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_login) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Login");
			} catch (Exception e) {
				e.printStackTrace();
			}
			login();
		} else if (vid == R.id.tv_login_register) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Register");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, WelrizoRegisterActivity.class);
			// Request code 110 marks the register screen so its result can join the login chain in
			// onActivityResult.
			startActivityForResult(intent, 110);
		} else if (vid == R.id.btn_login_play) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Play");
			} catch (Exception e) {
				e.printStackTrace();
			}
			playLogin();
		} else if (vid == R.id.btn_login_facebook) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Facebook");
			} catch (Exception e) {
				e.printStackTrace();
			}
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		}
	}

	// 账号登录
	private void login() {
		// Both fields are trimmed before the empty check and before sending, so " a " is sent and
		// saved as "a".
		final String username = edt_login_account.getText().toString().trim();
		final String password = edt_login_password.getText().toString().trim();
		if (JSONUtils.isEmpty(username) || JSONUtils.isEmpty(password)) {
			ShowUI.Toast(this, WelrizoGetView.findStringByName(this, "login_code_empty"));
			return;
		}
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.welrizo_login,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Credentials are saved only when onSession accepts the reply; by then
						// onSession has already queued the passport request.
						if (onSession(response, "Login_base")) {
							SharedPreferencesUtil.put(WelrizoLoginActivity.this, "lunplayusername", username);
							SharedPreferencesUtil.put(WelrizoLoginActivity.this, "lunplaypassword", password);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLoginActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "js_login");
				map.put("username", username);
				map.put("password", password);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	// 游客登录
	private void playLogin() {
		// Stored guest data decides the mode: none means a first login; otherwise its
		// comma-separated parts fill id, siteCode, t and ps in that order.
		String playmsg = SharedPreferencesUtil.getPlayLoginMSG(this);
		if (playmsg == null) {
			isFirst = "yes";
		} else {
			isFirst = "no";
			try {
				// Example: "7,ab" fills playId and siteCode, then data[2] throws and is caught, so
				// t and ps keep their earlier values ("" on a first try).
				String[] data = playmsg.split(",");
				playId = data[0];
				siteCode = data[1];
				t = data[2];
				ps = data[3];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.welrizo_login,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a first guest login answered with 1400 hands the whole response to
						// savePlayLoginMSG; a save failure is printed and the login still goes on
						// to onSession.
						if ("1400".equals(JSONUtils.getString(response, "code")) && "yes".equals(isFirst)) {
							try {
								SharedPreferencesUtil.savePlayLoginMSG(WelrizoLoginActivity.this, response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						onSession(response, "Login_new");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLoginActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_fast_login");
				// isFirst and the guest fields are read when Volley builds the body, after
				// playLogin has set them.
				map.put("isFirst", isFirst);
				map.put("id", playId);
				map.put("siteCode", siteCode);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("t", t);
				map.put("ps", ps);
				map.put("imeiNum", PhoneMSG.getimei(WelrizoLoginActivity.this));
				map.put("xuhaoNum", PhoneMSG.getXunlieNum());
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "language"));
				LogURL.v("lp", LP_URL.welrizo_login, map);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	// Facebook: access token → login address of the portal
	private void facebookLogin(final String accessToken) {
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.welrizo_facebook,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = null, msg = null, url_lp = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
							url_lp = JSONUtils.getString(response, "url");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Code "003" with a non-empty url moves on to a second POST to that url;
						// any other reply closes the dialog and toasts msg, which stays null if
						// parsing threw.
						if (code != null && code.equals("003") && !JSONUtils.isEmpty(url_lp)) {
							facebookLogin_getsession(url_lp);
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLoginActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLoginActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "fbuserLoginGameForMobile");
				map.put("access_token", accessToken);
				map.put("appid", RenvoTroMSG.fb_appid);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "language"));
				map.put("tag", "getUrl");
				return map;
			}
		};
		// 4000 ms timeout with no retries and multiplier 1, so a slow Facebook step fails after
		// one try instead of being re-sent.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
		mQueue.add(stringRequest);
	}

	private void facebookLogin_getsession(final String url) {
		// Posts with no form fields to the url from the first reply and passes the answer to
		// onSession as a Facebook login.
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onSession(response, "Login_facebook");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLoginActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
		mQueue.add(stringRequest);
	}

	// 1400: keeps the session of a login of that type and asks for the passport; else toasts the refusal
	private boolean onSession(String response, String loginType) {
		String sessionID = JSONUtils.getString(response, "sessionID");
		// Both a 1400 code and a non-empty sessionID are needed; a 1400 without a sessionID is
		// treated as a refusal and toasts msg.
		if ("1400".equals(JSONUtils.getString(response, "code")) && !JSONUtils.isEmpty(sessionID)) {
			WelrizoUserMSG.sessionid = sessionID;
			WelrizoUserMSG.type = JSONUtils.getString(response, "type");
			// type_sdk records the login path (Login_base, Login_new or Login_facebook); getSwitch
			// uses it to decide on the bind screen and getPassport's reply handler sends it with
			// the login event.
			WelrizoUserMSG.type_sdk = loginType;
			// The dialog is left showing on success, since the passport request continues the same
			// wait.
			getPassport();
			return true;
		}
		loadingDialog.dismiss();
		ShowUI.Toast(this, JSONUtils.getString(response, "msg"));
		return false;
	}

	// session → passport (mobile_auth)
	private void getPassport() {
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.welrizo_login,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = null, msg = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only code 1406 counts as success: it sends two login events with the
						// passport, one overall and one for the login path, before storing the
						// user data.
						if (code != null && code.equals("1406")) {
							paySentToAppsflyer.sendAppfly_Login(WelrizoLoginActivity.this, "Login_All",
									JSONUtils.getString(response, "passport"));
							paySentToAppsflyer.sendAppfly_Login(WelrizoLoginActivity.this,
									WelrizoUserMSG.type_sdk, JSONUtils.getString(response, "passport"));
							setUserMSG(response);
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLoginActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLoginActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_auth");
				// Sends the session and type that onSession just stored; sitecode comes from the
				// launch intent, not from the reply.
				map.put("sitecode", RenvoTroMSG.siteCode);
				map.put("type", WelrizoUserMSG.type);
				map.put("mos", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("SessionID_LP", WelrizoUserMSG.sessionid);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	// 保存用户信息 from the mobile_auth answer, then the switches
	private void setUserMSG(String response) {
		WelrizoUserMSG.passport = JSONUtils.getString(response, "passport");
		WelrizoUserMSG.t = JSONUtils.getString(response, "t");
		WelrizoUserMSG.ck = JSONUtils.getString(response, "ck");
		WelrizoUserMSG.sitecode = JSONUtils.getString(response, "sitecode");
		WelrizoUserMSG.type = JSONUtils.getString(response, "type");
		// The whole reply is kept as CP_JSON, the string later handed back to the game.
		WelrizoUserMSG.CP_JSON = response;
		getSwitch();
	}

	// 公告、绑定开关
	private void getSwitch() {
		// Shown again here because the register path reaches setUserMSG without an open dialog.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.welrizo_getswitch_new,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						WelrizoUserMSG.code_note = JSONUtils.getString(response, "code_note");
						WelrizoUserMSG.code_note_content = JSONUtils.getString(response, "code_note_content");
						WelrizoUserMSG.code_bang = JSONUtils.getString(response, "code_bang");
						WelrizoUserMSG.code_bang_content = JSONUtils.getString(response, "code_bang_content");
						// The bind screen is offered only after guest or Facebook logins;
						// otherwise the notice screen opens when code_note is "1". Example:
						// code_bang "1" with Login_base goes straight to the notice check.
						if ("1".equals(WelrizoUserMSG.code_bang) && ("Login_new".equals(WelrizoUserMSG.type_sdk)
								|| "Login_facebook".equals(WelrizoUserMSG.type_sdk))) {
							Intent intent = new Intent(WelrizoLoginActivity.this, WelrizoQZBingActivity.class);
							startActivityForResult(intent, 111);
						} else if ("1".equals(WelrizoUserMSG.code_note)) {
							Intent intent = new Intent(WelrizoLoginActivity.this, WelrizoNoteActivity.class);
							startActivityForResult(intent, 111);
						} else {
							backToGame();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed switch request does not block login: the player is returned to
						// the game with the data already stored.
						loadingDialog.dismiss();
						backToGame();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("siteCode", RenvoTroMSG.siteCode);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	// 返回游戏
	private void backToGame() {
		Intent mIntent = new Intent();
		mIntent.putExtra("info", WelrizoUserMSG.CP_JSON);
		// setResult must come before finish for result 1024 and the "info" extra to reach the
		// calling activity.
		setResult(1024, mIntent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Register (110) needs result 112 with data; bind or notice (111) needs 1024 to return to
		// the game, and any other result leaves this screen open.
		if (requestCode == 110) {
			// 注册成功: the register screen's mobile_auth answer
			if (resultCode == 112 && data != null) {
				setUserMSG(data.getStringExtra("resoult"));
			}
		} else if (requestCode == 111) {
			// 公告 / 绑定 done
			if (resultCode == 1024) {
				backToGame();
			}
		} else {
			// All other request codes, including the Facebook login's, go to the callback manager,
			// which calls the FacebookCallback registered in onCreate.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// Cancels queued requests tagged with this activity and hides the dialog whenever the
			// screen stops, including when the register or bind screen covers it.
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads once the screen is gone.
		mQueue.stop();
	}
}
