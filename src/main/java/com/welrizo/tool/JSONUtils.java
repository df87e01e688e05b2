/*
 * Turns JSON text from server responses into plain values, index-keyed maps, string lists and
 * model objects without throwing; failures end in null, 1000, -1 or "JSON ERROR". The String
 * overloads reparse the text on each call, while the JSONObject overloads read an already parsed
 * object and back getGiftList. getGoodsModel also reads the shared WelrizoUserMSG.channelname, so
 * that field must be set first.
 */
package com.welrizo.tool;

import android.text.TextUtils;

import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.modelutil.GoodsModel;
import com.jalneza.service.Gift;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json处理工具类
 */

public class JSONUtils {

	/**
	 * The class has only static members, and throwing here stops it from being instantiated, even
	 * through reflection.
	 */
	private JSONUtils() {
		throw new AssertionError();
	}

	/**
	 * Only governs stack-trace printing in the String-based getString, getInt and isEmpty;
	 * getChanelName and the list parsers always print, and the JSONObject overloads stay silent.
	 */
	public static boolean isPrintException = true; 
	
	/**
	 * 
	 * @param json json
	 * @param key key
	 * @return 默认返回：JSON ERROR
	 */
	public static String getString(String json,String key){
		// Null means the json is null, the key is empty or the text cannot be parsed; a parsed
		// object that lacks the key gives "JSON ERROR" instead, so callers must check for both.
		String msg=null;
		if(json!=null&&!isEmpty(key)){
			try {
				msg=new JSONObject(json).optString(key, "JSON ERROR");
			} catch (JSONException e) {
				if (isPrintException) {
					e.printStackTrace();
				}
			}
		}
		return msg;
	}
	
