/*
 * Holds only public static final String constants for the authentication side of the SDK service:
 * action names, extra keys, two permission names and a few fixed values such as the CER_STATE
 * reasons. It has no methods and no mutable state. Most action values sit under the
 * "jp.co.velralio.advop.auth." namespace; ACTION_AUTH_SERVICE_STATE_CHANGED uses
 * "jp.co.velralio.advop.authentication.", and a small group uses
 * "jp.co.velralio.advop.auth.custom.ui.". Each field is initialised from a string literal, so it
 * is a compile-time constant that Java copies into every class that reads it. Changing a value
 * therefore needs those classes to be recompiled too. Many extra keys share a value, for example
 * "result", "package_name" and "userID", so one bundle cannot hold two of them as separate
 * entries.
 */
package jp.co.velralio.isdk.sdkservice.auth;

/**
 * 認証で使用する定数です。
 */
public class AuthConstants {
	
	private static final String PREFIX = "ATH:CNS:";

	/*********************アクション ***********************/

	/**
	 * アクション
	 * 認証状態変化通知
	 */
	public static final String ACTION_AUTH_SERVICE_STATE_CHANGED = "jp.co.velralio.advop.authentication.AUTH_SERVICE_STATE_CHANGED";

	/**
	 * アクション CER 通知
	 */
	public static final String ACTION_CER_STATE = "jp.co.velralio.advop.auth.CER_STATE";

	/**
	 * アクション
	 * ログイン要求
	 */

	public static final String ACTION_REQUEST_INTERNAL_AUTH = "jp.co.velralio.advop.auth.REQUEST_INTERNAL_AUTH";

	/*
	 * アクション
	 * ログイン結果
	 */
	public static final String ACTION_INTERNAL_AUTH_RESULT = "jp.co.velralio.advop.auth.INTERNAL_AUTH_RESULT";

	/**
	 * アクション
	 * ログアウト要求
	 */
	public static final String ACTION_REQUEST_INTERNAL_AUTH_LOGOUT = "jp.co.velralio.advop.auth.REQUEST_INTERNAL_AUTH_LOGOUT";

	/**
	 * アクション
	 * ログアウト確認
	 */
	public static final String ACTION_LOGOUT_ASK = "jp.co.velralio.advop.auth.LOGOUT_ASK";

	/**
	 * アクション
	 * ログアウト実行結果
	 */
	public static final String ACTION_LOGOUT_RESULT = "jp.co.velralio.advop.auth.LOGOUT_RESULT";

	/**
	 * アクション
	 * ログアウト結果情報
	 */
	public static final String ACTION_INTERNAL_AUTH_LOGOUT_RESULT = "jp.co.velralio.advop.auth.INTERNAL_LOGOUT_RESULT";

	/**
	 * アクション
	 * ロックによるログアウト
	 */
	public static final String ACTION_LOCK_LOGOUT = "jp.co.velralio.advop.auth.LOCK_LOGOUT";

	/**
	 * アクション
	 * 認証要求
	 */
	public static final String ACTION_REQUEST_EXTERNAL_AUTH = "jp.co.velralio.advop.auth.REQUEST_EXTERNAL_AUTH";

	/**
	 * アクション
	 * 認証情報結果通知
	 */
	public static final String ACTION_EXTERNAL_AUTH_RESULT = "jp.co.velralio.advop.auth.EXTERNAL_AUTH_RESULT";

	/**
	 * アクション
	 * 認証情報結果通知の応答
	 */
	public static final String ACTION_EXTERNAL_AUTH_RESULT_RESPONSE = "jp.co.velralio.advop.auth.EXTERNAL_AUTH_RESULT_RESPONSE";

	/*
	 * アクション
	 * 外部認証済利用者情報要求
	 */
	public static final String ACTION_REQUEST_LOGIN_USER_INFO = "jp.co.velralio.advop.auth.REQUEST_LOGIN_USER_INFO";

	/*
	 * アクション
	 * 外部認証済利用者情報通知
	 */
	public static final String ACTION_LOGIN_USER_INFO_RESPONSE = "jp.co.velralio.advop.auth.LOGIN_USER_INFO_RESPONSE";

	/*
	 * アクション
	 * ワンショット認証要求
	 */
	public static final String ACTION_REQ_ONESHOT_AUTH = "jp.co.velralio.advop.auth.REQ_ONESHOT_AUTH";

	/*
	 * アクション
	 * ワンショット認証結果
	 */
	public static final String ACTION_SYS_RES_ONESHOT_AUTH = "jp.co.velralio.advop.auth.SYS_RES_ONESHOT_AUTH";

	/*
	 * アクション
	 * ワンショット認証キャンセル要求
	 */
	public static final String ACTION_REQ_CANCEL_ONESHOT_AUTH = "jp.co.velralio.advop.auth.REQ_CANCEL_ONESHOT_AUTH";

	/*
	 * アクション
	 * ワンショット認証キャンセル結果
	 */
	public static final String ACTION_SYS_RES_CANCEL_ONESHOT_AUTH = "jp.co.velralio.advop.auth.SYS_RES_CANCEL_ONESHOT_AUTH";

