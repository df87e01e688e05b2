/*
 * Static helpers for the app's main activity: they read device, locale, package and network
 * details, forward numbered requests to the activity's message handler, register with XG push,
 * show an alert dialog, restart or exit the process, and save bitmaps and create directories.
 * Nearly every method reaches the app through CommonActivity.getInstance(), so that instance must
 * exist before they are called. Most methods catch exceptions and answer an empty string, zero or
 * false instead of throwing. Shared static state is the cached meta-data bundle, the three sys
 * strings filled by checkSys, and the alertDismissed flag read by all the dialog listeners.
 */
package com.pridetra.ext;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;

import com.pridetra.CommonActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class NativeHelper {
	/**
	 * Nothing in this class assigns this field, so getSystemInfo returns null until it is set from
	 * outside.
	 */
	public static String strSysInfo = null;
	/**
	 * Filled on the first successful getMetaData call and reused after that; it is never
	 * refreshed.
	 */
	private static Bundle metaData = null;
	/**
	 * checkSys stores the whole matching build.prop line here, key included, not just the value.
	 * It sets all three to null if reading fails, and leaves them "" if the file is absent.
	 */
	public static String sysMODEL = "";
	public static String sysPRODUCT = "";
	public static String sysFINGERPRINT = "";
	/**
	 * Request codes passed to startActivityForResult; the activity's result callback receives the
	 * same code back.
	 */
	public static final int TAKE_PICTURE = 2016080201;
	public static final int CHOOSE_PICTURE = 2016080202;
	public static final int CLIP_PICTURE = 2016080203;
	
	public static String getSystemInfo() {
		return strSysInfo;
	}
	
	/**
	 * Null or empty URLs are ignored. NO_HISTORY keeps the viewer out of the back stack once the
	 * user leaves it.
	 */
	public static void openUrl(String strUrl) {
		if (!TextUtils.isEmpty(strUrl)) {		
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)); 
		    
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    CommonActivity.getInstance().startActivity(intent);
		}
	}
	
	/**
	 * Answers 1 or 0 rather than a boolean. A null active network means no connection, and any
	 * exception while querying is logged and counted as unreachable.
	 */
	public static int networkReachable() {
		boolean bRet = false;
		
		try {
			ConnectivityManager conn =
				   (ConnectivityManager)CommonActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			
			if (netInfo == null)
				bRet = false;
			else
				bRet = netInfo.isAvailable();
		} catch (Exception e) {
			NativeHelper.log("Fail to check network status", e);
		}
		NativeHelper.log("NetWork reachable : " + bRet);
		
		return bRet ? 1 : 0;
	}
	
	/**
	 * Drops the message silently when the activity has no handler yet. Message.obtain takes a
	 * pooled message already targeted at that handler.
	 */
	public static void sendMessage(int what, Object obj) {
        if (CommonActivity.theMsgHandler != null) {
            Message msg = Message.obtain(CommonActivity.theMsgHandler, what, obj);
            
            CommonActivity.theMsgHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Sends only the code, with no payload; the handler sees just what == nCode.
	 */
	public static void invoke(int nCode) {
        if (CommonActivity.theMsgHandler != null) {
        	CommonActivity.theMsgHandler.sendEmptyMessage(nCode);    
        }
    }
	
	/**
	 * The string overloads pack their arguments into a Bundle as "msg1".."msgN" plus "count" = N,
	 * so the receiver knows how many keys to read. For example, invoke(7, "a", "b") sends what = 7
	 * with count 2, msg1 "a" and msg2 "b".
	 */
	public static void invoke(int nCode, String strMsg1) {
		Bundle data = new Bundle();
		
		data.putInt("count", 1);
		data.putString("msg1", strMsg1);
		
		sendMessage(nCode, data);
	}
	
	public static void invoke(int nCode, String strMsg1, String strMsg2) {
		Bundle data = new Bundle();
		
		data.putInt("count", 2);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		
		sendMessage(nCode, data);
	}
	
	public static void invoke(int nCode, String strMsg1, String strMsg2, String strMsg3) {
		Bundle data = new Bundle();
		
		data.putInt("count", 3);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		
		sendMessage(nCode, data);
	}
	
	public static void invoke(int nCode, String strMsg1, String strMsg2, String strMsg3, String strMsg4) {
		Bundle data = new Bundle();
		
		data.putInt("count", 4);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		data.putString("msg4", strMsg4);
		
		sendMessage(nCode, data);
	}
	
	public static void invoke(int nCode, String strMsg1, String strMsg2, String strMsg3, String strMsg4, String strMsg5) {
		Bundle data = new Bundle();
		
		data.putInt("count", 5);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		data.putString("msg4", strMsg4);
		data.putString("msg5", strMsg5);
		
		sendMessage(nCode, data);
	}
	
	/**
	 * Uses reflection to read ActivityThread's private mActivities map and finishes every recorded
	 * activity whose paused or stopped flag is true. Any reflection failure ends the whole loop
	 * silently, leaving the remaining activities open.
	 */
	private static void closeActivities() {
		try {
		      Log.d("debug", "closeActivities");
		      Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
		      Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread", new Class[0]);
		      Object currentActivityThread = currentActivityThreadMethod.invoke(activityThreadClass, new Object[0]);
		      Field theActivities = activityThreadClass.getDeclaredField("mActivities");
		      theActivities.setAccessible(true);
		      Map activities = (Map) theActivities.get(currentActivityThread);
		      Iterator iterator = activities.entrySet().iterator();
		      while (iterator.hasNext()) {
		        Map.Entry theEntry = (Map.Entry) iterator.next();
		        Object theEntryValue = theEntry.getValue();
		        Class recordClass = null;
		        // The nested record class has one of two names depending on platform, so both are
		        // tried. If neither matches, recordClass stays null, the next line throws, and the
		        // outer catch ends the loop.
		        for (Class declaredClass : activityThreadClass.getDeclaredClasses()) {
		          if ((!declaredClass.getSimpleName().equals("ActivityRecord")) && (!declaredClass.getSimpleName().equals("ActivityClientRecord")))
		            continue;
		          recordClass = declaredClass;
		          break;
		        }
		        Field pausedField = recordClass.getDeclaredField("paused");
		        pausedField.setAccessible(true);
		        boolean isPaused = (Boolean) pausedField.get(theEntryValue);
				Field stoppedField = recordClass.getDeclaredField("stopped");
		        stoppedField.setAccessible(true);
		        boolean isStopped = (Boolean) stoppedField.get(theEntryValue);
		        // Activities that are neither paused nor stopped, such as the one currently
		        // resumed, are skipped and left running.
		        if ((!isPaused) && (!isStopped))
		          continue;
		        Field activityField = recordClass.getDeclaredField("activity");
		        activityField.setAccessible(true);
		        Activity theActivity = (Activity)activityField.get(theEntryValue);
		        Log.d("debug", "finish:" + theActivity.toString());
		        theActivity.finish();
		      }
			} catch (Exception e) {

			}
	}
	
	/**
	 * Finishes background activities, then relaunches the app's launcher activity. On newer
	 * platforms a CLEAR_TASK|NEW_TASK launch is requested before the process kills itself, so the
	 * request reaches the system first. Older platforms use ActivityManager.restartPackage
	 * instead. Nothing happens beyond closeActivities if the activity instance is null.
	 */
	public static void restart() {
		Log.d("debug", "restart");
		closeActivities();
		
		Context theContext = CommonActivity.getInstance();
		
		if (theContext == null) {
			return;
		}
		
		Intent theIntent = theContext.getPackageManager()
				.getLaunchIntentForPackage(theContext.getPackageName());
		// Falls back to HONEYCOMB, and so to the first branch, if reading SDK_INT throws.
		int nVersion = Build.VERSION_CODES.HONEYCOMB;
		
		try {
			nVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {

		}
		
		if (nVersion >= Build.VERSION_CODES.HONEYCOMB) {
			theIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			theContext.startActivity(theIntent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			ActivityManager am = (ActivityManager) theContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(theContext.getPackageName());
		}

		// Reached only on the older-platform branch, since the other branch has already killed the
		// process.
		Log.d("debug", "----------------reload-----------------");
	}
	
	/**
	 * Failures while finishing are swallowed so that the process kill below always runs.
	 */
	public static void exitApp() {
		try {
			Log.d("debug", "exitApp");
			closeActivities();
			CommonActivity.getInstance().finish();
		} catch (Exception e) {
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Handles four cases. A null id answers "". The id "*" unregisters and clears the registered
	 * flag, also answering "". If already registered, the cached token is returned. Otherwise it
	 * starts an asynchronous registration using sessionId as the account and returns whatever
	 * token is known right now. The callback updates tokenXGPush and the flag later, so the first
	 * call may return "" or a stale token, and callers need to ask again for the callback's value.
	 */
	public static String registerPush(String sessionId) {
		String s;
		
		if (sessionId == null) {
			s = "";
		} else {
			CommonActivity theAppMainUI = CommonActivity.getInstance();
			
			if (sessionId.equals("*")) {
				XGPushManager.unregisterPush(theAppMainUI.getApplicationContext());
				theAppMainUI.isXGPushRegisted = false;
				s = "";
			} else if (theAppMainUI.isXGPushRegisted) {
				log("XGPushManager 已经注册成功，设备token为：" + theAppMainUI.tokenXGPush);
				s = theAppMainUI.tokenXGPush;
			} else {
				XGPushManager.registerPush(theAppMainUI.getApplicationContext(), sessionId,
						new XGIOperateCallback() {
							@Override
							public void onFail(Object data, int errCode, String msg) {
								NativeHelper.log("XGPushManager 注册失败，错误码：" + errCode + ", 错误信息：" + msg + " with " + sessionId);
							}

							@Override
							public void onSuccess(Object data, int flag) {
								NativeHelper.log("XGPushManager 注册成功，设备token为：" + data);
								String token = data.toString();
								
								// An empty token keeps the previous one, but the registered flag
								// is still set to true.
								if (!TextUtils.isEmpty(token)) {
									theAppMainUI.tokenXGPush = token;
								}
								theAppMainUI.isXGPushRegisted = true;
							}
						});

				// The callback has not run yet at this point, so a token the push config already
				// holds is used to answer this first call.
				if (TextUtils.isEmpty(theAppMainUI.tokenXGPush)) {
					String token = XGPushConfig.getToken(theAppMainUI);

					if (!TextUtils.isEmpty(token)) {
						theAppMainUI.tokenXGPush = token;
					}
				}
				log("XGPushManager.token:" + theAppMainUI.tokenXGPush);
				s = theAppMainUI.tokenXGPush;
			}
		}

		return s;
	}

	public static String getCountry() {
		String strCountry = Locale.getDefault().getCountry();
		
		NativeHelper.log("Country is " + strCountry);
		return strCountry;
	}

	/**
	 * Chinese is reduced to two codes: zh with country CN gives "zh-CN", while any other country,
	 * including none ("zh-"), gives "zh-TW". Other languages return the bare code, for example
	 * "en".
	 */
	public static String getLanguage() {
		String strLang = Locale.getDefault().getLanguage();
		
		if (strLang.equals("zh")) {
			strLang += "-" + Locale.getDefault().getCountry();
			
			if (!strLang.equals("zh-CN")) {
				strLang = "zh-TW";
			}
		}
		NativeHelper.log("Language is " + strLang);
		return strLang;
	}

	/**
	 * A missing permission, a missing service or a null id all collapse to "".
	 */
	public static String getIMEI() {
		CommonActivity theContext = CommonActivity.getInstance();
		String ret = null;
		
		try {
			TelephonyManager tm = (TelephonyManager) theContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getDeviceId();
		} catch (Exception e) {

		}
		if (TextUtils.isEmpty(ret))
			ret = "";
		
		return ret;
	}

	public static String getAndroidId() {
		CommonActivity theContext = CommonActivity.getInstance();
		String ret = null;
		
		try {
			ret = Settings.Secure.getString(theContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {

		}
		if (TextUtils.isEmpty(ret))
			ret = "";

		return ret;
	}


	/**
	 * Follows the same pattern as getIMEI: every failure, and a missing Wi-Fi service or
	 * connection info, gives "".
	 */
	public static String getMacAddress() {
		CommonActivity theContext = CommonActivity.getInstance();
		String ret = null;
		
		try {
			WifiManager wifiMgr = (WifiManager) theContext
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			
			if (wifiMgr != null) {
				WifiInfo info = wifiMgr.getConnectionInfo();
				
				if (info != null) {
					ret = info.getMacAddress();
				}
			}
		} catch (Exception e) {

		}
		
		if (TextUtils.isEmpty(ret))
			ret = "";

		return ret;
	}

	public static String getDeviceName() {
		String ret = Build.MODEL;
		NativeHelper.log("DeviceName is " + ret);
		return ret;
	}

	public static String getDeviceVersion() {
		String ret = Build.VERSION.RELEASE;
		NativeHelper.log("DeviceVersion is " + ret);
		return ret;
	}

	/**
	 * Loads the application meta-data bundle once. If the app declares none, the bundle is null
	 * and the lookup throws; the call answers "" and the cache stays null, so the next call
	 * retries. Non-string values are converted with toString, so an integer 5 gives "5".
	 */
	public static String getMetaData(String metaKey) {
		String s;
		
		try {
			if (metaData == null) {
				CommonActivity theActivity = CommonActivity.getInstance();
				ApplicationInfo appInfo = theActivity.getPackageManager()
						.getApplicationInfo(theActivity.getPackageName(),
								PackageManager.GET_META_DATA);

				metaData = appInfo.metaData;
			}
			
			Object theValue = metaData.get(metaKey);
			
			s = "";
			
			if (theValue != null) {
				s = theValue.toString();
			}
			if (s == null) {
				s = "";
			}
			NativeHelper.log(metaKey + "=" + s);
		} catch (Exception e) {
			s = "";
		}
		
		return s;
	}

	/**
	 * Writes to the system-wide Settings.System table, which needs write-settings permission.
	 * Failures are logged and not thrown.
	 */
	public static void setValue(String key, String value) {
		try {
			Settings.System.putString(CommonActivity.getInstance()
					.getContentResolver(), key, value);
		} catch (Exception e) {
			NativeHelper.log(e);
		}
	}

	/**
	 * Both a missing key and a read failure answer "".
	 */
	public static String getValue(String key) {
		String value;
		
		try {
			value = Settings.System.getString(CommonActivity.getInstance()
					.getContentResolver(), key);

			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			NativeHelper.log(e);
			value = "";
		}
		
		return value;
	}

	/**
	 * Returns true when the state cannot be read, so callers treat an unknown state as enabled.
	 */
	public static boolean isWifiEnabled() {
		boolean wifiEnabled;

		try {
			WifiManager wm = (WifiManager) CommonActivity.getInstance()
					.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			
			wifiEnabled = wm.isWifiEnabled();
		} catch (Exception e) {
			NativeHelper.log(e);
			wifiEnabled = true;
		}
		return wifiEnabled;
	}

	/**
	 * Prefixes the operator code (MCC+MNC) with "SIM_". A missing telephony service or an empty
	 * code gives "SIM_TYPE_NOCARD".
	 */
	public static String getSimType() {
		TelephonyManager phoneManager = (TelephonyManager) CommonActivity.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (phoneManager != null) {
			String simCode = phoneManager.getSimOperator();

			if (!TextUtils.isEmpty(simCode)) {
				return "SIM_" + simCode;
			}
		}

		return "SIM_TYPE_NOCARD";
	}

	/**
	 * Unlike the neighbouring getters, this one has no try block, so exceptions from the Wi-Fi
	 * service reach the caller.
	 */
	public static String getWifiApnName() {
		WifiManager wifiMgr = (WifiManager) CommonActivity.getInstance()
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String s;
		
		if (wifiMgr != null) {
			WifiInfo info = wifiMgr.getConnectionInfo();

			if (info != null) {
				s = info.getSSID();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		return s;
	}

	/**
	 * The version fields are filled whatever flag is passed. Any lookup failure answers "".
	 */
	public static String getVersionName() {
		String versionName;
		
		try {
			String pName = CommonActivity.getInstance().getPackageName();
			PackageInfo pinfo = CommonActivity.getInstance()
					.getPackageManager()
					.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			
			versionName = pinfo.versionName;
			NativeHelper.log("VersionName:" + versionName);
		} catch (Exception e) {
			NativeHelper.log(e);
			versionName = "";
		}

		return versionName;
	}

	/**
	 * Any lookup failure answers 0.
	 */
	public static int getVersionCode() {
		int versionCode;

		try {
			String pName = CommonActivity.getInstance().getPackageName();
			PackageInfo pinfo = CommonActivity.getInstance()
					.getPackageManager()
					.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			
			versionCode = pinfo.versionCode;

			NativeHelper.log("VersionCode:" + versionCode);
		} catch (Exception e) {
			NativeHelper.log(e);
			versionCode = 0;
		}

		return versionCode;
	}

	/**
	 * Returns whatever the telephony service gives, which may be null. No exception is caught
	 * here.
	 */
	public static String getPhoneNumber() {
		TelephonyManager telManager = (TelephonyManager) CommonActivity
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		return telManager.getLine1Number();
	}

	public static String getMailAddress() {
		StringBuilder sb = new StringBuilder();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(CommonActivity.getInstance()).getAccounts();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String accountName = account.name;
				String accountType = account.type;

				sb.append(account.name);
				sb.append(";");
				Log.d("debug", "name:" + accountName + ", type:" + accountType);
			}
		}

		return sb.toString();
	}

	/**
	 * Reads a public static int field by name from an R-style class. getField throws instead of
	 * returning null when the field is missing; that is caught, and 0 is returned. Valid resource
	 * ids are nonzero, so 0 means not found.
	 */
	public static int getResId(Class<?> resClass, String strField)
			throws Exception {
		try {
			if (resClass != null) {
				Field field = resClass.getField(strField);
				if (field != null) {
					return (Integer) field.get(resClass);
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		return 0;
	}

	/**
	 * Builds the nested class name from its parts, for example ("com.app", "drawable", "icon")
	 * looks up field icon in com.app.R$drawable. Any failure answers 0.
	 */
	public static int getResId(String strPackageName, String strType,
			String strField) throws Exception {
		try {
			Class<?> typeRes = Class.forName(strPackageName + ".R$" + strType);

			if (typeRes != null) {
				Field field = typeRes.getField(strField);

				if (field != null) {
					return (Integer) field.get(typeRes);
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		return 0;
	}

	/**
	 * All the log helpers write at debug level under the tag "debug". Empty messages are dropped,
	 * and exceptions are reduced to getMessage(), so an exception with no message logs nothing.
	 */
	public static void log(String msg, Exception e) {
		if (msg != null)
			Log.d("debug", msg);
		
		if (e != null)
			log(e.getMessage());
	}

	public static void log(String msg) {
		if (!TextUtils.isEmpty(msg))
			Log.d("debug", msg);
	}

	public static void log(Exception e) {
		if (e != null)
			log(e.getMessage());
	}
	

	/**
	 * Scans /system/build.prop as ASCII. The test indexOf(...) > 0 needs the key fragment to
	 * appear after at least one character, as with a line starting "ro.product.model=". The
	 * else-if chain lets each line fill at most one field, and a later matching line overwrites an
	 * earlier one.
	 */
	public static void checkSys() {
		try {
			String encoding = "ASCII";
			File file = new File("/system/build.prop");

			if (file.isFile() && file.exists()) {
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				
				while ((lineTxt = bufferedReader.readLine()) != null) {
					if (lineTxt.indexOf(".product.model=") > 0) {
						sysMODEL = lineTxt;
					}
					else if (lineTxt.indexOf(".build.fingerprint=") > 0) {
						sysFINGERPRINT = lineTxt;
					}
					else if (lineTxt.indexOf(".product.name=") > 0) {
						sysPRODUCT = lineTxt;
					}
				}
				bufferedReader.close();
			}
		}
		catch (Exception e) {
			sysMODEL = null;
			sysPRODUCT = null;
			sysFINGERPRINT = null;
		}
	}
	
	/**
	 * Set to false while a dialog is shown. Whichever of the negative button, the back key or
	 * cancellation comes first sets it back to true, so only that one logs.
	 */
	private static boolean alertDismissed = true;
	
	/**
	 * Uses the package's drawable "icon" as the icon (0 if absent) and the application label when
	 * no title is given. The positive button does more than close: it sends code 2 to the
	 * activity's handleMessage, finishes the activity and kills the process. A button is added
	 * only when its text is non-empty. Any exception while building the dialog is swallowed.
	 */
	public static void showAlertDialog(String strTitle,
			String strMsg, String btnOK, String btnCancel) {
		try {
			alertDismissed = false;
			CommonActivity theMainUI = CommonActivity.getInstance();
			AlertDialog dlg = new AlertDialog.Builder(theMainUI).create();
			
			dlg.setIcon(getResId(theMainUI.getPackageName(), "drawable", "icon"));
			if (!TextUtils.isEmpty(strTitle)) {
				dlg.setTitle(strTitle);
			} else {
				PackageManager pm = theMainUI.getPackageManager();
				String appName = theMainUI.getApplicationInfo().loadLabel(pm).toString();
				
				dlg.setTitle(appName);
			}
			dlg.setMessage(strMsg);
			if (!TextUtils.isEmpty(btnOK)) {
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, btnOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								NativeHelper.log("Dialog.OnClickListener.BUTTON_POSITIVE");
								
								CommonActivity.getInstance().handleMessage(2, null);
								CommonActivity.getInstance().finish();
								android.os.Process.killProcess(android.os.Process.myPid());
						        System.exit(0);
							}
						});
			}
			if (!TextUtils.isEmpty(btnCancel)) {
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, btnCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!alertDismissed) {
									NativeHelper.log("Dialog.OnClickListener.BUTTON_NEGATIVE");
									alertDismissed = true;
								}
							}
						});
			}
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if ((keyCode == KeyEvent.KEYCODE_BACK) &&
									!alertDismissed) {
								NativeHelper.log("Dialog.OnKeyListener.KEYCODE_BACK");
								alertDismissed = true;
							}
							// Returning false leaves the back key to the dialog's default
							// handling, which cancels it. onCancel then runs, but the flag is
							// already true, so nothing is logged twice.
							return false;
						}
					});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!alertDismissed) {
						NativeHelper.log("Dialog.OnCancelListener");
						alertDismissed = true;
					}
				}
			});
			dlg.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Treats each running process name as a package name. It kills only the process named killPkg,
	 * and only if that process is not this one, the package is not a system app, and the platform
	 * is above FROYO. The importance test keeps values at or above IMPORTANCE_FOREGROUND; higher
	 * values mean less important, so background processes pass. It stops after the first kill.
	 * Entries whose name is not an installed package throw and are skipped.
	 */
	public static void killOtherApp(Context context, String killPkg) {
		int sdkVersion = Build.VERSION.SDK_INT;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		int thisPid = android.os.Process.myPid();
		int nSize = processes.size();

		for (int i=0; i < nSize; i++) {
			try {
				ActivityManager.RunningAppProcessInfo runInfo = processes
						.get(i);
				String pkgName = runInfo.processName;
				int importance = runInfo.importance;
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(pkgName,
								PackageManager.GET_UNINSTALLED_PACKAGES
										| PackageManager.GET_DISABLED_COMPONENTS);
				
				if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && sdkVersion > Build.VERSION_CODES.FROYO
						&& runInfo.pid != thisPid) {
					if (pkgName.equals(killPkg)
							&&
							((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
						am.killBackgroundProcesses(pkgName);
						Log.v("debug", "kill : " + pkgName + " , " + importance);
						return;
					}
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Rebuilds the path one component at a time from the root and makes each missing directory. A
	 * leading "/" is always added, so "a/b" is treated as "/a/b". For "/data/x" the split gives
	 * "", "data" and "x", which build "/", "//data" and "//data/x"; File collapses the doubled
	 * slash. It returns true if the path already exists, and false at the first mkdir failure,
	 * leaving any directories created before it in place.
	 */
	public static boolean createDir(String filePath) {
		boolean bRet = true;
		File fileDir = new File(filePath);
		
		if (!fileDir.exists()) {
			String[] aDirs = filePath.split("/");
			StringBuffer strDir = new StringBuffer();
			
			for (int i = 0; i < aDirs.length; i++) {
				File fileDir1 = new File(strDir.append("/").append(aDirs[i]).toString());
				
				if (!fileDir1.exists()) {
					if (!fileDir1.mkdir()) {
						bRet = false;
						break;
					}
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Hashes the UTF-8 bytes and writes 32 lowercase hex digits. Bytes below 0x10 get a leading
	 * zero, so 0x0a becomes "0a". A null input or any failure gives "".
	 */
	public static String md5(String string) {
		String s = "";
		
		try {
			MessageDigest md5Digest;
			byte[] hash;
			
			md5Digest = MessageDigest.getInstance("MD5");
			hash = md5Digest.digest(string.getBytes("UTF-8"));
			
			StringBuilder hex = new StringBuilder(hash.length * 2);
			
			for (byte b : hash) {
				if ((b & 0xFF) < 0x10)
					hex.append("0");
				hex.append(Integer.toHexString(b & 0xFF));
			}
			
			s = hex.toString();
		} catch (Exception e) {

		}
		
		return s;
	}

	/**
	 * Saves under the app's files directory in the given subfolder. The format is always PNG, and
	 * PNG ignores the quality value. Returns the absolute path, or "" when an argument is null or
	 * writing fails.
	 */
	public static String saveBitmap(String filename, Bitmap bmp, int quality, String folder) {
		String s;
		
		if (filename == null || bmp == null || folder == null) {
			s = "";
		} else {
			File file = new File(CommonActivity.getInstance().getFilesDir(), folder);
			
			NativeHelper.createDir(file.getAbsolutePath());
			File fileFullPath = null;
			FileOutputStream outStream = null;
			
			try {
				fileFullPath = new File(file, filename);
				outStream = new FileOutputStream(fileFullPath);
				
				if (outStream != null) {
					bmp.compress(Bitmap.CompressFormat.PNG, quality, outStream);
					// Closing here and then clearing the reference stops the finally block from
					// closing the stream a second time.
					outStream.close();
					outStream = null;
				}
			} catch (Exception e) {
				NativeHelper.log(e);
				fileFullPath = null; // not saved: no path to answer
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (Exception e2) {
						NativeHelper.log(e2);
					}
				}
			}
			
			if (fileFullPath == null) {
				s = "";
			} else {
				s = fileFullPath.getAbsolutePath();
			}
		}
		
		return s;
	}
	
	private static boolean checkCameraHardware() {
		return CommonActivity.getInstance().getApplicationContext()
				.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
	/**
	 * The camera writes its result to tmpCamera.jpg at the external storage root. Devices without
	 * a camera fall back to the album picker.
	 */
	public static void showPicturePickerByCamera(){
		if (checkCameraHardware()) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "tmpCamera.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			CommonActivity.getInstance().startActivityForResult(openCameraIntent,
					TAKE_PICTURE);
		} else {
			showPicturePickerByAlbum();
		}
	}
	
	/**
	 * KITKAT and later pick from the media store's external images. Older platforms use a generic
	 * GET_CONTENT chooser, limited to images by the MIME type.
	 */
	public static void showPicturePickerByAlbum(){
		Intent openAlbumIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			openAlbumIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		openAlbumIntent.setType("image/*");
		CommonActivity.getInstance().startActivityForResult(openAlbumIntent,
				CHOOSE_PICTURE);
	}
	
	/**
	 * With storage mounted, the path is <sd root>/data/data/<package>/head; otherwise it is
	 * files/head in internal storage. It also creates an entry named .nomedia there, and mkdir
	 * makes that entry a directory. The path is returned even if creating it failed.
	 */
	public static String getImageCachePath(){
		String path = getSDcardPath();
		if (path == null){
			File file = CommonActivity.getInstance().getFilesDir();
			path = file.getAbsolutePath() + File.separator + "head";
		} else {

			
			path = path + File.separator + "data" + File.separator +
					"data" + File.separator + CommonActivity.getInstance().getPackageName() +
					File.separator + "head";
		}
		NativeHelper.createDir(path);
		File nomedia = new File(path, ".nomedia");
		if (!nomedia.exists()) {
			nomedia.mkdir();
		}
		NativeHelper.log(path);
		return path;
	}
	
	/**
	 * @return sd卡根路径
	 */
	public static String getSDcardPath() 
	{
		// Stays null when storage is not mounted or the canonical path cannot be resolved;
		// getImageCachePath relies on that null to choose internal storage.
		String s = null;
		
		try 
		{
			if (isAvaiableSDcard()) 
			{
				File SDFile = Environment.getExternalStorageDirectory();
				s = SDFile.getCanonicalPath();
			}
		}
		catch (Exception e)
		{
			NativeHelper.log(e);
		}
		
		return s;
	}
	
	/**
	 * 外部存储是否可用
	 */
	public static boolean isAvaiableSDcard()
	{
		boolean available;
		
		try
		{
			// Only MEDIA_MOUNTED counts, so storage mounted read-only reports unavailable.
			String sdCardState = Environment.getExternalStorageState();
			
			available = Environment.MEDIA_MOUNTED.equals(sdCardState);
		}
		catch (Exception e) 
		{
			NativeHelper.log(e);
			available = false;
		}
		
		return available;
	}
	
}
