/*
 * Relays two requests to launcher-side ordered broadcasts and reissues their results as broadcasts
 * limited by a permission. A caller passes an incoming Intent to
 * reqSetUserCustomizeAvailabilityPriorityFunc or getPriorityAppList. That method copies the
 * package name, and for the set request the enabled flag, into a new Intent and sends it as an
 * ordered broadcast. The matching receiver field is named as the final result receiver. Once the
 * broadcast has run through all receivers, that receiver reads the result extras and broadcasts a
 * response carrying the requesting package name.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * アプリ起動要求イベント管理
 * 
 *
 */
public class PriorityFuncManager {

    /**
     * Created eagerly and the constructor is private, so getInstance always returns this one
     * object, and every request shares its two receiver fields.
     */
    private static final PriorityFuncManager instance = new PriorityFuncManager();
    private static final String ACTION_SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC = "com.android.launcher.action.SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC";
    private static final String ACTION_GET_PRIORITY_APP_LIST = "com.android.launcher.action.GET_PRIORITY_APP_LIST";
    private static final String EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * The list request carries the package name under this key, and the list result receiver reads
     * it back from the same key, so both sides must change together.
     */
    private static final String EXTRA_KEY_PACKAGE_NAME_DUMMY = "_PACKAGE_NAME";
    private static final String EXTRA_KEY_ENABLE = "ENABLE";
    private static final String EXTRA_KEY_FILE_PATH = "filepath";
    private static final String EXTRA_KEY_RESULT = "result";
    private static final String EXTRA_KEY_RESULT_ENABLE = "RESULT_ENABLE";
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "SYS:PFM:";

    private PriorityFuncManager() {
    }

    /**
     * アプリ起動管理のインスタンスを返します。
     * 
     * @return アプリ起動管理のインスタンス
     */
    public static PriorityFuncManager getInstance() {
        return instance;
    }

    BroadcastReceiver reqSetUserCustomizeAvailabilityPriorityFuncResultReceiver =
            new BroadcastReceiver() {

                // Runs as the final receiver of the ordered set broadcast, after the launcher-side
                // receivers have had the chance to set result extras.
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, PREFIX
                            + "reqSetUserCustomizeAvailabilityPriorityFuncResultReceiver#onReceive");
                    /**
                     * 戻り値の生成と設定
                     */
                    boolean resultEnable = getResultExtras(true).getBoolean(EXTRA_KEY_RESULT_ENABLE);
                    // The intent here is the one sent by
                    // reqSetUserCustomizeAvailabilityPriorityFunc, so this echoes its package
                    // name; if no receiver set extras, getResultExtras(true) returns an empty
                    // Bundle and resultEnable is false.
                    String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);

                    /**
                     * Intentを生成して送信
                     */
                    Intent sendIntent =
                            new Intent(
                                    "jp.co.velralio.isdk.sdkservice.system.RES_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC");
                    sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
                    // The response uses the key RESULT_ENABLED, not the RESULT_ENABLE key read
                    // from the result extras.
                    sendIntent.putExtra("RESULT_ENABLED", resultEnable);
                    Log.i(TAG, PREFIX + "send RES_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC: "
                            + EXTRA_KEY_PACKAGE_NAME + "=" + packageName + ",RESULT_ENABLED="
                            + resultEnable);
                    // Only receivers holding this permission get the response.
                    context.sendBroadcast(sendIntent,
                            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                }
            };

    /** 優先アプリ一覧取得の結果を受け取るBroadcastReceiver **/
    BroadcastReceiver getPriorityAppListResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, PREFIX + "getPriorityAppListResultReceiver#onReceive");

            /** 戻り値の生成と設定 **/
            Bundle bundle = getResultExtras(true);

            // With an empty result Bundle, filePath is null and resultNum is 0.
            String filePath = bundle.getString(EXTRA_KEY_FILE_PATH);
            int resultNum = bundle.getInt(EXTRA_KEY_RESULT);
            String packageName =
                    intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);

            // The package name was read from the _PACKAGE_NAME extra but is sent back under
            // PACKAGE_NAME.
            Intent sendIntent =
                    new Intent(
                            "jp.co.velralio.isdk.sdkservice.system.PRIORITY_APP_LIST");
            sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
            sendIntent.putExtra("RESULT", resultNum);
            sendIntent.putExtra("FILE_PATH", filePath);
            Log.i(TAG, PREFIX + "send ACTION_PRIORITY_APP_LIST: " + EXTRA_KEY_PACKAGE_NAME + "="
                    + packageName + ",RESULT=" + String.valueOf(resultNum) + ",FILE_PATH="
                    + filePath);
            context.sendBroadcast(sendIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");

        }

    };

    /**
     * ユーザカスタマイズ機能可否設定イベントの受信
     * 
     * @param context コンテキスト
     * @param intent 設定値を含むインテント
     */
    public void reqSetUserCustomizeAvailabilityPriorityFunc(Context context, Intent intent) {

        Log.d(TAG, PREFIX + "reqSetUserCustomizeAvailabilityPriorityFunc");
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        // A missing ENABLED extra defaults to false; the value is forwarded under the different
        // key ENABLE.
        boolean enabled = intent.getBooleanExtra("ENABLED", false);

        /** Broadcast with Intent **/
        Intent sendIntent =
                new Intent(ACTION_SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC);
        sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
        sendIntent.putExtra(EXTRA_KEY_ENABLE, enabled);
        Log.i(TAG, PREFIX + "sendOrderedBroadcast: action="
                + ACTION_SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC + "," + EXTRA_KEY_PACKAGE_NAME
                + "=" + packageName + "," + EXTRA_KEY_ENABLE + "=" + enabled);
        // No receiver permission, no scheduler, initial code -1 and no initial data or extras, so
        // the result receiver runs on the main thread and must create its own result Bundle.
        context.sendOrderedBroadcast(sendIntent, null,
                reqSetUserCustomizeAvailabilityPriorityFuncResultReceiver, null, -1, null, null);

    }

    /**
     * 優先アプリ取得イベントの受信
     * 
     * @param context コンテキスト
     * @param intent 設定値を含むインテント
     */
    public void getPriorityAppList(Context context, Intent intent) {

        Log.d(TAG, PREFIX + "getPriorityAppList");
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);

        /** Broadcast with Intent **/
        Intent sendIntent = new Intent(ACTION_GET_PRIORITY_APP_LIST);
        // Stored under _PACKAGE_NAME rather than PACKAGE_NAME; getPriorityAppListResultReceiver
        // reads it from this key.
        sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);
        Log.i(TAG, PREFIX + "sendOrderedBroadcast: action=" + ACTION_GET_PRIORITY_APP_LIST
                + ",packageName=" + packageName);
        // Same ordered-broadcast setup as the set request; the reply arrives in
        // getPriorityAppListResultReceiver.
        context.sendOrderedBroadcast(sendIntent, null,
                getPriorityAppListResultReceiver, null, -1, null, null);

    }
}
