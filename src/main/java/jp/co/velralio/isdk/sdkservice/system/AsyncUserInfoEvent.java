/*
 * Keeps a single shared list of product ids for user-info events and ties it to the "addressbook"
 * background connection. That connection is shared only with AsyncAddressbookEvent. The first pid
 * opens the connection unless AsyncAddressbookEvent already has receivers. Later pids join and, if
 * the connection is up, get a connect-state success broadcast. The connection closes when the last
 * pid leaves and AsyncAddressbookEvent is idle.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncUserInfoEvent {

	/**
	 * Event names related to extended addressbook info. None of them is used by the code in this
	 * class.
	 */
	public static final String EVENT_GET = "addressbook_get_extinfo";
	public static final String EVENT_SET = "addressbook_set_extinfo";
	public static final String EVENT_GET_ALL = "addressbook_get_all_extinfo";
	public static final String EVENT_UPDATE_ALL = "addressbook_update_all_extinfo";

	public static final String INTENT_EXTRA_KEY_PRODUCT_ID	= "PRODUCT_ID";
	public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING	= "RECEIVE_SETTING";

	public static final String INTENT_EXTRA_KEY_EXT_USER_INFO_INTERNAL_EVENT = "EXT_USER_INFO_INTERNAL_EVENT";

	public static final String EXT_USER_INFO_INTERNAL_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent.EXT_USER_INFO_INTERNAL_EVENT";

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "SYS:UIE:";

	public static final int NONE= 0;
	public static final int INVALID = NONE + 1;
	public static final int TIMEOUT = NONE + 2;
	public static final int BUSY	= NONE + 3;
	public static final int OLD		= NONE + 4;

// インスタンス
	private static AsyncUserInfoEvent instance = new AsyncUserInfoEvent();

// 保持用
	private ArrayList<String> receivers = new ArrayList<String>();
	/**
	 * Passed unchanged to connectBackground.
	 */
	protected int defaultAsyncTimeout = 370;

	public AsyncUserInfoEvent() {
	}

	public static AsyncUserInfoEvent getInstance() {
		return instance;
	}

	/**
	 * Always returns true. The connection state is delivered asynchronously by broadcast.
	 */
	public boolean addReceiver(String pid) {
		Log.d(TAG, PREFIX + "pid=" + pid + ",on");
		if (receivers.isEmpty()) {
			// The addressbook connection is already held by AsyncAddressbookEvent, so join it.
			// Broadcast only if connected.
			if (isOtherEventEnabled()) {
				receivers.add(pid);
				if (AsyncHttpManager.getInstance().isConnected("addressbook")) {
					sendConnectResult(true, 0);
				}
			} else {
				AsyncHttpManager.getInstance().connectBackground("addressbook", defaultAsyncTimeout);
				receivers.add(pid);
			}
		} else {
			// Duplicates are only checked here. A repeat pid still receives the state broadcast
			// when connected.
			if (!receivers.contains(pid)) {
				receivers.add(pid);
			}
			if (AsyncHttpManager.getInstance().isConnected("addressbook")) {
				sendConnectResult(true, 0);
			}
		}

		return true;
	}

	/**
	 * An unknown pid is ignored and the method still returns true.
	 */
	public boolean removeReceiver(String pid) {
		Log.d(TAG, PREFIX + "pid=" + pid + ",off");

		// 受信機能が起動している場合
		if (!receivers.isEmpty()) {
			if (receivers.remove(pid)) {
				// Disconnect only when this list becomes empty and AsyncAddressbookEvent has no
				// receivers.
				if (receivers.isEmpty() && !isOtherEventEnabled()) {
					AsyncHttpManager.getInstance().disconnect("addressbook");
				}
			}
		}

		return true;
	}

	public boolean isEnabled() {
		return !receivers.isEmpty();
	}

	/**
	 * Uses the addressbook-specific CONNECT_STATE action. RESULT and STATE both carry result.
	 */
	private void sendConnectResult(boolean result, int errorCode) {
		final String action = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE";
		final String KEY_RESULT = "RESULT";
		final String KEY_STATE = "STATE";
		final String KEY_ERROR_CODE = "ERROR_CODE";
		Intent broadcast = new Intent(action);
		broadcast.putExtra(KEY_RESULT, result);
		broadcast.putExtra(KEY_STATE, result);
		broadcast.putExtra(KEY_ERROR_CODE, errorCode);
		Log.i(TAG, PREFIX + "sendBroadcast:" + action + " res=" + result + ",err=" + errorCode);
		SdkService.getInstance().sendBroadcast(broadcast, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * The only other class consulted before this class opens or closes the "addressbook"
	 * connection.
	 */
	private boolean isOtherEventEnabled() {
		return (AsyncAddressbookEvent.getInstance().isEnabled());
	}
}
