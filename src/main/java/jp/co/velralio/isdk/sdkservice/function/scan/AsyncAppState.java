/*
 * Holds the single scanner-status event controller, reusing the inherited app-state subscription
 * logic with the scanner event-list URL and its own PUT body. The constructor, addReceiver and
 * removeReceiver copy that URL into the inherited targetUrl before delegating. The body records
 * the new state under scannerStatusEvent together with the job-event flag. It adds the reset-timer
 * and reset-job-setting flags from their singletons only when isG1 is false. AsyncEvent in this
 * package backs up, changes and restores this singleton's receivers as part of its batched
 * updates.
 */
package jp.co.velralio.isdk.sdkservice.function.scan;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下記イベントを制御する。 ・スキャナ状態通知
 */
public class AsyncAppState extends jp.co.velralio.isdk.sdkservice.function.AsyncAppState {

    /** イベント名 */
    public static final String EVENT = "scanner_status_event";

    public static final String RECEIVE_APP_STATE = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.RECEIVE_APP_STATE";
    public static final String STATE_EVENT = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.STATE_EVENT";

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "SCN:APP:";

    private static AsyncAppState instance = new AsyncAppState();

    /** イベント取得URL */
    public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
                                           "/rws/service/scanner/events";

    /**
     * Shadows the inherited targetUrl and is ready before the constructor body copies it upward.
     */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
    "/rws/service/scanner/events/lists";

    // コンストラクタ
    private AsyncAppState() {
        // urlの変更
        super.targetUrl = targetUrl;
    }

    /**
     * このクラスのインスタンスを返す。
     *
     * @return AsyncAppState
     */
    public static AsyncAppState getInstance() {
        return instance;
    }

    /**
     * リクエストURLを変更しての受信要求を追加
     *
     * @param pid
     *            プロダクトID
     * @return true=成功、false=失敗
     */
    @Override
    public boolean addReceiver(String pid) {
        // urlの変更
        super.targetUrl = targetUrl;
        // The URL is set again before each base call, so the scanner list endpoint is used
        // whatever super.targetUrl held before.
        return super.addReceiver(pid);
    }

    /**
     * リクエストURLを変更しての受信削除を追加
     *
     * @param pid
     *            プロダクトID
     * @return true=成功、false=失敗
     */
    @Override
    public boolean removeReceiver(String pid) {
        // urlの変更
        super.targetUrl = targetUrl;
        return super.removeReceiver(pid);
    }

    /**
     * リクエストボディの作成
     * @param status 変更後状態
     * @return 作成したリクエストボディ (作成失敗の場合null)
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status)
    {
        // Because isG1 is true here, neither reset key is sent by this overload.
        return createPutRequestBody(status, true);
    }

    /**
     * リクエストボディの作成
     * @param status 変更後状態
     * @param isG1 isG1対応判定
     * @return 作成したリクエストボディ (作成失敗の場合null)
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1)
    {
        JSONObject jsonObj = new JSONObject();
        StringEntity ret = null;
        try {
            // 現在の状態を取得
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
            // 変更後の状態をセット
            jsonObj.put("scannerStatusEvent", status);
            if (!isG1)
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            // Both reset keys depend on the same isG1 test; when it is true the body holds only
            // jobEvent and scannerStatusEvent.
            if (!isG1)
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
            // リクエストボディ作成
            String requestBody = jsonObj.toString();
            // Example: status=true and isG1=false, with job events on, reset timer off and reset
            // job setting on, gives jobEvent=true, scannerStatusEvent=true,
            // restartResetTimerEvent=false and resetJobSettingEvent=true.
            ret = new StringEntity(requestBody);
        }
        catch(JSONException e) {
            // Either failure is logged and leaves ret null for the caller.
            Log.e(TAG, PREFIX + e.toString());
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
        return ret;
    }
}
