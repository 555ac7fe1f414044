/*
 * Lazily created singleton whose one method starts WXPayActivity, passing the payment JSON as the
 * "WxPayparams" extra.
 */
package com.CalteVik.pay.service;

import android.content.Context;
import android.content.Intent;

import com.CalteVik.pay.Activity.WXPayActivity;

public class LwWxService {
	
	private static LwWxService service;
	
	private LwWxService() {
		
	}
	
	public static LwWxService getInstance(){
		 if(service==null){
			 synchronized (LwWxService.class) {
				service=new LwWxService();
			}
		 }
		  return service;
		
	}
	
	/**
	 * 微信支付
	 * @param context
	 */
	public void WxPayPlugin(Context context,String WxPayparams) { 
		
		Intent intent = new Intent(context,WXPayActivity.class);
		// NEW_TASK lets startActivity work from a context that is not an activity, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("WxPayparams", WxPayparams);
		context.startActivity(intent);
		
		
	}
	
	

}
