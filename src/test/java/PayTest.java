/*
 * Checks the payment flow with assertions. An order shows a progress dialog and reaches WeChat
 * field for field, a bad order reaches WeChat not at all, and each WeChat answer and server reply
 * maps to a known errCode and message. Each test gets a fresh WeChat install, a fresh
 * MerchantServer and a receiver that collects lw.wx.pay intents into received.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.CalteVik.pay.Activity.WXPayActivity;
import com.CalteVik.pay.common.GlobleParams;
import com.CalteVik.pay.service.LwWxService;
import com.CalteVik.pay.wedgit.MyProgersssDialog;
import com.CalteVik.pay.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	static final String ORDER = "{\"appid\":\"wxa1\",\"partnerid\":\"1900\",\"prepayid\":\"wx42\",\"package\":\"Sign=WXPay\","
			+ "\"noncestr\":\"n5\",\"timestamp\":\"1700000000\",\"sign\":\"s9\",\"orderId\":\"A1\"}";

	final Application app = RuntimeEnvironment.getApplication();

	final List<Intent> received = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		WeChatApp.install();
		MerchantServer.start();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("lw.wx.pay"), Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		MerchantServer.stop();
	}

	/**
	 * Precondition: WxPayPlugin starts WXPayActivity, and setup then takes that activity through
	 * create, start and resume.
	 */
	ActivityController<WXPayActivity> pay(String order) {
		LwWxService.getInstance().WxPayPlugin(app, order);
		return Robolectric.buildActivity(WXPayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** Pays the order, WeChat answers errCode; returns what the host app receives on lw.wx.pay. */
	Intent answer(String order, int errCode) throws InterruptedException {
		// Cleared so that a second call in the same test, as in
		// otherAnswersBroadcastTheServersMessage, counts only its own broadcast.
		received.clear();
		pay(order);
		Intent toEntry = WeChatApp.answer(WeChatApp.takePayReq(), errCode);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, toEntry).setup().get();
		// Polls at most 500 times 10 ms, about 5 s, and drains the main looper each round, because
		// the broadcast may come only after the server has replied.
		for (int i = 0; i < 500 && received.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(entry.isFinishing());
		assertEquals(1, received.size());
		return received.get(0);
	}

	@Test
	public void paysAnOrder() {
		ActivityController<WXPayActivity> activity = pay(ORDER);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyProgersssDialog && dialog.isShowing());
		assertEquals("A1", GlobleParams.ORDER_ID);
		PayReq request = WeChatApp.takePayReq();
		assertEquals("wxa1 1900 wx42 Sign=WXPay n5 1700000000 s9", String.join(" ", request.appId, request.partnerId,
				request.prepayId, request.packageValue, request.nonceStr, request.timeStamp, request.sign));
		// Leaving the activity and coming back must finish it, and destroying it must dismiss the
		// dialog.
		activity.pause().stop().restart();
		assertTrue(activity.get().isFinishing());
		activity.destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void orderWithAKeyMissingOrNotJsonSendsWeChatNothing() {
		pay(ORDER.replace("\"sign\":\"s9\",", ""));
		assertNull(WeChatApp.takePayReq());
		pay("not json");
		assertNull(WeChatApp.takePayReq());
	}

	@Test
	public void cancelInWeChatIsBroadcastWithoutAskingTheServer() throws Exception {
		// -2 is a cancel: it is broadcast as is, and MerchantServer is never asked.
		assertEquals(-2, answer(ORDER, -2).getIntExtra("errCode", 0));
		assertTrue(MerchantServer.asked.isEmpty());
	}

	@Test
	public void otherAnswersBroadcastTheServersMessage() throws Exception {
		MerchantServer.markPaid("A1");
		// WeChat's 0 becomes errCode 1, and the server's msg becomes the message. B2 was never
		// marked, so it comes back unpaid.
		Intent result = answer(ORDER, 0);
		assertEquals(1, result.getIntExtra("errCode", 0));
		assertEquals("A1 paid", result.getStringExtra("message"));
		assertEquals("B2 unpaid", answer(ORDER.replace("A1", "B2"), -1).getStringExtra("message"));
	}

	@Test
	public void replyWithoutAnObjectIsAFailedQuery() throws Exception {
		// ORDER_ID is static, so A1 from earlier tests could remain. Clearing it leaves no orderId
		// to send, and the server replies with an empty array.
		GlobleParams.ORDER_ID = null;
		assertEquals("查询失败", answer(ORDER.replace(",\"orderId\":\"A1\"", ""), 0).getStringExtra("message"));
	}

	@Test
	public void unreachableServerGivesBackWeChatsErrCode() throws Exception {
		// The proxy properties still name the closed port, so the query fails and the broadcast
		// keeps WeChat's -1.
		MerchantServer.stop();
		assertEquals(-1, answer(ORDER, -1).getIntExtra("errCode", 0));
	}
}
