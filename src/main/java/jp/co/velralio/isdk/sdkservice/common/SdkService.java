/*
 * Runs as the app's long-lived Android service. onCreate stores the instance in a static field,
 * registers ten broadcast receivers under their send permissions and starts companion components;
 * onDestroy unregisters those receivers and clears their fields so the next onCreate rebuilds
 * them. Receivers for the two external-auth action sets are dispatched on a dedicated
 * HandlerThread, the rest on the main thread. Four synchronized flags combine in isConnected into
 * the online state. Static getters expose fixed HTTP and HTTPS endpoint values, and
 * postBroadcastIntent with notifyPostIntent sends intents after a timeout, or earlier on demand,
 * through a shared lock.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.R;
import jp.co.velralio.isdk.sdkservice.auth.custom.CustomAuthAppReceiver;
import jp.co.velralio.isdk.sdkservice.auth.custom.CustomAuthSystemBroadcastReceiver;
import jp.co.velralio.isdk.sdkservice.auth.custom.logic.CustomLogicAppBroadcastReceiver;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.CustomTrackingAppBroadcastReceiver;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.CustomTrackingSysBroadcastReceiver;
import jp.co.velralio.isdk.sdkservice.auth.custom.ui.CustomUiAppBroadcastReceiver;
import jp.co.velralio.isdk.sdkservice.device.cis.CTLCISDefaultPluginEventReceiver;
import jp.co.velralio.isdk.sdkservice.panel.PanelManager;
import jp.co.velralio.isdk.sdkservice.system.SystemManager;
import jp.co.velralio.isdk.sdkservice.system.WakeupTimer;
import jp.co.velralio.isdk.sdkservice.util.dsdkconnection.SystemBroadcastReceiver;

/**
 * SdkServiceアプリ全体で、情報等を保持・管理するための基本となるクラス
 */
public class SdkService extends Service {
    // apk共通の情報、他プロセスや他アプリから変更されない静的情報

    /** ログ出力用のタグ情報 */
    public static final String TAG = "SdkServ";
    /**
     * Prepended to every log message from this class, after TAG, to mark where it came from.
     */
    private static final String PREFIX = "CMN:SRV:";

    /**
     * Fixed endpoint for plain HTTP; getPort, getHostName, getProtocol and getHostPort return
     * these values unchanged.
     */
    private static final int port = 54080;
    private static final String hostname = "gw.machine.address";
    private static final String protocol = "http";

    /** HTTPS */
    private static final int httpsPort = 54443;
    /**
     * Shares the hostname above; only the port and scheme differ for HTTPS.
     */
    private static final String httpsProtocol = "https";

    /** このService */
    private static SdkService instance = null;

    /** システムからのbroadcastを受け取る receiver */
    private static SystemReceiver sysReceiver = null;

    /** External Auth 用 receiver の受信処理を行うスレッド */
    private static HandlerThread mExternalAuthHandlerThread = null;
    /** External Auth 用 receiver の受信処理を行うHandler */
    private static Handler mExternalAuthHandler = null;

    /** アプリからのbroadcastを受け取る receiver */
    private static AppReceiver appReceiver = null;

    /** Custom Auth 用システムからのbroadcastを受け取る receiver */
    private static CustomAuthSystemBroadcastReceiver customAuthSysReceiver = null;

    /** External Auth 用システムからのbroadcastを受け取る receiver */
    private static CustomAuthSystemBroadcastReceiver externalAuthSysReceiver = null;    
    /** Custom Auth 用 broadcastを受け取る receiver */
    private static CustomAuthAppReceiver customAuthAppReceiver = null;

    /** Ui Auth 用 broadcastを受け取る receiver */
    private static CustomUiAppBroadcastReceiver uiCustomAuthAppReceiver = null;

    /** Logic Auth 用 broadcastを受け取る receiver */
    private static CustomLogicAppBroadcastReceiver logicCustomAuthAppBroadcastReceiver = null;

    /** External Auth 用 broadcastを受け取る receiver */
    private static CustomLogicAppBroadcastReceiver externalAuthAppBroadcastReceiver = null;

    /** tracking用アプリからのbroadcastを受け取る receiver */
    private static CustomTrackingAppBroadcastReceiver trackingAppReceiver = null;

    /** tracking用システムからのbroadcastを受け取る receiver */
    private static CustomTrackingSysBroadcastReceiver trackingSysReceiver = null;

    /** DSDKConnection用 broadcastを受け取る receiver */
    private static SystemBroadcastReceiver dsdkConnectionSysReceiver = null;

