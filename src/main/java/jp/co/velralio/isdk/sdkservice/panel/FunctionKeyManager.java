/*
 * Relays function-key requests from SDK apps to the launcher and relays the launcher's replies
 * back to apps, gating forwarding on whether the device supports function keys. One shared
 * instance holds that support state. The state starts unknown, becomes inquiring when a query is
 * sent, and is settled to supported or unsupported only when sendFunctionKeyAvailableToApp handles
 * the launcher's reply. The three request methods forward straight to the launcher when supported
 * and answer with failure at once when unsupported. Otherwise they park the incoming intent in a
 * queue and, if no query is out yet, send one. Settling the state re-broadcasts every parked
 * intent.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class FunctionKeyManager {
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "PNL:FKM:";
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and every caller
	 * shares the same support state and queue.
	 */
	private static final FunctionKeyManager instance = new FunctionKeyManager();

    // LauncherへのAction、Extra
    private static final String ACTION_GET_FUNCTION_KEY_INFO = "com.android.launcher.action.GET_FUNCTION_KEY_INFO";
    private static final String ACTION_SET_FUNCTION_KEY_AVAILABLE = "com.android.launcher.action.SET_FUNCTION_KEY_AVAILABLE";
    private static final String ACTION_GET_FUNCTION_APP_LIST = "com.android.launcher.action.GET_FUNCTION_APP_LIST";
    private static final String ACTION_SET_FUNCTION_KEY = "com.android.launcher.action.SET_FUNCTION_KEY";
    // ID/Name
    private static final String EXTRA_KEY_PACKAGE = "package";
    private static final String EXTRA_KEY_CLIENT_NAME = "client_name";
    private static final String EXTRA_KEY_ID = "id";
    private static final String EXTRA_KEY_NAME = "name";
    // 設定ON/OFF
    private static final String EXTRA_KEY_SETTING = "setting";
    /**
     * The launcher's encoding is the reverse of the SDK boolean: true maps to 0 (on) and false
     * maps to 1 (off).
     */
    private static final int SETTING_ON = 0;
    private static final int SETTING_OFF = 1;
    // その他
    private static final String EXTRA_KEY_FUNC_ID = "func_id";
    private static final String EXTRA_KEY_RESULT = "result";
    private static final String EXTRA_KEY_SUPPORT = "support";
    private static final String EXTRA_KEY_ICON = "icon";
    private static final String EXTRA_KEY_FILE_PATH = "filepath";
    private static final String EXTRA_KEY_ENABLE = "enable";

    // LauncherからのAction
    public static final String ACTION_FUNCTION_KEY_INFO = "com.android.launcher.action.FUNCTION_KEY_INFO";
    public static final String ACTION_SET_FUNCTION_KEY_AVAILABLE_RESULT = "com.android.launcher.action.SET_FUNCTION_KEY_AVAILABLE_RESULT";
    public static final String ACTION_FUNCTION_APP_LIST = "com.android.launcher.action.FUNCTION_APP_LIST";
    public static final String ACTION_SET_FUNCTION_KEY_RESULT = "com.android.launcher.action.SET_FUNCTION_KEY_RESULT";

    // シングルトン化
	private FunctionKeyManager() {
	}

	// ファンクションキー対応状態
	private enum SupportState {
		/**
		 * In NOT_INQUIRY and INQUIRING, requests go to the queue. Only SUPPORT and NON_SUPPORT let
		 * a request be forwarded or answered at once.
		 */
		NOT_INQUIRY, // 未問い合わせ
		INQUIRING, // 問い合わせ中
		NON_SUPPORT, // ファンクションキー非対応機種
		SUPPORT, // ファンクションキー対応機種
	}
	/**
	 * Read and written only inside lockFunctionKeySupportState blocks in this class.
	 */
	private SupportState functionKeySupportState = SupportState.NOT_INQUIRY;

	// 機種判定のロック
	private final Object lockFunctionKeySupportState = new Object();
	// API実行キューのロック
	private final Object lockOperateFunctionKeyApiQueue = new Object();
	// API実行キュー
	ArrayDeque<Intent> functionKeyApiQueue = new ArrayDeque<Intent>();

	 /**
     * 機種判定を変更する
     * @param newSupportState 変更後の対応状態
     */
    private void changedFunctionKeySupportState(SupportState newSupportState) {
	    // Callers hold lockFunctionKeySupportState around this call. The old value is kept only
	    // for the transition log.
	    SupportState mState = functionKeySupportState;
		functionKeySupportState = newSupportState;
		Log.d(TAG, PREFIX + "#Support state changed: " + mState.name() + "->" + functionKeySupportState.name());
    }

    public static FunctionKeyManager getInstance() {
        return instance;
    }

    /**
     * Launcherに、サポートしているファンクションキーの情報を取得要求。<br>
     * 未問い合わせの場合は問い合わせ中に変更する。
     * @param context
     * @param intent {String PACKAGE_NAME アプリ名}
     */
    public void getFunctionKeyInfoToLauncher(Context context, Intent intent){
    	Log.d(TAG, PREFIX + "getFunctionKeyInfoToLauncher()");

        // iSDK問い合わせ済みのとき（問い合わせ中含む）は、問い合わせ不要
    	synchronized (lockFunctionKeySupportState) {
    		Log.i(TAG, PREFIX + "SupportState is " + functionKeySupportState.name());
    		// Only the unknown state moves to inquiring. The query below is still sent in every
    		// state, including after support is already settled.
    		if (functionKeySupportState == SupportState.NOT_INQUIRY) {
    			changedFunctionKeySupportState(SupportState.INQUIRING);
    		}
    	}

		// Only the package name is copied onto the launcher query; a missing PACKAGE_NAME yields
		// null in the outgoing extra.
		String packageName = intent.getStringExtra("PACKAGE_NAME");

		// Launcherに送信
		Intent sendIntent = new Intent(ACTION_GET_FUNCTION_KEY_INFO);
        sendIntent.putExtra(EXTRA_KEY_PACKAGE, packageName);
        Log.i(TAG, PREFIX + "sendBroadcast: action=" + ACTION_GET_FUNCTION_KEY_INFO
        		+ "," + EXTRA_KEY_PACKAGE + "=" + packageName);
        context.sendBroadcast(sendIntent);
    }

    /**
     * アプリが使用するファンクションキーの設定。<br>
     * 機種サポートを判定し、非サポート機種なら失敗の結果通知で抜ける。<br>
     * 未判定時はAPI実行要求キューに保持し、Launcherから機種サポートを取得しつつ結果通知を待つ。
     * @param context
     * @param intent {String PACKAGE_NAME アプリ名、boolean SETTING 使用状況}
     */
    public void setFunctionKeyAvailableToLauncher(Context context, Intent intent) {
    	Log.d(TAG, PREFIX + "setFunctionKeyAvailableToLauncher()");

    	SupportState tempState;
    	// The state is copied under the lock and the lock is released before branching. The rest
    	// of the method therefore acts on this snapshot even if a reply settles the state in the
    	// meantime.
    	synchronized (lockFunctionKeySupportState) {
    		Log.i(TAG, PREFIX + "SupportState is " + functionKeySupportState.name());
    		tempState = functionKeySupportState;
    	}

    	String packageName = intent.getStringExtra("PACKAGE_NAME");

		// サポートなら、Launcherに送信
		if (tempState == SupportState.SUPPORT) {

			// A missing SETTING extra is taken as false, so it is sent to the launcher as 1 (off).
			boolean settingForSDKService = intent.getBooleanExtra("SETTING", false);
			// 設定ON/OFF変換
	        int settingForLauncher = settingForSDKService ? SETTING_ON : SETTING_OFF;

			Intent sendIntent = new Intent(ACTION_SET_FUNCTION_KEY_AVAILABLE);
			sendIntent.putExtra(EXTRA_KEY_CLIENT_NAME, packageName);
			sendIntent.putExtra(EXTRA_KEY_SETTING, settingForLauncher);

			Log.i(TAG, PREFIX + "sendBroadcast: action=" + ACTION_SET_FUNCTION_KEY_AVAILABLE
					+ "," + EXTRA_KEY_CLIENT_NAME + "=" + packageName
					+ "," + EXTRA_KEY_SETTING + "=" + settingForLauncher);
	    	context.sendBroadcast(sendIntent);

		// 判定済みで非サポートの場合、即座に結果通知
		} else if (tempState == SupportState.NON_SUPPORT) {

			// Builds an intent shaped like the launcher's reply (client name plus result false),
			// so the normal reply handler can answer the app without contacting the launcher.
			Intent sendIntent = new Intent();
			sendIntent.putExtra(EXTRA_KEY_CLIENT_NAME, packageName);
			sendIntent.putExtra(EXTRA_KEY_RESULT, false);

			sendSetFunctionKeyAvailableResultToApp(context, sendIntent);

		// 判定中で未判定の場合、機種サポート判定と共にキューに保持
		} else {

			// The original incoming intent is queued unchanged, keeping its action and extras so
			// it can be re-broadcast later once the state is known.
			synchronized (lockOperateFunctionKeyApiQueue) {
				functionKeyApiQueue.offer(intent);
				Log.d(TAG, PREFIX + "Execute offer() : Queue size increased by 1 [size : " + functionKeyApiQueue.size() + " ]");
			}

			// 未判定の場合、機種判定
			if (tempState == SupportState.NOT_INQUIRY) {

				// Only a caller that saw the unknown state sends a query. Callers that saw
				// inquiring just wait for the pending reply to drain the queue.
				Intent sendIntent = new Intent();
				sendIntent.putExtra("PACKAGE_NAME", packageName);
				getFunctionKeyInfoToLauncher(context, sendIntent);
			}
		}
    }

    /**
     * Launcherに、インストールされているファンクションキー対応アプリ一覧を取得要求。<br>
     * ファンクションキーをサポート、非サポートのどちらであるかにより内部で処理実行。
     * @param context
     * @param intent {String PACKAGE_NAME アプリ名}
     */
    public void getFunctionAppListToLauncher(Context context, Intent intent){
    	Log.d(TAG, PREFIX + "getFunctionAppListToLauncher()");

    	SupportState tempState;
	    synchronized (lockFunctionKeySupportState) {
	    	Log.i(TAG, PREFIX + "SupportState is " + functionKeySupportState.name());
	    	tempState = functionKeySupportState;
	    }

    	String packageName = intent.getStringExtra("PACKAGE_NAME");

    	// サポートなら、Launcherに送信
	    if (tempState == SupportState.SUPPORT) {
	        Intent sendIntent = new Intent(ACTION_GET_FUNCTION_APP_LIST);
	        sendIntent.putExtra(EXTRA_KEY_CLIENT_NAME, packageName);
	        Log.i(TAG, PREFIX + "sendBroadcast: action=" + ACTION_GET_FUNCTION_APP_LIST
	        		+ "," + EXTRA_KEY_CLIENT_NAME + "=" + packageName);
	        context.sendBroadcast(sendIntent);

	    // 判定済みで非サポートの場合、即座に結果通知
	    } else if (tempState == SupportState.NON_SUPPORT) {

	        // For the unsupported case no file path is put on this fake reply, so
	        // sendFunctionAppListToApp forwards a null FILE_PATH with RESULT false.
	        Intent sendIntent = new Intent();
	        sendIntent.putExtra(EXTRA_KEY_CLIENT_NAME, packageName);
	        sendIntent.putExtra(EXTRA_KEY_RESULT, false);

	        sendFunctionAppListToApp(context, sendIntent);

		// 判定中で未判定の場合、機種サポート判定と共にキューに保持
	    } else {

			synchronized (lockOperateFunctionKeyApiQueue) {
				functionKeyApiQueue.offer(intent);
				Log.d(TAG, PREFIX + "Execute offer() : Queue size increased by 1 [size : " + functionKeyApiQueue.size() + " ]");
			}

			// 未判定の場合、機種判定
			if (tempState == SupportState.NOT_INQUIRY) {

				Intent sendIntent = new Intent();
				sendIntent.putExtra("PACKAGE_NAME", packageName);
				getFunctionKeyInfoToLauncher(context, sendIntent);
			}
	    }
    }

    /**
     * ファンクションキーにアプリを設定する。<br>
     * 機種サポートを判定し、非サポート機種なら失敗の結果通知で抜ける。<br>
     * 未判定時はAPI実行要求キューに保持し、Launcherから機種サポートを取得しつつ結果通知を待つ。
     * @param context
     * @param intent {String PACKAGE_NAME アプリ名、int FUNCTION_KEY_ID ファンクションキーID, String FUNC_ID 機能ID、String FUNC_NAME 機能名}
     */
    public void setFunctionKeyToLauncher(Context context, Intent intent){
    	Log.d(TAG, PREFIX + "setFunctionKeyToLauncher()");

    	SupportState tempState;
	    synchronized (lockFunctionKeySupportState) {
	    	Log.i(TAG, PREFIX + "SupportState is " + functionKeySupportState.name());
	    	tempState = functionKeySupportState;
	    }

    	String packageName = intent.getStringExtra("PACKAGE_NAME");
    	// Read before the branch because both the forwarded request and the failure reply carry
    	// it; a missing FUNCTION_KEY_ID becomes -1.
    	int id = intent.getIntExtra("FUNCTION_KEY_ID", -1);

    	// サポートなら、Launcherに送信
	    if (tempState == SupportState.SUPPORT) {

	    	String funcId = intent.getStringExtra("FUNC_ID");
	    	String name = intent.getStringExtra("FUNC_NAME");

	        Intent sendIntent = new Intent(ACTION_SET_FUNCTION_KEY);
	        sendIntent.putExtra(EXTRA_KEY_CLIENT_NAME, packageName);
	        sendIntent.putExtra(EXTRA_KEY_ID, id);
	        sendIntent.putExtra(EXTRA_KEY_FUNC_ID, funcId);
	        sendIntent.putExtra(EXTRA_KEY_NAME, name);
	        Log.i(TAG, PREFIX + "sendBroadcast: action=" + ACTION_SET_FUNCTION_KEY
	        		+ "," + EXTRA_KEY_CLIENT_NAME + "=" + packageName
	        		+ "," + EXTRA_KEY_ID + "=" + id
	        		+ "," + EXTRA_KEY_FUNC_ID + "=" + funcId
	        		+ "," + EXTRA_KEY_NAME + "=" + name);
	        context.sendBroadcast(sendIntent);

	    // 判定済みで非サポートの場合、即座に結果通知
	    } else if (tempState == SupportState.NON_SUPPORT) {

	        Intent sendIntent = new Intent();
	        sendIntent.putExtra(EXTRA_KEY_CLIENT_NAME, packageName);
	        sendIntent.putExtra(EXTRA_KEY_RESULT, false);
	        // The key id is put on the fake reply so sendSetFunctionKeyInfoResultToApp passes back
	        // the requested id instead of its own -1 default.
	        sendIntent.putExtra(EXTRA_KEY_ID, id);

	        sendSetFunctionKeyInfoResultToApp(context, sendIntent);

		// 判定中で未判定の場合、機種サポート判定と共にキューに保持
	    } else {

			synchronized (lockOperateFunctionKeyApiQueue) {
				functionKeyApiQueue.offer(intent);
				Log.d(TAG, PREFIX + "Execute offer() : Queue size increased by 1 [size : " + functionKeyApiQueue.size() + " ]");
			}

			// 未判定の場合、機種判定
			if (tempState == SupportState.NOT_INQUIRY) {

				Intent sendIntent = new Intent();
				sendIntent.putExtra("PACKAGE_NAME", packageName);
				getFunctionKeyInfoToLauncher(context, sendIntent);
			}
	    }
    }


    /**
    * Launcherから呼び出された場合（アプリが使用するファンクションキーの設定情報格納応答）
    * 機種サポートを判定してアプリに通知し、キューに保持したAPI実行要求を再送する。
    */
   public void sendFunctionKeyAvailableToApp(Context context, Intent intent) {
	   Log.d(TAG, PREFIX + "sendFunctionKeyAvailableToApp()");

       // The setting list is read before support is known, but it is consulted only in the
       // supported case below.
       ArrayList<Integer> settingList = intent.getIntegerArrayListExtra(EXTRA_KEY_SETTING);
       boolean support = intent.getBooleanExtra(EXTRA_KEY_SUPPORT, false);

	   // 処理結果の機種判定
	   synchronized (lockFunctionKeySupportState) {
		   // This is the only place the state moves to a settled value. Once it is settled, the
		   // request methods forward or fail at once and no longer queue.
		   if (support) {
			   changedFunctionKeySupportState(SupportState.SUPPORT);
		   } else {
			   changedFunctionKeySupportState(SupportState.NON_SUPPORT);
		   }
	   }

       // True only when support is true and at least one of the first three entries equals
       // SETTING_ON (0). Example: support true with [1,0,1] gives true, and [1,1,1] gives false.
       // Support false gives false without reading the list.
       boolean settingForSDKService =
    		support == false ? false :
       	    (settingList.get(0) == SETTING_ON || settingList.get(1) == SETTING_ON || settingList.get(2) == SETTING_ON)?
       			true : false;

	   // APIコマンドを送信したアプリに結果通知
	   Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.FUNCTION_KEY_AVAILABLE");
       // 対応機種設定格納
       sendIntent.putExtra("FUNCTION_KEY_SUPPORT", support);
       sendIntent.putExtra("SETTING", settingForSDKService);

       Log.i(TAG, PREFIX + "send FUNCTION_KEY_AVAILABLE: "
    		   + "FUNCTION_KEY_SUPPORT=" + support + ","
    		   + "SETTING=" + settingForSDKService);

       // Sent with the event permission, so only receivers holding that permission get the result.
       context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");

	   // The queue is drained only after the state is settled above, so each re-broadcast request
	   // meets SUPPORT or NON_SUPPORT when it is handled again.
	   synchronized (lockOperateFunctionKeyApiQueue) {

		   // キューに保持したAPI実行要求を再送し、判定済みの状態で再度処理させる
		   Log.d(TAG, PREFIX + "Execute poll() : Queue size -> " + functionKeyApiQueue.size());
		   // Intents are re-sent oldest first under the command permission until the queue is
		   // empty, with the queue lock held for the whole loop.
		   while (functionKeyApiQueue.peek() != null) {
			   context.sendBroadcast(functionKeyApiQueue.poll(),
					   "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
		   }
	   }
   }

   /**
    * Launcherから呼び出された場合（ファンクションキーにアプリを設定する情報格納応答）<br>
    * アプリケーションの設定を呼び出し元アプリに応答
    */
   public void sendFunctionKeyInfoToApp(Context context, Intent intent) {
	   Log.d(TAG, PREFIX + "sendFunctionKeyInfoToApp()");

	   boolean support = intent.getBooleanExtra(EXTRA_KEY_SUPPORT, false);

	   ArrayList<String> funcIdList =  null;
       ArrayList<String> funcNameList = null;
       // With support, both lists are taken from the launcher reply as they are, so their lengths
       // and any null entries pass straight through.
       if (support) {
    	   funcIdList =  intent.getStringArrayListExtra(EXTRA_KEY_FUNC_ID);
    	   funcNameList =  intent.getStringArrayListExtra(EXTRA_KEY_NAME);
       // 非対応機種やイベント未取得時は、無設定で返す
       } else {
    	   funcIdList =  new ArrayList<>();
    	   funcNameList =  new ArrayList<>();
    	   // Three placeholder slots: null ids and empty names. They are logged as
    	   // FUNC_ID_LIST=[null,null,null],FUNC_NAME_LIST=["","",""].
    	   for (int i = 0; i < 3; i++) {
    		   funcIdList.add(null);
    		   funcNameList.add("");
    	   }
       }

	   Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.FUNCTION_KEY_INFO");
	   sendIntent.putStringArrayListExtra(
			   "FUNC_ID_LIST", funcIdList);
	   sendIntent.putStringArrayListExtra(
			   "FUNC_NAME_LIST", funcNameList);

	   Log.i(TAG, PREFIX + "send FUNCTION_KEY_INFO: "
			   + makeArrayListLog("FUNC_ID_LIST", funcIdList) + ","
			   + makeArrayListLog("FUNC_NAME_LIST", funcNameList));

	   context.sendBroadcast(sendIntent,
			   "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
   }

   /**
    * Formats a list for logging, quoting non-null entries and printing null ones bare. Example:
    * ["A", null] under key K gives K=["A",null]. A null list gives K=null.
    */
   private String makeArrayListLog(String listKey, ArrayList<String> list) {
	   StringBuilder sb = new StringBuilder();
	   sb.append(listKey);
	   if (list == null) {
		   sb.append("=null");
	   } else {
		   sb.append("=[");
		   for(int i=0; i < list.size(); i++) {
			   if (i != 0) {
				   sb.append(",");
			   }
			   String s = list.get(i);

			   if (s != null) {
				   sb.append("\"");
			   }
			   sb.append(s);
			   if (s != null) {
				   sb.append("\"");
			   }
		   }
		   sb.append("]");
	   }
	   return sb.toString();
   }

   /**
    * Launcherから呼び出された場合（アプリが使用するファンクションキーの設定の成否応答）
    * APIを実行したアプリに処理結果通知する。
    * サポート判定は完了しているので、ここで判定や実行キューは不要。
    */
   public void sendSetFunctionKeyAvailableResultToApp(Context context, Intent intent) {
	   Log.d(TAG, PREFIX + "sendSetFunctionKeyAvailableResultToApp()");

	   // Reads the launcher's reply keys, which the unsupported branch of
	   // setFunctionKeyAvailableToLauncher also fills. A missing result counts as false.
	   String packageName = intent.getStringExtra(EXTRA_KEY_CLIENT_NAME);
	   boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);

	   // APIコマンドを送信したアプリに結果通知
	   Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_AVAILABLE_RESULT");
       // 実行結果格納
       sendIntent.putExtra("PACKAGE_NAME", packageName);
       sendIntent.putExtra("RESULT", result);

       Log.i(TAG, PREFIX + "send SET_FUNCTION_KEY_AVAILABLE_RESULT: "
    		   + "PACKAGE_NAME=" + packageName + ","
    		   + "RESULT=" + result);

       context.sendBroadcast(sendIntent,
    		   "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
   }

   /**
    * Launcherから呼び出された場合（インストールされているファンクションキー対応アプリ一覧設定応答）
    * APIを実行したアプリに一覧を応答
    */
   public void sendFunctionAppListToApp(Context context, Intent intent) {
	   Log.d(TAG, PREFIX + "sendFunctionAppListToApp()");

	   String packageName = intent.getStringExtra(EXTRA_KEY_CLIENT_NAME);
	   boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);
	   // The unsupported fake reply carries no path, so FILE_PATH is null in that case.
	   String filePath = intent.getStringExtra(EXTRA_KEY_FILE_PATH);

	   // APIコマンドを送信したアプリに結果通知
	   Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.FUNCTION_APP_LIST");
       // パッケージ情報格納
       sendIntent.putExtra("PACKAGE_NAME", packageName);
       // 結果格納
       sendIntent.putExtra("RESULT", result);
       // ファイルパス格納
       sendIntent.putExtra("FILE_PATH", filePath);

       Log.i(TAG, PREFIX + "send FUNCTION_APP_LIST: "
    		   + "PACKAGE_NAME=" + packageName + ","
    		   + "RESULT=" + result + ","
    		   + "FILE_PATH=" + filePath);

       context.sendBroadcast(sendIntent,
    		   "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");

   }

   /**
    * Launcherから呼び出された場合（ファンクションキーにアプリを設定をする情報格納応答）
    * APIを実行したアプリに処理結果通知する。<br>
    * サポート判定は完了しているので、ここで判定や実行キューは不要。
    */
   public void sendSetFunctionKeyInfoResultToApp(Context context, Intent intent) {
	   Log.d(TAG, PREFIX + "sendSetFunctionKeyInfoResultToApp()");

	   String packageName = intent.getStringExtra(EXTRA_KEY_CLIENT_NAME);
	   boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);
	   // A missing key id is passed on to the app as -1.
	   int id = intent.getIntExtra(EXTRA_KEY_ID, -1);

	   // APIコマンドを送信したアプリに結果通知
	   Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_INFO_RESULT");
       // 実行結果格納
       sendIntent.putExtra("PACKAGE_NAME", packageName);
       sendIntent.putExtra("RESULT", result);
       sendIntent.putExtra("FUNCTION_KEY_ID", id);

       Log.i(TAG, PREFIX + "send SET_FUNCTION_KEY_INFO_RESULT: "
    		   + "PACKAGE_NAME=" + packageName + ","
    		   + "RESULT=" + result + ","
    		   + "FUNCTION_KEY_ID=" + id);

       context.sendBroadcast(sendIntent,
    		   "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
   }
}
