/*
 * Keeps the device's offline mode and two kinds of offline locks held by packages, in one shared
 * instance whose public methods are synchronized. sendOfflineResult records the mode, broadcasts
 * it and caches the values, and handleGetOfflineMode answers a package's query from that cache.
 * Simple locks are package names that can only be taken while the mode is 0 (online). Detail locks
 * are kept per offline category 1 to 7, each mapping a package to the application kinds it blocks,
 * and are set from a Bundle of per-category keys. isLockedOfflineDetail(modeDetail, appliKind)
 * tells whether any package blocks a given category and kind.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineManager {

	public static final String OFFLINE_RESULT = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT";
	public static final String LOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
	public static final String UNLOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE";

	public static final String INTENT_EXTRA_KEY_OFFLINE_MODE = "OFFLINE_MODE";
	public static final String INTENT_EXTRA_KEY_LOCK_KEY = "LOCK_KEY";
	public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";

	/**
	 * MIN and MAX bound every loop over the categories; all three per-category tables are filled
	 * for exactly 1 to 7.
	 */
	public static final int GW_OFFLINE_VALUE_MIN = 1;
	public static final int GW_OFFLINE_SP = 1;
	public static final int GW_OFFLINE_UP = 2;
	public static final int GW_OFFLINE_EX = 3;
	public static final int GW_OFFLINE_SYS = 4;
	public static final int GW_OFFLINE_NET = 5;
	public static final int GW_OFFLINE_PAPER = 6;
	public static final int GW_OFFLINE_ADDRESS_BOOK = 7;
	public static final int GW_OFFLINE_VALUE_MAX = 7;

	private static final String TAG = "SdkServ";
	private static final String PREFIX = "SYS:OFL:";
	private static OfflineManager instance = new OfflineManager();
	/**
	 * Static, unlike the detail locks; lockOffline keeps each name at most once.
	 */
	private static ArrayList<String> lockList = new ArrayList<String>();

	/**
	 * 0 means online; any other value makes lockOffline fail and changes how lockOfflineDetail
	 * behaves.
	 */
	private int currentMode = 0;			// GW_ONLINE=0, 1, 2, ...
    private int currentModeDetail = 0;		// GW_ONLINE=0, 1, 2, ...
    /**
     * Category to (package to blocked kinds); a null kinds array means every kind is blocked.
     */
    private final SparseArray<Map<String, int[]>> lockListDetails = new SparseArray<Map<String,int[]>>();

    /**
     * Null until the first sendOfflineResult, so queries before then get RESULT=false.
     */
    private Bundle mLastOfflineModeParams = null;

	/**
	 * Bundle key names per category: a boolean reject flag and an int array of kinds.
	 */
	private static final SparseArray<String> DETAIL_SETTING_KEYS =
			new SparseArray<String>();
	private static final SparseArray<String> DETAIL_APPLI_KIND_KEYS =
			new SparseArray<String>();
	static {
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_SP,
				"LOCK_SP");
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_UP,
				"LOCK_UP");
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_EX,
				"LOCK_EX");
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_SYS,
				"LOCK_SYS");
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_NET,
				"LOCK_NET");
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_PAPER,
				"LOCK_PAPER");
		DETAIL_SETTING_KEYS.put(GW_OFFLINE_ADDRESS_BOOK,
				"LOCK_ADDRESS_BOOK");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_SP,
				"LOCK_SP_APPLI_KIND");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_UP,
				"LOCK_UP_APPLI_KIND");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_EX,
				"LOCK_EX_APPLI_KIND");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_SYS,
				"LOCK_SYS_APPLI_KIND");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_NET,
				"LOCK_NET_APPLI_KIND");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_PAPER,
				"LOCK_PAPER_APPLI_KIND");
		DETAIL_APPLI_KIND_KEYS.put(GW_OFFLINE_ADDRESS_BOOK,
				"LOCK_ADDRESS_BOOK_APPLI_KIND");
	}

	/**
	 * Fills every category so lockListDetails.get(i) is never null for 1 to 7.
	 */
	private OfflineManager() {
        lockListDetails.put(GW_OFFLINE_SP,
                new HashMap<String, int[]>());
        lockListDetails.put(GW_OFFLINE_UP,
                new HashMap<String, int[]>());
        lockListDetails.put(GW_OFFLINE_EX,
                new HashMap<String, int[]>());
        lockListDetails.put(GW_OFFLINE_SYS,
                new HashMap<String, int[]>());
        lockListDetails.put(GW_OFFLINE_NET,
                new HashMap<String, int[]>());
        lockListDetails.put(GW_OFFLINE_PAPER,
                new HashMap<String, int[]>());
        lockListDetails.put(GW_OFFLINE_ADDRESS_BOOK,
        		new HashMap<String, int[]>());
    }

	public static OfflineManager getInstance() {
		return instance;
	}

	/**
	 * Changes the mode without broadcasting or touching the cache, so queries still see the last
	 * broadcast values.
	 */
	public synchronized void setMode(int mode, int modeDetail) {
		currentMode = mode;
		currentModeDetail = modeDetail;
	}

	public synchronized void sendOfflineResult(Context context, int mode, int modeDetail, int appliKind) {
		currentMode = mode;
		currentModeDetail = modeDetail;
		// make OFFLINE_RESULT broadcast
		{
			Intent i = new Intent(OFFLINE_RESULT);
			i.putExtra(INTENT_EXTRA_KEY_OFFLINE_MODE, currentMode);
			i.putExtra("OFFLINE_MODE_DETAIL", currentModeDetail);
			i.putExtra("APPLI_KIND", appliKind);
			context.sendBroadcast(i, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
			Log.i(TAG, PREFIX + "OFFLINE_RESULT mode=" + mode + ",modeDetail=" + currentModeDetail + ",appliKind=" + appliKind + " broadcast");
		}
		// keep the param sent by broadcast
		{
			// Cached for handleGetOfflineMode; appliKind is only kept here, not in a field.
			Bundle params = new Bundle();
			params.putInt(INTENT_EXTRA_KEY_OFFLINE_MODE, currentMode);
			params.putInt("OFFLINE_MODE_DETAIL", currentModeDetail);
			params.putInt("APPLI_KIND", appliKind);
			mLastOfflineModeParams = params;
		}
	}

	public synchronized void handleGetOfflineMode(Context context, Intent intent) {
		int mode;
		int detail;
		int appliKind;
		Intent res;
		String str = intent.getStringExtra("PACKAGE_NAME");
		// Missing or empty name: nothing is sent.
		if(str == null || "".equals(str)){
			Log.w(TAG, PREFIX + "invalid package name");
		} else {
			// response broadcast
			res = new Intent("jp.co.velralio.isdk.sdkservice.system.OfflineManager.RES_GET_OFFLINE_MODE");
			// Delivery is limited to the asking package and also requires the app-event
			// permission.
			res.setPackage(str);
			res.putExtra("PACKAGE_NAME", str);
			if (mLastOfflineModeParams != null) {
				mode = mLastOfflineModeParams
						.getInt(INTENT_EXTRA_KEY_OFFLINE_MODE);
				detail = mLastOfflineModeParams
						.getInt("OFFLINE_MODE_DETAIL");
				appliKind = mLastOfflineModeParams
						.getInt("APPLI_KIND");

				res.putExtra(INTENT_EXTRA_KEY_RESULT, true);
				res.putExtra(INTENT_EXTRA_KEY_OFFLINE_MODE, mode);
				res.putExtra("OFFLINE_MODE_DETAIL",
						detail);
				res.putExtra("APPLI_KIND", appliKind);
				Log.i(TAG, PREFIX + "send " + "RES_GET_OFFLINE_MODE[true,mode="
						+ mode + "] to " + str);
			} else {
				res.putExtra(INTENT_EXTRA_KEY_RESULT, false);
				Log.i(TAG, PREFIX + "send "
						+ "RES_GET_OFFLINE_MODE[false] to " + str);
			}
			context.sendBroadcast(res, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		}
	}

	// return result of off-line locking
	// return: true - succeeded, false - failed(currently off-line)
	public synchronized boolean lockOffline(String packageName) {
		boolean result = false;
		Log.i(TAG, PREFIX + "lockOffline key=" + packageName);
		if(packageName == null){
			Log.w(TAG, PREFIX + "lock failed. invalid package name");
		}
		// if machine is already off-line, return false
		else if(currentMode != 0){
			Log.i(TAG, PREFIX + "already offline,lockOffline return false");
		}
		// store lock package name
		else {
			// Locking twice is not counted twice, so one unlockOffline call releases it.
			if(!lockList.contains(packageName)){
				lockList.add(packageName);
			}
			Log.i(TAG, PREFIX + "lockOffline return true");
			result = true;
		}
		return result;
	}

	// unlock off-line lock
	public synchronized void unlockOffline(String packageName) {
		Log.i(TAG, PREFIX + "unlockOffline key=" + packageName);
		{
			// Removes the first match; an unknown or null name does nothing.
			lockList.remove(packageName);
		}
	}

	// Get off-line lock status
	// return: true - locked, false - unlocked
	public synchronized boolean isLockedOffline() {
		return !lockList.isEmpty();
	}

	public synchronized List<String> getLocks() {
		// A copy, so callers cannot change the internal list.
		return lockList.isEmpty() ? Collections.<String>emptyList() : new ArrayList<String>(lockList);
	}

	public synchronized boolean lockOfflineDetail(String packageName, Bundle bundle) {
        boolean result = false;
        Log.i(TAG, PREFIX + "lockOfflineDetail key=" + packageName);
        if (packageName == null) {
 	        Log.w(TAG, PREFIX + "lock failed. invalid package name");
 	        return result;
        }
        // if machine is already off-line, return false
        else if (currentMode != 0) {
        	// While offline, a lock is only accepted when LOCK_IN_OFFLINE is 1 and the bundle does
        	// not reject the current category, e.g. with currentModeDetail 6 and LOCK_PAPER=true
        	// it fails, but LOCK_PAPER=false with LOCK_SP=true goes on.
        	int inOffline = bundle.getInt("LOCK_IN_OFFLINE", 0);
			if (inOffline == 1) {
				// when the requested values conflict with the current off-line settings
				// return false
				String detailKey = DETAIL_SETTING_KEYS.get(currentModeDetail);
				boolean currentDetailReq = bundle.getBoolean(detailKey, false);
				if (currentDetailReq) {
					Log.i(TAG, PREFIX + "specified \"reject\" for the current detail key [" + detailKey + "], lockOfflineDetail return false");
			        return result;
				}
			} else {
				Log.i(TAG, PREFIX + "already offline, lockOfflineDetail return false");
		        return result;
			}
        }
		// Every category is rewritten for this package: ones not rejected in the bundle are
		// removed, so each call replaces earlier detail locks rather than merging with them.
		for (int i=GW_OFFLINE_VALUE_MIN; i<=GW_OFFLINE_VALUE_MAX; i++) {
			Map<String, int[]> lockList = lockListDetails.get(i);
			String detailKey = DETAIL_SETTING_KEYS.get(i);
			String kindKey = DETAIL_APPLI_KIND_KEYS.get(i);
			{
				boolean reject = bundle.getBoolean(detailKey, false);
				// getIntArray gives null when the key is absent, and storing null blocks every
				// kind in that category.
				int[] appliKind = bundle.getIntArray(kindKey);
		        Log.i(TAG, PREFIX + "detail=" + i + ",locked=" + reject + ",kinds=" + Arrays.toString(appliKind));
				if (reject) {
					lockList.put(packageName, appliKind);
				} else {
					lockList.remove(packageName);
				}
			}
		}
        Log.i(TAG, PREFIX + "lockOfflineDetail return true");
        result = true;
		return result;
	}

	/**
	 * Clears the package from all seven categories; unknown names do nothing.
	 */
	public synchronized void unlockOfflineDetail(String packageName) {
		Log.i(TAG, PREFIX + "unlockOfflineDetail key=" + packageName);
		for (int i=GW_OFFLINE_VALUE_MIN; i<=GW_OFFLINE_VALUE_MAX; i++) {
			Map<String, int[]> lockList = lockListDetails.get(i);
			{
				lockList.remove(packageName);
			}
		}
	}

	/**
	 * True as soon as any category holds any package.
	 */
	public synchronized boolean isLockedOfflineDetail() {
		boolean result = false;
		for (int i=GW_OFFLINE_VALUE_MIN; i<=GW_OFFLINE_VALUE_MAX; i++) {
			Map<String, int[]> lockList = lockListDetails.get(i);
			{
				if (!lockList.isEmpty()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public synchronized boolean isLockedOfflineDetail(int modeDetail, int appliKind) {
		boolean isLocked = false;
		// Out-of-range categories are never locked. Example: category 2 holds {a:[3,5]}; (2,5) is
		// true, (2,4) is false; adding {b:null} makes every kind in 2 locked.
		if (modeDetail >= GW_OFFLINE_VALUE_MIN
		 && modeDetail <= GW_OFFLINE_VALUE_MAX) {
			Map<String, int[]> lockList = lockListDetails.get(modeDetail);
			for (Map.Entry<String, int[]> entry : lockList.entrySet()) {
				int[] appliKindList = entry.getValue();
				if (appliKindList == null) {
			        Log.i(TAG, PREFIX + "locked from " + entry.getKey());
					return true;
				}
				for(int i=0; i<appliKindList.length; i++) {
					if(appliKindList[i] == appliKind) {
				        Log.i(TAG, PREFIX + "locked from " + entry.getKey());
						return true;
					}
				}
			}
		}
		return isLocked;
	}

	public synchronized List<String> getDetailLocks() {
		// A set, so a package locking several categories appears once; the order is not defined.
		Set<String> locks = new HashSet<String>();
		for (int i=GW_OFFLINE_VALUE_MIN; i<=GW_OFFLINE_VALUE_MAX; i++) {
			Map<String, int[]> lockList = lockListDetails.get(i);
			{
				if (!lockList.isEmpty()) {
					locks.addAll(lockList.keySet());
				}
			}
		}
		return locks.isEmpty() ? Collections.<String>emptyList() : new ArrayList<String>(locks);
	}
}
