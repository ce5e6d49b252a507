/*
 * Keeps one shared PowerMode object that tracks the current power-saving mode and an
 * operation-panel value, plus a list of lock keys (package names) for each mode number from 0 to
 * 5. Lock calls add a key to a mode's list, unlock calls remove it, and isLockedPowerMode and
 * getLocks read the lists back. sendPowerModeResult records the latest mode and reason and
 * broadcasts them, and handleGetPowerMode later replays that stored result to a single package.
 * Controller-state requests go out as broadcasts: an ordered one whose result is only logged, and
 * a one-way one whose answer comes back through sendControllerStateRequestOneWayRes and is
 * re-broadcast to apps. Methods that touch the mode or the lock lists are synchronized on the
 * singleton.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.panel.PanelManager;

/**
 * SDKアプリが省電力モードの ロック/アンロックを行うためのManagerクラスです。
 */
public class PowerMode {
    /** 省電力モードロック */
    public static final String LOCK_POWER_MODE =
            "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";
    /** 省電力モードアンロック */
    public static final String UNLOCK_POWER_MODE =
            "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE";

    // Event
    /** 省電力モード結果 */
    public static final String POWER_MODE_RESULT =
            "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";

    // Intent Extra Key
    /**  省電力モード (LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5) */
    public static final String INTENT_EXTRA_KEY_POWER_MODE = "POWER_MODE";
    /** ロックキー ( パッケージ名 ) */
    public static final String INTENT_EXTRA_KEY_LOCK_KEY = "LOCK_KEY";
    /** 結果 ( true / false ) */
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";

    // 省電力モード
    private static final int STBY = 0;
    /**
     * lockPowerMode compares these values numerically against currentMode, so their order matters:
     * a lock is accepted only for a mode numbered above the current one.
     */
    private static final int LOW = 1;
    private static final int HEATEROFF = 2;
    private static final int NIGHT = 3;
    private static final int CUT = 4;
    private static final int STR = 5;

    // FAIL REASON
    /** パラメータ不正 */
    public static final int FAIL_REASON_INVALID_PARAM = 0;
    /** OperationPanel OFF */
    public static final int FAIL_REASON_PANEL_OFF = 3;
    // Intent Action
    /**  MonitorServiceへ省電力変更依頼を行うインテント */
    private static final String INTENT_ACTION_CONTROLLER_STATE_REQUEST =
            "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST";
    /**
     * MonitorServiceへ省電力変更依頼を行うインテント 
     * (操作パネル状態の変更依頼を行う場合用)
     */
    private static final String INTENT_ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY =
            "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST_ONE_WAY";
    // Intent Extra Key
    private static final String INTENT_EXTRA_KEY_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
    /**
     * Extra keys of the one-way request; STATE is also used by the ordered request.
     */
    private static final String INTENT_EXTRA_KEY_REQUEST_ID = "REQUEST_ID";
    private static final String INTENT_EXTRA_KEY_STATE = "STATE";
    private static final String TAG = "SdkServ";
    /**
     * Created eagerly during class initialization, before the lock lists below; this works only
     * because the private constructor touches none of the static fields.
     */
    static private PowerMode instance = new PowerMode();
    private static final String PREFIX = "SYS:PWR:";

    // 省電力モードごとのロックキー一覧
    private static ArrayList<String> stbyLockList = new ArrayList<String>();
    /**
     * Each list keeps keys in insertion order, and the lock methods check contains first, so a key
     * appears at most once per mode.
     */
    private static ArrayList<String> lowLockList = new ArrayList<String>();
    private static ArrayList<String> heaterOffLockList = new ArrayList<String>();
    private static ArrayList<String> nightLockList = new ArrayList<String>();
    private static ArrayList<String> cutLockList = new ArrayList<String>();
    private static ArrayList<String> strLockList = new ArrayList<String>();

