/*
 * Drives the service through monitor notices in one sequence and checks, after each one, its
 * connected flag, the NETWORK_CONNECTED broadcasts and the shutdown-ready answer. The order
 * matters: each step starts from the state the one before left, e.g. wake-up is tried only after a
 * suppress, and the delayed connect only after user authentication is switched on. lastConnected
 * reads the CONNECTED extra of the latest NETWORK_CONNECTED broadcast, and shutdownReady asks
 * GET_SHUTDOWN_READY synchronously.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * CATS_CONNECTED (delayed under user authentication), suppress, wake-up, network disconnects
 * and the reset/reboot notices, as the system sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLifecycleTest {
    /**
     * M prefixes the monitor notices sent to the service, SM the actions the service broadcasts or
     * answers.
     */
    private static final String M = "jp.co.velralio.advop.monitorservice.";
    private static final String SM = "jp.co.velralio.isdk.sdkservice.system.SystemManager.";

    private static boolean shutdownReady() {
        return Host.sendOrdered(new Intent(SM + "GET_SHUTDOWN_READY"), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT");
    }

    private static boolean lastConnected() {
        // Needs at least one NETWORK_CONNECTED broadcast; with none, get(-1) throws. It is only
        // called after a connect.
        return Host.broadcasts(SM + "NETWORK_CONNECTED").get(Host.broadcasts(SM + "NETWORK_CONNECTED").size() - 1)
                .getBooleanExtra("CONNECTED", false);
    }

    @Test
    public void connectSuppressWakeAndDisconnect() {
        SdkService service = Host.boot();
        assertFalse(service.isConnected());
        Host.connect();
        assertTrue(lastConnected());
        assertTrue("DSDK stream opened", DeviceServer.get().awaitStream(DeviceServer.PLUGIN_STREAM, 5000));
        // While connected, the service is not ready to shut down.
        assertFalse(shutdownReady());

        // A suppress sends SHUTDOWN_READY and a disconnected NETWORK_CONNECTED, clears the
        // connected flag and makes shutdownReady true.
        Host.send(new Intent(M + "SUPPRESS_ASK"), null);
        assertNotNull(Host.awaitBroadcast(SM + "SHUTDOWN_READY", 1, 1000));
        assertFalse(lastConnected());
        assertFalse(service.isConnected());
        assertTrue(shutdownReady());

        Host.send(new Intent("jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO"), null);
        assertTrue("the legacy notice changes nothing", shutdownReady());
        // The wake-up reconnects without a new CATS_CONNECTED.
        Host.send(new Intent(M + "PANEL_WAKEUP_INFO"), null);
        assertTrue(service.isConnected());
        assertFalse(shutdownReady());

        // Broadcasts counted first, so exactly one new one can be checked.
        int sent = Host.broadcasts(SM + "NETWORK_CONNECTED").size();
        // PREPARE_NETWORK_DISCONNECT broadcasts a single disconnected notice.
        Host.send(new Intent(M + "PREPARE_NETWORK_DISCONNECT"), null);
        assertEquals(sent + 1, Host.broadcasts(SM + "NETWORK_CONNECTED").size());
        assertFalse(lastConnected());
        assertFalse(service.isConnected());

        Host.connect();
        assertTrue(lastConnected());
        sent = Host.broadcasts(SM + "NETWORK_CONNECTED").size();
        // NETWORK_DISCONNECT_CONFIRM only clears the connected flag and broadcasts nothing.
        Host.send(new Intent(M + "NETWORK_DISCONNECT_CONFIRM"), null);
        assertFalse(service.isConnected());
        assertEquals("flag only", sent, Host.broadcasts(SM + "NETWORK_CONNECTED").size());

        // With user authentication set, the connect waits 1.5 s unless a login comes first.
        Host.send(new Intent("jp.co.velralio.advop.auth.CER_SETTING").putExtra("certificate_user", true), null);
        Host.send(new Intent(M + "CATS_CONNECTED"), null);
        // Just after CATS_CONNECTED the service is not connected yet, because the connect is held
        // back.
        assertFalse(service.isConnected());
        // waitFor repeats the login notice until the service is connected or 1000 ms pass; that is
        // less than the 1.5 s wait, so success shows the login released the connect.
        assertTrue("released by the login", Host.waitFor(() -> {
            Host.send(new Intent("jp.co.velralio.advop.auth.CER_STATE").putExtra("ticket_info_exist", 1), null);
            return service.isConnected();
        }, 1000));
        assertTrue(lastConnected());

        // The DSDK stream must be open again before the disconnect.
        DeviceServer.get().awaitStream(DeviceServer.PLUGIN_STREAM, 5000);
        // The legacy confirm, unlike the monitor one, broadcasts a disconnected notice after the
        // connected one.
        Host.send(new Intent("jp.co.velralio.advop.legacy.NETWORK_DISCONNECT_CONFIRM"), null);
        assertFalse(lastConnected());
        assertFalse(service.isConnected());

        Host.send(new Intent(M + "SYSTEM_RESET_INFO"), null);
        Host.send(new Intent(M + "CONTROLLER_REBOOTED"), null);
        // Each notice is passed on exactly once.
        assertEquals(1, Host.broadcasts(SM + "SYSTEM_RESET_INFO").size());
        assertEquals(1, Host.broadcasts(SM + "CONTROLLER_REBOOTED").size());
    }
}
