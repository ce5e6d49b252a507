/*
 * Stores the package_name extra in AuthCustomManager, then sends an ordered
 * SYS_ASK_CUSTOM_AUTH_KIND query with AskCustomAuthKindBroadcastReceiver as its final receiver.
 * Finally it sets result=true on the broadcast that triggered it.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CustomAuthKindAskStartBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "CTA:STR:";

	@Override
	public void onReceive(Context context, final Intent intent) {
		Log.i(TAG, PREFIX + "onReceive");

		// 利用可能な認証アプリケーション名を、カスタマイズアプリへ問い合わせる
		Intent askIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND");

		// Lowercase key, unlike the PACKAGE_NAME used elsewhere. If it is absent, null is stored,
		// and setPackage(null) lifts the package restriction.
		String customAuthApp = intent.getStringExtra("package_name");
		// カスタマイズアプリケーションのパッケージ名を保持
		AuthCustomManager.getInstance().setAuthCustomAppPackage(customAuthApp);

		Log.d(TAG, PREFIX + "customAuthApp:" + customAuthApp);
		askIntent.setPackage(customAuthApp);	// deliver only to the customize app
		// The initial code is RESULT_CANCELED with no data or extras, so the final receiver sees
		// an empty bundle if nobody answers.
		context.sendOrderedBroadcast(askIntent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
				new AskCustomAuthKindBroadcastReceiver(),
				null,
				Activity.RESULT_CANCELED,
				null,
				null);

		// Answers the triggering broadcast right away, while the query sent above completes
		// asynchronously.
		getResultExtras(true).putBoolean("result", true);
	}
}
