/*
 * Holds string constants for intent exchange, plus the short extra keys that carry their data. The
 * actions are fully qualified names covering limit-value and unit-count-table get/set requests and
 * responses, detection events, user-ID changes, server-error, unit-count and job-stop notices,
 * user-permission messages and tracking-option get/set. Action names are namespaced under
 * ExtLimitManager or AsyncDetectionEvent, while extra keys are bare words that several actions can
 * share. A sender and its receiver match only while both use the same text, so changing a value
 * breaks any peer built with the old one. The class cannot be instantiated.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking.intent;

public class Constants {

    // 追加機能リソースマネージャー Set Request
    public static final String ACTION_REQ_SET_LIMIT_VALUE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_LIMIT_VALUE";

    // 追加機能リソースマネージャー Set Response
    public static final String ACTION_RES_SET_LIMIT_VALUE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_SET_LIMIT_VALUE";

    // 追加機能リソースマネージャー Get Request
    public static final String ACTION_REQ_GET_LIMIT_VALUE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_LIMIT_VALUE";

    // 追加機能リソースマネージャー Get Response
    public static final String ACTION_RES_GET_LIMIT_VALUE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_GET_LIMIT_VALUE";

    /**
     * Unlike the action names, these keys carry no package prefix, and intent extras are looked up
     * by exact text, so a key such as RESULT or TYPE means the same slot in whichever intent it is
     * put.
     */
    public static final String EXTRA_RESULT = "RESULT";
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_SUBJECT_LIST = "SUBJECT_LIST";
    public static final String EXTRA_SUBJECT_COUNT = "SUBJECT_COUNT";
    public static final String EXTRA_LAST_LIST = "LAST_LIST";
    /**
     * Deprecated keys still compile and keep their text; each reference draws a deprecation
     * warning.
     */
    @Deprecated
    public static final String EXTRA_MAX = "MAX";
    @Deprecated
    public static final String EXTRA_USED = "USED";

    // プレダウンロード機能呼び出し要求
    public static final String ACTION_PRE_DETECTION_EVENT = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.PRE_DETECTION_EVENT";

    // 利用検出イベント通知要求
    public static final String ACTION_DETECTION_EVENT = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT";

    // User binding
    public static final String ACTION_CHANGE_USER_ID_EVENT = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.CHANGE_USER_ID_EVENT";
    public static final String EXTRA_MODIFIED_USER_ID = "MODIFIED_USER_ID";

    // サーバーエラー通知
    public static final String ACTION_NOTIFY_SERVER_ERROR = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_SERVER_ERROR";
    public static final String EXTRA_SERVER_NAME = "SERVER_NAME";
    public static final String EXTRA_IS_STORED = "IS_STORED";

    // 汎用カウント通知
    public static final String ACTION_NOTIFY_UNIT_COUNT_INFO = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_UNIT_COUNT_INFO";
    public static final String EXTRA_KIND = "KIND";
    public static final String EXTRA_USED_PRINT_UNIT_COUNT = "USED_PRINT_UNIT_COUNT";
    public static final String EXTRA_USED_SCAN_UNIT_COUNT = "USED_SCAN_UNIT_COUNT";

    // 汎用カウントリソースマネージャー Get Request
    public static final String ACTION_REQ_GET_UNIT_COUNT_TABLE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_GET_UNIT_COUNT_TABLE";

    // 汎用カウントリソースマネージャー Get Response
    public static final String ACTION_RES_GET_UNIT_COUNT_TABLE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_GET_UNIT_COUNT_TABLE";
    public static final String EXTRA_UNIT_COUNT_TABLE = "UNIT_COUNT_TABLE";
    public static final String EXTRA_UNIT_COUNT_MODE = "UNIT_COUNT_MODE";
    public static final String EXTRA_UNIT_COUNT_MODE_AVAILABLE = "UNIT_COUNT_MODE_AVAILABLE";
    public static final String EXTRA_PAPER_LENGTH_MODE = "PAPER_LENGTH_MODE";
    public static final String EXTRA_PAPER_LENGTH_MODE_AVAILABLE = "PAPER_LENGTH_MODE_AVAILABLE";
    public static final String EXTRA_PRE_DETECTION_EVENT = "PRE_DETECTION_EVENT"; //normal
    /**
     * Has the same text as EXTRA_PRE_DETECTION_EVENT, so both constants address one and the same
     * extra, and putting a value under one replaces a value put under the other.
     */
    public static final String EXTRA_PRE_DETECTION_EVENT_ENABLED = "PRE_DETECTION_EVENT"; //custom
    public static final String EXTRA_PRE_DETECTION_EVENT_AVAILABLE = "PRE_DETECTION_EVENT_AVAILABLE";

    // 汎用カウントリソースマネージャー Set Request
    public static final String ACTION_REQ_SET_UNIT_COUNT_TABLE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.REQ_SET_UNIT_COUNT_TABLE";

    // 汎用カウントリソースマネージャー Set Response
    public static final String ACTION_RES_SET_UNIT_COUNT_TABLE = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.RES_SET_UNIT_COUNT_TABLE";

    // 追加機能リソースマネージャー Limit値変更通知
    public static final String ACTION_NOTIFY_USED_COUNT_FIX = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_USED_COUNT_FIX";

    // 追加機能リソースマネージャー ユーザー権限変更通知
    public static final String ACTION_USER_PERMISSIONS = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.USER_PERMISSIONS";
    /**
     * Peers match on the value, not the constant name: these values read SET_PERMISSIONS_REQUEST
     * and SET_PERMISSIONS_READY rather than the USER_PERMISSIONS wording of their names.
     */
    public static final String ACTION_USER_PERMISSIONS_SET_REQUEST = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST";
    public static final String ACTION_USER_PERMISSIONS_READY = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY";
    public static final String ACTION_SET_USER_PERMISSIONS = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS";
    public static final String ACTION_GET_ALL_USER_PERMISSIONS = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS";
    public static final String EXTRA_APP_NAME = "APP_NAME";
    /**
     * These two keys differ by one letter in spelling, so they name separate extras, and a value
     * put under one is not found under the other.
     */
    public static final String EXTRA_SCAN_PERMISSON_AVAILABLE = "SCAN_PERMISSON_AVAILABLE";
    public static final String EXTRA_SCAN_PERMISSION_AVAILABLE = "SCAN_PERMISSION_AVAILABLE";

    // ジョブ停止通知
    public static final String ACTION_NOTIFY_JOB_STOP = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_JOB_STOP";

    public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_DETECTION_EVENT = "DETECTION_EVENT";
    public static final String EXTRA_ERROR_CODE = "ERROR_CODE";

    /**
     * Deprecated like MAX and USED: the action is still defined and usable, with a compiler
     * warning at each reference.
     */
    @Deprecated
    public static final String ACTION_DISPLAY_BANNER = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.DISPLAY_BANNER";

    // 追加機能リソースマネージャー CountingMode管理
    public static final String ACTION_GET_TRACKING_OPTION = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION";
    /**
     * By name, the tracking-option actions form two request/result pairs: GET_TRACKING_OPTION with
     * GET_TRACKING_OPTION_RESULT, and SET_TRACKING_OPTION with SET_TRACKING_OPTION_RESULT.
     */
    public static final String ACTION_GET_TRACKING_OPTION_RESULT = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION_RESULT";
    public static final String ACTION_SET_TRACKING_OPTION = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION";
    public static final String ACTION_SET_TRACKING_OPTION_RESULT = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION_RESULT";

    /**
     * The private constructor blocks instantiation, so the members are used only through the class
     * name.
     */
    private Constants() {}
}
