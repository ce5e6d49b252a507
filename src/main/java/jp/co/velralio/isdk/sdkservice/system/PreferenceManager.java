/*
 * Relays settings import and export requests between one set of broadcast senders and another,
 * renaming the extras on the way from lower camelCase keys such as isNeedSercretInfo to upper-case
 * keys such as SECRET_INFO, and back again. exportPreConfirm, exportConfirm and importPreConfirm
 * send ordered broadcasts whose result Bundle starts as empty lists, and a final receiver turns
 * the collected lists into a *_RES broadcast. Each of these three also starts a TimerThread first;
 * if the final receiver does not interrupt it within 10 seconds, the receiver's sendTimeout sends
 * the same *_RES action with no extras, and later results are dropped. importItem and notifyEnd
 * are plain permission-guarded broadcasts, while exportItem, importItemRes and importReturn
 * validate their input and broadcast the private response actions without a permission. The
 * singleton's timerThread field holds only the most recently started timer, and is what every
 * final receiver interrupts.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

/**
 * Stateless except for timerThread, so every public method works on the shared singleton and its
 * one timer slot.
 */
public class PreferenceManager {

	/** デバッグタグ */
	private static final String TAG = "SdkServ";
	/** デバッグログ接頭部文字列 */
	private static final String PREFIX = "SYS:PRF:";

	static public final String ACTION_EXPORT_PRE_COMFIRM_SDK      = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM_SDK";
	static public final String ACTION_IMPORT_PRE_COMFIRM_SDK      = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM_SDK";
	static public final String ACTION_EXPORT_COMFIRM_SDK          = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM_SDK";
	static public final String ACTION_IMPORT_ITEM_SDK             = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_SDK";
	static public final String ACTION_NOTIFY_END_SDK              = "jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END_SDK";

	/** SDK→インポートエクスポート　設定出力可否問い合わせ応答 */
	static private final String ACTION_EXPORT_PRE_COMFIRM_SDK_RES = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM_SDK_RES";
	/** SDK→インポートエクスポート　設定読み込み可否問い合わせ応答 */
	static private final String ACTION_IMPORT_PRE_COMFIRM_SDK_RES = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM_SDK_RES";
	/** SDK→インポートエクスポート　設定ファイルエクスポート完了問い合わせ応答 */
	static private final String ACTION_EXPORT_COMFIRM_SDK_RES     = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM_SDK_RES";
	/** SDK→インポートエクスポート　設定ファイルエクスポート指示 */
	static private final String ACTION_EXPORT_ITEM_SDK       	  = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM_SDK";
	/** SDK→インポートエクスポート　設定ファイルインポート応答 */
	static private final String ACTION_IMPORT_ITEM_SDK_RES        = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_SDK_RES";
	/** SDK→インポートエクスポート　設定ファイルインポート復帰 */
	static private final String ACTION_IMPORT_RETURN         	  = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN";

	/** ブロードキャストIntent Extras SdkのＩＤ */
	static private final String EXTRA_KEY_MID = "mId";
	/** ブロードキャストIntent Extras SdkのＩＤリスト */
	static private final String EXTRA_KEY_MID_LIST = "mIdList";
	/** ブロードキャストIntent Extras 処理種別 */
	static private final String EXTRA_KEY_ACTION_KIND = "actionKind";
	/** ブロードキャストIntent Extras 言語 */
	static private final String EXTRA_KEY_LANG = "lang";
	/** ブロードキャストIntent Extras 対象設定 */
	static private final String EXTRA_KEY_TARGET = "target";
	/** ブロードキャストIntent Extras エクスポート可否リスト */
	static private final String EXTRA_KEY_CAN_EXPORT = "canExport";
	/** ブロードキャストIntent Extras 設定ファイルパス */
	static private final String EXTRA_KEY_FILE_PATH = "filePath";
	/** ブロードキャストIntent Extras 結果ファイルパス */
	static private final String EXTRA_KEY_RESULT_FILE_PATH = "resultFilePath";

