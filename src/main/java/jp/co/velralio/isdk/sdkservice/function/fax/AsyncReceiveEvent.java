/*
 * Keeps the list of product IDs that want fax receive events and tells the device's fax event
 * service when that list goes from empty to non-empty or back, using an HTTP PUT to the fax events
 * list URL. The JSON body restates every fax event flag. addReceiver and removeReceiver call
 * asyncPutHttpRequest, which runs putHttpRequest on a one-thread executor with an 8-second limit,
 * and the outcome is left in errorCode. A successful first registration starts the background
 * connection through AsyncHttpManager, and reconnectBackgroundReq repeats the PUT on its own
 * executor. The receivers list and its backup are guarded by lockObj.
 */
package jp.co.velralio.isdk.sdkservice.function.fax;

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
 * SC-fax receiving Event class
 *
 */
public class AsyncReceiveEvent {
    private static final String TAG = "SdkServ";
    /**
     * Values held in errorCode: NONE after a 200 reply, INVALID after 500, an unlisted status or a
     * task that threw, TIMEOUT after an I/O error or an expired wait, BUSY after 404, 503, most
     * 400s or while AsyncEvent is running, and OLD after a 400 whose body reports an invalid
     * parameter value.
     */
    public static final int NONE = 0;
    public static final int INVALID = 1;
    public static final int TIMEOUT = 2; // timeout
    public static final int BUSY = 3; // busy state
    public static final int OLD = 4;

    public static final String RECEIVE_INFO = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent.RECEIVE_INFO";
    public static final String RECEIVE_RECEIVE_INFO = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent.RECEIVE_RECEIVE_INFO";

    public static final String EVENT = "fax_receive_event";
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    public static final String INTENT_EXTRA_KEY_RECEIVE_INFO = "RECEIVE_INFO";
    public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
    public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";

    /**
     * Created eagerly, so targetUrl is built from SdkService when this class is first initialised.
     */
    private static AsyncReceiveEvent instance = new AsyncReceiveEvent();
    private static final String PREFIX = "FAX:RCV:";
    /**
     * Product IDs registered for fax receive events; being non-empty is what isEnabled reports and
     * what the PUT body sends as faxReceiveEvent.
     */
    private ArrayList<String> receivers = new ArrayList<String>();
    /**
     * Snapshot taken by backupReceiver, or null when there is none.
     */
    private ArrayList<String> receiversBackup = null;
    /**
     * Guards both lists. The reconnect task holds it across a whole PUT, so isEnabled and the
     * add/remove methods can wait up to defaultSyncTimeout seconds.
     */
    private Object lockObj = new Object();

    private final String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort()
            + "/rws/service/fax/events/lists";

    /**
     * Seconds. Used as the wait limit for one PUT, the pause between reconnect attempts and the
     * divisor that turns a reconnect timeout into an attempt count.
     */
    protected int defaultSyncTimeout = 8;
    /**
     * Passed to AsyncHttpManager.connectBackground as its timeout.
     */
    protected int defaultAsyncTimeout = 370;
    /**
     * Outcome of the last request. It is written by request threads without lockObj, so read it
     * right after the call that set it.
     */
    protected int errorCode = NONE;
    /**
     * Null until the first reconnectBackgroundReq; replaced on every later call.
     */
    private ExecutorService reconnectExecutor = null;

    /** @return instance */
    public static AsyncReceiveEvent getInstance() {
        return instance;
    }

