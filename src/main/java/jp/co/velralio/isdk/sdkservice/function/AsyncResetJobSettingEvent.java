/*
 * Keeps a list of app IDs subscribed to the device's reset-job-setting event and keeps the
 * device-side subscription in step with that list. addReceiver and removeReceiver send a PUT to
 * the event list URL only when the list changes between empty and non-empty, and then start or
 * drop the background async connection for copy, scan or fax, chosen by which subclass this
 * instance is. Each PUT runs on its own executor with a wait bounded by defaultSyncTimeout, and
 * its outcome is kept in errorCode for getErrorCode. reconnectBackgroundReq retries the PUT on a
 * background thread, and stopReconnect ends those retries. Every access to the receiver list goes
 * through lockObj.
 */
package jp.co.velralio.isdk.sdkservice.function;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;
import jp.co.velralio.isdk.sdkservice.net.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncResetJobSettingEvent {

	public static final String EVENT_PATH = "/events";
	public static final String TARGET_PATH = EVENT_PATH + "/lists";
	public static final String SERVICE_HOME_PATH = "/rws/service";

	/**
	 * One of these values is stored in errorCode after each PUT attempt. A successful PUT sets it
	 * back to NONE.
	 */
	public static final int NONE = 0; // 変更要求不要
	public static final int INVALID = 1; // XXX 無効 (変更要求発行不可)
	public static final int TIMEOUT = 2; // タイムアウト (一定時間変更要求発行不可)
	public static final int BUSY = 3; // 処理中 (変更要求発行不可)
	public static final int OLD = 4; // 未対応 (変更要求発行不可)

	public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
	public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
	public static final String INTENT_EXTRA_KEY_RESET_SETTING_EVENT = "RESET_SETTING_EVENT";

	public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "FNC:RJE:";

	/**
	 * Eager singleton. The receivers list is non-empty exactly when the event is enabled (see
	 * isEnabled).
	 */
	private static AsyncResetJobSettingEvent instance = new AsyncResetJobSettingEvent();
	private ArrayList<String> receivers = new ArrayList<String>();
	private ArrayList<String> receiversBackup = null;
	private Object lockObj = new Object();
	protected String targetUrl = SdkService.getProtocol() + "://"
			+ SdkService.getHostPort() + SERVICE_HOME_PATH + "/copy" + TARGET_PATH;
	protected String eventUrl = SdkService.getProtocol() + "://"
			+ SdkService.getHostPort() + SERVICE_HOME_PATH + "/copy" + EVENT_PATH;
	/**
	 * In seconds. It is used both as the wait bound for one PUT and as the sleep between reconnect
	 * attempts. defaultAsyncTimeout is passed to connectBackground.
	 */
	protected int defaultSyncTimeout = 8;
	protected int defaultAsyncTimeout = 370;
	/**
	 * Written by the PUT task thread and the reconnect thread, and read by callers through
	 * getErrorCode. It holds only the latest outcome.
	 */
	protected int errorCode = NONE;
	private ExecutorService reconnectExecutor = null;

	public static AsyncResetJobSettingEvent getInstance() {
		return instance;
	}

	// 最後に発生したエラー種別を取得
	public int getErrorCode() {
		return errorCode;
	}

	// エベントの発行要求
	public boolean addReceiver(String pid) {
		boolean result = false;
		// While the function's AsyncEvent thread runs, nothing changes and false is returned with
		// BUSY.
		if (runningAsyncEventThread()) {
			errorCode = BUSY;
		} else {
			if (!isEnabled()) {
				// Before the first subscription PUT, this clears any pending reconnect of this
				// event and of its sibling events so they cannot race the new request.
				stopReconnect(false);
				// The pid is added only after the PUT succeeds, so a failed PUT leaves the list
				// empty and the reason in errorCode.
				if (asyncPutHttpRequest(pid, true)) {
					if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
						AsyncHttpManager.getInstance().connectBackground(
								"copy", defaultAsyncTimeout);
					} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
						AsyncHttpManager.getInstance().connectBackground(
								"scan", defaultAsyncTimeout);
					} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
						AsyncHttpManager.getInstance().connectBackground(
								"fax", defaultAsyncTimeout);
					}
					synchronized (lockObj) {
						receivers.add(pid);
					}
					result = true;
				}
			} else {
				// Already enabled, so no PUT is sent. A pid that is already present is not added
				// twice.
				synchronized (lockObj) {
					if (!receivers.contains(pid)) {
						receivers.add(pid);
					}
				}
				boolean isConnected = false;
				if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
					isConnected = AsyncHttpManager.getInstance().isConnected(
							"copy");
				} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
					isConnected = AsyncHttpManager.getInstance().isConnected(
							"scan");
				} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
					isConnected = AsyncHttpManager.getInstance().isConnected(
							"fax");
				}
				// connectBackground is not called again in this branch, so a caller joining an
				// existing connection gets the connect-result broadcast right away.
				if (isConnected) {
					sendConnectResult(true, NONE);
				}
				result = true;
			}
		}
		return result;
	}

	// エベントの発行要求(HTTP要求無し)
	public boolean addReceiverWithoutRequest(String pid) {
		// Returns true only when the list was empty before the add, meaning the caller is expected
		// to issue the device request itself. Otherwise it returns false.
		boolean result = false;
		if (!isEnabled()) {
			synchronized (lockObj) {
				receivers.add(pid);
			}

			result = true;
			Log.d(TAG, PREFIX + "addReceiverWithoutRequest add, return "
					+ result);
		} else {
			synchronized (lockObj) {
				if (!receivers.contains(pid)) {
					receivers.add(pid);
					Log.d(TAG, PREFIX + "addReceiverWithoutRequest add");
				}
			}
			result = false;
			Log.d(TAG, PREFIX + "addReceiverWithoutRequest return " + result);
		}

		return result;
	}

	// エベントの解除要求
	public boolean removeReceiver(String pid) {
		boolean result = false;
		if (runningAsyncEventThread()) {
			errorCode = BUSY;
		} else {
			// A PUT is sent only when removing this pid leaves the list empty. If the list was
			// already empty or other pids remain, the result is true without a request.
			if (isEnabled()) {
				synchronized (lockObj) {
					receivers.remove(pid);
				}
				if (!isEnabled()) {
					stopReconnect(false);
					if (asyncPutHttpRequest(pid, false)) {
						if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
							AsyncHttpManager.getInstance()
									.disconnect("copy");
						} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
							AsyncHttpManager.getInstance()
									.disconnect("scan");
						} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
							AsyncHttpManager.getInstance()
									.disconnect("fax");
						}
						result = true;
					} else {
						// The unsubscribe PUT failed, so the pid is put back and the list still
						// matches the device's active subscription.
						synchronized (lockObj) {
							receivers.add(pid);
						}
					}
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	// エベントの解除要求(HTTP要求無し)
	public boolean removeReceiverWithoutRequest(String pid) {
		// Returns true only when this pid was present and removing it emptied the list.
		boolean result = false;
		if (isEnabled()) {
			synchronized (lockObj) {
				if (receivers.remove(pid)) {
					if (receivers.isEmpty()) {
						result = true;
						Log.d(
								TAG,
								PREFIX
										+ "removeReceiverWithoutRequest remove, return "
										+ result);
					}
				}
			}
		}

		if (!result) {
			Log.d(TAG, PREFIX + "removeReceiverWithoutRequest return " + result);
		}
		return result;
	}

	// 監視対象のバックアップ
	public void backupReceiver() {
		synchronized (lockObj) {
			// The backup is a copy, so later changes to receivers do not affect it.
			receiversBackup = new ArrayList<String>();
			receiversBackup.addAll(receivers);
		}
	}

	// 監視対象のリストア
	public void restoreReceiver() {
		synchronized (lockObj) {
			if (receiversBackup != null) {
				// The backup list object itself becomes the live list and the backup is cleared,
				// so a second restore without a new backup does nothing.
				receivers = receiversBackup;
				receiversBackup = null;
			}
		}
	}

	// 監視対象のバックアップクリア
	public void removeReceiversBackup() {
		synchronized (lockObj) {
			if (receiversBackup != null) {
				receiversBackup = null;
			}
		}
	}

	// エベントの再接続要求(指定時間リトライ)
	public boolean reconnectBackgroundReq(final int timeout) {
		boolean result = false;

		// Starts retries only when receivers exist. It returns true even if the executor rejects
		// the task.
		if (isEnabled()) {
			// Only this instance's earlier retry thread is stopped before a new one replaces it.
			stopReconnect(true);
			reconnectExecutor = Executors.newSingleThreadExecutor();
			final AsyncResetJobSettingEvent event = this;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Integer division: for a timeout of 60 and defaultSyncTimeout of 8, retryMax
					// is 7 attempts, each waiting up to 8 s plus an 8 s sleep after a failure. A
					// timeout below 8 gives zero attempts.
					final int retryMax = timeout / defaultSyncTimeout;
					int retry = 0;
					boolean success = false;
					while (!success && retry < retryMax) {
						// The lock is held through the whole PUT, so add and remove calls block
						// for up to defaultSyncTimeout. The first pid in the list is used as the
						// application ID.
						synchronized (lockObj) {
							if (receivers.isEmpty()) {
								break;
							}
							success = asyncPutHttpRequest(
									receivers.get(0), true);
						}
						Log.w(TAG, PREFIX + "[" + getClass().getSimpleName()
								+ "] asyncPutHttpRequest() for reconnect : "
								+ success + "(err:" + errorCode + ")");
						if (success) {
							if (event instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
								AsyncHttpManager.getInstance().connectBackground(
										"copy", defaultAsyncTimeout);
							} else if (event instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
								AsyncHttpManager.getInstance().connectBackground(
										"scan", defaultAsyncTimeout);
							} else if (event instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
								AsyncHttpManager.getInstance().connectBackground(
										"fax", defaultAsyncTimeout);
							}
						} else {
							// INVALID ends the retries at once. TIMEOUT, BUSY and OLD are retried
							// until retryMax.
							if (errorCode == AsyncResetJobSettingEvent.INVALID) {
								break;
							}
							++retry;
							// shutdownNow from stopReconnect interrupts this sleep, which ends the
							// loop.
							try {
								Thread.sleep(defaultSyncTimeout * 1000);
							} catch (InterruptedException e) {
								Log.d(TAG, PREFIX
										+ "[" + getClass().getSimpleName()
										+ "] " + e.toString());
								break;
							}
						}
					}
				}
			};
			try {
				reconnectExecutor.execute(task);
			} catch (RejectedExecutionException e) {
				Log.w(TAG, PREFIX + "task.execute() " + e.toString());
			}
			result = true;
		}
		return result;
	}

	// HTTP要求を発行
	private boolean asyncPutHttpRequest(final String argPid,
			final boolean argStatus) {
		boolean result = false;

		final String pid = argPid;
		final boolean status = argStatus;

		Callable<Boolean> task = new Callable<Boolean>() {
			@SuppressWarnings("boxing")
			@Override
			public Boolean call() {
				// The first attempt uses the full body. Only an OLD result triggers one more
				// attempt with the reduced G1 body.
				Log.i(TAG, PREFIX + "asyncPutHttpRequest call() " + status);
				boolean result = putHttpRequest(pid,
						status, false);
				// エベントID変更対応を優先し, エラー時にリクエストボディをG1対応にして再度試行する
				if (!result && errorCode == OLD) {
					result = putHttpRequest(pid,
							status, true);
				}
				return result;
			}
		};

		// A new executor is created for each call and shut down after it. Its only role is to
		// bound the wait to defaultSyncTimeout seconds.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Boolean> future = null;
		try {
			future = executor.submit(task);
			result = future.get(defaultSyncTimeout, TimeUnit.SECONDS);
		} catch (CancellationException | InterruptedException e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			errorCode = TIMEOUT;
		} catch (ExecutionException e) {
			// An exception thrown inside putHttpRequest is reported as INVALID.
			errorCode = INVALID;
		} catch (TimeoutException e) {
			Log.w(TAG, PREFIX + "future TIMEOUT");
			// Interrupts the worker still waiting on the HTTP call before the timeout is reported.
			future.cancel(true);
			errorCode = TIMEOUT;
		}

		executor.shutdown();
		return result;
	}

	// HTTP要求を発行
	private boolean putHttpRequest(final String pid,
			final boolean status, final boolean isG1) {
		boolean result = false;

		Header[] headers = createRequestHeader(pid);
		HttpEntity body = createPutRequestBody(status, isG1);
		// A body that cannot be built returns false without touching errorCode, so the previous
		// value stays.
		if (body == null) {
			return result;
		}

		try {
			Log.i(TAG, PREFIX + EntityUtils.toString(body));
		} catch (IOException e) {
		}

		URI uri = null;
		try {
			uri = new URI(targetUrl);
		} catch (URISyntaxException e) {
			Log.e(TAG, PREFIX + e.toString());
			return result;
		}

		SyncHttpClient client = new SyncHttpClient(uri, "PUT", headers, body);

		try {
			// Status mapping: 200 gives NONE; 404 and 503 give BUSY; 400 gives OLD only for a
			// non-G1 body whose response matches isOldRequestError, otherwise BUSY; any other
			// status gives INVALID. I/O failures give TIMEOUT.
			int statusCode = client.request();
			if (statusCode == HttpStatus.SC_OK) {
				String response = client.getResponse();
				Log.i(TAG, PREFIX + "response body=" + response);
				errorCode = NONE;
				result = true;
			} else {
				if (statusCode == HttpStatus.SC_NOT_FOUND) {
					errorCode = BUSY;
				} else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					errorCode = INVALID;
				} else if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
					errorCode = BUSY;
				} else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
					if (isG1) {
						errorCode = BUSY;
					} else if (isOldRequestError(client.getResponse())) {
						errorCode = OLD;
					} else {
						errorCode = BUSY;
					}
				} else {
					errorCode = INVALID;
				}
			}
		} catch (ClientProtocolException e) {
			errorCode = TIMEOUT;
		} catch (IOException e) {
			errorCode = TIMEOUT;
		}

		return result;
	}

	// HTTPヘッダを生成
	protected Header[] createRequestHeader(String pid) {
		// X-Application-Id carries the pid, so the device ties the subscription to that app.
		HeaderGroup hGroup = new HeaderGroup();
		hGroup.addHeader(new BasicHeader("Host", SdkService.getHostPort()));
		hGroup.addHeader(new BasicHeader("Content-Type",
				"application/json; charset=utf-8"));
		hGroup.addHeader(new BasicHeader("X-Application-Id", pid));
		hGroup.addHeader(new BasicHeader("X-SS-Authorization",
				"JExvY2FsU3lzdGVtATo="));

		return hGroup.getAllHeaders();
	}

	// HTTPリクエストボディを作成
	protected HttpEntity createPutRequestBody(boolean status) {
		// The one-argument form always builds the G1 body.
		return createPutRequestBody(status, true);
	}

	// HTTPリクエストボディを作成 (G1対応)
	protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
		// Each PUT restates the sibling events' current enabled states, e.g.
		// {"jobEvent":true,"copyStatusEvent":false,"restartResetTimerEvent":false,"resetJobSettingEvent":true}.
		JSONObject jsonObj = new JSONObject();
		StringEntity entity = null;

		try {
			jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
			jsonObj.put("copyStatusEvent", AsyncAppState.getInstance()
					.isEnabled());

			// The G1 body leaves out both the reset timer key and resetJobSettingEvent, so status
			// is not sent at all in that form.
			if (!isG1) {
				jsonObj.put("restartResetTimerEvent",
						AsyncResetTimerEvent.getInstance().isEnabled());
			}

			if (!isG1) {
				jsonObj.put("resetJobSettingEvent", status);
			}

			String body = jsonObj.toString();
			entity = new StringEntity(body);
		} catch (JSONException e) {
			Log.e(TAG, PREFIX + e.toString());
			return null;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, PREFIX + e.toString());
			return null;
		}

		return entity;
	}

	// イベントの発行要求状態を取得
	public boolean isEnabled() {
		boolean result;
		synchronized (lockObj) {
			// Enabled means at least one receiver is registered.
			result = receivers.isEmpty() ? false : true;
		}
		return result;
	}

	// 接続完了通知
	private void sendConnectResult(boolean result, int errorCode) {
		String action = null;
		String resultKey = null;
		String stateKey = null;
		String errorKey = null;
		// The action name depends on the subclass. Both RESULT and STATE carry the same boolean.
		if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
			action = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
			action = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
			action = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		}
		Intent intent = new Intent(action);
		intent.putExtra(resultKey, result);
		intent.putExtra(stateKey, result);
		intent.putExtra(errorKey, errorCode);
		SdkService.getInstance().sendBroadcast(intent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "sendBroadcast:" + action);
	}

	private boolean isOldRequestError(String response) {
		boolean result = false;
		// Returns true only when the response's errors array has an entry whose message_id equals
		// error.invalid_param_value. A null response or malformed JSON gives false.
		if (response != null) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj.has("errors")) {
					JSONArray errorsArray = jsonObj.getJSONArray("errors");
					if (errorsArray != null) {
						for (int i = 0; i < errorsArray.length(); ++i) {
							JSONObject obj = errorsArray.getJSONObject(i);
							if (obj.has("message_id")) {
								String str = obj.getString("message_id");
								if (str != null
										&& str.equals("error.invalid_param_value")) {
									result = true;
									Log.w(TAG, PREFIX + "isOldRequestError return "
											+ result);
									break;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, PREFIX + "isOldRequestError "
						+ e.toString());
			}
			if (!result) {
				Log.w(TAG, PREFIX + "isOldRequestError return "
						+ result);
			}
		}
		return result;
	}

	// 再接続処理を停止
	public void stopReconnect(boolean argSelfOnly) {
		final boolean selfOnly = argSelfOnly;
		Log.d(TAG, PREFIX + "[" + this.getClass().getName() + "]stopReconnect "
				+ selfOnly);
		// shutdownNow interrupts a running retry thread. The executor field stays set, so later
		// calls simply shut it down again.
		if (reconnectExecutor != null) {
			reconnectExecutor.shutdownNow();
		}
		// With selfOnly false, the reconnects of this function's sibling event classes are also
		// stopped. Fax stops three more classes than copy and scan.
		if (!selfOnly) {
			if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
				jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState
						.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent
						.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent
						.getInstance().stopReconnect(true);
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
				jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState
						.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent
						.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent
						.getInstance().stopReconnect(true);
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState
						.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent
						.getInstance().stopReconnect(true);
				AsyncReceiveEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent
						.getInstance().stopReconnect(true);
				AsyncTelLineEvent.getInstance().stopReconnect(true);
				AsyncEmailEvent.getInstance().stopReconnect(true);
			}
		}
	}
	
	// SDKファンクション固有のAsyncEventスレッドが稼働中かどうかチェックする
	private boolean runningAsyncEventThread() {
		
		// The AsyncEvent thread checked is the one belonging to the same function as this
		// subclass.
		if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent) {
			return AsyncEvent.getInstance().getRunning();
		} else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent) {
			return jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.getInstance().getRunning();
		} else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent) {
			return jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.getInstance().getRunning();
		} else {
			// 通常発生しない
			return false;
		}
		
	}
}
