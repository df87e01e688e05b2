/*
 * Lets a logged-in player change their password. The update button runs checkPassword on the
 * trimmed fields and, if they pass, posts a mobile_updatePassword form through a Volley queue with
 * the session values held in WelrizoUserMSG and RenvoTroMSG, showing a LoadingDialog until the
 * answer comes back. On success the new password is stored under lunplaypassword, the server
 * message is toasted and the screen closes with its result, while any other answer only toasts the
 * message. The queue and the dialog are made in innitView, so onStop and onDestroy depend on
 * onCreate having run.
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
import com.welrizo.db.SharedPreferencesUtil;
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
 * 修改密码 (answers account management 111 with code "1000" once changed)
 */
public class WelrizoUpdatePasswordActivity extends Activity implements OnClickListener {
	/**
	 * These are the old password, the new one and its repeat, all read in updatePassword.
	 */
	private EditText edt_update_oldpassword, edt_update_newpassword, edt_update_reppassword;
	private Button btn_updatepassword;
	private TextView tv_updatepassword_return;

	/**
	 * The dialog is shared by updatePassword, both response listeners and onStop.
	 */
	private LoadingDialog loadingDialog;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_updatepassword"));
		innitView();
	}

	private void innitView() {
		// Each screen gets its own queue, which onDestroy stops.
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

		edt_update_oldpassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_update_oldpassword"));
		edt_update_newpassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_update_newpassword"));
		edt_update_reppassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_update_reppassword"));
		btn_updatepassword = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_updatepassword"));
		tv_updatepassword_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_updatepassword_return"));

		btn_updatepassword.setOnClickListener(this);
		tv_updatepassword_return.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The ids are compared with generated R ids, although the views were found by name through
		// getViewId, so both must name the same layout resources.
		int vid = v.getId();
		if (vid == R.id.btn_updatepassword) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "UpdatePassword", "UpdatePassword_Update");
			} catch (Exception e) {
				e.printStackTrace();
			}
			updatePassword();
		} else if (vid == R.id.tv_updatepassword_return) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "UpdatePassword", "UpdatePassword_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	// 检查输入: the first fault is toasted
	private boolean checkPassword(String oldPassword, String newPassword, String repPassword) {
		String fault = null;
		// The old password only has to be non-empty, while the new one must be 6 to 20
		// non-whitespace characters: "abc123" passes, "abc12" fails as too short, and "abc 123"
		// fails on the space.
		if (JSONUtils.isEmpty(oldPassword) || !newPassword.matches("\\S{6,20}")) {
			fault = "format_password";
		} else if (!newPassword.equals(repPassword)) {
			fault = "format_reppassword";
		}
		if (fault != null) {
			ShowUI.Toast(this, WelrizoGetView.findStringByName(this, fault));
		}
		return fault == null;
	}

	private void updatePassword() {
		// The fields are trimmed before the check and before sending, so spaces typed around a
		// password are dropped.
		final String oldPassword = edt_update_oldpassword.getText().toString().trim();
		final String newPassword = edt_update_newpassword.getText().toString().trim();
		final String repPassword = edt_update_reppassword.getText().toString().trim();
		if (!checkPassword(oldPassword, newPassword, repPassword)) {
			return;
		}
		// The spinner appears only after validation passes, so rejected input never leaves it
		// showing.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST, LP_URL.welrizo_login,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = null, msg = null;
						// If parsing fails, code stays null, and the answer falls to the else
						// branch, which toasts msg even if it is null.
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog is dismissed before the branch, so success and failure both
						// close it.
						loadingDialog.dismiss();
						if (code != null && code.equals("1000")) {
							// The password kept under this key is the one
							// SharedPreferencesUtil.get returns for it afterwards.
							SharedPreferencesUtil.put(WelrizoUpdatePasswordActivity.this, "lunplaypassword", newPassword);
							ShowUI.Toast(WelrizoUpdatePasswordActivity.this, msg);
							Intent mIntent = new Intent();
							mIntent.putExtra("code", "1000");
							setResult(111, mIntent);
							finish();
						} else {
							ShowUI.Toast(WelrizoUpdatePasswordActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error text goes to the helper, and the screen stays open so the
						// player can try again.
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoUpdatePasswordActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body, so the static session values are
				// read at send time, not at the moment of the click.
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_updatePassword");
				map.put("SessionID_LP", WelrizoUserMSG.sessionid);
				map.put("passport", WelrizoUserMSG.passport);
				map.put("sitecode", RenvoTroMSG.siteCode);
				map.put("t", WelrizoUserMSG.t);
				map.put("ck", WelrizoUserMSG.ck);
				// The passwords come from the final locals of updatePassword, and the repeated
				// password is not sent.
				map.put("oldPassword", oldPassword);
				map.put("newPassword", newPassword);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoUpdatePasswordActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoUpdatePasswordActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing the dialog here keeps the spinner from staying up when the player leaves
		// during a request.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops the queue's dispatch threads and relies on mQueue having been set in
		// onCreate.
		mQueue.stop();
	}
}
