/*
 * Keeps the preview job event subscription as a singleton on the shared job-event base class. It
 * copies the printer event-list URL into the inherited target field and passes receiver
 * registration to the base class. It builds the PUT body, where previewJobEvent carries the
 * requested status while jobEvent, printerStatusEvent, streamJobEvent and groupPrintEvent come
 * from their singletons' current enabled state.
 */
package jp.co.velralio.isdk.sdkservice.function.print;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPreviewJobEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncJobEvent {
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "PRN" + ":PRV:";
	public static final String JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent.JOB_EVENT";
	public static final String RECEIVE_JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent.RECEIVE_JOB_EVENT";
	public static final String EVENT = "preview_job_event";

	/**
	 * Eager singleton shared with AsyncEvent, which backs up and restores its receivers alongside
	 * the other print event singletons.
	 */
	private static AsyncPreviewJobEvent instance = new AsyncPreviewJobEvent();
	/**
	 * Hides the inherited targetUrl and is copied into it before each use.
	 */
	private String targetUrl = SdkService.getProtocol() +"://"+ SdkService.getHostPort() + "/rws/service/printer/events/lists";

	private AsyncPreviewJobEvent() {
		super.targetUrl = this.targetUrl;
	}

	public static AsyncPreviewJobEvent getInstance() {
		return instance;
	}

	public boolean addReceiver(String pid) {
	    // Re-copied before delegating so the base class targets the printer list endpoint.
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
     * The one-argument form passes isG1 true, which omits printerInfoEvent; with false that key is
     * added. If building the JSON or the entity fails, the error is logged and null is returned.
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        JSONObject jsonObj = new JSONObject();
        StringEntity strEntity = null;

        try {
            AsyncJobEvent jobEvent = AsyncJobEvent.getInstance();
            jsonObj.put("jobEvent", jobEvent.isEnabled());

            AsyncAppState appState = AsyncAppState.getInstance();
            jsonObj.put("printerStatusEvent", appState.isEnabled());

            AsyncStreamJobEvent streamJobEvent = AsyncStreamJobEvent.getInstance();
            jsonObj.put("streamJobEvent", streamJobEvent.isEnabled());

            AsyncGroupPrintEvent groupPrintEvent = AsyncGroupPrintEvent.getInstance();
            jsonObj.put("groupPrintEvent", groupPrintEvent.isEnabled());

            jsonObj.put("previewJobEvent", status);

            if (!isG1) {
                AsyncPrinterInfoEvent printerInfoEvent = AsyncPrinterInfoEvent.getInstance();
                jsonObj.put("printerInfoEvent", printerInfoEvent.isEnabled());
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
