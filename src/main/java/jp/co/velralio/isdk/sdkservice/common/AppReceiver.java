/*
 * Receives broadcast requests from client apps and routes each one by its action string to a
 * singleton in the service: power, offline and panel locks, LEDs, banners, authentication,
 * language, settings, web applications, counters and many event subscriptions. The three public
 * arrays group the action strings, while onReceive compares the incoming action against literal
 * strings in one long if-else chain. Request-and-reply actions write keys such as RESULT,
 * ERROR_CODE or VERSION into the ordered broadcast's result extras and call abortBroadcast. Most
 * other actions pass the context and the intent, or just the extras, to a manager and write
 * nothing back. The controller state requests also start SdkService and a 30-second repeating
 * alarm when SdkService.getInstance() returns null.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.auth.AuthManager;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncEvent;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncGroupPrintEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent;
import jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent;
import jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent;
import jp.co.velralio.isdk.sdkservice.panel.AppStateManager;
import jp.co.velralio.isdk.sdkservice.panel.Banner;
import jp.co.velralio.isdk.sdkservice.panel.FunctionKeyManager;
import jp.co.velralio.isdk.sdkservice.panel.LED;
import jp.co.velralio.isdk.sdkservice.panel.Language;
import jp.co.velralio.isdk.sdkservice.panel.MediaManager;
import jp.co.velralio.isdk.sdkservice.panel.PanelManager;
import jp.co.velralio.isdk.sdkservice.panel.ToneManager;
import jp.co.velralio.isdk.sdkservice.server.WebApplication;
import jp.co.velralio.isdk.sdkservice.system.AppCounter;
import jp.co.velralio.isdk.sdkservice.system.AppManager;
import jp.co.velralio.isdk.sdkservice.system.AppSettingManager;
import jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent;
import jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent;
import jp.co.velralio.isdk.sdkservice.system.Hdd;
import jp.co.velralio.isdk.sdkservice.system.OfflineManager;
import jp.co.velralio.isdk.sdkservice.system.PowerMode;
import jp.co.velralio.isdk.sdkservice.system.PreferenceManager;
import jp.co.velralio.isdk.sdkservice.system.PriorityFuncManager;
import jp.co.velralio.isdk.sdkservice.system.Ramdisk;
import jp.co.velralio.isdk.sdkservice.system.SystemManager;
import jp.co.velralio.isdk.sdkservice.system.UserCustomizeManager;
import jp.co.velralio.isdk.sdkservice.system.WakeupTimer;

/**
 * アプリからのbroadcastを受信するクラス.
 *
 */
public class AppReceiver extends BroadcastReceiver {

    /**
     * Log tag used by every log call in this class. Together with PREFIX, each line reads like
     * "CMN:APP:<action> receive" under tag "SdkServ", so filtering on the tag and prefix isolates
     * this receiver's traffic.
     */
    private static final String TAG = "SdkServ";
    /**
     * Prepended to each log message here. For example, PREFIX + "invalid packageName" logs as
     * "CMN:APP:invalid packageName".
     */
    private static final String PREFIX = "CMN:APP:";
    /** 共通処理 **/
    public static final String[] actions = {
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE",//power mode lock
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE",//release power mode lock
        "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE",//offline lock
        "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE",//release offline lock
        "jp.co.velralio.isdk.sdkservice.system.AppManager.ACTIVATION_STATE",//get activation state
        "jp.co.velralio.isdk.sdkservice.panel.LED.LED_WRITE",//control LED
        "jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE",//show message
        "jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.RECEIVE_JOB_EVENT",//subscribe/unsubscribe job event
        "jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.RECEIVE_APP_STATE",//subscribe/unsubscribe appstate
        "jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.RECEIVE_JOB_EVENT",//subscribe/unsubscribe job event
        "jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.RECEIVE_APP_STATE",//subscribe/unsubscribe appstate
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.RECEIVE_JOB_EVENT",//subscribe/unsubscribe job event
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent.RECEIVE_JOB_EVENT",//subscribe/unsubscribe stream job event
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncGroupPrintEvent.RECEIVE_PRINT_EVENT",//subscribe/unsubscribe group print event
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent.RECEIVE_JOB_EVENT",//subscribe/unsubscribe preview event
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.RECEIVE_APP_STATE",//subscribe/unsubscribe appstate
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.RECEIVE_JOB_EVENT",//subscribe/unsubscribe job event
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.RECEIVE_APP_STATE",//subscribe/unsubscribe appstate
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent.RECEIVE_RECEIVE_INFO",//subscribe/unsubscribe receive info
        "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.DISPLAY_ALERT_DIALOG",//display alert dialog
        "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.HIDE_ALERT_DIALOG",//hide alert dialog
        "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.UPDATE_ALERT_DIALOG",//update alert dialog
        "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT",//auth logout lock
        "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT",//auth logout release
        "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING",//get auth setting
        "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE",//get auth state
        "jp.co.velralio.isdk.sdkservice.auth.REQUEST_LOGIN_USER_INFO",//get logged in user
        "jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY", //get hdd availability
        "jp.co.velralio.isdk.sdkservice.panel.SET_APP_STAT",//set app status
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_PANEL_OFF",//panel off lock
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_PANEL_OFF",//panel off unlock
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_OFF",//power off lock
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_OFF",//power off unlock
        "jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW", //show language setting panel
        "jp.co.velralio.isdk.sdkservice.common.GET_API_VERSION",//get api version
        "jp.co.velralio.isdk.sdkservice.server.REQ_INSTALL_WEB_APPLICATION",//install webapplication
        "jp.co.velralio.isdk.sdkservice.server.REQ_UNINSTALL_WEB_APPLICATION",//uninstall webapplication
        "jp.co.velralio.isdk.sdkservice.server.REQ_WEB_APPLICATION_INFO",//get webapplication info
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.SET_WAKEUP_TIME",//set wakeup time
        "jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET",//lock system reset
        "jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET"//unlock system reset
    };

