/*
 * Describes the HTTP request for the authorization events endpoint. The URL is built from the
 * SdkService protocol, host and port plus a fixed path. The headers carry an explicit Host value
 * and a fixed X-SS-Authorization value.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpRequest;

public class CustomTrackingAsyncChangeUserRequest implements AsyncHttpRequest {
    private final String path;
    private static final String PREFIX = "TRK:URQ:";


    public CustomTrackingAsyncChangeUserRequest() {
        // The path is fixed at construction, and only the scheme, host and port come from
        // SdkService.
        this.path = "/rws/system/authorization/events";
    }

    @Override
    public URL getURL() throws MalformedURLException {
        // The URL is rebuilt on each call, so a change to SdkService's protocol, host or port
        // takes effect on the next request.
        URL url = new URL(jp.co.velralio.isdk.sdkservice.common.SdkService.getProtocol(), SdkService.getHostName(),
                            SdkService.getPort(), path);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is returned on each call, so a caller may add to it without affecting later
        // requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Host", jp.co.velralio.isdk.sdkservice.common.SdkService.getHostPort());
        headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
        return headers;
    }

}
