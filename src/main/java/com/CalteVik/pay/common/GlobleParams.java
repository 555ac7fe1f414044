/*
 * Holds the current order id, shared between the pay and result activities.
 */
package com.CalteVik.pay.common;

public class GlobleParams {
	
	public static String ORDER_ID;
	

}