	public static int getInt(String json,String key){
		// 1000 is returned for null json, an empty key, bad text, or a missing or non-numeric
		// value alike, so a real 1000 in the data looks the same as a failure.
		int status=1000;
		if(json!=null&&!isEmpty(key)){
			try {
				status=new JSONObject(json).optInt(key, 1000);
			} catch (JSONException e) {
				if (isPrintException) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}
	/**
	 * 字符串是否是空
	 * @param str null
	 * @return true-null、""或"null"
	 */
	public static Boolean isEmpty(String str) {
		// The literal "null" counts as empty, so a JSON null rendered as text is treated as a
		// missing value; the check is case-sensitive, so "NULL" does not count.
		Boolean status = false;
		try {
			if (str == null) {
				status = true;
			}else if ("".equals(str)) {
				status = true;
			} else if ("null".equals(str)) {
				status = true;
			} 
		} catch (Exception e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			status = true;
		}
		return status;
	}
		
	/** 
	 * URL解码，无法解码时原样返回
	 */ 
	public static String urlDecode(String str) { 


		// A string that survives a UTF-8 encode and decode unchanged is decoded: "a%20b" and "a+b"
		// both become "a b".
		String decodedStr=str;
		String code="UTF-8";
		if(str==null){
			return null;
		}
		try {
			// Text with unpaired surrogates fails this round trip and comes back undecoded; a
			// malformed escape such as "%zz" makes URLDecoder throw, and the catch then returns
			// null, not the input.
			if(str.equals(new String(str.getBytes(code),code))){
				decodedStr=URLDecoder.decode(str, code);
			}
		} catch (Exception e) {
			decodedStr=null;
			e.printStackTrace();
		}
		return decodedStr;
	}
	
	/**
	 * 获取第三方支付名称
	 * @param chanelStr 返回数据
	 * @return 错误返回null
	 */
	public static Map getChanelName(String chanelStr){
		// Keys are Integer positions: a cashFlow of [{"name":"A"},{"name":"B"}] gives {0="A",
		// 1="B"}, and an element without a name maps to "". Empty input, unparseable text or a bad
		// element gives null.
		Map m=null;
		if(isEmpty(chanelStr)){
			return m;
		}else{
			m=new HashMap();
		}
		JSONObject chanelJson=null;
		try {
			chanelJson=new JSONObject(chanelStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		JSONArray array;
		try {
			// When cashFlow is a real array, optString returns its JSON text, so both an embedded
			// array and a string holding one parse here.
			array = new JSONArray(chanelJson.optString("cashFlow",null));
			if(array==null){
				return null;
			}else{
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					String name=obj.optString("name");
					m.put(i, name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			m=null;
		}
		return m;
	}
	
	/**
	 * 获取商品信息
	 */
	public static List<GoodsModel> getGoodsModel(String itemstr){
		
		List<GoodsModel> itemlist=null;
		if(JSONUtils.isEmpty(itemstr)){
			return null;
		}
		
		// With no channel name the item-code key cannot be chosen, so no list is built.
		if(JSONUtils.isEmpty(WelrizoUserMSG.channelname)){
			return null;
		}
				
		String code="itemCode";
		// The match is exact and case-sensitive: only "Google" reads the lowercase "itemCode" key,
		// and every other channel reads "ItemCode".
		if(WelrizoUserMSG.channelname.equals("Google")){
			code="itemCode";
		}else{
			code="ItemCode";
		}
		
		itemlist=new ArrayList<GoodsModel>();
		
		try {
			JSONObject json = new JSONObject(itemstr);
			// getString also returns the text of a nested array, so cashFlowItemArray may be an
			// array or a string that holds one. A missing key throws, and the method then returns
			// null.
			JSONArray sizearray=new JSONArray(json.getString("cashFlowItemArray")); 
			// An empty array gives null, so the method never returns an empty list.
			if(sizearray==null||sizearray.length()<=0){
				return null;
			}else{
				for(int i=0;i<sizearray.length();i++){
					JSONObject itemobject=sizearray.getJSONObject(i);
					GoodsModel goodsmodel=new GoodsModel();
					goodsmodel.setAmount(itemobject.optString("amount"));
					goodsmodel.setItemCode(itemobject.optString(code));
					goodsmodel.setLpoint(itemobject.optInt("lpoint"));
					goodsmodel.setPaymentType(itemobject.optString("PaymentType"));
					goodsmodel.setCoinname(itemobject.optString("coinname"));
					goodsmodel.setCurrency(itemobject.optString("currency"));
					goodsmodel.setDesc(itemobject.optString("desc"));
					itemlist.add(goodsmodel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			itemlist=null;
		}
		
		return itemlist;
	}

	
	
	/**
	 * mycardphone手机标题
	 */
	public static ArrayList<String> getMycardphone_moble_title(String cardphinemobitle){
		
		// This method reads payTypeName and getMycardphone_moble_PaymentType reads PaymentType,
		// both from the same payTypeArray in the same order, so equal indices in the two lists
		// describe one entry. An empty array gives an empty list; bad text or a missing key gives
		// null.
		ArrayList<String> list_mycardphonetitle=new ArrayList<String>();
				
		try {
			JSONObject json = new JSONObject(cardphinemobitle);
			JSONArray sizearray=new JSONArray(json.getString("payTypeArray")); 
			if(sizearray!=null&&sizearray.length()>0){
				for(int i=0;i<sizearray.length();i++){
					JSONObject itemobject=sizearray.getJSONObject(i);
					list_mycardphonetitle.add(i, itemobject.optString("payTypeName"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list_mycardphonetitle=null;
		}
		return list_mycardphonetitle;
	}
	
	/**
	 * mycardphone手机第三方渠道shuju
	 */
	public static ArrayList<String> getMycardphone_moble_PaymentType(String cardphinemobitle){
		
		ArrayList<String> list_mycardphonetitle=new ArrayList<String>();
				
		try {
			JSONObject json = new JSONObject(cardphinemobitle);
			JSONArray sizearray=new JSONArray(json.getString("payTypeArray")); 
			if(sizearray!=null&&sizearray.length()>0){
				for(int i=0;i<sizearray.length();i++){
					JSONObject itemobject=sizearray.getJSONObject(i);
					list_mycardphonetitle.add(i, itemobject.optString("PaymentType"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list_mycardphonetitle=null;
		}
		return list_mycardphonetitle;
	}
	
	/**
	 * 获取paypal支付信息
	 * @param informationstr
	 * @return clientID、productName、amount、currency、lpOrderID，错误返回null
	 */
	public static ArrayList<String> getPaypalinformation(String informationstr){
		
		// Absent keys give "", so every successful parse yields exactly five entries and the
		// documented positions stay valid. Unparseable text gives null.
		ArrayList<String> list_Convertinformation=new ArrayList<String>();
		
		try {
			JSONObject jsoninformation=new JSONObject(informationstr);
			list_Convertinformation.add(0,jsoninformation.optString("clientID"));
			list_Convertinformation.add(1,jsoninformation.optString("productName"));
			list_Convertinformation.add(2,jsoninformation.optString("amount"));
			list_Convertinformation.add(3,jsoninformation.optString("currency"));
			list_Convertinformation.add(4,jsoninformation.optString("lpOrderID"));
		} catch (JSONException e) {
			e.printStackTrace();
			list_Convertinformation=null;
		}
		return list_Convertinformation;
	}
	
	
	public static List<Gift> getGiftList(JSONObject obj){
		// The result stays null for null input, a missing or empty info array, or a failure before
		// the loop. A failure inside the loop returns the gifts added so far.
		List<Gift> giftList = null;
		if(obj == null) return giftList;
		
		try{
			String inviteTitle = getString(obj, "inviteTitle");
			String inviteType = getString(obj, "inviteType");
			String evaDesc = getString(obj, "evaDesc");
			/**获得分享信息**/
			String shareTitle= null;
			String shareContent= null;  
			String shareImgUrl= null;  
			String shareUrl= null;  
			// This separate try means a missing shareInfo only leaves the four share fields null
			// instead of aborting the whole list.
			try{
				JSONObject shareObj = obj.getJSONObject("shareInfo");
				shareTitle = getString(shareObj, "caption");
				shareContent = getString(shareObj, "description");
				shareImgUrl = getString(shareObj, "imgUrl");
				shareUrl = getString(shareObj, "url");
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			JSONArray sizearray = obj.getJSONArray("info");
			if(sizearray==null || sizearray.length()<=0) return null;
			giftList = new ArrayList<Gift>();
			
			for(int i=0;i<sizearray.length();i++){
				JSONObject itemobject=sizearray.getJSONObject(i);
				if(itemobject ==null) continue;
				Gift gift = new Gift();
				gift.setCreateTime(getString(itemobject, "createTime"));
				gift.setDescription(getString(itemobject, "description"));
				gift.setGameCode(getString(itemobject, "gameCode"));
				gift.setGiftType(getString(itemobject, "giftType"));
				gift.setRemark(getString(itemobject, "remark"));
				gift.setTitle(getString(itemobject, "title"));
				gift.setStatus(getString(itemobject, "status"));
				
				// Gifts with an empty giftType are dropped. The prefix decides which top-level
				// fields are copied: "share_fb" gets the share texts, and a type that starts with
				// none of sha, inv or eva is kept without extras.
				if(!TextUtils.isEmpty(gift.getGiftType())){
					if(gift.getGiftType().startsWith("sha")){//分享
						gift.setShareTitle(shareTitle);
						gift.setShareContent(shareContent);
						gift.setShareImgUrl(shareImgUrl);
						gift.setShareUrl(shareUrl);
					}else if(gift.getGiftType().startsWith("inv")){//邀请
						gift.setInviteTitle(inviteTitle);
						gift.setInviteType(inviteType);
					}else if(gift.getGiftType().startsWith("eva")){//评价
						gift.setEvaDesc(evaDesc);
					}
					giftList.add(gift);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return giftList;
	}
	
	/**
	 * 
	 * @return 返回String,没有返回null
	 */
	public static String getString(JSONObject obj,String key){
		// Adding "" turns any value into text, so 12 becomes "12" and a JSON null becomes "null".
		// A missing key makes get throw, which leaves null.
		String value = null;
		
		if(obj != null && !TextUtils.isEmpty(key))
			try { value = obj.get(key) + "";	} catch (Exception e) {	}
		return value;
	}
	/**
	 * 
	 * @return 返回Double,没有返回null
	 */
	public static Double getDouble(JSONObject obj,String key){
		Double value = null;
		
		if(obj != null && !TextUtils.isEmpty(key))
			try { value = obj.getDouble(key);	} catch (Exception e) {	}
		return value;
	}
	/**
	 * 
	 * @return 返回int,没有返回-1
	 */
	public static int getInt(JSONObject obj,String key){
		// Unlike the String overload, which falls back to 1000, this one falls back to -1, so a
		// stored -1 looks the same as a missing key.
		int value = -1;
		
		if(obj != null && !TextUtils.isEmpty(key))
			try { value = obj.getInt(key);	} catch (Exception e) {	}
		return value;
	}
}
