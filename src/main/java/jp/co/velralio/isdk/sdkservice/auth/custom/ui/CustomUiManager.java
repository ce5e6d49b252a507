/*
 * Relays authentication traffic between the system-side auth component and one custom UI
 * application by rebroadcasting intents. Each handler reads the extras of an incoming intent and
 * copies them into a new intent with a different action and renamed keys. App-facing keys are
 * upper-case, while system-facing keys are camelCase or snake_case. The handler then logs and
 * sends the new intent through sendBroadcastToApp or sendBroadcastToSystem. Only the auth-state
 * and screen-restriction notifications also cache their values in this singleton. The two
 * synchronous get handlers read that cache back into a caller's Bundle and report RESULT false
 * until the matching notification has arrived.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.velralio.isdk.sdkservice.auth.custom.AuthCustomManager;
import jp.co.velralio.isdk.sdkservice.common.LogUtils;

/**
 * Process-wide singleton. Most handlers only translate one intent into another; the exceptions are
 * the two notification handlers that write authServiceState and authScreenDisplayStatus, and the
 * two get handlers that read them.
 */
public class CustomUiManager {

    /**
     * Prepended to every log message from this class, so its lines can be filtered under the
     * shared TAG.
     */
    private static final String PREFIX = "CUI:MGR:";
    private static final String TAG = "SdkServ";

    /**
     * Broadcast intent(Broadcast)
     * <p>
     * Permission for custom ui event intent<br>
     * Path: FROM:SdkService TO:Custom Application
     * <p>
     */
    public static final String EVENT_PERMISSON = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    /**
     * Created eagerly during class initialization, so getInstance never returns null and the
     * private constructor runs exactly once.
     */
    private static final CustomUiManager instance = new CustomUiManager();
    /**
     * Last auth state received through handleAuthServiceStateChanged; handleGetAuthServiceState
     * checks its init flag before returning any field.
     */
    private AuthServiceState authServiceState;
    /**
     * Holds the restrict and oneshot-restrict flags written by
     * handleAuthScreenRestrictStatusChanged; handleGetRestrictDispAuthScreenStatus reads the
     * restrict flag only.
     */
    private AuthScreenRestrictStatus authScreenDisplayStatus;

    /**
     * Both holders exist from the start, so the get handlers test isInit() rather than null before
     * answering.
     */
    private CustomUiManager() {
        authServiceState = new AuthServiceState();
        authScreenDisplayStatus = new AuthScreenRestrictStatus();
    }

    public static CustomUiManager getInstance() {
        return instance;
    }

