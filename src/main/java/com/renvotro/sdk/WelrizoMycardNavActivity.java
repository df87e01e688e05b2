/*
 * Lists purchasable items for the current channel and takes a chosen item through two server calls
 * into the MyCardSDK payment screen, then reports a finished payment back. onResume loads the item
 * list through getChannelPayItem. Each row's pay button records its row index in position and
 * starts getConvertMobile, whose "004" reply feeds getAuthCode, whose "011" reply stores authCode
 * and opens the SDK screen. onActivityResult checks the SDK result for request 9999 and calls
 * paySuccess, which sends the saved authCode. All requests share one Volley queue, and every reply
 * or error dismisses the shared loadingDialog.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.adapter.MycardItemAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.modelutil.GoodsModel;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class WelrizoMycardNavActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_mycard_tel, tv_mycard_return, tv_mycard_title;
	private ListView mylistview;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private List<GoodsModel> goodsModelList;
	/**
	 * Row index of the item whose pay button was pressed. getParams in getConvertMobile and
	 * getAuthCode reads it only when each request body is built, so it must still index
	 * goodsModelList at that time.
	 */
	private int position;
	private MyCardSDK sdk;
	/**
	 * Set from the "011" reply in getAuthCode and read by paySuccess after the SDK screen returns.
	 * It is null before that and after a parse failure.
	 */
	private String authCode = null;
	/**
	 * Becomes true the first time the window gains focus. Until then getChannelPayItem does not
	 * show loadingDialog itself.
	 */
	private Boolean hasFocus = false;
	/**
	 * Set once the payment-type radio buttons have been added, so later list reloads do not add
	 * them again.
	 */
	private Boolean ifOne = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"welrizo_activity_mycard_nav"));
		initView();
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		// A construction failure is only logged and leaves sdk null. The later
		// StartPayActivityForResult call then fails inside its own try block.
		try {
			sdk = new MyCardSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "tv_mycard_return"));
		tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_mycard_tel"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_mycard_title"));
		mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this,
				"mylistview"));
		// The title shows the game server text held in RenvoTroMSG.gameserver.
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_tel.setOnClickListener(this);
		tv_mycard_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.tv_mycard_return) {
			// Tracking failures are logged and never block the finish or navigation that follows.
			try {
				paySentToAppsflyer.sendAppfly_Button(
						WelrizoMycardNavActivity.this, "MycardNav",
						"MycardNav_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (vid == R.id.tv_mycard_tel) {
			try {
				paySentToAppsflyer.sendAppfly_Button(
						WelrizoMycardNavActivity.this, "MycardNav",
						"MycardNav_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(this, WelrizoTelServerActivity.class);
			startActivity(intent);
		} else {
			// Any other clicked view closes the screen.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the item list with an empty paymentType each time the activity returns to the
		// foreground.
		getChannelPayItem("");
	}

	/**
	 * Builds a fresh adapter for each reply and hands it btn_paycListener for the rows' pay
	 * buttons. A null list leaves the current adapter in place.
	 */
	private void setData(List<GoodsModel> goodsModelList) {
		if (goodsModelList != null) {
			final MycardItemAdapter mycardadpter = new MycardItemAdapter(this,
					goodsModelList, btn_paycListener);
			mylistview.setAdapter(mycardadpter);
			mycardadpter.notifyDataSetChanged();
			// A row tap only moves the adapter's highlighted selection. Payment starts from the
			// row's pay button instead.
			mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mycardadpter.setSelectedPosition(position);
					mycardadpter.notifyDataSetInvalidated();
				}
			});
		}
	}

	/**
	 * Adds one radio button per title, pairing title i with payment type i, so list_paymentType
	 * must be at least as long as list_Convertinformation. Every "003" reply calls this, but the
	 * buttons are added only once per activity instance because ifOne is set after the loop.
	 */
	private void addPaymentTypeButtons(ArrayList<String> list_Convertinformation,
			ArrayList<String> list_paymentType) {
		if (!ifOne) {
			RadioGroup radioGroup = null;
			RadioButton radioButton = null;
			radioGroup = ((RadioGroup) findViewById(WelrizoGetView
					.getViewId(this, "an1_RadioGroup_web")));
			for (int i = 0; i < list_Convertinformation.size(); i++) {
				radioButton = (RadioButton) LayoutInflater.from(this)
						.inflate(
								WelrizoGetView.getLayoutId(this,
										"mycard_myradiobutton_web"), null);
				radioButton.setText(list_Convertinformation.get(i));
				String paymentType = list_paymentType.get(i);
				radioButton
						.setOnCheckedChangeListener(new myredioubuttononchang(
								paymentType));
				// setHeight takes pixels, so this row height does not scale with screen density.
				radioButton.setHeight(90);
				radioGroup.addView(radioButton);
			}
			ifOne = true;
		}
	}

	/**
	 * Posts the channel's item request. paymentType is empty on the resume load and holds the
	 * checked radio button's type afterwards. If the session id, passport or channel name is
	 * empty, the method only dismisses the dialog and sends nothing.
	 */
	private void getChannelPayItem(final String paymentType) {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
			loadingDialog.dismiss();
		} else {
			// Before the first window focus, showing the dialog is left to onWindowFocusChanged.
			if (hasFocus == true) {
				loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"https://appsmobile.gamestore.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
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
							// A missing code, or the text "null", falls to the toast branch with
							// whatever msg was read, possibly null.
							if (code != null && !code.equals("null")) {
								// On "003" the type buttons may be added, and goodsModelList is
								// replaced with the parsed items. A null item list shows msg
								// instead.
								if (code.equals("003")) {
									ArrayList<String> list_mycardphonetitle = JSONUtils
											.getMycardphone_moble_title(response);
									ArrayList<String> list_PaymentType = JSONUtils
											.getMycardphone_moble_PaymentType(response);
									if (list_mycardphonetitle != null
											&& list_PaymentType != null) {
										addPaymentTypeButtons(list_mycardphonetitle,
												list_PaymentType);
									}
									goodsModelList = JSONUtils
											.getGoodsModel(response);
									if (goodsModelList != null) {
										setData(goodsModelList);
									} else {
										ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
									}
									loadingDialog.dismiss();
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(
											WelrizoMycardNavActivity.this,
											msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and server errors are reported through VolleyErrorHelper
							// before the dialog closes.
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoMycardNavActivity.this,
									error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", WelrizoUserMSG.channelname);
					map.put("paymentType", paymentType);
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("glevel", RenvoTroMSG.glevel);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);// 将请求数据添加队列中，即执行请求数据
		}
	}

	/**
	 * First payment step for the item at position: it sends that item's lpoint. On a "004" reply
	 * it calls getAuthCode only when all five returned values are non-empty; otherwise the dialog
	 * just closes.
	 */
	private void getConvertMobile() {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"https://pay.gamestore.example/openWeb/payListConvert.do?", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null, msg = null, lpoint = null, siteCode = null, passport = null, t = null, ck = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code != null && !code.equals("null")) {
								if (code.equals("004")) {
									loadingDialog.dismiss();
									try {
										lpoint = JSONUtils.getString(response,
												"lpoint");
										siteCode = JSONUtils.getString(response,
												"siteCode");
										passport = JSONUtils.getString(response,
												"passport");
										t = JSONUtils.getString(response, "t");
										ck = JSONUtils.getString(response, "ck");
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (!JSONUtils.isEmpty(lpoint) && !JSONUtils.isEmpty(siteCode)
											&& !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t)
											&& !JSONUtils.isEmpty(ck)) {
										getAuthCode(lpoint, siteCode, passport, t, ck);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(
											WelrizoMycardNavActivity.this,
											msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoMycardNavActivity.this,
									error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "mycardConvertMobile");
					// The lpoint is converted to text from the selected item at the moment the
					// body is built.
					map.put("lpoint", String.valueOf(goodsModelList.get(
							position).getLpoint()));
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("passport", WelrizoUserMSG.passport);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);// 将请求数据添加队列中，即执行请求数据
		}
	}

	/**
	 * Second payment step. It sends back the values from the convert reply, plus the selected
	 * item's payment type and item code. On "011" it keeps authCode for paySuccess and opens the
	 * SDK payment screen with the sandbox flag.
	 */
	private void getAuthCode(final String lpoint, final String siteCode,
			final String passport, final String t, final String ck) {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"https://pay.gamestore.example/store/mycard/dj/getAuthCode_lp.jsp?", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null, msg = null;
							String sandBoxMode = null;
							Boolean sandBoxMode_mycard = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code != null && !code.equals("null")) {
								if (code.equals("011")) {
									try {
										authCode = JSONUtils.getString(response, "authCode");
										sandBoxMode = JSONUtils.getString(response, "sandBoxMode");
									} catch (Exception e) {
										e.printStackTrace();
										// A parse failure clears both values, so the non-empty
										// check below skips the SDK call.
										authCode = null;
										sandBoxMode = null;
									}
									loadingDialog.dismiss();
									if (!JSONUtils.isEmpty(authCode) && !JSONUtils.isEmpty(sandBoxMode)) {
										// Any text other than "true" or "false" leaves
										// sandBoxMode_mycard null when it is passed to the SDK.
										if (sandBoxMode.equals("true")) {
											sandBoxMode_mycard = true;
										}
										if (sandBoxMode.equals("false")) {
											sandBoxMode_mycard = false;
										}
										try {
											// A failure to start the SDK screen is only logged,
											// and the user sees no message.
											sdk.StartPayActivityForResult(
													sandBoxMode_mycard,
													authCode);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoMycardNavActivity.this,msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoMycardNavActivity.this,msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoMycardNavActivity.this,
									error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("lpoint", lpoint);
					map.put("t", t);
					map.put("ck", ck);
					map.put("siteCode", siteCode);
					map.put("passport", passport);
					map.put("paymentType", goodsModelList.get(position)
							.getPaymentType());
					map.put("itemCode", goodsModelList.get(position)
							.getItemCode());
					map.put("payType", "paytolpoint");
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("payGameLpoint", "0");
					map.put("gameCode", RenvoTroMSG.gameCode);

					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);// 将请求数据添加队列中，即执行请求数据
		}
	}

	/**
	 * Reports the finished payment by sending the stored authCode. The "012" reply and every other
	 * reply both just show the server's msg.
	 */
	private void paySuccess() {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"https://pay.gamestore.example/store/mycard/dj/paysuccess_lp.jsp?", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null, msg = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code != null && !code.equals("null")) {
								if (code.equals("012")) {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoMycardNavActivity.this,msg);
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoMycardNavActivity.this,msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoMycardNavActivity.this,msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoMycardNavActivity.this,
									error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("authCode", authCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoMycardNavActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);// 将请求数据添加队列中，即执行请求数据
		}
	}

	/**
	 * Reloads the item list for its paymentType when its radio button becomes checked, and sends
	 * nothing on uncheck. Within one RadioGroup, checking a button fires true for it and false for
	 * the one it replaces, so each switch makes exactly one request.
	 */
	class myredioubuttononchang implements CompoundButton.OnCheckedChangeListener {
		String paymentType = "";

		myredioubuttononchang(String paymentType) {
			this.paymentType = paymentType;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked == true) {
				getChannelPayItem(paymentType);
			}
		}
	}

	/**
	 * Shared by every row's pay button through the adapter.
	 */
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				paySentToAppsflyer.sendAppfly_Button(
						WelrizoMycardNavActivity.this, "MycardNav",
						"MycardNav_Pay");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter must tag each pay button with an Integer row index; any other tag makes
			// this cast throw.
			position = (Integer) v.getTag();
			getConvertMobile();
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);// 必须要调用这句
		// Only the first focus gain is acted on. The dialog is tied to the pending queue, and the
		// field is set so getChannelPayItem shows the dialog itself from then on.
		if (hasFocus && !this.hasFocus) {
			loadingDialog.showWhilePending(mQueue);
			this.hasFocus = hasFocus;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 9999 marks the return from the SDK payment screen.
		if (!JSONUtils.isEmpty("" + resultCode)
				&& !JSONUtils.isEmpty("" + requestCode)
				&& requestCode == 9999) {
			// 從 mycardsdk 回到來前的 APP
			if (Activity.RESULT_OK == resultCode) {
				/*
				 * RESULT_OK返回成功狀態碼,此時APP需要解析傳回的內容才能取得正確的交易結果.
				 * RESULT_CANCELED 按返回鍵,取消交易.
				 */
				try {

					JSONObject js = new JSONObject(
							data.getStringExtra(Config.PaySDK_Result));// 取得回傳結果
					// Missing keys default to the text "null", which matches neither value, so
					// only returnCode "1" together with payResult "3" leads to paySuccess.
					String returnCode = js.optString("returnCode", "null");
					String payResult = js.optString("payResult", "null");
					if (!JSONUtils.isEmpty(returnCode)
							&& !JSONUtils.isEmpty(payResult)) {
						if ("1".equals(returnCode) && "3".equals(payResult)) {
							paySuccess();
						} else {
							ShowUI.Toast(this, WelrizoGetView.findStringByName(this, "mycard_code_payfailue"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any result other than RESULT_OK, such as pressing back in the SDK screen, shows
				// the cancel text.
				ShowUI.Toast(this, WelrizoGetView.findStringByName(this, "mycard_code_paycancel"));
			}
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

	/**
	 * Stops the queue's dispatch threads, so no request can be sent after the screen is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		mQueue.stop();
	}
}