    /** G2限定処理 **/
    public static final String[] g2actions = {
        "jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE",//panel state lock
        "jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE",//panel state unlock
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST_ONE_WAY",//set controller state
        "jp.co.velralio.isdk.sdkservice.system.Hdd.POWER_ON_HDD",//power on hdd
        "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.RECEIVE_TRAY_EVENT",//subscribe/unsubscribe tray event
        "jp.co.velralio.isdk.sdkservice.system.AppCounter.NOTIFY_LAUNCH",//notify launch
        "jp.co.velralio.isdk.sdkservice.system.AppCounter.COUNT_UP",//count up device counter
        "jp.co.velralio.isdk.sdkservice.system.AppCounter.GET_COUNTER",//get device counter
        "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT",//get address book event
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent.RECEIVE_TELLINE_EVENT",//get tel-line event
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent.RECEIVE_EMAIL_EVENT",//get email event
        "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY",//get ready to shutdown
        "jp.co.velralio.isdk.sdkservice.auth.REQ_BILLING_CODE",//request billing code
        "jp.co.velralio.isdk.sdkservice.system.SystemManager.REQ_RESET_SLEEP_TIMER",//reset sleep timer
        "jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_KEY_AVAILABLE",
        "jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_AVAILABLE",
        "jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_APP_LIST",
        "jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_KEY_INFO",
        "jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_INFO",
        "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_LANGUAGE_LIST", // req GET language list
        "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_SET_LANGUAGE", // req set language
        "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_CHANGE_LANG_SWITCH_USER_CUSTOMIZE", // req change language switch user customize
        "jp.co.velralio.isdk.sdkservice.system.REQ_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC", //req item set user customize availability
        "jp.co.velralio.isdk.sdkservice.system.GET_PRIORITY_APP_LIST", //req get priority application list
        "jp.co.velralio.isdk.sdkservice.system.REQ_GET_CUSTOM_AUTH_SETTINGS", //req get custom auth settings
        "jp.co.velralio.isdk.sdkservice.system.REQ_SET_CUSTOM_AUTH_SETTINGS", //req set custom auth settings
        "jp.co.velralio.isdk.sdkservice.system.REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS", //req get customizable Launcher settings
        "jp.co.velralio.isdk.sdkservice.system.REQ_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS", //req set customizable Launcher settings
        "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_ITEM", // req export item
        "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_ITEM_RES", // req import item response
        "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_RETURN", // req import return
        "jp.co.velralio.isdk.sdkservice.system.Ramdisk.GET_CTL_RAMDISK_AVAILABILITY", // get ramdisk availability
        "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG", //get Sysconfig
        "jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_ON_TONE_SETTING",//panel on tone setting
        "jp.co.velralio.isdk.sdkservice.system.PowerMode.REQ_GET_POWER_MODE",//get power mode
        "jp.co.velralio.isdk.sdkservice.system.OfflineManager.REQ_GET_OFFLINE_MODE",//get offline mode
        "jp.co.velralio.isdk.sdkservice.panel.REQ_GET_PANEL_STATE", //get panel state
        "jp.co.velralio.isdk.sdkservice.panel.REQ_LCD_SIZE",//request lcd size
        "jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.RECEIVE_UDP_EVENT",//subscribe/unsubscribe udp packet event
        "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.RECEIVE_LOG_EVENT",//subscribe/unsubscribe log event
        "jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_STATE_REQUEST", //panel state request
        "jp.co.velralio.isdk.sdkservice.panel.REQ_GET_MEDIA_SLOT_SETTING", //get media slot setting
        "jp.co.velralio.isdk.sdkservice.panel.REQ_GET_MEDIA_STATE", //get media state
        "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_SWITCHABLE_LANGUAGE_LIST" // req GET switchable language list
    };

    /** G2プライベート処理 **/
    public static final String[] g2PrivateActions = {
        "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP",//foreground notify
        "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_ONE_WAY",//foreground notify
        "jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT",//subscribe/unsubscribe reset timer
        "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT",//subscribe/unsubscribe reset timer
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT",//subscribe/unsubscribe reset timer
        "jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT",//subscribe/unsubscribe reset setting
        "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT",//subscribe/unsubscribe reset setting
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT",//subscribe/unsubscribe reset setting
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent.RECEIVE_PRINTER_INFO",//subscribe/unsubscribe printer info
        "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL",//get auth setting detail
        "jp.co.velralio.isdk.sdkservice.auth.DISPLAY_LOGIN_SCREEN",//display login screen
        "jp.co.velralio.isdk.sdkservice.auth.CANCEL_DISPLAY_LOGIN_SCREEN",//cancel display login screen
        "jp.co.velralio.isdk.sdkservice.auth.REQ_ONESHOT_AUTH",//request one shot auth
        "jp.co.velralio.isdk.sdkservice.auth.REQ_CANCEL_ONESHOT_AUTH",//cancel one shot auth
        "jp.co.velralio.isdk.sdkservice.function.copy.AsyncEvent.RECEIVE_EVENT",// request of subscription to or cancellation of system event
        "jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.RECEIVE_EVENT",// request of subscription to or cancellation of system event
        "jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent.RECEIVE_EVENT",// request of subscription to or cancellation of system event
        "jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.RECEIVE_EVENT",// request of subscription to or cancellation of system event
        "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT",//subscribe/unsubscribe config change event
        "jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY",//change to legacy
        "jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY",//return from legacy
        "jp.co.velralio.isdk.sdkservice.panel.LED.FAX_LED_WRITE",//control fax LED
        "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE_DETAIL",//offline lock
        "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE_DETAIL",//release offline lock
        "jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT",//set smart app status
        "jp.co.velralio.isdk.sdkservice.system.REQ_GET_USER_CUSTOMIZE_SETTINGS",//get user customize settings
        "jp.co.velralio.isdk.sdkservice.system.REQ_SET_USER_CUSTOMIZE_SETTINGS",//set user customize settings
        "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.ASYNC_RECEIVE_TRAY_EVENT",//async receive tray event
        "jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.RECEIVE_MAINTENANCE_ANIMATION_EVENT", //receive maintenance animation event
        "jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent.RECEIVE_EXT_USER_INFO_INTERNAL_EVENT",//subscribe/unsubscribe user info
        "jp.co.velralio.isdk.sdkservice.system.REQ_GET_PERSONAL_INFORMATION_PROTECT" //get personal information protect
    };

