/*
 * Manages three separate receiver lists of product ids, one each for image-log, device-log and
 * change-setting events, over one "log" background connection. setReceiveSetting reads a Bundle in
 * which each event flag is optional. It rejects a missing PRODUCT_ID and answers a request with no
 * flags at once. Otherwise it hands the flags to execReceiveSetting on a new thread. That method
 * is synchronized, so concurrent requests apply one at a time. It adds or removes the pid per flag
 * and broadcasts the setting result. It then opens or closes the connection only when "any list
 * non-empty" changes. If that state is unchanged, it rebroadcasts the current connection state
 * instead.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncLogEvent {

	public static final String SERVICE_HOME_PATH = "/rws/log/printerlog";
	public static final String EVENT_PATH = "/events";
	/**
	 * "/rws/log/printerlog/events" appended to SdkService's protocol and host-port, computed at
	 * class load.
	 */
	public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + EVENT_PATH;

	public static final String EVENT_IMAGE_LOG			= "image_log_event";
	public static final String EVENT_DEVICE_LOG			= "device_log_event";
	public static final String EVENT_CHANGE_SETTING		= "change_setting_event";

	public static final String INTENT_EXTRA_KEY_PRODUCT_ID	= "PRODUCT_ID";
	public static final String INTENT_EXTRA_KEY_IMAGE_LOG_EVENT	= "IMAGE_LOG_EVENT";
	public static final String INTENT_EXTRA_KEY_DEVICE_LOG_EVENT	= "DEVICE_LOG_EVENT";
	public static final String INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT = "CHANGE_SETTING_EVENT";

	public static final String IMAGE_LOG_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.IMAGE_LOG_EVENT";
	public static final String DEVICE_LOG_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.DEVICE_LOG_EVENT";
	public static final String CHANGE_SETTING_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.CHANGE_SETTING_EVENT";

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "SYS:LOG:";

	/**
	 * Result codes 0 to 4. INVALID is sent when PRODUCT_ID is absent.
	 */
	public static final int NONE= 0;
	public static final int INVALID = NONE + 1;
	public static final int TIMEOUT = NONE + 2;
	public static final int BUSY = NONE + 3;
	public static final int OLD = NONE + 4;

// インスタンス
	private static AsyncLogEvent instance = new AsyncLogEvent();

