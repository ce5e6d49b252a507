/*
 * Applies several scanner event subscription changes for one product ID as a single batch.
 * setReceiveSetting reads optional Boolean flags for scanner status, job, job-setting reset and
 * reset-timer events from a Bundle. A missing product ID is reported as error code 1, and a Bundle
 * with no event flags gets the current scan connection state back. Otherwise a new thread runs
 * execReceiveSetting, which backs up all four event singletons and applies each requested add or
 * remove without a request. It sends one request through AsyncJobEvent if anything reported a
 * change, restores every backup if that request fails, and finally clears the backups; getRunning
 * shows whether such a run is in progress.
 */
package jp.co.velralio.isdk.sdkservice.function.scan;

import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

/**
 * 下記イベントを制御するクラス(一括制御用)
 *
 * ・ジョブイベント通知 ・スキャナ状態通知 ・ジョブ設定リセット通知 ・リセットタイマー通知
 */
public class AsyncEvent {

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "SCN:EVT:";

    private static AsyncEvent instance = new AsyncEvent();

    /** 実行中判定 */
    private boolean threadRunning = false;
    /**
     * Guards threadRunning. It is separate from the instance monitor that execReceiveSetting holds
     * for its whole run, so getRunning never waits on that run.
     */
    private Object lockObj = new Object();

    /**
     * このクラスのインスタンスを返す。
     *
     * @return AsyncEvent
     */
    public static AsyncEvent getInstance() {
        return instance;
    }

    /**
     * 各イベントの受信設定をまとめて変更する。
     *
     * @param extras データ
     * <BR><b>Data Fields</b><br>
     *      PRODUCT_ID            (E;String)複合機のプロダクトIDを指定する。<br>
     *      RECEIVE_APP_STATE     (E;Boolean)スキャナ状態通知を受け取るかどうかを指定する。<br>
     *      RECEIVE_JOB_EVENT     (E;Boolean)ジョブイベント通知を受け取るかどうかを指定する。<br>
     *      RECEIVE_RESET_SETTING_EVENT     (E;Boolean)ジョブ設定リセット通知を受け取るかどうかを指定する。<br>
     *      RECEIVE_TIMER_EVENT     (E;Boolean)リセットタイマー通知を受け取るかどうかを指定する。<br>
     *
     * PRODUCT_IDが省略された場合は、エラーコード1で失敗を送信する。<br>
     * イベント指定がすべて省略された場合は、現在の接続状態を結果として送信する。<br>
     * それ以外は別スレッドで受信設定を変更する。<br>
     */
    public void setReceiveSetting(Bundle extras) {

        // プロダクトID
        String pid = extras.getString("PRODUCT_ID");

        // スキャナ状態通知
        Boolean appState = null;
        // containsKey keeps an absent key as null, giving three states per event: null leaves it
        // unchanged, true adds the receiver, false removes it.
        if (extras.containsKey("RECEIVE_APP_STATE")) {
            appState = extras.getBoolean("RECEIVE_APP_STATE");
        }
        // ジョブイベント通知
        Boolean jobEvent = null;
        if (extras.containsKey("RECEIVE_JOB_EVENT")) {
            jobEvent = extras.getBoolean("RECEIVE_JOB_EVENT");
        }
        // ジョブ設定リセット通知
        Boolean resetSettingEvent = null;
        if (extras.containsKey("RECEIVE_RESET_SETTING_EVENT")) {
            resetSettingEvent = extras.getBoolean("RECEIVE_RESET_SETTING_EVENT");
        }
        // リセットタイマー通知
        Boolean resetTimerEvent = null;
        if (extras.containsKey("RECEIVE_TIMER_EVENT")) {
            resetTimerEvent = extras.getBoolean("RECEIVE_TIMER_EVENT");
        }

        Log.i(TAG, PREFIX + "setReceiveSetting pid=" + pid + ",appState=" + appState + ",jobEvent=" + jobEvent
                + ",resetSettingEvent=" + resetSettingEvent + ",resetTimerEvent=" + resetTimerEvent);

        // プロダクトID未指定
        if (pid == null) {
            // Without a product ID nothing is changed; the failure carries error code 1 and a null
            // pid.
            AsyncJobEvent.getInstance().sendPutResult(false, 1, null);
            return;
        }
        // パラメータにイベント指定が無ければ接続状態を返して終了
        if (appState == null && jobEvent == null && resetSettingEvent == null && resetTimerEvent == null) {
            // With no event flags at all, nothing is changed and the current scan connection state
            // is reported on the caller's thread with error code 0.
            boolean connectResult = AsyncHttpManager.getInstance().isConnected("scan");
            AsyncJobEvent.getInstance().sendPutResult(connectResult, 0, pid);
        }
        else {
            // スレッドで実行する
            final String innerPid = pid;
            final Boolean innerAppState = appState;
            final Boolean innerJobEvent = jobEvent;
            final Boolean innerResetSettingEvent = resetSettingEvent;
            final Boolean innerResetTimerEvent = resetTimerEvent;
            // The flag variables are reassigned above, so they are not effectively final and the
            // anonymous Runnable needs these final copies. The caller returns as soon as the
            // thread starts, and any result this method reports comes from that thread.
            Thread thread = new Thread(new Runnable() {
                // スレッド実行
                @Override
                public void run() {
                    execReceiveSetting(innerPid, innerAppState, innerJobEvent, innerResetSettingEvent, innerResetTimerEvent);
                }
            });
            thread.start();
        }
    }

