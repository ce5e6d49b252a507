/*
 * Keeps the set of product ids that want addressbook events and opens or closes the "addressbook"
 * background connection of AsyncHttpManager as that set fills or empties. The connection is shared
 * with AsyncUserInfoEvent: it is only started when neither event has registrants, and only dropped
 * when both have none. When a registrant is added while the connection is already up, a
 * CONNECT_STATE broadcast reports success at once.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncAddressbookEvent {
	private static final String PREFIX = "SYS:ABE:";
    public static final String EVENT_PATH = "/events";
    public static final String EVENT = "addressbook_change";
    public static final String ADDRESSBOOK_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.ADDRESSBOOK_EVENT";
    public static final String RECEIVE_ADDRESSBOOK_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT";
    public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID";
    public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING = "RECEIVE_SETTING";
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    public static final String INTENT_EXTRA_KEY_ADDRESSBOOK_EVENT = "ADDRESSBOOK_EVENT";
	public static final int OLD = 4;
	public static final int BUSY = 3;
	public static final int TIMEOUT = 2;
	public static final int INVALID = 1;
	public static final int NONE = 0;
    public static final String SERVICE_HOME_PATH = "/rws/addressbook";
    public static final String EVENT_URL = SdkService.getProtocol() + "://" + SdkService.getHostPort() + SERVICE_HOME_PATH + EVENT_PATH;
    private static final String TAG = "SdkServ";
    private static AsyncAddressbookEvent instance = new AsyncAddressbookEvent();

    /**
     * Registered product ids. Duplicates are skipped when the list is non-empty, and the first add
     * goes into an empty list, so no id appears twice.
     */
    private ArrayList<String> receivers = new ArrayList<String>();
    /**
     * 3600/10+10 evaluates to 370 and is passed as the timeout to connectBackground.
     */
    protected int defaultAsyncTimeout = 3600/10+10;
    protected int errorCode;

    public static AsyncAddressbookEvent getInstance() {
        return instance;
    }
    public AsyncAddressbookEvent() {
    	errorCode = NONE;
    }
    public int getErrorCode() {
    	return errorCode;
    }

    /**
     * Returns true in every path. When the list is empty and the user-info event is inactive, it
     * starts the connection and sends no result here. In the other paths it reports success right
     * away only if the connection is already up.
     */
    public boolean addReceiver(String pid) {
        Log.d(TAG, PREFIX + "pid=" + pid + ",on");
        if(receivers.isEmpty()) {
        	if(isOtherEventEnabled()) {
        		receivers.add(pid);
        		if(AsyncHttpManager.getInstance().isConnected("addressbook")) {
        			sendConnectResult(true, 0);
        		}
		    } else {
		      	AsyncHttpManager.getInstance().connectBackground("addressbook", defaultAsyncTimeout);
	            receivers.add(pid);
		    }
        } else {
        	if(!receivers.contains(pid)) {
    			receivers.add(pid);
        	}
    		if(AsyncHttpManager.getInstance().isConnected("addressbook")) {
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
        	// Disconnects only when the pid was actually removed, the list is now empty and the
        	// user-info event has no registrants either. The method returns true even when the pid
        	// was not registered.
        	if(result && receivers.isEmpty() && !isOtherEventEnabled()) {
	        	AsyncHttpManager.getInstance().disconnect("addressbook");
        	}
        }
        return true;
    }

    public boolean isEnabled() {
        return !receivers.isEmpty();
    }

    private void sendConnectResult(boolean result, int errorCode) {
	    Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE");
     	intent.putExtra("RESULT", result);
     	// RESULT and STATE carry the same boolean.
     	intent.putExtra("STATE", result);
     	intent.putExtra("ERROR_CODE", errorCode);
     	Log.i(TAG, PREFIX + "sendBroadcast:" + "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE" + " res="
     			+ result + ",err=" + errorCode);
     	SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }
    
    private boolean isOtherEventEnabled() {
    	if(AsyncUserInfoEvent.getInstance().isEnabled()) {
    		return true;
    	}
    	return false;
    }
}