	/*
	 * アクション
	 * ACL一覧取得要求
	 */
	public static final String ACTION_GET_ACL_LIST = "jp.co.velralio.advop.auth.GET_ACL_LIST";

	/*
	 * アクション
	 * ACL一覧取得結果
	 */
	public static final String ACTION_GET_ACL_LIST_RESULT = "jp.co.velralio.advop.auth.GET_ACL_LIST_RESULT";

	/**
	 * アクション
	 * カスタム認証ダイアログ表示要求
	 */
	public static final String ACTION_DISPLAY_CUSTOM_AUTH_DIALOG = "jp.co.velralio.advop.auth.DISPLAY_CUSTOM_AUTH_DIALOG";

	/**
	 * アクション
	 * カスタム認証ダイアログ結果
	 */
	public static final String ACTION_RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG = "jp.co.velralio.advop.auth.RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG";

	/**
	 * アクション
	 * カスタム認証ダイアログ結果受け取り
	 */
	public static final String ACTION_RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG_RESPONSE = 
			"jp.co.velralio.advop.auth.RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG_RESPONSE";

	/**
	 * アクション
	 * 認証画面制限状態変化通知
	 */
	public static final String ACTION_AUTH_SCREEN_RESTRICT_STATUS_CHANGED = "jp.co.velralio.advop.auth.AUTH_SCREEN_RESTRICT_STATUS_CHANGED";

	/**
	 * アクション
	 * ログインキャンセル
	 */
	public static final String ACTION_CANCEL_REQUEST_INTERNAL_AUTH = "jp.co.velralio.advop.auth.CANCEL_REQUEST_INTERNAL_AUTH";

	/**
	 * アクション
	 * ログインキャンセル結果
	 */
	public static final String ACTION_CANCEL_REQUEST_INTERNAL_AUTH_RESULT = "jp.co.velralio.advop.auth.CANCEL_REQUEST_INTERNAL_AUTH_RESULT";

	/**
	 * アクション
	 * 認証ボタン押下通知
	 */
	public static final String ACTION_AUTH_BUTTON_PRESS_EVENT = "jp.co.velralio.advop.auth.AUTH_BUTTON_PRESS_EVENT";

	/**
	 * アクション
	 * 画面表示要求
	 */
	public static final String ACTION_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.advop.auth.DISPLAY_LOGIN_SCREEN";

	/**
	 * アクション
	 * カスタム認証準備完了通知
	 */
	public static final String ACTION_NOTIFY_CUSTOM_AUTH_READY = "jp.co.velralio.advop.auth.NOTIFY_CUSTOM_AUTH_READY";

	/**
	 * アクション
	 * 画面表示中止要求
	 */
	public static final String ACTION_CANCEL_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.advop.auth.CANCEL_DISPLAY_LOGIN_SCREEN";

	/**
	 * アクション
	 * 画面表示中止通知
	 */
	public static final String ACTION_NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.advop.auth.NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN";

	/*********************拡張アプリへの通知・拡張アプリからの要求に関わるActionName ***********************/
	/**
	 * アクション
	 * 課金コード変更要求
	 */
	public static final String ACTION_REQ_CHANGE_BILLING_CODE = "jp.co.velralio.advop.auth.REQ_CHANGE_BILLING_CODE";

	/**
	 * アクション
	 * 課金コード変更結果
	 */
	public static final String ACTION_SYS_RES_CHANGE_BILLING_CODE = "jp.co.velralio.advop.auth.SYS_RES_CHANGE_BILLING_CODE";

	/**
	 * アクション
	 * 課金コード情報取得要求
	 */
	public static final String ACTION_REQ_GET_BILLING_CODE = "jp.co.velralio.advop.auth.REQ_GET_BILLING_CODE";

	/**
	 * アクション
	 * 課金コード情報取得結果
	 */
	public static final String ACTION_SYS_RES_GET_BILLING_CODE = "jp.co.velralio.advop.auth.SYS_RES_GET_BILLING_CODE";

	/**
	 * アクション
	 * 課金コード変更要求のサポート要求
	 */
	public static final String ACTION_REQ_GET_BILLING_CODE_SUPPORT = "jp.co.velralio.advop.auth.REQ_GET_BILLING_CODE_SUPPORT";

	/**
	 * アクション
	 * 課金コード変更のサポート応答
	 */
	public static final String ACTION_SYS_RES_GET_BILLING_CODE_SUPPORT = "jp.co.velralio.advop.auth.SYS_RES_GET_BILLING_CODE_SUPPORT";

	/**
	 * アクション
	 * 課金コード変更通知
	 */
	public static final String ACTION_NOTIFY_BILLING_CODE_CHANGED = "jp.co.velralio.advop.auth.NOTIFY_BILLING_CODE_CHANGED";

	/**
	 * アクション
	 * カスタム認証アプリケーション存在確認要求
	 */
	public static final String ACTION_START_ASK_CUSTOM_AUTH_APP_EXISTNCE = 
			"jp.co.velralio.advop.auth.START_ASK_CUSTOM_AUTH_APPLICATION_EXISTENCE";