    /**
     *
     * 受信設定の変更を実行する(スレッド実行)
     *
     * @param pid プロダクトID
     * @param appState スキャナ状態通知
     * @param jobEvent ジョブイベント通知
     * @param resetSettingEvent ジョブ設定リセット通知
     * @param resetTimerEvent リセットタイマー通知
     */
    private synchronized void execReceiveSetting(String pid, Boolean appState, Boolean jobEvent, Boolean resetSettingEvent, Boolean resetTimerEvent) {
        // The method is synchronized on the AsyncEvent instance, so overlapping calls from several
        // threads run one after another and never interleave their backups.
        Log.d(TAG, PREFIX + "execReceiveSetting start");
        synchronized (lockObj) {
            threadRunning = true;
        }

        // 元に戻す場合のバックアップを行う。
        AsyncAppState.getInstance().backupReceiver();
        // All four singletons are backed up, even ones this call leaves untouched, so a failed
        // request can restore every one of them together.
        AsyncJobEvent.getInstance().backupReceiver();
        AsyncResetJobSettingEvent.getInstance().backupReceiver();
        AsyncResetTimerEvent.getInstance().backupReceiver();
        // 受信状態を変更
        boolean doRequest = false;
        // スキャナ状態通知
        if (appState != null) {
            // Example: appState=true and jobEvent=false with the others null runs only
            // AsyncAppState's add and AsyncJobEvent's remove. If either returns true one request
            // follows; if both return false the connection state is reported instead.
            if (appState) {
                if (AsyncAppState.getInstance().addReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
            else {
                if (AsyncAppState.getInstance().removeReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
        }
        // ジョブイベント通知
        if (jobEvent != null) {
            if (jobEvent) {
                if (AsyncJobEvent.getInstance().addReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
            else {
                if (AsyncJobEvent.getInstance().removeReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
        }
        // ジョブ設定リセット通知
        if (resetSettingEvent != null) {
            if (resetSettingEvent) {
                if (AsyncResetJobSettingEvent.getInstance().addReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
            else {
                if (AsyncResetJobSettingEvent.getInstance().removeReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
        }
        // リセットタイマー通知
        if (resetTimerEvent != null) {
            if (resetTimerEvent) {
                if (AsyncResetTimerEvent.getInstance().addReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
            else {
                if (AsyncResetTimerEvent.getInstance().removeReceiverWithoutRequest(pid)) {
                    doRequest = true;
                }
            }
        }
        // 受信状態が変更された場合は、変更を実行する。
        if (doRequest) {
            // リクエストを実行
            boolean putResult = AsyncJobEvent.getInstance().putAndConnect("scan", pid);
            // 設定に問題があった場合は受信状態を元に戻す。
            if (!putResult) {
                // A failed request rolls all four singletons back to the state backed up at the
                // start of this run.
                AsyncAppState.getInstance().restoreReceiver();
                AsyncJobEvent.getInstance().restoreReceiver();
                AsyncResetJobSettingEvent.getInstance().restoreReceiver();
                AsyncResetTimerEvent.getInstance().restoreReceiver();
            }
        }
        else {
            // リクエストがない場合は接続状態を返す。
            boolean connectResult = AsyncHttpManager.getInstance().isConnected("scan");
            // No add or remove reported a change, so no request is sent and the caller gets the
            // current connection state with error code 0.
            AsyncJobEvent.getInstance().sendPutResult(connectResult, 0, pid);
        }

        // 成功しても失敗してもバックアップは消す。
        AsyncAppState.getInstance().removeReceiversBackup();
        // Clearing the backups on both paths keeps a later run from restoring state saved by this
        // one.
        AsyncJobEvent.getInstance().removeReceiversBackup();
        AsyncResetJobSettingEvent.getInstance().removeReceiversBackup();
        AsyncResetTimerEvent.getInstance().removeReceiversBackup();

        synchronized (lockObj) {
            // Cleared under lockObj, so getRunning reports false only after the backups are gone.
            threadRunning = false;
        }
        Log.d(TAG, PREFIX + "execReceiveSetting end");
    }

    /**
     * 実行中判定
     * @return true 実行中, false 実行中以外
     */
    public boolean getRunning() {
        synchronized (lockObj) {
            return threadRunning;
        }
    }
}
