/*
 * Asks for ramdisk availability through an ordered broadcast and rebroadcasts the answer to apps.
 * getRamdiskAvailability sends the query with mRamdiskReceiver as its final result receiver. That
 * receiver reads is_available from the result extras, stores it in isAvailable and passes it to
 * sendRamdiskAvailable, which broadcasts it under the app event permission. sendRamdiskAvailable
 * can also be called directly with a known state.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Ramdiskの状態通知をイベントで伝達するクラス
 *
 */
public class Ramdisk {

    private final static String TAG = "SdkServ";
    private final static String PREFIX = "SYS:RAM:";
    private static Ramdisk instance = new Ramdisk();
    /**
     * Holds the last value read by mRamdiskReceiver; false until the first reply arrives.
     */
    private boolean isAvailable = false;

    // Ramdisk状態問い合わせのアクション
    private static final String INTENT_ACTION_GET_CTL_RAMDISK_AVAILABILITY = "jp.co.velralio.advop.monitorservice.GET_CTL_RAMDISK_AVAILABILITY";

    private static final String INTENT_EXTRA_KEY_IS_AVAILABLE = "is_available";

    /**
     * コンストラクタ
     */
    private Ramdisk() {
    }

    /**
     * ramdiskインスタンス取得
     *
     * @return ramdiskインスタンス
     */
    public static Ramdisk getInstance() {
        return instance;
    }

    /**
     * Ramdiskの状態通知.
     *
     * @param context     コンテキスト
     * @param isAvailable Ramdiskの状態
     */
    public void sendRamdiskAvailable(Context context, boolean isAvailable) {

        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.Ramdisk.CTL_RAMDISK_AVAILABILITY");
        // Receivers read the state from this extra.
        intent.putExtra("RAMDISK_AVAILABLE", isAvailable);
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "CTL_RAMDISK_AVAILABILITY isAvailable=" + isAvailable + " broadcast");
    }

    /**
     * ここでMonitor Service からの情報を引き取る
     *
     * @param context コンテキスト
     */
    public void getRamdiskAvailability(Context context) {
        Log.d(TAG, "Enter getRamdiskAvailability");

        Intent intent = new Intent(INTENT_ACTION_GET_CTL_RAMDISK_AVAILABILITY);
        // No initial extras are given, so the result Bundle exists only if a receiver of the query
        // sets one.
        context.sendOrderedBroadcast(intent, null, mRamdiskReceiver, null, -1, null, null);
    }

    private BroadcastReceiver mRamdiskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {

            // DISKの状態を取得
            Bundle b = getResultExtras(true);
            // getResultExtras(true) gives an empty Bundle when nobody answered, which makes the
            // state false.
            isAvailable = b.getBoolean(INTENT_EXTRA_KEY_IS_AVAILABLE);
            Log.i(TAG, PREFIX + "GET_CTL_RAMDISK_AVAILABILITY is_available=" + isAvailable);

            // DISKの状態をブロードキャストで通知
            sendRamdiskAvailable(aContext, isAvailable);
        }
    };

}
