/*
 * Routes each broadcast action listed in actions to a method on the CustomTrackingService
 * singleton. For most actions it reports a boolean under "RESULT" in the result extras and then
 * aborts the broadcast; both steps only take effect for ordered broadcasts. Four actions run the
 * service call on a new single-thread executor, wait at most 5 seconds, and call the matching
 * ...ClientShutdown method on timeout. Three actions reply true at once and start the service work
 * after aborting. The four REQ_ actions just hand the intent to the service.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * アプリ固有定義のBroadcastReceiver.
 *
 */
public class CustomTrackingAppBroadcastReceiver extends BroadcastReceiver {

	/**
	 * ログ出力用ﾀｸﾞ
	 */
	private static final String TAG = "SdkServ";

	/**
	 * ログ出力用プレフィクス
	 */
	private static final String PREFIX = "TRK:APR:";

	/**
	 * 受信可能なパーミッション（コマンド系）
	 */
	public static final String PERMISSION_TRACKING_CMD = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

	/**
	 * 受信可能なパーミッション（イベント系）
	 */
	public static final String PERMISSION_TRACKING_EVENT = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

	/**
	 * アプリ固有定義BroadcastReceiverすべてのaction
	 */
	public static final String[] actions = {
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_UNIT_COUNT_TABLE",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_UNIT_COUNT_TABLE",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_LIMIT_VALUE",
		"jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_LIMIT_VALUE"
	 };

	/**
	 * ユーザIDの追加時に設定する登録区分
	 */
	public static final int CHANGE_USER_ID_EVENT_KIND_ADD = 0;/**< 登録 */

	/**
	 * ユーザIDの変更時に設定する登録区分
	 */
	public static final int CHANGE_USER_ID_EVENT_KIND_CHEANGE = 1;/**< 変更 */

	/**
	 * ユーザIDの削除時に設定する登録区分
	 */
	public static final int CHANGE_USER_ID_EVENT_KIND_DELETE = 2;/**< 削除 */

