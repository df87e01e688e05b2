/*
 * Runs a web top-up flow for two channel names. It posts the requested amount to an init endpoint,
 * feeds the order fields that come back into a second request, and loads the payment-page URL that
 * request returns into a WebView. Control runs onCreate, initView, getConvertMobile, innit, then
 * the single-argument loadWebview, and each step starts only when every value it needs is
 * non-empty. Any gap, error code or network failure dismisses the loading dialog instead. The
 * hasFocus field, set on the first window focus, decides whether these requests show the loading
 * dialog, and pending requests are cancelled in onStop.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.welrizo.tool.LogURL;
import com.welrizo.tool.PhoneMSG;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * BluePay网页充值
 */
public class WelrizoLanreVanWebActivity extends Activity implements View.OnClickListener {
	private TextView tv_mycard_return, tv_mycard_title, tv_mycard_tel;
	private WebView webview;
	private LoadingDialog loadingDialog = null;
	private RequestQueue mQueue;
	/**
	 * Starts false and is set true once, in onWindowFocusChanged; until then the requests below
	 * skip showing the loading dialog.
	 */
	private Boolean hasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		initView();
	}


	private void initView() {
		// 请求队列
		mQueue = Volley.newRequestQueue(this);
		// 弹出框
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		tv_mycard_title.setText(RenvoTroMSG.gameserver);


		tv_mycard_return.setOnClickListener(this);
		// Both channel names follow the same path, and any other channel closes the activity
		// straight away.
		if (WelrizoUserMSG.channelname.equals("LanreVan_webCard")) {
			//网页充值
			try {
				String amount = getIntent().getStringExtra("amount");
				// A missing or empty amount extra leaves the screen open with nothing requested or
				// loaded.
				if (amount!=null && !"".equals(amount)) {
					getConvertMobile(amount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (WelrizoUserMSG.channelname.equals("LanreVan_websms")) {
			//网页充值
			try {
				String amount = getIntent().getStringExtra("amount");
				if (amount!=null && !"".equals(amount)) {
					getConvertMobile(amount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}

	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Closing logs the return event first; a failed log is swallowed so finish still runs.
		if (id == R.id.tel_return) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "LanreVanWeb", "LanreVanWeb_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return;
		} else if (id == R.id.tv_mycard_tel) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "LanreVanWeb", "LanreVanWeb_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
    	    intent.setClass(this,
    	        WelrizoTelServerActivity.class);
    	    startActivity(intent);
			return;
		} else {
			finish();
			return;
		}

	}
	/**
	 * 通过网页充值
	 */
	private String loadURL;
	private void loadWebview(String amount,String siteCode,String passport,String t,String ck){
		// All five values must be non-empty; otherwise only the loading dialog is dismissed and no
		// URL is built.
		if (!JSONUtils.isEmpty(amount)&&!JSONUtils.isEmpty(siteCode)&&!JSONUtils.isEmpty(passport)&&!JSONUtils.isEmpty(t)&&!JSONUtils.isEmpty(ck)) {
			String gameCode = RenvoTroMSG.gameCode;//游戏码
			String serverCode = RenvoTroMSG.serverCode;//服务器id
			String channelname = WelrizoUserMSG.channelname;//渠道码
			String packageName = getPackageName();//包名
			String language = WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this,"language");		
			String os=WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this,"os");
			String device_id = new PhoneMSG().getimei(this);
			String device_os = WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this,"os");
			String device_type = new PhoneMSG().getProductModel();
			String net_type = new PhoneMSG().getNetWordType(this);
			String op_version =new PhoneMSG().getOperaVesion();
			String app_version =new PhoneMSG().getVersionCode(getApplicationContext());
			// This URL sends payType paytogame, while the request in innit sends paytolpoint.
			String payType = "paytogame";//paytolpoint(充值) paytogame(支付)
			String payGameLpoint="0";//其它接入充值时订单lpoint传0
			loadURL = "https://pay.gamestore.example/store/mol/mobileTH/gotomol.jsp?&passport="+passport+"&siteCode="+siteCode+"&gameCode="+gameCode+"&serverCode="+serverCode+"&t="+t+"&ck="+ck+"&channel="+channelname+"&payType="+payType+"&payGameLpoint="+payGameLpoint+"&packageName="+packageName+"&language="+language+"&os="+os+"&amount="+amount+"&device_id="+device_id+"&device_os="+device_os+"&device_type="+device_type+"&net_type="+net_type+"&op_version="+op_version+"&app_version="+app_version+"&app_version_name="+new PhoneMSG().getVersionName(getApplicationContext());//请求地址
			loadWebview(loadURL.trim());
		}else{
			loadingDialog.dismiss();
		}
	}
	
	private void loadWebview(String loadURL){
		Log.d("001", loadURL);
		// A null or empty URL changes nothing, and the WebView keeps whatever it showed before.
		if(loadURL!=null && !"".equals(loadURL)){
			// JavaScript is switched on for every page loaded through this method.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(loadURL);  
			webview.setWebViewClient(new WebViewClient() {
				// Returning true stops the WebView from loading the URL itself. A URL starting
				// with "sms" (so "smsto:" as well) goes to the messaging app, a web-pay.line.me
				// URL goes to whatever app handles ACTION_VIEW, and every other URL returns false
				// and stays in the WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) { 
					boolean isOk=false;
					if (url.startsWith("sms")) { 
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);  
						sendIntent.setType("vnd.android-dir/mms-sms");  
						sendIntent.setData(Uri.parse(url));
						view.getContext().startActivity(sendIntent);  
						isOk=true;
					}
					else if (url.startsWith("https://web-pay.line.me")) {
						  Intent sendIntent = new Intent(Intent.ACTION_VIEW);  
						  sendIntent.setData(Uri.parse(url));
						  view.getContext().startActivity(sendIntent);  
						  isOk=true;
					}  
					return isOk; 
				}  
	
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The dialog is shown on page start only after the window has gained focus
					// once, but it is dismissed on every page finish.
					if(hasFocus){
						loadingDialog.show();
					}	
				}
	
				public void onPageFinished(WebView view, String url) {
					loadingDialog.dismiss(); 
					super.onPageFinished(view, url);
				}
				
				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
					// Shown on each SSL error; the load stays paused until one of the two buttons
					// calls handler.cancel.
					AlertDialog.Builder builder = new AlertDialog.Builder(WelrizoLanreVanWebActivity.this);  
					builder.setMessage("Message");  
				    builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) {  
				            handler.cancel(); // a page whose certificate fails is not loaded, whatever the player taps
				        }  
				     });  
                     builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int which) {  
                            handler.cancel();  
                        }  
                    });  
                    final AlertDialog dialog = builder.create();  
					dialog.show();  
					}  
				});
			
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
	
			});
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once: only the first focus gain, while the field is still false, hands mQueue to
		// the loading dialog and sets the field; later focus changes are ignored.
		if(hasFocus!=false&&this.hasFocus!=true){
			loadingDialog.showWhilePending(mQueue);
			this.hasFocus = hasFocus;
		}
	}
	private String amount="", siteCode="", passport="", t="", ck="";
	/**
	 * 初始化WEBview
	 * @param amount
	 * @param siteCode
	 * @param passport
	 * @param t
	 * @param ck
	 * @param roleID
	 * @param serverCode
	 */
	private void innit(final String amount,final String siteCode, final String passport, final String t,
			  final String ck,final String roleID,final String serverCode) {
		// All seven values must be non-empty, or the dialog is dismissed and nothing is sent.
		if (!JSONUtils.isEmpty(amount)&&!JSONUtils.isEmpty(siteCode)&&!JSONUtils.isEmpty(passport)&&!JSONUtils.isEmpty(t)&&!JSONUtils.isEmpty(ck)&&!JSONUtils.isEmpty(roleID)&&!JSONUtils.isEmpty(serverCode)) {
			if (hasFocus) {
				loadingDialog.show();
			}
			String url = "https://pay3.gamestore.example/bluepayth/gotoWebLanreVanTH.do";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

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

					// Only code "1000" goes on to the page. With a non-empty url field it loads
					// that URL; with an empty one the dialog closes and the WebView stays blank.
					if (code != null && code.equals("1000")) {
						loadingDialog.dismiss();
						String url_lp = JSONUtils.getString(response, "url");
						if(!JSONUtils.isEmpty(url_lp)){
							loadWebview(url_lp);
						}
					} else {
						// Any other code shows the server's msg as a toast; msg is null when
						// parsing failed above.
						try {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanWebActivity.this, msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server errors go to VolleyErrorHelper with the error text, and
					// the dialog is closed.
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanWebActivity.this,
							error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("amount", amount);
					map.put("passport", passport);
					map.put("siteCode", siteCode);
					map.put("t", t);
					map.put("ck", ck);
					map.put("gameCode", RenvoTroMSG.gameCode);// 游戏码 自己后台去申请			
					map.put("packageName", getPackageName());// 应用包名
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this,"language"));
					map.put("roleID", roleID);//角色ID
					map.put("serverCode", serverCode);//服务器ID

					map.put("channel", WelrizoUserMSG.channelname);// 渠道

					// This step always asks for paytolpoint with payGameLpoint "0", whatever the
					// first response held.
					map.put("payType", "paytolpoint");//paytolpoint(充值) paytogame(支付)
					map.put("payGameLpoint", "0");
				
					map.put("device_id", PhoneMSG.getimei(WelrizoLanreVanWebActivity.this));// 设备IMEI
					map.put("device_os", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "os"));//设备操作系统（如iOS,Android）
					map.put("device_type", PhoneMSG.getProductModel());//设备型号（如三星S6）
					map.put("net_type", PhoneMSG.getNetWordType(WelrizoLanreVanWebActivity.this));//设备联网网络（如4G,3G,WiFi）
					map.put("op_version", PhoneMSG.getOperaVesion());//操作系统版本（如Android 6.0）
					map.put("app_version", PhoneMSG.getVersionCode(WelrizoLanreVanWebActivity.this));//游戏版本号
					map.put("app_version_name", PhoneMSG.getVersionName(WelrizoLanreVanWebActivity.this));//游戏版本（如1.2.0）
					LogURL.v("lp", "http://login.gamestore.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 初始化BluePay充值订单
	 * @param amount
	 */
	private void getConvertMobile(final String amount) {
			// The session id is checked here but not sent; passport and role id are sent. If any
			// of the three is empty, no order is started.
			if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)&&!JSONUtils.isEmpty(WelrizoUserMSG.passport)&&!JSONUtils.isEmpty(WelrizoUserMSG.roleid)) {
				if (hasFocus) {
					loadingDialog.show();
				}
				String url = "https://pay3.gamestore.example/bluepayth/initLanreVanTH.do";
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String code = null;
						String msg = null;
						String amount=null;
						String siteCode=null;
						String passport=null;
						String t=null;
						String ck=null;
						String roleID=null;
						String serverCode=null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A null code and the literal text "null" are handled alike: the dialog
						// closes and msg is shown.
						if (code != null&&!code.equals("null")) {
							// Only code "004" continues. For example, a response with code "004"
							// and all seven fields non-empty calls innit with the server's values,
							// and the amount passed to innit is the server's amount, not this
							// method's parameter.
							if (code.equals("004")){
								try {
									amount = JSONUtils.getString(response, "amount");
									siteCode = JSONUtils.getString(response, "siteCode");
									passport = JSONUtils.getString(response, "passport");
									t = JSONUtils.getString(response, "t");
									ck = JSONUtils.getString(response, "ck");
									roleID = JSONUtils.getString(response, "roleID");
									serverCode = JSONUtils.getString(response, "serverCode");

								} catch (Exception e) {
									// If parsing fails, some fields stay null, so the emptiness
									// check below dismisses the dialog again and innit is not
									// called.
									e.printStackTrace();
									loadingDialog.dismiss();
								}
								if (!JSONUtils.isEmpty(amount)&&!JSONUtils.isEmpty(siteCode)&&!JSONUtils.isEmpty(passport)&&!JSONUtils.isEmpty(t)&&!JSONUtils.isEmpty(ck)&&!JSONUtils.isEmpty(roleID)&&!JSONUtils.isEmpty(serverCode)) {
									innit(amount,siteCode,passport,t,ck,roleID,serverCode);
								}else{
									loadingDialog.dismiss();
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanreVanWebActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanWebActivity.this, msg);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanWebActivity.this,
								error.toString());
						loadingDialog.dismiss();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();

						// The first request sends the user's passport and role id from
						// WelrizoUserMSG and the site, server and game codes from RenvoTroMSG,
						// plus the amount from the intent.
						map.put("passport",  WelrizoUserMSG.passport);// 用户ID
						map.put("amount", amount);//充值金额
						map.put("siteCode",RenvoTroMSG.siteCode);
						map.put("serverCode",RenvoTroMSG.serverCode);
						map.put("gameCode",RenvoTroMSG.gameCode);// 游戏码 自己后台去申请
						map.put("roleID",  WelrizoUserMSG.roleid);// 角色ID
						map.put("packageName", getPackageName());// 应用包名
						map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "os"));
						map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this,"language"));

						return map;
					}
				};
				mQueue.add(stringRequest);
			} else {
			    loadingDialog.dismiss();
			}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 取消队列
		if (mQueue != null) {
			// Cancels the queued requests whose tag is this activity and closes the dialog; it is
			// skipped if initView never created the queue.
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		// Stops the queue's dispatchers after the dialog is dismissed; this assumes initView ran,
		// since mQueue is not null-checked here.
		mQueue.stop();
	}
}
