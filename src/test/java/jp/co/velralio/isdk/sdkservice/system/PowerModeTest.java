/*
 * Checks, through the Host helpers, that apps' power-mode locks make the program refuse the
 * monitor's ordered POWER_MODE_ASK for the locked modes. It also checks that a POWER_MODE_RESULT
 * is rebroadcast to apps and kept for a later REQ_GET_POWER_MODE. The helpers app, ask and result
 * build the three kinds of incoming intent, and getPowerMode waits for the next reply. The single
 * test runs in a fixed order (lock, ask, unlock, ask, result, query, relock), because each step
 * depends on the state left by the one before.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An app's power-mode lock refuses the system's POWER_MODE_ASK; the result reaches the apps. */
@RunWith(RobolectricTestRunner.class)
public class PowerModeTest {
    static final String PM = "jp.co.velralio.isdk.sdkservice.system.PowerMode.";
    static final String M = "jp.co.velralio.advop.monitorservice.";
    static final String APP = "com.example.power";

    /**
     * Sends an ordered app command with APP_CMD_PERMISSION and returns the result extras
     * Host.sendOrdered collected. The caller picks whether the app is identified by PACKAGE_NAME
     * or by LOCK_KEY; a null key sends the mode alone.
     */
    static Bundle app(String action, String key, String value, int mode) {
        Intent intent = new Intent(PM + action).putExtra("POWER_MODE", mode);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Host.sendOrdered(intent, SdkService.APP_CMD_PERMISSION);
    }

    /**
     * The monitor's ordered ask carries no permission. A null result means no receiver set extras,
     * which the test reads as the mode being free; otherwise RESPONCE_APPLI_NAME names the
     * refusing side.
     */
    static Bundle ask(int mode) {
        return Host.sendOrdered(new Intent(M + "POWER_MODE_ASK").putExtra("POWER_MODE", mode), null);
    }

    static void result(int mode, boolean ok, int reason) {
        Host.send(new Intent(M + "POWER_MODE_RESULT").putExtra("POWER_MODE", mode).putExtra("OP_PANEL", 0)
                .putExtra("RESULT", ok).putExtra("REASON", reason), null);
    }

    static Intent getPowerMode() {
        // Counting the earlier replies first makes the wait target the next one: with none so far
        // it waits for the 1st, so an older cached reply is never returned.
        int n = Host.broadcasts(PM + "RES_GET_POWER_MODE").size();
        Host.send(new Intent(PM + "REQ_GET_POWER_MODE").putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION);
        return Host.awaitBroadcast(PM + "RES_GET_POWER_MODE", n + 1, 1000);
    }

    @Test
    public void lockRefusesAskAndResultIsBroadcastAndCached() {
        Host.boot();
        // Mode 3 is locked under PACKAGE_NAME and mode 4 under LOCK_KEY, so both ways of naming
        // the holder are covered.
        assertTrue(app("LOCK_POWER_MODE", "PACKAGE_NAME", APP, 3).getBoolean("RESULT"));
        assertTrue(app("LOCK_POWER_MODE", "LOCK_KEY", "com.example.other", 4).getBoolean("RESULT"));
        // The refusal names the program's own package, not the app that holds the lock.
        assertEquals(Host.app().getPackageName(), ask(3).getString("RESPONCE_APPLI_NAME"));
        assertEquals(Host.app().getPackageName(), ask(4).getString("RESPONCE_APPLI_NAME"));
        assertNull("mode 1 is free", ask(1));

        // An unlock must repeat the same key and mode as its lock for the ask to become free
        // again.
        app("UNLOCK_POWER_MODE", "PACKAGE_NAME", APP, 3);
        app("UNLOCK_POWER_MODE", "LOCK_KEY", "com.example.other", 4);
        assertNull(ask(3));
        assertNull(ask(4));

        // The reported mode 3 and reason 2 must come back unchanged both in the rebroadcast event
        // and in the cached query reply.
        result(3, true, 2);
        Intent event = Host.awaitBroadcast(PM + "POWER_MODE_RESULT", 1, 1000);
        assertEquals(3, event.getIntExtra("POWER_MODE", -1));
        assertEquals(2, event.getIntExtra("REASON", -1));

        Intent reply = getPowerMode();
        // The reply is addressed to the asking app through Intent.getPackage as well as carrying
        // its name as an extra.
        assertEquals(APP, reply.getPackage());
        assertEquals(APP, reply.getStringExtra("PACKAGE_NAME"));
        assertTrue(reply.getBooleanExtra("RESULT", false));
        assertEquals(3, reply.getIntExtra("POWER_MODE", -1));
        assertEquals(2, reply.getIntExtra("REASON", -1));
        assertFalse("NIGHT reached: a NIGHT lock is refused", app("LOCK_POWER_MODE", "PACKAGE_NAME", APP, 3).getBoolean("RESULT"));
    }
}
