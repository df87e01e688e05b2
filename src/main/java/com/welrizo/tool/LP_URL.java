/*
 * Holds only string constants for the remote endpoints: login and session services, content and
 * notice pages, a separate gift host, store catalog and payment-channel queries, and payment paths
 * on the pay and pay3 hosts. Constants that end in "?" take a query string appended directly,
 * while the login.do entries that already carry method= need further parameters joined with "&".
 * Several paths appear twice, once over http and once over https, so a change to an endpoint must
 * be made to every copy.
 */
package com.welrizo.tool;

public interface LP_URL {


	/**
	 * Same path as welrizo_login without the trailing "?", so a separator must be added before any
	 * parameters.
	 */
	public static final String QUERY_SESSIONID			="https://login.sdkvendor.example/login.do";//获得sessionid
	public static final String welrizo_login			="https://login.sdkvendor.example/login.do?";						//登录
	public static final String TZLogin				= "https://port.sdkvendor.example/tongzhen/web_request.jsp";					//登录通证
	/**
	 * Same page as getgl_url, which adds the trailing "?".
	 */
	public static final String QUERY_STRATEGY_URL		="https://appsmobile.sdkvendor.example/popoPlus/index_gl.jsp";//查询攻略信息	
	public static final String QUERY_INFO_URL           ="https://appsmobile.sdkvendor.example/popoPlus/index_zx.jsp";//查询资讯信息
	/**
	 * The five gift-service constants share one host, separate from the store and pay hosts, so
	 * moving that service means changing all five together.
	 */
	public static final String GET_GIFT                 ="https://gamegift.giftvendor.example/ggc/getGiftNumber.do";
	public static final String EVALUATION_CALLBACK      ="https://gamegift.giftvendor.example/ggc/evaluationCall.do";
	public static final String QUERY_GIFT_LIST          ="https://gamegift.giftvendor.example/ggc/getDesc.do";
	public static final String SHARE_SUCCESS_CALLBACK   ="https://gamegift.giftvendor.example/ggc/shareSuccessCallback.do";
	public static final String INIVTE_SUCCESS_CALLBACK  ="https://gamegift.giftvendor.example/ggc/inviteSuccessCallback.do";
	
	public static final String welrizo_getpayorder		="http://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_getPayItemByGame.jsp?";//获取支付商品列表
	/**
	 * This http path and getmobile_store_cashFlow are the same page; likewise,
	 * welrizo_getchanelitem and getmobile_store_cashFlow_items differ only in scheme.
	 */
	public static final String welrizo_getchannelpay	="http://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_cashFlow.jsp?";//获取第三方支付渠道
	public static final String welrizo_getchanelitem	="http://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?";//获取单个支付渠道 items
	public static final String getmobile_store_cashFlow	="https://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_cashFlow.jsp?";//获取第三方支付渠道
	public static final String getmobile_store_cashFlow_items	="https://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?";//获取单个支付渠道 items
	public static final String welrizo_getpaypesent		="http://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_content.jsp?";//获取支付通知
	public static final String welrizo_getgameserver	="http://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_getgameInfo_public.jsp?";//公共获取game服务器
	public static final String welrizo_getlpqb		="http://appsmobile.sdkvendor.example/googleplay_change/index.jsp?";
	public static final String welrizo_getswitch_google	="http://appsmobile.sdkvendor.example/store/mobile/dict/mobile_store_openElse.jsp?";//获取google支付开关
	/**
	 * This is the only https switch endpoint; welrizo_getswitch_google reads from the store
	 * dictionary path over http.
	 */
	public static final String welrizo_getswitch_new		="https://appsmobile.sdkvendor.example/switch/sdk/index_all.jsp?";
	
	
	/**
	 * The method=upgradeUserAccount query is already in place, so any extra parameters must start
	 * with "&", not "?".
	 */
	public static final String BandUser					="https://login.sdkvendor.example/login.do?method=upgradeUserAccount";			//account bandding
	/**
	 * Same login.do path as BandUser, but with method=mobile_auth, so only the method value tells
	 * the two apart.
	 */
	public static final String getTZUserInf				="https://login.sdkvendor.example/login.do?method=mobile_auth";			//获取通证user信息
	public static final String Get_LPoint_Record		="http://apps.sdkvendor.example/mobile/tradeRecord/getTradeRecord.jsp";	//获取交易记录
	public static final String getfbsharainfo			="https://appsmobile.sdkvendor.example/fbshare/index.jsp?";			//获取facebook分享信息
	public static final String getGiftList				="https://appsmobile.sdkvendor.example/activity/get_sdkac_item.jsp?";			//获取活动礼包列表
	/**
	 * The method=mycardConvertMobile query is built in, while the http constants for the same
	 * payListConvert.do path carry no method.
	 */
	public static final String getmycardConvertMobile	="https://pay.sdkvendor.example/openWeb/payListConvert.do?method=mycardConvertMobile";				//手机转换代码
	/**
	 * The https counterpart of welrizo_getAuthCode, which also adds a trailing "?".
	 */
	public static final String getAuthCode_lp			="https://pay.sdkvendor.example/store/mycard/dj/getAuthCode_lp.jsp";				//查询mycard支付状态
	/**
	 * The https counterpart of welrizo_getPaysuccess; both end in "?".
	 */
	public static final String getpaysuccess_lp			="https://pay.sdkvendor.example/store/mycard/dj/paysuccess_lp.jsp?";				//回调确认
	public static final String getgl_url				="https://appsmobile.sdkvendor.example/popoPlus/index_gl.jsp?";				//获取攻略url
	public static final String getBBS					="https://appsmobile.sdkvendor.example/switch/sdk/index_notice.jsp?";				//获取跑马灯url
	public static final String getBand					="https://appsmobile.sdkvendor.example/switch/sdk/index_bangding.jsp?";				//获取绑定
	/**
	 * The https form of welrizo_getpaypalinnit; in the same way, getispay and getpaypalsuccess
	 * mirror welrizo_getpaypalbefore and welrizo_getpaypalpaysuccess over https.
	 */
	public static final String getpaypalinit			="https://pay.sdkvendor.example/store/paypal/mobile/init_paypal.jsp";				//初始化paypal支付
	public static final String getpaypalsuccess			="https://pay.sdkvendor.example/store/paypal/mobile/mobile_feeback_paypal.jsp?";				//paypal拿token接口
	public static final String welrizo_getmol			="http://pay.sdkvendor.example/store/mol/mobile/index.jsp?";				//查询第三方
	public static final String welrizo_getmol_pin		="http://pay.sdkvendor.example/store/mol/mobile/index_pin.jsp?";				//卡服手机渠道
	public static final String getispay					="https://pay.sdkvendor.example/store/paypal/mobile/isPaySuccessBefore.jsp?";//是否充值成功
	/**
	 * A plain-http endpoint on its own host, apart from the login, store and pay hosts.
	 */
	public static final String welrizo_getip			="http://analyze.sdkvendor.example/gameBase_setMessage.action";//获取ip
	/**
	 * The pay3 bluepayth paths (web page, order id, init and callback) never end in "?", unlike
	 * the iapGc paths next to them.
	 */
	public static final String welrizo_geturl_lanrevan	="http://pay3.sdkvendor.example/bluepayth/gotoWebLanreVanTH.do"; //泰国蓝pay web页面
	public static final String welrizo_getitemcode_google	="http://pay3.sdkvendor.example/iapGc/getProductID.do?"; 
	public static final String welrizo_getorder_google	="http://pay3.sdkvendor.example/iapGc/initPayToGameGooglePay.do?"; 
	public static final String welrizo_getback_lanrevan	="http://pay3.sdkvendor.example/bluepayth/SDKCallBack.do"; 
	public static final String welrizo_getbackgoogle_zhichu="http://pay3.sdkvendor.example/iapGc/googlePayFeedBack.do?";
	/**
	 * The only https endpoint on the pay3 host; all other pay3 constants use http.
	 */
	public static final String welrizo_getemptyparam="https://pay3.sdkvendor.example/GameParam/saveParams.do";
	
