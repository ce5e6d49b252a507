/*
 * Opens a GET connection described by an AsyncHttpRequest and retries it on connect errors and on
 * 503 or 404 responses. After a 200 or 202, a background thread reads the response body line by
 * line. A block of lines that starts at a line containing '{' and ends at the next empty line is
 * joined into one event and passed to the AsyncHttpEventReceiver. The caller's thread and the
 * reading thread share the connection and the reader, and both tear them down under the lock
 * object. errorCode records why the last connect attempt failed.
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HttpURLConnectionに対する非同期通信を実現するClass<br>
 * 
 */
public class AsyncHttpClient {

	public static final String TAG = "SdkServ";
	public static final String PREFIX = "NET:AHC:";
	
	private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
	/**
	 * With the 5000 ms interval below, connect() can make up to 37 attempts (36 retries) and sleep
	 * for up to 36 * 5 s = 180 s before it gives up.
	 */
	private static final int DEFAULT_RETRY = 12 * 3;
	private static final long DEFAULT_RETRY_INTERVAL = (long)5 * 1000;

	/**
	 * NONE is set on success. INVALID covers a bad URL, a failed open, a status that is not
	 * retried, and no network. TIMEOUT means the retries ran out. BUSY stays set only between
	 * 503/404 retries, or if a retry sleep is interrupted.
	 */
	public static final int NONE = 0; 
	public static final int INVALID = 1; 
	public static final int TIMEOUT = 2;
	public static final int BUSY = 3;
	
	private AsyncHttpRequest request = null;
	private HttpURLConnection conn = null;
	private BufferedReader reader = null;
	private Thread receiveTh = null;
	private AsyncHttpEventReceiver receiver = null;
	/**
	 * connect does not reset this at the start, so an interrupted sleep or a failed stream open
	 * leaves the value from an earlier step.
	 */
	private int errorCode = NONE;
	
	/**
	 * This is a separate monitor from the instance lock held by the synchronized methods, so the
	 * reading thread can clean up while connect or disconnect holds the instance lock.
	 */
	private Object lock = new Object();
	/**
	 * state and jsonStr are touched only by readAsyncResponceLine, so they are used only from the
	 * reading thread.
	 */
	private String state = "IDLE";
	private String jsonStr = "";

	/**
	 * このクラスのインスタンスを初期化するメソッド
	 * @param request リクエスト情報
	 * @param receiver イベント受信時に呼び出されるレシーバ
	 */
	public AsyncHttpClient(AsyncHttpRequest request, AsyncHttpEventReceiver receiver) {
		this.request = request;
		this.receiver = receiver;
	}
	/**
	 * エラーコードを取得するメソッド
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
	
	/**
	 * エラーコードを設定するメソッド
	 * @param code エラーコード
	 */
	public void setErrorCode(int code) {
		this.errorCode = code;
	}
	
