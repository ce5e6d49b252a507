/*
 * Takes a caller's fax event subscription request from intent extras and applies it to the seven
 * fax event singletons as one unit. Each flag extra has three states: absent leaves that event
 * alone, true adds the product id and false removes it. Valid requests run on a new worker thread.
 * The thread backs up all seven receiver sets, calls the without-request add or remove on each
 * affected singleton, then makes one putAndConnect call through the job event singleton; if that
 * call fails, every backup is restored. A running flag with its own lock tells other code whether
 * such an update is in progress.
 */
package jp.co.velralio.isdk.sdkservice.function.fax;

import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

/**
 * main class for controlling fax receiver
 */
public class AsyncEvent {

	/**
	 * instance of this class.
	 */
	private static AsyncEvent instance = new AsyncEvent();

	/**
	 * running flag
	 */
	private boolean threadRunning = false;
	
	/**
	 * object for lock
	 */
	private Object lockObj = new Object();

	/**
	 * get instance.
	 * 
	 * @return instance of this class
	 */
	public static AsyncEvent getInstance() {
		return instance;
	}

	/**
	 * log tag name
	 */
	private static final String TAG = "SdkServ";

	/**
	 * log tag prefix
	 */
	private static final String PREFIX = "FAX:EVT:";

	/**
	 * set receiver setting.
	 * 
	 * @param bundle
	 *            intent extras
	 */
	public void setReceiveSetting(Bundle bundle) {
		final String pid = bundle.getString("PRODUCT_ID");
		// Boolean rather than boolean, so a missing key (null) can be told apart from an explicit
		// false. For example, extras with only RECEIVE_JOB_EVENT=true give jobEvent true and the
		// other six null.
		Boolean appState = null;
		if (bundle.containsKey("RECEIVE_APP_STATE")){
			appState = bundle.getBoolean("RECEIVE_APP_STATE");
		}
		Boolean jobEvent = null;
		if (bundle.containsKey("RECEIVE_JOB_EVENT")){
			jobEvent = bundle.getBoolean("RECEIVE_JOB_EVENT");
		}
		Boolean receiveInfo = null;
		if (bundle.containsKey("RECEIVE_RECEIVE_INFO")){
			receiveInfo = bundle.getBoolean("RECEIVE_RECEIVE_INFO");
		}
		Boolean resetSettingEvent = null;
		if (bundle.containsKey("RECEIVE_RESET_SETTING_EVENT")){
			resetSettingEvent = bundle.getBoolean("RECEIVE_RESET_SETTING_EVENT");
		}
		Boolean resetTimerEvent = null;
		if (bundle.containsKey("RECEIVE_TIMER_EVENT")){
			resetTimerEvent = bundle.getBoolean("RECEIVE_TIMER_EVENT");
		}
		Boolean telLineEvent = null;
		if (bundle.containsKey("RECEIVE_TELLINE_EVENT")){
			telLineEvent = bundle.getBoolean("RECEIVE_TELLINE_EVENT");
		}
		Boolean emailEvent = null;
		if (bundle.containsKey("RECEIVE_EMAIL_EVENT")){
			emailEvent = bundle.getBoolean("RECEIVE_EMAIL_EVENT");
		}
		// Final copies let the anonymous Runnable below capture these values.
		final Boolean innerAppState = appState;
		final Boolean innerJobEvent = jobEvent;
		final Boolean innerReceiveInfo = receiveInfo;
		final Boolean innerResetSettingEvent = resetSettingEvent;
		final Boolean innerResetTimerEvent = resetTimerEvent;
		final Boolean innerTelLineEvent = telLineEvent;
		final Boolean innerEmailEvent = emailEvent;


		Log.i(TAG, PREFIX + "setReceiveSetting" +
				   " pid=" + pid +
				   ",appState=" + appState +
				   ",jobEvent=" + jobEvent +
				   ",receiveInfo=" + receiveInfo +
				   ",resetSettingEvent=" + resetSettingEvent +
				   ",resetTimerEvent=" + resetTimerEvent +
				   ",tellineEvent=" + telLineEvent +
				   ",emailEvent=" + emailEvent
				   );
		// valid parameter check
		if (pid == null) {
			// A missing product id is reported as a failure with error code 1 and no id, and no
			// thread is started.
			AsyncJobEvent.getInstance().sendPutResult(false, 1, null);
		} else if (appState == null && jobEvent == null && receiveInfo == null
				&& resetSettingEvent == null && resetTimerEvent == null
				&& telLineEvent == null && emailEvent == null){
			// nothing change
			AsyncJobEvent.getInstance().sendPutResult(
					AsyncHttpManager.getInstance().isConnected("fax"),
					0, pid);
		} else {
			// At least one flag is present, so the update runs on its own thread and this method
			// returns before any request is made.
			new Thread(new Runnable(){
				public void run() {
					execReceiveSetting(pid,
							innerAppState, innerJobEvent, innerReceiveInfo, innerResetSettingEvent, innerResetTimerEvent, innerTelLineEvent, innerEmailEvent);
				}
			}).start();
		}
	}

