/*
 * Relays authentication traffic in both directions between the auth system and a single
 * custom-auth application. Each incoming intent is rebuilt with the receiving side's action and
 * extra-key spelling. Traffic bound for the app goes through sendBroadcastToApp, which targets the
 * package reported by AuthCustomManager and is skipped when none is set. The app's auth result
 * goes through sendBroadcastToSystem. On that result path, the app's per-function permission
 * strings are inverted into restriction strings by the three convert methods. The manager is a
 * stateless eager singleton, so its handlers may be called in any order.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.logic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.isdk.sdkservice.auth.custom.AuthCustomManager;
import jp.co.velralio.isdk.sdkservice.common.LogUtils;

/**
 * It is a main unit of auth custom feature.
 * Communication between the auth service and an authentication customized application is implemented centrally here.
 */
public class CustomLogicManager {

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking; the
     * object has no fields, so sharing it carries no state.
     */
    private static final CustomLogicManager instance = new CustomLogicManager();

    /**
     * Receivers of broadcasts sent to the custom app must hold this permission.
     */
    public static final String CUSTOM_LOGIC_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION";

    private final static String PREFIX = "LGC:MGR:";

    private static final String TAG = "SdkServ";

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private CustomLogicManager() {

    }

    public static CustomLogicManager getInstance() {
        return instance;
    }

    /**
     * Execute the processing which depends on the requestExternalAuth event. Send broadcast to application.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            it is received Intent
     */
    public void handleRequestExternalAuth(Context context, Intent intent) {
        Intent reqIntent;
        // Each camelCase extra from the system is copied under an upper-case key for the app, e.g.
        // userID becomes USER_ID. Absent extras are still put, with a null value.
        reqIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH");
        String reqID = intent.getStringExtra("requestID");
        reqIntent.putExtra("REQUEST_ID", reqID);
        String userID = intent.getStringExtra("userID");
        reqIntent.putExtra("USER_ID", userID);
        String password = intent.getStringExtra("password");
        reqIntent.putExtra("PASSWORD", password);
        String ext = intent.getStringExtra("extensionInfo");
        reqIntent.putExtra("EXTENSION_INFO", ext);
        String supplicantTermType = intent.getStringExtra("supplicantTermType");
        reqIntent.putExtra("SUPPLICANT_TERM_TYPE", supplicantTermType);
        String supplicantDevice = intent.getStringExtra("supplicantDevice");
        reqIntent.putExtra("SUPPLICANT_DEVICE", supplicantDevice);
        String supplicantRequestApplication = intent.getStringExtra("supplicantRequestApplication");
        reqIntent.putExtra("SUPPLICANT_REQUEST_APPLICATION",
                supplicantRequestApplication);
        // The user ID is masked with LogUtils, and the password and extension info are left out of
        // the log.
        Log.i(TAG, PREFIX + "handleRequestExternalAuth requestID:" + reqID
                + " userID[" + LogUtils.toMask(userID) + "]"
                + " supplicantTermType:" + supplicantTermType
                + " supplicantDevice:" + supplicantDevice
                + " supplicantRequestApplication:"
                + supplicantRequestApplication);
        // Silently dropped when no custom app package is known; see sendBroadcastToApp.
        sendBroadcastToApp(context, reqIntent);
    }

