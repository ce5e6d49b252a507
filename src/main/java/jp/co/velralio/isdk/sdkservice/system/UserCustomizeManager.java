/*
 * Relays user-customize get and set requests from SDK apps to another component's broadcast
 * actions and answers each request with a permission-guarded reply. A get sends an ordered
 * broadcast, and its final result receiver builds the reply from the ENABLE value that other
 * receivers placed in the result extras. A set sends the new value and replies at once without
 * waiting for any response.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UserCustomizeManager {

    private static final String TAG = "SdkServ";

    private static final String PREFIX = "SYS:UCM:";

    private static final UserCustomizeManager instance = new UserCustomizeManager();

    private static final String ACTION_GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
    private static final String ACTION_SET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.SET_USER_CUSTOMIZE";

    /**
     * Carries the caller's package name inside the ordered broadcast, so the result receiver can
     * read it back from the same intent.
     */
    private static final String EXTRA_KEY_PACKAGE_NAME_DUMMY = "_PACKAGE_NAME";
    private static final String EXTRA_KEY_ENABLE = "ENABLE";

    public static UserCustomizeManager getInstance() {
        return instance;
    }

    private UserCustomizeManager() {
    }

    BroadcastReceiver getUserCustomizeResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, PREFIX + "getUserCustomizeResultReceiver#onReceive");
            // Passing true makes an empty Bundle if no receiver set result extras. In that case
            // ENABLE reads as false.
            Bundle resultExtras = getResultExtras(true);
            String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);
            // The reply always claims success, even when no receiver supplied a value.
            boolean result = true; // 常に成功とする。
            boolean enable = resultExtras.getBoolean(EXTRA_KEY_ENABLE);
            Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.RES_GET_USER_CUSTOMIZE_SETTINGS");
            sendIntent.putExtra("PACKAGE_NAME", packageName);
            sendIntent.putExtra("RESULT", result);
            StringBuilder sb = new StringBuilder();
            sb.append("send RES_GET_USER_CUSTOMIZE_SETTINGS").append(": ");
            sb.append("PACKAGE_NAME").append("=").append(packageName).append(",");
            sb.append("RESULT").append("=").append(result);
            if (result) {
                sendIntent.putExtra("ENABLED", enable);
                sb.append(",").append("ENABLED").append("=").append(enable);
            }
            Log.i(TAG, PREFIX + sb.toString());
            context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
        }
    };

    public void getUserCustomizeSettings(Context context, Intent intent) {
        Log.d(TAG, PREFIX + "getUserCustomizeSettings");
        String packageName = intent.getStringExtra("PACKAGE_NAME");
        Intent sendIntent = new Intent(ACTION_GET_USER_CUSTOMIZE);
        sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);
        Log.i(TAG, PREFIX + "send action= " + ACTION_GET_USER_CUSTOMIZE + ", packageName= " + packageName);
        // getUserCustomizeResultReceiver runs last, after all other receivers. The ENABLE value it
        // reads is whatever those receivers left in the result extras.
        context.sendOrderedBroadcast(sendIntent, null, getUserCustomizeResultReceiver, null,
                Activity.RESULT_OK, null, null);
    }

    public void setUserCustomizeSettings(Context context, Intent intent) {
        Log.d(TAG, PREFIX + "setUserCustomizeSettings");
        String packageName = intent.getStringExtra("PACKAGE_NAME");
        // A missing ENABLED extra defaults to false. That false is then applied and echoed back.
        boolean enable = intent.getBooleanExtra("ENABLED", false);
        Intent sendIntent = new Intent(ACTION_SET_USER_CUSTOMIZE);
        sendIntent.putExtra(EXTRA_KEY_ENABLE, enable);
        Log.i(TAG, PREFIX + "send action= " + ACTION_SET_USER_CUSTOMIZE + ", " + EXTRA_KEY_ENABLE + "= " + enable);
        // Only the flag is forwarded: the package name is not placed on this intent, and no
        // permission limits who receives it.
        context.sendBroadcast(sendIntent);
        // ブロードキャストを投げるだけなので 成功にするためこのタイミングで結果を送信する。
        boolean result = true;
        Intent sdkserviceIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.RES_SET_USER_CUSTOMIZE_SETTINGS");
        sdkserviceIntent.putExtra("PACKAGE_NAME", packageName);
        sdkserviceIntent.putExtra("RESULT", result);
        sdkserviceIntent.putExtra("ENABLED", enable);
        StringBuilder sb = new StringBuilder();
        sb.append("send RES_SET_USER_CUSTOMIZE_SETTINGS").append(": ");
        sb.append("PACKAGE_NAME").append("=").append(packageName).append(",");
        sb.append("RESULT").append("=").append(result).append(",");
        sb.append("ENABLED").append("=").append(enable);
        Log.i(TAG, PREFIX + sb.toString());
        context.sendBroadcast(sdkserviceIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
    }
}