    /** @return errorCode */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param pid product ID
     * @return success(true) / failure(false)
     */
    public boolean addReceiver(String pid) {
        boolean ret = false;

        // Refused while AsyncEvent reports running: errorCode becomes BUSY and false is returned.
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
        } else if (!this.isEnabled()) {
            // First receiver: stops any reconnect loop of this class and of the other fax event
            // classes before sending its own PUT.
            this.stopReconnect(false);
            // The pid goes to the X-Application-Id header, and true sets faxReceiveEvent in the
            // body.
            if (this.asyncPutHttpRequest(pid, true)) { // OK
                AsyncHttpManager.getInstance().connectBackground(
                        "fax", this.defaultAsyncTimeout);
                // The pid is recorded only after the server accepted the PUT. On failure the list
                // stays empty and errorCode tells why.
                synchronized (this.lockObj) {
                    this.receivers.add(pid);
                    ret = true;
                }
            }
        } else {
            // Already enabled: no PUT is sent; the pid is just recorded once.
            synchronized (this.lockObj) {
                if (!this.receivers.contains(pid)) {
                    this.receivers.add(pid);
                }
            }
            // If the background connection is already up, a success broadcast is sent at once;
            // otherwise true is still returned without one.
            boolean state = AsyncHttpManager.getInstance().isConnected(
                    "fax");
            if (state) {
                // BackgroundThread is running.
                this.sendConnectResult(true, 0);
            }
            ret = true;
        }

