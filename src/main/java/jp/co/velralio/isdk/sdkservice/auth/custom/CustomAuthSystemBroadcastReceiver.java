/*
 * Dispatches broadcasts from the auth system to the custom-auth handlers. onReceive compares the
 * intent action against fixed action strings and passes the context and intent, unchanged, to a
 * handler. The external-auth request and its result response go to CustomLogicManager, and every
 * other known action goes to CustomUiManager. The three public action arrays together list exactly
 * the thirteen actions that onReceive has a branch for. The receiver keeps no state of its own, so
 * each broadcast is handled independently through the managers' singletons.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.auth.custom.logic.CustomLogicManager;
import jp.co.velralio.isdk.sdkservice.auth.custom.ui.CustomUiManager;

/**
 * BroadcastReceiver for authentication processing if using authentication customized screen application.
 */
public class CustomAuthSystemBroadcastReceiver extends BroadcastReceiver {

    /**
     * Permission name exposed for use with this receiver; onReceive itself never checks it.
     */
    public static final String RECEIVER_PERMISSION = "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION";

    /**
     * Prepended to every log message from this receiver so its lines can be told apart under the
     * shared SdkServ tag.
     */
    private static final String PREFIX = "CTA:SYS:";

    private static final String TAG = "SdkServ";

    /**
     * Eight auth-system actions. EXTERNAL_AUTH_RESULT_RESPONSE is routed to CustomLogicManager and
     * each of the others to CustomUiManager.
     */
    public static final String[] actions = new String[]{
            "jp.co.velralio.advop.auth.EXTERNAL_AUTH_RESULT_RESPONSE",
            "jp.co.velralio.advop.authentication.AUTH_SERVICE_STATE_CHANGED",
            "jp.co.velralio.advop.auth.INTERNAL_AUTH_RESULT",
            "jp.co.velralio.advop.auth.INTERNAL_LOGOUT_RESULT",
            "jp.co.velralio.advop.auth.CANCEL_REQUEST_INTERNAL_AUTH_RESULT",
            "jp.co.velralio.advop.auth.DISPLAY_CUSTOM_AUTH_DIALOG",
            "jp.co.velralio.advop.auth.RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG_RESPONSE",
            "jp.co.velralio.advop.auth.AUTH_SCREEN_RESTRICT_STATUS_CHANGED"};

    /**
     * Four further actions, all routed to CustomUiManager; they are kept apart from actions, but
     * onReceive treats them the same way.
     */
    public static final String[] g2actions = new String[]{
            "jp.co.velralio.advop.auth.SYS_RES_CHANGE_BILLING_CODE",
            "jp.co.velralio.advop.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED",
            "jp.co.velralio.advop.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN",
            "jp.co.velralio.advop.auth.SYS_RES_GET_BILLING_CODE_SUPPORT"};

    /**
     * The one action routed to CustomLogicManager.handleRequestExternalAuth, which relays it to
     * the custom app.
     */
    public static final String[] externalActions = new String[]{
            "jp.co.velralio.advop.auth.REQUEST_EXTERNAL_AUTH"};

    /**
     * When receiving broadcast, processing event is notified to the auth custom manager.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action cannot be matched to any handler, so it is logged as an
        // error and dropped.
        if (action == null) {
            Log.e(TAG, PREFIX + "onReceive action:null");
            return;
        }
        Log.i(TAG, PREFIX + "action:" + action);
        // Matching is exact and case-sensitive, and branch order has no effect because the actions
        // are distinct. A new action needs both an array entry and a branch here, or it falls
        // through to the warning below.
        if (action.equals("jp.co.velralio.advop.auth.REQUEST_EXTERNAL_AUTH")) {
            CustomLogicManager.getInstance().handleRequestExternalAuth(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.EXTERNAL_AUTH_RESULT_RESPONSE")) {
            CustomLogicManager.getInstance().handleExternalAuthResultAccepted(context, intent);
        } else if (action.equals("jp.co.velralio.advop.authentication.AUTH_SERVICE_STATE_CHANGED")) {
            CustomUiManager.getInstance().handleAuthServiceStateChanged(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.DISPLAY_CUSTOM_AUTH_DIALOG")) {
            CustomUiManager.getInstance().handleDisplayCustomDialog(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG_RESPONSE")) {
            CustomUiManager.getInstance().handleReturnInputDataFromCustomDialogResponse(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.INTERNAL_AUTH_RESULT")) {
            CustomUiManager.getInstance().handleInternalAuthResult(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.INTERNAL_LOGOUT_RESULT")) {
            CustomUiManager.getInstance().handleLogoutResult(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.CANCEL_REQUEST_INTERNAL_AUTH_RESULT")) {
            CustomUiManager.getInstance().handleCancelRequsetInternalAuthResult(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.AUTH_SCREEN_RESTRICT_STATUS_CHANGED")) {
            CustomUiManager.getInstance().handleAuthScreenRestrictStatusChanged(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.SYS_RES_CHANGE_BILLING_CODE")) {
            CustomUiManager.getInstance().handleSysResChangeBillingCode(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED")) {
            CustomUiManager.getInstance().handleSysNotifyOneshotStateChanged(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN")) {
            CustomUiManager.getInstance().handleSysNotifyForceDispAuthScreen(context, intent);
        } else if (action.equals("jp.co.velralio.advop.auth.SYS_RES_GET_BILLING_CODE_SUPPORT")) {
            CustomUiManager.getInstance().handleSysResGetBillingCodeSupport(context, intent);
        } else {
            // Reached only for actions outside the three arrays; these are logged as a warning and
            // otherwise ignored.
            Log.w(TAG, PREFIX + "onReceive action:" + action);
        }
    }
}
