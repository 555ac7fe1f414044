/*
 * Receives the WeChat payment result and relays it to the app as a "lw.wx.pay" broadcast limited
 * to this package. onCreate builds that intent and passes the launching intent to the SDK, which
 * calls onResp. A user cancel is broadcast at once. Any other code triggers a POST of
 * GlobleParams.ORDER_ID to the result address, and then either the server's answer or the original
 * code is broadcast. Each path ends with finishAffinity, closing the activities in this task that
 * share its affinity.
 */
package com.CalteVik.pay.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.CalteVik.pay.R;
import com.CalteVik.pay.common.ConstantValue;
import com.CalteVik.pay.common.GlobleParams;
import com.CalteVik.pay.wedgit.MyProgersssDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private MyProgersssDialog myProgressDialog;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		// Every path reuses this one intent, so the extras set on it go out with the broadcast.
		intent=new Intent();
		intent.setAction("lw.wx.pay");
		intent.setPackage(getPackageName());
		
        IWXAPI api = WXAPIFactory.createWXAPI(this, ConstantValue.APP_ID);
        api.handleIntent(getIntent(), this);
       
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@SuppressLint("NewApi")
	@Override 
	public void onResp(BaseResp resp) {
		
		int errCode = resp.errCode;
		
		// Success and failure codes alike go to the server check; only a cancel skips it.
		if(errCode!=BaseResp.ErrCode.ERR_USER_CANCEL){
			getPayResults(errCode);
		}else{
			intent.putExtra("errCode", errCode);
			sendBroadcast(intent);
			finishAffinity();
		}
	}
	
	/**
	 * 获取支付结果
	 * @param errCode
	 */
	@SuppressLint("NewApi")
	private void getPayResults(final int errCode){
		showDialog();
		// xUtils must be initialized before x.http() is used.
		x.Ext.init(getApplication());
		RequestParams params = new RequestParams(ConstantValue.PAY_RESULT);
		params.addBodyParameter("orderId", GlobleParams.ORDER_ID);
		x.http().post(params, new Callback.CommonCallback<String>() {
			
			
			@Override
			public void onSuccess(String result) {
				// errCode 1 is sent for any server reply, whatever the WeChat code was. The
				// message comes from "msg" in the first array element, or is a fixed failure text
				// if the reply is not such an array.
				intent.putExtra("errCode", 1);
				try {
					JSONArray array=new JSONArray(result);
					JSONObject object=array.getJSONObject(0);
				intent.putExtra("message", object.getString("msg"));
				} catch (JSONException e) {
					intent.putExtra("message", "查询失败");
				}

				closeDialog();
				sendBroadcast(intent);
				finishAffinity();
			}
			
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				// On a network or server error, the original WeChat code is broadcast with no
				// message.
				intent.putExtra("errCode", errCode);
				sendBroadcast(intent);
				finishAffinity();
				
			}
			
			@Override
			public void onFinished() {
				
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}
	
    private void showDialog(){
    	if(myProgressDialog==null){
    	   myProgressDialog=new MyProgersssDialog(this);
    	}
    	myProgressDialog.setCancelable(false);
    	myProgressDialog.show();
       
    }
    
    private void closeDialog(){
        if(myProgressDialog!=null){
            if(myProgressDialog.isShowing())
                myProgressDialog.dismiss();
        }
    }

}