	/** ブロードキャストIntent Extras アプリ固有情報を含むか否か */
	static private final String EXTRA_KEY_IS_NEED_UNIQUE_INFO = "isNeedUniqueInfo";
	/** ブロードキャストIntent Extras 内部情報を含むか否か */
	static private final String EXTRA_KEY_IS_NEED_SECRET_INFO = "isNeedSercretInfo";
	/** ブロードキャストIntent Extras エクスポートする対象 */
	static private final String EXTRA_KEY_EXPORT_TARGET = "exportTarget";
	/** ブロードキャストIntent Extras インポート可否リスト */
	static private final String EXTRA_KEY_CAN_IMPORT = "canImport";
	/** ブロードキャストIntent Extras 対象件数 */
	static private final String EXTRA_KEY_TOTAL_NUM = "totalNum";
	/** ブロードキャストIntent Extras インポート復帰処理KEY:成功カウント */
	static private final String EXTRA_KEY_SUCCESS_COUNT = "successCount";
	/** ブロードキャストIntent Extras 処理KEY:実行制限時間 */
	static private final String EXTRA_KEY_LIMIT_SECONDS = "limitSeconds";

	/** シングルトン */
	static private PreferenceManager instance = new PreferenceManager();
	/** タイムアウト制御用タイマスレッド */
	private TimerThread timerThread = null;
	/** タイマデフォルト値 */
	private final int defaultTimeout = 10 * 1000;

	/**
	 * コンストラクタ
	 */
	private PreferenceManager() {
	}

	/**
	 * PreferenceManagerのインスタンスを取得する。
	 *
	 * @return PreferenceManagerのインスタンス
	 */
	static public PreferenceManager getInstance() {
		// The instance is created eagerly when the class loads, so all callers share the same
		// timerThread field.
		return instance;
	}

	/**
	 * エクスポート可否問い合わせ
	 * @param context Context
	 * @param intent Intent
	 */
	public void exportPreConfirm(Context context, Intent intent) {
		// The intent must carry extras: getExtras returns null when it has none, and the reads
		// below would then throw a NullPointerException.
		Bundle bundle = intent.getExtras();
		int exportTarget = bundle.getInt(EXTRA_KEY_EXPORT_TARGET, 0);
		// Absent boolean keys read as false and absent int keys as 0, so a request without flags
		// asks for neither secret nor unique information.
		boolean isNeedSercretInfo = bundle
				.getBoolean(EXTRA_KEY_IS_NEED_SECRET_INFO, false);
		boolean isNeedUniqueInfo = bundle.getBoolean(
				EXTRA_KEY_IS_NEED_UNIQUE_INFO, false);
		int target = bundle.getInt(EXTRA_KEY_TARGET, 0);
		Log.i(TAG, PREFIX + "exportTarget=" + exportTarget
				+ ",isNeedSercretInfo=" + isNeedSercretInfo
				+ ",isNeedUniqueInfo=" + isNeedUniqueInfo + ",target=" + target);

		// 送信する
		Intent confirmIntent = new Intent(
				"jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_PRE_COMFIRM");

		// Only the two flags are passed on, under the upper-case keys that the receivers of this
		// class's own actions read.
		confirmIntent.putExtra("SECRET_INFO", isNeedSercretInfo);
		confirmIntent.putExtra("UNIQUE_INFO", isNeedUniqueInfo);

		// 初期結果Bundle生成
		Bundle initBundle = new Bundle();
		// These lists travel down the ordered chain inside the result extras; whatever entries
		// receivers add reach ExportStartReceiver, which forwards all three lists as they stand,
		// so with no participating receiver the response carries three empty lists.
		initBundle.putStringArrayList("MODULE_ID", new ArrayList<String>());
		initBundle.putIntegerArrayList("CAN_EXPORT", new ArrayList<Integer>());
		initBundle.putIntegerArrayList("TOTAL_NUM", new ArrayList<Integer>());

		// タイマ設定
		ExportStartReceiver exportStartReceiver = new ExportStartReceiver();
		// The timer starts before the broadcast is sent, so it is already running when any
		// receiver answers; it overwrites the reference to any earlier timer still in the field.
		timerThread = new TimerThread(exportStartReceiver, defaultTimeout);
		timerThread.start();

		Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_PRE_COMFIRM ordered broadcast,SECRET_INFO=" + isNeedSercretInfo + ",UNIQUE_INFO=" + isNeedUniqueInfo);

		// Only receivers holding the named permission get the intent, in priority order;
		// exportStartReceiver runs last as the result receiver, on the context's main thread since
		// the scheduler is null, with initial code RESULT_OK and the seeded Bundle as result
		// extras.
		context.sendOrderedBroadcast(
				confirmIntent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
				exportStartReceiver, null,
				Activity.RESULT_OK,
				null,
				initBundle);
	}

