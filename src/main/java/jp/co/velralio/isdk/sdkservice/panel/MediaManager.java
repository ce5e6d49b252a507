package jp.co.velralio.isdk.sdkservice.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Class that executes processing about media.
 *
 */
public class MediaManager {

	/** for log */
	private static final String TAG = "SdkServ";
	/**
	 * Singleton that turns client media requests into ordered broadcasts to the settings and
	 * monitor services, then relays replies to the requesting package.
	 */
	private static final String PREFIX = "PNL:MDM:";

	/** OrderedBroadcast Action : Acquisition of SD Card Setup */
	public static final String SETTINGS2_ACTION_GET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO";
	/** OrderedBroadcast Action : USB Memory Setup Acquisition */
	public static final String SETTINGS2_ACTION_GET_USB_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_USB_SLOT_INFO";
	/** Broadcast Action : Acquisition request of media status */
	public static final String MONITER_SERVICE_ACTION_GET_MEDIA_STATE = "jp.co.velralio.advop.monitorservice.GET_MEDIA_STATE";
	/** Broadcast Action : media mount */
	public static final String MONITER_SERVICE_ACTION_MEDIA_MOUNTED = "jp.co.velralio.advop.monitorservice.MEDIA_MOUNTED";
	/** Broadcast Action : Media Unmount */
	public static final String MONITER_SERVICE_ACTION_MEDIA_UNMOUNTED = "jp.co.velralio.advop.monitorservice.MEDIA_UNMOUNTED";

	/** Broadcast Extra : Media Type */
	public static final String MONITER_SERVICE_KEY_MEDIA_TYPE = "MEDIA_TYPE";
	/** Broadcast Extra : Assembly Type */
	public static final String MONITER_SERVICE_KEY_MOUNT_TARGET = "MOUNT_TARGET";
	/** Broadcast Extra : media path */
	public static final String MONITER_SERVICE_KEY_MEDIA_PATH = "MEDIA_PATH";
	/** Broadcast Extra : Assembly State */
	private static final String MONITER_SERVICE_KEY_MOUNT_STATE = "MOUNT_STATE";
	/** Broadcast Extra : Storage State */
	private static final String MONITER_SERVICE_KEY_STORAGE_STATE = "STORAGE_STATE";

	/** OrderedBroadcast Extra : SD Card Setup */
	private static final String SETTINGS2_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";
	/** OrderedBroadcast Extra : USB Memory Settings */
	private static final String SETTINGS2_KEY_USB_SLOT_INFO = "USB_SLOT_INFO";

	/** Extra : Package Name */
	private static final String EXTRA_KEY_PACKAGE_NAME_DUMMY = "_PACKAGE_NAME";

	/** Constant indicating that media parameters are not included. */
	private static final int NO_MEDIA_PARAMETER = -999;

	/** Media specification : SD Card */
	private static final int MEDIA_NUM_SD_CARD = 0;
	/** Media specification : USB Memory */
	private static final int MEDIA_NUM_USB_MEMORY = 1;

	/** subsequent processing : success */
	private static final int RESULT_SUCCESS = 0;
	/** subsequent processing : failure */
	private static final int RESULT_FAILURE = -1;
	/** Subsequent processing : failure (illegal parameter) */
	private static final int RESULT_FAILURE_ILLEGAL_PARAM = -2;

	/** Support Media : Minimum */
	private static final int SUPPORT_MIN_MEDIA_NUM = MEDIA_NUM_SD_CARD;
	/** Support Media : MAX */
	private static final int SUPPORT_MAX_MEDIA_NUM = MEDIA_NUM_USB_MEMORY;

	/** instance */
	private static final MediaManager instance = new MediaManager();

	/**
	 * Constructor
	 */
	private MediaManager() {
	}

	/**
	 * getInstance
	 */
	public static MediaManager getInstance() {
		return instance;
	}

