/*
 * Tracks the panel power state (ON, OFF or SLEEP) and answers apps' broadcast requests about it
 * through one shared instance from getInstance. Apps can lock a state by package name in per-state
 * lists that the synchronized lock methods check against currentState. Alert dialog requests are
 * checked from intent extras and passed to an AlertDialog helper. Hide requests are held while
 * intModeStat is true and replayed when setIntModeStat turns it off. Switching to the legacy UI
 * and back first checks the top activity, then asks by ordered broadcast whether a specialty
 * screen is shown; the reply drives a notifier that starts the activity and broadcasts a numeric
 * result. The package that made the switch is remembered so only it may return, and it is cleared
 * on return or when home is displayed.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * パネル状態の管理
 */
public class PanelManager {

    private static final String TAG = "SdkServ";
    private static final String PREFIX = "PNL:MGR:";

    /**
     * Action of the ordered broadcast that handlePanelStateRequest sends to the monitor service;
     * the MONISERV_ extra keys name the fields sent in it and read back in
     * mPanelStateRequestResultReceiver.
     */
    private static final String MONISERV_ACTION_PANEL_STATE_REQUEST =
            "jp.co.velralio.advop.monitorservice.PANEL_STATE_REQUEST";
    private static final String MONISERV_EXTRA_KEY_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
    private static final String MONISERV_EXTRA_KEY_STATE = "STATE";
    /**
     * The request ID is sent under this key so mPanelStateRequestResultReceiver can read it back
     * from the same intent and echo it in RES_PANEL_STATE_REQUEST.
     */
    private static final String MONISERV_EXTRA_KEY_REQUEST_ID_DUMMY = "_REQUEST_ID";
    private static final String MONISERV_EXTRA_KEY_FAIL_REASON = "FAIL_REASON";

    /**
     * Package whose lcd_size preferences readSharedPreferences opens through a package context.
     */
    public static final String PACKAGE_NAME_MONITOR_SERVICE =
            "jp.co.velralio.advop.monitorservice";
    public static final String ACTION_CHANGE_TO_LEGACY =
            "jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY";
    public static final String ACTION_CHANGE_TO_LEGACY_RESULT =
            "jp.co.velralio.isdk.sdkservice.panel.CHANGE_TO_LEGACY_RESULT";
    /**
     * Sent by getSpecialtyDispState as an ordered broadcast; the answer comes back as the
     * SPECIALTY_DISP_STATE boolean in the result extras.
     */
    private static final String ACTION_GET_SPECIALTY_DISP_STATE =
            "jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE";
    /**
     * Values sent as the RESULT extra of CHANGE_TO_LEGACY_RESULT; RESULT_SUCCESS (0) is also the
     * success value of RETURN_FROM_LEGACY_RESULT.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CHANGE_TO_LEGACY_INVALID_PARAMETER = 1;
    private static final int RESULT_CHANGE_TO_LEGACY_ALREADY_LEGACY_DISPLAYED = 2;
    private static final int RESULT_CHANGE_TO_LEGACY_SPECIALTY_DISPLAYED = 3;
    private static final int RESULT_CHANGE_TO_LEGACY_FAILED_CHANGE_LEGACY = 4;

    public static final String ACTION_RETURN_FROM_LEGACY =
            "jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY";
    public static final String ACTION_RETURN_FROM_LEGACY_RESULT =
            "jp.co.velralio.isdk.sdkservice.panel.RETURN_FROM_LEGACY_RESULT";
    /**
     * Activity started by ChangeToLegacyNotifier; isTopLegacy compares only its package, not this
     * class name.
     */
    private static final String ACTIVITY_CLASS_NAME_LEGACY_UI =
            "jp.co.velralio.advop.legacy.act.LCDActivity";
    public static final String PACKAGE_NAME_LEGACY_UI =
            "jp.co.velralio.advop.legacy";
    /**
     * RESULT values of RETURN_FROM_LEGACY_RESULT are numbered separately from the change-to-legacy
     * codes, so one number means different things in the two broadcasts: 2 is "already legacy"
     * there and "legacy not displayed" here.
     */
    private static final int RESULT_RETURN_FROM_LEGACY_INVALID_PARAMETER = 1;
    private static final int RESULT_RETURN_FROM_LEGACY_NOT_LEGACY_DISPLAYED = 2;
    private static final int RESULT_RETURN_FROM_LEGACY_NOT_REQUESTED = 3;
    private static final int RESULT_RETURN_FROM_LEGACY_SPECIALTY_DISPLAYED = 4;
    private static final int RESULT_RETURN_FROM_LEGACY_FAILED_CHANGE_APP = 5;

    public static final String ACTION_SET_ALL_JOB_STOP_RETURN_APP =
            "com.android.launcher.action.SET_ALL_JOB_STOP_RETURN_APP";
    private static final String ACTION_CHANGE_APP_DISPLAY =
            "com.android.launcher.action.CHANGE_APP_DISPLAY";
    public static final String EXTRA_KEY_CLIENT_NAME = "client_name";
    public static final String EXTRA_KEY_CLASS = "class";
    public static final String EXTRA_KEY_PACKAGE = "package";
    public static final String EXTRA_KEY_DO_NOT_COUNT_UP = "DO_NOT_COUNT_UP";
    public static final boolean EXTRA_VALUE_DO_NOT_COUNT_UP_TRUE = true;
    public static final String EXTRA_KEY_START_REASON = "START_REASON";
    public static final String EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_KEY_RESULT = "RESULT";
    private static final String EXTRA_KEY_TYPE = "type";
    private static final String EXTRA_KEY_PACKAGENAME = "packageName";
    private static final String EXTRA_KEY_TARGET_PACKAGENAME = "targetPackageName";
    public static final String EXTRA_KEY_LCD_SIZE = "LCD_SIZE";
    public static final String EXTRA_KEY_ACTIVITY_NAME = "ACTIVITY_NAME";
    /**
     * Values of the type extra in CHANGE_APP_DISPLAY: START when switching to the legacy UI, END
     * when returning from it.
     */
    public static final int EXTRA_VALUE_TYPE_START = 0;
    public static final int EXTRA_VALUE_TYPE_END = 1;

