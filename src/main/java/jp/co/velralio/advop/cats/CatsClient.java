/*
 * Turns Java calls into requests on a device service whose resources all sit under the path
 * /service/systeminfo, and turns the JSON replies into typed result objects. Every instance owns
 * one FlairClient, built either from an explicit host and port or from defaults whose host depends
 * on whether the code runs on the Android runtime. Reads go through getResource, and writes go
 * through setResourcesId, sendData or sendStringData with the PUT method, passing parameters as a
 * map or appending them to the resource as a query string. Replies are parsed with Gson into a
 * map, and the method returns the entry under one expected key. The only state shared across
 * instances is the lazily cached static debug flag.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.cats.resources.AppStats;
import jp.co.velralio.advop.cats.resources.AppliOffline2Execute;
import jp.co.velralio.advop.cats.resources.AppliOfflineExecute;
import jp.co.velralio.advop.cats.resources.AppliOfflinePaperExecute;
import jp.co.velralio.advop.cats.resources.AppliOfflineParamCompleteExecute;
import jp.co.velralio.advop.cats.resources.AuthUserInfo;
import jp.co.velralio.advop.cats.resources.BuzzerSetting;
import jp.co.velralio.advop.cats.resources.ChallengeResponse;
import jp.co.velralio.advop.cats.resources.CheckSumResult;
import jp.co.velralio.advop.cats.resources.DispInquiryArea;
import jp.co.velralio.advop.cats.resources.DispSystemInfo;
import jp.co.velralio.advop.cats.resources.DisplayAppResponseResult;
import jp.co.velralio.advop.cats.resources.DisplayAppResult;
import jp.co.velralio.advop.cats.resources.DoorStat;
import jp.co.velralio.advop.cats.resources.FeedExitPaperInfo;
import jp.co.velralio.advop.cats.resources.HomeScreenLoginSettingResult;
import jp.co.velralio.advop.cats.resources.JamStat;
import jp.co.velralio.advop.cats.resources.JavaVmInfo;
import jp.co.velralio.advop.cats.resources.JobAuthSetting;
import jp.co.velralio.advop.cats.resources.JobDeleteRequest;
import jp.co.velralio.advop.cats.resources.Lang;
import jp.co.velralio.advop.cats.resources.LangCodeResult;
import jp.co.velralio.advop.cats.resources.LogWriteResult;
import jp.co.velralio.advop.cats.resources.LuiMachineInfo;
import jp.co.velralio.advop.cats.resources.MachineInfo;
import jp.co.velralio.advop.cats.resources.MailParam;
import jp.co.velralio.advop.cats.resources.MailSendInfo;
import jp.co.velralio.advop.cats.resources.MemoryInfo;
import jp.co.velralio.advop.cats.resources.NatSettingResult;
import jp.co.velralio.advop.cats.resources.NetworkInfo;
import jp.co.velralio.advop.cats.resources.Notification;
import jp.co.velralio.advop.cats.resources.NotifyTouchStatusMonitorKey;
import jp.co.velralio.advop.cats.resources.OpeTypeAction;
import jp.co.velralio.advop.cats.resources.Paper;
import jp.co.velralio.advop.cats.resources.PaperSettingResultAns;
import jp.co.velralio.advop.cats.resources.PersonalInfoProtect;
import jp.co.velralio.advop.cats.resources.PltExTrayStat;
import jp.co.velralio.advop.cats.resources.PltFdTrayStat;
import jp.co.velralio.advop.cats.resources.PrintPrioritySetting;
import jp.co.velralio.advop.cats.resources.Resend;
import jp.co.velralio.advop.cats.resources.ScanParam;
import jp.co.velralio.advop.cats.resources.ScanSendInfo;
import jp.co.velralio.advop.cats.resources.StatusMonitorTabDisplay;
import jp.co.velralio.advop.cats.resources.Supply;
import jp.co.velralio.advop.cats.resources.SupplyStates;
import jp.co.velralio.advop.cats.resources.SysStatReqAns;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.SystemInfo;
import jp.co.velralio.advop.cats.resources.SystemJobList;
import jp.co.velralio.advop.cats.resources.TimeZoneSettingsGet;
import jp.co.velralio.advop.cats.resources.WeeklyClearResult;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.flairclient.FlairClient;
import jp.co.velralio.advop.flairclient.event.Response;
import jp.co.velralio.advop.flairclient.utils.Log;

/**
 * Holds no per-call state beyond the transport client and one shared Gson instance, so one
 * CatsClient can serve many calls in sequence. Methods that return parsed objects usually
 * propagate Gson's unchecked JsonSyntaxException on malformed replies, and getSupplyStates is the
 * one that catches it.
 */
public class CatsClient {

    /**
     * Root that every helper prepends, followed by a slash and a RESOURCE_* value. For example,
     * RESOURCE_SYSPARAM becomes the request path /service/systeminfo/system/sysparam.
     */
    static final String PATH = "/service/systeminfo";
    static final String PATH_EVENT = PATH + "/notification";


    /**
     * Boxed so that null can mean "not yet computed"; isDebugMode fills it on first use and every
     * later call reuses the cached value for the whole process.
     */
    private static Boolean sIsDebugMode;
    public static final String SC_KIND_EMMC_LIMIT = "emmc_rewriting_limit_over";

    public static final int SET_OPE_PANLE_STAUS_INFO_STAT_LCD_ON = 0;
    public static final int SET_OPE_PANLE_STAUS_INFO_STAT_LCD_OFF = 1;
    public static final int SET_OPE_PANLE_STAUS_INFO_STAT_LCD_SLEEP = 2;

    /**
     * Parameter name under which setSysStatReq sends its stat argument.
     */
    private static final String SET_SYS_STAT_REQ_STAT = "stat";
    /**
     * Top-level JSON key that setSysStatReq reads from the reply to obtain the SysStatReqAns
     * payload.
     */
    private static final String SYS_STAT_REQ_ANS = "sys_stat_req_ans";
    public static final int SYS_STAT_REQ_STBY_OPE_ON = 0;
    public static final int SYS_STAT_REQ_POLYGON_START = 1;
    public static final int SYS_STAT_REQ_PLOT_READY = 2;
    public static final int SYS_STAT_REQ_SENS_ON = 3;
    public static final int SYS_STAT_REQ_PWR_LOW = 4;
    public static final int SYS_STAT_REQ_PWR_NIGHT = 5;
    public static final int SYS_STAT_REQ_PWR_CUT = 6;

    /**
     * Resource names relative to PATH; each one is joined as PATH + "/" + name by the private
     * helpers. None of the names in this group carry a query string, so methods that need one
     * append it themselves.
     */
    static final String RESOURCE_SHORTCUT_LIST = "system/shortcutlist";
    static final String RESOURCE_PAPER_SETTING_RESULT = "system/paper_setting_result";
    static final String RESOURCE_DATA_ERASE_EXEC_ANS = "system/data_erase_exec_ans";
    static final String RESOURCE_NOTIFY_TOUCH_STATUS = "system/notify_touch_status_monitor_key";
    static final String RESOURCE_NOTIFY_LUI_UPDATE = "system/notify_lui_update";
    static final String RESOURCE_CHEETAH_NETWORK_CLOSE_REQ = "system/cheetah_network_close_req";
    static final String RESOURCE_CHEETAH_SET_SELECT_LANG_REQ = "system/cheetah_set_select_lang_req";
    static final String RESOURCE_LUI_MACHINE_FILE = "system/lui_machine_file";
    static final String RESOURCE_LUI_MACHINE_INFO = "system/lui_machine_info";
    static final String RESOURCE_CHEETAH_PRG_DOWNLOAD_STAT = "system/cheetah_prg_download_stat";
    static final String RESOURCE_CHEETAH_PRG_UPDATE_START = "system/cheetah_prg_update_start";
    static final String RESOURCE_CHEETAH_FIRM_VERSION_LIST = "system/cheetah_firm_version_list";
    static final String RESOURCE_SP_COMMAND_RES = "system/sp_command_res";

    static final String RESOURCE_TIME_ZONE_SETTINGS = "system/time_zone_settings";
    static final String RESOURCE_JAVA_VM_ROM_INFO = "system/java_vm_rom_info";
    static final String RESOURCE_MEMORY_INFO = "system/get_memory_info";
    static final String RESOURCE_LATEST_SSDK_VERSION = "system/latest_ssdk_version";
    static final String RESOURCE_SSDK_VERSION = "system/ssdk_version";
    static final String RESOURCE_JAVA_VM_VERSION = "system/java_vm_version";
    static final String RESOURCE_SMC_CH_REPOIRT_ANS = "system/smc_ch_report_ans";
    static final String RESOURCE_VALIDATE_PRIORITY_APPLI = "system/validate_priority_appli";
    static final String RESOURCE_PRIORITY_APLI = "system/priority_apli";
    static final String RESOURCE_BOOT_STATE_ANS = "system/boot_state_ans";
    static final String RESOURCE_SYS_STAT_REQ = "system/sys_stat_req";
    static final String RESOURCE_APPLI_OFFLINE_ANS = "system/appli_offline_ans";
    static final String RESOURCE_INT_SHIFT_ANS = "system/int_shift_ans";
    static final String RESOURCE_POWER_ON_HDD = "system/power_on_hdd";
    static final String RESOURCE_POWER_MODE_ANS = "system/power_mode_ans";
    static final String RESOURCE_NOTIFY_STATUS_MONITOR_TAB = "system/status_monitor_tab_display";
    static final String RESOURCE_HYBRID_APP_MNG_REQ = "system/hybrid_app_mng_req";
    static final String RESOURCE_INFORMATION_SCREEN_DISPLAY_REQ = "system/information_screen_display_req";
    static final String RESOURCE_POWER_MODE_RESULT_ANS = "system/power_mode_result_ans";
    static final String RESOURCE_SUPPRESS_ANS = "system/suppress_ans";
    static final String RESOURCE_FIRM_BACK_REQ = "system/firm_back_req";
    static final String RESOURCE_PULL_FW_UPDATE_REQ = "system/pull_fw_update_req";
    static final String RESOURCE_CHECK_PULL_FW_UPDATE_REQ = "system/check_pull_fw_update_req";
    static final String RESOURCE_CANCEL_PULL_FW_UPDATE_REQ = "system/cancel_pull_fw_update_req";
    static final String RESOURCE_CHEETAH_APLI_SC_STAT = "system/cheetah_apli_sc_stat";
    static final String RESOURCE_NOTIFY_CHEETAH_PANEL_OPERATION = "system/notify_cheetah_panel_operation";
    static final String RESOURCE_ECO_INFO = "system/eco_screen_info";

