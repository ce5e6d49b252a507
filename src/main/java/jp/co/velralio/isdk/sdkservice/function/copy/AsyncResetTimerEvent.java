/*
 * Copy-function singleton for restart-reset-timer events, holding that receiver registration and
 * building the copy events PUT body with its own flag. The constructor, and each add or remove,
 * point the inherited targetUrl at the copy events lists URL before the superclass acts. Both
 * reset flags are put only for non-G1 machines. The one-argument overload always passes isG1=true,
 * so on that path the enabled value is left out and only the job and copy-status flags, read from
 * their classes, are sent.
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
 * copyリセットタイマーイベントクラス
 */
public class AsyncResetTimerEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncResetTimerEvent {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "CPY:RTE:";

    /* リスナへ通達するイベント文字列 */
    public final static String RECEIVE_TIMER_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT";
    /* リクエスト時の登録イベント文字列 */
    public final static String RESET_TIMER_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.RESET_TIMER_EVENT";
    /* 受信時の登録イベント文字列 */
    public final static String EVENT = "restart_reset_timer_event";
    /* リクエストURL */
    public final static String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events";

    /* インスタンス */
    private static AsyncResetTimerEvent instance = new AsyncResetTimerEvent();
    /* URL */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events/lists";

    /**
     * コンストラクタ
     */
    private AsyncResetTimerEvent() {
        // The instance field initializer has already produced the lists URL when this copies it
        // into the inherited field.
        super.targetUrl = targetUrl;
        return;
    }

    /**
     * インスタンス取得
     *
     * @return このクラスのインスタンス
     */
    public static AsyncResetTimerEvent getInstance() {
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
        // Re-pointed before delegating, so the registration request uses the copy lists URL.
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
        // Same reset for unregistration, so both directions hit the same URL.
        super.targetUrl = this.targetUrl;
        return super.removeReceiver(productId);
    }

    /**
     * createPutRequestBody
     *
     * @param enabled true=有効 false=無効
     * @return HttpEntity
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean enabled) {
        //G1機対応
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
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
            jsonObj.put("copyStatusEvent", AsyncAppState.getInstance().isEnabled());
            // G1機のみ非対応
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", enabled);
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
}
