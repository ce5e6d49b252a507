/*
 * Uses PanelStateTest's helpers to cover the refused lock cases and each way a panel-state request
 * can end. A request is checked against its state argument and the cached panel state before any
 * monitor query is sent. When the query is sent, the monitor's result code and FAIL_REASON become
 * the RESULT and FAIL_REASON of the response addressed to the requesting app.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static jp.co.velralio.isdk.sdkservice.panel.PanelStateTest.APP;
import static jp.co.velralio.isdk.sdkservice.panel.PanelStateTest.M;
import static jp.co.velralio.isdk.sdkservice.panel.PanelStateTest.ask;
import static jp.co.velralio.isdk.sdkservice.panel.PanelStateTest.lock;
import static jp.co.velralio.isdk.sdkservice.panel.PanelStateTest.reply;
import static jp.co.velralio.isdk.sdkservice.panel.PanelStateTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules: refused panel locks, and the panel-state request with each monitor answer. */
@RunWith(RobolectricTestRunner.class)
public class PanelStateRequestTest {
    /**
     * The defaults differ from the expected values, so a missing extra fails the check; for
     * example RESULT defaults to the opposite of ok.
     */
    private static void assertRes(Intent res, int id, boolean ok, int reason) {
        assertEquals(APP, res.getPackage());
        assertEquals(id, res.getIntExtra("REQUEST_ID", -2));
        assertEquals(ok, res.getBooleanExtra("RESULT", !ok));
        assertEquals(reason, res.getIntExtra("FAIL_REASON", -2));
    }

    /**
     * Each call asks for state 0 with its own id.
     */
    private static Intent request(int id) {
        return reply("PANEL_STATE_REQUEST", new Intent().putExtra("PANEL_STATE", 0).putExtra("REQUEST_ID", id));
    }

    @Test
    public void refusedLocksAndRequestAnswers() {
        Host.boot();
        // Locks are refused with no package, with unknown state 3, or for the state the panel is
        // already in.
        assertFalse("no key", lock(null, 1));
        assertFalse("unknown state", lock(APP, 3));
        assertFalse("ON is current", lock(APP, 0));
        // A SLEEP lock does not object to an OFF ask; after that unrefused ask, an OFF lock is
        // refused as current, and the ask for 2 is refused.
        assertTrue(lock(APP, 2));
        assertNull("OFF not locked by a SLEEP lock", ask(1));
        assertFalse("OFF is current", lock(APP, 1));
        assertNotNull(ask(2));
        unlock(APP, 2);

        // A missing state or state 2 fails locally with reason 1.
        assertRes(reply("PANEL_STATE_REQUEST", new Intent().putExtra("REQUEST_ID", 1)), 1, false, 1);
        assertRes(reply("PANEL_STATE_REQUEST", new Intent().putExtra("PANEL_STATE", 2).putExtra("REQUEST_ID", 2)), 2, false, 1);
        // A request for state 0 while the cached result is 0 fails with reason 2, and nothing is
        // sent to the monitor.
        Host.send(new Intent(M + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 0), null);
        assertRes(request(3), 3, false, 2);
        assertTrue(Host.broadcasts(M + "PANEL_STATE_REQUEST").isEmpty());

        // Cached state 2 lets a request for 0 through; the monitor receives the requester, STATE
        // and _REQUEST_ID, and code 0 gives success with no FAIL_REASON.
        Host.send(new Intent(M + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 2), null);
        BroadcastReceiver ok = Host.answer(M + "PANEL_STATE_REQUEST", 0, null);
        Intent res = request(4);
        Intent sent = Host.broadcasts(M + "PANEL_STATE_REQUEST").get(0);
        assertEquals(APP, sent.getStringExtra("REQUEST_APPLI_NAME"));
        assertEquals(0, sent.getIntExtra("STATE", -1));
        assertEquals(4, sent.getIntExtra("_REQUEST_ID", -1));
        assertEquals(APP, res.getStringExtra("PACKAGE_NAME"));
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertFalse(res.hasExtra("FAIL_REASON"));
        Host.app().unregisterReceiver(ok);

        // Each pair maps the monitor's FAIL_REASON, under result code 1, to the reason the app
        // sees: 0 to 1, 1 to 2, 2 to -1, 3 to 3; ids 10 to 13 keep the rounds apart.
        int[][] reasons = {{0, 1}, {1, 2}, {2, -1}, {3, 3}};
        for (int[] r : reasons) {
            Bundle answer = new Bundle();
            answer.putInt("FAIL_REASON", r[0]);
            BroadcastReceiver fail = Host.answer(M + "PANEL_STATE_REQUEST", 1, answer);
            assertRes(request(10 + r[0]), 10 + r[0], false, r[1]);
            Host.app().unregisterReceiver(fail);
        }
    }
}
