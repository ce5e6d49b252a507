package jp.co.velralio.isdk.sdkservice.panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Builds the intents that bring the legacy app manager to the front and relays display-change
 * results back to callers. Extra keys and numeric codes are shared with the receiving side, so
 * their values must not change.
 */
public class LegacyAppActivityStarter {
	private static final String PREFIX = "PNL:LAM:";
	private static final String TAG = "SdkServ";

	// Intent broadcast Action
	public static final String CTL_DISP_CHANGE_REQ_ACTION = "jp.co.velralio.advop.legacyappmanager.CTL_DISP_CHANGE_REQ";
	public static final String CTL_DISP_CHANGE_RES_ACTION = "jp.co.velralio.advop.legacyappmanager.CTL_DISP_CHANGE_RES";

	// Intent
	private static final int DEFAULT_VALUE_INFO_0 = 0;
	/**
	 * HOME_VALUE_INFO_0 is not sent anywhere; every request puts DEFAULT_VALUE_INFO_0 in info_0,
	 * including HOME requests.
	 */
	private static final int HOME_VALUE_INFO_0 = -1;

	// Intent Map Key
	static final String EXTRA_KEY_TYPE = "type";
	static final String EXTRA_KEY_REQUEST_CMP = "request_cmp";
	static final String EXTRA_KEY_INFO_0 = "info_0";
	static final String EXTRA_KEY_ERROR_DISPLAY = "error_display";
	static final String EXTRA_KEY_ICON_CODE = "icon_code";
	static final String EXTRA_KEY_IS_FORCE_CHANGE = "is_force_change";
	static final String EXTRA_KEY_NO_CHANGE_DISPLAY = "no_change_display";
	static final String EXTRA_KEY_RESULT_CODE = "result_code";
	static final String EXTRA_KEY_RESULT = "RESULT";

	// Legacy App Manager.
	static final String LEGACY_APP_MANAGER_PACKAGE_NAME = "jp.co.velralio.advop.legacyappmanager";
	static final String LEGACY_APP_MANAGER_CLASS_NAME = "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity";

	/**
	 * Starts legacy application on specified app type.
	 * @param context
	 *            context of current application.
	 * @param packageName
	 *            current application's package name.
	 * @param appType
	 *            destination application type.
	 * @param forceChange
	 *            force change flag passed to the legacy app manager;
	 *            not passed if null.
	 */
	public void start(Context context, AppType appType, String packageName, final Boolean forceChange) {
		Log.i(TAG, PREFIX + "start appType:" + appType);
		if (context == null || appType == null) {
			return;
		}

		// An explicit component is set below, so the ACTION_VIEW action does not select the
		// target.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// NEW_TASK is required because the context may be a service or an application context
		// rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(LegacyAppActivityStarter.LEGACY_APP_MANAGER_PACKAGE_NAME,
			LegacyAppActivityStarter.LEGACY_APP_MANAGER_CLASS_NAME);
		intent.putExtra(EXTRA_KEY_TYPE, Type.APL);
		intent.putExtra(EXTRA_KEY_ICON_CODE, getIconCode(appType));
		intent.putExtra(EXTRA_KEY_INFO_0, DEFAULT_VALUE_INFO_0);
		intent.putExtra(EXTRA_KEY_ERROR_DISPLAY, false);
		// The request_cmp extra here is the context's own package, not the packageName argument,
		// which goes only to sendChangeAppDisplay.
		intent.putExtra(EXTRA_KEY_REQUEST_CMP, context.getPackageName());
		// A null forceChange leaves the extra absent, so the receiver's own default applies rather
		// than false.
		if (null != forceChange) {
			intent.putExtra(EXTRA_KEY_IS_FORCE_CHANGE, forceChange.booleanValue());
			Log.i(TAG, PREFIX + "is_force_change=" + forceChange.booleanValue());
		}