	/**
	 * set receiver setting.
	 * 
	 * @param pid
	 *            product id
	 * @param appState
	 *            app state flag
	 * @param jobEvent
	 *            job event flag
	 * @param receiveInfo
	 *            receive info flag
	 * @param resetSettingEvent
	 *            reset setting event flag
	 * @param resetTimerEvent
	 *            reset timer event flag
	 * @param telLineEvent
	 *            tel line event flag
	 * @param emailEvent
	 *            email event flag
	 */
	private synchronized void execReceiveSetting(String pid,
			Boolean appState, Boolean jobEvent, Boolean receiveInfo,
			Boolean resetSettingEvent, Boolean resetTimerEvent, Boolean telLineEvent, Boolean emailEvent) {
		Log.d(TAG, PREFIX + "execReceiveSetting start");

		// Set under lockObj so getRunning sees it. Because the method itself is synchronized, two
		// workers started close together run one after the other.
		synchronized (lockObj) {
			threadRunning = true;
		}

		// All seven sets are backed up, not just the ones being changed, because the restore on
		// failure also covers all seven.
		AsyncAppState.getInstance().backupReceiver();
		AsyncJobEvent.getInstance().backupReceiver();
		AsyncReceiveEvent.getInstance().backupReceiver();
		AsyncResetJobSettingEvent.getInstance().backupReceiver();
		AsyncResetTimerEvent.getInstance().backupReceiver();
		AsyncTelLineEvent.getInstance().backupReceiver();
		AsyncEmailEvent.getInstance().backupReceiver();

		boolean needExec = false;

		// Each block below follows the same rule: a null flag skips that event, and a true result
		// from the add or remove call marks that a request is needed.
		if (appState != null) {
			if (appState) {
				if (AsyncAppState.getInstance().addReceiverWithoutRequest(
						pid)) {
					needExec = true;
				}
			} else {
				if (AsyncAppState.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}
		if (jobEvent != null) {
			if (jobEvent) {
				if (AsyncJobEvent.getInstance().addReceiverWithoutRequest(
						pid)) {
					needExec = true;
				}
			} else {
				if (AsyncJobEvent.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}
		if (receiveInfo != null) {
			if (receiveInfo) {
				if (AsyncReceiveEvent.getInstance()
						.addReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			} else {
				if (AsyncReceiveEvent.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}
		if (resetSettingEvent != null) {
			if (resetSettingEvent) {
				if (AsyncResetJobSettingEvent.getInstance()
						.addReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			} else {
				if (AsyncResetJobSettingEvent.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}
		if (resetTimerEvent != null) {
			if (resetTimerEvent) {
				if (AsyncResetTimerEvent.getInstance()
						.addReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			} else {
				if (AsyncResetTimerEvent.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}
		if (telLineEvent != null) {
			if (telLineEvent) {
				if (AsyncTelLineEvent.getInstance()
						.addReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			} else {
				if (AsyncTelLineEvent.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}
		if (emailEvent != null) {
			if (emailEvent) {
				if (AsyncEmailEvent.getInstance()
						.addReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			} else {
				if (AsyncEmailEvent.getInstance()
						.removeReceiverWithoutRequest(pid)) {
					needExec = true;
				}
			}
		}

		// One putAndConnect call covers every event. When it returns false, each singleton is
		// restored from the backup taken above.
		if (needExec) {
			if (!AsyncJobEvent.getInstance().putAndConnect(
					"fax", pid)) {
				AsyncAppState.getInstance().restoreReceiver();
				AsyncJobEvent.getInstance().restoreReceiver();
				AsyncReceiveEvent.getInstance().restoreReceiver();
				AsyncResetJobSettingEvent.getInstance().restoreReceiver();
				AsyncResetTimerEvent.getInstance().restoreReceiver();
				AsyncTelLineEvent.getInstance().restoreReceiver();
				AsyncEmailEvent.getInstance().restoreReceiver();
			}
		} else {
			// When no add or remove reported a change, no request is made and the current fax
			// connection state is reported with code 0, just as for a bundle with no flags.
			AsyncJobEvent.getInstance().sendPutResult(
					AsyncHttpManager.getInstance()
							.isConnected("fax"), 0, pid);
		}

		// Backups are discarded on both paths once the outcome is known.
		AsyncAppState.getInstance().removeReceiversBackup();
		AsyncJobEvent.getInstance().removeReceiversBackup();
		AsyncReceiveEvent.getInstance().removeReceiversBackup();
		AsyncResetJobSettingEvent.getInstance().removeReceiversBackup();
		AsyncResetTimerEvent.getInstance().removeReceiversBackup();
		AsyncTelLineEvent.getInstance().removeReceiversBackup();
		AsyncEmailEvent.getInstance().removeReceiversBackup();

		synchronized (lockObj) {
			// Cleared only after the backups are dropped, so getRunning stays true for the whole
			// update.
			threadRunning = false;
		}
		Log.d(TAG, PREFIX + "execReceiveSetting end");
	}

	/**
	 * get running flag.
	 * 
	 * @return running flag
	 */
	public boolean getRunning() {
		synchronized (lockObj) {
			return threadRunning;
		}
	}

}
