/*
 * Keeps a per-feature list of receiver product IDs and uses it to turn an event subscription on or
 * off through a device web service. The first registration sends a PUT with a JSON state-change
 * body and, if the PUT succeeds, starts a background connection for copy, scan, print or fax.
 * Which one is chosen by the runtime subclass. Removing the last receiver sends the opposite PUT
 * and disconnects. Each PUT runs on a short-lived single-thread executor, bounded by
 * defaultSyncTimeout seconds, and is retried once in the G1 body shape when a 400 response marks
 * it as old-format. State shared across threads is the receivers list guarded by lockObj, the last
 * errorCode, and a reconnect executor that repeats the PUT until it succeeds or a stop condition
 * is hit.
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
import jp.co.velralio.isdk.sdkservice.function.print.AsyncGroupPrintEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent;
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

/**
 * アプリの状態イベントを非同期通信で受信するためのクラス
 */
public class AsyncAppState {
	/**
	 * エラーが発生していないことを示す。
	 */
	public static final int NONE = 0;
	/**
	 * 要求が不正またはエラーとなったことを示す。
	 */
	public static final int INVALID = 1;
	/**
	 * ネットワーク障害の発生を示す。
	 */
	public static final int TIMEOUT = 2;
	/**
	 * 別のアプリからの接続中または処理中であることを示す。
	 */
	public static final int BUSY = 3;
	/**
	 * SmartSDKの前のバージョンで未サポートの状態変更要求が含まれる場合。
	 */
	public static final int OLD = 4;
	/**
	 * {@link #addReceiver(String)}結果通知ブロードキャストによるエラーコードの通知に使用するキー定義。
	 */
	public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    /**
     * アプリ状態の通知に使用するキー定義。
     */
	public static final String INTENT_EXTRA_KEY_APP_STATE = "APP_STATE";
	/**
	 * アプリケーションIDを通知するキー定義。
	 */
	public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";
	public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "FNC:APP:";
	/**
	 * Eagerly created shared instance handed out by getInstance; the feature subclasses are
	 * reached through their own getInstance calls, as stopReconnect shows.
	 */
	private static AsyncAppState instance = new AsyncAppState();
	/**
	 * Product IDs of registered receivers; a non-empty list is what isEnabled reports as enabled.
	 * Order matters because the reconnect task always sends its PUT with the first entry. Reads
	 * and writes in this class take lockObj.
	 */
	private ArrayList<String> receivers = new ArrayList<String>();
	/**
	 * Snapshot taken by backupReceiver; null means there is no backup to restore.
	 */
	private ArrayList<String> receiversBackup = null;
	private Object lockObj = new Object();
	protected String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events/lists";
	protected String eventUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + "/rws/service/copy/events";
	/**
	 * Result of the most recent request, one of NONE, INVALID, TIMEOUT, BUSY or OLD. It is written
	 * by putHttpRequest and asyncPutHttpRequest, and also from the reconnect thread.
	 */
	protected int errorCode = NONE;
	/** @hide */
	protected int defaultSyncTimeout = 8;
	/** @hide */
	protected int defaultAsyncTimeout = 370;
	/**
	 * Null until the first reconnectBackgroundReq call. Each reconnect call replaces it with a new
	 * executor, and stopReconnect shuts it down.
	 */
	private ExecutorService reconnectExecutor = null;
	/** @hide */
	public static final String SERVICE_HOME_PATH = "/rws/service";
	/** @hide */
	public static final String EVENT_PATH = "/events";
	/** @hide */
	public static final String TARGET_PATH = "/events/lists";
	/**
	 * 自身のクラスのインスタンスを取得する。
	 * @return インスタンス
	 */
	public static AsyncAppState getInstance() {
		return instance;
	}
	/**
	 * 最後に発生したエラーコードを取得する。
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * レシーバ登録を実行する。<br>
	 * 未登録の場合は状態変更要求を送信し、成功すれば接続通信を開始する。<br>
	 * 既に登録済みの場合はレシーバを追加し、接続済みであれば接続結果を通知する。<br>
	 * イベント処理スレッドが実行中の場合はBUSYとなり、falseを返す。
	 * @param pid ProductId
	 * @return 登録に成功した場合はtrue
	 */
	public boolean addReceiver(String pid) {
		boolean ok = false;
		// The BUSY check comes first, so nothing is sent or registered while the feature's
		// event-processing thread is running.
		if (this.runningAsyncEventThread()) {
			this.errorCode = BUSY;
		} else if (!isEnabled()) {
			//初回登録する場合に備え、再接続スレッドを停止する。
			this.stopReconnect(false);
			//リクエストを送付する
			if (this.asyncPutHttpRequest(pid, true) == true) {
				//リクエストOKの場合、接続通信を開始する。
				if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
					//コピー通信
					AsyncHttpManager.getInstance().connectBackground("copy", this.defaultAsyncTimeout);
				} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
					//スキャン通信
					AsyncHttpManager.getInstance().connectBackground("scan", this.defaultAsyncTimeout);
				} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState ||
						this instanceof AsyncPrinterInfoEvent) {
					//プリント通信
					AsyncHttpManager.getInstance().connectBackground("print", this.defaultAsyncTimeout);
				} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState ||
						this instanceof AsyncTelLineEvent || this instanceof AsyncEmailEvent) {
					//ファクス通信
					AsyncHttpManager.getInstance().connectBackground("fax", this.defaultAsyncTimeout);
				}
				// The pid is added only after a successful PUT, so on failure isEnabled stays
				// false and the next call repeats the whole request; errorCode then holds the
				// reason.
				synchronized(lockObj) {
					receivers.add(pid);
					ok = true;
				}
			}
		} else {
			/**
			 * 既にリスナ登録されている状態で、更に本メソッドが実施された場合は、
			 * 接続済みであれば接続結果も通知する。
			 */
			//登録しておくだけ
			synchronized(lockObj) {
				// Guards against duplicates on the already-enabled path; a repeated pid is neither
				// added again nor re-requested.
				if (!receivers.contains(pid)) {
					receivers.add(pid);
				}
			}
			// Stays false for a class that matches no branch, so no broadcast is sent in that
			// case.
			boolean isConnected = false;
			if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
				//コピー通信
				isConnected = AsyncHttpManager.getInstance().isConnected("copy");
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
				//スキャン通信
				isConnected = AsyncHttpManager.getInstance().isConnected("scan");
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState ||
					this instanceof AsyncPrinterInfoEvent) {
				//プリント通信
				isConnected = AsyncHttpManager.getInstance().isConnected("print");
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState ||
					this instanceof AsyncTelLineEvent || this instanceof AsyncEmailEvent) {
				//ファクス通信
				isConnected = AsyncHttpManager.getInstance().isConnected("fax");
			}
			// A receiver that joins after the connection is already up gets the result at once, as
			// a broadcast with result true and error code 0.
			if (isConnected == true) {
				//接続完了済みなら通知する
				this.sendConnectResult(true, 0);
			}
			// Returns true even when the connection is not yet up; the result broadcast then comes
			// from whatever connection path is in progress.
			ok = true;
		}
		return ok;
	}
	/**
	 * レシーバ登録を解除する。<br>
	 * 最後のレシーバを解除する場合は状態変更要求を送信し、成功すれば接続通信を切断する。<br>
	 * イベント処理スレッドが実行中の場合はBUSYとなり、falseを返す。
	 * @param pid ProductId
	 * @return 解除できた場合はtrue
	 */
	public boolean removeReceiver(String pid) {
		boolean ok = false;
		if (this.runningAsyncEventThread()) {
			this.errorCode = BUSY;
		} else {
			// With no receivers registered, nothing is sent and the method reports success at the
			// last else.
			if (isEnabled()) {
				synchronized(lockObj) {
					receivers.remove(pid);
				}
				// Re-checks after the removal: only the call that empties the list sends the PUT
				// with status false. Removing an unknown pid while others remain just returns
				// true.
				if (!isEnabled()) {
					//最後のレシーバを解除したので再接続スレッドを停止し、状態変更要求を送信する。
					this.stopReconnect(false);
					if (this.asyncPutHttpRequest(pid, false)) {
						//状態変更要求の送信が成功したならば、接続通信を切断する。
						if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
							AsyncHttpManager.getInstance().disconnect("copy");
						} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
							AsyncHttpManager.getInstance().disconnect("scan");
						} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState || 
								this instanceof AsyncPrinterInfoEvent) {
							AsyncHttpManager.getInstance().disconnect("print");
						} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState ||
								this instanceof AsyncTelLineEvent || this instanceof AsyncEmailEvent) {
							AsyncHttpManager.getInstance().disconnect("fax");
						}
						ok = true;
					} else {
						//状態変更要求の送信に失敗したならば、レシーバを戻す。
						synchronized(lockObj) {
							// Puts the pid back (at the end of the list) so the feature stays
							// enabled and a later removal can retry the request; errorCode keeps
							// the failure reason.
							receivers.add(pid);
						}
					}
				} else {
					ok = true;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}
	/**
	 * 状態変更要求を送信せずにレシーバを登録する。
	 * @param pid ProductId
	 * @return 未登録状態から登録した場合はtrue
	 */
	/** @hide */
	public boolean addReceiverWithoutRequest(String pid) {
		boolean ok;
		// Returns true only when this call takes the list from empty to non-empty, which tells the
		// caller that no request has been sent for the first receiver.
		if (!isEnabled()) {
			//登録しておくだけ。2重登録への考慮なし。
			synchronized(lockObj) {
				receivers.add(pid);
			}
			Log.d(TAG, PREFIX + "addReceiverWithoutRequest add, return true");
			ok = true;
		} else {
			synchronized(lockObj) {
				if (!receivers.contains(pid)) {
					receivers.add(pid);
					Log.d(TAG, PREFIX + "addReceiverWithoutRequest add");
				}
			}
			Log.d(TAG, PREFIX + "addReceiverWithoutRequest return false");
			// Returns false even when the pid was newly appended, because the list was already
			// non-empty.
			ok = false;
		}
		return ok;
	}
	/**
	 * 状態変更要求を送信せずにレシーバを解除する。
	 * @param pid ProductId
	 * @return 解除によりレシーバが空になった場合はtrue
	 */
	/** @hide */
	public boolean removeReceiverWithoutRequest(String pid) {
		//受信機を外す。
		if (isEnabled()) {
			// Returns true only when this pid was present and removing it left the list empty. An
			// absent pid, or remaining receivers, gives false. remove drops just the first
			// matching entry.
			synchronized(lockObj) {
				if (receivers.remove(pid)) {
					if (receivers.isEmpty() == true) {
						Log.d(TAG, PREFIX + "removeReceiverWithoutRequest remove, return true");
						return true;
					}
				}
			}
		}
		Log.d(TAG, PREFIX + "removeReceiverWithoutRequest return false");
		return false;
	}
	/**
	 * レシーバをバックアップする。(各機能にて共通の定義)
	 */
	/** @hide */
	public void backupReceiver() {
		synchronized(lockObj) {
			// Takes a fresh copy, so later changes to receivers do not show in the backup; any
			// earlier backup is discarded.
			this.receiversBackup = new ArrayList<String>();
			this.receiversBackup.addAll(receivers);
		}
	}
	/**
	 * バックアップしたレシーバを復元する。(各機能にて共通の定義)
	 */
	/** @hide */
	public void restoreReceiver() {
		synchronized(lockObj) {
			if (this.receiversBackup != null) {
				// Swaps in the backup list object itself and clears the field, so a backup can be
				// restored only once; without a backup, nothing changes.
				this.receivers = this.receiversBackup;
				this.receiversBackup = null;
			}
		}
	}
	/**
	 * レシーバのバックアップを無効化する。(各機能にて共通の定義)
	 */
	/** @hide */
	public void removeReceiversBackup() {
		synchronized(lockObj) {
			if (this.receiversBackup != null) {
				this.receiversBackup = null;
			}
		}
	}
	/**
	 * 先頭のレシーバで状態変更要求を再送し、成功すれば接続通信を再開する。
	 * @param timeout 再試行を続ける総時間(秒)
	 * @return レシーバが登録されていればtrue
	 */
	/** @hide */
	public boolean reconnectBackgroundReq(final int timeout) {
		// The return value only reports whether receivers exist; it is produced before any retry
		// runs, so it says nothing about whether the reconnection succeeded.
		boolean ok = true;
		if (this.isEnabled()) {
			//スレッドを起動する前に停止する。
			this.stopReconnect(true);
			//まずスレッドを作成する。
			reconnectExecutor = Executors.newSingleThreadExecutor();
			final AsyncAppState state = this;
			Runnable task = new Runnable() {
				public void run() {
					boolean putResult = false;
					int retry = 0;
					// Integer division sets the attempt budget: a timeout of 370 with
					// defaultSyncTimeout 8 gives 46 failed attempts, and a timeout under 8 gives
					// 0, so the loop never runs. Each failed attempt can take up to 8 s for the
					// PUT plus an 8 s sleep, so the total time can exceed the given timeout.
					int retryMax = (timeout / AsyncAppState.this.defaultSyncTimeout);
					while ((putResult == false) && (retry < retryMax)) {
						// The PUT is sent while holding lockObj, so addReceiver, removeReceiver
						// and isEnabled on this instance block for up to defaultSyncTimeout
						// seconds during each attempt. An empty list ends the loop without sending
						// anything.
						synchronized(lockObj) {
							if (receivers.isEmpty()) {
								//空だったら次のリクエストを送ってはいけない。
								break;
							} else {
								//先頭のレシーバを使ってリクエストを送る。
								putResult = asyncPutHttpRequest(receivers.get(0), true);
							}
						}
						Log.w(TAG, PREFIX + "[" + getClass().getSimpleName() + "] asyncPutHttpRequest() for reconnect : " + putResult + "(err:" + AsyncAppState.this.errorCode + ")");
						if (putResult == true) {
							//成功している場合は接続通信を開始する。
							if (state instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
								//コピー通信
								AsyncHttpManager.getInstance().connectBackground("copy", defaultAsyncTimeout);
							} else if (state instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
								//スキャン通信
								AsyncHttpManager.getInstance().connectBackground("scan", defaultAsyncTimeout);
							} else if (state instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState ||
									state instanceof AsyncPrinterInfoEvent) {
									//プリント通信
								AsyncHttpManager.getInstance().connectBackground("print", defaultAsyncTimeout);
							} else if (state instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState ||
									state instanceof AsyncTelLineEvent || state instanceof AsyncEmailEvent) {
								//ファクス通信
								AsyncHttpManager.getInstance().connectBackground("fax", defaultAsyncTimeout);
							}
						} else {
							// INVALID ends retrying at once; BUSY, TIMEOUT and OLD failures count
							// as one retry and are tried again after the sleep.
							if (errorCode == AsyncAppState.INVALID) {
								//無効なパラメータの場合は何もせずに終了する。
								break;
							}
							//失敗している場合、設定された待機時間だけ待ってから再試行する。
							retry ++;
							try {
								// stopReconnect's shutdownNow interrupts this sleep, and the catch
								// below then ends the loop, so a stopped reconnect does not send
								// another PUT.
								Thread.sleep(defaultSyncTimeout * 1000);
							} catch (InterruptedException e) {
								Log.d(TAG, PREFIX + "[" + getClass().getSimpleName() + "] " + e.toString());
								break;
							}
						}
					}
				}
			};
			// A rejected start is only logged, and the method still returns true.
			try {
				//スレッド起動
				this.reconnectExecutor.execute(task);
			} catch (RejectedExecutionException e) {
				Log.w(TAG, PREFIX + "task.execute() " + e.toString());
			}
		} else {
			//登録されていない場合は何もしない。
			ok = false;
		}
		return ok;
	}
	/**
	 * 接続と接続待機とに使用するHTTPリクエストを送信する。(同期処理)
	 * @param argPid
	 * @param argStatus
	 * @return
	 */
	private boolean asyncPutHttpRequest(String argPid, boolean argStatus) {
		boolean ok = false;
		final String pid = argPid;
		final boolean status = argStatus;
		// Tries the normal body first and falls back to the G1 shape only when the first attempt
		// set errorCode to OLD; both attempts share the single timeout below.
		Callable<Boolean> task = new Callable<Boolean>() {
			public Boolean call() {
				boolean result;
				Log.i(TAG, PREFIX + "asyncPutHttpRequest call() " + status);
				result = putHttpRequest(pid, status, false);
				if (!result) {
					if (errorCode == OLD) {
						//旧形式の要求と判定された場合はG1形式でリトライする。
						result = putHttpRequest(pid, status, true);
					}
				}
				return result;
			}
		};
		// A fresh executor per call, so a PUT that hangs after a timeout does not hold up the next
		// request's thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Boolean> future = null;
		try {
			//リクエストを送信する。
			future = executor.submit(task);
			// Waits at most defaultSyncTimeout seconds (8 by default) for the whole callable,
			// including any G1 retry.
			Boolean result = future.get(this.defaultSyncTimeout, TimeUnit.SECONDS);
			ok = result.booleanValue();
		} catch (CancellationException e) {
			errorCode = TIMEOUT;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller sees it; in the reconnect task, the
			// following Thread.sleep then throws at once and ends the loop.
			Thread.currentThread().interrupt();
			errorCode = TIMEOUT;
		} catch (ExecutionException e) {
			// An exception thrown inside the callable is reported as INVALID rather than as a
			// network failure.
			errorCode = INVALID;
		} catch (TimeoutException e) {
			Log.w(TAG, PREFIX + "future TIMEOUT");
			// cancel(true) interrupts the worker thread so it does not keep running the request
			// after the caller has given up.
			future.cancel(true);
			errorCode = TIMEOUT;
		}
		// Shutting down lets the worker thread exit once its task ends; otherwise each call would
		// leave an idle thread behind.
		executor.shutdown();
		return ok;
	}
	/**
	 * HTTPリクエストを実行する。(同期処理)
	 * @param pid
	 * @param status
	 * @param isG1
	 * @return
	 */
	private boolean putHttpRequest(String pid, boolean status, boolean isG1) {
		boolean ok = false;
		//ヘッダをつくる
		Header[] headers = createRequestHeader(pid);
		//ボディの文字列をつくる
		HttpEntity entity = createPutRequestBody(status, isG1);
		// A null body means JSON building or encoding failed; the method returns false and leaves
		// errorCode unchanged.
		if (entity == null) {
			ok = false;
		} else {
			try {
				// A StringEntity is repeatable, so reading it here for the log does not consume
				// the body sent below.
				Log.i(TAG, PREFIX + EntityUtils.toString(entity));
			} catch (IOException e) {
				//ログ出力用のため無視する
			}
			//【PUT生成～送信】
			URI uri;
			try {
				// A malformed target URL returns false and leaves errorCode unchanged.
				uri = new URI(this.targetUrl);
			} catch (URISyntaxException e) {
				Log.e(TAG, PREFIX + e.toString());
				return ok;
			}
			SyncHttpClient client = new SyncHttpClient(uri, "PUT", headers, entity);
			int statusCode;
			try {
				// Protocol and I/O failures both map to TIMEOUT below, the same code used for a
				// network fault.
				statusCode = client.request();
			} catch (ClientProtocolException e) {
				errorCode = TIMEOUT;
				return ok;
			} catch (IOException e) {
				errorCode = TIMEOUT;
				return ok;
			}
			//エラー処理
			if (statusCode == HttpStatus.SC_OK) {
				//正常終了
				String response = client.getResponse();
				Log.i(TAG, PREFIX + "response body=" + response);
				errorCode = NONE;
				ok = true;
			} else {
				// Status mapping: 200 gives NONE, 404 and 503 give BUSY, 500 gives INVALID, and
				// any other non-200 code gives INVALID. A 400 gives OLD only on the non-G1 attempt
				// with an old-request error, otherwise BUSY. Example: a first 400 carrying
				// error.invalid_param_value sets OLD, the caller retries in G1 shape, and a second
				// 400 then sets BUSY.
				if (statusCode == HttpStatus.SC_NOT_FOUND) {
					errorCode = BUSY;
				} else {
					if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
						//内部エラー
						errorCode = INVALID;
					} else if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
						errorCode = BUSY;
					} else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
						if (isG1) {
							//G1形式でも不正とされた場合はBUSYとして通知する。
							errorCode = BUSY;
						} else {
							//旧形式の要求に対するエラーであればG1形式でのリトライ対象とする。
							if (isOldRequestError(client.getResponse())) {
								errorCode = OLD;
							} else {
								errorCode = BUSY;
							}
						}
					} else {
						//そうでなければ接続が不能なものとしてエラーを返す。
						errorCode = INVALID;
					}
				}
			}
		}
		return ok;
	}
	/**
	 * 接続と接続待機とに使用するHTTPヘッダを生成する。
	 * @param pid
	 * @return
	 */
	protected Header[] createRequestHeader(String pid) {
		BasicHeader header;
		// Four headers are added in order: Host, the JSON content type, the application ID
		// carrying pid, and a fixed authorization value.
		HeaderGroup hGroup = new HeaderGroup();
		header = new BasicHeader("Host", SdkService.getHostPort());
		hGroup.addHeader(header);
		header = new BasicHeader("Content-Type", "application/json; charset=utf-8");
		hGroup.addHeader(header);
		header = new BasicHeader("X-Application-Id", pid);
		hGroup.addHeader(header);
		header = new BasicHeader("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
		hGroup.addHeader(header);
		return hGroup.getAllHeaders();
	}
	/**
	 * 接続と接続待機とに使用するHTTPボディを生成する。(G1形式)
	 * @param status
	 * @return
	 */
	protected HttpEntity createPutRequestBody(boolean status) {
		// The single-argument form always produces the G1 shape.
		return createPutRequestBody(status, true);
	}
	/**
	 * 接続と接続待機とに使用するHTTPボディを生成する。<br>
	 * isG1がfalseの場合はrestartResetTimerEventとresetJobSettingEventも含める。
	 * @param status
	 * @param isG1
	 * @return
	 */
	protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
		String body = "";
		StringEntity entity;
		// Example: with status true and the job event enabled, the non-G1 body has jobEvent true,
		// copyStatusEvent true, and also restartResetTimerEvent and resetJobSettingEvent taken
		// from those events' isEnabled; the G1 body leaves out the last two keys.
		JSONObject jsonObj = new JSONObject();
		try {
			//ボディ
			//jobEvent
			jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
			//copyStatusEvent
			jsonObj.put("copyStatusEvent", status);
			if (!isG1) {
				//restartResetTimerEvent
				jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
			}
			if (!isG1) {
				//resetJobSettingEvent
				jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
			}
			//【文字列化】
			body = jsonObj.toString();
			// The body holds only ASCII keys and booleans, so StringEntity's default charset does
			// not change its bytes.
			entity = new StringEntity(body);
		} catch (JSONException e) {
			Log.e(TAG, PREFIX + e.toString());
			// A null result makes putHttpRequest skip the request and return false.
			entity = null;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, PREFIX + e.toString());
			entity = null;
		}
		return entity;
	}
	/**
	 * レシーバが登録されているかを返す。
	 * @return false:登録なし true:登録あり
	 */
	public boolean isEnabled() {
		boolean ok;
		synchronized(lockObj) {
			if (receivers.isEmpty() == true) {
				ok = false;
			} else {
				ok = true;
			}
		}
		return ok;
	}
	/**
	 * 結果をアプリに通知する。
	 * @param result
	 * @param errorCode
	 */
	private void sendConnectResult(boolean result, int errorCode) {
		String action = null;
		String resultKey = null;
		String stateKey = null;
		String errorKey = null;
		// Only the action string differs between features; every branch uses the same three extra
		// keys.
		if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
			action = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
			action = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState ||
				this instanceof AsyncPrinterInfoEvent) {
			action = "jp.co.velralio.isdk.sdkservice.function.print.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState ||
				this instanceof AsyncTelLineEvent || this instanceof AsyncEmailEvent) {
			action = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
			resultKey = "RESULT";
			stateKey = "STATE";
			errorKey = "ERROR_CODE";
		}
		Intent intent = new Intent(action);
		intent.putExtra(resultKey, result);
		// The same boolean is sent under both the result key and the state key.
		intent.putExtra(stateKey, result);
		intent.putExtra(errorKey, errorCode);
		// Delivered only to receivers that hold the named permission.
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "sendBroadcast:" + action);
	}
	/**
	 * PUTの応答が旧形式の要求に対するエラーかどうかを判別する。
	 */
	private boolean isOldRequestError(String response) {
		// Returns true for a body like {"errors":[{"message_id":"error.invalid_param_value"}]}. A
		// null response, other message IDs, missing keys or unparsable JSON give false. A
		// non-object entry in errors throws, and the catch stops the scan.
		boolean ok = false;
		if (response != null) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj.has("errors")) {
					JSONArray errorsArray = jsonObj.getJSONArray("errors");
					if (errorsArray != null) {
						for (int i = 0; i < errorsArray.length(); i ++) {
							JSONObject obj = errorsArray.getJSONObject(i);
							if (obj.has("message_id")) {
								String str = obj.getString("message_id");
								if (str != null) {
									if (str.equals("error.invalid_param_value")) {
										Log.w(TAG, PREFIX + "isOldRequestError return true");
										return true;
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, PREFIX + "isOldRequestError " + e.toString());
			}
			Log.w(TAG, PREFIX + "isOldRequestError return false");
		}
		return ok;
	}
	/**
	 * 再接続スレッドを停止する。
	 * @param selfOnly trueの場合は自身の再接続のみ停止する。falseの場合は同じ機能の他イベントの再接続も停止する。
	 */
	public void stopReconnect(boolean selfOnly) {
		Log.d(TAG, PREFIX + "[" + getClass().getName() + "]stopReconnect " + selfOnly);
		// shutdownNow interrupts a running reconnect task; the executor reference is kept, so
		// calling this again only repeats a shutdown that has no further effect.
		if (reconnectExecutor != null) {
			reconnectExecutor.shutdownNow();
		}
		// With false, this also stops every sibling event of the same feature. Each sibling is
		// stopped with true, so the calls do not cascade back here.
		if (selfOnly == false) {
			if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
				jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
				jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState) {
				jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().stopReconnect(true);
				AsyncStreamJobEvent.getInstance().stopReconnect(true);
				AsyncGroupPrintEvent.getInstance().stopReconnect(true);
				AsyncPreviewJobEvent.getInstance().stopReconnect(true);
				AsyncPrinterInfoEvent.getInstance().stopReconnect(true);
			} else if (this instanceof AsyncPrinterInfoEvent) {
				jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().stopReconnect(true);
				AsyncStreamJobEvent.getInstance().stopReconnect(true);
				AsyncGroupPrintEvent.getInstance().stopReconnect(true);
				AsyncPreviewJobEvent.getInstance().stopReconnect(true);
			} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState) {
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().stopReconnect(true);
				AsyncReceiveEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
				AsyncTelLineEvent.getInstance().stopReconnect(true);
				AsyncEmailEvent.getInstance().stopReconnect(true);
			} else if (this instanceof AsyncTelLineEvent) {
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().stopReconnect(true);
				AsyncReceiveEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
				AsyncEmailEvent.getInstance().stopReconnect(true);
			} else if (this instanceof AsyncEmailEvent) {
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().stopReconnect(true);
				AsyncReceiveEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().stopReconnect(true);
				jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
				AsyncTelLineEvent.getInstance().stopReconnect(true);
			}
		}
	}
	/**
	 * 子クラスに依存するメソッドを呼び出すための分岐を集約したメソッドです。
	 * @return イベント処理スレッドが実行中であればtrue
	 */
	private boolean runningAsyncEventThread() {
		// Uses the running flag of the feature's AsyncEvent, chosen by the same subclass mapping
		// as the connection calls.
		if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState) {
			//コピー通信
			return AsyncEvent.getInstance().getRunning();
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState) {
			//スキャン通信
			return jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.getInstance().getRunning();
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState ||
				this instanceof AsyncPrinterInfoEvent) {
			//プリント通信
			return jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent.getInstance().getRunning();
		} else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState ||
				this instanceof AsyncTelLineEvent || this instanceof AsyncEmailEvent) {
			//ファクス通信
			return jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.getInstance().getRunning();
		}
		// A class matching no branch reports not running, so addReceiver and removeReceiver go
		// ahead for it.
		return false;
	}
}
