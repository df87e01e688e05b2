/*
 * Runs an in-app store checkout screen for a game. On each resume it posts the player's payment
 * channel to a store endpoint and fills a ListView with the goods returned. Tapping a row's pay
 * button dispatches on WelrizoUserMSG.channelname. It either opens a web payment activity, or runs
 * a chain of three server posts (convert, order id) followed by a LanreVan SDK payment call. The
 * chain ends in a server callback report when the SDK reports success. The fields goodsModelList,
 * position and lpOrderID carry state between these asynchronous steps, and the LanreVan SDK is
 * only initialised once READ_PHONE_STATE is held.
 */
package com.renvotro.sdk;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the return and service TextViews, while store rows
 * use the separate btn_paycListener.
 */
public class WelrizoLanreVanActivity extends Activity implements View.OnClickListener
{

	private TextView			tv_mycard_return;
	private TextView			tv_mycard_tel;
	private TextView			tv_mycard_title;
	private ListView			mylistview;
	private RequestQueue		mQueue;
	private LoadingDialog		loadingDialog;
	/**
	 * Replaced by every successful item fetch in getChannelPayItem; position is an index into
	 * whichever list is current.
	 */
	private List<GoodsModel>	goodsModelList;
	/**
	 * Stays false until the window first gains focus, and nothing sets it back; until then the
	 * request methods skip loadingDialog.show().
	 */
	private Boolean				hasFocus = false;
	/**
	 * Assigned synchronously inside initBlueSDK, before Client.init reports back, so non-null
	 * means initBlueSDK was called, not that init finished.
	 */
	private LanreVan				mLanreVan;
	/**
	 * Written by innit's success response just before lanrevan starts the SDK payment, and read by
	 * paySuccess when the SDK reports code 200.
	 */
	private String				lpOrderID;
	/**
	 * Used for both the READ_PHONE_STATE and SEND_SMS requests; onRequestPermissionsResult does
	 * not look at the code.
	 */
	protected static final int	REQUEST_CODE_ASK_CALL_PHONE	= 100026;
	/**
	 * Row index taken from the tapped button's tag. Read again later by the dialog's OK handler
	 * and by the linePay branch of lanrevan.
	 */
	private int					position;
	private String				authCode							= null;



	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at runtime; initView must come after it because its
		// findViewById lookups search this layout.
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard"));
		// initView creates mQueue and loadingDialog, which the fetch in onResume and every later
		// request rely on.
		initView();
		// From API 23, initBlueSDK runs here only if READ_PHONE_STATE is already granted;
		// otherwise onRequestPermissionsResult runs it after the user answers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int checkCallPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int send_sms = checkSelfPermission(Manifest.permission.SEND_SMS);
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_CODE_ASK_CALL_PHONE);
			} else
			{
				// 如果已经获得权限 则直接调用相关代码
				initBlueSDK();
			}
			if (send_sms != PackageManager.PERMISSION_GRANTED)
			{
				// SEND_SMS is requested on its own and its result does not gate initBlueSDK.
				requestPermissions(new String[] { Manifest.permission.SEND_SMS }, REQUEST_CODE_ASK_CALL_PHONE);
			}
		} else
		{
			// 如果版本<23 也直接调用执行相关代码
			initBlueSDK();
		}
	}

	/**
	 * Called by lanrevan when mLanreVan is still null at payment time. If READ_PHONE_STATE is
	 * granted by then, initBlueSDK runs before this returns, so the caller's second null check
	 * sees the instance.
	 */
	@SuppressLint("NewApi")
	private void initLanreVan()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int checkCallPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int send_sms = checkSelfPermission(Manifest.permission.SEND_SMS);
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_CODE_ASK_CALL_PHONE);
			} else
			{
				// 如果已经获得权限 则直接调用相关代码
				initBlueSDK();
			}
			if (send_sms != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[] { Manifest.permission.SEND_SMS }, REQUEST_CODE_ASK_CALL_PHONE);
			}
		} else
		{
			// 如果版本<23 也直接调用执行相关代码
			initBlueSDK();
		}
	}


	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Checking the live permission state rather than grantResults means either reply can
		// trigger init. The mLanreVan null guard stops a second init when both replies arrive.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 用户授权后初始化 (the SDK waits for the phone-state permission)
		if (mLanreVan == null && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			initBlueSDK();
		}
	}

	public void initView()
	{
		// One queue serves every request in this activity; onStop cancels from it and onDestroy
		// stops it.
		mQueue = Volley.newRequestQueue(this);
		this.loadingDialog = new LoadingDialog(this);
		this.tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
		this.tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
		this.tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
		this.mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this, "mylistview"));
		// The header shows RenvoTroMSG.gameserver rather than a fixed string.
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);
	}

	/**
	 * Sets the client reference info, takes the LanreVan singleton, then calls Client.init. The
	 * outer init callback calls Client.init a second time, and the inner callback's "200" and
	 * "404" branches contain no statements, so no init result is acted on here.
	 */
	public void initBlueSDK()
	{
		Client.setRefInfo("th", "YOUR_LANREVAN_KEY", 877, "1000");
		mLanreVan = LanreVan.getInstance();
		Client.init(this, new BlueInitCallback()
		{
			@Override
			public void initComplete(String loginResult, String resultDesc)
			{
				Client.init(WelrizoLanreVanActivity.this, new BlueInitCallback()
				{
					@Override
					public void initComplete(String loginResult, String resultDesc)
					{
						if (loginResult.equals("200"))
						{

						} else if (loginResult.equals("404"))
						{

						}
					}
				});
			}
		});
	}

	@Override
	public void finish()
	{
		// Every path that closes this screen, including the return button, unknown views and
		// unknown channels, calls Client.exit before the normal finish.
		Client.exit();
		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched against R.id constants here, while initView finds the same views
		// through WelrizoGetView.getViewId by name.
		int vid = v.getId();
		if (vid == R.id.tv_mycard_return)
		{
			try
			{
				// The analytics call sits in its own try so that an exception there does not stop
				// the screen from closing.
				paySentToAppsflyer.sendAppfly_Button(this, "LanreVan", "LanreVan_Return");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			finish();
		} else if (vid == R.id.tv_mycard_tel)
		{
			try
			{
				paySentToAppsflyer.sendAppfly_Button(this, "LanreVan", "LanreVan_Service");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// The service button opens WelrizoTelServerActivity on top; returning to this screen
			// triggers onResume and a fresh item fetch.
			Intent intent = new Intent();
			intent.setClass(this, WelrizoTelServerActivity.class);
			startActivity(intent);
		} else
		{
			// Any other view routed to this listener closes the screen.
			finish();
		}

	}

	/**
	 * A null list leaves the current adapter in place. Each new adapter receives btn_paycListener,
	 * so every row's pay button lands in that listener.
	 */
	private void setData(List<GoodsModel> goodsModelList)
	{
		if (goodsModelList != null)
		{
			mylistview.setAdapter(new MycardItemAdapter(this, goodsModelList, this.btn_paycListener));
		}
	}

	/**
	 * Dispatches a row tap by channel name: linePay goes straight to getConvertMobile, websms
	 * opens the web activity, and webCard plus the four sdkCard channels first show the
	 * POP_Lanrevan confirm dialog. An empty channel name does nothing, and an unrecognised one
	 * closes the screen. Example: channel "LanreVan_sdkCard_12call" and row 2 with amount "50"
	 * shows the dialog, and OK then calls getConvertMobile("50").
	 */
	private View.OnClickListener	btn_paycListener	= new View.OnClickListener()
												{
													public void onClick(View v)
													{
														// The adapter must tag each button with an Integer
														// row index; a null tag would throw
														// NullPointerException on unboxing.
														position = (Integer) v.getTag();
														if (!JSONUtils.isEmpty(WelrizoUserMSG.channelname))
														{
															if (WelrizoUserMSG.channelname.equals("LanreVan_linePay"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	// linePay skips the confirm dialog and starts the
																	// server chain at once.
																	getConvertMobile(amount);
																}
															} else if (WelrizoUserMSG.channelname.equals("LanreVan_websms"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	// websms hands the amount to
																	// WelrizoLanreVanWebActivity as the "amount" extra
																	// and makes no server call here.
																	Intent intent = new Intent();
																	intent.putExtra("amount", amount);
																	intent.setClass(WelrizoLanreVanActivity.this, WelrizoLanreVanWebActivity.class);
																	startActivity(intent);
																}
															} else if (WelrizoUserMSG.channelname.equals("LanreVan_webCard"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	try
																	{
																		// The goods description goes to the dialog's "title"
																		// view and the amount to its "title_xml" view.
																		POP_Lanrevan(goodsModelList.get(position).getDesc(), amount);
																	} catch (Exception e)
																	{
																		e.printStackTrace();
																	}
																}
															} else if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_datc"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	try
																	{
																		POP_Lanrevan(goodsModelList.get(position).getDesc(), amount);
																	} catch (Exception e)
																	{
																		e.printStackTrace();
																	}
																}
															} else if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_blueCoin"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	try
																	{
																		POP_Lanrevan(goodsModelList.get(position).getDesc(), amount);
																	} catch (Exception e)
																	{
																		e.printStackTrace();
																	}
																}
															} else if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_trueMoney"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	try
																	{
																		POP_Lanrevan(goodsModelList.get(position).getDesc(), amount);
																	} catch (Exception e)
																	{
																		e.printStackTrace();
																	}
																}
															} else if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_12call"))
															{
																String amount = goodsModelList.get(position).getAmount();
																if (!JSONUtils.isEmpty(amount))
																{
																	try
																	{
																		POP_Lanrevan(goodsModelList.get(position).getDesc(), amount);
																	} catch (Exception e)
																	{
																		e.printStackTrace();
																	}
																}
															} else
															{
																// Channels outside the listed seven close the screen
																// instead of paying.
																finish();
															}
														}
													}
												};

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so the list is rebuilt after coming back from the web or service
		// screens.
		getChannelPayItem();
	}

	/**
	 * Fetches the purchasable items for the current channel. sessionid and passport only gate the
	 * call; of the three, only channelname is sent. Without all three, the dialog is dismissed and
	 * no request is made.
	 */
	private void getChannelPayItem()
	{
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.channelname))
		{
			// Before the window's first focus, the dialog is not shown by this method.
			if (hasFocus)
			{
				this.loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Method.POST, "https://store.gamesdk.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?", new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					String code = null;
					String msg = null;
					try
					{
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					// A literal "null" string is treated the same as a missing code.
					if (code != null && !code.equals("null"))
					{
						// Only "003" counts as success for this endpoint; any other code shows the
						// server's msg, which is null if parsing threw.
						if (code.equals("003"))
						{
							// A null parse result keeps the old adapter and shows msg instead.
							goodsModelList = JSONUtils.getGoodsModel(response);
							if (goodsModelList != null)
							{
								setData(goodsModelList);
							} else
							{
								ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
							}
							loadingDialog.dismiss();
						} else
						{
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
						}
					} else
					{
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
					}

				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					// Volley builds this map when it forms the request body, so the static user
					// and game values are read at send time, not when the request is queued.
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", WelrizoUserMSG.channelname);
					map.put("paymentType", "");
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("glevel", RenvoTroMSG.glevel);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else
		{
			loadingDialog.dismiss();
		}
	}

	/**
	 * First server step of a payment. It also requires roleid and posts the row amount with player
	 * and game identifiers. A "004" reply carries seven fields that are passed on to innit, and
	 * any other reply dismisses the dialog and shows msg.
	 */
	private void getConvertMobile(final String amount)
	{
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.roleid))
		{
			if (hasFocus)
			{
				this.loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Method.POST, "https://pay.gamesdk.example/bluepayth/initLanreVanTH.do", new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					String code = null;
					String msg = null;
					// These locals hide the amount parameter, so innit receives the amount echoed
					// by the server, not the one that was posted.
					String amount = null;
					String siteCode = null;
					String passport = null;
					String t = null;
					String ck = null;
					String roleID = null;
					String serverCode = null;
					try
					{
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					if (code != null && !code.equals("null"))
					{
						if (code.equals("004"))
						{
							try
							{
								amount = JSONUtils.getString(response, "amount");
								siteCode = JSONUtils.getString(response, "siteCode");
								passport = JSONUtils.getString(response, "passport");
								t = JSONUtils.getString(response, "t");
								ck = JSONUtils.getString(response, "ck");
								roleID = JSONUtils.getString(response, "roleID");
								serverCode = JSONUtils.getString(response, "serverCode");
							} catch (Exception e1)
							{
								// After a parse failure, some fields stay null, so the emptiness
								// test below fails and dismisses the dialog again.
								e1.printStackTrace();
								loadingDialog.dismiss();
							}
							// All seven values must be non-empty to move on; otherwise the chain
							// stops silently apart from dismissing the dialog.
							if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t)
									&& !JSONUtils.isEmpty(ck) && !JSONUtils.isEmpty(roleID) && !JSONUtils.isEmpty(serverCode))
							{
								innit(amount, siteCode, passport, t, ck, roleID, serverCode);
							} else
							{
								loadingDialog.dismiss();
							}
						} else
						{
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
						}
					} else
					{
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
					}

				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					// The request parameter uses the row amount captured by this method; the final
					// parameter makes it reachable inside getParams.
					map.put("amount", amount);
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("roleID", WelrizoUserMSG.roleid);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else
		{
			loadingDialog.dismiss();
		}
	}

	/**
	 * Second server step: re-checks the seven values from getConvertMobile and posts them with
	 * channel, device and app details to obtain an order id. On success, the id is stored in
	 * lpOrderID and the SDK payment starts in lanrevan.
	 */
	private void innit(final String amount, final String siteCode, final String passport, final String t, final String ck, final String roleID,
			final String serverCode)
	{

		if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t) && !JSONUtils.isEmpty(ck)
				&& !JSONUtils.isEmpty(roleID) && !JSONUtils.isEmpty(serverCode))
		{
			if (hasFocus)
			{
				this.loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Method.POST, "https://pay.gamesdk.example/bluepayth/getSDKLanreVanOrderID.do", new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					String code = null;
					String msg = null;
					try
					{
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					// Only "1000" means success here, and on success the msg field holds the order
					// id rather than text.
					if (code != null && code.equals("1000"))
					{
						String order = JSONUtils.getString(response, "msg");
						if (!JSONUtils.isEmpty(order))
						{
							// lpOrderID must be stored before lanrevan runs, since the SDK
							// callback later reports it through paySuccess.
							lpOrderID = order;
							lanrevan(order);
						}
					} else
					{
						// The failure path wraps the dismiss and toast in a try, so an exception
						// thrown there is only printed.
						try
						{
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("amount", amount);
					map.put("passport", passport);
					map.put("siteCode", siteCode);
					map.put("t", t);
					map.put("ck", ck);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "language"));
					map.put("roleID", roleID);
					map.put("serverCode", serverCode);
					map.put("channel", WelrizoUserMSG.channelname);
					map.put("payType", "paytolpoint");
					map.put("payGameLpoint", "0");
					// Device fields come from PhoneMSG; device_os reuses the same "os" string
					// resource as the os field.
					map.put("device_id", PhoneMSG.getimei(WelrizoLanreVanActivity.this));
					map.put("device_os", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "os"));
					map.put("device_type", PhoneMSG.getProductModel());
					map.put("net_type", PhoneMSG.getNetWordType(WelrizoLanreVanActivity.this));
					map.put("op_version", PhoneMSG.getOperaVesion());
					map.put("app_version", PhoneMSG.getVersionCode(WelrizoLanreVanActivity.this));
					map.put("app_version_name", PhoneMSG.getVersionName(WelrizoLanreVanActivity.this));
					// The full parameter map is handed to LogURL.v under the label "lp" each time
					// the body is built.
					LogURL.v("lp", "http://login.gamesdk.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else
		{
			loadingDialog.dismiss();
		}

	}

	/**
	 * Starts the SDK payment for the order id. Only the five channels that reach getConvertMobile
	 * (linePay and the four sdkCard channels) can arrive here, and each matches exactly one of the
	 * blocks below.
	 */
	@SuppressLint("NewApi")
	private void lanrevan(String ordernb)
	{
		// initLanreVan either creates the SDK at once or leaves a permission request pending, so
		// the null check is repeated afterwards.
		if (mLanreVan == null)
		{
			initLanreVan();
		}
		if (mLanreVan == null)
		{
			// no SDK until the permission asked for is granted: the player pays again then
			loadingDialog.dismiss();
		} else
		{
			// LanreVan_sdkCard_datc
			if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_datc"))
			{
				// Each card channel differs only in the operator string passed to payByCashcard;
				// all of them share the callback field.
				mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, String.valueOf(ordernb), "LPoint", "dtac", "",
						null, callback);
			}
			// LanreVan_sdkCard_blueCoin
			if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_blueCoin"))
			{
				mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, String.valueOf(ordernb), "LPoint", "bluecoins", "",
						null, callback);
			}
			// LanreVan_sdkCard_trueMoney
			if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_trueMoney"))
			{
				mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, String.valueOf(ordernb), "LPoint", "truemoney",
						"", null, callback);
			}
			// LanreVan_sdkCard_12call
			if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_12call"))
			{
				mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, String.valueOf(ordernb), "LPoint", "12call", "",
						null, callback);
			}
			// LanreVan_linePay
			if (WelrizoUserMSG.channelname.equals("LanreVan_linePay"))
			{
				try
				{
					// The wallet amount is recomputed from goodsModelList[position] times 100; for
					// example, "50" becomes 5000 and is sent as "5000" with currency "THB". A
					// non-integer amount throws NumberFormatException, which is caught and
					// printed.
					mLanreVan.payByWallet(this, WelrizoUserMSG.passport, ordernb, "THB", (Integer.parseInt(this.goodsModelList.get(this.position).getAmount())*100) + "",
							"LPoint", "line", "gamesdk://gamesdk.sdk.ok", true, callback);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the first focus gain does anything: it hands mQueue to loadingDialog.showWhilePending
	 * and sets the field, after which the request methods show the dialog themselves.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			if (this.hasFocus == false)
			{
				loadingDialog.showWhilePending(mQueue);
				this.hasFocus = hasFocus;
			}
		}
	}

	/**
	 * Confirm dialog for webCard and the card channels. On OK it re-reads the amount from
	 * goodsModelList[position]: webCard opens the web activity with that amount, and the four
	 * sdkCard channels call getConvertMobile. An empty amount returns without action.
	 */
	private void POP_Lanrevan(String cont, String titles) throws Exception
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(WelrizoGetView.getLayoutId(this, "channel_qb_pop"), null);
		TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(this, "title"));
		TextView title_xml = (TextView) view.findViewById(WelrizoGetView.getViewId(this, "title_xml"));
		title_xml.setText(titles);
		title.setText(cont);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view).setInverseBackgroundForced(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (WelrizoUserMSG.channelname.equals("LanreVan_webCard"))
						{
							String amount = goodsModelList.get(position).getAmount();
							if (JSONUtils.isEmpty(amount))
							{
								return;
							}
							Intent intent = new Intent();
							intent.putExtra("amount", amount);
							intent.setClass(WelrizoLanreVanActivity.this, WelrizoLanreVanWebActivity.class);
							startActivity(intent);
						}
						// LanreVan_sdkCard_datc
						if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_datc"))
						{
                            String amount = goodsModelList.get(position).getAmount();
                            if (JSONUtils.isEmpty(amount))
                            {
                                return;
                            }
							getConvertMobile(amount);
						}
						// LanreVan_sdkCard_blueCoin
						if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_blueCoin"))
						{
							String amount = goodsModelList.get(position).getAmount();
							if (JSONUtils.isEmpty(amount))
							{
								return;
							}
							getConvertMobile(amount);
						}
						// LanreVan_sdkCard_truemoney
						if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_trueMoney"))
						{
							String amount = goodsModelList.get(position).getAmount();
							if (JSONUtils.isEmpty(amount))
							{
								return;
							}
							getConvertMobile(amount);
						}
						// LanreVan_sdkCard_12Call
						if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_12call"))
						{
							String amount = goodsModelList.get(position).getAmount();
							if (!JSONUtils.isEmpty(amount))
							{
								getConvertMobile(amount);
							}
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});

		// With cancelable false, only OK or Cancel can close the dialog; Cancel takes no further
		// action.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Shows the SDK's non-success result using the same layout as POP_Lanrevan; both buttons only
	 * close the dialog.
	 */
	private void POP_Lanrevan_Back(String cont, String titles) throws Exception
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(WelrizoGetView.getLayoutId(this, "channel_qb_pop"), null);
		TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(this, "title"));
		TextView title_xml = (TextView) view.findViewById(WelrizoGetView.getViewId(this, "title_xml"));
		title_xml.setText(titles);
		title.setText(cont);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view).setInverseBackgroundForced(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

		builder.setCancelable(false);
		builder.show();
	}

	@Override
	protected void onStop()
	{
		// Cancels requests tagged with this activity and hides the dialog whenever the screen
		// leaves view.
		super.onStop();
		if (mQueue != null)
		{
			mQueue.cancelAll(this);
			this.loadingDialog.dismiss();
		}
	}

	public void onDestroy()
	{
		// mQueue is never null here because initView creates it during onCreate; stopping it ends
		// its dispatch threads.
		super.onDestroy();
		loadingDialog.dismiss();
		mQueue.stop();
	}

	/**
	 * Receives the result of every payByCashcard and payByWallet call made in lanrevan.
	 */
	class PayCallback extends IPayCallback
	{
		@Override
		@SuppressLint("NewApi")
		public void onFinished(BlueMessage msg)
		{
			// The dialog is dismissed first, whatever the result code.
			loadingDialog.dismiss();
			// Example: desc "ok", code 201, price 5000, publisher "line" gives " message:ok code
			// :201   price:5000 Payment channel:line", with any offline payment code appended
			// after a comma.
			String message = " message:" + msg.getDesc() + " code :" + msg.getCode() + "   price:" + msg.getPrice() + " Payment channel:"
					+ msg.getPublisher();
			System.out.println(message);
			if (!TextUtils.isEmpty(msg.getOfflinePaymentCode()))
			{
				message += ", " + msg.getOfflinePaymentCode() + ". please go to " + msg.getPublisher() + " to finish this payment";
			}
			// 200 goes on to the server report; 201, 603 and every other code show
			// POP_Lanrevan_Back with the built message under the matching title.
			if (msg.getCode() == 200)
			{
				paySuccess();

			} else
			{
				String title;
				if (msg.getCode() == 201)
				{
					title = "Request success,in progressing...";
				} else if (msg.getCode() == 603)
				{
					title = "User cancel";
				} else
				{
					title = "Fail";
				}
				try
				{
					POP_Lanrevan_Back(message, title);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public String onPrepared()
		{
			// Supplies the SDK with the value from ClientHelper.generateTid when it prepares a
			// payment.
			return ClientHelper.generateTid();
		}
	}

	/**
	 * A single instance is shared by every SDK payment call.
	 */
	PayCallback callback = new PayCallback();


	/**
	 * Reports a successful SDK payment to the server with lpOrderID and the operator from
	 * Client.getOperator. Unlike the other requests, it shows the dialog regardless of hasFocus.
	 * Every response code, error or missing session ends by dismissing the dialog, and every
	 * parsed response shows the server's msg.
	 */
	private void paySuccess()
	{
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport))
		{
			this.loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Method.POST, "https://pay.gamesdk.example/bluepayth/SDKCallBack.do", new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					String code = null;
					String msg = null;
					try
					{
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					if (code != null && !code.equals("null"))
					{
						if (code.equals("1000"))
						{
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
						} else
						{
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
						}
					} else
					{
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
					}

				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					map.put("lpOrderID", lpOrderID);
					map.put("operatorId", Client.getOperator() + "");
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else
		{
			loadingDialog.dismiss();
		}
	}
}