// 保持用
	private ArrayList<String> receiversImageLog = new ArrayList<String>();
	/**
	 * Each list holds a pid at most once, because addReceiver checks contains before adding to a
	 * non-empty list.
	 */
	private ArrayList<String> receiversDeviceLog = new ArrayList<String>();
	private ArrayList<String> receiversChangeSetting = new ArrayList<String>();
	/**
	 * Timeout value handed directly to connectBackground.
	 */
	protected int defaultAsyncTimeout = 370;

	public AsyncLogEvent() {
	}

	public static AsyncLogEvent getInstance() {
		return instance;
	}

	/**
	 * Each flag stays null when its key is absent, and null means "leave this event unchanged".
	 * That is why Boolean is used here instead of boolean.
	 */
	public void setReceiveSetting(Bundle extras) {
		String pid				= null;
		Boolean on_image_log	= null;
		Boolean on_device_log	= null;
		Boolean on_change		= null;

		if (extras != null) {
			if (extras.containsKey("PRODUCT_ID")) {
				// String.valueOf turns a null value into the text "null", so pid is non-null
				// whenever the key exists.
				pid = String.valueOf(extras.getString("PRODUCT_ID"));
			}
			if (extras.containsKey("RECEIVE_IMAGE_LOG_EVENT")) {
				// Bundle.getBoolean returns false if the value is not a boolean.
				on_image_log = extras.getBoolean("RECEIVE_IMAGE_LOG_EVENT");
			}
			if (extras.containsKey("RECEIVE_DEVICE_LOG_EVENT")) {
				on_device_log = extras.getBoolean("RECEIVE_DEVICE_LOG_EVENT");
			}
			if (extras.containsKey("RECEIVE_CHANGE_SETTING_EVENT")) {
				on_change = extras.getBoolean("RECEIVE_CHANGE_SETTING_EVENT");
			}
		}

		// Final copies so the anonymous Runnable below can capture them.
		final String fpid					= pid;
		final Boolean fon_image_log			= on_image_log;
		final Boolean fon_device_log		= on_device_log;
		final Boolean fon_change_setting	= on_change;
		Log.i(TAG, PREFIX + "setReceiveSetting pid=" + fpid + ",imageLog=" + on_image_log + ",deviceLog=" + on_device_log + ",changeSetting=" + on_change);
		// Without a pid the reply is INVALID and carries no PRODUCT_ID. With no flags it succeeds
		// with NONE right away, and neither the lists nor the connection change.
		if (fpid == null) {
			sendSettingResult(false, INVALID, fpid);
		} else if (on_image_log == null && on_device_log == null && on_change == null) {
			sendSettingResult(true, NONE, fpid);
		} else {
			// A new thread is started for each request. Ordering between requests comes only from
			// execReceiveSetting being synchronized.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					execReceiveSetting(fpid, fon_image_log, fon_device_log, fon_change_setting);
				}
			});
			th.start();
		}
	}

	private synchronized void execReceiveSetting(String pid, Boolean on_image_log, Boolean on_device_log, Boolean on_change) {
		Log.d(TAG, PREFIX + "execReceiveSetting start");
		// Snapshot taken before any change, so the code can detect a transition across all three
		// lists together.
		final boolean beforeSetting = isAnyEventEnabled();
		if (on_image_log != null) {
			if (on_image_log.booleanValue()) {
				addReceiver(pid, INTENT_EXTRA_KEY_IMAGE_LOG_EVENT);
			} else {
				removeReceiver(pid, INTENT_EXTRA_KEY_IMAGE_LOG_EVENT);
			}
		}
		if (on_device_log != null) {
			if (on_device_log.booleanValue()) {
				addReceiver(pid, INTENT_EXTRA_KEY_DEVICE_LOG_EVENT);
			} else {
				removeReceiver(pid, INTENT_EXTRA_KEY_DEVICE_LOG_EVENT);
			}
		}
		if (on_change != null) {
			if (on_change.booleanValue()) {
				addReceiver(pid, INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT);
			} else {
				removeReceiver(pid, INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT);
			}
		}

		final boolean currentSetting = isAnyEventEnabled();
		// The success result is sent before any connect or disconnect, and always with error code
		// 0.
		sendSettingResult(true, 0, pid);

		// Example: all lists empty (before false), then image log turned on (current true), so
		// connectBackground runs. Removing the last pid of the only non-empty list flips true to
		// false and disconnects. Any request that leaves the state as it was just reports
		// isConnected.
		if (currentSetting == beforeSetting) {
			sendConnectResult(AsyncHttpManager.getInstance().isConnected("log"), 0);
		} else {
			if (currentSetting) {
				AsyncHttpManager.getInstance().connectBackground("log", defaultAsyncTimeout);
			} else {
				AsyncHttpManager.getInstance().disconnect("log");
			}
		}

		Log.d(TAG, PREFIX + "execReceiveSetting end");
	}

	/**
	 * A pid already present is skipped. Unknown event keys fall through addPid without effect.
	 */
	private void addReceiver(String pid, String event) {
		Log.d(TAG, PREFIX+"pid="+pid+",on");
		// 受信機能が起動していない場合
		if (!isEnabled(event)) {
			addPid(event, pid);
			Log.d(TAG, PREFIX + "addReceiver first add");
		}
		// 受信機能が起動している場合
		else {
			if (containsPid(event, pid)) {
				Log.d(TAG, PREFIX + "addReceiver not add, pid already exist");
				return;
			} else {
				addPid(event, pid);
				Log.d(TAG, PREFIX + "addReceiver add, another pid exist");
			}
		}
	}

	/**
	 * Changes only the list for this event, and its branches differ only in what they log. The
	 * connection decision is left to execReceiveSetting.
	 */
	private void removeReceiver(String pid, String event) {
		Log.d(TAG, PREFIX+"pid="+pid+",off");
		if (isEnabled(event)) {
			if (removePid(event, pid)) {
				if (!isEnabled(event)) {
					Log.d(TAG, PREFIX + "removeReceiver remove, receiver empty");
				} else {
					Log.d(TAG, PREFIX + "removeReceiver remove, but another pid exist");
				}
			} else {
				Log.d(TAG, PREFIX + "removeReceiver not remove, another pid exist");
			}
		} else {
			Log.d(TAG, PREFIX + "removeReceiver not remove, receiver already empty");
		}
	}

	/**
	 * event must be non-null because equals is called on it. Unknown keys report false.
	 */
	public boolean isEnabled(String event) {
		boolean rc = false;
		if (event.equals(INTENT_EXTRA_KEY_IMAGE_LOG_EVENT)) {
			if (!receiversImageLog.isEmpty()) {
				rc = true;
			}
		} else if (event.equals(INTENT_EXTRA_KEY_DEVICE_LOG_EVENT)) {
			if (!receiversDeviceLog.isEmpty()) {
				rc = true;
			}
		} else if (event.equals(INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT)) {
			if (!receiversChangeSetting.isEmpty()) {
				rc = true;
			}
		}
		return rc;
	}

	private void addPid(String event, String pid) {
		if (event.equals(INTENT_EXTRA_KEY_IMAGE_LOG_EVENT)) {
			receiversImageLog.add(pid);
		} else if (event.equals(INTENT_EXTRA_KEY_DEVICE_LOG_EVENT)) {
			receiversDeviceLog.add(pid);
		} else if (event.equals(INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT)) {
			receiversChangeSetting.add(pid);
		}
	}

	/**
	 * Returns false for an unknown event key.
	 */
	private boolean containsPid(String event, String pid) {
		boolean rc = false;
		if (event.equals(INTENT_EXTRA_KEY_IMAGE_LOG_EVENT)) {
			rc = receiversImageLog.contains(pid);
		} else if (event.equals(INTENT_EXTRA_KEY_DEVICE_LOG_EVENT)) {
			rc = receiversDeviceLog.contains(pid);
		} else if (event.equals(INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT)) {
			rc = receiversChangeSetting.contains(pid);
		}
		return rc;
	}

	/**
	 * Returns true only if the pid was in the list for that event. ArrayList.remove(Object)
	 * removes the first match.
	 */
	private boolean removePid(String event, String pid) {
		boolean rc = false;
		if (event.equals(INTENT_EXTRA_KEY_IMAGE_LOG_EVENT)) {
			rc = receiversImageLog.remove(pid);
		} else if (event.equals(INTENT_EXTRA_KEY_DEVICE_LOG_EVENT)) {
			rc = receiversDeviceLog.remove(pid);
		} else if (event.equals(INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT)) {
			rc = receiversChangeSetting.remove(pid);
		}
		return rc;
	}

	/**
	 * Short-circuits at the first non-empty list.
	 */
	private boolean isAnyEventEnabled() {
		return isEnabled(INTENT_EXTRA_KEY_IMAGE_LOG_EVENT) || isEnabled(INTENT_EXTRA_KEY_DEVICE_LOG_EVENT) || isEnabled(INTENT_EXTRA_KEY_CHANGE_SETTING_EVENT);
	}

	/**
	 * Protected, unlike sendConnectResult. PRODUCT_ID is added only for a non-null pid.
	 */
	protected void sendSettingResult(boolean result, int errorCode, String pid) {
		final String action = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.RECEIVE_LOG_EVENT_RESULT";
		final String KEY_RESULT = "RESULT";
		final String KEY_ERROR_CODE = "ERROR_CODE";
		final String KEY_PRODUCT_ID = "PRODUCT_ID";
		Intent broadcast = new Intent(action);
		broadcast.putExtra(KEY_RESULT, result);
		broadcast.putExtra(KEY_ERROR_CODE, errorCode);
		if (pid != null) {
			broadcast.putExtra(KEY_PRODUCT_ID, pid );
		}
		Log.i(TAG, PREFIX + "sendBroadcast:" + action + " res=" + result + ",err=" + errorCode + ",pid=" + pid);
		SdkService.getInstance().sendBroadcast(broadcast, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * Its action differs from the system classes' CONNECT_STATE, so log-connection state is
	 * reported separately.
	 */
	private void sendConnectResult(boolean result, int errorCode) {
		final String action = "jp.co.velralio.isdk.sdkservice.system.AsyncLogConnection.CONNECT_STATE";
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
}
