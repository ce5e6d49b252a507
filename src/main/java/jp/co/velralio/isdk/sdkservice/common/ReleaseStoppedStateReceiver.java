/*
 * Defines a receiver whose onReceive ignores its context and intent, so every delivered broadcast
 * is simply dropped.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * アプリの停止状態解除用のBroadcastReceiver。
 * 受信時の処理は行わない。
 */
public class ReleaseStoppedStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context arg0, Intent arg1) {
    }
}