    /** API側のバージョン文字列 */
    static final String API_VERSION = "2.71.02";

    /** アプリ制御用権限文字列 */
    public static final String APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";

    /** RICOHアプリ制御用権限文字列 */
    public static final String RICOH_APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";

    /** アプリ通知用権限文字列 */
    public static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

    /** RICOHアプリ通知用権限文字列 */
    public static final String RICOH_APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

    /**
     * 内部のLock用キーのprefix
     */
    public static final String INNER_LOCK_KEY_PREFIX = R.class.getPackage().getName() + ":";

    /** サービス起動理由を示すExtraのキー */
    public static final String INNER_EXTRA_START_SERVICE_REASON = "jp.co.velralio.isdk.sdkservice.common.INNER_EXTRA_START_SERVICE_REASON";


    /**
     * myインスタンスを返します。
     *
     * @return このServiceのインスタンス
     */
    public static SdkService getInstance() {
        // Null until onCreate has run, since only onCreate assigns this field.
        return instance;
    }

    /**
     * ポート番号を返します。
     *
     * @return スマートデバイスSDK共通のポート番号を返します
     */
    public static int getPort() {
        return port;
    }

    /**
     * ホスト名を返します。
     *
     * @return スマートデバイスSDK共通のホスト名を返します
     */
    public static String getHostName() {
        return hostname;
    }

    /**
     * プロトコルを返します。
     *
     * @return スマートデバイスSDK共通のプロトコルを返します。デフォルトは http です
     */
    public static String getProtocol() {
        return protocol;
    }

    /**
     * ホスト名とポート番号を返します。
     *
     * @return ホスト名とポート番号をコロンで連結した文字列を返します
     */
    public static String getHostPort() {
        // Joined with a colon and no scheme, for example the host followed by ":54080".
        return hostname + ":" + port;
    }

    /**
     * ポート番号（HTTPS用）を返します。
     *
     * @return スマートデバイスSDK共通のポート番号を返します
     */
    public static int getHttpsPort() {
        return httpsPort;
    }

    /**
     * プロトコル（HTTPS用）を返します。
     *
     * @return スマートデバイスSDK共通のプロトコルを返します。デフォルトは https です
     */
    public static String getHttpsProtocol() {
        return httpsProtocol;
    }

    /**
     * ホスト名とポート番号を返します（HTTPS用）。
     *
     * @return ホスト名とポート番号をコロンで連結した文字列を返します
     */
    public static String getHttpsHostPort() {
        // Same form as getHostPort but with the HTTPS port, so the suffix is ":54443".
        return hostname + ":" + httpsPort;
    }

    /**
     * APIバージョン文字列を返します。
     *
     * @return APIバージョン文字列を返します
     */
    static String getApiVersion() {
        // Package-private, so only classes in this package read the API version through this
        // method.
        return API_VERSION;
    }

    /**
     * アプリの内部バージョン文字列を返します。
     *
     * @return 内部バージョン文字列を返します
     */
    private String getVersion() {
        String sVersion = "";
        try {
            // Looks up this app's own package; versionName is the only field read, so the
            // GET_SERVICES detail goes unused here.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SERVICES);
            sVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and leaves the empty string, so onCreate still logs a
            // version entry.
            Log.i(TAG, PREFIX + e.toString());
        }
        return sVersion;
    }


    /** エンジンの状態を保持します。 */
    private boolean engineOffOrStr = false;

    /**
     * エンジンの状態を保持します。
     * @param status
     */
    synchronized void setEngineOffOrStr(boolean status) {
        // Every flag accessor and isConnected synchronize on this service, so isConnected reads
        // all four inputs under one lock.
        engineOffOrStr = status;
    }

    /**
     * エンジンの状態を返します。
     * @return true=エンジンOff or STR/false=エンジンOn
     */
    synchronized boolean getEngineOffOrStr() {
        return engineOffOrStr;
    }


    /** offlineの状態を保持します。 */
    private boolean offlineSys = false;

    /**
     * offlineの状態を保持します。
     * @param status
     */
    synchronized void setOfflineSys(boolean status) {
        // Setters only overwrite their flag and notify nothing, so callers read the combined state
        // through isConnected when they need it.
        offlineSys = status;
    }

    /**
     * offlineの状態を返します。
     * @return true=offline/false=online
     */
    synchronized boolean getOfflineSys() {
        return offlineSys;
    }


