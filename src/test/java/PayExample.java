/*
 * Runs one payment end to end under Robolectric. WeChatApp makes the WeChat package look
 * installed, MerchantServer answers the order query over local HTTP, and a receiver prints what
 * the library broadcasts. The order JSON goes to LwWxService, and the activity it starts is run.
 * The PayReq sent to WeChat is then read back, and WeChat's reply is fed to WXPayEntryActivity.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.CalteVik.pay.Activity.WXPayActivity;
import com.CalteVik.pay.service.LwWxService;
import com.CalteVik.pay.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host app's part, with the stand-ins of stubs/: pays an order and prints what arrives on lw.wx.pay. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	@Test
	public void payAnOrder() throws Exception {
		WeChatApp.install();
		// Also points the JVM's HTTP proxy at the local server, so the library's query reaches it
		// with its URL unchanged.
		MerchantServer.start();
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("lw.wx.pay: errCode=" + intent.getIntExtra("errCode", 0) + " message=" + intent.getStringExtra("message"));
			}
		}, new IntentFilter("lw.wx.pay"), Context.RECEIVER_NOT_EXPORTED);

		LwWxService.getInstance().WxPayPlugin(app, "{\"appid\":\"wx0a1b2c3d4e5f6a7b\",\"partnerid\":\"1230000001\","
				+ "\"prepayid\":\"wx18001200000001\",\"package\":\"Sign=WXPay\",\"noncestr\":\"k3v9q2\","
				+ "\"timestamp\":\"1797552000\",\"sign\":\"9F2C4A\",\"orderId\":\"P1001\"}");
		Robolectric.buildActivity(WXPayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		PayReq request = WeChatApp.takePayReq();
		System.out.println("WeChat is asked to pay prepayId=" + request.prepayId + " for appId=" + request.appId);
		// The one-argument answer replies with errCode -2, which the tests expect to be broadcast
		// as is, without asking the server.
		Robolectric.buildActivity(WXPayEntryActivity.class, WeChatApp.answer(request)).setup();
		// Delivers the broadcast still queued on the main thread, so the receiver prints before
		// the server stops.
		shadowOf(Looper.getMainLooper()).idle();
		MerchantServer.stop();
	}
}