    private static final String KEY_SPECIALTY_DISP_STATE = "SPECIALTY_DISP_STATE";
    /**
     * The only accepted APP_TYPE values; isValidateAppType rejects any other string and
     * notifyForeGroundApp maps each one to a LegacyAppActivityStarter.AppType.
     */
    public static final String COPIER = "COPIER";
    public static final String SCANNER = "SCANNER";
    public static final String FAX = "FAX";
    public static final String PRINTER = "PRINTER";
    public static final String HOME = "HOME";
    private boolean allJobStopStatus = false;
    /**
     * While true, hideAlertDialog stores its request in hideAlertInfo instead of hiding, and
     * setIntModeStat replays it when this changes from true to false.
     */
    private boolean intModeStat = false;
    /**
     * Holds only the latest deferred hide request; a second hide while intModeStat is true
     * replaces the first.
     */
    private AlertDialogRequest hideAlertInfo = null;

    public final static String FILE_NAME_LCD_SIZE = "lcd_size";
    public final static String LCD_UNKNOWN = "LCD_UNKNOWN";
    public final static String LCD_10 = "LCD_10";
    public final static String LCD_7  = "LCD_7 ";
    /**
     * Value reported by notifyLcdSize and requestLcdSize; readSharedPreferences returns a size
     * without storing it here.
     */
    private String mLcdSize = LCD_10;

    public static final String EXTRA_VALUE_START_REASON_RETURN_FROM_LEGACY =
            "RETURN_FROM_LEGACY";

    /**
     * The numeric order ON(0) < OFF(1) < SLEEP(2) matters, because lockPanelState compares states
     * by value and isLockedPanelState steps down from one state to the next.
     */
    public static final int OFF = 1;
    public static final int ON  = 0;
    public static final int SLEEP = 2;

    /**
     * The lock lists are static, so they hold package names for the life of the process, reached
     * by state through listArray; lockPanelState keeps each package at most once per list.
     */
    private static ArrayList<String> onLockList = new ArrayList<String>();
    private static ArrayList<String> offLockList = new ArrayList<String>();
    private static ArrayList<String> sleepLockList = new ArrayList<String>();

    /**
     * Starts at 0, which is ON; changed by setState and sendPanelStateResult.
     */
    private int currentState = 0;
    /**
     * Package whose change to the legacy UI last succeeded; returnFromLegacy accepts only this
     * package, and the value is cleared after a successful return or when home is displayed.
     */
    private String mChangeToLegacyRequestedPackage = null;

    /**
     * Maps each panel state to its lock list; listArray.get returns null for any other int, and
     * the lock methods treat that as an illegal state.
     */
    private static SparseArray<ArrayList<String>> listArray =
            new SparseArray<ArrayList<String>>();
    static {
        listArray.put(ON,    onLockList);
        listArray.put(OFF,   offLockList);
        listArray.put(SLEEP, sleepLockList);
    }

    /**
     * Created when the class loads, so every caller of getInstance shares this object and its
     * fields.
     */
    private static PanelManager instance = new PanelManager();

    /**
     * @return インスタンスを返却する。
     */
    public static PanelManager getInstance() {
        return instance;
    }

    /**
     * HOME画面表示通知を受ける。<br />
     * AlertDialogクラスにHOME画面の表示通知を送信する。
     * @param isDisplay HOME画面の表示が有効か無効か
     */
    public void notifyHomeDisplay(boolean isDisplay) {
        Log.d(TAG, PREFIX + "notifyHomeDisplay");
        // Only a true notification acts; clearing the recorded package means a later
        // returnFromLegacy from that package gets RESULT_RETURN_FROM_LEGACY_NOT_REQUESTED.
        if (isDisplay){
            alertDialog.notifyHomeDisplay();
            // clear requested package if it exists
            setChangeToLegacyRequestedPackage(null);
        }
    }

    /**
     * AlertDialogを表示する
     * @param context コンテキスト
     * @param intent ALERT_DIALOG_REQUESTを受け取ったブロードキャストインテント
     */
    public void displayAlertDialog(Context context, Intent intent) {
        Log.d(TAG, PREFIX + "displayAlertDialog");
        // The four extras are checked in order, and the first one that is missing, or an APP_TYPE
        // outside the five constants, ends the call with only a warning log; no reply is
        // broadcast.
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        //パッケージ名の検証
        if (isValidatePackageName(packageName) == false) {
            Log.w(TAG, PREFIX + "packageName:invalidate");
            return;
        }
        String appType = intent.getStringExtra("APP_TYPE");
        //アプリタイプの検証
        if (isValidateAppType(appType) == false) {
            Log.w(TAG, PREFIX + "appType:invalidate");
            return;
        }
        String appState = intent.getStringExtra("STATE");
        //アプリ状態の検証
        if (isValidateAppState(appState) == false) {
            Log.w(TAG, PREFIX + "appState:invalidate");
            return;
        }
        String appStateReason = intent.getStringExtra("STATE_REASON");
        //アプリ状態理由の検証
        if (isValidateAppStateReason(appStateReason) == false) {
            Log.w(TAG, PREFIX + "appStateReason:invalidate");
            return;
        }
        AlertDialogRequest alertInfo;
        // extras cannot be null here, because getStringExtra has already returned non-null values
        // from it.
        Bundle extras = intent.getExtras();
        Boolean forceChange = null;
        // The Boolean covers three cases: with FORCE_CHANGE absent the six-argument constructor is
        // used, and with it present as true or false the seven-argument one gets that value.
        if (extras.containsKey("FORCE_CHANGE")) {
            forceChange = extras.getBoolean("FORCE_CHANGE");
        }
        if (forceChange != null) {
            alertInfo = new AlertDialogRequest(
                    true, packageName, appState, appStateReason, appType, true, forceChange);
        } else {
            alertInfo = new AlertDialogRequest(
                    true, packageName, appState, appStateReason, appType, true);
        }
        alertDialog.display(context, alertInfo);
    }

