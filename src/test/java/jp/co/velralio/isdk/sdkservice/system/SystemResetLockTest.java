package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** System-reset locks hold CATS reset_timer_req?target=2; the sleep-timer reset sends target=4. */
@RunWith(RobolectricTestRunner.class)
public class SystemResetLockTest {
    private static final String SM = "jp.co.velralio.isdk.sdkservice.system.SystemManager.";
    private static final String TIMER = "/service/systeminfo/system/reset_timer_req?target=";

    private static Intent call(String action, String pkg, String reply) {
        int n = Host.broadcasts(SM + reply).size();
        Intent intent = new Intent(SM + action);
        if (pkg != null) {
            intent.putExtra("PACKAGE_NAME", pkg);
        }
        Host.send(intent, SdkService.APP_CMD_PERMISSION);
        // Waits up to 5000 ms, long enough for a reply that follows a round trip to the device.
        return Host.awaitBroadcast(SM + reply, n + 1, 5000);
    }

    private static int lock(String pkg) {
        Intent res = call("LOCK_SYSTEM_RESET", pkg, "LOCK_SYSTEM_RESET_RESULT");
        // The reply echoes the package, and a request with no package gets a reply with none.
        assertEquals(pkg, res.getStringExtra("PACKAGE_NAME"));
        return res.getIntExtra("RESULT", -1);
    }

    private static void unlock(String pkg) {
        Host.send(new Intent(SM + "UNLOCK_SYSTEM_RESET").putExtra("PACKAGE_NAME", pkg), SdkService.APP_CMD_PERMISSION);
    }

    private static int resetSleep(String pkg) {
        return call("REQ_RESET_SLEEP_TIMER", pkg, "RES_RESET_SLEEP_TIMER").getIntExtra("RESULT", -1);
    }

    @Test
    public void locksHoldTheResetTimerAndSleepResetAnswers() {
        Host.boot();
        DeviceServer device = DeviceServer.get();
        assertEquals("not connected: nothing sent, success", 0, lock("com.example.a"));
        // While not connected, a lock succeeds with 0 but a sleep-timer reset answers 3.
        assertEquals(3, resetSleep("com.example.a"));
        unlock("com.example.a");
        Host.connect();
        // A zero timeout checks that connecting sends no timer request once the only lock has been
        // released.
        assertNull(device.awaitRequest("PUT", TIMER, 0));

        assertEquals(0, lock("com.example.a"));
        assertNotNull(device.awaitRequest("PUT", TIMER + "2", 1000));
        // Further locks, whether by the same app or by another, reuse the last timer status (0
        // here); a lock with no package gets 1.
        assertEquals("already locked", 0, lock("com.example.a"));
        assertEquals("last status", 0, lock("com.example.b"));
        assertEquals("no package", 1, lock(null));
        unlock("com.example.a");
        unlock("com.example.b");

        assertEquals(0, lock("com.example.a"));
        // Requests are cleared and the timer PUT now fails with 404, so waiting up to 6000 ms
        // checks that the program keeps polling while a lock is held.
        device.clearRequests();
        device.answer("PUT", TIMER + "2", 404, "");
        assertNotNull("the next poll", device.awaitRequest("PUT", TIMER + "2", 6000));
        // A condition that is never true just idles the looper for 500 ms, letting the failed
        // poll's status land.
        Host.waitFor(() -> false, 500);
        assertEquals("the last poll failed", 1, lock("com.example.b"));
        unlock("com.example.a");
        // After a unlocks, nothing is locked, so b's refused lock was never recorded.
        assertFalse("the refused app holds no lock", SystemManager.getInstance().isLockedSystemReset());

        device.answer("PUT", TIMER + "2", 404, "");
        assertEquals(1, lock("com.example.c"));
        // With the PUT still failing, c's lock is refused with 1, and the loop waits until the
        // program has dropped that lock.
        Host.waitFor(() -> !SystemManager.getInstance().isLockedSystemReset(), 1000);
        assertEquals("the refused lock was dropped", 1, lock("com.example.c"));
        device.clearAnswers();

        assertEquals(0, resetSleep("com.example.a"));
        assertNotNull(device.awaitRequest("PUT", TIMER + "4", 1000));
        // Each pair maps an HTTP status to the expected result: 404 gives 1, 400 gives 2, and 500
        // or 503 give 4. After clearAnswers the PUT succeeds, which gives 0.
        int[][] answers = {{404, 1}, {400, 2}, {500, 4}, {503, 4}};
        for (int[] a : answers) {
            device.answer("PUT", TIMER + "4", a[0], "");
            assertEquals(a[1], resetSleep("com.example.a"));
        }
        assertEquals("no package", 2, resetSleep(null));
    }
}
