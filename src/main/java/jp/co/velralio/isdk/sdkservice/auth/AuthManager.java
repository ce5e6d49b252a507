/*
 * Holds the SDK service's authentication state and relays authentication traffic between the
 * device system and SDK apps as a single shared instance. Handler methods read intents from the
 * system, copy their extras into the cached AuthState, AuthSetting and AuthSettingDetail objects,
 * and rebroadcast the values under the service's own action names and upper-case extra keys.
 * Ticket changes, logout results and logout answers become triggers on AuthStateMachine, and
 * logout locks go through LogoutLockControl, which is built around that same state machine.
 * Requests from apps (login screen, one-shot auth, billing code, login user info) are forwarded to
 * the system, and the system's replies come back through the matching response handler. The getter
 * handlers fill a caller's Bundle and report RESULT false until the matching notification has set
 * the cached object's init flag.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velralio.isdk.sdkservice.auth.custom.ui.AuthServiceState;
import jp.co.velralio.isdk.sdkservice.common.LogUtils;

/**
 * メッセージを受け取り、認証処理を行うクラス
 *
 */
public class AuthManager {
	/**
	 * TAG is shared by every log call here, and PREFIX is prepended to each message so that lines
	 * from this class can be picked out of the common tag.
	 */
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "ATH:MGR:";

	// 認証状態を保持するオブジェクト
	private AuthState authState;
	// 認証設定(概要)を保持するオブジェクト
	private AuthSetting authSetting;
	// 認証設定(詳細)を保持するオブジェクト
	private AuthSettingDetail authSettingDetail;
	// 認証状態の管理を行う状態遷移マシン
	private AuthStateMachine authStateMachine;
	// ログアウトロック制御を行うオブジェクト
	private LogoutLockControl logoutLockControl;

	/**
	 * Created eagerly when the class loads, so every caller of getInstance works on the same
	 * cached state objects, the same state machine and the same lock control.
	 */
	private static final AuthManager instance = new AuthManager();

	/**
	 * singleton
	 */
	private AuthManager() {
		authState = new AuthState();
		authSetting = new AuthSetting();
		authSettingDetail = new AuthSettingDetail();
		// The state machine must be built before LogoutLockControl on the next line, because the
		// lock control receives this instance and must share it with the triggers sent from this
		// class.
		authStateMachine = new AuthStateMachine();
		logoutLockControl = new LogoutLockControl(authStateMachine);
	}

	/**
	 * Returns the eagerly built instance; there is no lazy creation, so no locking is needed to
	 * obtain it.
	 */
	public static AuthManager getInstance() {
		return instance;
	}

	/**
	 * 監視ロック要求処理
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 * @param result
	 *            実行結果
	 */
	public void handleLockLogout(Context context, Intent intent, Bundle result) {
		// The lock entry is chosen below: PACKAGE_NAME wins over LOCK_KEY. For example, with
		// PACKAGE_NAME "a.b" and LOCK_KEY "k", the entry is "a.b"; with only LOCK_KEY "k", it is
		// "k"; with neither, null is passed to lock.
		String lockKey = intent.getStringExtra("LOCK_KEY");

		String packageName = intent.getStringExtra("PACKAGE_NAME");
		Log.i(TAG, PREFIX + "handleLockLogout package[" + packageName + "]");

		// DISPLAY and RESOURCE_ID stay null when the extra is absent, so lock receives "not given"
		// rather than a default. The true and 0 defaults only apply if the extra exists with
		// another type.
		Boolean display = null;
		if (intent.hasExtra("DISPLAY")) {
			display = intent.getBooleanExtra("DISPLAY", true);
		}

		Integer resourceID = null;
		if (intent.hasExtra("RESOURCE_ID")) {
			resourceID = intent.getIntExtra("RESOURCE_ID", 0);
		}
		// Logs only when at least one of the optional display values was supplied, so plain lock
		// requests produce a single log line.
		if (display != null || resourceID != null) {
			Log.i(TAG, PREFIX + "handleLockLogout display[" + display + "],res[" + resourceID + "]");
		}

		String entry = packageName != null ? packageName : lockKey;

		// ログアウト監視ロックを設定する
		boolean ret = logoutLockControl.lock(entry, display, resourceID, context);
		// The caller's Bundle receives the lock outcome under RESULT. The method has no return
		// value, so the Bundle is the only way the outcome reaches the requester.
		result.putBoolean("RESULT", ret);
	}

	/**
	 * 監視ロック解除要求処理
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 * @param result
	 *            実行結果
	 */
	public void handleUnlockLogout(Context context, Intent intent, Bundle result) {
		Log.i(TAG, PREFIX + "handleUnlockLogout");
		// Unlock picks its key by the same rule as handleLockLogout, so an unlock only matches
		// when it carries the same PACKAGE_NAME, or the same LOCK_KEY when no package is given,
		// that the lock used.
		String lockKey = intent.getStringExtra("LOCK_KEY");
		String packageName = intent.getStringExtra("PACKAGE_NAME");

		String entry = packageName != null ? packageName : lockKey;

		// ログアウト監視ロックを解除する
		boolean ret = logoutLockControl.unlock(entry, context);
		result.putBoolean("RESULT", ret);
	}

	/**
	 * ログアウト結果通知
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleLogoutResult(Context context, Intent intent) {
		// A missing "result" extra reads as false, so an incomplete notification drives the state
		// machine with LOGOUT_FAILED rather than LOGOUT_SUCCEEDED.
		boolean result = intent.getBooleanExtra("result", false);
		Log.i(TAG, PREFIX + "handleLogoutResult result:" + result);
		if (result) {
			// ログアウト完了イベント発行
			authStateMachine.sendTrigger(AuthStateMachine.Trigger.LOGOUT_SUCCEEDED);
		} else {
			// ログアウト失敗イベント発行
			authStateMachine.sendTrigger(AuthStateMachine.Trigger.LOGOUT_FAILED);
		}
	}

	/**
	 * 現在のロック状態でログアウト実行可能か判定する。
	 *
	 * @return true : ロック状態で実行可。 false : 実行不可能。
	 */
	public boolean askLogout() {
		// Both the logged value and the returned value come from the lock control's askLogout, so
		// the answer depends only on the current lock entries held there.
		Log.i(TAG, PREFIX + "askLogout ask:" + logoutLockControl.askLogout());
		return logoutLockControl.askLogout();
	}

	/**
	 * ログアウト制御のオブジェクトを取得する
	 *
	 * @return ログアウト制御のオブジェクト
	 */
	public LogoutLockControl getLogoutLockControl() {
		// Hands out the shared lock control, so callers outside this class act on the same locks
		// that handleLockLogout and handleUnlockLogout maintain.
		return logoutLockControl;
	}