    /**
     * AlertDialogを更新する
     * @param context コンテキスト
     * @param intent ALERT_DIALOG_UPDATE_REQUESTを受け取ったブロードキャストインテント
     */
    public void updateAlertDialog(Context context, Intent intent) {
        Log.d(TAG, PREFIX + "updateAlertDialog");
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        //パッケージ名の検証
        if (isValidatePackageName(packageName) == false) {
            Log.w(TAG, PREFIX + "packageName:invalidate");
            return;
        }
        String appType = intent.getStringExtra("APP_TYPE");
        //アプリタイプの検証
        if (isValidateAppType(appType) == false) {
            Log.w(TAG, PREFIX + "appType:invalidate");
            return;
        }
        String appState = intent.getStringExtra("STATE");
        //アプリ状態の検証
        if (isValidateAppState(appState) == false) {
            Log.w(TAG, PREFIX + "appState:invalidate");
            return;
        }
        String appStateReason = intent.getStringExtra("STATE_REASON");
        //アプリ状態理由の検証
        if (isValidateAppStateReason(appStateReason) == false) {
            Log.w(TAG, PREFIX + "appStateReason:invalidate");
            return;
        }
        // Same checks as displayAlertDialog, but FORCE_CHANGE is not read and the sixth argument
        // is false.
        AlertDialogRequest alertInfo = new AlertDialogRequest(
                true, packageName, appState, appStateReason, appType, false);
        alertDialog.update(context, alertInfo);
    }

    /**
     * パッケージ名が有効かを検証する。
     * @param packageName パッケージ名
     * @return 有効の場合はtrue、無効の場合falseを返す。
     */
    private boolean isValidatePackageName(String packageName) {
        boolean result = true;
        if (null == packageName) {
            result = false;
        }
        return result;
    }

    /**
     * アプリタイプが有効かを検証する。
     * @param appType アプリタイプ
     * @return 有効の場合はtrue、無効の場合falseを返す。
     */
    private boolean isValidateAppType(String appType) {
        boolean result = true;
        // The match is case-sensitive against the five constants, so for example "copier" is
        // rejected.
        if (null == appType ||
            (!appType.equals(COPIER)  && !appType.equals(SCANNER) &&
            !appType.equals(FAX)     && !appType.equals(PRINTER) &&
            !appType.equals(HOME))) {
            result = false;
        }
        return result;
    }

    /**
     * アプリ状態が有効かを検証する。
     * @param appState アプリ状態
     * @return 有効の場合はtrue、無効の場合falseを返す。
     */
    private boolean isValidateAppState(String appState) {
        boolean result = true;
        if (null == appState) {
            result = false;
        }
        return result;
    }

    /**
     * アプリ状態理由が有効かを検証する。
     * @param appStateReason アプリ状態理由
     * @return 有効の場合はtrue、無効の場合falseを返す。
     */
    private boolean isValidateAppStateReason(String appStateReason) {
        boolean result = true;
        if (null == appStateReason) {
            result = false;
        }
        return result;
    }

    private AlertDialog alertDialog = new AlertDialog();
    /**
     * AlertDialogを非表示にする
     * @param context コンテキスト
     * @param intent HIDE_ALERT_DIALOG_REQUESTを受け取ったブロードキャストインテント
     */
    public void hideAlertDialog(Context context, Intent intent){
        Log.d(TAG, PREFIX + "hideAlertDialog");
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        if (isValidatePackageName(packageName) == false) {
            Log.w(TAG, PREFIX + "packageName:invalidate");
            return;
        }
        String activityName = intent.getStringExtra(EXTRA_KEY_ACTIVITY_NAME);
        if (isValidateActivityName(activityName) == false) {
            Log.w(TAG, PREFIX + "packageName:invalidate");
            return;
        }
        AlertDialogRequest errorInfo = new AlertDialogRequest(
                false, packageName, activityName);
        // While intModeStat is true the request is stored for setIntModeStat to replay instead of
        // being hidden now.
        if (intModeStat) {
            this.hideAlertInfo = errorInfo;
            return;
        }
        // Hiding directly also drops any earlier deferred request, so setIntModeStat does not
        // replay an old one.
        hideAlertInfo = null;
        alertDialog.hide(context, errorInfo);
    }

    private boolean isValidateActivityName(String activityName) {
        boolean result = true;
        if (null == activityName) {
            result = false;
        }
        return result;
    }

    /**
     * 専用画面表示状態を取得する。
     * @param context コンテキスト
     * @param notifier 専用画面表示状態取得結果通知受信者
     */
    public void getSpecialtyDispState(Context context, GetSpecialtyDispStateResultNotifier notifier) {
        // With a null notifier nothing is broadcast and no result is reported.
        if (notifier != null) {
            Intent intent = new Intent(ACTION_GET_SPECIALTY_DISP_STATE);
            BroadcastReceiver receiver = new GetSpecialtyDispStateBroadcastReceiver(notifier);
            // Ordered broadcast with receiver as the final receiver, so it runs after the other
            // receivers and reads the result extras they set; the initial code is 0 with no
            // initial data or extras.
            context.sendOrderedBroadcast(intent,
                    null, receiver, null, 0, null, null);
        }
    }

    /**
     * Same as the three-argument form with notifyRes false: failures are only returned, never
     * reported through controlDisplayChangeResult.
     */
    public int notifyForeGroundApp(Context context, Intent intent) {
        return notifyForeGroundApp(context, intent, false);
    }

