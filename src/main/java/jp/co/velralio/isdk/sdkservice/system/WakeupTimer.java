/*
 * Keeps one schedule of daily wakeup times for the whole process. Each known package may register
 * a base time and an interval, which are expanded into a day's list of "H,m" strings. These are
 * merged across packages into one sorted set, sent to a local HTTP service by PUT, and armed as a
 * single AlarmManager alarm for the nearest upcoming time. When that alarm's broadcast comes back
 * through handleWakeupTimerEvent, the packages that own the time are notified and the next alarm
 * is armed. Date, time and timezone changes re-arm it, and a sleep mode holds fired events until
 * resume. settingMap, timerSet and the alarm state are shared by all these entry points, and of
 * them only timerSet is guarded, by timerSetLock.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.velralio.isdk.sdkservice.common.PackageUtils;
import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.net.CatsClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.util.EntityUtils;

/**
 * ウェイクアップタイマを管理するクラス
 *
 */
public class WakeupTimer {

    /** スリープ要求を拒否する無音時間(msec) */
    private static final int SLEEP_REFUSED_TIME_MILLIS = 30000;

    /** タイマー発動遅延を行う最低の時間(msec) */
    private static final int TIMER_DELAYED_RANGE_TIME_MILLIS = 3000;

    /** タイマーを遅延させる時間(msec) */
    private static final int TIMER_DELAYED_TIME_MILLIS = 1500;

    /** 重複を避ける最小の時間単位（分） */
    private static final int BASE_MINUTE = 15;

    /** 通知時間の１日あたりの分数 */
    private static final int ONEDAY_MINUTES = 24 * 60;

    /** 指定時間文字列 */
    public static final String EXTRA_TIME = "TIME";

    /** 時（先頭０は付かない） */
    public static final String EXTRA_HH = "HH";

    /** 分（先頭０は無い場合あり） */
    public static final String EXTRA_MM = "mm";

    /** ウェイクアップ通知アクション */
    public static final String ACTION_WAKEUP_TIME = "jp.co.velralio.isdk.sdkservice.action.WAKEUP_TIME";

    /** タイムゾーン考慮した時間文字列 HH:mm形式 */
    private static final String TIME_FORMAT_HH_COLON_MM = "HH:mm";

    /** タイムゾーンを指定しない時間文字列 HH,mm形式 */
    private static final String TIME_FORMAT_HH_COMMA_MM = "HH,mm";

    /** 設定通信結果用のエラーコード:0==正常・なし */
    public static final int NONE = 0;

    /** 設定通信結果用のエラーコード:1==無効 */
    public static final int INVALID = 1;

    /** 設定通信結果用のエラーコード:2==通信失敗 */
    public static final int TIMEOUT = 2;

    /** 設定通信結果用のエラーコード:3==ビジー */
    public static final int BUSY = 3;

    /** ユニークなインスタンス */
    private static WakeupTimer instance = new WakeupTimer();

    /** ログ出力用 */
    private static final String TAG = "SdkServ";

    /** ログ出力のプレフィックス */
    private static final String PREFIX = "SYS:WUT:";

    /** Handler */
    private static Handler mHandler = null;

    /** 処理をメインスレッドで実行するためのHandlerを返す */
    static Handler getHandler() {
        // The handler is created on first use and bound to the main looper, so delayed re-arming
        // posted through it runs on the main thread whatever thread posted it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        return mHandler;
    }

    /** SDCSへウェイクアップタイマの時間情報を送信するURI(現状はパスのみ) */
    public static final String SERVICE_PATH = "/service/systeminfo/system/resume_time";

    /** HTTPリクエストの送信先URI */
    private String targetUrl = "http://" + SdkService.getHostName() + ":" + CatsClient.getPort()
            + SERVICE_PATH;

    /** 設定通信結果のエラーコード（NONE, INVALID, TIMEOUT, BUSY） */
    protected volatile int errorCode = NONE;

    /** HTTPリクエストのデフォルトタイムアウト（秒） */
    protected int defaultSyncTimeout = 8;

    /** パッケージ毎のアラーム設定用 */
    private HashMap<String, TreeSet<String>> settingMap = new HashMap<String, TreeSet<String>>();

    /** アラーム設定用（PUTするデータ） */
    private TreeSet<String> timerSet = new TreeSet<String>(new TimeComparator());

    /** timerSetのロック用オブジェクト */
    private final Object timerSetLock = new Object();

    /** インストール済みパッケージ名 */
    private final ArrayList<String> packageList = new ArrayList<String>();

    /** フラグ：PUTを行う */
    private volatile boolean setToCats = false;

    /** 時間フォーマットオブジェクト */
    // 注意：タイムゾーンの影響を受ける。および、複数スレッドから参照があるため、
    // synchronizedかタイムゾーン変更時に生成し直す。
    private volatile SimpleDateFormat mColonSdf = new SimpleDateFormat(TIME_FORMAT_HH_COLON_MM,
            Locale.getDefault());

    /** 時間フォーマットオブジェクト */
    // 注意：複数スレッドから参照があるため、
    // synchronizedかタイムゾーン変更時に生成し直す。
    private volatile SimpleDateFormat mCommaSdf = new SimpleDateFormat(TIME_FORMAT_HH_COMMA_MM,
            Locale.getDefault());

    /** 次のアラーム時刻情報 */
    private WakeupTimeInfo mNextWakeupTimeInfo = null;

    /** 通知を送信した最後の時刻(msec) */
    private Long mLastNotifiedTimeInMillis = null;

    /** スリープモードか否か */
    private boolean isSleepMode = false;

    /** スリープモード中に受信したタイマー発動イベント */
    private ArrayList<Intent> mTimerEventsInSleep = new ArrayList<Intent>();