    /**
     * Maps a mode number to its list; get returns null for any number outside 0 to 5, and every
     * lookup below treats that null as an invalid mode.
     */
    private static SparseArray<ArrayList<String>> listArray =
            new SparseArray<ArrayList<String>>();
    static {
        // STBY (0) gets a list as well, even though the public javadoc ranges only cover 1 to 5.
        listArray.put(STBY, stbyLockList);
        listArray.put(LOW, lowLockList);
        listArray.put(HEATEROFF, heaterOffLockList);
        listArray.put(NIGHT, nightLockList);
        listArray.put(CUT, cutLockList);
        listArray.put(STR, strLockList);
    }

    /**
     * Stays at STBY until setMode or sendPowerModeResult stores a new value; lockPowerMode and
     * lockPanelOff decide by it.
     */
    private int currentMode = STBY;
    /**
     * Written by setMode(int, int) and sendPowerModeResult; the broadcasts below do not carry it.
     */
    private int currentOpPanel = 0;

    private PowerMode() {
    };

    public static PowerMode getInstance() {
        return instance;
    }

    /**
     * 現在の省電力状態を取る。
     * 
     * @return 省電力状態。 LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     */
    synchronized public int getMode() {
        return currentMode;
    }
    
    /**
     * 省電力状態を設定する。
     * 
     * @param mode 省電力状態。 LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     */
    synchronized public void setMode(int mode) {
        // No range check is done, so any int is stored; currentOpPanel is left unchanged by this
        // overload.
        currentMode = mode;
    }

    /**
     * 省電力状態、操作パネルを設定する。
     * 
     * @param mode 省電力状態。 LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     * @param opPanel  操作パネル
     * 
     */
    synchronized public void setMode(int mode, int opPanel) {
        currentMode = mode;
        currentOpPanel = opPanel;
    }

    synchronized public void sendPowerModeResult(Context context, int mode, int opPanel,
            int reason) {

        // State is updated before the broadcast, so getMode already returns the new mode when
        // receivers run.
        this.currentMode = mode;
        this.currentOpPanel = opPanel;

        Intent intent = new Intent(PowerMode.POWER_MODE_RESULT);
        intent.putExtra(PowerMode.INTENT_EXTRA_KEY_POWER_MODE, currentMode);
        intent.putExtra("REASON", reason);
        // Only receivers holding the SdkService app-event permission get this broadcast.
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");

        Log.i(TAG, PREFIX + "POWER_MODE_RESULT mode=" + mode + ",opPanel=" + opPanel
                + ",reason=" + reason + " broadcast");
        // Snapshot of mode and reason kept for handleGetPowerMode; opPanel is not stored in it.
        Bundle params = new Bundle();
        params.putInt(PowerMode.INTENT_EXTRA_KEY_POWER_MODE, currentMode);
        params.putInt("REASON", reason);
        mLastPowerModeParams = params;
    }

