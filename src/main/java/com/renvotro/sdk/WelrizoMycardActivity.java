/*
 * Shows a list of MyCard top-up items and runs each purchase as a chain of POST requests on one
 * Volley queue. onResume fetches the items into the ListView. Tapping a row's pay button stores
 * its position and requests a conversion; that response's fields feed the auth-code request, and
 * the auth code it returns launches MyCardSDK's pay screen. onActivityResult reads that screen's
 * result and, when returnCode is "1" and payResult is "3", posts the stored authCode to the
 * success endpoint. The fields goodsModelList, position and authCode carry state between these
 * asynchronous steps, and the loading dialog is dismissed in each response and error path.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.adapter.MycardItemAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.modelutil.GoodsModel;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * 介面說明: Mycard儲值介面
 *         儲值
 *         獲取Mycard儲值項目
 *         Mycard客戶服務
 */

public class WelrizoMycardActivity extends Activity implements View.OnClickListener {
    /**
     * Header views; initView makes this activity the click listener for the return and tel views
     * only.
     */
    private TextView tv_mycard_return,tv_mycard_tel,tv_mycard_title;
    /**
     * Built in initView; if the constructor throws, the exception is only printed and this stays
     * null.
     */
    private MyCardSDK sdk;
    private ListView mylistview;
    private LoadingDialog loadingDialog;
    /**
     * Holds the items from the last successful fetch; the conversion and auth-code requests index
     * into it with position.
     */
    private List<GoodsModel> goodsModelList;
    /**
     * Row index of the tapped pay button, read from its tag. It is read inside getParams, which
     * Volley calls when it builds the body, not at tap time.
     */
    private int position;
    /**
     * Becomes true on the first window focus; getChannelPayItem shows the dialog itself only after
     * that.
     */
    private Boolean hasFocus = false;
    /**
     * Set from the auth-code response and kept so paySuccess can send it after the pay screen
     * returns.
     */
    private String authCode = null;

    /**
     * All four requests go through this one queue; onStop cancels with this as the tag and
     * onDestroy stops it.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name through WelrizoGetView rather than by a
        // generated id constant.
        setContentView(WelrizoGetView.getLayoutId(this,"welrizo_activity_mycard"));
        initView();
    }

    private void initView() {
        // Queue and dialog are created here in onCreate, so they exist before onResume first calls
        // getChannelPayItem.
        mQueue = Volley.newRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        try {
            // Wrapped because the SDK constructor may throw; a failure leaves sdk null.
            sdk = new MyCardSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this,"tv_mycard_title"));
        mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this,"mylistview"));
        // The title shows RenvoTroMSG.gameserver as it stands when the activity is created.
        tv_mycard_title.setText(RenvoTroMSG.gameserver);
        //設定監聽
        tv_mycard_return.setOnClickListener(this);
        tv_mycard_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches the tapped id against R.id constants; any other id also closes the activity.
        // Each tracking call is wrapped so that a failure there cannot block finish or the
        // navigation.
        int vid = v.getId();
        if (vid == R.id.tv_mycard_return) {
            try{
                paySentToAppsflyer.sendAppfly_Button(this, "Mycard", "Mycard_Return");
            }catch (Exception e ){
                e.printStackTrace();
            }
            finish();
        } else if (vid == R.id.tv_mycard_tel) {
            try{
                paySentToAppsflyer.sendAppfly_Button(this, "Mycard", "Mycard_Service");
            }catch (Exception e ){
                e.printStackTrace();
            }
            // Opens the service screen with an explicit intent; this activity stays on the back
            // stack.
            Intent intent = new Intent();
            intent.setClass(this, WelrizoTelServerActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }
    
    /**
     * A null list leaves the current adapter untouched; each row's pay button gets
     * btn_paycListener.
     */
    private void setData(List<GoodsModel> goodsModelList){
        if(goodsModelList != null){
            mylistview.setAdapter(new MycardItemAdapter(this,goodsModelList,btn_paycListener));
        }
    }