    /**
     * Entry point for every broadcast this receiver gets. It normalizes the extras, logs the
     * action, then walks one chain of exact string comparisons: the first equal branch runs and
     * the rest are skipped. Branches that answer synchronously fill the result extras and abort,
     * and those values reach the sender only when it sent an ordered broadcast with a final result
     * receiver. Branches that reply nothing leave the broadcast running, so lower-priority
     * receivers of the same action still get it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action alone selects the branch. String.equals is exact and case-sensitive, so a
        // sender must use the full dotted name spelled exactly as in the branch conditions below.
        String action = intent.getAction();

        Bundle replyExtra = intent.getExtras();
        // An intent sent without extras yields null here. Swapping in an empty Bundle lets every
        // branch call getString, getInt, getBoolean, isEmpty and containsKey without a null check.
        // Missing keys then read as Bundle defaults: null for strings and lists, 0 for ints, false
        // for booleans. isEmpty() is true in that case, and the subscription branches treat it as
        // an invalid request.
        if (replyExtra == null) {
            replyExtra = new Bundle();
            // The empty Bundle is also attached to the intent itself. Handlers that receive the
            // intent rather than replyExtra then get a non-null, empty extras set from
            // intent.getExtras().
            intent.putExtras(replyExtra);
        }

        // Logged before dispatch, so every action appears in the log, including ones that match no
        // branch and ones whose handler throws.
        Log.i(TAG, PREFIX + action + " receive");

        // Power-mode lock. The lock owner is PACKAGE_NAME, or LOCK_KEY when PACKAGE_NAME is
        // absent, and POWER_MODE reads as 0 if missing. The boolean from lockPowerMode goes back
        // as RESULT, and the broadcast is aborted so no later receiver handles the same lock
        // request.
        if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE")) {
            String packageName = replyExtra.getString("PACKAGE_NAME");
            String lockKey = replyExtra.getString("LOCK_KEY");
            int mode = replyExtra.getInt("POWER_MODE");
            // Fallback order: when both keys are sent, PACKAGE_NAME wins and LOCK_KEY is ignored.
            // When both are missing, the owner passed on is null.
            if (packageName == null) {
                packageName = lockKey;
            }
            boolean ret = PowerMode.getInstance().lockPowerMode(context, packageName, mode);
            // getResultExtras(true) creates the result Bundle if the broadcast carried none, so
            // putBoolean never hits null. The Bundle is delivered to the sender's final receiver
            // after delivery ends.
            Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", ret);
            // Stops delivery to lower-priority receivers while keeping the result extras for the
            // sender. On a non-ordered broadcast nothing written here can reach the sender.
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE")) {
            // Unlock resolves the owner exactly as the lock branch does, PACKAGE_NAME then
            // LOCK_KEY, so an app that locked with only LOCK_KEY is identified by the same string
            // when it unlocks. No reply is written and the broadcast is not aborted.
            String packageName = replyExtra.getString("PACKAGE_NAME");
            String lockKey = replyExtra.getString("LOCK_KEY");
            int mode = replyExtra.getInt("POWER_MODE");
            if (packageName == null) {
                packageName = lockKey;
            }
            PowerMode.getInstance().unlockPowerMode(packageName, mode);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_PANEL_OFF")) {
            // Panel-off lock is keyed only by PACKAGE_NAME, with no LOCK_KEY fallback, so a
            // missing name reaches lockPanelOff as null. The boolean goes back as RESULT and
            // delivery stops here.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            boolean ret = PowerMode.getInstance().lockPanelOff(context, pkgName);
             Bundle extras = getResultExtras(true);
             extras.putBoolean("RESULT", ret);
             abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_PANEL_OFF")) {
            // Release counterpart of LOCK_PANEL_OFF. Nothing is written back and the broadcast
            // continues to other receivers.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            PowerMode.getInstance().unlockPanelOff(pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_OFF")) {
            // Power-off lock has the same shape as the panel-off lock: PACKAGE_NAME only, a
            // boolean RESULT and an aborted broadcast.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            boolean ret = PowerMode.getInstance().lockPowerOff(context, pkgName);
            Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", ret);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_OFF")) {
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            PowerMode.getInstance().unlockPowerOff(pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE")) {
            // Offline lock uses the same PACKAGE_NAME-then-LOCK_KEY owner rule as the power-mode
            // lock. It has no mode parameter, and lockOffline is not given the context.
            String packageName = replyExtra.getString("PACKAGE_NAME");
            String lockKey = replyExtra.getString("LOCK_KEY");
            if (packageName == null) {
                packageName = lockKey;
            }
            boolean ret = OfflineManager.getInstance().lockOffline(packageName);
            Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", ret);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE")) {
            // Release uses the same owner rule as LOCK_OFFLINE, so lock and unlock resolve to the
            // same identifier for a given request shape. No reply is written.
            String packageName = replyExtra.getString("PACKAGE_NAME");
            String lockKey = replyExtra.getString("LOCK_KEY");
            if (packageName == null) {
                packageName = lockKey;
            }
            OfflineManager.getInstance().unlockOffline(packageName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE_DETAIL")) {
            // The detailed offline lock passes the whole extras Bundle to lockOfflineDetail, so
            // the manager reads any further keys from the request itself. Only PACKAGE_NAME is
            // pulled out here, with no LOCK_KEY fallback.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            boolean ret = OfflineManager.getInstance().lockOfflineDetail(pkgName, replyExtra);
            Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", ret);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE_DETAIL")) {
            // Release counterpart of LOCK_OFFLINE_DETAIL. It takes only the package name, not the
            // Bundle, and sends no reply.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            OfflineManager.getInstance().unlockOfflineDetail(pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AppManager.ACTIVATION_STATE")) {
            // Writes no reply and does not abort. getActivationState receives the context and
            // package name, so any answer to the caller is left to that call.
            String packageName = replyExtra.getString("PACKAGE_NAME");
            final AppManager am = AppManager.getInstance();
            am.getActivationState(context, packageName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.LED.LED_WRITE")) {
            // LED_NO and CTRL_FLAG are read with getInt, so a missing key is forwarded as 0
            // instead of being rejected. FAX_LED_WRITE below checks for presence first.
            String packageName = replyExtra.getString("PACKAGE_NAME");
            int ledNo = replyExtra.getInt("LED_NO");
            int ctrlFlag = replyExtra.getInt("CTRL_FLAG");
            LED.getInstance().write(packageName, ledNo, ctrlFlag);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.LED.FAX_LED_WRITE")) {
            // Validates before writing. A null PACKAGE_NAME or an absent CTRL_FLAG only logs at
            // info level and nothing is sent to the LED.
            String packageName = replyExtra.getString("PACKAGE_NAME");
            if (packageName == null) {
                Log.i(TAG, PREFIX + "invalid packageName");
            } else {
                // containsKey is needed because getInt alone returns 0 both for a missing flag and
                // for an explicit 0, and the two cases must be told apart.
                if (!replyExtra.containsKey("CTRL_FLAG")) {
                    Log.i(TAG, PREFIX + "invalid ctrlFlag");
                } else {
                    int ctrlFlg = replyExtra.getInt("CTRL_FLAG");
                    LED.getInstance().faxLedWrite(context, packageName, ctrlFlg);
                }
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE")) {
            // isEmpty() is true only when the request carried no keys at all, and then the message
            // is dropped with a warning. A request that has other keys but no ERR_MESSAGE still
            // reaches sendMessage with a null list, and a missing PACKAGE_NAME arrives as null.
            boolean isNull = replyExtra.isEmpty();
            if (isNull) {
                Log.w(TAG, PREFIX + "extras:null");
            } else {
                String packageName = replyExtra.getString("PACKAGE_NAME");
                ArrayList<String> msgList = replyExtra.getStringArrayList("ERR_MESSAGE");
                Banner.getInstance().sendMessage(context, packageName, msgList);
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.RECEIVE_JOB_EVENT")) {
            // Subscription pattern shared by most Async* branches below. PRODUCT_ID names the
            // subscriber, and RECEIVE_SETTING true subscribes while false unsubscribes. The reply
            // holds RESULT, ERROR_CODE and, for the job-event kinds, SUBSCRIBED_ID. ret starts
            // false so the empty-request path reports failure.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                // RECEIVE_SETTING reads false when absent, so a request carrying only PRODUCT_ID
                // is handled as an unsubscribe. A request carrying only RECEIVE_SETTING passes a
                // null PRODUCT_ID to addReceiver or removeReceiver.
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncJobEvent jobEvent = AsyncJobEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    // SUBSCRIBED_ID is looked up right after addReceiver and is written even when
                    // addReceiver returned false. The unsubscribe path writes no SUBSCRIBED_ID key
                    // at all.
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                // The error code is read after the add or remove call and is forced to 0 on
                // success. For example, if addReceiver returns true, the reply is RESULT true and
                // ERROR_CODE 0 whatever getErrorCode() holds. If it returns false and
                // getErrorCode() gives e, the reply is RESULT false and ERROR_CODE e.
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                // For an empty request, SUBSCRIBED_ID is still written, as an empty string, so the
                // key is present. RESULT is false and ERROR_CODE is 1, the same value every
                // empty-request path in this method reports.
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            // Aborted on both the normal and the empty path, so every request of this kind gets
            // its reply here and goes no further.
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.RECEIVE_APP_STATE")) {
            // Copy app-state subscription. Same flow and error-code rule as the job event, but
            // without SUBSCRIBED_ID: the reply holds only RESULT and ERROR_CODE.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncAppState appState = AsyncAppState.getInstance();
                if (receiveSetting) {
                    ret = appState.addReceiver(pkgName);
                } else {
                    ret = appState.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = appState.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT")) {
            // Copy reset-timer subscription. Its reply shape matches the app-state branch: RESULT
            // plus ERROR_CODE, with 1 for an empty request.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncResetTimerEvent resetTimerEvent = AsyncResetTimerEvent.getInstance();
                if (receiveSetting) {
                    ret = resetTimerEvent.addReceiver(pkgName);
                } else {
                    ret = resetTimerEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = resetTimerEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT")) {
            // Copy reset-job-setting subscription. The add and remove results and the error code
            // are reported exactly as in the branches above, and the broadcast is always aborted.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncResetJobSettingEvent resetJobSettingEvent = 
                        AsyncResetJobSettingEvent.getInstance();
                if (receiveSetting) {
                    ret = resetJobSettingEvent.addReceiver(pkgName);
                } else {
                    ret = resetJobSettingEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = resetJobSettingEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.RECEIVE_JOB_EVENT")) {
            // Scan job event. The scan class is written fully qualified because the simple name
            // AsyncJobEvent is already imported for copy. SUBSCRIBED_ID handling matches the copy
            // job event, including the empty string on an empty request.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent jobEvent = 
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.RECEIVE_APP_STATE")) {
            // Scan app state uses the scan package's AsyncAppState, qualified for the same name
            // clash. The reply has no SUBSCRIBED_ID.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState appState = 
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance();
                if (receiveSetting) {
                    ret = appState.addReceiver(pkgName);
                } else {
                    ret = appState.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = appState.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT")) {
            // Scan reset-timer subscription, qualified to avoid the imported copy class of the
            // same simple name. It reports RESULT and ERROR_CODE.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent resetTimerEvent = 
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.getInstance();
                if (receiveSetting) {
                    ret = resetTimerEvent.addReceiver(pkgName);
                } else {
                    ret = resetTimerEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = resetTimerEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT")) {
            // Scan reset-job-setting subscription. ERROR_CODE is 0 on success, the singleton's
            // code on failure, and 1 for an empty request.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent resetJobSettingEvent =
                        jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance();
                if (receiveSetting) {
                    ret = resetJobSettingEvent.addReceiver(pkgName);
                } else {
                    ret = resetJobSettingEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = resetJobSettingEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.RECEIVE_JOB_EVENT")) {
            // Print job event, qualified against the imported copy class. Subscribing also returns
            // SUBSCRIBED_ID from getSubscribedId.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent jobEvent = 
                        jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncStreamJobEvent.RECEIVE_JOB_EVENT")) {
            // Stream job event uses its own imported class. It is another job-event kind that
            // returns SUBSCRIBED_ID on subscribe and an empty one on an empty request.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncStreamJobEvent jobEvent = AsyncStreamJobEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncGroupPrintEvent.RECEIVE_PRINT_EVENT")) {
            // Group print event follows the job-event reply shape, including SUBSCRIBED_ID,
            // although its action name ends in RECEIVE_PRINT_EVENT.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncGroupPrintEvent jobEvent = AsyncGroupPrintEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncPreviewJobEvent.RECEIVE_JOB_EVENT")) {
            // Preview job event, with the same job-event reply shape, SUBSCRIBED_ID included.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncPreviewJobEvent jobEvent = AsyncPreviewJobEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.RECEIVE_APP_STATE")) {
            // Print app state, qualified against the imported copy AsyncAppState. It replies with
            // RESULT and ERROR_CODE only.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState appState = 
                        jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.getInstance();
                if (receiveSetting) {
                    ret = appState.addReceiver(pkgName);
                } else {
                    ret = appState.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = appState.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncPrinterInfoEvent.RECEIVE_PRINTER_INFO")) {
            // Printer-info subscription sits in g2PrivateActions. It has the same RESULT and
            // ERROR_CODE reply as the app-state branches.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                final AsyncPrinterInfoEvent printerInfo = AsyncPrinterInfoEvent.getInstance();
                if (receiveSetting) {
                    ret = printerInfo.addReceiver(pkgName);
                } else {
                    ret = printerInfo.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = printerInfo.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.RECEIVE_JOB_EVENT")) {
            // Fax job event, qualified against the imported copy class. SUBSCRIBED_ID is returned
            // on subscribe.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent jobEvent = 
                        jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance();
                if (receiveSetting) {
                    ret = jobEvent.addReceiver(pkgName);
                    extras.putString("SUBSCRIBED_ID", jobEvent.getSubscribedId(pkgName));
                } else {
                    ret = jobEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = jobEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putString("SUBSCRIBED_ID", "");
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.RECEIVE_APP_STATE")) {
            // Fax app state. It has the same flow as the other app-state branches, with no
            // SUBSCRIBED_ID.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState appState = 
                        jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance();
                if (receiveSetting) {
                    ret = appState.addReceiver(pkgName);
                } else {
                    ret = appState.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = appState.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT")) {
            // Fax reset-timer subscription. It reports RESULT and ERROR_CODE, with ERROR_CODE 1
            // when the request has no extras.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent resetTimerEvent = 
                        jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.getInstance();
                if (receiveSetting) {
                    ret = resetTimerEvent.addReceiver(pkgName);
                } else {
                    ret = resetTimerEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = resetTimerEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent.RECEIVE_RECEIVE_INFO")) {
            // Fax receive-info subscription uses the imported AsyncReceiveEvent. Its reply shape
            // matches the app-state branches.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                final AsyncReceiveEvent receiveEvent = AsyncReceiveEvent.getInstance();
                if (receiveSetting) {
                    ret = receiveEvent.addReceiver(pkgName);
                } else {
                    ret = receiveEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = receiveEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT")) {
            // Fax reset-job-setting subscription. It is aborted on both paths like the other
            // subscription branches.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent resetJobSettingEvent =
                        jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance();
                if (receiveSetting) {
                    ret = resetJobSettingEvent.addReceiver(pkgName);
                } else {
                    ret = resetJobSettingEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = resetJobSettingEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } 
        else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent.RECEIVE_TELLINE_EVENT")) {
            // Tel-line event subscription is listed in g2actions. It uses the RESULT and
            // ERROR_CODE reply with the success override to 0.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                final AsyncTelLineEvent telLineEvent = AsyncTelLineEvent.getInstance();
                if (receiveSetting) {
                    ret = telLineEvent.addReceiver(pkgName);
                } else {
                    ret = telLineEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = telLineEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        }
        else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent.RECEIVE_EMAIL_EVENT")) {
            // Email event subscription, with the same reply rules as the tel-line branch just
            // above.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                final AsyncEmailEvent emailEvent = AsyncEmailEvent.getInstance();
                if (receiveSetting) {
                    ret = emailEvent.addReceiver(pkgName);
                } else {
                    ret = emailEvent.removeReceiver(pkgName);
                }
                extras.putBoolean("RESULT", ret);
                int error = emailEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } 
        else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.DISPLAY_ALERT_DIALOG")) {
            // The alert-dialog actions hand the whole intent to PanelManager. No parameter is read
            // and no reply is written here, and the broadcast is not aborted, so other receivers
            // still see it.
            PanelManager pm = PanelManager.getInstance();
            pm.displayAlertDialog(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.HIDE_ALERT_DIALOG")) {
            PanelManager pm = PanelManager.getInstance();
            pm.hideAlertDialog(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.UPDATE_ALERT_DIALOG")) {
            PanelManager pm = PanelManager.getInstance();
            pm.updateAlertDialog(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT")) {
            // The auth lock, unlock and setting/state queries pass the result Bundle to
            // AuthManager along with the intent, so the reply keys are chosen inside those
            // handlers. This branch neither writes keys nor calls abortBroadcast.
            final Bundle extras = getResultExtras(true);
            AuthManager.getInstance().handleLockLogout(context, intent, extras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT")) {
            final Bundle extras = getResultExtras(true);
            AuthManager.getInstance().handleUnlockLogout(context, intent, extras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING")) {
            final Bundle extras = getResultExtras(true);
            AuthManager.getInstance().handleGetAuthSetting(context, intent, extras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE")) {
            final Bundle extras = getResultExtras(true);
            AuthManager.getInstance().handleGetAuthState(context, intent, extras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO")) {
            // The login-user-info response is passed to AuthManager with the context and intent
            // only; no result Bundle is given.
            AuthManager.getInstance().handleLoginUserInfoResponse(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.REQUEST_LOGIN_USER_INFO")) {
            // The request for login-user-info gets the intent but no result Bundle, unlike the
            // auth branches above, so nothing from this call lands in the ordered broadcast's
            // result here.
            AuthManager.getInstance().handleRequestLoginUserInfo(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY")) {
            // The HDD and RAM-disk availability queries pass only the context. Nothing from the
            // request extras is consulted in these branches.
            Hdd hdd = Hdd.getInstance();
            hdd.getHddAvailability(context);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.Ramdisk.GET_CTL_RAMDISK_AVAILABILITY")) {
            final Ramdisk ramdisk = Ramdisk.getInstance();
            ramdisk.getRamdiskAvailability(context);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.SET_APP_STAT")) {
            // SET_APP_STAT and SET_SMART_APP_STAT below make the identical call with identical
            // arguments. The intent's action is the only thing that differs between them.
            AppStateManager ast = AppStateManager.getInstance();
            ast.handleSetAppStat(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW")) {
            // openSelectWindow takes nothing from the request, so any extras the sender attached
            // are unused here.
            Language.getInstance().openSelectWindow(context);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY")) {
            SdkService service = SdkService.getInstance();
            // Shutdown readiness is false when no service instance exists, and getSuppressOk()
            // otherwise. The && short-circuits, so getSuppressOk is never called on null. The
            // reply and the log line, such as "CMN:GET_SHUTDOWN_READY return false" after the
            // prefix, carry the same value.
            boolean ok = service != null && service.getSuppressOk();
	    Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", ok);
            Log.i(TAG, PREFIX + "GET_SHUTDOWN_READY return " + ok);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT")) {
            AppStateManager ast = AppStateManager.getInstance();
            ast.handleSetAppStat(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.REQ_BILLING_CODE")) {
            // The billing-code request hands the intent to AuthManager and writes no result
            // extras.
            AuthManager accm = AuthManager.getInstance();
            accm.handleReqBillingCode(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.SystemManager.REQ_RESET_SLEEP_TIMER")) {
            // PACKAGE_NAME is read only when extras exist. Otherwise, or when the key is missing,
            // resetSleepTimer receives null.
            String pkgName = null;
            if (!replyExtra.isEmpty()) {
                pkgName = replyExtra.getString("PACKAGE_NAME");
            }
            SystemManager.getInstance().resetSleepTimer(pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_KEY_AVAILABLE")) {
            // The function-key actions pass the whole intent to FunctionKeyManager. No reply is
            // written here and the broadcast is not aborted.
            FunctionKeyManager.getInstance().getFunctionKeyInfoToLauncher(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_AVAILABLE")) {
            FunctionKeyManager.getInstance().setFunctionKeyAvailableToLauncher(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_APP_LIST")) {
            FunctionKeyManager.getInstance().getFunctionAppListToLauncher(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_KEY_INFO")) {
            FunctionKeyManager.getInstance().getFunctionKeyInfoToLauncher(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_INFO")) {
            FunctionKeyManager.getInstance().setFunctionKeyToLauncher(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.common.GET_API_VERSION")) {
            Bundle extras = getResultExtras(true);
            // The version comes from a static call, with no instance lookup in this branch. It
            // goes back as VERSION, is logged, and the broadcast is aborted.
            String apiVer = SdkService.getApiVersion();
            extras.putString("VERSION", apiVer);
            Log.i(TAG, PREFIX + "GET_API_VERSION return " + apiVer);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP")) {
            // The reply's RESULT is an int here, unlike the boolean RESULT of the lock branches,
            // so the sender must read it with getInt.
            int res = PanelManager.getInstance().notifyForeGroundApp(context, intent);
            final Bundle nextExtras = getResultExtras(true);
            nextExtras.putInt("RESULT", res);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_ONE_WAY")) {
            // The one-way variant calls the three-argument overload with true and writes no reply,
            // so the broadcast continues.
            PanelManager.getInstance().notifyForeGroundApp(context, intent, true);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE")) {
            // Panel-state lock. PANEL_STATE reads 0 when missing, and the boolean result is
            // replied as RESULT before aborting.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            int state = replyExtra.getInt("PANEL_STATE");
            boolean flg = PanelManager.getInstance().lockPanelState(pkgName, state);
            final Bundle nextExtras = getResultExtras(true);
            nextExtras.putBoolean("RESULT", flg);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE")) {
            // The unlock passes the same two values, package name and state, and replies nothing.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            int state = replyExtra.getInt("PANEL_STATE");
            PanelManager.getInstance().unlockPanelState(pkgName, state);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST")) {
            // Synchronous controller state request. statReq becomes true only when extras are
            // present, PanelManager.getState() is 0 and PACKAGE_NAME is non-null. For example,
            // with extras present and a panel state of 2, nothing is forwarded, RESULT is false,
            // and no warning is logged for that case.
            boolean statReq = false;
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                int panelState = PanelManager.getInstance().getState();
                if (panelState == 0) {
                    String pkgName = replyExtra.getString("PACKAGE_NAME");
                    int stat = replyExtra.getInt("STATE");
                    if (pkgName != null) {
                        PowerMode.getInstance().sendControllerStateRequest(context, pkgName, stat);
                        statReq = true;
                    } else {
                        Log.w(TAG, PREFIX + "controller state request failed. invalid package name");
                    }
                }
            } else {
                Log.w(TAG, PREFIX + "controller state request failed. invalid param");
            }
            // The reply is written on every path, failures included. RESULT comes with
            // CURRENT_POWER_MODE from PowerMode.getMode() at reply time, so the sender learns the
            // current mode even when its request was not forwarded.
            final Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", statReq);
            PowerMode pm = PowerMode.getInstance();
            int curMode = pm.getMode();
            extras.putInt("CURRENT_POWER_MODE", curMode);
            Log.i(TAG, PREFIX + "CONTROLLER_STATE_REQUEST return " + statReq + ",mode=" + curMode);
            abortBroadcast();

            //start service and repeating alarm when SdkService instance is null
            if (SdkService.getInstance() == null) {
                // This runs after the reply is filled. When an instance already exists, nothing is
                // started or re-armed, so repeated requests leave a live service's alarm schedule
                // alone.
                startSdkService(context);     
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST_ONE_WAY")) {
            // One-way variant: no result extras and no abort, and outcomes go through PowerMode's
            // send methods instead. With extras present, a missing STATE or REQUEST_ID is passed
            // as 0 and a missing PACKAGE_NAME as null. There is no package or panel-state check
            // here, unlike the synchronous branch.
            if (!replyExtra.isEmpty()) {
                String pkgName = replyExtra.getString("PACKAGE_NAME");
                int stat = replyExtra.getInt("STATE");
                int reqId = replyExtra.getInt("REQUEST_ID");
                PowerMode.getInstance().sendControllerStateRequestOneWay(context, pkgName, stat, reqId);
            } else {
                Log.w(TAG, PREFIX + "controller state request one way failed. invalid param");
                // An empty request still produces a response, through the response method with a
                // null package, zero values and false, so the failure is reported rather than
                // dropped.
                PowerMode.getInstance().sendControllerStateRequestOneWayRes(context, null, 0, false, 0);
            }

            //start service and repeating alarm when SdkService instance is null
            if (SdkService.getInstance() == null) {
                // The same conditional service start as the synchronous branch, and it runs
                // whether or not the request had extras.
                startSdkService(context);     
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.Hdd.POWER_ON_HDD")) {
            // HDD power-on passes the package name, which may be null, and the context, and writes
            // no reply.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            final Hdd hdd = Hdd.getInstance();
            hdd.powerOn(context, pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.RECEIVE_TRAY_EVENT")) {
            // Synchronous tray-event subscription with the RESULT and ERROR_CODE reply.
            // ASYNC_RECEIVE_TRAY_EVENT below uses the same AsyncTrayEvent singleton but answers
            // through sendConnectResult instead of result extras.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncTrayEvent asyncTrayEvent = AsyncTrayEvent.getInstance();
                if (receiveSetting) {
                    ret = asyncTrayEvent.addReceiver(pkgName);
                } else {
                    ret = asyncTrayEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = asyncTrayEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.server.REQ_INSTALL_WEB_APPLICATION")) {
            // The three web-application actions pass the whole intent to WebApplication. This
            // receiver reads none of their parameters and writes no reply.
            final WebApplication webapp = WebApplication.getInstance();
            webapp.installWebApplication(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.server.REQ_UNINSTALL_WEB_APPLICATION")) {
            final WebApplication webapp = WebApplication.getInstance();
            webapp.uninstallWebApplication(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.server.REQ_WEB_APPLICATION_INFO")) {
            final WebApplication webapp = WebApplication.getInstance();
            webapp.getWebApplicationInfo(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.SET_WAKEUP_TIME")) {
            // BASE_TIME is passed as a string, and INTERVAL reads 0 when missing. setTimer gets
            // the application context, which outlives this onReceive call, rather than the
            // receiver's context. The boolean result is replied as RESULT and also logged.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            String baseTime = replyExtra.getString("BASE_TIME");
            int interval = replyExtra.getInt("INTERVAL");
            boolean ret = WakeupTimer.getInstance().setTimer(context.getApplicationContext(), pkgName, baseTime, interval);
            final Bundle extras = getResultExtras(true);
            extras.putBoolean("RESULT", ret);
            Log.i(TAG, PREFIX + "SET_WAKEUP_TIME return " + ret);
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET")) {
            // System-reset lock and unlock pass the context and package name, write no reply and
            // do not abort, unlike the power and offline locks, which report RESULT.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            SystemManager.getInstance().lockSystemReset(context, pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET")) {
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            SystemManager.getInstance().unlockSystemReset(context, pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AppCounter.NOTIFY_LAUNCH")) {
            // The counter actions take PACKAGE_NAME. COUNT_UP also reads COUNTER_INDEX, which
            // becomes 0 when absent. None of them write result extras here.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            AppCounter.getInstance().notifyLaunch(context, pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AppCounter.COUNT_UP")) {
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            int counterIndex = replyExtra.getInt("COUNTER_INDEX");
            AppCounter.getInstance().countUp(context, pkgName, counterIndex);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AppCounter.GET_COUNTER")) {
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            AppCounter.getInstance().getCounter(context, pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT")) {
            // Address-book subscription follows the same RESULT and ERROR_CODE pattern, including
            // ERROR_CODE 1 on an empty request and the override to 0 on success.
            boolean ret = false;
            Bundle extras = getResultExtras(true);
            boolean isNull = replyExtra.isEmpty();
            if (!isNull) {
                String pkgName =  replyExtra.getString("PRODUCT_ID");
                boolean receiveSetting = replyExtra.getBoolean("RECEIVE_SETTING");
                AsyncAddressbookEvent asyncAddressbookEvent = AsyncAddressbookEvent.getInstance();
                if (receiveSetting) {
                    ret = asyncAddressbookEvent.addReceiver(pkgName);
                } else {
                    ret = asyncAddressbookEvent.removeReceiver(pkgName); 
                }
                extras.putBoolean("RESULT", ret);
                int error = asyncAddressbookEvent.getErrorCode();
                if (ret) {
                    error = 0;
                }
                extras.putInt("ERROR_CODE", error);
            } else {
                extras.putBoolean("RESULT", ret);
                extras.putInt("ERROR_CODE", 1);
            }
            abortBroadcast();
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL")) {
            // The detailed auth setting query gets the result Bundle like the other auth queries,
            // and AuthManager fills it.
            final Bundle extras = getResultExtras(true);
            AuthManager.getInstance().handleGetAuthSettingDetail(context, intent, extras);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.DISPLAY_LOGIN_SCREEN")) {
            // Displaying or cancelling the login screen takes only the context; nothing from the
            // request is read.
            AuthManager.getInstance().handleDisplayLoginScreen(context);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.CANCEL_DISPLAY_LOGIN_SCREEN")) {
            AuthManager.getInstance().handleCancelDisplayLoginScreen(context);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.REQ_ONESHOT_AUTH")) {
            // The one-shot auth request and its cancel pass the intent through, so their
            // parameters are parsed inside AuthManager.
            AuthManager.getInstance().handleReqOneshotAuth(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.auth.REQ_CANCEL_ONESHOT_AUTH")) {
            AuthManager.getInstance().handleReqCancelOneshotAuth(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.copy.AsyncEvent.RECEIVE_EVENT")) {
            // The per-function AsyncEvent subscriptions pass the whole extras Bundle to
            // setReceiveSetting, so key parsing and empty-request handling are left to each class,
            // unlike the inline subscription branches above.
            AsyncEvent copyEvent = AsyncEvent.getInstance();
            copyEvent.setReceiveSetting(replyExtra);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.RECEIVE_EVENT")) {
            jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent scanEvent =
                    jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.getInstance();
            scanEvent.setReceiveSetting(replyExtra);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent.RECEIVE_EVENT")) {
            jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent printEvent =
                    jp.co.velralio.isdk.sdkservice.function.print.AsyncEvent.getInstance();
            printEvent.setReceiveSetting(replyExtra);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.RECEIVE_EVENT")) {
            jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent faxEvent =
                    jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.getInstance();
            faxEvent.setReceiveSetting(replyExtra);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT")) {
            // Config-change subscription writes no result extras and does not abort. An empty
            // request triggers sendConnectResult(false, 1), the same failure pair the
            // result-extras branches write as RESULT and ERROR_CODE. The return values of
            // addReceiver and removeReceiver are ignored here.
            AsyncConfigChangeEvent asyncConfigChangeEvent = AsyncConfigChangeEvent.getInstance();
            if (!replyExtra.isEmpty()) {
                String pkgName = replyExtra.getString("PRODUCT_ID");
                boolean isSubscribe = replyExtra.getBoolean("RECEIVE_SETTING");
                if (isSubscribe) {
                    asyncConfigChangeEvent.addReceiver(pkgName);
                } else {
                    asyncConfigChangeEvent.removeReceiver(pkgName);
                }
            } else {
                asyncConfigChangeEvent.sendConnectResult(false, 1);
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY")) {
            // The legacy switch actions hand the intent to PanelManager without reading it here.
            PanelManager.getInstance().changeToLegacy(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY")) {
            PanelManager.getInstance().returnFromLegacy(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_LANGUAGE_LIST")) {
            // The language requests are delegated with the full intent, so any reply comes from
            // Language, not from result extras here.
            Language.getInstance().reqGetLanguageList(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.Language.REQ_CHANGE_LANG_SWITCH_USER_CUSTOMIZE")) {
            Language.getInstance().reqChangeLanguageSwitchUserCustomize(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.Language.REQ_SET_LANGUAGE")) {
            Language.getInstance().reqSetLanguage(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC")) {
            // Priority-function requests pass the intent to PriorityFuncManager; nothing is read
            // or written here.
            PriorityFuncManager.getInstance().reqSetUserCustomizeAvailabilityPriorityFunc(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.GET_PRIORITY_APP_LIST")) {
            PriorityFuncManager.getInstance().getPriorityAppList(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_GET_CUSTOM_AUTH_SETTINGS")) {
            // The custom auth and launcher setting get and set requests are delegated to
            // AppSettingManager with the context and intent.
            AppSettingManager.getInstance().getCustomAuthAppSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_SET_CUSTOM_AUTH_SETTINGS")) {
            AppSettingManager.getInstance().setCustomAuthAppSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS")) {
            AppSettingManager.getInstance().getCustomizeLauncherSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS")) {
            AppSettingManager.getInstance().setCustomizeLauncherSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_GET_USER_CUSTOMIZE_SETTINGS")) {
            // User-customize settings are read and written through UserCustomizeManager with the
            // whole intent.
            UserCustomizeManager.getInstance().getUserCustomizeSettings(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_SET_USER_CUSTOMIZE_SETTINGS")) {
            UserCustomizeManager.getInstance().setUserCustomizeSettings(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_ITEM")) {
            // Preference export, import response and import return are forwarded to
            // PreferenceManager unchanged by this receiver.
            PreferenceManager.getInstance().exportItem(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_ITEM_RES")) {
            PreferenceManager.getInstance().importItemRes(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_RETURN")) {
            PreferenceManager.getInstance().importReturn(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG")) {
            // The sysconfig request takes only PACKAGE_NAME, null if absent, and
            // sendSysconfigResult is given that name and the context.
            String pkgName = replyExtra.getString("PACKAGE_NAME");
            SystemManager.getInstance().sendSysconfigResult(context, pkgName);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.ASYNC_RECEIVE_TRAY_EVENT")) {
            // Asynchronous tray subscription on the same singleton as RECEIVE_TRAY_EVENT. An empty
            // request is answered with sendConnectResult(false, 1), and the add and remove return
            // values are ignored.
            AsyncTrayEvent asyncTrayEvent = AsyncTrayEvent.getInstance();
            if (!replyExtra.isEmpty()) {
                String pkgName = replyExtra.getString("PRODUCT_ID");
                boolean isSubscribe = replyExtra.getBoolean("RECEIVE_SETTING");
                if (isSubscribe) {
                    asyncTrayEvent.addReceiver(pkgName);
                } else {
                    asyncTrayEvent.removeReceiver(pkgName);
                }
            } else {
                asyncTrayEvent.sendConnectResult(false, 1);
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.RECEIVE_MAINTENANCE_ANIMATION_EVENT")) {
            // The maintenance-animation subscription has the same shape as the asynchronous tray
            // branch: add or remove by PRODUCT_ID, or sendConnectResult(false, 1) when there are
            // no extras.
            AsyncAnimationEvent asyncAnimationEvent = AsyncAnimationEvent.getInstance();
            if (!replyExtra.isEmpty()) {
                String pkgName = replyExtra.getString("PRODUCT_ID");
                boolean isSubscribe = replyExtra.getBoolean("RECEIVE_SETTING");
                if (isSubscribe) {
                    asyncAnimationEvent.addReceiver(pkgName);
                } else {
                    asyncAnimationEvent.removeReceiver(pkgName);
                }
            } else {
                asyncAnimationEvent.sendConnectResult(false, 1);
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_ON_TONE_SETTING")) {
            // The panel-on tone setting request is delegated to ToneManager with the intent.
            ToneManager.getInstance().reqPanelOnToneSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.REQ_GET_POWER_MODE")) {
            // The power mode, offline mode and panel state queries each go to their own manager's
            // handler with the intent. No result extras are set here.
            PowerMode.getInstance().handleGetPowerMode(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.OfflineManager.REQ_GET_OFFLINE_MODE")) {
            OfflineManager.getInstance().handleGetOfflineMode(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.REQ_GET_PANEL_STATE")) {
            PanelManager.getInstance().handleGetPanelState(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.REQ_LCD_SIZE")) {
            // The LCD-size request is delegated to PanelManager.
            PanelManager.getInstance().requestLcdSize(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.RECEIVE_UDP_EVENT")) {
            // UDP subscription hands the whole extras Bundle to setReceiveSetting, like the
            // per-function AsyncEvent branches.
            AsyncUdpEvent udpEvent = AsyncUdpEvent.getInstance();
            udpEvent.setReceiveSetting(replyExtra);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent.RECEIVE_EXT_USER_INFO_INTERNAL_EVENT")) {
            // Checks key presence on the intent rather than replyExtra and requires both keys. A
            // missing key only logs a warning and nothing is added or removed. The false default
            // in getBooleanExtra applies only when RECEIVE_SETTING holds a non-boolean value.
            if (!intent.hasExtra("PRODUCT_ID")) {
                Log.w(TAG, PREFIX + "invalid param PRODUCT_ID");
            } else if (!intent.hasExtra("RECEIVE_SETTING")) {
                Log.w(TAG, PREFIX + "invalid param RECEIVE_SETTING");
            } else {            
                String pkgName = intent.getStringExtra("PRODUCT_ID");
                boolean isSubscribe = intent.getBooleanExtra("RECEIVE_SETTING", false);
                AsyncUserInfoEvent asyncUserInfoEvent = AsyncUserInfoEvent.getInstance();
                if (isSubscribe) {
                    asyncUserInfoEvent.addReceiver(pkgName);
                } else {
                    asyncUserInfoEvent.removeReceiver(pkgName);
                }
            }
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.RECEIVE_LOG_EVENT")) {
            // Log-event subscription passes the extras Bundle to AsyncLogEvent for parsing.
            AsyncLogEvent asyncLogEvent = AsyncLogEvent.getInstance();
            asyncLogEvent.setReceiveSetting(replyExtra);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_STATE_REQUEST")) {
            // The panel-state request is forwarded to PanelManager with the intent.
            PanelManager.getInstance().handlePanelStateRequest(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.REQ_GET_MEDIA_SLOT_SETTING")) {
            // The media slot setting and media state queries are delegated to MediaManager.
            MediaManager.getInstance().handleReqGetMediaSlotSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.REQ_GET_MEDIA_STATE")) {
            MediaManager.getInstance().handleReqGetMediaState(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.REQ_GET_PERSONAL_INFORMATION_PROTECT")) {
            // The personal-information-protect setting query is delegated to SystemManager with
            // the intent.
            SystemManager.getInstance().getPersonalInfoProtectSetting(context, intent);
        } else if (action.equals("jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_SWITCHABLE_LANGUAGE_LIST")) {
            // The last branch in the chain. There is no final else, so an action matching nothing
            // ends here after only the receive log.
            Language.getInstance().reqGetSwitchableLanguage(context, intent);
        }
    }
    
    /**
     * SdkServiceを起動し、サービス実行用の定期アラームを設定する.
     *
     * @param context コンテキスト
     */
    private void startSdkService(Context context) {
        // An explicit intent for SdkService. startService is called first, then the periodic alarm
        // is armed.
        Intent startIntent = new Intent(context, SdkService.class);
        context.startService(startIntent);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 30000 ms, so the alarm fires every 30 seconds. The first alarm also waits one full
        // interval.
        long interval = 30000L;
        Intent intentRun = new Intent("jp.co.velralio.isdk.sdkservice.action.RUN_SERVICES");
        // Built from the application context with request code 0 and FLAG_UPDATE_CURRENT. Every
        // call yields a PendingIntent equal to the previous one for this action, with its extras
        // updated.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),0, 
                intentRun, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the equal PendingIntent before arming guarantees a single schedule, so
        // repeated calls to this method never stack alarms.
        alarmManager.cancel(pIntent);
        // ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the device.
        // For example, if elapsedRealtime() is 120000, the first broadcast is due at 150000, then
        // 180000, 210000 and so on. On API 19 and later, repeating alarms may be delivered
        // inexactly.
        alarmManager.setRepeating
                (AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                 + interval, interval, pIntent); 
    }
}
