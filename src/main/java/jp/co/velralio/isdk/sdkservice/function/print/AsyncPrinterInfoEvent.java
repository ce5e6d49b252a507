/*
 * Holds the single printer-info event controller, which reuses the inherited subscription logic
 * but points it at the printer event-list URL and builds its own PUT body. The constructor,
 * addReceiver and removeReceiver each copy this class's list URL into the inherited targetUrl
 * before delegating, so the base class sends to that endpoint. createPutRequestBody builds a JSON
 * object from the current enabled flags of the job, printer-status, stream-job, group-print and
 * preview event singletons. It adds this event's new state under printerInfoEvent only when isG1
 * is false, and the one-argument overload passes isG1 as true.
 */
package jp.co.velralio.isdk.sdkservice.function.print;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPrinterInfoEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncAppState {

    /** イベント名 */
    public static final String EVENT = "printer_info_event";

    public static final String RECEIVE_PRINTER_INFO = "jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent.RECEIVE_PRINTER_INFO";
    public static final String PRINTER_INFO_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent.PRINTER_INFO_EVENT";

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "PRN:INF:";

    private static AsyncPrinterInfoEvent instance = new AsyncPrinterInfoEvent();

    /** イベント取得URL */
    public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
                                           "/rws/service/printer/events";

    /**
     * Shadows the inherited targetUrl. Instance initializers run after the superclass constructor
     * and before this constructor's body, so the value is already set when the constructor copies
     * it upward.
     */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() +
    "/rws/service/printer/events/lists";

    /** コンストラクタ */
    private AsyncPrinterInfoEvent() {
        // urlの変更
        super.targetUrl = targetUrl;
    }

    /**
     * このクラスのインスタンスを返す。
     *
     * @return AsyncPrinterInfoEvent
     */
    public static AsyncPrinterInfoEvent getInstance() {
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
        // Resetting the inherited URL here means the base call uses the list endpoint even if
        // super.targetUrl was reassigned after construction.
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
        // Passing true means this form leaves printerInfoEvent out of the body entirely.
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
            jsonObj.put("printerStatusEvent", AsyncAppState.getInstance().isEnabled());
            jsonObj.put("streamJobEvent", AsyncStreamJobEvent.getInstance().isEnabled());
            jsonObj.put("groupPrintEvent", AsyncGroupPrintEvent.getInstance().isEnabled());
            jsonObj.put("previewJobEvent", AsyncPreviewJobEvent.getInstance().isEnabled());
            // 変更後の状態をセット
            if (!isG1)
                jsonObj.put("printerInfoEvent", status);
            // リクエストボディ作成
            String requestBody = jsonObj.toString();
            // Example: status=false and isG1=false, with job events enabled and the rest disabled,
            // gives jobEvent=true while printerStatusEvent, streamJobEvent, groupPrintEvent,
            // previewJobEvent and printerInfoEvent are all false. With isG1=true the
            // printerInfoEvent key is absent.
            ret = new StringEntity(requestBody);
        }
        catch(JSONException e) {
            // Either exception leaves ret null, which the caller receives as the failure result.
            Log.e(TAG, PREFIX + e.toString());
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
        return ret;
    }
}
