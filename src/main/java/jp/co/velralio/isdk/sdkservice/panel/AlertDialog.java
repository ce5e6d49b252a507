/*
 * Switches the screen between a requesting app and an alert dialog shown by the legacy UI package,
 * and back again. display and hide both ask PanelManager for the specialty display state, and its
 * callback either clears the shown state or posts a switch task to one background handler thread,
 * so switches run in order and off the caller's thread. The dialog task waits for the requester to
 * be foreground, sends the display request, then blocks on a shared lock until a resume broadcast
 * or a polling thread reports the legacy UI on top, for ten seconds at most. The app task returns
 * to the requesting activity only while a dialog is recorded as shown, and the synchronized
 * isDisplay/packageName pair links the two paths.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class AlertDialog {
	
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "PNL:ADG:";
	private static final String INTENT_ACTION_REQUEST_CHANGE_CTL_OWNER_TO_HOME =
            "jp.co.velralio.advop.legacyappmanager.REQUEST_CHANGE_CTL_OWNER_TO_HOME";
	private static final String ERROR_DIALOG_PACKAGE_NAME = "jp.co.velralio.advop.legacy";
	
	/* status */	
	private String packageName = null;
	/**
	 * Written by the switch tasks on the handler thread and by notifyHomeDisplay on the caller's
	 * thread, so all access goes through the synchronized accessors; true means a dialog switch
	 * was issued for packageName.
	 */
	private boolean isDisplay = false;
	
	/* object */
	private Handler mainHandler = new Handler();
	private Runnable pendingTask = null;
	private ErrorManagerNotifier mErrorManagerNotifier = null;
	/**
	 * One looper thread, so tasks posted to dispChangeHandler run one after another: a hide task
	 * queued behind a dialog switch waits until that switch ends, which can take up to its full
	 * ten second wait.
	 */
	private HandlerThread dispChangeHandlerThread = null;
	private Handler dispChangeHandler = null;
	
	private static final String LAUNCHER_PACKAGE_NAME = "com.android.launcher";
	private static final String LEGACY_UI_PACKAGE_NAME = "jp.co.velralio.advop.legacy";
	private static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	private static final String EXTRA_START_REASON = "START_REASON";
	private static final String EXTRA_DO_NOT_COUNT_UP = "DO_NOT_COUNT_UP";
	private static final String START_REASON_HIDE_ALERT_DIALOG = "HIDE_ALERT_DIALOG";
	private static final boolean DO_NOT_COUNT_UP_TRUE = true;
	/**
	 * Static monitor shared by every instance: the dialog switch task waits on it, while the
	 * resume receiver and the polling thread notify it.
	 */
	private static final Object LOCK_FOREGROUND_LUI = new Object();
	/**
	 * One receiver reused for every dialog switch; it is registered only for the length of a
	 * switch and unregistered afterwards.
	 */
	private LuiOnResumeCalledReceiver receiver	= new LuiOnResumeCalledReceiver();

	/**
	 * Sets both waits: the dialog switch waits 1000 * 10 = 10000 ms, and the app switch retries at
	 * most 10000 / 100 = 100 times at 100 ms intervals.
	 */
	private static final int WAIT_LUI_ONRESUME_MAX_SECOND = 10;

	public AlertDialog()
	{
		// init dispChange thread
		dispChangeHandlerThread = new HandlerThread ("DispChange");
		// The thread must be started before getLooper, which waits until the looper exists; the
		// handler is then bound to that thread, not the caller's.
		dispChangeHandlerThread.start();
		dispChangeHandler = new Handler(dispChangeHandlerThread.getLooper());
	}

	private synchronized String getPackageName ()
	{
		return this.packageName;
	}
	
	private synchronized boolean isDisplay ()
	{
		return this.isDisplay;
	}
	
	private synchronized void setDisplayState(boolean isDisplay, String packageName)
	{
		Log.i(TAG, PREFIX + "setDisplayState isDisplay:" + isDisplay + " packageName:" + packageName);
		this.isDisplay = isDisplay;
		this.packageName = packageName;
	}
	
	/**
	 * Display alert dialog.
	 * @param context Android Context
	 * @param alertInfo Arguments required to display alert dialog
	 */
	public void display(Context context, AlertDialogRequest alertInfo)
	{
		Log.d(TAG,PREFIX + "dislplay");
		
		// The notifier keeps the request for PanelManager's callback; no switch happens here.
		GetSpecialtyDispStateResultNotifier notifier = new GetSpecialtyDispStateResultNotifierImpl(alertInfo);
		PanelManager.getInstance().getSpecialtyDispState(context, notifier);
	}
	
	/**
	 * Update alert dialog.
	 * @param context Android Context
	 * @param alertInfo Arguments required to display alert dialog
	 */
	public void update(Context context, AlertDialogRequest alertInfo)
	{
		Log.d(TAG,PREFIX + "update");
		// not implement yet
	}
	
	/**
	 * Hide alert dialog.
	 * @param context Android Context
	 * @param alertInfo Arguments required to hide alert dialog
	 */
	public void hide(Context context, AlertDialogRequest alertInfo)
	{
		Log.d(TAG,PREFIX + "hide");
		
		// The same code as display: the switch direction comes from alertInfo.isDisplay(), not
		// from which of the two methods was called.
		GetSpecialtyDispStateResultNotifier notifier = new GetSpecialtyDispStateResultNotifierImpl(alertInfo);
		PanelManager.getInstance().getSpecialtyDispState(context, notifier);
	}
	
	/**
	 * Overridable package that the app switch also accepts as the top task; here it is the same
	 * package as the legacy UI.
	 */
	protected String getErrorDialogPackageName() {
		return ERROR_DIALOG_PACKAGE_NAME;
	}
	
	/**
	 * Notify home display
	 */
	public void notifyHomeDisplay()
	{
		Log.d(TAG,PREFIX + "notifyHomeDisplay");
		// With the state cleared, a later app switch task finds isDisplay false and does not
		// switch back.
		setDisplayState(false, null);
	}

	/**
	 * Update Pending Task to delay executing the task
	 * 
	 * @param task Task to be executed with delay 
	 */
	private void updatePendingTask(Runnable task)
	{
		Log.d(TAG, PREFIX + "updatePendingTask");
		this.mainHandler.removeCallbacks(this.pendingTask);
		this.pendingTask = task;
		this.mainHandler.postDelayed(task, 100);
	}
	
	/**
	 * Remove Pending Task to delay executing the task
	 * 
	 */
	private void removePendingTask()
	{
		Log.d(TAG, PREFIX + "removePendingTask");
		this.mainHandler.removeCallbacks(this.pendingTask);
		this.pendingTask = null;
	}
	
	/**
	 * Get package name of a running task
	 * 
	 * @param index task index of monitor to get top of activyty
	 * @return String  pakage name of task, or empty if there is no such task
	 */
	public String getRunningTask (Context context, int index) {
		// index is 1-based: at most index tasks are requested, and the base package of the
		// index-th is returned only when exactly that many come back; e.g. index 3 with two
		// running tasks returns "", which equals no package name in the callers' checks.
		String name = "";
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(index);;
		if (taskInfo.size() == index) {
			ActivityManager.RunningTaskInfo task = taskInfo.get(index -1);
			name = task.baseActivity.getPackageName();
		}
		return name;
	}
	
	/**
	 * Matches a foreground process whose name is the package name, or whose package list contains
	 * the package name.
	 */
	private boolean isForegroundProcess (Context context, String pkg_name) {
		// Returns true at the first process with foreground importance whose process name equals
		// the package or whose package list contains it; a matching process with lower importance
		// does not count.
		boolean ret = false;
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : list)
		{
			if ((info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) &&
					(info.processName.equals(pkg_name) || Arrays.asList(info.pkgList).contains(pkg_name)))
			{
				ret = true;
				break;
			}
		}

		return ret;
	}
	
	private boolean isLegacySwitchBySelf(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> taskInfo = am.getRecentTasks(3,ActivityManager.RECENT_WITH_EXCLUDED);
	
		if (taskInfo.size() >= 2)
		{
			String my_package = getPackageName();
			String package1 = taskInfo.get(0).baseIntent.getComponent().getPackageName();
			String package2 = taskInfo.get(1).baseIntent.getComponent().getPackageName();
			
			Log.d(TAG, PREFIX + "package1:" + package1);
			Log.d(TAG, PREFIX + "package2:" + package2);
		
			if (package1.equals(LEGACY_UI_PACKAGE_NAME)
					&& package2.equals(my_package))
			{
				return true;
			}
			
			if( taskInfo.size() >= 3 )
			{
				String package3 = taskInfo.get(2).baseIntent.getComponent().getPackageName();
				Log.d(TAG, PREFIX + "package3:" + package3);
				
				if (package1.equals(LEGACY_UI_PACKAGE_NAME)
						&& package2.equals(LAUNCHER_PACKAGE_NAME)
						&& package3.equals(my_package))
				{
					return true;
				}
				
				if (package1.equals(LAUNCHER_PACKAGE_NAME)
						&& package2.equals(LEGACY_UI_PACKAGE_NAME)
						&& package3.equals(my_package))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Check Dialog to switch display 
	 * 
	 * @param context Android Context
	 * @param packageName Package name to be displayed
	 * @return boolean return true if packageName will be display
	 */ 
	protected boolean checkSwicthDialogDisplay (Context context, String packageName)
	{
		// Only the top task decides the result; the second and third are fetched for the log line.
		String package1 = getRunningTask(context, 1);
		String package2 = getRunningTask(context, 2);
		String package3 = getRunningTask(context, 3);
		Log.i(TAG, PREFIX + String.format("swTask next:%s cur(1:%s 2:%s 3:%s)", packageName, package1, package2, package3));

		return package1.equals(packageName);
	}
	
	/** 
	 * Switch display to the alert dialog
	 * 
	 * @param context Android Context
	 * @param alertInfo AlertDialogRequest
	 */
	protected void switchDialogActivity(Context context, AlertDialogRequest alertInfo)
	{
		Log.d(TAG,PREFIX + "showDialog");

		// Order matters: the dialog request is sent, PanelManager is told of the change with code
		// 0 (swicthAppActivity sends 1), and only then is the package recorded as shown so a later
		// hide can match it.
		sendDisplayAlertDialog(context, alertInfo);

		PanelManager.getInstance().sendChangeAppDisplay(context, 0, alertInfo.getPackageName(), LEGACY_UI_PACKAGE_NAME);
		setDisplayState(true, alertInfo.getPackageName());
	
	}
	
	/**
	 * Switch display back to the caller activity
	 * 
	 * @param context Android Context
	 * @param errorInfo AlertDialogRequest
	 * 
	 */
	private void swicthAppActivity(Context context, AlertDialogRequest errorInfo)
	{
		Log.d(TAG,PREFIX + "hideDialog packageName:" + errorInfo.getPackageName() +
				" acticityName:" + errorInfo.getActivityName());

		// When all-job-stop status is set, the return is handed off by broadcast carrying this
		// client, the target package and activity; otherwise the activity is started directly.
		if (PanelManager.getInstance().getAllJobStopStatus())
		{
			Intent intent = new Intent("com.android.launcher.action.SET_ALL_JOB_STOP_RETURN_APP");
			intent.putExtra("client_name", context.getPackageName());
			intent.putExtra("package", errorInfo.getPackageName());
			intent.putExtra("class", errorInfo.getActivityName());
					
			Log.i(TAG, PREFIX + "send LAM.SET_ALL_JOB_STOP_RETURN_APP,"
					+ context.getPackageName()
					+ "," + errorInfo.getPackageName()
					+ "," + errorInfo.getActivityName()
					);
			context.sendBroadcast(intent);
		}
		else
		{
			// Explicit intent from the request's package and activity names; NEW_TASK is needed
			// because the context here is the application context, not an activity.
			Intent intent = new Intent();  
			intent.setClassName(errorInfo.getPackageName(), errorInfo.getActivityName());  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
			intent.putExtra(EXTRA_START_REASON, START_REASON_HIDE_ALERT_DIALOG);
			intent.putExtra(EXTRA_DO_NOT_COUNT_UP, DO_NOT_COUNT_UP_TRUE);
				
			Log.i(TAG, PREFIX +"start app activity: " + errorInfo.getActivityName());
				
			// A missing activity is only logged, so PanelManager is still notified and the hide
			// request still sent below.
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG,PREFIX + "startActivity failed");
			}
		}
		
		PanelManager.getInstance().sendChangeAppDisplay(context,
				1,
				errorInfo.getPackageName(), LEGACY_UI_PACKAGE_NAME);
		
		sendHideAlertDialog(context);

	}
	
	private void requestChangeCtlOwnerToHome(Context context)
	{
		Intent intent = new Intent(INTENT_ACTION_REQUEST_CHANGE_CTL_OWNER_TO_HOME);
		context.sendBroadcast(intent);
	}

	private void sendDisplayAlertDialog(Context context, AlertDialogRequest alertInfo)
	{
		// Created on first use and then reused; both callers run on the handler thread.
		if (this.mErrorManagerNotifier == null)
			this.mErrorManagerNotifier = new ErrorManagerNotifier();
		this.mErrorManagerNotifier.sendDisplayAlertDialog(context, alertInfo);
	}
	
	private void sendHideAlertDialog(Context context)
	{
		if (this.mErrorManagerNotifier == null)
			this.mErrorManagerNotifier = new ErrorManagerNotifier();
		this.mErrorManagerNotifier.sendHideAlertDialog(context);
	}
	
	/** 
	 * Hide Dialog Runnable Implements
	 *
	 */
	class HideDialogTask implements Runnable
	{
		private Context context = null;
		private AlertDialogRequest alertDialogInfo = null;
		
		public HideDialogTask(Context context, AlertDialogRequest alertDialogInfo)
		{
			this.context = context;
			this.alertDialogInfo = alertDialogInfo;
		}
		
		/**
		 * Runnable Run
		 */
		public void run()
		{
			hide(this.context, this.alertDialogInfo);
		}
	}
	
	/** 
	 * Display Dialog Runnable Implements
	 *
	 */
	class DisplayDialogTask implements Runnable
	{
		private Context context = null;
		private AlertDialogRequest alertDialogInfo = null;
		
		public DisplayDialogTask(Context context, AlertDialogRequest alertDialogInfo)
		{
			this.context = context;
			this.alertDialogInfo = alertDialogInfo;
		}
		
		/**
		 * Runnable Run
		 */
		public void run()
		{
			display(this.context, this.alertDialogInfo);
		}
	}
	
	/** 
	 * Switch Dialog Runnable Implements
	 *
	 */
	class SwicthDialogActivityTask implements Runnable {

		private static final int INTERVAL = 100;
		private AlertDialogRequest alertInfo = null;
		private Context context = null;

		public SwicthDialogActivityTask(Context context, AlertDialogRequest alertInfo)
		{
			this.context = context;
			this.alertInfo = alertInfo;
		}

		public void run() {

			Log.i(TAG, PREFIX + "SwicthDialogActivityTask start");

			// wait until the top task is the foreground process
			String package1 = getRunningTask(this.context, 1);
			// Re-reads the top task every 100 ms until its process has foreground importance; an
			// interrupt abandons the switch without changing state.
			while(!isForegroundProcess(this.context, package1))
			{
				try{
					Log.i(TAG, PREFIX + String.format("swTask next:%s cur(1:%s). cur is not front. waiting.......", LEGACY_UI_PACKAGE_NAME ,package1));	
					package1 = getRunningTask(this.context, 1);
					Thread.sleep(INTERVAL);
				}catch(InterruptedException e){
					 Log.i(TAG, PREFIX + "interrupted");
					return;
				}
			}

			// Proceeds only if the requesting package is still the top task; otherwise nothing is
			// shown and the state is left unchanged.
			if (checkSwicthDialogDisplay(this.context, this.alertInfo.getPackageName()))
			{
				// The receiver and the polling thread are started before the switch request, so
				// both are active while the legacy UI comes up.
				context.registerReceiver(receiver, receiver.getIntentFilter());
				CheckForegroundLegacyUiTask checkLuiTask = new CheckForegroundLegacyUiTask(this.context);
				checkLuiTask.start();

				switchDialogActivity(this.context, this.alertInfo);

				synchronized (LOCK_FOREGROUND_LUI)
				{
					try
					{
						Log.i(TAG, PREFIX + "SwicthDialogActivityTask wait until LegacyUI is foreground (max[" + WAIT_LUI_ONRESUME_MAX_SECOND + " s]).");
						// Blocks the handler thread until notified or 10000 ms pass; both
						// outcomes, and an interrupt, continue to the cleanup below.
						LOCK_FOREGROUND_LUI.wait(1000*WAIT_LUI_ONRESUME_MAX_SECOND);
						Log.i(TAG, PREFIX + "SwicthDialogActivityTask restart.");
					}
					catch(InterruptedException e)
					{
						Log.i(TAG, PREFIX + "interrupted");
					}
				}

				// Cleanup runs on every path through the wait, so the same receiver can be
				// registered again by the next switch.
				checkLuiTask.stopRunning();
				context.unregisterReceiver(receiver);

				Log.i(TAG, PREFIX + "SwicthDialogActivityTask end.");
			}
			else
			{
				Log.i(TAG, PREFIX + "Requesting app is not run");
			}
		}
	}
	
	/** 
	 * Switch App Runnable Implements
	 *
	 */
	class SwicthAppActivityTask implements Runnable {

		private AlertDialogRequest alertInfo = null;
		private Context context = null;
		private int INTERVAL = 100;

		public SwicthAppActivityTask(Context context, AlertDialogRequest alertInfo)
		{
			this.context = context;
			this.alertInfo = alertInfo;
		}

		public void run() {

			Log.i(TAG, PREFIX + "SwicthAppActivityTask start");

			boolean willSwitch = false;
			String next_package = alertInfo.getPackageName();

			// ignore requests for a package other than the one currently shown
			if(next_package != null)
			{
				// A null request package or nothing recorded lets the request through; e.g.
				// recorded "a" and requested "b" returns here with the state still set.
				String lastPackage = getPackageName();
				if(lastPackage != null
						&& !next_package.equals(lastPackage) )
				{
					return;
				}
			}

			String package1 = getRunningTask(this.context, 1);
			String package2 = getRunningTask(this.context, 2);
			String package3 = getRunningTask(this.context, 3);

			Log.i(TAG, PREFIX + String.format("swTask next:%s cur(1:%s 2:%s 3:%s)", next_package, package1, package2, package3));	
			// Counts retries while another app is on top; the limit works out to 100, about ten
			// seconds of 100 ms sleeps.
			int waited = 0;
			while(true)
			{
				// When no dialog is recorded the loop breaks at once with willSwitch false.
				// Otherwise a legacy UI or error dialog package on top means switch; another
				// package on top means sleep and retry while retries remain; the requester itself
				// on top, a null request package or used up retries means no switch. waited grows
				// only when that retry branch is checked.
				if(isDisplay()){
					package1 = getRunningTask(this.context, 1);
					if(LEGACY_UI_PACKAGE_NAME.equals(package1) 
							||  getErrorDialogPackageName().equals(package1) ){
						Log.i(TAG, PREFIX + String.format("swTask Task OK"));
						willSwitch = true;
						break;
					}
					// Another app on top: wait for Legacy UI as long as the dialog switch does, then no switch.
					else if(next_package != null && !next_package.equals(package1)
							&& waited++ < 1000 * WAIT_LUI_ONRESUME_MAX_SECOND / INTERVAL){
						try{
							Thread.sleep(INTERVAL);
						}catch(InterruptedException e){
							Log.i(TAG, PREFIX + "interrupted");
							return;
						}
						continue;
					}
					willSwitch = false;
				}
				break;
			}

			Log.i(TAG, PREFIX + "willSwitch:" + willSwitch);

			if (willSwitch) {
				// The control ownership request is broadcast before the app is brought back.
				requestChangeCtlOwnerToHome(this.context);
				swicthAppActivity(this.context,this.alertInfo);
			}

			// Clears the state on every path that reaches here, including no switch; the early
			// mismatch return and interrupts skip it.
			setDisplayState(false, null);

		}
	}
	
	/** 
	 * GetSpecialtyDispStateResultNotifier implements 
	 *
	 */
	class GetSpecialtyDispStateResultNotifierImpl implements GetSpecialtyDispStateResultNotifier {

		private AlertDialogRequest alertInfo = null;

		public GetSpecialtyDispStateResultNotifierImpl (AlertDialogRequest alertInfo) 
		{
			this.alertInfo = alertInfo;
		}

		@Override
		public void notifyResult(Context context, boolean result) {
			Log.i(TAG, PREFIX + "specialtystate result:" + result);
			
			// The tasks keep the application context, which outlives the component that made the
			// call.
			Context applicationContext = context.getApplicationContext();
			// A true result clears the shown state and posts nothing; false picks the dialog or
			// app switch by the request's display flag.
			if (result) {
				setDisplayState(false, null);
			} else {
				Runnable task = null;
				if (this.alertInfo.isDisplay()) {
					task = new SwicthDialogActivityTask(applicationContext, this.alertInfo);
				} else {
					task = new SwicthAppActivityTask(applicationContext, this.alertInfo);	
				}

				// Posted to the single handler thread, so this switch runs after any earlier one
				// has finished.
				dispChangeHandler.post(task);
			}
		}
	};

	/**
	 * Wakes every waiter on the shared lock when the resume action arrives; the intent's contents
	 * are not read.
	 */
	class LuiOnResumeCalledReceiver extends BroadcastReceiver
	{
		private static final String ACTION_LUI_ONRESUME_CALLED = "jp.co.velralio.advop.legacy.LUI_ONRESUME_CALLED";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			synchronized( LOCK_FOREGROUND_LUI )
			{
				Log.i(TAG, PREFIX + "LUI_ONRESUME_CALLED received.");
				LOCK_FOREGROUND_LUI.notifyAll();
			}
		}

		public IntentFilter getIntentFilter()
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_LUI_ONRESUME_CALLED);
			return filter;
		}
	}

	class CheckForegroundLegacyUiTask extends Thread
	{
		private Context context = null;
		private volatile boolean running = true;

		public CheckForegroundLegacyUiTask(Context context)
		{
			this.context = context;
		}

		public void run()
		{
			Log.i(TAG, PREFIX + "CheckForegroundApplicationTask start.");

			boolean isLegacyUiForeground = false;
			// Polls the top task every 100 ms until the legacy UI is on top or stopRunning is
			// called, and notifies the lock only in the first case; running is volatile so the
			// handler thread's stop is seen by this loop.
			while( !isLegacyUiForeground && running )
			{
				try
				{
					isLegacyUiForeground = LEGACY_UI_PACKAGE_NAME.equals(getRunningTask(this.context, 1));
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
					Log.i(TAG, PREFIX + "interrupted");
					return;
				}
			}

			if (isLegacyUiForeground)
			{
				synchronized (LOCK_FOREGROUND_LUI)
				{
					Log.i(TAG, PREFIX + "LegacyUI is foreground.");
					LOCK_FOREGROUND_LUI.notifyAll();
				}
			}
			Log.i(TAG, PREFIX + "CheckForegroundApplicationTask stop.");
		}

		public void stopRunning()
		{
			this.running = false;
		}
	}
}
