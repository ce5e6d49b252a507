/*
 * A callback with one method that is handed one message's JSON text.
 */
package jp.co.velralio.isdk.sdkservice.util.dsdkconnection;

/**
 * 接続キーごとに登録され、デバイスのプラグインメッセージ(JSON文字列)を受け取るリスナ
 */
public interface MsgListener {

    void receive(String msg);
}
