/*
 * Checks how an app's controller state request reaches the monitor service. In the two-way form
 * the app gets an immediate reply bundle with the current power mode, and the request is forwarded
 * with the package as REQUEST_APPLI_NAME. In the one-way form a valid request is only forwarded,
 * and the monitor's later ONE_WAY_RES is relayed back with the app's package and REQUEST_ID. A
 * request without a package is refused. After a panel state of 1 both forms are refused and
 * nothing is forwarded.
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
import static org.junit.Assert.assertTrue;

/** An app's controller state request, two-way and one-way, with the panel state it needs. */
@RunWith(RobolectricTestRunner.class)
public class ControllerStateRequestTest {
    private static final String PM = "jp.co.velralio.isdk.sdkservice.system.PowerMode.";
    private static final String M = "jp.co.velralio.advop.monitorservice.";
    private static final String APP = "com.example.ctl";

    private static Bundle request(Intent intent) {
        return Host.sendOrdered(intent.setAction(PM + "CONTROLLER_STATE_REQUEST"), SdkService.APP_CMD_PERMISSION);
    }

    /**
     * Counts the results already seen, sends, then waits for one more. It suits only requests that
     * are answered at once, such as refusals, since a valid request gets its answer only after the
     * monitor replies.
     */
    private static Intent oneWay(Intent intent) {
        int n = Host.broadcasts(PM + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES").size();
        Host.send(intent.setAction(PM + "CONTROLLER_STATE_REQUEST_ONE_WAY"), SdkService.APP_CMD_PERMISSION);
        return Host.awaitBroadcast(PM + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES", n + 1, 1000);
    }

    /**
     * Plays the monitor service reporting a panel state, sent with no permission.
     */
    private static void panel(int state) {
        Host.send(new Intent(M + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", state), null);
    }

    /**
     * Each default is chosen to differ from the expected value, so a missing extra fails the check
     * instead of passing silently.
     */
    private static void assertRes(Intent res, String pkg, int id, boolean ok, int reason) {
        assertEquals(pkg, res.getStringExtra("PACKAGE_NAME"));
        assertEquals(id, res.getIntExtra("REQUEST_ID", -1));
        assertEquals(ok, res.getBooleanExtra("RESULT", !ok));
        assertEquals(reason, res.getIntExtra("FAIL_REASON", -1));
    }

    @Test
    public void requestsReachTheMonitorAndAnswersComeBack() {
        Host.boot();
        Bundle reply = request(new Intent().putExtra("PACKAGE_NAME", APP).putExtra("STATE", 1));
        assertTrue(reply.getBoolean("RESULT"));
        // CURRENT_POWER_MODE is 0 here, before any power mode result has been received.
        assertEquals(0, reply.getInt("CURRENT_POWER_MODE", -1));
        Intent sent = Host.awaitBroadcast(M + "CONTROLLER_STATE_REQUEST", 1, 1000);
        assertEquals(APP, sent.getStringExtra("REQUEST_APPLI_NAME"));
        assertEquals(1, sent.getIntExtra("STATE", -1));
        assertFalse("no package", request(new Intent().putExtra("STATE", 1)).getBoolean("RESULT", true));
        // Each refused two-way request is not forwarded; the monitor's count of 1 at the end
        // confirms this.
        assertFalse("no extras", request(new Intent()).getBoolean("RESULT", true));

        Host.send(new Intent(PM + "CONTROLLER_STATE_REQUEST_ONE_WAY").putExtra("PACKAGE_NAME", APP).putExtra("STATE", 2)
                .putExtra("REQUEST_ID", 7), SdkService.APP_CMD_PERMISSION);
        // A valid one-way request gets no immediate answer; the app's result comes only from the
        // monitor's reply.
        assertTrue(Host.broadcasts(PM + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES").isEmpty());
        sent = Host.awaitBroadcast(M + "CONTROLLER_STATE_REQUEST_ONE_WAY", 1, 1000);
        assertEquals(APP, sent.getStringExtra("REQUEST_APPLI_NAME"));
        assertEquals(2, sent.getIntExtra("STATE", -1));
        assertEquals(7, sent.getIntExtra("REQUEST_ID", -1));
        Host.send(new Intent(M + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES").putExtra("REQUEST_APPLI_NAME", APP)
                .putExtra("REQUEST_ID", 7).putExtra("RESULT", true), null);
        // The monitor's reply is relayed to the app with its package and id 7, and FAIL_REASON 0.
        assertRes(Host.awaitBroadcast(PM + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES", 1, 1000), APP, 7, true, 0);

        // Without a package the one-way request fails at once. REQUEST_ID comes back as 0 even
        // though 8 was sent, and the package comes back null.
        assertRes(oneWay(new Intent().putExtra("STATE", 2).putExtra("REQUEST_ID", 8)), null, 0, false, 0);
        assertRes(oneWay(new Intent()), null, 0, false, 0);

        panel(1);
        assertFalse("panel not ON", request(new Intent().putExtra("PACKAGE_NAME", APP).putExtra("STATE", 1)).getBoolean("RESULT", true));
        // After panel state 1, the one-way request fails with FAIL_REASON 3 while keeping the
        // package and id 9, and it needs no STATE extra to reach that answer.
        assertRes(oneWay(new Intent().putExtra("PACKAGE_NAME", APP).putExtra("REQUEST_ID", 9)), APP, 9, false, 3);
        // Only the first valid request of each form reached the monitor; every refusal stayed
        // local.
        assertEquals(1, Host.broadcasts(M + "CONTROLLER_STATE_REQUEST").size());
        assertEquals(1, Host.broadcasts(M + "CONTROLLER_STATE_REQUEST_ONE_WAY").size());
    }
}
