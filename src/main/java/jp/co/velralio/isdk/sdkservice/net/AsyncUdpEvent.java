/*
 * Registers, changes and removes per-port UDP receive and auto-reply settings with a local HTTP
 * service, and reports each outcome to apps as permission-guarded broadcasts. setReceiveSetting
 * checks a Bundle and builds a UdpReceiveParams, then starts a thread that runs addReceiver or
 * removeReceiver. Those methods send PUT or DELETE through asyncHttpRequest and httpRequest,
 * update the two port-keyed maps only to match what the server accepted, and open or close the
 * background "udp" connection through AsyncHttpManager. reconnectBackgroundReq re-sends every
 * stored entry on its own executor, and removeUninstalledPackage deletes the entries of a removed
 * package and retries later through a Handler. Shared state includes the threadRunning busy flag,
 * which each caller that claimed it must release, and errorCode, which each request overwrites and
 * callers read right after their own request.
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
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
 * Class handling receiving UDP event
 */
public class AsyncUdpEvent {
    
    /**
     * Event name
     */
    public static final String EVENT = "udp_receipt";
    
    /**
     * UDP receipt event path.
     */
    public static final String EVENT_PATH = "/events";
    
    /**
     * UDP Receipt service home
     */
    public static final String SERVICE_HOME_PATH = "/rws/udp/receipt";
    
    /**
     * UDP receipt event URL.
     */
    public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + EVENT_PATH;

    /** 
     * ACTION to receive UDP Event
     */
    public static final String RECEIVE_UDP_EVENT = "jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.RECEIVE_UDP_EVENT";
    
    public static final String UDP_RECEIVE_EVENT = "jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.UDP_RECEIVE_EVENT";

    /**
     * The setting to receive UDP event
     */
    public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
    
    public static final String INTENT_EXTRA_KEY_UDP_RECEIVE_EVENT = "UDP_RECEIVE_EVENT";
    
    /**
     * Product Id
     */
    public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";

    /**
     * Key RESULT in bundle
     */
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    
    /**
     * Put before every log message from this class, so its lines can be told apart under the
     * shared TAG, e.g. "NET:AUE:pid=...".
     */
    private static final String PREFIX = "NET:AUE:";

    private static final String TAG = "SdkServ";
    
    /**
     * One registration for a UDP port: the requester (pid, packageName), how packets arrive
     * (method, address, id) and the auto-reply settings. An id or port of -1 means not set, and
     * createPutRequestBody leaves such values out of the JSON body.
     */
    class UdpReceiveParams {
        String pid = null;
        String packageName = null;
        String method = null;
        int id = -1;
        String address = null;
        int port = -1;
        boolean doReceive = false;
        boolean doAutoReply = false;
        String autoReplyCond = null;
        String autoReplyData = null;
        String autoReplyFile = null;
        boolean receiveInStby = true;


        /**
         * Leaves packageName, id, address and every flag and reply field at their defaults.
         */
        UdpReceiveParams(final String argPid, final String argMethod, final int argPort) {
            pid = argPid;
            method = argMethod;
            port = argPort;
        }
        /**
         * Leaves packageName, the flags and the reply fields at their defaults.
         */
        UdpReceiveParams(final String argPid, final String argMethod, final int argId, 
                final String argAddress, final int argPort) {
            pid = argPid;
            method = argMethod;
            id = argId;
            address = argAddress;
            port = argPort;
        }
        /**
         * The String argument becomes the address, and id stays -1.
         */
        UdpReceiveParams(final String argPid, final String argMethod, final String string, final int argPort) {
            pid = argPid;
            method = argMethod;
            address = string;
            port = argPort;
        }
        /**
         * Full form, built by setReceiveSetting from every Bundle value, with packageName resolved
         * from pid.
         */
        UdpReceiveParams(final String argPid, final String argPkgName, final String argMethod, 
                final int argId, final String argAddress, final int argPort, final boolean doReceive,
                final boolean doAutoReply, final String argAutoReplyCond, final String argAutoReplyData, 
                    final String argAutoReplyFile, final boolean argReceiveInStby) {
            pid = argPid;
            packageName = argPkgName;
            method = argMethod;
            id = argId;
            address = argAddress;
            port = argPort;
            this.doReceive = doReceive;
            this.doAutoReply = doAutoReply;
            autoReplyCond = argAutoReplyCond;
            autoReplyData = argAutoReplyData;
            autoReplyFile = argAutoReplyFile;
            receiveInStby = argReceiveInStby;
        }
        /**
         * Copy used to build a delete target without touching the stored entry. A null argument
         * leaves every field at its default.
         */
        UdpReceiveParams(final UdpReceiveParams params) {
            if (params != null) {
                pid = params.pid; 
                packageName = params.packageName;
                method = params.method;
                id = params.id;
                address = params.address;
                port = params.port;
                doReceive = params.doReceive;
                doAutoReply = params.doAutoReply;
                autoReplyCond = params.autoReplyCond;
                autoReplyData = params.autoReplyData;
                autoReplyFile = params.autoReplyFile;
                receiveInStby = params.receiveInStby;
            }
        }
        
        /**
         * Loose match: pid, packageName and method match when either side is null, and port
         * matches when either side is -1. id, address, both flags, the reply fields and
         * receiveInStby must match exactly. Example: a stored pid "100" and a request with pid
         * null still match on pid, but different autoReplyData values never match. addReceiver and
         * removeReceiverCore use this to treat a repeat of the same setting as success and any
         * change as INVALID.
         */
        @Override
        public boolean equals(final Object obj) {
            boolean ret = false; 
            if (obj instanceof UdpReceiveParams) {
                UdpReceiveParams param = (UdpReceiveParams) obj;
                if ((pid == null || param.pid == null || pid.equals(param.pid)) 
                        && (packageName == null || param.packageName == null || packageName.equals(param.packageName)) 
                        && (port == -1 || param.port == -1 || port == param.port)
                        && (method == null || param.method == null || method.equals(param.method)) 
                        && id == param.id 
                        && ((address != null && param.address != null ? address.equals(param.address) : (address == null && param.address == null)))
                        && doReceive == param.doReceive
                        && doAutoReply == param.doAutoReply
                        && ((autoReplyCond != null && param.autoReplyCond != null ? autoReplyCond.equals(param.autoReplyCond) : (autoReplyCond == null && param.autoReplyCond == null))) 
                        && ((autoReplyData != null && param.autoReplyData != null ? autoReplyData.equals(param.autoReplyData) : (autoReplyData == null && param.autoReplyData == null))) 
                        && ((autoReplyFile != null && param.autoReplyFile != null ? autoReplyFile.equals(param.autoReplyFile) : (autoReplyFile == null && param.autoReplyFile == null)))
                        && receiveInStby == param.receiveInStby
                        ) {
                    ret = true;
                }
            }
            return ret;
        }
        
    }

