/*
 * Supplies the URL and headers that AsyncHttpClient reads on each connection attempt.
 */
package jp.co.velralio.isdk.sdkservice.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 非同期HTTPクライアントへのリクエストを抽象化するインターフェース<br>
 * 
 */
public interface AsyncHttpRequest {
    
    URL getURL() throws MalformedURLException;
    
    Map<String, String> getHeaders();
    
}
