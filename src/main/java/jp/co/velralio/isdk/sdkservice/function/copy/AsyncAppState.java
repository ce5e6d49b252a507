/*
 * Copy-function singleton that keeps the copy-status receiver registration and builds the JSON
 * body for the copy events PUT. The inherited targetUrl is pointed at the copy events lists URL in
 * the constructor, and again before each add or remove, so every request issued through the
 * superclass goes there. The body carries this class's own status flag together with the current
 * job flag read from AsyncJobEvent. The reset-timer and reset-job-setting flags are added only
 * when the target is not a G1 machine.
 */
package jp.co.velralio.isdk.sdkservice.function.copy;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * copyアプリ状態を受信イベントクラス
 */
public class AsyncAppState extends jp.co.velralio.isdk.sdkservice.function.AsyncAppState {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "CPY:APP:";

    /* リスナへ通達するイベント文字列 */
    public final static String RECEIVE_APP_STATE = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.RECEIVE_APP_STATE";
    /* リクエスト時の登録イベント文字列 */
    public final static String STATE_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.STATE_EVENT";
    /* 受信時の登録イベント文字列 */
    public final static String EVENT = "copy_status_event";
    /* リクエストURL */
    public final static String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events";

    /* インスタンス */
    private static AsyncAppState instance = new AsyncAppState();
    /* URL */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events/lists";

    /**
     * コンストラクタ
     */
    private AsyncAppState() {
        // The instance field initializer has already run when this body executes, so the inherited
        // URL field receives the lists URL.
        super.targetUrl = targetUrl;
        return;
    }

    /**
     * インスタンス取得
     *
     * @return このクラスのインスタンス
     */
    public static AsyncAppState getInstance() {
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
        // Re-points the inherited URL before delegating, so the registration request uses the copy
        // lists URL whatever the field held.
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
        // Same re-pointing as in addReceiver, so the unregistration request also goes to the copy
        // lists URL.
        super.targetUrl = this.targetUrl;
        return super.removeReceiver(productId);
    }

    /**
     * createPutRequestBody
     *
     * @param status ステータス
     * @return HttpEntity
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status) {
        // G1機対応
        return createPutRequestBody(status, true);
    }

    /**
     * リクエスト参考情報作成
     *
     * @param status ステータス
     * @param isG1 G1
     * @return HttpEntity
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        // Stays null, and null is returned, if JSON building or entity creation throws; the error
        // is only logged.
        StringEntity entity = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
            jsonObj.put("copyStatusEvent", status);
            // G1機のみ非対応ため、スキップ
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            }
            // G1機のみ非対応ため、スキップ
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
}
