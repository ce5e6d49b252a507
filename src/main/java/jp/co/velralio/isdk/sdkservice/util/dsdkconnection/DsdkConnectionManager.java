/*
 * Keeps one process-wide streaming connection and feeds its events to a single shared MsgReceiver.
 * start force-closes any current client, then builds a new AsyncHttpClient whose URL and Host
 * header come from SdkService through callbacks, and runs connect on a new thread. shutdown
 * force-disconnects and forgets the current client. Both methods are synchronized on the
 * singleton, so swaps of the client never interleave.
 */
package jp.co.velralio.isdk.sdkservice.util.dsdkconnection;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpClient;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpRequest;

/**
 * デバイスのプラグインメッセージを運ぶ接続(GET http://gw.machine.address:54080/dsdk/events)を管理する。
 * 各メッセージは {"key":接続キー,"message":JSON} を1イベントとして空行で区切ったもの。
 */
public class DsdkConnectionManager {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "DSDK:MGR:";
    static final String EVENT_PATH = "/dsdk/events";

    private static final DsdkConnectionManager INSTANCE = new DsdkConnectionManager();

    /**
     * The receiver is created once and handed to every new client, so listeners added through
     * getMsgReceiver outlive restarts.
     */
    private final MsgReceiver msgReceiver = new MsgReceiver();
    private AsyncHttpClient client = null;

    public static DsdkConnectionManager getInstance() {
        return INSTANCE;
    }

    public MsgReceiver getMsgReceiver() {
        return msgReceiver;
    }

    /**
     * 接続を開き直す。接続は別スレッドで行い、呼び出し元を待たせない。
     */
    public synchronized void start() {
        // The old client is closed before it is replaced, so two streams never feed the same
        // receiver; the lock is reentrant, so calling shutdown here is allowed.
        shutdown();
        final AsyncHttpClient newClient = new AsyncHttpClient(new AsyncHttpRequest() {
            public URL getURL() throws MalformedURLException {
                return new URL(SdkService.getProtocol() + "://" + SdkService.getHostPort() + EVENT_PATH);
            }
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Host", SdkService.getHostPort());
                return headers;
            }
        }, msgReceiver);
        // The field is set before the thread starts, so a shutdown that arrives while connect is
        // still running can reach and disconnect this client.
        client = newClient;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // connect runs off the caller's thread, and its result is only logged, never
                // returned or retried.
                Log.i(TAG, PREFIX + "connect result=" + newClient.connect());
            }
        }, "DsdkConnection").start();
    }

    public synchronized void shutdown() {
        // The null check makes repeated shutdown calls harmless.
        if (client != null) {
            client.disconnectForce();
            client = null;
        }
    }
}
