/*
 * Shows an account-management screen where each of six clickable views logs a button event through
 * paySentToAppsflyer, then closes the screen, opens the customer-service screen, or opens the
 * password or binding screen for a result. Views are found by resource name through
 * WelrizoGetView, but onClick matches them against generated R.id constants, so both must refer to
 * the same resources. Screens opened with request code 111 report back through onActivityResult,
 * which passes a success code up to this screen's own caller and closes it. The Volley queue made
 * in innitView is stopped in onDestroy.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;

public class WelrizoAccountManage extends Activity implements View.OnClickListener {
	
	/**
	 * Assigned once in innitView, and each gets this activity as its click listener.
	 */
	private Button btn_acountmanage_updatepassword,btn_accountmanage_play,btn_accountmanage_facebook,btn_accountmanage_google;
	private TextView tv_accountmanage_return,tv_accountmanage_tel;
	//弹出框
	private LoadingDialog loadingDialog= null;
	/**
	 * Created in innitView and stopped in onDestroy, so onDestroy relies on innitView having run.
	 */
	private RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_accountmanage"));
		innitView();
	}

	/**
	 * Must run after setContentView, or findViewById returns null and the listener calls below
	 * throw.
	 */
	private void innitView() {
		//请求队列
		mQueue = Volley.newRequestQueue(this);	
		//弹出框
		loadingDialog = new LoadingDialog(this);
		btn_acountmanage_updatepassword = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_acountmanage_updatepassword"));
		btn_accountmanage_play = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountmanage_play"));
		btn_accountmanage_facebook = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountmanage_facebook"));
		btn_accountmanage_google = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountmanage_google"));
		
		tv_accountmanage_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_accountmanage_return"));
		tv_accountmanage_tel= (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_accountmanage_tel"));
		//设置监听器
		tv_accountmanage_return.setOnClickListener(this);
		tv_accountmanage_tel.setOnClickListener(this);
		btn_acountmanage_updatepassword.setOnClickListener(this);
		btn_accountmanage_play.setOnClickListener(this);
		btn_accountmanage_facebook.setOnClickListener(this);
		btn_accountmanage_google.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==R.id.tv_accountmanage_return){
			// Every tracking call is wrapped in its own try, so a reporting failure never stops
			// the navigation that follows it.
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Return", "AccountManagePage_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return;
		}else if(id ==R.id.tv_accountmanage_tel){
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Service", "AccountManagePage_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent_s = new Intent(this,WelrizoTelServerActivity.class);
			startActivity(intent_s);
			return;
		}else if(id ==R.id.btn_acountmanage_updatepassword){
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_UpdatePassword", "AccountManagePage_UpdatePassword");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this,WelrizoUpdatePasswordActivity.class);
			// Request code 111 is shared by every screen opened for a result here, and
			// onActivityResult acts only on 111.
			startActivityForResult(intent, 111);
			return;
		}else if(id ==R.id.btn_accountmanage_play){
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Try", "AccountManagePage_Try");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent_bang = new Intent(this,WelrizoAccountBingActivity.class);
			// The band_type extra tells the binding screen which account kind to bind: "play"
			// here, "facebook" in the next branch.
			intent_bang.putExtra("band_type", "play");
			startActivityForResult(intent_bang, 111);
			return;
		}else if(id ==R.id.btn_accountmanage_facebook){
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Facebook", "AccountManagePage_Facebook");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent_bang = new Intent(this,WelrizoAccountBingActivity.class);
			intent_bang.putExtra("band_type", "facebook");
			startActivityForResult(intent_bang, 111);
			return;
		}else if(id ==R.id.btn_accountmanage_google){
			// Google 绑定按钮不做处理
			return;
		}else{
			// Any view id not matched above closes the screen.
			finish();
			return;
		}
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null when the child returned no intent: getStringExtra on a null data throws, the
		// inner catch swallows it, and nothing else happens.
		String code = null;
		if (requestCode == 111) {
			try {
				try {
					code = data.getStringExtra("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code "1000" is passed up. For example, a child returning RESULT_OK with
				// code "1000" makes this screen set RESULT_OK with code "1000" and finish, while
				// any other code leaves it open.
				if (code != null && "1000".equals(code)) {
					Intent mIntent = new Intent();
					mIntent.putExtra("code", "1000");
					// The child's resultCode is forwarded unchanged, and the code extra is rebuilt
					// rather than copied from data.
					WelrizoAccountManage.this.setResult(resultCode, mIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads after the activity is torn down.
		mQueue.stop();
	}
}
