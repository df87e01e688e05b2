/*
 * Lists purchasable items for the current channel and carries one purchase through an SMS payment
 * with the LanreVan SDK. Each resume posts to the store endpoint, fills the list and, the first
 * time only, adds a row of payment-type radio buttons. A buy button on a list row opens a confirm
 * dialog whose OK starts a chain of server calls: getConvertMobile fetches order parameters, innit
 * trades them for an order id kept in lpOrderID, and lanrevan hands that id and the stored row's
 * price to payBySMS. PayCallback sends a code-200 result back through paySuccess. All requests
 * share mQueue and one loadingDialog, and the fields position, goodsModelList and lpOrderID carry
 * state between these asynchronous steps.
 */
package com.renvotro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.pay.IPayCallback;
import com.welrizo.adapter.MycardItemAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.modelutil.GoodsModel;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.PhoneMSG;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelrizoLanrevanNavActivity extends Activity implements
		View.OnClickListener {

	private TextView tv_mycard_tel;
	private TextView tv_mycard_return;
	private RequestQueue mQueue;
	private TextView tv_mycard_title;
	private LoadingDialog loadingDialog;
	private ListView mylistview;
	private List<GoodsModel> goodsModelList;
	/**
	 * Index of the row whose buy button was last tapped. lanrevan reads the price from
	 * goodsModelList at this index after two network round trips, so the index must still point
	 * into the same list then.
	 */
	private int position;
	/**
	 * Both permission requests below use this code. onRequestPermissionsResult does not check it
	 * and re-reads the phone-state grant instead.
	 */
	protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;

	private LanreVan mLanreVan;
	/**
	 * Order id returned by innit's request; paySuccess sends it back to the server after the SDK
	 * reports success.
	 */
	private String lpOrderID;
	private String authCode = null;
	PayCallback callback = new PayCallback();
	/**
	 * False until the window first gains focus. The request methods show loadingDialog directly
	 * only once this is true; paySuccess shows it regardless.
	 */
	private Boolean hasFocus=false;
	/**
	 * Set after the first call to addPaymentTypeButtons. Later responses, including those
	 * triggered by the radio buttons themselves, then add no second set of buttons.
	 */
	private Boolean ifOne=false;
	
	/**
	 * Builds the views first, because initView creates mQueue and loadingDialog and every later
	 * step uses them. On Android M and above the SDK is set up here only if phone-state access is
	 * already granted; otherwise onRequestPermissionsResult does it after the grant. SMS
	 * permission is requested separately and does not gate setup. Below M the SDK is set up at
	 * once.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView
				.getLayoutId(this, "welrizo_activity_mycard_nav"));
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int state = checkSelfPermission("android.permission.READ_PHONE_STATE");
			int state1 = checkSelfPermission("android.permission.SEND_SMS");

			if (state != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { "android.permission.READ_PHONE_STATE" },
						REQUEST_CODE_ASK_CALL_PHONE);
			}else{
				initBlueSDK();	
			}
			if (state1 != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { "android.permission.SEND_SMS" },
						REQUEST_CODE_ASK_CALL_PHONE);
			}
		} else {
			initBlueSDK();
		}
	}

	/**
	 * Runs for either permission request. initBlueSDK assigns mLanreVan synchronously, so the null
	 * check keeps the SDK from being set up twice, whether both dialogs return or onCreate already
	 * did the setup.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 用户授权后初始化 (the SDK waits for the phone-state permission)
		if (mLanreVan == null && checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			initBlueSDK();
		}
	}

	/**
	 * Must run before any request method, since all of them enqueue on mQueue and toggle
	 * loadingDialog. The title shows RenvoTroMSG.gameserver, and the service and return labels
	 * route to onClick.
	 */
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(WelrizoGetView
				.getViewId(this, "tv_mycard_return"));
		tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_mycard_tel"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_mycard_title"));
		mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this,
				"mylistview"));
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_tel.setOnClickListener(this);
		tv_mycard_return.setOnClickListener(this);
	}

	/**
	 * Registers the reference info with Client, takes the LanreVan singleton, then starts
	 * Client.init.
	 */
	public void initBlueSDK() {
		Client.setRefInfo("th","YOUR_LANREVAN_KEY",877,"1000");
		mLanreVan = LanreVan.getInstance();
		Client.init(this, new BlueInitCallback() {
			@Override
			public void initComplete(String loginResult, String resultDesc) {
				// Client.init is issued a second time from inside the first call's completion
				// callback. The result codes of this second call are only compared, and no action
				// follows.
				Client.init(WelrizoLanrevanNavActivity.this, new BlueInitCallback() {
					@Override
					public void initComplete(String loginResult, String resultDesc) {
						if (loginResult.equals("200")){
						}else if (loginResult.equals("404")){
						} 
					}
				});
			}
		});
	}

	/**
	 * Return and service taps send a tracking event before navigating. A tracking failure is
	 * caught, so it never blocks finish or the service screen. Any other view id also closes the
	 * activity.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.tv_mycard_return) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "LanreVanNav", "LanreVanNav_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (vid == R.id.tv_mycard_tel) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "LanreVanNav", "LanreVanNav_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(this, WelrizoTelServerActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}


	/**
	 * Reloads the item list with an empty payment type on every resume, so returning from the
	 * service screen or the payment UI refreshes it.
	 */
	public void onResume() {
		super.onResume();
		getChannelPayItem("");
	}
	
	/**
	 * A null list leaves the current adapter in place. Each call builds a new adapter and gives it
	 * btn_paycListener for its buy buttons. Tapping a row itself only moves the highlighted
	 * selection and starts no purchase.
	 */
	private void setData(final List<GoodsModel> goodsModelList) {
		if (goodsModelList == null) {
			return;
		}
		final MycardItemAdapter mycardadpter = new MycardItemAdapter(this,
				goodsModelList, btn_paycListener);
		mylistview.setAdapter(mycardadpter);
		mycardadpter.notifyDataSetChanged();
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mycardadpter.setSelectedPosition(position);
						mycardadpter.notifyDataSetInvalidated();
					}
				});
	}

	/**
	 * Titles and payment types are read in pairs by index, so list_paymentType must be at least as
	 * long as list_Convertinformation. Each button carries its own payment type and, when checked,
	 * asks the server for that type's items.
	 */
	private void addPaymentTypeButtons(ArrayList<String> list_Convertinformation,ArrayList<String> list_paymentType){
		if(!ifOne){
		RadioGroup radioGroup=(RadioGroup)findViewById(WelrizoGetView
				.getViewId(WelrizoLanrevanNavActivity.this, "an1_RadioGroup_web"));
		for (int i = 0; i < list_Convertinformation.size(); i++) {
			RadioButton radioButton=(RadioButton) LayoutInflater.from(WelrizoLanrevanNavActivity.this).inflate(
					WelrizoGetView.getLayoutId(WelrizoLanrevanNavActivity.this, "mycard_myradiobutton_web"), null);
			radioButton.setText(list_Convertinformation.get(i));
			String paymentType=list_paymentType.get(i);
			radioButton.setOnCheckedChangeListener(new myredioubuttononchang(paymentType));
			radioButton.setHeight(90);
			radioGroup.addView(radioButton);
		}
		ifOne=true;
		}
	}

	/**
	 * Checked-change listener bound to one payment type string for one radio button.
	 */
	class myredioubuttononchang implements CompoundButton.OnCheckedChangeListener{
		String paymentType;
		myredioubuttononchang(String paymentType){
			this.paymentType=paymentType;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			// Switching buttons in a RadioGroup fires this for the newly checked button and for
			// the one being cleared. Only the checked call reloads, so each switch sends one
			// request.
			if(checked){
				getChannelPayItem(paymentType);
			}
			
		}
	
	}

	/**
	 * Buy-button handler passed to MycardItemAdapter; the view tag must be an Integer row index
	 * into goodsModelList. An empty amount means the row cannot be bought, and nothing happens.
	 */
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		public void onClick(View v) {
			position = (Integer) v.getTag();
			String amount = goodsModelList.get(position).getAmount();
			if (!JSONUtils.isEmpty(amount)) {
				try {
					POP_Lanrevan(goodsModelList.get(position).getDesc(), amount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Starts the SMS payment in THB with the order id from innit and the price of the row at
	 * position. The amount string is read as whole units and multiplied by 100: "50" becomes 5000
	 * and is passed as "5000". A non-numeric amount throws NumberFormatException, which is caught
	 * here and only dismisses the dialog. Otherwise the result arrives later in callback.
	 */
	private void lanrevan(String ordernb) {
		try {
			mLanreVan.payBySMS(this, ordernb, "THB", Integer.parseInt(goodsModelList.get(position).getAmount())*100 + "",
					0, "LPoint", false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Posts the channel, payment type and game identifiers, then builds the list from the reply.
	 * Nothing is sent without a session id, passport and channel name. onResume passes an empty
	 * paymentType to get the default list.
	 */
	private void getChannelPayItem(final String paymentType){
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
			loadingDialog.dismiss();
			return;
		}
		if(hasFocus){
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,"https://appsmobile.sdkhost.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						String code = null;
						String msg = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A parse failure leaves code null, and a literal "null" string is treated
						// the same way. Both fall through to a toast of msg, which may itself be
						// null.
						if (code != null && !code.equals("null")) {
							// "003" is the only code treated as a usable list; loadingDialog is
							// dismissed on every branch below.
							if (code.equals("003")) {
								ArrayList<String> list_mycardphonetitle = JSONUtils
										.getMycardphone_moble_title(response);
								ArrayList<String> list_PaymentType = JSONUtils.getMycardphone_moble_PaymentType(response);
								if (list_mycardphonetitle != null&&list_PaymentType!=null) {
									// Runs on every successful reply but builds buttons only the
									// first time, because of ifOne.
									addPaymentTypeButtons(list_mycardphonetitle,list_PaymentType);
								}
								goodsModelList = JSONUtils.getGoodsModel(response);
								if (goodsModelList != null) {
									setData(goodsModelList);
								} else {
									ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
								}
								loadingDialog.dismiss();
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(
								WelrizoLanrevanNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			// Volley reads this when it builds the form body, so the static session fields are
			// read at send time.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("cashFlow", WelrizoUserMSG.channelname);
				map.put("paymentType",paymentType);
				map.put("payTag", "payGpointAndLpoint");
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("glevel", RenvoTroMSG.glevel);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(
						WelrizoLanrevanNavActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(
						WelrizoLanrevanNavActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Second step of a purchase, trading the seven values getConvertMobile received for an order
	 * id. Any empty value stops here with the dialog dismissed. The request adds device details
	 * and the fixed values payType "paytolpoint" and payGameLpoint "0".
	 */
	private void   innit(final String amount,final String siteCode,final String passport,final String t,final String ck,final String roleID,final String serverCode) {
		if (JSONUtils.isEmpty(amount)
				|| JSONUtils.isEmpty(siteCode)
				|| JSONUtils.isEmpty(passport)
				|| JSONUtils.isEmpty(t) 
				|| JSONUtils.isEmpty(ck)
				|| JSONUtils.isEmpty(roleID)
				|| JSONUtils.isEmpty(serverCode)) {
			loadingDialog.dismiss();
			return ;
		}
		if(hasFocus){
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, "https://pay3.sdkhost.example/bluepayth/getSDKLanreVanOrderID.do",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						String code = null;
						String msg = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On code "1000" the order id comes back in the msg field. It is stored
						// before lanrevan runs so that paySuccess can report it after the SDK
						// callback.
						if (code != null && code.equals("1000")) {
							String order = JSONUtils.getString(response,	"msg");
							if (!JSONUtils.isEmpty(order)) {
								lpOrderID = order;
								lanrevan(order);
							}
						} else {
							try {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(
								WelrizoLanrevanNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("amount",amount);
					map.put("passport", passport);
					map.put("siteCode", siteCode);
					map.put("t", t);
					map.put("ck", ck);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoLanrevanNavActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoLanrevanNavActivity.this, "language"));
					map.put("roleID", roleID);
					map.put("serverCode", serverCode);
					map.put("channel", WelrizoUserMSG.channelname);
					map.put("payType", "paytolpoint");
					map.put("payGameLpoint", "0");
					map.put("device_id", PhoneMSG.getimei(WelrizoLanrevanNavActivity.this));
					map.put("device_os", WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "os"));
					map.put("device_type", PhoneMSG.getProductModel());
					map.put("net_type", PhoneMSG.getNetWordType(WelrizoLanrevanNavActivity.this));
					map.put("op_version", PhoneMSG.getOperaVesion());
					map.put("app_version", PhoneMSG.getVersionCode(WelrizoLanrevanNavActivity.this));
					map.put("app_version_name", PhoneMSG.getVersionName(WelrizoLanrevanNavActivity.this));
					LogURL.v("lp", "http://login.sdkhost.example/login.do?", map);
					return map;
				}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * First step of a purchase, called from the confirm dialog's OK with the chosen row's amount,
	 * and it requires a session id, passport and role id. On reply code "004" it reads the seven
	 * fields innit needs and passes them on. Any other code, or a missing code, shows the server
	 * message as a toast.
	 */
	private void getConvertMobile(final String amount) {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(WelrizoUserMSG.roleid)) {
			loadingDialog.dismiss();
			return ;
		}
		if(hasFocus){
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,"https://pay3.sdkhost.example/bluepayth/initLanreVanTH.do",
				new Response.Listener<String>() {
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
							if (code.equals("004")) {
								String amount=null;
								String siteCode=null;
								String passport=null;
								String t=null;
								String ck=null;
								String roleID=null;
								String serverCode=null;
								// If one read throws, the fields after it stay null, so the empty
								// check below dismisses the dialog instead of calling innit.
								try {
								 amount=JSONUtils.getString(response, "amount");
								 siteCode=JSONUtils.getString(response, "siteCode");
								 passport=JSONUtils.getString(response, "passport");
								 t=JSONUtils.getString(response, "t");
								 ck=JSONUtils.getString(response, "ck");
								 roleID=JSONUtils.getString(response, "roleID");
								 serverCode=JSONUtils.getString(response, "serverCode");
								} catch (Exception e) {
									e.printStackTrace();
									loadingDialog.dismiss();
								}
								if (JSONUtils.isEmpty(amount)
										|| JSONUtils.isEmpty(siteCode)
										|| JSONUtils.isEmpty(passport)
										|| JSONUtils.isEmpty(t) 
										|| JSONUtils.isEmpty(ck)
										|| JSONUtils.isEmpty(roleID)
										|| JSONUtils.isEmpty(serverCode)) {
									loadingDialog.dismiss();
								}else{
								innit(amount,siteCode,passport,t,ck,roleID,serverCode);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(
								WelrizoLanrevanNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("amount", amount);
				map.put("siteCode", RenvoTroMSG.siteCode);
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this,
						"os"));
				map.put("language", WelrizoGetView.findStringByName(
						WelrizoLanrevanNavActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Reports a successful SDK payment with lpOrderID and the SDK's operator id. Every reply,
	 * whatever its code, dismisses the dialog and shows the server's msg as a toast.
	 */
	private void paySuccess() {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
			return ;
		}
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, "https://pay3.sdkhost.example/bluepayth/SDKCallBack.do",
				new Response.Listener<String>() {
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
							if (!code.equals("1000")) {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(
								WelrizoLanrevanNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("lpOrderID", lpOrderID);
				map.put("operatorId", Client.getOperator()+"");
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this,
						"os"));
				map.put("language", WelrizoGetView.findStringByName(
						WelrizoLanrevanNavActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * On the first focus gain the pending queue is passed to loadingDialog.showWhilePending, and
	 * the flag is then set so later requests show the dialog themselves. Later focus changes do
	 * nothing here.
	 */
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus); 
		if(hasFocus&&!this.hasFocus){
			loadingDialog.showWhilePending(mQueue);
		this.hasFocus=hasFocus;
		}
	}

	/**
	 * Receives the outcome of payBySMS. The single instance held in the callback field is passed
	 * on every payment.
	 */
	class PayCallback extends IPayCallback {
		@SuppressLint("NewApi")
		@Override
		public void onFinished(BlueMessage msg) {
			// Dismissed first, because every outcome ends the waiting state that the request chain
			// started.
			loadingDialog.dismiss();
			String message = " message:" + msg.getDesc() + " code :"
					+ msg.getCode() + "   price:" + msg.getPrice()
					+ " Payment channel:" + msg.getPublisher();
			// When an offline payment code is present, it is appended with the publisher so the
			// user knows where to finish paying.
			if (!TextUtils.isEmpty(msg.getOfflinePaymentCode())) {
				message += ", " + msg.getOfflinePaymentCode()
						+ ". please go to " + msg.getPublisher()
						+ " to finish this payment";
			}
			if (msg.getCode() != 200) {
				ShowUI.Toast(WelrizoLanrevanNavActivity.this, message); // failed, pending (201) or cancelled (603)
			}
			// Only code 200 goes on to paySuccess, whose server reply supplies the toast, so a
			// success shows no SDK message here.
			if (msg.getCode() == 200) {
				paySuccess();
			} else if (msg.getCode() == 201) {
			} else if (msg.getCode() == 603) {

			}
		}

		/**
		 * Returns a new id from ClientHelper.generateTid on each call.
		 */
		@Override
		public String onPrepared() {
			return ClientHelper.generateTid();
		}
	}
	
	/**
	 * Shows a confirmation dialog with the item description cont as its body and a title from the
	 * lanrevan_nav_pop_title string. Only OK proceeds, passing amount to getConvertMobile; Cancel
	 * just closes the dialog. Exceptions reach btn_paycListener, which catches them.
	 */
	private void POP_Lanrevan(String cont, final String amount) throws Exception{

		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(WelrizoGetView.getLayoutId(this,
				"channel_qb_pop"), null);
		TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(
				this, "title"));
		TextView title_xml = (TextView) view.findViewById(WelrizoGetView.getViewId(
				this, "title_xml"));
		title_xml.setText(WelrizoGetView.findStringByName(this, "lanrevan_nav_pop_title"));
		title.setText(cont);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(
			view).setInverseBackgroundForced(true).setPositiveButton(
			"OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					getConvertMobile(amount);
			}
		}). setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		// Not cancelable, so neither back nor an outside tap closes it; the user must pick OK or
		// Cancel.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Cancels queued requests tagged with this activity and hides the dialog so it is not left
	 * showing in the background.
	 */
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	/**
	 * Hides the dialog and stops the queue's dispatch threads as the activity is torn down.
	 */
	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		mQueue.stop();
	}
}