    /**
     * Execute the processing which depends on the resExternalAuth event. Send broadcast to the system.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            it is received Intent
     */
    public void handleResExternalAuth(Context context, Intent intent) {
        Intent outIntent;
        // Maps the app's upper-case keys back to the system's names, sometimes renamed, e.g.
        // FOLDER_AUTH_ID becomes folderPathId and OVERWRITE_EMAIL becomes emailWrite.
        outIntent = new Intent("jp.co.velralio.advop.auth.EXTERNAL_AUTH_RESULT");
        StringBuilder sb = new StringBuilder();
        String requestId = intent.getStringExtra("REQUEST_ID");
        outIntent.putExtra("requestID", requestId);
        // A missing RESULT is treated as a failed authentication.
        boolean result = intent.getBooleanExtra("RESULT", false);
        outIntent.putExtra("result", result);
        String error = intent.getStringExtra("ERROR");
        outIntent.putExtra("error", error);
        String userId = intent.getStringExtra("USER_ID");
        outIntent.putExtra("userID", userId);
        String password = intent.getStringExtra("PASSWORD");
        outIntent.putExtra("password", password);
        // Every overwrite flag defaults to true, so an app that omits an OVERWRITE_ extra asks for
        // that value to be written.
        boolean overwritePassword = intent.getBooleanExtra("OVERWRITE_PASSWORD", true);
        outIntent.putExtra("passwordWrite", overwritePassword);
        String userName = intent.getStringExtra("USER_NAME");
        outIntent.putExtra("userName", userName);
        boolean overwriteUserName = intent.getBooleanExtra("OVERWRITE_USER_NAME", true);
        outIntent.putExtra("userNameWrite", overwriteUserName);
        String displayName = intent.getStringExtra("DISPLAY_NAME");
        outIntent.putExtra("displayName", displayName);
        boolean overwriteDisplayName = intent.getBooleanExtra("OVERWRITE_DISPLAY_NAME", true);
        outIntent.putExtra("displayNameWrite", overwriteDisplayName );
        String serialId = intent.getStringExtra("SERIAL_ID");
        outIntent.putExtra("serialID", serialId);
        boolean overwriteSerialId = intent.getBooleanExtra("OVERWRITE_SERIAL_ID", true);
        outIntent.putExtra("serialIDWrite", overwriteSerialId);
        String email = intent.getStringExtra("EMAIL");
        outIntent.putExtra("email", email);
        boolean overwriteEmail = intent.getBooleanExtra("OVERWRITE_EMAIL", true);
        outIntent.putExtra("emailWrite", overwriteEmail);
        String FaxNumber = intent.getStringExtra("FAX_NUMBER");
        outIntent.putExtra("faxNumber", FaxNumber);
        boolean overwriteFaxNumber = intent.getBooleanExtra("OVERWRITE_FAX_NUMBER", true);
        outIntent.putExtra("faxNumberWrite", overwriteFaxNumber );
        String smbFolderPath = intent.getStringExtra("SMB_FOLDER_PATH");
        outIntent.putExtra("smbFolderPath" , smbFolderPath);
        boolean overWriteSmbFolderPath = intent.getBooleanExtra("OVERWRITE_SMB_FOLDER_PATH", true);
        outIntent.putExtra("smbFolderPathWrite", overWriteSmbFolderPath);
        String folderAuthId = intent.getStringExtra("FOLDER_AUTH_ID");
        outIntent.putExtra("folderPathId", folderAuthId);
        boolean overWriteFolderAuthId = intent.getBooleanExtra("OVERWRITE_FOLDER_AUTH_ID", true);
        outIntent.putExtra("folderPathIdWrite", overWriteFolderAuthId );
        String folderAuthPassword = intent.getStringExtra("FOLDER_AUTH_PASSWORD");
        outIntent.putExtra("folderPathPassword", folderAuthPassword);
        boolean overWriteFolderAuthPassword = intent.getBooleanExtra("OVERWRITE_FOLDER_AUTH_PASSWORD", true);
        outIntent.putExtra("folderPathPasswordWrite", overWriteFolderAuthPassword );
        // Billing code and label are passed through without any overwrite flag.
        String billingCode = intent.getStringExtra("BILLING_CODE");
        outIntent.putExtra("billingCode", billingCode);
        String billingCodeLabel = intent.getStringExtra("BILLING_CODE_LABEL");
        outIntent.putExtra("billingCodeLabel", billingCodeLabel);

        // 許可情報を制限情報に変換して設定
        String permCopy = intent.getStringExtra("COPIER_PERMISSION");
        // The app sends permitted levels, and the system receives the inverted value. For example,
        // COPIER_PERMISSION twocolor yields restrictedFuncCopy autocolor, and a missing permission
        // yields all.
        outIntent.putExtra("restrictedFuncCopy", convertCopierPermissionToRestrictedFunc(permCopy));
        String permDocument = intent.getStringExtra("DOCUMENT_SERVER_PERMISSION");
        outIntent.putExtra("restrictedFuncDocumentServer", convertPermissionToRestrictedFunc(permDocument));
        String permScanner = intent.getStringExtra("SCANNER_PERMISSION");
        outIntent.putExtra("restrictedFuncScanner", convertPermissionToRestrictedFunc(permScanner));
        String permFax = intent.getStringExtra("FAX_PERMISSION");
        outIntent.putExtra("restrictedFuncFax", convertPermissionToRestrictedFunc(permFax));
        String permPrinter = intent.getStringExtra("PRINTER_PERMISSION");
        outIntent.putExtra("restrictedFuncPrinter", convertPrinterPermissionToRestrictedFunc(permPrinter));
        String permBrowser = intent.getStringExtra("BROWSER_PERMISSION");
        outIntent.putExtra("restrictedFuncBrowser", convertPermissionToRestrictedFunc(permBrowser));
        ArrayList<String> disableAppList = intent.getStringArrayListExtra("DISABLE_APP_LIST");
        // Passed through as given, including null when the extra is absent.
        outIntent.putExtra("disable_app_list", disableAppList);

        // SDKJアプリケーションの許可情報リストを制限情報に変換して設定
        try {
            // The unchecked cast only verifies that the extra is a HashMap. A non-String value
            // inside it fails later, when passed to the converter in the loop, which also raises
            // ClassCastException. Either way restrictedSdkjApplication is then not put at all,
            // while an absent extra sends an empty map.
            HashMap<String, String> sdkjPermList = (HashMap<String, String>)intent.getSerializableExtra("SDKJ_APPLICATION_PERMISSIONS");
            HashMap<String, String> sdkjRestList = new HashMap<String, String>();
            if (sdkjPermList != null) {
                for(Map.Entry<String, String> entry : sdkjPermList.entrySet()) {
                    // Keys are kept as given, and each value goes through the general converter:
                    // all gives none, anything else gives all.
                    sdkjRestList.put(entry.getKey(), convertPermissionToRestrictedFunc(entry.getValue()));
                }
            }
            outIntent.putExtra("restrictedSdkjApplication", sdkjRestList);
            Log.d(TAG, PREFIX + "SDKJR:" + sdkjRestList);
        } catch(ClassCastException e) {
            Log.w(TAG, PREFIX, e);
        }


        String priorityFunctionId = null;
        // Forwarded only when present; otherwise the extra is left off the intent and the log
        // shows PFI:null.
        if (intent.hasExtra("PRIORITY_FUNCTION_ID")) {
            priorityFunctionId = intent.getStringExtra("PRIORITY_FUNCTION_ID");
            outIntent.putExtra("priorityFunctionId", priorityFunctionId);
        }

        // ログ出力
        sb.append("OWP:" + overwritePassword + " OWUN:" +
                overwriteUserName + " OWDN:" + overwriteDisplayName + " OWSI:" +
                overwriteSerialId + " OWE:" + overwriteEmail + " OWFN:" +
                overwriteFaxNumber + " OWSFP:" + overWriteSmbFolderPath +
                " OWFAI:" + overWriteFolderAuthId + " OWFAP:" + overWriteFolderAuthPassword +
                " PFI:" + priorityFunctionId +
                " CP:" + permCopy +
                " DP:" + permDocument +
                " FP:" + permFax +
                " PP:" + permPrinter +
                " SP:" + permScanner +
                " BP:" + permBrowser +
                " RFC:" + convertCopierPermissionToRestrictedFunc(permCopy) +
                " RFD:" + convertPermissionToRestrictedFunc(permDocument) +
                " RFF:" + convertPermissionToRestrictedFunc(permFax) +
                " RFP:" + convertPrinterPermissionToRestrictedFunc(permPrinter) +
                " RFS:" + convertPermissionToRestrictedFunc(permScanner) +
                " RFB:" + convertPermissionToRestrictedFunc(permBrowser) +
                " DAL:" + disableAppList
        );

        // ロールタイプ
        if (intent.hasExtra("ROLE_TYPE")) {
            // Role types are forwarded and logged only when the app sent ROLE_TYPE.
            ArrayList<String> roleType = intent.getStringArrayListExtra("ROLE_TYPE");
            outIntent.putExtra("roleType", roleType);

            sb.append(" RTP:" + roleType);
        }

        // Only the request ID is logged at info level; the detailed flag and permission summary
        // goes to debug.
        Log.i(TAG, PREFIX + "handleResExternalAuth RID:" + requestId);
        Log.d(TAG, PREFIX + sb);
        // Unlike the app path, this is sent unconditionally, gated only by the auth command
        // permission.
        sendBroadcastToSystem(context, outIntent);
    }