	/**
	 * アクション
	 * カスタム認証アプリケーション存在確認結果
	 */
	public static final String ACTION_CUSTOM_AUTH_APP_EXISTENCE = 
			"jp.co.velralio.advop.auth.CUSTOM_AUTH_APPLICATION_EXISTENCE";

	/**
	 * アクション
	 * CER 設定要求
	 */
	public static final String ACTION_CER_SETTING = "jp.co.velralio.advop.auth.CER_SETTING";

	/**
	 * アクション
	 * CER 設定確認要求
	 */
	public static final String ACTION_CER_SETTING_ASK = "jp.co.velralio.advop.auth.CER_SETTING_ASK";

	/**
	 * アクション
	 * CER 設定通知（システム）
	 */
	public static final String ACTION_CER_SETTING_SYS = "jp.co.velralio.advop.auth.CER_SETTING_SYS";

	/**
	 * Unlike its neighbours this action has no Javadoc. The extra keys whose names contain
	 * NOTIFY_AUTH_SCREEN_DISP_STATUS, "dispState" and "loginAvailable", are defined further down.
	 * Its value is under the plain "jp.co.velralio.advop.auth." namespace, not the custom.ui one.
	 */
	public static final String ACTION_NOTIFY_AUTH_SCREEN_DISP_STATE = "jp.co.velralio.advop.auth.NOTIFY_AUTH_SCREEN_DISP_STATE";

/*********************派生アクション ***********************/
	/**
	 * カスタム認証アプリ設定取得要求
	 */
	public static final String ACTION_REQ_GET_CUSTOM_AUTH_SETTINGS = "jp.co.velralio.advop.auth.REQUEST_GET_CUSTOM_AUTH_APP_SETTING";

	/**
	 * カスタム認証アプリ設定更新要求
	 */
	public static final String ACTION_REQ_SET_CUSTOM_AUTH_SETTINGS = "jp.co.velralio.advop.auth.UPDATE_CUSTOM_AUTH_APP_SETTING";
 
	/**
	 * These custom UI actions use the "jp.co.velralio.advop.auth.custom.ui." namespace rather than
	 * "jp.co.velralio.advop.auth.". Their values are therefore distinct from the similarly named
	 * oneshot actions above, e.g. REQ_CANCEL_ONESHOT_AUTH exists under both prefixes.
	 */
	public static final String ACTION_CUSTOM_UI_SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN = "jp.co.velralio.advop.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN";
	/**
	 * This shares the "custom.ui." namespace with the action above it. The plain auth namespace
	 * has no action whose value ends in NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN, so this value cannot
	 * collide with any earlier action.
	 */
	public static final String ACTION_CUSTOM_UI_NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN = "jp.co.velralio.advop.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN";
	/**
	 * The extras for this action are declared below with the
	 * EXTRA_CUSTOM_UI_REQ_ONESHOT_AUTH_LOGIN prefix. They use snake_case keys such as "user_id",
	 * not the camelCase "userID" of EXTRA_USER_ID, so code that fills this request must use those
	 * dedicated constants.
	 */
	public static final String ACTION_CUSTOM_UI_REQ_ONESHOT_AUTH_LOGIN = "jp.co.velralio.advop.auth.custom.ui.REQ_ONESHOT_AUTH_LOGIN";
	/**
	 * The extras for this notification are "state" and "error_code". "state" matches EXTRA_STATE,
	 * but "error_code" differs from EXTRA_ERROR_CODE, whose value is "errorCode". Reading the
	 * error with the wrong constant returns nothing for that key.
	 */
	public static final String ACTION_CUSTOM_UI_SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED = "jp.co.velralio.advop.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED";
	/**
	 * Only the namespace separates this value from ACTION_REQ_CANCEL_ONESHOT_AUTH. Matching on the
	 * text after the last dot, "REQ_CANCEL_ONESHOT_AUTH", would treat both actions as the same
	 * one, so compare the whole string.
	 */
	public static final String ACTION_CUSTOM_UI_REQ_CANCEL_ONESHOT_AUTH = "jp.co.velralio.advop.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH";
	/**
	 * This value begins with the full value of ACTION_CUSTOM_UI_REQ_CANCEL_ONESHOT_AUTH and then
	 * adds "_LOGIN". A startsWith test on the shorter action would also accept this one. Use an
	 * exact equals comparison when telling the two apart.
	 */
	public static final String ACTION_CUSTOM_UI_REQ_CANCEL_ONESHOT_AUTH_LOGIN = "jp.co.velralio.advop.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH_LOGIN";

	/*********************エクストラ***********************/
	/**
	 * エクストラ
	 * 優先機能ID
	 */
	public static final String EXTRA_PRIORITY_FUNCTION_ID = "priorityFunctionId";

	/**
	 * エクストラ
	 * ユーザID
	 */
	public static final String EXTRA_USER_ID = "userID";

	/**
	 * エクストラ
	 * パスワード
	 */
	public static final String EXTRA_PASSWORD = "password";

	/**
	 * エクストラ
	 * PIN
	 */
	public static final String EXTRA_INPUT_PIN = "inputPIN";

	/**
	 * エクストラ
	 * 入力ユーザID
	 */
	public static final String EXTRA_INPUT_USER_ID = "inputUserID";