    /**
     * 内部クラス：ウェイクアップタイマ情報
     *
     * アラーム設定のタイミングで作成され、mNextWakeupTimeInfoメンバ変数に
     * 保持する。
     */
    static class WakeupTimeInfo {

        /**
         * timeInMillis is the absolute wall-clock instant the alarm was armed for;
         * setupAlarmManagerWithDelay and canChangeToSleepMode read it. timeStr is the "H,m" entry
         * from timerSet, which handleWakeupTimerEvent uses to find the owning packages.
         */
        private final long timeInMillis;
        private final String timeStr;
        private final int hour;
        private final int minute;

        WakeupTimeInfo(long timeInMillis, String timeStr, int hour, int minute) {
            super();
            this.timeInMillis = timeInMillis;
            this.timeStr = timeStr;
            this.hour = hour;
            this.minute = minute;
        }

        /** PendingIntentを作成して返す */
        PendingIntent createPendingIntent(Context context) {
            // The broadcast is limited to this app's own package, so only its receiver gets the
            // wakeup and forwards it to handleWakeupTimerEvent.
            Intent intent = new Intent(ACTION_WAKEUP_TIME);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_TIME, timeStr);
            intent.putExtra(EXTRA_HH, hour); // コンペア用のとり置き
            intent.putExtra(EXTRA_MM, minute); // コンペア用のとり置き