	/**
	 * 証明書なしに接続可能となるメソッド
	 * @param httpConn HttpURLConnectionインスタンス
	 */
	private void noCheckValidateCertification(HttpURLConnection httpConn) {
		if(httpConn instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConn = (HttpsURLConnection)httpConn;
			KeyManager[] _km = null;
			TrustManager[] _tm = new TrustManager[1];
			
			_tm[0] = new X509TrustManager() {
		
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
		
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {

				}
		
				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					
				}
			};
			
			SSLContext sslcontext = null;
			try {
				sslcontext = SSLContext.getInstance("SSL");
				sslcontext.init(_km, _tm, new SecureRandom() );
				httpsConn.setSSLSocketFactory(sslcontext.getSocketFactory());
				httpsConn.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);				
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, PREFIX + e.toString());
			} catch (KeyManagementException e) {
				Log.e(TAG, PREFIX + e.toString());
			}
		}
	}
	
	/**
	 * Http通信を開始するメソッド
	 * @return 終了結果
	 */
	public boolean connect() {
		// Uses 36 retries 5000 ms apart.
		return connect(DEFAULT_RETRY, DEFAULT_RETRY_INTERVAL);
	}

	/**
	 * Http通信を開始するメソッド
	 * @return 終了結果
	 */
	public synchronized boolean connect(final int retry, final long interval) {
		
		// tryCnt counts failed attempts, and the loop runs while tryCnt <= retry, so retry = 2
		// allows 3 attempts. A 200 or 202 leaves the loop through break; every other outcome
		// returns false or sleeps and continues. The method returns true only after the reading
		// thread has started.
		Log.i(TAG, PREFIX + "connect start.");
		int tryCnt = 0;
		while (tryCnt <= retry) {
			// The service's connectivity is checked before every attempt, so losing the network
			// during retries ends connect at once with INVALID.
			if (SdkService.getInstance().isConnected()) {
				
				URL url = null;
				try {
					url = request.getURL();
				} catch (MalformedURLException e1) {
					Log.e(TAG, PREFIX + "connect error : get url failed.");
					Log.e(TAG, PREFIX + e1.toString());
					errorCode = INVALID;
					return false;
				}
				// A null URL is handled like a malformed one: fail without retry.
				if (url == null) {
					Log.e(TAG, PREFIX + "connect error : url is null." );
					errorCode = INVALID;
					return false;
				}
				try {
					// An IOException while opening the connection is not retried, unlike one from
					// connect() or getResponseCode() below.
					conn = (HttpURLConnection)url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
					// SSL証明書の検証無効
					noCheckValidateCertification(conn);
				} catch (IOException e1) {
					Log.w(TAG, PREFIX + "connect error : open connection failed.");
					Log.w(TAG, PREFIX + e1.toString());
					errorCode = INVALID;
					return false;
				} 
	
				// Each header from the request map is copied before conn.connect(), because
				// request properties can no longer be set once the connection is made.
				@SuppressWarnings("unchecked")
				Iterator<String> hNames = (Iterator<String>)request.getHeaders().keySet().iterator();
				while (hNames.hasNext()) {
					String hName = (String)hNames.next();
					String hValue = (String)request.getHeaders().get(hName);
					conn.setRequestProperty(hName, hValue);
				}
	
				try {
					Log.d(TAG, PREFIX + "connect..." );
					Log.i(TAG, PREFIX + "url: " + conn.getURL().toString());
					// A connect failure costs one retry. While tryCnt stays within retry the
					// thread sleeps interval ms and the loop starts over with a fresh connection.
					conn.connect();
				} catch (IOException e1) {
					Log.w(TAG, PREFIX + "connect error : connect failed.");
					Log.w(TAG, PREFIX + e1.toString());
					// With retry = 36, the 37th failure makes tryCnt 37 > 36, which sets TIMEOUT
					// and stops.
					tryCnt++;
					if (tryCnt > retry) {
						Log.e(TAG, PREFIX + "give up the retry.");
						errorCode = TIMEOUT;
						return false;
					}
					Log.w(TAG, PREFIX + "retry(" + tryCnt + "/" + retry + ") waiting... (" + interval + " ms)");
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + e.toString());
						conn.disconnect();
						return false;
					}
					continue;
				}
		
				int responceCode = 0;
				try {
					// getResponseCode sends the request and reads the status line. An IOException
					// here is retried like a connect failure. Any other Throwable is treated as
					// 503, so it goes through the BUSY retry path below.
					responceCode = conn.getResponseCode();
					Log.i(TAG, PREFIX + "responceCode=" + responceCode);
				} catch (IOException e1) {
					Log.w(TAG, PREFIX + "connect error : get responseCode failed.");
					Log.w(TAG, PREFIX + e1.toString());
					conn.disconnect();
					tryCnt++;
					if (tryCnt > retry) {
						Log.e(TAG, PREFIX + "give up the retry.");
						errorCode = TIMEOUT;
						return false;
					}
					Log.w(TAG, PREFIX + "retry(" + tryCnt + "/" + retry + ") waiting... (" + interval + " ms)");
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + e.toString());
						conn.disconnect();
						return false;
					}
					continue;
				} catch (Throwable e) {
					Log.w(TAG, PREFIX + e.toString());
					responceCode = HttpURLConnection.HTTP_UNAVAILABLE;
				}
				
				// Only 200 and 202 count as success. The loop breaks with conn still open so the
				// body can be streamed.
				if (responceCode == HttpURLConnection.HTTP_OK
						|| responceCode == HttpURLConnection.HTTP_ACCEPTED) {
					Log.i(TAG, PREFIX + "connect success.");
					errorCode = NONE;
					break;
				} else if (responceCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					errorCode = INVALID;
					conn.disconnect();
					return false;
				} else if (responceCode == HttpURLConnection.HTTP_UNAVAILABLE) {
					// 503 and 404 are retried with the same wait. errorCode stays BUSY between
					// attempts and becomes TIMEOUT once tryCnt exceeds retry.
					errorCode = BUSY;
					conn.disconnect();
					Log.w(TAG, PREFIX + "connect error : system is busy. (StatusCode: " + responceCode + ")");
					tryCnt++;
					if (tryCnt > retry) {
						Log.e(TAG, PREFIX + "give up the retry.");
						errorCode = TIMEOUT;
						return false;
					}
					Log.w(TAG, PREFIX + "retry(" + tryCnt + "/" + retry + ") waiting... (" + interval + " ms)");
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + e.toString());
						conn.disconnect();
						return false;
					}
					continue;
				} else if (responceCode == HttpURLConnection.HTTP_NOT_FOUND) {
					errorCode = BUSY;
					conn.disconnect();
					Log.w(TAG, PREFIX + "connect error : system is busy. (StatusCode: " + responceCode + ")");
					tryCnt++;
					if (tryCnt > retry) {
						Log.e(TAG, PREFIX + "give up the retry.");
						errorCode = TIMEOUT;
						return false;
					}
					Log.w(TAG, PREFIX + "retry(" + tryCnt + "/" + retry + ") waiting... (" + interval + " ms)");
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + e.toString());
						conn.disconnect();
						return false;
					}
					continue;
				} else {
					errorCode = INVALID;
					conn.disconnect();
					Log.w(TAG, PREFIX + "connect error : StatusCode: " + responceCode + ")");
					return false;
				}
			} else {
				Log.i(TAG, PREFIX + " isConnected false, connect retry end.");
				errorCode = INVALID;
				return false;
			}
		}

		// When retry is zero or more, this point is reached only through the success break,
		// because every failure path inside the loop returns or continues.
		try {
			// The body is decoded as UTF-8. reader is assigned before connect returns, so
			// isConnected reports true as soon as connect succeeds.
			reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "UTF-8"));
		} catch (IOException e1) {
			conn.disconnect();
			Log.w(TAG, PREFIX + "connect error : get stream failed.");
			Log.w(TAG, PREFIX + e1.toString());
			conn = null;
			return false;
		}
		
		// The reading thread passes each line to readAsyncResponceLine until end of stream or an
		// IOException. Then, under lock, it disconnects and nulls conn and reader, which turns
		// isConnected false. Events are delivered on this thread, not on the caller's.
		receiveTh = new Thread() {
			public void run() {
				try {
					String s;
					while (reader != null && (s = reader.readLine()) != null) {
						readAsyncResponceLine(s);
					}
				} catch (IOException e) {
					Log.w(TAG, PREFIX + e.toString());
				}
				synchronized (lock) {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
					try {
						if (reader != null) {
							reader.close();
							reader = null;
						}
					} catch (IOException e) {
						Log.w(TAG, PREFIX + e.toString());
					}
				}
			}
		};
		receiveTh.start();
		
		return true;
	}
	
	/**
	 * 受信した行を解析し、JSON形式のイベントを組み立てるメソッド
	 * @param line 受信した行
	 */
	private void readAsyncResponceLine(String line) {
		// '{'を含む行から空行までを1つのイベントとしてnotifyする
		if (state.equals("BODY") && line.equals("")) {
			// An empty line closes the open event and sends it. An event still open when the
			// stream ends is never sent.
			state = "IDLE";
				notifyEvent(jsonStr);
		} else if (state.equals("IDLE") && line.indexOf('{') >= 0) {
			// The opening line is kept whole, including any text before '{'. Lines are joined
			// without separators, so "x {\"a\":1," then "\"b\":2}" then "" yields "x
			// {\"a\":1,\"b\":2}". In IDLE, lines without '{' are dropped.
			state = "BODY";
			jsonStr = line;
		} else if (state.equals("BODY")) {
			jsonStr += line;
		}
	}
	
	/**
	 * 受け取ったイベントの通知を行うメソッド
	 * @param jsonEvent JSON形式に変換したイベント
	 */
	private void notifyEvent(final String jsonEvent) {
		// receive runs synchronously on the reading thread, so a slow receiver delays reading of
		// the lines that follow.
		receiver.receive(jsonEvent);
	}
	
	/**
	 * Http通信を切断するメソッド
	 */
	public synchronized void disconnect() {
		// Closes conn and reader but leaves the fields set. The reading thread nulls them when its
		// loop ends, so isConnected can stay true until then.
		Log.i(TAG, PREFIX + "disconnect start");
		synchronized (lock) {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.w(TAG, PREFIX + e.toString());
			}
		}
	}

	/**
	 * Http通信の切断を強制するメソッド
	 */
	public void disconnectForce() {
		// Same steps as disconnect, but without the instance lock, so it does not wait while
		// connect holds that lock during retry sleeps.
		Log.i(TAG, PREFIX + "disconnectForce start");
		synchronized (lock) {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.w(TAG, PREFIX + e.toString());
			}
		}
	}
	/**
	 * Http通信の接続状態を確認するメソッド
	 * @return true=接続中, false=切断中
	 */
	public synchronized boolean isConnected() {
		// True from a successful connect until the reading thread has finished its cleanup.
		return (conn != null && reader != null);
	}

}
