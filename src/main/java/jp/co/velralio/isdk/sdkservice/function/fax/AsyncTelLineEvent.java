/*
 * Keeps the fax telephone-line event subscription as a singleton on the shared app-state base
 * class. It points the inherited target URL at the fax event-list endpoint and passes receiver
 * registration to the base class. It also builds the JSON body for the PUT request, which puts
 * this event's requested status beside the current enabled flags read from the sibling fax event
 * singletons. The one-argument body builder passes isG1 true, which leaves out every key written
 * only when isG1 is false.
 */
package jp.co.velralio.isdk.sdkservice.function.fax;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTelLineEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncAppState {

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "FAX" + ":TLE:";

    /**
     * Created eagerly during class initialization, so getInstance always hands back this one
     * object.
     */
    private static AsyncTelLineEvent instance = new AsyncTelLineEvent();

    public static final String TELLINE_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent.TELLINE_EVENT";
    public static final String RECEIVE_TELLINE_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent.RECEIVE_TELLINE_EVENT";
    public static final String EVENT = "fax_line_event";

    public static final String EVENT_URL = SdkService.getProtocol() +"://"+ SdkService.getHostPort() + "/rws/service/fax/events";

    /**
     * Declared here with the same name as the inherited field, so it hides that field; the
     * constructor and both receiver methods copy it into the base class's field.
     */
    protected String targetUrl = SdkService.getProtocol() +"://"+ SdkService.getHostPort() + "/rws/service/fax/events/lists";

    private AsyncTelLineEvent() {
      super.targetUrl = this.targetUrl;
    }

    public static AsyncTelLineEvent getInstance() {
        return instance;
    }

    public boolean addReceiver(String pid) {
      // Re-copies the list URL into the inherited field before delegating, so the base
      // implementation works against the fax list endpoint.
      super.targetUrl = this.targetUrl;
      return super.addReceiver(pid);
    }

    public boolean removeReceiver(String pid) {
      super.targetUrl = this.targetUrl;
      return super.removeReceiver(pid);
    }

    @Override
    protected HttpEntity createPutRequestBody(boolean status) {
      return createPutRequestBody(status, true);
    }

    /**
     * Logs and returns null when building the JSON or the entity fails. Example: isG1 false with
     * status true writes jobEvent, faxStatusEvent and faxReceiveEvent from their singletons, then
     * restartResetTimerEvent, resetJobSettingEvent, telLineEvent true and manualEmailReceiveEvent.
     * With isG1 true only the first three keys are written and status is not used.
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
      JSONObject jsonObj = new JSONObject();
      StringEntity strEntity = null;

      try {
        AsyncJobEvent jobEvent = AsyncJobEvent.getInstance();
        jsonObj.put("jobEvent", jobEvent.isEnabled());

        AsyncAppState tmpThis = AsyncAppState.getInstance();
        jsonObj.put("faxStatusEvent", tmpThis.isEnabled());

        AsyncReceiveEvent receiveEvent = AsyncReceiveEvent.getInstance();
        jsonObj.put("faxReceiveEvent", receiveEvent.isEnabled());

        if (!isG1) {
          AsyncResetTimerEvent resetTimerEvent = AsyncResetTimerEvent.getInstance();
          jsonObj.put("restartResetTimerEvent", resetTimerEvent.isEnabled());
        }

        if (!isG1) {
          AsyncResetJobSettingEvent resetJobSettingEvent = AsyncResetJobSettingEvent.getInstance();
          jsonObj.put("resetJobSettingEvent", resetJobSettingEvent.isEnabled());
        }

        if (!isG1) {
          jsonObj.put("telLineEvent", status);
        }

        if (!isG1) {
          AsyncEmailEvent manualEmailEvent = AsyncEmailEvent.getInstance();
          jsonObj.put("manualEmailReceiveEvent", manualEmailEvent.isEnabled());
        }

        String jsonStr = jsonObj.toString();
        strEntity = new StringEntity(jsonStr);
      } catch (JSONException e) {
        Log.e(TAG, PREFIX + e.toString());
      } catch (UnsupportedEncodingException e) {
        Log.e(TAG, PREFIX + e.toString());
      }

      return strEntity;
    }
}