	/**
	 * ログアウト実行可判定結果を通知
	 *
	 * @param ans
	 *            true : ログアウト実行可 false : ログアウト実行不可
	 */
	public void notifyAskLogout(boolean ans) {
		// Converts the yes/no answer to an ask-logout request into the OK or NG trigger, which the
		// state machine uses to continue or abandon a pending logout.
		if (ans) {
			authStateMachine.sendTrigger(AuthStateMachine.Trigger.LOGOUT_ASK_ANS_OK);
		} else {
			authStateMachine.sendTrigger(AuthStateMachine.Trigger.LOGOUT_ASK_ANS_NG);
		}
	}

	/**
	 * 認証状態の情報通知処理
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleCerState(Context context, Intent intent) {
		// The init flag is set before any extra is parsed. From this point, handleGetAuthState
		// answers with data and isLogin reads the stored status, even if a later step such as the
		// SDKJ list parse fails.
		authState.setInit(true);
		String user_id = null;
		String user_name = null;
		boolean sdkjLoginAvailablity = false;

		// チケット情報
		int ticketStatus = intent.getIntExtra("ticket_info_exist", -1);
		if (ticketStatus == 0) {
			Log.d(TAG, PREFIX + "ticket_info_0");
			// チケット情報が無い場合"0"
			// ログアウト完了イベント発行
			authStateMachine.sendTrigger(AuthStateMachine.Trigger.LOGOUT_SUCCEEDED);
			// ログイン状態を設定
			authState.setLoginStatus(false);
		} else if (ticketStatus == 1) {
			Log.d(TAG, PREFIX + "ticket_info_1");
			// チケット情報が有る場合"1"
			// ログイン成功イベント発行
			authStateMachine.sendTrigger(AuthStateMachine.Trigger.LOGIN_SUCCEEDED);
			// ログイン状態を設定
			authState.setLoginStatus(true);
		} else {
			Log.d(TAG, PREFIX + "ticket_info_exist unknown");
			authState.setLoginStatus(false);
		}

		// Only the reasons EXTERNAL_LOGIN and EXTERNAL_LOGOUT change the external login status.
		// Any other reason, or no reason at all, keeps whatever status an earlier call stored.
		if (intent.hasExtra("reason")) {
			String reason = null;
			reason = intent.getStringExtra("reason");
			Log.d(TAG, PREFIX + "reason=[" + reason + "]");
			// 拡張機能のログイン/ログアウトを実行可能
			if ("EXTERNAL_LOGIN".equals(reason)) {
				sdkjLoginAvailablity = true;
				authState.setSdkjExternalLoginStatus(sdkjLoginAvailablity);
			} else if ("EXTERNAL_LOGOUT".equals(reason)) {
				// 拡張機能のログイン/ログアウトを実行不可
				sdkjLoginAvailablity = false;
				authState.setSdkjExternalLoginStatus(sdkjLoginAvailablity);
			}
		}

		// ユーザIDを設定
		user_id = intent.getStringExtra("user_id");
		// User ID and name are stored as received and may be null when the extras are missing. A
		// null ID also reaches the broadcast and the masked log below.
		authState.setUserId(user_id);

		// ユーザ名を設定
		user_name = intent.getStringExtra("user_name");
		authState.setUserName(user_name);

		// Each limit_func_* value defaults to 1 when absent. The plain availability flags pass
		// through AuthState.convertLimitFunc, while the colour variants are handed to their
		// setters as raw ints.
		int limit_func_copy = intent.getIntExtra("limit_func_copy", 1);
		// コピー機能利用可否
		authState.setCopierAvailable(AuthState.convertLimitFunc(limit_func_copy));

		int limit_func_copy_color = intent.getIntExtra("limit_func_copy_color", 1);
		// カラーコピー制限機能利用可否
		authState.setCopierColorAvailabilities(limit_func_copy_color);

		int limit_func_printer = intent.getIntExtra("limit_func_printer", 1);
		// プリンタ機能利用可否
		authState.setPrinterAvailable(AuthState.convertLimitFunc(limit_func_printer));

		int limit_func_printer_color = intent.getIntExtra("limit_func_printer_color", 1);
		// カラープリンタ制限機能利用可否
		authState.setPrinterColorAvailabilities(limit_func_printer_color);

		// The extra key here is "limit_func_docbox"; it must match the key the system sends, and
		// handleCerSetting reads the same key.
		int limit_func_docubox = intent.getIntExtra("limit_func_docbox", 1);
		// ドキュメントサーバ機能利用可否
		authState.setDocumentServerAvailable(AuthState.convertLimitFunc(limit_func_docubox));

		int limit_func_scan = intent.getIntExtra("limit_func_scan", 1);
		// スキャナ機能利用可否
		authState.setScannerAvailable(AuthState.convertLimitFunc(limit_func_scan));

		int limit_func_fax = intent.getIntExtra("limit_func_fax", 1);
		// FAX機能利用可否
		authState.setFaxAvailable(AuthState.convertLimitFunc(limit_func_fax));

		int limit_func_browser = intent.getIntExtra("limit_func_browser", 1);
		// ブラウザ機能利用可否
		authState.setBrowserAvailable(AuthState.convertLimitFunc(limit_func_browser));

		// SDKJアプリ制限機能利用可否
		try {
			// limit_func_sdkj is a list of maps holding "productid" as a Long and "enable" as an
			// Integer. Entries with product ID 0 are skipped, and the rest are keyed by the ID's
			// decimal text; for example, id 4021 with enable 1 becomes "4021" mapped to
			// convertLimitFunc(1). A null list stores an empty map. A wrong type raises
			// ClassCastException, which skips the setter and keeps the previous map.
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) intent
					.getSerializableExtra("limit_func_sdkj");

			HashMap<String, Boolean> sdkjAppAvai = new HashMap<String, Boolean>();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					// SDKJアプリの利用可否を一つ毎に分類する
					HashMap<String, Object> authSdkj = array.get(i);
					Long productId = (Long) authSdkj.get("productid");
					Integer sdkjEnabled = (Integer) authSdkj.get("enable");
					if (productId.longValue() != 0) {
						Log.d(TAG,
								PREFIX + "sdkj[" + i + "] : id = " + productId.toString() + ", limit " + sdkjEnabled);
						sdkjAppAvai.put(productId.toString(), AuthState.convertLimitFunc(sdkjEnabled));
					}
				}
			}
			authState.setSdkjApplicationAvailabilities(sdkjAppAvai);
		} catch (ClassCastException e) {
			Log.w(TAG, PREFIX + "ClassCastException ");
		}

		// Each permission extra defaults to false when absent and is converted by
		// AuthState.convertPermission before it is stored. The same pattern repeats for all seven
		// permission flags below.
		boolean isMAP = intent.getBooleanExtra("machine_admin", false);

		// 装置管理権限
		authState.setMachineAdminPermission(AuthState.convertPermission(isMAP));

		boolean isUAP = intent.getBooleanExtra("user_admin", false);

		// ユーザ管理権限
		authState.setUserAdminPermission(AuthState.convertPermission(isUAP));

		boolean isDAP = intent.getBooleanExtra("doc_admin", false);

		// ドキュメント管理権限
		authState.setDocumentAdminPermission(AuthState.convertPermission(isDAP));

		boolean isNAP = intent.getBooleanExtra("network_admin", false);

		// ネットワーク管理権限
		authState.setNetworkAdminPermission(AuthState.convertPermission(isNAP));

		boolean isCUP = intent.getBooleanExtra("certificate_user", false);

		// ユーザ認証権限
		authState.setCertificateUserPermission(AuthState.convertPermission(isCUP));

		boolean isSVP = intent.getBooleanExtra("super_visor", false);
		// スーパーバイザー権限
		authState.setSupervisorPermission(AuthState.convertPermission(isSVP));

		boolean isSP = intent.getBooleanExtra("service", false);
		// サービス権限
		authState.setServicePermission(AuthState.convertPermission(isSP));

		// The disable list is stored exactly as read and may be null here, unlike
		// handleLoginUserInfoResponse, which replaces a null list with an empty one.
		ArrayList<String> disableAppList = intent.getStringArrayListExtra("disable_app_list");
		// ユーザ毎実行不許可拡張アプリ
		authState.setDisableAppList(disableAppList);

		// 認証状態通知
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED");
		// Extras are read back from authState rather than from the local variables. As a result,
		// values this call did not change, such as the external login status when no reason was
		// sent, go out as previously stored.
		messageIntent.putExtra("LOGIN_STATUS", authState.getLoginStatus());
		messageIntent.putExtra("SDKJ_EXTERNAL_LOGIN_STATUS",
				authState.getSdkjExternalLoginStatus());
		messageIntent.putExtra("USER_ID", authState.getUserId());
		messageIntent.putExtra("USER_NAME", authState.getUserName());
		messageIntent.putExtra("IS_COPIER_AVAILABLE", authState.isCopierAvailable());
		messageIntent.putExtra("COPIER_COLOR_AVAILABILITIES",
				authState.getCopierColorAvailabilities());
		messageIntent.putExtra("IS_DOCUMENT_SERVER_AVAILABLE",
				authState.isDocumentServerAvailable());
		messageIntent.putExtra("IS_FAX_AVAILABLE", authState.isFaxAvailable());
		messageIntent.putExtra("IS_SCANNER_AVAILABLE", authState.isScannerAvailable());
		messageIntent.putExtra("IS_PRINTER_AVAILABLE", authState.isPrinterAvailable());
		messageIntent.putExtra("PRINTER_COLOR_AVAILABILITIES",
				authState.getPrinterColorAvailabilities());
		messageIntent.putExtra("IS_BROWSER_AVAILABLE", authState.isBrowserAvailable());
		messageIntent.putExtra("MACHINE_ADMIN_PERMISSION",
				authState.getMachineAdminPermission());
		messageIntent.putExtra("USER_ADMIN_PERMISSION", authState.getUserAdminPermission());
		messageIntent.putExtra("DOCUMENT_ADMIN_PERMISSION",
				authState.getDocumentAdminPermission());
		messageIntent.putExtra("NETWORK_ADMIN_PERMISSION",
				authState.getNetworkAdminPermission());
		messageIntent.putExtra("CERTIFICATE_USER_PERMISSION",
				authState.getCertificateUserPermission());
		messageIntent.putExtra("SUPERVISOR_PERMISSION", authState.getSupervisorPermission());
		messageIntent.putExtra("SDKJ_APPLICATION_AVAILABILITIES",
				authState.getSdkjApplicationAvailabilities());
		messageIntent.putExtra("DISABLE_APP_LIST", authState.getDisableAppList());

		// The info line masks the user ID through LogUtils.toMask; the debug line after it carries
		// the availability details.
		Log.i(TAG, PREFIX + "handleCerState ticket[" + ticketStatus + "] userID[" + LogUtils.toMask(user_id) + "] LGS:"
				+ authState.getLoginStatus() + " EQS:" + authState.getSdkjExternalLoginStatus() + " MAP:"
				+ authState.getMachineAdminPermission() + " UAP:" + authState.getUserAdminPermission() + " DAP:"
				+ authState.getDocumentAdminPermission() + " NAP:" + authState.getNetworkAdminPermission() + " CUP:"
				+ authState.getCertificateUserPermission() + " SVP:" + authState.getSupervisorPermission() + " SP:"
				+ authState.getServicePermission());
		Log.d(TAG, PREFIX + "userID[" + user_id + "] CP:" + authState.isCopierAvailable() + " CCP:"
				+ authState.getCopierColorAvailabilities() + " DP:" + authState.isDocumentServerAvailable()
				+ " FP:" + authState.isFaxAvailable() + " PP:" + authState.isPrinterAvailable() + " PCP:"
				+ authState.getPrinterColorAvailabilities() + " SP:" + authState.isScannerAvailable() + " BP:"
				+ authState.isBrowserAvailable() + " SDKJP" + authState.getSdkjApplicationAvailabilities() + " DALP:"
				+ authState.getDisableAppList());
		// 認証状態通知をアプリケーションに送信する
		sendBroadcastToApp(context, messageIntent);
	}

	/**
	 * 認証機能状態取得
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 * @param result
	 *            実行結果
	 */
	public void handleGetAuthState(Context context, Intent intent, Bundle result) {
		// RESULT is false only until handleCerState has run once. After that, the cached state is
		// copied out, with most flags and maps stored through putSerializable, so the reader must
		// fetch them with getSerializable or a typed getter of the matching type.
		Log.i(TAG, PREFIX + "handleGetAuthState");
		if (!authState.isInit()) {
			// 認証状態未設定
			Log.w(TAG, PREFIX + "isInit:false");
			result.putBoolean("RESULT", false);
		} else {
			result.putBoolean("RESULT", true);
			result.putBoolean("LOGIN_STATUS", authState.getLoginStatus());
			result.putBoolean("SDKJ_EXTERNAL_LOGIN_STATUS",
					authState.getSdkjExternalLoginStatus());
			result.putString("USER_ID", authState.getUserId());
			result.putString("USER_NAME", authState.getUserName());
			result.putSerializable("IS_COPIER_AVAILABLE", authState.isCopierAvailable());
			result.putSerializable("COPIER_COLOR_AVAILABILITIES",
					authState.getCopierColorAvailabilities());
			result.putSerializable("IS_DOCUMENT_SERVER_AVAILABLE",
					authState.isDocumentServerAvailable());
			result.putSerializable("IS_FAX_AVAILABLE", authState.isFaxAvailable());
			result.putSerializable("IS_SCANNER_AVAILABLE", authState.isScannerAvailable());
			result.putSerializable("IS_PRINTER_AVAILABLE", authState.isPrinterAvailable());
			result.putSerializable("PRINTER_COLOR_AVAILABILITIES",
					authState.getPrinterColorAvailabilities());
			result.putSerializable("IS_BROWSER_AVAILABLE", authState.isBrowserAvailable());
			result.putSerializable("MACHINE_ADMIN_PERMISSION",
					authState.getMachineAdminPermission());
			result.putSerializable("USER_ADMIN_PERMISSION", authState.getUserAdminPermission());
			result.putSerializable("DOCUMENT_ADMIN_PERMISSION",
					authState.getDocumentAdminPermission());
			result.putSerializable("NETWORK_ADMIN_PERMISSION",
					authState.getNetworkAdminPermission());
			result.putSerializable("SUPERVISOR_PERMISSION",
					authState.getSupervisorPermission());
			result.putSerializable("CERTIFICATE_USER_PERMISSION",
					authState.getCertificateUserPermission());
			result.putSerializable("SDKJ_APPLICATION_AVAILABILITIES",
					authState.getSdkjApplicationAvailabilities());
			result.putSerializable("DISABLE_APP_LIST", authState.getDisableAppList());
		}
	}

