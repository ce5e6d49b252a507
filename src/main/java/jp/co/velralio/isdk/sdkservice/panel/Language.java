/*
 * Bridges client app requests about the panel language to the system language components, and
 * returns each answer as a broadcast that only holders of the SDK app-event permission receive.
 * Request methods read the caller's PACKAGE_NAME, copy it into the "_PACKAGE_NAME" extra and send
 * an ordered broadcast, and its final receiver reads that extra back to address the reply. Result
 * codes are negated, so the starting Activity.RESULT_OK (-1) becomes 1 unless a receiver changes
 * it. Setting the language takes two phases: an accepted request queues the caller's package, and
 * handleSetLanguageResult later takes it off the queue to report the final result. The
 * user-customize flag lives in the singleton and is pushed to the language switcher when asked.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

/**
 * Switch language, get language list.
 *
 */
public class Language {
	private static final String PREFIX = "PNL:LNG:";
	private static final String TAG = "SdkServ";

	// action
	private static final String ACTION_OPEN_WINDOW = "jp.co.velralio.advop.langswitcher.OPEN_SELECT_WINDOW";
	private static final String ACTION_GET_ENABLE_LANG_LIST = "jp.co.velralio.advop.settings2.GET_ENABLE_LANG_LIST";
	private static final String ACTION_SET_LANGUAGE = "jp.co.velralio.advop.settings2.SET_LANGUAGE";
	private static final String ACTION_GET_SWITCHABLE_LANGUAGE = "jp.co.velralio.advop.settings2.GET_SWITCHABLE_LANGUAGE";
	private static final String ACTION_SET_ENABLE_USER_CUSTOMIZE = "jp.co.velralio.advop.langswitcher.SET_ENABLE_USER_CUSTOMIZE";

	// extra key
	private static final String EXTRA_KEY_PACKAGE = "PACKAGE";
	private static final String EXTRA_KEY_PACKAGE_NAME_DUMMY = "_PACKAGE_NAME";
	private static final String EXTRA_KEY_ENABLE_LANG_LIST = "ENABLE_LANG_LIST";
	private static final String EXTRA_LANGLIST = "LANGLIST";
	private static final String EXTRA_KEY_LANG = "LANG";
	public static final String ACTION_SET_LANGUAGE_RESULT = "jp.co.velralio.advop.settings2.SET_LANGUAGE_RESULT";
	private static final String EXTRA_KEY_ENABLE = "ENABLE";
	private static final String EXTRA_KEY_RESULT = "RESULT";

