/*
 * Takes locks for three apps and then runs the RUN_SERVICES check against a chosen list of running
 * processes, so each app's run of absent checks can be controlled. GONE is never running, so after
 * six checks its power mode, panel, logout, offline and system reset locks are all released; BACK
 * is seen once, which restarts its count, and ALIVE keeps running and keeps its locks. ask sends a
 * monitor ask synchronously, and a non-null bundle shows that a lock still answers it.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import jp.co.velralio.isdk.sdkservice.system.SystemManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 30 s RUN_SERVICES check releases every lock of an app absent six checks in a row. */
@RunWith(RobolectricTestRunner.class)
public class LockWatchdogTest {
    private static final String S = "jp.co.velralio.isdk.sdkservice.";
    private static final String M = "jp.co.velralio.advop.monitorservice.";
    private static final String GONE = "com.example.gone";
    private static final String ALIVE = "com.example.alive";
    private static final String BACK = "com.example.back";

    /**
     * Sends a lock request with PACKAGE_NAME and one int extra and returns the ordered broadcast's
     * result bundle.
     */
    private static Bundle app(String action, String pkg, String key, int value, String permission) {
        return Host.sendOrdered(new Intent(S + action).putExtra("PACKAGE_NAME", pkg).putExtra(key, value), permission);
    }

    private static Bundle ask(String action, String key, int value) {
        return Host.sendOrdered(new Intent(M + action).putExtra(key, value), null);
    }

    private static void running(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (String pkg : packages) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 1, null);
            // pkgList is filled with the package name as well as the process name.
            info.pkgList = new String[] {pkg};
            list.add(info);
        }
        // Replaces the process list that the ActivityManager shadow reports to the check.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    private static void checks(int n) {
        for (int i = 0; i < n; i++) {
            // Each broadcast runs one check.
            Host.send(new Intent(S + "action.RUN_SERVICES"), null);
        }
    }

    @Test
    public void absentAppsLoseTheirLocksAfterSixChecks() {
        Host.boot();
        Host.send(new Intent("jp.co.velralio.advop.auth.CER_STATE").putExtra("ticket_info_exist", 1), null);
        String cmd = SdkService.APP_CMD_PERMISSION;
        assertTrue(app("system.PowerMode.LOCK_POWER_MODE", GONE, "POWER_MODE", 3, cmd).getBoolean("RESULT"));
        assertTrue(app("system.PowerMode.LOCK_POWER_MODE", ALIVE, "POWER_MODE", 4, cmd).getBoolean("RESULT"));
        assertTrue(app("system.PowerMode.LOCK_POWER_MODE", BACK, "POWER_MODE", 5, cmd).getBoolean("RESULT"));
        assertTrue(app("panel.LOCK_PANEL_STATE", GONE, "PANEL_STATE", 1, cmd).getBoolean("RESULT"));
        assertTrue(app("auth.LOCK_LOGOUT", GONE, "DISPLAY", 0, cmd).getBoolean("RESULT"));
        assertTrue(app("auth.LOCK_LOGOUT", ALIVE, "DISPLAY", 0, cmd).getBoolean("RESULT"));
        assertTrue(app("system.OfflineManager.LOCK_OFFLINE", GONE, "X", 0, cmd).getBoolean("RESULT"));
        // LOCK_SYSTEM_RESET answers with a broadcast rather than a result bundle; its RESULT 0
        // means the lock was taken.
        Host.send(new Intent(S + "system.SystemManager.LOCK_SYSTEM_RESET").putExtra("PACKAGE_NAME", GONE), cmd);
        assertEquals(0, Host.awaitBroadcast(S + "system.SystemManager.LOCK_SYSTEM_RESET_RESULT", 1, 5000).getIntExtra("RESULT", -1));

        // Each list includes the service's own package. GONE is absent for checks 1 and 2, BACK is
        // absent for those, present at check 3, and absent again at checks 4 and 5.
        running(Host.app().getPackageName(), ALIVE);
        checks(2);
        running(Host.app().getPackageName(), ALIVE, BACK);
        checks(1);
        running(Host.app().getPackageName(), ALIVE);
        checks(2);
        // After five absent checks GONE's power mode 3 lock still answers.
        assertNotNull("five checks: still held", ask("POWER_MODE_ASK", "POWER_MODE", 3));
        checks(1);
        // The sixth absent check releases every GONE lock.
        assertNull(ask("POWER_MODE_ASK", "POWER_MODE", 3));
        assertNull(ask("PANEL_STATE_ASK", "PANEL_STATE", 1));
        // No lock is left in the SystemManager, so GONE's system reset lock is gone too.
        assertTrue(SystemManager.getInstance().getLocks().isEmpty());
        // Third LOCK_LOGOUT broadcast: the first two came from the lock requests of GONE and
        // ALIVE, the third is GONE's release with lock false.
        Intent logout = Host.broadcasts("jp.co.velralio.advop.auth.LOCK_LOGOUT").get(2);
        assertEquals(GONE, logout.getStringExtra("packageName"));
        assertFalse(logout.getBooleanExtra("lock", true));
        assertNotNull("ALIVE's logout lock keeps the service's own offline lock",
                ask("APPLI_OFFLINE_ASK", "MODE", 1));
        assertNotNull("ALIVE keeps its lock", ask("POWER_MODE_ASK", "POWER_MODE", 4));
        // BACK has been absent for only three checks since it was seen.
        assertNotNull("BACK's count restarted", ask("POWER_MODE_ASK", "POWER_MODE", 5));
        // Three more absent checks bring BACK to six in a row, so its lock goes while ALIVE's
        // stays.
        checks(3);
        assertNull(ask("POWER_MODE_ASK", "POWER_MODE", 5));
        assertNotNull(ask("POWER_MODE_ASK", "POWER_MODE", 4));
        // No further LOCK_LOGOUT: BACK held no logout lock and ALIVE is still running.
        assertEquals(3, Host.broadcasts("jp.co.velralio.advop.auth.LOCK_LOGOUT").size());
    }
}