	/**
	 * エクストラ
	 * 拡張ユーザ認証情報
	 */
	public static final String EXTRA_INPUT_EXTENSION = "inputExtension";

	/**
	 * エクストラ
	 * ユーザ名
	 */
	public static final String EXTRA_USER_NAME = "userName";

	/**
	 * エクストラ
	 * エラー
	 */
	public static final String EXTRA_ERROR = "error";

	/**
	 * エクストラ
	 * 拡張メッセージ
	 */
	public static final String EXTRA_EXTENSION_MESSAGE = "extensionMessage";

	/**
	 * エクストラ
	 * ユーザ管理権限
	 */
	public static final String EXTRA_USER_ADMIN = "user_admin";

	/**
	 * エクストラ
	 * デバイス設定変更権限
	 */
	public static final String EXTRA_MACHINE_ADMIN = "machine_admin";

	/**
	 * エクストラ
	 * ネットワーク設定変更権限
	 */
	public static final String EXTRA_NETWORK_ADMIN = "network_admin";

	/**
	 * エクストラ
	 * スーパーバイザー権限
	 */
	public static final String EXTRA_SUPERVISOR = "super_visor";

	/**
	 * エクストラ
	 * 文書管理権限
	 */
	public static final String EXTRA_DOC_ADMIN = "doc_admin";

	/**
	 * エクストラ
	 * ユーザ管理権限
	 */
	public static final String EXTRA_USER_ADMIN_PERMISSION = "userAdminPermission";

	/**
	 * エクストラ
	 * デバイス設定変更権限
	 */
	public static final String EXTRA_MACHINE_ADMIN_PERMISSION = "machineAdminPermission";

	/**
	 * エクストラ
	 * ネットワーク設定変更権限
	 */
	public static final String EXTRA_NETWORK_ADMIN_PERMISSION = "networkAdminPermission";

	/**
	 * エクストラ
	 * スーパーバイザー権限
	 */
	public static final String EXTRA_SUPERVISOR_PERMISSION = "supervisorPermission";

	/**
	 * エクストラ
	 * 文書管理権限
	 */
	public static final String EXTRA_DOCUMENT_ADMIN_PERMISSION = "documentAdminPermission";

	/**
	 * エクストラ
	 * プリンター機能
	 */
	public static final String EXTRA_LIMIT_FUNC_PRINTER = "limit_func_printer";

	/**
	 * エクストラ
	 * スキャナー機能
	 */
	public static final String EXTRA_LIMIT_FUNC_SCAN = "limit_func_scan";

	/**
	 * エクストラ
	 * ファックス機能
	 */
	public static final String EXTRA_LIMIT_FUNC_FAX = "limit_func_fax";

	/**
	 * エクストラ
	 * ドキュメントボックス機能
	 */
	public static final String EXTRA_LIMIT_FUNC_DOCUMENT_BOX = "limit_func_docbox";

	/**
	 * エクストラ
	 * コピー機能
	 */
	public static final String EXTRA_LIMIT_FUNC_COPY = "limit_func_copy";

	/**
	 * エクストラ
	 * ブラウザ機能
	 */
	public static final String EXTRA_LIMIT_FUNC_BROWSER = "limit_func_browser";

	/**
	 * エクストラ
	 * プリンターカラー機能
	 */
	public static final String EXTRA_LIMIT_FUNC_PRINTER_COLOR = "limit_func_printer_color";

	/**
	 * エクストラ
	 * コピーカラー機能
	 */
	public static final String EXTRA_LIMIT_FUNC_COPY_COLOR = "limit_func_copy_color";

	/**
	 * エクストラ
	 * カード認証利用者
	 */
	public static final String EXTRA_CERTIFICATE_USER = "certificate_user";

	/**
	 * エクストラ
	 * カード認証利用者権限
	 */
	public static final String EXTRA_CERTIFICATE_USER_PERMISSION = "certificateUserPermission";

	/**
	 * エクストラ
	 * ユーザ名変更
	 */
	public static final String EXTRA_USER_NAME_WRITE = "userNameWrite";

	/**
	 * パーミッション
	 * カスタム認証イベント
	 */
	public static final String PERMISSION_AUTH_CUSTOM_EVENT = 
			"jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION";

	/**
	 * パーミッション
	 * カスタム認証コマンド
	 */
	public static final String PERMISSION_AUTH_CUSTOM_CMD = 
			"jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION";

	/**
	 * エクストラ
	 * カスタム認証アプリ名
	 */
	public static final String EXTRA_REQ_APP_NAME = "req_app_name";

	/**
	 * エクストラ
	 * 拡張アプリ制限状態
	 */
	public static final String EXTRA_AUTH_SERVICE_STATE_CHANGED_RESTRICTED_EXT_APPLICATION = "restrictedExtApplication";

	/**
	 * エクストラ
	 * SDKJアプリ制限状態
	 */
	public static final String EXTRA_RESTRICTED_SDKJ_APPLICATION = "restrictedSdkjApplication";

	/**
	 * エクストラ
	 * 各種機能の制限状態
	 */
	public static final String EXTRA_RESTRICT = "restrict";

	/**
	 * エクストラ
	 * プリンター機能
	 */
	public static final String EXTRA_RESTRICTED_FUNC_PRINTER = "restrictedFuncPrinter";

