/*
 * Adapts the shared reset-job-setting event class to fax. It is a singleton that points the
 * parent's targetUrl at the fax events list URL in its constructor and again before each add or
 * remove. It overrides body building so the PUT carries this event's status, while the other keys
 * report whether the sibling fax event classes have receivers. The parent's add and remove logic
 * does the rest.
 */
package jp.co.velralio.isdk.sdkservice.function.fax;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** SC-fax reset job setting Event Class */
public class AsyncResetJobSettingEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncResetJobSettingEvent {
    private static final String TAG = "SdkServ";

    /** Event status at front application */
    public static final String RECEIVE_RESET_SETTING_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT";
    /** Event status at fax service */
    public static final String RESET_SETTING_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.RESET_SETTING_EVENT";

    public static final String EVENT = "reset_job_setting_event";
    private static AsyncResetJobSettingEvent instance = new AsyncResetJobSettingEvent();
    public static final String EVENT_URL = SdkService.getProtocol() + "://"
            + SdkService.getHostPort() + "/rws/service/fax/events";
    private static final String PREFIX = "FAX:RJE:";

    /**
     * Hides the parent's field of the same name and is only copied into super.targetUrl.
     */
    protected String targetUrl = SdkService.getProtocol() + "://"
            + SdkService.getHostPort() + "/rws/service/fax/events/lists";

    private AsyncResetJobSettingEvent() {
        super.targetUrl = this.targetUrl;
    }

    /** @return instance */
    public static AsyncResetJobSettingEvent getInstance() {
        return instance;
    }

    @Override
    public boolean addReceiver(String pid) {
        // Re-pointing before each delegation makes the parent's request go to the fax list URL
        // whatever the field held.
        super.targetUrl = this.targetUrl;
        return super.addReceiver(pid);
    }

    @Override
    public boolean removeReceiver(String pid) {
        super.targetUrl = this.targetUrl;
        return super.removeReceiver(pid);
    }

    @Override
    protected HttpEntity createPutRequestBody(boolean status) {
        // Routes the one-argument form to the short body.
        return this.createPutRequestBody(status, true);
    }

    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        JSONObject jsonObj = new JSONObject();
        StringEntity entity = null;

        try {
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
            jsonObj.put("faxStatusEvent", AsyncAppState.getInstance().isEnabled());
            // AsyncReceiveEvent.isEnabled takes its lock, so this can wait while a receive-event
            // reconnect PUT is in progress.
            jsonObj.put("faxReceiveEvent", AsyncReceiveEvent.getInstance().isEnabled());
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            }
            if (!isG1) {
                jsonObj.put("resetJobSettingEvent", status);
            }
            if (!isG1) {
                jsonObj.put("telLineEvent", AsyncTelLineEvent.getInstance().isEnabled());
            }
            if (!isG1) {
                jsonObj.put("manualEmailReceiveEvent", AsyncEmailEvent.getInstance().isEnabled());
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
