/*
 * Checks the rules of detailed offline locks using the OfflineTest helpers. In those helpers a
 * non-null ask reply means the offline ask was refused by a lock, and null means it was accepted.
 * A detail lock replaces any earlier one from the same package. While offline, a plain lock is
 * refused, and a detail lock is accepted only with LOCK_IN_OFFLINE and only for what the test
 * labels the current detail. Unlocking the detail lets the next ask through.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static jp.co.velralio.isdk.sdkservice.system.OfflineTest.APP;
import static jp.co.velralio.isdk.sdkservice.system.OfflineTest.app;
import static jp.co.velralio.isdk.sdkservice.system.OfflineTest.ask;
import static jp.co.velralio.isdk.sdkservice.system.OfflineTest.getOfflineMode;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules: detail locks per offline kind and app kind, and what is refused while offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {
    /**
     * Adds the fixed package and uses the other app permission, which detail commands require.
     */
    private static boolean detail(Intent extras) {
        return app("LOCK_OFFLINE_DETAIL", extras.putExtra("PACKAGE_NAME", APP), SdkService.RICOH_APP_CMD_PERMISSION)
                .getBoolean("RESULT");
    }

    @Test
    public void detailLocksAndOfflineRefusals() {
        Host.boot();
        assertFalse("nothing cached yet", getOfflineMode().getBooleanExtra("RESULT", true));
        // Without PACKAGE_NAME there is no lock key, so both lock forms are refused.
        assertFalse("no key", app("LOCK_OFFLINE", new Intent(), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
        assertFalse("no key", app("LOCK_OFFLINE_DETAIL", new Intent().putExtra("LOCK_PAPER", true),
                SdkService.RICOH_APP_CMD_PERMISSION).getBoolean("RESULT"));

        // Locks paper for app kinds 2 and 5 only, and net for any app kind.
        assertTrue(detail(new Intent().putExtra("LOCK_PAPER", true).putExtra("LOCK_PAPER_APPLI_KIND", new int[] {2, 5})
                .putExtra("LOCK_NET", true)));
        // The detail the test labels paper, asked for kind 5, is refused; the one labelled net is
        // refused for kind 9 because that lock covers every kind.
        assertNotNull("paper, kind 5", ask(1, 6, 5));
        assertNotNull("net, any kind", ask(1, 5, 9));
        // The new call omits LOCK_NET, and replacing the old lock drops the net lock.
        assertTrue("a new call replaces the old one", detail(new Intent().putExtra("LOCK_PAPER", true)
                .putExtra("LOCK_PAPER_APPLI_KIND", new int[] {2, 5})));
        assertNull("net no longer locked", ask(0, 5, 9));
        // Kind 3 is not in {2, 5}, so this ask is accepted, and from here the system counts as
        // offline.
        assertNull("paper, kind 3 not locked: offline now", ask(1, 6, 3));

        assertFalse("offline: plain lock refused",
                app("LOCK_OFFLINE", new Intent().putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
        assertFalse("offline needs LOCK_IN_OFFLINE", detail(new Intent().putExtra("LOCK_SP", true)));
        // LOCK_IN_OFFLINE is present here, yet a paper lock is refused because it does not match
        // what the test labels the current detail.
        assertFalse("not the current detail", detail(new Intent().putExtra("LOCK_IN_OFFLINE", 1).putExtra("LOCK_PAPER", true)));
        assertTrue(detail(new Intent().putExtra("LOCK_IN_OFFLINE", 1).putExtra("LOCK_SP", true)));
        // The accepted LOCK_SP detail lock refuses this ask.
        assertNotNull(ask(2, 1, 0));
        app("UNLOCK_OFFLINE_DETAIL", new Intent().putExtra("PACKAGE_NAME", APP), SdkService.RICOH_APP_CMD_PERMISSION);
        // After the unlock, a mode-0 ask is accepted, and the plain lock below then succeeds as it
        // would online.
        assertNull(ask(0, 1, 0));
        assertTrue("online again",
                app("LOCK_OFFLINE", new Intent().putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
    }
}
