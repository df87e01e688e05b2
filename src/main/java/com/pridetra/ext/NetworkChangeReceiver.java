/*
 * Listens for connectivity broadcasts and tells the JavaScript side whether a network is usable.
 * onReceive posts work to the game's GL thread through CommonActivity. On that thread,
 * networkReachable queries ConnectivityManager, and its result picks one of two script strings for
 * Cocos2dxJavascriptJavaBridge.evalString. networkReachable is public and static, so it can also
 * be called directly with any Context.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pridetra.CommonActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NetworkChangeReceiver extends BroadcastReceiver 
{	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// Without a live CommonActivity there is no GL thread to post to, so the broadcast is
		// dropped without reporting anything.
		if(intent == null || CommonActivity.getInstance() == null)
			return;
		
		// The reachability check and the bridge call both run inside the posted Runnable. context
		// is declared final so the Runnable can capture it.
		CommonActivity.getInstance().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					boolean bRet = NetworkChangeReceiver.networkReachable(context);
					// Each step of JoyE.networkManager.onNetWorkChanged is guarded, so the script
					// does nothing while the handler is undefined. The false call is the default,
					// and it is replaced by the true call only when a network is reachable.
					String jsCmd = "if(JoyE && JoyE.networkManager && JoyE.networkManager.onNetWorkChanged) { JoyE.networkManager.onNetWorkChanged(false); }";
					if(bRet)
						jsCmd = "if(JoyE && JoyE.networkManager && JoyE.networkManager.onNetWorkChanged) { JoyE.networkManager.onNetWorkChanged(true); }";
					
					Cocos2dxJavascriptJavaBridge.evalString(jsCmd);	
				}catch (Exception e) {
					NativeHelper.log(e);
				}
				
			}
		});
	}

	public static boolean networkReachable(Context context) {
        boolean bRet = false;
        
        if(context != null){
        	try
        	{
        		ConnectivityManager conn =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conn.getActiveNetworkInfo();
                // A null active network means no connection, which gives false. Otherwise the
                // result is isAvailable(), so a network that is present but reported unavailable
                // also gives false. A null context or any exception leaves the initial false.
                if (netInfo == null) {
                    bRet = false;
                } else {
                    bRet = netInfo.isAvailable();
                }
        	}catch (Exception e) {
        		NativeHelper.log("Fail to check network status"); 
        		NativeHelper.log(e); 
			}	        
        }
        
        Log.d("debug","NetWork reachable : " + bRet);
        return bRet;
    }
}
