/*
 * Follows one UDP receipt for the app udpapp through the simulated device. A unicast receipt on
 * port 5000 is PUT with the app id header and stored as a JSON entry, the UDP event stream opens,
 * and a connect-state broadcast names the app. A packet pushed on the stream is rebroadcast
 * unchanged, and a receipt without PORT fails with error 1 and reaches no device. DO_RECEIVE false
 * on port 5000 sends a DELETE, empties the entries and ends with a connect-state broadcast for the
 * closed stream.
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A UDP receipt is PUT, its packets come on the udp stream, and DO_RECEIVE false deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AsyncUdpEventTest {
    private static final String N = "jp.co.velralio.isdk.sdkservice.net.";
    private static final String STREAM = "/rws/udp/receipt/events";
    private static final String STATE = N + "AsyncUdpConnection.CONNECT_STATE";
    /**
     * RECEIVE_UDP_RESULT extras in arrival order, filled by the receiver registered in the test;
     * receipt reads its reply by position.
     */
    private static final List<Bundle> results = new ArrayList<Bundle>();

    /** Sends a receipt setting and returns its RECEIVE_UDP_RESULT extras. */
    private static Bundle receipt(Intent setting) {
        // The setting intent is changed in place, with its action set and PRODUCT_ID fixed to
        // udpapp; the new result's position is the current count plus one, e.g. 1 on the first
        // call, and the helper waits up to 5 s for it.
        int n = results.size() + 1;
        Host.send(setting.setAction(N + "AsyncUdpEvent.RECEIVE_UDP_EVENT").putExtra("PRODUCT_ID", "udpapp"),
                SdkService.APP_CMD_PERMISSION);
        Host.waitFor(() -> results.size() >= n, 5000);
        return results.get(n - 1);
    }

    @Test
    public void udpPacketsReachTheAppOfTheirPort() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();
        // an app's receiver: the program re-uses the result intent for AUTO_REPLY_RESULT after sending it
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getExtras());
            }
        }, new IntentFilter(N + "AsyncUdpConnection.RECEIVE_UDP_RESULT"));

        // IDENTIFYING_CODE 7 and AUTO_REPLY_FILE are carried into the stored device entry checked
        // below.
        Bundle added = receipt(new Intent().putExtra("SEND_METHOD", "unicast").putExtra("PORT", 5000)
                .putExtra("DO_RECEIVE", true).putExtra("IDENTIFYING_CODE", 7).putExtra("AUTO_REPLY_FILE", "/mnt/hdd/reply/r.txt"));
        assertTrue(added.getBoolean("RESULT"));
        assertEquals(5000, added.getInt("PORT"));
        assertEquals("udpapp", added.getString("PRODUCT_ID"));
        assertEquals("udpapp", device.awaitRequest("PUT", "/rws/udp/receipt", 1000).headers.get("X-Application-Id"));
        // The stored entry fills in fields that were not sent: ip is empty, autoReply false and
        // receiveInStby true. The reply file path under /mnt/hdd is rewritten to /hdd/ts, with its
        // slashes escaped.
        assertEquals("{\"sendMethod\":\"unicast\",\"identifyingCode\":7,\"ip\":\"\",\"port\":5000,\"doReceive\":true,"
                + "\"autoReply\":false,\"autoReplyFile\":\"\\/hdd\\/ts\\/reply\\/r.txt\",\"receiveInStby\":true}",
                device.udpEntries().get(5000));
        assertTrue(device.awaitStream(STREAM, 5000));
        Intent connected = Host.awaitBroadcast(STATE, 1, 5000);
        assertTrue(connected.getBooleanExtra("CONNECTED", false));
        assertEquals("udpapp", connected.getStringExtra("PRODUCT_ID"));

        String packet = "{\"event\":\"udp_receipt\",\"data\":{\"port\":5000,\"data\":\"aGVsbG8=\"}}";
        device.push(STREAM, packet);
        assertEquals(packet, Host.awaitBroadcast(N + "AsyncUdpEvent.UDP_RECEIVE_EVENT", 1, 5000).getStringExtra("UDP_RECEIVE_EVENT"));

        device.clearRequests();
        // With no PORT extra the receipt fails with error 1 and no device request is made.
        Bundle noPort = receipt(new Intent().putExtra("SEND_METHOD", "unicast").putExtra("DO_RECEIVE", true));
        assertFalse(noPort.getBoolean("RESULT"));
        assertEquals(1, noPort.getInt("ERROR_CODE"));
        assertTrue(device.requests().isEmpty());

        assertTrue(receipt(new Intent().putExtra("SEND_METHOD", "unicast").putExtra("PORT", 5000)
                .putExtra("DO_RECEIVE", false)).getBoolean("RESULT"));
        // A request's string form is method, path and a trailing space, so this checks that the
        // first request after the clear is the DELETE for port 5000.
        assertEquals("DELETE /rws/udp/receipt/5000 ", device.requests().get(0).toString());
        assertTrue(device.udpEntries().isEmpty());
        Intent closed = Host.awaitBroadcast(STATE, 3, 5000); // after the one for the missing port
        assertFalse(closed.getBooleanExtra("CONNECTED", true));
        // The close after a successful delete reports ERROR_CODE 0; -1 would mean the extra is
        // missing.
        assertEquals(0, closed.getIntExtra("ERROR_CODE", -1));
    }
}
