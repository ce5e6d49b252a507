/*
 * Keeps a list of named locks that hold off logout, and it accepts new names only while the
 * AuthStateMachine is in LOGIN. When the first name is added it also takes an offline lock from
 * OfflineManager, and when the last name is removed it releases that lock. Each successful lock or
 * unlock broadcasts an intent carrying the lock flag and the name. askLogout reports whether any
 * names remain.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.system.OfflineManager;

public class LogoutLockControl {

	/** ログ表示時のプレフィックス */
	private static final String PREFIX = "ATH:LLC:";
	/**
	 * One fixed key per class, so lockOffline and unlockOffline always pair on the same key.
	 */
	private static final String offlineLockKey = SdkService.INNER_LOCK_KEY_PREFIX + LogoutLockControl.class.getSimpleName();
	private final static String TAG = "SdkServ";
	
	/** 排他オブジェクト */
	private List<String> lockObjects = new ArrayList<String>(); 

	/** 認証状態保持モジュール */
	private AuthStateMachine authStateMachine = null;
	
	
	/**
	 * The machine must be non-null, because lock reads its state whenever a new name reaches the
	 * availability check.
	 */
	public LogoutLockControl(AuthStateMachine authStateMachine) {
		this.authStateMachine = authStateMachine;
	}
	
	/**
	 * ロックオブジェクトを追加します。
	 * @param lockObjName	ロックオブジェクト名
	 * @param isDisplay		true:ステータで画面を表示する false:ステータで画面を表示しない
	 * @param resourceID		表示する書籍のリソースID
	 * @return true:ロック可能、false:ロック不可能
	 */
	public boolean lock(String lockObjName, Boolean isDisplay, Integer resourceID, Context context) {
		//利用可否判定後ロックをかけ、交番にそのことを通知する
		Log.d(TAG, PREFIX + "lock");
		
		// Starts true; each refusing branch sets it to false.
		boolean isLockObjectAdd = true;	//ロックオブジェクトを正常にロックしたかフラグ

		if (context == null) {
			Log.w(TAG, PREFIX + "context is null");
			isLockObjectAdd = false;
		} else if (lockObjName == null) {
			Log.w(TAG, PREFIX + "lockKey is null");
			isLockObjectAdd = false;
		} else if (lockObjects.contains(lockObjName)) {
			// A name already held is broadcast again and the method returns true, without adding a
			// second entry. The state check is skipped on this path.
			Log.i(TAG, PREFIX + "lockKey is already contained");
			// ロックフラグを立てる
			sendLockLogout(context, true,lockObjName,isDisplay,resourceID);
		} else if (isLockAvailable()) {
			// The offline lock is taken only when the list goes from empty to one entry. If it
			// fails, nothing is broadcast or added, and the method returns false.
			if (lockObjects.size() == 0) {
				// ロックオブジェクトが登録されていない場合、OFFLINEロック実施
				if (!OfflineManager.getInstance().lockOffline(offlineLockKey)) {
					// 既にOFFLINEの場合はエラーとする
					isLockObjectAdd = false;
				}
			}
			
			// The broadcast goes out before the name is added, and only once the offline step has
			// succeeded.
			if (isLockObjectAdd) {
				// ロックフラグを立てる
				sendLockLogout(context, true,lockObjName,isDisplay,resourceID);
			
				// ロックオブジェクト追加
				lockObjects.add(lockObjName);
			}
		} else {
			// Any state other than LOGIN refuses new names, LOGOUT_ASK_ANS_OK included.
			Log.w(TAG, PREFIX + "lock is not available");
			isLockObjectAdd = false;
		}
		
		return isLockObjectAdd;
	}
	
	/**
	 * ロックオブジェクトを削除します。
	 * @param lockObjName	ロックオブジェクト名
	 * @return true:成功、false:失敗
	 */
	public boolean unlock(String lockObjName, Context context) {
		//ロック解除を行い、交番にそのことを通知する。
		Log.i(TAG, PREFIX + "unlock");
		// Starts false; only a successful removal sets it to true.
		boolean isLockObjectRemove = false;

		if (context == null) {
			Log.w(TAG, PREFIX + "context is null");
		} else if (lockObjName == null) {
			Log.w(TAG, PREFIX + "lockKey is null");
		} else if (!lockObjects.contains(lockObjName)) {
			// An unknown name returns false and sends no broadcast. Unlock does not look at the
			// state machine.
			Log.w(TAG, PREFIX + "lockKey is not contained");
		} else {
			// ロックオブジェクトを削除
			lockObjects.remove(lockObjName);
			
			// For example, with "a" and "b" held, unlocking "a" keeps the offline lock and
			// unlocking "b" releases it.
			if (lockObjects.size() == 0) {
				// ロックオブジェクトが無くなった場合、OFFLINE解除実施
				OfflineManager.getInstance().unlockOffline(offlineLockKey);
			}
			
			// ロックフラグを倒す
			sendLockLogout(context, false,lockObjName,null,null);
			isLockObjectRemove = true;
		}
		
		return isLockObjectRemove;
	}

	/**
	 * 交番アプリへのロック/アンロック処理を行う
	 * @param lock ロックフラグ
	 * @param name ｵﾌﾞｼﾞｪｸﾄ名
	 * @param isDisplay true:ステータで画面を表示する false:ステータで画面を表示しない
	 * @param resourceID 表示する書籍のリソースID
	 */
	private void sendLockLogout(Context context, boolean lock,String name,Boolean isDisplay,Integer resourceID){
		
		StringBuilder log = new StringBuilder();
		log.append("lockIntent:" + lock + ",");
		log.append("package:" + name);
		// lock and packageName are always set. display and resource are added only when non-null,
		// so unlock intents leave them out.
		Intent lockIntent = new Intent("jp.co.velralio.advop.auth.LOCK_LOGOUT");
		lockIntent.putExtra("lock", lock);
		lockIntent.putExtra("packageName", name);

		if(isDisplay != null){
			lockIntent.putExtra("display", isDisplay.booleanValue());
			log.append(",display:" + isDisplay);
		}
		
		if(resourceID != null){
			lockIntent.putExtra("resource", resourceID.intValue());
			log.append(",res:" + resourceID);
		}
		Log.i(TAG, PREFIX + log.toString());
		// Sent with the plain sendBroadcast overload, with no receiver permission given.
		context.sendBroadcast(lockIntent);
	}
	
	/**
	 * ログアウトの続行可否を返す。
	 * @return true:ロックオブジェクトが無くログアウト可、false:ログアウト不可
	 */
	public boolean askLogout(){
	
		// True only when no lock names remain.
		return (lockObjects.size() <= 0);
	}

	/**
	 * ロック機能利用可否の判定を行う。
	 * @return ロック機能利用可否フラグ:true利用可、false利用不可
	 */
	private boolean isLockAvailable(){

		// Only LOGIN permits new lock names.
		AuthStateMachine.State state = authStateMachine.getState();
		return state == AuthStateMachine.State.LOGIN;

	}

	/**
	 * 登録されているLockオブジェクトを取得します。
	 * @return Lockされているオブジェクトリスト
	 */
	public List<String> getLocks(){
		// Gives an immutable empty list when there are no names, and otherwise a copy, so callers
		// cannot change the internal list through the result.
		return lockObjects.isEmpty() ? Collections.<String> emptyList() : new ArrayList<String>(lockObjects);
	}

}