    /**
     * Caches a system auth-state notification and forwards it to the custom app. For each field
     * the handler reads the extra, stores it in authServiceState, then puts it into the outgoing
     * intent, so a later handleGetAuthServiceState returns the same values the broadcast carried.
     * Fields the system did not send come back as null from getStringExtra and overwrite any
     * earlier value.
     */
    public void handleAuthServiceStateChanged(Context context, Intent intent) {
        //
        // updating auth service state
        //
        authServiceState.setInit(true);

        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED");

        String state = intent.getStringExtra("state");
        authServiceState.setState(state);
        newIntent.putExtra("STATE", authServiceState.getState());

        String trigger = intent.getStringExtra("trigger");
        authServiceState.setTrigger(trigger);
        newIntent.putExtra("TRIGGER", trigger);

        String userID = intent.getStringExtra("userID");
        authServiceState.setUserID(userID);
        newIntent.putExtra("USER_ID", userID);

        String userName = intent.getStringExtra("userName");
        authServiceState.setUserName(userName);
        newIntent.putExtra("USER_NAME", userName);

        String errorCode = intent.getStringExtra("errorCode");
        authServiceState.setErrorCode(errorCode);
        newIntent.putExtra("ERROR_CODE", errorCode);

        // Restricted-function strings are not forwarded as is: each passes through a static
        // AuthServiceState converter, and only the converted permission goes out. Copier and
        // printer have their own converters; document server, scanner, fax and browser share
        // convertRestrictedFucnToPermission.
        String restrictedFuncCopy = intent.getStringExtra("restrictedFuncCopy");
        authServiceState.setCopierPermission(AuthServiceState
                .convertCopierRestrictedFucnToPermission(restrictedFuncCopy));
        newIntent.putExtra("COPIER_PERMISSION", authServiceState.getCopierPermission());

        String restrictedFuncDocumencServer = intent
                .getStringExtra("restrictedFuncDocumentServer");
        authServiceState.setDocumentServerPermission(AuthServiceState
                .convertRestrictedFucnToPermission(restrictedFuncDocumencServer));
        newIntent.putExtra("DOCUMENT_SERVER_PERMISSION",
                authServiceState.getDocumentServerPermission());

        String restrictedFuncPrinter = intent.getStringExtra("restrictedFuncPrinter");
        authServiceState.setPrinterPermission(AuthServiceState
                .convertPrinterRestrictedFucnToPermission(restrictedFuncPrinter));
        newIntent.putExtra("PRINTER_PERMISSION", authServiceState.getPrinterPermission());

        String restrictedFuncScanner = intent.getStringExtra("restrictedFuncScanner");
        authServiceState.setScannerPermission(AuthServiceState
                .convertRestrictedFucnToPermission(restrictedFuncScanner));
        newIntent.putExtra("SCANNER_PERMISSION", authServiceState.getScannerPermission());

        String restrictedFuncFax = intent.getStringExtra("restrictedFuncFax");
        authServiceState.setFaxPermission(AuthServiceState
                .convertRestrictedFucnToPermission(restrictedFuncFax));
        newIntent.putExtra("FAX_PERMISSION", authServiceState.getFaxPermission());

        String restrictedFuncBrowser = intent.getStringExtra("restrictedFuncBrowser");
        authServiceState.setBrowserPermission(AuthServiceState
                .convertRestrictedFucnToPermission(restrictedFuncBrowser));
        newIntent.putExtra("BROWSER_PERMISSION", authServiceState.getBrowserPermission());

        // From here on, the admin permissions, the supplicant fields and the logout reason are
        // stored and forwarded exactly as received, with no conversion.
        String machineAdminPermission = intent.getStringExtra("machineAdminPermission");
        authServiceState.setMachineAdminPermission(machineAdminPermission);
        newIntent.putExtra("MACHINE_ADMIN_PERMISSION",
                authServiceState.getMachineAdminPermission());

        String userAdminPermission = intent.getStringExtra("userAdminPermission");
        authServiceState.setUserAdminPermission(userAdminPermission);
        newIntent.putExtra("USER_ADMIN_PERMISSION", authServiceState.getUserAdminPermission());

        String documentAdminPermission = intent.getStringExtra("documentAdminPermission");
        authServiceState.setDocumentAdminPermission(documentAdminPermission);
        newIntent.putExtra("DOCUMENT_ADMIN_PERMISSION",
                authServiceState.getDocumentAdminPermission());

        String networkAdminPermission = intent.getStringExtra("networkAdminPermission");
        authServiceState.setNetworkAdminPermission(networkAdminPermission);
        newIntent.putExtra("NETWORK_ADMIN_PERMISSION",
                authServiceState.getNetworkAdminPermission());

        String supervisorPermission = intent.getStringExtra("supervisorPermission");
        authServiceState.setSupervisorPermission(supervisorPermission);
        newIntent.putExtra("SUPERVISOR_PERMISSION", authServiceState.getSupervisorPermission());

        String certificateUserPermission = intent.getStringExtra("certificateUserPermission");
        authServiceState.setCertificateUesrPermission(certificateUserPermission);
        newIntent.putExtra("CERTIFICATE_USER_PERMISSION",
                authServiceState.getCertificateUesrPermission());

        String supplicantTerm = intent.getStringExtra("supplicantTermType");
        authServiceState.setSupplicantTerm(supplicantTerm);
        newIntent.putExtra("SUPPLICANT_TERM_TYPE", supplicantTerm);

        String supplicantDevice = intent.getStringExtra("supplicantDevice");
        authServiceState.setSupplicantDevice(supplicantDevice);
        newIntent.putExtra("SUPPLICANT_DEVICE", supplicantDevice);

        String supplicantRequestApplication = intent
                .getStringExtra("supplicantRequestApplication");
        authServiceState.setSupplicantRequestApplicaton(supplicantRequestApplication);
        newIntent.putExtra("SUPPLICANT_REQUEST_APPLICATION", supplicantRequestApplication);

        String logoutFailedReason = intent.getStringExtra("logoutFailedReason");
        authServiceState.setLogoutFailedReason(logoutFailedReason);
        newIntent.putExtra("LOGOUT_FAILED_REASON", logoutFailedReason);

        // The colour-mode permissions are derived from the same restrictedFuncCopy and
        // restrictedFuncPrinter strings read above, using separate converters. Those locals
        // therefore have to stay in scope until this point.
        authServiceState.setCopierColorModePermission(AuthServiceState
                .convertCopierRestrictedFucnToColorModePermission(restrictedFuncCopy));
        newIntent.putExtra("COPIER_COLOR_MODE_PERMISSION",
                authServiceState.getCopierColorModePermission());

        authServiceState.setPrinterColorModePermission(AuthServiceState
                .convertPrinterRestrictedFucnToColorModePermission(restrictedFuncPrinter));
        newIntent.putExtra("PRINTER_COLOR_MODE_PERMISSION",
                authServiceState.getPrinterColorModePermission());

        //
        // sending broadcast
        //
        Log.i(TAG, PREFIX + "handleAuthServiceStateChanged" + " state:" + authServiceState.getState()
                + " trigger:" + authServiceState.getTrigger() + " userID["
                + LogUtils.toMask(authServiceState.getUserID()) + "]");
        // Debug-level detail; each label precedes the getter of the same field in the order the
        // setters above ran.
        Log.d(TAG, PREFIX + "userName:****"
                + " userID[" + authServiceState.getUserID() + "]"
                + " error:" + authServiceState.getErrorCode()
                + " CP:" + authServiceState.getCopierPermission()
                + " DSD:" + authServiceState.getDocumentServerPermission()
                + " FP:" + authServiceState.getFaxPermission()
                + " PP:" + authServiceState.getPrinterPermission()
                + " SP:" + authServiceState.getScannerPermission()
                + " BP:" + authServiceState.getBrowserPermission()
                + " MAP:" + authServiceState.getMachineAdminPermission()
                + " UAP:" + authServiceState.getUserAdminPermission()
                + " DAP:" + authServiceState.getDocumentAdminPermission()
                + " NAP:" + authServiceState.getNetworkAdminPermission()
                + " CUP:" + authServiceState.getCertificateUesrPermission()
                + " SVP:" + authServiceState.getSupervisorPermission()
                + " sT:" + authServiceState.getSupplicantTerm()
                + " sD:" + authServiceState.getSupplicantDevice()
                + " sRA:" + authServiceState.getSupplicantRequestApplicaton()
                + " LFR:" + authServiceState.getLogoutFailedReason());
        Log.d(TAG, PREFIX + "CCMP:"
                + authServiceState.getCopierColorModePermission() + " PCMD:"
                + authServiceState.getPrinterColorModePermission());
        // The map extra is cast without a type check on its keys and values. A ClassCastException
        // raised either by the cast or inside the converter is caught and only logged. In that
        // case setSdkjApplicationPermissions is skipped, so the cache keeps its previous map and
        // the broadcast lacks SDKJ_APPLICATION_PERMISSIONS.
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> restrictedExtApplication = (HashMap<String, String>) intent
                    .getSerializableExtra("restrictedExtApplication");
            HashMap<String, String> sdkjApplicationPermissions = AuthServiceState
                    .convertSdkjRestrictionToPermission(restrictedExtApplication);
            authServiceState.setSdkjApplicationPermissions(sdkjApplicationPermissions);
            newIntent.putExtra("SDKJ_APPLICATION_PERMISSIONS", (Serializable) sdkjApplicationPermissions);
        } catch (ClassCastException e) {
            Log.w(TAG, PREFIX + "ClassCastException");
        }
        // Sent whether or not the map step succeeded, so the app always receives the other fields.
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Synchronous counterpart of the state broadcast: it fills the caller-supplied Bundle instead
     * of sending anything. Before the first state-change notification only RESULT false is
     * written. After it, every cached field is written with the same upper-case keys as the
     * broadcast, followed by RESULT true.
     */
    public void handleGetAuthServiceState(Context context, Intent intent, Bundle result) {
        Log.i(TAG, PREFIX + "handleGetAuthServiceState");

        if (authServiceState.isInit() == false) {
            Log.i(TAG, PREFIX + "authServiceState is not initialized.");
            result.putBoolean("RESULT", false);
        } else {
            result.putString("STATE", authServiceState.getState());
            result.putString("TRIGGER", authServiceState.getTrigger());
            result.putString("USER_ID", authServiceState.getUserID());
            result.putString("USER_NAME", authServiceState.getUserName());
            result.putString("ERROR_CODE", authServiceState.getErrorCode());
            result.putString("COPIER_PERMISSION", authServiceState.getCopierPermission());
            result.putString("DOCUMENT_SERVER_PERMISSION",
                    authServiceState.getDocumentServerPermission());
            result.putString("FAX_PERMISSION", authServiceState.getFaxPermission());
            result.putString("SCANNER_PERMISSION", authServiceState.getScannerPermission());
            result.putString("PRINTER_PERMISSION", authServiceState.getPrinterPermission());
            result.putString("BROWSER_PERMISSION", authServiceState.getBrowserPermission());
            result.putString("MACHINE_ADMIN_PERMISSION",
                    authServiceState.getMachineAdminPermission());
            result.putString("USER_ADMIN_PERMISSION", authServiceState.getUserAdminPermission());
            result.putString("DOCUMENT_ADMIN_PERMISSION",
                    authServiceState.getDocumentAdminPermission());
            result.putString("NETWORK_ADMIN_PERMISSION",
                    authServiceState.getNetworkAdminPermission());
            result.putString("CERTIFICATE_USER_PERMISSION",
                    authServiceState.getCertificateUesrPermission());
            result.putString("SUPERVISOR_PERMISSION", authServiceState.getSupervisorPermission());
            result.putString("SUPPLICANT_TERM_TYPE", authServiceState.getSupplicantTerm());
            result.putString("SUPPLICANT_DEVICE", authServiceState.getSupplicantDevice());
            result.putString("SUPPLICANT_REQUEST_APPLICATION",
                    authServiceState.getSupplicantRequestApplicaton());
            result.putString("LOGOUT_FAILED_REASON", authServiceState.getLogoutFailedReason());
            // The map and the two colour-mode values go in through putSerializable, so readers
            // must use getSerializable for these three keys rather than getString.
            result.putSerializable("SDKJ_APPLICATION_PERMISSIONS",
                    authServiceState.getSdkjApplicationPermissions());
            result.putSerializable("COPIER_COLOR_MODE_PERMISSION",
                    authServiceState.getCopierColorModePermission());
            result.putSerializable("PRINTER_COLOR_MODE_PERMISSION",
                    authServiceState.getPrinterColorModePermission());
            result.putBoolean("RESULT", true);
        }
    }