	/**
	 * エクストラ
	 * FAX機能
	 */
	public static final String EXTRA_RESTRICTED_FUNC_FAX = "restrictedFuncFax";

	/**
	 * エクストラ
	 * コピー機能
	 */
	public static final String EXTRA_RESTRICTED_FUNC_COPY = "restrictedFuncCopy";

	/**
	 * エクストラ
	 * スキャン機能
	 */
	public static final String EXTRA_RESTRICTED_FUNC_SCANNER = "restrictedFuncScanner";

	/**
	 * エクストラ
	 * ブラウザ機能
	 */
	public static final String EXTRA_RESTRICTED_FUNC_BROWSER = "restrictedFuncBrowser";

	/**
	 * エクストラ
	 * ドキュメントサーバー機能
	 */
	public static final String EXTRA_RESCTICTED_FUNC_DOCUMENT_SERVER = 
			"restrictedFuncDocumentServer";

	/**
	 * エクストラ
	 * 認証種別
	 */
	public static final String EXTRA_SERVICE = "service";

	/**
	 * エクストラ
	 * リソース
	 */
	public static final String EXTRA_RESOURCE = "resource";

	/**
	 * エクストラ
	 * リクエストタイプ
	 */
	public static final String EXTRA_KIND = "kind";

	/**
	 * エクストラ
	 * 実行状態
	 */
	public static final String EXTRA_STATE = "state";

	/**
	 * エクストラ
	 * トリガー
	 */
	public static final String EXTRA_TRIGGER = "trigger";

	/**
	 * エクストラ
	 * パスワード変更
	 */
	public static final String EXTRA_PASSWORD_WRITE = "passwordWrite";

	/**
	 * エクストラ
	 * シリアルID変更
	 */
	public static final String EXTRA_SERIAL_ID_WRITE = "serialIDWrite";

	/**
	 * エクストラ
	 * ファックス宛先変更
	 */
	public static final String EXTRA_FAX_NUMBER_WRITE = "faxNumberWrite";

	/**
	 * エクストラ
	 * メールアドレス変更
	 */
	public static final String EXTRA_EMAIL_WRITE = "emailWrite";

	/**
	 * エクストラ
	 * ユーザフォルダ変更
	 */
	public static final String EXTRA_FOLDER_PATH_ID_WRITE = "folderPathIdWrite";

	/**
	 * エクストラ
	 * ユーザフォルダパスワード変更
	 */
	public static final String EXTRA_FOLDER_PATH_PASSWORD_WRITE = "folderPathPasswordWrite";

	/**
	 * エクストラ
	 * SMBフォルダ変更
	 */
	public static final String EXTRA_SMB_FOLDER_PATH_WRITE = "smbFolderPathWrite";

	/**
	 * エクストラ
	 * 表示名
	 */
	public static final String EXTRA_DISPLAY_NAME_WRITE = "displayNameWrite";

	/**
	 * エクストラ
	 * 結果
	 */
	public static final String EXTRA_RESULT = "result";

	/**
	 * エクストラ
	 * [シリアルID]
	 */
	public static final String EXTRA_SERIAL_ID = "serialID";

	/**
	 * エクストラ
	 * [ファックス宛先]
	 */
	public static final String EXTRA_FAX_NUMBER = "faxNumber";

	/**
	 * エクストラ
	 * [メールアドレス]
	 */
	public static final String EXTRA_EMAIL = "email";

	/**
	 * エクストラ
	 * [ユーザフォルダ]
	 */
	public static final String EXTRA_FOLDER_PATH_ID = "folderPathId";

	/**
	 * エクストラ
	 * [ユーザフォルダパスワード]
	 */
	public static final String EXTRA_FOLDER_PATH_PASSWORD = "folderPathPassword";

	/**
	 * エクストラ
	 * [SMBフォルダ]
	 */
	public static final String EXTRA_SMB_FOLDER_PATH = "smbFolderPath";

	/**
	 * エクストラ
	 * [表示名]
	 */
	public static final String EXTRA_DISPLAY_NAME = "displayName";

	/**
	 * エクストラ
	 * [課金コード]
	 */
	public static final String EXTRA_BILLING_CODE = "billingCode";

	/**
	 * エクストラ
	 * [課金コードの表示]
	 */
	public static final String EXTRA_BILLING_CODE_LABEL = "billingCodeLabel";

	/**
	 * エクストラ
	 * [パッケージ名]
	 */
	public static final String EXTRA_PACKAGE_NAME = "packageName";

	/**
	 * エクストラ
	 * [ログアウト確認] true:ログアウト実行を確認する。false:ログアウト実行を確認しない
	 */
	public static final String EXTRA_LOGOUT_CONFIRM = "logoutConfirm";

	/**
	 * エクストラ
	 * [ログアウト失敗の理由]
	 */
	public static final String EXTRA_LOGOUT_FAILED_REASON = "logoutFailedReason";

	/**
	 * エクストラ
	 * [ロック]
	 */
	public static final String EXTRA_LOCK_LOGOUT = "lock";

