/*
 * Runs a balance-payment screen for a game purchase, started on every resume. It chains Volley
 * POST requests: login, then user lookup, then game/server lookup, then order item lookup. Each
 * request's success handler starts the next, and any failure dismisses the loading dialog and
 * usually shows the server's msg. The steps share state through the static fields of
 * WelrizoUserMSG and RenvoTroMSG, so each step reads values written by an earlier one. Pressing
 * pay either opens WelrizoChannelPayActivity when the balance is short, or runs a second chain
 * that saves the transaction parameters and charges the points. A successful charge returns result
 * 111 to the caller.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询会员余额
 */
public class WelrizoPayActivity extends Activity implements View.OnClickListener{
	/**
	 * Becomes true the first time the window gains focus and is never reset. isLogin, getParamater
	 * and getPayGame call loadingDialog.show() only when it is true.
	 */
	private Boolean hasFocus = false;
	/**
	 * Replaced with a new queue on every innitView call. onStop stops it, so requests can only be
	 * sent again after the next resume.
	 */
	private RequestQueue mQueue;
	private Button btn_pay;
	private TextView tv_pay_account;
	private TextView tv_pay_lpoint;
	private TextView tv_order_title;
	private TextView tv_pay_ordercontent;
	private TextView tv_payactivity_title;
	private TextView tv_pay_return;
	private TextView tv_pay_tel;
	/**
	 * Shared by every request step. Nearly every exit path of the chains calls dismiss on it, so
	 * it must exist before any request callback can run.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Looks up the layout resource by name at runtime instead of through a compile-time R
		// constant.
		setContentView(WelrizoGetView.getLayoutId(this,"welrizo_activity_pay"));
	}

	@Override
	public void onResume(){
		super.onResume();
		// Because innitView runs here rather than in onCreate, each return to this screen re-binds
		// the views and repeats the whole login and lookup chain from the start.
		innitView();
	}

	private void innitView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		btn_pay = (Button) findViewById(WelrizoGetView.getViewId(this,"btn_pay"));
		tv_pay_account = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_pay_account"));
		tv_pay_lpoint = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_pay_lpoint"));
		tv_order_title = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_order_title"));
		tv_pay_ordercontent = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_pay_ordercontent"));
		tv_payactivity_title = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_payactivity_title"));
		tv_pay_return = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_pay_return"));
		tv_pay_tel = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_pay_tel"));

		tv_pay_return.setOnClickListener(this);
		tv_pay_tel.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		// Starts the lookup chain. The views and loadingDialog above must be assigned first,
		// because the callbacks write to them.
		isLogin();
	}
	
	/**
	 * Shows the account name and remaining points computed by getUserMSG. If either is empty, it
	 * only dismisses the dialog and leaves the text views as they were.
	 */
	private void setUserMSG() {
		if(JSONUtils.isEmpty(WelrizoUserMSG.accountname)||JSONUtils.isEmpty(WelrizoUserMSG.lpoint)){
			loadingDialog.dismiss();
		}else{
			tv_pay_account.setText(WelrizoUserMSG.accountname);
			tv_pay_lpoint.setText(WelrizoUserMSG.lpoint);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_pay:
		// If any required value is missing, for example sessionid before login has finished, the
		// press does nothing at all.
		if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)
				||JSONUtils.isEmpty(WelrizoUserMSG.lpoint)||JSONUtils.isEmpty(RenvoTroMSG.gameCode)
				||JSONUtils.isEmpty(RenvoTroMSG.serverCode)){
		}else{
			// appfly 点击统计
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoPayActivity.this,
						"WelrizoPay",
						"WelrizoPay_Pay");
			} catch (Exception e) {
				e.printStackTrace();
			}// end
			try {
				// RenvoTroMSG.lpoint stays null until getOrderItem succeeds, or after it fails to
				// parse. Integer.parseInt(null) then throws NumberFormatException, which is
				// caught, so the press is silently ignored.
				int userlpoint = Integer.parseInt(WelrizoUserMSG.lpoint);
				int itemcodelpoint = Integer.parseInt(RenvoTroMSG.lpoint);
				if(!JSONUtils.isEmpty(""+userlpoint)&&!JSONUtils.isEmpty(""+itemcodelpoint)){
					// Example: a balance of 380 and an item price of 300 give 80, so the charge
					// chain starts. A price of 400 gives -20, so the channel payment screen opens
					// instead.
					if(userlpoint-itemcodelpoint>=0){
						getParamater();
					}else{
						Intent intent = new Intent(WelrizoPayActivity.this,WelrizoChannelPayActivity.class);
						startActivity(intent);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
			
			
			break;
		case R.id.tv_pay_tel:
			try {

				// appfly 点击统计
				try {
					paySentToAppsflyer.sendAppfly_Button(
							WelrizoPayActivity.this,
							"WelrizoPay",
							"WelrizoPay_Service");
				} catch (Exception e) {
					e.printStackTrace();
				}// end
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// The service screen opens even if the tracking call threw, because both try blocks
			// swallow their exceptions.
			Intent intent_service = new Intent(WelrizoPayActivity.this,WelrizoTelServerActivity.class);
			startActivity(intent_service);
			break;
		case R.id.tv_pay_return:
			try {
			
				// appfly 点击统计
				try {
					paySentToAppsflyer.sendAppfly_Button(
							WelrizoPayActivity.this,
							"WelrizoPay",
							"WelrizoPay_Return");
				} catch (Exception e) {
					
					e.printStackTrace();
				}// end
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		default:
			// Any other clicked view closes the screen.
			finish();
			break;
		}
	}

	/**
	 * Logs in again using the stored credentials. The chain continues only when ck, passport, t
	 * and sitecode are all non-empty; otherwise it just dismisses the dialog.
	 */
	private void isLogin() {
		if(JSONUtils.isEmpty(WelrizoUserMSG.ck)||JSONUtils.isEmpty(WelrizoUserMSG.passport)
				||JSONUtils.isEmpty(WelrizoUserMSG.t)||JSONUtils.isEmpty(WelrizoUserMSG.sitecode)){
			loadingDialog.dismiss();
		}else{
			// On the first resume the window has not had focus yet, so show() is skipped here.
			// onWindowFocusChanged hands the queue to the dialog once focus arrives.
			if(hasFocus){
				loadingDialog.show();
			}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://login.gameportal.example/login.do?",new Response.Listener<String>() {
			public void onResponse(String response) {
				String code = null;
				String msg = null;
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {

					e.printStackTrace();
				}
				// "1000" is the only code treated as a successful login. Any other code, or a null
				// code when the body cannot be parsed, dismisses the dialog and shows the server's
				// msg.
				if (code != null && code
						.equals("1000")) {
					try {
						
						WelrizoUserMSG.sessionid = JSONUtils
								.getString(response, "sessionID");
						// The server can report success without giving a sessionID. The chain
						// stops here, because every later step checks sessionid.
						if (WelrizoUserMSG.sessionid == null || "".equals(WelrizoUserMSG.sessionid)) {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoPayActivity.this, msg);
						}else{
						getUserMSG();
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				} else {
					try {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoPayActivity.this, msg);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
					// Passes the Volley error text to VolleyErrorHelper, then ends the chain.
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this,error.toString());
					loadingDialog.dismiss();
			}
		}) {
			// Volley calls this when it builds the request body. The static fields are therefore
			// read at send time, not when the request object is created.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_passport_login");
				map.put("passport", WelrizoUserMSG.passport);
				// 商家ID
				map.put("sitecode", RenvoTroMSG.siteCode);

				map.put("t", WelrizoUserMSG.t);
				// 身份
				map.put("ck", WelrizoUserMSG.ck);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);}

	}

	/**
	 * Fetches the user's totals using the session from isLogin. On success, it stores the
	 * remaining points in WelrizoUserMSG.lpoint and moves on to getGameServer.
	 */
	private void getUserMSG() {
		if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)){
			loadingDialog.dismiss();
		}else{
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://login.gameportal.example/login.do?",new Response.Listener<String>() {

			public void onResponse(String response) {
				String code = null;
				String msg = null;
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				// Also rejects the literal text "null" as a code. In that case, too, the error
				// toast is shown.
				if (code != null && !code.equals("null")) {
					if (code.equals("1000")) {
						int totalpoint = -1;
						int usepoint = -1;
						try {
							// A missing user object or point field throws JSONException, which
							// lands in the catch below.
							totalpoint = new JSONObject(response)
									.getJSONObject("user").getInt(
											"totalpoint");
							usepoint = new JSONObject(response)
									.getJSONObject("user").getInt(
											"usepoint");
							WelrizoUserMSG.accountname = new JSONObject(response)
									.getJSONObject("user").optString("username",
											null);
						} catch (Exception e) {
							
							e.printStackTrace();
							// Resets both values to the -1 sentinel, so a partial parse still
							// takes the failure branch below.
							totalpoint = -1;
							usepoint = -1;
						}
						try {
							if(WelrizoUserMSG.accountname != null
									&& totalpoint != -1 && usepoint != -1){
								// Remaining points are the total minus the used points. For
								// example, 500 and 120 give "380", which is later parsed again
								// when pay is pressed.
								WelrizoUserMSG.lpoint = String
										.valueOf(totalpoint
												- usepoint);
								// setUserMSG runs first so the balance is shown before the game
								// lookup starts. getGameServer then continues the chain.
								setUserMSG();
								getGameServer();
							}else{
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoPayActivity.this, msg);
							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoPayActivity.this, msg);
					}
				} else {
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoPayActivity.this, msg);
				}

			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this,error.toString());
					loadingDialog.dismiss();
			}
		}) {

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "js_getUser");
				map.put("SessionID_LP", WelrizoUserMSG.sessionid);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);}
	}

	/**
	 * Looks up the game and server names for RenvoTroMSG.serverCode and builds the screen title
	 * from them.
	 */
	private void getGameServer() {
		if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(RenvoTroMSG.serverCode)){
			loadingDialog.dismiss();
		}else{
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://appsmobile.gameportal.example/store/mobile/dict/mobile_store_getgameInfo_public.jsp?",new Response.Listener<String>() {
			public void onResponse(String response) {
				String code = null;
				String msg = null;
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				if (code != null && !code.equals("null")) {
					// This endpoint signals success with "1", unlike the "1000" used by the login
					// endpoints.
					if (code.equals("1")) {
						String gameserver = null;
						try {
							String gmaeName = JSONUtils.getString(
									response, "gameName");
							// Example: a gameName of "G" and a serverName of "S1" give "G(S1)"
							// followed by the localized pay_title_pay string.
							gameserver = gmaeName
									+ "("
									+ JSONUtils.getString(response,
											"serverName") + ")" + WelrizoGetView.findStringByName(WelrizoPayActivity.this, "pay_title_pay");
							RenvoTroMSG.gameserver = gameserver;
						} catch (Exception e) {
							
							e.printStackTrace();
							gameserver = null;
						}
						try {
							if(gameserver!=null){
								tv_payactivity_title.setText(gameserver);
								getOrderItem();
						}else{
							loadingDialog.dismiss();
								ShowUI.Toast(WelrizoPayActivity.this, msg);
							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoPayActivity.this, msg);
					}
				} else {
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoPayActivity.this, msg);
				}

			}

		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this,error.toString());
					loadingDialog.dismiss();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);}

	}

	/**
	 * Loads the item description and price for RenvoTroMSG.itemCode. It is the last step of the
	 * resume chain, and on success it dismisses the dialog.
	 */
	private void getOrderItem() {
		if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(RenvoTroMSG.itemCode)){
			loadingDialog.dismiss();
		}else{
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://appsmobile.gameportal.example/store/mobile/dict/mobile_store_getPayItemByGame.jsp?",new Response.Listener<String>() {

			public void onResponse(String response) {
				String code = null;
				String msg = null;
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				if (code != null && !code.equals("null")) {
					// "003" means the item was found. Any other code shows the server message and
					// leaves the price unchanged.
					if (code
							.equals("003")) {
						try {
							String title = JSONUtils.getString(
									response, "title");
							tv_order_title
									.setText(JSONUtils
											.urlDecode(title));
							String itemCont = JSONUtils.getString(
									response, "itemCont");

							tv_pay_ordercontent
									.setText(JSONUtils
											.urlDecode(itemCont));

							// Stores the item price. The pay button compares it with the user's
							// balance, and getPayGame sends it as the charge amount.
							RenvoTroMSG.lpoint = JSONUtils.getString(
									response, "lpoint");

						} catch (Exception e) {
							
							e.printStackTrace();
							tv_order_title.setText("");
							tv_pay_ordercontent.setText("");

							// Clears the price after a parse failure, so a later pay press fails
							// to parse it and does nothing.
							RenvoTroMSG.lpoint = null;
						}
						loadingDialog.dismiss();
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoPayActivity.this, msg);
					}
				} else {
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoPayActivity.this, msg);
				}

			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this,error.toString());
					loadingDialog.dismiss();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("itemCode", RenvoTroMSG.itemCode);
				// Sends the user's current balance along with the item code.
				map.put("LpointValue", WelrizoUserMSG.lpoint);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);}
	}
	/**
	 * First step of the charge chain. It saves the transaction parameters from RenvoTroMSG.param
	 * on the pay server and then calls getPayGame.
	 */
	private void getParamater() {
		if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)||
				JSONUtils.isEmpty(RenvoTroMSG.serverCode)){
			loadingDialog.dismiss();
		}else{
			if(hasFocus){
				loadingDialog.show();
			}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://pay.gameportal.example/mgameparam/mobileGameParam.do?",new Response.Listener<String>() {

			public void onResponse(String response) {
				String code = null;
				String msg = null;
				// An empty body is handled like a network error, and the body is passed to
				// VolleyErrorHelper.
				if(JSONUtils.isEmpty(response)){
					loadingDialog.dismiss();
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, response);
				}else{
					try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				if (code != null && !code.equals("null")) {
					if (code
							.equals("003")) {
						try {
							// Only the "003" code from this endpoint lets the charge go ahead.
							getPayGame();
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoPayActivity.this, msg);
					}
				} else {
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoPayActivity.this, msg);
				}}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this,error.toString());
					loadingDialog.dismiss();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "saveTransactionMobileGameParam");
				map.put("passport", WelrizoUserMSG.passport);
				// param
				map.put("param", RenvoTroMSG.param);
				// tag
				map.put("tag", "mobile");
				// siteCode
				map.put("siteCode", RenvoTroMSG.siteCode);
				// serverCode
				map.put("serverCode", RenvoTroMSG.serverCode);
				// gameCode
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);}
	}
	
	/**
	 * Charges the item price against the user's points for the game server. On success, it reports
	 * the purchase for tracking and closes the screen with a result.
	 */
	private void getPayGame() {
		// Also requires a price, so it cannot charge before getOrderItem has stored
		// RenvoTroMSG.lpoint.
		if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(RenvoTroMSG.lpoint)
				||JSONUtils.isEmpty(RenvoTroMSG.serverCode)){
			loadingDialog.dismiss();
		}else{
			if(hasFocus){
				loadingDialog.show();
			}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://apps.gameportal.example/pay.do?",new Response.Listener<String>() {
			public void onResponse(String response) {
				String code = null;
				String msg = null;
				if(!JSONUtils.isEmpty(response)){
				try {
					code = JSONUtils.getString(response, "code");
					msg = JSONUtils.getString(response, "msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (code != null && !code.equals("null")) {
					if (code
							.equals("3000")) {
						try {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoPayActivity.this, msg);
							// appsfly duty
							new paySentToAppsflyer();
							// Passes the full response to the tracking helper for the purchase
							// event.
							paySentToAppsflyer
									.dealObjAndsentBack(
											WelrizoPayActivity.this,
											response);
							Intent mIntent = new Intent();
							mIntent.putExtra("code", "1024");
							mIntent.putExtra("resoult", response);
							// The caller receives result code 111, with "code" set to "1024" and
							// the raw response under the key "resoult".
							WelrizoPayActivity.this.setResult(111, mIntent);
							WelrizoPayActivity.this.finish();
						} catch (Exception e) {
							
							e.printStackTrace();
						}
						// Runs even when the block above throws, so the dialog is closed on that
						// path as well.
						loadingDialog.dismiss();
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoPayActivity.this, msg);
					}
				} else {
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoPayActivity.this, msg);
				}} else {
					loadingDialog.dismiss();
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, response);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this,error.toString());
					loadingDialog.dismiss();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "chargeToGame");
				map.put("servercode", RenvoTroMSG.serverCode);
				map.put("LPoint", RenvoTroMSG.lpoint);
				map.put("SessionID_LP", WelrizoUserMSG.sessionid);
				// gameCode
				map.put("gamecode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);}
	}
	
	/**
	 * Ties the loading dialog to the pending requests once the window can show it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
// Acts only on the first focus gain. Later focus changes are ignored, because this.hasFocus stays
// true.
if(hasFocus&&!this.hasFocus){
			
			loadingDialog.showWhilePending(mQueue);
			this.hasFocus = hasFocus;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// Cancels queued requests whose tag is this activity, dismisses the dialog, and then
			// stops the queue's dispatchers.
			mQueue.cancelAll(WelrizoPayActivity.this);
			loadingDialog.dismiss();
			mQueue.stop(); // onResume starts a new queue
		}
	}
	public void onDestroy(){
		super.onDestroy();
		// Dismisses the dialog in case it is still showing when the activity is destroyed.
		loadingDialog.dismiss();
	}
}
