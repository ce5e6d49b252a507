/*
 * Holds the single scanner job-event controller, reusing the inherited job-event logic with the
 * scanner event-list URL and its own PUT body. The constructor, addReceiver, removeReceiver and
 * putAndConnect copy that URL into the inherited targetUrl before delegating. The body carries the
 * new state under jobEvent beside the scanner-status flag, and adds the reset-timer and
 * reset-job-setting flags only when isG1 is false. AsyncEvent in this package sends its batched
 * request through putAndConnect and reports results through sendPutResult on this singleton.
 */
package jp.co.velralio.isdk.sdkservice.function.scan;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncJobEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncJobEvent {
    /** イベント名 */
    public static final String EVENT = "job_event";

    public static final String RECEIVE_JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.RECEIVE_JOB_EVENT";
    public static final String JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.JOB_EVENT";

    /**
     * Shadows the inherited targetUrl. Instance initializers finish before the constructor body,
     * so the full URL is what gets copied upward.
     */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
                               "/rws/service/scanner/events/lists";

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "SCN:JOB:";

    private static AsyncJobEvent instance = new AsyncJobEvent();

    // コンストラクタ
    private AsyncJobEvent() {
        // urlの変更
        super.targetUrl = targetUrl;
    }

    /**
     * このクラスのインスタンスを返す。
     *
     * @return AsyncJobEvent
     */
    public static AsyncJobEvent getInstance() {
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
        // The URL is reset before each base call so the scanner list endpoint is used regardless
        // of earlier assignments.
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
     * リクエストURLを変更して接続を実行する。
     *
     * @param function
     *            機能名
     * @param pid
     *            プロダクトID
     * @return true=成功、false=失敗
     */
    @Override
    public boolean putAndConnect(String function, String pid) {
        // urlの変更
        super.targetUrl = targetUrl;
        // AsyncEvent's batched change is sent through this call, so the URL must be set here as
        // well as in addReceiver and removeReceiver.
        return super.putAndConnect(function, pid);
    }

    /**
     * リクエストボディの作成
     * @param status 変更後状態
     * @return 作成したリクエストボディ (作成失敗の場合null)
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status)
    {
        // With isG1 fixed to true, this overload omits both reset keys.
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
            // 変更後の状態をセット
            jsonObj.put("jobEvent", status);
            // 現在の状態を取得
            jsonObj.put("scannerStatusEvent", AsyncAppState.getInstance().isEnabled());
            if (!isG1)
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            if (!isG1)
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
            // リクエストボディ作成
            String requestBody = jsonObj.toString();
            // Example: status=false and isG1=false, with scanner status enabled, reset timer
            // disabled and reset job setting enabled, gives jobEvent=false,
            // scannerStatusEvent=true, restartResetTimerEvent=false and resetJobSettingEvent=true;
            // with isG1=true only the first two keys remain.
            ret = new StringEntity(requestBody);
        }
        catch(JSONException e) {
            // Both failures are logged and yield null rather than throwing.
            Log.e(TAG, PREFIX + e.toString());
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
        return ret;
    }

    /**
     * Redeclared so the method is a member of this class in the scan package. AsyncEvent is not a
     * subclass, so protected access to the inherited declaration from another package would not
     * reach it.
     */
    @Override
    protected void sendPutResult(boolean success, int errorCode, String pid) {
        super.sendPutResult(success, errorCode, pid);
    }
}
