/*
 * Holds the WeChat app id and the payment result query address.
 */
package com.CalteVik.pay.common;

public interface ConstantValue {
	
	
	public static final String APP_ID ="YOUR_WECHAT_APP_ID";
	
	public static final String PAY_RESULT ="http://pay.example/pay/getWeiXinOrder";

}
