/*
 * Sends broadcast requests to an error manager receiver, asking it to show or hide an alert dialog
 * in the legacy app format. sendDisplayAlertDialog fills a fixed set of extras. It takes the icon
 * code from getIconCode and the target package and optional force flag from the
 * AlertDialogRequest. It then logs a one-line dump read back from the intent and broadcasts it.
 * sendHideAlertDialog sends only the sender package and the format marker. Neither method keeps
 * any state, so they can be called in any order.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ErrorManagerNotifier {
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "PNL:EMN:";

	private static final String ACTION_DISPLAY_ALERT_DIALOG = "jp.co.velralio.advop.errormanager.DISPLAY_ALERT_DIALOG";
	private static final String ACTION_HIDE_ALERT_DIALOG = "jp.co.velralio.advop.errormanager.HIDE_ALERT_DIALOG";

	private static final String EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
	private static final String EXTRA_KEY_ERROR_TYPE = "ERROR_TYPE";
	private static final String EXTRA_VALUE_ERROR_TYPE_LEGACY = "LEGACY";

	private static final String EXTRA_KEY_ICON_TYPE = "ICON_TYPE";
	private static final int EXTRA_VALUE_ICON_TYPE_APL = 2;

	private static final String EXTRA_KEY_ICON_CODE = "ICON_CODE";
	/**
	 * Fallback code that getIconCode returns when the app type matches none of the four known
	 * names, including when it is null.
	 */
	private static final int EXTRA_VALUE_ICON_CODE_HOME = -1;
	private static final int EXTRA_VALUE_ICON_CODE_COPY = 1;
	private static final int EXTRA_VALUE_ICON_CODE_PRINTER = 3;
	private static final int EXTRA_VALUE_ICON_CODE_FAX = 4;
	private static final int EXTRA_VALUE_ICON_CODE_SCANNER = 5;

	private static final String EXTRA_KEY_INFO_0 = "INFO_0";
	private static final int EXTRA_VALUE_INFO_0_DEFAULT = 0;

	private static final String EXTRA_KEY_REQUEST_CMP = "REQUEST_CMP";

	private static final String EXTRA_KEY_ERROR_DISPLAY = "ERROR_DISPLAY";
	private static final boolean EXTRA_VALUE_ERROR_DISPLAY_DEFAULT = false;

	private static final String EXTRA_KEY_NO_CHANGE_DISPLAY = "NO_CHANGE_DISPLAY";
	private static final boolean EXTRA_VALUE_NO_CHANGE_DISPLAY_DEFAULT = false;

	private static final String EXTRA_KEY_IS_FORCE_CHANGE = "IS_FORCE_CHANGE";

	private static final String EXTRA_KEY_SOURCE_PACKAGE_NAME = "SOURCE_PACKAGE_NAME";

	private static final String EXTRA_KEY_DISPLAY_TYPE = "DISPLAY_TYPE";
	private static final int EXTRA_VALUE_DISPLAY_TYPE_ERROR = 1;

	/**
	 * ErrorManagerにアラートダイアログの表示要求を送信します。
	 *
	 * @param context コンテキスト
	 * @param alertInfo アラートダイアログ表示要求情報
	 */
	public void sendDisplayAlertDialog(Context context, AlertDialogRequest alertInfo) {

		// Legacyアプリフォーマットの設定
		Intent intent = new Intent(ACTION_DISPLAY_ALERT_DIALOG);

		// 送信元のパッケージ名
		intent.putExtra(EXTRA_KEY_PACKAGE_NAME, context.getPackageName());

		// Legacyアプリフォーマット
		intent.putExtra(EXTRA_KEY_ERROR_TYPE, EXTRA_VALUE_ERROR_TYPE_LEGACY);

		// アイコンタイプ
		intent.putExtra(EXTRA_KEY_ICON_TYPE, EXTRA_VALUE_ICON_TYPE_APL);

		// アイコンコード
		intent.putExtra(EXTRA_KEY_ICON_CODE,
				getIconCode(alertInfo.getAppType()));

		// 追加情報
		intent.putExtra(EXTRA_KEY_INFO_0, EXTRA_VALUE_INFO_0_DEFAULT);

		// 利用状態変更をしようとしているアプリ
		intent.putExtra(EXTRA_KEY_REQUEST_CMP, context.getPackageName());

		// エラー表示
		intent.putExtra(EXTRA_KEY_ERROR_DISPLAY, EXTRA_VALUE_ERROR_DISPLAY_DEFAULT);

		// 利用状態の変更なし
		intent.putExtra(EXTRA_KEY_NO_CHANGE_DISPLAY, EXTRA_VALUE_NO_CHANGE_DISPLAY_DEFAULT);

		// The force-change extra is added only when the request carries a value, so a receiver can
		// tell "not given" from false. The log step below checks hasExtra for the same reason and
		// prints (none) when the extra is absent.
		if(alertInfo.getForceChange() != null) {
			// 強制変更
			intent.putExtra(EXTRA_KEY_IS_FORCE_CHANGE, alertInfo.getForceChange());
		}

		// 変更するアプリケーションのパッケージ名
		intent.putExtra(EXTRA_KEY_SOURCE_PACKAGE_NAME, alertInfo.getPackageName());

		// 表示タイプ
		intent.putExtra(EXTRA_KEY_DISPLAY_TYPE, EXTRA_VALUE_DISPLAY_TYPE_ERROR);

		// 送信
		StringBuilder sb = new StringBuilder();
		// The log line reads each extra back from the finished intent rather than from the source
		// values, so it shows exactly what is broadcast. The 0 and false defaults in these getters
		// matter only if an extra were missing.
		sb.append("send DISPLAY_ALERT_DIALOG [");
		sb.append("pkg=").append(intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME));
		sb.append(",errType=").append(intent.getStringExtra(EXTRA_KEY_ERROR_TYPE));
		sb.append(",iconType=").append(intent.getIntExtra(EXTRA_KEY_ICON_TYPE, 0));
		sb.append(",iconCode=").append(intent.getIntExtra(EXTRA_KEY_ICON_CODE, 0));
		sb.append(",info0=").append(intent.getIntExtra(EXTRA_KEY_INFO_0, 0));
		sb.append(",reqCmp=").append(intent.getStringExtra(EXTRA_KEY_REQUEST_CMP));
		sb.append(",errDisp=").append(intent.getBooleanExtra(EXTRA_KEY_ERROR_DISPLAY, false));
		sb.append(",noChngDisp=").append(intent.getBooleanExtra(EXTRA_KEY_NO_CHANGE_DISPLAY, false));
		// These two fields are never put on the intent in this method, so they are always logged
		// as (none).
		sb.append(",reqRsn=(none)");
		sb.append(",priAppRsn=(none)");
		if(intent.hasExtra(EXTRA_KEY_IS_FORCE_CHANGE)){
			sb.append(",isForce=").append(intent.getBooleanExtra(EXTRA_KEY_IS_FORCE_CHANGE, false));
		} else {
			sb.append(",isForce=(none)");
		}
		sb.append(",srcPkg=").append(intent.getStringExtra(EXTRA_KEY_SOURCE_PACKAGE_NAME));
		sb.append(",dispType=").append(intent.getIntExtra(EXTRA_KEY_DISPLAY_TYPE, 0));
		sb.append("]");

		// The full extra dump goes to debug level while info level gets only the action name, so
		// the detailed record appears only where debug output is kept.
		Log.d(TAG, PREFIX + sb.toString());
		Log.i(TAG, PREFIX + "send DISPLAY_ALERT_DIALOG");

		// Sent with no receiver permission argument, unlike the app-facing broadcasts in
		// FunctionKeyManager, which pass one.
		context.sendBroadcast(intent);
	}

	/**
	 * ErrorManagerに表示したアラートダイアログを非表示にする要求を送信します。
	 *
	 * @param context コンテキスト
	 */
	public void sendHideAlertDialog(Context context) {

		// Legacyアプリフォーマットの設定
		Intent intent = new Intent(ACTION_HIDE_ALERT_DIALOG);

		// 送信元のパッケージ名
		intent.putExtra(EXTRA_KEY_PACKAGE_NAME, context.getPackageName());

		// Legacyアプリフォーマット
		intent.putExtra(EXTRA_KEY_ERROR_TYPE, EXTRA_VALUE_ERROR_TYPE_LEGACY);

		// 送信
		StringBuilder sb = new StringBuilder();
		// The hide request carries only the sender package and the legacy format marker. No target
		// package or icon is sent, so it does not point at any particular earlier display request.
		sb.append("send HIDE_ALERT_DIALOG [");
		sb.append("pkg=").append(intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME));
		sb.append(",errType=").append(intent.getStringExtra(EXTRA_KEY_ERROR_TYPE));
		sb.append("]");

		Log.d(TAG, PREFIX + sb.toString());
		Log.i(TAG, PREFIX + "send HIDE_ALERT_DIALOG");

		context.sendBroadcast(intent);
	}

	/**
	 * アプリケーション種別に対応するアイコンコードを取得します。
	 *
	 * @param appType
	 *            アプリケーション種別
	 * @return アイコンコード
	 */
	private int getIconCode(String appType) {
		// Starts from the home code, so null or unknown app types fall through unchanged. The
		// literal-first equals calls do not throw on null. Example: "FAX" gives 4, while "fax"
		// gives -1 because matching is case-sensitive.
		int iconCode = EXTRA_VALUE_ICON_CODE_HOME;
		if ("COPIER".equals(appType)) {
			iconCode = EXTRA_VALUE_ICON_CODE_COPY;
		} else if ("SCANNER".equals(appType)) {
			iconCode = EXTRA_VALUE_ICON_CODE_SCANNER;
		} else if ("FAX".equals(appType)) {
			iconCode = EXTRA_VALUE_ICON_CODE_FAX;
		} else if ("PRINTER".equals(appType)) {
			iconCode = EXTRA_VALUE_ICON_CODE_PRINTER;
		}

		return iconCode;
	}
}