    /**
     * Used only by notifyImportRequestResult; the other three preference import and export
     * notifications each have their own constant.
     */
    static final String RESOUECE_PREFS_IMPORT_REQ_RES = "system/prefs_import_req_res";
    static final String RESOURCE_PREFS_IMPORT_MSG_RES = "system/prefs_import_msg_res";
    static final String RESOURCE_PREFS_EXPORT_REQ_RES = "system/prefs_export_req_res";
    static final String RESOURCE_PREFS_EXPORT_MSG_RES = "system/prefs_export_msg_res";
    /**
     * Also resolved under PATH, so the full path is
     * /service/systeminfo/app_management/app_management_result even though the name itself does
     * not start with system/.
     */
    static final String RESOURCE_APP_MANAGE_RESULT       = "app_management/app_management_result";

    /**
     * Gson instances are thread-safe, so this one is shared by deleteJobs, setDeletePreparation
     * and setOrderPreparation; the other parsing methods each create a fresh Gson per call
     * instead.
     */
    private final Gson mGson = new Gson();
    /**
     * Transport used by every request helper; it is final and assigned exactly once by whichever
     * constructor runs, so the host, port and timeouts are fixed for the life of this client.
     */
    private final FlairClient mFlairClient;
    /**
     * Defaults used by the no-argument constructor; the one-argument constructor keeps
     * CONNECT_TIMEOUT and replaces only the read timeout.
     */
    private static final int CONNECT_TIMEOUT = 1000;
    private static final int READ_TIMEOUT = 3000;

    /**
     * Uses the default host, the default port and both default timeouts by delegating to the
     * two-timeout constructor.
     */
    public CatsClient() {
        this(CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Keeps the default connect timeout and the default host and port, and replaces only the read
     * timeout with the caller's value.
     */
    public CatsClient(int readTimeout) {
        this(CONNECT_TIMEOUT, readTimeout);
    }

    /**
     * The host comes from getDefaultHost, which may read system properties on its first call, and
     * the port comes from getDefaultPort.
     */
    public CatsClient(int connectTimeout, int readTimeout) {
        mFlairClient = new FlairClient(getDefaultHost(), getDefaultPort(), connectTimeout, readTimeout);
    }

    /**
     * Bypasses getDefaultHost and getDefaultPort entirely, so the debug-mode check never runs for
     * a client built this way.
     */
    public CatsClient(String host, int port, int connectTimeout, int readTimeout) {
        mFlairClient = new FlairClient(host, port, connectTimeout, readTimeout);
    }

    static final String getDefaultHost() {
        return isDebugMode() ? "127.0.0.1" : "gw.machine.address";
    }

    /**
     * The same fixed port is used in both debug and non-debug mode; only the host changes between
     * the two.
     */
    static final int getDefaultPort() {
        return 18305;
    }

    /**
     * Issues a read on PATH + "/" + resource and returns the raw reply text, which callers then
     * hand to Gson. A resource may already carry a query string, as in getJobList.
     */
    private String getResource(String resource) throws IOException {
        return mFlairClient.getResource(PATH + "/" +resource);
    }

    /**
     * Lazily decides the mode from the system property java.runtime.name and caches the answer in
     * sIsDebugMode. The check-then-set is not synchronized, but every thread computes the same
     * value from the same property, so a second assignment stores an equal result.
     */
    private static final boolean isDebugMode() {
        if (sIsDebugMode == null) {
            Properties props = System.getProperties();
            Object name = props.get("java.runtime.name");
            // A missing property gives null, which does not equal the string, so an unknown
            // runtime counts as debug mode and makes the client use the loopback host.
            boolean result = !"Android Runtime".equals(name);
            sIsDebugMode = new Boolean(result);
        }
        return sIsDebugMode;
    }

    /**
     * Sends data as the request body with the PUT method and returns the reply text; only
     * requestWriteLog uses this helper.
     */
    private String sendData(String resource, String data) throws IOException {
        return mFlairClient.sendData(PATH + "/" + resource, "PUT", data);
    }

    /**
     * Unlike sendData, this returns the whole Response object, so callers read the body themselves
     * through getResponseBody and must handle a null body.
     */
    private Response sendStringData(String resource, String data) throws IOException {
        return mFlairClient.sendStringData(PATH + "/" + resource, "PUT", data);
    }

    private void setResourceId(String resource, String id) throws IOException {
        mFlairClient.sendParam(PATH + "/" + resource, "PUT", "id", id);
    }

    /**
     * Sends the parameter map with the PUT method and returns the reply text. Most write methods
     * go through here, including those whose parameters are already in the resource query string;
     * they pass an empty map.
     */
    private String setResourcesId(String resource, Map<String, String> params) throws IOException {
        return mFlairClient.sendParams(PATH + "/" + resource, "PUT", params);
    }

    /**
     * Ends with an open query parameter; getJobList appends the queue id. For example, queId 3
     * gives system/get_job_list?que_id=3.
     */
    static final String RESOURCE_JOBLIST = "system/get_job_list?que_id=";
    /**
     * Ends with an open query parameter; getDispSystemInfo appends kind.toString(), so kind 2
     * gives system/disp_system_info?kind=2.
     */
    static final String RESOURCE_DISP_SYSTEM_INFO = "system/disp_system_info?kind=";
    /**
     * A complete query suffix, not a resource; getAppInfo appends it to RESOURCE_APLISTAT to form
     * system/apli_stat?apli_id=0, so the id sent is always 0.
     */
    static final String RESOURCE_APLIID = "?apli_id=0";
    static final String RESOURCE_LANG = "systemlang";
    static final String RESOURCE_NOTIFICATION = "notification";
    static final String RESOURCE_PAPER = "paper";
    static final String RESOURCE_SUPPLY = "supply";
    static final String RESOURCE_MACHINEINFO = "spparam/machine_info";
    static final String RESOURCE_APLISTAT = "system/apli_stat";
    static final String RESOURCE_DISP_INQUIRY_AREA = "system/disp_inquiry_area";
    static final String RESOURCE_SYSCONFIG = "system/sysconfig";
    static final String RESOURCE_SYSPARAM = "system/sysparam";
    static final String RESOURCE_WARMUP_BUZZER = "system/operation_panel_buzzer_warm_up_setting";
    static final String RESOURCE_PLT_EXTRAY_STAT = "system/get_plt_extray_stat";
    static final String RESOURCE_PLT_FDTRAY_STAT = "system/get_plt_fdtray_stat";
    static final String RESOURCE_LIMIT_COUNT = "system/limit_count_screen_display";
    static final String RESOURCE_SET_LANGCODE = "system/set_langcode";
    static final String RESOURCE_GET_MACHINE_NETWORK_INFO = "system/get_machine_network_info";
    static final String RESOURCE_PERSONAL_INFO_PROT = "system/get_personal_information_protect";
    static final String RESOURCE_DISLAY_APP = "system/displayapp";
    static final String RESOURCE_DISLAY_APP_RESPONSE = "system/displayapp_response";
    static final String RESOURCE_SYSTEM_INFO =  "system/get_system_info";
    static final String RESOURCE_JAVA_VM_INFO =  "spparam/java_vm_info";
    static final String RESOURCE_PANEL_BUZZER = "system/operation_panel_buzzer_setting";
    static final String RESOURCE_LOST_BUZZER = "system/operation_panel_buzzer_lost_original_setting";
    static final String RESOURCE_JAM_STAT = "system/get_jam_stat";
    static final String RESOURCE_DOOR_STAT = "system/get_door_stat";
    static final String RESOURCE_AUTH_LOGIN = "auth/setcercond";
    static final String RESOURCE_AUTH_LOGOUT = "auth/breakcercond";
    static final String RESOURCE_LOGIN_USER_INFO = "auth/login_user_info";
    static final String RESOURCE_AUTH_ANSWER_CERCOND = "auth/breakcercondans";
    static final String RESOURCE_AUTH_USR_INFO = "system/auth_usrinfo";
    static final String RESOURCE_PLT_SPLY_STAT = "system/get_plt_sply_stat";
    static final String RESOURCE_AUTH_INPUT_PASS = "auth/inputpassword";
    static final String RESOURCE_AUTH_INPUT_PASS_CANCEL = "auth/inputpasscancel";
    static final String RESOURCE_AUTH_INPUTPIN = "auth/inputpin";
    static final String RESOURCE_AUTH_TOUCHKEY_EVENT = "auth/tachkeyevent";
    static final String RESOURCE_JOB_DELETE_REQ = "system/job_delete_req";
    static final String RESOURCE_JOB_SUSPEND_REQ = "system/job_suspend_req";
    static final String RESOURCE_ORDER_CHANGE = "system/job_exec_order_change_req";
    static final String RESOURCE_FEED_EXIT_PAPER_INFO = "system/feed_exit_paper_info";
    static final String RESOURCE_MAIL_SEND = "mailparam/sendinfo";
    static final String RESOURCE_SCAN_SEND = "scanparam/sendinfo";
    static final String RESOURCE_SESSION_CLOSE = "system/session_close";
    static final String RESOURCE_PRINT_PRIORITY = "system/get_print_priority_setting";
    static final String RESOURCE_NAT_SETTING = "spparam/nat_setting";

    static final String RESOURCE_APLI_DO_OFFLINE = "system/do_apl_offline";
    static final String RESOURCE_APLI_DO_OFFLINE2 = "system/do_apl_offline2";
    static final String RESOURCE_APLI_DO_OFFLINE_PAPER              = "system/do_apl_offline_paper";
    static final String RESOURCE_APLI_DO_OFFLINE_PARAM_COMPLETE     = "system/do_apl_offline_param_complete";

    static final String RESOURCE_OPE_PANLE_STAUS_INFO = "system/ope_panle_staus_info";
    static final String RESOURCE_LOG_TRACE_WRITE_LOG = "log/write_log";
    static final String RESOURCE_OPE_TYPE_ACTION = "spparam/ope_type_action";

    static final String RESOURCE_AUTH_DISP_CHEETAH_SCREEN = "auth/dispCheetahScreen";
    static final String RESOURCE_AUTH_NORMAL_AUTH_DISPLAY = "auth/normal_auth_display";
    static final String RESOURCE_AUTH_ONESHOT_AUTH_DISPLAY = "auth/oneshot_auth_display";
    static final String RESOURCE_AUTH_OPTION_SKB = "auth/inputOptionSkb";
    static final String RESOURCE_AUTH_KEYBOARD_INPUT_INFO = "auth/keyboard_input_info";
    static final String RESOURCE_INTEGRITY_CHECK_CHALLENGE_RESPONSE = "integritycheck/challenge_response";
    static final String RESOURCE_INTEGRITY_CHECK_CHECK_SUM = "integritycheck/check_sum";
    static final String RESOURCE_INTEGRITY_CHECK_SIGNATURE = "integritycheck/signature";
    static final String RESOURCE_JOB_AUTH_SETTING = "system/get_job_auth_setting";

    static final String RESOURCE_WEEKLY_TIMER_OFF_CODE_SCREEN_STAT = "system/weekly_timer_off_code_screen_stat";
    static final String RESOURCE_WEEKLY_TIMER_OFF_CODE_AUTH_RESULT = "system/weekly_timer_off_code_auth_result";
    static final String RESOURCE_WEEKLYTIMER_RELEASE = "system/weeklytimer_coderelease_req";
    static final String RESOURCE_JOB_END_BUZZER = "system/operation_panel_buzzer_job_end_setting";
    static final String RESOURCE_HOME_SCREEN_LOGIN_SETTING = "spparam/home_screen_login_setting";
    static final String RESOURCE_JOBSTOP_RESUME_REQ = "system/job_stop_resume_req";

    /**
     * Sends an empty parameter map and expects a reply shaped like
     * {"cancel_pull_fw_update_req":{"result":n}}, returning n. The TypeToken declares Integer
     * values, so the inner numbers are parsed as integers.
     */
    public int cancelPullFwUpdateReq() throws IOException {
        String response = setResourcesId(RESOURCE_CANCEL_PULL_FW_UPDATE_REQ, new HashMap<String,String>());
        Type type = new TypeToken<Map<String, Map<String, Integer>>>(){}.getType();
        Map<String, Integer> resultMap = new Gson().<Map<String, Map<String, Integer>>>fromJson(
                response, type).get("cancel_pull_fw_update_req");
        // A missing outer key or a missing result entry both end here as an IOException, so
        // callers see a single failure type; a null reply body, however, makes fromJson return
        // null and the chained get throws NullPointerException before this check is reached.
        if((resultMap != null) && (resultMap.containsKey("result"))){
            return resultMap.get("result");
        }else{
            throw new IOException("response value is invalid");
        }
    }

    /**
     * Same request and parse scheme as cancelPullFwUpdateReq, reading the result from under the
     * check_pull_fw_update_req key and throwing IOException when it is absent.
     */
    public int checkPullFwUpdateReq() throws IOException {
        String response = setResourcesId(RESOURCE_CHECK_PULL_FW_UPDATE_REQ, new HashMap<String,String>());
        Type type = new TypeToken<Map<String, Map<String, Integer>>>(){}.getType();
        Map<String, Integer> resultMap = new Gson().<Map<String, Map<String, Integer>>>fromJson(
                response, type).get("check_pull_fw_update_req");
        if((resultMap != null) && (resultMap.containsKey("result"))){
            return resultMap.get("result");
        }else{
            throw new IOException("response value is invalid");
        }
    }

    /**
     * Sends all arguments in the query string with an empty parameter map, and the reply is
     * ignored.
     */
    public void pullFwUpdateReq(int mode,String start,String end,int marketVer) throws IOException {
        // Mode 0 blanks the start and end values whatever the caller passed. For example, mode 0
        // with marketVer 2 sends ?mode=0&start=&end=&marketver=2.
        if(mode == 0){
            start = "";
            end = "";
        }
        // The values are concatenated without URL encoding, so start and end go out exactly as
        // given, and a null String becomes the text "null".
        setResourcesId(RESOURCE_PULL_FW_UPDATE_REQ + "?mode=" + mode + "&start=" + start + "&end=" + end + "&marketver=" + marketVer,
                       new HashMap<String,String>());
    }

    public void requestFirmBack() throws IOException {
        setResourcesId(RESOURCE_FIRM_BACK_REQ,new HashMap<String,String>());
    }

    /**
     * Here the reply key is the same string as the resource name, so RESOURCE_NOTIFICATION serves
     * both as the path and as the map key read back.
     */
    public Notification getNotification() throws IOException {
        Type type = new TypeToken<Map<String, Notification>>(){}.getType();
        return new Gson().<Map<String, Notification>>fromJson(
                getResource(RESOURCE_NOTIFICATION), type).get(RESOURCE_NOTIFICATION);
    }

    /**
     * Sends an empty PUT to the boot-state answer resource; nothing in the reply is read.
     */
    public void bootStateAns() throws IOException {
        setResourcesId(RESOURCE_BOOT_STATE_ANS, new HashMap<String, String>());
    }

    /**
     * Sends disp as a decimal string under the same parameter name that normalAuthDisplay uses;
     * the two differ only in the resource they target.
     */
    public void oneshotAuthDisplay(int disp) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("disp",String.valueOf(disp));
        setResourcesId(RESOURCE_AUTH_ONESHOT_AUTH_DISPLAY,sub_params);
    }
        public void normalAuthDisplay(int disp) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("disp",String.valueOf(disp));
        setResourcesId(RESOURCE_AUTH_NORMAL_AUTH_DISPLAY,sub_params);
    }

