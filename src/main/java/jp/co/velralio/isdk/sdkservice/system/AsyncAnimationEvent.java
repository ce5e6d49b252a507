/*
 * Tracks product ids that want maintenance-animation events and manages the "system" background
 * connection of AsyncHttpManager for them. That connection is shared with AsyncTrayEvent and
 * AsyncConfigChangeEvent. It is opened only when the first id arrives while both are inactive, and
 * closed only when the last id leaves while both are inactive. Adding an id while the connection
 * is up broadcasts a successful CONNECT_STATE at once.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncAnimationEvent {
	private static final String PREFIX = "SYS:ANE:";
    public static final String EVENT_PATH = "/events";
    public static final String EVENT = "animation";
    public static final String MAINTENANCE_ANIMATION_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.MAINTENANCE_ANIMATION_EVENT";
    public static final String RECEIVE_MAINTENANCE_ANIMATION_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.RECEIVE_MAINTENANCE_ANIMATION_EVENT";
    public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";
    public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    public static final String INTENT_EXTRA_KEY_MAINTENANCE_ANIMATION_EVENT = "MAINTENANCE_ANIMATION_EVENT";
	public static final int OLD = 4;
	public static final int BUSY = 3;
	public static final int TIMEOUT = 2;
	public static final int INVALID = 1;
	public static final int NONE = 0;
    public static final String SERVICE_HOME_PATH = "/rws/status";
    public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + EVENT_PATH;
    private static final String TAG = "SdkServ";
    private static AsyncAnimationEvent instance = new AsyncAnimationEvent();

    /**
     * Product ids registered for animation events, kept without duplicates by addReceiver.
     */
    private ArrayList<String> receivers = new ArrayList<String>();
    /**
     * Evaluates to 370 (3600/10+10) and is the timeout handed to connectBackground.
     */
    protected int defaultAsyncTimeout = 3600/10+10;
    protected int errorCode;

    public static AsyncAnimationEvent getInstance() {
        return instance;
    }
    public AsyncAnimationEvent() {
    	errorCode = NONE;
    }
    public int getErrorCode() {
    	return errorCode;
    }

    /**
     * Returns true in all cases. A first registrant starts the connection unless another event on
     * the "system" channel is active. Otherwise success is broadcast immediately only if the
     * channel is already connected; a newly started connection sends nothing here.
     */
    public boolean addReceiver(String pid) {
        Log.d(TAG, PREFIX + "pid=" + pid + ",on");
        if(receivers.isEmpty()) {
        	if(isOtherEventEnabled()) {
        		receivers.add(pid);
        		if(AsyncHttpManager.getInstance().isConnected("system")) {
        			sendConnectResult(true, 0);
        		}
		    } else {
		      	AsyncHttpManager.getInstance().connectBackground("system", defaultAsyncTimeout);
	            receivers.add(pid);
		    }
        } else {
        	if(!receivers.contains(pid)) {
    			receivers.add(pid);
        	}
    		if(AsyncHttpManager.getInstance().isConnected("system")) {
    			sendConnectResult(true, 0);
    		}
        }
        return true;
    }

    public boolean removeReceiver(String pid) {
        Log.d(TAG, PREFIX + "pid=" + pid + ",off");
    	boolean result = true;
        if (!receivers.isEmpty()) {
        	result = receivers.remove(pid);
        	// All three conditions must hold: the pid was present, no ids remain and no other
        	// event on the channel is active. The return value stays true even if the pid was
        	// unknown.
        	if(result && receivers.isEmpty() && !isOtherEventEnabled()) {
	        	AsyncHttpManager.getInstance().disconnect("system");
        	}
        }
        return true;
    }

    public boolean isEnabled() {
        return !receivers.isEmpty();
    }

    /**
     * Public here, unlike the addressbook variant. It broadcasts the shared
     * AsyncConnection.CONNECT_STATE action with RESULT and STATE set to the same boolean.
     */
    public void sendConnectResult(boolean result, int errorCode) {
	    Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE");
     	intent.putExtra("RESULT", result);
     	intent.putExtra("STATE", result);
     	intent.putExtra("ERROR_CODE", errorCode);
     	Log.i(TAG, PREFIX + "sendBroadcast:" + "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE" + " res="
     			+ result + ",err=" + errorCode);
     	SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }
    
    /**
     * True if either other event sharing the "system" channel has registrants.
     */
    private boolean isOtherEventEnabled() {
    	if(AsyncTrayEvent.getInstance().isEnabled()) {
    		return true;
    	} 
    	
    	if(AsyncConfigChangeEvent.getInstance().isEnabled()) {
    		return true;
    	}
    	return false;
    }
}
