/*
 * Sends one HTTP request synchronously, built from the URI, method name, headers and entity given
 * to the constructor, and reports the outcome as an HTTP status code. request() picks a handler by
 * method name. The PUT and DELETE handlers check SdkService connectivity, build a client (a custom
 * TLS socket factory when SdkService's protocol is "https", a default client otherwise), send the
 * request, keep the response body, and shut the client's connection manager down. Failures become
 * status codes rather than exceptions: 500 when offline, 203 when the TLS factory cannot be built,
 * and 400 when anything is thrown. Call request() before getResponse().
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SyncHttpClient {
    private URI uri;
    private String method;
    private Header[] headers;
    private HttpEntity entity;
    /**
     * Set only when a response carries an entity, so it stays null until then; on a reused
     * instance, a later response without a body leaves the earlier body in place.
     */
    private String responseStr;

    /**
     * Prepended to every log message so this class's lines can be told apart under the shared TAG.
     */
    private final static String PREFIX = "NET:SHC:";
    private final static String TAG = "SdkServ";

    public SyncHttpClient(URI uri, String method, Header[] headers,
            HttpEntity entity) {
        this.uri = uri;
        this.method = method;
        this.headers = headers;
        this.entity = entity;
    }

    /**
     * Callers receive either the server's status or one of the local codes described above.
     * Exceptions thrown by the PUT and DELETE handlers are caught inside them, despite the throws
     * clause.
     */
    public int request() throws ClientProtocolException, IOException {

        // The comparison is case-sensitive, so "put" falls through to 405, and a null method
        // throws NullPointerException here.
        if (method.equals("GET")) {
            return getRequest();
        } else if (method.equals("PUT")) {
            return putRequest();
        } else if (method.equals("POST")) {
            return postRequest();
        } else if (method.equals("DELETE")) {
            return deleteRequest();
        } else if (method.equals("HEAD")) {
            return headRequest();
        }
        // Any unlisted method, e.g. "PATCH", gets 405 without touching the network or responseStr.
        return HttpStatus.SC_METHOD_NOT_ALLOWED;
    }

    public String getResponse() {
        return responseStr;
    }

    private int putRequest() throws ClientProtocolException, IOException {
        // Offline is reported as 500 before any client is built, so nothing is sent and
        // responseStr is unchanged.
        if (!SdkService.getInstance().isConnected()) {
            return HttpStatus.SC_INTERNAL_SERVER_ERROR;
        }
        try {
            DefaultHttpClient client;
            if ("https".equals(SdkService.getProtocol())) {
                SSLSocketFactory sf = null;
                try {
                    KeyStore trustStore = KeyStore.getInstance(KeyStore
                            .getDefaultType());
                    // Loading with null input creates an empty key store, which only satisfies the
                    // parent SSLSocketFactory constructor.
                    trustStore.load(null, null);
                    sf = new NoCheckSSLSocketFactory(trustStore);
                } catch (KeyStoreException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (CertificateException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (KeyManagementException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (UnrecoverableKeyException e) {
                    Log.e(TAG, PREFIX + e.toString());
                }
                // sf stays null only if one of the caught exceptions occurred; the method then
                // returns 203 without sending anything.
                if (sf == null) {
                    return HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION;
                }
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("https", sf, 54443));

                HttpParams hParams = new BasicHttpParams();
                // This connection manager owns the client's connections and is released in the
                // finally block below.
                ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
                        hParams, schemeRegistry);
                client = new DefaultHttpClient(connMgr, hParams);
            } else {
                client = new DefaultHttpClient();
            }
            HttpEntityEnclosingRequestBase request = new HttpPut(uri);

            // Headers are added in array order; a null array throws here and ends in the outer
            // catch as 400.
            for (Header h : headers) {
                request.addHeader(h);
            }
            request.setEntity(entity);

            try {
                Log.i(TAG, PREFIX + "PUT uri=" + uri);
                // Any status, including 4xx and 5xx, comes back as a response; only transport or
                // protocol failures throw.
                HttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    // The body is read fully before the finally block shuts the connection manager
                    // down, since the stream would be unusable afterwards.
                    responseStr = EntityUtils.toString(response.getEntity());
                }
                if (statusCode == HttpStatus.SC_OK) {
                    Log.i(TAG, PREFIX + "request 200 OK");
                } else {
                    Log.i(TAG, PREFIX + "request status code=" + statusCode);
                    // A non-200 status is returned as-is with its body kept, e.g. 404 returns 404
                    // and getResponse() gives the server's error text.
                    return statusCode;
                }
            } catch (ClientProtocolException e) {
                Log.e(TAG, PREFIX + e.toString());
                // Rethrown after logging; the finally block runs first, then the outer catch
                // converts it to 400.
                throw e;
            } catch (IOException e) {
                Log.w(TAG, PREFIX + e.toString());
                throw e;
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Throwable e) {
            Log.w(TAG, PREFIX + e.toString());
            return HttpStatus.SC_BAD_REQUEST;
        }
        // Reached only when the server answered 200.
        return HttpStatus.SC_OK;
    }

    private int getRequest() {
        return HttpStatus.SC_OK;
    }

    private int postRequest() {
        return HttpStatus.SC_OK;
    }

    private int deleteRequest() {
        // Same flow as PUT, with 500 for offline, 203 for a missing TLS factory and 400 for
        // anything thrown.
        if (!SdkService.getInstance().isConnected()) {
            return HttpStatus.SC_INTERNAL_SERVER_ERROR;
        }
        try {
            DefaultHttpClient client;
            if ("https".equals(SdkService.getProtocol())) {
                SSLSocketFactory sf = null;
                try {
                    KeyStore trustStore = KeyStore.getInstance(KeyStore
                            .getDefaultType());
                    trustStore.load(null, null);
                    sf = new NoCheckSSLSocketFactory(trustStore);
                } catch (KeyStoreException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (CertificateException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (KeyManagementException e) {
                    Log.e(TAG, PREFIX + e.toString());
                } catch (UnrecoverableKeyException e) {
                    Log.e(TAG, PREFIX + e.toString());
                }
                if (sf == null) {
                    return HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION;
                }
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("https", sf, 54443));

                HttpParams hParams = new BasicHttpParams();
                ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
                        hParams, schemeRegistry);
                client = new DefaultHttpClient(connMgr, hParams);
            } else {
                client = new DefaultHttpClient();
            }
            // HttpDelete carries no body, so the constructor's entity is ignored for DELETE.
            HttpDelete request = new HttpDelete(uri);

            for (Header h : headers) {
                request.addHeader(h);
            }

            try {
                Log.i(TAG, PREFIX + "DELETE uri=" + uri);
                HttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    // As with PUT, the body is captured for any status so getResponse() works on
                    // errors too.
                    responseStr = EntityUtils.toString(response.getEntity());
                }
                if (statusCode == HttpStatus.SC_OK) {
                    Log.i(TAG, PREFIX + "request 200 OK");
                } else {
                    Log.i(TAG, PREFIX + "request status code=" + statusCode);
                    return statusCode;
                }
            } catch (ClientProtocolException e) {
                Log.e(TAG, PREFIX + e.toString());
                throw e;
            } catch (IOException e) {
                Log.w(TAG, PREFIX + e.toString());
                throw e;
            } finally {
                // Runs on success, on a non-200 return and on exceptions, so the connection
                // manager is released on every path out of the inner try.
                client.getConnectionManager().shutdown();
            }
        } catch (Throwable e) {
            Log.w(TAG, PREFIX + e.toString());
            return HttpStatus.SC_BAD_REQUEST;
        }
        return HttpStatus.SC_OK;
    }

    private int headRequest() {
        return HttpStatus.SC_OK;
    }

    // SSL socket factory that accepts any server certificate
    class NoCheckSSLSocketFactory extends SSLSocketFactory {
        /**
         * Created on field initialisation, before the constructor body runs; a missing TLS
         * provider surfaces as the constructor's NoSuchAlgorithmException.
         */
        private SSLContext mSslContext = SSLContext.getInstance("TLS");

        public NoCheckSSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            TrustManager trustManager = new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] chain,
                        String authType) throws CertificateException {
                    // do nothing
                }

                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] chain,
                        String authType) throws CertificateException {
                    // do nothing
                }
            };
            // Null key managers mean no client certificate is offered, and null randomness selects
            // the platform default source.
            mSslContext.init(null, new TrustManager[] { trustManager }, null);
        }

        /**
         * Used when TLS is layered over an already-connected socket; it delegates to mSslContext
         * rather than the parent's own context, so the trust manager above applies.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            return mSslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        /**
         * Returns an unconnected socket from the same context for the connection manager to
         * connect itself.
         */
        @Override
        public Socket createSocket() throws IOException {
            return mSslContext.getSocketFactory().createSocket();
        }
    }
}
