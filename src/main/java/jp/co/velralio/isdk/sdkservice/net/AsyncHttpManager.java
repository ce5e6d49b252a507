/*
 * Keeps one long-lived event-stream HTTP connection for each device function (copy, scan, print,
 * fax, change-user, system, address book, UDP and log) inside a single shared instance. Each
 * function pairs an AsyncHttpClient with a request that supplies its URL and headers, and a
 * receiver that parses incoming JSON events and rebroadcasts them as permission-guarded Android
 * intents. Connects, both blocking and queued, go through waitConnect. It runs the client's
 * connect on a per-function single-thread executor in 10-second windows, and on the first success
 * it starts one shared 10-second monitor that reconnects dropped clients. Per-function flags,
 * clients and executors are shared state: disconnect and shutdown clear them, and executors that
 * were shut down are recreated on the next connect.
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.content.Intent;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.CustomTrackingAsyncChangeUserReceiver;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.CustomTrackingAsyncChangeUserRequest;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.CustomTrackingService;
import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncGroupPrintEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpManager {
    /**
     * Every log line in this class is written under TAG and starts with PREFIX, so the output can
     * be filtered by either.
     */
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "NET:AHM:";
    /**
     * Function keys compared with equals() in every dispatch method below; a string matching none
     * of them falls through each if/else chain without effect.
     */
    public static final String COPY = "copy";
    public static final String SCAN = "scan";
    public static final String PRINT = "print";
    public static final String FAX = "fax";
    public static final String CUSTOM_AUTH_TRACKING_CHANGE_USER = "changeUser";
    public static final String SYSTEM = "system";
    public static final String ADDRESSBOOK = "addressbook";
    public static final String UDP = "udp";
    public static final String LOG = "log";
    /**
     * Error codes carried in the ERROR_CODE extra of connect-result broadcasts. The setErrorCode
     * calls in this class use only INVALID and TIMEOUT, and NONE is passed for results that carry
     * no error.
     */
    public static final int NONE = 0;
    public static final int INVALID = 1;
    public static final int TIMEOUT = 2;
    public static final int BUSY = 3;

    /**
     * Seconds, passed by connect() to waitConnect. Because waitConnect computes 5 / 10 = 0 and
     * clamps that up to 1, a blocking connect gets exactly one attempt of up to 10 seconds.
     */
    private static final long connectTimeout = 5;

    /**
     * Shared header set for the built-in requests; each getHeaders() returns a new HashMap built
     * from it, so a caller that edits the returned map does not change this one.
     */
    private static final Map<String, String> headers = new HashMap<String, String>();
    static {
        // Evaluated once, when the class is initialised, so a host/port that SdkService reports
        // later is not picked up by these headers.
        headers.put("Host", SdkService.getHostPort());
        // Fixed authorization header value sent unchanged with every request that copies this map.
        headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
    }

    /**
     * Created eagerly when the class loads; every caller shares this one instance and therefore
     * the same flags, clients and executors.
     */
    private static AsyncHttpManager instance = new AsyncHttpManager();

    public static AsyncHttpManager getInstance() {
        return instance;
    }

    /**
     * Per-function flags holding the result of the last waitConnect for that function. Only
     * disconnect, disconnectUdp, shutdown and shutdownPrinter clear them, and the monitor never
     * updates them, so they can stay true after a socket drops.
     */
    private boolean isCopyConnected = false;
    private boolean isScanConnected = false;
    private boolean isPrintConnected = false;
    private boolean isFaxConnected = false;
    private boolean isChangeUserConnected = false;
    private boolean isSystemConnected = false;
    private boolean isAddressbookConnected = false;
    private boolean isUdpConnected = false;
    private boolean isLogConnected = false;
    /**
     * Created lazily by the first connect of their function and then reused for every later
     * connect. No method in this class sets them back to null.
     */
    private AsyncHttpClient copyClient = null;
    private AsyncHttpClient scanClient = null;
    private AsyncHttpClient printClient = null;
    private AsyncHttpClient faxClient = null;
    private AsyncHttpClient changeUserClient = null;
    private AsyncHttpClient systemClient = null;
    private AsyncHttpClient addressbookClient = null;
    private AsyncHttpClient udpClient = null;
    private AsyncHttpClient logClient = null;

    /**
     * Seconds used by reconnect(); waitConnect turns 370 into 370 / 10 = 37 attempts of up to 10
     * seconds each.
     */
    private int defaultAsyncTimeout = 360 + 10;
    /**
     * Single thread that runs monitorRunnable. waitConnect recreates it when shutdown() has shut
     * it down.
     */
    private ScheduledExecutorService ses = Executors.newScheduledThreadPool(1);

    /**
     * Outer executors: connectBackground queues connectBackgroundExec on these, so the calling
     * thread returns at once and requests for one function run one after another.
     */
    private ExecutorService copyExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService printExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService faxExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService trackingExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService systemExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService addressbookExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService udpExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService logExecutor = Executors.newSingleThreadExecutor();
    /**
     * Inner executors on which waitConnect runs the actual client connect. They are kept apart
     * from the outer ones, so the waiting thread can time out after 10 seconds and cancel the
     * connect with an interrupt. disconnect and shutdown call shutdownNow on them, and they are
     * recreated before the next use.
     */
    private ExecutorService copyBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService scanBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService printBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService faxBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService trackingBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService systemBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService addressbookBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService udpBGExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService logBGExecutor = Executors.newSingleThreadExecutor();

    /**
     * Functions whose connect has succeeded and which the monitor may reconnect. It is written
     * from the inner executor threads and disconnect callers, and read on the scheduler thread, so
     * it uses a copy-on-write set whose reads and iteration need no lock.
     */
    private final CopyOnWriteArraySet<String> monitorRunnableTargets = new CopyOnWriteArraySet<String>();

    // 接続監視のRunnable
    private final Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, PREFIX + "async connection monitoring...");
            Log.d(TAG, PREFIX + "monitoring targets "
                    + Arrays.toString(monitorRunnableTargets.toArray()));
            if(copyClient != null && isEnabled(COPY)
                && !copyClient.isConnected()
                && monitorRunnableTargets.contains(COPY)){
                // The drop is broadcast before reconnecting, so listeners learn of it even if
                // connect() fails. A failed reconnect sends no further broadcast, and the next
                // pass, 10 seconds later, tries again.
                sendConnectResult(COPY, false, NONE);
                boolean result = copyClient.connect();
                Log.w(TAG, PREFIX + "copyClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(COPY, result, NONE);
                }
            }
            if(scanClient != null && isEnabled(SCAN)
                && !scanClient.isConnected()
                && monitorRunnableTargets.contains(SCAN)){
                sendConnectResult(SCAN, false, NONE);
                boolean result = scanClient.connect();
                Log.w(TAG, PREFIX + "scanClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(SCAN, result, NONE);
                }
            }
            if(printClient != null && isEnabled(PRINT)
                && !printClient.isConnected()
                && monitorRunnableTargets.contains(PRINT)){
                sendConnectResult(PRINT, false, NONE);
                boolean result = printClient.connect();
                Log.w(TAG, PREFIX + "printClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(PRINT, result, NONE);
                }
            }
            if(faxClient != null && isEnabled(FAX)
                && !faxClient.isConnected()
                && monitorRunnableTargets.contains(FAX)){
                sendConnectResult(FAX, false, NONE);
                boolean result = faxClient.connect();
                Log.w(TAG, PREFIX + "faxClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(FAX, result, NONE);
                }
            }
            // The change-user connection is reconnected without any broadcast, and the result of
            // connect() is not used.
            if(changeUserClient != null && isEnabled(CUSTOM_AUTH_TRACKING_CHANGE_USER)
                    && !changeUserClient.isConnected()
                    && monitorRunnableTargets.contains(CUSTOM_AUTH_TRACKING_CHANGE_USER)){
                changeUserClient.connect();
                Log.w(TAG, PREFIX + "changeUserClient is disconnected,reconnect");
            }
            if(systemClient != null && isEnabled(SYSTEM)
                    && !systemClient.isConnected()
                    && monitorRunnableTargets.contains(SYSTEM)){
                sendConnectResult(SYSTEM, false, NONE);
                boolean result = systemClient.connect();
                Log.w(TAG, PREFIX + "systemClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(SYSTEM, result, NONE);
                }
            }
            if(addressbookClient != null && isEnabled(ADDRESSBOOK)
                    && !addressbookClient.isConnected()
                    && monitorRunnableTargets.contains(ADDRESSBOOK)){
                sendConnectResult(ADDRESSBOOK, false, NONE);
                boolean result = addressbookClient.connect();
                Log.w(TAG, PREFIX + "addressbookClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(ADDRESSBOOK, result, NONE);
                }
            }
            if(udpClient != null && isEnabled(UDP)
                    && !udpClient.isConnected()
                    && monitorRunnableTargets.contains(UDP)){
                sendConnectResult(UDP, false, NONE);
                boolean result = udpClient.connect();
                Log.w(TAG, PREFIX + "udpClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(UDP, result, NONE);
                }
            }
            if(logClient != null && isEnabled(LOG)
                    && !logClient.isConnected()
                    && monitorRunnableTargets.contains(LOG)){
                sendConnectResult(LOG, false, NONE);
                boolean result = logClient.connect();
                Log.w(TAG, PREFIX + "logClient is disconnected,reconnect");
                if (result) {
                    sendConnectResult(LOG, result, NONE);
                }
            }
        }
    };
    /**
     * Handle of the scheduled monitor, or null when none is scheduled. It is only read or written
     * while holding the monitorRunnable lock.
     */
    private ScheduledFuture<?> monitorFuture = null;


    /**
     * Blocking connect. It waits on the caller's thread for up to 10 seconds (one attempt, see
     * connectTimeout) and records the outcome in the function's flag without broadcasting it. It
     * does nothing when the flag is already true, and it has no branch for UDP.
     */
    public void connect(String function) {
        if (function.equals(COPY)) {
            if(!isCopyConnected) {
                // Building the client on first use ties it to this function's request (URL and
                // headers) and receiver (event dispatch) for the rest of its life.
                if (copyClient == null) {
                    copyClient = new AsyncHttpClient(copyRequest, copyReceiver);
                }
                // disconnect and shutdown call shutdownNow on this executor. Submitting to a
                // shut-down executor throws RejectedExecutionException, which waitConnect would
                // report as INVALID, so a fresh executor is made first.
                if(copyBGExecutor.isShutdown()){
                    copyBGExecutor = Executors.newSingleThreadExecutor();
                }
                isCopyConnected = waitConnect(copyClient, connectTimeout, copyBGExecutor, COPY);
            }
        }
        else if (function.equals(SCAN)) {
            if(!isScanConnected) {
                if (scanClient == null) {
                    scanClient = new AsyncHttpClient(scanRequest, scanReceiver);
                }
                if(scanBGExecutor.isShutdown()){
                    scanBGExecutor = Executors.newSingleThreadExecutor();
                }
                isScanConnected = waitConnect(scanClient, connectTimeout, scanBGExecutor, SCAN);
            }
        }
        else if (function.equals(PRINT)) {
            if(!isPrintConnected) {
                if (printClient == null) {
                    printClient = new AsyncHttpClient(printRequest, printReceiver);
                }
                if(printBGExecutor.isShutdown()){
                    printBGExecutor = Executors.newSingleThreadExecutor();
                }
                isPrintConnected = waitConnect(printClient, connectTimeout, printBGExecutor, PRINT);
            }
        }
        else if (function.equals(FAX)) {
            if(!isFaxConnected) {
                if (faxClient == null) {
                    faxClient = new AsyncHttpClient(faxRequest, faxReceiver);
                }
                if(faxBGExecutor.isShutdown()){
                    faxBGExecutor = Executors.newSingleThreadExecutor();
                }
                isFaxConnected = waitConnect(faxClient, connectTimeout, faxBGExecutor, FAX);
            }
        }
        else if (function.equals(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
            if(!isChangeUserConnected) {
                if (changeUserClient == null) {
                    changeUserClient = new AsyncHttpClient(changeUserRequest, changeUserReceiver);
                }
                if(trackingBGExecutor.isShutdown()){
                    trackingBGExecutor = Executors.newSingleThreadExecutor();
                }
                isChangeUserConnected = waitConnect(changeUserClient, connectTimeout, trackingBGExecutor, CUSTOM_AUTH_TRACKING_CHANGE_USER);
            }
        }
        else if (function.equals(SYSTEM)) {
            if(!isSystemConnected) {
                if (systemClient == null) {
                    systemClient = new AsyncHttpClient(systemRequest, systemReceiver);
                }
                if(systemBGExecutor.isShutdown()){
                    systemBGExecutor = Executors.newSingleThreadExecutor();
                }
                isSystemConnected = waitConnect(systemClient, connectTimeout, systemBGExecutor, SYSTEM);
            }
        }
        else if (function.equals(ADDRESSBOOK)) {
            if(!isAddressbookConnected) {
                if (addressbookClient == null) {
                    addressbookClient = new AsyncHttpClient(addressbookRequest, addressbookReceiver);
                }
                if(addressbookBGExecutor.isShutdown()){
                    addressbookBGExecutor = Executors.newSingleThreadExecutor();
                }
                isAddressbookConnected = waitConnect(addressbookClient, connectTimeout, addressbookBGExecutor, ADDRESSBOOK);
            }
        }
        else if (function.equals(LOG)) {
            if(!isLogConnected) {
                if (logClient == null) {
                    logClient = new AsyncHttpClient(logRequest, logReceiver);
                }
                if(logBGExecutor.isShutdown()){
                    logBGExecutor = Executors.newSingleThreadExecutor();
                }
                isLogConnected = waitConnect(logClient, connectTimeout, logBGExecutor, LOG);
            }
        }
    }

    /**
     * Queues a connect and returns at once. If the flag is already true, success (true, NONE) is
     * broadcast immediately; change-user returns silently instead. Otherwise connectBackgroundExec
     * runs later on the function's outer executor. A second call queued behind a successful one
     * finds the flag true there and sends nothing.
     */
    public void connectBackground(final String function, final int timeout) {
        ExecutorService executor = null;
        if(function.equals(COPY)) {
            if(isCopyConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            // The outer executor is replaced when a disconnect or shutdown has shut it down;
            // otherwise execute() below would be rejected.
            if(copyExecutor.isShutdown()){
                copyExecutor = Executors.newSingleThreadExecutor();
            }
            executor = copyExecutor;
        }
        else if(function.equals(SCAN)) {
            if(isScanConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            if(scanExecutor.isShutdown()){
                scanExecutor = Executors.newSingleThreadExecutor();
            }
            executor = scanExecutor;
        }
        else if(function.equals(PRINT)) {
            if(isPrintConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            if(printExecutor.isShutdown()){
                printExecutor = Executors.newSingleThreadExecutor();
            }
            executor = printExecutor;
        }
        else if(function.equals(FAX)) {
            if(isFaxConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            if(faxExecutor.isShutdown()){
                faxExecutor = Executors.newSingleThreadExecutor();
            }
            executor = faxExecutor;
        }
        else if(function.equals(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
            if(isChangeUserConnected) {
                return;
            }
            if(trackingExecutor.isShutdown()){
                trackingExecutor = Executors.newSingleThreadExecutor();
            }
            executor = trackingExecutor;
        }
        else if(function.equals(SYSTEM)) {
            if(isSystemConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            if(systemExecutor.isShutdown()){
                systemExecutor = Executors.newSingleThreadExecutor();
            }
            executor = systemExecutor;
        }
        else if(function.equals(ADDRESSBOOK)) {
            if(isAddressbookConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            if(addressbookExecutor.isShutdown()){
                addressbookExecutor = Executors.newSingleThreadExecutor();
            }
            executor = addressbookExecutor;
        }
        else if(function.equals(LOG)) {
            if(isLogConnected) {
                sendConnectResult(function, true, NONE);
                return;
            }
            if(logExecutor.isShutdown()){
                logExecutor = Executors.newSingleThreadExecutor();
            }
            executor = logExecutor;
        }
        final String innerFunction = function;
        final int innerTimeout = timeout;
        // The task only forwards to connectBackgroundExec, so all connect and broadcast logic
        // stays in that method and runs on the executor thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                connectBackgroundExec(innerFunction, innerTimeout);
            }
        };
        // A rejected task is only logged, so no connect result is broadcast for this call.
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, PREFIX + "task.execute() " + e.toString());
        }
    }

    /**
     * UDP version of connectBackground. Results go to AsyncUdpEvent together with the caller's pid
     * instead of through sendConnectResult, so the pid reaches the listener along with the
     * outcome.
     */
    public void connectBackgroundUdp(final int timeout, final String pid) {
        if(isUdpConnected) {
            AsyncUdpEvent.getInstance().sendConnectResult(true, pid, NONE);
        }
        else {
            // Recreated when disconnect or shutdown has shut it down, for the same reason as the
            // other outer executors.
            if (udpExecutor.isShutdown()) {
                udpExecutor = Executors.newSingleThreadExecutor();
            }
            final int innerTimeout = timeout;
            final String innerPid = pid;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    connectBackgroundExecUdp(innerTimeout, innerPid);
                }
            };
            try {
                udpExecutor.execute(task);
            } catch (RejectedExecutionException e) {
                Log.e(TAG, PREFIX + "task.execute() " + e.toString());
            }
        }
    }

    /**
     * Runs on udpExecutor. It connects with the given timeout and then reports the outcome with
     * the pid. When the flag is already true it reports nothing, because connectBackgroundUdp has
     * already answered that case.
     */
    public void connectBackgroundExecUdp(int timeout, String pid) {
        if(!isUdpConnected) {
            if (udpClient == null) {
                udpClient = new AsyncHttpClient(udpRequest, udpReceiver);
            }
            if (udpBGExecutor.isShutdown()) {
                udpBGExecutor = Executors.newSingleThreadExecutor();
            }
            // With timeout = 370 this allows up to 37 attempts of 10 seconds each before the
            // connect counts as failed.
            isUdpConnected = waitConnect(udpClient, timeout, udpBGExecutor, UDP);

            boolean result = isUdpConnected;
            // waitConnect writes the client's error code only on failure paths (INVALID or
            // TIMEOUT). On success, the value reported is whatever the client itself holds.
            int errorCode = udpClient.getErrorCode();

            AsyncUdpEvent.getInstance().sendConnectResult(result, pid, errorCode);
        }
    }

    /**
     * Executor-side half of connectBackground: it connects with the caller's timeout and
     * broadcasts result and error code. It runs only while the function's flag is false, so a
     * queued duplicate after a success does nothing. Example: timeout 370 blocks this thread for
     * up to 37 × 10 seconds before reporting false with TIMEOUT.
     */
    public void connectBackgroundExec(String function, int timeout) {
        boolean result;
        int errorCode;
        if(function.equals(COPY)) {
            if(!isCopyConnected) {
                if (copyClient == null) {
                    copyClient = new AsyncHttpClient(copyRequest, copyReceiver);
                }
                if(copyBGExecutor.isShutdown()){
                    copyBGExecutor = Executors.newSingleThreadExecutor();
                }
                // The flag is assigned before the broadcast, so a listener that calls
                // isConnected(COPY) on receiving the broadcast sees the new value.
                isCopyConnected = waitConnect(copyClient, timeout, copyBGExecutor, COPY);

                result = isCopyConnected;
                errorCode = copyClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
        else if(function.equals(SCAN)) {
            if(!isScanConnected) {
                if (scanClient == null) {
                    scanClient = new AsyncHttpClient(scanRequest, scanReceiver);
                }
                if(scanBGExecutor.isShutdown()){
                    scanBGExecutor = Executors.newSingleThreadExecutor();
                }
                isScanConnected = waitConnect(scanClient, timeout, scanBGExecutor, SCAN);

                result = isScanConnected;
                errorCode = scanClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
        else if(function.equals(PRINT)) {
            if(!isPrintConnected) {
                if (printClient == null) {
                    printClient = new AsyncHttpClient(printRequest, printReceiver);
                }
                if(printBGExecutor.isShutdown()){
                    printBGExecutor = Executors.newSingleThreadExecutor();
                }
                isPrintConnected = waitConnect(printClient, timeout, printBGExecutor, PRINT);

                result = isPrintConnected;
                errorCode = printClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
        else if(function.equals(FAX)) {
            if(!isFaxConnected) {
                if (faxClient == null) {
                    faxClient = new AsyncHttpClient(faxRequest, faxReceiver);
                }
                if(faxBGExecutor.isShutdown()){
                    faxBGExecutor = Executors.newSingleThreadExecutor();
                }
                isFaxConnected = waitConnect(faxClient, timeout, faxBGExecutor, FAX);

                result = isFaxConnected;
                errorCode = faxClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
        else if(function.equals(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
            if(!isChangeUserConnected) {
                if (changeUserClient == null) {
                    changeUserClient = new AsyncHttpClient(changeUserRequest, changeUserReceiver);
                }
                if(trackingBGExecutor.isShutdown()){
                    trackingBGExecutor = Executors.newSingleThreadExecutor();
                }
                // Change-user stores the outcome but broadcasts nothing, matching
                // connectBackground, which also returns silently for it.
                isChangeUserConnected = waitConnect(changeUserClient, timeout, trackingBGExecutor, CUSTOM_AUTH_TRACKING_CHANGE_USER);
            }
        }
        else if(function.equals(SYSTEM)) {
            if(!isSystemConnected) {
                if (systemClient == null) {
                    systemClient = new AsyncHttpClient(systemRequest, systemReceiver);
                }
                if(systemBGExecutor.isShutdown()){
                    systemBGExecutor = Executors.newSingleThreadExecutor();
                }
                isSystemConnected = waitConnect(systemClient, timeout, systemBGExecutor, SYSTEM);

                result = isSystemConnected;
                errorCode = systemClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
        else if(function.equals(ADDRESSBOOK)) {
            if(!isAddressbookConnected) {
                if (addressbookClient == null) {
                    addressbookClient = new AsyncHttpClient(addressbookRequest, addressbookReceiver);
                }
                if(addressbookBGExecutor.isShutdown()){
                    addressbookBGExecutor = Executors.newSingleThreadExecutor();
                }
                isAddressbookConnected = waitConnect(addressbookClient, timeout, addressbookBGExecutor, ADDRESSBOOK);

                result = isAddressbookConnected;
                errorCode = addressbookClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
        else if(function.equals(LOG)) {
            if(!isLogConnected) {
                if (logClient == null) {
                    logClient = new AsyncHttpClient(logRequest, logReceiver);
                }
                if(logBGExecutor.isShutdown()){
                    logBGExecutor = Executors.newSingleThreadExecutor();
                }
                isLogConnected = waitConnect(logClient, timeout, logBGExecutor, LOG);

                result = isLogConnected;
                errorCode = logClient.getErrorCode();

                sendConnectResult(function, result, errorCode);
            }
        }
    }

    /*
     *  接続
     */
    private boolean waitConnect(final AsyncHttpClient functionClient, long timeout,
            ExecutorService executor, final String function) {
        final AsyncHttpClient client = functionClient; // final化　（Callable内）
        // Connect step run on the inner executor. It calls connect() only when the client is not
        // already connected, so a retry after a success is a no-op that returns true. On success
        // it registers the function for monitoring and starts the monitor if none is scheduled.
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean result;
                if(!client.isConnected()) {
                    result = client.connect();
                } else {
                    result = true;
                }
                if (result) {
                    // The function is added before the monitor is scheduled, so the first monitor
                    // pass already covers it.
                    monitorRunnableTargets.add(function);
                    // Two functions can succeed at the same moment on different inner executors.
                    // The lock makes sure only one monitor gets scheduled, and shutdown() cancels
                    // it under the same lock.
                    synchronized (monitorRunnable) {
                        if (monitorFuture == null) {
                            // shutdown() shuts the scheduler down; it is recreated here so a
                            // connect after a shutdown still gets monitoring.
                            if (ses.isShutdown()) {
                                ses = Executors.newScheduledThreadPool(1);
                            }
                            try {
                                // The first pass runs 10 seconds after this success, then every 10
                                // seconds until shutdown() cancels it.
                                monitorFuture = ses.scheduleAtFixedRate(monitorRunnable,
                                        10,
                                        10, TimeUnit.SECONDS);
                            } catch (RejectedExecutionException e) {
                                // If scheduling fails, the handle stays null, so the next
                                // successful connect tries again to schedule the monitor.
                                Log.e(TAG, PREFIX + "monitorFuture cannot schedule");
                                monitorFuture = null;
                            }
                        }
                    }
                }
                return result;
            }
        };

        boolean success;
        Future<Boolean> future = null;
        long retryCount = 0;
        // 10秒ごとに1回試行する
        long retryMax = (timeout / 10);
        // Examples: timeout 370 → 37 attempts; 25 → 2; 5 → 0, which this clamp raises to 1. Any
        // timeout below 20 therefore gets exactly one 10-second attempt.
        if (retryMax < 1) {
            retryMax = 1;
        }
        // Each pass first checks the attempt budget, then the service link, then submits one
        // attempt. Only a 10-second timeout loops back; every other outcome breaks out.
        while (true) {
            if (retryCount >= retryMax) {
                Log.e(TAG, PREFIX + "waitConnect TIMEOUT retry >= max");
                success = false;
                break; // タイムアウト
            }

            // If SdkService itself is not connected, retrying cannot help, so the loop stops at
            // once with INVALID instead of using up the remaining attempts.
            if (SdkService.getInstance().isConnected() == false) {
                Log.i(TAG, PREFIX + " isConnected false, waitConnect retry end.");
                functionClient.setErrorCode(INVALID);
                success = false;
                break;
            }

            try {
                // The same task is submitted again on each retry. Because it checks isConnected()
                // first, a retry after the forced disconnect below starts a fresh connect.
                future = executor.submit(task);
                Boolean result = future.get(10, TimeUnit.SECONDS);
                // A false return from connect() also ends the loop at once; only a timeout earns
                // another attempt.
                success = result;
                break; // 無限ループ脱出

            } catch (RejectedExecutionException e) {
                functionClient.setErrorCode(INVALID);
                success = false;
                break;
            } catch (CancellationException | InterruptedException e) {
                functionClient.setErrorCode(TIMEOUT);
                success = false;
                break;
            } catch (ExecutionException e) {
                functionClient.setErrorCode(INVALID);
                success = false;
                break;
            } catch (TimeoutException e) {
                Log.e(TAG, PREFIX + "waitConnect future TIMEOUT");
                functionClient.disconnectForce();
                future.cancel(true);
                functionClient.setErrorCode(TIMEOUT);
            }
            Log.e(TAG, PREFIX + "retryCount=" + retryCount);
            retryCount++;
        }
        return success;
    }

    /*
     *  切断
     */
    public void disconnect(String function) {
        if (function.equals(COPY)) {
            if(isCopyConnected) {
                if(!isEnabled(function)) {
                    // The function is removed from the monitor targets first, so a monitor pass
                    // running alongside does not reconnect it while it is being torn down.
                    monitorRunnableTargets.remove(COPY);
                    if(copyClient != null) {
                        copyClient.disconnect();
                        // shutdownNow interrupts a connect or wait still running on these
                        // executors. Both are recreated before the next connect uses them.
                        copyBGExecutor.shutdownNow();
                        sendConnectResult(COPY, false, NONE);
                        copyExecutor.shutdownNow();
                    }
                    isCopyConnected = false;
                }
            }
            else {
                // Not connected, but a connect may still be in progress on the executors. The
                // forced disconnect and shutdownNow stop it, so it cannot later report success for
                // a disabled function.
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(COPY);
                    if(copyClient != null) {
                        copyClient.disconnectForce();
                        copyBGExecutor.shutdownNow();
                        copyExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(SCAN)) {
            if(isScanConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(SCAN);
                    if(scanClient != null) {
                        scanClient.disconnect();
                        scanBGExecutor.shutdownNow();
                        sendConnectResult(SCAN, false, NONE);
                        scanExecutor.shutdownNow();
                    }
                    isScanConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(SCAN);
                    if(scanClient != null) {
                        scanClient.disconnectForce();
                        scanBGExecutor.shutdownNow();
                        scanExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(PRINT)) {
            if(isPrintConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(PRINT);
                    if(printClient != null) {
                        printClient.disconnect();
                        printBGExecutor.shutdownNow();
                        sendConnectResult(PRINT, false, NONE);
                        printExecutor.shutdownNow();
                    }
                    isPrintConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(PRINT);
                    if(printClient != null) {
                        printClient.disconnectForce();
                        printBGExecutor.shutdownNow();
                        printExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(FAX)) {
            if(isFaxConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(FAX);
                    if(faxClient != null) {
                        faxClient.disconnect();
                        faxBGExecutor.shutdownNow();
                        sendConnectResult(FAX, false, NONE);
                        faxExecutor.shutdownNow();
                    }
                    isFaxConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(FAX);
                    if(faxClient != null) {
                        faxClient.disconnectForce();
                        faxBGExecutor.shutdownNow();
                        faxExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
            // Unlike the other functions, change-user shuts its executors down even when no client
            // was ever created, and it broadcasts nothing.
            if(isChangeUserConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(CUSTOM_AUTH_TRACKING_CHANGE_USER);
                    if(changeUserClient != null) {
                        changeUserClient.disconnect();
                    }
                    trackingBGExecutor.shutdownNow();
                    isChangeUserConnected = false;
                    trackingExecutor.shutdownNow();
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(CUSTOM_AUTH_TRACKING_CHANGE_USER);
                    if(changeUserClient != null) {
                        changeUserClient.disconnectForce();
                    }
                    trackingBGExecutor.shutdownNow();
                    trackingExecutor.shutdownNow();
                }
            }
        }
        else if (function.equals(SYSTEM)) {
            if(isSystemConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(SYSTEM);
                    if(systemClient != null) {
                        systemClient.disconnect();
                        systemBGExecutor.shutdownNow();
                        sendConnectResult(SYSTEM, false, NONE);
                        systemExecutor.shutdownNow();
                    }
                    isSystemConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(SYSTEM);
                    if(systemClient != null) {
                        systemClient.disconnectForce();
                        systemBGExecutor.shutdownNow();
                        systemExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(ADDRESSBOOK)) {
            if(isAddressbookConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(ADDRESSBOOK);
                    if(addressbookClient != null) {
                        addressbookClient.disconnect();
                        addressbookBGExecutor.shutdownNow();
                        sendConnectResult(ADDRESSBOOK, false, NONE);
                        addressbookExecutor.shutdownNow();
                    }
                    isAddressbookConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(ADDRESSBOOK);
                    if(addressbookClient != null) {
                        addressbookClient.disconnectForce();
                        addressbookBGExecutor.shutdownNow();
                        addressbookExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(UDP)) {
            // The UDP branch reports through the generic UDP action; disconnectUdp below instead
            // reports through AsyncUdpEvent with the caller's pid.
            if(isUdpConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(UDP);
                    if(udpClient != null) {
                        udpClient.disconnect();
                        udpBGExecutor.shutdownNow();
                        sendConnectResult(UDP, false, NONE);
                        udpExecutor.shutdownNow();
                    }
                    isUdpConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(UDP);
                    if(udpClient != null) {
                        udpClient.disconnectForce();
                        udpBGExecutor.shutdownNow();
                        udpExecutor.shutdownNow();
                    }
                }
            }
        }
        else if (function.equals(LOG)) {
            if(isLogConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(LOG);
                    if(logClient != null) {
                        logClient.disconnect();
                        logBGExecutor.shutdownNow();
                        sendConnectResult(LOG, false, NONE);
                        logExecutor.shutdownNow();
                    }
                    isLogConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(LOG);
                    if(logClient != null) {
                        logClient.disconnectForce();
                        logBGExecutor.shutdownNow();
                        logExecutor.shutdownNow();
                    }
                }
            }
        }
    }

    /**
     * UDP disconnect that reports through AsyncUdpEvent with the caller's pid. The same isEnabled
     * rule and connected/not-connected split apply as in disconnect(). Any other function string
     * is ignored.
     */
    public void disconnectUdp(String function, String pid) {
        if (function.equals(UDP)) {
            if(isUdpConnected) {
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(UDP);
                    if(udpClient != null) {
                        udpClient.disconnect();
                        udpBGExecutor.shutdownNow();
                        AsyncUdpEvent.getInstance().sendConnectResult(false, pid, NONE);
                        udpExecutor.shutdownNow();
                    }
                    isUdpConnected = false;
                }
            }
            else{
                if(!isEnabled(function)) {
                    monitorRunnableTargets.remove(UDP);
                    if(udpClient != null) {
                        udpClient.disconnectForce();
                        udpBGExecutor.shutdownNow();
                        udpExecutor.shutdownNow();
                    }
                }
            }
        }
    }

    /**
     * Stops everything regardless of isEnabled. It clears the targets, cancels the monitor,
     * force-disconnects each client that exists, broadcasts false for it, and stops the reconnect
     * of the function's AsyncAppState (or AsyncUdpEvent), then clears all flags. Clients are kept,
     * so a later connect reuses them with new executors.
     */
    public void shutdown() {
        // Clearing the targets first makes a monitor pass already running skip every function
        // instead of reconnecting it during teardown.
        monitorRunnableTargets.clear();
        //監視用タスクの停止
        synchronized (monitorRunnable) {
            if (monitorFuture != null) {
                // cancel(true) also interrupts a monitor pass in progress. The handle is nulled,
                // so the next successful waitConnect schedules a fresh monitor.
                monitorFuture.cancel(true);
                monitorFuture = null;
            }
        }
        if(ses != null) {
            if(!ses.isShutdown()){
                ses.shutdownNow();
            }
        }
        // コピー
        if(copyClient != null) {
            copyClient.disconnectForce();
            copyBGExecutor.shutdownNow();
            sendConnectResult(COPY, false, NONE);
            copyExecutor.shutdownNow();
            AsyncAppState.getInstance().stopReconnect(false);
        }
        // スキャン
        if(scanClient != null) {
            scanClient.disconnectForce();
            scanBGExecutor.shutdownNow();
            sendConnectResult(SCAN, false, NONE);
            scanExecutor.shutdownNow();
            jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance().stopReconnect(false);
        }
        // プリント
        if(printClient != null) {
            printClient.disconnectForce();
            printBGExecutor.shutdownNow();
            sendConnectResult(PRINT, false, NONE);
            printExecutor.shutdownNow();
            jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(false);
        }
        // ファクス
        if(faxClient != null) {
            faxClient.disconnectForce();
            faxBGExecutor.shutdownNow();
            sendConnectResult(FAX, false, NONE);
            faxExecutor.shutdownNow();
            jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().stopReconnect(false);
        }
        // 擬似認証・ユーザートラッキング
        if(changeUserClient != null) {
            changeUserClient.disconnectForce();
            trackingBGExecutor.shutdownNow();
            trackingExecutor.shutdownNow();
        }
        // システム
        if(systemClient != null) {
            systemClient.disconnectForce();
            systemBGExecutor.shutdownNow();
            sendConnectResult(SYSTEM, false, NONE);
            systemExecutor.shutdownNow();
        }
        // システム アドレス帳
        if(addressbookClient != null) {
            addressbookClient.disconnectForce();
            addressbookBGExecutor.shutdownNow();
            sendConnectResult(ADDRESSBOOK, false, NONE);
            addressbookExecutor.shutdownNow();
        }
        // UDP
        if(udpClient != null) {
            udpClient.disconnectForce();
            udpBGExecutor.shutdownNow();
            // During shutdown UDP reports through the generic UDP action, not through
            // AsyncUdpEvent, since no pid is at hand here.
            sendConnectResult(UDP, false, NONE);
            udpExecutor.shutdownNow();
            AsyncUdpEvent.getInstance().stopReconnect();
        }
        // ログ受信
        if(logClient != null) {
            logClient.disconnectForce();
            logBGExecutor.shutdownNow();
            sendConnectResult(LOG, false, NONE);
            logExecutor.shutdownNow();
        }

        isCopyConnected = false;
        isScanConnected = false;
        isPrintConnected = false;
        isFaxConnected = false;
        isChangeUserConnected = false;
        isSystemConnected = false;
        isAddressbookConnected = false;
        isUdpConnected = false;
        isLogConnected = false;
    }

    /**
     * Print-only version of shutdown(). It ignores isEnabled, removes print from monitoring and
     * clears its flag, and leaves the shared monitor running for the other functions.
     */
    public void shutdownPrinter(){
        monitorRunnableTargets.remove(PRINT);
        if(printClient != null) {
            printClient.disconnectForce();
            printBGExecutor.shutdownNow();
            sendConnectResult(PRINT, false, NONE);
            printExecutor.shutdownNow();
            jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().stopReconnect(false);
        }
        isPrintConnected = false;
    }

    /**
     * Re-establishes every function whose flag is false, using the 370-second budget. For copy,
     * scan, print, fax and UDP, each event holder is asked in turn through reconnectBackgroundReq,
     * and the nested ifs stop at the first one that returns true. Change-user, system, address
     * book and log call connectBackground directly, but only if one of their events is enabled.
     */
    public void reconnect(){
        // コピー
        if(!isCopyConnected) {
            // Example: if the copy AsyncAppState returns false, AsyncJobEvent is asked next; if
            // that returns true, the reset-timer and reset-job-setting holders are not asked. The
            // empty body means the last holder's answer is not used.
            if(!AsyncAppState.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                if(!AsyncJobEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                    if(!AsyncResetTimerEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                        if(AsyncResetJobSettingEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){

                        }
                    }
                }
            }
        }
        // スキャン
        if(!isScanConnected) {
            if(!jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                if(!jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                    if(!jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                        if(jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){

                        }
                    }
                }
            }
        }
        // プリント
        if(!isPrintConnected) {
            if(!jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                if(!jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                    if(!AsyncStreamJobEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                        if(!AsyncGroupPrintEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                            if(!AsyncPreviewJobEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                                if(AsyncPrinterInfoEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                                }
                            }
                        }
                    }
                }
            }
        }
        // ファクス
        if(!isFaxConnected) {
            if(!jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                if(!jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                    if(!AsyncReceiveEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                        if(!jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                            if(!jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                                if(!AsyncTelLineEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                                    if(AsyncEmailEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 擬似認証・ユーザートラッキング
        if(!isChangeUserConnected && isEnabled(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
            // connectBackground returns silently when change-user is already connected, so
            // reaching it from here only ever queues a connect.
            connectBackground(CUSTOM_AUTH_TRACKING_CHANGE_USER, defaultAsyncTimeout);
        }
        // システム
        if(!isSystemConnected && isEnabled(SYSTEM)) {
            connectBackground(SYSTEM, defaultAsyncTimeout);
        }
        // システム アドレス帳
        if(!isAddressbookConnected && isEnabled(ADDRESSBOOK)) {
            connectBackground(ADDRESSBOOK, defaultAsyncTimeout);
        }
        // UDP
        if(!isUdpConnected) {
            // UDP is requested through AsyncUdpEvent, which holds the pid that
            // connectBackgroundUdp needs.
            if(AsyncUdpEvent.getInstance().reconnectBackgroundReq(defaultAsyncTimeout)){

            }
        }
        // ログ受信
        if(!isLogConnected && isEnabled(LOG)) {
            connectBackground(LOG, defaultAsyncTimeout);
        }
    }

    /**
     * Returns the stored flag from the last waitConnect, not a live check of the socket. Null or
     * an unknown function gives false.
     */
    public boolean isConnected(String function) {
        boolean connected = false;
        if (function != null) {
            if (function.equals(COPY)) {
                connected = isCopyConnected;
            } else if (function.equals(SCAN)) {
                connected = isScanConnected;
            } else if (function.equals(PRINT)) {
                connected = isPrintConnected;
            } else if (function.equals(FAX)) {
                connected = isFaxConnected;
            } else if (function.equals(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
                connected = isChangeUserConnected;
            } else if (function.equals(SYSTEM)) {
                connected = isSystemConnected;
            } else if (function.equals(ADDRESSBOOK)) {
                connected = isAddressbookConnected;
            } else if (function.equals(UDP)) {
                connected = isUdpConnected;
            } else if (function.equals(LOG)) {
                connected = isLogConnected;
            }
        }
        return connected;
    }

    /**
     * True when at least one event holder of the function is enabled. disconnect uses it to decide
     * whether teardown may proceed, the monitor uses it to decide whether to reconnect, and
     * reconnect uses it for the functions it connects directly. Null or an unknown function gives
     * false.
     */
    private boolean isEnabled(String function) {
        boolean enabled = false;
        if(function != null) {
            if(function.equals(COPY)) {
                if( AsyncAppState.getInstance().isEnabled() ||
                    AsyncJobEvent.getInstance().isEnabled() ||
                    AsyncResetTimerEvent.getInstance().isEnabled() ||
                    AsyncResetJobSettingEvent.getInstance().isEnabled()){
                    enabled = true;
                }
            }
            else if(function.equals(SCAN)) {
                if( jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance().isEnabled()){
                    enabled = true;
                }
            }
            else if(function.equals(PRINT)) {
                if( jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance().isEnabled() ||
                    AsyncStreamJobEvent.getInstance().isEnabled() ||
                    AsyncGroupPrintEvent.getInstance().isEnabled() ||
                    AsyncPreviewJobEvent.getInstance().isEnabled() ||
                    AsyncPrinterInfoEvent.getInstance().isEnabled()){
                    enabled = true;
                }
            }
            else if(function.equals(FAX)) {
                if( jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().isEnabled() ||
                    AsyncReceiveEvent.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance().isEnabled() ||
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().isEnabled() ||
                    AsyncTelLineEvent.getInstance().isEnabled() ||
                    AsyncEmailEvent.getInstance().isEnabled()){
                    enabled = true;
                }
            }
            else if(function.equals(CUSTOM_AUTH_TRACKING_CHANGE_USER)) {
                if( CustomTrackingService.isEnabled() ) {
                    enabled = true;
                }
            }
            else if(function.equals(SYSTEM)) {
                if( AsyncTrayEvent.getInstance().isEnabled() ||
                    AsyncConfigChangeEvent.getInstance().isEnabled() ||
                    AsyncAnimationEvent.getInstance().isEnabled() ){
                    enabled = true;
                }
            }
            else if(function.equals(ADDRESSBOOK)) {
                if(AsyncAddressbookEvent.getInstance().isEnabled() ||
                   AsyncUserInfoEvent.getInstance().isEnabled() ){
                    enabled = true;
                }
            }
            else if(function.equals(UDP)) {
                if(AsyncUdpEvent.getInstance().isEnabled()){
                    enabled = true;
                }
            }
            else if(function.equals(LOG)) {
                // Log events share one holder, keyed by event type, so each of the three keys is
                // checked separately.
                if( AsyncLogEvent.getInstance().isEnabled("IMAGE_LOG_EVENT") ||
                    AsyncLogEvent.getInstance().isEnabled("DEVICE_LOG_EVENT") ||
                    AsyncLogEvent.getInstance().isEnabled("CHANGE_SETTING_EVENT")){
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    /*
     *  リクエスト
     */
    AsyncHttpRequest copyRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(AsyncAppState.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    AsyncHttpRequest scanRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    AsyncHttpRequest printRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    AsyncHttpRequest faxRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    /**
     * Change-user uses its own request class; its URL and headers are defined there.
     */
    AsyncHttpRequest changeUserRequest = new CustomTrackingAsyncChangeUserRequest();

    AsyncHttpRequest systemRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(AsyncTrayEvent.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    AsyncHttpRequest addressbookRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(AsyncAddressbookEvent.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    AsyncHttpRequest udpRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(AsyncUdpEvent.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };
    /*
     * ログ受信
     */
    AsyncHttpRequest logRequest = new AsyncHttpRequest() {
        public URL getURL() throws MalformedURLException {
            return new URL(AsyncLogEvent.EVENT_URL);
        }
        public Map<String, String> getHeaders() {
            return new HashMap<String, String>(headers);
        }
    };


    /*
     *  イベント
     */
    // コピー
    AsyncHttpEventReceiver copyReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")){
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("copy_status_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.STATE_EVENT","APP_STATE",jsonEvent);
                        }
                        else if(event.equals("job_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.JOB_EVENT","JOB_EVENT",jsonEvent);
                        }
                        else if(event.equals("restart_reset_timer_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.RESET_TIMER_EVENT","RESET_TIMER_EVENT"
                                    ,jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else if(event.equals("reset_job_setting_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.RESET_SETTING_EVENT","RESET_SETTING_EVENT"
                                    ,jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else {
                            Log.w(TAG, PREFIX + ":CPY unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":CPY event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":CPY no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":CPY  event data JSONException");
            }
        }
    };

    // スキャン
    AsyncHttpEventReceiver scanReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")){
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("scanner_status_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.STATE_EVENT","APP_STATE",jsonEvent);
                        }
                        else if(event.equals("job_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.JOB_EVENT","JOB_EVENT",jsonEvent);
                        }
                        else if(event.equals("restart_reset_timer_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RESET_TIMER_EVENT","RESET_TIMER_EVENT"
                                    ,jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else if(event.equals("reset_job_setting_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.RESET_SETTING_EVENT","RESET_SETTING_EVENT"
                                    ,jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else{
                            Log.w(TAG, PREFIX + ":SCN unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":SCN event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":SCN no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":SCN event data JSONException");
            }
        }
    };

    // プリント
    AsyncHttpEventReceiver printReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")){
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("printer_status_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.STATE_EVENT","APP_STATE",jsonEvent);
                        }
                        else if(event.equals("job_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.JOB_EVENT","JOB_EVENT",jsonEvent);
                        }
                        else if(event.equals("stream_job_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent.JOB_EVENT","JOB_EVENT",jsonEvent);
                        }
                        else if(event.equals("group_print_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.print.AsyncGroupPrintEvent.PRINT_EVENT","PRINT_EVENT",jsonEvent);
                        }
                        else if(event.equals("preview_job_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent.JOB_EVENT","JOB_EVENT",jsonEvent);
                        }
                        else if(event.equals("printer_info_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent.PRINTER_INFO_EVENT","PRINTER_INFO_EVENT",jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else{
                            Log.w(TAG, PREFIX + ":PRN unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":PRN event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":PRN no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":PRN event data JSONException");
            }
        }
    };

    // ファクス
    AsyncHttpEventReceiver faxReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")){
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("fax_status_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.STATE_EVENT","APP_STATE",jsonEvent);
                        }
                        else if(event.equals("job_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.JOB_EVENT","JOB_EVENT",jsonEvent);
                        }
                        else if(event.equals("fax_receive_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent.RECEIVE_INFO","RECEIVE_INFO",jsonEvent);
                        }
                        else if(event.equals("restart_reset_timer_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.RESET_TIMER_EVENT","RESET_TIMER_EVENT"
                                    ,jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else if(event.equals("reset_job_setting_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.RESET_SETTING_EVENT","RESET_SETTING_EVENT"
                                    ,jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                        }
                        else if(event.equals("fax_line_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent.TELLINE_EVENT","TELLINE_EVENT",jsonEvent);
                        }
                        else if(event.equals("manual_email_receive_event")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent.EMAIL_EVENT","EMAIL_EVENT",jsonEvent);
                        }
                        else{
                            Log.w(TAG, PREFIX + ":FAX unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":FAX event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":FAX no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":FAX event data JSONException");
            }
        }
    };
    // 擬似認証・ユーザートラッキング
    AsyncHttpEventReceiver changeUserReceiver = new CustomTrackingAsyncChangeUserReceiver();

    // システム
    AsyncHttpEventReceiver systemReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")) {
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("trays")){
                            if(AsyncTrayEvent.getInstance().isEnabled()){
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.TRAY_EVENT", "TRAY_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                            }
                        }
                        else if(event.equals("config_change_from_remote")){
                            if(AsyncConfigChangeEvent.getInstance().isEnabled()){
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT","CONFIG_CHANGE_EVENT",jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                            }
                        }
                        else if(event.equals("animation")){
                            if(AsyncAnimationEvent.getInstance().isEnabled()){
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.MAINTENANCE_ANIMATION_EVENT", "MAINTENANCE_ANIMATION_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                            }
                        }
                        else {
                            Log.w(TAG, PREFIX + ":SYS unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":SYS event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":SYS no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":SYS event data JSONException");
            }
        }
    };


    // システム アドレス帳
    AsyncHttpEventReceiver addressbookReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")){
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("addressbook_change")){
                            if(AsyncAddressbookEvent.getInstance().isEnabled()){
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.ADDRESSBOOK_EVENT", "ADDRESSBOOK_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                            }
                        }
                        else if(event.equals("addressbook_get_extinfo") || event.equals("addressbook_set_extinfo") ||
                                event.equals("addressbook_get_all_extinfo") || event.equals("addressbook_update_all_extinfo")){
                            if(AsyncUserInfoEvent.getInstance().isEnabled()){
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent.EXT_USER_INFO_INTERNAL_EVENT", "EXT_USER_INFO_INTERNAL_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
                            }
                        }
                        else {
                            Log.w(TAG, PREFIX + ":AB unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":AB event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":AB no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":AB event data JSONException");
            }
        }
    };

    // UDP
    AsyncHttpEventReceiver udpReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if(jsonObj.has("event")){
                    String event = jsonObj.getString("event");
                    if(event != null){
                        if(event.equals("udp_receipt")){
                            sendEvent("jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.UDP_RECEIVE_EVENT","UDP_RECEIVE_EVENT",jsonEvent,"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                        }
                        else {
                            Log.w(TAG, PREFIX + ":UDP unknown event:" + event);
                        }
                    }
                    else {
                        Log.e(TAG, PREFIX + ":UDP event value is null");
                    }
                }
                else{
                    Log.e(TAG, PREFIX + ":UDP no event name in JSON");
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + ":UDP event data JSONException");
            }
        }
    };

    // ログ受信
    AsyncHttpEventReceiver logReceiver = new AsyncHttpEventReceiver() {
        public void receive(String jsonEvent) {
            try {
                JSONObject jsonObj = new JSONObject(jsonEvent);
                if (jsonObj.has("event")) {
                    String event = jsonObj.getString("event");
                    if (event != null) {
                        // 画像情報ログ イベント
                        if (event.equals("image_log_event")) {
                            if (AsyncLogEvent.getInstance().isEnabled("IMAGE_LOG_EVENT")) {
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.IMAGE_LOG_EVENT", "IMAGE_LOG_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                            }
                        }
                        // デバイス情報ログ イベント
                        else if (event.equals("device_log_event")) {
                            if (AsyncLogEvent.getInstance().isEnabled("DEVICE_LOG_EVENT")) {
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.DEVICE_LOG_EVENT", "DEVICE_LOG_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                            }
                        }
                        // 変更情報ログ イベント
                        else if (event.equals("change_setting_event")) {
                            if (AsyncLogEvent.getInstance().isEnabled("CHANGE_SETTING_EVENT")) {
                                sendEvent("jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.CHANGE_SETTING_EVENT", "CHANGE_SETTING_EVENT", jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
                            }
                        } else {
                            Log.w(TAG, PREFIX + ":LOG unknown event:" + event);
                        }
                    } else {
                        Log.e(TAG, PREFIX + ":LOG event value is null");
                    }
                } else {
                    Log.e(TAG, PREFIX + ":LOG no event name in JSON");
                }
            } catch (JSONException e) {
                Log.e(TAG, PREFIX + ":LOG event data JSONException");
            }
        }

        @Deprecated
        private void writeImageLogEventSendLog(JSONObject root) throws JSONException {
            if (root.has("data")) {
                JSONObject data = root.getJSONObject("data");
                mask(data, "name");
            }
            writeAsyncEventSendLog(root.toString());
        }
    };

    /**
     * Three-argument form: broadcasts under the default app-event permission, then logs the event.
     */
    private void sendEvent(String action, String extra, String jsonEvent){
        sendEventWithoutDebugLog(action, extra, jsonEvent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        writeAsyncEventSendLog(jsonEvent);
    }

    private void sendEvent(String action, String extra, String jsonEvent, String permission){
        sendEventWithoutDebugLog(action, extra, jsonEvent, permission);
        writeAsyncEventSendLog(jsonEvent);
    }

    /**
     * Sends the raw JSON as a string extra. Passing a receiver permission to sendBroadcast means
     * only receivers holding that permission get the intent.
     */
    private void sendEventWithoutDebugLog(String action, String extra, String jsonEvent, String permission){
        Intent intent = new Intent( action);
        intent.putExtra( extra, jsonEvent);
        SdkService.getInstance().sendBroadcast( intent, permission);
    }

    /**
     * Re-parses the JSON and removes "data" before logging, so only the event envelope reaches the
     * log, never its payload. Text that is not JSON is reported through the exception message
     * instead.
     */
    private void writeAsyncEventSendLog(String jsonEvent) {
        JSONObject json;
        try {
            json = new JSONObject(jsonEvent);
            json.remove("data");
            Log.i(TAG, PREFIX + "send event:" + json.toString());
        } catch (JSONException je) {
            Log.e(TAG, PREFIX + "send event [invalid json. " + je.toString() + "]");
        }
    }

    /**
     * Replaces the value under the key with four asterisks when the key is present; an absent key
     * is not added.
     */
    private void mask(JSONObject json, String name) throws JSONException {
        if(json.has(name)) {
            json.put(name, "****");
        }
    }

    /**
     * Broadcasts a connect outcome on the function's CONNECT_STATE action, using the default
     * app-event permission. The same boolean goes under two keys; UDP uses CONNECTED as its second
     * key where the others use STATE. A null function sends nothing.
     */
    private void sendConnectResult(String function, boolean result, int errorCode) {
        if(function != null) {
            String action = null;   // 送信アクション
            String resultKey = null;   // 接続結果用キー
            String stateKey = null;   // 接続結果用キー
            String errorKey = null;   // エラーコード用キー

            // アプリ別
            if (function.equals(COPY)) {
                action = "jp.co.velralio.isdk.sdkservice.function.copy.AsyncConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            } else if (function.equals(SCAN)) {
                action = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            } else if (function.equals(PRINT)) {
                action = "jp.co.velralio.isdk.sdkservice.function.print.AsyncConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            } else if (function.equals(FAX)) {
                action = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            } else if (function.equals(SYSTEM)) {
                action = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            } else if (function.equals(ADDRESSBOOK)) {
                action = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            } else if (function.equals(UDP)) {
                action = "jp.co.velralio.isdk.sdkservice.net.AsyncUdpConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "CONNECTED";
                errorKey = "ERROR_CODE";
            } else if (function.equals(LOG)) {
                action = "jp.co.velralio.isdk.sdkservice.system.AsyncLogConnection.CONNECT_STATE";
                resultKey = "RESULT";
                stateKey = "STATE";
                errorKey = "ERROR_CODE";
            }

            Intent intent = new Intent(action);
            // Writing the result under both keys lets a listener read either RESULT or the state
            // key and get the same value.
            intent.putExtra(resultKey, result);
            intent.putExtra(stateKey, result);
            intent.putExtra(errorKey, errorCode);
            SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
            Log.i(TAG, PREFIX + "sendBroadcast:" + action + " " + result + "," + errorCode);

        }
    }
}