	/**
	 * エクストラ
	 * [外部ログアウト時理由] 
	 * SDKからの外部ログアウトの理由を通知する。EXTERNAL_LOGINが外部認証、EXTERNAL_LOGOUTが外部ログアウトを表す。
	 */
	public static final String EXTRA_CER_STATE_REASON = "reason";

	/**
	 * エクストラ
	 * [外部ログアウト時ユーザID] 
	 * 外部ログアウト発生時のユーザIDが通知される。
	 */
	public static final String EXTRA_CER_STATE_USER_ID = "user_id";

	/**
	 * エクストラ
	 * [外部ログアウト時ユーザ名] 
	 * 外部ログアウト発生時のユーザ名が通知される。
	 */
	public static final String EXTRA_CER_STATE_USER_NAME = "user_name";

	/**
	 * エクストラ
	 * [拡張ユーザ認証情報]
	 */
	public static final String EXTRA_EXTENSION_INFO = "extensionInfo";
	
	/**
	 * エクストラ
	 * [認証失敗の理由]
	 */
	public static final String EXTRA_FAIL_REASON = "failReason";

	/**
	 * エクストラ
	 * [パスワード]
	 */
	public static final String EXTRA_INPUT_PASSWORD = "inputPassword";

	/**
	 * エクストラ
	 * [エラーコード]
	 */
	public static final String EXTRA_ERROR_CODE = "errorCode";

	/**
	 * エクストラ
	 * [無効アプリ一覧]
	 */
	public static final String EXTRA_DISABLE_APP_LIST = "disable_app_list";

	/**
	 * エクストラ
	 * [外部アプリ機能制限]
	 */
	public static final String EXTRA_CER_STATE_LIMIT_FUNC_SDKJ = "limit_func_sdkj";

	/**
	 * エクストラ
	 * [チケット情報の有無] 
	 */
	public static final String EXTRA_CER_STATE_TICKET_INFO_EXIST = "ticket_info_exist";

	/**
	 * エクストラ
	 * [サプリカントデバイス]
	 */
	public static final String EXTRA_SUPPLICANT_DEVICE = "supplicantDevice";

	/**
	 * エクストラ
	 * [リクエスト元］
	 */
	public static final String EXTRA_SUPPLICANT_REQUEST_APPLICATION = "supplicantRequestApplication";

	/**
	 * エクストラ
	 * [端末種別］
	 */
	public static final String EXTRA_SUPPLICANT_TERM_TYPE = "supplicantTermType";

	/**
	 * エクストラ
	 * [ダイアログコマンド］
	 */
	public static final String EXTRA_DIALOG_COMMAND = "dialogCommand";

	/**
	 * エクストラ
	 * [対象Action]
	 */
	public static final String EXTRA_CUSTOM_TARGET = "custom_target";

	/**
	 * エクストラ
	 * [ダイアログタイプ]
	 */
	public static final String EXTRA_DIALOG_TYPE = "dialogType";

	/**
	 * エクストラ
	 * [ロールタイプ]
	 */
	public static final String EXTRA_ROLE_TYPE = "roleType";

	/**
	 * エクストラ
	 * [表示]
	 */
	public static final String EXTRA_DISPLAY = "display";

	/**
	 * エクストラ
	 * [表示]
	 */
	public static final String EXTRA_DISP = "disp";

	/**
	 * エクストラ
	 * [リクエストID]
	 */
	public static final String EXTRA_REQUEST_ID = "requestID";

	/**
	 * エクストラ
	 * [すべて]
	 */
	public static final String EXTRA_VALUE_ALL = "all";

	/**
	 * キー
	 * [製品ID]
	 */
	public static final String KEY_PRODUCT_ID = "productid";

	/**
	 * キー
	 * [カラーモード]
	 */
	public static final String KEY_COLOR_MODE = "colormode";

	/**
	 * キー
	 * [有効]
	 */
	public static final String KEY_ENABLE = "enable";

	/**
	 * エクストラ
	 * [認証画面表示状態]
	 */
	public static final String EXTRA_KEY_NOTIFY_AUTH_SCREEN_DISP_STATUS_DISP_STATE = 
			"dispState";

	/**
	 * エクストラ
	 * [ログイン可否]
	 */
	public static final String EXTRA_KEY_NOTIFY_AUTH_SCREEN_DISP_STATUS_LOGIN_AVAILABLE = 
			"loginAvailable";

	/**
	 * エクストラ
	 * ボタン種別
	 */
	public static final String EXTRA_BUTTON_TYPE = "buttonType";

	/**
	 * 値
	 * 外部ログアウトの理由
	 */
	public static final String CER_STATE_REASON_EQ_LOGOUT = "EXTERNAL_LOGOUT";

	/**
	 * 値
	 * 外部ログインの理由
	 */
	public static final String CER_STATE_REASON_EQ_LOGIN = "EXTERNAL_LOGIN";
	
	/**
	 * エクストラ
	 * リクエストID
	 */
	public static final String EXTRA_GET_ACL_LIST_REQUEST_ID = "REQUEST_ID";

	/**
	 * エクストラ
	 * 言語
	 */
	public static final String EXTRA_GET_ACL_LIST_LANGUAGE = "LANGUAGE";
	
