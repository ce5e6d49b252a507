/*
 * Connects app requests to the device's REST web API under /rws/system/ and returns results as
 * broadcasts guarded by a permission. The API work covers registering and unregistering the
 * tracking app to get an apiKey, reporting server state and banner quota, pushing and fetching
 * user permissions, reading and writing unit count tables and limit values, and reading which
 * tracking options the device allows. Each web call builds its own HTTP client and keeps it in a
 * field; a non-null field makes a second call of the same kind fail at once, and a shutdown helper
 * clears it and hands the connection-manager shutdown to a single-thread executor. Four static
 * queues run unit-count and limit requests one at a time: the request that finds its queue empty
 * starts a thread, and each finished request runs the next one queued. The tracking option flags
 * are read and written under lockTrackingOptionVariableAccess, and the device fetch of those
 * options runs under lockTrackingOptionWebApiAccess.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through the package-private getInstance; the private constructor means the
 * eagerly built instance is the only one, so every non-static field is shared by all threads that
 * call it.
 */
public class CustomTrackingService {
	/**
	 * Tag for every log line in this class; each message also begins with PREFIX so these lines
	 * can be filtered apart from other output under the same tag.
	 */
	public static final String TAG = "SdkServ";
	private static final String PREFIX = "TRK:SRV:";
	/**
	 * Compile-time false, so the chunked body dumps in setBody and getResponseBody are left out of
	 * the build unless this is changed to true.
	 */
	public static final boolean PRINT_DEEP_DEBUG_LOG = false;
	
	/**
	 * Filled from the "apiKey" field of a 200 reply in registExtLimit; until then it is null.
	 * notifyServerError, displayBanner and unregistExtLimit copy it into their query strings.
	 */
	private String apiKey = null;
	/**
	 * One worker thread runs the connection-manager shutdowns that shutdownClient hands over, so
	 * callers never wait on a shutdown and the shutdowns run one after another in the order
	 * queued.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Built when the class loads, before getInstance can be called, so getInstance needs no null
	 * check or locking.
	 */
	private static CustomTrackingService instance = new CustomTrackingService();

	/**
	 * SUCCESS and FAILED are plain true and false; the code also uses them to set and test
	 * ordinary flags, so FAILED means false wherever it appears.
	 */
	private static final boolean SUCCESS = true;
	private static final boolean FAILED = !SUCCESS;
	/**
	 * Returned by the checkParameterOf methods for a valid request; it is -1 so it can never equal
	 * one of the ERROR_CODE values 0 to 6 that are sent back.
	 */
	private static final int PARAM_OK = -1;
	/**
	 * Values from here to EXEC_FAILED go into the ERROR_CODE extra of the RES_* broadcasts;
	 * NO_ERROR is sent only with RESULT true.
	 */
	private static final int NO_ERROR = 0;
	private static final int INVALID_PARAM = 1;
	private static final int INVALID_SYSTEM = 2;
	private static final int SYSTEM_NOT_CONNECTED = 3;
	private static final int SYSTEM_NOT_RESPONSE = 4;
	private static final int SYSTEM_BUSY = 5;
	private static final int EXEC_FAILED = 6;
	
	/**
	 * Set true by getAuthExRegister after a 200 reply and not reset anywhere in this class, so
	 * once it is true, get/setTrackingOption use the cached availability flags and skip the web
	 * call.
	 */
	private boolean isGetAuthExRegisterSuccess = false;
	/**
	 * Each *Available flag comes from the device's configurableParams; the flag next to it is the
	 * mode the app asked for. getAuthExRegister forces a mode to false when it becomes
	 * unavailable, and setTrackingOption refuses to turn on an unavailable mode.
	 */
	private boolean paperLengthModeAvailable = false;
	private boolean paperLengthMode = false;
	/**
	 * Sent to the device as "preJobTrackingMode" in the registration body and read from the same
	 * key in getAuthExRegister.
	 */
	private boolean preDetectionEventAvailable = false;
	private boolean preDetectionEventEnabled = false;
	/**
	 * Sent and read under the device key "volumeUseLimitationMode".
	 */
	private boolean unitCountModeAvailable = false;
	private boolean unitCountMode = false;

	/**
	 * Set only after registExtLimit succeeds, so it stays at the last successfully registered
	 * name, or null, when a registration fails.
	 */
	private String appName = null;

	// apikey management 
	private static boolean isEnableChangeUserAsyncReceive = false;
	/**
	 * Set true when registration succeeds and cleared by clearRegistFlg;
	 * isEnableChangeUserAsyncReceive is switched on or off at the start of register and
	 * unregister, whether or not the web call then succeeds.
	 */
	private static boolean isRegistTracking = false;

	/**
	 * Static FIFO queues, one per request kind. The head is the request now running; the monitor
	 * of each queue object guards all access to that queue through enqueue and queueHandling.
	 */
	private static Queue<Intent> reqGetUnitCountTableIntentQueue = new ArrayDeque<Intent>();
	private static Queue<Intent> reqSetUnitCountTableIntentQueue = new ArrayDeque<Intent>();
	private static Queue<Intent> reqGetLimitValueIntentQueue = new ArrayDeque<Intent>();
	private static Queue<Intent> reqSetLimitValueIntentQueue = new ArrayDeque<Intent>();

	/**
	 * Main-looper handler, built on first use in getHandler; AllUserGetAndSend posts its
	 * broadcasts through it.
	 */
	private static Handler mHandler = null;

	// http clients
	private DefaultHttpClient registExtLimitClient = null;
	/**
	 * Each client field doubles as a busy marker: while it is non-null, the method that owns it
	 * returns FAILED at once, and the matching ...ClientShutdown method sets it back to null.
	 */
	private DefaultHttpClient notifyServerErrorClient = null;
	private DefaultHttpClient displayBannerClient = null;
	private DefaultHttpClient putUserPermissionsClient = null;
	private GetAllUserPermissionsThreadTask mGetAllUserPermissionsThreadTask = null;
	private DefaultHttpClient unregistExtLimitClient = null;
	private DefaultHttpClient mGetUnitCountTableClient = null;
	private DefaultHttpClient mSetUnitCountTableClient = null;
	private DefaultHttpClient mGetLimitValueClient = null;
	private DefaultHttpClient mSetLimitValueClient = null;
	private DefaultHttpClient getAuthExRegisterClient = null;

	/**
	 * Held across the whole getAuthExRegister network call so that option threads fetch one at a
	 * time; getAuthExRegister takes the variable lock inside it, so these two locks are always
	 * nested in that order.
	 */
	final Object lockTrackingOptionWebApiAccess = new Object();
	/**
	 * Guards every read and write of the paperLength, preDetection and unitCount flags and of
	 * isGetAuthExRegisterSuccess, so a reader always sees a set that belongs together.
	 */
	final Object lockTrackingOptionVariableAccess = new Object();

	/**
	 * Private so that the static instance is the only object.
	 */
	private CustomTrackingService() {
	}

	/**
	 * Package-private, so only classes in this package can reach the singleton.
	 */
	static CustomTrackingService getInstance() {
		return instance;
	}

	/**
	 * Returns the name from the last successful registExtLimit, or null if none has succeeded.
	 */
	public String getAppName() {
		return appName;
	}

