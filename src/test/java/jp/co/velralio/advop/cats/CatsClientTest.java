/*
 * Runs CatsClient against a DeviceServer. Each test scripts the device's answer for a method and
 * resource, calls one client method, then checks the parsed result and the exact request the
 * server recorded. The server starts once for the class, and its answers and recorded requests are
 * cleared before every test, so each test sees only its own traffic. The answer and sent helpers
 * add the common path prefix, and sent compares bodies as unordered '&'-separated parts.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import device.DeviceServer;
import jp.co.velralio.advop.cats.resources.JobDeleteRequest;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The library's calls against the device stand-in's CATS port; plain JUnit, no Android. */
public class CatsClientTest {

    /**
     * sent strips exactly this many characters from the recorded path, so every resource checked
     * must sit under this prefix.
     */
    private static final String P = "/service/systeminfo/";
    private static DeviceServer dev;
    // The device by name, as on the panel; the hosts setting points the name at the stand-in.
    private final CatsClient cats = new CatsClient("gw.machine.address", 18305, 1000, 3000);
    /**
     * Used only to fill the answer objects, whose private fields have no setters; Gson sets them
     * by reflection and accepts the unquoted names used below.
     */
    private final Gson gson = new Gson();

    @BeforeClass
    public static void startDevice() {
        // Started once and held in a static field, so all tests share one server and rely on reset
        // for isolation.
        dev = DeviceServer.start();
    }

    @Before
    public void reset() {
        // Both the scripted answers and the request log are cleared, so a later test cannot get an
        // earlier test's answer or find an earlier request.
        dev.clearAnswers();
        dev.clearRequests();
    }

    /** The device answers method on resource (under /service/systeminfo/) with 200 and body. */
    private static void answer(String method, String resource, String body) {
        // Always answers with status 200; the failure test calls dev.answer directly to script a
        // 500.
        dev.answer(method, P + resource, 200, body);
    }

    /** Asserts the last request was "METHOD resource[?query]" and its body split at '&' is parts, in any order. */
    private static void sent(String call, String... parts) {
        List<DeviceServer.Request> all = dev.requests();
        // Only the newest request is checked; if nothing was recorded, get(-1) throws
        // IndexOutOfBoundsException.
        DeviceServer.Request r = all.get(all.size() - 1);
        // The recorded path keeps its query, so a call such as "PUT
        // system/job_delete_req?total_num=2" must match including the query.
        assertEquals(call, r.method + " " + r.path.substring(P.length()));
        // "".split("&") would give one empty part, so an empty body is mapped to no parts, which
        // matches calls that pass none.
        String[] got = r.body.isEmpty() ? new String[0] : r.body.split("&");
        Arrays.sort(got);
        // Both arrays are sorted in place so parameter order is ignored; for example, body
        // "b=2&a=1" and parts "a=1","b=2" both become [a=1, b=2].
        Arrays.sort(parts);
        assertArrayEquals(parts, got);
    }

    /**
     * Reads the ints as job_id, rsv_id pairs: jobs(12, 3, 15, 0) gives (12,3) and (15,0), jobs()
     * gives an empty list, and an odd count throws at idRsv[i + 1].
     */
    private static CopyOnWriteArrayList<JobDeleteRequest.Request> jobs(int... idRsv) {
        CopyOnWriteArrayList<JobDeleteRequest.Request> list = new CopyOnWriteArrayList<>();
        for (int i = 0; i < idRsv.length; i += 2) {
            JobDeleteRequest.Request r = new JobDeleteRequest.Request();
            r.job_id = idRsv[i];
            r.rsv_id = idRsv[i + 1];
            list.add(r);
        }
        return list;
    }

    @Test
    public void j46MachineSerialFromMachineInfo() throws IOException {
        answer("GET", "spparam/machine_info", "{\"machine_info\":{\"machine_serial\":\"E1234\"}}");
        // The serial is read from the nested machine_serial value.
        assertEquals("E1234", cats.getMachineSerial());
        sent("GET spparam/machine_info");
    }