	/**
	 * エクストラ
	 * 結果のリクエストID
	 */
	public static final String EXTRA_GET_ACL_LIST_RESULT_REQUEST_ID = "REQUEST_ID";

	/**
	 * エクストラ
	 * 権限情報
	 */
	public static final String EXTRA_GET_ACL_LIST_RESULT_ACL_INFO = "ACL_INFO";

	/**
	 * エクストラ
	 * 認証デバイス
	 */
	public static final String EXTRA_AUTH_DEVICE = "auth_device";

	/**
	 * Keys for the login user info response. "result", "error", "userID" and "userName" have the
	 * same values as EXTRA_RESULT, EXTRA_ERROR, EXTRA_USER_ID and EXTRA_USER_NAME, so either
	 * constant reads the same bundle entry. Renaming one constant's value does not update the
	 * other.
	 */
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESULT = "result";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_ERROR = "error";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_USER_ID = "userID";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_USER_NAME = "userName";
	/**
	 * No other constant in this class has the value "userPermission", so only this field can read
	 * that entry.
	 */
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_USER_PERMISSION = "userPermission";
	/**
	 * This value and the next four are the same strings as EXTRA_USER_ADMIN_PERMISSION,
	 * EXTRA_MACHINE_ADMIN_PERMISSION, EXTRA_NETWORK_ADMIN_PERMISSION, EXTRA_SUPERVISOR_PERMISSION
	 * and EXTRA_DOCUMENT_ADMIN_PERMISSION, each in the same order.
	 */
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_USER_ADMIN_PERMISSION = "userAdminPermission";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_MACHIME_ADMIN_PERMISSION = "machineAdminPermission";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_NETWORK_ADMIN_PERMISSION = "networkAdminPermission";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_SUPERVISOR_PERMISSION = "supervisorPermission";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_DOCUMENT_ADMIN_PERMISSION = "documentAdminPermission";
	/**
	 * This is the same string as EXTRA_AUTH_SERVICE_STATE_CHANGED_RESTRICTED_EXT_APPLICATION, so
	 * that constant and this one read the same entry.
	 */
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_EXT_APPLICATION = "restrictedExtApplication";
	/**
	 * The next six values start with "restrictedFucn". The EXTRA_RESTRICTED_FUNC_* keys start with
	 * "restrictedFunc", so the two sets never match. For example, "restrictedFucnBrowser" is not
	 * equal to "restrictedFuncBrowser", and you cannot use one constant in place of the other.
	 */
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_FUNC_BROWSER = "restrictedFucnBrowser";
	/**
	 * The value ends in "Copier", while EXTRA_RESTRICTED_FUNC_COPY ends in "Copy". The two keys
	 * differ by more than the "Fucn" part.
	 */
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_FUNC_COPIER = "restrictedFucnCopier";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_FUNC_DOCUMENT_SERVER = "restrictedFucnDocumentServer";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_FUNC_FAX = "restrictedFucnFax";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_FUNC_PRINTER = "restrictedFucnPrinter";
	public static final String EXTRA_LOGIN_USER_INFO_RESPONSE_RESTRICTED_FUNC_SCANNER = "restrictedFucnScanner";

	/**
	 * Keys for the custom UI one-shot login request. "password" equals EXTRA_PASSWORD. "user_id"
	 * and "extension_info" differ from EXTRA_USER_ID ("userID") and EXTRA_EXTENSION_INFO
	 * ("extensionInfo").
	 */
	public static final String EXTRA_CUSTOM_UI_REQ_ONESHOT_AUTH_LOGIN_USER_ID = "user_id";
	public static final String EXTRA_CUSTOM_UI_REQ_ONESHOT_AUTH_LOGIN_PASSWORD = "password";
	public static final String EXTRA_CUSTOM_UI_REQ_ONESHOT_AUTH_LOGIN_EXTENSION_INFO = "extension_info";
	/**
	 * Same string as EXTRA_STATE and EXTRA_CER_STATE_REASON's neighbour keys are not involved;
	 * this one is interchangeable only with EXTRA_STATE.
	 */
	public static final String EXTRA_CUSTOM_UI_SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED_STATE = "state";
	public static final String EXTRA_CUSTOM_UI_SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED_ERROR_CODE = "error_code";

	/**
	 * The one-shot request carries two different package keys, "package_name" and
	 * "result_package_name". They are distinct strings, so both can be present in one bundle
	 * without overwriting each other.
	 */
	public static final String EXTRA_REQ_ONESHOT_AUTH_PACKAGE_NAME = "package_name";
	public static final String EXTRA_REQ_ONESHOT_AUTH_RESULT_PACKAGE_NAME = "result_package_name";

	/**
	 * Keys for the one-shot result. "package_name" here is the same string as the request's
	 * package key, so code that reads both with the wrong constant still gets the right entry.
	 * "user_id" matches EXTRA_CER_STATE_USER_ID.
	 */
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_ENTRY_ID = "entry_id";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_RESULT = "result";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_PACKAGE_NAME = "package_name";
	/**
	 * "auth_token" appears only here in this class, so no other constant reads this entry.
	 */
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_TOKEN = "auth_token";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_USER_ID = "user_id";