	/**
	 * エクスポート実行問い合わせ
	 * @param context Context
	 * @param intent Intent
	 */
	public void exportConfirm(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int exportTarget = bundle.getInt(EXTRA_KEY_EXPORT_TARGET, 0);
		boolean isNeedSercretInfo = bundle.getBoolean(EXTRA_KEY_IS_NEED_SECRET_INFO, false);
		boolean isNeedUniqueInfo = bundle.getBoolean(EXTRA_KEY_IS_NEED_UNIQUE_INFO, false);
		int target = bundle.getInt(EXTRA_KEY_TARGET, 0);
		// Language is read only for this execute query and forwarded as LANG; it defaults to 0
		// when absent.
		int lang = bundle.getInt(EXTRA_KEY_LANG, 0);
		Log.i(TAG, PREFIX + "exportTarget=" + exportTarget
				+ ",isNeedSercretInfo=" + isNeedSercretInfo
				+ ",isNeedUniqueInfo=" + isNeedUniqueInfo + ",target=" + target + ",lang=" + lang);

		// 送信する
		Intent confirmIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_COMFIRM");

		confirmIntent.putExtra("SECRET_INFO", isNeedSercretInfo);
		confirmIntent.putExtra("UNIQUE_INFO", isNeedUniqueInfo);
		confirmIntent.putExtra("LANG", lang);

		// 初期結果Bundle生成
		Bundle initBundle = new Bundle();
		// Seed lists for the execute query: MODULE_ID, TOTAL_NUM and LIMIT_SECONDS, matching what
		// ExportExecReceiver reads back and forwards.
		initBundle.putStringArrayList("MODULE_ID", new ArrayList<String>());
		initBundle.putIntegerArrayList("TOTAL_NUM", new ArrayList<Integer>());
		initBundle.putIntegerArrayList("LIMIT_SECONDS", new ArrayList<Integer>());

		// タイマ設定
		ExportExecReceiver exportExecReceiver = new ExportExecReceiver();
		// Same timeout pattern as exportPreConfirm: a 10 second timer paired with
		// ExportExecReceiver, which interrupts it on a timely result.
		timerThread = new TimerThread(exportExecReceiver, defaultTimeout);
		timerThread.start();

		Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_COMFIRM ordered broadcast,SECRET_INFO" +
				"=" + isNeedSercretInfo + ",UNIQUE_INFO=" + isNeedUniqueInfo + ",LANG=" + lang);