    public int notifyForeGroundApp(Context context, Intent intent, boolean notifyRes) {
        Log.d(TAG, PREFIX + "notifyForeGroundApp");
        String requestCmp =
                intent.getStringExtra("REQUEST_CMP");
        String appTypeStr = intent.getStringExtra("APP_TYPE");
        LegacyAppActivityStarter starter = new LegacyAppActivityStarter();
        // Result codes: -3 for a missing REQUEST_CMP or unknown APP_TYPE, -4 when the panel is not
        // ON, -5 when REQUEST_CMP is not the top activity's package, otherwise the value from
        // controlDisplayChangeRequest.
        int result = -3;
        if (null == requestCmp) {
            Log.w(TAG, PREFIX + "requestCmp:invalidate");
            if (notifyRes) {
                // When notifyRes is true, each failure is also passed to
                // controlDisplayChangeResult with the same code.
                starter.controlDisplayChangeResult(context, requestCmp, result);
            }
        } else if (isValidateAppType(appTypeStr) == false) {
            Log.w(TAG, PREFIX + "appType:invalidate");
            if (notifyRes) {
                starter.controlDisplayChangeResult(context, requestCmp, result);
            }
        } else {
            // isValidateAppType has already accepted appTypeStr, so with the five constants one of
            // the branches below matches it.
            LegacyAppActivityStarter.AppType appType = null;
            if (COPIER.equals(appTypeStr)) {
                appType = LegacyAppActivityStarter.AppType.COPY;
            } else if (SCANNER.equals(appTypeStr)) {
                appType = LegacyAppActivityStarter.AppType.SCANNER;
            } else if (FAX.equals(appTypeStr)) {
                appType = LegacyAppActivityStarter.AppType.FAX;
            } else if (PRINTER.equals(appTypeStr)) {
                appType = LegacyAppActivityStarter.AppType.PRINTER;
            } else if (HOME.equals(appTypeStr)) {
                appType = LegacyAppActivityStarter.AppType.HOME;
            } else {
                // ありえない
                if (notifyRes) {
                    starter.controlDisplayChangeResult(context, requestCmp, result);
                }
                return result;
            }
            // Example: with currentState SLEEP (2) the result is -4, and the top activity is never
            // looked up.
            if (getState() != ON) {
                result = -4;
                if (notifyRes) {
                    starter.controlDisplayChangeResult(context, requestCmp, result);
                }
            } else {
                ActivityInfo top = getTopActivityInfo(context);
                // REQUEST_CMP is compared with a package name, so a request naming the foreground
                // package passes whichever of its activities is on top.
                if (!requestCmp.equals(top.packageName)) {
                    Log.w(TAG, PREFIX + "requestCmp is not front, RESULT=-5");
                    result = -5;
                    if (notifyRes) {
                        starter.controlDisplayChangeResult(context, requestCmp, result);
                    }
                } else {
                    result = starter.controlDisplayChangeRequest(context, requestCmp, appType);
                }
            }
        }
        return result;
    }

    /**
     * パネルの状態を取得する
     * @return パネルの状態
     */
    public synchronized int getState() {
        // Synchronized like setState and the lock methods, so all of them see the same
        // currentState.
        return this.currentState;
    }

    /**
     * パネルの状態を更新する
     * @param state 更新する状態
     */
    public synchronized void setState(int state) {
        this.currentState = state;
    }

    /**
     * パネルダイアログを制御する
     * @param key ロックするS/Wキー (パッケージ名)
     * @param state ロックするパネルの状態
     * @return 成功したらtrue、既に制御されているならfalse
     */
    public synchronized boolean lockPanelState(String key, int state) {
        Log.i(TAG, PREFIX + "lockPanelState key=" + key + ",state=" + state);
        if (key == null) {
            Log.w(TAG, PREFIX + "lock failed. invalid package name");
            return false;
        }
        // listArray.get returns null for any state other than ON, OFF or SLEEP, and that is
        // treated as an illegal state.
        ArrayList<String> list = listArray.get(state);
        if(list == null) {
            // 不正なstate
            Log.i(TAG, PREFIX + "illegal state,lockPanelState return false");
            return false;
        } else if(currentState >= state) {
            // パネルが既にON時 or  SLEEP移行時にSLEEP制御、OFF時にOFF制御などの場合
            Log.i(TAG, PREFIX + "already current >= " + state + ",lockPanelState return false");
            // Worked cases: with currentState ON (0), a lock on OFF or SLEEP succeeds; with
            // currentState OFF (1), only SLEEP can be locked; a lock on ON (0) returns false
            // whenever currentState is 0, 1 or 2.
            return false;
        }
        // A repeated lock by the same package is not added again, and the call still returns true.
        if(!list.contains(key)) {
            list.add(key);
        }
        Log.i(TAG, PREFIX + "lockPanelState return true");
        return true;
    }

    /**
     * パネル制御を解除する
     * @param key ロックを解除するS/Wキー (パッケージ名)
     * @param state ロックを解除するパネルの状態
     */
    public synchronized void unlockPanelState(String key, int state) {
        Log.i(TAG, PREFIX + "unlockPanelState key=" + key + ",state=" + state);
        // Unknown states and packages that hold no lock are ignored; since lockPanelState never
        // adds duplicates, one call removes the package's only entry.
        ArrayList<String> list = listArray.get(state);
        if(list != null) {
            list.remove(key);
        }
    }

    /**
     * パネル制御状態をチェックする
     * @param state チェックするパネルの状態
     * @return  state及びより低い状態への変更不可の場合はtrue
     */
    public synchronized boolean isLockedPanelState(int state) {
        // Steps down while state - 1 > 0: isLockedPanelState(SLEEP) checks the SLEEP list and then
        // OFF, isLockedPanelState(OFF) checks only OFF, isLockedPanelState(ON) checks only ON, and
        // an unknown state returns false.
        ArrayList<String> list = listArray.get(state);
        if(list != null) {
            if(!list.isEmpty()) {
                return true;
            }else if(state - 1 > 0){
                return isLockedPanelState(state - 1);
            }
        }
        return false;
    }

    /**
     * パネル状態に対する制御状態を取得する
     * @param state 取得対象のパネルの状態
     * @return 制御しているS/Wキー (パッケージ名) のリスト。制御していない場合は空のリスト
     */
    public synchronized List<String> getLocks(int state) {
        // Three outcomes: null for a state with no list, an immutable empty list when nothing is
        // locked, otherwise a copy, so callers cannot change the stored lock list.
        List<String> list = listArray.get(state);
        if (null == list) {
            return null;
        }
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<String>(list);
    }

    /**
     * Last state broadcast by sendPanelStateResult, reported by handleGetPanelState; it stays null
     * until the first broadcast, and a state set only through setState is not reported.
     */
    private Bundle mLastPanelStateParams = null;