    /** Result code */
    public static final int NONE     = 0; // success
    public static final int INVALID  = 1; // invalid parameter, http error
    public static final int TIMEOUT  = 2; // timeout
    public static final int BUSY     = 3; // busy
    public static final int OLD      = 4; // server old version
    /**
     * Set by httpRequest for HTTP 400 unless the body names error.invalid_param_value. Callers
     * answer it with a DELETE followed by a fresh PUT through retryPutAfterDelete.
     */
    public static final int NEED_DELETE = 5; //エントリ削除が必要

    /** Singleton service class */
    private static AsyncUdpEvent instance = new AsyncUdpEvent();
    /** receive information list(key is port number) */
    private SparseArray<UdpReceiveParams> receivers = new SparseArray<UdpReceiveParams>();
    /**
     * Entries with doAutoReply true, keyed by port. An entry that has both flags sits in both
     * maps, while an auto-reply-only entry (doReceive false) sits only here.
     */
    private SparseArray<UdpReceiveParams> autoReplyLists = new SparseArray<UdpReceiveParams>();
    
    /**
     * Guards only threadRunning, through runningAsyncEventThread and the resets that follow each
     * claim.
     */
    private Object lockObj = new Object();

    /**
     * True while one add, remove or package-cleanup job owns the right to send requests. Others
     * get BUSY, or a later retry for package cleanup.
     */
    private boolean threadRunning = false;
    
    /**
     * Created lazily by removeUninstalledPackage on the thread that first calls it. new Handler()
     * binds to that thread's Looper, so the delayed retries run there.
     */
    private Handler mHandler = null;
    
    /** target URL */
    protected String targetUrl = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH;

    /** service default timeout(sec) */
    protected int defaultSyncTimeout = 8;
    /**
     * Seconds passed to connectBackgroundUdp. defaultSyncTimeout above limits each HTTP call and
     * also spaces the reconnect rounds.
     */
    protected int defaultAsyncTimeout = 370;
    /** error code which occure recently */
    protected int errorCode = NONE;

    /** executor running the reconnect task */
    private ExecutorService reconnectExecutor = null;
    
    /**
     *  get instance of AsyncUdpEvent
     * @return AsyncUdpEvent instance
     */
    public static AsyncUdpEvent getInstance() {
        return instance;
    }
    
    /**
     * Get the error code.
     * @return the error code
     */
    public int getErrorCode() {
        // Holds the code of the most recent request made on any thread, so a caller reads it right
        // after its own request.
        return errorCode;
    }
    