    /**
     * Sends the count in the query string and one "job_id,rsv_id" line per request in the body,
     * then parses the reply's job_delete_req entry. A null body returns null instead of throwing.
     */
    public JobDeleteRequest deleteJobs(CopyOnWriteArrayList<JobDeleteRequest.Request> requests) throws IOException {
        // total_num is taken from size() before iterating. For example, requests (10,1) and (11,2)
        // give ?total_num=2 and the body "10,1\n11,2\n".
        String resources1 = "?total_num=" + String.valueOf(requests.size());
        StringBuffer requestBodyBuf = new StringBuffer();

        Iterator<JobDeleteRequest.Request> requestsIte = requests.iterator();

        // The iterator of a CopyOnWriteArrayList walks a snapshot, so additions or removals by
        // other threads during this loop do not throw.
        while (requestsIte.hasNext()) {
            JobDeleteRequest.Request request = requestsIte.next();
            requestBodyBuf.append(String.valueOf(request.job_id)).append(",").
                    append(String.valueOf(request.rsv_id)).append("\n");
        }

        // The query string is appended to the resource name, so the request path becomes
        // PATH/system/job_delete_req?total_num=N.
        Response response = sendStringData(RESOURCE_JOB_DELETE_REQ+resources1,requestBodyBuf.toString());
        String text = response.getResponseBody();
        JobDeleteRequest jobDeleteRequest = null;
        // Only a non-null body is parsed; a body lacking the job_delete_req key still yields null
        // through the map lookup.
        if (text != null) {
            Type type = new TypeToken<Map<String, JobDeleteRequest>>() {}.getType();
            jobDeleteRequest = mGson.<Map<String, JobDeleteRequest>>fromJson(
                    text, type).get("job_delete_req");
        }
        return jobDeleteRequest;
    }

    /**
     * Streams the reply into the caller's file through the transport and returns the file it
     * reports; a missing file body is turned into an IOException with no message.
     */
    public File getLuiMachineFile(File file) throws IOException {
        Response resourceInFile = mFlairClient.getResourceInFile(PATH + "/" + RESOURCE_LUI_MACHINE_FILE, file);
        if (resourceInFile.getBinaryFileBody() == null) {
            throw new IOException();
        }
        return resourceInFile.getBinaryFileBody();
    }

    /**
     * Reads the lui_machine_info entry of the reply; a missing key returns null.
     */
    public LuiMachineInfo getLuiMachineInfo() throws IOException {
        Type type = new TypeToken<Map<String, LuiMachineInfo>>(){}.getType();
        return new Gson().<Map<String, LuiMachineInfo>>fromJson(
                getResource(RESOURCE_LUI_MACHINE_INFO), type).get("lui_machine_info");
    }

    /**
     * This method and the next three issue a read and discard the reply, so a caller learns only
     * whether the request threw.
     */
    public void getLatestSsdkVersion() throws IOException {
        getResource(RESOURCE_LATEST_SSDK_VERSION);
    }
    public void getSsdkVersion() throws IOException {
        getResource(RESOURCE_SSDK_VERSION);
    }
    public void getJavaVmVersion() throws IOException {
        getResource(RESOURCE_JAVA_VM_VERSION);
    }
    public void requestJavaVmRomInfo() throws IOException  {
        getResource(RESOURCE_JAVA_VM_ROM_INFO);
    }

    /**
     * Logs the numeric arguments but not info, then sends info as the raw request body with
     * info_num and next in the query string; the reply is discarded.
     */
    public void notifyCheetahFirmVersionList(final int info_num,final int next,final String info) throws IOException {
        Log.d("CatsClient","notifyCheetahFirmVersionList: info_num=" + info_num + ", next=" + next );
        String resources = "?info_num=" + info_num + "&next=" + next;
        sendStringData(RESOURCE_CHEETAH_FIRM_VERSION_LIST+ resources, info);
    }

    /**
     * All three values, including err_code, travel in the query string without encoding, and the
     * parameter map is sent empty.
     */
    public void notifyCheetahPrgDownloadStat(final int stat,final int percentage,final String err_code) throws IOException {
        Log.d("CatsClient","notifyCheetahPrgDownloadStat: stat=" + stat + ", percentage=" + percentage + ", err_code=" + err_code);
        Map<String,String> sub_params = new HashMap<String, String>();
        String resources = "?stat=" + stat + "&percentage=" + percentage + "&err_code=" + err_code;
        setResourcesId(RESOURCE_CHEETAH_PRG_DOWNLOAD_STAT + resources, sub_params);
    }

    /**
     * Carries no parameters; only the call itself and the debug log line record that it happened.
     */
    public void notifyCheetahPrgUpdateStart() throws IOException {
        Log.d("CatsClient","notifyCheetahPrgUpdateStart:");
        Map<String,String> sub_params = new HashMap<String, String>();
        setResourcesId(RESOURCE_CHEETAH_PRG_UPDATE_START, sub_params);
    }

    /**
     * stat goes in the query string, for example stat 1 gives system/notify_lui_update?stat=1, and
     * the parameter map stays empty.
     */
    public void notifyLuiUpdate(final int stat) throws IOException {
        Log.d("CatsClient","notifyLuiUpdate: stat=" + stat);
        Map<String,String> sub_params = new HashMap<String, String>();
        String resources = "?stat=" + stat;
        setResourcesId(RESOURCE_NOTIFY_LUI_UPDATE + resources, sub_params);
    }