	/**
	 * The single shared instance; the private constructor keeps other code from creating more, so
	 * the queue and the flag are shared by all callers.
	 */
	private static final Language instance = new Language();
	/**
	 * Final receiver for reqGetSwitchableLanguage's ordered broadcast; it is static, unlike the
	 * other receivers, so it touches no instance state.
	 */
	private static BroadcastReceiver reqGetSwitchableLanguageResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			Log.d(TAG, PREFIX + "reqGetSwitchableLanguageResultReceiver#onReceive");
			// Passing true makes getResultExtras return an empty Bundle when no receiver set
			// extras, so the list read below is then null and the bundle itself is never null.
			Bundle bundle = getResultExtras(true);
			// Negating the code turns an untouched RESULT_OK (-1) into 1, while a receiver that
			// sets 0 yields 0.
			int ret_code = getResultCode() * (-1);
			// _PACKAGE_NAME
			String package_name = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);

			ArrayList<String> result = bundle.getStringArrayList(EXTRA_LANGLIST);
			
			Intent ret = new Intent("jp.co.velralio.isdk.sdkservice.panel.Language.RES_GET_SWITCHABLE_LANGUAGE_LIST");
			// Unlike the language-list reply, this reply is limited to the requesting package
			// through setPackage.
			ret.setPackage(package_name);
			ret.putExtra("PACKAGE_NAME", package_name);
			ret.putExtra("RESULT", ret_code);
			ret.putExtra("SWITCHABLE_LANG_LIST", result);
			StringBuilder resultCountMessage = new StringBuilder();
			resultCountMessage.append("SWITCHABLE_LANG_LIST")
					.append("#size= ");
			// A null list is logged as size 0, but the reply still carries the null list.
			if (result == null) {
				resultCountMessage.append("0(list is null)");
			} else {
				resultCountMessage.append(String.valueOf(result.size()));
			}
			Log.i(TAG, PREFIX + "send RES_GET_SWITCHABLE_LANGUAGE_LIST: PACKAGE_NAME="
					+ package_name + ",RESULT=" + String.valueOf(ret_code) + ","
					+ resultCountMessage.toString());
			context.sendBroadcast(ret, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		}
	};

	/**
	 * Starts true and keeps the last ENABLED value received; sendSetEnableUserCustomize always
	 * broadcasts this field.
	 */
	private boolean enabledChangeLanguageSwitchUserCustomize = true;
	/**
	 * List of package names that request to switch the language and wait for the result.
	 */
	private final Queue<String> mChangeLangPackageNames = new ArrayDeque<String>();

	private Language() {
	}

	public static Language getInstance() {
		return instance;
	}

	public void openSelectWindow(Context context) {
		Intent intent = new Intent(ACTION_OPEN_WINDOW);
		context.sendBroadcast(intent);
		Log.i(TAG, PREFIX + "send " + ACTION_OPEN_WINDOW);
	}

	/**
	 * Final receiver for reqGetLanguageList's ordered broadcast; it receives the intent that was
	 * sent, which is why the caller's package can be read back from "_PACKAGE_NAME".
	 */
	BroadcastReceiver reqGetLanguageListResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,PREFIX + "reqGetLanguageListResultReceiver#onReceive");
			Bundle bundle = getResultExtras(true);
			int ret_code = getResultCode() * (-1);
			ArrayList<String> result = bundle.getStringArrayList(EXTRA_KEY_ENABLE_LANG_LIST);
			// _PACKAGE_NAME
			String package_name = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);
			// This reply has no target package, so any receiver holding the permission gets it.
			Intent ret = new Intent("jp.co.velralio.isdk.sdkservice.panel.Language.RES_GET_LANGUAGE_LIST");
			ret.putExtra("PACKAGE_NAME", package_name);
			ret.putExtra("RESULT", ret_code);
			ret.putStringArrayListExtra("LANGUAGE_LIST", result);
			StringBuilder resultCountMessage = new StringBuilder();
			resultCountMessage.append("LANGUAGE_LIST").append("#size= ");
			if (result == null) {
				resultCountMessage.append("0(list is null)");
			} else {
				resultCountMessage.append(String.valueOf(result.size()));
			}
			Log.i(TAG, PREFIX + "send RES_GET_LANGUAGE_LIST: PACKAGE_NAME=" + package_name + ",RESULT="
					+ String.valueOf(ret_code) + "," + resultCountMessage.toString());
			context.sendBroadcast(ret, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		}
	};

	/**
	 * get language list
	 * 
	 * @param context
	 * @param intent
	 */
	public void reqGetLanguageList(Context context, Intent intent) {
		Log.d(TAG, PREFIX + "reqGetLanguageList");
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		Intent i = new Intent(ACTION_GET_ENABLE_LANG_LIST);
		i.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);
		Log.i(TAG,PREFIX + "sendOrderedBroadcast: action=" + ACTION_GET_ENABLE_LANG_LIST + ",packageName=" + packageName);
		// This object's receiver is the final receiver, the starting code is RESULT_OK and there
		// are no starting extras; the list comes back in the result extras.
		context.sendOrderedBroadcast(i, null, reqGetLanguageListResultReceiver, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * change language switches user customized contents.
	 * 
	 * @param context
	 * @param intent
	 */
	public void reqChangeLanguageSwitchUserCustomize(Context context, Intent intent) {
		Log.d(TAG, PREFIX + "reqChangeLanguageSwitchUserCustomize");
		// 1 means the request had no ENABLED extra and nothing changed; it becomes 0 once the
		// value is stored and forwarded.
		int retCode = 1;
		if (intent.hasExtra("ENABLED")) {
			// The default of true applies only if ENABLED is present but not a boolean, since
			// hasExtra was already checked.
			enabledChangeLanguageSwitchUserCustomize = intent.getBooleanExtra("ENABLED", true);
			sendSetEnableUserCustomize(context);
			retCode = 0;
		}
		String packageName = intent.getStringExtra("PACKAGE_NAME");

		Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.Language.RES_CHANGE_LANG_SWITCH_USER_CUSTOMIZE");
		sendIntent.putExtra("PACKAGE_NAME", packageName);
		sendIntent.putExtra("RESULT", retCode);
		Log.i(TAG, PREFIX + "send RES_CHANGE_LANG_SWITCH_USER_CUSTOMIZE: PACKAGE_NAME=" + packageName + ","
				+ "RESULT=" + String.valueOf(retCode));
		context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * Re-sends the currently stored flag without changing it.
	 */
	public void resetEnableChangeLanguageSwitchUserCustomize(Context context) {
		Log.d(TAG, PREFIX + "resetEnableChangeLanguageSwitchUserCustomize");
		sendSetEnableUserCustomize(context);
	}

	/**
	 * Notifies the language switcher whether user customization is enabled.
	 */
	private void sendSetEnableUserCustomize(Context context) {
		Intent intent = new Intent(ACTION_SET_ENABLE_USER_CUSTOMIZE);
		intent.putExtra(EXTRA_KEY_ENABLE, enabledChangeLanguageSwitchUserCustomize);
		Log.i(TAG, PREFIX + "sendBroadcast: action=" + ACTION_SET_ENABLE_USER_CUSTOMIZE + ","
				+ EXTRA_KEY_ENABLE + "=" + enabledChangeLanguageSwitchUserCustomize);
		context.sendBroadcast(intent);
	}

	/**
	 * First phase of a language change: it decides whether to wait for the final result or to
	 * answer the caller at once.
	 */
	BroadcastReceiver reqSetLanguageResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int ret = getResultCode() * (-1);
			Log.d(TAG, PREFIX + "reqSetLanguageResultReceiver#onReceive res=" + ret);
			// _PACKAGE_NAME
			String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);

			// 0 means the request was accepted and its outcome comes later through
			// handleSetLanguageResult, so the caller's package is queued; any other code is
			// reported now, for example 1 when no receiver changed RESULT_OK.
			if (ret == 0) {
				Log.i(TAG, PREFIX + "wait for SET_LANGUAGE_RESULT");
				mChangeLangPackageNames.add(packageName);
			} else {
				Intent i = new Intent("jp.co.velralio.isdk.sdkservice.panel.Language.RES_SET_LANGUAGE");
				i.putExtra("PACKAGE_NAME", packageName);
				i.putExtra("RESULT", ret);
				Log.i(TAG, PREFIX + "send RES_SET_LANGUAGE: PACKAGE_NAME=" + packageName + ","
						+ "RESULT=" + String.valueOf(ret));
				context.sendBroadcast(i, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
			}
		}
	};

	/**
	 * set language.
	 * 
	 * @param context
	 * @param intent
	 */
	public void reqSetLanguage(Context context, Intent intent) {
		Log.d(TAG, PREFIX + "reqSetLanguage");
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		String changeLanguage = intent.getStringExtra("LANGUAGE");
		Intent i = new Intent(ACTION_SET_LANGUAGE);
		i.putExtra(EXTRA_KEY_LANG, changeLanguage);
		i.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);
		// This service's own package goes in PACKAGE so that handleSetLanguageResult can recognise
		// results for requests it made.
		i.putExtra(EXTRA_KEY_PACKAGE, context.getPackageName());
		Log.i(TAG, PREFIX + "send SET_LANGUAGE " + changeLanguage + " from " + packageName);
		context.sendOrderedBroadcast(i, null, reqSetLanguageResultReceiver, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * @param context
	 * @param intent
	 */
	public void reqGetSwitchableLanguage(Context context, Intent intent) {
		Log.d(TAG, PREFIX + "reqGetSwitchableLanguage");
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		// A null or empty package name is rejected with only a warning, and the caller gets no
		// reply.
		if (packageName != null && !"".equals(packageName)) {
			Intent i = new Intent(ACTION_GET_SWITCHABLE_LANGUAGE);
			i.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);
			Log.i(TAG, PREFIX + "sendOrderedBroadcast: action=" + ACTION_GET_SWITCHABLE_LANGUAGE + ",packageName="
					+ packageName);
			context.sendOrderedBroadcast(i, null, reqGetSwitchableLanguageResultReceiver, null, Activity.RESULT_OK,
					null, null);
		} else {
			Log.w(TAG, PREFIX + "invalid package name");
		}
	}

	/**
	 * Handles the language switch result.
	 */
	public void handleSetLanguageResult(Context context, Intent intent) {
		String pkg = intent.getStringExtra(EXTRA_KEY_PACKAGE);
		Log.i(TAG, PREFIX + "receive SET_LANGUAGE_RESULT pkg=" + pkg);
		// Results that name another package are ignored and leave the queue unchanged.
		if (context.getPackageName().equals(pkg)) {
			// -2 is reported when the result intent has no RESULT extra.
			int result = intent.getIntExtra(EXTRA_KEY_RESULT, -2);
			// Pairing is first in, first out, so this holds only if results arrive in the order
			// their requests were accepted; on an empty queue poll returns null and the reply
			// carries a null PACKAGE_NAME.
			String setLangPackage = mChangeLangPackageNames.poll();
			Intent i = new Intent("jp.co.velralio.isdk.sdkservice.panel.Language.RES_SET_LANGUAGE");
			i.putExtra("PACKAGE_NAME", setLangPackage);
			i.putExtra("RESULT", result);
			Log.i(TAG, PREFIX + "send RES_SET_LANGUAGE: PACKAGE_NAME=" + setLangPackage + ","
					+ "RESULT=" + String.valueOf(result));
			context.sendBroadcast(i, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		}
	}
}
