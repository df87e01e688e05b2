/*
 * Routes numeric command codes, each carrying a Bundle of string arguments, to native actions:
 * restart, exit, logout confirmation, head-image upload, SDK start-up, a login key/value map, and
 * two screen geometries stored on Cocos2dxGLSurfaceView. Every message first goes to
 * CommonActivity.handleMessage and then to the local branch for its code. Arguments arrive as
 * "msg1" to "msg4", and the literal "undefined" counts as missing. State lives in static fields,
 * so it is shared by every handler instance and kept across messages. Any exception is logged and
 * that message is dropped.
 */
package com.pridetra.ext;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridetra.CommonActivity;
import com.xiaorenzhixnas.lp.R;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class InvokeHandler extends Handler {
    
	/**
	 * Set only by code 8, and only when all four of its arguments are present, so the picker
	 * started there runs with these values already in place.
	 */
	public static String upLoadHeadImageUrl = null;
	public static String upLoadHeadImageAuth = null;
    /**
     * Stays null until code 103 or 104 first arrives. Either code then seeds it with "sys" =
     * "android".
     */
    private static HashMap<String, String> config = null;
    
    @Override
	public final void handleMessage(Message msg) {
    	try
    	{
			// Codes 1, 2, 3 and 106 never read data. Every other code uses it, and a failed cast
			// or read here ends in the catch below.
			Bundle data = (Bundle) msg.obj;
            
	    	NativeHelper.log("HandleMessage:" + msg.what);
	    	// Runs before the local dispatch and for every code, including codes this class does
	    	// not handle itself.
	    	CommonActivity.getInstance().handleMessage(msg.what, data);
			
			if(msg.what == 1)
			{				 
				// restart
				NativeHelper.restart();
			}
			else if(msg.what == 2)
			{
				// exit game
				NativeHelper.exitApp();
			}
			else if(msg.what == 3)
			{
				// logout confirmation; the Korean channels use the Naver SDK's strings
				String theChannelName = NativeHelper.getMetaData("ChannelName");
				CommonActivity activity = CommonActivity.getInstance();
				if(theChannelName.equals("onestore") || theChannelName.equals("korean") || theChannelName.equals("payletter"))
				{					
					int logout_confirm_message = NativeHelper.getResId("com.naver.glink.android.sdk", "string", "logout_confirm_message");
					int confirm = NativeHelper.getResId("com.naver.glink.android.sdk", "string", "confirm");
					int cancel = NativeHelper.getResId("com.naver.glink.android.sdk", "string", "cancel");
					NativeHelper.showAlertDialog(null, activity.getString(logout_confirm_message), activity.getString(confirm), activity.getString(cancel));
				}else{
					NativeHelper.showAlertDialog(null, activity.getString(R.string.logout_confirm_title), activity.getString(R.string.logout_confirm_confirm), activity.getString(R.string.logout_confirm_cancel));
				}
			}
			else if(msg.what == 8)
			{
				// upload head image: "1" picks from camera, "2" from album
				String strSessionId = data.getString("msg1");
				String selectType = data.getString("msg2");
				String theUrl = data.getString("msg3");
				String theAuth = data.getString("msg4");
				// A null value or the literal "undefined" in any of the four arguments skips the
				// upload entirely.
				if(strSessionId != null && !strSessionId.equals("undefined") &&
					selectType != null && !selectType.equals("undefined") &&
					theUrl != null && !theUrl.equals("undefined") && theAuth != null && !theAuth.equals("undefined"))
				{
					upLoadHeadImageUrl = theUrl;
					upLoadHeadImageAuth= theAuth;
					// A valid request whose type is neither "1" nor "2" still stores the URL and
					// auth but opens no picker.
					if(selectType != null && selectType.equals("1")){
						NativeHelper.showPicturePickerByCamera();
					}else if(selectType != null && selectType.equals("2")){
						NativeHelper.showPicturePickerByAlbum();
					}
				}
			}
			else if(msg.what == 9)
			{
				// init SDK
				String strSessionId = data.getString("msg1");
				String strServerId = data.getString("msg2");
				// Logs "***" in place of a non-empty session id, so the raw value never reaches
				// the log.
				NativeHelper.log("initSDK:" + (TextUtils.isEmpty(strSessionId) ? "" : "***"));
				NativeHelper.log("initSDK:" + strServerId);
				CommonActivity.getInstance().initSDK(strSessionId, strServerId);
			}
            else if(msg.what == 103)
            {  
                // clear login log
                if(config != null)
                    config.clear();
                else
                    config = new HashMap<String, String>();
                
                // Clearing keeps the "sys" entry, so after a reset the map holds exactly that one
                // pair.
                config.put("sys", "android");
            }
            else if(msg.what == 104)
            {
                // add login log entry
                if(config == null)
                {
                    config = new HashMap<String, String>();
                    config.put("sys", "android");
                }
                
                String key = data.getString("msg1");
                String value = data.getString("msg2");
                
                // A repeated key overwrites its earlier value. A pair with either side missing or
                // "undefined" is ignored.
                if(key != null && !key.equals("undefined") && value != null && !value.equals("undefined"))
                    config.put(key, value);
            }
            else if(msg.what == 105)
            {
            	// character sell button position
            	String strX = data.getString("msg1");
            	String strY = data.getString("msg2");
            	String strWidth = data.getString("msg3");
            	String strHeight = data.getString("msg4");
            	if(!TextUtils.isEmpty(strX) && !TextUtils.isEmpty(strY)
            			&& !TextUtils.isEmpty(strWidth) && !TextUtils.isEmpty(strHeight))
            	{
            		NativeHelper.log("(" + strX + "," + strY + "," + strWidth + "," + strHeight +")");
            		// A non-numeric string throws here, before the Rect is built, so the previous
            		// button position stays as it was.
            		int x = Integer.parseInt(strX);
            		int y = Integer.parseInt(strY);
            		int width = Integer.parseInt(strWidth);
            		int height = Integer.parseInt(strHeight);
            		// Width and height become right and bottom edges; for example x=10, y=20,
            		// w=30, h=40 gives Rect(10, 20, 40, 60).
            		Cocos2dxGLSurfaceView.theCharBtnPos = new Rect(x,y, x+width, y+height);
            	}
            }
            else if(msg.what == 106)
            {
            	// clear character sell button position
            	Cocos2dxGLSurfaceView.theCharBtnPos = null;
            }
            else if(msg.what == 107)
            {
            	// GL window size, only set once
            	if( Cocos2dxGLSurfaceView.theGLSize == null )
            	{
            		String strWidth = data.getString("msg1");
                	String strHeight = data.getString("msg2");
            		if(!TextUtils.isEmpty(strWidth) && !TextUtils.isEmpty(strHeight))
                	{
                		NativeHelper.log("(" + strWidth + "," + strHeight + ")");
                		int width = Integer.parseInt(strWidth);
                		int height = Integer.parseInt(strHeight);
                		Cocos2dxGLSurfaceView.theGLSize = new Point(width, height);
                	}
            	}
            	
            }
    	}catch (Exception e) {
    		// Catching here keeps bad arguments from escaping handleMessage onto the handler's
    		// thread.
    		NativeHelper.log(e);
    	}
		
	}
}
