/*
 * Shows the store items for the payment channel in WelrizoUserMSG.channelname and, when one is
 * tapped, runs a chain of POST requests that ends by opening WelrizoMolTHWebActivity. Each
 * onResume fetches the item list, which feeds a MycardItemAdapter whose pay buttons share
 * btn_paycListener. A tap leads to isLogin, then getConvertMobile, then getAuthCode, each step
 * starting the next only when its response code and fields are present. The steps share the static
 * session fields in WelrizoUserMSG and RenvoTroMSG, one Volley queue made in initView and stopped
 * in onDestroy, and one loading dialog that failure branches dismiss.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelrizoMolTHActivity extends Activity implements
		OnClickListener {

	private TextView tv_mycard_return;
	private TextView tv_mycard_tel;
	private TextView tv_mycard_title;
	private ListView mylistview;
	private LoadingDialog loadingDialog;
	/**
	 * False until the window first gains focus; after that getChannelPayItem shows the loading
	 * dialog itself.
	 */
	private Boolean hasFocus = false;
	/**
	 * Last item list parsed from the store response; btn_paycListener indexes it by the tapped
	 * row's position.
	 */
	private List<GoodsModel> goodsModelList;
	private int position;
	private String authCode = null;
	/**
	 * Single Volley queue for all three requests; created in initView and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by resource name through WelrizoGetView, while onClick
		// compares against R.id constants.
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard"));
		initView();
	}
	private void initView(){
		mQueue = Volley.newRequestQueue(WelrizoMolTHActivity.this);
		loadingDialog = new LoadingDialog(WelrizoMolTHActivity.this);
		tv_mycard_return = (TextView)findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
		tv_mycard_tel = (TextView)findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
		tv_mycard_title = (TextView)findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
		mylistview = (ListView)findViewById(WelrizoGetView.getViewId(this, "mylistview"));
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Any view other than the return and service buttons also closes the activity.
		if (vid == R.id.tv_mycard_return) {
			try{
				// Analytics failures are caught and printed so they never block the navigation
				// that follows.
				paySentToAppsflyer.sendAppfly_Button(WelrizoMolTHActivity.this, "MolTH", "MolTH_Return");
			}catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (vid == R.id.tv_mycard_tel) {
			try{
				paySentToAppsflyer.sendAppfly_Button(WelrizoMolTHActivity.this, "MolTH", "MolTH_Service");
			}catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(WelrizoMolTHActivity.this, WelrizoTelServerActivity.class);
            startActivity(intent);
		} else {
			finish();
		}
	}
	/**
	 * A null list leaves the previous adapter in place.
	 */
	private void setData(List<GoodsModel> list){
		if(list!=null){
			mylistview.setAdapter(new MycardItemAdapter(WelrizoMolTHActivity.this,list,btn_paycListener));
		}
	}
	private View.OnClickListener btn_paycListener  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Relies on the clicked button carrying its row index as an Integer tag; a missing tag
			// fails on unboxing.
			position = (Integer)v.getTag();
			if(!JSONUtils.isEmpty(WelrizoUserMSG.channelname)){
				try{
					paySentToAppsflyer.sendAppfly_Button(WelrizoMolTHActivity.this, "MolTH", "MolTH_Pay");
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Channels 12call, truemoney, dtachappy and molpoints log in with the fixed amount
				// "0"; mpay, linepay and psms pass the selected item's amount; any other channel
				// name only sends the analytics event.
				if(WelrizoUserMSG.channelname.equals("12call") || WelrizoUserMSG.channelname.equals("truemoney")|| WelrizoUserMSG.channelname.equals("dtachappy")|| WelrizoUserMSG.channelname.equals("molpoints")){
					isLogin("0");
				}else if(WelrizoUserMSG.channelname.equals("mpay") || WelrizoUserMSG.channelname.equals("linepay") || WelrizoUserMSG.channelname.equals("psms")){
				  String amount = goodsModelList.get(position).getAmount();
				  // An item with an empty amount starts no request.
				  if(!JSONUtils.isEmpty(amount)){
					  isLogin(amount);
				  }
				}
			}
			
		}
	};
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so returning from the web or service activity reloads the item
		// list.
		getChannelPayItem();	
	}
	private void getChannelPayItem(){
		// Needs a session id, passport and channel name; without them no request is sent and the
		// dialog is dismissed.
		if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.channelname)){
			// On the first resume the window has no focus yet, so the dialog is left to
			// onWindowFocusChanged.
			if(hasFocus){
				loadingDialog.show();
			}
			String url = "https://appsmobile.sdkportal.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?";
			StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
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
				        // A missing code or the literal string "null" counts as failure and toasts
				        // msg, which may itself be null.
				        if(code != null && !code.equals("null")){
				         	// Code "003" marks a successful list; a list that fails to parse
				         	// toasts the server message instead.
				         	if (code.equals("003")) {
					         goodsModelList = JSONUtils.getGoodsModel(response);
					         if(goodsModelList != null){
					        	 setData(goodsModelList);
					         }else{
					        	 ShowUI.Toast(WelrizoMolTHActivity.this, msg);
					         }
					         loadingDialog.dismiss();
				           } else {
					         loadingDialog.dismiss();
					         ShowUI.Toast(WelrizoMolTHActivity.this, msg);
				           }
				        }else{
				        	 loadingDialog.dismiss();
				        	 ShowUI.Toast(WelrizoMolTHActivity.this, msg);
				        }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network and server errors are reported through VolleyErrorHelper; the dialog
					// is closed in every error case.
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolTHActivity.this,error.toString());
					loadingDialog.dismiss();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley reads these parameters when it sends the request, so they take the
					// static values current at that moment.
					Map<String, String> params = new HashMap<String, String>();
					params.put("cashFlow", WelrizoUserMSG.channelname);
					params.put("paymentType", "");
					params.put("payTag", "payGpointAndLpoint");
					params.put("serverCode", RenvoTroMSG.serverCode);
					params.put("glevel", RenvoTroMSG.glevel);
					params.put("gameCode", RenvoTroMSG.gameCode);
					params.put("packageName", getPackageName());
					params.put("os", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "os"));
					params.put("language", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "language"));
					return params;
				}
			};
			mQueue.add(stringRequest);
		}else{
			loadingDialog.dismiss();
		}
	}
	private void isLogin(final String amount) {
		// Login needs all four stored credentials; if any is empty the dialog is dismissed and the
		// chain stops.
		if (!JSONUtils.isEmpty(WelrizoUserMSG.ck)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.t)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.sitecode)) {
			loadingDialog.show();
			String url = "https://login.sdkportal.example/login.do?";
			StringRequest stringRequest = new StringRequest(
					Method.POST, url, new Listener<String>() {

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
							// Only code "1000" is a successful login; every other code dismisses
							// the dialog and toasts msg.
							if (code != null && code.equals("1000")) {
								try {
									// The new session id is stored in the shared static field,
									// which getConvertMobile sends as SessionID_LP and getAuthCode
									// checks.
									WelrizoUserMSG.sessionid = JSONUtils
											.getString(response, "sessionID");
									if (WelrizoUserMSG.sessionid != null
											&& !"".equals(WelrizoUserMSG.sessionid)) {
										// The dialog stays open here because getConvertMobile
										// continues the chain.
										getConvertMobile(amount);
									} else {
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoMolTHActivity.this,
												msg);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoMolTHActivity.this, msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolTHActivity.this,error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "mobile_passport_login");
					params.put("passport", WelrizoUserMSG.passport);
					params.put("sitecode", RenvoTroMSG.siteCode);
					params.put("t", WelrizoUserMSG.t);
					params.put("ck", WelrizoUserMSG.ck);
					params.put("gameCode", RenvoTroMSG.gameCode);
					params.put("packageName",getPackageName());
					params.put("os", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "os") );
					params.put("language",  WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "language"));
					return params;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}
	private void getConvertMobile(final String amount){
		 // Needs the session id from the login step and a non-empty amount, for example "0" for
		 // the fixed-amount channels.
		 if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(amount)){
			 String url = "https://pay.sdkportal.example/openWeb/payListConvert.do?";
			 StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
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
				  if(code != null && !code.equals("null")){
				    // Code "004" carries the five values the web activity needs; the dialog is
				    // closed first because no further request follows.
				    if (code.equals("004")) {
				    loadingDialog.dismiss();
				    // This local amount shadows the parameter, so the amount passed on comes from
				    // the response rather than the one posted.
				    String amount = null;
				    String siteCode = null;
				    String passport = null;
				    String t = null;
				    String ck = null;
				    try {
						amount = JSONUtils.getString(response, "amount");
						siteCode = JSONUtils.getString(response, "siteCode");
						passport = JSONUtils.getString(response, "passport");
						t = JSONUtils.getString(response, "t");
						ck = JSONUtils.getString(response, "ck");
					} catch (Exception e) {
						e.printStackTrace();
					}
				    // If any of the five values is empty, the chain ends with no toast.
				    if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t) && !JSONUtils.isEmpty(ck) ) {
				    	getAuthCode(amount, siteCode, passport, t, ck);
					   }
				    } else {
				        loadingDialog.dismiss();
					    ShowUI.Toast(WelrizoMolTHActivity.this, msg);
				    }
			     }else{
			        loadingDialog.dismiss();
			     	ShowUI.Toast(WelrizoMolTHActivity.this, msg);
			      }
				}
			  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolTHActivity.this,error.toString());
		    	  loadingDialog.dismiss();
			  }
			  }){
				  @Override
				  protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "payConvertMolTH");
					params.put("amount", amount);
					params.put("siteCode", RenvoTroMSG.siteCode);
					params.put("SessionID_LP", WelrizoUserMSG.sessionid);
					params.put("gameCode", RenvoTroMSG.gameCode);
		        	params.put("packageName",getPackageName());
		        	params.put("os", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "os") );
		        	params.put("language",  WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "language"));
		        	
				    return params;
				}
			};
			mQueue.add(stringRequest);
		 }else{
			 loadingDialog.dismiss();
		 }
	}
	/**
	 * Sends no request: it rechecks the session and the five values, then starts
	 * WelrizoMolTHWebActivity with them as extras; failed checks only dismiss the dialog.
	 */
	private void getAuthCode(String amount,String siteCode,String passport,String t,String ck){
		if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)){
			if(!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport)&& !JSONUtils.isEmpty(t)&& !JSONUtils.isEmpty(ck)){
			    Intent intent = new Intent();
                intent.setClass(WelrizoMolTHActivity.this, WelrizoMolTHWebActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("siteCode", siteCode);
                intent.putExtra("passport", passport);
                intent.putExtra("t", t);
                intent.putExtra("ck", ck);
                startActivity(intent);
			}else{
				loadingDialog.dismiss();
			}
	   }else{
		   loadingDialog.dismiss();
	   }
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Acts only on the first focus gain, handing the queue to the dialog's
			// showWhilePending and setting the field, so later focus changes do nothing here.
			if(!this.hasFocus){
				loadingDialog.showWhilePending(mQueue);
				this.hasFocus = hasFocus;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mQueue!=null){
			// Cancels queued requests whose tag is this activity and closes the dialog so it does
			// not outlive the visible screen.
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		// Stops the queue's dispatch threads; a new instance of this activity builds its own queue
		// in initView.
		mQueue.stop();
	}
}