    @Test
    public void j47PaperSettingResultNarrowsLongIds() throws IOException {
        answer("PUT", "system/paper_setting_result", "{\"paper_setting_result_ans\":{}}");
        // 4294967297 is 2^32 + 1, and narrowing it to int keeps the low 32 bits, so
        // set_tray_lang_id is sent as 1.
        assertNotNull(cats.putPaperSettingResult(4294967297L, 2, 3, 5L, 6L, 0));
        sent("PUT system/paper_setting_result", "set_tray_lang_id=1", "paper_cut=2", "paper_type_thick_setting=3",
                "paper_type_lang_id=5", "paper_thick_lang_id=6", "auto_paper_selection=0");
    }

    @Test
    public void j48DeleteJobsSendsOneLinePerJob() throws IOException {
        answer("PUT", "system/job_delete_req", "{\"job_delete_req\":{}}");
        assertNotNull(cats.deleteJobs(jobs(12, 3, 15, 0)));
        // Each job becomes one "job_id,rsv_id\n" line and the count goes in the query; the body
        // has no '&', so it stays one part.
        sent("PUT system/job_delete_req?total_num=2", "12,3\n15,0\n");
    }

    @Test
    public void j49CodeReleaseReadsCoderelease() throws IOException {
        answer("PUT", "system/weeklytimer_coderelease_req", "{\"coderelease\":{}}");
        // The answer is read from the "coderelease" key rather than from a key named after the
        // resource.
        assertNotNull(cats.reqestCodeRelease("1234"));
        sent("PUT system/weeklytimer_coderelease_req", "code=1234");
    }

    @Test
    public void j50Offline2ReadsDoAplOffline() throws IOException {
        answer("PUT", "system/do_apl_offline2", "{\"do_apl_offline\":{}}");
        // The resource ends in 2, but the answer key read is do_apl_offline.
        assertNotNull(cats.doAplioffline2("1", "0", "2"));
        sent("PUT system/do_apl_offline2", "mode=1", "sc_control=0", "sub_mode=2");
    }

    @Test
    public void j51CheckPullFwUpdateReturnsResult() throws IOException {
        answer("PUT", "system/check_pull_fw_update_req", "{\"check_pull_fw_update_req\":{\"result\":3}}");
        // The int under "result" is returned directly.
        assertEquals(3, cats.checkPullFwUpdateReq());
        sent("PUT system/check_pull_fw_update_req");
    }

    @Test
    public void j52WriteLogSendsRawBody() throws IOException {
        answer("PUT", "log/write_log", "{\"write_log\":{}}");
        assertNotNull(cats.requestWriteLog("line1\nline2"));
        // The text goes out as the body unchanged, newline included.
        sent("PUT log/write_log", "line1\nline2");
    }

    @Test
    public void j53DisplayAppResponseDefaultsApliType() throws IOException {
        answer("PUT", "system/displayapp_response", "{\"display_app_response_result\":{}}");
        assertNotNull(cats.setDisplayAppliResponse(1, 2, 3, 4, 5));
        // The five-argument form adds apli_type=0 itself.
        sent("PUT system/displayapp_response", "type=1", "code=2", "index=3", "req_id=4", "req_kind=5", "apli_type=0");
    }

    @Test
    public void failedRequestThrowsIOException() {
        dev.answer("GET", P + "paper", 500, "{}");
        // A 500 status surfaces as an IOException, not as null.
        assertThrows(IOException.class, cats::getPaper);
    }

    @Test
    public void missingAnswersThrowWhereCodeThrowsElseNull() throws IOException {
        answer("PUT", "system/cancel_pull_fw_update_req", "{\"cancel_pull_fw_update_req\":{}}");
        // An answer whose inner object is present but empty is rejected with this exact message.
        assertEquals("response value is invalid", assertThrows(IOException.class, cats::cancelPullFwUpdateReq).getMessage());
        answer("PUT", "system/displayapp_response", "{}");
        // An answer without the expected key throws for the six-argument call.
        assertThrows(IOException.class, () -> cats.setDisplayAppliResponse(1, 2, 3, 4, 5, 1));
        // Unlike the six-argument call above, this one returns null when the key is missing.
        assertNull(cats.setDisplayAppli(1, 2, 3)); // built-in answer {}
        answer("PUT", "log/write_log", "");
        // An empty body yields null rather than an exception.
        assertNull(cats.requestWriteLog("x"));
        answer("GET", "system/get_plt_sply_stat", "not json");
        // Text that is not JSON also yields null, so parse errors are not thrown from this call.
        assertNull(cats.getSupplyStates());
    }

