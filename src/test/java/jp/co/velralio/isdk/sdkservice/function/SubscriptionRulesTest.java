/*
 * Checks the rules behind device event subscriptions through copy job-event subscribe requests: a
 * request before CATS_CONNECTED fails with 1 and sends nothing, each failing PUT status maps to an
 * ERROR_CODE, a 400 whose error message_id is error.invalid_param_value is sent once more with the
 * G1 body, and a failed unsubscribe leaves the app counted as subscribed. The blocks run in order
 * on one device, whose set answers are cleared before a success is expected.
 */
package jp.co.velralio.isdk.sdkservice.function;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules device event subscriptions rest on: nothing is sent before CATS_CONNECTED, the PUT status map, the G1 retry
 * on an "old" 400, and the rollback of a failed unsubscribe.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionRulesTest {
    private static final String F = "jp.co.velralio.isdk.sdkservice.function.copy.";
    private static final String LISTS = "/rws/service/copy/events/lists";

    private static Bundle subscribe(String pid, boolean on) {
        return Host.sendOrdered(new Intent(F + "AsyncJobEvent.RECEIVE_JOB_EVENT")
                .putExtra("PRODUCT_ID", pid).putExtra("RECEIVE_SETTING", on), SdkService.APP_CMD_PERMISSION);
    }

    private static List<DeviceServer.Request> puts() {
        return DeviceServer.get().requests().stream().filter(r -> r.method.equals("PUT")).collect(Collectors.toList());
    }

    private static void assertFails(Bundle reply, int errorCode) {
        assertFalse(reply.getBoolean("RESULT"));
        assertEquals(errorCode, reply.getInt("ERROR_CODE"));
    }

    @Test
    public void putStatusesMapToErrorCodesAndFailuresKeepTheLastState() {
        Host.boot();
        DeviceServer device = DeviceServer.get();
        // Not connected yet: error 1 and no request at all.
        assertFails(subscribe("app1", true), 1);
        assertTrue(device.requests().isEmpty());
        Host.connect();

        // Status to ERROR_CODE: 404, 503 and 400 give 3, while 500 and 204 give 1, so 204 counts
        // as a failure here.
        int[][] statusToError = {{404, 3}, {503, 3}, {500, 1}, {400, 3}, {204, 1}};
        for (int[] case_ : statusToError) {
            // Cleared for each case, so puts counts only this try's PUT.
            device.clearRequests();
            device.answer("PUT", LISTS, case_[0], "{}");
            assertFails(subscribe("app1", true), case_[1]);
            assertEquals(1, puts().size()); // nothing was kept: each try sends its PUT
        }

        // a 400 naming an invalid parameter is retried once with the G1 body
        device.clearRequests();
        device.answer("PUT", LISTS, 400, "{\"errors\":[{\"message_id\":\"error.invalid_param_value\"}]}");
        // It still fails with 3 after the retry; the second PUT carries only jobEvent and
        // copyStatusEvent.
        assertFails(subscribe("app1", true), 3);
        assertEquals(2, puts().size());
        assertEquals("{\"jobEvent\":true,\"copyStatusEvent\":false}", puts().get(1).body);

        // a failed unsubscribe keeps the app subscribed
        device.clearAnswers();
        // With no answer set the subscribe succeeds.
        assertTrue(subscribe("app1", true).getBoolean("RESULT"));
        device.answer("PUT", LISTS, 503, "{}");
        // A 503 on the unsubscribe gives 3 and app1 stays a holder.
        assertFails(subscribe("app1", false), 3);
        device.clearAnswers();
        device.clearRequests();
        // app2 joins and app1 leaves without any PUT, because app1 kept the subscription and app2
        // still holds it.
        assertTrue(subscribe("app2", true).getBoolean("RESULT"));
        assertTrue(subscribe("app1", false).getBoolean("RESULT"));
        assertTrue(puts().isEmpty());
        // jobEvent is still on at the device.
        assertTrue(device.flags("copy").get("jobEvent"));
        assertTrue(subscribe("app2", false).getBoolean("RESULT"));
        // The last holder leaving turns jobEvent off.
        assertFalse(device.flags("copy").get("jobEvent"));
    }
}
