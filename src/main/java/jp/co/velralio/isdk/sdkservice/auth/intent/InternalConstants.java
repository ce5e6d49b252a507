/*
 * Declares action strings and extra keys for auth broadcasts that sit alongside the public set in
 * Constants: detailed setting queries, one-shot authentication with its cancel, and login-screen
 * display control. Request and response actions pair up by name, REQ_ with SYS_RES_. Every key is
 * a plain string, and most of them equal a key in Constants.
 */
package jp.co.velralio.isdk.sdkservice.auth.intent;

public class InternalConstants {
    /**
     * Same string as Constants.ACTION_GET_AUTH_SETTING with _DETAIL appended; because actions
     * match exactly, it is a separate action.
     */
    public static final String ACTION_GET_AUTH_SETTING_DETAIL = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL";
    
    public static final String ACTION_SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL";
    
    public static final String ACTION_REQ_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.REQ_ONESHOT_AUTH";  
    public static final String ACTION_SYS_RES_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_ONESHOT_AUTH";
    public static final String EXTRA_REQ_ONESHOT_AUTH_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_RESULT = "RESULT";
    /**
     * REASON and AUTH_TOKEN are the only one-shot response keys with no equal in Constants.
     */
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_REASON = "REASON";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_TOKEN = "AUTH_TOKEN";
    /**
     * From here through SDKJ_APPLICATION_PERMISSIONS, each value is identical to the Constants key
     * with the same suffix, so one reader can parse both kinds of response.
     */
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_USER_ID = "USER_ID";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_COPIER_PERMISSION = "COPIER_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_PRINTER_PERMISSION = "PRINTER_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_SCANNER_PERMISSION = "SCANNER_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_FAX_PERMISSION = "FAX_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_BROWSER_PERMISSION = "BROWSER_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_DOCUMENT_ADMIN_PERMISSION = "DOCUMENT_ADMIN_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_USER_ADMIN_PERMISSION = "USER_ADMIN_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_MACHINE_ADMIN_PERMISSION = "MACHINE_ADMIN_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_NETWORK_ADMIN_PERMISSION = "NETWORK_ADMIN_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_SUPERVISOR_PERMISSION = "SUPERVISOR_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_CERTIFICATE_USER_PERMISSION = "CERTIFICATE_USER_PERMISSION";
    public static final String EXTRA_SYS_RES_ONESHOT_AUTH_SDKJ_APPLICATION_PERMISSIONS = "SDKJ_APPLICATION_PERMISSIONS";
    
    /**
     * Lives in the auth namespace, so it is a different action from
     * custom.ui.REQ_CANCEL_ONESHOT_AUTH, which CustomUiAppBroadcastReceiver dispatches.
     */
    public static final String ACTION_REQ_CANCEL_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.REQ_CANCEL_ONESHOT_AUTH";    
    public static final String ACTION_SYS_RES_CANCEL_ONESHOT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_CANCEL_ONESHOT_AUTH";
    public static final String EXTRA_REQ_CANCEL_ONESHOT_AUTH_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_SYS_RES_CANCEL_ONESHOT_AUTH_RESULT = "RESULT";
    
    /**
     * The login-screen display actions also use the auth namespace, and none of them has a branch
     * in CustomUiAppBroadcastReceiver.
     */
    public static final String ACTION_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.DISPLAY_LOGIN_SCREEN";    
    public static final String ACTION_CANCEL_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.CANCEL_DISPLAY_LOGIN_SCREEN";

    public static final String ACTION_NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN";
}
