/*
 * Serves as a single shared point for system-level requests: it broadcasts system events to apps
 * holding the SDK permission, and it reports stored storage and model flags. It keeps a static
 * list of packages that hold a system-reset lock. Only while that list is non-empty, a
 * PollingThread sends an HTTP PUT to the local service about every five seconds. Each sleep-timer
 * reset and personal-information query runs on its own short-lived thread. That thread makes one
 * request through CatsClient and turns the response into a result broadcast. The lock methods and
 * the polling thread's failure cleanup all synchronize on the singleton, so lockList is only
 * changed under that monitor.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.CatsClient;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemManager {

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "SYS:MGR:";
	private static final String POLLING_PREFIX = "SYS:MGR:PTH:";

	public static final String SYSTEM_RESET_INFO = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";

	public static final String SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY";

	/**
	 * The three sysconfig flags use this encoding: 0 for no, 1 for yes, 2 for unknown. Each starts
	 * as unknown until a setter is called.
	 */
	private static final int VALUE_NEGATIVE = 0;
	private static final int VALUE_POSITIVE = 1;
	private static final int VALUE_UNKNOWN = 2;
	/**
	 * Polling status before any PUT has finished. It lies outside every HTTP code, so
	 * lockSystemReset can tell that a first request is still pending.
	 */
	private static final int SC_INITIAL = -1;

	private static final String JSON_KEY_RESULT = "result";
	private static final String JSON_KEY_VALUE = "value";
	private static final String JSON_KEY_PERSONAL_INFO_PROTECT = "personal_information_protect";

	/**
	 * Eagerly created singleton. The synchronized methods and PollingThread's cleanup block all
	 * lock this object.
	 */
	private static SystemManager instance = new SystemManager();
	/**
	 * Static list of packages that hold the reset lock. An entry is added before polling starts
	 * and removed on unlock or on a failed first PUT.
	 */
	private static ArrayList<String> lockList = new ArrayList<String>();

	/**
	 * These two are static with static accessors, while the other three flags are per-instance
	 * fields.
	 */
	private static int hddConnect = VALUE_UNKNOWN;
	private static int ramDiskConnect = VALUE_UNKNOWN;
	private int microSdExist = VALUE_UNKNOWN;
	private int solutionModel = VALUE_UNKNOWN;
	private int emmcEnable = VALUE_UNKNOWN;

	private PollingThread pollingThread = null;
	/**
	 * Built once, when the singleton is constructed, from the host and port at that moment. The
	 * query target "2" selects the auto-reset timer.
	 */
	private String targetUrl = "http://" + SdkService.getHostName() + ":"
			+ CatsClient.getPort() + SERVICE_PATH + AUTO_RESET_TIMER_RESET;

	private static final String SERVICE_PATH = "/service/systeminfo/system/reset_timer_req?target=";

	private static final String AUTO_LOGOUT_TIMER_RESET = "1";

	private static final String AUTO_RESET_TIMER_RESET = "2";

	private static final String SLEEP_TIMER_RESET = "4";

	/**
	 * Same base as targetUrl, but with target "4". Each ResetSleepTimerThread PUTs to this URL.
	 */
	private String resetSleepTimerTargetUrl = "http://" + SdkService.getHostName()
			+ ":" + CatsClient.getPort() + SERVICE_PATH + SLEEP_TIMER_RESET;

	public static SystemManager getInstance() {
		return instance;
	}

	/**
	 * Every send* broadcast below carries a receiver permission, so only apps holding it receive
	 * the event.
	 */
	public void sendSystemReset(Context context) {
		Intent intent = new Intent(SYSTEM_RESET_INFO);
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "SYSTEM_RESET_INFO broadcast");
	}

	public void sendShutdownReady(Context context) {
		Intent intent = new Intent(SHUTDOWN_READY);
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "SHUTDOWN_READY broadcast");
	}

	public void sendNetworkConnected(Context context, boolean status) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED");
		intent.putExtra("CONNECTED", status);
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "NETWORK_CONNECTED broadcast,status=" + status);
	}

	public void sendNotifyPanelBooted(Context context) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.NOTIFY_PANEL_BOOTED");
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "NOTIFY_PANEL_BOOTED broadcast");
	}

	public void sendControllerRebooted(Context context) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.CONTROLLER_REBOOTED");
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "CONTROLLER_REBOOTED broadcast");
	}

	/**
	 * Reports all five flags in one broadcast, with the requester's package name echoed. A flag
	 * that was never set is reported as 2.
	 */
	public void sendSysconfigResult(Context context, String packageName) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT");
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("HDD_CONNECT", getHddConnect());
		intent.putExtra("RAM_DISK_EXIST", getRamDiskConnect());
		intent.putExtra("MICROSD_EXIST", microSdExist);
		intent.putExtra("SOLUTION_MODEL", solutionModel);
		intent.putExtra("EMMC_ENABLE", emmcEnable);
		Log.i(TAG, PREFIX + "GET_SYSCONFIG_RESULT broadcast,pkg="
				+ packageName +",hdd=" + getHddConnect()
				+",ramdisk=" + getRamDiskConnect()
				+",microsd=" + microSdExist
				+",solution=" + solutionModel
				+",emmc=" + emmcEnable);
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	public static int getHddConnect() {
		return hddConnect;
	}

	/**
	 * Stores the value as given, with no mapping to 0/1/2, unlike the three setters below.
	 */
	public static void setHddConnect(int hddConnect) {
		SystemManager.hddConnect = hddConnect;
	}

	public static int getRamDiskConnect() {
		return ramDiskConnect;
	}

	public static void setRamDiskConnect(int ramDiskConnect) {
		SystemManager.ramDiskConnect = ramDiskConnect;
	}

	/**
	 * A null argument, or any value other than 0 or 1, becomes unknown. For example, 5 is stored
	 * as 2 and 1 is stored as 1.
	 */
	public void setMicroSdExist(Integer microSdExist) {
		if (microSdExist == null) {
			this.microSdExist = VALUE_UNKNOWN;
		} else if (microSdExist == 0) {
			this.microSdExist = VALUE_NEGATIVE;
		} else if (microSdExist == 1) {
			this.microSdExist = VALUE_POSITIVE;
		} else {
			this.microSdExist = VALUE_UNKNOWN;
		}
	}

	public void setSolutionModel(Integer solutionModel) {
		if (solutionModel == null) {
			this.solutionModel = VALUE_UNKNOWN;
		} else if (solutionModel == 0) {
			this.solutionModel = VALUE_NEGATIVE;
		} else if (solutionModel == 1) {
			this.solutionModel = VALUE_POSITIVE;
		} else {
			this.solutionModel = VALUE_UNKNOWN;
		}
	}

	public void setEmmcEnable(Integer emmcEnable) {
		if (emmcEnable == null) {
			this.emmcEnable = VALUE_UNKNOWN;
		} else if (emmcEnable == 0) {
			this.emmcEnable = VALUE_NEGATIVE;
		} else if (emmcEnable == 1) {
			this.emmcEnable = VALUE_POSITIVE;
		} else {
			this.emmcEnable = VALUE_UNKNOWN;
		}
	}

	/**
	 * SystemResetのロック
	 * 
	 * @param packageName パッケージ名
	 */
	public synchronized void lockSystemReset(Context context, String packageName) {
		// A null package gets failure (1) at once, and the lock list is left untouched.
		if (packageName == null) {
			Log.w(TAG, PREFIX + "lock failed. invalid package name");
			sendResult(1, packageName);
		} else {
			Log.i(TAG, PREFIX + "lockSystemReset name=" + packageName);
			// A package that locks again gets success with no new request, so locks do not stack.
			// One unlock releases it.
			if (lockList.contains(packageName)) {
				// 既にロックしている場合は成功
				sendResult(0, packageName);
			} else {
				// The package is added before the thread starts, so that the thread's failure path
				// can remove it again.
				lockList.add(packageName);
				if (pollingThread == null) {
					pollingThread = new PollingThread(packageName);
					Log.i(TAG, PREFIX + "pollingThread run");
					pollingThread.start();
					// PUTの結果はスレッドから発行する
				} else {
					// After a failed first PUT the thread ends, but the field still points to it,
					// so a dead thread is replaced by a new one.
					if (!pollingThread.isAlive()) {
						pollingThread = new PollingThread(packageName);
						Log.i(TAG, PREFIX + "pollingThread recreate run");
						pollingThread.start();
						// PUTの結果はスレッドから発行する
					} else {
						// 2回目以降のlock時はpollingThreadが存在するので直前のPUTの結果を返す
						int lastStatusCode = pollingThread.getStatusCode();
						if (lastStatusCode != HttpStatus.SC_OK) {
							lockList.remove(packageName);
						}
						sendResultFromStatusCode(lastStatusCode, packageName);
					}
				}
			}
		}
	}

	/**
	 * SystemResetのアンロック
	 * 
	 * @param packageName パッケージ名
	 */
	public synchronized void unlockSystemReset(Context context, String packageName) {
		Log.i(TAG, PREFIX + "unlockSystemReset name=" + packageName);
		// 自動リセットをしない情報を削除。
		boolean remove = lockList.remove(packageName);
		if (remove && lockList.isEmpty()) {
			if (pollingThread != null) {
				// 自動リセットをする情報がない場合はポーリングを終了する。
				Log.i(TAG, PREFIX + "pollingThread interrupt");
				pollingThread.interrupt();
				pollingThread = null;
			}
		}
	}

	/**
	 * SystemResetのロックチェック
	 * 
	 * @return 他にロックしているアプリ名が存在すれば「TRUE」 他にロックしているアプリ名が存在しなければ 「FALSE」
	 */
	public synchronized boolean isLockedSystemReset() {
		return !lockList.isEmpty();
	}

	/**
	 * ロックリストを取得する.
	 * 
	 * @return ロックリスト
	 */
	public synchronized List<String> getLocks() {
		// Returns a copy, so a caller cannot change lockList or see later changes to it.
		if (lockList.isEmpty()) {
			return Collections.emptyList();
		} else {
			return new ArrayList<String>(lockList);
		}
	}

	// 通知処理
	private void sendResult(int result, String packageName) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET_RESULT");
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("RESULT", result);

		Log.i(TAG, PREFIX + "LOCK_SYSTEM_RESET_RESULT broadcast,result=" + result);
		SdkService service = SdkService.getInstance();
		service.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * サービスの応答コードから API結果を通知
	 * 
	 * @param statusCode ステータスコード
	 * @param packageName パッケージ名
	 */
	private void sendResultFromStatusCode(int statusCode, String packageName) {
		// Only 200 maps to success (0). Every other code, including -1, 404, 500 and 400, maps to
		// 1. The branches differ only in the case they name.
		if (statusCode == HttpStatus.SC_OK) {
			sendResult(0, packageName);
		} else if (statusCode == SC_INITIAL) {
			// アクセス直前の場合.
			sendResult(1, packageName);
		} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
			// 指定されたターゲットが無い場合.
			sendResult(1, packageName);
		} else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			// 内部エラー.
			sendResult(1, packageName);
		} else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
			// ターゲットの値が不正の場合.
			sendResult(1, packageName);
		} else {
			// 異常応答(想定外の応答コード).
			sendResult(1, packageName);
		}
	}

	/**
	 * Result codes sent in the sleep-timer reply. DISCONNECTED means no request was sent.
	 */
	private static final int INVALID_PARAM = 2;
	private static final int NOT_SUPPORT = 1;
	private static final int SUCCESS = 0;
	private static final int DISCONNECTED = 3;
	private static final int INTERNAL_ERROR = 4;

	/**
	 * DETAIL values for the personal-info reply when no usable server result exists. These are 1
	 * for not connected and -1 for a failed request or an unreadable reply.
	 */
	private static final int DETAIL_NOT_COMMUNICATE = 1;
	private static final int DETAIL_OTHER_ERROR = -1;

	public void resetSleepTimer(String packageName) {
		Log.i(TAG, PREFIX + "resetSleepTimer packageName=" + packageName);
		// A null package is answered at once on the caller's thread. Any other value starts its
		// own thread per call.
		if (packageName == null) {
			sendResetSleepTimerResult(packageName, INVALID_PARAM);
		} else {
			ResetSleepTimerThread thread = new ResetSleepTimerThread(packageName);
			thread.start();
		}
	}

	private void sendResetSleepTimerResult(String packageName, int result) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.RES_RESET_SLEEP_TIMER");
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("RESULT", result);

		Log.i(TAG, PREFIX + "RES_RESET_SLEEP_TIMER broadcast,result=" + result);
		SdkService service = SdkService.getInstance();
		service.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	public void getPersonalInfoProtectSetting(Context context, Intent intent) {
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		// A null or empty package name is only logged. No reply broadcast is sent.
		if (packageName == null || packageName.isEmpty()) {
			Log.w(TAG, PREFIX + "invalid package name");
		} else {
			GetPersonalInfoProtectSettingThread thread = new GetPersonalInfoProtectSettingThread(
					packageName);
			thread.start();
		}
	}

	private void sendPersonalInfoProtectSetting(String packageName, String json) {
		// A null body means the GET failed or returned something other than 200, so the reply has
		// detail -1.
		if (json == null) {
			sendPersonalInfoProtectSetting(packageName, DETAIL_OTHER_ERROR);
		} else {
			try {
				// For example, {"personal_information_protect":{"result":0,"value":1}} gives
				// RESULT true, DETAIL 0 and VALUE 1. Any nonzero result gives RESULT false with
				// that code as DETAIL.
				JSONObject personalInfoJson = new JSONObject(json)
						.getJSONObject(JSON_KEY_PERSONAL_INFO_PROTECT);
				int detail = personalInfoJson.getInt(JSON_KEY_RESULT);
				// A missing "value" key is not an error. In contrast, a missing object or a
				// missing "result" key throws and becomes detail -1.
				int value = 999; // 値が無い場合の既定値
				if (personalInfoJson.has(JSON_KEY_VALUE)) {
					value = personalInfoJson.getInt(JSON_KEY_VALUE);
				}
				sendPersonalInfoProtectSetting(packageName, detail == 0, detail, value);
			} catch (JSONException e) {
				Log.w(TAG, PREFIX + e.toString());
				sendPersonalInfoProtectSetting(packageName, DETAIL_OTHER_ERROR);
			}
		}
	}

	/**
	 * Failure form: RESULT false with the given detail. The value is unused because VALUE is only
	 * added on success.
	 */
	private void sendPersonalInfoProtectSetting(String packageName, int detail) {
		sendPersonalInfoProtectSetting(packageName, false, detail, 999);
	}

	private void sendPersonalInfoProtectSetting(String packageName, boolean result,
			int detail, int value) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.RES_GET_PERSONAL_INFORMATION_PROTECT");
		// Addressed to the requesting package, so the reply is delivered only there.
		intent.setPackage(packageName);
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("RESULT", result);
		intent.putExtra("DETAIL", detail);
		StringBuilder sb = new StringBuilder();
		sb.append("send RES_GET_PERSONAL_INFO_PROTECT:");
		sb.append("pkg=").append(packageName).append(",");
		sb.append("res=").append(result).append(",");
		sb.append("dtl=").append(detail);
		if (result) {
			intent.putExtra("VALUE", value);
			sb.append(",val=").append(value);
		}
		Log.i(TAG, PREFIX + sb.toString());
		SdkService service = SdkService.getInstance();
		service.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
	}

	class GetPersonalInfoProtectSettingThread extends Thread {
		private final String packageName;
		private static final String PATH = "/service/systeminfo/system/get_personal_information_protect";
		/**
		 * Built per thread from the current host and port, unlike the singleton's URLs, which are
		 * fixed when the singleton is constructed.
		 */
		private final String targetUri = "http://" + SdkService.getHostName() + ":"
				+ CatsClient.getPort() + PATH;

		public GetPersonalInfoProtectSettingThread(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void run() {
			Log.d(TAG, PREFIX + "get personal info protect start");
			String json = null;
			SdkService service = SdkService.getInstance();
			// Without a connection no request is made, and the reply carries detail 1.
			if (!service.isConnected()) {
				Log.i(TAG, PREFIX + "isConnected is false, do not request");
				sendPersonalInfoProtectSetting(packageName, DETAIL_NOT_COMMUNICATE);
			} else {
				json = getRequest();
				sendPersonalInfoProtectSetting(packageName, json);
			}
			Log.d(TAG, PREFIX + "get personal info protect finish");
		}

		private String getRequest() {
			// HTTPヘッダの設定
			HeaderGroup hGroup = new HeaderGroup();
			hGroup.addHeader(new BasicHeader(HTTP.CONTENT_TYPE,
					"text/plain; charset=utf-8"));
			Header[] headers = hGroup.getAllHeaders();
			URI uri;
			try {
				uri = new URI(targetUri);
			} catch (URISyntaxException e) {
				Log.w(TAG, PREFIX + e.toString());
				return null;
			}
			Log.i(TAG, PREFIX + "start cats access");

			CatsClient client = new CatsClient(uri, HttpGet.METHOD_NAME, headers, null);
			String jsonData = null;

			try {
				int status = client.request();
				Log.i(TAG, PREFIX + "status=" + status);
				// Only 200 keeps the body. Every other status, or an exception, leaves jsonData
				// null.
				switch (status) {
				case HttpStatus.SC_OK:
					jsonData = client.getResponse();
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					break;
				case -1:
					break;
				case 404:
					// Fall Through
				default:
					break;
				}
			} catch (ClientProtocolException e) {
				Log.i(TAG, PREFIX + e.toString());
			} catch (IOException e) {
				Log.i(TAG, PREFIX + e.toString());
			}
			return jsonData;
		}
	}

	class ResetSleepTimerThread extends Thread {
		private String packageName = null;

		public ResetSleepTimerThread(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void run() {
			Log.i(TAG, PREFIX + "reset sleep timer start");
			int result;
			SdkService service = SdkService.getInstance();
			// The connection check comes first, so a disconnected service always yields result 3
			// and never a request.
			if (!service.isConnected()) {
				Log.i(TAG, PREFIX + "isConnected is false, do not request");
				result = DISCONNECTED;
			} else {
				int statusCode = putRequest();
				// For example, 200 becomes 0, 404 becomes 1 and 400 becomes 2. 500, -1, any other
				// code, and a failed request all become 4.
				switch (statusCode) {
				case HttpStatus.SC_OK:
					result = SUCCESS;
					break;
				case HttpStatus.SC_NOT_FOUND:
					result = NOT_SUPPORT;
					break;
				case HttpStatus.SC_BAD_REQUEST:
					result = INVALID_PARAM;
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				case DETAIL_OTHER_ERROR:
				default:
					result = INTERNAL_ERROR;
					break;
				}
			}
			sendResetSleepTimerResult(packageName, result);
			Log.i(TAG, PREFIX + "reset sleep timer finish");
		}

		private int putRequest() {
			// HTTPヘッダの設定
			HeaderGroup hGroup = new HeaderGroup();
			hGroup.addHeader(new BasicHeader(HTTP.CONTENT_TYPE,
					"text/plain; charset=utf-8"));
			Header[] headers = hGroup.getAllHeaders();
			URI uri;
			try {
				uri = new URI(resetSleepTimerTargetUrl);
			} catch (URISyntaxException e) {
				Log.w(TAG, PREFIX + e.toString());
				return HttpStatus.SC_INTERNAL_SERVER_ERROR;
			}
			Log.i(TAG, PREFIX + "PUT " + uri);
			CatsClient client = new CatsClient(uri, HttpPut.METHOD_NAME, headers, null);
			// Starts at 500, so a thrown exception is reported as an internal error.
			int statusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			try {
				statusCode = client.request();
			} catch (ClientProtocolException e) {
				Log.i(TAG, PREFIX + e.toString());
			} catch (IOException e) {
				Log.i(TAG, PREFIX + e.toString());
			}
			return statusCode;
		}
	}

	class PollingThread extends Thread {
		private String packageName = null;

		/**
		 * Volatile because lockSystemReset reads it from another thread while this thread writes
		 * it after each PUT.
		 */
		protected volatile int statusCode = SC_INITIAL;

		/**
		 * サービスの応答コード取得
		 * 
		 * @return 応答コード
		 */
		public int getStatusCode() {
			return statusCode;
		}

		public PollingThread(String pName) {
			packageName = pName;
		}

		@Override
		public void run() {
			Log.i(TAG, POLLING_PREFIX + "polloing start");
			// Only the first PUT decides whether the lock succeeded. Later PUTs in the loop do not
			// change the reported result.
			boolean result = putRequest();
			if (result) {
				// 結果を返す。
				sendResult(0, packageName);
				// 割り込まれるまで一定間隔でPUTを繰り返す
				while (!isInterrupted()) {
					try {
						// interrupt() either wakes this sleep with an exception or, if it arrives
						// during a PUT, leaves the flag set so the loop check ends the thread.
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						Log.i(TAG, POLLING_PREFIX + "interrupted, polloing end");
						return;
					}
					// The result is ignored: a failed poll does not release any locks, and polling
					// continues.
					putRequest();
				}
				Log.i(TAG, POLLING_PREFIX + "interrupted, polloing end");
			} else {
				// ロック失敗.
				sendResultFromStatusCode(statusCode, packageName);
				// 他のアプリのlockも解除されないようにsynchronizedする。
				synchronized (instance) {
					// lockSystemReset()で追加したpackageNameをremoveする。
					if (lockList != null) {
						Log.i(TAG, POLLING_PREFIX + "lockList remove " + packageName);
						lockList.remove(packageName);
					}
				}
				Log.i(TAG, POLLING_PREFIX + "polloing end");
			}
		}

		private boolean putRequest() {
			// When the service is not connected, no PUT is sent but true is returned, and
			// statusCode keeps its previous value.
			boolean isSuccessHttpPut = true;
			SdkService service = SdkService.getInstance();
			if (!service.isConnected()) {
				Log.i(TAG, POLLING_PREFIX + "isConnected is false, do not request");
			} else {
				HeaderGroup hGroup = new HeaderGroup();
				hGroup.addHeader(new BasicHeader(HTTP.CONTENT_TYPE,
						"text/plain; charset=utf-8"));
				Header[] headers = hGroup.getAllHeaders();
				URI uri;
				try {
					uri = new URI(targetUrl);
				} catch (URISyntaxException e) {
					Log.w(TAG, POLLING_PREFIX + e.toString());
					return false;
				}
				Log.i(TAG, POLLING_PREFIX + "PUT " + uri);
				CatsClient client = new CatsClient(uri, HttpPut.METHOD_NAME, headers, null);
				try {
					// On an exception, statusCode keeps its previous value, which is -1 before any
					// reply. The return value is false either way.
					statusCode = client.request();
				} catch (ClientProtocolException e) {
					isSuccessHttpPut = false;
				} catch (IOException e) {
					isSuccessHttpPut = false;
				}
				if (statusCode != HttpStatus.SC_OK) {
					isSuccessHttpPut = false;
				}
			}
			return isSuccessHttpPut;
		}
	}

	/**
	 * 定周期の応答確認間隔の設定 インターバルを5秒に設定
	 */
	long interval = 5000;

}
