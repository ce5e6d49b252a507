/*
 * Keeps the set of product IDs that asked for job notifications for one machine function and turns
 * changes to that set into server state. When the first receiver joins or the last one leaves, it
 * sends an HTTP PUT that registers or unregisters event delivery, then opens or closes the
 * long-polling connection for copy, scan, print or fax through AsyncHttpManager. Each PUT runs on
 * a one-shot executor bounded by defaultSyncTimeout; it tries the newer body first and retries
 * with the older one when the server flags an old-style request, and it leaves the outcome in
 * errorCode. The runtime type of the instance selects the connection name, the broadcast actions
 * and the sibling classes whose reconnect threads are stopped together. The receivers map, guarded
 * by lockObj, is the shared state that isEnabled, the add/remove methods, backup/restore and the
 * reconnect loop all read or replace.
 */
package jp.co.velralio.isdk.sdkservice.function;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.HashMap;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncファンクションのJOB通知の親クラスです。
 * 継承して子クラスをインスタンス化して使用します。
 */
public class AsyncJobEvent {
    /**
     * Log tag shared by every message in this class; each message text also starts with PREFIX.
     */
    private static final String TAG = "SdkServ";

    /*
     * エラー種別
     */
    /** エラー無し */
    public static final int NONE = 0;
    /** LONG POLLINGコネクションの確立失敗（通信エラー） */
    public static final int INVALID = 1;
    /** LONG POLLING応答失敗（応答遅延） */
    public static final int TIMEOUT = 2;
    /** 既にイベント受信を開始している */
    public static final int BUSY = 3;
    /** 古いアプリ用通知登録でエラー*/
    public static final int OLD = 4;

    /*
     * LONG POLLING通信制御
     */
    /** HTTP PUT通信のリクエスト先URL/サービスのルートパス */
    public static final String SERVICE_HOME_PATH = "/rws/service";
    /** HTTP PUT通信のリクエスト先URL/PATH */
    public static final String TARGET_PATH = "/events/lists";
    /** LONG POLLING通信のリクエスト先URL/HOST,PATH */
    protected String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + "/copy" + TARGET_PATH;
    /** ログ出力用のプレフィックス */
    private static final String PREFIX = "FNC:JOB:";

    /** AsyncJobEventインスタンス*/
    private static AsyncJobEvent instance = new AsyncJobEvent();
    /** 同期リクエストのタイムアウト時間(秒) */
    protected int defaultSyncTimeout = 8;
    /** LONG POLLINGコネクションの確立タイムアウト時間(秒) */
    protected int defaultAsyncTimeout = 370;

    /** ブロードキャストのSUBSCRIBED_ID intentExtraのキー */
    public static final String INTENT_EXTRA_KEY_SUBSCRIBED_ID = "SUBSCRIBED_ID";
    /** ブロードキャストのJOBイベント intentExtraのキー */
    public static final String INTENT_EXTRA_KEY_JOB_EVENT = "JOB_EVENT";
    /** ブロードキャストのRESULT intentExtraのキー */
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    /** ブロードキャストのプロダクトID intentExtraのキー */
    public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";
    /** 受信設定状態を通知するブロードキャストのRECEIVE_SETTING intentExtraのキー */
    public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";

    /** 最終PUTが失敗時の、エラーのキャッシュ用 */
    protected int errorCode = NONE;

    /** リコネクト実行用 */
    private ExecutorService reconnectExecutor = null;

    /** Subscribed ID */
    private long subscribedId = 0;
    /**
     * maxDigit, maxId and formatStr together shape subscribed IDs as a literal "C" followed by
     * exactly six zero-padded digits, wrapping after 999999.
     */
    private int maxDigit = 6;
    private long maxId =  999999L;
    private String formatStr = "C" + "000000";

    /*
     * Singleton
     */
    public static AsyncJobEvent getInstance() {
        // Returns the one base-class instance created at class load. Subclasses reach their own
        // singletons through their own getInstance, which is what isEnabled(String) and
        // stopReconnect call.
        return instance;
    }

    /**
     * 最終PUTが失敗時のエラー(Exceptionの原因系)取得
     * @return エラーコード
     */
    public int getErrorCode() {
        // Only meaningful right after a method returned false. Every PUT attempt overwrites this
        // field, including attempts made by the background reconnect thread.
        return errorCode;
    }

    /**
     * Maps product ID to the subscribed ID handed out when it was added. A non-empty map means
     * event delivery is registered on the server (see isEnabled), so the first put and the last
     * remove are the moments that trigger PUT requests.
     */
    private HashMap<String, String> receivers = new HashMap<String, String>();

