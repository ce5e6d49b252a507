/*
 * Checks that an ACTIVATION_STATE command from an app is relayed to the install server's
 * application-info action, and that the server's answer comes back as an ACTIVATION_STATE_RESULT
 * broadcast. A server answer with code 0 yields ACTIVATED and RESULT true. A code-1 answer yields
 * DEACTIVATED and RESULT false. A null package is answered at once without asking the server. The
 * helper waits for the nth result, so each call's count must match the results the test has caused
 * so far.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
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

@RunWith(RobolectricTestRunner.class)
public class ActivationStateTest {
    static final String AM = "jp.co.velralio.isdk.sdkservice.system.AppManager.";
    static final String INFO = "jp.co.velralio.advop.serverinstallui.APPLICATION_INFO_RECEIVER";

    /**
     * Sends the command with the app permission, then waits up to 1000 ms for the nth result
     * broadcast; n counts every result since boot, so the calls below pass 1, 2 and 3 in turn.
     */
    static Intent ask(String pkg, int n) {
        Host.send(new Intent(AM + "ACTIVATION_STATE").putExtra("PACKAGE_NAME", pkg), SdkService.APP_CMD_PERMISSION);
        return Host.awaitBroadcast(AM + "ACTIVATION_STATE_RESULT", n, 1000);
    }

    @Test
    public void activationStateComesFromTheInstallServer() {
        Host.boot();
        Bundle active = new Bundle();
        active.putString("ACTIVATION_STATE", "ACTIVATED");
        // The returned receiver is kept so it can be removed before the second query installs a
        // responder that answers with code 1.
        BroadcastReceiver server = Host.answer(INFO, 0, active);
        Intent result = ask("com.example.a", 1);
        assertEquals("com.example.a", Host.broadcasts(INFO).get(0).getStringExtra("PACKAGE_NAME"));
        assertEquals("com.example.a", result.getStringExtra("PACKAGE_NAME"));
        assertEquals("ACTIVATED", result.getStringExtra("ACTIVATION_STATE"));
        assertTrue(result.getBooleanExtra("RESULT", false));

        // Unregistering first leaves the code-1 responder as the only answer to the second query.
        Host.app().unregisterReceiver(server);
        Host.answer(INFO, 1, active);
        result = ask("com.example.b", 2);
        assertEquals("com.example.b", result.getStringExtra("PACKAGE_NAME"));
        // The server sent the same ACTIVATED bundle, but its non-zero code alone turns the result
        // into DEACTIVATED.
        assertEquals("DEACTIVATED", result.getStringExtra("ACTIVATION_STATE"));
        assertFalse(result.getBooleanExtra("RESULT", true));

        // A null package still gets a DEACTIVATED, RESULT false reply.
        result = ask(null, 3);
        assertEquals("DEACTIVATED", result.getStringExtra("ACTIVATION_STATE"));
        assertFalse(result.getBooleanExtra("RESULT", true));
        // Only the two named queries reached the server; the null-package query was answered
        // without one.
        assertEquals(2, Host.broadcasts(INFO).size());
    }
}