    @Test
    public void jobStopResumeFlagsAndLines() throws IOException {
        answer("PUT", "system/job_stop_resume_req", "{\"job_stop_resume_req\":{}}");
        assertNotNull(cats.setDeletePreparation(true, jobs(1, 2, 3, 4)));
        // With true and a job list, the query carries kind=0 and reason=0 plus one line per job.
        sent("PUT system/job_stop_resume_req?total_num=2&kind=0&reason=0", "1,2\n3,4\n");
        assertNotNull(cats.setOrderPreparation(false, 7, 2));
        // With false and a single job 7,2, the query carries total_num=1, kind=1 and reason=1.
        sent("PUT system/job_stop_resume_req?total_num=1&kind=1&reason=1", "7,2\n");
        assertNull(cats.deleteJobs(jobs())); // built-in answer {} has no job_delete_req
        // An empty list still sends a request, with total_num=0 and an empty body.
        sent("PUT system/job_delete_req?total_num=0");
    }

    @Test
    public void sendInfoAndScanResendFlip() throws IOException {
        answer("GET", "scanparam/sendinfo", "{\"scan_sendinfo\":{\"resend\":{\"resend_num\":0,\"resend\":0}}}");
        // resend 0 in the answer reads back as 1.
        assertEquals(1, cats.getScanSend().getResend().getResend());
        answer("GET", "scanparam/sendinfo", "{\"scan_sendinfo\":{\"resend\":{\"resend_num\":3,\"resend\":1}}}");
        // resend 1 reads back as 0, so the value is flipped on every read.
        assertEquals(0, cats.getScanSend().getResend().getResend());
        answer("GET", "scanparam/sendinfo", "{\"mail_sendinfo\":{}}");
        // An answer without scan_sendinfo yields null rather than an empty object.
        assertNull(cats.getScanSend());
        answer("GET", "mailparam/sendinfo", "{\"mail_sendinfo\":{}}");
        assertNotNull(cats.getMailSend());
        answer("GET", "mailparam/sendinfo", "");
        // An empty body yields null.
        assertNull(cats.getMailSend());
    }

    @Test
    public void networkInfoKeepsTheWholeMap() throws IOException {
        answer("GET", "system/get_machine_network_info", "{\"network_info\":{\"ip\":\"10.0.0.5\",\"dhcp\":true}}");
        Map<String, Object> map = cats.getMachineNetworkInfo().getMap();
        assertEquals("10.0.0.5", map.get("ip"));
        // The map keeps JSON types as parsed: the string stays a String and true stays a Boolean.
        assertEquals(true, map.get("dhcp"));
        answer("GET", "system/get_machine_network_info", "{}");
        // With no network_info key, a NetworkInfo is still returned but its map is null, so
        // callers must check getMap.
        assertNull(cats.getMachineNetworkInfo().getMap());
    }

    @Test
    public void langObjectVersusArray() throws IOException {
        answer("GET", "systemlang", "{\"lang\":{}}");
        assertNotNull(cats.getLang());
        answer("GET", "systemlang", "{\"lang\":[{},{}]}");
        // getLang lets JsonSyntaxException escape when "lang" is an array.
        assertThrows(JsonSyntaxException.class, cats::getLang);
        // _getLang accepts the array form that getLang rejects.
        assertNotNull(cats._getLang());
    }

    @Test
    public void touchKeyEventCodes() throws Throwable {
        // Each call is paired by index with the key_event code it must send; code 3 is sent by
        // none of them.
        ThrowingRunnable[] calls = {cats::requestLoginNotExe, cats::requestLoginCancel, cats::requestLogoutCancel,
                cats::requestLogoutConfirml, cats::requestInputPinCancel};
        String[] codes = {"1", "2", "4", "5", "6"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            // No answer is scripted, so these calls get the server's built-in reply.
            sent("PUT auth/tachkeyevent", "key_event=" + codes[i]);
        }
    }