	/**
	 * Runs on the thread that delivers the broadcast, so each executor branch blocks it for up to
	 * 5 seconds. mResult starts false and becomes true only when a service call returns true in
	 * time, or when a branch replies at once.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String mAction = intent.getAction();
		Bundle mExtras = intent.getExtras();
		// Missing extras become an empty Bundle so the getString/getInt/isEmpty calls below cannot
		// hit null; an empty bundle then fails the !isEmpty checks and the reply is false.
		if(mExtras == null) {
			mExtras = new Bundle();
		}
		Log.i(TAG, PREFIX + mAction + " receive");
		// 各アクション処理

		Callable<Boolean> mTask;
		ExecutorService mExecutor;
		Future<Boolean> mFuture = null;
		Bundle mResultExtras;
		boolean mResult = false;

		// Actions are compared one by one. An action that matches no branch falls through to the
		// final debug log, with no result set and no abort.
		if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR")) {
			if(!mExtras.isEmpty()) {
				final String sSERVER_NAME = mExtras.getString("SERVER_NAME");
				// getBoolean yields false when IS_STORED is absent; only SERVER_NAME is checked
				// before the call.
				final boolean sIS_STORED = mExtras.getBoolean("IS_STORED");
				if(sSERVER_NAME != null) {
					mTask = new Callable<Boolean>() {
						public Boolean call() {
							return CustomTrackingService.getInstance()
									.notifyServerError(
											sIS_STORED,
											sSERVER_NAME);
						}
					};
					// A new single-thread executor is made on every call and shut down after it.
					mExecutor = Executors.newSingleThreadExecutor();
					// get(5, SECONDS) waits for the worker thread. Cancellation, interruption, or
					// an exception thrown inside notifyServerError are only logged, and RESULT
					// stays false.
					try {
						mFuture = mExecutor.submit(mTask);
						mResult = mFuture.get(5, TimeUnit.SECONDS);
					} catch (CancellationException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR" + " : " + e.toString());
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR" + " : " + e.toString());
					} catch (ExecutionException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR" + " : " + e.toString());
					} catch (TimeoutException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR" + " : future TIMEOUT");
						mFuture.cancel(true);
						CustomTrackingService.getInstance().notifyServerErrorClientShutdown();
					}
					// shutdown does not wait for the task; it only stops the executor from taking
					// new work so its thread can end.
					mExecutor.shutdown();
				} else {
					Log.w(TAG, PREFIX + "notify server error failed. invalid server name");
				}
			} else {
				Log.w(TAG, PREFIX + "notify server error failed. invalid param");
			}
			// getResultExtras(true) creates the result Bundle if none was passed in, so putBoolean
			// always has a target.
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR"
					+ " : setResult= " + mResult);
			// Aborting stops lower-priority receivers of the same ordered broadcast from seeing it
			// after this reply.
			abortBroadcast();
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER")) {
			if(!mExtras.isEmpty()) {
				// Presence is tested with hasExtra because getInt returns 0 for a missing key, so
				// a real 0 must be told apart from an absent value. For example, USED=3 with
				// MAX=10 calls displayBanner(3, 10), while USED alone logs "insufficient param"
				// and replies false.
				if(intent.hasExtra("USED") && intent.hasExtra("MAX")) {
					final int sUSED = mExtras.getInt("USED");
					final int sMAX = mExtras.getInt("MAX");
					mTask = new Callable<Boolean>() {
						public Boolean call() {
							return CustomTrackingService.getInstance()
									.displayBanner(sUSED, sMAX);
						}
					};
					mExecutor = Executors.newSingleThreadExecutor();
					try {
						mFuture = mExecutor.submit(mTask);
						mResult = mFuture.get(5, TimeUnit.SECONDS);
					} catch (CancellationException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER" + " : " + e.toString());
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER" + " : " + e.toString());
					} catch (ExecutionException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER" + " : " + e.toString());
					} catch (TimeoutException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER" + " : future TIMEOUT");
						mFuture.cancel(true);
						CustomTrackingService.getInstance().displayBannerClientShutdown();
					}
					mExecutor.shutdown();
				} else {
					Log.w(TAG, PREFIX + "display banner failed. insufficient param");
				}
			} else {
				Log.w(TAG, PREFIX + "display banner failed. invalid param");
			}
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER"
					+ " : setResult= " + mResult);
			abortBroadcast();
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS")) {
			// 即応答
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			// The reply is true before any work runs, so RESULT here means the request was
			// accepted, not that permissions were fetched.
			mResult = true;
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS"
					+ " : setResult= " + mResult);
			abortBroadcast();
			// Runs after abortBroadcast, so whatever the thread does cannot change the reply
			// already set.
			CustomTrackingService.getInstance().startGetAllUserPermissionsThread();
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS")) {
			// getSerializable returns null when SUBJECT_LIST is absent, and that case skips the
			// service call and replies false.
			final ArrayList<Subject> subjects
					= (ArrayList<Subject>) mExtras.getSerializable("SUBJECT_LIST");
			if(subjects != null) {
				mTask = new Callable<Boolean>() {
					public Boolean call() {
						return CustomTrackingService.getInstance()
								.putUserPermissions(subjects);
					}
				};
				mExecutor = Executors.newSingleThreadExecutor();
				try {
					mFuture = mExecutor.submit(mTask);
					mResult = mFuture.get(5, TimeUnit.SECONDS);
				} catch (CancellationException e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS" + " : " + e.toString());
				} catch (InterruptedException e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS" + " : " + e.toString());
				} catch (ExecutionException e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS" + " : " + e.toString());
				} catch (TimeoutException e) {
					Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS" + " : future TIMEOUT");
					mFuture.cancel(true);
					CustomTrackingService.getInstance().putUserPermissionsClientShutdown();
				}
				mExecutor.shutdown();
			} else {
				Log.w(TAG, PREFIX + "set user permissions failed. invalid subjects");
			}
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS"
					+ " : setResult= " + mResult);
			abortBroadcast();
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY")) {
			final String appName = mExtras.getString("APP_NAME");
			if(appName != null) {
				// When already registered, registExtLimit is not called and mResult stays false. A
				// repeated SET_PERMISSIONS_READY for a registered service therefore replies false.
				if(!CustomTrackingService.isRegist()) {
					Callable<Boolean> regist = new Callable<Boolean>() {
						public Boolean call() {
							return CustomTrackingService.getInstance()
									.registExtLimit(appName);
						}
					};
					ExecutorService executor = Executors
							.newSingleThreadExecutor();
					Future<Boolean> future = null;
					try {
						future = executor.submit(regist);
						mResult = future.get(5, TimeUnit.SECONDS);
					} catch (CancellationException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY" + " : " + e.toString());
					} catch (InterruptedException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY" + " : " + e.toString());
					} catch (ExecutionException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY" + " : " + e.toString());
					} catch (TimeoutException e) {
						Log.w(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY" + " : future TIMEOUT");
						// future is assigned before get can time out, so cancel here acts on the
						// submitted registration task.
						future.cancel(true);
						CustomTrackingService.getInstance().registExtLimitClientShutdown();
					}
					executor.shutdown();
				}
			} else {
				Log.w(TAG, PREFIX + "set user permissions ready failed. invalid app name");
			}
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY"
					+ " : setResult= " + mResult);
			abortBroadcast();
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION")) {
			// 即応答
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			mResult = true;
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION"
					+ " : result= " + mResult);
			abortBroadcast();
			// The whole intent, not the parsed extras, goes to the service, which reads whatever
			// it needs after the reply is fixed.
			CustomTrackingService.getInstance().getTrackingOption(intent);
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION")) {
			// 即応答
			mResultExtras = getResultExtras(true);/* true:未設定時は生成する */
			mResult = true;
			mResultExtras.putBoolean("RESULT", mResult);
			Log.i(TAG, PREFIX + "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION"
					+ " : result= " + mResult);
			abortBroadcast();
			// Same immediate-true pattern as GET_TRACKING_OPTION: the setting is applied only
			// after the broadcast is aborted.
			CustomTrackingService.getInstance().setTrackingOption(intent);
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_UNIT_COUNT_TABLE")) {
			// The REQ_ branches set no result extras and do not abort, so the broadcast goes on to
			// later receivers unchanged by this one.
			CustomTrackingService.getInstance().reqGetUnitCountTable(intent);
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_UNIT_COUNT_TABLE")) {
			CustomTrackingService.getInstance().reqSetUnitCountTable(intent);
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_LIMIT_VALUE")) {
			CustomTrackingService.getInstance().reqGetLimitValue(intent);
		} else if(mAction.equals("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_LIMIT_VALUE")) {
			CustomTrackingService.getInstance().reqSetLimitValue(intent);
		}

		// Logged for every action, including unmatched ones and the immediate-reply branches whose
		// service call has already started.
		Log.d(TAG, PREFIX + mAction + " receive end");
	}

}
