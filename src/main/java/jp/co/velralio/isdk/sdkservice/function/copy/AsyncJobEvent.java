/*
 * Copy-function singleton for job events that also sends the combined copy events PUT and replies
 * with its result. It points the inherited targetUrl at the copy events lists URL in the
 * constructor and before each add, remove and putAndConnect, then delegates to the superclass. Its
 * body builder puts the given flag under jobEvent and reads the copy-status flag from
 * AsyncAppState. It adds the reset-timer and reset-job-setting flags only for non-G1 machines.
 */
package jp.co.velralio.isdk.sdkservice.function.copy;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncJobEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncJobEvent {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "CPY:JOB:";

    /* リスナへ通達するイベント文字列 */
    public final static String RECEIVE_JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.RECEIVE_JOB_EVENT";
    /* リクエスト時の登録イベント文字列 */
    public final static String JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.JOB_EVENT";
    /* 受信時の登録イベント文字列 */
    public final static String EVENT = "job_event";

    /* インスタンス */
    private static AsyncJobEvent instance = new AsyncJobEvent();
    /* URL */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events/lists";

    /**
     * コンストラクタ
     */
    private AsyncJobEvent() {
        // Runs after the instance initializer, so the lists URL is already set when it is copied
        // into the inherited field.
        super.targetUrl = this.targetUrl;
        return;
    }

    /**
     * インスタンス取得
     *
     * @return このクラスのインスタンス
     */
    public static AsyncJobEvent getInstance() {
        return instance;
    }

    /**
     * リスナー登録
     *
     * @param productId プロダクトID
     * @return true=成功、false=失敗
     */
    @Override
    public boolean addReceiver(String productId) {
        // Re-pointed before delegating, so the registration request goes to the copy lists URL.
        super.targetUrl = this.targetUrl;
        return super.addReceiver(productId);
    }

    /**
     * リスナー登録解除
     *
     * @param productId プロダクトID
     * @return true=成功、false=失敗
     */
    @Override
    public boolean removeReceiver(String productId) {
        super.targetUrl = this.targetUrl;
        return super.removeReceiver(productId);
    }

    /**
     * リクエスト送信
     *
     * @param function 呼び出し元ファンクション名
     * @param productId プロダクトID
     * @return true=送信成功、false=送信失敗
     */
    @Override
    public boolean putAndConnect(String function, String productId) {
        // AsyncEvent calls this for a change on any of the four copy events, so the URL is reset
        // here too, not only in add and remove.
        super.targetUrl = this.targetUrl;
        return super.putAndConnect(function, productId);
    }

    /**
     * createPutRequestBody
     *
     * @param enabled enabled
     * @return HttpEntity
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean enabled) {
        // G1機対応
        return createPutRequestBody(enabled, true);
    }

    /**
     * リクエスト参考情報作成
     *
     * @param enabled 有効／無効
     * @param isG1 G1機判定
     * @return HttpEntity
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean enabled, boolean isG1) {
        // Null is returned if JSON building or entity creation throws; the error is only logged.
        StringEntity entity = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("jobEvent", enabled);
            jsonObj.put("copyStatusEvent", AsyncAppState.getInstance().isEnabled());
            // G1機のみ非対応
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            }

            // G1機のみ非対応
            if (!isG1) {
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
            }
            String body = jsonObj.toString();
            entity = new StringEntity(body);
        } catch (JSONException e) {
            Log.e(TAG, PREFIX + e.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
        return entity;
    }

    /**
     * 設定要求結果返信送信
     * @param isReceiving true=通知中 false=停止中
     * @param errorCode エラーコード
     * @param productId プロダクトID
     */
    @Override
    protected void sendPutResult(boolean isReceiving, int errorCode, String productId) {
        // Overriding in the copy package makes this protected method reachable from AsyncEvent,
        // which shares the package but is not a subclass. The override adds no behaviour of its
        // own.
        super.sendPutResult(isReceiving, errorCode, productId);
    }
}
