/*
 * Keeps a single shared list of product ids that want tray events, on the "system" background
 * connection it shares with the config-change and animation event classes. The first receiver
 * opens the connection only if neither of those classes has receivers. Later receivers join, and
 * if the connection is up they trigger a connect-state success broadcast. Removing the last
 * receiver disconnects only when the other two classes are also idle.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncTrayEvent {

	public static final String EVENT_PATH = "/events";
	public static final String SERVICE_HOME_PATH = "/rws/status";
	/**
	 * The same URL as AsyncConfigChangeEvent: SdkService protocol and host-port plus
	 * "/rws/status/events".
	 */
	public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + EVENT_PATH;

	public static final String EVENT = "trays";
	public static final String INTENT_EXTRA_KEY_PRODUCT_ID		= "PRODUCT_ID";
	public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING	= "RECEIVE_SETTING";
	public static final String INTENT_EXTRA_KEY_RESULT			= "RESULT";
	public static final String INTENT_EXTRA_KEY_TRAY_EVENT		= "TRAY_EVENT";

	public static final String TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.TRAY_EVENT";
	public static final String RECEIVE_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.RECEIVE_TRAY_EVENT";

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "SYS:TRE:";

	public static final int NONE= 0;
	public static final int INVALID = NONE + 1;
	public static final int TIMEOUT = NONE + 2;
	public static final int BUSY	= NONE + 3;
	public static final int OLD		= NONE + 4;

// インスタンス
	private static AsyncTrayEvent instance = new AsyncTrayEvent();

// 保持用
	private ArrayList<String> receivers = new ArrayList<String>();
	/**
	 * Handed unchanged to connectBackground.
	 */
	protected int defaultAsyncTimeout = 370;
	protected int errorCode = NONE;

	public AsyncTrayEvent() {
	}

	public static AsyncTrayEvent getInstance() {
		return instance;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Always returns true. The connection state reaches the caller only through the broadcast.
	 */
	public boolean addReceiver(String pid) {
		if (receivers.isEmpty()) {
			// The connection is already owned by another system event class, so just join. Report
			// only if it is connected.
			if (isOtherEventEnabled()) {
				receivers.add(pid);
				if (AsyncHttpManager.getInstance().isConnected("system")) {
					sendConnectResult(true, 0);
				}
			} else {
				AsyncHttpManager.getInstance().connectBackground("system", defaultAsyncTimeout);
				receivers.add(pid);
			}
		} else {
			// Duplicates are filtered only in the non-empty case. A repeat pid still gets the
			// connect broadcast.
			if (!receivers.contains(pid)) {
				receivers.add(pid);
			}
			if (AsyncHttpManager.getInstance().isConnected("system")) {
				sendConnectResult(true, 0);
			}
		}

		return true;
	}

	/**
	 * Removing an unknown pid leaves everything unchanged and still returns true.
	 */
	public boolean removeReceiver(String pid) {
		if (!receivers.isEmpty()) {
			if (receivers.remove(pid)) {
				// Both conditions are needed, or the shared connection would drop while
				// config-change or animation receivers remain.
				if (receivers.isEmpty() && !isOtherEventEnabled()) {
					AsyncHttpManager.getInstance().disconnect("system");
				}
			}
		}

		return true;
	}

	public boolean isEnabled() {
		return !receivers.isEmpty();
	}

	/**
	 * Same action string as AsyncConfigChangeEvent, because the connection is shared. RESULT and
	 * STATE both hold result.
	 */
	public void sendConnectResult(boolean result, int errorCode) {
		final String action = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";
		final String KEY_RESULT = "RESULT";
		final String KEY_STATE = "STATE";
		final String KEY_ERROR_CODE = "ERROR_CODE";
		Intent broadcast = new Intent(action);
		broadcast.putExtra(KEY_RESULT, result);
		broadcast.putExtra(KEY_STATE, result);
		broadcast.putExtra(KEY_ERROR_CODE, errorCode);
		SdkService.getInstance().sendBroadcast(broadcast, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "sendBroadcast:" + action + " res=" + result + ",err=" + errorCode);
	}

	/**
	 * The other two users of the "system" connection.
	 */
	private boolean isOtherEventEnabled() {
		return (AsyncConfigChangeEvent.getInstance().isEnabled() || AsyncAnimationEvent.getInstance().isEnabled());
	}
}