    /** 抑制状態の状態を保持します。 */
    private boolean suppressOk = false;

    /**
     * 抑制状態の状態を保持します。
     * @param status
     */
    synchronized void setSuppressOk(boolean status) {
        suppressOk = status;
    }

    /**
     * 抑制状態の状態を返します。
     * @return true=抑制状態/false=通知状態
     */
    synchronized boolean getSuppressOk() {
        return suppressOk;
    }


    /** cats接続の状態を保持します。 */
    private boolean catsConnected = false;

    /**
     * cats接続の状態を保持します。
     * @param status
     */
    synchronized void setCatsConnected(boolean status) {
        // catsConnected has a setter but no getter; it is read only inside isConnected.
        catsConnected = status;
    }

    /** Printerへの接続が必要な場合を保持する */
    private boolean needConnectPrinter = false;

    /**
     * needConnectPrinter is stored alongside the other flags but plays no part in isConnected.
     */
    synchronized boolean getNeedConnectPrinter() {
        return needConnectPrinter;
    }

    /**
     * Printerへの接続が必要な場合の状態を設定する。
     * @param status
     */
    synchronized void setNeedConnectPrinter(boolean status) {
        needConnectPrinter = status;
    }


    /**
     * onlineの状態を返す。各項目の状態値より算出される
     * @return true=online/false=offline
     */
    public synchronized boolean isConnected() {
        // Online needs catsConnected true and the other three flags false. With catsConnected true
        // and suppressOk true the result is false. Because all flags start false, the service
        // reports offline until setCatsConnected(true) is called.
        if (catsConnected && (engineOffOrStr == false) && (offlineSys == false) && (suppressOk == false)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * G1か判定します。
     * @return true=G1/false=G1以外
     */
    public static boolean isG1() {
        // GINGERBREAD_MR1 is API level 10, so API 10 and lower count as G1 and, for example, API
        // 14 does not.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onCreate() {
        // Logs the version before anything else. instance is assigned before receivers are
        // registered, so getInstance already returns this service by the time any of them can
        // first fire.
        Log.i(TAG, PREFIX + "onCreate version=" + this.getVersion());
        // インスタンスの保持
        instance = this;

        // receiverを登録。
        registBroadcastReceiver();

        // CATS
        CTLCISDefaultPluginEventReceiver.getInstance().start();

        // WakeupTimer
        WakeupTimer.getInstance().createInstalledPackagesIfEmpty(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver removes all of its filters, so sysReceiver and appReceiver,
        // each registered twice, need only one call apiece. The external-auth HandlerThread and
        // its Handler are left running and are reused by the next registration.
        Log.i(TAG, PREFIX + "onDestroy");
        // The receivers go with this service; the next onCreate registers them again.
        for (BroadcastReceiver receiver : new BroadcastReceiver[] {sysReceiver, appReceiver, customAuthSysReceiver,
                externalAuthSysReceiver, customAuthAppReceiver, uiCustomAuthAppReceiver, logicCustomAuthAppBroadcastReceiver,
                externalAuthAppBroadcastReceiver, trackingAppReceiver, trackingSysReceiver}) {
            // Skipping nulls keeps unregisterReceiver from being called for a receiver this
            // service never created.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }
        // Clearing the static fields re-arms the null checks in registBroadcastReceiver.
        sysReceiver = null;
        appReceiver = null;
        customAuthSysReceiver = null;
        externalAuthSysReceiver = null;
        customAuthAppReceiver = null;
        uiCustomAuthAppReceiver = null;
        logicCustomAuthAppBroadcastReceiver = null;
        externalAuthAppBroadcastReceiver = null;
        trackingAppReceiver = null;
        trackingSysReceiver = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The reason extra holds an action name, which is compared to ACTION_BOOT_COMPLETED. Under
        // START_STICKY the system may restart the service with a null intent, and the null check
        // then sends no boot notification.
        Log.i(TAG, PREFIX + "onStartCommand");
        // BootCompleted を受け取りServiceを起動したことをPanelServiceに通知する。
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getStringExtra(INNER_EXTRA_START_SERVICE_REASON))) {
            // Boot notifications go out only for a start whose reason extra names boot completion,
            // not on every start.
            SystemManager.getInstance().sendNotifyPanelBooted(this);
            PanelManager.getInstance().notifyLcdSize(this, null);
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // バインドは提供しない
        return null;
    }


    // receiver読み込み
    @SuppressWarnings("deprecation")
    private void registBroadcastReceiver() {

        // ExternalAuth用receiverの新規スレッドを生成
        if (mExternalAuthHandlerThread == null) {
            // Created and started once per process. start must come before getLooper, which
            // returns null for a thread not yet started and otherwise waits until its looper
            // exists.
            mExternalAuthHandlerThread = new HandlerThread("ExternalAuthHandler");
            mExternalAuthHandlerThread.start();
        }
        if (mExternalAuthHandler == null) {
            // This Handler, bound to that looper, is passed to the two external-auth registrations
            // so their onReceive runs off the main thread.
            mExternalAuthHandler = new Handler(mExternalAuthHandlerThread.getLooper());
        }

        // Each receiver field is static and checked for null, so a second onCreate before
        // onDestroy clears them does not register a second copy.
        if (sysReceiver == null) { // 重複登録しない
            // Each receiver class supplies its own static action arrays; the base and G2 actions
            // are merged into one filter.
            String[] actions = SystemReceiver.actions;

            // システムからのbroadcastを受け取る receiver
            sysReceiver = new SystemReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // G2用アクション
            actions = SystemReceiver.g2actions;
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // Registered without a permission, so senders of these actions need none.
            registerReceiver(sysReceiver, filter);
            Log.d(TAG, PREFIX + "regist SystemReceiver");

            // package:を指定してブロードキャストを受信する
            actions = SystemReceiver.packageActions;
            // A filter with a data scheme matches only intents carrying data of that scheme, and a
            // filter without one rejects intents that carry data. Package events therefore need
            // this separate filter on the same receiver.
            filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            filter.addDataScheme("package");
            registerReceiver(sysReceiver, filter);
            Log.d(TAG, PREFIX + "regist SystemReceiver for package");
        }
        // appReceiver is registered twice, once for each permission, under one field.
        if (appReceiver == null) {
            String[] actions = AppReceiver.actions;

            // アプリからのbroadcastを受け取る receiver
            appReceiver = new AppReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // G2用アクション
            actions = AppReceiver.g2actions;
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // Only senders holding APP_CMD_PERMISSION reach appReceiver through this filter; the
            // null handler means onReceive runs on the main thread.
            registerReceiver(appReceiver, filter, APP_CMD_PERMISSION, null);
            Log.d(TAG, PREFIX + "regist AppReceiver");

            // RICOHアプリ用のアクション
            IntentFilter filterRG2 = new IntentFilter();
            // Private G2 actions go in their own filter because they need a different permission;
            // the same receiver object handles both.
            actions = AppReceiver.g2PrivateActions;
            for (int i = 0; i < actions.length; i++) {
                filterRG2.addAction(actions[i]);
            }
            registerReceiver(appReceiver, filterRG2, RICOH_APP_CMD_PERMISSION, null);
            Log.d(TAG, PREFIX + "regist AppReceiver for RICOH apps");
        }
        if (customAuthSysReceiver == null) {
            // The G2 actions join the same filter, so both sets require the custom auth event
            // permission.
            String[] actions = CustomAuthSystemBroadcastReceiver.actions;
            // 設定変更中システムからのbroadcastを受け取る receiver
            customAuthSysReceiver = new CustomAuthSystemBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // G2用アクション
            actions = CustomAuthSystemBroadcastReceiver.g2actions;
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // Uses the auth event permission string shared with the external-auth and tracking
            // system receivers.
            registerReceiver(customAuthSysReceiver, filter, "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION", null);
            Log.d(TAG, PREFIX + "regist CustomAuthSysReceiver");
        }
        if (externalAuthSysReceiver == null) {
            // A second instance of the same receiver class takes the external action set and is
            // dispatched on the external-auth thread.
            String[] actions = CustomAuthSystemBroadcastReceiver.externalActions;
            // 設定変更中システムからのbroadcastを受け取る receiver
            externalAuthSysReceiver = new CustomAuthSystemBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            registerReceiver(externalAuthSysReceiver, filter, "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION", mExternalAuthHandler);
            Log.d(TAG, PREFIX + "regist ExternalAuthSysReceiver");
        }
        if (customAuthAppReceiver == null) {
            String[] actions = CustomAuthAppReceiver.actions;
            // Auth用アプリからのbroadcastを受け取る receiver
            customAuthAppReceiver = new CustomAuthAppReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // Each app-facing receiver below requires its own command permission from senders.
            registerReceiver(customAuthAppReceiver, filter, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_CMD_PERMISSION", null);
            Log.d(TAG, PREFIX + "regist CustomAuthAppReceiver");
        }
        if (uiCustomAuthAppReceiver == null) {
            String[] actions = CustomUiAppBroadcastReceiver.actions;
            // Ui用アプリからのbroadcastを受け取る receiver
            uiCustomAuthAppReceiver = new CustomUiAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // G2用アクション
            actions = CustomUiAppBroadcastReceiver.g2actions;
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // Like the system receivers, the UI receiver merges base and G2 actions, here under
            // its UI command permission.
            registerReceiver(uiCustomAuthAppReceiver, filter, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION", null);
            Log.d(TAG, PREFIX + "regist UiCustomAuthAppReceiver");
        }
        if (logicCustomAuthAppBroadcastReceiver == null) {
            String[] actions = CustomLogicAppBroadcastReceiver.actions;
            // Logic用アプリからのbroadcastを受け取る receiver
            logicCustomAuthAppBroadcastReceiver = new CustomLogicAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // Runs on the main thread, while its external-auth twin below uses the dedicated
            // thread.
            registerReceiver(logicCustomAuthAppBroadcastReceiver, filter, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_CMD_PERMISSION", null);
            Log.d(TAG, PREFIX + "regist LogicCustomAuthAppReceiver");
        }
        if (externalAuthAppBroadcastReceiver == null) {
            // Same class as the logic receiver above, but with the external action set; the
            // handler moves its processing onto the dedicated thread.
            String[] actions = CustomLogicAppBroadcastReceiver.externalActions;
            // ExternalAuth用アプリからのbroadcastを受け取る receiver
            externalAuthAppBroadcastReceiver = new CustomLogicAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            registerReceiver(externalAuthAppBroadcastReceiver, filter, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_CMD_PERMISSION", mExternalAuthHandler);
            Log.d(TAG, PREFIX + "regist ExternalAuthAppReceiver");
        }
        if (trackingAppReceiver == null) {
            String[] actions = CustomTrackingAppBroadcastReceiver.actions;
            // Tracking用アプリからのbroadcastを受け取る receiver
            trackingAppReceiver = new CustomTrackingAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            registerReceiver(trackingAppReceiver, filter, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION", null);
            Log.d(TAG, PREFIX + "regist CustomTrackingAppReceiver");
        }
        if (trackingSysReceiver == null) {
            String[] actions = CustomTrackingSysBroadcastReceiver.actions;
            // Tracking用システムからのbroadcastを受け取る receiver
            trackingSysReceiver = new CustomTrackingSysBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            // System-side tracking events use the auth event permission rather than the tracking
            // command one.
            registerReceiver(trackingSysReceiver, filter, "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION", null);
            Log.d(TAG, PREFIX + "regist CustomTrackingSysReceiver");
        }

        // Logged on every call, even when all receivers were already registered and nothing new
        // was added.
        Log.i(TAG, PREFIX + "regist receivers");
    }

    /** 遅延Broadcast取得中の排他保証用ロック */

    private final Object mDelayLock = new Object();

    /**
     * 指定したIntentをタイムアウト時間後に送信します。<br>
     * タイムアウト前にnotifyPostIntentが呼ばれた場合はその時点で送信します。
     *
     * @param delayIntent
     * @param timeout
     */
    void postBroadcastIntent(final Intent delayIntent, final long timeout) {
        // Each call starts its own thread, so several delayed intents can wait at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // hashCode here is the Runnable's, giving each task an id that pairs its start and
                // finish log lines.
                int hash = hashCode();
                Log.d(TAG, PREFIX + "delay post task start " + hash);
                // 待つ
                synchronized (mDelayLock) {
                    try {
                        // Waits up to timeout milliseconds while releasing the lock. A timeout of
                        // 0 waits until notifyPostIntent is called; a negative one throws
                        // IllegalArgumentException and ends the thread without sending.
                        mDelayLock.wait(timeout);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

                // The intent is sent whether the wait ended by timeout, notify or interrupt.
                Log.i(TAG, PREFIX + "send postIntent");
                // Sent through the application context rather than through the service itself.
                getApplicationContext().sendBroadcast(delayIntent);
                Log.d(TAG, PREFIX + "delay post task finish " + hash);
            }
        }).start();
    }

    /*
     * 中断処理
     */
    void notifyPostIntent() {
        // notifyAll releases every task currently waiting, so all pending intents go out now. A
        // task that has not yet reached wait misses this call and waits its full timeout.
        synchronized (mDelayLock) {
            mDelayLock.notifyAll();
        }
    }
}