    /**
     * Execute the processing which depends on the notifyAcceptExternalAuthResult event. Send broadcast to application.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            it is received Intent
     */
    public void handleExternalAuthResultAccepted(Context context,
                                                 Intent intent) {
        Intent outIntent;
        outIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT");
        // The result flag, false when missing, is the only value forwarded to the app; failReason
        // is logged but not copied onto the outgoing intent.
        boolean result = intent.getBooleanExtra("result", false);
        outIntent.putExtra("RESULT", result);
        String failReason = intent.getStringExtra("failReason");
        Log.i(TAG, PREFIX + "handleExternalAuthResultAccepted result:" + result + " failReason:" + failReason);
        sendBroadcastToApp(context, outIntent);
    }

    /**
     * Execute the processing which depends on the getAclList event. Send broadcast to the system.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            it is received Intent
     */
    public void handleGetAclList(Context context, Intent intent) {
        Intent reqIntent;
        // Only REQUEST_ID and LANGUAGE are copied, under the same keys. The request goes straight
        // through the context with no target package or receiver permission, unlike
        // sendBroadcastToSystem.
        reqIntent = new Intent("jp.co.velralio.advop.auth.GET_ACL_LIST");
        String requestId = intent.getStringExtra("REQUEST_ID");
        reqIntent.putExtra("REQUEST_ID", requestId);
        String language = intent.getStringExtra("LANGUAGE");
        reqIntent.putExtra("LANGUAGE", language);
        context.sendBroadcast(reqIntent);
        Log.i(TAG, PREFIX + "handleGetAclList RID:" + requestId + " LANG:" + language);
    }

