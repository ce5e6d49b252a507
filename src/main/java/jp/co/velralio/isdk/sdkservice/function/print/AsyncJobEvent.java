/*
 * Keeps the printer job event subscription as a singleton on the shared job-event base class;
 * AsyncEvent also uses it to send combined changes and report results. It copies the printer
 * event-list URL into the inherited target field and passes receiver registration to the base
 * class. It builds the PUT body, where jobEvent carries the requested status and the other printer
 * event flags come from their singletons' enabled state.
 */
package jp.co.velralio.isdk.sdkservice.function.print;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncJobEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncJobEvent {
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "PRN" + ":JOB:";
	public static final String JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.JOB_EVENT";
	public static final String RECEIVE_JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.RECEIVE_JOB_EVENT";
	public static final String EVENT = "job_event";

	private static AsyncJobEvent instance = new AsyncJobEvent();
	/**
	 * Hides the inherited targetUrl; the constructor and both receiver methods copy it into the
	 * base field.
	 */
	private String targetUrl = SdkService.getProtocol() +"://"+ SdkService.getHostPort() + "/rws/service/printer/events/lists";

	private AsyncJobEvent() {
	  super.targetUrl = this.targetUrl;
	}

	public static AsyncJobEvent getInstance() {
		return instance;
	}

	public boolean addReceiver(String pid) {
	  // Re-copies the URL into the base field first, so the base implementation uses the printer
	  // list endpoint.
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
     * Example: status true with isG1 false gives jobEvent true, the four sibling flags, and
     * printerInfoEvent; with isG1 true that last key is left out. A JSON or encoding error is
     * logged and null is returned.
     */
    @Override
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        JSONObject jsonObj = new JSONObject();
        StringEntity strEntity = null;

        try {
            jsonObj.put("jobEvent", status);

            AsyncAppState appState = AsyncAppState.getInstance();
            jsonObj.put("printerStatusEvent", appState.isEnabled());

            AsyncStreamJobEvent streamJobEvent = AsyncStreamJobEvent.getInstance();
            jsonObj.put("streamJobEvent", streamJobEvent.isEnabled());

            AsyncGroupPrintEvent groupPrintEvent = AsyncGroupPrintEvent.getInstance();
            jsonObj.put("groupPrintEvent", groupPrintEvent.isEnabled());

            AsyncPreviewJobEvent previewJobEvent = AsyncPreviewJobEvent.getInstance();
            jsonObj.put("previewJobEvent", previewJobEvent.isEnabled());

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
	
	/**
	 * Overrides only to delegate: a protected method declared in this print package class can be
	 * called from other classes in the package, which is how AsyncEvent reaches it.
	 */
	@Override
	protected void sendPutResult(boolean isConnected, int errorCode, String pid) {
	    super.sendPutResult(isConnected, errorCode, pid);
	}
}
