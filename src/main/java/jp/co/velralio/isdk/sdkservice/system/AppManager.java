/*
 * Relays application state between the SDK service and other components by broadcasting intents.
 * getActivationState sends an ordered broadcast and records the package name in a shared list. The
 * inner receiver gets the final result of that broadcast, takes the oldest recorded name and
 * rebroadcasts the outcome as ACTIVATION_STATE_RESULT under a permission. sendAplState forwards a
 * numeric product id with a processing state. startServiceSmartApps maps an application type to
 * one of four start-service actions.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Application manager class
 *
 */
public class AppManager {
	
	/**
	 * Created when the class loads; getInstance returns this one object, so the packageList below
	 * is shared by every caller that goes through it.
	 */
	private static AppManager instance = new AppManager();
	

	// Intent to get application's activation state
	public static final String ACTIVATION_STATE = "jp.co.velralio.isdk.sdkservice.system.AppManager.ACTIVATION_STATE";
	// Intent extra key for application's package name
	public static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
	
	//
	// for get_activation_state result
	//
	public static final String INTENT_EXTRA_KEY_ACTIVATION_STATE = "ACTIVATION_STATE";
	public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
	
	
	/** Activation state result broadcast */
	public static final String ACTIVATION_STATE_RESULT = "jp.co.velralio.isdk.sdkservice.system.AppManager.ACTIVATION_STATE_RESULT";
	
	/** Application state info */
	public static final String APLI_STATE_INFO = "jp.co.velralio.isdk.sdkservice.system.AppManager.APLI_STATE_INFO";
	
	public static final String INTENT_ACTION_START_SMARTAPP_SERVICE = "jp.co.velralio.isdk.sdkservice.system.START_SMARTAPP_SERVICE";
	/**
	 * Key read from the result extras of the ordered broadcast; it holds the same string as
	 * INTENT_EXTRA_KEY_ACTIVATION_STATE.
	 */
	private static final String INTENT_EXTRA_KEY_ACTICATION_STATE = "ACTIVATION_STATE";
	private static final String INTENT_EXTRA_KEY_APL_STATE_PRODUCT_ID = "product_id";
	private static final String INTENT_EXTRA_KEY_APL_STATE_ERR_STAT = "err_stat";
	private static final String INTENT_EXTRA_KEY_APL_STATE_ERR_MESSAGE = "err_message";
	public static final String INTENT_EXTRA_KEY_ERROR_STATE = "ERROR_STATE";
	public static final String INTENT_EXTRA_KEY_ERROR_MESSAGE = "ERROR_MESSAGE";
	public static final String INTENT_EXTRA_KEY_PRODUCT_ID = "PRODUCT_ID" ;
	public static final String INTENT_EXTRA_KEY_APP_TYPE = "APP_TYPE" ;
	
	/**
	 * Added to the start-service intent only when the requesting package equals
	 * STATE_INFO_PACKAGE_NAME.
	 */
	private static final String INTENT_EXTRA_START_REASON = "START_REASON";
	private static final String START_REASON_STATE_INFO = "STATE_INFO";
	private static final String STATE_INFO_PACKAGE_NAME = "jp.co.velralio.advop.stateinfo";
	
	private static final String INTENT_ACTION_APL_STATE_SDKJ = "jp.co.velralio.advop.stateinfo.APL_STATE_SDKJ";

	private static final String INTENT_ACTION_APPLICATION_INFO_RECEIVER = "jp.co.velralio.advop.serverinstallui.APPLICATION_INFO_RECEIVER";

	private static final String PREFIX = "SYS:AMG:";

	private static final String TAG = "SdkServ";

	/**
	 * Queue of package names waiting for an activation-state reply. getActivationState appends to
	 * it and mAppInfoReceiver removes from index 0, and both sides lock on the list itself.
	 */
	private ArrayList<String> packageList = new ArrayList<String>();

	/**
	 * Method to get AppManager instance
	 * @return AppManager instance
	 */
	public static AppManager getInstance() {
		return instance;
	}
	
	/**
	 * Method to send application activation state request to application manager.
	 * @param context SdkService instance
	 * @param packageName application's package name to get application activation state
	 */
	public void getActivationState(Context context, String packageName) {
		// A null name is answered at once with result false and state DEACTIVATED, without asking
		// the other component, so listeners of ACTIVATION_STATE_RESULT still receive a reply.
		if (packageName == null) {
			Log.w(TAG, PREFIX + "get activation state failed. invalid package name");
			
			boolean result = false;
			String state = "DEACTIVATED";
			

			Intent intent = new Intent(ACTIVATION_STATE_RESULT);
			intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
			intent.putExtra(INTENT_EXTRA_KEY_ACTIVATION_STATE, state);
			intent.putExtra(INTENT_EXTRA_KEY_RESULT, result);
			context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
			Log.i(TAG, PREFIX + "APPLICATION_INFO_RECEIVER packageName=" + packageName + ",result=" + result + ",state=" + state);
			
			return;
		}
		
		Intent intent = new Intent(INTENT_ACTION_APPLICATION_INFO_RECEIVER);
		intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
		
		// The name is queued before the broadcast goes out so that it is already present when the
		// final receiver runs.
		synchronized (packageList) {
			packageList.add(packageName);
		}
		
		// mAppInfoReceiver is the final receiver and the initial result code is -1. If no receiver
		// sets the code, the reply arrives with -1 and is reported as a failure.
		context.sendOrderedBroadcast(intent, null, mAppInfoReceiver, null, -1, null, null);
		Log.i(TAG, PREFIX + "getActivationState packageName=" + packageName);
		return;
	}
	
