/*
 * Holds the single stream-job event controller on the printer side, reusing the inherited
 * job-event subscription logic with the printer event-list URL and its own PUT body. The
 * constructor, addReceiver and removeReceiver copy the list URL into the inherited targetUrl
 * before delegating. The body puts the new state under streamJobEvent beside the current flags of
 * the job, printer-status, group-print and preview singletons. It adds the printer-info flag only
 * when isG1 is false, and the one-argument overload passes true.
 */
package jp.co.velralio.isdk.sdkservice.function.print;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncStreamJobEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncJobEvent {

    /** イベント名 */
    public static final String EVENT = "stream_job_event";

    public static final String RECEIVE_JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent.RECEIVE_JOB_EVENT";
    public static final String JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent.JOB_EVENT";

    /**
     * Shadows the inherited field. It is initialized before the constructor body runs, so the copy
     * into super.targetUrl sees the full URL.
     */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
                               "/rws/service/printer/events/lists";

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "PRN:STR:";

    private static AsyncStreamJobEvent instance = new AsyncStreamJobEvent();

    /** コンストラクタ */
    private AsyncStreamJobEvent() {
        // urlの変更
        super.targetUrl = targetUrl;
    }

    /**
     * このクラスのインスタンスを返す。
     *
     * @return AsyncStreamJobEvent
     */
    public static AsyncStreamJobEvent getInstance() {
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
        // The URL is set again here so that a reassigned super.targetUrl cannot redirect this
        // call.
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
        // With isG1 fixed to true, this overload never includes printerInfoEvent.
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
            jsonObj.put("printerStatusEvent", AsyncAppState.getInstance().isEnabled());
            // 変更後の状態をセット
            jsonObj.put("streamJobEvent", status);
            jsonObj.put("groupPrintEvent", AsyncGroupPrintEvent.getInstance().isEnabled());
            jsonObj.put("previewJobEvent", AsyncPreviewJobEvent.getInstance().isEnabled());
            // printerInfoEvent mirrors the printer-info singleton's current flag, not status; the
            // five keys above are written on every call.
            if (!isG1)
                jsonObj.put("printerInfoEvent", AsyncPrinterInfoEvent.getInstance().isEnabled());
            // リクエストボディ作成
            String requestBody = jsonObj.toString();
            // Example: status=true and isG1=true, with every other flag false, gives
            // streamJobEvent=true, the four other keys false and no printerInfoEvent.
            ret = new StringEntity(requestBody);
        }
        catch(JSONException e) {
            // Failure of either kind is only logged, and null is returned.
            Log.e(TAG, PREFIX + e.toString());
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
        return ret;
    }

}