	/**
	 * Each permission key in this block is snake_case and ends in "_permission". For example,
	 * "user_admin_permission" does not equal EXTRA_USER_ADMIN_PERMISSION's "userAdminPermission",
	 * so the camelCase constants cannot read a one-shot result.
	 */
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_SCANNER_PERMISSION = "scanner_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_FAX_PERMISSION = "fax_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_COPIER_PERMISSION = "copier_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_DOCUMENT_SERVER_PERMISSION = "document_server_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_PRINTER_PERMISSION = "printer_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_USER_ADMIN_PERMISSION = "user_admin_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_MACHINE_ADMIN_PERMISSION = "machine_admin_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_NETWORK_ADMIN_PERMISSION = "network_admin_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_SUPERVISOR_PERMISSION = "supervisor_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_DOCUMENT_ADMIN_PERMISSION = "document_admin_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_BROWSER_PERMISSION = "browser_permission";
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_CERTIFICATE_USER_PERMISSION = "certificate_user_permission";
	/**
	 * This key ends in "sdkj_permissions", plural, unlike every other key in this block. A key
	 * built by appending "_permission" to "sdkj" would give "sdkj_permission", which does not
	 * match this entry.
	 */
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_SDKJ_PERMISSION = "sdkj_permissions";
	/**
	 * "reason" is the same string as EXTRA_CER_STATE_REASON, so either constant reads this entry.
	 */
	public static final String EXTRA_SYS_RES_ONESHOT_AUTH_REASON = "reason";

	/**
	 * These values repeat the one-shot request keys exactly. "package_name" and
	 * "result_package_name" are the same strings, so either pair of constants works on the cancel
	 * request.
	 */
	public static final String EXTRA_REQ_CANCEL_ONESHOT_AUTH_PACKAGE_NAME = "package_name";
	public static final String EXTRA_REQ_CANCEL_ONESHOT_AUTH_RESULT_PACKAGE_NAME = "result_package_name";

	/**
	 * The cancel result reuses "result" and "package_name". A bundle therefore holds one entry for
	 * each, whichever constant wrote it.
	 */
	public static final String EXTRA_SYS_RES_CANCEL_ONESHOT_AUTH_RESULT = "result";
	public static final String EXTRA_SYS_RES_CANCEL_ONESHOT_AUTH_PACKAGE_NAME = "package_name";

	/**
	 * The billing code support response uses "support", a value that appears only here in this
	 * class.
	 */
	public static final String EXTRA_SYS_RES_GET_BILLING_CODE_SUPPORT = "support";

	/**
	 * Keys for the custom auth settings get exchange. "request_package_name" and "package_name"
	 * are separate entries. "request_id" is snake_case and differs from EXTRA_REQUEST_ID
	 * ("requestID") and EXTRA_GET_ACL_LIST_REQUEST_ID ("REQUEST_ID").
	 */
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_RESULT = "result";
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_REQUEST_PACKAGE_NAME = "request_package_name";
	/**
	 * "next_package_name" exists only in this get group. The set group below has no matching key.
	 */
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_NEXT_PACKAGE_NAME = "next_package_name";
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_PACKAGE_NAME = "package_name";
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_REQUEST_ID = "request_id";
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_ERROR_CODE = "error_code";
	/**
	 * "is_simple_auth" is the same string in the get and set groups, so the constants from either
	 * group read the same entry.
	 */
	public static final String EXTRA_REQ_GET_CUSTOM_AUTH_SETTINGS_IS_SIMPLE_AUTH = "is_simple_auth";

	/**
	 * The set group repeats the get group's values, except that it has no "next_package_name".
	 * Each pair with the same suffix, such as RESULT or ERROR_CODE, is interchangeable.
	 */
	public static final String EXTRA_REQ_SET_CUSTOM_AUTH_SETTINGS_RESULT = "result";
	public static final String EXTRA_REQ_SET_CUSTOM_AUTH_SETTINGS_REQUEST_PACKAGE_NAME = "request_package_name";
	public static final String EXTRA_REQ_SET_CUSTOM_AUTH_SETTINGS_PACKAGE_NAME = "package_name";
	public static final String EXTRA_REQ_SET_CUSTOM_AUTH_SETTINGS_REQUEST_ID = "request_id";
	/**
	 * "error_code" matches the custom UI state change key and the get group's key, but not
	 * EXTRA_ERROR_CODE ("errorCode").
	 */
	public static final String EXTRA_REQ_SET_CUSTOM_AUTH_SETTINGS_ERROR_CODE = "error_code";
	public static final String EXTRA_REQ_SET_CUSTOM_AUTH_SETTINGS_IS_SIMPLE_AUTH = "is_simple_auth";

	/**
	 * The custom auth app existence request reads its package from "package_name", the same string
	 * the one-shot and settings keys use.
	 */
	public static final String EXTRA_START_ASK_CUSTOM_AUTH_APP_EXISTNCE_PACKAGE_NAME = "package_name";
	
	/**
	 * "oneshot_auth_screen_restrict" appears only here in this class. No other constant reads this
	 * entry.
	 */
	public static final String EXTRA_ONESHOT_AUTH_SCREEN_RESTRICT = "oneshot_auth_screen_restrict";
}
