/*
 * Copy-function singleton for reset-job-setting events, holding that receiver registration and
 * building the copy events PUT body with its own flag. The inherited targetUrl is set to the copy
 * events lists URL in the constructor and before each add or remove. Its flag is sent only for
 * non-G1 machines. The one-argument overload always passes isG1=true, so on that path the enabled
 * value given is left out of the body.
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
 * copyジョブリセットイベントクラス
 */
public class AsyncResetJobSettingEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncResetJobSettingEvent {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "CPY:RJE:";

    /* リスナへ通達するイベント文字列 */
    public final static String RECEIVE_RESET_SETTING_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT";
    /* リクエスト時の登録イベント文字列 */
    public final static String RESET_SETTING_EVENT = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.RESET_SETTING_EVENT";
    /* 受信時の登録イベント文字列 */
    public final static String EVENT = "reset_job_setting_event";
    /* リクエストURL */
    public final static String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events";

    /* インスタンス */
    private static AsyncResetJobSettingEvent instance = new AsyncResetJobSettingEvent();
    /* URL */
    private String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events/lists";

    /**
     * コンストラクタ
     */
    private AsyncResetJobSettingEvent() {
        // The instance field is initialized before this body runs, so the inherited URL gets the
        // lists URL.
        super.targetUrl = targetUrl;
        return;
    }

    /**
     * インスタンス取得
     *
     * @return このクラスのインスタンス
     */
    public static AsyncResetJobSettingEvent getInstance() {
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
        // Reset before delegating so the registration request goes to the copy lists URL.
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
        // Reset again so the unregistration request also targets the copy lists URL.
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
        // G1機対応
        return createPutRequestBody(enabled, true);
    }

    /**
     * リクエスト再構築
     *
     * @param enabled true=有効 false=無効
     * @param isG1 G1機判定
     * @return 送信データ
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
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            }

            // G1機のみ非対応
            if (!isG1) {
                jsonObj.put("resetJobSettingEvent", enabled);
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
