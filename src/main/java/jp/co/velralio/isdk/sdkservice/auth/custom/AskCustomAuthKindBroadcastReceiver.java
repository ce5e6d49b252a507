/*
 * Runs as the final result receiver of the ordered SYS_ASK_CUSTOM_AUTH_KIND broadcast. It
 * republishes the answers that earlier receivers left in the result extras as a
 * CUSTOM_AUTH_APPLICATION_EXISTENCE broadcast limited to CUSTOM_AUTH_CMD_PERMISSION holders.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AskCustomAuthKindBroadcastReceiver extends BroadcastReceiver {
	private static final String     PREFIX               = "CTA:ASK:";
	private static final String     TAG                  = "SdkServ";

	// 問い合わせ結果のエクストラをそのまま通知用インテントへ詰め替えて送信する
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, PREFIX + "onReceive");
		Intent customizeIntent = new Intent("jp.co.velralio.advop.auth.CUSTOM_AUTH_APPLICATION_EXISTENCE");

		// Passing true creates an empty bundle if no receiver answered, and the broadcast then
		// goes out with no extras.
		Bundle bundle = getResultExtras(true);
		Set<String> bundleKeys = bundle.keySet();
		for(Iterator<String> i = bundleKeys.iterator(); i.hasNext();){
			String key = (String)i.next();
			Log.i(TAG, PREFIX + "key:" + key);
			// A value that is not a HashMap throws ClassCastException, and that key is skipped. A
			// null value passes the cast and is copied as null.
			try {
			  @SuppressWarnings("unchecked")
			  HashMap<String, Boolean> customTarget = (HashMap<String, Boolean>)bundle.getSerializable(key);
			  customizeIntent.putExtra(key, customTarget);
			}catch( ClassCastException e ) {
				Log.w(TAG, PREFIX + "ClassCastException");
			}
		}

		context.sendBroadcast(customizeIntent, "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION");
	}
}