	/** Broadcast receiver for application activation state */
	private BroadcastReceiver mAppInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The code and extras are whatever the last receiver in the ordered chain left behind.
			int result = getResultCode();
			// Passing true makes getResultExtras create an empty bundle instead of returning null,
			// so state is simply null when no extras were set.
			Bundle bundle = getResultExtras(true);	
			String state = bundle.getString(INTENT_EXTRA_KEY_ACTICATION_STATE);
			String packageName = null;
			
			if( packageList != null ){
				synchronized (packageList) {
					if(! packageList.isEmpty()){
						// Takes the oldest pending name, so replies are paired with requests in
						// the order the requests were sent; an empty list leaves packageName null.
						packageName = packageList.remove(0);
					}
				}
			}
			
			boolean returnResult;
			// Only code 0 counts as success; any other code, such as the initial -1, forces the
			// state to DEACTIVATED.
			if (result == 0) {
				returnResult = true;
			} else {
				returnResult = false;
				state = "DEACTIVATED";
			}
			

			intent = new Intent(ACTIVATION_STATE_RESULT);
			intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
			intent.putExtra(INTENT_EXTRA_KEY_ACTIVATION_STATE, state);
			intent.putExtra(INTENT_EXTRA_KEY_RESULT, returnResult);
			context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
			Log.i(TAG, PREFIX + "APPLICATION_INFO_RECEIVER packageName=" + packageName + ",result=" + returnResult + ",state=" + state);
			

		}
	};
	
	/**
	 * Method to send application's state
	 * @param context SdkService instance
	 * @param pid application's SMART UI product id
	 * @param state of processing
	 * @param msg of processing
	 */
	public void sendAplState(Context context, String pid, int state, String msg) {
		long _pid = 0;
		
		try {
			// parseLong throws NumberFormatException for both non-numeric and null input, so
			// either kind of pid drops the request without a broadcast.
			_pid = Long.parseLong(pid);
		} catch (NumberFormatException e) {
			return;
		}
		
		// Only states 0, 1 and 2 are forwarded; for example, 3 or -1 returns without sending
		// anything.
		if (state < 0 || state > 2) {
			return;
		}

		Intent intent = new Intent(INTENT_ACTION_APL_STATE_SDKJ);
		intent.putExtra(INTENT_EXTRA_KEY_APL_STATE_PRODUCT_ID, _pid);
		intent.putExtra(INTENT_EXTRA_KEY_APL_STATE_ERR_STAT, state);
		intent.putExtra(INTENT_EXTRA_KEY_APL_STATE_ERR_MESSAGE, msg);
		context.sendBroadcast(intent);
		Log.i(TAG, PREFIX + "sendAplState pid=" + _pid + ",state=" + state + ",msg=" + msg);
	}
	
	/** Broadcast the start service request for the smart application of the given type */
	public void startServiceSmartApps(Context context, Intent intent ) {
		String _intent_action;
		String _reason = null;

		// A missing type defaults to -1, which falls into the default branch and sends nothing.
		int _type = intent.getIntExtra( INTENT_EXTRA_KEY_APP_TYPE, -1 );
		
		String _package = intent.getStringExtra( INTENT_EXTRA_KEY_PACKAGE_NAME );
		
		Log.i(TAG, PREFIX + "startServiceSmartApps PACKAGE_NAME=" + _package + ",APP_TYPE=" + _type);
		switch ( _type ){
		case 0:
			_intent_action = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTCOPY";
			break;
		case 1:
			_intent_action = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTFAX";
			break;
		case 2:
			_intent_action = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTSCANNER";
			break;
		case 3:
			_intent_action = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTPRINTER";
			break;
		default:
			Log.i(TAG, PREFIX + "APP_TYPE=" + _type + " is not 0-3");
			return;
		}
		
		// Only requests from the state-info package carry START_REASON=STATE_INFO; any other
		// package, or a null one, gets no reason extra.
		if (_package != null && _package.equals( STATE_INFO_PACKAGE_NAME )){
			_reason = START_REASON_STATE_INFO ;
		}

		Intent newIntent = new Intent(_intent_action);
		if (_reason != null ){
			newIntent.putExtra( INTENT_EXTRA_START_REASON, _reason );
		}
        // Only receivers holding the named permission get this start request.
        context.sendBroadcast(newIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "send " + _intent_action);
		
	}

}