            // Request code 0 and the same action and package give the same PendingIntent identity
            // on every call, because extras are not part of that identity. That is what lets
            // setupAlarmManager cancel the previous alarm with a freshly built token, while
            // FLAG_UPDATE_CURRENT swaps in this instance's time extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            return pendingIntent;
        }
    }

    /** シングルトンインスタンスを返す */
    public static WakeupTimer getInstance() {
        // The single instance is created when the class initialises, which is also when targetUrl
        // is built from the host name and port.
        return instance;
    }

    /*
     * packageListの内容を置き換える
     */
    private void setInstalledPackages(ArrayList<String> packages) {
        // This replaces the list's contents rather than the list, so the final field keeps
        // pointing at the same object.
        if (!packageList.isEmpty()) {
            packageList.clear();
        }

        packageList.addAll(packages);
    }

    /**
     * インストールされたパッケージ名のリストを作成・保持する
     *
     * すでに作成されている場合は何もしない
     */
    public void createInstalledPackagesIfEmpty(Context context) {
        // The list is built from the installed packages only once; after that it changes only
        // through addPackage, removePackage and updatePackage.
        if (packageList.isEmpty()) {
            Log.i(TAG, PREFIX + "create installed packages");
            setInstalledPackages(PackageUtils.getInstalledPackages(context));
        }
    }

    /**
     * ウェイクアップ時刻をセットする
     *
     * timerSetに変更があれば、SDCSへのPUT通信実行のフラグをONにする。
     *
     * また、ウェイクアップタイマのセットアップor更新を行う。
     *
     * @param context
     * @param packageName 設定要求を行ったパッケージ
     * @param baseTime 基準時間（"HH:mm"形式）
     * @param interval 間隔（分）
     * @return 設定成功の場合はtrue, 失敗の場合はfalse
     */
    public boolean setTimer(Context context, String packageName, String baseTime, int interval) {

        // This must run before validation, because validateArgs rejects any package that is not in
        // packageList.
        createInstalledPackagesIfEmpty(context);

        boolean result = false;

        if (validateArgs(packageName, baseTime, interval)) {
            // An interval of 0 withdraws the package's times entirely; validateInterval accepts it
            // for exactly this purpose.
            if (interval == 0) {
                settingMap.remove(packageName);
            } else {
                // Example: baseTime "08:30" with interval 360 stores
                // {"2,30","8,30","14,30","20,30"} for this package and replaces any earlier set it
                // had.
                TreeSet<String> ts = calculateTime(baseTime, interval);
                Log.d(TAG, PREFIX + "put " + ts.toString());
                settingMap.put(packageName, ts);
            }
            // The merged set is rebuilt under the lock. When it changes, updateTimerSet raises
            // setToCats, but no PUT is sent here; that happens only through
            // backgroundPutHttpRequest or asyncPutHttpRequest.
            synchronized (timerSetLock) {
                updateTimerSet(this.settingMap, this.timerSet);
                Log.d(TAG, PREFIX + "timerSet=" + timerSet.toString());
            }

            // ウェイクアップタイマのセットアップの更新
            setupAlarmManager(context);

            // The alarm is re-armed even when the merged set did not change; it still returns true
            // in that case.
            result = true;
        }

        return result;
    }

    /**
     * パッケージ情報のリストにパッケージを加える
     *
     * すでに含まれている場合は加えない。
     */
    public void addPackage(String packageName) {
        // Duplicates are ignored. No alarm update is needed because a newly added package has no
        // times yet.
        if (packageName != null) {
            if (!packageList.contains(packageName)) {
                packageList.add(packageName);
            }
        }
    }

    /**
     * パッケージ情報とその設定をリストから除き、ウェイクアップタイマを更新する
     */
    public void removePackage(Context context, String packageName) {
        if (packageName != null) {
            // Both the package and its times are dropped, then the merged set is rebuilt before
            // the alarm is re-armed, so the pending alarm never points at a removed package's
            // time.
            packageList.remove(packageName);
            settingMap.remove(packageName);
            synchronized (timerSetLock) {
                updateTimerSet(this.settingMap, this.timerSet);
                Log.d(TAG, PREFIX + "timerSet=" + timerSet.toString());
            }

            // ウェイクアップタイマのセットアップの更新
            setupAlarmManager(context);
        }
    }

    /**
     * パッケージ情報のリストを更新する
     *
     * 引数で入力された新しいリストに含まれていないパッケージは削除する。
     *
     */
    public void updatePackage(Context context, ArrayList<String> newList, String packageName) {
        if (packageName != null) {
            // Walks the current list before it is replaced below. For each package missing from
            // newList, its times are dropped and timerSet is rebuilt, once per dropped package.
            // packageName is only null-checked and plays no further part.
            for (final String oldPackage : packageList) {
                if (!newList.contains(oldPackage)) {
                    settingMap.remove(oldPackage);
                    synchronized (timerSetLock) {
                        updateTimerSet(this.settingMap, this.timerSet);
                        Log.d(TAG, PREFIX + "timerSet=" + timerSet.toString());
                    }
                }
            }

            // After pruning, packageList becomes a copy of newList, including packages that are
            // not yet in settingMap.
            if (!packageList.isEmpty()) {
                packageList.clear();
            }
            packageList.addAll(newList);

            // ウェイクアップタイマのセットアップの更新
            setupAlarmManager(context);
        }
    }

    /** タイマーの更新をSDCSへ送る設定をONにする（呼び出し側から明示的に呼ぶ） */
    public void setSetToCats() {
        // This forces the next backgroundPutHttpRequest to send, even when timerSet has not
        // changed since the last successful PUT.
        setToCats = true;
    }

    /**
     * タイマーの設定の引数を検証する
     *
     * @param packageName 設定要求を行ったパッケージ
     * @param baseTime 基準時間（"HH:mm"形式）
     * @param interval 間隔（分）
     * @return 有効な引数のセットならtrueを返す
     */
    private boolean validateArgs(String packageName, String baseTime, int interval) {
        boolean result = false;

        Log.i(TAG, PREFIX + "package=" + packageName + ",base=" + baseTime + ",interval="
                + interval);

        // A null package or base time fails straight away without a warning beyond the log line
        // above.
        if ((packageName != null) && (baseTime != null)) {
            // The checks run in order (package, then base time, then interval), and only the first
            // failure is logged.
            if (!packageList.contains(packageName)) {
                Log.w(TAG, PREFIX + "invalid packageName");
            } else if (!validateBaseTime(baseTime)) {
                Log.w(TAG, PREFIX + "invalid baseTime");
            } else if (!validateInterval(interval)) {
                Log.w(TAG, PREFIX + "invalid interval");
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * 時間の検証
     *
     * 時刻文字列を解析し、分の部分が15分単位以外か否かで判断する
     * java.text.DateFormatの書式パターンはタイムゾーンの影響を受けるので、タイムゾーン変更イベントを受け取った時には、フォーマッタのアップデートが必要
     */
    private boolean validateBaseTime(String baseTime) {
        boolean result = false;

        try {
            // 注意：タイムゾーンの影響を受ける
            Date date = mColonSdf.parse(baseTime);
            // mColonSdf parses in the default timezone. The Calendar built here uses the same
            // default zone, so the hour and minute read back match the text; for example "08:30"
            // gives 8 and 30.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            Log.v(TAG, PREFIX + "validateBaseTime [hour=" + hour + ",min=" + minute + "]");

            // Only quarter-hour minutes pass: "08:30" passes, "08:10" fails because 10 % 15 is 10.
            // A string that cannot be parsed also yields false.
            if ((minute % BASE_MINUTE) == 0) {
                result = true;
            }
        } catch (ParseException e) {
            Log.w(TAG, PREFIX + "validateBaseTime() " + e.toString());
        }

        return result;
    }

    /** 間隔の検証 */
    private boolean validateInterval(int interval) {
        boolean result = true;

        // 分数が0未満、および、1440より大きい場合は無効
        // 0は無効化の意味を持ち、問題なく設定可能。
        if ((interval < 0) || (interval > ONEDAY_MINUTES)) {
            // Below 0 or above 1440 minutes is rejected; exactly 1440 passes and gives one time
            // per day.
            result = false;

            // 0以外の場合
        } else if (interval != 0) {

            // 分数が15の倍数以外の場合は無効
            if (interval % BASE_MINUTE != 0) {
                // The interval must be a multiple of 15, so for example 20 fails here.
                result = false;

                // １日の分数は、設定された分数で割り切れなければならない
            } else if (ONEDAY_MINUTES % interval != 0) {
                // The interval must also divide a day evenly so that the times repeat every day.
                // 90 passes (1440 / 90 = 16 times), but 105 fails because 1440 % 105 is 75.
                result = false;
            }
        }

        return result;
    }

    /**
     * 時刻リストを生成する
     *
     *@param baseTime 基準時間（"HH:mm"形式）
     *@param interval 間隔（分）
     */
    private TreeSet<String> calculateTime(String baseTime, int interval) {

        // A raw TreeSet is declared, but both branches assign a TimeComparator-ordered set of
        // strings.
        TreeSet ts;

        try {
            // 注意：タイムゾーンの影響を受ける
            Date date = mColonSdf.parse(baseTime);
            // Seconds and milliseconds from the parse are 0, so each step below lands exactly on a
            // minute.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            Log.v(TAG, PREFIX + "calculateTime [hour=" + hour + ",min=" + minute + "]");

            // 時刻順に並べるためTimeComparatorを使う
            ts = new TreeSet<String>(new TimeComparator());
            // Entries carry no leading zeros, so 14:05 is "14,5". Ordering and lookups go through
            // TimeComparator, which parses them as times rather than comparing them as text.
            String tm = "" + hour + "," + minute;// 例 "14,5"
            ts.add(tm);
            // The loop adds 1440 / interval entries in total, counting the base time. Calendar
            // wraps past midnight: for 08:30 and 360 the steps are 14:30, 20:30 and then 02:30.
            // The caller guarantees interval is not 0 here.
            for (int i = 1; i < (ONEDAY_MINUTES / interval); i++) {
                cal.add(Calendar.MINUTE, interval);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                tm = "" + hour + "," + minute;
                ts.add(tm);
            }
        } catch (ParseException e) {
            // On a parse failure an empty set is returned; setTimer still stores it, so the
            // package then contributes no times.
            Log.w(TAG, PREFIX + "calculateTime() " + e.toString());
            ts = new TreeSet<String>(new TimeComparator());
        }

        return ts;
    }

    /**
     * PUTするデータの（SDCS用の時刻リスト）を更新する。
     *
     * データ更新があったか否かをboolean値で返す。
     *
     * @param setupMap 各パッケージにおいて設定された時刻のリストマップ
     * @param putData スケジューラPUT用のデータ
     * @return 前回と比べてスケジューラPUT用のデータ（時刻リスト）が変化した場合はtrue
     */
    private boolean updateTimerSet(HashMap<String, TreeSet<String>> setupMap, TreeSet<String> putData) {
        boolean dataChanged = true;

        // 各パッケージ毎に設定された時刻リストを統合して一つのリストを生成する。
        TreeSet<String> newData = new TreeSet<String>(new TimeComparator());
        // This builds the union of every package's times. Equal times from different packages
        // collapse into one entry because the TreeSet compares through TimeComparator.
        Collection<TreeSet<String>> values = setupMap.values();
        for (final TreeSet<String> ts : values) {
            newData.addAll(ts);
        }

        // When the union is unchanged, setToCats is left as it is, so a PUT still pending from an
        // earlier change stays pending.
        if (newData.equals(putData)) {
            dataChanged = false;
        } else {
            // putData is changed in place because callers pass the shared timerSet while holding
            // timerSetLock.
            putData.clear();
            putData.addAll(newData);

            // PUT通信実行のフラグON
            setToCats = true;
        }

        return dataChanged;
    }

    /*
     * SDCSへのデータのPUTを別スレッドで実行する。
     *
     */
    public void backgroundPutHttpRequest(final Context context) {
        // A thread is started only while a PUT is pending. It runs asyncPutHttpRequest, which
        // blocks that thread for up to defaultSyncTimeout seconds.
        if (setToCats) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    asyncPutHttpRequest(context);
                }
            }).start();
        }
    }

    /**
     * SDCS送信用（通信）処理非同期呼び出し
     *
     * タイムアウトで失敗したかどうかはerrorCodeで参照できる。
     * 成功した場合はsetToCatsのフラグクリアも行う。
     *
     *@return PUTが正常完了したらtrue, 失敗した場合はfalse
     */
    public boolean asyncPutHttpRequest(Context context) {

        boolean result = false;

        // The flag is checked again because this method can also be called directly, not only from
        // backgroundPutHttpRequest.
        if (setToCats) {
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Log.i(TAG, PREFIX + "asyncPutHttpRequest call()");
                    return putHttpRequest();
                }
            };

            // A new single-thread executor is created for each call and shut down after it. It
            // bounds the wait on putHttpRequest to defaultSyncTimeout seconds.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<Boolean> future = null;
            try {
                // putHttpRequest runs on the executor's thread while this thread waits for it in
                // future.get.
                future = executor.submit(callable);
                // 単一のスレッドで実行。タイムアウト有りで待つ
                Boolean isSuccess = future.get(defaultSyncTimeout, TimeUnit.SECONDS);
                // Only a true result clears the pending flag; a false result leaves setToCats set,
                // so the next backgroundPutHttpRequest sends again. The result broadcast goes out
                // for both true and false, but not when get throws.
                if (isSuccess) {
                    setToCats = false; // 再送しない
                }
                sendWakeupTimeSettingResult(context, isSuccess);
                result = isSuccess;

            } catch (InterruptedException | CancellationException ie) {
                // Error codes on exceptions: interruption or cancellation gives TIMEOUT, an
                // exception thrown inside putHttpRequest gives INVALID, and a timeout interrupts
                // the call and gives TIMEOUT. The method returns false in all three cases.
                errorCode = TIMEOUT;
            } catch (ExecutionException ee) {
                errorCode = INVALID;
            } catch (TimeoutException te) {
                Log.w(TAG, PREFIX + "future TIMEOUT");
                future.cancel(true);
                errorCode = TIMEOUT;
            }
            // Each call builds and shuts down its own executor, so no worker thread is left behind
            // between PUTs.
            executor.shutdown();
        }

        return result;
    }

    /** SDCSへの通信 ここは重くても良い。複数スレッドから呼び出し（参照）される可能性あり */
    private boolean putHttpRequest() {
        // The body is null when timerSet is empty and is passed to CatsClient as is.
        boolean result = true;
        Header[] headers = createRequestHeader();
        HttpEntity body = createPutRequestBody();

        URI uri;
        try {
            // The URI carries the entry count, for example "?num=4", and a malformed URI returns
            // false without changing errorCode.
            uri = new URI(createPutRequestUri());
        } catch (URISyntaxException e) {
            Log.w(TAG, PREFIX + e.toString());
            return false;
        }

        Log.i(TAG, PREFIX + "PUT " + uri);
        CatsClient catsClient = new CatsClient(uri, "PUT", headers, body);

        int statusCode;
        try {
            // Client protocol and I/O failures return false without touching errorCode, so
            // errorCode keeps its value from the previous request.
            statusCode = catsClient.request();
        } catch (ClientProtocolException cpe) {
            return false;
        } catch (IOException ie) {
            return false;
        }

        // 成功
        if (statusCode == 200) {
            // Only status 200 counts as success and resets errorCode to NONE; the response body is
            // logged and nothing more.
            String responseBody = catsClient.getResponse();
            Log.i(TAG, PREFIX + "response body=" + responseBody);

            errorCode = NONE;

            // 失敗
        } else {
            // Failure codes map as follows: 404, 503 and 400 give BUSY, while 500 and every other
            // status give INVALID.
            if (statusCode == 404) {
                errorCode = BUSY;
            } else if (statusCode == 500) {
                errorCode = INVALID;
            } else if (statusCode == 503) {
                errorCode = BUSY;
            } else if (statusCode == 400) {
                errorCode = BUSY;
            } else {
                errorCode = INVALID;
            }
            result = false;
        }

        return result;
    }

    /** リクエストヘッダ作成 */
    protected Header[] createRequestHeader() {
        // ヘッダ情報の作成
        final HeaderGroup hGroup = new HeaderGroup();
        // The content type declares plain UTF-8 text, which matches the newline-separated time
        // list built in createPutRequestBody.
        final Header contentType = new BasicHeader("Content-Type", "text/plain; charset=utf-8");
        hGroup.addHeader(contentType);
        Header[] headers = hGroup.getAllHeaders();

        return headers;
    }

    /** PUTのURI作成 */
    private String createPutRequestUri() {
        // Without the lock section below this would be the bare service URL; since timerSet is
        // never null, the query is always added.
        String uri = targetUrl;

        // The count is read under the lock: four entries give targetUrl + "?num=4".
        synchronized (timerSetLock) {
            if (timerSet != null) {
                uri = targetUrl + "?" + "num=" + timerSet.size();
            }
        }

        return uri;
    }

    /** リクエストボディ（設定された時間リスト）の作成 */
    protected HttpEntity createPutRequestBody() {

        // ボディの作成. timerSetのロックは必要な間だけにしておく。
        synchronized (timerSetLock) {
            // An empty schedule yields a null body rather than an empty entity.
            if (timerSet.isEmpty()) {
                return null;
            }
        }

        // The body has one entry per line, in time order, with a trailing newline, for example
        // "2,30\n8,30\n14,30\n20,30\n".
        StringBuffer message = new StringBuffer();
        synchronized (timerSetLock) {
            // TreeSetの各エントリは時間文字列"HH,mm"
            for (String value : timerSet) {
                message.append(value).append("\n");
            }
        }

        String body = message.toString();
        StringEntity responseBodySbe;
        try {
            responseBodySbe = new StringEntity(body);
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, PREFIX + e.toString());
            return null;
        }

        // BodyをLoggingしたいのでEntityからStringへ。
        Log.d(TAG, PREFIX + "----body start----");
        // The entity is read back only for logging; parse and I/O errors here are ignored and do
        // not affect the returned entity.
        try {
            Log.d(TAG, PREFIX + EntityUtils.toString(responseBodySbe));
        } catch (org.apache.http.ParseException e) {
        } catch (IOException e) {
        }
        Log.d(TAG, PREFIX + "----body end----");

        return responseBodySbe;
    }

    /*
     * AlarmManagerをセットアップする
     *
     * 前回のアラームをキャンセルし、現在時刻以降で最も近い時刻にアラームを設定し直す。
     *
     * セットアップするタイミングは、アプリからの設定受信時、タイマー発動時、その他、日付・時間・タイムゾーン変更時。
     */
    private void setupAlarmManager(Context context) {

        Log.v(TAG, PREFIX + "setupAlarmManager");

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // 前回設定したアラームをキャンセルする。
        if (mNextWakeupTimeInfo != null) {
            // The old alarm is cancelled and forgotten before the empty check, so an empty
            // schedule leaves no alarm armed at all.
            PendingIntent operation = mNextWakeupTimeInfo.createPendingIntent(context);
            alarmManager.cancel(operation);
            mNextWakeupTimeInfo = null;
        }

        synchronized (timerSetLock) {
            // With no times there is nothing to arm, and mNextWakeupTimeInfo stays null.
            if (timerSet.isEmpty()) {
                Log.i(TAG,
                        PREFIX + "no wakeup timeer setting");
                return;
            }
        }

        Log.d(TAG, PREFIX + "next alarm setting start");

        // 現在の時刻をミリ秒単位で取得
        Calendar cal_now = Calendar.getInstance();
        cal_now.setTimeInMillis(System.currentTimeMillis());
        // One minute is added so that the minute now in progress is excluded. After a firing at
        // 14:00:00.2 the search key becomes "14,1", so 14:00 is not picked again. Seconds are
        // dropped: at 13:59:40 the key is "14,0", so 14:00 is chosen, 20 s away.
        cal_now.add(Calendar.MINUTE, 1); // 来た時点の分から次の分を検索

        // 現在の時刻を分単位で数値化（切り上げ）
        int hour_now = cal_now.get(Calendar.HOUR_OF_DAY); // 時
        int minute_now = cal_now.get(Calendar.MINUTE); // 分

        // 検索文字列
        String searchStr = Integer.toString(hour_now) + "," + Integer.toString(minute_now);
        // The key uses the same "H,m" form as the timerSet entries, so TimeComparator can compare
        // it with them.
        Log.d(TAG, PREFIX + "search base " + searchStr);

        // TreeSetはthread未safe. ロック実施。
        // String[]で取得することで、ロック時間を最小にする。
        final String[] baseTimeStr;
        // The entries are copied into an array under the lock; it comes out ascending in
        // TimeComparator order, and the scan below runs on the copy.
        synchronized (timerSetLock) {
            String dummy[] = {};
            baseTimeStr = timerSet.toArray(dummy);
        }
        String timeStr = null;

        Log.d(TAG, PREFIX + "timer array " + Arrays.toString(baseTimeStr));

        int idx = -1; // 見つかったインデックス

        // 検索文字列以降で最初の時刻を探す
        TimeComparator comp = new TimeComparator();

        for (int i = 0; i < baseTimeStr.length; i++) {
            String target = baseTimeStr[i];
            int result = comp.compare(searchStr, target);

            // The first entry at or after the key is the nearest upcoming time today; idx records
            // that one was found.
            if (result <= 0) {
                // 合致するものが見つかった場合、すぐ近くのものを設定する
                idx = i;
                timeStr = target;
                break;
            }
        }

        // 見つからなかった場合は翌日の最初の時刻を指定
        if (idx < 0) {
            // When no entry is at or after the key, the earliest time is used for the next day:
            // with {"2,30","8,30"} at 21:00 this gives 02:30 tomorrow.
            timeStr = baseTimeStr[0];
        }

        Log.d(TAG, PREFIX + "found=" + timeStr + ",idx=" + idx);

        // 時刻文字列から時・分を取り出す
        Calendar cal = Calendar.getInstance();
        // A local formatter is used here instead of the shared mCommaSdf; it is built with the
        // current default timezone.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_HH_COMMA_MM, Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(timeStr);
            cal.setTime(date);
        } catch (ParseException e) {
            Log.e(TAG, PREFIX + "alarm setup failed(invalid date format)[" + timeStr + "]. "
                    + e.toString());
            return;
        }

        int hour = cal.get(Calendar.HOUR_OF_DAY); // コンペア用のとり置き
        int minute = cal.get(Calendar.MINUTE); // コンペア用のとり置き

        // 当日中に見つからなかった場合は翌日とする
        Calendar nextCal = Calendar.getInstance();
        // The date comes from cal_now, which already includes the extra minute. At 23:59:30 it is
        // already the next day, so a "0,0" entry found there is armed for tomorrow's midnight.
        nextCal.setTime(cal_now.getTime());
        // A day is added only in the not-found case, when the chosen time is the first entry of
        // the next day.
        if (idx < 0) {
            nextCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        nextCal.set(Calendar.HOUR_OF_DAY, hour);
        nextCal.set(Calendar.MINUTE, minute);
        nextCal.set(Calendar.SECOND, 0);
        nextCal.set(Calendar.MILLISECOND, 0);

        StringBuilder buff = new StringBuilder();
        buff.append("year[").append(nextCal.get(Calendar.YEAR)).append("],");
        buff.append("month[").append(nextCal.get(Calendar.MONTH) + 1).append("],"); // 0が1月
        buff.append("date[").append(nextCal.get(Calendar.DAY_OF_MONTH)).append("],");
        buff.append("hour[").append(nextCal.get(Calendar.HOUR_OF_DAY)).append("],");
        buff.append("miniute[").append(nextCal.get(Calendar.MINUTE)).append("],");
        buff.append("second[").append(nextCal.get(Calendar.SECOND)).append("]");
        Log.d(TAG, PREFIX + "next info: " + buff.toString());

        // アラームに時刻を設定
        long nextWakeupTime = nextCal.getTimeInMillis();

        // 次の時刻情報をとり置き
        mNextWakeupTimeInfo = new WakeupTimeInfo(nextWakeupTime, timeStr, hour, minute);
        // The info is stored before arming so that the next setup can cancel the same
        // PendingIntent. AlarmManager.RTC counts in wall-clock time and does not wake a sleeping
        // device.
        PendingIntent operation = mNextWakeupTimeInfo.createPendingIntent(context);

        // アラーム設定(RTC)
        alarmManager.set(AlarmManager.RTC, nextWakeupTime, operation);
        Log.i(TAG, PREFIX + "next alarm setting finished. wakeup time " + timeStr + "," +
                nextWakeupTime);
    }

    /*
     * 日時やタイムゾーン変更時、少し遅らせてアラームをセットアップする
     */
    private void setupAlarmManagerWithDelay(final Context context) {
        // 次のアラーム時刻が3sec以内に迫っている場合は、
        // その時刻から1.5sec遅らせてセットアップを行う。
        long nowTimeMillis = System.currentTimeMillis();
        // Example: with the next alarm 2000 ms away the delay is 3500 ms; 500 ms past it, the
        // delay is 1500 ms; 5000 ms away, the setup runs at once. With no alarm armed, it always
        // runs at once.
        long useDelayMillis = 0;
        if (mNextWakeupTimeInfo != null) {
            long pastedMills = mNextWakeupTimeInfo.timeInMillis - nowTimeMillis;
            if (pastedMills <= TIMER_DELAYED_RANGE_TIME_MILLIS) {
                if (pastedMills >= 0) {
                    // 残り時間に1.5secを加えた分だけ遅らせる。
                    useDelayMillis = pastedMills + TIMER_DELAYED_TIME_MILLIS;
                } else {
                    // タイマ発動時刻を既に越えていれば1.5sec遅らせる。
                    useDelayMillis = TIMER_DELAYED_TIME_MILLIS;
                }
                Log.i(TAG, PREFIX + "next alarm re-setting delayed "
                        + Long.toString(useDelayMillis) + "ms. [next:"
                        + Long.toString(mNextWakeupTimeInfo.timeInMillis) + ",now:"
                        + Long.toString(nowTimeMillis) + "]");
            } else {
                Log.d(TAG, PREFIX + "next alarm re-setting now. [next:"
                        + Long.toString(mNextWakeupTimeInfo.timeInMillis) + ",now:"
                        + Long.toString(nowTimeMillis) + "]");
            }
        }

        // A positive delay posts the setup to the main handler with the application context;
        // otherwise it runs immediately on the caller's thread.
        if (useDelayMillis > 0) {
            // Alarmの次の設定処理を遅らせる
            final Context applicationContext = context.getApplicationContext();
            // The delayed setup runs after the pending alarm's time, so the adjacent alarm can
            // fire before it is cancelled and re-armed.
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, PREFIX + "next alarm re-setting restart");
                    setupAlarmManager(applicationContext);
                }
            }, useDelayMillis);
        } else {
            setupAlarmManager(context);
        }
    }

    /**
     * ウェイクアップタイマ時刻到来のintentを受け取る
     *
     * スリープモード中はintentを保持し、復帰時に再送する。
     * それ以外の場合は、その時刻を設定したアプリケーションに通知を送信する。
     */
    public void handleWakeupTimerEvent(Context context, Intent intent) {
        Log.v(TAG, PREFIX + "handleWakeupTimerEvent");

        // While sleeping, the intent is only held: no packages are notified and no next alarm is
        // armed until resumeFromSleepMode re-broadcasts it.
        if (isSleepMode) {
            String time = intent.getStringExtra(EXTRA_TIME);
            Log.i(TAG, PREFIX + "hold wakeup event " + time);

            // スリープ解除後に再送するため保持しておく
            mTimerEventsInSleep.add(intent);
        } else {
            String strTime = intent.getStringExtra(EXTRA_TIME);
            Log.i(TAG, PREFIX + "wakeup time " + strTime);

            // その時刻を設定したパッケージを集める
            ArrayList<String> packages = new ArrayList<String>(settingMap.size());
            // Owners are found with TreeSet.contains, which compares through TimeComparator, so
            // the EXTRA_TIME string matches by its time value. Every package holding that time is
            // notified.
            for (Map.Entry<String, TreeSet<String>> element : settingMap.entrySet()) {
                TreeSet<String> list = element.getValue();
                if (list.contains(strTime)) {
                    Log.d(TAG, PREFIX + "set from " + element.getKey());
                    packages.add(element.getKey());
                }
            }

            // The notification time is recorded only when at least one package was notified;
            // canChangeToSleepMode refuses sleep for 30 s after it.
            if (packages.size() > 0) {
                // 通知した時刻を持っておく（スリープモード対策）
                mLastNotifiedTimeInMillis = System.currentTimeMillis();

                // 通知
                sendNotifyWakeupTime(context, packages);
            }

            // 次のイベントをセットアップ
            setupAlarmManager(context);
        }
    }

    /**
     * 日付の変更があった場合に発生するintentを受け取る
     */
    public void handleDateChangedEvent(Context context, Intent intent) {
        // Date, time and timezone changes all share this path; this event's intent is not read.
        setupAlarmManagerWithDelay(context);
    }

    /**
     * 時間の変更があった場合に発生するintentを受け取る
     */
    public void handleTimeChangedEvent(Context context, Intent intent) {
        setupAlarmManagerWithDelay(context);
    }

    /**
     * タイムゾーンの変更があった場合に発生するintentを受け取る
     */
    public void handleTimezoneChangedEvent(Context context, Intent intent) {
        // タイムゾーンを考慮する時間フォーマットはタイムゾーン変更に合わせて再作成。
        // 複数スレッドから参照（変化）があるので、volatileが必要。
        mColonSdf = new SimpleDateFormat(TIME_FORMAT_HH_COLON_MM, Locale.getDefault());
        // Both formatters are replaced before re-arming, so parsing and comparison in the new
        // setup use the new default timezone.
        mCommaSdf = new SimpleDateFormat(TIME_FORMAT_HH_COMMA_MM, Locale.getDefault());

        setupAlarmManagerWithDelay(context);
    }

    /*
     * パネルパワーモードの変更可否を問い合わせを受け取る
     */
    public boolean askPanelState(int panelPowerMode) {
        Log.v(TAG, PREFIX + "askPanelState," + panelPowerMode);

        boolean result;
        // Modes 0, 1 and any unlisted value are always accepted; only mode 2 may be refused.
        switch (panelPowerMode) {
            case 0:
            case 1: {
                // 拒否しない
                result = true;
                break;
            }
            case 2: {
                // This query has a side effect: when it answers true, the instance is already in
                // sleep mode.
                result = canChangeToSleepMode();
                break;
            }
            default: {
                result = true;

                break;
            }
        }

        Log.v(TAG, PREFIX + "askPanelState," + panelPowerMode + "," + (result ? "OK" : "NG"));
        return result;
    }

    /*
     * パネルパワーモードの変更の通知を受け取る
     */
    public void handlePanelStateResult(Context context, int panelPowerMode) {
        Log.v(TAG, PREFIX + "handlePanelStateResult," + panelPowerMode);
        // Modes 0 and 1 resume, mode 2 forces sleep even if the earlier query refused it, and
        // other values are ignored.
        switch (panelPowerMode) {
            case 0:
            case 1: {
                resumeFromSleepMode(context);
                break;
            }
            case 2: {
                forceChangeToSleepMode();
                break;
            }
        }
    }

    /**
     * スリープモードへの変更が可能かを返す
     *
     * 通知直後、または次のウェイクアップ直前の30sec以内は拒否する。
     */
    private boolean canChangeToSleepMode() {
        boolean result;
        // A repeated request while already sleeping is accepted without checking either 30 s
        // window.
        if (isSleepMode) {
            // 既にスリープモードなら許可する
            result = true;
        } else {
            long nowTimeMillis = System.currentTimeMillis();
            if (mLastNotifiedTimeInMillis != null) {
                // Example: notified 10 s ago means a refusal, while 40 s ago means the check
                // passes. A negative gap, when the clock was moved back, also passes.
                long pastedMills = nowTimeMillis - mLastNotifiedTimeInMillis;
                if (pastedMills >= 0 && pastedMills <= SLEEP_REFUSED_TIME_MILLIS) {
                    Log.i(TAG, PREFIX + "NG. not later still 30sec from notified. [notified:"
                            + mLastNotifiedTimeInMillis.toString() + ",now:"
                            + Long.toString(nowTimeMillis) + "]");
                    return false;
                } else {
                    Log.d(TAG,
                            PREFIX + "passed more than 30sec from notified. [notified:"
                                    + mLastNotifiedTimeInMillis.toString() + ",now:"
                                    + Long.toString(nowTimeMillis) + "]");
                }
            }
            if (mNextWakeupTimeInfo != null) {
                // Example: the next wakeup 20 s ahead means a refusal, while a wakeup already in
                // the past or more than 30 s ahead passes.
                long pastedMills = mNextWakeupTimeInfo.timeInMillis - nowTimeMillis;
                if (pastedMills >= 0 && pastedMills <= SLEEP_REFUSED_TIME_MILLIS) {
                    Log.i(TAG, PREFIX + "NG. just before next wakeup. [next:"
                            + Long.toString(mNextWakeupTimeInfo.timeInMillis) + ",now:"
                            + Long.toString(nowTimeMillis) + "]");
                    return false;
                } else {
                    Log.d(TAG, PREFIX + "more than 30sec still next wakeup. [next:"
                            + Long.toString(mNextWakeupTimeInfo.timeInMillis) + ",now:"
                            + Long.toString(nowTimeMillis) + "]");
                }
            }

            Log.d(TAG, PREFIX + "wakeup timer notification, sleeping...");
            // Passing both checks switches to sleep mode right here, before handlePanelStateResult
            // arrives.
            isSleepMode = true;
            result = true;
        }

        return result;
    }

    /**
     * スリープモードに変更する
     */
    private void forceChangeToSleepMode() {
        // Unlike the query path, no time windows are checked; held events start being collected
        // from now on.
        if (!isSleepMode) {
            Log.d(TAG, PREFIX + "wakeup timer notification, sleeping...");
            isSleepMode = true;
        }
    }

    /**
     * スリープモードから復帰し、保持していたイベントを再送する
     */
    private void resumeFromSleepMode(Context context) {
        if (isSleepMode) {
            isSleepMode = false;
            Log.d(TAG, PREFIX + "wakeup timer notification, restarted");

            // 受け取ったintentを出す
            int heldCount = mTimerEventsInSleep.size();
            // The flag is cleared before re-sending, so the re-broadcast intents reach
            // handleWakeupTimerEvent as normal events that notify packages and re-arm the alarm.
            if (heldCount > 0) {
                // The list is copied and cleared before sending, so only the events held up to
                // this point are re-sent, and each is sent once.
                Intent[] heldEvents = mTimerEventsInSleep.toArray(new Intent[heldCount]);
                mTimerEventsInSleep.clear();

                for (int i = 0; i < heldEvents.length; i++) {
                    Intent item = heldEvents[i];

                    // 復元するにはパッケージ名の再設定が必要
                    item.setPackage(context.getPackageName());
                    // The original intents keep their time extras, so owners are matched exactly
                    // as when the alarm first fired.
                    Log.i(TAG, PREFIX + "re-send wakeup event " + item.getStringExtra(EXTRA_TIME));
                    context.sendBroadcast(item);
                }
            }
        }
    }

    /** タイマー設定の結果をアプリに送る */
    private void sendWakeupTimeSettingResult(Context context, boolean result) {

        // Only completed PUT attempts report here, with RESULT true or false; timeouts and
        // exceptions send nothing.
        Intent wakeupResIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PowerMode.WAKEUP_TIME_SETTING_RESULT");
        wakeupResIntent.putExtra("RESULT", result);
        Log.i(TAG, PREFIX + "send WAKEUP_TIME_SETTING_RESULT, result=" + result);
        // Delivery is limited to receivers holding the named permission.
        context.sendBroadcast(wakeupResIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
    }

    /** タイマー通知をアプリに送る */
    private void sendNotifyWakeupTime(Context context, List<String> packages) {
        Intent notifyWakeupTimeIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PowerMode.NOTIFY_WAKEUP_TIME");

        // One Intent is reused: its target package and PACKAGE_NAME are overwritten before each
        // send, so every broadcast is addressed to one package only.
        for (String curPackage : packages) {
            // アプリごとに送信
            notifyWakeupTimeIntent.setPackage(curPackage);
            notifyWakeupTimeIntent.putExtra("PACKAGE_NAME", curPackage);

            Log.i(TAG, PREFIX + "send NOTIFY_WAKEUP_TIME, package=" + curPackage);

            context.sendBroadcast(notifyWakeupTimeIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        }
    }

    /**
     * 内部クラス：時刻文字列を解析して比較を行う
     *
     * 引数に指定する時刻文字列の形式はTIME_FORMAT_HH_COMMA_MMとする
     *
     */
    private class TimeComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            try {
                // 注意：mCommaSdfは複数スレッドから参照されるが、同期は行っていない。
                // タイムゾーン変更時に作り直している。
                Date lhsDate = mCommaSdf.parse(lhs);
                // Both strings are parsed with the shared comma formatter and compared as Dates,
                // so "2,30" sorts before "14,5" even though it is larger as text.
                Date rhsDate = mCommaSdf.parse(rhs);

                return lhsDate.compareTo(rhsDate);
            } catch (ParseException e) {
                Log.w(TAG, PREFIX + "TimeComparator.compare() " + e.toString());
                // An unparsable string becomes a ClassCastException, which propagates out of
                // TreeSet add, contains and equals, and out of the alarm search loop.
                throw new ClassCastException();
            }
        }
    }
}
