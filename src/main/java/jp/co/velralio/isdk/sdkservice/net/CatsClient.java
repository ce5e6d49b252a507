/*
 * Sends one HTTP request to uri with the given headers and keeps the body of a 200 response for
 * getResponse. request() picks the handler by the method string: GET goes through
 * HttpURLConnection, and PUT goes through a fresh Apache DefaultHttpClient that carries the
 * optional entity. Method names other than the five recognised ones yield 405. GET and PUT catch
 * their failures and return 400 instead of throwing.
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CatsClient {
	
	private String method = "GET";
	private URI uri = null;
	private Header[] headers = null;
	private HttpEntity entity = null;
	/**
	 * Set only on a 200 response. Otherwise it keeps its earlier value, which is null before any
	 * successful call.
	 */
	private String responseStr;

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "NET:CAT:";
	
	/**
	 * A fixed value exposed through getPort; request() does not use it, since the port comes from
	 * uri.
	 */
	private static final int port = 18305;
	
	public CatsClient(URI uri, String method, Header[] headers, HttpEntity entity) {
		this.uri = uri;
		this.method = method;
		this.headers = headers;
		this.entity = entity;
	}
	
	public static int getPort() {
		return port;
	}

	/**
	 * The comparison is case sensitive, so "get" falls through and returns 405.
	 */
	public int request() throws ClientProtocolException, IOException {
		int statusCode = HttpStatus.SC_METHOD_NOT_ALLOWED;
		if (method.equals("GET")) {
			statusCode = getRequest();
		} else if (method.equals("PUT")) {
			statusCode = putRequest();
		} else if (method.equals("POST")) {
			statusCode = postRequest();
		} else if (method.equals("DELETE")) {
			statusCode = deleteRequest();
		} else if (method.equals("HEAD")) {
			statusCode = headRequest();
		}
		return statusCode;
	}
	
	public String getResponse() {
		return responseStr;
	}
	
	private int putRequest() throws ClientProtocolException, IOException {
		// The outer catch also receives the exceptions rethrown by the inner catches, so
		// putRequest returns 400 instead of propagating them.
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpEntityEnclosingRequestBase req = new HttpPut(this.uri);
			if (this.headers != null) {
				for (Header h : this.headers) {
					req.addHeader(h);
				}
			}
	
			if (this.entity != null) {
				req.setEntity(this.entity);
			}
			int statusCode;
			
			try {
				HttpResponse res = client.execute(req);
				statusCode = res.getStatusLine().getStatusCode();
				if(statusCode == HttpStatus.SC_OK) {
					Log.i(TAG, PREFIX + "request 200 OK");
					HttpEntity entity = res.getEntity();
					// The body is read only for 200, using the entity's declared charset.
					String entityString = EntityUtils.toString(entity);
					this.responseStr = entityString;
				} else {
					Log.i(TAG, PREFIX + "request status code=" + statusCode);
				}
				
			} catch (ClientProtocolException e) {
				Log.e(TAG, PREFIX + e.toString());
				throw e;
			} catch (IOException e) {
				Log.e(TAG, PREFIX + e.toString());
				throw e;
			} finally {
				// Runs whether or not execute throws, which releases the connections of the client
				// created for this one call.
				client.getConnectionManager().shutdown();
			}
			
			return statusCode;
		} catch (Throwable e) {
			Log.w(TAG, PREFIX + e.toString());
			return HttpStatus.SC_BAD_REQUEST;
		}
	}
	
	private int getRequest() {

		URL url;
		int statusCode = HttpStatus.SC_BAD_REQUEST;
		
		HttpURLConnection con = null;
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try{
			 
			url = new URL(this.uri.toString());
			con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("GET");
			// Redirects are not followed, so a 301 or 302 is returned as the status and no body is
			// read.
			con.setInstanceFollowRedirects(false);
			
			if (this.headers != null) {
				for (Header h : this.headers) {
					con.setRequestProperty(h.getName(), h.getValue());
				}
			}
			con.connect();
			
			// getResponseCode sends the request. Only a 200 body is read, with its lines joined
			// without separators.
			statusCode = con.getResponseCode();	
	 
			if(statusCode == HttpStatus.SC_OK){
				in = con.getInputStream();
				isr = new InputStreamReader(in, "UTF-8");
				br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				while((line = br.readLine()) != null){
					sb.append(line);
				}
				this.responseStr = sb.toString();				
			}
			 
		} catch(MalformedURLException e){
			// A malformed URL and I/O errors are both reported as 400.
			Log.w(TAG, PREFIX + e.toString());
			statusCode = HttpStatus.SC_BAD_REQUEST;
		} catch(IOException e){
			Log.w(TAG, PREFIX + e.toString());
			statusCode = HttpStatus.SC_BAD_REQUEST;
		} finally{
			// Closes in the reverse order of opening. The helpers skip nulls, so this also works
			// when the call failed before the body was opened.
			closeReader(br);
			closeReader(isr);
			closeInputStream(in);
			disconnectHttpUrlConnection(con);
		}
		 
		return statusCode;

	}
	
	private int postRequest() {
		return HttpStatus.SC_OK;
	}
	
	private int deleteRequest() {
		return HttpStatus.SC_OK;
	}

	private int headRequest() {
		return HttpStatus.SC_OK;
	}

	private void disconnectHttpUrlConnection(HttpURLConnection con){
		if(con != null) {
			con.disconnect();
		}
	}
	
	/**
	 * Null is ignored, and a failing close is logged instead of thrown, so cleanup in finally
	 * cannot mask the result.
	 */
	private void closeReader(Reader reader){
		if(reader != null) {
			try {
				reader.close();
			} catch(IOException e) {
				Log.w(TAG, PREFIX + e.toString());
			}
		}
	}
	 
	private void closeInputStream(InputStream in){
		if(in != null){
			try{
				in.close();
			} catch(IOException e){
				Log.w(TAG, PREFIX + e.toString());
			}
		}
	}

}
