/*
 * Routes broadcasts from the addon application. The external-auth response and the ACL list
 * request go to CustomLogicManager, while the register, unregister, create-table and drop-table
 * commands go to the Addressbook singleton, each receiving the raw context and intent. Like the
 * system-side receiver, it matches the action against fixed strings and holds no state. The two
 * public arrays list exactly the six actions it handles.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook;

/**
 * BroadcastReceiver for authentication processing if using addon application.
 */
public class CustomLogicAppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Permission name published for this receiver's commands; onReceive does not check it itself.
     */
    public static final String RECEIVER_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_CMD_PERMISSION";

    private static final String PREFIX = "LGC:APP:";

    private static final String TAG = "SdkServ";

    /**
     * Commands from the addon: GET_ACL_LIST is forwarded toward the auth system, and the four
     * Addressbook actions are passed to Addressbook.
     */
    public static final String[] actions = new String[]{
            "jp.co.velralio.isdk.sdkservice.auth.custom.logic.GET_ACL_LIST",
            "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.REGISTER_APP",
            "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.UNREGISTER_APP",
            "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.CREATE_TABLE",
            "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.DROP_TABLE"};

    /**
     * The addon's answer to an external auth request, which
     * CustomLogicManager.handleResExternalAuth turns into the system's EXTERNAL_AUTH_RESULT.
     */
    public static final String[] externalActions = new String[]{
            "jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH"};

    /**
     * When receiving broadcast, processing event is notified to the auth custom manager.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            // With no action no handler can be chosen, so the broadcast is logged and ignored.
            Log.e(TAG, PREFIX + "onReceive action:null");
            return;
        }
        Log.i(TAG, PREFIX + "onReceive" + "action:" + action);
        if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH")) {
            CustomLogicManager.getInstance().handleResExternalAuth(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.logic.GET_ACL_LIST")) {
            CustomLogicManager.getInstance().handleGetAclList(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.REGISTER_APP")) {
            Addressbook.getInstance().registerApp(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.UNREGISTER_APP")) {
            Addressbook.getInstance().unregisterApp(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.CREATE_TABLE")) {
            Addressbook.getInstance().createTable(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.DROP_TABLE")) {
            Addressbook.getInstance().dropTable(context, intent);
        } else {
            // Actions not in either array only produce a warning.
            Log.w(TAG, PREFIX + "onReceive action:" + action);
        }
    }
}