    /**
     * Turns the custom app's login request into the system's internal-auth request, renaming
     * USER_ID, PASSWORD and EXTENSION_INFO to camelCase keys. Those three keys are always put,
     * null if the app omitted them.
     */
    public void handleReqLogin(Context context, Intent intent) {
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.REQUEST_INTERNAL_AUTH");

        String userId = intent.getStringExtra("USER_ID");
        String password = intent.getStringExtra("PASSWORD");
        String extensionInfo = intent.getStringExtra("EXTENSION_INFO");

        newIntent.putExtra("userID", userId);
        newIntent.putExtra("password", password);
        newIntent.putExtra("extensionInfo", extensionInfo);
        // AUTH_DEVICE is copied only when the app included the key, so otherwise the system intent
        // carries no auth_device key at all. Note the snake_case name, unlike the other keys here.
        if (intent.hasExtra("AUTH_DEVICE")) {
            String authDevice = intent.getStringExtra("AUTH_DEVICE");
            newIntent.putExtra("auth_device", authDevice);
            Log.i(TAG, PREFIX + "auth_device[" + authDevice + "]");
        }

        // The user ID is passed through LogUtils.toMask before logging, and the password is never
        // logged.
        Log.i(TAG, PREFIX + "handleReqLogin userID[" + LogUtils.toMask(userId) + "]");
        //
        // sending broadcast
        //
        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Forwards the system's login result to the app. A missing result extra counts as false, and
     * failReason is logged but not forwarded, so the app receives only RESULT.
     */
    public void handleInternalAuthResult(Context context, Intent intent) {
        Intent newIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN");

        boolean result = intent.getBooleanExtra("result", false);
        newIntent.putExtra("RESULT", result);
        String failReason = intent.getStringExtra("failReason");
        Log.i(TAG, PREFIX + "handleRequestInternalAuthResult" + " result:" + result + " failReason:"
                + failReason);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * The cancel request carries no data; the incoming intent is not read.
     */
    public void handleReqCancelLogin(Context context, Intent intent) {
        Log.i(TAG, PREFIX + "handleReqCancelLogin");
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.CANCEL_REQUEST_INTERNAL_AUTH");
        //
        // sending broadcast
        //
        sendBroadcastToSystem(context, newIntent);

    }

    /**
     * Same pattern as handleInternalAuthResult, for the cancel outcome: result defaults to false
     * and failReason stays in the log.
     */
    public void handleCancelRequsetInternalAuthResult(Context context, Intent intent) {
        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_CANCEL_LOGIN");

        boolean result = intent.getBooleanExtra("result", false);
        newIntent.putExtra("RESULT", result);
        String failReason = intent.getStringExtra("failReason");
        Log.i(TAG, PREFIX + "handleCancelRequsetInternalAuthResult" + " result:" + result
                + " failReason:" + failReason);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * The logout request is sent with no extras; the incoming intent is not read.
     */
    public void handleReqLogout(Context context, Intent intent) {
        Log.i(TAG, PREFIX + "handleReqLogout");
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.REQUEST_INTERNAL_AUTH_LOGOUT");

        //
        // sending broadcast
        //
        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Logout outcome to the app: RESULT only, defaulting to false, with failReason logged.
     */
    public void handleLogoutResult(Context context, Intent intent) {
        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGOUT");

        boolean result = intent.getBooleanExtra("result", false);
        newIntent.putExtra("RESULT", result);
        String failReason = intent.getStringExtra("failReason");
        Log.i(TAG, PREFIX + "handleLogoutResult" + " result:" + result + " failReason:"
                + failReason);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Asks the custom app to show or hide the additional-auth dialog. A missing display extra
     * means false, that is, hide. The app's reply, handled by handleResDispAdditionalAuthDialog,
     * carries the request ID back to the system under REQUEST_ID.
     */
    public void handleDisplayCustomDialog(Context context, Intent intent) {
        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_REQ_DISP_ADDITIONAL_AUTH_DIALOG");

        String requestID = intent.getStringExtra("requestID");
        newIntent.putExtra("REQUEST_ID", requestID);
        boolean display = intent.getBooleanExtra("display", false);
        newIntent.putExtra("DISPLAY", display);
        String dialogType = intent.getStringExtra("dialogType");
        newIntent.putExtra("DIALOG_TYPE", dialogType);
        String extensionMessage = intent.getStringExtra("extensionMessage");
        newIntent.putExtra("EXTENSION_MESSAGE", extensionMessage);
        Log.i(TAG, PREFIX + "handleDisplayCustomDialog" + " requestID[" + requestID + "] display["
                + display + "] dialogType[" + dialogType + "] extensionMessage["
                + extensionMessage + "]");

        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Returns what the user entered in the custom dialog to the system, mapping each upper-case
     * key to its system name (INPUT_PIN becomes inputPIN, INPUT_USER_ID becomes inputUserID).
     */
    public void handleResDispAdditionalAuthDialog(Context context, Intent intent) {
        Intent newIntent = new Intent(
                "jp.co.velralio.advop.auth.RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG");

        String requestID = intent.getStringExtra("REQUEST_ID");
        newIntent.putExtra("requestID", requestID);
        String dialogType = intent.getStringExtra("DIALOG_TYPE");
        newIntent.putExtra("dialogType", dialogType);
        String dialogCommand = intent.getStringExtra("DIALOG_COMMAND");
        newIntent.putExtra("dialogCommand", dialogCommand);
        String inputUserId = intent.getStringExtra("INPUT_USER_ID");
        newIntent.putExtra("inputUserID", inputUserId);
        String inputPassword = intent.getStringExtra("INPUT_PASSWORD");
        newIntent.putExtra("inputPassword", inputPassword);
        String inputPin = intent.getStringExtra("INPUT_PIN");
        newIntent.putExtra("inputPIN", inputPin);
        String inputExtension = intent.getStringExtra("INPUT_EXTENSION");
        newIntent.putExtra("inputExtension", inputExtension);

        // The user ID, password, PIN and extension are logged as fixed asterisks, never as their
        // values.
        Log.i(TAG, PREFIX + "handleResDispAdditionalAuthDialog" + " requestID[" + requestID
                + "] dialogType[" + dialogType + "] dialogCommand[" + dialogCommand
                + "]userID[****] inputPassword[****] inputPIN[****] inputExtension[****]");

        //
        // sending broadcast
        //
        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * The system's acknowledgement of the dialog input, forwarded to the app as RESULT only (false
     * when absent).
     */
    public void handleReturnInputDataFromCustomDialogResponse(Context context, Intent intent) {
        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ACCEPT_ADDITIONAL_AUTH_PARAM");

        boolean result = intent.getBooleanExtra("result", false);
        newIntent.putExtra("RESULT", result);
        String failReason = intent.getStringExtra("failReason");
        Log.i(TAG, PREFIX + "handleReturnInputDataFromCustomDialogResponse" + " result:" + result
                + " failReason:" + failReason);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Reads the extras as a Bundle so that absent keys can be detected with containsKey instead of
     * being replaced by defaults. A missing key is simply left out of the outgoing intent. Unlike
     * the other handlers, nothing is broadcast when the incoming intent has no extras at all.
     */
    public void handleAuthButtonPressEvent(Context context, Intent intent) {
        Intent newIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED");

        Bundle info = intent.getExtras();
        String buttonType = null;
        boolean logoutConfirm = false;

        if (info == null) {
            Log.w(TAG, PREFIX + "bundle is null");
        } else {
            if (info.containsKey("buttonType")) {
                buttonType = info.getString("buttonType");
                newIntent.putExtra("BUTTON_TYPE", buttonType);
            } else {
                Log.w(TAG, PREFIX + "buttonType is not contained");
            }
            if (info.containsKey("logoutConfirm")) {
                logoutConfirm = info.getBoolean("logoutConfirm");
                newIntent.putExtra("LOGOUT_CONFIRM", logoutConfirm);
            } else {
                Log.w(TAG, PREFIX + "logoutConfirm is not contained");
            }
            Log.i(TAG, PREFIX + "handleAuthButtonPressEvent" + " buttonType:" + buttonType + "logoutConfirm:" + logoutConfirm);
            sendBroadcastToApp(context, newIntent);
        }
    }

    /**
     * Caches the restriction flags, then forwards them. A missing restrict or
     * oneshot_auth_screen_restrict extra is stored and sent as false. Marking init first means a
     * later handleGetRestrictDispAuthScreenStatus will answer even if both extras were absent.
     */
    public void handleAuthScreenRestrictStatusChanged(Context context, Intent intent) {
        authScreenDisplayStatus.setInit(true);

        boolean display = intent.getBooleanExtra("restrict", false);
        authScreenDisplayStatus.setRestrict(display);
        boolean oneshotAuthScreenRestrict = intent.getBooleanExtra("oneshot_auth_screen_restrict", false);
        authScreenDisplayStatus.setOneshotAuthScreenRestrict(oneshotAuthScreenRestrict);

        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN");
        newIntent.putExtra("RESTRICT", authScreenDisplayStatus.isRestrict());
        newIntent.putExtra("ONESHOT_AUTH_SCREEN_RESTRICT", oneshotAuthScreenRestrict);
        Log.i(TAG, PREFIX + "handleAuthScreenRestrictStatusChanged"
                + " restrict:" + display + " oneshotRestrict:" + oneshotAuthScreenRestrict);
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Synchronous query against the cache. Before the first restriction notification it writes
     * RESULT false only; after it, RESTRICT and RESULT true. The cached oneshot flag is not
     * returned here.
     */
    public void handleGetRestrictDispAuthScreenStatus(Context context, Intent intent, Bundle result) {
        if (authScreenDisplayStatus.isInit() == false) {
            Log.i(TAG, PREFIX + "restrictDispAuthScreenStatus is not initialized.");
            result.putBoolean("RESULT", false);
        } else {
            result.putBoolean("RESTRICT", authScreenDisplayStatus.isRestrict());
            result.putBoolean("RESULT", true);
            Log.i(TAG, PREFIX + "handleGetRestrictDispAuthScreenStatus"
                    + " restrict:" + authScreenDisplayStatus.isRestrict());
        }
    }

    /**
     * Reports to the system whether the custom app's auth screen is shown; DISP_STATE defaults to
     * false when missing.
     */
    public void handleNotifyAuthScreenDispStatus(Context context, Intent intent) {
        boolean dispState = intent.getBooleanExtra("DISP_STATE", false);

        Intent newIntent = new Intent("jp.co.velralio.advop.auth.NOTIFY_AUTH_SCREEN_DISP_STATE");
        newIntent.putExtra("dispState", dispState);
        Log.i(TAG, PREFIX + "handleNotifyAuthScreenDispStatus" + "dispState:" + dispState);
        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Forwards a billing-code change from the app to the system. The code and its label are logged
     * only at debug level.
     */
    public void handleReqChangeBillingCode(Context context, Intent intent) {
        String billingCode = intent.getStringExtra("BILLING_CODE");
        String billingCodeLabel = intent.getStringExtra("BILLING_CODE_LABEL");

        Intent newIntent = new Intent("jp.co.velralio.advop.auth.REQ_CHANGE_BILLING_CODE");
        newIntent.putExtra("billingCode", billingCode);
        newIntent.putExtra("billingCodeLabel", billingCodeLabel);

        Log.i(TAG, PREFIX + "handleReqChangeBillingCode");
        Log.d(TAG, PREFIX + "billingCode:" + billingCode + " billingCodeLanel:" + billingCodeLabel);
        //
        // sending broadcast
        //
        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Billing-code change outcome to the app; a missing result extra is reported as false.
     */
    public void handleSysResChangeBillingCode(Context context, Intent intent) {
        boolean result = intent.getBooleanExtra("result", false);

        Log.i(TAG, PREFIX + "handleSysResChangeBillingCode" + " result:" + result);
        Intent newIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_CHANGE_BILLING_CODE");
        newIntent.putExtra("RESULT", result);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Forwards a oneshot-auth state change to the app. The system side uses the snake_case key
     * error_code here, unlike errorCode in the main state notification.
     */
    public void handleSysNotifyOneshotStateChanged(Context context, Intent intent) {
        String state = intent.getStringExtra("state");
        String errorCode = intent.getStringExtra("error_code");

        Log.i(TAG, PREFIX + "handleSysNotifyOneshotStateChanged" + " state[" + state + "] errorCode[" + errorCode + "]");

        Intent newIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED");
        newIntent.putExtra("STATE", state);
        newIntent.putExtra("ERROR_CODE", errorCode);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }

    /**
     * Oneshot login request. It reads the same app keys as handleReqLogin but writes snake_case
     * system keys (user_id, extension_info). As there, auth_device is added only if the app sent
     * AUTH_DEVICE; unlike there, the device is not logged.
     */
    public void handleReqOneshotAuthLogin(Context context, Intent intent) {
        Log.i(TAG, PREFIX + "handleReqOneshotAuthLogin");

        String userID = intent.getStringExtra("USER_ID");
        String password = intent.getStringExtra("PASSWORD");
        String extensionInfo = intent.getStringExtra("EXTENSION_INFO");
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.custom.ui.REQ_ONESHOT_AUTH_LOGIN");

        newIntent.putExtra("user_id", userID);
        newIntent.putExtra("password", password);
        newIntent.putExtra("extension_info", extensionInfo);
        if (intent.hasExtra("AUTH_DEVICE")) {
            String authDevice = intent.getStringExtra("AUTH_DEVICE");
            newIntent.putExtra("auth_device", authDevice);
        }
        //
        // sending broadcast
        //

        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Payload-free cancel of a oneshot authentication, as opposed to
     * handleReqCancelOneshotAuthLogin below, which sends a different action.
     */
    public void handleReqCancelOneshotAuth(Context context, Intent intent) {
        Log.i(TAG, PREFIX + "handleReqCancelOneshotAuth");
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH");

        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Payload-free cancel of a oneshot login, sent as its own action.
     */
    public void handleReqCancelOneshotAuthLogin(Context context, Intent intent) {
        Log.i(TAG, PREFIX + "handleReqCancelOneshotAuthLogin");
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH_LOGIN");

        sendBroadcastToSystem(context, newIntent);
    }

    /**
     * Tells the app whether the auth screen must be forced on screen; a missing disp extra is sent
     * as false.
     */
    public void handleSysNotifyForceDispAuthScreen(Context context, Intent intent) {
        boolean disp = intent.getBooleanExtra("disp", false);
        Log.i(TAG, PREFIX + "handleSysNotifyForceDispAuthScreen" + " disp[" + disp + "]");
        Intent newIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN");
        newIntent.putExtra("DISP", disp);
        //
        // sending broadcast
        //
        sendBroadcastToApp(context, newIntent);
    }
    
    /**
     * Payload-free notice to the system; the incoming intent is not read.
     */
    public void handleNotifyCancelForceDispAuthScreen(Context context, Intent intent) {
        Log.i(TAG, PREFIX + "handleNotifyCancelForceDispAuthScreen");
        
        Intent newIntent = new Intent("jp.co.velralio.advop.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN");
        
        sendBroadcastToSystem(context, newIntent);
    }
	
	/**
	 * Asks the system whether a package supports billing codes. The package name travels as
	 * packageName, and the reply handler below copies it back so the app can match the answer to
	 * its request.
	 */
	public void handleReqGetBillingCodeSupport(Context context, Intent intent) {
        String packagename = intent.getStringExtra("PACKAGE_NAME");
        Log.i(TAG, PREFIX + "handleReqGetBillingCodeSupport packagename:" + packagename);
    	//
    	// broadcast intent
    	//
        Intent newIntent = new Intent(
                "jp.co.velralio.advop.auth.REQ_GET_BILLING_CODE_SUPPORT");
        newIntent.putExtra("packageName", packagename);
        
        sendBroadcastToSystem(context, newIntent);
	}

	/**
	 * Relays the billing-code support answer. PACKAGE_NAME and RESULT (false when absent) are
	 * always sent. The support value is forwarded as an opaque Serializable without inspecting its
	 * type.
	 */
	public void handleSysResGetBillingCodeSupport(Context context, Intent intent) {
        String name = intent.getStringExtra("packageName");
        boolean result = intent.getBooleanExtra("result", false);
        
    	//
    	// broadcast intent
    	//
        
        Intent newIntent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_GET_BILLING_CODE_SUPPORT");
        if (result) {
            // 成功時のみ返す
            Serializable support = intent.getSerializableExtra("support");
            newIntent.putExtra("SUPPORT", support);
		}
        newIntent.putExtra("RESULT", result);
        newIntent.putExtra("PACKAGE_NAME", name);
        Log.i(TAG, PREFIX + "handleSysResGetBillingCodeSupportpackagename:" + name + " result:" + result);
        //
        // boardcast結果送信
        //
        sendBroadcastToApp(context, newIntent);
	}

    /**
     * App-bound delivery goes to the single package reported by AuthCustomManager. setPackage
     * limits delivery to that package, and the permission argument limits it further to receivers
     * holding EVENT_PERMISSON. With no registered package, whether null or empty, the intent is
     * dropped with only a debug log. Values cached by the two state handlers can still be fetched
     * later through the get handlers.
     */
    private void sendBroadcastToApp(Context context, Intent intent) {
        String packageName = AuthCustomManager.getInstance().getAuthCustomAppPackage();
        if (packageName == null || packageName.equals("")) {
            Log.d(TAG, PREFIX + "there is no auth custom app.");
            return;
        }
        
        intent.setPackage(packageName);
        context.sendBroadcast(intent, EVENT_PERMISSON);
    }

    /**
     * System-bound intents are not tied to a package; any receiver holding the custom-auth command
     * permission gets them.
     */
    private void sendBroadcastToSystem(Context context, Intent intent) {
    	context.sendBroadcast(intent, "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION");
	}

}