    /**
     * Copy of receivers made by backupReceiver; null when no backup is pending.
     */
    private HashMap<String, String> receiversBackup = null;
    /**
     * Guards receivers, receiversBackup and, through its callers, the subscribedId counter in
     * generateSubscribedId.
     */
    private Object lockObj = new Object();

    /**
     * receiverを追加
     * @param pid プロダクトID
     * @return 追加結果 true:成功 false:失敗(errorCode参照)
     */
    public boolean addReceiver(final String pid) {

        // Returns false with BUSY while the function's AsyncEvent thread runs. When the map is
        // empty it registers with a PUT, connects, then records the pid. Otherwise it only records
        // the pid (if new) and rebroadcasts a connected state.
        boolean success = true;

        // Registration is refused while the AsyncEvent thread of the same function is running, so
        // a PUT never overlaps that thread's work.
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
            success = false;
        } else if (!isEnabled()) {
            // Stopping every sibling reconnect loop first keeps a background PUT from racing this
            // registration PUT.
            stopReconnect(false);
            // Adds the pid to the map only after the PUT succeeded, so a failed registration
            // leaves isEnabled false and errorCode holds the cause.
            if (asyncPutHttpRequest(pid, true)) {
                // Register->Connect
                if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
                    // The branch chosen by runtime type gives the connection name; the print name
                    // is shared by the print job, stream, group print and preview classes.
                    AsyncHttpManager.getInstance().connectBackground("copy",
                            defaultAsyncTimeout);
                } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
                    AsyncHttpManager.getInstance().connectBackground("scan",
                            defaultAsyncTimeout);
                } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                        || this instanceof AsyncStreamJobEvent
                        || this instanceof AsyncGroupPrintEvent
                        || this instanceof AsyncPreviewJobEvent) {
                    AsyncHttpManager.getInstance().connectBackground("print",
                            defaultAsyncTimeout);
                } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
                    AsyncHttpManager.getInstance().connectBackground("fax",
                            defaultAsyncTimeout);
                }
                synchronized (lockObj) {
                    // Registering the same pid twice replaces its subscribed ID with a freshly
                    // generated one.
                    receivers.put(pid, generateSubscribedId());
                }
            } else {
                success = false;
            }
        } else {
            synchronized (lockObj) {
                if (!receivers.containsKey(pid)) {
                    // An existing pid keeps its subscribed ID here, unlike the first-registration
                    // path.
                    receivers.put(pid, generateSubscribedId());
                }
            }
            // already Registered
            boolean isConnected = false; // for check
            if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
                isConnected = AsyncHttpManager.getInstance().isConnected("copy");
            } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
                isConnected = AsyncHttpManager.getInstance().isConnected("scan");
            } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                    || this instanceof AsyncStreamJobEvent
                    || this instanceof AsyncGroupPrintEvent
                    || this instanceof AsyncPreviewJobEvent) {
                isConnected = AsyncHttpManager.getInstance().isConnected("print");
            } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
                isConnected = AsyncHttpManager.getInstance().isConnected("fax");
            }
            // Only an already open connection is announced. If it is not connected, nothing is
            // sent and the method still returns true.
            if (isConnected) {
                // The result is reported as connected with error code 0 (NONE) to the applications
                // that hold the broadcast permission.
                sendConnectResult(true, 0);
            }
        }
        return success;
    }

    /**
     * Records the pid without any PUT or connection. Returns true only when it became the first
     * receiver, telling the caller it must register with the server itself; a second pid is added
     * but yields false.
     */
    public boolean addReceiverWithoutRequest(final String pid) {

        boolean success = false;

        // An empty map means this pid is the first receiver.
        if (!isEnabled()) {
            synchronized (lockObj) {
                receivers.put(pid, generateSubscribedId());
            }
            Log.d(TAG, PREFIX + "addReceiverWithoutRequest add, return true");
            success = true;
        } else {
            synchronized (lockObj) {
                if (!receivers.containsKey(pid)) {
                    // A pid that is already present keeps its ID, and the call still reports
                    // false.
                    receivers.put(pid, generateSubscribedId());
                    Log.d(TAG, PREFIX + "addReceiverWithoutRequest add");
                }
            }
            Log.d(TAG, PREFIX + "addReceiverWithoutRequest return false");
        }
        return success;
    }

    /**
     * receiverを削除
     * @param pid プロダクトID
     * @return 削除結果 true:成功 false:失敗(errorCode参照)
     * - すでに削除済みは正常となる
     */
    public boolean removeReceiver(String pid) {

        // Removing an unknown pid, or removing when nothing is registered, counts as success. The
        // server is contacted only when this removal empties the map.
        boolean success = true;

        // Same BUSY rule as addReceiver: nothing is removed while the AsyncEvent thread is
        // running.
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
            success = false;
        } else if (isEnabled()) {
            String sId;
            synchronized (lockObj) {
                // The pid is removed before the emptiness check below, so isEnabled now reflects
                // whether any other product is still registered.
                sId = receivers.remove(pid);
            }
            if (sId != null) {   //登録済みだった場合
                // Only the last receiver triggers an unregister PUT. With other receivers left,
                // the method falls through and returns true.
                if (!isEnabled()) {
                    stopReconnect(false);
                    // Sends status false, meaning jobEvent false in the body, to unregister.
                    if (asyncPutHttpRequest(pid, false)) {
                        // Unregister->Disconnect
                        if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
                            AsyncHttpManager.getInstance().disconnect("copy");
                        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
                            AsyncHttpManager.getInstance().disconnect("scan");
                        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                                || this instanceof AsyncStreamJobEvent
                                || this instanceof AsyncGroupPrintEvent
                                || this instanceof AsyncPreviewJobEvent) {
                            AsyncHttpManager.getInstance().disconnect("print");
                        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
                            AsyncHttpManager.getInstance().disconnect("fax");
                        }
                        return true;
                    } else {
                        // Putting the same subscribed ID back restores the map exactly as it was
                        // before the call, so the registration stays consistent with the server.
                        synchronized (lockObj) { // 登録解除に失敗したので、removeをrollbackする
                            receivers.put(pid, sId);
                            return false;
                        }
                    }
                }
            }
        } // else not enabled
        return success;
    }

    /**
     * Mirror of addReceiverWithoutRequest: removes the pid without any PUT and returns true only
     * when that removal left the map empty, so the caller must unregister on its own. Unknown pids
     * and non-last removals return false.
     */
    public boolean removeReceiverWithoutRequest(String pid) {

        if (isEnabled()) {
            synchronized (lockObj) {
                String sId = receivers.remove(pid);
                if (sId != null) {   //登録済みだった場合
                    if (receivers.isEmpty()) {
                        Log.d(TAG, PREFIX + "removeReceiverWithoutRequest remove, return true");
                        return true;
                    }
                }
            }
        } // else not enabled
        Log.d(TAG, PREFIX + "removeReceiverWithoutRequest return false");
        return false;
    }

    /**
     * receiversのバックアップ
     */
    public void backupReceiver() {
        // Takes a shallow copy, so later puts and removes on receivers do not change the backup.
        synchronized (lockObj) {
            receiversBackup = new HashMap<String, String>();
            receiversBackup.putAll(receivers);
        }
    }

    /**
     * receiversを復元
     */
    public void restoreReceiver() {
        // Replaces the live map with the backup object itself; IDs added since the backup are
        // dropped. Without a prior backupReceiver call this does nothing.
        synchronized (lockObj) {
            if (receiversBackup != null) {
                receivers = receiversBackup;
                receiversBackup = null; // for GC
            }
        }
    }

    /**
     * receiversのバックアップを削除
     */
    public void removeReceiversBackup() {
        // Discards a pending backup so that a later restoreReceiver cannot roll back.
        synchronized (lockObj) {
            if (receiversBackup != null) {
                receiversBackup = null;
            }
        }
    }

    /**
     * LONG POLLING通信の有効／無効を変更
     * @param function (copy,scan,print,fax)
     * @param pid プロダクトID
     * @return true:成功 false:失敗(errorCode参照)
     */
    public boolean putAndConnect(String function, String pid) {

        // Sends the PUT with this instance's current state (true while any receiver exists),
        // broadcasts the outcome for pid, then opens or closes the long poll. That last step looks
        // at every notification class of the function, not just this one.
        boolean success;

        stopReconnect(false);

        // On failure errorCode has already been set by the PUT, and it is forwarded in the
        // broadcast.
        if (asyncPutHttpRequest(pid, isEnabled())) {
            success = true;
            sendPutResult(true, 0, pid);
            // Keeps the connection open if any sibling (app state, reset timer, and so on) still
            // wants events, even when this class just unregistered.
            if (isEnabled(function)) {              // 有効なら接続する
                AsyncHttpManager.getInstance().connectBackground(function, defaultAsyncTimeout);
            } else {
                AsyncHttpManager.getInstance().disconnect(function);
            }
        } else {
            success = false;
            sendPutResult(false, errorCode, pid);
        }
        return success;
    }

    /**
     * Starts a background loop that re-registers the first receiver found in the map and
     * reconnects. Returns false only when no receiver exists; a rejected task is logged and still
     * returns true.
     */
    public boolean reconnectBackgroundReq(final int timeout) {
        if (!isEnabled()) {
            return false;
        }
        // Only this instance's previous loop is stopped before a new executor replaces the field,
        // so each instance runs at most one loop.
        stopReconnect(true);
        reconnectExecutor = Executors.newSingleThreadExecutor();

        final AsyncJobEvent event = this;
        final int timeoutSec = timeout;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false; // loop flag
                int errCode;
                // The number of attempts is the timeout divided by the sync timeout, rounded down.
                // For example, 370 / 8 gives 46 attempts about 8 s apart; a timeout under 8 gives
                // no attempt at all.
                int maxLoop = timeoutSec / defaultSyncTimeout;
                for (int loop = 0;  !isSuccess && loop < maxLoop; loop++) {
                    // The PUT runs while lockObj is held, for up to defaultSyncTimeout seconds, so
                    // add, remove and isEnabled calls on this instance wait for it.
                    synchronized (lockObj) {
                        if (receivers.isEmpty()) {
                            // Stops quietly once every receiver has been removed in the meantime.
                            return;
                        }
                        // Any one registered pid serves, since registration covers all receivers
                        // of this instance.
                        isSuccess = asyncPutHttpRequest(receivers.keySet().iterator().next(), true);    // 登録したpidを取り出す
                    }
                    errCode = errorCode;
                    Log.w(TAG, PREFIX + "[" + getClass().getSimpleName() + "] asyncPutHttpRequest() for reconnect : " + isSuccess + "(err:" + errCode + ")");
                    if (isSuccess) {
                        if (event instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
                            AsyncHttpManager.getInstance().connectBackground("copy", defaultAsyncTimeout);
                        } else if (event instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
                            AsyncHttpManager.getInstance().connectBackground("scan", defaultAsyncTimeout);
                        } else if (event instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                                || event instanceof AsyncStreamJobEvent
                                || event instanceof AsyncGroupPrintEvent
                                || event instanceof AsyncPreviewJobEvent) {
                            AsyncHttpManager.getInstance().connectBackground("print", defaultAsyncTimeout);
                        } else if (event instanceof  jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
                            AsyncHttpManager.getInstance().connectBackground("fax", defaultAsyncTimeout);
                        }
                    } else {
                        // INVALID (HTTP 500, any other unlisted status, or a task exception) ends
                        // the loop. TIMEOUT and BUSY are retried after a pause.
                        if (errorCode == INVALID) {
                            break;
                        }
                        try {
                            // stopReconnect's shutdownNow interrupts this sleep, and the catch
                            // below then leaves the loop.
                            Thread.sleep(defaultSyncTimeout * 1000);
                        } catch (InterruptedException e) {
                            Log.d(TAG, PREFIX + "[" + getClass().getSimpleName() + "] " + e.toString());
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
        return true;
    }

    /**
     * 受付登録／解除（非同期版）（同期版をラッピング）
     * @param pid
     * @param status
     * @return
     */
    private boolean asyncPutHttpRequest(final String argPid, final boolean argStatus) {
        // Returns false on any failure, leaving errorCode set. The caller's thread blocks until
        // the worker answers or defaultSyncTimeout elapses.
        boolean ret = false;
        final String pid = argPid;
        final boolean status = argStatus;
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean bRes;
                Log.i(TAG, PREFIX + "asyncPutHttpRequest call() " + status);
                // The newer request with the extra body fields is tried first. Only an OLD error,
                // which is a 400 whose body carries the invalid-parameter message, leads to the
                // retry with the older body. Both attempts share one time limit.
                bRes = putHttpRequest(pid, status, false);  //G2指定
                if (bRes == false   //成功しなかったとき
                    && errorCode == OLD) {      // -> 古いアプリに対するエラーの場合
                    bRes = putHttpRequest(pid, status, true); //G1指定
                }
                return bRes;
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = null;
        try {
            future = executor.submit(task);
            // Both attempts must finish within defaultSyncTimeout seconds in total, otherwise the
            // method times out.
            Boolean result = future.get(defaultSyncTimeout, TimeUnit.SECONDS);  // defaultSyncTimeout秒後にtimeoutする
            ret = result.booleanValue();
        } catch (CancellationException e) {
            errorCode = TIMEOUT;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that a caller such as the reconnect loop can still
            // see it.
            Thread.currentThread().interrupt();
            errorCode = TIMEOUT;
        } catch (ExecutionException e) {
            // An exception thrown inside putHttpRequest reaches here and is reported as INVALID.
            errorCode = INVALID;
        } catch (TimeoutException e) {
            Log.w(TAG, PREFIX + "future TIMEOUT");
            // Cancelling with interrupt stops the worker so that the executor shut down below can
            // end its thread.
            future.cancel(true); // interruptを呼ぶ
            errorCode = TIMEOUT;
        }

        // A new executor is created per call, and shutting it down lets its thread end once the
        // task is finished or cancelled.
        executor.shutdown();
        return ret;
    }

    /**
     * 受付登録／解除
     * @param pid
     * @param status
     * @param isG1 true:G1 false:G2
     * @return true:成功 false:失敗(errorCode参照)
     */
    private boolean putHttpRequest(String pid, boolean status, boolean isG1) {
        // Performs one PUT and maps the HTTP status to errorCode. Returns true only on 200.
        boolean isSuccess = false;  // 受信完了したか

        Header[] headers = createRequestHeader(pid);
        HttpEntity entity = createPutRequestBody(status, isG1);

        // If the body could not be built, the method returns false and leaves errorCode as the
        // previous call left it.
        if (entity == null) {   // bodyの作成でエラーになった場合

        } else {
            try {
                // Logging the body reads the entity once; a StringEntity can be read again, so the
                // request still sends it.
                Log.i(TAG, PREFIX + EntityUtils.toString(entity));
            } catch (IOException e) {
            }

            URI uri = null;
            try {
                // targetUrl is fixed when the instance is created, so a host or protocol change
                // made later in SdkService is not picked up.
                uri = new URI(targetUrl);
            } catch (URISyntaxException e) {
                Log.e(TAG, PREFIX + e.toString());
                return isSuccess;
            }

            SyncHttpClient client = new SyncHttpClient(uri, "PUT", headers, entity);

            int statusCode;
            try {   //PUT送Request
                statusCode = client.request();

                // Status mapping: 200 gives NONE, 404 and 503 give BUSY, 500 gives INVALID, 400
                // gives BUSY or OLD, and any other status gives INVALID.
                if (statusCode == 200) {     //正常応答
                    String response = client.getResponse();
                    Log.i(TAG, PREFIX + "response body=" + response);
                    isSuccess = true;
                    errorCode = NONE;
                } else {    //エラー
                    if (statusCode == 404) {
                        errorCode = BUSY;   // busy
                    } else if (statusCode == 500) {
                        errorCode = INVALID;    //失敗
                    } else if (statusCode == 503) {
                        errorCode = BUSY;   // busy
                    } else if (statusCode == 400) {
                        // Only the newer request can yield OLD. A 400 on the older request is
                        // final, so asyncPutHttpRequest never loops between the two forms.
                        if (isG1) {         //G1指定
                            errorCode = BUSY;   // Register
                        } else {            //G2指定
                            String response = client.getResponse();
                            if (isOldRequestError(response)) {      // 古いアプリの通知登録
                                errorCode = OLD;
                            } else {
                                errorCode = BUSY;   // Register
                            }
                        }
                    } else {
                        errorCode = INVALID;
                    }
                }
            } catch (ClientProtocolException e) {
                // Transport and protocol failures are reported as TIMEOUT, so the reconnect loop
                // treats them as retryable.
                errorCode = TIMEOUT;
                return isSuccess; //false
            } catch (IOException e) {
                errorCode = TIMEOUT;
                return isSuccess; //false
            }

        }
        return isSuccess;
    }

    /**
     * HTTPヘッダーを作成
     * @param pid
     * @return Header[]
     */
    protected Header[] createRequestHeader(String pid) {
        // Builds the four headers every PUT carries. The pid travels as the application ID header,
        // so the server registers events on behalf of that product.
        HeaderGroup hGroup = new HeaderGroup();
        hGroup.addHeader(new BasicHeader("Host", SdkService.getHostPort()));
        hGroup.addHeader(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
        hGroup.addHeader(new BasicHeader("X-Application-Id", pid));
        hGroup.addHeader(new BasicHeader("X-SS-Authorization", "JExvY2FsU3lzdGVtATo="));
        return hGroup.getAllHeaders();
    }

    /**
     * HTTP PUTのbodyを作成
     * @param status
     * @return HttpEntity
     */
    protected HttpEntity createPutRequestBody(boolean status) {
        // With no format given, the older (G1) body is built, which has only the jobEvent and
        // copyStatusEvent fields.
        return createPutRequestBody(status, true);
    }

    /**
     * HTTP PUTのbodyを作成
     * @param status
     * @param isG1
     * @return HttpEntity
     */
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        // Builds the JSON body. jobEvent is the requested state, copyStatusEvent mirrors the
        // AsyncAppState of this package, and the newer form adds the reset-timer and
        // reset-job-setting states. A G1 register with app state off gives
        // {"jobEvent":true,"copyStatusEvent":false}.
        JSONObject jsonObj = new JSONObject();
        StringEntity entity = null;
        try {
            jsonObj.put("jobEvent", status);
            jsonObj.put("copyStatusEvent", AsyncAppState.getInstance().isEnabled());
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent.getInstance().isEnabled());
            }
            if (!isG1) {
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
            }
            String body = jsonObj.toString();
            entity = new StringEntity(body);
        } catch (JSONException e) {
            Log.e(TAG, PREFIX + e.toString());
            // A null result tells putHttpRequest to skip the request.
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
            return null;
        }
        return entity;
    }

    /**
     * receiverが登録されているか
     * @return true:有効／false:無効
     */
    public boolean isEnabled() {
        // Registration state is derived from the map alone: true as soon as one pid is present.
        synchronized (lockObj) {
            return !receivers.isEmpty(); // 空でなければ受信中
        }
    }

    /**
     * 機能別のLONG POLLINGの有効／無効
     * @param function 取得したい機能(copy,scan,print,fax)
     * @return true:有効／false:無効
     */
    public boolean isEnabled(String function) {
        // ORs the enabled state of every notification singleton that shares the function's
        // long-polling connection. An unknown name gives false, and a null name throws
        // NullPointerException.
        boolean ret = false;
        if (function.equals("copy")) {
            ret = (jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.getInstance().isEnabled() ||
                        jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.getInstance().isEnabled() ||
                        jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.getInstance().isEnabled() ||
                        jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.getInstance().isEnabled());
        } else if (function.equals("scan")) {
            ret = (jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance().isEnabled() ||
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.getInstance().isEnabled() ||
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance().isEnabled() ||
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.getInstance().isEnabled());
        } else if (function.equals("fax")) {
            // Fax additionally counts the receive, telephone line and email notification classes.
            ret = (jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().isEnabled() ||
                    AsyncReceiveEvent.getInstance().isEnabled() ||
                    AsyncTelLineEvent.getInstance().isEnabled() ||
                    AsyncEmailEvent.getInstance().isEnabled());
        } else if (function.equals("print")) {
            // Print counts the stream, group print, preview and printer info classes alongside its
            // job and app-state classes.
            ret = (jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().isEnabled() ||
                    AsyncGroupPrintEvent.getInstance().isEnabled() ||
                    AsyncPreviewJobEvent.getInstance().isEnabled() ||
                    AsyncStreamJobEvent.getInstance().isEnabled() ||
                    AsyncPrinterInfoEvent.getInstance().isEnabled());
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * SubscribedIdを取得
     * @param pid プロダクトID
     * @return SubscribedId
     */
    public String getSubscribedId(String pid) {
        // Returns null for a pid that is not registered; sendPutResult relies on that to omit the
        // extra.
        synchronized (lockObj) {
            return receivers.get(pid);
        }
    }

    /**
     * SubscribedIdを生成
     * @param なし
     * @return SubscribedId
     */
    private String generateSubscribedId() {
        // Each call advances the per-instance counter and formats it. The first call gives
        // "C000001"; after "C999999" the next call wraps to "C000000". Callers invoke it while
        // holding lockObj, which keeps concurrent adds from reusing a value.
        DecimalFormat df = new DecimalFormat(formatStr);
        df.setMaximumIntegerDigits(maxDigit);
        subscribedId++;
        // The wrap happens after the increment, so 0 is produced only after a wrap and never on
        // the first call.
        if (subscribedId > maxId) {
            subscribedId = 0;
        }
        String sId = df.format(subscribedId);
        return sId;
    }

    /**
     * APLにブロードキャストを通知
     * @param result
     * @param errorCode
     */
    private void sendConnectResult(boolean result, int errorCode) {
        // Broadcasts the long-poll connection state to applications holding the connect
        // permission. The parameter errorCode hides the field, so the value passed in is sent, not
        // the cached one.
        Intent intent = null;
        String action = null;
        String extraKey_RESULT = null;
        String extraKey_STATE = null;
        String extraKey_ERROR = null;
        if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncConnection.CONNECT_STATE";
            extraKey_RESULT = "RESULT";
            extraKey_STATE = "STATE";
            extraKey_ERROR = "ERROR_CODE";
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE";
            extraKey_RESULT = "RESULT";
            extraKey_STATE = "STATE";
            extraKey_ERROR = "ERROR_CODE";
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                || this instanceof AsyncStreamJobEvent
                || this instanceof AsyncGroupPrintEvent
                || this instanceof AsyncPreviewJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.print.AsyncConnection.CONNECT_STATE";
            extraKey_RESULT = "RESULT";
            extraKey_STATE = "STATE";
            extraKey_ERROR = "ERROR_CODE";
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
            extraKey_RESULT = "RESULT";
            extraKey_STATE = "STATE";
            extraKey_ERROR = "ERROR_CODE";
        }
        // The action is chosen by runtime type, as in the other dispatches.
        intent = new Intent(action);
        // アプリの接続結果 正常・異常 true:connect false:disconnect
        intent.putExtra(extraKey_RESULT,result);
        // アプリの状態
        intent.putExtra(extraKey_STATE,result);
        // エラーコード 上記のエラー種別を参照
        intent.putExtra(extraKey_ERROR,errorCode);
        //権限チェック2
        SdkService.getInstance().sendBroadcast(intent,"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        // Only the action is logged, not the extras.
        Log.i(TAG, PREFIX + "sendBroadcast:" + action);
    }

    /**
     * APLにブロードキャストを通知
     * @param result
     * @param errorCode
     * @param pid
     */
    protected void sendPutResult(boolean result, int errorCode, String pid) {
        // Broadcasts a PUT outcome, using a different permission from sendConnectResult.
        // PRODUCT_ID is added whenever pid is non-null; SUBSCRIBED_ID is added only on success and
        // only for a pid still in the map.
        Intent intent = null;
        String action = null;
        String extraKey_RESULT = null;
        String extraKey_ERROR = null;
        String extraKey_PRODUCT_ID = null;
        String extraKey_SUBSCRIBED_ID = null;
        if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncEvent.RECEIVE_EVENT_RESULT";
            extraKey_RESULT = "RESULT";
            extraKey_ERROR = "ERROR_CODE";
            extraKey_PRODUCT_ID = "PRODUCT_ID";
            extraKey_SUBSCRIBED_ID = "SUBSCRIBED_ID";
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.RECEIVE_EVENT_RESULT";
            extraKey_RESULT = "RESULT";
            extraKey_ERROR = "ERROR_CODE";
            extraKey_PRODUCT_ID = "PRODUCT_ID";
            extraKey_SUBSCRIBED_ID = "SUBSCRIBED_ID";
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                || this instanceof AsyncStreamJobEvent
                || this instanceof AsyncGroupPrintEvent
                || this instanceof AsyncPreviewJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent.RECEIVE_EVENT_RESULT";
            extraKey_RESULT = "RESULT";
            extraKey_ERROR = "ERROR_CODE";
            extraKey_PRODUCT_ID = "PRODUCT_ID";
            extraKey_SUBSCRIBED_ID = "SUBSCRIBED_ID";
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
            action = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.RECEIVE_EVENT_RESULT";
            extraKey_RESULT = "RESULT";
            extraKey_ERROR = "ERROR_CODE";
            extraKey_PRODUCT_ID = "PRODUCT_ID";
            extraKey_SUBSCRIBED_ID = "SUBSCRIBED_ID";
        }

        intent = new Intent(action);
        // 接続／切断成功結果 正常・異常 true:成功 false:失敗
        intent.putExtra(extraKey_RESULT,result);
        // エラーコード 上記のエラー種別を参照
        intent.putExtra(extraKey_ERROR,errorCode);
        String sId = null;
        // プロダクトID 該当アプリのID
        if (pid != null) {
            intent.putExtra(extraKey_PRODUCT_ID,pid);
            sId = getSubscribedId(pid);
            // A failed request never reports a subscribed ID, even if the pid has one.
            if (!result) {
                sId = null;
            }
            if (sId != null) {
                intent.putExtra(extraKey_SUBSCRIBED_ID,sId);
            }
        }
        //権限チェック1
        SdkService.getInstance().sendBroadcast(intent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "sendBroadcast:" + action + ",RESULT=" + result + ",ERROR_CODE=" + errorCode + ",PRODUCT_ID=" + pid + ",SUBSCRIBED_ID=" + sId);
    }

    /**
     * G1用のエラーかどうかの判別
     * @param response
     * @return true:G1用のエラー false:G1用ではないエラー
     */
    private boolean isOldRequestError(String response) {
        // Returns true when the 400 response has an errors array with any entry whose message_id
        // is "error.invalid_param_value". For example,
        // {"errors":[{"message_id":"error.invalid_param_value"}]} gives true. A null body, a
        // missing array or a parse failure gives false, which putHttpRequest maps to BUSY.
        boolean success = false;

        if (response == null) {
        } else {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("errors")) {
                    JSONArray errorsArray = jsonObj.getJSONArray("errors");
                    if (errorsArray != null) {
                        for (int i = 0; i < errorsArray.length(); i++) {
                            JSONObject errorObj = errorsArray.getJSONObject(i);
                            if (errorObj.has("message_id")) {
                                String messageId = errorObj.getString("message_id");
                                if (messageId != null && messageId.equals("error.invalid_param_value")) {
                                    success = true;
                                    // The first matching entry is enough; the remaining entries
                                    // are not inspected.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, PREFIX + "isOldRequestError " + e.toString());
                success = false;    //Json解析エラーは{Bad Request}で無視
            }
            if (!success) {
                Log.w(TAG, PREFIX + "isOldRequestError return false");
            } else {
                Log.w(TAG, PREFIX + "isOldRequestError return true");
            }
        }
        return success;
    }

    /**
     * 再接続処理を停止する
     * @param selfOnly true:自クラスのみ false:同じ機能の他の通知クラスも停止
     */
    public void stopReconnect(boolean selfOnly) {
        // shutdownNow interrupts a running reconnect loop, which exits at its sleep or after the
        // current PUT. With selfOnly false, the sibling notification classes of the same function
        // are stopped too, each with selfOnly true so that they do not cascade back.
        Log.d(TAG, PREFIX + "[" + getClass().getName() + "]stopReconnect " + selfOnly);

        if (reconnectExecutor != null) {
            // The executor is left in the field after shutdown; reconnectBackgroundReq replaces it
            // with a new one.
            reconnectExecutor.shutdownNow();
        }

        if (!selfOnly) {
            // Each branch stops every sibling except the current class, which was already stopped
            // above.
            if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
                jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
            } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
            } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent) {
                jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(true);
                AsyncStreamJobEvent.getInstance().stopReconnect(true);
                AsyncGroupPrintEvent.getInstance().stopReconnect(true);
                AsyncPreviewJobEvent.getInstance().stopReconnect(true);
                AsyncPrinterInfoEvent.getInstance().stopReconnect(true);
            } else if (this instanceof AsyncStreamJobEvent) {
                jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().stopReconnect(true);
                AsyncGroupPrintEvent.getInstance().stopReconnect(true);
                AsyncPreviewJobEvent.getInstance().stopReconnect(true);
                AsyncPrinterInfoEvent.getInstance().stopReconnect(true);
            } else if (this instanceof AsyncGroupPrintEvent) {
                jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().stopReconnect(true);
                AsyncStreamJobEvent.getInstance().stopReconnect(true);
                AsyncPreviewJobEvent.getInstance().stopReconnect(true);
                AsyncPrinterInfoEvent.getInstance().stopReconnect(true);
            } else if (this instanceof AsyncPreviewJobEvent) {
                jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().stopReconnect(true);
                AsyncStreamJobEvent.getInstance().stopReconnect(true);
                AsyncGroupPrintEvent.getInstance().stopReconnect(true);
                AsyncPrinterInfoEvent.getInstance().stopReconnect(true);
            } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().stopReconnect(true);
                AsyncReceiveEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
                AsyncTelLineEvent.getInstance().stopReconnect(true);
                AsyncEmailEvent.getInstance().stopReconnect(true);
            }
        }
    }

    /**
     * AsyncEventスレッドの動作状況を返す
     * @return true:動作中 false:アイドル
     */
    private boolean runningAsyncEventThread() {
        // Picks the AsyncEvent singleton of the function matching the runtime type; any other type
        // counts as idle, so the BUSY check never blocks it.
        if (this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent) {
            return AsyncEvent.getInstance().getRunning();
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent) {
            return jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.getInstance().getRunning();
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent
                || this instanceof AsyncStreamJobEvent
                || this instanceof AsyncGroupPrintEvent
                || this instanceof AsyncPreviewJobEvent) {
            return jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent.getInstance().getRunning();
        } else if (this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent) {
            return jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.getInstance().getRunning();
        }
        return false;
    }
}
