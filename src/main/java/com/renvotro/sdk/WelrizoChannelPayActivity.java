/*
 * Fetches the top-up channel list with one Volley POST, shows it in a grid, and on a tap records
 * the channel name in WelrizoUserMSG.channelname and opens the screen that handles that kind of
 * channel. The request's game and server codes are read from RenvoTroMSG when its body is built. A
 * loading dialog covers the wait; queued requests are cancelled on stop and the queue is stopped
 * on destroy.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.adapter.MyGridAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LP_URL;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.welrizo.view.WelrizoGetView;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方储值渠道: lists the top-up channels and opens the chosen channel's screen
 */
public class WelrizoChannelPayActivity extends Activity implements View.OnClickListener {
	private TextView tv_channel_return, tv_channel_tel, tv_channel_title;
	private GridView gv_channel;
	/**
	 * Raw map filled from the channel response; the grid click looks names up with the boxed
	 * Integer position, so its keys must be the grid positions.
	 */
	private Map channelMap;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	/**
	 * Becomes true on the first window focus and is never reset, so the pending-request dialog is
	 * set up once per activity.
	 */
	private Boolean hasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_channelpay"));
		initView();
		getChannel();
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_channel_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_channel_return"));
		tv_channel_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_channel_tel"));
		tv_channel_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_channel_title"));
		gv_channel = (GridView) findViewById(WelrizoGetView.getViewId(this, "gv_channel"));
		tv_channel_title.setText(RenvoTroMSG.gameserver);
		tv_channel_return.setOnClickListener(this);
		tv_channel_tel.setOnClickListener(this);
		gv_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = channelMap.get(position).toString();
				try {
					paySentToAppsflyer.sendAppfly_Button(WelrizoChannelPayActivity.this, "ChannelPay", "ChannelPay_" + name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The name is stored globally even when no branch below matches and nothing is
				// opened.
				WelrizoUserMSG.channelname = name;
				Intent intent = new Intent();
				// The exact name is tested before the Mycard prefix/suffix rule because it would
				// match that rule too, as "LanreVan_sdksms" is tested before the "LanreVan_"
				// prefix. Example: "MycardX_DJ" opens WelrizoMycardActivity.
				if (name.equals("MycardPHONE_mobile_DJ")) {
					intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardNavActivity.class);
				} else if ((name.startsWith("Mycard") && name.endsWith("_DJ")) || name.equals("MycardIngame_mobile")) {
					intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardActivity.class);
				} else if (name.equals("psms") || name.equals("linepay") || name.equals("mpay") || name.equals("molpoints")
						|| name.equals("dtachappy") || name.equals("truemoney") || name.equals("12call")) {
					intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHActivity.class);
				} else if (name.equals("LanreVan_sdksms")) {
					intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanrevanNavActivity.class);
				} else if (name.startsWith("LanreVan_")) {
					intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
				} else {
					return;
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Only the service view is matched by id; every other click, and only tv_channel_return is
		// also wired to this listener, finishes the screen.
		if (vid == R.id.tv_channel_tel) {
			// Event reporting is wrapped so any exception from it is printed and never blocks the
			// navigation that follows.
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "ChannelPay", "ChannelPay_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(this, WelrizoTelServerActivity.class);
			startActivity(intent);
		} else {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "ChannelPay", "ChannelPay_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	//获取第三方支付渠道
	private void getChannel() {
		// Shows the dialog here only once the window has had focus; before that,
		// onWindowFocusChanged handles it.
		if (hasFocus) {
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, LP_URL.getmobile_store_cashFlow,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						channelMap = JSONUtils.getChanelName(response);
						// A null or empty result counts as no channels and toasts the server's
						// "msg" instead of setting an adapter.
						if (channelMap != null && channelMap.size() > 0) {
							gv_channel.setAdapter(new MyGridAdapter(WelrizoChannelPayActivity.this, channelMap));
						} else {
							ShowUI.Toast(WelrizoChannelPayActivity.this, JSONUtils.getString(response, "msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley reads these form fields when it builds the request body, so the
				// RenvoTroMSG values current at send time are used.
				Map<String, String> map = new HashMap<String, String>();
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("glevel", RenvoTroMSG.glevel);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !this.hasFocus) {
			loadingDialog.showWhilePending(mQueue);
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// Cancels queued requests tagged with this activity and closes the dialog, which also
			// happens when a screen opened from the grid covers this one.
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
