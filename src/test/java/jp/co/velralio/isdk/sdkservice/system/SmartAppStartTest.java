/*
 * Checks that START_SMARTAPP_SERVICE requests are routed by APP_TYPE to START_SERVICE_SMART*
 * broadcasts. Five requests are sent, with types 0 to 4, one of them with a null package.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartAppStartTest {
    static final String Y = "jp.co.velralio.isdk.sdkservice.system.";

    static void start(int type, String pkg) {
        Host.send(new Intent(Y + "START_SMARTAPP_SERVICE").putExtra("APP_TYPE", type).putExtra("PACKAGE_NAME", pkg), null);
    }

    @Test
    public void startRequestsReachTheSmartAppOfTheirType() {
        Host.boot();
        start(0, "jp.co.velralio.advop.stateinfo");
        start(1, "com.example.a");
        start(2, null);
        start(3, "com.example.a");
        start(4, "com.example.a");
        assertEquals("STATE_INFO", Host.broadcasts(Y + "START_SERVICE_SMARTCOPY").get(0).getStringExtra("START_REASON"));
        assertNull(Host.broadcasts(Y + "START_SERVICE_SMARTFAX").get(0).getStringExtra("START_REASON"));
        assertEquals(1, Host.broadcasts(Y + "START_SERVICE_SMARTSCANNER").size());
        assertEquals(1, Host.broadcasts(Y + "START_SERVICE_SMARTPRINTER").size());
        // Counting every action with the common prefix makes the total exact. Scanner and printer
        // are asserted at one each and copy and fax at one or more each, so a total of 4 leaves
        // copy and fax at exactly one and means one of the five requests started nothing.
        int starts = 0;
        for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
            starts += sent.getAction().startsWith(Y + "START_SERVICE_SMART") ? 1 : 0;
        }
        assertEquals(4, starts);
    }
}
