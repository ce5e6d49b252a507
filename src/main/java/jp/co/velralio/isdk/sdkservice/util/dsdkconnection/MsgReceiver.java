/*
 * Parses each event text as a JSON object, looks up a listener by its "key" string, and hands that
 * listener the "message" value turned back into text. Listeners sit in a ConcurrentHashMap, so
 * they can be added while events arrive on another thread.
 */
package jp.co.velralio.isdk.sdkservice.util.dsdkconnection;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.velralio.isdk.sdkservice.net.AsyncHttpEventReceiver;

/**
 * プラグインメッセージ {"key":接続キー,"message":JSON} を、そのキーに登録されたリスナへ渡す。
 * 登録は接続の開始・終了をまたいで残る。
 */
public class MsgReceiver implements AsyncHttpEventReceiver {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "DSDK:RCV:";

    private final Map<String, MsgListener> listeners = new ConcurrentHashMap<String, MsgListener>();

    public void addListener(String key, MsgListener listener) {
        // A second listener for the same key replaces the first; ConcurrentHashMap throws
        // NullPointerException for a null key or listener.
        listeners.put(key, listener);
    }

    @Override
    public void receive(String message) {
        try {
            JSONObject event = new JSONObject(message);
            // getString throws JSONException when "key" is absent, which the catch below turns
            // into a warning.
            MsgListener listener = listeners.get(event.getString("key"));
            if (listener == null) {
                Log.w(TAG, PREFIX + "no listener for " + event.getString("key"));
                return;
            }
            // A nested object is passed on as its JSON text and a string as itself; exceptions
            // thrown by the listener are not caught here.
            listener.receive(event.get("message").toString());
        } catch (JSONException e) {
            Log.w(TAG, PREFIX + e.toString());
        }
    }
}