    /**
     * Sends req_id as a decimal string in the parameter map; the reply is ignored.
     */
    public void cheetahNetworkCloseReq(int req_id) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("req_id",Integer.toString(req_id));
        setResourcesId(RESOURCE_CHEETAH_NETWORK_CLOSE_REQ,sub_params);
    }

    /**
     * Sends five separate numbered parameters, lang1 through lang5, in a single request.
     */
    public void cheetahSetSelectLangReq(int lang1,int lang2,int lang3,int lang4,int lang5) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("lang1",Integer.toString(lang1));
        sub_params.put("lang2",Integer.toString(lang2));
        sub_params.put("lang3",Integer.toString(lang3));
        sub_params.put("lang4",Integer.toString(lang4));
        sub_params.put("lang5",Integer.toString(lang5));
        setResourcesId(RESOURCE_CHEETAH_SET_SELECT_LANG_REQ,sub_params);
    }

    /**
     * Sends no parameters and returns the notify_touch_status_monitor_key_result entry; a missing
     * key gives null.
     */
    public NotifyTouchStatusMonitorKey putNotifyTouchStatusMonitorKey() throws IOException {
        Map<String, NotifyTouchStatusMonitorKey> resultMap;
        Type type = new TypeToken<Map<String, NotifyTouchStatusMonitorKey>>(){}.getType();
        String str = setResourcesId(RESOURCE_NOTIFY_TOUCH_STATUS,new HashMap<String, String>());
        Gson gson = new Gson();
        resultMap = gson.<Map<String, NotifyTouchStatusMonitorKey>>fromJson(str,type);
        return resultMap.get("notify_touch_status_monitor_key_result");
    }

    /**
     * Sends six settings as parameters and returns the paper_setting_result_ans entry of the
     * reply.
     */
    public PaperSettingResultAns putPaperSettingResult(final long set_tray_lang_id,final int paper_cut, final int paper_type_thick_setting, final long paper_type_lang_id, final long paper_thick_lang_id, final int auto_paper_selection) throws IOException {
        Map<String, PaperSettingResultAns> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        // The three long ids are cast to int before formatting, so values outside the int range
        // wrap. For example, 4294967297L is sent as "1".
        sub_params.put("set_tray_lang_id", Integer.toString((int)set_tray_lang_id));
        sub_params.put("paper_cut",Integer.toString(paper_cut));
        sub_params.put("paper_type_thick_setting", Integer.toString(paper_type_thick_setting));
        sub_params.put("paper_type_lang_id", Integer.toString((int)paper_type_lang_id));
        sub_params.put("paper_thick_lang_id", Integer.toString((int)paper_thick_lang_id));
        sub_params.put("auto_paper_selection", Integer.toString(auto_paper_selection));
        String str = setResourcesId(RESOURCE_PAPER_SETTING_RESULT,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, PaperSettingResultAns>>() {}.getType();
        resultMap = gson.<Map<String, PaperSettingResultAns>>fromJson(str,type);
        return resultMap.get("paper_setting_result_ans");
    }

    /**
     * All numeric fields are sent as decimal strings, while data is put into the map as given,
     * null included.
     */
    public void sendSpCommandRes(final int kind ,final int req_id, final int sp_no, final int sp_sub_no,final int result, final String data) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("kind",String.valueOf(kind));
        sub_params.put("req_id", String.valueOf(req_id));
        sub_params.put("sp_no", String.valueOf(sp_no));
        sub_params.put("sp_sub_no", String.valueOf(sp_sub_no));
        sub_params.put("result", String.valueOf(result));
        sub_params.put("data", data);
        setResourcesId(RESOURCE_SP_COMMAND_RES, sub_params);
    }

    /**
     * Sends state and tab and returns the status_monitor_tab_display_result entry from the reply.
     */
    public StatusMonitorTabDisplay putStatusMonitorTabDisplay(final int state,final int tab) throws IOException {
        Map<String, StatusMonitorTabDisplay> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("state",Integer.toString(state));
        sub_params.put("tab", Integer.toString(tab));
        String str = setResourcesId(RESOURCE_NOTIFY_STATUS_MONITOR_TAB,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, StatusMonitorTabDisplay>>() {}.getType();
        resultMap = gson.<Map<String, StatusMonitorTabDisplay>>fromJson(str,type);
        return resultMap.get("status_monitor_tab_display_result");
    }

    /**
     * Only sends the display state; nothing in the reply is read.
     */
    public void putWeeklyClearCodeDispState(final int disp) throws IOException  {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("disp", Integer.toString(disp));
        setResourcesId(RESOURCE_WEEKLY_TIMER_OFF_CODE_SCREEN_STAT,sub_params);
    }

    /**
     * Sends the code text unchanged under the key code and returns the coderelease entry of the
     * reply.
     */
    public WeeklyClearResult reqestCodeRelease(final String codeString) throws IOException{
        Map<String, WeeklyClearResult> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("code",codeString);
        String str = setResourcesId(RESOURCE_WEEKLYTIMER_RELEASE,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, WeeklyClearResult>>() {}.getType();
        resultMap = gson.<Map<String, WeeklyClearResult>>fromJson(str,type);
        return resultMap.get("coderelease");
    }

    /**
     * Always reports result 1 to the auth-result resource; the method takes no argument that could
     * change it.
     */
    public void clearWeeklyClearCode() throws IOException{
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("result",Integer.toString(1));
        setResourcesId(RESOURCE_WEEKLY_TIMER_OFF_CODE_AUTH_RESULT,sub_params);
    }

    /**
     * An empty parameter map still triggers the request; nothing in the reply is read.
     */
    public void requestShortcutList() throws IOException{
        Map<String, String> sub_params = new HashMap<String, String>();
        setResourcesId(RESOURCE_SHORTCUT_LIST,sub_params);
    }

    /**
     * Maps the boolean onto "1" for true and "0" for false before sending.
     */
    public void completeSignatureCheck(boolean result) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("result",(result)?"1":"0");
        setResourcesId(RESOURCE_INTEGRITY_CHECK_SIGNATURE,sub_params);
    }

    /**
     * Shares its resource and reply key with responseChallengeResponse; the two are told apart
     * only by the type parameter, here "request".
     */
    public ChallengeResponse requestChallengeResponse() throws IOException {
        Map<String, ChallengeResponse> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("type", "request");
        String str = setResourcesId(RESOURCE_INTEGRITY_CHECK_CHALLENGE_RESPONSE, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, ChallengeResponse>>() {}.getType();
        resultMap = gson.<Map<String, ChallengeResponse>>fromJson(str, type);
        return resultMap.get("challenge_response");
    }

    /**
     * Same resource and reply key as requestChallengeResponse, but with type "response" and the
     * caller's value added to the parameters.
     */
    public ChallengeResponse responseChallengeResponse(String  value) throws IOException {
        Map<String, ChallengeResponse> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("type", "response");
        sub_params.put("value", value);
        String str = setResourcesId(RESOURCE_INTEGRITY_CHECK_CHALLENGE_RESPONSE, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, ChallengeResponse>>() {}.getType();
        resultMap = gson.<Map<String, ChallengeResponse>>fromJson(str, type);
        return resultMap.get("challenge_response");
    }

    /**
     * Sends both strings as parameters and returns the check_sum entry of the reply, or null when
     * that key is absent.
     */
    public CheckSumResult checkSum(String  value, String integrity) throws IOException {
        Map<String, CheckSumResult> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("value", value);
        sub_params.put("integrity", integrity);
        String str = setResourcesId(RESOURCE_INTEGRITY_CHECK_CHECK_SUM, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, CheckSumResult>>() {}.getType();
        resultMap = gson.<Map<String, CheckSumResult>>fromJson(str, type);
        return resultMap.get("check_sum");
    }

    /**
     * Reads the job_auth_setting entry; the null initialisation is always overwritten by the parse
     * result.
     */
    public JobAuthSetting getJobAuthSetting() throws IOException {
        String str = getResource(CatsClient.RESOURCE_JOB_AUTH_SETTING);
        Type type = new TypeToken<Map<String, JobAuthSetting>>() {}.getType();
        JobAuthSetting jobAuthSetting = null;
        jobAuthSetting = new Gson().<Map<String, JobAuthSetting>>fromJson(str, type).get("job_auth_setting");
        return jobAuthSetting;
    }

    /**
     * Counts travel in the query string and data is sent as the body; the whole Response is
     * returned so the caller can inspect it.
     */
    public Response sendSmcReport(final int result,final int totalItemNum,final int itemNum, final String data) throws IOException {
        String resources = "?result=" + result + "&total_item_num=" + totalItemNum + "&item_num=" + itemNum;
        return sendStringData(RESOURCE_SMC_CH_REPOIRT_ANS + resources,data);
    }

    /**
     * Sends the text under option_skb; the reply is ignored.
     */
    public void inputOptionSkb(String str) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("option_skb",str);
        setResourcesId(RESOURCE_AUTH_OPTION_SKB,sub_params);
    }

    /**
     * String.valueOf on a String reference turns a null input_info into the text "null" rather
     * than failing.
     */
    public void keyboardInputInfo(int result,String input_info,int cancel_reason) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("result",String.valueOf(result));
        sub_params.put("input_info",String.valueOf(input_info));
        sub_params.put("cancel_reason",String.valueOf(cancel_reason));
        setResourcesId(RESOURCE_AUTH_KEYBOARD_INPUT_INFO,sub_params);
    }

    /**
     * Same kind and value scheme as sendBuzzerSetting, aimed at the warm-up buzzer resource and
     * read back from its matching key.
     */
    public BuzzerSetting sendWarmupBuzzerSetting(final int kind,final int value) throws IOException {
         Map<String, BuzzerSetting> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("kind",Integer.toString(kind));
        sub_params.put("value", Integer.toString(value));
        String str = setResourcesId(RESOURCE_WARMUP_BUZZER,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, BuzzerSetting>>() {}.getType();
        resultMap =gson.<Map<String, BuzzerSetting>>fromJson(str,type);
        return resultMap.get("operation_panel_buzzer_warm_up_setting");
    }

    /**
     * Sends the count, kind and reason in the query string and one "job_id,rsv_id" line per
     * request in the body, then parses the job_stop_resume_req entry of the reply.
     */
    public JobDeleteRequest setDeletePreparation(boolean kind, CopyOnWriteArrayList<JobDeleteRequest.Request> requests) throws IOException {
        // true maps to kind 0 and false to kind 1, and reason is fixed at 0. For example, kind
        // true with two requests gives ?total_num=2&kind=0&reason=0.
        String resources1 = "?total_num=" + String.valueOf(requests.size()) +
                "&" + "kind" + "=" + ((kind == true)? String.valueOf(0) : String.valueOf(1)) +
                "&" + "reason" + "=" + String.valueOf(0);
        StringBuffer requestBodyBuf = new StringBuffer();
        for (JobDeleteRequest.Request request : requests) {
            requestBodyBuf.append(String.valueOf(request.job_id)).append(",").
                    append(String.valueOf(request.rsv_id)).append("\n");
        }
        Response response = sendStringData(RESOURCE_JOBSTOP_RESUME_REQ+resources1,requestBodyBuf.toString());
        String text = response.getResponseBody();
        JobDeleteRequest jobDeleteRequest = null;
        if (text != null) {
            Type type = new TypeToken<Map<String, JobDeleteRequest>>() {}.getType();
            jobDeleteRequest = mGson.<Map<String, JobDeleteRequest>>fromJson(
                    text, type).get("job_stop_resume_req");
        }
        return jobDeleteRequest;
    }

    /**
     * Single-job variant on the same resource as setDeletePreparation, with total_num fixed at 1
     * and reason fixed at 1.
     */
    public JobDeleteRequest setOrderPreparation(boolean kind,final int jobId,final int rsvId) throws  IOException{
        // For example, kind false with job 7 and reservation 2 sends ?total_num=1&kind=1&reason=1
        // and the body "7,2\n".
        String resources1 = "?total_num=" + String.valueOf(1) +
                "&" + "kind" + "=" + ((kind == true)? String.valueOf(0) : String.valueOf(1)) +
                "&" + "reason" + "=" + String.valueOf(1);
        StringBuffer requestBodyBuf = new StringBuffer();
        requestBodyBuf.append(String.valueOf(jobId)).append(",").
                append(String.valueOf(rsvId)).append("\n");
        Response response = sendStringData(RESOURCE_JOBSTOP_RESUME_REQ+resources1,requestBodyBuf.toString());
        String text = response.getResponseBody();
        JobDeleteRequest jobDeleteRequest = null;
        if (text == null) {
            jobDeleteRequest = null;
        } else {
            Type type = new TypeToken<Map<String, JobDeleteRequest>>() {}.getType();
            jobDeleteRequest = mGson.<Map<String, JobDeleteRequest>>fromJson(
                    text, type).get("job_stop_resume_req");
        }
        return jobDeleteRequest;
    }

    /**
     * Sends the job id, reservation id and kind as parameters; the reply is ignored.
     */
    public void setJobSuspend(final int jobId,final int rsvId,final int kind) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("job_id", Integer.toString(jobId));
        sub_params.put("rsv_id", Integer.toString(rsvId));
        sub_params.put("kind", Integer.toString(kind));
        setResourcesId(RESOURCE_JOB_SUSPEND_REQ,sub_params);
    }

    /**
     * move is always sent as 1 alongside the direction, and the raw reply text is returned
     * unparsed.
     */
    public String changeJobOrder(final int jobId,final int rsvId,final int direction) throws IOException{
        String str;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("job_id", Integer.toString(jobId));
        sub_params.put("rsv_id", Integer.toString(rsvId));
        sub_params.put("direction", Integer.toString(direction));
        sub_params.put("move", Integer.toString(1));
        str = setResourcesId(RESOURCE_ORDER_CHANGE, sub_params);
        return str;
    }

    /**
     * Sends an empty parameter map; the reply is ignored.
     */
    public void inputPassCancel() throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        setResourcesId(RESOURCE_AUTH_INPUT_PASS_CANCEL, sub_params);
    }

    /**
     * Sends the password as an ordinary map parameter; the reply is ignored.
     */
    public void inputPass(String password) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("password", password);
        setResourcesId(RESOURCE_AUTH_INPUT_PASS, sub_params);
    }

    /**
     * Reads the stat resource with the fixed apli_id=0 query and returns the apli_stat_list entry.
     */
    public AppStats getAppInfo() throws IOException {
        String str = getResource(CatsClient.RESOURCE_APLISTAT + CatsClient.RESOURCE_APLIID);
        Type type = new TypeToken<Map<String, AppStats>>() {}.getType();
        AppStats appStats = null;
        appStats = new Gson().<Map<String, AppStats>>fromJson(str, type).get("apli_stat_list");
        return appStats;
    }

    /**
     * Reads the disp_inquiry_area entry of the reply, or null when it is absent.
     */
    public DispInquiryArea getDispInquiryArea() throws IOException {
        String str = getResource(CatsClient.RESOURCE_DISP_INQUIRY_AREA);
        Type type = new TypeToken<Map<String, DispInquiryArea>>() {}.getType();
        DispInquiryArea dispInquiryArea = null;
        dispInquiryArea = new Gson().<Map<String, DispInquiryArea>>fromJson(str, type).get("disp_inquiry_area");
        return dispInquiryArea;
    }

    /**
     * The reply key auth_cer_state_info differs from the resource name, so both must be changed
     * together if either one moves.
     */
    public AuthUserInfo getAuthUserInfo() throws IOException {
        String str = getResource(CatsClient.RESOURCE_AUTH_USR_INFO);
        Type type = new TypeToken<Map<String, AuthUserInfo>>() {}.getType();
        AuthUserInfo authUserInfo = null;
        authUserInfo = new Gson().<Map<String, AuthUserInfo>>fromJson(str, type).get("auth_cer_state_info");
        return authUserInfo;
    }

    /**
     * Shares the touch-key resource with requestLoginNotExe, requestLoginCancel,
     * requestLogoutCancel and requestLogoutConfirml; each sends its own fixed key_event code, here
     * 6, and the others send 1, 2, 4 and 5.
     */
    public void requestInputPinCancel() throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("key_event", String.valueOf(6));
        setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT, sub_params);
    }

    /**
     * Sends the pin as an ordinary map parameter; the reply is ignored.
     */
    public void inputPin(String pin) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("pin", pin);
        setResourcesId(RESOURCE_AUTH_INPUTPIN, sub_params);
    }

    /**
     * Sends the user id and password as given, with a null String stored in the map unchanged,
     * plus the four numeric fields as decimal strings.
     */
    public void loginUserInfo(int kind, int stat, int input_mode, String user_id, String password, int auth_device) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("kind", Integer.toString(kind));
        sub_params.put("stat", Integer.toString(stat));
        sub_params.put("input_mode", Integer.toString(input_mode));
        sub_params.put("user_id", user_id);
        sub_params.put("password", password);
        sub_params.put("auth_device", Integer.toString(auth_device));
        setResourcesId(RESOURCE_LOGIN_USER_INFO, sub_params);
    }

    /**
     * Update operation panel buzzer settings
     *
     * @return buzzer settings
     */
    public BuzzerSetting sendBuzzerSetting(final int kind,final int value) throws IOException{
        // Parses the reply into a map and returns the operation_panel_buzzer_setting entry; a null
        // reply makes fromJson return null and the get call then throws NullPointerException.
        Map<String, BuzzerSetting> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("kind",Integer.toString(kind));
        sub_params.put("value", Integer.toString(value));
        String str = setResourcesId(RESOURCE_PANEL_BUZZER,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, BuzzerSetting>>() {}.getType();
        resultMap =gson.<Map<String, BuzzerSetting>>fromJson(str,type);
        return resultMap.get("operation_panel_buzzer_setting");
    }

    /**
     * Same kind and value scheme as sendBuzzerSetting, on the lost-original buzzer resource, read
     * back from its matching key.
     */
    public BuzzerSetting sendLostBuzzerSetting(final int kind,final int value) throws IOException{
        Map<String, BuzzerSetting> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("kind",Integer.toString(kind));
        sub_params.put("value", Integer.toString(value));
        String str = setResourcesId(RESOURCE_LOST_BUZZER,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, BuzzerSetting>>() {}.getType();
        resultMap =gson.<Map<String, BuzzerSetting>>fromJson(str,type);
        return resultMap.get("operation_panel_buzzer_lost_original_setting");
    }

    /**
     * Same kind and value scheme as sendBuzzerSetting, on the job-end buzzer resource, read back
     * from its matching key.
     */
    public BuzzerSetting sendJobEndBuzzerSetting(final int kind,final int value) throws IOException{
        Map<String, BuzzerSetting> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("kind",Integer.toString(kind));
        sub_params.put("value", Integer.toString(value));
        String str = setResourcesId(RESOURCE_JOB_END_BUZZER,sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, BuzzerSetting>>() {}.getType();
        resultMap =gson.<Map<String, BuzzerSetting>>fromJson(str,type);
        return resultMap.get("operation_panel_buzzer_job_end_setting");
    }

    /**
     * Reads the machine_info entry; getMachineSerial issues this same request again rather than
     * reusing a previous result.
     */
    public MachineInfo getMachineInfo() throws IOException {
        Type type = new TypeToken<Map<String, MachineInfo>>(){}.getType();
        return new Gson().<Map<String, MachineInfo>>fromJson(
                getResource(RESOURCE_MACHINEINFO), type).get("machine_info");
    }

    /**
     * Reads the java_vm_info entry of the reply.
     */
    public JavaVmInfo getJavaVmInfo() throws IOException {
        Type type = new TypeToken<Map<String, JavaVmInfo>>(){}.getType();
        return new Gson().<Map<String, JavaVmInfo>>fromJson(
                getResource(RESOURCE_JAVA_VM_INFO), type).get("java_vm_info");
    }

    /**
     * Reads the feed_exit_paper_info entry of the reply.
     */
    public FeedExitPaperInfo getFeedExitPaperInfo() throws IOException {
        Type type = new TypeToken<Map<String, FeedExitPaperInfo>>(){}.getType();
        return new Gson().<Map<String, FeedExitPaperInfo>>fromJson(
                getResource(RESOURCE_FEED_EXIT_PAPER_INFO), type).get("feed_exit_paper_info");
    }

    /**
     * Reads the home_screen_login_setting entry of the reply.
     */
    public HomeScreenLoginSettingResult getHomeScreenLoginSetting() throws IOException {
        Type type = new TypeToken<Map<String, HomeScreenLoginSettingResult>>(){}.getType();
        return new Gson().<Map<String, HomeScreenLoginSettingResult>>fromJson(
                getResource(RESOURCE_HOME_SCREEN_LOGIN_SETTING), type).get("home_screen_login_setting");
    }

    /**
     * Delegates with appli_type 0, so the request always includes apli_type.
     */
    public void setPriorityAppli(final int type, final int code, final int index) throws IOException {
        setPriorityAppli(type, code, index, 0);
    }

    /**
     * The argument appli_type is sent under the parameter name apli_type.
     */
    public void setPriorityAppli(final int type, final int code, final int index, final int appli_type) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("type",String.valueOf(type));
        sub_params.put("code",String.valueOf(code));
        sub_params.put("index",String.valueOf(index));
        sub_params.put("apli_type",String.valueOf(appli_type));
        setResourcesId(RESOURCE_PRIORITY_APLI, sub_params);
    }

    /**
     * Sends value as a decimal string; the reply is ignored.
     */
    public void validatePriorityAppli(final int value) throws IOException  {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("value",String.valueOf(value));
        setResourcesId(RESOURCE_VALIDATE_PRIORITY_APPLI, sub_params);
    }

    /**
     * Sends stat under SET_SYS_STAT_REQ_STAT and returns the entry under SYS_STAT_REQ_ANS.
     */
    public SysStatReqAns setSysStatReq(int stat) throws IOException {

        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put(SET_SYS_STAT_REQ_STAT,Integer.toString(stat));
        String jsonResponse = setResourcesId(RESOURCE_SYS_STAT_REQ,sub_params);
        Type type = new TypeToken<Map<String, SysStatReqAns>>() {}.getType();

        return new Gson().<Map<String, SysStatReqAns>>fromJson(
                jsonResponse, type).get(SYS_STAT_REQ_ANS);

    }

    /**
     * Reads the paper entry of the reply.
     */
    public Paper getPaper() throws IOException {
        Type type = new TypeToken<Map<String, Paper>>(){}.getType();
        return new Gson().<Map<String, Paper>>fromJson(
                getResource(RESOURCE_PAPER), type).get("paper");
    }

    /**
     * Sends type, code and index and returns the display_app_result entry; the TypeToken variable
     * is named type1 because the int parameter already uses the name type.
     */
    public DisplayAppResult setDisplayAppli(int type, int code, int index) throws IOException {

        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("type",String.valueOf(type));
        sub_params.put("code",String.valueOf(code));
        sub_params.put("index",String.valueOf(index));
        String jsonResponse = setResourcesId(RESOURCE_DISLAY_APP,sub_params);
        Type type1 = new TypeToken<Map<String, DisplayAppResult>>() {}.getType();

        return new Gson().<Map<String, DisplayAppResult>>fromJson(
                jsonResponse, type1).get("display_app_result");

    }

    /**
     * Delegates with appli_type 0.
     */
    public DisplayAppResponseResult setDisplayAppliResponse(int type, int code, int index, int req_id, int req_kind) throws IOException {
        return setDisplayAppliResponse(type, code, index, req_id, req_kind, 0);
    }

    /**
     * Unlike most parsers in this class, this one rejects a missing payload instead of returning
     * null.
     */
    public DisplayAppResponseResult setDisplayAppliResponse(int type, int code, int index, int req_id, int req_kind, int appli_type) throws IOException {
        String jsonResponse;
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("type",String.valueOf(type));
        sub_params.put("code",String.valueOf(code));
        sub_params.put("index",String.valueOf(index));
        sub_params.put("req_id",String.valueOf(req_id));
        sub_params.put("req_kind",String.valueOf(req_kind));
        sub_params.put("apli_type",String.valueOf(appli_type));
        jsonResponse = setResourcesId(RESOURCE_DISLAY_APP_RESPONSE,sub_params);


        Type type1 = new TypeToken<Map<String, DisplayAppResponseResult>>() {}.getType();

        Map<String, DisplayAppResponseResult> result = new Gson().<Map<String, DisplayAppResponseResult>>fromJson(jsonResponse, type1);

        // A null map from an empty or null reply, or a map without display_app_response_result,
        // both become an IOException, so callers never receive null from this method.
        if((result != null) && (result.get("display_app_response_result") != null)){
            return result.get("display_app_response_result");
        }else{
            throw new IOException("DisplayAppResponseresult is null.");
        }
    }

    /**
     * Throws NullPointerException when the machine_info entry is missing, because the serial is
     * read directly from the looked-up entry.
     */
    public String getMachineSerial() throws IOException {
        Type type = new TypeToken<Map<String, MachineInfo>>(){}.getType();

        return new Gson().<Map<String, MachineInfo>>fromJson(
                getResource(RESOURCE_MACHINEINFO), type).get("machine_info").getMachineSerial();
    }

    /**
     * Reads the supply entry of the reply.
     */
    public Supply getSupply() throws IOException {
        Type type = new TypeToken<Map<String, Supply>>(){}.getType();

        return new Gson().<Map<String, Supply>>fromJson(
                getResource(RESOURCE_SUPPLY), type).get("supply");
    }
    /**
     * Expects "lang" to hold a JSON array and returns its first element; an empty array throws
     * ArrayIndexOutOfBoundsException, and a missing key throws NullPointerException.
     */
    public Lang _getLang() throws IOException {
        Type type = new TypeToken<Map<String, Lang[]>>() {}.getType();
        String res = getResource(RESOURCE_LANG);
        Map<String, Lang[]> map = new Gson().<Map<String, Lang[]>>fromJson(res, type);
        return map.get("lang")[0];
    }

    /**
     * Expects "lang" to hold a single object rather than an array; a reply in the array form read
     * by _getLang fails to parse here.
     */
    public Lang getLang() throws IOException {
        Map<String, Lang> langMap;

        Type type = new TypeToken<Map<String, Lang>>(){}.getType();
        langMap = new Gson().<Map<String, Lang>>fromJson(
                getResource(RESOURCE_LANG), type);
        return langMap.get("lang");
    }

    /**
     * Parses the whole reply as MailParam instead of going through a map, then returns its
     * mail_sendinfo part.
     */
    public MailSendInfo getMailSend() throws IOException  {
        MailParam settingMap = null;

        String org = getResource(CatsClient.RESOURCE_MAIL_SEND);
        // A null reply makes fromJson return null, which is handled by the else branch below.
        settingMap = new Gson().fromJson(org,MailParam.class);
        // Both failure cases print to standard output and fall through to return null; no
        // exception is raised.
        if (settingMap != null) {
            if (settingMap.getMail_sendinfo() != null) {
                return settingMap.getMail_sendinfo();
            }else{
                System.out.println("mail_sendinfo = null");
            }
        }else{
            System.out.println("parse failed");
        }
        return null;
    }

    /**
     * Parses the reply as ScanParam and returns its scan_sendinfo part after adjusting the resend
     * flag; it returns null when parsing yields nothing.
     */
    public ScanSendInfo getScanSend() throws IOException  {
        ScanParam settingMap = null;

        String org = getResource(CatsClient.RESOURCE_SCAN_SEND);
        settingMap = new Gson().fromJson(org,ScanParam.class);
        if (settingMap != null) {
            if (settingMap.getScan_sendinfo() != null) {
                ScanSendInfo info = settingMap.getScan_sendinfo();
                // The resend block is optional, and when it is absent the info is returned
                // unchanged.
                if(info.getResend() != null){
                    Resend subDes = info.getResend();
                    // The flag is derived from the count and overwritten on the returned object: a
                    // resend_num of 0 sets resend to 1, and any other value, 3 for example, sets
                    // it to 0.
                    if(subDes.getResend_num() == 0){
                        subDes.setResend(1);
                    }else{
                        subDes.setResend(0);
                    }
                }
                return info;
            }else{
                System.out.println("scan_sendinfo = null");
            }
        }else{
            System.out.println("parse failed");
        }
        return null;
    }

    /**
     * Sends limit_count_disp as a decimal string; the reply is ignored.
     */
    public void setLimitCountScreenDisplay(int limit_count_disp) throws IOException {

        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("limit_count_disp", Integer.toString(limit_count_disp));
        setResourcesId(RESOURCE_LIMIT_COUNT,sub_params);
    }

    /**
     * Reads the plt_extray_stat entry; the local variable name does not describe the type it
     * holds.
     */
    public PltExTrayStat getPltExTrayStat() throws IOException {
        String str = getResource(RESOURCE_PLT_EXTRAY_STAT);
        Type type = new TypeToken<Map<String, PltExTrayStat>>() {
        }.getType();
        PltExTrayStat jobList = null;

        jobList = new Gson().<Map<String, PltExTrayStat>>fromJson(str, type).get("plt_extray_stat");
        return jobList;
    }

    /**
     * Reads the jam_stat entry of the reply.
     */
    public JamStat getJamStat() throws IOException {

        String str = getResource(RESOURCE_JAM_STAT);
        Type type = new TypeToken<Map<String, JamStat>>() {
        }.getType();
        JamStat jamList = null;

        jamList = new Gson().<Map<String, JamStat>>fromJson(str, type).get("jam_stat");
        return jamList;
    }

    /**
     * Reads the door_stat entry of the reply.
     */
    public DoorStat getDoorStat() throws IOException {

        String str = getResource(RESOURCE_DOOR_STAT);
        Type type = new TypeToken<Map<String, DoorStat>>() {
        }.getType();
        DoorStat doorList = null;

        doorList = new Gson().<Map<String, DoorStat>>fromJson(str, type).get("door_stat");
        return doorList;
    }

    /**
     * Delegates with auth device 1.
     */
    public void requestLogin(String userId, String password) throws IOException  {
        requestLogin(userId, password, 1);
    }

    /**
     * The user id is sent under the key userid with no underscore, unlike loginUserInfo, which
     * uses user_id.
     */
    public void requestLogin(String userId, String password, int authDevice) throws IOException  {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("userid",userId);
        sub_params.put("password", password);
        sub_params.put("auth_device", Integer.toString(authDevice));

        setResourcesId(RESOURCE_AUTH_LOGIN,sub_params);
    }

    /**
     * Sends factor as a decimal string; the reply is ignored.
     */
    public void requestLogout(int factor) throws IOException  {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("factor", String.valueOf(factor));

        setResourcesId(RESOURCE_AUTH_LOGOUT,sub_params);
    }

    /**
     * String.valueOf on a String leaves the value unchanged except that null becomes the text
     * "null".
     */
    public void answerCerCondBreak(String result) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("result", String.valueOf(result));

        setResourcesId(RESOURCE_AUTH_ANSWER_CERCOND,sub_params);
    }

    /**
     * Sends key_event 1 to the shared touch-key resource.
     */
    public void requestLoginNotExe() throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("key_event", String.valueOf(1));
        setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT, sub_params);
    }

    public void requestLoginCancel() throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("key_event", String.valueOf(2));
        setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT, sub_params);
    }

    public void requestLogoutCancel() throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("key_event", String.valueOf(4));
        setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT, sub_params);
    }

    public void requestLogoutConfirml() throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("key_event", String.valueOf(5));
        setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT, sub_params);
    }

    /**
     * Sends data as the body through sendData and returns the write_log entry, or null when
     * nothing could be parsed.
     */
    public LogWriteResult requestWriteLog(String data) throws IOException {
        String fileText = sendData(RESOURCE_LOG_TRACE_WRITE_LOG, data);
        Map<String, LogWriteResult> logWriteResultMap = new Gson()
                .<Map<String, LogWriteResult>>fromJson(fileText,
                        new TypeToken<Map<String, LogWriteResult>>() {
                        }.getType());
        LogWriteResult logWriteResult;
        // A non-null map may still lack write_log, in which case the lookup returns null and no
        // error is logged.
        if (logWriteResultMap != null) {
            logWriteResult = logWriteResultMap.get("write_log");
        } else if (fileText == null) {
            Log.e("CatsClient", "requestWriteLog rootMap:null response:null");
            logWriteResult = null;
        } else {
            Log.e("CatsClient", "requestWriteLog rootMap:null response:" + fileText);
            logWriteResult = null;
        }
        return logWriteResult;
    }

    /**
     * Reads the memory_info entry of the reply.
     */
    public MemoryInfo getMemoryInfo() throws IOException {

        String str = getResource(RESOURCE_MEMORY_INFO);
        Type type = new TypeToken<Map<String, MemoryInfo>>() {
        }.getType();
        MemoryInfo memoryInfo = null;

        memoryInfo = new Gson().<Map<String, MemoryInfo>>fromJson(str, type).get("memory_info");
        return memoryInfo;
    }

    /**
     * Reads the personal_information_protect entry of the reply.
     */
    public PersonalInfoProtect getPersonalInfoProtect() throws IOException {

        String str = getResource(RESOURCE_PERSONAL_INFO_PROT);
        Type type = new TypeToken<Map<String, PersonalInfoProtect>>() {
        }.getType();
        PersonalInfoProtect personalInfoProtect = null;

        personalInfoProtect = new Gson().<Map<String, PersonalInfoProtect>>fromJson(str, type).get("personal_information_protect");
        return personalInfoProtect;
    }

    /**
     * Sends an empty parameter map; the reply is ignored.
     */
    public void sessionClose() throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        setResourcesId(RESOURCE_SESSION_CLOSE,sub_params);
    }

    /**
     * Reads the print_priority_setting entry of the reply.
     */
    public PrintPrioritySetting getPrintPrioritySetting() throws IOException {
        String str = getResource(RESOURCE_PRINT_PRIORITY);
        Type type = new TypeToken<Map<String, PrintPrioritySetting>>() {
        }.getType();
        PrintPrioritySetting printPrioritySetting = null;

        printPrioritySetting = new Gson().<Map<String, PrintPrioritySetting>>fromJson(str, type).get("print_priority_setting");
        return printPrioritySetting;
    }

    /**
     * Reads the sysparam entry; the local variable name does not describe the type it holds.
     */
    public Sysparam getSysparam() throws IOException {
        String str = getResource(CatsClient.RESOURCE_SYSPARAM);
        Type type = new TypeToken<Map<String, Sysparam>>() {}.getType();
        Sysparam jobList = null;

        jobList = new Gson().<Map<String, Sysparam>>fromJson(str, type).get("sysparam");
        return jobList;
    }

    /**
     * Reads the sysconfig entry of the reply.
     */
    public Sysconfig getSysconfig() throws IOException {
        String str = getResource(CatsClient.RESOURCE_SYSCONFIG);
        Type type = new TypeToken<Map<String, Sysconfig>>() {}.getType();
        Sysconfig jobList = null;

        jobList = new Gson().<Map<String, Sysconfig>>fromJson(str, type).get("sysconfig");
        return jobList;
    }

    /**
     * Reads the plt_fdtray_stat entry of the reply.
     */
    public PltFdTrayStat getPltFdTrayStat() throws IOException {

        String str = getResource(RESOURCE_PLT_FDTRAY_STAT);
        Type type = new TypeToken<Map<String, PltFdTrayStat>>() {
        }.getType();
        PltFdTrayStat fdTrayStat = null;

        fdTrayStat = new Gson().<Map<String, PltFdTrayStat>>fromJson(str, type).get("plt_fdtray_stat");
        return fdTrayStat;

    }

    /**
     * The only getter that swallows malformed JSON; it logs the exception and returns null
     * instead.
     */
    public SupplyStates getSupplyStates() throws IOException {

        Gson gson;
        String str = getResource(RESOURCE_PLT_SPLY_STAT);
        Type type = new TypeToken<Map<String, SupplyStates>>() {
        }.getType();
        SupplyStates supplyStates = null;

        gson = new Gson();
        // Only JsonSyntaxException is caught, so a null reply, where fromJson returns null, still
        // throws NullPointerException from the chained get.
        try {
            supplyStates = gson.<Map<String, SupplyStates>>fromJson(str, type).get("plt_sply_stat");
        } catch (JsonSyntaxException ex) {
            Log.d("CatsClient", "JsonSyntaxException");
        }
        return supplyStates;
    }

    /**
     * Reads the system_info entry; the local variable name does not describe the type it holds.
     */
    public SystemInfo getSystemInfo() throws IOException {

        String str = getResource(RESOURCE_SYSTEM_INFO);
        Type type = new TypeToken<Map<String, SystemInfo>>() {
        }.getType();
        SystemInfo jamList = null;

        jamList = new Gson().<Map<String, SystemInfo>>fromJson(str, type).get("system_info");
        return jamList;
    }

    /**
     * Sends the code under langcode and returns the set_langcode entry of the reply.
     */
    public LangCodeResult setLangCode(int langCode) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("langcode",String.valueOf(langCode));
        String jsonResponse = setResourcesId(RESOURCE_SET_LANGCODE,sub_params);
        Type type = new TypeToken<Map<String, LangCodeResult>>() {}.getType();

        return new Gson().<Map<String, LangCodeResult>>fromJson(
                jsonResponse, type).get("set_langcode");

    }

    /**
     * Sends stat as a decimal string; the reply is ignored.
     */
    public void setOpePanleStausInfo(int stat) throws IOException {

        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("stat",Integer.toString(stat));
        setResourcesId(RESOURCE_OPE_PANLE_STAUS_INFO,sub_params);
    }

    /**
     * Reads the time_zone_settings entry of the reply.
     */
    public TimeZoneSettingsGet getTimeZone() throws IOException{
        Type type = new TypeToken<Map<String, TimeZoneSettingsGet>>() {}.getType();
        String jsonResponse = getResource(RESOURCE_TIME_ZONE_SETTINGS);
        return new Gson().<Map<String, TimeZoneSettingsGet>>fromJson(
                jsonResponse, type).get("time_zone_settings");

    }

    /**
     * Reads the ope_type_action entry of the reply.
     */
    public OpeTypeAction getOpeTypeAction() throws IOException{
        Type type = new TypeToken<Map<String, OpeTypeAction>>() {}.getType();
        String jsonResponse = getResource(RESOURCE_OPE_TYPE_ACTION);
        return new Gson().<Map<String, OpeTypeAction>>fromJson(
                jsonResponse, type).get("ope_type_action");
    }

    /**
     * kind is appended through toString, so a null kind throws NullPointerException before any
     * request is sent.
     */
    public DispSystemInfo getDispSystemInfo(Integer kind) throws IOException {

        Type type = new TypeToken<Map<String, DispSystemInfo>>(){}.getType();
        return new Gson().<Map<String, DispSystemInfo>>fromJson(
                getResource(RESOURCE_DISP_SYSTEM_INFO + kind.toString()), type).get("disp_system_info");
    }

    /**
     * queId is appended through toString, so a null queId throws NullPointerException before any
     * request is sent; the job_list entry is returned.
     */
    public SystemJobList getJobList(Integer queId) throws IOException {
        String str = getResource(RESOURCE_JOBLIST + queId.toString());
        Type type = new TypeToken<Map<String, SystemJobList>>() {
        }.getType();
        return new Gson().<Map<String, SystemJobList>>fromJson(str, type).get("job_list");
    }

    /**
     * Sends id, mode and detail_info as decimal strings; the reply is ignored.
     */
    public void setSuppressAns(int id, int mode, int detail_info) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("id",Integer.toString(id));
        sub_params.put("mode",Integer.toString(mode));
        sub_params.put("detail_info",Integer.toString(detail_info));
        setResourcesId(RESOURCE_SUPPRESS_ANS,sub_params);
    }

    /**
     * Unpacks the object through its raw getters and forwards them to the int overload.
     */
    public void setSuppressAns(SuppressAns suppressAns) throws IOException {
        setSuppressAns(suppressAns.getId(), suppressAns.getModeRaw(), suppressAns.getDetailInfo());
    }

    /**
     * Sends disp as a decimal string; the reply is ignored.
     */
    public void inputDispCheetah(int disp) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("disp",String.valueOf(disp));
        setResourcesId(RESOURCE_AUTH_DISP_CHEETAH_SCREEN, sub_params);
    }


    /**
     * Sends id, stop_unit and result as decimal strings; the reply is ignored.
     */
    public void setIntShiftAns(int id, int stop_unit, int result) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("id",Integer.toString(id));
        sub_params.put("stop_unit",Integer.toString(stop_unit));
        sub_params.put("result",Integer.toString(result));
        setResourcesId(RESOURCE_INT_SHIFT_ANS,sub_params);
    }

    /**
     * Forwards the object's raw id, stop-unit and result values to the int overload.
     */
    public void setIntShiftAns(IntShiftAns intShiftAns) throws IOException {
        setIntShiftAns(intShiftAns.getId(), intShiftAns.getStopUnitRaw(), intShiftAns.getResultRaw());
    }

    /**
     * Sends an empty parameter map; the reply is ignored.
     */
    public void setPowerOnHdd() throws IOException {
        setResourcesId(RESOURCE_POWER_ON_HDD,new HashMap<String, String>());
    }

    /**
     * Sends id, save_mode and ans as decimal strings; the reply is ignored.
     */
    public void setPowerModeAns(int id, int save_mode, int ans) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("id",Integer.toString(id));
        sub_params.put("save_mode",Integer.toString(save_mode));
        sub_params.put("ans",Integer.toString(ans));
        setResourcesId(RESOURCE_POWER_MODE_ANS,sub_params);
    }

    /**
     * Forwards the object's raw values to the int overload.
     */
    public void setPowerModeAns(PowerModeAns ans) throws IOException {
        setPowerModeAns(ans.getId(), ans.getSaveModeRaw(), ans.getAnsRaw());
    }

    /**
     * Sends id, save_mode and result as decimal strings; the reply is ignored.
     */
    public void setPowerModeResultAns(int id, int save_mode, int result) throws IOException {
        Map<String,String> sub_params = new HashMap<String, String>();
        sub_params.put("id",Integer.toString(id));
        sub_params.put("save_mode",Integer.toString(save_mode));
        sub_params.put("result",Integer.toString(result));
        setResourcesId(RESOURCE_POWER_MODE_RESULT_ANS,sub_params);
    }

    /**
     * Forwards the object's raw values to the int overload.
     */
    public void setPowerModeResultAns(PowerModeResultAns powerModeResultAns) throws IOException {
        setPowerModeResultAns(powerModeResultAns.getId(), powerModeResultAns.getSaveModeRaw(), powerModeResultAns.getResultRaw());
    }

    /**
     * Sends four numeric fields as decimal strings; the reply is ignored.
     */
    public void setAppliOfflineAns(int id, int mode, int appli_kind, int ans) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("id", Integer.toString(id));
        sub_params.put("mode", Integer.toString(mode));
        sub_params.put("appli_kind", Integer.toString(appli_kind));
        sub_params.put("ans", Integer.toString(ans));
        setResourcesId(RESOURCE_APPLI_OFFLINE_ANS, sub_params);
    }

    /**
     * Forwards the object's raw id, mode, kind and answer to the int overload.
     */
    public void setAppliOfflineAns(AppliOfflineAns appliOfflineAns) throws IOException {
        setAppliOfflineAns(appliOfflineAns.getId(), appliOfflineAns.getModeRaw(), appliOfflineAns.getAppliKindRaw(), appliOfflineAns.getAnsRaw());
    }

    /**
     * Sends mode and sc_control as given and returns the do_apl_offline entry of the reply.
     */
    public AppliOfflineExecute doAplioffline(String mode, String sc_control) throws IOException  {
        Map<String, AppliOfflineExecute> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("mode", mode);
        sub_params.put("sc_control", sc_control);
        String str = setResourcesId(RESOURCE_APLI_DO_OFFLINE, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AppliOfflineExecute>>() {}.getType();
        resultMap = gson.<Map<String, AppliOfflineExecute>>fromJson(str, type);
        return resultMap.get("do_apl_offline");
    }

    /**
     * Adds sub_mode to the parameters and posts to the second offline resource, yet reads the same
     * do_apl_offline reply key as doAplioffline.
     */
    public AppliOffline2Execute doAplioffline2(String mode,String sc_control,String sub_mode) throws IOException  {
        Map<String, AppliOffline2Execute> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("mode", mode);
        sub_params.put("sc_control", sc_control);
        sub_params.put("sub_mode", sub_mode);

        String str = setResourcesId(RESOURCE_APLI_DO_OFFLINE2, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AppliOffline2Execute>>() {}.getType();
        resultMap = gson.<Map<String, AppliOffline2Execute>>fromJson(str, type);
        return resultMap.get("do_apl_offline");
    }
    /**
     * Same parameters as doAplioffline2, sent to the paper variant of the resource, and also read
     * back from do_apl_offline.
     */
    public AppliOfflinePaperExecute doApliofflinePaper(String mode,String sc_control,String sub_mode) throws IOException  {
        Map<String, AppliOfflinePaperExecute> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("mode", mode);
        sub_params.put("sc_control", sc_control);
        sub_params.put("sub_mode", sub_mode);

        String str = setResourcesId(RESOURCE_APLI_DO_OFFLINE_PAPER, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AppliOfflinePaperExecute>>() {}.getType();
        resultMap = gson.<Map<String, AppliOfflinePaperExecute>>fromJson(str, type);
        return resultMap.get("do_apl_offline");
    }
    /**
     * Sends result as given and returns the do_apl_offline_param_complete_result entry.
     */
    public AppliOfflineParamCompleteExecute doApliofflineParamComplete(String result) throws IOException  {
        Map<String, AppliOfflineParamCompleteExecute> resultMap;
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("result", result);
        String str = setResourcesId(RESOURCE_APLI_DO_OFFLINE_PARAM_COMPLETE, sub_params);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, AppliOfflineParamCompleteExecute>>() {}.getType();
        resultMap = gson.<Map<String, AppliOfflineParamCompleteExecute>>fromJson(str, type);
        return resultMap.get("do_apl_offline_param_complete_result");
    }

    /**
     * Prints the value to standard output before sending it; the reply is ignored.
     */
    public void setDataEraseExecAns(int result) throws IOException {
        System.out.println("DataEraseExecAns: " + result);
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("result",Integer.toString(result));
        setResourcesId(RESOURCE_DATA_ERASE_EXEC_ANS,sub_params);
    }

    /**
     * Sends six parameters; result is put into the map as given, and the others are decimal
     * strings.
     */
    public void notifyImportRequestResult(int module_id, int request_id, int request_kind, String result, int all, int now) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("module_id",Integer.toString(module_id));
        sub_params.put("request_id",Integer.toString(request_id));
        sub_params.put("request_kind",Integer.toString(request_kind));
        sub_params.put("result",result);
        sub_params.put("all",Integer.toString(all));
        sub_params.put("now",Integer.toString(now));
        setResourcesId(RESOUECE_PREFS_IMPORT_REQ_RES,sub_params);
    }

    public void notifyImportMsgResult(String message_kind, int request_id, int request_kind, String result) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("message_kind",message_kind);
        sub_params.put("module_id",Integer.toString(request_id));
        sub_params.put("request_kind",Integer.toString(request_kind));
        sub_params.put("result",result);
        setResourcesId(RESOURCE_PREFS_IMPORT_MSG_RES,sub_params);
    }

    /**
     * Mirrors notifyImportRequestResult, with the same six parameters sent to the export request
     * resource.
     */
    public void notifyExportRequestResult(int module_id, int request_id, int request_kind, String result, int all, int now) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("module_id",Integer.toString(module_id));
        sub_params.put("request_id",Integer.toString(request_id));
        sub_params.put("request_kind",Integer.toString(request_kind));
        sub_params.put("result",result);
        sub_params.put("all",Integer.toString(all));
        sub_params.put("now",Integer.toString(now));
        setResourcesId(RESOURCE_PREFS_EXPORT_REQ_RES,sub_params);
    }

    public void notifyExportMessageResult(String message_kind, int request_id, int request_kind, int target_num, String result) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("message_kind",message_kind);
        sub_params.put("module_id",Integer.toString(request_id));
        sub_params.put("request_kind",Integer.toString(request_kind));
        sub_params.put("target_num",Integer.toString(target_num));
        sub_params.put("result",result);
        setResourcesId(RESOURCE_PREFS_EXPORT_MSG_RES,sub_params);
    }

    /**
     * Prints the four values on one line without separators between a value and the next label,
     * then sends them; the reply is ignored.
     */
    public void notifyAppManagementResult(int apli_id,int service_id,int request_kind,int result_id) throws IOException {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("apli_id",Integer.toString(apli_id));
        sub_params.put("service_id",Integer.toString(service_id));
        sub_params.put("request_kind",Integer.toString(request_kind));
        sub_params.put("result_id",Integer.toString(result_id));

        System.out.println("notifyAppManagementResult:apli_id:" + apli_id + "service_id:" + service_id + "request_kind:" + request_kind + "result_id" + result_id);
        setResourcesId(RESOURCE_APP_MANAGE_RESULT,sub_params);
    }
    /**
     * Prints the setting, sends it under nat, and returns the nat_setting entry of the reply.
     */
    public NatSettingResult doNatSetting(int nat) throws IOException  {
        String natString = Integer.toString(nat);
        System.out.println("NatSetting: " + natString);
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("nat", natString);
        String jsonResponse = setResourcesId(RESOURCE_NAT_SETTING, sub_params);
        Type type = new TypeToken<Map<String, NatSettingResult>>() {}.getType();
        return new Gson().<Map<String, NatSettingResult>>fromJson(
                jsonResponse, type).get("nat_setting");
    }


    /**
     * Builds the whole query string itself and sends an empty parameter map, so every value goes
     * out unencoded.
     */
    public void hybridAppMngReq(int kind ,String product_id, String license_file_path, String apli_object_path) throws IOException  {
        String resources1;
        // The kind decides which path fields carry values: kind 0 sends only apli_object_path,
        // kind 1 sends neither path, and kind 2 or any other value sends only license_file_path,
        // under the key licence_file_path.
        if (kind == 0)
        {
            resources1 = RESOURCE_HYBRID_APP_MNG_REQ + "?kind=" + kind + "&product_id=" + product_id + "&licence_file_path=" + "&apli_object_path=" + apli_object_path;
        }
        else if (kind ==1)
        {
            resources1 = RESOURCE_HYBRID_APP_MNG_REQ + "?kind=" + kind + "&product_id=" + product_id + "&licence_file_path=" + "&apli_object_path=";
        }
        else if (kind == 2)
        {
            resources1 = RESOURCE_HYBRID_APP_MNG_REQ + "?kind=" + kind + "&product_id=" + product_id + "&licence_file_path=" + license_file_path + "&apli_object_path=";
        }
        else
        {
            resources1 = RESOURCE_HYBRID_APP_MNG_REQ + "?kind=" + kind + "&product_id=" + product_id + "&licence_file_path=" + license_file_path + "&apli_object_path=";
        }
        setResourcesId(resources1, new HashMap<String, String>());
    }

    /**
     * Returns the raw reply text without parsing it.
     */
    public String setInformationScreenDisplayReq(int display_req_kind ,int display_timing) throws IOException  {
        Map<String, String> sub_params = new HashMap<String, String>();
        sub_params.put("display_req_kind", Integer.toString(display_req_kind));
        sub_params.put("display_timing", Integer.toString(display_timing));
        return setResourcesId(RESOURCE_INFORMATION_SCREEN_DISPLAY_REQ, sub_params);
    }

    /**
     * Sends an empty parameter map; the reply is ignored.
     */
    public void setNotifyCheetahPanelOperation() throws IOException{
        Map<String,String> sub_params = new HashMap<String, String>();
        setResourcesId(RESOURCE_NOTIFY_CHEETAH_PANEL_OPERATION, sub_params);
    }

    /**
     * Sends sc_kind as given and returns the raw reply text.
     */
    public String notifyScStat(String sc_kind)  throws IOException{

        Map<String, String> sub_params = new HashMap<String, String>();

        sub_params.put("sc_kind", sc_kind);

        return setResourcesId(RESOURCE_CHEETAH_APLI_SC_STAT, sub_params);
    }

    /**
     * Hands the raw network_info map, with values typed as Object, to the NetworkInfo constructor;
     * a missing key passes null to it.
     */
    public NetworkInfo getMachineNetworkInfo() throws IOException{
        NetworkInfo info = null;
        HashMap<String,Object> jsonMap;
        Type type = new TypeToken<Map<String, HashMap<String,Object>>>(){}.getType();
        jsonMap = new Gson().<Map<String, HashMap<String,Object>>>fromJson(
                getResource(RESOURCE_GET_MACHINE_NETWORK_INFO), type).get("network_info");
        info = new NetworkInfo(jsonMap);
        return info;
    }


}
