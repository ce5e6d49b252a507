/*
 * Keeps a single shared list of product ids that want configuration-change events from the remote
 * side. It shares the "system" background connection in AsyncHttpManager with the tray and
 * animation event classes. addReceiver opens that connection only when this list and the other two
 * are all empty. Otherwise it joins, and if the connection is already up it broadcasts a
 * connect-state success so the caller still learns the state. removeReceiver drops the connection
 * only when the last receiver here leaves and the other two lists are empty.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncConfigChangeEvent {

	public static final String SERVICE_HOME_PATH = "/rws/status";
	public static final String EVENT_PATH = "/events";
	/**
	 * Built once when the class loads, from SdkService's protocol and host-port plus
	 * "/rws/status/events". AsyncTrayEvent builds the same URL.
	 */
	public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + EVENT_PATH;

	public static final String EVENT = "config_change_from_remote";

	public static final String INTENT_EXTRA_KEY_PRODUCT_ID		= "PRODUCT_ID";
	public static final String INTENT_EXTRA_KEY_CONFIG_CHANGE_EVENT	= "CONFIG_CHANGE_EVENT";
	public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING	= "RECEIVE_SETTING";
	public static final String INTENT_EXTRA_KEY_RESULT			= "RESULT";

	public static final String CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
	public static final String RECEIVE_CONFIG_CHANGE_EVENT =
			"jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "SYS:CCE:";

	/**
	 * Result codes 0 to 4, counted up from NONE. The same set is declared in each event class.
	 */
	public static final int NONE= 0;
	public static final int INVALID = NONE + 1;
	public static final int TIMEOUT = NONE + 2;
	public static final int BUSY	= NONE + 3;
	public static final int OLD		= NONE + 4;

// インスタンス
	private static AsyncConfigChangeEvent instance = new AsyncConfigChangeEvent();

// 保持用
	private ArrayList<String> receivers = new ArrayList<String>();
	/**
	 * Passed unchanged to connectBackground as its timeout argument.
	 */
	protected int defaultAsyncTimeout = 370;
	protected int errorCode = NONE;

	public AsyncConfigChangeEvent() {
	}

	public static AsyncConfigChangeEvent getInstance() {
		return instance;
	}

	public int getErrorCode(){
		return errorCode;
	}

	/**
	 * Always returns true. The caller learns the connection state only from the broadcast.
	 */
	public boolean addReceiver(String pid) {
		if (receivers.isEmpty()) {
			// If another system event already owns the connection, only join it. Announce the
			// state only if the connection is already established.
			if (isOtherEventEnabled()) {
				receivers.add(pid);
				if (AsyncHttpManager.getInstance().isConnected("system")) {
					sendConnectResult(true, 0);
				}
			} else {
				// Nobody else uses the connection, so it is opened in the background before the
				// first pid is recorded.
				AsyncHttpManager.getInstance().connectBackground("system", defaultAsyncTimeout);
				receivers.add(pid);
			}
		} else {
			// The duplicate check is needed only here, because the first add goes into an empty
			// list. A repeat call with the same pid adds nothing but still triggers the broadcast
			// below.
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
	 * An unknown pid or an empty list is a no-op that still returns true.
	 */
	public boolean removeReceiver(String pid) {
		if (!receivers.isEmpty()) {
			if (receivers.remove(pid)) {
				// Disconnect only on the transition to empty, and only if tray and animation
				// receivers are gone too.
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
	 * Uses the same action string as AsyncTrayEvent, because both report on the shared "system"
	 * connection. RESULT and STATE both carry result.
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
	 * Checks the two other users of the "system" connection.
	 */
	private boolean isOtherEventEnabled() {
		return (AsyncTrayEvent.getInstance().isEnabled() || AsyncAnimationEvent.getInstance().isEnabled());
	}
}
