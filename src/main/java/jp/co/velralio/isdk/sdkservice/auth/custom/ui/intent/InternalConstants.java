/*
 * Holds action names for showing the auth screen and the extra key for its display state, all in
 * the custom.ui namespace.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.ui.intent;

public class InternalConstants {

    // Internal Constants
    public static final String ACTION_NOTIFY_AUTH_SCREEN_DISP_STATE = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_AUTH_SCREEN_DISP_STATE";
    /**
     * Unlike the two actions around it, this one has no branch in CustomUiAppBroadcastReceiver.
     */
    public static final String ACTION_SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN";
    public static final String ACTION_NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN";

    public static final String EXTRA_DISP_STATE = "DISP_STATE";
}
