/*
 * Holds the single reset-timer event controller for the scanner, reusing the inherited logic with
 * the scanner event-list URL and its own PUT body. The constructor, addReceiver and removeReceiver
 * copy that URL into the inherited targetUrl before delegating. The body writes the new state
 * under restartResetTimerEvent next to the current job, scanner-status and reset-job-setting flags
 * read from their singletons. Both reset-related keys appear only when isG1 is false, and the
 * one-argument overload passes true, so that form sends no value for this event.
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
 * 下記イベントを制御する。 ・リセットタイマー通知
 *
 * リセットタイマー通知を制御する。
 */
public class AsyncResetTimerEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncResetTimerEvent {

    /** イベント名 */
    public static final String EVENT = "restart_reset_timer_event";

    public static final String RECEIVE_TIMER_EVENT = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT";
    public static final String RESET_TIMER_EVENT = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RESET_TIMER_EVENT";

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "SCN:RTE:";

    private static AsyncResetTimerEvent instance = new AsyncResetTimerEvent();

    /** イベント取得URL */
    public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
                                           "/rws/service/scanner/events";

    /**
     * Shadows the inherited field and is set before the constructor body copies it upward.
     */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
                               "/rws/service/scanner/events/lists";

    // コンストラクタ
    private AsyncResetTimerEvent() {
        // urlの変更
        super.targetUrl = targetUrl;
    }

    /**
     * このクラスのインスタンスを返す。
     *
     * @return AsyncResetTimerEvent
     */
    public static AsyncResetTimerEvent getInstance() {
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
        // The URL is set again so the base call targets the scanner list endpoint whatever
        // super.targetUrl held before.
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
        // With isG1 true, this overload writes neither reset key, this event's included.
        return createPutRequestBody(status, true);
    }

    /**
     * リクエストボディの作成
     * @param status 変更後状態
     * @param isG1 isG1対応判定
     * @return 作成したリクエストボディ (作成失敗の場合null)
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        JSONObject jsonObj = new JSONObject();
        StringEntity ret = null;
        try {
            // 現在の状態を取得
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
            jsonObj.put("scannerStatusEvent", AsyncAppState.getInstance().isEnabled());
            // 変更後の状態をセット
            if (!isG1)
                jsonObj.put("restartResetTimerEvent", status);
            // Both reset keys share the isG1 test, so they are always sent or omitted as a pair.
            if (!isG1)
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
            // リクエストボディ作成
            String requestBody = jsonObj.toString();
            // Example: status=false and isG1=false, with job events off, scanner status on and
            // reset job setting on, gives jobEvent=false, scannerStatusEvent=true,
            // restartResetTimerEvent=false and resetJobSettingEvent=true.
            ret = new StringEntity(requestBody);
        }
        catch(JSONException e) {
            // Failures are only logged, and null is returned to the caller.
            Log.e(TAG, PREFIX + e.toString());
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
        return ret;
    }
}
