/*
 * Keeps the latest error or warning state that apps report for each function type, rebroadcasts
 * every accepted report, and sends an LED control broadcast derived from all stored states.
 * handleSetAppStat validates a report intent and files it in one of two tables keyed by package
 * name: the smart-app table (types 0 to 3) or the SDK table (types 0 to 4). It then broadcasts the
 * report and recomputes the LED through getTwinLedCtrl. The two ask handlers copy a table into a
 * caller's Bundle as a list of JSON strings. handlePackageRemoved clears a removed package from
 * both tables and announces it with a normal-state broadcast. All callers share one instance from
 * getInstance and therefore the same tables.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppStateManager {

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "PNL:ASM:";

    /**
     * Put under START_REASON in the activity launched by startActivity.
     */
    private static final String START_REASON_STATE_INFO = "STATE_INFO";

    private static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String EXTRA_START_REASON = "START_REASON";
    private static final String EXTRA_DO_NOT_COUNT_UP = "DO_NOT_COUNT_UP";

    /**
     * Sent as a boolean extra under DO_NOT_COUNT_UP in the launched activity.
     */
    private static final boolean DO_NOT_COUNT_UP_TRUE = true;

    // 拡張正規化 拡張部分
    public static final String ACTION_APL_STATE_SMARTSDK_ASK      = "jp.co.rioch.advop.stateinfo.APL_STATE_SMARTSDK_ASK";
    /**
     * Keys written into the caller's Bundle; both ask handlers use the same two keys, so a caller
     * tells the lists apart only by which handler it invoked.
     */
    private static final String EXTRA_APL_STATE_SMARTSDK_ASK_RESULT = "result";
    private static final String EXTRA_APL_STATE_SMARTSDK_ASK_APL_STAT = "apl_stat";

    /**
     * Extra keys of the outgoing SDK broadcast; the smart-app broadcast reuses all five and adds
     * the three keys below.
     */
    private static final String EXTRA_APL_STATE_SMARTSDK_ERR_APL_PACKAGE = "err_apl_package";
    private static final String EXTRA_APL_STATE_SMARTSDK_ERR_APL_ACTIVITY = "err_apl_activity";
    private static final String EXTRA_APL_STATE_SMARTSDK_ERR_FUNC = "err_func";
    private static final String EXTRA_APL_STATE_SMARTSDK_ERR_STAT = "err_stat";
    private static final String EXTRA_APL_STATE_SMARTSDK_ERR_MESSAGE = "err_message";

    public static final String ACTION_APL_STATE_SMARTSDK_CONFIRM = "jp.co.velralio.advop.stateinfo.APL_STATE_SMARTSDK_CONFIRM";
    /**
     * Same key strings as the outgoing broadcast, so a confirm intent can echo back the package
     * and activity it was sent.
     */
    private static final String EXTRA_APL_STATE_SMARTSDK_CONFIRM_ERR_APL_PACKAGE = "err_apl_package";
    private static final String EXTRA_APL_STATE_SMARTSDK_CONFIRM_ERR_APL_ACTIVITY = "err_apl_activity";

    private static final String ACTION_APL_STATE_SMARTSDK = "jp.co.velralio.advop.stateinfo.APL_STATE_SMARTSDK";

    public static final String ACTION_APL_STATE_SMARTAPP_ASK = "jp.co.rioch.advop.stateinfo.APL_STATE_SMARTAPP_ASK";

    private static final String EXTRA_APL_STATE_SMARTAPP_ERR_TYPE = "err_type";
    private static final String EXTRA_APL_STATE_SMARTAPP_ERR_MESSAGE2 = "err_message2";
    private static final String EXTRA_APL_STATE_SMARTAPP_ERR_APL_TYPE = "err_apl_type";

    public static final String ACTION_APL_STATE_SMARTAPP_CONFIRM = "jp.co.velralio.advop.stateinfo.APL_STATE_SMARTAPP_CONFIRM";

    private static final String ACTION_APL_STATE_SMARTAPP = "jp.co.velralio.advop.stateinfo.APL_STATE_SMARTAPP";

    /**
     * Action and extras of the LED control broadcast built in stateInfoLedControl.
     */
    private static final String ACTION_TWIN_LED_WRITE = "jp.co.velralio.advop.monitorservice.TWIN_LED_WRITE";
    private static final String EXTRA_TWIN_LED_WRITE_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
    private static final String EXTRA_TWIN_LED_WRITE_LED_NO = "LED_NO";
    private static final String EXTRA_TWIN_LED_WRITE_CTRL_FLAG = "CTRL_FLAG";

    /**
     * Values of the APP_TYPE extra and keys of the outer tables; APP_SDK is accepted only for the
     * SDK table.
     */
    private static final int APP_COPY = 0;
    private static final int APP_SCAN = 1;
    private static final int APP_FAX = 2;
    private static final int APP_PRINTER = 3;
    private static final int APP_SDK = 4;

    /**
     * Values of the STAT extra; only ERROR and WARNING are stored, while NORMAL removes the
     * package's entry.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_WARNING = 2;

    /**
     * Values sent as CTRL_FLAG; getTwinLedCtrl gives ERROR precedence over WARNING, and WARNING
     * over OFF.
     */
    private static final int LED_OFF = 0;
    private static final int LED_ERROR = 1;
    private static final int LED_WARNING = 6;

    /**
     * Job types whose SDK-table entries block a non-normal APP_SDK report for the same package.
     */
    private static final int[] APP_TYPE_JOB_ERRORS = new int[] {
        APP_COPY,
        APP_SCAN,
        APP_FAX,
        APP_PRINTER,
    };

    /**
     * Type whose SDK-table entry blocks a non-normal job-type report for the same package.
     */
    private static final int[] APP_TYPE_SDK_ERRORS = new int[] {
        APP_SDK,
    };

    /**
     * Created eagerly when the class loads, so getInstance needs no lazy check.
     */
    private static final AppStateManager INSTANCE = new AppStateManager();

    /**
     * Outer key is the app type; the inner map goes from package name to that package's latest
     * non-normal report, in insertion order.
     */
    private final HashMap<Integer, LinkedHashMap<String, AppStateInfo>> mSdkAppStateMap = new HashMap<Integer, LinkedHashMap<String, AppStateInfo>>();
    /**
     * Has no APP_SDK key, matching validateSmartAppType, which rejects type 4 on the smart path.
     */
    private final HashMap<Integer, LinkedHashMap<String, AppStateInfo>> mSmartAppStateMap;

    public static final AppStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * One inner map is created per type that validation can accept, so a lookup by a validated
     * type finds a map.
     */
    private AppStateManager() {
        mSdkAppStateMap.put(APP_COPY, new LinkedHashMap<String, AppStateInfo>());
        mSdkAppStateMap.put(APP_SCAN, new LinkedHashMap<String, AppStateInfo>());
        mSdkAppStateMap.put(APP_FAX, new LinkedHashMap<String, AppStateInfo>());
        mSdkAppStateMap.put(APP_PRINTER, new LinkedHashMap<String, AppStateInfo>());
        mSdkAppStateMap.put(APP_SDK, new LinkedHashMap<String, AppStateInfo>());

        mSmartAppStateMap = new HashMap<Integer, LinkedHashMap<String, AppStateInfo>>();
        mSmartAppStateMap.put(APP_COPY, new LinkedHashMap<String, AppStateInfo>());
        mSmartAppStateMap.put(APP_SCAN, new LinkedHashMap<String, AppStateInfo>());
        mSmartAppStateMap.put(APP_FAX, new LinkedHashMap<String, AppStateInfo>());
        mSmartAppStateMap.put(APP_PRINTER, new LinkedHashMap<String, AppStateInfo>());
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    //                         START OF EXTENSION REGULARIZATION
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    /**
     * アプリ状態通知を処理し、状態を保持して通知・LED制御を行う
     *
     * @param context {@link Context}
     * @param intent 状態通知の {@link Intent}
     */
    public void handleSetAppStat(final Context context, final Intent intent) {
        Log.d(TAG, PREFIX + "handleSetAppStat");

        // Absent extras become null strings, -1 for STAT, APP_TYPE and ERR_TYPE, and 0 for
        // ERR_APL_TYPE; the -1 defaults fail the stat and type checks, but an absent ERR_TYPE
        // passes validateErrType.
        String packageName = intent.getStringExtra("PACKAGE_NAME");
        String activityName = intent.getStringExtra("ACTIVITY_NAME");
        int stat = intent.getIntExtra("STAT", -1);
        String errorMessage = intent.getStringExtra("ERR_MESSAGE");
        String errorMessage2 = intent.getStringExtra("ERR_MESSAGE2");
        int appType = intent.getIntExtra("APP_TYPE", -1);
        int errType = intent.getIntExtra("ERR_TYPE", -1);
        int errAplType = intent.getIntExtra("ERR_APL_TYPE", 0);
        String action = intent.getAction();

        // Each failed check returns after a warning log, leaving the tables, broadcasts and LED
        // untouched.
        if (!validatePackageName(packageName)) {
            Log.w(TAG, PREFIX + "packageName is invalid. [" + packageName + "]");
            return;
        }

        if (!validateActivityName(activityName)) {
            Log.w(TAG, PREFIX + "activityName is invalid. [" + activityName + "]");
            return;
        }

        if (!validateStat(stat)) {
            Log.w(TAG, PREFIX + "stat is invalid. [" + stat + "]");
            return;
        }

        if (!validateErrorMessage(errorMessage)) {
            Log.w(TAG, PREFIX + "errorMessage is invalid. [" + errorMessage + "]");
            return;
        }

        // アプリ種別が異なる場合エラーとするチェックを行う
        if ("jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT".equals(action)) {
            if (!validateSmartAppType(appType)) {
                Log.w(TAG, PREFIX + "smartAppType is invalid. [" + appType + "]");
                return;
            }
        } else {
            if (!validateSdkAppType(appType)) {
                Log.w(TAG, PREFIX + "appType is invalid. [" + appType + "]");
                return;
            }
            // The cross-type check applies only to non-normal reports, so a NORMAL report can
            // always clear an entry. For example, with an ERROR stored for a package under COPY
            // (0), a WARNING for it under APP_SDK (4) is rejected, but a NORMAL under 4 is
            // accepted.
            if (stat != STATE_NORMAL) {
                if (appType == APP_SDK) {
                    if (hasSdkAppJobError(packageName)) {
                        Log.w(TAG, PREFIX + "already job error registered. [" + appType + "]");
                        return;
                    }
                } else {
                    if (hasSdkAppSdkError(packageName)) {
                        Log.w(TAG, PREFIX + "already sdk error registered. [" + appType + "]");
                        return;
                    }
                }
            }
        }

        // 拡張正規化で追加されたデータのチェック
        if (!validateErrType(errType)) {
            Log.w(TAG, PREFIX + "errType is invalid. [" + errType + "]");
            return;
        }
        if (!validateErrAplType(errAplType)) {
            Log.w(TAG, PREFIX + "errAplType is invalid. [" + errAplType + "]");
            return;
        }

        // Defaulting to an empty string keeps the length log and the smart broadcast free of null;
        // the SDK path stores the value but does not send it.
        if (errorMessage2 == null) {
            errorMessage2 = "";
        }

        AppStateInfo appStateInfo = new AppStateInfo(packageName, activityName, stat, errorMessage, errorMessage2, appType, errType, errAplType);
        if ("jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT".equals(action)) {
            LinkedHashMap<String, AppStateInfo> stateMap = mSmartAppStateMap.get(appType);
            if (stateMap != null) {
                // Removing before putting moves a repeated report to the end of insertion order,
                // which is the order the ask handlers list it. Only the map for this appType
                // changes; an entry for the same package under another type stays.
                stateMap.remove(packageName);
                if (stat == STATE_ERROR || stat == STATE_WARNING) {
                    stateMap.put(packageName, appStateInfo);
                }
            }
            // Logs message lengths rather than the message text.
            Log.i(TAG, PREFIX + "packageName[" + packageName + "] activityName[" + activityName + "] appType[" + appType + "] stat[" + stat + "] errMsg1L["
                    + errorMessage.length() + "] errMsg2L[" + errorMessage2.length() + "] errType[" + errType + "] errAplType[" + errAplType + "]");

            sendAplStateSmartApp(context, packageName, activityName, appType, stat, errorMessage, errorMessage2, errType, errAplType);
        } else {
            LinkedHashMap<String, AppStateInfo> stateMap = mSdkAppStateMap.get(appType);
            if (stateMap != null) {
                stateMap.remove(packageName);
                if (stat == STATE_ERROR || stat == STATE_WARNING) {
                    stateMap.put(packageName, appStateInfo);
                }
            }
            Log.i(TAG, PREFIX + "packageName[" + packageName + "] activityName[" + activityName + "] appType[" + appType + "] stat[" + stat + "] errMsgL["
                    + errorMessage.length() + "]");

            sendAplStateSmartsdk(context, packageName, activityName, appType, stat, errorMessage);
        }

        // The LED is recomputed after every accepted report, including a NORMAL one that cleared
        // the last entry.
        stateInfoLedControl(context);
    }

    /**
     * パッケージ名チェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>パッケージ名が指定された場合
     * </ul>
     *
     * @param packageName パッケージ名
     * @return true: パッケージ名が指定された場合.<br>
     *         false: 上記以外
     */
    private boolean validatePackageName(final String packageName) {
        return validateStringValue(packageName);
    }

    /**
     * アクティビティ名チェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>アクティビティ名が指定された場合
     * </ul>
     *
     * @param activityName アクティビティ名
     * @return true: アクティビティ名が指定された場合.<br>
     *         false: 上記以外
     */
    private boolean validateActivityName(final String activityName) {
        return validateStringValue(activityName);
    }

    /**
     * 状態通知用のエラーメッセージチェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>エラーメッセージが指定された場合
     * </ul>
     *
     * @param errorMessage エラーメッセージ
     * @return true: エラーメッセージが指定された場合.<br>
     *         false: 上記以外
     */
    private boolean validateErrorMessage(final String errorMessage) {
        return validateStringValue(errorMessage);
    }

    /**
     * 文字列チェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>文字列が指定された場合
     * </ul>
     *
     * @param stringValue チェック対象文字列
     * @return true: 文字列が指定された場合.<br>
     *         false: 上記以外
     */
    private boolean validateStringValue(final String stringValue) {
        // Only null is rejected; an empty string counts as specified.
        if (stringValue != null) {
            // 文字列指定の場合
            return true;
        } else {
            // 文字列未指定の場合
            return false;
        }
    }

    /**
     * ステータスチェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>正常を表す定数が指定された場合
     * <li>エラーを表す定数が指定された場合
     * <li>警告を表す定数が指定された場合
     * </ul>
     *
     * @param stat ステータス
     * @return true: 上記のいずれかの場合.<br>
     *         false: 上記以外
     */
    private boolean validateStat(final int stat) {
        if (stat == STATE_NORMAL || stat == STATE_ERROR || stat == STATE_WARNING) {
            // 正常を表す定数が指定された場合
            // エラーを表す定数が指定された場合
            // 警告を表す定数が指定された場合
            return true;
        } else {
            // 上記以外の場合
            return false;
        }
    }

    /**
     * SmartSDKアプリ種別チェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>コピーを表す定数が指定された場合
     * <li>スキャンを表す定数が指定された場合
     * <li>ファクスを表す定数が指定された場合
     * <li>プリンタを表す定数が指定された場合
     * </ul>
     *
     * @param smartAppType SmartSDKアプリ種別
     * @return true: 上記のいずれかの場合.<br>
     *         false: 上記以外
     */
    private boolean validateSmartAppType(final int smartAppType) {
        if ((smartAppType == APP_COPY)
                || (smartAppType == APP_SCAN)
                || (smartAppType == APP_FAX)
                || (smartAppType == APP_PRINTER)) {
            // コピーを表す定数が指定された場合
            // スキャンを表す定数が指定された場合
            // ファクスを表す定数が指定された場合
            // プリンタを表す定数が指定された場合
            return true;
        } else {
            // 上記以外の場合
            return false;
        }
    }

    /**
     * SDKアプリ種別チェック<br>
     * <br>
     * 本メソッドは下記のいずれかの場合にtrueを返します。<br>
     * <ul>
     * <li>コピーを表す定数が指定された場合
     * <li>スキャンを表す定数が指定された場合
     * <li>ファクスを表す定数が指定された場合
     * <li>プリンタを表す定数が指定された場合
     * <li>SDKアプリ共通を表す定数が指定された場合
     * </ul>
     *
     * @param appType SDKアプリ種別
     * @return true: 上記のいずれかの場合.<br>
     *         false: 上記以外
     */
    private boolean validateSdkAppType(final int appType) {
        if ((appType == APP_COPY)
                || (appType == APP_SCAN)
                || (appType == APP_FAX)
                || (appType == APP_PRINTER)
                || (appType == APP_SDK)) {
            // コピーを表す定数が指定された場合
            // スキャンを表す定数が指定された場合
            // ファクスを表す定数が指定された場合
            // プリンタを表す定数が指定された場合
            // SDKアプリ共通を表す定数が指定された場合
            return true;
        } else {
            // 上記以外の場合
            return false;
        }
    }

    /**
     * Accepts -1, 0 or 1; -1 is also the value read when ERR_TYPE is absent.
     */
    private boolean validateErrType(final int errType) {
        if ((errType == -1) || (errType == 0) || (errType == 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts 0 or 1; 0 is also the value read when ERR_APL_TYPE is absent.
     */
    private boolean validateErrAplType(final int errAplType) {
        if ((errAplType == 0) || (errAplType == 0) || (errAplType == 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SDKアプリのジョブエラーが存在するかどうか判定する
     * @param packageName パッケージ名
     * @return エラーが存在すればtrue、そうで無ければfalse
     */
    private boolean hasSdkAppJobError(final String packageName) {
        LinkedHashMap<String, AppStateInfo> stateMap;
        // Returns on the first job-type table that holds the package, so at most four lookups are
        // made.
        for (int i = 0; i < APP_TYPE_JOB_ERRORS.length; i++) {
            stateMap = mSdkAppStateMap.get(APP_TYPE_JOB_ERRORS[i]);
            if (hasAppInfo(stateMap, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SDKアプリのSDKエラーが存在するかどうか判定する
     * @param packageName パッケージ名
     * @return エラーが存在すればtrue、そうで無ければfalse
     */
    private boolean hasSdkAppSdkError(final String packageName) {
        LinkedHashMap<String, AppStateInfo> stateMap;
        for (int i = 0; i < APP_TYPE_SDK_ERRORS.length; i++) {
            stateMap = mSdkAppStateMap.get(APP_TYPE_SDK_ERRORS[i]);
            if (hasAppInfo(stateMap, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定したパッケージのアプリステータス情報が存在するかどうか判定する
     * @param stateMap エラー状態のアプリのステータス情報が格納されたマップ
     * @param packageName パッケージ名
     * @return ステータス情報が存在すればtrue、そうで無ければfalse
     */
    private boolean hasAppInfo(final LinkedHashMap<String, AppStateInfo> stateMap, final String packageName) {
        // A missing table counts as not holding the package.
        boolean result = false;
        if (stateMap != null) {
            result = stateMap.containsKey(packageName);
        }
        return result;
    }

    /**
     * Requests LED number 0 in the name of this app's own package, with the flag derived from both
     * tables at the time of the call.
     */
    private void stateInfoLedControl(final Context context) {
        Intent intent = new Intent(ACTION_TWIN_LED_WRITE);
        intent.putExtra(EXTRA_TWIN_LED_WRITE_REQUEST_APPLI_NAME, context.getPackageName());
        intent.putExtra(EXTRA_TWIN_LED_WRITE_LED_NO, 0);
        intent.putExtra(EXTRA_TWIN_LED_WRITE_CTRL_FLAG, getTwinLedCtrl());

        context.sendBroadcast(intent);
    }

    /**
     * Checks the SDK table first, then the smart table. Example: an SDK warning and an empty smart
     * table give 6. A smart error gives 1 whatever the SDK table holds. Two empty tables give 0.
     */
    private int getTwinLedCtrl() {
        int ctrl = LED_OFF;
        int ctrl2;

        ctrl2 = getTwinLedCtrlSub(mSdkAppStateMap);

        if (ctrl2 == LED_ERROR) {
            return LED_ERROR;
        } else {
            ctrl = ctrl2;
        }

        ctrl2 = getTwinLedCtrlSub(mSmartAppStateMap);

        if (ctrl2 == LED_ERROR) {
            return LED_ERROR;
        } else if (ctrl2 == LED_WARNING) {
            ctrl = ctrl2;
        }

        return ctrl;
    }

    /**
     * Stops at the first ERROR entry found; otherwise returns WARNING if any entry is a warning,
     * else OFF.
     */
    private int getTwinLedCtrlSub(final HashMap<Integer, LinkedHashMap<String, AppStateInfo>> appStateMap) {
        int ctrl = LED_OFF;

        for (LinkedHashMap<String, AppStateInfo> stateMap : appStateMap.values()) {
            for (AppStateInfo appStateInfo : stateMap.values()) {
                if (appStateInfo.getState() == STATE_ERROR) {
                    return LED_ERROR;
                } else if (appStateInfo.getState() == STATE_WARNING) {
                    ctrl = LED_WARNING;
                }
            }
        }
        return ctrl;
    }

    /**
     * SDKアプリの状態を通知する
     *
     * @param context {@link Context}
     * @param pkg パッケージ名
     * @param act アクティビティ名
     * @param appType アプリ種別
     * @param stat ステータス
     * @param errMsg エラーメッセージ
     */
    private void sendAplStateSmartsdk(final Context context, final String pkg, final String act, final int appType, final int stat, final String errMsg) {
        Intent sendIntent = new Intent(ACTION_APL_STATE_SMARTSDK);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_APL_PACKAGE, pkg);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_APL_ACTIVITY, act);
        // The app type is sent under err_func.
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_FUNC, appType);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_STAT, stat);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_MESSAGE, errMsg);

        Log.d(TAG, PREFIX + "send app state sdk. pkg=" + pkg + ",type=" + appType + ",stat=" + stat + ",errMsg=[" + errMsg + "]");
        context.sendBroadcast(sendIntent);
    }

    /**
     * SmartSDKアプリの状態を通知する
     *
     * @param context {@link Context}
     * @param pkg パッケージ名
     * @param act アクティビティ名
     * @param appType アプリ種別
     * @param stat ステータス
     * @param errMsg エラーメッセージ
     * @param errMsg2 エラーメッセージ2
     * @param errType エラー種別
     * @param errAplType エラーアプリ種別
     */
    private void sendAplStateSmartApp(final Context context, final String pkg, final String act, final int appType, final int stat, final String errMsg,
            final String errMsg2, final int errType, final int errAplType) {
        Intent sendIntent = new Intent(ACTION_APL_STATE_SMARTAPP);
        // The first five extras reuse the SDK broadcast keys, so a receiver reads both broadcasts
        // the same way; the smart-only fields follow.
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_APL_PACKAGE, pkg);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_APL_ACTIVITY, act);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_FUNC, appType);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_STAT, stat);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTSDK_ERR_MESSAGE, errMsg);

        sendIntent.putExtra(EXTRA_APL_STATE_SMARTAPP_ERR_MESSAGE2, errMsg2);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTAPP_ERR_TYPE, errType);
        sendIntent.putExtra(EXTRA_APL_STATE_SMARTAPP_ERR_APL_TYPE, errAplType);

        Log.d(TAG, PREFIX + "send app state smart. pkg=" + pkg + ",type=" + appType + ",stat=" + stat + ",errMsg1=[" + errMsg + "],errMsg2=[" + errMsg2
                + "],errType=" + errType + ",errAplType=" + errAplType);
        context.sendBroadcast(sendIntent);
    }

    /**
     * Fills the caller's Bundle in place. result is always true, even when no state is stored and
     * the list is empty.
     */
    public void handleAplStateSmartsdkAsk(final Context context, final Bundle bundle) {
        Log.d(TAG, PREFIX + "handleAplStateSmartsdkAsk");

        bundle.putBoolean(EXTRA_APL_STATE_SMARTSDK_ASK_RESULT, true);

        ArrayList<String> jsonList = new ArrayList<String>();

        AppStateInfo appStateInfo;
        String jsonString;

        // sdk
        for (LinkedHashMap<String, AppStateInfo> stateMap : mSdkAppStateMap.values()) {
            for (AppStateInfo appStateInfoTmp : stateMap.values()) {
                appStateInfo = appStateInfoTmp;

                // SDK entries are serialized with false and smart entries with true, so the two
                // lists follow the two formats AppStateInfo defines for that flag.
                jsonString = appStateInfo.toJsonString(false);

                jsonList.add(jsonString);
            }
        }

        // 拡張正規化 json array形式でやり取りする
        bundle.putSerializable(EXTRA_APL_STATE_SMARTSDK_ASK_APL_STAT, jsonList);
        // Entries are grouped by type in the outer HashMap's iteration order, and within a type
        // are listed oldest report first.
        Log.i(TAG, PREFIX + "apl_stat.size=" + jsonList.size());

        Log.d(TAG, PREFIX + "apl_stat=" + jsonList.toString());
    }

    public void handleAplStateSmartAppAsk(final Context context, final Bundle bundle) {
        Log.d(TAG, PREFIX + "handleAplStateSmartAppAsk");

        bundle.putBoolean(EXTRA_APL_STATE_SMARTSDK_ASK_RESULT, true);

        ArrayList<String> jsonList = new ArrayList<String>();

        AppStateInfo appStateInfo;
        String jsonString;

        // smart
        for (LinkedHashMap<String, AppStateInfo> stateMap : mSmartAppStateMap.values()) {
            for (AppStateInfo appStateInfoTmp : stateMap.values()) {
                appStateInfo = appStateInfoTmp;

                // Same walk as the SDK handler, but over the smart table.
                jsonString = appStateInfo.toJsonString(true);

                jsonList.add(jsonString);
            }
        }

        // 拡張正規化 json array形式でやり取りする
        bundle.putSerializable(EXTRA_APL_STATE_SMARTSDK_ASK_APL_STAT, jsonList);
        Log.i(TAG, PREFIX + "apl_stat.size=" + jsonList.size());

        Log.d(TAG, PREFIX + "apl_stat=" + jsonList.toString());
    }

    /**
     * Opens the package and activity named in the confirm intent; a missing extra is caught by the
     * null checks in startActivity.
     */
    public void handleAplStateSmartsdkConfirm(final Context context, final Intent intent) {
        Log.d(TAG, PREFIX + "handleAplStateSmartsdkConfirm");

        String packageName = intent.getStringExtra(EXTRA_APL_STATE_SMARTSDK_CONFIRM_ERR_APL_PACKAGE);
        String activityName = intent.getStringExtra(EXTRA_APL_STATE_SMARTSDK_CONFIRM_ERR_APL_ACTIVITY);

        startActivity(context, packageName, activityName);
    }

    /**
     * アプリ動作必要Activity起動要求あり<br>
     * <br>
     * 本メソッドは下記の意味の場合に呼び出されます。<br>
     * <ul>
     * <li>アプリ動作必要Activity起動要求あり
     * </ul>
     *
     * @param context {@link Context}
     * @param packageName 起動対象のパッケージ名
     * @param activityName 起動対象のアクティビティ名
     */
    private void startActivity(final Context context, final String packageName, final String activityName) {
        // A missing package or activity only logs, because setClassName needs both parts of the
        // component.
        if (packageName == null) {
            Log.w(TAG, PREFIX + "packageName is null");
            return;
        }

        if (activityName == null) {
            Log.w(TAG, PREFIX + "activityName is null");
            return;
        }

        Intent startIntent = new Intent();
        startIntent.setClassName(packageName, activityName);
        // NEW_TASK is needed because the context may not be an Activity. setFlags replaces any
        // earlier flags before the other two are added.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        startIntent.putExtra(EXTRA_START_REASON, START_REASON_STATE_INFO);
        startIntent.putExtra(EXTRA_DO_NOT_COUNT_UP, DO_NOT_COUNT_UP_TRUE);

        Log.d(TAG, PREFIX + "packageName[" + packageName + "] activityName[" + activityName + "]");
        Log.i(TAG, PREFIX + "start app activity: " + activityName);

        // A component that does not exist is logged instead of propagating, so the calling handler
        // still returns normally.
        try {
            context.startActivity(startIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, PREFIX + e.toString());
        }
    }

    public void handlePackageRemoved(final Context context, final Intent intent) {

        // パッケージを取得
        Uri uri = intent.getData();
        // For a removal intent whose data is "package:com.example.app", this yields
        // "com.example.app".
        String removedPackageName = uri.getEncodedSchemeSpecificPart();
        Log.d(TAG, PREFIX + "removed app=" + removedPackageName);

        AppStateInfo removedAppState;
        boolean isUpdated = false;

        // Each table may hold the package under several types; each hit sends its own clearing
        // broadcast.
        for (HashMap<String, AppStateInfo> stateMap : mSmartAppStateMap.values()) {
            removedAppState = stateMap.get(removedPackageName);

            if (removedAppState != null) {
                Log.i(TAG, PREFIX + "remove smart app state. pkg=" + removedAppState.getPackageName() + ",type=" + removedAppState.getAppType() + ",stat="
                        + removedAppState.getState());
                // Announces the removal as a NORMAL state with empty activity and messages,
                // keeping the stored errType and errAplType.
                sendAplStateSmartApp(context, removedAppState.getPackageName(), "", removedAppState.getAppType(), STATE_NORMAL, "", "",
                        removedAppState.getErrType(), removedAppState.getErrAplType());

                stateMap.remove(removedPackageName);
                isUpdated = true;
            }
        }

        for (HashMap<String, AppStateInfo> stateMap : mSdkAppStateMap.values()) {
            removedAppState = stateMap.get(removedPackageName);

            if (removedAppState != null) {
                Log.i(TAG, PREFIX + "remove sdk app state. pkg=" + removedAppState.getPackageName() + ",type=" + removedAppState.getAppType() + ",stat="
                        + removedAppState.getState());
                sendAplStateSmartsdk(context, removedAppState.getPackageName(), "", removedAppState.getAppType(), STATE_NORMAL, "");

                // Removing from an inner map is allowed here because the loop iterates the outer
                // map's values, not the inner map.
                stateMap.remove(removedPackageName);
                isUpdated = true;
            }
        }

        // The LED broadcast is sent only if at least one entry was removed.
        if (isUpdated) {
            stateInfoLedControl(context);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    //                          END OF EXTENSION REGULARIZATION
    //
    /////////////////////////////////////////////////////////////////////////////////////////
}
