/*
 * Declares the public vocabulary of the auth broadcasts: full action strings in the auth
 * namespace, plus bare extra keys used inside their Intents. It holds only string constants, with
 * no state or behaviour. Several extra values are repeated word for word in the sibling
 * InternalConstants of this package, so either constant reads the same Bundle entry.
 */
package jp.co.velralio.isdk.sdkservice.auth.intent;

public class Constants {

    // Source for Receive Intent
    public static final String ACTION_GET_AUTH_SETTING = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING";
    public static final String ACTION_GET_AUTH_STATE = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE";
    public static final String ACTION_LOCK_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT";
    public static final String ACTION_UNLOCK_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT";
    public static final String ACTION_SYS_NOTIFY_AUTH_STATE_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";
    public static final String ACTION_SYS_NOTIFY_AUTH_SETTING_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED";
    public static final String ACTION_SYS_NOTIFY_BILLING_CODE_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_BILLING_CODE_CHANGED";
    /**
     * Request and response actions are named in pairs: REQUEST_LOGIN_USER_INFO with
     * SYS_RES_LOGIN_USER_INFO, and REQ_BILLING_CODE below with SYS_RES_BILLING_CODE.
     */
    public static final String ACTION_REQUEST_LOGIN_USER_INFO = "jp.co.velralio.isdk.sdkservice.auth.REQUEST_LOGIN_USER_INFO";
    public static final String ACTION_SYS_RES_LOGIN_USER_INFO = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO";
    public static final String ACTION_REQ_BILLING_CODE = "jp.co.velralio.isdk.sdkservice.auth.REQ_BILLING_CODE";
    public static final String ACTION_SYS_RES_BILLING_CODE = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_BILLING_CODE";

    // Extra names
    public static final String EXTRA_LOCK_KEY = "LOCK_KEY";
    /**
     * RESULT is also the value of both response-result keys in InternalConstants.
     */
    public static final String EXTRA_RESULT = "RESULT";
    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_USER_NAME = "USER_NAME";
    public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_DISPLAY = "DISPLAY";
    public static final String EXTRA_BILLING_CODE = "BILLING_CODE";
    public static final String EXTRA_BILLING_CODE_LABEL = "BILLING_CODE_LABEL";

    /**
     * Six availability flags, one per function: copier, printer, scanner, fax, browser and
     * document server.
     */
    public static final String EXTRA_IS_COPIER_AVAILABLE = "IS_COPIER_AVAILABLE";
    public static final String EXTRA_IS_PRINTER_AVAILABLE = "IS_PRINTER_AVAILABLE";
    public static final String EXTRA_IS_SCANNER_AVAILABLE = "IS_SCANNER_AVAILABLE";
    public static final String EXTRA_IS_FAX_AVAILABLE = "IS_FAX_AVAILABLE";
    public static final String EXTRA_IS_BROWSER_AVAILABLE = "IS_BROWSER_AVAILABLE";
    public static final String EXTRA_IS_DOCUMENT_SERVER_AVAILABLE = "IS_DOCUMENT_SERVER_AVAILABLE";

    /**
     * Per-function auth keys; unlike the availability group, this one splits out copier colour and
     * adds user and administrator roles.
     */
    public static final String EXTRA_COPIER_AUTH = "COPIER_AUTH";
    public static final String EXTRA_COPIER_COLOR_AUTH = "COPIER_COLOR_AUTH";
    public static final String EXTRA_PRINTER_AUTH = "PRINTER_AUTH";
    public static final String EXTRA_SCANNER_AUTH = "SCANNER_AUTH";
    public static final String EXTRA_FAX_AUTH = "FAX_AUTH";
    public static final String EXTRA_BROWSER_AUTH = "BROWSER_AUTH";
    public static final String EXTRA_USER_AUTH = "USER_AUTH";
    public static final String EXTRA_MACHINE_ADMIN_AUTH = "MACHINE_ADMIN_AUTH";
    public static final String EXTRA_NETWORK_ADMIN_AUTH = "NETWORK_ADMIN_AUTH";
    public static final String EXTRA_DOCUMENT_ADMIN_AUTH = "DOCUMENT_ADMIN_AUTH";
    public static final String EXTRA_USER_ADMIN_AUTH = "USER_ADMIN_AUTH";
    public static final String EXTRA_DOCUMENT_SERVER_AUTH = "DOCUMENT_SERVER_AUTH";
    public static final String EXTRA_SDKJ_APPLICATION_AUTH = "SDKJ_APPLICATION_AUTH";

    /**
     * Plural key for SDKJ applications, kept apart from the per-function flags above.
     */
    public static final String EXTRA_SDKJ_APPLICATION_AVAILABILITIES = "SDKJ_APPLICATION_AVAILABILITIES";

    /**
     * Permission keys; the plain ones reuse the exact strings of the one-shot auth response keys
     * in InternalConstants, while the colour-mode and colour-availabilities keys have no one-shot
     * counterpart.
     */
    public static final String EXTRA_COPIER_PERMISSION = "COPIER_PERMISSION";
    public static final String EXTRA_COPIER_COLOR_MODE_PERMISSION = "COPIER_COLOR_MODE_PERMISSION";
    public static final String EXTRA_COPIER_COLOR_AVAILABILITIES = "COPIER_COLOR_AVAILABILITIES";
    public static final String EXTRA_PRINTER_PERMISSION = "PRINTER_PERMISSION";
    public static final String EXTRA_PRINTER_COLOR_MODE_PERMISSION = "PRINTER_COLOR_MODE_PERMISSION";
    public static final String EXTRA_PRINTER_COLOR_AVAILABILITIES = "PRINTER_COLOR_AVAILABILITIES";
    public static final String EXTRA_SCANNER_PERMISSION = "SCANNER_PERMISSION";
    public static final String EXTRA_FAX_PERMISSION = "FAX_PERMISSION";
    public static final String EXTRA_BROWSER_PERMISSION = "BROWSER_PERMISSION";
    public static final String EXTRA_USER_ADMIN_PERMISSION = "USER_ADMIN_PERMISSION";
    public static final String EXTRA_MACHINE_ADMIN_PERMISSION = "MACHINE_ADMIN_PERMISSION";
    public static final String EXTRA_NETWORK_ADMIN_PERMISSION = "NETWORK_ADMIN_PERMISSION";
    public static final String EXTRA_DOCUMENT_ADMIN_PERMISSION = "DOCUMENT_ADMIN_PERMISSION";
    public static final String EXTRA_SUPERVISOR_PERMISSION = "SUPERVISOR_PERMISSION";
    public static final String EXTRA_DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
    public static final String EXTRA_SDKJ_APPLICATION_PERMISSIONS = "SDKJ_APPLICATION_PERMISSIONS";

    public static final String EXTRA_DISABLE_APP_LIST = "DISABLE_APP_LIST";

    /**
     * Two login status keys, one general and one for SDKJ external login.
     */
    public static final String EXTRA_LOGIN_STATUS = "LOGIN_STATUS";
    public static final String EXTRA_SDKJ_EXTERNAL_LOGIN_STATUS = "SDKJ_EXTERNAL_LOGIN_STATUS";

    /**
     * Kept outside the permission block above, yet its value equals
     * InternalConstants.EXTRA_SYS_RES_ONESHOT_AUTH_CERTIFICATE_USER_PERMISSION.
     */
    public static final String EXTRA_CERTIFICATE_USER_PERMISSION = "CERTIFICATE_USER_PERMISSION";
}