    synchronized public void handleGetPowerMode(Context context, Intent intent) {

        // A missing or empty package name gets no reply at all, not even a false result.
        String appPackageName = intent.getStringExtra("PACKAGE_NAME");
        if (appPackageName == null || "".equals(appPackageName)) {
            Log.w(TAG, PREFIX + "invalid package name");
            return;
        }

        Intent newIntent =
                new Intent("jp.co.velralio.isdk.sdkservice.system.PowerMode.RES_GET_POWER_MODE");
        // setPackage limits delivery to the package that asked.
        newIntent.setPackage(appPackageName);
        newIntent.putExtra("PACKAGE_NAME", appPackageName);

        // Until sendPowerModeResult has run once, the stored snapshot is null and the reply
        // carries RESULT false with no mode or reason.
        if (mLastPowerModeParams == null) {
            newIntent.putExtra("RESULT", false);
            Log.i(TAG, PREFIX + "send RES_GET_POWER_MODE[false] to " + appPackageName);
        } else {
            int mode = mLastPowerModeParams
                    .getInt(PowerMode.INTENT_EXTRA_KEY_POWER_MODE);
            int reason = mLastPowerModeParams
                    .getInt("REASON");

            newIntent.putExtra("RESULT", true);
            newIntent.putExtra("POWER_MODE", mode);
            newIntent.putExtra("REASON", reason);
            Log.i(TAG, PREFIX + "send RES_GET_POWER_MODE[true,mode=" + mode + "] to "
                    + appPackageName);
        }
        context.sendBroadcast(newIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }

    /**
     * 省電力モードのロックを登録する。
     * 
     * @param context Context
     * @param key ロックキー(パッケージ名)
     * @param mode 省電力状態。LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     * 
     * @return true 省電力状態のロックが成功しました。<br>
     * 
     * false 省電力状態のロックが失敗しました。<br>
     */
    synchronized public boolean lockPowerMode(Context context, String key, int mode) {
        boolean result = false;
        Log.i(TAG, PREFIX + "lockPowerMode key=" + key + ",mode=" + mode);
        if (key == null) {
            Log.w(TAG, PREFIX + "lock failed. invalid package name");
        } else {
            // Example: mode 7 gives null and returns false; with currentMode 1 (LOW) and mode 3
            // (NIGHT), 1 >= 3 is false, so the key is added and true is returned; with currentMode
            // 3 and mode 1 the lock is refused.
            ArrayList<String> params = listArray.get(mode);
            if (params == null) {
                // 存在しないmode
                Log.i(TAG, PREFIX + "illegal mode,lockPowerMode return false");
            } else if (currentMode >= mode) {
                // 現在状態とmodeが同じか modeの方が小さい
                Log.i(TAG, PREFIX + "already current >= " + mode + ",lockPowerMode return false");
                // On a refused LOW or NIGHT lock on a non-G1 device, a controller-state request
                // with state 0 is sent for the key, yet the method still returns false.
                if (!SdkService.isG1() &&
                        (mode == LOW || mode == NIGHT)) {
                    sendControllerStateRequest(context, key, 0);
                }
            } else {
                // Locking twice with the same key keeps one entry, so a single unlock clears it.
                if (!params.contains(key)) {
                    params.add(key);
                }
                Log.i(TAG, PREFIX + "lockPowerMode return true");
                result = true;
            }
        }
        return result;
    }

    /**
     * [CUT]省電力モードのロックを登録する。
     * 
     * @param context Context
     * @param key ロックキー(パッケージ名)
     * @return true 省電力状態のロックが成功しました。<br>
     *          false 省電力状態のロックが失敗しました。<br>
     */
    synchronized public boolean lockPowerOff(Context context, String key) {
        Log.i(TAG, PREFIX + "lockPowerOff packageName=" + key);
        // The same thread already holds the monitor, and Java locks are reentrant, so this nested
        // synchronized call does not block.
        return lockPowerMode(context, key, CUT);
    }

    /*
     * [PANEL OFF]省電力モードのロックを登録する。 注)権限チェックしないので,呼び出し先で実施すること。
     * 
     * @param context Context
     *
     * @param packageName パッケージ名
     *
     * @return true 省電力状態のロックが成功しました。 false 省電力状態のロックが失敗しました。
     */
    synchronized public boolean lockPanelOff(Context context, String packageName)
    {
        Log.i(TAG, PREFIX + "lockPanelOff packageName=" + packageName);
        if (packageName == null) {
            Log.w(TAG, PREFIX + "lock failed. invalid package name");
            return false;
        } else if (currentMode == STBY || currentMode == HEATEROFF) {
            boolean resultLow = forceLockPowerMode(packageName, LOW);
            boolean resultNight = forceLockPowerMode(packageName, NIGHT);

            // Both calls return true here, because LOW and NIGHT always have lists in listArray.
            return (resultLow && resultNight);
        } else {
            // 現在状態とmodeが同じか modeの方が小さい
            Log.i(TAG, PREFIX + "already current >= NIGHT or == LOW,lockPanel return false");
            // Reached for current modes LOW, NIGHT, CUT, STR or any other value; as in
            // lockPowerMode, a state 0 request is sent on non-G1 devices before returning false.
            if (!SdkService.isG1()) {
                sendControllerStateRequest(context, packageName, 0);
            }
            return false;
        }
    }

    /*
     * 注)パッケージ名のチェックはしないので,呼び出し先で実施してください。
     */
    
    private boolean forceLockPowerMode(String key, int mode) {
        // Skips the currentMode comparison entirely; its only caller is lockPanelOff, which holds
        // the monitor and has already checked the key for null.
        boolean result = false;
        ArrayList<String> params = listArray.get(mode);
        if (params == null) {
            // 存在しないmode
            Log.i(TAG, PREFIX + "illegal mode,forceLockPowerMode return false");
        } else {
            if (!params.contains(key)) {
                params.add(key);
            }
            Log.i(TAG, PREFIX + "forceLockPowerMode return true");
            result = true;
        }
        return result;
    }

    /**
     * システム省電力モード切替のロックを解除する。
     * 
     * @param key ロックキー(パッケージ名)
     * @param mode 省電力状態。LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     */
    synchronized public void unlockPowerMode(String key, int mode) {
        Log.i(TAG, PREFIX + "unlockPowerMode key=" + key + ",mode=" + mode);
        ArrayList<String> params = listArray.get(mode);
        if (params != null) {
            // remove(Object) drops the first matching entry; an unknown key or mode number is
            // ignored without any error.
            params.remove(key);
        }
    }

    /**
     * [CUT]システム省電力モード切替のロックを解除する。
     * 
     * @param key
     *            ロックキー(パッケージ名)
     */
    synchronized public void unlockPowerOff(String key) {
        Log.i(TAG, PREFIX + "unlockPowerOff packageName=" + key);
        unlockPowerMode(key, CUT);
    }

    /**
     * [PANEL OFF]システム省電力モード切替のロックを解除する。 注)権限チェックしないので,呼び出し先で実施すること。
     *
     * @param key パッケージ名
     */
    synchronized public void unlockPanelOff(String key) {
        Log.i(TAG, PREFIX + "unlockPanelOff packageName=" + key);

        // Both lists are cleared for this key, whichever of them the key was actually in.
        unlockPowerMode(key, LOW);
        unlockPowerMode(key, NIGHT);
    }

    /**
     * 省電力モードがロック状態かを判定する。
     * 
     * @param mode 省電力状態。LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     * 
     * @return true ロック状態
     * false ロック状態以外
     */
    synchronized public boolean isLockedPowerMode(int mode) {
        boolean result = false;
        ArrayList<String> params = listArray.get(mode);
        // A mode counts as locked while at least one key of any package is in its list.
        if (params != null && !params.isEmpty()) {
            result = true;

        }
        return result;
    }

    /**
     * 省電力モードにロックを行ったパッケージ名のリストを取得する。 
     *
     * @param mode 省電力状態。LOW：1 / HEATER OFF：2 / NIGHT：3 / CUT：4 / STR：5
     * @return  省電力モードにロックを行ったパッケージ名のリスト
     */
    synchronized public List<String> getLocks(int mode) {
        // Result is null for an unknown mode, an immutable empty list when no locks exist, and
        // otherwise a copy, so callers cannot change the internal list.
        List<String> locks = null;
        List<String> list = listArray.get(mode);
        if (list != null) {
            if (list.isEmpty()) {
                locks = Collections.emptyList();
            } else {
                locks = new ArrayList<String>(list);
            }
        }
        return locks;
    }

    private Bundle mLastPowerModeParams = null;

    /**
     * MonitorServiceへ省電力変更依頼を行う。
     * 
     * @param context
     *            Context
     * @param appPackageName
     *            パッケージ名
     * @param state
     *            状態
     */
    public void sendControllerStateRequest(Context context, String appPackageName,
            int state) {
        // Not synchronized; it reads only constants and its own receiver field.
        Intent intent = new Intent(INTENT_ACTION_CONTROLLER_STATE_REQUEST);
        intent.putExtra(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME, appPackageName);
        intent.putExtra(INTENT_EXTRA_KEY_STATE, state);
        // Ordered broadcast with no receiver permission; mControllerStateReceiver runs last and
        // sees the final result code, which starts as RESULT_OK.
        context.sendOrderedBroadcast(intent, null, mControllerStateReceiver, null,
                Activity.RESULT_OK, null, null);
        Log.i(TAG, PREFIX + "CONTROLLER_STATE_REQUEST package=" + appPackageName
                + ",state=" + state + " broadcast");
    }

    private BroadcastReceiver mControllerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the code returned by the receivers; no lock list or mode is changed by the
            // answer.
            int resultCode = getResultCode();
            Log.i(TAG, PREFIX + "CONTROLLER_STATE_REQUEST result=" + resultCode);
        }
    };

    /**
     * MonitorServiceへ省電力変更依頼を行う。 (操作パネル状態の変更依頼を行う場合用)
     * 
     * @param context
     *            Context
     * @param appPackageName
     *            パッケージ名
     * @param state
     *            状態
     * @param requestId
     *            リクエストID
     */
    public void sendControllerStateRequestOneWay(Context context,
            String appPackageName, int state, int requestId) {
        int reason = 0;
        boolean constraint = true;
        // Any panel state other than 0 blocks the request and reports FAIL_REASON_PANEL_OFF (3)
        // back to the app with its requestId.
        int standbylayer = PanelManager.getInstance().getState();
        if (standbylayer != 0) {
            constraint = false;
            reason = PowerMode.FAIL_REASON_PANEL_OFF;
        }
        if (constraint) {
            if (appPackageName != null) {
                Intent intent =
                        new Intent(INTENT_ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY);
                intent.putExtra(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME, appPackageName);
                intent.putExtra(INTENT_EXTRA_KEY_STATE, state);
                intent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, requestId);
                // Sent without a permission; the answer is expected to arrive through the Intent
                // overload of sendControllerStateRequestOneWayRes.
                context.sendBroadcast(intent);
                Log.i(TAG, PREFIX + "CONTROLLER_STATE_REQUEST_ONE_WAY package="
                        + appPackageName + ",state=" + state + ",reqId=" + requestId
                        + " broadcast");
            } else {
                Log.w(TAG, PREFIX
                        + "controller state request one way failed. invalid package name");
                reason = PowerMode.FAIL_REASON_INVALID_PARAM;
                // For a null package the failure reply carries a null package and request id 0,
                // not the caller's requestId.
                getInstance().sendControllerStateRequestOneWayRes(
                        context, null, 0, false, reason);
            }
        } else {
            getInstance().sendControllerStateRequestOneWayRes(
                    context, appPackageName, requestId, false, reason);
        }
    }

    /**
     * MonitorService側からブロードキャストされた省電力変更結果を示す インテントデータを受け取り、処理を行う。
     * 
     * @param context
     *            Context
     * @param intent
     *            Intent
     */
    public void sendControllerStateRequestOneWayRes(Context context, Intent intent) {
        String appPackageName;
        int requestId;
        boolean isSuccess;
        int reason;
        // The intent must carry extras; any missing key falls back to the Bundle default of null,
        // 0 or false.
        Bundle extra = intent.getExtras();
        appPackageName = extra.getString(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME);
        requestId = extra.getInt(INTENT_EXTRA_KEY_REQUEST_ID);
        isSuccess = extra.getBoolean(INTENT_EXTRA_KEY_RESULT);
        reason = extra.getInt("FAIL_REASON");

        sendControllerStateRequestOneWayRes(context, appPackageName, requestId,
                isSuccess, reason);
    }

    public void sendControllerStateRequestOneWayRes(Context context,
            String appPackageName, int requestId, boolean isSuccess, int reason) {
        // Uses the same extra names as the request's reply fields, so apps read PACKAGE_NAME,
        // REQUEST_ID, RESULT and FAIL_REASON from it.
        Intent intent =
                new Intent(
                        "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST_ONE_WAY_RES");
        intent.putExtra("PACKAGE_NAME", appPackageName);
        intent.putExtra("REQUEST_ID", requestId);
        intent.putExtra(INTENT_EXTRA_KEY_RESULT, isSuccess);
        intent.putExtra("FAIL_REASON", reason);
        // Restricted by the same app-event permission as the power-mode result broadcast.
        context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES package="
                + appPackageName + ",reqId=" + requestId + ",result=" + isSuccess
                + ",reason=" + reason + " broadcast");
    }
}
