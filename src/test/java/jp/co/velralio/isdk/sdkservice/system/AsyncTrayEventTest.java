/*
 * Checks that tray and config-change subscriptions share one device status stream, which is opened
 * with GET requests only. An event reaches apps only if its holder has a subscribed app. A config
 * change pushed before any config subscriber is dropped, and an animation event with no subscriber
 * is dropped too. Tray requests go out as ordered broadcasts with the app permission and answer in
 * a reply bundle. Config requests use the other permission and are answered only through
 * CONNECT_STATE. The stream stays open while either holder has an app, and closes with STATE false
 * after the last one leaves.
 */
package jp.co.velralio.isdk.sdkservice.system;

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
import static org.junit.Assert.assertTrue;

/** System stream: tray and config-change holders share it; events of a holder without apps are dropped. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTrayEventTest {
    private static final String Y = "jp.co.velralio.isdk.sdkservice.system.";
    private static final String STREAM = "/rws/status/events";
    private static final String STATE = Y + "AsyncConnection.CONNECT_STATE";
    private static final String CONFIG = Y + "AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";

    /**
     * Ordered request; the reply bundle holds RESULT and ERROR_CODE.
     */
    private static Bundle tray(boolean on) {
        return Host.sendOrdered(new Intent(Y + "AsyncTrayEvent.RECEIVE_TRAY_EVENT").putExtra("PRODUCT_ID", "trayapp")
                .putExtra("RECEIVE_SETTING", on), SdkService.APP_CMD_PERMISSION);
    }

    /**
     * One-way request with no reply bundle; its outcome is seen only through CONNECT_STATE.
     */
    private static void config(boolean on) {
        Host.send(new Intent(Y + "AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT").putExtra("PRODUCT_ID", "cfgapp")
                .putExtra("RECEIVE_SETTING", on), SdkService.RICOH_APP_CMD_PERMISSION);
    }

    @Test
    public void systemEventsReachOnlyTheHoldersWithApps() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        Bundle reply = tray(true);
        assertTrue(reply.getBoolean("RESULT"));
        assertEquals(0, reply.getInt("ERROR_CODE"));
        assertTrue(device.awaitStream(STREAM, 5000));
        assertTrue(device.requests().stream().allMatch(r -> r.method.equals("GET"))); // streams only, no PUT
        assertTrue(Host.awaitBroadcast(STATE, 1, 5000).getBooleanExtra("RESULT", false));

        String change = "{\"event\":\"config_change_from_remote\",\"data\":{\"item\":\"lang\"}}";
        String trays = "{\"event\":\"trays\",\"data\":{\"tray1\":\"empty\"}}";
        // The config change and animation are pushed before the tray event. When the tray
        // broadcast arrives, the other two have been processed, and the empty lists show they were
        // dropped.
        device.push(STREAM, change);
        device.push(STREAM, "{\"event\":\"animation\",\"data\":{}}");
        device.push(STREAM, trays);
        assertEquals(trays, Host.awaitBroadcast(Y + "AsyncTrayEvent.TRAY_EVENT", 1, 5000).getStringExtra("TRAY_EVENT"));
        assertTrue(Host.broadcasts(CONFIG).isEmpty());
        assertTrue(Host.broadcasts(Y + "AsyncAnimationEvent.MAINTENANCE_ANIMATION_EVENT").isEmpty());

        config(true);
        // Joining an already open stream still yields a second CONNECT_STATE with RESULT true.
        assertTrue(Host.awaitBroadcast(STATE, 2, 5000).getBooleanExtra("RESULT", false));
        device.push(STREAM, change);
        assertEquals(change, Host.awaitBroadcast(CONFIG, 1, 5000).getStringExtra("CONFIG_CHANGE_EVENT"));

        // requests without extras
        Host.send(new Intent(Y + "AsyncTrayEvent.ASYNC_RECEIVE_TRAY_EVENT"), SdkService.RICOH_APP_CMD_PERMISSION);
        // The extras-free ASYNC_RECEIVE_TRAY_EVENT is answered with a third CONNECT_STATE carrying
        // RESULT false and ERROR_CODE 1.
        Intent invalid = Host.awaitBroadcast(STATE, 3, 5000);
        assertFalse(invalid.getBooleanExtra("RESULT", true));
        assertEquals(1, invalid.getIntExtra("ERROR_CODE", 0));
        // The ordered form without extras reports the same ERROR_CODE 1 in its reply bundle.
        assertEquals(1, Host.sendOrdered(new Intent(Y + "AsyncTrayEvent.RECEIVE_TRAY_EVENT"),
                SdkService.APP_CMD_PERMISSION).getInt("ERROR_CODE"));

        // the stream stays while the config-change app is there, and closes after it
        assertTrue(tray(false).getBoolean("RESULT"));
        device.push(STREAM, change);
        // The config subscriber still gets events after tray has left, so the stream is open.
        assertTrue(Host.awaitBroadcast(CONFIG, 2, 5000) != null);
        // Leaving tray while config remains adds no CONNECT_STATE.
        assertEquals(3, Host.broadcasts(STATE).size());
        config(false);
        // Removing the last holder's app yields the fourth CONNECT_STATE, with STATE false.
        assertFalse(Host.awaitBroadcast(STATE, 4, 5000).getBooleanExtra("STATE", true));
    }
}