    @Test
    public void fixedAndDefaultValues() throws IOException {
        cats.setPriorityAppli(1, 2, 3);
        // apli_type=0 is added by the client.
        sent("PUT system/priority_apli", "type=1", "code=2", "index=3", "apli_type=0");
        cats.requestLogin("u", "p");
        // auth_device=1 is always added to the user id and password.
        sent("PUT auth/setcercond", "userid=u", "password=p", "auth_device=1");
        cats.completeSignatureCheck(false);
        // false is sent as result=0.
        sent("PUT integritycheck/signature", "result=0");
        answer("PUT", "system/job_exec_order_change_req", "moved");
        // The raw response body is returned as a String.
        assertEquals("moved", cats.changeJobOrder(7, 2, 1));
        // move=1 is added to the three given values.
        sent("PUT system/job_exec_order_change_req", "job_id=7", "rsv_id=2", "direction=1", "move=1");
    }

    @Test
    public void answerObjectsSendTheirRawValues() throws IOException {
        cats.setSuppressAns(gson.fromJson("{id:1,mode:2,detail_info:3}", SuppressAns.class));
        // Each answer object's fields are sent unchanged under their JSON names, here and in the
        // four calls below.
        sent("PUT system/suppress_ans", "id=1", "mode=2", "detail_info=3");
        cats.setIntShiftAns(gson.fromJson("{id:1,stop_unit:2,result:3}", IntShiftAns.class));
        sent("PUT system/int_shift_ans", "id=1", "stop_unit=2", "result=3");
        cats.setPowerModeAns(gson.fromJson("{id:1,save_mode:2,ans:3}", PowerModeAns.class));
        sent("PUT system/power_mode_ans", "id=1", "save_mode=2", "ans=3");
        cats.setPowerModeResultAns(gson.fromJson("{id:1,save_mode:2,result:3}", PowerModeResultAns.class));
        sent("PUT system/power_mode_result_ans", "id=1", "save_mode=2", "result=3");
        cats.setAppliOfflineAns(gson.fromJson("{id:1,mode:2,appli_kind:3,ans:4}", AppliOfflineAns.class));
        sent("PUT system/appli_offline_ans", "id=1", "mode=2", "appli_kind=3", "ans=4");
    }

    @Test
    public void firmwareQueriesInThePath() throws IOException {
        cats.pullFwUpdateReq(0, "a", "b", 3);
        // With mode 0, start and end are sent empty even though values were given.
        sent("PUT system/pull_fw_update_req?mode=0&start=&end=&marketver=3");
        cats.pullFwUpdateReq(1, "a", "b", 3);
        sent("PUT system/pull_fw_update_req?mode=1&start=a&end=b&marketver=3");
        cats.hybridAppMngReq(0, "p", "lic", "obj");
        // kind 0 keeps only the object path, kind 1 sends neither path, and kind 2 keeps only the
        // licence path.
        sent("PUT system/hybrid_app_mng_req?kind=0&product_id=p&licence_file_path=&apli_object_path=obj");
        cats.hybridAppMngReq(1, "p", "lic", "obj");
        sent("PUT system/hybrid_app_mng_req?kind=1&product_id=p&licence_file_path=&apli_object_path=");
        cats.hybridAppMngReq(2, "p", "lic", "obj");
        sent("PUT system/hybrid_app_mng_req?kind=2&product_id=p&licence_file_path=lic&apli_object_path=");
    }

    @Test
    public void importExportMessageResultsSendRequestIdAsModuleId() throws IOException {
        cats.notifyImportMsgResult("k", 5, 1, "OK");
        // The second argument lands in module_id.
        sent("PUT system/prefs_import_msg_res", "message_kind=k", "module_id=5", "request_kind=1", "result=OK");
        cats.notifyExportMessageResult("k", 6, 2, 9, "NG");
        sent("PUT system/prefs_export_msg_res", "message_kind=k", "module_id=6", "request_kind=2", "target_num=9", "result=NG");
    }

    @Test
    public void fileAndRawBodyTransports() throws IOException {
        answer("GET", "system/lui_machine_file", "BIN");
        File file = File.createTempFile("lui", null);
        file.deleteOnExit();
        // The response body is written into the given file, and the same File object is returned.
        assertEquals(file, cats.getLuiMachineFile(file));
        // Files.readString needs Java 11 or later.
        assertEquals("BIN", Files.readString(file.toPath()));
        answer("PUT", "system/smc_ch_report_ans", "ack");
        assertEquals("ack", cats.sendSmcReport(0, 2, 1, "a,b").getResponseBody());
        // The counts travel in the query and the items in the body; the result object exposes the
        // raw reply text.
        sent("PUT system/smc_ch_report_ans?result=0&total_item_num=2&item_num=1", "a,b");
    }
}
