/*
 * Follows copy job events from the first subscribe to the last unsubscribe through ordered
 * RECEIVE_JOB_EVENT requests, whose result comes back in the synchronous bundle. The first app's
 * subscribe makes the only PUT and opens the stream, and a second app shares it; an event pushed
 * on the stream is broadcast as JOB_EVENT. The first app leaving sends no PUT, while the last one
 * turns jobEvent off and closes the stream, after which pushed events are no longer broadcast. A
 * request with no extras ends the test.
 */
package jp.co.velralio.isdk.sdkservice.function.copy;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Device event subscription through the job-event holders (copy): subscribe, stream, event, shared subscription, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class AsyncJobEventTest {
    private static final String F = "jp.co.velralio.isdk.sdkservice.function.copy.";
    private static final String STREAM = "/rws/service/copy/events";
    private static final String STATE = F + "AsyncConnection.CONNECT_STATE";
    private static final String JOB = F + "AsyncJobEvent.JOB_EVENT";

    private static Bundle subscribe(String pid, boolean on) {
        return Host.sendOrdered(new Intent(F + "AsyncJobEvent.RECEIVE_JOB_EVENT")
                .putExtra("PRODUCT_ID", pid).putExtra("RECEIVE_SETTING", on), SdkService.APP_CMD_PERMISSION);
    }

    @Test
    public void copyJobEventsReachAppsUntilTheLastAppLeaves() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        Bundle first = subscribe("app1", true);
        assertTrue(first.getBoolean("RESULT"));
        assertEquals(0, first.getInt("ERROR_CODE"));
        assertTrue(first.getString("SUBSCRIBED_ID").matches("C\\d{6}"));
        // The PUT names the subscribing app in X-Application-Id.
        DeviceServer.Request put = device.awaitRequest("PUT", STREAM + "/lists", 1000);
        assertEquals("app1", put.headers.get("X-Application-Id"));
        // Only jobEvent is on at the device.
        assertEquals("{jobEvent=true, copyStatusEvent=false, restartResetTimerEvent=false, resetJobSettingEvent=false}",
                device.flags("copy").toString());
        assertTrue(device.awaitStream(STREAM, 5000));
        Intent connected = Host.awaitBroadcast(STATE, 1, 5000);
        // The first CONNECT_STATE has both RESULT and STATE true.
        assertTrue(connected.getBooleanExtra("RESULT", false) && connected.getBooleanExtra("STATE", false));

        // a second app shares the subscription: no PUT, its own id, told at once that it is connected
        device.clearRequests();
        Bundle second = subscribe("app2", true);
        assertTrue(second.getBoolean("RESULT"));
        // Each subscriber gets its own id.
        assertNotEquals(first.getString("SUBSCRIBED_ID"), second.getString("SUBSCRIBED_ID"));
        // The second app gets its own CONNECT_STATE at once, without a new stream.
        assertTrue(Host.awaitBroadcast(STATE, 2, 1000).getBooleanExtra("RESULT", false));

        String event = "{\"event\":\"job_event\",\"data\":{\"jobId\":7,\"status\":\"completed\"}}";
        device.push(STREAM, event);
        // The event JSON is passed through unchanged.
        assertEquals(event, Host.awaitBroadcast(JOB, 1, 5000).getStringExtra("JOB_EVENT"));

        assertTrue(subscribe("app1", false).getBoolean("RESULT"));
        // Requests were cleared before app2 joined, so neither app2's subscribe nor app1's leave
        // sent a PUT.
        assertTrue(device.requests().stream().noneMatch(r -> r.method.equals("PUT")));
        assertTrue(subscribe("app2", false).getBoolean("RESULT"));
        // After the last app leaves, jobEvent is off.
        assertFalse(device.flags("copy").get("jobEvent"));
        // The third CONNECT_STATE reports the stream closed.
        assertFalse(Host.awaitBroadcast(STATE, 3, 5000).getBooleanExtra("STATE", true));
        device.push(STREAM, event);
        // waitFor gives 300 ms; false means no second JOB_EVENT was broadcast.
        assertFalse(Host.waitFor(() -> Host.broadcasts(JOB).size() > 1, 300));

        // an app that sends no extras gets an error without a request
        Bundle empty = Host.sendOrdered(new Intent(F + "AsyncJobEvent.RECEIVE_JOB_EVENT"), SdkService.APP_CMD_PERMISSION);
        assertFalse(empty.getBoolean("RESULT"));
        // With no extras the request fails with 1.
        assertEquals(1, empty.getInt("ERROR_CODE"));
        assertEquals("", empty.getString("SUBSCRIBED_ID"));
    }
}