	// 認証設定問い合わせの結果を受け取り、認証設定を反映する
	private BroadcastReceiver mCerSettingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// This receiver is the final receiver of the CER_SETTING_ASK ordered broadcast, so it
			// sees the result extras the system filled in. getResultExtras(true) creates an empty
			// Bundle when none was set, so "result" then reads false and nothing is applied. On
			// true, the Bundle is wrapped in a new intent so that handleCerSetting parses the same
			// keys it would read from a direct notification.
			Bundle bundle = getResultExtras(true);

			boolean result = bundle.getBoolean("result");
			Log.i(TAG, PREFIX + "cerSettingAsk result receive result=" + result);
			if (result) {
				Intent messageIntent = new Intent();
				messageIntent.putExtras(bundle);
				handleCerSetting(context, messageIntent);
			}
		}
	};

	/**
	 * 認証設定要求処理
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleCerSettingSys(Context context, Intent intent) {
		// The system is asked only while the settings have never arrived. Once handleCerSetting
		// sets the init flag, later calls do nothing, so the settings are fetched at most until
		// the first successful answer. The answer does not return here; it arrives in
		// mCerSettingReceiver.
		Log.i(TAG, PREFIX + "handleCerSettingSys");
		if (!authSetting.isInit()) {
			Log.d(TAG, PREFIX + "authSetting isInit false");
			// 装置から認証設定を取得していない場合は、認証設定を取得する
			Intent messageIntent = new Intent("jp.co.velralio.advop.auth.CER_SETTING_ASK");
			// The ordered broadcast requires the receiver to hold the custom auth command
			// permission. It starts with RESULT_OK and no initial data or extras, so any result
			// extras come from the system's receiver.
			messageIntent.putExtra("kind", "all");
			context.sendOrderedBroadcast(messageIntent, "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION",
					mCerSettingReceiver, null, Activity.RESULT_OK,
					null, null);
			Log.d(TAG, PREFIX + "send jp.co.velralio.advop.auth.CER_SETTING_ASK");
		}
	}

	/**
	 * 認証設定(概要)の情報通知処理
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleCerSetting(Context context, Intent intent) {
		// The five authentication-setting flags default to false when absent. The init flag is set
		// after they are stored and before either broadcast, so handleGetAuthSetting and
		// isUserAuthSetting answer from this point on.
		boolean isMAA = intent.getBooleanExtra("machine_admin", false);
		// 装置管理者権限
		authSetting.setMachineAdminAuth(isMAA);

		boolean isUAA = intent.getBooleanExtra("user_admin", false);
		// ユーザ管理権限
		authSetting.setUserAdminAuth(isUAA);

		boolean isDAA = intent.getBooleanExtra("doc_admin", false);
		// ドキュメント管理権限
		authSetting.setDocumentAdminAuth(isDAA);

		boolean isNAA = intent.getBooleanExtra("network_admin", false);
		// ネットワーク管理権限
		authSetting.setNetworkAdminAuth(isNAA);

		boolean isUA = intent.getBooleanExtra("certificate_user", false);
		// ユーザ認証権限
		authSetting.setUserAuth(isUA);

		authSetting.setInit(true);

		// 認証設定(概要)通知イベント発行
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED");
		// Two broadcasts leave this method. The summary with five flags goes out now to apps
		// holding the app-event permission. The detail intent repeats these five flags, adds the
		// function limits once they are filled below, and goes out through the other
		// permission-guarded helper at the end.
		messageIntent.putExtra("MACHINE_ADMIN_AUTH", authSetting.isMachineAdminAuth());
		messageIntent.putExtra("USER_ADMIN_AUTH", authSetting.isUserAdminAuth());
		messageIntent.putExtra("DOCUMENT_ADMIN_AUTH", authSetting.isDocumentAdminAuth());
		messageIntent.putExtra("NETWORK_ADMIN_AUTH", authSetting.isNetworkAdminAuth());
		messageIntent.putExtra("USER_AUTH", authSetting.isUserAuth());
		sendBroadcastToApp(context, messageIntent);
		Log.i(TAG, PREFIX + "MA:" + authSetting.isMachineAdminAuth() + " UA:" + authSetting.isUserAdminAuth()
				+ " DA:"
				+ authSetting.isDocumentAdminAuth() + " NA:" + authSetting.isNetworkAdminAuth() + " CU:"
				+ authSetting.isUserAuth());

		// 認証設定(詳細)通知イベント発行
		messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL");
		messageIntent.putExtra("MACHINE_ADMIN_AUTH", authSetting.isMachineAdminAuth());
		messageIntent.putExtra("USER_ADMIN_AUTH", authSetting.isUserAdminAuth());
		messageIntent.putExtra("DOCUMENT_ADMIN_AUTH", authSetting.isDocumentAdminAuth());
		messageIntent.putExtra("NETWORK_ADMIN_AUTH", authSetting.isNetworkAdminAuth());
		messageIntent.putExtra("USER_AUTH", authSetting.isUserAuth());

		// Limits default to 1 when absent and are converted with
		// AuthSettingDetail.convertLimitFunc. The copier limit is read once and used for both the
		// copier flag and the copier colour setter.
		int limit_func_copy = intent.getIntExtra("limit_func_copy", 1);
		// コピー機能利用許可
		authSettingDetail.setCopierAuth(AuthSettingDetail.convertLimitFunc(limit_func_copy));

		// カラーコピー制限機能許可
		authSettingDetail.setCopierColorAuth(limit_func_copy);

		int limit_func_fax = intent.getIntExtra("limit_func_fax", 1);
		// FAX機能利用許可
		authSettingDetail.setFaxAuth(AuthSettingDetail.convertLimitFunc(limit_func_fax));

		int limit_func_printer = intent.getIntExtra("limit_func_printer", 1);
		// プリンタ機能利用許可
		authSettingDetail.setPrinterAuth(AuthSettingDetail.convertLimitFunc(limit_func_printer));

		int limit_func_scan = intent
				.getIntExtra("limit_func_scan", 1);
		// スキャナ機能利用許可
		authSettingDetail.setScannerAuth(AuthSettingDetail.convertLimitFunc(limit_func_scan));

		int limit_func_docubox = intent.getIntExtra("limit_func_docbox", 1);
		// ドキュメントサーバ機能利用許可
		authSettingDetail.setDocumentServerAuth(AuthSettingDetail.convertLimitFunc(limit_func_docubox));

		int limit_func_browser = intent.getIntExtra("limit_func_browser", 1);
		// ブラウザ機能利用許可
		authSettingDetail.setBrowserAuth(AuthSettingDetail.convertLimitFunc(limit_func_browser));

		Log.d(TAG, PREFIX + "LFC:" + limit_func_copy + " LFD:" + limit_func_docubox + " LFF:" + limit_func_fax
				+ " LFS:" + limit_func_scan + " LFP:" + limit_func_printer + " LFB:" + limit_func_browser);

		Log.i(TAG, PREFIX + "LFSDKJ:");
		// SDKJアプリ制限機能利用許可
		try {
			// The SDKJ list is parsed by the same rule as in handleCerState: product ID 0 is
			// skipped, IDs become decimal-text keys, and a null list gives an empty map. Here the
			// result goes into authSettingDetail instead.
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) intent
					.getSerializableExtra("limit_func_sdkj");

			HashMap<String, Boolean> sdkjAppAuth = new HashMap<String, Boolean>();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					// SDKJアプリの利用許可を一つ毎に分類する
					HashMap<String, Object> authSdkj = array.get(i);
					Long productId = (Long) authSdkj.get("productid");
					Integer sdkjEnabled = (Integer) authSdkj.get("enable");
					if (productId.longValue() != 0) {
						Log.d(TAG, PREFIX + "[" + i + "]:id=" + productId.toString() + ", limit=" + sdkjEnabled);
						sdkjAppAuth.put(productId.toString(), AuthSettingDetail.convertLimitFunc(sdkjEnabled));
					}
				}
			}
			authSettingDetail.setSdkjApplicationAuth(sdkjAppAuth);
		} catch (ClassCastException e) {
			Log.w(TAG, PREFIX + "ClassCastException");
		}

		// Detail extras are read back from authSettingDetail, so if the SDKJ parse failed, the
		// broadcast carries the map stored by an earlier call, or whatever the object held
		// initially.
		messageIntent.putExtra("COPIER_AUTH", authSettingDetail.isCopierAuth());
		messageIntent.putExtra("COPIER_COLOR_AUTH", authSettingDetail.getCopierColorAuth());
		messageIntent
				.putExtra("DOCUMENT_SERVER_AUTH", authSettingDetail.isDocumentServerAuth());
		messageIntent.putExtra("FAX_AUTH", authSettingDetail.isFaxAuth());
		messageIntent.putExtra("SCANNER_AUTH", authSettingDetail.isScannerAuth());
		messageIntent.putExtra("PRINTER_AUTH", authSettingDetail.isPrinterAuth());
		messageIntent.putExtra("BROWSER_AUTH", authSettingDetail.isBrowserAuth());
		messageIntent.putExtra("SDKJ_APPLICATION_AUTH",
				authSettingDetail.getSdkjApplicationAuth());
		sendBroadcastToRicohApp(context, messageIntent);
		Log.i(TAG, PREFIX + "handleCerSetting CA:" + authSettingDetail.isCopierAuth() + " CCA:"
				+ authSettingDetail.getCopierColorAuth()
				+ " DA:" + authSettingDetail.isDocumentServerAuth() + " FA:" + authSettingDetail.isFaxAuth()
				+ " PA:" + authSettingDetail.isPrinterAuth() + " SA:" + authSettingDetail.isScannerAuth()
				+ " BA:" + authSettingDetail.isBrowserAuth());
		Log.d(TAG, PREFIX + " SDKJA:" + authSettingDetail.getSdkjApplicationAuth());
	}

	/**
	 * 認証設定(概要)取得
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 * @param result
	 *            実行結果
	 */
	public void handleGetAuthSetting(Context context, Intent intent, Bundle result) {
		// RESULT stays false until handleCerSetting has run. After that, the five cached flags are
		// copied as plain booleans.
		Log.i(TAG, PREFIX + "handleGetAuthSetting");
		if (!authSetting.isInit()) {
			// 認証設定(概要)未設定
			Log.w(TAG, PREFIX + "isInit:false");
			result.putBoolean("RESULT", false);
		} else {
			result.putBoolean("RESULT", true);
			result.putBoolean("USER_AUTH", authSetting.isUserAuth());
			result.putBoolean("MACHINE_ADMIN_AUTH", authSetting.isMachineAdminAuth());
			result.putBoolean("USER_ADMIN_AUTH", authSetting.isUserAdminAuth());
			result.putBoolean("DOCUMENT_ADMIN_AUTH", authSetting.isDocumentAdminAuth());
			result.putBoolean("NETWORK_ADMIN_AUTH", authSetting.isNetworkAdminAuth());
		}
	}

	/**
	 * 認証設定(詳細)取得
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 * @param result
	 *            実行結果
	 */
	public void handleGetAuthSettingDetail(Context context, Intent intent, Bundle result) {
		Log.i(TAG, PREFIX + "handleGetAuthSettingDetail");
		// The detail getter is gated on the summary object's init flag. authSettingDetail is only
		// filled inside handleCerSetting, the same call that sets that flag, so the detail values
		// are present whenever this answers true.
		if (!authSetting.isInit()) {
			// 認証設定(概要)未設定
			Log.w(TAG, PREFIX + "isInit:false");
			result.putBoolean("RESULT", false);
		} else {
			result.putBoolean("RESULT", true);
			result.putBoolean("USER_AUTH", authSetting.isUserAuth());
			result.putBoolean("MACHINE_ADMIN_AUTH", authSetting.isMachineAdminAuth());
			result.putBoolean("USER_ADMIN_AUTH", authSetting.isUserAdminAuth());
			result.putBoolean("DOCUMENT_ADMIN_AUTH", authSetting.isDocumentAdminAuth());
			result.putBoolean("NETWORK_ADMIN_AUTH", authSetting.isNetworkAdminAuth());
			result.putBoolean("NETWORK_ADMIN_AUTH", authSetting.isNetworkAdminAuth());

			result.putBoolean("COPIER_AUTH", authSettingDetail.isCopierAuth());
			// Copier colour auth and the SDKJ map are written with putSerializable, and the
			// remaining detail flags with putBoolean, so the reader must use matching getters.
			result.putSerializable("COPIER_COLOR_AUTH",
					authSettingDetail.getCopierColorAuth());
			result.putBoolean("DOCUMENT_SERVER_AUTH", authSettingDetail.isDocumentServerAuth());
			result.putBoolean("FAX_AUTH", authSettingDetail.isFaxAuth());
			result.putBoolean("SCANNER_AUTH", authSettingDetail.isScannerAuth());
			result.putBoolean("PRINTER_AUTH", authSettingDetail.isPrinterAuth());
			result.putBoolean("BROWSER_AUTH", authSettingDetail.isBrowserAuth());
			result.putSerializable("SDKJ_APPLICATION_AUTH",
					authSettingDetail.getSdkjApplicationAuth());
		}
	}

	/**
	 * ログインユーザー情報を問い合わせ
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleRequestLoginUserInfo(Context context, Intent intent) {
		Log.i(TAG, PREFIX + "handleRequestLoginUserInfo");
		// The app's PACKAGE_NAME is forwarded under the key "packageName". The system's answer
		// arrives in handleLoginUserInfoResponse, which echoes that package name so that apps can
		// tell whose request was answered.
		String pkg = intent.getStringExtra("PACKAGE_NAME");

		// ログインユーザー情報を問い合わせイベント発行
		Intent messageIntent = new Intent("jp.co.velralio.advop.auth.REQUEST_LOGIN_USER_INFO");
		messageIntent.putExtra("packageName", pkg);
		sendBroadcastToSystem(context, messageIntent);
	}

	/**
	 * ログインユーザー情報の返却
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleLoginUserInfoResponse(Context context, Intent intent) {
		// パッケージ名
		String packageName = intent.getStringExtra("packageName");

		// レスポンスの成否
		boolean result = intent.getBooleanExtra("result", false);

		// エラー種別
		intent.getStringExtra("error");

		// ユーザID
		String userID = intent.getStringExtra("userID");

		// ユーザ名
		String userName = intent.getStringExtra("userName");

		// Raw restriction strings are read here and converted into permission strings by
		// AuthServiceState below. The copier and printer strings are used twice, also to derive
		// the colour-mode permission maps.
		String restrictedFuncCopier = intent.getStringExtra("restrictedFucnCopier");

		String restrictedFuncDocumentServer = intent
				.getStringExtra("restrictedFucnDocumentServer");

		String restrictedFuncFax = intent.getStringExtra("restrictedFucnFax");

		String restrictedFuncScanner = intent.getStringExtra("restrictedFucnScanner");

		String restrictedFuncPrinter = intent.getStringExtra("restrictedFucnPrinter");

		String restrictedFuncBrowser = intent.getStringExtra("restrictedFucnBrowser");

		// The admin, supervisor and user permission strings are not converted; they are forwarded
		// exactly as received, null included.
		String machineAdminPermission = intent.getStringExtra("machineAdminPermission");

		String userAdminPermission = intent.getStringExtra("userAdminPermission");

		String documentAdminPermission = intent.getStringExtra("documentAdminPermission");

		String networkAdminPermission = intent.getStringExtra("networkAdminPermission");

		String supervisorPermission = intent.getStringExtra("supervisorPermission");

		String userPermission = intent.getStringExtra("userPermission");

		// ユーザ毎実行不許可拡張アプリ
		ArrayList<String> disableAppList = intent.getStringArrayListExtra("disable_app_list");

		// nullの場合は空リストにする
		if (disableAppList == null) {
			// Replacing null with an empty list means DISABLE_APP_LIST is always present in the
			// outgoing intent.
			disableAppList = new ArrayList<String>();
		}

		// コピー機能利用可否
		String copierPermission = AuthServiceState.convertCopierRestrictedFucnToPermission(restrictedFuncCopier);

		// ドキュメントサーバ機能利用可否
		String documentServerPermission = AuthServiceState.convertRestrictedFucnToPermission(
				restrictedFuncDocumentServer);

		// FAX機能利用可否
		String faxPermission = AuthServiceState.convertRestrictedFucnToPermission(restrictedFuncFax);

		// スキャナ機能利用可否
		String scannerPermission = AuthServiceState.convertRestrictedFucnToPermission(restrictedFuncScanner);

		// プリンタ機能利用可否
		String printerPermission = AuthServiceState.convertPrinterRestrictedFucnToPermission(restrictedFuncPrinter);

		// ブラウザ機能利用可否
		String browserPermission = AuthServiceState.convertRestrictedFucnToPermission(restrictedFuncBrowser);

		// カラーコピーの許可状態
		HashMap<String, Boolean> copierColorModePermission = AuthServiceState
				.convertCopierRestrictedFucnToColorModePermission(restrictedFuncCopier);

		// カラープリントの許可状態
		HashMap<String, Boolean> printerColorModePermission = AuthServiceState
				.convertPrinterRestrictedFucnToColorModePermission(restrictedFuncPrinter);

		// ログインユーザー情報通知イベント発行
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO");
		// The reply is broadcast to every app holding the app-event permission instead of being
		// targeted with setPackage. PACKAGE_NAME is the only field that ties it to the requester,
		// so receivers must filter on it.
		messageIntent.putExtra("PACKAGE_NAME", packageName);
		messageIntent.putExtra("RESULT", result);
		messageIntent.putExtra("USER_ID", userID);
		messageIntent.putExtra("USER_NAME", userName);
		messageIntent.putExtra("COPIER_PERMISSION", copierPermission);
		messageIntent.putExtra("DOCUMENT_SERVER_PERMISSION", documentServerPermission);
		messageIntent.putExtra("FAX_PERMISSION", faxPermission);
		messageIntent.putExtra("SCANNER_PERMISSION", scannerPermission);
		messageIntent.putExtra("PRINTER_PERMISSION", printerPermission);
		messageIntent.putExtra("BROWSER_PERMISSION", browserPermission);
		messageIntent.putExtra("MACHINE_ADMIN_PERMISSION", machineAdminPermission);
		messageIntent.putExtra("USER_ADMIN_PERMISSION", userAdminPermission);
		messageIntent.putExtra("DOCUMENT_ADMIN_PERMISSION", documentAdminPermission);
		messageIntent.putExtra("NETWORK_ADMIN_PERMISSION", networkAdminPermission);
		messageIntent.putExtra("SUPERVISOR_PERMISSION", supervisorPermission);
		messageIntent.putExtra("CERTIFICATE_USER_PERMISSION", userPermission);
		messageIntent.putExtra("COPIER_COLOR_MODE_PERMISSION", copierColorModePermission);
		messageIntent.putExtra("PRINTER_COLOR_MODE_PERMISSION",
				printerColorModePermission);
		messageIntent.putExtra("DISABLE_APP_LIST", disableAppList);

		Log.i(TAG, PREFIX + "handleLoginUserInfoResponse packageName:" + packageName + " result:" + result
				+ " userID[" + LogUtils.toMask(userID) + "]");
		Log.d(TAG, PREFIX + "userID[" + userID + "] CP:" + copierPermission + " DSD:" + documentServerPermission
				+ " FP:"
				+ faxPermission + " PP:" + printerPermission + " SP:" + scannerPermission + " BP:" + browserPermission
				+ "MAP:" + machineAdminPermission + " UAP:" + userAdminPermission + " DAP:" + documentAdminPermission
				+ " NAP:" + networkAdminPermission + " CUP:" + userPermission + " SVP:" + supervisorPermission
				+ " CCMP:" + copierColorModePermission + " PCMP:" + printerColorModePermission + " DAL:" + disableAppList);

		// SDKJアプリ権限
		try {
			// restrictedExtApplication is converted by AuthServiceState. If the cast fails,
			// SDKJ_APPLICATION_PERMISSIONS is simply not added, and the broadcast still goes out
			// with the other fields.
			@SuppressWarnings("unchecked")
			HashMap<String, String> sdkjRestrict = (HashMap<String, String>) intent
					.getSerializableExtra("restrictedExtApplication");

			HashMap<String, String> sdkjPermission = AuthServiceState.convertSdkjRestrictionToPermission(sdkjRestrict);
			messageIntent.putExtra("SDKJ_APPLICATION_PERMISSIONS", sdkjPermission);
		} catch (ClassCastException e) {
			Log.w(TAG, PREFIX + "ClassCastException");
		}
		sendBroadcastToApp(context, messageIntent);
	}

	/**
	 * ログイン画面をシステムに表示要求
	 *
	 * @param context
	 *            コンテキスト
	 */
	public void handleDisplayLoginScreen(Context context) {
		// The request carries no extras and goes out without a permission. Showing the screen is
		// left entirely to the system's receiver.
		Log.i(TAG, PREFIX + "handleDisplayLoginScreen");
		// ログイン画面をシステムに表示要求イベント発行
		Intent messageIntent = new Intent("jp.co.velralio.advop.auth.DISPLAY_LOGIN_SCREEN");
		sendBroadcastToSystem(context, messageIntent);
	}

	/**
	 * ログイン画面の表示をキャンセルするイベント発行
	 *
	 * @param context
	 *            コンテキスト
	 */
	public void handleCancelDisplayLoginScreen(Context context) {
		// This request also has no extras. Any confirmation comes back separately through
		// handleNotifyCancelDisplayLoginScreen.
		Log.i(TAG, PREFIX + "handleCancelDisplayLoginScreen");
		// ログイン画面の表示をキャンセルするイベント発行
		Intent messageIntent = new Intent("jp.co.velralio.advop.auth.CANCEL_DISPLAY_LOGIN_SCREEN");
		sendBroadcastToSystem(context, messageIntent);
	}

	/**
	 * ログイン画面の表示がキャンセルされた
	 *
	 * @param context
	 *            コンテキスト
	 */
	public void handleNotifyCancelDisplayLoginScreen(Context context) {
		// Relays the system's cancel notice to apps under the second broadcast permission, without
		// extras.
		Log.i(TAG, PREFIX + "handleNotifyCancelDisplayLoginScreen");
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN");
		sendBroadcastToRicohApp(context, messageIntent);
	}

	/**
	 * 認証要求
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleReqOneshotAuth(Context context, Intent intent) {
		// The app's package is forwarded as package_name, and this service's own package is added
		// as result_package_name. The system's result therefore comes back to the service, in
		// handleSysResOneshotAuth, which uses package_name to address the app.
		Intent messageIntent = new Intent("jp.co.velralio.advop.auth.REQ_ONESHOT_AUTH");
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		messageIntent.putExtra("package_name", packageName);
		messageIntent.putExtra("result_package_name", context.getPackageName());
		Log.i(TAG, PREFIX + "handleReqOneshotAuth packageName:" + packageName);
		// 認証要求イベント発行
		sendBroadcastToSystem(context, messageIntent);
	}

	/**
	 * 認証要求の結果を送信
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleSysResOneshotAuth(Context context, Intent intent) {
		// setPackage limits delivery to the requesting app named in package_name. If that extra is
		// missing, setPackage(null) leaves the intent untargeted.
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_ONESHOT_AUTH");
		String packageName = intent.getStringExtra("package_name");
		messageIntent.setPackage(packageName);
		boolean result = intent.getBooleanExtra("result", false);
		messageIntent.putExtra("RESULT", result);
		String reason = intent.getStringExtra("reason");
		messageIntent.putExtra("REASON", reason);

		String userID = intent.getStringExtra("user_id");
		messageIntent.putExtra("USER_ID", userID);
		String authToken = intent.getStringExtra("auth_token");
		messageIntent.putExtra("AUTH_TOKEN", authToken);
		String copierPermission = intent.getStringExtra("copier_permission");
		messageIntent.putExtra("COPIER_PERMISSION", copierPermission);
		String documentServerPermission = intent.getStringExtra("document_server_permission");
		messageIntent.putExtra("DOCUMENT_SERVER_PERMISSION", documentServerPermission);
		String faxPermission = intent.getStringExtra("fax_permission");
		messageIntent.putExtra("FAX_PERMISSION", faxPermission);
		String printerPermission = intent.getStringExtra("printer_permission");
		// A printer permission of "twocolor" is sent to the app as "monochro"; any other value is
		// copied unchanged. The colour-mode map below and the debug log still use the received
		// value; for example, "twocolor" yields PRINTER_PERMISSION "monochro" while the map is
		// derived from "twocolor".
		if ("twocolor".equals(printerPermission)) {
			messageIntent.putExtra("PRINTER_PERMISSION", "monochro");
		} else {
			messageIntent.putExtra("PRINTER_PERMISSION", printerPermission);
		}
		String scannerPermission = intent.getStringExtra("scanner_permission");
		messageIntent.putExtra("SCANNER_PERMISSION", scannerPermission);
		String browserPermission = intent.getStringExtra("browser_permission");
		messageIntent.putExtra("BROWSER_PERMISSION", browserPermission);

		// カラーコピーの許可状態
		HashMap<String, Boolean> copierColorModePermission = AuthServiceState
				.convertCopierPermissionToColorModePermission(copierPermission);
		messageIntent.putExtra("COPIER_COLOR_MODE_PERMISSION",
				copierColorModePermission);

		// カラープリントの許可状態
		HashMap<String, Boolean> printerColorModePermission = AuthServiceState
				.convertPrinterPermissionToColorModePermission(printerPermission);
		messageIntent.putExtra("PRINTER_COLOR_MODE_PERMISSION",
				printerColorModePermission);

		// SDKJアプリ権限
		try {
			// The SDKJ permission map is passed through unconverted, unlike
			// handleLoginUserInfoResponse. On a cast failure, the exception is logged and the
			// extra is left out.
			@SuppressWarnings("unchecked")
			HashMap<String, String> sdkjPermission = (HashMap<String, String>) intent
					.getSerializableExtra("sdkj_permissions");
			messageIntent.putExtra("SDKJ_APPLICATION_PERMISSIONS", sdkjPermission);
			Log.i(TAG, PREFIX + "SDKJP:" + sdkjPermission);
		} catch (ClassCastException e) {
			Log.w(TAG, PREFIX + "", e);
		}

		String machineAdminPermission = intent.getStringExtra("machine_admin_permission");
		messageIntent.putExtra("MACHINE_ADMIN_PERMISSION", machineAdminPermission);

		String userAdminPermission = intent.getStringExtra("user_admin_permission");
		messageIntent.putExtra("USER_ADMIN_PERMISSION", userAdminPermission);

		String documentAdminPermission = intent.getStringExtra("document_admin_permission");
		messageIntent.putExtra("DOCUMENT_ADMIN_PERMISSION", documentAdminPermission);

		String networkAdminPermission = intent.getStringExtra("network_admin_permission");
		messageIntent.putExtra("NETWORK_ADMIN_PERMISSION", networkAdminPermission);

		String supervisorPermission = intent.getStringExtra("supervisor_permission");
		messageIntent.putExtra("SUPERVISOR_PERMISSION", supervisorPermission);

		String userPermission = intent
				.getStringExtra("certificate_user_permission");
		messageIntent.putExtra("CERTIFICATE_USER_PERMISSION", userPermission);

		Log.i(TAG, PREFIX + "handleSysResOneshotAuth packageName[" + packageName + "]");
		// The auth token is written to the log as a fixed run of asterisks, so its value never
		// reaches the log.
		Log.d(TAG, PREFIX + "result[" + result + "] reason[" + reason + "] userID[" + userID + "] authToken[" + "****"
				+ "] CP[" + copierPermission + "] DP[" + documentServerPermission + "] FP[" + faxPermission
				+ "] PP[" + printerPermission + "] SP[" + scannerPermission + "] BP[" + browserPermission + "]");
		Log.d(TAG, PREFIX + " CCMP[" + copierColorModePermission + "] PCMP[" + printerColorModePermission + "]");
		Log.d(TAG, PREFIX + "MAP[" + machineAdminPermission + "] UAP[" + userAdminPermission + "] DAP["
				+ documentAdminPermission + "] NAP[" + networkAdminPermission + "] SP[" + supervisorPermission
				+ "] CUP[" + userPermission + "]");
		// 認証要求の結果を送信イベント発行
		sendBroadcastToRicohApp(context, messageIntent);
	}

	/**
	 * 認証要求キャンセル
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleReqCancelOneshotAuth(Context context, Intent intent) {
		// Builds the same request shape as handleReqOneshotAuth, so the system's cancel result
		// also returns to this service, in handleSysResCancelOneshotAuth.
		Intent messageIntent = new Intent("jp.co.velralio.advop.auth.REQ_CANCEL_ONESHOT_AUTH");
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		messageIntent.putExtra("package_name", packageName);
		messageIntent.putExtra("result_package_name", context.getPackageName());
		Log.i(TAG, PREFIX + "handleReqCancelOneshotAuth packageName:" + packageName);
		// 認証要求キャンセルイベント発行
		sendBroadcastToSystem(context, messageIntent);
	}

	/**
	 * 認証要求キャンセルの結果を送信
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleSysResCancelOneshotAuth(Context context, Intent intent) {
		// Only the result flag is relayed. Like the auth result, it is targeted at the package
		// named in package_name.
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_CANCEL_ONESHOT_AUTH");
		String packageName = intent.getStringExtra("package_name");
		boolean result = intent.getBooleanExtra("result", false);
		messageIntent.setPackage(packageName);
		messageIntent.putExtra("RESULT", result);
		Log.i(TAG, PREFIX + "handleSysResCancelOneshotAuth packageName:" + packageName + " result:" + result);
		// 認証要求キャンセルの結果を送信イベント発行
		sendBroadcastToRicohApp(context, messageIntent);
	}

	/**
	 * 課金コード要求
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleReqBillingCode(Context context, Intent intent) {
		// The system expects the package under the camel-case key "packageName", not PACKAGE_NAME.
		Intent messageIntent = new Intent("jp.co.velralio.advop.auth.REQ_GET_BILLING_CODE");
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		messageIntent.putExtra("packageName", packageName);
		Log.i(TAG, PREFIX + "handleReqBillingCode packageName:" + packageName);
		// 課金コード要求イベント発行
		sendBroadcastToSystem(context, messageIntent);
	}

	/**
	 * 課金コード送信
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleResBillingCode(Context context, Intent intent) {
		// The billing code reply is broadcast to all app-permission holders, not targeted. Apps
		// identify their own reply by PACKAGE_NAME. The code and label appear only in the debug
		// log.
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_BILLING_CODE");
		boolean result = intent.getBooleanExtra("result", false);
		String packageName = intent.getStringExtra("packageName");
		String billingCode = intent.getStringExtra("billingCode");
		String billingCodeLabel = intent.getStringExtra("billingCodeLabel");
		messageIntent.putExtra("RESULT", result);
		messageIntent.putExtra("PACKAGE_NAME", packageName);
		messageIntent.putExtra("BILLING_CODE", billingCode);
		messageIntent.putExtra("BILLING_CODE_LABEL", billingCodeLabel);
		Log.i(TAG, PREFIX + "handleResBillingCode result:" + result + " packageName:" + packageName);
		Log.d(TAG, PREFIX + " billingCode:" + billingCode + " billingCodeLabel:" + billingCodeLabel);
		// 課金コード送信イベント発行
		sendBroadcastToApp(context, messageIntent);
	}

	/**
	 * 課金コード変更通知
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            受信メッセージ
	 */
	public void handleNotifyBillingCodeChanged(Context context, Intent intent) {
		Log.i(TAG, PREFIX + "handleNotifyBillingCodeChanged");
		// The change notice carries no data; apps that care must request the billing code again
		// through handleReqBillingCode.
		Intent messageIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_BILLING_CODE_CHANGED");
		// 課金コード変更通知イベント発行
		sendBroadcastToApp(context, messageIntent);
	}

	/**
	 * SDKアプリへブロードキャスト発行
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            発行メッセージ
	 */
	public void sendBroadcastToApp(Context context, Intent intent) {
		// Only receivers holding the app-event permission get these broadcasts; this is the
		// channel for state notifications and for answers that are not targeted at one app.
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * システムへブロードキャスト発行
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            発行メッセージ
	 */
	public void sendBroadcastToSystem(Context context, Intent intent) {
		// Sent without a permission, so any registered receiver of the action gets it; every
		// request forwarded to the system uses this helper.
		context.sendBroadcast(intent);
	}

	/**
	 * リコーSDKアプリへブロードキャスト発行
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            発行メッセージ
	 */
	public void sendBroadcastToRicohApp(Context context, Intent intent) {
		// Uses the second permission, so only apps holding that permission receive detail
		// settings, one-shot auth results and cancel notices.
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
	}

	/**
	 * ユーザー認証設定チェック
	 *
	 * @return true : ユーザ認証設定 : false - ユーザ認証未設定
	 */
	public boolean isUserAuthSetting() {
		// Returns false until the authentication settings have been received, and afterwards
		// returns the cached user-authentication flag.
		boolean result = false;
		if (authSetting.isInit()) {
			result = authSetting.isUserAuth();
		}
		return result;
	}

	/**
	 * ログイン判定
	 *
	 * @return true : ログイン済み : false - 未ログイン
	 */
	public boolean isLogin() {
		// Returns false until handleCerState has run once, and afterwards the login status it last
		// stored, which an unknown ticket value also sets to false.
		boolean result = false;
		if (authState.isInit()) {
			result = authState.getLoginStatus();
		}
		return result;
	}
}
