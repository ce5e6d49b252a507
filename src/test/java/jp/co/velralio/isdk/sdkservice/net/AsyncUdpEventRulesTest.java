/*
 * Tests the rules around UDP receipt registrations against the simulated device. A port held by
 * one PRODUCT_ID is refused to another with error 1, and no device request is made. HTTP statuses
 * map to error codes, and a plain 400 leads to a DELETE of the entry and a second PUT.
 * Uninstalling the package whose productId metadata is 1234 deletes its port entry. It also ends
 * with a connect-state broadcast for 1234 with CONNECTED false.
 */
package jp.co.velralio.isdk.sdkservice.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules UDP receipts rest on: one PRODUCT_ID per port, the status map, 400 DELETE-then-PUT, uninstall cleanup. */
@RunWith(RobolectricTestRunner.class)
public class AsyncUdpEventRulesTest {
    private static final String N = "jp.co.velralio.isdk.sdkservice.net.";
    /**
     * RECEIVE_UDP_RESULT extras in arrival order, filled by the receiver the test registers;
     * receipt reads its reply by position, which works because each call waits for its result
     * before returning.
     */
    private static final List<Bundle> results = new ArrayList<Bundle>();

    /**
     * Sends a unicast receipt with DO_RECEIVE true and waits up to 5 s for one more result; e.g.
     * with two results stored, n is 3 and it returns results.get(2), which throws if that result
     * never came.
     */
    private static Bundle receipt(String pid, int port) {
        int n = results.size() + 1;
        Host.send(new Intent(N + "AsyncUdpEvent.RECEIVE_UDP_EVENT").putExtra("PRODUCT_ID", pid)
                .putExtra("SEND_METHOD", "unicast").putExtra("PORT", port).putExtra("DO_RECEIVE", true),
                SdkService.APP_CMD_PERMISSION);
        Host.waitFor(() -> results.size() >= n, 5000);
        return results.get(n - 1);
    }

    private static void assertFails(Bundle result, int errorCode) {
        assertFalse(result.getBoolean("RESULT"));
        assertEquals(errorCode, result.getInt("ERROR_CODE"));
    }

    @Test
    public void portsBelongToOneAppAndGoWithIt() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getExtras());
            }
        }, new IntentFilter(N + "AsyncUdpConnection.RECEIVE_UDP_RESULT"));
        // The installed package's productId metadata, 1234, matches the PRODUCT_ID that registers
        // port 6000, and removing that package later is what deletes the port.
        Bundle meta = new Bundle();
        meta.putInt("productId", 1234);
        Host.install("com.example.udp", meta);

        assertTrue(receipt("1234", 6000).getBoolean("RESULT"));
        assertTrue(device.awaitStream("/rws/udp/receipt/events", 5000));
        device.clearRequests();
        // Port 6000 already belongs to 1234, so 5678 is refused with error 1 before any request
        // reaches the device.
        assertFails(receipt("5678", 6000), 1);
        assertTrue(device.requests().isEmpty());

        // Each pair is the status the device answers the PUT with and the ERROR_CODE expected, so
        // 404 and 503 give 3 and 500 gives 1; port 6001 is never registered, so every case reaches
        // the device.
        int[][] statusToError = {{404, 3}, {503, 3}, {500, 1}};
        for (int[] case_ : statusToError) {
            device.answer("PUT", "/rws/udp/receipt", case_[0], "{}");
            assertFails(receipt("1234", 6001), case_[1]);
        }
        device.clearRequests();
        // A 400 whose body names invalid_param_value fails with error 1 after only the one PUT,
        // with no DELETE and no second PUT.
        device.answer("PUT", "/rws/udp/receipt", 400, "{\"errors\":[{\"message_id\":\"error.invalid_param_value\"}]}");
        assertFails(receipt("1234", 6001), 1);
        assertEquals(1, device.requests().size());
        // a plain 400: the entry is deleted and put again (here refused again)
        device.clearRequests();
        device.answer("PUT", "/rws/udp/receipt", 400, "{}");
        assertFails(receipt("1234", 6001), 5);
        // PUT requests are shown by method only and others with their path, so the list reads PUT,
        // then the delete of port 6001, then PUT again.
        assertEquals("[PUT, DELETE /rws/udp/receipt/6001, PUT]", device.requests().stream()
                .map(r -> r.method.equals("PUT") ? "PUT" : r.method + " " + r.path).toList().toString());
        // Drops the canned answers, so later requests are no longer answered with the 400.
        device.clearAnswers();

        // the app is uninstalled: its ports are deleted and the stream closes
        device.clearRequests();
        Host.send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.udp")), null);
        // a cleanup that finds the last call's thread still busy is retried 3 s later on the main looper
        assertTrue(Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return device.awaitRequest("DELETE", "/rws/udp/receipt/6000", 100) != null;
        }, 10000));
        assertTrue(device.udpEntries().isEmpty());
        // Waits until the latest UDP connect-state broadcast says CONNECTED false.
        Host.waitFor(() -> !Host.broadcasts(N + "AsyncUdpConnection.CONNECT_STATE").isEmpty()
                && !last().getBooleanExtra("CONNECTED", true), 5000);
        assertEquals("1234", last().getStringExtra("PRODUCT_ID"));
        assertFalse(last().getBooleanExtra("CONNECTED", true));
    }

    /**
     * The most recent UDP connect-state broadcast; it throws if there is none yet.
     */
    private static Intent last() {
        List<Intent> states = Host.broadcasts(N + "AsyncUdpConnection.CONNECT_STATE");
        return states.get(states.size() - 1);
    }
}
