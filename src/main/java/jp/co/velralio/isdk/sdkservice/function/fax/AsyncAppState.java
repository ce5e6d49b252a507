/*
 * Keeps the one shared subscription object for the fax status event, and builds the body of the
 * PUT request that sets the fax event flags. Before each add or remove, it points the base class's
 * target URL at the fax event list and then delegates. The body always carries the job, status and
 * receive flags. It takes its own flag from the argument and reads the others from the sibling
 * singletons, and it adds four more flags only when isG1 is false.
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
 * class for controlling fax Event receiver
 */
public class AsyncAppState extends
		jp.co.velralio.isdk.sdkservice.function.AsyncAppState {

	/**
	 * broadcast action for fax state
	 */
	public static final String RECEIVE_APP_STATE = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.RECEIVE_APP_STATE";

	/**
	 * broadcast action to receive fax state change
	 */
	public static final String STATE_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.STATE_EVENT";

	/**
	 * event(http request result) name for fax state change
	 */
	public final static String EVENT = "fax_status_event";

	/**
	 * log tag name
	 */
	private static final String TAG = "SdkServ";

	/**
	 * log tag prefix
	 */
	private static final String PREFIX = "FAX:APP:";

	/**
	 * descriptor for connect
	 */
	public static final String EVENT_URL = SdkService.getProtocol() + "://"
			+ SdkService.getHostPort() + "/rws/service/fax/events";

	/**
	 * url of the event list
	 */
	protected String targetUrl = SdkService.getProtocol() + "://"
			+ SdkService.getHostPort() + "/rws/service/fax/events/lists";

	/**
	 * instance of this class
	 */
	private static AsyncAppState instance = new AsyncAppState();

	/**
	 * get instance
	 * 
	 * @return instance of this class
	 */
	public static AsyncAppState getInstance() {
		return instance;
	}

	/**
	 * private constructor
	 */
	private AsyncAppState() {
		// Instance field initializers run before this body, so the subclass targetUrl, which hides
		// the base field of the same name, already holds the list URL when it is copied across.
		super.targetUrl = targetUrl;
	}

	@Override
	public boolean addReceiver(String pid) {
		// Re-pointing the base field on every call keeps the base request aimed at the fax list
		// URL, even if the field changed after construction.
		super.targetUrl = targetUrl;
		return super.addReceiver(pid);
	}

	@Override
	public boolean removeReceiver(String pid) {
		super.targetUrl = targetUrl;
		return super.removeReceiver(pid);
	}

	@Override
	protected HttpEntity createPutRequestBody(boolean state) {
		// The one-argument form is treated as isG1, so only the three base keys are sent. For
		// state true that gives {"jobEvent":…,"faxStatusEvent":true,"faxReceiveEvent":…}.
		return createPutRequestBody(state, true);
	}

	@Override
	protected HttpEntity createPutRequestBody(boolean fax, boolean isG1) {
		JSONObject jsonObj = new JSONObject();
		StringEntity requestEntity = null;
		try {
			jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
			jsonObj.put("faxStatusEvent", fax);
			jsonObj.put("faxReceiveEvent", AsyncReceiveEvent.getInstance()
					.isEnabled());
			// These four checks share one condition, so with isG1 false all seven keys appear in
			// the body.
			if (!isG1){
				jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance()
					.isEnabled());
			}
			if (!isG1){
				jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent
					.getInstance().isEnabled());
			}
			if (!isG1){
				jsonObj.put("telLineEvent", AsyncTelLineEvent.getInstance()
					.isEnabled());
			}

			if (!isG1){
				jsonObj.put("manualEmailReceiveEvent", AsyncEmailEvent.getInstance().isEnabled());
			}

			String requestString = jsonObj.toString();
			requestEntity = new StringEntity(requestString);
		} catch (JSONException e) {
			Log.e(TAG, PREFIX + e.toString());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, PREFIX + e.toString());
		}
		// If building the JSON or the entity fails, the error is logged and null is returned.
		return requestEntity;
	}

}
