/*
 * Collects Intent action names and extra keys as public static final String constants, so the code
 * that sends these intents and the code that reads them use one spelling. Action values carry the
 * full package-qualified prefix. Every extra key's value is its constant name minus the EXTRA_
 * prefix. Because they are compile-time constants, callers inline the values, so changing one
 * requires rebuilding every class that uses it.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.logic.intent;

/**
 * extra key, action定義
 *
 */
public class Constants {

	// action
	public static final String ACTION_SYS_REQ_EXTERNAL_AUTH = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH";
	/**
	 * Pairs with the SYS_REQ action above; the two values differ only in the SYS_REQ versus RES
	 * segment after the last dot.
	 */
	public static final String ACTION_RES_EXTERNAL_AUTH = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH";
	public static final String ACTION_SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT";
	/**
	 * GET_ACL_LIST and GET_ACL_LIST_RESULT differ only by the _RESULT suffix, and EXTRA_ACL_INFO
	 * at the end of the class is the single key in the acl group.
	 */
	public static final String ACTION_GET_ACL_LIST = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.GET_ACL_LIST";
	public static final String ACTION_GET_ACL_LIST_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.GET_ACL_LIST_RESULT";
	// extra key(base)
	public static final String EXTRA_REQUEST_ID = "REQUEST_ID";
	/**
	 * Base keys: these seven are listed apart from the user-data groups that follow.
	 */
	public static final String EXTRA_LANGUAGE = "LANGUAGE";
	public static final String EXTRA_EXTENSION_INFO = "EXTENSION_INFO";
	public static final String EXTRA_SUPPLICANT_REQUEST_APPLICATION = "SUPPLICANT_REQUEST_APPLICATION";
	public static final String EXTRA_SUPPLICANT_TERM_TYPE = "SUPPLICANT_TERM_TYPE";
	public static final String EXTRA_SUPPLICANT_DEVICE = "SUPPLICANT_DEVICE";
	/**
	 * The value "RESULT" is the same string that the tracking receiver writes as a literal into
	 * its broadcast result extras.
	 */
	public static final String EXTRA_ERROR = "ERROR";
	public static final String EXTRA_RESULT = "RESULT";
	// extra key(user data: master user)
	public static final String EXTRA_SERIAL_ID = "SERIAL_ID";
	/**
	 * USER_ID is kept as a key separate from SERIAL_ID and DISPLAY_NAME.
	 */
	public static final String EXTRA_USER_ID = "USER_ID";
	/**
	 * PASSWORD here and FOLDER_AUTH_PASSWORD below are separate keys, so a sender fills each one
	 * on its own.
	 */
	public static final String EXTRA_PASSWORD = "PASSWORD";
	public static final String EXTRA_USER_NAME = "USER_NAME";
	public static final String EXTRA_EMAIL = "EMAIL";
	public static final String EXTRA_FAX_NUMBER = "FAX_NUMBER";
	public static final String EXTRA_ROLE_TYPE = "ROLE_TYPE";
	public static final String EXTRA_DISPLAY_NAME = "DISPLAY_NAME";
	/**
	 * BILLING_CODE and BILLING_CODE_LABEL are separate keys with no OVERWRITE_ counterpart in the
	 * update-option group.
	 */
	public static final String EXTRA_BILLING_CODE = "BILLING_CODE";
	public static final String EXTRA_BILLING_CODE_LABEL = "BILLING_CODE_LABEL";
	public static final String EXTRA_PRIORITY_FUNCTION_ID = "PRIORITY_FUNCTION_ID";
	/**
	 * SMB_FOLDER_PATH, FOLDER_AUTH_ID and FOLDER_AUTH_PASSWORD form a trio, and each of the three
	 * has an OVERWRITE_ twin.
	 */
	public static final String EXTRA_SMB_FOLDER_PATH = "SMB_FOLDER_PATH";
	public static final String EXTRA_FOLDER_AUTH_ID = "FOLDER_AUTH_ID";
	public static final String EXTRA_FOLDER_AUTH_PASSWORD = "FOLDER_AUTH_PASSWORD";
	// extra key(user data: protected user)
	public static final String EXTRA_PRINTER_PERMISSION = "PRINTER_PERMISSION";
	/**
	 * Six keys in this group end in _PERMISSION, one per function area.
	 * SDKJ_APPLICATION_PERMISSIONS and DISABLE_APP_LIST have different name forms. The value type
	 * stored under each key is chosen by the code that puts it.
	 */
	public static final String EXTRA_SCANNER_PERMISSION = "SCANNER_PERMISSION";
	public static final String EXTRA_FAX_PERMISSION = "FAX_PERMISSION";
	public static final String EXTRA_COPIER_PERMISSION = "COPIER_PERMISSION";
	public static final String EXTRA_BROWSER_PERMISSION = "BROWSER_PERMISSION";
	public static final String EXTRA_DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
	public static final String EXTRA_SDKJ_APPLICATION_PERMISSIONS = "SDKJ_APPLICATION_PERMISSIONS";
	public static final String EXTRA_DISABLE_APP_LIST = "DISABLE_APP_LIST";
	// extra key(user data: update user option)
	public static final String EXTRA_OVERWRITE_SERIAL_ID = "OVERWRITE_SERIAL_ID";
	/**
	 * Each of the nine OVERWRITE_ keys matches a master-user key above. USER_ID, ROLE_TYPE,
	 * BILLING_CODE, BILLING_CODE_LABEL and PRIORITY_FUNCTION_ID have no overwrite key.
	 */
	public static final String EXTRA_OVERWRITE_USER_NAME = "OVERWRITE_USER_NAME";
	public static final String EXTRA_OVERWRITE_PASSWORD = "OVERWRITE_PASSWORD";
	public static final String EXTRA_OVERWRITE_EMAIL = "OVERWRITE_EMAIL";
	public static final String EXTRA_OVERWRITE_FAX_NUMBER = "OVERWRITE_FAX_NUMBER";
	public static final String EXTRA_OVERWRITE_SMB_FOLDER_PATH = "OVERWRITE_SMB_FOLDER_PATH";
	public static final String EXTRA_OVERWRITE_FOLDER_AUTH_ID = "OVERWRITE_FOLDER_AUTH_ID";
	public static final String EXTRA_OVERWRITE_FOLDER_AUTH_PASSWORD = "OVERWRITE_FOLDER_AUTH_PASSWORD";
	public static final String EXTRA_OVERWRITE_DISPLAY_NAME = "OVERWRITE_DISPLAY_NAME";
	// extra key(acl)
	public static final String EXTRA_ACL_INFO = "ACL_INFO";

}
