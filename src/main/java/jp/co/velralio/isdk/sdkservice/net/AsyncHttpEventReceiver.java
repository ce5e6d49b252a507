/*
 * Callback that receives each assembled event text from AsyncHttpClient.
 */
package jp.co.velralio.isdk.sdkservice.net;

/**
 * 非同期HTTPクライアントからのイベント受信を実現するインターフェース<br>
 * 
 */
public interface AsyncHttpEventReceiver {

    void receive(String message);
}
