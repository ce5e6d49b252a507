package jp.co.velralio.isdk.sdkservice.system;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Application Counter class 
 *
 */
public class AppCounter {

	/**
	 * Eagerly created singleton; the private constructor keeps getInstance the only way to reach
	 * it.
	 */
	private static AppCounter instance = new AppCounter();

	private static final String INTENT_ACTION_NOTIFY_LAUNCH = "jp.co.velralio.advop.counterservice.NOTIFY_LAUNCH";
	private static final String INTENT_ACTION_COUNT_UP = "jp.co.velralio.advop.counterservice.COUNT_UP";
	private static final String INTENT_ACTION_GET_COUNTER = "jp.co.velralio.advop.counterservice.GET_COUNTER";
	
	private static final String INTENT_ACTION_GET_COUNTER_RESULT = "jp.co.velralio.isdk.sdkservice.system.AppCounter.GET_COUNTER_RESULT";
	
	private static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "packageName";
	private static final String INTENT_EXTRA_KEY_INDEX = "index";

	private static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
	private static final String INTENT_EXTRA_KEY_PACKAGE_NAME_OUT = "PACKAGE_NAME";
	private static final String INTENT_EXTRA_KEY_FIRST_USED = "FIRST_USED";
	private static final String INTENT_EXTRA_KEY_LAST_USED = "LAST_USED";
	private static final String INTENT_EXTRA_KEY_USE_COUNT = "USE_COUNT";
	private static final String INTENT_EXTRA_KEY_FUNCTION_COUNT = "FUNCTION_COUNTER";

	private static final String PREFIX = "SYS:CNT:";

	private static final String TAG = "SdkServ";
	
	private AppCounter() {
	}
	
	/**
	 * Method to get AppCounter instance
	 * @return AppCounter instance
	 */
	public static AppCounter getInstance() {
		return instance;
	}
	
	/**
	 * Method to notify application counter service that this application status.
	 * @param context SdkService instance
	 * @param packageName application's package name
	 */
	public void notifyLaunch(Context context, String packageName) {
		// A null package is only logged and dropped here; no broadcast is sent, so the caller gets
		// no reply.
		if (packageName == null) {
			Log.w(TAG, PREFIX + "notify launch failed. invalid package name");
			return;
		}
		
		Intent intent = new Intent(INTENT_ACTION_NOTIFY_LAUNCH);
		intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        context.sendBroadcast(intent);
		Log.i(TAG, PREFIX + "NOTIFY_LAUNCH broadcast pName=" + packageName);
		return;
	}

	/**
	 * Method to send count up request to application counter service.
	 * 
	 * @param context SdkService instance
	 * @param packageName application's package name
	 * @param index of counter to count up
	 */
	public void countUp(Context context, String packageName, int index) {
		if (packageName == null) {
			Log.w(TAG, PREFIX + "count up failed. invalid package name");
			return;
		}
		Intent intent = new Intent(INTENT_ACTION_COUNT_UP);
		intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
		intent.putExtra(INTENT_EXTRA_KEY_INDEX, index);
        context.sendBroadcast(intent);
		Log.i(TAG, PREFIX + "COUNT_UP broadcast pName=" + packageName + ",index=" + index);
		return;
	}

	/**
	 * Method to send get count request to application counter manager
	 * 
	 * @param context SdkService instance
	 * @param packageName application's package name
	 */
	public void getCounter(Context context, String packageName) {
		if (packageName == null) {
			Log.w(TAG, PREFIX + "get counter failed. invalid package name");
			// A null package still produces a result broadcast, so a caller waiting for
			// GET_COUNTER_RESULT is answered with code -2 and zeroed counters instead of never
			// hearing back.
			sendCounterResult(context, -2, null, 0, 0, 0, null);
			return;
		}
		Intent intent = new Intent(INTENT_ACTION_GET_COUNTER);
		intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        context.sendBroadcast(intent);
		Log.i(TAG, PREFIX + "GET_COUNTER broadcast pName=" + packageName);
		return;
	}

	/**
	 * Method to send the result of get count request from application 
	 * counter service to using application
	 * 
	 * @param context SdkService instance
	 * @param result of request
	 * @param packageName application's package name
	 * @param use_first launch date and time
	 * @param use_last launch date and time
	 * @param use_count application launch count
	 * @param function_counter integers array for function use count
	 */
	public void sendCounterResult(Context context, int result,
			String packageName, int use_first, int use_last, int use_count,
			int[] function_counter) {
		int[] rInt = null;
		Intent intent = new Intent(INTENT_ACTION_GET_COUNTER_RESULT);
		switch(result) {
		case 0:
		case -1:
		// Result codes 0, -1 and -2 go out with the sign flipped, so -2 (the null package case in
		// getCounter) arrives as 2 and -1 as 1.
		case -2: {  // known result codes are sent negated
			intent.putExtra(INTENT_EXTRA_KEY_RESULT, -result);
			break;
		}
		default:
			// Any other result code, positive or negative, is reported as 2, the same value a -2
			// result produces, so receivers cannot tell the two apart.
			intent.putExtra(INTENT_EXTRA_KEY_RESULT, 2);
			break;
		}
		intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME_OUT, packageName);
		intent.putExtra(INTENT_EXTRA_KEY_FIRST_USED, use_first);
		intent.putExtra(INTENT_EXTRA_KEY_LAST_USED, use_last);
		intent.putExtra(INTENT_EXTRA_KEY_USE_COUNT, use_count);
		
		// Receivers always get exactly five function counters; an array of length five is passed
		// through as is, without copying.
		if (function_counter != null && function_counter.length == 5) {
			rInt = function_counter;
		} else {
			// A null, shorter or longer array is rebuilt to five slots: missing entries become 0
			// and extra entries are dropped, so {4, 7} is sent as {4, 7, 0, 0, 0}.
			rInt = new int[5];
			for (int i = 0; i < 5; i++) {
				if (function_counter != null && function_counter.length > i) {
					rInt[i] = function_counter[i];
				} else {
					rInt[i] = 0;
				}
			}
		}
		intent.putExtra(INTENT_EXTRA_KEY_FUNCTION_COUNT, rInt);
        // Only receivers holding the app event permission get the result, unlike the requests
        // above, which are broadcast without a permission.
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + "GET_COUNTER_RESULT broadcast result=" + result + ",pName=" + packageName);
		return;
	}
}
