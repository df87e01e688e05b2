/*
 * Shows a list of gifts and lets the user claim a gift code, share a gift link, send game invites
 * and open an evaluation page. onCreate wires up the Facebook dialogs through initView and then
 * calls getSessionID. A login response with code "1000" stores mSessionID and chains into
 * queryGiftList, which fills the list with a GiftAdapter whose button listener sends each action
 * to a Volley POST or a Facebook dialog. Results from the share and game request dialogs come back
 * through onActivityResult into the shared CallbackManager. From there they trigger
 * shareSuccessCallback or inivteSuccessCallback, which report to the server on the same request
 * queue.
 */
package com.jalneza.service;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.renvotro.sdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own back button as the click listener; every server call goes through mQueue, and
 * every Facebook dialog reports through mCallbackManager.
 */
public class GiftActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by all five POST requests in this class; its dispatchers are stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	/**
	 * Created in initView before either dialog registers its callback; onActivityResult must
	 * forward to it, or the dialogs' callbacks would not receive results.
	 */
	private CallbackManager mCallbackManager;
	private LoadingDialog loadingDialog;
	private ShareDialog mShareDialog;
	/**
	 * Rebuilt on each invite click, and then handed to mGameRequestDialog.
	 */
	GameRequestContent mContent;
	private GameRequestDialog mGameRequestDialog;

	private String mFbUserId;

	private ListView lv_gift;
	/**
	 * Stays null until the login response arrives; evaluationCallback and inivteSuccessCallback
	 * send it as sessionID_LP.
	 */
	private String mSessionID;
	static final String TAG = "GiftActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "activity_gift"));
		// Hides the floating service while this screen is open; onDestroy shows it again.
		FxService.hideIfExistInstance();
		mQueue = Volley.newRequestQueue(this);
		initView();
		// Starts the request chain: login first, then the gift list only if login yields a
		// non-empty session ID.
		getSessionID();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FxService.showIfExistInstance();
		// Stops the queue's dispatchers when the activity goes away.
		mQueue.stop();
	}

	@Override
	public void onClick(View v) {
		// Compares against the id looked up by the name "iv_back"; initView registers this
		// activity as that view's listener.
		if (v.getId() == WelrizoGetView.getViewId(GiftActivity.this, "iv_back")) {
			this.finish();
		}
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_gift = (ListView) findViewById(R.id.lv_gift);
		// The SDK is initialised and given the app id before the CallbackManager and dialogs are
		// created.
		FacebookSdk.sdkInitialize(this);
		FacebookSdk.setApplicationId(RenvoTroMSG.fb_appid);
		mCallbackManager = CallbackManager.Factory.create();
		mShareDialog = new ShareDialog(this);
		mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onCancel() {
				ShowUI.Toast(GiftActivity.this,
						WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_share_cancel"));
			}

			@Override
			public void onError(FacebookException error) {
				ShowUI.Toast(GiftActivity.this,
						WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_share_failure"));
			}

			@Override
			public void onSuccess(Sharer.Result result) {
				// Reports the share to the server only when a post ID came back; a success with an
				// empty post ID produces no request and no toast.
				if (!TextUtils.isEmpty(result.getPostId())) {
					shareSuccessCallback();
				}
			}
		});

		mGameRequestDialog = new GameRequestDialog(this);
		mGameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// The request id and recipients go to inivteSuccessCallback, which sends nothing
				// when the recipient list is null or empty.
				inivteSuccessCallback(result.getRequestId(), result.getRequestRecipients());
			}

			@Override
			public void onCancel() {
				// Cancel shows two toasts in a row: the share-failure string, then the
				// invite-cancel resource.
				ShowUI.Toast(GiftActivity.this,
						WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_share_failure"));
				ToastEx.showRes(GiftActivity.this, R.string.gift_tip_invite_cancel);
			}

			@Override
			public void onError(FacebookException error) {
				ShowUI.Toast(GiftActivity.this,
						WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_share_failure"));
				ToastEx.showRes(GiftActivity.this, R.string.gift_tip_invite_failure);
			}
		});

	}

	/**
	 * Posts the login form; if the inner parse fails, code stays null and the equals call drops
	 * into the outer catch, which shows the parse-error toast. Any code other than "1000" toasts
	 * the server's msg.
	 */
	private void getSessionID() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://auth.portal.example/login.do?",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String code = null;
							String msg = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code.equals("1000")) {
								mSessionID = JSONUtils.getString(response, "sessionID");
								// A null or empty session ID stops the chain here, so the list
								// stays empty without any message.
								if (mSessionID != null && !"".equals(mSessionID)) {
									queryGiftList(mSessionID);
								}
							} else {
								ShowUI.Toast(GiftActivity.this, msg);
							}
						} catch (Exception e) {
							ToastEx.showParseError(GiftActivity.this);
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The helper receives the error's text form, and the loading dialog is
						// dismissed.
						VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
						loadingDialog.dismiss();
					}

				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "mobile_passport_login");
				map.put("passport", WelrizoUserMSG.passport);
				map.put("sitecode", RenvoTroMSG.siteCode);
				map.put("t", WelrizoUserMSG.t);
				map.put("ck", WelrizoUserMSG.ck);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Sends the gift-list form; on code "1000" it parses the whole response into a JSONObject for
	 * JSONUtils.getGiftList.
	 */
	private void queryGiftList(String sessionID) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://giftcenter.example/ggc/getDesc.do", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					String code = null;
					String msg = null;
					JSONObject object = null;
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
						object = new JSONObject(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (code.equals("1000")) {
						List<Gift> giftList = JSONUtils.getGiftList(object);
						// The adapter is replaced only for a non-empty list; an empty or null list
						// leaves whatever the ListView already showed.
						if (giftList != null && giftList.size() > 0) {
							GiftAdapter adapter = new GiftAdapter(GiftActivity.this, giftList, listener);
							lv_gift.setAdapter(adapter);
						}
					} else {
						ShowUI.Toast(GiftActivity.this, msg);
					}
				} catch (Exception e) {
					ToastEx.showParseError(GiftActivity.this);
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
				loadingDialog.dismiss();
			}

		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("level", RenvoTroMSG.glevel);
				map.put("sessionID_LP", WelrizoUserMSG.sessionid);
				map.put("utype", "2");
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * GiftAdapter calls one of these four methods per button press, passing the gift of that row.
	 */
	GiftAdapter.OnButtonClickListener listener = new GiftAdapter.OnButtonClickListener() {
		@Override
		public void get(Gift gift) {
			getGift(gift);
		}

		@Override
		public void share(Gift gift) {

			// Does nothing when offline or when gift is null; with network, both the share image
			// URL and the share URL must be non-empty or an error toast is shown.
			if (SystemTool.isNetAvailable(GiftActivity.this)) {
				if (gift != null) {
					if (!TextUtils.isEmpty(gift.getShareImgUrl()) && !TextUtils.isEmpty(gift.getShareUrl())) {

						// When the device cannot show a link share, the click is ignored silently.
						if (ShareDialog.canShow(ShareLinkContent.class)) {
							ShareLinkContent content = new ShareLinkContent.Builder()
									.setContentTitle(gift.getShareTitle())
									.setContentDescription(gift.getShareContent())
									.setContentUrl(Uri.parse(gift.getShareUrl()))
									.setImageUrl(Uri.parse(gift.getShareImgUrl())).build();
							mShareDialog.show(content);
						}
					} else {
						ToastEx.showRes(GiftActivity.this, WelrizoGetView
								.findStringIdByName(GiftActivity.this, "gift_tip_share_gift_error"));
					}
				}
			}
		}

		@Override
		public void invite(Gift gift) {
			if (SystemTool.isNetAvailable(GiftActivity.this)) {
				// The invite type picks the recipient filter: "2" gives APP_NON_USERS, "3" gives
				// APP_USERS, and any other value, including null, builds the request with no
				// filter.
				if ("2".equals(gift.getInviteType())) {
					mContent = new GameRequestContent.Builder()
							.setMessage(WelrizoGetView.findStringByName(GiftActivity.this, "gift_fb_share_content"))
							.setFilters(GameRequestContent.Filters.APP_NON_USERS).setTitle(gift.getInviteTitle())
							.build();
				} else if ("3".equals(gift.getInviteType())) {
					mContent = new GameRequestContent.Builder()
							.setMessage(WelrizoGetView.findStringByName(GiftActivity.this, "gift_fb_share_content"))
							.setFilters(GameRequestContent.Filters.APP_USERS).setTitle(gift.getInviteTitle()).build();
				} else {
					mContent = new GameRequestContent.Builder()
							.setMessage(WelrizoGetView.findStringByName(GiftActivity.this, "gift_fb_share_content"))
							.setTitle(gift.getInviteTitle()).build();
				}
				// The outcome arrives through mCallbackManager at the GameRequestDialog callback
				// registered in initView.
				mGameRequestDialog.show(mContent);
			}
		}

		@Override
		public void evaluate(Gift gift) {
			if (SystemTool.isNetAvailable(GiftActivity.this)) {
				Log.v(TAG, "getEvaDesc " + gift.getEvaDesc());
				// The evaluation description is passed on as the URL to open, together with the
				// gift type.
				if (gift != null && !TextUtils.isEmpty(gift.getEvaDesc())) {
					evaluationCallback(gift.getEvaDesc(), gift.getGiftType());
				}
			}
		}
	};

	/**
	 * Asks the server for a gift code: on "1000" the msg field is treated as the card number and
	 * offered for copying. "1001" and any other code show the same non-cancelable tip dialog with
	 * msg.
	 */
	private void getGift(final Gift gift) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://giftcenter.example/ggc/getGiftNumber.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String code = null;
							String msg = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Comparing from the literal makes a null code fall into the final
							// else instead of throwing.
							if ("1000".equals(code)) {
								showCardNumCopyDialog(msg);
							} else if ("1001".equals(code)) {
								CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(GiftActivity.this);
								builder.setTitle(
										WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_title_tip"));
								builder.setMessage(msg);
								builder.setPositiveButton(
										WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_ok_text"),
										null);
								builder.setCancelable(false);
								builder.show();
							} else {
								CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(GiftActivity.this);
								builder.setTitle(
										WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_title_tip"));
								builder.setMessage(msg);
								builder.setPositiveButton(
										WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_ok_text"),
										null);
								builder.setCancelable(false);
								builder.show();
							}
						} catch (Exception e) {
							ToastEx.showParseError(GiftActivity.this);
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
						loadingDialog.dismiss();
					}

				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("server", RenvoTroMSG.serverCode);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("level", RenvoTroMSG.glevel);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				// Read when Volley builds the body, from the final gift captured at click time.
				map.put("giftType", gift.getGiftType());
				map.put("sessionID_LP", WelrizoUserMSG.sessionid);
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch; its only ways out are copy and
	 * cancel.
	 */
	private void showCardNumCopyDialog(final String cardNum) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(GiftActivity.this);
		builder.setTitle(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_title"));
		builder.setMessage(cardNum);
		builder.setPositiveButton(R.string.gift_dialog_btn_copy_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 得到系统剪贴板
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// 向剪贴板中复制内容
				cmb.setText(cardNum);
				// The toast shows after the text has been placed on the clipboard through the
				// legacy setText call.
				ToastEx.showRes(GiftActivity.this,
						WelrizoGetView.findStringIdByName(GiftActivity.this, "gift_copied_to_clipboard"));
			}
		});
		builder.setNegativeButton(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_cancel_text"),
				null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Skipped when offline; on code "1000" it opens WebViewActivity in EVALUATE mode at the given
	 * URL. Other codes give no feedback, and transport errors show the generic
	 * communication-failure toast.
	 */
	private void evaluationCallback(final String url, final String giftType) {
		if (SystemTool.isNetAvailable(this)) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://giftcenter.example/ggc/evaluationCall.do",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								String code = JSONUtils.getString(response, "code");
								JSONUtils.getString(response, "msg");

								if ("1000".equals(code)) {
									Intent intent = new Intent(GiftActivity.this, WebViewActivity.class);
									intent.putExtra("type", "EVALUATE");
									intent.putExtra("EVALUATE_URL", url);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(GiftActivity.this);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastEx.showCommFailure(GiftActivity.this);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("giftType", giftType);
					map.put("setType", "");
					// Uses the login session from getSessionID, so it is null if the user taps
					// before login has answered.
					map.put("sessionID_LP", mSessionID);
					map.put("server", RenvoTroMSG.serverCode);
					map.put("roleID", WelrizoUserMSG.roleid);
					map.put("language", WelrizoGetView.findStringByName(GiftActivity.this, "language"));
					map.put("os", WelrizoGetView.findStringByName(GiftActivity.this, "os"));
					map.put("packageName", getPackageName());
					map.put("utype", "2");
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Reports a completed share and toasts the server's msg whatever the code. If parsing fails,
	 * the parse-error toast is followed by a toast with a null message.
	 */
	private void shareSuccessCallback() {
		if (SystemTool.isNetAvailable(this)) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://giftcenter.example/ggc/shareSuccessCallback.do",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String msg = null;
							try {
								JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(GiftActivity.this);
							}
							ShowUI.Toast(GiftActivity.this, msg);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastEx.showCommFailure(GiftActivity.this);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("setType", "");
					// Unlike evaluationCallback and the invite report, this sends the stored user
					// session rather than mSessionID.
					map.put("sessionID_LP", WelrizoUserMSG.sessionid);

					map.put("server", RenvoTroMSG.serverCode);
					map.put("roleID", WelrizoUserMSG.roleid);
					map.put("language", WelrizoGetView.findStringByName(GiftActivity.this, "language"));
					map.put("os", WelrizoGetView.findStringByName(GiftActivity.this, "os"));
					map.put("packageName", getPackageName());
					map.put("utype", "2");
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Runs only with network and at least one recipient; ids are joined with commas, so
	 * ["11","22","33"] becomes "11,22,33" and ["11"] becomes "11".
	 */
	private void inivteSuccessCallback(final String requestId, final List<String> recipientList) {
		if (SystemTool.isNetAvailable(this) && recipientList != null && recipientList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < recipientList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(recipientList.get(i));
			}
			final String recipients = sb.toString();

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://giftcenter.example/ggc/inviteSuccessCallback.do",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String msg = null;
							try {
								JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(GiftActivity.this);
							}
							// Shown after the try block, so it appears even when parsing failed
							// and msg is still null.
							ShowUI.Toast(GiftActivity.this, msg);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastEx.showCommFailure(GiftActivity.this);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("setType", "");
					map.put("server", RenvoTroMSG.serverCode);
					map.put("sendID", recipients != null ? recipients : "");
					// recipients comes from StringBuilder.toString and is non-null, while
					// requestId falls back to an empty string when the dialog returned none.
					map.put("fromID", requestId != null ? requestId : "");
					map.put("sessionID_LP", mSessionID);
					map.put("roleID", WelrizoUserMSG.roleid);
					map.put("language", WelrizoGetView.findStringByName(GiftActivity.this, "language"));
					map.put("os", WelrizoGetView.findStringByName(GiftActivity.this, "os"));
					map.put("packageName", getPackageName());
					map.put("utype", "2");
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	List<String> lst = null;

}