		// Launch Activity
		try {
			context.startActivity(intent);

			// The display-change notice is sent only after startActivity returns; if the activity
			// is not found, the catch skips it.
			PanelManager panel = PanelManager.getInstance();

			panel.sendChangeAppDisplay(context,
					0,
					packageName,
					"jp.co.velralio.advop.legacy");
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, PREFIX + e.toString());
		}
	}

	/**
	 * Starts legacy application on specified app type.
	 * @param context
	 *            context of current application.
	 * @param packageName
	 *            current application's package name.
	 * @param appType
	 *            destination application type.
	 */
	public void startWithoutChangeLegacy(Context context, String packageName, AppType appType) {
		Log.i(TAG, PREFIX + "startWithoutChangeLegacy appType:" + appType);
		if (context == null || appType == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(LegacyAppActivityStarter.LEGACY_APP_MANAGER_PACKAGE_NAME,
				LegacyAppActivityStarter.LEGACY_APP_MANAGER_CLASS_NAME);
		intent.putExtra(EXTRA_KEY_TYPE, Type.APL);
		intent.putExtra(EXTRA_KEY_ICON_CODE, getIconCode(appType));
		intent.putExtra(EXTRA_KEY_INFO_0, DEFAULT_VALUE_INFO_0);
		intent.putExtra(EXTRA_KEY_ERROR_DISPLAY, false);
		// Unlike start, request_cmp carries the caller-supplied packageName, and
		// no_change_display=true is added. PanelManager is not notified.
		intent.putExtra(EXTRA_KEY_REQUEST_CMP, packageName);
		intent.putExtra(EXTRA_KEY_NO_CHANGE_DISPLAY, true);

		// Launch Activity
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, PREFIX + e.toString());
		}
	}

	/**
	 * Requests change display to legacy application.
	 * @param context
	 *            application context of current application.
	 * @param requestCmp
	 *            current application's package name.
	 * @param appType
	 *            destination application type.
	 * @return request result.
	 *         it will return -3 if parameter is illegal.
	 *         it will return 0 if result is success.
	 */
	public int controlDisplayChangeRequest(Context context, String requestCmp, AppType appType) {
		Log.i(TAG, PREFIX + "controlDisplayChangeRequest appType:" + appType);
		if (context == null || appType == null) {
			return ResultCode.FAILED_ILLEGAL_PARAM;
		}

		// Implicit broadcast with no permission or package set; any receiver registered for the
		// action gets it. The response arrives separately as CTL_DISP_CHANGE_RES_ACTION.
		Intent intent = new Intent(CTL_DISP_CHANGE_REQ_ACTION);
		if (appType == AppType.HOME) {
			intent.putExtra(EXTRA_KEY_TYPE, Type.HOME);
			Log.i(TAG, PREFIX + "type:" + Type.HOME);
		} else {
			intent.putExtra(EXTRA_KEY_TYPE, Type.APL);
			Log.i(TAG, PREFIX + "type:" + Type.APL);
		}
		intent.putExtra(EXTRA_KEY_REQUEST_CMP, requestCmp);
		intent.putExtra(EXTRA_KEY_ICON_CODE, getIconCode(appType));
		intent.putExtra(EXTRA_KEY_INFO_0, DEFAULT_VALUE_INFO_0);
		Log.i(TAG, PREFIX + "icon_code:" + getIconCode(appType) + ","
				+ EXTRA_KEY_INFO_0 + ":" + DEFAULT_VALUE_INFO_0);
		// Send broadcast
		context.sendBroadcast(intent);
		// SUCCESS only means the broadcast was handed to the system; the real outcome comes back
		// later through controlDisplayChangeResult.
		return ResultCode.SUCCESS;
	}

	/**
	 * Sends recieved response from legacy app 'result code' and
	 * caller package's name to caller.
	 * @param context
	 *            application context of current application.
	 * @param intent
	 *            broadcast message sent by legacy app.
	 */
	public void controlDisplayChangeResult(Context context, Intent intent) {
		Log.d(TAG, PREFIX + "controlDisplayChangeResult");
		// If the reply has no result_code, FAILED_NO_RESULT_CODE (-2) is forwarded so the caller
		// still gets a response.
		int resultCode = intent.getIntExtra(EXTRA_KEY_RESULT_CODE, ResultCode.FAILED_NO_RESULT_CODE);
		String requestCmp = intent.getStringExtra(EXTRA_KEY_REQUEST_CMP);

		// Send broadcast NOTIFY_FOREGROUND_APP_RES.
		Intent resWithResultCodeIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES");
		resWithResultCodeIntent.putExtra(EXTRA_KEY_RESULT, resultCode);
		// The outgoing key is "REQUEST_CMP" in upper case, unlike the incoming "request_cmp";
		// receivers depend on this spelling.
		resWithResultCodeIntent.putExtra("REQUEST_CMP" ,requestCmp);
		Log.i(TAG, PREFIX + "NOTIFY_FOREGROUND_APP_RES broadcast RESULT=" + resultCode);
		// Only holders of the named permission receive this broadcast. No package is set, so every
		// permitted receiver sees every result.
		context.sendBroadcast(resWithResultCodeIntent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
	}

	/**
	 * Sends the given result code and caller package's name to caller.
	 * @param context
	 *            application context of current application.
	 * @param requestCmp
	 *            requested application's package name.
	 * @param resultCode
	 *            result of request by legacyAppActivityStarter.
	 */
	 public void controlDisplayChangeResult(Context context, String requestCmp, int resultCode) {
		Log.d(TAG, PREFIX + "controlDisplayChangeResult");

		// Send broadcast NOTIFY_FOREGROUND_APP_RES.
		Intent resWithoutResultCodeIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES");
		resWithoutResultCodeIntent.putExtra(EXTRA_KEY_RESULT, resultCode);
		resWithoutResultCodeIntent.putExtra("REQUEST_CMP" ,requestCmp);

		Log.i(TAG, PREFIX + "NOTIFY_FOREGROUND_APP_RES broadcast RESULT=" + resultCode);
		context.sendBroadcast(resWithoutResultCodeIntent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
	}

	/**
	 * To get icon code from appType.
	 * @param appType
	 *            target application type.
	 * @return icon's code.
	 */
	private int getIconCode(AppType appType) {
		Log.d(TAG, PREFIX + "getIconCode");
		// ERROR and HOME share the value -1, so HOME and null both produce -1 while leaving the
		// ERROR default in place.
		int iconCode = IconCode.ERROR;
		if (appType == null) {
			Log.w(TAG, PREFIX + "appType:null");
			return iconCode;
		}
		switch(appType){
		case COPY:
			Log.d(TAG, PREFIX + "copy");
			iconCode =IconCode.COPY;
			break;
		case PRINTER:
			iconCode = IconCode.PRINTER;
			break;
		case FAX:
			iconCode = IconCode.FAX;
			break;
		case SCANNER:
			iconCode = IconCode.SCANNER;
			break;
		case HOME:
			break;
		default:
			Log.d(TAG, PREFIX + "default");
			break;
		}
		return iconCode;
	}

	/**
	 * Values sent in the type extra: HOME for a request to show the home screen, APL for every
	 * other AppType.
	 */
	private static class Type {
		static final int HOME = 1;
		static final int APL = 2;
	}

	/**
	 * Enumeration of legacy app icon
	 */
	private static class IconCode {
		static final int ERROR = -1;
		static final int COPY = 1;
		static final int PRINTER = 3;
		static final int FAX = 4;
		static final int SCANNER = 5;
		static final int HOME = -1;
	}

	/**
	 * Enumeration of request legacy application's result code.
	 */
	public static class ResultCode {
		/**
		 * Negative codes are produced on this side; zero and positive codes come from the legacy
		 * app manager's reply.
		 */
		static final int FAILED_NOT_CONNECTED = -1;
		static final int FAILED_NO_RESULT_CODE = -2;
		static final int FAILED_ILLEGAL_PARAM = -3;
		static final int FAILED_PANEL_OFF = -4;
		static final int FAILED_BACKGROUND = -5;
		static final int SUCCESS = 0;
		static final int FAILED_DURRING_TRANSITION = 1;
		static final int FAILED_DURRING_OFFLINE = 2;
		static final int FAILED_FOR_SOME_REASON_THE_APP = 3;
		static final int FAILED_DURRING_INTERRUPT_COPY = 4;
		static final int FAILED_DURRING_UP = 5;
		static final int FAILED_DURRING_SP = 6;
		static final int FAILED_DURRING_JOBLISTVIEW = 7;
	}

	/**
	 * Enumeration of legacy application.
	 */
	public enum AppType {
		COPY,
		PRINTER,
		SCANNER,
		FAX,
		HOME;
	}
}
