/*
 * Checks the power mode lock rules using the PowerModeTest helpers. In those helpers a non-null
 * ask reply means a lock refused the change, and null means it went through. Bad locks are refused
 * without contacting the monitor. These are a missing key, an unknown mode 6, or the mode already
 * current. Once a result has been cached, the refused locks of the current mode and of PANEL_OFF
 * still send a controller state request. A failed result leaves the cached mode unchanged and is
 * not rebroadcast. PANEL_OFF and POWER_OFF locks are held per package and refuse only certain
 * modes.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static jp.co.velralio.isdk.sdkservice.system.PowerModeTest.APP;
import static jp.co.velralio.isdk.sdkservice.system.PowerModeTest.M;
import static jp.co.velralio.isdk.sdkservice.system.PowerModeTest.app;
import static jp.co.velralio.isdk.sdkservice.system.PowerModeTest.ask;
import static jp.co.velralio.isdk.sdkservice.system.PowerModeTest.getPowerMode;
import static jp.co.velralio.isdk.sdkservice.system.PowerModeTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules: refused locks, PANEL_OFF and POWER_OFF locks, failed results and the uncached GET. */
@RunWith(RobolectricTestRunner.class)
public class PowerModeRulesTest {
    private static final String REQ = M + "CONTROLLER_STATE_REQUEST";

    /**
     * A null package also drops the PACKAGE_NAME key, so the request carries no lock key at all.
     */
    private static boolean lock(String action, String pkg, int mode) {
        return app(action, pkg == null ? null : "PACKAGE_NAME", pkg, mode).getBoolean("RESULT");
    }

    @Test
    public void refusalsPanelOffPowerOffAndResults() {
        Host.boot();
        // GET fails until a power mode result has been cached.
        assertFalse("nothing cached yet", getPowerMode().getBooleanExtra("RESULT", true));
        assertFalse("no key", lock("LOCK_POWER_MODE", null, 3));
        assertFalse("unknown mode", lock("LOCK_POWER_MODE", APP, 6));
        assertFalse("STBY is current", lock("LOCK_POWER_MODE", APP, 0));
        // Before any result, none of the refused locks sent a controller state request.
        assertTrue(Host.broadcasts(REQ).isEmpty());

        result(1, true, 0);
        // Mode 1 is now current, so locking it is refused, yet a request with STATE 0 still goes
        // to the monitor.
        assertFalse("LOW is current", lock("LOCK_POWER_MODE", APP, 1));
        Intent req = Host.awaitBroadcast(REQ, 1, 1000);
        assertEquals(APP, req.getStringExtra("REQUEST_APPLI_NAME"));
        assertEquals(0, req.getIntExtra("STATE", -1));
        // With mode 1 current, PANEL_OFF is refused and still sends a second controller request.
        assertFalse("PANEL_OFF only from STBY or HEATEROFF", lock("LOCK_PANEL_OFF", APP, 0));
        assertNotNull(Host.awaitBroadcast(REQ, 2, 1000));

        result(0, false, 0);
        assertEquals("a failed result changes nothing", 1, getPowerMode().getIntExtra("POWER_MODE", -1));
        // The failed result adds no POWER_MODE_RESULT, leaving only the one from the successful
        // result.
        assertEquals(1, Host.broadcasts(PowerModeTest.PM + "POWER_MODE_RESULT").size());

        result(0, true, 0);
        assertFalse("no key", lock("LOCK_PANEL_OFF", null, 0));
        assertTrue(lock("LOCK_PANEL_OFF", APP, 0));
        // With PANEL_OFF locked, asks for modes 1 and 3 are refused while 2 goes through.
        assertNotNull("LOW locked", ask(1));
        assertNotNull("NIGHT locked", ask(3));
        assertNull(ask(2));
        // A second package can take the PANEL_OFF lock too; the test labels this state HEATEROFF.
        assertTrue("from HEATEROFF too", lock("LOCK_PANEL_OFF", "com.example.b", 0));
        app("UNLOCK_PANEL_OFF", "PACKAGE_NAME", APP, 0);
        // Locks are per package, so the asks stay refused until every holder has unlocked.
        assertNotNull("still locked by the other package", ask(3));
        app("UNLOCK_PANEL_OFF", "PACKAGE_NAME", "com.example.b", 0);
        assertNull(ask(3));

        assertTrue(lock("LOCK_POWER_OFF", APP, 0));
        // POWER_OFF refuses mode 4 but lets mode 5 through.
        assertNotNull("CUT locked", ask(4));
        assertNull("STR is not", ask(5));
        app("UNLOCK_POWER_OFF", "PACKAGE_NAME", APP, 0);
        assertNull(ask(4));
    }
}
