/*
 * Relays the game's payment request to WelrizoPayActivity. When extras are present, it clears
 * lpoint and copies the item, site, game and server codes, the level and param into RenvoTroMSG's
 * static fields; without extras, the old values stay and payment still starts. A result whose code
 * is "1024" returns the resoult extra as info with result code 1024. Anything else answers
 * RESULT_CANCELED. The activity finishes either way.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrizo.base.RenvoTroMSG;

/**
 * 游戏支付入口: keeps the game's pay request and answers the game with the L-point payment's result
 */
public class WelrizoPayForToGameActivity extends Activity {
	private static final int REQUEST_PAY = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			RenvoTroMSG.lpoint = null;
			RenvoTroMSG.itemCode = bundle.getString("itemCode");
			RenvoTroMSG.siteCode = bundle.getString("siteCode");
			RenvoTroMSG.gameCode = bundle.getString("gameCode");
			RenvoTroMSG.serverCode = bundle.getString("serverCode");
			// The level and param default to an empty string when missing; the codes are null if
			// missing.
			RenvoTroMSG.glevel = bundle.getString("glevel", "");
			RenvoTroMSG.param = bundle.getString("param", "");
		}
		Intent intent = new Intent(this, WelrizoPayActivity.class);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent mIntent = new Intent();
		if (data != null && "1024".equals(data.getStringExtra("code"))) {
			mIntent.putExtra("info", data.getStringExtra("resoult"));
			setResult(1024, mIntent);
		} else {
			setResult(RESULT_CANCELED, mIntent);
		}
		finish();
	}
}