    /**
     * Set reception information<br>
     *     <b>Data required of Intent</b><br>
     *     INTENT_EXTRA_KEY_PRODUCT_ID<br> 
     *     SEND_METHOD<br> 
     *     PORT<br>
     *     DO_RECEIVE<br>
     *     Others: <br>
     *     IDENTIFYING_CODE<br> 
     *     IP_ADDRESS<br> 
     *     AUTO_REPLY:Default is false.<br>
     *     AUTO_REPLY_COND<br>
     *     AUTO_REPLY_DATA<br>
     *     AUTO_REPLY_FILE<br>
     *     RECEIVE_IN_STBY:Default is true.<br>
     *     
     * @param bundle The reception information to receive UDP event<br>
     */
    public void setReceiveSetting(Bundle bundle) {
        // Each rejection below broadcasts a connect result (carrying the current "udp" connection
        // state) and a receive result with INVALID, so the requester always gets a reply. An
        // accepted request is handed to a new thread, because each HTTP request can block for up
        // to defaultSyncTimeout seconds.
        String pid = null;
        String method = null;
        String address = null;
        int port = -1;
        
        int id = -1;
        boolean doReceive = false;
        boolean doAutoReply = false;
        String autoReplyCond = null;
        String autoReplyData = null;
        String autoReplyFile = null;
        boolean receiveInStby = true;
        
        
        // PRODUCT_ID check
        if (bundle == null || (bundle != null && !bundle.containsKey("PRODUCT_ID"))) {
            // Without a PRODUCT_ID the replies carry no PRODUCT_ID extra and report port -1.
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), null, INVALID);
            sendReceiveResult(false, null, -1, INVALID);
            return;
        }
        
        // required parameter check
        if (!bundle.containsKey("SEND_METHOD") || !bundle.containsKey("PORT") || !bundle.containsKey("DO_RECEIVE")) {

            // pid and port are still read so that the failure broadcast names the requester. A
            // missing PORT falls back to -1.
            pid = bundle.getString("PRODUCT_ID");
            port = bundle.getInt("PORT", -1);
            
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), pid, INVALID);
            sendReceiveResult(false, pid, port, INVALID);
            return;
        }
        
        // get parameters
        pid = bundle.getString("PRODUCT_ID");
        method = bundle.getString("SEND_METHOD");
        // getString gives null for an absent key, and an id of -1 is left out of the PUT body.
        id = bundle.getInt("IDENTIFYING_CODE", -1); // optional
        address = bundle.getString("IP_ADDRESS"); // required for multicast
        port = bundle.getInt("PORT", -1); // required
        doReceive = bundle.getBoolean("DO_RECEIVE", false); // required
        doAutoReply = bundle.getBoolean("AUTO_REPLY", false); // optional
        autoReplyCond = bundle.getString("AUTO_REPLY_COND"); // optional
        autoReplyData = bundle.getString("AUTO_REPLY_DATA"); // optional
        autoReplyFile = bundle.getString("AUTO_REPLY_FILE"); // optional
        
        //AUTO_REPLY_FILE check
        if (autoReplyFile != null) {
            // Only paths under /mnt/hdd/ are accepted, checked again after "." and ".." are
            // resolved. Example: "/mnt/hdd/a/../../etc/x" normalizes to "/mnt/etc/x", which fails
            // the second check and is rejected. A ".." above the root makes normalizePath return
            // null, which is also rejected.
            String normalizedFile = autoReplyFile.startsWith("/mnt/hdd/") ? normalizePath(autoReplyFile) : null;
            if (normalizedFile == null || !normalizedFile.startsWith("/mnt/hdd/")) {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), pid, INVALID);
                sendReceiveResult(false, pid, port, INVALID);
                return;
            }
            // The normalized path starts with the prefix, so the first match sits at index 0.
            // Example: "/mnt/hdd/rec/a.bin" becomes "/hdd/ts/rec/a.bin".
            autoReplyFile = normalizedFile.replaceFirst("/mnt/hdd/", "/hdd/ts/");
            Log.d(TAG, "convert file path=" + autoReplyFile);
        }
        
        // Read only after the file check passes. When the key is absent it keeps the same true
        // default as the field.
        receiveInStby = bundle.getBoolean("RECEIVE_IN_STBY", true); // optional
        
        // Multicast needs IP_ADDRESS. For other methods the address may stay null, and the PUT
        // body then sends "ip" as an empty string.
        if (method.equals("multicast") && address == null) {
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), pid, INVALID);
            sendReceiveResult(false, pid, port, INVALID);
        } else {
            
            // Stored with the entry so that removeUninstalledPackage can find it later. It is null
            // when no installed app declares this pid as its productId.
            String packageName = getPackageNameFromPid(pid);
            Log.i(TAG, PREFIX + "pid=" + pid + "," + port + "," + doReceive + "," + doAutoReply + "," + packageName);
            
            // parameter save
            final UdpReceiveParams params = new UdpReceiveParams(pid, packageName, method, id, address, port, 
                    doReceive, doAutoReply, autoReplyCond, autoReplyData, autoReplyFile, receiveInStby);
            
            //port conflict check
            String oldPid = null;
            // A port belongs to one pid across both maps. When both maps hold an entry, the
            // auto-reply entry's pid is the one checked, because it is assigned last. Example:
            // port 5000 held by "100" and a request from "200" gives INVALID. An entry with a null
            // pid blocks any non-null requester, while a matching pid goes on to addReceiver or
            // removeReceiver.
            UdpReceiveParams oldParams = (UdpReceiveParams)receivers.get(port);
            UdpReceiveParams oldAutoReplyParams = (UdpReceiveParams)autoReplyLists.get(port);
            if (oldParams != null || oldAutoReplyParams != null) {
                if (oldParams != null) oldPid = oldParams.pid;
                if (oldAutoReplyParams != null) oldPid = oldAutoReplyParams.pid;
                if (oldPid != null) {
                    if (!oldPid.equals(pid)) {
                        sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), pid, INVALID);
                        sendReceiveResult(false, pid, port, INVALID);
                        return;
                    }
                } else {
                    if (pid != null) {
                        sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), pid, INVALID);
                        sendReceiveResult(false, pid, port, INVALID);
                        return;
                    }
                }
            }
            
            // A false doReceive goes to removeReceiver, which may turn the port into an
            // auto-reply-only entry when doAutoReply is true.
            if (doReceive) { // put if doReceive is true
                new Thread(new Runnable() {
                    public void run() {
                        addReceiver(params);
                    }
                }).start();
            } else { // delete if doReceive is false
                new Thread(new Runnable() {
                    public void run() {
                        removeReceiver(params);
                    }
                }).start();
            }
        }
    }
    
    /**
     * Register information of receiver to the UDP receipt service
     * @param params parameters to add 
     * @return boolean true if successful
     */
    public boolean addReceiver(final UdpReceiveParams params) {
        
        // Claims the busy flag and then takes one of four paths. If the port has an auto-reply
        // entry, no request is sent and the entry is compared. If no receivers exist at all, it
        // sends a PUT and opens the background connection. If the port is free but other receivers
        // exist, it sends a PUT and reuses the connection if it is up. If the port is already
        // registered, the entry is compared. Every path after the claim resets the flag.
        boolean ret = false;
        
        // The flag was not claimed on this path, so it must not be reset here.
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
            sendReceiveResult(false, params.pid, params.port, getErrorCode());
            
            return false;
            
        }
        
        // A request from setReceiveSetting has doReceive true, so an auto-reply-only entry
        // (doReceive false) never equals it and the result is INVALID. Only an entry made with
        // both flags can match.
        if (autoReplyLists.get(params.port) != null) {
            UdpReceiveParams oldAutoReplyParams = (UdpReceiveParams) autoReplyLists.get(params.port);
            if (!oldAutoReplyParams.equals(params)) {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, INVALID);
                sendReceiveResult(false, params.pid, params.port, INVALID);
                ret = false;
            } else {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
                sendReceiveResult(true, params.pid, params.port, NONE);
                ret = true;
            }
            
            // Released here because this branch returns before the shared release at the end.
            synchronized (lockObj) {
                threadRunning = false;
            }
            
            return ret;
        }

        // First receiver: cancel any pending reconnect task so it stops re-sending stored entries
        // while this one is set up.
        if (receivers.size() == 0) {
            stopReconnect();
            if (asyncHttpRequest("PUT", params)) {
                // Open UDP event Connection
                AsyncHttpManager.getInstance().connectBackgroundUdp(defaultAsyncTimeout, params.pid);
                // The maps change only after the server accepted the PUT, so they mirror what is
                // registered on the server.
                receivers.put(params.port, params);
                sendReceiveResult(true, params.pid, params.port, NONE);
                if (params.doAutoReply) {
                    autoReplyLists.put(params.port, params);
                }
                ret = true;
            } else {
                // retryPutAfterDelete already broadcasts its own failure, so nothing more is sent
                // here when it returns false.
                if (getErrorCode() == NEED_DELETE) { //entry deletion needed.
                    ret = retryPutAfterDelete(params);
                    if (ret) {
                        AsyncHttpManager.getInstance().connectBackgroundUdp(defaultAsyncTimeout, params.pid);
                        receivers.put(params.port, params);
                        sendReceiveResult(true, params.pid, params.port, NONE);
                        if (params.doAutoReply) {
                            autoReplyLists.put(params.port, params);
                        }
                        ret = true;
                    }
                } else {
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
                    sendReceiveResult(false, params.pid, params.port, getErrorCode());
                    ret = false;
                }
            }
            
        } else if (receivers.get(params.port) == null) {
            // Other receivers exist, so the connection may already be up. If it is, success is
            // reported at once; otherwise it is opened now.
            if (asyncHttpRequest("PUT", params)) {
                if (AsyncHttpManager.getInstance().isConnected("udp")) {
                    sendConnectResult(true, params.pid, NONE);
                } else {
                    AsyncHttpManager.getInstance().connectBackgroundUdp(defaultAsyncTimeout, params.pid);
                }
                receivers.put(params.port, params);
                sendReceiveResult(true, params.pid, params.port, NONE);
                if (params.doAutoReply) {
                    autoReplyLists.put(params.port, params);
                }
                ret = true;
            } else {
                if (getErrorCode() == NEED_DELETE) { //entry deletion needed.
                    ret = retryPutAfterDelete(params);
                    if (ret) {
                        if (AsyncHttpManager.getInstance().isConnected("udp")) {
                            sendConnectResult(true, params.pid, NONE);
                        } else {
                            AsyncHttpManager.getInstance().connectBackgroundUdp(defaultAsyncTimeout, params.pid);
                        }
                        receivers.put(params.port, params);
                        sendReceiveResult(true, params.pid, params.port, NONE);
                        if (params.doAutoReply) {
                            autoReplyLists.put(params.port, params);
                        }
                        ret = true;
                    }
                } else {
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
                    sendReceiveResult(false, params.pid, params.port, getErrorCode());
                    ret = false;
                }
            }
            
        } else {
            // The same port is already registered as a receiver: no request is sent, and the
            // result depends on the loose equals.
            UdpReceiveParams oldParams = (UdpReceiveParams)receivers.get(params.port);
            if (!oldParams.equals(params)) {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, INVALID);
                sendReceiveResult(false, params.pid, params.port, INVALID);
                ret = false;
            } else {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
                sendReceiveResult(true, params.pid, params.port, NONE);
                ret = true;
            }
        }
        
        // Releases the flag claimed by runningAsyncEventThread at the start of this method.
        synchronized (lockObj) {
            threadRunning = false;
        }
        
        return ret;
    }
    
    /**
     * Clears the server's entry for this port (DELETE to targetUrl/port) and sends the PUT again.
     * If either request fails, it broadcasts both results with that request's errorCode and
     * returns false. On success it broadcasts nothing and leaves errorCode at NONE for the caller.
     */
    private boolean retryPutAfterDelete(UdpReceiveParams params) {
        boolean ret = false;

        if (asyncHttpRequest("DELETE", params)) {
            if (asyncHttpRequest("PUT", params)) {
                ret = true;
            } else {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
                sendReceiveResult(false, params.pid, params.port, getErrorCode());
                ret = false;
            }
        } else {
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
            sendReceiveResult(false, params.pid, params.port, getErrorCode());
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Unregister information of receiver to the UDP receipt service
     * @param params parameters to remove 
     * @return boolean true if successful
     */
    public boolean removeReceiver(final UdpReceiveParams params) {
        // Wraps removeReceiverCore in the busy flag. The BUSY path never claimed the flag, so it
        // leaves the flag alone.
        boolean ret = false;
        
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
            sendReceiveResult(false, params.pid, params.port, getErrorCode());
            ret = false;
            
        } else {
            ret = removeReceiverCore(params);
            
            synchronized (lockObj) {
                threadRunning = false;
            }
            
        }
        
        return ret;
    }
    
    /**
     * Unregister information of receiver to the UDP receipt service
     * @param params parameters to remove 
     * @return boolean true if successful
     */
    public boolean removeReceiverCore(final UdpReceiveParams params) {
        // Chooses one of three actions: PUT the port as auto-reply only, DELETE it, or answer
        // without any request. It does not touch the busy flag, so callers must hold it, as
        // removeReceiver and removeUninstalledPackageThread do. The maps are changed before each
        // request and restored when the request fails.
        boolean ret = false;
        
        boolean doPut = false;
        boolean doDelete = false;
        boolean doDisconnect = false;

        UdpReceiveParams oldParams = (UdpReceiveParams) receivers.get(params.port);
        UdpReceiveParams oldAutoReplyParams = (UdpReceiveParams) autoReplyLists.get(params.port);
        // A request with doReceive false and doAutoReply true asks to keep only auto-reply on the
        // port.
        if (params.doAutoReply) {
            // The port already has an auto-reply entry, so no request is sent: the same setting
            // succeeds and a different one is INVALID.
            if (oldAutoReplyParams != null) {
                if (!oldAutoReplyParams.equals(params)) {
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, INVALID);
                    sendReceiveResult(false, params.pid, params.port, INVALID);
                    ret = false;
                } else {
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
                    sendReceiveResult(true, params.pid, params.port, NONE);
                    ret = true;
                }
            } else if (oldParams != null) { // error, don't allow conversion to doReceive + autoReply.
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, INVALID);
                sendReceiveResult(false, params.pid, params.port, INVALID);
                ret = false;
            } else { // oldParams == null
                doPut = true; // conversion to autoReply only
            }

        } else if (oldParams != null) {
            // A receive entry exists on the port, so it is deleted. Example: if only port 5000 is
            // in receivers, size is 1 and the shared connection is closed after the DELETE.
            doDelete = true;
            if (receivers.size() == 1) {
                // Disconnect is executed after DELETE request
                doDisconnect = true;
            }
        } else if (oldAutoReplyParams != null) {
            // An auto-reply-only entry and a request without auto-reply: the entry is deleted.
            doDelete = true;
        } else {
            // Nothing is registered on this port, so the requested state already holds and success
            // is reported without a request.
            sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
            sendReceiveResult(true, params.pid, params.port, NONE);
        }
        
        if (doPut) {
            if (oldParams != null) {
                receivers.remove(params.port);
            }
            // doAutoReply is true on this path, so a successful PUT always records the entry in
            // autoReplyLists.
            if (asyncHttpRequest("PUT", params)) {
                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
                sendReceiveResult(true, params.pid, params.port, NONE);
                if (params.doAutoReply) {
                    autoReplyLists.put(params.port, params);
                }
                ret = true;
            } else {
                if (getErrorCode() == NEED_DELETE) { // retry put
                    ret = retryPutAfterDelete(params);
                    if (ret) {
                        sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
                        sendReceiveResult(true, params.pid, params.port, NONE);
                        if (params.doAutoReply) {
                            autoReplyLists.put(params.port, params);
                        }
                        ret = true;
                    } else if (oldParams != null) { // retry failed, rollback
                        receivers.put(params.port, oldParams);
                    }
                } else {
                    if (oldParams != null) { // rollback
                        receivers.put(params.port, oldParams);
                    }
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
                    sendReceiveResult(false, params.pid, params.port, getErrorCode());
                    ret = false;
                }
            }
        }
        if (doDelete) {
            // Entries come out of both maps before the DELETE and go back in when it fails, so the
            // maps match the server either way.
            if (oldParams != null) {
                receivers.remove(params.port);
            }
            if (oldAutoReplyParams != null) { // DELETE(doReceiver + autoReply) or DELETE(autoReply only)
                autoReplyLists.remove(params.port);
            }
            // Stops a reconnect task from sending this entry again after it has been deleted.
            stopReconnect();
            if (asyncHttpRequest("DELETE", params)) {
                // When this was the last receiver, no connect result is sent here; the disconnect
                // below follows.
                sendReceiveResult(true, params.pid, params.port, NONE);
                if (!doDisconnect) {
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, NONE);
                }
                ret = true;
            } else {
                if (oldParams != null) { // rollback
                    receivers.put(params.port, oldParams);
                }
                if (oldAutoReplyParams != null) { // rollback
                    autoReplyLists.put(params.port, oldAutoReplyParams);
                }
                sendReceiveResult(false, params.pid, params.port, getErrorCode());
                if (!doDisconnect) {
                    sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
                }
                ret = false;
            }
        }
        // Runs after the DELETE attempt whatever its result, closing the shared "udp" connection
        // for this pid.
        if (doDisconnect) {
            AsyncHttpManager.getInstance().disconnectUdp("udp", params.pid);
        }

        return ret;
    }
    
    /**
     * Lets a retry be posted to mHandler; each run starts a fresh worker thread through
     * removeUninstalledPackage.
     */
    private Runnable createRemoveUninstalledPackageTask(final String packageName){
        return new Runnable() {
            public void run() {
                removeUninstalledPackage(packageName);
            }
        };
    }
    
    /**
     * removeUninstalledPackage
     * @param packageName Name of package to remove
     */
    public void removeUninstalledPackage(final String packageName) {

        // Returns at once for a null name or when both maps are empty. Otherwise the deletes run
        // on a new thread, and if they report false (busy, or any delete failed) the same call is
        // posted again 3000 ms later. Retries stop once a run succeeds or the maps are empty.
        if (packageName == null) {
            return;
        }
        
        if (receivers.size() == 0 && autoReplyLists.size() == 0) {
            return;
        }
        
        // new Handler() needs a Looper on the calling thread, and retries are posted to that
        // thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        
        Thread thread = new Thread(new Runnable() {
            
            public void run() {
                
                boolean result = removeUninstalledPackageThread(packageName);
                if (!result) {
                    // 3000 ms is the wait before the next attempt when this run was busy or partly
                    // failed.
                    mHandler.postDelayed(createRemoveUninstalledPackageTask(packageName), 3000);
                }
            }
        });
        thread.start();
    }
    
    /**
     * Claims the busy flag, then deletes every entry whose packageName matches, receivers first
     * and then auto-reply entries. Returns false when busy (without claiming the flag) or when any
     * delete fails.
     */
    private boolean removeUninstalledPackageThread(final String packageName){
        
        boolean returnResult = true; 
        
        Log.i(TAG, PREFIX + "S:remove uninstalled pkg," + packageName);
        
        // Busy is reported as false, so the caller schedules a retry instead of waiting.
        if (runningAsyncEventThread()) {
            Log.i(TAG, PREFIX + "E:remove uninstalled pkg,BUSY");
            return false;
            
        }
        
        // Targets are collected first because removeReceiverCore removes entries from the
        // SparseArray, which would shift the indexes of a live loop.
        ArrayList<UdpReceiveParams> deleteParams = new ArrayList<UdpReceiveParams>();
        for (int i = 0; i < receivers.size(); i++) {
            UdpReceiveParams params = (UdpReceiveParams)receivers.valueAt(i);
            
            if (packageName.equals(params.packageName)) {
                // Both flags are cleared on a copy so that removeReceiverCore takes a delete
                // branch, not the PUT branch. The stored entry stays unchanged, so a failed delete
                // restores the original.
                UdpReceiveParams deleteTarget = new UdpReceiveParams(params);
                deleteTarget.doReceive = false;
                deleteTarget.doAutoReply = false;
                deleteParams.add(deleteTarget);
                
                Log.i(TAG, PREFIX + "target receive port " + deleteTarget.port);
            }
        }
        for (int i = 0; i < deleteParams.size(); i++) {
            UdpReceiveParams params = deleteParams.get(i);
            
            Log.d(TAG, PREFIX + "deleting " + params.port);
            
            if (removeReceiverCore(params)) {
                Log.d(TAG, PREFIX + "delete success");
            } else {
                Log.i(TAG, PREFIX + "delete failed. " + params.port);
                returnResult = false;
            }
        }
        
        // The second pass picks up auto-reply-only entries. Entries with both flags were already
        // removed from this map by a successful first-pass delete, and appear again only if that
        // delete failed and was rolled back.
        deleteParams.clear();
        for (int i = 0; i < autoReplyLists.size(); i++) {
            UdpReceiveParams params = (UdpReceiveParams)autoReplyLists.valueAt(i);
            
            if (packageName.equals(params.packageName)) {
                UdpReceiveParams deleteTarget = new UdpReceiveParams(params);
                deleteTarget.doReceive = false;
                deleteTarget.doAutoReply = false;
                deleteParams.add(deleteTarget);
                
                Log.i(TAG, PREFIX + "target auto reply port " + deleteTarget.port);
            }
        }
        for (int i = 0; i < deleteParams.size(); i++) {
            UdpReceiveParams params = deleteParams.get(i);
            
            Log.d(TAG, PREFIX + "deleting " + params.port);
            
            if (removeReceiverCore(params)) {
                Log.d(TAG, PREFIX + "delete success");
            } else {
                Log.i(TAG, PREFIX + "delete failed. " + params.port);
                returnResult = false;
            }
        }
        
        // Released only after both passes. Any failed delete makes the result false, which leads
        // to another attempt 3 seconds later.
        synchronized (lockObj) {
            threadRunning = false;
        }
        
        Log.i(TAG, PREFIX + "E:remove uninstalled pkg," + returnResult);
        
        return returnResult;
    }
    
    /**
     * Operation to request when disconnection.
     * @param timeout retry timeout(sec)
     * @return boolean true if successful
     */
    public boolean reconnectBackgroundReq(final int timeout) {
        
        // Nothing to restore when there is no receiver and no auto-reply entry. Otherwise it
        // returns true as soon as the task is queued, whatever the task's later outcome.
        if (!isEnabled() && autoReplyLists.size() == 0) {
            return false;
        }
        

        // Only one reconnect task runs at a time. shutdownNow interrupts the previous task, which
        // then leaves its loop.
        stopReconnect();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        reconnectExecutor = executor;
        
        Runnable task = new Runnable() {
            public void run() {
                boolean putResult = false;
                int retry = 0;
                // Number of rounds, with integer division. Example: a timeout of 60 gives 60 / 8 =
                // 7 rounds, and a timeout below 8 gives 0, so the loop never runs.
                int retryMax = timeout / defaultSyncTimeout;
                while (!putResult && retry < retryMax) {
                    
                    boolean receiversRequest = false;
                    
                    // Checked before each round, so entries removed meanwhile end the task.
                    if (receivers.size() == 0 && autoReplyLists.size() == 0) {
                        break;
                    }
                    
                    // Every receiver plus the auto-reply-only entries. Entries with both flags are
                    // already in receivers, so each port is sent once per round.
                    ArrayList<UdpReceiveParams> requestList = new ArrayList<UdpReceiveParams>();
                    for (int i = 0; i < receivers.size(); i++) {
                        UdpReceiveParams params = (UdpReceiveParams)receivers.valueAt(i);
                        requestList.add(params);
                    }
                    for (int i = 0; i < autoReplyLists.size(); i++) {
                        UdpReceiveParams params = (UdpReceiveParams)autoReplyLists.valueAt(i);
                        if (!params.doReceive) {
                            requestList.add(params);
                        }
                    }
                    // A round succeeds only if every entry is accepted. The first failure sets
                    // putResult false and stops the round, and the next round sends the whole list
                    // again.
                    for (int i = 0; i < requestList.size(); i++) {
                        UdpReceiveParams params = requestList.get(i);
                        if (asyncHttpRequest("PUT", params)) {
                            putResult = true;
                            if (params.doReceive) {
                                receiversRequest = true;
                            }
                        } else {
                            // retryPutAfterDelete broadcasts its own failure. On success the loop
                            // moves to the next entry.
                            if (getErrorCode() == NEED_DELETE) { //entry deletion needed.
                                if (!retryPutAfterDelete(params)) {
                                    putResult = false;
                                    break;
                                } else {
                                    putResult = true;
                                    if (params.doReceive) {
                                        receiversRequest = true;
                                    }
                                    continue;
                                }
                            } else {
                                // Other errors report the failing pid's connect result before the
                                // round stops.
                                sendConnectResult(AsyncHttpManager.getInstance().isConnected("udp"), params.pid, getErrorCode());
                                putResult = false;
                                break;
                            }
                        }
                    }
                    
                    Log.w(TAG, PREFIX + "[" + getClass().getSimpleName() + "] " + "asyncHttpRequest() for reconnect : " + putResult + "(err:" + errorCode + ")");
                    if (!putResult) {
                        // INVALID ends the task without retrying. BUSY, TIMEOUT or a failed
                        // delete-and-retry costs one retry and a wait of defaultSyncTimeout
                        // seconds.
                        if (errorCode != INVALID) {
                            retry++;
                            // If asyncHttpRequest was interrupted it has restored the interrupt
                            // flag, so this sleep throws at once and a task cancelled by
                            // stopReconnect mid-request exits here.
                            try {
                                Thread.sleep(defaultSyncTimeout * 1000);
                            } catch (InterruptedException e) {
                                Log.d(TAG, PREFIX + "[" + getClass().getSimpleName() + "] " + e.toString());
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        // The background connection is reopened only when at least one receive
                        // entry was restored; auto-reply-only entries do not open it.
                        if (receiversRequest) {
                            AsyncHttpManager.getInstance().connectBackgroundUdp(defaultAsyncTimeout, null);
                        }
                    }
                }
            }
        };

        try {
            // execute only rejects once the executor has been shut down. That is logged, and true
            // is still returned.
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, PREFIX + "task.execute() " + e.toString());
        }

        return true;
    }
    
    private boolean asyncHttpRequest(final String argHttpMethod, final UdpReceiveParams argParams) {
        // Runs httpRequest on a new single-thread executor and waits at most defaultSyncTimeout
        // (8) seconds. A timeout cancels the task and sets TIMEOUT, an exception inside the task
        // sets INVALID, and otherwise errorCode is whatever httpRequest set.
        boolean ret = false;
        
        final String httpMethod = argHttpMethod;
        final UdpReceiveParams params = argParams;

        Callable<Boolean> task = new Callable<Boolean>() {
            public Boolean call() {
                Log.i(TAG, PREFIX + "asyncHttpRequest call()");
                boolean result = false;
                if (httpMethod != null) {
                    if (httpMethod.equals("PUT")) {
                        result = httpRequest("PUT", params);
                    } else if (httpMethod.equals("DELETE")) {
                        result = httpRequest("DELETE", params);
                    }
                }
                return result;
            }
        };
        
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = null;
        
        try {
            future = executor.submit(task);
            ret = future.get(defaultSyncTimeout, TimeUnit.SECONDS);
            
        } catch (CancellationException | InterruptedException e) {
            // Both cases count as TIMEOUT. An interrupted wait, such as stopReconnect shutting
            // down the reconnect task mid-request, also cancels the request task with
            // interruption.
            if (e instanceof InterruptedException) {
                // Keeps the interrupt so the calling loop can see it and stop.
                Thread.currentThread().interrupt();
                future.cancel(true);
            }
            errorCode = TIMEOUT;
        } catch (ExecutionException e) {
            // Any exception thrown inside httpRequest ends up here.
            errorCode = INVALID;
        } catch (TimeoutException e) {
            Log.w(TAG, PREFIX + "future TIMEOUT");
            future.cancel(true);
            errorCode = TIMEOUT;
        }
        
        // No further tasks are accepted, so the worker thread can end once the submitted task
        // returns.
        executor.shutdown();
        return ret;
    }
    
    private boolean httpRequest(final String httpMethod, final UdpReceiveParams params) {
        
        // Accepts only PUT and DELETE. PUT goes to targetUrl with a JSON body, and DELETE goes to
        // targetUrl/port with no body. Status codes map to errorCode: 200 gives NONE and true; 404
        // and 503 give BUSY; 500 gives INVALID; 400 gives NEED_DELETE, or INVALID when the body
        // names error.invalid_param_value; any other code gives INVALID.
        boolean ret = false;
        HttpEntity entity = null;
    
        if (httpMethod == null) {
            errorCode = INVALID;
            return false;
        }
        if (!httpMethod.equals("PUT") && !httpMethod.equals("DELETE")) {
            errorCode = INVALID;
            return false;
        }
    
        Header[] headers = createRequestHeader(params.pid, httpMethod);
        if (httpMethod.equals("PUT")) {
            entity = createPutRequestBody(params);
        } else if (httpMethod.equals("DELETE")) {
            entity = null;
        }
        // StringEntity is repeatable, so reading it for the log does not use up the body that is
        // sent.
        if (entity != null) {
            try {
                Log.i(TAG, PREFIX + EntityUtils.toString(entity));
            } catch (IOException e) {
                // do nothing.
            }
        }
        // Rest request
        URI uri;
        try {
            if (httpMethod.equals("PUT")) {
                uri = new URI(targetUrl);
            } else if (httpMethod.equals("DELETE")) {
                // The server entry is addressed by port alone. Example: port 5000 gives targetUrl
                // + "/5000". A port of -1 cannot form this path and gives INVALID.
                if (params.port != -1) {
                    uri = new URI(targetUrl  + "/" + params.port);
                } else {
                    errorCode = INVALID;
                    return false;
                }
            } else {
                return false;
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, PREFIX + e.toString());
            return ret;
        }
    
        
        // request() returns the HTTP status code. A protocol failure and an I/O failure each
        // produce their own error code below.
        SyncHttpClient client = new SyncHttpClient(uri, httpMethod, headers, entity);
        int statusCode = 0;
        try {
            statusCode = client.request();
        } catch (ClientProtocolException e) {
            // A protocol failure sets INVALID, and a network failure sets BUSY so it can be retried.
            errorCode = INVALID;
            return ret;
        } catch (IOException e) {
            errorCode = BUSY;
            return ret;
        }
    
        // The response body is only logged; success depends on the status code alone.
        if (statusCode == 200) { // OK
            String body = client.getResponse();
            Log.i(TAG, PREFIX + "response body=" + body);
            errorCode = NONE;
            ret = true;
            
        } else {
            // 404 and 503 count as BUSY, which the reconnect loop retries, unlike INVALID.
            if (statusCode == 404) { // Not Found
                errorCode = BUSY;
            } else if (statusCode == 500) { // Internal Server Error
            	errorCode = INVALID;
            } else if (statusCode == 503) { // Service Unavailable
                errorCode = BUSY;
            } else if (statusCode == 400) { // Bad Request
                // NEED_DELETE is the default for 400 and may be narrowed to INVALID by the error
                // list in the body.
                errorCode = NEED_DELETE;
                
            	String body = client.getResponse();
                try {
                    // Example body {"errors":[{"message_id":"error.invalid_param_value"}]} gives
                    // INVALID. A body that cannot be parsed keeps NEED_DELETE.
                    JSONObject jsonObj = new JSONObject(body);
                    if (jsonObj.has("errors")) {
                        JSONArray errorsArray = jsonObj.getJSONArray("errors");
                        if (errorsArray != null) {
                            for (int i = 0; i < errorsArray.length(); i++) {
                                JSONObject obj = errorsArray.getJSONObject(i);
                                if (obj.has("message_id")) {
                                    String str = obj.getString("message_id");
                                    if (str != null && str.equals("error.invalid_param_value")) {
                                        Log.w(TAG, PREFIX + "request 400:error.invalid_param_value");
                                        errorCode = INVALID;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, PREFIX + e.toString());
                }
            } else {
                errorCode = INVALID;
            }
            ret = false;
            
        }
    
        return ret;
    }

    protected Header[] createRequestHeader(final String pid, final String method) {
        // Headers for both methods: Host from the service host and port, the requester's pid as
        // X-Application-Id, and a fixed authorization value.
        HeaderGroup hGroup = new HeaderGroup();
        hGroup.addHeader(new BasicHeader("Host", SdkService.getHostPort()));
        // DELETE sends no body, so it gets no Content-Type.
        if (!method.equals("DELETE")) {
            hGroup.addHeader(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
        }
        // The server is told which product is asking.
        hGroup.addHeader(new BasicHeader("X-Application-Id", pid));
        // The same fixed value is sent on every request.
        hGroup.addHeader(new BasicHeader("X-SS-Authorization", "JExvY2FsU3lzdGVtATo="));
        return hGroup.getAllHeaders();
    }

    protected HttpEntity createPutRequestBody(final UdpReceiveParams params) {

        String body = null;
        JSONObject jsonObj = new JSONObject();
        StringEntity entity = null;
        try {
            if (params.method != null) {
                jsonObj.put("sendMethod", params.method);
            }
            if (params.id != -1) {
                jsonObj.put("identifyingCode", params.id);
            }
            if (params.address != null) {
                jsonObj.put("ip", params.address);
            } else {
                // "ip" is always present, and sent as an empty string when no address was given.
                jsonObj.put("ip", "");
            }
            if (params.port != -1) {
                jsonObj.put("port", params.port);
            }
            jsonObj.put("doReceive", params.doReceive);
            jsonObj.put("autoReply", params.doAutoReply);
            if (params.autoReplyCond != null) {
                jsonObj.put("autoReplyCond", params.autoReplyCond);
            }
            if (params.autoReplyData != null) {
                jsonObj.put("autoReplyData", params.autoReplyData);
            }
            if (params.autoReplyFile != null) {
                jsonObj.put("autoReplyFile", params.autoReplyFile);
            }
            jsonObj.put("receiveInStby", params.receiveInStby);
            body = jsonObj.toString();
            // On either failure this method returns null, and httpRequest then sends the PUT
            // without a body.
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
    
    /**
     * Check for the size of receivers > 0
     * @return boolean true if receivers is enabled
     */
    public boolean isEnabled() {
        // Counts receive entries only, so auto-reply-only entries keep this false;
        // reconnectBackgroundReq checks autoReplyLists separately.
        if (receivers.size() == 0) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Notify the result of UDP connection.
     * @param result Connection state
     * @param pid Login application ID
     * @param errorCode Error code
     */
    public void sendConnectResult(boolean result, String pid, final int errorCode) {
        // Only apps holding the named permission receive this broadcast. CONNECTED and ERROR_CODE
        // are always set, and PRODUCT_ID only when pid is non-null.
        final String Action = "jp.co.velralio.isdk.sdkservice.net.AsyncUdpConnection.CONNECT_STATE";
        final String KeyPID = "PRODUCT_ID";
        final String KeyConnect = "CONNECTED";
        final String KeyError = "ERROR_CODE";
        String action = Action;
        String pidKey = KeyPID;
        String connectedKey = KeyConnect;
        String errorKey = KeyError;
        
        // The action names the UDP connection state, separate from the receive result broadcast.
        Intent intent = new Intent(action);
        if (pid != null) {
            intent.putExtra(pidKey, pid);
        }
        intent.putExtra(connectedKey, result);
        intent.putExtra(errorKey, errorCode);
        SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "sendBroadcast:" + action + " pid=" + pid + ",res=" + result + ",err=" + errorCode);
        
    }
    
    /**
     * Notify the result of UDP reception acceptance.
     * @param result The result of UDP reception acceptance
     * @param pid Login application ID
     * @param port UDP port number of receiving destination
     * @param errorCode Error code
     */
    public void sendReceiveResult(boolean result, String pid, int port, final int errorCode) {
        // PORT is -1 when the request had no usable port. RESULT uses this class's public key
        // constant.
        final String Action = "jp.co.velralio.isdk.sdkservice.net.AsyncUdpConnection.RECEIVE_UDP_RESULT";
        final String KeyPID = "PRODUCT_ID";
        final String KeyPort = "PORT";
        final String KeyResult = AsyncUdpEvent.INTENT_EXTRA_KEY_RESULT;
        final String KeyError = "ERROR_CODE";
        String action = Action;
        String pidKey = KeyPID;
        String portKey = KeyPort;
        String resultKey = KeyResult;
        String errorKey = KeyError;
        
        Intent intent = new Intent(action);
        if (pid != null) {
            intent.putExtra(pidKey, pid);
        }
        intent.putExtra(portKey, port);
        intent.putExtra(resultKey, result);
        intent.putExtra(errorKey, errorCode);
        SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "sendBroadcast:" + action + " pid=" + pid + ",por=" + port + ",res=" + result + ",err=" + errorCode);
        
        // the same result is also broadcast as the auto reply result
        final String AUTO_REPLY_RESULT = "jp.co.velralio.isdk.sdkservice.net.AsyncUdpConnection.AUTO_REPLY_RESULT";
        action = AUTO_REPLY_RESULT;
        // The intent is reused, so listeners of either action read the same PRODUCT_ID, PORT,
        // RESULT and ERROR_CODE.
        intent.setAction(action);
        SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }
    
    /**
     * Cancel reconnection request to server.
     */
    public void stopReconnect() {
        Log.d(TAG, PREFIX + "[" + getClass().getName() + "]" + "stopReconnect");
        // shutdownNow interrupts a running task, and a task still queued is dropped. Calling it
        // again on an executor already shut down has no further effect.
        if (reconnectExecutor != null) {
            reconnectExecutor.shutdownNow();
        }
    }

    private boolean runningAsyncEventThread() {
        // Test-and-set. true means another caller holds the flag; false means this caller now owns
        // it and must reset threadRunning under lockObj when done.
        synchronized (lockObj) {
            if (threadRunning) {
                return true;
            }
            // Claims the flag under the same lock, so only one caller proceeds.
            threadRunning = true;
            return false;
        }
    }

    private static String normalizePath(final String path) {
        // Resolves "." and ".." and drops empty segments. Example: "/mnt/hdd/./x//y/" gives
        // "/mnt/hdd/x/y", and an empty result gives "/".
        List<String> parts = new ArrayList<String>();
        for (String seg : path.split("/")) {
            if (seg.isEmpty() || seg.equals(".")) {
                continue;
            }
            // A ".." with nothing left to remove would climb above the root, so null is returned
            // and the caller rejects the path.
            if (seg.equals("..")) {
                if (parts.isEmpty()) {
                    return null;
                }
                parts.remove(parts.size() - 1);
            } else {
                parts.add(seg);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String seg : parts) {
            sb.append('/').append(seg);
        }
        // A trailing slash is not kept, since each segment is written with a leading "/".
        return sb.length() == 0 ? "/" : sb.toString();
    }

    private String getPackageNameFromPid(final String pid) {
        // Scans installed apps for a "productId" meta-data value equal to pid, and the first match
        // gives the package name. A null or empty pid, or no match, gives null.
        String packageName = null;
        if (pid == null || "".equals(pid)) {
            return packageName;
        }
        // GET_META_DATA is needed to read productId from the meta-data
        List<ApplicationInfo> appInfoList = SdkService.getInstance().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : appInfoList) {
            if (info.metaData != null) {
                String productId = null;
                // A numeric meta-data value is stored as an Integer, so it is turned into a String
                // before comparing. Example: 12345 is compared as "12345".
                Object value = info.metaData.get("productId");
                if (value instanceof Integer) {
                    productId = String.valueOf(((Integer)value).intValue()); 
                } else if (value instanceof String) {
                    productId = (String) value; 
                }
                if (productId != null && pid.equals(productId)) {
                    packageName = info.packageName;
                    break;
                }
            }
        }
        return packageName;
    }

}
