/*
 * Routes system, controller, authentication, launcher and package broadcasts to the service's
 * singleton managers by comparing the action string in one long if/else chain. For the ordered
 * "ASK" broadcasts it checks the relevant locks and refuses by writing this package's name into
 * the result extras and aborting the broadcast. For "RESULT" and similar broadcasts that arrive
 * while SdkService has no instance, it starts the service and sends itself a POST_ copy through an
 * explicit component, so the real work happens in a later onReceive call. Starting the service
 * also arms a repeating 30-second RUN_SERVICES alarm. Each RUN_SERVICES tick runs checkLocks,
 * which counts how often a lock-holding package is absent from the running processes and releases
 * all its locks once that count reaches six. The count map and the logout serial number are fields
 * of this receiver instance, so they last only as long as the instance does.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.cats.resources.AllJobStopStatus;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.isdk.sdkservice.auth.AuthManager;
import jp.co.velralio.isdk.sdkservice.auth.LogoutLockControl;
import jp.co.velralio.isdk.sdkservice.auth.custom.logic.CustomLogicManager;
import jp.co.velralio.isdk.sdkservice.auth.custom.ui.CustomUiManager;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;
import jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent;
import jp.co.velralio.isdk.sdkservice.panel.AppStateManager;
import jp.co.velralio.isdk.sdkservice.panel.FunctionKeyManager;
import jp.co.velralio.isdk.sdkservice.panel.Language;
import jp.co.velralio.isdk.sdkservice.panel.LegacyAppActivityStarter;
import jp.co.velralio.isdk.sdkservice.panel.MediaManager;
import jp.co.velralio.isdk.sdkservice.panel.PanelManager;
import jp.co.velralio.isdk.sdkservice.server.WebApplication;
import jp.co.velralio.isdk.sdkservice.system.AppCounter;
import jp.co.velralio.isdk.sdkservice.system.AppManager;
import jp.co.velralio.isdk.sdkservice.system.Hdd;
import jp.co.velralio.isdk.sdkservice.system.OfflineManager;
import jp.co.velralio.isdk.sdkservice.system.PowerMode;
import jp.co.velralio.isdk.sdkservice.system.PreferenceManager;
import jp.co.velralio.isdk.sdkservice.system.Ramdisk;
import jp.co.velralio.isdk.sdkservice.system.SystemManager;
import jp.co.velralio.isdk.sdkservice.system.WakeupTimer;
import jp.co.velralio.isdk.sdkservice.util.dsdkconnection.DsdkConnectionManager;

public class SystemReceiver extends BroadcastReceiver {

    /**
     * Log prefix put in front of every message this receiver writes under TAG.
     */
    private static final String PREFIX = "CMN:SYS:";

    private static final String TAG = "SdkServ";

    /**
     * Fired by the repeating alarm that startSdkService arms. Its branch restarts SdkService and
     * runs checkLocks, so this action is the clock for automatic lock release.
     */
    static final String RUN_SERVICES = "jp.co.velralio.isdk.sdkservice.action.RUN_SERVICES";

    private static final String INTENT_EXTRA_KEY_REASON = "REASON";

    private static final String INTENT_EXTRA_KEY_MODE = "MODE";

    private static final String INTENT_EXTRA_KEY_APPLI_KIND = "APPLI_KIND";

    private static final String INTENT_EXTRA_KEY_MODE_DETAIL = "MODE_DETAIL";

    private static final String INTENT_EXTRA_KEY_POWER_MODE = "POWER_MODE";

    private static final String INTENT_EXTRA_KEY_OP_PANEL = "OP_PANEL";

    private static final String INTENT_EXTRA_KEY_RESULT = "RESULT";

    /**
     * Put into the result extras of a refused ordered ASK broadcast, holding this app's package
     * name, so the sender can see which package refused.
     */
    private static final String INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME = "RESPONCE_APPLI_NAME";

    private static final String INTENT_EXTRA_KEY_PROHIBIT_JOB = "PROHIBIT_JOB";

    private static final String INTENT_EXTRA_KEY_PANEL_STATE = "PANEL_STATE";

    private static final String INTENT_EXTRA_KEY_PLT_ENG_STAT = "PLT_ENG_STAT";

    private static final String INTENT_EXTRA_KEY_RAPI_COMM_STAT = "RAPI_COMM_STAT";

    private static final String INTENT_EXTRA_KEY_ID = "ID";

    /**
     * The ACTION_POST_* actions are sent only by this class to itself, by explicit ComponentName
     * or by package, to handle a broadcast later. Each has its own branch in onReceive that calls
     * the matching post* method directly.
     */
    private static final String ACTION_POST_CATS_CONNECTED = "jp.co.velralio.isdk.sdkservice.POST_CATS_CONNECTED";

    private static final String ACTION_POST_POWER_MODE_RESULT = "jp.co.velralio.isdk.sdkservice.POST_POWER_MODE_RESULT";
    private static final String ACTION_POST_APPLI_OFFLINE_RESULT = "jp.co.velralio.isdk.sdkservice.POST_APPLI_OFFLINE_RESULT";
    private static final String ACTION_POST_PANEL_STATE_RESULT = "jp.co.velralio.isdk.sdkservice.POST_PANEL_STATE_RESULT";
    private static final String ACTION_POST_SUPPRESS_ASK = "jp.co.velralio.isdk.sdkservice.POST_SUPPRESS_ASK";

    /**
     * Read from LOGOUT_ASK and LOGOUT_RESULT with a default of -1, which both branches treat as
     * "no serial number".
     */
    private static final String INTENT_EXTRA_KEY_SERIAL_NUMBER_OF_LOGOUT_RELATED_INTENT = "SERIAL_NUMBER_OF_LOGOUT_RELATED_INTENT";

    private static final String INTENT_EXTRA_KEY_HDD_AVAILABLE = "is_available";

    private static final String INTENT_EXTRA_KEY_RAMDISK_AVAILABLE = "is_available";

    /**
     * Self-addressed copies of the media mount broadcasts, sent when SdkService has no instance
     * yet. They carry MEDIA_TYPE, MOUNT_TARGET and MEDIA_PATH across unchanged.
     */
    private static final String ACTION_POST_MEDIA_MOUNTED = "jp.co.velralio.isdk.sdkservice.POST_MEDIA_MOUNTED";
    private static final String ACTION_POST_MEDIA_UNMOUNTED = "jp.co.velralio.isdk.sdkservice.POST_MEDIA_UNMOUNTED";

    private static final String ACTION_POST_LCD_SIZE = "jp.co.velralio.isdk.sdkservice.POST_LCD_SIZE";


    /**
     * Public so that registering code can build intent filters from it. onReceive also handles
     * actions that appear in none of the three arrays, for example BOOT_COMPLETED,
     * POWER_MODE_RESULT and the media broadcasts, so these lists alone do not describe everything
     * the receiver accepts.
     */
    public static final String actions[] = {
            RUN_SERVICES,
            "jp.co.velralio.advop.monitorservice.POWER_MODE_ASK",
            "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK",
            "jp.co.velralio.advop.legacy.SUPPRESS_INFO",
            "jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO",
            "jp.co.velralio.advop.legacy.NETWORK_DISCONNECT_CONFIRM",
            "jp.co.velralio.advop.monitorservice.INT_SHIFT_REQ",
            "jp.co.velralio.advop.monitorservice.INT_MODE_STAT",
            "jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO",
            "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK",
            "jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME",
            "jp.co.rioch.advop.stateinfo.DISP_STATE_INFO",
            "jp.co.velralio.advop.auth.LOGOUT_RESULT",
            "jp.co.velralio.advop.auth.LOGOUT_ASK",
            "jp.co.velralio.advop.auth.CER_SETTING",
            "jp.co.velralio.advop.auth.CER_STATE",
            "jp.co.velralio.advop.auth.AUTH_BUTTON_PRESS_EVENT",
            "jp.co.velralio.advop.auth.LOGIN_USER_INFO_RESPONSE",
            "jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY",
            "jp.co.velralio.advop.stateinfo.APL_STATE_SMARTSDK_CONFIRM",
            "jp.co.rioch.advop.stateinfo.APL_STATE_SMARTSDK_ASK",
            "jp.co.velralio.advop.monitorservice.CATS_CONNECTED",
            "jp.co.velralio.advop.serverservice.SYS_RES_INSTALL_WEB_APPLICATION",
            "jp.co.velralio.advop.serverservice.SYS_RES_UNINSTALL_WEB_APPLICATION",
            "jp.co.velralio.advop.serverservice.SYS_RES_WEB_APPLICATION_INFO",
            "jp.co.velralio.advop.auth.CER_SETTING_SYS"
    };

    /**
     * Package broadcasts carry a "package:" URI, which is why their branches read the package name
     * from intent.getData() and not from an extra.
     */
    public static final String packageActions[] = {
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_CHANGED,
            Intent.ACTION_PACKAGE_REMOVED,
    };

    /**
     * Second action list. It holds the self-addressed ACTION_POST_* actions, the CATS, panel and
     * import/export actions, the launcher function-key results, and the platform time, date and
     * time-zone broadcasts.
     */
    public static final String g2actions[] = {
            "jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO",
            "jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT",
            "jp.co.velralio.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM",
            "jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK",
            "jp.co.velralio.advop.monitorservice.CONTROLLER_REBOOTED",
            "jp.co.velralio.advop.legacyappmanager.CTL_DISP_CHANGE_RES",
            "jp.co.velralio.advop.auth.NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN",
            "jp.co.velralio.advop.auth.SYS_RES_ONESHOT_AUTH",
            "jp.co.velralio.advop.auth.SYS_RES_CANCEL_ONESHOT_AUTH",
            "jp.co.velralio.advop.counterservice.GET_COUNTER_RETURN",
            "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.Sysconfig",
            "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.AllJobStopStatus",
            "jp.co.velralio.advop.monitorservice.CTL_RAMDISK_AVAILABILITY",
            ACTION_POST_CATS_CONNECTED,
            ACTION_POST_POWER_MODE_RESULT,
            ACTION_POST_APPLI_OFFLINE_RESULT,
            ACTION_POST_PANEL_STATE_RESULT,
            ACTION_POST_SUPPRESS_ASK,
            "jp.co.velralio.advop.stateinfo.APL_STATE_SMARTAPP_CONFIRM",
            "jp.co.rioch.advop.stateinfo.APL_STATE_SMARTAPP_ASK",
            "jp.co.velralio.isdk.sdkservice.system.START_SMARTAPP_SERVICE",
            "jp.co.velralio.advop.auth.SYS_RES_GET_BILLING_CODE",
            "jp.co.velralio.advop.auth.NOTIFY_BILLING_CODE_CHANGED",
            "com.android.launcher.action.FUNCTION_KEY_INFO",
            "com.android.launcher.action.SET_FUNCTION_KEY_AVAILABLE_RESULT",
            "com.android.launcher.action.FUNCTION_APP_LIST",
            "com.android.launcher.action.SET_FUNCTION_KEY_RESULT",
            "jp.co.velralio.advop.langswitcher.REQUEST_ENABLE_USER_CUSTOMIZE",
            "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM_SDK",
            "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM_SDK",
            "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM_SDK",
            "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_SDK",
            "jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END_SDK",
            "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST_ONE_WAY_RES",
            "jp.co.velralio.isdk.sdkservice.action.WAKEUP_TIME",
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            "jp.co.velralio.advop.auth.GET_ACL_LIST_RESULT"
    };

    /**
     * Maps a lock-holding package to the number of consecutive checkLocks passes in which it was
     * not among the running processes. Entries are added at 0 and are removed when the package
     * runs again or after its locks are released. The whole map is cleared when no lock of any
     * kind is held.
     */
    private Map<String, Integer> mUnlockTargets = new HashMap<String, Integer>();

    /**
     * Serial number of the latest LOGOUT_RESULT that carried one. It starts at 0, so any
     * LOGOUT_ASK with a positive serial is passed on until a numbered result arrives.
     */
    private long serialNumberOfLogoutRelatedIntent = 0l;
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every branch compares with action.equals, so the intent must carry an action. Branches
        // that call extras.getX also require the intent to carry extras.
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        Log.i(TAG, PREFIX + action + " receive");

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Passing the action as the reason records it in the service start intent. This call
            // also arms the RUN_SERVICES alarm, so lock checking starts after boot.
            startSdkService(context, action);
            WakeupTimer.getInstance().createInstalledPackagesIfEmpty(context);

        } else if (action.equals(RUN_SERVICES)) {
            // Calls startService directly and not startSdkService, so the repeating alarm is not
            // cancelled and re-armed on every tick. Re-arming would push each next tick 30 s
            // further and keep the same phase only by accident.
            Intent sdkServiceStartIntent = new Intent(context, SdkService.class);

            context.startService(sdkServiceStartIntent);

            // Runs once per alarm tick. The unlock threshold of 6 in checkLocks is therefore
            // counted in 30-second ticks.
            checkLocks(context);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.POWER_MODE_ASK")) {
            // A missing POWER_MODE extra reads as 0 here. The mode is accepted only when no
            // package holds a lock on that mode, and acceptance stores it in PowerMode before the
            // RESULT broadcast arrives.
            int mode = extras.getInt(INTENT_EXTRA_KEY_POWER_MODE);
            Log.i(TAG, PREFIX + "POWER_MODE_ASK receive mode=" + mode);
            PowerMode pm = PowerMode.getInstance();
            boolean result = false;

            if (!pm.isLockedPowerMode(mode)) {
                result = true;
                pm.setMode(mode);

                // On isG1 devices an accepted mode 4 also starts the asynchronous wake-up timer
                // HTTP request.
                if (SdkService.isG1() && mode == 4 && result) {
                    WakeupTimer.getInstance().asyncPutHttpRequest(context.getApplicationContext());
                }

                // Modes 4 and 5 set the engine-off flag and report the network as disconnected,
                // both only on isG1 devices. postPowerModeResult clears the flag and reports the
                // network up again when a later result for another mode succeeds.
                if (mode == 4 || mode == 5) {
                    if (SdkService.isG1()) {
                        SdkService.getInstance().setEngineOffOrStr(true);
                    }
                    if (SdkService.isG1()) {
                        SystemManager.getInstance().sendNetworkConnected(context, false);
                    }
                }
            }

            if (result) {
                Log.i(TAG, PREFIX + mode + " OK");
            } else {
                Log.i(TAG, PREFIX + mode + " NG");

                // getResultExtras(true) creates the result bundle if the broadcast has none.
                // Together with abortBroadcast this refuses the request and stops lower-priority
                // receivers. Both take effect only for an ordered broadcast.
                Bundle results = getResultExtras(true);
                results.putString(INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME, context.getPackageName());
                abortBroadcast();
            }

        } else if (action.equals("jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT")) {
            // When the service exists the result is handled now. Otherwise the service is started
            // and a copy is sent to this class; that copy reaches postPowerModeResult through the
            // ACTION_POST_POWER_MODE_RESULT branch, which relies on SdkService having been created
            // by then.
            if (SdkService.getInstance() != null) {
                postPowerModeResult(context, extras);

            } else {
                startSdkService(context);

                Intent powerModeResultIntent = new Intent(ACTION_POST_POWER_MODE_RESULT);
                powerModeResultIntent.setComponent(new ComponentName(context, getClass()));

                // The four extras are copied using the same defaults postPowerModeResult uses
                // (reason -1), so the deferred path sees the same values the direct path would.
                int powerMode = extras.getInt(INTENT_EXTRA_KEY_POWER_MODE);
                int opPanel = extras.getInt(INTENT_EXTRA_KEY_OP_PANEL);
                boolean result = extras.getBoolean(INTENT_EXTRA_KEY_RESULT);
                int reason = extras.getInt(INTENT_EXTRA_KEY_REASON, -1);

                powerModeResultIntent.putExtra(INTENT_EXTRA_KEY_POWER_MODE, powerMode);
                powerModeResultIntent.putExtra(INTENT_EXTRA_KEY_OP_PANEL, opPanel);
                powerModeResultIntent.putExtra(INTENT_EXTRA_KEY_RESULT, result);
                powerModeResultIntent.putExtra(INTENT_EXTRA_KEY_REASON, reason);

                context.sendBroadcast(powerModeResultIntent);
                Log.d(TAG, PREFIX + ACTION_POST_POWER_MODE_RESULT + " send to " + getClass());
            }

        } else if (action.equals("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK")) {
            // MODE_DETAIL defaults to -1 when absent. Two gates apply in order: the general
            // offline lock, then the detail lock for this (modeDetail, appliKind) pair. The detail
            // lock is checked only if the first gate passes.
            int mode = extras.getInt(INTENT_EXTRA_KEY_MODE);
            int appliKind = extras.getInt(INTENT_EXTRA_KEY_APPLI_KIND);
            int modeDetail = extras.getInt(INTENT_EXTRA_KEY_MODE_DETAIL, -1);

            Log.i(TAG, PREFIX + "OFFLINE_ASK receive mode=" + mode
                    + ",appliKind=" + appliKind
                    + ",detail=" + modeDetail);

            OfflineManager om = OfflineManager.getInstance();
            boolean result = false;

            if (!om.isLockedOffline()) {
                if (!om.isLockedOfflineDetail(modeDetail, appliKind)) {
                    result = true;
                    om.setMode(mode, modeDetail);

                    // Accepting mode 3 marks the system offline and reports the network as down
                    // right away, before the matching APPLI_OFFLINE_RESULT is processed.
                    if (mode == 3) {
                        SdkService.getInstance().setOfflineSys(true);
                        SystemManager.getInstance().sendNetworkConnected(context, false);
                    }
                }
            }

            if (result) {
                Log.i(TAG, PREFIX + mode + " OK");
            } else {
                Log.i(TAG, PREFIX + mode + " NG");

                Bundle results = getResultExtras(true);
                results.putString(INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME, context.getPackageName());
                abortBroadcast();
            }

        } else if (action.equals("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT")) {
            // Same defer-and-resend pattern as POWER_MODE_RESULT. The copy keeps MODE, APPLI_KIND
            // and MODE_DETAIL, with MODE_DETAIL again defaulting to -1.
            if (SdkService.getInstance() != null) {
                postAppliOfflineResult(context, extras);

            } else {
                startSdkService(context);

                Intent appliOfflineResultIntent = new Intent(ACTION_POST_APPLI_OFFLINE_RESULT);
                appliOfflineResultIntent.setComponent(new ComponentName(context, getClass()));

                int mode = extras.getInt(INTENT_EXTRA_KEY_MODE);
                int appliKind = extras.getInt(INTENT_EXTRA_KEY_APPLI_KIND);
                int modeDetail = extras.getInt(INTENT_EXTRA_KEY_MODE_DETAIL, -1);

                appliOfflineResultIntent.putExtra(INTENT_EXTRA_KEY_MODE, mode);
                appliOfflineResultIntent.putExtra(INTENT_EXTRA_KEY_APPLI_KIND, appliKind);
                appliOfflineResultIntent.putExtra(INTENT_EXTRA_KEY_MODE_DETAIL, modeDetail);

                Log.d(TAG, PREFIX + ACTION_POST_APPLI_OFFLINE_RESULT + " send to " + getClass());
                context.sendBroadcast(appliOfflineResultIntent);
            }

        } else if (action.equals("jp.co.velralio.advop.monitorservice.SUPPRESS_ASK")) {
            // Needs no extras, so the self-addressed copy is a bare intent aimed at this class.
            if (SdkService.getInstance() != null) {
                postSuppressAsk(context);

            } else {
                startSdkService(context);

                Intent suppressAskIntent = new Intent(ACTION_POST_SUPPRESS_ASK);
                suppressAskIntent.setComponent(new ComponentName(context, getClass()));

                context.sendBroadcast(suppressAskIntent);
                Log.d(TAG, PREFIX + ACTION_POST_SUPPRESS_ASK + " send to " + getClass());
            }

        } else if (action.equals("jp.co.velralio.advop.legacy.SUPPRESS_INFO") || action.equals("jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO")) {
            // 何もしない

        } else if (action.equals("jp.co.velralio.advop.legacy.NETWORK_DISCONNECT_CONFIRM") || action.equals("jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT")) {
            // Legacy NETWORK_DISCONNECT_CONFIRM and PREPARE_NETWORK_DISCONNECT take the same path.
            // It stops HTTP traffic, reports the network as down, closes the DSDK connection and
            // clears the CATS-connected flag, which postCatsConnected sets again.
            AsyncHttpManager.getInstance().shutdown();

            SystemManager.getInstance().sendNetworkConnected(context, false);

            Log.i(TAG, PREFIX + "shutdown DSDK Connection");
            DsdkConnectionManager.getInstance().shutdown();

            SdkService.getInstance().setCatsConnected(false);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.INT_SHIFT_REQ")) {
            // 何もしない

        } else if (action.equals("jp.co.velralio.advop.monitorservice.INT_MODE_STAT")) {
            // MODE defaults to 2 when absent, and only 2 means "not working internally". For
            // example, MODE=0 gives internalWorking true, while no MODE extra gives false.
            int int_mode = intent.getIntExtra(INTENT_EXTRA_KEY_MODE, 2);
            Log.i(TAG, PREFIX + "int_mode=" + int_mode);
            boolean internalWorking = true;
            if (int_mode == 2) {
                internalWorking = false;
            }
            PanelManager.getInstance().setIntModeStat(context, internalWorking);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO")) {
            SystemManager.getInstance().sendSystemReset(context);

        } else if (action.equals("jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK")) {
            // 何もしない

        } else if (action.equals("jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME")) {
            Log.d(TAG, PREFIX + "0926");
            // Only the exact string "on" reports the home screen as shown. A null extra or any
            // other value reports it as hidden.
            String disp = intent.getStringExtra("disp");
            if ("on".equals(disp)) {
                PanelManager.getInstance().notifyHomeDisplay(true);
            } else {
                PanelManager.getInstance().notifyHomeDisplay(false);
            }

        } else if (action.equals("jp.co.rioch.advop.stateinfo.DISP_STATE_INFO")) {
            // Only logged. The "show" and "kind" extras change no state.
            Log.i(TAG, PREFIX + intent.getBooleanExtra("show", false) + "," + intent.getStringExtra("kind"));

        } else if (action.equals("jp.co.velralio.advop.auth.LOGOUT_ASK")) {
            // When askLogout refuses, the ordered broadcast is answered with result=false, this
            // package name and display=false, then aborted. The notification below still runs, and
            // it receives the same result.
            boolean result = AuthManager.getInstance().askLogout();
            if (!result) {
                Bundle results = getResultExtras(true);
                results.putBoolean("result", false);
                results.putString("packageName", context.getPackageName());
                results.putBoolean("display", false);
                abortBroadcast();
            }

            // A missing serial reads as -1 and is always notified. Otherwise only a serial newer
            // than the last numbered LOGOUT_RESULT is notified. For example, after a result with
            // serial 7, an ask with 7 is dropped and an ask with 8 is notified.
            long currentSerialNumberOfLogoutRelatedIntent = intent.getLongExtra(INTENT_EXTRA_KEY_SERIAL_NUMBER_OF_LOGOUT_RELATED_INTENT, -1);
            Log.i(TAG, PREFIX + "notifyAskLogout: currentSerialNumberOfLogoutRelatedIntent["+currentSerialNumberOfLogoutRelatedIntent +
                    "],serialNumberOfLogoutRelatedIntent[" + serialNumberOfLogoutRelatedIntent +"]");

            // シリアル番号なし、または前回のLOGOUT_RESULTより新しい場合のみ通知する
            if (currentSerialNumberOfLogoutRelatedIntent == -1) {
                AuthManager.getInstance().notifyAskLogout(result);
            } else if (currentSerialNumberOfLogoutRelatedIntent > serialNumberOfLogoutRelatedIntent) {
                AuthManager.getInstance().notifyAskLogout(result);
            }

        } else if (action.equals("jp.co.velralio.advop.auth.LOGOUT_RESULT")) {
            // The serial is recorded before handleLogoutResult runs. A result without one (-1)
            // leaves the previous value in place, so later asks are still compared against the
            // last numbered result.
            long currentSerialNumberOfLogoutRelatedIntent = intent.getLongExtra(INTENT_EXTRA_KEY_SERIAL_NUMBER_OF_LOGOUT_RELATED_INTENT, -1);

            Log.i(TAG, PREFIX + "handleLogoutResult: currentSerialNumberOfIntent["+currentSerialNumberOfLogoutRelatedIntent +
                    "],serialNumberOfLogoutRelatedIntent[" + serialNumberOfLogoutRelatedIntent +"]");
            if (currentSerialNumberOfLogoutRelatedIntent != -1) {
                serialNumberOfLogoutRelatedIntent = currentSerialNumberOfLogoutRelatedIntent;
            }

            AuthManager.getInstance().handleLogoutResult(context, intent);

            } else if (action.equals("jp.co.velralio.advop.auth.CER_SETTING_SYS")) {
            // Both CER_SETTING variants are handed to AuthManager with the full intent. This
            // receiver reads nothing from them.
            AuthManager.getInstance().handleCerSettingSys(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.CER_SETTING")) {
            AuthManager.getInstance().handleCerSetting(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.CER_STATE")) {
            // isLogin is checked only after handleCerState has processed the intent, and the post
            // intent is triggered only for a logged-in state.
            AuthManager.getInstance().handleCerState(context, intent);

            if (AuthManager.getInstance().isLogin()) {
                SdkService.getInstance().notifyPostIntent();
            }

        } else if (action.equals("jp.co.velralio.advop.auth.LOGIN_USER_INFO_RESPONSE")) {
            AuthManager.getInstance().handleLoginUserInfoResponse(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.AUTH_BUTTON_PRESS_EVENT")) {
            CustomUiManager.getInstance().handleAuthButtonPressEvent(context, intent);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY")) {
            // The HDD handler receives the whole extras bundle. The RAM disk branch below reads
            // its boolean itself, which defaults to false when absent.
            Hdd.getInstance().sendHddAvailable(context, extras);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.CTL_RAMDISK_AVAILABILITY")) {
            boolean isAvailable = extras.getBoolean(INTENT_EXTRA_KEY_RAMDISK_AVAILABLE);

            Ramdisk.getInstance().sendRamdiskAvailable(context, isAvailable);
        } else if (action.equals("jp.co.velralio.advop.stateinfo.APL_STATE_SMARTSDK_CONFIRM")) {
            AppStateManager.getInstance().handleAplStateSmartsdkConfirm(context, intent);

        } else if (action.equals("jp.co.rioch.advop.stateinfo.APL_STATE_SMARTSDK_ASK")) {
            // The manager writes its answer into the ordered broadcast's result bundle, which is
            // created here if it does not exist yet.
            Bundle results = getResultExtras(true);
            AppStateManager.getInstance().handleAplStateSmartsdkAsk(context, results);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.CATS_CONNECTED")) {
            // Connection handling may be deferred by 1.5 s when user authentication is set; see
            // handleCatsConnected.
            handleCatsConnected(context);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO")) {
            // Clears the suppress flag that postSuppressAsk sets.
            SdkService.getInstance().setSuppressOk(false);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM")) {
            SdkService.getInstance().setCatsConnected(false);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK")) {
            // PANEL_STATE defaults to 0. The state must pass both the panel lock check and
            // WakeupTimer.askPanelState, and the second is consulted only if the first passes. An
            // accepted state is stored before the RESULT broadcast arrives.
            int state = extras.getInt(INTENT_EXTRA_KEY_PANEL_STATE);

            Log.i(TAG, PREFIX + "PANEL_STATE_ASK receive state=" + state);
            PanelManager pm = PanelManager.getInstance();
            boolean result = true;

            if (pm.isLockedPanelState(state)) {
                result = false;
            }
            if (result) {
                if (!WakeupTimer.getInstance().askPanelState(state)) {
                    result = false;
                }
            }
            if (result) {
                Log.i(TAG, PREFIX + state + " OK");
                pm.setState(state);

                // On devices where isG1 is false, accepting state 2 starts the wake-up timer HTTP
                // request in the background. On isG1 devices this request is tied to power mode 4
                // instead.
                if (!SdkService.isG1()) {
                    if (state == 2 && result) {
                        WakeupTimer.getInstance().backgroundPutHttpRequest(context.getApplicationContext());
                    }
                }

            } else {
                Log.i(TAG, PREFIX + state + " NG");

                // Refusal works as for POWER_MODE_ASK: this package name goes into the result
                // extras and the ordered broadcast is aborted.
                Bundle results = getResultExtras(true);
                results.putString(INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME, context.getPackageName());
                abortBroadcast();
            }

        } else if (action.equals("jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT")) {
            // Deferred like the other results when SdkService is missing. Only PANEL_STATE is
            // carried to the copy.
            if (SdkService.getInstance() != null) {
                postPanelStateResult(context, extras);

            } else {
                startSdkService(context);

                Intent panelStateResultIntent = new Intent(ACTION_POST_PANEL_STATE_RESULT);
                panelStateResultIntent.setComponent(new ComponentName(context, getClass()));

                int state = extras.getInt(INTENT_EXTRA_KEY_PANEL_STATE);
                panelStateResultIntent.putExtra(INTENT_EXTRA_KEY_PANEL_STATE, state);

                Log.d(TAG, PREFIX + ACTION_POST_PANEL_STATE_RESULT + " send to " + getClass());
                context.sendBroadcast(panelStateResultIntent);
            }

        } else if (action.equals("jp.co.velralio.advop.monitorservice.CONTROLLER_REBOOTED")) {
            // Forwards the reboot notice. On devices where isG1 is false it also flags the wake-up
            // timer to be set to CATS again.
            SystemManager.getInstance().sendControllerRebooted(context);

            if (!SdkService.isG1()) {
                WakeupTimer.getInstance().setSetToCats();
            }

        } else if (action.equals("jp.co.velralio.advop.legacyappmanager.CTL_DISP_CHANGE_RES")) {
            // A new starter object is created for each broadcast, so it keeps no state between
            // display-change results.
            LegacyAppActivityStarter legacyAppActivityStarter = new LegacyAppActivityStarter();
            legacyAppActivityStarter.controlDisplayChangeResult(context, intent);

        } else if (action.equals("jp.co.velralio.advop.serverservice.SYS_RES_INSTALL_WEB_APPLICATION")) {
            WebApplication.getInstance().resInstallWebApplication(context, intent);

        } else if (action.equals("jp.co.velralio.advop.serverservice.SYS_RES_UNINSTALL_WEB_APPLICATION")) {
            WebApplication.getInstance().resUninstallWebApplication(context, intent);

        } else if (action.equals("jp.co.velralio.advop.serverservice.SYS_RES_WEB_APPLICATION_INFO")) {
            WebApplication.getInstance().resGetWebApplication(context, intent);

        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The scheme-specific part of the data URI is the package name, for example
            // "package:com.example.app" gives "com.example.app".
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            Log.i(TAG, PREFIX + "packageName=" + packageName + " ADDED");
            WakeupTimer.getInstance().addPackage(packageName);

        } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // The updated package is passed together with the full current installed-package list
            // from PackageUtils.
            WakeupTimer.getInstance().updatePackage(context.getApplicationContext(), PackageUtils.getInstalledPackages(context), packageName);

        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // During an app update REMOVED arrives with EXTRA_REPLACING true. The package's
            // wake-up timer and UDP registrations are then kept, and only a real uninstall drops
            // them. AppStateManager sees both cases.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            if (!replacing) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Log.i(TAG, PREFIX + "packageName=" + packageName + " REMOVED");
                WakeupTimer.getInstance().removePackage(context.getApplicationContext(), packageName);
                AsyncUdpEvent.getInstance().removeUninstalledPackage(packageName);
            }

            AppStateManager.getInstance().handlePackageRemoved(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN")) {
            AuthManager.getInstance().handleNotifyCancelDisplayLoginScreen(context);

        } else if (action.equals("jp.co.velralio.advop.auth.SYS_RES_ONESHOT_AUTH")) {
            AuthManager.getInstance().handleSysResOneshotAuth(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.SYS_RES_CANCEL_ONESHOT_AUTH")) {
            AuthManager.getInstance().handleSysResCancelOneshotAuth(context, intent);

        } else if (action.equals("jp.co.velralio.advop.counterservice.GET_COUNTER_RETURN")) {
            // Missing counter extras read as 0, a missing errorCode as -1, and a missing
            // functionCounter array as null. They are passed on as they are.
            String packageName = intent.getStringExtra("packageName");
            int firstUsed = intent.getIntExtra("firstUsed",0);
            int lastUsed = intent.getIntExtra("lastUsed",0);
            int useCount = intent.getIntExtra("useCount",0);
            int[] functionCounter = intent.getIntArrayExtra("functionCounter");
            int errorCode = intent.getIntExtra("errorCode",-1);
            AppCounter.getInstance().sendCounterResult(context, errorCode, packageName, firstUsed, lastUsed, useCount, functionCounter);
        } else if (action.equals("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.Sysconfig")) {
            // HDD_CONNECT 0 and 1 are stored unchanged. Null or any other value is stored as 2;
            // for example, 5 becomes 2.
            Sysconfig sysconfig = (Sysconfig) intent.getSerializableExtra("RESOURCE_OBJECT");

            Integer hddConnect = sysconfig.getHddConnect();
            if (hddConnect == null) {
                SystemManager.setHddConnect(2);
            } else if (hddConnect == 0) {
                SystemManager.setHddConnect(0);
            } else if (hddConnect == 1) {
                SystemManager.setHddConnect(1);
            } else {
                SystemManager.setHddConnect(2);
            }

            // The RAM disk value is mapped the same way: 0 and 1 are kept, null or anything else
            // becomes 2.
            Integer ramDiskExist = sysconfig.getRamDiskExist();
            if (ramDiskExist == null) {
                SystemManager.setRamDiskConnect(2);
            } else if (ramDiskExist == 0) {
                SystemManager.setRamDiskConnect(0);
            } else if (ramDiskExist == 1) {
                SystemManager.setRamDiskConnect(1);
            } else {
                SystemManager.setRamDiskConnect(2);
            }

            // The microSD value is always 0 here. It does not depend on the received Sysconfig.
            Integer microSdExist = 0;
            SystemManager.getInstance().setMicroSdExist(microSdExist);

            Log.i(TAG, "CMN:SYS:hdd=" + hddConnect + ",ramdisk=" + ramDiskExist);

            // The result is sent with a null package name.
            String packageName = null;
            SystemManager.getInstance().sendSysconfigResult(context, packageName);

        } else if (action.equals(ACTION_POST_CATS_CONNECTED)) {
            // Handlers for the self-addressed POST_ copies. They call the post* methods without
            // checking SdkService, since the copies are sent only after startService was called.
            postCatsConnected(context);

        } else if (action.equals(ACTION_POST_POWER_MODE_RESULT)) {
            postPowerModeResult(context, extras);

        } else if (action.equals(ACTION_POST_APPLI_OFFLINE_RESULT)) {
            postAppliOfflineResult(context, extras);

        } else if (action.equals(ACTION_POST_PANEL_STATE_RESULT)) {
            postPanelStateResult(context, extras);

        } else if (action.equals(ACTION_POST_SUPPRESS_ASK)) {
            postSuppressAsk(context);

        } else if (action.equals("jp.co.velralio.advop.stateinfo.APL_STATE_SMARTAPP_CONFIRM")) {
            // The SmartApp confirm is handled by the same AppStateManager method as the SmartSDK
            // confirm. The ask that follows uses its own SmartApp handler.
            AppStateManager.getInstance().handleAplStateSmartsdkConfirm(context, intent);

        } else if (action.equals("jp.co.rioch.advop.stateinfo.APL_STATE_SMARTAPP_ASK")) {
            Bundle results = getResultExtras(true);
            AppStateManager.getInstance().handleAplStateSmartAppAsk(context, results);

        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.START_SMARTAPP_SERVICE")) {
            AppManager.getInstance().startServiceSmartApps(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.SYS_RES_GET_BILLING_CODE")) {
            AuthManager.getInstance().handleResBillingCode(context, intent);

        } else if (action.equals("jp.co.velralio.advop.auth.NOTIFY_BILLING_CODE_CHANGED")) {
            AuthManager.getInstance().handleNotifyBillingCodeChanged(context, intent);

        } else if (action.equals("com.android.launcher.action.PRIORITY_APP_START_RESULT")) {
            // This branch only makes sure SdkService is started, which also re-arms the
            // RUN_SERVICES alarm.
            if (SdkService.getInstance() == null) {
                startSdkService(context);
            }

        } else if (action.equals("com.android.launcher.action.FUNCTION_KEY_INFO")) {
            // One FUNCTION_KEY_INFO broadcast produces two messages to apps, first the
            // availability and then the key info, both built from the same intent.
            FunctionKeyManager.getInstance().sendFunctionKeyAvailableToApp(context, intent);
            FunctionKeyManager.getInstance().sendFunctionKeyInfoToApp(context, intent);

        } else if (action.equals("com.android.launcher.action.SET_FUNCTION_KEY_AVAILABLE_RESULT")) {
            FunctionKeyManager.getInstance().sendSetFunctionKeyAvailableResultToApp(context, intent);

        } else if (action.equals("com.android.launcher.action.FUNCTION_APP_LIST")) {
            FunctionKeyManager.getInstance().sendFunctionAppListToApp(context, intent);

        } else if (action.equals("com.android.launcher.action.SET_FUNCTION_KEY_RESULT")) {
            FunctionKeyManager.getInstance().sendSetFunctionKeyInfoResultToApp(context, intent);

        } else if (action.equals("jp.co.velralio.advop.langswitcher.REQUEST_ENABLE_USER_CUSTOMIZE")) {
            Language.getInstance().resetEnableChangeLanguageSwitchUserCustomize(context);

        } else if (action.equals("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM_SDK")) {
            // The five import/export steps are passed through to PreferenceManager unchanged. Any
            // ordering between them is kept by that manager and the sender, not here.
            PreferenceManager.getInstance().exportPreConfirm(context, intent);

        } else if (action.equals("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM_SDK")) {
            PreferenceManager.getInstance().exportConfirm(context, intent);

        } else if (action.equals("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM_SDK")) {
            PreferenceManager.getInstance().importPreConfirm(context, intent);

        } else if (action.equals("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_SDK")) {
            PreferenceManager.getInstance().importItem(context, intent);

        } else if (action.equals("jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END_SDK")) {
            PreferenceManager.getInstance().notifyEnd(context, intent);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST_ONE_WAY_RES")) {
            PowerMode.getInstance().sendControllerStateRequestOneWayRes(context, intent);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.AllJobStopStatus")) {
            // Status 0 marks all jobs stopped and status 1 clears that mark. Null or any other
            // status leaves the panel setting unchanged.
            AllJobStopStatus allJobStopStatus = (AllJobStopStatus) intent.getSerializableExtra("RESOURCE_OBJECT");
            Log.i(TAG, PREFIX + "allJobStopStatus.getStatus()=" + allJobStopStatus.getStatus());

            Integer status = allJobStopStatus.getStatus();
            if (status != null) {
                if (status == 0) {
                    PanelManager.getInstance().setAllJobStopStatus(true);
                } else if (status == 1) {
                    PanelManager.getInstance().setAllJobStopStatus(false);
                }
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.action.WAKEUP_TIME")) {
            // Wake-up timer alarms and the platform time, date and time-zone changes are all
            // handed to WakeupTimer with the application context, so it holds no reference to this
            // receiver's context.
            WakeupTimer.getInstance().handleWakeupTimerEvent(context.getApplicationContext(), intent);

        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            WakeupTimer.getInstance().handleTimeChangedEvent(context.getApplicationContext(), intent);

        } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
            WakeupTimer.getInstance().handleDateChangedEvent(context.getApplicationContext(), intent);

        } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            WakeupTimer.getInstance().handleTimezoneChangedEvent(context.getApplicationContext(), intent);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.LCD_SIZE")) {
            // Only ensures SdkService is running. ACTION_POST_LCD_SIZE below is accepted and
            // ignored.
            if (SdkService.getInstance() == null) {
                startSdkService(context);
            }
        } else if (action.equals(ACTION_POST_LCD_SIZE)) {
            // 何もしない
        } else if (action.equals("jp.co.velralio.advop.auth.GET_ACL_LIST_RESULT")) {
            // ACL list results go to CustomLogicManager with the full intent.
            CustomLogicManager.getInstance().handleGetAclListResult(context, intent);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.MEDIA_MOUNTED")) {
            // Deferred like the other results. MEDIA_TYPE and MOUNT_TARGET default to -1 and
            // MEDIA_PATH may be null in the copy.
            if (SdkService.getInstance() != null) {
                MediaManager.getInstance().handleMediaMounted(context, intent);

            } else {
                startSdkService(context);

                Intent mediaMountIntent = new Intent(ACTION_POST_MEDIA_MOUNTED);
                mediaMountIntent.setComponent(new ComponentName(context, getClass()));

                int mediaType = intent.getIntExtra("MEDIA_TYPE", -1);
                int mountTarget = intent.getIntExtra("MOUNT_TARGET", -1);
                String mediaPath = intent.getStringExtra("MEDIA_PATH");
                mediaMountIntent.putExtra("MEDIA_TYPE", mediaType);
                mediaMountIntent.putExtra("MOUNT_TARGET", mountTarget);
                mediaMountIntent.putExtra("MEDIA_PATH", mediaPath);

                context.sendBroadcast(mediaMountIntent);
                Log.d(TAG, PREFIX + ACTION_POST_MEDIA_MOUNTED + " send to " + getClass());
            }

        } else if (action.equals(ACTION_POST_MEDIA_MOUNTED)) {
            // The copy is passed to the same handler as the direct path, because it carries the
            // same three extras.
            MediaManager.getInstance().handleMediaMounted(context, intent);

        } else if (action.equals("jp.co.velralio.advop.monitorservice.MEDIA_UNMOUNTED")) {
            // Mirrors the mount branch with ACTION_POST_MEDIA_UNMOUNTED and the same extras.
            if (SdkService.getInstance() != null) {
                MediaManager.getInstance().handleMediaUnmounted(context, intent);

            } else {
                startSdkService(context);

                Intent mediaUnmountIntent = new Intent(ACTION_POST_MEDIA_UNMOUNTED);
                mediaUnmountIntent.setComponent(new ComponentName(context, getClass()));

                int mediaType = intent.getIntExtra("MEDIA_TYPE", -1);
                int mountTarget = intent.getIntExtra("MOUNT_TARGET", -1);
                String mediaPath = intent.getStringExtra("MEDIA_PATH");
                mediaUnmountIntent.putExtra("MEDIA_TYPE", mediaType);
                mediaUnmountIntent.putExtra("MOUNT_TARGET", mountTarget);
                mediaUnmountIntent.putExtra("MEDIA_PATH", mediaPath);

                context.sendBroadcast(mediaUnmountIntent);
                Log.d(TAG, PREFIX + ACTION_POST_MEDIA_UNMOUNTED + " send to " + getClass());
            }

        } else if (action.equals(ACTION_POST_MEDIA_UNMOUNTED)) {
            MediaManager.getInstance().handleMediaUnmounted(context, intent);

        } else if (action.equals("jp.co.velralio.advop.settings2.SET_LANGUAGE_RESULT")) {
            // Language change results are forwarded to Language with the full intent.
            Language.getInstance().handleSetLanguageResult(context, intent);
        }
    }

    /*
     * 稼働していないアプリが保持している以下のロックをSdkServiceから解除する
     *  1. パワーモードのロック
     *  2. オフラインのロック
     *  3. ログアウト抑止のロック
     *  4. システムリセットのロック
     *  5. パネル状態のロック
     */
    private void checkLocks(Context context) {
        // Each RUN_SERVICES tick checks every lock type first. Only when at least one lock is held
        // does it list running packages and update counts. Otherwise it clears all counts, so a
        // later lock starts counting from zero.
        Log.i(TAG, PREFIX + "checkLocks");
        // For logout, askLogout returning false means some package holds a logout lock, hence the
        // negation. Power modes 0 to 5 and panel states 0 to 2 are the same ranges scanned below.
        if (PowerMode.getInstance().isLockedPowerMode(0)
            || PowerMode.getInstance().isLockedPowerMode(1)
            || PowerMode.getInstance().isLockedPowerMode(2)
            || PowerMode.getInstance().isLockedPowerMode(3)
            || PowerMode.getInstance().isLockedPowerMode(4)
            || PowerMode.getInstance().isLockedPowerMode(5)
            || OfflineManager.getInstance().isLockedOffline()
            || OfflineManager.getInstance().isLockedOfflineDetail()
            || !AuthManager.getInstance().getLogoutLockControl().askLogout()
            || SystemManager.getInstance().isLockedSystemReset()
            || PanelManager.getInstance().isLockedPanelState(0)
            || PanelManager.getInstance().isLockedPanelState(1)
            || PanelManager.getInstance().isLockedPanelState(2)) {

            // One process may host several packages, so every entry of pkgList is collected.
            // Duplicates do no harm because the list is only used for contains checks.
            ArrayList<String> runningPackages = new ArrayList<>();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info: list) {
                String[] pkgList = info.pkgList;
                runningPackages.addAll(Arrays.asList(pkgList));
            }

            for (String pkg : runningPackages) {
                Log.d(TAG, PREFIX + " pkg=" + pkg);
            }

            PowerMode pm = PowerMode.getInstance();

            // indexOf(...) != 0 means the key does not start with
            // SdkService.INNER_LOCK_KEY_PREFIX. Locks the service holds for itself are therefore
            // never counted or released automatically.
            for (int i = 0; i <= 5; i++) {
                List<String> locks = pm.getLocks(i);
                if (locks != null && !locks.isEmpty()) {
                    for (String pkg : locks) {
                        if (pkg.indexOf(SdkService.INNER_LOCK_KEY_PREFIX) != 0) {
                            updateUnlockTarget(runningPackages, pkg);
                        }
                    }
                }
            }

            // Offline locks come from two lists, general and detail, and both are scanned with the
            // same prefix filter.
            OfflineManager om = OfflineManager.getInstance();
            List<String> locks = om.getLocks();
            if (locks != null && !locks.isEmpty()) {
                for (String pkg : locks) {
                    if (pkg.indexOf(SdkService.INNER_LOCK_KEY_PREFIX) != 0) {
                        updateUnlockTarget(runningPackages, pkg);
                    }
                }
            }
            locks = om.getDetailLocks();
            if (locks != null && !locks.isEmpty()) {
                for (String pkg : locks) {
                    if (pkg.indexOf(SdkService.INNER_LOCK_KEY_PREFIX) != 0) {
                        updateUnlockTarget(runningPackages, pkg);
                    }
                }
            }

            // The same LogoutLockControl instance is used later to release the logout lock of a
            // timed-out package.
            LogoutLockControl llc = AuthManager.getInstance().getLogoutLockControl();
            locks = llc.getLocks();
            if (locks != null && !locks.isEmpty()) {
                for (String pkg : locks) {
                    if (pkg.indexOf(SdkService.INNER_LOCK_KEY_PREFIX) != 0) {
                        updateUnlockTarget(runningPackages, pkg);
                    }
                }
            }

            SystemManager sm = SystemManager.getInstance();
            locks = sm.getLocks();
            if (locks != null && !locks.isEmpty()) {
                for (String pkg : locks) {
                    if (pkg.indexOf(SdkService.INNER_LOCK_KEY_PREFIX) != 0) {
                        updateUnlockTarget(runningPackages, pkg);
                    }
                }
            }

            // Panel locks are scanned for states 0 to 2, matching the states released below.
            PanelManager pam = PanelManager.getInstance();
            for (int i = 0; i <= 2; i++) {
                locks = pam.getLocks(i);
                if (locks != null && !locks.isEmpty()) {
                    for (String pkg : locks) {
                        if (pkg.indexOf(SdkService.INNER_LOCK_KEY_PREFIX) != 0) {
                            updateUnlockTarget(runningPackages, pkg);
                        }
                    }
                }
            }

            // A package listed under several lock types was put in the map at most once, so it
            // gains one count per pass. Values of existing keys are updated while iterating the
            // key set, which is not a structural change. Removals wait until the loop ends to
            // avoid a ConcurrentModificationException.
            if (!mUnlockTargets.isEmpty()) {
                ArrayList<String> autoUnlockedPackages = new ArrayList<>();

                Set<String> unlockTargets = mUnlockTargets.keySet();
                for (String key : unlockTargets) {
                    int count = mUnlockTargets.get(key);
                    count++;
                    mUnlockTargets.put(key, count);
                    Log.d(TAG, PREFIX + "pkg=" + key + ",count=" + count);
                    // A package first seen missing is added at 0 and raised to 1 in the same pass.
                    // It reaches 6 on the sixth consecutive missing pass, about five 30-second
                    // intervals (150 s) after it was first seen, and then every lock type is
                    // released for it.
                    if (count >= 6) {
                        pm.unlockPowerMode(key, 0);
                        pm.unlockPowerMode(key, 1);
                        pm.unlockPowerMode(key, 2);
                        pm.unlockPowerMode(key, 3);
                        pm.unlockPowerMode(key, 4);
                        pm.unlockPowerMode(key, 5);
                        om.unlockOffline(key);
                        om.unlockOfflineDetail(key);
                        llc.unlock(key, context);
                        sm.unlockSystemReset(context, key);
                        pam.unlockPanelState(key, 0);
                        pam.unlockPanelState(key, 1);
                        pam.unlockPanelState(key, 2);
                        autoUnlockedPackages.add(key);
                    }
                }
                // Released packages are dropped from the map. If they take a lock again while not
                // running, counting restarts at 0.
                if (!autoUnlockedPackages.isEmpty()) {
                    for (String autoUnlockedPackage : autoUnlockedPackages) {
                        mUnlockTargets.remove(autoUnlockedPackage);
                        Log.i(TAG, PREFIX + "unlockTarget remove=" + autoUnlockedPackage);
                    }
                }
            }
        } else if (!mUnlockTargets.isEmpty()) {
            mUnlockTargets.clear();
            Log.i(TAG, PREFIX + "unlockTarget clear");
        }
    }

    /**
     * A running package loses its entry, which resets its streak. A missing package not yet
     * tracked is added at 0. A missing package already tracked is left as it is, because
     * checkLocks does the incrementing.
     */
    private void updateUnlockTarget(ArrayList<String> runningPackages, String pkg) {
        if (runningPackages.contains(pkg)) {
            if (mUnlockTargets.containsKey(pkg)) {
                mUnlockTargets.remove(pkg);
                Log.i(TAG, PREFIX + "unlockTarget remove=" + pkg);
            }
        } else {
            if (!runningPackages.contains(pkg) && !mUnlockTargets.containsKey(pkg)) {
                mUnlockTargets.put(pkg, 0);
                Log.i(TAG, PREFIX + "unlockTarget add=" + pkg);
            }
        }
    }

    private void startSdkService(Context context) {
        // Used by every branch except BOOT_COMPLETED, so the start intent carries no reason extra.
        startSdkService(context, null);
    }

    private void startSdkService(Context context, String reason) {
        // Starts the service and then rebuilds the RUN_SERVICES alarm. Callers get both effects
        // together, and only the boot branch passes a non-null reason.
        Intent sdkServiceIntent = new Intent(context, SdkService.class);

        if (reason != null) {
            sdkServiceIntent.putExtra("jp.co.velralio.isdk.sdkservice.common.INNER_EXTRA_START_SERVICE_REASON", reason);
        }
        context.startService(sdkServiceIntent);

        // Interval 30 * 1000 = 30,000 ms. ELAPSED_REALTIME counts time since boot and does not
        // wake a sleeping device. The PendingIntent uses request code 0 and the implicit
        // RUN_SERVICES action, so it reaches this receiver only through a filter for that action.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = 30 * 1000;
        // インテントを組み立てる
        Intent intentRun = new Intent(RUN_SERVICES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intentRun, PendingIntent.FLAG_UPDATE_CURRENT
        );

        // cancel clears any schedule matching the same PendingIntent, so repeated calls keep a
        // single repeating alarm. Each call moves the next tick to 30 s after that call.
        alarmManager.cancel(pendingIntent);
        // 繰り返しアラーム登録する
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval,
                interval,
                pendingIntent
        );
    }

    private void handleCatsConnected(Context context) {
        // Without user authentication the connection is handled at once. With it, a package-scoped
        // ACTION_POST_CATS_CONNECTED is posted through SdkService after 1500 ms and later returns
        // to postCatsConnected.
        boolean userAuth = AuthManager.getInstance().isUserAuthSetting();
        Log.d(TAG, PREFIX + "UA:" + userAuth);
        if (!userAuth) {
            postCatsConnected(context);

        } else {
            Log.i(TAG, PREFIX + "postDelayed CATS_CONNECTED");
            Intent catsConnectedIntent = new Intent(ACTION_POST_CATS_CONNECTED);
            catsConnectedIntent.setPackage(context.getPackageName());

            final long time = 1500L;
            SdkService.getInstance().postBroadcastIntent(catsConnectedIntent, time);
        }
    }

    private void postCatsConnected(Context context) {
        // Marks CATS as connected and clears the engine-off and suppress flags. Reconnection is
        // skipped while the system is offline in mode 3, and postAppliOfflineResult does the
        // reconnect when that offline state ends.
        SdkService.getInstance().setCatsConnected(true);
        SdkService.getInstance().setEngineOffOrStr(false);
        SdkService.getInstance().setSuppressOk(false);
        if (!SdkService.getInstance().getOfflineSys()) {
            AsyncHttpManager.getInstance().reconnect();
            SystemManager.getInstance().sendNetworkConnected(context, true);
            // The printer-connect flag is cleared together with the general reconnect, so a later
            // postPowerModeResult does not reconnect the printer a second time.
            SdkService.getInstance().setNeedConnectPrinter(false);
            DsdkConnectionManager.getInstance().start();
        }
    }

    private void postSuppressAsk(Context context) {
        // The shutdown-ready notice is sent before HTTP traffic stops. The suppress flag then
        // stays set until PANEL_WAKEUP_INFO or a CATS connection clears it.
        SystemManager.getInstance().sendShutdownReady(context);
        AsyncHttpManager.getInstance().shutdown();

        SdkService.getInstance().setSuppressOk(true);

        SystemManager.getInstance().sendNetworkConnected(context, false);

        Log.i(TAG, PREFIX + "shutdown DSDK Connection");
        DsdkConnectionManager.getInstance().shutdown();

        // Only devices where isG1 is false flag the wake-up timer to be set to CATS again here.
        if (!SdkService.isG1()) {
            WakeupTimer.getInstance().setSetToCats();
        }
    }

    private void postPowerModeResult(Context context, Bundle extras) {
        // POWER_MODE and OP_PANEL default to 0, RESULT to false and REASON to -1. A failed result
        // does not change the stored mode and sends no result message.
        int mode = extras.getInt(INTENT_EXTRA_KEY_POWER_MODE);
        int opPanel = extras.getInt(INTENT_EXTRA_KEY_OP_PANEL);
        boolean result = extras.getBoolean(INTENT_EXTRA_KEY_RESULT);
        int reason = extras.getInt(INTENT_EXTRA_KEY_REASON, -1);

        Log.i(TAG, PREFIX + "POWER_MODE_RESULT receive mode=" + mode + ",op_panel=" + opPanel + ",result=" + result + ",reason=" + reason);

        if (result) {
            PowerMode pm = PowerMode.getInstance();
            pm.setMode(mode, opPanel);
            pm.sendPowerModeResult(context, mode, opPanel, reason);
        }

        // On isG1 devices a successful mode 3 starts the wake-up timer HTTP request.
        if (SdkService.isG1() && mode == 3 && result) {
            WakeupTimer.getInstance().asyncPutHttpRequest(context.getApplicationContext());
        }

        // A successful mode 4 or 5 marks the printer for reconnection on every device. HTTP and
        // DSDK are shut down here only on isG1 devices.
        if ((mode == 4 || mode == 5) && result) {
            if (SdkService.isG1()) {
                AsyncHttpManager.getInstance().shutdown();
            }
            if (SdkService.isG1()) {
                Log.i(TAG, PREFIX + "shutdown DSDK Connection");
                DsdkConnectionManager.getInstance().shutdown();
            }
            SdkService.getInstance().setNeedConnectPrinter(true);
        }

        // A successful mode other than 4 or 5 restores what 4 and 5 changed. For example, on an
        // isG1 device ASK mode 4 sets the engine-off flag and RESULT mode 4 sets
        // needConnectPrinter; a later successful RESULT mode 0 then reports the network up, clears
        // the flag, shuts down and reconnects the printer connection, and clears
        // needConnectPrinter.
        if (mode != 4 && mode != 5) {
            if (result) {
                if (SdkService.getInstance().getEngineOffOrStr()) {
                    if (SdkService.isG1()) {
                        SystemManager.getInstance().sendNetworkConnected(context, true);
                    }
                }
                SdkService.getInstance().setEngineOffOrStr(false);
                if (SdkService.getInstance().getNeedConnectPrinter()) {
                    AsyncHttpManager.getInstance().shutdownPrinter();
                    AsyncHttpManager.getInstance().reconnect();
                    SdkService.getInstance().setNeedConnectPrinter(false);
                }
            }
        }
    }

    private void postAppliOfflineResult(Context context, Bundle extras) {
        // Unlike the power-mode result, there is no success flag here. The mode is always stored
        // and the result is always forwarded, with MODE_DETAIL defaulting to -1.
        int mode = extras.getInt(INTENT_EXTRA_KEY_MODE);
        int appliKind = extras.getInt(INTENT_EXTRA_KEY_APPLI_KIND);
        int modeDetail = extras.getInt(INTENT_EXTRA_KEY_MODE_DETAIL, -1);

        Log.i(TAG, PREFIX + "OFFLINE_RESULT receive mode=" + mode
                + ",appliKind=" + appliKind
                + ",modeDetail=" + modeDetail);

        OfflineManager om = OfflineManager.getInstance();
        om.setMode(mode, modeDetail);
        om.sendOfflineResult(context, mode, modeDetail, appliKind);

        // Mode 3 takes the system offline: it stops HTTP and DSDK, sets the offline flag that
        // postCatsConnected checks, reports the network as down and flags the wake-up timer to be
        // set to CATS again.
        if (mode == 3) {
            AsyncHttpManager.getInstance().shutdown();

            SdkService.getInstance().setOfflineSys(true);

            SystemManager.getInstance().sendNetworkConnected(context, false);

            Log.i(TAG, PREFIX + "shutdown DSDK Connection");
            DsdkConnectionManager.getInstance().shutdown();

            WakeupTimer.getInstance().setSetToCats();

        } else if (SdkService.getInstance().getOfflineSys()) {
            SdkService.getInstance().setOfflineSys(false);

            AsyncHttpManager.getInstance().reconnect();

            SystemManager.getInstance().sendNetworkConnected(context, true);
            SdkService.getInstance().setNeedConnectPrinter(false);

            DsdkConnectionManager.getInstance().start();
        } else {
            // Any other mode while the system is not offline only confirms that the flag is false.
            SdkService.getInstance().setOfflineSys(false);
        }
    }

    private void postPanelStateResult(Context context, Bundle extras) {
        // PANEL_STATE defaults to 0. The state is stored and forwarded unconditionally, then
        // WakeupTimer is given the same state so it can act on the final panel state.
        int state = extras.getInt(INTENT_EXTRA_KEY_PANEL_STATE);

        PanelManager pm = PanelManager.getInstance();
        pm.setState(state);
        pm.sendPanelStateResult(context, state);

        WakeupTimer.getInstance().handlePanelStateResult(context.getApplicationContext(), state);
    }
}