		context.sendOrderedBroadcast(
				confirmIntent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
				exportExecReceiver, null,
				Activity.RESULT_OK,
				null,
				initBundle);
	}

	/**
	 * インポート可否問い合わせ
	 * @param context Context
	 * @param intent Intent
	 */
	public void importPreConfirm(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		boolean isNeedSercretInfo = bundle.getBoolean(EXTRA_KEY_IS_NEED_SECRET_INFO, false);
		boolean isNeedUniqueInfo = bundle.getBoolean(EXTRA_KEY_IS_NEED_UNIQUE_INFO, false);
		int target = bundle.getInt(EXTRA_KEY_TARGET, 0);
		Log.i(TAG, PREFIX + "isNeedSercretInfo=" + isNeedSercretInfo + ",isNeedUniqueInfo=" + isNeedUniqueInfo + ",target=" + target);

		// 送信する
		Intent confirmIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_PRE_COMFIRM");

		confirmIntent.putExtra("SECRET_INFO", isNeedSercretInfo);
		confirmIntent.putExtra("UNIQUE_INFO", isNeedUniqueInfo);

		// 初期結果Bundle生成
		Bundle initBundle = new Bundle();
		// The import query collects only MODULE_ID and CAN_IMPORT, which ImportStartReceiver
		// forwards as mIdList and canImport.
		initBundle.putStringArrayList("MODULE_ID", new ArrayList<String>());
		initBundle.putIntegerArrayList("CAN_IMPORT", new ArrayList<Integer>());

		// タイマ設定
		ImportStartReceiver importStartReceiver = new ImportStartReceiver();
		timerThread = new TimerThread(importStartReceiver, defaultTimeout);
		timerThread.start();

		Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_PRE_COMFIRM ordered broadcast,SECRET_INFO=" + isNeedSercretInfo + ",UNIQUE_INFO=" + isNeedUniqueInfo);

		context.sendOrderedBroadcast(
				confirmIntent,
				"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
				importStartReceiver, null,
				Activity.RESULT_OK,
				null,
				initBundle);
	}

	/**
	 * インポート指示
	 * @param context Context
	 * @param intent Intent
	 */
	public void importItem(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getString returns null when the key is absent, and the path is passed on as is.
		String filePath = bundle.getString(EXTRA_KEY_FILE_PATH);
		boolean isNeedSercretInfo = bundle.getBoolean(EXTRA_KEY_IS_NEED_SECRET_INFO, false);
		boolean isNeedUniqueInfo = bundle.getBoolean(EXTRA_KEY_IS_NEED_UNIQUE_INFO, false);
		int target = bundle.getInt(EXTRA_KEY_TARGET, 0);
		Log.i(TAG, PREFIX + "filePath=" + filePath
				+ ",isNeedSercretInfo=" + isNeedSercretInfo
				+ ",isNeedUniqueInfo=" + isNeedUniqueInfo + ",target=" + target);

		// 送信する
		Intent confirmIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_ITEM");

		confirmIntent.putExtra("FILE_PATH", filePath);
		confirmIntent.putExtra("SECRET_INFO",isNeedSercretInfo);
		confirmIntent.putExtra("UNIQUE_INFO",isNeedUniqueInfo);

		// Unlike the query methods this is a plain, unordered broadcast with no timer and no
		// collected result; completion comes back through importItemRes and importReturn.
		context.sendBroadcast(confirmIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");

		Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_ITEM broadcast,FILE_PATH=" + filePath +",SECRET_INFO="+isNeedSercretInfo +",UNIQUE_INFO="+isNeedUniqueInfo);
	}

	/**
	 * 終了通知
	 * @param context Context
	 * @param intent Intent
	 */
	public void notifyEnd(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A missing actionKind is sent on as 0.
		int actionKind = bundle.getInt(EXTRA_KEY_ACTION_KIND, 0);

		// 送信する
		Intent confirmIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PreferenceManager.NOTIFY_END");

		confirmIntent.putExtra("ACTION_KIND", actionKind);
		context.sendBroadcast(confirmIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");

		Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.NOTIFY_END broadcast ACTION_KIND=" + actionKind);
	}

	/**
	 * エクスポート
	 *
	 * @param context Context
	 * @param intent ブロードキャストIntent
	 */
	public void exportItem(Context context, Intent intent) {
		// Same precondition as the other handlers: an intent without extras makes bundle null and
		// isEmpty throws.
		Bundle bundle = intent.getExtras();

		// An empty Bundle skips straight to the warning at the end, the same as a Bundle missing
		// any required key.
		if (!bundle.isEmpty()) {
			String packageName = bundle.getString("PACKAGE_NAME");
			String mId = bundle.getString("MODULE_ID");
			String filePath = bundle.getString("FILE_PATH");
			String resultFilePath = bundle.getString("RESULT_FILE_PATH");

			Log.i(TAG, PREFIX + "package=" + packageName + ",mId=" + mId + ",filePath=" + filePath + ",resultFilePath=" + resultFilePath);

			// All four values are required even though packageName is only checked and logged, not
			// forwarded; if any is null nothing is sent.
			if (packageName != null && mId != null && filePath != null
					&& resultFilePath != null) {

				// IntentExtras生成
				Intent exportIntent = new Intent(ACTION_EXPORT_ITEM_SDK);
				exportIntent.putExtra(EXTRA_KEY_MID, mId);
				exportIntent.putExtra(EXTRA_KEY_FILE_PATH, filePath);
				exportIntent.putExtra(EXTRA_KEY_RESULT_FILE_PATH, resultFilePath);

				// Sent without a permission, unlike the broadcasts toward permission holders
				// above; the return after it keeps the failure warning from being logged.
				context.sendBroadcast(exportIntent);
				Log.i(TAG, PREFIX + ACTION_EXPORT_ITEM_SDK + " broadcast");
				return;
			}

		}
		Log.w(TAG, PREFIX + "export item failed. invalid param");
	}

	/**
	 * インポート応答
	 *
	 * @param context Context
	 * @param intent ブロードキャストIntent
	 */
	public void importItemRes(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (!bundle.isEmpty()) {
			String packageName = bundle.getString("PACKAGE_NAME");
			String mId = bundle.getString("MODULE_ID");
			// Both counts default to 0 when absent and are forwarded without range checks; only
			// packageName and mId are required.
			int totalNum = bundle.getInt("TOTAL_NUM", 0);
			int limitSeconds = bundle.getInt("LIMIT_SECONDS", 0);

			Log.i(TAG, PREFIX + "package=" + packageName + ",mId=" + mId + ",limitSeconds=" + limitSeconds + ",totalNum=" + totalNum);

			if (packageName != null && mId != null) {

				// IntentExtras生成
				Intent importIntent = new Intent(ACTION_IMPORT_ITEM_SDK_RES);
				importIntent.putExtra(EXTRA_KEY_MID, mId);
				importIntent.putExtra(EXTRA_KEY_LIMIT_SECONDS, limitSeconds);
				importIntent.putExtra(EXTRA_KEY_TOTAL_NUM, totalNum);

				context.sendBroadcast(importIntent);
				Log.i(TAG, PREFIX + ACTION_IMPORT_ITEM_SDK_RES + " broadcast");
				return;
			}

		}
		Log.w(TAG, PREFIX + "import item res failed. invalid param");
	}

	/**
	 * インポート復帰
	 *
	 * @param context Context
	 * @param intent ブロードキャストIntent
	 */
	public void importReturn(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (!bundle.isEmpty()) {
			String packageName = bundle.getString("PACKAGE_NAME");
			String mId = bundle.getString("MODULE_ID");
			String resultFilePath = bundle.getString("RESULT_FILE_PATH");
			// successCount defaults to 0 when absent; packageName, mId and resultFilePath must all
			// be present for the return broadcast to go out.
			int successCount = bundle.getInt("SUCCESS_COUNT", 0);

			Log.i(TAG, PREFIX + "package=" + packageName + ",mId=" + mId + ",resultFilePath=" + resultFilePath + ",successCount=" + successCount);

			if (packageName != null && mId != null && resultFilePath != null) {

				// IntentExtras生成
				Intent retrunIntent = new Intent(ACTION_IMPORT_RETURN);
				retrunIntent.putExtra(EXTRA_KEY_MID, mId);
				retrunIntent.putExtra(EXTRA_KEY_RESULT_FILE_PATH, resultFilePath);
				retrunIntent.putExtra(EXTRA_KEY_SUCCESS_COUNT, successCount);

				context.sendBroadcast(retrunIntent);
				Log.i(TAG, PREFIX + ACTION_IMPORT_RETURN + " broadcast");
				return;
			}

		}
		Log.w(TAG, PREFIX + "import item return failed. invalid param");
	}

	/**
	 * タイマスレッドクラス
	 */
	class TimerThread extends Thread {
		/** タイムアウト値 */
		private int timeout = defaultTimeout;
		/** 処理Receiver */
		private PreferenceReceiver receiver = null;

		/**
		 * コンストラクタ
		 * @param receiver 処理Receiver
		 * @param timeout タイムアウト値
		 */
		public TimerThread(PreferenceReceiver receiver, int timeout) {
			// Timeout is in milliseconds and passed straight to Thread.sleep; the callers always
			// pass defaultTimeout, 10000, which is 10 seconds.
			this.timeout = timeout;
			this.receiver = receiver;
		}

		/* (非 Javadoc)
		 * 仕事スレッド本体
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			Log.d(TAG, PREFIX + "TimerThread start");
			try {
				// If the result receiver calls interrupt before the sleep ends,
				// InterruptedException skips sendTimeout, so no timeout response is sent.
				Thread.sleep(timeout);

				Log.w(TAG, PREFIX + "TimerThread timeout");
				// Runs on this background thread, not on the main thread where onReceive runs; the
				// receiver's timeout flag is what keeps a late result from being sent as well.
				receiver.sendTimeout();

			} catch (InterruptedException e) {
				// This is the normal end when a result arrived in time.
				Log.d(TAG, PREFIX + "TimerThread interrupted");
			}
			Log.d(TAG, PREFIX + "TimerThread end");
		}
	}

	/**
	 * タイムアウト通知可能なReceiver
	 */
	abstract class PreferenceReceiver extends BroadcastReceiver {
		/**
		 * タイムアウト
		 */
		abstract public void sendTimeout();
	}

	/**
	 * インポート可否配送先
	 */
	class ImportStartReceiver extends PreferenceReceiver {
		/**
		 * Set once by the timer thread and read by onReceive on the main thread, always under the
		 * receiver's own lock; once true, results from the ordered broadcast are discarded.
		 */
		private boolean timeout = false;

		/**
		 * タイムアウト応答
		 */
		@Override
		public void sendTimeout() {
			// The flag is set before the timeout response is broadcast, so a result that arrives
			// afterwards finds it set and sends nothing.
			synchronized (this) {
				timeout = true;
			}
			// The timeout response has the same action as the normal one but carries no extras, so
			// its recipient finds neither list.
			Intent importStartIntent = new Intent(ACTION_IMPORT_PRE_COMFIRM_SDK_RES);
			// Sends through the SdkService instance because the timer thread has no Context of its
			// own.
			SdkService service = SdkService.getInstance();
			service.sendBroadcast(importStartIntent);

			Log.w(TAG, PREFIX + ACTION_IMPORT_PRE_COMFIRM_SDK_RES + " broadcast, timeout");
		}

		/* (非 Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// The timeout response has already gone out, so the collected results are dropped
				// and the timer, already finished, is not interrupted.
				if (timeout) {
					Log.w(TAG, PREFIX + "ExportStartReceiver onReceive, timeout");
					return;
				}
			}
			// 結果を取得する。
			Bundle resultBundle = getResultExtras(true);
			ArrayList<String> mIdList = resultBundle.getStringArrayList("MODULE_ID");
			ArrayList<Integer> canImportList = resultBundle.getIntegerArrayList("CAN_IMPORT");

			// IntentExtras生成
			Intent importStartIntent = new Intent(ACTION_IMPORT_PRE_COMFIRM_SDK_RES);
			importStartIntent.putExtra(EXTRA_KEY_MID_LIST, mIdList);
			importStartIntent.putExtra(EXTRA_KEY_CAN_IMPORT, canImportList);

			// The collected lists go out under the private response action, without a permission.
			context.sendBroadcast(importStartIntent);
			Log.i(TAG, PREFIX + ACTION_IMPORT_PRE_COMFIRM_SDK_RES + " broadcast,mIdList=" + mIdList + ",canImport=" + canImportList);

			// タイマ終了
			if (timerThread != null) {
				timerThread.interrupt();
			}
		}
	};

	/**
	 * エクスポート可否配送先
	 */
	class ExportStartReceiver extends PreferenceReceiver {
		/**
		 * Same role as ImportStartReceiver's flag, guarding the export query's result against a
		 * timeout response already sent.
		 */
		private boolean timeout = false;

		/**
		 * タイムアウト応答
		 */
		@Override
		public void sendTimeout() {
			// Marks the round as timed out under the lock before broadcasting the empty response,
			// so onReceive will drop any later result.
			synchronized (this) {
				timeout = true;
			}
			Intent exportStartIntent = new Intent(ACTION_EXPORT_PRE_COMFIRM_SDK_RES);
			SdkService service = SdkService.getInstance();
			service.sendBroadcast(exportStartIntent);

			Log.w(TAG, PREFIX + ACTION_EXPORT_PRE_COMFIRM_SDK_RES + " broadcast, timeout");
		}

		/* (非 Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the timeout already fired, the results are ignored and nothing more is sent.
			synchronized (this) {
				if (timeout) {
					Log.w("SYS:PRF:" + TAG, "ExportStartReceiver onReceive, timeout");
					return;
				}
			}
			// 結果を取得する。
			Bundle resultBundle = getResultExtras(true);
			// Reads back the three seeded lists; each is null only if a receiver in the chain
			// removed or replaced its key.
			ArrayList<String> mIdList = resultBundle.getStringArrayList("MODULE_ID");
			ArrayList<Integer> canExportList = resultBundle.getIntegerArrayList("CAN_EXPORT");
			ArrayList<Integer> totalNumList = resultBundle.getIntegerArrayList("TOTAL_NUM");

			// IntentExtras生成
			Intent exportStartIntent = new Intent(ACTION_EXPORT_PRE_COMFIRM_SDK_RES);
			exportStartIntent.putExtra(EXTRA_KEY_MID_LIST, mIdList);
			exportStartIntent.putExtra(EXTRA_KEY_CAN_EXPORT, canExportList);
			exportStartIntent.putExtra(EXTRA_KEY_TOTAL_NUM, totalNumList);

			// Sent with the lists under mIdList, canExport and totalNum, then the timer is
			// stopped.
			context.sendBroadcast(exportStartIntent);
			Log.i(TAG, PREFIX + ACTION_EXPORT_PRE_COMFIRM_SDK_RES + " broadcast,mIdList=" + mIdList + ",canExport=" + canExportList + ",totalNum=" + totalNumList);

			// タイマ終了
			if (timerThread != null) {
				timerThread.interrupt();
			}
		}
	};

	/**
	 * エクスポート完了配送先
	 */
	class ExportExecReceiver extends PreferenceReceiver {
		/**
		 * Guards the execute query's result against a timeout response already sent by
		 * TimerThread.
		 */
		private boolean timeout = false;

		/**
		 * タイムアウト応答
		 */
		@Override
		public void sendTimeout() {
			// Sets the flag before sending the empty ACTION_EXPORT_COMFIRM_SDK_RES, so a late
			// result is dropped.
			synchronized (this) {
				timeout = true;
			}
			Intent exportFinishIntent = new Intent(ACTION_EXPORT_COMFIRM_SDK_RES);
			SdkService service = SdkService.getInstance();
			service.sendBroadcast(exportFinishIntent);

			Log.w(TAG, PREFIX + ACTION_EXPORT_COMFIRM_SDK_RES + " broadcast, timeout");
		}

		/**
		 * Final receiver of the execute query's ordered broadcast; it forwards the MODULE_ID,
		 * TOTAL_NUM and LIMIT_SECONDS lists unless the timeout already fired.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				if (timeout) {
					Log.w(TAG, PREFIX + "ExportExecReceiver onReceive, timeout");
					return;
				}
			}
			// 結果を取得する。
			Bundle resultBundle = getResultExtras(true);
			// Lists are forwarded unchanged as mIdList, totalNum and limitSeconds, with the same
			// key names importItemRes uses for single values.
			ArrayList<String> mIdList = resultBundle.getStringArrayList("MODULE_ID");
			ArrayList<Integer> totalNumList = resultBundle.getIntegerArrayList("TOTAL_NUM");
			ArrayList<Integer> limitSecondsList  = resultBundle.getIntegerArrayList("LIMIT_SECONDS");

			// IntentExtras生成
			Intent exportFinishIntent = new Intent(ACTION_EXPORT_COMFIRM_SDK_RES);
			exportFinishIntent.putExtra(EXTRA_KEY_MID_LIST, mIdList);
			exportFinishIntent.putExtra(EXTRA_KEY_TOTAL_NUM, totalNumList);
			exportFinishIntent.putExtra(EXTRA_KEY_LIMIT_SECONDS, limitSecondsList);

			context.sendBroadcast(exportFinishIntent);
			Log.i(TAG, PREFIX + ACTION_EXPORT_COMFIRM_SDK_RES + " broadcast,mIdList=" + mIdList + ",totalNum=" + totalNumList + ",limitSeconds=" + limitSecondsList);

			// タイマ終了
			if (timerThread != null) {
				// Stops the pending timeout so no empty response follows this one.
				timerThread.interrupt();
			}
		}
	};

}