    /**
     * Needs the adapter to have stored the row index as an Integer tag on the button, because the
     * cast on the tag depends on it.
     */
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                paySentToAppsflyer.sendAppfly_Button(WelrizoMycardActivity.this, "Mycard", "Mycard_Pay");
            }catch (Exception e ){
                e.printStackTrace();
            }
            // The position must be stored before getConvertMobile, whose getParams reads it later.
            position = (Integer) v.getTag();
            getConvertMobile();
        }
    };

    //重新回到這個介面需要重新獲取儲值項目
    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the activity resumes, including after the pay screen or the service
        // screen returns.
        getChannelPayItem();
    }

    //獲取Mycard儲值項目
    private void getChannelPayItem(){
        // Without a session id, passport and channel name no request is sent; only the dialog is
        // closed.
        if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport) || JSONUtils.isEmpty(WelrizoUserMSG.channelname)){
            loadingDialog.dismiss();
            return ;
        }
        // Before the first focus, onWindowFocusChanged shows the dialog through showWhilePending
        // instead.
        if(hasFocus){
            loadingDialog.show();
        }
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://appsmobile.gamestore.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        // If reading code or msg throws, code stays null and the null branch below
                        // toasts msg, which may also be null.
                        String code = null,msg = null;
                        try {
                            code = JSONUtils.getString(response,"code");
                            msg = JSONUtils.getString(response,"msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both a missing code and the literal text "null" count as failure.
                        if(code == null || code.equals("null")){
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                            return ;
                        }
                        // Only "003" leads to parsing the items. For example, "003" with parsable
                        // goods fills the list, "003" with unparsable goods toasts msg, and any
                        // other code toasts msg.
                        if(code.equals("003")){
                            goodsModelList = JSONUtils.getGoodsModel(response);
                            if(goodsModelList != null){
                                setData(goodsModelList);
                            }else{
                                ShowUI.Toast(WelrizoMycardActivity.this,msg);
                            }
                            loadingDialog.dismiss();
                        }else{
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                        loadingDialog.dismiss();
                    }
                })
            {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The values are read from the static message holders when Volley builds the body.
                // paymentType is sent empty and payTag is fixed.
                Map<String,String> map=new HashMap<String, String>();
                map.put("cashFlow", WelrizoUserMSG.channelname);
                map.put("paymentType","");
                map.put("payTag","payGpointAndLpoint");
                map.put("serverCode", RenvoTroMSG.serverCode);
                map.put("glevel", RenvoTroMSG.glevel);
                map.put("gameCode",RenvoTroMSG.gameCode);
                map.put("packageName",getPackageName());
                map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "os"));
                map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "language"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    //Mycard 兌換點數，取得授權碼
    private void getConvertMobile(){
        // This check skips the channel name, which the item fetch requires.
        if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)){
            loadingDialog.dismiss();
            return ;
        }
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://pay.gamestore.example/openWeb/payListConvert.do?",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        String code = null,msg = null;
                        try {
                            code = JSONUtils.getString(response,"code");
                            msg = JSONUtils.getString(response,"msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(code == null || code.equals("null")){
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                            return ;
                        }
                        // On "004" the dialog closes first. If any of the five fields is empty,
                        // the chain stops with no message.
                        if(code.equals("004")){
                            loadingDialog.dismiss();
                            String lpoint = null,siteCode = null,passport = null,t = null,ck = null;
                            try {
                                lpoint = JSONUtils.getString(response,"lpoint");
                                siteCode = JSONUtils.getString(response,"siteCode");
                                passport = JSONUtils.getString(response,"passport");
                                t = JSONUtils.getString(response,"t");
                                ck = JSONUtils.getString(response,"ck");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(JSONUtils.isEmpty(lpoint) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(t) || JSONUtils.isEmpty(ck)){
                                return ;
                            }
                            // The fields from the conversion response are passed on unchanged as
                            // the auth-code request's parameters.
                            getAuthCode(lpoint, siteCode, passport, t, ck);
                        }else{
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                        loadingDialog.dismiss();
                    }
                })
            {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("method", "mycardConvertMobile");
                // The lpoint of the item at position, turned into a string by concatenation.
                map.put("lpoint",goodsModelList.get(position).getLpoint()+"");
                map.put("siteCode", RenvoTroMSG.siteCode);
                map.put("passport", WelrizoUserMSG.passport);
                map.put("gameCode",RenvoTroMSG.gameCode);
                map.put("packageName",getPackageName());
                map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "os"));
                map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "language"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    
    //抓授權码
    private void getAuthCode(final String lpoint,final String siteCode,final String passport,final String t,final String ck){
        // Same session guard as the other purchase steps; it runs again because this is reached
        // from an asynchronous callback.
        if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)){
            loadingDialog.dismiss();
            return ;
        }
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://pay.gamestore.example/store/mycard/dj/getAuthCode_lp.jsp?",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        String code = null,msg = null;
                        try {
                            code = JSONUtils.getString(response,"code");
                            msg = JSONUtils.getString(response,"msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(code == null || code.equals("null")){
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                            return ;
                        }
                        // Only "011" continues to the pay screen; other codes toast msg.
                        if(code.equals("011")){
                            String sandBoxMode = null;
                            Boolean sandBoxMode_mycard = null;
                            try {
                                authCode = JSONUtils.getString(response,"authCode");
                                sandBoxMode = JSONUtils.getString(response,"sandBoxMode");
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reset so that the empty check below stops the flow when
                                // extraction fails.
                                authCode = null;
                            }
                            loadingDialog.dismiss();
                            if(JSONUtils.isEmpty(authCode) || JSONUtils.isEmpty(sandBoxMode)){
                                return ;
                            }
                            // Only the exact strings "true" and "false" set the flag passed to the
                            // SDK.
                            if(sandBoxMode.equals("true")){
                                sandBoxMode_mycard = true;
                            }
                            if(sandBoxMode.equals("false")){
                                sandBoxMode_mycard = false;
                            }
                            try {
                                // Launches MyCardSDK's pay screen with authCode; its result comes
                                // back through onActivityResult.
                                sdk.StartPayActivityForResult(sandBoxMode_mycard, authCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this, msg);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                        loadingDialog.dismiss();
                    }
                })
            {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("lpoint",lpoint);
                map.put("t",t);
                map.put("ck",ck);
                map.put("siteCode", siteCode);
                map.put("passport", passport);
                // paymentType and itemCode come from the tapped item; payType and payGameLpoint
                // are fixed values.
                map.put("paymentType",goodsModelList.get(position).getPaymentType());
                map.put("itemCode",goodsModelList.get(position).getItemCode());
                map.put("payType","paytolpoint");
                map.put("serverCode",RenvoTroMSG.serverCode);
                map.put("payGameLpoint","0");
                map.put("gameCode",RenvoTroMSG.gameCode);
                map.put("packageName",getPackageName());
                map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "os"));
                map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "language"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    
    //內購成功
    private void paySuccess(){
        // Called only from onActivityResult after an accepted payment result, and it sends the
        // authCode field from the last auth-code response.
        if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)){
            loadingDialog.dismiss();
            return ;
        }
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://pay.gamestore.example/store/mycard/dj/paysuccess_lp.jsp?",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        String code = null,msg = null;
                        try {
                            code = JSONUtils.getString(response,"code");
                            msg = JSONUtils.getString(response,"msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(code == null || code.equals("null")){
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                            return ;
                        }
                        // Whether the code is "012" or not, the outcome shown is the server's msg
                        // and the dialog closes.
                        if(code.equals("012")){
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                        }else{
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMycardActivity.this,msg);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                        loadingDialog.dismiss();
                    }
                })
            {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                // This is the same authCode that was handed to the SDK in getAuthCode.
                map.put("authCode",authCode);
                map.put("gameCode",RenvoTroMSG.gameCode);
                map.put("packageName",getPackageName());
                map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "os"));
                map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "language"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if(hasFocus && !this.hasFocus){
          loadingDialog.showWhilePending(mQueue);
          this.hasFocus = hasFocus;
      }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //requestCode等於9999的時候，是Mycard付款介面的回傳
        if(!JSONUtils.isEmpty(resultCode+"") && !JSONUtils.isEmpty(requestCode+"") && requestCode == 9999 ){
            if( Activity.RESULT_OK == resultCode){ //成功要能確定使用者真的有儲到點
                try {
                    // The SDK's result JSON is read from the Config.PaySDK_Result extra. optString
                    // falls back to "null", so a missing key is not empty and just fails the match
                    // below. For example, returnCode "1" with payResult "3" calls paySuccess,
                    // while "1" with payResult missing gives "null" and shows the failure toast.
                    JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    String returnCode = js.optString("returnCode", "null");
                    String payResult = js.optString("payResult", "null");
                    if(JSONUtils.isEmpty(returnCode) || JSONUtils.isEmpty(payResult)){
                        return;
                    }
                    if("1".equals(returnCode) && "3".equals(payResult)){
                        paySuccess();
                    }else{
                        ShowUI.Toast(WelrizoMycardActivity.this,WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "mycard_code_payfailue"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Any result other than RESULT_OK for this request code shows the cancel message.
                ShowUI.Toast(WelrizoMycardActivity.this,WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "mycard_code_paycancel"));
            }
        }
    } 

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels queued requests tagged with this activity and closes the dialog so it does not
        // outlive the visible screen.
        if(mQueue != null){
            mQueue.cancelAll(this);
            loadingDialog.dismiss();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        // After stop, the queue handles no further requests; onStop has already run before this.
        mQueue.stop();
    }
}
