/*
 * Turns a JSON string of WeChat payment fields into a PayReq and hands it to the WeChat SDK, which
 * opens the payment screen. The JSON arrives as the "WxPayparams" intent extra, which onResume
 * reads after showing a non-cancelable progress dialog and registering the API. analyzeResult also
 * stores the order id in GlobleParams.ORDER_ID, where the result screen reads it later. The dialog
 * is dismissed in onDestroy, and the activity finishes itself when restarted.
 */
package com.CalteVik.pay.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.CalteVik.pay.R;
import com.CalteVik.pay.common.ConstantValue;
import com.CalteVik.pay.common.GlobleParams;
import com.CalteVik.pay.wedgit.MyProgersssDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayActivity extends Activity {
	
	private IWXAPI msgApi;
	
	private MyProgersssDialog myProgressDialog;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


	}

	/**
	* 微信支付
	* @param WxPayparams
	*/
	public void goToWxPay(String WxPayparams) {
		HashMap<String, String> PayParams = analyzeResult(WxPayparams);
			PayReq request = new PayReq();
			request.appId = PayParams.get("appid");
			request.partnerId = PayParams.get("partnerid");
			request.prepayId = PayParams.get("prepayid");
			// The JSON's "package" value was stored under "packageValue" by analyzeResult; any key
			// missing from the map leaves its PayReq field null.
			request.packageValue = PayParams.get("packageValue");
			request.nonceStr = PayParams.get("noncestr");
			request.timeStamp =  PayParams.get("timestamp");
			request.sign = PayParams.get("sign");
			// msgApi is set only in onResume, so this must run after onResume has created and
			// registered it.
			msgApi.sendReq(request);
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		showDialog();
		//接收参数
		Intent intent = getIntent();
		String WxPayparams = intent.getStringExtra("WxPayparams");
		
	    // A new API object is created and registered on each resume, just before the request is
	    // sent.
	    msgApi = WXAPIFactory.createWXAPI(this, null);
	    msgApi.registerApp(ConstantValue.APP_ID); 			
		goToWxPay(WxPayparams);

	}
	


	@Override
	protected void onRestart() {
		super.onRestart();
		// Ends the activity when it comes back from being stopped, such as after the user leaves
		// WeChat.
		finish();		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDialog();
	}

	/**
	 * 解析结果
	 * @param WxPayparams
	 * @return
	 */
	public HashMap<String, String> analyzeResult(String WxPayparams) {
		HashMap<String, String> WxPayMaps = new HashMap<String, String>();
		try {
			// If the text is not valid JSON or a key is absent, the exception is printed and the
			// map keeps only the keys put before it. ORDER_ID is read last, so in that case it
			// keeps its previous value.
			JSONObject jsonObject = new JSONObject(WxPayparams);
			WxPayMaps.put("appid", jsonObject.getString("appid"));
			WxPayMaps.put("partnerid", jsonObject.getString("partnerid"));
			WxPayMaps.put("prepayid", jsonObject.getString("prepayid"));
			WxPayMaps.put("packageValue", jsonObject.getString("package"));
			WxPayMaps.put("noncestr", jsonObject.getString("noncestr"));
			WxPayMaps.put("timestamp", jsonObject.getString("timestamp"));
			WxPayMaps.put("sign", jsonObject.getString("sign"));
			GlobleParams.ORDER_ID = jsonObject.getString("orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return WxPayMaps;
	}
	

	//微信支付完成后peading状体的进度条

	private void showDialog() {
		// The dialog is reused across resumes, so repeated onResume calls show the same instance.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgersssDialog(this);
		}
		myProgressDialog.setCancelable(false);
		myProgressDialog.show();
	}

	private void closeDialog() {
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing())
				myProgressDialog.dismiss();
		}
	}
	
	

}
