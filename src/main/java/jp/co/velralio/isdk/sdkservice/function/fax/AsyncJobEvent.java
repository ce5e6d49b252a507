package jp.co.velralio.isdk.sdkservice.function.fax;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for control fax JOB Event receiver
 */
public class AsyncJobEvent extends
		jp.co.velralio.isdk.sdkservice.function.AsyncJobEvent {

	/**
	 * broadcast action for Job event
	 */
	public final static String JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.JOB_EVENT";

	/**
	 * broadcast action to receive job event
	 */
	public final static String RECEIVE_JOB_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.RECEIVE_JOB_EVENT";

	/**
	 * event(http request result) name for job event
	 */
	public final static String EVENT = "job_event";

	/**
	 * log tag name
	 */
	private static final String TAG = "SdkServ";

	/**
	 * log tag prefix
	 */
	private static final String PREFIX = "FAX:JOB:";

	/**
	 * url of the event list
	 */
	private String targetUrl = SdkService.getProtocol() + "://"
			+ SdkService.getHostPort() + "/rws/service/fax/events/lists";

	/**
	 * instance of this class
	 */
	private static AsyncJobEvent instance = new AsyncJobEvent();

	/**
	 * get instance
	 * 
	 * @return instance of this class
	 */
	public static AsyncJobEvent getInstance() {
		return instance;
	}

	/**
	 * private constructor
	 */
	private AsyncJobEvent() {
		// targetUrl is private here and shadows the base field, so it has to be copied into the
		// base field explicitly.
		super.targetUrl = targetUrl;
	}

	@Override
	public boolean addReceiver(String pid) {
		// The URL is copied again before each call because the base field may have been changed
		// since construction.
		super.targetUrl = targetUrl;
		return super.addReceiver(pid);
	}

	@Override
	public boolean removeReceiver(String pid) {
		super.targetUrl = targetUrl;
		return super.removeReceiver(pid);
	}

	/**
	 * put event setting and connect.
	 * 
	 * @param function
	 *            function name
	 * @param pid
	 *            product id
	 */
	@Override
	public boolean putAndConnect(String function, String pid) {
		// This is the entry point for the combined fax PUT, so the base URL is set to the fax
		// event list before delegating.
		super.targetUrl = targetUrl;
		return super.putAndConnect(function, pid);
	}

	@Override
	protected HttpEntity createPutRequestBody(boolean job) {
		// The one-argument form always uses isG1 set to true, which leaves out the four extended
		// flags.
		return createPutRequestBody(job, true);
	}

	/**
	 * job is taken from the argument, while every other flag is read from its singleton, so this
	 * body reflects all pending receiver changes.
	 */
	@Override
	protected HttpEntity createPutRequestBody(boolean job, boolean isG1) {
		JSONObject jsonObj = new JSONObject();
		StringEntity requestEntity = null;
		try {
			jsonObj.put("jobEvent", job);
			jsonObj.put("faxStatusEvent", AsyncAppState.getInstance()
					.isEnabled());
			jsonObj.put("faxReceiveEvent", AsyncReceiveEvent.getInstance()
					.isEnabled());
			// The extended event flags are included only when isG1 is false.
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
		// This is null if serialization failed; the exception is only logged.
		return requestEntity;
	}

	/**
	 * send the result of PUT request
	 * 
	 * @param success
	 *            request result
	 * @param errorCode
	 *            error code
	 * @param productID
	 *            product ID
	 */
	@Override
	protected void sendPutResult(boolean success, int errorCode, String productID) {
		// This is overridden only to make the inherited method reachable from AsyncEvent in this
		// package.
		super.sendPutResult(success, errorCode, productID);
	}
}