        return ret;
    }

    /**
     * @param pid
     * @return true:NeedToCallCallback false:NoNeedToCallCallback
     */
    public boolean addReceiverWithoutRequest(String pid) {
        boolean ret = false;

        // Empty list: the pid becomes the first receiver with no PUT, and true tells the caller a
        // callback is still needed.
        if (!this.isEnabled()) {
            synchronized (this.lockObj) {
                this.receivers.add(pid);
            }
            Log.d(TAG, PREFIX + "addReceiverWithoutRequest add, return true");
            ret = true;
        } else {
            // isEnabled() is true, so it don't send PUT and register only.
            synchronized (this.lockObj) {
                // Already enabled: the contains check keeps duplicates out, and false is returned
                // whether or not the pid was new.
                if (!this.receivers.contains(pid)) {
                    this.receivers.add(pid);
                    Log.d(TAG, PREFIX + "addReceiverWithoutRequest add");
                }
            }
            Log.d(TAG, PREFIX + "addReceiverWithoutRequest return false");
        }

        return ret;
    }

    /**
     * @param pid
     * @return success(true) / failure(false)
     */
    public boolean removeReceiver(String pid) {
        boolean ret = false;

        // Same BUSY refusal as addReceiver.
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
        } else if (!this.isEnabled()) {
            // Nothing registered: reported as success with no request.
            ret = true;
        } else {
            synchronized (this.lockObj) {
                // Removes one occurrence; removing an unknown pid changes nothing.
                this.receivers.remove(pid);
            }

            // Only when the last receiver is gone is the server told to turn the event off; with
            // others left the method returns true with no request.
            if (!this.isEnabled()) {
                // disconnect background thread
                this.stopReconnect(false);
                // The PUT carries faxReceiveEvent false and uses the pid just removed as the
                // application ID.
                if (this.asyncPutHttpRequest(pid, false)) { // OK
                    ret = true;
                    AsyncHttpManager.getInstance()
                            .disconnect("fax");
                } else { // NG -> add list, maybe BUSY state
                    synchronized (this.lockObj) {
                        // On failure the pid is put back, so the list still matches the server,
                        // where the event stays on; errorCode holds the reason.
                        this.receivers.add(pid);
                    }
                }
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * @param pid
     * @return true:NeedToCallCallback false:NoNeedToCallCallback
     */
    public boolean removeReceiverWithoutRequest(String pid) {
        // Returns true only when this call removed the last receiver. Example: with [A, B],
        // removing A returns false and then removing B returns true; removing an absent pid
        // returns false.
        if (this.isEnabled()) {
            synchronized (this.lockObj) {
                if (this.receivers.remove(pid)) {
                    if (this.receivers.isEmpty()) {// list became empty
                        Log.d(TAG, PREFIX + "removeReceiverWithoutRequest remove, return true");
                        return true;
                    }
                }
            }
        }

        Log.d(TAG, PREFIX + "removeReceiverWithoutRequest return false");
        return false;
    }

    /** caller will call removeReceiverWithoutRequest, so backup receivers. */
    public void backupReceiver() {
        synchronized (this.lockObj) {
            // A copy, so later removeReceiverWithoutRequest calls change receivers but not the
            // backup.
            this.receiversBackup = new ArrayList<String>();
            this.receiversBackup.addAll(this.receivers);
        }
    }

    /** restore receivers if backup data exists. */
    public void restoreReceiver() {
        synchronized (this.lockObj) {
            // The backup list object itself becomes receivers and is then dropped, so a second
            // call does nothing.
            if (this.receiversBackup != null) {
                this.receivers = this.receiversBackup;
                this.receiversBackup = null;
            }
        }
    }

    /** remove receiversBackup(data backed up by backupReceiver). */
    public void removeReceiversBackup() {
        synchronized (this.lockObj) {
            if (this.receiversBackup != null) {
                this.receiversBackup = null;
            }
        }
    }

    /**
     * @param timeout
     *            reconnect time out.
     * @return
     */
    public boolean reconnectBackgroundReq(final int timeout) {
        boolean ret = true;

        // With no receivers it returns false and does nothing. Otherwise it returns true at once,
        // and the PUT outcome is not reported to the caller.
        if (!this.isEnabled()) {
            ret = false;
        } else {
            // Ends only this class's previous loop before a new executor replaces the reference.
            this.stopReconnect(true);
            this.reconnectExecutor = Executors.newSingleThreadExecutor();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    boolean response = false;
                    int cnt = 0;
                    // Integer division. Example: timeout 60 with defaultSyncTimeout 8 gives 7
                    // attempts about 8 seconds apart; a timeout below 8 gives 0, so no PUT is
                    // sent.
                    int defaultRetry = timeout / AsyncReceiveEvent.this.defaultSyncTimeout;

                    while (!(response) && cnt < defaultRetry) {
                        // The lock keeps the list fixed during the PUT, which uses the first
                        // receiver's pid as the application ID.
                        synchronized (AsyncReceiveEvent.this.lockObj) {
                            // All receivers left while retrying, so there is nothing to reconnect.
                            if (AsyncReceiveEvent.this.receivers.isEmpty()) {
                                break;
                            }

                            response = AsyncReceiveEvent.this.asyncPutHttpRequest(
                                    AsyncReceiveEvent.this.receivers.get(0), true);
                        }
                        Log.w(TAG, PREFIX + "[" + this.getClass().getSimpleName()
                                + "] asyncPutHttpRequest() for reconnect : " + response
                                + "(err:" + AsyncReceiveEvent.this.errorCode + ")");
                        if (response) {
                            AsyncHttpManager.getInstance().connectBackground(
                                    "fax",
                                    AsyncReceiveEvent.this.defaultAsyncTimeout);
                            break;
                        } else if (AsyncReceiveEvent.this.errorCode == INVALID) {
                            break;
                        }
                        cnt++;
                        try {
                            // shutdownNow from stopReconnect interrupts this sleep, and the catch
                            // below ends the loop.
                            Thread.sleep(AsyncReceiveEvent.this.defaultSyncTimeout
                                    * 1000);
                        } catch (InterruptedException e) {
                            Log.d(TAG, PREFIX + "[" + this.getClass().getSimpleName() + "] "
                                    + e.toString());
                            // cancelled by stopReconnect
                            break;
                        }
                    }

                }
            };

            try {
                // A rejection is only logged; the method has already chosen to return true.
                this.reconnectExecutor.execute(task);
            } catch (RejectedExecutionException e1) {
                Log.w(TAG, PREFIX + "task.execute() " + e1.toString());
            }
        }

        return ret;
    }

    /**
     * @param argPid
     *            product ID
     * @return success(true) / failure(false)
     */
    private boolean asyncPutHttpRequest(String argPid, boolean argStatus) {
        boolean ret = false;
        final String pid = argPid;
        final boolean status = argStatus;
        // async HTTP Request
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Log.i(TAG, PREFIX + "asyncPutHttpRequest call() " + status);

                // First try sends the full body. On OLD, the retry sends the shorter body with
                // only jobEvent, faxStatusEvent and faxReceiveEvent.
                boolean hc = putHttpRequest(pid, status, false);
                if ((!hc) && (AsyncReceiveEvent.this.errorCode == OLD)) {
                    hc = putHttpRequest(pid, status, true);
                }

                return hc;
            }
        };

        // A fresh executor per request, shut down below so its thread ends after the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = null;

        try {
            future = executor.submit(task);
            // Blocks the caller for at most defaultSyncTimeout seconds; the task's boolean becomes
            // the result.
            boolean result = future.get(this.defaultSyncTimeout, TimeUnit.SECONDS);
            ret = result;
        } catch (CancellationException e) {
            this.errorCode = TIMEOUT;
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag. In a reconnect loop the next sleep then throws at once
            // and the loop ends.
            Thread.currentThread().interrupt();
            this.errorCode = TIMEOUT;
        } catch (ExecutionException e) {
            // The task threw, so the request counts as INVALID.
            this.errorCode = INVALID;
        } catch (TimeoutException e) {
            Log.w(TAG, PREFIX + "future TIMEOUT");
            // Interrupts the task thread, which may still be waiting on the HTTP call.
            future.cancel(true);
            this.errorCode = TIMEOUT;
        }
        executor.shutdown();
        return ret;
    }

    private boolean putHttpRequest(String pid, boolean status, boolean isG1) {
        Header[] header = createRequestHeader(pid);
        HttpEntity entity = this.createPutRequestBody(status, isG1);
        // A null body means JSON building failed. It returns false without changing errorCode.
        if (entity == null) {
            return false;
        }

        int statusCode = -1;

        try {
            // Logs the body; a StringEntity can be read again, so it can still be sent.
            Log.i(TAG, PREFIX + EntityUtils.toString(entity));
        } catch (IOException e) {
        }

        URI uri = null;
        try {
            uri = new URI(this.targetUrl);
        } catch (URISyntaxException e) {
            Log.e(TAG, PREFIX + e.toString());
            return false;
        }

        // http execute
        SyncHttpClient client = null;
        client = new SyncHttpClient(uri, "PUT", header, entity);
        try {
            // Protocol and I/O failures are both reported as TIMEOUT.
            statusCode = client.request();
        } catch (ClientProtocolException e) {
            this.errorCode = TIMEOUT;
            return false;
        } catch (IOException e) {
            this.errorCode = TIMEOUT;
            return false;
        }

        if (statusCode == 200) {
            String body = client.getResponse();
            Log.i(TAG, PREFIX + "response body=" + body);
            this.errorCode = NONE;
            return true;
        } else {
            // Example: a 400 on the full body whose errors hold error.invalid_param_value gives
            // OLD, and asyncPutHttpRequest retries with the short body; a 400 on that retry gives
            // BUSY.
            if (statusCode == 404) {
                this.errorCode = BUSY;
            } else if (statusCode == 500) {
                this.errorCode = INVALID;
            } else if (statusCode == 503) {
                this.errorCode = BUSY;
            } else if (statusCode == 400) {
                if (isG1) {
                    this.errorCode = BUSY;
                } else if (this.isOldRequestError(client.getResponse())) {
                    this.errorCode = OLD;
                } else {
                    this.errorCode = BUSY;
                }
            } else {
                this.errorCode = INVALID;
            }
            return false;
        }
    }

    /**
     * @param pid
     *            product ID
     * @return list of http header
     */
    protected Header[] createRequestHeader(String pid) {
        // Host comes from SdkService, the application ID is the caller's pid, and the
        // authorization header is a fixed value.
        HeaderGroup hGroup = new HeaderGroup();
        hGroup.addHeader(new BasicHeader("Host", SdkService
                .getHostPort()));
        hGroup.addHeader(new BasicHeader("Content-Type",
                "application/json; charset=utf-8"));
        hGroup.addHeader(new BasicHeader("X-Application-Id", pid));
        hGroup.addHeader(new BasicHeader("X-SS-Authorization",
                "JExvY2FsU3lzdGVtATo="));
        return hGroup.getAllHeaders();
    }

    /** create content entity for httpPUT request */
    protected HttpEntity createPutRequestBody(boolean status) {
        // The one-argument form builds the short body.
        return this.createPutRequestBody(status, true);
    }

    /**
     * Each key reports whether that event class has receivers, except faxReceiveEvent, which takes
     * status, so one PUT restates the whole subscription set. isG1 true keeps only the first three
     * keys.
     */
    protected HttpEntity createPutRequestBody(boolean status, boolean isG1) {
        JSONObject jsonObj = new JSONObject();
        StringEntity entity = null;

        try {
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance()
                    .isEnabled());
            jsonObj.put("faxStatusEvent", AsyncAppState.getInstance()
                    .isEnabled());
            jsonObj.put("faxReceiveEvent", status);
            if (!isG1) {
                jsonObj.put("restartResetTimerEvent", AsyncResetTimerEvent
                        .getInstance().isEnabled());
            }
            if (!isG1) {
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance()
                        .isEnabled());
            }
            if (!isG1) {
                jsonObj.put("telLineEvent", AsyncTelLineEvent.getInstance()
                        .isEnabled());
            }
            if (!isG1) {
                jsonObj.put("manualEmailReceiveEvent", AsyncEmailEvent.getInstance()
                        .isEnabled());
            }
            String body = jsonObj.toString();
            entity = new StringEntity(body);
        } catch (JSONException e) {
            Log.e(TAG, PREFIX + e.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, PREFIX + e.toString());
        }

        return entity;
    }

    /**
     * check if the registered app exists.
     * @return true: exist false: non-exist
     */
    public boolean isEnabled() {
        synchronized (this.lockObj) {
            return !this.receivers.isEmpty();
        }
    }

    private void sendConnectResult(boolean result, int errorCode) {
        final String CONNECT_EVENT = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
        final String INTENT_EXTRA_KEY_RESULT = "RESULT";
        final String INTENT_EXTRA_KEY_STATE = "STATE";
        final String INTENT_EXTRA_KEY_ERROR_CODE = "ERROR_CODE";

        // The result goes into both RESULT and STATE. Only receivers holding the app event
        // permission get the broadcast.
        Intent data = new Intent(CONNECT_EVENT);
        data.putExtra(INTENT_EXTRA_KEY_RESULT, result);
        data.putExtra(INTENT_EXTRA_KEY_STATE, result);
        data.putExtra(INTENT_EXTRA_KEY_ERROR_CODE, errorCode);

        SdkService.getInstance().sendBroadcast(data,
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "sendBroadcast:" + CONNECT_EVENT);
    }

    private boolean isOldRequestError(String response) {
        boolean ret = false;

        // True only when the body is JSON with an errors array holding an entry whose message_id
        // is error.invalid_param_value. A null, unparsable or non-matching body gives false.
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("errors")) {
                    JSONArray error_array = jsonObj.getJSONArray("errors");
                    if (error_array != null) {
                        for (int i = 0; i < error_array.length(); i++) {
                            JSONObject error = error_array.getJSONObject(i);
                            if (error.has("message_id")) {
                                String str = error.getString("message_id");
                                if ((str != null) && str.equals("error.invalid_param_value")) {
                                    Log.w(TAG, PREFIX + "isOldRequestError return true");
                                    return true;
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

        return ret;
    }

    /**
     * stop reconnect
     * @param selfOnly
     *            true : stop selfthread only false : stop selfthread and other
     *            thread
     */
    public void stopReconnect(boolean selfOnly) {
        Log.d(TAG, PREFIX + "[" + this.getClass().getName() + "]stopReconnect " + selfOnly);

        if (this.reconnectExecutor != null) {
            // shutdownNow interrupts a running reconnect loop. The reference is kept, so a later
            // call shuts down the same finished executor again.
            this.reconnectExecutor.shutdownNow();
        }
        if (!selfOnly) {
            // selfOnly false also stops the reconnect loops of the six other fax event classes,
            // passing true to each.
            AsyncAppState.getInstance().stopReconnect(true);
            AsyncJobEvent.getInstance().stopReconnect(true);
            AsyncResetTimerEvent.getInstance().stopReconnect(true);
            AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
            AsyncTelLineEvent.getInstance().stopReconnect(true);
            AsyncEmailEvent.getInstance().stopReconnect(true);
        }
    }

    /**
     * @return event running state -> true
     */
    private boolean runningAsyncEventThread() {
        // AsyncEvent's running flag is what add/remove turn into BUSY.
        return AsyncEvent.getInstance().getRunning();
    }
}