	/**
	 * Same page as welrizo_getserver, which is the http form with a trailing "?".
	 */
	public static final String CUSTOMER_SERVICE="https://appsmobile.sdkvendor.example/service/index_v2.jsp";//通证客服
	
	/**
	 * Payment entry on the apps host; Get_LPoint_Record also lives there, without a trailing "?".
	 */
	public static final String welrizo_pay				="http://apps.sdkvendor.example/pay.do?";									//支付
	public static final String welrizo_getmolth_web		="http://pay.sdkvendor.example/store/mol/mobileTH/gotomol.jsp?";									//mol web充值
	public static final String welrizo_getserver		="http://appsmobile.sdkvendor.example/service/index_v2.jsp?";	  //客服页面	
	public static final String welrizo_paramater		="http://pay.sdkvendor.example/mgameparam/mobileGameParam.do?";   //传递透传参数	
	public static final String welrizo_getpaypalinnit		="http://pay.sdkvendor.example/store/paypal/mobile/init_paypal.jsp?";   //初始化paypal	
	public static final String welrizo_getpaypalbefore		="http://pay.sdkvendor.example/store/paypal/mobile/isPaySuccessBefore.jsp?";   //是否充值成功	
	public static final String welrizo_getpaypalpaysuccess		="http://pay.sdkvendor.example/store/paypal/mobile/mobile_feeback_paypal.jsp?";   //paypal拿token	接口
	/**
	 * The same string as welrizo_getMycardConvertMobile, so the two constants are interchangeable
	 * and nothing in the value selects the conversion type.
	 */
	public static final String welrizo_getconvertmol_th		="http://pay.sdkvendor.example/openWeb/payListConvert.do?";   //mol_th 拿code卡密
	public static final String welrizo_getMycardConvertMobile		="http://pay.sdkvendor.example/openWeb/payListConvert.do?";   //手机mycard
	public static final String welrizo_getorderbluepay		="http://pay3.sdkvendor.example/bluepayth/getSDKLanreVanOrderID.do"; //蓝pay orderid
	/**
	 * One of two googlepay store paths on the pay host; they are separate from the iapGc paths on
	 * pay3.
	 */
	public static final String welrizo_getgoogleback		="http://pay.sdkvendor.example/store/googlepay/callback.jsp?"; //初始化google后台返回服务器
	public static final String welrizo_getInitOrder		="http://pay.sdkvendor.example/store/googlepay/initrecord.jsp?"; //Google 服务端返回回调
	public static final String welrizo_getPaysuccess		="http://pay.sdkvendor.example/store/mycard/dj/paysuccess_lp.jsp?"; //mycard 回调
	public static final String welrizo_getAuthCode		="http://pay.sdkvendor.example/store/mycard/dj/getAuthCode_lp.jsp?"; //mycard
	/**
	 * The only constant on the appsmobile2 host.
	 */
	public static final String welrizo_getServerfb		="http://appsmobile2.sdkvendor.example/configSDK/getConfig.do?"; //facebook获取
	public static final String welrizo_getinit_lanrevan="http://pay3.sdkvendor.example/bluepayth/initLanreVanTH.do";
	/**
	 * Partner access path on the port host, which also serves TZLogin.
	 */
	public static final String welrizo_facebook		="https://port.sdkvendor.example/partner/portOpenWebAccess.do?";
}
