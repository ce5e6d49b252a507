/*
 * Entry point for copy event subscription changes: a Bundle of optional per-event flags becomes
 * receiver registrations on the four copy event singletons and, when anything changed, one PUT
 * sent through AsyncJobEvent. setReceiveSetting validates on the caller's thread and hands the
 * real work to a new thread running execReceiveSetting. That method backs up all four receiver
 * sets, applies the changes without requests, sends once, restores the backups if sending fails
 * and then drops them. The threadRunning flag, guarded by lockObj, lets callers see through
 * getRunning whether that worker is active.
 */
package jp.co.velralio.isdk.sdkservice.function.copy;

import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

/**
 * 受信制御イベントクラス
 */
public class AsyncEvent {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "CPY:EVT:";

    /* インスタンス */
    private static AsyncEvent instance = new AsyncEvent();

    /**
     * True only while a worker is inside execReceiveSetting. It is read and written under lockObj
     * rather than the method's own monitor, so getRunning does not block behind a running worker.
     */
    private boolean threadRunning = false;
    private Object lockObj = new Object();

    /**
     * インスタンス取得
     *
     * @return このクラスのインスタンス
     */
    public static AsyncEvent getInstance() {
        return instance;
    }

    /**
     * 設定
     *
     * @param extra プロダクトID、イベント
     */
    public void setReceiveSetting(final Bundle extra) {
        // プロダクトID
        final String productId = extra.getString("PRODUCT_ID");

        // 通知有効／無効
        final Boolean enabledAppState;
        // Each flag is tri-state: an absent key gives null, meaning leave that event unchanged. A
        // key present with a non-boolean value reads as false through Bundle.getBoolean.
        if (extra.containsKey("RECEIVE_APP_STATE")) {
            enabledAppState = extra.getBoolean("RECEIVE_APP_STATE");
        } else {
            enabledAppState = null;
        }
        final Boolean enabledJobEvent;
        if (extra.containsKey("RECEIVE_JOB_EVENT")) {
            enabledJobEvent = extra.getBoolean("RECEIVE_JOB_EVENT");
        } else {
            enabledJobEvent = null;
        }
//###<G1非対応>
        final Boolean enabledResetJobSettingEvent;
        if (extra.containsKey("RECEIVE_RESET_SETTING_EVENT")) {
            enabledResetJobSettingEvent = extra.getBoolean("RECEIVE_RESET_SETTING_EVENT");
        } else {
            enabledResetJobSettingEvent = null;
        }
//###<G1非対応>
        final Boolean enabledResetTimerEvent;
        if (extra.containsKey("RECEIVE_TIMER_EVENT")) {
            enabledResetTimerEvent = extra.getBoolean("RECEIVE_TIMER_EVENT");
        } else {
            enabledResetTimerEvent = null;
        }
        Log.i(TAG, PREFIX + "setReceiveSetting pid=" + productId + ",appState=" + enabledAppState + ",jobEvent=" + enabledJobEvent + ",resetSettingEvent=" + enabledResetJobSettingEvent + ",resetTimerEvent=" + enabledResetTimerEvent);

        // A missing product ID is answered at once with error code 1 and no product ID, before any
        // thread is started.
        if (productId == null) {
            AsyncJobEvent.getInstance().sendPutResult(false, 1, null);
            return;
        }

        // When no flag was supplied nothing can change, so the reply carries error code 0 and uses
        // the current copy connection state as the receiving flag.
        if (enabledAppState == null
                && enabledJobEvent == null
                && enabledResetJobSettingEvent == null
                && enabledResetTimerEvent == null) {
            // イベント変更なしの場合、即時返却
            AsyncJobEvent.getInstance().sendPutResult(AsyncHttpManager.getInstance().isConnected("copy"), 0, productId);
            return;
        }

        // The registration and network work runs off the caller's thread; getRunning reports true
        // only once this thread has entered execReceiveSetting.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execReceiveSetting(productId, enabledAppState, enabledJobEvent, enabledResetJobSettingEvent, enabledResetTimerEvent);
            }
        });
        thread.start();
    }

    /**
     * 設定実行
     *
     * @param productId プロダクトID
     * @param enabledAppState 通知有効／無効(状態)
     * @param enabledJobEvent 通知有効／無効(ジョブ)
     * @param enabledResetSettingEvent 通知有効／無効(jobリセットイベント)
     * @param enabledTimerEvent 通知有効／無効(リセットタイマーイベント)
     */
    private synchronized void execReceiveSetting(String productId, Boolean enabledAppState, Boolean enabledJobEvent, Boolean enabledResetSettingEvent, Boolean enabledTimerEvent) {
        // The method is synchronized, so workers started by back-to-back calls run one after
        // another and never interleave their backups and changes.
        Log.d(TAG, PREFIX + "execReceiveSetting start");

        synchronized (lockObj) {
            threadRunning = true;
        }

        // 設定戻し用にバックアップ
        AsyncAppState.getInstance().backupReceiver();
        AsyncJobEvent.getInstance().backupReceiver();
        AsyncResetJobSettingEvent.getInstance().backupReceiver();
        AsyncResetTimerEvent.getInstance().backupReceiver();

        // Set when any add or remove reports true. With RECEIVE_APP_STATE=true alone, only the
        // first block runs, and a true return from addReceiverWithoutRequest leads to one
        // putAndConnect.
        boolean needsSend = false;

        // 登録・登録解除(ステータス)
        if (enabledAppState != null) {
            if (enabledAppState) {
                if (AsyncAppState.getInstance().addReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            } else {
                if (AsyncAppState.getInstance().removeReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            }
        }

        // 登録・登録解除(ジョブ)
        if (enabledJobEvent != null) {
            if (enabledJobEvent) {
                if (AsyncJobEvent.getInstance().addReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            } else {
                if (AsyncJobEvent.getInstance().removeReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            }
        }

//###<G1非対応>
        // 登録・登録解除(jobリセットイベント)
        if (enabledResetSettingEvent != null) {
            if (enabledResetSettingEvent) {
                if (AsyncResetJobSettingEvent.getInstance().addReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            } else {
                if (AsyncResetJobSettingEvent.getInstance().removeReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            }
        }

//###<G1非対応>
        // 登録・登録解除(リセットタイマー)
        if (enabledTimerEvent != null) {
            if (enabledTimerEvent) {
                if (AsyncResetTimerEvent.getInstance().addReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            } else {
                if (AsyncResetTimerEvent.getInstance().removeReceiverWithoutRequest(productId)) {
                    needsSend = true;
                }
            }
        }

        // Nothing changed, so no request is made. The backups are discarded and the flag cleared
        // here as well, since this path returns before the shared cleanup below.
        if (!needsSend) {
            // リクエスト送信不要時は即時返却
            AsyncJobEvent.getInstance().sendPutResult(AsyncHttpManager.getInstance().isConnected("copy"), 0, productId);

            // 戻し用にバックアップした設定破棄
            AsyncAppState.getInstance().removeReceiversBackup();
            AsyncJobEvent.getInstance().removeReceiversBackup();
            AsyncResetJobSettingEvent.getInstance().removeReceiversBackup();
            AsyncResetTimerEvent.getInstance().removeReceiversBackup();

            synchronized (lockObj) {
                threadRunning = false;
            }

            Log.d(TAG, PREFIX + "execReceiveSetting end");
            return;
        }

        // イベント設定開始
        if (!AsyncJobEvent.getInstance().putAndConnect("copy", productId)) {
            // 登録・登録解除変更をロールバック
            AsyncAppState.getInstance().restoreReceiver();
            AsyncJobEvent.getInstance().restoreReceiver();
            AsyncResetJobSettingEvent.getInstance().restoreReceiver();
            AsyncResetTimerEvent.getInstance().restoreReceiver();
        }

        // 戻し用にバックアップした設定破棄
        AsyncAppState.getInstance().removeReceiversBackup();
        AsyncJobEvent.getInstance().removeReceiversBackup();
        AsyncResetJobSettingEvent.getInstance().removeReceiversBackup();
        AsyncResetTimerEvent.getInstance().removeReceiversBackup();

        // Cleared on both the success and rollback paths once the backups are gone.
        synchronized (lockObj) {
            threadRunning = false;
        }

        Log.d(TAG, PREFIX + "execReceiveSetting end");
    }

    /**
     * スレッド動作状態取得
     * @return boolean true=稼働中 false=停止
     */
    public boolean getRunning() {
        synchronized (lockObj) {
            return threadRunning;
        }
    }
}
