package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

/**
 * LED.
 */
public class LED {
	private static final String PREFIX = "PNL:LED:";
	private static final String TAG = "SdkServ";

	/**
	 * Created eagerly with the class, so the LedController constructor, and its file creation
	 * under /sys/class/leds, runs on first use of LED.
	 */
	static private LED instance = new LED();
	private LedController ledController = new LedController();

	// action
	private static final String ACTION_MONITOR_SERVICE_LED_WRITE = "jp.co.velralio.advop.monitorservice.LED_WRITE";
	
	// extra key
	private static final String EXTRA_KEY_MONITOR_SERVICE_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
	private static final String EXTRA_KEY_MONITOR_SERVICE_LED_NO = "LED_NO";
	private static final String EXTRA_KEY_MONITOR_SERVICE_CTRL_FLAG = "CTRL_FLAG";
	
	// extra value
	private static final int EXTRA_VALUE_MONITOR_SERVICE_LED_NO_FAX_LED = 0; // FAX LED
	
	// intent
	public static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String INTENT_EXTRA_KEY_LED_NO = "LED_NO";
	public static final String INTENT_EXTRA_KEY_CTRL_FLAG = "CTRL_FLAG";
	public static final String LED_WRITE = "jp.co.velralio.isdk.sdkservice.panel.LED.LED_WRITE";

	/**
	 * get instance.
	 * 
	 * @return instance
	 */
	public static LED getInstance() {
		return instance;
	}

	/**
	 * write the specified led.
	 * 
	 * @param packageName the package name that calls this method
	 * @param ledNo the led number
	 * @param ctrlFlag the control flag (0: turns off, 1: turns on)
	 */
	public void write(String packageName, int ledNo, int ctrlFlag) {
		Log.i(TAG, PREFIX + "ledCtrl packageName[" + packageName + "] ledNo[" + ledNo + "] ctrlFlag[" + ctrlFlag + "]");
		
		// Only G1 devices drive the back/menu LED, and there only LED number 0 is handled. Any
		// other ledNo, or a ctrlFlag other than 0 or 1, is ignored without logging.
		if(!SdkService.isG1()) {
			Log.i(TAG, PREFIX + "Back/MenuLED is not supported in G2");
		} else if (ledNo == 0) {
			if (ctrlFlag == 0) {
				ledController.offBMLed();
			} else if (ctrlFlag == 1) {
				ledController.onBMLed();
			}
		}
	}
	
	/**
	 * write FAX LED.
	 * 
	 * @param context context
	 * @param packageName the package name that calls this method
	 * @param ctrlFlag the control flag
	 */
	public void faxLedWrite(Context context, String packageName, int ctrlFlag) {
		Log.i(TAG, PREFIX + "faxLedCtrl packageName[" + packageName + "] ctrlFlag[" + ctrlFlag + "]");
		
		// The FAX LED is not written directly. The request goes to the monitor service as an
		// unprotected broadcast with LED number 0, and ctrlFlag is passed through unchecked.
		Intent intent = new Intent(ACTION_MONITOR_SERVICE_LED_WRITE);
		intent.putExtra(EXTRA_KEY_MONITOR_SERVICE_REQUEST_APPLI_NAME, packageName);
		intent.putExtra(EXTRA_KEY_MONITOR_SERVICE_LED_NO, EXTRA_VALUE_MONITOR_SERVICE_LED_NO_FAX_LED);
		intent.putExtra(EXTRA_KEY_MONITOR_SERVICE_CTRL_FLAG, ctrlFlag);
		
		Log.i(TAG, PREFIX + "LED_WRITE broadcast");
		context.sendBroadcast(intent);
	}
}
