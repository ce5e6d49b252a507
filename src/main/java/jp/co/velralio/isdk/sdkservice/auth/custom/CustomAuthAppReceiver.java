/*
 * Relays NOTIFY_CUSTOM_AUTH_READY into the advop action namespace, renaming the extra PACKAGE_NAME
 * to packageName, and broadcasts it to holders of CUSTOM_AUTH_CMD_PERMISSION. Any other action, or
 * a missing one, is only logged.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * カスタム認証アプリケーションからのブロードキャストを受信 ( SdkServ → カスタム認証Svc へ変換)
 */
public class CustomAuthAppReceiver extends BroadcastReceiver {
	private static final String     PREFIX             = "CTA:APP:";
	private static final String     TAG                = "SdkServ";
	/**
	 * Lists the one action that onReceive handles.
	 */
	public static final String[] actions = { "jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY",
	};
	public static final String RECEIVER_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_CMD_PERMISSION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			Log.e(TAG, PREFIX + "onReceive action:null");
		} else {
			Log.i(TAG, PREFIX + "onReceive action:" + action);

			if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY")) {
				// A missing extra yields null, which is forwarded unchanged.
				String packageName = intent.getStringExtra("PACKAGE_NAME");
				Log.i(TAG, PREFIX + "packageName[" + packageName + "]");
				Intent authCmdIntent = new Intent("jp.co.velralio.advop.auth.NOTIFY_CUSTOM_AUTH_READY");
				authCmdIntent.putExtra("packageName", packageName);
				context.sendBroadcast(authCmdIntent, "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION");
			}
		}
	}
}