	/**
	 * Processing of media setting acquisition request
	 * @param context
	 *            context
	 * @param intent
	 *            Intent
	 */
	public void handleReqGetMediaSlotSetting(Context context, Intent intent) {
		// Get Package Name
		String packageName = intent.getStringExtra("PACKAGE_NAME");

		// If the package name is NULL or blank, no response can be addressed, so stop here.
		if (packageName == null || "".equals(packageName)) {
			Log.w(TAG, PREFIX + "invalid package name");
			return;
		}

		// get media
		int mediaSlot = intent.getIntExtra("MEDIA_SLOT", NO_MEDIA_PARAMETER);

		// Processing media setting acquisition : media unsupported
		if (!isMediaSupported(mediaSlot)) {
			// Unsupported slot values, including the -999 used when MEDIA_SLOT is absent, are
			// answered at once with -2. The response then carries no MEDIA_SLOT extra when the
			// value is -999.
			sendResGetMediaSlotSetting(context, packageName, mediaSlot, RESULT_FAILURE_ILLEGAL_PARAM, false);
		} else {
			Intent sendIntent = new Intent();
			StringBuilder sbLog = new StringBuilder();

			// isMediaSupported allows only 0 and 1 here, so one of the two branches always sets
			// the action.
			if (mediaSlot == MEDIA_NUM_SD_CARD) {
				sendIntent.setAction(SETTINGS2_ACTION_GET_SD_SLOT_INFO);
				sbLog.append("send settings2.GET_SD_SLOT_INFO");

			} else if (mediaSlot == MEDIA_NUM_USB_MEMORY) {
				sendIntent.setAction(SETTINGS2_ACTION_GET_USB_SLOT_INFO);
				sbLog.append("send settings2.GET_USB_SLOT_INFO");
			}

			// The requester's package travels inside the request so the shared result receiver
			// knows where to reply; the key differs from the incoming "PACKAGE_NAME".
			sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);
			sbLog.append(":pkg=").append(packageName);

			Log.i(TAG, PREFIX + sbLog.toString());
			// An ordered broadcast with this object's receiver as the final receiver. The initial
			// code is -1 (RESULT_FAILURE), so if nothing sets a result, -1 is reported back.
			context.sendOrderedBroadcast(sendIntent, null, mOrderedBroadcastReceiver, null, -1, null, null);
		}
	}

	/**
	 * Processing media state acquisition request
	 * @param context
	 *            context
	 * @param intent
	 *            Intent
	 */
	public void handleReqGetMediaState(Context context, Intent intent) {
		// Get Package Name
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		// If the package name is NULL or blank, no response can be addressed, so stop here.
		if (packageName == null || "".equals(packageName)) {
			Log.w(TAG, PREFIX + "invalid package name");
			return;
		}

		// get media
		int mediaType = intent.getIntExtra("MEDIA_TYPE", NO_MEDIA_PARAMETER);

		// Processing of media state acquisition : media unsupported
		if (!isMediaSupported(mediaType)) {
			// -99 for mount state and target, and empty strings, are only placeholders; because
			// the result is not success, sendResGetMediaState does not attach them.
			sendResGetMediaState(context, packageName, mediaType, RESULT_FAILURE_ILLEGAL_PARAM, -99, -99, "", "");
		} else {
			Intent sendIntent = new Intent(MONITER_SERVICE_ACTION_GET_MEDIA_STATE);
			sendIntent.putExtra(MONITER_SERVICE_KEY_MEDIA_TYPE, mediaType);
			sendIntent.putExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY, packageName);

			Log.i(TAG, PREFIX + "send monitorservice.GET_MEDIA_STATE:pkg=" + packageName + ",mediaType=" + mediaType);
			context.sendOrderedBroadcast(sendIntent, null, mOrderedBroadcastReceiver, null, -1, null, null);
		}
	}

	/**
	 * Receiver for OrderedBroadcast
	 */
	private BroadcastReceiver mOrderedBroadcastReceiver = new BroadcastReceiver() {
		// A single receiver handles the final result of all three ordered requests, told apart by
		// action. The package name is read back from the original intent's extras.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SETTINGS2_ACTION_GET_SD_SLOT_INFO.equals(action)) {
				// media setting acquisition
				String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);
				// The settings reply code is passed through unchanged as RESULT, so SLOT_INFO is
				// attached only when the responder set it to 0.
				int resultCode = getResultCode();

				// Passing true creates an empty bundle when none was returned, so slotInfo falls
				// back to false rather than failing on null.
				Bundle bundle = getResultExtras(true);
				boolean slotInfo = bundle.getBoolean(SETTINGS2_KEY_SD_SLOT_INFO, false);

				sendResGetMediaSlotSetting(context, packageName, MEDIA_NUM_SD_CARD, resultCode, slotInfo);

			} else if (SETTINGS2_ACTION_GET_USB_SLOT_INFO.equals(action)) {
				// media setting acquisition
				String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);
				int resultCode = getResultCode();

				Bundle bundle = getResultExtras(true);
				boolean slotInfo = bundle.getBoolean(SETTINGS2_KEY_USB_SLOT_INFO, false);

				sendResGetMediaSlotSetting(context, packageName, MEDIA_NUM_USB_MEMORY, resultCode, slotInfo);

			} else if (MONITER_SERVICE_ACTION_GET_MEDIA_STATE.equals(action)) {
				// Media status acquisition
				String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME_DUMMY);
				int mediaType = intent.getIntExtra(MONITER_SERVICE_KEY_MEDIA_TYPE, NO_MEDIA_PARAMETER);

				int result = RESULT_FAILURE;
				int mountState = -1;
				int mountTarget = -1;
				String mediaPath = null;
				String storageState = null;

				// Passing false gives null when the monitor service added no extras; that case is
				// reported as RESULT_FAILURE. A non-null bundle counts as success whatever the
				// result code is.
				Bundle bundle = getResultExtras(false);
				if (bundle != null) {
					result = RESULT_SUCCESS;
					// Missing keys read as 0 or null, not as the -1 placeholders set above.
					mountState = bundle.getInt(MONITER_SERVICE_KEY_MOUNT_STATE);
					mountTarget = bundle.getInt(MONITER_SERVICE_KEY_MOUNT_TARGET);
					mediaPath = bundle.getString(MONITER_SERVICE_KEY_MEDIA_PATH);
					storageState = bundle.getString(MONITER_SERVICE_KEY_STORAGE_STATE);
				}

				sendResGetMediaState(context, packageName, mediaType, result, mountState, mountTarget, mediaPath, storageState);
			}
		}
	};

	/**
	 * The processing of media setting acquisition. Sending Response Broadcast
	 * @param context
	 *            context
	 * @param packageName
	 *            WEB API Package Name
	 * @param mediaSlot
	 *            medium
	 * @param result
	 *            result code
	 * @param slotInfo
	 *            Media Settings
	 */
	private void sendResGetMediaSlotSetting(Context context, String packageName, int mediaSlot, int result,
			boolean slotInfo) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.panel.RES_GET_MEDIA_SLOT_SETTING");
		// Restricting the response to the requesting package keeps other apps from receiving it,
		// in addition to the permission check.
		intent.setPackage(packageName);
		intent.putExtra("PACKAGE_NAME", packageName);
		StringBuilder sbLog = new StringBuilder();
		sbLog.append("send RES_GET_MEDIA_SLOT_SETTING:").append("pkg=").append(packageName);
		// media
		if(mediaSlot != NO_MEDIA_PARAMETER) {
			intent.putExtra("MEDIA_SLOT", mediaSlot);
			sbLog.append(",mediaSlot=").append(mediaSlot);
		}
		// Result
		intent.putExtra("RESULT", result);
		sbLog.append(",result=").append(result);
		// Media Settings
		if (result == RESULT_SUCCESS) {
			intent.putExtra("SLOT_INFO", slotInfo);
			sbLog.append(",slotInfo=").append(slotInfo);
		}

		Log.i(TAG, PREFIX + sbLog.toString());
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * Media status acquisition processing. Sending Response Broadcast
	 * @param context
	 *            context
	 * @param packageName
	 *            WEB API Package Name
	 * @param mediaType
	 *            medium
	 * @param result
	 *            result code
	 * @param mountState
	 *            Assembly State
	 * @param mountTarget
	 *            Assembly Type
	 * @param mediaPath
	 *            Media Path
	 * @param storageState
	 *            Storage State
	 */
	private void sendResGetMediaState(Context context, String packageName, int mediaType,
			int result, int mountState, int mountTarget, String mediaPath, String storageState) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.panel.RES_GET_MEDIA_STATE");
		intent.setPackage(packageName);
		intent.putExtra("PACKAGE_NAME", packageName);
		StringBuilder sbLog = new StringBuilder();
		sbLog.append("send RES_GET_MEDIA_STATE:").append("pkg=").append(packageName);
		// media
		if(mediaType != NO_MEDIA_PARAMETER) {
			intent.putExtra("MEDIA_TYPE", mediaType);
			sbLog.append(",mediaType=").append(mediaType);
		}
		// Result
		intent.putExtra("RESULT", result);
		sbLog.append(",result=").append(result);
		if (result == RESULT_SUCCESS) {
			// Assembly State
			intent.putExtra("MOUNT_STATE", mountState);
			// Assembly Type
			intent.putExtra("MOUNT_TARGET", mountTarget);
			sbLog.append(",mountState=" + mountState);
			sbLog.append(",mountTarget=" + mountTarget);

			// The path is included only when the mount state is 1; any other state leaves
			// MEDIA_PATH out.
			if (mountState == 1) {
				// Media Path
				intent.putExtra("MEDIA_PATH", mediaPath);
				sbLog.append(",mediaPath=" + mediaPath);
			}

			// Storage State
			intent.putExtra("STORAGE_STATE", storageState);
			sbLog.append(",storageState=" + storageState);
		}

		Log.i(TAG, PREFIX + sbLog.toString());
		context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * Check if media is supported
	 * @param mediaSlot
	 *            The media you want to check
	 * @return {@code true} supported <br>
	 *         {@code false} unsupported
	 */
	private boolean isMediaSupported(int mediaSlot) {

		boolean isSupported = true;
		// The supported range is 0 (SD card) to 1 (USB memory), inclusive. For example, -999 and 2
		// both fail.
		if (mediaSlot < SUPPORT_MIN_MEDIA_NUM) {
			// Less than minimum => false
			isSupported = false;
		} else if (SUPPORT_MAX_MEDIA_NUM < mediaSlot) {
			// more than exceeding => false
			isSupported = false;
		}

		return isSupported;
	}


	/**
	 * Media Mount. Sending WEB API Broadcast
	 * @param context
	 *            context
	 * @param intent
	 *            Intent
	 */
	public void handleMediaMounted(Context context, Intent intent) {

		// Media Type
		int mediaType = intent.getIntExtra(MONITER_SERVICE_KEY_MEDIA_TYPE, -1);

		// Assembly type
		int mountTarget = intent.getIntExtra(MONITER_SERVICE_KEY_MOUNT_TARGET, -1);

		// path
		String mediaPath = intent.getStringExtra(MONITER_SERVICE_KEY_MEDIA_PATH);

		// Relays the monitor service's mount event to every holder of the permission. Missing type
		// and target become -1, and the path may be null.
		Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.MEDIA_MOUNTED");
		sendIntent.putExtra("MEDIA_TYPE", mediaType);
		sendIntent.putExtra("MOUNT_TARGET", mountTarget);
		sendIntent.putExtra("MEDIA_PATH", mediaPath);

		Log.i(TAG, PREFIX + "send MEDIA_MOUNTED:mediaType=" + mediaType + ",mountTarget=" + mountTarget +
				",mediaPath=" + mediaPath);
		context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}

	/**
	 * Media Unmount. WEB API Broadcast Send Processing
	 * @param context
	 * @param intent
	 */
	public void handleMediaUnmounted(Context context, Intent intent) {

		// Media Type
		int mediaType = intent.getIntExtra(MONITER_SERVICE_KEY_MEDIA_TYPE, -1);
		// Assembly type
		int mountTarget = intent.getIntExtra(MONITER_SERVICE_KEY_MOUNT_TARGET, -1);

		// Same as the mount relay, but with no path extra.
		Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.MEDIA_UNMOUNTED");
		sendIntent.putExtra("MEDIA_TYPE", mediaType);
		sendIntent.putExtra("MOUNT_TARGET", mountTarget);

		Log.i(TAG, PREFIX + "send MEDIA_UNMOUNTED:mediaType=" + mediaType + ",mountTarget=" + mountTarget);
		context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
	}
}