    /**
     * パネルの状態を通知する
     * @param state パネルの状態
     */
    public synchronized void sendPanelStateResult(Context context, int state) {
        // currentState and mLastPanelStateParams both change inside this synchronized method, so
        // synchronized readers such as handleGetPanelState see them together.
        this.currentState = state;

        // 状態をブロードキャスト
        final Intent intent =
            new Intent("jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT");
        intent.putExtra("PANEL_STATE", currentState);
        // Only receivers holding the named permission get this broadcast.
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "PANEL_STATE_RESULT state="
                + state + " broadcast");

        // ブロードキャスト内容を保存
        Bundle params = new Bundle();
        params.putInt("PANEL_STATE", currentState);
        mLastPanelStateParams = params;
    }

    /**
     * パネルの状態の要求を受信した際の暗黙的ブロードキャスト経由で処理する
     * @param intent インテント
     */
    public synchronized void handleGetPanelState(Context context, Intent intent) {
        String pkg = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        // A missing or empty package name gets no reply at all, because the reply is addressed to
        // that package.
        if ((pkg == null) || "".equals(pkg)) {
            Log.w(TAG, PREFIX + "invalid package name");
            return;
        }

        // 明示的ブロードキャストとする
        Intent outIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.RES_GET_PANEL_STATE");
        // setPackage limits delivery to the requesting package.
        outIntent.setPackage(pkg);

        // 制御内容を設定
        outIntent.putExtra(EXTRA_KEY_PACKAGE_NAME, pkg);
        // RESULT is false until sendPanelStateResult has run at least once; after that RESULT is
        // true and PANEL_STATE carries the last broadcast state.
        if (mLastPanelStateParams != null) {
            int state = mLastPanelStateParams.getInt("PANEL_STATE");
            outIntent.putExtra(EXTRA_KEY_RESULT, true);
            outIntent.putExtra("PANEL_STATE", state);
            Log.i(TAG, PREFIX + "send RES_GET_PANEL_STATE[" + "true"
                    + ",state=" + state + "] to " + pkg);
        } else {
            outIntent.putExtra(EXTRA_KEY_RESULT, false);
            Log.i(TAG, PREFIX + "send RES_GET_PANEL_STATE[" + "false"
                    + "] to " + pkg);
        }

        context.sendBroadcast(outIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }

    private synchronized String getChangeToLegacyRequestedPackage() {
        return mChangeToLegacyRequestedPackage;
    }

    private synchronized void setChangeToLegacyRequestedPackage(String packageName) {
        // A clear is logged only when something was recorded, but the field is overwritten in
        // every case.
        if (packageName == null) {
            if( mChangeToLegacyRequestedPackage != null ) {
                Log.i(TAG, PREFIX + "clear changeToLegacy requested package");
            }
        } else {
            Log.i(TAG, PREFIX + "update changeToLegacy requested package: " + packageName);
        }
        mChangeToLegacyRequestedPackage = packageName;
    }

    /**
     * レガシーアプリ切り替え要求を処理する
     * @param context
     * @param intent CHANGE_TO_LEGACYを受け取ったインテント
     */
    public void changeToLegacy(Context context, Intent intent) {
        // get and validate Package name
        String packageName =
                intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        // A missing package name still gets a failure broadcast, with a null PACKAGE_NAME in it.
        if (!this.isValidatePackageName(packageName)) {
            this.sendChangeToLegacyResult(context,
                    packageName, RESULT_CHANGE_TO_LEGACY_INVALID_PARAMETER);
            return;
        }
        // already legacy
        if (this.isTopLegacy(context))
        {
            // Checked at once from the top running task: if the top activity belongs to the legacy
            // UI package, code 2 is sent and nothing is started.
            this.sendChangeToLegacyResult(context,
                    packageName, RESULT_CHANGE_TO_LEGACY_ALREADY_LEGACY_DISPLAYED);
            return;
        }

        // Code 3, code 4 or success is sent later by ChangeToLegacyNotifier, once the specialty
        // display query answers; this method returns before that happens.
        ChangeToLegacyNotifier notifier = new ChangeToLegacyNotifier(packageName);
        this.getSpecialtyDispState(context, notifier);
    }

    /**
     * レガシーアプリからの復帰要求を処理する
     * @param context
     * @param intent RETURN_FROM_LEGACYを受け取ったインテント
     */
    public void returnFromLegacy(Context context, Intent intent)
    {
        // get and validate Package name
        String packageName =
                intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        // The check order decides the reported code: package name, then activity name (both code
        // 1), then the top activity not being legacy (code 2), then a package other than the
        // recorded requester (code 3).
        String activityName =
                intent.getStringExtra(EXTRA_KEY_ACTIVITY_NAME);
        if (!this.isValidatePackageName(packageName)) {
            this.sendReturnFromLegacyResult(context,
                    packageName, activityName, RESULT_RETURN_FROM_LEGACY_INVALID_PARAMETER);
            return;
        }
        // validate Activity name
        if (!this.isValidateActivityName(activityName)) {
            this.sendReturnFromLegacyResult(context,
                    packageName, activityName, RESULT_RETURN_FROM_LEGACY_INVALID_PARAMETER);
            return;
        }

        // isnt legacy
        if (!this.isTopLegacy(context))
        {
            this.sendReturnFromLegacyResult(context,
                    packageName, activityName, RESULT_RETURN_FROM_LEGACY_NOT_LEGACY_DISPLAYED);
            return;
        }
        if (!this.isChangeToLegacyRequested(packageName))
        {
            this.sendReturnFromLegacyResult(context,
                    packageName, activityName, RESULT_RETURN_FROM_LEGACY_NOT_REQUESTED);
            return;
        }

        // Codes 4, 5 and success come later from ReturnFromLegacyNotifier, after the specialty
        // display query answers.
        ReturnFromLegacyNotifier notifier = new ReturnFromLegacyNotifier(packageName, activityName);
        this.getSpecialtyDispState(context, notifier);
    }

    private void sendChangeToLegacyResult(Context context, String packageName, int result) {
        final Intent intent = new Intent(ACTION_CHANGE_TO_LEGACY_RESULT);
        intent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_KEY_RESULT, result);
        Log.i(TAG, PREFIX + "CHANGE_TO_LEGACY_RESULT broadcast [" + result + "]");
        // Sent without setPackage, so every receiver holding the named permission gets it, and the
        // PACKAGE_NAME extra tells which request it answers.
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
    }

    private void sendReturnFromLegacyResult(Context context, String packageName, String activityName, int result) {
        final Intent intent = new Intent(ACTION_RETURN_FROM_LEGACY_RESULT);
        intent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_KEY_ACTIVITY_NAME, activityName);
        intent.putExtra(EXTRA_KEY_RESULT, result);
        Log.i(TAG, PREFIX + "RETURN_FROM_LEGACY_RESULT broadcast [" + result + "]");
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION");
    }

    /**
     * パネルレガシーアプリ制御クラス
     */
    private class ChangeToLegacyNotifier implements GetSpecialtyDispStateResultNotifier {

        /**
         * Kept so the asynchronous answer can be reported to the package that asked.
         */
        private final String mPackageName;

        ChangeToLegacyNotifier(String packageName) {
            this.mPackageName = packageName;
        }

        @Override
        public void notifyResult(Context context, boolean specialtyDispState) {
            // This is also true when the reply lacked SPECIALTY_DISP_STATE, because the receiver
            // defaults it to true; the switch is then refused with code 3.
            if (specialtyDispState) {
                PanelManager.this.sendChangeToLegacyResult(context,
                        mPackageName, RESULT_CHANGE_TO_LEGACY_SPECIALTY_DISPLAYED);
            } else {
                Intent intent = new Intent();
                intent.setClassName(PACKAGE_NAME_LEGACY_UI, ACTIVITY_CLASS_NAME_LEGACY_UI);
                // NEW_TASK is required because context need not be an Activity;
                // EXCLUDE_FROM_RECENTS keeps the legacy task out of the recent apps list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Log.i(TAG, PREFIX + "start LegacyUI activity");
                try {
                    context.startActivity(intent);
                    // Sent only if startActivity does not throw; when the activity is not found,
                    // neither this broadcast nor the package record happens, and code 4 is sent.
                    PanelManager.this.sendChangeAppDisplay(context,
                            EXTRA_VALUE_TYPE_START, mPackageName, PACKAGE_NAME_LEGACY_UI);
                } catch (ActivityNotFoundException e) {
                    PanelManager.this.sendChangeToLegacyResult(context,
                            mPackageName, RESULT_CHANGE_TO_LEGACY_FAILED_CHANGE_LEGACY);
                    return;
                }
                // requested package setting
                PanelManager.this.setChangeToLegacyRequestedPackage(mPackageName);
                // The package is recorded before this success result goes out, so a
                // returnFromLegacy sent in response to code 0 finds it recorded.
                PanelManager.this.sendChangeToLegacyResult(context,
                        mPackageName, RESULT_SUCCESS);
            }
        }
    }

    /**
     * パネルレガシーアプリ制御クラス
     */
    private class ReturnFromLegacyNotifier implements GetSpecialtyDispStateResultNotifier {

        private final String mPackageName;
        private final String mActivityName;

        ReturnFromLegacyNotifier(String packageName, String activityName) {
            this.mPackageName = packageName;
            this.mActivityName = activityName;
        }

        @Override
        public void notifyResult(Context context, boolean specialtyDispState) {
            if (specialtyDispState) {
                PanelManager.this.sendReturnFromLegacyResult(context,
                        mPackageName, mActivityName, RESULT_RETURN_FROM_LEGACY_SPECIALTY_DISPLAYED);
            } else {
                Intent intent = new Intent();
                // Starts the activity the caller named in its own package; CLEAR_TOP brings an
                // existing instance forward and removes activities above it in its task.
                intent.setClassName(mPackageName, mActivityName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The started activity gets this service's own package name, START_REASON
                // RETURN_FROM_LEGACY and DO_NOT_COUNT_UP true.
                intent.putExtra(EXTRA_KEY_PACKAGE_NAME, context.getPackageName());
                intent.putExtra(EXTRA_KEY_START_REASON, EXTRA_VALUE_START_REASON_RETURN_FROM_LEGACY);
                intent.putExtra(EXTRA_KEY_DO_NOT_COUNT_UP, EXTRA_VALUE_DO_NOT_COUNT_UP_TRUE);
                Log.i(TAG, PREFIX + "start app activity: " + mActivityName);
                try {
                    context.startActivity(intent);
                    // END with the legacy UI as target matches the START broadcast sent on the way
                    // in.
                    PanelManager.this.sendChangeAppDisplay(context,
                            EXTRA_VALUE_TYPE_END, mPackageName, PACKAGE_NAME_LEGACY_UI);
                } catch (ActivityNotFoundException e) {
                    PanelManager.this.sendReturnFromLegacyResult(context,
                            mPackageName, mActivityName, RESULT_RETURN_FROM_LEGACY_FAILED_CHANGE_APP);
                    return;
                }
                // requested package setting
                PanelManager.this.setChangeToLegacyRequestedPackage(null);
                // The record was cleared only on this success path; after a failed start it stays,
                // so the same package can try again.
                PanelManager.this.sendReturnFromLegacyResult(context,
                        mPackageName, mActivityName, RESULT_SUCCESS);
            }
        }
    }

    /**
     * 専用画面表示状態取得結果を受信するブロードキャストレシーバ。
     */
    class GetSpecialtyDispStateBroadcastReceiver extends BroadcastReceiver {

        private GetSpecialtyDispStateResultNotifier notifier = null;

        /**
         * インスタンスを生成する。
         * @param notifier 専用画面表示状態取得結果通知受信者
         */
        public GetSpecialtyDispStateBroadcastReceiver(GetSpecialtyDispStateResultNotifier notifier) {
            this.notifier = notifier;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultExtras(true) returns an empty Bundle when no receiver set extras, so the
            // lookup below always has a Bundle.
            Bundle bundle = this.getResultExtras(true);
            // A missing key defaults to true, and both notifiers treat true as a shown specialty
            // screen and refuse the switch.
            boolean dispState = bundle.getBoolean(KEY_SPECIALTY_DISP_STATE, true);
            Log.i(TAG, PREFIX + "received specialty dispState:" + dispState);
            // getSpecialtyDispState creates this receiver only when it has a non-null notifier.
            this.notifier.notifyResult(context, dispState);
        }

    }

    private ActivityInfo getTopActivityInfo(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task; its topActivity is resolved to an ActivityInfo
        // below.
        ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
        ActivityInfo info = null;
        if (null == task)
        {
            Log.d(TAG, PREFIX + "Not found running task");
        }
        else
        {
            try
            {
                // GET_META_DATA also loads the activity's meta-data into the returned
                // ActivityInfo.
                info = context.getPackageManager().getActivityInfo(task.topActivity, PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.w(TAG, PREFIX + "Unknown top activity");
            }
            Log.i(TAG, PREFIX + "TopActivity: packageName=" + info.packageName + ", name=" + info.name);
        }
        return info;
    }

    private boolean isTopLegacy(Context context) {
        ActivityInfo info = getTopActivityInfo(context);
        // A null ActivityInfo counts as the legacy UI not being on top.
        if(info == null) {
            return false;
        } else {
            // Only the package is compared, so any activity of the legacy UI package counts.
            return PACKAGE_NAME_LEGACY_UI.equals(info.packageName);
        }
    }

    /**
     * True only if a package is recorded and equals the caller: recorded "a.b" with caller "a.b"
     * gives true, caller "a.c" gives false with a log.
     */
    private boolean isChangeToLegacyRequested(String packageName) {
        boolean ret = false;
        String requested = getChangeToLegacyRequestedPackage();
        if (requested == null)
        {
            Log.i(TAG, PREFIX + "not requested");
        }
        else if (!requested.equals(packageName))
        {
            Log.i(TAG, PREFIX + "requested from other app: " + requested);
        }
        else
        {
            ret = true;
        }
        return ret;
    }

    /**
     * アプリ表示切替ブロードキャストを送信する。
     * @param context コンテキスト
     * @param type 切替タイプ
     * @param packageName パッケージ名
     * @param targetPackageName 切替先パッケージ名
     */
    public void sendChangeAppDisplay(Context context, int type, String packageName, String targetPackageName) {
        // Sent without a receiver permission; the legacy notifiers call this with START or END and
        // the legacy UI package as the target.
        final Intent intent = new Intent(ACTION_CHANGE_APP_DISPLAY);
        intent.putExtra(EXTRA_KEY_TYPE, type);
        intent.putExtra(EXTRA_KEY_PACKAGENAME, packageName);
        intent.putExtra(EXTRA_KEY_TARGET_PACKAGENAME, targetPackageName);
        Log.i(TAG, PREFIX + "com.android.launcher.action.CHANGE_APP_DISPLAY broadcast"
                + " type=" + type
                + ",packageName=" + packageName
                + ",targetPackageName=" + targetPackageName);
        context.sendBroadcast(intent);
    }

    /**
     * 全ジョブ停止状態を返す
     */
    public boolean getAllJobStopStatus() {

        return allJobStopStatus;
    }

    /**
     * 全ジョブ停止状態を設定する
     */
    public void setAllJobStopStatus(boolean allJobStopStatus) {

        this.allJobStopStatus = allJobStopStatus;
    }

    /**
     * 本体のintモード状態を返す
     */
    public boolean getIntModeStat() {

        return intModeStat;
    }

    /**
     * 本体のintモード状態を設定する
     * @param intModeStat    intモードの場合：true                                                     intモード以外の場合：false
     */
    public void setIntModeStat(Context context, boolean intModeStat) {
        // The deferred hide is replayed only on a change from true to false, using the context
        // given here; setting true, or false when already false, keeps any stored request.
        if((this.intModeStat == true) && (intModeStat == false) && (hideAlertInfo != null)) {
            //hideまちAlertDialogがあれば実行
            alertDialog.hide(context, hideAlertInfo);
            hideAlertInfo = null;
        }
        this.intModeStat = intModeStat;
    }

    /**
     * LCDサイズ通知の要求を受信した際に処理する
     * @param context コンテキスト
     * @param intent インテント
     */
    public void notifyLcdSize(Context context, Intent intent) {
        // LCDサイズブロードキャストとする
        Intent outIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_LCD_SIZE");
        // Broadcast to every receiver holding the permission, unlike requestLcdSize, which
        // addresses one package.
        outIntent.putExtra(EXTRA_KEY_LCD_SIZE, mLcdSize);
        Log.i(TAG, PREFIX + "send NOTIFY_LCD_SIZE: "
                 + EXTRA_KEY_LCD_SIZE + "=" + mLcdSize);

        // ブロードキャストする
        context.sendBroadcast(outIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }

    /**
     * LCDサイズ通知要求を処理する
     * @param context コンテキスト
     * @param intent インテント
     */
    public void requestLcdSize(Context context, Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        // A null package name gets no reply; unlike handleGetPanelState, an empty string is not
        // rejected.
        if(packageName == null) {
            Log.w(TAG, PREFIX + "invalid packageName");
            return;
        }
        String lcdSize = this.mLcdSize;

        // 明示的ブロードキャストとする
        Intent outIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.RES_LCD_SIZE");
        outIntent.setPackage(packageName);

        // 検索結果を設定
        outIntent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
        outIntent.putExtra(EXTRA_KEY_LCD_SIZE, lcdSize);
        Log.i(TAG, PREFIX + "send RES_LCD_SIZE: "
                + "pkg=" + packageName
                + ",size=" + lcdSize);

        // ブロードキャストする
        context.sendBroadcast(outIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }

    /**
     * SharedPreferencesを読込む
     */
    public String readSharedPreferences(Context context) {
        String lcdSize;
        try {
            // Opens a Context for the monitor service package so that its lcd_size preferences
            // file can be read.
            Context monitorServiceContext = context.createPackageContext(PACKAGE_NAME_MONITOR_SERVICE,
                    Context.CONTEXT_RESTRICTED);
            SharedPreferences sharedpreferences
            = monitorServiceContext.getSharedPreferences(FILE_NAME_LCD_SIZE, Context.MODE_PRIVATE);
            // "default" marks a missing key: with no LCD_SIZE entry the lookup returns "default",
            // which becomes LCD_UNKNOWN, and a stored value equal to "default" is treated the same
            // way.
            lcdSize = sharedpreferences.getString(EXTRA_KEY_LCD_SIZE, "default");
            if ("default".equals(lcdSize)) {
                Log.i(TAG, PREFIX + EXTRA_KEY_LCD_SIZE + " key is not read.");
                lcdSize = LCD_UNKNOWN;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, PREFIX + e.toString());
            lcdSize = LCD_UNKNOWN;
        }

        Log.i(TAG, PREFIX + "return LCD_SIZE=" + lcdSize);

        // The size is only returned; mLcdSize is not changed here.
        return lcdSize;
    }

    /**
     * パネルの状態の要求を受信した際の暗黙的ブロードキャスト経由で処理する
     * @param intent インテント
     */
    public void handlePanelStateRequest(Context context, Intent intent) {

        String pkg = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        // A missing REQUEST_ID defaults to 0 and is echoed back unchanged in every reply.
        int reqId = intent.getIntExtra("REQUEST_ID", 0);
        int reqState = intent.getIntExtra("PANEL_STATE", -1);

        if ((pkg == null) || "".equals(pkg)) {
            Log.w(TAG, PREFIX + "invalid package name");
            return;
        }

        // Rejections are answered directly: reason 1 for a missing or non-ON PANEL_STATE, reason 2
        // when the panel is already ON; only a request for ON while in any other state is
        // forwarded.
        if (!intent.hasExtra("PANEL_STATE")) {
            Log.w(TAG, PREFIX + "invalid request state");
            sendPanelStateRequestResult(context,
                    pkg, reqId, false, 1);
            return;
        }
        if (reqState != ON) {
            Log.w(TAG, PREFIX + "invalid request state:" + reqState);
            sendPanelStateRequestResult(context,
                    pkg, reqId, false, 1);
            return;
        }
        int currentPanelState = getState();
        if (currentPanelState == ON) {
            Log.w(TAG, PREFIX + "already LCD_ON");
            sendPanelStateRequestResult(context,
                    pkg, reqId, false, 2);
            return;
        }

        // 暗黙的ブロードキャストとする
        Intent outIntent = new Intent(MONISERV_ACTION_PANEL_STATE_REQUEST);

        // 制御内容を設定
        outIntent.putExtra(MONISERV_EXTRA_KEY_REQUEST_APPLI_NAME, pkg);
        outIntent.putExtra(MONISERV_EXTRA_KEY_STATE, reqState);
        // The request ID goes out under _REQUEST_ID so the result receiver can read it back from
        // this same intent.
        outIntent.putExtra(MONISERV_EXTRA_KEY_REQUEST_ID_DUMMY, reqId);
        Log.i(TAG, PREFIX + "send PANEL_STATE_REQUEST"
                + " pkg=" + pkg
                + ",reqState=" + reqState
                + ",reqId=" + reqId);

        // 順序指定ブロードキャストする
        context.sendOrderedBroadcast(outIntent,
                null, mPanelStateRequestResultReceiver,
                null, Activity.RESULT_OK, null, null);
    }

    /**
     * One receiver instance serves every request; it keeps no per-request state and reads the
     * package and ID from each delivered intent.
     */
    private BroadcastReceiver mPanelStateRequestResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = getResultCode();
            Log.i(TAG, PREFIX + "receive PANEL_STATE_REQUEST result=" + result);
            Bundle bundle = getResultExtras(true);

            // リクエストのあったパッケージ名と要求IDを取得する
            String pkg = intent.getStringExtra(
                    MONISERV_EXTRA_KEY_REQUEST_APPLI_NAME);
            int reqId = intent.getIntExtra(
                    MONISERV_EXTRA_KEY_REQUEST_ID_DUMMY, 0);

            // 結果コード0を成功とする
            boolean isSucceeded = (result == 0);
            // reason stays 0 when the result extras lack FAIL_REASON, and it reaches the app only
            // on failure.
            int reason = 0;
            if (bundle.containsKey(MONISERV_EXTRA_KEY_FAIL_REASON)) {
                reason = convertFailReason(
                        bundle.getInt(MONISERV_EXTRA_KEY_FAIL_REASON));
            }
            sendPanelStateRequestResult(context,
                    pkg, reqId, isSucceeded, reason);
        }

        // システムの失敗理由を通知用の失敗理由に変換する
        private int convertFailReason(int reason) {
            // Maps system reasons to app reasons: 0→1, 1→2, 2→-1, 3→3; any other value passes
            // through unchanged, so 7 stays 7.
            int ret = reason;
            switch (ret) {
            case 0:
                ret = 1;
                break;
            case 1:
                ret = 2;
                break;
            case 2:
                ret = -1;
                break;
            case 3:
                ret = 3;
                break;
            default:
                break;
            }

            Log.d(TAG, PREFIX + "failReason["
                    + reason + "," + ret + "]");
            return ret;
        }
    };

    /**
     * パネル状態要求結果を通知する
     */
    private void sendPanelStateRequestResult(Context context,
            String pkg, int reqId, boolean result, int reason) {
        // 明示的ブロードキャストとする
        Intent outIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.RES_PANEL_STATE_REQUEST");
        // Delivered only to the requesting package, and only to its receivers that hold the
        // permission.
        outIntent.setPackage(pkg);

        // 制御内容を設定
        outIntent.putExtra(EXTRA_KEY_PACKAGE_NAME, pkg);
        outIntent.putExtra("REQUEST_ID", reqId);
        if (result) {
            outIntent.putExtra(EXTRA_KEY_RESULT, true);
            Log.i(TAG, PREFIX + "send RES_PANEL_STATE_REQUEST[" + "true"
                    + ",reqId=" + reqId + "] to " + pkg);
        } else {
            outIntent.putExtra(EXTRA_KEY_RESULT, false);
            // FAIL_REASON is added only on failure, so a success reply carries just PACKAGE_NAME,
            // REQUEST_ID and RESULT.
            outIntent.putExtra("FAIL_REASON", reason);
            Log.i(TAG, PREFIX + "send RES_PANEL_STATE_REQUEST[" + "false"
                    + ",reqId=" + reqId + ",reason=" + reason + "] to " + pkg);
        }

        context.sendBroadcast(outIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }

}