    /**
     * Creates the main-looper Handler on first use and returns the same one afterwards.
     */
    static Handler getHandler(){
        if(mHandler==null){
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }	

	/**
	 * Registers the tracking app with a synchronous POST to /rws/system/authEx/register on the
	 * calling thread. The body carries the app name, the type ["accounting"] and the three current
	 * mode flags. On a 200 reply it stores the returned apiKey, broadcasts it, sets
	 * isRegistTracking and remembers appName; every other outcome is logged and returns FAILED.
	 * The client is shut down in the finally block on every path after the guard.
	 */
	boolean registExtLimit(String appName) {
		boolean retValue = FAILED;
		// Fails at once when the service is not connected or a registration is already in flight;
		// the log text names only the connection case, but both cases take this path.
		if (SdkService.getInstance().isConnected() == FAILED || registExtLimitClient != null) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			return FAILED;
		}

		// The change-user flag and the AsyncHttpManager connection are switched on before the
		// request, so they stay on even if the registration that follows fails.
		isEnableChangeUserAsyncReceive = SUCCESS;
		AsyncHttpManager.getInstance().connect("changeUser");		
		try {
			// create httpclient
        	if ("https".equals(SdkService.getProtocol())) {
        		// in case of using https
        		registExtLimitClient = createHttpsClient();
        	} else {
        		// in case of using http
        		registExtLimitClient = new DefaultHttpClient();
        	}

			// create httppost
			String targetPath = "/rws/system/authEx/register";
			// Uses the general protocol and host:port, not the https getters, so this request goes
			// over plain http when getProtocol is not "https".
			URI uri = new URI(SdkService.getProtocol() + "://" + SdkService.getHostPort() + targetPath);

			HttpEntityEnclosingRequestBase post = new HttpPost(uri);

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("Content-Type", "application/json; charset=utf-8");
			// The same fixed authorization header value is sent on every request in this class.
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			// Asks the server to close the connection after this reply, so each call opens a new
			// connection on its client.
			headers.put("Connection", "close");
			setHeaders(headers, post);

			// set body
			JSONObject application = new JSONObject();
			application.put("appName", appName);
			// "type" is a one-element JSON array holding "accounting" at index 0.
			application.put("type", new JSONArray().put(0, "accounting"));
			// The three modes are read inside one lock so the body holds a matching snapshot even
			// while setTrackingOption runs on another thread.
			synchronized(lockTrackingOptionVariableAccess) {
				application.put("paperLengthMode", paperLengthMode);
				application.put("preJobTrackingMode", preDetectionEventEnabled);
				application.put("volumeUseLimitationMode", unitCountMode);
			}

			JSONObject paramObj = new JSONObject();
			paramObj.put("application", application);
			setBody(paramObj, post);

			// execute
			Log.i(TAG, PREFIX + " client.execute() : " + targetPath);
			// Blocks until the device replies; no timeouts are set on this client, so the wait is
			// bounded only by the HttpClient defaults.
			HttpResponse response = registExtLimitClient.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, PREFIX + " response.getStatusLine().getStatusCode() : " + targetPath );
			if (statusCode == 200) {
				// getResponseBody returns null when the body cannot be read or parsed, and a
				// non-string apiKey fails the cast; both throw here, land in the Throwable catch
				// and leave the result FAILED.
				JSONObject jsObj = getResponseBody(response);
				apiKey = (String) jsObj.get("apiKey");
				// The key is broadcast, with SdkService as the context, before the success flags
				// are set; if the broadcast throws, the Throwable catch still returns FAILED.
				sendNotifyApiKeyIntent(null, apiKey);

				retValue = SUCCESS;
				isRegistTracking = SUCCESS;
			} else {
				Log.i(TAG, PREFIX + " registExtLimit() statusCode : " + statusCode);
				// On a non-200 status the reply body is read and logged; this also uses up the
				// entity before the client is shut down.
				Log.i(TAG, PREFIX + " registExtLimit() response : " + EntityUtils.toString(response.getEntity()));
			}
		} catch (ClientProtocolException e) {
			Log.w(TAG, PREFIX + " registExtLimit().sync : " + e.toString());
		} catch (IOException e) {
			Log.w(TAG, PREFIX + " registExtLimit().sync : " + e.toString());
		} catch (java.net.URISyntaxException e) {
			Log.w(TAG,PREFIX + " registExtLimit().sync : " + e.toString());
		} catch (JSONException e) {
			Log.w(TAG, PREFIX + " registExtLimit().sync : " + e.toString());
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " registExtLimit().sync : " + e.toString());
		} finally {
			// Runs on every path after the guard, so the busy marker is cleared even after an
			// exception and the next registration can start.
			registExtLimitClientShutdown();
		}

		// Only a successful registration replaces appName, so a failed attempt keeps the
		// previously registered name.
		if (retValue == SUCCESS) {
			this.appName = appName;
		}
		Log.i(TAG, PREFIX + " registExtLimit() result : " + retValue);
		return retValue;
	}

	/**
	 * synchronized on the instance so that clearing the field cannot interleave with another
	 * shutdown of the same field; the real connection-manager shutdown runs later on the executor.
	 */
	synchronized void registExtLimitClientShutdown() {
		shutdownClient(registExtLimitClient);
		registExtLimitClient = null;
	}

	/**
	 * POSTs the server state to /rws/system/accounting/serverState with the apiKey in the query;
	 * the body is {"serverState":{"serverName":…,"trackingDataSaveResult":…}}. Returns SUCCESS
	 * only on HTTP 200.
	 */
	boolean notifyServerError(boolean existsData, String serverName) {

		boolean retValue = FAILED;

		if (SdkService.getInstance().isConnected() == FAILED || notifyServerErrorClient != null) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			return retValue;
		}

		try {
        	// Always uses the https client, whatever getProtocol says. createHttpsClient can
        	// return null; execute then throws a NullPointerException, which the Throwable catch
        	// handles.
        	notifyServerErrorClient = createHttpsClient();

			// create httppost
			String targetPath = "/rws/system/accounting/serverState?key=" + apiKey;
			// The URL is built from the https protocol and https host:port, while the Host header
			// below still carries getHostPort.
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);

			HttpEntityEnclosingRequestBase post = new HttpPost(uri);

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("Content-Type", "application/json; charset=utf-8");
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			headers.put("Connection", "close");
			setHeaders(headers, post);

			// set query
			Map<String, String> param = new HashMap<String, String>();
			// The key is also stored in the request's HttpParams through setParams; those
			// parameters set request behaviour for HttpClient, so the key reaches the server
			// through the query text in targetPath.
			param.put("key", apiKey);

			setParams(param, post);

			// set body
			JSONObject serverState = new JSONObject();
			serverState.put("serverName", serverName);

			String save_result;
			// existsData true is reported as "success" and false as "error"; for example
			// existsData=false with serverName "S1" sends
			// {"serverName":"S1","trackingDataSaveResult":"error"}.
			if (existsData)
				save_result = "success";
			else
				save_result = "error";

			serverState.put("trackingDataSaveResult", save_result);

			JSONObject paramObj = new JSONObject();
			paramObj.put("serverState", serverState);
			setBody(paramObj, post);

			// execute
			Log.i(TAG, PREFIX + " client.execute() : " + targetPath);
			// Synchronous on the calling thread, like the other POSTs here.
			HttpResponse response = notifyServerErrorClient.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, PREFIX + " response.getStatusLine().getStatusCode() : " + targetPath);
			if (statusCode == 200) {
				retValue = SUCCESS;
			} else {
				Log.i(TAG, PREFIX + " notifyServerError() statusCode : " + statusCode);
				Log.i(TAG, PREFIX + " notifyServerError() response : " + EntityUtils.toString(response.getEntity()));
			}

		} catch (URISyntaxException e) {
			Log.w(TAG, PREFIX + " notifyServerError() : " + e.toString());
		} catch (JSONException e) {
			Log.w(TAG, PREFIX + " notifyServerError() : " + e.toString());
		} catch (ClientProtocolException e) {
			Log.w(TAG, PREFIX + " notifyServerError() : " + e.toString());
		} catch (IOException e) {
			Log.w(TAG, PREFIX + " notifyServerError() : " + e.toString());
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " notifyServerError() : " + e.toString());
		} finally {
			notifyServerErrorClientShutdown();
		}

		Log.i(TAG, PREFIX + " notifyServerError() result : " + retValue);
		return retValue;

	}

	synchronized void notifyServerErrorClientShutdown() {
		shutdownClient(notifyServerErrorClient);
		notifyServerErrorClient = null;		
	}

	/**
	 * POSTs the usage counts to /rws/system/accounting/bannerDisplay; for example countUse 80 and
	 * countMax 100 produce the body {"quota":{"used":80,"limit":100}}. Returns SUCCESS only on
	 * HTTP 200, and the client is released in finally.
	 */
	boolean displayBanner(final int countUse, final int countMax) {

		boolean retValue = FAILED;

		if (SdkService.getInstance().isConnected() == FAILED || displayBannerClient != null) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			return retValue;
		}

		try {
        	displayBannerClient = createHttpsClient();

			// create httppost
			String targetPath = "/rws/system/accounting/bannerDisplay?key=" + apiKey;
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);

			HttpEntityEnclosingRequestBase post = new HttpPost(uri);

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("Content-Type", "application/json; charset=utf-8");
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			headers.put("Connection", "close");
			setHeaders(headers, post);

			Map<String, String> param = new HashMap<String, String>();
			param.put("key", apiKey);

			setParams(param, post);

			// set body
			JSONObject quota = new JSONObject();
			quota.put("used", countUse);
			quota.put("limit", countMax);

			JSONObject paramObj = new JSONObject();
			paramObj.put("quota", quota);
			setBody(paramObj, post);

			// execute
			Log.i(TAG, PREFIX + " client.execute() : " + targetPath);
			// Any failure, including a null client from createHttpsClient, ends in one of the
			// catch blocks and the method returns FAILED.
			HttpResponse response = displayBannerClient.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, PREFIX + " response.getStatusLine().getStatusCode() : " + targetPath);
			if (statusCode == 200) {
				retValue = SUCCESS;
			} else {
				Log.i(TAG, PREFIX + " displayBanner() statusCode : " + statusCode);
				Log.i(TAG, PREFIX + " displayBanner() response : " + EntityUtils.toString(response.getEntity()));
			}
		} catch (URISyntaxException e) {
			Log.w(TAG, PREFIX + " displayBanner() : " + e.toString());
		} catch (JSONException e) {
			Log.w(TAG, PREFIX + " displayBanner() : " + e.toString());
		} catch (ClientProtocolException e) {
			Log.w(TAG, PREFIX + " displayBanner() : " + e.toString());
		} catch (IOException e) {
			Log.w(TAG, PREFIX + " displayBanner() : " + e.toString());
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " displayBanner() : " + e.toString());
		} finally {
			displayBannerClientShutdown();
		}

		Log.i(TAG, PREFIX + " displayBanner() result : " + retValue);
		return retValue;
	}

	synchronized void displayBannerClientShutdown() {
		shutdownClient(displayBannerClient);
		displayBannerClient = null;
	}

	/**
	 * Sends a synchronous PUT to /rws/system/authorization/userPermission/ with each subject's
	 * permissions as 1 or 0. Returns SUCCESS only on HTTP 200.
	 */
	boolean putUserPermissions(final List<Subject> userInfoList) {

		boolean retValue = FAILED;
		if (SdkService.getInstance().isConnected() == FAILED || putUserPermissionsClient != null) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			return retValue;
		}

		try {
			// The https client is used whatever the configured protocol is; if it is null, execute
			// throws into the Throwable catch.
			putUserPermissionsClient = createHttpsClient();

			// create httpput
			String targetPath = "/rws/system/authorization/userPermission/";
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);

			HttpEntityEnclosingRequestBase put = new HttpPut(uri);

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("Content-Type", "application/json; charset=utf-8");
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			headers.put("Connection", "close");
			setHeaders(headers, put);

			// set body
			JSONArray userPermissionList = new JSONArray();
			// Writes at most 1001 entries (indexes 0 to 1000), while "count" below carries the
			// full list size; for 1500 subjects the array holds 1001 entries and count is 1500.
			for (int i = 0; i < 1001 && i < userInfoList.size(); i++) {
				JSONObject subjectObj = new JSONObject();
				subjectObj.put("copyBlackLarge", userInfoList.get(i).getCopyBlackLarge() ? 1: 0);
				subjectObj.put("copyBlackSmall", userInfoList.get(i).getCopyBlackSmall() ? 1: 0);
				subjectObj.put("copyFullColorLarge", userInfoList.get(i).getCopyFullColorLarge() ? 1: 0);
				subjectObj.put("copyFullColorSmall", userInfoList.get(i).getCopyFullColorSmall() ? 1: 0);
				subjectObj.put("prtBlackLarge", userInfoList.get(i).getPrtBlackLarge() ? 1: 0);
				subjectObj.put("prtBlackSmall", userInfoList.get(i).getPrtBlackSmall() ? 1: 0);
				subjectObj.put("prtFullColorLarge", userInfoList.get(i).getPrtFullColorLarge() ? 1: 0);
				subjectObj.put("prtFullColorSmall", userInfoList.get(i).getPrtFullColorSmall() ? 1: 0);
				// scan is a nullable Boolean: a null value leaves the "scan" key out of the entry,
				// while the eight copy and print flags are always written.
				Boolean scan = userInfoList.get(i).getScanExact();
				if (scan != null) {
					subjectObj.put("scan", scan? 1 : 0);
				}

				JSONObject userPermissionObj = new JSONObject();
				userPermissionObj.put("userId", userInfoList.get(i).getUserId());
				userPermissionObj.put("userPermission", subjectObj);
				userPermissionList.put(i, userPermissionObj);
			}
			JSONObject allUserPermissionObj = new JSONObject();
			// The body shape is
			// {"allUserPermission":{"count":n,"userPermissionList":[{"userId":…,"userPermission":{…}}…]}},
			// the same shape AllUserGetAndSend parses from the GET reply.
			allUserPermissionObj.put("count", userInfoList.size());
			allUserPermissionObj.put("userPermissionList", userPermissionList);

			JSONObject paramObj = new JSONObject();
			paramObj.put("allUserPermission", allUserPermissionObj);

			setBody(paramObj, put);

			// execute
			Log.i(TAG, PREFIX + " client.execute() : " + targetPath);
			HttpResponse response = putUserPermissionsClient.execute(put);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, PREFIX + " response.getStatusLine().getStatusCode() : " + targetPath );
			if (statusCode == 200) {
				retValue = SUCCESS;
			} else {
				Log.i(TAG, PREFIX + " putUserPermissions() statusCode : " + statusCode);
				Log.i(TAG, PREFIX + " putUserPermissions() response : " + EntityUtils.toString(response.getEntity()));
			}
		} catch (URISyntaxException e) {
			Log.w(TAG, PREFIX + " putUserPermissions() : " + e.toString());
		} catch (JSONException e) {
			Log.w(TAG, PREFIX + " putUserPermissions() : " + e.toString());
		} catch (ClientProtocolException e) {
			Log.w(TAG, PREFIX + " putUserPermissions() : " + e.toString());
		} catch (IOException e) {
			Log.w(TAG, PREFIX + " putUserPermissions() : " + e.toString());
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " putUserPermissions() : " + e.toString());
		} finally {
			putUserPermissionsClientShutdown();
		}
		Log.i(TAG, PREFIX + " putUserPermissions() result : " + retValue);
		return retValue;
	}

	synchronized void putUserPermissionsClientShutdown() {
		shutdownClient(putUserPermissionsClient);
		putUserPermissionsClient = null;		
	}

	/**
	 * Cancels any earlier fetch task before starting a new one on a new thread; cancel only sets a
	 * flag, so an older thread can still finish the attempt it is running before it sees the flag
	 * at the top of its loop.
	 */
	void startGetAllUserPermissionsThread() {
		stopGetAllUserPermissionsThread();
		mGetAllUserPermissionsThreadTask = new GetAllUserPermissionsThreadTask();
		Thread thread = new Thread(mGetAllUserPermissionsThreadTask);
		thread.start();
	}

	/**
	 * Drops the reference after flagging cancellation; the task's thread stops at its next loop
	 * check, not at once.
	 */
	void stopGetAllUserPermissionsThread() {
		if(mGetAllUserPermissionsThreadTask != null) {
			mGetAllUserPermissionsThreadTask.cancel();
		}
		mGetAllUserPermissionsThreadTask = null;
	}

	/**
	 * Unregisters with a DELETE to /rws/system/authEx/register carrying the apiKey in the query.
	 * The change-user flag and AsyncHttpManager connection are turned off before the request, so
	 * they stay off even when the DELETE fails. Returns SUCCESS only on HTTP 200.
	 */
	boolean unregistExtLimit() {

		boolean retValue = FAILED;

		if (SdkService.getInstance().isConnected() == FAILED || unregistExtLimitClient != null) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			return retValue;
		}

		// isRegistTracking is not cleared here; only clearRegistFlg resets it.
		isEnableChangeUserAsyncReceive = FAILED;
		AsyncHttpManager.getInstance().disconnect("changeUser");

		try {
			// create httpclient
        	if ("https".equals(SdkService.getProtocol())) {
        		// in case of using https
        		unregistExtLimitClient = createHttpsClient();
        	} else {
        		// in case of using http
        		unregistExtLimitClient = new DefaultHttpClient();
        	}

			// create httpdelete
			String targetPath = "/rws/system/authEx/register?key=" + apiKey;
			URI uri = new URI(SdkService.getProtocol() + "://" + SdkService.getHostPort() + targetPath);
			// A DELETE has no entity, so no Content-Type header or body is set.
			HttpUriRequest delete = new HttpDelete(uri);

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			headers.put("Connection", "close");
			setHeaders(headers, delete);

			// set query
			Map<String, String> param = new HashMap<String, String>();
			// As in notifyServerError, the key reaches the server through the query in targetPath;
			// these params only set request behaviour.
			param.put("key", apiKey);

			setParams(param, delete);

			// execute
			Log.i(TAG, PREFIX + " client.execute() : " + targetPath);
			HttpResponse response = unregistExtLimitClient.execute(delete);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, PREFIX + " response.getStatusLine().getStatusCode() : " + targetPath);
			if (statusCode == 200) {
				retValue = SUCCESS;
			} else {
				Log.i(TAG, PREFIX + " unregistExtLimit() statusCode : " + statusCode);
				Log.i(TAG, PREFIX + " unregistExtLimit() response : " + EntityUtils.toString(response.getEntity()));
			}

		} catch (URISyntaxException e) {
			Log.w(TAG, PREFIX + " unregistExtLimit() : " + e.toString());
		} catch (ClientProtocolException e) {
			Log.w(TAG, PREFIX + " unregistExtLimit() : " + e.toString());
		} catch (IOException e) {
			Log.w(TAG, PREFIX + " unregistExtLimit() : " + e.toString());
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " unregistExtLimit() : " + e.toString());
		} finally {
			unregistExtLimitClientShutdown();
		}
		Log.i(TAG, PREFIX + " unregistExtLimit() result : " + retValue);
		return retValue;
	}

	synchronized void unregistExtLimitClientShutdown() {
		shutdownClient(unregistExtLimitClient);
		unregistExtLimitClient = null;
	}

	/**
	 * Answers a tracking-option query on a new thread. It fetches the device's option availability
	 * once, if no fetch has succeeded yet, then always broadcasts the current flags with RESULT
	 * set to whether the cached or fresh data was available.
	 */
	void getTrackingOption(Intent intent) {
		final String packageName = intent.getStringExtra("PACKAGE_NAME");

		Runnable task = new Runnable(){
			@Override
			public void run() {
				// Starts at SUCCESS so that a cached earlier fetch is reported as success without
				// any web call.
				boolean getAuthExRegisterResult = SUCCESS;
				boolean tempIsGetAuthExRegisterSuccess;
				synchronized(lockTrackingOptionVariableAccess) {
					tempIsGetAuthExRegisterSuccess = isGetAuthExRegisterSuccess;
				}
				// The success flag is copied under the variable lock and tested outside it, so two
				// threads can both see false and fetch one after the other under the web lock.
				if (tempIsGetAuthExRegisterSuccess == FAILED) {
					synchronized(lockTrackingOptionWebApiAccess) {
						// A failed fetch is still followed by a broadcast, with RESULT false and
						// whatever flag values are already stored.
						getAuthExRegisterResult = getAuthExRegister();
					}
				}
				// Called with no lock held; sendGetTrackingOptionResult takes its own snapshot
				// under the variable lock.
				sendGetTrackingOptionResult(packageName, getAuthExRegisterResult);
			}
		};

		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Stores the app's requested modes on a new thread after making sure availability is known.
	 * Any mode the device marks unavailable may not be turned on; one such request fails the whole
	 * call and leaves all three modes unchanged. Missing extras count as false.
	 */
	void setTrackingOption(Intent intent) {
		final String packageName = intent.getStringExtra("PACKAGE_NAME");
		// Extras are copied into finals here so the background task uses the values from this
		// intent even if the caller reuses the Intent.
		final boolean paperLengthModeInPrm
			= intent.getBooleanExtra("PAPER_LENGTH_MODE", false);
		final boolean preDetectionEventEnabledInPrm
			= intent.getBooleanExtra("PRE_DETECTION_EVENT", false);
		final boolean unitCountModeInPrm
			= intent.getBooleanExtra("UNIT_COUNT_MODE", false);

		Runnable task = new Runnable(){
			@Override
			public void run() {
				boolean tempIsGetAuthExRegisterSuccess;
				synchronized(lockTrackingOptionVariableAccess) {
					tempIsGetAuthExRegisterSuccess = isGetAuthExRegisterSuccess;
				}
				// If availability is still unknown, the fetch runs under the web lock; a fetch
				// failure is broadcast as FAILED and the new modes are dropped.
				if (tempIsGetAuthExRegisterSuccess == FAILED) {
					synchronized(lockTrackingOptionWebApiAccess) {
						boolean getAuthExRegisterResult = getAuthExRegister();
						if (getAuthExRegisterResult == FAILED) {
							sendSetTrackingOptionResult(packageName, FAILED);
							Log.w(TAG, PREFIX + " setTrackingOption() : getAuthExRegister() is failed.");
							return;
						}
					}
				}

				// The check and the three writes happen in one critical section, so
				// getTrackingOption never sees a mix of old and new modes.
				synchronized(lockTrackingOptionVariableAccess) {
					boolean invalidParam = false;
					// Checks stop at the first offending mode; for example
					// paperLengthModeAvailable false with PAPER_LENGTH_MODE true fails here even
					// if the other two are fine, and only this mode is logged.
					if (paperLengthModeAvailable == FAILED && paperLengthModeInPrm == SUCCESS) {
						invalidParam = SUCCESS;
						Log.w(TAG, PREFIX + " setTrackingOption() : PaperLengthMode is true, but PaperLegnthModeAvailable is false.");
					} else if (preDetectionEventAvailable == FAILED && preDetectionEventEnabledInPrm == SUCCESS) {
						invalidParam = SUCCESS;
						Log.w(TAG, PREFIX + " setTrackingOption() : PreDetectionEventEnabled is true, but PreDetectionEventAvailable is false.");
					} else if (unitCountModeAvailable == FAILED && unitCountModeInPrm == SUCCESS) {
						invalidParam = SUCCESS;
						Log.w(TAG, PREFIX + " setTrackingOption() : UnitCountMode is true, but UnitCountModeAvailable is false.");
					}
					if (invalidParam) {
						sendSetTrackingOptionResult(packageName, FAILED);
						return;
					}
					// Reached only when every requested true mode is available, so the invariant
					// "mode true implies available" still holds afterwards.
					paperLengthMode = paperLengthModeInPrm;
					preDetectionEventEnabled = preDetectionEventEnabledInPrm;
					unitCountMode = unitCountModeInPrm;
					sendSetTrackingOptionResult(packageName, SUCCESS);
				}
			}
		};

		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Copies all six option flags under the variable lock, then builds and sends the broadcast
	 * from the copies so the lock is not held during the send. The intent has no target package,
	 * so any receiver with the custom tracking permission gets it.
	 */
	private void sendGetTrackingOptionResult(String packageName, boolean result) {
		boolean tempPaperLengthModeAvailable;
		boolean tempPaperLengthMode;
		boolean tempPreDetectionEventAvailable;
		boolean tempPreDetectionEventEnabled;
		boolean tempUnitCountModeAvailable;
		boolean tempUnitCountMode;

		// All six are read together so the broadcast cannot show, for example, a mode that is on
		// while its availability is off from a half-finished update.
		synchronized(lockTrackingOptionVariableAccess) {
			tempPaperLengthModeAvailable = paperLengthModeAvailable;
			tempPaperLengthMode = paperLengthMode;
			tempPreDetectionEventAvailable = preDetectionEventAvailable;
			tempPreDetectionEventEnabled = preDetectionEventEnabled;
			tempUnitCountModeAvailable = unitCountModeAvailable;
			tempUnitCountMode = unitCountMode;
		}

		final Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION_RESULT");
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("RESULT", result);
		intent.putExtra("PAPER_LENGTH_MODE_AVAILABLE", tempPaperLengthModeAvailable);
		intent.putExtra("PAPER_LENGTH_MODE", tempPaperLengthMode);
		intent.putExtra("PRE_DETECTION_EVENT_AVAILABLE", tempPreDetectionEventAvailable);
		intent.putExtra("PRE_DETECTION_EVENT", tempPreDetectionEventEnabled);
		intent.putExtra("UNIT_COUNT_MODE_AVAILABLE", tempUnitCountModeAvailable);
		intent.putExtra("UNIT_COUNT_MODE", tempUnitCountMode);

		Log.i(TAG, PREFIX + "GetTrackingOptionResult: PN=" + packageName + ",RSLT=" + result + ",PLMA=" + tempPaperLengthModeAvailable + ",PLM=" + tempPaperLengthMode + ",PDEA=" + tempPreDetectionEventAvailable + ",PDE=" + tempPreDetectionEventEnabled + ",UCMA=" + tempUnitCountModeAvailable + ",UCM=" + tempUnitCountMode);

		// Delivered only to receivers that hold the named permission.
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
	}

	/**
	 * Broadcasts only the outcome of setTrackingOption; callers read the stored values back
	 * through getTrackingOption.
	 */
	private void sendSetTrackingOptionResult(String packageName, boolean result) {
		final Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION_RESULT");
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("RESULT", result);

		Log.i(TAG, PREFIX + "SetTrackingOptionResult: PN=" + packageName + ",RSLT=" + result);

		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
	}

	/**
	 * Validates the request and then queues it. If the queue was empty the request starts at once
	 * on a new thread; otherwise it waits, and the thread that finishes the current head runs it
	 * through queueHandling. Invalid requests are never queued and get an error reply right away.
	 */
	void reqGetUnitCountTable(final Intent intent) {
		final String packageName = intent.getStringExtra("PACKAGE_NAME");
		// Expected to hold the registered app in the form "package:<name>", which the check
		// compares against "package:" plus the requester's name.
		final String registPkg = CustomTrackingSysBroadcastReceiver.trackingAppPackage;
		Log.i(TAG, PREFIX + "REQ_GET_UNIT_COUNT_TABLE: pkg= " + packageName);
		// Returns PARAM_OK, SYSTEM_BUSY when no tracking app is registered, or INVALID_PARAM.
		int reqParam = checkParameterOfGetReq(packageName, registPkg);

		if (reqParam == PARAM_OK) {
			// queueing
			if (enqueue(reqGetUnitCountTableIntentQueue, intent)) { // if no req is queued, then execute.
				// Read from the same intent that was just queued, because a true result from
				// enqueue means it is the head.
				final String peekPackageName = intent.getStringExtra("PACKAGE_NAME");
				Log.d(TAG, PREFIX + "REQ_GET_UNIT_COUNT_TABLE: peekpkg= " + peekPackageName);

				Runnable task = new Runnable(){
					public void run() {
						getUnitCountTable(peekPackageName);
					}
				};
				// One short-lived thread per started chain; queued successors then run one after
				// another on this same thread.
				Thread thread = new Thread(task);
				thread.start();
			}
		} else {
			int errorCode = reqParam;
			boolean result = FAILED;
			// The error code from the check is sent as is; for example an unregistered app gives
			// ERROR_CODE 5 with an empty table.
			resGetUnitCountTable(packageName, result, errorCode, "");
		}
	}

	/**
	 * Sends the reply to the requesting package only, through setPackage, and also needs the
	 * permission.
	 */
	private void resGetUnitCountTable(String packageName, boolean result, int errorCode, String unitCountTable) {
		final Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_GET_UNIT_COUNT_TABLE");
		// setPackage limits delivery to that one app; a null packageName leaves the intent
		// untargeted.
		sendIntent.setPackage(packageName);

		// set params
		sendIntent.putExtra("PACKAGE_NAME", packageName);
		sendIntent.putExtra("RESULT", result);
		sendIntent.putExtra("ERROR_CODE", errorCode);
		sendIntent.putExtra("UNIT_COUNT_TABLE", unitCountTable);
		Log.i(TAG, PREFIX + "RES_GET_UNIT_COUNT_TABLE: pkg= " + packageName + ",res=" + result + ",ec=" + errorCode);

		// send response
		SdkService.getInstance().sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
	}

	/**
	 * Same queue flow as reqGetUnitCountTable, but the check also rejects a null or empty
	 * UNIT_COUNT_TABLE with INVALID_PARAM.
	 */
	void reqSetUnitCountTable(final Intent intent) {
		final String packageName = intent.getStringExtra("PACKAGE_NAME");
		final String unitCountTable = intent.getStringExtra("UNIT_COUNT_TABLE");
		final String registPkg = CustomTrackingSysBroadcastReceiver.trackingAppPackage;

		Log.i(TAG, PREFIX + "REQ_SET_UNIT_COUNT_TABLE: pkg= " + packageName);
		// The JSON text is only checked for presence here; it is parsed later in
		// setUnitCountTable, where bad JSON becomes INVALID_PARAM.
		int reqParam = checkParameterOfSetReq(packageName, unitCountTable, registPkg);
		if (reqParam == PARAM_OK) {
			// queueing
			if (enqueue(reqSetUnitCountTableIntentQueue, intent)) { // if no req is queued, then execute.
				final String peekPackageName = intent.getStringExtra("PACKAGE_NAME");
				final String peekUnitCountTable = intent.getStringExtra("UNIT_COUNT_TABLE");
				Log.d(TAG, PREFIX + "REQ_SET_UNIT_COUNT_TABLE: peekpkg= " + peekPackageName);

				Runnable task = new Runnable(){
					public void run() {
						setUnitCountTable(peekPackageName, peekUnitCountTable);
					}
				};
				Thread thread = new Thread(task);
				thread.start();
			}
		} else {
			int errorCode = reqParam;
			boolean result = FAILED;
			resSetUnitCountTable(packageName, result, errorCode);
		}
	}

	private void resSetUnitCountTable(String packageName, boolean result, int errorCode) {
		final Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_SET_UNIT_COUNT_TABLE");
		sendIntent.setPackage(packageName);
		sendIntent.putExtra("PACKAGE_NAME", packageName);
		sendIntent.putExtra("RESULT", result);
		sendIntent.putExtra("ERROR_CODE", errorCode);
		Log.i(TAG, PREFIX + "RES_SET_UNIT_COUNT_TABLE: pkg= " + packageName + ",res=" + result + ",ec=" + errorCode);

		SdkService.getInstance().sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
	}


	/**
	 * Same queue flow for GET limit value requests, with the same checks as the unit-count GET.
	 */
	void reqGetLimitValue(Intent intent) {
		final String packageName = intent.getStringExtra("PACKAGE_NAME");
		final String registPkg = CustomTrackingSysBroadcastReceiver.trackingAppPackage;
		Log.i(TAG, PREFIX + "REQ_GET_LIMIT_VALUE: pkg= " + packageName);
		int reqParam = checkParameterOfGetReq(packageName, registPkg);
		if (reqParam == PARAM_OK) {
			// queueing
			if (enqueue(reqGetLimitValueIntentQueue, intent)) { // if no req is queued, then execute.
				final String peekPackageName = intent.getStringExtra("PACKAGE_NAME");
				Log.d(TAG, PREFIX + "REQ_GET_LIMIT_VALUE: peekpkg= " + peekPackageName);

				Runnable task = new Runnable(){
					public void run() {
						getLimitValue(peekPackageName);
					}
				};
				Thread thread = new Thread(task);
				thread.start();
			}
		} else {
			int errorCode = reqParam;
			boolean result = FAILED;
			resGetLimitValue(packageName, result, errorCode, "");
		}
	}

	/**
	 * Carries the device's limit value JSON as text on success and "" on every failure.
	 */
	private void resGetLimitValue(String packageName, boolean result, int errorCode, String limitValue) {
		final Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_GET_LIMIT_VALUE");

		sendIntent.setPackage(packageName);
		sendIntent.putExtra("PACKAGE_NAME", packageName);
		sendIntent.putExtra("RESULT", result);
		sendIntent.putExtra("ERROR_CODE", errorCode);
		sendIntent.putExtra("LIMIT_VALUE", limitValue);
		Log.i(TAG, PREFIX + "RES_GET_LIMIT_VALUE: pkg= " + packageName + ",res=" + result + ",ec=" + errorCode);

		SdkService.getInstance().sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
	}

	/**
	 * Same queue flow as the other set request; LIMIT_VALUE must be non-empty to pass the check.
	 */
	void reqSetLimitValue(Intent intent) {
		final String packageName = intent.getStringExtra("PACKAGE_NAME");
		final String value = intent.getStringExtra("LIMIT_VALUE");
		final String registPkg = CustomTrackingSysBroadcastReceiver.trackingAppPackage;

		Log.d(TAG, PREFIX + "REQ_SET_LIMIT_VALUE : pkg= " + packageName);

		int reqParam = checkParameterOfSetReq(packageName, value, registPkg);

		if (reqParam == PARAM_OK) {
			// queueing
			if (enqueue(reqSetLimitValueIntentQueue, intent)) { // if no req is queued, then execute.
				final String peekPackageName = intent.getStringExtra("PACKAGE_NAME");
				final String peekValue = intent.getStringExtra("LIMIT_VALUE");
				Log.d(TAG, PREFIX + "REQ_SET_LIMIT_VALUE: peekpkg= " + peekPackageName);

				Runnable task = new Runnable(){
					public void run() {
						setLimitValue(peekPackageName, peekValue);
					}
				};

				Thread thread = new Thread(task);
				thread.start();
			}
		} else {
			int errorCode = reqParam;
			boolean result = FAILED;
			resSetLimitValue(packageName, result, errorCode);
		}
	}

	/**
	 * Reply targeted at the requester, like the other RES_* senders.
	 */
	private void resSetLimitValue(String packageName, boolean result, int errorCode) {
		final  Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_SET_LIMIT_VALUE");
		sendIntent.setPackage(packageName);
		sendIntent.putExtra("PACKAGE_NAME", packageName);
		sendIntent.putExtra("RESULT", result);
		sendIntent.putExtra("ERROR_CODE", errorCode);
		Log.i(TAG, PREFIX + "RES_SET_LIMIT_VALUE: pkg= " + packageName + ",res=" + result + ",ec=" + errorCode);

		SdkService.getInstance().sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
	}

	/**
	 * Runs the head of the get-unit-count queue: a GET to /rws/system/authorization/unitCountTable
	 * with 5-second timeouts. The reply JSON, or an error code, goes back to the requester, and
	 * every path ends by calling queueHandling once. Without that call the finished head would
	 * stay in the queue and every later enqueue would return false, so no further request would
	 * run.
	 */
	private void getUnitCountTable(final String packageName) {
		// The early return still sends a reply and still advances the queue, so a refused request
		// does not block the ones behind it.
		if ((SdkService.getInstance().isConnected() == FAILED) || (getGetUnitCountTableClient() != null)) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			resGetUnitCountTable(packageName, FAILED, SYSTEM_NOT_CONNECTED, "");
			// queue handling
			queueHandling(reqGetUnitCountTableIntentQueue);
			return;
		}

		// May be null when key store setup fails; getParams then throws inside the try, and the
		// Throwable catch reports INVALID_PARAM.
		DefaultHttpClient client = createHttpsClient();
		setGetUnitCountTableClient(client);

		// create httpget
		String targetPath = "/rws/system/authorization/unitCountTable";

		try {
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);
			HttpUriRequest get = new HttpGet(uri);
			Log.i(TAG, PREFIX + " getUnitCountTable() uri=" + uri.toString());
			HttpParams parmas = client.getParams();
			// Both connect and read time out after 5000 ms; a read timeout arrives as
			// SocketTimeoutException and is reported as SYSTEM_NOT_RESPONSE.
			HttpConnectionParams.setConnectionTimeout(parmas, 5000); // 5s
			HttpConnectionParams.setSoTimeout(parmas, 5000); // 5s

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			setHeaders(headers, get);

			// execute
			HttpResponse response = client.execute(get);

			// Status mapping: 200 gives the body with NO_ERROR; 404, 500 and any other unlisted
			// code give INVALID_SYSTEM; 503 and 400 give SYSTEM_BUSY.
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, PREFIX + " getUnitCountTable() statusCode=" + statusCode);
			if (statusCode == 200) {
				// A body that is not a JSON object makes getResponseBody return null; toString
				// then throws and the Throwable catch reports INVALID_PARAM.
				JSONObject jsonObj = getResponseBody(response);
				String unitCountTable = jsonObj.toString();
				// send result
				boolean result = SUCCESS;
				int errorCode = NO_ERROR;
				resGetUnitCountTable(packageName, result, errorCode, unitCountTable);
			} else if (statusCode == 404) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resGetUnitCountTable(packageName, result, errorCode, "");
			} else if (statusCode == 500) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resGetUnitCountTable(packageName, result, errorCode, "");
			} else if (statusCode == 503) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resGetUnitCountTable(packageName, result, errorCode, "");
			} else if (statusCode == 400) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resGetUnitCountTable(packageName, result, errorCode, "");
			} else {
				// send result
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resGetUnitCountTable(packageName, result, errorCode, "");
			}

		} catch (URISyntaxException err) {
			Log.w(TAG, PREFIX + " getUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resGetUnitCountTable(packageName, result, errorCode, "");
		} catch (ClientProtocolException err) {
			Log.w(TAG, PREFIX + " getUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resGetUnitCountTable(packageName, result, errorCode, "");
		} catch (SocketTimeoutException err) {
			Log.w(TAG, PREFIX + " getUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = SYSTEM_NOT_RESPONSE;
			resGetUnitCountTable(packageName, result, errorCode, "");
		} catch (IOException err) {
			Log.w(TAG, PREFIX + " getUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resGetUnitCountTable(packageName, result, errorCode, "");
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " getUnitCountTable(): " + e.toString());
			boolean result = FAILED;
			int errorCode = INVALID_PARAM;
			resGetUnitCountTable(packageName, result, errorCode, "");

		} finally {
			// The client is released before the queue advances, so the next request's busy check
			// sees null.
			getUnitCountTableClientShutdown();
		}

		// queue handling
		queueHandling(reqGetUnitCountTableIntentQueue);
	}

	/**
	 * Getter and setter are synchronized to match the synchronized shutdown method that also
	 * writes this field.
	 */
	private synchronized DefaultHttpClient getGetUnitCountTableClient() {
		return mGetUnitCountTableClient;
	}

	private synchronized void setGetUnitCountTableClient(DefaultHttpClient client) {
		mGetUnitCountTableClient = client;
	}

	/**
	 * Shuts down and clears the field under the instance lock; called from finally after every
	 * attempt.
	 */
	synchronized void getUnitCountTableClientShutdown() {
		shutdownClient(mGetUnitCountTableClient);
		mGetUnitCountTableClient = null;
	}

	/**
	 * Runs the head of the set-unit-count queue: parses the app's JSON text and PUTs it to
	 * /rws/system/authorization/unitCountTable with 5-second timeouts. Status codes and exceptions
	 * map to error codes as in getUnitCountTable, and the queue is advanced on every path.
	 */
	private void setUnitCountTable(final String packageName, final String unitCountTable) {
		// Refused requests still get a reply and still pop the queue.
		if ((SdkService.getInstance().isConnected() == FAILED) || (getSetUnitCountTableClient() != null)) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			resSetUnitCountTable(packageName, FAILED, SYSTEM_NOT_CONNECTED);

			// queue handling
			queueHandling(reqSetUnitCountTableIntentQueue);
			return;
		}

		DefaultHttpClient client = createHttpsClient();
		setSetUnitCountTableClient(client);

		// create httpput
		String targetPath = "/rws/system/authorization/unitCountTable";
		try {
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);
			HttpEntityEnclosingRequestBase put = new HttpPut(uri);
			Log.i(TAG, PREFIX + " setUnitCountTable() uri=" + uri.toString());
			HttpParams parmas = client.getParams();
			HttpConnectionParams.setConnectionTimeout(parmas, 5000); // 5s
			HttpConnectionParams.setSoTimeout(parmas, 5000); // 5s

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			headers.put("Content-Type", "application/json; charset=utf-8");
			setHeaders(headers, put);

			// set body
			JSONObject jsonUnitCountTable = new JSONObject(unitCountTable);
			// The JSON text parsed on the line above is sent again as UTF-8; text that is not a
			// JSON object throws JSONException, which is not an IOException, so it reaches the
			// Throwable catch as INVALID_PARAM.
			setBody(jsonUnitCountTable, put);

			// execute
			HttpResponse response = client.execute(put);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, PREFIX + " setUnitCountTable() statusCode=" + statusCode);
			// Same status mapping as the GET: only 200 succeeds; 503 and 400 become SYSTEM_BUSY
			// and the rest INVALID_SYSTEM.
			if (statusCode == 200) {
				// send result
				boolean result = SUCCESS;
				int errorCode = NO_ERROR;
				resSetUnitCountTable(packageName, result, errorCode);
			} else if (statusCode == 404) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resSetUnitCountTable(packageName, result, errorCode);
			} else if (statusCode == 500) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resSetUnitCountTable(packageName, result, errorCode);
			} else if (statusCode == 503) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resSetUnitCountTable(packageName, result, errorCode);
			} else if (statusCode == 400) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resSetUnitCountTable(packageName, result, errorCode);
			} else {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resSetUnitCountTable(packageName, result, errorCode);
			}

		} catch (URISyntaxException err) {
			Log.w(TAG, PREFIX + " setUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resSetUnitCountTable(packageName, result, errorCode);

		} catch (ClientProtocolException err) {
			Log.w(TAG, PREFIX + " setUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resSetUnitCountTable(packageName, result, errorCode);
		} catch (SocketTimeoutException err) {
			Log.w(TAG, PREFIX + " setUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = SYSTEM_NOT_RESPONSE;
			resSetUnitCountTable(packageName, result, errorCode);
		} catch (IOException err) {
			Log.w(TAG, PREFIX + " setUnitCountTable(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resSetUnitCountTable(packageName, result, errorCode);
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " setUnitCountTable(): " + e.toString());
			boolean result = FAILED;
			int errorCode = INVALID_PARAM;
			resSetUnitCountTable(packageName, result, errorCode);

		} finally {
			// Released in finally so that queueHandling below can start the next set request.
			setUnitCountTableClientShutdown();
		}

		// queue handling
		queueHandling(reqSetUnitCountTableIntentQueue);
	}

	private synchronized DefaultHttpClient getSetUnitCountTableClient() {
		return mSetUnitCountTableClient;
	}

	private synchronized void setSetUnitCountTableClient(DefaultHttpClient client) {
		mSetUnitCountTableClient = client;
	}

	synchronized void setUnitCountTableClientShutdown() {
		shutdownClient(mSetUnitCountTableClient);
		mSetUnitCountTableClient = null;
	}

	/**
	 * Runs the head of the get-limit queue: a GET to /rws/system/authorization/limitValue with
	 * 5-second timeouts; the reply JSON is returned as text. Error mapping and queue advancing
	 * follow getUnitCountTable.
	 */
	private void getLimitValue(final String packageName) {
		if ((SdkService.getInstance().isConnected() == FAILED) || (getGetLimitValueClient() != null)) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			resGetLimitValue(packageName, FAILED, SYSTEM_NOT_CONNECTED, "");
			// queue handling
			queueHandling(reqGetLimitValueIntentQueue);
			return;
		}

		DefaultHttpClient client = createHttpsClient();
		setGetLimitValueClient(client);

		// create httpget
		String targetPath = "/rws/system/authorization/limitValue";
		// URI, header and execute failures all stay inside this try so every failure still sends a
		// reply.
		try {
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);
			HttpUriRequest get = new HttpGet(uri);
			Log.i(TAG, PREFIX + " getLimitValue() uri=" + uri.toString());
			HttpParams parmas = client.getParams();
			HttpConnectionParams.setConnectionTimeout(parmas, 5000); // 5s
			HttpConnectionParams.setSoTimeout(parmas, 5000); // 5s

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			setHeaders(headers, get);

			// execute
			HttpResponse response = client.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, PREFIX + " getLimitValue() statusCode=" + statusCode);
			if (statusCode == 200) {
				// A 200 reply whose body is not a JSON object throws on toString and is reported
				// as INVALID_PARAM.
				JSONObject jsonObj = getResponseBody(response);
				String limitValue = jsonObj.toString();
				// send result
				boolean result = SUCCESS;
				int errorCode = NO_ERROR;
				resGetLimitValue(packageName, result, errorCode, limitValue);

			} else if (statusCode == 404) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resGetLimitValue(packageName, result, errorCode, "");
			} else if (statusCode == 500) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resGetLimitValue(packageName, result, errorCode, "");
			} else if (statusCode == 503) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resGetLimitValue(packageName, result, errorCode, "");
			} else if (statusCode == 400) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resGetLimitValue(packageName, result, errorCode, "");
			} else {
				// send result
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resGetLimitValue(packageName, result, errorCode, "");
			}

		} catch (URISyntaxException err) {
			Log.w(TAG, PREFIX + " getLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resGetLimitValue(packageName, result, errorCode, "");
		} catch (ClientProtocolException err) {
			Log.w(TAG, PREFIX + " getLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resGetLimitValue(packageName, result, errorCode, "");
		} catch (SocketTimeoutException err) {
			Log.w(TAG, PREFIX + " getLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = SYSTEM_NOT_RESPONSE;
			resGetLimitValue(packageName, result, errorCode, "");
		} catch (IOException err) {
			Log.w(TAG, PREFIX + " getLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resGetLimitValue(packageName, result, errorCode, "");
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " getLimitValue(): " + e.toString());
			boolean result = FAILED;
			int errorCode = INVALID_PARAM;
			resGetLimitValue(packageName, result, errorCode, "");
		} finally {
			getLimitValueClientShutdown();
		}

		// queue handling
		queueHandling(reqGetLimitValueIntentQueue);
	}

	private synchronized DefaultHttpClient getGetLimitValueClient() {
		return mGetLimitValueClient;
	}

	private synchronized void setGetLimitValueClient(DefaultHttpClient client) {
		mGetLimitValueClient = client;
	}

	synchronized void getLimitValueClientShutdown() {
		shutdownClient(mGetLimitValueClient);
		mGetLimitValueClient = null;
	}

	/**
	 * Runs the head of the set-limit queue: parses the app's JSON text and PUTs it to
	 * /rws/system/authorization/limitValue. Replies and queue advancing follow setUnitCountTable.
	 */
	private void setLimitValue(final String packageName, final String value) {
		if ((SdkService.getInstance().isConnected() == FAILED) || (getSetLimitValueClient() != null)) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			resSetLimitValue(packageName, FAILED, SYSTEM_NOT_CONNECTED);
			// queue handling
			queueHandling(reqSetLimitValueIntentQueue);
			return;
		}

		DefaultHttpClient client = createHttpsClient();
		setSetLimitValueClient(client);

		// create httpput
		String targetPath = "/rws/system/authorization/limitValue";
		try {
			URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);
			HttpEntityEnclosingRequestBase put = new HttpPut(uri);
			Log.i(TAG, PREFIX + " setLimitValue() uri=" + uri.toString());
			HttpParams parmas = client.getParams();
			HttpConnectionParams.setConnectionTimeout(parmas, 5000); // 5s
			HttpConnectionParams.setSoTimeout(parmas, 5000); // 5s

			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			headers.put("Content-Type", "application/json; charset=utf-8");
			setHeaders(headers, put);

			// set body
			JSONObject jsonUnitCountTable = new JSONObject(value);
			// The local name says unit count table, but it holds the parsed limit value JSON from
			// the request.
			setBody(jsonUnitCountTable, put);

			// execute
			HttpResponse response = client.execute(put);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, PREFIX + " setLimitValue() statusCode=" + statusCode);
			if (statusCode == 200) {
				// send result
				boolean result = SUCCESS;
				int errorCode = NO_ERROR;
				resSetLimitValue(packageName, result, errorCode);
			} else if (statusCode == 404) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resSetLimitValue(packageName, result, errorCode);
			} else if (statusCode == 500) {
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resSetLimitValue(packageName, result, errorCode);
			} else if (statusCode == 503) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resSetLimitValue(packageName, result, errorCode);
			} else if (statusCode == 400) {
				boolean result = FAILED;
				int errorCode = SYSTEM_BUSY;
				resSetLimitValue(packageName, result, errorCode);
			} else {
				// send result
				boolean result = FAILED;
				int errorCode = INVALID_SYSTEM;
				resSetLimitValue(packageName, result, errorCode);
			}

		} catch (URISyntaxException err) {
			Log.w(TAG, PREFIX + " setLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resSetLimitValue(packageName, result, errorCode);
		} catch (ClientProtocolException err) {
			Log.w(TAG, PREFIX + " setLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resSetLimitValue(packageName, result, errorCode);
		} catch (SocketTimeoutException err) {
			Log.w(TAG, PREFIX + " setLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = SYSTEM_NOT_RESPONSE;
			resSetLimitValue(packageName, result, errorCode);
		} catch (IOException err) {
			Log.w(TAG, PREFIX + " setLimitValue(): " + err.toString());
			boolean result = FAILED;
			int errorCode = EXEC_FAILED;
			resSetLimitValue(packageName, result, errorCode);
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " setLimitValue(): " + e.toString());
			boolean result = FAILED;
			int errorCode = INVALID_PARAM;
			resSetLimitValue(packageName, result, errorCode);
		} finally {
			setLimitValueClientShutdown();
		}

		// queue handling
		queueHandling(reqSetLimitValueIntentQueue);
	}

	private synchronized DefaultHttpClient getSetLimitValueClient() {
		return mSetLimitValueClient;
	}

	private synchronized void setSetLimitValueClient(DefaultHttpClient client) {
		mSetLimitValueClient = client;
	}

	synchronized void setLimitValueClientShutdown() {
		shutdownClient(mSetLimitValueClient);
		mSetLimitValueClient = null;
	}

	/**
	 * Validates a GET request. A missing registered package gives SYSTEM_BUSY; a null or empty
	 * requester, or one that does not match, gives INVALID_PARAM. For example packageName
	 * "com.example.app" with registered "package:com.example.app" gives PARAM_OK.
	 */
	private int checkParameterOfGetReq(String packageName, String registedPackage) {
		int errorCode = INVALID_PARAM;
		// Built before the null check, so a null name becomes "package:null"; that string is never
		// compared because the null case is caught first.
		String reqPkg = "package:" + packageName;
		// Tested first, so when no app is registered the reply is SYSTEM_BUSY even if the
		// requester name is also empty.
		if (registedPackage == null) { // not regsted appPackage
			Log.w(TAG, PREFIX + "trackingAppPackage is unregistered");
			errorCode = SYSTEM_BUSY;
		} else if (packageName == null || "".equals(packageName)) { // invalid input parameter pkg
			Log.w(TAG, PREFIX + "invalid param pkg");
		} else {
			if (reqPkg.equals(registedPackage)) { // OK! Registed package
				errorCode = PARAM_OK;
			} else { // invalid pkg
				Log.w(TAG, PREFIX + "invalid param pkg, unregistered pkg");
			}
		}
		return errorCode;
	}

	/**
	 * Same checks as checkParameterOfGetReq plus a non-empty value; for example a matching package
	 * with value "" gives INVALID_PARAM.
	 */
	private int checkParameterOfSetReq(String packageName, String value, String registedPackage) {
		int errorCode = INVALID_PARAM;
		String reqPkg = "package:" + packageName;
		if (registedPackage == null) { // not regsted appPackage
			Log.w(TAG, PREFIX + "trackingAppPackage is unregistered");
			errorCode = SYSTEM_BUSY;
		} else if (packageName == null || "".equals(packageName)) { // invalid input parameter pkg
			Log.w(TAG, PREFIX + "invalid param pkg");
		} else {
			if (reqPkg.equals(registedPackage)) { // OK! Registed package
				// The value is checked only after the package matches, so a wrong package is
				// reported the same way whatever the value is.
				if(value == null || "".equals(value)){ // invalid input parameter value
					Log.w(TAG, PREFIX + " invalid param value");
				}else{
					errorCode = PARAM_OK;
				}
			} else { // invalid pkg
				Log.w(TAG, PREFIX + "invalid param pkg, unregistered pkg");
			}
		}
		return errorCode;
	}

	/** Adds a request to its queue; true when no other is queued, so it is run at once. */
	private boolean enqueue(Queue<Intent> queueIntent, Intent intent){
		synchronized (queueIntent) {
			queueIntent.add(intent);
			// A size of 1 after the add means the queue was empty, so the caller must start the
			// request; a larger size means a running head will reach it later.
			return queueIntent.size() ==1;
		}
	}

	/**
	 * Removes the finished head and runs the next queued request, if any, on the current thread.
	 * It expects the finished request to be at the head; remove throws on an empty queue. Each
	 * queued request runs as a nested call, so a long queue is drained through a chain of calls on
	 * one thread.
	 */
	private void queueHandling(Queue<Intent> queueIntent){
		Intent next;
		synchronized (queueIntent) {
			// dequeue
			queueIntent.remove();
			// Remove and peek happen under the same lock, so a request queued at the same moment
			// either becomes this next one or finds its queue non-empty and waits.
			next = queueIntent.peek();
		}

		// Dispatch is by intent action, so each queue's requests are run by their own worker
		// method.
		if (next != null) { // if unexecuted reqests is queue , then execute
			// The get-unit-count action leads to getUnitCountTable, which ends by calling this
			// method again for the same queue.
			if (next.getAction().equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_UNIT_COUNT_TABLE")) {
				final String packageName = next.getStringExtra("PACKAGE_NAME");
				getUnitCountTable(packageName);
			} else if (next.getAction().equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_UNIT_COUNT_TABLE")) {
				final String packageName = next.getStringExtra("PACKAGE_NAME");
				final String unitCountTable = next.getStringExtra("UNIT_COUNT_TABLE");
				setUnitCountTable(packageName, unitCountTable);
			} else if (next.getAction().equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_LIMIT_VALUE")) {
				final String packageName = next.getStringExtra("PACKAGE_NAME");
				getLimitValue(packageName);
			} else if (next.getAction().equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_LIMIT_VALUE")) {
				final String packageName = next.getStringExtra("PACKAGE_NAME");
				final String limitValue = next.getStringExtra("LIMIT_VALUE");
				setLimitValue(packageName, limitValue);
			}
		}
	}

	/**
	 * Fetches the device's registration settings with a GET to /rws/system/authEx/register and
	 * copies configurableParams into the three availability flags. A key that is missing counts as
	 * unavailable, and an unavailable option also turns its mode off. Returns SUCCESS only after a
	 * 200 reply is fully read, and only then is isGetAuthExRegisterSuccess set.
	 */
	private boolean getAuthExRegister() {
		boolean result = FAILED;
		// Callers hold lockTrackingOptionWebApiAccess, so the client guard here is only met by a
		// call made without that lock.
		if (SdkService.getInstance().isConnected() == FAILED || getAuthExRegisterClient != null) {
			Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			return result;
		}

		// Plain http is used unless the configured protocol is "https", matching registExtLimit.
		if ("https".equals(SdkService.getProtocol())) { 
			getAuthExRegisterClient = createHttpsClient();
		} else { 
			getAuthExRegisterClient = new DefaultHttpClient();
		}

		String targetPath = "/rws/system/authEx/register";
		try {
			// The URI uses the same protocol that chose the client above, so an https URI always
			// goes to a client built by createHttpsClient.
			URI uri = new URI(SdkService.getProtocol() + "://" + SdkService.getHostPort() + targetPath);
			HttpUriRequest get = new HttpGet(uri);
			Log.i(TAG, PREFIX + " getAuthExRegister() uri=" + uri.toString());
	
			// set headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Host", SdkService.getHostPort());
			headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
			setHeaders(headers, get);
	
			// execute
			HttpResponse response = getAuthExRegisterClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, PREFIX + " getAuthExRegister() statusCode=" + statusCode);
			if (statusCode == 200) {
				// getJSONObject throws when configurableParams is missing or the body is null; the
				// flags are then left unchanged and the call returns FAILED.
				JSONObject responseBody = getResponseBody(response).getJSONObject("configurableParams");
				synchronized(lockTrackingOptionVariableAccess) {
					// Each key is read on its own, so a reply with only "paperLengthMode": true
					// enables that one option and marks the other two unavailable.
					if (responseBody.has("paperLengthMode")) {
						paperLengthModeAvailable = responseBody.getBoolean("paperLengthMode");
					} else {
						paperLengthModeAvailable = false;
					}
					// For example if the device reports paperLengthMode false, an earlier request
					// for paperLengthMode true is cleared here, so a later registration body sends
					// false.
					if (paperLengthModeAvailable == FAILED) {
						paperLengthMode = FAILED;
					}
					if (responseBody.has("preJobTrackingMode")) {
						preDetectionEventAvailable = responseBody.getBoolean("preJobTrackingMode");
					} else {
						preDetectionEventAvailable = false;
					}
					if (preDetectionEventAvailable == FAILED) {
						preDetectionEventEnabled = FAILED;
					}
					if (responseBody.has("volumeUseLimitationMode")) {
						unitCountModeAvailable = responseBody.getBoolean("volumeUseLimitationMode");
					} else {
						unitCountModeAvailable = false;
					}
					if (unitCountModeAvailable == FAILED) {
						unitCountMode = FAILED;
					}
					// Set inside the same lock as the flags, so a reader that sees success also
					// sees the new availability values.
					isGetAuthExRegisterSuccess = SUCCESS;
					result = SUCCESS;
				}
			} else {
				Log.w(TAG, PREFIX + "getAuthExRegister(): response: " + EntityUtils.toString(response.getEntity()));
			}
		} catch(URISyntaxException err) {
			Log.w(TAG, PREFIX + " getAuthExRegister(): " + err.toString());
		} catch(ClientProtocolException err) {
			Log.w(TAG, PREFIX + " getAuthExRegister(): " + err.toString());
		} catch(IOException err) {
			Log.w(TAG, PREFIX + " getAuthExRegister(): " + err.toString());
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + " getAuthExRegister(): " + e.toString());
		} finally {
			getAuthExRegisterClientShutdown();
		}
		return result;
	}

	/**
	 * Clears the client field after every fetch so the next getAuthExRegister passes its guard.
	 */
	synchronized void getAuthExRegisterClientShutdown() {
		shutdownClient(getAuthExRegisterClient);
		getAuthExRegisterClient = null;
	}

	/*
	 *  Create https client
	 */
	private DefaultHttpClient createHttpsClient() {
		// Stays null if any key store or factory step throws; callers then fail with a null
		// pointer inside their own try blocks.
		DefaultHttpClient client = null;

		SSLSocketFactory sf = null;
		try {
			// An empty key store of the platform default type is created; load(null, null) is
			// needed to initialise it before it can be handed to the socket factory.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			sf = new NoCheckSSLSocketFactory(trustStore);
		} catch (KeyStoreException e) {
			Log.w(TAG, PREFIX + " createHttpsClient(): " + e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.w(TAG, PREFIX + " createHttpsClient(): " + e.toString());
		} catch (CertificateException e) {
			Log.w(TAG, PREFIX + " createHttpsClient(): " + e.toString());
		} catch (KeyManagementException e) {
			Log.w(TAG, PREFIX + " createHttpsClient(): " + e.toString());		
		} catch (UnrecoverableKeyException e) {
			Log.w(TAG, PREFIX + " createHttpsClient(): " + e.toString());
		} catch (IOException e) {			
			Log.w(TAG, PREFIX + " createHttpsClient(): " + e.toString());
		}	

		// The client is built only when the factory exists, so a null return always means setup
		// failed.
		if(sf != null) {
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the https scheme name is registered, at the https port, so a client from here
			// can only run URIs that use that scheme.
			schemeRegistry.register(new Scheme(SdkService.getHttpsProtocol() , sf, SdkService.getHttpsPort()));
			HttpParams hParams = new BasicHttpParams();
			// A thread-safe connection manager is shared by the client and released later through
			// shutdownClient.
			ClientConnectionManager connMgr = new ThreadSafeClientConnManager(hParams, schemeRegistry);
			client = new DefaultHttpClient(connMgr, hParams);			
		}
		return client;

	}

	/*
	 * shutdown DefaultHttpClient
	 * @param in httpclient
	 */
	private void shutdownClient(final DefaultHttpClient httpClient) {
		// Null-safe, so shutdown helpers can call it even when the client was never created. The
		// actual shutdown runs later on the executor thread, so connections can still be open when
		// this returns.
		if (httpClient != null) {
			Runnable task = new Runnable(){
				public void run() {
					// The client is captured in the task, so it is shut down even though the
					// calling code clears its field right after this call returns.
					if (httpClient.getConnectionManager() != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			};
			try {
				// If the executor refuses the task, the refusal is logged and the connections are
				// not shut down here.
				executor.execute(task);
			} catch (RejectedExecutionException e) {
				Log.w(TAG, PREFIX + "task.execute() " + e.toString());
			}
		}
	}

	/*
	 * Set http headers
	 * @param in key-value pair of headers
	 * @param in http request
	 */
	private void setHeaders(Map<String, String> headers, HttpUriRequest request) {
		// Adds every map entry as a header; HashMap order means headers are added in no fixed
		// order.
		Iterator<String> itr = headers.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String value = headers.get(key);
			request.addHeader(new BasicHeader(key, value));
		}
	}

	/*
	 * Set http querys
	 * @param in key-value pair of params
	 * @param in http request
	 */
	private void setParams(Map<String, String> params, HttpUriRequest request) {
		// Replaces the request's whole parameter set with a new one holding only these pairs.
		HttpParams querys = new BasicHttpParams();
		Iterator<String> itr = params.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String value = params.get(key);
			querys.setParameter(key, value);
		}
		// Any parameters set on the request earlier are dropped by this replacement.
		request.setParams(querys);
	}

	/*
	 * Set Body to http request
	 * @param in body of json object
	 * @param in http request
	 */
	private void setBody(JSONObject jsObj, HttpEntityEnclosingRequestBase httpReq) {
		// A null object leaves the request without a body and without any error.
		if (jsObj == null)
			return;
		try {
			// The JSON text is encoded as UTF-8, matching the charset in the Content-Type headers
			// set by the callers.
			httpReq.setEntity(new StringEntity(jsObj.toString(), "UTF-8"));

			// Splits the text into 100-character log lines; for a 250-character body it logs 0–99,
			// 100–199 and then 200–249.
			if (PRINT_DEEP_DEBUG_LOG) {
				String str = jsObj.toString();
				// When the length is an exact multiple of 100, the final substring after the loop
				// is empty and an empty line is logged.
				int number = str.length() / 100;
				for (int i = 0; i < number; ++i) {
					Log.d(TAG, PREFIX + " setBody() : jsonString = " + str.substring(i * 100, (1 + i) * 100));
				}
				Log.d(TAG, PREFIX + " setBody() : jsonString = " + str.substring(100 * number));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, PREFIX + " setBody() : " + e.toString());
		}
	}

	/**
	 * Get Body from http response
	 * @param in http response
	 * @return body of json object
	 */
	private JSONObject getResponseBody(HttpResponse response) {
		// Returned as null on any read or parse failure, so callers that dereference it end up in
		// their Throwable catch.
		JSONObject jsonObj = null;
		String jsonString;
		try {
			// Reads the whole entity as UTF-8; after this the entity has been used and cannot be
			// read a second time.
			jsonString = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (PRINT_DEEP_DEBUG_LOG) {

				int number = jsonString.length() / 100;
				for (int i = 0; i < number; ++i) {
					Log.d(TAG, PREFIX + " getResponseBody() : jsonString = " + jsonString.substring(i * 100, (1 + i) * 100));
				}
				Log.d(TAG, PREFIX + " getResponseBody() : jsonString = " + jsonString.substring(100 * number));
			}
			// Only a JSON object is accepted; a JSON array or plain text throws JSONException and
			// gives null.
			jsonObj = new JSONObject(jsonString);
		} catch (ParseException e) {
			Log.w(TAG, PREFIX + " getResponseBody() : " + e.toString());
		} catch (JSONException e) {
			Log.w(TAG, PREFIX + " getResponseBody() : " + e.toString());
		} catch (IOException e) {
			Log.w(TAG, PREFIX + " getResponseBody() : " + e.toString());
		}
		// Never throws for bad input; null is the only failure signal.
		return jsonObj;
	}

	/**
	 *  https socket factory
	 */
	class NoCheckSSLSocketFactory extends SSLSocketFactory {
		private SSLContext mSslContext = SSLContext.getInstance("TLS");

		public NoCheckSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
		KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManager trustManager = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			mSslContext.init(null, new TrustManager[] { trustManager }, null);
		}

		/**
		 * Wraps an already connected socket in TLS for the given host and port.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException, UnknownHostException {
			return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		/**
		 * Creates an unconnected socket from the same TLS context; the connection manager connects
		 * it afterwards.
		 */
		@Override
		public Socket createSocket() throws IOException {
			return mSslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Retries the full user-permission fetch for up to five minutes. Each attempt runs on its own
	 * single-thread executor and is waited on for at most 10 seconds; a failed attempt is followed
	 * by a 3-second pause. The loop stops on the first success or when cancel is seen. If every
	 * attempt times out, each cycle takes about 13 seconds, which gives roughly 23 attempts in
	 * five minutes.
	 */
	class GetAllUserPermissionsThreadTask implements Runnable {
		/**
		 * 5 × 60 × 1000 = 300000 ms, measured from the start of run.
		 */
		private static final int MAX_RETRY_MILLIS = 5 * 60 * 1000;
		private static final int RETRY_INTERVAL_MILLIS = 3 * 1000;
		private static final int HTTP_TIMEOUT_SEC = 10;
		/**
		 * volatile so a cancel from another thread is seen by the loop without locking.
		 */
		private volatile boolean mCanceled = false;

		/**
		 * Only sets the flag; the current attempt and its HTTP request carry on, and the loop
		 * exits at its next check.
		 */
		void cancel() {
			mCanceled = true;
		}

		@Override
		public void run() {
			Log.i(TAG,  PREFIX + "getAllUserPermissionsThread start");
			boolean retValue = false;
			// The deadline is checked only at the top of the loop, so an attempt started just
			// before it can still run its full 10-second wait and pause.
			long maxRetryTimeMillis = System.currentTimeMillis() + MAX_RETRY_MILLIS;

			// retValue keeps the result of the last attempt; the final log shows false when the
			// deadline passes without a success.
			while (System.currentTimeMillis() < maxRetryTimeMillis) {
				if (mCanceled) {
					Log.i(TAG, PREFIX + "getAllUserPermissionsThread canceled");
					break;
				}

				final GetAllUserPermissionsHttpTask httpTask
					= new GetAllUserPermissionsHttpTask();

				Callable<Boolean> callableTask = new Callable<Boolean>() {
					public Boolean call() {
						return httpTask.getAllUserPermissions();
					}
				};

				// A new executor per attempt, because a timed-out HTTP call can keep its thread
				// busy; shutdown in finally does not interrupt that thread but lets it end once
				// execute returns.
				ExecutorService service = Executors.newSingleThreadExecutor();

				try {
					// The callable runs getAllUserPermissions, which starts AllUserGetAndSend
					// itself on a 200 reply, so true means the send was started, not that it has
					// finished.
					Future<Boolean> future = service.submit(callableTask);
					// Waits at most HTTP_TIMEOUT_SEC seconds; a late reply is handled in the
					// TimeoutException catch.
					retValue = future.get(HTTP_TIMEOUT_SEC, TimeUnit.SECONDS);					
				
				} catch (CancellationException e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS" + " : " + e.toString());
				} catch (InterruptedException  e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS" + " : " + e.toString());
				} catch (ExecutionException  e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS" + " : " + e.toString());
				} catch (TimeoutException  e) {
					// in the case of HTTP_TIMEOUT_SEC sec. passed and no http response,
					// this path is executed.
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS" + " : future TIMEOUT");
					// Marks the task as canceled so a reply that comes later is stored as false
					// and its data is not sent. If the reply had already been stored as true
					// before this cancel, getResult returns true, the send has already started,
					// and the loop stops instead of fetching again.
					httpTask.cancel();
					//retValue must be obtained by way getResult().
					retValue = httpTask.getResult();
				} finally {
					service.shutdown();
				}
				
				// Stops on the first success; every failure falls through to the pause.
				if (retValue) {
					break;
				}

				try {
					// An interrupt during the pause is ignored and the loop goes on, so cancel is
					// the only way to stop it early.
					Thread.sleep(RETRY_INTERVAL_MILLIS);
				} catch (InterruptedException e) {}
			}
			Log.i(TAG, PREFIX + "getAllUserPermissionsThread finish." + " result=" + retValue);
		}
	}


	/**
	 * One instance per attempt, holding that attempt's client and a done/result/canceled state.
	 * The waiting thread reads this state after a timeout, so every access to it is synchronized.
	 */
	class GetAllUserPermissionsHttpTask {
		/**
		 * Because each attempt creates a new task, this is null when getAllUserPermissions starts,
		 * and the guard below reduces to the connection check.
		 */
		private DefaultHttpClient getAllUserPermissionsClient = null;
		private boolean mIsDone = false;
		private boolean mResult = false;
		private boolean mIsCanceled = false;

		/**
		 * Records completion; a cancel that came first forces the stored result to false whatever
		 * the status was.
		 */
		private synchronized void setResult(boolean result) {
			mIsDone = true;
			if(mIsCanceled) {
				mResult = false;
			} else {
				mResult = result;			
			}
		}

		/**
		 * Reports false until a result has been stored, so a timed-out attempt with no reply
		 * counts as failed.
		 */
		synchronized boolean getResult() {
			return (mIsDone) ? mResult : false;
		}

		/**
		 * Does not stop the request; it only decides how a later setResult is recorded.
		 */
		synchronized void cancel() {
			mIsCanceled = true;
		}
		/**
		 * Sends the GET to /rws/system/authorization/userPermission/. On a 200 reply that was not
		 * canceled, it hands the client and response to AllUserGetAndSend and returns true without
		 * shutting the client down. On any other status or exception, the client is shut down here
		 * and FAILED is returned.
		 */
		boolean getAllUserPermissions() {
			boolean retValue = FAILED;
	
			// No result is stored on this path, so getResult stays false.
			if (SdkService.getInstance().isConnected() == FAILED || getAllUserPermissionsClient != null) {
				Log.w(TAG, PREFIX + " SdkService.getInstance().isConnected() : false");
			} else {
				try {
					getAllUserPermissionsClient = createHttpsClient();
		
					// create httpget
					String targetPath = "/rws/system/authorization/userPermission/";
					URI uri = new URI(SdkService.getHttpsProtocol() + "://" + SdkService.getHttpsHostPort() + targetPath);
					HttpUriRequest get = new HttpGet(uri);
		
					// set headers
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Host", SdkService.getHostPort());
					headers.put("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=");
					headers.put("Connection", "close");
					setHeaders(headers, get);
		
					long t1 = System.currentTimeMillis();
					Log.i(TAG, PREFIX + " client.execute() : " + targetPath);
		
					HttpResponse response =  getAllUserPermissionsClient.execute(get);
					int statusCode = response.getStatusLine().getStatusCode();
					Log.i(TAG, PREFIX + " client.execute() : ret " + statusCode + ", " +(System.currentTimeMillis() - t1) + "ms");
		
					// The result is stored before it is checked, so a cancel that arrives during
					// execute turns a 200 reply into false.
					setResult(statusCode == 200);
					if (getResult()) {
						// From here AllUserGetAndSend owns the client and the unread body; it
						// parses the body and shuts the client down through this task when it
						// finishes.
						new AllUserGetAndSend(getAllUserPermissionsClient, response, this).start();
						return true;
					}
					Log.i(TAG, PREFIX + " getAllUserPermissions() statusCode : " + statusCode);
					Log.i(TAG, PREFIX + " getAllUserPermissions() response : " + EntityUtils.toString(response.getEntity()));
					// Shut down after the failed reply's body has been read for the log.
					getAllUserPermissionsClientShutdown();
					return retValue;
		
				} catch (URISyntaxException e) {
					Log.w(TAG, PREFIX + " getAllUserPermissions() : " + e.toString());
				} catch (ClientProtocolException e) {
					Log.w(TAG, PREFIX + " getAllUserPermissions() : " + e.toString());
				} catch (IOException e) {
					Log.w(TAG, PREFIX + " getAllUserPermissions() : " + e.toString());
				} catch (Throwable e) {
					Log.w(TAG, PREFIX + " getAllUserPermissions() : " + e.toString());
				}
				// Reached only after an exception; retValue is still FAILED.
				getAllUserPermissionsClientShutdown();
				Log.i(TAG, PREFIX  + " getAllUserPermissions() result : " + retValue);
			}
			return retValue;
		}
	
		synchronized void getAllUserPermissionsClientShutdown() {
			shutdownClient(getAllUserPermissionsClient);
			getAllUserPermissionsClient = null;
		}
	}

	/**
	 * Parses a 200 user-permission reply on its own thread into Subject objects, then posts to the
	 * main thread to broadcast them in batches of 100. If parsing fails part way, nothing is
	 * broadcast, because the post happens only after the whole list is built. It always shuts down
	 * the client in finally.
	 */
	class AllUserGetAndSend extends Thread{
		private DefaultHttpClient client = null;
		private HttpResponse response = null;
		private GetAllUserPermissionsHttpTask httpTask = null;

		AllUserGetAndSend(DefaultHttpClient client, HttpResponse response, GetAllUserPermissionsHttpTask httpTask){
			this.client = client;
			this.response = response;
			this.httpTask = httpTask;
		}

		/**
		 * The client field is only kept and later cleared; the shutdown goes through httpTask.
		 */
		@Override public void run() {
			try {
				final List<Subject> subjects = new ArrayList<Subject>();
				boolean workingScanPermissionAvailable = false;//boolean flag at working time
	
				// A null body or a missing "allUserPermission" object throws here and ends in the
				// catch blocks.
				JSONObject responseBody = getResponseBody(response).getJSONObject("allUserPermission");
				int count = responseBody.getInt("count");
				// The loop uses the "count" field, not the array length; a count larger than the
				// array makes userPermissionList.get throw JSONException, and no broadcast is
				// sent.
				for (int i = 0; i < count; i++) {
					JSONArray userPermissionList = responseBody.getJSONArray("userPermissionList");
					JSONObject userPermissionInfo = (JSONObject) userPermissionList.get(i);
					JSONObject userPermission = (JSONObject) userPermissionInfo.get("userPermission");

					Subject subject  = new Subject();
					subject.setUserId((String) userPermissionInfo.get("userId"));
					subject.setCopyBlackLarge(userPermission.getInt("copyBlackLarge") == 1 );
					subject.setCopyBlackSmall(userPermission.getInt("copyBlackSmall") == 1 );
					subject.setCopyFullColorLarge(userPermission.getInt("copyFullColorLarge") == 1 );
					subject.setCopyFullColorSmall(userPermission.getInt("copyFullColorSmall") == 1 );
					subject.setPrtBlackLarge(userPermission.getInt("prtBlackLarge") == 1 );
					subject.setPrtBlackSmall(userPermission.getInt("prtBlackSmall") == 1 );
					subject.setPrtFullColorLarge(userPermission.getInt("prtFullColorLarge") == 1 );
					subject.setPrtFullColorSmall(userPermission.getInt("prtFullColorSmall") == 1 );
					// "scan" is optional per user: when it is missing, the subject's scan value is
					// null. The flag becomes true if at least one user has it.
					if(userPermission.has("scan")) {
						subject.setScanExact(userPermission.getInt("scan") == 1 );
						workingScanPermissionAvailable = true;
					}
					else
					{
						subject.setScanExact(null);
					}
					subjects.add(i, subject);
				}
				// Copied into a final local so the posted Runnable can capture it.
				final boolean scanPermissionAvailable = workingScanPermissionAvailable;//it has boolean flag parsing object  
		
				// Send USER_PERMISSIONS broadcast.
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						Log.d(TAG,  PREFIX +  " send userPermissions intent : start.");
		
						if (subjects != null) {
							Iterator<Subject> it = subjects.iterator();
							int cnt = 0;
							ArrayList<Subject> list = new ArrayList<Subject>();
		
							// Send broadcast per 100 subjects.
							while (it.hasNext()) {
								Subject s = (Subject) it.next();
								list.add(s);
								cnt++;
								// A batch is sent at every 100th subject and at the last one; for
								// 250 subjects, intents go at 100, 200 and 250, and only the third
								// has LAST_LIST true. With count 0 the loop does not run and no
								// broadcast is sent.
								if ((cnt % 100 == 0) || (cnt == subjects.size())) {
									Intent userPermissions = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.USER_PERMISSIONS");
									userPermissions.putExtra("SUBJECT_COUNT", subjects.size());
									// A clone is sent because list is cleared right after, and
									// each intent must keep its own batch.
									userPermissions.putExtra("SUBJECT_LIST", (ArrayList<Subject>)list.clone());
									userPermissions.putExtra("LAST_LIST", (cnt == subjects.size()));
									userPermissions.putExtra("SCAN_PERMISSION_AVAILABLE", scanPermissionAvailable);
									// The same value is sent under a second key spelled
									// "PERMISSON", so receivers reading either spelling get it.
									userPermissions.putExtra("SCAN_PERMISSON_AVAILABLE", scanPermissionAvailable);
									Log.i(TAG,  PREFIX +  "USER_PERMISSIONS broadcast. " + ((cnt == subjects.size()) ? "last" : "continue"));
									SdkService.getInstance().sendBroadcast(userPermissions, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
									list.clear();
								}
							}
						}
						Log.d(TAG,  PREFIX +  " send userPermissions intent : end.");
					}});
			} catch (JSONException e) {
				Log.w(TAG, PREFIX + " getAllUserPermissions() : " + e.toString());
			} catch (Throwable e) {
				Log.w(TAG, PREFIX + " getAllUserPermissions() : " + e.toString());
			} finally {
				// Shuts down through the task's synchronized helper so the task's own client field
				// is cleared too; this runs whether the parse succeeded or failed.
				if(httpTask != null) {
					httpTask.getAllUserPermissionsClientShutdown();
				}
				client = null;
				response = null;
			}
		}
	}

	/**
	 * Broadcasts the new apiKey to receivers that hold the custom auth command permission; a null
	 * context falls back to the SdkService instance.
	 */
	private void sendNotifyApiKeyIntent(final Context context, final String apikey) {
		Log.i(TAG,  PREFIX +  " sendNotifyApiKeyIntent() : start.");

		Context ctx = context;
		// registExtLimit passes null, so this fallback is the path its calls take.
		if (ctx == null) {
			ctx = SdkService.getInstance();
		}
		Intent intent = new Intent("jp.co.velralio.advop.auth.NOTIFY_TRACKING_APIKEY");

		intent.putExtra("apikey", apikey);
		ctx.sendBroadcast(intent,  "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION");
		Log.d(TAG,  PREFIX +  " sendNotifyApiKeyIntent() : end.");
	}

	/**
	 * True after registExtLimit starts and false after unregistExtLimit starts, whatever the
	 * outcome of either web call.
	 */
	public static boolean isEnabled() {
		return isEnableChangeUserAsyncReceive;
	}

	/**
	 * True only after a registration that got a 200 reply with a readable apiKey, until
	 * clearRegistFlg resets it.
	 */
	public static boolean isRegist() {
		return isRegistTracking;
	}

	/**
	 * The only way this class resets the flag; unregistExtLimit leaves it unchanged.
	 */
	public static void clearRegistFlg() {
		isRegistTracking = FAILED;
	}

}
