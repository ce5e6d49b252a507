/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package jp.co.velralio.isdk.sdkservice.util.dsdkconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DSDK接続用のシステムbroadcast受信口。SdkServiceが型として保持するのみで、登録はされない。
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {

    /**
     * Does nothing with the context or the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
