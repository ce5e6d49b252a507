/*
 * Holds the one shared subscription object for manual email receive events on the fax service. It
 * follows the same pattern as the fax status singleton: each add or remove first points the base
 * class's target URL at the fax event list, then delegates. Its PUT body lists the fax event
 * flags, filling the email flag from the argument and the others from the sibling singletons.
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
 * class for controlling fax email Event receiver
 */
public class AsyncEmailEvent extends jp.co.velralio.isdk.sdkservice.function.AsyncAppState {

	/**
	 * broadcast action for email event
	 */
	public static final String EMAIL_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent.EMAIL_EVENT";

	public static final String RECEIVE_EMAIL_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent.RECEIVE_EMAIL_EVENT";

	/**
	 * event(http request result) name for manual email receive
	 */
	public final static String EVENT = "manual_email_receive_event";

	/**
	 * log tag name
	 */
	private static final String TAG = "SdkServ";

	/**
	 * log tag prefix
	 */
	private static final String PREFIX = "FAX:EML:";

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
	private static AsyncEmailEvent instance = new AsyncEmailEvent();

	/**
	 * get instance
	 * @return instance of this class
	 */
	public static AsyncEmailEvent getInstance(){
		return instance;
	}

	/**
	 * private constructor
	 */
	private AsyncEmailEvent(){
		// Field initializers have already run, so the hiding subclass field holds the list URL
		// when it is copied into the base field.
		super.targetUrl = targetUrl;
	}

	@Override
	public boolean addReceiver(String pid) {
		// Resetting the base field before delegating keeps the base request aimed at the fax list
		// URL.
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
		// This path passes isG1 as true, and the email flag is written only when isG1 is false. So
		// here the state argument does not reach the body, and only jobEvent, faxStatusEvent and
		// faxReceiveEvent are sent.
		return createPutRequestBody(state, true);
	}

	@Override
	protected HttpEntity createPutRequestBody(boolean state, boolean isG1) {
		JSONObject jsonObj = new JSONObject();
		StringEntity requestEntity = null;
		try {
			jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
			jsonObj.put("faxStatusEvent", AsyncAppState.getInstance().isEnabled());
			jsonObj.put("faxReceiveEvent", AsyncReceiveEvent.getInstance().isEnabled());
			if (!isG1){
				jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
			}
			if (!isG1){
				jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
			}
			if (!isG1){
				jsonObj.put("telLineEvent", AsyncTelLineEvent.getInstance().isEnabled());
			}
			if (!isG1){
				// The argument fills this key only on the non-G1 path, alongside the reset-timer,
				// reset-setting and tel-line flags above.
				jsonObj.put("manualEmailReceiveEvent", state);
			}

			String requestString = jsonObj.toString();
			requestEntity = new StringEntity(requestString);
		}catch(JSONException e){
			Log.e(TAG, PREFIX + e.toString());
		}catch(UnsupportedEncodingException e){
			Log.e(TAG, PREFIX + e.toString());
		}
		// Null comes back after logging if either the JSON or the StringEntity could not be built.
		return requestEntity;
	}


}
