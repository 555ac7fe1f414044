// Stand-in for the WeChat app (a payment app, not rebuilt), under Robolectric: it makes WeChat "installed"
// for the SDK, takes the pay request that the SDK sends, and answers WXPayEntryActivity through the SDK as
// WeChat does. It answers unpaid (errCode -2) unless a test's own call asks for another errCode.
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

public class WeChatApp {

	private static final String PACKAGE = "com.tencent.mm";

	public static void install() throws Exception {
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.signatures = new Signature[] { new Signature((String) signature.get(null)) };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayUI");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The pay request that WeChat was started with, or null when WeChat was not started. */
	public static PayReq takePayReq() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null || !PACKAGE.equals(started.getComponent().getPackageName())) {
			return null;
		}
		PayReq request = new PayReq();
		request.fromBundle(started.getExtras());
		return request;
	}

	public static Intent answer(PayReq request) {
		return answer(request, -2);
	}

	/** Answers the request with errCode; returns the intent that starts the app's WXPayEntryActivity. */
	public static Intent answer(PayReq request, int errCode) {
		Application app = RuntimeEnvironment.getApplication();
		PayResp response = new PayResp();
		response.errCode = errCode;
		response.prepayId = request.prepayId;
		response.extData = request.extData;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
		args.bundle = new Bundle();
		response.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(app, args);
		return shadowOf(app).getNextStartedActivity();
	}
}
