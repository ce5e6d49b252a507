/*
 * Adapts the shared reset-timer event class to fax. It is a singleton that points the parent's
 * targetUrl at the fax events list URL when built and before each add or remove. It overrides the
 * PUT body so restartResetTimerEvent carries the requested status, while the other keys report
 * whether the sibling fax event classes have receivers. Registration itself is left to the parent.
 */
package jp.co.velralio.isdk.sdkservice.function.fax;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * events sending class for reset-timer
 *
 */
public class AsyncResetTimerEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncResetTimerEvent {
    private static final String TAG = "SdkServ";
    /** receiving action */
    public static final String RECEIVE_TIMER_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT";
    /** callback action */
    public static final String RESET_TIMER_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.RESET_TIMER_EVENT";

    public static final String EVENT = "restart_reset_timer_event";
    private static AsyncResetTimerEvent instance = new AsyncResetTimerEvent();
    public static final String EVENT_URL = SdkService.getProtocol() + "://"
            + SdkService.getHostPort() + "/rws/service/fax/events";

    /**
     * Hides the parent's field of the same name and is only copied into super.targetUrl.
     */
    protected String targetUrl = SdkService.getProtocol() + "://"
            + SdkService.getHostPort() + "/rws/service/fax/events/lists";

    /** @return instance */
    public static AsyncResetTimerEvent getInstance() {
        return instance;
    }

    private static final String PREFIX = "FAX:RTE:";

    private AsyncResetTimerEvent() {
        super.targetUrl = this.targetUrl;
    }

    @Override
    public boolean addReceiver(String pid) {
        // Re-pointing before each delegation keeps the parent's request on the fax list URL.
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
            // AsyncReceiveEvent.isEnabled takes its lock, so building this body can wait while a
            // receive-event reconnect PUT holds it.
            jsonObj.put("faxReceiveEvent", AsyncReceiveEvent.getInstance().isEnabled());
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", status);
            }
            if (!isG1) {
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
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
