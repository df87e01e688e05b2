/*
 * Keeps a floating overlay button above other apps while the service runs, and opens the SDK's
 * account, gift or customer-service screen from its menu. startFloatButton starts the service.
 * onCreate adds the inflated layout to the WindowManager and stores the service in the static
 * instance. hideIfExistInstance and showIfExistInstance use that instance to hide or show the
 * whole layout, and onDestroy clears it after removing the view. Tapping the button toggles the
 * menu. Tapping a menu entry hides the menu, logs an AppsFlyer button event and starts the chosen
 * activity.
 */
package com.jalneza.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renvotro.sdk.R;
import com.renvotro.sdk.WelrizoAccountManage;
import com.renvotro.sdk.WelrizoTelServerActivity;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.WelrizoGetView;

/**
 * 悬浮按钮 (the floating button over the game and its menu: account, gift centre, customer service)
 */
public class FxService extends Service implements View.OnClickListener {

	/**
	 * Non-null only between onCreate and onDestroy; while it is null, the static show and hide
	 * calls do nothing.
	 */
	private static FxService instance = null;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private LinearLayout ll_float_menu;

	public static void startFloatButton(Activity activity) {
		activity.startService(new Intent(activity, FxService.class));
	}

	public static void hideIfExistInstance() {
		if (instance != null) {
			instance.mFloatLayout.setVisibility(View.GONE);
		}
	}

	public static void showIfExistInstance() {
		if (instance != null) {
			instance.mFloatLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		instance = null;
	}

	private void createFloatView() {
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// From Android O on, apps may only add TYPE_APPLICATION_OVERLAY windows, so TYPE_PHONE is
		// used only on older versions.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE leaves key input with the app underneath; the window wraps its
		// content and sits at the top-left corner (x and y are 0).
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		mFloatLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(WelrizoGetView.getLayoutId(this, "welrizo_float_layout"), null);
		mWindowManager.addView(mFloatLayout, wmParams);

		ll_float_menu = (LinearLayout) mFloatLayout.findViewById(WelrizoGetView.getViewId(this, "ll_float_menu"));
		mFloatLayout.findViewById(WelrizoGetView.getViewId(this, "iv_float_button")).setOnClickListener(this);
		mFloatLayout.findViewById(WelrizoGetView.getViewId(this, "tv_float_account")).setOnClickListener(this);
		mFloatLayout.findViewById(WelrizoGetView.getViewId(this, "tv_float_gift")).setOnClickListener(this);
		mFloatLayout.findViewById(WelrizoGetView.getViewId(this, "tv_float_service")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_float_button) {
			ll_float_menu.setVisibility(ll_float_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		// Any other click comes from a menu entry, so the menu closes before the screen opens.
		ll_float_menu.setVisibility(View.GONE);
		Class<?> screen;
		if (id == R.id.tv_float_account) {
			screen = WelrizoAccountManage.class;
		} else if (id == R.id.tv_float_gift) {
			screen = GiftActivity.class;
		} else {
			// Every id other than the account and gift entries, including the service entry, opens
			// the customer-service screen.
			screen = WelrizoTelServerActivity.class;
		}
		// If the analytics call fails, the error is only printed and the screen still opens.
		try {
			paySentToAppsflyer.sendAppfly_Button(this, "FloatButton", "FloatButton_" + screen.getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, screen);
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
