/*
 * Keeps session settings in static fields, shared by the whole process; roleLogin stores a role's
 * id and name in WelrizoUserMSG and overwrites this class's glevel and serverCode.
 */
package com.welrizo.base;

import android.util.Log;

public class RenvoTroMSG{
	
	public static String siteCode=null;//渠道
	public static String gameCode=null;//gamecode
	public static String serverCode=null;//region
	public static String itemCode=null;//itemcode
	public static String lpoint=null;//lpoint 参数
	public static String param="";
	public static String gameserver=null;
	public static String glevel="";
	public static String fb_appid="";
	/**
	 * The glevel and serverCode parameters shadow the static fields of the same names, so the
	 * assignments must qualify them with the class name.
	 */
	public static void roleLogin(String roleid,String roleName,String glevel,String serverCode){
		Log.d("roleLogin", "roleId:"+roleid+"roleName:"+roleName+"glevel:"+glevel+"serverCode:"+serverCode);
		WelrizoUserMSG.roleid=roleid;
		WelrizoUserMSG.roleName=roleName;
		RenvoTroMSG.glevel=glevel;
		RenvoTroMSG.serverCode=serverCode;
	}
}
