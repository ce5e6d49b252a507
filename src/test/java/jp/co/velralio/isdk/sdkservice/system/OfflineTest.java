/*
 * Checks offline locking and the offline result flow. A plain lock from an app makes the service
 * refuse APPLI_OFFLINE_ASK with its own package name. After unlocking, an accepted ask takes the
 * network down at once. The APPLI_OFFLINE_RESULT is broadcast to apps as OFFLINE_RESULT and cached
 * for REQ_GET_OFFLINE_MODE. A mode-0 result brings the network and the device plugin stream back,
 * while CATS_CONNECTED alone does not. The helpers are package-visible because OfflineRulesTest
 * reuses them.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An app's offline lock refuses APPLI_OFFLINE_ASK; the result reaches the apps and the network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    static final String OM = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.";
    static final String M = "jp.co.velralio.advop.monitorservice.";
    static final String SM = "jp.co.velralio.isdk.sdkservice.system.SystemManager.";
    static final String APP = "com.example.offline";

    /**
     * Overwrites the action of the given intent and returns the ordered reply bundle, whose RESULT
     * tells whether the command was accepted.
     */
    static Bundle app(String action, Intent extras, String permission) {
        return Host.sendOrdered(extras.setAction(OM + action), permission);
    }

    /**
     * Plays the monitor service asking to go offline. A locked service answers with a bundle; an
     * accepted ask leaves the reply null.
     */
    static Bundle ask(int mode, int detail, int kind) {
        return Host.sendOrdered(new Intent(M + "APPLI_OFFLINE_ASK").putExtra("MODE", mode)
                .putExtra("MODE_DETAIL", detail).putExtra("APPLI_KIND", kind), null);
    }

    static void result(int mode, int detail, int kind) {
        Host.send(new Intent(M + "APPLI_OFFLINE_RESULT").putExtra("MODE", mode)
                .putExtra("MODE_DETAIL", detail).putExtra("APPLI_KIND", kind), null);
    }

    /**
     * Counts the earlier replies so it waits for the one this call causes and not an older one.
     */
    static Intent getOfflineMode() {
        int n = Host.broadcasts(OM + "RES_GET_OFFLINE_MODE").size();
        Host.send(new Intent(OM + "REQ_GET_OFFLINE_MODE").putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION);
        return Host.awaitBroadcast(OM + "RES_GET_OFFLINE_MODE", n + 1, 1000);
    }

    /**
     * Reads the newest NETWORK_CONNECTED broadcast, defaulting to false if CONNECTED is absent.
     */
    private static boolean lastConnected() {
        return Host.broadcasts(SM + "NETWORK_CONNECTED").get(Host.broadcasts(SM + "NETWORK_CONNECTED").size() - 1)
                .getBooleanExtra("CONNECTED", false);
    }

    @Test
    public void lockRefusesAskAndOfflineResultTakesTheNetworkDownAndUp() {
        SdkService service = Host.boot();
        Host.connect();
        assertTrue(app("LOCK_OFFLINE", new Intent().putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
        // The refusal names the service's own package in the key spelled RESPONCE_APPLI_NAME.
        assertEquals(Host.app().getPackageName(), ask(3, 4, 0).getString("RESPONCE_APPLI_NAME"));
        // Unlocking uses LOCK_KEY rather than PACKAGE_NAME, with the package as its value.
        app("UNLOCK_OFFLINE", new Intent().putExtra("LOCK_KEY", APP), SdkService.APP_CMD_PERMISSION);
        assertTrue(service.isConnected());

        // An accepted ask disconnects the service and broadcasts CONNECTED false before any
        // offline result arrives.
        assertNull(ask(3, 4, 0));
        assertFalse(service.isConnected());
        assertFalse(lastConnected());
        // The result's MODE, MODE_DETAIL and APPLI_KIND (3, 4 and 2) become the OFFLINE_MODE,
        // OFFLINE_MODE_DETAIL and APPLI_KIND extras of both the broadcast and the cached reply.
        result(3, 4, 2);
        Intent event = Host.awaitBroadcast(OM + "OFFLINE_RESULT", 1, 1000);
        assertEquals(3, event.getIntExtra("OFFLINE_MODE", -1));
        assertEquals(4, event.getIntExtra("OFFLINE_MODE_DETAIL", -1));
        assertEquals(2, event.getIntExtra("APPLI_KIND", -1));
        Intent reply = getOfflineMode();
        // The cached-mode reply is addressed to the requesting package.
        assertEquals(APP, reply.getPackage());
        assertEquals(APP, reply.getStringExtra("PACKAGE_NAME"));
        assertTrue(reply.getBooleanExtra("RESULT", false));
        assertEquals(3, reply.getIntExtra("OFFLINE_MODE", -1));
        assertEquals(4, reply.getIntExtra("OFFLINE_MODE_DETAIL", -1));
        assertEquals(2, reply.getIntExtra("APPLI_KIND", -1));
        assertFalse("offline: the lock is refused",
                app("LOCK_OFFLINE", new Intent().putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));

        Host.send(new Intent(M + "CATS_CONNECTED"), null);
        // CATS_CONNECTED does not reconnect while the offline mode is still 3.
        assertFalse("still offline", service.isConnected());
        // Only a mode-0 result restores the connection, and with it the device plugin stream.
        result(0, -1, 0);
        assertTrue(service.isConnected());
        assertTrue(lastConnected());
        assertTrue("DSDK stream reopened", DeviceServer.get().awaitStream(DeviceServer.PLUGIN_STREAM, 5000));
        assertEquals(0, getOfflineMode().getIntExtra("OFFLINE_MODE", -1));
    }
}
