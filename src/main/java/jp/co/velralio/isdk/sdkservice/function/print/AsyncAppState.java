/*
 * Keeps the printer status event subscription as a singleton on the shared app-state base class.
 * It sets the inherited target URL to the printer event-list endpoint and passes receiver
 * registration to the base class. It builds the PUT body, where printerStatusEvent carries the
 * requested status and the other printer event flags come from their singletons' current enabled
 * state. The print AsyncEvent coordinator backs up, changes and restores this singleton's
 * receivers together with the other five print event singletons.
 */
package jp.co.velralio.isdk.sdkservice.function.print;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAppState extends jp.co.velralio.isdk.sdkservice.function.AsyncAppState {

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "PRN" + ":APP:";

	private static AsyncAppState instance = new AsyncAppState();

	public static final String STATE_EVENT = "jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.STATE_EVENT";
	public static final String RECEIVE_APP_STATE = "jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.RECEIVE_APP_STATE";
	public static final String EVENT = "printer_status_event";

	public static final String EVENT_URL = SdkService.getProtocol() +"://"+ SdkService.getHostPort()
			+ "/rws/service/printer/events";
	/**
	 * Hides the inherited targetUrl; the constructor and both receiver methods copy it into the
	 * base field.
	 */
	private String targetUrl = SdkService.getProtocol() +"://"+ SdkService.getHostPort()
			+"/rws/service/printer/events/lists";

	private AsyncAppState() {
		super.targetUrl = this.targetUrl;
	}

	public static AsyncAppState getInstance() {
		return instance;
	}

	public boolean addReceiver(String pid) {
		// Re-copied before each delegation so the base class uses the printer list URL.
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
	 * printerInfoEvent is written only when isG1 is false; the one-argument form passes true, so
	 * it omits that key. On a JSON or encoding failure the error is logged and null is returned.
	 */
	@Override
	protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
		JSONObject jsonObj = new JSONObject();
		StringEntity strEntity = null;

		try {
			AsyncJobEvent jobEvent = AsyncJobEvent.getInstance();
			jsonObj.put("jobEvent", jobEvent.isEnabled());

			jsonObj.put("printerStatusEvent", status);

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

}