    /**
     * Execute the processing which depends on the getAclList result. Send broadcast to application.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            it is received Intent
     */
    public void handleGetAclListResult(Context context, Intent intent) {
        Intent outIntent;
        outIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.logic.GET_ACL_LIST_RESULT");
        String requestId = intent.getStringExtra("REQUEST_ID");
        // REQUEST_ID is echoed unchanged to the app alongside the ACL data.
        outIntent.putExtra("REQUEST_ID", requestId);
        try {
            // If ACL_INFO is not a HashMap, a warning is logged and the result is still sent, only
            // without ACL_INFO. The inner maps are not checked by this cast.
            HashMap<String, HashMap<String, String>> aclInfo = (HashMap<String, HashMap<String, String>>)intent.getSerializableExtra("ACL_INFO");
            outIntent.putExtra("ACL_INFO", aclInfo);
        } catch(ClassCastException e) {
            Log.w(TAG, PREFIX, e);
        }

        Log.i(TAG, PREFIX + "handleGetAclListResult RID:" + requestId);
        sendBroadcastToApp(context, outIntent);
    }

    /**
     * Send broadcast to the application.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            broadcast
     */
    private void sendBroadcastToApp(Context context, Intent intent) {
        // The package is looked up on every send, so a change in AuthCustomManager applies to the
        // next broadcast. A null or empty name discards the intent; otherwise it is limited to
        // that package and to receivers holding CUSTOM_LOGIC_EVENT_PERMISSION.
        String packageName = AuthCustomManager.getInstance().getAuthCustomAppPackage();
        if ((packageName == null) || (packageName.equals(""))) {
            Log.d(TAG, PREFIX + "there is no auth custom app.");
        } else {
            intent.setPackage(packageName);
            context.sendBroadcast(intent, CUSTOM_LOGIC_EVENT_PERMISSION);
        }
    }

    /**
     * Send broadcast to system.
     *
     * @param context
     *            when Service needs Context object.
     * @param intent
     *            broadcast
     */
    private void sendBroadcastToSystem(Context context, Intent intent) {
        // Not limited to a package: any receiver holding the auth command permission gets the
        // broadcast.
        context.sendBroadcast(intent,
                "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION");
    }


    /**
     * 複写許可情報を権限情報に変換
     *
     * all => none
     * autocolor => fullcolor
     * twocolor => autocolor
     * singlecolor => twocolor
     * monochro => singlecolor
     * それ以外 => all
     *
     * @param perm 複写許可情報
     * @return 権限情報
     */
    private String convertCopierPermissionToRestrictedFunc(String perm) {
        // Each known level shifts one step along the list, e.g. monochro gives singlecolor and
        // autocolor gives fullcolor. Null, unknown values and different letter case all give all.
        if (perm == null) {
            return "all";
        }
        if (perm.equals("all")) {
            return "none";
        } else if (perm.equals("autocolor")) {
            return "fullcolor";
        } else if (perm.equals("twocolor")) {
            return "autocolor";
        } else if (perm.equals("singlecolor")) {
            return "twocolor";
        } else if (perm.equals("monochro")) {
            return "singlecolor";
        } else {
            return "all";
        }
    }

    /**
     * プリンタ許可情報を権限情報に変換
     *
     * all => none
     * twocolor => color
     * monochro => twocolor
     * それ以外 => all
     *
     * @param perm プリンタ許可情報
     * @return 権限情報
     */
    private String convertPrinterPermissionToRestrictedFunc(String perm) {
        // Same scheme with fewer levels: monochro gives twocolor and twocolor gives color. Null or
        // any other value, matched case-sensitively, gives all.
        if (perm == null) {
            return "all";
        }
        if (perm.equals("all")) {
            return "none";
        } else if (perm.equals("twocolor")) {
            return "color";
        } else if (perm.equals("monochro")) {
            return "twocolor";
        } else {
            return "all";
        }
    }

    /**
     * その他、一般の許可情報を権限情報に変換
     *
     * all => none
     * それ以外 => all
     *
     * @param perm 許可情報
     * @return 権限情報
     */
    private String convertPermissionToRestrictedFunc(String perm) {
        // Used for the document server, scanner, fax, browser and SDKJ entries. Only the exact
        // string all becomes none; null or anything else becomes all.
        if (perm == null) {
            return "all";
        }
        if (perm.equals("all")) {
            return "none";
        }
        return "all";
    }
}
