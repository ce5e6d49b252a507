/*
 * Forwards app-setting requests from SDK clients to other components and relays their answers
 * back, covering the custom-auth app setting and the customizable launcher setting, each with a
 * get and a set operation. Every public method reads REQUEST_ID and PACKAGE_NAME from the incoming
 * intent. A null or empty package name gets an immediate failure broadcast with error code 1. Any
 * other package name is sent on as an ordered broadcast whose final receiver is one of the four
 * receiver fields. That receiver turns the collected result extras into the matching RES_*
 * broadcast, which is limited to holders of the SDK app-event permission.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AppSettingManager {

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "SYS:ASM:";

    /**
     * Eagerly created singleton. Because it is shared, every request of one kind ends in the same
     * receiver object, and replies can only be told apart by the request id they carry.
     */
    private static AppSettingManager instance = new AppSettingManager();

    private static final String INTENT_EXTRA_KEY_REQUEST_ID = "REQUEST_ID";
    private static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    /**
     * Key used twice: it is written into the outgoing set request and read back from that same
     * intent in mSetCustomAuthAppSettingReceiver, so the requested value survives even if no
     * responder returns it.
     */
    private static final String INTENT_KEY_REQUEST_CUSTOM_AUTH_PACKAGE_NAME = "requestCustomAuthPackageName";

    private static final String INTENT_ACTION_GET_CUSTOMIZE_LAUNCHER = "com.android.launcher.action.GET_CUSTOMIZE_LAUNCHER";
    private static final String INTENT_ACTION_SET_CUSTOMIZE_LAUNCHER = "com.android.launcher.action.SET_CUSTOMIZE_LAUNCHER";
    private static final String INTENT_EXTRA_KEY_CURRENT_CUSTOMIZE_LAUNCHER_NAME = "CURRENT_CUSTOMIZE_LAUNCHER_NAME";
    private static final String INTENT_EXTRA_KEY_NEXT_CUSTOMIZE_LAUNCHER_NAME = "NEXT_CUSTOMIZE_LAUNCHER_NAME";
    private static final String INTENT_EXTRA_KEY_CUSTOMIZE_LAUNCHER = "CUSTOMIZE_LAUNCHER";

    /**
     * インスタンスを取得します。
     *
     * @return インスタンス
     */
    public static AppSettingManager getInstance() {
        return instance;
    }

    private AppSettingManager() {
    }

    /**
     * Validates the package name and then sends REQUEST_GET_CUSTOM_AUTH_APP_SETTING. The outcome
     * is reported later and asynchronously by mGetCustomAuthAppSettingReceiver, so this method
     * returns before any result exists.
     */
    public void getCustomAuthAppSetting(Context context, Intent intent) {
        String requestId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        // A null or "" package name is never forwarded. The failure response echoes that value in
        // PACKAGE_NAME and carries RESULT false and ERROR_CODE 1.
        if (packageName == null || packageName.equals("")) {
            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_GET_CUSTOM_AUTH_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("RESULT", false);
            responseIntent.putExtra("ERROR_CODE",
                    1);
            Log.i(TAG, PREFIX + "RES_GET_CUSTOM_AUTH_SETTINGS"
                    + " requestId:" + requestId + " result:" + false + " errorCode:"
                    + 1);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
            return;
        }

        Intent reqIntent = new Intent(
                "jp.co.velralio.advop.auth.REQUEST_GET_CUSTOM_AUTH_APP_SETTING");
        // The outgoing request uses lowercase keys, unlike the uppercase keys of the incoming
        // intent. The final receiver reads request_id back from result extras, not from this
        // intent, and the initial extras below are null, so the id reaches the response only if a
        // responder puts it into the result extras.
        reqIntent.putExtra("request_id", requestId);
        reqIntent.putExtra("request_package_name", packageName);
        reqIntent.putExtra("is_simple_auth", false);
        Log.i(TAG, PREFIX + "REQ_GET_CUSTOM_AUTH_SETTINGS" + " requestId:"
                + requestId + " packageName:" + packageName);
        // Arguments: receivers must hold the custom-auth command permission; the final receiver
        // runs after all others; a null scheduler runs it on the context's main thread; the
        // initial result code is -1; and there is no initial data or extras.
        context.sendOrderedBroadcast(reqIntent, "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION",
                mGetCustomAuthAppSettingReceiver, null, -1,
                null, null);
    }

    private BroadcastReceiver mGetCustomAuthAppSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true yields an empty Bundle rather than null when no responder set extras.
            // Example: with no reply, REQUEST_ID and PACKAGE_NAME are null, RESULT is false and
            // ERROR_CODE is 0.
            Bundle resultExtras = getResultExtras(true);

            String requestId = resultExtras
                    .getString("request_id");
            String packageName = resultExtras
                    .getString("request_package_name");
            String customAuthPackageName = resultExtras.getString("package_name");
            String nextCustomAuthPackageName = resultExtras.getString("next_package_name");
            boolean result = resultExtras.getBoolean("result", false);
            int errorCode = resultExtras.getInt("error_code",
                    0);

            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_GET_CUSTOM_AUTH_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("RESULT", result);
            responseIntent.putExtra("CUSTOM_AUTH_PACKAGE_NAME",
                    customAuthPackageName);
            responseIntent.putExtra("NEXT_CUSTOM_AUTH_PACKAGE_NAME",
                    nextCustomAuthPackageName);
            responseIntent.putExtra("ERROR_CODE", errorCode);
            Log.i(TAG, PREFIX + "RES_GET_CUSTOM_AUTH_SETTINGS"
                    + " requestId:" + requestId + " result:" + result + " errorCode:" + errorCode);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        }
    };

    /**
     * Same flow as the get request, but it also carries the requested custom-auth package from
     * CUSTOM_AUTH_PACKAGE_NAME. That value is echoed in the failure response too, even though it
     * is not checked for null.
     */
    public void setCustomAuthAppSetting(Context context, Intent intent) {
        String requestId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        String customAuthPackageName = intent.getStringExtra(
                "CUSTOM_AUTH_PACKAGE_NAME");
        if (packageName == null || packageName.equals("")) {
            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_SET_CUSTOM_AUTH_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("CUSTOM_AUTH_PACKAGE_NAME",
                    customAuthPackageName);
            responseIntent.putExtra("RESULT", false);
            responseIntent.putExtra("ERROR_CODE",
                    1);
            Log.i(TAG, PREFIX + "RES_SET_CUSTOM_AUTH_SETTINGS"
                    + " requestId:" + requestId + " result:" + false + " errorCode:"
                    + 1);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
            return;
        }

        Intent reqIntent = new Intent(
                "jp.co.velralio.advop.auth.UPDATE_CUSTOM_AUTH_APP_SETTING");
        // The same value goes out under package_name and under the requestCustomAuthPackageName
        // key. Only the second is read back by the final receiver.
        reqIntent.putExtra("package_name", customAuthPackageName);
        reqIntent.putExtra(INTENT_KEY_REQUEST_CUSTOM_AUTH_PACKAGE_NAME, customAuthPackageName);
        reqIntent.putExtra("request_id", requestId);
        reqIntent.putExtra("request_package_name", packageName);
        reqIntent.putExtra("is_simple_auth", false);
        Log.i(TAG, PREFIX + "REQ_SET_CUSTOM_AUTH_SETTINGS" + " requestId:"
                + requestId + " packageName:" + packageName + " customAuth:"
                + customAuthPackageName);
        context.sendOrderedBroadcast(reqIntent, "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION",
                mSetCustomAuthAppSettingReceiver, null, -1,
                null, null);
    }

    private BroadcastReceiver mSetCustomAuthAppSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle resultExtras = getResultExtras(true);

            String requestId = resultExtras
                    .getString("request_id");
            String packageName = resultExtras
                    .getString("request_package_name");
            // Read from the broadcast intent rather than from the result extras, so the response
            // reports the package the caller asked for, whatever the responders did.
            String customAuthPackageName = intent.getStringExtra(INTENT_KEY_REQUEST_CUSTOM_AUTH_PACKAGE_NAME);
            boolean result = resultExtras.getBoolean("result", false);
            int errorCode = resultExtras.getInt("error_code",
                    0);

            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_SET_CUSTOM_AUTH_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("CUSTOM_AUTH_PACKAGE_NAME",
                    customAuthPackageName);
            responseIntent.putExtra("RESULT", result);
            responseIntent.putExtra("ERROR_CODE", errorCode);
            Log.i(TAG, PREFIX + "RES_SET_CUSTOM_AUTH_SETTINGS"
                    + " requestId:" + requestId + " result:" + result + " errorCode:" + errorCode);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        }
    };

    /**
     * Queries the launcher setting. Unlike the custom-auth requests, this one reuses the uppercase
     * REQUEST_ID and PACKAGE_NAME keys on the outgoing intent.
     */
    public void getCustomizeLauncherSetting(Context context, Intent intent) {
        String requestId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        if (packageName == null || packageName.equals("")) {
            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("RESULT", false);
            responseIntent.putExtra("ERROR_CODE",
                    1);
            Log.i(TAG, PREFIX + "RES_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS"
                    + " requestId:" + requestId + " result:" + false + " errorCode:"
                    + 1);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
            return;
        }

        Intent reqIntent = new Intent(
                INTENT_ACTION_GET_CUSTOMIZE_LAUNCHER);
        reqIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, requestId);
        reqIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        Log.i(TAG, PREFIX + "REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS"
                + " requestId:" + requestId + " packageName:" + packageName);
        // Sent with no required receiver permission. The initial code of -1 is what getResultCode
        // returns in the final receiver when no responder changes it.
        context.sendOrderedBroadcast(reqIntent, null, mGetCustomizeLauncherSettingReceiver, null,
                -1, null, null);
    }

    private BroadcastReceiver mGetCustomizeLauncherSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle resultExtras = getResultExtras(true);

            // The request id comes from the original intent, so it is always echoed. The package
            // name and launcher names come from the result extras and stay null if no responder
            // supplies them.
            String requestId = intent
                    .getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
            String packageName = resultExtras
                    .getString(INTENT_EXTRA_KEY_PACKAGE_NAME);
            String requestPackageName = resultExtras
                    .getString(INTENT_EXTRA_KEY_CURRENT_CUSTOMIZE_LAUNCHER_NAME);
            String nextRequestPackageName = resultExtras
                    .getString(INTENT_EXTRA_KEY_NEXT_CUSTOMIZE_LAUNCHER_NAME);
            // Here RESULT is an int status where 0 means success. It becomes RESULT true when 0
            // and is also sent as ERROR_CODE; with no reply the broadcast result code is used.
            int result = resultExtras.isEmpty() ? getResultCode()
                    : resultExtras.getInt(INTENT_EXTRA_KEY_RESULT, 0);

            // Example: if nobody replies, the extras are empty and the code is still -1, which
            // gives RESULT false and ERROR_CODE -1. A reply carrying RESULT 0 gives RESULT true
            // and ERROR_CODE 0.
            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("RESULT", result == 0);
            responseIntent.putExtra("ERROR_CODE", result);
            responseIntent
                    .putExtra(
                            "CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME",
                            requestPackageName);
            responseIntent.putExtra(
                    "NEXT_CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME",
                    nextRequestPackageName);
            Log.i(TAG, PREFIX + "RES_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS"
                    + " requestId:" + requestId + " result:" + (result == 0) + " errorCode:"
                    + result);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        }
    };

    /**
     * Asks for the customizable launcher to be changed to the package given in
     * CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME. The answer arrives in
     * mSetCustomizeLauncherSettingReceiver.
     */
    public void setCustomizeLauncherSetting(Context context, Intent intent) {
        String requestId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        String requestPackageName = intent.getStringExtra(
                "CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME");
        if (packageName == null || packageName.equals("")) {
            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("RESULT", false);
            responseIntent.putExtra("ERROR_CODE",
                    1);
            responseIntent
                    .putExtra(
                            "CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME",
                            requestPackageName);
            Log.i(TAG, PREFIX + "RES_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS"
                    + " requestId:" + requestId + " result:" + false + " errorCode:"
                    + 1);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
            return;
        }

        Intent reqIntent = new Intent(
                INTENT_ACTION_SET_CUSTOMIZE_LAUNCHER);
        reqIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, requestId);
        reqIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        // Sent under CUSTOMIZE_LAUNCHER. The final receiver reads it back from this intent, so the
        // response echoes the requested launcher.
        reqIntent.putExtra(INTENT_EXTRA_KEY_CUSTOMIZE_LAUNCHER, requestPackageName);
        Log.i(TAG, PREFIX + "REQ_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS"
                + " requestId:" + requestId + " packageName:" + packageName + " customLauncher:"
                + requestPackageName);
        context.sendOrderedBroadcast(reqIntent, null, mSetCustomizeLauncherSettingReceiver, null,
                -1, null, null);
    }

    private BroadcastReceiver mSetCustomizeLauncherSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle resultExtras = getResultExtras(true);

            String requestId = intent
                    .getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
            String packageName = resultExtras
                    .getString(INTENT_EXTRA_KEY_PACKAGE_NAME);
            // 0 means success, the same mapping as the get response; with no reply the broadcast
            // result code is used.
            int result = resultExtras.isEmpty() ? getResultCode()
                    : resultExtras.getInt(INTENT_EXTRA_KEY_RESULT, 0);

            String requestPackageName = intent.getStringExtra(INTENT_EXTRA_KEY_CUSTOMIZE_LAUNCHER);

            Intent responseIntent = new Intent(
                    "jp.co.velralio.isdk.sdkservice.system.RES_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS");
            responseIntent.putExtra("REQUEST_ID", requestId);
            responseIntent.putExtra("PACKAGE_NAME", packageName);
            responseIntent.putExtra("RESULT", result == 0);
            responseIntent.putExtra("ERROR_CODE", result);
            responseIntent.putExtra(
                    "CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME",
                    requestPackageName);
            Log.i(TAG, PREFIX + "RES_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS"
                    + " requestId:" + requestId + " result:" + (result == 0) + " errorCode:"
                    + result);
            context.sendBroadcast(responseIntent,
                    "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        }
    };
}
