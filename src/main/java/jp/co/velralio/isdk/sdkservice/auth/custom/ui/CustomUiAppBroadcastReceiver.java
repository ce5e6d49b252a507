/*
 * Receives custom login UI broadcasts and routes each one by exact action string to a handler on
 * the object returned by CustomUiManager.getInstance(), passing along the Context and Intent. Each
 * of the thirteen strings in actions and g2actions has a branch. An Intent with no action, or with
 * any other action, is only logged. The two query actions also give their handler the broadcast's
 * result extras, so a reply can travel back through an ordered broadcast.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CustomUiAppBroadcastReceiver extends BroadcastReceiver {

    /**
     * All of this receiver's log output uses this tag, and every message starts with PREFIX so its
     * lines can be picked out of the shared tag.
     */
    private final static String TAG = "SdkServ";
    private final static String PREFIX = "CUI:APR:";

    /**
     * Permission name published as a constant; onReceive itself does not read it.
     */
    public static final String RECEIVER_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";

    /**
     * First group of six handled actions; the last two are the ones whose handlers receive result
     * extras.
     */
    public static final String[] actions = {
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_LOGIN",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.RES_DISP_ADDITIONAL_AUTH_DIALOG",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.GET_AUTH_SERVICE_STATE",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.GET_RESTRICT_DISP_AUTH_SCREEN_STATUS" };

    /**
     * Second group of seven handled actions; two of them equal constants in
     * custom.ui.intent.InternalConstants.
     */
    public static final String[] g2actions = {
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_AUTH_SCREEN_DISP_STATE",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CHANGE_BILLING_CODE",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_ONESHOT_AUTH_LOGIN",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH_LOGIN",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN",
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_GET_BILLING_CODE_SUPPORT" };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before any equals call, because calling action.equals on a null action would
        // throw NullPointerException.
        if (action == null) {
            Log.e(TAG, PREFIX + "onReceive action:" + "null");
            return;
        }
        Log.i(TAG, PREFIX + "onReceive action:" + action);
        // Branches compare exact, case-sensitive strings in order; the thirteen strings are
        // distinct, so a known action runs exactly one handler.
        if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN")) {
            CustomUiManager.getInstance().handleReqLogin(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_LOGIN")) {
            CustomUiManager.getInstance().handleReqCancelLogin(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT")) {
            CustomUiManager.getInstance().handleReqLogout(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.RES_DISP_ADDITIONAL_AUTH_DIALOG")) {
            CustomUiManager.getInstance().handleResDispAdditionalAuthDialog(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.GET_AUTH_SERVICE_STATE")) {
            // getResultExtras(true) creates an empty Bundle when none exists, so the handler
            // always gets a non-null Bundle to fill; in an ordered broadcast its entries reach
            // later receivers and the sender's final result receiver.
            Bundle resultExtras = getResultExtras(true);
            CustomUiManager.getInstance().handleGetAuthServiceState(context, intent, resultExtras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.GET_RESTRICT_DISP_AUTH_SCREEN_STATUS")) {
            // Same result-extras path as the auth service state query above.
            Bundle resultExtras = getResultExtras(true);
            CustomUiManager.getInstance().handleGetRestrictDispAuthScreenStatus(context, intent, resultExtras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_AUTH_SCREEN_DISP_STATE")) {
            CustomUiManager.getInstance().handleNotifyAuthScreenDispStatus(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CHANGE_BILLING_CODE")) {
            CustomUiManager.getInstance().handleReqChangeBillingCode(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_ONESHOT_AUTH_LOGIN")) {
            CustomUiManager.getInstance().handleReqOneshotAuthLogin(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH_LOGIN")) {
            CustomUiManager.getInstance().handleReqCancelOneshotAuthLogin(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH")) {
            CustomUiManager.getInstance().handleReqCancelOneshotAuth(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN")) {
            CustomUiManager.getInstance().handleNotifyCancelForceDispAuthScreen(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_GET_BILLING_CODE_SUPPORT")) {
            CustomUiManager.getInstance().handleReqGetBillingCodeSupport(context, intent);
        } else {
            // Unrecognised action: it is logged at error level with the same text the info line
            // already wrote, and no handler is called.
            Log.e(TAG, PREFIX + "onReceive action:" + action);
        }
    }
}
